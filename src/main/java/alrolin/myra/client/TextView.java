/*
 * Shows a text in a modal, resizable dialog centred on its parent, where the user can copy, edit
 * and convert it. Encoding replaces the text with base64 of its deflate-compressed bytes and
 * decoding reverses that, so a text can pass through a plain-text channel. Because the dialog is
 * modal and the constructor calls show(), the constructor returns only once the dialog is closed,
 * after which getText yields the final contents.
 */
package alrolin.myra.client;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.mail.internet.MimeUtility;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextView extends JDialog implements ActionListener, WindowListener {

	JButton ok, decode, encode;
	JLabel lbl;
	JTextArea textArea;
	JPanel panelNorth = new JPanel(), panelSouth;
	JScrollPane paneCenter;

	/**
	 * parent must not be null, since its position and size are read to centre the dialog.
	 */
	public TextView(Frame parent, String text) {
		super(parent, "Textauswertung", true);

		lbl = new JLabel(
			"Der Text kann mit den üblichen (STRG-C, STRG-V) Befehlen kopiert und eingefügt werden.");

		panelNorth.add(lbl);

		// 30 rows by 78 columns in a monospaced font, which sets the preferred size that pack()
		// uses.
		textArea = new JTextArea(text, 30, 78);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

		paneCenter = new JScrollPane(textArea);

		panelSouth = new JPanel();

		ok = new JButton("Schliessen");
		ok.addActionListener(this);

		encode = new JButton("Codieren");
		encode.addActionListener(this);

		decode = new JButton("Decodieren");
		decode.addActionListener(this);

		panelSouth.add(ok);
		panelSouth.add(encode);
		panelSouth.add(decode);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelNorth, BorderLayout.NORTH);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
		getContentPane().add(paneCenter, BorderLayout.CENTER);
		addWindowListener(this);
		pack();
		// Done after pack() so getWidth and getHeight hold the packed size; e.g. a parent at x=100
		// that is 800 wide and a dialog 600 wide give x = 100+400-300 = 200.
		setLocation(
			parent.getX() + parent.getWidth() / 2 - getWidth() / 2,
			parent.getY() + parent.getHeight() / 2 - getHeight() / 2);
		setResizable(true);
		// On a modal dialog show() blocks until the dialog is hidden or disposed.
		show();
	}

	/* WindowListener - Implementierung - Anfang */
	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/* WindowListener - Implementierung - Ende */

	/* ActionListener - Implementierung - Anfang */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == ok) {
			this.dispose();
		} else if (evt.getSource() == encode) {
			String source;
			source = textArea.getText();
			if (source != null) {
				ByteArrayOutputStream t=new ByteArrayOutputStream();
				try {
					// Text flows through the buffered writer, the default-charset writer, the
					// deflater and the base64 encoder into t; decoding walks the same chain
					// backwards.
					java.io.OutputStream os=MimeUtility.encode(t,"base64");
					java.util.zip.DeflaterOutputStream dos =
						new java.util.zip.DeflaterOutputStream(os);
					java.io.OutputStreamWriter writer =
						new java.io.OutputStreamWriter(dos);
					java.io.BufferedWriter bWriter =
						new java.io.BufferedWriter(writer);
					bWriter.write(source);
					// Order matters: flushing the writer pushes every character into the deflater,
					// finish() writes the end of the compressed stream so the inflater can find
					// where data stops, and only then is the encoder flushed.
					bWriter.flush();
					dos.flush();
					dos.finish();
					os.flush();
					textArea.setText(t.toString());
					} catch (Exception e) {
					// Encoding failures are only printed to standard output, and the text area
					// keeps its old content.
					System.out.println(e.getMessage());
				}

			}
		} else if (evt.getSource() == decode) {
			String source;
			source = textArea.getText();
			if (source != null) {
				try {
					ByteArrayInputStream bais =
						new ByteArrayInputStream(source.getBytes());
					StringBuffer t = new StringBuffer();
					java.io.InputStream decodedStream =
						MimeUtility.decode(bais, "base64");
					java.util.zip.InflaterInputStream iis =
						new java.util.zip.InflaterInputStream(decodedStream);
					java.io.InputStreamReader reader =
						new java.io.InputStreamReader(iis);
					int i;
					// Reads one char at a time until the inflated stream ends; the reader uses the
					// default charset, matching the writer used when encoding.
					while ((i = reader.read()) != -1) {
						t.append((char) i);
					}
					textArea.setText(t.toString());
				} catch (Exception e) {
					// Input that is not base64 or not deflate data ends up here, and the text is
					// left unchanged.
					JOptionPane.showMessageDialog(this, "Text nicht decodierbar: " + e.getMessage());
				}
			}
		}
	}

	/* ActionListener - Implementierung - Ende */

	public String getText() {
		return textArea.getText();
	}

}
