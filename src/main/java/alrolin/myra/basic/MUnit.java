package alrolin.myra.basic;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Eine (mobile) Einheit, zB ein Haufen von Kriegern oder eine Flotte von Schiffen.
 * <p> Race specific base costs, BP and battle bonuses are defined here.
 */
public class MUnit extends Entity implements WriteableAsXML {
  /** Rest-Staerken */
  public static final int MELEE_POWER = 0;
  public static final int RANGED_POWER = 1;
  public static final int CONSTRUCTION = 2;
  public static final int SIEGE = 3;
  public static final int TRANSPORT = 4;
  public static final int IS_MOUNTED = 5;
  public static final int SPEED = 6;
  public static final int DEFENSE = 7;
  public static final int IS_FLYING = 8;
  /**
   * Length of RS, RSNames and RShasLevels. The index constants above must stay in this order.
   */
  public static final int MAX_RS = 9;

  /**
   * Also used, lower-cased, as XML attribute and Hashtable keys, so renaming one breaks reading
   * saved units.
   */
  public static final String RSNames[] = {"NK", "FK", "AS", "B", "TR",
                                          "beritten", "BP", "V", "fliegend"};
  /**
   * false marks the yes/no entries, which whatRS prints without a value.
   */
  public static final boolean RShasLevels[] = {true, true, true, true, true,
                                               false, true, true, false};

  /** Typ einer Einheit */
  public static final int NONE = 0;
  public static final int WARRIOR = 1;
  public static final int MOUNTED = 2;
  public static final int WORKER = 3;
  public static final int BESIEGER = 4;
  public static final int PACKANIMAL = 5;
  public static final int MAX_TYPE = 6;
  private static final String typeName[] = {"none",
                                            "Krieger",
                                            "Reiter",
                                            "Arbeiter",
                                            "Belagerer",
                                            "Lasttiere"
                                           };
  private static final String typeAbbreviation[] = {"",
                                                    "K",
                                                    "R",
                                                    "A",
                                                    "B",
                                                    "LT"
                                                   };
  /** Race of a MUnit */
  public static final int MAN = 0;
  public static final int SHIP = 1;
  public static final int WERGOL = 2;
  public static final int ZERATHIM = 3;
  /**
   * Number of rows in every per-race table below.
   */
  public static final int MAX_RACE = 4;
  /** Race names for several numbers of units. */
  public static final String raceName[] = {"Mensch",
                                           "Schiff",
                                           "Wergol",
                                           "Zerathim"
                                          };
  public static final String raceNames[] = {"Menschen",
                                            "Schiffe",
                                            "Wergols",
                                            "Zerathim"
                                           };
  /** Printed before or after typeAbbreviation in whatsInIt */
  private static final String racePrefix[] = {"", "", "W", "Z"};
  private static final String racePostfix[] = {"", "S", "", ""};

  // ****** All Rasendaten are gathered here ***********
  /** The minimum number of nos. the Unit must consist of, for all its functions to work properly. **/
  private static final int minNumber[] = {1000, 10, 432, 1000};
  /** Grundkosten fuer <no> Einheiten */
  private static final int baseCost[] = {5, 100, 10, 5};
  /** Basic BP per race */
  private static final int baseBP[] = {15, 30, 15, 15};

  /** Melee power multiplier per race */
  private static final double multiplicator[] = {1, 20, 2, 1};
  /** Whether the race consists of ships */
  private static final boolean isShip[] = {false, true, false, false};
  /** additional fight-abilities, independent of terrain,
      row=race */
  private static final int abilityBonus[][] = {
                                              {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                              {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                              {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                                             };
  /** Terrain bonus for melee power, row=race, column=terrain type */
  private static final int terrainBonus[][] = {
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0 },
    { 0, 0, 0, -1, -1, -1, -1, 3, -1, -2, 1, -2, -2 }
  };


  /** Percentage losses per terrain,
      row=race, column=terrain type */
  private static final double terrainLosses[][] = {
    { 0, 100, 100, 0, 0, 0, 10, 50, 10, 50, 10, 20, 0 },
    { 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 100, 100, 0, 0, 0, 0, 100, 100, 0, 0, 0, 0 },
    { 0, 100, 100, 0, 0, 0, 0, 0, 0, 100, 0, 100, 100 }
  };

  /** Terrain difficulty modifier,
      row=race, column=terrain type */
  private static final int terrainDifficultyMod[][] = {
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, -2, 0, 1, -1, 1, 1 }
  };

  /** Das Volk der Einheit */
  private int race;
  /** Number of the unit, used in its identifier */
  private int number;
  /** Number of individuals in the unit */
  private int no;
  /** Number of Hf of this unit */
  private int hf;


  /** Aktuelle Rest-Staerken */
  private int RS[];


  /** Non-movement orders */
  private String orders;

  private MovementOrder movementOrders;

  /** Individual name of the unit */
  private String name;

  /** Description */
  private String description;

  /** Terrain where this unit recruits, if any. */
  protected Terrain whereRecruited = null;

  /** Creates a new, empty unit. */
  public MUnit() {
    race = 0;
    this.orders = new String ("no orders");
    this.movementOrders = null;
    this.name = new String ( "unnamed" );
    this.description = new String ("undescribed");
    RS = new int [MAX_RS];
    for(int i = 0; i != MAX_RS; i++)
      RS[i] = 0;
  }
  /** Creates a new, empty unit at the given coordinates. */
  public MUnit(Player owner, Coords coords, int number) {
    this.owner = owner;
    this.coords = coords;
    dbref = new Dbref();
    sight = 1;
    race = 0;
    this.number = number;
    this.orders = new String ("no orders");
    this.movementOrders = null;
    this.name = new String ( "unnamed" );
    this.description = new String ("undescribed");
    RS = new int [MAX_RS];
    for(int i = 0; i != MAX_RS; i++)
      RS[i] = 0;
  }

  public String writeAsXML() {
    StringBuffer out = new StringBuffer();
    out.append(" <MUNIT owner =\"" + this.owner.toString() + "\"");
    out.append(" sight = \"" + this.sight + "\"");
    out.append(" number = \"" + this.number + "\"");
    out.append(" no = \"" + this.no + "\"");
    out.append(" hf = \"" + this.hf + "\"");
    // Race is written by name, not index, and owner must be set.
    out.append(" race = \"" + this.raceName[this.race] + "\"");
    out.append(" name = \"" + WriteableAsXML.escape(this.name) + "\"");
    out.append(" description = \"" + WriteableAsXML.escape(this.description) + "\"");
    out.append(" orders = \"" + WriteableAsXML.escape(this.orders) + "\"");
    for(int i = 0; i != MAX_RS; i++)
      out.append(" " + RSNames[i].toLowerCase() + " = \"" + this.RS[i] + "\"");
    out.append(">");
    // Child elements are written only for fields that are set.
    if (this.coords != null)
      out.append(this.coords.writeAsXML());
    if (this.movementOrders != null)
      out.append(this.movementOrders.writeAsXML());
    if (this.whereRecruited != null)
      out.append(this.whereRecruited.writeAsXML());
    out.append(" </MUNIT>\n");
    return out.toString();
  }

  public MUnit(Hashtable h, Player owner) {
    this.owner = owner;
    this.dbref = new Dbref();
    String val = null;
    // Each key is tried in lower case, then upper case. Mixed case such as "Sight" is not found,
    // and missing or unparsable numbers fall back to the defaults shown.
    val = (String)h.get(new String("sight"));
    if (val == null) {
      val = (String)h.get(new String("SIGHT"));
    }
    if (val == null) {
      this.sight = 0;
    } else {
      try {
        this.sight = Integer.parseInt(val);
      } catch (Exception ex) {
        this.sight = 0;
      }
    }
    val = (String)h.get(new String("number"));
    if (val == null) {
      val = (String)h.get(new String("NUMBER"));
    }
    if (val == null) {
      this.number = 999;
    } else {
      try {
        this.number = Integer.parseInt(val);
      } catch (Exception ex) {
        this.number = 999;
      }
    }
    val = (String)h.get(new String("no"));
    if (val == null) {
      val = (String)h.get(new String("NO"));
    }
    if (val == null) {
      this.no = 0;
    } else {
      try {
        this.no = Integer.parseInt(val);
      } catch (Exception ex) {
        this.no = 0;
      }
    }
    val = (String)h.get(new String("hf"));
    if (val == null) {
      val = (String)h.get(new String("HF"));
    }
    if (val == null) {
      this.hf = 0;
    } else {
      try {
        this.hf = Integer.parseInt(val);
      } catch (Exception ex) {
        this.hf = 0;
      }
    }
    val = (String)h.get(new String("race"));
    if (val == null) {
      val = (String)h.get(new String("RACE"));
    }
    if (val == null) {
      this.race = 0;
    } else {
      this.race = 0;
      // Matched against the singular race name that writeAsXML writes. An unknown name leaves race
      // 0.
      for(int i = 0; i != MAX_RACE; i++) {
        if (val.equals(raceName[i])) {
          this.race = i;
          break;
        }
      }
    }
    val = (String)h.get(new String("name"));
    if (val == null) {
      val = (String)h.get(new String("NAME"));
    }
    if (val == null) {
      this.name = "";
    } else {
      this.name = val;
    }
    val = (String)h.get(new String("description"));
    if (val == null) {
      val = (String)h.get(new String("DESCRIPTION"));
    }
    if (val == null) {
      this.description = "";
    } else {
      this.description = val;
    }
    val = (String)h.get(new String("orders"));
    if (val == null) {
      val = (String)h.get(new String("ORDERS"));
    }
    if (val == null) {
      this.orders = "";
    } else {
      this.orders = val;
    }
    this.RS = new int[MAX_RS];
    for(int i = 0; i != MAX_RS; i++) {
      // RS keys are the lower-cased RSNames that writeAsXML uses, so "BP" is read as "bp".
      String key = new String(this.RSNames[i]);
      val = (String)h.get(key.toLowerCase());
      if (val == null) {
        val = (String)h.get(key.toUpperCase());
      }
      if (val == null) {
        this.RS[i] = 0;
      } else {
        try {
          this.RS[i] = Integer.parseInt(val);
        } catch (Exception ex) {
          this.RS[i] = 0;
        }
      }
    }
  }

  /**
   * Returns the number.
   * @return int
   */
  public int getNumber() {
    return number;
  }

  /**
   * Returns the race.
   * @return int
   */
  public int getRace() {
    return race;
  }

  /**
   * Sets the number.
   * @param number The number to set
   */
  public void setNumber(int number) {
    this.number = number;
  }

  /**
   * Sets the race.
   * @param race The race to set
   */
  public void setRace(int race) {
    // Race indexes every per-race table, so values outside 0..MAX_RACE-1 are ignored and the old
    // race is kept.
    if ((race < MAX_RACE) && (race >= 0))
      this.race = race;
  }

  /**
   * Returns the no.
   * @return int
   */
  public int getNo() {
    return no;
  }

  /**
   * Returns the hf.
   * @return int
   */
  public int getHf() {
    return hf;
  }

  /**
   * Sets the no.
   * @param no The no to set
   */
  public void setNo(int no) {
    this.no = no;
  }

  /**
   * Sets the hf.
   * @param hf The hf to set
   */
  public void setHf(int hf) {
    this.hf = hf;
  }

  /**
   * Returns the name.
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name.
   * @param name The name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the description.
   * @return String
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description.
   * @param description The description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /** Get single restStaerke, -1 if the index is out of range */
  public int getRS(int i){
    // -1 signals an index out of range, since stored values are normally not negative.
    if ((i < MAX_RS) && (i >= 0)) return RS[i];
    else return -1;
  }
  /** Set single restStaerke, ignored if the index is out of range */
  public void setRS(int i, int val){
    if ((i < MAX_RS) && (i >= 0)) RS[i] = val;
  }
  /** Get Gesamt RestStaerke */
  public int getRS(){
    int count = 0;
    for(int i=0; i != MAX_RS; i++)
      count += RS[i];
    // flying counts twice
    count += RS[IS_FLYING];
    return count;
  }
  
  /** Returns whether the unit has at least the minimum number of individuals. */
  public boolean hasMinimumNumber() {
    if(isMounted()){
      // Mounted units need only half the minimum (integer division): 500 humans, 5 ships, 216
      // Wergols.
      if (no < minNumber[race] / 2)
        return false;
    } else {
      if (no < minNumber[race])
        return false;
    }
    return true;
  }
  /** Returns the fraction of how many  no compared to the required minimumNumber, may be more than 1. */
  public double fractionOfMinimumNumber() {
    if(isMounted()){
      // The divisor is at least 5 for every race, so this never divides by zero.
      return ((double) no / (minNumber[race] / 2));
    } else {
      return ((double) no / (minNumber[race]));
    }
  }
  /** Whether the units are of the the ship race */
  public boolean isShip(){return isShip[race];}
  /** Returns the difficulty modifier of a type of terrain for this unit. */
  public int getTerrainDifficultyMod(Terrain terr){return terrainDifficultyMod[race][terr.getType()];}
  /** Whether this Unit is flying or walking */
  public boolean canFly(){return (RS[IS_FLYING] > 0);}
  /** Whether this Unit is walking or riding */
  public boolean isMounted(){return (RS[IS_MOUNTED] > 0);}
  
  /** Returns the BP of the unit, depending on race, speed, minimum number and whether it is mounted. */
  public int getBP(){
    int basis = baseBP[race];
    int addSize = RS[SPEED];
    int i = 0;
    while(addSize - i > 0){
      i++;
      addSize -= i;
    }
    // Ships get twice the speed steps, so each step is worth 10 BP instead of 5.
    if (isShip[race]) i *= 2;
    basis += i*5;
    if (!this.hasMinimumNumber()){
      if(isShip[race])
        basis += 10;
      else
        basis += 5;
    }
    // Doubling comes last, so it also doubles the under-minimum bonus. A mounted human at speed 6
    // with enough nos gets (15+15)*2 = 60.
    if(isMounted())
      basis *= 2;
    return basis;
  }
  

  public boolean hasOrders(){
    // Null or empty means no orders. The default text "no orders" is non-empty and counts as
    // orders here.
    if(orders != null && !orders.equals("")) return true;
    else return false;
  }

  
  /** Returns a String representing all non-movement orders on the cmd-line */
  public String getOrders(){
    return orders;
  }

  /** Manually sets all non-movement orders. */
  public void setOrders(String val){
    orders = val;
  }

  /** Returns whether the unit has movement orders. */
  public boolean hasMovementOrders(){
    if(movementOrders != null && movementOrders.hasOrders()) return true;
    else return false;
  }

  /** Initializes the movement orders, using the current map */
  public void initMovementOrders(Map m){
    // Existing orders, such as those read by the string constructor, are kept and only rebound to
    // this unit and the given map.
    if(movementOrders == null){
      newMovementOrders(m);
    } else {
      movementOrders.setUnit(this);
      movementOrders.setMap(m);
    }
  }

  /** Creates new Movement Orders for the given map. */
  public void newMovementOrders(Map m){
    movementOrders = new MovementOrder(this, m);
  }

  /** @return Returns MovementOrder of the Unit. */
  public MovementOrder getMovementOrders(){
    return movementOrders;
  }

  /** @return Whether it makes sense to move the unit immediately. */
  public boolean canMoveFurther(){
    if (movementOrders != null && movementOrders.canMoveFurther()) return true;
    else return false;
  }
  
  /** @return Whether the unit will be gone after having moved step steps. */
  public boolean isGone(int step){
    // A unit without movement orders is never gone.
    if(!hasMovementOrders()) return false;
    else return movementOrders.isGone(step);
  }

  /** Whether this unit detects anything.
    * @param e Entity that should or shouldn't be spotted by */
  public boolean detects(Entity e){
    // A TUnit is judged by the MUnit it holds, an SUnit is never detected, and any other entity
    // always is.
    if (e instanceof MUnit) return detectsMUnit((MUnit) e);
    else if (e instanceof TUnit) return detectsMUnit(((TUnit) e).getUnit());
    else if (e instanceof SUnit) return false;
    else return true;
  }

  /** Returns the probability (in %) that an entity will be detected by this unit. */
  public int detectProbability(Entity e) {
    if (e instanceof MUnit) return detectProbabilityMUnit((MUnit) e);
    else if (e instanceof TUnit) return detectProbabilityMUnit(((TUnit) e).getUnit());
    else if (e instanceof SUnit) return 0;
    else return 100;
  }

  /** Returns the probability (in %) that a MUnit will be detected
    * by this unit. */
  protected int detectProbabilityMUnit(MUnit mu){
    if(mu == null) return 0;
    // The product is truncated to int before the flying doublings. Two units each at half their
    // minimum give 25, or 50 if one of them flies. The result is clamped to 0..100.
    int prob =(int) (100 * this.fractionOfMinimumNumber() * mu.fractionOfMinimumNumber());
    if(mu.canFly()) prob *= 2;
    if(this.canFly()) prob *= 2;
    return Math.max(Math.min(100, prob), 0);
  }
    
    
  protected boolean detectsMUnit(MUnit mu){
    int prob = detectProbabilityMUnit(mu);
    // A larger prob makes detection more likely. Each call rolls anew, so repeated calls can
    // disagree.
    if(new Die(100).roll() <= prob) return true;
    else return false;
  }

  
  /** Returns general type: NONE, WARRIOR, MOUNTED, WORKER, etc. */
  public int getType(){
    // Mounted or flying overrides every other strength.
    if(RS[IS_MOUNTED] > 0 || RS[IS_FLYING] > 0) return MOUNTED;
    else {
      int maxrs = MAX_RS;
      int maxval = -1;
      // Only melee, ranged, construction, siege and transport are compared. Strict > lets the
      // lower index win a tie, and all zeros yield WARRIOR. The default covers the case where no
      // entry exceeds -1.
      for(int i = 0; i < 5; i++){
        if(RS[i] > maxval){
          maxrs = i;
          maxval = RS[maxrs];
        }
      }
      switch(maxrs){
        case (MELEE_POWER):
          return WARRIOR;
        case (RANGED_POWER):
          return WARRIOR;
        case (CONSTRUCTION):
          return WORKER;
        case (SIEGE):
          return BESIEGER;
        case (TRANSPORT):
          return PACKANIMAL;
        default:
          return WARRIOR;
      }
    }
  }
  /** Returns the number of effective nos. */
  public int getEffNumber(){
    // An int product capped at no. A human unit with hf 2 gets 2*5*1000 = 10000, halved to 5000
    // when mounted. With no = 3000 the result is 3000.
    int effno = hf * 5 * minNumber[race];
    if(RS[IS_MOUNTED]>0) effno = effno / 2;
    return Math.min(effno, no);

  }
  /** Returns whether the unit can influence hexes. */
  public boolean canInfluenceHex(){
    if(RS[IS_MOUNTED] > 0){
      // Same thresholds as hasMinimumNumber, but on the effective number, so a unit with hf 0 can
      // never influence a hex.
      if(getEffNumber() < minNumber[race] / 2)
        return false;
    } else {
      if(getEffNumber() < minNumber[race])
        return false;
    }
    return true;
  }
  /** Returns the inner melee power of the unit, without considering terrainbonus or no. */
  public double getMeleePower(){
    // Only column 0 of abilityBonus is used here.
    return multiplicator[race] * (RS[MELEE_POWER] + abilityBonus[race][0]);
  }
  /** Returns the terrain bonus of the hex the unit stands on. */
  public int getBonus(){
    int bonus = 0;
    // Needs owner, coords and a hex at coords. The terrain type indexes the 13 columns of
    // terrainBonus.
    bonus += terrainBonus[race][owner.getGame().getMap().getHexAt(coords).getTerrain().getType()];
    return bonus;
  }
  public int getEffMeleePower(){
    // Each terrain bonus point is worth 20%. Melee power 3, 1000 effective nos and bonus 3 give
    // 3*1000*1.6 = 4800; bonus -2 gives the factor 0.6.
    return (int) Math.round(getMeleePower()*getEffNumber()*(1+(0.2*getBonus())));
  }
  
  /** Returns how many no of which type this entity consists of, as writeable String. */
  public String whatsInIt(){
    // The race prefix and postfix wrap the type letter: 1200 human warriors give "1200K, 1Hf",
    // Wergol workers "WA", ship warriors "KS".
    return Integer.toString(no) + racePrefix[race] + typeAbbreviation[getType()] + racePostfix[race] + ", " + Integer.toString(hf) + "Hf";
  }

  /** Returns what RS the unit has, as writeable string */
  public String whatRS() {
    // Flags without levels print bare. RS melee 3 plus mounted 1 gives "RS4= NK3, beritten". The
    // trailing ", " is trimmed below.
    StringBuffer ret = new StringBuffer("RS" + Integer.toString(getRS()) + "= ");
    for(int i=0; i < MAX_RS; i++) {
      if (getRS(i) > 0) {
        ret.append(RSNames[i]);
        if (RShasLevels[i]) {
          ret.append(getRS(i) + ", ");
        } else {
          ret.append(", ");
        }
      }
    }
    if (ret.toString().endsWith(", "))
      ret.delete(ret.length()-2, ret.length());
    return new String(ret.toString());
  }


  /** Creates a new MUnit from a (differently) formated String */

  public MUnit(String in, Player owner){
    StringTokenizer toke = new StringTokenizer(in);
    int version = -1;
    this.owner = owner;
    dbref = new Dbref();



    try {
      version = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (Version)");
    }

    try {
      coords = new Coords (Integer.parseInt(toke.nextToken()), Integer.parseInt(toke.nextToken()));
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (Coords)");
      // If only y is missing, x is discarded too and default coords are used.
      coords = new Coords();
    }



    try {
      sight = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (sight)");
      sight = -1;
    }

    try {
      race = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (race)");
      race = 0;
    }

    try {
      number = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (number)");
      number = 0;
    }

    try {
      no = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (no)");
      no = 0;
    }

    try {
      hf = Integer.parseInt(toke.nextToken());
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (hf)");
      hf = 0;
    }


    RS = new int[MAX_RS];
    for (int i = 0; i != MAX_RS; i++) {
      try {
        RS[i] = Integer.parseInt(toke.nextToken());
      } catch (NoSuchElementException except) {
        System.out.println("MUnit: Fehler beim Lesen (RS"+i+")");
        RS[i] = 0;
      }
    }

    try {
      // nextToken(";") switches the delimiter, so this returns everything after the last RS value
      // up to the first ';'. substring(1) drops the leading space, leaving "MOVE..." or "NOMOVE".
      movementOrders = new MovementOrder(this, toke.nextToken(";").substring(1));
    } catch (NoSuchElementException except) {
      System.out.println("MUnit: Fehler beim Lesen (movementOrders)");
      movementOrders = null;
    }

    // orders, name and description follow the first ";", each may be empty
    String[] texts = in.substring(in.indexOf(';') + 1).split(";", 3);

    try {
      // A missing part keeps its constructor default. An empty part is read as an empty string.
      orders = new String(texts[0]);
    } catch (ArrayIndexOutOfBoundsException except) {
      System.out.println("MUnit: Fehler beim Lesen (orders)");
      orders = "no orders";
    }

    try {
      name = new String(texts[1]);
    } catch (ArrayIndexOutOfBoundsException except) {
      System.out.println("MUnit: Fehler beim Lesen (name)");
      name = "unnamed";
    }

    try {
      description = new String(texts[2]);
    } catch (ArrayIndexOutOfBoundsException except) {
      System.out.println("MUnit: Fehler beim Lesen (description)");
      description = "undescribed";
    }

  }

  public String getStringForFile (){
    StringBuffer rs = new StringBuffer();
    for (int i = 0; i != MAX_RS; i++) {
      rs.append(RS[i]);
      rs.append(" ");
    }

    if(this.hasMovementOrders())
      rs.append("MOVE" + movementOrders.getOrders());
    else
      rs.append("NOMOVE");

    rs.append (";");

    // Field order must match the string constructor: version, x, y, sight, race, number, no, hf,
    // the MAX_RS values, the MOVE/NOMOVE part, then ';'-separated orders, name and description.
    return Integer.toString( 1 ) + " " // Version
                            + Integer.toString( coords.x ) + " "
                            + Integer.toString( coords.y ) + " "
                            + Integer.toString( sight ) + " "
                            + Integer.toString( race ) + " "
                            + Integer.toString( number ) + " "
                            + Integer.toString( no ) + " "
                            + Integer.toString( hf ) + " "
                            + rs + orders + ";"
                            + name + ";" + description;
  }
  public String toString (){
    String strrep= new String("0000"+String.valueOf( number ));
    // Zero-padded and cut to the last three digits: number 7 shows as "007", 12345 as "345".
    return new String(owner.getShortName()+strrep.substring(strrep.length()-3, strrep.length()));
  }
  public void paint( Graphics2D g, MapImage mapModel, Font font){
    // A unit without coords is not drawn on the map.
    if (coords == null) return;
    Composite oldUnitComposite = g.getComposite();
    g.setPaint(Color.black);
    Point p;
    p = mapModel.getHexLocationPoint(coords);
    g.setFont(font);
    // roughly centers string
    int xloc = p.x - mapModel.getScale()*3/4;
    int yloc = p.y - 2;
    g.drawString(toString(), xloc, yloc);
    // The saved composite is restored so later drawing is unaffected.
    g.setComposite(oldUnitComposite);
  }
  public void paint (Graphics2D g, Rectangle2D.Double size, int fontSize){
    Point xy = new Point(0,0);
    // Each text line advances fontSize+2 pixels; the orders block starts after a larger gap.
    xy.translate ( 2, fontSize+2);
    Composite oldUnitComposite = g.getComposite();
    g.setPaint(Color.lightGray);
    g.fill (size);
    g.setPaint(Color.black);
    g.setFont(new Font("SansSerif",Font.BOLD,fontSize));
    g.drawString(this.toString(), xy.x, xy.y);
    xy.translate (0, fontSize+2);

    String whatsInIt = whatsInIt();
    if (whatsInIt != null){
      g.drawString(whatsInIt, xy.x, xy.y);
      xy.translate (0, fontSize+2);
    }
    g.setFont(new Font("SansSerif",Font.PLAIN,fontSize));
    String unitType;
    if (this.canInfluenceHex()) unitType = "Eroberungsfähig";
    else unitType = "Erkunder";

    g.drawString(unitType, xy.x, xy.y);
    xy.translate (0, fontSize+2);
    g.drawString("" + this.getBP()+" BP", xy.x, xy.y);
    xy.translate (0, fontSize+2);
    g.drawString("" + this.getEffMeleePower() + " NK-Stärke", xy.x, xy.y);
    xy.translate (0, fontSize+2);
    for (int i = 0; i < MAX_RS; i++) {
      if (getRS(i) > 0) {
        g.drawString(RSNames[i] + " " + getRS(i), xy.x, xy.y);
        xy.translate (0, fontSize+2);
      }
    }
    g.drawString("Ges. RS: " + getRS(), xy.x, xy.y);
    xy.translate(0, 2*fontSize);
    g.drawString("Befehl:" + orders, xy.x, xy.y);
    xy.translate (0, fontSize+2);
    if (this.hasMovementOrders()){
      g.drawString("Bewegung:", xy.x, xy.y);
      xy.translate (0, fontSize+2);

      g.drawString(movementOrders.getOrders(), xy.x, xy.y);
      xy.translate (0, fontSize+2);
    }

    g.setComposite(oldUnitComposite);
  }


}
