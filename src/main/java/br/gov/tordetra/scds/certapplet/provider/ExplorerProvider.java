/*
 * Creates keys in software and places the issued key and chain in the current Windows user's key
 * store. A request generates a key pair and stores the private key under a self-signed placeholder
 * in a password-protected PKCS#12 file in the client directory, then returns a PEM request.
 * Installing reads that key back with the same password and rewrites the file with the issued
 * chain. It then adds the entry to the Windows-MY store. initialize must run first, because every
 * field is set there.
 */
package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;

import java.io.File;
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
 * Implementa as chamadas ao repositório de chaves do Windows.
 */
public class ExplorerProvider implements Provider {

	private BouncyCastleProvider bouncyCastleProvider;
	private ServicesImpl servicesImpl;
	private java.security.Provider windowsProvider;

	@Override
	public void initialize(Map<String, Object> parameters) throws ClientException {

		// Later calls pass this instance directly, so they work even when addProvider returns -1
		// because a BouncyCastle provider is already registered.
		this.bouncyCastleProvider = new BouncyCastleProvider();
		Security.addProvider(bouncyCastleProvider);
		// This is null when SunMSCAPI is not installed. KeyStore.getInstance then rejects the null
		// provider, and installation fails with ERROR_0108.
		this.windowsProvider = Security.getProvider("SunMSCAPI");
		this.servicesImpl = new ServicesImpl(bouncyCastleProvider);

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

		File clientDirectory = servicesImpl.getClientDirectory();
		List<X509Certificate> certificates = servicesImpl.decodeP7b(p7b);
		PrivateKey privateKey = servicesImpl.getPrivateKey(clientDirectory, certificates, password);
		servicesImpl.store(clientDirectory, privateKey, certificates, password);
		
		KeyStore keyStore = servicesImpl.loadKeyStore(windowsProvider, "Windows-MY", null);
		servicesImpl.store(keyStore, privateKey, certificates);

	}

	@Override
	public String getName() {
		return "Salvar no registro do Windows";
	}
}
