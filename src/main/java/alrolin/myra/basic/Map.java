/*
 * Holds a hex map as two lists, BasicHex cells and GF objects, each found by scanning for matching
 * Coords, plus a bounding box that each insertion can only widen. insertHex keeps river, road and
 * bridge flags in step between a hex and its existing neighbours, so cells should be added through
 * it rather than placed directly. read and write use one binary layout of a GF section then a hex
 * section, while merge reads bare hex records until the end of the file. User actions and content
 * changes become MapEvents sent to a listener list that is static and so shared by every Map
 * instance.
 */
package alrolin.myra.basic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** Map, gives generic Map-functions.
 */
public class Map
{
	public static final int MAP_HEX_CLICK         =  1;
	public static final int MAP_HEX_DOUBLECLICK   =  2;
	public static final int MAP_HEX_DRAG          =  4;
	public static final int MAP_HEX_KEY_SELECT    =  8;
	public static final int MAP_NEW_MAP           = 16;

	/**
	 * BasicHex cells, at most one per Coords because only insertHex adds to it and it rejects or
	 * replaces an occupied cell.
	 */
	private Vector hexes;
	/**
	 * Lowest x and lowest y seen, tracked per axis, so the corner need not be an existing hex;
	 * null until the first hex or GF insertion, and removals never shrink it.
	 */
	private Coords loBounds;
	private Coords hiBounds;

	/**
	 * Static, so a listener registered through any Map receives the events of every Map; the event
	 * source tells them apart.
	 */
	private static Vector mapListeners = new Vector();
	/**
	 * GFs in insertion order; getGF1 and every first-match lookup depend on that order.
	 */
	protected Vector gfs;

	/**
	 * Reads raw BasicHex records with no count header and stops only at end of file; returns how
	 * many were inserted, e.g. 10 records where 3 cells overlap and overwrite is false gives 7.
	 */
	public int merge(File file, boolean overwrite) throws IOException
	{
		int nHexes=0;
		DataInputStream is = new DataInputStream(new FileInputStream(file));

		try
		{
			for(;;)
			{
				// Any IOException other than EOFException propagates, after finally has closed the
				// stream.
				BasicHex hex = new BasicHex(is);
				if(insertHex(hex, overwrite))
					nHexes++;
			}
		}
		catch(EOFException e)
		{
			System.out.println(nHexes+" Hexes merged.\n");
			return nHexes;
		}
		finally
		{
			is.close();
		}
	}

	public Map()
	{
		hexes = new Vector();
		gfs = new Vector();
		loBounds = null;
		hiBounds = null;
	}

	/**
	 * Failures from read propagate out of the constructor.
	 */
	public Map(File file) throws IOException
	{
		hexes = new Vector();
		gfs = new Vector();
		loBounds = null;
		hiBounds = null;
		read(file);
	}

	public Enumeration getHexes()
	{
		return hexes.elements();
	}
	/** do we have Hexes?
	 */
	public boolean isEmpty()
	{
		return hexes.size() == 0;
	}
	/** do we have a Hex at (x, y)?
	 */
	public boolean hasHexAt(Coords c)
	{
		for(Enumeration e=hexes.elements(); e.hasMoreElements();)
			if(((BasicHex)e.nextElement()).getCoords().equals(c))
				return true;
		return false;
	}
	/** get hex at (x, y)
	 */
	public BasicHex getHexAt(Coords c)
	{
		for(Enumeration e=hexes.elements(); e.hasMoreElements();)
		{
			BasicHex h = (BasicHex) e.nextElement();
			if(h.getCoords().equals(c))
				return h;
		}
		return null;
	}

	/**
	 * True only for an existing non-water hex with at least one existing water neighbour among
	 * directions 1 to 6; missing neighbours are skipped.
	 */
	public boolean isCoast(Coords vector)
	{	
		Coords dir;
		BasicHex hex = getHexAt(vector);
		if(hex == null || hex.getTerrain()==null || hex.getTerrain().isWater())	
			return false;
		else
		{
			for(int i=1; i<=6; i++)
			{	
				dir = vector.translated(i);
				hex = getHexAt(dir);
				if(hex!=null && hex.getTerrain().isWater())
					return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of isCoast: a non-land hex with at least one existing land neighbour.
	 */
	public boolean isShoreline(Coords vector)
	{

		Coords dir;
		BasicHex hex = getHexAt(vector);
		if(hex == null || hex.getTerrain()==null || hex.getTerrain().isLand())	
			return false;
		else
		{
			for(int i=1; i<=6; i++)
			{	
				dir = vector.translated(i);
				hex = getHexAt(dir);
				if(hex!=null && hex.getTerrain().isLand())
					return true;
			}
		}
		return false;
	}	

	/** Is Position (x/y) a non-land hex next to at least one land hex
	 * owned by the player?
	 */
	public boolean isOwnShoreline(Coords vector, Player player)
	{
		Coords dir;
		BasicHex hex = getHexAt(vector);
		if(hex == null || hex.getTerrain()==null || hex.getTerrain().isLand())	
			return false;
		else
		{
			for(int i=1; i<=6; i++)
			{	
				dir = vector.translated(i);
				hex = getHexAt(dir);
				// Ownership is compared by toString, so different Player objects with equal text
				// count as the same owner.
				if(hex!=null && hex.getOwner()!=null && hex.getTerrain().isLand())
					if(hex.getOwner().toString().equals(player.toString()))
						return true;
			}
		}
		return false;
	}	

	/** upper left corner of map
	 */
	public Coords getUpperLeftCoords()
	{
		// Returns a new Coords, so callers can change it without moving the map's bounds.
		if(loBounds == null)
			return null;
		else
			return new Coords(loBounds);
	}
	/** lower right corner of map
	 */
	public Coords getLowerRightCoords()
	{
		if(hiBounds == null)
			return null;
		return new Coords(hiBounds);
	}

	/** insert Hex into Map, no overwrite
	 * @see Map#insertHex(BasicHex, boolean)
	 */
	public boolean insertHex(BasicHex hex)
	{
		return insertHex(hex, false);
	}

	/** insert Hex in map, optional overwrite
	 */
	public boolean insertHex(BasicHex hex, boolean overwrite)
	{
		// Returns false for a null hex, null coordinates, or an occupied cell without overwrite;
		// otherwise stores the hex, fires MAP_HEX_CHANGED and returns true.
		if(hex == null)
			return false;

		Coords c = hex.getCoords();
		if(c == null)
			return false;

		if(hasHexAt(c))
		{
			if(!overwrite)
				return false;
			else
			{
				int di, i;
				
				BasicHex tmp = getHexAt(c);
				// Removes by the index of the found object, which lets the replacement take the
				// cell.
				i = hexes.indexOf(tmp);
				hexes.remove(i);
				for(di=1; di<=6; di++)
				{
					tmp = getHexAt(hex.getCoords().translated(di));
					if(tmp!=null)
					{
						// Pairs each direction with the one three steps on in the 1 to 6 cycle: di
						// 1 gives 4, 3 gives 6, 4 gives 1, 6 gives 3.
						i = ((di+2)%6)+1;
						// On overwrite the new hex's river, road and bridge flags are pushed onto
						// the paired sides of its neighbours; rampart flags are not synced.
						tmp.getTerrain().setRiver(i, hex.getTerrain().hasRiver(di));
						tmp.getTerrain().setRoad(i, hex.getTerrain().hasRoad(di));
						tmp.getTerrain().setBridge(i, hex.getTerrain().hasBridge(di));
					}
				}
				hexes.add(hex);
				processMapEvent(new MapEvent(this, c, null , MapEvent.MAP_HEX_CHANGED, 0));
			}
		}
		else
		{
			// Bounds widen per axis: hexes at (3,7) then (5,2) give lower (3,2) and upper (5,7).
			// The copy keeps the bounds from sharing the hex's own Coords.
			if(loBounds == null)
				loBounds = new Coords(c);
			else
			{
				if(c.x < loBounds.x)
					loBounds.x = c.x;
				if(c.y < loBounds.y)
					loBounds.y = c.y;
			}
			if(hiBounds == null)
				hiBounds = new Coords(c);
			else
			{
				if(c.x > hiBounds.x)
					hiBounds.x = c.x;
				if(c.y > hiBounds.y)
					hiBounds.y = c.y;
			}
	
			BasicHex tmp;
			for(int di=1; di<=6; di++)
			{
				tmp = getHexAt(hex.getCoords().translated(di));
				if(tmp!=null)
				{
					int i = ((di+2)%6)+1;
					// A fresh hex takes its neighbours' flags for the paired sides, replacing its
					// own; sides with no neighbour keep what it carried.
					hex.getTerrain().setRiver(di, tmp.getTerrain().hasRiver(i));
					hex.getTerrain().setRoad(di, tmp.getTerrain().hasRoad(i));
					hex.getTerrain().setBridge(di, tmp.getTerrain().hasBridge(i));
				}
			}
			hexes.add(hex);
			processMapEvent(new MapEvent(this, c, null , MapEvent.MAP_HEX_CHANGED, 0));
		}

		return true;
	}

	/** delete Hex from map
	 */
	public void removeHex(Coords c)
	{
		// Neither shrinks the bounds nor notifies listeners.
		if(c == null)
			return;
		if(!hasHexAt(c))
			return;
		BasicHex h = getHexAt(c);
		int i = hexes.indexOf(h);
		hexes.remove(i);
	}

	public void clear()
	{
		// Fires no event and keeps the registered listeners.
		hexes.clear();
		gfs.clear();
		loBounds = null;
		hiBounds = null;
	}

	/**
	 * Both points must hold hexes; only then does IdealHex decide whether the line is blocked.
	 */
	public boolean canSee(Coords v1, Coords v2)
	{
		// at least one null-point
		if(v1 == null || v2 == null)
			return false;

		// hex at point empty
		if(!hasHexAt(v1) || !hasHexAt(v2))
			return false;

		if(IdealHex.losBlocked(this, v1, v2))
			return false;

		return true;
	}

	/** Check if a GF is placed at the coordinates
	 */	
	public boolean hasGFAt(Coords c)
	{
		// Matches a GF by its own coordinate, unlike hasGFAtHex, which asks whether the GF covers
		// the hex.
		for(Enumeration e = gfs.elements(); e.hasMoreElements();)
		{
			GF f = (GF) e.nextElement();
			if(f.getCoords().equals(c))
				return true;
		}
		return false;
	}

	/** Get first GF placed at the coordinates
	 */	
	public GF getGFAt(Coords c)
	{
		for(Enumeration e = gfs.elements(); e.hasMoreElements();)
		{
			GF f = (GF) e.nextElement();
			if(f.getCoords().equals(c))
				return f;
		}
		return null;
	}		

	public GF getGF1()
	{
		// First GF inserted, or null when there are none.
		if(gfs.size() >0)
			return (GF)gfs.firstElement();
		else
			return null;
	}
	/** Check if Map contains a GF at a Hex
	 *  @return true if a GF contains the hex at coordinates x/y, false otherwise
	 */
	public boolean hasGFAtHex(Coords c)
	{
		for(Enumeration e = gfs.elements(); e.hasMoreElements();)
		{
			GF f = (GF)e.nextElement();
			// A getKF result of -1 means the GF does not cover this hex.
			if(f.getKF(c) != -1)
				return true;
		}
		return false;
	}
	/** Get first GF containing the hex.
	 *  @return a Reference to the GF at position x/y
	 */
	public GF getGFAtHex(Coords c)
	{
		for(Enumeration e= gfs.elements(); e.hasMoreElements();)
		{
			GF f = (GF)e.nextElement();
			if(f.getKF(c) != -1)
				return f;
		}
		return null;
	}
	/** Get all GFs.
	 */
	public Enumeration getGFs()
	{
		return gfs.elements();
	}	
	/** Adds a GF to the gfs-Vector, no overwrite
	 *  @see Map#insertGF(GF, boolean)
	 */
	public boolean insertGF(GF gf)
	{
		return insertGF(gf, false);
	}
	/** insert GF into Map, optional overwriting
	 */
	public boolean insertGF(GF gf, boolean overwrite)
	{
		// Duplicates are judged by the GF's own coordinate only, so two GFs may still cover the
		// same hexes.
		if(gf == null)
			return false;
			
		Coords c = gf.getCoords();
		if(c == null)
			return false;
			
		if(hasGFAt(c))
			if(!overwrite)
				return false;
			else
				gfs.remove(gfs.indexOf(getGFAt(c)));
		gfs.add(gf);
		// Lower bound comes from getCoords(1) passed through translated("55"), upper bound from
		// getCoords(48) through translated("22"); each only widens existing bounds.
		Coords b = new Coords(gf.getCoords(1).translated("55"));
		if(loBounds == null)
			loBounds = b;
		else
		{
			if(b.x < loBounds.x)
				loBounds.x = b.x;
			if(b.y < loBounds.y)
				loBounds.y = b.y;
		}
		b = new Coords(gf.getCoords(48).translated("22"));
		if(hiBounds == null)
			hiBounds = b;
		else
		{
			if(b.x > hiBounds.x)
				hiBounds.x = b.x;
			if(b.y > hiBounds.y)
				hiBounds.y = b.y;
		}
		
		processMapEvent( new MapEvent(this, c, null, MapEvent.MAP_HEX_CHANGED, MapEvent.MAP_GF_AFFECTED));
		return true;
	}
	/** delete gf at hex x/y
	 */
	public void removeGF(Coords c)
	{
		if(c == null)
			return;
		// Finds the GF by any hex it covers, not by its own coordinate as insertGF does.
		if(!hasGFAtHex(c))
			return;
		GF gf = getGFAtHex(c);
		int i = gfs.indexOf(gf);
		gfs.remove(i);
		processMapEvent( new MapEvent(this, c, null, MapEvent.MAP_HEX_CHANGED, MapEvent.MAP_GF_AFFECTED));
    	}

	/** Base implementation, does not calculate coords.
	 * @return null
	 */	
	public Coords toCoords(int x, int y)
	{
		// Callers must cope with null here; subclasses can override this public method.
		return null;
	}

	//calculations
	public String toGFKF(Coords hex)
	{
		String r;
		GF gf = getGFAtHex(hex);
		if(gf == null)
			return null;
		int kf = gf.getKF(hex);
		if(kf == -1)
			return null;
		// Pads the number to two digits: name "A" with kf 7 gives "A/07", kf 12 gives "A/12".
		if(kf <10)
			r = new String(gf.getName()+"/0"+kf);
		else
			r = new String(gf.getName()+"/"+kf);
		return r;
	}
	public String toKF(Coords hex)
	{
		String r;
 		GF gf = getGFAtHex(hex);
		if(gf == null)
			return null;
		int kf = gf.getKF(hex);
		if(kf == -1)
			return null;
		// Same padding without the name: 7 gives "07".
		if(kf <10)
			r = new String("0"+kf);
		else
			r = new String(String.valueOf(kf));
		return r;
	}
	/** Get GF no at hex x/y.
	 */
	public int getGFNumber(Coords hex)
	{
		GF gf = getGFAtHex(hex);
		// -1 means no GF covers the hex.
		if(gf == null)
			return -1;
		return(gf.getNumber());
	}


	//File-IO
	public int read(File pFile) throws IOException
	{
		// Expects an int count, one char, that many GF records, then an int count, one char and
		// that many hex records, the layout write produces.
		int nHexes=0, n;
		DataInputStream is = new DataInputStream(new FileInputStream(pFile));

		try
		{
			n = is.readInt();
			// Skips the separator char that write emits after each count.
			is.readChar();
		
				//we have to catch an EOFException!!!
			gfs.clear();
			loBounds = null;
			hiBounds = null;
			try
			{
				while(n-->0)
				{
					GF gf = new GF(is);
					if(insertGF(gf))
						nHexes++;
				}
			}
			catch(EOFException e)
			{
				System.out.println(nHexes+" GFs found.\n");
			}
		
			// Counter reset, so the return value counts only inserted hexes, not GFs.
			nHexes = 0;
			n = is.readInt();
			is.readChar();

			hexes.clear();

			try
			{
				while(n-- > 0)
				{
					BasicHex hex = new BasicHex(is);
					if(insertHex(hex))
						nHexes++;
				}
			}
			catch(EOFException e)
			{
				System.out.println(nHexes+" Hexes found.\n");
			}

			return nHexes;
		}
		finally
		{
			is.close();
		}
	}

	public void write(File pFile) throws IOException
	{
		DataOutputStream os = new DataOutputStream(new FileOutputStream(pFile));
		
		try
		{
			// Each count is followed by char 9, which read consumes with readChar.
			os.writeInt(gfs.size());
			os.writeChar(9);
	
			for(Enumeration e=gfs.elements(); e.hasMoreElements();)
			{
				GF gf = (GF)e.nextElement();
				gf.write(os);
			}
		
			os.writeInt(hexes.size());
			os.writeChar(9);

			for(Enumeration e=hexes.elements(); e.hasMoreElements();)
			{
				BasicHex pHex = (BasicHex) e.nextElement();
				pHex.write(os);
			}
		}
		finally
		{
			os.close();
		}
	}
	public String writeAsString()
	{
		StringBuffer sb = new StringBuffer();
		int n = 0;
		
		// The text starts with a fixed 0 line before the GF count, a layout different from the
		// binary one.
		sb.append(n);
		sb.append("\n");
		sb.append(gfs.size());
		sb.append("\n");
		
		for(Enumeration e=gfs.elements(); e.hasMoreElements();)
		{
			GF gf = (GF)e.nextElement();
			sb.append(gf.writeAsString());
		}
		
		sb.append(hexes.size());
		sb.append("\n");
		
		for(Enumeration e=hexes.elements(); e.hasMoreElements();)
		{
			BasicHex h = (BasicHex) e.nextElement();
			sb.append(h.writeAsString());
		}
		return sb.toString();
	}
	
	/** Write complete Map as XML-String.
	 */
	public String writeAsXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<MAP>\n");
		
		// GFs come before hexes inside the MAP element.
		for(Enumeration e=gfs.elements(); e.hasMoreElements();)
		{
			GF gf = (GF)e.nextElement();
			sb.append(gf.writeAsXML());
		}
		
		for(Enumeration e=hexes.elements(); e.hasMoreElements();)
		{
			BasicHex h = (BasicHex) e.nextElement();
			sb.append(h.writeAsXML());
		}
		sb.append("</MAP>\n");
		return sb.toString();
	}
	
	/** Write List of Coordinate-Pairs as an XML-String.
	 */		
	public String writeHexlistAsXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<HEXLIST>\n");
		
		for(Enumeration e=hexes.elements(); e.hasMoreElements();)
		{
			BasicHex h = (BasicHex) e.nextElement();
			// Only the coordinates of each hex are written, not their terrain.
			sb.append(h.getCoords().writeAsXML());
		}
		sb.append("</HEXLIST>\n");
		return sb.toString();
	}	
	/** Translates a user action on the map into a MapEvent.
	 */
	public void mapAction(Coords c, int action, int prefs)
	{
		// c must not be null.
		mapAction(c.x, c.y, action, prefs);
	}
	public void mapAction(int action)
	{
		// For actions without a position, such as MAP_NEW_MAP, coordinates and prefs are sent as
		// 0.
		mapAction(0, 0, action, 0);
	}
	public void mapAction(int x, int y, int action, int prefs)
	{
		Coords c = new Coords(x, y);
		// The action values are powers of two but are matched exactly, so a combined value such as
		// 1|2 = 3 reaches default and fires nothing.
		switch (action)
		{
		case MAP_HEX_CLICK:
		case MAP_HEX_KEY_SELECT:
			processMapEvent(new MapEvent(this, c, null, MapEvent.MAP_HEX_CLICKED, prefs));
			break;
		case MAP_HEX_DOUBLECLICK:
			processMapEvent(new MapEvent(this, c, null, MapEvent.MAP_HEX_DOUBLECLICKED, prefs));
			break;
		case MAP_HEX_DRAG:
			processMapEvent(new MapEvent(this, c, null, MapEvent.MAP_HEX_DRAGGED, prefs));
			break;
		case MAP_NEW_MAP:
			processMapEvent(new MapEvent(this, c, null, MapEvent.MAP_NEW_MAP, prefs));
			break;
		default:
			break;
		}
	}

	/** Check if MapListener was registered.
	 */
	public boolean isMapListener(MapListener l)
		{	return mapListeners.contains(l);	}
	/**
	 * No duplicate check: a listener added twice gets each event twice, and one removeMapListener
	 * call removes only one entry.
	 */
	public void addMapListener(MapListener l)
		{	mapListeners.addElement(l);				}
	public void removeMapListener(MapListener l)
		{	mapListeners.removeElement(l);	}
	public void processMapEvent(MapEvent mme)
	{
		if(mapListeners == null)
			{	return;	}
				
		for(Enumeration e = mapListeners.elements(); e.hasMoreElements();)
		{
			MapListener l = (MapListener) (e.nextElement());
			// Types without a case here, such as MAP_HEX_DRAGGED or MAP_NEW_ENTITY, reach no
			// listener method.
			switch (mme.getType())
			{
			case MapEvent.MAP_HEX_CLICKED:
			case MapEvent.MAP_HEX_CURSOR:
			case MapEvent.MAP_HEX_HIGHLIGHTED:
			case MapEvent.MAP_HEX_SELECTED:
				l.mapHexSelected(mme);	
				break;
			case MapEvent.MAP_HEX_DOUBLECLICKED:
				l.mapHexAction(mme);	
				break;
			case MapEvent.MAP_NEW_MAP:
				l.mapNewMap(mme);	
				break;
			case MapEvent.MAP_HEX_CHANGED:
				l.mapHexChanged(mme);	
				break;
			default:
				break;
			}
		}
	}
}
