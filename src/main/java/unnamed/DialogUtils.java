package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.zalvonor.sotv.MyApp;

/**
 * The app's dialogs (progress, alert, confirm) and transient messages (toasts). Everything runs
 * on the main thread; calls from other threads are posted there.
 */
public class DialogUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ProgressDialog progressDialog;
    private static Toast toast;

    /** Finishes the activity that owns the clicked dialog. */
    public static DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity owner = dialog instanceof Dialog ? ownerOf(((Dialog) dialog).getContext()) : null;
            if (owner != null) {
                owner.finish();
            }
        }
    };

    private static Activity ownerOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static boolean isGone(Activity a) {
        return a == null || a.isFinishing() || a.isDestroyed();
    }

    /** Shows the one progress dialog over a (updates its texts when it is already shown there). */
    public static void showProgress(final Activity a, final String title, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isGone(a)) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing() && ownerOf(progressDialog.getContext()) == a) {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(msg);
                    return;
                }
                dismissNow();
                progressDialog = new ProgressDialog(a);
                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public static void dismissProgress() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private static void dismissNow() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isGone(ownerOf(progressDialog.getContext()))) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /** A message with one 确定 button. */
    public static void showAlert(Activity a, String title, String msg, DialogInterface.OnClickListener ok) {
        showButtons(a, title, msg, ok, false, null);
    }

    /** A question with 确定 (ok) and 取消 (just closes the dialog). */
    public static void showConfirm(Activity a, String title, String msg, DialogInterface.OnClickListener ok) {
        showConfirm(a, title, msg, ok, null);
    }

    /** A question with 确定 (ok) and 取消 (cancel). */
    public static void showConfirm(Activity a, String title, String msg, DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel) {
        showButtons(a, title, msg, ok, true, cancel);
    }

    /** A dialog with 确定, and 取消 when withCancel; back does not close it. */
    private static void showButtons(final Activity a, final String title, final String msg,
                                    final DialogInterface.OnClickListener ok, final boolean withCancel,
                                    final DialogInterface.OnClickListener cancel) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isGone(a)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(a)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", ok);
                if (withCancel) {
                    builder.setNegativeButton("取消", cancel);
                }
                builder.show();
            }
        });
    }

    /** A transient message (toast) of the usual long length. */
    public static void showMessage(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /** A transient message (toast), long when isLong and short otherwise. */
    public static void showMessage(String msg, boolean isLong) {
        showToast(msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /** A short transient message (toast). */
    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /** Replaces the toast shown last, if any, with msg. */
    private static void showToast(final String msg, final int length) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(MyApp.getAppContext(), msg, length);
                toast.show();
            }
        });
    }

    /** A short transient message (toast) of a string resource. */
    public static void showToastResource(int resId) {
        showToast(MyApp.getAppContext().getString(resId));
    }
}
