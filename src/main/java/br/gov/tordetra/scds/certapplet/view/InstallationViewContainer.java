/*
 * Host callbacks for installation: component, P7B text, token-only flag as text, and completion or
 * abort.
 */
package br.gov.tordetra.scds.certapplet.view;

import java.awt.Container;

public interface InstallationViewContainer {

	public Container getComponent();

	public String getP7B();

	public String onlyTokens();

	public void finalizeInstallation();

	public void abort(
			final Throwable throwable );

}
