/*
 * Drives the map view with keys, mouse clicks and wheel events built as the AWT delivers them, and
 * checks the map, the view's cursor and centre, and the dialogs they open. setUp opens a fresh
 * window, loads the sample GF of 48 plains at elevation 1 and gives player AB one unit on KF 20.
 * Keys and the wheel are sent through Gui.edt and waited for; clicks are posted with Gui.later
 * because a double click or popup item may show a modal dialog, which the test then finds with
 * Gui.dialog and answers. GF.getMappingMode is static, and one test switches it.
 */
package alrolin.myra;

import static org.junit.Assert.*;

import alrolin.myra.basic.BasicHex;
import alrolin.myra.basic.Building;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.GF;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.MUnit;
import alrolin.myra.basic.Map;
import alrolin.myra.basic.MapView;
import alrolin.myra.basic.OUnit;
import alrolin.myra.basic.Player;
import alrolin.myra.basic.Terrain;
import alrolin.myra.client.OptionSet;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of the map view, 22 to 26 of JOBS.md, with keys and clicks as the AWT delivers them. */
public class MapViewJobsTest {
	private Myra myra;
	private Game game;
	private MapView view;
	private Player ab;

	@Before public void setUp() throws Exception {
		myra = Gui.start();
		view = myra.getMapView();
		game = view.getGame();
		ab = Gui.edt(() -> {
			Gui.sampleMap(game);
			Player p = new Player(game);
			p.setShortName("AB");
			game.addPlayer(p);
			MUnit u = new MUnit(p, Gui.kf(game, 20), 1);
			u.setNo(1000);
			p.addEntity(u);
			return p;
		});
	}

	@After public void tearDown() throws Exception {
		Gui.stop(myra);
	}

	/**
	 * Only KEY_PRESSED is sent, with no key char, so the tests depend on the view acting on
	 * pressed key codes. The call waits for the handler, so a key that opened a modal dialog would
	 * block the test here.
	 */
	private void key(int keyCode, int modifiers) throws Exception {
		Gui.edt(() -> {
			view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** Presses and releases a mouse button on the hex, as often as clicks says. */
	private void click(Coords c, int button, int modifiers, int clicks) {
		// The hex's pixel position is taken once, before the events are posted.
		Point p = view.getHexLocationPoint(c);
		for (int n = 1; n <= clicks; n++) {
			// The n-th press carries click count n, so two clicks give counts 1 and 2 and the
			// second one is a double click.
			int count = n;
			Gui.later(() -> {
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, p.x, p.y, count, false, button));
				// For the right button only the press is sent; the popup tests expect the menu to
				// be showing after the press alone.
				if (button != MouseEvent.BUTTON3)
					view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, p.x, p.y, count, false, button));
			});
		}
	}

	private Terrain terrain(Coords c) {
		return game.getMap().getHexAt(c).getTerrain();
	}

	private String status() {
		// The first text area in the content pane holds the status text that the B and E keys
		// update.
		return Gui.all(myra.getContentPane(), JTextArea.class).get(0).getText();
	}

	// 22: cursor, terrain type and elevation
	@Test public void keysMoveTheCursorAndEditTheTerrain() throws Exception {
		Coords kf1 = Gui.kf(game, 1);
		// Right then down moves the cursor one step in x and one in y from KF 1, and up then left
		// moves it back.
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_DOWN, 0);
		assertEquals(new Coords(kf1.x + 1, kf1.y + 1), view.cursor);
		key(KeyEvent.VK_UP, 0);
		key(KeyEvent.VK_LEFT, 0);
		assertEquals(kf1, view.cursor);

		// Page Up on a plain gives wood; two Page Downs from there reach water, which has
		// elevation 0.
		key(KeyEvent.VK_PAGE_UP, 0);
		assertEquals(Terrain.WOOD, terrain(kf1).getType());
		key(KeyEvent.VK_PAGE_DOWN, 0);
		key(KeyEvent.VK_PAGE_DOWN, 0);
		assertEquals(Terrain.WATER, terrain(kf1).getType());
		assertEquals(0, terrain(kf1).getElevation());
		key(KeyEvent.VK_PAGE_UP, 0);
		key(KeyEvent.VK_PLUS, 0);
		key(KeyEvent.VK_PLUS, 0);
		// Two pluses end at 3, so the Page Up from water left the hex at elevation 1.
		assertEquals(3, terrain(kf1).getElevation());
		key(KeyEvent.VK_MINUS, 0);
		assertEquals(2, terrain(kf1).getElevation());

		// a new hex of the active terrain where there was none
		key(KeyEvent.VK_LEFT, 0);
		Coords empty = view.cursor;
		assertFalse(game.getMap().hasHexAt(empty));
		// The digit key sets the elevation of the active terrain while the cursor is on a spot
		// with no hex, and Ctrl+V then creates a hex there: a plain at elevation 4.
		key(KeyEvent.VK_4, 0);
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals(Terrain.PLAIN, terrain(empty).getType());
		assertEquals(4, terrain(empty).getElevation());

		// take the terrain of a hex and put it elsewhere
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_PAGE_UP, 0);
		// Ctrl+C takes the wood at elevation 2 from KF 1, and Ctrl+V puts it on the spot to the
		// left.
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		key(KeyEvent.VK_LEFT, 0);
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals(Terrain.WOOD, terrain(empty).getType());
		assertEquals(2, terrain(empty).getElevation());
		// changing the taken terrain on an empty spot leaves the hex it came from
		key(KeyEvent.VK_LEFT, 0);
		assertFalse(game.getMap().hasHexAt(view.cursor));
		key(KeyEvent.VK_PAGE_UP, 0);
		// These keys change the taken terrain on an empty spot.
		key(KeyEvent.VK_0, 0);
		assertEquals(Terrain.WOOD, terrain(kf1).getType());
		assertEquals(2, terrain(kf1).getElevation());
	}

	// 22: deleting, the GF layout, centring and what is drawn
	@Test public void keysDeleteSwitchTheLayoutCentreAndChooseWhatIsDrawn() throws Exception {
		Coords kf1 = Gui.kf(game, 1);
		// Delete removes the hex under the cursor; Backspace removes the next one, leaving 46 of
		// the 48.
		key(KeyEvent.VK_DELETE, 0);
		assertFalse(game.getMap().hasHexAt(kf1));
		key(KeyEvent.VK_RIGHT, 0);
		key(KeyEvent.VK_BACK_SPACE, 0);
		assertFalse(game.getMap().hasHexAt(view.cursor));
		assertEquals(46, countHexes(game.getMap()));
		// Ctrl+Delete removes the whole GF from the map.
		key(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
		assertNull(game.getMap().getGF1());

		int layout = GF.getMappingMode();
		key(KeyEvent.VK_5, 0);
		// The 5 key switches the static layout between the two modes, 0 and 1.
		assertEquals(1 - layout, GF.getMappingMode());

		key(KeyEvent.VK_C, 0);
		assertEquals(view.cursor, view.center);

		key(KeyEvent.VK_B, 0);
		// B and E each switch what is drawn and write its name into the status text.
		assertTrue(status().contains(OptionSet.displayMovementName[myra.getOptionSet().displayMovement]));
		key(KeyEvent.VK_E, 0);
		assertTrue(status().contains(OptionSet.displayUnitsName[myra.getOptionSet().displayUnits]));
		int units = myra.getOptionSet().displayUnits;
		key(KeyEvent.VK_E, 0);
		// E cycles displayUnits through three values, wrapping from 2 back to 0.
		assertEquals((units + 1) % 3, myra.getOptionSet().displayUnits);
	}

	private static int countHexes(Map map) {
		int n = 0;
		// Counts the hexes by walking the enumeration to its end.
		for (java.util.Enumeration e = map.getHexes(); e.hasMoreElements(); e.nextElement()) n++;
		return n;
	}

	// 23
	@Test public void doubleClickEditsTheHexSidesOrMakesANewHex() throws Exception {
		Coords kf1 = Gui.kf(game, 1);
		// Two presses with click counts 1 and 2 make a double click, which opens the hex editor.
		click(kf1, MouseEvent.BUTTON1, 0, 2);
		JDialog edit = Gui.dialog("Karte bearbeiten");
		Gui.edt(() -> {
			((JCheckBox[]) Gui.field(edit, "cbRiver"))[1].setSelected(true);
			((JCheckBox[]) Gui.field(edit, "cbRoad"))[1].setSelected(true);
			return null;
		});
		Gui.click(edit, "OK");
		Gui.noDialog();
		// The check boxes are indexed from 0 and the sides from 1, so index 1 stands for side 2.
		assertTrue(terrain(kf1).hasRiver(2));
		assertTrue(terrain(kf1).hasRoad(2));
		// the neighbour shares the river on its side
		assertTrue(terrain(kf1.translated(2)).hasRiver(5));

		Coords empty = kf1.translated(5);
		// Double-clicking a spot with no hex and pressing OK creates a hex there: a plain with no
		// river.
		click(empty, MouseEvent.BUTTON1, 0, 2);
		Gui.click(Gui.dialog("Karte bearbeiten"), "OK");
		Gui.noDialog();
		assertTrue(game.getMap().hasHexAt(empty));
		assertTrue(terrain(empty).hasRiver(2) == false && terrain(empty).getType() == Terrain.PLAIN);
	}

	// 23
	@Test public void ctrlDoubleClickEditsTheGF() throws Exception {
		Coords kf1 = Gui.kf(game, 1);
		// Ctrl with a double click opens the GF editor instead of the hex editor.
		click(kf1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK, 2);
		JDialog edit = Gui.dialog("Großfeld bearbeiten");
		Gui.edt(() -> {
			((JTextField) Gui.field(edit, "tNumber")).setText("123");
			((JTextField) Gui.field(edit, "tOriginY")).setText("1");
			return null;
		});
		Gui.click(edit, "OK");
		Gui.noDialog();
		// The GF is still found at (0,0) after its origin moves to (0,1).
		GF gf = game.getMap().getGFAt(new Coords(0, 0));
		assertEquals("123", gf.getName());
		assertEquals(new Coords(0, 1), gf.getOrigin());
		// The new origin is KF 01 of GF 123.
		assertEquals("123/01", game.getMap().toGFKF(new Coords(0, 1)));
	}

	// 24
	@Test public void clickSelectsTheHexAndShowsItAndWhatStandsThere() throws Exception {
		Coords kf20 = Gui.kf(game, 20);
		// A single click moves the cursor, shows the hex in the detail view and lists what stands
		// on it.
		click(kf20, MouseEvent.BUTTON1, 0, 1);
		Gui.idle();
		assertEquals(kf20, view.cursor);
		Object detailView = Gui.field(myra, "detailView");
		assertSame(game.getMap().getHexAt(kf20), Gui.field(detailView, "shown"));
		DefaultListModel units = (DefaultListModel) ((JList) Gui.field(myra, "unitList")).getModel();
		assertEquals(1, units.getSize());
		assertSame(ab.getEntities().nextElement(), units.get(0));

		Coords kf48 = Gui.kf(game, 48);
		// Alt with a click centres the view on the hex as well as moving the cursor to it.
		click(kf48, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK, 1);
		Gui.idle();
		assertEquals(kf48, view.center);
		assertEquals(kf48, view.cursor);
	}

	// 25
	@Test public void wheelScrollsAndZooms() throws Exception {
		// start is a separate Coords, so the comparison below uses the centre as it was before the
		// wheel.
		Coords start = new Coords(view.center);
		int scale = view.getScale();
		// Plain and Shift wheel moves each shift the centre one step, in y and in x together
		// ending at (+1,+1); Ctrl zooms instead.
		for (int modifiers : new int[] {0, InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK})
			Gui.edt(() -> {
				view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers,
					100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
				return null;
			});
		assertEquals(new Coords(start.x + 1, start.y + 1), view.center);
		// A zoom step adds a tenth of the scale, at least 1: for example 25 becomes 27 and 5
		// becomes 6.
		assertEquals(scale + Math.max(1, scale / 10), view.getScale());
	}

	/** Right-clicks the hex and picks the popup menu's item. */
	private void popup(Coords c, String item) throws Exception {
		click(c, MouseEvent.BUTTON3, 0, 1);
		Gui.idle();
		// The popup is a different private field depending on the mode: popupMenu in mode 1,
		// popupMenuGMPP otherwise.
		JPopupMenu menu = (JPopupMenu) Gui.field(view, myra.getOptionSet().getMode() == 1 ? "popupMenu" : "popupMenuGMPP");
		assertTrue(menu.isVisible());
		Gui.later(() -> menu.setVisible(false));
		Gui.click(menu, item);
	}

	private void selectAB() throws Exception {
		Gui.selectPlayer(game, "AB");
	}

	// 26: conquer, liberate, set a unit
	@Test public void popupConquersLiberatesAndSetsAUnit() throws Exception {
		Coords kf5 = Gui.kf(game, 5);
		popup(kf5, "Erobern");
		selectAB();
		Gui.noDialog();
		// Conquering sets the chosen player as the hex's owner.
		assertSame(ab, game.getMap().getHexAt(kf5).getOwner());

		popup(kf5, "Befreien");
		Gui.idle();
		assertNull(game.getMap().getHexAt(kf5).getOwner());
		// After liberating, the hex has no owner and AB holds no OUnit.
		for (java.util.Enumeration e = ab.getEntities(); e.hasMoreElements();)
			assertFalse(e.nextElement() instanceof OUnit);

		List<Object> entities = Collections.list(ab.getEntities());
		popup(kf5, "Einheit aussetzen");
		selectAB();
		// Cancelling here and closing the box below each leave AB's entities and the hex
		// unchanged.
		Gui.click(Gui.dialog("Einheit bearbeiten"), "Abbrechen");
		Gui.noDialog();
		assertEquals(entities, Collections.list(ab.getEntities()));
		assertEquals(0, game.getMap().getHexAt(kf5).getEntityCount());
		popup(kf5, "Einheit aussetzen");
		selectAB();
		Gui.close(Gui.dialog("Einheit bearbeiten"));
		Gui.noDialog();
		assertEquals(0, game.getMap().getHexAt(kf5).getEntityCount());

		popup(kf5, "Einheit aussetzen");
		selectAB();
		JDialog edit = Gui.dialog("Einheit bearbeiten");
		Gui.edt(() -> {
			((JTextField) Gui.field(edit, "tfNumber")).setText("7");
			((JTextField) Gui.field(edit, "tfNo")).setText("500");
			return null;
		});
		Gui.click(edit, "OK");
		Gui.noDialog();
		MUnit unit = (MUnit) game.getMap().getHexAt(kf5).getEntity(0);
		// The unit's name is the owner's short name followed by its number padded to three digits:
		// AB and 7 give AB007.
		assertEquals("AB007", unit.toString());
		assertEquals(500, unit.getNo());
		assertSame(ab, unit.getOwner());
	}

	// 26: settlement and the map as text
	@Test public void popupSetsASettlementAndShowsTheMapAsText() throws Exception {
		Coords kf6 = Gui.kf(game, 6);
		List<Object> entities = Collections.list(ab.getEntities());
		popup(kf6, "Ansiedlung setzen/bearbeiten");
		selectAB();
		// As with units, cancelling or closing the settlement dialog must add no entity and no
		// building.
		Gui.click(Gui.dialog("Ansiedlung bearbeiten"), "Abbrechen");
		Gui.noDialog();
		assertEquals(entities, Collections.list(ab.getEntities()));
		assertNull(game.getMap().getHexAt(kf6).getBuilding());
		popup(kf6, "Ansiedlung setzen/bearbeiten");
		selectAB();
		Gui.close(Gui.dialog("Ansiedlung bearbeiten"));
		Gui.noDialog();
		assertNull(game.getMap().getHexAt(kf6).getBuilding());

		popup(kf6, "Ansiedlung setzen/bearbeiten");
		selectAB();
		JDialog edit = Gui.dialog("Ansiedlung bearbeiten");
		Gui.edt(() -> {
			((JTextField) Gui.field(edit, "tfName")).setText("Beta");
			for (JRadioButton rb : Gui.all(edit, JRadioButton.class))
				if (rb.getText().equals("Stadt")) rb.setSelected(true);
			return null;
		});
		Gui.click(edit, "OK");
		Gui.noDialog();
		Building town = game.getMap().getHexAt(kf6).getBuilding();
		// Choosing Stadt makes the settlement a city, shown as STD followed by its name.
		assertEquals("STD Beta", town.toString());
		assertEquals(Building.CITY, town.getKind());
		assertSame(ab, town.getOwner());

		popup(kf6, "Karte als Text");
		JDialog text = Gui.dialog("Textauswertung");
		String xml = Gui.all(text, JTextArea.class).get(0).getText();
		Gui.click(text, "Schliessen");
		Gui.noDialog();
		// The text window shows exactly the map's XML.
		assertEquals(game.getMap().writeAsXML(), xml);
	}

	// 26: the player's maps in his perspective, by keys and by the popup menu
	@Test public void playerMapsTakeAndLoseHexesInThePlayersPerspective() throws Exception {
		// the game master has no player's map: the keys leave the game's map alone
		Coords kf1 = Gui.kf(game, 1);
		click(kf1, MouseEvent.BUTTON1, 0, 1);
		Gui.idle();
		// Without a player's map, Alt+Shift+Insert does nothing to the game's map.
		key(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertTrue(game.getMap().hasHexAt(kf1));
		// Alt+Delete is only Delete then
		key(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK);
		assertFalse(game.getMap().hasHexAt(kf1));

		// This menu item switches the view to AB's perspective, with his sight map shown.
		Gui.edt(() -> { myra.getJMenuBar().getMenu(4).getItem(1).doClick(); return null; });
		Map sight = ab.getSightMap(), historic = ab.getHistoricMap();
		assertSame(sight, view.getMap());
		Coords kf48 = Gui.kf(game, 48);
		assertFalse(historic.hasHexAt(kf48));
		click(kf48, MouseEvent.BUTTON1, 0, 1);
		Gui.idle();
		assertEquals(kf48, view.cursor);

		// Alt+Insert copies the hex into the historic map only; adding Shift targets the sight map
		// instead.
		key(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK);
		assertTrue(historic.hasHexAt(kf48));
		assertFalse(sight.hasHexAt(kf48));
		key(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertTrue(sight.hasHexAt(kf48));
		// The deletes likewise remove the hex from one of the two maps only.
		key(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertFalse(sight.hasHexAt(kf48));
		assertTrue(historic.hasHexAt(kf48));
		key(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK);
		assertFalse(historic.hasHexAt(kf48));
		// the game's own map keeps its hex
		assertTrue(game.getMap().hasHexAt(kf48));

		popup(kf48, "Zur Spielerkarte zufügen");
		Gui.idle();
		assertTrue(historic.hasHexAt(kf48));
		// The player's map gets its own hex object, not the game's.
		assertNotSame(game.getMap().getHexAt(kf48), historic.getHexAt(kf48));

		// where the game's map has no hex there is nothing to take
		Coords none = kf48.translated("22");
		click(none, MouseEvent.BUTTON1, 0, 1);
		Gui.idle();
		assertEquals(none, view.cursor);
		// Neither insert can copy a hex that the game's map lacks.
		key(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK);
		key(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertFalse(historic.hasHexAt(none));
		assertFalse(sight.hasHexAt(none));
	}
}
