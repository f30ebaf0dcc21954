/*
 * Covers the settings screens: the option list and the screens it opens, font size, the push
 * switch, language, the policy and help pages, and the about screen. Choices are stored in the
 * InsiderPrefsFile preferences, which tests read back or write before building a screen.
 * AppConfig's locale is set to English before each test and AppConfig is rebuilt after it, or
 * mid-test to act as a fresh app start. Screens that change font or language recreate themselves,
 * so assertions read controller.get() rather than the first instance.
 */
package imox.condo.app.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import app.condo.data.AppConfig;
import imox.condo.app.DialogActivity;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
        // Fixing English makes the expected row and title texts predictable.
        AppConfig.getInstance().locale = Locale.ENGLISH;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        // Rebuilding AppConfig keeps the locale set here from carrying over into the next test.
        TestSupport.newAppConfig();
    }

    /**
     * Gives the row's texts as the string of what TestSupport.texts returns, for example "[Font
     * size, Make the text smaller or larger]".
     */
    private static String row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview_options_id);
        return TestSupport.texts(list.getChildAt(position)).toString();
    }

    private static Intent click(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview_options_id);
        // Clicks the row as the list would and returns the intent the activity started, or null if
        // it started none.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void settingsListsItsOptionsAndOpensEachScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        ListView list = settings.findViewById(R.id.listview_options_id);
        // Three options: 0 opens the font screen, 1 the notification screen, 2 the language
        // screen.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("[Font size, Make the text smaller or larger]", row(settings, 0));
        ImageView icon = list.getChildAt(0).findViewById(R.id.option_icon);
        assertEquals(R.drawable.ic_font_size, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertEquals(NotificationsActivity.class.getName(), click(settings, 1).getComponent().getClassName());
        Intent language = click(settings, 2);
        assertEquals(ChangeLanguageActivity.class.getName(), language.getComponent().getClassName());
        Intent font = click(settings, 0);
        assertEquals(FontActivity.class.getName(), font.getComponent().getClassName());

        // coming back from the font (or the language) screen rebuilds this one
        shadowOf(settings).receiveResult(font, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertNotSame(settings, controller.get());
    }

    @Test
    public void fontChoiceIsSavedAndSetsTheTextSizeOfEveryScreen() {
        ActivityController<FontActivity> controller = Robolectric.buildActivity(FontActivity.class).setup();
        FontActivity font = controller.get();
        assertTrue(checked(font, R.id.small_font_id));
        font.findViewById(R.id.large_font_id).performClick();
        TestSupport.idle();
        // The style resource id itself is saved under default_theme; 0 is only the default when
        // nothing is saved.
        assertEquals(R.style.AppTheme_Large, prefs.getInt("default_theme", 0));
        assertNotSame(font, controller.get());
        assertTrue(checked(controller.get(), R.id.large_font_id));

        // The arrays are parallel: each saved theme must give option titles this size in sp. The
        // pixel size is divided by scaledDensity to get sp, so Large must give 20, within 0.01.
        int[] styles = {R.style.AppTheme_Small, R.style.AppTheme_Medium, R.style.AppTheme_Large, R.style.AppTheme_ExtraLarge};
        int[] sizes = {14, 16, 20, 24};
        for (int i = 0; i < styles.length; i++) {
            prefs.edit().putInt("default_theme", styles[i]).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            TextView title = settings.findViewById(R.id.option_title);
            assertEquals(sizes[i], title.getTextSize() / settings.getResources().getDisplayMetrics().scaledDensity, 0.01);
        }
    }

    @Test
    public void notificationsBoxShowsAndSavesTheChoice() {
        // The box starts checked and each click flips it. Because the getBoolean default equals
        // the old state, the check passes only if the new value was really written. The second
        // pass builds a new screen that must show the saved false.
        for (boolean on : new boolean[]{true, false}) {
            CheckBox box = Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.turnoff_id);
            assertEquals(on, box.isChecked());
            box.performClick();
            assertEquals(!on, prefs.getBoolean("receive_push_notifications", on));
        }
    }

    @Test
    public void languageChoiceIsSavedAndTheScreensShowIt() {
        ActivityController<ChangeLanguageActivity> controller = Robolectric.buildActivity(ChangeLanguageActivity.class).setup();
        assertTrue(checked(controller.get(), R.id.english_id));
        controller.get().findViewById(R.id.spanish_id).performClick();
        TestSupport.idle();
        // After choosing Spanish, the value is saved, the language screen is recreated with a
        // Spanish title, and a settings screen built afterwards is Spanish too.
        assertEquals("es", prefs.getString("default_language", null));
        assertEquals("Idioma", controller.get().getTitle().toString());
        assertTrue(checked(controller.get(), R.id.spanish_id));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Configuración", settings.getTitle().toString());
        assertTrue(row(settings, 0).startsWith("[Tamaño de letra"));

        // Choosing English again saves "en" and turns the title back to English.
        controller.get().findViewById(R.id.english_id).performClick();
        TestSupport.idle();
        assertEquals("en", prefs.getString("default_language", null));
        assertEquals("Language", controller.get().getTitle().toString());
    }

    @Test
    public void appLanguageIsTheSavedOneElseTheDevices() throws Exception {
        // AppConfig is created again, as on a new start of the app
        RuntimeEnvironment.setQualifiers("es");
        TestSupport.newAppConfig();
        assertTrue(checked(Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get(), R.id.spanish_id));

        prefs.edit().putString("default_language", "en").commit();
        TestSupport.newAppConfig();
        ChangeLanguageActivity language = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertTrue(checked(language, R.id.english_id));
    }

    @Test
    public void theSavedLanguageHoldsAtTheNextStart() throws Exception {
        prefs.edit().putString("default_language", "es").commit();
        TestSupport.newAppConfig();
        // Running the application's onCreate again after rebuilding AppConfig acts as a new start,
        // and the saved "es" must apply.
        RuntimeEnvironment.getApplication().onCreate();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Configuración", settings.getTitle().toString());
    }

    @Test
    public void privacyPolicyOpensEachPageInTheWebView() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        String[] titles = {"User responsibilities", "Data policy", "Community rules"};
        // Each row's click passes its title as the "title" extra, which the web page uses as its
        // own title. All three pages load the same address.
        for (int i = 0; i < 3; i++) {
            assertTrue(row(policy, i).startsWith("[" + titles[i]));
            Intent intent = click(policy, i);
            assertEquals(titles[i], intent.getStringExtra("title"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], page.getTitle().toString());
            WebView webView = page.findViewById(R.id.webview_id);
            assertEquals("https://legal-info.example/info-legal/", shadowOf(webView).getLastLoadedUrl());
            View progress = page.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Robolectric's WebView loads nothing, so the client's onPageFinished is called
            // directly. That call alone must hide the progress bar.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://legal-info.example/info-legal/");
            assertEquals(View.GONE, progress.getVisibility());
        }
    }

    @Test
    public void helpLoadsItsPageAndHidesTheProgressWhenLoaded() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = help.findViewById(R.id.webview_id);
        View progress = help.findViewById(R.id.progressBar);
        assertEquals("https://help-site.example/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://help-site.example/help");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheEmergencyDialog() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is fixed text plus the version name.
        assertEquals("Condo Security, version 1.0", ((TextView) about.findViewById(R.id.version_id)).getText().toString());
        about.findViewById(R.id.generateId).performClick();
        // The dialog start is read from the application's shadow rather than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
    }
}
