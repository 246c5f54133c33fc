/*
 * Holds the detected operating system and browser, set once in the constructor with no setters.
 * ProviderManager reads the browser to choose a software provider and the operating system to look
 * up tokens.
 */
package br.gov.tordetra.scds.certapplet;

import br.gov.tordetra.scds.certapplet.constant.Browser;
import br.gov.tordetra.scds.certapplet.constant.OperatingSystem;

public class Platform {
	private OperatingSystem operatingSystem;
	private Browser browser;

	public Platform(OperatingSystem operatingSystem, Browser browser) {
		this.operatingSystem = operatingSystem;
		this.browser = browser;
	}

	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public Browser getBrowser() {
		return browser;
	}
}
