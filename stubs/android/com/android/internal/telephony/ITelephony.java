// Stand-in for the platform's hidden ITelephony interface with endCall() only, which SDK 35's
// copy dropped; apps declared it themselves. At run time the framework's own interface is used.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
