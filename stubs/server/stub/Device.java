package stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the device stand-in (robolectric.properties): where Robolectric's shadows answer
 * otherwise than a device does for this app, these answer as the device.
 */
public class Device {

	/** A device lets apps that target API 20 or lower start services by an implicit intent. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Services extends ShadowContextImpl {

		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}
	}

	/** An activity's current focus is its window's focused view. */
	@Implements(Activity.class)
	public static class Focus extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected View getCurrentFocus() {
			return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
		}
	}
}
