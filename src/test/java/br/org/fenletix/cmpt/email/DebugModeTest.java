/*
 * Writes a settings file with mail.mode CENTRALIZED, sends one mail addressed to two To recipients
 * and one Cc, and checks what GreenMail received. Only one message arrives, addressed to the
 * single settings address, and its body is followed by the list of the To addresses. A second send
 * with a null body still goes out.
 */
package br.org.fenletix.cmpt.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;

import br.org.fenletix.cmpt.email.ifc.util.EmailServicesFactory;
import br.org.fenletix.cmpt.email.ifc.vo.Email;

/**
 * DEBUG (CENTRALIZED) mode: only mail.uniqueUser receives.
 */
public class DebugModeTest
{

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(MailTestSupport.SMTP);

    /**
     * Runs once before any test, so the file already holds this mode when the service is first
     * fetched; the GreenMail rule starts a fresh server for each test.
     */
    @BeforeClass
    public static void writeSettings() throws IOException
    {
        MailTestSupport.writeSettings("CENTRALIZED");
    }

    @Test
    public void onlyTheUniqueUserReceivesWithTheRecipientsListed() throws Exception
    {
        Email lEmail = new Email();
        lEmail.addToRecipient("ana@to.test");
        lEmail.addToRecipient("bia@to.test");
        lEmail.addCcRecipient("cc@cc.test");
        lEmail.setBody("Corpo");
        lEmail.setSignature("Assinatura");

        EmailServicesFactory.getInstance().getEmailServices().sendMail(lEmail);

        // Three addresses were given but only one copy arrives, because this mode sends to a
        // single recipient in their place.
        MimeMessage[] lReceived = greenMail.getReceivedMessages();
        assertEquals(1, lReceived.length);
        assertArrayEquals(InternetAddress.parse("debug@localhost"), lReceived[0].getAllRecipients());
        String lBody = MailTestSupport.bodyOf(lReceived[0]);
        // This is checked only as a prefix, so whatever follows the To list, such as the
        // signature, is not pinned here.
        assertTrue(lBody, lBody.startsWith(
                "Corpo\nThese users would have receive the message: \nana@to.test\nbia@to.test\n"));

        // A null body does not stop the send, so the received count goes from 1 to 2.
        lEmail.setBody(null);
        EmailServicesFactory.getInstance().getEmailServices().sendMail(lEmail);
        assertEquals(2, greenMail.getReceivedMessages().length);
    }
}
