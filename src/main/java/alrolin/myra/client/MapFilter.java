package alrolin.myra.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: shows folders and maps (.map), as the game and its players save them.
 */
public class MapFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".map");
	}

	public String getDescription() {
		return "Myra-Karten (*.map)";
	}
}
