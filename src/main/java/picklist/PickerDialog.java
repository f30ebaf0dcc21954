/*
 * Shows a list dialog whose items are bound by PickAdapter and reports either the picked item or a
 * cancellation to the listener given to Builder. Builder writes straight into the fields of a
 * single new dialog, so context, items and listener must all be set before the dialog is shown.
 * The dialog passes itself to the adapter as its PickListener, which means a tap comes back
 * through onItemPicked here. That call sets picked, dismisses and then forwards the item.
 * onDismiss uses the same flag, so closing the dialog without a tap reports onPickCancelled
 * instead.
 */
package picklist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import imox.condo.security.app.R;

/**
 * A dialog listing the items with PickAdapter; the tapped item goes to the listener's
 * onItemPicked, a dismissal without a choice to onPickCancelled. The tag it is shown with is its
 * title.
 */
public class PickerDialog<T extends PickItem> extends DialogFragment implements PickListener<T> {

    private Context context;
    private List<T> items;
    private int mode;
    private int selectedItem;
    private PickListener<T> listener;
    private boolean picked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset on every creation, so a dialog that is rebuilt after an earlier pick can still
        // report a cancellation.
        picked = false;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_picker, null);
        RecyclerView list = view.findViewById(R.id.pickerList);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The dialog, not the outer listener, receives the taps, so it can mark the pick before
        // the outer listener hears of it.
        PickAdapter<T> adapter = new PickAdapter<>(items, this);
        adapter.setLayoutMode(mode);
        list.setAdapter(adapter);
        // The selected item is the one brought into view.
        list.scrollToPosition(Math.max(0, Math.min(selectedItem, items.size() - 1)));
        // The title is the tag passed when the fragment was shown.
        return new AlertDialog.Builder(context).setTitle(getTag()).setView(view).create();
    }

    @Override
    public void onItemPicked(T pickItem) {
        // Set before dismiss so that onDismiss, which follows the dismissal, does not also report
        // a cancellation for the same dialog.
        picked = true;
        dismiss();
        listener.onItemPicked(pickItem);
    }

    @Override
    public void onPickCancelled() {
        listener.onPickCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Back press, outside tap or any other close without a pick ends up here. After a pick,
        // picked is true and nothing more is reported.
        if (!picked) onPickCancelled();
    }

    public static class Builder<T extends PickItem> {
        /**
         * A single dialog is created per Builder, and build returns that same instance every time
         * it is called.
         */
        private final PickerDialog<T> dialog = new PickerDialog<>();

        public Builder<T> setContext(Context context) {
            dialog.context = context;
            return this;
        }

        public Builder<T> setItems(List<T> items) {
            dialog.items = items;
            return this;
        }

        public Builder<T> setMode(int mode) {
            dialog.mode = mode;
            return this;
        }

        public Builder<T> setSelectedItem(int selectedItem) {
            dialog.selectedItem = selectedItem;
            return this;
        }

        public Builder<T> setListener(PickListener<T> listener) {
            dialog.listener = listener;
            return this;
        }

        public PickerDialog<T> build() {
            return dialog;
        }
    }
}
