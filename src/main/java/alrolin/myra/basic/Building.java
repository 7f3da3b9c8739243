/*
 * Models a building as an Entity owned by a player whose strength is seven point values in bwp,
 * indexed by the BEV to TMP constants. Its kind is never stored: getKind derives it from those
 * values on each call, and the value, upkeep, tax and inhabitant figures are computed from them
 * too. A building is parsed from a whitespace-separated text line, written back in the same layout
 * by getStringForFile, and can also be written as XML. detects and detectProbability decide
 * whether the building spots a unit, and paint draws a summary panel that reads the terrain
 * difficulty of its hex through the owner's game map.
 */
package alrolin.myra.basic;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Building
extends Entity
implements WriteableAsXML {
//	Skill-Array-Tags
	public static final int BEV = 0, RKP = 1, MIL = 2, STV = 3, BEF = 4, LAB = 5, TMP = 6;
	public static final int MAX_TYPE = 7;
	/**
	 * Kind codes returned by getKind, separate from the bwp indices; kinds lists their names in
	 * the same order, with GARRISON's name at index 0.
	 */
	public static final int GARRISON = 1, CASTLE = 2, CITY = 3, FORT = 4, METROPOLIS = 5, TEMPLE = 6, MARKER = 7;	
	public static final int MAX_BUILDING = 8;
	private static final String[] typeName = {"Bevölkerung", "Rüstkapazität", "Stationierungskapazität", "Stadtverteidigung", "Befestigungen", "Laborkomplexe", "Tempel"};
	private static final String[] typeAbbreviation = {"Bev", "Rkp", "Mil", "Stv", "Bef", "Lab", "Tmp"};

	public static final String[] kinds ={"Garnison", "Burg", "Stadt", "Festung", "Metropole", "Tempel", "Marker", "undefiniert"};

	private int[] bwp;
	/**
	 * When true, getNameOfKind and getFullNameOfKind report the capital name whatever getKind
	 * computes.
	 */
	protected boolean hst;
	protected String name;
	protected String description;

//----------------------------------------------------------------------
//	Constructoren
//----------------------------------------------------------------------

//	ein leeres Gebäude erstellen
	public Building(Player newOwner, Coords newCoords) {
		super(newOwner, newCoords, 2);
		bwp = new int[MAX_TYPE];
		bwp[BEV] = 0;
		bwp[RKP] = 0;
		bwp[MIL] = 0;
		bwp[STV] = 0;
		bwp[BEF] = 0;
		bwp[LAB] = 0;
		bwp[TMP] = 0;
		hst = false;
		name = new String("unnamed");
		description = new String("undescribed");
	}

	
//	Konstruktor zur Generierung aus einer ASCII-Datei
	public Building(String buildingString, Player newOwner) {
		// This constructor assigns the inherited owner and dbref fields itself instead of passing
		// them to an Entity constructor.
		owner = newOwner;
		dbref = new Dbref();

		// Expected layout: x, y, sight, the seven bwp values, the capital flag, then "
		// name;description". Only missing tokens are caught, so a non-numeric token throws
		// NumberFormatException out of the constructor.
		StringTokenizer tokenizer = new StringTokenizer(buildingString);

//		Koordinaten
		try {coords = new Coords(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()));}
		catch (NoSuchElementException e) {coords = new Coords();}
		
//		Sichtweite auslesen
		try {sight = Integer.parseInt(tokenizer.nextToken());}
		catch (NoSuchElementException e) {sight = -1;}

//		bwp-Werte auslesen
		bwp = new int[MAX_TYPE];
		for (int count = 0 ; count != MAX_TYPE ; count++) {
			try {bwp[count] = Integer.parseInt(tokenizer.nextToken());}
			catch (NoSuchElementException e) {
				// A missing value is logged and set to 0; once tokens run out, every remaining
				// index takes this path.
				System.out.println("Building: Fehler beim Lesen (bwp" + count + ")");
				bwp[count] = 0;
			}
		}
		
//		Hauptstadt-Flag auslesen
		try {hst = Boolean.valueOf(tokenizer.nextToken()).booleanValue();}
		catch (NoSuchElementException e) {hst = false;}
		
//		Name auslesen
		try {name = new String(tokenizer.nextToken(";").substring(1));}
		catch (NoSuchElementException e) {name = "unnamed";}

//		Beschreibung auslesen
		try {description = new String(tokenizer.nextToken("\t\n\r\f").substring(1));}
		catch (NoSuchElementException e) {description = "unnamed";}
	}

//----------------------------------------------------------------------
//	Methoden
//----------------------------------------------------------------------
	public void setToStandard(int kind) {
		// Every listed kind overwrites all seven values; any other kind code leaves bwp unchanged.
		switch (kind) {
			case GARRISON:
				bwp[BEV] = 0;
				bwp[RKP] = 0;
				bwp[MIL] = 5;
				bwp[STV] = 1;
				bwp[BEF] = 0;
				bwp[LAB] = 0;
				bwp[TMP] = 0;
				break;
			case CASTLE:
				bwp[BEV] = 1;
				bwp[RKP] = 1;
				bwp[MIL] = 5;
				bwp[STV] = 3;
				bwp[BEF] = 2;
				bwp[LAB] = 0;
				bwp[TMP] = 0;
				break;
			case CITY:
				bwp[BEV] = 5;
				bwp[RKP] = 5;
				bwp[MIL] = 5;
				bwp[STV] = 7;
				bwp[BEF] = 0;
				bwp[LAB] = 0;
				bwp[TMP] = 2;
				break;
			case FORT:
				bwp[BEV] = 5;
				bwp[RKP] = 5;
				bwp[MIL] = 10;
				bwp[STV] = 7;
				bwp[BEF] = 7;
				bwp[LAB] = 0;
				bwp[TMP] = 2;
				break;
			case METROPOLIS:
				bwp[BEV] = 10;
				bwp[RKP] = 10;
				bwp[MIL] = 10;
				bwp[STV] = 12;
				bwp[BEF] = 0;
				bwp[LAB] = 2;
				bwp[TMP] = 4;
				break;
			case TEMPLE:
				bwp[BEV] = 0;
				bwp[RKP] = 0;
				bwp[MIL] = 0;
				bwp[STV] = 0;
				bwp[BEF] = 0;
				bwp[LAB] = 0;
				bwp[TMP] = 12;
			case MARKER:
				bwp[BEV] = 0;
				bwp[RKP] = 0;
				bwp[MIL] = 0;
				bwp[STV] = 0;
				bwp[BEF] = 0;
				bwp[LAB] = 0;
				bwp[TMP] = 12;
				break;
		}
	}

	public String getName() {return name;}
	public void setName(String newName) {name = newName;}

	public String getDescription() {return description;}
	public void setDescription(String newDescription) {description = newDescription;}

	/**
	 * Inhabitants and taxes depend on BEV alone: 10000 inhabitants and 1500 in taxes per point.
	 */
	public int getInhabitants() {
		return (bwp[BEV] * 10000);
		}

	public int getTaxes() {
		return (bwp[BEV] * 1500);
		}

	public int getBWP() {
		int sum = 0;
		for (int count = 0 ; count != MAX_TYPE ; count++) {sum += bwp[count];}
		return sum;
		}

	public int getBWP(int type) {
		// An out-of-range type returns -1 instead of throwing.
		if (type < MAX_TYPE && type >= 0) return bwp[type];
		return -1;
		}
		
	public void setBWP(int type, int value) {
		// An out-of-range type is ignored without any signal.
		if (type < MAX_TYPE && type >= 0) bwp[type] = value;
		}
	
	public void setBWP(int valueBEV, int valueRKP, int valueMIL, int valueSTV, int valueBEF, int valueLAB, int valueTMP) {
		bwp[BEV] = valueBEV;
		bwp[RKP] = valueRKP;
		bwp[MIL] = valueMIL;
		bwp[STV] = valueSTV;
		bwp[BEF] = valueBEF;
		bwp[LAB] = valueLAB;
		bwp[TMP] = valueTMP;
		}

	public static String getTypeAbbreviation(int type) {
	// An invalid type yields an error text instead of an exception.
	if (type < MAX_TYPE && type >= 0) return new String(typeAbbreviation[type]);
	else return new String("ERR: TYPE NOT DEFINED");
	}
	
//	zum Bauen benötigte Punkte
	public int getValue(int difficulty) {
		// Example: the standard CITY values sum to 24, so with difficulty 1 the value is 5000 * 2
		// * 24 = 240000.
		return 5000 * (difficulty + 1) * getBWP();
	}
	
//	monatlicher Gebäudeunterhalt
	public int getUpkeep(int difficulty) {
		// Integer division truncates; the CITY example gives 240000 / 50 = 4800.
		return getValue(difficulty) / 50;
	}
	
//	monatliche Netto-Steuereinnahmen
	public int getNetTaxes(int difficulty) {
		// Can be negative: the CITY example nets 7500 - 4800 = 2700, and a building with no BEV
		// points nets minus its whole upkeep.
		return getTaxes() - getUpkeep(difficulty);
	}

//	Berechnen der Art des Gebäudes
	public int getKind() {
		// Conditions are tested in order and the first match wins. Example: castle values BEV 1,
		// BEF 2, total 12 fail the BEV and temple tests and end at CASTLE, while fort values BEV
		// 5, BEF 7 pass 7 >= 5 / 2 and give FORT. The BEV / 2 division truncates, so BEV 3 needs
		// only BEF 1.
		int resultKind = 0;
		if (getBWP() < 1) {resultKind = MARKER;}
		else if (bwp[BEV] > 5) {resultKind = METROPOLIS;}
		else if (bwp[BEV] > 1) {
			if (bwp[BEF] >= bwp[BEV] / 2) {resultKind =	FORT;}
			else {resultKind = CITY;}
		}
		else if (bwp[BEV] == getBWP()) {resultKind = CITY;}
		else if (bwp[TMP] >= getBWP() / 2) {resultKind = TEMPLE;}
		else if (bwp[BEF] > 0) {resultKind = CASTLE;}
		else {resultKind = GARRISON;}
		return resultKind;
		}
//	Ausgeben des Namens der Art des Gebäudes	
	public String getNameOfKind() {
		// The capital flag takes precedence over the computed kind, and MARKER gets an empty
		// abbreviation.
		if (hst) {return "HST";}
		else {
			switch (getKind()) {
				case GARRISON: return "GAR";
				case CASTLE: return "BRG";
				case CITY: return "STD";
				case FORT: return "FST";
				case METROPOLIS: return "MET";
				case TEMPLE: return "TEM";
				case MARKER: return "";
				default: return "";
			}
		}
	}
	
	public String getFullNameOfKind() {
		if (hst) {return "Hauptstadt";}
		else {
			switch (getKind()) {
				case GARRISON: return "Garnison";
				case CASTLE: return "Burg";
				case CITY: return "Stadt";
				case FORT: return "Festung";
				case METROPOLIS: return "Metropole";
				case TEMPLE: return "Tempel";
				case MARKER: return "Marker";
				default: return "";
			}
		}
	}

// 	for use with events
	public boolean detects(Entity target) {
		// MUnit is tested first, a TUnit is judged by the unit it returns, SUnit targets are never
		// detected and any other entity always is.
		if (target instanceof MUnit) {return detectsMUnit((MUnit)target);}
		if (target instanceof TUnit) {return detectsMUnit(((TUnit)target).getUnit());}
		if (target instanceof SUnit) {return false;} /* At the moment SUnits cannot be detected */
		return true;
	}
	
	public int detectProbability(Entity target) {
		if (target instanceof MUnit) {return detectProbabilityMUnit((MUnit)target);}
		if (target instanceof TUnit) {return detectProbabilityMUnit(((TUnit)target).getUnit());}
		if (target instanceof SUnit) {return 0;} /* At the moment SUnits cannot be detected */
		return 100;
	}

	protected int detectProbabilityMUnit(MUnit munit) {
		if (munit == null) {return 0;}
		// The fraction is scaled by 1000 and doubled for flyers, then clamped to 0..100: a
		// fraction of 0.05 gives 50, or 100 if the unit can fly, and 0.2 gives 200, which clamps
		// to 100.
		int probability = (int) (1000.0 * munit.fractionOfMinimumNumber());
		if (munit.canFly()) {probability *= 2;}
		return Math.max(Math.min(100, probability), 0);
	}

	protected boolean detectsMUnit(MUnit munit) {
		int probability = detectProbabilityMUnit(munit);
		// Detection succeeds when the die roll does not exceed the probability.
		Die die = new Die(100);
		if (die.roll() <= probability) {return true;}
		else {return false;}
	}

//----------------------------------------------------------------------
//	Programminterface
//----------------------------------------------------------------------
	public String toString() {
		return getNameOfKind() + " " + name;
	}

	public String getStringForFile() {
		StringBuffer output = new StringBuffer();
		for (int count = 0 ; count != MAX_TYPE ; count++) {
			output.append(bwp[count]);
			output.append(" ");
		}
		// Same field order as the parsing constructor, with hst written as true or false; a name
		// containing ';' would be split at that semicolon when read back.
		return (Integer.toString(coords.x) + " "
			+ Integer.toString(coords.y) + " "
			+ Integer.toString(sight) + " "
			+ output
			+ hst + " "
			+ name + ";" + description);
	}

	public String writeAsXML() {
		StringBuffer output = new StringBuffer();
		// owner must be non-null here; coords is checked and may be absent.
		output.append(" <BUILDING owner =\"" + owner.toString() + "\" sight = \"" + sight + "\"");
		for (int count = 0 ; count != MAX_TYPE ; count++) {
			output.append(" " + typeAbbreviation[count] + " = \"" + bwp[count] + "\"");
		}
		output.append(" name = \"" + WriteableAsXML.escape(name) + "\"");
		output.append(" description = \"" + WriteableAsXML.escape(description) + "\"");
		output.append(">");
		if (coords != null) {output.append(coords.writeAsXML());}
		output.append(" </BUILDING>\n");
		return output.toString();
	}

	public void paint(Graphics2D g, Rectangle2D.Double rect, int fontheight) {
		// Text starts at (2, fontheight + 2) and each line moves down fontheight + 2; only point
		// values above zero are drawn. The difficulty lookups need the owner, its game map and a
		// hex at coords. Only the composite is restored at the end, so the paint and font set here
		// stay on g.
		Point point = new Point(0, 0);
		point.translate(2, fontheight + 2);
		Composite oldComposite = g.getComposite();
		g.setPaint(Color.lightGray);
		g.fill(rect);
		g.setPaint(Color.black);
		g.setFont(new Font("SansSerif", Font.BOLD, fontheight));
		g.drawString(toString() , point.x, point.y);
		point.translate(0, fontheight + 2);
		g.setFont(new Font("Monospaced", Font.PLAIN, fontheight));
		for (int countSkill = 0 ; countSkill < Building.MAX_TYPE ; countSkill++) {
			if (getBWP(countSkill) > 0) {
				g.drawString(Building.getTypeAbbreviation(countSkill) + " " + getBWP(countSkill), point.x, point.y);
				point.translate(0, fontheight + 2);
			}
		}
		g.drawString("Wert: " + getValue(owner.getGame().getMap().getHexAt(coords).getTerrain().getDifficulty()), point.x, point.y);
		point.translate(0, fontheight + 2);
		g.drawString("Unterhalt: " + getUpkeep(owner.getGame().getMap().getHexAt(coords).getTerrain().getDifficulty()), point.x, point.y);
		point.translate(0, fontheight + 2);
		g.drawString("Steuern: " + getTaxes(), point.x, point.y);
		point.translate(0, fontheight + 2);
		g.drawString("Netto: " + getNetTaxes(owner.getGame().getMap().getHexAt(coords).getTerrain().getDifficulty()), point.x, point.y);
		point.translate(0, fontheight + 2);
		g.setComposite(oldComposite);
		}
}
