/*
 * Runs an exit dialog that fetches ads when it is built and shows a banner above a grid of
 * recommended apps. The constructor calls makeADS. With no network, makeADS queues the dialog's
 * dismissal. Otherwise a background thread posts the request, and ADSHttpDelegate stores the
 * parsed banner and exit_ads list in fields. It then messages myhandler, which runs showAds on the
 * handler's thread. Each button reports to ExitFullADSDelegate or opens the store page, then
 * queues REMOVE_SELF. saveADSInfo is separate and writes one ad record into a local SQLite table.
 */
package com.ixleria.plugins.fullads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleria.plugins.R;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.moreapp.ProductInfo;
import com.ixleria.plugins.util.Common;
import com.ixleria.plugins.util.CustomerHttpClient;
import com.ixleria.plugins.util.LOG;
import com.ixleria.plugins.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak"}) public class ExitFullADSView extends Dialog implements View.OnClickListener {

	Activity context;
	Button exitok,exitcancle,exitgivemefive;
	TextView exit_msg,bar_name;
	GridView gridview;
	ExitADSItemAdapter listAdapter;
	List<ProductInfo> infos;
	ExitFullADSDelegate delegate;
	ADSbannerView upbanner;
	ADSinfo upbannerinfo;

	// Built with no Looper argument, so it runs on the thread that creates the dialog. The network
	// thread sends codes here instead of touching views itself.
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_ADS:
				showAds();
				break;
			case REMOVE_SELF:
				dismiss();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views found here are the ones that showAds and onClick use.
		setContentView(R.layout.exitfullads_layout);

		upbanner = findViewById(R.id.exit_fullads_upbanner);
		exit_msg = findViewById(R.id.exit_fullads_context);
		exitok = findViewById(R.id.exit_fullads_ok_btn);
		exitcancle = findViewById(R.id.exit_fullads_cancle_btn);
		exitgivemefive = findViewById(R.id.exit_fullads_givefive_btn);
		bar_name = findViewById(R.id.exit_fullads_bar_name);

		gridview = findViewById(R.id.exit_fullads_gridview);

		exitok.setOnClickListener(this);
		exitcancle.setOnClickListener(this);
		exitgivemefive.setOnClickListener(this);
	}

	public ExitFullADSView(Context context,ExitFullADSDelegate delegate_) {
		super(context,R.style.dialog);
		// The cast requires an Activity; any other Context throws ClassCastException.
		this.context = (Activity) context;
		this.delegate = delegate_;
		// The fetch starts at construction, before the dialog is shown.
		makeADS();
	}

	// Uses the upbannerinfo and infos that withReceiver filled in, if any.
	private void showAds(){
		if (upbannerinfo != null)
			upbanner.setADS(upbannerinfo);
		bar_name.setText("精品推荐");
		if (infos != null){
			listAdapter = new ExitADSItemAdapter(context, infos,3);
			gridview.setAdapter(listAdapter);
		}
	}
	
	private void makeADS(){
		// Dismissal goes through the handler, as a message, instead of a direct call.
		if (NetWorkUtils.theNetIsOK(context)){
			addHTTPADS();
		}else{
			myhandler.sendEmptyMessage(REMOVE_SELF);
		}
	}
	
	// Both overloads ignore their arguments and do the same as makeADS().
	public void makeADS(int spc1){
		makeADS();
	}
	public void makeADS(int spc,String spc1){
		makeADS();
	}
	
	
	// Runs on its own thread and does nothing if context or info is null or the name is empty.
	public void saveADSInfo(final ADSinfo info){
		new Thread(){
			public void run() {
				if (context==null || info==null || info.name.compareTo("")==0)
					return;
				ContentValues cv = new ContentValues();
				cv.put("name", info.name);
				cv.put("description", info.description);
				cv.put("hrefurl",info.hrefUrl);
				cv.put("image_path", info.image_path);
				cv.put("id", info.id);
				cv.put("time_stamp", info.time_stamp);
				String packname_string = "";
				// Each name is followed by ";", so {"a.b","c.d"} is stored as "a.b;c.d;".
				for (int i = 0 ; i < info.package_name.length; i ++ ){
					packname_string+=info.package_name[i];
					packname_string+=";";
				}
				cv.put("package_name",packname_string);
				cv.put("advertiseimage_path", info.advertiseimage_path);
				SQLiteDatabase db = context.openOrCreateDatabase("ads.db", Context.MODE_PRIVATE, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS adsinfo (id INTEGER PRIMARY KEY, name TEXT, description TEXT, hrefurl TEXT, image_path TEXT, time_stamp INTEGER, package_name TEXT, advertiseimage_path TEXT)");
				// The table is created on first use; replace overwrites any row with the same id.
				db.replace("adsinfo", null, cv);
				db.close();
			};
		}.start();
	}
	
	CustomerHttpClient httpClient;

	// Always sends platform "2" and, unlike ADSbannerView, no timestamp.
	public void addHTTPADS(){
		new Thread(){
			public void run() {
				httpClient = new CustomerHttpClient();
				httpClient.setDelegate(ADSHttpDelegate);
				httpClient.post(Common.ADS_URL, new BasicNameValuePair("platform", "2"));
			};
		}.start();
	}
	
	CustomerHttpClient.CustomerHTTPDelegate ADSHttpDelegate = new CustomerHttpClient.CustomerHTTPDelegate() {
		
		@Override
		public void withReceiver(String json) {
			
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getString("code").compareTo("0")==0){
					JSONObject appobj = obj.getJSONObject("obj");
					// Each section is optional, and a missing one leaves its field as it was,
					// which starts as null.
					if (appobj.has("banner_ads"))
					{
						upbannerinfo = ADSbannerView.readBanner(appobj);
						
					}
					if (appobj.has("exit_ads"))
					{
						JSONArray arrays = appobj.getJSONArray("exit_ads");
						// Each reply with exit_ads builds a fresh list, which replaces the old
						// one.
						infos = new ArrayList<ProductInfo>();
						for (int i = 0; i < arrays.length(); i ++ ){
							JSONObject infoobj = arrays.getJSONObject(i);
							ProductInfo info = new ProductInfo();
							info.image_path = infoobj.getString("image_path");
							info.href_url = infoobj.getString("href_url");
							info.name = infoobj.getString("name");
							info.id = infoobj.getInt("id");
							info.order_no = infoobj.getInt("order_no");
							info.angle_path = infoobj.getString("angle_path");
							String packagestring = infoobj.getString("package_name");
							// Uses the same ";" splitting rule as readBanner.
							if (packagestring.contains(";")){
								info.packagename = packagestring.split(";");
							}else{
								info.packagename = new String[]{packagestring};
							}
							infos.add(info);
						}
					}
					// Sent even when neither section is present; showAds then only sets the title.
					myhandler.sendEmptyMessage(MSG_SHOW_ADS);
					LOG.i(ExitFullADSView.class, "withReceiver \n");
				}
			} catch (JSONException e) {
				// On malformed JSON no message is sent, so the dialog stays as it is.
				e.printStackTrace();
			}


		}

		@Override
		public void withError(String data) {
			// A failed request dismisses the dialog.
			myhandler.sendEmptyMessage(REMOVE_SELF);
		}
	};

	@Override
	public void onClick(View v) {
		// ok and cancel tell the delegate, give-five opens this app's store page; each then removes the dialog.
		if (v == exitok)
			delegate.okbtnClick(this);
		else if (v == exitcancle)
			delegate.canclebtnClick(this);
		else
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		// Every button, the store one included, ends in dismissal through the handler.
		myhandler.sendEmptyMessage(REMOVE_SELF);
	}

	public interface ExitFullADSDelegate{
		void okbtnClick(ExitFullADSView view);
		void canclebtnClick(ExitFullADSView view);
	}

	// Message codes for myhandler: 1 shows the ads, 2 dismisses the dialog.
	public final static int MSG_SHOW_ADS = 1;
	public final static int REMOVE_SELF = 2;
}
