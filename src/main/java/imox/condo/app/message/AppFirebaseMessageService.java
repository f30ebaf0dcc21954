/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications, unless
 * "receive_push_notifications" in InsiderPrefsFile is false (it defaults to true). A data payload
 * with a "title" field is a typed message: the title is parsed as an integer type that selects a
 * localized title and suffix, joined with the payload's "body". A data payload without "title" is
 * an emergency: the condo and profile names are stored in default preferences, DialogActivity is
 * started and a notification that opens it is posted. Every post uses notification ID 0, so a
 * message carrying both kinds of payload ends up showing only the later one. onNewToken sends a
 * refreshed token to AppUtils.updateDeviceToken only while a user is signed in.
 */
package imox.condo.app.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import imox.condo.app.DialogActivity;
import imox.condo.app.incident.IncidentsActivity;
import imox.condo.security.app.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.condo.data.AppConfig;
import app.util.AppUtils;

public class AppFirebaseMessageService extends FirebaseMessagingService {

    /**
     * Kept to 23 characters, the tag length limit older Android versions enforce.
     */
    private static final String TAG = "AppFirebaseMessageServi";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Objects.requireNonNull(AppConfig.getInstance());
        // Returning here skips both the data payload and the notification payload.
        if (!getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE).getBoolean("receive_push_notifications", true)) {
            return;
        }
        // A message with an empty data map skips straight to the notification payload check.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // A missing field lands in the JSONException handler. The data part is then
                // skipped, but the notification payload is still shown.
                JSONObject obj = new JSONObject(remoteMessage.getData());
                // Defaults used when nothing matches. Type 0 hits no case, so title and body stay
                // empty.
                int type = 0;
                String title = "";
                String body = "";
                String condoName = "";
                String personName = "";

                if (obj.has("title")) {
                    // the "title" field carries the numeric notification type
                    String typeValue = obj.getString("title");

                    try {
                        // A non-numeric title throws NumberFormatException, which is caught below
                        // and leaves title and body empty. A number with no case, such as 2, also
                        // leaves them empty. For example, "5" selects push_incident and
                        // message_incident.
                        type = Integer.parseInt(typeValue);
                        switch (type) {
                            case 8:
                                title = getApplicationContext().getResources().getString(R.string.push_join_request);
                                body = getApplicationContext().getResources().getString(R.string.message_join_request);
                                break;
                            case 3:
                                title = getApplicationContext().getResources().getString(R.string.push_join);
                                body = getApplicationContext().getResources().getString(R.string.message_join);
                                break;
                            case 5:
                                title = getApplicationContext().getResources().getString(R.string.push_incident);
                                body = getApplicationContext().getResources().getString(R.string.message_incident);
                                break;
                            case 1:
                                title = getApplicationContext().getResources().getString(R.string.push_notification);
                                body = getApplicationContext().getResources().getString(R.string.message_new_notification);
                                break;
                            case 7:
                                title = getApplicationContext().getResources().getString(R.string.push_follow_request);
                                body = getApplicationContext().getResources().getString(R.string.message_follow_request);
                                break;
                            case 9:
                                title = getApplicationContext().getResources().getString(R.string.push_following);
                                body = getApplicationContext().getResources().getString(R.string.message_following);
                                break;
                            case 6:
                                title = getApplicationContext().getResources().getString(R.string.push_participate);
                                body = getApplicationContext().getResources().getString(R.string.message_participate);
                                break;
                            case 4:
                                title = getApplicationContext().getResources().getString(R.string.push_comment);
                                body = getApplicationContext().getResources().getString(R.string.message_comment);
                                break;
                            case 13:
                                title = getApplicationContext().getResources().getString(R.string.push_new_event);
                                body = getApplicationContext().getResources().getString(R.string.message_new_event);
                                break;
                            case 12:
                                title = getApplicationContext().getResources().getString(R.string.push_joining);
                                body = getApplicationContext().getResources().getString(R.string.message_joining);
                                break;
                        }
                    } catch (Exception e) {
                        Log.i("error", e.getMessage());
                    }

                    // The server text comes first, then the localized suffix. With body "X" and
                    // type 4, the result is "X " followed by the message_comment text; with no
                    // matching case it is "X ".
                    body = obj.getString("body") + " " + body;
                    // A null intent makes showNotification open IncidentsActivity when the
                    // notification is tapped.
                    showNotification(title, body, null);
                } else {
                    // A missing field leaves an empty string rather than throwing.
                    if (obj.has("condoName")) {
                        condoName = obj.getString("condoName");
                    }
                    if (obj.has("profileName")) {
                        personName = obj.getString("profileName");
                    }
                    try {


                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context. FLAG_ACTIVITY_CLEAR_TOP brings an existing DialogActivity
                        // forward and closes any activities above it.
                        Intent dialog = new Intent(getApplicationContext(), DialogActivity.class);
                        dialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.putExtra("title", getApplicationContext().getString(R.string.emergency));
                        dialog.putExtra("condoName", condoName);
                        dialog.putExtra("profileName", personName);
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The names are also saved to the default shared preferences, not just
                        // passed as extras, using two separate apply calls.
                        defaultSharedPreferences.edit().putString("condoName", condoName).apply();
                        defaultSharedPreferences.edit().putString("profileName", personName).apply();
                        // Opens the dialog right away and also posts a notification whose tap
                        // opens the same intent, with the condo name as its text.
                        getApplicationContext().startActivity(dialog);
                        showNotification(getApplicationContext().getString(R.string.emergency), condoName, dialog);
                    } catch (Exception e) {
                        try {
                            Log.e(TAG, "Error: " + e.getLocalizedMessage());
                        } catch (Exception e2) {
                            Log.d(TAG, "isBackground: " + e2.getLocalizedMessage());
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Runs after and apart from the data handling. Its post also uses ID 0, so it replaces any
        // notification the data branch just posted.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The token is sent together with the user's uid and the device's ANDROID_ID. With no
            // signed-in user it is not sent anywhere.
            AppUtils.updateDeviceToken(this, user.getUid(), token,
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    private void showNotification(String title, String message, Intent mainIntent) {
        // The channel ID comes from a string resource, and the channel is named after the app
        // name.
        final String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String CHANNEL_NAME = getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        Intent intent;
        if (mainIntent == null) {
            intent = new Intent(getApplicationContext(), IncidentsActivity.class);
        } else
            intent = mainIntent;

        // Request code 0 is used every time, so all notifications share one pending intent slot,
        // which takes this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        // The same message serves as the expanded text and as the summary line.
        bigTextStyle.setSummaryText(message);
        bigTextStyle.setBigContentTitle(title);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.mipmap.logo);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        // PRIORITY_MAX only affects versions before Android 8.0; from 8.0 on, the channel's
        // IMPORTANCE_DEFAULT governs.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(bigTextStyle);

        NotificationManager mNotificationManager = Objects.requireNonNull((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

        // Mobile Version Oreo or later must set a NotificationChannelID to create a Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second one; the system
            // keeps the existing channel and its importance.
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(notificationChannel);
        }
        // The fixed ID 0 means each new notification replaces the previous one, so at most one
        // from this service is visible.
        Objects.requireNonNull(mNotificationManager).notify(0, mBuilder.build());

    }
}
