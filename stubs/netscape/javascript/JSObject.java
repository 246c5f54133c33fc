package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's LiveConnect bridge (JDK 17's jdk.jsobject has no getWindow), for a
 * page with no script of its own: eval answers with the system property named by the script text,
 * so -Dnavigator.userAgent=... gives the browser's user agent, and call finds no function.
 */
public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		final String value = System.getProperty(script);
		if (value == null) {
			throw new JSException(script + " is not defined");
		}
		return value;
	}

	public Object call(String function, Object... arguments) {
		throw new JSException(function + " is not a function");
	}

}
