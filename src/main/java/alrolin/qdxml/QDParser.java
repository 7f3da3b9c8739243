package alrolin.qdxml;

import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A quick XML parser: reads a document with the JDK's SAX parser and
 * hands its parts to a DocHandler. The parts are handed on only when
 * the whole document is well-formed; otherwise an exception is thrown
 * and the DocHandler hears nothing. A document type declaration is
 * refused, so no entity or DTD is ever loaded.
 */
public class QDParser {

	/**
	 * The document is parsed in full before the DocHandler is called, so a parse error leaves the
	 * handler untouched.
	 */
	public static void parse(DocHandler doc, Reader reader) throws Exception {
		// Each part's kind is told by its type: Object[] {name, attributes} for a start tag,
		// String for an end tag, StringBuffer for text.
		final Vector parts = new Vector();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				Hashtable h = new Hashtable();
				for (int i = 0; i < attributes.getLength(); i++)
					h.put(attributes.getQName(i), attributes.getValue(i));
				parts.add(new Object[] {qName, h});
			}

			public void endElement(String uri, String localName, String qName) {
				parts.add(qName);
			}

			public void characters(char[] ch, int start, int length) {
				// One run of text may come in several calls, so the DocHandler may get several
				// text() calls in a row.
				parts.add(new StringBuffer().append(ch, start, length));
			}
		});

		// This is reached only after the whole parse has succeeded.
		doc.startDocument();
		for (Enumeration e = parts.elements(); e.hasMoreElements();) {
			Object part = e.nextElement();
			if (part instanceof Object[])
				doc.startElement((String)((Object[])part)[0], (Hashtable)((Object[])part)[1]);
			else if (part instanceof String)
				doc.endElement((String)part);
			else
				doc.text(part.toString());
		}
		doc.endDocument();
	}
}
