package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;
import br.gov.tordetra.scds.certapplet.token.Token;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hardware token provider reached through SunPKCS11, with BouncyCastle handed to ServicesImpl.
 * initialize must run before any other method, because the token provider and the services stay
 * null until then.
 */
public class TokenProvider implements Provider {

	private BouncyCastleProvider bouncyCastleProvider;
	private java.security.Provider tokenProvider;
	private ServicesImpl servicesImpl;
	private Token token;

	public TokenProvider(final Token token) {
		this.token = token;
	}

	@Override
	public void initialize(
			final Map<String, Object> parameters ) throws ClientException {

		// Instancia o provider do BouncyCastle.
		this.bouncyCastleProvider = new BouncyCastleProvider();
		Security.addProvider( this.bouncyCastleProvider );

		// Instancia um provider que representa o token para o Java.
		this.tokenProvider = Security.getProvider( "SunPKCS11" ).configure(
				"--" + this.token.getConfiguration() );
		// An earlier instance under the same name is removed first, since addProvider would ignore
		// this one and ServicesImpl.generateCertificateRequest looks the provider up by name.
		Security.removeProvider( this.tokenProvider.getName() );
		Security.addProvider( this.tokenProvider );

		// Instaciando os servicos de PKI
		this.servicesImpl = new ServicesImpl( this.bouncyCastleProvider );

	}

	/**
	 * The order matters. The keystore is loaded with the password before the keys are generated.
	 * The key is then stored under a self-signed certificate before the request is built, so
	 * installCertificate can later find it from the issued chain.
	 */
	@Override
	public String generateCertificateRequest(
			final String keyAlgorithm,
			final int keySize,
			final String signatureScheme,
			final String dn,
			final char[] password ) throws ClientException, LoginException {

		// Obtem o keystore
		final KeyStore keyStore = this.servicesImpl.loadKeyStore(
				this.tokenProvider, "PKCS11", password );

		// Gera o par de chaves.
		final KeyPair keyPair = this.servicesImpl.generateKeyPair(
				this.tokenProvider, keyAlgorithm, keySize );

		// Gera um certificado auto-assinado para a chave gerada.
		final X509Certificate certificate = this.servicesImpl
				.generateSelfSignedCertificate( this.tokenProvider,
						signatureScheme, dn, keyPair );

		// Armazena temporariamente o certificado para que depois seja possivel
		// obter a chave privada a partir do certificado.
		this.servicesImpl.store( keyStore, keyPair.getPrivate(), Collections
				.singletonList( certificate ) );

		// Gera a solicitacao de certificado.
		final String certificateRequest = this.servicesImpl
				.generateCertificateRequest( this.tokenProvider,
						signatureScheme, dn, keyPair );

		return certificateRequest;

	}

	/**
	 * This only works on the token that holds the entry stored by generateCertificateRequest,
	 * since the private key is looked up from the decoded certificates.
	 */
	@Override
	public void installCertificate(
			final String p7b,
			final char[] password ) throws ClientException, LoginException {

		// Decodifica o PKCS#7
		final List<X509Certificate> certificates = this.servicesImpl
				.decodeP7b( p7b );

		// Obtem o keystore
		final KeyStore keyStore = this.servicesImpl.loadKeyStore(
				this.tokenProvider, "PKCS11", password );

		// Obtem a chave privada.
		final PrivateKey privateKey = this.servicesImpl.getPrivateKey(
				keyStore, certificates );

		// Substitui a chave privada associada ao certificado auto-generado no
		// passo anterior pela chave real.
		this.servicesImpl.store( keyStore, privateKey, certificates );

	}

	@Override
	public String getName() {
		// For a token labelled "A" this yields "Salvar no token/smartcard (A)".
		return "Salvar no token/smartcard (" + this.token.getName() + ")";
	}

}
