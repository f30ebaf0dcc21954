/*
 * Tests two message screens. The emergency dialog builds its text from the intent extras, although
 * a condo name stored in the default preferences takes precedence. It pulses its background
 * through shades of red and closes on its button. The terms screen shows text in the language of
 * AppConfig's locale and closes on back. setUp seeds the data, forces English and pauses the
 * Choreographer. tearDown drops the AppConfig singleton so a locale set here does not carry over.
 */
package imox.condo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.condo.data.AppConfig;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void setUp() throws Exception {
        // Seeding resets AppConfig, so it must run before the locale is set.
        TestSupport.seed();
        // A fixed English locale keeps the asserted strings stable whatever the default locale of
        // the machine running the tests.
        AppConfig.getInstance().locale = Locale.ENGLISH;
        // The pulse reposts itself for as long as the screen is shown; an unpaused Robolectric
        // Choreographer moves the clock on with each frame, so idling would never end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Discards the AppConfig instance, including the Spanish locale set by the terms test, so
        // later tests build a fresh one.
        TestSupport.newAppConfig();
    }

    /**
     * The title becomes the dialog title and the first message line; the condo and profile names
     * fill the lines after it.
     */
    private static Intent emergency() {
        return new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("title", "Emergency!").putExtra("condoName", "101").putExtra("profileName", "Ana Ruiz");
    }

    @Test
    public void showsTheEmergencyPulsesAndClosesOnItsButton() {
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, emergency()).setup().get();
        assertEquals("Emergency!\nCondo: 101\nResident: Ana Ruiz",
                ((TextView) dialog.findViewById(R.id.message_id)).getText().toString());
        assertEquals("Emergency!", dialog.getTitle().toString());

        Set<Integer> colors = new HashSet<>();
        // Twelve 50 ms steps cover 600 ms of main-looper time. At every step the background must
        // stay strongly red (red at least 0xcc, green at most 0x44). More than four distinct
        // colours over the steps shows the colour actually changes and is not a fixed red.
        for (int i = 0; i < 12; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            int color = ((ColorDrawable) dialog.findViewById(R.id.dialog_layout).getBackground()).getColor();
            assertTrue(Integer.toHexString(color), Color.red(color) >= 0xcc && Color.green(color) <= 0x44);
            colors.add(color);
        }
        assertTrue(colors.toString(), colors.size() > 4);

        dialog.findViewById(R.id.close_id).performClick();
        // isFinishing() becoming true shows that the close button called finish().
        assertTrue(dialog.isFinishing());

        // names stored in the default preferences win over the extras
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("condoName", "202").commit();
        // Second launch with the same extras after writing condoName "202" to the preferences: the
        // message shows 202, not the extra's 101.
        dialog = Robolectric.buildActivity(DialogActivity.class, emergency()).setup().get();
        assertEquals("Emergency!\nCondo: 202\nResident: Ana Ruiz",
                ((TextView) dialog.findViewById(R.id.message_id)).getText().toString());
    }

    private static ViewTermsActivity terms(int termId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTermsActivity.class).putExtra("term_id", termId);
        return Robolectric.buildActivity(ViewTermsActivity.class, intent).setup().get();
    }

    private static String text(ViewTermsActivity terms) {
        return ((TextView) terms.findViewById(R.id.term_id)).getText().toString();
    }

    @Test
    public void termsShowTheTextOfTheAppLanguageAndCloseOnBack() {
        // While the locale is English, term ids 1, 2 and 3 all open on the same English heading.
        for (int termId = 1; termId <= 3; termId++) {
            assertTrue(text(terms(termId)).startsWith("TERMS OF USE\n\nThis app is provided"));
        }
        // The screen reads the locale when it is built, so the change must come before terms(2).
        AppConfig.getInstance().locale = new Locale("es");
        ViewTermsActivity terms = terms(2);
        assertTrue(text(terms).startsWith("TÉRMINOS DE USO\n\nEsta aplicación"));
        // Checked before the click, so the later isFinishing() proves that the back click finished
        // the screen.
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.back_id).performClick();
        assertTrue(terms.isFinishing());
    }
}
