/*
 * Hands out non-negative integer ids from one pool shared by every Dbref: numbers in unusedNumbers
 * are reused first, otherwise largestNumber grows by one. A number can also be reserved directly
 * or read from an XML fragment in the form toXML writes. Reserving above largestNumber pools every
 * number skipped, and reserving below it succeeds only if the number is in the pool. finalize
 * returns a number to the pool when its object is collected.
 */
package alrolin.myra.basic;

import java.util.Vector;

public class Dbref
{
  static final String stag = "<DBREF>";
  static final String etag = "</DBREF>";

  /**
   * Numbers below largestNumber that may be handed out, shared by all instances; they are taken
   * from the front, so the earliest pooled number is reused first.
   */
  private static Vector unusedNumbers = new Vector();
  /**
   * One past the highest number ever handed out or reserved; any number below it that is not in
   * unusedNumbers counts as in use.
   */
  private static int largestNumber = 0;

  /**
   * Stays -1 until a number is assigned; finalize skips negative values.
   */
  private int dbref = -1;

  /**
   * Takes the first pooled number if there is one, otherwise grows the range: with largestNumber 5
   * and an empty pool the value is 5 and largestNumber becomes 6.
   */
  public Dbref()
  {
    if(unusedNumbers.isEmpty())
    {
      dbref = largestNumber;
      largestNumber++;
    }
    else
    {
      dbref = ((Integer)unusedNumbers.remove(0)).intValue();
    }
  }

  /**
   * Reads the number between stag and etag, e.g. "<DBREF>12</DBREF>" gives 12, and reserves
   * exactly that number. If a tag is missing or the number is negative, a number is drawn as in
   * the default constructor and named in the message before the exception is thrown. Text between
   * the tags that is not an integer makes parseInt throw NumberFormatException.
   */
  public Dbref(String source) throws DbrefInUseException,
      DbrefNegativeException, DbrefNotFoundException
  {
    int start = source.indexOf(stag);

    if(start < 0)
    {
      if(unusedNumbers.isEmpty())
      {
        dbref = largestNumber;
        largestNumber++;
      }
      else
      {
        dbref = ((Integer)unusedNumbers.remove(0)).intValue();
      }
      throw new DbrefNotFoundException("Start tag " + stag +
          " not found in " + source + ". Number given is " + dbref +
        ". Safe to proceed.");
    }

    start += stag.length();

    // The search starts after the start tag, so an etag placed before it is not matched.
    int end = source.indexOf(etag, start);

    if(end < 0)
    {
      if(unusedNumbers.isEmpty())
      {
        dbref = largestNumber;
        largestNumber++;
      }
      else
      {
        dbref = ((Integer)unusedNumbers.remove(0)).intValue();
      }
      throw new DbrefNotFoundException("End tag " + etag + " not found in " +
          source + ". Number given is " + dbref + ". Safe to proceed.");
    }

    int num = Integer.parseInt(source.substring(start, end));

    if(num < 0)
    {
      if(unusedNumbers.isEmpty())
      {
        dbref = largestNumber;
        largestNumber++;
      }
      else
      {
        dbref = ((Integer)unusedNumbers.remove(0)).intValue();
      }
      throw new DbrefNegativeException("Request for negative number " +
          num + " was ignored. Number given is " + dbref + ". Safe to" +
          " proceed.");
    }
    else if(num < largestNumber)
    {
      // Below largestNumber a number is free only if it is in the pool; removing it by value
      // claims it, and a false return means the number is taken.
      if(!unusedNumbers.remove(new Integer(num)))
      {
        throw new DbrefInUseException("Number " + num + " is in use");
      }
      else
      {
        dbref = num;
      }
    }
    else
    {
      dbref = num;

      // Skipped numbers are pooled: with largestNumber 3 and num 6, entries 3, 4 and 5 are added
      // and largestNumber becomes 7.
      if(num > largestNumber)
      {
        unusedNumbers.ensureCapacity(num - largestNumber + unusedNumbers.size());

        for(int i = largestNumber ; i != num ;  i++ )
        {
          unusedNumbers.add(new Integer(i));
        }
      }

      largestNumber = num + 1;
    }
  }

  /**
   * Applies the same reservation rules as the parsing constructor, without the tag handling.
   */
  public Dbref(int number) throws DbrefInUseException, DbrefNegativeException
  {
    if(number < 0)
    {
      if(unusedNumbers.isEmpty())
      {
        dbref = largestNumber;
        largestNumber++;
      }
      else
      {
        dbref = ((Integer)unusedNumbers.remove(0)).intValue();
      }
      throw new DbrefNegativeException("Request for negative number " +
          number + " was ignored. Number given is " + dbref + ". Safe to" +
          " proceed.");
    }
    else if(number < largestNumber)
    {
      if(!unusedNumbers.remove(new Integer(number)))
      {
        throw new DbrefInUseException("Number " + number + " is in use");
      }
      else
      {
        dbref = number;
      }
    }
    else
    {
      dbref = number;

      if(number > largestNumber)
      {
        unusedNumbers.ensureCapacity(number - largestNumber + unusedNumbers.size());

        for(int i = largestNumber; i != number; i++)
        {
          unusedNumbers.add(new Integer(i));
        }
      }

      largestNumber = number + 1;
    }
  }

  /**
   * Gives the number back to the pool when the object is collected; the contains check keeps a
   * number from being pooled twice.
   */
  protected void finalize()
  {
    if(dbref < 0 || unusedNumbers.contains(new Integer(dbref)))
    {
      return;
    }

    unusedNumbers.add(new Integer(dbref));
  }

  public int value()
  {
    return dbref;
  }

  public String toString()
  {
    return "Dbref (" + dbref + ")";
  }

  public String toXML()
  {
    return stag + dbref + etag;
  }

  public String debug()
  {
    return "largestNumber: " + largestNumber + "\nunusedNumbers: " +
      unusedNumbers + "\n";
  }
}
