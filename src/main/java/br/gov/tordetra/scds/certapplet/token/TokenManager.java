/*
 * Finds PKCS#11 tokens present on this machine by probing a fixed list of vendor module paths
 * chosen by operating system. The constructor fills the path list once; getTokens then loads each
 * module that exists on disk, asks for slots with a token present and wraps each labelled token in
 * a Token. The running index is shared across all modules in one call, so Token configuration
 * names stay distinct within that result.
 */
package br.gov.tordetra.scds.certapplet.token;

import br.gov.tordetra.scds.certapplet.ClientException;
import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;
import br.gov.tordetra.scds.certapplet.constant.OperatingSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class TokenManager {

	/**
	 * Candidate module paths in probing order; an unrecognised operating system leaves it empty,
	 * so getTokens returns an empty list.
	 */
	private List<String> libraries = new ArrayList<String>();

	public TokenManager(
			final OperatingSystem operatingSystem ) {
		registerLibraries( operatingSystem );
	}

	private void registerWindowsLibraries() {
		// If SystemRoot is unset, getenv returns null and the path starts with "null", so the
		// existence check simply skips it.
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/eTPKCS11.dll" );
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/asepkcs.dll" );
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/WDP11_ND_v34.dll" );
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/aetpkss1.dll" );
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/acospkcs11.dll" );
		this.libraries.add( System.getenv( "SystemRoot" ) + "/system32/WDICP_P11_CCID_v34.dll" );
	}

	private void registerLibraries(
			final OperatingSystem operatingSystem ) {

		if ( operatingSystem.equals( OperatingSystem.WINDOWS_XP )
				|| operatingSystem.equals( OperatingSystem.WINDOWS_VISTA )
				|| operatingSystem.equals( OperatingSystem.WINDOWS_7 ) ) {
			registerWindowsLibraries();
		} else if ( operatingSystem.equals( OperatingSystem.LINUX ) ) {
			registerLinuxLibraries();
		} else if ( operatingSystem.equals( OperatingSystem.MAC ) ) {
			registerMacOSLibraries();
		}

	}

	private void registerMacOSLibraries() {
		this.libraries.add( "/usr/lib/libepsng_p11.dylib" );
	}

	private void registerLinuxLibraries() {
		this.libraries.add( "/usr/lib/libepsng_p11.so" );
		this.libraries.add( "/usr/lib/libeTPkcs11.so" );
		this.libraries.add( "/usr/lib/watchdata/ICP/lib/libwdpkcs_icp.so" );

	}

	public List<Token> getTokens() throws ClientException {

		final List<Token> tokens = new ArrayList<Token>();

		int index = 0;

		for ( final String library : this.libraries ) {

			// Absent modules are skipped quietly, so only installed drivers are ever loaded.
			if ( !new File( library ).exists() ) {
				continue;
			}

			try {

				final CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
				// Lets the module use operating-system locking when called from several threads.
				initArgs.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
				final PKCS11 pkcs11 = PKCS11.getInstance( library,
						"C_GetFunctionList", initArgs, false );

				// Passing true requests only slots that currently hold a token, so empty readers
				// are not listed.
				final long[] slotList = pkcs11.C_GetSlotList( true );
				for ( final long slot : slotList ) {
					final CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo( slot );
					// The label is a fixed-width field padded with spaces; trimming it lets blank
					// labels be recognised and skipped.
					final String name = new String( tokenInfo.label ).trim();
					if ( !"".equals( name ) ) {
						tokens.add( new Token( index, name, library, slot ) );
						// The index grows only for kept tokens: with one labelled token in the
						// first module and two in the second, the tokens get 0, 1 and 2.
						index++;
					}
				}

			} catch ( final PKCS11Exception exception ) {
				if ( exception.getErrorCode() == 0xE1 ) {
					continue; // CKR_TOKEN_NOT_RECOGNIZED
				}
			} catch ( final Exception exception ) {
				// Any non-PKCS#11 failure aborts the whole lookup, and tokens already collected
				// are not returned.
				throw new ClientException(
						ErrorMessage.ERROR_TOKEN_LOOKUP,
						exception );
			}
		}

		return Collections.unmodifiableList( tokens );
	}

}
