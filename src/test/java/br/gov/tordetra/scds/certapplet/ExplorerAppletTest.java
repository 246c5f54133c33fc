/*
 * Sets an Internet Explorer user agent before each test, so that the applet offers only the
 * Windows mode. A request still keeps its key in a PKCS#12 file under home/.scds. Installation
 * writes to Windows-MY, which the test sees only through the line that the SunMSCAPI class in
 * stubs prints to System.out.
 */
package br.gov.tordetra.scds.certapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.scds.certapplet.provider.ExplorerProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.junit.Before;
import org.junit.Test;

/**
 * Internet Explorer's user agent, with the Windows-MY stand-in that stubs/windows.security
 * registers (the test JVM gets it as a Windows JRE would).
 */
public class ExplorerAppletTest extends AppletTestSupport {

	private static final String PASSWORD = "senha12";

	@Before
	public void internetExplorer() {
		// Read back by the applet through the JSObject class in stubs; tearDownApplet clears it.
		System.setProperty("navigator.userAgent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
	}

	@Test
	public void requestInInternetExplorerKeepsTheKeyInTheClientDirectory() throws Exception {
		launch("RequestApplet", "parameter.only.tokens=false", "parameter.dn=" + DN, "parameter.key.size=1024");
		assertEquals("[Salvar no registro do Windows]", providers().toString());
		submit(PASSWORD, "Gerar Solicitação");
		final String pem = awaitFile(new File(tmp, "request.pem"));
		// Assumes the request left exactly one key file, named after its alias.
		final File keyFile = new File(home, ".scds").listFiles()[0];
		final KeyStore keyStore = pkcs12(keyFile, PASSWORD);
		assertEquals(publicKey(pem), keyStore.getCertificate(keyFile.getName()).getPublicKey());
	}

	@Test
	public void installInInternetExplorerPutsTheChainInTheWindowsStore() throws Exception {
		final ExplorerProvider provider = new ExplorerProvider();
		provider.initialize(null);
		// The request is made directly with ExplorerProvider, leaving the key file in home/.scds
		// as the applet would, before the installation applet starts.
		final String pem = provider.generateCertificateRequest("RSA", 1024, "SHA256WithRSA", DN, PASSWORD.toCharArray());
		Files.write(new File(tmp, "cert.p7b").toPath(), issue(pem).getBytes());
		final File keyFile = new File(home, ".scds").listFiles()[0];

		launch("InstallationApplet", "parameter.only.tokens=false");
		assertEquals("[Salvar no registro do Windows]", providers().toString());
		// The file path row is hidden in Windows mode.
		assertFalse("path row", pathField().isVisible());

		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured only around the install and restored in finally, even when await
		// fails.
		System.setOut(new PrintStream(printed, true));
		try {
			submit(PASSWORD, "Instalar certificado");
			await("InstallationApplet finalizado.");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Windows-MY: " + keyFile.getName() + ": " + new X500Principal(DN)));

		final KeyStore keyStore = pkcs12(keyFile, PASSWORD);
		// The key file is also rewritten with the certificate issued by CA, besides the entry put
		// into Windows-MY.
		assertEquals(new X500Principal(CA), ((X509Certificate) keyStore.getCertificate(keyFile.getName())).getIssuerX500Principal());
	}
}
