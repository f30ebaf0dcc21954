/*
 * Lets the user choose one of four font-size themes. onCreate checks the radio button whose style
 * ID equals getDefaultTheme(), which comes from BaseActivity. A click saves the chosen style ID
 * into InsiderPrefsFile through AppUtils.saveDefaultTheme and then recreates this activity. When
 * the screen is opened from SettingsActivity with request code 1, returning from it also recreates
 * the settings screen.
 */
package imox.condo.app.other;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Objects;

// Activity that allows selecting the font size option
public class FontActivity extends BaseActivity {


    public FontActivity(){}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        setTitle(R.string.font_size_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final RadioButton smallFontId = findViewById(R.id.small_font_id);
        final RadioButton mediumFontId = findViewById(R.id.medium_font_id);
        final RadioButton largeFontId = findViewById(R.id.large_font_id);
        final RadioButton extraLargeFontId = findViewById(R.id.extralarge_font_id);

        // getDefaultTheme yields a style resource ID; a value that matches none of the four cases
        // leaves every button unchecked.
        switch (getDefaultTheme()){
            case R.style.AppTheme_Small:
                smallFontId.setChecked(true);
                break;
            case R.style.AppTheme_Medium:
                mediumFontId.setChecked(true);
                break;
            case R.style.AppTheme_Large:
                largeFontId.setChecked(true);
                break;
            case R.style.AppTheme_ExtraLarge:
                extraLargeFontId.setChecked(true);
                break;
        }
    }

    /**
     * Any click ends in recreate, even when the button is not checked or its ID is not listed, so
     * the screen is rebuilt every time.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        SharedPreferences sharedPreferences = getSharedPreferences("InsiderPrefsFile", MODE_PRIVATE);

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.small_font_id:
                if (checked)
                    AppUtils.saveDefaultTheme(sharedPreferences, R.style.AppTheme_Small);
                break;
            case R.id.medium_font_id:
                if (checked)
                    AppUtils.saveDefaultTheme(sharedPreferences, R.style.AppTheme_Medium);

                break;
            case R.id.large_font_id:
                if (checked)
                    AppUtils.saveDefaultTheme(sharedPreferences, R.style.AppTheme_Large);
                break;
            case R.id.extralarge_font_id:
                if (checked)
                    AppUtils.saveDefaultTheme(sharedPreferences, R.style.AppTheme_ExtraLarge);
                break;
        }

        // The save comes before recreate, so the rebuilt activity finds the new style ID when it
        // reads the default theme.
        recreate();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
