/*
 * Mutable screen state: paging and count values as boxed Integers, several texts, three JSONArray
 * lists, a list of SearchOptions filters, one Android View and two booleans. Setters store the
 * exact object given, and getters return the stored object, so arrays and the filter list are
 * shared with whoever passed them in or fetched them.
 */
package app.audit.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScreenState {
    /**
     * maxCount and minCount are separate Integers with no check between them, so setMinCount(5)
     * after setMaxCount(3) is stored as given.
     */
    private Integer maxCount;
    private Integer minCount;
    private String title;
    private Integer sortOrder;
    private String emptyMessage;
    private String errorMessage;
    private String query;
    /**
     * pageIndex, pageCount and totalCount start as null, and unboxing any of them before its
     * setter runs throws NullPointerException.
     */
    private Integer pageIndex;
    private Integer pageCount;
    private Integer totalCount;
    /**
     * Keeps the given View, and with it that view's Context, reachable for as long as this object
     * is.
     */
    private View anchorView;
    private boolean loading;
    private String token;
    private boolean enabled;
    private String hint;
    /**
     * Because the arrays start empty, getItems, getSelectedItems and getPendingItems return
     * non-null values until a setter is given null.
     */
    private JSONArray items = new JSONArray();
    private JSONArray selectedItems = new JSONArray();
    private JSONArray pendingItems = new JSONArray();
    /**
     * The list starts empty, and getFilters returns this same list object, so adding to the result
     * changes this state's filters.
     */
    private List<SearchOptions> filters = new ArrayList<>();
    private String subtitle;

    public void setSelectedItems(JSONArray selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setMinCount(Integer minCount) {
        this.minCount = minCount;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONArray getItems() {
        return this.items;
    }

    public List<SearchOptions> getFilters() {
        return this.filters;
    }

    public String getToken() {
        return this.token;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getTotalCount() {
        return this.totalCount;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public JSONArray getPendingItems() {
        return this.pendingItems;
    }

    public Integer getSortOrder() {
        return this.sortOrder;
    }

    public JSONArray getSelectedItems() {
        return this.selectedItems;
    }

    public String getQuery() {
        return this.query;
    }

    public Integer getPageCount() {
        return this.pageCount;
    }

    public String getEmptyMessage() {
        return this.emptyMessage;
    }

    public Integer getPageIndex() {
        return this.pageIndex;
    }

    public Integer getMaxCount() {
        return this.maxCount;
    }

    public Integer getMinCount() {
        return this.minCount;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Swaps in the caller's list object itself, so later edits the caller makes to that list show
     * through getFilters.
     */
    public void setFilters(List<SearchOptions> filters) {
        this.filters = filters;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPendingItems(JSONArray pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
