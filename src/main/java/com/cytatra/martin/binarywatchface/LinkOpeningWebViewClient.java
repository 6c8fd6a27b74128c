/*
 * Routes link taps in a WebView: a URL that has a host is handed to the system as an ACTION_VIEW
 * intent and is not loaded in the WebView, while a URL without a host stays inside the WebView.
 * Both overrides apply the same rule, one taking a WebResourceRequest and one a plain string.
 */
package com.cytatra.martin.binarywatchface;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkOpeningWebViewClient extends WebViewClient {

    private void openUrlExternally(WebView v, String url){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        v.getContext().startActivity(i);
    }

    // Links with a host open outside the WebView
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
        Uri uri = request.getUrl();
        if (TextUtils.isEmpty(uri.getHost()))
            return false;
        // Returning true tells the WebView the load was handled here, so it does not load the page
        // itself.
        openUrlExternally(view, uri.toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost()))
            return false;
        openUrlExternally(view, url);
        return true;
    }
}
