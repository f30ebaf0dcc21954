/*
 * Holds one ticket record: real_estate and condo references with their name fields, profile_
 * fields, a title, start and end dates with numbers, and a status code. It is Serializable, and
 * each instance field is a String, Date, Integer or primitive, so default Java serialization can
 * write it whole; the static Companion and status constants are not part of that state. Accessors
 * read and write the fields directly with no checks.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

public final class Ticket implements Serializable {

    public static final Companion Companion = new Companion();

    /**
     * Status codes: 0 pending, 1 in progress, 2 solved, 3 canceled; setStatus does not restrict
     * status to these.
     */
    public static final int STATUS_CANCELED = 3;

    public static final int STATUS_INPROGRESS = 1;

    private static final Void STATUS_NEW = null;

    public static final int STATUS_PENDING = 0;

    public static final int STATUS_SOLVED = 2;

    private String condo = "";

    private String condo_name = "";

    /**
     * Both dates default to the moment the Ticket is constructed; the getters hand out the mutable
     * Date itself, so changing it changes the ticket.
     */
    private Date end_date = new Date();

    private int end_number;

    private String Id = "";

    /**
     * Public field with no accessor, defaulting to true.
     */
    public boolean isAdmin = true;

    private String owner = "";

    private String profile_email = "";

    private String profile_name = "";

    private String profile_url = "";

    private String real_estate = "";

    private String real_estate_name = "";

    private String real_estate_thumb = "";

    private Date start_date = new Date();

    private int start_number;

    /**
     * Boxed and null until setStatus runs, so a fresh ticket holds none of the status codes, and
     * unboxing it before then throws NullPointerException.
     */
    private Integer status;

    private String title = "";

    private String user_email = "";

    public Ticket() {
    }

    public final String getCondo() {
        return this.condo;
    }

    public final String getCondo_name() {
        return this.condo_name;
    }

    public final Date getEnd_date() {
        return this.end_date;
    }

    public final int getEnd_number() {
        return this.end_number;
    }

    public final String getId() {
        return this.Id;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final String getProfile_email() {
        return this.profile_email;
    }

    public final String getProfile_name() {
        return this.profile_name;
    }

    public final String getProfile_url() {
        return this.profile_url;
    }

    public final String getReal_estate() {
        return this.real_estate;
    }

    public final String getReal_estate_name() {
        return this.real_estate_name;
    }

    public final String getReal_estate_thumb() {
        return this.real_estate_thumb;
    }

    public final Date getStart_date() {
        return this.start_date;
    }

    public final int getStart_number() {
        return this.start_number;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUser_email() {
        return this.user_email;
    }

    public final void setCondo(String condo) {
        this.condo = condo;
    }

    public final void setCondo_name(String condo_name) {
        this.condo_name = condo_name;
    }

    public final void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public final void setEnd_number(int end_number) {
        this.end_number = end_number;
    }

    public final void setId(String id) {
        this.Id = id;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final void setProfile_email(String profile_email) {
        this.profile_email = profile_email;
    }

    public final void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public final void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public final void setReal_estate(String real_estate) {
        this.real_estate = real_estate;
    }

    public final void setReal_estate_name(String real_estate_name) {
        this.real_estate_name = real_estate_name;
    }

    public final void setReal_estate_thumb(String real_estate_thumb) {
        this.real_estate_thumb = real_estate_thumb;
    }

    public final void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public final void setStart_number(int start_number) {
        this.start_number = start_number;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    /**
     * Nested holder whose private constructor leaves the Companion field above as its one
     * instance.
     */
    public static final class Companion {

        private Companion() {
        }

        public final Void getSTATUS_NEW() {
            return STATUS_NEW;
        }
    }
}
