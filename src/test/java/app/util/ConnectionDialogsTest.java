/*
 * Tests the helpers exposed as ConnectionDialogs.instance: detecting a usable network, turning
 * HTML into styled text, and the connection and error dialogs with their retry and close buttons.
 * setUp seeds test data before each test. The dialog test starts a session on Main2Activity with
 * TestSupport.startSession. It then watches the adapter of the security list to tell a reload,
 * which replaces the adapter, from a plain close, which keeps it. The shown helper checks that the
 * latest dialog is visible with the expected title and message and returns it for button clicks.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import imox.condo.app.Main2Activity;
import imox.condo.app.TestSupport;
import imox.condo.security.app.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDialogsTest {

    /**
     * A single shared helpers object, taken from the static instance and used by every test.
     */
    private final ConnectionDialogs.Helpers helpers = ConnectionDialogs.instance;

    @Before
    public void setUp() throws Exception {
        TestSupport.seed();
    }

    @Test
    public void networkCountsOnlyWifiCellularOrEthernet() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN};
        // Each transport is tried alone on the active network: Wi-Fi, cellular and Ethernet count
        // as available, VPN alone does not.
        for (int transport : transports) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
            assertEquals("transport " + transport, transport != NetworkCapabilities.TRANSPORT_VPN, helpers.isNetworkAvailable(app));
        }
        // An inactive default network is reported as unavailable.
        shadowOf(manager).setDefaultNetworkActive(false);
        assertFalse(helpers.isNetworkAvailable(app));
        // A context that returns no ConnectivityManager yields false instead of throwing.
        assertFalse(helpers.isNetworkAvailable(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
    }

    @Test
    public void fromHtmlKeepsTheMarkupAsSpans() {
        Spanned status = helpers.fromHtml("Status: <b>open</b>");
        assertEquals("Status: open", status.toString());
        StyleSpan bold = status.getSpans(0, status.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span starts at 8, the length of "Status: ", after the tags have been removed.
        assertEquals(8, status.getSpanStart(bold));
    }

    private static AlertDialog shown(Context context, int title, int message) {
        // The most recent dialog is the one the helper under test has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(context.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void retryReloadsTheScreenAndCloseOnlyCloses() {
        Main2Activity main = TestSupport.startSession();
        RecyclerView passes = main.findViewById(R.id.securityList);
        RecyclerView.Adapter<?> loaded = passes.getAdapter();
        // Two ways of opening the error dialog; both show the same message under different titles,
        // listed in titles.
        Runnable[] shows = {() -> helpers.showConnectionError(main),
                () -> helpers.showErrorDialog(main, R.string.error_message_title, R.string.comunication_error_message)};
        int[] titles = {R.string.comunication_error, R.string.error_message_title};
        for (int i = 0; i < 2; i++) {
            shows[i].run();
            // The negative button only closes the dialog: the same adapter stays on the list.
            shown(main, titles[i], R.string.comunication_error_message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertSame(loaded, passes.getAdapter());
            shows[i].run();
            // The positive button reloads the screen: a new adapter replaces the old one, holding
            // the 2 seeded items.
            shown(main, titles[i], R.string.comunication_error_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertNotSame(loaded, passes.getAdapter());
            assertEquals(2, passes.getAdapter().getItemCount());
            // The new adapter becomes the reference, so the next round can detect another reload.
            loaded = passes.getAdapter();
        }

        helpers.showCommunicationError(main);
        AlertDialog dialog = shown(main, R.string.comunication_error, R.string.comunication_error_message);
        // The communication error dialog hides its retry button and offers only close.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }
}
