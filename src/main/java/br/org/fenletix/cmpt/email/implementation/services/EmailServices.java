package br.org.fenletix.cmpt.email.implementation.services;

import br.org.fenletix.cmpt.email.ifc.exception.EmailException;
import br.org.fenletix.cmpt.email.ifc.services.EmailServicesIfc;
import br.org.fenletix.cmpt.email.ifc.services.LoggerIfc;
import br.org.fenletix.cmpt.email.ifc.vo.AbstractEmail;
import br.org.fenletix.cmpt.email.ifc.vo.Email;
import br.org.fenletix.cmpt.email.ifc.vo.EmailAttachment;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Singleton that reads its mail settings once, on first use, and sends messages through JavaMail
 * in NORMAL, DEBUG or NEVER mode.
 */
public class EmailServices implements EmailServicesIfc {

	// I - Fields.
	public static String unrecognizedPattern = "?";

	/**
	 * Created lazily by getInstance(). If the constructor throws, this stays null and the next
	 * call tries again.
	 */
	private static EmailServices singleton = null;

	// SMTP: Simple Mail Transfer Protocol

	// Mail session properties, including the host which runs the SMTP service.
	private Properties mailProperties = null;

	private EmailServicesIfc.MailMode mailMode = EmailServicesIfc.MailMode.NORMAL;

	// This attribute determines who will receive the e-mail in debug mode.
	private String mailUniqueRecipient;

	// The charset.
	private String charset;

	// The logger.
	private LoggerIfc logger = null;

	// II - Methods.
    private EmailServices() throws EmailException {

    	// SMTP: Simple Mail Transfer Protocol
    	// 1 - Defines as properties of system the host who sent the e-mail.
    	ResourceBundle bundle = null;
    	Properties prop = new Properties();
    	
    	try {
			// The "mail" bundle is looked up on the classpath first. Only when it is absent is
			// mail.properties read from the working directory.
			bundle = ResourceBundle.getBundle("mail");
		} catch (MissingResourceException e) {
			try {
				InputStream inFile = new FileInputStream(new File("mail.properties").getAbsoluteFile());
				// Any failure reading the file leaves prop empty. The mode then defaults to
				// NORMAL, and no mail.smtp.host is set.
				prop.load(inFile);
				inFile.close();
			} catch (Exception e1) {
				// Ignored: the properties stay empty.
			}
		}

    	if (null != bundle) {
			mailProperties = new Properties();
	    	// On the bundle path every key read here is required, including mail.mode and
	    	// mail.charset, and mail.uniqueUser in DEBUG mode. A missing key throws
	    	// MissingResourceException out of the constructor. Only mail.unrecognizedVariableMark
	    	// falls back to "?".
	    	mailProperties.put("mail.smtp.host", bundle.getString("mail.host").trim());
			mailProperties.put("mail.user", bundle.getString("mail.user").trim());
			mailProperties.put("mail.from", bundle.getString("mail.from"));
			String mailDebug = bundle.getString("mail.debug");
			if (null == mailDebug) {
				mailDebug = "???";
			}
		    mailDebug = mailDebug.trim();
	    	mailProperties.put("mail.debug", mailDebug);
		} else {
			// Take from the mail.properties file.
			mailProperties = prop;
		}
    	
    	// 2 - Define the string used to replace unrecognized variables.
    	try {
    		if (null != bundle) {
    			unrecognizedPattern = bundle.getString("mail.unrecognizedVariableMark");
    		} else {
    			unrecognizedPattern = prop.getProperty("mail.unrecognizedVariableMark", "?");
    		}
		} catch (MissingResourceException exception) {
			// No value/marker defined. Use default value.
			unrecognizedPattern = "?";
		}

    	// 3 - Define mail mode: normal, debug or never?
    	String lMailMode;
    	if (null != bundle) {
    		// Mode names are matched exactly and case-sensitively after trimming. "CENTRALIZED" is
    		// accepted as another name for DEBUG.
    		lMailMode = bundle.getString("mail.mode").trim();
    	} else {
    		lMailMode = prop.getProperty("mail.mode", "NORMAL").trim();
    	}
    	if (lMailMode != null) {
	    	if (lMailMode.equals("NORMAL")) {
	    		mailMode = EmailServicesIfc.MailMode.NORMAL;
	    	} else if (lMailMode.equals("CENTRALIZED") || lMailMode.equals("DEBUG")) {
	    		mailMode = EmailServicesIfc.MailMode.DEBUG;
	    		
	        	// 4- Who will receive the e-mail (If he/she is in debug mode)
	    		if (null != bundle) {
	        		mailUniqueRecipient = bundle.getString("mail.uniqueUser");
	    		} else {
	    			mailUniqueRecipient = prop.getProperty("mail.uniqueUser");
	    		}
	    	} else if (lMailMode.equals("NEVER")) {
	    		mailMode = EmailServicesIfc.MailMode.NEVER;
	    	} else {
	    		throw new EmailException("Invalid mail.mode property value: \"" + lMailMode + "\"."
				    						+ " Valid values are: \"NORMAL\", \"DEBUG\" and \"NEVER\".");
	    	}
    	}
    	
    	// 5- Define the charset.
		if (null != bundle) {
			charset = bundle.getString("mail.charset").trim();
		} else {
			// An empty charset makes sendMail use the overloads without a charset.
			charset = prop.getProperty("mail.charset", "").trim();
		}
	}


    /**
     * @throws EmailException 
     */    
	public Email sendMail(Email email) throws EmailException {
		if (null == email) {
		   throw new EmailException("Error: email object can not be null.");
		}
		
	    debug("Sending mail.");
	    
	    if (mailMode != EmailServicesIfc.MailMode.NEVER) {
			// getDefaultInstance returns the JVM-wide default session made on its first call.
			// Properties passed on later calls do not replace it.
			Session session = Session.getDefaultInstance(mailProperties, null);
			session.setDebug(true);
			// Creates mail service message.
			try {			
				MimeMessage msgMail = new MimeMessage(session);
				
				// Build the to, cc and bcc lists.
				buildRecipientsLists(email, msgMail);
				
				// Set the sent date.
				msgMail.setSentDate(new Date());
				
				// Add the main message body.
				MimeMultipart multipart = new MimeMultipart();
				// buildRecipientsLists has already run. In DEBUG mode it appended the recipient
				// list to email's body, so that list is part of the text built here, and the
				// caller's Email is changed.
				MimeBodyPart mimeBody = new MimeBodyPart();  
				// The body followed by the signature; a missing one is taken as empty.
				String text = Objects.toString(email.getBody(), "")
				        + "\n\n" + Objects.toString(email.getSignature(), "");
				
				// Determines the charset. Use the default charset if no charset was informed.
				if (charset != null && charset.length() > 0){
					// Set the subject.
					if (null != email.getSubject()) {
						msgMail.setSubject(email.getSubject(), charset);
					} else {
						msgMail.setSubject("", charset);
					}
					
					mimeBody.setText(text, charset);
				}
				else {
					// Set the subject.
					if (null != email.getSubject()) {
						msgMail.setSubject(email.getSubject());
					} else {
						msgMail.setSubject("");
					}
	                
					mimeBody.setText(text);
				}
				
                multipart.addBodyPart(mimeBody);
                
				// Set attachments.
                addEmailAttachments(email, msgMail, multipart);
                
                // Send mail.
                if(email.isPrivateSend()) {
                	// Sends one mail for each one of the "To" recipients.
                	Address[] destinations = msgMail.getRecipients(Message.RecipientType.TO);
                	if (destinations != null) {
                		// With privateSend, the TO header is reset to one address per pass. Pass 0
                		// delivers to all recipients, including Cc and Bcc. Later passes deliver
                		// only to that TO address.
                		for (int index = 0; index < destinations.length; index++) {
                			msgMail.setRecipient(Message.RecipientType.TO, destinations[index]);
                			// Cc and Bcc recipients receive the first mail only.
                			Transport.send(msgMail, index == 0 ? msgMail.getAllRecipients() : new Address[] {destinations[index]});
                		}
                	}
                } else {
                	Transport.send(msgMail);
                    debug("Mail Sent.");
                }
			} catch (MessagingException mex) {
       	    	error("Cannot Send the Message ", mex);
       	    	throw new EmailException(mex.getMessage());
			}
	    } else { //mailMode == EmailServicesIfc.MailMode.NEVER
	    	// NEVER mode builds and sends nothing, and the email is returned unchanged.
	    	debug("Debug Only.");
	    }
		
		try {
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setFileName("");
		} catch (Exception e) {
			error("Cannot Send the Message ", e);
       	    throw new EmailException(e.getMessage());
		}	
		
		return email;
	}
	
	
    /**
     * @throws EmailException 
     */    
	public Email sendMail(Email email, EmailTemplateIfc emailTemplate) throws EmailException {
	    // The template is checked before the email, so when both are null the template error is
	    // reported.
	    if (null == emailTemplate) {
		   throw new EmailException("Error: emailTemplate can not be null.");
		}
	    if (null == email) {
		   throw new EmailException("Error: email object can not be null.");
		}
	    debug("Sending mail.");

	    // Merging into a new Email leaves the caller's email and template untouched. The returned
	    // object is this merged copy, not the argument.
	    Email mailToSend = new Email();
	    
	    // Determines the body and signature.
	    mailToSend.setBody(determineValue(email.getBody(), 
										  emailTemplate.getBody(), 
	    				                  email.getSubstitutionDictionary()));
	    mailToSend.setSignature(determineValue(email.getSignature(), 
											   emailTemplate.getSignature(), 
							                   email.getSubstitutionDictionary()));

	    // Use the subject of the email if present. Otherwise use the one of the template.
	    mailToSend.setSubject(determineValue(email.getSubject(), 
	    							         emailTemplate.getSubject(), 
	    							         email.getSubstitutionDictionary()));
	    
	    // Use the "to" list of the email if present. Otherwise use the one of the email template.
	    debug("Add ToRecipients.");
	    // Unlike body, subject and signature, a recipient or attachment list on the email wins
	    // only when non-empty. An empty list falls back to the template's list.
	    if( (email.getToRecipients() != null) && (!email.getToRecipients().isEmpty()) ) {
	    	for (String recipient : email.getToRecipients()) {
	    		mailToSend.addToRecipient(recipient);
	    	}
	    } else {
	    	if (emailTemplate.getToRecipients() != null){
			    for (String recipient : emailTemplate.getToRecipients()) {
			    	mailToSend.addToRecipient(recipient);
			    }
	    	}
	    }
	    
	    // Use the "Cc" list of the email if present. Otherwise use the one of the email template.
	    debug("Add CCRecipients.");
	    if( (email.getCcRecipients() != null) && (!email.getCcRecipients().isEmpty()) ) {
		    for (String recipient : email.getCcRecipients()) {
		    	mailToSend.addCcRecipient(recipient);
		    }
	    } else {
	    	if (emailTemplate.getCcRecipients() != null){
	    		for (String recipient : emailTemplate.getCcRecipients()) {
	    			mailToSend.addCcRecipient(recipient);
	    		}
	    	}
	    }
	    
	    // Use the "Bcc" list of the email if present. Otherwise use the one of the email template.
	    debug("Add BccRecipients.");
	    if( (email.getBccRecipients() != null) && (!email.getBccRecipients().isEmpty()) ) {
		    for (String recipient : email.getBccRecipients()) {
		    	mailToSend.addBccRecipient(recipient);
		    }
	    } else {
	    	if (emailTemplate.getBccRecipients() != null){
				for (String recipient : emailTemplate.getBccRecipients()) {
					mailToSend.addBccRecipient(recipient);
				}
	    	}
	    }
	    
	    // Use the attachments of the email if present. Otherwise use the one of the email template.
	    debug("Add Attachments.");
	    if( (email.getAttachments() != null) && (!email.getAttachments().isEmpty()) ) {
	    	for (EmailAttachment attachment : email.getAttachments()) {
	    		mailToSend.addAttachment(attachment);
	    	}
	    } else {
	    	if (emailTemplate.getAttachments() != null){
	    		for (EmailAttachment attachment : emailTemplate.getAttachments()) {
	    			mailToSend.addAttachment(attachment);
	    		}
	    	}
	    }
	    
	    // If in any object the privacy requirement is true - send mails individually.
	    mailToSend.setPrivateSend(email.isPrivateSend() || emailTemplate.isPrivateSend());
	    
	    return sendMail(mailToSend);
	}

	
	/**
	 * 
	 * @return EmailServices
	 * @throws EmailException 
	 * 
	 */
	public static EmailServices getInstance() throws EmailException {
		// This check is not synchronized.
		if (singleton == null) {
			singleton = new EmailServices();
		}
		return singleton;
	}

	
	/**
	 * @param pLogger
	 */
	public void setLogger(LoggerIfc pLogger) {
		logger = pLogger;
	}

	/** 
	 * Build recipients' lists.
	 * 
	 * @throws MessagingException
	 */
	private void buildRecipientsLists(Email email, MimeMessage msgMail) throws MessagingException {
		// If the mail mode is "debug" - set the unique recipient and put the receiver list inside the body text.
		if (mailMode != EmailServicesIfc.MailMode.DEBUG) {
			// Set recipient's.
			setRecipients(msgMail, email.getToRecipients(), Message.RecipientType.TO);
			
			// Set recipient's cc.
			setRecipients(msgMail, email.getCcRecipients(), Message.RecipientType.CC);
			
			// Set private send list
			setRecipients(msgMail, email.getBccRecipients(), Message.RecipientType.BCC);
		}
		else { //mailMode == EmailServicesIfc.MailMode.DEBUG
			// Only one user will receive the e-mail in debug mode.
		    msgMail.setRecipient(Message.RecipientType.TO, 
									new InternetAddress(mailUniqueRecipient));
		    
			// In DEBUG mode only the unique recipient gets the message. The intended TO list is
			// listed in the body; Cc and Bcc are dropped.
			List<String> recipients = email.getToRecipients();
			StringBuffer recipientBuffer = new StringBuffer();
			if (null != recipients) {
				for (String recipient : recipients) {
					recipientBuffer.append(recipient);
					recipientBuffer.append("\n");
				}
			}

			StringBuilder body = new StringBuilder(Objects.toString(email.getBody(), ""));
			body.append("\nThese users would have receive the");
			body.append(" message: \n");
			body.append(recipientBuffer.toString());
			email.setBody(body.toString());
		}		
		
	}


	/** 
	 * Inform recipient's to msgMail.
	 * 
	 * @param msgMail message to be sent
	 * @param recipients list of recipients
	 * @param recipientType type of recipients
	 * 
	 * @throws MessagingException
	 */
	private void setRecipients(MimeMessage msgMail, List<String> recipients
			, Message.RecipientType recipientType) throws MessagingException {
		if (null != recipients) {
			int i = 0;
			// Count the valid e-mails.
			for (String recipient : recipients) {
				// Empty strings are skipped. The first loop counts the rest so the array below has
				// exactly that size.
				if (!recipient.isEmpty()) {
					i++;
				}
			}
			if (i > 0) {
		    	InternetAddress[] addressList = new InternetAddress[i];
		        i = 0;
		        for (String recipient : recipients) {
					if (!recipient.isEmpty()) {
			            addressList[i++] = new InternetAddress(recipient);
		            }
				}
		        // Replaces any addresses of this type already on the message. If every entry was
		        // empty, no header of this type is set.
		        msgMail.setRecipients(recipientType, addressList);
			}
		}
	}

	/**
	 * @param message
	 * @param throwable
	 */
	private void error(String message, Throwable throwable) {
		if(getLogger() != null){
			getLogger().error(message, throwable);
		}
	}

	/**
	 * Determines the value of the field considering the values set on the
	 * email and on the email template.
	 * 
	 * @param valueOnEmail
	 * @param valueOnTemplate
     * @param substitutionDictionary
     * 
	 * @return
	 */
	private String determineValue(String valueOnEmail, String valueOnTemplate, HashMap<String, String> substitutionDictionary) {
		String result;
		// Use the value set in the Email object if present. Otherwise use the one of the email template.
	    if(valueOnEmail != null){
	    	// A value set on the email is used as-is, without variable substitution, even when it
	    	// is "". Only template values get #{name} replaced.
	    	result = valueOnEmail;
	    }
	    else { 
	    	if(valueOnTemplate != null){
	    		result = replaceVariables(valueOnTemplate, substitutionDictionary);
	    	}
	    	else{
	    		result = "";
	    	}
	    }
	    return result;
	}

	/**
	 * @param pEmail
	 * @param msgMail
	 * @param multipart
	 * @throws MessagingException
	 */
	private void addEmailAttachments(AbstractEmail pEmail, MimeMessage msgMail
			                , MimeMultipart multipart) throws MessagingException {
		BodyPart attachmentPart;
		String name;

		// Set the multipart as the message content.
		msgMail.setContent(multipart);

		List<EmailAttachment> emailAttachments = pEmail.getAttachments();
		if (null != emailAttachments) {
			for (EmailAttachment attachment : emailAttachments) {
		        name = attachment.getAttachmentName();
		        
		        // Example: a location of "/tmp/report.pdf" with no name gives "report.pdf".
		        if(name == null || name.isEmpty()) { // Retrieves the file name at the end of the file location path if absent.
		        	name = getFileName(attachment.getFileLocation());
		        }
		        // Attach one by one.
		        attachmentPart = getAttachmentPart(attachment.getFileLocation(), name, attachment.getHeader());
		        multipart.addBodyPart(attachmentPart);
		    }
		}
	}

	/**
	 * Retrieve an attatchment part to be included in the body of the email message.
	 * 
	 * @param pFileLocation attatchment's absolute file location.
	 * @param pAttachmentName the attatchment's name.
	 * @param pHeader Content-ID header to be added to the attachment.
	 * @return
	 * @throws MessagingException 
	 */
	private BodyPart getAttachmentPart(String pFileLocation, String pAttachmentName, String pHeader)
			                                                         throws MessagingException {
		BodyPart attachmentBodyPart = new MimeBodyPart();
	    // The file is not opened here. It is read when the message content is written out.
	    DataSource source = new FileDataSource(pFileLocation);
	    attachmentBodyPart.setDataHandler(new DataHandler(source));
	    attachmentBodyPart.setFileName(pAttachmentName);
	    if(pHeader != null && !pHeader.isEmpty()) {
	    	// A Content-ID lets the body refer to this part by "cid:" as an inline resource.
	    	attachmentBodyPart.setHeader("Content-ID", pHeader);
	    }
	    return attachmentBodyPart;
	}

	/**
	 * Retrieve the file name at the end of the file location path.
	 * 
	 * @param pFileLocation the file location. 
	 * @return
	 */
	private String getFileName(String pFileLocation) {
		File file = new File(pFileLocation);
        return file.getName();
	}

	/**
	 * @param message
	 */
	@SuppressWarnings("unused")
	void info(String message){
		if(getLogger() != null){
			getLogger().info(message);
		}
	}

	/**
	 * @param message
	 */
	void debug(String message){
		if(getLogger() != null){
			getLogger().debug(message);
		}
	}
	
	/**
	 * @param message
	 */
	void error(String message){
		if(getLogger() != null){
			getLogger().error(message);
		}
	}	

	/**
	 * Replace the #{name} variables of targetString with the values of the dictionary.
	 * Variables not found in the dictionary are replaced by the unrecognized pattern.
	 * 
	 * @param targetString The target string.
	 * @param substitutionDictionary The values of the variables, by name.
	 * @return The string filled with data.
	 */
	protected String replaceVariables(String targetString, HashMap<String, String> substitutionDictionary) {
		String result = targetString;
		// The dictionary must be non-null here.
		for (String key: substitutionDictionary.keySet()){
		    String value = substitutionDictionary.get(key);
		    // quoteReplacement makes $ and \ in values literal. The key goes into the pattern
		    // unescaped, so it is read as regex syntax.
		    result = result.replaceAll("#\\{" + key + "\\}", Matcher.quoteReplacement(value));
		}
		// Runs after all known keys are replaced, so only leftovers are marked. Example: "Hi
		// #{user}, #{x}" with {user=abc} gives "Hi abc, ?". The mark itself is a replacement
		// string, so $ or \ in it are interpreted.
		result = result.replaceAll("#\\{[0-9,A-Z,a-z,_]+\\}", unrecognizedPattern);

		return result;
	}
	

	/**
	 * @return
	 */
	protected LoggerIfc getLogger() {
		return logger;
	}	
}
