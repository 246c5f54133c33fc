/*
 * Entry point for certificate requests. It reads key and subject settings from applet parameters
 * with defaults, wires a RequestView, Platform, ProviderManager and RequestController, and acts as
 * the view's container. The finished request goes to the page's JavaScript finalize function, or
 * to request.pem in the temporary directory when no page bridge exists. A static main runs a
 * standalone key-wrapping routine.
 */
package br.gov.tordetra.scds.certapplet.view.applet;

import br.gov.tordetra.scds.certapplet.Platform;
import br.gov.tordetra.scds.certapplet.constant.Info;
import br.gov.tordetra.scds.certapplet.provider.ProviderManager;
import br.gov.tordetra.scds.certapplet.util.LogManager;
import br.gov.tordetra.scds.certapplet.view.RequestController;
import br.gov.tordetra.scds.certapplet.view.RequestViewContainer;
import br.gov.tordetra.scds.certapplet.view.swing.RequestView;

import java.awt.Container;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.KeyPairGenerator;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RequestApplet extends AbstractClientApplet implements RequestViewContainer {

	private static final long serialVersionUID = -3092537556567282033L;

	public static final String SIGNATURE_SCHEME_PARAMETER = "parameter.signature.scheme";
	public static final String KEY_ALGORITHM_PARAMETER = "parameter.key.algorithm";
	public static final String KEY_SIZE_PARAMETER = "parameter.key.size";
	public static final String DN_PARAMETER = "parameter.dn";
	public static final String ONLY_TOKENS_PARAMETER = "parameter.only.tokens";
	
	/**
	 * Settings are kept as the raw parameter strings; numbers such as the key size are not parsed
	 * here.
	 */
	private String keySize;
	private String signatureScheme;
	private String keyAlgorithm;
	private String dn;
	private String onlyTokens;

	@Override
	public void init() {
		LogManager.getLogger().log(Level.INFO, Info.NAME + " " + Info.VERSION);
		final RequestApplet applet = this;

		// Parameters load before the view and controller are built, so the getters hold values
		// while the controller initialises. The privileged block applies the applet's own
		// permissions.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				loadParameters();

				final RequestView view = new RequestView(applet);
				final Platform platform = new Platform(detectOS(), detectBrowser());
				final ProviderManager providerManager = new ProviderManager(platform);
				final RequestController requestController = new RequestController(view, providerManager);

				requestController.init();
				return null;
			}
		});
	}

	@Override
	public String getKeySize() {
		return this.keySize;
	}

	@Override
	public String getSignatureScheme() {
		return this.signatureScheme;
	}

	@Override
	public String getKeyAlgorithm() {
		return this.keyAlgorithm;
	}

	@Override
	public String getDN() {
		return this.dn;
	}

	private void loadParameters() {
		// The default subject uses the current day of month and time, giving a common name of the
		// form 'Teste DD HH:mm:ss' with country BR.
		this.dn = getParameter(DN_PARAMETER, "CN=Teste " + new SimpleDateFormat("dd HH:mm:ss").format(new Date()) + ",C=BR");
		this.keySize = getParameter(KEY_SIZE_PARAMETER, "2048");
		this.keyAlgorithm = getParameter(KEY_ALGORITHM_PARAMETER, "RSA");
		this.signatureScheme = getParameter(SIGNATURE_SCHEME_PARAMETER, "SHA256WithRSA");
		
		this.onlyTokens = getParameter(ONLY_TOKENS_PARAMETER, "true");
	}

	@Override
	public Container getComponent() {
		return this.getContentPane();
	}

	@Override
	public void finalize(String request) {
		try {
			final JSObject window = JSObject.getWindow(this);
			window.call("finalize", new String[] { request });
		} catch (final JSException e) {
			LogManager.getLogger().log(Level.INFO, e.getClass().getCanonicalName());
			// Without a page bridge, the request is written to request.pem in java.io.tmpdir using
			// the platform default charset, replacing any earlier file. A write failure propagates
			// as a RuntimeException, unlike abort, which only logs.
			try (final FileOutputStream fos = new FileOutputStream(System.getProperty("java.io.tmpdir") + "/request.pem")) {
				fos.write(request.getBytes());
			} catch (final Exception e1) {
				throw new RuntimeException(e1);
			}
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

	@Override
	public String onlyTokens() {
		return this.onlyTokens;
	}
	
	public static void main(String[] args) {
		wrapBug();
	}
	
	/**
	 * Generates a 1024-bit RSA key pair with Bouncy Castle and wraps its private key under a
	 * password-based key, using PKCS#12 SHA with three-key triple DES in CBC mode. Any failure is
	 * printed rather than thrown.
	 */
	protected static void wrapBug() {
		try {
			Provider prov = new BouncyCastleProvider();
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", prov);
			kpg.initialize(1024);
			
			char[] password = "12345678".toCharArray();
			
			byte[] kSalt = new byte[20];
			new SecureRandom().nextBytes(kSalt);

			// A random 20-byte salt with 1024 iterations. getIV returns that salt, which becomes
			// the salt of the PBEParameterSpec below.
			PKCS12PBEParams par = new PKCS12PBEParams(kSalt, 1024);

			String alg = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC
					.getId();
			
			// The key factory and the cipher share the same algorithm OID, so the derived secret
			// fits the cipher.
			SecretKeyFactory keyFact = SecretKeyFactory.getInstance(alg, prov);
			Cipher cipher = Cipher.getInstance(alg, prov);
			PBEParameterSpec spec = new PBEParameterSpec(par.getIV(),
					par.getIterations().intValue());
			cipher.init(Cipher.WRAP_MODE, keyFact
					.generateSecret(new PBEKeySpec(password)), spec);
			
			cipher.wrap(kpg.generateKeyPair().getPrivate());
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
