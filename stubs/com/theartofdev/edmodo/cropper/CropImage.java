// Replacement for the image cropper com.theartofdev.edmodo:android-image-cropper 2.x (not served here): starts
// CropImageActivity for request code 203 and reads its answer (RESULT_OK with the Uri, 204 with the error).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String SOURCE = "cropper.source", FIX_ASPECT_RATIO = "cropper.fixAspectRatio",
            WIDTH = "cropper.requestedWidth", HEIGHT = "cropper.requestedHeight",
            RESULT_URI = "cropper.resultUri", RESULT_ERROR = "cropper.resultError";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getParcelableExtra(RESULT_URI),
                (Exception) data.getSerializableExtra(RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            options.putParcelable(SOURCE, source);
        }

        /** Fixed means a centre crop to 1:1, the library's default aspect ratio. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /** The crop is scaled, keeping its aspect, to fit inside this size. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putInt(WIDTH, width);
            options.putInt(HEIGHT, height);
            return this;
        }

        /** No crop window is shown, so guidelines have no effect. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtras(options),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
