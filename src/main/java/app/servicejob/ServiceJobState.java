/*
 * Mutable holder for a form row's configuration and views, with no logic beyond plain getters and
 * setters. Its JSON arrays and options list start as empty instances. Getters hand out those same
 * objects, so callers that add to them change this row's state directly.
 */
package app.servicejob;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.SearchOptions;

import org.json.JSONArray;

/**
 * One row of a VAS form, filled from the screen's field definitions (position, type, display and
 * hidden names, options, ...) and holding its views and current value. Setters store whatever they
 * are given, including null, without copying.
 */
public class ServiceJobState {
    /**
     * orderIndex, badgeView and visible have setters but no getters here. The Integer
     * fields start null, while visible starts false.
     */
    private Integer orderIndex;
    private Integer maxRetries;
    private String hint;
    private String caption;
    private String captionText;
    private String nameTag;
    private String statusText;
    /**
     * Boxed, so a row whose sequence was never set returns null and unboxing it throws
     * NullPointerException; the same holds for rank, position, count and maxRetries.
     */
    private Integer sequence;
    private Integer rank;
    private String description;
    private Integer position;
    /**
     * iconView and badgeView hold View references. These keep those views, and their Context, reachable
     * for as long as this object is.
     */
    private View iconView;
    private boolean visible;
    private String footer;
    private String summaryText;
    private Integer count;
    private String title;
    /**
     * Starts as an empty array rather than null, so getItems can be iterated without a null check
     * unless setItems stores null.
     */
    private JSONArray items = new JSONArray();
    /**
     * Same default as items. setExtras replaces the instance rather than copying into it, so
     * earlier references to the old array stop reflecting this row.
     */
    private JSONArray extras = new JSONArray();
    private JSONArray attachments = new JSONArray();
    /**
     * A fresh ArrayList per row, so rows share an options list only if setOptions passes the same
     * list to more than one.
     */
    private List<SearchOptions> options = new ArrayList<>();
    private View badgeView;


    public Integer getMaxRetries() {
        return this.maxRetries;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    public Integer getRank() {
        return this.rank;
    }

    public Integer getPosition() {
        return this.position;
    }

    public String getNameTag() {
        return this.nameTag;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public JSONArray getItems() {
        return this.items;
    }

    /**
     * Returns the live list, so adding or removing options through it changes this row.
     */
    public List<SearchOptions> getOptions() {
        return this.options;
    }

    public String getHint() {
        return this.hint;
    }

    public String getCaptionText() {
        return this.captionText;
    }

    public JSONArray getAttachments() {
        return this.attachments;
    }

    public Integer getCount() {
        return this.count;
    }

    public JSONArray getExtras() {
        return this.extras;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxRetries(Integer maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Replaces the stored view, and the previous one is simply dropped from this object.
     */
    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setBadgeView(View badgeView) {
        this.badgeView = badgeView;
    }

    public View getIconView() {
        return this.iconView;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setExtras(JSONArray extras) {
        this.extras = extras;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setAttachments(JSONArray attachments) {
        this.attachments = attachments;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setNameTag(String nameTag) {
        this.nameTag = nameTag;
    }

    /**
     * Stores the given array itself, so later edits by the caller show through getItems.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Passing null makes getOptions return null, not an empty list.
     */
    public void setOptions(List<SearchOptions> options) {
        this.options = options;
    }
}
