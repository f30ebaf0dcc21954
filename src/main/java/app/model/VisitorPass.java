/*
 * Holds one visitor pass: the visitor's names, id number, phone and car plate, the condo and real
 * estate it belongs to, issue, creation and check-out dates, a delivery flag and several service
 * flags. The visit days are stored twice, as seven day_ booleans and as a WeekDays value, and this
 * class never keeps the two in step. Status, transportation and visit type are int codes from the
 * constants, defaulting to created, walking and one-time. Accessors read and write the fields
 * directly with no checks.
 */
package app.model;

import java.util.Date;

public final class VisitorPass {

    /**
     * Only instance of the memberless nested Companion, whose constructor is private.
     */
    public static final Companion Companion = new Companion();

    /**
     * Status codes: 1 created (the default), 2 read and -1 log; setStatus accepts any int, so
     * nothing here limits status to these.
     */
    public static final int STATUS_CREATED = 1;

    public static final int STATUS_LOG = -1;

    public static final int STATUS_READ = 2;

    /**
     * Transportation codes: 1 walking (the default) and 2 car; carPlate is stored whatever the
     * mode, and a walking pass may still hold a plate.
     */
    public static final int TRANSPORTATION_CAR = 2;

    public static final int TRANSPORTATION_WALKING = 1;

    /**
     * Visit types: 1 one-time (the default) and 2 recurrent; choosing one does not set or clear
     * the day_ flags or weekdays.
     */
    public static final int VISIT_TYPE_ONETIME = 1;

    public static final int VISIT_TYPE_RECURRENT = 2;

    private String carPlate = "";

    /**
     * Starts null, as does created_on, while issue_date is set at construction, so code reading
     * these two dates must allow for null.
     */
    private Date check_out;

    private String comments = "";

    private String condo = "";

    private String condo_number = "";

    private Date created_on;

    /**
     * Seven independent flags, all false by default, so a fresh pass selects no day.
     */
    private boolean day_friday;

    private boolean day_monday;

    private boolean day_saturday;

    private boolean day_sunday;

    private boolean day_thursday;

    private boolean day_tuesday;

    private boolean day_wednesday;

    private String first_name = "";

    /**
     * This and the other service flags are independent booleans: setting one does not clear the
     * others, and other_service_name is kept even when other_service is false.
     */
    private boolean glovo_service;

    private String id_number = "";

    /**
     * Its accessors are is_delivery() and set_delivery(...), unlike the get/set pairs of every
     * other field.
     */
    private boolean is_delivery;

    /**
     * Defaults to the moment of construction; getIssue_date returns the mutable Date itself, so
     * changes to it change the pass.
     */
    private Date issue_date = new Date();

    private String last_name = "";

    private boolean other_service;

    private String other_service_name = "";

    private String owner = "";

    private String phone_number = "";

    private boolean rappi_service;

    private String real_estate_id = "";

    private String real_estate_name = "";

    private String real_estate_thumbnail = "";

    private String securityId = "";

    /**
     * Starts as STATUS_CREATED, 1, rather than 0 as an int field would.
     */
    private int status = STATUS_CREATED;

    /**
     * Starts as TRANSPORTATION_WALKING, 1.
     */
    private int transportation_mode = TRANSPORTATION_WALKING;

    private boolean uber_service;

    private String user_email = "";

    /**
     * Starts as VISIT_TYPE_ONETIME, 1.
     */
    private int visit_type = VISIT_TYPE_ONETIME;

    /**
     * Null until setWeekdays is called, and never derived from the day_ flags.
     */
    private WeekDays weekdays;

    public VisitorPass() {
    }

    public final String getCarPlate() {
        return this.carPlate;
    }

    public final Date getCheck_out() {
        return this.check_out;
    }

    public final String getComments() {
        return this.comments;
    }

    public final String getCondo() {
        return this.condo;
    }

    public final String getCondo_number() {
        return this.condo_number;
    }

    public final Date getCreated_on() {
        return this.created_on;
    }

    public final boolean getDay_friday() {
        return this.day_friday;
    }

    public final boolean getDay_monday() {
        return this.day_monday;
    }

    public final boolean getDay_saturday() {
        return this.day_saturday;
    }

    public final boolean getDay_sunday() {
        return this.day_sunday;
    }

    public final boolean getDay_thursday() {
        return this.day_thursday;
    }

    public final boolean getDay_tuesday() {
        return this.day_tuesday;
    }

    public final boolean getDay_wednesday() {
        return this.day_wednesday;
    }

    public final String getFirst_name() {
        return this.first_name;
    }

    public final boolean getGlovo_service() {
        return this.glovo_service;
    }

    public final String getId_number() {
        return this.id_number;
    }

    public final Date getIssue_date() {
        return this.issue_date;
    }

    public final String getLast_name() {
        return this.last_name;
    }

    public final boolean getOther_service() {
        return this.other_service;
    }

    public final String getOther_service_name() {
        return this.other_service_name;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final String getPhone_number() {
        return this.phone_number;
    }

    public final boolean getRappi_service() {
        return this.rappi_service;
    }

    public final String getReal_estate_id() {
        return this.real_estate_id;
    }

    public final String getReal_estate_name() {
        return this.real_estate_name;
    }

    public final String getReal_estate_thumbnail() {
        return this.real_estate_thumbnail;
    }

    public final String getSecurityId() {
        return this.securityId;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getTransportation_mode() {
        return this.transportation_mode;
    }

    public final boolean getUber_service() {
        return this.uber_service;
    }

    public final String getUser_email() {
        return this.user_email;
    }

    public final int getVisit_type() {
        return this.visit_type;
    }

    public final WeekDays getWeekdays() {
        return this.weekdays;
    }

    public final boolean is_delivery() {
        return this.is_delivery;
    }

    public final void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public final void setCheck_out(Date check_out) {
        this.check_out = check_out;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final void setCondo(String condo) {
        this.condo = condo;
    }

    public final void setCondo_number(String condo_number) {
        this.condo_number = condo_number;
    }

    public final void setCreated_on(Date created_on) {
        this.created_on = created_on;
    }

    public final void setDay_friday(boolean day_friday) {
        this.day_friday = day_friday;
    }

    public final void setDay_monday(boolean day_monday) {
        this.day_monday = day_monday;
    }

    public final void setDay_saturday(boolean day_saturday) {
        this.day_saturday = day_saturday;
    }

    public final void setDay_sunday(boolean day_sunday) {
        this.day_sunday = day_sunday;
    }

    public final void setDay_thursday(boolean day_thursday) {
        this.day_thursday = day_thursday;
    }

    public final void setDay_tuesday(boolean day_tuesday) {
        this.day_tuesday = day_tuesday;
    }

    public final void setDay_wednesday(boolean day_wednesday) {
        this.day_wednesday = day_wednesday;
    }

    public final void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public final void setGlovo_service(boolean glovo_service) {
        this.glovo_service = glovo_service;
    }

    public final void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public final void setIssue_date(Date issue_date) {
        this.issue_date = issue_date;
    }

    public final void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public final void setOther_service(boolean other_service) {
        this.other_service = other_service;
    }

    public final void setOther_service_name(String other_service_name) {
        this.other_service_name = other_service_name;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public final void setRappi_service(boolean rappi_service) {
        this.rappi_service = rappi_service;
    }

    public final void setReal_estate_id(String real_estate_id) {
        this.real_estate_id = real_estate_id;
    }

    public final void setReal_estate_name(String real_estate_name) {
        this.real_estate_name = real_estate_name;
    }

    public final void setReal_estate_thumbnail(String real_estate_thumbnail) {
        this.real_estate_thumbnail = real_estate_thumbnail;
    }

    public final void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTransportation_mode(int transportation_mode) {
        this.transportation_mode = transportation_mode;
    }

    public final void setUber_service(boolean uber_service) {
        this.uber_service = uber_service;
    }

    public final void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public final void setVisit_type(int visit_type) {
        this.visit_type = visit_type;
    }

    public final void setWeekdays(WeekDays weekdays) {
        this.weekdays = weekdays;
    }

    /**
     * Writes the is_delivery field even though the method name drops the is.
     */
    public final void set_delivery(boolean is_delivery) {
        this.is_delivery = is_delivery;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
