package imox.condo.app.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.model.MenuOption;
import imox.condo.security.app.R;

/** Shows each option of a settings list with its icon, title and description. */
public class MenuOptionAdapter extends ArrayAdapter<MenuOption> {

    public MenuOptionAdapter(Context context, List<MenuOption> options) {
        super(context, 0, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_menu_option, parent, false);
        MenuOption option = getItem(position);
        ((ImageView) view.findViewById(R.id.option_icon)).setImageResource(option.getIconResource());
        ((TextView) view.findViewById(R.id.option_title)).setText(option.getTitle());
        ((TextView) view.findViewById(R.id.option_description)).setText(option.getDescription());
        return view;
    }
}
