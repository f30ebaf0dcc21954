/*
 * Holds one profile's link to a real-estate unit. It combines CondoItem's unit fields with email,
 * id, name, role, type and picture strings, and it presents itself to the picklist. Compared with
 * CondoItem the PickItem roles are reversed: the code is name, and the title is number_id guarded
 * against null and blank text. The description is always empty, and all three getters carry
 * Exclude so they are not written as Firestore fields.
 */
package app.model;

import java.io.Serializable;
import java.util.List;
import kotlin.text.StringsKt;
import picklist.PickItem;

public final class ProfileEntry implements PickItem, Serializable {
    private String real_estate = "";
    private String real_estate_thumbnail = "";
    private String real_estate_name;
    private String number_id = "";

    private String profile_linked;
    /**
     * Null by default. Java serialization succeeds only if the list stored here is itself
     * serializable.
     */
    private List<String> profiles_linkeds;

    private String description = "";
    private String email = "";
    /**
     * A plain field defaulting to "" with no DocumentId annotation. Firestore fills it only from a
     * stored id field, not from the document's ID.
     */
    private String id = "";
    private String name = "";
    private String role = "";
    /**
     * Any string is accepted here, and nothing ties it to Profile's integer PROFILE_TYPE_* codes.
     */
    private String type = "";
    private String picture = "";

    private String condoId;

    public ProfileEntry() {
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getCodeValue() {
        // Returns name directly with no blank check, so a null set through setName reaches the
        // picklist as null.
        return this.name;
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

    public final String getEmail() {
        return this.email;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNumber_id() {
        return this.number_id;
    }

    public final String getPicture() {
        return this.picture;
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

    public final String getRole() {
        return this.role;
    }

    @Override
    @com.google.firebase.firestore.Exclude
    public String getTitleValue() {
        String numberId = this.number_id;
        // A number_id of "  " or null gives "", while "A-12" is returned as is, so callers never
        // get null from here.
        return numberId != null && !StringsKt.isBlank(numberId) ? numberId : "";
    }

    public final String getType() {
        return this.type;
    }

    public final void setCondoId(String value) {
        this.condoId = value;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final void setId(String value) {
        this.id = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setNumber_id(String value) {
        this.number_id = value;
    }

    public final void setPicture(String value) {
        this.picture = value;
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

    public final void setRole(String value) {
        this.role = value;
    }

    public final void setType(String value) {
        this.type = value;
    }
}
