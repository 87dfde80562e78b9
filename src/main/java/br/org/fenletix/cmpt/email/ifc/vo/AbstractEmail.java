/*
 * Holds the parts of a message shared by its subclasses: three recipient lists, attachments,
 * subject, body, signature and a private-send flag. Each list starts as null and is created by the
 * first add. The recipient getters return null until then, while getAttachments creates its list
 * on any call. The body can be set directly or read from an HTML file. equals compares the text
 * fields, the flag and the attachments by position, and hashCode uses only the text fields and the
 * flag, so equal objects hash alike.
 */
package br.org.fenletix.cmpt.email.ifc.vo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Classe com os atributos basicos comuns a Email e EmailTemplate
 * 
 *
 */
public abstract class AbstractEmail
{

    /** Destinatarios */
    private List<String> toRecipients = null;

    /** Destinarios Copia */
    private List<String> ccRecipients = null;

    /** Destinatario Copia invisivel */
    private List<String> bccRecipients = null;
    
    /** Envio privado, apenas para os destinatarios */
    private boolean privateSend = false;

    /** Anexos */
    private List<EmailAttachment> attachments = null;

    /** Assunto */
    private String subject;

    /** Corpo da mensagem */
    private String body;

    /** Assinatura */
    private String signature;

    /**
     * @return Endereco(s) de destinario(s) considerado(s)
     */
    public List<String> getToRecipients()
    {
        // Returns the live list, so changes made through it change this email; it is null until a
        // to-recipient is added, so callers must check for null.
        return toRecipients;
    }

    /**
     * Adiciona um destinatario
     * 
     * @param pRecipient Destinatario
     */
    public void addToRecipient(String pRecipient)
    {
        // Lazy creation keeps getToRecipients returning null until the first add; duplicates and
        // null addresses are stored as given.
        if (null == toRecipients)
        {
            toRecipients = new ArrayList<String>();
        }

        toRecipients.add(pRecipient);
    }

    /**
     * Adiciona uma lista de destinatarios
     * 
     * @param pRecipients List de Destinatarios
     */
    public void addToRecipients(Collection<String> pRecipients)
    {
        if (null == toRecipients)
        {
            toRecipients = new ArrayList<String>();
        }

        // ArrayList.addAll throws NullPointerException on a null collection, but only after the
        // empty list above has been created.
        toRecipients.addAll(pRecipients);
    }

    /**
     * Adicionar um array de destinarios
     * 
     * @param pRecipients Array de Destinarios
     */
    public void addToRecipients(String[] pRecipients)
    {
        if (null == toRecipients)
        {
            toRecipients = new ArrayList<String>();
        }

        // A null array throws NullPointerException here; null elements inside the array are added
        // as they are.
        for (String lRecipients : pRecipients)
        {
            toRecipients.add(lRecipients);
        }
    }

    /**
     * @return Endereco(s) de destinario(s) invisivel(is)
     */
    public List<String> getBccRecipients()
    {
        // Same contract as getToRecipients: live list, or null until the first hidden recipient is
        // added.
        return bccRecipients;
    }

    /**
     * Adiciona um destinario oculto
     * 
     * @param pRecipient destinario
     */
    public void addBccRecipient(String pRecipient)
    {
        if (null == bccRecipients)
        {
            bccRecipients = new ArrayList<String>();
        }

        bccRecipients.add(pRecipient);
    }

    /**
     * Adiciona uma lista de destinarios ocultos
     * 
     * @param pRecipients Lista de destinarios
     */
    public void addBccRecipients(Collection<String> pRecipients)
    {
        if (null == bccRecipients)
        {
            bccRecipients = new ArrayList<String>();
        }

        bccRecipients.addAll(pRecipients);
    }

    /**
     * Adiciona um array de destinarios ocultos
     * 
     * @param pRecipients array de destinarios
     */
    public void addBccRecipients(String[] pRecipients)
    {
        if (null == bccRecipients)
        {
            bccRecipients = new ArrayList<String>();
        }

        for (String lRecipients : pRecipients)
        {
            bccRecipients.add(lRecipients);
        }
    }

    /**
     * @return Endereco(s) de destinario(s) como copia
     */
    public List<String> getCcRecipients()
    {
        return ccRecipients;
    }

    /**
     * Adiciona um destinario como copia
     * 
     * @param pRecipient destinario
     */
    public void addCcRecipient(String pRecipient)
    {
        if (null == ccRecipients)
        {
            ccRecipients = new ArrayList<String>();
        }

        ccRecipients.add(pRecipient);
    }

    /**
     * Adiciona uma lista de destinarios como copia
     * 
     * @param pRecipients lista de destinarios
     */
    public void addCcRecipients(Collection<String> pRecipients)
    {
        if (null == ccRecipients)
        {
            ccRecipients = new ArrayList<String>();
        }

        ccRecipients.addAll(pRecipients);
    }

    /**
     * Adiciona um array de destiarios como copia
     * 
     * @param pRecipients Array de destinarios
     */
    public void addCcRecipients(String[] pRecipients)
    {
        if (null == ccRecipients)
        {
            ccRecipients = new ArrayList<String>();
        }

        for (String lRecipients : pRecipients)
        {
            ccRecipients.add(lRecipients);
        }
    }

    /**
     * Adiciona uma anexo
     * 
     * @param pFileLocation URL no Disco
     */
    public void addAttachment(String pFileLocation)
    {
        // Goes through getAttachments so the list exists; the attachment has only a location, with
        // name and header left null.
        getAttachments().add(new EmailAttachment(pFileLocation));
    }

    /**
     * @return os anexos do Email
     */
    public List<EmailAttachment> getAttachments()
    {

        // Unlike the recipient getters, reading creates the list, so this never returns null and
        // even a read-only call leaves an empty list behind.
        if (null == attachments)
        {
            attachments = new ArrayList<EmailAttachment>();
        }

        return attachments;
    }

    /** Adiciona um anexo legivel personalizado para o email
     * 
     * @param pLocation onde localizado
     * @param pFileName Nome da anexo como sera legivel
     */
    public void addAttachment(String pLocation, String pFileName)
    {
        // The name is what the recipient sees in place of the file name; the header stays null.
        EmailAttachment emailAttachment = new EmailAttachment(pLocation, pFileName);
        getAttachments().add(emailAttachment);
    }

    /** Adiciona um anexo legivel personalizado com cabecalho para o email
     * 
     * @param pLocation onde localizado
     * @param pFileName Nome da anexo como sera legivel
     * @param pHeader Cabecalho do anexo
     */
    public void addAttachment(String pLocation, String pFileName, String pHeader)
    {
        EmailAttachment emailAttachment = new EmailAttachment(pLocation, pFileName, pHeader);
        getAttachments().add(emailAttachment);
    }
    /**
     * Adiciona um anexo a mensagem
     * 
     * @param pAttachment anexo
     */
    public void addAttachment(EmailAttachment pAttachment)
    {
        getAttachments().add(pAttachment);
    }

    /**     
     * @return Assunto
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * @param pSubject Assunto
     */
    public void setSubject(String pSubject)
    {
        subject = pSubject;
    }

    /**
     * @return Corpo
     */
    public String getBody()
    {
        return body;
    }

    /**
     * @param pBody Corpo
     */
    public void setBody(String pBody)
    {
        body = pBody;
    }

    /**
     * Define o corpo da mensagem baseado em um template em formato HTML
     * 
     * @param htmlPath String
     */
    public void setBodyUsingHtmlTemplate(String htmlPath)
    {
        // A null path clears any previous body to "" rather than keeping it.
        if (null == htmlPath)
        {
            body = "";
            return;
        }

        File file = new File(htmlPath);

        // A missing file also clears the body, with no error reported to the caller.
        if (!file.exists())
        {
            body = "";
            return;
        }

        // FileReader decodes with the platform default charset; try-with-resources closes the
        // reader on every path, including the catches below.
        try (BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            String line = null;
            StringBuffer buffer = new StringBuffer();

            // readLine strips line endings and each line gets '\n', so a file holding "a\r\nb"
            // becomes "a\nb\n"; an empty file gives "".
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line).append('\n');
            }

            body = buffer.toString();
        }
        catch (FileNotFoundException e)
        {
            // Caught before IOException because it is a subclass; it is raised, for example, when
            // the path names a directory, which passes the exists check.
            body = "";
        }
        catch (IOException e)
        {
            // A read error discards the lines already read and leaves the body empty.
            body = "";
        }
    }
    
    /** 
     * @return assinatura
     */
    public String getSignature()
    {
        return signature;
    }

    /**
     * @param pSignature Assinatura
     */
    public void setSignature(String pSignature)
    {
        signature = pSignature;
    }
    
    /**
     * This flag takes part in equals and hashCode, unlike the recipient lists.
     */
    public boolean isPrivateSend()
    {
    	return privateSend;
    }
    
    public void setPrivateSend(boolean pPrivateSend)
    {
    	privateSend = pPrivateSend;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        // Produces one labelled section per field with each entry on its own indented line; a null
        // entry in a recipient list makes it throw NullPointerException.
        StringBuilder result = new StringBuilder();

        result.append("toRecipients:");

        if (null == toRecipients)
        {
            result.append("null");
        }
        else
        {
            for (String recipient : toRecipients)
            {
                result.append("\n  ").append(recipient.toString());
            }
        }
        result.append("\nccRecipients:");

        if (null == ccRecipients)
        {
            result.append("null");
        }
        else
        {
            for (String recipient : ccRecipients)
            {
                result.append("\n  ").append(recipient.toString());
            }
        }

        result.append("\nbccRecipients:");

        if (null == bccRecipients)
        {
            result.append("null");
        }
        else
        {
            for (String recipient : bccRecipients)
            {
                result.append("\n  ").append(recipient.toString());
            }
        }

        result.append("\nattachments:");

        // Reads the field rather than getAttachments, so printing never creates the list and shows
        // "null" if the list was never touched.
        if (null == attachments)
        {
            result.append("null");
        }
        else
        {
            for (EmailAttachment attachment : attachments)
            {
                result.append("\n  ").append(attachment.toString());
            }
        }

        // String append prints a null body, signature or subject as "null".
        result.append("\nbody:").append(body);

        result.append("\nsignature:").append(signature);

        result.append("\nsubject:").append(subject);

        return result.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object)
    {
        // Starts as true, and every mismatch branch below sets it to false.
        boolean result = true;

        if (object instanceof AbstractEmail)
        {
            AbstractEmail email = (AbstractEmail) object;

            // Objects.equals treats two nulls as equal, so an email with no subject matches
            // another with no subject.
            if (!Objects.equals(getBody(), email.getBody()) || !Objects.equals(getSignature(), email.getSignature())
                    || !Objects.equals(getSubject(), email.getSubject()) || isPrivateSend() != email.isPrivateSend() )
            {
                result = false;
            }
            else
            {

                // getAttachments creates an empty list on either object that had none, so two
                // emails without attachments compare equal, and both objects gain an empty list.
                List<EmailAttachment> thisAttachments = getAttachments();
                List<EmailAttachment> objectAttachments = email.getAttachments();

                if (null != thisAttachments && null != objectAttachments)
                {

                    // Attachments are matched by index, so the same two files added in opposite
                    // order make the emails unequal.
                    if (thisAttachments.size() == objectAttachments.size())
                    {

                        
                        EmailAttachment thisAtt = null; 
                        EmailAttachment objectAtt = null;
                        
                        for (int i = 0; i < thisAttachments.size(); i++)
                        {
                            thisAtt = thisAttachments.get(i);
                            objectAtt = objectAttachments.get(i);
                            // Names are compared null-safely by hand: both null match, one null is
                            // a mismatch, otherwise String.equals decides.
                            if (null != thisAtt.getAttachmentName())
                            {
                                if (null == objectAtt.getAttachmentName())
                                {
                                	result = false;
                                	break;
                                }
                                else
                                {
	                                if (!thisAtt.getAttachmentName().equals(objectAtt.getAttachmentName()))
	                                {
	                                	result = false;
	                                	break;
	                                }
                                }
                            }
                            else
                            {
                                if (null != objectAtt.getAttachmentName())
                                {
                                	result = false;
                                	break;
                                }
                            }
                            
                            // File location gets the same null-safe check; the header is never
                            // compared, so attachments that differ only in header count as equal.
                            if (null != thisAtt.getFileLocation())
                            {
                                if (null == objectAtt.getFileLocation())
                                {
                                	result = false;
                                	break;
                                }
                                else
                                {
	                                if (!thisAtt.getFileLocation().equals(objectAtt.getFileLocation()))
	                                {
	                                	result = false;
	                                	break;
	                                }
                                }
                            }
                            else
                            {
                                if (null != objectAtt.getFileLocation())
                                {
                                	result = false;
                                	break;
                                }
                            }
                        }
                        
                    }
                    else
                    {
                    	result = false;
                    }
                }
                else
                {
                    // Reached only if a list is null.
                    result = false;
                }
            }
        }
        else
        {
            // A null argument or any type outside the AbstractEmail hierarchy is unequal. The
            // exact class is not checked, so two different subclasses with matching fields compare
            // equal.
            result = false;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Uses only fields that equals always compares, so equal emails share a hash; attachments
        // are left out because equals compares them by name and location alone.
        return Objects.hash(getBody(), getSignature(), getSubject(), isPrivateSend());
    }

}
