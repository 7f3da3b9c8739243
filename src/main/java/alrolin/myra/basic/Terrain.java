/*
 * A map cell's terrain, described by a type code, an elevation from 0 to 5, and four direction bit
 * masks for roads, bridges, ramparts and rivers. The type indexes parallel tables of names,
 * abbreviations, base difficulty and base inhabitants, and the elevation indexes the plain-name
 * and prefix tables. Colours, names, abbreviations, difficulty, inhabitants and taxes are all
 * derived from type and elevation. hasElevation sets the allowed elevations for each type; the
 * elevation setters and the type-stepping methods check it. writeAsXML emits the same attribute
 * keys that the Hashtable constructor reads back. Equality compares the type alone.
 */
package alrolin.myra.basic;

import java.awt.Color;
import java.util.Hashtable;

public class Terrain {
	// Terrains
	public static final int NONE = 0;
	public static final int DEEP_SEA = 1;
	public static final int WATER = 2;
	public static final int PLAIN = 3;
	public static final int WOOD = 4;
	public static final int LAKE = 5;
	public static final int STEPPE = 6;
	public static final int SWAMP = 7;
	public static final int ICE = 8;
	public static final int VOLCANO = 9;
	public static final int JUNGLE = 10;
	public static final int DESERT = 11;
	public static final int SALT_DESERT = 12;
	public static final int MAX_TYPE = 13;
	
	/**
	 * names serves as the display name, as the lookup key when parsing a type from a Hashtable,
	 * and as the type attribute in XML.
	 */
	private static final String[] names = {"none", "Tiefsee", "Wasser", "Ebene", "Wald", "Seen", "Steppe", "Sumpf", 
	                                "Eiswüste", "Vulkan", "Dschungel", "Wüste", "Salzwüste"};
	/**
	 * PLAIN's entry is empty, so a plain's abbreviation is only its elevation prefix; for example,
	 * elevation 3 gives "b".
	 */
	private static final String[] abbreviations = {"none", "tw", "w", "", "wa", "se", "st", "su", 
							 "ew", "vu", "ds", "wü", "sw"};
	/**
	 * Indexed by elevation. These are the names PLAIN uses in place of names[PLAIN].
	 */
	private static final String[] plains = {"none", "Tiefland", "Hochland", "Bergland", "Gebirge", "Hochgebirge"};
	private static final String[] prefixes = {"", "t", "h", "b", "g", "o"};
	private static final String[] fullprefixes = {"", "Tiefland-", "Hochland-", "Bergland-", "Gebirgs-", "Hochgebirgs-"};
	/**
	 * getDifficulty raises this per-type base to at least 1 at elevation 4 and 2 at elevation 5.
	 */
	private static final int[] base_difficulty = {0, 0, 0, 0, 0, 0, 0, 2, 1, 2, 1, 1, 0};
	/**
	 * getInhabitants halves this per-type base for each elevation step above 1.
	 */
	private static final int[] base_inhabitants = {0, 0, 0, 50000, 30000, 30000, 15000, 10000, 10000, 5000, 10000, 10000, 5000};

	// Farben
	public static final Color COLOR_NONE = new Color(252, 252, 255);
	public static final Color COLOR_DEEP_SEA = new Color(0, 36, 255);
	public static final Color COLOR_WATER = new Color(144, 216, 255);
	public static final Color COLOR_PLAIN_T = new Color(108, 252, 0);
	public static final Color COLOR_WOOD = new Color(0, 216, 0);
	public static final Color COLOR_LAKE = new Color(36, 144, 255);
	public static final Color COLOR_STEPPE = new Color(252, 252, 0);
	public static final Color COLOR_SWAMP = new Color(216, 36, 170);
	public static final Color COLOR_ICE = new Color(216, 216, 255);
	public static final Color COLOR_VOLCANO = new Color(216, 0, 0);
	public static final Color COLOR_JUNGLE = new Color(108, 108, 0);
	public static final Color COLOR_DESERT = new Color(252, 252, 0);
	public static final Color COLOR_SALT_DESERT = new Color(255, 255, 255);
	public static final Color COLOR_PLAIN_H = new Color(216, 108, 0);
	public static final Color COLOR_PLAIN_B = new Color(144, 36, 0);
	public static final Color COLOR_PLAIN_G = new Color(144, 144, 170);
	public static final Color COLOR_PLAIN_O = new Color(0, 0, 0);
	public static final Color COLOR_SEGMENT_BORDER = new Color(252, 0, 85);
	public static final Color COLOR_HEX_BORDER = new Color(108, 108, 85);
	public static final Color COLOR_COASTLINE = new Color(0, 0, 0);
	public static final Color COLOR_ROAD = new Color(0, 0, 0);
	public static final Color COLOR_RIVER = new Color(0, 36, 255);
	public static final Color COLOR_GREYED = new Color(192, 192, 255, 128);
	
	protected int type;
	protected int elevation; // Werte 0-5
	/**
	 * Direction d, from 1 to 6, is stored in bit d-1, so all six directions fit in the mask 63.
	 */
	protected int roads; // Bit d-1 steht fuer true/false, ob die Strasse von hier in Richtung d geht
	protected int bridges; // Bit d-1 steht fuer true/false, ob die Bruecke von hier in Richtung d geht
	protected int ramparts; // Bit d-1 steht fuer true/false, ob die Befestigung von hier in Richtung d geht
	protected int rivers; // Bit d-1 steht fuer true/false, ob der Fluss von hier in Richtung d geht

	public Terrain() {
		this(0,0,0);
	}
	
	public Terrain(int tp, int e) {
		this(tp, e, 0);
	}
	
	public Terrain(int tp, int e, int r) {
		this.type = tp;
		this.elevation = e;
		this.rivers = r;
	}

	public Terrain(Terrain t){
		this.type = t.type;
		this.elevation = t.elevation;
		this.roads = t.roads;
		this.bridges = t.bridges;
		this.ramparts = t.ramparts;
		this.rivers = t.rivers;
	}

	/**
	 * Each key is tried in lower case first, then in upper case. An unknown type name gives NONE.
	 * The numeric fields fall back to 0 when missing or unparsable.
	 */
	public Terrain(Hashtable h) {
		String t = (String) h.get(new String("type"));
		if (t == null) t = (String) h.get(new String("TYPE"));
		if (t != null) {
			this.type = NONE;
			for (int i=0; i!=MAX_TYPE; i++) {
				if (t.equals(Terrain.names[i])) {
					this.type = i;
					break;
				}
			}
		} else this.type = NONE;
		
		String e = (String) h.get(new String("elevation"));
		if (e == null) e = (String) h.get(new String("ELEVATION"));
		// The type must already be set here, because the default elevation depends on it. A parsed
		// elevation is not checked against hasElevation.
		if (e == null) this.setDefaultElevation();
		else {
			try {
				this.elevation = Integer.parseInt(e);
			} catch (Exception ex) { this.setDefaultElevation(); }
		}

		e = (String) h.get(new String("roads"));
		if (e == null) e = (String) h.get(new String("ROADS"));
		if (e == null) this.roads = 0;
		else {
			try {
				this.roads = Integer.parseInt(e);
			} catch (Exception ex) { this.roads = 0; }
		} 

		e = (String) h.get(new String("bridges"));
		if (e == null) e = (String) h.get(new String("BRIDGES"));
		if (e == null) this.bridges = 0;
		else {
			try {
				this.bridges = Integer.parseInt(e);
			} catch (Exception ex) { this.bridges = 0; }
		}

		e = (String) h.get(new String("ramparts"));
		if (e == null) e = (String) h.get(new String("RAMPARTS"));
		if (e == null) this.ramparts = 0;
		else {
			try {
				this.ramparts = Integer.parseInt(e);
			} catch (Exception ex) { this.ramparts = 0; }
		} 

		e = (String) h.get(new String("rivers"));
		if (e == null) e = (String) h.get(new String("RIVERS"));
		if (e == null) this.rivers = 0;
		else {
			try {
				this.rivers = Integer.parseInt(e);
			} catch (Exception ex) { this.rivers = 0; }
		}
	}

	/**
	 * Checks run in order, so the earlier type rules win. For example, WOOD at elevation 1 gives
	 * the wood colour, WOOD at elevation 2 gives COLOR_PLAIN_H, and any elevation 0 other than ICE
	 * gives COLOR_NONE.
	 */
	public Color getOuterColor() {
		if (this.type == WATER) return COLOR_WATER;
		if (this.type == DEEP_SEA) return COLOR_DEEP_SEA;
		if (this.type == SALT_DESERT) return COLOR_SALT_DESERT;
		if (this.elevation == 0 && this.type == ICE) return COLOR_ICE;
		if (this.elevation == 4 && this.type == VOLCANO) return COLOR_VOLCANO;
		if (this.elevation == 1) {
			switch (this.type) {
				case WOOD:
					return COLOR_WOOD;
				case SWAMP:
					return COLOR_SWAMP;
				case JUNGLE:
					return COLOR_JUNGLE;
				case DESERT:
					return COLOR_DESERT;
				case SALT_DESERT:
					return COLOR_SALT_DESERT;
                default:
                    break;
			}
			return COLOR_PLAIN_T;
		} else {
			switch (this.elevation) {
				case 2:
					return COLOR_PLAIN_H;
				case 3:
					return COLOR_PLAIN_B;
				case 4:
					return COLOR_PLAIN_G;
				case 5:
					return COLOR_PLAIN_O;
				default:
					return COLOR_NONE;
			}
		}
	}

	/**
	 * Plains are coloured by elevation, every other type by type alone. STEPPE, DESERT and
	 * SALT_DESERT share the desert colour. NONE, and PLAIN at elevation 0, fall through to
	 * COLOR_PLAIN_T.
	 */
	public Color getInnerColor() {
		if (this.type == PLAIN) {
			switch (this.elevation) {
				case 1:
					return COLOR_PLAIN_T;
				case 2:
					return COLOR_PLAIN_H;
				case 3:
					return COLOR_PLAIN_B;
				case 4:
					return COLOR_PLAIN_G;
				case 5:
					return COLOR_PLAIN_O;
				default:
					break;
			}
		}
		switch (this.type) {
			case DEEP_SEA:
				return COLOR_DEEP_SEA;
			case WATER:
				return COLOR_WATER;
			case WOOD:
				return COLOR_WOOD;
			case LAKE:
				return COLOR_LAKE;
			case STEPPE:
			case DESERT:
			case SALT_DESERT:
				return COLOR_DESERT;
			case SWAMP:
				return COLOR_SWAMP;
			case ICE:
				return COLOR_ICE;
			case VOLCANO:
				return COLOR_VOLCANO;
			case JUNGLE:
				return COLOR_JUNGLE;
		}
		return COLOR_PLAIN_T;
	}
	
	public int getElevation() {
		return this.elevation;
	}
	
	/**
	 * Values that hasElevation rejects for the current type are silently ignored; the same holds
	 * for the increase and decrease methods.
	 */
	public void setElevation(int e) {
		if (hasElevation(e))
			this.elevation = e;
	}
	
	public void increaseElevation() {
		if (hasElevation(this.elevation+1))
			this.elevation++;
	}
	
	public void decreaseElevation() {
		if (hasElevation(this.elevation-1))
			this.elevation--;
	}
	
	/**
	 * NONE and any out-of-range type allow no elevation at all, so for them the elevation changers
	 * do nothing.
	 */
	public boolean hasElevation(int e) {
		switch (this.type) {
			case DEEP_SEA:
			case WATER:
			case SALT_DESERT:
				return e == 0;
			case PLAIN:
			case VOLCANO:
				return e >= 1 && e <= 5;
			case WOOD:
			case LAKE:
				return e >= 1 && e <= 4;
			case SWAMP:
			case JUNGLE:
			case DESERT:
				return e >= 1 && e <= 3;
			case ICE:
				return e >= 0 && e <= 5;
			case STEPPE:
				return e == 1;
		}
		return false;
	}
	
	/**
	 * ICE defaults to 0 even though it allows 0 to 5. VOLCANO defaults to 4, the elevation that
	 * getOuterColor, getFullName and getAbbreviation treat specially.
	 */
	public void setDefaultElevation() {
		switch (this.type) {
			case DEEP_SEA:
			case WATER:
			case ICE:
			case SALT_DESERT:
				this.elevation = 0;
				break;
			case PLAIN:
			case WOOD:
			case LAKE:
			case STEPPE:
			case SWAMP:
			case JUNGLE:
			case DESERT:
				this.elevation = 1;
				break;
			case VOLCANO:
				this.elevation = 4;
				break;
			default:
				this.elevation = 1;
				break;
		}
	}

	/**
	 * Accepts only codes 1 to 12. Unlike setNextType, it leaves the elevation as it is, even if
	 * the new type does not allow it.
	 */
	public void setType(int t) {
		if (t > NONE && t < MAX_TYPE)
			this.type = t;
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * Cycles through codes 1 to 12 and skips NONE; SALT_DESERT (12) steps to 13 and wraps to
	 * DEEP_SEA. The elevation is then reset if invalid, so VOLCANO at 5 becomes JUNGLE at 1.
	 */
	public void setNextType() {
		this.type++;
		if (this.type == MAX_TYPE)
			this.type = NONE + 1;
		if (!hasElevation(this.elevation))
			setDefaultElevation();
	}
	
	/**
	 * DEEP_SEA (1) steps to NONE and wraps to SALT_DESERT (12), after which the same elevation
	 * check applies.
	 */
	public void setPreviousType() {
		this.type--;
		if (this.type == NONE)
			this.type = MAX_TYPE - 1;
		if (!hasElevation(this.elevation))
			setDefaultElevation();
	}
	
	public boolean isWater() {
		return this.type == WATER || this.type == DEEP_SEA;
	}
	
	public boolean isLand() {
		return !this.isWater();
	}
	
	public int getRoads() {
		return this.roads;
	}
	
	public boolean hasRoad(int d) {
		// mask is 2^(d-1), so d=3 gives 4. The other three has methods use the same test.
		int mask = (int)Math.pow(2, d-1);
		return (this.roads & mask) == mask;
	}

	public void setRoads(int r) {
		this.roads = r;
	}
	
	public void setRoad(int d, boolean b) {
		int mask = (int)Math.pow(2, d-1);
		if (b)
			this.roads |= mask;
		else
			this.roads &= 63 ^ mask;
	}

	public int getRivers() {
		return this.rivers;
	}
	
	public boolean hasRiver(int d) {
		int mask = (int)Math.pow(2, d-1);
		return (this.rivers & mask) == mask;
	}

	public void setRivers(int r) {
		this.rivers = r;
	}
	
	public void setRiver(int d, boolean b) {
		int mask = (int)Math.pow(2, d-1);
		if (b)
			this.rivers |= mask;
		else
			this.rivers &= 63 ^ mask;
	}

	public int getBridges() {
		return this.bridges;
	}
	
	public boolean hasBridge(int d) {
		int mask = (int)Math.pow(2, d-1);
		return (this.bridges & mask) == mask;
	}

	public void setBridges(int b) {
		this.bridges = b;
	}
	
	public void setBridge(int d, boolean b) {
		int mask = (int)Math.pow(2, d-1);
		if (b)
			this.bridges |= mask;
		else
			this.bridges &= 63 ^ mask;
	}

	public int getRamparts() {
		return this.ramparts;
	}
	
	public boolean hasRampart(int d) {
		int mask = (int)Math.pow(2, d-1);
		return (this.ramparts & mask) == mask;
	}

	public void setRamparts(int r) {
		this.ramparts = r;
	}
	
	public void setRampart(int d, boolean b) {
		int mask = (int)Math.pow(2, d-1);
		if (b)
			this.ramparts |= mask;
		else
			this.ramparts &= 63 ^ mask;
	}

	public int getDifficulty() {
		// Takes the larger of the elevation bonus and the type's base. SWAMP at elevation 3 gives
		// max(0, 2) = 2; WOOD at elevation 4 gives max(1, 0) = 1.
		return Math.max(Math.max((this.elevation == 5) ? 2 : 0, (this.elevation == 4) ? 1 : 0), base_difficulty[this.type]);
	}
	
	public int getInhabitants() {
		if (this.type == ICE && this.elevation == 0) return 1000;
		if (this.type == WATER || this.type == DEEP_SEA) return 0;
		// PLAIN at elevation 3 gives 50000 / 2^2 = 12500. Elevations 0 and 1 both divide by 1.
		return base_inhabitants[this.type] / (int)Math.pow(2, Math.max(0, this.elevation - 1));
	}
	
	public int getTaxes() {
		// Six percent, rounded down by integer division; 12500 inhabitants give 750.
		return getInhabitants() * 6 / 100;
	}

	public String getName() {
		if (this.type == PLAIN)
			return Terrain.plains[this.elevation];
		return Terrain.names[this.type];
	}
	
	/**
	 * Other types get an elevation prefix, so WOOD at elevation 2 gives "Hochland-Wald".
	 */
	public String getFullName() {
		if ((this.elevation == 4 && this.type == VOLCANO) || 
				this.type == DEEP_SEA || this.type == WATER || this.type == STEPPE)
			return Terrain.names[this.type];
		else if (this.type == PLAIN)
			return Terrain.plains[this.elevation];
		else
			return Terrain.fullprefixes[this.elevation] + Terrain.names[this.type];
	}
	
	/**
	 * Joins the prefix and the abbreviation; WOOD at elevation 2 gives "hwa".
	 */
	public String getAbbreviation() {
		if (this.elevation == 4 && this.type == VOLCANO)
			return "vul";
		else if (this.type == WATER || this.type == STEPPE || this.type == DEEP_SEA)
			return Terrain.abbreviations[this.type];
		else
			return Terrain.prefixes[this.elevation] + Terrain.abbreviations[this.type];
	}
	
	public int getVisibilityPenalty() {
		if (this.type == JUNGLE || this.type == DEEP_SEA)
			return -1;
		return 0;
	}

	/**
	 * Elevation and the four direction masks do not take part in the comparison.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Terrain rhs = (Terrain)obj;
		return this.type == rhs.type;
	}

	public String toString() {
		return getFullName();
	}
	
	/**
	 * Attribute names and the type name match what the Hashtable constructor looks up.
	 */
	public String writeAsXML() {
		StringBuffer sb = new StringBuffer();

		sb.append(" <TERRAIN elevation=\""+this.elevation+"\" type=\""+Terrain.names[this.type]+"\""); 
		sb.append(" roads=\""+roads+"\"");
		sb.append(" rivers=\""+rivers+"\"");
		sb.append(" ramparts=\""+ramparts+"\"");
		sb.append(" bridges=\""+bridges+"\"");
		sb.append(" />");

		return sb.toString();
	}

}
