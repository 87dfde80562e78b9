package br.org.fenletix.cmpt.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import br.org.fenletix.cmpt.email.ifc.exception.EmailException;
import br.org.fenletix.cmpt.email.ifc.util.EmailServicesFactory;

/**
 * Run with src/test/bundle on the classpath: its 'mail' bundle stands before the working
 * directory's mail.properties, and its unknown mail.mode is refused.
 */
public class SettingsBundleTest
{

    @Test
    public void bundleIsReadFirstAndAnUnknownModeIsRefused() throws Exception
    {
        // The working directory's file holds the valid mode NORMAL, so the refusal below can only
        // come from the bundle's value, which is read first.
        MailTestSupport.writeSettings("NORMAL");

        // The unknown mode is refused when the service is first asked for, before any sending.
        EmailException lRefusal = assertThrows(EmailException.class, () -> EmailServicesFactory.getInstance().getEmailServices());

        assertEquals("Invalid mail.mode property value: \"WEEKLY\". Valid values are: \"NORMAL\", \"DEBUG\" and \"NEVER\".",
                lRefusal.getMessage());
    }
}
