/*
 * Shows the app update alert and tracks download progress. showUpdateDialog reads the version, log
 * and update type from AppUpdateHelper and shows an alert whose positive button goes to
 * UpdateConfirmListener; a mandatory update (needUpdate 0) gets no later button and cannot be
 * cancelled. The confirm listener may create the progress dialog and fill the public view fields.
 * DownloadProgressListener then records each state in downloadState and calls updateProgress,
 * which sets the bar and posts a runnable to the activity's UI thread. The context passed to
 * create must be an Activity.
 */
package cn.evledex.maillauncher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.fmk.appupdate.DownloadCallback;
import cn.evledex.maillauncher.data.AppUpdateHelper;

import mail139.launcher.R;

public class UpdateDialogHelper {
    public Dialog progressDialog;
    public ProgressBar progressBar;
    public TextView versionText;// 版本显示
    Context context;
    public Button okButton;
    public Button cancelButton;
    Activity activity;
    AlertDialog updateDialog;

    /**
     * 0 means downloading, 1 timed out, 2 complete and -1 no progress yet; isDialogActive treats
     * only 2 as finished.
     */
    public int downloadState = -1;// 2下载完成    
    

    DialogInterface.OnClickListener positiveListener = new UpdateConfirmListener(this);    

    View.OnClickListener buttonListener = new AppUpdateClickListener(this);

    private UpdateDialogHelper(Context context){
    	this.context = context;
	    this.activity = (Activity)context;
    }
    
    public static final UpdateDialogHelper create(Context context){
    	return new UpdateDialogHelper(context);
    }
    
    public boolean isDialogActive(){
        // True while a progress dialog exists and no completion has been reported; for example, it
        // is still true after a timeout (state 1).
        return progressDialog != null && downloadState != 2;
    }
         
	private void showAlert(int requireUpdate, DialogInterface.OnClickListener positive, String title, String message, String positiveText) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    // Any value other than 0 counts as an optional update, which gets a later button.
	    if (requireUpdate == 0) {
	        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, positive);
	    } else {
	        builder.setTitle(title).setMessage(message).setNegativeButton(R.string.setting_later, new DismissDialogListener(this)).setPositiveButton(positiveText, positive);
	    }
	    updateDialog = builder.create();
	    if (requireUpdate == 0)
	        updateDialog.setCancelable(false);
	    updateDialog.show();
	}
	    
	
	// 显示更新对话框
    public void showUpdateDialog() {
    	final int needUpdate = AppUpdateHelper.getNeedUpdate();
        final StringBuilder builder = new StringBuilder();
		final String title = "发现新版本（" + AppUpdateHelper.getVersion() + "）\n";
        final String fixLog = "\n" + AppUpdateHelper.getLog();
        final String updateTip = activity.getString(R.string.label_update_tip);
        if (needUpdate == 0) {// 强制更新
        	builder.append(title);
            builder.append(fixLog);
            builder.append("\n本次更新为强制更新，建议现在升级，否则将导致客户端无法正常使用");            
            showAlert(needUpdate, positiveListener, updateTip, builder.toString(), "现在升级");
        } else {
            builder.append(title);
            builder.append(fixLog);
            showAlert(needUpdate, positiveListener, updateTip, builder.toString(), "现在升级");
        }
    }
    
	public void updateProgress(int state, int progress) {
        // Without a progress dialog, which UpdateConfirmListener builds only for mandatory
        // updates, every state is ignored, and unknown states are ignored too.
        if (progressDialog != null) {
            switch (state) {
            case 0:// 下载中
                progressBar.setProgress(progress);
                activity.runOnUiThread(new DownloadingRunnable(this));
                
                break;
            case 1:// 下载超时
                activity.runOnUiThread(new DownloadTimeoutRunnable(this));
                break;
            case 2:// 下载完成
                progressBar.setProgress(progress);
                activity.runOnUiThread(new DownloadCompleteRunnable(this));
                break;
            default:
                break;
            }
        }
    }
	
	/**
	 * An inner class, created with helper.new, so each instance reports to the helper that created
	 * it.
	 */
	class DownloadProgressListener extends DownloadCallback {
        @Override
        public void onProgress(int state, int progress) {
            // Recorded before updateProgress, so isDialogActive reflects the latest state even
            // when no dialog exists.
            downloadState = state;
            updateProgress(state, progress);
            Log.i("down1", "progress====" + progress);
        }
    }
}
