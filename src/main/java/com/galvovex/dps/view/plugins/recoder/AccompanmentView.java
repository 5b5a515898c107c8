/*
 * Builds a grid of instrument pictures from string arrays whose index 1 is an image path and index
 * 2 an audio path, and loads each audio file into a SoundPool. Tapping a grid cell toggles an
 * overlay of that instrument in the parent FrameLayout. The overlay is placed at one of four
 * corners, taken in rotation from a shared queue. Touching the overlay plays its sound.
 * audioPathMap maps list positions to sample ids and is filled by handler messages queued in the
 * constructor. release() frees the pool and the corner queue.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AccompanmentView {
	private static final String TAG = "AccompanmentView";
	private SoundPool mSoundPool = null;
	private MusicalAdapter mAdapter = null;
	private FrameLayout mParent = null;
	private Context mContext;
	private AudioManager mAudioManager = null;
	private float volumnRatio;//音量大小比例因子
	private ArrayList<String[]> mAccompanmentList = null;//伴奏列表
	private GridView mGridView = null;
	private Record mEntity;

	/**
	 * Each message's arg1 is a list index. The handler loads the audio file at that index and
	 * stores the returned sample id, so loads run only when the queued messages are processed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, arg1 = 2 loads mAccompanmentList.get(2)[2] with priority 1 and maps 2
			// to the returned sample id.
			audioPathMap.put(msg.arg1, mSoundPool.load(mAccompanmentList.get(msg.arg1)[2], 1)
			);
		}
	};
	
	public AccompanmentView(Context context, FrameLayout parent, ArrayList<String[]> list,Record entity) {
		mParent = parent;
		mEntity=entity;
		this.mContext = context;
		// A null list becomes an empty one, which yields no grid items and no sound loads. Entries
		// with an empty image or audio path are removed next, so every later position indexes the
		// filtered list.
		mAccompanmentList = list == null ? new ArrayList<String[]>() : list;
		//去掉错误的图片信息
		checkAccompanmentListContent();
		//解密
		for (int i = 0; i < mAccompanmentList.size(); i++) {
			LogTag.i(TAG, "乐器个数是：" + mAccompanmentList.size());
			// AndroidUtils.enDeCryption is called on each entry's image path, and its return value
			// is not kept.
			AndroidUtils.enDeCryption(mAccompanmentList.get(i)[1]);
		}
		mGridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.accompant_gridview, null);
		if (mAdapter == null) {
			mAdapter = new MusicalAdapter();
		}
		mGridView.setAdapter(mAdapter);

		// Up to 9 streams can play at once on the music stream. The last argument is SoundPool's
		// sample-rate conversion quality.
		mSoundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);


		mGridView.setOnItemClickListener(new AccompanmentItemClickListener());
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			//返回当前AudioManager对象的最大音量值
			float audioMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			//返回当前AudioManager对象的音量值
			float audioCurrentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// For example, current volume 6 of max 15 gives 0.4, used for both channels on every
			// play. Later volume changes are not picked up.
			volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		}
		
		int size=mAccompanmentList.size();
		// One load message is posted per remaining entry. handleMessage reads only arg1, not what.
		for (int i = 0; i < size; i++) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = i;
			mHandler.sendMessage(msg);
		}
		// A load with a non-zero status shows a toast. A successful load needs no action, because
		// its sample id was stored when load returned.
		mSoundPool.setOnLoadCompleteListener(new AudioLoadCompleteListener());
	}
	
	/**
	 *当伴奏图片或者音频数据异常时候，清楚数据
	 */
	private void checkAccompanmentListContent(){
		int size=mAccompanmentList.size();
		// The loop walks backwards so that removing index i does not shift entries not yet
		// checked. For example, [a, bad, c]: i=2 keeps c, i=1 removes bad giving [a, c], i=0 keeps
		// a.
		for(int i=size-1;i>=0;i--){
			String[] item=mAccompanmentList.get(i);
			// StringUtils.isEmpty is true for null or "". Every array must have at least three
			// elements, or this access throws.
			if(StringUtils.isEmpty(item[1])||StringUtils.isEmpty(item[2])){
				mAccompanmentList.remove(i);
			}
		}
	}

	public android.view.View getView() {

		return this.mGridView;

	}

	// 图片的点击事件监听，用来显示或隐藏乐器图片
	class AccompanmentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTag.i(TAG, "onItemClick");
			AccompanmentImageView accompanmentImageView;
			// The overlay is created on the first click and cached on the cell view under a tag
			// key, so later clicks toggle the same instance.
			if(view.getTag(com.galvovex.dps.founderclass.R.id.accompanment_imageview_object)==null){
				accompanmentImageView=new AccompanmentImageView(mContext, position);
				// It starts invisible so that the visibility check below treats it as hidden and
				// adds it.
				accompanmentImageView.setVisibility(View.INVISIBLE);
				view.setTag(com.galvovex.dps.founderclass.R.id.accompanment_imageview_object, accompanmentImageView);
			}else{
				accompanmentImageView=(AccompanmentImageView) view.getTag(com.galvovex.dps.founderclass.R.id.accompanment_imageview_object);
			}
			
			// A hidden overlay is shown at the next corner from the queue at 150x150 px. A visible
			// one is removed, and its corner goes back to the front of the queue.
			if(accompanmentImageView.getVisibility()!=View.VISIBLE){
				if(accompanmentImageView.getParent()==null){
					accompanmentImageView.setVisibility(View.VISIBLE);
					// The queue already exists here, because the AccompanmentImageView constructor
					// calls initQueue when it is null.
					int gravity=getGravityPosition();
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(150, 150,gravity);
					accompanmentImageView.setLayoutParams(lp);
					mParent.addView(accompanmentImageView);
				}
			}else{
				if(accompanmentImageView.getParent()!=null){
					mParent.removeView(accompanmentImageView);
					accompanmentImageView.setVisibility(View.INVISIBLE);
					// The corner is recovered from the layout params assigned when the overlay was
					// added.
					int gravity=((FrameLayout.LayoutParams) accompanmentImageView.getLayoutParams()).gravity;
					// For example, with queue [RT, LB, RB, LT] and the LB overlay removed: index 1
					// is dropped and LB is inserted at 0, giving [LB, RT, RB, LT]. The next
					// overlay then lands bottom-left.
					int index=queue.indexOf(gravity);
					queue.remove(index);
					queue.add(0, gravity);
				}
			}
		}
	};

	class MusicalAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public MusicalAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mAccompanmentList == null || mAccompanmentList.isEmpty() ? 0 : mAccompanmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAccompanmentList == null || mAccompanmentList.isEmpty() ? null : mAccompanmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTag.i(TAG, "getView position=" + position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.accompant_gridview_item, null);
				holder.img = (ImageView) convertView.findViewById(com.galvovex.dps.founderclass.R.id.img_accompant_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The full image file is decoded on every getView call and then scaled to 50x50. A
			// null decode leaves the ImageView unchanged.
			Bitmap bt = BitmapFactory.decodeFile(mAccompanmentList.get(position)[1]);
			if (bt != null) {
				holder.img.setImageBitmap(Bitmap.createScaledBitmap(bt, 50, 50, false));
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView img;

	}

	/**
	 * Keys are list positions and values are SoundPool sample ids. Entries exist only for
	 * positions whose load message has been handled.
	 */
	HashMap<Integer, Integer> audioPathMap = new HashMap<Integer, Integer>();//音频资源ID

	/**
	 *音频数据文件加载完成的监听
	 */
	class AudioLoadCompleteListener implements SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// SoundPool reports status 0 for a successful load.
			if (status != 0) {
				Toast.makeText(mContext, "AccompanmentView加载音频文件失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 *播放指定的音频文件资源
	 */
	private void playSounds(int key_sound, int times) {
		// Plays at priority 50 and rate 1.0, looping times extra rounds (0 plays once). The
		// position must already be in audioPathMap, because its value is unboxed.
		mSoundPool.play(audioPathMap.get(key_sound), volumnRatio, volumnRatio, 50, times, 1);
	}
	
	
	/**
	 * Corner gravities, in the order the next overlays will take them. The queue is shared by
	 * placement, removal and release, and is built by the first overlay's constructor.
	 */
	ArrayList<Integer> queue=null;
	/**
	 *当图片被点击的时候，需要指定图片显示的位置，左上，右上，左下，右下
	 */
	private void initQueue(){
		queue=new ArrayList<Integer>();
		queue.add(Gravity.LEFT|Gravity.TOP);
		queue.add(Gravity.RIGHT|Gravity.TOP);
		queue.add(Gravity.LEFT|Gravity.BOTTOM);
		queue.add(Gravity.RIGHT|Gravity.BOTTOM);
	}
	
	/**
	 *取出下一个可用的位置，并放到队尾
	 */
	private int getGravityPosition(){
		// Takes the head and moves it to the tail. For example, [LT, RT, LB, RB] returns LT and
		// becomes [RT, LB, RB, LT], so a fifth shown overlay shares a corner with an earlier one.
		int position=queue.get(0);
		int temp=position;
		queue.remove(0);
		queue.add(temp);
		return temp;
	}
	
	class AccompanmentImageView extends PluginImageView{
		
		private int position;
		public AccompanmentImageView(Context context,int	position) {
			super(context);
			this.position=position;
			// Uses the same image path that the grid cell decodes.
			setImageURI(Uri.parse("file://" + mAccompanmentList.get(position)[1]));
			if(queue==null){
				initQueue();
			}
		}
		
		public void	destoryBitmap(){
			AndroidUtils.releaseResourceOfImageView(this);
		}
		
		@Override
		public boolean	onTouchEvent(MotionEvent	event){
			//禁止父view拦截触屏事件
			getParent().requestDisallowInterceptTouchEvent(true);
			// Only the touch release plays the sound and records the behavior with code 22 and the
			// record entity's id. Returning true consumes every touch event.
			if(event.getAction()==MotionEvent.ACTION_UP){
				LogTag.i(TAG, "乐器被点击了");
				playSounds(position, 0);
				HashMap<String,Object> behavior=new HashMap<String, Object>();
				behavior.put("behaviorFun", 11);
				readPluginInfo(22, behavior, mEntity.getId());
			}
			return true;
		}
	}
	
	/**
	 * After this call the pool is null, so pending load messages or overlay touches must not
	 * follow. A later overlay constructor rebuilds the queue.
	 */
	public void	release(){
		if(mSoundPool!=null){
			mSoundPool.release();
			mSoundPool=null;
		}
		if(queue!=null)
			queue.clear();
		queue=null;
	}
	
}
