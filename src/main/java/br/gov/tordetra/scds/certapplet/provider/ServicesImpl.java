/*
 * Shared cryptographic and file steps behind the software providers: key generation, self-signed
 * placeholders, PKCS#10 requests, decoding issued chains and PKCS#12 files in a per-user
 * directory. A key's file name and store alias come from an MD5 digest of the first certificate's
 * public key. The placeholder and the later issued certificate for the same key therefore map to
 * the same file. Failures become ClientException with the step's ErrorMessage code. A wrong
 * PKCS#12 password, or a login failure while loading a store, surfaces as LoginException.
 */
package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;
import br.gov.tordetra.scds.certapplet.constant.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Implementa os principais métodos utilizados.
 */
public class ServicesImpl {

	private final BouncyCastleProvider bouncyCastleProvider;


	public ServicesImpl(BouncyCastleProvider bouncyCastleProvider) {
		this.bouncyCastleProvider = bouncyCastleProvider;
	}

	public List<X509Certificate> decodeP7b(String p7b) throws ClientException {

		List<X509Certificate> x509certificates = new ArrayList<X509Certificate>();

		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			// getBytes uses the platform default charset before the X.509 factory parses the
			// bundle.
			Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(p7b.getBytes()));

			for (Certificate certificate : certificates) {
				x509certificates.add((X509Certificate) certificate);
			}

			// An empty result makes get(0) throw, and the catch turns that into ERROR_0100.
			X509Certificate firstCertificate = x509certificates.get(0);
			// A self-signed first certificate means the chain came root first, so it is reversed.
			// For example, [root, intermediate, leaf] becomes [leaf, intermediate, root], and
			// generateKeyIdentifier reads index 0.
			if (firstCertificate.getIssuerDN().equals(firstCertificate.getSubjectDN())) {
				Collections.reverse(x509certificates);
			}

			return x509certificates;

		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0100, exception);
		}
	}

	public File getClientDirectory() throws ClientException {

		File clientDirectory = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ".scds" + System.getProperty("file.separator"));
		if (!clientDirectory.exists() && !clientDirectory.mkdirs()) {
			throw new ClientException(ErrorMessage.ERROR_0101);
		}

		return clientDirectory;

	}

	public X509Certificate generateSelfSignedCertificate(java.security.Provider provider, String signatureScheme, String dn, KeyPair keyPair) throws ClientException {

		try {
			// The placeholder is valid from now until the same moment one calendar year later,
			// with serial 1 and issuer equal to subject. A private key entry in a KeyStore needs a
			// certificate chain before the real certificate exists.
			Calendar calendar = Calendar.getInstance();
			Date notBefore = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			Date notAfter = calendar.getTime();
			X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(new X500Principal(dn), BigInteger.ONE, notBefore, notAfter, new X500Principal(dn),
					keyPair.getPublic());

			// An unknown scheme name or a malformed dn fails inside the try and becomes
			// ERROR_0102.
			JcaContentSignerBuilder jcaContentSignerBuilder = new JcaContentSignerBuilder(signatureScheme);
			jcaContentSignerBuilder.setProvider(provider);
			ContentSigner contentSigner = jcaContentSignerBuilder.build(keyPair.getPrivate());

			X509CertificateHolder certificateHolder = certBuilder.build(contentSigner);

			JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter();
			jcaX509CertificateConverter.setProvider(bouncyCastleProvider);

			return jcaX509CertificateConverter.getCertificate(certificateHolder);

		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0102, exception);
		}

	}

	public String generateCertificateRequest(java.security.Provider provider, String signatureScheme, String dn, KeyPair keyPair) throws ClientException {

		try {
			// No attributes are added. The provider is looked up by name, so a provider with that
			// name must be registered with Security, not merely instantiated.
			PKCS10CertificationRequest derRequest = new PKCS10CertificationRequest(signatureScheme, new X500Principal(dn), keyPair.getPublic(), null, keyPair.getPrivate(),
					provider.getName());

			StringWriter stringWriter = new StringWriter();
			PEMWriter pemWriter = new PEMWriter(stringWriter);
			pemWriter.writeObject(derRequest);
			// Closing flushes the PEM writer into the StringWriter; reading the text earlier could
			// give an incomplete request.
			pemWriter.close();

			stringWriter.close();
			return stringWriter.toString();

		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0103, exception);
		}

	}

	public KeyPair generateKeyPair(java.security.Provider provider, String keyAlgorithm, int keySize) throws ClientException {

		KeyPairGenerator keyPairGenerator;

		try {
			keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, provider);
		} catch (NoSuchAlgorithmException exception) {
			throw new ClientException(ErrorMessage.ERROR_0105, exception);
		}

		// An unsupported size throws InvalidParameterException, which is unchecked and not wrapped
		// here.
		keyPairGenerator.initialize(keySize);

		long inicio = new Date().getTime();

		KeyPair keyPair;
		try {
			keyPair = keyPairGenerator.generateKeyPair();
		} catch (ProviderException e) {
			throw new ClientException(ErrorMessage.ERROR_0105, e.getCause());
		}

		System.out.println("Tempo (ms) para gerar par de chaves: " + (new Date().getTime() - inicio));

		return keyPair;

	}

	public PrivateKey getPrivateKey(File clientDirectory, List<X509Certificate> certificates, char[] password) throws ClientException, LoginException {

		PrivateKey privateKey;
		// aliases[0] is the hex digest and aliases[1] the short fallback. The same string names
		// both the file and the entry inside it.
		String[] aliases = generateKeyIdentifier(certificates);
		String alias = aliases[0];

		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12", bouncyCastleProvider);
			File p12File = getPKCS12(clientDirectory, alias);

			// Falls back to the short alias only when no file exists under the digest. If neither
			// file exists, FileInputStream throws FileNotFoundException, which ends as ERROR_0106.
			if (!p12File.exists()) {
				alias = aliases[1];
				p12File = getPKCS12(clientDirectory, alias);
			}
			
			try (FileInputStream fileInputStream = new FileInputStream(p12File)) {
				keyStore.load(fileInputStream, password);
			}
			privateKey = (PrivateKey) keyStore.getKey(alias, password);

		} catch (IOException ioe) {
			
			// BouncyCastle reports a failed MAC check with this text. The comparison is exact, so
			// any other message falls through to ERROR_0106.
			if ("PKCS12 key store mac invalid - wrong password or corrupted file.".equals(ioe.getMessage())) {
				throw new LoginException(ErrorMessage.ERROR_WRONG_PASSWORD);
			}
			
			throw new ClientException(ErrorMessage.ERROR_0106, ioe);
			
		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0106, exception);
		}

		// getKey returns null when the file lacks that entry, and this is reported as ERROR_0106
		// instead of being returned.
		if (privateKey == null) {
			throw new ClientException(ErrorMessage.ERROR_0106);
		}

		return privateKey;

	}

	public PrivateKey getPrivateKey(KeyStore keyStore, List<X509Certificate> certificates) throws ClientException {

		try {
			String[] aliases = generateKeyIdentifier(certificates);
			// Prefers the digest alias and otherwise uses the short one unchecked. If that alias
			// is absent too, getKey yields null, which is returned as is.
			String alias = keyStore.containsAlias(aliases[0]) ? aliases[0] : aliases[1];
			return (PrivateKey) keyStore.getKey(alias, null);

		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0107, exception);
		}

	}

	/**
	 * A null stream opens device-backed or OS-backed stores such as Windows-MY. A LoginException
	 * in the IOException's causes (JDK 17's PKCS#11 store puts it inside an
	 * UnrecoverableKeyException) is rethrown unwrapped so the caller can report a failed
	 * authentication.
	 */
	public KeyStore loadKeyStore(java.security.Provider provider, String type, char[] password) throws ClientException, LoginException {

		try {
			KeyStore keyStore = KeyStore.getInstance(type, provider);
			keyStore.load(null, password);
			return keyStore;
		} catch (IOException exception) {
			Throwable cause = exception.getCause();
			while (cause != null && !(cause instanceof LoginException)) {
				cause = cause.getCause();
			}
			if (cause != null) {
				throw (LoginException) cause;
			} else {
				throw new ClientException(ErrorMessage.ERROR_0108, exception);
			}
			
		} catch (Exception exception) {
			// Other failures, such as an unknown store type or a null provider, become ERROR_0108.
			throw new ClientException(ErrorMessage.ERROR_0108, exception);
		}

	}

	public void store(File clientDirectory, PrivateKey privateKey, List<X509Certificate> certificates, char[] password) throws ClientException {

		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12", bouncyCastleProvider);
			// A null stream creates a new empty store, so containsAlias below is false and the
			// entry is always written under the digest alias.
			keyStore.load(null, password);
			String[] aliases = generateKeyIdentifier(certificates);
			String alias = keyStore.containsAlias(aliases[0]) ? aliases[0] : aliases[1];
			keyStore.setKeyEntry(alias, privateKey, null, certificates.toArray(new X509Certificate[0]));
			// FileOutputStream replaces any earlier file of this name. Installation therefore
			// overwrites the placeholder file with the issued chain, because both chains share one
			// public key.
			try (FileOutputStream fileOutputStream = new FileOutputStream(getPKCS12(clientDirectory, alias))) {
				keyStore.store(fileOutputStream, password);
			}

		} catch (Exception exception) {
			throw new ClientException(ErrorMessage.ERROR_0109, exception);
		}

	}

	public void export(File clientDirectory, List<X509Certificate> certificates, String pkcs12) throws ClientException {

		String[] aliases = generateKeyIdentifier(certificates);
		File source = getPKCS12(clientDirectory, aliases[0]);

		if (!source.exists()) {
			source = getPKCS12(clientDirectory, aliases[1]);
		}

		File destination = new File(pkcs12);

		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, ending the loop. The exported file keeps the
			// password it was stored with.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (Exception exception) {
			// Any failure, including a missing source or an unwritable destination, is reported as
			// ERROR_0110.
			throw new ClientException(ErrorMessage.ERROR_0110);
		}

	}

	public void store(KeyStore keyStore, PrivateKey privateKey, List<X509Certificate> certificates) throws ClientException {

		try {
			String[] aliases = generateKeyIdentifier(certificates);
			// Reuses an existing entry's alias, so an entry stored earlier under the short alias
			// is replaced rather than duplicated under the digest alias.
			String alias = keyStore.containsAlias(aliases[0]) ? aliases[0] : aliases[1];
			keyStore.setKeyEntry(alias, privateKey, null, certificates.toArray(new X509Certificate[0]));
		} catch (KeyStoreException exception) {
			throw new ClientException(ErrorMessage.ERROR_0111, exception);
		}

	}

	private String[] generateKeyIdentifier(List<X509Certificate> certificates) throws ClientException {

		// Only the first certificate's public key matters. An empty list throws
		// IndexOutOfBoundsException unwrapped.
		X509Certificate certificate = certificates.get(0);
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new ClientException(ErrorMessage.ERROR_0104);
		}
		messageDigest.update(certificate.getPublicKey().getEncoded());
		// MD5 gives 16 bytes, so the hex text has 32 lowercase characters. For a digest starting
		// 3f9a, the second identifier is the fixed prefix, a space and 3f9a.
		String digest = new String(Hex.encode(messageDigest.digest()));

		return new String[] { digest, "SERPRO " + digest.substring(0, 4) };

	}

	private File getPKCS12(File clientDirectory, String alias) {
		return new File(clientDirectory.getAbsolutePath() + System.getProperty("file.separator") + alias);
	}

	public boolean checkPKCS12(String p7b) throws ClientException {

		// Decoding failures propagate as ERROR_0100, and the client directory is created if it is
		// missing.
		String[] aliases = generateKeyIdentifier(decodeP7b(p7b));
		File source = getPKCS12(getClientDirectory(), aliases[0]);

		if (!source.exists()) {
			source = getPKCS12(getClientDirectory(), aliases[1]);
		}

		// True when a key file for this certificate's public key exists under either alias in this
		// user's client directory.
		return source.exists();

	}

}
