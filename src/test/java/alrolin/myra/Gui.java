package alrolin.myra;

import alrolin.myra.basic.BasicHex;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.GF;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.Map;
import alrolin.myra.basic.Terrain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts Myra as main does and works its window and modal
 * dialogs from the test thread, as a user would.
 */
public class Gui {

	/** Starts Myra with the preferences of a new user. */
	public static Myra start() throws Exception {
		// These preference nodes outlast the JVM, so they are cleared to make every run start from
		// the same settings.
		for (String node : new String[] {"/alrolin/myra", "/alrolin/myra/basic", "/alrolin/myra/client"})
			Preferences.userRoot().node(node).clear();
		return edt(() -> {
			Myra myra = new Myra();
			myra.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			myra.setIconImage(Myra.createImageIcon("images/myralogo.png").getImage());
			myra.pack();
			myra.setVisible(true);
			return myra;
		});
	}

	/** Closes all windows and unhooks the map view from the maps' listeners. */
	public static void stop(Myra myra) throws Exception {
		edt(() -> {
			new Map().removeMapListener(myra.getMapView());
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	/**
	 * Runs c on the event thread and waits for it. A checked or runtime exception thrown by c is
	 * rethrown here on the caller's thread. It must not be called from the event thread, where
	 * invokeAndWait throws.
	 */
	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { result.set(c.call()); }
			catch (Exception e) { error.set(e); }
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** Runs r on the event thread without waiting: it may open a modal dialog. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Sends a menu command as the menu item does. */
	public static void command(Myra myra, String command) {
		later(() -> myra.actionPerformed(new ActionEvent(myra, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Waits until the event thread has done what was sent to it. */
	public static void idle() throws Exception {
		// A second round trip also waits for work that the first pass's handlers queued with
		// invokeLater.
		edt(() -> null);
		edt(() -> null);
	}

	/** Waits for a showing modal dialog with this title. */
	public static JDialog dialog(String title) throws Exception {
		return dialog(title, Component.class);
	}

	/** Waits for a showing modal dialog with this title (any, if null) that holds a component of this kind. */
	public static JDialog dialog(String title, Class<?> holding) throws Exception {
		// 200 tries 50 ms apart give a wait of about 10 s.
		for (int i = 0; i < 200; i++) {
			JDialog d = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))
							&& !all((JDialog) w, holding).isEmpty())
						return (JDialog) w;
				return null;
			});
			if (d != null) return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title + " with " + holding.getSimpleName());
	}

	/** Waits until no dialog is showing any more. */
	public static void noDialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean showing = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) return true;
				return false;
			});
			// Waits again so that the work following the modal dialog's return has run.
			if (!showing) { idle(); return; }
			Thread.sleep(50);
		}
		throw new AssertionError("a dialog stays open");
	}

	/** All components of a kind in a container, in their order. */
	public static <T> List<T> all(Container c, Class<T> kind) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (kind.isInstance(child)) found.add(kind.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, kind));
			// A menu's items live in its popup menu, not among its child components.
			if (child instanceof JMenu) found.addAll(all(((JMenu) child).getPopupMenu(), kind));
		}
		return found;
	}

	/** Presses the button with this text. */
	public static void click(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText())) {
				// Uses later, not edt, because the click may open a modal dialog, which would
				// block invokeAndWait until the dialog is closed.
				later(b::doClick);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Closes the dialog by its close box. */
	public static void close(JDialog d) throws Exception {
		// Goes through the dialog's closing handling as the close box would, not through dispose.
		edt(() -> { d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)); return null; });
	}

	/** Chooses the file in the showing file chooser and approves it. */
	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = all(dialog(null, JFileChooser.class), JFileChooser.class).get(0);
		later(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Answers the showing question or message with this option. */
	public static String answer(int option) throws Exception {
		JOptionPane pane = all(dialog(null, JOptionPane.class), JOptionPane.class).get(0);
		// The message is read before the pane is answered and its dialog goes away.
		String message = String.valueOf(pane.getMessage());
		later(() -> pane.setValue(option));
		return message;
	}

	/** Picks the player in the showing SelectPlayerDialog and presses OK. */
	public static void selectPlayer(Game game, String shortName) throws Exception {
		JDialog select = dialog("Spieler wählen");
		JComboBox combo = all(select, JComboBox.class).get(0);
		// The combo box is given the game's own Player object.
		edt(() -> { combo.setSelectedItem(game.getPlayer(shortName)); return null; });
		click(select, "OK");
	}

	/** Reads a private field of the program, e.g. one of Myra's lists. */
	public static Object field(Object o, String name) throws Exception {
		// Only fields declared by the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * A GF 001 with its origin at (0,0) and its 48 KF as plains (elevation 1),
	 * put into the game's map.
	 */
	public static void sampleMap(Game game) {
		Map map = game.getMap();
		GF gf = new GF(0, 0, 0, 0, "001");
		map.insertGF(gf, true);
		// The KF are numbered 1 to 48.
		for (int kf = 1; kf <= 48; kf++)
			map.insertHex(new BasicHex(gf.getCoords(kf), new Terrain(Terrain.PLAIN, 1)), true);
	}

	public static Coords kf(Game game, int kf) {
		// Throws once the first GF has been removed from the map.
		return game.getMap().getGF1().getCoords(kf);
	}
}
