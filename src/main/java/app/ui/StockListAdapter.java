/*
 * Backs a RecyclerView list of vehicle stock records. Each row shows a thumbnail, an editable
 * identifier field with a spinner that picks which of four identifier kinds it holds, and action
 * buttons chosen by the record's lead status. Row actions go to an ItemActionListener with the
 * row's position in visibleItems and its record. Deleting asks for confirmation first, then
 * removes the row from the database helper and from both lists. Search runs on a background thread
 * over a snapshot of allItems and posts the matches back into visibleItems. Each view holder
 * creates one instance of each inner listener class, and every bind re-points them at the current
 * position.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CodeLabel;
import app.audit.model.VehicleDetails2;
import app.dialogs.CommonDialog;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import util.AppUtils;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every position used here, including the ids stored on clickable views and the positions passed
 * to listener callbacks, is an index into visibleItems, not allItems.
 */
public class StockListAdapter extends RecyclerView.Adapter<StockListAdapter.StockViewHolder> {
    private Activity activity;
    /**
     * The list the RecyclerView shows. filter, removeItem and saveEditedField change it in place,
     * so references from getVisibleItems stay current.
     */
    private List<VehicleDetails2> visibleItems;
    /**
     * The caller's full list. filter reads a snapshot of it and removeItem deletes from it.
     */
    private List<VehicleDetails2> allItems;
    private ItemActionListener listener;
    /**
     * Holds the latest delete confirmation so its own positive and negative callbacks can dismiss
     * it.
     */
    private CommonDialog dialog;
    /**
     * Shows "- N", where N is the visible row count. It is refreshed after removal, filtering and
     * saving.
     */
    private TextView countView;
    /**
     * The order matters: each label's index equals the code typeCodeOf returns for it, so spinner
     * index 0 to 3 lines up with registration, engine, chassis and contract.
     */
    private static final String[] fieldLabels = {"Registration No", "Engine No", "Chassis No", "Contract No"};
    private YmsDatabaseHelper database;
    /**
     * Reused for both the gallery launch and the camera launch; each click builds a new Intent
     * into it.
     */
    private Intent intent;

    /**
     * dataList becomes allItems by reference. visibleItems starts as a separate copy, so filtering
     * never changes dataList; removal deletes the entry from dataList as well.
     */
    public StockListAdapter(Activity activity, List<VehicleDetails2> dataList, TextView countView) {
        this.activity = activity;
        this.allItems = dataList;
        this.visibleItems = new ArrayList<>();
        visibleItems.addAll(dataList);
        this.countView = countView;
        database = new YmsDatabaseHelper(activity);
    }

    /**
     * Maps a stored field name to a spinner index by a case-insensitive substring match. For
     * example "Chassis Number" gives 2. Any label without "engine", "chassis" or "contract",
     * including "Registration Number", gives 0. label must be non-null because toLowerCase is
     * called on it.
     */
    private int typeCodeOf(String label) {
        if (label.toLowerCase().contains("engine")) {
            return 1;
        } else if (label.toLowerCase().contains("chassis")) {
            return 2;
        } else if (label.toLowerCase().contains("contract")) {
            return 3;
        }
        return 0;
    }

    /**
     * Turns a spinner label such as "Engine No" into the field name used in database calls and
     * toast messages. Anything else becomes "Registration Number", which saveEditedField tests to
     * choose its regex-validated branch.
     */
    private String getFieldName(String fieldName) {
        if (fieldName.toLowerCase().contains("engine")) {
            return "Engine Number";
        } else if (fieldName.toLowerCase().contains("chassis")) {
            return "Chassis Number";
        } else if (fieldName.toLowerCase().contains("contract")) {
            return "Contract Number";
        }
        return "Registration Number";
    }


    /**
     * Deletes the stored row by vehicle id and registration number, then the visible entry. Both
     * visibleItems and allItems lose the entry.
     */
    public void removeItem(int position) {

        // The record is read before removal so its id and value can go to the database delete, and
        // so the same object can then be removed from allItems by List.remove(Object).
        VehicleDetails2 record = visibleItems.get(position);
        database.deleteOcrTracingItem(record.getItemId(), record.getOutputValue());
        visibleItems.remove(position);
        allItems.remove(record);
        // A full refresh rather than a single-item notification: every later row must rebind so
        // the position ids on its views and listeners shift down by one.
        this.notifyDataSetChanged();
        countView.setText("- " + String.valueOf(visibleItems.size()));
    }

    /**
     * An empty or null query restores every record. Otherwise matching is a case-insensitive
     * substring test on the output value, so "ka01" matches "KA01AB1234". The snapshot is taken on
     * the calling thread before the worker starts, so the worker iterates a private copy.
     */
    public void filter(final String query) {
        try{
        final List<VehicleDetails2> source = new ArrayList<>(allItems);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        final List<VehicleDetails2> result = new ArrayList<>();
                        if (TextUtils.isEmpty(query)) {
                            result.addAll(source);
                        } else {
                            String queryLower = query.toLowerCase();
                            for (VehicleDetails2 item : source) {
                                // Each item's output value must be non-null. If not, the exception
                                // is caught below and printed, the UI update is never posted, and
                                // visibleItems keeps its previous contents.
                                if (item.getOutputValue().toLowerCase().contains(queryLower)) {
                                    result.add(item);
                                }
                            }
                        }

                        // Adapter lists and views may only change on the UI thread, so the result
                        // is handed back through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared and refilled rather than reassigned, so
                                // anyone holding the list from getVisibleItems sees the filtered
                                // contents.
                                visibleItems.clear();
                                visibleItems.addAll(result);
                                notifyDataSetChanged();
                                countView.setText("- " + String.valueOf(visibleItems.size()));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy. Changes the caller makes to it bypass the count view and
     * the notifications.
     */
    public List<VehicleDetails2> getVisibleItems() {
        return visibleItems;
    }

    @Override
    public void onBindViewHolder(final StockViewHolder holder, final int position) {
        VehicleDetails2 recordItem = visibleItems.get(position);

        // The position is stored as the view id here and on every clickable view below. Click
        // handlers read v.getId() to look up the record in visibleItems when the click happens.
        holder.mainLayout.setId(position);
        holder.regNumberField.setText(recordItem.getOutputValue());

        // Decodes a sampled thumbnail at a requested 100 by 100 from the record's image value.
        // When decoding yields null, the no_image placeholder is shown instead, so a recycled row
        // never keeps another record's picture.
        Bitmap b = AppUtils.decodeSampledBitmap(100, 100, recordItem.getVehicleImage());
        if (b != null)
            holder.thumbImage.setImageBitmap(b);
        else
            holder.thumbImage.setImageResource(R.drawable.no_image);

        holder.thumbImage.setId(position);
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds a one-entry list that is passed as the "files" parcelable extra to the
                // gallery screen.
                CodeLabel codeLabel = new CodeLabel(3, visibleItems.get(view.getId()).getVehicleImage());
                ArrayList<CodeLabel> data = new ArrayList<>();
                data.add(codeLabel);

                intent = new Intent(activity, GalleryDialogActivity.class);
                intent.putParcelableArrayListExtra("files", data);
                activity.startActivity(intent);
            }
        });

        holder.editImage.setId(position);
        holder.editImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The position travels as "clickedImage" and the record's value as "displayName".
                // The result returns to the hosting activity under request code 111, not to this
                // adapter.
                intent = new Intent(activity, CameraActivityNew.class);
                intent.putExtra("isBulkCapture", false);
                intent.putExtra("clickedImage", view.getId());
                intent.putExtra("displayName", visibleItems.get(view.getId()).getOutputValue());
                activity.startActivityForResult(intent, 111);
            }
        });

        // Spinner view OCR Fields
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_text, fieldLabels);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        holder.fieldSpinner.setAdapter(spinnerAdapter);
        // Turns the record's stored field name back into a spinner index; for example "Engine
        // Number" selects "Engine No".
        int fieldIndex = typeCodeOf(recordItem.getSelectedData());
        // The listener is given the index before it is selected, so the onItemSelected callback
        // caused by setSelection (index == fieldIndex) is ignored. Only a real user change reaches
        // the edit logic.
        holder.itemSelectedListener.bind(holder, position, fieldIndex);
        holder.fieldSpinner.setSelection(fieldIndex);

        holder.regNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        List<InputFilter> filterList = new ArrayList<>(Arrays.asList(holder.regNumberField.getFilters()));
        filterList.add(0, new AppUtils.AlphanumericFilter(new Character[]{}));
        InputFilter[] filters = filterList.toArray(new InputFilter[filterList.size()]);
        holder.regNumberField.setFilters(filters);

        // Each bind forces view mode: edit icon, field disabled and the delete area shown. A
        // recycled holder may still be in edit mode from a different record.
        holder.regEditIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));
        holder.regNumberField.setEnabled(false);
        holder.buttonOneLayout.setVisibility(View.VISIBLE);
        // These listeners were attached once in the holder constructor; binding only swaps the
        // field, icon, holder and position they act on.
        holder.textWatcher.bind(holder.regNumberField, position);
        holder.editorActionListener.bind(holder.regEditIcon, holder.regNumberField, position, holder);
        holder.editClickListener.bind(holder.regEditIcon, holder.regNumberField, position, holder);

        // leadStatus must be non-null, since switching on a null String throws. repoDownloaded and
        // postRepoFlag are only read in the INQUEUE case.
        String leadStatus = recordItem.getLeadStatus();
        String clientName = recordItem.getClientName();
        String repoDownloaded = recordItem.getRepoKitType();
        String postRepoFlag = recordItem.getPreRepoStatus();

        // Every case sets each status view's visibility and the action row explicitly, because a
        // recycled holder may carry the layout of another status. The left button's layout weight
        // is 2 when the right button is gone, so it alone fills the row, and 1 when the right
        // button is shown beside it.
        switch (leadStatus) {
            case "PENDING IMAGES":
                holder.leadStatusLink.setVisibility(View.GONE);
                holder.leadLabel.setVisibility(View.VISIBLE);
                holder.leadStatus.setVisibility(View.VISIBLE);
                holder.clientNameLabel.setVisibility(View.VISIBLE);
                holder.clientName.setVisibility(View.VISIBLE);
                holder.buttonTwoLayout.setVisibility(View.VISIBLE);

                holder.leadStatus.setText(leadStatus);
                holder.clientName.setText(clientName);

                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                holder.leftButtonText.setText(activity.getString(R.string.upload_images));
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                holder.leftButton.setLayoutParams(layoutParams4);
                holder.rightButton.setVisibility(View.GONE);

                holder.leftButton.setId(position);
                holder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUploadImages(v.getId(), visibleItems.get(v.getId()));
                        }
                    }
                });
                break;

            case "INQUEUE":
                holder.leadStatusLink.setVisibility(View.GONE);
                holder.leadLabel.setVisibility(View.VISIBLE);
                holder.leadStatus.setVisibility(View.VISIBLE);
                holder.clientNameLabel.setVisibility(View.VISIBLE);
                holder.clientName.setVisibility(View.VISIBLE);
                holder.buttonTwoLayout.setVisibility(View.VISIBLE);

                holder.leadStatus.setText(leadStatus);
                holder.clientName.setText(clientName);

                // A repo kit type of "0" shows only the download button. Any other value shows the
                // downloaded label, which still calls onDownloadRepoKit, plus a right button whose
                // target depends on the pre-repo status.
                if (repoDownloaded.equalsIgnoreCase("0")) {
                    holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                    holder.leftButtonText.setText(activity.getString(R.string.download_repo_kit));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    holder.leftButton.setLayoutParams(layoutParams2);
                    holder.rightButton.setVisibility(View.GONE);

                    holder.leftButton.setId(position);
                    holder.leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDownloadRepoKit(v.getId(), visibleItems.get(v.getId()));
                            }
                        }
                    });
                } else {
                    holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                    holder.leftButtonText.setText(activity.getString(R.string.repo_kit_downloaded));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    holder.leftButton.setLayoutParams(layoutParams);

                    holder.leftButton.setId(position);
                    holder.leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDownloadRepoKit(v.getId(), visibleItems.get(v.getId()));
                            }
                        }
                    });

                    holder.rightButton.setVisibility(View.VISIBLE);
                    // A pre-repo status of "0" makes the right button open the pre-repo step; any
                    // other value makes it open repo entry.
                    if (postRepoFlag.equalsIgnoreCase("0")) {
                        holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
                        holder.rightButtonText.setText(R.string.pre_repo);

                        holder.rightButton.setId(position);
                        holder.rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPreRepo(v.getId(), visibleItems.get(v.getId()));
                                }
                            }
                        });
                    } else {
                        holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.rightButtonText.setText(R.string.repoentry);

                        holder.rightButton.setId(position);
                        holder.rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onRepoEntry(v.getId(), visibleItems.get(v.getId()));
                                }
                            }
                        });
                    }
                }
                break;

            case "PENDING POST REPO":
                holder.leadStatusLink.setVisibility(View.GONE);
                holder.leadLabel.setVisibility(View.VISIBLE);
                holder.leadStatus.setVisibility(View.VISIBLE);
                holder.clientNameLabel.setVisibility(View.VISIBLE);
                holder.clientName.setVisibility(View.VISIBLE);
                holder.buttonTwoLayout.setVisibility(View.VISIBLE);

                holder.leadStatus.setText(leadStatus);
                holder.clientName.setText(clientName);

                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
                holder.leftButtonText.setText(activity.getString(R.string.post_repo));
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                holder.leftButton.setLayoutParams(layoutParams3);
                holder.rightButton.setVisibility(View.GONE);

                holder.leftButton.setId(position);
                holder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPostRepo(v.getId(), visibleItems.get(v.getId()));
                        }
                    }
                });
                break;

            case "COMPLETED":
                holder.leadStatusLink.setVisibility(View.GONE);
                holder.leadLabel.setVisibility(View.VISIBLE);
                holder.leadStatus.setVisibility(View.VISIBLE);
                holder.clientNameLabel.setVisibility(View.VISIBLE);
                holder.clientName.setVisibility(View.VISIBLE);
                holder.buttonTwoLayout.setVisibility(View.VISIBLE);

                holder.leadStatus.setText(leadStatus);
                holder.clientName.setText(clientName);

                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view_icon, 0, 0, 0);
                holder.leftButtonText.setText(activity.getString(R.string.view_details));
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                holder.leftButton.setLayoutParams(layoutParams5);
                holder.rightButton.setVisibility(View.GONE);

                holder.leftButton.setId(position);
                holder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewDetails(v.getId(), visibleItems.get(v.getId()));
                        }
                    }
                });
                break;

            // The client name and the action row are hidden, and no click handler is set, so this
            // status offers no row action besides delete.
            case "LEAD NOT AVAILABLE":
                holder.leadStatusLink.setVisibility(View.GONE);
                holder.leadLabel.setVisibility(View.VISIBLE);
                holder.leadStatus.setVisibility(View.VISIBLE);
                holder.clientNameLabel.setVisibility(View.GONE);
                holder.clientName.setVisibility(View.GONE);
                holder.buttonTwoLayout.setVisibility(View.GONE);

                holder.leadStatus.setText(leadStatus);
                break;

            // Any other status, for example an empty string, hides the status and client views and
            // shows only the link that asks the listener to fetch the lead status.
            default:
                holder.leadStatusLink.setVisibility(View.VISIBLE);
                holder.leadLabel.setVisibility(View.GONE);
                holder.leadStatus.setVisibility(View.GONE);
                holder.clientNameLabel.setVisibility(View.GONE);
                holder.clientName.setVisibility(View.GONE);
                holder.buttonTwoLayout.setVisibility(View.GONE);

                holder.leadStatusLink.setId(position);
                holder.leadStatusLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGetLeadStatus(v.getId(), visibleItems.get(v.getId()));
                        }
                    }
                });
                break;
        }

        // The delete control is bound for every status, including those whose action row is
        // hidden.
        holder.centerButton.setId(position);
        holder.centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message names the record's value, read when the click happens. The dialog is
                // kept in the field so the anonymous callbacks can dismiss it.
                dialog = new CommonDialog(activity, CommonDialog.DialogType.CUSTOM_TYPE, activity.getString(R.string.app_name), "Delete Stock record '" + visibleItems.get(v.getId()).getOutputValue() + "' from local storage.", "Cancel", "Ok", new CommonDialog.OnYesNoListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        // Uses the position stored on the clicked view at bind time, so removeItem
                        // deletes the row the dialog named.
                        removeItem(v.getId());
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

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching to parent because the RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ocrtracing_item, parent, false);
        return new StockViewHolder(view);
    }

    /**
     * Keeps the identifier field upper-case with the cursor at the end, and drops a just-typed
     * non-alphanumeric character.
     */
    private class RegTextWatcher implements TextWatcher {
        private EditText editText;
        private int position;

        private void bind(EditText w, int p) {
            this.editText = w;
            this.position = p;
        }

        public void afterTextChanged(Editable editable) {
            // Acts only when the changed text has the same hash code as the field's current text.
            if (editText != null && editable.hashCode() == editText.getText().hashCode()) {
                String data = editable.toString();
                // setText re-enters this watcher. The second pass finds the text already
                // upper-case and only moves the cursor, so the recursion stops after one round.
                if (!data.equals(data.toUpperCase())) {
                    data = data.toUpperCase();
                    editText.setText(data);
                }
                editText.setSelection(editText.getText().length());
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence chars, int start, int before, int count) {
            if (editText != null && chars.hashCode() == editText.getText().hashCode()) {
                String data = editText.getText().toString();
                // Runs only when characters were added (before < count); deletions are not
                // checked.
                if (before < count) {
                    Pattern ps = Pattern.compile("[A-Za-z0-9]");
                    // For each character that is not a letter or digit, the last character is
                    // dropped while this watcher is detached, so setText does not re-enter
                    // onTextChanged. For example "KA01-" becomes "KA01".
                    for (int i = 0; i < data.length(); i++) {
                        Matcher ms = ps.matcher(String.valueOf(chars.charAt(i)));
                        if (!ms.matches()) {
                            editText.removeTextChangedListener(this);
                            editText.setText(data.substring(0, data.length() - 1));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the edit when the keyboard sends Enter or the Done action. It consumes those events
     * and lets every other action fall through with false.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        private EditText editText;
        private ImageView imageView;
        private int position;
        private StockViewHolder holder;

        private void bind(ImageView ig, EditText et, int i, final StockViewHolder h) {
            this.imageView = ig;
            this.editText = et;
            this.position = i;
            this.holder = h;
        }

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (editText != null && ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                // The value is trimmed before the empty check, so a value of only spaces counts as
                // empty and nothing is saved.
                String data = editText.getText().toString().trim();
                if (data.length() > 0) {
                    saveEditedField(position, data, editText, imageView, holder);
                } else {
                    AppUtils.showToastText(activity, "Please Enter Registration No");
                }
                return true;
            }
            return false;
        }
    }

    /**
     * The edit icon is a two-state toggle. Its current drawable, compared by constant state with
     * ic_edit, decides whether the click enters edit mode or saves.
     */
    private class EditButtonListener implements View.OnClickListener {
        private EditText editText;
        private ImageView imageView;
        private int position;
        private StockViewHolder holder;

        private void bind(ImageView ig, EditText et, int i, final StockViewHolder h) {
            this.imageView = ig;
            this.editText = et;
            this.position = i;
            this.holder = h;
        }

        public void onClick(View v) {
            if (imageView.getDrawable().getConstantState() == ContextCompat.getDrawable(activity, R.drawable.ic_edit).getConstantState()) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_tick_stock));
                editText.setEnabled(true);
                editText.requestFocus();
                // Open Key-board
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                // The delete area is hidden while editing. Saving and every rebind show it again.
                holder.buttonOneLayout.setVisibility(View.GONE);
            } else {
                // An empty value still goes to saveEditedField, which reports it with a toast and
                // leaves edit mode on.
                saveEditedField(position, editText.getText().toString().trim(), editText, imageView, holder);
            }
        }
    }

    /**
     * Reacts to the user picking a different identifier kind for a row by opening the field for
     * editing.
     */
    private class SpinnerListener implements AdapterView.OnItemSelectedListener {
        private int position;
        private StockViewHolder holder;
        private int fieldIndex;

        private void bind(StockViewHolder h, int p, int k) {
            this.holder = h;
            this.position = p;
            this.fieldIndex = k;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
            // Compared with the last known index, so a callback that repeats the current selection
            // does nothing.
            if (index != fieldIndex) {
                Log.e("Item Pos", position + "");
                Log.e("Value", fieldLabels[index]);

                // Enters edit mode through the same click handler as the icon, but only if the row
                // is in view mode, so an open edit is not saved by a spinner change.
                if (holder.regEditIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(activity, R.drawable.ic_edit).getConstantState())
                    holder.editClickListener.onClick(holder.regEditIcon);

                // Remembering the new index means picking it again does not re-trigger. Saving
                // later reads the spinner's current item to decide which field is stored.
                fieldIndex = index;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Validates and stores a new identifier for the row at position. The field name comes from the
     * spinner, not the record. The value must be non-empty and not a duplicate for that item id in
     * the database. For example, a spinner on "Chassis No" with value "MA3XYZ" gives "Chassis
     * Number", skips the regex check, updates database and record, returns to view mode and asks
     * the listener to fetch the lead status again.
     */
    public void saveEditedField(int position, String value, EditText editText, ImageView imageView, StockViewHolder holder) {
        VehicleDetails2 record = visibleItems.get(position);
        String fieldName = getFieldName(holder.fieldSpinner.getSelectedItem().toString());

        if (value.length() == 0) {
            AppUtils.showToastMessage(activity, "Please enter '" + fieldName + "'.");
            return;
        }

        // A duplicate stops the save and keeps edit mode, so the user can correct the value.
        if (database.isDuplicateOcrItem(record.getItemId(), fieldName, value)) {
            AppUtils.showToastMessage(activity, fieldName + " '" + value + "' is available more than once." );
            return;
        }

        if (!fieldName.equalsIgnoreCase("registration number")) {
            database.resetOcrSelection(record.getItemId(), fieldName, value);

            // The record object is shared with allItems, so these changes also show in later
            // filter results.
            visibleItems.get(position).setSelectedData(fieldName);
            visibleItems.get(position).setOutputValue(value);
            // The client name is blanked. The lead status is left unchanged, so the row keeps its
            // status layout after the refresh.
            visibleItems.get(position).setClientName("");

            editText.setEnabled(false);
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));

            // The refresh rebinds every row, which also resets the icon and field. The direct
            // resets above apply to this holder at once.
            notifyDataSetChanged();
            countView.setText("- " + String.valueOf(visibleItems.size()));
            holder.buttonOneLayout.setVisibility(View.VISIBLE);

            // Without a listener, the save ends after the local and database updates.
            if (listener == null)
                return;

            listener.onGetLeadStatus(position, visibleItems.get(position));

        } else {
            // The registration pattern is read from preferences under "registrationNoRegExp". If
            // validation fails, the validator's message is shown and nothing is stored.
            String patternString = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
            RegExpValidator validator = new RegExpValidator(patternString, "Registration Number");
            if (!validator.validate(value)) {
                AppUtils.showToastMessage(activity, validator.getMessage());
                return;
            }

            database.resetOcrSelection(record.getItemId(), fieldName, value);

            visibleItems.get(position).setSelectedData(fieldName);
            visibleItems.get(position).setOutputValue(value);
            visibleItems.get(position).setClientName("");

            editText.setEnabled(false);
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_edit));

            notifyDataSetChanged();
            countView.setText("- " + String.valueOf(visibleItems.size()));
            holder.buttonOneLayout.setVisibility(View.VISIBLE);

            if (listener == null)
                return;

            listener.onGetLeadStatus(position, visibleItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, so a search directly shrinks the list.
        return visibleItems != null ? visibleItems.size() : 0;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever a row is removed or the filter changes.
        return position;
    }


    /**
     * Finds each view once and creates one instance of each listener type for the holder's whole
     * life.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {
        private Spinner fieldSpinner;
        private EditText regNumberField;
        private EditorActionListener editorActionListener;
        private EditButtonListener editClickListener;
        private RegTextWatcher textWatcher;
        private SpinnerListener itemSelectedListener;
        private ImageView thumbImage, editImage, regEditIcon;
        private RelativeLayout mainLayout;

        private LinearLayout buttonTwoLayout, centerButton;
        private LinearLayout leftButton, rightButton;
        private TextView leftButtonText, rightButtonText;
        private LinearLayout buttonOneLayout;

        private TextView leadLabel;
        private TextView leadStatus;
        private TextView leadStatusLink;
        private TextView clientNameLabel;
        private TextView clientName;

        public StockViewHolder(final View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumbImage);
            editImage = (ImageView) itemView.findViewById(R.id.iv_edit_image);
            regEditIcon = (ImageView) itemView.findViewById(R.id.iv_edit_reg);
            regNumberField = (EditText) itemView.findViewById(R.id.edtxt_reg_number);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            fieldSpinner = (Spinner) itemView.findViewById(R.id.spinner_view);

            textWatcher = new RegTextWatcher();
            editorActionListener = new EditorActionListener();
            editClickListener = new EditButtonListener();
            itemSelectedListener = new SpinnerListener();

            // Attaching here rather than in onBindViewHolder matters because
            // addTextChangedListener adds to a list. Attaching on every bind would stack several
            // watchers on a recycled field.
            regNumberField.addTextChangedListener(textWatcher);
            regNumberField.setOnEditorActionListener(editorActionListener);
            regEditIcon.setOnClickListener(editClickListener);
            fieldSpinner.setOnItemSelectedListener(itemSelectedListener);

            buttonTwoLayout = (LinearLayout) itemView.findViewById(R.id.layout_btn_two);
            leftButton = (LinearLayout) itemView.findViewById(R.id.inqueue_left_btn);
            rightButton = (LinearLayout) itemView.findViewById(R.id.inqueue_right_btn);
            buttonOneLayout = (LinearLayout) itemView.findViewById(R.id.layout_btn_one);
            centerButton = (LinearLayout) itemView.findViewById(R.id.center_btn);

            leftButtonText = (TextView) itemView.findViewById(R.id.inqueue_txt_left_btn);
            rightButtonText = (TextView) itemView.findViewById(R.id.inqueue_txt_right_btn);

            leadLabel = (TextView) itemView.findViewById(R.id.txt_lead_label);
            leadStatus = (TextView) itemView.findViewById(R.id.txt_lead_status);
            leadStatusLink = (TextView) itemView.findViewById(R.id.txt_getlead_status_link);
            clientNameLabel = (TextView) itemView.findViewById(R.id.txt_client_name_label);
            clientName = (TextView) itemView.findViewById(R.id.txt_client_name);
        }
    }

    /**
     * Every callback receives the row's index in visibleItems and the record at that index when
     * the click happens.
     */
    public interface ItemActionListener {
        void onViewDetails(int position, VehicleDetails2 item);

        void onPreRepo(int position, VehicleDetails2 item);

        void onRepoEntry(int position, VehicleDetails2 item);

        void onDownloadRepoKit(int position, VehicleDetails2 item);

        void onUploadImages(int position, VehicleDetails2 item);

        void onPostRepo(int position, VehicleDetails2 item);

        void onGetLeadStatus(int position, VehicleDetails2 item);
    }


    /**
     * A null listener is allowed: every click handler and saveEditedField check for it and then
     * skip the callback.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only delegates to the superclass; no state is set up here.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
