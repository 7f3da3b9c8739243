package alrolin.myra.basic;

/**
 * The ideal, geometric hex: a regular hexagon one hex width across its
 * flat sides, centred at (x + 0.5*(y&1), y*sqrt(3)/2), so that odd rows
 * are shifted right as Coords.xInDir has them. Used for the line of sight.
 */
public class IdealHex {
	private static final double ROW_HEIGHT = Math.sqrt(3) / 2;
	/** unit normals of the three pairs of sides: towards directions 2, 3 and 1 */
	private static final double[][] NORMALS = {{1, 0}, {0.5, ROW_HEIGHT}, {0.5, -ROW_HEIGHT}};
	/** how far a line is moved sideways, to see which side of a hex side it runs */
	private static final double NUDGE = 1e-6;

	private static double centreX(Coords c) {return c.x + 0.5 * (c.y & 1);}
	private static double centreY(Coords c) {return c.y * ROW_HEIGHT;}

	/**
	 * Is the line of sight between the centres of the two hexes blocked?
	 * It is blocked by a hex strictly between them that the map holds and
	 * that lies higher than both ends. Where the line runs along the side
	 * between two hexes, it is blocked only if both of them block.
	 */
	public static boolean losBlocked(Map map, Coords from, Coords to) {
		if (from.distance(to) <= 1) return false;
		int height = Math.max(map.getHexAt(from).getTerrain().getElevation(),
			map.getHexAt(to).getTerrain().getElevation());
		double x0 = centreX(from), y0 = centreY(from), x1 = centreX(to), y1 = centreY(to);
		double length = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
		double nx = -(y1 - y0) / length * NUDGE, ny = (x1 - x0) / length * NUDGE;
		return blocked(map, from, to, height, x0 + nx, y0 + ny, x1 + nx, y1 + ny)
			&& blocked(map, from, to, height, x0 - nx, y0 - ny, x1 - nx, y1 - ny);
	}

	/** Does the line (x0,y0)-(x1,y1) cross the inside of a hex higher than height? */
	private static boolean blocked(Map map, Coords from, Coords to, int height,
			double x0, double y0, double x1, double y1) {
		for (int y = Math.min(from.y, to.y); y <= Math.max(from.y, to.y); y++) {
			for (int x = Math.min(from.x, to.x) - 1; x <= Math.max(from.x, to.x) + 1; x++) {
				Coords c = new Coords(x, y);
				if (c.equals(from) || c.equals(to)) continue;
				BasicHex hex = map.getHexAt(c);
				if (hex == null || hex.getTerrain().getElevation() <= height) continue;
				if (crosses(c, x0, y0, x1, y1)) return true;
			}
		}
		return false;
	}

	/** Does the line (x0,y0)-(x1,y1) pass through the inside of the hex at c? */
	private static boolean crosses(Coords c, double x0, double y0, double x1, double y1) {
		double lo = 0, hi = 1;
		for (int k = 0; k < NORMALS.length; k++) {
			double a = (x0 - centreX(c)) * NORMALS[k][0] + (y0 - centreY(c)) * NORMALS[k][1];
			double b = (x1 - x0) * NORMALS[k][0] + (y1 - y0) * NORMALS[k][1];
			if (b == 0) {
				if (Math.abs(a) >= 0.5) return false;
				continue;
			}
			double t1 = (-0.5 - a) / b, t2 = (0.5 - a) / b;
			lo = Math.max(lo, Math.min(t1, t2));
			hi = Math.min(hi, Math.max(t1, t2));
		}
		return lo < hi;
	}
}
