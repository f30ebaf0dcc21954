/*
 * Stores a booking of a common space on top of the shared Ticket2 fields: the space id and name, a
 * title and owner, start and end dates with matching numbers, and admin and security flags. String
 * fields start empty and dates start at construction time, and their setters throw on null, so
 * readers never see null here. The class does not set its own ticket type. A caller must invoke
 * ticketReservacion to tag it with the reservation code.
 */
package app.model;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public final class ReservationTicket extends Ticket2 {
    private String common_space_id = "";
    private String common_space_name = "";
    /**
     * Both dates default to the moment the object is built, so an unedited ticket has a
     * zero-length range rather than a missing one.
     */
    private Date end_date = new Date();
    /**
     * Both numbers start at 0; nothing here ties them to each other or to the dates.
     */
    private int end_number;
    private boolean isAdmin;
    private boolean isSecurity;
    private String owner = "";
    private Date start_date = new Date();
    private int start_number;
    private String title = "";

    public ReservationTicket() {
    }

    public final String getCommon_space_id() {
        return this.common_space_id;
    }

    public final void setCommon_space_id(String common_space_id) {
        Intrinsics.checkNotNullParameter(common_space_id, "<set-?>");
        this.common_space_id = common_space_id;
    }

    public final String getCommon_space_name() {
        return this.common_space_name;
    }

    public final void setCommon_space_name(String common_space_name) {
        Intrinsics.checkNotNullParameter(common_space_name, "<set-?>");
        this.common_space_name = common_space_name;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final void setOwner(String owner) {
        Intrinsics.checkNotNullParameter(owner, "<set-?>");
        this.owner = owner;
    }

    public final Date getEnd_date() {
        return this.end_date;
    }

    public final Date getStart_date() {
        return this.start_date;
    }

    /**
     * No ordering check: an end date before the start date is stored as given.
     */
    public final void setEnd_date(Date end_date) {
        Intrinsics.checkNotNullParameter(end_date, "<set-?>");
        this.end_date = end_date;
    }

    public final void setStart_date(Date start_date) {
        Intrinsics.checkNotNullParameter(start_date, "<set-?>");
        this.start_date = start_date;
    }

    public final int getEnd_number() {
        return this.end_number;
    }

    public final int getStart_number() {
        return this.start_number;
    }

    public final void setEnd_number(int end_number) {
        this.end_number = end_number;
    }

    public final void setStart_number(int start_number) {
        this.start_number = start_number;
    }

    /**
     * The boolean fields carry the is prefix themselves, so the getters keep that name and the
     * setters drop it (setAdmin, setSecurity).
     */
    public final boolean isAdmin() {
        return this.isAdmin;
    }

    public final boolean isSecurity() {
        return this.isSecurity;
    }

    public final void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public final void setSecurity(boolean isSecurity) {
        this.isSecurity = isSecurity;
    }

    /**
     * Ticket2's constructor leaves ticket_type as the empty string, so until this runs the ticket
     * carries no type code.
     */
    public final void ticketReservacion() {
        setTicket_type(Ticket2.TYPE_RESERVACION);
    }
}
