package alrolin.myra.basic;

import java.text.NumberFormat;

/**
 * Eine MUnit, die in einem Zeitraum an einer Position war
 */
public class TUnit extends Entity implements WriteableAsXML {
	private MUnit munit;

	private int fromDay; // war in dieser Position von dem Tag an
	private int tilDay; // war in dieser Position bis zu diesem Tag

	/**
	 * Konstruktor.
	 * @param mu Eine Einheit
	 * @param fd erster Tag an dieser Position
	 * @param td letzter Tag an dieser Position
	 */
	public TUnit(MUnit mu, int fd, int td) {
		fromDay = fd;
		tilDay = td;
		owner = mu.owner;
		sight = mu.sight;
		// The TUnit uses the MUnit's Coords object itself. owner and sight are taken once here and
		// do not follow later reassignment in the MUnit.
		coords = mu.coords;
		dbref = new Dbref();
		munit = mu;
	}

	/**
	 * Konstruktor.
	 * @param mu Eine Einheit
	 * @param c Position der Einheit
	 * @param fd erster Tag an dieser Position
	 * @param td letzter Tag an dieser Position
	 */
	public TUnit(MUnit mu, Coords c, int fd, int td) {
		fromDay = fd;
		tilDay = td;
		owner = mu.owner;
		sight = mu.sight;
		coords = c;
		dbref = new Dbref();
		munit = mu;
	}
	
	
	/**
	 * Both bounds are inclusive. fromDay 3 with tilDay 5 is true for days 3, 4 and 5.
	 */
	public boolean wasHereOn(int day) {
		return day >= fromDay && day <= tilDay;
	}
	
	/**
	 * True only on the first day at this position.
	 */
	public boolean isFresh(int day) {
		return day == fromDay;
	}

	/**
	 * Leitet an die zugrundeliegende MUnit weiter.
	 * @param target Irgendeine Art von Entity.
	 * @return false, falls keine MUnit vorhanden ist, sonst das Ergebnis der MUnit.
	 */
	public boolean detects(Entity target) {
		if (munit == null)
			return false;
		else
			return munit.detects(target);
	}
	
	public int detectProbability(Entity target) {
		if (munit == null)
			return 0;
		else
			return munit.detectProbability(target);
	}
	
	public MUnit getUnit() {
		return munit;
	}
	
	public Player getOwner() {
		// Returns the MUnit's current owner, not the owner field set in the constructor.
		return munit.getOwner();
	}
	

	public String toString() {
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(2);
		// Days are padded to at least two digits. fromDay 3 with tilDay 12 gives "... (03.-12.)".
		return munit.toString()+" ("+nf.format(fromDay)+".-"+nf.format(tilDay)+".)";
	}
	
	public String writeAsXML() {
		StringBuffer sb = new StringBuffer();
		sb.append(" <TUNIT owner =\""+owner.toString()+"\" sight = \""+sight+"\">");
		if (coords != null)
			sb.append(coords.writeAsXML());
		sb.append(" </TUNIT>\n");
		return sb.toString();
	}

}
