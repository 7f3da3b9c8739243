package alrolin.myra.basic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/**
 * Orders are a string of direction digits '1' to '6', one per step. From them this class derives
 * BP cost, a day-by-day schedule and the drawing of the route.
 */
public class MovementOrder {
    /** the map associated with the move */
    private Map map;
    
    /** the MUnit which is moved */
    private MUnit unit; //the unit that is moved

    /** orders, a listof directions */
    private String orders;
	
    /** the number of BP used for this movementorder */
    private int usedBP=0; 
    
    private int daysAdvanced; //to keep state regarding movement

    private Coords currentCoords; //to keep state regarding movement
    private Coords oldCoords;

    //the five arrays provide a handy represantion for lots of info on movement
    // time in days as looked at from headquarter
    private int stepwiseCost[]; // breakdown of all the costs of each step
    private int stepwiseDays[]; // stepwise time needed for the movement step in days
    private int daysPerHex[];   // number of days spent in each hex
    private int startingDay[];  // when a move step starts
    private Coords route[];     // a storage of the calculated route

    // Error codes for Mvmt Costs
    public static final int MC_CANNOT_FIND_MAP_OR_UNIT = 9999;
    //cost check directions on map failed, missing info
    public static final int MC_ALL = 1111; //all Points
    //move not possible, eg. from land to water for non-ships
    public static final int MC_MOVE_IMPOSSIBLE = 2222; 
    //free BP cannot be calculated - target does not exist
    public static final int MC_TARGET_DOES_NOT_EXIST = 7777; 
    // MC NULL MAP
    public static final int MC_NULL_MAP = 100000;
    //used BP have not been calculated yet
    public static final int MC_NOT_INITIALIZED = -11111;
        // MC stands for movement cost
    
	//the costs associated with certain difficulties
	private static final int [] cost={3,4,5,6,8,(11),15,15,MC_ALL,MC_ALL};
	
	//the time in months that a turn represents
	private static int monthsPerTurn=1;
    
//Constructors
    
    //constructor for a new Order on a known map and a known unit
    public MovementOrder(MUnit u, Map m){
 		// usedBP keeps its initial value 0 here, not MC_NOT_INITIALIZED, so getUsedBP returns 0
 		// until calcUsedBP or append runs.
 		orders= new String();
		unit=u;
		map=m;
    }

    //constructor for a unit with orders given as a string of directions
    public MovementOrder(MUnit u, String s){
		orders= new String();
		parseDirs(s);
		// This must follow parseDirs, because parseDirs calls deleteAll, which resets usedBP to 0.
		// The first getUsedBP then computes the cost.
		usedBP=MC_NOT_INITIALIZED;
		unit=u;
		// Without a map, calcUsedBP returns MC_CANNOT_FIND_MAP_OR_UNIT until setMap is called.
		map=null;
    }
    
//Getters and Setters
    
    public MUnit getUnit(){
		return unit; 
    }
    
    public void setUnit(MUnit u){
		unit=u;
    }
    
    public Map getMap(){
		return map;
    }
    
    public void setMap(Map m){
		map=m;
    }
    
    public String getOrders(){
		return orders;
    }
    
    //the number of months a turn represents

    public static void setMonthsPerTurn(int i){
	monthsPerTurn=i;
	// The value is also stored in the user preferences node of this package under "monthsPerTurn".
	Preferences prefs=Preferences.userNodeForPackage(MovementOrder.class);
	prefs.putInt("monthsPerTurn",monthsPerTurn);
    }
    
    public static int getMonthsPerTurn(){
	return monthsPerTurn;
    }


//Methods	
    //checks whether there are movement orders at all
    public boolean hasOrders(){
		return (orders!=null && !orders.equals(""));
    }
	
	//cost of a step given as a direction string
	public int movementCost(int step, Coords currentHex, String newHex){
		try{
			// A direction that is not a number, such as "*", is reported as
			// MC_TARGET_DOES_NOT_EXIST.
			return movementCost(step, currentHex, Integer.parseInt(newHex));
		}
		catch (NumberFormatException nfe){
			return MC_TARGET_DOES_NOT_EXIST;
		}
	}
	//returns the target of the movement 
	public Coords getTarget(){
		if(unit==null){return null;}
		Coords coords= unit.getCoords();
		if (coords==null){return null;}
		// The target is the unit's position translated by the whole order string. It is null if
		// the unit or its coords are missing.
		return coords.translated(orders);
	}

	public int movementCost(int step, Coords c, int toDir){
		Terrain target; // the terrain of the next hex
		BasicHex nextHex,currentHex; //this may be used more conveniently
		int costDeterminator=3;
		
		Coords cc=c.translated(toDir); //the new hex
		
		if(map==null){
			return MC_NULL_MAP;
		}
		
		currentHex=map.getHexAt(c);
		nextHex=map.getHexAt(cc);
		if (currentHex==null){return MC_CANNOT_FIND_MAP_OR_UNIT;}
		if (nextHex==null){return MC_TARGET_DOES_NOT_EXIST;}

		target=nextHex.getTerrain();
		
		if (target==null) return (MC_TARGET_DOES_NOT_EXIST);

		//the elevation of the target terrain, offset to index the cost table
		costDeterminator= target.getElevation() + 3; 
				
		// special ship cases
		if (unit.isShip()){
			if (target.isLand()){ 
				return(MC_MOVE_IMPOSSIBLE);
			}
			// Shoreline and own shoreline each lower the index by one, so both together lower it
			// by two.
			if (map.isShoreline(cc)){
				//shoreline reduces costs
				costDeterminator--;
			}
			if (map.isOwnShoreline(cc,unit.getOwner())){
				costDeterminator--;
			}
		}
		
		//for non-flying non-ships
		else { if (!unit.canFly()){
			if (target.isWater()){ //may not enter water
				return MC_MOVE_IMPOSSIBLE; 
			}
			//climbing up or down more than one level is impossible
			int elevationDifference=Math.abs(
					target.getElevation()-
					currentHex.getTerrain().getElevation());

			// A non-flying land unit cannot change elevation by more than one level in a single
			// step.
			if (elevationDifference>1){
				return MC_MOVE_IMPOSSIBLE;
			}
			//elevation difference 1 is compressed as climb up
			else if (elevationDifference==1){
				costDeterminator++;
			}	
				
			//roads leaving the current hex in this direction reduce costs
			if (currentHex.getTerrain().hasRoad(toDir)){
				costDeterminator--;
			}

			//entering own hexes reduces costs
			if (nextHex.getOwner()!=null && unit.getOwner()!=null &&
				nextHex.getOwner().toString().equals(unit.getOwner().toString())){
				costDeterminator--;
			}
			
			//move from terrain (kind) to target terrain (kind)
			costDeterminator+=target.getDifficulty() // basic difficulty in target terrain
				+unit.getTerrainDifficultyMod(target);// unit->terrain.kind mod


			//crossing a river without a bridge
			if(currentHex.getTerrain().hasRiver(toDir)
			   &&
			   ! (currentHex.getTerrain().hasBridge(toDir))){
				costDeterminator++;
			}
		}
		}

		//if a unit moves onto ground where or unknown during movement
		//("a units movement disturbs the terrain")
		if(unit!=null && unit.getOwner()!=null){
			if (unit.getOwner().getGame().unitMapsNewTerrain(unit,step)){
				costDeterminator++;
			}

			// A target hex missing from the owner's historic map adds 3 levels, which often pushes
			// the step to 15 BP or MC_ALL.
			if (!unit.getOwner().getHistoricMap().hasHexAt(cc)){
				costDeterminator+=3;
			}
		}
		
		// The index is clamped to 0..9 so the table lookup can never fail. Indices 8 and 9 return
		// MC_ALL, meaning the step uses the BP of a whole month. For example, elevation 2 (index
		// 5) plus a climb and an unbridged river gives index 7, which costs 15.
		if (costDeterminator < 0) {costDeterminator = 0;}
		if (costDeterminator > 9) {costDeterminator = 9;}
		
		return cost[costDeterminator];
	}


	//calculates the number of BP that have to be used up to move according
	//to the movementorders
    public int calcUsedBP(){
	//how many bp is the movementorder, "*" included
	int calcUsedBP=0;
	
	//we need several vars for several methods
	Coords currentHex=(unit==null ? null : unit.getCoords());
	
	// The error code is returned as if it were a BP value, and the usedBP field is not touched.
	if(map==null || unit==null || currentHex==null){
	    return MC_CANNOT_FIND_MAP_OR_UNIT;
	}
	
	//how many automove "*" needed?
	int walk=1;
	
	//stepping along the directions
	Coords newHex;
	int stepCost;
	
	for (int i=0; i< orders.length(); i++){
	    newHex=currentHex.translated(orders.substring(i,i+1));
	    stepCost=movementCost(i,currentHex, orders.substring(i,i+1));
	    
	    // uses a predefined value(MC_ALL) to flag a necessary "walk"
	    // which uses up the unit's BP of a month
	    
	    if (stepCost==MC_ALL){
		//add if possible, else use complete bps
		if (walk<=monthsPerTurn){
		    // Each of the first monthsPerTurn MC_ALL steps raises the total to at least walk
		    // months of BP. For example, with BP 60, two months and 20 already used, the total
		    // becomes max(60,35)=60, then max(120,75)=120. Any further MC_ALL step adds 15, giving
		    // 135.
		    calcUsedBP=Math.max(
			walk * unit.getBP(),
			calcUsedBP+15
			);
		    walk++;
		}else {
		    calcUsedBP+=15;
		}
	    }
	    else if (stepCost==MC_TARGET_DOES_NOT_EXIST){
		// Only a missing target aborts. Other error codes are added like costs, and their size
		// drives free BP negative.
		usedBP=stepCost;
		return(stepCost);
	    }
	    else {calcUsedBP+=stepCost;}
	    currentHex=newHex;
	}
	usedBP=calcUsedBP;
	return (calcUsedBP);
    }


    public int getUsedBP(){
		if (usedBP==MC_NOT_INITIALIZED){
			return calcUsedBP();
		}
		else { 
			return usedBP;
		}
    }

    public int getFreeBP(){
	// For example, with BP 30, one month per turn and 14 used, 16 BP are free. An error code
	// stored as usedBP makes the result strongly negative.
	return ((monthsPerTurn*unit.getBP())-(getUsedBP()));
    }
	
    public boolean canMoveFurther(){
	// 3 is the smallest entry in the cost table, so with less than 3 free BP no further step can
	// be paid.
	return (getFreeBP()>=3);
    }

    public void append(int i)
	throws MovementException{

	// Only the six hex directions 1 to 6 are accepted.
	if (i<=0 || i >=7){
	    throw(new MovementException("Direction "+i+" out of range"));
	}

	orders=orders+String.valueOf(i);
	//if bps are known, only the cost of the new step is added
	if (usedBP!= MC_NOT_INITIALIZED){ 
	    // The start hex of the new step is found by replaying every step except the last one.
	    Coords currentHex=unit.getCoords();
			
	    //let's find the hex the new step starts from
	    for (int index=0; index < orders.length()-1; index++){
		currentHex=currentHex.translated(
		    orders.substring(index,index+1));
	    }
	    int stepCost=movementCost(
		orders.length()-1,
		currentHex,orders.substring(
		    orders.length()-1,
		    orders.length()));
	    
	    if (stepCost==MC_ALL){
		// An MC_ALL step rounds usedBP up to the next full multiple of BP, but adds at least 15.
		// For example, with BP 30 and 40 used, the result is max(55,60)=60.
		usedBP=Math.max(
		    usedBP+15, 
		    ((usedBP/unit.getBP())+1)*unit.getBP());
	    }
	    else{
		usedBP+=stepCost;
	    }
	}
		
	else{
	    // calcUsedBP stores its result in usedBP itself.
	    calcUsedBP();
	}
    }

    //append a hex to the current order
    public void append(Coords c) throws MovementException{
	// The new hex must be adjacent to the current target, and it becomes one more direction digit.
	Coords oldTarget=this.getTarget(); //c has to be next to it
	if (oldTarget==null){
	    throw new MovementException("Cannot append, current Target undefined");
	}
	int distance=oldTarget.distance(c);
	if(distance != 1){
	    throw new MovementException(
		"New target must be next to current target, distance is "+distance);
	}
	append(
	    oldTarget.direction(c)
	    );
    }
    	
	
    //delete the last settled movement
    public void deleteLast(){
		if (orders!=null && orders.length()>0){
			orders=orders.substring(0,orders.length()-1);
			// After shortening, the cost is recomputed over the whole route, not by subtracting
			// one step.
			usedBP=calcUsedBP();
		}
    }
	
    //delete all movements
    public void deleteAll(){
		if (orders!=null){orders="";}
		else{orders=new String("");}
		usedBP=0;
    }
	
    //parse a GFKF Moveorder that describes GFSN KF->KF...
    //only clears the orders, the GFKF itself is not evaluated
    public void parseGFKF(String gk){
		//delete everything
		deleteAll();
	}
	
    public void parseDirs(String s){
	StringBuffer prefab= new StringBuffer("");
	char c;

	deleteAll();
		StringCharacterIterator it;
		
		//if this is a gfkf moveorder, parse only after a "/"
		if (s.indexOf("/") >0){
			// Only text after the first "/" is parsed. A "/" at position 0 is ignored, and the
			// whole string is then read.
			it = new StringCharacterIterator(s, s.indexOf("/")+1);
		} else {
			it= new StringCharacterIterator(s);
		}
		c=it.current(); 
		//as long as it isn't at the end
		while(c!= CharacterIterator.DONE){
			//prepare direction input
			if(Character.isDigit(c)){
				// Only ASCII '1' to '6' are kept, so "1a70 3" becomes "13".
				if(c>'0' && c<'7'){
					//input is now directional info
					prefab.append(c);
				}
			}
			c=it.next();
		}
		orders=prefab.toString();
    }	
	
//used for movement

    public void initMovement()
	throws MovementException{
	Coords currentHex=(unit==null ? null : unit.getCoords());
	currentCoords=currentHex;
	oldCoords=null;
	int usedBP;
	
	daysAdvanced=0; //starting from scratch
	
	stepwiseCost=new int[orders.length()];
	stepwiseDays=new int[orders.length()];
	// This array has one extra slot for the hex the last step ends in.
	daysPerHex=new int[orders.length()+1];
	startingDay=new int[orders.length()];
	route=new Coords[orders.length()];
	
	//how many automove "*" needed?
	int walk=1;
	Coords newHex;

	//stepping along the directions
	
	if(map==null || unit==null || currentHex==null){
	    //No map, no unit - no good
	    throw new MovementException("Einheit kann Bewegung nicht initialisieren.");
	}

	//let's use currentHex to step along all hexes
	//they are needed for movementCost()
	usedBP=0;
	for (int i=0; i< orders.length(); i++){
	    //translate, then store current hexcoords
	    newHex=currentHex.translated(orders.substring(i,i+1));
	    route[i]= new Coords(newHex);
	    stepwiseCost[i]=movementCost(
				i, 
			       currentHex,
				orders.substring(i,i+1)
				);
	    //it seems to be more efficient to include the implicit calc here
	    if (stepwiseCost[i]==MC_ALL){
		//add if possible, else use complete bps
		if (walk<=monthsPerTurn){
		    // The array holds only this step's increment, not the running total reached by the
		    // walk rule.
		    stepwiseCost[i]=Math.max(
			walk * unit.getBP(),
			usedBP+15)-usedBP;
		    usedBP=usedBP+stepwiseCost[i];
		    walk++;
		}else {
		    stepwiseCost[i]=15;
		    usedBP+=stepwiseCost[i];
		}
	    }
	    else if (stepwiseCost[i]==MC_TARGET_DOES_NOT_EXIST){
		throw new MovementException("Einheit kann Ziel nicht erreichen.");
	    }
	    else if (stepwiseCost[i]==MC_CANNOT_FIND_MAP_OR_UNIT){
		throw new MovementException("Einheit kann Bewegung nicht initialisieren.");
	    }
	    else if (stepwiseCost[i]==MC_MOVE_IMPOSSIBLE){
		throw new MovementException("Bewegung der Einheit ist nicht m\u00f6glich.");
	    }
	    else {usedBP+=stepwiseCost[i];}
	    //how long does this take?
	    stepwiseDays[i]=(int) (stepwiseCost[i]/this.speed());
	    // Half the step's days, rounded down, are spent in the old hex and the rest in the new
	    // one. For example, 7 days split into 3 and 4.
	    daysPerHex[i]+= ((int) (stepwiseDays[i] / 2.0));
	    daysPerHex[i+1]+=stepwiseDays[i]-((int) (stepwiseDays[i]/2.0));

	    currentHex=newHex;
	}	

	int timeOfDay=1; //start with the first day
	//then add all those days
	//every speed s, cost c, takes c/s days
	for (int i=0;i < orders.length(); i++){
	    // A step starts once its hex's days have passed. For example, with daysPerHex {3,7}, step
	    // 0 starts on day 4 and step 1 on day 11.
	    startingDay[i]=daysPerHex[i]+timeOfDay;
	    timeOfDay+=daysPerHex[i]; //i-entry is processed for next i 
	}

    }

    public String movementDebug(){
     	StringBuffer out=new StringBuffer();
	
	out.append("Bewegung f\u00fcr Einheit "+unit.toString()+"\n");
	out.append("orders: "+orders+"\n");
	out.append("Step\tstCost\tstDays\tdaysHex\tstartDay"+"\n");
	
	for (int i=0; i< orders.length(); i++){
	    out.append(
		orders.substring(i,i+1) +"\t"+
		stepwiseCost[i]+"\t"+
		stepwiseDays[i]+"\t"+
		daysPerHex[i]+"\t"+
		startingDay[i]+
		"\n");
	}
	out.append("\t\t\t"+daysPerHex[orders.length()]);
	return out.toString();
    }
    
    //the real movement method
	public Coords advance(int day)
    throws MovementException{
	// Days must not go backwards. Asking for the current day again returns null.
	if (day < daysAdvanced){
	    throw (new MovementException("Die Einheit ist schon weiter vorangeschritten."));
	}
	else if (day == daysAdvanced){
	    return (null); //do not advance at beginning a move
	}
	// On day 1 an entity is created at the start. Its end is the day before the first step, or the
	// whole turn when there are no orders; in that case startingDay[0] is never read.
	if (day == 1){
	    this.unit.getOwner().addEntity(new TUnit(
				    this.unit, 
				    0, 
				    -1==(orders.length()-1) ? 
				    30*monthsPerTurn :
				    startingDay[0]-1
				    ));
	}
	//find beginning of event
	for (int i=0; i < orders.length();i++){
	    // An entity covers the new hex from this step's start until the day before the next step,
	    // or until the end of the turn after the last step.
	    if (startingDay[i]==day){
		//do the BASIC FUNCTION: create TUnit

		this.unit.getOwner().addEntity(new TUnit(
				    this.unit, 
				    route[i], 
				    startingDay[i],
				    i==(orders.length()-1) ? 
				    30*monthsPerTurn :
				    startingDay[i+1]-1
				    ));
		return route[i];
	    }
	}
	return null;
    }
    
    public boolean isGone(int day){
	if (orders==null || orders.length()==0){return false;} 
	// The unit counts as gone from its start hex from the first step's day on.
	return day>=startingDay[0]; 
    }
	
    public void setTUnits(){
    }
	
    public float speed(){
	return (unit.getBP()/(30.0f));
    }
	
    public void finalizeMovement(){
	//move unit
	map.getHexAt(unit.getCoords()).ridEntity(unit);
	unit.setCoords(unit.getCoords().translated(orders));
	map.getHexAt(unit.getCoords()).addEntity(unit);
	
	//then invert orders, i.e. reverse, then mirror in MOD 6
	StringBuffer s= new StringBuffer();
	for(int i=orders.length()-1; i>=0;i--){
	    s.append(
		Integer.toString(
		    (((orders.charAt(i)-'0'+2)%6)+1)
		));
	}
	orders = s.toString();
    }

    public MovementOrder(String s, Player p){
		// Only the first whitespace-separated token is read. The unit and map stay null until they
		// are set.
		StringTokenizer bytok= new StringTokenizer(s);
	
		try{
			this.orders=new String(bytok.nextToken());
			this.usedBP=MC_NOT_INITIALIZED;
		}catch (NoSuchElementException e){
			System.out.println("MovementOrder: Fehler beim Lesen (Orders)");
			this.orders=new String();
			this.usedBP=MC_NOT_INITIALIZED;
		}
    }	

    public String getStringForFile(){
		return this.orders;
    }
	
    public String toString(){
		if(
		   map==null || unit==null ||  
		   unit.getCoords()==null || 
		   map.toGFKF(unit.getCoords())==null
		    ){
			return (new String());
		}
	
	//current coords
		StringBuffer out= new StringBuffer(map.toGFKF(unit.getCoords()));
	Coords currentHex= unit.getCoords();
	//preparing for GFSN nr in route
	int gf= map.getGFNumber(currentHex);
	
	for (int i=0;i<orders.length();i++){
	    //calculates the cost to enter a hex defined with correct 
	    // old hexposition
	    out.append("-");
	    out.append("[");
	    // The cost of a step may be computed up to three times here.
	    if (movementCost(
		i,currentHex,orders.substring(i,i+1)
		) == MC_ALL){
		out.append("alle BP]-");
	    }
	    else if (movementCost(
		i,currentHex,orders.substring(i,i+1)
		) == MC_MOVE_IMPOSSIBLE){
		out.append("NICHT MOEGLICH]");
	    }
	    else {
		out.append(""+
			   movementCost(i,currentHex,orders.substring(i,i+1))+
			   "BP]-");
	    }

	    //new hex is where i want to go
	    //i have to go to new hex,
	    //translate into GFKF
	    currentHex=currentHex.translated(orders.substring(i,i+1));

	    // The GF number and "/" are written only when the route crosses into another GF.
	    if (gf!=map.getGFNumber(currentHex)){
		gf=map.getGFNumber(currentHex);
		out.append(gf);
		out.append("/");
	    }
		
	    if (map.toKF(currentHex)!=null){
		out.append(map.toKF(currentHex));
	    } else{
		out.append("ERROR");
	    }
	}
		
	return (out.toString());
    }
	
    public String writeAsXML(){
		if(map==null || unit==null || orders==null) return new String();
		return new String("<MOVE>"+orders+"</MOVE>");
    }

	/**
	 * Paint this movementorder into the given image. The Graphics2D
	 * should have its clipping area set to the value returned byh
	 * getClipRect, to minimize redraw time.
	*/
	//paint movementorder
    public void paint(Graphics2D g2d, MapImage image){
	if (!this.hasOrders()) return;	// no move to paint
	
	Coords currentHex = unit.getCoords();

	if (currentHex == null) return;

	Composite oldComposite = g2d.getComposite();
	
	float borderDashPattern[] = {
	    4.0f, 
	    4.0f,
	};
	float lineDashPattern[] = {
	    6.0f, 
	    2.0f,
	};
	BasicStroke borderstroke;
	BasicStroke linestroke;

	// Units with hasMinimumNumber are drawn with wider strokes.
	if(unit.hasMinimumNumber()){
		
	    borderstroke = new BasicStroke ( 5.0f,
					     BasicStroke.CAP_BUTT,
					     BasicStroke.JOIN_MITER,
					     5.0f,
					     lineDashPattern,
					     1 );

	    linestroke = new BasicStroke ( 3.0f,
					   BasicStroke.CAP_BUTT,
					   BasicStroke.JOIN_MITER,
					   5.0f,
					   borderDashPattern,
					   0 );
	    
	}else{
	borderstroke = new BasicStroke ( 3.0f,
					 BasicStroke.CAP_BUTT,
					 BasicStroke.JOIN_MITER,
					 5.0f,
					 lineDashPattern,
					 1 );

	linestroke = new BasicStroke ( 1.0f,
				       BasicStroke.CAP_BUTT,
				       BasicStroke.JOIN_MITER,
				       5.0f,
				       borderDashPattern,
				       0 );
	}

	g2d.setPaint( Color.black );
	g2d.setStroke( borderstroke );

	for (int i=0; i < orders.length(); i++){
	    Coords newHex = currentHex.translated(orders.substring(i,i+1));
	    Point lastPoint = image.getHexLocationPoint(currentHex);
	    Point newPoint = image.getHexLocationPoint(newHex);

	    //paint border
	    g2d.setPaint( Color.black );
	    g2d.setStroke( borderstroke );
	    g2d.drawLine(lastPoint.x,
			  lastPoint.y,
			  newPoint.x,
			  newPoint.y);
	    //paint main line
	    g2d.setPaint( unit.owner.color );
	    g2d.setStroke( linestroke );
	    g2d.drawLine(lastPoint.x,
			  lastPoint.y,
			  newPoint.x,
			  newPoint.y);
	    currentHex=newHex;
	}
	g2d.setComposite(oldComposite);

   }



	/**
	 * Get the part of the map image that needs redrawing after painting
	 * this movement order. This should normally be used for clipping,
	 * eg. g2d.setClip(MovementOrder.getClipRect(image)) before
	 * MovementOrder.paint(graphics2d,image).
	*/
	public Rectangle getClipRect(MapImage image){
		if (!this.hasOrders()){
			return null;	// no move to paint
		}
		Coords currentHex = unit.getCoords();
		if (currentHex == null) return null;

		// Each hex on the route contributes a box one scale wide centered on its point, and the
		// union covers the whole route.
		int inset = image.getScale()/2;
		Dimension dim = new Dimension(inset*2,inset*2);
		Point loc = image.getHexLocationPoint(currentHex);
		loc.translate(-inset,-inset);
		Rectangle r = new Rectangle(loc,dim);
		for (int i=0; i < orders.length(); i++){
	    	Coords newHex = currentHex.translated(orders.substring(i,i+1));
			loc = image.getHexLocationPoint(newHex);
			loc.translate(-inset,-inset);
	    	r = r.union(new Rectangle(loc,dim));
	    	currentHex=newHex;
		}
		return r;
	}
}
