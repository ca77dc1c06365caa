/*
 * Shows a centered progress dialog. The message constructor inflates the progress layout, writes
 * the message into its title text view, makes the dialog non-cancelable and sets the window width
 * to three quarters of the display width. The other two constructors only remember the activity
 * and leave content and sizing to the caller. Every constructor casts the context to Activity, so
 * the context must be one.
 */
package cn.evledex.maillauncher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mail139.launcher.R;

/**
 * 进度提示弹框
 */
public class LoadingDialog extends Dialog  {
	private  String message;
	private TextView titleView;
	private int layoutId;
	private View  contentView;
	private Activity activity;
	
	public LoadingDialog(Context context){
		super(context);	
		activity =  (Activity)context;	
	}
	
	public LoadingDialog(Context context, int theme){
		super(context,theme);
		activity =  (Activity)context;	
	}
	
	public LoadingDialog(Context context, String message){
		super(context,R.style.dialogCustomer);	
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title		
		this.message = message;
		layoutId = R.layout.view_progress;
		contentView = LayoutInflater.from(context).inflate(layoutId, null);		
        this.setContentView(contentView);
        // Runs after contentView is assigned, so the override below writes into txt_title instead
        // of the window title.
        this.setTitle(this.message);
		// Must be set before applyWindowSize, which reads the display through it.
		activity =  (Activity)context;	
	    this.setCancelable(false);
	    applyWindowSize();
	}	
	
	@Override
	public void setTitle(CharSequence title)
	{
		// Only the message constructor inflates the layout with txt_title; the others keep the
		// dialog's own title.
		if (contentView == null) {
			super.setTitle(title);
			return;
		}
		titleView = (TextView)(contentView.findViewById(R.id.txt_title));
		titleView.setText(title);
	}
	
	
	//拿到主Activity的宽度，改写此对象的宽度  
    private void applyWindowSize()  
    {  
        Window window = getWindow();              
        WindowManager.LayoutParams wlp = window.getAttributes();  
        
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);//居中  
         
		Display display = activity.getWindowManager().getDefaultDisplay();
		// For example, a display 1080 pixels wide gives a dialog width of 810.
		wlp.width = (int) (display.getWidth() * 0.75); 
		window.setAttributes(wlp);  
    }  

}
