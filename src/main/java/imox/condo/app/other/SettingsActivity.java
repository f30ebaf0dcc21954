/*
 * Lists three settings entries, for font size, notifications and language, and opens the matching
 * screen when one is clicked. buildMenuItems tags each MenuOption with a menuId constant, and
 * MenuOptionAdapter displays them. onMenuItemClicked then dispatches on the clicked item's ID. The
 * font and language screens are started for a result with request code 1, and onActivityResult
 * recreates this activity for that code. The notifications screen is started plainly and causes no
 * rebuild.
 */
package imox.condo.app.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.model.MenuOption;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.ArrayList;
import java.util.Objects;

// Activity that handles the setting menu. Allows to change the font size, notification and language
// settings
public class SettingsActivity extends BaseActivity {

    /**
     * These IDs are used as case labels in onMenuItemClicked, so they must stay distinct
     * compile-time constants.
     */
    private final int menuIdFontSize = 1;
    private final int menuIdNotifications = 2;
    private final int menuIdLanguage = 3;

    private final int menuIdUnused1 = 1;
    private final int menuIdUnused2 = 1;

    public SettingsActivity(){}

    /**
     * The strings are fetched here, and onCreate calls this method, so a recreate after a language
     * change rebuilds the list in the new language.
     */
    private ArrayList<MenuOption> buildMenuItems(){
        ArrayList<MenuOption> array = new ArrayList<>();

        MenuOption optionA = new MenuOption();
        optionA.setIconResource(R.drawable.ic_font_size);
        optionA.setMenuID(menuIdFontSize);
        optionA.setTitle(getResources().getString(R.string.font_size_title));
        optionA.setDescription(getResources().getString(R.string.font_size_desc));
        array.add(optionA);

        MenuOption optionB = new MenuOption();
        optionB.setMenuID(menuIdNotifications);
        optionB.setIconResource(R.drawable.ic_notifications);
        optionB.setTitle(getResources().getString(R.string.notifications_title));
        optionB.setDescription(getResources().getString(R.string.notifications_desc));
        array.add(optionB);

        MenuOption optionC = new MenuOption();
        optionC.setMenuID(menuIdLanguage);
        optionC.setIconResource(R.drawable.ic_language);
        optionC.setTitle(getResources().getString(R.string.language_title));
        optionC.setDescription(getResources().getString(R.string.language_desc));
        array.add(optionC);

        return array;
    }

    /**
     * Dispatch goes by the option's ID rather than its list position; an ID other than the three
     * does nothing.
     */
    private void onMenuItemClicked(AdapterView<?> parent, View view, int position, long id){
        MenuOption menuOption = (MenuOption )parent.getItemAtPosition(position);
        final int menuID = menuOption.getMenuID();

        switch (menuID){
            case menuIdFontSize:
                openFontSettings();
                break;
            case menuIdNotifications:
                openNotificationSettings();
                break;
            case menuIdLanguage:
                openLanguageSettings();
                break;
        }

    }

    /**
     * Request code 1 makes onActivityResult recreate this screen on return, so it is rebuilt after
     * a font choice.
     */
    private void openFontSettings(){
        Intent intent = new Intent(this, FontActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    /**
     * Uses the same request code 1, so on return the title and list are rebuilt with the locale
     * set in ChangeLanguageActivity.
     */
    private void openLanguageSettings(){
        Intent intent = new Intent(this, ChangeLanguageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    private void openNotificationSettings(){
        Intent intent = new Intent(this, NotificationsActivity.class);
        // Started without a result, so returning from it leaves this screen as it was; the
        // notification setting changes nothing shown here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Construct the data source
        ListView option = findViewById(R.id.listview_options_id);

        ArrayList<MenuOption> arrayOfOptions = buildMenuItems();
        option.setAdapter(new MenuOptionAdapter(this, arrayOfOptions));
        option.setOnItemClickListener((parent,view,position,id)->{
            onMenuItemClicked(parent, view, position, id);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recreates for any result code, including a back press, because FontActivity and
        // ChangeLanguageActivity save their choice immediately and never call setResult.
        if (requestCode == 1) {
            recreate();
        }
        else if(requestCode == 1){
            recreate();
        }
    }

}
