package stub;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the device stand-in: a device refuses a service Intent without a component only from
 * apps that target SDK 21 or later (ContextImpl.validateServiceIntent); Robolectric refuses it
 * always. The app targets SDK 8 and starts PhoneListenerService by its action (robolectric.properties).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OldTargetServices extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
