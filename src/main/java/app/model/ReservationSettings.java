/*
 * Holds the reservation rules as a bean with boxed defaults: reservations enabled, every term and
 * limit at 0, automatic end date off, and an empty list of ReservationConfig time entries. It only
 * stores values; no method here compares terms, checks ranges or reads the time list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public final class ReservationSettings {
    /**
     * A boxed Boolean defaulting to true. setEnabled(null) is accepted, so callers that unbox must
     * check for null.
     */
    private Boolean enabled = true;

    /**
     * Holds a base, Admin and Security value for both the plain and the Up terms, all defaulting
     * to 0. No unit is fixed here, and no check relates the Up values to the plain ones.
     */
    private Integer reservationTerm = 0;
    private Integer reservationTermAdmin = 0;
    private Integer reservationTermSecurity = 0;

    private Integer reservationTermUp = 0;
    private Integer reservationTermUpAdmin = 0;
    private Integer reservationTermUpSecurity = 0;
    /**
     * Defaults to 0 like the terms and, being a boxed Integer, can also be set to null.
     */
    private Integer reservationTimeLimit = 0;

    private Boolean automaticEndDate = false;

    /**
     * Starts as an empty ArrayList, so getTime can be iterated on a new object. The getter returns
     * the list itself, so changes made through it alter these settings.
     */
    private List<ReservationConfig> time = new ArrayList<>();

    public final Boolean getAutomaticEndDate() {
        return this.automaticEndDate;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final Integer getReservationTerm() {
        return this.reservationTerm;
    }

    public final Integer getReservationTermAdmin() {
        return this.reservationTermAdmin;
    }

    public final Integer getReservationTermSecurity() {
        return this.reservationTermSecurity;
    }

    public final Integer getReservationTermUp() {
        return this.reservationTermUp;
    }

    public final Integer getReservationTermUpAdmin() {
        return this.reservationTermUpAdmin;
    }

    public final Integer getReservationTermUpSecurity() {
        return this.reservationTermUpSecurity;
    }

    public final Integer getReservationTimeLimit() {
        return this.reservationTimeLimit;
    }

    public final List<ReservationConfig> getTime() {
        return this.time;
    }

    public final void setAutomaticEndDate(Boolean value) {
        this.automaticEndDate = value;
    }

    public final void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public final void setReservationTerm(Integer value) {
        this.reservationTerm = value;
    }

    public final void setReservationTermAdmin(Integer value) {
        this.reservationTermAdmin = value;
    }

    public final void setReservationTermSecurity(Integer value) {
        this.reservationTermSecurity = value;
    }

    public final void setReservationTermUp(Integer value) {
        this.reservationTermUp = value;
    }

    public final void setReservationTermUpAdmin(Integer value) {
        this.reservationTermUpAdmin = value;
    }

    public final void setReservationTermUpSecurity(Integer value) {
        this.reservationTermUpSecurity = value;
    }

    public final void setReservationTimeLimit(Integer value) {
        this.reservationTimeLimit = value;
    }

    public final void setTime(List<ReservationConfig> value) {
        this.time = value;
    }
}
