/*
 * Shows the screen captures of one page over the reader: a list of their names and creation times,
 * and the picked one decoded into an image switcher. The captures come from AnnotationRecords for
 * the current user and book, filtered to SCREEN_CAPTURE_TYPE. InitScreenShotManager must run first
 * to bind the views. After that, setPageNum only stores the page, and reLoadImages_PageChange
 * rebuilds the list and shows its first capture.
 */
package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.annotation.AnnotationRecords;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The current page's screen captures over the reader: their list (newest first) beside the
 * one picked, shown large. The close button hides it.
 */
public class ScreenShotManager extends FrameLayout {
	private int mPageNum;
	private ListView mListView;
	private ImageSwitcher mImageSwitcher;
	/**
	 * Records in the same order as the list rows, so a row position indexes them directly.
	 */
	private final List<EducationRecord> mShots = new ArrayList<EducationRecord>();

	/**
	 * @param pageNum 1-based page
	 */
	public ScreenShotManager(Context context, int pageNum) {
		super(context);
		mPageNum = pageNum;
		// The page below takes no touches while the manager shows.
		setClickable(true);
	}

	/**
	 * Binds the inflated screenshotmanager_view (already added to this view) and lists the
	 * page's captures.
	 */
	public void InitScreenShotManager(LinearLayout view) {
		view.findViewById(R.id.screenshot_exitbtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only hides the manager; the list and image stay as they are.
				setVisibility(View.GONE);
			}
		});
		mImageSwitcher = (ImageSwitcher) view.findViewById(R.id.screenshot_imageswitcher);
		mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView image = new ImageView(getContext());
				// FIT_CENTER keeps each capture whole and in proportion inside the switcher.
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}
		});
		mListView = (ListView) view.findViewById(R.id.screenshot_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showShot(position);
			}
		});
		reLoadImages_PageChange();
	}

	/**
	 * Stores the page only; the list changes when reLoadImages_PageChange is called.
	 */
	public void setPageNum(int pageNum) {
		mPageNum = pageNum;
	}

	/** Lists the captures of the page now set and shows the newest. */
	public void reLoadImages_PageChange() {
		// Before InitScreenShotManager binds the views there is nothing to fill.
		if (mListView == null) {
			return;
		}
		Context context = getContext();
		mShots.clear();
		mShots.addAll(AnnotationRecords.inPage(context, AnnotationRecords.userId(context),
				AnnotationRecords.bookId(context), mPageNum,
				EducationRecordUtil.SCREEN_CAPTURE_TYPE));
		List<String> names = new ArrayList<String>();
		for (EducationRecord r : mShots) {
			names.add(r.getName() + "  " + EducationRecordUtil.formatTime(r.getTimeCreated()));
		}
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, names));
		// On a page with no captures, position 0 is past the end and the image is cleared.
		showShot(0);
	}

	private void showShot(int position) {
		if (position >= mShots.size()) {
			mImageSwitcher.setImageDrawable(null);
			return;
		}
		// The manager's current width and height are passed to the decoder as the target size.
		Bitmap shot = BitmapUtils.decodeSampledBitmapFromFile(AnnotationRecords.file(
				mShots.get(position), EducationRecordUtil.SCREEN_SHOT_IMG), getWidth(), getHeight());
		// A failed decode yields null and leaves the switcher blank.
		mImageSwitcher.setImageDrawable(shot == null ? null : new BitmapDrawable(getResources(),
				shot));
	}
}
