package imox.condo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import imox.condo.app.login.LoginFirebaseActivity;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    @Test
    public void opensLoginWhenNobodyIsSignedIn() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFirebaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsTheSeededVisitorPassesForASignedInGuard() {
        TestSupport.signInGuard();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = main.findViewById(R.id.securityList);
        assertEquals(2, list.getAdapter().getItemCount());
        String texts = TestSupport.texts(list).toString();
        assertTrue(texts, texts.contains("Marta Lopez"));
    }
}
