/*
 * Builds in code a dialog where a student types a question and sends it to BroadcastService. The
 * constructor places and sizes the window, builds the views, and only then attaches the button
 * listeners, because the buttons do not exist until the layout is built. Send with empty text only
 * shows a toast. Otherwise it starts BroadcastService with the STUDENT_QUESTTION ordinal and the
 * text, clears the field and dismisses. Cancel dismisses without clearing, so unsent text is still
 * there when the dialog is shown again.
 */
package com.galvovex.dps.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.founderclass.R;

public class AskQuestionDialog {

	

	private Dialog mDialog;
	private Button mCancleBtn;
	private Button mSendBtn;
	private TextView nullText;
	private EditText content; 
	private RelativeLayout bgLayout;
	private LinearLayout btnsLinearLayout;
	private RelativeLayout.LayoutParams relativeParams;
	private RelativeLayout.LayoutParams btnsParams;
	private RelativeLayout.LayoutParams contentParams;
	
	private Context context;
	public static final String ASK_QUESTION = "question";
	
	public AskQuestionDialog(Context context) {
		this.context = context;
		mDialog = new Dialog(context,R.style.dialog);
 		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();     
		// These are pixel offsets applied relative to the window's gravity position.
		wl.x = -30; 
		wl.y = 20; 

        window.setAttributes(wl);

		// setFlags changes only the bits in the mask, here FLAG_FORCE_NOT_FULLSCREEN, so that flag
		// is cleared. FLAG_FULLSCREEN lies outside the mask and is not added.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
		WindowManager.LayoutParams.WRAP_CONTENT);

		
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// This must run before the listeners below, since it creates mCancleBtn and mSendBtn.
		initialnizedLayout();
		
		mCancleBtn.setOnClickListener(new OnClickListener() {
			

			public void onClick(View v) {
				destory();
			}
		});
		
		mSendBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// The text is read when the button is clicked, not when the dialog is built.
				String question = content.getText().toString();
				if(question.equals("")||question==null){
					Toast.makeText(context, "文本不能为空", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(context, BroadcastService.class);
					// The command goes as the enum's ordinal int under the "broadcast_service"
					// key; the question text goes under ASK_QUESTION.
					intent.putExtra("broadcast_service", BroadcastCommand.STUDENT_QUESTTION.ordinal());
					intent.putExtra(ASK_QUESTION, question);
					context.startService(intent);
					// Clearing before dismissing means the next show starts empty, but only on
					// this send path.
					clear();
					mDialog.dismiss();
					Toast.makeText(context, "发送成功",Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	private void initialnizedLayout() { 
		
		// Root layout parameters, passed to setContentView at the end of this method.
		relativeParams =new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,   
		   		LayoutParams.FILL_PARENT); 
	
		bgLayout = new RelativeLayout(context);
		bgLayout.setBackgroundResource(R.drawable.bg);
		
		
		btnsParams =new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,   
		   		50); 
		contentParams =new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,   
		   		LayoutParams.FILL_PARENT); 
		
		
		
		
		btnsLinearLayout = new LinearLayout(context);
		// The fixed id lets contentParams place the text field BELOW this bar later in this
		// method.
		btnsLinearLayout.setId(100);
		btnsLinearLayout.setBackgroundColor(Color.DKGRAY);
		// setBackgroundResource replaces the drawable set by the DKGRAY color on the line above,
		// so the shape drawable is what shows.
		btnsLinearLayout.setBackgroundResource(R.drawable.btnshape);
		btnsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnsLinearLayout.setPadding(15, 5, 0, 0);
		nullText = new TextView(context);
		// An empty 200 px wide view that works as a spacer between the send and cancel buttons.
		nullText.setWidth(200);
		
		
		mSendBtn =new Button(context);
		mSendBtn.setTextColor(Color.WHITE);
		mSendBtn.setBackgroundResource(R.drawable.shape);
		mSendBtn.setText("发送");
		mSendBtn.setHeight(40);
		mSendBtn.setWidth(70);
		btnsLinearLayout.addView(mSendBtn);
		btnsLinearLayout.addView(nullText);
		mCancleBtn = new Button(context);
		mCancleBtn.setTextColor(Color.WHITE);
		mCancleBtn.setBackgroundResource(R.drawable.shape);
		mCancleBtn.setText("取 消");
		mCancleBtn.setHeight(40);
		mCancleBtn.setWidth(70);
		btnsLinearLayout.addView(mCancleBtn);
		
		content = new EditText(context);
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setGravity(Gravity.TOP);//从左上角输入文字
		
		content.setBackgroundResource(R.drawable.lrcshape);
		content.setTextSize(20);
		content.setHeight(110);
		content.setWidth(LayoutParams.FILL_PARENT);
		btnsParams.addRule(RelativeLayout.ALIGN_TOP);
		contentParams.addRule(RelativeLayout.BELOW, btnsLinearLayout.getId());
		// With BELOW and ALIGN_PARENT_BOTTOM, the text field fills the space from under the button
		// bar to the bottom of the dialog.
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bgLayout.addView(btnsLinearLayout,btnsParams);
		bgLayout.addView(content,contentParams);
		mDialog.setContentView(bgLayout,
				relativeParams);
	}


	public void show() {
		// The guard makes repeated show() calls harmless while the dialog is open.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	public void clear(){
		if(content!=null){
			content.setText("");
		}
	}
	
	public boolean isShow() {
		return mDialog.isShowing();
	}

	/**
	 * This only dismisses and keeps the typed text, unlike the send path, which clears it.
	 */
	public void destory() {
		mDialog.dismiss();
	}
	
}
