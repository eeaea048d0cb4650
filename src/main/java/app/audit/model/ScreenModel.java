/*
 * Mutable state for one screen: texts such as title, caption, hint and messages, boxed Integer
 * counters for paging and limits, three JSONArray lists, a list of SearchOptions filters, counter
 * sections and two Android View references. Each setter replaces its field with the exact object
 * given, and each getter hands back the stored object, so lists and arrays are shared with callers
 * rather than copied.
 */
package app.audit.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScreenModel
{
  /**
   * Holds a View reference directly, so while this model is reachable, the view and the Context it
   * belongs to stay reachable too.
   */
  private View anchorView;
  private boolean loading;
  private String token;
  private boolean enabled;
  private String caption;
  /**
   * The Integer fields start as null, not 0. Unboxing one, as in int i = getPageIndex(), throws
   * NullPointerException until a setter has stored a number.
   */
  private Integer rank;
  private String hint;
  /**
   * sections starts as null, while filters starts as an empty list. getSections therefore needs a
   * null check, whereas getFilters needs none unless setFilters was given null.
   */
  private List<CountersRecord> sections = null;
  private String helpText;
  private Integer columns;
  private String query;
  private Integer pageCount;
  private Integer pageIndex;
  private String label;
  private Integer minCount;
  private Integer maxCount;
  /**
   * The JSONArray fields begin as empty arrays, so getItems().length() is 0 on a fresh model.
   */
  private JSONArray items = new JSONArray();
  private JSONArray selectedItems = new JSONArray();
  private String errorMessage;
  private String emptyMessage;
  private String title;
  private Integer totalCount;
  private String subtitle;
  private JSONArray pendingItems = new JSONArray();
  private Integer sortOrder;
  private List<SearchOptions> filters = new ArrayList<SearchOptions>();
  private View footerView;

  public void setFilters( List<SearchOptions> filters )
  {
    this.filters = filters;
  }

  public void setColumns( Integer columns )
  {
    this.columns = columns;
  }

  public void setHint( String hint )
  {
    this.hint = hint;
  }

  public void setLoading( boolean loading )
  {
    this.loading = loading;
  }

  public void setTitle( String title )
  {
    this.title = title;
  }

  public void setTotalCount( Integer totalCount )
  {
    this.totalCount = totalCount;
  }

  public void setCaption( String caption )
  {
    this.caption = caption;
  }

  public void setHelpText( String helpText )
  {
    this.helpText = helpText;
  }

  public void setRank( Integer rank )
  {
    this.rank = rank;
  }

  public void setSubtitle( String subtitle )
  {
    this.subtitle = subtitle;
  }

  public void setSections( List<CountersRecord> sections )
  {
    this.sections = sections;
  }

  public void setPendingItems( JSONArray pendingItems )
  {
    this.pendingItems = pendingItems;
  }

  public void setSortOrder( Integer sortOrder )
  {
    this.sortOrder = sortOrder;
  }

  public void setSelectedItems( JSONArray selectedItems )
  {
    this.selectedItems = selectedItems;
  }

  public void setQuery( String query )
  {
    this.query = query;
  }

  public void setPageCount( Integer pageCount )
  {
    this.pageCount = pageCount;
  }

  public void setLabel( String label )
  {
    this.label = label;
  }

  public void setEmptyMessage( String emptyMessage )
  {
    this.emptyMessage = emptyMessage;
  }

  public void setMinCount( Integer minCount )
  {
    this.minCount = minCount;
  }

  public void setPageIndex( Integer pageIndex )
  {
    this.pageIndex = pageIndex;
  }

  public void setMaxCount( Integer maxCount )
  {
    this.maxCount = maxCount;
  }

  public void setToken( String token )
  {
    this.token = token;
  }

  public void setAnchorView( View anchorView )
  {
    this.anchorView = anchorView;
  }

  public void setFooterView( View footerView )
  {
    this.footerView = footerView;
  }

  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }

  /**
   * Returns the live array: calling put on it adds to this model's items. Likewise, after
   * setItems(a), a later a.put(x) is visible through getItems.
   */
  public JSONArray getItems()
  {
    return this.items;
  }

  public List<SearchOptions> getFilters()
  {
    return this.filters;
  }

  public Integer getColumns()
  {
    return this.columns;
  }

  public String getHint()
  {
    return this.hint;
  }

  public String getTitle()
  {
    return this.title;
  }

  public Integer getTotalCount()
  {
    return this.totalCount;
  }

  public String getHelpText()
  {
    return this.helpText;
  }

  public Integer getRank()
  {
    return this.rank;
  }

  public String getSubtitle()
  {
    return this.subtitle;
  }

  public List<CountersRecord> getSections()
  {
    return this.sections;
  }

  public JSONArray getPendingItems()
  {
    return this.pendingItems;
  }

  public Integer getSortOrder()
  {
    return this.sortOrder;
  }

  public JSONArray getSelectedItems()
  {
    return this.selectedItems;
  }

  public String getQuery()
  {
    return this.query;
  }

  public Integer getPageCount()
  {
    return this.pageCount;
  }

  public String getLabel()
  {
    return this.label;
  }

  public String getEmptyMessage()
  {
    return this.emptyMessage;
  }

  public Integer getPageIndex()
  {
    return this.pageIndex;
  }

  public Integer getMaxCount()
  {
    return this.maxCount;
  }

  public String getToken()
  {
    return this.token;
  }

  public View getAnchorView()
  {
    return this.anchorView;
  }

  public View getFooterView()
  {
    return this.footerView;
  }

  /**
   * loading and enabled are primitive booleans, so both read false until they are set.
   */
  public boolean getLoading()
  {
    return this.loading;
  }

  public boolean getEnabled()
  {
    return this.enabled;
  }

  public void setErrorMessage( String errorMessage )
  {
    this.errorMessage = errorMessage;
  }

  /**
   * Replacing items does not touch selectedItems or pendingItems; entries taken from the old array
   * stay in those arrays until they are set as well.
   */
  public void setItems( JSONArray items )
  {
    this.items = items;
  }
}
