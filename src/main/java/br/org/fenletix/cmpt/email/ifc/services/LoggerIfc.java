package br.org.fenletix.cmpt.email.ifc.services;

/**
 * Interface que define os metodos que o logger deve prover para comportar as modalidades de logs do servico de envio de email.
 * 
 */
public interface LoggerIfc
{

	/**
	 * Informacoes menos criticidades no logger
	 * 
	 * @param pMessage String
	 */
	public void info(String pMessage);
	
	/**
	 * Informacoes mais detalhadas
	 * 
	 * @param pMessage String
	 */
	public void debug(String pMessage);

	/**
	 * Log de mensagens de erro
	 * 
	 * @param pMessage String
	 */
	public void error(String pMessage);

	/**
	 * Log de mensagens de erro com stacktrace
	 * 
	 * @param pMessage String
	 * @param e Throwable
	 */
	public void error(String pMessage, Throwable e);
}
