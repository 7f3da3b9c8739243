/*
 * Checks how building points decide a building's kind, how the buildings report for a player is
 * laid out, and that units and whole games come back unchanged after writing and reading. The game
 * helper builds the shared fixture: a map with one GF named "007" whose 48 KF are all level-1
 * plains. The report and save tests put players, units and buildings on that map. The save test
 * writes into a JUnit temporary folder and reads the file into a fresh Game.
 */
package alrolin.myra.basic;

import static org.junit.Assert.*;

import alrolin.qdxml.DocHandler;
import alrolin.qdxml.QDParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The kinds of buildings, the buildings report and the save files' round trip. */
public class GameRulesTest {
	/**
	 * JUnit gives each test a new directory and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds an ownerless building at default Coords, sets the seven points in the given order,
	 * and returns the kind those points make.
	 */
	private static int kind(int bev, int rkp, int mil, int stv, int bef, int lab, int tmp) {
		Building b = new Building(null, new Coords());
		b.setBWP(bev, rkp, mil, stv, bef, lab, tmp);
		return b.getKind();
	}

	/**
	 * One point in the fifth place decides between a FORT, with 2, and a CITY, with 1, when the
	 * other points are equal; all zeros give a MARKER.
	 */
	@Test public void theBuildingPointsMakeTheKindOfBuilding() {
		assertEquals(Building.MARKER, kind(0, 0, 0, 0, 0, 0, 0));
		assertEquals(Building.METROPOLIS, kind(6, 0, 0, 0, 0, 0, 0));
		assertEquals(Building.FORT, kind(4, 1, 0, 0, 2, 0, 0));
		assertEquals(Building.CITY, kind(4, 1, 0, 0, 1, 0, 0));
		assertEquals(Building.CITY, kind(1, 0, 0, 0, 0, 0, 0));
		assertEquals(Building.TEMPLE, kind(0, 0, 1, 0, 0, 0, 2));
		assertEquals(Building.CASTLE, kind(1, 1, 5, 3, 2, 0, 0));
		assertEquals(Building.GARRISON, kind(0, 0, 5, 1, 0, 0, 0));
	}

	private Game game() {
		Game game = new Game();
		GF gf = new GF(0, 0, 0, 0, "007");
		game.getMap().insertGF(gf, true);
		// KF run from 1 to 48, and gf.getCoords(kf) gives each one's map position.
		for (int kf = 1; kf <= 48; kf++)
			game.getMap().insertHex(new BasicHex(gf.getCoords(kf), new Terrain(Terrain.PLAIN, 1)), true);
		return game;
	}

	/**
	 * The report is tab separated: a header row, one row per building in the order added, then
	 * three totals. Here 48+6 gives 54 BWP, 100000 inhabitants and 15000 taxes.
	 */
	@Test public void theBuildingsReportListsEachBuildingAndTheTotals() {
		Game game = game();
		Player ab = new Player(game), cd = new Player(game);
		ab.setShortName("AB");
		cd.setShortName("CD");
		Building alpha = new Building(ab, game.getMap().getGF1().getCoords(3));
		alpha.setName("Alpha");
		alpha.setToStandard(Building.METROPOLIS);
		Building beta = new Building(ab, game.getMap().getGF1().getCoords(12));
		beta.setName("Beta");
		beta.setToStandard(Building.GARRISON);
		ab.addEntity(alpha);
		// This OUnit sits between the two buildings but gets no row, so only buildings are listed.
		ab.addEntity(new OUnit(ab, game.getMap().getGF1().getCoords(4)));
		ab.addEntity(beta);
		assertEquals("Ort\tTyp\tName\tBWP\tEinw.\tSteuern\n"
			+ "007/03\tMET\tAlpha\t48\t100000\t15000\n"
			+ "007/12\tGAR\tBeta\t6\t0\t0\n"
			+ "\nGesamte BWP: \t\t54\n"
			+ "Gesamte Einwohner:\t100000\n"
			+ "Gesamte Steuern: \t15000\n", game.reportBuildings(ab));
		// A player without buildings still gets the header and zero totals, and a null player
		// gives null.
		assertEquals("Ort\tTyp\tName\tBWP\tEinw.\tSteuern\n"
			+ "\nGesamte BWP: \t\t0\n"
			+ "Gesamte Einwohner:\t0\n"
			+ "Gesamte Steuern: \t0\n", game.reportBuildings(cd));
		assertNull(game.reportBuildings(null));
	}

	@Test public void unitsWrittenAsXmlReadBackWithTheirTextsAndStrengths() throws Exception {
		Player ab = new Player(game());
		ab.setShortName("AB");
		MUnit unit = new MUnit(ab, new Coords(), 3);
		// The name and the orders hold quotes, ampersands and angle brackets, which XML must
		// escape and restore.
		unit.setName("Die \"Wölfe\" & <Co>");
		unit.setOrders("Angriff > 007/21");
		unit.setRS(MUnit.MELEE_POWER, 3);
		unit.setRS(MUnit.IS_FLYING, 1);
		ab.addEntity(unit);
		SUnit seen = new SUnit("0 0 -1 Reiter \"mit\" <Fahne> & Tross", ab);
		ab.addEntity(seen);
		List<Object> read = new ArrayList<>();
		// The handler adds one object per MUNIT or SUNIT start tag, in document order. The indexes
		// below rely on the MUnit being written before the SUnit.
		QDParser.parse(new DocHandler() {
			public void startElement(String name, Hashtable h) {
				if (name.equals("MUNIT")) read.add(new MUnit(h, ab));
				if (name.equals("SUNIT")) read.add(new SUnit(h, ab));
			}
			public void endElement(String name) { }
			public void startDocument() { }
			public void endDocument() { }
			public void text(String text) { }
		}, new StringReader(ab.writeAsXML()));
		MUnit unit2 = (MUnit) read.get(0);
		assertEquals(unit.getName(), unit2.getName());
		assertEquals(unit.getOrders(), unit2.getOrders());
		assertEquals(3, unit2.getRS(MUnit.MELEE_POWER));
		assertTrue(unit2.canFly());
		// Only the SUnit's start tag, up to the first '>', is compared, so its attributes must
		// read back the same.
		String tag = seen.writeAsXML().substring(0, seen.writeAsXML().indexOf('>'));
		assertTrue(((SUnit) read.get(1)).writeAsXML().startsWith(tag));
	}

	@Test public void aSavedGameReadsBackWithUnitsBuildingsAndOrders() throws Exception {
		Game game = game();
		GF gf = game.getMap().getGF1();
		Player ab = new Player(game);
		ab.setShortName("AB");
		ab.setLongName("Reich Alpha");
		ab.setMoney(1234);
		game.addPlayer(ab);
		ab.addEntity(new OUnit(ab, gf.getCoords(1)));
		MUnit unit = new MUnit(ab, gf.getCoords(20), 12);
		unit.setRace(MUnit.WERGOL);
		unit.setNo(500);
		unit.setHf(2);
		unit.setRS(MUnit.MELEE_POWER, 3);
		unit.setRS(MUnit.IS_MOUNTED, 1);
		unit.setOrders("Angriff auf 007/21");
		unit.setName("Wolfsrudel");
		unit.setDescription("aus dem Norden");
		// Movement orders need the map before parseDirs, and "25" means a step in direction 2 and
		// then one in direction 5.
		unit.newMovementOrders(game.getMap());
		unit.getMovementOrders().parseDirs("25");
		ab.addEntity(unit);
		Building town = new Building(ab, gf.getCoords(2));
		town.setName("Neu Alpha");
		town.setDescription("am Fluss");
		town.setBWP(2, 1, 0, 3, 1, 0, 0);
		ab.addEntity(town);
		File file = new File(tmp.getRoot(), "spiel.myra");
		game.writeGame(file);

		// Reading into a new Game makes sure nothing is shared with the written one.
		Game read = new Game();
		assertTrue(read.readGame(file));
		Player ab2 = read.getPlayer("AB");
		assertEquals("Reich Alpha", ab2.getLongName());
		assertEquals(1234, ab2.getMoney());
		// The OUnit on KF 1 has to make the read player the owner of that hex.
		assertSame(ab2, read.getMap().getHexAt(gf.getCoords(1)).getOwner());
		assertTrue(ab2.getHistoricMap().hasHexAt(gf.getCoords(20)));
		MUnit unit2 = (MUnit) read.getMap().getHexAt(gf.getCoords(20)).getEntity(0);
		// getStringForFile holds race, strength, RS and texts, so one comparison covers all of
		// them.
		assertEquals(unit.getStringForFile(), unit2.getStringForFile());
		// empty orders keep the name and the description in their places
		unit.setOrders("");
		assertEquals(unit.getStringForFile(), new MUnit(unit.getStringForFile(), ab).getStringForFile());
		// The unit was made with 12, so toString gives the short name followed by 012.
		assertEquals("AB012", unit2.toString());
		assertEquals("25", unit2.getMovementOrders().getOrders());
		// After reading, the movement orders must point to the read game's map, not the written
		// one.
		assertSame(read.getMap(), unit2.getMovementOrders().getMap());
		Building town2 = read.getMap().getHexAt(gf.getCoords(2)).getBuilding();
		assertEquals(town.getStringForFile(), town2.getStringForFile());
		assertEquals("FST Neu Alpha", town2.toString());
		assertEquals("am Fluss", town2.getDescription());
	}
}
