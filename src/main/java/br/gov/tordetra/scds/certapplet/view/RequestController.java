/*
 * Drives the certificate request screen. init loads providers from the manager, in token-only or
 * general mode, and shows their names in list order. actionPerformed either validates the subject
 * name and password and starts RequestControllerThread, or adjusts the password field when the
 * selection changes. The view's selected index is used as a position in the providers list.
 */
package br.gov.tordetra.scds.certapplet.view;

import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;
import br.gov.tordetra.scds.certapplet.constant.InfoMessage;
import br.gov.tordetra.scds.certapplet.provider.ExplorerProvider;
import br.gov.tordetra.scds.certapplet.provider.PKCS12Provider;
import br.gov.tordetra.scds.certapplet.provider.Provider;
import br.gov.tordetra.scds.certapplet.provider.ProviderManager;
import br.gov.tordetra.scds.certapplet.view.swing.RequestView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class RequestController extends AbstractController implements
		ActionListener {

	public static final String REQUEST_ACTION = "action.request";
	public static final String PROVIDER_SELECTION_ACTION = "action.provider.selection";

	private final RequestView view;

	public RequestController(
			final RequestView view,
			final ProviderManager providerManager ) {
		this.view = view;
		this.providerManager = providerManager;

		// Boolean.valueOf yields true only for "true" in any case, so a null or other value means
		// all providers are listed.
		this.onlyTokens = Boolean.valueOf( view.onlyTokens() );

	}

	public void init() {
		this.view.init( this );
		try {
			this.view.showProgressView( InfoMessage.INFO_0001 );
			if ( this.onlyTokens ) {
				this.view.showInfo( InfoMessage.INFO_CONECTE_TOKEN );
			}
			// Unlike installation, both modes take the list from the manager, only passing the
			// flag through.
			this.providers = this.providerManager.getProviders( this.onlyTokens );
			List<String> names = new ArrayList<String>();
			if ( this.providers.size() > 0 ) {
				for ( Provider provider : this.providers ) {
					names.add( provider.getName() );
				}
				this.view.showRequestView( names );
			} else {
				// An empty list shows ERROR_NO_TOKEN in either mode and leaves a blank screen.
				this.view.showError( ErrorMessage.ERROR_NO_TOKEN );
				this.view.showBlankView();
			}
		} catch ( Throwable throwable ) {
			this.view.showError( throwable );
			this.view.abort( throwable );
		}

	}

	@Override
	public void actionPerformed(
			final ActionEvent actionEvent ) {

		if ( actionEvent.getActionCommand().equals( REQUEST_ACTION ) ) {

			Provider provider = this.providers.get( this.view.getProvider() );
			String dn = this.view.getDN();
			char[] password = this.view.getPassword();

			// Only the subject name and password are checked here; key algorithm, size and
			// signature scheme are read and parsed by the thread.
			boolean hasParameters = ( dn != null ) && ( dn.length() != 0 )
					&& ( password != null ) && ( password.length != 0 );
			if ( hasParameters ) {
				// Request generation runs off the event thread after the progress view appears.
				RequestControllerThread requestThread = new RequestControllerThread(
						this.view, provider );
				this.view.showProgressView( InfoMessage.INFO_0002 );
				requestThread.start();
			} else {
				this.view.showError( ErrorMessage.ERROR_0114 );
			}

		} else if ( actionEvent.getActionCommand()
				.equals( PROVIDER_SELECTION_ACTION ) ) {

			final Provider provider = this.providers.get( this.view
					.getProvider() );

			// Only the password limit changes here: 7 characters for PKCS#12 or Explorer providers
			// and 100 for others, with the field cleared each time.
			boolean isPKCS12Provider = provider instanceof PKCS12Provider;
			boolean isExplorerProvider = provider instanceof ExplorerProvider;

			if ( isPKCS12Provider || isExplorerProvider ) {
				this.view.setPasswordMaximumLength( 7 );
			} else {
				this.view.setPasswordMaximumLength( 100 );
			}

			this.view.setPassword( "" );

		}

	}

}
