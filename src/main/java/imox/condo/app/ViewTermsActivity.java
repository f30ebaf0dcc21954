/*
 * Shows a text terms document chosen by the language of the app's configured locale. The document
 * is read line by line from a raw resource into one text view, and a back button closes the
 * screen.
 */
package imox.condo.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.condo.data.AppConfig;

import imox.condo.security.app.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ViewTermsActivity extends BaseActivity {
    private Button backButton;
    private TextView termsView;
    private int termId;

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Resolves the raw resource by name at runtime through getIdentifier, so a file with exactly
     * this name must exist among the raw resources. Each line is re-joined with a newline, which
     * adds one after the last line too.
     */
    private void loadTerms(String filename) {
        InputStream termsStream = getResources().openRawResource(getResources().getIdentifier(filename,"raw", getPackageName()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(termsStream));
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                text.append(line + "\n");
            }

            termsView.setText(text);

        }catch (Exception e) {

        } finally {
            // Closing the reader also closes the underlying resource stream, and the finally block
            // runs whether or not reading succeeded.
            try { reader.close(); } catch (Exception ignored) { }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_terms);

        backButton = findViewById(R.id.back_id);
        termsView = findViewById(R.id.term_id);
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            termId = extras.getInt("term_id");

            // For an English locale this yields the code en, so each case below builds terms_en.
            String lan = AppConfig.getInstance().locale.getLanguage();
            String filename = "";
            switch (termId) {
                case 1:
                    filename = "terms_" + lan;
                    break;
                case 2:
                    filename = "terms_" + lan;
                    break;
                case 3:
                    filename = "terms_" + lan;
                    break;
            }

            loadTerms(filename);
        }

        backButton.setOnClickListener(v -> onBackClick(v));

    }



}
