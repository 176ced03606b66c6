package com.evtato.lucasoiltv.android;

import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.image.AsyncImageView;

/**
 * Views of one VerticalGridView item, kept in the item view's tag.
 */
class ViewHolder {
	/**
	 * Package-private fields, written and read directly by classes of this package.
	 */
	AsyncImageView thumb;
	TextView title;
	ImageView play;
}
