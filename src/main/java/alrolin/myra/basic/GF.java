/*
 * Models one large field (GF) on a hex map: its own coordinates, an origin hex that counts as
 * small field (KF) 1, and a short name. Two static tables give each of the 48 small fields a row
 * and column offset from the origin. The static mappingMode picks which table is used. getKF and
 * getCoords(int) use these tables to translate between map hexes and field numbers 1 to 48 in both
 * directions. The mode is shared by every instance, so changing it changes the layout of all
 * fields at once, and it is also saved in the user preferences.
 */
package alrolin.myra.basic;

public class GF
{


	protected Coords coords;
	protected Coords origin;
	protected String number;

	public static final int GF_HAS_5_HEXES_ON_TOP = 0;
	public static final int GF_HAS_4_HEXES_ON_TOP = 1;
	/**
	 * Shared by all instances; switchMappingMode and setMappingMode also save it in the user
	 * preferences under the key mappingMode.
	 */
	private static int mappingMode = GF_HAS_4_HEXES_ON_TOP;

	/**
	 * Column offsets from the origin, one array per mode, 48 entries each, read in step with
	 * mappingY: mode 0 has rows of 5,6,7,8,7,6,5,4 hexes, mode 1 rows of 4,5,6,7,8,7,6,5.
	 */
	private static final int[][] mappingX = {
		{ 0, 1, 2, 3, 4,
		-1, 0, 1, 2, 3, 4,
		-1, 0, 1, 2, 3, 4, 5,
		-2, -1, 0, 1, 2, 3, 4, 5,
		-1, 0, 1, 2, 3, 4, 5,
		-1, 0, 1, 2, 3, 4,
		0, 1, 2, 3, 4,
		0, 1, 2, 3 },
		{ 0, 1, 2, 3,
		-1, 0, 1, 2, 3,
		-1, 0, 1, 2, 3, 4,
		-2, -1, 0, 1, 2, 3, 4,
		-2, -1, 0, 1, 2, 3, 4, 5,
		-2, -1, 0, 1, 2, 3, 4,
		-1, 0, 1, 2, 3, 4,
		-1, 0, 1, 2, 3 } };

	/**
	 * Bounds of the offsets in both tables, used by likelyContains for a quick rejection before
	 * the full search.
	 */
	private static final int maxMappingX = 5;
	private static final int minMappingX = -2;

	private static final int[][] mappingY = {
		{ 0, 0, 0, 0, 0,
		1, 1, 1, 1, 1, 1,
		2, 2, 2, 2, 2, 2, 2,
		3, 3, 3, 3, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4, 4,
		5, 5, 5, 5, 5, 5,
		6, 6, 6, 6, 6,
		7, 7, 7, 7 },
		{ 0, 0, 0, 0,
		1, 1, 1, 1, 1,
		2, 2, 2, 2, 2, 2,
		3, 3, 3, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4, 4, 4,
		5, 5, 5, 5, 5, 5, 5,
		6, 6, 6, 6, 6, 6,
		7, 7, 7, 7, 7 } };

	private static final int maxMappingY = 7;
	private static final int minMappingY = 0;

	public GF() {
		this(0, 0, 0, 0, "000");
	}

	public GF(Coords givenCoords, Coords givenOrigin) {
		this(givenCoords.x, givenCoords.y, givenOrigin.x, givenOrigin.y, "000");
	}

	/**
	 * The name is stored as given here, without the three-character cut that setName applies.
	 */
	public GF(int x_Coords, int y_Coords, int x_origin, int y_origin, String _number) {
		coords = new Coords(x_Coords, y_Coords);
		origin = new Coords(x_origin, y_origin);
		this.number = new String(_number);
	}

	public GF(GF other) {
		this.coords = new Coords(other.getCoords());
		this.origin = new Coords(other.getOrigin());
		this.number = new String(other.getName());
	}

	public GF(java.io.DataInputStream inputData) throws java.io.IOException {
		this.coords = new Coords();
		this.origin = new Coords();
		this.number = new String();
		read(inputData);
	}

	/**
	 * Takes only the name, from the key number or else NUMBER, defaulting to 000; coordinates and
	 * origin stay at the Coords defaults. A value that is not a String throws ClassCastException.
	 */
	public GF(java.util.Hashtable h) {
		coords = new Coords();
		origin = new Coords();
		String nry = (String) h.get(new String("number"));
		if (nry == null)
			nry = (String) h.get(new String("NUMBER"));
		if (nry == null)
			number = "000";
		else
			number = nry;
	}

	public static void switchMappingMode() {
		if (mappingMode == GF_HAS_5_HEXES_ON_TOP)
			mappingMode = GF_HAS_4_HEXES_ON_TOP;
		else
			mappingMode = GF_HAS_5_HEXES_ON_TOP;
		java.util.prefs.Preferences ppref = java.util.prefs.Preferences.userNodeForPackage(GF.class);
		ppref.putInt("mappingMode", mappingMode);
	}

	public static int getMappingMode() {
		return mappingMode;
	}

	/**
	 * Any value other than the two mode constants is ignored and nothing is saved.
	 */
	public static void setMappingMode(int newMode) {
		if (newMode == GF_HAS_4_HEXES_ON_TOP || newMode == GF_HAS_5_HEXES_ON_TOP) {
			mappingMode = newMode;
			java.util.prefs.Preferences ppref = java.util.prefs.Preferences.userNodeForPackage(GF.class);
			ppref.putInt("mappingMode", mappingMode);
		}
	}

	public Coords getCoords() {
		return coords;
	}

	public Coords getOrigin() {
		return origin;
	}

	public void setCoords(int x, int y) {
		coords.x = x;
		coords.y = y;
	}

	/**
	 * Stores the given object itself, so later changes the caller makes to it show up here, unlike
	 * setCoords(int, int), which updates the existing object.
	 */
	public void setCoords(Coords givenCoords) {
		coords = givenCoords;
	}

	public void setOrigin(int x, int y) {
		origin.x = x;
		origin.y = y;
	}

	public void setOrigin(Coords newOrigin) {
		origin = newOrigin;
	}

	public String getName() {
		return number;
	}

	/**
	 * Keeps at most the first three characters, e.g. 1234 becomes 123; a null name throws
	 * NullPointerException.
	 */
	public void setName(String name) {
		if (name.length() > 3)
			number = name.substring(0, 3);
		else
			number = name;
	}

	/**
	 * Returns -1 when the name is not a decimal integer, e.g. for A12.
	 */
	public int getNumber() {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}


	/**
	 * Two fields are equal when their coordinates match; origin and name are not compared.
	 */
	public boolean equals(Object otherObject) {
		if (this == otherObject)
			return true;

		if (otherObject == null)
			return false;

		if (getClass() != otherObject.getClass())
			return false;
		GF other = (GF) otherObject;

		return coords.equals(other.getCoords());
	}

	public int hashCode() {
		return 31 * coords.x + coords.y;
	}

	public String toString() {
		return new StringBuffer().append("GF ").append(number).toString();
	}

	/**
	 * Bounding-box test around the origin: rows origin.y to origin.y+7, columns origin.x-2 to
	 * origin.x+6, the extra column allowing for the odd-row shift in getKF. A true result does not
	 * prove the hex belongs to the field.
	 */
	public boolean likelyContains(Coords c) {
		if (c.y < origin.y + minMappingY || c.y > origin.y + maxMappingY)
			return false;
		if (c.x < origin.x + minMappingX || c.x > origin.x + maxMappingX + 1)
			return false;
		return true;
	}

	/**
	 * Linear search over the 48 entries of the current mode, returning the 1-based small-field
	 * number or -1. Example in mode 1 with origin (10,3): entry 5 has offsets (-1,1), giving row
	 * 4; the origin row is odd and row 4 even, so x becomes 10-1+1 = 10, and hex (10,4) yields 5.
	 */
	public int getKF(Coords c) {
		if (!likelyContains(c))
			return -1;
		for (int i = 0; i < 48; i++) {
			int y = origin.y + mappingY[mappingMode][i];
			if (y == c.y) {
				int x = origin.x + mappingX[mappingMode][i];
				// even rows are shifted by one when the origin lies on an odd row
				if ((origin.y & 1) == 1 && (y & 1) == 0)
					x++;
				if (x == c.x)
					return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Inverse of getKF with the same odd-row shift; returns null outside 1 to 48.
	 */
	public Coords getCoords(int kf) {
		if (kf < 1 || kf > 48)
			return null;
		// Table indices start at 0 while field numbers start at 1.
		kf--;
		int y = origin.y + mappingY[mappingMode][kf];
		int x = origin.x + mappingX[mappingMode][kf];
		if ((origin.y & 1) == 1 && (y & 1) == 0)
			x++;
		return new Coords(x, y);
	}

	/**
	 * Binary layout: four ints and the UTF name, each followed by a tab char; read must consume
	 * exactly this order.
	 */
	public void write(java.io.DataOutputStream outputData) throws java.io.IOException {
		outputData.writeInt(coords.x);
		outputData.writeChar('\t');
		outputData.writeInt(coords.y);
		outputData.writeChar('\t');
		outputData.writeInt(origin.x);
		outputData.writeChar('\t');
		outputData.writeInt(origin.y);
		outputData.writeChar('\t');
		outputData.writeUTF(number);
		outputData.writeChar('\t');
	}

	/**
	 * One space-separated line: the fixed type 0, then coords, origin and name, ending in a
	 * newline.
	 */
	public String writeAsString() {
		int type = 0;
		StringBuffer sb = new StringBuffer();
		sb.append(type);
		sb.append(" ");
		sb.append(coords.x);
		sb.append(" ");
		sb.append(coords.y);
		sb.append(" ");
		sb.append(origin.x);
		sb.append(" ");
		sb.append(origin.y);
		sb.append(" ");
		sb.append(number);
		sb.append("\n");
		return sb.toString();
	}

	public String writeAsXML() {
		StringBuffer sb = new StringBuffer();
		sb.append(" <GF number =\"" + number + "\">");
		sb.append(coords.writeAsXML());
		sb.append(" <ORIGIN x=\"" + origin.x + "\" y=\"" + origin.y + "\" />");
		sb.append(" </GF>\n");
		return sb.toString();
	}

	/**
	 * Overwrites the existing coords and origin objects in place, reading the sequence write
	 * produces and discarding each separator char.
	 */
	public void read(java.io.DataInputStream inputData) throws java.io.IOException {
		coords.x = inputData.readInt();
		inputData.readChar();
		coords.y = inputData.readInt();
		inputData.readChar();
		origin.x = inputData.readInt();
		inputData.readChar();
		origin.y = inputData.readInt();
		inputData.readChar();
		number = inputData.readUTF();
		inputData.readChar();
	}
}
