/*
 * Holds the widget references and selection flag for one book cell, so a cell's views are found
 * once and then reused; all fields are public.
 */
package com.galvovex.dps.base.home.book.tool;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.home.book.view.BookItemView;

public class BookViewHolder {
	public String boodID;
	public BookItemView bookView;
	public ImageView imgTextBookCover;
	public TextView txtTextBookName;
	public ImageView imgBookTag;
	public ImageView btnDownloadState;
	public ProgressBar proggressBar;
	public ImageView imgSelected;
	
	public boolean isSelected = false;
}
