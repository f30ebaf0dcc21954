/*
 * Describes one stored media item as a URL, a storage bucket name and a numeric kind, mapped to
 * and from Firestore documents whose unknown fields are ignored on read.
 */
package app.model;

import java.io.Serializable;

@com.google.firebase.firestore.IgnoreExtraProperties
public class ImageItem implements Serializable {

    @com.google.firebase.firestore.Exclude
    public static final int IMAGE_TYPE_PICTURE = 1;

    @com.google.firebase.firestore.Exclude
    public static final int IMAGE_TYPE_URL = 2;

    @com.google.firebase.firestore.Exclude
    public static final int IMAGE_TYPE_VIDEO = 3;

    private String bucket;

    /**
     * Expected to hold one of the IMAGE_TYPE_* codes (1 to 3). Nothing here checks it, and the
     * no-arg constructor leaves 0, which matches none of them.
     */
    private int type;

    private String url;

    public ImageItem() {
    }

    public ImageItem(String url, String bucket, int type) {
        this.url = url;
        this.bucket = bucket;
        this.type = type;
    }

    public String getBucket() {
        return this.bucket;
    }

    public int getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBucket(String value) {
        this.bucket = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
