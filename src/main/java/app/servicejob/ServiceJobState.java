package app.servicejob;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.SearchOptions;

import org.json.JSONArray;

/**
 * A plain mutable holder with no JSON keys. Setters store whatever they are given, including null,
 * without copying.
 */
public class ServiceJobState {
    /**
     * attemptCount, label, title and state have setters but no getters here. The Integer fields
     * start null, while state starts false.
     */
    private Integer attemptCount;
    private Integer beat;
    private String bodyText;
    private String caption;
    private String captionText;
    private String code;
    private String headline;
    private Integer headlineStyle;
    private Integer id;
    private String label;
    private Integer messageId;
    /**
     * panel and actions hold View references. These keep those views, and their Context, reachable
     * for as long as this object is.
     */
    private View panel;
    private boolean state;
    private String summary;
    private String summaryText;
    private Integer thumbnail;
    private String title;
    /**
     * The arrays and the list start empty rather than null, so the getters return a usable
     * container until a setter replaces it.
     */
    private JSONArray contacts = new JSONArray();
    private JSONArray playlist = new JSONArray();
    private JSONArray mediaList = new JSONArray();
    private List<SearchOptions> stylePool = new ArrayList<>();
    private View actions;


    public Integer getBeat() {
        return this.beat;
    }

    public String getCaption() {
        return this.caption;
    }

    public Integer getHeadlineStyle() {
        return this.headlineStyle;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getMessageId() {
        return this.messageId;
    }

    public String getCode() {
        return this.code;
    }

    public String getHeadline() {
        return this.headline;
    }

    /**
     * Returns the live array, so callers that change it also change this object.
     */
    public JSONArray getContacts() {
        return this.contacts;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SearchOptions> getStylePool() {
        return this.stylePool;
    }

    public String getBodyText() {
        return this.bodyText;
    }

    public String getCaptionText() {
        return this.captionText;
    }

    public JSONArray getMediaList() {
        return this.mediaList;
    }

    public Integer getThumbnail() {
        return this.thumbnail;
    }

    public JSONArray getPlaylist() {
        return this.playlist;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public void setAttemptCount(Integer attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBeat(Integer beat) {
        this.beat = beat;
    }

    public void setPanel(View panel) {
        this.panel = panel;
    }

    public void setActions(View actions) {
        this.actions = actions;
    }

    public View getPanel() {
        return this.panel;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setPlaylist(JSONArray playlist) {
        this.playlist = playlist;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setMediaList(JSONArray mediaList) {
        this.mediaList = mediaList;
    }

    public void setHeadlineStyle(Integer headlineStyle) {
        this.headlineStyle = headlineStyle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContacts(JSONArray contacts) {
        this.contacts = contacts;
    }

    public void setThumbnail(Integer thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setStylePool(List<SearchOptions> stylePool) {
        this.stylePool = stylePool;
    }
}
