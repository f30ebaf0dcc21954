/*
 * Holds one bookable amenity's settings as a plain mutable record: identity and display text, a
 * price with its currency symbol, opening and closing times with a separate special pair,
 * reservation limits and terms, and one list of ReservationSettings for each weekday. Every field
 * is private and is read or written only through its final getter and setter, which do no checks,
 * copies or derived values. The SERVICE_ constants are the codes that type may carry, and each
 * field starts with the default given at its declaration.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class Amenity {

    /**
     * Only instance of the nested Companion, which has no members; its private constructor keeps
     * other classes from making more.
     */
    public static final Companion Companion = new Companion();

    /**
     * Codes for type: 1 movie room, 2 barbecue zone, 3 pool, 4 game zone, 5 gym, 6 other, 7 club;
     * they are declared alphabetically, not in numeric order.
     */
    public static final int SERVICE_BARBECUE_ZONE = 2;

    public static final int SERVICE_CLUB = 7;

    public static final int SERVICE_GAME_ZONE = 4;

    public static final int SERVICE_GYM = 5;

    public static final int SERVICE_MOVIE_ROOM = 1;

    public static final int SERVICE_OTHER = 6;

    public static final int SERVICE_POOL = 3;

    /**
     * Primitive, so it defaults to false and can never be null, unlike the boxed restrictSameHour
     * flag below.
     */
    private boolean automatic_authorization;

    /**
     * Starts null, as does opening_time, while the special times further down start as empty
     * strings, so readers must handle both null and empty.
     */
    private String closing_time;

    /**
     * Defaults to "$"; price holds only the number and nothing in this class links the two.
     */
    private String currency_type = "$";

    private String description = "";

    /**
     * Each weekday has its own list, created empty per instance so amenities never share one; the
     * matching setter replaces the list wholesale and may store null.
     */
    private List<ReservationSettings> friday = new ArrayList<>();

    private String Id = "";

    /**
     * Boxed, so although it starts at 1, setInterval accepts null, and unboxing a null value
     * throws NullPointerException.
     */
    private Integer interval = 1;

    private String location = "";

    private List<ReservationSettings> monday = new ArrayList<>();

    private String name = "";

    private String opening_time;

    private String picture;

    private float price;

    private String redirect = "";

    /**
     * reservationLimit, reservationTerm and reservationTermUp default to 1, 24 and 2400; no code
     * here ties them to each other or to interval, and each setter accepts null.
     */
    private Integer reservationLimit = 1;

    private Integer reservationTerm = 24;

    private Integer reservationTermUp = 2400;

    /**
     * Boxed Boolean defaulting to true; setRestrictSameHour can store null.
     */
    private Boolean restrictSameHour = true;

    private List<ReservationSettings> saturday = new ArrayList<>();

    private String special_closing_time = "";

    private String special_opening_time = "";

    /**
     * Separate limit alongside the special opening and closing times; defaults to 1 like
     * reservationLimit.
     */
    private Integer special_reservationLimit = 1;

    private List<ReservationSettings> sunday = new ArrayList<>();

    private List<ReservationSettings> thursday = new ArrayList<>();

    private List<ReservationSettings> tuesday = new ArrayList<>();

    /**
     * Defaults to 0, which matches none of the SERVICE_ codes 1 to 7 until setType is called;
     * setType does no range check.
     */
    private int type;

    private List<ReservationSettings> wednesday = new ArrayList<>();

    public Amenity() {
    }

    public final boolean getAutomatic_authorization() {
        return this.automatic_authorization;
    }

    public final String getClosing_time() {
        return this.closing_time;
    }

    public final String getCurrency_type() {
        return this.currency_type;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this amenity's Friday
     * settings; the same holds for every weekday getter.
     */
    public final List<ReservationSettings> getFriday() {
        return this.friday;
    }

    public final String getId() {
        return this.Id;
    }

    public final Integer getInterval() {
        return this.interval;
    }

    public final String getLocation() {
        return this.location;
    }

    public final List<ReservationSettings> getMonday() {
        return this.monday;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOpening_time() {
        return this.opening_time;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final float getPrice() {
        return this.price;
    }

    public final String getRedirect() {
        return this.redirect;
    }

    public final Integer getReservationLimit() {
        return this.reservationLimit;
    }

    public final Integer getReservationTerm() {
        return this.reservationTerm;
    }

    public final Integer getReservationTermUp() {
        return this.reservationTermUp;
    }

    public final Boolean getRestrictSameHour() {
        return this.restrictSameHour;
    }

    public final List<ReservationSettings> getSaturday() {
        return this.saturday;
    }

    public final String getSpecial_closing_time() {
        return this.special_closing_time;
    }

    public final String getSpecial_opening_time() {
        return this.special_opening_time;
    }

    public final Integer getSpecial_reservationLimit() {
        return this.special_reservationLimit;
    }

    public final List<ReservationSettings> getSunday() {
        return this.sunday;
    }

    public final List<ReservationSettings> getThursday() {
        return this.thursday;
    }

    public final List<ReservationSettings> getTuesday() {
        return this.tuesday;
    }

    public final int getType() {
        return this.type;
    }

    public final List<ReservationSettings> getWednesday() {
        return this.wednesday;
    }

    public final void setAutomatic_authorization(boolean automatic_authorization) {
        this.automatic_authorization = automatic_authorization;
    }

    public final void setClosing_time(String closing_time) {
        this.closing_time = closing_time;
    }

    public final void setCurrency_type(String currency_type) {
        this.currency_type = currency_type;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public final void setFriday(List<ReservationSettings> friday) {
        this.friday = friday;
    }

    /**
     * Writes the capitalised Id field; the parameter name differs from it only in case.
     */
    public final void setId(String id) {
        this.Id = id;
    }

    public final void setInterval(Integer interval) {
        this.interval = interval;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setMonday(List<ReservationSettings> monday) {
        this.monday = monday;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public final void setPicture(String picture) {
        this.picture = picture;
    }

    public final void setPrice(float price) {
        this.price = price;
    }

    public final void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public final void setReservationLimit(Integer reservationLimit) {
        this.reservationLimit = reservationLimit;
    }

    public final void setReservationTerm(Integer reservationTerm) {
        this.reservationTerm = reservationTerm;
    }

    public final void setReservationTermUp(Integer reservationTermUp) {
        this.reservationTermUp = reservationTermUp;
    }

    public final void setRestrictSameHour(Boolean restrictSameHour) {
        this.restrictSameHour = restrictSameHour;
    }

    public final void setSaturday(List<ReservationSettings> saturday) {
        this.saturday = saturday;
    }

    public final void setSpecial_closing_time(String special_closing_time) {
        this.special_closing_time = special_closing_time;
    }

    public final void setSpecial_opening_time(String special_opening_time) {
        this.special_opening_time = special_opening_time;
    }

    public final void setSpecial_reservationLimit(Integer special_reservationLimit) {
        this.special_reservationLimit = special_reservationLimit;
    }

    public final void setSunday(List<ReservationSettings> sunday) {
        this.sunday = sunday;
    }

    public final void setThursday(List<ReservationSettings> thursday) {
        this.thursday = thursday;
    }

    public final void setTuesday(List<ReservationSettings> tuesday) {
        this.tuesday = tuesday;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setWednesday(List<ReservationSettings> wednesday) {
        this.wednesday = wednesday;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
