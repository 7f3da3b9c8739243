package alrolin.myra.basic;

import java.util.EventListener;

/** Any class which implements this interface will receive events of map action.
 */
public interface MapListener extends EventListener
{
	/** user action on hex: Double-click.
	 */	
	public void mapHexAction(MapEvent mme); 
	/** user action on hex: Select (single click, Drag, Cursor move)
	 */		
	public void mapHexSelected(MapEvent mme); 
	/** user action on hex: new Map received or loaded.
	 */		
	public void mapNewMap(MapEvent mme); 
	/** hex was changed (GFs, one Hex)
	 */		
	public void mapHexChanged(MapEvent mme); 
}
