/*
 * Runs the applets in token mode against a SoftHSM2 token that the JVM registers as provider
 * "SunPKCS11-SCDS-TOKEN-0". The tests cover a request after a wrong PIN, installing an issued
 * chain over the self-signed certificate, and an os.name with no token library. certificateFor
 * picks the token's certificate by the request's public key, and logout after each test keeps the
 * login from carrying into the next one.
 */
package br.gov.tordetra.scds.certapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.scds.certapplet.constant.OperatingSystem;
import br.gov.tordetra.scds.certapplet.provider.TokenProvider;
import br.gov.tordetra.scds.certapplet.token.Token;
import br.gov.tordetra.scds.certapplet.token.TokenManager;

import java.io.File;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Test;

/**
 * Token mode on the SoftHSM2 token that stubs/softhsm-setup.sh makes: label SCDS, user PIN 1234.
 */
public class TokenAppletTest extends AppletTestSupport {

	private static final String PIN = "1234";

	/** A login lasts as long as the JVM; each test starts logged out, as a new browser would. */
	@After
	public void logout() throws Exception {
		// The provider is only registered once a test has reached the token; until then
		// getProvider gives null and there is nothing to log out of.
		final AuthProvider token = (AuthProvider) Security.getProvider("SunPKCS11-SCDS-TOKEN-0");
		if (token != null) {
			token.logout();
		}
	}

	@Test
	public void requestOnTheTokenAfterAWrongPin() throws Exception {
		launch("RequestApplet", "parameter.dn=" + DN, "parameter.key.size=1024");
		// This message is logged or shown before any token is offered.
		await("Certifique-se de que o token/smartcard está conectado/inserido no computador.");
		assertEquals("[Salvar no token/smartcard (SCDS)]", providers().toString());

		submit("9999", "Gerar Solicitação");
		await("A senha digitada está incorreta.");

		submit(PIN, "Gerar Solicitação");
		final String pem = awaitFile(new File(tmp, "request.pem"));
		final KeyStore token = KeyStore.getInstance("PKCS11", Security.getProvider("SunPKCS11-SCDS-TOKEN-0"));
		// Loading the PKCS11 store with the PIN logs in to the token.
		token.load(null, PIN.toCharArray());
		final X509Certificate selfSigned = certificateFor(token, pem);
		// The certificate made with the request is self-signed: its issuer is the requested DN.
		assertEquals(new X500Principal(DN), selfSigned.getIssuerX500Principal());
		assertTrue(token.isKeyEntry(token.getCertificateAlias(selfSigned)));
	}

	@Test
	public void installOnTheTokenReplacesTheSelfSignedCertificate() throws Exception {
		// Takes the first token that TokenManager lists for Linux, made into a provider outside
		// the applet, as in a prior request.
		final TokenProvider provider = new TokenProvider(new TokenManager(OperatingSystem.LINUX).getTokens().get(0));
		provider.initialize(null);
		final String pem = provider.generateCertificateRequest("RSA", 1024, "SHA256WithRSA", DN, PIN.toCharArray());
		Files.write(new File(tmp, "cert.p7b").toPath(), issue(pem).getBytes());

		launch("InstallationApplet");
		assertEquals("[Salvar no token/smartcard (SCDS)]", providers().toString());
		submit(PIN, "Instalar certificado");
		await("InstallationApplet finalizado.");

		final KeyStore token = KeyStore.getInstance("PKCS11", Security.getProvider("SunPKCS11-SCDS-TOKEN-0"));
		token.load(null, PIN.toCharArray());
		final X509Certificate installed = certificateFor(token, pem);
		assertEquals(new X500Principal(CA), installed.getIssuerX500Principal());
		// The installed certificate comes with the CA certificate as its chain, two entries in
		// all.
		assertEquals(2, token.getCertificateChain(token.getCertificateAlias(installed)).length);
	}

	@Test
	public void noTokenLibraryForTheSystemFindsNoToken() throws Exception {
		final String os = System.getProperty("os.name");
		// A system name that the token lookup does not match; os.name is restored in finally, even
		// if await fails.
		System.setProperty("os.name", "Plan 9");
		try {
			launch("RequestApplet", "parameter.dn=" + DN);
			await("Nenhum token/smartcard foi encontrado.");
		} finally {
			System.setProperty("os.name", os);
		}
	}

	/** The one certificate on the token for the request's key. */
	private static X509Certificate certificateFor(KeyStore token, String pem) throws Exception {
		final List<X509Certificate> found = new ArrayList<X509Certificate>();
		for (String alias : Collections.list(token.aliases())) {
			final X509Certificate certificate = (X509Certificate) token.getCertificate(alias);
			// The match is by public key, since the alias that the applet chose is not known here.
			if (certificate != null && certificate.getPublicKey().equals(publicKey(pem))) {
				found.add(certificate);
			}
		}
		// Exactly one match is required, so a leftover or duplicate certificate for the same key
		// fails the test.
		assertEquals(1, found.size());
		return found.get(0);
	}
}
