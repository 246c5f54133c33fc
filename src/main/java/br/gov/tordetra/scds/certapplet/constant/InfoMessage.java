/*
 * Portuguese progress texts for obtaining providers, generating the certificate request and
 * installing the certificate, plus a reminder to connect the token or smartcard.
 */
package br.gov.tordetra.scds.certapplet.constant;

public interface InfoMessage {
	public final static String INFO_0001 = "Obtendo os Provedores de Serviços Criptográficos...";
	public final static String INFO_0002 = "Gerando a solicitação de certificado...";
	public final static String INFO_0003 = "Instalando certificado...";
	public final static String INFO_CONECTE_TOKEN = "Certifique-se de que o token/smartcard está conectado/inserido no computador.";
}
