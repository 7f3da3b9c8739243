/*
 * Runs the application's main method, then polls the open AWT frames until a showing Myra window
 * appears. It checks that window's title, icon, close operation, menu bar and map view, and hands
 * it to Gui.stop in a finally block so this runs even when an assertion fails.
 */
package alrolin.myra;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** The start: main opens the main window with its menus. */
public class StartTest {

	@Test public void mainOpensTheWindowWithItsMenus() throws Exception {
		Myra.main(new String[0]);
		Myra myra = null;
		// Up to 100 rounds of 50 ms, about five seconds, are allowed for the window to show; the
		// loop ends once one is found.
		for (int i = 0; i < 100 && myra == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof Myra && f.isShowing()) myra = (Myra) f;
			Thread.sleep(50);
		}
		assertNotNull(myra);
		Myra window = myra;
		try {
			assertEquals("Myra Version 0.0.5 TESTVERSION", window.getTitle());
			assertNotNull(window.getIconImage());
			// With DO_NOTHING_ON_CLOSE, the close button by itself leaves the window open.
			assertEquals(JFrame.DO_NOTHING_ON_CLOSE, window.getDefaultCloseOperation());
			JMenuBar bar = window.getJMenuBar();
			String[] menus = {"Datei", "Spieler", "Spiel", "Report", "Perspektive", "Extras"};
			// The count is checked first so that getMenu(i) below stays in range.
			assertEquals(menus.length, bar.getMenuCount());
			for (int i = 0; i < menus.length; i++)
				assertEquals(menus[i], bar.getMenu(i).getText());
			assertEquals("Neues Spiel", bar.getMenu(0).getItem(0).getText());
			assertEquals("Spielleiter", bar.getMenu(4).getItem(0).getText());
			assertTrue(window.getMapView().isShowing());
		} finally {
			Gui.stop(window);
		}
	}
}
