// Replacement for the image cropper com.theartofdev.edmodo:android-image-cropper 2.x (not served here): only the
// guidelines option, as there is no crop view.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
