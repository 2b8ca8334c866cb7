package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.branevio.earn.R;

public class UiUtils {

    /** A spinner that can't be cancelled. */
    public static Dialog loadingDialog(Activity activity) {
        Dialog dialog = customDialog(activity, R.layout.loading, 0.5F);
        dialog.setCancelable(false);
        return dialog;
    }

    /** A dialog showing the layout, the screen behind it dimmed by dimAmount. */
    public static Dialog customDialog(Activity activity, int layout, float dimAmount) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setDimAmount(dimAmount);
        return dialog;
    }

    /** Shows the retry dialog, made once and reused, whose button runs the latest action. */
    public static Dialog retryDialog(Dialog dialog, Activity activity, Runnable action) {
        AlertDialog retry = dialog != null ? (AlertDialog) dialog : new AlertDialog.Builder(activity)
                .setMessage(R.string.no_connection).setCancelable(false).create();
        retry.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.retry), (d, which) -> action.run());
        retry.show();
        return retry;
    }

    /** Shows the text with an OK button, which closes the screen too when finish is true. */
    public static void showMessage(Activity activity, String text, boolean finish) {
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (finish) {
                        activity.finish();
                    }
                }).show();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
