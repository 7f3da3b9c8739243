package alrolin.myra.basic;

import java.util.EventListener;

/**
 * listener interface for reacting on selected
 * clans, units and buildings
 */
public interface EntityListener extends EventListener
{
	/**
	 * reaction if a clan was selected
	 *
	 * @param e entity event that has occured
	 */
	public void entityClanSelected(EntityEvent e);
	/**
	 * reaction if a unit was selected
	 *
	 * @param e entity event that has occured
	 */
	public void entityUnitSelected(EntityEvent e);
	/**
	 * reaction if a building was selected
	 *
	 * @param e entity event that has occured
	 */
	public void entityBuildingSelected(EntityEvent e);
}
