/*
 * Holds a reservation window as opening and closing time strings plus three reservation limits,
 * one general and one each named for admin and security, with plain getters and setters and no
 * validation.
 */
package app.model;

public final class ReservationConfig {

    private String closing_time = "";

    private String opening_time = "";

    /**
     * Primitive ints, so they cannot be null; each defaults to 1 and the setters accept any value,
     * zero or negative included.
     */
    private int reservationLimit = 1;

    private int reservationLimitAdmin = 1;

    private int reservationLimitSecurity = 1;

    public ReservationConfig() {
    }

    public final String getClosing_time() {
        return this.closing_time;
    }

    public final String getOpening_time() {
        return this.opening_time;
    }

    public final int getReservationLimit() {
        return this.reservationLimit;
    }

    public final int getReservationLimitAdmin() {
        return this.reservationLimitAdmin;
    }

    public final int getReservationLimitSecurity() {
        return this.reservationLimitSecurity;
    }

    public final void setClosing_time(String closing_time) {
        this.closing_time = closing_time;
    }

    public final void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public final void setReservationLimit(int reservationLimit) {
        this.reservationLimit = reservationLimit;
    }

    public final void setReservationLimitAdmin(int reservationLimitAdmin) {
        this.reservationLimitAdmin = reservationLimitAdmin;
    }

    public final void setReservationLimitSecurity(int reservationLimitSecurity) {
        this.reservationLimitSecurity = reservationLimitSecurity;
    }
}
