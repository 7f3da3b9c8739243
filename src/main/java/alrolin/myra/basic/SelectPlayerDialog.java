/*
 * A modal dialog that lets the user pick one of the game's players from a combo box sorted by
 * short name. The constructor builds the widgets, fills the list, places the window and calls
 * show(). Because the dialog is modal, that call blocks, so the constructor returns only after OK,
 * Cancel or the window's close button has disposed the dialog. The caller then reads the result
 * with getPlayer(). OK stores the combo's selection, while Cancel or closing the window leaves the
 * result null.
 */
package alrolin.myra.basic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogfenster zur Auswahl eines Spielers.
 */
public class SelectPlayerDialog extends JDialog implements ActionListener, WindowListener {
	JButton ok;
	JButton cancel;
	JLabel lbl;
	JPanel panelNorth = new JPanel();
	JPanel panelSouth = new JPanel();
	JPanel panelCenter = new JPanel();
	
	JComboBox combo;
	DefaultComboBoxModel comboModel;
	Player selectedPlayer;
	
	/**
	 * Konstruktor
	 */
	public SelectPlayerDialog(Frame parent, Game g, Point location) {
		// The true argument makes the dialog modal, which is why the show() call at the end of
		// this constructor waits for the user.
		super(parent,"Spieler wählen",true);
		
		lbl = new JLabel("Spieler wählen:");
		panelNorth.add(lbl);

		comboModel = new DefaultComboBoxModel();
		combo = new JComboBox(comboModel);
		// Spieler nach Kurznamen sortiert einfuegen
		for (Enumeration e = g.getPlayers(); e.hasMoreElements();) {
			Player p = (Player) e.nextElement();
			String pName = p.getShortName();
			// Insertion sort. index moves past every entry whose short name compares less than or
			// equal to pName, so players with equal names keep the order the enumeration gives.
			// For example, with "Al" and "Cy" in the list, inserting "Bo" stops at index 1.
			int index;
			for (index = 0;
					 index!=comboModel.getSize() && pName.compareTo(((Player)comboModel.getElementAt(index)).getShortName()) >= 0;
					 index++) {
			}
			comboModel.insertElementAt(p,index);
		}
		panelCenter.add(combo);
		
		ok = new JButton("OK");
		ok.addActionListener(this);
		cancel = new JButton("Abbrechen");
		cancel.addActionListener(this);
		
		panelSouth.add(ok);
		panelSouth.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelNorth,BorderLayout.NORTH);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		addWindowListener(this);
		pack();
		// This placement needs the size from pack(). Without a location, the dialog sits at the
		// parent's bottom-right corner. Math.max keeps it from moving left of or above the
		// parent's origin when the dialog is larger than the parent.
		if (location == null) setLocation(parent.getX() + Math.max(0,parent.getWidth()-getWidth()-1),
										  parent.getY() + Math.max(0,parent.getHeight()-getHeight()));
		else setLocation(location.x,location.y);
		setResizable(true);
		show();
	}

	/**
	 * Implementation von WindowListener
	 */
	public void windowClosing(WindowEvent e) {
		// selectedPlayer is not set here, so closing the window leaves getPlayer() returning null,
		// as Cancel does.
		dispose();
	}
	/**
	 * Implementation von WindowListener
	 */
	public void windowClosed(WindowEvent e) {}
	/**
	 * Implementation von WindowListener
	 */
	public void windowOpened(WindowEvent e) {}
	/**
	 * Implementation von WindowListener
	 */
	public void windowIconified(WindowEvent e) {}
	/**
	 * Implementation von WindowListener
	 */
	public void windowDeiconified(WindowEvent e) {}
	/**
	 * Implementation von WindowListener
	 */
	public void windowActivated(WindowEvent e) {}
	/**
	 * Implementation von WindowListener
	 */
	public void windowDeactivated(WindowEvent e) {}
	
	/**
	 * Implementation von ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// Only ok and cancel register this listener, so any source other than cancel means OK.
		// getSelectedItem() can be null if the game has no players.
		if (e.getSource() != cancel)
			selectedPlayer = (Player)(combo.getSelectedItem());
		else
			selectedPlayer = null;
		dispose();
	}

	/**
	 * Auslesen des ausgewählten Spielers
	 * @return Der ausgewählte Spieler. Falls Abbrechen gewählt wurde, <CODE>null</CODE>
	 */
	public Player getPlayer() { return selectedPlayer; }
	
}
