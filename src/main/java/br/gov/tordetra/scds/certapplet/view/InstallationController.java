/*
 * Drives the certificate installation screen. init lists the candidate destinations, either every
 * token from the provider manager or one software provider derived from the P7B, and shows their
 * names in list order. actionPerformed then dispatches on the action command: installing validates
 * the input and hands the work to InstallationControllerThread, choosing a path opens a file
 * chooser, and selecting a provider adjusts the view. The view's selected index is used directly
 * as a position in the providers list, so that list and the names shown must stay in the same
 * order.
 */
package br.gov.tordetra.scds.certapplet.view;

import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;
import br.gov.tordetra.scds.certapplet.constant.InfoMessage;
import br.gov.tordetra.scds.certapplet.provider.ExplorerProvider;
import br.gov.tordetra.scds.certapplet.provider.PKCS12Provider;
import br.gov.tordetra.scds.certapplet.provider.Provider;
import br.gov.tordetra.scds.certapplet.provider.ProviderManager;
import br.gov.tordetra.scds.certapplet.view.swing.InstallationView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class InstallationController extends AbstractController implements
		ActionListener {

	public static final String INSTALL_ACTION = "action.install";
	public static final String PROVIDER_SELECTION_ACTION = "action.provider.selection";
	public static final String PATH_SELECTION_ACTION = "action.path.selection";

	protected final InstallationView view;

	public InstallationController(
			final InstallationView view,
			final ProviderManager providerManager ) {

		this.view = view;
		this.providerManager = providerManager;

		// Boolean.valueOf gives true only for "true" in any case; null or any other text yields
		// false.
		this.onlyTokens = Boolean.valueOf( view.onlyTokens() );

	}

	public void init() {
		this.view.init( this );
		try {
			this.view.showProgressView( InfoMessage.INFO_0001 );
			// Token mode replaces the list with the manager's result; otherwise at most one
			// software provider is appended, and a null result leaves the list empty.
			if ( this.onlyTokens ) {
				this.view.showInfo( InfoMessage.INFO_CONECTE_TOKEN );
				this.providers = this.providerManager
						.getProviders( this.onlyTokens );
			} else {
				Provider softwareProvider = this.providerManager
						.getSoftwareProvider( this.view.getP7B() );
				if ( softwareProvider != null ) {
					this.providers.add( softwareProvider );
				}
			}
			List<String> names = new ArrayList<String>();
			if ( this.providers.size() > 0 ) {
				for ( Provider provider : this.providers ) {
					names.add( provider.getName() );
				}
				this.view.showInstallView( names, !this.onlyTokens );
			} else {
				// An empty list reports the error matching the mode, then clears the screen
				// instead of showing choices.
				this.view
						.showError( ( this.onlyTokens ? ErrorMessage.ERROR_NO_TOKEN
								: ErrorMessage.ERROR_NO_P12_FILE ) );
				this.view.showBlankView();
			}
		} catch ( Throwable throwable ) {
			// Any failure during setup, including runtime errors, is shown and then handed to the
			// container's abort.
			this.view.showError( throwable );
			this.view.abort( throwable );
		}

	}

	@Override
	public void actionPerformed(
			final ActionEvent actionEvent ) {

		if ( actionEvent.getActionCommand().equals( INSTALL_ACTION ) ) {

			// The selected index points into providers because names were built from it in the
			// same order.
			final Provider provider = this.providers.get( this.view
					.getProvider() );

			boolean canInstall = true;

			// Only PKCS#12 destinations write a file; an existing file needs confirmation, and
			// declining cancels without any error message.
			if ( provider instanceof PKCS12Provider ) {
				File file = new File( this.view.getPath() );
				if ( file.exists() ) {
					if ( !this.view.confirmFileOverwrite( file.getAbsolutePath() ) ) {
						canInstall = false;
					}
				}
			}

			if ( canInstall ) {
				String p7b = this.view.getP7B();
				char[] password = this.view.getPassword();
				String path = this.view.getPath();
				// Example: a pasted P7B with an empty password gives false, so ERROR_0114 is shown
				// and no thread starts; PKCS#12 destinations also need a non-empty path.
				boolean hasParameters = ( p7b != null ) && ( p7b.length() != 0 )
						&& ( password != null ) && ( password.length != 0 );
				if ( provider instanceof PKCS12Provider ) {
					hasParameters = hasParameters && ( path != null )
							&& ( path.length() != 0 );
				}
				if ( hasParameters ) {
					// The thread reads the inputs again from the view and runs the provider work
					// off the event thread, after the progress view is shown.
					InstallationControllerThread installThread = new InstallationControllerThread(
							this.view, provider );
					this.view.showProgressView( InfoMessage.INFO_0003 );
					installThread.start();
				} else {
					this.view.showError( ErrorMessage.ERROR_0114 );
				}
			}

		} else if ( actionEvent.getActionCommand()
				.equals( PATH_SELECTION_ACTION ) ) {

			// Directories are selectable as well as files; cancelling the dialog leaves the
			// current path untouched.
			JFileChooser fileChooser = new JFileChooser();
			fileChooser
					.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			int state = fileChooser.showSaveDialog( this.view
					.getContainer() );
			if ( state == JFileChooser.APPROVE_OPTION ) {
				File file = fileChooser.getSelectedFile();
				this.view.setPath( file.getAbsolutePath() );
			}

		} else if ( actionEvent.getActionCommand()
				.equals( PROVIDER_SELECTION_ACTION ) ) {

			Provider provider = this.providers.get( this.view
					.getProvider() );

			boolean isPKCS12Provider = provider instanceof PKCS12Provider;
			boolean isExplorerProvider = provider instanceof ExplorerProvider;

			// The PKCS#12 panel is shown only for that provider type, and the password limit is 7
			// for PKCS#12 or Explorer destinations and 100 otherwise.
			this.view.showPKCS12View( isPKCS12Provider );

			if ( isPKCS12Provider || isExplorerProvider ) {
				this.view.setPasswordMaximumLength( 7 );
			} else {
				this.view.setPasswordMaximumLength( 100 );
			}

			// The password is emptied on every selection change, so text typed for one destination
			// is not submitted for another.
			this.view.setPassword( "" );

		}

	}

}
