/*
 * Each test gets its own temporary home and tmp folders, and a log handler and a daemon watcher
 * thread both feed the shared events list. launch then runs the applet on another thread, and the
 * helpers drive its Swing components through find. await and awaitFile poll the events list or a
 * file every 100 ms for up to 60 s. tearDownApplet stops the watcher, detaches the handler, drops
 * the user agent property and disposes the frame. issue, sign and the key store helpers build and
 * read the cryptographic files the tests exchange with the applet.
 */
package br.gov.tordetra.scds.certapplet;

import static org.junit.Assert.fail;

import br.gov.tordetra.scds.certapplet.util.LogManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.security.auth.x500.X500Principal;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stub.AppletLauncher;

/**
 * Starts an applet as the launcher does, with user.home and java.io.tmpdir in a temporary folder,
 * closes the dialogs it opens with OK and keeps their messages and the log's, in order.
 */
public abstract class AppletTestSupport {

	/**
	 * Subject of every request; tests compare it with request subjects and certificate issuers
	 * through X500Principal, so spacing and order are not compared as text.
	 */
	protected static final String DN = "CN=Fulano de Tal,C=BR";
	/**
	 * Issuer name that issue() gives both certificates it makes; tests check it to tell an
	 * installed certificate from the self-signed one.
	 */
	protected static final String CA = "CN=AC Teste,C=BR";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File home;
	protected File tmp;
	/**
	 * Written from the logging thread and the watcher, and read by await; iterating a synchronized
	 * list needs the lock on the list itself, which await takes.
	 */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private JFrame frame;
	/**
	 * Volatile so that the watcher thread sees the false set by tearDownApplet.
	 */
	private volatile boolean watching = true;
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// The raw message is kept, so any parameters of the record are not filled in; await
			// matches against this text.
			events.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void setUpApplet() throws Exception {
		home = folder.newFolder("home");
		tmp = folder.newFolder("tmp");
		// Set before launch, so the applet's key files land in home/.scds and request.pem in tmp,
		// where the tests look for them.
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.io.tmpdir", tmp.getPath());
		LogManager.getLogger().addHandler(handler);
		final Thread watcher = new Thread() {
			/** A dialog closed the moment it shows may be hidden before Dialog.show waits, which then never returns. */
			private JOptionPane seen;

			@Override
			public void run() {
				while (watching) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							final JOptionPane pane = find(window, JOptionPane.class, null);
							// A pane still holding UNINITIALIZED_VALUE is unanswered; a pane that
							// already has a value but is still showing is skipped.
							if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
								// A new pane is only recorded; it gets OK on a later pass, at
								// least 100 ms on, by which time the dialog's modal wait has
								// begun.
								if (pane != seen) {
									seen = pane;
									events.add(String.valueOf(pane.getMessage()));
								} else {
									// setValue runs on the event thread; the option pane's dialog
									// closes when its value changes.
									SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
								}
							}
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException exception) {
						return;
					}
				}
			}
		};
		// Daemon, so that a watcher left running cannot keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	@After
	public void tearDownApplet() throws Exception {
		// The watcher is not joined; it stops at its next pass, up to 100 ms later.
		watching = false;
		LogManager.getLogger().removeHandler(handler);
		// Set by ExplorerAppletTest before each of its tests; cleared so that later tests start
		// without the Internet Explorer agent.
		System.clearProperty("navigator.userAgent");
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** init() blocks while the applet's dialogs are open, so it runs on a thread of its own. */
	protected void launch(String applet, String... parameters) throws Exception {
		// The applet is given by simple class name, such as "RequestApplet", and the package is
		// prefixed here.
		final FutureTask<JFrame> task = new FutureTask<JFrame>(() -> AppletLauncher.launch(
				"br.gov.tordetra.scds.certapplet.view.applet." + applet, parameters));
		new Thread(task).start();
		// If init and start take more than 60 s, get throws TimeoutException, the test fails and
		// frame stays null, so tearDown disposes nothing.
		frame = task.get(60, TimeUnit.SECONDS);
	}

	protected void await(String event) throws InterruptedException {
		// 600 passes of 100 ms give about 60 s. Any event since setUp matches, by substring, so an
		// earlier copy of the same message ends the wait at once.
		for (int i = 0; i < 600; i++) {
			synchronized (events) {
				for (String seen : events) {
					if (seen.contains(event)) {
						return;
					}
				}
			}
			Thread.sleep(100);
		}
		fail("not seen: " + event + " in " + events);
	}

	protected String awaitFile(File file) throws Exception {
		// Waits until the file exists and holds "-----END", that is, until its PEM block is
		// complete. After 60 s the read below throws if the file never appeared.
		for (int i = 0; i < 600 && !(file.exists() && new String(Files.readAllBytes(file.toPath())).contains("-----END")); i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(file.toPath()));
	}

	protected List<String> providers() {
		final JComboBox<?> combo = find(frame, JComboBox.class, null);
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			names.add((String) combo.getItemAt(i));
		}
		return names;
	}

	protected JPasswordField passwordField() {
		return find(frame, JPasswordField.class, null);
	}

	/** The path field of InstallationPanel's file row. */
	protected JTextField pathField() {
		// Depends on the path field being the sixth child (index 5) of the container that holds
		// the password field; reordering that panel breaks this.
		return (JTextField) passwordField().getParent().getComponent(5);
	}

	protected void submit(String password, String button) throws Exception {
		// The text is set and waited for before the click is queued. The click uses invokeLater,
		// because an action that opens a modal dialog would block invokeAndWait until the watcher
		// closes it.
		SwingUtilities.invokeAndWait(() -> passwordField().setText(password));
		SwingUtilities.invokeLater(() -> find(frame, AbstractButton.class, button).doClick());
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Component> T find(Component component, Class<T> type, String text) {
		// Depth first, parent before children, first match wins. text is cast to a button's text,
		// so it must be null for any other type.
		if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
			return (T) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				final T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Signs the PEM request with a new CA and gives the certification path (end entity, CA) as a PEM P7B. */
	protected static String issue(String pemRequest) throws Exception {
		final PKCS10CertificationRequest request = request(pemRequest);
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		final KeyPair ca = generator.generateKeyPair();
		final X500Name caName = X500Name.getInstance(new X500Principal(CA).getEncoded());
		// The CA certificate is self-signed: same issuer and subject name, carrying the CA's own
		// public key.
		final X509Certificate caCertificate = sign(caName, caName, ca.getPublic().getEncoded(), ca.getPrivate());
		final X509Certificate certificate = sign(caName, request.getSubject(), request.getSubjectPublicKeyInfo().getEncoded(), ca.getPrivate());
		// End entity first, then CA; tests rely on chain[0] being the certificate issued by CA.
		final byte[] p7b = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certificate, caCertificate)).getEncoded("PKCS7");
		return "-----BEGIN PKCS7-----\n" + Base64.getMimeEncoder().encodeToString(p7b) + "\n-----END PKCS7-----\n";
	}

	private static X509Certificate sign(X500Name issuer, X500Name subject, byte[] publicKey, PrivateKey caKey) throws Exception {
		final Date now = new Date();
		// Serial number from the current milliseconds; validity from now for 86400000 ms, that is
		// 24 hours.
		return new JcaX509CertificateConverter().getCertificate(new X509v3CertificateBuilder(issuer, BigInteger.valueOf(now.getTime()), now,
				new Date(now.getTime() + 86400000L), subject, SubjectPublicKeyInfo.getInstance(publicKey))
				.build(new JcaContentSignerBuilder("SHA256WithRSA").build(caKey)));
	}

	/** A key file as ServicesImpl writes it: a Bouncy Castle PKCS#12 store. */
	protected static KeyStore pkcs12(File file, String password) throws Exception {
		// "BC" by name needs Bouncy Castle registered as a JVM provider; otherwise getInstance
		// throws NoSuchProviderException.
		final KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}

	protected static PublicKey publicKey(String pemRequest) throws Exception {
		return new JcaPKCS10CertificationRequest(request(pemRequest)).getPublicKey();
	}

	protected static PKCS10CertificationRequest request(String pemRequest) throws Exception {
		return (PKCS10CertificationRequest) new PEMParser(new StringReader(pemRequest)).readObject();
	}
}
