/*
 * Ad record whose strings start empty and whose package list starts as an empty array.
 */
package com.ixleria.plugins.moreapp;

public class ADSinfo {
	public String name = "", image_path = "", advertiseimage_path = "", hrefUrl = "", description = "", type = "";
	public long time_stamp;
	public int id;
	public String [] package_name = {};
}
