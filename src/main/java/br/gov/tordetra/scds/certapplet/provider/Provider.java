package br.gov.tordetra.scds.certapplet.provider;

import br.gov.tordetra.scds.certapplet.ClientException;

import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * Métodos que um Provedor de Serviços Criptográficos (PSC) deve implementar.
 */
public interface Provider {

	/**
	 * Nome do Provedor de Serviços Criptográficos (PSC).
	 */
	public String getName();

	/**
	 * Inicializa os parâmetros do provider.
	 * 
	 * @param parameters
	 *            Parâmetros do provider
	 * @throws ClientException
	 *             Erro na inicialização
	 */
	public void initialize(Map<String, Object> parameters) throws ClientException;

	/**
	 * Gera uma solicitação de Certificado Digital.
	 * 
	 * @param keyAlgorithm
	 *            Identificador do algorítmo de geração de chaves
	 * @param keySize
	 *            Tamanho da chave em bits
	 * @param signatureScheme
	 *            Esquema de assinatura
	 * @param dn
	 *            Nome Distinto
	 * @return Solicitação de Certificado Digital (se tudo ocorrer bem, no formato PKCS#10, serializada e codificada em
	 *         BASE64)
	 * @throws ClientException
	 *             Erro na geração da solicitação de Certificado Digital
	 * @throws LoginException
	 *             Falha de autenticação
	 */
	public String generateCertificateRequest(String keyAlgorithm, int keySize, String signatureScheme, String dn, char[] password)
			throws ClientException, LoginException;

	/**
	 * Instala o Certificado Digital
	 * 
	 * @param p7b
	 *            Certificado Digital a ser instalado (no formato PKCS#7) serializado e codificado em BASE64
	 * @throws ClientException
	 *             Erro na instalação do Certificado Digital
	 */
	public void installCertificate(String p7b, char[] password) throws ClientException, LoginException;

}
