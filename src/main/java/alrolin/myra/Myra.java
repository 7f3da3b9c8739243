package alrolin.myra;

import alrolin.myra.basic.ClanList;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.DetailView;
import alrolin.myra.basic.EditPlayerDialog;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.GameEvent;
import alrolin.myra.basic.GameListener;
import alrolin.myra.basic.Map;
import alrolin.myra.basic.MapView;
import alrolin.myra.basic.MapWriter;
import alrolin.myra.basic.MiniMap;
import alrolin.myra.basic.Player;
import alrolin.myra.basic.SelectPlayerDialog;
import alrolin.myra.basic.UnitList;
import alrolin.myra.client.EditOptionSetDialog;
import alrolin.myra.client.GameFilter;
import alrolin.myra.client.GraphicsFilter;
import alrolin.myra.client.MapFilter;
import alrolin.myra.client.OptionSet;
import alrolin.myra.client.TextView;
import alrolin.myra.player.GameLoader;
import alrolin.qdxml.QDParser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * This is the main class for the Myra client.
 * This class handles events from the menu, other components, and internal.
 *
 */
public class Myra extends JFrame implements ActionListener, GameListener, WindowListener
{
	/** Something to hold settings and stuff */
	private int 				clientMode = OptionSet.MODE_GM;
	private OptionSet			optionSet;

	/** Lists of things. */
	private ClanList			clanList;
	private UnitList			unitList;

	/** File choosers for "save game", "load hexmap" etc */
	private JFileChooser		mapFileChooser;
	private JFileChooser		gameFileChooser;
	private JFileChooser		pngFileChooser;

	/** Windows to further display data */
	private JScrollPane			paneStatus;
	private JTextArea			textStatus;
	protected MapView			mapView;
	private DetailView			detailView;
	private MiniMap				miniMap;

	/** The menu */
	private JRadioButtonMenuItem rbmenuItem;
	private ButtonGroup			playerPerspectiveGroup;
	private JMenu				playerPerspectiveMenu;

	private Game				game;
	private SelectPlayerDialog	selectPlayerDialog;
	private EditPlayerDialog 	editPlayerDialog;


	/**
	 * Constructs the window, creates all dialog-windows and
	 * arranges them into the pane.
	 *
	 */
	public Myra()
	{
		super ("Myra Version 0.0.5 TESTVERSION");

		int						width, height;
		JScrollPane				detailPane, mapPane, miniMapPane, clanPane, unitPane;
		JSplitPane				topSplitPane;
		JSplitPane				leftSplitPane;

		/** Listen to window events */
		addWindowListener (this);

		/** Create a global option set for the client */
		this.optionSet = new OptionSet (clientMode);

		/** create a new game with default settings */
		game = new Game();
		// gameNewPlayer uses playerPerspectiveMenu, which is built further down, so no player
		// event may be raised before that point.
		game.addGameListener (this);
		this.optionSet.setGame (game);


		/** Handle filedialog stuff */
		Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
		Preferences prefSystem = Preferences.systemNodeForPackage (Myra.class);

		// The user preference wins, then the system preference; if neither exists the null path
		// makes JFileChooser start in the user's default directory.
		mapFileChooser = new JFileChooser (prefUser.get ("mapPath", prefSystem.get ("mapPath", null)));
		mapFileChooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
		mapFileChooser.setFileHidingEnabled (false);
		mapFileChooser.addChoosableFileFilter (new MapFilter());
		gameFileChooser = new JFileChooser (prefUser.get ("gamePath", prefSystem.get ("gamePath", null)));
		gameFileChooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
		gameFileChooser.setFileHidingEnabled (false);
		gameFileChooser.addChoosableFileFilter (new GameFilter());
		pngFileChooser = new JFileChooser (prefUser.get ("pngPath", prefSystem.get ("pngPath", null)));
		pngFileChooser.setFileHidingEnabled (false);
		pngFileChooser.addChoosableFileFilter (new GraphicsFilter());


		/** Let's do a menu */
		JMenuBar				menuBar = new JMenuBar();
		setJMenuBar (menuBar);

		/** First: File */
		JMenu					menu = new JMenu ("Datei");
		menu.setMnemonic (KeyEvent.VK_D);
		menuBar.add (menu);
		JMenuItem				menuItem = new JMenuItem ("Neues Spiel", KeyEvent.VK_N);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("NewGame");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Spiel laden", KeyEvent.VK_L);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("OpenGame");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Spiel speichern", KeyEvent.VK_S);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveGame");
		menu.add (menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem ("Bildschirm speichern", KeyEvent.VK_B);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveSnapshot");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Karte als Bild speichern", KeyEvent.VK_K);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_K, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveFullMapImage");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Alle Karten als Bild speichern", KeyEvent.VK_R);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveAllMapImages");
		menu.add (menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem ("Karte laden", KeyEvent.VK_A);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("OpenMap");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Karte speichern", KeyEvent.VK_P);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveMap");
		menu.add (menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem ("Spiel als XML speichern", KeyEvent.VK_X);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("SaveGameAsXML");
		menu.add (menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem ("Spielstand eingeben", KeyEvent.VK_T);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("EnterTurnReport");
		menu.add (menuItem);


		/** Next Level - Player Commands */
		menu = new JMenu ("Spieler");
		menu.setMnemonic (KeyEvent.VK_S);
		menuBar.add (menu);
		menuItem = new JMenuItem ("Neuer Spieler", KeyEvent.VK_N);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("NewPlayer");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Spieler bearbeiten", KeyEvent.VK_B);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("EditPlayer");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Spieler löschen", KeyEvent.VK_L);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("DeletePlayer");
		menu.add (menuItem);


		/** Next level: Game Commands */
		menu = new JMenu ("Spiel");
		menu.setMnemonic (KeyEvent.VK_I);
		menuBar.add (menu);
		menuItem = new JMenuItem ("Bewegungen ausführen", KeyEvent.VK_W);
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_W, ActionEvent.CTRL_MASK));
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ExecuteMovements");
		menu.add (menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem ("Bewegungen löschen", KeyEvent.VK_L);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ClearMovements");
		menu.add (menuItem);



		/** Next level - Reports */
		menu = new JMenu ("Report");
		menu.setMnemonic (KeyEvent.VK_R);
		menuBar.add (menu);
		menuItem = new JMenuItem ("Einheitenliste");
		menuItem.setMnemonic (KeyEvent.VK_E);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ReportUnits");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Steuerliste");
		menuItem.setMnemonic (KeyEvent.VK_S);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ReportTaxes");
		menu.add (menuItem);
		menuItem = new JMenuItem ("Gebäudeliste");
		menuItem.setMnemonic (KeyEvent.VK_B);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ReportBuildings");
		menu.add (menuItem);


		/** Put the next menu level - Player Perspectives*/
		/** This starts off with the game master only and is filled as players are added to the game */
		playerPerspectiveMenu = new JMenu ("Perspektive");
		playerPerspectiveMenu.setMnemonic (KeyEvent.VK_P);
		menuBar.add (playerPerspectiveMenu);
		// The game master item added next is index 0 of this menu; NewGame, gameNewPlayer and
		// gamePlayerDead all rely on that position.
		playerPerspectiveGroup = new ButtonGroup();
		rbmenuItem = new JRadioButtonMenuItem ("Spielleiter");			/** Always first */
		rbmenuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_L, ActionEvent.CTRL_MASK));
		rbmenuItem.setMnemonic (KeyEvent.VK_L);
		rbmenuItem.addActionListener (this);
		rbmenuItem.setActionCommand ("PerspectiveGM");
		playerPerspectiveGroup.add (rbmenuItem);
		playerPerspectiveMenu.add (rbmenuItem);
		// The game master entry starts selected, matching the mode set on the option set next.
		rbmenuItem.setSelected (true);
		/** Start in game master mode */
		optionSet.setMode (OptionSet.MODE_GM);


		/** Some extra things */
		menu = new JMenu ("Extras");
		menu.setMnemonic (KeyEvent.VK_E);
		menuBar.add (menu);
		menuItem = new JMenuItem ("Optionen", KeyEvent.VK_O);
		menuItem.addActionListener (this);
		menuItem.setActionCommand ("ExtraOptions");
		menu.add (menuItem);
		menu.addSeparator();


		/**
		 * Get the resolution from the operating environment
		 */
		Rectangle view = new Rectangle();
		try { view = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds(); }
		catch (HeadlessException e)
		{
			/** Tell the person starting this up that no display was found */
			System.err.println ("No display found, I am HEADLESS!!!\n");
		}
		// Starts from the usable screen area; the fixed widths of the side panes and the status
		// height are then subtracted so the map pane gets the rest.
		width = view.width;
		height = view.height;

		/**
		 * This is all top-level stuff, so lets do the DetailView as well
		 */
		detailView = new DetailView (game);
		detailPane = new JScrollPane (detailView);
		detailPane.setPreferredSize (new Dimension (120, 200));
		width -= 120;

		/** Create and register the mapView */
		/** Create the mapView, giving the class a pointer to us */
		mapView = new MapView (this);
		mapView.setGame (game);
		mapView.setMap (game.getMap());

		/** Encapsulate the mapView in a scrollpane, so big maps wont overflow */
		mapPane = new JScrollPane (mapView);
		mapPane.setFocusable (true);

		/** And the minimap */
		miniMap = new MiniMap (mapView);
		miniMapPane = new JScrollPane (miniMap);
		miniMapPane.setPreferredSize (new Dimension (120, 120));
		width -= 120;

		/* Tell the mapView about the minimap */
		mapView.setMiniMap (miniMap);


		clanList = new ClanList (this, game);
		clanList.initialize();
		clanPane = new JScrollPane (clanList);
		clanPane.setPreferredSize (new Dimension (50, 150));
		width -= 50;
		unitList = new UnitList (this, game);
		unitList.initialize();
		unitPane = new JScrollPane (unitList);
		unitPane.setPreferredSize (new Dimension (170, 150));

		// Clan list beside the minimap; this pair sits above the unit list on the right, while the
		// detail pane and map form the left part.
		leftSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true,
				clanPane,
				miniMapPane);
		leftSplitPane.setBorder (null);
		/** Make the right part of the pane: clans and minimap above the units */
		JSplitPane				rightSplitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true,
				leftSplitPane,
				unitPane);
		rightSplitPane.setBorder (null);

		topSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true,
				detailPane,
				mapPane);
		topSplitPane.setBorder (null);
		topSplitPane.setOneTouchExpandable (true);

		/**
		 * Put the SplitPanes into the window
		 */
		JSplitPane				mainSplit = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true, topSplitPane, rightSplitPane);
		mainSplit.setBorder (null);


		textStatus = new JTextArea ("Statusfenster\n", 2, 30);

		paneStatus = new JScrollPane (textStatus);
		paneStatus.setPreferredSize (new Dimension (200, 40));
		// Example for 1280 x 1024 bounds: width becomes 1280 - 120 - 120 - 50 = 990 and height
		// 1024 - 40 = 984, so the map pane asks for 910 x 904.
		height -= 40;
		/** The map gets the remaining space */
		mapPane.setPreferredSize (new Dimension (width - 80, height - 80));

		/**
         * Split the window into playing area and status window
		 */
		JSplitPane				fullSplit = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true, mainSplit, paneStatus);
		fullSplit.setOneTouchExpandable (true);

		JPanel					panel = new JPanel();
		panel.setLayout (new BorderLayout());
		panel.add (fullSplit, BorderLayout.CENTER);

		setContentPane (panel);
	}


	/**
	 * Handle all menu- and buttonactions
	 */
	public void actionPerformed (ActionEvent e)
	{
		Player				player;
		int             	returnVal;
		File            	file;

		/** Start a new, empty game */
		if (e.getActionCommand() == "NewGame")
		{
			for (Iterator i = game.players.iterator(); i.hasNext();) game.removePlayer (i);
			unitList.initialize();
			game.getMap().clear();
			game.getMap().mapAction (Map.MAP_NEW_MAP);
			// The same two steps as in gamePlayerDead: mark the game master entry, then run
			// "PerspectiveGM" to actually reset the view and focus.
			playerPerspectiveMenu.getItem (0).setSelected (true);
			actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "PerspectiveGM"));
		}

		/** Open a map */
		else if (e.getActionCommand() == "OpenMap")
		{
			returnVal = mapFileChooser.showOpenDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = mapFileChooser.getSelectedFile();
				addStatus ("Trying to open " + file.getAbsolutePath() + "\n");
				try { game.getMap().read (file); }
				catch (IOException ex) { addStatus (ex.getMessage()); }
				// Runs even when reading failed, so the views are refreshed with whatever the map
				// holds afterwards.
				game.getMap().mapAction (Map.MAP_NEW_MAP);
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you got that map from */
				prefUser.put ("mapPath", file.getParent());
			}
		}

		/** Save a map */
		else if (e.getActionCommand() == "SaveMap")
		{
			// An empty map is refused before any dialog opens.
			if (game.getMap().isEmpty())
			{
				addStatus ("Die Karte enthält keine Daten, kann nicht speichern.\n");
				return;
			}
			returnVal = mapFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = mapFileChooser.getSelectedFile();
				try { game.getMap().write (file); }
				catch (IOException ex) { addStatus (ex.getMessage()); }
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put that map */
				prefUser.put ("mapPath", file.getParent());
			}
		}

		/** Save a snapshot of the Map */
		else if (e.getActionCommand() == "SaveSnapshot")
		{
			if (game.getMap() == null)
			{
				addStatus ("Die Karte enthält keine Daten, kann nicht speichern.\n");
				return;
			}
			// SaveAllMapImages switches this shared chooser to directories only; without resetting
			// it here a single image file could not be picked.
			pngFileChooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
			returnVal = pngFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = pngFileChooser.getSelectedFile();
				addStatus ("Speichere Kartenansicht unter " + file.getAbsolutePath() + "\n");
				// Writes only the area given by getMapViewDimensions; SaveFullMapImage writes the
				// whole map instead.
				try { mapView.writeMapSnapshot (file, mapView.getMap(), mapView.getMapViewDimensions(), optionSet); }
				catch (IOException ex) { addStatus ("Bild nicht gespeichert: " + ex.getMessage()); }
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put the filtered map */
				prefUser.put ("pngPath", file.getParent());
			}
		}

		/** Save a map in its entirety */
		else if (e.getActionCommand() == "SaveFullMapImage")
		{
			if (mapView.getMap().isEmpty())
			{
				addStatus ("Die Karte enthält keine Daten, kann nicht speichern.\n");
				return;
			}
			// Reset for the same reason as in SaveSnapshot, since the chooser is shared with
			// SaveAllMapImages.
			pngFileChooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
			returnVal = pngFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = pngFileChooser.getSelectedFile();
				addStatus ("Speichere gesamte Karte unter " + file.getAbsolutePath() + "\n");
				try { new MapWriter (mapView.getMap(), optionSet, 21, file).writeImage(); }
				catch (IOException ex) { addStatus ("Bild nicht gespeichert: " + ex.getMessage()); }
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put the filtered map */
				prefUser.put ("pngPath", file.getParent());
			}
		}

		/** Save all Players' maps */
		else if (e.getActionCommand() == "SaveAllMapImages")
		{
			// The selection is used as a directory and one file per player is created inside it.
			pngFileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
			returnVal = pngFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				/** Set a watch cursor */
				setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
				/** Need to restore the focused player */
				Player	focusPlayer = optionSet.getFocusedPlayer();
				file = pngFileChooser.getSelectedFile();
				addStatus ("Speichere alle Karten unter " + file.getAbsolutePath() + "\n");
				Enumeration playerEnum = game.getPlayers();
				while (playerEnum.hasMoreElements())
				{
					player = (Player) playerEnum.nextElement();
					/** So that the maps will be updated properly */
					game.updateMap (player);
					if (player.getSightMap().isEmpty())
						continue;	/** Sees nothing, so there is no map to write */
					// MapWriter receives optionSet, so the focus is switched to each player before
					// that player's image is written; the earlier focus is saved above and
					// restored after the loop.
					optionSet.focusPlayer (player);
					/** Map filenames are simply the abbreviated name of the player */
					File	mapfile = new File (file, player.getShortName() + ".png");
					addStatus (mapfile.getAbsolutePath() + "\n");
					try { new MapWriter (player.getSightMap(), optionSet, 21, mapfile).writeImage(); }
					catch (IOException ex) { addStatus ("Bild nicht gespeichert: " + ex.getMessage()); }
				}
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put the filtered map */
				prefUser.put ("pngPath", file.getParent());
				optionSet.focusPlayer (focusPlayer);
				setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
			}
		}

		/** Open and load a game */
		else if (e.getActionCommand() == "OpenGame")
		{
			addStatus ("Versuche das Spiel zu laden.\n");
			returnVal = gameFileChooser.showOpenDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = gameFileChooser.getSelectedFile();
				try { game.readGame (file); }
				catch (IOException ex) { addStatus (ex.getMessage()); }
				// Rebuilt even when reading failed, so the list matches the game's current state.
				clanList.initialize();
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you got that game from */
				prefUser.put ("gamePath", file.getParent());
			}
		}

		/** Save the current game */
		else if (e.getActionCommand() == "SaveGame")
		{
			addStatus ("Versuche das Spiel zu speichern.\n");
			returnVal = gameFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = gameFileChooser.getSelectedFile();
				try { game.writeGame (file); }
				catch (IOException ex) { addStatus (ex.getMessage()); }
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put that game */
				prefUser.put ("gamePath", file.getParent());
			}
		}

		else if (e.getActionCommand() == "SaveGameAsXML")
		{
			// Only shows the XML text in a TextView; nothing is written to a file here.
			new TextView (this, game.writeAsXML());
		}

		/** Enter a TurnReport */
		else if (e.getActionCommand() == "EnterTurnReport")
		{
			// The report is read right after the TextView is constructed, so its text must be
			// complete when the constructor returns.
			TextView		textview = new TextView (this, null);
			String			report = textview.getText();
			GameLoader		gameloader = new GameLoader (game);
			// Any parse failure is only reported; the view is still pointed at the game map,
			// showing whatever the loader stored before failing.
			try { QDParser.parse (gameloader, new StringReader (report)); }
			catch (Exception ex) { addStatus ("Spielstand nicht gelesen: " + ex.getMessage()); }
			mapView.setMap (game.getMap());
		}

		/** Execute all movements and show results */
		else if (e.getActionCommand() == "ExecuteMovements")
		{
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			// The text returned by executeMovements is shown as the result report.
			new TextView (this, game.executeMovements (this));
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}

		/** Delete all movement info - CAREFUL! */
		else if (e.getActionCommand() == "ClearMovements")
		{
			game.clearAllMovement();
			// Repainted because the cleared movements were drawn on the map.
			mapView.repaint();
		}


		/** Create new players */
		else if (e.getActionCommand() == "NewPlayer")
		{
			editPlayerDialog = new EditPlayerDialog (this, null, game);
			// The result is read right after construction; null means no player was created.
			if (editPlayerDialog.getEditedPlayer() == null)
				return;	/** User did not really create a new player this way ... */
			else
				game.addPlayer (editPlayerDialog.getEditedPlayer());
		}

		/** Edit players */
		else if (e.getActionCommand() == "EditPlayer")
		{
			selectPlayerDialog = new SelectPlayerDialog (this, game, new Point (0, 0));
			if (selectPlayerDialog.getPlayer() == null)
				return;	/** User did not really select a player this way ... */
			else
			{
				editPlayerDialog = new EditPlayerDialog (this, selectPlayerDialog.getPlayer(), game);
				if (editPlayerDialog.getEditedPlayer() != null)
					game.processGameEvent
					(new GameEvent (this, 3, selectPlayerDialog.getPlayer(), selectPlayerDialog.getPlayer().getShortName() + " was edited."));
			}
		}

		/** Delete players */
		else if (e.getActionCommand() == "DeletePlayer")
		{
			selectPlayerDialog = new SelectPlayerDialog (this, game, new Point (0, 0));
			if (selectPlayerDialog.getPlayer() == null)
				return;	/** User did not really select a player this way ... */
			else
			{
				/** OK to really delete this? */
				int		answer = JOptionPane.showConfirmDialog (this, new String ("Spieler " + selectPlayerDialog.getPlayer().getShortName() + " wirklich löschen ?"), "Sicher?", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION)
				{
					addStatus ("Spieler löschen.\n");
					game.removePlayer (selectPlayerDialog.getPlayer());
				}
			}
		}



		/** Show a list of the currently visible units */
		else if (e.getActionCommand() == "ReportUnits")
		{
			// The "PerspectiveGM" branch sets the focus to null, which is what makes null here
			// mean game master view and triggers the player selection.
			player = optionSet.getFocusedPlayer();
			if (player == null)
			{
				/** User is perspective GM, pick a Player first */
				selectPlayerDialog = new SelectPlayerDialog (this, game, new Point (0, 0));
				player = selectPlayerDialog.getPlayer();
				if (player == null)
					return;	/** User did not really select a player this way ... */
			}
			new TextView (this, game.reportUnits (player));
		}


		/** Calculate and display tax */
		else if (e.getActionCommand() == "ReportTaxes")
		{
			player = optionSet.getFocusedPlayer();
			if (player == null)
			{
				/** User is perspective GM, pick a Player first */
				selectPlayerDialog = new SelectPlayerDialog (this, game, new Point (0, 0));
				player = selectPlayerDialog.getPlayer();
				if (player == null)
					return;	/** User did not really select a player this way ... */
			}
			new TextView (this, game.reportTaxes (player));
		}


		/** Show a list of the buildings */
		else if (e.getActionCommand() == "ReportBuildings")
		{
			player = optionSet.getFocusedPlayer();
			if (player == null)
			{
				/** User is perspective GM, pick a Player first */
				selectPlayerDialog = new SelectPlayerDialog (this, game, new Point (0, 0));
				player = selectPlayerDialog.getPlayer();
				if (player == null)
					return;	/** User did not really select a player this way ... */
			}
			new TextView (this, game.reportBuildings (player));
		}


		/** Set Game Master Perspective */
		else if (e.getActionCommand() == "PerspectiveGM")
		{
			mapView.setMap (game.getMap());
			// The game master view has no historic map; player perspectives set one.
			mapView.setHistoricMap (null);
			optionSet.setMode (OptionSet.MODE_GM);
			optionSet.focusPlayer (null);
		}

		/** Change Client to new player's viewpoint */
		else if (game.getPlayer (e.getActionCommand()) != null)
		{
				// Any command not matched above is looked up as a player's short name, as set by
				// gameNewPlayer. The player's map is updated before its sight map and historic map
				// are shown, so the view is current.
				game.updateMap (game.getPlayer (e.getActionCommand()));
				mapView.setMap (game.getPlayer (e.getActionCommand()).getSightMap());
				mapView.setHistoricMap (game.getPlayer (e.getActionCommand()).getHistoricMap());
				optionSet.setMode (OptionSet.MODE_PLAYER);
				optionSet.focusPlayer (game.getPlayer (e.getActionCommand()));
		}


		/** GraphicOptions */
		else if (e.getActionCommand() == "ExtraOptions")
		{
			new EditOptionSetDialog (this, optionSet);
			mapView.repaint();
		}

		else
			addStatus ("Befehl nicht erkannt: " + e.getActionCommand() + e.getModifiers());
	}


	/** 
	 * Set the client mode, e.g. Game Master or Player
	 */
	public void setMode (int mode)
	{
		// Only stores the value; the option set was created from clientMode in the constructor and
		// is not changed here.
		clientMode = mode;
	}

	public MapView getMapView()
	{
		return mapView;
	}

	public OptionSet getOptionSet()
	{
		return optionSet;
	}


	public void gameTurnChange (GameEvent e)
	{
	}

	public void gameNewEntities (GameEvent e)
	{
	}

	public void gameNewSettings (GameEvent e)
	{
	}

	public void gameNewPlayer (GameEvent e)
	{
		String	playerName = e.getPlayer().getShortName();
		rbmenuItem = new JRadioButtonMenuItem (playerName);
		rbmenuItem.addActionListener (this);
		// The action command is the short name, which actionPerformed later resolves with
		// game.getPlayer. The loop below walks backwards and stops before index 0, so removing an
		// entry never shifts an index still to be visited and the game master entry stays.
		rbmenuItem.setActionCommand (playerName);
		/** Drop the player's old entry, also one under a short name no player has any more */
		for (int j = playerPerspectiveMenu.getMenuComponentCount() - 1; j > 0; --j)
			if (playerPerspectiveMenu.getItem (j).getText().equals (playerName) || game.getPlayer (playerPerspectiveMenu.getItem (j).getText()) == null)
				playerPerspectiveMenu.remove (j);
		/** Scan for the right position */
		int 	i = 1, max = playerPerspectiveMenu.getMenuComponentCount();
		// The scan starts at 1 because index 0 is always the game master entry. max ends as the
		// insertion index: it is the first entry whose text sorts after the new name by
		// String.compareTo, or the item count if none does. With entries "Spielleiter", "A", "C",
		// adding "B" stops at i=2, so "B" goes between "A" and "C".
		while (i != max)
		{
			if (playerPerspectiveMenu.getItem (i).getText().compareTo (playerName) > 0)
			{
				max = i;
				break;
			}
			++i;
		}
		// Shares one group with the game master entry, so only one perspective can be selected at
		// a time.
		playerPerspectiveGroup.add (rbmenuItem);
		// Only the focused player's entry is selected, so adding a player does not move the
		// perspective selection away from the current view.
		rbmenuItem.setSelected (e.getPlayer() == optionSet.getFocusedPlayer());
		playerPerspectiveMenu.add (rbmenuItem, max);
	}

	public void gamePlayerDead (GameEvent e)
	{
		/** Scan for the menu entry */
		int 	i = 0, max = playerPerspectiveMenu.getMenuComponentCount();
		while (i != max)
		{
			if (playerPerspectiveMenu.getItem (i).getText().equals (e.getPlayer().getShortName()))
			{
				playerPerspectiveMenu.remove (playerPerspectiveMenu.getItem (i));
				break;
			}
			++i;
		}
		/** The view must not stay with a player who left */
		if (e.getPlayer() == optionSet.getFocusedPlayer())
		{
			// Selecting the item only moves the radio button; the synthetic "PerspectiveGM" event
			// then switches the map view and option set so both agree with the menu.
			playerPerspectiveMenu.getItem (0).setSelected (true);
			actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "PerspectiveGM"));
		}
	}

	public void clearStatus()
	{
		textStatus.setText (null);
	}

	public void addStatus (String msg)
	{
		// Every message gets its own trailing newline, so a message already ending in "\n" leaves
		// an empty line.
		textStatus.append (msg);
		textStatus.append ("\n");
		JScrollBar sb = paneStatus.getVerticalScrollBar();
		if (sb == null)
			return;
		// Scrolling to the maximum keeps the newest message visible.
		sb.setValue (sb.getMaximum());
	}


	public void centerViewOn (Coords position)
	{
		mapView.centerOn (position);
	}


	public void testIt()
	{
		Coords		a;
		Coords		b;
		Coords		c;
		String		vector;

		addStatus (Thread.currentThread().toString() + "\n");


		a = new Coords (1, 1);
		b = new Coords (-2, -1);
		if (a == b)
			addStatus ("Equal\n");
		else
			addStatus ("Not Equal\n");

		addStatus (a + "\n");
		addStatus (b + "\n");

		addStatus ("Distance: " + a.distance (b) + "\n");
		addStatus ("Direction: " + a.direction (b) + "\n");
		addStatus ("Radian: " + a.radian (b) + "\n");
		addStatus ("Degree: " + a.degree (b) + "\n");
		

		vector = "0000000";
		addStatus ("Translating by " + vector + ":\n");
		c = b.translated (vector);
		addStatus (c + "\n");

		addStatus ("Testing (1,1)..(7,7) for Distance 2...\n");
		for (int x = 1; x < 7; ++x)
		for (int y = 1; y < 7; ++y)
		{
			a = new Coords (x, y);
			if (a.distance (b) == 2)
				addStatus (a + " dir: " + b.direction (a) + "\n");
		}
	}


	/**
	 * WindowListener methods
	 *
	 */
	public void windowClosing (WindowEvent e)
	{
		// YES falls through to the final branch. Cancel or closing the dialog keeps the program
		// running; so does cancelling the save dialog or a failed save, which is also shown in a
		// message box.
		int answer = JOptionPane.showConfirmDialog (null, "Spielstand vor dem Beenden speichern?", "Programm beenden", JOptionPane.YES_NO_CANCEL_OPTION); 
		if (answer == JOptionPane.NO_OPTION)
			System.exit (0);
		else if (answer == JOptionPane.CANCEL_OPTION)
			return;
		else if (answer == JOptionPane.CLOSED_OPTION)
			return;
		else
		{
			addStatus ("Versuche das Spiel zu speichern.\n");
			int returnVal = gameFileChooser.showSaveDialog (this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = gameFileChooser.getSelectedFile();
				try { game.writeGame (file); }
				catch (IOException ex) { addStatus (ex.getMessage()); JOptionPane.showMessageDialog (this, ex.getMessage(), "Spiel nicht gespeichert", JOptionPane.ERROR_MESSAGE); return; }
				/** Save old setting */
				Preferences prefUser = Preferences.userNodeForPackage (Myra.class);
				/** Remember where you put that game */
				prefUser.put ("gamePath", file.getParent());
				System.exit (0);
			}
		}
	}

	public void windowClosed (WindowEvent e) { }
	public void windowOpened (WindowEvent e) { }
	public void windowIconified (WindowEvent e) { }
	public void windowDeiconified (WindowEvent e) { }
	public void windowActivated (WindowEvent e) { }
	public void windowDeactivated (WindowEvent e) { }



	/**
	 * Helper Methods
	 *
	 */
	/** Returns an ImageIcon, or null if the path is invalid */
	protected static ImageIcon createImageIcon (String path)
	{
		// A path without a leading "/" resolves relative to this class's package, so
		// "images/myralogo.png" is looked up as alrolin/myra/images/myralogo.png on the classpath.
		URL imgURL = Myra.class.getResource (path);
		if (imgURL != null)
		    return new ImageIcon (imgURL);
		else
		{
		    System.err.println ("Couldn't find file: " + path);
		    return null;
		}
	}


	/**
	 * The main program
	 */
	public static void main (String[] argv)
	{
		/** Make it look a little nicer */
		try { UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); }
		catch (Exception e) { }

		// The look and feel is set before the frame is created so its components pick it up.
		JFrame				win = new Myra();
		// The frame must not close by itself; windowClosing alone decides whether and when to
		// exit.
		win.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
		win.setIconImage (createImageIcon ("images/myralogo.png").getImage());
		// Sizes the window from the preferred sizes set in the constructor.
		win.pack();
		win.setVisible (true);
	}
}
