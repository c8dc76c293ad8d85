/*
 * Shows manual pages in a WebView. An HtmlLoader built from the intent extras gives the root URL,
 * fetches each page on a worker thread and turns it into html, and the WebViewClient sends every
 * clicked link through openLink. Forum topic links load inside the activity and push the page they
 * leave onto a stack, which back and the back key pop. Other links go to an outside app, and the
 * activity closes when there is no root URL or the stack is empty.
 */
package com.lib.instructions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.realtimetracker.R;
import com.lib.constants.ContextUtils;
import com.lib.logger.Logger;

import java.util.ArrayDeque;

// Manual pages from the forum, loaded and turned into html by HtmlLoader
public class ManualAppCompatActivity extends AppCompatActivity {
    private static final String Tag = "ManualAppCompatActivity";
    private HtmlLoader loader;
    private WebView webView;
    private ProgressBar progressBar;
    private String currentUrl = "";
    private final ArrayDeque<String> history = new ArrayDeque<>();

    public static void start(Activity activity, int helpType, boolean isHosting, String hostingPlatform) {
        Intent intent = new Intent(activity, ManualAppCompatActivity.class);
        intent.putExtra("help_type", helpType);
        intent.putExtra("is_hosting", isHosting);
        intent.putExtra("hosting_platform", hostingPlatform);
        activity.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        setTitle(R.string.manual_caption);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String platform = intent.getStringExtra("hosting_platform");
        loader = new HtmlLoader(this, intent.getIntExtra("help_type", HtmlLoader.HELP_RTT),
                intent.getBooleanExtra("is_hosting", false), platform == null ? "" : platform);

        progressBar = findViewById(R.id.manual_progress);
        webView = findViewById(R.id.manual_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(url);
            }
        });

        // An unknown help type leaves no root URL, so the activity closes before loading anything.
        if (loader.getRootUrl() == null) {
            Logger.w(Tag, "No manual for this help type", false);
            finish();
            return;
        }
        load(loader.getRootUrl(), "");
    }

    private boolean openLink(String url) {
        Logger.v(Tag, "Link: " + url, false);
        // Returning true tells the WebView the link was handled. Only anchors on the current page
        // return false, so the WebView scrolls to them itself.
        if (url.startsWith("goback:")) {
            back();
        } else if (url.contains("#") && url.startsWith(currentUrl)) {
            return false;
        } else if (url.contains("viewtopic.php")) {
            history.push(currentUrl);
            // The text variant is asked for by appending type=text, so viewtopic.php?t=5 becomes
            // viewtopic.php?t=5&type=text, and the page being left becomes its back URL.
            load(url.contains("type=text") ? url : url + "&type=text", currentUrl);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        return true;
    }

    private void load(final String url, final String backUrl) {
        // currentUrl changes before the page arrives, so anchor checks and history pushes already
        // use the new page.
        currentUrl = url;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            final String html = loader.parseToHtml(loader.loadUrl(url, backUrl));
            runOnUiThread(() -> {
                // The result can arrive after the user has left, so a finishing activity does not
                // touch its views.
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
            });
        }).start();
    }

    private void back() {
        if (history.isEmpty()) {
            finish();
            return;
        }
        String url = history.pop();
        // The new back URL is whatever is now on top of the stack, or empty. Going from A to B and
        // back pops A and loads it with an empty back URL.
        load(url, history.isEmpty() ? "" : history.peek());
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button closes the manual at once and ignores the page history.
        finish();
        return true;
    }
}
