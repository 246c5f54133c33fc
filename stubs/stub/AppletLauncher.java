package stub;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the browser's Java plug-in: creates the applet class named on the command line,
 * answers its parameters from name=value arguments, puts it in a frame and calls init() and start()
 * off the event thread, as the plug-in does.
 *
 * java @stubs/applet.args br.gov.tordetra.scds.certapplet.view.applet.RequestApplet parameter.only.tokens=false
 */
public class AppletLauncher implements AppletStub {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public AppletLauncher(String... parameters) {
		for (String parameter : parameters) {
			final int equals = parameter.indexOf('=');
			this.parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
		}
	}

	public static void main(String[] args) throws Exception {
		final String[] parameters = new String[args.length - 1];
		System.arraycopy(args, 1, parameters, 0, parameters.length);
		launch(args[0], parameters).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Returns once init() and start() have returned; the applet is the frame's only component.
	 */
	public static JFrame launch(String appletClass, String... parameters) throws Exception {
		final Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletLauncher(parameters));
		final JFrame frame = new JFrame(appletClass);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame.add(applet);
				frame.setSize(480, 200);
				frame.setVisible(true);
			}
		});
		applet.init();
		applet.start();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.validate();
			}
		});
		return frame;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return null;
	}

	@Override
	public URL getCodeBase() {
		return null;
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}

}
