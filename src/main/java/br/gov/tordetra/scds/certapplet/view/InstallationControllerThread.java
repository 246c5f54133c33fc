/*
 * Performs a certificate installation on a background thread started by InstallationController. It
 * reads the P7B, password and path from the view, initializes the chosen provider and installs the
 * certificate, then tells the view to finalize. Login failures are turned into a user message and
 * return the user to the install view to retry; any other failure aborts.
 */
package br.gov.tordetra.scds.certapplet.view;

import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;
import br.gov.tordetra.scds.certapplet.provider.PKCS12Provider;
import br.gov.tordetra.scds.certapplet.provider.Provider;
import br.gov.tordetra.scds.certapplet.view.swing.InstallationView;

import java.util.HashMap;

import javax.security.auth.login.LoginException;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public class InstallationControllerThread extends Thread {

	private final InstallationView view;
	private final Provider provider;

	public InstallationControllerThread(
			final InstallationView installView, final Provider provider ) {
		this.view = installView;
		this.provider = provider;
	}

	@Override
	public void run() {

		try {

			// Only PKCS#12 destinations receive a parameter map, holding the target path; other
			// providers get null, which TokenProvider.initialize does not read.
			HashMap<String, Object> parameters = null;
			String p7b = this.view.getP7B();
			char[] password = this.view.getPassword();
			String path = this.view.getPath();

			if ( this.provider instanceof PKCS12Provider ) {
				parameters = new HashMap<String, Object>();
				parameters.put( PKCS12Provider.PKCS12_PATH_PARAMETER, path );
			}

			this.provider.initialize( parameters );
			this.provider.installCertificate( p7b, password );

			// Finaliza a fase de instalacao.
			this.view.finalizeInstallation();

		} catch ( LoginException exception ) {

			// The default is ERROR_0113; a message equal to ERROR_WRONG_PASSWORD wins, otherwise a
			// PKCS#11 cause code picks the message, e.g. code 0xA4 gives ERROR_PIN_LOCKED, and
			// unknown codes keep the default.
			final Throwable cause = exception.getCause();

			String errMsg = ErrorMessage.ERROR_0113;
			if ( ErrorMessage.ERROR_WRONG_PASSWORD.equals( exception
					.getMessage() ) ) {
				errMsg = ErrorMessage.ERROR_WRONG_PASSWORD;
			} else if ( cause instanceof PKCS11Exception ) {
				final long errCode = ( (PKCS11Exception) cause ).getErrorCode();
				if ( errCode == 0xA0L ) {
					errMsg = ErrorMessage.ERROR_WRONG_PASSWORD;
				} else if ( errCode == 0xA3 ) {
					errMsg = ErrorMessage.ERROR_PIN_EXPIRED;
				} else if ( errCode == 0xA1 ) {
					errMsg = ErrorMessage.ERROR_PIN_INVALID;
				} else if ( errCode == 0xA2 ) {
					errMsg = ErrorMessage.ERROR_PIN_LEN_RANGE;
				} else if ( errCode == 0xA4 ) {
					errMsg = ErrorMessage.ERROR_PIN_LOCKED;
				}
			}

			this.view.showError( errMsg );

			// Permite que seja informado a senha e o proximo provedor
			this.view.showInstallView( null, false );

		} catch ( Throwable throwable ) {
			// Failures other than login errors are not retryable here: they are shown and passed
			// to the container's abort.
			this.view.showError( throwable );
			this.view.abort( throwable );
		}

	}

}
