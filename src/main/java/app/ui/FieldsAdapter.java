/*
 * Binds a list of ScreenModel form fields to RecyclerView rows and picks one of twelve row layouts
 * from each model's getMaxCount() value. Values prefilled from the launching Intent, and values
 * the user types, go to the model's token and to a static fieldValues array indexed by adapter
 * position. That array belongs to FieldsActivity when the context is that activity, and to
 * ExitFormFragment otherwise. Each holder owns a text watcher, an editor action handler, an
 * edit-icon listener and a suggestion listener, and bind re-points them at the current position.
 * Pickers, option taps, images and scans go to the FieldActionListener. Amount rows record their
 * positions so refreshAmountFields can rewrite them later.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.inqueue.ExitFormFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.FieldsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AmountSummary;
import util.AppUtils;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;

public class FieldsAdapter extends RecyclerView.Adapter<FieldsAdapter.FieldViewHolder>{
    /**
     * fromDateMismatch is read from the Intent only when fragment_position is 20. It switches the
     * constructor to the e_x_date extras, and on type 5 rows it keeps the date edit icon from
     * being shown.
     */
    private boolean advancedMode, fromDateMismatch;
    private Context context;
    /**
     * Holds the caller's list itself. Rows write anchor views, footer views, tokens and enabled
     * flags back into these models as they bind.
     */
    private List<ScreenModel> items;
    private LayoutInflater inflater;
    /**
     * The Intent-backed values default to empty strings. Bind code tests length() > 0 to decide
     * whether an Intent value takes precedence over the model's saved token.
     */
    private String ymsId = "";
    private String contractNo = "";
    private String engineNo = "";
    private String chassisNo = "";
    private String regNo = "";
    private String category = "";
    private String make = "";
    private String model = "";
    private String variant="";
    private String year = "";
    private String location = "";
    private String borrowerName = "";
    private String borrowerAddress = "";
    private String date = "";
    private String time = "";
    private String lprImage = "";
    private String lprRegNo = "";
    private String clientName = "";
    private String contractNoRegExp = "";
    private String reqType = "";
    private String reuploadType = "";
    private String uploadDocType = "";
    private String vehicleImageRemarks = "";
    private String documentRemarks = "";
    private String exDate = "";
    private String ivpExDate = "";
    /**
     * fragmentPosition stays 0 when the extra is absent. Only the value 20 changes what the
     * constructor reads.
     */
    private int clientRole = 0, fragmentPosition;
    private FieldActionListener listener;
    /**
     * Source of the five amount rows. Bind reads it, and refreshAmountFields reads it again, so
     * after its values change a call to refreshAmountFields redraws those rows.
     */
    private AmountSummary paymentSource;
    /**
     * Read only by the scan-and-pay row (type 23). Its id, type, label, region and code decide
     * which QR and status views show and what they say.
     */
    private LocationItem transactionStatus;
    /**
     * These hold the views of the most recently bound type 23 row. They stay null until such a row
     * binds and are exposed through the public getters.
     */
    private ImageView qrCodeImage;
    private TextView txnStatusView;
    private TextView txnIdView;
    private TextView txnDetailsView;
    private TextView scanQrNoteView;
    private Button verifyButton;
    /**
     * Adapter positions of the Advance Paid, Total Amount, Amount Paid, Actual Amount Paid and
     * parking days rows. They are recorded when a type 2 row with that subtitle binds, and 0 also
     * means the row has not been bound yet.
     */
    private int advancePaidPosition = 0;
    private int totalAmountPosition = 0;
    private int amountPaidPosition = 0;
    private int actualAmountPaidPosition = 0;
    private int parkingDaysPosition = 0;

    /**
     * Callbacks for actions the adapter hands to its host: date and time pickers, drop-down and
     * option choices, image capture, scanning, and changes to the contract number, buyer name,
     * mobile number or registration image. Every call site checks the listener for null first, so
     * with a null listener these actions do nothing.
     */
    public interface FieldActionListener{
        void onContractNoConfirmed(int position, String value);
        void onContractNoChanged();
        void onBuyerNameChanged();
        void onMobileNoChanged();
        void onCalendarClick(int position, TextView anchor);
        void onDropDownClick(String title, int position, TextView anchor, JSONArray items, JSONArray values);
        /**
         * buttons carries every button of the tapped row, and values carries the colour strings by
         * option index, so the host receives the whole row along with the tapped button.
         */
        void onOptionClick(View button, int fieldPosition, List<SearchOptions> options, TextView anchor, int position, JSONArray items, List<Button> buttons);
        void onImageClick(int position, ImageView anchor);
        void onRegNoIconClick(int position, ImageView editIcon, TextView imageLabel, EditText regNoEdit, ImageView vehicleImage);
        void onEditTextClick(int position, EditText anchor);
        void onEditIconClick(int position, EditText anchor);
        void onTimeClick(int position, TextView anchor);
        void onImageChanged();
        void onScanClick(int position, ImageView qrCodeView, TextView statusView, TextView txnIdView, TextView txnDetailsView, TextView notesView, Button verifyButton);
    }

    /**
     * Copies display values from the Intent once, so later changes to the Intent do not reach the
     * adapter. An extra is copied only when present, so missing ones keep their empty defaults.
     * When req_type is absent from the Intent, it falls back to the saved req_type preference.
     */
    public FieldsAdapter(Context context, AmountSummary paymentSource, LocationItem transactionStatus, List<ScreenModel> items, Intent intent, FieldActionListener listener){
        this.listener = listener;
        this.context = context;
        this.paymentSource = paymentSource;
        this.transactionStatus = transactionStatus;
        // The list is stored, not copied. getItemCount and every bind read it live, so changes to
        // it need a notify call.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Read from preferences once at construction, so later changes to the preference do not
        // affect this adapter.
        this.advancedMode = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        this.reqType = intent.hasExtra("req_type") ? intent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(), "req_type") ;
        if(intent.hasExtra("date")){
            date = intent.getStringExtra("date");
        }
        if(intent.hasExtra("time")){
            time = intent.getStringExtra("time");
        }
        if(intent.hasExtra("lpr_image")){
            lprImage = intent.getStringExtra("lpr_image");
        }
        if(intent.hasExtra("lpr_registration_no")){
            lprRegNo = intent.getStringExtra("lpr_registration_no");
        }
        if(intent.hasExtra("client_role")){
            clientRole = intent.getIntExtra("client_role", 0);
        }
        if(intent.hasExtra("client_name")){
            clientName = intent.getStringExtra("client_name");
        }
        if(intent.hasExtra("contract_no")){
            contractNo = intent.getStringExtra("contract_no");
            // A contract number of "na", in any letter case, counts as none. Bind then falls back
            // to the model's token for the contract row.
            if(contractNo.equalsIgnoreCase("na")){
                contractNo = "";
            }
        }
        if(intent.hasExtra("yms_id")){
            ymsId = intent.getStringExtra("yms_id");
        }else{
            ymsId = "";
        }
        if(intent.hasExtra("engine_no")){
            engineNo = intent.getStringExtra("engine_no");
        }
        if(intent.hasExtra("chassis_no")){
            chassisNo = intent.getStringExtra("chassis_no");
        }
        if(intent.hasExtra("reg_no")){
            regNo = intent.getStringExtra("reg_no");
        }
        if(intent.hasExtra("year")){
            year = intent.getStringExtra("year");
        }
        if(intent.hasExtra("category")){
            category = intent.getStringExtra("category");
        }
        if(intent.hasExtra("make")){
            make = intent.getStringExtra("make");
        }
        if(intent.hasExtra("model")){
            model = intent.getStringExtra("model");
        }
        if(intent.hasExtra("variant")){
            variant = intent.getStringExtra("variant");
        }
        if(intent.hasExtra("location")){
            location = intent.getStringExtra("location");
        }
        if(intent.hasExtra("customer_name")) {
            borrowerName = intent.getStringExtra("customer_name");
        }
        if(intent.hasExtra("customer_address")) {
            borrowerAddress = intent.getStringExtra("customer_address");
        }
        if(intent.hasExtra("contractNoRegExp")) {
            contractNoRegExp = intent.getStringExtra("contractNoRegExp");
        }
        // Read with a default of 0, the same value the field already holds when the extra is
        // missing.
        if(intent.hasExtra("fragment_position")) {
            fragmentPosition = intent.getIntExtra("fragment_position", 0);
        }
        // Position 20 opens one of two flows. The date-mismatch flow supplies the portal date
        // (e_x_date) and the proposed date (ivp_e_x_date). The other flow supplies the reupload
        // document type and the two remarks texts. Other positions read neither set.
        if(fragmentPosition == 20) {
            if(intent.hasExtra("from_datemismatch")) {
                fromDateMismatch = intent.getBooleanExtra("from_datemismatch", false);
            }
            if(fromDateMismatch) {
                if(intent.hasExtra("e_x_date")) {
                    exDate = intent.getStringExtra("e_x_date");
                }
                if(intent.hasExtra("ivp_e_x_date")) {
                    ivpExDate = intent.getStringExtra("ivp_e_x_date");
                }
            }else {
                if(intent.hasExtra("reupload_type")) {
                    reuploadType = intent.getStringExtra("reupload_type");
                    // reupload_type is an index into a string array chosen by req_type: "ve" uses
                    // the entry list and "vd" the exit list. Any other request type leaves
                    // uploadDocType empty. For example, reupload_type "1" with req_type "vd"
                    // selects the second exit entry.
                    switch(reqType) {
                        case "ve":
                            // A non-numeric reupload_type throws NumberFormatException, and an
                            // index beyond the array throws ArrayIndexOutOfBoundsException.
                            // Nothing here catches either, so both leave the constructor.
                            uploadDocType = context.getResources().getStringArray(R.array.entry_reupload_doc_type)[Integer.parseInt(reuploadType)];
                            break;
                        case "vd":
                            uploadDocType = context.getResources().getStringArray(R.array.exit_reupload_doc_type)[Integer.parseInt(reuploadType)];
                            break;
                    }
                }
                if(intent.hasExtra("vehicle_image_remarks")) {
                    vehicleImageRemarks = intent.getStringExtra("vehicle_image_remarks");
                }
                if(intent.hasExtra("document_remarks")) {
                    documentRemarks = intent.getStringExtra("document_remarks");
                }
            }
        }
    }

    /**
     * Caches the views of one row layout. The fields set depend on the type passed to the
     * constructor and the rest stay null, so bind code for a type may only touch the fields that
     * the matching case sets. The helper listeners are created once per holder, attached to its
     * views here, then re-pointed at a position on every bind.
     */
    class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView mandatoryIcon;
        private TextView labelView;
        private TextView valueView;
        private LinearLayout dropDownLayout;
        private FlexboxLayout flexboxLayout;
        private EditText valueEdit;
        private ImageView valueEditIcon;
        /**
         * One watcher, editor handler and icon listener per holder. Because holders are recycled,
         * these objects carry whichever field and position the last bind gave them.
         */
        private FieldTextWatcher textWatcher;
        private EditorActionHandler editorActionListener;
        private EditIconClickListener editIconListener;
        private LinearLayout calendarLayout;
        private ImageView calendarEditIcon;
        private LinearLayout scrollView;
        private ImageView fieldImage;
        private CircleImageView vehicleImageView;
        private TextView vehicleImageLabel;
        private EditText regNoEdit;
        private ImageView editRegIcon;
        private RegNoItemClickListener itemClickListener;
        private LinearLayout rootLayout;
        private ImageView helpView;
        private Button scanButton;
        private ImageView qrCodeView;
        private TextView statusView;
        private TextView txnIdView;
        private TextView txnDetailsView;
        private TextView scanQrNoteView;
        private Button verifyButton;
        private ImageView editIcon;

        /**
         * viewType is not always the adapter's type. onCreateViewHolder passes 5 for type 6 rows
         * and 0 for unknown types, and 0 matches no case, so every field stays null. A missing
         * view or failed cast throws, the exception is printed and swallowed, and the remaining
         * fields of that case stay null.
         */
        FieldViewHolder(View view, int viewType) {
            super(view);
            try{
                switch(viewType){
                    case 2:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueEdit = view.findViewById(R.id.edtxt_value);
                        // The watcher starts unbound. Until bind gives it an EditText,
                        // afterTextChanged sees a null editText and does nothing.
                        this.textWatcher = new FieldTextWatcher();
                        this.valueEdit.addTextChangedListener(textWatcher);
                        this.rootLayout = view.findViewById(R.id.edit_text_layout);
                        break;
                    case 3:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.dropDownLayout = view.findViewById(R.id.drop_down_layout);
                        // For drop-downs the root layout and the clickable layout are the same
                        // view, so hiding the row also removes its click target.
                        this.rootLayout = view.findViewById(R.id.drop_down_layout);
                        break;
                    case 4:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.scrollView = view.findViewById(R.id.scroll_view);
                        this.rootLayout = view.findViewById(R.id.main_view);
                        break;
                    case 26:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.flexboxLayout = view.findViewById(R.id.flexbox_layout);
                        this.rootLayout = view.findViewById(R.id.main_view);
                        break;
                    case 5:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.calendarLayout = view.findViewById(R.id.calendar_layout);
                        this.rootLayout = view.findViewById(R.id.calendar_layout);
                        // Only this case stores iv_edit as calendarEditIcon. Type 6 rows are built
                        // through this case too, so they carry the icon as well. Type 17 keeps the
                        // same id in editIcon instead.
                        this.calendarEditIcon = view.findViewById(R.id.iv_edit);
                        break;
                    case 6:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.calendarLayout = view.findViewById(R.id.calendar_layout);
                        this.rootLayout = view.findViewById(R.id.calendar_layout);
                        break;
                    case 17:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueView = view.findViewById(R.id.txt_value);
                        this.calendarLayout = view.findViewById(R.id.calendar_layout);
                        this.rootLayout = view.findViewById(R.id.calendar_layout);
                        this.editIcon = view.findViewById(R.id.iv_edit);
                        break;
                    case 7:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.fieldImage = view.findViewById(R.id.field_image);
                        this.rootLayout = view.findViewById(R.id.image_layout);
                        break;
                    case 9:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.helpView = view.findViewById(R.id.help_view);
                        // Type 9 uses an EditText with id txt_value, not edtxt_value as types 2
                        // and 24 do. It also has a scan button and a help icon beside it.
                        this.valueEdit = view.findViewById(R.id.txt_value);
                        this.textWatcher = new FieldTextWatcher();
                        this.valueEdit.addTextChangedListener(textWatcher);
                        this.scanButton = view.findViewById(R.id.btn_scan);
                        this.rootLayout = view.findViewById(R.id.drop_down_layout);
                        break;
                    case 24:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.valueEdit = view.findViewById(R.id.edtxt_value);
                        this.valueEditIcon = view.findViewById(R.id.iv_edit_value);
                        this.textWatcher = new FieldTextWatcher();
                        this.valueEdit.addTextChangedListener(textWatcher);
                        // Type 24 adds lock-and-confirm behaviour. The editor action handler and
                        // the icon listener both read and write the valueEditIcon tag, which is
                        // "disable" when the field is locked and "enable" when it is open for
                        // editing.
                        this.editorActionListener = new EditorActionHandler();
                        this.valueEdit.setOnEditorActionListener(editorActionListener);
                        this.editIconListener = new EditIconClickListener();
                        this.valueEditIcon.setOnClickListener(editIconListener);
                        this.rootLayout = view.findViewById(R.id.edit_text_layout);
                        break;
                    case 22:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        this.vehicleImageView = view.findViewById(R.id.iv_vehi_image);
                        this.vehicleImageLabel = view.findViewById(R.id.txt_vehi_image_label);
                        // The registration field must be an AutoCompleteTextView because bind
                        // gives it a suggestion adapter. If the layout used another widget, the
                        // cast would throw into the catch below.
                        this.regNoEdit = (AutoCompleteTextView) view.findViewById(R.id.edtxt_reg_number);
                        this.editRegIcon = view.findViewById(R.id.iv_edit_reg);
                        this.textWatcher = new FieldTextWatcher();
                        this.regNoEdit.addTextChangedListener(textWatcher);
                        this.editorActionListener = new EditorActionHandler();
                        this.regNoEdit.setOnEditorActionListener(editorActionListener);
                        this.editIconListener = new EditIconClickListener();
                        this.editRegIcon.setOnClickListener(editIconListener);
                        this.itemClickListener = new RegNoItemClickListener();
                        ((AutoCompleteTextView) this.regNoEdit).setOnItemClickListener(itemClickListener);
                        this.rootLayout = view.findViewById(R.id.main_view);
                        break;
                    case 23:
                        this.labelView = view.findViewById(R.id.txt_label);
                        this.mandatoryIcon = view.findViewById(R.id.manadatory_icon);
                        // The scan-and-pay row keeps six views that bind also publishes through
                        // the adapter's getters.
                        this.qrCodeView = view.findViewById(R.id.img_qrcode);
                        this.statusView = view.findViewById(R.id.txn_status);
                        this.txnIdView = view.findViewById(R.id.txn_id);
                        this.txnDetailsView = view.findViewById(R.id.txn_details);
                        this.scanQrNoteView = view.findViewById(R.id.scanQR_note);
                        this.verifyButton = view.findViewById(R.id.btn_verify);
                        this.rootLayout = view.findViewById(R.id.edit_text_layout);
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms a lockable field (type 22 or 24) from the keyboard's Enter or Done. bind supplies
     * the field, its lock icon and the adapter position.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {

        private EditText editText;
        private ImageView imageView;
        private int position;

        private void bind(ImageView imageView, EditText editText, int position){
            this.editText = editText;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Java groups this test as (event present and Enter key) or IME Done, so Done confirms
            // even when no KeyEvent is delivered.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                // Registration numbers are checked against the registrationNoRegExp preference. A
                // match locks the field, swaps the icon to ic_change and sets the tag "disable". A
                // mismatch shows the validator's message and leaves the field editable. Unlike
                // contract numbers, no listener is told.
                if(items.get(position).getMaxCount() == 22) {
                    String value = editText.getText().toString();
                    String regex = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                    RegExpValidator regExpValidator = new RegExpValidator(regex, "Registration Number");
                    if(regExpValidator.validate(value)){
                        editText.setEnabled(false);
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                        imageView.setTag("disable");
                    }else{
                        AppUtils.showToastMessage(context, regExpValidator.getMessage());
                    }
                    return true;
                }
                // Contract numbers are checked against the contractNoRegExp Intent extra, empty
                // when absent. A match also reports the position and value through
                // onContractNoConfirmed.
                if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")){
                    String value = editText.getText().toString();
                    RegExpValidator regExpValidator = new RegExpValidator(contractNoRegExp, "Contract Number");
                    if(regExpValidator.validate(value)){
                        editText.setEnabled(false);
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                        imageView.setTag("disable");
                        if(listener != null){
                            listener.onContractNoConfirmed(position, value);
                        }
                    }else{
                        AppUtils.showToastMessage(context, regExpValidator.getMessage());
                    }
                    return true;
                }
                // Any other field needs only non-empty text. Empty text shows "Please " followed
                // by the model title; a title "Enter Make" gives "Please Enter Make".
                if(!editText.getText().toString().isEmpty()){
                    editText.setEnabled(false);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                    imageView.setTag("disable");
                }else{
                    AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle());
                }
                // Returning true consumes the action whether or not the value passed, so the
                // TextView skips its own Done handling, such as closing the keyboard.
                return true;
            }
            // Other keys and actions are left to the TextView's default handling.
            return false;
        }
    }

    /**
     * Mirrors typed text into the model's token and the shared fieldValues array. Each holder has
     * one instance, and bind re-points it at the current field and position.
     */
    private class FieldTextWatcher implements TextWatcher {
        private EditText editText;
        private int position;
        private void bind(EditText editText, int position){
            this.editText = editText;
            this.position = position;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only registration rows (type 22) and rows whose subtitle is "contract no" are
            // filtered. The hash check limits the work to changes whose text hashes the same as
            // the bound field's current text.
            if(items.get(position).getMaxCount() == 22 || items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")){
                if(editText != null && editText.getText().hashCode() == s.hashCode()){
                    String text = editText.getText().toString();
                    // before < count means characters were added. Typing one letter gives before 0
                    // and count 1, while a deletion gives before 1 and count 0, so deletions skip
                    // the scan.
                    if(before < count){
                        // a disallowed character is dropped from the text
                        Pattern pattern = Pattern.compile("[A-Za-z0-9-]");
                        for(int i = 0; i < text.length(); i++){
                            if(!pattern.matcher(String.valueOf(s.charAt(i))).matches()){
                                // The watcher is removed around setText so the replacement does
                                // not re-enter this method. It is added back at once so later
                                // typing is still filtered.
                                editText.removeTextChangedListener(this);
                                editText.setText(text.replaceAll("[^A-Za-z0-9-]", ""));
                                editText.addTextChangedListener(this);
                                // setText moves the cursor, so it is put back at the end of the
                                // cleaned text.
                                editText.setSelection(editText.getText().length());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // editText is null until bind has run. A registration row whose model is not
                // editable (getTotalCount() not 1) never binds the watcher, so it never writes
                // values here.
                if(editText != null){
                    int viewType = items.get(position).getMaxCount();
                    String value = "";
                    // For example, typing "7" first clears the field. Typing "0" then "5" gives
                    // "05", which is reset to "0" with the cursor after it. After these checks, a
                    // type 9 row falls through and stores its text like any plain field.
                    if(viewType == 9){
                        String text = s.toString();
                        // RFID tag ids have to start with "01"
                        if(text.length() == 1 && !text.equals("0")){
                            editText.setText("");
                            AppUtils.showToastMessage(context, "Please enter valid RFID tagid that starts with '01'");
                        }else if(text.length() == 2 && !text.equals("01")){
                            editText.setText("0");
                            editText.setSelection(1);
                            AppUtils.showToastMessage(context, "Please enter valid RFID tagid that starts with '01'");
                        }
                    }else if(items.get(position).getMaxCount() == 22){
                        // Upper-casing calls setText, which fires this watcher again with text
                        // that is already upper case. The nested pass skips setText, so the
                        // recursion stops after one level.
                        if(editText.getText().hashCode() == s.hashCode()){
                            if(!s.toString().equals(s.toString().toUpperCase())){
                                editText.setText(s.toString().toUpperCase());
                            }
                            // The cursor goes to the end on every change, because the setText
                            // above resets it.
                            editText.setSelection(editText.getText().length());
                        }
                        String regNoValue;
                        if(s.length() > 0){
                            regNoValue = s.toString();
                        }else{
                            regNoValue = "";
                        }
                        // A registration row's value is a JSON object with lpr_image, lpr_regNo
                        // and type. If a value is already saved, only lpr_regNo is replaced:
                        // {"lpr_image":"a.jpg","type":"url"} gains "lpr_regNo":"AB12". Otherwise a
                        // new object is built with an empty image and type "path". A saved value
                        // that is not JSON throws JSONException, which is caught below, and
                        // nothing is stored.
                        String savedValue;
                        if(context instanceof FieldsActivity){
                            savedValue = FieldsActivity.fieldValues[position];
                        }else{
                            savedValue = ExitFormFragment.fieldValues[position];
                        }
                        JSONObject jsonObject;
                        if(savedValue != null){
                            jsonObject = new JSONObject(savedValue);
                            jsonObject.put("lpr_regNo", regNoValue);
                        }else{
                            jsonObject = new JSONObject();
                            jsonObject.put("lpr_image", "");
                            jsonObject.put("lpr_regNo", regNoValue);
                            jsonObject.put("type", "path");
                        }
                        // Only the fragment path reports onImageChanged, and it does so before the
                        // new value is stored.
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = jsonObject.toString();
                        }else{
                            if(listener != null){
                                listener.onImageChanged();
                            }
                            ExitFormFragment.fieldValues[position] = jsonObject.toString();
                        }
                        // The early return keeps the JSON text as the token, instead of the plain
                        // text that other rows store below.
                        items.get(position).setToken(jsonObject.toString());
                        Log.e("regNo test", jsonObject.toString());
                        return;
                    }
                    // Empty text is stored as an empty string, never as null.
                    if(s.length() > 0){
                        value = s.toString();
                    }
                    if(context instanceof FieldsActivity){
                        FieldsActivity.fieldValues[position] = value;
                    }else{
                        // The contract number, buyer name and mobile number notifications fire
                        // only outside FieldsActivity. The subtitles are compared ignoring case.
                        if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no") && listener != null){
                            listener.onContractNoChanged();
                        }
                        if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("buyer name") && listener != null){
                            listener.onBuyerNameChanged();
                        }
                        if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("mobile no") && listener != null){
                            listener.onMobileNoChanged();
                        }
                        String subtitle = items.get(position).getSubtitle();
                        // In the fragment, amount rows update neither fieldValues nor the token
                        // here. refreshAmountFields writes their fieldValues directly, so text
                        // typed into these rows is not recorded by this watcher.
                        if(subtitle.equalsIgnoreCase("Advance Paid") || subtitle.equalsIgnoreCase("Total Amount")
                                || subtitle.equalsIgnoreCase("Amount Paid") || subtitle.equalsIgnoreCase("Actual Amount Paid")
                                || subtitle.equalsIgnoreCase("parking days")){
                            return;
                        }
                        ExitFormFragment.fieldValues[position] = value;
                    }
                    items.get(position).setToken(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles a lockable field through its icon's tag. When the tag is "disable" (locked,
     * ic_change icon), a click unlocks the field. With any other tag, a click validates the text
     * and locks the field again. bind sets the tag before the icon can be clicked.
     */
    private class EditIconClickListener implements View.OnClickListener{
        private ImageView imageView;
        private EditText editText;
        private int position;

        private void bind(ImageView imageView, EditText editText, int position){
            this.imageView = imageView;
            this.editText = editText;
            this.position = position;
        }
        @Override
        public void onClick(View v) {

            if(imageView.getTag().equals("disable")){
                // A registration row can be unlocked only after an image exists. The saved value
                // must be non-empty JSON with a non-empty lpr_image, otherwise the user is asked
                // for the image and the field stays locked. A JSONException is printed and the
                // unlock goes ahead.
                if(items.get(position).getMaxCount() == 22) {
                    String value = "";
                    try {
                        if(context instanceof FieldsActivity){
                            value = FieldsActivity.fieldValues[position];
                        }else{
                            value = ExitFormFragment.fieldValues[position];
                        }
                        if (value == null || value.isEmpty()) {
                            AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle() + " Image");
                            return;
                        }
                        JSONObject valueJson = new JSONObject(value);
                        if (valueJson.optString("lpr_image").isEmpty()) {
                            AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle() + " Image");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Unlocking is reported as onImageChanged for registration rows and as
                // onContractNoChanged for contract rows. Other rows report nothing.
                if(items.get(position).getMaxCount() == 22) {
                    if(listener != null){
                        listener.onImageChanged();
                    }
                }else if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                    if(listener != null){
                        listener.onContractNoChanged();
                    }
                }
                // The tick icon and the "enable" tag mark the field as open. The next click on the
                // icon takes the validating branch below.
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
                imageView.setTag("enable");
                editText.setEnabled(true);
                editText.requestFocus();
                // The keyboard is requested implicitly for the field that has just been focused.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }else{
                // Locking validates the same way as the keyboard's Done in EditorActionHandler and
                // also hides the keyboard. A failed check shows the validator's message and leaves
                // the field open with the tick icon.
                if(items.get(position).getMaxCount() == 22) {
                    String value = editText.getText().toString();
                    String regex = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                    RegExpValidator regExpValidator = new RegExpValidator(regex, "Registration Number");
                    if(regExpValidator.validate(value)){
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                        imageView.setTag("disable");
                        editText.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager) FieldsAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }else{
                        AppUtils.showToastMessage(context, regExpValidator.getMessage());
                    }
                }else if(items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                    String value = editText.getText().toString();
                    RegExpValidator regExpValidator = new RegExpValidator(contractNoRegExp, "Contract Number");
                    if(regExpValidator.validate(value)){
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                        imageView.setTag("disable");
                        editText.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager) FieldsAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        if(listener != null){
                            listener.onContractNoConfirmed(position, value);
                        }
                    }else{
                        AppUtils.showToastMessage(context, regExpValidator.getMessage());
                    }
                }else{
                    // Plain fields return on empty text, so the icon stays a tick and the field
                    // stays editable.
                    if(editText.getText().toString().isEmpty()){
                        AppUtils.showToastMessage(context, "Please "+ items.get(position).getTitle());
                        return;
                    }else{
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                        imageView.setTag("disable");
                        editText.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager) FieldsAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * Locks the registration field when the user picks the "NA" or "UNREG" suggestion. Unlike the
     * icon and Done paths, this path runs no registration regex check.
     */
    private class RegNoItemClickListener implements AdapterView.OnItemClickListener{
        private EditText editText;
        private int position;

        private ImageView editIcon;

        private void bind(ImageView editIcon, EditText editText, int position){
            this.editText = editText;
            this.position = position;
            this.editIcon = editIcon;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // editText stays null until bind has run, so a pick before binding changes nothing.
            if(editText != null){
                editText.setEnabled(false);
                editIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                editIcon.setTag("disable");
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space. Every bind case ends with this
     * call, driven by the model's getEnabled().
     */
    private void setVisible(boolean value, View view){
        int visible = View.GONE;
        if(value)visible = View.VISIBLE;
        view.setVisibility(visible);
    }

    /**
     * Each factory captures the position and target views at bind time. Binding a recycled holder
     * sets a new listener that replaces the one built for its previous position.
     */
    private View.OnClickListener createCalendarClickListener(TextView textView, Integer tag){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCalendarClick(tag, textView);
                }
            }
        };
    }

    /**
     * Used by type 6 rows. It reports through onCalendarClick, the same callback the type 5
     * calendar rows use.
     */
    private View.OnClickListener createTextClickListener(TextView textView, Integer tag){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCalendarClick(tag, textView);
                }
            }
        };
    }

    /**
     * Attached to the help icon of type 9 rows and reported as onEditIconClick with the row's
     * EditText.
     */
    private View.OnClickListener createEditIconClickListener(EditText editText, Integer tag){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEditIconClick(tag, editText);
                }
            }
        };
    }

    /**
     * tag is the image view's id, which bind sets to the adapter position.
     */
    private View.OnClickListener createImageClickListener(Integer tag, ImageView imageView){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onImageClick(tag, imageView);
                }
            }
        };
    }

    /**
     * Attached to the vehicle image of editable registration rows. It gives the host the image,
     * its label, the registration field and the lock icon of that row.
     */
    private View.OnClickListener createRegNoClickListener(Integer tag, ImageView imageView, TextView textLabel, EditText editText, ImageView editIcon){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRegNoIconClick(tag, imageView, textLabel, editText, editIcon);
                }
            }
        };
    }

    /**
     * Attached to the scan button of type 9 rows and reported as onEditTextClick with the row's
     * EditText.
     */
    private View.OnClickListener createEditTextClickListener(EditText editText, Integer tag){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEditTextClick(tag, editText);
                }
            }
        };
    }

    /**
     * Used by type 17 rows, and only when they are editable.
     */
    private View.OnClickListener createTimeClickListener(TextView textView, Integer tag){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTimeClick(tag, textView);
                }
            }
        };
    }

    /**
     * Passes the model's selected and pending item arrays to the host unchanged, together with the
     * title used in bind.
     */
    private View.OnClickListener createDropDownClickListener(String title, TextView textView, Integer tag, JSONArray items, JSONArray values){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDropDownClick(title, tag, textView, items, values);
                }
            }
        };
    }

    /**
     * Captures the row's shared button list, so the host receives every button of the row along
     * with the one tapped.
     */
    private View.OnClickListener createOptionClickListener(Button button, int fieldPosition, List<SearchOptions> options, TextView anchor, int position, JSONArray values, List<Button> buttons){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onOptionClick(button, fieldPosition, options, anchor, position, values, buttons);
                }
            }
        };
    }

    /**
     * Attached to the verify button of type 23 rows. It passes the QR, status, id, details and
     * note views and the button itself to the host.
     */
    private View.OnClickListener createScanClickListener(Integer tag, ImageView qrCodeview, TextView statusView, TextView txnIdView, TextView txnDetailsView, TextView notesView, Button verifyView){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onScanClick(tag, qrCodeview, statusView, txnIdView, txnDetailsView, notesView, verifyView);
                }
            }
        };
    }

    /**
     * Rebuilds the option buttons on every bind, since removeAllViews drops the buttons of a
     * recycled holder. For each option, getShowArchived decides whether a click listener is
     * attached, getIncludeClosed whether the button is enabled, and getIncludeExpired whether its
     * colour comes from values at the same index or the fixed grey. position picks the style
     * passed to AppUtils.setButtonStyle.
     */
    private void addHorizontalOptions(int fieldPosition, LinearLayout scrollView, List<SearchOptions> options, JSONArray values, int position, TextView anchor){
        scrollView.removeAllViews();
        try {
            // All listeners of the row share this one list. It is still filling while they are
            // created, and holds every button by the time any click happens.
            List<Button> buttons = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                boolean clickable = options.get(i).getShowArchived();
                // Inflated without a parent. The layout params are supplied when the view is added
                // below.
                View view = this.inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = view.findViewById(R.id.btn_hoz_value);
                // Button ids are option indexes 0, 1, 2 and so on, so the same ids repeat across
                // rows.
                button.setId(i);
                button.setTextSize(14);
                button.setText(options.get(i).getName());
                // Margins and padding are raw pixels, not density-independent units.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3);
                String xml;
                // values.getString(i) throws JSONException when values has fewer entries than
                // options. The catch below then ends the loop and keeps the buttons already added.
                if (options.get(i).getIncludeExpired())
                    xml = values.getString(i);
                else
                    xml = "#D2D2D2";
                AppUtils.setButtonStyle(this.context, position, button, xml);
                // A button can be disabled and still have a listener when getShowArchived is true
                // but getIncludeClosed is false.
                button.setEnabled(options.get(i).getIncludeClosed());
                buttons.add(button);
                scrollView.addView(view, params);
                if (clickable)
                    button.setOnClickListener(createOptionClickListener(button, fieldPosition, options, anchor, position, values, buttons));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addHorizontalOptions, but the buttons wrap inside a FlexboxLayout for type 26
     * rows.
     */
    private void addFlexOptions(int fieldPosition, FlexboxLayout flexLayout, List<SearchOptions> options, JSONArray values, int position, TextView anchor){
        flexLayout.removeAllViews();
        try{
            List<Button> buttons = new ArrayList<>();
            for(int i = 0; i < options.size(); i++){
                boolean clickable = options.get(i).getShowArchived();
                String xml;
                View view = this.inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = view.findViewById(R.id.btn_hoz_value);
                button.setId(i);
                button.setTextSize(14);
                button.setText(options.get(i).getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3);
                if(options.get(i).getIncludeExpired())
                    xml = values.getString(i);
                else
                    xml = "#D2D2D2";
                AppUtils.setButtonStyle(this.context, position, button, xml);
                button.setEnabled(options.get(i).getIncludeClosed());
                buttons.add(button);
                flexLayout.addView(view, params);
                if(clickable)
                    button.setOnClickListener(createOptionClickListener(button, fieldPosition, options, anchor, position,  values, buttons));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The whole drop-down layout is the click target, not just the value text.
     */
    private void bindDropDownClick(String title, LinearLayout dropDownLayout, TextView textView, Integer tag, JSONArray items, JSONArray values){
        dropDownLayout.setOnClickListener(createDropDownClickListener(title, textView, tag, items, values));
    }

    /**
     * Maps the view type from getItemViewType to a layout. Types 5, 6 and 17 share caledar_view.
     * Unknown types get layout_empty with holder type 0, which wires no views, and
     * onBindViewHolder has no case for them either.
     */
    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            switch (viewType) {
                case 2:
                    view = this.inflater.inflate(R.layout.edit_text_view, parent, false);
                    return new FieldViewHolder(view, 2);
                case 3:
                    view = this.inflater.inflate(R.layout.drop_down_view, parent, false);
                    return new FieldViewHolder(view, 3);
                case 4:
                    view = this.inflater.inflate(R.layout.horizontal_view, parent, false);
                    return new FieldViewHolder(view, 4);
                case 26:
                    view = this.inflater.inflate(R.layout.flexible_box_view, parent, false);
                    return new FieldViewHolder(view, 26);
                case 5:
                    view = this.inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 5);
                case 17:
                    view = this.inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 17);
                case 6:
                    view = this.inflater.inflate(R.layout.caledar_view, parent, false);
                    // Type 6 reuses the type 5 wiring, so its holder also carries the calendar
                    // edit icon.
                    return new FieldViewHolder(view, 5);
                case 7:
                    view = this.inflater.inflate(R.layout.exit_row_image_field_view, parent, false);
                    return new FieldViewHolder(view, 7);
                case 22:
                    view = this.inflater.inflate(R.layout.lpr_field_view, parent, false);
                    return new FieldViewHolder(view, 22);
                case 9:
                    view = this.inflater.inflate(R.layout.bar_code_view, parent, false);
                    return new FieldViewHolder(view, 9);
                case 24:
                    view = this.inflater.inflate(R.layout.edit_text_validator_view, parent, false);
                    return new FieldViewHolder(view, 24);
                case 23:
                    view = this.inflater.inflate(R.layout.exit_row_scan_and_pay, parent, false);
                    return new FieldViewHolder(view, 23);
                default:
                    // An unrecognised getMaxCount() value still needs a holder, so the row renders
                    // as an empty layout.
                    view = this.inflater.inflate(R.layout.layout_empty, parent, false);
                    return new FieldViewHolder(view, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If inflating the chosen layout throws, the empty layout is used so the RecyclerView
            // still gets a holder. That row's bind then meets null views, and onBindViewHolder
            // catches the resulting exception.
            view = this.inflater.inflate(R.layout.layout_empty, parent, false);
            return new FieldViewHolder(view, 0);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size() > 0 ? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return items.size();
    }

    /**
     * These getters return the views of the most recently bound scan-and-pay row, or null before
     * one binds. Binding another such row replaces them.
     */
    public ImageView getQrCodeImage() {
        return qrCodeImage;
    }

    public TextView getScanQrNoteView() {
        return scanQrNoteView;
    }

    public TextView getTxnDetailsView() {
        return txnDetailsView;
    }

    public TextView getTxnIdView() {
        return txnIdView;
    }

    public TextView getTxnStatusView() {
        return txnStatusView;
    }

    public Button getVerifyButton() {
        return verifyButton;
    }

    /**
     * getMaxCount() serves as the row type, so the same number selects the layout in
     * onCreateViewHolder and the bind case in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getMaxCount();
    }

    /**
     * Fills a recycled holder for the model at position. It also registers the row's value view as
     * the model's anchor and the row's root layout as its footer. Any exception is printed and
     * swallowed, leaving the rest of that row's setup undone.
     */
    @Override
    public void onBindViewHolder(FieldViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ScreenModel item = items.get(position);

        try {
            switch (item.getMaxCount()) {
                case 2:
                    holder.labelView.setText(item.getTitle());
                    // Across cases, getPageCount() == 1 shows the mandatory marker,
                    // getTotalCount() == 1 makes the field editable, and getSortOrder() == 1
                    // selects a numeric keyboard.
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueEdit.setId(position);
                    holder.valueEdit.setEnabled(item.getTotalCount() == 1);
                    holder.valueEdit.setInputType(item.getSortOrder() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    holder.valueEdit.setSingleLine(true);
                    // The watcher is bound before any setText below. Prefilled text therefore
                    // passes through afterTextChanged and lands in fieldValues and the model's
                    // token, except for amount rows in the fragment, which return early there.
                    holder.textWatcher.bind(holder.valueEdit, position);
                    // For each named subtitle, a non-empty Intent value takes precedence;
                    // otherwise the model's saved token is shown. With engine_no "E123", an
                    // "Engine No" row shows E123 whatever its token is. Subtitles compare
                    // case-insensitively.
                    if (item.getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                        if (contractNo.length() > 0) {
                            holder.valueEdit.setText(contractNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("yms id")) {
                        if (ymsId.length() > 0) {
                            holder.valueEdit.setText(ymsId);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("engine no")) {
                        if (engineNo.length() > 0) {
                            holder.valueEdit.setText(engineNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("chassis no")) {
                        if (chassisNo.length() > 0) {
                            holder.valueEdit.setText(chassisNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                        if (regNo.length() > 0) {
                            holder.valueEdit.setText(regNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                        if (category.length() > 0) {
                            holder.valueEdit.setText(category);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                        if (year.length() > 0) {
                            holder.valueEdit.setText(year);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4), new InputFilter.AllCaps()});
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                        if (make.length() > 0) {
                            holder.valueEdit.setText(make);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                        if (model.length() > 0) {
                            holder.valueEdit.setText(model);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                        if (variant.length() > 0) {
                            holder.valueEdit.setText(variant);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("location")) {
                        if (location.length() > 0) {
                            holder.valueEdit.setText(location);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("borrower name")) {
                        if (borrowerName.length() > 0) {
                            holder.valueEdit.setText(borrowerName);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("borrower address")) {
                        if (borrowerAddress.length() > 0) {
                            holder.valueEdit.setText(borrowerAddress);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("repo reason")) {
                        // Shows the first selected item unless it is "NA". An empty array throws
                        // JSONException, which the catch at the end of the method absorbs.
                        String repoReason = item.getSelectedItems().getString(0);
                        if (!repoReason.equalsIgnoreCase("NA")) {
                            holder.valueEdit.setText(repoReason);
                        }
                    } else if(item.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle image reupload remarks")){
                        // The remarks rows allow several lines. Remarks that are missing or "na"
                        // mark the model disabled, so the setVisible call at the end hides the
                        // row, and it stays hidden on later binds.
                        holder.valueEdit.setSingleLine(false);
                        if(vehicleImageRemarks.length() > 0 && !vehicleImageRemarks.equalsIgnoreCase("na")) {
                            holder.valueEdit.setText(vehicleImageRemarks);
                        }else {
                            // This changes the model itself, not only the view, so the row stays
                            // hidden until something sets the model enabled again.
                            item.setEnabled(false);
                        }
                    }else if(item.getSubtitle().toLowerCase().equalsIgnoreCase("reference document reupload remarks")){
                        holder.valueEdit.setSingleLine(false);
                        if(documentRemarks.length() > 0 && !documentRemarks.equalsIgnoreCase("na")) {
                            holder.valueEdit.setText(documentRemarks);
                        }else {
                            item.setEnabled(false);
                        }
                    }else if (item.getSubtitle().equalsIgnoreCase("Advance Paid")) {
                        // Each amount row records its position for refreshAmountFields and shows
                        // the formatted amount when paymentSource has one. A null amount leaves
                        // the text untouched.
                        advancePaidPosition = position;
                        String advancePaid = paymentSource.getAdvancePaid();
                        if (advancePaid != null) {
                            holder.valueEdit.setText(AppUtils.formatRupeeAmount(advancePaid));
                        }
                    } else if (item.getSubtitle().equalsIgnoreCase("Total Amount")) {
                        totalAmountPosition = position;
                        String totalAmount = paymentSource.getMatchedTotalAmount();
                        if (totalAmount != null) {
                            holder.valueEdit.setText(AppUtils.formatRupeeAmount(totalAmount));
                        }
                    } else if (item.getSubtitle().equalsIgnoreCase("Amount Paid")) {
                        amountPaidPosition = position;
                        String amountPaid = paymentSource.getMatchedCollectedAmount();
                        if (amountPaid != null) {
                            holder.valueEdit.setText(AppUtils.formatRupeeAmount(amountPaid));
                        }
                    } else if (item.getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                        actualAmountPaidPosition = position;
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                        // A waived payment shows the computed amount after the rupee symbol and
                        // locks the field against editing.
                        if (paymentSource.isWaived()) {
                            String actualAmountPaid = paymentSource.getMatchedComputedAmount();
                            if (actualAmountPaid != null) {
                                holder.valueEdit.setText(AppUtils.getRupeeSymbol() + actualAmountPaid);
                            }
                            holder.valueEdit.setEnabled(false);
                        } else {
                            // Without a waiver, the field starts with only the rupee symbol in
                            // front of the amount the user types.
                            holder.valueEdit.setText(AppUtils.getRupeeSymbol());
                        }
                    } else if (item.getSubtitle().equalsIgnoreCase("parking days")) {
                        parkingDaysPosition = position;
                        String parkingDays = paymentSource.getDays();
                        if (parkingDays != null) {
                            holder.valueEdit.setText(parkingDays);
                        }
                    } else {
                        holder.valueEdit.setText(items.get(position).getToken());
                    }
                    holder.valueEdit.setTag(position);
                    // Each branch below replaces the field's filters with a fresh array. This
                    // drops any filters set earlier in this bind or left by a previous bind of the
                    // recycled view. The fuel level branch changes only the key listener.
                    if (item.getSubtitle().toLowerCase().equalsIgnoreCase("kilometer")) {
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("fuel level")) {
                        // DigitsKeyListener limits typing to digits and the dot, so "45.5" can be
                        // entered but "45%" cannot.
                        DigitsKeyListener digitDecimalKeyListener = DigitsKeyListener.getInstance("0123456789.");
                        holder.valueEdit.setKeyListener(digitDecimalKeyListener);
                    } else if (item.getSubtitle().equalsIgnoreCase("Mobile No")) {
                        // The mobile field uses the phone keyboard and is capped at 10 characters.
                        // Its token is shown again after the earlier fallback.
                        holder.valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        holder.valueEdit.setText(items.get(position).getToken());
                    } else if (item.getSubtitle().equalsIgnoreCase("buyer name")) {
                        // The letters-only filter replaces the filters left by earlier binds, so
                        // it runs first.
                        ArrayList<InputFilter> oldFilterList = new ArrayList<>();
                        // AppUtils.LetterOnlyFilter is the only filter here, so the buyer name
                        // gets no length cap and no upper-casing unless the sort-order step below
                        // adds a filter.
                        oldFilterList.add(0, new AppUtils.LetterOnlyFilter());
                        InputFilter[] newFilters = oldFilterList.toArray(new InputFilter[oldFilterList.size()]);
                        holder.valueEdit.setFilters(newFilters);
                    } else {
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    }
                    // Sort orders 2 and 3 put an AppUtils.AlphanumericFilter first in the current
                    // chain, so it sees input before AllCaps or any length cap. Order 2 also
                    // accepts the characters # ' . , - / and space; order 3 accepts no extra
                    // characters.
                    if (item.getSortOrder() == 2) {
                        List<InputFilter> allowedCharactersFilters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] allowedSpecialCharacters = new Character[]{'#', '\'', '.', ',', '-', '/', ' '};
                        allowedCharactersFilters.add(0, new AppUtils.AlphanumericFilter(allowedSpecialCharacters));
                        InputFilter[] newFilterArray = allowedCharactersFilters.toArray(new InputFilter[allowedCharactersFilters.size()]);
                        holder.valueEdit.setFilters(newFilterArray);
                    } else if (item.getSortOrder() == 3) {
                        List<InputFilter> allowedCharactersFilters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] allowedSpecialCharacters = new Character[]{};
                        allowedCharactersFilters.add(0, new AppUtils.AlphanumericFilter(allowedSpecialCharacters));
                        InputFilter[] newFilterArray = allowedCharactersFilters.toArray(new InputFilter[allowedCharactersFilters.size()]);
                        holder.valueEdit.setFilters(newFilterArray);
                    }
                    // The host reaches the row's value view and root layout through the model, for
                    // example to read or focus a field by position.
                    items.get(position).setAnchorView(holder.valueEdit);
                    items.get(position).setFooterView(holder.rootLayout);
                    holder.valueEdit.setHint(item.getEmptyMessage());
                    // Runs last, so a model disabled earlier in this bind, such as an empty
                    // remarks row, is hidden.
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 3:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.dropDownLayout.setId(position);
                    holder.valueView.setHint(item.getEmptyMessage());
                    // The token is shown only when it is non-empty; otherwise the value view keeps
                    // its hint.
                    if(items.get(position).getToken() != null && items.get(position).getToken().length() > 0){
                        holder.valueView.setText(items.get(position).getToken());
                    }
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    bindDropDownClick(item.getTitle(), holder.dropDownLayout, holder.valueView, position, item.getSelectedItems(), item.getPendingItems());
                    // On each bind, the upload document type row sets both fieldValues and the
                    // shown text to the type resolved in the constructor. That type is empty
                    // unless fragment_position 20 supplied reupload_type.
                    if(item.getSubtitle().equalsIgnoreCase("upload document type")){
                        if(context instanceof FieldsActivity) {
                            FieldsActivity.fieldValues[position] = uploadDocType;
                        }else{
                            ExitFormFragment.fieldValues[position] = uploadDocType;
                        }
                        holder.valueView.setText(uploadDocType);
                    }
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 4:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setHint(item.getEmptyMessage());
                    holder.valueView.setId(position);
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    // getFilters() supplies the option models, getItems() their colour strings by
                    // index, and getPageIndex() the style index passed on as position.
                    addHorizontalOptions(position, holder.scrollView, item.getFilters(), item.getItems(), item.getPageIndex(), holder.valueView);
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 26:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setHint(item.getEmptyMessage());
                    holder.valueView.setId(position);
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    // Same inputs as the horizontal row, laid out by addFlexOptions so the buttons
                    // can wrap.
                    addFlexOptions(position, holder.flexboxLayout, item.getFilters(), item.getItems(), item.getPageIndex(), holder.valueView);
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 5:
                    // The edit icon is made visible only when the lpr_status preference is 1 and
                    // the date-mismatch flow is off. Nothing here sets it back to hidden.
                    if(PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1 && !fromDateMismatch) {
                        holder.calendarEditIcon.setVisibility(View.VISIBLE);
                    }
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.calendarLayout.setId(position);
                    holder.valueView.setHint(item.getEmptyMessage());
                    // The Intent date fills any row whose subtitle contains "date", and that
                    // includes "entry date in portal". So when both the date and e_x_date extras
                    // are present, a portal-date row shows the date extra, and the two mismatch
                    // branches apply only when no date extra was given.
                    if(date.length() > 0 && item.getSubtitle().toLowerCase().contains("date")){
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = date;
                        }else{
                            ExitFormFragment.fieldValues[position] = date;
                        }
                        holder.valueView.setText(date);
                    }else if((exDate.length() > 0) && (item.getSubtitle().toLowerCase().equalsIgnoreCase("entry date in portal") || item.getSubtitle().toLowerCase().equalsIgnoreCase("exit date in portal"))){
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = exDate;
                        }else{
                            ExitFormFragment.fieldValues[position] = exDate;
                        }
                        holder.valueView.setText(exDate);
                    }else if((ivpExDate.length() > 0) && (item.getSubtitle().toLowerCase().equalsIgnoreCase("entry date proposed by audit team") || item.getSubtitle().toLowerCase().equalsIgnoreCase("exit date proposed by audit team"))){
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = ivpExDate;
                        }else{
                            ExitFormFragment.fieldValues[position] = ivpExDate;
                        }
                        holder.valueView.setText(ivpExDate);
                    }
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    // getLoading() enables the layout. The picker listener is attached only to
                    // editable rows (getTotalCount() == 1).
                    holder.calendarLayout.setEnabled(items.get(position).getLoading());
                    if (item.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createCalendarClickListener(holder.valueView, position));
                    }
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 17:
                    // Unlike type 5, the time row's edit icon depends only on the lpr_status
                    // preference, not on the date-mismatch flow.
                    if(PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1) {
                        holder.editIcon.setVisibility(View.VISIBLE);
                    }
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.calendarLayout.setId(position);
                    holder.valueView.setHint(item.getEmptyMessage());
                    // The Intent time fills any row whose subtitle contains "time" and is written
                    // to fieldValues as well as shown.
                    if(time.length() > 0 && item.getSubtitle().toLowerCase().contains("time")){
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = time;
                        }else{
                            ExitFormFragment.fieldValues[position] = time;
                        }
                        holder.valueView.setText(time);
                    }
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    holder.calendarLayout.setEnabled(items.get(position).getLoading());
                    if (item.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createTimeClickListener(holder.valueView, position));
                    }
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 6:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.calendarLayout.setId(position);
                    holder.valueView.setHint(item.getEmptyMessage());
                    if(date.length() > 0 && item.getSubtitle().toLowerCase().contains("date")){
                        if(context instanceof FieldsActivity){
                            FieldsActivity.fieldValues[position] = date;
                        }else{
                            ExitFormFragment.fieldValues[position] = date;
                        }
                        holder.valueView.setText(date);
                    }
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.rootLayout);
                    holder.calendarLayout.setEnabled(items.get(position).getLoading());
                    if (item.getTotalCount() == 1) {
                        // Type 6 rows open their picker through createTextClickListener, which the
                        // host receives as onCalendarClick.
                        holder.calendarLayout.setOnClickListener(createTextClickListener(holder.valueView, position));
                    }
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 7:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.fieldImage.setId(position);
                    // The view id is set to the position first, so the listener's tag is the
                    // adapter position.
                    holder.fieldImage.setOnClickListener(createImageClickListener(holder.fieldImage.getId(), holder.fieldImage));
                    items.get(position).setAnchorView(holder.fieldImage);
                    items.get(position).setFooterView(holder.rootLayout);
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 22:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    // Only editable registration rows get the capture listener, the filters, the
                    // lock icon and the bound helpers. Other rows keep the image and text set
                    // below.
                    if (item.getTotalCount() == 1) {
                        holder.vehicleImageView.setId(position);
                        holder.vehicleImageView.setOnClickListener(createRegNoClickListener(position, holder.vehicleImageView, holder.vehicleImageLabel, holder.regNoEdit, holder.editRegIcon));
                        // AllCaps is set first and the AlphanumericFilter is inserted before it.
                        // Input is therefore checked for letters and digits first and then
                        // upper-cased.
                        holder.regNoEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        ArrayList<InputFilter> oldFilterList = new ArrayList<>(Arrays.asList(holder.regNoEdit.getFilters()));

                        Character[] allowedSpecialCharacters = new Character[]{};
                        oldFilterList.add(0, new AppUtils.AlphanumericFilter(allowedSpecialCharacters));
                        InputFilter[] newFilters = oldFilterList.toArray(new InputFilter[oldFilterList.size()]);
                        holder.regNoEdit.setFilters(newFilters);
                        // The lock icon starts with the tag "disable", so the first click on it
                        // goes through the unlock branch of EditIconClickListener.
                        holder.editRegIcon.setVisibility(View.VISIBLE);
                        holder.editRegIcon.setTag("disable");
                        holder.textWatcher.bind(holder.regNoEdit, position);
                        holder.editorActionListener.bind(holder.editRegIcon, holder.regNoEdit, position);
                        holder.editIconListener.bind(holder.editRegIcon, holder.regNoEdit, position);
                        // With threshold 1, the "NA" and "UNREG" suggestions appear after one
                        // typed character that matches their start, such as "N" or "U".
                        String[] regNoArray = new String[]{"NA", "UNREG"};
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, regNoArray);
                        ((AutoCompleteTextView) holder.regNoEdit).setThreshold(1);
                        ((AutoCompleteTextView) holder.regNoEdit).setAdapter(adapter);
                        // Picking a suggestion locks the field through RegNoItemClickListener,
                        // using the icon and field given here.
                        holder.itemClickListener.bind(holder.editRegIcon, holder.regNoEdit, position);
                    }
                    try {
                        // An Intent image takes precedence over the registration number extra.
                        // Without one, the camera icon and its label ask the user to capture a
                        // picture.
                        if (lprImage.length() > 0) {
                            // Loads a 90×90 centre-cropped thumbnail and shows no_image while
                            // loading. DiskCacheStrategy.ALL caches both the original and the
                            // resized data.
                            Glide.with(holder.vehicleImageView.getContext()).load(lprImage)
                                    .placeholder(R.drawable.no_image)
                                    .override(90, 90)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .centerCrop()
                                    .into(holder.vehicleImageView);
                            holder.vehicleImageLabel.setVisibility(View.GONE);
                            // This setText passes through the watcher, which may save its own JSON
                            // value. The object built just after then replaces it with type "url"
                            // and the Intent image, so in this branch the stored value holds the
                            // Intent's image and registration number.
                            holder.regNoEdit.setText(lprRegNo);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lpr_image", lprImage);
                            jsonObject.put("lpr_regNo", lprRegNo);
                            jsonObject.put("type", "url");
                            if(context instanceof FieldsActivity){
                                FieldsActivity.fieldValues[position] = jsonObject.toString();
                            }else{
                                ExitFormFragment.fieldValues[position] = jsonObject.toString();
                            }
                        } else {
                            // When there is no Intent image, only the registration number extra is
                            // shown. The text passes through the watcher, which stores JSON with
                            // an empty image and type "path" if nothing is saved yet.
                            if (regNo.length() > 0) {
                                holder.vehicleImageView.setImageResource(R.drawable.ic_camera_grey);
                                holder.vehicleImageLabel.setVisibility(View.VISIBLE);
                                holder.regNoEdit.setText(regNo);
                            } else {
                                holder.vehicleImageView.setImageResource(R.drawable.ic_camera_grey);
                                holder.vehicleImageLabel.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    items.get(position).setAnchorView(holder.vehicleImageView);
                    items.get(position).setFooterView(holder.rootLayout);
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 9:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueEdit.setHint(item.getEmptyMessage());
                    holder.valueEdit.setEnabled(item.getTotalCount() == 1);
                    holder.valueEdit.setSingleLine(true);
                    holder.valueEdit.setInputType(item.getSortOrder() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    holder.textWatcher.bind(holder.valueEdit, position);
                    items.get(position).setAnchorView(holder.valueEdit);
                    items.get(position).setFooterView(holder.rootLayout);
                    // The help icon reports onEditIconClick and the scan button reports
                    // onEditTextClick, both with the row's EditText.
                    holder.helpView.setOnClickListener(createEditIconClickListener(holder.valueEdit, position));
                    // The button label is the first selected item. An empty array throws
                    // JSONException here, which the outer catch absorbs, and the scan listener and
                    // visibility steps after this line are then skipped.
                    holder.scanButton.setText(item.getSelectedItems().getString(0));
                    holder.scanButton.setOnClickListener(createEditTextClickListener(holder.valueEdit, position));
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 24:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueEdit.setId(position);
                    holder.valueEdit.setInputType(item.getSortOrder() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    holder.valueEdit.setSingleLine(true);
                    holder.textWatcher.bind(holder.valueEdit, position);
                    // Type 24 uses the same prefill rule as type 2: a non-empty Intent value,
                    // otherwise the token. It covers fewer subtitles and has no amount or remarks
                    // rows.
                    if (item.getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                        if (contractNo.length() > 0) {
                            holder.valueEdit.setText(contractNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("engine no")) {
                        if (engineNo.length() > 0) {
                            holder.valueEdit.setText(engineNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("chassis no")) {
                        if (chassisNo.length() > 0) {
                            holder.valueEdit.setText(chassisNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                        if (regNo.length() > 0) {
                            holder.valueEdit.setText(regNo);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                        if (category.length() > 0) {
                            holder.valueEdit.setText(category);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                        if (year.length() > 0) {
                            holder.valueEdit.setText(year);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4), new InputFilter.AllCaps()});
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                        if (make.length() > 0) {
                            holder.valueEdit.setText(make);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                        if (model.length() > 0) {
                            holder.valueEdit.setText(model);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                        if (variant.length() > 0) {
                            holder.valueEdit.setText(variant);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("location")) {
                        if (location.length() > 0) {
                            holder.valueEdit.setText(location);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("borrower name")) {
                        if (borrowerName.length() > 0) {
                            holder.valueEdit.setText(borrowerName);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("borrower address")) {
                        if (borrowerAddress.length() > 0) {
                            holder.valueEdit.setText(borrowerAddress);
                        } else {
                            holder.valueEdit.setText(items.get(position).getToken());
                        }
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("repo reason")) {
                        String repoReason = item.getSelectedItems().getString(0);
                        if (!repoReason.equalsIgnoreCase("NA")) {
                            holder.valueEdit.setText(repoReason);
                        }
                    } else {
                        holder.valueEdit.setText(items.get(position).getToken());
                    }
                    holder.valueEdit.setTag(position);
                    if (item.getSubtitle().toLowerCase().equalsIgnoreCase("kilometer")) {
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
                    } else if (item.getSubtitle().toLowerCase().equalsIgnoreCase("fuel level")) {
                        DigitsKeyListener digitDecimalKeyListener = DigitsKeyListener.getInstance("0123456789.");
                        holder.valueEdit.setKeyListener(digitDecimalKeyListener);
                    } else {
                        holder.valueEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    }
                    if (item.getSortOrder() == 2) {
                        List<InputFilter> allowedCharactersFilters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] allowedSpecialCharacters = new Character[]{'#', '\'', '.', ',', '-', '/', ' '};
                        allowedCharactersFilters.add(0, new AppUtils.AlphanumericFilter(allowedSpecialCharacters));
                        InputFilter[] newFilterArray = allowedCharactersFilters.toArray(new InputFilter[allowedCharactersFilters.size()]);
                        holder.valueEdit.setFilters(newFilterArray);
                    } else if (item.getSortOrder() == 3) {
                        List<InputFilter> allowedCharactersFilters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] allowedSpecialCharacters = new Character[]{};
                        allowedCharactersFilters.add(0, new AppUtils.AlphanumericFilter(allowedSpecialCharacters));
                        InputFilter[] newFilterArray = allowedCharactersFilters.toArray(new InputFilter[allowedCharactersFilters.size()]);
                        holder.valueEdit.setFilters(newFilterArray);
                    }
                    // Only editable rows show the lock icon. Its tag starts as "disable", and the
                    // editor action handler and icon listener are bound to this field and
                    // position. Other rows hide the icon.
                    if (item.getTotalCount() == 1) {
                        holder.valueEditIcon.setVisibility(View.VISIBLE);
                        holder.valueEditIcon.setTag("disable");
                        holder.textWatcher.bind(holder.valueEdit, position);
                        holder.editorActionListener.bind(holder.valueEditIcon, holder.valueEdit, position);
                        holder.editIconListener.bind(holder.valueEditIcon, holder.valueEdit, position);
                    } else {
                        holder.valueEditIcon.setVisibility(View.GONE);
                    }
                    items.get(position).setAnchorView(holder.valueEdit);
                    items.get(position).setFooterView(holder.rootLayout);
                    holder.valueEdit.setHint(item.getEmptyMessage());
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
                case 23:
                    holder.labelView.setText(item.getTitle());
                    holder.mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.qrCodeView.setId(position);
                    items.get(position).setAnchorView(holder.qrCodeView);
                    items.get(position).setFooterView(holder.rootLayout);
                    holder.verifyButton.setOnClickListener(createScanClickListener(position, holder.qrCodeView, holder.statusView, holder.txnIdView, holder.txnDetailsView, holder.scanQrNoteView, holder.verifyButton));
                    // Publishes this row's views through the adapter's getters, so the host can
                    // update the QR code and status after binding.
                    this.qrCodeImage = holder.qrCodeView;
                    this.txnStatusView = holder.statusView;
                    this.txnIdView = holder.txnIdView;
                    this.txnDetailsView = holder.txnDetailsView;
                    this.scanQrNoteView = holder.scanQrNoteView;
                    this.verifyButton = holder.verifyButton;
                    // Status text shows only when the transaction id is non-empty and not "na". A
                    // "success" type hides the QR code, note and verify button and shows the id
                    // and details. "pending" or "failure" shows everything. Type "na", a missing
                    // id or any other type leaves only the QR code, note and verify button.
                    if ((!transactionStatus.getId().equalsIgnoreCase("na") && transactionStatus.getId().length() > 0) && transactionStatus.getType().equalsIgnoreCase("success")) {
                        qrCodeImage.setVisibility(View.GONE);
                        scanQrNoteView.setVisibility(View.GONE);
                        txnStatusView.setVisibility(View.VISIBLE);
                        txnIdView.setVisibility(View.VISIBLE);
                        txnDetailsView.setVisibility(View.VISIBLE);
                        verifyButton.setVisibility(View.GONE);
                        txnStatusView.setText("Transaction Successful");
                        txnIdView.setText("Tranaction ID : " + transactionStatus.getLabel());
                        txnDetailsView.setText(transactionStatus.getRegion());
                    } else if (!transactionStatus.getId().equalsIgnoreCase("na") && transactionStatus.getId().length() > 0
                            && (transactionStatus.getType().equalsIgnoreCase("pending") || transactionStatus.getType().equalsIgnoreCase("failure"))) {
                        qrCodeImage.setVisibility(View.VISIBLE);
                        scanQrNoteView.setVisibility(View.VISIBLE);
                        txnStatusView.setVisibility(View.VISIBLE);
                        txnIdView.setVisibility(View.VISIBLE);
                        txnDetailsView.setVisibility(View.VISIBLE);
                        verifyButton.setVisibility(View.VISIBLE);
                        // "pending" gives "Transaction Pending"; "failure" gives "Transaction
                        // Failed".
                        String status = transactionStatus.getType().equalsIgnoreCase("pending") ? "Pending" : "Failed";
                        txnStatusView.setText("Transaction " + status);
                        txnIdView.setText("Tranaction ID : " + transactionStatus.getLabel());
                        txnDetailsView.setText(transactionStatus.getRegion());
                    } else if (!transactionStatus.getId().equalsIgnoreCase("na") && transactionStatus.getId().length() > 0 && transactionStatus.getType().equalsIgnoreCase("na")) {
                        qrCodeImage.setVisibility(View.VISIBLE);
                        scanQrNoteView.setVisibility(View.VISIBLE);
                        txnStatusView.setVisibility(View.GONE);
                        txnIdView.setVisibility(View.GONE);
                        txnDetailsView.setVisibility(View.GONE);
                        verifyButton.setVisibility(View.VISIBLE);
                    } else {
                        qrCodeImage.setVisibility(View.VISIBLE);
                        scanQrNoteView.setVisibility(View.VISIBLE);
                        txnStatusView.setVisibility(View.GONE);
                        txnIdView.setVisibility(View.GONE);
                        txnDetailsView.setVisibility(View.GONE);
                        verifyButton.setVisibility(View.VISIBLE);
                    }
                    // getCode() holds a Base64-encoded image that is decoded into the QR view. An
                    // empty or "na" code leaves the image as it was.
                    if (transactionStatus.getCode().length() > 0 && !transactionStatus.getCode().equalsIgnoreCase("na")) {
                        qrCodeImage.setImageBitmap(AppUtils.decodeBase64Bitmap(transactionStatus.getCode()));
                    }
                    setVisible(item.getEnabled(), holder.rootLayout);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the five amount rows from paymentSource after its values change, and must run on
     * the main thread because it sets view text. A row is written only if its recorded position is
     * non-zero and the model's anchor at that position is an EditText. The text is set directly,
     * along with the fieldValues entry in the fragment, because the watcher skips these rows.
     * notifyItemChanged then rebinds the row, which reads paymentSource again.
     */
    public void refreshAmountFields() {
        // positions stay 0 until the amount rows have been bound
        if (totalAmountPosition == 0 & advancePaidPosition == 0 & amountPaidPosition == 0 & actualAmountPaidPosition == 0 & parkingDaysPosition == 0)
            return;

        if (items.get(advancePaidPosition).getAnchorView() instanceof EditText && advancePaidPosition != 0) {
            String advancePaid = paymentSource.getAdvancePaid();
            if (advancePaid != null) {
                ((EditText) items.get(advancePaidPosition).getAnchorView()).setText(AppUtils.formatRupeeAmount(advancePaid));
                // Only the fragment's array is written here. In FieldsActivity, the watcher
                // already stores the text that setText has just changed.
                if(!(context instanceof FieldsActivity)){
                    ExitFormFragment.fieldValues[advancePaidPosition] = AppUtils.formatRupeeAmount(advancePaid);
                }
            }
            // The row is rebound even when the amount was null, so its view is refreshed from the
            // model and paymentSource.
            notifyItemChanged(advancePaidPosition);
        }
        if (items.get(totalAmountPosition).getAnchorView() instanceof EditText && totalAmountPosition != 0) {
            String totalAmount = paymentSource.getMatchedTotalAmount();
            if (totalAmount != null) {
                ((EditText) items.get(totalAmountPosition).getAnchorView()).setText(AppUtils.formatRupeeAmount(totalAmount));
                if(!(context instanceof FieldsActivity)){
                    ExitFormFragment.fieldValues[totalAmountPosition] = AppUtils.formatRupeeAmount(totalAmount);
                }
            }
            notifyItemChanged(totalAmountPosition);
        }
        if (items.get(amountPaidPosition).getAnchorView() instanceof EditText && amountPaidPosition != 0) {
            String amountPaid = paymentSource.getMatchedCollectedAmount();
            if (amountPaid != null) {
                ((EditText) items.get(amountPaidPosition).getAnchorView()).setText(AppUtils.formatRupeeAmount(amountPaid));
                if(!(context instanceof FieldsActivity)){
                    ExitFormFragment.fieldValues[amountPaidPosition] = AppUtils.formatRupeeAmount(amountPaid);
                }
            }
            notifyItemChanged(amountPaidPosition);
        }
        if (items.get(actualAmountPaidPosition).getAnchorView() instanceof EditText && actualAmountPaidPosition != 0) {
            // A waived payment shows the computed amount and locks the field. Otherwise the text
            // is reset to the rupee symbol alone, which discards any amount typed into the field.
            if (paymentSource.isWaived()) {
                String actualAmountPaid = paymentSource.getMatchedComputedAmount();
                if (actualAmountPaid != null) {
                    ((EditText) items.get(actualAmountPaidPosition).getAnchorView()).setText(AppUtils.getRupeeSymbol() + actualAmountPaid);
                    if(!(context instanceof FieldsActivity)){
                        ExitFormFragment.fieldValues[actualAmountPaidPosition] = AppUtils.getRupeeSymbol() + actualAmountPaid;
                    }
                }
                ((EditText) items.get(actualAmountPaidPosition).getAnchorView()).setEnabled(false);
            } else {
                ((EditText) items.get(actualAmountPaidPosition).getAnchorView()).setText(AppUtils.getRupeeSymbol());
                if(!(context instanceof FieldsActivity)){
                    ExitFormFragment.fieldValues[actualAmountPaidPosition] = AppUtils.getRupeeSymbol();
                }
            }
            notifyItemChanged(actualAmountPaidPosition);
        }
        if (items.get(parkingDaysPosition).getAnchorView() instanceof EditText && parkingDaysPosition != 0) {
            String parkingDays = paymentSource.getDays();
            if (parkingDays != null) {
                ((EditText) items.get(parkingDaysPosition).getAnchorView()).setText(parkingDays);
                if(!(context instanceof FieldsActivity)){
                    ExitFormFragment.fieldValues[parkingDaysPosition] = parkingDays;
                }
            }
            notifyItemChanged(parkingDaysPosition);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
