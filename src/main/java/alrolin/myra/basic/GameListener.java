package alrolin.myra.basic;

import java.util.EventListener;

/** Any class which implements this interface will receive events of game changes.
 */
public interface GameListener extends EventListener
{
	/** a new turn has begun.
	 */
	public void gameTurnChange(GameEvent ge);
	/** entities were added.
	 */
	public void gameNewEntities(GameEvent ge);
	/** the settings of the game changed.
	 */
	public void gameNewSettings(GameEvent ge);
	/** a player joined the game (or was edited).
	 */
	public void gameNewPlayer(GameEvent ge);
	/** a player leaves the game.
	 */
	public void gamePlayerDead(GameEvent ge);
}
