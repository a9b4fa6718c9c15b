package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's built-in ShadowTabActivity/ShadowTabHost/ShadowTabSpec/ShadowActivityGroup fake
 * the tab machinery (getTabHost() returns a detached TabHost, Intent tab content is never
 * started). These near-empty shadows replace them so the real Android code runs:
 * {@code @Config(shadows = {RealTabShadows.Act.class, RealTabShadows.Group.class,
 * RealTabShadows.Tab.class, RealTabShadows.Host.class, RealTabShadows.Spec.class,
 * RealTabShadows.NoSdkSandbox.class})}.
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    /**
     * ShadowActivity.getParent() returns a shadow-only field, so tab content activities would see
     * getParent() == null. Fall back to the real Activity.mParent set by Activity.attach().
     */
    @Implements(Activity.class)
    public static class Act extends ShadowActivity {
        @RealObject private Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity p = super.getParent();
            return p != null ? p : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Act {}

    @Implements(TabActivity.class)
    public static class Tab extends Group {}

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    /**
     * LocalActivityManager launches tab content via ActivityThread.startActivityNow(); on SDK 35
     * that asks SdkSandboxActivityAuthority, which dereferences ActivityThread.mSystemContext
     * (null under Robolectric) and IPackageManager.getSdkSandboxPackageName() (unsupported).
     */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
