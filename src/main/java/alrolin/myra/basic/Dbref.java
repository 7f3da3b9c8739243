package alrolin.myra.basic;

import java.util.Vector;

public class Dbref
{
  static final String stag = "<DBREF>";
  static final String etag = "</DBREF>";

  private static Vector unusedNumbers = new Vector();
  private static int largestNumber = 0;

  private int dbref = -1;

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

  public Dbref(String source) throws DbrefInUseException,
      DbrefNegativeException, DbrefNotFoundException
  {
    int temp = source.indexOf(stag);

    if(temp < 0)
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

    temp += stag.length();

    int temp2 = source.indexOf(etag, temp);

    if(temp2 < 0)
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

    int num = new Integer(source.substring(temp, temp2)).intValue();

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
      Integer temp3 = new Integer(num);

      if(!unusedNumbers.remove(temp3))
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

      if(num > largestNumber)
      {
        int temp3 = num - largestNumber;

        unusedNumbers.ensureCapacity(temp3 + unusedNumbers.size());

        for(int i = largestNumber ; i != num ;  i++ )
        {
          Integer temp4 = new Integer(i);

          unusedNumbers.add(temp4);
        }
      }

      largestNumber = num + 1;
    }
  }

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
      Integer temp4 = new Integer(number);

      if(!unusedNumbers.remove(temp4))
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
        int temp1 = number - largestNumber;

        unusedNumbers.ensureCapacity(temp1 + unusedNumbers.size());

        for(int i = largestNumber; i != number; i++)
        {
          Integer temp2 = new Integer(i);

          unusedNumbers.add(temp2);
        }
      }

      largestNumber = number + 1;
    }
  }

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
