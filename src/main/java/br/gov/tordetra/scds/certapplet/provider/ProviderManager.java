/*
 * Builds the list of candidate providers for the detected platform. The list is either one
 * provider per connected token or a single software provider whose kind depends on the browser.
 * Returned providers are not yet initialized.
 */
package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;
import br.gov.tordetra.scds.certapplet.Platform;
import br.gov.tordetra.scds.certapplet.constant.Browser;
import br.gov.tordetra.scds.certapplet.token.Token;
import br.gov.tordetra.scds.certapplet.token.TokenManager;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Gerencia os Provedores de Serviços Criptográficos disponíveis.
 */
public class ProviderManager {

	private Platform platform;

	public ProviderManager(Platform platform) {
		this.platform = platform;
	}

	public List<Provider> getProviders(boolean onlyTokens) throws ClientException {

		List<Provider> providers = new ArrayList<Provider>();

		if (onlyTokens) {
			providers = getTokenProviders();
		} else {
			// With a null p7b the local-file check is skipped, so this always yields a provider.
			providers.add(getSoftwareProvider(null));
		}

		return providers;

	}

	public Provider getSoftwareProvider(String p7b) throws ClientException {

		Provider provider = null;

		ServicesImpl servicesImpl = new ServicesImpl(new BouncyCastleProvider());

		// When a certificate bundle is given, a software provider is offered only if a key file
		// for its first certificate exists locally under either alias; otherwise null is returned.
		if (p7b == null || servicesImpl.checkPKCS12(p7b)) {

			if (platform.getBrowser().equals(Browser.INTERNET_EXPLORER)) {
				provider = new ExplorerProvider();
			} else {
				provider = new PKCS12Provider();
			}

		}

		return provider;

	}

	public List<Provider> getTokenProviders() throws ClientException {

		List<Provider> providers = new ArrayList<Provider>();

		TokenManager tokenManager = new TokenManager(platform.getOperatingSystem());
		List<Token> tokens = tokenManager.getTokens();
		for (Token token : tokens) {
			providers.add(new TokenProvider(token));
		}

		return providers;

	}

}
