/*
 * Shows visitor passes in a RecyclerView and lets the guard act on each row, in one of two
 * behaviours chosen by mode: log mode (mode equal to VisitorPass.STATUS_LOG) works on securityLog
 * documents, and any other mode works on security documents. The adapter keeps a full list and a
 * visible list; filter rebuilds the visible list from the full one, and getItemCount and binding
 * read only the visible list. Each bind fills a view holder from one pass and wires its button to
 * a Firestore update keyed by the pass's security id. The completion listener either shows a
 * dialog or redraws the list, and that redraw calls refreshView, which also reports loading and
 * empty state back to the hosting Main2Activity or LogActivity.
 */
package app.security.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import imox.condo.app.Main2Activity;
import imox.condo.app.security.LogActivity;
import imox.condo.security.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import app.model.NotificationMessage;
import app.model.Property;
import app.model.VisitorPass;

import app.condo.data.SessionManager;

import app.util.AppUtils;
import app.util.ConnectionDialogs;

public final class SecurityAdapter extends RecyclerView.Adapter<SecurityAdapter.SecurityViewHolder> {
    private final Context context;
    private final List<VisitorPass> records;
    /**
     * The list that is shown and counted; filter swaps it for a filtered copy.
     */
    private List<VisitorPass> visibleItems;
    /**
     * The unfiltered source that filter searches; it is kept apart from visibleItems so a new
     * search can start again from the full set.
     */
    private List<VisitorPass> allItems;
    /**
     * Read on every bind; STATUS_LOG selects log behaviour and any other value selects
     * notification behaviour.
     */
    private int mode;

    /**
     * All three list fields start as the same list object, so an empty filter restores exactly
     * what was passed in, and changes made to that list show up in all three until a setter
     * replaces one of them.
     */
    public SecurityAdapter(List<VisitorPass> data, Context ctx, int mode) {
        this.records = data;
        context=ctx;
        this.mode = mode;
        visibleItems=data;
        allItems=data;

    }

    public Context getContext() {
        return context;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onBindViewHolder(@NonNull SecurityAdapter.SecurityViewHolder holder, int position) {

        // Every bind also clears the host's refresh spinner and sets its empty-state view; hosts
        // of any other type are left alone.
        if(context instanceof Main2Activity) {
            ((Main2Activity)context).hideRefreshing();
            if(getItemCount() > 0) {
                ((Main2Activity)context).setEmptyVisible(false);
            } else {
                ((Main2Activity)context).setEmptyVisible(true);
            }
        } else if(context instanceof LogActivity) {
            ((LogActivity)context).hideRefreshing();
            if(getItemCount() > 0) {
                ((LogActivity)context).setEmptyVisible(false);
            } else {
                ((LogActivity)context).setEmptyVisible(true);
            }
        }
        // The pass's security id is passed on as the Firestore document id that the row's button
        // later updates.
        holder.bind(visibleItems.get(position), visibleItems.get(position).getSecurityId());
    }

    @Override
    public SecurityAdapter.SecurityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View viewItem= inflater.inflate(R.layout.row_security, parent, false);
        // The holder gets the adapter's context rather than the parent's, so its dialogs and casts
        // use the host activity.
        return new SecurityViewHolder(viewItem, context);

    }

    /**
     * Inner, not static, so each holder reads the adapter's current mode and context and can call
     * refreshView.
     */
    public final class SecurityViewHolder extends RecyclerView.ViewHolder {
        private final TextView realEstateName;
        private final TextView visitorName;
        private final TextView commentText;
        private final TextView checkOutText;
        private final View rootView;
        private final ImageView imgReal_estate_thumbnail;
        private final TextView condoNumberText;
        private final TextView documentText;
        private final Button buttonSend;
        private final TextView phoneNumberText;
        private final TextView transportationModeText;
        private final TextView is_deliveryText;
        private final CheckBox boxSunday;
        private final CheckBox boxThursday;
        private final CheckBox boxMonday;
        private final CheckBox boxTuesday;
        private final CheckBox boxWednesday;
        private final CheckBox boxFriday;
        private final CheckBox boxSaturday;
        private final LinearLayout daysLayout;
        private final ProgressBar pb;

        public SecurityViewHolder(View v, Context ctx) {
            super(v);
            rootView = v;
            this.imgReal_estate_thumbnail = v.findViewById(R.id.view_security_img_real_estate_thumbnail);
            this.realEstateName = v.findViewById(R.id.view_security_text_real_estate_name);
            this.condoNumberText = v.findViewById(R.id.view_security_text_condo_number);
            this.checkOutText = v.findViewById(R.id.view_security_text_check_out);
            this.visitorName = v.findViewById(R.id.view_security_text_visiting);
            this.buttonSend = v.findViewById(R.id.view_security_button_send);
            this.documentText=v.findViewById(R.id.view_security_text_document);
            this.phoneNumberText=v.findViewById(R.id.view_security_text_phone_number);
            this.commentText=v.findViewById(R.id.view_security_text_comment);
            this.transportationModeText=v.findViewById(R.id.view_security_text_transportation_mode);
            this.is_deliveryText=v.findViewById(R.id.view_security_text_delivery);
            this.boxSunday=v.findViewById(R.id.view_security_checkbox_sunday);
            this.boxMonday=v.findViewById(R.id.view_security_checkbox_monday);
            this.boxTuesday=v.findViewById(R.id.view_security_checkbox_tuesday);
            this.boxWednesday=v.findViewById(R.id.view_security_checkbox_wednesday);
            this.boxThursday=v.findViewById(R.id.view_security_checkbox_thursday);
            this.boxFriday=v.findViewById(R.id.view_security_checkbox_friday);
            this.boxSaturday=v.findViewById(R.id.view_security_checkbox_saturday);
            this.daysLayout=v.findViewById(R.id.view_security_days_l);
            this.pb=v.findViewById(R.id.view_security_pb_progress);

        }

        @SuppressLint("SetTextI18n")
        public void bind(@NonNull VisitorPass current, String info) {
            // The thumbnail string must be non-null, because loadThumbnail calls length on it.
            loadThumbnail(current.getReal_estate_thumbnail());
            realEstateName.setText(current.getReal_estate_name());
            condoNumberText.setText("Condo: " + current.getCondo_number());
            // Log rows show the created_on time; other rows show issue_date, which must then be
            // non-null.
            String sDate = mode!=VisitorPass.STATUS_LOG?current.getIssue_date().toString():String.valueOf(current.getCreated_on());
            checkOutText.setText(sDate);
            visitorName.setText(Html.fromHtml(context.getString(R.string.name_label)+": <b>"+current.getFirst_name()+" "+current.getLast_name()+"</b>"));
            documentText.setText(Html.fromHtml(context.getString(R.string.documents_label)+": <b>"+current.getId_number()+"</b>"));
            phoneNumberText.setText(Html.fromHtml(context.getString(R.string.phones_label)+": <b>"+current.getPhone_number()+"</b>"));
            String sCheckout;
            // A missing checkout becomes an empty string, so the label shows a blank value rather
            // than the word null.
            if (current.getCheck_out()==null){
                sCheckout="";
            }else {
                sCheckout=String.valueOf(current.getCheck_out());
            }
            // The same text view shows the comment outside log mode and the checkout time in log
            // mode.
            commentText.setText(Html.fromHtml(mode!=VisitorPass.STATUS_LOG?context.getString(R.string.comment_label)+": <b>"+current.getComments()+"</b>":context.getString(R.string.checkout)+": <b>"+sCheckout+"</b>"));
            // Transportation mode 2 shows the by-car label and any other value shows walking. A
            // plate line is added whenever a plate is stored.
            transportationModeText.setText(Html.fromHtml(context.getString(R.string.transportation_mode_label)+": <b>"+(current.getTransportation_mode()==VisitorPass.TRANSPORTATION_CAR?context.getString(R.string.bycar_label):context.getString(R.string.walking_label))+"</b>"+(!AppUtils.isEmpty(current.getCarPlate())?"<br>"+context.getString(R.string.carPlate)+": <b>"+current.getCarPlate()+"</b>":"")));
            // For a delivery, getServiceName supplies the service shown; otherwise the "no" label
            // is shown.
            is_deliveryText.setText(Html.fromHtml(context.getString(R.string.is_delivery_label)+": <b>"+(current.is_delivery()?getServiceName(current):context.getString(R.string.no_label))+"</b>"));

            // Holders are recycled, so the else branch must hide the day row again after an
            // earlier bind of a recurrent pass showed it.
            if(current.getVisit_type()==VisitorPass.VISIT_TYPE_RECURRENT){
                boxSunday.setChecked(current.getDay_sunday());
                boxMonday.setChecked(current.getDay_monday());
                boxTuesday.setChecked(current.getDay_tuesday());
                boxWednesday.setChecked(current.getDay_wednesday());
                boxThursday.setChecked(current.getDay_thursday());
                boxFriday.setChecked(current.getDay_friday());
                boxSaturday.setChecked(current.getDay_saturday());
                daysLayout.setVisibility(View.VISIBLE);
            }else {
                daysLayout.setVisibility(View.GONE);
            }

            // In log mode a pass that already has a checkout passes true to setBusy, which hides
            // the button; every other case leaves the button shown and enabled.
            boolean isVisibleButton=false;
            if(mode==VisitorPass.STATUS_LOG) {
                buttonSend.setText(context.getString(R.string.checkout));
                if (current.getCheck_out() != null) isVisibleButton=true;
            } else {
                // Outside log mode the context must be a Main2Activity, or this cast throws
                // ClassCastException.
                buttonSend.setText(((Main2Activity)context).getString(R.string.notify_label));
            }
            setBusy(isVisibleButton);


            // The click listener is set on every bind so that it captures this pass and its id and
            // not those of a pass the holder showed before.
            buttonSend.setOnClickListener(l -> {
                setProgressVisible(true);
                sendSecurityMessage(info, current.getOwner());
            });

        }

        /**
         * The flags are tested in a fixed order and the first one set wins. Each of the three
         * named services takes its display name from the signed-in property's delivery1, delivery2
         * or delivery3 field, and falls back to a string resource when there is no user or that
         * field is null. The other-service flag uses the pass's own name, and a pass with no flag
         * set gets "".
         */
        private String getServiceName(VisitorPass current) {
            String deliveryName = "";
            if(current.getUber_service()) {
                Property propertyItem= SessionManager.Companion.getCurrentUser();
                if(propertyItem!=null)
                    deliveryName= Optional.ofNullable(propertyItem.getDelivery1()).orElse(context.getString(R.string.uber_eats));
                else
                    deliveryName= context.getString(R.string.uber_eats);
            } else if(current.getRappi_service()) {
                Property propertyItem= SessionManager.Companion.getCurrentUser();
                if(propertyItem!=null)
                    deliveryName= Optional.ofNullable(propertyItem.getDelivery2()).orElse(context.getString(R.string.rappi));
                else
                    deliveryName= context.getString(R.string.rappi);
            } else if(current.getGlovo_service()) {
                Property propertyItem= SessionManager.Companion.getCurrentUser();
                if(propertyItem!=null)
                    deliveryName= Optional.ofNullable(propertyItem.getDelivery3()).orElse(context.getString(R.string.glovo));
                else
                    deliveryName= context.getString(R.string.glovo);
            } else if(current.getOther_service()) {
                deliveryName= current.getOther_service_name();
            }
            return deliveryName;
        }

        /**
         * The Firestore write and its listener are both chosen by mode, and the single
         * addOnCompleteListener at the end attaches whichever pair was picked.
         */
        private void sendSecurityMessage(String info, String ownerEmail) {
            String idMessage = AppUtils.uniqueId();
            NotificationMessage newMessage=new NotificationMessage();
            newMessage.setMessageId(idMessage);
            newMessage.setType(NotificationMessage.MESSAGE_TYPE_SECURITY);
            newMessage.setFrom(SessionManager.Companion.getUserEmail());
            newMessage.setMessage("");
            newMessage.setReference(context.getResources().getString(R.string.push_security_message));
            newMessage.setCreated_on(new Date());
            newMessage.setStatus(NotificationMessage.STATUS_PENDDING);
            // Creo la instancia de firestore
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            OnCompleteListener<Void> listener;
            Task<Void> task;
            if(mode!=VisitorPass.STATUS_LOG){
                // Outside log mode, marking security/{info} with STATUS_READ is what records that
                // the resident was notified.
                DocumentReference documentReference=firestore.collection("security").document(info);
                task=documentReference.update("status", VisitorPass.STATUS_READ);
                // On success the confirmation dialog opens, and the list is redrawn only when the
                // guard closes it.
                listener=l ->
                {if (l.isSuccessful()) {
                    showSentDialog();
                } else {
                    // On failure the button is restored and the spinner hidden before any error
                    // dialog, so the guard can try again.
                    setBusy(false);
                    Exception e = l.getException();
                    ConnectionDialogs.Helpers helpers = ConnectionDialogs.instance;
                    // Lost connectivity is reported first, without looking at the exception.
                    if (!helpers.isNetworkAvailable(context)) {
                        helpers.showCommunicationError(context);
                    } else {
                        if(e instanceof FirebaseFirestoreException) {
                            FirebaseFirestoreException exception =
                                    (FirebaseFirestoreException) e;
                            // The code name of the Firestore status enum is compared as a string.
                            // UNAVAILABLE shows the slow-connection dialog and returns early, so
                            // the generic error below is skipped.
                            if(Objects.equals(exception.getCode().toString(), "UNAVAILABLE")) {
                                helpers.showErrorDialog(context, R.string.comunication_error, R.string.comunication_error_message_speed_low);
                                Log.e("FirebaseError",String.valueOf(exception.getMessage()));
                                return;
                            }
                        }
                        if(e!=null) {
                            Objects.requireNonNull(e.getMessage());
                            Log.e("FirebaseError", e.getMessage());
                        }
                        // Any other failure, including a null exception, falls through to the
                        // shared error display in AppUtils.
                        AppUtils.showAuthError(context, e);
                    }

                }
                };
            } else {
                // In log mode the button writes the current device time into check_out of
                // securityLog/{info}.
                DocumentReference documentReference=firestore.collection("securityLog").document(info);
                task=documentReference.update("check_out",new Date());
                listener=l ->
                {if (l.isSuccessful()) {
                    // Success redraws every row, so each holder's bind runs again and sets its
                    // button for the new state; the spinner is then cleared.
                    refreshView();
                    setProgressVisible(false);
                } else {
                    // This failure handling matches the notification branch step for step.
                    setBusy(false);
                    Exception e = l.getException();
                    ConnectionDialogs.Helpers helpers = ConnectionDialogs.instance;
                    if (!helpers.isNetworkAvailable(context)) {
                        helpers.showCommunicationError(context);
                    } else {
                        if(e instanceof FirebaseFirestoreException) {
                            FirebaseFirestoreException exception =
                                    (FirebaseFirestoreException) e;
                            if(Objects.equals(exception.getCode().toString(), "UNAVAILABLE")) {
                                helpers.showErrorDialog(context, R.string.comunication_error, R.string.comunication_error_message_speed_low);
                                Log.e("FirebaseError",String.valueOf(exception.getMessage()));
                                return;
                            }
                        }
                        if(e!=null) {
                            Objects.requireNonNull(e.getMessage());
                            Log.e("FirebaseError", e.getMessage());
                        }
                        AppUtils.showAuthError(context, e);
                    }

                }
                };
            }
            task.addOnCompleteListener(listener);
        }

        // Hides the button when true, shows it otherwise; the progress bar is hidden either way
        private void setBusy(boolean show) {
            // The enabled state follows the same flag as visibility, so a hidden button cannot be
            // clicked.
            buttonSend.setEnabled(!show);
            buttonSend.setVisibility(!show?View.VISIBLE:View.GONE);
            pb.setVisibility(View.GONE);
        }

        /**
         * The dialog cannot be cancelled, so only its close button dismisses it, and that button
         * runs refreshView. The progress state is cleared as soon as the dialog is shown, not when
         * it closes.
         */
        private void showSentDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_message_title))
                    .setMessage(R.string.security_message_sent)
                    .setCancelable(false);
            builder.setPositiveButton(R.string.close_label, (d, w) -> refreshView()).show();
            setProgressVisible(false);
        }

        /**
         * While a write is pending (true), the spinner takes the button's place. With false the
         * button comes back disabled, and it stays so until a later bind calls setBusy and enables
         * it again.
         */
        private void setProgressVisible(final boolean showProgress) {
            if (showProgress) {

                pb.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.GONE);
                buttonSend.setEnabled(true);
            } else {
                buttonSend.setEnabled(false);
                pb.setVisibility(View.GONE);
                buttonSend.setVisibility(View.VISIBLE);

            }
        }

        /**
         * This loader uses a separate spinner found by id inside the row, and that local variable
         * hides the pb field here.
         */
        public void loadThumbnail(String param_image) {
            ProgressBar pb = rootView.findViewById(R.id.progressBar);
            // An empty URL hides both the image and its spinner, so a recycled row does not keep
            // the previous pass's picture area.
            if (param_image.length() > 0) {
                imgReal_estate_thumbnail.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                // The app icon stands in both while loading and on a failed load; either end hides
                // the spinner.
                Picasso.get().load(param_image).placeholder(R.drawable.ic_icono_app).error(R.drawable.ic_icono_app).into(imgReal_estate_thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        pb.setVisibility(View.GONE);
                    }
                });
            } else {
                imgReal_estate_thumbnail.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * notifyDataSetChanged redraws every row, and the host update is repeated here because
     * onBindViewHolder never runs when the list is empty, which would otherwise leave the empty
     * view and spinner stale.
     */
    public void refreshView() {
        notifyDataSetChanged();
        if(context instanceof Main2Activity) {
            ((Main2Activity)context).hideRefreshing();
            if(getItemCount() > 0) {
                ((Main2Activity)context).setEmptyVisible(false);
            } else {
                ((Main2Activity)context).setEmptyVisible(true);
            }
        } else if(context instanceof LogActivity) {
            ((LogActivity)context).hideRefreshing();
            if(getItemCount() > 0) {
                ((LogActivity)context).setEmptyVisible(false);
            } else {
                ((LogActivity)context).setEmptyVisible(true);
            }
        }
    }

    public void filter(String finder) {
        // Resetting first makes each search start from the full list instead of narrowing the
        // previous result.
        visibleItems = allItems;
        // An empty search string skips matching and shows the full list.
        if(finder.length()>0){
            List<VisitorPass> matches = new ArrayList<>();
            for (VisitorPass item : allItems) {
                boolean isContain = false;

                // Matching is a case-insensitive substring test over full name, condo number,
                // phone, car plate, comments and id number, and stops at the first field that
                // matches. For example "ab" matches a pass named "Abel Smith", because "abel
                // smith" contains "ab". Only the car plate is checked for null, so the other
                // fields must be non-null.
                if((item.getFirst_name() +" "+ item.getLast_name()).toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                } else if(item.getCondo_number().toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                } else if(item.getPhone_number().toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                } else if(item.getCarPlate() != null &&
                        item.getCarPlate().toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                } else if(item.getComments().toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                } else if(item.getId_number().toLowerCase().contains(finder.toLowerCase())) {
                    isContain = true;
                }
                if (isContain) {
                    matches.add(item);
                }
            }
            visibleItems = matches;
        }
        // Redraws and updates the host's empty state for the new visible list.
        refreshView();
    }

    /**
     * Replaces only the reference and does not redraw; the change appears after refreshView,
     * filter or another notify call.
     */
    public void setVisibleItems(List<VisitorPass> visibleItems) {
        this.visibleItems = visibleItems;
    }

    /**
     * Later filter calls search this list, but the visible list does not change until filter runs.
     */
    public void setAllItems(List<VisitorPass> allItems) {
        this.allItems = allItems;
    }

    /**
     * Rows already on screen keep their old texts and button until they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // The count comes from the visible list, so a filter that finds nothing gives 0 and the
        // host's empty view.
        return visibleItems.size();
    }
}
