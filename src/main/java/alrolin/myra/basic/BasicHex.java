/*
 * Holds one map hex as a position and a terrain record, and finds a building among the entities it
 * inherits from Region. A hex can be serialized three ways: a binary form through write and read,
 * a space-separated text line from writeAsString, and an XML fragment that nests the Coords and
 * Terrain XML. write and read handle the same eight ints in the same order, each followed by one
 * char, so they must be changed together. Equality depends on coordinates alone.
 */
package alrolin.myra.basic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class BasicHex
extends Region {
//----------------------------------------------------------------------
//	Fields
//----------------------------------------------------------------------
	protected Coords coords;
	protected Terrain terrain;
//----------------------------------------------------------------------
//	Constructors
//----------------------------------------------------------------------
	public BasicHex() {this(0, 0);}

	/**
	 * Only the x and y values are taken, so the hex gets its own Coords object and later changes
	 * to newCoords do not move it.
	 */
	public BasicHex(Coords newCoords) {this(newCoords.x, newCoords.y);}

	public BasicHex(int newX, int newY) {
		coords = new Coords(newX, newY);
		terrain = new Terrain();
	}
	
	public BasicHex(Coords newCoords, Terrain newTerrain) {
		this(newCoords.x, newCoords.y, newTerrain);
	}

	public BasicHex(int newX, int newY, Terrain newTerrain) {
		coords = new Coords(newX, newY);
		// The field holds a Terrain built from newTerrain, not the argument object itself.
		terrain = new Terrain(newTerrain);
	}

	/**
	 * Both fields are new objects built from the other hex's, so neither field object is shared
	 * with hex.
	 */
	public BasicHex(BasicHex hex) {
		coords = new Coords(hex.getCoords());
		terrain = new Terrain(hex.getTerrain());
	}

	public BasicHex(DataInputStream in)
	throws IOException {
		// The fields must exist before read, because read assigns into coords and terrain in place
		// instead of creating them.
		coords = new Coords();
		terrain = new Terrain();
		read(in);
	}
//----------------------------------------------------------------------
//	Get Methods
//----------------------------------------------------------------------
	public Coords getCoords() {return coords;}
	public Terrain getTerrain() {return terrain;}
//----------------------------------------------------------------------
//	Set Methods
//----------------------------------------------------------------------
	public void setCoords(Coords newCoords) {coords = newCoords;}
	/**
	 * Unlike the constructors, this stores the caller's object itself, so later changes through
	 * that reference affect this hex.
	 */
	public void setTerrain(Terrain newTerrain) {terrain = newTerrain;}
//----------------------------------------------------------------------
//	Getting other Objects
//----------------------------------------------------------------------
	/**
	 *	Returns the Building on this Hex or null if there isn't
	 *	any Building.
	 *
	 */
	public Building getBuilding() {
		// Entities are scanned in enumeration order and the first Building found is returned; any
		// further building on the hex is never reached.
		Enumeration entities = getEntities();
		Entity entity;
		while (entities.hasMoreElements()) {
			entity = (Entity)entities.nextElement();
			if (entity instanceof Building) {return (Building)entity;}
		}
		return null;
	}

//----------------------------------------------------------------------
//	Java and file interface
//----------------------------------------------------------------------
	public boolean equals(Object ob) {
		if (this == ob) {return true;}
		// Comparing getClass means a subclass instance never equals a plain BasicHex, even at the
		// same position.
		if ((ob == null) || (getClass() != ob.getClass())) {return false;}
		BasicHex hex = (BasicHex)ob;
		// Terrain and entities are ignored, so hexes at the same position with different terrain
		// compare equal.
		return (coords.equals(hex.getCoords()));
	}
	
	public void write(DataOutputStream out)
	throws IOException {
		// Each value is a four-byte int followed by a two-byte tab char; read consumes exactly
		// this sequence.
		out.writeInt(coords.x);
		out.writeChar('\t');
		out.writeInt(coords.y);
		out.writeChar('\t');
		out.writeInt(terrain.type);
		out.writeChar('\t');
		out.writeInt(terrain.elevation);
		out.writeChar('\t');
		out.writeInt(terrain.roads);
		out.writeChar('\t');
		out.writeInt(terrain.bridges);
		out.writeChar('\t');
		out.writeInt(terrain.ramparts);
		out.writeChar('\t');
		out.writeInt(terrain.rivers);
		out.writeChar('\t');
	}

	public String writeAsString() {
		StringBuffer output = new StringBuffer();
		// Each line starts with a literal 0 field, then the eight values, and ends with a newline.
		output.append(0);
		output.append(" ");
		output.append(coords.x);
		output.append(" ");
		output.append(coords.y);
		output.append(" ");
		output.append(terrain.type);
		output.append(" ");
		output.append(terrain.elevation);
		output.append(" ");
		output.append(terrain.roads);
		output.append(" ");
		output.append(terrain.bridges);
		output.append(" ");
		output.append(terrain.ramparts);
		output.append(" ");
		output.append(terrain.rivers);
		output.append("\n");
		return output.toString();
	}

	public String writeAsXML() {
		StringBuffer output = new StringBuffer();
		output.append(" <HEX>");
		output.append(coords.writeAsXML());
		output.append(terrain.writeAsXML());
		output.append(" </HEX>\n");
		return output.toString();
	}

	public void read(DataInputStream in)
	throws IOException {
		coords.x = in.readInt();
		// Each readChar discards the separator that write puts after every int; dropping one would
		// shift every later field. A stream that ends early throws EOFException and leaves the
		// fields partly overwritten.
		in.readChar();
		coords.y = in.readInt();
		in.readChar();
		terrain.type = in.readInt();
		in.readChar();
		terrain.elevation = in.readInt();
		in.readChar();
		terrain.roads = in.readInt();
		in.readChar();
		terrain.bridges = in.readInt();
		in.readChar();
		terrain.ramparts = in.readInt();
		in.readChar();
		terrain.rivers = in.readInt();
		in.readChar();
	}
}
