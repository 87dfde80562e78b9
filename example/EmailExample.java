/*
 * Sends two messages through the one shared service that the factory hands out. The first is built
 * by hand, with a Cc and the settings file attached. The second gets its recipients, subject, body
 * and signature from a template, and its "#{name}" placeholders are filled from the Email's
 * substitutions. The logger is installed first, so each step of the service is printed with a
 * level prefix. The program needs two arguments, and with fewer it fails on args[1].
 */
import br.org.fenletix.cmpt.email.ifc.services.EmailServicesIfc;
import br.org.fenletix.cmpt.email.ifc.services.LoggerIfc;
import br.org.fenletix.cmpt.email.ifc.util.EmailServicesFactory;
import br.org.fenletix.cmpt.email.ifc.vo.Email;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;

/**
 * Example of a calling program: sends one custom e-mail and one through a template,
 * with the settings of the mail.properties in the working directory (the project root).
 * Arguments: the To address and the Cc address.
 */
public class EmailExample
{

    public static void main(String[] args) throws Exception
    {
        EmailServicesFactory lFactory = EmailServicesFactory.getInstance();
        EmailServicesIfc lServices = lFactory.getEmailServices();
        // The tests show getEmailServices returns the same instance each time, so this logger
        // stays on the service for every later caller in the process.
        lServices.setLogger(new LoggerIfc()
        {
            public void info(String pMessage)
            {
                System.out.println("INFO  " + pMessage);
            }

            public void debug(String pMessage)
            {
                System.out.println("DEBUG " + pMessage);
            }

            public void error(String pMessage)
            {
                System.out.println("ERROR " + pMessage);
            }

            public void error(String pMessage, Throwable e)
            {
                System.out.println("ERROR " + pMessage + e);
            }
        });

        Email lCustom = new Email();
        lCustom.addToRecipient(args[0]);
        lCustom.addCcRecipient(args[1]);
        lCustom.setSubject("Relatório do Back end");
        lCustom.setBody("Segue em anexo a configuração usada.");
        lCustom.setSignature("Equipe Back end");
        // The path is relative to the working directory, the same place the settings file is read
        // from.
        lCustom.addAttachment("mail.properties");
        // Prints what sendMail returns, which the tests show is the same Email that was passed in.
        System.out.println(lServices.sendMail(lCustom));

        EmailTemplateIfc lTemplate = lFactory.createEmailTemplate();
        lTemplate.addToRecipient(args[0]);
        lTemplate.setSubject("Bem-vindo, #{name}");
        lTemplate.setBody("Olá #{name}, sua conta foi criada.");
        lTemplate.setSignature("Equipe Back end");
        // lWelcome has no recipients, subject or body of its own, so the template fills them, and
        // "name" turns the subject into "Bem-vindo, Ana".
        Email lWelcome = new Email();
        lWelcome.addSubstitution("name", "Ana");
        System.out.println(lServices.sendMail(lWelcome, lTemplate));
    }
}
