package alrolin.myra.basic;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * eine beobachtete Einheit
 */
public class SUnit extends Entity implements WriteableAsXML {
    /**
     * Einheit hat sich sicher nicht bewegt.
     */
    public static final int MOVED_NOT = -3;
    /**
     * Einheit hat sich bewegt, aber man weiss nicht wie
     */
    public static final int MOVED_SOMEHOW = -2;
    /**
     *Man weiss nicht, ob sie sich bewegt.
     */
    public static final int MOVED_DONTKNOW = -1;
    private String description;
    private Entity hasSeen = null;		
	

	private Entity wasSeen = null;
	private Player plWasSeen = null;

    // -1 steht jeweils fuer einen unbekannten Wert.
    private int whenSeen = -1; // Zeitpunkt der Beobachtung
    private int whereFrom = -1; // Herkunft
    private int whereTo = -1; // Zielort
    
    /**
     * Konstruktor.
     * Eine solche Einheit wird mit einem String erzeugt; 1. Wort =: x-Koordinate,
     * 2. Wort =: y-Koordinate, 3. Wort =: Sichtbarkeit, bel. langer Rest =: Beschreibung
     * @see alrolin.myra.basic.SUnit#getStringForFile()
     * @param s String, wie oben beschrieben
     * @param own Besitzer
     */
	public SUnit(String s, Player own) {
		owner = own;
		dbref = new Dbref();
        StringTokenizer st = new StringTokenizer(s);
        try {
			// Reads the format that getStringForFile writes. For example, "3 4 2 Reiter zu Pferd"
			// gives coords (3,4), sight 2 and description "Reiter zu Pferd". If either coordinate
			// is missing, a default Coords is used.
			coords = new Coords(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} catch (NoSuchElementException e) {
			coords = new Coords();
		}
        try {
			sight = Integer.parseInt(st.nextToken());
		} catch (NoSuchElementException e) {
			sight =-1;
		}
        try {
			// Switching the delimiters to tab and line breaks keeps spaces inside the description,
			// so everything after the sight value comes back as one token. The new delimiter set
			// stays in effect for this tokenizer.
			description = new String(st.nextToken("\t\n\r\f").substring(1));
			// der Rest beginnt mit dem trennenden Leerzeichen, deswegen substring
		} catch (NoSuchElementException e) {
			// A missing description gives "nothing" here, but "" in the Hashtable constructor.
			description = "nothing";
		}

	}
	
    /**
     * Konstruktor.
     * Eine solche Einheit wird aus einer Hashtable mit den Attributen
     * whenseen, wherefrom, whereto und description erzeugt.
     * @param h Hashtable mit den Attributen
     * @param own Besitzer
     */
	public SUnit(Hashtable h, Player own) {
		owner = own;
		dbref = new Dbref();
		sight = -1;

		// Each attribute is looked up in lowercase first, then in uppercase. An absent or
		// non-numeric value leaves -1. This constructor sets no coordinates.
		String ws = (String) h.get(new String("whenseen"));
		if (ws == null) ws = (String) h.get(new String("WHENSEEN"));
		if (ws == null) whenSeen = -1;
		else {
			try {
				whenSeen = Integer.parseInt(ws);
			} catch (Exception e) { whenSeen = -1; }
		}

		String wf = (String) h.get(new String("wherefrom"));
		if (wf == null) wf = (String) h.get(new String("WHEREFROM"));
		if (wf == null) whereFrom = -1;
		else {
			try {
				whereFrom = Integer.parseInt(wf);
			} catch (Exception e) { whereFrom = -1; }
		}

		String wt = (String) h.get(new String("whereto"));
		if (wt == null) wt = (String) h.get(new String("WHERETO"));
		if (wt == null) whereTo = -1;
		else {
			try {
				whereTo = Integer.parseInt(wt);
			} catch (Exception e) { whereTo = -1; }
		}
		
		String d = (String) h.get(new String("description"));
		if (d == null) d = (String) h.get(new String("DESCRIPTION"));
		if (d == null) description = "";
		else description = d;

	}
	
	public int getType() {
		return ENTITY_SUNIT;
	}

	/*
	 * Eine beobachtete Einheit entdeckt selbst nichts.
	 */
	public boolean detects(Entity toFind) {
		return false;
	}
	public int detectProbability(Entity toFind) {
		return 0;
	}

	
	public String toString(){
		return description;
	}

	public String getStringForFile() {
		return Integer.toString(coords.x)+" "+Integer.toString(coords.y)+" "+Integer.toString(sight)
			+" "+description;

	}

	public String writeAsXML() {
		StringBuffer sb = new StringBuffer();
		// The attribute names match the keys the Hashtable constructor reads. Only the description
		// needs escaping, since the other values are numbers. owner must not be null.
		sb.append(" <SUNIT owner =\""+owner.toString()+"\" sight = \""+sight+"\"");
		sb.append(" whenseen = \""+whenSeen+"\"");
		sb.append(" wherefrom = \""+whereFrom+"\"");
		sb.append(" whereto = \""+whereTo+"\"");
		sb.append(" description = \""+WriteableAsXML.escape(description)+"\"");
		sb.append(">");
		if (coords != null)
			sb.append(coords.writeAsXML());
		sb.append(" </SUNIT>\n");
		return sb.toString();
	}


}
