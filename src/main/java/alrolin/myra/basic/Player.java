package alrolin.myra.basic;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
*
* Represents a player in the game.<br>
*
**/


public class Player
 {
 
    
 //.............................................................attributes.....
 

 private Game game;
 
 /**
  * Visible area of this player; it is never written out as such, because read() replaces it with
  * an empty Map.
  */
 private Map sightMap;
 /**
  * Map kept across turns; write() and read() store it in a separate file.
  */
 private Map historicMap; 
 
 /**
  * Holds Entity objects and never null, because addEntity and takeEntity reject null. writeAsXML
  * casts every element to WriteableAsXML.
  */
 private Vector entities;  
 
 private String shortName;
 private String longName;
 
 private String playerName;
 private String playerAddress;
 private String playerEmail;
  
 private long money;
 
 public Color color;
 
 
 //.................................................................constructors.....
 
 
 /**
 *
 * The object created by this constructor is intended
 * for use by the engine. A second constructor is called
 * by the XML parser!
 *
 **/
 
 public Player (Game game)
  {
   this.game = game;

   sightMap = new Map ();
   historicMap = new Map ();

   entities = new Vector ();
  
   shortName = new String ("??");
   longName  = new String ("unnamed");
 
   playerName = new String ("Fred Feuerstein");
   playerAddress = new String ("Felsenhoehle 23, 12345 Geroellheim");
   playerEmail = new String ("fred@feuerstein.ist.nett");
  
   money = 0;
  
   // Not saved by write() or writeAsXML, so a player gets a new random colour each time it is
   // created or loaded.
   color = new Color ((float) Math.random (), (float) Math.random (), (float) Math.random ());
  
  }
	

 /**
 *
 * Returns a pointer to the class Game.
 *
 **/
	
 public Game getGame ()
  {
   return game;
  }


 //...........................................................instance methods.....


 /**
 *
 * Returns and set pointers to and from
 * the map observed by the player.
 *
 **/
  
 public Map getSightMap ()
  {
   return sightMap;
  }
  
 public void setSightMap (Map m)
  {
   sightMap = m;
  }
	
	
 public Map getHistoricMap ()
  {
   return historicMap;
  }
  
 public void setHistoricMap (Map m)
  {
   historicMap = m;
  }
	
  
 public String getShortName ()
  {
   return shortName;
  }
  
  
 public void setShortName (String s)
  {
   shortName = s;
  }
  
  
 public String getLongName ()
  {
   return longName;
  }
  
  
 public void setLongName (String s)
  {
   longName = s;
  }
  
  
 /**
 *
 * Tests if a string is the short name of this player.
 *
 **/
  
 public boolean isShortName (String s)
  {
   return shortName.equals (s);
  }

 
 public String getPlayerName ()
  {
   return playerName;
  }

 
 public void setPlayerName (String s)
  {
   playerName = s;
  }
  

 public String getPlayerAddress ()
  {
   return playerAddress;
  }

  
 public void setPlayerAddress (String s)
  {
   playerAddress = s;
  }
  
  
 public String getPlayerEmail ()
  {
   return playerEmail;
  }

  
 public void setPlayerEmail (String s)
  {
   playerEmail = s;
  }
  
  
 public long getMoney ()
  {
   return money;
  }

 public void setMoney (long m)
  {
   money = m;
  }


 /**
 *
 * This method returns 
 * <i>false</i> if you try to spend
 * more money than you own. Otherwise the amount is
 * decuted and <i>true</i> is returned.
 *
 **/
    
 public boolean spendMoney (long m)
  {
   // Spending the whole balance is allowed: with money 100, m = 100 leaves 0 and m = 101 is
   // refused with money unchanged.
   if (money - m < 0)
    {
     return false;
    }
    
   money = money - m;
   return true;
  }


 /**
 *
 * This method prevents the player from
 * being able to spend a negative amount
 * of money.
 *
 * see spendMoney (long m)
 *
 **/
  
 public boolean spendMoney (int m)
  {
   // Negative amounts are refused before the balance test, so this overload can never raise money.
   if (m < 0) return false;
   if (money - m < 0)
    {
     return false;
    }
   money = money - m;
   return true;
  }


/**
*
* Adds the amount <i>m</i> to the money owned
* by the player. Negative amounts are refused
* and <i>false</i> is returned.
*
**/

 public boolean payMoney (long m)
  {
   if (m < 0)
    {
     return false;
    }
   
   money += m;

   return true;
  }


/**
*
* Adds the amount <i>m</i> to the money owned
* by the player. Negative amounts are refused
* and <i>false</i> is returned.
*
* see payMoney (long m)
*
**/

 public boolean payMoney (int m)
  {
   if (m < 0)
    {
     return false;
    }
    
   money += m;

   return true;
  }

  
 /**
 *
 * Returns the short name of the player.
 *
 **/
  
 public String toString ()
  {
   return shortName;
  }
  
  
 /**
 *
 * Checks two players for equality. Players
 * are equal if their shortNames are equal.
 *
 **/
  
 public boolean equals (Object o)
  {	
   if (this == o) return true;
   if ((o == null) || (getClass () != o.getClass ())) return false;
   Player p = (Player) o;
	
   // Identity is the short name alone, so two players sharing a short name count as the same
   // player.
   return this.toString ().equals (p.toString ());
  }

 public int hashCode ()
  {
   // Derived from the short name to match equals. Renaming a player while it sits in a hashed
   // collection leaves it under the old hash.
   return String.valueOf (toString ()).hashCode ();
  }
  

 /**
 *
 * Adds an entity to a player. If the entity
 * has coords != null and the coords are defined
 * on the the map, the entity is added in the
 * corresponding Hex am the map.<br>
 *
 **/
  
 public void addEntity (Entity entity)
  {
   if (entity == null) return;
   // Duplicates are not checked; adding the same entity twice stores it twice.
   entities.add (entity);
   if (entity.getCoords () == null) return;
   // An entity whose coordinates lie off the map is still kept in the list but sits on no hex.
   if (game.map.hasHexAt (entity.getCoords ()))
    {
     game.map.getHexAt (entity.getCoords ()).addEntity (entity);
    } 
  }

  
 /**
 *
 * Takes an entity to a player. The owner of the
 * entity is NOT changed.
 *
 **/
  
 public void takeEntity (Entity entity)
  {
   if (entity == null)
    {
     return;
    } 
   // Touches neither the hex nor the owner field, unlike addEntity.
   entities.add (entity);
  }

  
 /**
 *
 * Enables you to iterate though the entities owned
 * by a player.
 * 
 **/
  
 public Enumeration getEntities ()
  {
   return entities.elements ();
  }

  
 /**
 *
 * Check whether there is any unit belonging to the
 * player.
 *
 **/
  
 public boolean hasEntities ()
  {
   return entities.size () > 0;
  }

  
 /**
 *
 * Enables you to retrieve an entity identified by a dbref.
 *
 **/
  
 public Entity getEntityByDbref (int dbref)
  {
   // Negative dbrefs never match. Otherwise the first entity with that dbref wins.
   if (dbref < 0) return null;
   Enumeration e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity a = (Entity) e.nextElement ();
     if (a.getDbref () == dbref) return a;
    }
   return null;
  }  

 
 public boolean ridEntity (Entity entity)
  {
   if (entity == null) return false; 
   // Drops the entity from the list only; it stays on its hex.
   return entities.remove (entity);
  }


 /**
 *
 * Enables a player to retreat an entity form the world.
 * The entity is also removed from the hex it stands on.<br>
 *
 **/
  
 public boolean removeEntity (Entity entity)
  {
   // Null is never stored, so this returns false.
   if (entity == null) return entities.remove (entity);
   
   if (entity.getCoords () != null)
    {
     if (game.map.hasHexAt (entity.getCoords ()))
      {
       game.map.getHexAt (entity.getCoords ()).removeEntity (entity);
      } 
    }
    
   return entities.remove (entity);
  }


 public boolean removeEntity (int dbref)
  {
   // An unknown or negative dbref resolves to null, so this returns false.
   return removeEntity (getEntityByDbref (dbref));
  }


/**
*
* Hand an entity over to another player. The owner
* atrtribute of the entity is set accordingly.<br>
*
* !!! DON'T FORGET TO SET ORDERS TO NULL !!!
*
**/

 public void transferEntityTo (Entity entity, Player p)
  {
   p.addEntity (entity);
   removeEntity (entity);
   // The owner is set last, so during addEntity and removeEntity the entity still reports this
   // player as its owner.
   entity.setOwner (p);
  }


 /**
  * A null target discards entities of that kind from their hex and from this player. A non-null
  * target receives them through takeEntity, so they stay on their hex and keep their old owner
  * field.
  */
 public void removeAllEntities (Player buildings, Player units)
  {
   Iterator iterator = entities.iterator ();
   
   while (iterator.hasNext ())
    {
     Entity entity = (Entity) iterator.next ();

     if (entity instanceof Building)
      {
       if (buildings == null)
        {
         if (entity.getCoords () != null)
          {
           if (game.map.hasHexAt (entity.getCoords ()))
            {
             game.map.getHexAt (entity.getCoords ()).ridEntity (entity);
            }
          }
         // Removing through the iterator keeps the running iteration over the Vector valid.
         iterator.remove ();
        }
       else
        {
         buildings.takeEntity (entity);
         iterator.remove ();
        }
      }
     else
      {
       if (units == null)
        {
         if (entity.getCoords () != null)
          {
           if (game.map.hasHexAt (entity.getCoords ()))
            {
             game.map.getHexAt (entity.getCoords ()).ridEntity (entity);
            }
          }
         iterator.remove ();
        }
       else
        {
         units.takeEntity (entity);
         iterator.remove ();
        } 
      }
    } 
  } 

  
 public boolean unitNumberInUse (int number)
  {
   Enumeration e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     // Only MUnit numbers are compared; other entity kinds cannot block a number.
     if (entity instanceof MUnit)
      if (((MUnit) entity).getNumber () == number) return true;
    } 
   return false;
  }


 /**
 *
 * This method stores the instance of class Player
 * into "File file". Two further files are created in
 * the same directory, containing the sight and the
 * historic map, named &lt;shortName&gt;-sight.map and
 * &lt;shortName&gt;-historic.map.
 *
 **/
  
 public void write (File file) throws IOException
  {
   int oUnitCount = 0;
   int mUnitCount = 0;
   int sUnitCount = 0;
   int buildingCount = 0;
 
   BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (file)));
  
   // Format marker that read() parses as the first line. The line order below must match read()
   // exactly.
   bw.write (String.valueOf (0));
   bw.newLine ();
   bw.write (shortName);
   bw.newLine ();
   bw.write (longName);
   bw.newLine ();
   bw.write (playerName);
   bw.newLine ();
   bw.write (playerAddress);
   bw.newLine ();
   bw.write (playerEmail);
   bw.newLine ();
   bw.write (String.valueOf (money));
   bw.newLine ();
   
   // Map files are named after the short name, so two players with the same short name overwrite
   // each other's map files in one directory.
   String mapFileName = new StringBuffer ()
    .append (shortName)
    .append ("-")
    .append ("sight.map")
    .toString ();
   
   bw.write  (mapFileName);
   bw.newLine ();
   
   String path = new StringBuffer ()
    .append (file.getAbsoluteFile ().getParent ())
    .append (File.separator)
    .append (mapFileName)
    .toString ();
   
   File sightMapFile = new File (path);
   
   sightMap.write (sightMapFile);

   String historicMapFileName = new StringBuffer ()
    .append (shortName)
    .append ("-")
    .append ("historic.map")
    .toString ();

   bw.write (historicMapFileName);
   bw.newLine ();
   
   String historicMapPath =  new StringBuffer ()
    .append (file.getAbsoluteFile ().getParent ())
    .append (File.separator)
    .append (historicMapFileName)
    .toString ();

   File historicMapFile = new File (historicMapPath);
   
   historicMap.write (historicMapFile);

   // Counts come first because each section in the file is preceded by its length. Entities that
   // are none of the four kinds are not saved.
   Enumeration e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity instanceof OUnit) oUnitCount++;
     if (entity instanceof MUnit) mUnitCount++;
     if (entity instanceof SUnit) sUnitCount++;
     if (entity instanceof Building) buildingCount++;
    } 
   
   bw.write (String.valueOf (oUnitCount));
   bw.newLine ();

   e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity instanceof OUnit)
      {
       bw.write (((OUnit) entity).getStringForFile ());
       bw.newLine ();
      } 
    } 

   bw.write (String.valueOf (mUnitCount));
   bw.newLine ();

   e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity instanceof MUnit)
      {
       bw.write (((MUnit) entity).getStringForFile ());
       bw.newLine ();           
      } 
    } 

   bw.write (String.valueOf (sUnitCount));
   bw.newLine ();

   e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity instanceof SUnit)
      {
       bw.write (((SUnit) entity).getStringForFile ());
       bw.newLine ();
      } 
    }

   bw.write (String.valueOf (buildingCount));
   bw.newLine ();

   e = entities.elements ();
   while (e.hasMoreElements ())
    {
     Entity entity = (Entity) e.nextElement ();
     if (entity instanceof Building)
      {
       bw.write (((Building) entity).getStringForFile ());
       bw.newLine ();
      } 
    } 

   bw.flush ();
   bw.close ();
  }


/**
*
* This method returns a string representing the object 
* for use in xml files.
*
**/


public String writeAsXML ()
 {
  StringBuffer sb = new StringBuffer ();
  
  sb.append (" <PLAYER ");

  sb.append ("shortname =\"").append (WriteableAsXML.escape (shortName)).append ("\" ");
  sb.append ("longname = \"").append (WriteableAsXML.escape (longName)).append ("\" ");
  sb.append ("playername = \"").append (WriteableAsXML.escape (playerName)).append ("\" ");
  sb.append ("playeraddress = \"").append (WriteableAsXML.escape (playerAddress)).append ("\" ");
  sb.append ("playeremail = \"").append (WriteableAsXML.escape (playerEmail)).append ("\" ");
  sb.append ("money = \"").append (money).append ("\" ");
  sb.append (">\n");

  // A missing map still yields an empty element, so the output keeps the same structure.
  if (historicMap != null)
   {
    sb.append (historicMap.writeAsXML ());
   }
  else
   {
    sb.append ("<MAP></MAP>");
   }

  if (sightMap != null)
   {
    sb.append (sightMap.writeHexlistAsXML ());
   }
  else
   {
    sb.append ("<HEXLIST></HEXLIST>");
   }

  Enumeration e = entities.elements ();
  while (e.hasMoreElements ())
   {
    // Every stored entity must implement WriteableAsXML, or this cast throws.
    WriteableAsXML object = (WriteableAsXML) e.nextElement ();
    sb.append (object.writeAsXML ());
   }

  sb.append (" </PLAYER>\n");

  return sb.toString ();
 }


public String writeTurnReportAsXML ()
 {
  StringBuffer sb = new StringBuffer ();

  sb.append ("<TURNREPORT turn=\"").append (game.getTurn ()).append ("\">\n");
  
  sb.append (" <PLAYER ");

  sb.append ("shortname =\"").append (WriteableAsXML.escape (shortName)).append ("\" ");
  sb.append ("longname = \"").append (WriteableAsXML.escape (longName)).append ("\" ");
  sb.append ("playername = \"").append (WriteableAsXML.escape (playerName)).append ("\" ");
  sb.append ("playeraddress = \"").append (WriteableAsXML.escape (playerAddress)).append ("\" ");
  sb.append ("playeremail = \"").append (WriteableAsXML.escape (playerEmail)).append ("\" ");
  sb.append ("money = \"").append (money).append ("\" ");
  sb.append (">\n");

  if (historicMap != null)
   {
    sb.append (historicMap.writeAsXML ());
   }
  else
   {
    sb.append ("<MAP></MAP>");
   }

  if (sightMap != null)
   {
    sb.append (sightMap.writeHexlistAsXML ());
   }
  else
   {
    sb.append ("<HEXLIST></HEXLIST>");
   }

  Enumeration e = entities.elements ();
  while (e.hasMoreElements ())
   {
    WriteableAsXML object = (WriteableAsXML) e.nextElement ();
    // Turn reports leave out TUnits; writeAsXML keeps them.
    if (object instanceof TUnit) continue;
    sb.append (object.writeAsXML ());
   }

  sb.append (" </PLAYER>\n");
  sb.append ("</TURNREPORT>\n");

  return sb.toString ();
 }


 
 
/**
*
* Constructor needed by xml-parser, DON'T use it for other
* purposes.
*
* Generates a player and sets the attributes.
*
**/
 
 public Player (Hashtable h)
  {
   // Game and both maps stay null. addEntity dereferences game for entities with coordinates, and
   // read() uses historicMap.
   game = null;

   sightMap = null;
   historicMap = null;

   entities = new Vector ();
  
   color = new Color ((float) Math.random (), (float) Math.random (), (float) Math.random ());

   // Lower-case keys win over upper-case ones. A missing short name becomes "??" and other missing
   // texts become "".
   String help = (String) h.get (new String ("shortname"));
   if (help == null) help = (String) h.get (new String ("SHORTNAME"));
   if (help == null) shortName = "??";
   else shortName = help;

   help = (String) h.get (new String ("longname"));
   if (help == null) help = (String) h.get (new String ("LONGNAME"));
   if (help == null) longName = "";
   else longName = help;
  
   help = (String) h.get (new String ("playername"));
   if (help == null) help = (String) h.get (new String ("PLAYERNAME"));
   if (help == null) playerName = "";
   else playerName = help;

   help = (String) h.get (new String ("playeraddress"));
   if (help == null) help = (String) h.get (new String ("PLAYERADDRESS"));
   if (help == null) playerAddress = "";
   else playerAddress = help;

   help = (String) h.get (new String ("playeremail"));
   if (help == null) help = (String) h.get (new String ("PLAYEREMAIL"));
   if (help == null) playerEmail = "";
   else playerEmail = help;

   help = (String) h.get (new String ("money"));
   if (help == null) help = (String) h.get (new String ("MONEY"));
   if (help == null) money = 0;
   else
    {
     // Unparsable money falls back to 0 instead of failing the whole parse.
     try	{money = Long.parseLong (help);}
     catch (Exception e) {money = 0;}
    }
  }

 /**
 *
 * This method reads a save file and sets the attributes
 * of the player accordingly.<br>
 *
 * Returns "false" if a number in the saved game cannot
 * be parsed and "true" otherwise.
 *
 **/  
  
 public boolean read (File file) throws IOException
  {
   int i, count; 
   
   // Entities are appended to the existing list, and fields read before a parse failure stay
   // overwritten.
   BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (file)));
   
   String s = br.readLine ();
   // At end of file readLine returns null, and parsing null throws NumberFormatException, so a
   // truncated file also makes this return false.
   try {i = Integer.parseInt (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
  
   shortName = br.readLine ();
   longName  = br.readLine ();
   playerName  = br.readLine ();
   playerAddress  = br.readLine ();
   playerEmail  = br.readLine ();

   s = br.readLine ();
   try {money = Long.parseLong (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
   
   // The sight map is rebuilt elsewhere, so its file name is skipped and an empty Map is used.
   br.readLine (); // name of the sight map file, the sight map is derived
   sightMap = new Map (); 
   
   String historicMapFileName = br.readLine ();
   String path =  new StringBuffer ()
    .append (file.getAbsoluteFile ().getParent ())
    .append (File.separator)
    .append (historicMapFileName)
    .toString ();

   File historicMapFile = new File (path);

   historicMap.read (historicMapFile);
   
   s = br.readLine ();
   try {count = Integer.parseInt (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
   // Each unit is added through addEntity, so it is also placed on its hex of the game map.
   for (i = 1;i <= count;i++)
    {
     String s2 = br.readLine ();
     addEntity (new OUnit (s2, this));
    }

   s = br.readLine ();
   try {count = Integer.parseInt (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
   for (i = 1;i <= count;i++)
    {
     String s2 = br.readLine ();
     MUnit helpMUnit = new MUnit (s2, this);
     // Movement orders are set up against the game map before the unit is placed.
     helpMUnit.initMovementOrders (game.getMap ());
     addEntity (helpMUnit);
    }

   s = br.readLine ();
   try {count = Integer.parseInt (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
   for (i = 1;i <= count;i++)
    {
     String s2 = br.readLine ();
     addEntity (new SUnit (s2, this));
    }

   s = br.readLine ();
   try {count = Integer.parseInt (s);}
   catch (NumberFormatException numex) {br.close (); return false;}
   for (i = 1;i <= count;i++)
    {
     String s2 = br.readLine ();
     addEntity (new Building (s2, this));
    }
  
   br.close ();
   return true;
  }
 }
