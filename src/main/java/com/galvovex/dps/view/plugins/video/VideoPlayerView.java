/*
 * Embeds a video plugin in a reader page. initialize reads the Video entity, places this frame
 * from its bound box, and builds a cover image from the configured image or from a frame of the
 * video itself, with an optional logo on top. Playback starts lazily: either when the cover is
 * tapped, or through a timer that onRender schedules for auto play and that posts to a Handler.
 * startPlay creates the VideoPlayer and BarController once and reuses them, while reset and
 * resetForMutliVideo bring the cover and logo back. onRender adds this view as a ReaderLayout page
 * listener and destroy removes it, so the two calls must pair.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class VideoPlayerView extends PluginFrameLayout implements
		PluginView<Video>, IPageViewEventListener {

	private static final String TAG = "VideoPlayerView";

	private Context mContext;
	private Video mVideoEntity;

	private boolean isLocalFile;
	private String mVideoPath;
	private String mFPOContentImage;
	private boolean isShowPanel;
	private boolean isAutoPlay;
	private boolean isPlayLoop;
	private boolean isFullScreen;
	private Bitmap mCoverBmp;
	private VideoManager mVideoManager;
	private ImageView mCoverImageView;
	private ImageView mLogoImageView;

	private Timer mAutoPlayTimer = null;

	private VideoPlayer player;
	private BarController controller;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so the
	 * timer thread never touches views itself. Unlike the tap path, this path hides the cover at
	 * once instead of waiting for the prepared callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startPlay();
			if (!isFullScreen) {
				if (mLogoImageView != null) {
					mLogoImageView.setVisibility(View.INVISIBLE);
				}
				mCoverImageView.setVisibility(View.INVISIBLE);
			}
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		mContext = context;
		this.setBackgroundColor(Color.BLACK);
		mVideoManager = VideoManager.getInstance(mContext);
	}

	@Override
	public void initialize(Video entity) {
		mVideoEntity = entity;
		isLocalFile = entity.isLocalFile();
		mVideoPath = entity.getVideoPath();
		mFPOContentImage = entity.getFPOContentImage();
		isShowPanel = entity.isShowPanel();
		isAutoPlay = entity.isAutoPlay();
		isPlayLoop = entity.isPlayLoop();
		isFullScreen = entity.isFullScreen();

		AndroidUtils.enDeCryption(mVideoPath);

		setLayout(entity.getBoundBox());

		// The configured cover is used only when its path is non-null and the file exists; it is
		// scaled to the bound box size. Otherwise a frame is grabbed from the video, which may be
		// null.
		if ((mFPOContentImage != null) && (new File(mFPOContentImage).exists())) {
			AndroidUtils.enDeCryption(mFPOContentImage);
			mCoverBmp = BitmapUtils.scaleImageFile(mFPOContentImage,
					mVideoEntity.getBoundBox().getWidth(), mVideoEntity
							.getBoundBox().getHeight());
		} else {
			mCoverBmp = createVideoThumbnail(mVideoPath);
		}

		mCoverImageView = new ImageView(mContext);
		mCoverImageView.setImageBitmap(mCoverBmp);
		mCoverImageView.setScaleType(ScaleType.FIT_XY);
		mCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Cancelling the pending auto-play timer first stops the delayed path from calling
		// startPlay a second time after a tap.
		mCoverImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTimer();
				startPlay();
				if (!isFullScreen) {
					if (mLogoImageView != null) {
						mLogoImageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		mCoverImageView.setVisibility(View.VISIBLE);
		addView(mCoverImageView);
		initLogo();
	}

	/**
	 * Each call reuses the player and controller it already has, so repeated calls only re-attach,
	 * re-register and replay. In full screen it only zooms and never checks the file or hides the
	 * cover.
	 */
	private void startPlay() {
		if (player == null) {
			player = new VideoPlayer(mContext, mVideoPath, mVideoEntity.getId());
			player.setPlayLoop(isPlayLoop);
		}

		if (controller == null) {
			controller = new BarController(mContext, mVideoEntity.getId());
			player.setMediaController(controller);
			player.setShowControllerPanel(isShowPanel);

		}
		// The parent is null on first use and again after a reset removed the player. Bringing the
		// cover and logo forward keeps them above the video surface until they are hidden.
		if (player.getParent() == null) {
			addView(player);
			if (mCoverImageView != null) {
				mCoverImageView.bringToFront();
			}
			if (mLogoImageView != null) {
				mLogoImageView.bringToFront();
			}
		}
		if (isFullScreen) {
			player.zoom(true);
		} else {
			// The listener is replaced on every call. The cover stays visible until the player
			// reports it is prepared.
			player.setOnIVideoPreparedListener(new VideoPlayer.IVideoPreparedListener() {
				@Override
				public void onPrepared() {
					mCoverImageView.setVisibility(View.INVISIBLE);
				}
			});
			// A null, blank or missing path shows a short toast instead of playing, and the view
			// is not registered with VideoManager.
			if (judgeFileExist(mVideoPath)) {
				player.setVisibility(View.VISIBLE);
				player.invalidate();
				invalidate();
				controller.play();
				VideoManager.registered(this);
			} else {
				Toast.makeText(mContext, "视频文件不存在，无法播放。",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The width and height come from the box, and left gravity plus the margins make the box an
	 * absolute offset inside the parent.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
		this.setBackgroundColor(Color.BLACK);
	}

	/**
	 * getFrameAtTime takes microseconds, so 1000 asks for a frame near the first millisecond. The
	 * result is null when setDataSource rejects the path with IllegalArgumentException or no frame
	 * is found.
	 */
	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap bp = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bp = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException ex) {
			LogTag.error(TAG, ex.getMessage());
		} finally {
			try {
				// This runs in finally so the retriever is released even when setDataSource
				// failed.
				retriever.release();
			} catch (Exception ex) { // release() declares IOException on the SDK the app builds with
				LogTag.error(TAG, ex.getMessage());
			}
		}
		return bp;
	}

	/**
	 * Nothing is created when the entity has no logo location, which is why every other use
	 * null-checks mLogoImageView. The logo is added after the cover, so it draws above it.
	 */
	private void initLogo() {
		String loc = mVideoEntity.getLogoLoc();
		if (loc != null) {
			AndroidUtils.enDeCryption(loc);
			mLogoImageView = new ImageView(mContext);
			mLogoImageView.setScaleType(ScaleType.CENTER_INSIDE);
			BitmapUtils.loadBitmapByPx(mLogoImageView, loc);

			FrameLayout.LayoutParams mParms = getLogoParams(mVideoEntity
					.getLogoPos());
			addView(mLogoImageView, mParms);
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the layout parameters that place the logo at the given position
	 * type; unknown types center it.
	 */
	private FrameLayout.LayoutParams getLogoParams(String strType) {
		// -2 equals WRAP_CONTENT, so the logo keeps its own size.
		int iW = -2;
		int iH = -2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iW, iH);
		if ("RIGHT_DOWN".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			// The gravity only sets the horizontal side, and the margin places the logo
			// vertically. For example, a box height of 300 gives 300 * 2 / 3 = 200, so the logo's
			// top sits two thirds down.
			params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * (double) 2 / (double) 3);
		} else if ("LEFT_UPPER".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = 0;
		} else if ("LEFT_DOWN".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * (double) 2 / (double) 3);
		} else if ("RIGHT_UPPER".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			params.topMargin = 0;
		} else {
			params.gravity = Gravity.CENTER;
		}
		return params;
	}

	/**
	 * Unlike reset, this always detaches the player, whatever this view's parent is.
	 */
	public void resetForMutliVideo() {
		if (player != null) {
			player.reset();
			player.setVisibility(View.GONE);
			removeView(player);
			invalidate();
			((ReaderActivity) mContext).getReaderLayout().invalidate();
		}
		mCoverImageView.setVisibility(View.VISIBLE);
		if (mLogoImageView != null) {
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	public void reset() {
		if (player != null) {
			player.reset();
			player.setVisibility(View.GONE);
			// When this view sits directly in the ReaderLayout, the player stays attached and is
			// only hidden.
			if (!(this.getParent() instanceof ReaderLayout)) {
				removeView(player);
				invalidate();
				((ReaderActivity) mContext).getReaderLayout().invalidate();
			}
		}
		// This requires initialize to have run, because the cover is created there.
		mCoverImageView.setVisibility(View.VISIBLE);

		if (mLogoImageView != null) {
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRender() {
		ReaderLayout mReaderLayout = ((ReaderActivity) mContext)
				.getReaderLayout();
		mReaderLayout.addPageViewEventListener(this);

		LogTag.i("ReaderPageView", "----addIPageSlideListener, pageIndex="
				+ mReaderLayout.getPageIndex());

		// Auto play starts after the configured delay (in seconds)
		if (isAutoPlay) {
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put("PlayMode", 0);
			this.readPluginInfo(1, behavior, mVideoEntity.getId());

			// The delay is in seconds and becomes milliseconds: 3 gives 3000, and 0 fires almost
			// at once.
			int delaytime = mVideoEntity.getDelayTime() * 1000;
			mAutoPlayTimer = new Timer();
			mAutoPlayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's own thread, so the work is handed to mHandler.
					mHandler.sendEmptyMessage(0);
					LogTag.i(TAG, "自动播放");
				}
			}, delaytime);

		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public void destroy() {

		ReaderLayout mReaderLayout = ((ReaderActivity) mContext)
				.getReaderLayout();
		mReaderLayout.removePageViewEventListener(this);
		LogTag.i("ReaderPageView",
				"----removeIPageSlideListener, pageIndex="
						+ mReaderLayout.getPageIndex());

		// The timer is cancelled before reset so that a pending auto play cannot start the player
		// again after it has been reset.
		getView().clearAnimation();
		cancelTimer();
		this.reset();
		VideoManager.destory();
	}

	@Override
	public void releaseResources() {
		// The player is released but stays attached, and the cover visibility is unchanged.
		if (player != null) {
			player.release();
		}
	}

	@Override
	public void onResume() {
	}

	private void cancelTimer() {
		if (mAutoPlayTimer != null) {
			mAutoPlayTimer.cancel();
			mAutoPlayTimer.purge();
			// Nulling the field makes repeated calls no-ops and lets a later onRender create a
			// fresh timer.
			mAutoPlayTimer = null;
		}
	}

	private boolean judgeFileExist(String filePath) {
		boolean flag = false;
		if (StringUtils.isNotBlank(filePath)) {
			File file = new File(filePath);
			flag = file.exists();
		}
		return flag;
	}

	@Override
	public void onPageSelected() {
	}

	@Override
	public void onPageSlideListener() {
		// Stop any playing video when the page slides
		if (VideoManager.HAS_VIDEO_PLAYING) {
			VideoManager.unRegistered();
		}
	}

	@Override
	public void onPageSlideFinish(boolean isFlip) {
	}
}
