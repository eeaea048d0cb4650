/*
 * Lists parking entry or exit records with a vehicle image, date, time and an editable
 * registration number, and sends a corrected number to a server. Each LprViewHolder creates four
 * helper listeners once, and every bind rebinds them to the holder's field, icon and current
 * position. The edit icon toggles between the change and tick drawables: change opens the field
 * for editing, and tick validates the text against a regex from preferences before calling
 * submitRegNo. submitRegNo posts the number and, on success, copies the returned client and
 * vehicle fields into the ParkingRecord. All position-based lookups use displayedItems, a copy of
 * the list passed in, which removeItem shrinks.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.audit.model.ClientConfig;
import app.audit.model.ParkingRecord;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

public class LprAdapter extends RecyclerView.Adapter<LprAdapter.LprViewHolder> {

    private Context context;
    private List<ParkingRecord> items;
    /**
     * Its own ArrayList copy, so removals here leave the caller's list unchanged.
     */
    private List<ParkingRecord> displayedItems;
    private LprActionListener actionListener;

    private YmsDatabaseHelper dbHelper;
    /**
     * Maps client id to client name, filled from the database in the constructor; a duplicate id
     * keeps the last name read.
     */
    private HashMap<Integer, String> codeMap;

    /**
     * "ve", in any case, shows entry labels and anything else exit labels; the value is also sent
     * as req_type.
     */
    private String requestType;
    private TextView countView;
    private String userId;

    public LprAdapter(Context context, List<ParkingRecord> items, String userId, String requestType, TextView countView) {
        this.context = context;
        this.items = items;
        this.displayedItems = new ArrayList<>();
        displayedItems.addAll(items);
        this.countView = countView;
        this.requestType = requestType;
        this.userId = userId;

        dbHelper = new YmsDatabaseHelper(context);
        codeMap = new HashMap<>();
        List<String> names = new ArrayList<>();

        List<ClientConfig> clients = dbHelper.getAllClients();
        for(int i =0;i<clients.size();i++){
            codeMap.put(clients.get(i).getClientId(), clients.get(i).getClientName());
        }
    }

    /**
     * The position must be within displayedItems. The full refresh rebinds every holder, so the
     * positions stored in the listeners match the shifted list again. Example: 5 rows minus one
     * shows "- 4".
     */
    public void removeItem(int position) {
        displayedItems.remove(position);
        notifyDataSetChanged();
        String countText = "- "+String.valueOf(displayedItems.size());
        countView.setText(countText);
    }

    /**
     * Replaces the copy and refreshes, but countView keeps its old text.
     */
    public void setItems(List<ParkingRecord> items) {
        this.items = items;
        displayedItems = new ArrayList<>();
        displayedItems.addAll(items);
        notifyDataSetChanged();
    }

    private class RegNoTextWatcher implements TextWatcher {
        private int position;
        private EditText editText;

        private void bind(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Acts only when the changed text has the same hash code as the bound field's current
            // text.
            if (editText != null && editText.getText().hashCode() == s.hashCode() && s.hashCode() == editText.getText().hashCode()) {
                String current = editText.getText().toString();
                // Filters only when characters were added, by typing or pasting, not on deletions.
                if (before < count) {
                    // Drop every character other than letters, digits or hyphens from the text
                    Pattern pattern = Pattern.compile("[A-Za-z0-9-]");
                    // On a disallowed character the whole text is replaced by its filtered form,
                    // for example "AB_12" becomes "AB12". The watcher is detached during setText
                    // so this method is not re-entered, then the cursor moves to the end.
                    for (int i = 0; i < current.length(); i++) {
                        if (!pattern.matcher(String.valueOf(s.charAt(i))).matches()) {
                            editText.removeTextChangedListener(this);
                            editText.setText(current.replaceAll("[^A-Za-z0-9-]", ""));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (editText != null && editText.getText().hashCode() == s.hashCode() && s.hashCode() == editText.getText().hashCode()) {
                String current = s.toString();
                // Uppercases the text, for example "ab12" becomes "AB12". The watcher stays
                // attached, so setText calls it again, but the already uppercase text makes this
                // check false and stops the loop.
                if (!current.equals(current.toUpperCase())) {
                    editText.setText(current.toUpperCase());
                }
                editText.setSelection(editText.getText().length());
            }
        }
    }

    private class RegNoEditorActionListener implements TextView.OnEditorActionListener {
        private int position;
        private EditText editText;
        private ImageView icon;

        private void bind(ImageView icon, EditText editText, int position) {
            this.editText = editText;
            this.position = position;
            this.icon = icon;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles both a hardware Enter key and the keyboard's Done action. Returning true
            // consumes the event even when validation fails.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                String enteredRegNo = editText.getText().toString();

                // The pattern comes from stored preferences; "Registration Number" names the field
                // in the validator's error message.
                String mRegistrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                RegExpValidator validator = new RegExpValidator(mRegistrationNoRegExp, "Registration Number");

                if (validator.validate(enteredRegNo)) {
                    // Locks the field and shows the change icon before the request, so the row
                    // leaves edit mode whatever the server answers.
                    editText.setEnabled(false);
                    icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));
                    submitRegNo(position, enteredRegNo, editText);
                } else {
                    AppUtils.showToastMessage(context, validator.getMessage());
                }
                return true;
            }
            return false;
        }
    }

    private void submitRegNo(int position, String regNo, EditText editText) {
        // The reply updates this record, wherever removals have moved it by then.
        final ParkingRecord record = displayedItems.get(position);
        String mName = record.getOwner();
        // The record's address and phone fields hold the date and time shown in the row, as
        // onBindViewHolder also reads them.
        String entryDate = record.getAddress();
        String entryTime = record.getPhone();

        try {
            // Without a network the request is not sent and only a toast is shown.
            if (NetworkUtils.isNetworkAvailable(context)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("req_type", requestType);
                params.put("e_e_date", entryDate);
                params.put("e_e_time", entryTime);
                params.put("reg_no", regNo);

                JsonRequestTask mActiveTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Compares status to "TRUE" ignoring case. The opt getters return ""
                            // or 0 for absent keys, so missing fields blank the record's values
                            // rather than fail.
                            if (response.getString("status").equalsIgnoreCase("TRUE")) {
                                String contractNo = response.optString("contract_no");
                                int cdId = response.optInt("client_id");
                                String clientName = response.optString("client_name");
                                String category = response.optString("vehicle_category");
                                String year = response.optString("year");
                                String make = response.optString("make");
                                String model = response.optString("model");
                                String varient = response.optString("varient");

                                // The record's generic setters carry the lookup result: owner
                                // holds the registration number, city the contract number, count
                                // the client id, state the client name, and the rest hold
                                // category, year, make, model and variant.
                                record.setOwner(regNo);
                                record.setCity(contractNo);
                                record.setCount(cdId);
                                record.setState(clientName);
                                record.setZip(category);
                                record.setCountry(year);
                                record.setEmail(make);
                                record.setWebsite(model);
                                record.setNotes(varient);

                                // Rebinds so the rows show the record's updated values.
                                notifyDataSetChanged();
                            } else {
                                // Restores the last stored registration number, and the rebind
                                // gives each row its own should the field show another row by now.
                                editText.setText(record.getOwner());
                                notifyDataSetChanged();
                                String message = response.optString("message");
                                AppUtils.showToastMessage(context, message.isEmpty() ? "Reg. No update failed! Try again." : message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Only a toast is shown; the field stays locked with the new text.
                        AppUtils.showToastMessage(context, message);
                    }
                }, params, NativeLib.getAdminUrl(1), "updatelprEntryorExit", "POST", false, false);
                // Posts to the admin URL under the "updatelprEntryorExit" action and reports back
                // through the listener above.
                mActiveTask.execute(new Void[0]);
            } else {
                AppUtils.showToastResource(context, R.string.network_request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class EditIconClickListener implements View.OnClickListener {
        private int position;
        private EditText editText;
        private ImageView icon;

        private void bind(ImageView icon, EditText editText, int position) {
            this.icon = icon;
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reacts only to the edit icon's id.
            if (v.getId() == R.id.iv_edit_reg) {

                // Tells which icon is showing by comparing drawable constant states: change means
                // not editing yet, so this branch opens the field and shows the keyboard.
                if (icon.getDrawable().getConstantState() == ContextCompat.getDrawable(context, R.drawable.ic_change).getConstantState()) {
                    icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));

                    editText.setEnabled(true);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 1);
                } else {
                    // Tick state: on a regex match the field is locked, the keyboard hidden and
                    // the number submitted. On a mismatch the toast appears and the field stays in
                    // edit mode with the tick icon.
                    String enteredRegNo = editText.getText().toString();

                    String mRegistrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                    RegExpValidator validator = new RegExpValidator(mRegistrationNoRegExp, "Registration Number");

                    if (validator.validate(enteredRegNo)) {
                        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));

                        editText.setEnabled(false);

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        submitRegNo(position, enteredRegNo, editText);
                    } else {
                        AppUtils.showToastMessage(context, validator.getMessage());
                    }
                }
            }
        }
    }

    private class RegNoItemClickListener implements AdapterView.OnItemClickListener {
        private int position;
        private EditText editText;
        private ImageView icon;

        private void bind(ImageView icon, EditText editText, int position) {
            this.editText = editText;
            this.position = position;
            this.icon = icon;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editText != null) {
                // Picking "NA" or "UNREG" locks the field and submits the chosen text straight
                // away, with no regex check.
                editText.setEnabled(false);
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change));

                String enteredRegNo = editText.getText().toString();

                submitRegNo(this.position, enteredRegNo, editText);
            }
        }
    }

    @Override
    public void onBindViewHolder(LprViewHolder holder, final int position) {
        ParkingRecord item = displayedItems.get(position);

        // The record's title holds a local image path and its code a remote image URL; a usable
        // local file takes priority.
        String localPath = item.getTitle();
        String imageUrl = item.getCode();
        if (localPath != null && localPath.length() > 0) {
            Bitmap bmp = AppUtils.decodeSampledBitmap(100, 100, localPath);
            if (bmp == null) {
                holder.vehicleImage.setImageResource(R.drawable.ic_camera_grey);
                holder.imageLabel.setVisibility(View.VISIBLE);
            } else {
                holder.vehicleImage.setImageBitmap(bmp);
                holder.imageLabel.setVisibility(View.GONE);
            }
        } else {
            if (imageUrl.length() > 0) {
                // Loads the remote image at 90 by 90 with center crop, caching on disk and showing
                // a placeholder meanwhile.
                Glide.with(holder.vehicleImage.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.no_image)
                        .override(90, 90)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(holder.vehicleImage);
                holder.imageLabel.setVisibility(View.GONE);
            } else {
                // Cancels any Glide load still pending for this recycled view, so a late image
                // cannot replace the camera icon.
                Glide.with(holder.vehicleImage.getContext()).clear(holder.vehicleImage);
                holder.vehicleImage.setImageResource(R.drawable.ic_camera_grey);
                holder.imageLabel.setVisibility(View.VISIBLE);
            }
        }

        // The click handlers read the position from the view id and fetch the record from
        // displayedItems at click time.
        holder.frame.setId(position);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick2(v.getId(), displayedItems.get(v.getId()));
                }
            }
        });

        if (requestType.equalsIgnoreCase("ve")) {
            holder.dateLabel.setText(R.string.entry_date);
            holder.timeLabel.setText(R.string.entry_time);
        } else {
            holder.dateLabel.setText(R.string.exit_date);
            holder.timeLabel.setText(R.string.exit_time);
        }
        holder.dateValue.setText(item.getAddress());
        holder.timeValue.setText(item.getPhone());

        // Set before the listeners are rebound. On a holder's first bind the watcher has no field
        // yet and leaves the stored text as is; on later binds it filters and uppercases it.
        holder.regNoField.setText(item.getOwner());

        holder.regWatcher.bind(holder.regNoField, position);
        holder.editorListener.bind(holder.editIcon, holder.regNoField, position);
        holder.iconListener.bind(holder.editIcon, holder.regNoField, position);
        // Suggestions appear after one typed character; a new ArrayAdapter is built on each bind.
        String[] strings = {"NA", "UNREG"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, strings);
        ((AutoCompleteTextView) holder.regNoField).setThreshold(1);
        ((AutoCompleteTextView) holder.regNoField).setAdapter(adapter);
        holder.itemListener.bind(holder.editIcon, holder.regNoField, position);

        holder.swapButton.setId(position);
        holder.swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSwapClick(v.getId(), displayedItems.get(v.getId()));
                }
            }
        });

        // Hidden on every bind, so this button never shows.
        holder.nonymsButton.setVisibility(View.GONE);

        holder.registerText.setId(position);
        holder.registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRegisterClick(v.getId(), displayedItems.get(v.getId()));
                }
            }
        });
    }

    @Override
    public LprViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lpr_item, parent, false);
        return new LprViewHolder(view);
    }

    public void setActionListener(LprActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing when there is no list.
        if (displayedItems != null) {
            return displayedItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each holder creates its helper listeners once and attaches them once. onBindViewHolder only
     * rebinds their targets and position.
     */
    public class LprViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frame;

        private ImageView vehicleImage;
        private TextView imageLabel;
        private TextView dateValue;
        private TextView dateLabel;
        private TextView timeValue;
        private TextView timeLabel;
        private ImageView editIcon;
        private EditText regNoField;
        private TextView swapButton;
        private TextView nonymsButton;
        private TextView registerText;

        private RegNoTextWatcher regWatcher;
        private RegNoEditorActionListener editorListener;
        private EditIconClickListener iconListener;
        private RegNoItemClickListener itemListener;

        public LprViewHolder(View itemView) {
            super(itemView);

            frame = itemView.findViewById(R.id.frame_vehi_image);

            vehicleImage = itemView.findViewById(R.id.iv_vehi_image);
            imageLabel = itemView.findViewById(R.id.txt_vehi_image_label);
            dateValue = itemView.findViewById(R.id.txt_date_value);
            dateLabel = itemView.findViewById(R.id.txt_date_label);
            timeValue = itemView.findViewById(R.id.txt_time_value);
            timeLabel = itemView.findViewById(R.id.txt_time_label);
            editIcon = itemView.findViewById(R.id.iv_edit_reg);
            // The cast requires the layout's registration field to be an AutoCompleteTextView; the
            // suggestion adapter and item click listener depend on it.
            regNoField = (AutoCompleteTextView) itemView.findViewById(R.id.edtxt_reg_number);
            swapButton = itemView.findViewById(R.id.txt_swap_btn);
            nonymsButton = itemView.findViewById(R.id.txt_nonyms_btn);
            registerText = itemView.findViewById(R.id.register_tv);

            regWatcher = new RegNoTextWatcher();
            editorListener = new RegNoEditorActionListener();
            iconListener = new EditIconClickListener();

            regNoField.addTextChangedListener(regWatcher);
            regNoField.setOnEditorActionListener(editorListener);
            editIcon.setOnClickListener(iconListener);

            itemListener = new RegNoItemClickListener();
            ((AutoCompleteTextView) regNoField).setOnItemClickListener(itemListener);
        }
    }

    /**
     * Each callback receives the row position and the record held in displayedItems at that
     * position when clicked.
     */
    public interface LprActionListener {
        void onItemClick2(int position, ParkingRecord item);

        void onSwapClick(int position, ParkingRecord item);

        void onRegisterClick(int position, ParkingRecord item);
    }
}
