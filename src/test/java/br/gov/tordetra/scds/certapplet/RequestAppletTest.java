/*
 * Runs RequestApplet in file mode: an eight-character password is refused before a seven-character
 * one yields request.pem, and the key file under home/.scds must hold the matching key and
 * self-signed certificate. A second test calls main and expects nothing on System.err.
 */
package br.gov.tordetra.scds.certapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.scds.certapplet.view.applet.RequestApplet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

public class RequestAppletTest extends AppletTestSupport {

	@Test
	public void requestIntoAFileKeepsTheKeyInTheClientDirectory() throws Exception {
		launch("RequestApplet", "parameter.only.tokens=false", "parameter.dn=" + DN, "parameter.key.size=1024");
		assertEquals("[Salvar em arquivo]", providers().toString());

		// "senha123" has eight characters; the field's document refuses the whole text, so setText
		// leaves the field empty and the applet reports missing parameters.
		submit("senha123", "Gerar Solicitação");
		assertEquals("the field takes 7 characters at most", 0, passwordField().getPassword().length);
		await("Parâmetros insuficientes.");

		submit("senha12", "Gerar Solicitação");
		final String pem = awaitFile(new File(tmp, "request.pem"));
		final PKCS10CertificationRequest request = request(pem);
		assertEquals(new X500Principal(DN), new X500Principal(request.getSubject().getEncoded()));

		final File[] keyFiles = new File(home, ".scds").listFiles();
		assertEquals(1, keyFiles.length);
		final KeyStore keyStore = pkcs12(keyFiles[0], "senha12");
		final Certificate selfSigned = keyStore.getCertificate(keyFiles[0].getName());
		// The self-signed certificate kept with the key carries the same public key as the
		// request, compared by its encoding.
		assertArrayEquals(request.getSubjectPublicKeyInfo().getEncoded(), selfSigned.getPublicKey().getEncoded());
		assertTrue(keyStore.isKeyEntry(keyFiles[0].getName()));
	}

	@Test
	public void mainWrapsAKeyWithoutError() {
		final PrintStream err = System.err;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is restored in finally whatever main throws.
		System.setErr(new PrintStream(printed));
		try {
			RequestApplet.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}
}
