/*
 * Holds a name and three boolean switches for a search. The switches start false and the name
 * starts null, and each setter just stores its value, so an untouched instance reports false for
 * all three switches.
 */
package app.audit.model;

public class SearchOptions
{
  private String name;
  private boolean includeExpired;
  private boolean includeClosed;
  private boolean showArchived;

  public String getName()
  {
    return name;
  }

  public boolean getShowArchived()
  {
    return showArchived;
  }

  public boolean getIncludeClosed()
  {
    return includeClosed;
  }

  public boolean getIncludeExpired()
  {
    return includeExpired;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public void setShowArchived( boolean showArchived )
  {
    this.showArchived = showArchived;
  }

  public void setIncludeClosed( boolean includeClosed )
  {
    this.includeClosed = includeClosed;
  }

  public void setIncludeExpired( boolean includeExpired )
  {
    this.includeExpired = includeExpired;
  }
}
