package alrolin.myra.basic;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Base class of all things in the game that have a dbref,
 * an owner, a location and a sight.
 */
public abstract class Entity implements Comparable
{
	/**
	 * No bits set. The other type constants are distinct powers of two, so they can be combined
	 * with |.
	 */
	public static final int ENTITY_BASIC = 0;
	/**
	 * bitmask Entity is a static independent unit
	 */
	public static final int ENTITY_OUNIT = 1;
	/**
	 * bitmask Entity is a moving unit
	 */
	public static final int ENTITY_MUNIT = 2;
	/**
	 * bitmask Entity is a monster
	 */
	public static final int ENTITY_TUNIT = 4;
	/**
	 * bitmask Entity is a sea unit
	 */
	public static final int ENTITY_SUNIT = 8;
	/**
	 * bitmask Entity is a building
	 */
	public static final int ENTITY_BUILDING = 16;

	protected Dbref dbref;

	protected Player owner;

	protected Coords coords;
	
	protected int sight;

	public Entity()
	{
		this.owner = null;
		this.coords = null;
		// -1 is the sight used whenever none is given.
		this.sight = -1;
		dbref = new Dbref();
	}
	
	public Entity(Dbref dbref)
	{
		// Delegates with null owner and coords, so sight ends up -1.
		this(dbref, null, null, -1);
	}

	public Entity(int terrainSight)
	{
		this.owner = null;
		this.coords = null;
		this.dbref = new Dbref();
		this.sight = terrainSight;
	}

	/**
	 * creates a new Entity with a newly created dbref
	 *
	 * @param owner the owner of the Entity
	 * @param coords the coordinates of the location of the entity (not null)
	 * @param terrainSight the sight the entity has.
	 */
	public Entity(Player owner, Coords coords, int terrainSight)
	{
		this.owner = owner;
		this.dbref = new Dbref();
		this.coords = coords;
		this.sight = terrainSight;
	}

	/**
	 * creates a new Basic entity. WARNING: it is in the responsibility of the
	 * calling class that the dbref belongs to an entity which is not owned by
	 * owner yet!!
	 *
	 * @param dbref the dbref of the new Entity
	 * @param owner the owner of the new Entity
	 * @param coords the coordinates of the new Entity
	 * @param terrainSight ignored, the sight is set to -1
	 */
	public Entity(Dbref dbref, Player owner, Coords coords, int terrainSight)
	{
		this.dbref = dbref;
		this.owner = owner;
		this.coords = coords;
		this.sight = -1;
	}
	
	/**
	 * creates a new Basic entity. WARNING: it is in the responsibility of the
	 * calling class that the dbref belongs to an entity which is not owned by
	 * owner yet!!
	 *
	 * @param dbref the dbref of the new Entity
	 * @param owner the owner of the new Entity
	 * @param coords the coordinates of the new Entity
	 * @param terrainSight ignored, the sight is set to -1
	 */
	public Entity(int dbref, Player owner, Coords coords, int terrainSight)
	{
		try
		{
			// The requested dbref is used only if it is free and non-negative. Otherwise a fresh
			// one is assigned without notice, so getDbref() may differ from the argument.
			this.dbref = new Dbref(dbref);
		} catch (DbrefInUseException ex)
		{
			this.dbref = new Dbref();
		} catch (DbrefNegativeException ex)
		{
			this.dbref = new Dbref();
		}
		this.owner = owner;
		this.sight = -1;
		this.coords = coords;
	}

	/**
	 * Creates a new Entity instance from a String with X, Y and
	 * sight. If X and Y are not defined, default coordinates are
	 * used, if sight is not defined, it will be set to -1
	 * 
	 * @param s string from which the Entity is created in the order
	 * <code>x y sight</code>, all decimal
	 * @param owner owner of the new entity
	 */
	public Entity(String s, Player owner)
	{
		this.owner = owner;
		this.dbref = new Dbref();
		// Parses "x y sight". "3 4 2" gives (3,4) with sight 2; "3 4" gives (3,4) with sight -1;
		// "3" gives default coords with sight -1. A token that is not a number throws
		// NumberFormatException out of the constructor.
		StringTokenizer strTok = new StringTokenizer(s);
		try
		{
			this.coords = new Coords(Integer.parseInt(strTok.nextToken()), Integer.parseInt(strTok.nextToken()));
		} catch (NoSuchElementException ex)
		{
			this.coords = new Coords();
		}
		try
		{
			this.sight = Integer.parseInt(strTok.nextToken());
		} catch (NoSuchElementException ex)
		{
			this.sight = -1;
		}
	}

	/**
	 * sets the owner of the entity to owner
	 * 
	 * @param owner the new owner of the entity. If this is <code>null</code> the
	 * entity is no longer owned by any player
	 */
	public void setOwner(Player owner)
	{
		this.owner = owner;
	}

	/**
	 * returns the owner of the entity
	 *
	 * @return the owner of the entity or <code>null</code> if this entity has no owner
	 */
	public Player getOwner()
	{
		return this.owner;
	}

	/**
	 * returns the coordinates of the entity (a copy..)
	 * 
	 * @return a copy of the coordinates of the entity
	 */
	public Coords getCoords()
	{
		// Returns a copy, so callers cannot move the entity through the returned object.
		return new Coords(this.coords);
	}

	/**
	 * sets the coordinates of the entity to those of the given coords
	 * 
	 * @param coords the coordinates of the entity (a copy)
	 */
	public void setCoords(Coords coords)
	{
		// Stores a new Coords object, so later changes to the argument do not move the entity.
		this.setCoords(coords.x, coords.y);
	}

	/**
	 * returns the terrain sight of this entity
	 *
	 * @return the terrain sight of this entity
	 */
	public int getSight()
	{
		return sight;
	}

	/**
	 * returns the real sight of the entity on terrain (terrainSight + 1)
	 *
	 * @return the real sight of the entity on terrain
	 */
	public int getTerrainSight()
	{
		// One more than the stored sight: 2 gives 3, and the default -1 gives 0.
		return sight + 1;
	}

	/**
	 * sets the terrain sight to <code>sight</code>
	 *
	 * @param sight the sight to set
	 */
	public void setSight(int sight)
	{
		this.sight = sight;
	}

	/**
	 * sets the coordinates of the entity to x, y
	 * 
	 * @param x x-Coordinate of the entity
	 * @param y y-Coordinate of the entity
	 */
	public void setCoords(int x, int y)
	{
		this.coords = new Coords(x, y);
	}

	/**
	 * returns the dbref value of the entity
	 *
	 * @return the dbref of the entity
	 */
	public int getDbref()
	{
		return this.dbref.value();
	}

	/**
	 * returns the entity as a string
	 *
	 * @return the entity as a string
	 */
	public String toString()
	{
		// equals, hashCode and compareTo all rest on this string. Changing its format changes
		// entity identity and ordering.
		return "Entity (" + this.dbref + ", " + this.owner + ")";
	}

	/**
	 * Returns false except if the dbrefs and the owners
	 * of this and other are the same.
	 *
	 * @param other the other Object to compare
	 * @return true if the string forms of this object and other are the same
	 */
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || (this.getClass() != other.getClass()))
		{
			return false;
		}

		Entity otherEntity = (Entity) other;

		// Equal only for the same runtime class with the same dbref and owner text.
		if (this.toString().equals(otherEntity.toString()))
			return true;
		else
			return false;
	}

	public int hashCode()
	{
		return this.toString().hashCode();
	}

	/**
	 * returns an int describing the order of this and other
	 * based on their string forms. Needed to implement comparable.
	 *
	 * @param other other object to compare.
	 * @return a negative number if this is "smaller" than other, 0
	 * if they are equal and a positiv number if this is
	 * "bigger" than other.
	 */
	public int compareTo(Object other)
	{
		// Unlike equals, this compares against any object's toString(), including other classes.
		return this.toString().compareTo(other.toString());
	}

	/**
	 * returns the the Entity as a string so it can be saved
	 * to a file and later re-constructed in the constructor
	 * Entity(String)
	 * 
	 * @return the string containing the entity
	 */
	public String getStringForFile()
	{
		// Format read back by Entity(String, Player). Dbref and owner are not written, so a
		// reloaded entity gets a new dbref. coords must not be null here.
		return Integer.toString(this.coords.x) + " " + Integer.toString(this.coords.y)
						+ " " + Integer.toString(this.sight);
	}
	
	public abstract boolean detects(Entity entity);
}
