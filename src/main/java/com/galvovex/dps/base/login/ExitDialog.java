/*
 * Builds a wrap-content dialog from the exit layout and routes its two buttons through one shared
 * click listener. Confirming stops the download task, cancels the dialog and blanks the stored
 * login fields. It then resets the Client screen and monitor state, finishes the hosting activity
 * and ends the process. Cancelling only closes the dialog. The context passed in must be a
 * LoginActivity, because the confirm branch casts it to one.
 */
package com.galvovex.dps.base.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;

public class ExitDialog {
    private Dialog mDialog;
    private Context mContext;
    private TextView mOk, mCancle;

    public ExitDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.setdialog);
        Window window = mDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mDialog.setCanceledOnTouchOutside(true);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.exitout_dialog, null);
        mOk = (TextView) v.findViewById(R.id.exitout_ok_btn);
        mCancle = (TextView) v.findViewById(R.id.exitout_cancel_btn);
        mDialog.setContentView(v);
        mOk.setOnClickListener(onClickListener);
        mCancle.setOnClickListener(onClickListener);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The branch is chosen by the id of the tapped view, so both buttons can share this
            // one listener.
            switch (v.getId()) {
                case R.id.exitout_ok_btn:
                    DownloadFileManager.getInstance().closeDownloadTask();
                    mDialog.cancel();
                    clearUserInfos();
                    Client.setStudentNeedForScreen(false);
                    Client.initMonitorState();
                    ((LoginActivity) mContext).finish();
                    // The process ends here, so nothing after this call in the branch runs.
                    System.exit(0);
                    break;

                case R.id.exitout_cancel_btn:
                    mDialog.cancel();
                    break;
            }
        }

        private void clearUserInfos() {
            SharedPreferences sp = mContext.getSharedPreferences("data",
                    Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // The keys stay in the "data" file with empty values rather than being removed; the
            // settings screen uses the same file name.
            editor.putString("user_name", "");
            editor.putString("user_password", "");
            // commit writes synchronously, so the blanked values are stored before System.exit
            // ends the process.
            editor.commit();

        }
    };
}
