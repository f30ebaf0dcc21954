/*
 * Holds one notification as a Firestore-mapped bean: sender, text, creation date, a numeric kind,
 * a one-letter status and a reference string. Unknown document fields are ignored on read. Both
 * the getter and the setter of messageId carry Exclude, so the ID is neither written nor read as a
 * field and must be set separately.
 */
package app.model;

import java.util.Date;

@com.google.firebase.firestore.IgnoreExtraProperties
public class NotificationMessage {

    @com.google.firebase.firestore.Exclude
    public static final int MESSAGE_TYPE_NEWS = 2;

    @com.google.firebase.firestore.Exclude
    public static final int MESSAGE_TYPE_RESERVATION = 3;

    @com.google.firebase.firestore.Exclude
    public static final int MESSAGE_TYPE_SECURITY = 1;

    @com.google.firebase.firestore.Exclude
    public static final String STATUS_PENDDING = "P";

    @com.google.firebase.firestore.Exclude
    public static final String STATUS_READ = "R";

    private Date created_on;

    private String from;

    private String message;

    private String messageId;

    /**
     * Meant to hold a MESSAGE_TYPE_* code (1 to 3). The default 0 matches none of them, and no
     * check is made.
     */
    private int type;

    /**
     * Compared as a string against STATUS_PENDDING ("P") or STATUS_READ ("R"). It is null until
     * set, so call equals on the constant to avoid a NullPointerException.
     */
    private String status;

    private String reference;

    public NotificationMessage() {
    }

    public Date getCreated_on() {
        return this.created_on;
    }

    public String getFrom() {
        return this.from;
    }

    public String getMessage() {
        return this.message;
    }

    @com.google.firebase.firestore.Exclude
    public String getMessageId() {
        return this.messageId;
    }

    public String getReference() {
        return this.reference;
    }

    public String getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public void setCreated_on(Date value) {
        this.created_on = value;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    @com.google.firebase.firestore.Exclude
    public void setMessageId(String value) {
        this.messageId = value;
    }

    public void setReference(String value) {
        this.reference = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public void setType(int value) {
        this.type = value;
    }
}
