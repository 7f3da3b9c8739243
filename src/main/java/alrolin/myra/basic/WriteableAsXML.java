package alrolin.myra.basic;

public interface WriteableAsXML {
	
	/** should return a string containing a representation
	 * of this object in valid XML code.
	 */
	public abstract String writeAsXML();

	/** returns the text with the characters that XML keeps for
	 * itself written as entities, for use in an attribute value.
	 */
	public static String escape(String text) {
		if (text == null) return null;
		// "&" is replaced first so later entities are not escaped again: "<" becomes "&lt;", not
		// "&amp;lt;".
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
