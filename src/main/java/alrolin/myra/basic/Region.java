/*
 * Keeps the entities standing on one hex in insertion order, with lookup by index, dbref or owner
 * and removal by object or dbref. The owner of the region comes from its first OUnit, and liberate
 * drops each OUnit both from this region and from its owner's entity list, so the two stay in
 * step.
 */
package alrolin.myra.basic;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
*
* A class representing multible entities occupying one hex.
* 
**/


public class Region
 {


  private Vector entities; /* Don't forget to create this object !!! */
  
  
 //.................................................................................
  
  
  public Region ()
   {
    entities = new Vector ();
   }
  
  
  
 //.................................................................................
  
  
 public void addEntity (Entity entity)
  {
   entities.add (entity);
  }

  
 /**
 *
 * returns the number of entities
 *
 **/
		
 public int getEntityCount ()
  {
   return entities.size ();
  }

  
 public boolean hasEntities ()
  {
   return entities.size () > 0;
  }


 public Entity getEntity (int a)
  {
   // Indexes at or past the end give null; the index must not be negative.
   if (a < entities.size ())
    {
		return (Entity) entities.elementAt (a);
	  }
	 else return null;  
  }


 public Entity getEntityByDbref (int dbref)
  {
   // Negative dbrefs never match; otherwise the first entity with that dbref is returned, or null.
   if (dbref < 0) return null;
   Enumeration e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity.getDbref () == dbref) return entity;
    }
   return null;
  }

    
 public Vector getEntitiesByOwner (Player owner)
  {
   // Owners are compared by reference, not with Player.equals, so another Player object with the
   // same short name won't match; an owner without entities here gives an empty vector.
   Vector vec = new Vector (3);
   Enumeration e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity.getOwner () == owner) vec.add (entity);
    }
   return vec;
  }

    
 public Enumeration getEntities ()
  {
   return entities.elements ();
  }

  
 /**
 *
 * Removes an entity from the region.
 *
 * see ridEntity (Entity entity)
 *
 **/
		
 public boolean removeEntity (Entity entity)
  {
   if (entity != null)
    {
     return entities.remove (entity);
    }
   return false;
  }
  
  
 public boolean removeEntity (int dbref)
  {
   // Only the first entity carrying this dbref is removed.
   Entity entity = getEntityByDbref (dbref);
   if (entity != null)
    {
     return entities.remove (entity);
    }
   return false;
  }

  
 /**
 *
 * Removes an entity from the region.
 *
 * see removeEntity (Entity entity)
 *
 **/
  
 public boolean ridEntity (Entity entity)
  {
   if (entity != null)
    {
     return entities.remove (entity);
    }
   return false;
  }

  
 public void liberate ()
  {
   // Removing through the iterator lets the vector shrink during the walk; each OUnit's owner must
   // be non-null.
   Iterator iterator = entities.iterator ();
   while (iterator.hasNext ())
    {
     Entity entity = (Entity) iterator.next ();
     if (entity instanceof OUnit)
      {
       entity.getOwner ().ridEntity (entity);
       iterator.remove ();
      }
    } 
  }

  
 /**
 *
 * Returns the owner of the region.
 *
 **/
  
 public Player getOwner ()
  {
   // Null when no OUnit is present, even if other entities are.
   Enumeration entities = getEntities ();
   while (entities.hasMoreElements ())
    {
     Entity ent = (Entity) entities.nextElement ();
     if (ent instanceof OUnit)
      {
       return ent.getOwner ();
      }
    } 
   return null;
  }
  
  
 public String toString ()
  {
   return new StringBuffer ()
    .append ("Region (")
    .append (entities.toString ())
    .append (")")
    .toString ();
  }


 }
