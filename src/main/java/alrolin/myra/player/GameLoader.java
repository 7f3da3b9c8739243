package alrolin.myra.player;

import alrolin.myra.basic.BasicHex;
import alrolin.myra.basic.Coords;
import alrolin.myra.basic.GF;
import alrolin.myra.basic.Game;
import alrolin.myra.basic.Map;
import alrolin.myra.basic.Terrain;
import alrolin.qdxml.DocHandler;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Class for loading Games from XML Files
 * The current model is pushed on a stack at each element start and
 * popped again at its end, so the object hierarchy mirrors the
 * nesting of the XML elements.
 */ 

public class GameLoader implements DocHandler {
	
	/**
	 * Null outside a document, so startDocument must come before any startElement.
	 */
	Stack stack;
	Object model;

	/**
	 * Constructor for a GameLoader object with an existing game.
     */
	public GameLoader(Game g) {
		model = g;
	}
	
	public void text(String txt) {
		// no text elements used in XML game file
	}

	/**
	 * Every element pushes, including unknown ones, which leave the model unchanged. This keeps
	 * each pop in endElement balanced.
	 */
	public void startElement(String name, Hashtable attributes) {
		// put current model on the stack
		stack.push(model);
		
		// now switch to a new model if necessary
		if (name.equalsIgnoreCase("map") && stack.peek() instanceof Game) {
			model = new Map();
			((Game)stack.peek()).setMap((Map)model);
		}
		else if (name.equalsIgnoreCase("gf") &&  stack.peek() instanceof Map) {
			// GF and hex are added to the map only at their end tag, after their children have set
			// their coords.
			model = new GF(attributes);
		}
		else if (name.equalsIgnoreCase("hex") &&  stack.peek() instanceof Map) {
			model = new BasicHex();
		}
		else if (name.equalsIgnoreCase("terrain") &&  stack.peek() instanceof BasicHex) {
			model = new Terrain(attributes);
			((BasicHex)stack.peek()).setTerrain((Terrain)model);
		}
		else if (name.equalsIgnoreCase("origin") &&  stack.peek() instanceof GF) {
			model = new Coords(attributes);
			((GF)stack.peek()).setOrigin((Coords)model);
		}
		else if (name.equalsIgnoreCase("coords")) {
			model = new Coords(attributes);
			if (stack.peek() instanceof GF)
				((GF)stack.peek()).setCoords((Coords)model);
			else if (stack.peek() instanceof BasicHex)
				((BasicHex)stack.peek()).setCoords((Coords)model);
		}
	}

	public void endElement(String name) {
		// we can now simply put the child model into the parent
		Object data = model;
		// and pop our parental model from the stack
		model = stack.pop();
		// After the pop, model is the parent again, and data is the finished child.
		if (name.equalsIgnoreCase("gf") && model instanceof Map) {
			((Map)model).insertGF((GF)data, true);
		}
		else if (name.equalsIgnoreCase("hex") &&  model instanceof Map) {
			((Map)model).insertHex((BasicHex)data, true);
		}
	}

	public void startDocument() {
		// allocate a new empty untyped stack
		stack = new Stack();
	}

	public void endDocument() {
		// deallocate the stack
		stack = null;
	}
}
