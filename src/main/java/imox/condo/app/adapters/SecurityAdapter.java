/*
 * Lists visitor-pass documents from Firestore page by page and lets a guard act on each row. The
 * adapter's mode picks one of two views: log mode (VisitorPass.STATUS_LOG) shows log entries with
 * creation and check-out times, and any other value shows passes with issue dates and comments. A
 * row's button first writes a security notification to the pass owner's messages, then marks the
 * pass read or stamps the log entry's check_out, and finally invalidates the paged data source so
 * the list reloads. Loading states are reported to the hosting Main2Activity, which the context
 * must be.
 */
package imox.condo.app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.DataSource;
import androidx.paging.PagedList;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.Task;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.condo.data.AppConfig;
import app.condo.data.SessionManager;
import app.model.NotificationMessage;
import app.model.VisitorPass;
import app.util.AppUtils;

import imox.condo.app.Main2Activity;
import imox.condo.security.app.R;

import java.util.Date;

public final class SecurityAdapter extends FirestorePagingAdapter<VisitorPass, SecurityAdapter.SecurityHolder> {
    /**
     * Fixed at construction and compared only against VisitorPass.STATUS_LOG, so every other value
     * selects pass mode.
     */
    private int mode;
    /**
     * The hosting screen: besides supplying resources and dialogs it is cast to Main2Activity, so
     * it must be one.
     */
    private Context context;


    /**
     * Holds one row's views; it is an inner class so it can read the adapter's mode and context
     * and invalidate its data.
     */
    public final class SecurityHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final ImageView thumbnail;
        private final TextView nameText;
        private final TextView condoText;
        private final TextView dateText;
        private final TextView ownerText;
        private final Button checkoutButton;
        private final TextView documentsText;
        private final TextView phoneText;
        private final TextView commentText;
        private final TextView transportText;
        private final TextView deliveryText;
        private final CheckBox sundayBox;
        private final CheckBox mondayBox;
        private final CheckBox tuesdayBox;
        private final CheckBox wednesdayBox;
        private final CheckBox thursdayBox;
        private final CheckBox fridayBox;
        private final CheckBox saturdayBox;
        private final LinearLayout daysLayout;
        private final ProgressBar progressBar;



        /**
         * Builds a message that refers to the row id, then writes it under the owner's messages.
         * The pass update is started only from the callback given to addOnSuccessListener, so it always follows
         * the message write.
         */
        private void sendMessage(String id, String userId) {
            // The same generated id names both the message object and its Firestore document, so
            // the two always match.
            String messageId = AppUtils.uniqueId();
            NotificationMessage message = new NotificationMessage();
            message.setMessageId(messageId);
            message.setType(NotificationMessage.MESSAGE_TYPE_SECURITY);
            message.setFrom(SessionManager.Companion.getUserEmail());
            message.setMessage("");
            // The reference carries the pass or log document id that the later update targets.
            message.setReference(id);
            message.setCreated_on(new Date());
            message.setStatus(NotificationMessage.STATUS_PENDDING);

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            //add notification to user
            Task<Void> task = db.collection(AppConfig.getInstance().usersCollection).document(userId).collection(AppConfig.getInstance().messagesCollection).document(messageId).set(message);

            task.addOnSuccessListener(v -> {

                //then update the visitor pass or its log entry
                Task<Void> updateTask;
                // Pass mode changes the status field of the document in the security collection;
                // log mode instead stamps the current time into check_out of the securityLog
                // document with the same id.
                if (SecurityAdapter.this.getMode()!= VisitorPass.STATUS_LOG)
                    updateTask = db.collection("security").document(id).update("status", VisitorPass.STATUS_READ);
                else
                    updateTask = db.collection("securityLog").document(id).update("check_out", new Date());

                // A complete listener fires whether the update succeeded or failed, so the row
                // always leaves its loading state and the list is refreshed either way.
                updateTask.addOnCompleteListener(result -> {
                   if (SecurityAdapter.this.getMode()!= VisitorPass.STATUS_LOG) {
                       // Same refresh as invalidateData, done before the confirmation dialog
                       // appears.
                       PagedList<DocumentSnapshot> currentList = SecurityAdapter.this.getCurrentList();
                       if (currentList != null) {
                           DataSource<?,?> dataSource = currentList.getDataSource();
                           if (dataSource != null) {
                               dataSource.invalidate();
                           }
                       }
                       showSentDialog();
                   }else {
                       // Log mode skips the dialog and just reloads and ends the loading state.
                       SecurityAdapter.this.invalidateData();
                       setLoading(false);
                   }
                });

            }).addOnFailureListener(e -> {
                // The message was not written: the row can send again.
                setLoading(false);
                // setLoading(false) leaves the button disabled, so re-enabling it here is what
                // allows a retry.
                checkoutButton.setEnabled(true);
            });
        }

        /**
         * Used for entries that already have a check_out: the button is re-enabled but hidden, and
         * the spinner is hidden too.
         */
        private void hideCheckoutButton() {
            checkoutButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            checkoutButton.setVisibility(View.GONE);
        }

       private void showSentDialog() {
           AlertDialog.Builder builder = new AlertDialog.Builder(SecurityAdapter.this.getContext());
           // The dialog can't be dismissed by back or outside taps, so its close button, which
           // also reloads, is the only way out.
           builder.setTitle(SecurityAdapter.this.getContext().getString(R.string.dialog_message_title)).setMessage(R.string.security_message_sent).setCancelable(false);

           builder.setPositiveButton(R.string.close_label, (DialogInterface dialog, int i) -> {
               SecurityAdapter.this.invalidateData();
           }).show();

           // Runs right after show, not on close, so the row's spinner stops while the dialog is
           // still up.
           setLoading(false);
       }

       /**
        * true swaps the button for the spinner; false shows the button again but disabled, so a
        * finished row can't resend until it is bound again, which re-enables it.
        */
       private void setLoading(boolean isLoading) {
           if (isLoading) {
               progressBar.setVisibility(View.VISIBLE);
               checkoutButton.setVisibility(View.GONE);
               checkoutButton.setEnabled(true);

           } else {
               checkoutButton.setEnabled(false);
               progressBar.setVisibility(View.GONE);
               checkoutButton.setVisibility(View.VISIBLE);
           }
       }

        /**
         * Looks each view up once per holder so bind can reuse them as the row is recycled.
         */
        public SecurityHolder(View view, Context ctx) {
            super(view);
            itemView = view;
            thumbnail= view.findViewById(R.id.view_security_img_real_estate_thumbnail);
            nameText = view.findViewById(R.id.view_security_text_real_estate_name);
            condoText = view.findViewById(R.id.view_security_text_condo_number);
            dateText = view.findViewById(R.id.view_security_text_check_out);
            ownerText = view.findViewById(R.id.view_security_text_visiting);
            checkoutButton = view.findViewById(R.id.view_security_button_send);
            documentsText = view.findViewById(R.id.view_security_text_document);
            phoneText = view.findViewById(R.id.view_security_text_phone_number);
            commentText = view.findViewById(R.id.view_security_text_comment);
            transportText = view.findViewById(R.id.view_security_text_transportation_mode);
            deliveryText = view.findViewById(R.id.view_security_text_delivery);
            sundayBox = view.findViewById(R.id.view_security_checkbox_sunday);
            mondayBox = view.findViewById(R.id.view_security_checkbox_monday);
            tuesdayBox = view.findViewById(R.id.view_security_checkbox_tuesday);
            wednesdayBox = view.findViewById(R.id.view_security_checkbox_wednesday);
            thursdayBox = view.findViewById(R.id.view_security_checkbox_thursday);
            fridayBox = view.findViewById(R.id.view_security_checkbox_friday);
            saturdayBox = view.findViewById(R.id.view_security_checkbox_saturday);
            daysLayout = view.findViewById(R.id.view_security_days_l);
            progressBar = view.findViewById(R.id.view_security_pb_progress);

        }





        /**
         * Rebinds a possibly recycled holder; id is the Firestore document id the button will act
         * on.
         */
        public final void bind(VisitorPass model, String id) {
            AppUtils.loadProfileImage(thumbnail,context,model.getReal_estate_thumbnail());
            nameText.setText(model.getReal_estate_name());
            condoText.setText("Condo: "+model.getCondo_number());
            // Pass mode shows the issue date; log mode shows the entry's creation time.
            dateText.setText(getMode() != VisitorPass.STATUS_LOG ? model.getIssue_date().toString() : String.valueOf(model.getCreated_on()));
            ownerText.setText(Html.fromHtml(context.getString(R.string.name_label)+": <b>"+model.getFirst_name() + " " + model.getLast_name()+"</b>"));
            documentsText.setText(Html.fromHtml(context.getString(R.string.documents_label)+": <b>"+model.getId_number()+"</b>"));
            phoneText.setText(Html.fromHtml(context.getString(R.string.phones_label)+": <b>"+model.getPhone_number()+"</b>"));
            // A null check_out becomes an empty string so the log line shows no date instead of
            // the word null.
            String checkoutDate = model.getCheck_out()==null? "" : String.valueOf(model.getCheck_out());
            commentText.setText(Html.fromHtml(getMode()!=VisitorPass.STATUS_LOG?context.getString(R.string.comment_label)+": <b>"+model.getComments()+"</b>" : context.getString(R.string.checkout)+": <b>"+ checkoutDate +"</b>"));
            // Only TRANSPORTATION_CAR shows the by-car label; any other value shows walking.
            transportText.setText(Html.fromHtml(context.getString(R.string.transportation_mode_label)+": <b>"+(model.getTransportation_mode()==VisitorPass.TRANSPORTATION_CAR?context.getString(R.string.bycar_label) : context.getString(R.string.walking_label))+"</b>"));
            deliveryText.setText(Html.fromHtml(context.getString(R.string.is_delivery_label)+": <b>"+(model.is_delivery()?context.getString(R.string.yes_label) : context.getString(R.string.no_label))+"</b>"));
            // The weekday boxes are filled only for recurrent visits; for other types the whole
            // day row is hidden, so stale checks from a recycled row are not seen.
            if (model.getVisit_type()==VisitorPass.VISIT_TYPE_RECURRENT){
                sundayBox.setChecked(model.getDay_sunday());
                mondayBox.setChecked(model.getDay_monday());
                tuesdayBox.setChecked(model.getDay_tuesday());
                wednesdayBox.setChecked(model.getDay_wednesday());
                thursdayBox.setChecked(model.getDay_thursday());
                fridayBox.setChecked(model.getDay_friday());
                saturdayBox.setChecked(model.getDay_saturday());
                daysLayout.setVisibility(View.VISIBLE);
            }else {
                daysLayout.setVisibility(View.GONE);
            }

           if (getMode()==VisitorPass.STATUS_LOG)
                checkoutButton.setText(((Main2Activity)context).getString(R.string.checkout));
            // A new listener is set on each bind, so a recycled holder acts on its current id and
            // owner, not an earlier row's.
            checkoutButton.setOnClickListener(v -> {
                setLoading(true);
                sendMessage(id,model.getOwner());
            });

            // A recycled row may hold a button disabled by an earlier send.
            checkoutButton.setEnabled(true);
            checkoutButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Entries already checked out lose the button entirely; this runs after the reset so
            // it takes effect.
            if (model.getCheck_out()!=null)
                hideCheckoutButton();

        }


    }



    @Override
    protected void onLoadingStateChanged(LoadingState state) {
        // Both FINISHED and LOADING_MORE refresh the host's state and empty message; ERROR is only
        // logged, and LOADING_INITIAL and LOADED pass through the switch untouched.
        switch (state) {
            case FINISHED:
            case LOADING_MORE:
                //update the list state and whether it is empty
                ((Main2Activity)context).onListLoaded();
                ((Main2Activity)context).showEmptyMessage(getItemCount() == 0);
                break;

            case ERROR:
                Log.i("ERROR Security", LoadingState.ERROR.toString());
                break;
        }
    }

    public final Context getContext() {
        return context;
    }

    public final int getMode() {
        return mode;
    }

    @Override
    protected void onBindViewHolder(SecurityHolder securityHolder, int position, VisitorPass visitorPass) {
        // The item's id comes from the snapshot at the same position in the current paged list, so
        // the button writes back to the document this row shows.
        String id = getCurrentList().get(position).getId();
        securityHolder.bind(visitorPass, id);
    }

    @Override
    public SecurityHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView, not the inflater, adds the row to the parent,
        // while the parent still supplies layout parameters.
        View viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_security,viewGroup,false);
        return new SecurityHolder(viewItem,context);
    }

    /**
     * Both the paged list and its data source may be missing before the first load. Invalidating
     * the source makes the paging library build a fresh one and requery Firestore, so changed
     * fields reappear.
     */
    public final void invalidateData() {
        PagedList<DocumentSnapshot> currentList = getCurrentList();
        if (currentList != null) {
            DataSource<?,?> dataSource = currentList.getDataSource();
            if (dataSource != null) {
                dataSource.invalidate();
            }
        }
    }

    /**
     * The options carry the Firestore query and page settings; ctx is kept for resources, dialogs
     * and the Main2Activity casts.
     */
    public SecurityAdapter(FirestorePagingOptions<VisitorPass> options, Context ctx, int mode) {
        super(options);
        this.context = ctx;
        this.mode = mode;
    }

}
