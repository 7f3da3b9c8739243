package alrolin.myra.basic;

/**
 * gets thrown by methods in MovementOrder
 */
class MovementException extends Exception{
	/**
	 * MovementOrder throws this when an order cannot be extended or executed.
	 */
	public MovementException(){
		super();
	}
	public MovementException(String s){
		super(s);
	}
}
