package alrolin.myra.basic;

import static org.junit.Assert.*;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What a step costs, and the BP a move order uses and leaves. */
public class MovementRulesTest {
	private Game game;
	private Player ab;
	private MUnit unit;

	@Before public void setUp() {
		// The month count is kept in user preferences, so each test starts from one month and
		// tearDown removes it again.
		MovementOrder.setMonthsPerTurn(1);
		game = new Game();
		ab = new Player(game);
		ab.setShortName("AB");
		game.addPlayer(ab);
		// a row of plains, all known to the player
		for (int x = 0; x <= 4; x++) hex(x, 0, Terrain.PLAIN, 1);
		unit = new MUnit(ab, new Coords(0, 0), 1);
		unit.setNo(1000);
		ab.addEntity(unit);
		unit.newMovementOrders(game.getMap());
		unit.getMovementOrders().parseDirs("2");
	}

	@After public void tearDown() {
		// Without this, a test that sets two months would leave that setting for later runs.
		Preferences.userNodeForPackage(MovementOrder.class).remove("monthsPerTurn");
	}

	private void hex(int x, int y, int type, int elevation) {
		BasicHex hex = new BasicHex(new Coords(x, y), new Terrain(type, elevation));
		game.getMap().insertHex(hex, true);
		// Costs depend on what the player knows, so each hex also goes into the player's historic
		// map as a copy.
		ab.getHistoricMap().insertHex(new BasicHex(hex), true);
	}

	private int cost(int x, int y, int dir) {
		return unit.getMovementOrders().movementCost(0, new Coords(x, y), dir);
	}

	@Test public void roadsRiversAndOwnLandChangeTheCost() {
		// A plain step costs 8, a road makes it 6, a river 11, a bridge brings it back to 8, and a
		// step onto own land costs 6.
		assertEquals(8, cost(0, 0, 2));
		game.getMap().getHexAt(new Coords(0, 0)).getTerrain().setRoad(2, true);
		assertEquals(6, cost(0, 0, 2));
		game.getMap().getHexAt(new Coords(1, 0)).getTerrain().setRiver(2, true);
		assertEquals(11, cost(1, 0, 2));
		game.getMap().getHexAt(new Coords(1, 0)).getTerrain().setBridge(2, true);
		assertEquals(8, cost(1, 0, 2));
		ab.addEntity(new OUnit(ab, new Coords(3, 0)));
		assertEquals(6, cost(2, 0, 2));
		// land the player has never seen costs more
		game.getMap().insertHex(new BasicHex(new Coords(0, 1), new Terrain(Terrain.PLAIN, 1)), true);
		// (0,1) is on the game map but not on the historic one.
		assertEquals(MovementOrder.MC_ALL, cost(0, 0, 3));
		assertEquals(MovementOrder.MC_TARGET_DOES_NOT_EXIST, cost(0, 0, 5));
	}

	@Test public void climbingAndWaterLimitLandUnits() {
		hex(1, 0, Terrain.PLAIN, 2);
		hex(2, 0, Terrain.PLAIN, 3);
		hex(3, 0, Terrain.WATER, 0);
		// one level up or down costs more
		assertEquals(15, cost(0, 0, 2));
		assertEquals(11, cost(1, 0, 5));
		assertEquals(MovementOrder.MC_MOVE_IMPOSSIBLE, cost(2, 0, 2));
		// two levels at once are too steep
		hex(1, 0, Terrain.PLAIN, 3);
		assertEquals(MovementOrder.MC_MOVE_IMPOSSIBLE, cost(0, 0, 2));
		// a flying unit crosses water and climbs as it likes
		unit.setRS(MUnit.IS_FLYING, 1);
		// Flying lifts the water limit, but the climb still costs 15.
		assertEquals(6, cost(2, 0, 2));
		assertEquals(15, cost(0, 0, 2));
	}

	@Test public void shipsSailOnWaterOnly() {
		hex(0, 1, Terrain.WATER, 0);
		hex(1, 1, Terrain.WATER, 0);
		hex(2, 1, Terrain.DEEP_SEA, 0);
		hex(3, 2, Terrain.DEEP_SEA, 0);
		hex(2, 2, Terrain.DEEP_SEA, 0);
		hex(1, 2, Terrain.DEEP_SEA, 0);
		hex(0, 2, Terrain.DEEP_SEA, 0);
		unit.setRace(MUnit.SHIP);
		unit.setCoords(0, 1);
		// For ships, a shore step costs 5, a step along the own shore 4 and open sea 6.
		assertEquals(MovementOrder.MC_MOVE_IMPOSSIBLE, cost(0, 1, 1));
		// along the shore
		assertEquals(5, cost(0, 1, 2));
		// along the own shore
		ab.addEntity(new OUnit(ab, new Coords(1, 0)));
		assertEquals(4, cost(0, 1, 2));
		// open sea
		assertEquals(6, cost(1, 2, 2));
	}

	@Test public void aStepThatTakesAllBPCostsWhatTheMonthHasLeft() throws Exception {
		MovementOrder.setMonthsPerTurn(2);
		Coords first = new Coords(0, 0).translated("2");
		game.getMap().insertHex(new BasicHex(first.translated("3"), new Terrain(Terrain.PLAIN, 2)), true);
		MovementOrder order = unit.getMovementOrders();
		order.parseDirs("23");
		// With two months a turn, the step that takes all BP is counted as 15, so the order uses
		// step + 15.
		assertEquals(MovementOrder.MC_ALL, order.movementCost(1, first, 3));
		int step = order.movementCost(0, new Coords(0, 0), 2);
		assertEquals(step + 15, order.calcUsedBP());
		order.initMovement();
		// The debug text lists each step as its direction, a tab and its cost.
		assertTrue(order.movementDebug().contains("\n2\t" + step + "\t"));
		assertTrue(order.movementDebug().contains("\n3\t15\t"));
	}

	@Test public void ordersUseTheirBPAndMayNotGoOverBudget() throws Exception {
		MovementOrder order = unit.getMovementOrders();
		order.deleteAll();
		assertEquals(15, unit.getBP());
		order.append(2);
		// 15 BP less one plain step of 8 leaves 7.
		assertEquals(8, order.getUsedBP());
		assertEquals(7, order.getFreeBP());
		assertTrue(order.canMoveFurther());
		order.append(2);
		// A second step brings the total to 16, one over budget, so no further step is allowed.
		assertEquals(16, order.calcUsedBP());
		assertEquals(-1, order.getFreeBP());
		assertFalse(order.canMoveFurther());
		order.deleteLast();
		assertEquals(8, order.getUsedBP());
		// an order that leaves the map is impossible, never within budget
		order.parseDirs("5");
		// Leaving the map gives the error code as used BP and a negative free count.
		assertEquals(MovementOrder.MC_TARGET_DOES_NOT_EXIST, order.calcUsedBP());
		assertTrue(order.getFreeBP() < 0);
		order.parseDirs("2");
		assertEquals(8, order.calcUsedBP());
		// a step that takes all BP uses the whole month
		game.getMap().insertHex(new BasicHex(new Coords(0, 1), new Terrain(Terrain.PLAIN, 1)), true);
		order.parseDirs("3");
		// A step into land the player has not seen uses all 15 BP and leaves 0.
		assertEquals(15, order.calcUsedBP());
		assertEquals(0, order.getFreeBP());
		// more BP when riding, and twice a month's with two months a turn
		unit.setRS(MUnit.IS_MOUNTED, 1);
		assertEquals(30, unit.getBP());
		MovementOrder.setMonthsPerTurn(2);
		// Mounted BP of 30 times two months is 60, less the 15 used leaves 45.
		assertEquals(45, order.getFreeBP());
		try {
			order.append(7);
			fail();
		} catch (MovementException e) {
			assertEquals("Direction 7 out of range", e.getMessage());
		}
		// the parsed orders keep the directions only
		order.parseDirs("2 3 0 7");
		// Spaces, 0 and 7 are dropped.
		assertEquals("23", order.getOrders());
	}
}
