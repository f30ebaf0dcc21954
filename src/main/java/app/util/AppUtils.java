/*
 * Static helpers for the app's screens. They load profile images through Picasso and crop them to
 * circles, write to Firestore under profiles/{uid} for language, connection status and per-device
 * tokens, show auth and generic error dialogs, request runtime permissions, and build a
 * camera-plus-gallery chooser whose camera output goes to one cache file. The chooser and
 * getImageResult share that file location through getPickImageUri, so an image result without data
 * resolves to the file the camera wrote. Every Firestore helper first requires a non-null
 * AppConfig instance, returns at once, and reports only through log lines, dialogs or an optional
 * ResultCallback.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import imox.condo.security.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.condo.data.AppConfig;

import callback.ResultCallback;

public class AppUtils {

    /**
     * A null or empty URL loads the bundled placeholder photo instead, and both paths pass through
     * CircleTransform.
     */
    public static void loadProfileImage(ImageView profileImage, Context context, String profileImageUrl) {

        if(profileImageUrl != null && !profileImageUrl.isEmpty()) {
            Picasso.get()
               .load(profileImageUrl)
               .transform(new AppUtils.CircleTransform())
               .into(profileImage);
        } else {
            Picasso.get()
               .load(R.mipmap.photo)
               .transform(new CircleTransform())
               .into(profileImage);
        }
    }

    /**
     * Completion callback for the token write; it logs without checking task.isSuccessful(), and
     * the same holds for the language callback below.
     */
    private static void onTokenInserted(Task task) {
        Log.i("updateDeviceToken", "Inserted!");
    }

    private static void onLanguageUpdated(Task task) {
        Log.i("updateDeviceLanguage", "Updated!");
    }


    /**
     * Uses update, which changes only the language field and which Firestore rejects when the
     * profile document does not exist; the completion callback only logs.
     */
    public static void saveLanguage(String uid, String language) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Map profile = new HashMap();
        profile.put("language", language);

        // Throws NullPointerException before any write when AppConfig has no instance.
        Objects.requireNonNull(AppConfig.getInstance());
        firestore.collection("profiles")
                 .document(uid)
                 .update(profile)
                 .addOnCompleteListener(AppUtils::onLanguageUpdated);
    }

    /**
     * Reads profiles/{uid}/token_list/{deviceId} and hands the task to insertTokenIfMissing, so a
     * token is written only when no document is stored for that device yet. An existing document
     * keeps its stored token even when the token argument differs.
     */
    public static void updateDeviceToken(Context context, String uid, String token, String deviceId) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Objects.requireNonNull(AppConfig.getInstance());
        DocumentReference profile = firestore.collection("profiles")
                               .document(uid);
        Objects.requireNonNull(AppConfig.getInstance());
        profile.collection("token_list")
               .document(deviceId)
               .get()
               .addOnCompleteListener(task -> insertTokenIfMissing(token, firestore, uid, deviceId, task))
               .addOnFailureListener(e -> showExceptionError(context, e));

    }

    /**
     * Merges the flag and a timestamp into the profile: connecting sets last_connection,
     * disconnecting sets last_disconnection, and the other timestamp keeps its value from the
     * earlier write. callback may be null.
     */
    public static void setConnected(String uid, boolean connected, ResultCallback callback) {

        Map data = new HashMap();
        data.put("connected", connected);

        if(connected) {
            data.put("connected", true);
            // new Date() takes the device clock, not a server timestamp.
            data.put("last_connection", new Date());
        }
        else {
            data.put("connected", false);
            data.put("last_disconnection", new Date());
        }

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Objects.requireNonNull(AppConfig.getInstance());
        // SetOptions.merge creates the document if it is missing and otherwise overwrites only the
        // keys present in data.
        firestore.collection("profiles")
                 .document(uid)
                 .set(data, SetOptions.merge())
                 .addOnSuccessListener(result ->
                                     notifySuccess(callback, result))
                 .addOnFailureListener(e ->
                                     notifyFailure(callback, e));
    }

    /**
     * color is a color resource id resolved with ContextCompat.getColor, not an ARGB value.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and system bar background drawing enabled, or the
        // window does not draw the color set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, color));
    }

    /**
     * Reports success with null whatever the Void result is; a null callback makes both notify
     * methods do nothing.
     */
    private static void notifySuccess(ResultCallback callback, Void result) {
        if (callback != null) {
            callback
                    .onSuccess(null);
        }
    }

    private static void notifyFailure(ResultCallback callback, Exception error) {
        if (callback != null) {
            callback
                    .onFailure(error);
        }
    }

    private static void ignoreDialogClick(DialogInterface dialog, int i) {
    }

    /**
     * apply makes the value visible in prefs at once and writes it to disk in the background.
     */
    public static void saveDefaultTheme(SharedPreferences prefs, int theme) {
        prefs.edit()
             .putInt("default_theme", theme)
             .apply();
    }
    private static void insertTokenIfMissing(String token, FirebaseFirestore firestore, String uid, String deviceId, Task<DocumentSnapshot> task) {
        // Writes the token when the read failed or when the read document does not exist; a failed
        // read also shows an error dialog through the failure listener.
        if(!task.isSuccessful() ||
                !task.getResult().exists()) {

            Map data = new HashMap();
            data.put("deviceToken", token);
            Objects.requireNonNull(AppConfig.getInstance());
            Objects.requireNonNull(AppConfig.getInstance());
            // Uses set without merge, so the device document holds only deviceToken afterwards.
            firestore.collection("profiles")
                     .document(uid)
                     .collection("token_list")
                     .document(deviceId)
                     .set(data)
                     .addOnCompleteListener(AppUtils::onTokenInserted);
        }
    }

    /**
     * Shows the exception's raw message, which can be null.
     */
    private static void showExceptionError(Context context, Exception e) {

        showErrorDialog(context, e.getMessage());
    }

    /**
     * Maps Firebase Auth exceptions to localized messages and shows the result in the error
     * dialog. For unknown codes it joins the error code and the exception's localized message.
     */
    public static void showAuthError(Context context, Exception error) {

        String message = "";
        // Invalid-user errors are tested before invalid-credential ones, so their codes take
        // precedence.
        if(error instanceof FirebaseAuthInvalidUserException) {
            FirebaseAuthInvalidUserException invalidUser = (FirebaseAuthInvalidUserException) error;
            String code = invalidUser.getErrorCode();

            if(code.equals("ERROR_USER_NOT_FOUND")) {
                message = context.getResources().getString(R.string.user_not_found);
            } else if(code.equals("ERROR_USER_DISABLED")) {
                message = context.getResources().getString(R.string.disabled_account);
            } else if (code.equals("ERROR_EMAIL_ALREADY_IN_USE")) {
                message = context.getResources().getString(R.string.email_already_inuse);
            } else {
                message = invalidUser.getErrorCode()
                        + ", "
                        + error.getLocalizedMessage();
            }
        } else if(error instanceof FirebaseAuthInvalidCredentialsException) {
            FirebaseAuthInvalidCredentialsException invalidCredentials = (FirebaseAuthInvalidCredentialsException) error;
            String code = invalidCredentials.getErrorCode();

            if(code.equals("ERROR_INVALID_EMAIL")) {
                message = context.getResources().getString(R.string.invalid_email);
            } else if(code.equals("ERROR_WRONG_PASSWORD")) {
                message = context.getResources().getString(R.string.wrong_password);
            } else if(code.equals("ERROR_WEAK_PASSWORD")) {
                message = context.getResources().getString(R.string.weak_password);
            } else {

                // Unknown credential codes keep the generic invalid-credentials text as a prefix,
                // giving that text, a colon, the code, a comma and the message.
                message = context.getResources().getString(R.string.invalid_credentials) +
                        ": "
                        + invalidCredentials.getErrorCode()
                        + ", "
                        + error.getLocalizedMessage();
            }
        } else if(error instanceof FirebaseAuthUserCollisionException) {

            FirebaseAuthUserCollisionException collision = (FirebaseAuthUserCollisionException) error;
            String code = collision.getErrorCode();

            if (code.equals("ERROR_EMAIL_ALREADY_IN_USE")) {
                message = context.getResources().getString(R.string.email_already_inuse);
            } else {

                // The collision fallback separates code and message with a semicolon rather than
                // the comma used in the other branches.
                message = collision.getErrorCode() + "; " + error.getLocalizedMessage();
            }
        } else if(error instanceof FirebaseAuthWeakPasswordException) {
            message = context.getResources().getString(R.string.weak_password);
        } else if(error instanceof FirebaseAuthRecentLoginRequiredException) {
            message = context.getResources().getString(R.string.reauthenticate_required);
        } else if(error instanceof FirebaseException) {
            // FirebaseException and every other exception both fall back to the localized message,
            // which can be null.
            message = error.getLocalizedMessage();
        } else {

            message = error.getLocalizedMessage();
        }

        showErrorDialog(context, message);
    }

    /**
     * Because the dialog is not cancelable, it closes only through the neutral button, whose
     * listener adds nothing to the dialog's own dismissal.
     */
    public static void showErrorDialog(Context context, String message) {

        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(R.string.error_message_title)
                .setCancelable(false)
                .setIcon(R.drawable.ic_error_red)
                .setNeutralButton(R.string.close_label, AppUtils::ignoreDialogClick)
                .show();
    }

    /**
     * Picasso transformation that crops the centre square of a bitmap, paints it as a circle with
     * a 2-pixel stroke border and returns a new bitmap. key() is constant, so Picasso's cache
     * treats every instance as the same transformation.
     */
    static class CircleTransform implements Transformation {
        private final int BORDER_COLOR = 0;

        @Override
        public Bitmap transform(Bitmap source) {
            // Centre crop: for a 300×200 source, size is 200, x is (300 − 200) / 2 = 50 and y is
            // 0, so 50 pixels are dropped on each side.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap
                    .createBitmap(source, x, y, size, size);
            // createBitmap can hand back the source itself when the crop covers all of it, so the
            // source is recycled only when a distinct copy was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap
                    .createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint pl = new Paint();
            // CLAMP would repeat edge pixels, but the circle never reaches past the square, so
            // only the cropped pixels are painted.
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            pl.setShader(shader);
            pl.setAntiAlias(true);

            // With size 200, r is 100, and the circle centred at (100, 100) touches all four
            // edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, pl);

            Paint borderPaint = new Paint();
            borderPaint.setColor(BORDER_COLOR);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            // Half of the 2-pixel stroke lies outside the radius and is cut off at the bitmap
            // edge.
            borderPaint.setStrokeWidth(2f);
            canvas.drawCircle(r, r, r, borderPaint);

            // The cropped bitmap is recycled only after both circles have been drawn into the
            // output.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    /**
     * Asks only when the permission is not held yet; the answer arrives in the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permissionName, int requestCode) {
        if (!hasPermission(activity, permissionName)) {
            List<String> permissions = new ArrayList<>();
            permissions.add(permissionName);
            String[] perms = permissions.toArray(new String[permissions.size()]);
            activity.requestPermissions(perms, requestCode);
        }
    }

    private static boolean hasPermission(Context context, String permissionName) {
        // Runtime permissions start at API 23, so up to API 22 the install-time grant makes every
        // permission count as held.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a random UUID in its 36-character string form.
     */
    public static String uniqueId() {
        return UUID.randomUUID().toString();
    }

     /**
      * Treats null and any object whose toString() is empty as empty; an Integer 0 gives "0" and
      * is not empty.
      */
     public static boolean isEmpty(Object str) {
         if(str == null) return true;
         else return str.toString().isEmpty();
     }

    /**
     * Opens and closes a stream as a probe; any exception from either step makes the result false.
     */
    public static boolean canOpenUri(Uri uri, ContentResolver contentResolver) {
        try {
            contentResolver.openInputStream(uri).close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Treats the result as a camera capture when there is no intent, no data URI, or the action is
     * ACTION_IMAGE_CAPTURE, and then returns the fixed cache-file URI. A gallery pick with data,
     * such as an ACTION_GET_CONTENT result, returns its data URI.
     */
    public static Uri getImageResult(Intent result, File cacheDir) {

        boolean isCamera = true;
        if (result != null) {
            String action = result.getAction();
            isCamera =
                    result.getData() == null ||
                    action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getPickImageUri(cacheDir) : result.getData();
    }

    /**
     * Builds a chooser listing every camera activity, each told to write to the shared cache file
     * through the FileProvider, plus every ACTION_GET_CONTENT image picker. cacheDir must be
     * non-null, since getPickImageUri then returns null and getPath throws.
     */
    public static Intent createImageChooserIntent(PackageManager packageManager, File cacheDir, Context context) {

        String BUNDLE_NAME = context.getApplicationContext().getPackageName();
        Uri outputFileUri = getPickImageUri(cacheDir);
        File file = new File(outputFileUri.getPath());
        List<Intent> allIntents = new ArrayList<>();

        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for this app with a path that covers cacheDir.
        Uri fileUri = FileProvider.getUriForFile(context, BUNDLE_NAME + ".provider", file);

        // Collect camera apps' Intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent,
                                                        PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                                                  res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Each camera package gets read and write access to the content URI, because it writes
            // the photo into a file owned by this app.
            context.grantUriPermission(res.activityInfo.packageName,
                                          fileUri,
                                          Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                             | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            allIntents.add(intent);
        }

        // Collect gallery apps' Intents
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // Flag 0 lists all matching activities, not only those in the default category.
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                                                     res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // Use the documents UI (or else the last intent) as the chooser's main intent
        // and take it out of the list of other intents.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent()
                      .getClassName()
                      .equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removing the main intent keeps it from appearing twice in the chooser.
        allIntents.remove(mainIntent);

        // Create a chooser from the main intent
        Intent chooserIntent =
                Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    /**
     * Get URI to image received from capture by camera.
     *
     * @param cacheDir the cache image folder
     * @return Uri to image file
     */
    private static Uri getPickImageUri(File cacheDir) {
        // The file name is fixed, so each capture overwrites the previous one and getImageResult
        // finds it without extra state.
        File file = cacheDir != null ?
            new File(cacheDir.getPath(), "pickImageResult.jpeg") : null;

        return file != null ?
            Uri.fromFile(file) : null;
    }
}
