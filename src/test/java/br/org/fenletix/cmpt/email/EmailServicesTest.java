/*
 * Runs the service in NORMAL mode against GreenMail on the address the settings give. Each test
 * sends through the factory's shared service and then inspects GreenMail's copies: header
 * recipients, subject, multipart layout, attachments, private sends, template filling, HTML
 * bodies, refusal of nulls and logger calls. GreenMail stores one copy per delivered address, so
 * the received counts measure addresses reached, not messages built.
 */
package br.org.fenletix.cmpt.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;

import br.org.fenletix.cmpt.email.ifc.exception.EmailException;
import br.org.fenletix.cmpt.email.ifc.services.EmailServicesIfc;
import br.org.fenletix.cmpt.email.ifc.services.LoggerIfc;
import br.org.fenletix.cmpt.email.ifc.util.EmailServicesFactory;
import br.org.fenletix.cmpt.email.ifc.vo.Email;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;
import br.org.fenletix.cmpt.email.implementation.services.EmailTemplate;

/**
 * The jobs of the service in NORMAL mode, sent to GreenMail as the project's mail.properties sets it.
 */
public class EmailServicesTest
{

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(MailTestSupport.SMTP);

    private final EmailServicesFactory factory = EmailServicesFactory.getInstance();

    @BeforeClass
    public static void writeSettings() throws IOException
    {
        MailTestSupport.writeSettings("NORMAL");
    }

    @Test
    public void factoryGivesOneServiceAndNewEmptyTemplates() throws EmailException
    {
        // The service is one shared instance, while each template is a new object whose subject
        // and To list start as null.
        assertSame(factory.getEmailServices(), factory.getEmailServices());
        EmailTemplateIfc lTemplate = factory.createEmailTemplate();
        assertTrue(lTemplate instanceof EmailTemplate);
        assertNotSame(lTemplate, factory.createEmailTemplate());
        assertNull(lTemplate.getSubject());
        assertNull(lTemplate.getToRecipients());
    }

    @Test
    public void sendsCustomEmailWithCharsetAndAttachments() throws Exception
    {
        File lReport = new File("report.txt");
        Files.writeString(lReport.toPath(), "report");
        Email lEmail = new Email();
        // The blank entry reaches no one: the count below is one copy per real address.
        lEmail.addToRecipients(new String[] {"to@to.test", ""});
        lEmail.addCcRecipient("cc@cc.test");
        lEmail.addBccRecipient("bcc@bcc.test");
        lEmail.setSubject("Relatório de ação");
        lEmail.setBody("Segue o relatório.");
        lEmail.setSignature("Atenção, Back end");
        lEmail.addAttachment(lReport.getPath());
        // Takes the file path, the attachment name and a Content-ID header value.
        lEmail.addAttachment(lReport.getAbsolutePath(), "logo.txt", "<logo>");

        assertSame(lEmail, factory.getEmailServices().sendMail(lEmail));

        MimeMessage[] lReceived = greenMail.getReceivedMessages();
        // The count of 3 is the To, Cc and Bcc addresses, one copy each.
        assertEquals(3, lReceived.length);
        for (String lAddress : new String[] {"to@to.test", "cc@cc.test", "bcc@bcc.test"})
        {
            assertNotNull(lAddress, greenMail.getUserManager().getUserByEmail(lAddress));
        }
        MimeMessage lMessage = lReceived[0];
        assertArrayEquals(InternetAddress.parse("to@to.test"), lMessage.getRecipients(Message.RecipientType.TO));
        assertArrayEquals(InternetAddress.parse("cc@cc.test"), lMessage.getRecipients(Message.RecipientType.CC));
        // The Bcc address received a copy but is not written into the headers.
        assertNull(lMessage.getRecipients(Message.RecipientType.BCC));
        assertEquals("Relatório de ação", lMessage.getSubject());
        MimeMultipart lParts = (MimeMultipart) lMessage.getContent();
        // The text part comes first, then the two attachments in the order they were added.
        assertEquals(3, lParts.getCount());
        assertTrue(lParts.getBodyPart(0).getContentType().contains("UTF-8"));
        // Body and signature are joined by one blank line: "Segue o relatório." + "\n\n" +
        // "Atenção, Back end".
        assertEquals("Segue o relatório.\n\nAtenção, Back end", MailTestSupport.bodyOf(lMessage));
        BodyPart lByPath = lParts.getBodyPart(1);
        assertEquals("report.txt", lByPath.getFileName());
        // The attachment content is the file text written above.
        assertEquals("report", lByPath.getContent());
        BodyPart lWithHeader = lParts.getBodyPart(2);
        assertEquals("logo.txt", lWithHeader.getFileName());
        assertArrayEquals(new String[] {"<logo>"}, lWithHeader.getHeader("Content-ID"));
    }

    @Test
    public void privateSendGivesOneMailPerToRecipient() throws Exception
    {
        Email lEmail = new Email();
        lEmail.addToRecipient("ana@to.test");
        lEmail.addToRecipient("bia@to.test");
        lEmail.addCcRecipient("cc@cc.test");
        lEmail.addBccRecipient("bcc@cc.test");
        lEmail.setSubject("Privado");
        lEmail.setPrivateSend(true);

        factory.getEmailServices().sendMail(lEmail);

        MimeMessage[] lReceived = greenMail.getReceivedMessages();
        // Two To addresses plus one Cc and one Bcc give 4 copies, with only one To address in each
        // To header checked.
        assertEquals("one mail per To, the Cc and the Bcc", 4, lReceived.length);
        assertArrayEquals(InternetAddress.parse("ana@to.test"), lReceived[0].getRecipients(Message.RecipientType.TO));
        assertArrayEquals(InternetAddress.parse("bia@to.test"), lReceived[3].getRecipients(Message.RecipientType.TO));
        // Body and signature are unset, yet the blank-line separator between them is still
        // written.
        assertEquals("no body and no signature", "\n\n", MailTestSupport.bodyOf(lReceived[0]));
    }

    @Test
    public void templateFillsWhatTheEmailLacks() throws Exception
    {
        EmailTemplate lTemplate = (EmailTemplate) factory.createEmailTemplate();
        lTemplate.addToRecipient("template@to.test");
        lTemplate.addToRecipient("other@to.test");
        lTemplate.setSubject("Olá #{name}");
        lTemplate.setBody("Caro #{name}, #{unknown}.");
        lTemplate.setSignature("#{team}");
        lTemplate.setPrivateSend(true);
        Email lEmail = new Email();
        lEmail.addSubstitution("name", "Ana");
        lEmail.addSubstitution("team", "Back end, R$ 5\\dia");
        EmailServicesIfc lServices = factory.getEmailServices();

        // The Email has no recipients or subject, so the template's two To addresses are used, and
        // its private flag splits them into 2 messages.
        lServices.sendMail(lEmail, lTemplate);

        MimeMessage[] lReceived = greenMail.getReceivedMessages();
        assertEquals(2, lReceived.length);
        assertArrayEquals(InternetAddress.parse("template@to.test"), lReceived[0].getRecipients(Message.RecipientType.TO));
        assertEquals("Olá Ana", lReceived[0].getSubject());
        // "#{unknown}" has no substitution and becomes "?". The value for "#{team}" comes out as
        // written, "$" and backslash included, so it is not read as a replacement pattern.
        assertEquals("Caro Ana, ?.\n\nBack end, R$ 5\\dia", MailTestSupport.bodyOf(lReceived[0]));

        lEmail.setSubject("Assunto próprio");
        lEmail.addToRecipient("own@own.test");
        // The Email now has its own subject and To, and these win over the template's: one more
        // copy arrives, not two.
        lServices.sendMail(lEmail, lTemplate);

        lReceived = greenMail.getReceivedMessages();
        assertEquals(3, lReceived.length);
        assertArrayEquals(InternetAddress.parse("own@own.test"), lReceived[2].getRecipients(Message.RecipientType.TO));
        assertEquals("Assunto próprio", lReceived[2].getSubject());
    }

    @Test
    public void bodyIsReadFromHtmlFile() throws Exception
    {
        File lHtml = new File("body.html");
        Files.writeString(lHtml.toPath(), "<pre>Olá\nBack end</pre>\n");
        Email lEmail = new Email();
        lEmail.addToRecipient("html@to.test");
        lEmail.setSignature("");
        // Counts this process's open file descriptors through Linux /proc before and after reading
        // the file, to show the read leaves none open.
        int lOpenFiles = new File("/proc/self/fd").list().length;
        lEmail.setBodyUsingHtmlTemplate(lHtml.getPath());
        assertEquals(lOpenFiles, new File("/proc/self/fd").list().length);

        factory.getEmailServices().sendMail(lEmail);

        // The file text is used unchanged as the body, followed by the separator and the empty
        // signature.
        assertEquals("<pre>Olá\nBack end</pre>\n\n\n", MailTestSupport.bodyOf(greenMail.getReceivedMessages()[0]));
        lEmail.setBodyUsingHtmlTemplate("missing.html");
        // A missing file, like the null path after it, gives an empty body and not an exception.
        assertEquals("", lEmail.getBody());
        lEmail.setBodyUsingHtmlTemplate(null);
        assertEquals("", lEmail.getBody());
    }

    @Test
    public void refusesNullEmailAndNullTemplate() throws EmailException
    {
        EmailServicesIfc lServices = factory.getEmailServices();
        assertThrows(EmailException.class, () -> lServices.sendMail(null));
        assertThrows(EmailException.class, () -> lServices.sendMail(new Email(), null));
        assertThrows(EmailException.class, () -> lServices.sendMail(null, factory.createEmailTemplate()));
        // None of the refused calls reached the server.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void tellsTheLoggerOfStepsAndOfAFailedSend() throws Exception
    {
        List<String> lLines = new ArrayList<String>();
        List<Throwable> lCauses = new ArrayList<Throwable>();
        EmailServicesIfc lServices = factory.getEmailServices();
        // Because the service is shared, this logger stays set on it after this test ends.
        lServices.setLogger(new LoggerIfc()
        {
            public void info(String pMessage)
            {
                lLines.add("info " + pMessage);
            }

            public void debug(String pMessage)
            {
                lLines.add("debug " + pMessage);
            }

            public void error(String pMessage)
            {
                lLines.add("error " + pMessage);
            }

            public void error(String pMessage, Throwable e)
            {
                lLines.add("error " + pMessage);
                lCauses.add(e);
            }
        });
        Email lEmail = new Email();
        lEmail.addToRecipient("log@to.test");

        lServices.sendMail(lEmail);
        // A successful send logs exactly two debug lines and nothing at info level.
        assertEquals(List.of("debug Sending mail.", "debug Mail Sent."), lLines);

        // Stopping the server makes the next send fail inside the service.
        greenMail.stop();
        lLines.clear();
        EmailException lFailure = assertThrows(EmailException.class, () -> lServices.sendMail(lEmail));
        assertEquals(List.of("debug Sending mail.", "error Cannot Send the Message "), lLines);
        // The thrown exception carries the same message as the cause handed to the logger.
        assertEquals(lFailure.getMessage(), lCauses.get(0).getMessage());
    }
}
