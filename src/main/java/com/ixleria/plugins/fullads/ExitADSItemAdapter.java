/*
 * Supplies product rows, at most maxcount of them. A row is inflated once and reused. Binding
 * copies the product into an ADSinfo for the ADSbannerView icon, loads the corner image off the
 * main thread through ImageUtil, sets the name, and then tags the row with the product, so a later
 * call for the same product returns the row unchanged.
 */
package com.ixleria.plugins.fullads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.plugins.R;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.moreapp.ProductInfo;
import com.ixleria.plugins.util.ImageUtil;

import java.util.List;

public class ExitADSItemAdapter extends BaseAdapter {

	Activity context;
	List<ProductInfo> infos;
	int maxcount;

	public ExitADSItemAdapter(Activity context, List<ProductInfo> infos, int maxcount) {
		this.context = context;
		this.infos = infos;
		this.maxcount = maxcount;
	}

	@Override
	public int getCount() {
		// With 5 products and maxcount 3, the list asks only for positions 0 to 2.
		return Math.min(infos.size(), maxcount);
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = context.getLayoutInflater().inflate(R.layout.exitads_item_layout, parent, false);
		ProductInfo info = infos.get(position);
		// Already bound: no new fetch.
		if (convertView.getTag() == info)
			return convertView;
		// Only the fields both classes share are copied; description, image_path, type and
		// time_stamp keep their ADSinfo defaults.
		ADSinfo ads = new ADSinfo();
		ads.name = info.name;
		ads.advertiseimage_path = info.image_path;
		ads.hrefUrl = info.href_url;
		ads.id = info.id;
		ads.package_name = info.packagename;
		((ADSbannerView)convertView.findViewById(R.id.exitads_item_icon)).setADS(ads);
		final ImageView angle = convertView.findViewById(R.id.exitads_item_angle);
		ImageUtil.setView(info.angle_path, angle, context, new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				angle.setImageBitmap(bitmap);
			}
		});
		((TextView)convertView.findViewById(R.id.exitads_item_name)).setText(info.name);
		// The tag check above compares by identity, so an equal but separate ProductInfo object
		// still binds again.
		convertView.setTag(info);
		return convertView;
	}
}
