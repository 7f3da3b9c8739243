/*
 * Modal Swing dialog for typing a unit's movement orders while their cost and path update live.
 * Each edit to the text field re-parses the orders into the MovementOrder, recalculates used BP
 * and calls updateResult. updateResult refreshes the summary, repaints the path on the owning Myra
 * frame's map view and disables OK once free BP drops below zero. The orders text from opening is
 * kept, so cancel or window close can parse it back into the order.
 */
package alrolin.myra.basic;

import alrolin.myra.Myra;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class EditMovementDialog extends JDialog implements ActionListener,
  WindowListener, DocumentListener, UndoableEditListener
{
  JButton ok;
  JButton cancel;

  JLabel lbl;
  JTextField tfMO;
  JTextArea taOut;

  JPanel panelNorth;
  JPanel panelSouth;
  JPanel panelCenter;

  Myra owner;

  public MovementOrder editedMO;

  /**
   * Map view area covered by the last drawn path, repainted on the next update so the old path's
   * area is redrawn.
   */
  Rectangle lastMoveClip = null;

  /**
   * Orders text as it was on opening; cancel and window close parse it back into the order.
   */
  String lastOrders = null;

  /**
   * frame must be a Myra, since the cast is needed to reach its map view. Without toEdit, unit and
   * map are required: a new order is created on the unit and its restore text is empty. An
   * existing order is given map only when it has none.
   */
  EditMovementDialog(Frame frame, MovementOrder toEdit, MUnit unit, Map map)
    throws MovementException
  {
    super(frame, "Bewegung bearbeiten", true);

    owner = (Myra)frame;

    panelNorth = new JPanel(new GridLayout(3, 1));
    panelSouth = new JPanel();
    panelCenter = new JPanel();

    if(toEdit == null)
    {
      if((unit == null) || (map == null))
      {
        throw new MovementException("no unit supplied");
      }
      else
      {
        unit.newMovementOrders(map);
        editedMO = unit.getMovementOrders();
        lastOrders = new String("");
      }

      lbl = new JLabel("Bearbeite Bewegung (neu):");
    }
    else
    {
      editedMO = toEdit;

      if((editedMO.getMap() == null) && (map != null))
      {
        editedMO.setMap(map);
      }

      lastOrders = new String(toEdit.getOrders());
      lbl = new JLabel("Bearbeite Bewegung (alt):");
    }

    panelNorth.add(lbl);

    lbl = new JLabel(editedMO.getUnit().toString() +
      ": Start auf " + editedMO.getMap().toGFKF(editedMO.getUnit().getCoords()));
    panelNorth.add(lbl);

    tfMO = new JTextField(editedMO.getOrders());
    panelNorth.add(tfMO);

    tfMO.getDocument().addDocumentListener(this);
    tfMO.getDocument().addUndoableEditListener(this);

    taOut = new JTextArea(7, 30);
    taOut.setLineWrap(true);
    panelCenter.add(taOut);

    ok = new JButton("OK");
    ok.addActionListener(this);
    cancel = new JButton("Abbrechen");
    cancel.addActionListener(this);

    panelSouth.add(ok);
    panelSouth.add(cancel);

    getContentPane().setLayout(new BorderLayout());

    getContentPane().add(panelNorth, BorderLayout.NORTH);
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
    getContentPane().add(panelCenter, BorderLayout.CENTER);

    // Runs once before show so the initial cost and path appear; show then blocks because the
    // dialog is modal.
    updateResult();

    addWindowListener(this);
    pack();

    // Places the dialog at the frame's bottom-right corner, with each offset clamped at zero when
    // the dialog is larger than the frame.
    setLocation(frame.getX() + Math.max(0, frame.getWidth() - getWidth()-1), frame.getY() + Math.max(0,
      frame.getHeight() - getHeight()));
    setResizable(true);

    show();
  }

  /**
   * Shows the parsed order with used and free BP, then repaints the old path area and afterwards
   * the new one. OK stays enabled only while free BP is zero or more.
   */
  public void updateResult()
  {
    taOut.setText(editedMO.toString() + "\nBP-Kosten gesamt: " +
      editedMO.getUsedBP() + "\nBP \u00fcbrig: " + editedMO.getFreeBP());

    MapView mapView = owner.getMapView();

    if(lastMoveClip != null)
    {
      mapView.repaint(lastMoveClip);
    }

    if(editedMO.hasOrders())
    {
      lastMoveClip = editedMO.getClipRect(mapView);
      if(lastMoveClip != null)
      {
        mapView.repaint(lastMoveClip);
      }
    }
    else
    {
      lastMoveClip = null;
    }

    if(editedMO.getFreeBP() < 0)
    {
      ok.setEnabled(false);
    }
    else
    {
      ok.setEnabled(true);
    }
  }

  /**
   * Every text change re-parses the whole field and recomputes BP, so the display follows each
   * keystroke.
   */
  public void insertUpdate(DocumentEvent de)
  {
    editedMO.parseDirs(tfMO.getText());
    editedMO.calcUsedBP();
    updateResult();
  }

  public void removeUpdate(DocumentEvent de)
  {
    editedMO.parseDirs(tfMO.getText());
    editedMO.calcUsedBP();
    updateResult();
  }

  public void changedUpdate(DocumentEvent de)
  {
    editedMO.parseDirs(tfMO.getText());
    editedMO.calcUsedBP();
    updateResult();
  }

  public void undoableEditHappened(UndoableEditEvent uee)
  {}

  /**
   * Closing the window restores the opening orders, as cancel does.
   */
  public void windowClosing(WindowEvent we)
  {
    editedMO.parseDirs(lastOrders);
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
   * OK parses the field's final text, and cancel restores the opening orders. Either way the
   * caller gets the same MovementOrder back through getMOEdited.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getSource() != cancel)
    {
      editedMO.parseDirs(tfMO.getText());
    }
    else
    {
      editedMO.parseDirs(lastOrders);
    }
    dispose();
  }

  public MovementOrder getMOEdited()
  {
    return editedMO;
  }
}
