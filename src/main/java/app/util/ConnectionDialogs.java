/*
 * Groups connectivity and dialog helpers in the nested Helpers class, reached through the static
 * instance field. Helpers checks the active network by transport type, converts HTML to Spanned
 * with an API-level switch, and shows three non-cancelable alert dialogs. The retry buttons of the
 * connection and error dialogs cast the given context to BaseActivity and call onDataReady, so
 * those two dialogs need a BaseActivity context; close buttons only dismiss. Helpers holds no
 * state.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

public final class ConnectionDialogs {

    public static final class Helpers {

        private Helpers() {
        }

        /**
         * Only the transport is checked, so a Wi-Fi network without internet access still counts
         * as connected.
         */
        public final boolean isNetworkAvailable(Context context) {

            // Checks whether a Wi-Fi, cellular or ethernet connection is active.
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean isConnected = false;
            // From API 23 the active network's capabilities decide; missing capabilities, or a
            // transport other than cellular, Wi-Fi or ethernet, yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager == null) {
                    return false;
                }
                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isConnected = true;
                    }
                }
            }// Older versions use NetworkInfo
            else {
                // Before API 23 only TYPE_WIFI and TYPE_MOBILE count, so ethernet is accepted only
                // on the newer path.
                if (connectivityManager == null) {
                    return false;
                }
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // Connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                            || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isConnected = true;
                    }
                }
            }

            return isConnected;
        }


        /*
        This method takes an HTML String and converts it to a Spanned.
        */
        public final Spanned fromHtml(String str) {

            Spanned spanned;
            // FROM_HTML_MODE_LEGACY on API 24 and up matches the behaviour of the single-argument
            // form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned =
                        Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(str);
            }

            return spanned;
        }

        /**
         * Retry treats the context as a BaseActivity, so any other Context type throws
         * ClassCastException when the button is clicked.
         */
        public final void showConnectionError(Context context) {
            new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(R.string.comunication_error)
                    .setMessage(R.string.comunication_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry_label, (dialog, which) -> reconnectClicked(context, dialog, which))
                    .setNegativeButton(
                            R.string.close_label,
                            (dialog, which) -> dismissClicked(dialog, which))
                    .show();
        }


        /**
         * title and msg are string resource ids; as in showConnectionError, retry forwards to
         * BaseActivity.onDataReady.
         */
        public final void showErrorDialog(Context context, int title, int msg) {
            new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry_label, (dialog, which) -> retryClicked(context, dialog, which))
                    .setNegativeButton(
                            R.string.close_label,
                            (dialog, which) -> dismissErrorClicked(dialog, which))
                    .show();
        }

        /**
         * Same title and message as showConnectionError but without a retry button, so it needs no
         * BaseActivity context.
         */
        public final void showCommunicationError(Context ctx) {
            new androidx.appcompat.app.AlertDialog.Builder(ctx)
                    .setTitle(R.string.comunication_error)
                    .setMessage(R.string.comunication_error_message)
                    .setCancelable(false)
                    .setNegativeButton(
                            R.string.close_label,
                            (dialog, which) -> dismissCommunicationError(dialog, which))
                    .show();
        }

        /**
         * dialog and which are unused; the click only forwards to onDataReady on the activity.
         */
        private static void reconnectClicked(Context context, DialogInterface dialog, int which) {
            ((BaseActivity) context).onDataReady();
        }

        private static void dismissClicked(DialogInterface dialog, int which) {
        }

        private static void retryClicked(Context context, DialogInterface dialog, int which) {
            ((BaseActivity) context).onDataReady();
        }

        private static void dismissErrorClicked(DialogInterface dialog, int which) {
        }

        private static void dismissCommunicationError(DialogInterface dialog, int which) {
        }
    }

    /**
     * The Helpers constructor is private, so code outside this file uses this one shared instance.
     */
    public static final Helpers instance = new Helpers();
}
