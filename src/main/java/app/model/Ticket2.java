/*
 * Holds the fields every ticket shares, including who it is for, who created it, its condo and
 * property, status, type, origin and timestamps. It also defines the status and type codes that
 * subclasses and callers store in them. The constructor fills almost every field from the current
 * session held by the AppConfig singleton, and it throws if the profile id, name or email there is
 * null. Subclasses such as IncidentTicket and ReservationTicket inherit this constructor, so they
 * need a live session too. Status is the only field the constructor leaves null.
 */
package app.model;

import app.condo.data.AppConfig;
import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public class Ticket2 {

    /**
     * The origin the constructor sets on every ticket.
     */
    public static final String ORIGIN_DEVICE = "CS";

    /**
     * Integer codes stored in status: 0 pending, 1 in progress, 2 solved, 3 canceled.
     */
    public static final int STATUS_CANCELED = 3;

    public static final int STATUS_INPROGRESS = 1;

    /**
     * Typed Void, so the only possible value is null. It matches the null status a freshly built
     * ticket has, and outside code reads it through Companion.getSTATUS_NEW().
     */
    private static final Void STATUS_NEW = null;

    public static final int STATUS_PENDING = 0;

    public static final int STATUS_SOLVED = 2;

    /**
     * Three-letter codes stored in ticket_type; ReservationTicket writes TYPE_RESERVACION through
     * ticketReservacion.
     */
    public static final String TYPE_COMPROBANTE_PAGO = "PAG";

    public static final String TYPE_CONSTANCIA = "CON";

    public static final String TYPE_ESTADO_CUENTA = "EST";

    public static final String TYPE_INCIDENTES = "INC";

    public static final String TYPE_RESERVACION = "RES";

    /**
     * The single TicketDefaults instance; its private constructor means no other can be made.
     */
    public static final TicketDefaults Companion = new TicketDefaults();

    private Date created_on;

    private String creator_email;

    private String creator_id;

    private String creator_name;

    private String id;

    private String origin;

    private String profile_email;

    private String profile_id;

    private String profile_name;

    private String profile_url;

    /**
     * Boxed so it can hold null, which is the state right after construction; setStatus also
     * accepts null, unlike the string and date setters.
     */
    private Integer status;

    private String ticket_type;

    private Date updated_on;

    private String condo_id;

    private String condo_name;

    private String real_estate_id;

    private String real_estate_name;

    private String real_estate_thumb;

    public final String getCondo_id() {
        return this.condo_id;
    }

    public final String getCondo_name() {
        return this.condo_name;
    }

    public final Date getCreated_on() {
        return this.created_on;
    }

    public final String getCreator_email() {
        return this.creator_email;
    }

    public final String getCreator_id() {
        return this.creator_id;
    }

    public final String getCreator_name() {
        return this.creator_name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getOrigin() {
        return this.origin;
    }

    public final String getProfile_email() {
        return this.profile_email;
    }

    public final String getProfile_id() {
        return this.profile_id;
    }

    public final String getProfile_name() {
        return this.profile_name;
    }

    public final String getProfile_url() {
        return this.profile_url;
    }

    public final String getReal_estate_id() {
        return this.real_estate_id;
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

    public final String getTicket_type() {
        return this.ticket_type;
    }

    public final Date getUpdated_on() {
        return this.updated_on;
    }

    public final void setCondo_id(String condo_id) {
        Intrinsics.checkNotNullParameter(condo_id, "<set-?>");
        this.condo_id = condo_id;
    }

    public final void setCondo_name(String condo_name) {
        Intrinsics.checkNotNullParameter(condo_name, "<set-?>");
        this.condo_name = condo_name;
    }

    public final void setCreated_on(Date created_on) {
        Intrinsics.checkNotNullParameter(created_on, "<set-?>");
        this.created_on = created_on;
    }

    public final void setCreator_email(String creator_email) {
        Intrinsics.checkNotNullParameter(creator_email, "<set-?>");
        this.creator_email = creator_email;
    }

    public final void setCreator_id(String creator_id) {
        Intrinsics.checkNotNullParameter(creator_id, "<set-?>");
        this.creator_id = creator_id;
    }

    public final void setCreator_name(String creator_name) {
        Intrinsics.checkNotNullParameter(creator_name, "<set-?>");
        this.creator_name = creator_name;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setOrigin(String origin) {
        Intrinsics.checkNotNullParameter(origin, "<set-?>");
        this.origin = origin;
    }

    public final void setProfile_email(String profile_email) {
        Intrinsics.checkNotNullParameter(profile_email, "<set-?>");
        this.profile_email = profile_email;
    }

    public final void setProfile_id(String profile_id) {
        Intrinsics.checkNotNullParameter(profile_id, "<set-?>");
        this.profile_id = profile_id;
    }

    public final void setProfile_name(String profile_name) {
        Intrinsics.checkNotNullParameter(profile_name, "<set-?>");
        this.profile_name = profile_name;
    }

    public final void setProfile_url(String profile_url) {
        Intrinsics.checkNotNullParameter(profile_url, "<set-?>");
        this.profile_url = profile_url;
    }

    public final void setReal_estate_id(String real_estate_id) {
        Intrinsics.checkNotNullParameter(real_estate_id, "<set-?>");
        this.real_estate_id = real_estate_id;
    }

    public final void setReal_estate_name(String real_estate_name) {
        Intrinsics.checkNotNullParameter(real_estate_name, "<set-?>");
        this.real_estate_name = real_estate_name;
    }

    public final void setReal_estate_thumb(String real_estate_thumb) {
        Intrinsics.checkNotNullParameter(real_estate_thumb, "<set-?>");
        this.real_estate_thumb = real_estate_thumb;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setTicket_type(String ticket_type) {
        Intrinsics.checkNotNullParameter(ticket_type, "<set-?>");
        this.ticket_type = ticket_type;
    }

    public final void setUpdated_on(Date updated_on) {
        Intrinsics.checkNotNullParameter(updated_on, "<set-?>");
        this.updated_on = updated_on;
    }

    // Profile and creator both start as the user of the current session.
    public Ticket2() {
        // The id and type start empty rather than null, so they satisfy the non-null getters
        // before a caller or subclass assigns them.
        this.id = "";
        this.ticket_type = "";
        // Each session value is checked right after it is read. If the profile id is null,
        // checkNotNull throws and construction fails, and the same happens for the name and email.
        String sessionValue = AppConfig.getInstance().session.getProfileId();
        Intrinsics.checkNotNull(sessionValue);
        this.profile_id = sessionValue;
        sessionValue = AppConfig.getInstance().session.getName();
        Intrinsics.checkNotNull(sessionValue);
        this.profile_name = sessionValue;
        sessionValue = AppConfig.getInstance().session.getEmail();
        Intrinsics.checkNotNull(sessionValue);
        this.profile_email = sessionValue;
        String pictureUrl;
        // The picture is optional: a null session picture becomes an empty string instead of
        // throwing. The getter is called twice, once to test and once to read.
        if (AppConfig.getInstance().session.getPicture() == null) {
            pictureUrl = "";
        } else {
            pictureUrl = AppConfig.getInstance().session.getPicture();
        }

        this.profile_url = pictureUrl;
        // Condo and property fields have no session source, so they start empty for the caller to
        // fill.
        this.condo_name = "";
        this.condo_id = "";
        this.real_estate_id = "";
        this.real_estate_name = "";
        this.real_estate_thumb = "";
        // The creator fields read the same three session getters again, so they match the profile
        // values unless the session changes between calls.
        sessionValue = AppConfig.getInstance().session.getProfileId();
        Intrinsics.checkNotNull(sessionValue);
        this.creator_id = sessionValue;
        sessionValue = AppConfig.getInstance().session.getName();
        Intrinsics.checkNotNull(sessionValue);
        this.creator_name = sessionValue;
        sessionValue = AppConfig.getInstance().session.getEmail();
        Intrinsics.checkNotNull(sessionValue);
        this.creator_email = sessionValue;
        // Two separate Date objects, so changing one timestamp in place does not alter the other.
        // Their times can differ by the few milliseconds between the calls.
        this.created_on = new Date();
        this.updated_on = new Date();
        this.origin = ORIGIN_DEVICE;
    }

    public static final class TicketDefaults {
        private TicketDefaults() {
        }

        public final Void getSTATUS_NEW() {
            return Ticket2.STATUS_NEW;
        }
    }
}
