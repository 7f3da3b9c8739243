package alrolin.myra.basic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows a Dialog to edit a player or add a new player.
 */
public class EditPlayerDialog extends JDialog implements ActionListener, WindowListener
{
	Game		game;
	Frame		owner;
	JButton		ok, cancel;
	JLabel		lbl;
	JTextField	tfshortName, tflongName, tfplayerName, tfplayerAddress, tfplayerEmail, tfMoney;
	JPanel		panelNorth, panelSouth, panelCenter, panelWest;
	/**
	 * Holds the dialog's result: the edited or new player after OK, or null after Abbrechen or
	 * closing the window. Read it only after the constructor returns.
	 */
	public Player editedPlayer;

	/**
	 * Create the dialog to edit a player
	 * or add a new player.
	 *
	 * @param owner the frame that creates the dialog
	 * @param ply the player to edit (or <code>null</code> to add a new player)
	 * @param game the game this player belongs to (needed for setting the shortName)
	 */
	public EditPlayerDialog(final Frame owner, Player ply, final Game game)
	{
		// The dialog is modal, so show() at the end of the constructor blocks until dispose(). The
		// result is therefore ready as soon as the constructor returns.
		super(owner, "Spieler bearbeiten", true);
		this.game = game;
		this.owner = owner;
		this.panelNorth = new JPanel();
		this.panelSouth = new JPanel();
		this.panelCenter = new JPanel(new GridLayout(6, 1));
		this.panelWest = new JPanel(new GridLayout(6, 1));
		if (ply == null)
		{
			// A new player is only built here with a reference to the game. Adding it to the game
			// is left to the caller.
			this.editedPlayer = new Player(game);
			this.lbl = new JLabel("Bearbeite Spieler (neu):");
		} else
		{
			this.editedPlayer = ply;
			this.lbl = new JLabel("Bearbeite Spieler (alt):");
		}
		this.panelNorth.add(this.lbl);
		this.lbl = new JLabel("Kürzel");
		this.panelWest.add(this.lbl);
		this.lbl = new JLabel("Reichsname");
		this.panelWest.add(this.lbl);
		this.lbl = new JLabel("Spielername");
		this.panelWest.add(this.lbl);
		this.lbl = new JLabel("Spieleradresse");
		this.panelWest.add(this.lbl);
		this.lbl = new JLabel("Spieler-Email");
		this.panelWest.add(this.lbl);
		this.lbl = new JLabel("Reichskasse [GS]");
		this.panelWest.add(this.lbl);
		this.tfshortName = new JTextField(this.editedPlayer.getShortName());
		this.panelCenter.add(this.tfshortName);
		this.tflongName = new JTextField(this.editedPlayer.getLongName());
		this.panelCenter.add(this.tflongName);
		this.tfplayerName = new JTextField(this.editedPlayer.getPlayerName());
		this.panelCenter.add(this.tfplayerName);
		this.tfplayerAddress = new JTextField(this.editedPlayer.getPlayerAddress());
		this.panelCenter.add(this.tfplayerAddress);
		this.tfplayerEmail = new JTextField(this.editedPlayer.getPlayerEmail());
		this.panelCenter.add(this.tfplayerEmail);
		this.tfMoney = new JTextField(String.valueOf(this.editedPlayer.getMoney()));
		this.panelCenter.add(this.tfMoney);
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
		this.editedPlayer = null;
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
	 * if cancel was clicked, editedPlayer will be null
	 *
	 * @param e actionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Every source except cancel commits, so the OK button and any other listener source
		// behave alike.
		if (e.getSource() != this.cancel)
		{
			String shortName = this.tfshortName.getText().trim().toUpperCase();
			// Trims, upper-cases and caps the short name at two characters: " ab c" becomes "AB".
			// Blank input stays "".
			shortName = shortName.substring(0, Math.min(2, shortName.length()));
			// A short name taken by another player is refused. The player's own current short name
			// is allowed. Returning here leaves the dialog open and the player unchanged. The
			// check is skipped when game is null.
			if (this.game != null && this.game.getPlayer(shortName) != null && this.game.getPlayer(shortName) != this.editedPlayer)
			{
				JOptionPane.showMessageDialog(this.owner, "Kürzel bereits in Benutzung!");
				return;
			}
			// All setters run only after the duplicate check. For an existing player they change
			// the object passed in directly, not a copy.
			this.editedPlayer.setShortName(shortName);
			this.editedPlayer.setLongName(this.tflongName.getText());
			this.editedPlayer.setPlayerName(this.tfplayerName.getText());
			this.editedPlayer.setPlayerAddress(this.tfplayerAddress.getText());
			this.editedPlayer.setPlayerEmail(this.tfplayerEmail.getText());
			try
			{
				this.editedPlayer.setMoney(Long.parseLong(this.tfMoney.getText()));
			} catch (NumberFormatException ex)
			{
				// Money that does not parse as a long, including blank or spaced text, becomes 0
				// rather than keeping the old value.
				this.editedPlayer.setMoney(0L);
			}
		} else
		{
			this.editedPlayer = null;
		}
		this.dispose();
	}

	/**
	 * returns the edited player, or <code>null</code>
	 * if cancel was clicked
	 *
	 * @return Player that has been edited, or <code>null</code>
	 */
	public Player getEditedPlayer()
	{
		return this.editedPlayer;
	}
}
