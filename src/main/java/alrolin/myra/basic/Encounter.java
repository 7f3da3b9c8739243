package alrolin.myra.basic;

/**
 * A class representing an entity that was encountered
 * by another entity. The encounter is perceived by
 * the perceiving player.
 */
public class Encounter implements WriteableAsXML
{
	/**
	 * The description of this encounter
	 */
	private String description;
	/**
	 * the entity that saw wasSeen
	 */
	private Entity hasSeen = null;
	/**
	 * the entity that was seen
	 */
	private Entity wasSeen = null;
	/**
	 * the player who owns wasSeen
	 */
	private Player plWasSeen = null;
	/**
	 * The coordinates of wasSeen
	 */
	private Coords coords = null;
	
	/**
	 * creates a new encounter to be perceived
	 * by hasSeen's owner
	 * 
	 * @param hasSeen the entity that perceives the encounter
	 * @param wasSeen the entity that was encountered
	 */
	public Encounter(Entity hasSeen, Entity wasSeen)
	{
		this.hasSeen = hasSeen;
		this.wasSeen = wasSeen;
		
		// Owner and coordinates are captured now, so later moves or owner changes of wasSeen do
		// not alter this record. wasSeen must not be null.
		this.plWasSeen = wasSeen.getOwner();
		this.coords = new Coords(wasSeen.getCoords());
		// Built from both entities' toString() at construction time.
		this.description = hasSeen + " begegnet " + wasSeen;
	}
	
	/**
	 * returns the description of the encounter
	 * 
	 * @return the text description of the encounter
	 */
	public String toString()
	{
		return description;
	}

	/**
	 * Returns false except if the hasSeen-Entities of this 
	 * and other have equal string forms and the wasSeen-Entities 
	 * of this and other have equal string forms
	 *
	 * @param other the other Object to compare
	 * @return true iff this and other contain equal hasSeen and wasSeen entities
	 */
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || (getClass() != other.getClass()))
		{
			return false;
		}

		Encounter otherEncounter = (Encounter) other;

		// Equality uses only the string forms of both entities. Description and coords are
		// ignored. This matches hashCode below.
		return (this.hasSeen.toString().equals(otherEncounter.hasSeen.toString())
			&&
			this.wasSeen.toString().equals(otherEncounter.wasSeen.toString()));
	}

	public int hashCode()
	{
		// Order matters: swapping the seen and seeing entities usually gives a different hash,
		// just as equals treats them as different.
		return 31 * this.hasSeen.toString().hashCode() + this.wasSeen.toString().hashCode();
	}

	/**
	 * writes the encounter as Xml, ready to be exported
	 * 
	 * @return the encounter as an XML-string
	 */
	public String writeAsXML()
	{
		StringBuffer out = new StringBuffer();

		out.append(" <ENCOUNTER");
		out.append(" description = \"" + WriteableAsXML.escape(this.description) + "\"");
		out.append(">");
		if (this.coords != null)
			out.append(this.coords.writeAsXML());
		out.append(" </ENCOUNTER>\n");

		return out.toString();
	}
}
