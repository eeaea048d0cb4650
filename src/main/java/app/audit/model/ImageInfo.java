package app.audit.model;

/**
 * Five image string slots, each null until set. Nothing here checks that a value is a path or URL,
 * or that slots are filled in order.
 */
public class ImageInfo {
    private String first, second, third, fourth, fifth;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getFifth() {
        return fifth;
    }

    public String getFourth() {
        return fourth;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String value) {
        this.first = value;
    }

    public void setSecond(String value) {
        this.second = value;
    }

    public void setFifth(String value) {
        this.fifth = value;
    }

    public void setFourth(String value) {
        this.fourth = value;
    }

    public void setThird(String value) {
        this.third = value;
    }
}
