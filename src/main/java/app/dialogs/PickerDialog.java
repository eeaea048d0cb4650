/*
 * Shows a dialog whose gallery and camera buttons report the choice to a PickerListener. onCreate
 * removes the title bar, then setupViews inflates the layout, sizes the window and wires both
 * buttons. Each button calls its listener method only when a listener is set. Neither button
 * dismisses the dialog, so the listener or caller must close it. The window fills the width on
 * phones and takes 80% of the stored screen width on tablets.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;

import util.PrefHelper;

public class PickerDialog extends Dialog {
    protected Context context;
    public PickerListener listener;

    public PickerDialog(Context context, PickerListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void setupWindow() {
        int width = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet")) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // The tablet flag and width come from preferences, not from the current display; a
            // stored width of 1600 gives 1600 * 80 / 100 = 1280 px.
            int finalWidth = width * 80 / 100;
            getWindow().setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setupViews() {
        setContentView(R.layout.piker_dialog);
        setupWindow();
        TextView txtTitle = findViewById(R.id.txt_title);
        TextView txtMsg = findViewById(R.id.txt_msg);
        TextView btnGallery = findViewById(R.id.btn_gallery);
        TextView btnCamera = findViewById(R.id.btn_camera);
        // Title and message are aligned to the start edge, with 15 px of left padding set in
        // pixels by setPadding.
        txtTitle.setGravity(Gravity.START);
        txtMsg.setGravity(Gravity.START);
        txtMsg.setPadding(15, 0, 0, 0);
        txtTitle.setPadding(15, 0, 0, 0);

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGallery();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCamera();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
    }

    public interface PickerListener {
        void onGallery();

        void onCamera();
    }
}
