package alrolin.myra.basic;

import java.util.EventObject;

/** Event fired by a Map. It is a notification class,
 * which may occur at any change or at user action.
 */
public class MapEvent extends EventObject
{
	/**
	 * Event type codes returned by getType(). 8 is not assigned.
	 */
	public static final int MAP_HEX_CLICKED = 0;
	public static final int MAP_HEX_DOUBLECLICKED = 1;
	public static final int MAP_HEX_DRAGGED = 2;
	public static final int MAP_HEX_CURSOR = 3;	//mouse over or cursor
	public static final int MAP_HEX_HIGHLIGHTED = 4;	//hex was marked/emphasized
	public static final int MAP_HEX_SELECTED = 5;
	public static final int MAP_NEW_MAP = 6;	//full new map send
	public static final int MAP_NEW_ENTITY = 7;
	public static final int MAP_HEX_CHANGED = 9;
	public static final int MAP_ENTITY_CHANGED = 10;

	/**
	 * A modifiers value, not a type. It can share the value 1 with MAP_HEX_DOUBLECLICKED.
	 */
	public static final int MAP_GF_AFFECTED = 1;
	
	private Coords c;
	private Entity entity;
	private int type;
	private int modifiers;
	public MapEvent(Object source, Coords c, Entity entity, int type, int modifiers)
	{
		super(source);
		this.c = c;
		this.entity = entity;
		this.type = type;
		this.modifiers = modifiers;
	}
	public int getType() { return type; }
	public int getModifiers() { return modifiers; }
	public Coords getCoords() { return c; }
	public Entity getEntity() { return entity; }
	/**
	 * Throws ClassCastException if the source is not a Map.
	 */
	public Map getMap() { return (Map)source; }
	public Object getSource() { return source; }
}
