/*
 * Gives every screen its shared helpers. loadBannerAd builds an AdView and makes it the only child
 * of the layout's ad_container, so a subclass must call setContentView first, or findViewById
 * finds no container. The version code and the about dialog both read the package's own
 * PackageInfo through one helper, which turns a missing package into an IllegalStateException.
 */
package common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.gr.java_conf.siranet.shoppinglist.R;

/**
 * Base of the app's screens: the banner, the version and the about and privacy policy dialogs.
 * Each screen's layout holds a FrameLayout "ad_container" for the banner.
 */
public class BaseActivity extends AppCompatActivity {
    // バナー広告を広告欄に読み込む。前のバナーは置き換える
    public void loadBannerAd(Context context, String adUnitId, AdSize adSize) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        FrameLayout adContainer = findViewById(R.id.ad_container);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields, which already hold versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    // 本アプリについて
    public void showAbout() {
        // The message is the version string resource filled with versionName. A null listener on
        // the back button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version, getPackageInfo(this).versionName))
                .setNegativeButton(R.string.btn_back, null)
                .show();
    }

    /**
     * It has the same shape as the about dialog, but its message comes straight from a string
     * resource.
     */
    public void showPrivacyPolicy() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_privacy_policy)
                .setMessage(R.string.privacy_policy)
                .setNegativeButton(R.string.btn_back, null)
                .show();
    }
}
