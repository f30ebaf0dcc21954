/*
 * All seven flags are independent booleans that start false, with one getter and one setter each.
 * No method here combines or checks them, so any mix of days, including none or all seven, is a
 * valid state. A new instance therefore means "no days" until a caller sets some.
 */
package app.model;

/**
* Holds one flag for each day of the week.
*/

public final class WeekDays {

    /**
     * Fields are listed alphabetically, not in calendar order, so their order carries no meaning.
     */
    private boolean friday;
    private boolean monday;
    private boolean saturday;
    private boolean sunday;
    private boolean thursday;
    private boolean tuesday;
    private boolean wednesday;

    /**
     * The boolean getters use the get prefix rather than is, so bean-style tools see the
     * properties as friday, monday and so on.
     */
    public final boolean getFriday() {
        return this.friday;
    }

    public final boolean getMonday() {
        return this.monday;
    }

    public final boolean getSaturday() {
        return this.saturday;
    }

    public final boolean getSunday() {
        return this.sunday;
    }

    public final boolean getThursday() {
        return this.thursday;
    }

    public final boolean getTuesday() {
        return this.tuesday;
    }

    public final boolean getWednesday() {
        return this.wednesday;
    }

    public final void setFriday(boolean friday) {
        this.friday = friday;
    }

    public final void setMonday(boolean monday) {
        this.monday = monday;
    }

    public final void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public final void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public final void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public final void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public final void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }
}
