package br.org.fenletix.cmpt.email.ifc.vo;

import java.util.HashMap;

/**
 * VO a ser enviado com consideracoes para templates de emails
 * 
 *
 */
public class Email extends AbstractEmail
{

    /** Dicionario de Substituicao */
    private HashMap<String, String> substitutionDictionary = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        StringBuilder result = new StringBuilder();

        result.append(super.toString());

        result.append("\nsubstitutionDictionary:");
        // The dictionary line is printed after every base field.
        if (null == substitutionDictionary)
        {
            result.append("null");
        }
        else
        {
            // Entries print in HashMap iteration order, not in the order they were added.
            for (String key : substitutionDictionary.keySet())
            {
                result.append("\n  var:\"").append(key).append("\", value:\"").append(substitutionDictionary.get(key)).append("\"");
            }
        }

        return result.toString();
    }

    /**
     * @return Dicionario de Substituicao
     */
    public HashMap<String, String> getSubstitutionDictionary()
    {

        // Created on first access, so this getter never returns null. The returned map is the live
        // one.
        if (null == substitutionDictionary)
        {
            substitutionDictionary = new HashMap<String, String>();
        }

        return substitutionDictionary;
    }

    /**
     * Adiciona uma substituicao
     * 
     * @param pKey Chave
     * @param pValue Valor
     */
    public void addSubstitution(String pKey, String pValue)
    {
        // A repeated key replaces its earlier value. The dictionary is not part of equals or
        // hashCode.
        this.getSubstitutionDictionary().put(pKey, pValue);
    }

}
