/*
 * Checks ADSbannerView against a local HTTP server and Robolectric shadows. The tests cover
 * showing a fetched banner, the highlight set on touch down and cleared on up, and a tap that
 * starts an installed app or opens the link. They also check that .apk links download on wifi, on
 * mobile data only with the allow3g preference, and never offline. waitFor drives background work
 * here and in ExitFullADSViewTest.
 */
package com.ixleria.plugins.fullads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.ixleria.plugins.R;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.util.Common;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ADSbannerViewTest {

	/**
	 * Static and shared with ExitFullADSViewTest, so every later url call reuses one server; it
	 * stays null until the first call.
	 */
	static String host;

	// The stand-in ad server, started once on a free port.
	static String url(String path) throws Exception {
		if (host == null)
			host = "http://localhost:" + AdServer.start(0).getAddress().getPort() + "/";
		return host + path;
	}

	// Runs the main looper until done, for at most twenty seconds.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 25 ms of real time, letting loader threads finish their network and
		// decoding work, then advances the main looper 25 ms so that what they posted runs.
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * JUnit creates a new instance per test, so each test gets its own activity and banner.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ADSbannerView banner = new ADSbannerView(activity);

	@Test
	public void getHTTPADSShowsServedBanner() throws Exception {
		Common.ADS_URL = url("ads");
		activity.setContentView(banner);
		banner.getHTTPADS("2", 1);
		waitFor(() -> banner.getDrawable() != null);
		// The width and link match what the server sends; the link carries the server's own host
		// because the server writes it into ads.json.
		assertEquals(320, ((BitmapDrawable)banner.getDrawable()).getBitmap().getWidth());
		assertEquals(url("app.apk"), banner.info.hrefUrl);
	}

	@Test
	public void tapStartsInstalledAppOrOpensLink() {
		// Gives com.game a launcher activity so the package manager returns a launch intent for
		// it; com.none stays unknown, so the tap is expected to start com.game rather than open
		// the link.
		ComponentName main = new ComponentName("com.game", "com.game.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		tap("http://x/page", "com.none", "com.game");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		// With no package names, the tap opens the link with ACTION_VIEW.
		tap("http://x/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://x/page", view.getDataString());

		// An empty link with no packages starts no activity.
		tap("");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapOnApkDownloadsByNetwork() {
		network(ConnectivityManager.TYPE_WIFI);
		tap("http://x/a.apk");
		assertEquals(1, downloads());

		// On mobile data with allow3g unset, the tap only shows the toast and the count stays at
		// 1.
		network(ConnectivityManager.TYPE_MOBILE);
		tap("http://x/a.apk");
		assertEquals(activity.getString(R.string.network_allow_3g), ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads());
		// commit writes at once, so the next tap already reads allow3g as true.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("allow3g", true).commit();
		tap("http://x/a.apk");
		assertEquals(2, downloads());

		// With no active network, the tap shows network_isok and queues nothing.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap("http://x/a.apk");
		assertEquals(activity.getString(R.string.network_isok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, downloads());
	}

	private void tap(String href, String... packages) {
		ADSinfo info = new ADSinfo();
		info.hrefUrl = href;
		info.package_name = packages;
		banner.setADS(info);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNotNull(banner.getColorFilter());
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(banner.getColorFilter());
	}

	private void network(int type) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private int downloads() {
		return shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount();
	}
}
