package br.gov.tordetra.scds.certapplet.constant;

/**
 * Browser that embeds the applet; only Internet Explorer is told apart.
 */
public enum Browser {
	INTERNET_EXPLORER, UNKNOWN
}
