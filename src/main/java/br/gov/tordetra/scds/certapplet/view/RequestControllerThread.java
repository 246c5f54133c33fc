/*
 * Generates a certificate request on a background thread started by RequestController. It reads
 * the subject name, password and key settings from the view, initializes the provider with no
 * parameters, asks it for the request text and passes that text to the view's finalize. Login and
 * client failures show a message and return to the request view for another try; anything else
 * aborts.
 */
package br.gov.tordetra.scds.certapplet.view;

import br.gov.tordetra.scds.certapplet.ClientException;
import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;
import br.gov.tordetra.scds.certapplet.provider.Provider;
import br.gov.tordetra.scds.certapplet.view.swing.RequestView;

import javax.security.auth.login.LoginException;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public class RequestControllerThread extends Thread {

	private final RequestView view;
	private final Provider provider;

	public RequestControllerThread(
			final RequestView requestView, final Provider provider ) {
		this.view = requestView;
		this.provider = provider;
	}

	@Override
	public void run() {

		try {

			String dn = this.view.getDN();
			char[] password = this.view.getPassword();
			String keyAlgorithm = this.view.getKeyAlgorithm();
			// A non-numeric key size throws NumberFormatException, which reaches the last handler
			// and aborts.
			int keySize = Integer.parseInt( this.view.getKeySize() );
			String signatureScheme = this.view.getSignatureScheme();

			this.provider.initialize( null );
			String request = this.provider.generateCertificateRequest(
					keyAlgorithm, keySize, signatureScheme, dn, password );

			// Finaliza a fase de requisicao
			this.view.finalize( request );

		} catch ( LoginException exception ) {

			// Only a PKCS#11 cause with a listed code gets a specific message, e.g. code 0xA3
			// shows ERROR_PIN_EXPIRED; otherwise the exception itself is shown.
			final Throwable cause = exception.getCause();

			String errMsg = null;
			if ( cause instanceof PKCS11Exception ) {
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

			if ( errMsg != null ) {
				this.view.showError( errMsg );
			} else {
				this.view.showError( exception );
			}

			// Permite que seja informado os dados da requisicao
			this.view.showRequestView( null );

		} catch ( ClientException exception ) {

			// A PKCS#11 cause with code 0x31 maps to ERROR_DEVICE_MEMORY; other client errors are
			// shown as they are, and the form stays available.
			final Throwable cause = exception.getCause();

			String errMsg = null;
			if ( cause instanceof PKCS11Exception ) {
				final long errCode = ( (PKCS11Exception) cause ).getErrorCode();
				if ( errCode == 0x31 ) {
					errMsg = ErrorMessage.ERROR_DEVICE_MEMORY;
				}
			}

			if ( errMsg != null ) {
				this.view.showError( errMsg );
			} else {
				this.view.showError( exception );
			}

			// Permite que seja informado os dados da requisicao
			this.view.showRequestView( null );

		} catch ( Throwable throwable ) {
			// The specific handlers above must come before this one; everything they do not catch
			// is shown and aborts.
			this.view.showError( throwable );
			this.view.abort( throwable );
		}

	}

}
