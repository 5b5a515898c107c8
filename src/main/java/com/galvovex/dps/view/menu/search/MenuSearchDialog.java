/*
 * Builds a focusable popup holding a search field and a hit list. Pressing search trims the text
 * and, if anything is left, runs SearchTask off the main thread. The task gets hits grouped by
 * page from the journal service and flattens them in ascending page order. onPostExecute then
 * swaps mHits and refreshes SearchAdapter, which reads mHits directly. A tapped hit turns the
 * reader to its page and dismisses the popup, and showPopupWindow places the popup under the top
 * menu, clamped to the screen width.
 */
package com.galvovex.dps.view.menu.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The reader's full-text search: a popup under the top menu, at the search button, with a field
 * and the hits (contents titles and page text) in page order. A hit turns the reader to its page.
 */
public class MenuSearchDialog {

	private PageTopMenu mPageTopMenu;

	private int mX;

	private Context mContext;

	private PopupWindow mPopupWindow;

	private EditText mEditSearch;

	private List<Search> mHits = new ArrayList<Search>();

	private BaseAdapter mAdapter;

	/**
	 * @param x
	 *            the search button's left edge on the screen (its top, y, is not needed: the
	 *            popup hangs under the menu)
	 */
	public MenuSearchDialog(PageTopMenu ptm, int x, int y, Context context, Cover cover) {
		mPageTopMenu = ptm;
		mX = x;
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.search_dialog, null);
		mEditSearch = (EditText) view.findViewById(R.id.edit_search);
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action arrives with a null event, and a hardware Enter
				// arrives with an event; both start a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Enter sends a key down and then a key up. Searching only on the down (or on
					// an event-less action) gives one search per press, while returning true still
					// consumes both.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						search(mEditSearch.getText().toString().trim());
					}
					return true;
				}
				return false;
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.list);
		mAdapter = new SearchAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((ReaderActivity) mContext).scrollPage(mHits.get(position).getPageNum() - 1);
				mPopupWindow.dismiss();
			}
		});

		// The third argument makes the popup focusable so the field can take keyboard input; both
		// sides are in design pixels converted by transform.
		mPopupWindow = new PopupWindow(view, AndroidUtils.transform(400), AndroidUtils.transform(500),
				true);
		// A non-null, fully transparent background lets an outside touch dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Shows the popup under the top menu, its left edge at the search button as far as the
	 * screen allows.
	 */
	public void showPopupWindow() {
		int[] menuLocation = new int[2];
		mPageTopMenu.getLocationOnScreen(menuLocation);
		int screenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
		// Keeps the popup on screen. With screen width 1080 and popup width 400, mX 900 gives
		// min(900, 680) = 680, and a negative mX gives 0.
		int left = Math.max(0, Math.min(mX, screenWidth - mPopupWindow.getWidth()));
		mPopupWindow.showAtLocation(mPageTopMenu, Gravity.LEFT | Gravity.TOP, left, menuLocation[1]
				+ mPageTopMenu.getHeight());
	}

	private void search(String text) {
		if (text.length() == 0) {
			return;
		}
		new SearchTask().execute(text);
	}

	/**
	 * Searches the book off the main thread; the hits come in page order.
	 */
	private class SearchTask extends AsyncTask<String, Void, List<Search>> {

		@Override
		protected List<Search> doInBackground(String... params) {
			JournalService journalService = Configuration.getCebxEngine().getJournalService();
			// The map is keyed by page number and has no order, so its keys are sorted before the
			// lists are joined.
			HashMap<Integer, ArrayList<Search>> byPage = journalService.searchPageData(
					AndroidUtils.isOrientationPortrait(mContext),
					AndroidUtils.getAndroidSdkVersionCode(), params[0]);
			List<Integer> pages = new ArrayList<Integer>(byPage.keySet());
			Collections.sort(pages);
			List<Search> hits = new ArrayList<Search>();
			for (Integer page : pages) {
				// Within a page, hits keep the order the service returned.
				hits.addAll(byPage.get(page));
			}
			return hits;
		}

		@Override
		protected void onPostExecute(List<Search> hits) {
			// Runs on the main thread, where the adapter also reads mHits, so the list is replaced
			// whole. Each search drops the previous hits, and an empty result empties the list and
			// shows a short toast.
			mHits = hits;
			mAdapter.notifyDataSetChanged();
			if (hits.isEmpty()) {
				Toast.makeText(mContext, "没有找到", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHits.size();
		}

		@Override
		public Object getItem(int position) {
			return mHits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and only fills its two texts.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, parent,
						false);
			}
			Search hit = mHits.get(position);
			((TextView) convertView.findViewById(R.id.page_number)).setText("第" + hit.getPageNum() + "页");
			((TextView) convertView.findViewById(R.id.type)).setText((Search.TYPE_TITLE.equals(hit
					.getType()) ? "目录：" : "正文：") + hit.getText());
			return convertView;
		}
	}
}
