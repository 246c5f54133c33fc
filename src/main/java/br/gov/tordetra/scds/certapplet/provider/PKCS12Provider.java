/*
 * Keeps the key in software and delivers the issued certificate as a PKCS#12 file at a path chosen
 * by the caller. Generating a request stores the new private key with a self-signed placeholder in
 * the client directory, protected by the given password. Installing decodes the issued chain,
 * reads that key back, rewrites the local file with the real chain and copies the file byte for
 * byte to the path. The path comes from the initialize map under PKCS12_PATH_PARAMETER, so
 * initialize must run before the other methods.
 */
package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Implementa as chamadas a um arquivo PKCS#12.
 */
public class PKCS12Provider implements Provider {

	/**
	 * Map key read by getPathParameter, whose value is cast to String.
	 */
	public static final String PKCS12_PATH_PARAMETER = "provider.pkcs12.path";
	private BouncyCastleProvider bouncyCastleProvider;
	private ServicesImpl servicesImpl;
	private Map<String, Object> parameters;

	@Override
	public void initialize(Map<String, Object> parameters) throws ClientException {

		this.parameters = parameters;
		this.bouncyCastleProvider = new BouncyCastleProvider();
		Security.addProvider(bouncyCastleProvider);
		servicesImpl = new ServicesImpl(bouncyCastleProvider);

	}

	@Override
	public String generateCertificateRequest(String keyAlgorithm, int keySize, String signatureScheme, String dn, char[] password)
			throws ClientException {

		File clientDirectory = servicesImpl.getClientDirectory();
		KeyPair keyPair = servicesImpl.generateKeyPair(bouncyCastleProvider, keyAlgorithm, keySize);
		X509Certificate certificate = servicesImpl.generateSelfSignedCertificate(bouncyCastleProvider, signatureScheme, dn, keyPair);
		servicesImpl.store(clientDirectory, keyPair.getPrivate(), Collections.singletonList(certificate), password);		
		String certificateRequest = servicesImpl.generateCertificateRequest(bouncyCastleProvider, signatureScheme, dn, keyPair);

		return certificateRequest;

	}

	@Override
	public void installCertificate(String p7b, char[] password) throws ClientException, LoginException {

		// The path is read before any other work, so a non-String value fails with
		// ClassCastException before any local file is touched.
		String path = getPathParameter();
		File clientDirectory = servicesImpl.getClientDirectory();
		List<X509Certificate> certificates = servicesImpl.decodeP7b(p7b);
		PrivateKey privateKey = servicesImpl.getPrivateKey(clientDirectory, certificates, password);
		servicesImpl.store(clientDirectory, privateKey, certificates, password);
		servicesImpl.export(clientDirectory, certificates, path);

	}

	@Override
	public String getName() {
		return "Salvar em arquivo";
	}

	/**
	 * O caminho onde o arquivo será salvo.
	 */
	private String getPathParameter() throws ClientException {
		Object parameter = parameters.get(PKCS12_PATH_PARAMETER);
		return (String) parameter;
	}

}
