package br.org.fenletix.cmpt.email.ifc.vo;

import java.util.List;

/**
 * Template para Emails a serem enviados
 * 
 */
public interface EmailTemplateIfc
{

    /**
     * @return Endereco(s) de destinario(s) considerado(s)
     */
    public List<String> getToRecipients();

    /**
     * @return Endereco(s) de destinario(s) como copia
     */
    public List<String> getCcRecipients();

    /**
     * @return Endereco(s) de destinario(s) invisivel(is)
     */
    public List<String> getBccRecipients();

    /**
     * Adiciona um destinatario *
     * 
     * @param pRecipient String
     */
    public void addToRecipient(String pRecipient);

    /**
     * Adiciona um destinario como copia
     * 
     * @param pRecipient endereco
     */
    public void addCcRecipient(String pRecipient);

    /**
     * Adiciona um destinario oculto
     * 
     * @param pRecipient endereco
     */
    public void addBccRecipient(String pRecipient);

    /**
     * Adiciona uma anexo
     * 
     * @param pFileLocation Localizacao e Nome no Disco
     * 
     */
    public void addAttachment(String pFileLocation);

    /**
     * @return os anexo do Email
     */
    public List<EmailAttachment> getAttachments();

    /** Adiciona um anexo legivel personalizado para o email
     * 
     * @param pLocation onde localizado
     * @param pFileName Nome da anexo como sera legivel
     */
    public void addAttachment(String pLocation, String pFileName);

    /**
     * @return Assunto da Mensagem
     */
    public String getSubject();

    /**
     * @param pSubject Assunto da Mensagem
     */
    public void setSubject(String pSubject);

    /**
     * @return Corpo da Mensagem
     */
    public String getBody();

    /**
     * @param pBody Corpo da Mensagem
     */
    public void setBody(String pBody);

    /**
     * Define o corpo da mensagem baseado em um template em formato HTML
     * 
     * @param path String
     */
    public void setBodyUsingHtmlTemplate(String path);

    /**
     * @return assinatura do Email
     */
    public String getSignature();
    
    /**
     * @return se o envio eh privado (eh um envio para multiplos destinatarios, mas privado)
     */
    public boolean isPrivateSend();
    
    /**
     * @param pSignature Assinatura da Mensagem
     */
    public void setSignature(String pSignature);


}
