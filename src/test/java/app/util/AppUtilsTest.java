/*
 * Robolectric tests of AppUtils covering profile image loading, auth error dialogs, Firestore
 * profile writes, the image chooser and its result, and theme, status bar, permission and small
 * value helpers. setUp seeds the test data through TestSupport before each test. Each test then
 * drives AppUtils and reads the effects back through Robolectric shadows, through a
 * NotificationsActivity that hosts dialogs and themes, or through Firestore documents.
 * TestSupport.idle is called after each asynchronous step so that pending tasks have finished
 * before anything is asserted.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.*;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import callback.ResultCallback;
import imox.condo.app.TestSupport;
import imox.condo.app.other.NotificationsActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        app = RuntimeEnvironment.getApplication();
    }

    private NotificationsActivity screen() {
        // Builds a NotificationsActivity taken fully through its lifecycle, to host dialogs and
        // supply a themed window.
        return Robolectric.buildActivity(NotificationsActivity.class).setup().get();
    }

    private static DocumentSnapshot read(String path) {
        com.google.android.gms.tasks.Task<DocumentSnapshot> task = TestSupport.document(path).get();
        // Idling first lets the read task finish, so getResult has a value instead of throwing.
        TestSupport.idle();
        return task.getResult();
    }

    /** Loads through AppUtils, waiting for Picasso's threads and its delayed batch on the main looper. */
    private Bitmap load(String url) throws Exception {
        ImageView view = new ImageView(app);
        AppUtils.loadProfileImage(view, app, url);
        // Up to 200 rounds of a 20 ms real sleep plus 100 ms of main-looper time, about 4 s of
        // wall time at most. If the drawable is still null after that, the cast below fails the
        // test.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileImagesAreCirclesWithThePhotoWhenThereIsNoUrl() throws Exception {
        // A wide 40x30 source, so the test can check that the shown image is cut down to the
        // shorter side.
        Bitmap wide = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://imox.condo.security.app.provider/cache_files/face.png");
        // The content resolver serves the PNG bytes for this URI, so loading it needs no real
        // provider.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        Bitmap shown = load(picture.toString());
        assertEquals(30, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // Shown as 30x30 with a transparent corner and a blue centre: the photo is cropped to a
        // square and masked to a circle.
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, shown.getPixel(15, 15));

        // Pixel (48, 48) of the bundled photo, for comparison with what is shown when there is no
        // URL.
        int photoCentre = BitmapFactory.decodeResource(app.getResources(), R.mipmap.photo).getPixel(48, 48);
        // Null and empty URLs both fall back to the bundled photo, also drawn as a circle.
        for (String none : new String[]{null, ""}) {
            Bitmap photo = load(none);
            assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));
            assertEquals(photoCentre, photo.getPixel(48, 48));
        }
    }

    @Test
    public void showAuthErrorGivesEachErrorItsMessageInOneDialog() {
        NotificationsActivity screen = screen();
        // Each case pairs an exception with the exact message expected. Mapped error codes give a
        // string resource. Unmapped codes show "code, message", except that a user collision joins
        // them with "; " and an invalid credential is prefixed with its resource text. A plain
        // FirebaseException or any other exception shows only its message.
        Object[][] cases = {
                {new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "-"), app.getString(R.string.user_not_found)},
                {new FirebaseAuthInvalidUserException("ERROR_USER_DISABLED", "-"), app.getString(R.string.disabled_account)},
                {new FirebaseAuthInvalidUserException("ERROR_EMAIL_ALREADY_IN_USE", "-"), app.getString(R.string.email_already_inuse)},
                {new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "Other."), "ERROR_USER_MISMATCH, Other."},
                {new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "-"), app.getString(R.string.invalid_email)},
                {new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "-"), app.getString(R.string.wrong_password)},
                {new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "-"), app.getString(R.string.weak_password)},
                {new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Bad."),
                        app.getString(R.string.invalid_credentials) + ": ERROR_INVALID_CREDENTIAL, Bad."},
                {new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "-"), app.getString(R.string.email_already_inuse)},
                {new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "Taken."), "ERROR_CREDENTIAL_ALREADY_IN_USE; Taken."},
                {new FirebaseException("Quota."), "Quota."},
                {new IllegalStateException("Broken."), "Broken."}};
        for (Object[] c : cases) {
            // The count taken before the call proves that each error opens exactly one new dialog.
            int before = ShadowDialog.getShownDialogs().size();
            AppUtils.showAuthError(screen, (Exception) c[0]);
            assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(app.getString(R.string.error_message_title),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // The neutral button is what closes the dialog, and each case checks that it does.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            TestSupport.idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void profileWritesLanguageTokenAndConnection() {
        AppUtils.saveLanguage("guard-1", "es");
        AppUtils.updateDeviceToken(app, "guard-1", "token-1", "device-1");
        TestSupport.idle();
        AppUtils.updateDeviceToken(app, "guard-1", "token-2", "device-1");
        TestSupport.idle();
        // After two writes for device-1, token-1 is still the stored token: the second call with
        // token-2 is expected to leave the first one in place.
        assertEquals("token-1", read("profiles/guard-1/token_list/device-1").get("deviceToken"));
        assertEquals("es", read("profiles/guard-1").get("language"));

        List<String> told = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                told.add("success " + snapshot);
            }

            @Override
            public void onFailure(Exception e) {
                told.add("failure " + e.getMessage());
            }
        };
        // Going online sets connected and last_connection. The later offline call adds
        // last_disconnection while the seeded real_estate and the saved language stay, so each
        // write merges into the profile.
        AppUtils.setConnected("guard-1", true, callback);
        TestSupport.idle();
        Map<String, Object> profile = read("profiles/guard-1").getData();
        assertEquals(true, profile.get("connected"));
        assertTrue(profile.containsKey("last_connection"));
        assertFalse(profile.containsKey("last_disconnection"));
        AppUtils.setConnected("guard-1", false, callback);
        TestSupport.idle();
        profile = read("profiles/guard-1").getData();
        assertEquals(false, profile.get("connected"));
        assertTrue(profile.containsKey("last_disconnection"));
        assertEquals("torres", profile.get("real_estate"));
        assertEquals("es", profile.get("language"));

        // With the default network inactive, setConnected reports failure with "The device is
        // offline." instead of writing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        AppUtils.setConnected("guard-1", true, callback);
        TestSupport.idle();
        assertEquals("[success null, success null, failure The device is offline.]", told.toString());
    }

    private static ResolveInfo resolves(String packageName, String activity) {
        // A minimal ResolveInfo that names just the package and activity, which is all the chooser
        // reads.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    @Test
    public void imageChooserLeadsWithTheDocumentsUiAndResultsComeFromTheCaptureFileOrThePick() throws Exception {
        // FileProvider keeps the roots of the first context it saw (an earlier test's folders).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Emptied so that FileProvider builds its roots from this test's cache folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File cache = app.getCacheDir();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), resolves("cam", "cam.Shoot"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, resolves("gal", "gal.Pick"));
        Intent chooser = AppUtils.createImageChooserIntent(app.getPackageManager(), cache, app);
        // With only the gallery app resolving, the chooser's main intent is aimed at it.
        assertEquals("gal.Pick", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getClassName());

        // Once documentsui also resolves the gallery intent, it takes the lead and the others move
        // to the initial intents.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery,
                resolves("com.android.documentsui", "com.android.documentsui.DocumentsActivity"));
        chooser = AppUtils.createImageChooserIntent(app.getPackageManager(), cache, app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.android.documentsui.DocumentsActivity",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getClassName());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Two extra intents, camera first and then the gallery app.
        assertEquals(2, others.length);
        Intent camera = (Intent) others[0];
        assertEquals("cam.Shoot", camera.getComponent().getClassName());
        Uri output = camera.getParcelableExtra("output");
        // The camera writes to pickImageResult.jpeg in the cache, exposed through a content URI
        // whose authority is the package name plus ".provider".
        assertEquals("pickImageResult.jpeg", output.getLastPathSegment());
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        assertEquals("gal.Pick", ((Intent) others[1]).getComponent().getClassName());

        Uri captured = Uri.fromFile(new File(cache, "pickImageResult.jpeg"));
        // canOpenUri is false while the capture file does not exist and true once it has been
        // created.
        assertFalse(AppUtils.canOpenUri(captured, app.getContentResolver()));
        assertTrue(new File(cache, "pickImageResult.jpeg").createNewFile());
        assertTrue(AppUtils.canOpenUri(captured, app.getContentResolver()));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A null intent, an intent without data and a capture intent carrying data all resolve to
        // the capture file; only a plain intent with data returns the picked URI.
        assertEquals(captured, AppUtils.getImageResult(null, cache));
        assertEquals(captured, AppUtils.getImageResult(new Intent(), cache));
        assertEquals(captured, AppUtils.getImageResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE, picked), cache));
        assertEquals(picked, AppUtils.getImageResult(new Intent().setData(picked), cache));
    }

    @Test
    public void permissionsThemeStatusBarAndSmallRules() {
        // Saved before the activity is built, so the Large theme is applied when the activity is
        // created.
        AppUtils.saveDefaultTheme(app.getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE), R.style.AppTheme_Large);
        NotificationsActivity screen = screen();
        TypedValue appearance = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.textAppearance, appearance, false);
        assertEquals(R.style.TextAppearance_Condo_Large, appearance.data);
        AppUtils.setStatusBarColor(screen, R.color.colorAccent);
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), screen.getWindow().getStatusBarColor());

        // READ_EXTERNAL_STORAGE is already granted, so asking for it makes no request and the last
        // request stays CAMERA with code 2.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppUtils.requestPermission(screen, Manifest.permission.CAMERA, 2);
        AppUtils.requestPermission(screen, Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);

        String id = AppUtils.uniqueId();
        // Parsing and printing again gives the same text, so uniqueId yields a canonical UUID
        // string, and two calls differ.
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, AppUtils.uniqueId());
        // isEmpty is true for null and for an empty CharSequence, but false for a blank string and
        // for the number 0.
        assertTrue(AppUtils.isEmpty(null));
        assertTrue(AppUtils.isEmpty(new StringBuilder()));
        assertFalse(AppUtils.isEmpty(" "));
        assertFalse(AppUtils.isEmpty(0));

        // A saved theme that is no style id keeps the base theme.
        app.getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE).edit().putString("default_theme", "large").commit();
        // Building the screen must not fail when the saved value is the string "large".
        assertNotNull(screen().getTheme());
    }
}
