/*
 * Shows the terms of use or the privacy policy as a PDF, rendered in a WebView by a bundled HTML
 * page. The intent extra "agreementType" picks the document and the title.
 * ShareUtils.getLanguageType picks the language variant, and the chosen file name is handed to the
 * page as the URL query.
 */
package prilaren.com.pack.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ShareUtils;

public class SettingAgreementItemActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_agreement_item);
        ButterKnife.bind(this);

        loadDocument();
    }

    private void loadDocument() {
        tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());

        // For example, type 0 with language type 2 gives termsofuse_cn.pdf; any type other than 1,
        // including a missing extra, falls to the terms branch.
        String path = "";
        int type = getIntent().getIntExtra("agreementType", 0);
        if (type == 1) {
            path = "privacypolicy_en.pdf";
            if (ShareUtils.getLanguageType() == 1 || ShareUtils.getLanguageType() == 2) {
                path = "privacypolicy_cn.pdf";
            }
            tvTitle.setText(R.string.privacy_policy_withname);
        } else {
            path = "termsofuse_en.pdf";
            if (ShareUtils.getLanguageType() == 1 || ShareUtils.getLanguageType() == 2) {
                path = "termsofuse_cn.pdf";
            }
            tvTitle.setText(R.string.terms_of_use);
        }

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/doc/pdf.html?" + path);
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is being destroyed.
        webView.destroy();
    }
}
