package br.gov.tordetra.scds.certapplet.constant;

/**
 * Operating systems that AbstractClientApplet.detectOS tells apart.
 */
public enum OperatingSystem {
	WINDOWS_XP, WINDOWS_VISTA, WINDOWS_7, LINUX, MAC, UNKNOWN
}
