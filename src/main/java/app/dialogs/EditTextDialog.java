/*
 * Shows a titled input dialog with one text field, sized from stored screen preferences. onCreate
 * removes the title bar, then setupViews inflates the layout, sizes the window, installs an input
 * filter and wires the two buttons. Send reads the field and hides the keyboard. If the field is
 * empty it shows a toast; otherwise it passes the text and the stored targetView to the listener.
 * Send never dismisses the dialog, so the listener or caller must close it; Cancel only dismisses.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

import util.AppUtils;
import util.PrefHelper;

public class EditTextDialog extends Dialog {
    protected Context context;
    public OnConfirmListener listener;
    private EditText editText;
    private String text, title;
    private TextView targetView;

    public EditTextDialog(Context context, String title, TextView targetView, OnConfirmListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.targetView = targetView;
    }

    private void setupViews() {
        setContentView(R.layout.edittext_dialog);
        setupWindow();
        TextView label = findViewById(R.id.txt_title);
        label.setText(title);
        TextView btnSend = findViewById(R.id.btn_send);
        editText = findViewById(R.id.edtxt_value);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        // The current filters are copied so any already on the field are kept, and the
        // AlphanumericFilter built from specialChar is inserted at index 0 so it is applied before
        // them.
        ArrayList<InputFilter> currentFilters = new ArrayList<InputFilter>(Arrays.asList(editText.getFilters()));
        Character[] specialChar = {'.', '+', ' ', '(', ')', '[', ']', '-', '&', '/'};
        currentFilters.add(0, new AppUtils.AlphanumericFilter(specialChar));
        InputFilter[] newFilters = new InputFilter[currentFilters.size()];
        currentFilters.toArray(newFilters);
        editText.setFilters(newFilters);
        editText.setHint("Enter " + title);
        label.setPadding(15, 0, 0, 0);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = editText.getText().toString();
                AppUtils.hideKeyboard(context, v);

                // Only the length is tested, so input made only of spaces (space is an allowed
                // character) passes this check and is sent to the listener.
                if (text.length() <= 0) {
                    AppUtils.showToastText(context, "Please enter " + title);
                } else {
                    if (listener != null)
                        listener.onConfirm(text, targetView);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupWindow() {
        int width = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet")) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // On tablets the width is 80% of the stored screen width, for example 1080 * 80 / 100
            // = 864. Multiplying first matters, because 80 / 100 alone would truncate to 0 in
            // integer math.
            int finalWidth = width * 80 / 100;
            getWindow().setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setupViews calls setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
    }

    public interface OnConfirmListener {
        void onConfirm(String text, TextView targetView);
    }
}
