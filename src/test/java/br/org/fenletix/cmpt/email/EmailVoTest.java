/*
 * Builds Email values with one helper and checks what equality rests on and what toString prints.
 * Equality and hash code follow the subject, body, signature, private flag and attachments
 * (location and name), while an extra recipient leaves two emails equal. toString lists each field
 * by name, with lists shown one item per indented line.
 */
package br.org.fenletix.cmpt.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.org.fenletix.cmpt.email.ifc.vo.Email;

/**
 * What equals compares the e-mail VOs by, and what toString tells of them.
 */
public class EmailVoTest
{

    /**
     * Sets every field that equality is checked on, with exactly one attachment of the given
     * location and name.
     */
    private static Email email(String pSubject, String pBody, String pSignature, boolean pPrivate, String pLocation, String pName)
    {
        Email lEmail = new Email();
        lEmail.setSubject(pSubject);
        lEmail.setBody(pBody);
        lEmail.setSignature(pSignature);
        lEmail.setPrivateSend(pPrivate);
        lEmail.addAttachment(pLocation, pName);
        return lEmail;
    }

    @Test
    public void equalsComparesContentPrivacyAndAttachments()
    {
        Email lEmail = email("s", "b", "g", false, "/tmp/a.txt", "a.txt");
        Email lSame = email("s", "b", "g", false, "/tmp/a.txt", "a.txt");
        // Recipients are outside equality, so this extra To leaves the two equal.
        lSame.addToRecipient("other@to.test");
        assertEquals(lEmail, lSame);
        assertEquals(lEmail.hashCode(), lSame.hashCode());

        assertNotEquals(lEmail, email("S", "b", "g", false, "/tmp/a.txt", "a.txt"));
        assertNotEquals(lEmail, email("s", "B", "g", false, "/tmp/a.txt", "a.txt"));
        assertNotEquals(lEmail, email("s", "b", "G", false, "/tmp/a.txt", "a.txt"));
        assertNotEquals(lEmail, email("s", "b", "g", true, "/tmp/a.txt", "a.txt"));
        // The null side is put first so that its own equals is called with null subject, body and
        // signature.
        assertNotEquals(email(null, null, null, false, "/tmp/a.txt", "a.txt"), lEmail);
        assertNotEquals(lEmail, email("s", "b", "g", false, "/tmp/a.txt", "b.txt"));
        assertNotEquals(lEmail, email("s", "b", "g", false, "/tmp/b.txt", "a.txt"));
        // An attachment with a null name is not equal to one named "a.txt".
        assertNotEquals(lEmail, email("s", "b", "g", false, "/tmp/a.txt", null));
        // A second attachment makes the lists differ in length.
        lSame.addAttachment("/tmp/c.txt");
        assertNotEquals(lEmail, lSame);
        assertNotEquals(lEmail, "s");
    }

    @Test
    public void toStringDescribesRecipientsAttachmentsAndSubstitutions()
    {
        Email lEmail = email("Assunto", "Corpo", "Assinatura", false, "/tmp/a.txt", "a.txt");
        lEmail.addToRecipient("to@to.test");
        lEmail.addCcRecipient("cc@cc.test");
        lEmail.addSubstitution("name", "Ana");

        String lText = lEmail.toString();

        // A list that was never filled prints as "null", and a filled list prints as a header line
        // followed by each address indented by two spaces.
        assertTrue(lText, lText.startsWith("toRecipients:\n  to@to.test\nccRecipients:\n  cc@cc.test\nbccRecipients:null\n"));
        assertTrue(lText, lText.contains("\nattachments:\n  fileLocation:/tmp/a.txt, attachmentName:a.txt, header:null\n"));
        assertTrue(lText, lText.contains("\nbody:Corpo\nsignature:Assinatura\nsubject:Assunto\n"));
        // Substitutions come last, with the key and the value each in quotes.
        assertTrue(lText, lText.endsWith("\nsubstitutionDictionary:\n  var:\"name\", value:\"Ana\""));
    }
}
