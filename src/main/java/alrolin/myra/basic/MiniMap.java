package alrolin.myra.basic;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * MiniMap is a JPanel that shows an overview of a main_map and the 
 * area currently seen
 */
public class MiniMap extends JPanel implements MapListener,ActionListener,ComponentListener,MouseListener{
    /** a reference to the associated main_map */
    private MapView main_map;

    /** the coordinates of the hex at the center of this MiniMap */
    protected Coords center;
    
    /** the scale of this MiniMap, how many pixels per hex*/
    private int scale=2;
    
    /** the panel to hold the scale buttons */
    private JPanel buttonPanel;
    
    /** the button to set the scale to 1*/    
    private JButton buttonScale1;
    /** the button to set the scale to 2*/
    private JButton buttonScale2;
    /** the button to set the scale to 4*/
    private JButton buttonScale4;

    /**
     * creates a new MiniMap to show an overview of the main_map of the 
     * given MapView
     * @param main_map  the MapView associated with this MiniMap
     */
    public MiniMap(MapView main_map){
	
	// MiniMap registers with the map's listeners, so any hex action, hex change or new map
	// triggers a repaint.
	this.main_map=main_map;
	main_map.getMap().addMapListener(this);
	// The MiniMap keeps its own center, so getHexLocation and getCoordsAtPoint measure from this
	// Coords and not from main_map.center.
	this.center=new Coords(main_map.center);
	
	addComponentListener(this);
	addMouseListener(this);
	
	setLayout(new BorderLayout());
	
	setBorder(null);

	this.buttonPanel=new JPanel(new GridLayout(1,3,0,0));
	this.buttonPanel.setBorder(null);
	
	this.buttonScale1=new JButton("1");
	this.buttonScale1.setMargin(new Insets(0,1,0,1));
	this.buttonScale1.addActionListener(this);
	this.buttonScale1.setActionCommand("Scale1");
	this.buttonScale2=new JButton("2");
	this.buttonScale2.setMargin(new Insets(0,1,0,1));
	this.buttonScale2.addActionListener(this);
	this.buttonScale2.setActionCommand("Scale2");
	this.buttonScale4=new JButton("4");
	this.buttonScale4.setMargin(new Insets(0,1,0,1));
	this.buttonScale4.addActionListener(this);
	this.buttonScale4.setActionCommand("Scale4");
	
	this.buttonPanel.add(buttonScale1);
	this.buttonPanel.add(buttonScale2);
	this.buttonPanel.add(buttonScale4);

	add(this.buttonPanel,"South");

	
    }

    
    /**
     * when the main_map has an interesting event, MiniMap is redrawn
     */
    public void mapHexAction (MapEvent e){
	repaint();
    }
    
    /**
     * when a Hex is selected, nothing is done
     */
    public void mapHexSelected(MapEvent e){
    }
    
    /**
     * a new main_map has interesting differences to the old one, so 
     * MiniMap is redrawn
     */
    public void mapNewMap(MapEvent e){
	this.repaint();
    }
    
    /**
     * content of the main_map changed interestingly, so MiniMap is redrawn
     */
    public void mapHexChanged(MapEvent e){
	this.repaint();
    }
	
    /**
     * when a button for scale on MiniMap is pushed
     */
    public void actionPerformed(ActionEvent e){
	// The == test matches only because the commands are the same string literals set in the
	// constructor. Any other command leaves scale unchanged but still repaints.
	if (e.getActionCommand() == "Scale1") {
	    this.scale = 1;
	} else if (e.getActionCommand() == "Scale2") {
	    this.scale = 2;
	} else if (e.getActionCommand() == "Scale4") {
	    this.scale = 4;
	}
	repaint();
    }

    public void componentHidden(ComponentEvent e) {
	//nothing
    }
    public void componentMoved(ComponentEvent e) {
	//nothing
    }
    public void componentShown(ComponentEvent e) {
	//nothing
    }
    /**
     * redraws MiniMap when the main_map was resized
     */
    public void componentResized(ComponentEvent e) {
	// Only resize events whose source is main_map cause a repaint. Resizing this panel does not.
	if (e.getComponent().equals(main_map)){
	    repaint();
	}
    }
    //mouse
    /**
     * does nothing.
     */
    public void mousePressed(MouseEvent e){
	//nothing
    }
	
    /**
     * does nothing.
     */
    public void mouseReleased(MouseEvent e){
	//nothing
    }

    /**
     * does nothing.
     */
    public void mouseEntered(MouseEvent e) {
    }
	
    /**
     * does nothing.
     */
    public void mouseExited(MouseEvent e){
	//nothing
    }
	
    /**
     * recenters its main_map at the given MouseEvent
     */
    public void mouseClicked(MouseEvent e){
	// A click is turned back into hex coords with the current scale, and main_map is centered
	// there.
	main_map.centerOn(getCoordsAtPoint(e.getPoint()));
	repaint();
    }
    
    /**
     * Returns the screencoords of a hex in the main_map for 
     * drawing on 1.2 graphics.
     * For drawing purpose on 1.2 graphics we use the top-left 
     * of the bounding box as location rather than the center 
     * or circumscribing circle. 
     * @param c     the Coords of the hex to locate
     * @return      the calculated screencoords for this hex on MiniMap 
     */
    public Point getHexLocation(Coords c){ 
	// The center hex lands at the middle of the panel. For example, with scale 2, width 200 and
	// c.x three columns right of center, locx = 3*2 + 100 = 106.
	int locx = ((c.x-center.x)*scale) + this.getWidth()/2;
	int locy = ((c.y-center.y)*scale) + this.getHeight()/2;
	
	// Odd rows are shifted half a hex to the right. At scale 1, scale/2 is 0, so the shift is
	// skipped. At scale 2 the shift is 1 pixel, and at scale 4 it is 2 pixels.
	if(c.isYOdd() && scale>1){ 
	    locx += scale/2; //move half hexscale to right
	}
	return (new Point(locx,locy));
    }

    /**
     * finds out which hex on this MiniMap is located at the
     * give point.
     * @param p the point on MiniMap to find the hex for
     */
    public Coords getCoordsAtPoint(Point p){
	// floorDiv rounds toward negative infinity, so points above the middle map to rows above
	// center. With scale 2, an offset of -1 gives -1, where plain division would give 0.
	int cy = this.center.y+Math.floorDiv(p.y-this.getHeight()/2,scale);
	int dx = p.x-this.getWidth()/2;
	// (cy&1)==1 also holds for negative odd rows, such as -3, where cy%2 would be -1. This keeps
	// the inverse of the half-hex shift correct on both sides of zero.
	if((cy&1)==1 && scale>1){
	    dx -= scale/2; //odd rows are drawn half a hexscale to the right
	}
	int cx = this.center.x+Math.floorDiv(dx,scale);
	return (new Coords(cx,cy));
    }
    
    /* paintComponent is called to render the hexes 
     * and the bounds of the area shown in the main_map.
     */
    public void paintComponent(Graphics g) {
	// The insets only limit the background fill. Hex positions are still computed from the full
	// width and height.
	Insets i = getInsets();
        int width = getWidth()-i.left-i.right;
	int height = getHeight()-i.top-i.bottom;
	
	// Clear the background
	super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
	
	g2d.setPaint(Terrain.COLOR_NONE);
        g2d.fill(new Rectangle2D.Double(i.left,i.top,width,height));
	
        //paint all the hexes
	if(this.main_map != null){
	    Enumeration e = this.main_map.getMap().getHexes();
	    while (e.hasMoreElements()){
		//paint the base terrain as background color
		BasicHex currentHex = (BasicHex) e.nextElement();
		g2d.setColor(currentHex.getTerrain().getOuterColor());
		Point topleft = getHexLocation(currentHex.getCoords());
		g2d.setStroke(new BasicStroke(0.5f));

	      	// Each hex is drawn as a scale-by-scale square whose top-left corner is the point from
	      	// getHexLocation.
	      	g2d.fillRect(topleft.x,topleft.y,scale,scale);

	    }
	}

 	//paint inner mapwindow bounds
	Point lobounds = getHexLocation(this.main_map.getLoBounds());
	Point hibounds = getHexLocation(this.main_map.getHiBounds());
	// The wide black rectangle is drawn first and the thin white one on top of it. The result is a
	// white frame with a black edge that stays visible on any terrain color. The frame is padded 2
	// pixels on each side, so it is 4 pixels wider and taller than the hex span.
	g2d.setStroke(new BasicStroke(3.0f));
	g2d.setColor(Color.black);
	g2d.draw(new Rectangle2D.Double(lobounds.x-2,lobounds.y-2,
					hibounds.x-lobounds.x+4,
					hibounds.y-lobounds.y+4));
	g2d.setStroke(new BasicStroke(1.0f));
	g2d.setColor(Color.white);
	g2d.draw(new Rectangle2D.Double(lobounds.x-2,lobounds.y-2,
					hibounds.x-lobounds.x+4,
					hibounds.y-lobounds.y+4));
    }

}
