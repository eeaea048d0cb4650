/*
 * Renders a data-driven form in a RecyclerView, with one row per ScreenModel and the row layout
 * chosen by the model's getMaxCount value. The constructor copies launch extras from an Intent
 * into prefill fields. onBindViewHolder then uses each row's subtitle to pick either one of those
 * prefill values or the model's stored token. Typed and picked values go back into the model and
 * into the static PickupDropFragment.selectedValues array at the same index, so that array must be
 * at least as long as the item list. Date, time, drop-down, button and image taps are forwarded to
 * a FieldActionListener, while editable text rows with a toggle icon check regular expressions
 * before locking.
 */
package app.ui;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;

import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.inqueue.PickupDropFragment;
import util.AppUtils;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-row state of its own. Each FieldViewHolder owns its text watcher and listeners and
 * points them at the current position on every bind, so a recycled holder writes to the row it now
 * shows.
 */
public class FormAdapter2 extends RecyclerView.Adapter<FormAdapter2.FieldViewHolder> {

    /**
     * May be null; every click factory below checks it when the tap happens, so with no listener
     * all taps are ignored.
     */
    private FieldActionListener listener;
    /**
     * Read and changed in place during binding (setToken, setAnchorView, setFooterView,
     * setEnabled). Its indexes are the same indexes used in PickupDropFragment.selectedValues.
     */
    private List<ScreenModel> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Prefill values default to empty strings. A non-empty one takes the place of the model's
     * token for the row whose subtitle matches, for example engineNo for a row with subtitle
     * "engine no".
     */
    private String ymsId = "";
    private String contractNo = "";
    private String engineNo = "";
    private String chassisNo = "";
    private String regNo = "";
    private String category = "";
    private String make = "";
    private String model = "";
    private String variant = "";
    private String year = "";
    private String location = "";
    private String customerName = "";
    private String customerAddress = "";
    /**
     * Used by type 5 and type 6 rows whose subtitle contains "date".
     */
    private String date = "";
    /**
     * Used by type 17 rows whose subtitle contains "time".
     */
    private String time = "";
    private String lprImage = "";
    private String lprRegistrationNo = "";
    private String clientName = "";
    /**
     * Only the value 20 makes the constructor read the date-mismatch and reupload extras.
     */
    private int fragmentPosition;
    private boolean advancedYms;
    private int clientRole = 0;
    /**
     * Taken from the "req_type" extra, or else from the stored preference. The values "vd" and
     * "ve" pick which string array names the reupload document.
     */
    private String requestType;
    /**
     * Used only to look up a client's contract-number pattern when a contract no row is validated.
     */
    private YmsDatabaseHelper database;
    /**
     * Starts from the extra, if one is present, but every contract number check overwrites it with
     * the pattern loaded from the database.
     */
    private String contractNoRegExp = "";
    private String reuploadType = "";
    /**
     * The display name for the reupload document, looked up from reuploadType. It stays empty
     * unless the reupload extras were read.
     */
    private String reuploadDocType = "";
    private String vehicleImageRemarks = "";
    private String documentRemarks = "";
    private String entryExitDate = "";
    private String ivpExitDate = "";
    /**
     * When true, type 5 rows keep the edit icon hidden, and the constructor reads the entry and
     * exit dates instead of the reupload details.
     */
    private boolean fromDateMismatch;

    /**
     * Copies every launch extra once, so later binds never read the Intent. An extra that is
     * absent leaves its field at the empty default.
     */
    public FormAdapter2(Context context, List<ScreenModel> got_items, Intent intent, FieldActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = got_items;
        this.inflater = LayoutInflater.from(context);
        this.advancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(),"is_advanced_yms") ;

        database = new YmsDatabaseHelper(context);

        // An extra takes priority over the stored preference, so a single launch can override the
        // saved request type.
        requestType = intent.hasExtra("req_type")?intent.getStringExtra("req_type"):
                PrefHelper.getStringPref(AppConfig.getInstance(),"req_type");
        if (intent.hasExtra("date")) {
            date = intent.getStringExtra("date");
        }

        if (intent.hasExtra("time")) {
            time = intent.getStringExtra("time");
        }

        if (intent.hasExtra("lpr_image")) {
            lprImage = intent.getStringExtra("lpr_image");
        }

        if (intent.hasExtra("lpr_registration_no")) {
            lprRegistrationNo = intent.getStringExtra("lpr_registration_no");
        }

        if (intent.hasExtra("client_role")) {
            clientRole = intent.getIntExtra("client_role", 0);
        }

        if (intent.hasExtra("client_name")) {
            clientName = intent.getStringExtra("client_name");
        }

        if (intent.hasExtra("contract_no")) {
            contractNo = intent.getStringExtra("contract_no");
            // "na" in any letter case counts as no contract, so the row falls back to the model's
            // token. For example, "NA" becomes "".
            contractNo = contractNo.equalsIgnoreCase("na") ? "" : contractNo;
        }

        if (intent.hasExtra("yms_id")) {
            ymsId = intent.getStringExtra("yms_id");
        } else {
            ymsId = "";
        }

        if (intent.hasExtra("engine_no")) {
            engineNo = intent.getStringExtra("engine_no");
        }

        if (intent.hasExtra("chassis_no")) {
            chassisNo = intent.getStringExtra("chassis_no");
        }

        if (intent.hasExtra("reg_no")) {
            regNo = intent.getStringExtra("reg_no");
        }

        if (intent.hasExtra("year")) {
            year = intent.getStringExtra("year");
        }

        if (intent.hasExtra("category")) {
            category = intent.getStringExtra("category");
        }

        if (intent.hasExtra("make")) {
            make = intent.getStringExtra("make");
        }

        if (intent.hasExtra("model")) {
            model = intent.getStringExtra("model");
        }

        if (intent.hasExtra("variant")) {
            variant = intent.getStringExtra("variant");
        }

        if (intent.hasExtra("location")) {
            location = intent.getStringExtra("location");
        }

        if (intent.hasExtra("customer_name")) {
            customerName = intent.getStringExtra("customer_name");
        }

        if (intent.hasExtra("customer_address")) {
            customerAddress = intent.getStringExtra("customer_address");
        }

        if (intent.hasExtra("contractNoRegExp")) {
            contractNoRegExp = intent.getStringExtra("contractNoRegExp");
        }

        if (intent.hasExtra("fragment_position")) {
            fragmentPosition = intent.getIntExtra("fragment_position", 0);
        }
        // The date-mismatch and reupload data apply only when fragment_position is 20. The
        // from_datemismatch flag decides which of the two sets is read; the other is left empty.
        if(fragmentPosition== 20)
        {
            if(intent.hasExtra("from_datemismatch"))
            {
                fromDateMismatch=  intent.getBooleanExtra("from_datemismatch",false);
            }
            if(fromDateMismatch)
            {
                if(intent.hasExtra("e_x_date"))
                {
                    entryExitDate = intent.getStringExtra("e_x_date");
                }
                if(intent.hasExtra("ivp_e_x_date"))
                {
                    ivpExitDate = intent.getStringExtra("ivp_e_x_date");
                }
            }
            else {
                if (intent.hasExtra("reupload_type")) {
                    reuploadType = intent.getStringExtra("reupload_type");
                    // reuploadType is an index into a string array: with request type "vd", the
                    // value "1" picks element 1 of exit_reupload_doc_type. A non-numeric or
                    // out-of-range value throws here outside any try, and so does a null
                    // requestType at the switch. Any other request type leaves reuploadDocType
                    // empty.
                    switch (requestType) {
                        case "vd":
                            reuploadDocType = context.getResources().getStringArray(R.array.exit_reupload_doc_type)[Integer.parseInt(reuploadType)];
                            break;
                        case "ve":
                            reuploadDocType = context.getResources().getStringArray(R.array.entry_reupload_doc_type)[Integer.parseInt(reuploadType)];
                            break;
                    }
                }

                if (intent.hasExtra("vehicle_image_remarks")) {
                    vehicleImageRemarks = intent.getStringExtra("vehicle_image_remarks");
                }

                if (intent.hasExtra("document_remarks")) {
                    documentRemarks = intent.getStringExtra("document_remarks");
                }
            }
        }

    }

    /**
     * viewType is the model's getMaxCount, taken from getItemViewType. Each known type gets its
     * own layout and a holder that looks up only that layout's views. Any other type, such as 0,
     * gets an empty row that onBindViewHolder leaves alone.
     */
    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            switch (viewType) {
                case 2: // edit text
                    view = inflater.inflate(R.layout.edit_text_view, parent, false);
                    return new FieldViewHolder(view, 2);
                case 3: // drop down
                    view = inflater.inflate(R.layout.drop_down_view, parent, false);
                    return new FieldViewHolder(view, 3);
                case 5: // calendar
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 5);
                // Because the holder is built as type 5, a type 6 row also looks up the iv_edit
                // icon and keeps the same views the type 6 bind branch expects.
                case 6: // calendar, bound with the holder layout of type 5
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 5);
                case 4: // horizontal buttons
                    view = inflater.inflate(R.layout.horizontal_view, parent, false);
                    return new FieldViewHolder(view, 4);
                case 7: // image
                    view = inflater.inflate(R.layout.exit_row_image_field_view, parent, false);
                    return new FieldViewHolder(view, 7);
                case 17: // time
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 17);
                case 24: // edit text with validation
                    view = inflater.inflate(R.layout.edit_text_validator_view, parent, false);
                    return new FieldViewHolder(view, 24);
                default:
                    view = inflater.inflate(R.layout.layout_empty, parent, false);
                    return new FieldViewHolder(view, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        view = inflater.inflate(R.layout.layout_empty, parent, false);
        return new FieldViewHolder(view, 0);
    }

    /**
     * Binds a row according to its type. Each branch sets the title and the mandatory marker
     * (shown when pageCount is 1), fills in the value, and records the value view as the model's
     * anchor view and the row container as its footer view, so code holding the model can reach
     * the live views. Each branch ends by hiding the row if the model is disabled. Any exception,
     * such as a null view from a mismatched holder or a failed JSON read, is printed and leaves
     * the row partly bound.
     */
    @Override
    public void onBindViewHolder(FieldViewHolder field_holder, int position) {

        int type = 0;
        ScreenModel pojoItem = items.get(position);
        try {
            type = pojoItem.getMaxCount();

            switch (type) {
                case 5:
                    // The edit icon is shown only when the lpr_status preference is 1 and the
                    // screen is not a date mismatch.
                    if (PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1 &&
                            !fromDateMismatch) {
                        field_holder.calendarEditIcon.setVisibility(View.VISIBLE);
                    }
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    // The value view and the picker container both take the adapter position as
                    // their id, which lets a view be matched back to its row.
                    field_holder.valueText.setId(position);
                    field_holder.calendarLayout.setId(position);
                    field_holder.valueText.setHint(pojoItem.getHint());
                    // The checks run in order and only the first match applies. When a date extra
                    // is set, a subtitle such as "Entry Date in Portal" contains "date", so the
                    // row shows the date extra and not entryExitDate. The chosen value is also
                    // written to selectedValues, so it counts as entered without the user tapping
                    // the row.
                    if (this.date.length() > 0 && pojoItem.getSubtitle().toLowerCase().contains("date")) {
                        PickupDropFragment.selectedValues[position] = (this.date);
                        field_holder.valueText.setText(this.date);
                    } else if (entryExitDate.length() > 0 && (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("entry date in portal") ||
                            pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("exit date in portal"))) {
                        PickupDropFragment.selectedValues[position] = (entryExitDate);
                        field_holder.valueText.setText(entryExitDate);
                    }else if(ivpExitDate.length() > 0 && (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("entry date proposed by audit team") ||
                            pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("exit date proposed by audit team"))){
                        PickupDropFragment.selectedValues[position] = (ivpExitDate);
                        field_holder.valueText.setText(ivpExitDate);
                    }

                    items.get(position).setAnchorView(field_holder.valueText);
                    items.get(position).setFooterView(field_holder.layout);

                    // The picker container can be clicked only while the model's loading flag is
                    // true.
                    field_holder.calendarLayout.setEnabled(items.get(position).getLoading() ? true : false);

                    // A date listener is attached only to editable rows, marked by a totalCount of
                    // 1.
                    if (pojoItem.getTotalCount() == 1) {
                        field_holder.calendarLayout.setOnClickListener(createDateListener(field_holder.valueText, position));
                    }
                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                case 2:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);

                    field_holder.editText.setId(position);
                    // A totalCount of 1 marks the field as editable. A sortOrder of 1 selects the
                    // numeric keyboard; any other value selects plain text.
                    field_holder.editText.setEnabled(pojoItem.getTotalCount() == 1 ? true : false);
                    field_holder.editText.setInputType(pojoItem.getSortOrder() == 1 ?
                            InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    field_holder.editText.setSingleLine(true);
                    // The watcher is pointed at this position before the setText calls below.
                    // Those calls fire afterTextChanged, which then saves the prefilled text into
                    // this row's token and its selectedValues entry.
                    field_holder.textWatcher.bind(field_holder.editText, position);

                    // Each known subtitle maps to one prefill value from the Intent: a non-empty
                    // prefill wins, and otherwise the stored token is shown. Subtitles are
                    // compared without regard to case, so "Engine No" matches "engine no".
                    if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                        if (contractNo.length() > 0) {
                            field_holder.editText.setText(contractNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("yms id")) {
                        if (ymsId.length() > 0) {
                            field_holder.editText.setText(ymsId);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("engine no")) {
                        if (engineNo.length() > 0) {
                            field_holder.editText.setText(engineNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("chassis no")) {
                        if (chassisNo.length() > 0) {
                            field_holder.editText.setText(chassisNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                        if (regNo.length() > 0) {
                            field_holder.editText.setText(regNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                        if (category.length() > 0) {
                            field_holder.editText.setText(category);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                        if (year.length() > 0) {
                            field_holder.editText.setText(year);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4), new InputFilter
                                .AllCaps()});
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                        if (make.length() > 0) {
                            field_holder.editText.setText(make);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                        if (model.length() > 0) {
                            field_holder.editText.setText(model);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                        if (variant.length() > 0) {
                            field_holder.editText.setText(variant);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("location")) {
                        if (location.length() > 0) {
                            field_holder.editText.setText(location);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("borrower name")) {
                        if (customerName.length() > 0) {
                            field_holder.editText.setText(customerName);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("borrower address")) {
                        if (customerAddress.length() > 0) {
                            field_holder.editText.setText(customerAddress);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("repo reason")) {
                        // The reason comes from the first entry of the model's selected items.
                        // "NA" in any case skips setting the text, and an empty array throws a
                        // JSONException, which the catch at the end of this method handles.
                        String reasonmandatory = pojoItem.getSelectedItems().getString(0);
                        if (!reasonmandatory.equalsIgnoreCase("NA")) {
                            field_holder.editText.setText(reasonmandatory);
                        }
                    } else if(pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle image reupload remarks")){
                        // Remarks rows allow several lines. When there are no remarks, or the
                        // remarks are "na", the model is disabled, so the setVisible call at the
                        // end of this branch hides the row.
                        field_holder.editText.setSingleLine(false);
                        if(vehicleImageRemarks.length() > 0 && !vehicleImageRemarks.equalsIgnoreCase("na")){
                            field_holder.editText.setText(vehicleImageRemarks);
                        }else{
                            pojoItem.setEnabled(false);
                        }
                    }else if(pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("reference document reupload remarks")){
                        field_holder.editText.setSingleLine(false);
                        if(documentRemarks.length() > 0 && !documentRemarks.equalsIgnoreCase("na")){
                            field_holder.editText.setText(documentRemarks);
                        }else{
                            pojoItem.setEnabled(false);
                        }
                    }  else {
                        field_holder.editText.setText(items.get(position).getToken());
                    }

                    field_holder.editText.setTag(position);

                    // This second subtitle check sets the input limits. Kilometer allows up to
                    // seven characters, fuel level allows only digits and a dot, and Mobile No
                    // gets a phone keyboard with ten characters. Every other subtitle gets only
                    // upper-casing, and that replaces any filter set in the chain above.
                    if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("kilometer")) {
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter
                                .AllCaps()});
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("fuel level")) {
                        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("0123456789.");
                        field_holder.editText.setKeyListener(keyListener);
                    } else if(pojoItem.getSubtitle().equalsIgnoreCase("Mobile No"))
                            {
                                field_holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                                field_holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                // For Mobile No, this sets the text back to the stored token after
                                // the phone input type is applied.
                                field_holder.editText.setText(items.get(position).getToken());
                            }
                    else {
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    }

                    // For sortOrder 2 and 3, an AppUtils.AlphanumericFilter is added at the front
                    // of the filters already set, so it runs before them. Option 2 builds it with
                    // # ' . , - / and space as accepted characters, and option 3 builds it with
                    // none. Example: a kilometer row with sortOrder 3 ends up with
                    // AlphanumericFilter, then LengthFilter(7), then AllCaps.
                    if (pojoItem.getSortOrder() == 2) {
                        ArrayList<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(field_holder.editText.getFilters()));
                        Character[] acceptedChars = new Character[]{'#', '\'', '.', ',', '-', '/', ' '};
                        inputFilterList.add(0, new AppUtils.AlphanumericFilter(acceptedChars));
                        InputFilter[] filters = new InputFilter[inputFilterList.size()];
                        filters = inputFilterList.toArray(filters);
                        field_holder.editText.setFilters(filters);
                    } else if (pojoItem.getSortOrder() == 3) {
                        ArrayList<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(field_holder.editText.getFilters()));
                        Character[] acceptedChars = new Character[]{};
                        inputFilterList.add(0, new AppUtils.AlphanumericFilter(acceptedChars));
                        InputFilter[] filters = new InputFilter[inputFilterList.size()];
                        filters = inputFilterList.toArray(filters);
                        field_holder.editText.setFilters(filters);
                    }

                    items.get(position).setAnchorView(field_holder.editText);
                    items.get(position).setFooterView(field_holder.layout);

                    field_holder.editText.setHint(pojoItem.getHint());
                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                // Uses the same prefill and filter rules as type 2, but without the yms id,
                // remarks and Mobile No cases. It adds a toggle icon that unlocks the field and
                // validates it before locking it again.
                case 24:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);

                    field_holder.editText.setId(position);
                    field_holder.editText.setInputType(pojoItem.getSortOrder() == 1 ?
                            InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    field_holder.editText.setSingleLine(true);
                    field_holder.textWatcher.bind(field_holder.editText, position);

                    if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                        if (contractNo.length() > 0) {
                            field_holder.editText.setText(contractNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("engine no")) {
                        if (engineNo.length() > 0) {
                            field_holder.editText.setText(engineNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("chassis no")) {
                        if (chassisNo.length() > 0) {
                            field_holder.editText.setText(chassisNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                        if (regNo.length() > 0) {
                            field_holder.editText.setText(regNo);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                        if (category.length() > 0) {
                            field_holder.editText.setText(category);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                        if (year.length() > 0) {
                            field_holder.editText.setText(year);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4), new InputFilter
                                .AllCaps()});
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                        if (make.length() > 0) {
                            field_holder.editText.setText(make);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                        if (model.length() > 0) {
                            field_holder.editText.setText(model);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                        if (variant.length() > 0) {
                            field_holder.editText.setText(variant);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("location")) {
                        if (location.length() > 0) {
                            field_holder.editText.setText(location);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("borrower name")) {
                        if (customerName.length() > 0) {
                            field_holder.editText.setText(customerName);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("borrower address")) {
                        if (customerAddress.length() > 0) {
                            field_holder.editText.setText(customerAddress);
                        } else {
                            field_holder.editText.setText(items.get(position).getToken());
                        }
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("repo reason")) {
                        String reasonmandatory = pojoItem.getSelectedItems().getString(0);
                        if (!reasonmandatory.equalsIgnoreCase("NA")) {
                            field_holder.editText.setText(reasonmandatory);
                        }
                    } else {
                        field_holder.editText.setText(items.get(position).getToken());
                    }

                    field_holder.editText.setTag(position);

                    if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("kilometer")) {
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter
                                .AllCaps()});
                    } else if (pojoItem.getSubtitle().toLowerCase().equalsIgnoreCase("fuel level")) {
                        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("0123456789.");
                        field_holder.editText.setKeyListener(keyListener);
                    } else {
                        field_holder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    }

                    if (pojoItem.getSortOrder() == 2) {
                        ArrayList<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(field_holder.editText.getFilters()));
                        Character[] acceptedChars = new Character[]{'#', '\'', '.', ',', '-', '/', ' '};
                        inputFilterList.add(0, new AppUtils.AlphanumericFilter(acceptedChars));
                        InputFilter[] filters = new InputFilter[inputFilterList.size()];
                        filters = inputFilterList.toArray(filters);
                        field_holder.editText.setFilters(filters);
                    } else if (pojoItem.getSortOrder() == 3) {
                        ArrayList<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(field_holder.editText.getFilters()));
                        Character[] acceptedChars = new Character[]{};
                        inputFilterList.add(0, new AppUtils.AlphanumericFilter(acceptedChars));
                        InputFilter[] filters = new InputFilter[inputFilterList.size()];
                        filters = inputFilterList.toArray(filters);
                        field_holder.editText.setFilters(filters);
                    }

                    // Only editable rows get the toggle. The icon starts with the tag "disable",
                    // meaning locked, and the editor and click handlers are pointed at this row's
                    // icon, field and position. Rows that are not editable hide the icon.
                    if (pojoItem.getTotalCount() == 1) {
                        field_holder.editValueIcon.setVisibility(View.VISIBLE);
                        field_holder.editValueIcon.setTag("disable");
                        field_holder.textWatcher.bind(field_holder.editText, position);
                        field_holder.editorListener.bind(field_holder.editValueIcon,
                                field_holder.editText, position);
                        field_holder.clickListener.bind(field_holder.editValueIcon,
                                field_holder.editText, position);
                    } else {
                        field_holder.editValueIcon.setVisibility(View.GONE);
                    }
                    items.get(position).setAnchorView(field_holder.editText);
                    items.get(position).setFooterView(field_holder.layout);

                    field_holder.editText.setHint(pojoItem.getHint());
                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                case 17:
                    // The time edit icon depends only on lpr_status; unlike the date row, it does
                    // not also check fromDateMismatch.
                    if(PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1){
                        field_holder.dateEditIcon.setVisibility(View.VISIBLE);
                    }
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    field_holder.valueText.setId(position);
                    field_holder.calendarLayout.setId(position);
                    field_holder.valueText.setHint(pojoItem.getHint());
                    // The stored value and the shown text differ. selectedValues receives
                    // AppUtils.convertTo24HourTime of the time extra, while the label shows the
                    // extra as it was given.
                    if(this.time.length()>0 && pojoItem.getSubtitle().toLowerCase().contains("time")){
                        PickupDropFragment.selectedValues[position] = AppUtils.convertTo24HourTime(this.time);
                        field_holder.valueText.setText(this.time);
                    }
                    items.get(position).setAnchorView(field_holder.valueText);
                    items.get(position).setFooterView(field_holder.layout);

                    field_holder.calendarLayout.setEnabled(items.get(position).getLoading() ? true : false);

                    if (pojoItem.getTotalCount() == 1) {
                        field_holder.calendarLayout.setOnClickListener(createTimeListener(field_holder.valueText, position));
                    }
                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                // Works like type 5, except that only the date extra can prefill it and taps go
                // through createDateEditListener.
                case 6:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    field_holder.valueText.setId(position);
                    field_holder.calendarLayout.setId(position);
                    field_holder.valueText.setHint(pojoItem.getHint());
                    if (this.date.length() > 0 && pojoItem.getSubtitle().toLowerCase().contains("date")) {
                        PickupDropFragment.selectedValues[position] = this.date;
                        field_holder.valueText.setText(this.date);
                    }

                    items.get(position).setAnchorView(field_holder.valueText);
                    items.get(position).setFooterView(field_holder.layout);

                    field_holder.calendarLayout.setEnabled(items.get(position).getLoading() ? true : false);

                    if (pojoItem.getTotalCount() == 1) {
                        field_holder.calendarLayout.setOnClickListener(createDateEditListener(field_holder.valueText, position));
                    }

                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                case 3:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    field_holder.valueText.setId(position);
                    field_holder.dropDownLayout.setId(position);
                    field_holder.valueText.setHint(pojoItem.getHint());
                    // A null or empty token clears the text, so a recycled row never keeps showing
                    // another row's choice.
                    if (items.get(position).getToken() != null && items.get(position).getToken().length() > 0) {
                        field_holder.valueText.setText(items.get(position).getToken());
                    } else {
                        field_holder.valueText.setText("");
                    }
                    items.get(position).setAnchorView(field_holder.valueText);
                    items.get(position).setFooterView(field_holder.layout);

                    // Set on click listener.
                    bindDropDown(pojoItem.getTitle(), field_holder.dropDownLayout, field_holder.valueText,
                            position, pojoItem.getSelectedItems(),pojoItem.getPendingItems());

                    // For the upload document type row, the reupload name worked out in the
                    // constructor replaces the token, both on screen and in selectedValues. If no
                    // reupload extra was read, the name is an empty string and the row is cleared.
                    if (pojoItem.getSubtitle().equalsIgnoreCase("upload document type")) {
                        PickupDropFragment.selectedValues[position] = reuploadDocType;
                        field_holder.valueText.setText(reuploadDocType);
                    }

                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;

                case 4:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    field_holder.valueText.setHint(pojoItem.getHint());
                    field_holder.valueText.setId(position);
                    items.get(position).setAnchorView(field_holder.valueText);
                    items.get(position).setFooterView(field_holder.layout);

                    // getFilters provides the button options and getItems provides their colors.
                    // Both are passed on with the page index, which AppUtils uses to style each
                    // button.
                    bindHozButtons(position, field_holder.scrollView, pojoItem.getFilters(), pojoItem.getItems(),
                            pojoItem.getPageIndex(), field_holder.valueText);

                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
                case 7:
                    field_holder.label.setText(pojoItem.getTitle());
                    field_holder.mandatoryIcon.setVisibility(pojoItem.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    // The image view's id is set to the position, and createImageListener reads
                    // that id back as the position it reports to onImageClick.
                    field_holder.fieldImage.setId(position);
                    field_holder.fieldImage.setOnClickListener(createImageListener(field_holder.fieldImage.getId(), field_holder.fieldImage));
                    items.get(position).setAnchorView(field_holder.fieldImage);
                    items.get(position).setFooterView(field_holder.layout);
                    setVisible(pojoItem.getEnabled(), field_holder.layout);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a non-null list; an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        if (items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int rowNumb) {
        return items.size();
    }

    /**
     * The model's getMaxCount serves as the view type, so RecyclerView reuses holders only between
     * rows with the same value.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getMaxCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView c_recycler_view) {
        super.onAttachedToRecyclerView(c_recycler_view);
    }

    /**
     * The listener keeps a reference to the shared btnList. bindHozButtons goes on adding buttons
     * to that same list after this call, so when a tap arrives it holds every button added to the
     * strip.
     */
    private View.OnClickListener createHozButtonListener(final Button button, final int foterViewPosition,
                                                         final List<SearchOptions> searchOptions, final TextView view,
                                                         final int pageIdx, final JSONArray jsonColors, final List<Button> btnList) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHozButtonClick(button, foterViewPosition, searchOptions, view, pageIdx, jsonColors,
                            btnList);
                }
            }
        };
    }

    /**
     * Each factory returns a listener that reads the listener field when the tap happens, not when
     * the listener is created. Date, time, drop-down and image taps are handled only by the host.
     */
    private View.OnClickListener createDateListener(final TextView valueText, final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateClick(position, valueText);
                }
            }
        };
    }

    private View.OnClickListener createTimeListener(final TextView valueText, final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeClick(position, valueText);
                }
            }
        };
    }

    /**
     * Calls the same onDateClick as createDateListener; only type 6 rows use this factory.
     */
    private View.OnClickListener createDateEditListener(final TextView valueText, final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateClick(position, valueText);
                }
            }
        };
    }

    /**
     * The row's selected and pending JSON arrays are captured by reference when the row is bound
     * and are passed with every tap.
     */
    private View.OnClickListener createDropDownListener(final String title, final TextView valueText, final Integer position,
                                                        final JSONArray items,final JSONArray pedningItems) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDropDownClick(title, position, valueText, items, pedningItems);
                }
            }
        };
    }

    private View.OnClickListener createImageListener(final Integer footerViewPosition, final ImageView
            fieldImage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(footerViewPosition, fieldImage);
                }
            }
        };
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes up no space in the list.
     */
    private void setVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindDropDown(String title, LinearLayout dropDownLayout, TextView valueText, Integer
            foterViewPosition, JSONArray items,JSONArray pendingItems) {
        dropDownLayout.setOnClickListener(createDropDownListener(title, valueText, foterViewPosition, items,pendingItems));
    }

    /**
     * One watcher lives in each edit holder and is re-pointed at the current EditText and position
     * on every bind, so it always writes to the row now shown.
     */
    private class FieldTextWatcher implements TextWatcher {

        private EditText editText;
        private int position;

        private void bind(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only type 22 rows and contract no rows are filtered. The hash comparison makes sure
            // the change belongs to the bound field's current text.
            if (items.get(position).getMaxCount() == 22 || items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                if (this.editText != null && this.editText.getText().hashCode() == s.hashCode()) {
                    if (s.hashCode() == this.editText.getText().hashCode()) {
                        String editable_str = this.editText.getText().toString();

                        // before < count means characters were added, so deletions skip the scan.
                        // Example: typing "#" after "AB12" gives "AB12#"; the scan reaches "#" and
                        // the text becomes "AB12" with the cursor at the end.
                        if (before < count) {
                            Pattern ps = Pattern.compile("[A-Za-z0-9-]");

                            for (int i = 0; i < editable_str.length(); i++) {

                                if (!ps.matcher(String.valueOf(s.charAt(i))).matches()) {

                                    // The listener is detached around setText so the shortened
                                    // text does not run this check again. Every rejected
                                    // character is dropped, wherever it was typed.
                                    this.editText.removeTextChangedListener(this);
                                    this.editText.setText(editable_str.replaceAll("[^A-Za-z0-9-]", ""));
                                    this.editText.addTextChangedListener(this);
                                    this.editText.setSelection(this.editText.getText().length());

                                }
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including changes made in code with setText, and saves the
            // text as the row's token and its selectedValues entry. Types 9 and 22 are handled
            // specially first.
            try {
                if (editText != null) {
                    // Type 9 enforces a "01" prefix while the user types. A first character other
                    // than "0" clears the field. A second character that makes anything other than
                    // "01" resets the field to "0". Example: "05" becomes "0" with the cursor
                    // after it. Text of three or more characters is not checked.
                    if (items.get(position).getMaxCount() == 9) {
                        String editable_str = s.toString();
                        if (editable_str.length() == 1) {
                            if (!editable_str.equals("0")) {
                                editText.setText("");
                                AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                            }
                        } else if (editable_str.length() == 2) {
                            if (!editable_str.equals("01")) {
                                editText.setText("0");
                                editText.setSelection(1);
                                AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                            }
                        }
                    } else if (items.get(position).getMaxCount() == 22) {

                        // Upper-cases the text and then merges it into the JSON stored for this
                        // row.
                        if (this.editText != null && this.editText.getText().hashCode() == s.hashCode()) {
                            if (s.hashCode() == this.editText.getText().hashCode()) {
                                String editable_str = s.toString();

                                if (!editable_str.equals(editable_str.toUpperCase())) {
                                    editable_str = editable_str.toUpperCase();
                                    // This setText runs the watcher again. On that pass the text
                                    // is already upper case, so it goes no deeper.
                                    this.editText.setText(editable_str);
                                }

                                this.editText.setSelection(this.editText.getText().length());

                            }
                        }

                        String regNo = "";

                        if (s.length() > 0) {
                            regNo = s.toString();
                        }

                        JSONObject jsonObject;
                        // An existing stored value must parse as JSON; otherwise the JSONException
                        // ends the method before anything is saved. With nothing stored, a new
                        // object is made with an empty lpr_image and type "path" alongside
                        // lpr_regNo.
                        String imgObj = PickupDropFragment.selectedValues[position];
                        if (imgObj != null) {
                            jsonObject = new JSONObject(imgObj);
                            jsonObject.put("lpr_regNo", regNo);
                        } else {
                            jsonObject = new JSONObject();
                            jsonObject.put("lpr_image", "");
                            jsonObject.put("lpr_regNo", regNo);
                            jsonObject.put("type", "path");
                        }

                        PickupDropFragment.selectedValues[position] = jsonObject.toString();
                        items.get(position).setToken(jsonObject.toString());
                        Log.e("regNo test", jsonObject.toString());
                        // Returns here so the plain-text save below does not replace the JSON with
                        // the raw text.
                        return;
                    }
                    // Every other type stores the raw text, or an empty string when the field is
                    // empty.
                    String edValue = "";
                    if (s.length() > 0) {
                        edValue = s.toString();
                    }
                    PickupDropFragment.selectedValues[position] = edValue;
                    items.get(position).setToken(edValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon's tag holds the lock state. "disable" means the field is locked and a tap unlocks
     * it; "enable" means it is being edited and a tap validates and locks it. A failed check shows
     * a toast and returns without changing the state.
     */
    private class ImageToggleClickListener implements View.OnClickListener {

        private ImageView imgView;
        private EditText editText;
        private int position;

        private void bind(ImageView editValueIcon, EditText editText, int position) {

            this.imgView = editValueIcon;
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (imgView.getTag().equals("disable")) {
                // Before a type 22 field unlocks, the stored JSON must have a non-empty lpr_image.
                // If the JSON cannot be parsed, the error is printed and the field unlocks anyway.
                if (items.get(position).getMaxCount() == 22) {
                    try {
                        String value = PickupDropFragment.selectedValues[position];
                        if (value == null || value.isEmpty()) {
                            AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle() + " Image");
                            return;
                        } else {
                            JSONObject jsonObject = new JSONObject(value);
                            String filePath = jsonObject.optString("lpr_image");
                            if (filePath.isEmpty()) {
                                AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle() + " Image");
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                    String value = PickupDropFragment.selectedValues[position - 2];
                    if (value == null || value.isEmpty()) {
                        AppUtils.showToastMessage(context, "Please " + items.get(position - 2).getTitle());
                        return;
                    }
                }
                // Unlocking switches to the tick icon, enables the field, gives it focus and asks
                // for the soft keyboard.
                imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_tick));
                imgView.setTag("enable");
                editText.setEnabled(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // When locking, type 22 rows and registration no rows are checked against the
                // registrationNoRegExp preference. The pattern and a label go to RegExpValidator,
                // and its getMessage text is shown when the check fails.
                if (items.get(position).getMaxCount() == 22) {
                    String vehicle_number = editText.getText().toString();
                    String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(),
                            "registrationNoRegExp");
                    RegExpValidator validator = new RegExpValidator(
                            registrationNoRegExp, "Registration Number");
                    if (!validator.validate(vehicle_number)) {
                        AppUtils.showToastMessage(context, validator.getMessage());
                        return;
                    }
                } else if (items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {

                    // The contract pattern is looked up per client. The entry two rows above is
                    // parsed as an int and passed to getClientContractNoRegExp, and the result
                    // also replaces the contractNoRegExp field. Example: a stored "7" looks up
                    // client 7. If no client is selected, the entry is not numeric or the lookup
                    // fails, the field stays unlocked and no message is shown.
                    String currentText = editText.getText().toString();

                    try {
                        String value = PickupDropFragment.selectedValues[position - 2];
                        if (value == null || value.isEmpty()) {
                            return;
                        }

                        contractNoRegExp = database.getClientContractNoRegExp(Integer.parseInt(value));
                        RegExpValidator validator = new RegExpValidator(
                                contractNoRegExp, "Contract Number");
                        if (!validator.validate(currentText)) {
                            AppUtils.showToastMessage(context, validator.getMessage());
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                } else if (items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                    String vehicle_number = editText.getText().toString();
                    String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(),
                            "registrationNoRegExp");
                    RegExpValidator validator = new RegExpValidator(
                            registrationNoRegExp, "Registration Number");
                    if (!validator.validate(vehicle_number)) {
                        AppUtils.showToastMessage(context, validator.getMessage());
                        return;
                    }
                } else {
                    // Rows without a pattern only need non-empty text before they can lock.
                    if (editText.getText().toString().isEmpty()) {
                        AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle());
                        return;
                    }
                }
                // Locking switches back to the change icon, disables the field and hides the
                // keyboard using the field's window token.
                imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_change));
                imgView.setTag("disable");
                editText.setEnabled(false);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

        }
    }


    /**
     * Lets the keyboard's Enter key or Done action lock the field with the same checks as the
     * toggle icon, without first checking the icon's tag. Returning true consumes the action;
     * returning false lets the EditText handle it as usual.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {

        private ImageView imgView;
        private EditText editText;
        private int position;

        private void bind(ImageView editValueIcon, EditText editText, int position) {
            this.editText = editText;
            this.position = position;
            this.imgView = editValueIcon;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // A KeyEvent is present only for key-triggered actions, so the Done action id is
            // checked separately.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                if (items.get(position).getMaxCount() == 22) {
                    String vehicle_number = editText.getText().toString();
                    String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(),
                            "registrationNoRegExp");
                    RegExpValidator validator = new RegExpValidator(
                            registrationNoRegExp, "Registration Number");
                    if (validator.validate(vehicle_number)) {
                        editText.setEnabled(false);
                        imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_change));
                        imgView.setTag("disable");
                    } else {
                        AppUtils.showToastMessage(context, validator.getMessage());
                    }
                    return true;
                } else if (items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {

                    String currentText = editText.getText().toString();

                    try {
                        // With no client selected two rows above, the method returns false so the
                        // default Done handling runs. An exception leaves the try block and also
                        // ends at the final return false.
                        String value = PickupDropFragment.selectedValues[position - 2];
                        if (value == null || value.isEmpty()) {
                            return false;
                        }

                        contractNoRegExp = database.getClientContractNoRegExp(Integer.parseInt(value));
                        RegExpValidator validator = new RegExpValidator(
                                contractNoRegExp, "Contract Number");
                        if (validator.validate(currentText)) {
                            editText.setEnabled(false);
                            imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_change));
                            imgView.setTag("disable");
                        } else {
                            AppUtils.showToastMessage(context, validator.getMessage());
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (items.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                    String vehicle_number = editText.getText().toString();
                    String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(),
                            "registrationNoRegExp");
                    RegExpValidator validator = new RegExpValidator(
                            registrationNoRegExp, "Registration Number");
                    if (validator.validate(vehicle_number)) {
                        editText.setEnabled(false);
                        imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_change));
                        imgView.setTag("disable");
                    } else {
                        AppUtils.showToastMessage(context, validator.getMessage());
                    }
                    return true;
                } else {
                    if (!editText.getText().toString().isEmpty()) {
                        editText.setEnabled(false);
                        imgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_change));
                        imgView.setTag("disable");
                    } else {
                        AppUtils.showToastMessage(context, "Please " + items.get(position).getTitle());
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the button strip on every bind, because removeAllViews drops the buttons from
     * whatever row the holder showed before. For each option, showArchived decides whether a click
     * listener is attached, includeClosed decides whether the button is enabled, and
     * includeExpired decides whether it uses the jsonColors entry at the same index or the grey
     * #D2D2D2.
     */
    private void bindHozButtons(int foterViewPosition, LinearLayout hozscroll, List<SearchOptions> items, JSONArray jsonColors, int pageIdx, TextView view) {
        hozscroll.removeAllViews();
        try {
            List<Button> btnList = new ArrayList<Button>();
            for (int i = 0; i < items.size(); i++) {
                boolean isClickable = items.get(i).getShowArchived();
                // Inflated without a parent, so the root's layout params from XML are ignored and
                // the params built below are used in addView.
                View layout = inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = (Button) layout.findViewById(R.id.btn_hoz_value);
                // The button's id is its index in the option list, so a tapped button can be
                // matched back to its option.
                button.setId(i);
                button.setTextSize(14);
                button.setText(items.get(i).getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3); // each number is in "px"

                // jsonColors is read only for options that use it. A missing entry throws a
                // JSONException, which the catch below handles; that stops the loop and leaves the
                // strip with only the buttons added so far.
                String btnColor = items.get(i).getIncludeExpired()?jsonColors.getString(i):"#D2D2D2";
                AppUtils.setButtonStyle(context, pageIdx, button, btnColor);
                button.setEnabled(items.get(i).getIncludeClosed());
                btnList.add(button);
                hozscroll.addView(layout, params);

                if (isClickable) {
                    button.setOnClickListener(createHozButtonListener(button, foterViewPosition, items, view, pageIdx,
                            jsonColors, btnList));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up only the views its layout type has and leaves the rest null. The edit types, 2 and
     * 24, also create their listener objects once here, and onBindViewHolder later points them at
     * each row.
     */
    class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView mandatoryIcon, valueText;
        private LinearLayout calendarLayout;
        private LinearLayout layout;
        private ImageView calendarEditIcon;
        private ImageView editValueIcon,dateEditIcon;
        private FieldTextWatcher textWatcher;
        private EditorActionHandler editorListener;
        private ImageToggleClickListener clickListener;

        // field type: 2
        private EditText editText;

        // field type: 3
        private LinearLayout dropDownLayout;

        // field type: 4
        private LinearLayout scrollView;

        // field type: 7
        private ImageView fieldImage;

        FieldViewHolder(View v, int fieldViewType) {
            super(v);
            try {
                switch (fieldViewType) {
                    case 2:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        editText = v.findViewById(R.id.edtxt_value);
                        // The watcher is attached once for the whole life of the holder; bind only
                        // changes which row it writes to.
                        editText.addTextChangedListener(textWatcher = new FieldTextWatcher());
                        layout = v.findViewById(R.id.edit_text_layout);
                        break;
                    case 3:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        valueText = v.findViewById(R.id.txt_value);
                        dropDownLayout = v.findViewById(R.id.drop_down_layout);
                        // For drop-downs, the clickable layout is also the row container that
                        // setVisible hides.
                        layout = v.findViewById(R.id.drop_down_layout);
                        break;
                    case 5:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        valueText = v.findViewById(R.id.txt_value);
                        calendarLayout = v.findViewById(R.id.calendar_layout);
                        calendarEditIcon = v.findViewById(R.id.iv_edit);
                        layout = v.findViewById(R.id.calendar_layout);
                        break;
                    case 17:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        valueText = v.findViewById(R.id.txt_value);
                        calendarLayout = v.findViewById(R.id.calendar_layout);
                        layout = v.findViewById(R.id.calendar_layout);
                        dateEditIcon = v.findViewById(R.id.iv_edit);
                        break;
                    case 7:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        fieldImage = v.findViewById(R.id.field_image);
                        layout = v.findViewById(R.id.image_layout);
                        break;
                    case 6:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        valueText = v.findViewById(R.id.txt_value);
                        calendarLayout = v.findViewById(R.id.calendar_layout);
                        layout = v.findViewById(R.id.calendar_layout);
                        break;
                    case 4:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        valueText = v.findViewById(R.id.txt_value);
                        scrollView = v.findViewById(R.id.scroll_view);
                        layout = v.findViewById(R.id.main_view);
                        break;
                    // Type 24 attaches the editor-action and icon-click handlers once. They act on
                    // the icon, field and position that bind later supplies.
                    case 24:
                        label = v.findViewById(R.id.txt_label);
                        mandatoryIcon = v.findViewById(R.id.manadatory_icon);
                        editText = v.findViewById(R.id.edtxt_value);
                        editValueIcon = v.findViewById(R.id.iv_edit_value);
                        editText.addTextChangedListener(textWatcher = new FieldTextWatcher());
                        editorListener = new EditorActionHandler();
                        editText.setOnEditorActionListener(editorListener);
                        clickListener = new ImageToggleClickListener();
                        editValueIcon.setOnClickListener(clickListener);
                        layout = v.findViewById(R.id.edit_text_layout);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Implemented by the host screen. Every callback receives the row position, named
     * foterViewPosition, together with the row's views; the adapter itself changes no value on
     * these taps.
     */
    public interface FieldActionListener {
        void onDropDownClick(String title, int foterViewPosition, TextView view, JSONArray jsonValues,JSONArray pendingItems);

        void onDateClick(int foterViewPosition, TextView view);

        void onTimeClick(int foterViewPosition, TextView view);

        /**
         * btnList holds every button in the strip, so the handler can reach the sibling buttons as
         * well as the one that was tapped.
         */
        void onHozButtonClick(View buttonView, int foterViewPosition, List<SearchOptions> items,
                              TextView view, int pageIdx, JSONArray jsonColors, List<Button> btnList);

        void onImageClick(int foterViewPosition, ImageView fieldImage);
    }
}
