/*
 * Application name and version strings, declared as implicitly static final interface constants.
 */
package br.gov.tordetra.scds.certapplet.constant;

public interface Info {
	String NAME = "CertApplet";
	String VERSION = "1.0.3 (build: 13.04.09.0)";
}
