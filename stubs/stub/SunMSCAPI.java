/*
 * Unlike the Windows JRE's Windows-MY, whose entries live in the user's Windows certificate store
 * and can be read back, this stub's entries last only as long as one WindowsMy instance. Getting
 * keys, certificates or aliases, deleting entries and storing the store all throw
 * UnsupportedOperationException here.
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the Windows JRE's SunMSCAPI provider, registered the same way, by security
 * properties (stubs/windows.security). Its "Windows-MY" store keeps entries in a Bouncy Castle
 * PKCS#12 key store in memory and prints each entry it stores, its alias and its certificate's
 * subject.
 */
public class SunMSCAPI extends Provider {

	private static final long serialVersionUID = 1L;

	public SunMSCAPI() {
		super("SunMSCAPI", "1.0", "Stand-in for the Windows certificate store");
		put("KeyStore.Windows-MY", WindowsMy.class.getName());
	}

	public static class WindowsMy extends KeyStoreSpi {

		private final KeyStore store;

		public WindowsMy() throws KeyStoreException {
			store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
			store.load(stream, password);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			try {
				return store.containsAlias(alias);
			} catch (KeyStoreException exception) {
				throw new IllegalStateException(exception);
			}
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			store.setKeyEntry(alias, key, password, chain);
			System.out.println("Windows-MY: " + alias + ": " + ((X509Certificate) chain[0]).getSubjectX500Principal());
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Enumeration<String> engineAliases() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int engineSize() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}

	}

}
