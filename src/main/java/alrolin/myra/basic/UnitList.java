package alrolin.myra.basic;

import alrolin.myra.Myra;
import alrolin.myra.client.OptionSet;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A JList that displays a list of units. It always lists all units of a whole
 * player if it is the focused entity.
 */
public class UnitList extends JList 
							 implements	GameListener, 
										MapListener, 
										ListSelectionListener, 
										EntityListener, 
										FocusListener, 
									    MouseListener,
									    KeyListener,
									    ActionListener
{
	private DefaultListModel unitListModel;
	private Game game;
	private Map map=null;
	private JPopupMenu popupMenu;
	private Frame owner;
	private OptionSet optionSet;
	private Object lastInvokedOn;
	/** Last entity that was clicked on by the right mouse button */
	public Entity lastMenuClick;
	
	/** Creates the unit list and registers it as listener at the game and its map
	 * @param owner object that is associated with the unit list and that may be used for
	 * any kind of callbacks. Must be an instance of alrolin.myra.Myra.
	 * @param game the game where this unit list is to display data for
	 */ 
	public UnitList( Frame owner, Game game ) {
		super();
		this.owner = owner;
		// The owner must be a Myra; any other Frame makes this cast throw ClassCastException.
		optionSet = ((Myra) owner).getOptionSet();
		// Single selection, so getSelectedValue is the one entity that key, focus and selection
		// handlers act on.
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		unitListModel = new DefaultListModel();
		setModel( unitListModel );
		this.game = game;
		game.addGameListener( this );
		game.addEntityListener( this );
		map = this.game.getMap();
		this.game.getMap().addMapListener( this );
		addListSelectionListener( this );
		addKeyListener( this );
		addMouseListener( this );
		addFocusListener( this );
		popupMenu = new JPopupMenu();
		lastMenuClick = null;
	}
	
	/** Inserts a new map to get region names
	 * and other data from 
	 * @param map the map to use
	 */
	public void setMap( Map map ) {
		if( map != null ) {
			if( this.map != null ) {
			}
			this.map = map;
			// mapNewMap can pass the map already held, so this check keeps the list from being
			// registered twice and updated twice per event.
			if( !this.map.isMapListener( this ) ) {
				this.map.addMapListener( this );
			}
		}
	}
	
	/** Initializes the unit list */
	public void initialize() {
		unitListModel.clear();
	}
	
	/** used to initialize the popup menu 
	 * @param point coordinates of clicked point 
	 */
	public boolean initPopupMenu( Point point ) {
		// The menu is rebuilt on every right click, so items built for an earlier entity never
		// remain.
		popupMenu.removeAll();
		// JList gives -1 only for an empty list; a click below the last row picks the nearest row.
		int entityIndex = locationToIndex( point );
		if( entityIndex == -1 ) return false;
		Entity entity = (Entity) unitListModel.getElementAt( entityIndex );
		if( entity == null ) return false;
		// Kept for actionPerformed, which runs only after the popup item is chosen.
		lastMenuClick = entity;
		JMenuItem deleteMenuItem = new JMenuItem("Löschen");
		deleteMenuItem.addActionListener( this );
		deleteMenuItem.setActionCommand("DeleteEntity");
		popupMenu.add( deleteMenuItem );
		if( ( entity instanceof MUnit ) || ( entity instanceof Building ) ) {
			JMenuItem editMenuItem = new JMenuItem("Bearbeiten");
			editMenuItem.addActionListener( this );
			editMenuItem.setActionCommand("EditEntity");
			popupMenu.add( editMenuItem );
		}
		// Move is offered only for MUnit, because actionPerformed casts to MUnit for this command.
		if( entity instanceof MUnit ) {
			JMenuItem editMenuItem = new JMenuItem("Bewegen");
			editMenuItem.addActionListener( this );
			editMenuItem.setActionCommand("MoveEntity");
			popupMenu.add( editMenuItem );
		}
		if( ( entity instanceof MUnit ) || ( entity instanceof Building ) ) {
			JMenuItem chownMenuItem = new JMenuItem("Eigentümer wechseln");
			chownMenuItem.addActionListener( this );
			chownMenuItem.setActionCommand("ChownEntity");
			popupMenu.add( chownMenuItem );
		}
		popupMenu.pack();
		return true; 
	}
	
	/** Fills the list with the entities of the given player.
	 * Buildings come first sorted by name, then units sorted by number,
	 * then all other entities.
	 * @param player the player this list is to be charged for 
	 */
	public void chargeList( Player player ) {
		if ( player == null ) {
			initialize();
		} else {
			initialize();
			// Remembered so gameNewEntities can reload the same player; a null player clears the
			// list but leaves the previous source in place.
			lastInvokedOn = player;
			// The model holds buildings first, then MUnits, then everything else, in the order
			// entities are met. Each entity is inserted at its place, so no separate sort pass is
			// needed.
			if ( player.hasEntities() ) {
				Enumeration e = player.getEntities();
				while( e.hasMoreElements() ) {
					Entity entity = (Entity)e.nextElement();
					if ( entity instanceof OUnit ) {
						// Every bit of UNITLIST_OUNITS must be set; OUnits are appended and stay
						// behind buildings and MUnits.
						if ( ( optionSet.unitListOUnits & OptionSet.UNITLIST_OUNITS ) == OptionSet.UNITLIST_OUNITS ) {
							unitListModel.addElement( entity );
						}
						continue;
					}
					if ( entity instanceof Building ) {
						// Starting at the size means the building goes to the end if no later
						// position is found.
						int i = unitListModel.getSize();
						String newName = ((Building)entity).getName();
						for ( int j=0; j!=i; j++ ) {
							Entity compared = ((Entity)unitListModel.get( j ));
							if ( compared instanceof Building ) {
								// Strictly less, so a name equal to an existing one goes after it.
								// Example: existing "A","C" plus new "B" gives "A","B","C".
								if ( newName.compareTo( ((Building)compared).getName() ) < 0 ) {
									i = j;
									break;
								}
							} else {
								// The first non-building ends the building block, so new buildings
								// never land after units.
								i = j;
								break;
							}
						}
						unitListModel.add( i, entity );
						continue;
					}
					if ( entity instanceof MUnit ) {
						int i = unitListModel.getSize();
						int newNumber = ((MUnit)entity).getNumber();
						for ( int j=0; j!=i; j++ ) {
							Entity compared = ((Entity)unitListModel.get( j ));
							// Buildings always stay ahead of units.
							if ( compared instanceof Building ) continue;
							if ( compared instanceof MUnit ) {
								if ( newNumber < ((MUnit)compared).getNumber() ) {
									i = j;
									break; 
								}
							} else {
								// The first entity that is neither building nor MUnit ends the
								// unit block, so other entities stay at the tail.
								i = j;
								break;
							}
						}
						unitListModel.add( i, entity );
						continue;
					}
					unitListModel.addElement( entity );
				}
			}
		}
	}
	
	/** Fills the list with the entities of the given region.
	 * @param region the region this list is to be charged for 
	 */
	public void chargeList( Region region ) {
		if ( region == null ) {
			initialize();
		} else {
			initialize();
			lastInvokedOn = region;
			if ( region.hasEntities() ) {
				Enumeration e = region.getEntities();
				while( e.hasMoreElements() ) {
					Entity entity = (Entity)e.nextElement();
					if ( entity instanceof OUnit ) {
						if ( ( optionSet.unitListOUnits & OptionSet.UNITLIST_OUNITS ) == OptionSet.UNITLIST_OUNITS ) {
							unitListModel.addElement( entity );
						}
					} else unitListModel.addElement( entity );
				}
			}
		}
	}
	
	/** implementation of MouseListener */
	public void mousePressed( MouseEvent e ) {
		// The popup opens on press, and only when the press hit a list row.
		if( ( e.getModifiers() & InputEvent.BUTTON3_MASK ) == InputEvent.BUTTON3_MASK ) {
			if( initPopupMenu( e.getPoint() ) ) { 
				popupMenu.show( this, e.getPoint().x, e.getPoint().y );
			}
		}
	}
	/** implementation of MouseListener */
	public void mouseReleased( MouseEvent e ) {		
	}
	/** implementation of MouseListener */
	public void mouseEntered( MouseEvent e ) {
	}
	/** implementation of MouseListener */
	public void mouseExited( MouseEvent e ) {
	}
	/** implementation of MouseListener */
	public void mouseClicked( MouseEvent e ) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		switch( e.getKeyCode() ) {
			// 'C' centers the main view on the selected entity.
			case KeyEvent.VK_C:
				if( !isSelectionEmpty() ) {
					Entity entity = (Entity) getSelectedValue();
					( (Myra) owner ).centerViewOn( entity.getCoords() );
				}
				break;
			default:
				break;
		}
	}
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased( KeyEvent e ) {
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped( KeyEvent e ) {
		
	}
 
 	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent e ) {
		// No command does anything until a popup has been opened on an entity.
		if( lastMenuClick == null ) return;
		if( e.getActionCommand() == "DeleteEntity" ) {
			// The entity is taken from its owner first, then from the list; the list is not
			// reloaded.
			lastMenuClick.getOwner().removeEntity( lastMenuClick );
			unitListModel.removeElement( lastMenuClick );
		}
		else if( e.getActionCommand() == "MoveEntity" ) {
			// The cast holds because "MoveEntity" is only offered for MUnit.
			MUnit unit = (MUnit) lastMenuClick;
			try {
				new EditMovementDialog( owner , unit.getMovementOrders(), unit, map );
			} catch ( MovementException me ) {
				JOptionPane.showMessageDialog( owner, me.getMessage() );
			}
		}
		else if( e.getActionCommand() == "EditEntity" ) {
			if( lastMenuClick instanceof Building ) {
				new EditBuildingDialog( owner, ( Building ) lastMenuClick, lastMenuClick.getCoords(), lastMenuClick.getOwner() );
			} else if( lastMenuClick instanceof MUnit ) {
				new EditUnitDialog( owner, ( MUnit ) lastMenuClick, lastMenuClick.getCoords(), lastMenuClick.getOwner() );
			}
		}
		else if( e.getActionCommand() == "ChownEntity" ) {
			// A null result means no player was chosen, and ownership stays unchanged.
			Player newP = new SelectPlayerDialog( owner, game, null ).getPlayer();
			if( newP != null ) lastMenuClick.getOwner().transferEntityTo( lastMenuClick, newP );
		}
		// Repaints after every command so edits made in the dialogs show in the list.
		repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Regaining focus announces the current selection again, so other views follow this list.
		if( getSelectedValue() == null ) return;
		game.processEntityEvent( new EntityEvent(  
													this, 
													null,
													( Entity ) getSelectedValue(),
													getSelectedValue().toString(), 
													EntityEvent.ENTITY_UNIT_SELECTED,
													0 ) );
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost( FocusEvent e ) {
	}
 
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.GameListener#gameTurnChange(alrolin.myra.basic.GameEvent)
	 */
	public void gameTurnChange(GameEvent e) {
		
	}
 
 	/* (non-Javadoc)
	 * @see alrolin.myra.basic.GameListener#gameNewEntities(alrolin.myra.basic.GameEvent)
	 */
	public void gameNewEntities(GameEvent e) {
		// Reloading clears the model, so the current selection is lost.
		if ( lastInvokedOn != null ) {
			if ( lastInvokedOn instanceof Region ) {
				chargeList( (Region) lastInvokedOn );
			} else if ( lastInvokedOn instanceof Player ) {
				chargeList( (Player) lastInvokedOn );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.GameListener#gameNewSettings(alrolin.myra.basic.GameEvent)
	 */
	public void gameNewSettings(GameEvent e) {
		
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.GameListener#gameNewPlayer(alrolin.myra.basic.GameEvent)
	 */
	public void gameNewPlayer(GameEvent e) {
		
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.GameListener#gamePlayerDead(alrolin.myra.basic.GameEvent)
	 */
	public void gamePlayerDead(GameEvent e) {

	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.MapListener#mapHexAction(alrolin.myra.basic.MapEvent)
	 */
	public void mapHexAction(MapEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.MapListener#mapHexSelected(alrolin.myra.basic.MapEvent)
	 */
	public void mapHexSelected(MapEvent e) {
		BasicHex h = ( ( Map )e.getSource() ).getHexAt( e.getCoords() );
		// Coordinates with no hex leave the list as it is.
		if( h != null ) {
			chargeList( h );
		}
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.MapListener#mapNewMap(alrolin.myra.basic.MapEvent)
	 */
	public void mapNewMap(MapEvent e) {
		setMap( e.getMap() );
	}
	
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.MapListener#mapHexChanged(alrolin.myra.basic.MapEvent)
	 */
	public void mapHexChanged(MapEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged( ListSelectionEvent e ) {
		// Intermediate events during a drag are ignored; only the final selection is broadcast.
		if( e.getValueIsAdjusting() ) return;
		else {
			if( isSelectionEmpty() ) {
				// An empty selection is broadcast as a null entity so listeners drop their focus
				// too.
				optionSet.focusEntity( null );
				game.processEntityEvent( new EntityEvent( this, null, null, null, EntityEvent.ENTITY_UNIT_SELECTED, 0 ) );
			} else {
				// The option set is updated before the event, so listeners reading it see the new
				// entity.
				optionSet.focusEntity( (Entity) getSelectedValue() );
				game.processEntityEvent( new EntityEvent( 	this, 
															null,
															( Entity ) getSelectedValue(),
															getSelectedValue().toString(), 
															EntityEvent.ENTITY_UNIT_SELECTED,
															0 ) );
			}
		}
	}
 
 	/* (non-Javadoc)
	 * @see alrolin.myra.basic.EntityListener#entityClanSelected(alrolin.myra.basic.EntityEvent)
	 */
	public void entityClanSelected( EntityEvent e ) {
		if( e.getShortName() == null ) {
			if( isSelectionEmpty() ) return;
			// Clearing the selection fires valueChanged, which broadcasts the empty selection.
			clearSelection();
		} else {
			// The same player is not reloaded, so the current selection survives.
			if( game.getPlayer( e.getShortName() ) == lastInvokedOn ) return;
			chargeList( game.getPlayer( e.getShortName() ) );
		}
	}

	/* (non-Javadoc)
	 * @see alrolin.myra.basic.EntityListener#entityUnitSelected(alrolin.myra.basic.EntityEvent)
	 */
	public void entityUnitSelected(EntityEvent e) {
	} 
	/* (non-Javadoc)
	 * @see alrolin.myra.basic.EntityListener#entityBuildingSelected(alrolin.myra.basic.EntityEvent)
	 */
	public void entityBuildingSelected(EntityEvent e) {
	}

}
