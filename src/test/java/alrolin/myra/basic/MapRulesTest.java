/*
 * Tests line of sight, the numbering of KF within a GF in both layouts, hex directions and
 * distances, and terrain changes. Most tests share one Map, and hex() fills it with plains at a
 * given elevation. The layout test changes GF's mapping mode. The @After method therefore removes
 * the stored preference and sets the 4-on-top layout back, so later tests start from that layout.
 */
package alrolin.myra.basic;

import static org.junit.Assert.*;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/** The rules of the map: line of sight, GF layouts, directions and distances, terrain. */
public class MapRulesTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty map.
	 */
	private final Map map = new Map();

	private void hex(int x, int y, int elevation) {
		map.insertHex(new BasicHex(new Coords(x, y), new Terrain(Terrain.PLAIN, elevation)), true);
	}

	private boolean blocked(int x0, int y0, int x1, int y1) {
		return IdealHex.losBlocked(map, new Coords(x0, y0), new Coords(x1, y1));
	}

	/**
	 * Four level-1 plains in a row are clear; raising (2,0) to 2 blocks the line in both
	 * directions.
	 */
	@Test public void aHigherHexBetweenBlocksALowerOneOrNoneDoesNot() {
		for (int x = 0; x <= 3; x++) hex(x, 0, 1);
		assertFalse(blocked(0, 0, 3, 0));
		map.getHexAt(new Coords(2, 0)).getTerrain().setElevation(2);
		assertTrue(blocked(0, 0, 3, 0));
		assertTrue(blocked(3, 0, 0, 0));
		// not higher than both ends
		map.getHexAt(new Coords(3, 0)).getTerrain().setElevation(2);
		assertFalse(blocked(0, 0, 3, 0));
		// a hex the map does not hold blocks nothing
		map.getHexAt(new Coords(3, 0)).getTerrain().setElevation(1);
		map.removeHex(new Coords(2, 0));
		assertFalse(blocked(0, 0, 3, 0));
		// neighbours and the hex itself are never blocked
		hex(2, 0, 5);
		assertFalse(blocked(1, 0, 2, 0));
		assertFalse(blocked(2, 0, 2, 0));
	}

	@Test public void aLineAlongASideIsBlockedOnlyByBothHexesOfTheSide() {
		// from (0,0) to (1,-1) the line runs along the side between (0,-1) and (1,0)
		hex(0, 0, 1);
		hex(1, -1, 1);
		// (0,-1) at elevation 3 alone does not block, because only one of the two hexes on the
		// side is high.
		hex(0, -1, 3);
		hex(1, 0, 1);
		assertFalse(blocked(0, 0, 1, -1));
		map.getHexAt(new Coords(1, 0)).getTerrain().setElevation(3);
		assertTrue(blocked(0, 0, 1, -1));
		// a hex beside the line, but not on it, does not block
		map.getHexAt(new Coords(0, -1)).getTerrain().setElevation(1);
		// These high hexes touch the end points but are not on the line, so the result stays
		// false.
		hex(-1, -1, 5);
		hex(2, 0, 5);
		assertFalse(blocked(0, 0, 1, -1));
	}

	@Test public void aUnitBehindAMountainDoesNotSeeTheHexBeyond() {
		Game game = new Game();
		for (int x = 0; x <= 4; x++) game.getMap().insertHex(new BasicHex(new Coords(x, 0), new Terrain(Terrain.PLAIN, 1)), true);
		Player player = new Player(game);
		MUnit unit = new MUnit(player, new Coords(0, 0), 1);
		// A sight of 3 reaches (3,0) from (0,0) while every hex is a level-1 plain.
		unit.setSight(3);
		player.addEntity(unit);

		game.updateMap(player);
		assertTrue(player.getSightMap().hasHexAt(new Coords(3, 0)));

		// With the mountain at 4 at (2,0), the mountain itself is seen but (3,0) and (4,0) behind
		// it are not.
		game.getMap().getHexAt(new Coords(2, 0)).getTerrain().setElevation(4);
		assertFalse(game.getMap().canSee(new Coords(0, 0), new Coords(3, 0)));
		assertTrue(game.getMap().canSee(new Coords(0, 0), new Coords(2, 0)));
		// The sight map is only recomputed by updateMap, so it must run again after the change.
		game.updateMap(player);
		assertTrue(player.getSightMap().hasHexAt(new Coords(2, 0)));
		assertFalse(player.getSightMap().hasHexAt(new Coords(3, 0)));
		assertFalse(player.getSightMap().hasHexAt(new Coords(4, 0)));
		// what was seen before stays in the historic map
		assertTrue(player.getHistoricMap().hasHexAt(new Coords(3, 0)));
		// nothing is seen where the map holds no hex
		assertFalse(game.getMap().canSee(new Coords(0, 0), new Coords(0, 2)));
	}

	@After public void restoreLayout() {
		Preferences.userNodeForPackage(GF.class).remove("mappingMode");
		GF.setMappingMode(GF.GF_HAS_4_HEXES_ON_TOP);
	}

	/**
	 * In the 4-on-top layout, KF 1 to 4 are (0,0) to (3,0) and KF 5 starts the next row at x = -1.
	 * In the 5-on-top layout, KF 5 is still (4,0) on the top row. In both layouts KF 48 is (3,7).
	 */
	@Test public void gfNumbersItsKFInBothLayouts() {
		GF even = new GF(0, 0, 0, 0, "001"), odd = new GF(0, 0, 0, 1, "002");
		GF.setMappingMode(GF.GF_HAS_4_HEXES_ON_TOP);
		assertEquals(new Coords(0, 0), even.getCoords(1));
		assertEquals(new Coords(3, 0), even.getCoords(4));
		assertEquals(new Coords(-1, 1), even.getCoords(5));
		assertEquals(new Coords(3, 7), even.getCoords(48));
		// rows of the other parity are shifted under an odd origin
		assertEquals(new Coords(0, 2), odd.getCoords(5));
		// A position outside the GF gives KF -1, and KF 49 gives null.
		assertEquals(-1, even.getKF(new Coords(4, 0)));
		assertNull(even.getCoords(49));
		roundTrip(even, odd);

		GF.setMappingMode(GF.GF_HAS_5_HEXES_ON_TOP);
		assertEquals(new Coords(4, 0), even.getCoords(5));
		assertEquals(new Coords(-1, 1), even.getCoords(6));
		assertEquals(new Coords(3, 7), even.getCoords(48));
		roundTrip(even, odd);
	}

	/**
	 * getKF must undo getCoords for every KF of every GF given.
	 */
	private static void roundTrip(GF... gfs) {
		for (GF gf : gfs)
			for (int kf = 1; kf <= 48; kf++)
				assertEquals(kf, gf.getKF(gf.getCoords(kf)));
	}

	@Test public void coordsStepInSixDirectionsAndMeasureDistances() {
		for (Coords start : new Coords[] {new Coords(0, 0), new Coords(3, 5)}) {
			// Stepping once in each of the six directions in turn brings a unit back to its start.
			assertEquals(start, start.translated("123456"));
			for (int dir = 1; dir <= 6; dir++) {
				Coords next = start.translated(dir);
				assertEquals(1, start.distance(next));
				assertEquals(dir, start.direction(next));
				// (dir + 2) % 6 + 1 is the opposite direction: 1↔4, 2↔5, 3↔6, for example dir 4
				// gives 6 % 6 + 1 = 1.
				assertEquals(start, next.translated((dir + 2) % 6 + 1));
			}
		}
		// Direction 1 leaves x unchanged from row 0 but adds 1 to x from row 1, so a step depends
		// on whether the row is even or odd.
		assertEquals(new Coords(0, -1), new Coords(0, 0).translated(1));
		assertEquals(new Coords(1, 0), new Coords(0, 1).translated(1));
		assertEquals(3, new Coords(0, 0).distance(new Coords(3, 0)));
		assertEquals(4, new Coords(0, 0).distance(new Coords(2, 4)));
		assertEquals(6, new Coords(0, 0).distance(new Coords(5, 2)));
		// (1,-1) is two steps away although both x and y differ by only 1.
		assertEquals(2, new Coords(0, 0).distance(new Coords(1, -1)));
	}

	@Test public void terrainKeepsItsElevationsAndCountsInhabitants() {
		Terrain t = new Terrain(Terrain.PLAIN, 5);
		// Elevation 5 is the highest a plain takes here, so the increase leaves it at 5.
		t.increaseElevation();
		assertEquals(5, t.getElevation());
		// Changing type resets the elevation: WOOD starts at 1, and WATER is 0 and ignores
		// setElevation.
		t.setNextType();
		assertEquals(Terrain.WOOD, t.getType());
		assertEquals(1, t.getElevation());
		t.setPreviousType();
		t.setPreviousType();
		assertEquals(Terrain.WATER, t.getType());
		assertEquals(0, t.getElevation());
		t.setElevation(2);
		assertEquals(0, t.getElevation());
		t.setPreviousType();
		t.setPreviousType();
		assertEquals(Terrain.SALT_DESERT, t.getType());

		// Inhabitants drop with elevation, from 50000 at 1 to 12500 at 3, where taxes are 750.
		assertEquals(50000, new Terrain(Terrain.PLAIN, 1).getInhabitants());
		assertEquals(12500, new Terrain(Terrain.PLAIN, 3).getInhabitants());
		assertEquals(750, new Terrain(Terrain.PLAIN, 3).getTaxes());
		assertEquals(1000, new Terrain(Terrain.ICE, 0).getInhabitants());
		assertEquals(300, new Terrain(Terrain.SALT_DESERT, 0).getTaxes());
		assertEquals(0, new Terrain(Terrain.WATER, 0).getInhabitants());
		assertEquals(2, new Terrain(Terrain.PLAIN, 5).getDifficulty());
		assertEquals("bwa", new Terrain(Terrain.WOOD, 3).getAbbreviation());
	}
}
