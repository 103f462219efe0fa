package com.misatia.zhicheng;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's stock shadows of TabHost, TabSpec and ActivityGroup never start an Intent tab's
 * activity. These pass-through shadows (registered in robolectric.properties) let the real
 * framework code run, so Home's tabs start their activities as on a device.
 */
public class HostShadows {
	/**
	 * Empty bodies shadow no method, so the real TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class PassThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}

	/**
	 * Extends ShadowActivity so the rest of Robolectric's activity shadowing still applies.
	 */
	@Implements(ActivityGroup.class)
	public static class PassThroughActivityGroup extends ShadowActivity {
	}

	/**
	 * Named by string because this class is not in the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// false keeps each tab intent on the normal activity start path.
			return false;
		}
	}
}
