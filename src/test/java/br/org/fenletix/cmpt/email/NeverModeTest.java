/*
 * With mail.mode NEVER, sendMail returns the same Email it was given, and GreenMail, though
 * running, receives nothing.
 */
package br.org.fenletix.cmpt.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;

import br.org.fenletix.cmpt.email.ifc.util.EmailServicesFactory;
import br.org.fenletix.cmpt.email.ifc.vo.Email;

/**
 * NEVER mode: nothing is sent. Its mail.properties has no mail.charset, so the default is taken.
 */
public class NeverModeTest
{

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(MailTestSupport.SMTP);

    @BeforeClass
    public static void writeSettings() throws IOException
    {
        // Replaces the whole file, so mail.mode is the only setting present.
        Files.writeString(Path.of("mail.properties"), "mail.mode=NEVER\n");
    }

    @Test
    public void nothingIsSentAndTheEmailIsHandedBack() throws Exception
    {
        Email lEmail = new Email();
        lEmail.addToRecipient("ana@to.test");

        // The Email comes back even though nothing was sent.
        assertSame(lEmail, EmailServicesFactory.getInstance().getEmailServices().sendMail(lEmail));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
