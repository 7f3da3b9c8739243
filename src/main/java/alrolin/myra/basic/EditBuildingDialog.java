/*
 * Modal Swing dialog that edits a building's name, description, sight and BWP values, or sets it
 * to one of the standard kinds. The constructor builds the form from the building's current values
 * and blocks in show() until OK, cancel or window close disposes it. OK writes the fields into the
 * building. Cancel or close sets editedBuilding to null, which getBuildingEdited then returns.
 */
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

public class EditBuildingDialog extends JDialog implements ActionListener,
  WindowListener
{
  /**
   * One button per building kind; index 7 is the choice that applies the typed BWP values.
   */
  JRadioButton[] rbKind;
  ButtonGroup rbGroup = new ButtonGroup();

  JButton ok;
  JButton cancel;

  JLabel lbl;
  JTextField tfName;
  JTextField tfDesc;
  JTextField tfSight;
  JTextField[] tfBWP;

  JPanel panelNorth = new JPanel(new GridLayout(3, 1));
  JPanel panelSouth = new JPanel();
  JPanel panelCenter = new JPanel(new GridLayout(8, 2));
  JPanel panelWest = new JPanel(new GridLayout(8, 1));

  public Building editedBuilding;

  /**
   * Works on toEdit itself when given, otherwise on a new Building for owner at coords; the
   * building changes only when OK is pressed. Because the dialog is modal, show() blocks until
   * dispose, so getBuildingEdited already holds the result when the constructor returns.
   */
  EditBuildingDialog(Frame frame, Building toEdit, Coords coords, Player owner)
  {
    super(frame, "Ansiedlung bearbeiten", true);

    if(toEdit == null)
    {
      editedBuilding = new Building(owner, coords);
      lbl = new JLabel("Bearbeite Ansiedlung (neu):");
    }
    else
    {
      editedBuilding = toEdit;
      lbl = new JLabel("Bearbeite Ansiedlung (alt):");
    }

    panelNorth.add(lbl);

    tfName = new JTextField(editedBuilding.getName());
    panelNorth.add(tfName);

    tfDesc = new JTextField(editedBuilding.getDescription());
    panelNorth.add(tfDesc);

    rbKind = new JRadioButton[Building.MAX_BUILDING];

    for(int i = 0; i < Building.MAX_BUILDING; ++i)
    {
      rbKind[i] = new JRadioButton(Building.kinds[i]);
      rbGroup.add(rbKind[i]);
      panelWest.add(rbKind[i]);
    }

    // Needs Building.MAX_BUILDING above 7.
    rbKind[7].setSelected(true);

    // One labelled field per BWP type, filled with the building's current values.
    tfBWP = new JTextField[Building.MAX_TYPE];

    for(int i = 0; i < Building.MAX_TYPE; ++i)
    {
      tfBWP[i] = new JTextField(String.valueOf(editedBuilding.getBWP(i)));
      lbl = new JLabel(Building.getTypeAbbreviation(i));
      panelCenter.add(lbl);
      panelCenter.add(tfBWP[i]);
    }

    tfSight = new JTextField(String.valueOf(editedBuilding.getSight()));
    lbl = new JLabel("Sicht:");
    panelCenter.add(lbl);
    panelCenter.add(tfSight);

    ok = new JButton("OK");
    ok.addActionListener(this);
    cancel = new JButton("Abbrechen");
    cancel.addActionListener(this);

    panelSouth.add(ok);
    panelSouth.add(cancel);

    getContentPane().setLayout(new BorderLayout());

    getContentPane().add(panelNorth, BorderLayout.NORTH);
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
    getContentPane().add(panelWest, BorderLayout.WEST);
    getContentPane().add(panelCenter, BorderLayout.CENTER);

    addWindowListener(this);
    pack();

    // Centres the dialog over frame: frame at x 100 with width 800 and a dialog 200 wide gives x
    // 400.
    setLocation(frame.getX() + frame.getWidth() / 2 - getWidth() / 2, frame.getY() + frame.getHeight() / 2 -
      getHeight() / 2);
    setResizable(true);

    show();
  }

  /**
   * Closing the window counts as cancel.
   */
  public void windowClosing(WindowEvent we)
  {
    editedBuilding = null;
    dispose();
  }

  public void windowClosed(WindowEvent we)
  {};

  public void windowOpened(WindowEvent we)
  {};

  public void windowIconified(WindowEvent we)
  {};

  public void windowDeiconified(WindowEvent we)
  {};

  public void windowActivated(WindowEvent we)
  {};

  public void windowDeactivated(WindowEvent we)
  {};

  /**
   * Any source other than cancel applies the fields. Sight text that does not parse falls back to
   * 2, and BWP text that does not parse falls back to 0.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getSource() != cancel)
    {
      editedBuilding.setName(tfName.getText());
      editedBuilding.setDescription(tfDesc.getText());

      try
      {
        editedBuilding.setSight(Integer.parseInt(tfSight.getText()));
      }
      catch(NumberFormatException nfe)
      {
        editedBuilding.setSight(2);
      }

      // Buttons 0 to 6 select standard setups 1 to 7.
      for(int i = 0; i < 7; ++i)
      {
        if(rbKind[i].isSelected())
        {
          editedBuilding.setToStandard(i + 1);
        }
      }

      // Only the eighth choice copies the typed BWP values; a standard choice ignores the BWP
      // fields.
      if(rbKind[7].isSelected())
      {
        for(int i = 0; i < Building.MAX_TYPE; ++i)
        {
          try
          {
            editedBuilding.setBWP(i, Integer.parseInt(tfBWP[i].getText()));
          }
          catch(NumberFormatException nfe)
          {
            editedBuilding.setBWP(i, 0);
          }
        }
      }
    }
    else
    {
      editedBuilding = null;
    }

    dispose();
  }

  /**
   * Null after cancel or window close, otherwise the edited building.
   */
  public Building getBuildingEdited()
  {
    return editedBuilding;
  }
}
