// Stand-in for the ad SDK's InitializationStatus.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
