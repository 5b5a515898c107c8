/*
 * Shows the table of contents of a Cover as a list in a dialog placed below the page top menu,
 * near the right edge. Tapping an entry scrolls the ReaderActivity to that entry's page and
 * cancels the dialog. The screen size is captured in the public constructor. onCreate builds the
 * list with PageListViewAdapter, then initliaze sizes and positions the window. The protected
 * constructor leaves every field unset.
 */
package com.galvovex.dps.view.menu.outline;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

public class MenuDropDialog extends AlertDialog{

	private static final String TAG = "MenuDropDialog";
	private static final int MARGIN_Right = 350;
	private Cover mCover;
	private Context mContext;
	private PageTopMenu mPageTopMenu;
	private int mScreenWidth;
	private int mScreenHeight;
	protected MenuDropDialog(Context context) {
		super(context);
	}
	public MenuDropDialog(PageTopMenu ptm,Context context,Cover cover,int theme) {
		super(context,theme);
		mPageTopMenu=ptm;
		mContext=context;
		mCover=cover;
		int[] wAh=AndroidUtils.getScreenWidthAndHeight(context);
		mScreenWidth=wAh[0];
		mScreenHeight=wAh[1];
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listview = new ListView(mContext);
		
		PageListViewAdapter pageListAdapter=new PageListViewAdapter(mContext, mCover);
		listview.setDividerHeight(2);
		listview.setAdapter(pageListAdapter);
		listview.setOnItemClickListener(listener);
		// A zero cache colour hint and a transparent selector stop the list drawing any colour of
		// its own when scrolled or pressed.
		listview.setCacheColorHint(0); 
		listview.setSelector(new ColorDrawable(0));
		listview.setScrollbarFadingEnabled(true);
		listview.setBackgroundResource(R.drawable.slidbar);
		setContentView(listview);
		// Runs after setContentView, so the window settings apply to the window that holds the
		// list.
		initliaze();
	}
	public void initliaze(){
		final int tDropDialogWidth=AndroidUtils.transform(300);
		final int tDropDialogHeight=AndroidUtils.transform(500);
		final Window win=this.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(); 

		params.x = mScreenWidth - MARGIN_Right;
		// Measured from the screen's vertical centre, this puts the dialog's top edge at the
		// menu's bottom. For a menu of 100, a dialog of 500 and a screen of 1280: y = 100 + 250 -
		// 640 = -290, the centre lands at 350 and the top at 100.
		params.y = mPageTopMenu.getHeight() + tDropDialogHeight / 2 - mScreenHeight / 2;
		win.setAttributes(params);
		win.setLayout(tDropDialogWidth,tDropDialogHeight);
		win.setBackgroundDrawableResource(R.drawable.window);
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((ReaderActivity) mContext).scrollPage(mCover.getTitlePageNum().get(position) - 1);
			MenuDropDialog.this.cancel();
		}
	}; 
}
