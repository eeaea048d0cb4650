/*
 * Builds a RecyclerView form in which each ScreenModel row is drawn by the layout chosen from its
 * getMaxCount() code. getItemViewType returns that code, onCreateViewHolder inflates the matching
 * layout, FieldViewHolder looks up that layout's views, and onBindViewHolder fills them. Binding
 * registers each row's live view on its model as anchor and footer, and it mirrors values into
 * StepTwoScreen.fieldValues by row position; text edits, the day stepper and the date prefills
 * write to the same array. Clicks on dates, times, drop-downs, images, signatures, button strips
 * and scan-and-pay are handed to the FieldActionListener with the row index and the target views.
 * In "vd" mode parking charges come from intent extras and a ChargeCalculator, and the amount rows
 * record their positions while binding so recalculateAmounts and refreshAmounts can rewrite them
 * in place later.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.StepTwoScreen;

import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import util.AppUtils;
import util.ChargeCalculator;
import util.PrefHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter whose view type per row is the model's getMaxCount() code; the same code selects the
 * layout, the holder lookups and the bind branch.
 */
public class FormAdapter extends RecyclerView.Adapter<FormAdapter.FieldViewHolder> {

    /**
     * Receives every forwarded click; each click listener checks it for null at click time, so a
     * null listener turns those clicks into no-ops.
     */
    private FieldActionListener listener;
    protected Context context;
    private LayoutInflater inflater;
    /**
     * Row models in display order; a row's position here is also its slot in
     * StepTwoScreen.fieldValues and, for most types, its view id.
     */
    private List<ScreenModel> fields;
    /**
     * Multiplier read from the "service_charge" preference and applied after the per-day cap; it
     * is set only in "vd" mode.
     */
    private Double serviceCharge;
    private String chargePerDay;
    /**
     * Charge cap and per-day rate, both kept as strings and converted through parseAmount on each
     * calculation.
     */
    private String maxAmount;
    /**
     * Starts at "0" and is rewritten as the rounded integer string by initialCharges and
     * recalculateAmounts.
     */
    private String advancePaid = "0";
    /**
     * True when the waiver extra is non-empty and not the literal "0".
     */
    private boolean hasWaiver;
    /**
     * Supplies the values shown in the amount, parking-days and release-date rows; it is assigned
     * only in "vd" mode.
     */
    private ChargeCalculator calculator;
    /**
     * Last computed total and balance as integer strings, used when the stepper rewrites the
     * amount rows.
     */
    private String totalAmount = "0";
    private String balance = "0";
    /**
     * Row positions recorded during binding; they stay 0 until the matching row is bound, and
     * refreshAmounts treats all four at 0 as nothing bound yet.
     */
    private int advancePaidIndex;
    private int totalAmountIndex;
    private int amountPaidIndex;
    private int parkingDaysIndex;
    /**
     * Smallest day count the stepper allows and the value the days row shows on bind;
     * initialCharges sets it to the intent's day count plus one.
     */
    private String minDays;
    private String noOfDays;
    private String waiverAmount;
    private String releaseDate;
    /**
     * Entry and exit date and time from the intent; the empty default means bind writes a prefill
     * only when the extra was present.
     */
    private String entryDate = "";
    private String entryTime = "";
    private String exitDate = "" ;
    private String exitTime = "";
    /**
     * Views of the most recently bound scan-and-pay row, exposed through the getters so the screen
     * can update QR and transaction status outside a click callback.
     */
    private ImageView qrImage;
    private TextView scanQrNoteView;
    private TextView txnDetailsView;
    private TextView txnIdView;
    private TextView txnStatusView;
    private Button verifyButton;

    /**
     * Extras are read with fallbacks ("NA" for the release date, "0" for amounts), and pageType
     * decides whether any charge state is built.
     */
    public FormAdapter(Context context, List<ScreenModel> fields, String pageType, Intent intent, ChargeCalculator calc, FieldActionListener liner) {
        this.listener = liner;
        this.context = context;
        this.fields = fields;
        inflater = LayoutInflater.from(this.context);
        // Only "vd" (any case) loads the charge inputs; other page types leave the calculator and
        // serviceCharge null.
        if (pageType.equalsIgnoreCase("vd")) {
           releaseDate = intent.hasExtra("release_date") ? intent.getStringExtra("release_date") : "NA";
            // Double.parseDouble throws if the stored preference is missing or non-numeric, which
            // would fail construction.
            serviceCharge = Double.parseDouble(PrefHelper.getStringPref(AppConfig.getInstance(), "service_charge"));
            noOfDays = intent.hasExtra("no_of_days") ? intent.getStringExtra("no_of_days") : "0";
            maxAmount = intent.hasExtra("max_amount") ? intent.getStringExtra("max_amount") : "0";
            advancePaid = intent.hasExtra("advance_paid") ? intent.getStringExtra("advance_paid") : "0";
            chargePerDay = intent.hasExtra("charge_per_day") ? intent.getStringExtra("charge_per_day") : "0";
            waiverAmount = intent.hasExtra("wavier_amt") ? intent.getStringExtra("wavier_amt") : "0";
            // Example: "150" gives true; "" and "0" give false.
            hasWaiver = !waiverAmount.isEmpty() && !waiverAmount.equals("0");
            // Must run after maxAmount, chargePerDay, advancePaid and serviceCharge are assigned,
            // because it reads all four.
            initialCharges(noOfDays);
            calculator = calc;
        }
        // These four are read for every page type, since date and time rows can appear outside
        // "vd" mode.
        if (intent.hasExtra("entry_date")){
            entryDate = intent.getStringExtra("entry_date");
        }
        if(intent.hasExtra("entry_time")){
            entryTime = intent.getStringExtra("entry_time");
        }
        if(intent.hasExtra("exit_date")){
            exitDate = intent.getStringExtra("exit_date");
        }
        if(intent.hasExtra("exit_time")){
            exitTime = intent.getStringExtra("exit_time");
        }
    }

    /**
     * Forwards a strip button click with its row position, the filter list, the value view, the
     * page index, the color array and the list of all buttons in that strip.
     */
    private View.OnClickListener createHozButtonListener(final Button button, final int position, final List<SearchOptions> filters, final TextView target, final int i, final JSONArray items, final List<Button> btnArray) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHozButtonClick(button, position, filters, target, i, items, btnArray);
                }
            }
        };
    }

    /**
     * Wraps a date-row click into listener.onDatePick with the row index and the TextView that
     * should receive the picked date.
     */
    private View.OnClickListener createDatePickListener(final TextView edittext, final Integer fieldIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDatePick(fieldIndex, edittext);
                }
            }
        };
    }

    /**
     * Used for type 6 rows; it forwards to the same onDatePick callback as the plain date
     * listener.
     */
    private View.OnClickListener createDateTimePickListener(final TextView edittext, final Integer fieldIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDatePick(fieldIndex, edittext);
                }
            }
        };
    }

    /**
     * Passes the row title plus the label and value arrays, so the listener can show labels and
     * map the choice back to a value.
     */
    private View.OnClickListener createDropDownListener(final String _fieldName, final TextView edittext, final Integer fieldIndex, final JSONArray labels, final JSONArray values) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDropDownSelected(_fieldName, fieldIndex, edittext, labels, values);
                }
            }
        };
    }

    /**
     * Forwards the row index and the ImageView that should show the picked image.
     */
    private View.OnClickListener createImageClickListener(final Integer fieldIndex, final ImageView targetView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClick(fieldIndex, targetView);
                }
            }
        };
    }

    /**
     * A step of 0 decrements the day count and any other value increments it; each change
     * recomputes the amounts and stores the new count.
     */
    private View.OnClickListener createDaysStepListener(final TextView target, final int step) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String minusDays = ""+target.getText().toString();
                // The shown text must parse as an integer; bind fills it from minDays.
                int minDy = Integer.parseInt(minusDays);
                if(step == 0) {
                    // A decrement is allowed only while the count exceeds minDays. Example:
                    // minDays "3" and shown "4" gives 3; shown "3" shows the toast and leaves text
                    // and amounts unchanged.
                    if (Integer.parseInt(minDays) < minDy) {
                        minusDays = "" + (minDy-1);
//                        Calculate balance and total amount based on number of days
                        int days = minDy - 1;
                        recalculateAmounts(days);
                    }else{
                        AppUtils.showToastText(context, "No of parking days not less than "+minDays+" days");
                        return;
                    }
                }else{
                    // Increments have no upper bound; the charge cap in recalculateAmounts limits
                    // the amount instead.
                    minusDays = ""+(minDy + 1);
                    int days = minDy + 1;
//                    Calculate balance and total amount based on number of days
                    recalculateAmounts(days);
                }
                // Writes the count back, then stores it under the view id, which bind sets to the
                // row index.
                target.setText(minusDays);
                StepTwoScreen.fieldValues[target.getId()] = target.getText().toString();
            }
        };
    }

    /**
     * Same formula as initialCharges but for an exact day count; it also pushes the formatted
     * results into the three amount rows when their anchors are EditTexts.
     */
    private void recalculateAmounts(int days){
        int max = parseAmount(maxAmount);
        int per_day = parseAmount(chargePerDay);
        int advance = parseAmount(advancePaid);
        // Example: per_day 100, days 4, max 350: 400 is capped to 350, then times serviceCharge
        // 1.18 gives 413.0, rounded to 413.
        int charges =  per_day * days;
        charges = (charges > max) ? max : charges;
        // The cap is applied before the multiplier, so the final total can exceed maxAmount.
        charges = (int) Math.round((charges * serviceCharge));
        int bal = charges - advance;
        // An advance larger than the charges gives a balance of 0, never a negative one.
        bal = (bal < 0) ? 0 : bal;
        totalAmount = ""+charges;
        advancePaid = ""+advance;
        balance = ""+bal;
        // The instanceof checks skip rows whose anchor is not an EditText, including a position
        // still at its default 0 that holds another row type.
        if (fields.get(totalAmountIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(totalAmountIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(totalAmount));
        }
        if (fields.get(advancePaidIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(advancePaidIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(advancePaid));
        }
        if (fields.get(amountPaidIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(amountPaidIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(balance));
        }
    }

    /**
     * Computes the opening total, balance and minimum days from the intent's day count, counting
     * one more day than the count given.
     */
    private void initialCharges(String noOfDays) {
        int days = Integer.parseInt(noOfDays);
        // Example: noOfDays "2", per day 100, max 250, advance 50, multiplier 1.18: days 3, 300
        // capped to 250, 295 total, 245 balance, minDays "3".
        days = days+1;
        int max = parseAmount(maxAmount);
        int per_day = parseAmount(chargePerDay);
        int advance = parseAmount(advancePaid);
        int charges =  per_day * days;
        charges = (charges > max) ? max : charges;
        charges = (int) Math.round((charges * serviceCharge));
        int bal = charges - advance;
        bal = (bal < 0) ? 0 : bal;
        totalAmount = ""+charges;
        advancePaid = ""+advance;
        balance = ""+bal;
        // This becomes the floor the decrement button enforces and the value the days row shows.
        minDays = ""+days;
    }

    /**
     * Converts a decimal or integer string to an int, rounding to nearest: "99.5" gives 100 and
     * "12.4" gives 12.
     */
    private int parseAmount(String amountStr) {
        int amt = 0;
        try {
            long numval = Math.round(Double.parseDouble(amountStr));
            amt = (int) numval;
        } catch (NumberFormatException ignored) {
            // Runs only when the double parse threw; the same text is parsed as an integer, and
            // any exception from it propagates to the caller.
            amt = Integer.parseInt(amountStr);
        }
        return amt;
    }

    /**
     * Forwards only the row index; the listener finds the signature row through that index.
     */
    private View.OnClickListener createSignatureListener(final Integer fieldIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignatureClick(fieldIndex);
                }
            }
        };
    }

    private View.OnClickListener createTimePickListener(final TextView edittext, final Integer fieldIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTimePick(fieldIndex, edittext);
                }
            }
        };
    }

    /**
     * Hands the listener the QR image, status, transaction id, details and note views plus the
     * button, so the verify result can be shown in that row.
     */
    private View.OnClickListener createScanPayListener(final Integer index, final ImageView qrImageView, final TextView status, final TextView txnId, final TextView txnDetails, final TextView infoText,
                                                       final Button verifyButton) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onScanPayClick(index, qrImageView, status, txnId, txnDetails, infoText, verifyButton);
                }
            }
        };
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space; a null view is ignored.
     */
    private void setVisibleIf(boolean visible, View targetView) {
        int vis = (visible) ? View.VISIBLE : View.GONE;
        if (targetView != null)
            targetView.setVisibility(vis);
    }

    /**
     * The whole drop-down layout is the click target, not just the value text.
     */
    private void attachDropDownListener(String fieldName, LinearLayout layout, TextView target, Integer fieldIndex, JSONArray labels, JSONArray values) {
        layout.setOnClickListener(createDropDownListener(fieldName, target, fieldIndex, labels, values));
    }

    /**
     * Rebuilds the button strip from the filter list, one button per entry, with style, enabled
     * state and click handling driven by that entry's flags.
     */
    private void populateHozButtons(final int position, LinearLayout view, List<SearchOptions> filters, JSONArray items, int pageIndex, final TextView target) {
        // Clears buttons from the previous bind so a recycled holder does not accumulate strips.
        view.removeAllViews();
        try {
            // One list shared by every listener in this strip; it is complete before any click can
            // happen, so a click sees all sibling buttons.
            final List<Button> hozButtons = new ArrayList<>();
            for (int od = 0; od < filters.size(); od++) {
                boolean isHeader = filters.get(od).getShowArchived();
                View container = inflater.inflate(R.layout.layout_hoz_button, null);
                final Button btnView = (Button) container.findViewById(R.id.btn_hoz_value);
                // The button id is its index in the filter list, letting the listener map a
                // clicked button back to its filter.
                btnView.setId(od);
                btnView.setTextSize(14);
                btnView.setText(filters.get(od).getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                String buttonColor = "#D2D2D2";
                // When this flag is set, items must hold a color string at the same index; a
                // missing entry throws JSONException.
                if(filters.get(od).getIncludeExpired())
                    buttonColor = items.getString(od);
                AppUtils.setButtonStyle(context, pageIndex, btnView, buttonColor);
                // The enabled state and the click listener come from two separate flags, so a
                // button can be enabled without a listener.
                btnView.setEnabled(filters.get(od).getIncludeClosed());
                hozButtons.add(btnView);
                int mgn = 5;
                params.setMargins(mgn, mgn, mgn, mgn);
                params.gravity = Gravity.CENTER;
                btnView.setGravity(Gravity.CENTER);
                int ln = 10;
                int tn = 7;
                btnView.setPadding(ln, tn, ln, tn);
                view.addView(container, params);
                if (isHeader)
                    btnView.setOnClickListener(createHozButtonListener(btnView, position, filters, target, pageIndex, items, hozButtons));
            }
        } catch (JSONException exe) {
            // A JSONException ends the loop, leaving only the buttons added before the failing
            // index.
            exe.printStackTrace();
        }
    }


    /**
     * Returns the QR view of the most recently bound scan-and-pay row, or null if none has been
     * bound.
     */
    public ImageView getQrImage() {
        return qrImage;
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

    /**
     * Sets the new release date on the calculator first, then reads its getters to refresh the
     * advance, total, balance and parking-days rows.
     */
    public void refreshAmounts(String releasedate){
        // Non-short-circuit & gives the same result here: all four positions at 0 means no amount
        // row has been bound, so there is nothing to refresh.
        if(advancePaidIndex == 0 & totalAmountIndex == 0 & amountPaidIndex == 0 & parkingDaysIndex == 0)
            return;
           calculator.setReleaseDate(releasedate);
        // The Advance Paid row shows calculator.getAdvancePaid(), the same value onBindViewHolder
        // writes there.
        if (fields.get(advancePaidIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(advancePaidIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(calculator.getAdvancePaid()));
        }
        // Unlike recalculateAmounts, these values come from the calculator and not from the
        // adapter's own totalAmount and balance fields.
        if (fields.get(totalAmountIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(totalAmountIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(calculator.getTotalCharge()));
        }
        if (fields.get(amountPaidIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(amountPaidIndex).getAnchorView()).setText(AppUtils.formatRupeeAmount(calculator.getBalance()));
        }
        // The parking-days count is shown as a plain number without currency formatting.
        if (fields.get(parkingDaysIndex).getAnchorView() instanceof EditText) {
            ((EditText) fields.get(parkingDaysIndex).getAnchorView()).setText(String.valueOf(calculator.getDays()));
        }
    }

    /**
     * Returns the verify button of the last bound scan-and-pay row.
     */
    public Button getVerifyButton() {
        return verifyButton;
    }

    /**
     * Fills a holder for the row's type code, registers its views on the model and wires click
     * handlers; every branch ends by hiding the row when getEnabled() is false.
     */
    @Override
    public void onBindViewHolder(final FieldViewHolder holder, int index) {
        final ScreenModel field = fields.get(index);
        try {
            // Type codes: 2 text, 3 drop-down, 4 button strip, 5 date, 6 date via the same pick, 7
            // image, 10 day stepper, 15 signature, 17 time, 23 scan-and-pay.
            int fieldType = field.getMaxCount();
            boolean visibility;
            switch (fieldType) {
                case 2:
                    holder.labelView.setText(field.getTitle());
                    // A getPageCount() of 1 shows the mandatory marker.
                    int m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.editTextView.setId(index);
                    // Enabled state, input type, single-line mode and filters are reset on every
                    // bind, so the branch overrides below start from a known state.
                    holder.editTextView.setEnabled(field.getTotalCount() == 1);
                    // getSortOrder() also decides extra filters further down: 1 numeric input, 2
                    // and 3 add an alphanumeric filter.
                    int etInputType = (field.getSortOrder() == 1) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
                    holder.editTextView.setInputType(etInputType);
                    holder.editTextView.setSingleLine(true);
                    holder.editTextView.setFilters(new InputFilter[0]);
                    // Rebinding the shared watcher before any setText makes the text set below
                    // land in this row's slot, not in a slot from the holder's previous row.
                    holder.textWatcher.bind(holder.editTextView, index);
                    // These three subtitles record their positions so recalculateAmounts and
                    // refreshAmounts can find the rows later.
                    if (field.getSubtitle().equalsIgnoreCase("Advance Paid")) {
                        advancePaidIndex = index;
                        holder.editTextView.setText(AppUtils.formatRupeeAmount(calculator.getAdvancePaid()));
                    }else if(field.getSubtitle().equalsIgnoreCase("Total Amount")){
                        totalAmountIndex = index;
                        holder.editTextView.setText(AppUtils.formatRupeeAmount(calculator.getTotalCharge()));
                    }else if(field.getSubtitle().equalsIgnoreCase("Amount Paid")){
                        amountPaidIndex = index;
                        holder.editTextView.setText(AppUtils.formatRupeeAmount(calculator.getBalance()));
                    }else if(field.getSubtitle().equalsIgnoreCase("Actual Amount Paid")){
                        // The 8-character limit includes the rupee symbol, which the watcher keeps
                        // as a prefix.
                        holder.editTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                        // A waived amount is shown and locked; otherwise only the symbol is shown
                        // for the user to type after.
                        if(calculator.isWaived()){
                            holder.editTextView.setText(AppUtils.getRupeeSymbol()+calculator.getWaiverAmount());
                            holder.editTextView.setEnabled(false);
                        }else {
                            holder.editTextView.setText(AppUtils.getRupeeSymbol());
                        }
                    }
                    else if(field.getSubtitle().equalsIgnoreCase("Remarks")){
                        // Remarks is the only branch that allows multi-line input, up to 500
                        // characters.
                        holder.editTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                        holder.editTextView.setSingleLine(false);
                        holder.editTextView.setText(fields.get(index).getToken());
                    }else if(field.getSubtitle().equalsIgnoreCase("Bill No")){
                        // Forces numeric input regardless of getSortOrder().
                        holder.editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.editTextView.setText(fields.get(index).getToken());
                    }
                    else if(field.getSubtitle().equalsIgnoreCase("Ediig Buyer Name")){
                        holder.editTextView.setEnabled(false);
                        holder.editTextView.setText(fields.get(index).getToken());
                    }else if(field.getSubtitle().equalsIgnoreCase("Mobile No")){
                        holder.editTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                        holder.editTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                        holder.editTextView.setText(fields.get(index).getToken());
                    }else if(field.getSubtitle().equalsIgnoreCase("Ediig Mobile No")){
                        holder.editTextView.setEnabled(false);
                        holder.editTextView.setInputType(InputType.TYPE_CLASS_PHONE);
                        holder.editTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                        holder.editTextView.setText(fields.get(index).getToken());
                    }else if(field.getSubtitle().equalsIgnoreCase("parking days")){
                        parkingDaysIndex = index;
                        holder.editTextView.setText(""+calculator.getDays());
                    }else {
                        // setFilters replaces the whole array.
                        holder.editTextView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        holder.editTextView.setText(fields.get(index).getToken());
                    }
                    // The alphanumeric filter goes first, ahead of any length or caps filter set
                    // above, so it runs before them.
                    if (field.getSortOrder() == 2) {
                        InputFilter[] filterArray = holder.editTextView.getFilters();
                        List<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(filterArray));
                        //filters appended at the index 0
                        Character whitelist[] = new Character[] {'#', '\'', '.', ',', '-', '/', ' '};
                        // These extra characters are accepted in addition to letters and digits.
                        filterList.add(0, new util.AppUtils.AlphanumericFilter(whitelist));
                        filterArray = new InputFilter[filterList.size()];
                        filterList.toArray(filterArray);
                        holder.editTextView.setFilters(filterArray);
                    }
                    else if (field.getSortOrder() == 3) {
                        InputFilter[] filterArray = holder.editTextView.getFilters();
                        List<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(filterArray));
                        //filters appended at the index 0
                        filterList.add(0, new util.AppUtils.AlphanumericFilter(new Character[0]));
                        filterArray = new InputFilter[filterList.size()];
                        filterList.toArray(filterArray);
                        holder.editTextView.setFilters(filterArray);
                    }
                    // The model keeps a reference to the live EditText and its container, which
                    // the watcher and the amount methods use to reach the row by position.
                    fields.get(index).setAnchorView(holder.editTextView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    holder.editTextView.setHint(field.getEmptyMessage());
                    // The hint is set after the branch-specific setup; visibility comes from the
                    // model on every bind.
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // The drop-down row shows a hint and opens the picker; it does not prefill a value
                // here.
                case 3:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setId(index);
                    holder.dropDownLayout.setId(index);
                    holder.valueView.setHint(field.getEmptyMessage());
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    // getSelectedItems() supplies the labels and getPendingItems() the values
                    // passed to the listener.
                    attachDropDownListener(field.getTitle(), holder.dropDownLayout, holder.valueView, index, field.getSelectedItems(), field.getPendingItems());
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // The value view is registered as the anchor while the strip buttons are
                // regenerated from the model's filters and colors.
                case 4:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setHint(field.getEmptyMessage());
                    holder.valueView.setId(index);
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    // getPageIndex() is used both for button styling and as the page number passed
                    // to the click listener.
                    populateHozButtons(index, holder.scrollLayout, field.getFilters(), field.getItems(), field.getPageIndex(), holder.valueView);
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // A subtitle containing "entry date" or "exit date" is prefilled from the intent
                // when that extra was present; "vehicle release date" comes from the calculator.
                case 5:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setId(index);
                    holder.calendarLayout.setId(index);
                    holder.valueView.setHint(field.getEmptyMessage());
                    // The value is also written to fieldValues because a TextView has no watcher
                    // here.
                    if(field.getSubtitle().toLowerCase().contains("entry date") && this.entryDate != null && this.entryDate.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.entryDate;
                        holder.valueView.setText("" + this.entryDate);
                    } else if(field.getSubtitle().toLowerCase().contains("exit date") && this.exitDate != null && this.exitDate.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.exitDate;
                        holder.valueView.setText("" + this.exitDate);
                    }else if (field.getSubtitle().equalsIgnoreCase("vehicle release date") && calculator != null ) {
                        StepTwoScreen.fieldValues[index] = calculator.getReleaseDate();
                        holder.valueView.setText(calculator.getReleaseDate());
                    }
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    // getLoading() controls whether the date layout accepts clicks.
                    if (fields.get(index).getLoading()) {
                        holder.calendarLayout.setEnabled(true);
                    } else {
                        holder.calendarLayout.setEnabled(false);
                    }
                    // The picker listener is attached only for editable rows, where
                    // getTotalCount() is 1.
                    if (field.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createDatePickListener(holder.valueView, index));
                    }
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Same as type 5, but the click goes through createDateTimePickListener.
                case 6:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setId(index);
                    holder.calendarLayout.setId(index);
                    holder.valueView.setHint(field.getEmptyMessage());
                    if(field.getSubtitle().toLowerCase().contains("entry date") && this.entryDate != null && this.entryDate.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.entryDate;
                        holder.valueView.setText("" + this.entryDate);
                    } else if(field.getSubtitle().toLowerCase().contains("exit date") && this.exitDate != null && this.exitDate.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.exitDate;
                        holder.valueView.setText("" + this.exitDate);
                    }else if (field.getSubtitle().equalsIgnoreCase("vehicle release date") && calculator != null ) {
                        StepTwoScreen.fieldValues[index] = calculator.getReleaseDate();
                        holder.valueView.setText(calculator.getReleaseDate());
                    }
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    if (fields.get(index).getLoading()) {
                        holder.calendarLayout.setEnabled(true);
                    } else {
                        holder.calendarLayout.setEnabled(false);
                    }
                    if (field.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createDateTimePickListener(holder.valueView, index));
                    }
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Image row: the picked image is shown in the registered ImageView.
                case 7:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.imageView.setId(index);
                    // The id read back here is the index just assigned, so the listener receives
                    // the row index.
                    holder.imageView.setOnClickListener(createImageClickListener(holder.imageView.getId(), holder.imageView));
                    fields.get(index).setAnchorView(holder.imageView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Day stepper: minus and plus adjust the count shown in valueView and recompute
                // the amounts.
                case 10:

                    holder.minusView.setOnClickListener(createDaysStepListener(holder.valueView, 0));
                    holder.plusView.setOnClickListener(createDaysStepListener(holder.valueView, 1));

                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setId(index);
                    parkingDaysIndex = index;
                    holder.valueView.setHint(field.getEmptyMessage());

                    // Each bind shows minDays again and stores it, replacing any count stepped
                    // earlier.
                    holder.valueView.setText(minDays);
                    StepTwoScreen.fieldValues[index] = minDays;

                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Signature row: the stored token is decoded into a bitmap, with the placeholder
                // icon as fallback.
                case 15:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    //Signature setting code
                    String rawSign = fields.get(index).getToken();
                    if (rawSign != null && rawSign.length() > 0) {
                        // Decoded at a 100 by 100 target; a null result falls back to the
                        // placeholder icon, as an empty token does.
                        Bitmap signature = AppUtils.decodeSampledBitmap(100, 100, rawSign);
                        if (signature != null) {
                            holder.imageView.setImageBitmap(signature);
                        } else {
                            holder.imageView.setImageResource(R.drawable.signature_icon);
                        }
                    }else{
                        holder.imageView.setImageResource(R.drawable.signature_icon);
                    }
                    holder.imageView.setOnClickListener(createSignatureListener(index));
                    fields.get(index).setAnchorView(holder.imageView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Time row: entry or exit time from the intent is prefilled when the subtitle
                // matches and the extra was present.
                case 17:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.valueView.setId(index);
                    holder.calendarLayout.setId(index);
                    holder.valueView.setHint(field.getEmptyMessage());
                    if(field.getSubtitle().toLowerCase().contains("entry time") && this.entryTime != null && this.entryTime.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.entryTime;
                        holder.valueView.setText("" + this.entryTime);
                    } else if(field.getSubtitle().toLowerCase().contains("exit time") && this.exitTime != null && this.exitTime.length() > 0) {
                        StepTwoScreen.fieldValues[index] = this.exitTime;
                        holder.valueView.setText("" + this.exitTime);
                    }
                    fields.get(index).setAnchorView(holder.valueView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    if (fields.get(index).getLoading()) {
                        holder.calendarLayout.setEnabled(true);
                    } else {
                        holder.calendarLayout.setEnabled(false);
                    }
                    if (field.getTotalCount() == 1) {
                        holder.calendarLayout.setOnClickListener(createTimePickListener(holder.valueView, index));
                    }
                    visibility = field.getEnabled();
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                // Scan-and-pay row: the verify button forwards all status views, and the views are
                // also kept in adapter fields for the getters.
                case 23:
                    holder.labelView.setText(field.getTitle());
                    m = (field.getPageCount() == 1) ? View.VISIBLE : View.GONE;
                    holder.mandatoryIcon.setVisibility(m);
                    holder.qrImageView.setId(index);
                    fields.get(index).setAnchorView(holder.qrImageView);
                    fields.get(index).setFooterView(holder.layoutContainer);
                    visibility = field.getEnabled();
                    // Visibility is read before the listener is attached but applied only at the
                    // end, as in the other branches.
                    holder.verifyBtn.setOnClickListener(createScanPayListener(index, holder.qrImageView, holder.txnStatus, holder.txnId, holder.txnDetails, holder.scanQrNote, holder.verifyBtn));
                    // Later binds of another type-23 row overwrite these references, so the
                    // getters return the last bound row.
                    qrImage = holder.qrImageView;
                    txnStatusView = holder.txnStatus;
                    txnDetailsView = holder.txnDetails;
                    txnIdView = holder.txnId;
                    scanQrNoteView = holder.scanQrNote;
                    verifyButton = holder.verifyBtn;
                    setVisibleIf(visibility, holder.layoutContainer);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception stops the rest of this row's bind and is printed; the views keep
            // whatever was set before it.
            ex.printStackTrace();
        }
    }


    /**
     * The int argument is the view type code from getItemViewType; each code inflates its layout
     * and builds a holder with a matching lookup code.
     */
    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        FieldViewHolder holder = null;

        // Types 10, 15, 17 and 23 each have their own try block; an inflation failure falls back
        // to the empty layout with code 0.
        if (index == 10) {
            try {
                View cv = inflater.inflate(R.layout.days_count_view, parent, false);
                holder = new FieldViewHolder(cv, 10);
                return holder;

            }catch (Exception ex){
                ex.printStackTrace();
                // Code 0 hits the holder's default case, so every view field stays null and
                // layoutContainer is not set.
                View cvf = inflater.inflate(R.layout.layout_empty, parent, false);
                holder = new FieldViewHolder(cvf, 0);
                return holder;
            }
        }
        if (index == 15) {
            try {
                View cv = inflater.inflate(R.layout.signature_view, parent, false);
                holder = new FieldViewHolder(cv, 15);
                return holder;

            }catch (Exception ex){
                ex.printStackTrace();
                View cvf = inflater.inflate(R.layout.layout_empty, parent, false);
                holder = new FieldViewHolder(cvf, 0);
                return holder;
            }
        } else if (index == 17) {
            try {
                View cv = inflater.inflate(R.layout.caledar_view, parent, false);
                holder = new FieldViewHolder(cv, 17);
                return holder;
            }catch (Exception ex){
                ex.printStackTrace();
                View cvf = inflater.inflate(R.layout.layout_empty, parent, false);
                holder = new FieldViewHolder(cvf, 0);
                return holder;
            }
        } else if (index == 23) {
            try {
                View cv = inflater.inflate(R.layout.exit_row_scan_and_pay, parent, false);
                holder = new FieldViewHolder(cv, 23);
                return holder;
            }catch (Exception ex){
                ex.printStackTrace();
                View cvf = inflater.inflate(R.layout.layout_empty, parent, false);
                holder = new FieldViewHolder(cvf, 0);
                return holder;
            }
        }

        // The remaining known types share one try block; unknown codes get the empty layout.
        try{
            View v = null;
            switch (index) {

                case 4:
                    v = inflater.inflate(R.layout.horizontal_view, parent, false);
                    holder = new FieldViewHolder(v, 4);
                    break;
                case 2:
                    v = inflater.inflate(R.layout.edit_text_view, parent, false);
                    holder = new FieldViewHolder(v, 2);
                    break;
                case 5:
                    v = inflater.inflate(R.layout.caledar_view, parent, false);
                    holder = new FieldViewHolder(v, 5);
                    break;
                case 6:
                    // uses the date-pick holder layout
                    v = inflater.inflate(R.layout.caledar_view, parent, false);
                    // The holder is built with code 5, so type 6 uses the date lookups, and bind's
                    // type 6 branch finds the same views.
                    holder = new FieldViewHolder(v, 5);
                    break;
                case 7:
                    v = inflater.inflate(R.layout.exit_row_image_field_view, parent, false);
                    holder = new FieldViewHolder(v, 7);
                    break;

                case 3:
                    v = inflater.inflate(R.layout.drop_down_view, parent, false);
                    holder = new FieldViewHolder(v, 3);
                    break;

                // An unknown type yields an empty holder, and bind's default case leaves it
                // untouched.
                default:
                    v = inflater.inflate(R.layout.layout_empty, parent, false);
                    holder = new FieldViewHolder(v, 0);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            View cvf = inflater.inflate(R.layout.layout_empty, parent, false);
            holder = new FieldViewHolder(cvf, 0);
            return holder;
        }
        return holder;
    }

    /**
     * Returns the number of models; an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (fields.size() > 0) {
            size = fields.size();
        }
        return size;
    }



    /**
     * Every position returns the same id, the list size.
     */
    @Override
    public long getItemId(int i) {
        return fields.size();
    }

    /**
     * The model's getMaxCount() code is the view type, tying together onCreateViewHolder,
     * FieldViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return fields.get(position).getMaxCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recView) {
        super.onAttachedToRecyclerView(recView);
    }

    /**
     * Implemented by the hosting screen; each callback gets the row index and the views it should
     * write the result into.
     */
    public interface FieldActionListener {
        void onDatePick(int fieldIndex, TextView target);

        void onSignatureClick(int fieldIndex);
        void onTimePick(int fieldIndex, TextView target);

        void onImageClick(int fieldIndex, ImageView target);

        void onDropDownSelected(String filedName, int fieldIndex, TextView target, JSONArray lables, JSONArray values);

        void onHozButtonClick(View view, int position, List<SearchOptions> filters, TextView target, int pageNumber, JSONArray items, List<Button> hozButtons);

        void onScanPayClick(int index, ImageView qrImageView, TextView status, TextView txnId, TextView txnDetails, TextView infoText,
                            Button verifyButton);
    }


    /**
     * Holds the views for one row; which fields are looked up depends on the code, and the rest
     * stay null.
     */
    class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView mandatoryIcon;
        private EditText editTextView;
        private LinearLayout layoutContainer;
        private TextView valueView;
        private LinearLayout calendarLayout;
        private LinearLayout scrollLayout;
        private LinearLayout dropDownLayout;
        private ImageView imageView;
        private FieldTextWatcher textWatcher;
        private ImageView qrImageView;
        private TextView minusView;
        private TextView plusView;
        private TextView txnStatus;
        private TextView txnId;
        private TextView txnDetails;
        private TextView scanQrNote;
        private Button verifyBtn;

        /**
         * The code is normally the row's type code; 0 leaves the holder empty.
         */
        FieldViewHolder(View view, int code) {
            super(view);
            try {
                LinearLayout toolLayout = null;
                switch (code) {
                    case 2:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        editTextView = (EditText) view.findViewById(R.id.edtxt_value);
                        // Each text holder owns one watcher for its lifetime; bind repoints it at
                        // the current row.
                        textWatcher = new FieldTextWatcher();
                        editTextView.addTextChangedListener(textWatcher);
                        toolLayout = (LinearLayout) view.findViewById(R.id.edit_text_layout);
                        break;
                    case 15:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        imageView = (ImageView) view.findViewById(R.id.ivIcon);
                        toolLayout = (LinearLayout) view.findViewById(R.id.edit_text_layout);
                        break;
                    case 5:
                    case 6:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) view.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_layout);
                        toolLayout = (LinearLayout) view.findViewById(R.id.calendar_layout);
                        break;
                    case 17:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) view.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_layout);
                        layoutContainer = (LinearLayout) view.findViewById(R.id.calendar_layout);
                        // no break: continues with the scan-and-pay lookups
                    case 23:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        qrImageView = (ImageView) view.findViewById(R.id.img_qrcode);
                        txnStatus = (TextView) view.findViewById(R.id.txn_status);
                        txnId = (TextView) view.findViewById(R.id.txn_id);
                        txnDetails = (TextView) view.findViewById(R.id.txn_details);
                        scanQrNote = (TextView) view.findViewById(R.id.scanQR_note);
                        verifyBtn = (Button) view.findViewById(R.id.btn_verify);
                        // For code 23 the container is edit_text_layout; for code 17, reaching
                        // here by fall-through, the same lookup runs.
                        toolLayout = (LinearLayout) view.findViewById(R.id.edit_text_layout);
                        break;
                    case 7:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        imageView = (ImageView) view.findViewById(R.id.field_image);
                        toolLayout = (LinearLayout) view.findViewById(R.id.image_layout);
                        break;

                    case 10:
                        minusView = (TextView) view.findViewById(R.id.txt_minus);
                        plusView = (TextView) view.findViewById(R.id.txt_plus);
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) view.findViewById(R.id.txt_value);
                        toolLayout = (LinearLayout) view.findViewById(R.id.edit_text_verify_layout);
                        break;

                    case 3:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) view.findViewById(R.id.txt_value);
                        dropDownLayout = (LinearLayout) view.findViewById(R.id.drop_down_layout);
                        toolLayout = (LinearLayout) view.findViewById(R.id.drop_down_layout);
                        break;
                    case 4:
                        labelView = (TextView) view.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) view.findViewById(R.id.manadatory_icon);
                        valueView = (TextView) view.findViewById(R.id.txt_value);
                        scrollLayout = (LinearLayout) view.findViewById(R.id.scroll_view);
                        toolLayout = (LinearLayout) view.findViewById(R.id.main_view);
                        break;

                    // Returns before the layoutContainer assignment, leaving it null.
                    default:
                        return;
                }
                // Every code that reaches this line gets toolLayout as its container, so for code
                // 17 the calendar layout assigned earlier is replaced.
                layoutContainer = toolLayout;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies each edit into fieldValues and the model's token for the bound position, and for
     * "Actual Amount Paid" keeps the rupee symbol as a prefix.
     */
    private class FieldTextWatcher implements TextWatcher {

        private EditText editText;
        private int position;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int before) {
            // Does nothing until bind has run, so text changes before the first bind are not
            // recorded.
            if (editText != null) {
                if (fields.get(position).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                    String rfSymbol = AppUtils.getRupeeSymbol();
                    // Replaces text that lost the prefix with the symbol alone and puts the cursor
                    // after it; that setText re-enters this method with the prefix present, so the
                    // reset does not repeat.
                    if (!s.toString().startsWith(rfSymbol)) {
                        ((EditText) fields.get(position).getAnchorView()).setText(rfSymbol);
                        ((EditText) fields.get(position).getAnchorView()).setSelection(rfSymbol.length());
                    }
                }
                String dataStr = (s.length() > 0) ? s.toString() : "";
                // Storing the token lets later binds restore the text through getToken() after the
                // holder is recycled.
                StepTwoScreen.fieldValues[position] = dataStr;
                fields.get(position).setToken(dataStr);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Called on every bind before text is set, so the watcher writes to the row now shown.
         */
        private void bind(EditText edittext, int pos) {
            this.editText = edittext;
            this.position = pos;
        }
    }
}
