package com.ralroto.dial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Intercepts UPI payment links inside the Capacitor WebView and forwards them
 * to whichever payment app is installed (GPay / PhonePe / Paytm / etc.) via
 * an OS-level launch.
 */
@CapacitorPlugin(name = "UpiForward")
public class UpiForwardPlugin extends Plugin {

    private static final String TAG = "UpiForward";

    // Schemes that should trigger a native app launch inside a WebView.
    private static final Set<String> UPI_SCHEMES = new HashSet<>(Arrays.asList(
        "upi", "gpay", "phonepe", "paytmmp", "paytm", "bhim",
        "amazonpay", "credpay", "navia", "fampay", "slice",
        "jupiter", "whatsapp"
    ));

    @Override
    public void load() {
        final WebView webView = getBridge().getWebView();

        // Strip the "; wv" / "Version/4.0" tokens so the User-Agent identifies
        // as a real browser. Logs both the original UA and the spoofed one.
        try {
            // Dropping the WebView markers changes e.g. "(Linux; Android 13; wv) ... Version/4.0
            // Chrome/..." to "(Linux; Android 13) ... Chrome/...".
            String original = webView.getSettings().getUserAgentString();
            if (original != null) {
                String spoofed = original
                    .replace("; wv", "")
                    .replace(" Version/4.0", "");
                webView.getSettings().setUserAgentString(spoofed);
                Log.d(TAG, "UA before: " + original);
                Log.d(TAG, "UA after : " + spoofed);
            }
        } catch (Exception e) {
            // On failure the default UA stays and link interception below is still installed.
            Log.w(TAG, "UA spoof failed", e);
        }

        // Captured before replacement so non-UPI navigation keeps the bridge's existing handling.
        final WebViewClient originalClient = webView.getWebViewClient();

        // Only the request-based overload is overridden; other callbacks keep the bridge's
        // client handling.
        webView.setWebViewClient(new BridgeWebViewClient(getBridge()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning true stops the WebView loading the URL; false lets it load it.
                if (isUpiUrl(url)) {
                    return launchUpi(url);
                }
                // Delegate everything else back to the previously installed client.
                return originalClient.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    private boolean isUpiUrl(String url) {
        if (url == null) return false;
        if (url.startsWith("intent://")) return true;
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && UPI_SCHEMES.contains(scheme.toLowerCase());
    }

    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) return false;
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https");
    }

    private boolean launchUpi(String url) {
        // Only the first 100 characters of the link are logged.
        Log.d(TAG, "intercepted: " + url.substring(0, Math.min(100, url.length())));
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                // A malformed URI throws here and the outer handler returns false.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Web content must not target explicit components or selectors.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            // The target app opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // Fall back to the intent's own browser fallback URL, if present.
                Log.w(TAG, "no app for scheme: " + url);
                // Plain scheme URLs carry no extras, so the fallback is null and true is
                // returned.
                String fallback = intent.getStringExtra("browser_fallback_url");
                // Only http or https fallbacks are loaded into the WebView.
                if (fallback != null && !fallback.isEmpty() && isWebUrl(fallback)) {
                    // Posted to the WebView's thread; true is returned because the fallback load
                    // replaces the original.
                    getBridge().getWebView().post(new Runnable() {
                        @Override
                        public void run() { getBridge().getWebView().loadUrl(fallback); }
                    });
                    return true;
                }
                // No app and no fallback: the WebView keeps its page.
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "launch failed", e);
            return false;
        }
    }
}
