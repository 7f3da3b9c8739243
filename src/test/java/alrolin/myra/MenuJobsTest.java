package alrolin.myra;

import static org.junit.Assert.*;

import alrolin.myra.basic.Building;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.GF;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.MUnit;
import alrolin.myra.basic.Map;
import alrolin.myra.basic.MovementOrder;
import alrolin.myra.basic.OUnit;
import alrolin.myra.basic.Player;
import alrolin.myra.basic.Terrain;
import alrolin.myra.player.GameLoader;
import alrolin.qdxml.QDParser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.Permission;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the main window's menus, 1 to 21 of JOBS.md, sent as the menu items send them. */
public class MenuJobsTest {
	/**
	 * Each test gets its own folder, so file names like "ende.myra" or "AB.player" never clash
	 * between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Myra myra;
	private Game game;

	@Before public void setUp() throws Exception {
		// Every test starts from its own main window; the game under test is the one its map view
		// shows.
		myra = Gui.start();
		game = myra.getMapView().getGame();
	}

	@After public void tearDown() throws Exception {
		// Runs even after a failed test, so no window is left over for the next one.
		Gui.stop(myra);
	}

	private Player player(String shortName) throws Exception {
		// The player is added inside Gui.edt, which hands back what the block returns, like every
		// other change these tests make to the shown game.
		return Gui.edt(() -> {
			Player p = new Player(game);
			p.setShortName(shortName);
			game.addPlayer(p);
			return p;
		});
	}

	/** A map with a GF and players AB and CD, each with land, a unit and a town. */
	private void sampleGame() throws Exception {
		// The sample map holds 48 hexes of GF 001; the KF numbers below (1, 2, 20, 21, 48) are
		// places in it.
		Gui.edt(() -> { Gui.sampleMap(game); return null; });
		Player ab = player("AB"), cd = player("CD");
		Gui.edt(() -> {
			ab.addEntity(new OUnit(ab, Gui.kf(game, 1)));
			ab.addEntity(unit(ab, 1, Gui.kf(game, 20)));
			Building town = new Building(ab, Gui.kf(game, 2));
			town.setName("Alpha");
			// Two points plus one make the 3 BWP that the buildings report shows for Alpha.
			town.setBWP(2, 1, 0, 0, 0, 0, 0);
			ab.addEntity(town);
			cd.addEntity(new OUnit(cd, Gui.kf(game, 48)));
			cd.addEntity(unit(cd, 2, Gui.kf(game, 21)));
			return null;
		});
	}

	/** A unit of 1000 men, so that it sees every unit in its sight (chance 100). */
	private MUnit unit(Player p, int number, Coords c) {
		MUnit u = new MUnit(p, c, number);
		u.setNo(1000);
		u.setHf(1);
		u.setRS(MUnit.MELEE_POWER, 2);
		// The movement tests call getMovementOrders() on these units, so their orders are set up
		// here against the game's map.
		u.initMovementOrders(game.getMap());
		return u;
	}

	private JMenu perspectiveMenu() {
		// Index 4 is "Perspektive": item 0 is Spielleiter, then one item per player.
		return myra.getJMenuBar().getMenu(4);
	}

	private String status() throws Exception {
		// The first text area of the content pane is the status area that the jobs write their
		// messages to.
		return Gui.all(myra.getContentPane(), JTextArea.class).get(0).getText();
	}

	private DefaultListModel clans() throws Exception {
		// Read by field name, so renaming clanList in Myra breaks these tests.
		return (DefaultListModel) ((JList) Gui.field(myra, "clanList")).getModel();
	}

	/** Closes the showing TextView and returns its text. */
	private String textView() throws Exception {
		JDialog view = Gui.dialog("Textauswertung");
		// The text is read before closing, while the dialog is still there.
		String text = Gui.all(view, JTextArea.class).get(0).getText();
		Gui.click(view, "Schliessen");
		Gui.noDialog();
		return text;
	}

	private void selectPlayer(String shortName) throws Exception {
		Gui.selectPlayer(game, shortName);
	}

	// 1
	@Test public void newGameEmptiesTheGameAndNewPlayerStillWorks() throws Exception {
		sampleGame();
		// AB's view is chosen first, so the asserts show that a new game falls back to
		// Spielleiter.
		Gui.edt(() -> { perspectiveMenu().getItem(1).doClick(); return null; });
		Gui.command(myra, "NewGame");
		Gui.idle();
		assertFalse(game.getPlayers().hasMoreElements());
		assertEquals(0, clans().getSize());
		assertEquals(1, perspectiveMenu().getItemCount());
		assertTrue(perspectiveMenu().getItem(0).isSelected());
		assertTrue(game.getMap().isEmpty());
		assertFalse(game.getMap().getGFs().hasMoreElements());
		assertSame(game.getMap(), myra.getMapView().getMap());
		assertNull(myra.getOptionSet().getFocusedPlayer());

		Gui.command(myra, "NewPlayer");
		JDialog edit = Gui.dialog("Spieler bearbeiten");
		// Field 0 of the player dialog is the short name.
		Gui.edt(() -> { Gui.all(edit, JTextField.class).get(0).setText("EF"); return null; });
		Gui.click(edit, "OK");
		Gui.noDialog();
		assertNotNull(game.getPlayer("EF"));
		assertEquals(1, clans().getSize());
		assertEquals("EF", perspectiveMenu().getItem(1).getText());
	}

	// 2
	@Test public void openGameReadsGameMapAndPlayers() throws Exception {
		Game saved = new Game();
		Gui.sampleMap(saved);
		Player ab = new Player(saved);
		ab.setShortName("AB");
		saved.addPlayer(ab);
		ab.addEntity(new OUnit(ab, Gui.kf(saved, 5)));
		File file = new File(tmp.getRoot(), "test.myra");
		saved.writeGame(file);
		// XY is added and focused first, so the asserts show that opening replaces the players and
		// resets the view.
		player("XY");
		Gui.edt(() -> { perspectiveMenu().getItem(1).doClick(); return null; });

		Gui.command(myra, "OpenGame");
		Gui.chooseFile(file);
		Gui.noDialog();
		assertGameMasterView();
		assertEquals(48, count(game.getMap()));
		Player read = game.getPlayer("AB");
		assertNotNull(read);
		assertTrue(read.getEntities().nextElement() instanceof OUnit);
		assertSame(read, game.getMap().getHexAt(Gui.kf(game, 5)).getOwner());
		// Reading the game also puts the player's own land into his historic map.
		assertTrue(read.getHistoricMap().hasHexAt(Gui.kf(game, 5)));
		assertEquals(1, clans().getSize());
		assertEquals("AB", perspectiveMenu().getItem(1).getText());
	}

	/** The view shows the game's map as Spielleiter. */
	private void assertGameMasterView() {
		assertSame(game.getMap(), myra.getMapView().getMap());
		assertNull(myra.getMapView().getHistoricMap());
		assertNull(myra.getOptionSet().getFocusedPlayer());
		assertTrue(perspectiveMenu().getItem(0).isSelected());
	}

	private static int count(Map map) {
		int n = 0;
		// The update part of the loop steps the enumeration; the body only counts.
		for (java.util.Enumeration e = map.getHexes(); e.hasMoreElements(); e.nextElement()) n++;
		return n;
	}

	// 3
	@Test public void saveGameWritesGameMapAndPlayerFiles() throws Exception {
		sampleGame();
		File file = new File(tmp.getRoot(), "saved.myra");
		Gui.command(myra, "SaveGame");
		Gui.chooseFile(file);
		Gui.noDialog();
		// The game file, the map and one file pair per player all go into the folder of the chosen
		// file.
		for (String name : new String[] {"saved.myra", "general.map", "AB.player", "AB-historic.map", "CD.player", "CD-historic.map"})
			assertTrue(name, new File(tmp.getRoot(), name).isFile());
		// The fifth line of the game file names the first player's file.
		assertEquals("AB.player", Files.readAllLines(file.toPath()).get(4));
		Game read = new Game();
		assertTrue(read.readGame(file));
		assertEquals(48, count(read.getMap()));
		assertNotNull(read.getPlayer("CD"));
	}

	// 4
	@Test public void saveSnapshotWritesTheVisibleMapView() throws Exception {
		sampleGame();
		File png = new File(tmp.getRoot(), "view.png");
		Gui.command(myra, "SaveSnapshot");
		Gui.chooseFile(png);
		Gui.noDialog();
		BufferedImage image = ImageIO.read(png);
		// The snapshot is exactly the size of the map view, not of the whole map.
		assertEquals(myra.getMapView().getWidth(), image.getWidth());
		assertEquals(myra.getMapView().getHeight(), image.getHeight());
		// A pixel inside KF 27 must carry that hex's colour in the image.
		Point p = myra.getMapView().getHexLocationPoint(Gui.kf(game, 27));
		assertEquals(new Color(108, 252, 0).getRGB(), image.getRGB(p.x, p.y + 3));
		// Ctrl+B, the shortcut shown beside it, is its own only
		KeyStroke ctrlB = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		for (JMenuItem item : Gui.all(myra.getJMenuBar(), JMenuItem.class))
			assertEquals(item.getText(), item.getText().equals("Bildschirm speichern"), ctrlB.equals(item.getAccelerator()));
	}

	// 5
	@Test public void saveFullMapImageRefusesAnEmptyMapAndWritesTheWholeMap() throws Exception {
		Gui.command(myra, "SaveFullMapImage");
		Gui.noDialog();
		assertTrue(status().contains("Die Karte enthält keine Daten, kann nicht speichern."));

		sampleGame();
		File png = new File(tmp.getRoot(), "map.png");
		Gui.command(myra, "SaveFullMapImage");
		Gui.chooseFile(png);
		Gui.noDialog();
		BufferedImage image = ImageIO.read(png);
		// The lower bounds are 8 * 2 * 18 = 288 pixels wide and 8 * 30 = 240 high.
		assertTrue(image.getWidth() > 8 * 2 * 18 && image.getHeight() > 8 * 30);
		assertEquals(new Color(108, 252, 0).getRGB(), image.getRGB(image.getWidth() / 2, image.getHeight() / 2 + 3));
		assertTrue(status().contains("Speichere gesamte Karte unter " + png.getAbsolutePath()));

		Gui.command(myra, "SaveFullMapImage");
		// The folder "fehlt" does not exist, so writing fails and only the status line reports it.
		Gui.chooseFile(new File(tmp.getRoot(), "fehlt/map.png"));
		Gui.noDialog();
		assertTrue(status().contains("Bild nicht gespeichert: "));
	}

	// 6
	@Test public void saveAllMapImagesWritesOneImagePerPlayerWhoSeesSomething() throws Exception {
		sampleGame();
		// EF owns nothing and so sees nothing, which is why no EF.png may appear.
		player("EF");
		File folder = tmp.newFolder("karten");
		Gui.command(myra, "SaveAllMapImages");
		Gui.chooseFile(folder);
		Gui.noDialog();
		BufferedImage ab = ImageIO.read(new File(folder, "AB.png"));
		BufferedImage cd = ImageIO.read(new File(folder, "CD.png"));
		assertNotNull(ab);
		assertNotNull(cd);
		// each sees only the land around his own entities, and its greyed past
		assertTrue(game.getPlayer("AB").getSightMap().hasHexAt(Gui.kf(game, 1)));
		assertFalse(game.getPlayer("AB").getSightMap().hasHexAt(Gui.kf(game, 48)));
		assertFalse(new File(folder, "EF.png").exists());
		// After the run the view is back at Spielleiter and the wait cursor is gone.
		assertNull(myra.getOptionSet().getFocusedPlayer());
		assertEquals(Cursor.DEFAULT_CURSOR, myra.getCursor().getType());
	}

	// 7
	@Test public void openMapReadsTheMapIntoTheGame() throws Exception {
		Game other = new Game();
		Gui.sampleMap(other);
		File file = new File(tmp.getRoot(), "welt.map");
		other.getMap().write(file);
		Gui.command(myra, "OpenMap");
		Gui.chooseFile(file);
		Gui.noDialog();
		assertEquals(48, count(game.getMap()));
		assertEquals("001", game.getMap().getGF1().getName());
		// Places are named as GF/KF, the GF name and the KF padded to two digits.
		assertEquals("001/27", game.getMap().toGFKF(Gui.kf(game, 27)));
	}

	// 8
	@Test public void saveMapRefusesAnEmptyMapAndWritesAFullOne() throws Exception {
		Gui.command(myra, "SaveMap");
		// An empty map is refused before any file chooser opens, so there is only the status line
		// to wait for.
		Gui.idle();
		assertTrue(status().contains("Die Karte enthält keine Daten, kann nicht speichern."));

		sampleGame();
		File file = new File(tmp.getRoot(), "welt.map");
		Gui.command(myra, "SaveMap");
		Gui.chooseFile(file);
		Gui.noDialog();
		Map read = new Map(file);
		assertEquals(48, count(read));
		assertNotNull(read.getGFAt(new Coords(0, 0)));
	}

	// 9
	@Test public void saveGameAsXmlShowsTheGame() throws Exception {
		sampleGame();
		((MUnit) game.getMap().getHexAt(Gui.kf(game, 20)).getEntity(0)).setName("Die \"Wölfe\" & <Co>");
		Gui.command(myra, "SaveGameAsXML");
		String xml = textView();
		QDParser.parse(new GameLoader(new Game()), new StringReader(xml));
		// The exact text, leading space included, is what the menu job shows.
		assertTrue(xml.startsWith(" <GAME turn =\"0\" >"));
		assertTrue(xml.contains("<GF number =\"001\">"));
		assertTrue(xml.contains("<PLAYER shortname =\"AB\""));
		assertTrue(xml.contains("<BUILDING owner =\"AB\""));
		assertTrue(xml.trim().endsWith("</GAME>"));
	}

	// 10
	@Test public void enterTurnReportPutsTheMapOfTheXmlIntoTheGame() throws Exception {
		Game other = new Game();
		Gui.sampleMap(other);
		String xml = other.getMap().writeAsXML();

		Gui.command(myra, "EnterTurnReport");
		JDialog view = Gui.dialog("Textauswertung");
		// Closing the view is what takes the text in; nothing is read before "Schliessen".
		Gui.edt(() -> { Gui.all(view, JTextArea.class).get(0).setText(xml); return null; });
		Gui.click(view, "Schliessen");
		Gui.noDialog();
		assertEquals(48, count(game.getMap()));
		assertEquals("001/48", game.getMap().toGFKF(Gui.kf(game, 48)));
		assertSame(game.getMap(), myra.getMapView().getMap());

		// a GF given by its number alone lies at the start
		Gui.command(myra, "EnterTurnReport");
		JDialog gf = Gui.dialog("Textauswertung");
		Gui.edt(() -> { Gui.all(gf, JTextArea.class).get(0).setText("<GAME><MAP><GF number=\"002\"></GF></MAP></GAME>"); return null; });
		Gui.click(gf, "Schliessen");
		Gui.noDialog();
		assertEquals("002", ((GF) game.getMap().getGFs().nextElement()).getName());
		assertSame(game.getMap(), myra.getMapView().getMap());
	}

	// 10, a harmless mistake: text that is no (whole) XML changes nothing
	@Test public void enterTurnReportLeavesTheGameOnTextThatIsNotXml() throws Exception {
		sampleGame();
		Map before = game.getMap();
		// The second text is cut off after an open HEX; assertSame shows the map object itself is
		// never replaced.
		for (String text : new String[] {"Das ist kein XML.", "<MAP> <HEX> <COORDS x=\"9\" y=\"9\" />"}) {
			Gui.command(myra, "EnterTurnReport");
			JDialog view = Gui.dialog("Textauswertung");
			Gui.edt(() -> { Gui.all(view, JTextArea.class).get(0).setText(text); return null; });
			Gui.click(view, "Schliessen");
			Gui.noDialog();
			assertSame(before, game.getMap());
			assertEquals(48, count(game.getMap()));
		}
	}

	// 11, with the duplicate short name refused
	@Test public void newPlayerAddsThePlayerAndRefusesAShortNameInUse() throws Exception {
		Gui.command(myra, "NewPlayer");
		JDialog edit = Gui.dialog("Spieler bearbeiten");
		Gui.edt(() -> {
			// Typed in lower case, the short name is kept upper case, as getPlayer("AB") shows.
			Gui.all(edit, JTextField.class).get(0).setText("ab");
			Gui.all(edit, JTextField.class).get(1).setText("Reich Alpha");
			return null;
		});
		Gui.click(edit, "OK");
		Gui.noDialog();
		assertEquals("Reich Alpha", game.getPlayer("AB").getLongName());
		assertEquals(game.getPlayer("AB"), clans().get(0));
		assertEquals("AB", perspectiveMenu().getItem(1).getText());

		Gui.command(myra, "NewPlayer");
		JDialog again = Gui.dialog("Spieler bearbeiten");
		Gui.edt(() -> { Gui.all(again, JTextField.class).get(0).setText("AB"); return null; });
		Gui.click(again, "OK");
		// The warning is answered with OK; the edit dialog then stays open until it is cancelled.
		assertEquals("Kürzel bereits in Benutzung!", Gui.answer(JOptionPane.OK_OPTION));
		Gui.click(Gui.dialog("Spieler bearbeiten"), "Abbrechen");
		Gui.noDialog();
		assertEquals(1, clans().getSize());
		assertEquals("Reich Alpha", game.getPlayer("AB").getLongName());

		Gui.command(myra, "NewPlayer");
		// Closing the dialog window counts as cancelling; no player is added.
		Gui.close(Gui.dialog("Spieler bearbeiten"));
		Gui.noDialog();
		// game.players is read directly, which works only because this test lives in the same
		// package.
		assertEquals(1, game.players.size());
	}

	// 12
	@Test public void editPlayerChangesThePickedPlayer() throws Exception {
		player("AB");
		player("CD");
		Gui.command(myra, "EditPlayer");
		selectPlayer("CD");
		JDialog edit = Gui.dialog("Spieler bearbeiten");
		// Field 5 of the player dialog is the money.
		Gui.edt(() -> { Gui.all(edit, JTextField.class).get(5).setText("250"); return null; });
		Gui.click(edit, "OK");
		Gui.noDialog();
		assertEquals(250, game.getPlayer("CD").getMoney());
		assertEquals(0, game.getPlayer("AB").getMoney());
		// Three items: Spielleiter and one each for AB and CD.
		assertEquals(3, perspectiveMenu().getItemCount());

		Gui.command(myra, "EditPlayer");
		selectPlayer("AB");
		JDialog rename = Gui.dialog("Spieler bearbeiten");
		Gui.edt(() -> { Gui.all(rename, JTextField.class).get(0).setText("EF"); return null; });
		Gui.click(rename, "OK");
		Gui.noDialog();
		assertEquals(3, perspectiveMenu().getItemCount());
		// After the rename the menu is rebuilt, with CD at index 1 and the renamed player as EF at
		// index 2.
		assertEquals("CD", perspectiveMenu().getItem(1).getText());
		assertEquals("EF", perspectiveMenu().getItem(2).getText());
	}

	// 13
	@Test public void deletePlayerRemovesThePlayerAfterTheQuestion() throws Exception {
		player("AB");
		player("CD");
		// AB is focused first, so deleting him must drop the view back to Spielleiter.
		Gui.edt(() -> { perspectiveMenu().getItem(1).doClick(); return null; });
		Gui.command(myra, "DeletePlayer");
		selectPlayer("AB");
		assertEquals("Spieler AB wirklich löschen ?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.noDialog();
		assertNull(game.getPlayer("AB"));
		assertEquals(1, clans().getSize());
		assertEquals(2, perspectiveMenu().getItemCount());
		assertEquals("CD", perspectiveMenu().getItem(1).getText());
		assertGameMasterView();
	}

	// 14
	@Test public void executeMovementsMovesUnitsAndReportsSightings() throws Exception {
		sampleGame();
		MUnit ab = (MUnit) game.getMap().getHexAt(Gui.kf(game, 20)).getEntity(0);
		Coords start = ab.getCoords();
		// One step in direction 5.
		ab.getMovementOrders().parseDirs("5");
		Gui.command(myra, "ExecuteMovements");
		String report = textView();
		assertEquals(start.translated(5), ab.getCoords());
		assertSame(ab, game.getMap().getHexAt(start.translated(5)).getEntityByDbref(ab.getDbref()));
		assertNull(game.getMap().getHexAt(start).getEntityByDbref(ab.getDbref()));
		// the orders are turned round for the way back
		assertEquals("2", ab.getMovementOrders().getOrders());
		assertTrue(report.contains("--- Anfängliche Sichtungen AB"));
		// At 1000 men each unit sees the other, so both sightings are listed.
		assertTrue(report.contains("AB001 in 001/20 sieht CD002 auf 001/21"));
		assertTrue(report.contains("CD002 in 001/21 sieht AB001 auf 001/20"));
		assertTrue(report.contains("-=-=-=- Gesamte Sichtungen -=-=-=-"));
	}

	// 14, with a unit whose way runs through a missing hex
	@Test public void executeMovementsLeavesAUnitThatCannotReachItsGoal() throws Exception {
		sampleGame();
		MUnit ab = (MUnit) game.getMap().getHexAt(Gui.kf(game, 20)).getEntity(0);
		MUnit cd = (MUnit) game.getMap().getHexAt(Gui.kf(game, 21)).getEntity(0);
		Coords abStart = ab.getCoords(), cdStart = cd.getCoords();
		ab.getMovementOrders().parseDirs("5");
		// Two steps in direction 2; removing the first hex of that way leaves the goal
		// unreachable.
		cd.getMovementOrders().parseDirs("22");
		Gui.edt(() -> { game.getMap().removeHex(cdStart.translated(2)); return null; });
		Gui.command(myra, "ExecuteMovements");
		String report = textView();
		assertEquals(abStart.translated(5), ab.getCoords());
		// CD fails alone: AB's move in the same run still takes place.
		assertEquals(cdStart, cd.getCoords());
		assertSame(cd, game.getMap().getHexAt(cdStart).getEntityByDbref(cd.getDbref()));
		assertTrue(report.contains("\nEinheit kann Ziel nicht erreichen.\n"));
		// a unit whose own hex was removed stays too
		Coords abHere = ab.getCoords();
		ab.getMovementOrders().parseDirs("5");
		cd.getMovementOrders().parseDirs("5");
		// Removing the hex a unit stands on keeps that unit from starting at all.
		Gui.edt(() -> { game.getMap().removeHex(abHere); return null; });
		Gui.command(myra, "ExecuteMovements");
		report = textView();
		assertEquals(abHere, ab.getCoords());
		assertEquals(cdStart.translated(5), cd.getCoords());
		assertTrue(report.contains("\nEinheit kann Bewegung nicht initialisieren.\n"));
		// a land unit does not walk into water
		Gui.edt(() -> { game.getMap().getHexAt(cdStart).setTerrain(new Terrain(Terrain.WATER, 0)); return null; });
		// CD stands at cdStart.translated(5), so one step in direction 2 leads back to cdStart,
		// which is now water.
		cd.getMovementOrders().parseDirs("2");
		Gui.command(myra, "ExecuteMovements");
		report = textView();
		assertEquals(cdStart.translated(5), cd.getCoords());
		assertTrue(report.contains("\nBewegung der Einheit ist nicht m\u00f6glich.\n"));
	}

	// 15
	@Test public void clearMovementsDeletesAllOrders() throws Exception {
		sampleGame();
		MUnit ab = (MUnit) game.getMap().getHexAt(Gui.kf(game, 20)).getEntity(0);
		// Two steps, directions 5 and 6.
		ab.getMovementOrders().parseDirs("56");
		assertTrue(ab.hasMovementOrders());
		Gui.command(myra, "ClearMovements");
		Gui.idle();
		assertFalse(ab.hasMovementOrders());
	}

	// 16
	@Test public void reportUnitsListsThePickedPlayersUnits() throws Exception {
		sampleGame();
		Gui.command(myra, "ReportUnits");
		selectPlayer("AB");
		String report = textView();
		assertTrue(report.startsWith("Nr.\tOrt\tStärke"));
		// Number, place, strength and the melee power the sample unit got, in tab-separated
		// columns.
		assertTrue(report.contains("AB001\t001/20\t1000K, 1Hf\tRS2= NK2\t15\t-\tno orders\n"));
		assertFalse(report.contains("CD002"));
	}

	// 17
	@Test public void reportTaxesSumsLandAndSettlements() throws Exception {
		sampleGame();
		Gui.command(myra, "ReportTaxes");
		selectPlayer("AB");
		String report = textView();
		// The land hex gives 50000 inhabitants and the town 20000, 70000 in all; each gives 3000
		// taxes, 6000 in all.
		assertTrue(report.contains("001/01\tt\t50000\t3000\t\n"));
		assertTrue(report.contains("001/02\tSTD\tAlpha\t20000\t3000\t\n"));
		// Only the land hex 001/01 counts as KF; the town's hex is listed as a building.
		assertTrue(report.contains("Gesamte KF: \t\t1\n"));
		assertTrue(report.contains("Gesamte Einwohner:\t70000\n"));
		assertTrue(report.contains("Gesamte Steuern: \t6000\n"));
	}

	// 18, from the focused player's perspective, so without a question
	@Test public void reportBuildingsListsTheFocusedPlayersBuildings() throws Exception {
		sampleGame();
		// With AB focused the job uses him and asks no question.
		Gui.edt(() -> { perspectiveMenu().getItem(1).doClick(); return null; });
		Gui.command(myra, "ReportBuildings");
		String report = textView();
		// BWP 3 is the 2 + 1 points given to Alpha in sampleGame.
		assertEquals("Ort\tTyp\tName\tBWP\tEinw.\tSteuern\n"
			+ "001/02\tSTD\tAlpha\t3\t20000\t3000\n"
			+ "\nGesamte BWP: \t\t3\n"
			+ "Gesamte Einwohner:\t20000\n"
			+ "Gesamte Steuern: \t3000\n", report);
	}

	// 18, as game master: cancelling the question ends it quietly
	@Test public void reportBuildingsAsGameMasterAsksForThePlayer() throws Exception {
		sampleGame();
		Gui.command(myra, "ReportBuildings");
		selectPlayer("CD");
		assertTrue(textView().contains("Gesamte BWP: \t\t0\n"));
		Gui.command(myra, "ReportBuildings");
		Gui.click(Gui.dialog("Spieler wählen"), "Abbrechen");
		Gui.noDialog();
		// A cancelled question must not end in the "command not recognised" message.
		assertFalse(status().contains("Befehl nicht erkannt"));
	}

	// 19
	@Test public void perspectiveShowsThePlayersSightOverHisHistoricMap() throws Exception {
		sampleGame();
		JMenuItem ab = perspectiveMenu().getItem(1);
		assertEquals("AB", ab.getText());
		Gui.edt(() -> { ab.doClick(); return null; });
		Player player = game.getPlayer("AB");
		assertSame(player.getSightMap(), myra.getMapView().getMap());
		assertSame(player.getHistoricMap(), myra.getMapView().getHistoricMap());
		assertSame(player, myra.getOptionSet().getFocusedPlayer());
		assertTrue(player.getSightMap().hasHexAt(Gui.kf(game, 20)));
		// KF 48 holds CD's land, outside AB's sight.
		assertFalse(player.getSightMap().hasHexAt(Gui.kf(game, 48)));

		Gui.edt(() -> { perspectiveMenu().getItem(0).doClick(); return null; });
		assertSame(game.getMap(), myra.getMapView().getMap());
		assertNull(myra.getMapView().getHistoricMap());
		assertEquals(1, myra.getOptionSet().getMode());
	}

	// 20
	@Test public void optionsAreSetAndKeptInThePreferences() throws Exception {
		Gui.command(myra, "ExtraOptions");
		JDialog options = Gui.dialog("Einstellungen bearbeiten");
		Gui.edt(() -> {
			// Field 0 of the options dialog is the months per turn.
			Gui.all(options, JTextField.class).get(0).setText("3");
			for (JRadioButton rb : Gui.all(options, JRadioButton.class))
				if (rb.getText().equals("GF hat 5 KF oben")) rb.setSelected(true);
			for (JCheckBox cb : Gui.all(options, JCheckBox.class))
				if (cb.getText().equals("Landbesitz darstellen")) cb.setSelected(false);
			return null;
		});
		Gui.click(options, "OK");
		Gui.noDialog();
		assertEquals(3, MovementOrder.getMonthsPerTurn());
		assertEquals(GF.GF_HAS_5_HEXES_ON_TOP, GF.getMappingMode());
		assertEquals(0, myra.getOptionSet().displayOwnership);
		// The values are read back from the user preference nodes, so the options outlive the
		// window.
		assertEquals(3, Preferences.userRoot().node("/alrolin/myra/basic").getInt("monthsPerTurn", 0));
		assertEquals(0, Preferences.userRoot().node("/alrolin/myra/basic").getInt("mappingMode", -1));
		assertEquals(0, Preferences.userRoot().node("/alrolin/myra/client").getInt("displayOwnership", -1));
	}

	/** Turns System.exit into an exception, so that the test JVM lives on. */
	static class NoExit extends SecurityManager {
		/**
		 * Volatile because the exit happens on the thread that closes the window, while the test
		 * thread reads it.
		 */
		volatile Integer status;
		public void checkPermission(Permission perm) { }
		public void checkExit(int status) {
			// The status is kept before throwing, so the test can tell a real exit request from
			// none.
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	// 21
	@Test public void closingTheWindowAsksToSaveThenSavesAndEnds() throws Exception {
		sampleGame();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			Gui.later(() -> myra.dispatchEvent(new java.awt.event.WindowEvent(myra, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			// Cancel keeps the program running and the window showing.
			assertEquals("Spielstand vor dem Beenden speichern?", Gui.answer(JOptionPane.CANCEL_OPTION));
			Gui.noDialog();
			assertNull(noExit.status);
			assertTrue(myra.isShowing());

			Gui.later(() -> myra.dispatchEvent(new java.awt.event.WindowEvent(myra, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			Gui.answer(JOptionPane.YES_OPTION);
			// Saving into the missing folder "fehlt" fails; the error is confirmed with OK and the
			// window stays.
			Gui.chooseFile(new File(tmp.getRoot(), "fehlt/ende.myra"));
			Gui.answer(JOptionPane.OK_OPTION);
			Gui.noDialog();
			assertNull(noExit.status);
			assertTrue(myra.isShowing());

			File file = new File(tmp.getRoot(), "ende.myra");
			Gui.later(() -> myra.dispatchEvent(new java.awt.event.WindowEvent(myra, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			Gui.answer(JOptionPane.YES_OPTION);
			Gui.chooseFile(file);
			Gui.noDialog();
			// Only a successful save ends the program, with status 0.
			assertEquals(Integer.valueOf(0), noExit.status);
			assertTrue(file.isFile());
			assertTrue(new File(tmp.getRoot(), "AB.player").isFile());
		} finally {
			// Resets the manager even on failure, so later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
