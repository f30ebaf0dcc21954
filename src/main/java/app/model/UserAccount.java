/*
 * Holds one account's data as a plain bean: identity, temporary password, contact, picture
 * references, location, status, connection state, a message count, an admin ID, a super-admin flag
 * and a list of real-estate entries. Unlike Profile it carries no Firestore annotations and is not
 * Serializable. Its real-estate list is typed List<Object>, so elements need a cast or instanceof
 * check when read.
 */
package app.model;

import java.util.Date;
import java.util.List;

public final class UserAccount {
    public static final Companion Companion = new Companion();


    /**
     * The accessors are getRealEstateList and setRealEstateList, so a bean mapper names this
     * property realEstateList rather than after the capitalized field. It is null by default.
     */
    private List<Object> RealEstateList;
    private String user_id;

    /**
     * Starts as null here, whereas Profile defaults the same field to "".
     */
    private String temp_password;
    private String email;
    private String name;

    private String picture_bucket;
    private String picture;
    private String thumb_1;

    private String country;
    private String city;
    /**
     * A boxed Integer starting at 0, a value none of Profile's PROFILE_STATUS_* codes use.
     * setStatus(null) is accepted, so callers that unbox must check for null.
     */
    private Integer status = 0;
    private String contact;
    private Date created_on;
    /**
     * A primitive, so it is false until set and never null.
     */
    private boolean connected;
    private Date last_connection;
    /**
     * Follows the same rule as status: it starts at 0, but setMessages accepts null.
     */
    private Integer messages = 0;
    private String adminId;
    /**
     * A boxed Boolean defaulting to false. After setSuper_admin(null), unboxing throws, while
     * Boolean.TRUE.equals still returns false.
     */
    private Boolean super_admin = false;

    public final String getAdminId() {
        return this.adminId;
    }

    public final String getCity() {
        return this.city;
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

    public final Date getLast_connection() {
        return this.last_connection;
    }

    public final Integer getMessages() {
        return this.messages;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final String getPicture_bucket() {
        return this.picture_bucket;
    }

    public final List<Object> getRealEstateList() {
        return this.RealEstateList;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Boolean getSuper_admin() {
        return this.super_admin;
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

    public final void setAdminId(String value) {
        this.adminId = value;
    }

    public final void setCity(String value) {
        this.city = value;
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

    public final void setLast_connection(Date value) {
        this.last_connection = value;
    }

    public final void setMessages(Integer value) {
        this.messages = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setPicture(String value) {
        this.picture = value;
    }

    public final void setPicture_bucket(String value) {
        this.picture_bucket = value;
    }

    public final void setRealEstateList(List<Object> value) {
        this.RealEstateList = value;
    }

    public final void setStatus(Integer value) {
        this.status = value;
    }

    public final void setSuper_admin(Boolean value) {
        this.super_admin = value;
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

    /**
     * The private constructor means the static Companion field holds the only instance, and the
     * class declares no other members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
