/*
 * Renders a form of ServiceJobState fields in a RecyclerView and picks each row's layout from the
 * field's getSequence value: 2 is a text box, 3 a drop-down, 4 a row of option buttons and 20 an
 * image grid backed by CameraAdapter. The constructor reads prefill values once from Intent
 * extras, and text fields are matched to them by caption. The adapter does not handle taps itself;
 * it forwards them to a FieldActionListener with the position, the value view and the field's JSON
 * extras. Typed text flows through a per-holder FieldTextWatcher into a static value array on the
 * activity that screenName names, and into the field's title. Each bind also stores the bound
 * views on the field record.
 */
package vas.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.vas.ui.VASCleaningActivity;
import com.telvotia.app.yms.vas.ui.VASDetailingActivity;
import com.telvotia.app.yms.vas.ui.VASDriverActivity;
import com.telvotia.app.yms.vas.ui.VASTestDriveActivity;
import com.telvotia.app.yms.vas.ui.VASTowingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.audit.model.SearchOptions;
import app.servicejob.ServiceJobState;
import app.ui.CameraAdapter;

import org.json.JSONArray;

import util.AppUtils;
import util.GridSpacingDecoration;
import util.PrefHelper;

public class ServiceFieldAdapter extends RecyclerView.Adapter<ServiceFieldAdapter.FieldViewHolder> {

    private List<ServiceJobState> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Image-slot arrays keyed by adapter position; binding an image-grid row puts a fresh array
     * here, replacing any earlier one for that position.
     */
    private HashMap<Integer, String[]> valuesByPosition;
    /**
     * Shared by all image-grid rows, so after binding these hold the values of the last such row
     * bound.
     */
    private String[] values;
    private FieldActionListener listener;
    private int gridColumns;
    private int itemCount;
    private String screenName;
    private boolean advancedMode;
    /**
     * Prefill values; each stays "" when the constructor finds no matching Intent extra.
     */
    private String contractNo = "", regNo = "", vehicleCategory = "", make = "", model = "", variant = "", year = "", clientName = "";
    private String customerName = "", customerMobile = "", customerLocation = "", pickupLocation = "", dropLocation = "";

    /**
     * Receives every user action from the rows; each forwarding call is skipped when the listener
     * is null.
     */
    public interface FieldActionListener {
        void onValueClick(String value, int position, TextView textView, JSONArray extras, JSONArray attachments);
        void onButtonClick(View itemView, int position, List<SearchOptions> fieldOptions, TextView textView, int index, JSONArray extras, List<Button> buttonViews);

        void onImageClick(int recyclerViewId, int selectedPosition, ImageView imageView);
    }

    /**
     * The Intent must be non-null because every prefill key is checked on it with hasExtra.
     */
    public ServiceFieldAdapter(Context context, String screenName, List<ServiceJobState> serviceFields, Intent intent, FieldActionListener listener) {

        this.listener = listener;
        this.context = context;
        this.items = serviceFields;
        this.valuesByPosition = new HashMap<>();
        this.screenName = screenName;
        this.inflater = LayoutInflater.from(context);
        this.advancedMode = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");

        if (intent.hasExtra("contract_no")) {
            contractNo = intent.getStringExtra("contract_no");
        }
        if (intent.hasExtra("reg_no")) {
            regNo = intent.getStringExtra("reg_no");
        }
        if (intent.hasExtra("year")) {
            year = intent.getStringExtra("year");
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
        if (intent.hasExtra("client_name")) {
            clientName = intent.getStringExtra("client_name");
        }

        if (intent.hasExtra("customer_name")) {
            customerName = intent.getStringExtra("customer_name");
        }

        if (intent.hasExtra("customer_location")) {
            customerLocation = intent.getStringExtra("customer_location");
        }

        if (intent.hasExtra("customer_mobile")) {
            customerMobile = intent.getStringExtra("customer_mobile");
        }

        if (intent.hasExtra("pickup_location")) {
            pickupLocation = intent.getStringExtra("pickup_location");
        }
        if (intent.hasExtra("drop_location")) {
            dropLocation = intent.getStringExtra("drop_location");
        }

        Log.e("Field1", regNo);
        Log.e("Field2", customerName);
    }


    class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText, mandatoryIcon, valueText;
        private EditText editText;
        private LinearLayout dropDownLayout, scrollLayout, buttonLayout;
        private FieldTextWatcher textWatcher;
        private RecyclerView recyclerView;
        private InputFilter[] baseFilters;

        /**
         * viewType equals the field's sequence. Only 2, 3, 4 and 20 look up views; any other type,
         * such as the 0 used for the empty layout, leaves every view field null.
         */
        FieldViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 2:
                    try {
                        labelText = (TextView) itemView.findViewById(R.id.txt_label);
                        mandatoryIcon  = (TextView) itemView.findViewById(R.id.manadatory_icon);
                        editText= (EditText) itemView.findViewById(R.id.edtxt_value);
                        // Captures the layout's own filters before anything is added, so each bind
                        // can reset the EditText to them before adding field-specific ones.
                        baseFilters = editText.getFilters();
                        // One watcher per holder, attached once; bind later points it at whatever
                        // position the holder shows.
                        textWatcher = new FieldTextWatcher();
                        editText.addTextChangedListener(textWatcher);
                        buttonLayout  = (LinearLayout) itemView.findViewById(R.id.edit_text_layout);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 3:
                    try {

                        labelText = (TextView) itemView.findViewById(R.id.txt_label);
                        mandatoryIcon  = (TextView) itemView.findViewById(R.id.manadatory_icon);
                        valueText= (TextView) itemView.findViewById(R.id.txt_value);
                        dropDownLayout = (LinearLayout)itemView.findViewById(R.id.drop_down_layout);
                        // Both fields point to the same layout here, so the field's badge view and
                        // the drop-down click target are one view.
                        buttonLayout = (LinearLayout)itemView.findViewById(R.id.drop_down_layout);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 4:
                    try {

                        labelText = (TextView) itemView.findViewById(R.id.txt_label);
                        mandatoryIcon  = (TextView) itemView.findViewById(R.id.manadatory_icon);
                        valueText= (TextView) itemView.findViewById(R.id.txt_value);
                        scrollLayout = (LinearLayout) itemView.findViewById(R.id.scroll_view);
                        buttonLayout = (LinearLayout) itemView.findViewById(R.id.main_view);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 20:
                    try {

                        labelText = (TextView) itemView.findViewById(R.id.txt_label);
                        mandatoryIcon  = (TextView) itemView.findViewById(R.id.manadatory_icon);
                        recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
                        buttonLayout = (LinearLayout) itemView.findViewById(R.id.calendar_button_layout);
                        // The grid always has four spans here; the column count parsed from the
                        // field is handed to CameraAdapter separately.
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // Spacing is 1dp converted to pixels.
                        recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx(context,1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }


        }
    }

    /**
     * Multiplies by the display density and truncates, e.g. at density 2.75, 1dp gives 2px and 3dp
     * gives 8px.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Builds a listener that forwards the tapped button and its row context to onButtonClick.
     * buttonViews is the same list populateButtons keeps filling, so by tap time it holds every
     * button of the row.
     */
    private View.OnClickListener createButtonClickListener(final Button button, final int position, final List<SearchOptions> fieldOptions, final TextView textView, final int index, final JSONArray extras, final List<Button> buttonViews) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                if (listener != null) {
                    listener.onButtonClick(button, position, fieldOptions, textView, index, extras, buttonViews);
                }
            }
        };
    }

    /**
     * Captures the value and views at bind time and forwards them to onValueClick when the
     * drop-down is tapped.
     */
    private View.OnClickListener createValueClickListener(final String value, final TextView textView, final Integer position, final JSONArray extras, final JSONArray attachments) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                if (listener != null) {
                    listener.onValueClick(value, position, textView, extras, attachments);
                }
            }
        };
    }

    /**
     * False hides the view with GONE, so it also takes no space.
     */
    private void setVisible(boolean isVisible, View buttonLayout) {
        int visibility = View.GONE;
        if (isVisible) {
            visibility = View.VISIBLE;
        }
        buttonLayout.setVisibility(visibility);
    }

    private void bindDropDownClick(String value, LinearLayout linearlayout, TextView textView, Integer position, JSONArray extras, JSONArray attachments) {

        linearlayout.setOnClickListener(createValueClickListener(value, textView, position, extras, attachments));
    }

    /**
     * Rebuilds the option buttons of a sequence-4 row; clearing first keeps a recycled layout from
     * collecting buttons from earlier binds.
     */
    private void populateButtons(int position, LinearLayout buttonLayout, List<SearchOptions> fieldOptions, JSONArray extras, int index, TextView textView) {

        buttonLayout.removeAllViews();
        try {
            List<Button> buttonViews = new ArrayList<>();
            for (int i = 0; i < fieldOptions.size(); i++) {

                // For each option, getShowArchived decides whether a tap is forwarded,
                // getIncludeClosed whether the button is enabled, and getIncludeExpired whether it
                // takes its colour from extras at the same index.
                boolean showArchived = fieldOptions.get(i).getShowArchived();
                ViewGroup.LayoutParams layoutParams = null;
                // Inflated without a parent, so the explicit WRAP_CONTENT params with 5px margins
                // apply when the view is added.
                View itemView = inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = (Button) itemView.findViewById(R.id.btn_hoz_value);
                // The button id is its option index, which lets the listener tell which option was
                // tapped.
                button.setId(i);
                button.setTextSize(14);
                button.setText(fieldOptions.get(i).getName());
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) layoutParams).setMargins(5, 5, 5, 5);
                ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3);
                // Options that are not highlighted get a neutral grey
                String colour = "#D2D2D2";
                if (fieldOptions.get(i).getIncludeExpired()) {
                    // Example: with three options where only the second has getIncludeExpired
                    // true, that button uses extras.getString(1) and the others stay grey. If
                    // extras has no entry at that index, the exception ends the loop and the
                    // remaining options are not shown.
                    colour = extras.getString(i);
                }
                // index is the field's getPosition value, passed through as the style index.
                AppUtils.setButtonStyle(context, index, button, colour);
                button.setEnabled(fieldOptions.get(i).getIncludeClosed());
                // The same list object is captured by every listener, so buttons added later in
                // the loop still appear in it.
                buttonViews.add(button);
                buttonLayout.addView(itemView, (ViewGroup.LayoutParams) layoutParams);
                if (showArchived) {
                    button.setOnClickListener(createButtonClickListener(button, position, fieldOptions, textView, index, extras, buttonViews));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, final int position) {

        ServiceJobState field = items.get(position);
        // One try covers the whole row, so a failure such as a bad status text stops binding that
        // row but not the list.
        try {

            // Switches on the same sequence that getItemViewType returns, so each case uses the
            // views its holder constructor found; other sequences bind nothing.
            switch (field.getSequence()) {
                case 2:

                    holder.labelText.setText(field.getDescription());
                    // getMaxRetries of 1 shows the mandatory mark, getCount of 1 enables editing
                    // and getRank of 1 picks a numeric keyboard.
                    holder.mandatoryIcon.setVisibility(field.getMaxRetries() == 1 ? View.VISIBLE : View.GONE);
                    holder.editText.setId(position);
                    holder.editText.setEnabled(field.getCount() == 1);
                    holder.editText.setInputType(field.getRank() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    holder.editText.setSingleLine(true);
                    // Resetting to the layout's filters first keeps the year limit and rank
                    // filters from piling up on a recycled EditText.
                    holder.editText.setFilters(holder.baseFilters);
                    // bind must come before setText. setText fires afterTextChanged, which writes
                    // into the value array at the watcher's position, so binding first makes the
                    // prefill land in this row's slot and title rather than the previous row's.
                    holder.textWatcher.bind(holder.editText, position);
                    // Captions are matched case-insensitively. Client, contract and registration
                    // always overwrite the text, the other prefill values do so only when
                    // non-empty, and an unmatched caption shows the field's stored title.
                    if(field.getCaption().toLowerCase().equalsIgnoreCase("client")){
                        holder.editText.setText(clientName);
                    } else if (field.getCaption().toLowerCase().equalsIgnoreCase("contract no")) {
                        holder.editText.setText(contractNo);
                    } else if(field.getCaption().toLowerCase().equalsIgnoreCase("registration no")){
                        holder.editText.setText(regNo);
                    } else if(field.getCaption().toLowerCase().equalsIgnoreCase("vehicle category")){
                        if (vehicleCategory.length() > 0){
                            holder.editText.setText(vehicleCategory);
                        }
                    } else if(field.getCaption().toLowerCase().equalsIgnoreCase("year")){
                        if (year.length() > 0){
                            holder.editText.setText(year);
                        }
                        // The year box takes at most four characters in upper case; this replaces
                        // the filters reset above.
                        holder.editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4), new InputFilter.AllCaps() });
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("make")){
                        if (make.length() > 0){
                            holder.editText.setText(make);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("model")){
                        if (model.length() > 0){
                            holder.editText.setText(model);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("variant")){
                        if (variant.length() > 0){
                            holder.editText.setText(variant);
                        }
                    } else if(field.getCaption().toLowerCase().equalsIgnoreCase("customer mobile no")){
                        if (customerMobile.length() > 0){
                            holder.editText.setText(customerMobile);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("customer name")){
                        if (customerName.length() > 0){
                            holder.editText.setText(customerName);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("customer location")){
                        if (customerLocation.length() > 0){
                            holder.editText.setText(customerLocation);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("pick up location")){
                        if (pickupLocation.length() > 0){
                            holder.editText.setText(pickupLocation);
                        }
                    }else if(field.getCaption().toLowerCase().equalsIgnoreCase("drop location")){
                        if (dropLocation.length() > 0){
                            holder.editText.setText(dropLocation);
                        }
                    }else{
                        holder.editText.setText(items.get(position).getTitle());
                    }
                    holder.editText.setTag(position);
                    // Prepend a character filter: rank 2 also allows some punctuation, rank 3 none
                    if(field.getRank()== 2){
                        // The alphanumeric filter is inserted at index 0 so it runs before
                        // existing filters, e.g. a rank-2 year field ends with the alphanumeric
                        // filter, LengthFilter(4), AllCaps.
                        ArrayList<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(holder.editText.getFilters()));
                        Character[] c = {'#', '\'', '.', ',', '-', '/', ' '};
                        inputFilters.add(0, new AppUtils.AlphanumericFilter(c));
                        InputFilter[] filters = inputFilters.toArray(new InputFilter[inputFilters.size()]);
                        holder.editText.setFilters(filters);
                    }else if(field.getRank()== 3){
                        ArrayList<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(holder.editText.getFilters()));
                        Character[] c = {};
                        inputFilters.add(0, new AppUtils.AlphanumericFilter(c));
                        InputFilter[] filters = inputFilters.toArray(new InputFilter[inputFilters.size()]);
                        holder.editText.setFilters(filters);
                    }
                    // Stores the live input view and layout on the record; the references are
                    // replaced whenever this position is bound again.
                    items.get(position).setIconView(holder.editText);
                    items.get(position).setBadgeView(holder.buttonLayout);
                    holder.editText.setHint(field.getHint());
                    break;
                case 3:

                    holder.labelText.setText(field.getDescription());
                    holder.mandatoryIcon.setVisibility(field.getMaxRetries() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueText.setId(position);
                    holder.dropDownLayout.setId(position);
                    holder.valueText.setHint(field.getHint());
                    items.get(position).setIconView(holder.valueText);
                    items.get(position).setBadgeView(holder.buttonLayout);
                    // A tap anywhere on the drop-down layout forwards the field's description,
                    // this position and the field's extras and attachments.
                    bindDropDownClick(field.getDescription(), holder.dropDownLayout, holder.valueText, position,  field.getExtras(), field.getAttachments());

                    break;
                case 4:

                    holder.labelText.setText(field.getDescription());
                    holder.mandatoryIcon.setVisibility(field.getMaxRetries() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueText.setHint(field.getHint());
                    holder.valueText.setId(position);
                    items.get(position).setIconView(holder.valueText);
                    items.get(position).setBadgeView(holder.buttonLayout);
                    // Buttons go into the scroll layout; the field's getItems array supplies
                    // colours and getPosition the style index.
                    populateButtons(position, holder.scrollLayout, field.getOptions(), field.getItems(), field.getPosition(), holder.valueText);
                    setVisible(true, holder.buttonLayout);
                    break;
                case 20:

                    // Status text holds "columns,count" for the image grid
                    String statusText = field.getStatusText();
                    // Example: "3,6" gives three columns and six image slots, and "0,4" becomes
                    // one column. A text with no comma or with a non-number throws, and the catch
                    // skips the rest of this row, including the label.
                    if(statusText != null){
                        String str[] = statusText.split(",");
                        gridColumns = Integer.parseInt(str[0]);
                        gridColumns = (gridColumns==0) ? 1 : gridColumns;
                        itemCount = Integer.parseInt(str[1]);
                        values = new String[itemCount];
                        valuesByPosition.put(position, values);
                        CameraAdapter cameraAdapter = new CameraAdapter(context, gridColumns, itemCount, values, screenName);
                        holder.recyclerView.setAdapter(cameraAdapter);
                        // The grid's id is its position, so the image-click callback can report
                        // which row it came from.
                        holder.recyclerView.setId(position);
                        cameraAdapter.setImageClickListener(new CameraAdapter.CameraImageClickListener() {
                            @Override
                            public void onImageClick(int selectedPosition, ImageView imageView) {
                                if (listener != null) {
                                    // The id is read at click time, so it reflects the position
                                    // this holder was last bound to.
                                    listener.onImageClick(holder.recyclerView.getId(), selectedPosition, imageView);
                                }
                            }
                        });
                    }

                    holder.labelText.setText(field.getDescription());
                    holder.mandatoryIcon.setVisibility(field.getMaxRetries() == 1 ? View.VISIBLE : View.GONE);
                    items.get(position).setIconView(holder.recyclerView);
                    items.get(position).setBadgeView(holder.buttonLayout);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        try {

            switch (itemViewType) {
                case 2:
                    View view1 = inflater.inflate(R.layout.edit_text_view, parent, false);
                    FieldViewHolder holder1 = new FieldViewHolder(view1, 2);
                    return holder1;
                case 3:
                    View view3 = inflater.inflate(R.layout.drop_down_view, parent, false);
                    FieldViewHolder holder3 = new FieldViewHolder(view3, 3);
                    return holder3;
                case 4:
                    View view4 = inflater.inflate(R.layout.horizontal_view, parent, false);
                    FieldViewHolder holder4 = new FieldViewHolder(view4, 4);
                    return holder4;
                case 20:
                    View view20 = inflater.inflate(R.layout.row_multi_imagefield_view, parent, false);
                    FieldViewHolder holder20 = new FieldViewHolder(view20, 20);
                    return holder20;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any unlisted view type or if inflation above throws; the empty layout gets a
        // type-0 holder whose views all stay null.
        View view0 = inflater.inflate(R.layout.layout_empty, parent, false);
        FieldViewHolder holder0 = new FieldViewHolder(view0, 0);
        return holder0;

    }

    @Override
    public int getItemCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The sequence doubles as the view type, so only rows with the same sequence share
        // recycled holders.
        return items.get(position).getSequence();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * One instance per text holder; bind retargets it because the same EditText serves different
     * positions as the list scrolls.
     */
    private class FieldTextWatcher implements TextWatcher {

        private EditText editText;
        private int position;

        private FieldTextWatcher(){}

        private void bind(EditText editText, int position){
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // editText is null until the first bind, so edits made before then are ignored.
            if (editText != null) {

                // Rows with sequence 9 must start with "01". A first character other than 0 clears
                // the box, and a two-character text other than "01" is cut back to "0" with the
                // cursor after it.
                if(items.get(position).getSequence() == 9){
                    String str = editable.toString();
                    if(str.length()==1 && !str.equals("0")){
                        editText.setText("");
                        AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                    } else if(str.length()==2 && !str.equals("01")){
                        editText.setText("0");
                        editText.setSelection(1);
                        AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                    }
                }else if(items.get(position).getCaption().equalsIgnoreCase("Driving Kilometer") || items.get(position).getCaption().equalsIgnoreCase("Towing Kilometer")){
                    // Kilometre captions allow at most 6 characters and the driver mobile caption
                    // 10; longer text is cleared. setText("") re-enters this method with empty
                    // text, which passes the check and stores "" before the outer call returns.
                    if(editable.toString().length()> 6){
                        editText.setText("");
                        AppUtils.showToastText(context, "Please enter valid kilometer");
                        return;
                    }
                }else if(items.get(position).getCaption().equalsIgnoreCase("Driver Mobile No")){
                    if(editable.toString().length()> 10){
                        editText.setText("");
                        AppUtils.showToastText(context, "Please enter valid mobile number");
                        return;
                    }
                }

               String value = editable.length() > 0 ? editable.toString() : "";

                // The value goes to the static array of the activity that screenName names, at the
                // adapter position, so each array needs a slot for every row; an unknown screen
                // name updates only the title.
                if(screenName.equalsIgnoreCase("VASTowingScreen")){
                    VASTowingActivity.fieldValues[position] = value;
                }else if(screenName.equalsIgnoreCase("VASDetailScreen")){
                    VASDetailingActivity.selectedValues[position] = value;
                }else if(screenName.equalsIgnoreCase("VASDriverScreen")){
                    VASDriverActivity.formValues[position] = value;
                }else if(screenName.equalsIgnoreCase("VASCleaningScreen")){
                    VASCleaningActivity.itemValues[position] = value;
                }else if(screenName.equalsIgnoreCase("VASTestDriveScreen")){
                    VASTestDriveActivity.formValues[position] = value;
                }
              // The title is what an unmatched caption shows on the next bind, so typed text
              // survives recycling.
              items.get(position).setTitle(value);
            }
        }
    }

}
