/*
 * Shows the help web page with JavaScript enabled, and keeps a progress bar visible until loading
 * finishes. A WebViewClient hides the bar in onPageFinished and loads every followed link in this
 * same WebView, so navigation never leaves the app.
 */
package imox.condo.app.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import imox.condo.app.BaseActivity;
import imox.condo.security.app.R;

import java.util.Objects;

// Activity that shows the help page in a webview
public class HelpActivity extends BaseActivity {

    private ProgressBar progressBar;

    public HelpActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        progressBar= findViewById(R.id.progressBar);

        setTitle(R.string.help_title);
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        WebView myWebView = findViewById(R.id.webview_id);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);


        // The bar is made visible before loadUrl so it covers the first load; once onPageFinished
        // hides it, later link loads do not show it again.
        progressBar.setVisibility(View.VISIBLE);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //page has finished loading
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        myWebView.loadUrl("https://help-site.example/help");
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
