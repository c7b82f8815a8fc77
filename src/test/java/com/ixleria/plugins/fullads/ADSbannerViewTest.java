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
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.ixleria.plugins.R;
import com.ixleria.plugins.moreapp.ADSinfo;

import java.io.File;
import java.nio.file.Files;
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

	static String host;

	// The stand-in ad server, started once on a free port with one banner ad and exit ads app1 to app4.
	static String url(String path) throws Exception {
		if (host == null) {
			String exit = "";
			for (int i = 1; i <= 4; i++)
				exit += String.format(",{\"image_path\":\"http://${host}/icon.png\",\"href_url\":\"http://x/app%1$d\",\"name\":\"app%1$d\",\"id\":%1$d,\"order_no\":%1$d,\"angle_path\":\"http://${host}/badge.png\",\"package_name\":\"com.app%1$d\"}", i);
			File ads = File.createTempFile("ads", ".json");
			Files.write(ads.toPath(), ("{\"code\":\"0\",\"obj\":{\"banner_ads\":[{\"advertiseimage_path\":\"http://${host}/banner.png\",\"href_url\":\"\",\"name\":\"横幅\",\"id\":1,\"package_name\":\"\"}],\"exit_ads\":["
					+ exit.substring(1) + "]}}").getBytes("UTF-8"));
			host = "http://localhost:" + AdServer.start(0, ads).getAddress().getPort() + "/";
		}
		return host + path;
	}

	// Runs the main looper until done, for at most twenty seconds.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(done.getAsBoolean());
	}

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ADSbannerView banner = new ADSbannerView(activity);

	@Test
	public void setADSShowsServedImage() throws Exception {
		ADSinfo info = new ADSinfo();
		info.advertiseimage_path = url("banner.png");
		banner.setADS(info);
		waitFor(() -> banner.getDrawable() != null);
		assertEquals(320, ((BitmapDrawable)banner.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tapStartsInstalledAppOrOpensLink() {
		ComponentName main = new ComponentName("com.game", "com.game.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		tap("http://x/page", "com.none", "com.game");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		tap("http://x/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://x/page", view.getDataString());

		tap("");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapOnApkDownloadsByNetwork() {
		network(ConnectivityManager.TYPE_WIFI, 0);
		tap("http://x/a.apk");
		assertEquals(1, downloads());

		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		tap("http://x/a.apk");
		assertEquals(activity.getString(R.string.network_allow_3g), ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads());
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("allow3g", true).commit();
		tap("http://x/a.apk");
		assertEquals(2, downloads());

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

	private void network(int type, int subtype) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	private int downloads() {
		return shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount();
	}
}
