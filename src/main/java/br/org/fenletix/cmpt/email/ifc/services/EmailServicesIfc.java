package br.org.fenletix.cmpt.email.ifc.services;

import br.org.fenletix.cmpt.email.ifc.exception.EmailException;
import br.org.fenletix.cmpt.email.ifc.vo.Email;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;

/**
 * Funcionalidades de envio de Email Template e customizado
 * 
 */
public interface EmailServicesIfc
{

    /**
     * Envio do email
     * 
     * @param pEmail email
     * @return email com o resultado
     * @throws EmailException erro
     */
    public Email sendMail(Email pEmail) throws EmailException;
    
    /**
     * Modo de envio
     *
     */
    public enum MailMode { NORMAL, DEBUG, NEVER };

    /**
     * Envio do email a partir de um template
     * 
     * @param pEmail email
     * @param pEmailTemplate template
     * @return email o resultado
     * @throws EmailException erro
     */
    public Email sendMail(Email pEmail, EmailTemplateIfc pEmailTemplate) throws EmailException;
    
    /**
     * Define o logger que sera usado durante o processo de envio
     * @param pLogger o logger
     */
    public void setLogger(LoggerIfc pLogger);

}
