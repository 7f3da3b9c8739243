package alrolin.myra.basic;

import java.util.EventObject;

/**
 * class representing an event caused by an Entity
 */
public class EntityEvent extends EventObject
{
	/**
	 * Values for type. The constructor does not check that type is one of them.
	 */
	public final static int ENTITY_CLAN_SELECTED = 0;
	public final static int ENTITY_UNIT_SELECTED = 1;
	public final static int ENTITY_BUILDING_SELECTED = 2;

	/**
	 * Stored and returned as the same reference, not copied.
	 */
	private Coords c;
	private Entity entity;
	private int type, modifiers;
	private String shortName;

	/**
	 * creates a new event caused by source (of class Object) to
	 * be announced to the owner of entity
	 *
	 * @param source the object that created the event
	 * @param c the coordinates of the entity
	 * @param entity the entity that is the reason behind the event
	 * @param shortName the shortName of the entity
	 * @param type the type of the event (one of the ENTITY_XXX constants of this class)
	 * @param modifiers bitmask for the modifiers used to create the event
	 */
	public EntityEvent(Object source, Coords c, Entity entity, String shortName, int type, int modifiers)
	{
		super(source);
		this.c = c;
		this.entity = entity;
		this.type = type;
		this.modifiers = modifiers;
		this.shortName = shortName;
	}

	/**
	 * returns the type of the event, represented by one of the constants
	 *
	 * @return the type of the event
	 */
	public int getType()
	{
		return this.type;
	}

	public int getModifiers()
	{
		return this.modifiers;
	}

	/**
	 * returns the coords stored in this event
	 *
	 * @return the coords of the entity
	 */
	public Coords getCoords()
	{
		return this.c;
	}
	
	public Entity getEntity()
	{
		return this.entity;
	}
	
	/**
	 * returns the source of the event
	 * 
	 * @return the source of the event
	 */
	public Object getSource()
	{
		// Reads the source field inherited from EventObject, as set by super(source).
		return this.source;
	}

	/**
	 * returns shortname of entity
	 * @return shortname of entity
	 */
	public String getShortName()
	{
		return this.shortName;
	}

}
