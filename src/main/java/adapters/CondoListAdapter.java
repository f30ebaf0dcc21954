package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.CondoItem;
import imox.condo.security.app.R;

/** Lists a contact's condos: the condo number and the name of its real estate. */
public final class CondoListAdapter extends RecyclerView.Adapter<CondoListAdapter.CondoHolder> {

    private final List<CondoItem> condos;
    private final Context context;

    public CondoListAdapter(List<CondoItem> condos, Context context) {
        this.condos = condos;
        this.context = context;
    }

    @Override
    public CondoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_condo, parent, false);
        return new CondoHolder(view);
    }

    @Override
    public void onBindViewHolder(CondoHolder holder, int position) {
        CondoItem condo = condos.get(position);
        holder.numberView.setText(condo.getNumber_id());
        holder.realEstateView.setText(condo.getReal_estate_name());
    }

    @Override
    public int getItemCount() {
        return condos.size();
    }

    static final class CondoHolder extends RecyclerView.ViewHolder {
        final TextView numberView;
        final TextView realEstateView;

        CondoHolder(View view) {
            super(view);
            numberView = view.findViewById(R.id.condoNumber);
            realEstateView = view.findViewById(R.id.condoRealEstate);
        }
    }
}
