/*
 * Host callbacks for requests: component, subject name, key algorithm, key size as text, signature
 * scheme, token flag, result and abort.
 */
package br.gov.tordetra.scds.certapplet.view;

import java.awt.Container;

public interface RequestViewContainer {

	public Container getComponent();

	public String getDN();

	public String getKeyAlgorithm();

	public String getKeySize();

	public String getSignatureScheme();

	public String onlyTokens();

	public void finalize(
			final String request );

	public void abort(
			final Throwable throwable );

}
