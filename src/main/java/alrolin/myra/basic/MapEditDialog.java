/*
 * Modal dialog that edits the river, rampart, bridge and road flags on each of a hex's six sides.
 * The constructor fills four check boxes per direction from the hex's terrain, lays the six groups
 * around the centre panel, and blocks in show() until OK, Abbrechen or closing the window disposes
 * it. Afterwards the caller reads getHexEdited: null after cancel or close, otherwise the hex with
 * the chosen flags written into its terrain. With no hex given, a new BasicHex is built from the
 * position and terrain; this dialog does not place it in any map.
 */
package alrolin.myra.basic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Dialog to edit rivers, roads, rampart and bridges of a map hex
 */
public class MapEditDialog extends JDialog implements ActionListener, WindowListener
{
	/**
	 * Array index i holds the check box for direction i+1, so index 0 is direction 1 and index 5
	 * is direction 6.
	 */
	JCheckBox [] cbRiver, cbRampart, cbBridge, cbRoad;

	JButton ok, cancel;
	JLabel lbl;
	JPanel panelNorth, panelSouth, panelCenter;
	JPanel[] panelDir;
	Box[] boxes;
	public BasicHex editedHex;
	
	//
	// Constructor and Overrites
	//
	MapEditDialog(Frame owner, BasicHex hex, Coords pos, Terrain terrain)
	{
		// Modal, so show() at the end blocks the caller until dispose runs.
		super(owner, "Karte bearbeiten", true);
		if(hex==null)
		{
			editedHex = new BasicHex(pos, terrain); //new hex
			lbl = new JLabel("Bearbeite Hex (neu):");
		}
		else
		{
			// An existing hex is edited in place, so OK changes the caller's object directly.
			editedHex = hex;	//old hex
			lbl = new JLabel("Bearbeite Hex (alt):");
		}
		
		//add components
		panelNorth = new JPanel();
		panelSouth = new JPanel();
		panelCenter = new JPanel(new GridLayout(3,2));
		
		boxes = new Box[6];
		cbRiver = new JCheckBox[6];
		cbRampart = new JCheckBox[6];
		cbBridge = new JCheckBox[6];
		cbRoad = new JCheckBox[6];
		
		for(int i=0; i<6; i++)
		{
			boxes[i] = new Box(BoxLayout.Y_AXIS);

			// Boxes start checked from the terrain's current flags for direction i+1.
			cbRiver[i] = new JCheckBox("Fluss", editedHex.getTerrain().hasRiver(i+1));
			cbRampart[i] = new JCheckBox("Wall", editedHex.getTerrain().hasRampart(i+1));
			cbBridge[i] = new JCheckBox("Brücke", editedHex.getTerrain().hasBridge(i+1));
			cbRoad[i] = new JCheckBox("Straße", editedHex.getTerrain().hasRoad(i+1));
			boxes[i].add(cbRiver[i]);
			boxes[i].add(cbRampart[i]);
			boxes[i].add(cbBridge[i]);
			boxes[i].add(cbRoad[i]);
		}
		
	    panelCenter.add(lbl);
		lbl = new JLabel(editedHex.getCoords().toString());
		panelCenter.add(lbl);
		
		lbl = new JLabel("Terrain:");
		panelCenter.add(lbl);
		lbl = new JLabel(editedHex.getTerrain().toString());
		panelCenter.add(lbl);
		
		ok = new JButton("OK");
		ok.addActionListener(this);
		cancel = new JButton("Abbrechen");
		cancel.addActionListener(this);
		panelCenter.add(ok);
		panelCenter.add(cancel);
	
		// Groups surround the centre: directions 6 and 1 at the top, 4 and 3 at the bottom, 5 on
		// the left and 2 on the right.
		panelNorth.add(boxes[5]); panelNorth.add(boxes[0]);
		panelSouth.add(boxes[3]); panelSouth.add(boxes[2]);
	
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add(panelNorth, BorderLayout.NORTH);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
		getContentPane().add(boxes[4], BorderLayout.WEST);
		getContentPane().add(boxes[1], BorderLayout.EAST);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		addWindowListener(this);
		pack();
		// Centres the dialog on its owner; this needs the size from pack(), so pack must come
		// first.
		setLocation(owner.getX() + owner.getWidth()/2 - getWidth()/2,
		 					owner.getY() + owner.getHeight()/2 - getHeight()/2);
	    setResizable(true);
		show();
	}
	/**
	 * Closing the window counts as cancel: the result becomes null.
	 */
	public void windowClosing(WindowEvent e) { editedHex = null; dispose(); }
	public void windowClosed(WindowEvent e) {	}
	public void windowOpened(WindowEvent e) {	}
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) {	}
	public void actionPerformed(ActionEvent e)
	{
		// Only OK and Abbrechen are registered, so any source other than cancel means OK and
		// writes all 24 check boxes back.
		if (e.getSource() != cancel)
		{	
			for(int i=0; i<6; i++)
			{
				editedHex.getTerrain().setRiver(i+1, cbRiver[i].isSelected());
				editedHex.getTerrain().setRampart(i+1, cbRampart[i].isSelected());
				editedHex.getTerrain().setBridge(i+1, cbBridge[i].isSelected());
				editedHex.getTerrain().setRoad(i+1, cbRoad[i].isSelected());
			}	
		}
		else
			editedHex = null;	//discard
		dispose();
	}
	/**
	 * Null when the dialog was cancelled or closed.
	 */
	public BasicHex getHexEdited(){return editedHex;}
};
