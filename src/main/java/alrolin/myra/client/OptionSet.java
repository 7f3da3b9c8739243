/*
 * Holds the map client's display settings, its GM-or-player mode, the current game and the focused
 * player and entity. The constructor fills each display setting from the per-user preference node,
 * falls back to the system node and then to a built-in default, and also sets two process-wide
 * values in MovementOrder and GF. The toggle methods cycle a setting and write the new value back
 * to the user node so it lasts past a restart. Focusing a player also switches the mode, so mode
 * and focused player change together.
 */
package alrolin.myra.client;

import alrolin.myra.basic.Entity;
import alrolin.myra.basic.GF;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.MovementOrder;
import alrolin.myra.basic.Player;

import java.util.prefs.Preferences;

public class OptionSet {
	/**
	 * The constructor assigns this again, and setMode accepts only MODE_GM or MODE_PLAYER.
	 */
	public int clientMode = MODE_GM; // either gm or player
	
	public static final int MODE_GM = 1;
	public static final int MODE_PLAYER = 2;
	/**
	 * Exclusive upper bound: setMode accepts v only when MODE_GM <= v < MODE_MAX, so only 1 or 2.
	 */
	public static final int MODE_MAX = 3;

	// DISPLAY FLAGS & STRINGS FOLLOW
	
	public static final int DISPLAY_NO_MOVEMENT = 0;
	public static final int DISPLAY_ALL_MOVEMENT = 1;
	public static final int DISPLAY_SELECTED_MOVEMENT = 2;
	/**
	 * Modulus for toggleDisplayMovement, so the setting cycles 0, 1, 2, 0.
	 */
	public static final int DISPLAY_MOVEMENT_MAX = 3;
	/**
	 * Indexed by displayMovement; its order must match the DISPLAY_*_MOVEMENT values 0 to 2.
	 */
	public static final String displayMovementName[] = { "Keine Bewegungen werden anzeigt.", "Alle Bewegungen werden anzeigt.", "Bewegungen der angewählten Einheit werden angezeigt." };
	public int displayMovement;

	public static final int DISPLAY_NO_UNITS = 0;
	public static final int DISPLAY_ALL_UNITS = 1;
	public static final int DISPLAY_SELECTED_UNIT = 2;
	public static final int DISPLAY_UNITS_MAX = 3;
	/**
	 * Indexed by displayUnits, in the order DISPLAY_NO_UNITS, DISPLAY_ALL_UNITS,
	 * DISPLAY_SELECTED_UNIT.
	 */
	public static final String displayUnitsName[] = { "Keine Einheiten werden eingezeichnet.", "Alle Einheiten werden eingezeichnet.", "Die angewählte Einheit wird eingezeichnet." };
	public int displayUnits;

	public static final int DISPLAY_NO_OWNERSHIP = 0;
	public static final int DISPLAY_OWNERSHIP = 1;
	public static final String displayOwnershipName ="Landbesitz anzeigen";
	public int displayOwnership;
	public static final int DISPLAY_NO_COASTLINE = 0;
	public static final int DISPLAY_COASTLINE = 1;
	public static final String displayCoastlineName ="Küstenlinie anzeigen";
	/**
	 * Holds one of the DISPLAY_*_COASTLINE values, loaded under the "displayTerrain" key.
	 */
	public int displayTerrain;

	public static final int DISPLAY_NO_NUMBERS = 0;
	/**
	 * GF and KF are 1 and 2, so they act as separate bits; the default 1+2=3 turns both on.
	 */
	public static final int DISPLAY_GF_NUMBERS = 1;
	public static final int DISPLAY_KF_NUMBERS = 2;
	public static final String displayKFNumbersName ="KF Nummern anzeigen";
	public static final String displayGFNumbersName ="GF Nummern anzeigen";
	/**
	 * 0 shows no numbers, 1 GF only, 2 KF only, 3 both.
	 */
	public int displayNumbers;
	
	public static final int DISPLAY_NO_BUILDINGS = 0;
	public static final int DISPLAY_SETTLEMENTS = 1;
	public static final int DISPLAY_INFRASTRUCTURE = 2;
	public static final String displayBuildingsName ="Ansiedlungen anzeigen";
	public static final String displayInfrastructureName ="Infrastruktur anzeigen";
	/**
	 * Same bit scheme: 1 settlements, 2 infrastructure, and 3, the default, both.
	 */
	public int displayBuildings;

	// UNITLIST FLAGS
	
	public static final int UNITLIST_NO_OUNITS = 0;
	public static final int UNITLIST_OUNITS = 1;
	public int unitListOUnits;
	
	// PERTURN
	
	public Game currentGame = null;
	
	// FOCUS FLAGS
	
	public Player playerFocused = null;

	public Entity entityFocused = null;

	// Constructor

	public OptionSet(int mode) {
		// Each setting is read from this user node first; if the key is absent there, from the
		// system node; if both lack it, the constant default applies.
		Preferences prefsUser = Preferences.userNodeForPackage(OptionSet.class);
		Preferences prefsSystem = Preferences.systemNodeForPackage(OptionSet.class);
		// Any value other than MODE_GM, an invalid one included, takes the player branch.
		if (mode == MODE_GM ) {
			// GM
			
			clientMode = MODE_GM;

			displayMovement = prefsUser.getInt("displayMovement",prefsSystem.getInt("displayMovement",DISPLAY_SELECTED_MOVEMENT));
			displayUnits = prefsUser.getInt("displayUnits",prefsSystem.getInt("displayUnits",DISPLAY_SELECTED_UNIT));
			displayOwnership = prefsUser.getInt("displayOwnership",prefsSystem.getInt("displayOwnership",DISPLAY_OWNERSHIP));
			displayNumbers = prefsUser.getInt("displayNumbers",prefsSystem.getInt("displayNumbers",DISPLAY_GF_NUMBERS+DISPLAY_KF_NUMBERS));
			displayTerrain = prefsUser.getInt("displayTerrain",prefsSystem.getInt("displayTerrain",DISPLAY_COASTLINE));
			displayBuildings = prefsUser.getInt("displayBuildings",prefsSystem.getInt("displayBuildings",DISPLAY_SETTLEMENTS+DISPLAY_INFRASTRUCTURE));

			playerFocused = null;

			entityFocused = null;
		}
		else {
			// Player
			
			clientMode = MODE_PLAYER;

			displayMovement = prefsUser.getInt("displayMovement",prefsSystem.getInt("displayMovement",DISPLAY_SELECTED_MOVEMENT));
			displayUnits = prefsUser.getInt("displayUnits",prefsSystem.getInt("displayUnits",DISPLAY_SELECTED_UNIT));
			displayOwnership = prefsUser.getInt("displayOwnership",prefsSystem.getInt("displayOwnership",DISPLAY_OWNERSHIP));
			displayNumbers = prefsUser.getInt("displayNumbers",prefsSystem.getInt("displayNumbers",DISPLAY_GF_NUMBERS+DISPLAY_KF_NUMBERS));
			displayTerrain = prefsUser.getInt("displayTerrain",prefsSystem.getInt("displayTerrain",DISPLAY_COASTLINE));
			displayBuildings = prefsUser.getInt("displayBuildings",prefsSystem.getInt("displayBuildings",DISPLAY_SETTLEMENTS+DISPLAY_INFRASTRUCTURE));

			playerFocused = null;

			entityFocused = null;
		}

		// These set static values on MovementOrder and GF, so they reach every user of those
		// classes in the process. The user node comes from those classes' package, but the
		// fallback is the system node of this package; the final defaults are 2 months per turn
		// and GF_HAS_4_HEXES_ON_TOP.
		MovementOrder.setMonthsPerTurn(Preferences.userNodeForPackage(MovementOrder.class).getInt("monthsPerTurn",prefsSystem.getInt("monthsPerTurn", 2)));
		GF.setMappingMode(Preferences.userNodeForPackage(GF.class).getInt("mappingMode", prefsSystem.getInt("mappingMode", GF.GF_HAS_4_HEXES_ON_TOP)));

	}

	public int getMode() {
		return clientMode;
	}

	public void setMode(int aMode) {
		// An out-of-range value is ignored and the current mode stays.
		if (aMode >= MODE_GM && aMode < MODE_MAX)
			clientMode = aMode;
	}

	public Game getGame() {
		return currentGame;
	}
	
	public void setGame(Game aGame) {
		currentGame = aGame;
	}

	public Player getFocusedPlayer() {
		return playerFocused;
	}
	
	public void focusPlayer(Player newFocusTarget) {
		// A player is focusable only if a game is set and that game reports the player; otherwise
		// the focus is cleared and the client returns to GM mode, so passing null leaves player
		// view.
		if (newFocusTarget != null && currentGame != null && currentGame.hasPlayer(newFocusTarget)) {
			setMode(MODE_PLAYER);
			playerFocused = newFocusTarget;
		}
		else {
			setMode(MODE_GM);
			playerFocused = null;
		}
	}

	public Entity getFocusedEntity() {
		return entityFocused;
	}
	
	public void focusEntity(Entity newFocusTarget) {
		entityFocused = newFocusTarget;
	}

	public String toggleDisplayUnit() {
		// Advance and wrap: 2 becomes 3, and 3 % DISPLAY_UNITS_MAX gives 0.
		displayUnits++;
		displayUnits %= DISPLAY_UNITS_MAX;
		Preferences prefsUser = Preferences.userNodeForPackage(OptionSet.class);
		// Stored so the next OptionSet built reads this choice instead of the default.
		prefsUser.putInt("displayUnits",displayUnits);
		// The text describes the new state, for showing to the user.
		return new String(displayUnitsName[displayUnits]);
	}

	public String toggleDisplayMovement() {
		displayMovement++;
		// Same cycle as toggleDisplayUnit: 0, 1, 2, then back to 0.
		displayMovement %= DISPLAY_MOVEMENT_MAX;
		Preferences prefsUser = Preferences.userNodeForPackage(OptionSet.class);
		prefsUser.putInt("displayMovement",displayMovement);
		return new String(displayMovementName[displayMovement]);
	}
	
}
