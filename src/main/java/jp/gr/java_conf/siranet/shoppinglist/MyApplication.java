/*
 * Stores the Application instance in a static Context field when the process's application object
 * is created.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}
