/*
 * Checked exception that carries a message and optionally a cause, used for failures in the
 * provider layer.
 */
package br.gov.tordetra.scds.certapplet;

public class ClientException extends Exception {
	private static final long serialVersionUID = 1385084342508542494L;

	public ClientException(String message, Throwable exception) {
		super(message, exception);
	}

	public ClientException(String message) {
		super(message);
	}
}
