/*
 * Concrete email template that adds no members of its own, taking all its state and behavior from
 * AbstractEmail.
 */
package br.org.fenletix.cmpt.email.implementation.services;

import br.org.fenletix.cmpt.email.ifc.vo.AbstractEmail;
import br.org.fenletix.cmpt.email.ifc.vo.EmailTemplateIfc;

public class EmailTemplate extends AbstractEmail implements EmailTemplateIfc	{
}
