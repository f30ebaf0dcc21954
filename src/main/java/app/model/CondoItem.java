/*
 * Holds one real-estate unit record as a plain bean and presents it to the picklist through the
 * three PickItem getters. Those getters carry Firestore's Exclude, so they are not stored as
 * document fields. getCodeValue mirrors number_id, getTitleValue guards real_estate_name against
 * null and blank text, and getDescValue is fixed empty.
 */
package app.model;

import java.io.Serializable;
import java.util.List;
import kotlin.text.StringsKt;
import picklist.PickItem;

public final class CondoItem implements PickItem, Serializable {
    private String real_estate = "";
    private String real_estate_thumbnail = "";
    private String real_estate_name;
    private String number_id = "";

    private String profile_linked;
    /**
     * Null by default. Java serialization of a CondoItem succeeds only if the list stored here is
     * itself serializable.
     */
    private List<String> profiles_linkeds;

    private String description = "";

    private String condoId;

    public CondoItem() {
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getCodeValue() {
        // Gives the same value as getNumber_id. A new item has an empty code until setNumber_id
        // runs, and it returns null if null was set there.
        return this.number_id;
    }

    public final String getCondoId() {
        return this.condoId;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getDescValue() {
        return "";
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getNumber_id() {
        return this.number_id;
    }

    public final String getProfile_linked() {
        return this.profile_linked;
    }

    public final List<String> getProfiles_linkeds() {
        return this.profiles_linkeds;
    }

    public final String getReal_estate() {
        return this.real_estate;
    }

    public final String getReal_estate_name() {
        return this.real_estate_name;
    }

    public final String getReal_estate_thumbnail() {
        return this.real_estate_thumbnail;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getTitleValue() {
        String name = this.real_estate_name;
        // isBlank is true for empty and whitespace-only text. A name of "  " or a null name both
        // yield "", while "Tower B" comes back unchanged, so the picklist never gets null here.
        return name != null && !StringsKt.isBlank(name) ? name : "";
    }

    public final void setCondoId(String value) {
        this.condoId = value;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final void setNumber_id(String value) {
        this.number_id = value;
    }

    public final void setProfile_linked(String value) {
        this.profile_linked = value;
    }

    public final void setProfiles_linkeds(List<String> value) {
        this.profiles_linkeds = value;
    }

    public final void setReal_estate(String value) {
        this.real_estate = value;
    }

    public final void setReal_estate_name(String value) {
        this.real_estate_name = value;
    }

    public final void setReal_estate_thumbnail(String value) {
        this.real_estate_thumbnail = value;
    }
}
