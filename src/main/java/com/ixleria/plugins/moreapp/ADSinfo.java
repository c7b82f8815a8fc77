package com.ixleria.plugins.moreapp;

// One ad: its image, link and the packages that stand for it.
public class ADSinfo {
	public String name = "", image_path = "", advertiseimage_path = "", hrefUrl = "", description = "", type = "";
	public long time_stamp;
	public int id;
	public String [] package_name = {};
}
