/*
 * Builds the confirm box for leaving the login as an AlertDialog whose two buttons do nothing but
 * forward the tap to the ExitDialogListener; what either choice does is left to the listener.
 */
package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import mail139.launcher.R;

/**
 * 退出登录确认框
 */
public class ExitAppDialogFragment extends DialogFragment {
    public interface ExitDialogListener {
        void doPositiveClick();

        void doNegativeClick();
    }

    private ExitDialogListener listener;

    /**
     * Must be called before the dialog is shown: both button handlers call listener without a null
     * check, so a tap with none set throws NullPointerException.
     */
    public void setExitDialogListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_login)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.doPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.doNegativeClick();
                    }
                })
                .create();
    }
}
