package alrolin.myra.basic;

public interface WriteableAsXML {
	
	/** should return a string containing a representation
	 * of this object in valid XML code.
	 */
	public abstract String writeAsXML();
}
