package com.ixleria.plugins.fullads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.plugins.R;
import com.ixleria.plugins.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitFullADSViewTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	String calls = "";
	ExitFullADSView.ExitFullADSDelegate delegate = new ExitFullADSView.ExitFullADSDelegate() {
		public void okbtnClick(ExitFullADSView view) { calls += "ok"; }
		public void canclebtnClick(ExitFullADSView view) { calls += "cancle"; }
	};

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
		assertEquals("横幅", view.upbanner.info.name);
		View item = view.gridview.getChildAt(1);
		assertEquals("app2", ((TextView)item.findViewById(R.id.exitads_item_name)).getText().toString());
		item.findViewById(R.id.exitads_item_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("http://x/app2", shadowOf(activity).getNextStartedActivity().getDataString());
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
		Common.ADS_URL = "http://localhost:1/";
		view.makeADS(1);
		ADSbannerViewTest.waitFor(() -> !view.isShowing());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ExitFullADSView offline = new ExitFullADSView(activity, delegate);
		offline.show();
		ADSbannerViewTest.waitFor(() -> !offline.isShowing());
	}
}
