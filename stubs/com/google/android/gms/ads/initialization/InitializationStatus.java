// Stand-in for the AdMob SDK, which is not served here: the stand-in reports no adapters.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's interface also declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
