/*
 * Portuguese texts used as exception messages. Each numbered ERROR_01xx constant names one failing
 * step: decoding the certificate bundle, creating the local key store, generating keys,
 * certificates or requests, reading or updating key stores, or saving the PKCS#12 file. Others
 * cover finding no provider, an unknown error and missing parameters. The named constants describe
 * password, PIN and token states.
 */
package br.gov.tordetra.scds.certapplet.constant;

public interface ErrorMessage {
	public final static String ERROR_0100 = "Erro ao decodificar pacote de certificados.";
	/**
	 * ServicesImpl raises this when the per-user client directory cannot be created. The PKCS#12
	 * files kept there are what this text calls the temporary key store.
	 */
	public final static String ERROR_0101 = "Erro ao criar o repositório de chaves temporário.";
	public final static String ERROR_0102 = "Erro ao gerar o certificado auto-assinado.";
	public final static String ERROR_0103 = "Erro ao gerar a solicitação de certificado.";
	public final static String ERROR_0104 = "Erro ao gerar o identificador da chave pública.";
	public final static String ERROR_0105 = "Erro ao gerar o par de chaves.";
	public final static String ERROR_0106 = "Erro ao ler a chave privada do repositório de chaves temporário.";
	public final static String ERROR_0107 = "Erro ao ler a chave privada do repositório de chaves.";
	public final static String ERROR_0108 = "Erro ao carregar o repositório de chaves.";
	public final static String ERROR_0109 = "Erro ao atualizar o repositório de chaves temporário.";	
	public final static String ERROR_0110 = "Erro ao salvar o arquivo PKCS#12.";
	public final static String ERROR_0111 = "Erro ao atualizar o repositório de chaves.";		
	public final static String ERROR_0112 = "Nenhum Provedor de Serviços Criptográficos foi encontrado.";
	public final static String ERROR_0113 = "Erro desconhecido.";
	public final static String ERROR_0114 = "Parâmetros insuficientes.";
	
	/**
	 * Message of the LoginException that getPrivateKey throws when a local PKCS#12 file fails its
	 * integrity check.
	 */
	public final static String ERROR_WRONG_PASSWORD = "A senha digitada está incorreta.";
	public final static String ERROR_PIN_INVALID = "O PIN digitado é inválido.";
	public final static String ERROR_PIN_LEN_RANGE = "O PIN digitado não tem o tamanho adequado.";
	/**
	 * Some of these texts contain a newline, so they span several lines wherever they are
	 * displayed.
	 */
	public final static String ERROR_PIN_EXPIRED = "O PIN está expirado, você precisará redefinir o PIN,\n" +
												   "consulte o manual do software de administração do token.";
	public final static String ERROR_PIN_LOCKED = "O PIN está bloqueado devido a várias tentativas erradas de login.\n" +
												  "Você precisará desbloquear o PIN, consulte o manual do software de administração do token.";
	public final static String ERROR_TOKEN_LOOKUP = "Falha ao identificar os slots com tokens conectados.";
	public final static String ERROR_NO_TOKEN = "Nenhum token/smartcard foi encontrado.";
	public final static String ERROR_NO_P12_FILE = "Você precisa baixar o certificado no mesmo computador em que você o solicitou.\n" +
												   "Este não é o computador no qual este certificado foi solicitado.";
	public static final String ERROR_DEVICE_MEMORY = "Não há espaço suficiente na memória do token, utilize outro token.";
}
