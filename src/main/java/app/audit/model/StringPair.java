/*
 * Holds two strings fixed at construction; with no setters, neither value can change afterwards.
 */
package app.audit.model;

public class StringPair
{
  private String first;
  private String second;

  public StringPair( String first, String second )
  {
    this.first = first;
    this.second = second;
  }

  public String getSecond()
  {
    return second;
  }

  public String getFirst()
  {
    return first;
  }
}
