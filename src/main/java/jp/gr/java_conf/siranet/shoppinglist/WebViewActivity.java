/*
 * Shows a web page named by the launching intent, with a banner ad, using the theme style ID and
 * developer flag passed as extras. The theme is set before super.onCreate so the inflated layout
 * uses it.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;

import common.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private boolean developerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // メインアクティビティから配色の種別を取得する
        Intent intent = getIntent();
        // Expects a style resource ID, as MainActivity sends, not the 1 to 8 theme number;
        // defaults to ColorTheme1.
        int themeResId = intent.getIntExtra("colorTheme", R.style.ColorTheme1);

        // 配色を設定する
        setTheme(themeResId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // メインアクティビティから開発者モードを取得する
        developerMode = intent.getBooleanExtra("developer", false);

        // AdMob
        // 広告サイズを決定する
        AdSize adSize = AdUtils.getAdSize(this);
        // バナー広告を読み込む
        loadBannerAd(this,
                AdUtils.getAdUnitId(this, R.string.banner_id, developerMode),
                adSize);

        String url = intent.getStringExtra("url");
        // Without a url extra the page stays empty while the banner still loads.
        if (null != url) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl(url);
        }
    }
}
