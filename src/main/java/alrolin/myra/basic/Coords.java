package alrolin.myra.basic;

import java.util.Hashtable;

/**
 * Offset hex coordinates with odd rows shifted half a hex to the right; y grows downward.
 */
public class Coords
implements WriteableAsXML {
//--------------------------------------------------------------------
//		Constants
//--------------------------------------------------------------------
	public static final double HEXSIDE = (2*Math.PI) / 6;
//--------------------------------------------------------------------
//		Attributes
//--------------------------------------------------------------------
	public int x;
	public int y;
//--------------------------------------------------------------------
//		Constructors
//--------------------------------------------------------------------
	public Coords() {this(0, 0);}
	public Coords(int newX, int newY) {x = newX; y = newY;}
	public Coords(Coords coords) {this(coords.x, coords.y);}
	public Coords(Hashtable attributes) {
		// Lowercase keys take precedence over uppercase. A missing or non-numeric value becomes 0.
		String strA = (String)attributes.get(new String("x"));
		if (strA == null) {strA = (String)attributes.get(new String("X"));}
		if (strA == null) {x = 0;}
		else {
			try {x = Integer.parseInt(strA);}
			catch (Exception e) {x = 0;}
		}
		strA = (String)attributes.get(new String("y"));
		if (strA == null) {strA = (String)attributes.get(new String("Y"));}
		if (strA == null) {y = 0;}
		else {
			try {y = Integer.parseInt(strA);}
			catch (Exception e) {y = 0;}
		}
	}
//--------------------------------------------------------------------
//		Methods
//--------------------------------------------------------------------
	public String writeAsXML() {
		return " <COORDS x=\"" + x + "\" y=\"" + y + "\" />";
		}
		
	public final Coords translated(int dir) {
		return new Coords(xInDir(x, y, dir), yInDir(x, y, dir));
	}
	
	public Coords translated(String string) {
		int locX = x;
		int locY = y;
		for (int count = 0 ; count < string.length() ; count++) {
			// Each character is a direction digit 1..6; other characters leave the position
			// unchanged. Example: "13" from (3,4) goes to (3,3), then to (4,4).
			int dir = string.charAt(count) - '0'; 
			// The old x is kept aside because yInDir and xInDir both need the position before this
			// step.
			int newLocX = xInDir(locX, locY, dir);
			locY = yInDir(locX, locY, dir);
			locX = newLocX;
		}
		return new Coords(locX, locY);
	}

//	Berechne die y-Koordinate eines Hexes, das in Richtung dir von einem
//	Hex mit den Koordinaten x und y liegt.
	public static final int yInDir(int x, int y, int dir) {
		switch (dir) {
			case 1:
			case 6: return (--y);
			case 3:
			case 4: return (++y);
			default:  return y;
		}
	}

//	Berechne die x-Koordinate eines Hexes, das in Richtung dir von einem
//	Hex mit den Koordinaten x und y liegt.
	public static final int xInDir(int x, int y, int dir) {
		switch (dir) {
			case 1:
			case 3: return (x + (y&1));
			case 2: return (x+1);
			case 5: return (x-1);
			case 6:
			case 4: return (x - ((y+1)&1));
		}
		return x;
	}
	
	public boolean isYOdd() {return ((y&1) == 1);}
	
//	rechne genormten Richtungswert aus (1 ... 6, wobei 1 rechts oben und 6 links oben ist),
//	in der das Hex <dest> vom Hex <source> aus liegt
	public int direction(Coords dest) {
		// The angle is divided into 60-degree sectors and rounded up. Straight north gives 0,
		// which is mapped to 1. Example: π/2 gives ceil(1.5) = 2.
		int dir =  (int)Math.ceil(radian(dest) / HEXSIDE);
		if (dir == 0) {return 1;}
		else {return dir;}
	}

//	rechne Richtungswert in Form eines Winkelmasses aus (zwischen 0 und 2*PI),
//	in der das Hex <dest> vom Hex <source> aus liegt
//	NB: Richtung N wird als 0 (Radian) festgelegt
	public double radian(Coords dest) {
		double radian;
		// Same row: east is π/2, anything else is 3π/2, including dest equal to this hex.
		if (y == dest.y) {
			if (x < dest.x) {radian = Math.PI / 2;}
			else {radian = (3 * Math.PI) / 2;}
			}
		else {
			// The horizontal offset is in hex widths, with the half-hex shift of odd rows applied
			// to both ends.
			double dist = (dest.x + .5*(dest.y&1)) - (x + .5*(y&1));
			dist /= (y - dest.y);
			radian = Math.atan(dist);
			if (y < dest.y) {radian = (radian + Math.PI) % (2*Math.PI);}
			if (radian < 0) {radian += 2*Math.PI;}
		}
		return radian;
		}

//	rechne Richtungswert in Form eines Winkelmasses aus (zwischen 0 und 360),
//	in der das Hex <dest> vom Hex <source> aus liegt
//	NB: Richtung N wird als 0 (Grad) festgelegt
	public int degree(Coords dest) {
		return (int)Math.round(radian(dest) * (180/Math.PI));
		}

//	Berechne die Distanz zwischen zwei Hexes
	public int distance(Coords coords2) {
		// Finds the x range [dX, x2] reachable in dY vertical steps and adds any horizontal steps
		// beyond it. Example: (2,2) to (4,5) gives range 0..3, so 3 + 1 = 4.
		int dY = Math.abs(y - coords2.y);
		int dX = dY/2;
		if (!isYOdd() && coords2.isYOdd()) {dX++;}
		dX = x - dX;
		int x2 = dX+dY;
		int dXMin = 0;
		if (coords2.x < dX) {dXMin = dX - coords2.x;}
		if (coords2.x > x2) {dXMin = coords2.x - x2;}
		return dY+dXMin;
	}
//--------------------------------------------------------------------
//		Programminterface
//--------------------------------------------------------------------

	public boolean equals(Object ob) {
		if (this == ob) {return true;}
		// Requires the exact same class, so subclass instances are never equal to a Coords.
		if ((ob == null) || (getClass() != ob.getClass())) {return false;}
		Coords coords = (Coords)ob;
		return ((coords.x == x) && (coords.y == y));
	}
	
	public String toString() {return new String("Coords (" + x + ", " + y + ")");}
}
