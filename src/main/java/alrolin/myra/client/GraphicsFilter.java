package alrolin.myra.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: shows folders and PNG images, as MapImage and MapWriter write them.
 */
public class GraphicsFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
	}

	public String getDescription() {
		return "PNG-Bilder (*.png)";
	}
}
