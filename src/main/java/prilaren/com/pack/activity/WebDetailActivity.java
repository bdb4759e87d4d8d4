/*
 * Shows a web page in a WebView with a back button and a title chosen by type. openPrivacyPolicy
 * packs the "URL" and "agreementType" extras into an intent. onCreate sets the layout, then
 * setupWebView enables DOM storage and JavaScript, keeps link clicks inside the WebView and loads
 * the URL. The back key walks the page history before leaving the screen. onDestroy loads a blank
 * page, clears the history, detaches the WebView and destroys it.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.FontCache;

public class WebDetailActivity extends Activity {

    private WebView webView;

    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Loading the URL and returning true keeps every followed link inside this WebView instead
        // of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        if (tvTitle != null) {
            // A missing extra reads as 0 and shows the terms-of-use title, 1 shows the
            // privacy-policy title, and any other value keeps the layout's text.
            int agreementType = getIntent().getIntExtra("agreementType", 0);
            switch (agreementType) {
                case 0:
                    tvTitle.setText(R.string.terms_of_use);
                    break;
                case 1:
                    tvTitle.setText(R.string.privacy_policy_withname);
                    break;
                default:
                    break;
            }
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void openPrivacyPolicy(Context context) {
        // Type 1 picks the privacy-policy title in setupWebView.
        startWebDetail(context, "https://www.app-studio.example/privacy_policy.html", 1);
    }

    private static void startWebDetail(Context context, String url, int type) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("agreementType", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blank content, no tag and an empty history come first; then the WebView is removed
            // from its parent before destroy. Setting the field to null stops a second teardown
            // from running.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setTag(null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while page history exists; once it is empty, the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
