package netscape.javascript;

/**
 * Stand-in for the browser's LiveConnect bridge: what a failing script throws.
 */
public class JSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSException(String message) {
		super(message);
	}

}
