/*
 * Modal Swing dialog that lets the user edit a copy of a GF: its name, origin and coordinates. The
 * constructor builds the form, centres it over the frame and shows it, which blocks until the
 * dialog is disposed. On OK the text fields are parsed into editedGF. Cancel or closing the window
 * sets editedGF to null, so callers test that field after construction and only then call
 * getGFEdited.
 */
package alrolin.myra.basic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GFEditDialog extends JDialog implements java.awt.event.ActionListener, java.awt.event.WindowListener {

        JButton ok;
        JButton cancel;
        JLabel lbl;
        JPanel panelNorth;
        JPanel panelSouth;
        JPanel panelCenter;
        JTextField tOriginX;
        JTextField tOriginY;
        JTextField tCoordsX;
        JTextField tCoordsY;
        JTextField tNumber;

        /**
         * Holds the working copy; it is null after Cancel or after the window is closed.
         */
        public GF editedGF;

        GFEditDialog(Frame frame, GF originalGF, Coords coordsIfNew, Enumeration gflistEnumeration)
        {
                super(frame, "Großfeld bearbeiten", true);
                // A new field gets default coordinates and uses coordsIfNew as its origin. An
                // existing one is copied, so the original stays unchanged until the caller takes
                // the result.
                if (originalGF == null) {
                        editedGF = new GF(new Coords(), coordsIfNew);
                        lbl = new JLabel("Bearbeite GF (neu):");
                } else {
                        editedGF = new GF(originalGF);
                        lbl = new JLabel("Bearbeite GF (alt):");
                }
                panelNorth = new JPanel();
                panelSouth = new JPanel();
                panelCenter = new JPanel();

                panelNorth.add(lbl);


                lbl = new JLabel("Name bzw. Nummer:");
                panelNorth.add(lbl);
                tNumber = new JTextField(editedGF.getName(), 3);
                panelNorth.add(tNumber);
                tOriginX = new JTextField(String.valueOf(editedGF.getOrigin().x), 3);
                tOriginY = new JTextField(String.valueOf(editedGF.getOrigin().y), 3);
                tCoordsX = new JTextField(String.valueOf(editedGF.getCoords().x), 3);
                tCoordsY = new JTextField(String.valueOf(editedGF.getCoords().y), 3);

                lbl = new JLabel("Ursprung (= KF 1):");
                panelCenter.add(lbl);
                panelCenter.add(tOriginX);
                panelCenter.add(tOriginY);
                lbl = new JLabel("GF-Koordinaten:");
                panelCenter.add(lbl);
                panelCenter.add(tCoordsX);
                panelCenter.add(tCoordsY);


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

                addWindowListener(this);
                pack();
                // Centres the dialog over the frame, e.g. a frame at x 100 with width 800 and a
                // dialog 200 wide gives x = 100 + 400 - 100 = 400.
                setLocation(frame.getX() + (frame.getWidth() / 2) - (getWidth() / 2), frame.getY() + (frame.getHeight() / 2) - (getHeight() / 2));
                setResizable(true);
                // Because the dialog is modal, this call returns only after dispose.
                show();
        }

        public void windowClosing(java.awt.event.WindowEvent e)
        {
                editedGF = null;
                dispose();
        }

        public void windowClosed(java.awt.event.WindowEvent e) { }

        public void windowOpened(java.awt.event.WindowEvent e) { }

        public void windowIconified(java.awt.event.WindowEvent e) { }

        public void windowDeiconified(java.awt.event.WindowEvent e) { }

        public void windowActivated(java.awt.event.WindowEvent e) { }

        public void windowDeactivated(java.awt.event.WindowEvent e) { }

        public void actionPerformed(ActionEvent e)
        {
                if (e.getSource() == cancel) editedGF = null;
                else {
                        try {
                                // Parsing goes field by field, so if a coordinate is not a number
                                // the origin may already be updated. The message is then shown,
                                // the method returns and the dialog stays open for another try,
                                // where OK applies all fields again.
                                editedGF.setOrigin(Integer.parseInt(tOriginX.getText()), Integer.parseInt(tOriginY.getText()));
                                editedGF.setCoords(Integer.parseInt(tCoordsX.getText()), Integer.parseInt(tCoordsY.getText()));
                                editedGF.setName(tNumber.getText());
                                dispose();
                        } catch (NumberFormatException nfe) {
                                JOptionPane.showMessageDialog(this, "Ursprung und Koordinaten müssen Zahlen sein!");
                                return;
                        }
                }
                dispose();
        }

        /**
         * Returns a fresh copy. editedGF must be non-null here, since copying null throws
         * NullPointerException.
         */
        public GF getGFEdited()
        {
                return new GF(editedGF);
        }
}
