/*
 * Binds paged Firestore Profile documents into contact rows showing name, email, phone and a
 * profile picture. The paging library calls onCreateViewHolder to inflate a row_contact view, then
 * onBindViewHolder, which fills that row through the holder's bind. onLoadingStateChanged reports
 * loading progress back to the hosting screen. The stored context is cast to ContactsActivity
 * there, so the adapter must be built with that activity.
 */
package imox.condo.app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;

import imox.condo.security.app.R;

import app.model.Profile;

import app.util.AppUtils;

public final class ContactAdapter extends FirestorePagingAdapter<Profile, ContactAdapter.ContactHolder> {

    private Context context;

    /**
     * FINISHED and LOADING_MORE both stop the refresh indicator and show the empty view only when
     * nothing has loaded. For example, a query returning zero profiles gives getItemCount() 0 and
     * so setEmptyVisible(true). ERROR only stops the indicator, and every other state changes
     * nothing.
     */
    @Override
    protected void onLoadingStateChanged(LoadingState state) {
        switch (state) {
            case FINISHED:
            case LOADING_MORE:
                ((ContactsActivity)context).hideRefreshing();
                if (getItemCount() > 0) {
                    ((ContactsActivity)context).setEmptyVisible(false);
                } else {
                    ((ContactsActivity)context).setEmptyVisible(true);
                }
                break;
            case ERROR:
                ((ContactsActivity)context).hideRefreshing();
                break;
        }
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    protected void onBindViewHolder(ContactHolder holder, int position, Profile model) {
        holder.bind(model);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_contact, parent, false);
        return new ContactHolder(viewItem, this.context);
    }

    protected ContactAdapter(FirestorePagingOptions<Profile> options, Context context) {
        super(options);
        this.context = context;
    }

    public final class ContactHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView phoneView;
        private final TextView emailView;
        private final ImageView pictureView;
        private final View rootView;

        public ContactHolder(View view, Context ctx) {
            super(view);
            this.rootView = view;
            this.nameView = view.findViewById(R.id.contactName);
            this.phoneView = view.findViewById(R.id.contactPhone);
            this.emailView = view.findViewById(R.id.contactEmail);
            this.pictureView = view.findViewById(R.id.contactPicture);
        }

        /**
         * Every view is set on each bind, so a recycled row keeps none of the previous profile's
         * text or picture. The picture is loaded with the outer adapter's context.
         */
        public final void bind(Profile model) {
            nameView.setText(model.getName());
            emailView.setText(model.getEmail());
            phoneView.setText(model.getPhone());
            AppUtils.loadProfileImage(pictureView, getContext(), model.getPicture());
        }
    }
}
