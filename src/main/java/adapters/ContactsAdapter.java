package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.Profile;
import app.util.AppUtils;
import imox.condo.app.contacts.ContactDetailActivity;
import imox.condo.app.contacts.ContactsActivity;
import imox.condo.security.app.R;

/**
 * Lists residents' profiles in contact rows; filter narrows them by name, email or phone. Tapping
 * a row opens the contact's detail.
 */
public final class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    private final List<Profile> allContacts;
    private List<Profile> contacts;
    private final Context context;

    public ContactsAdapter(ArrayList<Profile> contacts, Context context) {
        this.allContacts = contacts;
        this.contacts = contacts;
        this.context = context;
        refreshView();
    }

    /**
     * Keeps the contacts whose name, email or phone contains the text, ignoring case. Empty text
     * restores the whole list.
     */
    public void filter(String text) {
        contacts = allContacts;
        if (!text.isEmpty()) {
            String query = text.toLowerCase();
            contacts = new ArrayList<>();
            for (Profile profile : allContacts) {
                if (contains(profile.getName(), query) || contains(profile.getEmail(), query)
                        || contains(profile.getPhone(), query)) {
                    contacts.add(profile);
                }
            }
        }
        refreshView();
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase().contains(query);
    }

    /** Redraws the rows, then stops the host's refresh spinner and shows its empty view if needed. */
    private void refreshView() {
        notifyDataSetChanged();
        if (context instanceof ContactsActivity) {
            ((ContactsActivity) context).hideRefreshing();
            ((ContactsActivity) context).setEmptyVisible(getItemCount() == 0);
        }
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public final class ContactHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView phoneView;
        private final TextView emailView;
        private final ImageView pictureView;

        public ContactHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.contactName);
            phoneView = view.findViewById(R.id.contactPhone);
            emailView = view.findViewById(R.id.contactEmail);
            pictureView = view.findViewById(R.id.contactPicture);
        }

        public void bind(Profile profile) {
            nameView.setText(profile.getName());
            phoneView.setText(profile.getPhone());
            emailView.setText(profile.getEmail());
            AppUtils.loadProfileImage(pictureView, context, profile.getPicture());
            itemView.setOnClickListener(v -> context.startActivity(
                    new Intent(context, ContactDetailActivity.class).putExtra("profile", profile)));
        }
    }
}
