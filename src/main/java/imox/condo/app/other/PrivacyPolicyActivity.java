/*
 * Shows three legal-information entries in a list and opens the chosen one in WebViewActivity.
 * buildMenuItems creates MenuOption objects tagged with the menuId constants, and
 * MenuOptionAdapter displays them. The item-click listener maps the clicked option's ID to a URL
 * and a title, which openWebView passes on as the "url" and "title" extras.
 */
package imox.condo.app.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.model.MenuOption;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.ArrayList;
import java.util.Objects;

// Activity that handles the policy menu.
public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * These IDs tie buildMenuItems to the switch in onMenuItemClicked. They must stay final with
     * constant initializers to be legal case labels, and they must differ from each other.
     */
    private final int menuIdRights = 1;
    private final int menuIdPolicy = 2;
    private final int menuIdRules = 3;

    private ProgressBar progressBar;

    private final String rightsUrl = "https://legal-info.example/info-legal/";
    private final String policyUrl = "https://legal-info.example/info-legal/";
    private final String rulesUrl = "https://legal-info.example/info-legal/";

    public PrivacyPolicyActivity(){}

    /**
     * List order sets display order: rights, then policy, then rules. Titles and descriptions are
     * read from resources at call time, so they follow the current locale.
     */
    private ArrayList<MenuOption> buildMenuItems(){
        ArrayList<MenuOption> array = new ArrayList<>();

        MenuOption optionA = new MenuOption();
        optionA.setIconResource(R.drawable.ic_user_rights);
        optionA.setMenuID(menuIdRights);
        optionA.setTitle(getResources().getString(R.string.user_responsability));
        optionA.setDescription(getResources().getString(R.string.user_responsability_desc));
        array.add(optionA);

        MenuOption optionB = new MenuOption();
        optionB.setMenuID(menuIdPolicy);
        optionB.setIconResource(R.drawable.ic_data_policy);
        optionB.setTitle(getResources().getString(R.string.data_policy_title));
        optionB.setDescription(getResources().getString(R.string.data_policy_desc));
        array.add(optionB);

        MenuOption optionC = new MenuOption();
        optionC.setMenuID(menuIdRules);
        optionC.setIconResource(R.drawable.ic_community_rules);
        optionC.setTitle(getResources().getString(R.string.community_rules));
        optionC.setDescription(getResources().getString(R.string.community_rules_desc));
        array.add(optionC);

        return array;
    }

    /**
     * The page is chosen by the clicked option's ID rather than its position, so reordering
     * buildMenuItems does not change which page opens. An unknown ID does nothing.
     */
    private void onMenuItemClicked(AdapterView<?> parent, View view, int position, long id){
        MenuOption menuOption = (MenuOption )parent.getItemAtPosition(position);
        final int menuID = menuOption.getMenuID();
        switch (menuID){
            case menuIdRights:
                openWebView(rightsUrl, getResources().getString(R.string.user_responsability));
                break;
            case menuIdPolicy:
                openWebView(policyUrl, getResources().getString(R.string.data_policy_title));
                break;
            case menuIdRules:
                openWebView(rulesUrl, getResources().getString(R.string.community_rules));
                break;
            default:
                break;
        }

    }

    /**
     * The title travels with the URL because WebViewActivity sets its title from the extra.
     * REORDER_TO_FRONT asks to bring an existing WebViewActivity in the task forward instead of
     * creating a new one.
     */
    private void openWebView(String url, String title){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        setTitle(R.string.privacy_policy_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar= findViewById(R.id.progressBar);

        // Construct the data source
        ListView option = findViewById(R.id.listview_options_id);

        ArrayList<MenuOption> arrayOfOptions = buildMenuItems();
        // The adapter gets the freshly built list, so each onCreate, including one after recreate,
        // shows strings in the current language.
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

}
