/*
 * Reader-screen variant of the general button handler. Its listener first requires the current
 * reader layout to have a page, then handles zoom, the note widget, page-numbered screenshots, and
 * annotation-handler tools (annotations, video, capture, draft). All other ids go to the base
 * listener. getParentView is overridden so base overlays attach to the current reader layout
 * rather than the fixed parent, and the constructor requires the context to be a ReaderActivity.
 * The listener returns false when a tool cannot be opened.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;

public class GeneralButtonEventForRA extends GeneralButtonEvent {
	
	private ReaderActivity readerActivity;
	private ReaderPageView mReaderPageView;
	/**
	 * The note widget opened by the last press, or null when none is open.
	 */
	private NoteWidgetView mNoteWidgetView;
	
	public GeneralButtonEventForRA(Context context, ViewGroup parentLayout,
			ReaderPageView readerPageView, GeneralButtonBar generalButtonBar,
			GeneralButtonMoveBtn menuBtn) {
		super(context, parentLayout, generalButtonBar,menuBtn);
		// The cast throws ClassCastException when the context is not a ReaderActivity.
		readerActivity = (ReaderActivity)context;
		mReaderPageView = readerPageView;
	}

	// 定义监听事件
	PageTopMenu.ButtonOnClick generalBtnOnClickForRA = new PageTopMenu.ButtonOnClick() {
		@Override
		public boolean buttonClick(int id, boolean isStart) {
			// bOK becomes false when an annotation handler is missing or storage is not mounted,
			// and it is the value returned.
			boolean bOK = true;
			ReaderLayout rl = readerActivity.getReaderPageView()
					.getCurrentReaderLayout();
			// This guard covers every id, including those passed to the base listener. Until a
			// page is loaded, every button shows the toast and returns false.
			if (rl == null || rl.getPage() == null) {
				Toast.makeText(mContext, "页面未初始化完成，请稍后", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			switch (id) {
			case R.drawable.generalbtn_amplify_a:
				if (isStart) {
					// 当点击时
					OpenPageCmd.scale = 2;
					// OpenPageCmd.scale is a static value shared by all page opens, set to 2 here
					// and 1 on release. The adapter is then notified so pages redraw with the new
					// scale.
					readerActivity.getReaderPageView().setLargeScale(true);
					readerActivity.getReaderPageView().getAdapter()
							.notifyDataSetChanged();

				} else {
					// 当弹起时
					OpenPageCmd.scale = 1;
					readerActivity.getReaderPageView().setLargeScale(false);
					readerActivity.getReaderPageView().getAdapter()
							.notifyDataSetChanged();

				}
				break;
			case R.drawable.generalbtn_note_a:
				if (isStart) {
					// 当点击时
					mNoteWidgetView = new NoteWidgetView(mContext, "-1",
							readerActivity.getPageIndex(), rl);
					// The widget receives the page index and layout taken at press time and is
					// added to the current reader layout.
					readerActivity.getReaderPageView().getCurrentReaderLayout()
							.addView(mNoteWidgetView);
					// onUpdate and onDelete do nothing, and onClose clears the field so a later
					// release has nothing to remove.
					mNoteWidgetView.setOnNoteChanged(new INoteWidgetChanged() {
						@Override
						public void onUpdate(int x, int y, EducationRecord note) {

						}

						@Override
						public void onDelete() {
						}

						@Override
						public void onClose(View v) {

							// Removes the closed view from the layout it was added to.
							if (v.getParent() instanceof ViewGroup)
								((ViewGroup) v.getParent()).removeView(v);
							mNoteWidgetView = null;
						}

						@Override
						public void onAdd(EducationRecord note) {
							// onAdd reads the current layout again when it fires, then adds the
							// element view to it and to its note widget list.
							NoteWidgetElementView view = new NoteWidgetElementView(
									readerActivity,
									note,
									readerActivity.getPageIndex(),
									readerActivity.getReaderPageView()
											.getCurrentReaderLayout());
							readerActivity.getReaderPageView()
									.getCurrentReaderLayout().addView(view);
							readerActivity.getReaderPageView()
									.getCurrentReaderLayout()
									.getListNoteWidget().add(view);

						}
					});

				} else {
					// 当弹起时
					if (mNoteWidgetView != null
							&& mNoteWidgetView.getParent() instanceof ViewGroup)
						((ViewGroup) mNoteWidgetView.getParent())
								.removeView(mNoteWidgetView);
					// The field is cleared even when the widget was not attached.
					mNoteWidgetView = null;

				}
				break;
			case R.drawable.generalbtn_screen_a:

				// notifyAllIGBElist(true) before the capture and (false) after it bracket the
				// screenshot. The page index comes from getReaderLayout rather than rl.
				readerActivity.notifyAllIGBElist(true);
				shotScreen(readerActivity.getReaderLayout().getPage()
						.getIndex());
				readerActivity.notifyAllIGBElist(false);
				break;
			case R.drawable.generalbtn_printscreen_a:
				if (isStart) {
					/* 当点击时 */
					readerActivity.notifyAllIGBElist(true);
					shotPic(readerActivity.getReaderLayout().getPage()
							.getIndex());
					readerActivity.notifyAllIGBElist(false);
				} else {
					/* 当弹起时 */
					if (null != mScreenShot) {
						// Release tears down the selector that shotPic attached to mParentLayout.
						mParentLayout.removeView(mScreenShot);
						mScreenShot.onDestroy();
						mScreenShot = null;
					}
				}
				break;
			case R.drawable.generalbtn_notes_a:
				if (isStart) {
					/* 当点击时 */
					AnnotationViewHandler av = rl.getmAViewHandler();
					if (av != null) {
						av.openAnnotation();
					} else {
						Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT)
								.show();
						bOK = false;
					}
				}
				break;
			case R.drawable.generalbtn_nosoundmonitor_a:
				if (isStart) {
					/* 当点击时 */
					AnnotationViewHandler av = rl.getmAViewHandler();
					if (av != null) {
						av.openAnnotation();
						// The video and recording buttons both open annotations first; onVideo
						// gets false for this button and true for screen recording.
						av.onVideo(false);
					} else {
						Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT)
								.show();
						bOK = false;
					}
				}
				break;
			case R.drawable.generalbtn_screenrecording_a_un:
				if (isStart) {
					/* 当点击时 */
					AnnotationViewHandler av = rl.getmAViewHandler();
					if (av != null) {
						av.openAnnotation();
						av.onVideo(true);
					} else {
						Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT)
								.show();
						bOK = false;
					}
				}
				break;
			case R.drawable.generalbtn_camera_a:
				if (isStart) {
					// Capture needs external storage mounted, otherwise it shows a long toast and
					// returns false.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						/* 当点击时 */
						AnnotationViewHandler av = rl.getmAViewHandler();
						if (av != null) {
							av.openAnnotation();
							av.onCapture();
						} else {
							Toast.makeText(mContext, "打开失败",
									Toast.LENGTH_SHORT).show();
							bOK = false;
						}
					} else {
						Toast.makeText(mContext, "没有SD卡",
								Toast.LENGTH_LONG).show();
						bOK = false;
					}

				}
				break;
			case R.drawable.generalbtn_eraser_a:
				// The eraser does nothing here and is not passed to the base listener, so the
				// IBtnClickListener is not told.
				break;
			case R.drawable.generalbtn_draft_a:
				if (isStart) {
					/* 当点击时 */
					AnnotationViewHandler av = rl.getmAViewHandler();
					if (av != null) {
						av.openDraft();
					} else {
						Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT)
								.show();
						bOK = false;
					}
				}
				break;
			default:
				// Only ids without a case here reach the base listener, which also notifies the
				// IBtnClickListener, and its result becomes bOK.
				bOK = generalBtnOnClick.buttonClick(id, isStart);
			}
			return bOK;
		}
	};

	@Override
	public PageTopMenu.ButtonOnClick getBtnEvent() {
		return generalBtnOnClickForRA;
	}

	@Override
	public ViewGroup getParentView() {
		// Returns the layout current at call time, so each base overlay attaches to the page shown
		// when it is created.
		return mReaderPageView.getCurrentReaderLayout();
	}

}
