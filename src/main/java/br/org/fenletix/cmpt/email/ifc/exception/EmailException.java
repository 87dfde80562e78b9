package br.org.fenletix.cmpt.email.ifc.exception;

/**
 * Classe de Excecao para o CMPT de Email
 * 
 */
public class EmailException extends Exception
{

    /**
     * Unico Construtor via Mensagem
     * 
     * @param pMessage Mensagem
     */
    public EmailException(String pMessage)
    {
        // Only a message is carried; the constructor accepts no underlying cause.
        super(pMessage);
    }
}
