/*
 * Builds and shows a small loading dialog through the static show method, which is the only way to
 * create one because the constructor is private. show inflates the layout and hides the message
 * view when the message is null or empty. It then applies the cancelable flag and centers the
 * window with a light dim and a nearly transparent background. Finally it shows the dialog and
 * returns it so the caller can dismiss it later.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvotia.app.yms.R;

public class ProgressHud extends Dialog {


    private ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public static ProgressHud show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable) {
        ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);

        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }

        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // The attributes are written back with setAttributes so the window applies the new dim
        // amount.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        // Nearly transparent black background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x07000000));
        dialog.show();
        return dialog;
    }
}
