/*
 * Shows or hides one ProgressDialog on demand through direct calls.
 */
package apputil;

import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressHandler extends Handler {

    private ProgressDialog progressDialog;

    public ProgressHandler(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * With b true the dialog is shown only if hidden, so a dialog already on screen keeps its old
     * message. With b false it is dismissed only if showing.
     */
    public void showProgress(String strMsg, boolean b) {
        if (b) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(strMsg);
                progressDialog.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
