/*
 * Entry point for certificate installation. It gathers the certificate chain and the tokens flag,
 * then wires an InstallationView, Platform, ProviderManager and InstallationController, acting as
 * the view's container. Results go back to the hosting page through JavaScript calls. Without a
 * page bridge, input comes from a temporary file and outcomes are only logged.
 */
package br.gov.tordetra.scds.certapplet.view.applet;

import br.gov.tordetra.scds.certapplet.Platform;
import br.gov.tordetra.scds.certapplet.constant.Info;
import br.gov.tordetra.scds.certapplet.provider.ProviderManager;
import br.gov.tordetra.scds.certapplet.util.LogManager;
import br.gov.tordetra.scds.certapplet.view.InstallationController;
import br.gov.tordetra.scds.certapplet.view.InstallationViewContainer;
import br.gov.tordetra.scds.certapplet.view.swing.InstallationView;

import java.awt.Container;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class InstallationApplet extends AbstractClientApplet implements InstallationViewContainer {

	private static final long serialVersionUID = -6229812150794697179L;

	public static final String ONLY_TOKENS_PARAMETER = "parameter.only.tokens";
	
	/**
	 * PKCS#7 chain text taken from the page or from the fallback file; stays null if both sources
	 * fail.
	 */
	private String p7b;
	private String onlyTokens;
	
	@Override
	public void init() {
		LogManager.getLogger().log(Level.INFO, Info.NAME + " " + Info.VERSION);
		final InstallationApplet applet = this;

		// The block runs with the applet's own permissions, so the file access in loadParameters
		// is checked against them. Parameters load first so getP7B and onlyTokens already hold
		// values when the controller is initialised.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				loadParameters();

				InstallationView view = new InstallationView(applet);
				Platform platform = new Platform(detectOS(), detectBrowser());
				ProviderManager providerManager = new ProviderManager(platform);
				InstallationController installController = new InstallationController(view, providerManager);

				installController.init();
				return null;
			}
		});
	}

	@Override
	public String getP7B() {
		return this.p7b;
	}

	@Override
	public Container getComponent() {
		return this.getContentPane();
	}

	@Override
	public String onlyTokens() {
		return this.onlyTokens;
	}

	private void loadParameters() {
		try {
			final JSObject window = JSObject.getWindow(this);
			// Reads the value of the page element with id CERTCERT. Without a JavaScript bridge
			// this throws JSException and the file fallback below runs instead.
			this.p7b = (String) window.eval("document.getElementById(\"CERTCERT\").value");
		} catch (final JSException e) {
			LogManager.getLogger().log(Level.INFO, e.getClass().getCanonicalName());
			try (final FileInputStream fis = new FileInputStream(System.getProperty("java.io.tmpdir") + "/cert.p7b")) {
				final byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				this.p7b = new String(bytes);
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
		}
		// Set whichever way the chain was obtained; defaults to the string "true" when the
		// parameter is absent.
		this.onlyTokens = getParameter(ONLY_TOKENS_PARAMETER, "true");
	}

	@Override
	public void finalizeInstallation() {
		try {
			final JSObject window = JSObject.getWindow(this);
			// Calls the page's finalize function with no arguments. Without a page, only a log
			// entry marks the end.
			window.call("finalize", null);
		} catch (final JSException e) {
			LogManager.getLogger().log(Level.INFO, "InstallationApplet finalizado.");
		}
	}

	@Override
	public void abort(Throwable throwable) {
		try {
			final JSObject window = JSObject.getWindow(this);
			window.call("abort", new Throwable[] { throwable });
		} catch (final JSException e) {
			LogManager.getLogger().log(Level.SEVERE, e.getClass().getCanonicalName(), throwable);
		}
	}

}
