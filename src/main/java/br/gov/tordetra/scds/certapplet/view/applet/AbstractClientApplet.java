/*
 * Base applet offering environment detection and parameter lookup to its subclasses. The browser
 * comes from the page's JavaScript user agent, and the operating system from the JVM os.name
 * property.
 */
package br.gov.tordetra.scds.certapplet.view.applet;

import br.gov.tordetra.scds.certapplet.constant.Browser;
import br.gov.tordetra.scds.certapplet.constant.OperatingSystem;

import javax.swing.JApplet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public abstract class AbstractClientApplet extends JApplet {

	/**
	 * Only a user agent containing MSIE maps to INTERNET_EXPLORER. A non-string result or a
	 * failing JavaScript bridge gives UNKNOWN instead of an exception.
	 */
	protected Browser detectBrowser() {
		Browser browser;
		try {
			final JSObject window = JSObject.getWindow(this);
			final String userAgent = (String) window.eval("navigator.userAgent");
			if (userAgent.indexOf("MSIE") != -1) {
				browser = Browser.INTERNET_EXPLORER;
			} else {
				browser = Browser.UNKNOWN;
			}
		} catch (ClassCastException e) {
			browser = Browser.UNKNOWN;
		} catch (JSException e) {
			browser = Browser.UNKNOWN;
		}
		return browser;
	}

	protected OperatingSystem detectOS() {
		final String os = System.getProperty("os.name");
		OperatingSystem operatingSystem;
		// Tests run in this order, matching by substring: 'Mac OS X' gives MAC, while 'Windows 10'
		// matches none of them and gives UNKNOWN.
		if (os.indexOf("Windows XP") != -1) {
			operatingSystem = OperatingSystem.WINDOWS_XP;
		} else if (os.indexOf("Windows Vista") != -1) {
			operatingSystem = OperatingSystem.WINDOWS_VISTA;
		} else if (os.indexOf("Windows 7") != -1) {
			operatingSystem = OperatingSystem.WINDOWS_7;
		} else if (os.indexOf("Linux") != -1) {
			operatingSystem = OperatingSystem.LINUX;
		} else if (os.indexOf("Mac") != -1) {
			operatingSystem = OperatingSystem.MAC;
		} else {
			operatingSystem = OperatingSystem.UNKNOWN;
		}
		return operatingSystem;
	}

	protected String getParameter(final String parameter, final String defaultValue) {
		final String value = this.getParameter(parameter);
		// Only an absent parameter (null) takes the default; an empty value is returned as is.
		return (value == null) ? defaultValue : value;
	}

}
