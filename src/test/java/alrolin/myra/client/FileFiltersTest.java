/*
 * Checks the three file-chooser filters with one helper: each must accept a folder and files with
 * its own extension in either case. Each must reject files with the other extensions in the set,
 * and a file named only by its extension.
 */
package alrolin.myra.client;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The filters of Myra's three file choosers. */
public class FileFiltersTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private void accepts(FileFilter filter, String own) throws Exception {
		assertTrue(filter.accept(tmp.newFolder()));
		assertTrue(filter.accept(new File(tmp.getRoot(), "a." + own)));
		assertTrue(filter.accept(new File(tmp.getRoot(), "B." + own.toUpperCase())));
		// The filter's own extension is skipped, so each filter is only tested against the other
		// three.
		for (String other : new String[] {"map", "myra", "png", "txt"})
			if (!other.equals(own))
				assertFalse(filter.accept(new File(tmp.getRoot(), "c." + other)));
		// A file named like the extension but with no dot before it must not pass.
		assertFalse(filter.accept(new File(tmp.getRoot(), own)));
	}

	@Test public void eachFilterShowsFoldersAndItsOwnFiles() throws Exception {
		accepts(new MapFilter(), "map");
		accepts(new GameFilter(), "myra");
		accepts(new GraphicsFilter(), "png");
	}
}
