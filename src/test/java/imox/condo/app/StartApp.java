/*
 * Prints the first screens instead of asserting on them. The launcher, with nobody signed in,
 * opens login; the test then types the guard's credentials and clicks the login button. It
 * restarts the launcher to print the pass rows and the counts of new tickets. The h1500dp
 * qualifier gives a tall screen, so the RecyclerView lays out every pass; the loop prints only the
 * laid-out children.
 */
package imox.condo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import imox.condo.app.login.LoginFirebaseActivity;
import imox.condo.security.app.R;

/**
 * The start (README): runs the launcher in Robolectric on the stand-ins seeded from
 * stubs/seed.json, signs the seeded guard in through the login screen and prints what the first
 * screens show. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.seed();
        ActivityController<Main2Activity> launcher = Robolectric.buildActivity(Main2Activity.class).setup();
        // The login intent is taken from the launcher and used to build the login screen, as the
        // app would.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // Pausing and stopping the launcher lets the later restart run its onStart again, as when
        // returning from login.
        launcher.pause().stop();
        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class, next).setup().get();
        System.out.println("Nobody is signed in, so the launcher opens " + login.getLocalClassName() + ":");
        System.out.println("  " + TestSupport.texts(login.getWindow().getDecorView()));

        ((EditText) login.findViewById(R.id.loginEmailField)).setText(TestSupport.GUARD_EMAIL);
        ((EditText) login.findViewById(R.id.loginPassField)).setText(TestSupport.GUARD_PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // Idling lets the sign-in task complete, so the login screen can finish.
        TestSupport.idle();
        System.out.println("Signed in as " + TestSupport.GUARD_EMAIL + "; the login screen closed: " + login.isFinishing());

        // onStart runs again with the guard signed in, which loads the session and the list.
        launcher.restart().resume();
        TestSupport.idle();
        Main2Activity main = launcher.get();
        Toolbar toolbar = main.findViewById(R.id.back_toolbar);
        RecyclerView passes = main.findViewById(R.id.securityList);
        System.out.println(toolbar.getTitle() + " lists " + passes.getAdapter().getItemCount() + " visitor passes:");
        for (int i = 0; i < passes.getChildCount(); i++) {
            System.out.println("  " + TestSupport.texts(passes.getChildAt(i)));
        }
        System.out.println("New incident tickets: " + Main2Activity.getIncidentCount()
                + ", new reservation tickets: " + Main2Activity.getReservationCount());
    }
}
