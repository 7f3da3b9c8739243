/*
 * Holds one game's map, player list and turn number, and builds each player's view, reports and
 * turn results from them. addPlayer and removePlayer keep the player Vector in step and tell
 * registered GameListeners about joins and departures. updateMap rebuilds a player's sight map
 * from where their entities stand and adds it to that player's historic map, and writeGame calls
 * it for every player before saving. executeMovements runs a turn in three phases: it prepares
 * every unit's movement orders, advances them step by step while collecting encounters and
 * sightings, then finalises them and returns a text report. readGame and writeGame use a short
 * line-based index file that sits beside a shared map file and one file per player.
 */
package alrolin.myra.basic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/* **************************************************************************
 *
 * Ein Spiel inkl. Spielern, Karte etc.
 *
 * **************************************************************************/

public class Game {
	
	/*** MEMBER VARIABLES ***/
	
	protected Map map;
	/**
	 * Public, so code that adds to it directly skips addPlayer's short-name check and its join
	 * event.
	 */
	public Vector players;
	
	private Vector entities;		// alle Entitäten
	
	/**
	 * Both listener lists are notified in the order they were registered.
	 */
	private Vector gameListeners;
	private Vector entityListeners;
	
	/**
	 * Set only by readGame and the Hashtable constructor in this class, and saved by writeGame and
	 * writeAsXML.
	 */
	private int turn;
	
	/**
	 * Resolved in the game file's directory for both reading and writing, whatever name the index
	 * file holds.
	 */
	public static final String mapFileName = "general.map";
	
	/*** PUBLICS ***/
	
	public Game() {
		map = new Map();
		players = new Vector();
		entities = new Vector();
		gameListeners = new Vector();
		entityListeners = new Vector();
		turn = 0;
	}
	
	public Map getMap() { return map; }
	public void setMap(Map newMap) { map = newMap; }
	
	public int getTurn() { return turn; }
	
	/**
	 * Linear search in list order that returns the first player Player.isShortName accepts, or
	 * null if none does.
	 */
	public Player getPlayer(String shortName) {
		Enumeration playerEnum = players.elements();
		while (playerEnum.hasMoreElements()) {
			Player ply = (Player)playerEnum.nextElement();
			if (ply.isShortName(shortName)) return ply;
		}
		return null;
	}
	
	public void addPlayer(Player ply) {
		if (ply == null) return;
		// Null players and short names already taken are ignored silently, so only a player that
		// is really added fires the type-3 event, which goes to gameNewPlayer.
		if (getPlayer(ply.getShortName()) != null) return;
		
		players.add(ply);
		processGameEvent(new GameEvent(this, 3, ply, ply.getShortName() + " joined the game." ));
	}
	
	public Enumeration getPlayers() {
		return players.elements();
	}

	public boolean hasPlayer(Player ply) {
		return players.contains(ply);
	}
	
	public void removePlayer(Player ply) {
		// Hands the leaving player's entities to the player with short name "SL" before the type-5
		// event (gamePlayerDead) goes out, so listeners still see the player in the list.
		ply.removeAllEntities(getPlayer("SL"), null);
		processGameEvent(new GameEvent(this, 5, ply, ply.getShortName() + " leaves the game."));
		players.remove(ply);
	}
	
	/**
	 * The caller must not have called next() for this element yet, because this method calls it.
	 * Removing through Iterator.remove lets readGame clear the Vector while iterating over it
	 * without a ConcurrentModificationException.
	 */
	public void removePlayer(Iterator iter) {
		Player ply = (Player)iter.next();
		ply.removeAllEntities(getPlayer("SL"), null);
		processGameEvent(new GameEvent(this, 5, ply, ply.getShortName() + " leaves the game."));
		iter.remove();

	}

	public void updateMap(Player ply) {
		Map pmap = ply.getSightMap();
		// The sight map is rebuilt from scratch each time, so hexes no longer in view drop out of
		// it, while the historic map below only gains entries.
		pmap.clear();
		for (Enumeration e = ply.getEntities(); e.hasMoreElements();) {
			Entity e2 = (Entity) e.nextElement();
			
			BasicHex hex = map.getHexAt(e2.getCoords());		//visible
			// With negative sight, the entity's own hex is inserted as a new BasicHex built from
			// the map hex and flagged not visible.
			if (e2.getSight() < 0) hex = new BasicHex(hex);		//visible = false
			
			pmap.insertHex(hex, (e2.getSight() >= 0));
			pmap.insertGF(map.getGFAtHex(e2.getCoords()), true);
			
			// Walks hex rings of radius i from 1 to terrainSight. For each of the six directions j
			// and k from 1 to i, the path string is (i-k) steps of j followed by k steps of j%6+1.
			// For example, i=2 and j=3 give "34" and "44", so each ring yields 6*i coordinates.
			for (int i = 1; i <= e2.getTerrainSight(); i++) {
				// steps
				for (int j = 1; j <= 6; j++) {
					// direction = j
					for (int k = 1; k <= i; k++) {
						// steps on this direction = k
						StringBuffer strb = new StringBuffer();
						for (int m = i; m > k; m--) strb.append(j);
						for (int m = k; m > 0; m--) strb.append(j%6 + 1);
						Coords c = e2.getCoords().translated(strb.toString());
						
						if (map.canSee(e2.getCoords(), c)) {
							hex = map.getHexAt(c);				//visible
							// Hexes inside terrain sight but beyond sight are inserted as new
							// BasicHex objects and flagged not visible. Hexes within sight are
							// inserted as the map's own hex and flagged visible.
							if (i > e2.getSight()) hex = new BasicHex(hex);	//visible = false
							pmap.insertHex(hex, (i <= e2.getSight()));
						}
						// The GF is inserted even when canSee rejects the hex, so it is added for
						// every ring coordinate.
						pmap.insertGF(map.getGFAtHex(c), true);
					}
				}
			}
		}
		
		// Vergangenheit...
		for (Enumeration e = pmap.getGFs(); e.hasMoreElements();) {
			GF gf = (GF)e.nextElement();
			ply.getHistoricMap().insertGF(new GF(gf), true);
		}
		for (Enumeration e = pmap.getHexes(); e.hasMoreElements();) {
			BasicHex hex = (BasicHex)e.nextElement();
			ply.getHistoricMap().insertHex(new BasicHex(hex), true);
		}
		
		ply.setSightMap(pmap);
	}
	
	/**
	 * Returns true if, at step month, the unit sees a hex that its owner's historic map lacks and
	 * that no earlier step reached. It returns false for a null unit, owner or order, or when
	 * month is past the end of the order string, and true when there is no historic map.
	 */
	public boolean unitMapsNewTerrain(MUnit u, int month) {
		
		if (u == null) return false;
		Player ply = u.getOwner();
		if (ply == null) return false;
		
		MovementOrder order = u.getMovementOrders();
		if (order == null) return false;
		Coords c = new Coords(u.getCoords());
		String orderstring = order.getOrders();
		// A null order string counts as empty, so the length check below returns false for it.
		if (orderstring == null) orderstring = "";
		// Also guarantees that substring(month, month+1) further down is in range.
		if (month >= orderstring.length()) return false;	// Unit is gone...
		
		// Alle relevanten Felder in monatlicher Reihenfolge abklappern.
		Map pmap = ply.getHistoricMap();
		if (pmap == null) return true;	// jedes Feld ist neu
	
		// Holds hexes first seen at steps 0 to month-1. newHexes.contains depends on
		// Coords.equals.
		Vector newHexes = new Vector();
		for (int i = 0; i < month; i++) {
			// Step i moves by the i-th order character. With month=2, characters 0 and 1 are
			// walked here and character 2 is applied after the loop.
			Coords c2 = c.translated(orderstring.substring(i,i+1));
			// Hier muss u.getCoords() zur Ermittlung der Sichtweite dienen!!!
			for (int j = 1; j <= u.getTerrainSight(); j++) {
				for (int k = 1; k <= 6; k++) {
					for (int l = 1; l <= j; l++) {
						// steps on this direction = k
						StringBuffer strb = new StringBuffer();
						for (int m = j; m > l; m--) strb.append(k);
						for (int m = l; m > 0; m--) strb.append(k%6 + 1);
						// Uses the same ring path scheme as updateMap, centred on the position
						// after this step.
						Coords seen = c2.translated(strb.toString());
						if (map.canSee(c2, seen)
							&& !pmap.hasHexAt(seen)
							&& !newHexes.contains(seen)) {
							newHexes.add(seen);
						}
					}
				}
			}
			// Later steps start from the position this step reached.
			c=c2; // maintain last known coord
		}
		
		// Neue Felder im letzten (potenziell unvollständigen) Monat?
		c = c.translated(orderstring.substring(month, month+1));
		for (int j = 1; j <= u.getTerrainSight(); j++) {
			for (int k = 1; k <= 6; k++) {
				for (int l = 1; l <= j; l++) {
						// steps on this direction = k
						StringBuffer strb = new StringBuffer();
						for (int m = j; m > l; m--) strb.append(k);
						for (int m = l; m > 0; m--) strb.append(k%6 + 1);

					Coords seen = c.translated(strb.toString());
					if (map.canSee(c, seen)
						&& !pmap.hasHexAt(seen)
						&& !newHexes.contains(seen)) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null for a null player. Otherwise it returns a tab-separated table with one row per
	 * MUnit, and other entity kinds are skipped.
	 */
	public String reportUnits(Player ply) {
		if (ply == null) return null;
		
		StringBuffer strb = new StringBuffer();
		strb.append("Nr.\tOrt\tStärke\t\tAusbildung\tBP\tBonus\tBefehl / Besonderes\n");
		
		for (Enumeration e = ply.getEntities(); e.hasMoreElements();) {
			Entity e2 = (Entity) e.nextElement();
			
			if (e2 instanceof MUnit) {
				MUnit u = (MUnit)e2;
				
				strb.append(u.toString());
				strb.append("\t");
				strb.append(map.toGFKF(u.getCoords()));
				strb.append("\t");
				strb.append(u.whatsInIt());
				strb.append("\t");
				// A dash stands in for an RS of 0 or less, for a missing recruitment place, and
				// for a unit without orders.
				if (u.getRS() > 0) strb.append(u.whatRS());
				else strb.append("-");
				strb.append("\t");
				strb.append(u.getBP());
				strb.append("\t");
				if (u.whereRecruited == null) strb.append("-");
				else strb.append(u.whereRecruited.getAbbreviation());
				strb.append("\t");
				if (u.hasOrders()) strb.append(u.getOrders());
				else strb.append("-");
				strb.append("\n");
			}
		}
		
		return new String(strb.toString());
	}
	
	/**
	 * Returns null for a null player. Otherwise it returns a land table built from OUnits and a
	 * building table, followed by totals. Buildings add to both the overall population and the
	 * settlement population.
	 */
	public String reportTaxes(Player ply) {
		if (ply == null) return null;
		
		StringBuffer strb = new StringBuffer();
		int kfs = 0;
		int einwohner = 0;
		int einwohnerInSies = 0;
		int taxes = 0;
		
		strb.append("Landbesitz:\n");
		strb.append("Ort\tTerrain\tEinw.\tSteuern\tBesonderes\n");
		
		for (Enumeration e = ply.getEntities(); e.hasMoreElements();) {
			Entity e2 = (Entity) e.nextElement();
			
			if (e2 instanceof OUnit) {
				OUnit u = (OUnit)e2;
				if (u == null) continue;
				BasicHex hex = map.getHexAt(u.getCoords());
				// An OUnit without a hex or terrain at its coordinates is left out of the rows and
				// out of the kfs count.
				if (hex == null) continue;
				Terrain terrain = hex.getTerrain();
				if (terrain == null) continue;
				
				kfs++;
				
				strb.append(map.toGFKF(u.getCoords()));
				strb.append("\t");
				strb.append(terrain.getAbbreviation());
				strb.append("\t");
				strb.append(terrain.getInhabitants());
				einwohner += terrain.getInhabitants();
				strb.append("\t");
				strb.append(terrain.getTaxes());
				taxes += terrain.getTaxes();
				strb.append("\t");
				strb.append("\n");
			}
		}
		
		strb.append("\nGebäude:\n");
		strb.append("Ort\tTyp\tName\tEinw.\tSteuern\tBesonderes\n");
		
		for (Enumeration e = ply.getEntities(); e.hasMoreElements();) {
			Entity e2 = (Entity) e.nextElement();
			
			if (e2 instanceof Building) {
				Building b = (Building)e2;
				if (b == null) continue;
				
				strb.append(map.toGFKF(b.getCoords()));
				strb.append("\t");
				strb.append(b.getNameOfKind());
				strb.append("\t");
				strb.append(b.getName());
				strb.append("\t");
				strb.append(b.getInhabitants());
				einwohner += b.getInhabitants();
				einwohnerInSies += b.getInhabitants();
				strb.append("\t");
				strb.append(b.getTaxes());
				taxes += b.getTaxes();
				strb.append("\t");
				strb.append("\n");
			}
		}
		
		strb.append("\nGesamte KF: \t\t" + kfs + "\n");
		strb.append("Gesamte Einwohner:\t" + einwohner + "\n");
		// Integer percentage, printed only when the population is positive so there is no division
		// by zero. For example, 1 of 3 inhabitants prints 33%.
		if (einwohner > 0) strb.append(" davon in Ansiedlungen:\t" + einwohnerInSies + " (" + (100*einwohnerInSies/einwohner) + "%)\n");
		strb.append("Gesamte Steuern: \t" + taxes + "\n");
		
		return new String(strb.toString());
	}
	
	/**
	 * Returns null for a null player. Otherwise it returns one row per Building with BWP,
	 * inhabitants and taxes, followed by those three totals.
	 */
	public String reportBuildings(Player ply) {
		if (ply == null) return null;
		
		StringBuffer strb = new StringBuffer();
		int bwp = 0;
		int einwohner = 0;
		int taxes = 0;
		
		strb.append("Ort\tTyp\tName\tBWP\tEinw.\tSteuern\n");
		
		for (Enumeration e = ply.getEntities(); e.hasMoreElements();) {
			Entity e2 = (Entity) e.nextElement();
			
			if (e2 instanceof Building) {
				Building b = (Building)e2;
				
				strb.append(map.toGFKF(b.getCoords()));
				strb.append("\t");
				strb.append(b.getNameOfKind());
				strb.append("\t");
				strb.append(b.getName());
				strb.append("\t");
				strb.append(b.getBWP());
				bwp += b.getBWP();
				strb.append("\t");
				strb.append(b.getInhabitants());
				einwohner += b.getInhabitants();
				strb.append("\t");
				strb.append(b.getTaxes());
				taxes += b.getTaxes();
				strb.append("\n");
			}
		}
		
		strb.append("\nGesamte BWP: \t\t" + bwp + "\n");
		strb.append("Gesamte Einwohner:\t" + einwohner + "\n");
		strb.append("Gesamte Steuern: \t" + taxes + "\n");
		
		return new String(strb.toString());
	}
	
	public String executeMovements(JFrame parentFrame) {
		// Both per-player arrays are indexed by position in players, so the list must not change
		// while this method runs.
		StringBuffer[] strbs = new StringBuffer[players.size()];
		
		Vector allEntities = new Vector();
		Vector encounters = new Vector();
		// Units whose initMovement throws stay blocked for the whole turn and are neither advanced
		// nor finalised.
		Vector blockedUnits = new Vector();	// Einheiten, deren Bewegung nicht vorbereitet werden kann
		Vector[] allSightings = new Vector[players.size()];
		
		int i = -1;

		// MovementOrder.initMovement() alle Entities.
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			Player ply = (Player) e.nextElement();
			// i tracks the position of ply in players so it matches the index of strbs and
			// allSightings.
			i++;
			
			strbs[i] = new StringBuffer();
			allSightings[i] = new Vector();

			// Mache eine Liste allerbekannten Lebensformen, die überprüft werden
			allEntities.clear();

			// private Sichtungen
			strbs[i].append("--- Anfängliche Sichtungen " + ply.toString() + " ------------------\n");
			
			for (Enumeration e2 = ply.getEntities(); e2.hasMoreElements();) {
				Entity eP = (Entity) e2.nextElement();
				// falls eP eine MUnit ist: Marschbefehl vorbereiten, Fehler melden
				if (eP instanceof MUnit) {
					MUnit u = (MUnit)eP;
					try {
						// A MovementException here records the message and blocks the unit. The
						// sighting checks below still run for it.
						if (u.hasMovementOrders()) u.getMovementOrders().initMovement();
					}
					catch (MovementException ex) {
						strbs[i].append(ex.getMessage() + "\n");
						blockedUnits.add(u);
					}
				}
				
				// Enumeration: Entities aller Feinde
				for (Enumeration e5 = players.elements(); e5.hasMoreElements();) {
					Player plf = (Player)e5.nextElement(); // player feind
					if (plf.equals(ply)) continue;
					for (Enumeration e3 = plf.getEntities(); e3.hasMoreElements();) {
						Entity eF = (Entity) e3.nextElement(); 
						// falls unit/building: in Sichtbereich von eP?
						if (eF instanceof MUnit || eF instanceof Building) {
							// falls in Sichtweite von eP und entdeckt: meldet
							if (eP.getSight() >= eP.getCoords().distance(eF.getCoords())
								&& eP.detects(eF)) {
								// falls bisher noch nicht gemeldet
								// oder auf gleichem Feld
								if (	   !allEntities.contains(eF)
									|| (eP.getCoords().equals(eF.getCoords()))) {
									// füge zur Liste
									if (eP instanceof OUnit) {
										strbs[i].append("Das Volk in "
											+ map.toGFKF(eP.getCoords())
											+ " sieht "
											+ eF.toString()
											+ " auf "
											+ map.toGFKF(eF.getCoords())
											+ "\n");
									}
									else {
										strbs[i].append(eP.toString()
											+ " in "
											+ map.toGFKF(eP.getCoords())
											+ " sieht "
											+ eF.toString()
											+ " auf "
											+ map.toGFKF(eF.getCoords())
											+ "\n");
									}
									allEntities.add(eF);
								}
							}
						}
					}
				}
			}
			strbs[i].append("\n==== BEGEGNUNGEN ====\n\n");
		}
		
		// Kalenderbewegungen
		Vector unitsMoved = new Vector();
		// Runs 30 steps per value of getMonthsPerTurn(). For example, a value of 2 gives month = 1
		// to 60.
		for (int month = 1; month <= (30*MovementOrder.getMonthsPerTurn()); month++) {
			// pro Kalendermonat
			unitsMoved.clear();
			// MovementOrder.advance(month) alle Entities
			i = -1;
			for (Enumeration e = players.elements(); e.hasMoreElements();) {
				Player ply = (Player) e.nextElement();
				i++;
				for (Enumeration e2 = ply.getEntities(); e2.hasMoreElements();) {
					Entity eP = (Entity) e2.nextElement();
					if (eP instanceof MUnit) {
						if (((MUnit)eP).hasMovementOrders() && !blockedUnits.contains(eP)) {
							MUnit u = (MUnit)eP;
							try {
								// A MovementException during advance only appends the message, and
								// the unit is tried again at the next step.
								u.getMovementOrders().advance(month);
								unitsMoved.add(eP);
							}
							catch(MovementException ex) {
								strbs[i].append(ex.getMessage());
							}
						}
					}
				}
			}
			
			// Sichtungen und Begegnungen dieses Kalendermonats
			i = -1;
			for (Enumeration e = players.elements(); e.hasMoreElements();) {
				Player ply = (Player) e.nextElement();
				i++;

				// Mache eine Liste allerbekannten Lebensformen
				allEntities.clear();
				
				for (Enumeration e2 = ply.getEntities(); e2.hasMoreElements();) {
					Entity eP = (Entity) e2.nextElement();
					
					// abwesende Entities überspringen
					if ((eP instanceof MUnit && ((MUnit)eP).isGone(month) && !blockedUnits.contains(eP))
						|| (eP instanceof TUnit && !((TUnit)eP).wasHereOn(month)))
						continue;
					
					// Enumeration: alle Entitäten von Feinden
					for (Enumeration e3 = players.elements(); e3.hasMoreElements();) {
						Player plf = (Player)e3.nextElement();
						if (plf.equals(ply)) continue;
						for (Enumeration e4 = plf.getEntities(); e4.hasMoreElements();) {
							Entity eF = (Entity) e4.nextElement();
						
							// eF: keine MUnit/OUnit, TUnit nur falls in diesem Monat anwesend
							if ((eF instanceof MUnit || eF instanceof OUnit)
								|| (eF instanceof TUnit && !((TUnit)eF).wasHereOn(month)))
								continue;
							
							// falls eF in Sichtweite von eP
							if (eP.getSight() >= eP.getCoords().distance(eF.getCoords())
								&& eP.detects(eF)) {
	
								// MEHRFACHBEGEGNUNGEN
								// Begegnung, was heißt das? Eine Truppe trifft eine
								// zweite. Eigentlich egal, ob mehrmals, das ist lange
								// vorher schon bekannt. Daher begenet jede Truppe
								// nochmal jeder anderen.
	
								// sammle alle Entities
								
								if (eP instanceof TUnit && eF instanceof TUnit) {
									// sind sie beide auf dem selben Feld?
									if (eP.getCoords().distance((eF.getCoords())) == 0) {
										// encounters covers all players and all steps, so a pair
										// that Encounter.equals already matches is reported only
										// once per turn.
										Encounter en = new Encounter(eP, eF);
										// noch nicht behandelt
										//wichtig mit Vector.contains()
										if (!encounters.contains(en)) {
											// als behandelt listen
											encounters.add(en);
											// melden
											strbs[i].append("Am " + month + ".: "
												+ eP.toString() + " in "
												+ map.toGFKF(eP.getCoords())
												+ " begegnet "
												+ eF.toString() + " auf "
												+ map.toGFKF(eF.getCoords())
												+ ".\n");
										}
									}
								}
								
								// und schließlich auch sichtbar auf der Sichtungenliste
								// falls nicht erneut melden
								if (!allSightings[i].contains(eF)) {
									// Each player's sightings are deduplicated across the whole
									// turn and are listed only in the final summary.
									allSightings[i].add(eF);
								}
							} // wenn eF in Sichtweite
						}
					} // wenn plF in Enum.
				}
			}
		} // kalender

		// finalizeMovement() alle Entities
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			Player ply = (Player) e.nextElement();
			for (Enumeration e2 = ply.getEntities(); e2.hasMoreElements();) {
				Entity eP = (Entity) e2.nextElement();
				// Only units that were advanced are finalised, which skips units without orders
				// and blocked units.
				if (eP instanceof MUnit &&
					((MUnit)eP).hasMovementOrders() && !blockedUnits.contains(eP)) {
					((MUnit)eP).getMovementOrders().finalizeMovement();
				}
			}
		}
		
		//ausgeben
		
		StringBuffer buffer = new StringBuffer();
		// For each player in list order, appends that player's log and then their sightings sorted
		// by VecSort, with contents in brackets for MUnits and TUnits.
		for (int j = 0; j < players.size(); j++) {
			buffer.append(strbs[j]);
			buffer.append("\n-=-=-=- Gesamte Sichtungen -=-=-=-\n");
			// Sortiere Sichtungen
			VecSort.sort(allSightings[j]);
			// Füge sie in String ein
			for (Enumeration e = allSightings[j].elements(); e.hasMoreElements();) {
				Entity eP = (Entity) e.nextElement();
				buffer.append(eP.toString());
				if (eP instanceof MUnit)
					buffer.append("[" + ((MUnit)eP).whatsInIt() + "]");
				else if (eP instanceof TUnit)
					buffer.append("[" + ((TUnit)eP).getUnit().whatsInIt() + "]");
				buffer.append(" in " + map.toGFKF(eP.getCoords()) + "\n");
			}
			buffer.append("\n-=-=-=-=-=-=-=-\n");
		}
		return new String(buffer.toString());
	}
	
	/**
	 * Gives every player's MUnits new movement orders built from the current map through
	 * newMovementOrders.
	 */
	public void clearAllMovement() {
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			for (Enumeration e2 = ((Player)e.nextElement()).getEntities(); e2.hasMoreElements();) {
				Entity eP = (Entity) e2.nextElement();
				if (eP instanceof MUnit) {
				 ((MUnit) eP).newMovementOrders(map);
				}
			}
		}
	}
	
	// Event Management
	
	public void addGameListener(GameListener gamel) {
		gameListeners.addElement(gamel);
	}
	
	public void removeGameListener(GameListener gamel) {
		gameListeners.removeElement(gamel);
	}
	
	/**
	 * Maps type codes to callbacks: 1 is turn change, 2 new entities, 3 new player, 4 new settings
	 * and 5 player dead. Any other type is ignored.
	 */
	public void processGameEvent(GameEvent gevent) {
		GameListener gamel;
		for(Enumeration e = gameListeners.elements(); e.hasMoreElements();) {
			gamel = (GameListener)e.nextElement();
			switch(gevent.getType()) {
				
				case 1: gamel.gameTurnChange(gevent); break;
				case 2: gamel.gameNewEntities(gevent); break;
				case 5: gamel.gamePlayerDead(gevent); break;
				case 3: gamel.gameNewPlayer(gevent); break;
				case 4: gamel.gameNewSettings(gevent); break;
				default: break;
			}
		}
	}
	
	public void addEntityListener(EntityListener entl) {
		entityListeners.addElement(entl);
	}
	
	public void removeEntityListener(EntityListener entl) {
		entityListeners.removeElement(entl);
	}
	
	/**
	 * Dispatches clan, unit and building selection events to their callbacks, and ignores other
	 * types.
	 */
	protected void processEntityEvent(EntityEvent entevt) {
		EntityListener entl;
		for(Enumeration e = entityListeners.elements(); e.hasMoreElements();) {
			entl = (EntityListener)e.nextElement();
			switch(entevt.getType()) {
				
				case EntityEvent.ENTITY_CLAN_SELECTED: entl.entityClanSelected(entevt); break;
				case EntityEvent.ENTITY_UNIT_SELECTED: entl.entityUnitSelected(entevt); break;
				case EntityEvent.ENTITY_BUILDING_SELECTED: entl.entityBuildingSelected(entevt); break;
				default: break;
			}
		}
	}
	
	// Input/Output
	
	public boolean readGame(File file) throws IOException {
		BufferedReader br =
			new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		
		String line = null;
		
		line = br.readLine(); // Version
		try {
			// The value is checked only for being a number. An empty file gives a null line, and
			// parseInt throws NumberFormatException on null, so the method returns false.
			Integer.parseInt(line); // throws Number Format Ex,
		}
		catch (NumberFormatException e) {
			br.close();
			return false;
		}
		line = br.readLine(); // Turn Number
		try {
			// The turn is assigned before the later checks, so a bad player count still leaves the
			// new turn and the newly read map in place.
			turn = Integer.parseInt(line); // throws Number Format Ex,
		}
		catch (NumberFormatException e) {
			br.close();
			return false;
		}
		// The name is read only to move past the line, and the map always comes from mapFileName.
		line = br.readLine(); // Filename of mapfile
		
		File mapfile = new File(	file.getAbsoluteFile().getParent() + File.separator +
									Game.mapFileName);
		map.read(mapfile);
		line = br.readLine(); // Number of players

		int plNum;
		Player ply;
		
		try {
			plNum = Integer.parseInt(line);
		}
		catch (NumberFormatException e) {
			br.close();
			return false;
		}
		
		// Removes every current player through the iterator variant, so each fires a leave event
		// and hands over their entities before the new players load.
		for (Iterator i = players.iterator(); i.hasNext();) removePlayer(i);
		
		
		for(int i = 1; i <= plNum; i++) {
			line = br.readLine();
			File plyfile = new File(file.getAbsoluteFile().getParent() + File.separator + line);
			ply = new Player(this);
			ply.read(plyfile);
			// A loaded player whose short name is already present is dropped by addPlayer.
			addPlayer(ply);
		}
		
		br.close();
		return true;
	}
	
	/**
	 * Writes the layout readGame expects, with a version of 0, and saves the map and each player's
	 * file into this file's directory.
	 */
	public void writeGame(File file) throws IOException {
		BufferedWriter bw =
		new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
		
		String line = null;
		
		line = String.valueOf(0); // Version
		bw.write(line);
		bw.newLine();
		line = String.valueOf(turn); // Current turn
		bw.write(line);
		bw.newLine();
		line = Game.mapFileName; // Filename of mapfile
		bw.write(line);
		bw.newLine();
		
		File mapfile = new File(	file.getAbsoluteFile().getParent() + File.separator +
									Game.mapFileName);
									
		map.write(mapfile);
		line = String.valueOf(players.size()); // Number of players
		bw.write(line);
		bw.newLine();
		for(Enumeration e = players.elements(); e.hasMoreElements();) {
			Player ply = (Player)e.nextElement();
			// Refreshes the player's sight and historic maps before the player file is written.
			updateMap(ply);
			line = ply.getShortName() + ".player"; // Filename of every player
			bw.write(line);
			bw.newLine();

			File plyfile = new File(file.getAbsoluteFile().getParent() + File.separator + ply.getShortName() + ".player");
			ply.write(plyfile);
		}
		bw.flush();
		bw.close();
	}
	
	/**
	 * Builds a GAME element with a turn attribute, then the map's XML, or an empty MAP element
	 * when there is no map, then each player's XML in list order.
	 */
	public String writeAsXML() {
		StringBuffer strb = new StringBuffer();
		
		strb.append(" <GAME ");
		strb.append("turn =\"" + turn + "\" ");
		strb.append(">\n");
		
		if (map != null)
			strb.append(map.writeAsXML());
		else strb.append("<MAP></MAP>");
		
		for(Enumeration e = players.elements(); e.hasMoreElements();) {
			Player ply = (Player)e.nextElement();
			strb.append(ply.writeAsXML());
		}
		
		strb.append(" </GAME>\n");
		
		return strb.toString();
	}
	

	public Game(Hashtable ht) {
		this();
		// Looks the turn up under "turn" first and then under "TURN", and uses 0 when it is
		// missing or does not parse.
		String newString = (String)ht.get(new String("turn"));
		if (newString == null) {
			newString = (String)ht.get(new String("TURN"));
		}
			
		if (newString == null) turn = 0;
		else {
			try { turn = Integer.parseInt(newString); }
			catch (Exception e) { turn = 0; }
		}
	}
}
