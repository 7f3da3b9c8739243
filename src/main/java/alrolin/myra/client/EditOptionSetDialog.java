/*
 * Modal dialog that lets the user view and change the turn length, the map's hex layout and which
 * map details are drawn, using three tabs. The constructor copies the current values from
 * MovementOrder, GF and the bit fields of the given OptionSet into the controls, then centres and
 * shows the dialog. Because the dialog is modal, that call blocks until OK, Cancel or the window's
 * close button disposes it. Only OK writes the controls back into those same places and stores the
 * four display bit fields in the user preferences.
 */
package alrolin.myra.client;

import alrolin.myra.basic.GF;
import alrolin.myra.basic.MovementOrder;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Modal dialog to edit the game, map and display settings.
 */
public class EditOptionSetDialog
						extends
							JDialog
						implements
							ActionListener,
							WindowListener
{
	/**
	 * panelGame, panelMap and panelDisplay become the three tabs inside panelCenter, and
	 * panelSouth holds the two buttons.
	 */
	private JPanel panelSouth,
				   panelCenter,
				   panelGame,
				   panelMap,
				   panelDisplay;
	
	private JTabbedPane tabPane = new JTabbedPane();
	
	private JButton ok,
					cancel;
					
	private	JRadioButton rbMap4KF,
						 rbMap5KF,
						 rbDispUnitAll,	
						 rbDispUnitNone,
						 rbDispUnitSel,
						 rbDispMoveAll,
						 rbDispMoveNone,
						 rbDispMoveSel;
						 
	/**
	 * Each check box mirrors one flag inside one of the int bit fields of optionSet, and it is
	 * read again only when OK is pressed.
	 */
	private JCheckBox	 cbDispLandOwnership,
						 cbDispKFNo,
						 cbDispGFNo,
						 cbDispCoast,
						 cbDispSettlement,
						 cbDispInfrastructure;
					
	private ButtonGroup buttonGroup;
	
	private JLabel lbl;
	
	private JTextField tfGameMonthsPerTurn;
	
	private OptionSet optionSet;
	
	
	public EditOptionSetDialog( Frame frame, OptionSet optionSet ) {
		super( frame, "Einstellungen bearbeiten", true );
		// With no option set the constructor returns before any control is built or the dialog is
		// shown, so nothing appears and nothing is changed.
		if( optionSet == null ) return;
		this.optionSet = optionSet;
		
		panelSouth			= new JPanel();
		panelCenter 		= new JPanel( new GridLayout( 1, 1 ) );
		panelGame 			= new JPanel( new GridLayout( 1, 2 ) );
		lbl			 		= new JLabel( "Monde je Zug" );
		panelGame.add( lbl );
		// The field starts with the current static months-per-turn value, and the text is parsed
		// only when OK is pressed.
		tfGameMonthsPerTurn	= new JTextField( String.valueOf( MovementOrder.getMonthsPerTurn() ) );
		panelGame.add( tfGameMonthsPerTurn );
		tabPane.add( "Spiel", panelGame );
		
		panelMap			= new JPanel( new GridLayout( 2, 1 ) );
		buttonGroup			= new ButtonGroup();
		// Both radio buttons share one group, so selecting one clears the other. The preselection
		// below treats every mapping mode other than the four-hex one as five.
		rbMap4KF 			= new JRadioButton( "GF hat 4 KF oben" );
		buttonGroup.add( rbMap4KF );
		panelMap.add( rbMap4KF );
		rbMap5KF 			= new JRadioButton( "GF hat 5 KF oben" );
		buttonGroup.add( rbMap5KF );
		panelMap.add( rbMap5KF );
		// mapping mode 1: 4 small fields on top, otherwise 5
		if( GF.getMappingMode() == GF.GF_HAS_4_HEXES_ON_TOP ) rbMap4KF.setSelected( true );
		else rbMap5KF.setSelected( true );
		tabPane.add( "Karte", panelMap );
		
		panelDisplay		= new JPanel( new GridLayout( 4, 1 ) );
		cbDispLandOwnership = new JCheckBox( "Landbesitz darstellen" );
		panelDisplay.add( cbDispLandOwnership );
		// A box is ticked only when all bits of its flag are set. Fields such as displayNumbers
		// hold several flags, so testing one flag ignores the others.
		if( ( optionSet.displayOwnership & OptionSet.DISPLAY_OWNERSHIP ) == OptionSet.DISPLAY_OWNERSHIP ) cbDispLandOwnership.setSelected( true );
		cbDispKFNo 				= new JCheckBox( "Kleinfeldnummern darstellen" );
		panelDisplay.add( cbDispKFNo );
		if( ( optionSet.displayNumbers & OptionSet.DISPLAY_KF_NUMBERS ) == OptionSet.DISPLAY_KF_NUMBERS ) cbDispKFNo.setSelected( true );
		cbDispGFNo 				= new JCheckBox( "Großfeldnummern darstellen" );
		panelDisplay.add( cbDispGFNo );
		if( ( optionSet.displayNumbers & OptionSet.DISPLAY_GF_NUMBERS ) == OptionSet.DISPLAY_GF_NUMBERS ) cbDispGFNo.setSelected( true );
		cbDispCoast				= new JCheckBox( "Küstenlinie darstellen" );
		panelDisplay.add( cbDispCoast );
		if( ( optionSet.displayTerrain & OptionSet.DISPLAY_COASTLINE ) == OptionSet.DISPLAY_COASTLINE ) cbDispCoast.setSelected( true );
		cbDispSettlement		= new JCheckBox( "Ansiedlungen anzeigen" );
		panelDisplay.add( cbDispSettlement );
		if( ( optionSet.displayBuildings & OptionSet.DISPLAY_SETTLEMENTS ) == OptionSet.DISPLAY_SETTLEMENTS ) cbDispSettlement.setSelected( true );
		cbDispInfrastructure		= new JCheckBox( "Infrastruktur anzeigen" );
		panelDisplay.add( cbDispInfrastructure );
		if( ( optionSet.displayBuildings & OptionSet.DISPLAY_INFRASTRUCTURE ) == OptionSet.DISPLAY_INFRASTRUCTURE ) cbDispInfrastructure.setSelected( true );
		tabPane.add( "Ansicht", panelDisplay );
		panelCenter.add( tabPane );
		
		ok			= new JButton( "OK" );
		ok.addActionListener( this );
		cancel		= new JButton( "Abbrechen" );
		cancel.addActionListener( this );
		panelSouth.add( ok );
		panelSouth.add( cancel );
		
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( panelSouth, BorderLayout.SOUTH );
		getContentPane().add( panelCenter, BorderLayout.CENTER );
		
		addWindowListener( this );
		// Packing has to come before setLocation, because the centring uses the packed size. For
		// example, a frame at x=100 with width 800 and a dialog of width 300 gives x = 100 + 400 -
		// 150 = 350.
		pack();
		setLocation( frame.getX() + frame.getWidth()/2 - getWidth()/2,
					 frame.getY() + frame.getHeight()/2 - getHeight()/2 );
		setResizable( true );
		// On a modal dialog this call blocks, so the constructor returns only after the dialog is
		// disposed.
		show();
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the window discards the edits, the same as Cancel.
		dispose();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {

	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {

	}
	

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent e ) {
		// Only OK applies the settings. Cancel skips straight to dispose.
		if( e.getSource() == ok ) {
			try {
				// Text that is not an integer throws NumberFormatException, which is swallowed.
				// The previous turn length stays, while the other settings below are still
				// applied.
				MovementOrder.setMonthsPerTurn( Integer.parseInt( tfGameMonthsPerTurn.getText() ) );
			}
			catch( NumberFormatException nfe ) {
			
			}
			if( rbMap4KF.isSelected() ) {
				GF.setMappingMode( GF.GF_HAS_4_HEXES_ON_TOP );
			} else {
				GF.setMappingMode( GF.GF_HAS_5_HEXES_ON_TOP );
			}	
			// Setting uses OR and clearing uses AND with the complement, so other flags that share
			// the field are kept. For example, unticking the small-field numbers box leaves the
			// large-field number flag in displayNumbers as it was.
			if( cbDispLandOwnership.isSelected() ) {
				optionSet.displayOwnership |= OptionSet.DISPLAY_OWNERSHIP;
			} else {
				optionSet.displayOwnership &= ~OptionSet.DISPLAY_OWNERSHIP;
			}
			if( cbDispKFNo.isSelected() ) {
				optionSet.displayNumbers |= OptionSet.DISPLAY_KF_NUMBERS;
			} else {
				optionSet.displayNumbers &= ~OptionSet.DISPLAY_KF_NUMBERS;
			}
			if( cbDispGFNo.isSelected() ) {
				optionSet.displayNumbers |= OptionSet.DISPLAY_GF_NUMBERS;
			} else {
				optionSet.displayNumbers &= ~OptionSet.DISPLAY_GF_NUMBERS;
			}
			if( cbDispCoast.isSelected() ) {
				optionSet.displayTerrain |= OptionSet.DISPLAY_COASTLINE;
			} else {
				optionSet.displayTerrain &= ~OptionSet.DISPLAY_COASTLINE;
			}
			if( cbDispSettlement.isSelected() ) {
				optionSet.displayBuildings |= OptionSet.DISPLAY_SETTLEMENTS;
			} else {
				optionSet.displayBuildings &= ~OptionSet.DISPLAY_SETTLEMENTS;
			}
			if( cbDispInfrastructure.isSelected() ) {
				optionSet.displayBuildings |= OptionSet.DISPLAY_INFRASTRUCTURE;
			} else {
				optionSet.displayBuildings &= ~OptionSet.DISPLAY_INFRASTRUCTURE;
			}
			// Only the four display fields are saved, under the user node for OptionSet's package.
			// The mapping mode and months per turn are not written to preferences here.
			Preferences prefs = Preferences.userNodeForPackage( OptionSet.class );
			prefs.putInt( "displayOwnership", optionSet.displayOwnership );
			prefs.putInt( "displayNumbers", optionSet.displayNumbers );
			prefs.putInt( "displayTerrain", optionSet.displayTerrain );
			prefs.putInt( "displayBuildings", optionSet.displayBuildings );
		}
		dispose();
	}


}
