package alrolin.myra.basic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Shows a dialog to edit a unit or add a new unit.
 */
public class EditUnitDialog extends JDialog implements ActionListener, WindowListener
{
	JRadioButton[] rbRace;
	ButtonGroup rbGroup = new ButtonGroup();
	JButton ok, cancel;
	JLabel lbl;
	JTextField tfNumber, tfName, tfDesc, tfNo, tfHf, tfSight, tfOrders, tfRS[];
	/**
	 * Six rows, one for each row panel added further down. Adding a row panel needs a matching row
	 * here.
	 */
	JPanel panelNorth = new JPanel(new GridLayout(6, 1)), panelSouth, panelCenter, panelWest;
	/**
	 * Holds the dialog's result: the edited or new unit after OK, or null after Abbrechen or
	 * closing the window.
	 */
	public MUnit editedMUnit;

	/**
	 * Creates the dialog to edit a unit
	 * 
	 * @param owner frame that created the dialog
	 * @param unit the unit to edit. If this is <code>null</code>, a new unit will
	 * be created in the given Coordinates and with the given player as owner
	 * @param coords the coordinates of the new unit (if a new unit was created, i.e.
	 * unit was <code>null</code>)
	 * @param ply the owner of the new unit (if a new unit was created, i.e. unit was
	 * <code>null</code>)
	 *
	 */
	EditUnitDialog(Frame owner, MUnit unit, Coords coords, Player ply)
	{
		// Modal: show() at the end of the constructor blocks until dispose(), so the result is
		// ready when the constructor returns.
		super(owner, "Einheit bearbeiten", true);
		JPanel panelNumber = new JPanel(new BorderLayout());
		JPanel panelNoHf = new JPanel(new GridLayout(1, 2));
		JPanel panelNo = new JPanel(new BorderLayout());
		JPanel panelHf = new JPanel(new BorderLayout());
		JPanel panelSight = new JPanel(new BorderLayout());
		JPanel panelName = new JPanel(new BorderLayout());
		JPanel panelDesc = new JPanel(new BorderLayout());
		JPanel panelOrders = new JPanel(new BorderLayout());
		this.panelSouth = new JPanel();
		// GridLayout with a fixed row count derives its columns from the number of components. The
		// label/field pairs stay in two columns only while MAX_RS is 9; with 10, the 20 components
		// would spread over 3 columns.
		this.panelCenter = new JPanel(new GridLayout(9, 2));
		// Same rule for the race buttons: four rows, with extra columns appearing once MAX_RACE
		// exceeds 4.
		this.panelWest = new JPanel(new GridLayout(4, 1));
		if (unit == null)
		{
			this.editedMUnit = new MUnit(ply, coords, 0);
			this.lbl = new JLabel("Bearbeite Einheit (neu):");
		} else
		{
			this.editedMUnit = unit;
			this.lbl = new JLabel("Bearbeite Einheit (alt):");
		}
		panelNumber.add(this.lbl, BorderLayout.WEST);
		this.tfNumber = new JTextField(String.valueOf(this.editedMUnit.getNumber()));
		panelNumber.add(this.tfNumber, BorderLayout.CENTER);
		this.lbl = new JLabel("Anzahl:");
		panelNo.add(this.lbl, BorderLayout.WEST);
		this.tfNo = new JTextField(String.valueOf(this.editedMUnit.getNo()));
		panelNo.add(this.tfNo, BorderLayout.CENTER);
		this.lbl = new JLabel("Hf:");
		panelHf.add(this.lbl, BorderLayout.WEST);
		this.tfHf = new JTextField(String.valueOf(this.editedMUnit.getHf()));
		panelHf.add(this.tfHf, BorderLayout.CENTER);
		panelNoHf.add(panelNo);
		panelNoHf.add(panelHf);
		this.tfSight = new JTextField(String.valueOf(this.editedMUnit.getSight()));
		this.lbl = new JLabel("Sichtweite:");
		panelSight.add(this.lbl, BorderLayout.WEST);
		panelSight.add(this.tfSight, BorderLayout.CENTER);
		this.lbl = new JLabel("Name:");
		panelName.add(this.lbl, BorderLayout.WEST);
		this.tfName = new JTextField(this.editedMUnit.getName());
		panelName.add(this.tfName, BorderLayout.CENTER);
		this.lbl = new JLabel("Beschreibung:");
		panelDesc.add(this.lbl, BorderLayout.WEST);
		this.tfDesc = new JTextField(this.editedMUnit.getDescription());
		panelDesc.add(this.tfDesc, BorderLayout.CENTER);
		this.lbl = new JLabel("Befehl:");
		panelOrders.add(this.lbl, BorderLayout.WEST);
		this.tfOrders = new JTextField(this.editedMUnit.getOrders());
		panelOrders.add(this.tfOrders, BorderLayout.CENTER);
		this.panelNorth.add(panelNumber);
		this.panelNorth.add(panelNoHf);
		this.panelNorth.add(panelSight);
		this.panelNorth.add(panelName);
		this.panelNorth.add(panelDesc);
		this.panelNorth.add(panelOrders);
		// All race buttons share one ButtonGroup, so at most one race can be selected.
		this.rbRace = new JRadioButton[MUnit.MAX_RACE];
		for (int i = 0; i < MUnit.MAX_RACE; i++)
		{
			this.rbRace[i] = new JRadioButton(MUnit.raceNames[i]);
			this.rbGroup.add(this.rbRace[i]);
			this.panelWest.add(this.rbRace[i]);
		}
		// getRace() must lie in 0..MAX_RACE-1, or this throws ArrayIndexOutOfBoundsException.
		this.rbRace[this.editedMUnit.getRace()].setSelected(true);
		this.tfRS = new JTextField[MUnit.MAX_RS];
		for (int i = 0; i < MUnit.MAX_RS; i++)
		{
			this.tfRS[i] = new JTextField(String.valueOf(this.editedMUnit.getRS(i)));
			this.lbl = new JLabel(MUnit.RSNames[i]);
			this.panelCenter.add(this.lbl);
			this.panelCenter.add(this.tfRS[i]);
		}
		this.ok = new JButton("OK");
		this.ok.addActionListener(this);
		this.cancel = new JButton("Abbrechen");
		this.cancel.addActionListener(this);
		this.panelSouth.add(this.ok);
		this.panelSouth.add(this.cancel);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.panelNorth, BorderLayout.NORTH);
		this.getContentPane().add(this.panelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(this.panelWest, BorderLayout.WEST);
		this.getContentPane().add(this.panelCenter, BorderLayout.CENTER);
		this.addWindowListener(this);
		this.pack();
		// Centres the dialog on the owner, so owner must not be null.
		this.setLocation(owner.getX() + owner.getWidth() / 2 - this.getWidth() / 2, owner.getY() + owner.getHeight() / 2 - this.getHeight() / 2);
		this.setResizable(true);
		this.show();
	}

    /**
	 * implements windowClosing for the dialog
	 *
	 * @param e windowEvent
	 */
	public void windowClosing(WindowEvent e)
	{
		// Closing with the window button counts as cancel.
		this.editedMUnit = null;
		this.dispose();
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowIconified(WindowEvent e)
	{
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowDeiconified(WindowEvent e)
	{
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowActivated(WindowEvent e)
	{
	}

	/**
	 * doesn't need to do anything
	 *
	 * @param e windowEvent
	 */
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * actionPerformed for both ok and cancel button
	 * if cancel was clicked, editedMUnit will be null
	 *
	 * @param e actionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Any source other than cancel commits. Unlike the player dialog, OK never keeps the
		// dialog open.
		if (e.getSource() != this.cancel)
		{
			this.editedMUnit.setName(this.tfName.getText());
			this.editedMUnit.setDescription(this.tfDesc.getText());
			this.editedMUnit.setOrders(this.tfOrders.getText());
			try
			{
				this.editedMUnit.setNumber(Integer.parseInt(this.tfNumber.getText()));
			} catch (NumberFormatException ex)
			{
				// Each numeric field falls back on its own when it does not parse: unit number
				// 999, Anzahl 0, Hf 0, Sichtweite 1.
				this.editedMUnit.setNumber(999);
			}
			try
			{
				this.editedMUnit.setNo(Integer.parseInt(this.tfNo.getText()));
			} catch (NumberFormatException ex)
			{
				this.editedMUnit.setNo(0);
			}
			try
			{
				this.editedMUnit.setHf(Integer.parseInt(this.tfHf.getText()));
			} catch (NumberFormatException ex)
			{
				this.editedMUnit.setHf(0);
			}
			try
			{
				this.editedMUnit.setSight(Integer.parseInt(this.tfSight.getText()));
			} catch (NumberFormatException ex)
			{
				this.editedMUnit.setSight(1);
			}

			// Only the selected button's index is applied. If none is selected, the unit keeps its
			// race.
			for (int i = 0; i < MUnit.MAX_RACE; i++)
				if (this.rbRace[i].isSelected())
					this.editedMUnit.setRace(i);
			// Each RS field is parsed separately. A bad entry becomes 0 without affecting the
			// others.
			for (int i = 0; i < MUnit.MAX_RS; i++)
				try
				{
					this.editedMUnit.setRS(i, Integer.parseInt(this.tfRS[i].getText()));
				} catch (NumberFormatException ex)
				{
					this.editedMUnit.setRS(i, 0);
				}
		} else
			this.editedMUnit = null;
		this.dispose();
	}

	/**
	 * returns the edited unit, or <code>null</code>
	 * if cancel was clicked
	 *
	 * @return MUnit that has been edited, or <code>null</code>
	 */
	public MUnit getMUnitEdited()
	{
		return this.editedMUnit;
	}
}
