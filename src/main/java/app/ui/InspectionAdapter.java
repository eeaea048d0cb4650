/*
 * Renders an inspection form in a RecyclerView with one row per ScreenModel, and each row's
 * getMaxCount value is the view type that picks the layout: text field, picker, option strip,
 * toggle, image picker, media grid or video. The constructor reads prefill values from the
 * launching Intent. It uses a JSON "info" extra when the flow type is "apc" and separate extras
 * otherwise. onBindViewHolder copies these values into rows by matching words in each row's
 * subtitle. User actions go through listeners that pass the row position and an anchor view to the
 * ItemActionListener. Binding also writes back into the shared items list, storing each row's
 * current view as its anchor and, for some rows, a token or help text.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CountersRecord;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import util.AppUtils;
import util.GridSpacingDecoration;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Positions double as page numbers everywhere in this adapter: the callbacks, the saved-text map
 * and the first-bind set are all keyed by adapter position, so reordering or inserting items
 * shifts which saved state a row picks up.
 */
public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ItemViewHolder> {

    /**
     * May be null; every forwarding listener checks it before calling, so with no listener the row
     * views still render but user actions are dropped.
     */
    private ItemActionListener listener;
    private Intent intent;
    private Context context;
    /**
     * All prefill strings start as "" so that unset values bind as empty text rather than null; in
     * the apc flow only the JSON keys are filled, otherwise only the plain extras are.
     */
    private String contractNumber = "";
    private String customerName = "";
    private String registrationNumber = "";
    private String model = "";
    private String year = "";
    private String make = "";
    private String engineNo = "";
    private String chassisNo = "";
    private String parkingPlace = "";
    private String parkingOutsideReason = "";
    private String parkingPlaceOwnerName = "";
    private String parkingPlaceOwnerMobileNo = "";
    private String address = "";
    private String city = "";
    private String pincode = "";
    private String kilometer = "";
    private String generalCondition = "";
    private String engineCondition = "";
    private String bodyCondition = "";
    private String tyreCondition = "";
    private String accidentStatus = "";
    private String inventoryChecklist = "";
    private String video = "";
    private LayoutInflater layoutInflater;
    private String flowType;
    private List<ScreenModel> items;
    /**
     * Positions whose option strip has already been bound once; Set.add returning true marks the
     * first bind, which is the only time the Intent value is applied.
     */
    private final Set<Integer> prefilledRows = new HashSet<>();
    /**
     * Last text seen by each text row's watcher, keyed by position; because the watcher is
     * attached before prefill, even the prefilled value lands here on the first bind.
     */
    private final Map<Integer, String> enteredText = new HashMap<>();

    /**
     * Holds only the views its layout has; which ones are looked up depends on the view type, and
     * the rest stay null, so binding must take the branch for the same type.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout viewGroup;
        private ImageButton galleryButton;
        private ImageButton cameraButton;
        private LinearLayout dropDownLayout;
        private LinearLayout scrollView;
        private TextView mandatoryIcon;
        private TextView labelView;
        private TextView valueView;
        private EditText editText;
        private ImageView videoImage;
        private ToggleButton toggleButton;
        private TextWatcher textWatcher;

        private RecyclerView recyclerView;

        /**
         * The type passed here is the value from getItemViewType; type 0 (the empty layout) and
         * any other value look up nothing, leaving every view field null.
         */
        ItemViewHolder(View itemView, int type) {
            super(itemView);
            try {
                // Every branch except 13 finds a mandatory icon, and 13 also has no value view, so
                // code shared across types cannot assume these exist.
                if (type == 2) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    editText = (EditText) this.itemView.findViewById(R.id.edtxt_value);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                } else if (type == 3) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    valueView = (TextView) this.itemView.findViewById(R.id.txt_value);
                    dropDownLayout = (LinearLayout) this.itemView.findViewById(R.id.drop_down_layout);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                } else if (type == 4) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    valueView = (TextView) this.itemView.findViewById(R.id.txt_value);
                    scrollView = (LinearLayout) this.itemView.findViewById(R.id.scroll_view);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                } else if (type == 11) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    valueView = (TextView) this.itemView.findViewById(R.id.txt_value);
                    toggleButton = (ToggleButton) this.itemView.findViewById(R.id.tgl_btn);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                } else if (type == 12) {
                    viewGroup = (LinearLayout) this.itemView.findViewById(R.id.viewgroup);
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    valueView = (TextView) this.itemView.findViewById(R.id.txt_value);
                    galleryButton = (ImageButton) this.itemView.findViewById(R.id.gallery);
                    cameraButton = (ImageButton) this.itemView.findViewById(R.id.camera);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                } else if (type == 13) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    recyclerView = (RecyclerView) this.itemView.findViewById(R.id.recycler_view);
                } else if (type == 14) {
                    labelView = (TextView) this.itemView.findViewById(R.id.txt_label);
                    videoImage = (ImageView) this.itemView.findViewById(R.id.img_video);
                    mandatoryIcon = (TextView) this.itemView.findViewById(R.id.manadatory_icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefill values are read once here; later Intent changes are not seen unless a new adapter is
     * built.
     */
    public InspectionAdapter(Context context, List<ScreenModel> items, Intent intent, String flowType, ItemActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        this.intent = intent;
        this.flowType = flowType;
        layoutInflater = LayoutInflater.from(context);
        // flowType is compared without case, so "APC" also takes the JSON path; an apc flow
        // without the "info" extra falls to the plain-extras branch instead.
        if (flowType.equalsIgnoreCase("apc") && intent.hasExtra("info")) {
            try {
                // optString yields "" for a missing key, so absent JSON fields stay empty; if the
                // extra is not valid JSON the constructor throws before any field is set and all
                // stay "".
                JSONObject data = new JSONObject(intent.getStringExtra("info"));
                contractNumber = data.optString("contractNumber");
                customerName = data.optString("customerName");
                registrationNumber = data.optString("registrationNumber");
                model = data.optString("model");
                parkingPlace = data.optString("parkingPlace");
                parkingOutsideReason = data.optString("reasonforParkingOutsideYard");
                parkingPlaceOwnerName = data.optString("parkingPlaceOwnerName");
                parkingPlaceOwnerMobileNo = data.optString("parkingPlaceOwnerMobileNo");
                address = data.optString("address");
                city = data.optString("city");
                pincode = data.optString("pincode");
                kilometer = data.optString("kilometer");
                generalCondition = data.optString("generalCondition");
                engineCondition = data.optString("engineCondition");
                bodyCondition = data.optString("bodyCondition");
                tyreCondition = data.optString("tyreCondition");
                accidentStatus = data.optString("accidentStatus");
                inventoryChecklist = data.optString("inventoryChecklist");
                video = data.optString("video");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Each value is copied only when its extra is present, so missing extras leave the ""
            // default.
            if (intent.hasExtra("contract_no")) contractNumber = intent.getStringExtra("contract_no");
            if (intent.hasExtra("customer_name")) customerName = intent.getStringExtra("customer_name");
            if (intent.hasExtra("reg_no")) registrationNumber = intent.getStringExtra("reg_no");
            if (intent.hasExtra("model")) model = intent.getStringExtra("model");
            if (intent.hasExtra("year")) {
                year = intent.getStringExtra("year");
                // A year of "0" is treated as no year, so the Year row shows an empty field
                // instead of 0.
                if(year.equalsIgnoreCase("0")){
                    year="";
                }
            }
            if (intent.hasExtra("make")) make = intent.getStringExtra("make");
            if (intent.hasExtra("engine_no")) engineNo = intent.getStringExtra("engine_no");
            if (intent.hasExtra("chassis_no")) chassisNo = intent.getStringExtra("chassis_no");
        }
    }

    /**
     * Callbacks from row views to the owner; the int argument in each is the adapter position of
     * the row (the grid media callback also carries the item index within that grid).
     */
    public interface ItemActionListener {
        void onButtonClick(View view, int pageNumber, List<SearchOptions> options, TextView anchorView, int hozType, JSONArray customerResponseFields, List<Button> buttons);
        void onFieldClick(int position, TextView anchor);
        void onToggleChanged(boolean isChecked, int position, TextView anchor);
        void onTextEntered(int pageNumber, String text);
        void onImageClick(int pageNumber, TextView anchor, String type);
        void onMediaClick(int pageNumber, int position, CountersRecord record);
        void onPickerClick(String title, int position, TextView anchorView, JSONArray sectionArray, JSONArray fieldArray);
    }

    /**
     * The same list object is given to every button's listener and is fully filled by the end of
     * the strip loop, so on click the receiver sees all buttons of the row, not just those built
     * before it.
     */
    private View.OnClickListener createButtonClickListener(final Button button, final int pageNumber,
                                                           final List<SearchOptions> options, final TextView anchorView,
                                                           final int hozType, final JSONArray customerResponseFields, final List<Button> buttonList) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(button, pageNumber, options, anchorView, hozType, customerResponseFields, buttonList);
                }
            }
        };
    }

    /**
     * fieldLanguage carries the row position and is passed on as onFieldClick's position.
     */
    private View.OnClickListener createFieldClickListener(final TextView anchor, final Integer fieldLanguage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFieldClick(fieldLanguage, anchor);
                }
            }
        };
    }

    /**
     * Built fresh on every text-row bind, bound to that bind's position, so a recycled EditText
     * reports under its new row.
     */
    private TextWatcher createTextWatcher(final int pageNo, final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Snapshot of the full text after the change, used to rebuild it without the
                // rejected characters.
                String editing = editText.getText().toString();
                // Only runs when characters were added (count exceeds before), so deletions are
                // never filtered.
                if (before < count) {
                    // Drop the typed characters that are anything but letters, digits, comma, dot or space
                    Pattern p = Pattern.compile("[A-Za-z0-9,. ]");
                    // Scans just the newly inserted span; one bad character is enough to rewrite
                    // the whole span once and stop.
                    for (int i = start; i < start + count; i++) {
                        String str = String.valueOf(s.charAt(i));
                        Matcher match = p.matcher(str);
                        if (!match.matches()) {
                            // The watcher is removed around setText so its own rewrite does not
                            // re-enter onTextChanged and loop.
                            editText.removeTextChangedListener(this);
                            // Keeps the text before and after the insert and strips the insert.
                            // Example: text "AB", paste "C#D" at start 2 → "AB" + "CD" + "" =
                            // "ABCD".
                            editText.setText(editing.substring(0, start) + editing.substring(start, start + count).replaceAll("[^A-Za-z0-9,. ]", "") + editing.substring(start + count));
                            editText.addTextChangedListener(this);
                            // setText puts the cursor at the start, so it is moved back to the
                            // end.
                            editText.setSelection(editText.getText().length());
                            break;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is pinned to the end after every change, so typing in the middle of
                // the text jumps the cursor to the end.
                editText.setSelection(editText.getText().length());
                String text = "";
                if (s.length() > 0) {
                    text = s.toString();
                }
                // Empty text is stored as "" rather than skipped, so a cleared field is put back
                // as empty on rebind instead of reverting to the prefill.
                enteredText.put(pageNo, text);
                if (listener != null) {
                    listener.onTextEntered(pageNo, text);
                }
            }
        };
    }

    /**
     * type is "gallery" or "camera" as set in the image row, telling the owner which source was
     * tapped.
     */
    private View.OnClickListener createImageClickListener(final int pageNo, final TextView anchor, final String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(pageNo, anchor, type);
                }
            }
        };
    }

    /**
     * Used only by the video row, which passes item index 0 and a new empty CountersRecord.
     */
    private View.OnClickListener createMediaClickListener(final int pageNo, final int position, final CountersRecord record) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaClick(pageNo, position, record);
                }
            }
        };
    }

    /**
     * fieldLanguage is the row position; the two JSON arrays are the row model's getSelectedItems
     * and getPendingItems, passed on unchanged.
     */
    private View.OnClickListener createPickerClickListener(final String title, final TextView anchorView,
                                                           final Integer fieldLanguage, final JSONArray sectionArray, final JSONArray fieldArray) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickerClick(title, fieldLanguage, anchorView, sectionArray, fieldArray);
                }
            }
        };
    }

    /**
     * Multiplies by screen density and truncates: 1 dp at density 2.625 gives 2 px, at 1.5 gives 1
     * px.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * (displayMetrics.density)));
    }

    /**
     * Forwards every checked change; the bind clears this listener before setting the state so
     * binding itself does not fire it.
     */
    private CompoundButton.OnCheckedChangeListener createToggleListener(final TextView anchor, final Integer fieldLanguage) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onToggleChanged(isChecked, fieldLanguage, anchor);
                }
            }
        };
    }

    /**
     * Builds one button per option in a horizontal strip. On a row's first bind it preselects the
     * option named by the matching condition value from the Intent, and the value is upper-cased and
     * stored as the row's token whether or not any option matches.
     */
    private void bindChoiceOptions(final int pageNo, LinearLayout scrollView, final List<SearchOptions> options, final JSONArray responseFields, final int hozType, final TextView anchorView) {
        // The strip is rebuilt from scratch on every bind, so recycled rows never keep another
        // row's buttons.
        scrollView.removeAllViews();
        // contains() checks on the lower-cased subtitle pick the condition value; a subtitle
        // matching none of them leaves value "".
        String title = items.get(pageNo).getSubtitle();
        String value = "";
        if (title.toLowerCase().contains("general condition")) {
            value = this.generalCondition;
        } else if (title.toLowerCase().contains("engine condition")) {
            value = this.engineCondition;
        } else if (title.toLowerCase().contains("body condition")) {
            value = this.bodyCondition;
        } else if (title.toLowerCase().contains("tyre condition")) {
            value = this.tyreCondition;
        } else if (title.toLowerCase().contains("accident status")) {
            value = this.accidentStatus;
            if(value.isEmpty()){
                value = "No";
            }
        }
        // Upper-casing does not change matching, which is case-insensitive, but it is the form
        // saved as the token, e.g. engine condition "good" is stored as "GOOD" and still matches
        // an option named "Good".
        value = value.toUpperCase();
        // On later binds value is cleared so the Intent value is not applied again, and the
        // selection then comes only from each option's own flag.
        if (prefilledRows.add(pageNo)) {
            items.get(pageNo).setToken(value);
        } else {
            value = "";
        }
        try {
            // Collects this strip's buttons in order; index in the list matches the option index
            // and the button id.
            List<Button> buttons = new ArrayList();
            for (int position = 0; position < options.size(); position++) {
                View rowView = layoutInflater.inflate(R.layout.layout_hoz_button, null);
                // This flag decides both clickability and whether a listener is attached at all.
                boolean isAssigned = options.get(position).getShowArchived();
                // Preselect the option that matches the value passed in with the intent
                if (!value.isEmpty()) {
                    // Matching sets a flag on the option object itself, so the preselection
                    // persists across later binds even though value is cleared.
                    if (options.get(position).getName().equalsIgnoreCase(value)) {
                        options.get(position).setIncludeExpired(true);
                    }
                }
                Button button = (Button) rowView.findViewById(R.id.btn_hoz_value);
                // The button id is the option index, which lets the click handler find which
                // option was chosen.
                button.setId(position);
                button.setTextSize(14);
                button.setText(options.get(position).getName());
                LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins and padding are raw pixels, not dp, so their size on screen shrinks as
                // density rises.
                rel_btn.setMargins(5, 5, 5, 5);
                rel_btn.gravity = Gravity.CENTER;
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3);
                // Grey is the colour for unselected options; selected ones take their colour from
                // responseFields at the same index.
                String language = "#D2D2D2";
                if (options.get(position).getIncludeExpired()) {
                    // responseFields must hold an entry at every selected option's index;
                    // getString throws on a short array, the catch below ends the loop and later
                    // options get no buttons.
                    language = responseFields.getString(position);
                    AppUtils.setButtonStyle(context, hozType, button, language);
                } else {
                    AppUtils.setButtonStyle(context, hozType, button, "#D2D2D2");
                }
                // Enabled and clickable come from two different option flags, so a button can look
                // enabled yet ignore taps or the reverse.
                button.setEnabled(options.get(position).getIncludeClosed());
                button.setClickable(isAssigned);
                buttons.add(button);
                scrollView.addView(rowView, rel_btn);
                // Options without the flag get no listener, so tapping them does nothing even if
                // enabled.
                if (isAssigned) {
                    button.setOnClickListener(createButtonClickListener(button, pageNo, options,
                            anchorView, hozType, responseFields, buttons));
                }
            }
        } catch (Exception e) {
            // Any failure partway through leaves the strip with only the buttons added so far.
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on getMaxCount, the same value getItemViewType returns, so the branch always
     * matches the holder's looked-up views; any other value binds nothing. Exceptions and errors
     * are caught and printed, leaving the row partly bound.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        ScreenModel model = items.get(position);
        try {
            if (model.getMaxCount() == 2) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                holder.editText.setHint(model.getEmptyMessage());
                // Editable only when getTotalCount is 1; the registration, engine and chassis
                // branches below override this with their own rule.
                holder.editText.setEnabled(model.getTotalCount().intValue() == 1);
                holder.editText.setSingleLine(true);
                // AllCaps upper-cases both typed and prefilled text; rows given a length filter
                // below replace the whole filter array and so lose it.
                holder.editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                // A sort order of 1 selects the numeric keyboard; anything else gives plain text.
                holder.editText.setInputType(model.getSortOrder().intValue() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                holder.editText.setId(position);
                holder.editText.setTag(position);
                // The previous watcher must be removed first, otherwise a recycled EditText would
                // keep reporting text under its old position as well.
                holder.editText.removeTextChangedListener(holder.textWatcher);
                holder.textWatcher = createTextWatcher(position, holder.editText);
                holder.editText.addTextChangedListener(holder.textWatcher);
                // contains() checks run in order, so a subtitle that holds several keys takes the
                // first one listed; any other subtitle starts from "" so a recycled row does not
                // show another row's value. The prefill below fires the watcher, so the text last
                // entered for the row is read first and put back after it.
                String savedText = enteredText.get(position);
                if (model.getSubtitle().toLowerCase().contains("contract no")) {
                    holder.editText.setText(contractNumber);
                } else if (model.getSubtitle().toLowerCase().contains("customer name")) {
                    holder.editText.setText(customerName);
                } else if (model.getSubtitle().toLowerCase().contains("registration no")) {
                    holder.editText.setText(registrationNumber);
                    // A prefilled registration number locks the field; an empty one leaves it open
                    // for entry.
                    holder.editText.setEnabled(registrationNumber.isEmpty());
                } else if (model.getSubtitle().toLowerCase().contains("model")) {
                    holder.editText.setText(this.model);
                } else if (model.getSubtitle().toLowerCase().contains("year")) {
                    holder.editText.setText(year);
                } else if (model.getSubtitle().toLowerCase().contains("make")) {
                    holder.editText.setText(make);
                } else if (model.getSubtitle().toLowerCase().contains("engine no")) {
                    holder.editText.setText(engineNo);
                    holder.editText.setEnabled(engineNo.isEmpty());
                } else if (model.getSubtitle().toLowerCase().contains("chassis no")) {
                    holder.editText.setText(chassisNo);
                    holder.editText.setEnabled(chassisNo.isEmpty());
                } else if (model.getSubtitle().toLowerCase().contains("reason for parking outside yard")) {
                    holder.editText.setText(parkingOutsideReason);
                } else if (model.getSubtitle().toLowerCase().contains("parking place owner name")) {
                    holder.editText.setText(parkingPlaceOwnerName);
                } else if (model.getSubtitle().toLowerCase().contains("parking place owner mobile no")) {
                    holder.editText.setText(parkingPlaceOwnerMobileNo);
                } else if (model.getSubtitle().toLowerCase().contains("address")) {
                    holder.editText.setText(address);
                } else if (model.getSubtitle().toLowerCase().contains("city")) {
                    holder.editText.setText(city);
                } else if (model.getSubtitle().toLowerCase().contains("pincode")) {
                    holder.editText.setText(pincode);
                } else if (model.getSubtitle().toLowerCase().contains("kilometer")) {
                    holder.editText.setText(kilometer);
                } else {
                    holder.editText.setText("");
                }
                // A null savedText means the watcher has never seen this position, which is only
                // the first bind.
                if (savedText != null) {
                    holder.editText.setText(savedText);
                }

                // Length limits are applied after the text is set, so a longer prefill is not cut;
                // only further edits are limited. Same key order as above, so e.g. a subtitle
                // holding both "address" and "city" is capped at 300.
                if (model.getSubtitle().toLowerCase().contains("kilometer")) {
                    // Seven characters for kilometres, e.g. up to 9999999.
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                } else if (model.getSubtitle().toLowerCase().contains("remarks")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                } else if (model.getSubtitle().toLowerCase().contains("location")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                } else if (model.getSubtitle().toLowerCase().contains("reason for parking outside yard")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
                    // Only the reason and address rows become multi-line; every other text row
                    // stays single-line from the earlier setSingleLine(true).
                    holder.editText.setSingleLine(false);
                } else if (model.getSubtitle().toLowerCase().contains("parking place owner name")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                } else if (model.getSubtitle().toLowerCase().contains("parking place owner mobile no")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                } else if (model.getSubtitle().toLowerCase().contains("address")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
                    holder.editText.setSingleLine(false);
                } else if (model.getSubtitle().toLowerCase().contains("city")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                } else if (model.getSubtitle().toLowerCase().contains("pincode")) {
                    holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                }

                // The owner reaches the live EditText through the model rather than through the
                // holder.
                items.get(position).setAnchorView(holder.editText);

            } else if (model.getMaxCount() == 3) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                holder.valueView.setHint(model.getEmptyMessage());
                // A total count of 1 makes the picker tappable; otherwise the listener is cleared
                // so a recycled row cannot open another row's picker.
                if (model.getTotalCount() == 1) {
                    holder.valueView.setId(position);
                    holder.dropDownLayout.setId(position);
                    // The title becomes the picker's heading, and position is passed as the row
                    // index.
                    holder.dropDownLayout.setOnClickListener(createPickerClickListener(model.getTitle()
                            , holder.valueView, position, model.getSelectedItems(), model.getPendingItems()));
                } else {
                    holder.dropDownLayout.setOnClickListener(null);
                }

                // The parking place is stored as the row's token until a pick replaces it, so it
                // counts as selected without opening the picker. The row shows its token, so a
                // pick survives a rebind.
                if (model.getSubtitle().toLowerCase().contains("parking place")) {
                    // A token set earlier is kept, so a picked value is not overwritten by the
                    // Intent value on later binds.
                    if (TextUtils.isEmpty(model.getToken()))
                        items.get(position).setToken(parkingPlace);
                    holder.valueView.setText(items.get(position).getToken());
                }
                items.get(position).setAnchorView(holder.valueView);
                // Hiding the drop-down layout removes the tap target and value when the model is
                // disabled.
                holder.dropDownLayout.setVisibility(model.getEnabled() ? View.VISIBLE : View.GONE);
            } else if (model.getMaxCount() == 4) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                // getFilters supplies the options, getItems the per-option colours and
                // getPageIndex the button style type passed to AppUtils.
                List<SearchOptions> options = model.getFilters();
                bindChoiceOptions(position, holder.scrollView, options
                        , model.getItems()
                        , model.getPageIndex(), holder.valueView);
                items.get(position).setAnchorView(holder.valueView);
            } else if (model.getMaxCount() == 11) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                holder.valueView.setHint(model.getEmptyMessage());
                // Clearing the listener before setChecked stops the programmatic check from
                // reaching onToggleChanged with this bind's state.
                holder.toggleButton.setOnCheckedChangeListener(null);
                // A page count of exactly 1 means on; any other non-zero count still shows the
                // mandatory icon but leaves the toggle off.
                holder.toggleButton.setChecked(model.getPageCount() == 1);
                holder.valueView.setEnabled(model.getPageCount() == 1);
                holder.toggleButton.setId(position);
                holder.valueView.setId(position);
                // The value text is both the toggle's anchor and its own click target, so the
                // owner can write into the field either way.
                holder.toggleButton.setOnCheckedChangeListener(createToggleListener(holder.valueView, position));
                holder.valueView.setOnClickListener(createFieldClickListener(holder.valueView, position));
                items.get(position).setAnchorView(holder.valueView);
            } else if (model.getMaxCount() == 12) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                holder.valueView.setHint(model.getEmptyMessage());
                // Only a total count of 1 wires gallery and camera; otherwise both listeners are
                // cleared for recycled rows.
                if (model.getTotalCount() == 1) {
                    holder.galleryButton.setId(position);
                    holder.cameraButton.setId(position);
                    holder.galleryButton.setOnClickListener(createImageClickListener(position, holder.valueView, "gallery"));
                    holder.cameraButton.setOnClickListener(createImageClickListener(position, holder.valueView, "camera"));
                } else {
                    holder.galleryButton.setOnClickListener(null);
                    holder.cameraButton.setOnClickListener(null);
                }
                // Only the inventory checklist row is prefilled; it shows the value and also saves
                // it as help text on the model.
                if (model.getSubtitle().toLowerCase().contains("inventory checklist")) {
                    holder.valueView.setText(inventoryChecklist);
                    items.get(position).setHelpText(inventoryChecklist);
                }
                items.get(position).setAnchorView(holder.valueView);
                // The whole row group hides when the model is disabled, not just the buttons.
                holder.viewGroup.setVisibility(model.getEnabled() ? View.VISIBLE : View.GONE);
            } else if (model.getMaxCount() == 13) {
                holder.labelView.setText(model.getTitle());
                holder.recyclerView.setId(position);
                // Five columns per row; layout manager, decoration and inner adapter are all
                // created again on every bind.
                GridLayoutManager mLayoutManager = new GridLayoutManager(context.getApplicationContext(), 5);
                holder.recyclerView.setLayoutManager(mLayoutManager);
                holder.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                // Spacing of 1 dp, converted to whole pixels by dpToPx.
                holder.recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx(context, 1)));
                holder.recyclerView.setHasFixedSize(true);
                // The inner adapter gets this row's getSections list plus the same Intent and flow
                // type.
                CameraItemAdapter adapter = new CameraItemAdapter(context, items.get(position).getSections(), intent, flowType, new CameraItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CountersRecord item, int position) {
                        if (listener != null) {
                            // The holder's recycler id was set to the outer position, so it is the
                            // page number; the position argument here is the tapped item's index
                            // within the grid.
                            listener.onMediaClick(holder.recyclerView.getId(), position, item);
                        }
                    }
                });
                holder.recyclerView.setAdapter(adapter);
                items.get(position).setAnchorView(holder.recyclerView);
            } else if (model.getMaxCount() == 14) {
                holder.labelView.setText(model.getTitle());
                holder.mandatoryIcon.setVisibility(model.getPageCount() != 0 ? View.VISIBLE : View.GONE);
                // Tappable when either getColumns or getRank is 1.
                if (model.getColumns() == 1 || model.getRank() == 1) {
                    holder.videoImage.setId(position);
                    holder.videoImage.setOnClickListener(createMediaClickListener(position, 0, new CountersRecord()));
                } else {
                    holder.videoImage.setOnClickListener(null);
                }
                // A video value other than empty or "NA" is kept as help text; otherwise the
                // placeholder image is shown.
                if ((video.isEmpty() == false) && (video.equalsIgnoreCase("NA") == false)) {
                    items.get(position).setHelpText(video);
                } else {
                    holder.videoImage.setImageResource(R.drawable.video1);
                }
                items.get(position).setAnchorView(holder.videoImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            // Errors as well as exceptions are caught here, so a failed bind only leaves one row
            // incomplete.
            ex.printStackTrace();
        }
    }

    /**
     * Maps each supported view type to its layout; unknown types and any inflation failure fall
     * back to the empty layout with type 0.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        try {
            View view;
            if (type == 2) {
                view = layoutInflater.inflate(R.layout.edit_text_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 3) {
                view = layoutInflater.inflate(R.layout.drop_down_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 4) {
                view = layoutInflater.inflate(R.layout.horizontal_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 11) {
                view = layoutInflater.inflate(R.layout.calender_button_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 12) {
                view = layoutInflater.inflate(R.layout.tvs_file_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 13) {
                view = layoutInflater.inflate(R.layout.simple_image_view, parent, false);
                return new ItemViewHolder(view, type);
            } else if (type == 14) {
                view = layoutInflater.inflate(R.layout.simple_video_view, parent, false);
                return new ItemViewHolder(view, type);
            } else {
                view = layoutInflater.inflate(R.layout.layout_empty, parent, false);
                return new ItemViewHolder(view, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above; it inflates the empty layout again.
        View view = layoutInflater.inflate(R.layout.layout_empty, parent, false);
        return new ItemViewHolder(view, 0);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        if (items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return items.size();
    }

    /**
     * The model's getMaxCount is used directly as the view type, so only the values 2, 3, 4, 11,
     * 12, 13 and 14 get a real layout.
     */
    @Override
    public int getItemViewType(int position) {
        int maxCount = items.get(position).getMaxCount();
        return maxCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
