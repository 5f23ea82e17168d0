/*
 * Shows a help page in a web view with JavaScript enabled, under a toolbar whose up button closes
 * the activity. A caller can pass a url extra to load another page; otherwise a fixed help page
 * loads.
 */
package backyard.de.afcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

public class FaqActivity extends AFActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, link navigation stays inside this web view instead of
        // going to another app.
        mWebView.setWebViewClient(new WebViewClient());

        String url = "http://www.coach-app.example/faq_android";

        Intent intent = getIntent();
        if(intent.hasExtra("url")) {
            // The extra is read as a Serializable and cast, so it must have been stored as a
            // String.
            url = (String) intent.getSerializableExtra("url");
        }

        mWebView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
}
