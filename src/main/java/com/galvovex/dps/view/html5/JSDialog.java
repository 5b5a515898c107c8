/*
 * Dialog that hosts the handwriting annotation view in a frame sized like the parent's web view
 * layout. show opens the view either blank or with base64-decoded earlier data. The view reports
 * back through onClose, which renders a bitmap and passes it with the shapes to the
 * HandleWebRequest under its current id. onClose then dismisses the dialog and resets that id to
 * "0".
 */
package com.galvovex.dps.view.html5;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.view.annotation.AnnotationFactory;
import com.galvovex.dps.view.annotation.IJSAnnotationHelper;
import com.galvovex.dps.view.annotation.OnCloseListener;

public class JSDialog extends Dialog implements OnCloseListener {
    private Context mContext;
    private IJSAnnotationHelper mIjsView;
    private HandleWebRequest mParent;
    public JSDialog(Context context,HandleWebRequest parent) {
        super(context,R.style.handwritedialog);
        mContext = context;
        mParent = parent;
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(mParent.getWebViewLayout());
        mIjsView = AnnotationFactory.getJSAnnotationHelper(mContext,
        		frameLayout);
        setContentView(frameLayout);
        // Touches outside do not cancel the dialog, so it closes through onClose.
        this.setCanceledOnTouchOutside(false);
    }
    public void show(String objs){
    	if(objs==null || objs.equals("")){
    		mIjsView.open(this);
    	}else{
    		// A non-empty objs is base64 text that decodes to earlier annotation data, which the
    		// view reopens.
    		mIjsView.open(Base64.decode(objs), this);
    	}
    	show();
    }
	@Override
	public void onClose(boolean isPainted, boolean hasImage) {
		byte[] data =null;
		if(hasImage) {
			data = mIjsView.getBitmap(1F);
		} else {
			data = mIjsView.getBitmap(1F/3);
		}
		// With no bitmap, nothing is sent, but the dialog still closes and the id is still reset.
		if(data != null){
			mParent.updateHandwriteImage(mParent.getId(),data,
	        		mIjsView.getShapes(),isPainted,hasImage);
		}
    	dismiss();
    	// The reset comes only after the update, which still needs the current id.
    	mParent.setId("0");
	}
}
