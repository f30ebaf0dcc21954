package imox.condo.app.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import imox.condo.security.app.R;

import java.util.Objects;

// Activity that shows the page passed in the "url" extra in a webview
public class WebViewActivity extends AppCompatActivity {


    private ProgressBar progressBar;
    private String url;

    public WebViewActivity(){
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.back_toolbar);
        progressBar= findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Without extras, url stays null and the title is left as set by the layout, so callers
        // must pass "url" and "title".
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            url = bundle.getString("url");
            setTitle(bundle.getString("title"));
        }


        progressBar.setVisibility(View.VISIBLE);
        WebView myWebView = findViewById(R.id.webview_id);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The WebViewClient keeps link clicks inside this view rather than opening an external
        // browser, and hides the progress bar once the page has loaded.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        myWebView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
