package alrolin.myra.basic;

import java.util.EventObject;

/** Event fired by a Game. Its type tells the listeners what changed:
 * 1 turn change, 2 new entities, 3 new player, 4 new settings, 5 player dead.
 */
public class GameEvent extends EventObject
{
	private int type;
	private Player player;
	private String message;
	public GameEvent(Object source, int type, Player player, String message)
	{
		super(source);
		this.type = type;
		this.player = player;
		this.message = message;
	}
	public int getType() { return type; }
	public Player getPlayer() { return player; }
	public String getMessage() { return message; }
}
