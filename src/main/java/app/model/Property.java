/*
 * Describes one property record used with Firestore's object mapping, as its @Exclude marks show,
 * and also exposed as a PickItem. Plain getters and setters hold contact details, pictures, three
 * delivery strings, the admin and sons string lists, and parent and child flags, with no checks or
 * copies. The three PickItem methods are marked @Exclude so Firestore neither writes nor reads
 * them as fields. Only getTitleValue carries data, the name, while the code and description values
 * are always empty strings.
 */
package app.model;

import com.google.firebase.firestore.Exclude;
import java.util.ArrayList;
import java.util.List;
import picklist.PickItem;

public final class Property implements PickItem {

    /**
     * Public and without accessors, unlike every other field; it defaults to an empty string and
     * is read and written directly.
     */
    public String Id = "";

    private String address;

    /**
     * Both string lists start empty per instance; their getters return the stored list itself and
     * their setters store the given reference, null included.
     */
    private List<String> admin = new ArrayList<>();

    private String admin_picture = "";

    /**
     * Boxed flags defaulting to false; nothing here keeps child, parent, parent_id and sons
     * consistent with one another.
     */
    private Boolean child = false;

    private String contact_name;

    private String delivery1;

    private String delivery2;

    private String delivery3;

    private String email;

    private String name = "";

    private Boolean parent = false;

    private String parent_id;

    private String payment_info;

    private String phone_number;

    private String picture;

    private String picture_id;

    private String security_phone;

    private String service_email;

    private String service_schedule;

    private List<String> sons = new ArrayList<>();

    private String thumbnail;

    private String waze_url;

    private String website;

    /**
     * Firestore's object mapping needs a public no-argument constructor to build instances when
     * reading documents.
     */
    public Property() {
    }

    public final String getAddress() {
        return this.address;
    }

    public final List<String> getAdmin() {
        return this.admin;
    }

    public final String getAdmin_picture() {
        return this.admin_picture;
    }

    public final Boolean getChild() {
        return this.child;
    }

    /**
     * Excluded from Firestore mapping and always returns an empty string, so the code value seen
     * through PickItem is empty for every property.
     */
    @Override
    @Exclude
    public String getCodeValue() {
        return "";
    }

    public final String getContact_name() {
        return this.contact_name;
    }

    public final String getDelivery1() {
        return this.delivery1;
    }

    public final String getDelivery2() {
        return this.delivery2;
    }

    public final String getDelivery3() {
        return this.delivery3;
    }

    /**
     * Same as getCodeValue: excluded from mapping and always empty, whatever the property holds.
     */
    @Override
    @Exclude
    public String getDescValue() {
        return "";
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getName() {
        return this.name;
    }

    public final Boolean getParent() {
        return this.parent;
    }

    public final String getParent_id() {
        return this.parent_id;
    }

    public final String getPayment_info() {
        return this.payment_info;
    }

    public final String getPhone_number() {
        return this.phone_number;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final String getPicture_id() {
        return this.picture_id;
    }

    public final String getSecurity_phone() {
        return this.security_phone;
    }

    public final String getService_email() {
        return this.service_email;
    }

    public final String getService_schedule() {
        return this.service_schedule;
    }

    public final List<String> getSons() {
        return this.sons;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Returns name, which starts as an empty string but can be set to null through setName.
     */
    @Override
    @Exclude
    public String getTitleValue() {
        return this.name;
    }

    public final String getWaze_url() {
        return this.waze_url;
    }

    public final String getWebsite() {
        return this.website;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setAdmin(List<String> admin) {
        this.admin = admin;
    }

    public final void setAdmin_picture(String admin_picture) {
        this.admin_picture = admin_picture;
    }

    public final void setChild(Boolean child) {
        this.child = child;
    }

    public final void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public final void setDelivery1(String delivery1) {
        this.delivery1 = delivery1;
    }

    public final void setDelivery2(String delivery2) {
        this.delivery2 = delivery2;
    }

    public final void setDelivery3(String delivery3) {
        this.delivery3 = delivery3;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setParent(Boolean parent) {
        this.parent = parent;
    }

    public final void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public final void setPayment_info(String payment_info) {
        this.payment_info = payment_info;
    }

    public final void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public final void setPicture(String picture) {
        this.picture = picture;
    }

    public final void setPicture_id(String picture_id) {
        this.picture_id = picture_id;
    }

    public final void setSecurity_phone(String security_phone) {
        this.security_phone = security_phone;
    }

    public final void setService_email(String service_email) {
        this.service_email = service_email;
    }

    public final void setService_schedule(String service_schedule) {
        this.service_schedule = service_schedule;
    }

    public final void setSons(List<String> sons) {
        this.sons = sons;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final void setWaze_url(String waze_url) {
        this.waze_url = waze_url;
    }

    public final void setWebsite(String website) {
        this.website = website;
    }
}
