package com.galvovex.dps.view.menu.preview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.openflow.view.CoverImageAdapter;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * The page preview, opened from the reader's top menu (which finishes the reader) with the
 * 0-based page "indexPage": the chosen page large over a strip of all pages, with its channel and
 * place in the book. Going back (the back key, the bar's button, a tap on the page or on the
 * chosen page in the strip) starts the reader again at the chosen page.
 */
public class BrowseActivity extends AbsActivity {

	private Cover mCover;

	private ArrayList<String> mImagePaths;

	private int mPageCount;

	private int mSelectedPage;

	private ImageSwitcher mImageSwitcher;

	private TextView mChannelName;

	private TextView mPageProportion;

	private int mScreenWidth;

	private int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JournalService journalService = Configuration.getCebxEngine().getJournalService();
		boolean isPortrait = AndroidUtils.isOrientationPortrait(this);
		// the same orientation as the reader's
		switch (journalService.getPageDirection()) {
		case 0:
			isPortrait = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case 1:
			isPortrait = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
		setContentView(R.layout.browseview);
		mCover = journalService.getCover(isPortrait);
		mImagePaths = mCover.getImagepaths();
		mPageCount = journalService.getPageCount();
		int[] screen = AndroidUtils.getScreenWidthAndHeight(this);
		mScreenWidth = screen[0];
		mScreenHeight = screen[1];

		mChannelName = (TextView) findViewById(R.id.channelname_browseview);
		mPageProportion = (TextView) findViewById(R.id.pageproportion_browseview);
		((TextView) findViewById(R.id.about_browseview)).setText(getSharedPreferences("data",
				Context.MODE_PRIVATE).getString("book_name", ""));
		findViewById(R.id.exit_browseview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToReader();
			}
		});

		mImageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(BrowseActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});
		mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		mImageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToReader();
			}
		});

		// thumbnails a fifth of the screen high, in the page's proportions
		int[] pageSize = isPortrait ? journalService.getVerticalViewSize() : journalService
				.getHorizontalViewSize();
		int thumbHeight = mScreenHeight / 5;
		int thumbWidth = thumbHeight * 4 / 5 * pageSize[0] / pageSize[1];
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new CoverImageAdapter(this, mPageCount,
				isPortrait ? R.drawable.defalut_page_v : R.drawable.defalut_page_h, mImagePaths,
				thumbWidth, thumbHeight));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != mSelectedPage) {
					showPage(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedPage = position;
				backToReader();
			}
		});
		int indexPage = getIntent().getIntExtra("indexPage", 0);
		gallery.setSelection(indexPage);
		showPage(indexPage);
	}

	/**
	 * Shows a page large, with its channel and its place in the book.
	 */
	private void showPage(int position) {
		mSelectedPage = position;
		Bitmap bitmap = null;
		if (mImagePaths != null && position < mImagePaths.size()) {
			bitmap = BitmapUtils.decodeSampledBitmapFromFile(mImagePaths.get(position),
					mScreenWidth, mScreenHeight);
		}
		// the other view comes forward and takes the page: the picture is in the view shown
		mImageSwitcher.showNext();
		ImageView large = (ImageView) mImageSwitcher.getCurrentView();
		if (bitmap != null) {
			large.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		} else {
			large.setImageResource(R.drawable.defaultpageimage);
		}
		String channel = mCover.getPageNavNumMap().get(position + 1);
		mChannelName.setText(channel == null ? "" : channel);
		mPageProportion.setText((position + 1) + "/" + mPageCount);
	}

	/**
	 * Starts the reader again (the top menu finished it) at the chosen page.
	 */
	private void backToReader() {
		Intent intent = new Intent(this, ReaderActivity.class);
		intent.putExtra("pagerIndex", mSelectedPage);
		intent.putExtra("bookID", getSharedPreferences("data", Context.MODE_PRIVATE).getString(
				"bookID", null));
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToReader();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
