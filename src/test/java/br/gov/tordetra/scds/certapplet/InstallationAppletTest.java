/*
 * Makes a key file and a CA answer in cert.p7b directly with PKCS12Provider, then runs
 * InstallationApplet in file mode. The first test tries a wrong password and then the right one,
 * and checks that the key file and an exported copy both hold the two-certificate chain. The
 * second deletes the key file and expects the applet to refuse to install.
 */
package br.gov.tordetra.scds.certapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.scds.certapplet.provider.PKCS12Provider;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class InstallationAppletTest extends AppletTestSupport {

	private static final String PASSWORD = "senha12";

	/** The request as RequestApplet makes it in file mode, then the CA's answer in cert.p7b. */
	private void requestAndIssue() throws Exception {
		final PKCS12Provider provider = new PKCS12Provider();
		provider.initialize(null);
		final String p7b = issue(provider.generateCertificateRequest("RSA", 1024, "SHA256WithRSA", DN, PASSWORD.toCharArray()));
		Files.write(new File(tmp, "cert.p7b").toPath(), p7b.getBytes());
	}

	@Test
	public void installIntoAFileRewritesTheKeyFileAndCopiesIt() throws Exception {
		requestAndIssue();
		final File keyFile = new File(home, ".scds").listFiles()[0];
		// newFile creates the file empty, so it exists before installation; that is why the
		// overwrite question comes up, and the watcher answers it with OK.
		final File exported = folder.newFile("certificado.p12");
		launch("InstallationApplet", "parameter.only.tokens=false");
		assertEquals("[Salvar em arquivo]", providers().toString());
		final JTextField path = pathField();
		assertTrue(path.isVisible());
		SwingUtilities.invokeAndWait(() -> path.setText(exported.getPath()));

		submit("errada", "Instalar certificado");
		await("A senha digitada está incorreta.");
		// A wrong password must leave the export untouched, still zero bytes long.
		assertEquals(0, exported.length());

		submit(PASSWORD, "Instalar certificado");
		await("já existe. Deseja sobrescrevê-lo?");
		await("InstallationApplet finalizado.");
		for (File file : new File[] { keyFile, exported }) {
			final KeyStore keyStore = pkcs12(file, PASSWORD);
			// The alias in both files is the key file's name.
			final Certificate[] chain = keyStore.getCertificateChain(keyFile.getName());
			assertEquals(2, chain.length);
			assertEquals(new X500Principal(CA), ((X509Certificate) chain[0]).getIssuerX500Principal());
		}
	}

	@Test
	public void aCertificateRequestedElsewhereIsRefused() throws Exception {
		requestAndIssue();
		new File(home, ".scds").listFiles()[0].delete();
		launch("InstallationApplet", "parameter.only.tokens=false");
		await("Você precisa baixar o certificado no mesmo computador em que você o solicitou.");
		// After the refusal the password field is not showing.
		assertFalse(passwordField().isShowing());
	}
}
