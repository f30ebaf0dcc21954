// Replacement for the image cropper com.theartofdev.edmodo:android-image-cropper 2.x (not served here): crops without
// asking. It decodes the source image, centre-crops it to 1:1 if the aspect ratio is fixed, scales it to fit the
// requested size, writes a JPEG to the cache folder and finishes with its file: Uri, or with code 204 and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            setResult(RESULT_OK, result.putExtra(CropImage.RESULT_URI, crop(getIntent())));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.RESULT_ERROR, e));
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(CropImage.SOURCE);
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) throw new IOException("Cannot decode the image " + source);
        int w = image.getWidth(), h = image.getHeight();
        if (intent.getBooleanExtra(CropImage.FIX_ASPECT_RATIO, false)) {
            int side = Math.min(w, h);
            image = Bitmap.createBitmap(image, (w - side) / 2, (h - side) / 2, side, side);
            w = h = side;
        }
        int width = intent.getIntExtra(CropImage.WIDTH, 0), height = intent.getIntExtra(CropImage.HEIGHT, 0);
        if (width > 0 && height > 0) {
            float scale = Math.min(width / (float) w, height / (float) h);
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
