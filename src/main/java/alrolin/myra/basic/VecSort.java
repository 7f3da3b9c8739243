package alrolin.myra.basic;

import java.util.Vector;

/** This class is to implement an efficient
 * implementation of some sort algorithm for Vectors
 */
public class VecSort {
		
	/** Implementation of the actual sort algorithm used, namely QuickSort */
   static void QuickSort( Vector todo, int left, int right ) {
   	
   	// Elements are ordered by their toString values; equal elements may change order.
   	int vl = left;
    int vr = right;
 
    if( right > left ) {
      // The pivot string is taken once, before any swap moves the middle element.
      String pivot = todo.get( ( left+right )/2 ).toString();
 
      while( vl<=vr ) {
        while( vl<right && ( todo.get( vl ).toString().compareTo( pivot ) < 0 ) ) vl++;
        while( vr>left && ( todo.get( vr ).toString().compareTo( pivot ) > 0 ) ) vr--;
 
        if( vl<=vr ) {
          // Both indices move past the swapped pair, so the loop always makes progress.
          swap( todo,vl++,vr-- );
        }
      }
 
      if( left<vr ) QuickSort( todo,left,vr );
      if( vl<right ) QuickSort( todo ,vl,right );
      
    }
 
  }
 
 	/** does the actual swap on the given positions, usually during sorting 
 	 * @param todo Vector to change
 	 * @param i position 1
 	 * @param j position 2
 	 */
  private static void swap( Vector todo, int i, int j ) {
    Object tmp = todo.get( i );
    todo.set( i, todo.get( j ) );
 		todo.set( j, tmp );
  	return;
  }
  
  /** just calls QuickSort from the left to the right end of the vector.
   * @param todo the vector to sort 
   */
  public static void sort( Vector todo ) {
  	// An empty vector gives right = -1 and a single element right = 0; neither is sorted further.
  	QuickSort( todo, 	0,
  						todo.size()-1
  		      );
  }
	
}
