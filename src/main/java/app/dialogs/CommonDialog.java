/*
 * Builds many kinds of app dialog from one Dialog subclass. Each constructor stores the inputs and
 * the listener for one kind. onCreate then switches on dialogType to a setup method, which
 * inflates a layout, sizes the window from stored screen-size preferences and wires its views to
 * that listener. Typed input (login, OTP, email, remarks, amount, reason) is checked inside the
 * click and editor handlers before any callback runs. The yard picker loads cached yards from
 * YmsDatabaseHelper or fetches them through YardFetchCallback, whose helper runnables write back
 * into the package-visible yard fields and call showListView or showEmptyList. The public methods
 * setOtpMessage, setProgressVisibility and showDownloadLink act only on views bound during
 * onCreate, so they take effect once the dialog has been created or shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.widgets.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.audit.model.ClientConfig;
import app.audit.model.CodeNameEntry;
import app.audit.model.ImageInfo;
import app.audit.model.StatusHolder;
import app.audit.model.StockCounts;
import app.audit.model.VehicleCountItem;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;

import app.ui.ClientChoiceAdapter;
import app.ui.ClientListAdapter2;
import app.ui.LanguageAdapter;
import app.ui.SelectionAdapter;
import app.ui.VehicleCountAdapter;
import app.ui.YardStockAdapter;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * Every instance serves one DialogType. Fields that the chosen constructor and setup method don't
 * touch keep their Java defaults or their initializers, so a setup method may only read the fields
 * its own constructor fills.
 */
public class CommonDialog extends Dialog {
    /**
     * The constructor's context, used for toasts, colors, Glide, string resources and starting the
     * PDF viewer. It is protected, which also gives package access, so YardFetchCallback can toast
     * with it.
     */
    protected Context context;
    /**
     * countText is shared by two dialog kinds: it holds the yard label in the yard-stock dialog
     * and the count value in the vehicle-count dialog.
     */
    private String title, message, countText;
    private String positiveText, cancelText;
    private TextView titleText, messageText;
    private TextView positiveButton, cancelButton;
    private EditText searchEditText;
    private TextView emptyText;
    /**
     * Package-private so that YardListRefresh, in the same package, can attach a new adapter to
     * it; it is bound only by setupTvsYardDialog.
     */
    ListView yardListView;
    /**
     * Created in setupTvsYardDialog and used there and by YardParseTask to clear, save and reload
     * cached yards; it stays null for every other dialog type.
     */
    protected YmsDatabaseHelper yardDatabase;
    /**
     * The YardParseTask replaces this list on a background run, and YardListRefresh then reads it
     * when rebuilding the adapter.
     */
    List<CodeNameEntry> yardList;
    private TextView searchCancelButton, okButton;
    /**
     * The empty default hides the redeem message; an amount submitted in the redeem dialog is
     * compared against Integer.parseInt of this value.
     */
    private String maxRewardPoints = "";
    private OnRedeemListener redeemListener;
    private OnOtpListener otpListener;
    private OnYesNoListener yesNoListener;
    private OnItemSelectListener itemSelectListener;
    private OnStockCountListener stockCountListener;
    private OnReasonListener reasonListener;
    private OnYardSelectListener yardSelectListener;
    private OnLoginListener loginListener;
    private OnLanguageListener languageListener;
    private OnSignatureListener signatureListener;
    private OnReleaseLetterListener releaseLetterListener;
    private OnRemarksListener remarksListener;
    /**
     * Chosen by the constructor; onCreate switches on it to pick exactly one setup method.
     */
    private DialogType dialogType;
    private StockCounts stockCounts;

    private List<ClientConfig> clientList;
    private List<String> languageList;
    /**
     * The search watcher and the OK button read this field on every use, so the adapter that
     * YardListRefresh assigns later takes over from the placeholder without re-registering
     * listeners.
     */
    SelectionAdapter yardAdapter;
    private ImageView closeImage;
    private ProgressBar progressBar;
    private OnEmailListener emailListener;
    private EditText usernameEditText, passwordEditText;
    private OnConfirmListener confirmListener;
    private ImageView loginSubmitImage;
    /**
     * contractNo and ymsId are shown in the headers of the signature, repo kit, LPR,
     * release-letter and cancel dialogs; docType, docNumber and kycDocUrl are read only by the KYC
     * dialog.
     */
    private String contractNo, ymsId, docType, docNumber, kycDocUrl;
    private String username, loginTitle, repoKitName, releaseFlag;
    private TextView resendOtpButton, submitOtpButton, otpMessageText;
    private EditText otpEditText;
    /**
     * An empty value hides the OTP message line; only the otpMessage constructor sets it.
     */
    private String otpMessage = "";
    /**
     * This flag controls the resend button in the OTP dialog. It stays false unless a constructor
     * sets it, and the otpMessage constructor always sets it to true.
     */
    private boolean resendEnabled = false;
    /**
     * Bound only by setupReleaseLetterDialog, so showDownloadLink and showDownloadDetails do
     * nothing for other dialog types.
     */
    private LinearLayout proceedLayout, downloadLayout;
    private TextView fileLocationText, fileLinkText;
    private List<ImageInfo> yardStockItems;
    private OnYardStockListener yardStockListener;
    private List<StatusHolder> monthItems;
    /**
     * Passed unchanged to ClientChoiceAdapter so it can mark the current month.
     */
    private int selectedMonthIndex;
    private List<VehicleCountItem> vehicleItems;
    /**
     * A color resource id, resolved with ContextCompat.getColor for the vehicle table header, so
     * it must name a color resource.
     */
    private int headerColorRes;
    private String stockTitle;
    private OnVehicleCountListener vehicleCountListener;
    private EditText reasonEditText;

    /**
     * For the single-button alerts (ERROR_TYPE, INFO_TYPE), which read title, message and
     * positiveText. title must not be null because setupSingleButton calls title.length(), and an
     * empty title hides the title view.
     */
    public CommonDialog(Context context, DialogType type, String title, String message,
                        String positiveText, OnConfirmListener confirmListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        dialogType = type;
        this.confirmListener = confirmListener;
    }

    /**
     * Sets only the two button labels and yesNoListener, which is all setupQrCodeDialog reads.
     * title and message stay null, so the setupDoubleButtons types need the overload below.
     */
    public CommonDialog(Context context, DialogType type, String cancelText, String positiveText,
                        OnYesNoListener yesNoListener) {
        super(context);
        this.context = context;
        this.positiveText = positiveText;
        this.cancelText = cancelText;
        dialogType = type;
        this.yesNoListener = yesNoListener;
    }

    /**
     * Fills everything setupDoubleButtons reads, for CUSTOM_TYPE and SCAN_TYPE. title must be
     * non-null, and an empty title hides the title view.
     */
    public CommonDialog(Context context, DialogType type, String title, String message, String cancelText,
                        String positiveText, OnYesNoListener yesNoListener) {
        super(context);
        this.context = context;
        this.message = message;
        this.title = title;
        this.positiveText = positiveText;
        this.cancelText = cancelText;
        dialogType = type;
        this.yesNoListener = yesNoListener;
    }

    /**
     * For CLIENT_LOGIN. The header shows "Login to " plus loginTitle, and a non-empty username is
     * prefilled and locked. username must not be null, since setupClientLogin calls isEmpty on it.
     */
    public CommonDialog(Context context, DialogType type, String loginTitle, String username,
                        OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        dialogType = type;
        this.loginTitle = loginTitle;
        this.username = username;
    }

    /**
     * For SIGNATURE_TYPE. Each of ymsId and contractNo labels the pad only when it is non-empty,
     * and neither may be null.
     */
    public CommonDialog(Context context, DialogType type, String ymsId, String contractNo,
                        OnSignatureListener signatureListener) {
        super(context);
        this.context = context;
        this.signatureListener = signatureListener;
        dialogType = type;
        this.ymsId = ymsId;
        this.contractNo = contractNo;
    }

    /**
     * For LOGIN_TYPE, which onCreate routes to setupClientSelection: clientList feeds the adapter
     * and the tapped row position goes to itemSelectListener.
     */
    public CommonDialog(Context context, DialogType type, List<ClientConfig> clientList,
                        OnItemSelectListener itemSelectListener) {
        super(context);
        this.context = context;
        this.itemSelectListener = itemSelectListener;
        this.clientList = clientList;
        dialogType = type;
    }

    /**
     * For MONTH_TYPE, which lists monthItems with selectedMonthIndex marked and reports the tapped
     * row position.
     */
    public CommonDialog(Context context, DialogType type, List<StatusHolder> monthItems, int selectedMonthIndex,
                        OnItemSelectListener itemSelectListener) {
        super(context);
        this.context = context;
        this.itemSelectListener = itemSelectListener;
        this.monthItems = monthItems;
        this.selectedMonthIndex = selectedMonthIndex;
        dialogType = type;
    }

    /**
     * For ASSET_EDIT_REQUEST. The entered reason, or the cancel, goes to reasonListener.
     */
    public CommonDialog(Context context, DialogType type, String title, String cancelText, String positiveText,
                        OnReasonListener reasonListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.cancelText = cancelText;
        this.positiveText = positiveText;
        this.reasonListener = reasonListener;
        dialogType = type;
    }

    /**
     * For MMFSL_SELECT_LANGUAGE. The tapped row position of languageList goes to languageListener,
     * and the dialog stays open.
     */
    public CommonDialog(Context context, DialogType type, List<String> languageList,
                        OnLanguageListener languageListener) {
        super(context);
        this.context = context;
        this.languageList = languageList;
        this.languageListener = languageListener;
        dialogType = type;
    }

    /**
     * Shared by REPO_KIT and LPR_EDIT_REGNO_DIALOG, which both report through emailListener. Only
     * the repo kit layout reads repoKitName, and an empty name there falls back to string
     * resources.
     */
    public CommonDialog(Context context, DialogType type, String repoKitName, String ymsId, String contractNo,
                        OnEmailListener emailListener) {
        super(context);
        this.context = context;
        this.emailListener = emailListener;
        this.repoKitName = repoKitName;
        this.ymsId = ymsId;
        this.contractNo = contractNo;
        dialogType = type;
    }

    /**
     * For RELEASE_LETTER. A releaseFlag of "1" in any case shows the proceed row at once; any
     * other value keeps it hidden until showDownloadLink reveals it. releaseFlag must not be null.
     */
    public CommonDialog(Context context, DialogType type, String ymsId, String contractNo, String releaseFlag,
                        OnReleaseLetterListener releaseLetterListener) {
        super(context);
        this.context = context;
        this.releaseLetterListener = releaseLetterListener;
        dialogType = type;
        this.ymsId = ymsId;
        this.contractNo = contractNo;
        this.releaseFlag = releaseFlag;
    }

    /**
     * For STOCK_DETAIL_DIALOG. The same stockCounts object is returned to the listener with
     * whichever row was tapped.
     */
    public CommonDialog(Context context, DialogType type, StockCounts stockCounts,
                        OnStockCountListener stockCountListener) {
        super(context);
        this.context = context;
        this.stockCounts = stockCounts;
        dialogType = type;
        this.stockCountListener = stockCountListener;
    }

    /**
     * For REPO_OR_YARD_CANCEL_REQUEST. title labels the header button, positiveText labels the
     * submit button, and trimmed non-empty remarks go to remarksListener.
     */
    public CommonDialog(Context context, DialogType type, String title, String ymsId,
                        String contractNo, String positiveText, OnRemarksListener remarksListener) {
        super(context);
        this.context = context;
        this.remarksListener = remarksListener;
        this.title = title;
        this.ymsId = ymsId;
        this.contractNo = contractNo;
        this.positiveText = positiveText;
        dialogType = type;
    }

    /**
     * For MFC_REWARD_POINTS_REDEEM_DIALOG. maxRewardPoints is both displayed and used as the upper
     * bound for the entered amount.
     */
    public CommonDialog(Context context, DialogType type, String maxRewardPoints,
                        OnRedeemListener redeemListener) {
        super(context);
        this.context = context;
        this.maxRewardPoints = maxRewardPoints;
        this.redeemListener = redeemListener;
        dialogType = type;
    }

    /**
     * For TVS_YARD. No other input is needed, because the yards come from the local cache or from
     * fetchYards.
     */
    public CommonDialog(Context context, DialogType type, OnYardSelectListener yardSelectListener) {
        super(context);
        this.context = context;
        this.yardSelectListener = yardSelectListener;
        dialogType = type;
    }

    /**
     * For YARD_STOCK_DIALOG. yardLabel is stored in countText and shown in the header, and each
     * row action reports its position and ImageInfo.
     */
    public CommonDialog(Context context, DialogType type, String yardLabel,
                        List<ImageInfo> yardStockItems, OnYardStockListener yardStockListener) {
        super(context);
        this.context = context;
        this.countText = yardLabel;
        this.yardStockItems = yardStockItems;
        dialogType = type;
        this.yardStockListener = yardStockListener;
    }

    /**
     * For OTP_TYPE with an explicit resend choice. otpMessage keeps its empty default, so the
     * message line is hidden.
     */
    public CommonDialog(Context context, DialogType type, boolean resendEnabled,
                        OnOtpListener otpListener) {
        super(context);
        this.context = context;
        this.otpListener = otpListener;
        dialogType = type;
        this.resendEnabled = resendEnabled;
    }

    /**
     * An OTP dialog with resendEnabled left false and an empty otpMessage, so both the resend
     * button and the message line are hidden.
     */
    public CommonDialog(Context context, DialogType type, OnOtpListener otpListener) {
        super(context);
        this.context = context;
        this.otpListener = otpListener;
        dialogType = type;
    }

    /**
     * For KYC_DETAIL_DIALOG. "NA" in docType or docNo leaves that field blank, and "NA" or empty
     * kycDocUrl skips the image load; none of the three may be null.
     */
    public CommonDialog(Context context, DialogType type, String contractNo, String docType, String docNo,
                        String kycDocUrl, OnConfirmListener confirmListener) {
        super(context);
        this.context = context;
        dialogType = type;
        this.contractNo = contractNo;
        this.docType = docType;
        docNumber = docNo;
        this.kycDocUrl = kycDocUrl;
        this.confirmListener = confirmListener;
    }

    /**
     * For VEHICLE_COUNT_DIALOG. title becomes stockTitle, shown as the label and handed back with
     * the selected item; count is shown next to it.
     */
    public CommonDialog(Context context, DialogType type, int headerColorRes, String title,
                        String count, List<VehicleCountItem> vehicleItems,
                        OnVehicleCountListener vehicleCountListener) {
        super(context);
        this.context = context;
        stockTitle = title;
        countText = count;
        this.vehicleItems = vehicleItems;
        dialogType = type;
        this.headerColorRes = headerColorRes;
        this.vehicleCountListener = vehicleCountListener;
    }

    /**
     * An OTP dialog that shows otpMessage above the input and always shows the resend button.
     */
    public CommonDialog(Context context, DialogType type, String otpMessage, OnOtpListener otpListener) {
        super(context);
        this.context = context;
        this.otpListener = otpListener;
        dialogType = type;
        this.otpMessage = otpMessage;
        resendEnabled = true;
    }

    /**
     * The transparent window background lets the layout's own shape show. The width is 80% of the
     * stored screen width, multiplied before dividing, so 1080 px gives 1080*80/100 = 864 px; the
     * height wraps the content.
     */
    private void setupClientSelection() {
        setContentView(R.layout.client_selection_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = findViewById(R.id.listview);
        // A tap forwards the row position only; the dialog is not dismissed here, so the listener
        // must close it.
        listView.setAdapter(new ClientListAdapter2(getContext(), clientList,
                new ClientListAdapter2.ClientSelectListener() {
                    @Override
                    public void onClientSelected(int position) {
                        if (itemSelectListener != null)
                            itemSelectListener.onItemSelected(position);
                    }
                }));
    }

    /**
     * Reuses the client-selection layout and only replaces its header text, so both lists share
     * the same size and animation.
     */
    private void setupMonthSelection() {
        setContentView(R.layout.client_selection_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView headerTitle = findViewById(R.id.txt_title);
        ListView listView = findViewById(R.id.listview);
        headerTitle.setText("Select Month");
        listView.setAdapter(new ClientChoiceAdapter(getContext(), monthItems, selectedMonthIndex,
                new ClientChoiceAdapter.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position) {
                        if (itemSelectListener != null)
                            itemSelectListener.onItemSelected(position);
                    }
                }));
    }

    /**
     * Uses the slide animation instead of the fade used by the list dialogs. The width is 80% of
     * the stored screen width.
     */
    private void setupClientLogin() {
        setContentView(R.layout.client_login_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeImage = findViewById(R.id.closeIv);
        progressBar = findViewById(R.id.dialog_progress);
        Button titleButton = findViewById(R.id.title_bn);
        titleButton.setText("Login to " + loginTitle);
        usernameEditText = findViewById(R.id.login_username_et);
        passwordEditText = findViewById(R.id.login_password_et);
        loginSubmitImage = findViewById(R.id.loginSubmitIv);
        // A known username is shown and disabled, so only the password can be typed.
        // setProgressVisibility can re-enable this field later.
        if (!username.isEmpty()) {
            usernameEditText.setText(username);
            usernameEditText.setEnabled(false);
        }

        // Dismisses before notifying, so onCancel runs with the dialog already closing.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (loginListener != null)
                    loginListener.onCancel();
            }
        });

        loginSubmitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the username field. Both values are trimmed, and the username
                // is checked first, so at most one toast appears per attempt.
                String username = usernameEditText.getText().toString().trim();
                String pass = passwordEditText.getText().toString().trim();
                if (username.equals(""))
                    AppUtils.showToastText(context, "Please Enter Username");
                else if (pass.equals(""))
                    AppUtils.showToastText(context, "Please Enter Password");
                else {
                    if (loginListener != null)
                        loginListener.onLoginSubmitted(username, pass);
                }
            }
        });

        // Pressing Enter or the IME Done action submits the same way as the image button.
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String username = usernameEditText.getText().toString().trim();
                    String pass = passwordEditText.getText().toString().trim();
                    if (username.equals(""))
                        AppUtils.showToastText(context, "Please Enter Username");
                    else if (pass.equals(""))
                        AppUtils.showToastText(context, "Please Enter Password");
                    else {
                        if (loginListener != null)
                            loginListener.onLoginSubmitted(username, pass);
                    }
                }
                return false;
            }
        });
    }

    /**
     * CUSTOM_TYPE keeps setupDoubleButtons' green positive and red cancel colors, unlike the scan
     * variant.
     */
    private void setupCommonAlert() {
        setContentView(R.layout.common_alert_dialog);
        applyDialogWindowSize();
        setupDoubleButtons();
    }

    /**
     * Phones get a full-width window. Tablets, as flagged by the stored preference, get 80% of the
     * stored width, e.g. 1600 px gives 1280 px. The height always wraps the content.
     */
    private void applyDialogWindowSize() {
        int deviceWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet")) {
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else {
            getWindow().setLayout(deviceWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Removing the button background leaves only red text, which is the one difference from the
     * info dialog sharing this layout.
     */
    private void setupErrorDialog() {
        setContentView(R.layout.error_dialog);
        applyDialogWindowSize();
        setupSingleButton();
        positiveButton.setBackgroundResource(0);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.red));
    }

    /**
     * Renders the view at its current laid-out size into a new ARGB_8888 bitmap, which takes 4
     * bytes per pixel, e.g. 800x400 is 1,280,000 bytes. Bitmap.createBitmap rejects a zero width
     * or height, so call it only after layout.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        // Without a background drawable the bitmap is filled white first, so areas the view leaves
        // undrawn come out white instead of transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Only TVS_YARD binds emptyText, yardListView and searchEditText, so this is callable only for
     * that dialog type. YardListRefresh calls it after a successful fetch.
     */
    final void showListView() {
        emptyText.setVisibility(View.GONE);
        yardListView.setVisibility(View.VISIBLE);
        searchEditText.setEnabled(true);
    }

    /**
     * Same layout as the error dialog, but with green button text.
     */
    private void setupInfoDialog() {
        setContentView(R.layout.error_dialog);
        applyDialogWindowSize();
        setupSingleButton();
        positiveButton.setBackgroundResource(0);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.green));
    }

    /**
     * Requires a non-null title. The button only notifies confirmListener and does not dismiss, so
     * the listener must close the dialog.
     */
    private void setupSingleButton() {
        titleText = findViewById(R.id.txt_title);
        messageText = findViewById(R.id.txt_msg);
        positiveButton = findViewById(R.id.btn_positive);
        if (title.length() > 0) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        messageText.setText(message);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * Neither button dismisses the dialog; the listener decides. setPadding takes raw pixels, so
     * the 15 px inset varies in physical size by screen density. Callers may override the colors
     * set here afterwards.
     */
    private void setupDoubleButtons() {
        titleText = findViewById(R.id.txt_title);
        messageText = findViewById(R.id.txt_msg);
        cancelButton = findViewById(R.id.btn_cancel);
        positiveButton = findViewById(R.id.btn_yes);
        titleText.setGravity(Gravity.START);
        messageText.setGravity(Gravity.START);
        messageText.setPadding(15, 0, 0, 0);
        titleText.setPadding(15, 0, 0, 0);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.green));
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.red));
        if (title.length() > 0) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        messageText.setText(message);
        positiveButton.setText(positiveText);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onNegative();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onPositive();
                }
            }
        });
    }

    /**
     * The KYC window is wider than most, at 90% of the stored width, e.g. 1080 px gives 972 px.
     */
    private void setupKycDialog() {
        setContentView(R.layout.kyc_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(screenWidth * 90 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        final ZoomImageView kycDocImage = findViewById(R.id.kyc_doc_url_iv);
        // "NA" in any case, or an empty URL, skips loading and leaves the layout's own image.
        // Otherwise the placeholder shows until the bitmap arrives, and DiskCacheStrategy.ALL lets
        // Glide cache both the source and the decoded result.
        if (!kycDocUrl.equalsIgnoreCase("NA") && !kycDocUrl.isEmpty()) {
            Glide.with(context).asBitmap().load(kycDocUrl)
                    .placeholder(R.drawable.kyc_doc)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            kycDocImage.setImageBitmap(bitmap);
                        }
                    });
        }
        // The contract number is always filled, whereas document type and number are skipped when
        // they hold the "NA" marker.
        EditText contractTV = findViewById(R.id.kyc_contractno_et);
        contractTV.setText(contractNo);
        EditText docTypeText = findViewById(R.id.kyc_document_type_et);
        if (!docType.equalsIgnoreCase("NA"))
            docTypeText.setText(docType);
        EditText docNumText = findViewById(R.id.kyc_document_number_et);
        if (!docNumber.equalsIgnoreCase("NA")) {
            docNumText.setText(docNumber);
        }
        final CheckBox confirmCheckBox = findViewById(R.id.kyc_cb);
        TextView submitTextView = findViewById(R.id.submit_tv);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting requires the confirmation checkbox. Even then the dialog is not
                // dismissed here, so confirmListener must close it.
                if (confirmCheckBox.isChecked()) {
                    if (confirmListener != null)
                        confirmListener.onConfirm();
                } else {
                    AppUtils.showToastText(context, "Please confirm by clicking on the checkbox");
                }
            }
        });
    }

    /**
     * Sends the logged-in user id and the client role to the yard endpoint. YardFetchCallback
     * receives the outcome and later updates this dialog's yard views.
     */
    private void fetchYards() {
        try {
            // The same role is sent as clientId and handed to the callback, so the parse step
            // clears and saves the cache partition that matches the request.
            final int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            HashMap<String, String> data = new HashMap<>();
            data.put("userid", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            data.put("clientId", String.valueOf(clientRole));
            JsonRequestTask uploader = new JsonRequestTask(context, true, new YardFetchCallback(this, clientRole),
                    data, "post/v1/yard", "POST", AppUtils.isSpecialCode(clientRole),
                    AppUtils.isSpecialCode(clientRole));
            uploader.execute(new Void[0]);
        } catch (Exception exp) {
            // Any exception thrown while building or starting the request is printed and
            // swallowed, which leaves the list as the caller set it, with search disabled.
            exp.printStackTrace();
        }
    }

    /**
     * Offers email and download actions for a contract. The window is 80% of the stored width.
     */
    private void setupLprEditRegNoDialog() {
        setContentView(R.layout.lpr_edit_reg_no_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeImage = findViewById(R.id.img_close);
        progressBar = findViewById(R.id.dialog_progress);
        titleText = findViewById(R.id.txt_contract_id);
        messageText = findViewById(R.id.txt_yms_id);
        // Despite the name, this is a LinearLayout row; tapping it reveals the email input in its
        // place.
        final LinearLayout emailTextView = findViewById(R.id.layout_email_repokit);
        final LinearLayout emailIDLayout = findViewById(R.id.layout_emailid_address);
        LinearLayout downloadTextView = findViewById(R.id.layout_download_repokit);
        final EditText emailET = findViewById(R.id.edtxt_value);
        titleText.setText("Contract no. " + contractNo);
        messageText.setText("(YMS ID: " + ymsId + ")");
        // Close only notifies the listener and does not dismiss, so onCancel must close the
        // dialog.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailListener != null)
                    emailListener.onCancel();
            }
        });

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the visible email row hides it and shows the address input instead.
                if (emailTextView.getVisibility() == View.VISIBLE) {
                    emailIDLayout.setVisibility(View.VISIBLE);
                    emailTextView.setVisibility(View.GONE);
                } else {
                    emailIDLayout.setVisibility(View.GONE);
                    emailTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The validator receives an upper-cased copy, but the listener receives the
                    // trimmed text as the user typed it. Empty input and invalid input get
                    // different toasts.
                    String emailID = emailET.getText().toString().trim();
                    if (TextUtils.isEmpty(emailID))
                        AppUtils.showToastText(context, "Please enter Email Id");
                    else if (AppUtils.isValidEmail(emailID.toUpperCase())) {
                        if (emailListener != null)
                            emailListener.onEmailSubmitted(emailID);
                    } else
                        AppUtils.showToastText(context, "Please enter valid Email Id");
                }
                return false;
            }
        });

        // The download request is forwarded to the listener, and the dialog stays open.
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (emailListener != null)
                    emailListener.onDownloadRequested();
            }
        });
    }

    /**
     * Works like setupOtpDialog with its own view ids, but it has no message line and the resend
     * button keeps its layout visibility, because resendEnabled is not read.
     */
    private void setupRewardOtpDialog() {
        setContentView(R.layout.mfc_reward_points_otp_verification_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        closeImage = findViewById(R.id.mfc_reward_otp_verification_dialog_close);
        progressBar = findViewById(R.id.mfc_reward_otp_verification_dialog_progress);
        otpEditText = findViewById(R.id.mfc_reward_otp_verification_dialog_otp);
        resendOtpButton = findViewById(R.id.mfc_reward_otp_verification_dialog_resend_otp);
        submitOtpButton = findViewById(R.id.mfc_reward_otp_verification_dialog_submit);

        // Dismisses before onCancel, just as the plain OTP dialog does.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (otpListener != null) {
                    otpListener.onCancel();
                }
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpListener != null) {
                    otpListener.onResendOtp();
                }
            }
        });

        // An empty trimmed OTP gets a toast. Otherwise the OTP goes to the listener, and the
        // dialog stays open so that it can report a failure.
        submitOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpEditText.getText().toString().trim();
                if (TextUtils.isEmpty(otp)) {
                    AppUtils.showToastText(context, "Please enter OTP");
                } else if (otpListener != null) {
                    otpListener.onOtpSubmitted(otp);
                }
            }
        });

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String otp = otpEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(otp)) {
                        AppUtils.showToastText(context, "Please enter OTP");
                    } else if (otpListener != null) {
                        otpListener.onOtpSubmitted(otp);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The window is 90% of the stored width. The message appears only when a maximum is known.
     */
    private void setupRewardRedeemDialog() {
        setContentView(R.layout.mfc_reward_points_redeem_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(screenWidth * 90 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageView closeImageView = findViewById(R.id.mfc_reward_redeem_dialog_close);
        TextView messageTextView = findViewById(R.id.mfc_reward_redeem_dialog_content_message);
        final EditText amountEditText = findViewById(R.id.mfc_reward_redeem_dialog_amount);
        final TextView doNotRedeemTextView = findViewById(R.id.mfc_reward_redeem_dialog_do_not_redeem);
        final TextView redeemTextView = findViewById(R.id.mfc_reward_redeem_dialog_redeem);
        // The maximum is embedded bold and underlined through Html.fromHtml. An empty or null
        // maxRewardPoints hides the message.
        if (maxRewardPoints != null && maxRewardPoints.length() > 0) {
            messageTextView.setText(Html.fromHtml("Buyer could use a maximum of " + "<b><u>Rs."
                    + maxRewardPoints + "</b></u> from Contoso rewards for parking fee payment." + "<br><br>" + "Please enter the amount the buyer wants to redeem."));
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (redeemListener != null)
                    redeemListener.onClose();
            }
        });

        // Both exit paths dismiss before notifying, so onClose and onDoNotRedeem run with the
        // dialog already closing.
        doNotRedeemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (redeemListener != null)
                    redeemListener.onDoNotRedeem();
            }
        });

        redeemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With maxRewardPoints "500": "" and "0" each get a toast, "300" dismisses and
                // calls onRedeemAmount("300"), and "600" gets the limit toast. Only the exact text
                // "0" is caught by the zero check; the limit check compares parsed ints.
                final String amount = amountEditText.getText().toString().trim();
                if (TextUtils.isEmpty(amount))
                    AppUtils.showToastText(context, "Please enter amount");
                else if (amount.equalsIgnoreCase("0"))
                    AppUtils.showToastText(context, "Please enter valid amount");
                else if (Integer.parseInt(amount) <= Integer.parseInt(maxRewardPoints)) {
                    dismiss();
                    if (redeemListener != null)
                        redeemListener.onRedeemAmount(amount);
                } else
                    AppUtils.showToastText(context, "Please enter amount within the maximum reward" +
                            " point limit");
            }
        });

        // Pressing Enter or Done applies the same checks as the Redeem button. The dialog is
        // dismissed only on a successful redeem.
        amountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    final String amount = amountEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(amount))
                        AppUtils.showToastText(context, "Please enter amount");
                    else if (amount.equalsIgnoreCase("0"))
                        AppUtils.showToastText(context, "Please enter valid amount");
                    else if (Integer.parseInt(amount) <= Integer.parseInt(maxRewardPoints)) {
                        dismiss();
                        if (redeemListener != null)
                            redeemListener.onRedeemAmount(amount);
                    } else
                        AppUtils.showToastText(context, "Please enter amount within the maximum reward" +
                                " point limit");
                }
                return false;
            }
        });
    }

    /**
     * The language list reports only the tapped row position and doesn't dismiss, so the listener
     * must close the dialog.
     */
    private void setupLanguageDialog() {
        setContentView(R.layout.mmfsl_select_language);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = findViewById(R.id.listviewLanguage);
        listView.setAdapter(new LanguageAdapter(getContext(), languageList,
                new LanguageAdapter.LanguageSelectListener() {
                    @Override
                    public void onLanguageSelected(int position) {
                        if (languageListener != null)
                            languageListener.onLanguageSelected(position);
                    }
                }));
    }

    /**
     * The window is 80% of the stored width. progressBar and otpMessageText are bound here, so
     * setProgressVisibility and setOtpMessage act on this dialog.
     */
    private void setupOtpDialog() {
        setContentView(R.layout.otp_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        closeImage = findViewById(R.id.closeIv);
        progressBar = findViewById(R.id.dialog_progress);
        otpMessageText = findViewById(R.id.otp_message_txt);
        otpEditText = findViewById(R.id.otp_et);
        resendOtpButton = findViewById(R.id.resendOTP_bn);
        submitOtpButton = findViewById(R.id.submit_bn);

        // An empty message hides the line. A later setOtpMessage changes only the text, so the
        // line stays hidden if it started empty.
        if (otpMessage.isEmpty()) {
            otpMessageText.setVisibility(View.GONE);
        } else {
            otpMessageText.setText(otpMessage);
        }

        // The resend button is shown only when resendEnabled is true: always for the otpMessage
        // constructor, and as passed for the resendEnabled constructor.
        if (resendEnabled) {
            resendOtpButton.setVisibility(View.VISIBLE);
        } else {
            resendOtpButton.setVisibility(View.GONE);
        }

        // Dismisses before calling onCancel.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (otpListener != null) {
                    otpListener.onCancel();
                }
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpListener != null) {
                    otpListener.onResendOtp();
                }
            }
        });

        // Submitting doesn't dismiss. The listener can keep the dialog open, e.g. to call
        // setOtpMessage after a failed check.
        submitOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpEditText.getText().toString().trim();
                if (TextUtils.isEmpty(otp)) {
                    AppUtils.showToastText(context, "Please enter OTP");
                } else if (otpListener != null) {
                    otpListener.onOtpSubmitted(otp);
                }
            }
        });

        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // This is the same check as the submit button: an empty trimmed OTP gets a
                    // toast, and anything else goes to the listener.
                    String otp = otpEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(otp)) {
                        AppUtils.showToastText(context, "Please enter OTP");
                    } else if (otpListener != null) {
                        otpListener.onOtpSubmitted(otp);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Binds only the two buttons, because the QR layout has no title or message fields here. Both
     * buttons use the primary color, and neither dismisses the dialog.
     */
    private void setupQrCodeDialog() {
        setContentView(R.layout.qrcode_alert_dialog);
        applyDialogWindowSize();
        cancelButton = findViewById(R.id.btn_cancel);
        positiveButton = findViewById(R.id.btn_yes);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        positiveButton.setText(positiveText);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null)
                    yesNoListener.onNegative();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesNoListener != null) {
                    yesNoListener.onPositive();
                }
            }
        });
    }

    /**
     * Starts with the download details hidden. showDownloadLink later fills them in and, through
     * showDownloadDetails, reveals the proceed row.
     */
    private void setupReleaseLetterDialog() {
        setContentView(R.layout.release_letter_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeImage = findViewById(R.id.img_close);
        progressBar = findViewById(R.id.dialog_progress);
        titleText = findViewById(R.id.txt_contract_id);
        messageText = findViewById(R.id.txt_yms_id);
        final LinearLayout emailTextView = findViewById(R.id.layout_email_releaseletter);
        final LinearLayout emailIDLayout = findViewById(R.id.layout_emailid_address);
        final EditText emailET = findViewById(R.id.edtxt_value);
        final LinearLayout downloadTextView = findViewById(R.id.layout_download_releaseletter);
        proceedLayout = findViewById(R.id.layout_proceed_vehicleexit);
        downloadLayout = findViewById(R.id.layout_releaseletter_downloadfiledetails);
        fileLocationText = findViewById(R.id.txt_file_location);
        fileLinkText = findViewById(R.id.txt_file_link);
        titleText.setText("Contract no. " + contractNo);
        messageText.setText("(YMS ID: " + ymsId + ")");
        // The proceed option is shown up front only when the flag is "1"
        proceedLayout.setVisibility(releaseFlag.equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
        // The details stay hidden until showDownloadLink, which needs this layout to have been
        // bound.
        downloadLayout.setVisibility(View.GONE);

        // Close only notifies, so the listener must dismiss the dialog.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (releaseLetterListener != null)
                    releaseLetterListener.onCancel();
            }
        });

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailTextView.getVisibility() == View.VISIBLE) {
                    emailIDLayout.setVisibility(View.VISIBLE);
                    emailTextView.setVisibility(View.GONE);
                } else {
                    emailIDLayout.setVisibility(View.GONE);
                    emailTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The validator receives the upper-cased text, and the listener gets the
                    // trimmed text as typed.
                    String emailID = emailET.getText().toString().trim();
                    if (TextUtils.isEmpty(emailID))
                        AppUtils.showToastText(context, "Please enter Email Id");
                    else if (AppUtils.isValidEmail(emailID.toUpperCase())) {
                        if (releaseLetterListener != null)
                            releaseLetterListener.onEmailSubmitted(emailID);
                    } else
                        AppUtils.showToastText(context, "Please enter valid Email Id");
                }
                return false;
            }
        });

        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (releaseLetterListener != null)
                    releaseLetterListener.onDownloadRequested();
            }
        });

        // Proceed is reported as a separate callback; the dialog is not dismissed here.
        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (releaseLetterListener != null)
                    releaseLetterListener.onProceed();
            }
        });
    }

    /**
     * Shows a contract's repo kit actions. It reports through the same OnEmailListener as the LPR
     * dialog.
     */
    private void setupRepoKitDialog() {
        setContentView(R.layout.repo_kit_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeImage = findViewById(R.id.img_close);
        progressBar = findViewById(R.id.dialog_progress);
        titleText = findViewById(R.id.txt_contract_id);
        messageText = findViewById(R.id.txt_yms_id);
        final LinearLayout emailLayout = findViewById(R.id.layout_email_repokit);
        final LinearLayout emailIDLayout = findViewById(R.id.layout_emailid_address);
        LinearLayout downloadLayout = findViewById(R.id.layout_download_repokit);
        final EditText emailEditText = findViewById(R.id.edtxt_value);
        Button title = findViewById(R.id.title_bn);
        TextView emailRepoKitTextView = findViewById(R.id.emailrepokit_title);
        TextView downloadRepoKitTextView = findViewById(R.id.downloadrepokit_title);

        // An empty repoKitName uses the string resources. Otherwise the name is shown directly and
        // prefixed with "Email " or "Download ", e.g. "Kit A" gives "Email Kit A".
        title.setText(repoKitName.isEmpty() ? context.getString(R.string.repo_kit): repoKitName);
        emailRepoKitTextView.setText(repoKitName.isEmpty() ? context.getString(R.string.email_repo_kit) : "Email " + repoKitName);
        downloadRepoKitTextView.setText(repoKitName.isEmpty() ? context.getString(R.string.download_repo_kit) : "Download " + repoKitName);
        titleText.setText("Contract no. " + contractNo);
        messageText.setText("(YMS ID: " + ymsId + ")");

        // Close only notifies onCancel, so the listener must dismiss the dialog.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailListener != null) {
                    emailListener.onCancel();
                }
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailLayout.getVisibility() == View.VISIBLE) {
                    emailIDLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                } else {
                    emailIDLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The same email checks apply as in the other email dialogs: an empty value
                    // and an invalid value get separate toasts.
                    String emailID = emailEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(emailID)) {
                        AppUtils.showToastText(context, "Please enter Email Id");
                    } else if (AppUtils.isValidEmail(emailID.toUpperCase())) {
                        if (emailListener != null) {
                            emailListener.onEmailSubmitted(emailID);
                        }
                    } else {
                        AppUtils.showToastText(context, "Please enter valid Email Id");
                    }
                }
                return false;
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailListener != null) {
                    emailListener.onDownloadRequested();
                }
            }
        });
    }

    /**
     * Both the Enter or Done action and the request button require non-empty trimmed remarks.
     * Neither path dismisses the dialog, and Close only calls onClose.
     */
    private void setupRepoCancelDialog() {
        setContentView(R.layout.repo_yard_cancel_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeImage = findViewById(R.id.img_close);
        Button title = findViewById(R.id.title_bn);
        progressBar = findViewById(R.id.dialog_progress);
        titleText = findViewById(R.id.txt_contract_id);
        messageText = findViewById(R.id.txt_yms_id);
        final EditText remarksEditText = findViewById(R.id.edtxt_value);
        Button cancelRequestButton = findViewById(R.id.btn_cancel);

        // this.title is needed here, because a local Button named title shadows the field.
        title.setText(this.title);
        titleText.setText("Contract no. " + contractNo);
        messageText.setText("(YMS ID: " + ymsId + ")");
        cancelRequestButton.setText(positiveText);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remarksListener != null)
                    remarksListener.onClose();
            }
        });

        remarksEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String remarks = remarksEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(remarks)) {
                        AppUtils.showToastText(context, "Please enter Remarks");
                    } else if (remarksListener != null) {
                        remarksListener.onRemarksSubmitted(remarks);
                    }
                }
                return false;
            }
        });

        cancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remarks = remarksEditText.getText().toString().trim();
                if (TextUtils.isEmpty(remarks)) {
                    AppUtils.showToastText(context, "Please enter Remarks");
                } else if (remarksListener != null) {
                    remarksListener.onRemarksSubmitted(remarks);
                }
            }
        });
    }

    /**
     * The order matters: setupDoubleButtons sets green and red first, and these two lines then
     * replace both colors with the primary color.
     */
    private void setupScanDialog() {
        setContentView(R.layout.common_alert_dialog);
        applyDialogWindowSize();
        setupDoubleButtons();
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Counterpart of showListView. It is only valid for TVS_YARD and is called from the yard
     * helper runnables and from the offline branch.
     */
    final void showEmptyList() {
        emptyText.setVisibility(View.VISIBLE);
        yardListView.setVisibility(View.GONE);
        searchEditText.setEnabled(false);
    }

    /**
     * The window is full width and half the stored screen height, e.g. 1920 px gives 960 px. The
     * signature pad is created in code and added to the layout container.
     */
    private void setupSignatureDialog() {
        setContentView(R.layout.signature_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenHeight = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_height");
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 50 / 100);
        TextView ymsIdTextView = (TextView) findViewById(R.id.txt_ymsid);
        TextView contractNoTextView = (TextView) findViewById(R.id.txt_regno);
        TextView clearTextView = findViewById(R.id.txt_clear);
        TextView saveTextView = findViewById(R.id.txt_save);
        final LinearLayout container = findViewById(R.id.viewgroup);
        final SignatureView signatureView = new SignatureView(container.getContext());
        container.addView(signatureView);
        // Each label is set only when its value is non-empty; otherwise the layout's default text
        // stays.
        if (!ymsId.isEmpty())
            ymsIdTextView.setText("YMS ID: " + ymsId);
        if (!contractNo.isEmpty())
            contractNoTextView.setText("Contract No: " + contractNo);

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, Save does nothing, not even the empty-pad toast.
                if (signatureListener != null)
                {
                    if(!signatureView.isEmpty()) {
                        // Captures the whole container, not just the pad, so the container's
                        // background (or white) and all its children end up in the bitmap.
                        signatureListener.onSignatureSaved(captureViewBitmap(container));
                    }
                    else{
                        AppUtils.showToastText(context, "Please sign to save.");
                    }
                }
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only resets the pad; the listener is not told.
                signatureView.clear();
            }
        });
    }

    /**
     * Shows a client's count with three underlined rows; each row reports a numeric code and then
     * dismisses.
     */
    private void setupStockDetailDialog() {
        setContentView(R.layout.dialog_stock_count_detail);
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        try {
            TextView clientNameTextView = findViewById(R.id.txt_clientname);
            TextView countTextView = findViewById(R.id.txt_count);
            TextView inStockTextView = findViewById(R.id.tv_count_row1);
            TextView requestPendingTextView = findViewById(R.id.tv_count_row2);
            TextView otherTextView = findViewById(R.id.tv_count_row3);
            okButton = findViewById(R.id.ok_tv);
            // The count is shown after " -", e.g. a count of 12 shows " -12".
            clientNameTextView.setText(stockCounts.getClientName());
            countTextView.setText(" -" + stockCounts.getCount());
            String innerText = stockCounts.getFirstRowText();
            SpannableString inStockSpan = new SpannableString(innerText);
            // Each row is underlined over its full length, from 0 to length().
            inStockSpan.setSpan(new UnderlineSpan(), 0, innerText.length(), 0);
            inStockTextView.setText(inStockSpan);
            String text1 = stockCounts.getSecondRowText();
            SpannableString pendingSpan = new SpannableString(text1);
            pendingSpan.setSpan(new UnderlineSpan(), 0, text1.length(), 0);
            requestPendingTextView.setText(pendingSpan);
            String text2 = stockCounts.getThirdRowText();
            SpannableString otherSpan = new SpannableString(text2);
            otherSpan.setSpan(new UnderlineSpan(), 0, text2.length(), 0);
            otherTextView.setText(otherSpan);
            // The row-to-code mapping is not in order: the first row sends 1, the second sends 3
            // and the third sends 2.
            inStockTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockCountListener != null)
                        stockCountListener.onStockCountSelected(1, stockCounts);
                    dismiss();
                }
            });
            requestPendingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockCountListener != null)
                        stockCountListener.onStockCountSelected(3, stockCounts);
                    dismiss();
                }
            });
            otherTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockCountListener != null) {
                        // Only the third row stores the "IN STOCK" list filter, and only when a
                        // listener is set, before the listener is called.
                        PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", "IN STOCK");
                        stockCountListener.onStockCountSelected(2, stockCounts);
                    }
                    dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A full-screen yard picker. It creates its own database helper and chooses between cached
     * yards and a server fetch before wiring search and OK.
     */
    private void setupTvsYardDialog() {
        setContentView(R.layout.tvs_yard_dialog);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        yardDatabase = new YmsDatabaseHelper(context);
        try {
            titleText = findViewById(R.id.txt_title);
            emptyText = findViewById(R.id.txt_empty);
            yardListView = findViewById(R.id.listview);
            searchEditText = findViewById(R.id.edtxt_search);
            searchCancelButton = findViewById(R.id.cancelBN);
            // If any lookup throws, the exception is only printed, and the later calls on these
            // views run anyway.
            okButton = findViewById(R.id.okBN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the soft keyboard hidden when the picker opens, even though it contains a search
        // box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        yardList = new ArrayList<>();
        // A placeholder adapter over an empty list, so the search watcher has an adapter before a
        // fetch finishes.
        yardAdapter = new SelectionAdapter(context, yardList);
        final int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        // Use the cached yards when present, otherwise fetch them from the server
        yardList = yardDatabase.getAllYards(AppUtils.isSpecialCode(clientRole));
        // A cache hit shows the list at once and makes no network request.
        if (yardList.size() > 0) {
            showListView();
            yardAdapter = new SelectionAdapter(context, yardList);
            yardListView.setAdapter(yardAdapter);
        } else {
            // Search stays disabled until yards arrive. With no network, the empty state and a
            // toast are shown instead of fetching.
            searchEditText.setEnabled(false);
            if (NetworkUtils.isNetworkAvailable(context))
                fetchYards();
            else {
                showEmptyList();
                AppUtils.showShortToastResource(context, R.string.network_request);
            }
        }
        yardListView.setTextFilterEnabled(true);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Each keystroke filters whichever adapter the field holds at that moment,
                // including one installed later by YardListRefresh.
                yardAdapter.getFilter().filter(arg0.toString());
            }

            @Override public void afterTextChanged(Editable arg0) {
            }
        });
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getSelected returns a two-element array. An empty element 0 means nothing is
                // chosen. Otherwise element 1 and element 0 go to the listener, and the dialog
                // stays open.
                String[] yard = yardAdapter.getSelected();
                if (yard[0].isEmpty()) {
                    AppUtils.showToastText(context, "Please select yard");
                } else {
                    if (yardSelectListener != null)
                        yardSelectListener.onYardSelected(yard[1], yard[0]);
                }
            }
        });
    }

    /**
     * The asset-edit request dialog. A title is shown only when non-empty, both buttons use the
     * primary color, and neither button dismisses the dialog.
     */
    private void setupAssetRequestDialog() {
        setContentView(R.layout.update_asset_request_dialog);
        applyDialogWindowSize();
        titleText = findViewById(R.id.txt_title);
        reasonEditText = findViewById(R.id.reason_et);
        cancelButton = findViewById(R.id.btn_cancel);
        positiveButton = findViewById(R.id.btn_yes);
        if (title.length() > 0)
            titleText.setText(title);
        else
            titleText.setVisibility(View.GONE);
        positiveButton.setText(positiveText);
        cancelButton.setText(cancelText);
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reasonListener != null)
                    reasonListener.onCancel();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed, and the keyboard is hidden before validation. An empty
                // reason builds its toast from the field's hint, e.g. the hint "Enter Reason"
                // gives "Please enter reason".
                String reason = reasonEditText.getText().toString().trim();
                AppUtils.hideKeyboard(context, v);
                if (reason.length() > 0) {
                    if (reasonListener != null)
                        reasonListener.onReasonEntered(reason);
                } else {
                    AppUtils.showToastText(context, "Please " + reasonEditText.getHint().toString().toLowerCase());
                }
            }
        });
    }

    /**
     * The window is full width and 90% of the stored height, e.g. 2000 px gives 1800 px. The table
     * header takes the constructor's color resource.
     */
    private void setupVehicleCountDialog() {
        setContentView(R.layout.vehicle_count_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int deviceHeight = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_height");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, deviceHeight * 90 / 100);
        try {
            LinearLayout tableHeader = findViewById(R.id.linear_table_header);
            TextView countLabel = findViewById(R.id.dynamic_label);
            TextView countValue = findViewById(R.id.txt_count);
            ImageView closeButton = findViewById(R.id.close_iv);
            ListView listView = findViewById(R.id.listview_stock);
            tableHeader.setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
            countLabel.setText(stockTitle + " - ");
            countValue.setText(countText);
            listView.setAdapter(new VehicleCountAdapter(context, vehicleItems,
                    new VehicleCountAdapter.OnVehicleClickListener() {
                        @Override
                        public void onItemClick(VehicleCountItem selected) {
                            // A row tap passes stockTitle and the item to the listener before
                            // dismissing, so the listener runs while the dialog is still showing.
                            if (vehicleCountListener != null)
                                vehicleCountListener.onVehicleSelected(stockTitle, selected);
                            dismiss();
                        }
                    }));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is full width and 90% of the stored height. A row action reports its position and
     * item, then dismisses.
     */
    private void setupYardStockDialog() {
        setContentView(R.layout.yard_stock_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int deviceHeight = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_height");
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, deviceHeight * 90 / 100);
        try {
            TextView countTextView = findViewById(R.id.txt_count);
            ImageView closeButton = findViewById(R.id.close_iv);
            ListView listView = findViewById(R.id.yard_stock_listview);
            countTextView.setText(countText);
            listView.setAdapter(new YardStockAdapter(context, yardStockItems,
                    new YardStockAdapter.OnYardStockClickListener() {
                        @Override
                        public void onItemAction(int position, ImageInfo info) {
                            if (yardStockListener != null)
                                yardStockListener.onYardStockSelected(position, info);
                            dismiss();
                        }
                    }));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only OTP_TYPE binds otpMessageText, so for every other type, and before onCreate, this does
     * nothing.
     */
    public void setOtpMessage(String message) {
        if (otpMessageText != null)
            otpMessageText.setText(message);
    }

    /**
     * Progress bars exist only in the login, OTP, reward OTP, LPR, release-letter, repo kit and
     * cancel dialogs. The login fields are enabled only for View.GONE, so both VISIBLE and
     * INVISIBLE lock them while a request runs.
     */
    public void setProgressVisibility(int visibility) {
        if (progressBar != null)
            progressBar.setVisibility(visibility);
        if (usernameEditText != null && passwordEditText != null) {
            usernameEditText.setEnabled(visibility == View.GONE);
            passwordEditText.setEnabled(visibility == View.GONE);
        }
    }

    /**
     * Does nothing unless this is a release-letter dialog that has been created. Otherwise it
     * shows the location text and makes the link open filePath as a PDF.
     */
    public void showDownloadLink(final String fileLocation, final String filePath) {
        if (downloadLayout != null && fileLocationText != null && fileLinkText != null) {
            downloadLayout.setVisibility(View.VISIBLE);
            fileLocationText.setText(fileLocation);
            fileLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(filePath);
                    // FileProvider turns the file into a content URI that another app may read.
                    // The authority must match the provider that the app declares.
                    Uri photoURI = FileProvider.getUriForFile(context, "com.telvotia.app.yms.provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "application/pdf");
                    // setFlags replaces any existing flags, so the read-permission grant has to be
                    // added afterwards with addFlags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // When no installed app handles PDFs, startActivity throws
                        // ActivityNotFoundException, and the user gets a toast instead.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            showDownloadDetails();
        }
    }

    /**
     * Reveals the proceed row after a download. It does nothing unless the release-letter layout
     * was bound.
     */
    public void showDownloadDetails() {
        if (proceedLayout != null)
            proceedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used by REPO_KIT and LPR_EDIT_REGNO_DIALOG. None of its callbacks is preceded by a dismiss,
     * so the implementer must close the dialog.
     */
    public interface OnEmailListener {
        void onEmailSubmitted(String emailId);

        void onDownloadRequested();

        void onCancel();
    }

    /**
     * Shared by both OTP dialogs. onCancel comes after dismiss, while onOtpSubmitted and
     * onResendOtp leave the dialog open.
     */
    public interface OnOtpListener {
        void onOtpSubmitted(String otp);

        void onResendOtp();

        void onCancel();
    }

    /**
     * Used by the two-button alerts and the QR dialog; neither callback is preceded by a dismiss.
     */
    public interface OnYesNoListener {
        void onPositive();

        void onNegative();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnLoginListener {
        void onLoginSubmitted(String username, String password);

        void onCancel();
    }

    /**
     * Gets the row position of the client list or the month list, depending on the dialog type.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int itemPosition);
    }

    public interface OnLanguageListener {
        void onLanguageSelected(int position);
    }

    public interface OnSignatureListener {
        void onSignatureSaved(Bitmap signatureImage);
    }

    /**
     * Like OnEmailListener, plus onProceed for the proceed row. No callback is preceded by a
     * dismiss.
     */
    public interface OnReleaseLetterListener {
        void onEmailSubmitted(String emailId);

        void onDownloadRequested();

        void onProceed();

        void onCancel();
    }

    /**
     * count is the row code (1, 3 or 2 for the first, second and third row), and counts is the
     * object the dialog was built with.
     */
    public interface OnStockCountListener {
        void onStockCountSelected(int count, StockCounts counts);
    }

    public interface OnRemarksListener {
        void onClose();

        void onRemarksSubmitted(String remarks);
    }

    public interface OnReasonListener {
        void onReasonEntered(String reason);

        void onCancel();
    }

    /**
     * Called with the selected yard's name (element 1 of the adapter selection) and code (element 0).
     */
    public interface OnYardSelectListener {
        void onYardSelected(String yardName, String yardCode);
    }

    public interface OnYardStockListener {
        void onYardStockSelected(int position, ImageInfo item);
    }

    public interface OnVehicleCountListener {
        void onVehicleSelected(String stockTitle, VehicleCountItem item);
    }

    /**
     * All three callbacks come after dismiss; onRedeemAmount receives the trimmed text that passed
     * the limit check.
     */
    public interface OnRedeemListener {
        void onRedeemAmount(String amount);

        void onDoNotRedeem();

        void onClose();
    }

    /**
     * Each value maps to exactly one setup method in onCreate. LOGIN_TYPE opens the client list,
     * while CLIENT_LOGIN opens the username and password form.
     */
    public enum DialogType {
        ERROR_TYPE, INFO_TYPE, CUSTOM_TYPE, SCAN_TYPE, LOGIN_TYPE, SIGNATURE_TYPE, MONTH_TYPE,
        ASSET_EDIT_REQUEST, QR_CODE, KYC_DETAIL_DIALOG, TVS_YARD, OTP_TYPE, CLIENT_LOGIN,
        REPO_KIT, REPO_OR_YARD_CANCEL_REQUEST, STOCK_DETAIL_DIALOG, LPR_EDIT_REGNO_DIALOG,
        RELEASE_LETTER, YARD_STOCK_DIALOG, VEHICLE_COUNT_DIALOG, MFC_REWARD_POINTS_REDEEM_DIALOG,
        MFC_REWARD_POINTS_OTP_VERIFICATION, MMFSL_SELECT_LANGUAGE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any setup method calls setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The switch has no default branch. Each current value has a case, so a new value needs
        // one here, or the dialog opens with no content.
        switch (dialogType) {
            case INFO_TYPE:
                setupInfoDialog();
                break;
            case ERROR_TYPE:
                setupErrorDialog();
                break;
            case SCAN_TYPE:
                setupScanDialog();
                break;
            case LOGIN_TYPE:
                setupClientSelection();
                break;
            case CUSTOM_TYPE:
                setupCommonAlert();
                break;
            case MONTH_TYPE:
                setupMonthSelection();
                break;
            case SIGNATURE_TYPE:
                setupSignatureDialog();
                break;
            case QR_CODE:
                setupQrCodeDialog();
                break;
            case ASSET_EDIT_REQUEST:
                setupAssetRequestDialog();
                break;
            case KYC_DETAIL_DIALOG:
                setupKycDialog();
                break;
            case TVS_YARD:
                setupTvsYardDialog();
                break;
            case OTP_TYPE:
                setupOtpDialog();
                break;
            case CLIENT_LOGIN:
                setupClientLogin();
                break;
            case REPO_KIT:
                setupRepoKitDialog();
                break;
            case REPO_OR_YARD_CANCEL_REQUEST:
                setupRepoCancelDialog();
                break;
            case STOCK_DETAIL_DIALOG:
                setupStockDetailDialog();
                break;
            case LPR_EDIT_REGNO_DIALOG:
                setupLprEditRegNoDialog();
                break;
            case RELEASE_LETTER:
                setupReleaseLetterDialog();
                break;
            case YARD_STOCK_DIALOG:
                setupYardStockDialog();
                break;
            case VEHICLE_COUNT_DIALOG:
                setupVehicleCountDialog();
                break;
            case MFC_REWARD_POINTS_REDEEM_DIALOG:
                setupRewardRedeemDialog();
                break;
            case MFC_REWARD_POINTS_OTP_VERIFICATION:
                setupRewardOtpDialog();
                break;
            case MMFSL_SELECT_LANGUAGE:
                setupLanguageDialog();
                break;
        }
    }
}
