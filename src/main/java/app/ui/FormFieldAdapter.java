/*
 * Turns a list of ScreenModel entries into form rows in a RecyclerView, choosing each row's layout
 * from the entry's getMaxCount() value: text fields, drop-downs, scan fields, horizontal button
 * strips, date rows and image rows. The constructor copies vehicle and borrower details from the
 * launching Intent, and onBindViewHolder pre-fills text rows with them by matching the entry's
 * subtitle. Binding stores each row's input view and container back on its ScreenModel, and taps
 * are forwarded to the host's FieldActionListener when one is set. Typed text flows through a
 * per-holder FieldTextWatcher into both the model's token and the shared StepOneScreen.fieldValues
 * array, indexed by adapter position.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.StepOneScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import util.AppUtils;
import util.PrefHelper;

/**
 * Items are held by reference, so the ScreenModel objects the caller passes in are the same ones
 * that receive anchor views, footer views and tokens during binding and typing.
 */
public class FormFieldAdapter extends RecyclerView.Adapter<FormFieldAdapter.FieldViewHolder> {

    private Context context;
    private List<ScreenModel> items;
    private LayoutInflater inflater;
    private FieldActionListener actionListener;
    /**
     * Prefill values from the Intent start as empty strings, so the length() > 0 checks in
     * onBindViewHolder can tell an absent extra from a supplied one.
     */
    private String contractNo = "", engineNo = "", chassisNo = "", regNo = "", category = "", make = "", model = "", variant = "", year = "";
    private String location = "", customerName = "", customerAddress = "";
    private boolean advancedYms;

    /**
     * Each extra is read only when present, so a missing key keeps the empty default; ditailsData
     * must not be null because hasExtra is called on it unconditionally.
     */
    public FormFieldAdapter(Context con, List<ScreenModel> screenList, Intent ditailsData, FieldActionListener itmClickListner) {
        actionListener = itmClickListner;
        context = con;
        items = screenList;
        inflater = LayoutInflater.from(con);

        advancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        if (ditailsData.hasExtra("contract_no")) {
            contractNo = ditailsData.getStringExtra("contract_no");
        }
        if (ditailsData.hasExtra("engine_no")) {
            engineNo = ditailsData.getStringExtra("engine_no");
        }
        if (ditailsData.hasExtra("chassis_no")) {
            chassisNo = ditailsData.getStringExtra("chassis_no");
        }

        if (ditailsData.hasExtra("reg_no")) {
            regNo = ditailsData.getStringExtra("reg_no");
        }
        if (ditailsData.hasExtra("year")) {
            year = ditailsData.getStringExtra("year");
        }
        if (ditailsData.hasExtra("category")) {
            category = ditailsData.getStringExtra("category");
        }
        if (ditailsData.hasExtra("make")) {
            make = ditailsData.getStringExtra("make");
        }
        if (ditailsData.hasExtra("model")) {
            model = ditailsData.getStringExtra("model");
        }
        if (ditailsData.hasExtra("variant")) {
            variant = ditailsData.getStringExtra("variant");
        }
        if (ditailsData.hasExtra("location")) {
            location = ditailsData.getStringExtra("location");
        }
        if (ditailsData.hasExtra("customer_name")) {
            customerName = ditailsData.getStringExtra("customer_name");
        }
        if (ditailsData.hasExtra("customer_address")) {
            customerAddress = ditailsData.getStringExtra("customer_address");
        }
        Log.e("Field1", regNo);
        Log.e("Field2", customerName);
        Log.e("Field3", customerAddress);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The row type is the model's getMaxCount() value itself, so one number drives the layout
     * choice here, the view lookups in FieldViewHolder and the branch in onBindViewHolder; for
     * example, an entry returning 3 gets the drop-down layout and the drop-down click handler.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getMaxCount();
    }

    /**
     * Each known type inflates its layout inside its own try block; if inflation throws, the break
     * drops through to the empty layout below, so a failed row still gets a holder instead of
     * failing the list.
     */
    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 2:
                try {
                    view = inflater.inflate(R.layout.edit_text_view, parent, false);
                    return new FieldViewHolder(view, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    view = inflater.inflate(R.layout.drop_down_view, parent, false);
                    return new FieldViewHolder(view, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    view = inflater.inflate(R.layout.bar_code_view, parent, false);
                    return new FieldViewHolder(view, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    view = inflater.inflate(R.layout.horizontal_view, parent, false);
                    return new FieldViewHolder(view, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Type 6 reuses the calendar layout and builds its holder as type 5, so it gets the
            // same view lookups; only onBindViewHolder tells the two apart, by choosing a
            // different click factory.
            case 6:
                try {
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    view = inflater.inflate(R.layout.exit_row_image_field_view, parent, false);
                    return new FieldViewHolder(view, 7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Type 17 inflates the calendar layout but passes 17 to the holder, which reaches its
            // default branch and looks up no views; onBindViewHolder has no case for 17 either, so
            // the row is shown as inflated and never bound.
            case 17:
                try {
                    view = inflater.inflate(R.layout.caledar_view, parent, false);
                    return new FieldViewHolder(view, 17);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Any type not listed above, for example 0 or 8, and any inflation failure end here with
        // an empty layout and a holder of type 0 whose fields all stay null.
        view = inflater.inflate(R.layout.layout_empty, parent, false);
        return new FieldViewHolder(view, 0);
    }

    /**
     * Rebuilds the strip of buttons for a type 4 row, one button per btnLst entry, and wires taps
     * to onHozButtonClick. The target is cleared first because a recycled holder still carries the
     * buttons of its previous row.
     */
    private void bindHozButtons(int index, LinearLayout targetView, List<SearchOptions> btnLst, JSONArray colorCodes, int type, TextView vview) {
        targetView.removeAllViews();
        int i = 0;
        try {
            List<Button> allButtons = new ArrayList<>();
            for (i = 0; i < btnLst.size(); i++) {

                boolean state = btnLst.get(i).getShowArchived();
                // Each button lives in its own inflated layout_hoz_button wrapper; the wrapper,
                // not the button, is what gets added to targetView with the margin and gravity
                // params.
                View column = inflater.inflate(R.layout.layout_hoz_button, null);
                Button cell = (Button) column.findViewById(R.id.btn_hoz_value);
                // The button id is its index in btnLst, so a handler given the view can map it
                // back to its SearchOptions entry; these ids repeat across rows.
                cell.setId(i);
                cell.setTextSize(14.0f);
                cell.setText(btnLst.get(i).getName());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(10, 3, 10, 3);

                String hozColor = "#D2D2D2";
                // Only entries flagged by getIncludeExpired take a colour from colorCodes at the
                // same index; colorCodes must reach that index, otherwise getString throws, the
                // catch below ends the loop and later buttons are never added.
                if (btnLst.get(i).getIncludeExpired()) {
                    hozColor = colorCodes.getString(i);
                }
                AppUtils.setButtonStyle(context, type, cell, hozColor);
                // Enabled state and clickability come from two separate flags: a button can be
                // enabled with no listener when getShowArchived is false, or disabled while still
                // carrying a listener.
                cell.setEnabled(btnLst.get(i).getIncludeClosed());
                // allButtons is one list shared by every listener created in this loop; listeners
                // hold the list itself, so when a button is tapped it contains all buttons added
                // for this row, and the handler can act on the whole group.
                allButtons.add(cell);
                targetView.addView(column, params);
                if (state) {
                    cell.setOnClickListener(createHozButtonClickListener(cell, index, btnLst, vview, type, colorCodes, allButtons));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one row by branching on the same getMaxCount() value used for the view type, so each
     * branch touches only holder fields looked up for that type. An exception, such as a
     * JSONException or a null subtitle, is caught at the end and skips only the remaining steps
     * for this row.
     */
    @Override
    public void onBindViewHolder(final FieldViewHolder holder, final int position) {
        ScreenModel screen = items.get(position);
        try {
            final ScreenModel screenModel = screen;
            switch (screenModel.getMaxCount()) {
                case 2:
                    holder.labelView.setText(screenModel.getTitle());
                    // getPageCount() == 1 marks the field as mandatory and shows the icon; any
                    // other value hides it.
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueEdit.setId(position);
                    // Only getTotalCount() == 1 makes the field editable; any other value leaves
                    // it disabled.
                    holder.valueEdit.setEnabled(screenModel.getTotalCount() == 1);
                    int inputType = InputType.TYPE_CLASS_TEXT;
                    // getSortOrder() picks the input rules: 1 switches to a numeric keyboard here,
                    // while 2 and 3 add a character filter further down.
                    if (screenModel.getSortOrder() == 1) {
                        inputType = InputType.TYPE_CLASS_NUMBER;
                    }
                    holder.valueEdit.setInputType(inputType);
                    holder.valueEdit.setSingleLine(true);
                    // The watcher must be pointed at this position before any setText below,
                    // because setText fires afterTextChanged; a recycled watcher would otherwise
                    // write the prefilled text into the previous row's slot of fieldValues and
                    // into its model.
                    holder.watcher.bind(holder.valueEdit, position);

                    // Known subtitles are matched case-insensitively to choose an Intent prefill;
                    // most skip an empty value and leave the field as it is, but contract, engine,
                    // chassis and registration numbers are set even when empty, which clears the
                    // field.
                    if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                        holder.valueEdit.setText(contractNo);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("engine no")) {
                        holder.valueEdit.setText(engineNo);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("chassis no")) {
                        holder.valueEdit.setText(chassisNo);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                        holder.valueEdit.setText(regNo);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                        if (category.length() > 0)
                            holder.valueEdit.setText(category);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                        if (year.length() > 0)
                            holder.valueEdit.setText(year);
                        InputFilter[] squareFieldFilters = new InputFilter[2];
                        int maxCapsEditxt = 4;
                        squareFieldFilters[0] = new InputFilter.LengthFilter(maxCapsEditxt);
                        squareFieldFilters[1] = new InputFilter.AllCaps();
                        holder.valueEdit.setFilters(squareFieldFilters);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                        if (make.length() > 0)
                            holder.valueEdit.setText(make);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                        if (model.length() > 0)
                            holder.valueEdit.setText(model);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                        if (variant.length() > 0)
                            holder.valueEdit.setText(variant);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("location")) {
                        if (location.length() > 0)
                            holder.valueEdit.setText(location);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("borrower name")) {
                        if (customerName.length() > 0)
                            holder.valueEdit.setText(customerName);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("borrower address")) {
                        if (customerAddress.length() > 0)
                            holder.valueEdit.setText(customerAddress);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("repo reason")) {
                        // The default reason is the first entry of getSelectedItems(); the literal
                        // NA means no default, and an empty array throws, which ends binding for
                        // this row.
                        String defaultReason = screen.getSelectedItems().getString(0);
                        if (!defaultReason.equalsIgnoreCase("NA")) {
                            holder.valueEdit.setText(defaultReason);
                        }
                    } else {
                        // Rows with no recognised subtitle show the token last stored on the
                        // model, which is how typed values come back when a row scrolls into view
                        // again.
                        holder.valueEdit.setText(items.get(position).getToken());
                    }
                    holder.valueEdit.setTag(position);
                    // A second subtitle chain sets length, case and keyboard rules; the kilometer,
                    // mobile and fallback branches each replace the whole filter array, while fuel
                    // level only swaps the key listener.
                    if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("kilometer")) {
                        InputFilter[] KilometerFieldFilters = new InputFilter[2];
                        // Kilometer readings are capped at 7 characters, so the largest value that
                        // fits is 9999999.
                        int maxCapsEditxt = 7;
                        KilometerFieldFilters[0] = new InputFilter.LengthFilter(maxCapsEditxt);
                        KilometerFieldFilters[1] = new InputFilter.AllCaps();
                        holder.valueEdit.setFilters(KilometerFieldFilters);
                    } else if (screen.getSubtitle().toLowerCase().equalsIgnoreCase("fuel level")) {
                        // Only digits and a decimal point can be typed, so a fuel level such as
                        // 12.5 is accepted while letters are refused by the key listener.
                        String digitsString = "0123456789.";
                        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(digitsString);
                        holder.valueEdit.setKeyListener(digitsKeyListener);
                    } else if (screen.getSubtitle().equalsIgnoreCase("Mobile No")) {
                        holder.valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                        int mobileMaxCaps = 10;
                        InputFilter[] mobileFieldFilters = new InputFilter[1];
                        mobileFieldFilters[0] = new InputFilter.LengthFilter(mobileMaxCaps);
                        holder.valueEdit.setFilters(mobileFieldFilters);
                        holder.valueEdit.setText(items.get(position).getToken());
                    } else {
                        InputFilter[] squareFieldFilters = new InputFilter[1];
                        squareFieldFilters[0] = new InputFilter.AllCaps();
                        holder.valueEdit.setFilters(squareFieldFilters);
                    }
                    // The alphanumeric filter is inserted at index 0 so it runs before the length
                    // and caps filters chosen above; sort order 2 passes seven extra characters,
                    // including space, slash and hyphen, as exceptions to
                    // AppUtils.AlphanumericFilter, while 3 passes none.
                    if (screen.getSortOrder() == 2) {
                        List<InputFilter> filters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] exceptions = {'#', '\'', '.', ',', '-', '/', ' '};
                        filters.add(0, new AppUtils.AlphanumericFilter(exceptions));
                        holder.valueEdit.setFilters(filters.toArray(new InputFilter[filters.size()]));
                    } else if (screen.getSortOrder() == 3) {
                        List<InputFilter> filters = new ArrayList<>(Arrays.asList(holder.valueEdit.getFilters()));
                        Character[] exceptions = {};
                        filters.add(0, new AppUtils.AlphanumericFilter(exceptions));
                        holder.valueEdit.setFilters(filters.toArray(new InputFilter[filters.size()]));
                    }
                    // The input view and its container are stored on the model so code holding the
                    // item list can reach this field's views; they are replaced on every bind
                    // because a recycled holder now serves this position.
                    items.get(position).setAnchorView(holder.valueEdit);
                    items.get(position).setFooterView(holder.containerLayout);
                    holder.valueEdit.setHint(screenModel.getEmptyMessage());

                    // Visibility is applied last; when getEnabled() is false the whole container
                    // becomes GONE, so the field takes no space rather than showing greyed out.
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;
                case 3:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.dropDownLayout.setId(position);
                    holder.valueView.setHint(screenModel.getEmptyMessage());
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.containerLayout);
                    // The selected and pending arrays are passed to the listener untouched, along
                    // with the value TextView and the position.
                    bindDropDownClick(screenModel.getTitle(), holder.dropDownLayout, holder.valueView, position, screenModel.getSelectedItems(), screenModel.getPendingItems());
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;

                case 9:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    int scanInputType = InputType.TYPE_CLASS_TEXT;
                    if (screenModel.getSortOrder() == 1) {
                        scanInputType = InputType.TYPE_CLASS_NUMBER;
                    }
                    holder.valueEdit.setHint(screenModel.getEmptyMessage());
                    holder.valueEdit.setEnabled(screenModel.getTotalCount() == 1);
                    holder.valueEdit.setSingleLine(true);
                    holder.valueEdit.setInputType(scanInputType);
                    holder.watcher.bind(holder.valueEdit, position);
                    items.get(position).setAnchorView(holder.valueEdit);
                    items.get(position).setFooterView(holder.containerLayout);
                    // The help icon triggers onScanClick and the scan button triggers
                    // onLookupClick, both with this row's EditText; the button caption is the
                    // first entry of getSelectedItems(), so an empty array aborts the rest of this
                    // bind, including the lookup listener and visibility.
                    holder.helpIcon.setOnClickListener(createScanClickListener(holder.valueEdit, position));
                    holder.scanButton.setText(screenModel.getSelectedItems().getString(0));
                    holder.scanButton.setOnClickListener(createLookupClickListener(holder.valueEdit, position));
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;

                case 4:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setHint(screenModel.getEmptyMessage());
                    holder.valueView.setId(position);
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.containerLayout);
                    // Button labels come from getFilters(), colours from getItems() and the style
                    // type from getPageIndex(), which bindHozButtons also passes on as the page
                    // index of each tap.
                    bindHozButtons(position, holder.scrollLayout, screen.getFilters(), screen.getItems(), screen.getPageIndex(), holder.valueView);
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;
                case 5:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.calendarLayout.setId(position);
                    holder.valueView.setHint(screenModel.getEmptyMessage());

                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.containerLayout);
                    // getLoading() decides whether the date row is enabled, while getTotalCount()
                    // separately decides whether it gets a click listener; setting null for other
                    // values clears a listener left from the holder's previous row.
                    if (items.get(position).getLoading()) {
                        holder.calendarLayout.setEnabled(true);
                    } else {
                        holder.calendarLayout.setEnabled(false);
                    }
                    if (screenModel.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createCalendarClickListener(holder.valueView, position));
                    } else {
                        holder.calendarLayout.setOnClickListener(null);
                    }
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;
                // Type 6 binds like type 5 except that taps go through createDateClickListener;
                // both factories end in onDateClick, so the two types behave the same on tap.
                case 6:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.valueView.setId(position);
                    holder.calendarLayout.setId(position);
                    holder.valueView.setHint(screenModel.getEmptyMessage());
                    items.get(position).setAnchorView(holder.valueView);
                    items.get(position).setFooterView(holder.containerLayout);
                    if (items.get(position).getLoading()) {
                        holder.calendarLayout.setEnabled(true);
                    } else {
                        holder.calendarLayout.setEnabled(false);
                    }
                    if (screenModel.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createDateClickListener(holder.valueView, position));
                    } else {
                        holder.calendarLayout.setOnClickListener(null);
                    }
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;

                case 7:
                    holder.labelView.setText(screenModel.getTitle());
                    holder.mandatoryIcon.setVisibility(screenModel.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                    holder.fieldImage.setId(position);
                    // The image id was set to the position on the line above, so getId() hands the
                    // position to onImageClick.
                    holder.fieldImage.setOnClickListener(createImageClickListener(holder.fieldImage.getId(), holder.fieldImage));
                    items.get(position).setAnchorView(holder.fieldImage);
                    items.get(position).setFooterView(holder.containerLayout);
                    applyVisibility(screenModel.getEnabled(), holder.containerLayout);
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void applyVisibility(boolean isVisible, View view) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        return items.size();
    }

    /**
     * An empty list yields 0 rows, so no holder is created or bound.
     */
    @Override
    public int getItemCount() {
        if (items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Installs the drop-down listener; pageIndex here is the adapter position passed in by
     * onBindViewHolder.
     */
    private void bindDropDownClick(String title, LinearLayout dropDownLayout, TextView valueView, Integer pageIndex, JSONArray selectedId, JSONArray itemsArray) {
        dropDownLayout.setOnClickListener(createDropDownClickListener(title, valueView, pageIndex, selectedId, itemsArray));
    }

    /**
     * Each listener factory captures its arguments at bind time and checks actionListener only
     * when the tap happens, so with no listener set a tap does nothing instead of throwing.
     */
    private View.OnClickListener createHozButtonClickListener(Button button, int quesId, List<SearchOptions> btnLabels, TextView anchorView, int pageIndex, JSONArray selectedIds, List<Button> buttonsList) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {

                    actionListener.onHozButtonClick(button, quesId, btnLabels, anchorView, pageIndex, selectedIds, buttonsList);
                }
            }
        };
    }

    private View.OnClickListener createDateClickListener(TextView anchorView, Integer pageIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDateClick(pageIndex, anchorView);
                }
            }
        };
    }

    /**
     * Behaves the same as createDateClickListener: both call onDateClick with the position and the
     * row's TextView.
     */
    private View.OnClickListener createCalendarClickListener(TextView fromDate, Integer pageIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDateClick(pageIndex, fromDate);
                }
            }
        };
    }

    private View.OnClickListener createDropDownClickListener(String title, TextView valueView, Integer pageIndex, JSONArray selectedId, JSONArray itemsArray) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDropDownClick(title, pageIndex, valueView, selectedId, itemsArray);
                }
            }
        };
    }

    private View.OnClickListener createScanClickListener(EditText valueEdit, Integer pageIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onScanClick(pageIndex, valueEdit);
                }
            }
        };
    }

    /**
     * pageIndex here is the image view's id, which onBindViewHolder sets to the adapter position
     * before calling this.
     */
    private View.OnClickListener createImageClickListener(Integer pageIndex, ImageView fieldImage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onImageClick(pageIndex, fieldImage);
                }
            }
        };
    }

    private View.OnClickListener createLookupClickListener(EditText valueEdit, Integer pageIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onLookupClick(pageIndex, valueEdit);
                }
            }
        };
    }

    /**
     * Callbacks the host implements for the interactive rows; each receives the adapter position,
     * whether named pageIndex, index or imageIndex, plus the row's views.
     */
    public interface FieldActionListener {

        public void onLookupClick(int pageIndex, EditText valueEdit);

        /**
         * For button strips, btnClicked is the tapped Button, index the row position, pageId the
         * model's getPageIndex() value, btnIds the colour array from getItems(), and buttons the
         * Buttons of that strip.
         */
        public void onHozButtonClick(View btnClicked, int index, List<SearchOptions> btnLabels, TextView reasonText, int pageId, JSONArray btnIds, List<Button> buttons);

        public void onDropDownClick(String title, int pageIndex, TextView anchorView, JSONArray selectedId, JSONArray items);

        public void onScanClick(int pageIndex, EditText valueEdit);

        public void onDateClick(int pageIndex, TextView anchorView);

        public void onImageClick(int imageIndex, ImageView image);
    }

    /**
     * One watcher is created per text or scan holder and reused as the holder is recycled; bind()
     * moves it to a new position, and until the first bind editText is null, so earlier changes
     * are ignored.
     */
    private class FieldTextWatcher implements TextWatcher {
        private EditText editText;
        private int position;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        private void bind(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editText != null) {
                // The type is read from the model at the bound position, so the prefix check below
                // only runs while the watcher serves a type 9 row.
                int fieldType = items.get(this.position).getMaxCount();
                // scanned tag ids must start with "01"
                if (fieldType == 9) {
                    String input = editable.toString();
                    // Only the first two characters are checked as they are typed: typing 5 clears
                    // the field, and typing 02 resets it to 0 with the cursor after it; text that
                    // arrives already longer than two characters, such as a pasted value, skips
                    // both checks. The setText calls re-enter this method with the corrected text.
                    if (input.length() == 1 && !input.equals("0")) {
                        editText.setText("");
                        AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                    } else if (input.length() == 2 && !input.equals("01")) {
                        editText.setText("0");
                        editText.setSelection(1);
                        AppUtils.showToastText(context, "Please enter valid RFID tagid that starts with '01'");
                    }
                }
                // An empty editable is stored as an empty string, so the slot is cleared rather
                // than left holding the previous value.
                String fieldValue = "";
                if (editable.length() > 0) {
                    fieldValue = editable.toString();
                }
                // StepOneScreen.fieldValues is a static array indexed by adapter position, so it
                // needs at least as many slots as items; the same value goes into the model token
                // that onBindViewHolder reads back for unmatched subtitles.
                StepOneScreen.fieldValues[this.position] = fieldValue;
                items.get(this.position).setToken(fieldValue);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    /**
     * Holds the views for one row type; only the fields looked up for that type are set and the
     * rest stay null, which is why each type may be bound only through its own branch in
     * onBindViewHolder.
     */
    class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView valueView;
        private TextView mandatoryIcon;
        private EditText valueEdit;
        private LinearLayout dropDownLayout;
        private LinearLayout calendarLayout;
        private LinearLayout containerLayout;
        private LinearLayout scrollLayout;
        private FieldTextWatcher watcher;
        private ImageView helpIcon, fieldImage;
        private Button scanButton;

        /**
         * viewType decides which ids are looked up; each set of lookups is wrapped in try, so a
         * failed cast or a missing edit view is logged and leaves the later fields null instead of
         * failing the list.
         */
        FieldViewHolder(View targetView, int viewType) {
            super(targetView);
            switch (viewType) {
                case 5:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);

                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) targetView.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) targetView.findViewById(R.id.calendar_layout);
                        // For date rows the container is the calendar layout itself, as the
                        // drop-down layout is for drop-down rows, so hiding the container hides
                        // the same view that carries the click listener.
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.calendar_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 6:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) targetView.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) targetView.findViewById(R.id.calendar_layout);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.calendar_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                case 2:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        valueEdit = (EditText) targetView.findViewById(R.id.edtxt_value);
                        watcher = new FieldTextWatcher();
                        // The watcher is attached once here rather than on each bind, so recycling
                        // never stacks extra watchers on the EditText; binding only changes the
                        // position it writes to.
                        valueEdit.addTextChangedListener(watcher);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.edit_text_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                case 3:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) targetView.findViewById(R.id.txt_value);
                        dropDownLayout = (LinearLayout) targetView.findViewById(R.id.drop_down_layout);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.drop_down_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                case 4:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) targetView.findViewById(R.id.txt_value);
                        scrollLayout = (LinearLayout) targetView.findViewById(R.id.scroll_view);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.main_view);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 9:

                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        helpIcon = (ImageView) targetView.findViewById(R.id.help_view);
                        // In the scan layout the editable field has the txt_value id, which other
                        // layouts use for a plain TextView, and it is looked up here as an
                        // EditText.
                        valueEdit = (EditText) targetView.findViewById(R.id.txt_value);
                        watcher = new FieldTextWatcher();
                        valueEdit.addTextChangedListener(watcher);
                        scanButton = (Button) targetView.findViewById(R.id.btn_scan);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.drop_down_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                case 7:
                    try {
                        labelView = targetView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) targetView.findViewById(R.id.manadatory_icon);
                        fieldImage = (ImageView) targetView.findViewById(R.id.field_image);
                        containerLayout = (LinearLayout) targetView.findViewById(R.id.image_layout);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                // Types 0 and 17 arrive here and get no view lookups, leaving every field null.
                default:
                    return;
            }
        }
    }
}
