/*
 * Robolectric tests of WebViewActivity. With no extras it shows the "Open source licenses" title
 * and loads the credits asset, while "title" and "url" extras replace both. Its WebViewClient
 * keeps file and about: links in the view and hands a link with a host to an ACTION_VIEW intent.
 * Each test builds the activity through setup() and reads the WebView's state through its
 * Robolectric shadow.
 */
package com.cytatra.martin.binarywatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytatra.martin.android.wearable.binarywatchface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTitleAndLoadsPage() {
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("Open source licenses", plain.getTitle().toString());
        assertEquals("file:///android_asset/www/credits.txt",
                shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());

        // The second build gets its extras from this intent, so both the title and the loaded URL
        // must follow them instead of the defaults checked above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Help").putExtra("url", "file:///android_asset/www/index.html");
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Help", help.getTitle().toString());
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A main-frame link click, as WebView reports it from API 24 on. */
    private static WebResourceRequest click(final String url) {
        // The request reports a main-frame GET with a user gesture and no headers, so the client
        // sees an ordinary tap on a link in the page itself.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void linksWithAHostOpenOutside() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, click("file:///android_asset/www/credits.txt")));
        assertFalse(client.shouldOverrideUrlLoading(webView, click("about:blank")));
        // The String overload, which WebView calls before API 24, is checked too, so both entry
        // points keep about:blank in the view.
        assertFalse(client.shouldOverrideUrlLoading(webView, "about:blank"));
        // No activity may have started yet, so the next intent read below must be the one the
        // https link started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // True means the WebView does not load the page itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, click("https://www.apache.org/licenses/")));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("www.apache.org", opened.getData().getHost());
    }
}
