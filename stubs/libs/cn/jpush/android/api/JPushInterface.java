// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): no push service; it keeps
// the page statistics the real SDK gathers from onResume/onPause (which page is shown, and how
// long each page was shown in all), and names the broadcast the service sends when its
// notification is tapped, with the extra that carries the push's own data (a JSON object).
package cn.jpush.android.api;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static String resumedPage;
	private static long resumedAt;
	private static final HashMap<String, Long> shownMillis = new HashMap<String, Long>();

	public static void onResume(Context context) {
		resumedPage = context.getClass().getName();
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		String page = context.getClass().getName();
		if (page.equals(resumedPage)) {
			Long before = shownMillis.get(page);
			shownMillis.put(page, (before == null ? 0 : before) + SystemClock.elapsedRealtime() - resumedAt);
			resumedPage = null;
		}
	}
}
