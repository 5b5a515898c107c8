package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScroll;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrame;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.dps.db.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.plugins.audio.AudioView;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.framesequence.FramesSequenceView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.picture.PictureView;
import com.galvovex.dps.view.plugins.pointread.PointReadView;
import com.galvovex.dps.view.plugins.ppt.PowerPointView;
import com.galvovex.dps.view.plugins.quiz.QuizView;
import com.galvovex.dps.view.plugins.quiz.QuizView15;
import com.galvovex.dps.view.plugins.recoder.RecorderView;
import com.galvovex.dps.view.plugins.textframe.NewTextFrameView;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page of the reader: the page image as background, the views of the page's plugins placed
 * by their boxes, and over them the user's own things on the page: saved annotations (while the
 * setting show_annotation is on), note icons and the bookmark marker. The pager opens the page's
 * data (setPage, on a worker thread), then initialize() builds it and onRender() starts it when
 * it is shown; release() resets it when it is left, releaseResource() frees it when dropped.
 * A double tap is handed to the DoubleTapListener.
 */
public class ReaderLayout extends FrameLayout {

	/**
	 * Told of a double tap on the page.
	 */
	public interface DoubleTapListener {
		void returnDoubleTapEvent(long pageWidth);
	}

	private Context mContext;

	private String mUserID;

	private String mBookID;

	private Cover mCover;

	/** 0-based. */
	private int mPageIndex;

	private volatile Page mPage;

	private boolean mInitialized;

	private DoubleTapListener mDoubleTapListener;

	private GestureDetector mGestureDetector;

	private OutlineView.OutlineOnClickListener mOutlineOnClickListener;

	private PointReadView.PointReadOnClickListener mPointReadOnClickListener;

	private List<PluginView<?>> mPluginViews = new ArrayList<PluginView<?>>();

	private List<IPageViewEventListener> mPageViewEventListeners = new CopyOnWriteArrayList<IPageViewEventListener>();

	private AnnotationViewHandler mAViewHandler;

	private List<NoteWidgetElementView> mListNoteWidget = new ArrayList<NoteWidgetElementView>();

	private List<ImageView> mAnnotationViews = new ArrayList<ImageView>();

	private ImageView mMarkView;

	public ReaderLayout(Context context, String userID, String bookID) {
		super(context);
		mContext = context;
		mUserID = userID;
		mBookID = bookID;
		// the reader hides its button bar while a page slides and shows it when one is selected
		if (context instanceof IPageViewEventListener) {
			addPageViewEventListener((IPageViewEventListener) context);
		}
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleTapListener != null) {
					mDoubleTapListener.returnDoubleTapEvent(getWidth());
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The page takes the touches no plugin view takes: a double tap's taps must all reach it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setDoubleTapListener(DoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	public void setCover(Cover cover) {
		mCover = cover;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	public Page getPage() {
		return mPage;
	}

	public void setPage(Page page) {
		mPage = page;
	}

	/**
	 * Shows the page image, decoded at the page's size, as the background.
	 */
	public void setThumbBackground(Bitmap bitmap) {
		if (bitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	public void setOutlineOnClickListener(OutlineView.OutlineOnClickListener listener) {
		mOutlineOnClickListener = listener;
	}

	public void setPointReadOnClickListener(PointReadView.PointReadOnClickListener listener) {
		mPointReadOnClickListener = listener;
	}

	/** The page has no outline view of its own: only its listener goes. */
	public void releaseOutLineView() {
		mOutlineOnClickListener = null;
	}

	/** The page has no point-read view of its own: only its listener goes. */
	public void releasePointReadView() {
		mPointReadOnClickListener = null;
	}

	public boolean isInitlized() {
		return mInitialized;
	}

	/**
	 * Builds the page: a view for each plugin that has one, then the user's things on it.
	 */
	public void initialize() {
		if (mPage == null) {
			return;
		}
		for (AbsPlugin plugin : mPage.getPlugins()) {
			PluginView<?> pluginView = createPluginView(plugin);
			if (pluginView != null) {
				addView(pluginView.getView());
				mPluginViews.add(pluginView);
			}
		}
		mAViewHandler = new AnnotationViewHandler(mContext, this);
		initDerivedData();
		mInitialized = true;
	}

	/**
	 * @return the plugin's view, initialised; null for a kind of plugin without one
	 */
	private PluginView<?> createPluginView(AbsPlugin plugin) {
		if (plugin instanceof Video) {
			VideoPlayerView view = new VideoPlayerView(mContext);
			view.initialize((Video) plugin);
			return view;
		} else if (plugin instanceof Audio) {
			AudioView view = new AudioView(mContext);
			view.initialize((Audio) plugin);
			return view;
		} else if (plugin instanceof QUIZ) {
			// an inline quiz page, or on Android 4.0.3 and older a quiz icon opening it full screen
			if (AndroidUtils.getAndroidSdkVersionCode() <= 15) {
				QuizView15 view = new QuizView15(mContext);
				view.initialize((QUIZ) plugin);
				return view;
			}
			QuizView view = new QuizView(mContext);
			view.initialize((QUIZ) plugin);
			return view;
		} else if (plugin instanceof DragAndDrop) {
			PictureView view = new PictureView(mContext, getWidth(), getHeight());
			view.initialize((DragAndDrop) plugin);
			return view;
		} else if (plugin instanceof TextFrame) {
			NewTextFrameView view = new NewTextFrameView(mContext);
			view.initialize((TextFrame) plugin);
			return view;
		} else if (plugin instanceof PPT) {
			PowerPointView view = new PowerPointView(mContext);
			view.initialize((PPT) plugin);
			return view;
		} else if (plugin instanceof CircuitBrowseScroll) {
			FramesSequenceView view = new FramesSequenceView(mContext);
			view.initialize((CircuitBrowseScroll) plugin);
			return view;
		} else if (plugin instanceof Record) {
			RecorderView view = new RecorderView(mContext);
			view.initialize((Record) plugin);
			return view;
		}
		return null;
	}

	/**
	 * (Re)loads the user's things on the page: its saved annotations while the setting
	 * show_annotation is on, its notes and its bookmark marker.
	 */
	public void initDerivedData() {
		for (NoteWidgetElementView note : mListNoteWidget) {
			removeView(note);
		}
		mListNoteWidget.clear();
		for (ImageView annotation : mAnnotationViews) {
			AndroidUtils.releaseResourceOfImageView(annotation);
			removeView(annotation);
		}
		mAnnotationViews.clear();

		EducationRecord key = new EducationRecord();
		key.setUserId(mUserID);
		key.setBookId(mBookID);
		key.setPageNum(mPageIndex + 1);
		key.setRecordType(EducationRecordUtil.NOTE_WIDGET_TYPE);
		List<EducationRecord> notes = EducationRecordManager.getEducationRecordInPage(mContext, key);
		if (notes != null) {
			for (EducationRecord record : notes) {
				NoteWidgetElementView note = new NoteWidgetElementView(mContext, record, mPageIndex + 1,
						this);
				addView(note);
				mListNoteWidget.add(note);
			}
		}
		if (mContext.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("show_annotation",
				true)) {
			key.setRecordType(EducationRecordUtil.ANNOTATION_TYPE);
			List<EducationRecord> annotations = EducationRecordManager.getEducationRecordInPage(
					mContext, key);
			if (annotations != null) {
				for (EducationRecord record : annotations) {
					addAnnotation(record);
				}
			}
		}

		MarkSQLiteDatabase markDatabase = new MarkSQLiteDatabase(mContext);
		if (markDatabase.hasPageMark(mUserID, mBookID, mPageIndex + 1)) {
			mark();
		} else {
			unmark();
		}
		markDatabase.close();
	}

	/**
	 * Lays an annotation's strokes (its transparent image) over the whole page.
	 */
	private void addAnnotation(EducationRecord record) {
		Bitmap strokes = BitmapUtils.decodeSampledBitmapFromFile(EducationRecordUtil.getFileName(
				record.getUserId(), record.getId(), EducationRecordUtil.TRANSPARENT_IMG), getWidth(),
				getHeight());
		if (strokes == null) {
			return;
		}
		ImageView annotation = new ImageView(mContext);
		annotation.setScaleType(ImageView.ScaleType.FIT_XY);
		annotation.setImageBitmap(strokes);
		addView(annotation, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mAnnotationViews.add(annotation);
	}

	/**
	 * Starts the page now shown: its plugins' own playing, then the listeners are told.
	 */
	public void onRender() {
		for (PluginView<?> pluginView : mPluginViews) {
			pluginView.onRender();
		}
		for (IPageViewEventListener listener : mPageViewEventListeners) {
			listener.onPageSelected();
		}
	}

	/**
	 * The page is left: its plugins go back to their first state.
	 */
	public void release() {
		for (PluginView<?> pluginView : mPluginViews) {
			pluginView.destroy();
		}
	}

	public void onPause() {
		for (PluginView<?> pluginView : mPluginViews) {
			pluginView.onPause();
		}
	}

	public void onResume() {
		for (PluginView<?> pluginView : mPluginViews) {
			pluginView.onResume();
		}
	}

	/**
	 * The page is dropped by the pager: its plugins free what they hold.
	 */
	public void releaseResource() {
		for (PluginView<?> pluginView : mPluginViews) {
			pluginView.releaseResources();
		}
		mPluginViews.clear();
		for (ImageView annotation : mAnnotationViews) {
			AndroidUtils.releaseResourceOfImageView(annotation);
		}
		mAnnotationViews.clear();
		mListNoteWidget.clear();
		mAViewHandler = null;
		mInitialized = false;
	}

	/**
	 * The reader closes: the page is reset and everything it holds freed.
	 */
	public void releaseAllResource() {
		release();
		releaseResource();
		mPageViewEventListeners.clear();
		AndroidUtils.releaseResourceOfViewBG(this);
	}

	public List<IPageViewEventListener> getPageViewEventListeners() {
		return mPageViewEventListeners;
	}

	public void addPageViewEventListener(IPageViewEventListener listener) {
		if (!mPageViewEventListeners.contains(listener)) {
			mPageViewEventListeners.add(listener);
		}
	}

	public void removePageViewEventListener(IPageViewEventListener listener) {
		mPageViewEventListeners.remove(listener);
	}

	/**
	 * @return the page's annotation tools; null until the page is built
	 */
	public AnnotationViewHandler getmAViewHandler() {
		return mAViewHandler;
	}

	public List<NoteWidgetElementView> getListNoteWidget() {
		return mListNoteWidget;
	}

	/**
	 * Shows the bookmark marker at the page's top right.
	 */
	public void mark() {
		if (mMarkView == null) {
			mMarkView = new ImageView(mContext);
			mMarkView.setImageResource(R.drawable.mark_tag);
		}
		if (mMarkView.getParent() == null) {
			addView(mMarkView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
	}

	public void unmark() {
		if (mMarkView != null) {
			removeView(mMarkView);
		}
	}

	/**
	 * @return the page's frame sequence, or null
	 */
	public FramesSequenceView getFramesSequenceView() {
		for (PluginView<?> pluginView : mPluginViews) {
			if (pluginView instanceof FramesSequenceView) {
				return (FramesSequenceView) pluginView;
			}
		}
		return null;
	}
}
