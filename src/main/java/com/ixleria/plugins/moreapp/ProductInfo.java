/*
 * Product record whose strings start empty, numbers start at zero and package list starts empty.
 */
package com.ixleria.plugins.moreapp;

public class ProductInfo {
	public String image_path = "", href_url = "", name = "", angle_path = "";
	public int id, order_no;
	public String [] packagename = {};
}
