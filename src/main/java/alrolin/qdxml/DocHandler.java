package alrolin.qdxml;

import java.util.Hashtable;

/**
 * Receives the parts of an XML document from the QDParser,
 * in the order in which they stand in the document.
 */
public interface DocHandler {

	public void startDocument();

	public void endDocument();

	/**
	 * @param name the element's name as written in the text
	 * @param attributes the element's attributes, name to value
	 */
	public void startElement(String name, Hashtable attributes);

	public void endElement(String name);

	public void text(String text);
}
