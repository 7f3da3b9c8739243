/*
 * Checked exception for a request to reserve a negative Dbref number.
 */
package alrolin.myra.basic;

class DbrefNegativeException extends Exception
{
  public DbrefNegativeException()
  {
    super();
  }

  public DbrefNegativeException(String s)
  {
    super(s);
  }
}
