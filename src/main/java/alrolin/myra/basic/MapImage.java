/*
 * Maps hex-grid coordinates to panel pixels around a movable center hex and draws hex maps onto a
 * Graphics2D: terrain, edge markings, a repeating hex grid, large-field outlines, buildings and
 * units. setScale derives every pixel size and font from one scale value. The location methods
 * write into one shared Point field instead of returning it. Most drawing methods read that field
 * right after setting it, so any call that recomputes a location overwrites the previous result.
 * paintMap drives the full render in layers, and writeMapSnapshot runs it into an offscreen image
 * saved as PNG.
 */
package alrolin.myra.basic;

import alrolin.myra.client.OptionSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Hexes are pointy-top: the top and bottom are vertices, the left and right sides are vertical,
 * and odd rows sit half a hex to the right of even rows.
 */
public class MapImage extends JPanel {
  //Halbe Breite eines Sechsecks (wurzel3/2 * scale) und halbe Seitenlänge (scale/2) in Pixeln
  private int halfHexWidth = 1;
  /**
   * The distance from a hex center to its top vertex is 2 * halfHexHeight, about scale; at scale
   * 24 this is 12, so a hex spans 48 pixels vertically and 40 horizontally.
   */
  private int halfHexHeight = 1;
  /**
   * Used as the width and height of the circle frame in paintHexAt, with innerRadiusHalf as the
   * offset that centers it; at scale 24 these are 27 and 13.
   */
  private int innerRadius = 2;
  private int innerRadiusHalf = 1;
  /**
   * About 0.866; scale times this gives halfHexWidth, and 2 * halfHexWidth is the horizontal
   * distance between neighbouring hex centers in one row.
   */
  public final static double wurzel3halbe = Math.sqrt(3)/2;
  /**
   * Kept at 8 or more by setScale, which both constructors call.
   */
  private int scale;
  
  //Strokes
  private BasicStroke broadStroke;
  private BasicStroke thinStroke;
  /**
   * One shape instance, re-framed by setFrame on every paintHexAt call that has an inner color.
   */
  private Ellipse2D.Double innerCircle;
  /**
   * White at alpha 128, laid over historic hexes so they appear washed toward white.
   */
  private Color greyOut;
  /**
   * These four fonts are rebuilt by setScale whenever the scale changes.
   */
  private Font ownerFont;
  private Font unitFont;
  private Font kfFont;
  private Font gfFont;
  //Hex-Koordinate, die in der Mitte der Ansicht liegt
  public Coords center;
  //Zuletzt berechnete Pixelkoordinate
  private Point point;
  
  public MapImage() {
    // A 24-pixel scale is the default.
    this(24);
  }
  
  public MapImage(int scale) {
    super();
    // setScale runs first so halfHexWidth, halfHexHeight and the fonts match the scale before
    // anything is drawn.
    this.setScale(scale);
    // The view starts centered on hex (0,0).
    center = new Coords(0,0);
    point = new Point(0,0);
    broadStroke = new BasicStroke(2f);
    thinStroke = new BasicStroke(1f);
    this.innerCircle = new Ellipse2D.Double();
    this.greyOut = new Color(255,255,255,128);
  } 

  public int getScale() {
    return this.scale;
  }
  
    
  /**
   * Values below 8 are raised to 8; the derived sizes are truncated to ints, so at scale 24
   * halfHexWidth is (int)20.78 = 20 and halfHexHeight is 12.
   */
  public void setScale(int scale) {
    this.scale = scale;
    if(this.scale < 8) {
      this.scale = 8;
    }
    halfHexWidth = (int)(wurzel3halbe * this.scale);
    halfHexHeight = (int)(0.5 * this.scale);
    innerRadius = (int)(1.15 * this.scale);
    innerRadiusHalf = innerRadius / 2;
    // Font sizes use integer division: at scale 24 they are 14, 8, 8 and 16 points, and at the
    // minimum scale 8 they drop to 4, 2, 2 and 5.
    ownerFont = new Font("SansSerif",Font.BOLD,3*this.scale/5);
    unitFont = new Font("SansSerif",Font.BOLD,this.scale/3);
    kfFont = new Font("SansSerif",Font.BOLD,this.scale/3);
    gfFont = new Font("SansSerif",Font.BOLD,2*this.scale/3);
  }
  
  public void paintComponent(Graphics g) {
    // Only the default panel painting happens here; the map content comes from paintMap, which
    // this method does not call.
    super.paintComponent(g);
  }
	
  //Holt den Punkt, berechnet vom Center-Punkt
  public void getRelHexLocation(Coords c) {
    //Hauptberechnung der Koordinaten
    //Vertikal
    int yPos = 3 * halfHexHeight * (c.y - center.y);
    // Rows are 3 * halfHexHeight apart (36 pixels at scale 24), three quarters of a hex's full
    // height, because neighbouring rows interlock.
    int xPos;
    //Horizontal
    //Wenn relatives y ungerade ist...
    if(((c.y - center.y) & 1) == 1) {
      //Wenn Centerfeld y ungerade ist...
      if((center.y & 1) == 1) {
	// When the row offset to the center is odd, the target row has the other parity. Odd absolute
	// rows sit half a hex right of even ones, so the shift is left when the center row is odd and
	// right when it is even. The & 1 test also holds for negative offsets, since -1 & 1 is 1 in
	// two's complement.
	xPos = 2*halfHexWidth*(c.x-center.x) - halfHexWidth;
      } else {
	// Example at scale 24 with center (0,0): hex (1,1) lands at x = 2*20*1 + 20 = 60, y = 36.
	xPos = 2*halfHexWidth*(c.x-center.x) + halfHexWidth;
      }
    } else {
      xPos = 2*halfHexWidth*(c.x-center.x);
    }
    // The result stays in the shared field; getRelHexLocationPoint and getHexLocationPoint copy it
    // for callers that need it to survive the next location call.
    point.x = xPos;
    point.y = yPos;
  }
  
  //Holt den Punkt, berechnet vom Mittelpunkt
  public void getHexLocation(Coords c) {
    // Adds half the panel size so the center hex lands in the middle of the panel; with an 800x600
    // panel the center hex is drawn at (400,300).
    getRelHexLocation(c);
    //Mitte kompensieren
    point.x += (getWidth() / 2);
    point.y += (getHeight() / 2);
  }
  
  //Holt den Punkt vom relativen Hex.
  public Point getRelHexLocationPoint(Coords c) {
    getRelHexLocation(c);
    // A copy is returned because the shared point is overwritten by the next location call.
    return new Point(point);
  }
  
  //Holt den Punkt vom Hex.
  public Point getHexLocationPoint(Coords c) {
    getHexLocation(c);
    return new Point(point);
  }
  
  public Rectangle getClipRect(Coords c) {
    getHexLocation(c);
    // A square with half-side scale around the hex center; it covers the whole hex, whose vertices
    // lie at most 2 * halfHexHeight, never more than scale, from the center.
    return new Rectangle(point.x - scale, point.y - scale, 2 * scale, 2 * scale);
  }
  
  public Rectangle getClipRectGF(Coords c) {
    getHexLocation(c);
    // A box centered on the given hex, 32 * 0.866 * scale wide and 24 * scale tall; at scale 24 it
    // starts at x - 332, y - 288 and measures 665 by 576 pixels.
    return new Rectangle(point.x - (int)(16 * wurzel3halbe * scale), point.y - 12 * scale, (int)(32 * wurzel3halbe * scale), 24 * scale);
  }
    
  //Liefert true wenn Hex nicht sichtbar ist
  public boolean isInvisible(Coords c) {
    // The hex is treated as a square reaching scale pixels from its center in each direction. It
    // counts as invisible only when that square lies wholly beyond one panel edge, so partial
    // overlap counts as visible.
    getHexLocation(c);
    //Linke Seite abgeschnitten
    if(point.x+scale < 0) {
      return true;
    }
    //Obere Seite abgeschnitten
    if(point.y+scale < 0) {
      return true;
    }
    //Rechte Seite abgeschnitten
    if(point.x-scale > getWidth()) {
      return true;
    }
    //untere Seite abgeschnitten
    if(point.y-scale > getHeight()) {
      return true;
    }
    return false;
  }
  
    
	
  //Liefert true wenn Hex in ClipRect nicht sichtbar ist
  public boolean isInvisible(Coords c, Rectangle2D.Double clipRect) {
    // Same square test as the one-argument variant, but against a clip rectangle given in panel
    // pixel coordinates instead of the panel bounds.
    getHexLocation(c);
    //Linke Seite abgeschnitten
    if(point.x + scale < clipRect.getX()) {
      return true;
    }
    //Obere Seite abgeschnitten
    if(point.y + scale < clipRect.getY()) {
      return true;
    }
    //Rechte Seite abgeschnitten
    if(point.x - scale > clipRect.getX() + clipRect.getWidth()) {
      return true;
    }
    //untere Seite abgeschnitten
    if(point.y - scale > clipRect.getY() + clipRect.getHeight()) {
      return true;
    }
    return false;
  }
   
   
	
  public Coords getLoBounds() {
    // The hex whose center is nearest the panel's top-left corner; getHiBounds gives the one
    // nearest the bottom-right corner.
    return getCoordsAtPoint(0,0);
  }
	
  public Coords getHiBounds() {
    return getCoordsAtPoint(getWidth(),getHeight());
  }
	
  //Liefert gerundeten Gitterkoordinatenort des Punkts.
  public Coords getCoordsAtPoint(Point point) {
    return getCoordsAtPoint(point.x,point.y);
  }
  
	
  //Bestimmt vier Kandidatenfelder um den Punkt und liefert das Feld,
  //dessen Mittelpunkt dem Punkt am nächsten liegt.
  public Coords getCoordsAtPoint(int x, int y) {
    // Offsets are measured from the panel middle, where the center hex is drawn.
    int xPxRel = (x - getWidth() / 2);
    int yPxRel = (y - getHeight() / 2);
    // These use the same truncations as setScale, so the row pitch 3*halfHexHeight and the column
    // pitch 2*halfHexWidth match the grid used for drawing.
    int yPxHiStep = 3 * (int)(0.5 * scale);
    int xPxHiStep = 2 * (int)(wurzel3halbe * scale);
    // Integer division truncates toward zero, so these count whole rows and columns between the
    // center and the point, ignoring the half-hex offset of alternate rows.
    int yStretch = yPxRel / yPxHiStep;
    int xStretch = xPxRel / xPxHiStep;
		
    int xA = xStretch;
    int xB = xStretch;
    int yA = yStretch;
    int yB = yStretch;
    // The second candidate on each axis lies one step further from the center in the point's
    // direction; at an offset of exactly zero it is taken on the negative side.
    if(xPxRel > 0) {
      xB = xStretch + 1;
    } else {
      xB = xStretch - 1;
    }
    if(yPxRel > 0) {
      yB = yStretch + 1;
    } else {
      yB = yStretch - 1;
    }
    //Kandidaten. Dann jeweils abstand berechnen.
    Point p1 = new Point(getHexLocationPoint(new Coords(center.x + xA,center.y + yA)));
    Point p2 = new Point(getHexLocationPoint(new Coords(center.x + xA,center.y + yB)));
    Point p3 = new Point(getHexLocationPoint(new Coords(center.x + xB,center.y + yA)));
    Point p4 = new Point(getHexLocationPoint(new Coords(center.x + xB,center.y + yB)));
    Point points[] = { p1, p2, p3, p4 };
		
    //der Vergleich
    int bestCoord = -1;
    double bestDist = 9999999999999.0;
    double d;
    for(int i = 0; i < points.length; i++) {
      d = Math.sqrt(Math.pow((points[i].x-x),2)+Math.pow((points[i].y-y),2));
      if(d < bestDist) {
	bestDist = d;
	bestCoord = i;
      }
    }
    switch(bestCoord) {
      case 0:
	return new Coords(center.x + xA,center.y + yA);
      case 1:
	return new Coords(center.x + xA,center.y + yB);
      case 2:
	return new Coords(center.x + xB,center.y + yA);
      case 3:
	return new Coords(center.x + xB,center.y + yB);
    }
    return null;
  }
		
  /*	Öffentliche Zeichenmethoden*/
  public void paintHex(Graphics2D g, Coords c, Color outerColor, Color terrainColor, Color innerColor) {
    // Converts the grid coordinate to panel pixels, then draws there; the Coords-taking edge
    // painters below do the same.
    getHexLocation(c);
    if(point != null) {
      paintHexAt(g,point.x,point.y,outerColor,terrainColor,innerColor);
    }
  }
		
  /**
   * Vertices run clockwise from the top: at scale 24 around (400,300) they are (400,276),
   * (420,288), (420,312), (400,324), (380,312) and (380,288). Layers go terrain fill, inner
   * circle, then outline, so the outline stays on top; a null color skips its layer.
   */
  public void paintHexAt(Graphics2D g, int x, int y, Color outerColor, Color terrainColor, Color innerColor) {
    //Eckpunkte, beginnend oben, im Uhrzeigersinn
    int[] xPoints = { x,
      x+halfHexWidth,
      x+halfHexWidth,
      x,
      x-halfHexWidth,
      x-halfHexWidth };
    int[] yPoints = { y-2*halfHexHeight,
      y-halfHexHeight,
      y+halfHexHeight,
      y+2*halfHexHeight,
      y+halfHexHeight,
      y-halfHexHeight };
    GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD,xPoints.length);
    p.moveTo(xPoints[0],yPoints[0]);
    for(int i=1; i<xPoints.length; i++) {
      p.lineTo(xPoints[i],yPoints[i]);
    }
    // Closing the path makes the outline include the last side back to the top vertex.
    p.closePath();
    if(terrainColor != null) {
      g.setPaint(terrainColor);
      g.fill(p);
    }
    if(innerColor != null) {
      g.setPaint(innerColor);
      innerCircle.setFrame(x-this.innerRadiusHalf,y-this.innerRadiusHalf,innerRadius,innerRadius);
      g.fill(innerCircle);
    }
    if(outerColor != null) {
      g.setPaint(outerColor);
      // The broad stroke stays set on g after this call, so later draws that do not set their own
      // stroke inherit it.
      g.setStroke(broadStroke);
      g.draw(p);
    }
  }
	
  public void paintHexBorder(Graphics2D g, Coords c, int directionMask, Color color, float size) {
    getHexLocation(c);
    if(point != null) {
      paintHexBorderAt(g,point.x,point.y,directionMask,color,size);
    }
  }
	
  /**
   * Bit i of directionMask selects the edge from vertex i to vertex i+1: bit 0 is the upper right,
   * 1 right, 2 lower right, 3 lower left, 4 left and 5 upper left. For example, mask 5 draws the
   * upper-right and lower-right edges. Only the low six bits are read.
   */
  public void paintHexBorderAt(Graphics2D g, int x, int y, int directionMask, Color color, float size) {
    //Eckpunkte, beginnend oben, im Uhrzeigersinn
    int[] xPoints = { x,
      x+halfHexWidth,
      x+halfHexWidth,
      x,
      x-halfHexWidth,
      x-halfHexWidth };
    int[] yPoints = { y-2*halfHexHeight,
      y-halfHexHeight,
      y+halfHexHeight,
      y+2*halfHexHeight,
      y+halfHexHeight,
      y-halfHexHeight };
    //Nur die in der Bitmaske gesetzten Seiten zeichnen
    g.setPaint(color);
    g.setStroke(new BasicStroke(size));
    for(int i = 0; i < 6; i++) {
      // The same value as 1 << i.
      int c = (int)Math.pow(2,i);
      if((directionMask & c) == c) {
	// The modulo wraps edge 5 back to vertex 0.
	g.drawLine(xPoints[i],yPoints[i],xPoints[(i+1)%6],yPoints[(i+1)%6]);
      }
    }
  }
  
  public void paintHexRadius(Graphics2D g, Coords c, int directionMask, Color color) {
    getHexLocation(c);
    if(point != null) {
      paintHexRadiusAt(g,point.x,point.y,directionMask,color);
    }
  }	
  
  /**
   * Draws a 3-pixel line from the hex center to the midpoint of each selected edge; at scale 24
   * around (400,300), bit 1 ends at ((420+420)/2, (288+312)/2) = (420,300).
   */
  public void paintHexRadiusAt(Graphics2D g, int x, int y, int directionMask, Color color) {
    //Eckpunkte, beginnend oben, im Uhrzeigersinn
    int[] xPoints = { x,
      x+halfHexWidth,
      x+halfHexWidth,
      x,
      x-halfHexWidth,
      x-halfHexWidth };
    int[] yPoints = { y-2*halfHexHeight,
      y-halfHexHeight,
      y+halfHexHeight,
      y+2*halfHexHeight,
      y+halfHexHeight,
      y-halfHexHeight };
    //Nur die in der Bitmaske gesetzten Richtungen zeichnen
    g.setPaint(color);
    g.setStroke(new BasicStroke(3f));
    for(int i = 0; i < 6; i++) {
      int c = (int)Math.pow(2,i);
      if((directionMask & c) == c) {
	g.drawLine(x,y,(xPoints[i]+xPoints[(i+1)%6])/2,(yPoints[i]+yPoints[(i+1)%6])/2);
      }
    }
  }
  
  public void paintBridge(Graphics2D g, Coords c, int directionMask, Color color) {
    getHexLocation(c);
    if(point != null) {
      paintBridgeAt(g,point.x,point.y,directionMask,color);
    }
  }	
  
  /**
   * Each selected edge gets two short strokes, one near each of its vertices, running from the
   * point halfway between center and vertex to the point a quarter along the edge. At scale 24
   * around (400,300), bit 1 gives (410,294) to (420,294) and (410,306) to (420,306), two parallel
   * lines crossing the right side.
   */
  public void paintBridgeAt(Graphics2D g, int x, int y, int directionMask, Color color) {
    //Eckpunkte, beginnend oben, im Uhrzeigersinn
    int[] xPoints = { x,
      x+halfHexWidth,
      x+halfHexWidth,
      x,
      x-halfHexWidth,
      x-halfHexWidth };
    int[] yPoints = { y-2*halfHexHeight,
      y-halfHexHeight,
      y+halfHexHeight,
      y+2*halfHexHeight,
      y+halfHexHeight,
      y-halfHexHeight };
    //Nur die in der Bitmaske gesetzten Seiten zeichnen
    g.setPaint(color);
    g.setStroke(broadStroke);
    for(int i = 0; i < 6; i++) {
      int c = (int)Math.pow(2,i);
      if((directionMask & c) == c) {
	//erste Brückenlinie
	g.drawLine((x+xPoints[i])/2,(y+yPoints[i])/2,(xPoints[i]*3+xPoints[(i+1)%6])/4,(yPoints[i]*3+yPoints[(i+1)%6])/4);
	//zweite Brückenlinie von der anderen Ecke aus
	g.drawLine((x+xPoints[(i+1)%6])/2,(y+yPoints[(i+1)%6])/2,(xPoints[i]+xPoints[(i+1)%6]*3)/4,(yPoints[i]+yPoints[(i+1)%6]*3)/4);
      }
    }
  }
  
  public void paintRampart(Graphics2D g, Coords c, int directionMask, Color color) {
    getHexLocation(c);
    if(point != null) {
      paintRampartAt(g,point.x,point.y,directionMask,color);
    }
  }	
  
  /**
   * Two polygons are inset from the hex outline by fixed pixel amounts, 2 and 4, which do not grow
   * with scale. Each selected edge gets a dashed 3-pixel stroke on the outer inset and a solid
   * 2-pixel stroke on the inner one, with the same bit-to-edge mapping as paintHexBorderAt.
   */
  public void paintRampartAt(Graphics2D g, int x, int y, int directionMask, Color color) {
    //Eckpunkte, leicht nach innen versetzt
    int[] xPoints = { x,
      x+halfHexWidth-2,
      x+halfHexWidth-2,
      x,
      x-halfHexWidth+2,
      x-halfHexWidth+2 };
    int[] yPoints = { y-2*halfHexHeight+2,
      y-halfHexHeight+1,
      y+halfHexHeight-1,
      y+2*halfHexHeight-2,
      y+halfHexHeight-1,
      y-halfHexHeight+1 };
    //Eckpunkte, weiter nach innen versetzt
    int[] xPoints2 = { x,
      x+halfHexWidth-4,
      x+halfHexWidth-4,
      x,
      x-halfHexWidth+4,
      x-halfHexWidth+4 };
    int[] yPoints2 = { y-2*halfHexHeight+4,
      y-halfHexHeight+2,
      y+halfHexHeight-2,
      y+2*halfHexHeight-4,
      y+halfHexHeight-2,
      y-halfHexHeight+2 };
    //Nur die in der Bitmaske gesetzten Seiten zeichnen
    g.setPaint(color);
    // Dash pattern of 6 pixels drawn, 2 pixels skipped.
    float dash[] = { 6f,2f };
    BasicStroke wall = new BasicStroke(3f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,5f,dash,1f);
    BasicStroke rampart = new BasicStroke(2f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,5f);
    for(int i = 0; i < 6; i++) {
      int c = (int)Math.pow(2,i);
      if((directionMask & c) == c) {
	g.setStroke(wall);
	g.drawLine(xPoints[i],yPoints[i],xPoints[(i+1)%6],yPoints[(i+1)%6]);
	g.setStroke(rampart);
	g.drawLine(xPoints2[i],yPoints2[i],xPoints2[(i+1)%6],yPoints2[(i+1)%6]);
      }
    }
  }
  
  //Zeichnet den Umriss eines Großfeldes und optional dessen Namen
  public void paintGF(Graphics2D g, Coords c, String name, Color gfColor, OptionSet displayOptions) {
    // point is moved in place below, so after the mode check it no longer holds the origin hex
    // center.
    getHexLocation(c);
    if(point == null) {
      return;
    }
    //die Schrittweiten beruhen darauf, dass hier letztendlich die Hex-Größe
    //punktetechnisch die Grundeinheit des Gitters ist
    int xStep = 4 * halfHexWidth;
    int yStep = 12 * halfHexHeight;
    // In this mapping mode the outline starts half a hex left of and halfHexHeight below the
    // origin hex center.
    if(GF.getMappingMode() == GF.GF_HAS_4_HEXES_ON_TOP) {
      point.x -= halfHexWidth;
      point.y += halfHexHeight;
    }
    //Winkel oben links
    int[] xPoints = { point.x,
      point.x+2*xStep,
      point.x+3*xStep,
      point.x+2*xStep,
      point.x,
      point.x-xStep };
    // The six corners run: start at the origin's top, then 2*xStep right, a right tip at 3*xStep
    // one yStep down, bottom right, bottom left under the start, and a left tip at -xStep. At
    // scale 24 the outline is 320 pixels wide and 288 tall.
    int[] yPoints = { point.y-2*halfHexHeight,
      point.y-2*halfHexHeight,
      point.y-2*halfHexHeight+yStep,
      point.y-2*halfHexHeight+2*yStep,
      point.y-2*halfHexHeight+2*yStep,
      point.y-2*halfHexHeight+yStep };
    g.setPaint(gfColor);
    g.setStroke(thinStroke);
    // Each side is drawn as its own line, wrapping from the last corner back to the first.
    for(int i = 0; i < 6; i++) {
      g.drawLine(xPoints[i],yPoints[i],xPoints[(i+1)%6],yPoints[(i+1)%6]);
    }
    //Schreiben
    if((displayOptions.displayNumbers & OptionSet.DISPLAY_GF_NUMBERS) == OptionSet.DISPLAY_GF_NUMBERS) {
      Composite comp = g.getComposite();
      g.setPaint(Color.black);
      g.setXORMode(Color.white);
      //Schriftart
      g.setFont(gfFont);
      // Each character is drawn on its own, one hex width (xStep / 2) apart, starting scale/4
      // right of the anchor.
      for(int i = 0; i < name.length(); i++) {
	if(GF.getMappingMode() == GF.GF_HAS_4_HEXES_ON_TOP) {
	  // Adding halfHexWidth and subtracting halfHexHeight undoes the mode shift applied above, so
	  // the letters sit in the same place in both mapping modes.
	  g.drawString(name.substring(i,i+1),point.x+halfHexWidth+i*xStep/2+scale/4,point.y-halfHexHeight);
	} else {
	  g.drawString(name.substring(i,i+1),point.x+i*xStep/2+scale/4,point.y);
	}
      }
      g.setComposite(comp);
    }
  }
  
  public void paintKFGrid(Graphics2D g, Color color) {
    paintKFGrid(g, color, 1f);
  }
  
  /**
   * Strokes only the right half of one hex outline, from the top vertex down the right side to the
   * bottom vertex, and stamps it by translation. Columns are half a hex width apart and alternate
   * up and down by one row pitch, so neighbouring half outlines join into the full grid.
   */
  public void paintKFGrid(Graphics2D g, Color color, float thickness) {
    //Rechte Hälfte eines Sechsecks in der Mitte, beginnend oben
    int x = (getWidth() / 2);
    int y = (getHeight() / 2);
    int[] xPoints = { x,
      x+halfHexWidth,
      x+halfHexWidth,
      x };
    int[] yPoints = { y-2*halfHexHeight,
      y-halfHexHeight,
      y+halfHexHeight,
      y+2*halfHexHeight };
    //Der Teilpfad wird per Translation über die ganze Fläche gestempelt
    GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD,xPoints.length);
    p.moveTo(xPoints[0],yPoints[0]);
    for(int i=1; i<xPoints.length; i++) {
      p.lineTo(xPoints[i],yPoints[i]);
    }
    g.setPaint(color);
    g.setStroke(new BasicStroke(thickness));		
    // yStep covers two rows (72 pixels at scale 24) and yRef one row; xStep is half a hex width.
    int yStep = 6*halfHexHeight;
    int yRef = yStep/2;
    int xStep = halfHexWidth;
    // Two extra steps make the stamped area reach past the panel edges; an 800x600 panel at scale
    // 24 gets 42 columns and 10 rows per column.
    int verticalSteps = getHeight() / yStep + 2;
    int horizontalSteps = getWidth() / xStep + 2;
    // Only the transform is restored at the end; paint and stroke stay changed on g.
    AffineTransform old = g.getTransform();
    g.translate(-horizontalSteps/2 * xStep, -verticalSteps/2 * yStep);
    // The column loop accumulates an offset of +yRef after an odd number of columns and 0 after an
    // even number. Column horizontalSteps/2, the one at the panel middle, would start yRef low
    // when that index is odd. This shift cancels that, so a hex stays centered on the panel
    // middle, where getHexLocation puts the center hex.
    if(((horizontalSteps/2) % 2) == 1) {
      g.translate(0,-yRef);
    }
    for(int i=0; i<horizontalSteps; i++) {
      for(int j=0; j<verticalSteps; j++) {
	g.draw(p);
	g.translate(0,yStep);
      }
      g.draw(p);
      // After a column the stamp moves one column right and back up the full column height, ending
      // yRef lower; odd columns then move up a further yStep.
      g.translate(xStep,yRef-verticalSteps*yStep);
      if((i%2) == 1) {
	g.translate(0,-yStep);
      }
    }
    g.setTransform(old);
  }
	
  /**
   * Layers, bottom to top: a background fill of the clip area; the focused player's historic hexes
   * that the current map lacks; current terrain with labels and edge markings; current buildings
   * and units; then the grid and large-field outlines. map may be null, displayOptions may not.
   */
  public void paintMap(Graphics2D g, Map map, Rectangle2D.Double clipRect, OptionSet displayOptions) {
    g.setPaint(Terrain.COLOR_NONE);
    g.fill(clipRect);
    //Zuerst die historische Karte des fokussierten Spielers, ausgegraut
    BasicHex hex;
    // The historic pass runs only when a focused player exists and has a historic map.
    if(displayOptions.getFocusedPlayer() != null && displayOptions.getFocusedPlayer().getHistoricMap() != null) {
      Map historicMap = displayOptions.getFocusedPlayer().getHistoricMap();
      for(Enumeration enumer = historicMap.getHexes(); enumer.hasMoreElements();) {
	hex = (BasicHex)enumer.nextElement();
	//Felder, die auch in der aktuellen Karte liegen, hier nicht zeichnen
	if(map != null && map.hasHexAt(hex.getCoords())) {
	  continue;
	}
	if(isInvisible(hex.getCoords(),clipRect)) {
	  continue;
	}
	paintHex(g,hex.getCoords(),null,hex.getTerrain().getOuterColor(),hex.getTerrain().getInnerColor());
	//Koordinaten
	if((displayOptions.displayNumbers & OptionSet.DISPLAY_KF_NUMBERS) == OptionSet.DISPLAY_KF_NUMBERS) {
	  getHexLocation(hex.getCoords());
	  String kf  = historicMap.toKF(hex.getCoords());	
	  if(kf != null) {  	//Schriftart
	    g.setFont(kfFont);
	    g.setPaint(Color.black);
	    g.drawString(kf,point.x-scale/6,point.y-scale/2);
	  }
	}
	//Küstenlinien
	if((displayOptions.displayTerrain & OptionSet.DISPLAY_COASTLINE) == OptionSet.DISPLAY_COASTLINE) {
	  // Directions 1 to 6 map to mask bits 0 to 5 of paintHexBorder. An edge is drawn only between
	  // land and water, and a neighbour missing from the map draws nothing. A coast between two
	  // hexes of the same map is drawn from both sides.
	  for(int dir=1; dir<=6; dir++) {
	    BasicHex neighbour = historicMap.getHexAt(hex.getCoords().translated(dir));
	    if(neighbour != null && ((hex.getTerrain().isLand() && neighbour.getTerrain().isWater()) || (hex.getTerrain().isWater() && neighbour.getTerrain().isLand()))) {
	      paintHexBorder(g,hex.getCoords(),(int)Math.pow(2,dir-1),Terrain.COLOR_COASTLINE,3f);
	    }
	  }
	}
	//Flüsse
	if(hex.getTerrain().getRivers() != 0) {
	  paintHexBorder(g,hex.getCoords(),hex.getTerrain().getRivers(),Terrain.COLOR_RIVER,5f);
	}
	//Wege
	if((displayOptions.displayBuildings & OptionSet.DISPLAY_INFRASTRUCTURE) == OptionSet.DISPLAY_INFRASTRUCTURE) {
	  if(hex.getTerrain().getRoads() != 0) {
	    paintHexRadius(g,hex.getCoords(),hex.getTerrain().getRoads(),Terrain.COLOR_ROAD);
	  }
	  if(hex.getTerrain().getBridges() != 0) {
	    paintBridge(g,hex.getCoords(),hex.getTerrain().getBridges(),Terrain.COLOR_ROAD);
	  }
	  if(hex.getTerrain().getRamparts() != 0) {
	    paintRampart(g,hex.getCoords(),hex.getTerrain().getRamparts(),Color.black);
	  }
	}
	//Hex-Besitzer
	if(displayOptions.displayOwnership == OptionSet.DISPLAY_OWNERSHIP && hex.getOwner() != null) {
	  getHexLocation(hex.getCoords());
	  g.setPaint(Color.white);
	  //Schriftart
	  g.setFont(ownerFont);
	  // Owner text here is plain white; the current-map pass draws it in XOR mode instead.
	  g.drawString(hex.getOwner().toString(),point.x-3*scale/4,point.y+scale/2);
	}
	//Gebäude
	getHexLocation(hex.getCoords());
	for(Enumeration enumer2 = hex.getEntities(); enumer2.hasMoreElements();) {
	  Entity ent = (Entity)enumer2.nextElement();
	  if(ent instanceof Building) {
	    if((displayOptions.displayBuildings & OptionSet.DISPLAY_SETTLEMENTS) == OptionSet.DISPLAY_SETTLEMENTS) {
	      Composite comp = g.getComposite();
	      g.setPaint(Color.black);
	      switch(((Building)ent).getKind()) {
		case Building.GARRISON:
		  // Building glyphs sit in the lower-right part of the hex; at scale 24 around (400,300)
		  // this square starts at (406,304) with side 8.
		  Rectangle2D.Double area = new Rectangle2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3);
		  g.setStroke(thinStroke);
		  g.draw(area);
		  break;
		case Building.CASTLE:
		  Ellipse2D.Double circle = new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2);
		  g.setStroke(broadStroke);
		  g.draw(circle);
		  break;
		case Building.CITY:
		  Ellipse2D.Double circle2 = new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2);
		  g.setStroke(broadStroke);
		  g.fill(circle2);
		  break;
		case Building.FORT:
		  Ellipse2D.Double circle3 = new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2);
		  g.setStroke(thinStroke);
		  g.draw(circle3);
		  g.fill(new Ellipse2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3));
		  break;
		case Building.METROPOLIS:
		  g.setStroke(thinStroke);
		  g.setPaint(Color.red);
		  g.fill(new Rectangle2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3));
		  break;
		case Building.TEMPLE:
		  int[] xPoints = { point.x+6*scale/24,point.x+14*scale/24,point.x+10*scale/24 };
		  int[] yPoints = { point.y+12*scale/24,point.y+12*scale/24,point.y+4*scale/24 };
		  //Dreieck
		  GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD,xPoints.length);
		  p.moveTo(xPoints[0],yPoints[0]);
		  for(int i=1; i<xPoints.length; i++) {
		    p.lineTo(xPoints[i],yPoints[i]);
		  }
		  p.closePath();
		  g.setPaint(Color.black);
		  g.setStroke(thinStroke);
		  g.fill(p);
		  break;
	      }
	      g.setComposite(comp);
	    }
	  } else if(ent instanceof MUnit) {
	    //Einheiten auf historischen Feldern werden nicht gezeichnet
	    if(displayOptions.displayUnits == OptionSet.DISPLAY_ALL_UNITS) {
	    } else if(displayOptions.displayUnits == OptionSet.DISPLAY_SELECTED_UNIT && displayOptions.getFocusedEntity() != null && displayOptions.getFocusedEntity().equals(ent)) {
	    }
	  }
	}
	// Drawn last for each historic hex, so its terrain, markings and buildings are all washed
	// toward white.
	paintHex(g,hex.getCoords(),null,greyOut,null);
      }
    }
    if(map != null) {
      //Aktuelle Karte: Gelände, Koordinaten, Besitzer
      for(Enumeration enumer = map.getHexes(); enumer.hasMoreElements();) {
	hex = (BasicHex)enumer.nextElement();
	// Hexes whose square lies wholly outside the clip area are skipped; the first current-map pass
	// draws terrain, labels, edge markings and owners.
	if(isInvisible(hex.getCoords(),clipRect)) {
	  continue;
	}
	paintHex(g,hex.getCoords(),null,hex.getTerrain().getOuterColor(),hex.getTerrain().getInnerColor());
	//Koordinaten
	if((displayOptions.displayNumbers & OptionSet.DISPLAY_KF_NUMBERS) == OptionSet.DISPLAY_KF_NUMBERS) {
	  String kf  = map.toKF(hex.getCoords());	
	  getHexLocation(hex.getCoords());
	  if(kf != null) {  	//Schriftart
	    g.setFont(kfFont);
	    g.setPaint(Color.black);
	    g.drawString(kf,point.x-scale/6,point.y-scale/2);
	  }
	}
	//Küstenlinien
	if((displayOptions.displayTerrain & OptionSet.DISPLAY_COASTLINE) == OptionSet.DISPLAY_COASTLINE) {
	  for(int dir=1; dir<=6; dir++) {
	    BasicHex neighbour = map.getHexAt(hex.getCoords().translated(dir));
	    if(neighbour != null && ((hex.getTerrain().isLand() && neighbour.getTerrain().isWater()) || (hex.getTerrain().isWater() && neighbour.getTerrain().isLand()))) {
	      paintHexBorder(g,hex.getCoords(),(int)Math.pow(2,dir-1),Terrain.COLOR_COASTLINE,3f);
	    }
	  }
	}
	//Flüsse
	if(hex.getTerrain().getRivers() != 0) {
	  paintHexBorder(g,hex.getCoords(),hex.getTerrain().getRivers(),Terrain.COLOR_RIVER,5f);
	}
	//Wege
	if((displayOptions.displayBuildings & OptionSet.DISPLAY_INFRASTRUCTURE) == OptionSet.DISPLAY_INFRASTRUCTURE) {
	  if(hex.getTerrain().getRoads() != 0) {
	    paintHexRadius(g,hex.getCoords(),hex.getTerrain().getRoads(),Terrain.COLOR_ROAD);
	  }
	  if(hex.getTerrain().getBridges() != 0) {
	    paintBridge(g,hex.getCoords(),hex.getTerrain().getBridges(),Terrain.COLOR_ROAD);
	  }
	  if(hex.getTerrain().getRamparts() != 0) {
	    paintRampart(g,hex.getCoords(),hex.getTerrain().getRamparts(),Color.black);
	  }
	}
	//Hex-Besitzer
	if(displayOptions.displayOwnership == OptionSet.DISPLAY_OWNERSHIP && hex.getOwner() != null) {
	  getHexLocation(hex.getCoords());
	  // XOR against black flips the text color relative to each pixel beneath; the saved composite
	  // is put back afterwards.
	  Composite comp = g.getComposite();
	  g.setPaint(Color.white);
	  g.setXORMode(Color.black);
	  //Schriftart
	  g.setFont(ownerFont);
	  g.drawString(hex.getOwner().toString(),point.x-3*scale/4,point.y+halfHexHeight);
	  g.setComposite(comp);
	}
      }
      // A second pass draws buildings and units after all terrain, so no later hex fill covers a
      // glyph or a movement path that reaches into a neighbouring hex.
      for(Enumeration enumer = map.getHexes(); enumer.hasMoreElements();) {
	hex = (BasicHex)enumer.nextElement();
	if(isInvisible(hex.getCoords(),clipRect)) {
	  continue;
	}
	//Gebäude und Einheiten
	for(Enumeration enumer2 = hex.getEntities(); enumer2.hasMoreElements();) {
	  // Recomputed before every entity rather than once per hex, so building glyphs do not depend
	  // on what a preceding unit's paint calls left in the shared point.
	  getHexLocation(hex.getCoords());
	  Entity ent = (Entity)enumer2.nextElement();
	  if(ent instanceof Building) {
	    if((displayOptions.displayBuildings & OptionSet.DISPLAY_SETTLEMENTS) == OptionSet.DISPLAY_SETTLEMENTS) {
	      Composite comp = g.getComposite();
	      g.setPaint(Color.black);
	      // Every building starts with a fresh 1-pixel stroke; castle and city switch to the broad
	      // stroke.
	      g.setStroke(new BasicStroke(1f));
	      switch(((Building)ent).getKind()) {
		case Building.GARRISON:
		  g.draw(new Rectangle2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3));
		  break;
		case Building.CASTLE:
		  Ellipse2D.Double circle = new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2);
		  g.setStroke(broadStroke);
		  g.draw(circle);
		  break;
		case Building.CITY:
		  Ellipse2D.Double circle2 = new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2);
		  g.setStroke(broadStroke);
		  g.fill(circle2);
		  break;
		case Building.FORT:
		  g.draw(new Ellipse2D.Double(point.x+scale/6,point.y+scale/12,scale/2,scale/2));
		  g.fill(new Ellipse2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3));
		  break;
		case Building.METROPOLIS:
		  g.setPaint(Color.red);
		  g.fill(new Rectangle2D.Double(point.x+6*scale/24,point.y+4*scale/24,scale/3,scale/3));
		  break;
		case Building.TEMPLE:
		  int[] xPoints = { point.x+6*scale/24,point.x+14*scale/24,point.x+10*scale/24 };
		  int[] yPoints = { point.y+12*scale/24,point.y+12*scale/24,point.y+4*scale/24 };
		  //Dreieck
		  GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD,xPoints.length);
		  p.moveTo(xPoints[0],yPoints[0]);
		  for(int i=1; i<xPoints.length; i++) {
		    p.lineTo(xPoints[i],yPoints[i]);
		  }
		  p.closePath();
		  g.setPaint(Color.black);
		  g.setStroke(thinStroke);
		  g.fill(p);
		  break;
	      }
	      g.setComposite(comp);
	    }
	  } else if(ent instanceof MUnit) {
	    //Nur eigene Einheiten bzw. alle, wenn kein Spieler fokussiert ist
	    if(displayOptions.getFocusedPlayer() == null || displayOptions.getFocusedPlayer().equals(ent.getOwner())) {
	      if(displayOptions.displayUnits == OptionSet.DISPLAY_ALL_UNITS) {
		((MUnit)ent).paint(g,this,unitFont);
	      } else if(displayOptions.displayUnits == OptionSet.DISPLAY_SELECTED_UNIT && displayOptions.getFocusedEntity() != null && displayOptions.getFocusedEntity().equals(ent)) {
		((MUnit)ent).paint(g,this,unitFont);
	      }
	      // Movement orders follow their own display setting, so a unit's path can be shown even
	      // when the unit itself is not drawn.
	      if(displayOptions.displayMovement == OptionSet.DISPLAY_ALL_MOVEMENT) {
		if(((MUnit)ent).hasMovementOrders()) {
		  ((MUnit)ent).getMovementOrders().paint(g,this);
		}
	      } else if(displayOptions.displayMovement == OptionSet.DISPLAY_SELECTED_MOVEMENT && displayOptions.getFocusedEntity() != null && displayOptions.getFocusedEntity().equals(ent)) {
		if(((MUnit)ent).hasMovementOrders()) { ((MUnit)ent).getMovementOrders().paint(g,this); }
	      } 
	    }
	  }
	}
      }
    }
    //Strategische Grafiken zeichnen
    paintKFGrid(g,Terrain.COLOR_HEX_BORDER);
    // The grid and large-field outlines go over everything else and are not limited to the clip
    // area; outlines are drawn only when a map is given.
    GF currentGF;
    if(map != null) for(Enumeration enumer = map.getGFs(); enumer.hasMoreElements(); ) {
      currentGF = (GF)(enumer.nextElement());
      paintGF(g,currentGF.getOrigin(),currentGF.getName(),Terrain.COLOR_HEX_BORDER,displayOptions);
    }
  }

	
  public void writeMapSnapshot(File f, Map m, Rectangle2D.Double area, OptionSet displayOptions) throws IOException {
    // The image size is the area's width and height truncated to ints; TYPE_INT_RGB has no alpha
    // channel.
    BufferedImage mapi = new BufferedImage((int)(area.getWidth()),(int)(area.getHeight()),BufferedImage.TYPE_INT_RGB);
    Graphics2D gmap = mapi.createGraphics();
    // paintMap still positions hexes from this panel's own width, height and center, so image
    // pixel (0,0) corresponds to panel pixel (0,0); area only bounds the background fill and the
    // visibility test.
    paintMap(gmap,m,area,displayOptions);
    // The graphics context is released before encoding; the image data stays intact.
    gmap.dispose();
    // I/O failures reach the caller as IOException.
    ImageIO.write(mapi,"png",f);
  }
}
