package alrolin.myra.basic;

import alrolin.myra.client.OptionSet;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/******************************************************************************
 * The MapWriter writes a map image as PNG into a file.                       *
 ******************************************************************************/

public class MapWriter extends MapImage
{
    private Map map;
    private OptionSet optionSet;
    private File outputFile;

    /* Konstruktor */
    public MapWriter (Map map, File outputFile)
    {
        this(map, null, 21, outputFile);
    }

    /* Konstruktor */
    public MapWriter (Map map, OptionSet optionSet, File outputFile)
    {
        // The option set may be null; then init ignores any historic map.
        this(map, optionSet, 21, outputFile);
    }

    /* Konstruktor */
    public MapWriter (Map map, OptionSet optionSet, int scale, File outputFile)
    {
        this.map = map;
        this.optionSet = optionSet;
        this.setScale(scale);
        this.outputFile = outputFile;
        // Placeholder; init overwrites x and y with the midpoint of the map's bounds.
        this.center = new Coords();
    }

    /* INIT */
    /*******************************************************************************************
     * bestimmt das Zentrum der Karte und die benötigte Fenster für das Bild                   *
     *******************************************************************************************/
    public void init ()
    {
        /* Bestimmt die oben links und unten rechts befindliche Koords */
        Coords ulc = new Coords (map.getUpperLeftCoords());
        Coords lrc = new Coords (map.getLowerRightCoords());

        /* Fügt, falls vorhanden, die historische Karte hinzu.
         * Zuerst  wird dafür der Spieler benötigt, der auf dem Rechner aktiv ist,
         * dann wird die historische Karte ausgelesen.
         */
        if (optionSet != null && optionSet.getFocusedPlayer() != null && optionSet.getFocusedPlayer().getHistoricMap() != null)
        {
            Map historicmap = optionSet.getFocusedPlayer().getHistoricMap();
            // The bounds grow to cover the focused player's historic map as well.
            ulc.x = Math.min(ulc.x,historicmap.getUpperLeftCoords().x);
            ulc.y = Math.min(ulc.y,historicmap.getUpperLeftCoords().y);
            lrc.x = Math.max(lrc.x,historicmap.getLowerRightCoords().x);
            lrc.y = Math.max(lrc.y,historicmap.getLowerRightCoords().y);
        }

        /* Setzt das Center als den Punkt mittig zwischen den beiden Eckengrenzen */
        center.x = (ulc.x + lrc.x)/2;
        center.y = (ulc.y + lrc.y)/2;

        /***************************************************************************************
         * Nun sind die Koordinaten der Eckfelder wichtig, um die Bildbreite und Höhe zu be-   *
         * stimmen.                                                                            *
         ***************************************************************************************/
        Point ulp = new Point (this.getRelHexLocationPoint(ulc));
        Point lrp = new Point (this.getRelHexLocationPoint(lrc));

        /* Diese werden um einige Pixel erweitert. Dadurch werden auch Zeichnungen,
         * die über den Rand reichen, nicht abgeschnitten.
         */
        ulp.x -= 3*this.getScale();
        ulp.y -= 3*this.getScale();
        lrp.x += 3*this.getScale();
        lrp.y += 3*this.getScale();

        /* Jetzt noch die Breite und Höhe als Panelgröße für den MapWriter setzen */
        setSize(lrp.x - ulp.x, lrp.y - ulp.y);
    }

    /* PAINT COMPONENT */
    /*******************************************************************************************
     * Malt das MapPanel                                                                       *
     *******************************************************************************************/
    public void paintComponent(Graphics g1)
    {
        super.paintComponent(g1);
    }

    /* WRITE IMAGE */
    /*******************************************************************************************
     * schreibt die Karte als PNG Bild                                                         *
     *******************************************************************************************/
    public void writeImage () throws IOException
    {
        // init must run first, because the width and height read below are set there.
        this.init();
        Rectangle2D.Double area = new Rectangle2D.Double(0,0,this.getWidth(),this.getHeight());
        // RGB image without an alpha channel.
        BufferedImage img = new BufferedImage (this.getWidth(),this.getHeight(),BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        paintMap(g, this.map, area, this.optionSet);
        // The graphics context is released before the image is written.
        g.dispose();

        ImageIO.write(img, "png", outputFile);
    }
}
