package app.audit.model;

/**
 * Tag, label and text fields plus five counter slots and a status code.
 */
public class CountersRecord {
    private String tag;
    private String label;
    private String description;
    private String source;
    /**
     * Integer wrappers, so each slot can be null, which differs from zero. Unboxing a null slot
     * into an int throws NullPointerException.
     */
    private Integer first, second, third, fourth, fifth;
    /**
     * Unlike the slots, status is a primitive int and reads 0 when never set.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public Integer getFifth() {
        return fifth;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public Integer getFourth() {
        return fourth;
    }

    public String getTag() {
        return tag;
    }

    public Integer getSecond() {
        return second;
    }

    public Integer getThird() {
        return third;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setFifth(Integer value) {
        this.fifth = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFourth(Integer value) {
        this.fourth = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setSecond(Integer value) {
        this.second = value;
    }

    public void setFirst(Integer value) {
        this.first = value;
    }

    public void setThird(Integer value) {
        this.third = value;
    }
}
