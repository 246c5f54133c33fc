/*
 * Shared controller state: the provider manager, the provider list whose order matches the names
 * shown, and the token-only flag.
 */
package br.gov.tordetra.scds.certapplet.view;

import br.gov.tordetra.scds.certapplet.provider.Provider;
import br.gov.tordetra.scds.certapplet.provider.ProviderManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractController {

	protected ProviderManager providerManager;

	protected List<Provider> providers = new ArrayList<Provider>();

	protected boolean onlyTokens;

	protected void listProviders() {

	}

	public boolean isOnlyTokens() {
		return this.onlyTokens;
	}

}
