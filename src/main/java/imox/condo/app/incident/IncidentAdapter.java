/*
 * Shows paged Firestore incident tickets as rows and lets the user change a ticket's status. The
 * paging library creates and binds IncidentHolder rows. When a page has loaded,
 * onLoadingStateChanged stops the hosting IncidentsActivity's refresh indicator and prefetches
 * each ticket's first picture into Picasso's cache, which the rows later read in offline mode.
 * Tapping a row opens a status dialog; the choice is written back to the Tickets collection, and
 * once the write succeeds, invalidateSource makes the list reload. The context must be an
 * IncidentsActivity for the loading callbacks and a BaseActivity for the dialog.
 */
package imox.condo.app.incident;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.paging.DataSource;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import imox.condo.app.BaseActivity;
import imox.condo.app.util.ProportionalImageView;
import imox.condo.security.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.model.ImageItem;
import app.model.IncidentTicket;
import app.model.Property;
import app.model.Ticket2;

import app.condo.data.SessionManager;

import app.util.ConnectionDialogs;

public final class IncidentAdapter extends FirestorePagingAdapter<IncidentTicket, IncidentAdapter.IncidentHolder> {

    private final Context context;
    /**
     * Index at which the LOADED prefetch loop starts; the loop covers items from here up to the
     * current item count.
     */
    private int processedCount;

    public IncidentAdapter(FirestorePagingOptions<IncidentTicket> options, Context ctx) {
        super(options);
        this.context = ctx;
    }

    @Override
    protected void onLoadingStateChanged(LoadingState state) {
        // For FINISHED and LOADING_MORE the empty view follows the item count, and the refresh
        // indicator is stopped here only when the list is empty; non-empty lists stop it in the
        // LOADED branch.
        switch (state) {
            case FINISHED:
            case LOADING_MORE:
                if (getItemCount() > 0) {
                    ((IncidentsActivity)context).setEmptyVisible(false);
                } else {
                    ((IncidentsActivity)context).setEmptyVisible(true);
                    ((IncidentsActivity)context).stopRefreshing();
                }
                break;
            case LOADED:
                ((IncidentsActivity)context).stopRefreshing();
                // preload all images from this query.
                int count = getItemCount();
                // fetch() stores each image in Picasso's cache without a target view. showPictures
                // loads with NetworkPolicy.OFFLINE, which reads only from cache, so a row picture
                // appears only after it has been fetched this way.
                for (int i = processedCount; i <count; ++i) {
                    DocumentSnapshot document = getItem(i);
                    IncidentTicket ticket = document.toObject(IncidentTicket.class);
                    // only if not null
                    if (ticket.getPictures() == null)
                        continue;
                    // if not null or empty.
                    List<ImageItem> pictures = ticket.getPictures();
                    // A ticket is skipped when its picture list is null, empty (size 0), or has a
                    // first item whose URL is null or empty. For example, pictures holding one
                    // ImageItem with url "" pass the size check but stop at TextUtils.isEmpty.
                    Integer picsCount = null;
                    if (pictures != null) {
                        picsCount = pictures.size();
                    }
                    if (picsCount <= 0)
                        continue;
                    // url not null or empty.
                    List<ImageItem> urlPictures = ticket.getPictures();
                    String url = null;
                    if (urlPictures != null) {
                        ImageItem item = urlPictures.get(0);
                        if (item != null) {
                            url = item.getUrl();
                        }
                    }
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    // preload...
                    Picasso picasso = Picasso.get();
                    // preloadUrl is read the same way as url above, so it is non-empty whenever
                    // this point is reached.
                    String preloadUrl = null;
                    List<ImageItem> preloadPictures = ticket.getPictures();
                    if (preloadPictures != null) {
                        ImageItem item = preloadPictures.get(0);
                        if (item != null) {
                            preloadUrl = item.getUrl();
                        }
                    }
                    picasso.load(preloadUrl).fetch();
                }
                break;
        }
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    protected void onBindViewHolder(IncidentHolder holder, int position, IncidentTicket model) {
        holder.bind(model);
    }

    @Override
    public IncidentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_incident, parent, false);
        return new IncidentHolder(viewItem, this.context);
    }

    /**
     * Invalidating the current DataSource makes the paging library build a new one and reload the
     * query from the start. Before the first list exists, this does nothing.
     */
    public final void invalidateSource() {
        PagedList<DocumentSnapshot> pagedList = getCurrentList();
        if (pagedList != null) {
            DataSource<?, DocumentSnapshot> dataSource = pagedList.getDataSource();
            if (dataSource != null) {
                dataSource.invalidate();
            }
        }
    }

    public final class IncidentHolder extends RecyclerView.ViewHolder {

        private final TextView typeView;
        private final TextView dateView;
        private final TextView descriptionView;
        private final ProportionalImageView photoView;
        private final ImageView statusIconView;
        private final TextView estateView;
        private final TextView statusView;
        private final View rootView;

        public IncidentHolder(View view, Context ctx) {
            super(view);
            this.rootView = view;
            this.typeView = view.findViewById(R.id.incidentType);
            this.dateView = view.findViewById(R.id.incidentDate);
            this.descriptionView = view.findViewById(R.id.incidentDescription);
            this.photoView = view.findViewById(R.id.incidentPicture);
            this.statusIconView = view.findViewById(R.id.incidentIcon);
            this.estateView = view.findViewById(R.id.incidentRealEstate);
            this.statusView = view.findViewById(R.id.incidentStatus);
        }

        /**
         * Each bind resets every view from the model, so recycled rows carry nothing over.
         * getCreated_on() must be non-null because its toString() is called directly.
         */
        public final void bind(IncidentTicket model) {
            typeView.setText(model.getIncident_type_name());
            dateView.setText(model.getCreated_on().toString());
            descriptionView.setText(model.getDescription());
            // The thumbnail comes from the session's current user property, not from the ticket.
            // It falls back to an empty string, so showThumbnail hides the photo area.
            String thumbnail = "";
            Property property = SessionManager.Companion.getCurrentUser();
            if (property != null) {
                String propertyThumbnail = property.getThumbnail();
                if (propertyThumbnail != null) {
                    thumbnail = propertyThumbnail;
                }
            }
            // showThumbnail runs first and showPictures after it, so the final visibility of the
            // photo view and progress bar is decided by the ticket's pictures.
            showThumbnail(thumbnail);
            estateView.setText(model.getReal_estate_name());
            // show picture
            showPictures(model.getPictures());
            // show status
            ConnectionDialogs.Helpers helpers = ConnectionDialogs.instance;
            String format = context.getString(R.string.incident_status);
            // The format receives the color label first and the status label second; an unmatched
            // status yields two empty strings. The result is parsed as HTML before display.
            Object[] args = {colorLabelForStatus(model.getStatus()), labelForStatus(model.getStatus())};
            String statusText = String.format(format, args);
            statusView.setText(helpers.fromHtml(statusText));
            // setup click listeners.
            rootView.setOnClickListener(click -> onRowClick(this, model, click));
        }

        /**
         * Static, with the holder passed in explicitly. A row click only opens the status dialog;
         * the new status is applied from the dialog's callback.
         */
        private static final void onRowClick(IncidentHolder holder, IncidentTicket model, View click) {
            holder.showStatusDialog(model);
        }

        /**
         * The four status lookups share one order. STATUS_NEW is compared null-safely with
         * Objects.equals, and the other four constants only when status is non-null. A status
         * matching none of the five gives 0 here and in iconForStatus, or an empty string in the
         * two label methods.
         */
        private final int backgroundForStatus(Integer status) {
            if (Objects.equals(status, Ticket2.Companion.getSTATUS_NEW())) {
                return R.drawable.border_status_new;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_PENDING) {
                return R.drawable.border_status_pending;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_INPROGRESS) {
                return R.drawable.border_status_in_progress;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_SOLVED) {
                return R.drawable.border_status_send;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_CANCELED) {
                return R.drawable.border_status_cancel;
            }
            return 0;
        }

        private final int iconForStatus(Integer status) {
            if (Objects.equals(status, Ticket2.Companion.getSTATUS_NEW())) {
                return R.drawable.ic_nuevo_ticket;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_PENDING) {
                return R.drawable.ic_pendiente_ticket;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_INPROGRESS) {
                return R.drawable.ic_proceso_ticket;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_SOLVED) {
                return R.drawable.ic_concluido_ticket;
            }
            if (status != null && status.intValue() == Ticket2.STATUS_CANCELED) {
                return R.drawable.ic_error;
            }
            return 0;
        }

        /**
         * The returned text becomes the first format argument of the HTML status string built in
         * bind.
         */
        private final String colorLabelForStatus(Integer status) {
            if (Objects.equals(status, Ticket2.Companion.getSTATUS_NEW())) {
                return context.getString(R.string.color_status_new);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_PENDING) {
                return context.getString(R.string.color_status_pending);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_INPROGRESS) {
                return context.getString(R.string.color_status_inprogress);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_SOLVED) {
                return context.getString(R.string.color_status_solved);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_CANCELED) {
                return context.getString(R.string.color_status_canceled);
            }
            return "";
        }

        private final String labelForStatus(Integer status) {
            if (Objects.equals(status, Ticket2.Companion.getSTATUS_NEW())) {
                return context.getString(R.string.status_new);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_PENDING) {
                return context.getString(R.string.status_pending);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_INPROGRESS) {
                return context.getString(R.string.status_inprocess);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_SOLVED) {
                return context.getString(R.string.status_solved);
            }
            if (status != null && status.intValue() == Ticket2.STATUS_CANCELED) {
                return context.getString(R.string.status_canceled);
            }
            return "";
        }

        /**
         * The document id comes from model.getId(). Only success is handled, by reloading the
         * list. A failed write therefore leaves the rows as they were, while the model object
         * keeps its changed status.
         */
        private final void updateStatus(IncidentTicket model) {
            // set() replaces the whole Tickets document with the local model, not just its
            // status field.
            Task<Void> action = FirebaseFirestore.getInstance()
                    .collection("Tickets")
                    .document(model.getId())
                    .set(model);
            action.addOnSuccessListener(result -> onStatusUpdated(IncidentAdapter.this, result));
        }

        /**
         * Static, so the outer adapter to reload is passed in explicitly.
         */
        private static final void onStatusUpdated(IncidentAdapter adapter, Void result) {
            // request data reset...
            adapter.invalidateSource();
        }

        /**
         * The dialog offers three rows in order: pending, in progress and solved. It is not
         * cancelable, so back press or an outside touch does not close it; only a row or the close
         * button does.
         */
        private final void showStatusDialog(IncidentTicket model) {
            // show a modal dialog with the different status to choose from.
            BaseActivity activity = (BaseActivity)getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // init adapter
            List<HashMap<String, Object>> listItems = new ArrayList<>();
            int[] iconIds = {iconForStatus(Ticket2.STATUS_PENDING), iconForStatus(Ticket2.STATUS_INPROGRESS), iconForStatus(Ticket2.STATUS_SOLVED)};
            String[] labels = {labelForStatus(Ticket2.STATUS_PENDING), labelForStatus(Ticket2.STATUS_INPROGRESS), labelForStatus(Ticket2.STATUS_SOLVED)};
            int[] backgrounds = {backgroundForStatus(Ticket2.STATUS_PENDING), backgroundForStatus(Ticket2.STATUS_INPROGRESS), backgroundForStatus(Ticket2.STATUS_SOLVED)};
            // Each HashMap's keys match the from-array of the SimpleAdapter below, which maps
            // Image, Text and Background to the icon, title and background views of status_row.
            for (int i = 0; i < 3; ++i) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("Image", iconIds[i]);
                item.put("Text", labels[i]);
                item.put("Background", backgrounds[i]);
                listItems.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(getContext(), listItems,
                    R.layout.status_row,
                    new String[] {"Image", "Text", "Background"},
                    new int[] {R.id.icon_id, R.id.title_id, R.id.background});
            // show...
            builder.setTitle(getContext().getString(R.string.status_label))
                    .setCancelable(false)
                    .setAdapter(adapter, (di, which) -> {
                        // update status on model
                        model.setStatus(which);
                        // update on firestore
                        updateStatus(model);
                    })
                    .setNegativeButton(R.string.close_label, (di, which) -> {
                        // simply dismiss the dialog
                    });
            // The row callback stores which, the tapped row's position, as the status: 0 for the
            // first row (pending), 1 for in progress and 2 for solved. It then writes the whole
            // ticket through updateStatus.
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * image must be non-null since its length is read. A non-empty value shows the photo view
         * and progress bar and loads the image into the status icon view, with the app icon as
         * placeholder and error image. An empty value hides both views.
         */
        public final void showThumbnail(String image) {
            ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            boolean hasImage = image.length() > 0;
            if (hasImage) {
                photoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(image)
                        .placeholder(R.drawable.ic_icono_app)
                        .error(R.drawable.ic_icono_app)
                        .into(statusIconView);
            } else {
                photoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        public final void showPictures(List<? extends ImageItem> images) {
            // Only IncidentImageCallback's success path hides this progress bar, so a picture not
            // found in the cache leaves it visible.
            ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            boolean hasImages = false;
            // Only the first picture's URL is used. For example, a list whose first item has an
            // empty URL hides the picture area even if later items have URLs.
            if (images != null && !images.isEmpty() && !TextUtils.isEmpty(images.get(0).getUrl())) {
                hasImages = true;
            }
            if (hasImages) {
                photoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(images.get(0).getUrl())
                        .noFade()
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(photoView, new IncidentImageCallback(progressBar));
            } else {
                photoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
