/*
 * Wraps a horizontal SeekBar in a LinearLayout and advances it one step per second through a
 * Handler while recording or playing. The caller sets max and state, then calls startRun. The
 * runnable reposts itself until the counter passes max, then resets the counter and acts on the
 * state. In recording state it shows a dialog whose buttons report 1 (save) or 3 (cancel). In
 * playing state it reports 2 directly. pauseRun keeps the counter, while stopRun resets it and the
 * bar to zero.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;

public class PlayerProgressBarView extends LinearLayout{
	private SeekBar progressBar;
	private int max=0;
	public final static int STATE_NONE=0x0;
	public final static int STATE_IS_RECORDING=0x1;
	public final static int STATE_IS_PLAYING=0x2;
	/**
	 * Holds one of the STATE_* values and decides the completion action. It returns to STATE_NONE
	 * after each finished run.
	 */
	private int currentState=0;
	private int currentProgress=0;
	private IOnProgressbarComplete mOnProgressbarComplete;
	/**
	 * The Handler binds to the thread that creates the view, so every tick runs there.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// The value is shown before it is incremented. With max 3, ticks show 0, 1, 2, 3 about
			// a second apart, then the counter reaches 4 > 3 and the run ends.
			progressBar.setProgress(currentProgress);
			currentProgress++;
			if(currentProgress<=max){
				handler.postDelayed(runnable, 1000);
			}else{
				handler.removeCallbacks(runnable);
				// The next startRun begins from zero, while the bar keeps showing the last value.
				currentProgress=0;
				if(currentState==STATE_IS_RECORDING){//录制模式，如果录音时间达到了最大值，弹出对话框进行提示
					LogTag.i("show dialog", "nihao");
					showConfirmDialog();
				}else if(currentState==STATE_IS_PLAYING){
					// A listener must be set before a playing run ends, because it is called
					// without a null check.
					mOnProgressbarComplete.onComplete(2);//播放模式
				}
				currentState=STATE_NONE;
			}
		}
	};
	
	
	public  PlayerProgressBarView(Context context) {
		super(context);
		// Passes the horizontal progress bar style attribute so the SeekBar draws as a bar.
		progressBar=new SeekBar(context,null,android.R.attr.progressBarStyleHorizontal);
		this.context=context;
		setLayout();
		// max is 0 until setMax is called, so an early startRun ends on its second tick.
		progressBar.setMax(max);
		progressBar.setProgress(currentProgress);
	}
	
	private void setLayout() {
		setBackgroundColor(Integer.MIN_VALUE);
		setBackgroundResource(R.drawable.progressbar_h_bg);
		// The bar fills the width, is 10 px tall, sits centered vertically and has 10 px side
		// margins.
		LinearLayout.LayoutParams layoutParamsBar=new LayoutParams(LayoutParams.FILL_PARENT,10);
		layoutParamsBar.gravity=Gravity.CENTER_VERTICAL;
		layoutParamsBar.leftMargin=10;
		layoutParamsBar.rightMargin=10;
		progressBar.setBackgroundResource(R.drawable.player_progress_bg);
		addView(progressBar, layoutParamsBar);
	}
	
	
	
	public void setOnSeekBarChanged(SeekBar.OnSeekBarChangeListener seekBarChangeListener){
		progressBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}
	
	
	/**
	 * Sets both the counter and the bar, so a running or resumed tick continues from this value.
	 */
	public void setCurrentProgress(int progress){
		currentProgress=progress;
		progressBar.setProgress(progress);
	}
	
	/**
	 * A max below the current counter makes the next tick end the run.
	 */
	public void setMax(int max){
		progressBar.setMax(max);
		this.max=max;
	}
	
	public void setState(int state){
		currentState=state;
	}
	
	public int getState(){
		return currentState;
	}
	
	/**
	 * Posting while already running queues a second copy, which then advances twice per second.
	 * Call pauseRun or stopRun first.
	 */
	public void startRun(){
		handler.post(runnable);
	}
	
	public void stopRun(){
		handler.removeCallbacks(runnable);
		currentProgress=0;
		progressBar.setProgress(currentProgress);
	}
	
	public void pauseRun(){
		handler.removeCallbacks(runnable);
	}
	
	public void	destory(){
		if(handler!=null)
			handler.removeCallbacks(runnable);
		stopRun();
	}
	
	/**
	 * Kept for building the dialog and reading its button strings.
	 */
	private Context context;
	private void showConfirmDialog(){
			AlertDialog.Builder dialog =new AlertDialog.Builder(context);
			dialog.setIcon(android.R.drawable.alert_light_frame);
			dialog.setTitle("需要保存录音文件吗?");
			dialog.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Save reports 1. The neutral button below reports 3.
					mOnProgressbarComplete.onComplete(1);
					dialog.cancel();
				}
			});
			dialog.setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mOnProgressbarComplete.onComplete(3);
				}
			});
			dialog.create();
			dialog.show();
	}
	
	public interface IOnProgressbarComplete{
		void onComplete(int state);
	}
	
	
	public void	 setOnProgressCompleteListener(IOnProgressbarComplete listener){
		mOnProgressbarComplete=listener;
	}
}
