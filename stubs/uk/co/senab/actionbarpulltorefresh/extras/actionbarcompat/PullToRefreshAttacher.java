// Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher: one attacher per Activity (no
// header is drawn).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

	private static final Map<Activity, PullToRefreshAttacher> attachers = new WeakHashMap<Activity, PullToRefreshAttacher>();

	private PullToRefreshAttacher() {
	}

	/** Returns the attacher of the activity, creating it on first use. */
	public static synchronized PullToRefreshAttacher get(Activity activity) {
		PullToRefreshAttacher attacher = attachers.get(activity);
		if (attacher == null) {
			attacher = new PullToRefreshAttacher();
			attachers.put(activity, attacher);
		}
		return attacher;
	}
}
