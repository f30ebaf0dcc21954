/*
 * Holds one reported incident as a Firestore-mapped bean: reporter profile, incident type, the
 * unit and condo it concerns, a text, a date, attached images and a comment count. Status is a
 * nullable Integer meant to hold one of the STATUS_* codes. The Companion exposes the class's null
 * STATUS_NEW marker through a getter.
 */
package app.model;

import java.util.Date;
import java.util.List;

public final class Incident {
    /**
     * The four codes run 0 to 3 and are all distinct from null. A status check must therefore
     * treat a null status apart from STATUS_PENDING (0).
     */
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_INPROGRESS = 1;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SOLVED = 2;
    private static final Void STATUS_NEW = null;
    public static final Companion Companion = new Companion();
    /**
     * Firestore's DocumentId annotation fills this with the document's ID when the object is read.
     * An incident built in code keeps "" until setId is called.
     */
    @com.google.firebase.firestore.DocumentId
    private String Id = "";
    private String profile = "";
    private String incident_type = "";
    private String incident_type_name = "";
    private String description = "";
    /**
     * Set to the moment of construction. A new incident, or a read document that lacks issue_date,
     * carries that creation time instead of null.
     */
    private Date issue_date = new Date();
    private String real_estate = "";
    private String real_estate_name = "";
    private String real_estate_thumb = "";
    private String condo = "";
    private String condo_name = "";
    private String user_email = "";
    // STATUS_NEW is null, so a new incident starts without a status
    private Integer status = (Integer) (Object) STATUS_NEW;
    /**
     * Null until set, so callers must check before iterating.
     */
    private List<ImageItem> pictures;
    /**
     * A plain counter starting at 0. This class only stores the number it is given.
     */
    private int total_comments;

    public final String getCondo() {
        return this.condo;
    }

    public final String getCondo_name() {
        return this.condo_name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.Id;
    }

    public final String getIncident_type() {
        return this.incident_type;
    }

    public final String getIncident_type_name() {
        return this.incident_type_name;
    }

    public final Date getIssue_date() {
        return this.issue_date;
    }

    public final List<ImageItem> getPictures() {
        return this.pictures;
    }

    public final String getProfile() {
        return this.profile;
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

    public final Integer getStatus() {
        return this.status;
    }

    public final int getTotal_comments() {
        return this.total_comments;
    }

    public final String getUser_email() {
        return this.user_email;
    }

    public final void setCondo(String value) {
        this.condo = value;
    }

    public final void setCondo_name(String value) {
        this.condo_name = value;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final void setId(String value) {
        this.Id = value;
    }

    public final void setIncident_type(String value) {
        this.incident_type = value;
    }

    public final void setIncident_type_name(String value) {
        this.incident_type_name = value;
    }

    public final void setIssue_date(Date value) {
        this.issue_date = value;
    }

    public final void setPictures(List<ImageItem> value) {
        this.pictures = value;
    }

    public final void setProfile(String value) {
        this.profile = value;
    }

    public final void setReal_estate(String value) {
        this.real_estate = value;
    }

    public final void setReal_estate_name(String value) {
        this.real_estate_name = value;
    }

    public final void setReal_estate_thumb(String value) {
        this.real_estate_thumb = value;
    }

    public final void setStatus(Integer value) {
        this.status = value;
    }

    public final void setTotal_comments(int value) {
        this.total_comments = value;
    }

    public final void setUser_email(String value) {
        this.user_email = value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Always returns null, since STATUS_NEW is a Void and a Void can hold nothing else.
         */
        public final Void getSTATUS_NEW() {
            return STATUS_NEW;
        }
    }
}
