package com.galvovex.dps.view.plugins.ppt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.base.widget.DisplayActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.StatisticContant;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * A slide show: the package's ppt.mp4 plays, and its slides ppt0.JPG, ppt1.JPG ... show each from
 * its start time in TimeList.plist (key Time_List: the seconds at which each slide begins). The
 * list beside the slide leads to each slide's time; a tap on the slide opens the show full screen
 * (if enabled) or else pauses and plays it.
 */
public class PowerPointView extends PluginFrameLayout implements PluginView<PPT> {

	private static final String TAG = "PowerPointView";

	private static final int REFRESH_MS = 300;

	private final Context mContext;
	private final ImageView mSlideView;
	private final ListView mDirectoryList;
	private final VideoView mVideoView;

	private PPT mEntity;
	private boolean mFullScreenEnable = true;
	/** each slide's start, in ms */
	private int[] mTimes = { 0 };
	private Bitmap[] mThumbs;
	private Bitmap mSlideBitmap;
	/** the slide shown, -1 before the first */
	private int mSlide = -1;

	private final Handler mHandler = new Handler();

	private final Runnable mRefresher = new Runnable() {
		@Override
		public void run() {
			showSlide(getSlideIndex(mVideoView.getCurrentPosition()));
			mHandler.postDelayed(this, REFRESH_MS);
		}
	};

	public PowerPointView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.ppt_layout, this);
		mSlideView = (ImageView) findViewById(R.id.main_window);
		mDirectoryList = (ListView) findViewById(R.id.directory_list);
		mVideoView = (VideoView) findViewById(R.id.video);
	}

	/**
	 * @param enable true: a tap on the slide opens the show full screen; false: it pauses and plays
	 */
	public void setFullScreenEnable(boolean enable) {
		mFullScreenEnable = enable;
	}

	@Override
	public void initialize(PPT entity) {
		mEntity = entity;
		Box box = entity.getBoundBox();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		setLayoutParams(lp);
		setBackgroundColor(Color.BLACK);

		String dir = entity.getPptPackageLoc();
		try {
			List<?> times = (List<?>) TypeConverter.parsePlist(new File(dir, PPT.FILE_TIME_TYPE))
					.get("Time_List");
			mTimes = new int[times.size()];
			for (int i = 0; i < mTimes.length; i++) {
				mTimes[i] = (int) (((Number) times.get(i)).doubleValue() * 1000);
			}
		} catch (Exception e) {
			LogTag.error(TAG, "no time list in " + dir + ": " + e.getMessage());
		}
		mThumbs = new Bitmap[mTimes.length];
		for (int i = 0; i < mTimes.length; i++) {
			AndroidUtils.enDeCryption(getSlidePath(i));
		}
		String video = new File(dir, PPT.FILE_MP4_TYPE).getPath();
		AndroidUtils.enDeCryption(video);
		mVideoView.setVideoPath(video);
		mDirectoryList.setAdapter(mDirectoryAdapter);

		String cover = entity.getFpoContentImage();
		if (cover != null && new File(cover).exists()) {
			AndroidUtils.enDeCryption(cover);
			setSlideBitmap(BitmapUtils.decodeSampledBitmapFromFile(cover, box.getWidth(),
					box.getHeight()));
		} else {
			showSlide(0);
		}

		mDirectoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mVideoView.seekTo(mTimes[position]);
				showSlide(position);
				play(true);
			}
		});
		mSlideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFullScreenEnable) {
					play(false);
					Intent intent = new Intent(mContext, DisplayActivity.class);
					intent.putExtra("type", DisplayActivity.TYPE_MATERIAL_MPT);
					intent.putExtra("filepath", mEntity.getPptPackageLoc());
					intent.putExtra("name", new File(mEntity.getPptPackageLoc()).getName());
					mContext.startActivity(intent);
				} else {
					play(!mVideoView.isPlaying());
				}
			}
		});
	}

	/**
	 * @param msec a position in the video
	 * @return the slide shown at that time: the last one that starts at or before it
	 */
	int getSlideIndex(int msec) {
		int slide = 0;
		for (int i = 1; i < mTimes.length; i++) {
			if (mTimes[i] <= msec) {
				slide = i;
			}
		}
		return slide;
	}

	private String getSlidePath(int slide) {
		return new File(mEntity.getPptPackageLoc(), "ppt" + slide + ".JPG").getPath();
	}

	private void showSlide(int slide) {
		if (slide == mSlide) {
			return;
		}
		mSlide = slide;
		Box box = mEntity.getBoundBox();
		setSlideBitmap(BitmapUtils.decodeSampledBitmapFromFile(getSlidePath(slide),
				box.getWidth(), box.getHeight()));
		mDirectoryAdapter.notifyDataSetChanged();
		mDirectoryList.setSelection(slide);
	}

	private void setSlideBitmap(Bitmap bitmap) {
		mSlideView.setImageBitmap(bitmap);
		if (mSlideBitmap != null && mSlideBitmap != bitmap) {
			mSlideBitmap.recycle();
		}
		mSlideBitmap = bitmap;
	}

	/**
	 * Plays or pauses the video (and so the slides), recording it as a use of the plugin.
	 */
	private void play(boolean play) {
		HashMap<String, Object> behavior = new HashMap<String, Object>();
		behavior.put("PlayMode", StatisticContant.PLAYMODE_MANUAL);
		behavior.put("behaviorFun", play ? 0 : 1);
		readPluginInfo(StatisticContant.PLUGIN_POWERPOINT, behavior, mEntity.getId());
		if (play) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		mVideoView.start();
		mHandler.removeCallbacks(mRefresher);
		mHandler.post(mRefresher);
	}

	private void stop() {
		mHandler.removeCallbacks(mRefresher);
		mVideoView.pause();
	}

	/** Starts the show from its beginning. */
	@Override
	public void onRender() {
		mVideoView.seekTo(0);
		start();
	}

	@Override
	public View getView() {
		return this;
	}

	/** Stops the show and goes back to its first slide. */
	@Override
	public void destroy() {
		clearAnimation();
		stop();
		mVideoView.seekTo(0);
		showSlide(0);
	}

	@Override
	public void releaseResources() {
		mHandler.removeCallbacks(mRefresher);
		mVideoView.stopPlayback();
		setSlideBitmap(null);
		for (int i = 0; i < mThumbs.length; i++) {
			if (mThumbs[i] != null) {
				mThumbs[i].recycle();
				mThumbs[i] = null;
			}
		}
	}

	@Override
	public void onPause() {
		stop();
	}

	@Override
	public void onResume() {
	}

	/** The slides as thumbnails; the one shown is highlighted. */
	private final BaseAdapter mDirectoryAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mTimes.length;
		}

		@Override
		public Object getItem(int position) {
			return getSlidePath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
					R.layout.ppt_directory_item, parent, false);
			if (mThumbs[position] == null) {
				mThumbs[position] = BitmapUtils.decodeSampledBitmapFromFile(
						getSlidePath(position), 120, 90);
			}
			((ImageView) row.findViewById(R.id.image)).setImageBitmap(mThumbs[position]);
			row.setBackgroundColor(position == mSlide ? 0xFFCFE0F5 : 0xFFFFFFFF);
			return row;
		}
	};
}
