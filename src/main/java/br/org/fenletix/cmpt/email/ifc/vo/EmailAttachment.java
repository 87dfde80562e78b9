package br.org.fenletix.cmpt.email.ifc.vo;

/**
 * VO para o Arquivo de Anexo de um Email
 *
 */
public class EmailAttachment
{

	/** localizacao do arquivo no disco */
	private String fileLocation = null;
	/** Nome que sera atribuido na hora do envio */
	private String attachmentName = null;
	/** Cabecalho */
	private String header = null;

	/**
	 * Construtor
	 * 
	 * @param pFileLocation Localizacao do Arquivo
	 * @param pAttachmentName Nome do Anexo
	 * @param pHeader Cabecalho
	 */
	public EmailAttachment(String pFileLocation, String pAttachmentName, String pHeader)
	{
		fileLocation = pFileLocation;
		attachmentName = pAttachmentName;
		header = pHeader;
	}
	/**
	 * Without a header argument, the header is left null.
	 */
	public EmailAttachment(String pFileLocation, String pAttachmentName)
	{
		this(pFileLocation, pAttachmentName, null);
	}

	/**
	 * Construtor apenas com a localizacao do arquivo
	 * 
	 * @param pFileLocation String
	 */
	public EmailAttachment(String pFileLocation)
	{
		// Both the attachment name and the header stay null, so only the file location is set.
		this(pFileLocation, null);
	}

	/**
	 * @return Localizacao do Arquivo
	 */
	public String getFileLocation()
	{
		return fileLocation;
	}

	/**
	 * @param pFileLocation Localizacao do Arquivo
	 */
	public void setFileLocation(String pFileLocation)
	{
		fileLocation = pFileLocation;
	}

	/**
	 * @return Nome do Anexo
	 */
	public String getAttachmentName()
	{
		return attachmentName;
	}

	/**
	 * @param pAttachmentName Nome do Anexo
	 */
	public void setAttachmentName(String pAttachmentName)
	{
		attachmentName = pAttachmentName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// Null fields print as "null".
		return "fileLocation:" + fileLocation + ", attachmentName:" + attachmentName + ", header:" + header;
	}
	
}
