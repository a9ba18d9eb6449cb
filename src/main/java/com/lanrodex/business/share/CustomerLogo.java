/*
 * Plain holder grouping a text label, a bitmap and a click listener.
 */
package com.lanrodex.business.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
