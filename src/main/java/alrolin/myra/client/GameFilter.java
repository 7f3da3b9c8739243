package alrolin.myra.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: shows folders and game files (.myra).
 */
public class GameFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".myra");
	}

	public String getDescription() {
		return "Myra-Spiele (*.myra)";
	}
}
