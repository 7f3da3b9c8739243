/*
 * Swing panel showing details of whatever was last selected, a map hex or a unit or building,
 * driven by map and entity events. Selection handlers store the object in shown, set mode to its
 * kind and request a repaint. paintComponent then switches on mode to the matching paint method. A
 * hex is drawn here as lines of text, while buildings, MUnit and OUnit draw themselves through
 * their own paint methods. Game events and clan or building selection are received but change
 * nothing.
 */
package alrolin.myra.basic;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class DetailView extends JPanel implements GameListener, EntityListener,
  MapListener
{
  /**
   * The mode says how shown is to be cast: MODE_HEX means a BasicHex, MODE_ENTITY one of the
   * entity classes tested in paintComponent.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_HEX = 1;
  public static final int MODE_ENTITY = 2;
  public static final int MAX_MODE = 3;

  /**
   * Font size for the hex text and the base of its line step; it is also passed to the entity
   * paint methods.
   */
  private static final int scale = 12;

  private int mode = MODE_NONE;
  private Object shown = null;
  private Map map = null;

  /**
   * Registers for game and entity events, and for map events on the game's current map.
   */
  public DetailView(Game game)
  {
    game.addGameListener(this);
    game.addEntityListener(this);
    game.getMap().addMapListener(this);
    map = game.getMap();
  }

  /**
   * The listener is added only when not already registered, so repeated calls for the same map do
   * not deliver events twice.
   */
  public void setMap(Map map)
  {
    if(this.map != null)
    {
    }

    this.map = map;

    if(!this.map.isMapListener(this))
    {
      this.map.addMapListener(this);
    }
  }

  public void gameTurnChange(GameEvent ge)
  {
  }

  public void gameNewEntities(GameEvent ge)
  {
  }

  public void gameNewSettings(GameEvent ge)
  {
  }

  public void gameNewPlayer(GameEvent ge)
  {
  }

  public void gamePlayerDead(GameEvent ge)
  {
  }

  public void mapHexAction(MapEvent me)
  {
    repaint();
  }

  public void mapHexSelected(MapEvent me)
  {
    // Looks the hex up in the map that fired the event; a coordinate with no hex clears the view.
    BasicHex temp = ((Map)me.getSource()).getHexAt(me.getCoords());

    if(temp == null)
    {
      shown = null;
      mode = MODE_NONE;
      repaint();
    }
    else
    {
      shown = temp;
      mode = MODE_HEX;
      repaint();
    }
  }

  /**
   * Switches listening to the new map and clears the shown object.
   */
  public void mapNewMap(MapEvent me)
  {
    setMap((Map)me.getSource());

    shown = null;
    mode = MODE_NONE;
    repaint();
  }

  public void mapHexChanged(MapEvent me)
  {
    repaint();
  }

  public void entityClanSelected(EntityEvent ee)
  {
  }

  /**
   * A null entity leaves the current display unchanged.
   */
  public void entityUnitSelected(EntityEvent ee)
  {
    Entity temp = ee.getEntity();

    if(temp != null)
    {
      shown = temp;
      mode = MODE_ENTITY;
      repaint();
    }
  }

  public void entityBuildingSelected(EntityEvent ee)
  {
  }

  /**
   * Fills rect with the empty-terrain colour, then writes up to three lines: coordinates, terrain,
   * and the owner or an unoccupied note. Text is placed from the graphics origin, not from rect.
   * With scale 12 the baselines fall at y 14, 28 and 42, and a line whose value is null is skipped
   * without leaving a gap.
   */
  public void paintHex(Graphics2D g2, BasicHex hex, Rectangle2D.Double rect)
  {
    Point tPoint = new Point(0,0);
    tPoint.translate(2, 2+scale);

    // The composite is saved here and put back at the end.
    Composite backupComp = g2.getComposite();

    g2.setPaint(Terrain.COLOR_NONE);
    g2.fill(rect);

    g2.setPaint(Color.black);
    g2.setFont(new Font("SansSerif", Font.BOLD, scale));
    String str = map.toGFKF(hex.getCoords());

    if(str != null)
    {
      g2.drawString(str, tPoint.x, tPoint.y);
      tPoint.translate(0, scale+2);
    }

    Terrain t = hex.getTerrain();
    if(t != null)
    {
      g2.drawString(t.toString(), tPoint.x, tPoint.y);
      tPoint.translate(0, scale+2);
    }

    str = null;
    if(hex.getOwner() != null)
    {
      str = hex.getOwner().toString();
    }

    if(str != null)
    {
      g2.drawString("Besetzt von: " + str, tPoint.x, tPoint.y);
      tPoint.translate(0, scale+2);
    }
    else
    {
      g2.drawString("Unbesetzt", tPoint.x, tPoint.y);
      tPoint.translate(0, scale+2);
    }

    g2.setComposite(backupComp);
  }

  public void paintBuilding(Graphics2D g2, Building build,
    Rectangle2D.Double rect)
  {
    build.paint(g2, rect, scale);
  }

  public void paintMUnit(Graphics2D g2, MUnit mUnit, Rectangle2D.Double rect)
  {
    mUnit.paint(g2, rect, scale);
  }

  public void paintOUnit(Graphics2D g2, OUnit oUnit, Rectangle2D.Double rect)
  {
    oUnit.paint(g2, rect, scale);
  }

  public void paintTUnit(Graphics2D g2, TUnit tUnit, Rectangle2D.Double rect)
  {
  }

  public void paintSUnit(Graphics2D g2, SUnit sUnit, Rectangle2D.Double rect)
  {
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    Graphics2D g2 = (Graphics2D)g;

    // The drawing area is the panel minus its insets, and each mode hands this rectangle to its
    // paint method.
    Insets in = getInsets();

    int width = getWidth() - in.left - in.right;
    int height = getHeight() - in.top - in.bottom;
  
    switch(mode)
    {
      case MODE_NONE:
        break;

      case MODE_HEX:
        paintHex(g2, (BasicHex)shown, new Rectangle2D.Double(in.left, in.top,
          width, height));
        break;

      case MODE_ENTITY:
        // Building is tested first. TUnit and SUnit go to paint methods that draw nothing, and
        // other entity types leave only what super.paintComponent painted.
        if(shown instanceof Building)
        {
          paintBuilding(g2, (Building)shown,
            new Rectangle2D.Double(in.left, in.top, width, height));
        }
        else if(shown instanceof MUnit)
        {
          paintMUnit(g2, (MUnit)shown,
            new Rectangle2D.Double(in.left, in.top, width, height));
        }
        else if(shown instanceof OUnit)
        {
          paintOUnit(g2, (OUnit)shown,
            new Rectangle2D.Double(in.left, in.top, width, height));
        }
        else if(shown instanceof TUnit)
        {
          paintTUnit(g2, (TUnit)shown,
            new Rectangle2D.Double(in.left, in.top, width, height));
        }
        else if(shown instanceof SUnit)
        {
          paintSUnit(g2, (SUnit)shown,
            new Rectangle2D.Double(in.left, in.top, width, height));
        }
        break;

      default:
        break;
    }
  }
}
