/*
 * Drives the running program's clan list, unit list, mini map and text window with mouse and key
 * events built as the AWT would send them, then checks the game model and the views' state. setUp
 * opens a fresh window for each test, loads the sample GF and gives player AB a unit numbered 1000
 * on KF 20 and a settlement on KF 2, while CD owns nothing. Events that may show a modal dialog
 * are posted with Gui.later, so the test thread stays free to find and answer that dialog.
 * Assertions read state only after Gui.idle or Gui.noDialog has let the event thread catch up, and
 * tearDown disposes every window.
 */
package alrolin.myra;

import static org.junit.Assert.*;

import alrolin.myra.basic.Building;
import alrolin.myra.basic.ClanList;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.EntityEvent;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.MUnit;
import alrolin.myra.basic.MiniMap;
import alrolin.myra.basic.Player;
import alrolin.myra.basic.UnitList;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the lists, the mini map and the text window, 27 to 30 of JOBS.md. */
public class ListJobsTest {
	/**
	 * Gives each test its own directory for the saved game; JUnit deletes it after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Myra myra;
	private Game game;
	/**
	 * Both lists are read from Myra's private fields by reflection, so renaming those fields
	 * breaks setUp at run time, not at compile time.
	 */
	private ClanList clanList;
	private UnitList unitList;
	private Player ab, cd;
	private MUnit unit;
	private Building town;

	@Before public void setUp() throws Exception {
		myra = Gui.start();
		game = myra.getMapView().getGame();
		clanList = (ClanList) Gui.field(myra, "clanList");
		unitList = (UnitList) Gui.field(myra, "unitList");
		// The model is built on the event thread, where the views' listeners react to the new
		// players and entities.
		Gui.edt(() -> {
			Gui.sampleMap(game);
			ab = player("AB");
			cd = player("CD");
			unit = new MUnit(ab, Gui.kf(game, 20), 1);
			// The number 1000 is what the edit test later changes to 700.
			unit.setNo(1000);
			ab.addEntity(unit);
			// With the unit this makes AB's two entries, which pickAB relies on.
			town = new Building(ab, Gui.kf(game, 2));
			town.setName("Alpha");
			ab.addEntity(town);
			return null;
		});
	}

	@After public void tearDown() throws Exception {
		Gui.stop(myra);
	}

	/**
	 * Players are added in the order AB, CD, which puts them in rows 0 and 1 of the clan list, as
	 * the tests click them.
	 */
	private Player player(String shortName) {
		Player p = new Player(game);
		p.setShortName(shortName);
		game.addPlayer(p);
		return p;
	}

	/** A click with the button on the list's row, pressed and released as the AWT sends it. */
	private void clickRow(JList list, int row, int button) throws Exception {
		// The cell bounds are read on the event thread; a row past the end yields null and the
		// next line fails with a NullPointerException.
		Rectangle cell = Gui.edt(() -> list.getCellBounds(row, row));
		// The point lies 5 pixels into the row and halfway down it, so it hits the row whatever
		// its width.
		mouse(list, new Point(cell.x + 5, cell.y + cell.height / 2), button, 1);
	}

	private void mouse(Component c, Point p, int button, int clicks) throws Exception {
		// Only the press carries the button-down mask, because the button is up again by release
		// and click; any button other than 3 gets button 1's mask.
		int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		// The three events are posted rather than awaited because a click may open a modal dialog,
		// which would block the event thread until it is closed.
		Gui.later(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, p.x, p.y, clicks, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, clicks, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, clicks, false, button));
		});
		// Gives the event thread time to handle the posted events and whatever their handlers post
		// in turn.
		Gui.idle();
	}

	/** Right-clicks the unit list's row and picks the popup menu's item. */
	private void popup(int row, String item) throws Exception {
		clickRow(unitList, row, MouseEvent.BUTTON3);
		// The popup is found through the unit list's private field and must already be showing
		// after the right click.
		JPopupMenu menu = (JPopupMenu) Gui.field(unitList, "popupMenu");
		assertTrue(menu.isVisible());
		// Hiding the menu is queued before Gui.click queues the item's doClick, so the menu is
		// gone before the item's action runs.
		Gui.later(() -> menu.setVisible(false));
		Gui.click(menu, item);
	}

	private void pickAB() throws Exception {
		clickRow(clanList, 0, MouseEvent.BUTTON1);
		// Checking for two entries makes sure rows 0 and 1 are the settlement and the unit, as the
		// later popups expect.
		assertEquals(2, unitList.getModel().getSize());
	}

	// 27
	@Test public void clanListListsThePlayersEntitiesAndTheyAreShown() throws Exception {
		// A left click on AB fills the unit list, listing buildings before units.
		clickRow(clanList, 0, MouseEvent.BUTTON1);
		assertSame(ab, clanList.getSelectedValue());
		// buildings first, then the units
		assertSame(town, unitList.getModel().getElementAt(0));
		assertSame(unit, unitList.getModel().getElementAt(1));

		clickRow(unitList, 1, MouseEvent.BUTTON1);
		// Selecting a unit shows it in the detail view, moves the map cursor to it and makes it
		// the focused entity.
		assertSame(unit, Gui.field(Gui.field(myra, "detailView"), "shown"));
		assertEquals(unit.getCoords(), myra.getMapView().cursor);
		assertSame(unit, myra.getOptionSet().getFocusedEntity());

		// CD owns nothing, so picking him empties the unit list.
		clickRow(clanList, 1, MouseEvent.BUTTON1);
		assertEquals(0, unitList.getModel().getSize());

		// another component picks the clan by its short name
		Gui.edt(() -> { clanList.entityClanSelected(new EntityEvent(unitList, null, null, "AB", EntityEvent.ENTITY_CLAN_SELECTED, 0)); return null; });
		// The event carries only the short name "AB", and the clan list resolves it to the player.
		assertSame(ab, clanList.getSelectedValue());
	}

	// 28: moving, within and over the budget
	@Test public void unitListMovesAUnitAndRefusesAMoveOverBudget() throws Exception {
		// The move dialog's text reports the cost of the typed order as you type.
		pickAB();
		popup(1, "Bewegen");
		JDialog move = Gui.dialog("Bewegung bearbeiten");
		JTextField orders = Gui.all(move, JTextField.class).get(0);
		JTextArea result = Gui.all(move, JTextArea.class).get(0);
		AbstractButton ok = Gui.all(move, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
		// The assertion below relies on the result text being updated as soon as the field
		// changes.
		Gui.edt(() -> { orders.setText("55"); return null; });
		// With a budget of 30 BP, two steps cost 30 and leave 0.
		assertTrue(result.getText().contains("BP-Kosten gesamt: 30\nBP übrig: 0"));
		assertTrue(ok.isEnabled());
		Gui.edt(() -> { orders.setText("555"); return null; });
		// A third step leaves -15 over budget, and the OK button is disabled.
		assertTrue(result.getText().endsWith("BP übrig: -15"));
		assertFalse(ok.isEnabled());
		Gui.edt(() -> { orders.setText("5"); return null; });
		// A single step is shown as a path starting at KF 20 and ending at KF 19.
		assertTrue(result.getText().startsWith("001/20-[alle BP]-19"));
		Gui.click(move, "OK");
		Gui.noDialog();
		// OK stores the typed order on the unit.
		assertEquals("5", unit.getMovementOrders().getOrders());
		// the close box puts the stored order back, as Abbrechen does
		popup(1, "Bewegen");
		JDialog again = Gui.dialog("Bewegung bearbeiten");
		Gui.edt(() -> {
			Gui.all(again, JTextField.class).get(0).setText("1");
			// The close event is dispatched on the event thread while the field still holds "1",
			// so the test checks that the typed text is dropped.
			again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		Gui.noDialog();
		assertEquals("5", unit.getMovementOrders().getOrders());
	}

	// 28: an order read from a saved game shows its cost on opening
	@Test public void unitListShowsTheCostOfAStoredOrder() throws Exception {
		File file = tmp.newFile("zug.myra");
		Gui.edt(() -> {
			// The order object is created for the map before its directions are parsed.
			unit.initMovementOrders(game.getMap());
			unit.getMovementOrders().parseDirs("55");
			// The game is written with the stored order "55" to check that reopening restores its
			// cost.
			game.writeGame(file);
			return null;
		});
		// The command is posted, so the modal file chooser does not block the test thread, which
		// then picks the file.
		Gui.command(myra, "OpenGame");
		Gui.chooseFile(file);
		Gui.noDialog();
		pickAB();
		popup(1, "Bewegen");
		JDialog move = Gui.dialog("Bewegung bearbeiten");
		JTextField orders = Gui.all(move, JTextField.class).get(0);
		JTextArea result = Gui.all(move, JTextArea.class).get(0);
		String shown = result.getText();
		Gui.edt(() -> { orders.setText("55"); return null; });
		// The text shown on opening equals the text after retyping the same order, so the cost was
		// worked out when the dialog opened.
		assertEquals(result.getText(), shown);
		// The saved order should not show a cost of 0.
		assertFalse(shown.contains("BP-Kosten gesamt: 0\n"));
		Gui.click(move, "Abbrechen");
		Gui.noDialog();
	}

	// 28: editing, changing the owner, deleting, centring
	@Test public void unitListEditsHandsOverDeletesAndCentres() throws Exception {
		pickAB();
		clickRow(unitList, 1, MouseEvent.BUTTON1);
		Gui.edt(() -> {
			// The key C pressed on the unit list centres the map on the selected unit.
			unitList.dispatchEvent(new KeyEvent(unitList, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_C, 'c'));
			return null;
		});
		assertEquals(unit.getCoords(), myra.getMapView().center);

		popup(1, "Bearbeiten");
		JDialog edit = Gui.dialog("Einheit bearbeiten");
		// The number field is set through the dialog's private field tfNo.
		Gui.edt(() -> { ((JTextField) Gui.field(edit, "tfNo")).setText("700"); return null; });
		Gui.click(edit, "OK");
		Gui.noDialog();
		assertEquals(700, unit.getNo());


		popup(1, "Löschen");
		// Deleting opens no dialog, so waiting for the event thread is enough.
		Gui.idle();
		assertEquals(1, unitList.getModel().getSize());
		assertSame(town, unitList.getModel().getElementAt(0));
		// The unit is gone from the owner as well as from the list.
		assertEquals(java.util.Arrays.asList(town), java.util.Collections.list(ab.getEntities()));
		// The hex at KF 20 no longer holds the unit under its dbref.
		assertNull(game.getMap().getHexAt(Gui.kf(game, 20)).getEntityByDbref(unit.getDbref()));

		// After the deletion, row 0 is the settlement.
		popup(0, "Eigentümer wechseln");
		Gui.selectPlayer(game, "CD");
		Gui.noDialog();
		assertSame(cd, town.getOwner());
		assertSame(town, cd.getEntities().nextElement());
		assertFalse(ab.hasEntities());
		// the settlement stays on its hex
		assertSame(town, game.getMap().getHexAt(Gui.kf(game, 2)).getBuilding());
	}

	// 29
	@Test public void miniMapScalesAndCentresTheMapOnAClick() throws Exception {
		// The mini map's scale buttons are labelled 1, 2 and 4; the scale is read from a private
		// field and compared as a boxed Integer.
		MiniMap mini = (MiniMap) Gui.field(myra, "miniMap");
		Gui.click(mini, "4");
		Gui.idle();
		assertEquals(4, Gui.field(mini, "scale"));
		Gui.click(mini, "1");
		Gui.idle();
		assertEquals(1, Gui.field(mini, "scale"));
		Point p = new Point(mini.getWidth() / 2 + 7, mini.getHeight() / 2 - 3);
		mouse(mini, p, MouseEvent.BUTTON1, 1);
		// At scale 1, a click 7 pixels right of and 3 above the middle centres the map on (7,-3),
		// one hex per pixel each way.
		assertEquals(new Coords(7, -3), myra.getMapView().center);
		// the far corner of a hex left of and above the centre, and of one in an odd row
		for (String scale : new String[] {"1", "2", "4"})
			for (Coords c : new Coords[] {new Coords(0, -8), new Coords(12, -7)}) {
				Gui.click(mini, scale);
				Gui.idle();
				Point corner = mini.getHexLocation(c);
				// Moving scale minus 1 pixels right and down reaches the last pixel of the hex's
				// block, for example 3 and 3 at scale 4, and that pixel must still pick the same
				// hex.
				corner.translate(Integer.parseInt(scale) - 1, Integer.parseInt(scale) - 1);
				mouse(mini, corner, MouseEvent.BUTTON1, 1);
				assertEquals(c, myra.getMapView().center);
			}
	}

	// 30
	@Test public void textViewEncodesAndDecodesTheText() throws Exception {
		// This command shows the text window titled Textauswertung.
		Gui.command(myra, "SaveGameAsXML");
		JDialog view = Gui.dialog("Textauswertung");
		JTextArea area = Gui.all(view, JTextArea.class).get(0);
		// The text has an umlaut and a line break, so the round trip must keep non-ASCII letters
		// and line ends.
		String text = "Zug 3: AB001 zieht nach 001/19.\nGrüße aus Myra!";
		Gui.edt(() -> { area.setText(text); return null; });
		Gui.click(view, "Codieren");
		Gui.idle();
		String coded = area.getText();
		assertNotEquals(text, coded);
		// The coded text may hold only Base64 letters, digits, plus, slash, padding and line
		// breaks.
		assertTrue(coded.matches("[A-Za-z0-9+/=\\r\\n]+"));
		Gui.click(view, "Decodieren");
		Gui.idle();
		assertEquals(text, area.getText());
		Gui.click(view, "Schliessen");
		Gui.noDialog();
	}
}
