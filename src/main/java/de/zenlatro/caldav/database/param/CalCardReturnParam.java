package de.zenlatro.caldav.database.param;

/**
 * Return parameter holding the execution status code, the etag and the href of an item.
 */
public class CalCardReturnParam
{
	/**
	 * Each field starts as an empty string. The two-argument constructor leaves the href at that
	 * default, and getters return null only if null was passed in.
	 */
	private String m_execution_status_code = "";
	private String m_etag = "";
	private String m_href = "";

	/**
	 * Creating an empty return param.
	 */
	public CalCardReturnParam ()
	{
		
	}
	
	/**
	 * Creating a return param with etag and execution status codes.
	 * 
	 * @param status_code
	 * @param etag
	 */
	public CalCardReturnParam (String status_code, String etag)
	{
		m_execution_status_code = status_code;
		m_etag = etag;
	}

	/**
	 * Creating a return param with etag, href and execution status codes.
	 * 
	 * @param status_code
	 * @param etag
	 * @param href
	 */
	public CalCardReturnParam (String status_code, String etag, String href)
	{
		m_execution_status_code = status_code;
		m_etag = etag;
		m_href = href;
	}
	
	public String getExecutionStatusCode()
	{
		return m_execution_status_code;
	}

	/**
	 * Sets the execution status code.
	 * 
	 * @param execution_status_code
	 */
	public void setExecutionStatusCode(String execution_status_code)
	{
		m_execution_status_code = execution_status_code;
	}
	
	public String getEtag()
	{
		return m_etag;
	}

	public void setEtag(String m_etag)
	{
		this.m_etag = m_etag;
	}
	
	public String getHref()
	{
		return m_href;
	}
	
	public void setHref(String m_href)
	{
		this.m_href = m_href;
	}
}
