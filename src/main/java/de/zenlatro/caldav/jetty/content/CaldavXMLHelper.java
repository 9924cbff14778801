package de.zenlatro.caldav.jetty.content;

/**
 * Escapes text that is written into the hand-built multistatus XML bodies.
 */
public class CaldavXMLHelper
{
	/**
	 * XML-escapes &amp;, &lt;, &gt;, &quot; and &apos;. The ampersand goes first, so the entities
	 * written after it are not escaped again. Null gives "".
	 */
	public static String xmlEncode(String text)
	{
		if (text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
