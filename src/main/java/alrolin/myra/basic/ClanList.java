/*
 * Shows the game's players in a single-selection Swing list sorted by short name and keeps that
 * selection in step with clan-selection events on the game. Selecting a row, or gaining focus
 * while a row is selected, sends an ENTITY_CLAN_SELECTED event carrying the player's short name;
 * clearing the selection sends one with a null name. Incoming clan events move the list's
 * selection to match. The list is rebuilt from game.getPlayers() when a player is added or dies,
 * and map events and the other entity events are accepted but ignored.
 */
package alrolin.myra.basic;

import alrolin.myra.Myra;
import alrolin.myra.client.OptionSet;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClanList
extends JList
implements FocusListener, GameListener, MapListener, ListSelectionListener, EntityListener {
//----------------------------------------------------------------------
//	Fields
//----------------------------------------------------------------------
	private DefaultListModel clanListModel;
	private Game game;
	private Frame owner;
	private OptionSet optionSet;

//----------------------------------------------------------------------
//	Constructor
//----------------------------------------------------------------------
	public ClanList(Frame frame, Game newGame) {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
		clanListModel = new DefaultListModel();
		setModel(clanListModel);

		game = newGame;
		// frame must be a Myra instance or this cast throws ClassCastException.
		optionSet = ((Myra)frame).getOptionSet();

		// add listeners
		game.addGameListener(this);
		// The constructor only registers listeners; the list stays empty until initialize runs.
		game.addEntityListener(this);
		game.getMap().addMapListener(this);
		addListSelectionListener(this);
		addFocusListener(this);
	}
	
//----------------------------------------------------------------------
//	adding Listeners and graphic/map manipulation
//----------------------------------------------------------------------
	public void setMap(Map map) {
		// Adds a listener on the given map without removing the one registered on the game's map.
		map.addMapListener(this);
	}
	
	public void initialize() {
		clanListModel.clear();

		// Insertion sort: each player goes before the first entry whose short name compares
		// greater, otherwise at the end. Example: inserting C into [B, D] fails C < B, passes C <
		// D, and lands at position 1. compareTo is case-sensitive, and equal names go after
		// existing ones.
		for (Enumeration players = game.getPlayers(); players.hasMoreElements();) {
			Player player = (Player)players.nextElement();
			String playerName = player.getShortName();
			int position = clanListModel.getSize();
			// sort player into list alphabetically ...
			for (int countInsert = 0 ; countInsert != position ; countInsert++) {
				if (playerName.compareTo(((Player)clanListModel.get(countInsert)).getShortName()) < 0) {
					position = countInsert;
					break;
				}
			}
			clanListModel.add(position, player);
		}
	}
//----------------------------------------------------------------------
//	Focus Listener Methods
//----------------------------------------------------------------------
	public void focusGained(FocusEvent event) {
		if (getSelectedValue() != null) {
			game.processEntityEvent(new EntityEvent(this, null, null, ((Player)getSelectedValue()).getShortName(), EntityEvent.ENTITY_CLAN_SELECTED, 0));
		}
	}
	
	public void focusLost(FocusEvent event) {}
//----------------------------------------------------------------------
//	Game Listener Methods
//----------------------------------------------------------------------
	public void gameTurnChange(GameEvent event) {}
	
	public void gameNewEntities(GameEvent event) {}
	
	public void gameNewSettings(GameEvent event) {}
	
	public void gameNewPlayer(GameEvent event) {
		initialize();
	}

	public void gamePlayerDead(GameEvent event) {
		initialize();
		// After the rebuild, the dead player is removed if game.getPlayers() still lists it;
		// removeElement does nothing when it is absent.
		clanListModel.removeElement(event.getPlayer());
	}
//----------------------------------------------------------------------
//	Map Listener Methods
//----------------------------------------------------------------------
	public void mapHexAction(MapEvent event) {}

	public void mapHexSelected(MapEvent event) {}

	public void mapNewMap(MapEvent event) {}

	public void mapHexChanged(MapEvent event) {}
//----------------------------------------------------------------------
//	List Listener Method
//----------------------------------------------------------------------
    public void valueChanged(ListSelectionEvent event) {
		// Intermediate events while a selection change is still in progress are skipped, so only
		// the final selection is broadcast.
		if (event.getValueIsAdjusting() == true) {
			return;
		}
		if (isSelectionEmpty()) {
			// Both branches call optionSet.focusEntity(null); only the event's short name differs.
			game.processEntityEvent(new EntityEvent(this, null, null, null, EntityEvent.ENTITY_CLAN_SELECTED, 0));
			optionSet.focusEntity(null);
		} else {
			game.processEntityEvent(new EntityEvent(this, null, null, ((Player)getSelectedValue()).getShortName(), EntityEvent.ENTITY_CLAN_SELECTED, 0));
			optionSet.focusEntity(null);
		}
	}
//----------------------------------------------------------------------
//	Entity Listener Methods
//----------------------------------------------------------------------
	public void entityClanSelected(EntityEvent event) {
		// These checks return without changing anything when the list already matches the event.
		// If the game delivers this list's own event back to it, the early returns stop the
		// selection from being set and broadcast again.
		if (event.getShortName() == null) {
			if (isSelectionEmpty()) {return;}
			else {
				clearSelection();
				return;
			}
		}
		else {
			// Players are compared by reference, not by equals.
			if (game.getPlayer(event.getShortName()) == getSelectedValue()) {return;}
			else {
				// Passing true also scrolls the selected row into view.
				setSelectedValue(game.getPlayer(event.getShortName()), true);
				return;
			}
		}
	}

	public void entityUnitSelected(EntityEvent event) {}
	public void entityBuildingSelected(EntityEvent event) {}
}
