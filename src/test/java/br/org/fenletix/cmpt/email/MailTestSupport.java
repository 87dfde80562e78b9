package br.org.fenletix.cmpt.email;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.util.ServerSetup;

/**
 * What the tests share: the SMTP server of the project's mail.properties, that file written to the
 * working directory with another mail.mode before the service is first asked for, and a received body.
 */
final class MailTestSupport
{

    /** GreenMail, where mail.properties points the service */
    static final ServerSetup SMTP = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

    /**
     * Only static helpers, so no instances.
     */
    private MailTestSupport()
    {
    }

    /**
     * Writes the project's mail.properties to the working directory with the given mode.
     *
     * @param pMode value of mail.mode
     * @throws IOException when the file can not be read or written
     */
    static void writeSettings(String pMode) throws IOException
    {
        Properties lSettings = new Properties();
        // The project's file lies two folders above the working directory the tests run in.
        try (Reader lIn = new FileReader("../../mail.properties"))
        {
            lSettings.load(lIn);
        }
        // Only mail.mode changes; every other setting, the SMTP server included, is copied
        // unchanged.
        lSettings.setProperty("mail.mode", pMode);
        try (Writer lOut = new FileWriter("mail.properties"))
        {
            lSettings.store(lOut, null);
        }
    }

    /**
     * @param pMessage a received message
     * @return the text of its first part, with the line ends it was written with
     * @throws Exception when the message can not be read
     */
    static String bodyOf(MimeMessage pMessage) throws Exception
    {
        // SMTP carries text with CRLF line ends, which become "\n" here so the tests can compare
        // against plain Java strings.
        return ((String) ((MimeMultipart) pMessage.getContent()).getBodyPart(0).getContent()).replace("\r\n", "\n");
    }
}
