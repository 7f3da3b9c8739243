/*
 * Shows a game map as an interactive hex view that can be scrolled and zoomed, and turns mouse,
 * wheel, key and popup-menu input into map edits and entity placement. Clicks and arrow keys go to
 * the map through map.mapAction, and the map's events come back through the MapListener methods,
 * which select, center or edit hexes. Popup-menu items and the Alt or Shift+Alt Insert/Delete
 * shortcuts go to actionPerformed, which acts on the hex under lastMenuClick. The optionSet mode
 * decides the behaviour: GM mode allows terrain, formation and elevation edits and placing units
 * for a player picked in a dialog, while the other mode uses the focused player and copies hexes
 * into the historic map. setMap, setGame and setMiniMap must be called before input arrives,
 * because the handlers use map, game and miniMap without checks.
 */
package alrolin.myra.basic;

import alrolin.myra.Myra;
import alrolin.myra.client.OptionSet;
import alrolin.myra.client.TextView;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Is at once the view and the listener for its own mouse, wheel and key input, for its popup menus
 * and for the map and game it shows, so all event handling below runs on this one object.
 */
public class MapView extends MapImage implements GameListener, MapListener, EntityListener, MouseListener, KeyListener, PopupMenuListener, ActionListener, MouseWheelListener
{
    /* Informationen über die Karte */
    public Coords cursor; // Position des Schreibcursors
    /**
     * Replaced by setMap; keys, clicks and most menu actions read and change this map rather than
     * game.getMap().
     */
    private Map map; // Aktuelle Karte
    /**
     * Any action that needs a historic map returns early while this is null, except
     * SightMapDelete.
     */
    private Map historicMap; // Historische Karte des Spielers (kann auch null sein)
    private MiniMap miniMap; // Minimap (da dort auch Änderungen notwendig sind)
    private Game game; // Das Spiel
    /**
     * Only written by Ctrl+V, which builds the hex from activeTerrain at the cursor.
     */
    private BasicHex activeHex; // Zuletzt eingefügtes HEX
    /**
     * Works as a template: when no hex is under the cursor, elevation and type keys change this
     * object, and Ctrl+C replaces it with a copy of the terrain under the cursor.
     */
    private Terrain activeTerrain; // Aktuelles zu veränderndes Terrain (oder mit dem neue HEX erzeugt werden sollte)

    /* Informationen über den Rahmen */
    private Frame owner;
    /**
     * Taken from the Myra owner in the constructor; its mode chooses between the GM and the player
     * behaviour in every handler.
     */
    private OptionSet optionSet; // Aktuelle User-Einstellungen
    private MapEditDialog mdlg; // Dialog zum editieren des Terrain
    private GFEditDialog gdlg; //  Dialog zum editieren der Geländeformation
    private SelectPlayerDialog pdlg; // Dialog zur Spielerauswahl
    private EditBuildingDialog bdlg; // Dialog zur Gebäudebearbeitung
    /**
     * Both popup menus are shown at the click point by mousePressed and deliver their commands to
     * actionPerformed through this view.
     */
    private JPopupMenu popupMenu; // Popup Menü bei Rechtsklick im GM-Modus
    private JPopupMenu popupMenuPlayer;
    private JPopupMenu popupMenuGMPP; // Popup Menü bei Rechtsklick im Spieler-Modus
    /**
     * Set by a right click in mousePressed and by the Insert/Delete shortcuts in keyPressed;
     * actionPerformed turns it back into hex coordinates, so every menu action works on this
     * point.
     */
    public Point lastMenuClick; // Letzter KLick, um Popup-Menu-Aktionen durchzuführen
    /**
     * Keeps the screen area of the last movement path drawn, so the next unit selection can
     * repaint it and clear the old path.
     */
    private Rectangle lastMoveClip = null; // Letztes Bewegungsrechteck

    /* Konstruktoren */
    public MapView(Frame owner)
    {
        // Uses 21 as the default scale, the same default MapWriter uses.
        this (owner, 21);
    }

    /* Konstruktoren */
    public MapView(Frame owner, int scale)
    {
        // Starts with no map or game; they are attached later through setMap and setGame.
        super();
        this.owner = owner;
        // The cast needs owner to be a Myra instance; any other Frame makes the constructor throw
        // ClassCastException.
        this.optionSet = ((Myra)owner).getOptionSet();
        this.historicMap = null;
        // Creates the initial terrain template that Ctrl+V and the edit dialog start from.
        activeTerrain = new Terrain(Terrain.PLAIN,1,0);

        // The scale must be set before any hex-to-pixel conversion, because getClipRect and
        // getCoordsAtPoint depend on it.
        setScale(scale);

        // center is inherited from the base view and is the hex the drawing is centered on; cursor
        // starts on the same hex.
        this.center = new Coords(0,0);
        this.cursor = new Coords(0,0);

        // The view listens to its own key, mouse and wheel events; isFocusable returns true so key
        // events can reach it after mousePressed calls requestFocus.
        addKeyListener(this);
        addMouseListener(this);
        addMouseWheelListener(this);

        // Das Popup-Menü für den Modus des Spielleiters
        this.popupMenu = new JPopupMenu();
        // Each item sends its action command to actionPerformed, which compares the command
        // strings, so command names here must match those checked there.
        JMenuItem item1 = new JMenuItem ("Erobern");
        item1.addActionListener(this);
        item1.setActionCommand("SetOUnit");
        this.popupMenu.add(item1);
        JMenuItem item2 = new JMenuItem ("Befreien");
        item2.addActionListener(this);
        item2.setActionCommand("Liberate");
        this.popupMenu.add(item2);
        JMenuItem item3 = new JMenuItem ("Einheit aussetzen");
        item3.addActionListener(this);
        item3.setActionCommand("SetMUnit");
        this.popupMenu.add(item3);
        JMenuItem item4 = new JMenuItem ("Ansiedlung setzen/bearbeiten");
        item4.addActionListener(this);
        item4.setActionCommand("SetBuilding");
        this.popupMenu.add(item4);
        this.popupMenu.addSeparator();
        JMenuItem item5 = new JMenuItem ("Karte als Text");
        item5.addActionListener(this);
        item5.setActionCommand("TextDump");
        this.popupMenu.add(item5);
        // Registers for visibility events, although all three PopupMenuListener methods are empty.
        this.popupMenu.addPopupMenuListener(this);
        this.popupMenu.pack();

        // Das Popup-Menü für den Modus des Spielers
        this.popupMenuGMPP = new JPopupMenu();
        JMenuItem item1a = new JMenuItem ("Erobern");
        item1a.addActionListener(this);
        item1a.setActionCommand("SetOUnit");
        this.popupMenuGMPP.add(item1a);
        JMenuItem item2a = new JMenuItem ("Befreien");
        item2a.addActionListener(this);
        item2a.setActionCommand("Liberate");
        this.popupMenuGMPP.add(item2a);
        JMenuItem item3a = new JMenuItem ("Einheit aussetzen");
        item3a.addActionListener(this);
        item3a.setActionCommand("SetMUnit");
        this.popupMenuGMPP.add(item3a);
        JMenuItem item4a = new JMenuItem ("Ansiedlung setzen/bearbeiten");
        item4a.addActionListener(this);
        item4a.setActionCommand("SetBuilding");
        this.popupMenuGMPP.add(item4a);
        this.popupMenuGMPP.addSeparator();
        JMenuItem item5a = new JMenuItem ("Karte als Text");
        item5a.addActionListener(this);
        item5a.setActionCommand("TextDump");
        this.popupMenuGMPP.add(item5a);
        this.popupMenuGMPP.addSeparator();
        // Der Spielerkarten-Auf- und Abrufen Submenubereich
        JMenu menu = new JMenu("Spielerkarte");
        this.popupMenuGMPP.add(menu);
        JMenuItem item6a = new JMenuItem ("Zum Sichtbereich zufügen");
        item6a.addActionListener(this);
        // The accelerator shown for this item matches the Shift+Alt+Insert case in keyPressed,
        // which sets lastMenuClick to the cursor hex and sends the same command.
        item6a.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
        item6a.setActionCommand("SightMapAdd");
        menu.add(item6a);
        JMenuItem item7a = new JMenuItem ("Aus Sichtbereich löschen");
        item7a.addActionListener(this);
        item7a.setActionCommand("SightMapDelete");
        item7a.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
        menu.add(item7a);
        JMenuItem item8a = new JMenuItem ("Zur Spielerkarte zufügen");
        item8a.addActionListener(this);
        item8a.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,KeyEvent.ALT_MASK));
        item8a.setActionCommand("PlayerMapAdd");
        menu.add(item8a);
        JMenuItem item9a = new JMenuItem ("Aus Spielerkarte löschen");
        item9a.addActionListener(this);
        item9a.setActionCommand("PlayerMapDelete");
        item9a.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_MASK));
        menu.add(item9a);
        this.popupMenuGMPP.addPopupMenuListener(this);
        this.popupMenuGMPP.pack();
        // Starts at (0,0) so that actionPerformed always has a point to convert, even before the
        // first right click.
        this.lastMenuClick = new Point();
    }

    /* SET MINIMAP */
    /*******************************************************************************************
     * setzt die Minimap der Karte, um bei Änderung synchron gehalten zu werden                *
     *******************************************************************************************/
    public void setMiniMap (MiniMap miniMap)
    {
        this.miniMap = miniMap;
    }

    /* SET MAP */
    /*******************************************************************************************
     * setzt die aktuelle Karte der MapView                                                    *
     *******************************************************************************************/
    public void setMap (Map map)
    {
        // A null map is ignored and the current map stays in place.
        if (map == null)
            return;

        // The MAP_NEW_MAP event is fired on the old map with the new map as its source, so the old
        // map's listeners, this view among them, hear about the change before the field is
        // replaced.
        if (this.map != null)
            this.map.processMapEvent(new MapEvent(map, null, null, MapEvent.MAP_NEW_MAP, 0));

        this.map = map;

        // The check keeps this view from being added twice when the same map is set again.
        if (!this.map.isMapListener(this))
            this.map.addMapListener(this);
        this.repaint();
    }

    /* SET HISTORIC MAP */
    /*******************************************************************************************
     * setzt die historische Karte der MapView                                                 *
     *******************************************************************************************/
    public void setHistoricMap (Map map)
    {
        this.historicMap = map;
    }

    /* GET MAP */
    /*******************************************************************************************
     * liefert die aktuellen Karte der MapView                                                 *
     *******************************************************************************************/
    public Map getMap ()
    {
        return this.map;
    }

    /* GET HISTORIC MAP */
    /*******************************************************************************************
     * liefert die historische Karte der MapView                                               *
     *******************************************************************************************/
    public Map getHistoricMap ()
    {
        return this.historicMap;
    }

    /* SET GAME */
    /*******************************************************************************************
     * setzt das aktuelle Spiel der MapView                                                    *
     *******************************************************************************************/
    public void setGame (Game game)
    {
        // Registers this view for both game and entity events on the game; only gameNewEntities
        // and entityUnitSelected do anything.
        this.game = game;
        this.game.addGameListener(this);
        this.game.addEntityListener(this);
        this.repaint();
    }

    /* GET GAME */
    /*******************************************************************************************
     * liefert das aktuelle Spiel der MapView                                                  *
     *******************************************************************************************/
    public Game getGame ()
    {
         return this.game;
    }

    /**
     * Lets the component take keyboard focus so that keyPressed receives arrow, edit and shortcut
     * keys.
     */
    public boolean isFocusable()
    {
        return true;
    }

    /* CENTER ON */
    /*******************************************************************************************
     * Zentriert die Map auf den gewünschten Mittelpunkt der Karte                             *
     *******************************************************************************************/
    public void centerOn (Coords center)
    {
        // Updates this view and the mini map together so both stay centered on the same hex;
        // miniMap must have been set with setMiniMap first.
        this.center = center;
        this.repaint();
        this.miniMap.center = center;
        this.miniMap.repaint();
    }

    // implements GAMELISTENER
    public void gameTurnChange (GameEvent e) { }
    /**
     * A full repaint is needed because new entities may be anywhere on the visible map.
     */
    public void gameNewEntities (GameEvent e)
    {
        repaint();
    }
    public void gameNewSettings (GameEvent e) { }
    public void gameNewPlayer (GameEvent e) { }
    public void gamePlayerDead (GameEvent e) { }

    // implements ENTITYLISTENER
    public void entityClanSelected (EntityEvent e) { }
    /**
     * Moves the cursor to the selected unit, centers only when its hex is off-screen, then redraws
     * the movement path.
     */
    public void entityUnitSelected (EntityEvent e)
    {
        Entity entity = e.getEntity ();

        // Entities without coordinates cannot be shown, so nothing changes.
        if (entity == null) return;
        Coords coords = entity.getCoords();
        if (coords == null) return;
        selectHex(coords);
        if (isInvisible(coords))
        {
            this.centerOn(coords);
        }
        // Den zuletzt gezeichneten Bewegungsbereich neu zeichnen
        if (this.lastMoveClip != null)
            this.repaint(this.lastMoveClip);
        // The path is shown only for movable units and only when the option shows the selected
        // unit's movement; otherwise lastMoveClip keeps its old value.
        if (entity instanceof MUnit && optionSet.displayMovement == OptionSet.DISPLAY_SELECTED_MOVEMENT)
        {
            MUnit munit = (MUnit) entity;
            if (munit.hasMovementOrders())
            {
                // The clip comes from the movement orders with this view as the geometry source,
                // so only the area the path covers is repainted.
                this.lastMoveClip = munit.getMovementOrders().getClipRect(this);
                if (this.lastMoveClip != null)
                    this.repaint(this.lastMoveClip);
            }
            else
                this.lastMoveClip = null;
        }
    }
    public void entityBuildingSelected (EntityEvent e) { }

    /* SELECT HEX */
    /*******************************************************************************************
     * wählt das gewünschte HEX aus                                                            *
     *******************************************************************************************/
    public void selectHex(Coords coord)
    {
        if (coord == null)
            return;
        // The old cursor's clip is taken before the cursor moves, so both the old and the new hex
        // are repainted and the red frame drawn by paintComponent moves cleanly.
        Rectangle clip = getClipRect(this.cursor);
        this.cursor = coord;
        Rectangle clip2 = getClipRect(this.cursor);
        repaint(clip);
        repaint(clip2);
    }

    // implements MapListener
    public void mapHexAction (MapEvent e)
    {
        // In GM mode a left click opens an edit dialog; Ctrl chooses the terrain formation,
        // otherwise the single hex is edited.
        if (optionSet.getMode() == OptionSet.MODE_GM)
        {
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
            {
                if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)	// Linke Maustaste mit Strg: Geländeformation
                {
                    // The dialog gets the formation at the hex, which may be null, and all
                    // formations on the map; a null editedGF after construction means nothing is
                    // inserted.
                    gdlg = new GFEditDialog(owner, this.map.getGFAtHex(e.getCoords()),e.getCoords(),this.map.getGFs());
                    if (gdlg.editedGF != null)
                    {
                        map.insertGF(gdlg.editedGF,true);
                    }
                }
                else
                                            // Linke Maustaste: Terrain
                {
                    // activeTerrain goes to the dialog as the starting terrain, which is used when
                    // the clicked hex is empty.
                    mdlg = new MapEditDialog(owner, this.map.getHexAt(e.getCoords()),e.getCoords(),this.activeTerrain);
                    if (mdlg.editedHex != null)
                    {
                        map.insertHex(mdlg.editedHex,true);
                    }
                }
            }
        }
        else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
            {
                // Outside GM mode a left click copies the hex from the game's full map into the
                // player's historic map; nothing happens without a historic map or a hex at that
                // position.
                if (historicMap != null && game.getMap().getHexAt(e.getCoords()) != null)
                {
                    // A new BasicHex is built from the game hex, so the historic map gets its own
                    // object.
                    historicMap.insertHex(new BasicHex (game.getMap().getHexAt(e.getCoords())), true);
                    this.repaint(this.getClipRect(cursor));
                }
            }
    }

    public void mapHexSelected (MapEvent e)
    {
        // Alt together with a selection also centers the view on the selected hex before the
        // cursor moves.
        if ((e.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK)
            this.centerOn(e.getCoords());
        this.selectHex(e.getCoords());
    }

    public void mapNewMap(MapEvent e)
    {
        repaint();
    }

    public void mapHexChanged(MapEvent e)
    {
        Rectangle clip;

        // Shift marks a formation change, which needs the larger formation clip; any other change
        // repaints only the hex.
        if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
            clip = this.getClipRectGF(e.getCoords());
        else
            clip = this.getClipRect(e.getCoords());

        repaint(clip);
    }

    // implements KeyListener
    public void keyPressed(KeyEvent e)
    {
        // Arrow keys do not move the cursor here; they pass the neighbouring coordinates to the
        // map as a key-select action with the modifiers, so the map's listeners decide what
        // happens, for example cursor (3,5) with Down sends (3,6).
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_DOWN:
                map.mapAction(new Coords(this.cursor.x, this.cursor.y + 1), Map.MAP_HEX_KEY_SELECT, e.getModifiers());
                break;
            case KeyEvent.VK_RIGHT:
                map.mapAction(new Coords(this.cursor.x + 1, this.cursor.y), Map.MAP_HEX_KEY_SELECT, e.getModifiers());
                break;
            case KeyEvent.VK_UP:
                map.mapAction(new Coords(this.cursor.x, this.cursor.y - 1), Map.MAP_HEX_KEY_SELECT, e.getModifiers());
                break;
            case KeyEvent.VK_LEFT:
                map.mapAction(new Coords(this.cursor.x - 1, this.cursor.y), Map.MAP_HEX_KEY_SELECT, e.getModifiers());
                break;
            // B and E switch display options and show the returned status text in the Myra window,
            // then repaint everything because every unit may change.
            case KeyEvent.VK_B:
                ((Myra)this.owner).addStatus(this.optionSet.toggleDisplayMovement());
                repaint();
                break;
            case KeyEvent.VK_C:
                // Ctrl+C copies the terrain under the cursor into a new template object, so later
                // template edits leave that hex alone; plain C centers on a copy of the cursor so
                // center and cursor stay separate objects.
                if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
                {
                    BasicHex hex = map.getHexAt(this.cursor);
                    if (hex != null) activeTerrain = new Terrain(hex.getTerrain());
                }
                else
                    this.centerOn(new Coords(cursor));
                break;
            case KeyEvent.VK_E:
                ((Myra)this.owner).addStatus(this.optionSet.toggleDisplayUnit());
                repaint();
                break;
            case KeyEvent.VK_INSERT:
                // Shift+Alt must be tested first, because the Alt-only test below also matches
                // when Shift is held.
                if ((e.getModifiers() & (InputEvent.SHIFT_MASK | InputEvent.ALT_MASK)) == (InputEvent.SHIFT_MASK | InputEvent.ALT_MASK))
                {
                    // actionPerformed reads lastMenuClick, so the cursor hex's pixel position is
                    // stored first to make the shortcut act on the cursor instead of the last
                    // right-click point.
                    lastMenuClick = this.getHexLocationPoint(this.cursor);
                    this.actionPerformed(new ActionEvent(this,0,"SightMapAdd"));
                }
                else if ((e.getModifiers() & (InputEvent.ALT_MASK)) == (InputEvent.ALT_MASK))
                        {
                            lastMenuClick = this.getHexLocationPoint(this.cursor);
                            this.actionPerformed(new ActionEvent(this,0,"PlayerMapAdd"));
                        }
                break;
            case KeyEvent.VK_DELETE:
                if ((e.getModifiers() & (InputEvent.SHIFT_MASK | InputEvent.ALT_MASK)) == (InputEvent.SHIFT_MASK | InputEvent.ALT_MASK))
                {
                    lastMenuClick = this.getHexLocationPoint(this.cursor);
                    this.actionPerformed(new ActionEvent(this,0,"SightMapDelete"));
                }
                else if ((e.getModifiers() & (InputEvent.ALT_MASK)) == (InputEvent.ALT_MASK))
                        {
                            lastMenuClick = this.getHexLocationPoint(this.cursor);
                            this.actionPerformed(new ActionEvent(this,0,"PlayerMapDelete"));
                        }
                break;
        }

        // This second switch runs after the first one, so in GM mode Alt+Delete or
        // Shift+Alt+Delete also reaches the Delete case below.
        if (optionSet.getMode() == OptionSet.MODE_GM)
        {
            switch (e.getKeyCode())
            {
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    // Ctrl+Delete or Ctrl+Backspace removes the formation at the cursor and
                    // repaints everything because a formation can cover many hexes; without Ctrl
                    // only the hex is removed and repainted.
                    if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
                    {
                        map.removeGF(this.cursor);
                        repaint();
                    }
                    else
                    {
                        map.removeHex(this.cursor);
                        repaint(this.getClipRect(this.cursor));
                    }
                    break;
                case KeyEvent.VK_0:
                    // Keys 0 to 4 set the template's elevation directly; they never change an
                    // existing hex.
                    activeTerrain.setElevation(0);
                    break;
                case KeyEvent.VK_1:
                    activeTerrain.setElevation(1);
                    break;
                case KeyEvent.VK_2:
                    activeTerrain.setElevation(2);
                    break;
                case KeyEvent.VK_3:
                    activeTerrain.setElevation(3);
                    break;
                case KeyEvent.VK_4:
                    activeTerrain.setElevation(4);
                    break;
                case KeyEvent.VK_5:
                    // Switches a mode held by the GF class itself, so it affects every formation
                    // drawing, which is why the whole view is repainted.
                    GF.switchMappingMode();
                    repaint();
                    break;
                case KeyEvent.VK_PLUS:
                    // With no hex under the cursor the template is changed; otherwise the hex's
                    // terrain is changed in place and a MAP_HEX_CHANGED event with the key
                    // modifiers tells the map's listeners about it.
                    if (map.getHexAt(this.cursor) == null)
                    {
                        activeTerrain.increaseElevation();
                    }
                    else
                    {
                        map.getHexAt(this.cursor).getTerrain().increaseElevation();
                        map.processMapEvent(new MapEvent(this, this.cursor, null, MapEvent.MAP_HEX_CHANGED, e.getModifiers()));
                        // The explicit repaint of the cursor hex follows the event; with Shift
                        // held the event itself makes mapHexChanged repaint the larger formation
                        // clip.
                        repaint(this.getClipRect(cursor));
                    }
                    break;
                case KeyEvent.VK_MINUS:
                    if (map.getHexAt(this.cursor) == null)
                    {
                        this.activeTerrain.decreaseElevation();
                    }
                    else
                    {
                        map.getHexAt(this.cursor).getTerrain().decreaseElevation();
                        map.processMapEvent(new MapEvent(this, this.cursor, null, MapEvent.MAP_HEX_CHANGED, e.getModifiers()));
                        repaint(this.getClipRect(cursor));
                    }
                    break;
                case KeyEvent.VK_PAGE_UP:
                // Wechselt zum nächsten Geländetyp
                    if (map.getHexAt(this.cursor) == null)
                    {
                        this.activeTerrain.setNextType();
                    }
                    else
                    {
                        map.getHexAt(this.cursor).getTerrain().setNextType();
                        map.processMapEvent(new MapEvent(this, this.cursor, null, MapEvent.MAP_HEX_CHANGED, e.getModifiers()));
                        repaint(this.getClipRect(cursor));
                    }
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                // Wechselt zum vorherigen Geländetyp
                    if (map.getHexAt(this.cursor) == null)
                    {
                        this.activeTerrain.setPreviousType();
                    }
                    else
                    {
                        map.getHexAt(this.cursor).getTerrain().setPreviousType();
                        map.processMapEvent(new MapEvent(this, this.cursor, null, MapEvent.MAP_HEX_CHANGED, e.getModifiers()));
                        repaint(this.getClipRect(cursor));
                    }
                    break;
                case KeyEvent.VK_V:
                    if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
                    {
                        // Ctrl+V inserts a new hex at the cursor built from the template and keeps
                        // it in activeHex; without Ctrl, V does nothing.
                        activeHex = new BasicHex (cursor,activeTerrain);
                        map.insertHex(activeHex,true);
                        repaint(this.getClipRect(cursor));
                    }
                    break;
            }
        }
    }
    public void keyReleased(KeyEvent e)
    {
    }
    public void keyTyped(KeyEvent e)
    {
    }

    // implements MouseListener
    public void mousePressed(MouseEvent e)
    {
        // Taking focus on every press makes the following key strokes reach keyPressed.
        this.requestFocus();
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
                   // Rechte Maustaste
        {
            // The point is saved before the menu opens, because the menu's actions run later in
            // actionPerformed and read it from there.
            lastMenuClick = e.getPoint();
            if (optionSet.getMode() == OptionSet.MODE_GM)
                {
                    popupMenu.show(this, e.getPoint().x, e.getPoint().y);
                }
            else
                {
                    popupMenuGMPP.show(this, e.getPoint().x, e.getPoint().y);
                }
        }
        else
            map.mapAction(this.getCoordsAtPoint(e.getPoint()),Map.MAP_HEX_DRAG,e.getModifiers());
    }
    public void mouseReleased(MouseEvent e)
    {
        // A single click becomes a click action; any other click count is passed to the map as a
        // double click.
        if (e.getClickCount() == 1)
        {
            map.mapAction(this.getCoordsAtPoint(e.getPoint()),Map.MAP_HEX_CLICK,e.getModifiers());
        }
        else
        {
            map.mapAction(this.getCoordsAtPoint(e.getPoint()),Map.MAP_HEX_DOUBLECLICK,e.getModifiers());
        }
    }
    public void mouseEntered(MouseEvent e)
    {
    }
    public void mouseExited(MouseEvent e)
    {
    }
    public void mouseClicked(MouseEvent e)
    {
    }

    // implements MouseWheelListener
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        if ((e.getModifiers() & (InputEvent.CTRL_MASK)) == (InputEvent.CTRL_MASK))
            // zoomt nur mit gedrückter Strg-Taste
        {
            // Ctrl+wheel zooms in steps of a tenth of the scale, at least 1: scale 21 with
            // rotation 1 becomes 21 + 2 = 23, scale 5 becomes 6, and rotation -1 from 21 gives 19.
            this.setScale(this.getScale() + e.getWheelRotation() * Math.max(1, this.getScale() / 10));
            this.repaint();
        }

        else	if ((e.getModifiers() & (InputEvent.SHIFT_MASK)) == (InputEvent.SHIFT_MASK))
            // bewegt die Karte nach links oder rechts
        {
            // Shift+wheel scrolls sideways by one hex per wheel notch; centerOn keeps the mini map
            // in step.
            this.centerOn(new Coords(center.x + e.getWheelRotation(), center.y));
        }
        else
            // bewegt die Karte nach oben oder unten
        {
            this.centerOn(new Coords(center.x, center.y + e.getWheelRotation()));
        }
    }

    // implements PopupMenuListener
    public void popupMenuCanceled(PopupMenuEvent e) { }
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }

    // implements ActionListener
    public void actionPerformed(ActionEvent e)   // Aktionen der Popup-Menüs und Tastenkürzel
    {
        // The menu point is converted once up front; most commands stop at once when it lies off
        // the map or on a position without a hex.
        Coords coord = this.getCoordsAtPoint(lastMenuClick);

        if (e.getActionCommand() == "SetOUnit")
        {
            if (coord == null) return;
            else if (!map.hasHexAt(coord)) return;
            else if (optionSet.getMode() == OptionSet.MODE_GM)
                {
                    // In GM mode the owner is chosen in a dialog, which gets the click point;
                    // without a selection nothing is created.
                    pdlg = new SelectPlayerDialog (owner, game, lastMenuClick);
                    if (pdlg.getPlayer() != null)
                    {
                        OUnit ounit = new OUnit (pdlg.getPlayer(),coord);
                        pdlg.getPlayer().addEntity(ounit);
                        this.repaint();
                    }
                }
            else if (optionSet.getFocusedPlayer() != null)
                {
                    // In player mode the unit goes to the focused player, and game.updateMap is
                    // called for that player after the unit is added.
                    OUnit ounit = new OUnit (optionSet.getFocusedPlayer(),coord);
                    optionSet.getFocusedPlayer().addEntity(ounit);
                    game.updateMap(optionSet.getFocusedPlayer());
                    this.repaint();
                }
        }
        else if (e.getActionCommand() == "SetMUnit")
        {
            if (coord == null) return;
            else if (!map.hasHexAt(coord)) return;
            else
            {
                Player player;
                if (optionSet.getMode() == OptionSet.MODE_GM)
                {
                    pdlg = new SelectPlayerDialog (owner, game, lastMenuClick);
                    player =  pdlg.getPlayer();
                }
                else
                    player = optionSet.getFocusedPlayer();
                if (player != null)
                {
                    // The unit is added to the player before its edit dialog opens and taken out
                    // again when the dialog returns no edited unit.
                    MUnit munit = new MUnit (player,coord,999);
                    player.addEntity(munit);
                    if (new EditUnitDialog (owner, munit, coord, player).getMUnitEdited() == null)
                        player.removeEntity(munit);
                    // The game event is sent in both cases, so game listeners such as
                    // gameNewEntities repaint after creating or cancelling.
                    game.processGameEvent(new GameEvent(this,2,player,null));
                } }
        }

        else if (e.getActionCommand() == "Liberate")
        {
            if (coord == null) return;
            else if (!map.hasHexAt(coord)) return;
            else
                {
                    // The hex must exist on the current map, which is checked just before; the
                    // whole view is repainted afterwards.
                    map.getHexAt(coord).liberate();
                    this.repaint();
                }
        }

        else if (e.getActionCommand() == "SetBuilding")
        {
                if (coord == null) return;
                else if (!map.hasHexAt(coord)) return;
                else
                {
                    // With no building on the hex an owner is chosen and a castle-type standard
                    // building is offered for editing; it joins the owner's entities only if the
                    // dialog returns an edited building.
                    Building building = map.getHexAt(coord).getBuilding();
                    if (building == null)
                    {
                        pdlg = new SelectPlayerDialog (owner, game, lastMenuClick);
                        if (pdlg.getPlayer() != null)
                        {
                            Building newbuilding = new Building (pdlg.getPlayer(),coord);
                            newbuilding.setToStandard(Building.CASTLE);
                            bdlg = new EditBuildingDialog (owner, newbuilding, coord, pdlg.getPlayer());
                            if (bdlg.getBuildingEdited() != null)
                                pdlg.getPlayer().addEntity(newbuilding);
                        }
                    }
                    else
                        bdlg = new EditBuildingDialog (owner, building, building.getCoords(), building.getOwner());
                    this.repaint();
                }
        }
        else if (e.getActionCommand() == "TextDump")
                new TextView(owner, map.writeAsXML());
        else if (e.getActionCommand() == "PlayerMapAdd")
            {
                // The hex is copied from the game's full map into the historic map; the current
                // map is left as it is.
                if (historicMap == null || game.getMap().getHexAt(coord) == null) return;
                historicMap.insertHex(
                        new BasicHex (game.getMap().getHexAt(coord)),true);
            }
        else if (e.getActionCommand() == "PlayerMapDelete")
            {
                if (historicMap == null) return;
                // Removes the hex from both the current view and the historic map, and repaints
                // only that hex.
                map.removeHex(coord);
                historicMap.removeHex(coord);
                this.repaint(this.getClipRect(coord));
            }
        else if (e.getActionCommand() == "SightMapAdd")
            {
                if (historicMap == null || game.getMap().getHexAt(coord) == null) return;
                // The game's hex object itself goes into the current map, while the historic map
                // gets its own BasicHex built from it.
                map.insertHex(game.getMap().getHexAt(coord),true);
                historicMap.insertHex(
                        new BasicHex (game.getMap().getHexAt(coord)),true);
            }
        else if (e.getActionCommand() == "SightMapDelete")
            {
                // Removes the hex only from the current map and needs no historic map, unlike the
                // other player-map commands.
                map.removeHex(coord);
                this.repaint(this.getClipRect(coord));
            }

    }

    public Rectangle2D.Double getMapViewDimensions ()
    {
        Insets insets = this.getInsets();
        // The usable area is the component minus its border insets: an 800x600 view with a 2-pixel
        // border gives (2, 2, 796, 596).
        int breite = this.getWidth() - insets.left - insets.right;
        int hoehe = this.getHeight() - insets.top - insets.bottom;
        return new Rectangle2D.Double (insets.left, insets.top, breite, hoehe);
    }

    /*******************************************************************************************
     * Malt das MapPanel                                                                       *
     *******************************************************************************************/
    public void paintComponent(Graphics g1)
    {
        super.paintComponent(g1);
        Graphics2D g = (Graphics2D) g1;

        // Paints only the requested clip when Swing supplies one, which keeps the partial repaints
        // elsewhere in this class cheap; the time taken is printed to standard output.
        Rectangle clip = g1.getClipBounds();
        if (clip != null)
        {
            long startTime = System.currentTimeMillis();
            paintMap (g, this.map, new Rectangle2D.Double(clip.x,clip.y,clip.width,clip.height),optionSet);
            long duration = System.currentTimeMillis() - startTime;
            System.out.println("Repaint: " + duration + " Millisecs\n");

        }
        else
        {
            // Without a clip the whole inner area inside the insets is painted, as in
            // getMapViewDimensions.
            Insets insets = this.getInsets();
            int breite = this.getWidth() - insets.left - insets.right;
            int hoehe = this.getHeight() - insets.top - insets.bottom;
            paintMap (g, this.map, new Rectangle2D.Double(insets.left, insets.top, breite, hoehe),optionSet);
        }

        // The cursor frame is drawn after the map so it always lies on top of the hex contents.
        paintHex (g,cursor,new Color (255,0,0),null,null);
    }
}
