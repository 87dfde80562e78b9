package br.org.fenletix.cmpt.email.ifc.util;

import br.org.fenletix.cmpt.email.ifc.exception.EmailException;
import br.org.fenletix.cmpt.email.ifc.services.EmailServicesIfc;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;
import br.org.fenletix.cmpt.email.implementation.services.EmailServices;
import br.org.fenletix.cmpt.email.implementation.services.EmailTemplate;

/**
 * Factory dos Servicos providos pelo Modulo de Servicos de Envio de Emails
 * 
 *
 */
public class EmailServicesFactory
{

    /**
     * Singleton
     */
    private static EmailServicesFactory singleton = null;

    /**
     * @return singleton
     */
    public static EmailServicesFactory getInstance()
    {
        // The instance is built on the first call and the same one is returned afterwards.
        if (null == singleton)
        {
            singleton = new EmailServicesFactory();
        }
        return singleton;
    }

    /**
     * @return servico de envio de emails
     * @throws EmailException erro ao obter o servico
     */
    public EmailServicesIfc getEmailServices() throws EmailException
    {
        // The services instance comes from EmailServices itself, not from this factory.
        return EmailServices.getInstance();
    }

    /**
     * Cria um novo Email Template vazio
     * @return Template Criado 
     */
    public EmailTemplateIfc createEmailTemplate()
    {
        // Each call returns a new, separate template, so callers never share recipients or
        // attachments.
        return new EmailTemplate();
    }
}
