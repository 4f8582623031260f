package jp.gr.java_conf.siranet.shoppinglist;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

public abstract class AdUtils {
    // DPをPXに変換する
    public static float dpToPx(float dp, Context context) {
        // For example, 50 dp at density 2.0 gives 100 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Screen width in dp, truncated. For example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static String getAdUnitId(Context context, int resId, boolean developerMode) {
        String adUnitId = context.getString(resId);
        DebugLog.log("getAdUnitId " + adUnitId);
        return adUnitId;
    }
}
