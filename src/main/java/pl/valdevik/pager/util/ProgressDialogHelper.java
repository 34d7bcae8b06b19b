package pl.valdevik.pager.util;

import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressDialogHelper {

    private static final int STANDARD_TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Dismisses the dialog after the standard timeout, so it never stays up when no finish event
     * closes it.
     */
    public static void setStandardTimeout(final ProgressDialog dialog) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, STANDARD_TIMEOUT_MILLIS);
    }
}
