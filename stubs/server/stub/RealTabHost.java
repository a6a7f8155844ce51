package stub;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.widget.TabHost;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the device stand-in: Robolectric's own TabHost, TabSpec and TabActivity shadows only
 * keep a list of tabs and never start their activities. These empty shadows take their place
 * (robolectric.properties), so the real classes run MainTab's tabs as a device does; Manager runs
 * each tab's activity through Robolectric, as LocalActivityManager does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Device.Focus {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;
		final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller != null) {
				// as LocalActivityManager: a singleTop activity gets onNewIntent even for the same intent
				Activity activity = controller.get();
				int mode = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
				if (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					controller.newIntent(intent);
				} else if (!controller.getIntent().filterEquals(intent)) {
					destroyActivity(id, true);
					controller = null;
				}
			}
			if (currentId != null && !currentId.equals(id) && activities.containsKey(currentId)) {
				activities.get(currentId).pause();
			}
			if (controller == null) {
				controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				controller.create().start().postCreate(null);
				activities.put(id, controller);
			}
			currentId = id;
			controller.resume();
			return controller.get().getWindow();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> controller = activities.remove(id);
			if (controller == null) {
				return null;
			}
			controller.pause().stop().destroy();
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null || !activities.containsKey(currentId) ? null : activities.get(currentId).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.containsKey(id) ? activities.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			if (getCurrentActivity() != null) {
				activities.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Unlike LocalActivityManager, which moves its resumed activity back to started on
			// every dispatchPause and records a true finishing argument, this stub pauses only the
			// current tab, leaves it resumed while it is changing configurations, and ignores
			// finishing.
			if (getCurrentActivity() != null && !getCurrentActivity().isChangingConfigurations()) {
				activities.get(currentId).pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.stop();
			}
		}

		@Implementation
		protected void removeAllActivities() {
			for (String id : activities.keySet().toArray(new String[0])) {
				destroyActivity(id, true);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			removeAllActivities();
		}
	}
}
