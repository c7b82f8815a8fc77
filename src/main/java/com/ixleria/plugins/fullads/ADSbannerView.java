/*
 * Shows one clickable advertisement banner in an ImageView. getHTTPADS posts the platform and a
 * timestamp to the ads endpoint on a background thread. ADSHttpDelegate parses the reply, picks
 * one banner at random through readBanner, and posts setADS back to the view's thread. setADS
 * copies the fields, enables the view and loads the image with a fade. A touch darkens the banner,
 * and release opens the ad: an installed listed app first, then an .apk download or a viewer for
 * the link.
 */
package com.ixleria.plugins.fullads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixleria.plugins.R;
import com.ixleria.plugins.download.DownLoadCallSystem;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.util.AppUtils;
import com.ixleria.plugins.util.Common;
import com.ixleria.plugins.util.CustomerHttpClient;
import com.ixleria.plugins.util.ImageUtil;
import com.ixleria.plugins.util.LOG;
import com.ixleria.plugins.util.NetWorkUtils;
import com.ixleria.plugins.util.PreferenceOption;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSbannerView extends ImageView implements View.OnTouchListener{

	/**
	 * Created in every constructor and never replaced; setADS copies fields into this object
	 * instead of swapping it.
	 */
	public ADSinfo info;

	public ADSbannerView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		// Stays disabled until setADS has copied an ad in and enabled it.
		this.setEnabled(false);
		info = new ADSinfo();
	}
	public ADSbannerView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.setOnTouchListener(this);
		this.setEnabled(false);
		info = new ADSinfo();
	}

	public ADSbannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.setOnTouchListener(this);
		this.setEnabled(false);
		info = new ADSinfo();
	}



	
	public void fadeIn()
	{
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade);

		this.setAnimation(anim);
		anim.start();
	}
	
	public void setADS(ADSinfo info){

		this.info.name = info.name;
		this.info.image_path = info.image_path;
		this.info.advertiseimage_path = info.advertiseimage_path;
		this.info.hrefUrl = info.hrefUrl;
		this.info.description = info.description;
		this.info.time_stamp = info.time_stamp;
		this.info.id = info.id;
		this.info.package_name = info.package_name;
		this.info.type = info.type;
		setEnabled(true);
		// Fades once now, and again in the callback below when the bitmap arrives.
		fadeIn();
		ImageUtil.setView(this.info.advertiseimage_path, this, getContext(),new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				ADSbannerView.this.fadeIn();
				ADSbannerView.this.setImageBitmap(bitmap);
			}
		});
	}
	
	CustomerHttpClient httpClient;

	/**
	 * Returns the index of the first listed package that is installed, or -1 if none is. For
	 * {"a.b","c.d"} with only c.d installed, it returns 1; an empty array gives -1.
	 */
	private int checkApkPackage(String [] package_names)
	{
		for (int i = 0 ; i < package_names.length; i ++ ){
			if (AppUtils.checkApkExist(getContext(), package_names[i])){
				return i;
			}
		}
		return -1;
	}

	private void jumpToURL(){
		// An installed app wins over the link: its package is launched and hrefUrl is not used.
		int idx = checkApkPackage(info.package_name);
		if (idx!=-1){
			AppUtils.startAPP(getContext(),info.package_name[idx]);
		}else{
			String surl = info.hrefUrl;
			try{
				LOG.d(ADSbannerView.class,"surl:"+surl);
				if (surl=="" || surl.compareTo("")==0)
					return;

				// Links ending in .apk go to the system download helper; any other link goes to
				// ACTION_VIEW, so the platform picks the handling app.
				if (surl.endsWith(".apk")){

					DownLoadCallSystem callsystemdown = new DownLoadCallSystem(getContext());
					int type = NetWorkUtils.getNetWorkType(getContext());
					// 0: no network, 1-3: mobile data, 4: wifi
					switch(type){
					case 0:
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.network_isok), Toast.LENGTH_SHORT).show();
						break;
					case 1:
					case 2:
					case 3:
						// On mobile data the download starts only if the stored "allow3g"
						// preference is true; otherwise a toast explains why.
						if (PreferenceOption.getIsAllow3G(getContext(), "allow3g")){
							Toast.makeText(getContext(), "开始下载应用", Toast.LENGTH_SHORT).show();
							callsystemdown.DownWithURL(surl);
						}else{
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.network_allow_3g), Toast.LENGTH_SHORT).show();
						}
						break;
					// Wi-Fi downloads without asking; a type outside 0 to 4 matches no case and
					// nothing happens.
					case 4:
						Toast.makeText(getContext(), "开始下载应用", Toast.LENGTH_SHORT).show();
						callsystemdown.DownWithURL(surl);
						break;
					}


				}else{
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(surl)));
				}

			}catch(Exception e){
				// Errors from the link or from starting the activity are only printed, so the tap
				// has no visible effect.
				e.printStackTrace();
			}}
	}

	/**
	 * The request runs off the UI thread, and the reply arrives through ADSHttpDelegate;
	 * httpClient is replaced on each call.
	 */
	public void getHTTPADS(String platform,long timestamps){
		new Thread(){
			public void run() {
				httpClient = new CustomerHttpClient();
				httpClient.setDelegate(ADSHttpDelegate);
				httpClient.post(Common.ADS_URL, new BasicNameValuePair("platform", platform), new BasicNameValuePair("time_stamp", String.valueOf(timestamps)));
			};
		}.start();
	}

	/**
	 * Acts only when "code" is "0". setADS is sent through post so that view changes run on the UI
	 * thread. Other codes, JSON errors and withError leave the current banner unchanged.
	 */
	CustomerHttpClient.CustomerHTTPDelegate ADSHttpDelegate = new CustomerHttpClient.CustomerHTTPDelegate() {
		@Override
		public void withReceiver(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getString("code").compareTo("0")==0){
					final ADSinfo ads = readBanner(obj.getJSONObject("obj"));
					post(new Runnable() {
						public void run() {
							setADS(ads);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void withError(String data) {
		}
	};

	// Also reads the exit dialog's banner.
	static ADSinfo readBanner(JSONObject appobj) throws JSONException {
		JSONArray arrays = appobj.getJSONArray("banner_ads");
		// Picks one entry at random: with 3 entries, a random value of 7 gives 7 % 3 = 1.
		int idx = Math.abs(new Random().nextInt())%(arrays.length());
		JSONObject infoobj = arrays.getJSONObject(idx);
		ADSinfo upbannerinfo = new ADSinfo();
		upbannerinfo.advertiseimage_path = infoobj.getString("advertiseimage_path");
		upbannerinfo.hrefUrl = infoobj.getString("href_url");
		upbannerinfo.name = infoobj.getString("name");
		upbannerinfo.id = infoobj.getInt("id");
		String packagestring = infoobj.getString("package_name");
		
		// "a.b;c.d" becomes {"a.b","c.d"}, in order, for checkApkPackage; a single name becomes a
		// one-element array.
		if (packagestring.contains(";")){
			upbannerinfo.package_name = packagestring.split(";");
		}else{
			upbannerinfo.package_name = new String[]{packagestring};
		}
		upbannerinfo.type = "banner_ads";
		return upbannerinfo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imgView = (ImageView)v;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Black overlay at alpha 100 of 255 while the finger is down.
			imgView.setColorFilter(Color.argb(100, 0, 0, 0));	

			break;

		case MotionEvent.ACTION_UP:
			imgView.clearColorFilter();
			// Only a release opens the ad; a cancel just removes the tint.
			this.jumpToURL();
			break;
		case MotionEvent.ACTION_CANCEL:
			imgView.clearColorFilter();
			break;
		}
		return true;// 如果返回值为 true，不传递(消费了)。如果返回值为 false，传递(没有消费)。
	}

}
