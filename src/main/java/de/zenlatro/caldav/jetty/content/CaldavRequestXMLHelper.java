/*
 * Builds StAX readers over XML request bodies held as strings, and offers checks on the reader's
 * current event while a caller walks it. Each call to createXMLStreamReader makes a fresh factory
 * with the same settings. The element checks compare only the local name, ignoring case, so a
 * prefixed tag such as "D:prop" and an unprefixed "PROP" both match "prop".
 */
package de.zenlatro.caldav.jetty.content;

import java.io.StringReader;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class CaldavRequestXMLHelper
{

		public static XMLStreamReader createXMLStreamReader(String body) throws Exception
		{
			XMLInputFactory xmlInputFactory = getXMLInputFactory();
			// The whole body must already be in memory. A malformed body surfaces as an exception
			// from the reader, either here or later while it is advanced.
			return xmlInputFactory.createXMLStreamReader(new StringReader(body));
		}

		private static XMLInputFactory getXMLInputFactory() throws FactoryConfigurationError, IllegalArgumentException
		{
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// Coalescing delivers adjacent text, CDATA and entity pieces as one CHARACTERS event,
			// so callers can read an element's text with a single getText call.
			xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
			// request bodies come from clients, so DTDs and external entities are not processed
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			return xmlInputFactory;
		}

		public static boolean isStartElement(XMLStreamReader streamReader)
		{
			return streamReader.getEventType() == XMLStreamReader.START_ELEMENT;
		}

		public static boolean isStartElement(XMLStreamReader streamReader, String localName)
		{
			// The event type is tested first, and the && skips getLocalName on any other event,
			// where the reader would throw IllegalStateException.
			return streamReader.getEventType() == XMLStreamConstants.START_ELEMENT
					&& streamReader.getLocalName().equalsIgnoreCase(localName);
		}

		public static boolean isEndElement(XMLStreamReader streamReader, String localName)
		{
			return streamReader.getEventType() == XMLStreamConstants.END_ELEMENT
					&& streamReader.getLocalName().equalsIgnoreCase(localName);
		}
	}
