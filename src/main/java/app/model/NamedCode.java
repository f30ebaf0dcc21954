/*
 * Pairs a code with a display name for the picklist. getCodeValue gives code, getTitleValue gives
 * name and getDescValue is always empty, and Exclude keeps all three out of Firestore fields.
 */
package app.model;

import picklist.PickItem;

public final class NamedCode implements PickItem {
    private String code = "";
    private String name = "";
    @com.google.firebase.firestore.Exclude
    private String id = "";

    public NamedCode() {
    }

    public final String getCode() {
        return this.code;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getCodeValue() {
        return this.code;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getDescValue() {
        return "";
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getTitleValue() {
        // Unlike the titles of CondoItem and ProfileEntry, no blank check is made here. A null
        // name set through setName reaches the picklist as null.
        return this.name;
    }

    public final void setCode(String value) {
        this.code = value;
    }

    public final void setId(String value) {
        this.id = value;
    }

    public final void setName(String value) {
        this.name = value;
    }
}
