/*
 * Holds one parking site's details as a plain mutable bean: a title and code, owner contact
 * fields, a postal address split into address, city, state, zip and country, and two int tallies.
 * There is no constructor and no check, so every String reads null until its setter runs, and any
 * value, empty or not, is stored as given.
 */
package app.audit.model;

public class ParkingRecord {

    /**
     * Has a getter and no setter in this class.
     */
    private String title;

    private String code;

    private String owner;

    private String phone;

    private String notes;

    private String zip;

    private String country;

    private String email;

    private String state;

    private String city;

    private String address;

    private String website;

    /**
     * Primitive int, so it reads 0 both when unset and when set to zero.
     */
    private int count;
    /**
     * Has a setter and no getter in this class, so the code shown here only writes it.
     */
    private int total;

    public int getCount() {
        return count;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getEmail(){
        return email;
    }

    public String getWebsite(){
        return website;
    }

    public String getOwner(){
        return owner;
    }

    public String getPhone(){
        return phone;
    }

    public String getNotes(){
        return notes;
    }

    public String getZip(){
        return zip;
    }

    public String getCountry(){
        return country;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setWebsite(String value) {
        this.website = value;
    }

    public void setOwner(String value) {
        this.owner = value;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setZip(String value) {
        this.zip = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }
}
