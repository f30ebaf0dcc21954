/*
 * Lets the user switch the app between English and Spanish. onCreate checks the radio button that
 * matches the language of AppConfig's current locale. Clicking a button that is now checked saves
 * its code under "default_language" in InsiderPrefsFile and calls setAppLanguage. That method
 * applies the locale to the resources, stores it in AppConfig and recreates the activity. CondoApp
 * looks for the same preference key at startup.
 */
package imox.condo.app.other;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import app.condo.data.AppConfig;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Locale;
import java.util.Objects;

// Activity that handles the language options. Allows to change the language of the app
public class ChangeLanguageActivity extends BaseActivity {

    public ChangeLanguageActivity(){}

    /**
     * The resources and AppConfig.locale are updated before recreate, so the rebuilt screen shows
     * the new language and onCreate checks the matching button.
     */
    private void setAppLanguage(String language){
        Locale locale = new Locale(language);
        CondoApp.applyLocale(getBaseContext(), locale);
        AppConfig.getInstance().locale= locale;
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        setTitle(R.string.language_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final RadioButton englishId = findViewById(R.id.english_id);
        final RadioButton spanishId = findViewById(R.id.spanish_id);

        // A current language other than "en" or "es" leaves both buttons unchecked.
        if(AppConfig.getInstance().locale.getLanguage().equals("en")){
            englishId.setChecked(true);
        }

        if(AppConfig.getInstance().locale.getLanguage().equals("es")){
            spanishId.setChecked(true);
        }

    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        SharedPreferences sharedPreferences = getSharedPreferences("InsiderPrefsFile", MODE_PRIVATE);

        // Check which radio button was clicked
        String locale = "en";

        // Nothing is saved or applied unless the clicked button ends up checked, and each case
        // overwrites the initial "en" with its own code.
        switch(view.getId()) {
            case R.id.english_id:
                if (checked){
                    locale = "en";
                    sharedPreferences.edit().putString("default_language", locale).apply();
                    setAppLanguage(locale);
                }

                break;
            case R.id.spanish_id:
                if (checked){
                    locale = "es";
                    sharedPreferences.edit().putString("default_language", locale).apply();
                    setAppLanguage(locale);
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
