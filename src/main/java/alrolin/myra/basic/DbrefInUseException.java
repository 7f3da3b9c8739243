/*
 * Checked exception for a requested Dbref number already in use.
 */
package alrolin.myra.basic;

class DbrefInUseException extends Exception
{
  public DbrefInUseException()
  {
    super();
  }

  public DbrefInUseException(String s)
  {
    super(s);
  }
}
