/*
 * Holds one PKCS#11 token found by TokenManager and renders the configuration text that
 * TokenProvider prefixes with "--" and passes to the SunPKCS11 provider's configure method.
 */
package br.gov.tordetra.scds.certapplet.token;

public class Token {

	/**
	 * Counter value from TokenManager.getTokens; it appears only in the configuration name, so
	 * tokens from one lookup get distinct names.
	 */
	private final int index;
	private final long slot;
	private final String name;
	private final String library;

	public Token(
			final int index,
			final String name,
			final String library,
			final long slot ) {

		this.index = index;
		this.name = name;
		this.library = library;
		this.slot = slot;

	}

	public String getName() {
		return this.name;
	}

	public long getSlot() {
		return this.slot;
	}

	public String getLibrary() {
		return this.library;
	}

	/**
	 * Builds the inline provider configuration: module path, slot, and key-generation templates
	 * that keep generated keys on the token and private keys non-extractable and private.
	 */
	public String getConfiguration() {

		final String configuration = new StringBuilder()
				.append( "name = SCDS-TOKEN-" ).append( index ).append( "\n" )
				.append( "library = " ).append( getLibrary() ).append( "\n" )
				.append( "slot = " ).append( getSlot() ).append( "\n" )
				.append( " attributes(generate,*,*) = {\n" )
				.append( "\tCKA_TOKEN = true\n\tCKA_KEY_TYPE = 0\n" )
				.append( "}\n" )
				.append( " attributes(generate,CKO_PUBLIC_KEY,*) = {\n" )
				.append( "\tCKA_ENCRYPT = true\n" )
				.append( "\tCKA_VERIFY = true\n" ).append( "\tCKA_WRAP = true\n" )
				.append( "}\n" )
				.append( " attributes(generate, CKO_PRIVATE_KEY,*) = {\n" )
				.append( "\tCKA_EXTRACTABLE = false\n" )
				.append( "\tCKA_DECRYPT = true\n" )
				.append( "\tCKA_SIGN = true\n" )
				.append( "\tCKA_UNWRAP = true\n" )
				.append( "\tCKA_PRIVATE = true\n}" ).toString();

		return configuration;

	}

}
