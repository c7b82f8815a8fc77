/*
 * Checks ExitFullADSView against the same local server. Showing the dialog fills a title, a top
 * banner and three grid items. Ok and cancel close it and reach the delegate, and give-five opens
 * the market details link for the app's own package. A failed fetch or a lack of network closes
 * it, and saveADSInfo keeps one row per ad id in ads.db.
 */
package com.ixleria.plugins.fullads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.plugins.R;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitFullADSViewTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Each callback appends its word, so the string shows which callbacks ran and how often: "ok"
	 * means exactly one ok call and nothing else.
	 */
	String calls = "";
	ExitFullADSView.ExitFullADSDelegate delegate = new ExitFullADSView.ExitFullADSDelegate() {
		public void okbtnClick(ExitFullADSView view) { calls += "ok"; }
		public void canclebtnClick(ExitFullADSView view) { calls += "cancle"; }
	};

	/**
	 * Waits for the banner image, three grid children and the third child's corner image, so each
	 * test starts on a fully bound dialog.
	 */
	ExitFullADSView show() throws Exception {
		Common.ADS_URL = ADSbannerViewTest.url("ads");
		ExitFullADSView view = new ExitFullADSView(activity, delegate);
		view.show();
		ADSbannerViewTest.waitFor(() -> view.upbanner.getDrawable() != null && view.gridview.getChildCount() == 3
				&& ((ImageView)view.gridview.getChildAt(2).findViewById(R.id.exitads_item_angle)).getDrawable() != null);
		return view;
	}

	@Test
	public void showsFetchedAdsAndOkReachesDelegate() throws Exception {
		ExitFullADSView view = show();
		assertEquals("精品推荐", view.bar_name.getText().toString());
		assertEquals("示例横幅", view.upbanner.info.name);
		View item = view.gridview.getChildAt(1);
		assertEquals("示例工具", ((TextView)item.findViewById(R.id.exitads_item_name)).getText().toString());
		item.findViewById(R.id.exitads_item_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(ADSbannerViewTest.url("index.html"), shadowOf(activity).getNextStartedActivity().getDataString());
		view.exitok.performClick();
		ADSbannerViewTest.waitFor(() -> !view.isShowing());
		assertEquals("ok", calls);
	}

	@Test
	public void cancelAndGiveFiveRemoveTheDialog() throws Exception {
		ExitFullADSView view = show();
		view.exitcancle.performClick();
		ADSbannerViewTest.waitFor(() -> !view.isShowing());
		assertEquals("cancle", calls);
		ExitFullADSView other = show();
		other.exitgivemefive.performClick();
		ADSbannerViewTest.waitFor(() -> !other.isShowing());
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedFetchRemovesTheDialog() throws Exception {
		ExitFullADSView view = show();
		// Nothing is expected to listen on port 1, so the next fetch fails and should close the
		// dialog.
		Common.ADS_URL = "http://localhost:1/";
		view.makeADS(1);
		ADSbannerViewTest.waitFor(() -> !view.isShowing());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ExitFullADSView offline = new ExitFullADSView(activity, delegate);
		offline.show();
		ADSbannerViewTest.waitFor(() -> !offline.isShowing());
		// Handing the HTTP delegate a minimal reply directly checks that bar_name still gets text
		// after the dialog has closed.
		offline.ADSHttpDelegate.withReceiver("{\"code\":\"0\",\"obj\":{}}");
		ADSbannerViewTest.waitFor(() -> offline.bar_name.length() > 0);
	}

	@Test
	public void saveADSInfoStoresNamedAdsById() throws Exception {
		Common.ADS_URL = "http://localhost:1/";
		ExitFullADSView view = new ExitFullADSView(activity, delegate);
		// A blank ad stores nothing, since the first wait sees only the row for id 7.
		view.saveADSInfo(new ADSinfo());
		ADSinfo ad = new ADSinfo();
		ad.name = "示例";
		ad.id = 7;
		ad.package_name = new String[] {"a", "b"};
		view.saveADSInfo(ad);
		// Package names are stored with a ';' after each, so {a, b} becomes a;b;.
		ADSbannerViewTest.waitFor(() -> "7示例a;b;".equals(rows()));
		ad = new ADSinfo();
		ad.name = "新";
		ad.id = 7;
		// Saving id 7 again replaces its row, and the empty package list stores an empty string,
		// which gives 7新.
		view.saveADSInfo(ad);
		ADSbannerViewTest.waitFor(() -> "7新".equals(rows()));
	}

	/**
	 * Joins the id, name and package_name of every row into one string; a missing table throws
	 * SQLiteException and gives null, so the waits keep polling.
	 */
	String rows() {
		try (SQLiteDatabase db = activity.openOrCreateDatabase("ads.db", 0, null)) {
			return DatabaseUtils.stringForQuery(db, "SELECT group_concat(id || name || package_name) FROM adsinfo", null);
		} catch (SQLiteException e) {
			return null;
		}
	}
}
