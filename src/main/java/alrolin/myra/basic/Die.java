/*
 * Rolls a set number of dice with a set number of sides and keeps the last total.
 */
package alrolin.myra.basic;

public class Die
{
  int sides = 6;
  int number = 1;
  int result = 0;

  public Die()
  {
    sides = 6;
    number = 1;
  }

  public Die(int s)
  {
    sides = s;
    number = 1;
  }

  public Die(int s, int n)
  {
    sides = s;
    number = n;
  }

  public int getResult()
  {
    return result;
  }

  public int roll()
  {
    result = 0;

    for (int i = 0; i < number; ++i)
    {
      // Math.random lies in [0, 1), so each die gives 1 to sides; two six-sided dice total 2 to
      // 12.
      result += ((int)(Math.random()*sides))+1;
    }

    return result;
  }
}
