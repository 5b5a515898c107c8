/*
 * Small dialog offering two email targets for a list of students. show stores the list and opens
 * the dialog. A tap on either option closes it and builds an ACTION_SENDTO mailto intent: the
 * student option addresses every student's email, and the parent option sets no recipients.
 * sendEmail records a statistic and starts the mail app; if that throws, it tries to open an email
 * account setup screen, and if that also fails it shows a toast.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.List;

public class SendEmailDialog {
	private Context mContext;
	private Dialog mDialog;
	private TextView mSendToParent;
	private TextView mSendToStudents;
	private List<Student> mStudents;
	
	public SendEmailDialog(Context context){
		mContext = context;
		
        mDialog = new Dialog(context, R.style.setdialog);
        Window dialogWindow = mDialog.getWindow();
        // Sizes the dialog window to its content.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mDialog.setCanceledOnTouchOutside(true);
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.monitor_sendemail, null);
        
        mSendToParent = (TextView)v.findViewById(R.id.monitor_send_to_parent);
        mSendToStudents = (TextView)v.findViewById(R.id.monitor_send_to_students);
        mDialog.setContentView(v);
        mSendToParent.setOnClickListener(onClickListener);
        mSendToStudents.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves both options. It dismisses the dialog before sending, so the dialog is
	 * gone when the mail screen opens.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.monitor_send_to_parent:
				dismiss();
				sendToParent();
				break;
			case R.id.monitor_send_to_students:
				dismiss();
				sendToStudents();
				break;
			}
		}
		
	};
	
	public void show(List<Student> students){
		this.mStudents = students;
		mDialog.show();
	}
	
	protected void sendToParent(){
		// A null or empty student list sends nothing.
		if (mStudents == null || mStudents.size() == 0){
			return ;
		}
		// No recipients are set here. The bare mailto: URI makes ACTION_SENDTO match email apps
		// only.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		sendEmail(intent);
	}
	
	protected void sendToStudents(){
		if (mStudents == null || mStudents.size() == 0){
			return ;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// One address per student, in list order. EXTRA_EMAIL expects a String array.
		int len = mStudents.size();
		String[] s = new String[len];
		
		for (int i = 0; i < len; ++i){
			Student student = mStudents.get(i);
			s[i] = student.getStudentEmail();
		}
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, s);
		
		sendEmail(intent);
	}
	
	private void sendEmail(Intent intent){
		
		try{
			// The statistic is recorded before starting the activity, so it is logged even when
			// starting then fails.
			StatisticDataUtil.readEmailInfo(ReaderPageView.PAGE_NUM_INDEX, System.currentTimeMillis());
			mContext.startActivity(intent);
		} catch (Exception e) {
			try {
				if (AndroidUtils.getAndroidSdkVersionCode() < 14){
					intent = new Intent();
					intent.setClassName("com.android.email", "com.android.email.activity.setup.AccountSetupBasics");
					intent.putExtra("FLOW_MODE", 1);
					mContext.startActivity(intent);
				} else {
					intent = new Intent("com.android.email.CREATE_ACCOUNT");
					intent.putExtra("FLOW_MODE", 0);
					mContext.startActivity(intent);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Toast.makeText(mContext, "\u60A8\u9700\u8981\u5148\u8BBE\u7F6E\u4E00\u4E2A\u672C\u5730\u7684\u90AE\u7BB1\u8D26\u6237\uFF0C\n\u624D\u80FD\u8FDB\u884C\u53D1\u90AE\u4EF6\u64CD\u4F5C\uFF01", Toast.LENGTH_SHORT).show();
			}
		}
				
	}	
	
	public void dismiss(){
		mDialog.dismiss();
	}
}
