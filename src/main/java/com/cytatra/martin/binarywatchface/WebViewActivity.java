package com.cytatra.martin.binarywatchface;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cytatra.martin.android.wearable.binarywatchface.R;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState   If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // These defaults apply only when the intent has no extras. If extras exist but lack a key,
        // getString yields null.
        String title = "Open source licenses";
        String url = "file:///android_asset/www/credits.txt";

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            url = extras.getString("url");
        }

        this.setTitle(title);

        this.webView = findViewById(R.id.webView);
        webView.setWebViewClient(new LinkOpeningWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_credits) {
            // Consumes the credits item if it ever arrives; everything else goes to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
