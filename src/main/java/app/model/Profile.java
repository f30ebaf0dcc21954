/*
 * Holds one user profile as a serializable, Firestore-mapped bean: identity and contact fields,
 * picture references, location, status and connection data, plus the CondoItem units linked to the
 * profile. The GENDER_* and PROFILE_STATUS_* constants name the values for the gender and status
 * fields, but nothing here enforces them. Java serialization carries the condos along, and this
 * works with the default list because ArrayList and CondoItem are both Serializable.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Profile implements Serializable {
    /**
     * Gender is stored as a one-letter string, "M" or "F", but setGender accepts any string.
     */
    @com.google.firebase.firestore.Exclude
    public static final String GENDER_MAN = "M";
    @com.google.firebase.firestore.Exclude
    public static final String GENDER_WOMAN = "F";
    /**
     * Status codes run 1 to 4. The field's default of 0 is none of them, so a new profile matches
     * no PROFILE_STATUS_* value until setStatus is called.
     */
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_STATUS_ACTIVE = 1;
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_STATUS_BLOCKED = 3;
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_STATUS_DELETED = 4;
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_STATUS_INACTIVE = 2;
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_TYPE_ASSOCIATION = 2;
    @com.google.firebase.firestore.Exclude
    public static final int PROFILE_TYPE_PERSON = 1;
    public static final Companion Companion = new Companion();
    /**
     * Carries no DocumentId annotation, so Firestore does not fill it from the document's ID. It
     * changes only through setProfileId or a stored profileId field.
     */
    private String profileId;
    /**
     * Starts as an empty ArrayList rather than null, so getCondos can be iterated on a new
     * profile. The getter returns the list itself without copying, and setCondos may replace it
     * with null.
     */
    @com.google.firebase.firestore.Exclude
    private List<CondoItem> condos = new ArrayList<>();
    private String user_id;
    private String gender;

    /**
     * Defaults to "" here, whereas UserAccount starts the same field as null.
     */
    private String temp_password = "";
    private String email;
    private String name;

    private String picture_bucket;
    private String picture;
    private String thumb_1;

    private String country;
    private String city;
    /**
     * A boxed Integer starting at 0. setStatus(null) is accepted, so callers that unbox must check
     * for null first.
     */
    private Integer status = 0;
    private String contact;
    private Date created_on;
    /**
     * A primitive, so it is never null and defaults to false.
     */
    private boolean connected;
    private Date last_connection;
    /**
     * Follows the same null rule as status: it starts at 0, but setMessages accepts null.
     */
    private Integer messages = 0;
    private String phone;
    private String real_estate;

    public final String getCity() {
        return this.city;
    }

    public final List<CondoItem> getCondos() {
        return this.condos;
    }

    public final boolean getConnected() {
        return this.connected;
    }

    public final String getContact() {
        return this.contact;
    }

    public final String getCountry() {
        return this.country;
    }

    public final Date getCreated_on() {
        return this.created_on;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getGender() {
        return this.gender;
    }

    public final Date getLast_connection() {
        return this.last_connection;
    }

    public final Integer getMessages() {
        return this.messages;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final String getPicture_bucket() {
        return this.picture_bucket;
    }

    public final String getProfileId() {
        return this.profileId;
    }

    public final String getReal_estate() {
        return this.real_estate;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getTemp_password() {
        return this.temp_password;
    }

    public final String getThumb_1() {
        return this.thumb_1;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final void setCity(String value) {
        this.city = value;
    }

    public final void setCondos(List<CondoItem> value) {
        this.condos = value;
    }

    public final void setConnected(boolean value) {
        this.connected = value;
    }

    public final void setContact(String value) {
        this.contact = value;
    }

    public final void setCountry(String value) {
        this.country = value;
    }

    public final void setCreated_on(Date value) {
        this.created_on = value;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final void setGender(String value) {
        this.gender = value;
    }

    public final void setLast_connection(Date value) {
        this.last_connection = value;
    }

    public final void setMessages(Integer value) {
        this.messages = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setPhone(String value) {
        this.phone = value;
    }

    public final void setPicture(String value) {
        this.picture = value;
    }

    public final void setPicture_bucket(String value) {
        this.picture_bucket = value;
    }

    public final void setProfileId(String value) {
        this.profileId = value;
    }

    public final void setReal_estate(String value) {
        this.real_estate = value;
    }

    public final void setStatus(Integer value) {
        this.status = value;
    }

    public final void setTemp_password(String value) {
        this.temp_password = value;
    }

    public final void setThumb_1(String value) {
        this.thumb_1 = value;
    }

    public final void setUser_id(String value) {
        this.user_id = value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
