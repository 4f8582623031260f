/*
 * Static logging hook that the activities and the ad helpers call with message strings.
 */
package jp.gr.java_conf.siranet.shoppinglist;

public abstract class DebugLog {
    // ログ出力は行わず、常に0を返す
    static int log(final String msg) {
        return 0;
    }
}
