/*
 * Shows editable stock records as RecyclerView rows, each with a thumbnail, a number field, a
 * spinner for the number type and a delete action. The caller's full list is kept as stockItems
 * and the shown subset as visibleItems. filterItems rebuilds the subset on a worker thread and
 * swaps it in on the UI thread, and every change refreshes countView with "- " plus the visible
 * size. remoteMode picks which database methods deletes and updates use and how a saved number is
 * checked. Each view holder creates its listeners once, and onBindViewHolder rebinds them to the
 * current position, so row actions look records up in visibleItems by position.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;

import app.audit.model.CodeLabel;
import app.audit.model.LprRecord;
import app.dialogs.CommonDialog;
import util.AppUtils;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StockRecyclerAdapter extends RecyclerView.Adapter<StockRecyclerAdapter.StockViewHolder> {

    private Activity activity;
    /**
     * Last confirmation dialog opened from a delete tap; its callbacks dismiss it through this
     * field.
     */
    private CommonDialog dialog;
    private Intent intent;
    private YmsDatabaseHelper db;
    /**
     * The caller's list itself, not a copy; removeItem removes from it, so the caller sees
     * deletions.
     */
    private List<LprRecord> stockItems;
    /**
     * The rows shown and the list every position refers to; filterItems replaces its content and
     * getVisibleItems returns it live.
     */
    private List<LprRecord> visibleItems;
    private TextView countView;
    /**
     * Order matters: getTypeIndex returns indexes into this array, and getFieldLabel turns these
     * texts into the labels saved as a record's type.
     */
    private static final String[] spinnerOptions = new String[]{"Registration No", "Engine No", "Chassis No", "Contract No"};
    /**
     * True sends deletes and updates to the Lpr database calls and validates by number type; false
     * uses the Stock calls and a registration-number lookup.
     */
    private boolean remoteMode;

    public StockRecyclerAdapter(Activity activity, List<LprRecord> stockItems, TextView countView, boolean remoteMode) {
        this.activity = activity;
        this.stockItems = stockItems;
        this.visibleItems = new ArrayList<>();
        this.visibleItems.addAll(stockItems);
        this.countView = countView;
        this.db = new YmsDatabaseHelper(activity);
        this.remoteMode = remoteMode;
    }

    /**
     * Deletes the database row for the record at this visible position, keyed by id and
     * registration number, then removes the same object from both lists. Example: with 5 rows
     * shown, deleting one sets the count to "- 4".
     */
    public void removeItem(int position) {
        LprRecord stock = visibleItems.get(position);

        if(remoteMode){
            db.deleteLprItem(stock.getId(), stock.getRegNo());
        } else {
            db.deleteStockItem(stock.getId(), stock.getRegNo());
        }
        visibleItems.remove(position);
        stockItems.remove(stock);
        this.notifyDataSetChanged();
        String count = "- " + String.valueOf(visibleItems.size());
        countView.setText(count);
    }

    /**
     * The source is copied on the calling thread, so the worker never iterates stockItems itself.
     * Matching is a case-insensitive substring test on the registration number, and empty or null
     * text keeps every record. The result is applied on the UI thread because visibleItems and
     * countView are touched there. An exception in the worker, such as a record without a
     * registration number, is printed and leaves visibleItems unchanged.
     */
    public void filterItems(String text) {
        try {
            final List<LprRecord> source = new ArrayList<>(stockItems);
            Thread filterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            final List<LprRecord> filtered = new ArrayList<>();
                            if(TextUtils.isEmpty(text)) {
                                filtered.addAll(source);
                            } else {
                                String searchText = text.toLowerCase();
                                for(LprRecord lprRecord: source) {
                                    String itemText = lprRecord.getRegNo().toLowerCase();
                                    if(itemText.contains(searchText)) {
                                        filtered.add(lprRecord);
                                    }
                                }
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    visibleItems.clear();
                                    visibleItems.addAll(filtered);
                                    StockRecyclerAdapter.this.notifyDataSetChanged();
                                    String count = "- " + String.valueOf(visibleItems.size());
                                    countView.setText(count);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            filterThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect the rows directly.
     */
    public List<LprRecord> getVisibleItems(){
        return visibleItems;
    }

    /**
     * Finds the row's views once and attaches one instance of each listener here; onBindViewHolder
     * only calls their bind methods, so a recycled holder never collects extra listeners.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private ImageView editImageView;
        private ImageView editRegButton;
        private EditText regNumberField;
        private TextView deleteButton;
        private RelativeLayout mainLayout;
        private Spinner spinner;

        private RegistrationTextWatcher textWatcher;
        private EditorActionHandler editorActionHandler;
        private EditButtonClickListener editClickListener;
        private SpinnerSelectionListener spinnerListener;

        public StockViewHolder(View itemView) {
            super(itemView);

            thumbImage = (ImageView) itemView.findViewById(R.id.thumbImage);
            editImageView = (ImageView) itemView.findViewById(R.id.iv_edit_image);
            editRegButton = (ImageView) itemView.findViewById(R.id.iv_edit_reg);
            regNumberField = (EditText) itemView.findViewById(R.id.edtxt_reg_number);
            deleteButton = (TextView) itemView.findViewById(R.id.txt_delete);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            spinner = (Spinner) itemView.findViewById(R.id.spinner_view);

            textWatcher = new RegistrationTextWatcher();
            editorActionHandler = new EditorActionHandler();
            editClickListener = new EditButtonClickListener();
            spinnerListener = new SpinnerSelectionListener();

            regNumberField.addTextChangedListener(textWatcher);
            regNumberField.setOnEditorActionListener(editorActionHandler);
            editRegButton.setOnClickListener(editClickListener);
            spinner.setOnItemSelectedListener(spinnerListener);
        }
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stock_item, parent, false);

        StockViewHolder viewHolder = new StockViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StockViewHolder viewHolder, final int position) {

        // Each clickable view gets the position as its id; the click handlers read view.getId() to
        // fetch the record from visibleItems at click time.
        final LprRecord lprRecord = visibleItems.get(position);
        viewHolder.mainLayout.setId(position);
        viewHolder.regNumberField.setText(lprRecord.getRegNo());

        // The thumbnail is decoded from the image path at 100 by 100; a null result shows the
        // no_image drawable.
        Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, lprRecord.getImagePath());
        if (bitmap != null) {
            viewHolder.thumbImage.setImageBitmap(bitmap);
        } else {
            viewHolder.thumbImage.setImageResource(R.drawable.no_image);
        }

        viewHolder.thumbImage.setId(position);
        viewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the gallery screen with a one-item list under "files" holding this
                // record's image path.
                CodeLabel codeLabel = new CodeLabel(3, visibleItems.get(view.getId()).getImagePath());
                ArrayList<CodeLabel> labels = new ArrayList<>();
                labels.add(codeLabel);

                intent = new Intent(activity, GalleryDialogActivity.class);
                intent.putParcelableArrayListExtra("files", labels);
                activity.startActivity(intent);
            }
        });

        viewHolder.editImageView.setId(position);
        viewHolder.editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera screen gets the row position as clickedImage and the registration
                // number as its display name; the host receives the result under request code 111,
                // and updateImagePath takes such a position.
                intent = new Intent(activity, CameraActivityNew.class);
                intent.putExtra("isBulkCapture", false);
                intent.putExtra("clickedImage", view.getId());
                intent.putExtra("displayName", visibleItems.get(view.getId()).getRegNo());

                activity.startActivityForResult(intent, 111);
            }
        });

        // A new spinner adapter is built on every bind from the fixed option list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_text, spinnerOptions);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        viewHolder.spinner.setAdapter(adapter);

        // The listener learns selectedIndex before the stored type is selected, so the
        // onItemSelected call for that index is ignored, whenever the host delivers it.
        int selectedIndex = getTypeIndex(lprRecord.getType());
        viewHolder.spinnerListener.bind(viewHolder, position, selectedIndex);
        viewHolder.spinner.setSelection(selectedIndex);

        // setFilters replaces any earlier filters, so repeated binds do not stack them. The final
        // order is the alphanumeric filter, built with an empty character array, then AllCaps.
        InputFilter allCaps = new InputFilter.AllCaps();
        viewHolder.regNumberField.setFilters(new InputFilter[]{allCaps});
        List<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(viewHolder.regNumberField.getFilters()));
        filterList.add(0, new AppUtils.AlphanumericFilter(new Character[0]));
        InputFilter newFilters[] = new InputFilter[filterList.size()];
        filterList.toArray(newFilters);
        viewHolder.regNumberField.setFilters(newFilters);

        // Re-points the holder's listeners at this position; they keep no reference to the record
        // itself.
        viewHolder.textWatcher.bind(viewHolder.regNumberField, position);

        viewHolder.editorActionHandler.bind(viewHolder.editRegButton, viewHolder.regNumberField, position, viewHolder);

        viewHolder.editClickListener.bind(viewHolder.editRegButton, viewHolder.regNumberField, position, viewHolder);

        viewHolder.deleteButton.setId(position);
        // Deletion needs confirmation; only the positive button calls removeItem, using the
        // position stored in the button's id.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new CommonDialog(activity, CommonDialog.DialogType.CUSTOM_TYPE, activity.getString(R.string.app_name),
                        "Delete Stock record '" + visibleItems.get(view.getId()).getRegNo() + "' from local storage.", "Cancel", "Ok", new CommonDialog.OnYesNoListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        removeItem(view.getId());
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Maps a type text to a spinnerOptions index by case-insensitive substring, checking engine,
     * then chassis, then contract; anything else, including "Registration No", gives 0. Example:
     * "Engine Number" gives 1. A null type throws.
     */
    private int getTypeIndex(String type) {
        int index = 0;

        if (type.toLowerCase().contains("engine")) {
            index = 1;
        } else if (type.toLowerCase().contains("chassis")) {
            index = 2;
        } else if (type.toLowerCase().contains("contract")) {
            index = 3;
        }
        return index;
    }

    /**
     * Turns a spinner option into the label saved as a record's type, with the same checks and
     * order as getTypeIndex: "Chassis No" becomes "Chassis Number", and unmatched text gives
     * "Registration Number".
     */
    private String getFieldLabel(String type) {
        String label = "Registration Number";

        if (type.toLowerCase().contains("engine")) {
            label = "Engine Number";
        } else if (type.toLowerCase().contains("chassis")) {
            label = "Chassis Number";
        } else if (type.toLowerCase().contains("contract")) {
            label = "Contract Number";
        }
        return label;
    }

    /**
     * This is the class that listens to the editText content changes
     */
    private class RegistrationTextWatcher implements TextWatcher {
        private EditText editText;
        private int position;

        /**
         * Called on each bind; the watcher stays attached to the same field and only its position
         * changes.
         */
        private void bind(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
            if (this.editText != null) {
                // Acts only when s has the same hash code as the field's current text.
                if (s.hashCode() == this.editText.getText().hashCode()) {
                    String value = this.editText.getText().toString();

                    // The value is scanned only when the text grew. Any character outside A-Z, a-z
                    // and 0-9 sets the text to the value minus its last character. The watcher is
                    // detached around that setText so the change does not re-enter this method,
                    // then the cursor moves to the end. Example: typing "AB-" leaves "AB".
                    if (lengthBefore < lengthAfter) {
                        Pattern pattern = Pattern.compile("[A-Za-z0-9]");
                        for (int i = 0; i < value.length(); i++) {
                            Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                            if (!m.matches()) {
                                this.editText.removeTextChangedListener(RegistrationTextWatcher.this);
                                this.editText.setText(value.substring(0, value.length() - 1));
                                this.editText.addTextChangedListener(RegistrationTextWatcher.this);
                                this.editText.setSelection(this.editText.getText().length());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (this.editText != null) {
                if (s.hashCode() == this.editText.getText().hashCode()) {
                    // setText here calls the watchers again with this listener still attached, but
                    // the second pass finds the text already upper-case and stops; either way the
                    // cursor ends up at the end.
                    if (!s.toString().equals(s.toString().toUpperCase())) {
                        this.editText.setText(s.toString().toUpperCase());
                    }
                    this.editText.setSelection(this.editText.getText().length());
                }
            }
        }
    }

    /**
     * This is the class that listens to the editText actions on keyboard
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {
        private ImageView imageView;
        private EditText editText;
        private int position;
        private StockViewHolder holder;

        private void bind(ImageView imageView, EditText editText, int position, StockViewHolder holder) {
            this.imageView = imageView;
            this.editText = editText;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            boolean result = false;
            // Handles only the Enter key or the IME done action. A blank trimmed value shows a
            // toast and a non-blank one is saved, and both return true so the action is consumed;
            // anything else returns false.
            if (editText != null && ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    (actionId == EditorInfo.IME_ACTION_DONE))) {
                String value = editText.getText().toString().trim();
                if (value.length() > 0) {
                    saveRegistrationNumber(position, value, editText, imageView, holder);
                    result = true;
                } else {
                    AppUtils.showToastText(activity, "Please Enter Registration No");
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * This is the class that listens to the editText action click
     */
    private class EditButtonClickListener implements View.OnClickListener {
        private ImageView imageView;
        private EditText editText;
        private int position;
        private StockViewHolder holder;

        private void bind(ImageView imageView, EditText editText, int position, StockViewHolder holder) {
            this.imageView = imageView;
            this.editText = editText;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // The button toggles by its icon, compared by ConstantState with the ic_edit resource.
            // With the edit icon it switches to the tick, enables and focuses the field, opens the
            // keyboard and hides delete; with any other icon it saves the trimmed value. Saving
            // restores the edit icon only on success, so a rejected value keeps the row in editing
            // mode.
            Drawable.ConstantState state = imageView.getDrawable().getConstantState();
            if (state == ContextCompat.getDrawable(activity, R.drawable.ic_edit).getConstantState()) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_tick_stock));
                editText.setEnabled(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                String value = editText.getText().toString().trim();
                saveRegistrationNumber(position, value, editText, imageView, holder);
            }
        }
    }

    /**
     * This is the class that listens to the spinner item selection
     */
    private class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        private StockViewHolder holder;
        private int position;
        private int selectedIndex;

        private void bind(StockViewHolder holder, int position, int selectedIndex) {
            this.holder = holder;
            this.position = position;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
            // Ignores the call for the index already recorded, such as the one caused by
            // setSelection during binding. A new index puts the row into editing mode if it is not
            // there yet, so the chosen type is saved with the number on the next save; the index
            // is then remembered.
            if(index != selectedIndex){
                Log.e("Item Pos", ""+position);
                Log.e("Value", spinnerOptions[index]);

                Drawable.ConstantState state = holder.editRegButton.getDrawable().getConstantState();
                if (state == ContextCompat.getDrawable(activity, R.drawable.ic_edit).getConstantState()) {
                    holder.editClickListener.onClick(holder.editRegButton);
                }

                selectedIndex = index;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Saves value for the record at position and, on success, disables the field, restores the
     * edit icon, refreshes the rows and the count. In remote mode the type label comes from the
     * spinner's current selection, and a blank value only shows a toast naming that label.
     */
    public void saveRegistrationNumber(final int position, String value, EditText editText, ImageView imageView, StockViewHolder holder){
        LprRecord lprRecord = visibleItems.get(position);

        if(remoteMode) {
            String type = getFieldLabel(holder.spinner.getSelectedItem().toString());

            if(value.length() != 0) {
                // Only the registration type is checked against the pattern in the
                // "registrationNoRegExp" preference, with the validator's message shown on
                // failure; no duplicate lookup is made for it.
                if (type.equalsIgnoreCase("registration number")) {
                    String rexExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");

                    RegExpValidator validator = new RegExpValidator(rexExp, "Registration Number");
                    if (validator.validate(value)) {
                        db.updateLprSelection(lprRecord.getId(), type, value);
                        visibleItems.get(position).setType(type);
                        visibleItems.get(position).setRegNo(value);

                        editText.setEnabled(false);
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));
                        this.notifyDataSetChanged();
                        String count = "- " + String.valueOf(visibleItems.size());
                        countView.setText(count);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showToastMessage(activity, validator.getMessage());
                    }
                } else {
                    // Engine, chassis and contract numbers skip the pattern and are refused when
                    // isDuplicateLprItem returns true for this id, type and value.
                    if(!db.isDuplicateLprItem(lprRecord.getId(), type, value)) {
                        db.updateLprSelection(lprRecord.getId(), type, value);
                        visibleItems.get(position).setType(type);
                        visibleItems.get(position).setRegNo(value);

                        editText.setEnabled(false);
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));
                        this.notifyDataSetChanged();
                        String count = "- " + String.valueOf(visibleItems.size());
                        countView.setText(count);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showToastMessage(activity, type+" '"+value+"' is available more than once.");
                    }
                }
            } else {
                AppUtils.showToastMessage(activity, "Please enter '"+type+"'.");
            }
        } else {
            // In local mode an empty value is refused, and a non-empty value shorter than 8
            // characters is saved without a lookup. Only values of 8 or more are checked with
            // hasRegNo, so "ABC1234" (7) always saves.
            if(value.length() == 0) {
                AppUtils.showToastText(activity, "Please Enter Registration No");
            } else if(value.length() < 8 || !db.hasRegNo(value)) {
                // The record's current number is passed together with the new one, read before
                // setRegNo changes it.
                db.updateStockRegNo(lprRecord.getId(), lprRecord.getRegNo(), value);
                visibleItems.get(position).setType(lprRecord.getType());
                visibleItems.get(position).setRegNo(value);

                editText.setEnabled(false);
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));
                this.notifyDataSetChanged();
                String count = "- " + String.valueOf(visibleItems.size());
                countView.setText(count);
            } else {
                AppUtils.showToastText(activity, "Registration already present in the system.");
            }
        }
    }

    /**
     * Records a new image for the row: the database row is updated through the call remoteMode
     * selects, then the record gets the new path, an empty image URL and synced set to 0 before
     * the rows are refreshed.
     */
    public void updateImagePath(final int position, String imagePath){
        LprRecord lprRecord = visibleItems.get(position);

        if(remoteMode){
            db.updateLprImagePath(lprRecord.getId(), lprRecord.getRegNo(), imagePath);
        } else {
            db.updateStockImagePath(lprRecord.getId(), lprRecord.getRegNo(), imagePath);
        }
        visibleItems.get(position).setImagePath(imagePath);
        visibleItems.get(position).setImageUrl("");
        visibleItems.get(position).setSynced(0);

        this.notifyDataSetChanged();
        String count = "- " + String.valueOf(visibleItems.size());
        countView.setText(count);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while visibleItems is null.
        return (visibleItems != null) ? visibleItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
