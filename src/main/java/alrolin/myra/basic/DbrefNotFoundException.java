/*
 * Checked exception for text lacking a Dbref start or end tag.
 */
package alrolin.myra.basic;

class DbrefNotFoundException extends Exception
{
  public DbrefNotFoundException()
  {
    super();
  }

  public DbrefNotFoundException(String s)
  {
    super(s);
  }
}
