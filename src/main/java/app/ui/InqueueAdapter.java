/*
 * A RecyclerView adapter that lists queued vehicle records, lets the user search them by
 * registration number or VIN, edit or delete a row's contract number, and start per-row actions.
 * The constructor and setItems fill the full list (allItems) and a shown list (visibleItems), and
 * every position used by binding, button clicks and server calls indexes visibleItems. filterItems
 * builds a new shown list on a worker thread and swaps it in on the UI thread. onBindViewHolder
 * chooses the row's buttons from requestType ("ra", "ve", "vd") and inPendingMode, and re-points
 * the holder's three reusable listeners at the bound position. The options icon and the keyboard's
 * Done/Enter end an edit through updateContractNo, a confirmed delete goes through deleteItem, and
 * both post to the server and rebind the list from the reply.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lists are kept: allItems is the full set searched by filterItems, and visibleItems is what
 * the RecyclerView shows. Every position passed around here, including the ids stored on the
 * buttons, is an index into visibleItems, so it stays valid only until the next filter or delete
 * replaces or shrinks that list.
 */
public class InqueueAdapter extends RecyclerView.Adapter<InqueueAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Shows the shown-row count as "- N". filterItems and a successful delete update it, while
     * setItems leaves it as it is.
     */
    private TextView countView;
    /**
     * Holds the delete confirmation dialog that was opened last, so that its own callbacks can
     * dismiss it.
     */
    private CommonDialog dialog;
    private List<VehicleDetails> allItems;
    private List<VehicleDetails> visibleItems;
    /**
     * May stay null. Every click handler checks for that and then does nothing.
     */
    private ActionListener listener;
    private String loginId;
    private int clientRole;
    /**
     * false gives each row the single center button (btnOneLayout), and true gives the left/right
     * pair (btnTwoLayout). Expired "vd" rows switch to the pair in either mode.
     */
    private boolean inPendingMode;
    /**
     * Compared ignoring case with "ra", "ve" and "vd". It decides the row buttons, whether the
     * contract number can be edited and the date is shown, and which date fields the server calls
     * send.
     */
    private String requestType;

    /**
     * login_id and client_role are read once here and sent with every update and delete. allItems
     * keeps the caller's list itself. visibleItems is a new list, so filtering leaves the caller's
     * list untouched.
     */
    public InqueueAdapter(Context context, List<VehicleDetails> itemsList, boolean isInPendingMode, String requestType, TextView countView) {
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        this.allItems = itemsList;
        this.context = context;
        this.inPendingMode = isInPendingMode;
        this.requestType = requestType;
        this.visibleItems = new ArrayList<>();
        this.visibleItems.addAll(itemsList);
        this.countView = countView;
    }

    /**
     * Matches ignore case. A vehicle is kept when its registration number or its VIN contains the
     * query, and the else-if adds each vehicle at most once. For example, "ka0" keeps a vehicle
     * registered "KA01AB". A null or empty query restores every item. If a getter returns null, or
     * the context is not an AppCompatActivity, the exception is caught and printed, and the shown
     * list stays as it was.
     */
    public void filterItems(final String query) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            // The result is collected in a local list and assigned only on the UI
                            // thread. The adapter therefore never reads a list that is half built,
                            // and allItems is only read here.
                            final List<VehicleDetails> filtered = new ArrayList<>();
                            if (TextUtils.isEmpty(query)) {
                                filtered.addAll(allItems);
                            } else {
                                String lowerCaseQuery = query.toLowerCase();
                                for (VehicleDetails vehicle : allItems) {
                                    String regNo = vehicle.getRegistrationNo().toLowerCase();
                                    String contractNo = vehicle.getVin().toLowerCase();

                                    if (regNo.contains(lowerCaseQuery)) {
                                        filtered.add(vehicle);
                                    } else if (contractNo.contains(lowerCaseQuery)) {
                                        filtered.add(vehicle);
                                    }
                                }
                            }
                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field gets a new list instead of being changed in place,
                                    // so lists handed out earlier by getVisibleItems keep their
                                    // old contents.
                                    visibleItems = filtered;
                                    notifyDataSetChanged();
                                    // For three matches this shows "- 3". deleteItem writes the
                                    // count in the same form.
                                    String text = "- " + String.valueOf(visibleItems.size());
                                    countView.setText(text);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's own list, not a copy. It is replaced at each filter and changed in
     * place by a delete.
     */
    public List<VehicleDetails> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Works like the constructor. The given list becomes allItems and is copied into visibleItems,
     * so any active search is dropped, and the count text is not refreshed.
     */
    public void setItems(List<VehicleDetails> itemsList) {
        this.allItems = itemsList;
        this.visibleItems = new ArrayList<>();
        this.visibleItems.addAll(itemsList);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to the parent, as RecyclerView attaches the view itself. The
        // listeners are created once per holder in ItemViewHolder.
        View v = inflater.inflate(R.layout.inqueue_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        try {
            VehicleDetails itemData = visibleItems.get(position);
            // getRegistrationNo supplies the contract number that is shown and edited, and getVin
            // supplies the registration text. updateContractNo and deleteItem send them under the
            // same meaning.
            final String contractId = itemData.getRegistrationNo();
            final String ymsId = itemData.getVehicleId();
            holder.locationText.setText(itemData.getStateCode());
            holder.regNameText.setText(itemData.getVin());
            holder.ymsIdText.setText(context.getString(R.string.id_caps) + " " + ymsId);
            String isEditable = itemData.getOdometerReading();
            // getOdometerReading carries the edit flag. Only "1", "2" and "3" on "ve" or "vd" rows
            // show the editable field. "1" gets a delete icon, "2" the overflow menu icon and "3"
            // the edit icon. OptionsClickListener picks its action from whichever icon is showing,
            // so the icon set here is the row's state.
            if ((isEditable.equalsIgnoreCase("1") || isEditable.equalsIgnoreCase("2") || isEditable.equalsIgnoreCase("3")) &&
                    (requestType.equalsIgnoreCase("ve") || requestType.equalsIgnoreCase("vd"))) {
                holder.contractIdText.setVisibility(View.GONE);
                holder.contractLayout.setVisibility(View.VISIBLE);
                holder.contractEdit.setText(contractId);
                if (isEditable.equalsIgnoreCase("1")) {
                    holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                } else if (isEditable.equalsIgnoreCase("2")) {
                    holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_vert));
                } else {
                    holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit));
                }
                // Holders are recycled, so the listeners made once in ItemViewHolder have their
                // target views and position overwritten on each bind. Rows in the else branch are
                // not re-pointed, but their field is hidden and cannot fire.
                holder.textWatcher.bind(holder.contractEdit, position);
                holder.editorListener.bind(holder.optionsIcon, holder.contractEdit, holder.editUnderline, position, isEditable);
                // The edit flag is passed as OptionsClickListener's requestType argument. Inside
                // that listener the name means "1"/"2"/"3" and not the adapter's request type.
                holder.optionsListener.bind(holder, position, isEditable);
            } else {
                holder.contractIdText.setVisibility(View.VISIBLE);
                holder.contractIdText.setText(context.getString(R.string.contract_no_caps) + " " + contractId);
                holder.contractLayout.setVisibility(View.GONE);
            }
            holder.makeText.setText(itemData.getPlateType());
            // selectedDate stays "" unless the date branch below runs. The "vd" case compares it
            // with "0000-00-00", and "" does not match. With the register pref off, an expired
            // "vd" row therefore still gets the release-letter buttons.
            String dateCode = "";
            String selectedDate = "";
            // The pref key includes the client role, so with clientRole 4 it reads
            // "is_yms_register_4". "ve" rows show getBodyType and "vd" rows show
            // getInsuranceExpiry. updateContractNo fills these from the reply's "entry_date" and
            // "exit_date".
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole)
                    && (requestType.equalsIgnoreCase("ve") || requestType.equalsIgnoreCase("vd"))) {
                if (requestType.equalsIgnoreCase("ve")) {
                    selectedDate = itemData.getBodyType();
                    dateCode = "DATE : " + selectedDate;
                } else if (requestType.equalsIgnoreCase("vd")) {
                    selectedDate = itemData.getInsuranceExpiry();
                    dateCode = "DATE : " + selectedDate;
                }
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(dateCode);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }

            String clientName = itemData.getVehicleStatus();
            // The client name line appears only when getVehicleStatus is non-empty and the
            // "is_RMS" pref is set.
            if (clientName.length() > 0 && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                holder.clientNameText.setVisibility(View.VISIBLE);
                holder.clientNameText.setText(clientName);
            } else {
                holder.clientNameText.setVisibility(View.GONE);
            }
            // This is the default layout. The expired "vd" branch can force the two-button layout
            // even outside pending mode.
            holder.btnOneLayout.setVisibility(inPendingMode ? View.GONE : View.VISIBLE);
            holder.btnTwoLayout.setVisibility(inPendingMode ? View.VISIBLE : View.GONE);
            // The button ids carry the adapter position, read back by the click listeners.
            holder.centerButton.setId(position);
            holder.leftButton.setId(position);
            holder.rightButton.setId(position);
            // An exact, case-sensitive switch. Any other value sets no button text or icon in this
            // method, although the shared listeners below are still attached.
            switch (requestType) {
                case "ra":
                    if (!inPendingMode) {
                        holder.btnOneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.btnOneText.setText(R.string.repoentry);
                    } else {
                        // Pending "ra" rows: getDealerCode is read as a forward flag,
                        // getRegistrationDate as the kit tag flag, getFuelType as the kit flag and
                        // getValuationDate as the kit name.
                        String repoKitTagFlag = itemData.getRegistrationDate();
                        String repoKitFlag = itemData.getFuelType();
                        String repoKitName = itemData.getValuationDate();
                        String forwardFlag = itemData.getDealerCode();
                        // A forward flag that is non-empty and not "2" shows one wide left button:
                        // "trace vehicle" for "0", and "request pending" for any other value. An
                        // empty flag or "2" falls through to the repo kit buttons.
                        if (!forwardFlag.isEmpty() && !forwardFlag.equalsIgnoreCase("2")) {
                            if (forwardFlag.equalsIgnoreCase("0")) {
                                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                                holder.leftButtonText.setText(R.string.trace_vehicle);
                            } else {
                                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending_grey_icon, 0, 0, 0);
                                holder.leftButtonText.setText(R.string.repo_kit_req_pending);
                            }
                            // The weight is 2.0 when the right button is hidden and 1.0 when both
                            // buttons share the row. The width of 0 lets the weight decide the
                            // size inside the horizontal LinearLayout.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                            holder.leftButton.setLayoutParams(params);
                            holder.rightButton.setVisibility(View.GONE);
                        } else {
                            // A kit tag of "0" offers the download, and any other value shows it
                            // as downloaded plus a right button. For example, tag "1", kit flag
                            // "0" and an empty name give "repo_kit_downloaded" on the left and
                            // "pre_repo" on the right.
                            if (repoKitTagFlag.equalsIgnoreCase("0")) {
                                // With a kit name of "Kit A" the label reads "Download Kit A".
                                // With an empty name it uses the download_repo_kit string.
                                String pickAction = repoKitName.isEmpty() ? context.getString(R.string.download_repo_kit) : "Download " + repoKitName;
                                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                                holder.leftButtonText.setText(pickAction);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                                holder.leftButton.setLayoutParams(params);
                                holder.rightButton.setVisibility(View.GONE);
                            } else {
                                String pickAction = repoKitName.isEmpty() ? context.getString(R.string.repo_kit_downloaded) : repoKitName + " downloaded";
                                holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                                holder.leftButtonText.setText(pickAction);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                                holder.leftButton.setLayoutParams(params);
                                holder.rightButton.setVisibility(View.VISIBLE);
                                if (repoKitFlag.equalsIgnoreCase("0")) {
                                    holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
                                    holder.rightButtonText.setText(R.string.pre_repo);
                                } else {
                                    holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                                    holder.rightButtonText.setText(R.string.repoentry);
                                }
                            }
                        }
                    }
                    break;
                case "ve":
                    if (!inPendingMode) {
                        holder.btnOneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.btnOneText.setText(R.string.vehicle_entry);
                    } else {
                        // Pending "ve" rows show only the right button, widened to 2.0, with the
                        // vehicle-entry label.
                        holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.rightButtonText.setText(R.string.vehicle_entry);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                        holder.rightButton.setLayoutParams(params);
                        holder.leftButton.setVisibility(View.GONE);
                    }
                    break;
                case "vd":
                    // getVehicleCategoryName "1" marks the row as expired. getVehicleCategoryCode
                    // "0" means the release letter is still to be downloaded, and any other value
                    // shows it as downloaded and adds a vehicle-exit button.
                    String expDate = itemData.getVehicleCategoryName();
                    String exit = itemData.getVehicleCategoryCode();
                    boolean isExpired1 = false;
                    if (expDate.equalsIgnoreCase("1")) {
                        isExpired1 = true;
                    }
                    // An expired row whose selected date is not "0000-00-00" gets the
                    // release-letter layout. Its left button calls onPrimaryAction, its right
                    // button onSecondaryAction, and the return keeps the shared listeners below
                    // from replacing them.
                    if (isExpired1 && !selectedDate.equalsIgnoreCase("0000-00-00")) {
                        holder.btnOneLayout.setVisibility(View.GONE);
                        holder.btnTwoLayout.setVisibility(View.VISIBLE);
                        holder.leftButton.setVisibility(View.VISIBLE);
                        String toVdl;
                        if (exit.equalsIgnoreCase("0")) {
                            toVdl = context.getString(R.string.download_release_letter);
                            holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                            holder.leftButtonText.setText(toVdl);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                            holder.leftButton.setLayoutParams(params);
                            holder.rightButton.setVisibility(View.GONE);
                        } else {
                            toVdl = context.getString(R.string.release_letter_downloaded);
                            holder.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                            holder.leftButtonText.setText(toVdl);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                            holder.leftButton.setLayoutParams(params);
                            holder.rightButton.setVisibility(View.VISIBLE);
                            holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                            holder.rightButtonText.setText(R.string.vehicle_exit);
                        }
                        holder.leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    VehicleDetails itemData = visibleItems.get(v.getId());
                                    listener.onPrimaryAction(itemData);
                                }
                            }
                        });
                        holder.rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    VehicleDetails itemData = visibleItems.get(v.getId());
                                    listener.onSecondaryAction(itemData);
                                }
                            }
                        });
                        return;
                    }
                    holder.btnOneLayout.setVisibility(inPendingMode ? View.GONE : View.VISIBLE);
                    holder.btnTwoLayout.setVisibility(inPendingMode ? View.VISIBLE : View.GONE);
                    if (!inPendingMode) {
                        holder.btnOneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.btnOneText.setText(R.string.vehicle_exit);
                    } else {
                        holder.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.valuate_icon, 0, 0, 0);
                        holder.rightButtonText.setText(R.string.vehicle_exit);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                        holder.rightButton.setLayoutParams(params);
                        // The button is made visible again here, because an earlier expired-row
                        // bind of this recycled holder may have hidden it.
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.leftButton.setVisibility(View.GONE);
                    }
                    break;
            }
            // Shared listeners: the center and right buttons call onSecondaryAction and the left
            // button calls onTertiaryAction. Each looks up its item from the view id, so the
            // button ids must hold the bound position.
            holder.centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        VehicleDetails itemData = visibleItems.get(v.getId());
                        listener.onSecondaryAction(itemData);
                    }
                }
            });
            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        VehicleDetails itemData = visibleItems.get(v.getId());
                        listener.onTertiaryAction(itemData);
                    }
                }
            });
            holder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        VehicleDetails itemData = visibleItems.get(v.getId());
                        listener.onSecondaryAction(itemData);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reports 0 when visibleItems is null.
        return (visibleItems != null) ? visibleItems.size() : 0;
    }

    @Override
    public long getItemId(int pos) {
        // Uses the position as the id, so an item's id changes whenever a filter or delete moves
        // it.
        return pos;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the row views once. The watcher, the editor listener and the options click listener
     * are created and attached a single time per holder, then re-pointed by bind on each
     * onBindViewHolder, so recycling never stacks a second copy on the same view.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout centerButton, leftButton, rightButton;
        private LinearLayout contractLayout, btnOneLayout, btnTwoLayout;
        private TextView clientNameText, contractIdText, regNameText, locationText;
        private TextView ymsIdText;
        private TextView makeText;
        private TextView btnOneText;
        private TextView leftButtonText, rightButtonText;
        private EditText contractEdit;
        private TextView dateText;
        private View editUnderline;
        private ImageView  optionsIcon;
        private ContractNoWatcher textWatcher;
        private ContractEditListener editorListener;
        private OptionsClickListener optionsListener;

        private ItemViewHolder(View v) {
            super(v);
            contractIdText = v.findViewById(R.id.txt_contract_id);
            regNameText = v.findViewById(R.id.txt_reg_name);
            locationText = v.findViewById(R.id.txt_location);
            ymsIdText = v.findViewById(R.id.txt_yms_id);
            dateText = v.findViewById(R.id.txt_date);
            makeText = v.findViewById(R.id.txt_make);
            btnOneLayout = v.findViewById(R.id.layout_btn_one);
            centerButton = v.findViewById(R.id.center_btn);
            btnOneText = v.findViewById(R.id.inqueue_text_btn_one);
            btnTwoLayout = v.findViewById(R.id.layout_btn_two);
            leftButton = v.findViewById(R.id.inqueue_left_btn);
            rightButton = v.findViewById(R.id.inqueue_right_btn);
            leftButtonText = v.findViewById(R.id.inqueue_txt_left_btn);
            rightButtonText = v.findViewById(R.id.inqueue_txt_right_btn);
            contractLayout = v.findViewById(R.id.layout_contract);
            contractEdit = v.findViewById(R.id.edtxt_contract_no);
            editUnderline = v.findViewById(R.id.edtxt_underline);
            optionsIcon = v.findViewById(R.id.iv_item_options);
            clientNameText = v.findViewById(R.id.client_name_txt);
            textWatcher = new ContractNoWatcher();
            editorListener = new ContractEditListener();
            optionsListener = new OptionsClickListener();
            contractEdit.addTextChangedListener(textWatcher);
            contractEdit.setOnEditorActionListener(editorListener);
            optionsIcon.setOnClickListener(optionsListener);
        }
    }

    /**
     * Acts on the icon currently showing. The overflow icon opens an edit/delete menu, the tick
     * commits an edit, the delete icon asks for confirmation, and the edit icon enters edit mode.
     * Icons are told apart by comparing ConstantState with a drawable freshly loaded from the same
     * resource.
     */
    private class OptionsClickListener implements View.OnClickListener {

        private ItemViewHolder holder;
        private int position;
        /**
         * Holds the row's edit flag ("1", "2" or "3") and hides the adapter's request type of the
         * same name.
         */
        private String requestType;

        private OptionsClickListener() {
        }

        private void bind (ItemViewHolder holder, int position, String requestType) {
            this.holder = holder;
            this.position = position;
            this.requestType = requestType;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_item_options) {
                if (holder.optionsIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(context, R.drawable.ic_more_vert).getConstantState()) {
                    final MenuBuilder menuBuilder = new MenuBuilder(context);
                    MenuInflater inflater = new MenuInflater(context);
                    inflater.inflate(R.menu.menu_inqueue_item, menuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
                    optionsMenu.setForceShowIcon(true);
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            int itemId = item.getItemId();
                            // "Edit" turns the icon into a tick, shows the underline, enables the
                            // field and forces the soft keyboard open. A tap on the tick then
                            // takes the commit branch below.
                            if (itemId == R.id.action_edit) {
                                holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
                                holder.editUnderline.setVisibility(View.VISIBLE);
                                holder.contractEdit.setEnabled(true);
                                holder.contractEdit.requestFocus();
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            } else if (itemId == R.id.action_delete) {
                                // The position stays captured until "Ok" is pressed. deleteItem
                                // acts on whatever item is at that index in visibleItems at that
                                // time.
                                dialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, context.getString(R.string.app_name),
                                        "Delete Contract No '" + visibleItems.get(position).getRegistrationNo() + "'.",
                                        "Cancel", "Ok", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        dialog.dismiss();
                                        deleteItem(position);
                                    }

                                    @Override
                                    public void onNegative() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }
                    });
                    // The popup opens anchored to the icon, with an x offset of 0 and a y offset
                    // of the icon's top within its parent.
                    optionsMenu.show(0, v.getTop());
                } else if (holder.optionsIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(context, R.drawable.ic_tick).getConstantState()) {
                    String tickedRequest = requestType;
                    // Flag "2" goes back to the overflow icon so the menu can be reached again,
                    // and other flags go back to the edit icon. Flag "1" rows never show the tick,
                    // because their icon is the delete icon.
                    if (tickedRequest.equalsIgnoreCase("2")) {
                        holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_vert));
                    } else {
                        holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit));
                    }
                    holder.editUnderline.setVisibility(View.GONE);
                    holder.contractEdit.setEnabled(false);
                    final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the field's window token before the value is
                    // compared.
                    inputManager.hideSoftInputFromWindow(holder.contractEdit.getWindowToken(), 0);
                    VehicleDetails prevItemData = visibleItems.get(position);
                    String prevContractNo = prevItemData.getRegistrationNo();
                    String newContractNo = holder.contractEdit.getText().toString().trim();
                    // The compare ignores case, so "ab-12" against a stored "AB-12" sends no
                    // request. The watcher uppercases typed text anyway.
                    if (!prevContractNo.equalsIgnoreCase(newContractNo)) {
                        updateContractNo(position, newContractNo, holder.contractEdit);
                    }
                } else if (holder.optionsIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(context, R.drawable.ic_delete).getConstantState()) {
                    // This is the same confirmation as the menu's delete item, used for flag "1"
                    // rows, whose icon starts as the delete icon.
                    dialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, context.getString(R.string.app_name),
                            "Delete Contract No '" + visibleItems.get(position).getRegistrationNo() + "'.",
                            "Cancel", "Ok", new CommonDialog.OnYesNoListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            deleteItem(position);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (holder.optionsIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(context, R.drawable.ic_edit).getConstantState()) {
                    holder.optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
                    holder.editUnderline.setVisibility(View.VISIBLE);
                    holder.contractEdit.setEnabled(true);
                    holder.contractEdit.requestFocus();
                    InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }

    /**
     * Ends an edit from the keyboard: either an Enter key event or the IME Done action. It
     * disables the field, restores the icon and sends a changed value like the tick path does, but
     * leaves the keyboard as it is.
     */
    private class ContractEditListener implements TextView.OnEditorActionListener {

        private EditText contractEdit;
        private View editUnderline;
        private int position;
        private ImageView optionsIcon;
        private String requestType;

        private ContractEditListener() {
        }

        private void bind(ImageView optionsIcon, EditText contractEdit, View editUnderline, int position, String requestType) {
            this.contractEdit = contractEdit;
            this.editUnderline = editUnderline;
            this.position = position;
            this.optionsIcon = optionsIcon;
            this.requestType = requestType;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // By Java precedence this reads (event non-null and Enter) or Done. The method returns
            // true for any match, even when the view is not the contract field, so the action
            // counts as consumed.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                if (v.getId() == R.id.edtxt_contract_no) {
                    contractEdit.setEnabled(false);
                    // requestType here is the edit flag from bind: "2" brings back the overflow
                    // icon, and other values bring back the edit icon.
                    String isEditable = requestType;
                    if (isEditable.equalsIgnoreCase("2")) {
                        optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_vert));
                    } else {
                        optionsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit));
                    }
                    editUnderline.setVisibility(View.GONE);
                    VehicleDetails prevItemData = visibleItems.get(position);
                    String prevContractNo = prevItemData.getRegistrationNo();
                    String newContractNo = contractEdit.getText().toString().trim();
                    if (!prevContractNo.equalsIgnoreCase(newContractNo)) {
                        updateContractNo(position, newContractNo, contractEdit);
                    }
                }
                return true;
            }
            return false; // pass on to other listeners.
        }
    }

    /**
     * Keeps the contract field to letters, digits and hyphens in upper case. Its target field is
     * null until the first bind, and until then both callbacks return at once.
     */
    private class ContractNoWatcher implements TextWatcher {

        private int position;
        private EditText contractEdit;

        private ContractNoWatcher() {
        }

        private void bind(EditText contractEdit, int position) {
            this.contractEdit = contractEdit;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (contractEdit == null) return;
            if ((contractEdit.getText().hashCode() == s.hashCode()) && (s.hashCode() == contractEdit.getText().hashCode())) {
                String contractNo = contractEdit.getText().toString();
                // Validation runs only when text grew (before < count). When a character outside
                // letters, digits and hyphen is found, every such character is dropped, so "A#B1"
                // becomes "AB1".
                if (before < count) {
                    Pattern alphaNumericRegex = Pattern.compile("[A-Za-z0-9-]");
                    for (int i = 0; i < contractNo.length(); i++) {
                        String charTyped = String.valueOf(s.charAt(i));
                        boolean check = alphaNumericRegex.matcher(charTyped).matches();
                        if (!check) {
                            // Detaching the watcher during setText keeps the replacement from
                            // re-entering onTextChanged. The cursor is then moved to the end of
                            // the shortened text.
                            contractEdit.removeTextChangedListener(this);
                            contractEdit.setText(contractNo.replaceAll("[^A-Za-z0-9-]", ""));
                            contractEdit.addTextChangedListener(this);
                            contractEdit.setSelection(contractEdit.getText().length());
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (contractEdit == null) return;
            if ((contractEdit.getText().hashCode() == editable.hashCode()) && (editable.hashCode() == contractEdit.getText().hashCode())) {
                // The watcher stays attached here, so setText calls it again. On that second pass
                // the text is already upper case, no further setText runs, and the loop ends. For
                // example, "ab1" becomes "AB1" after one round.
                if (!editable.toString().equals(editable.toString().toUpperCase())) {
                    contractEdit.setText(editable.toString().toUpperCase());
                }
                // The cursor is moved to the end on every change, so typing always adds at the end
                // of the text.
                contractEdit.setSelection(contractEdit.getText().length());
            }
        }
    }

    /**
     * The row buttons call these. onPrimaryAction comes only from the left button of an expired
     * "vd" row, onSecondaryAction from the center or right button, and onTertiaryAction from the
     * shared left-button listener.
     */
    public interface ActionListener {
        void onPrimaryAction(VehicleDetails itemData);

        void onSecondaryAction(VehicleDetails itemData);

        void onTertiaryAction(VehicleDetails itemData);
    }

    /**
     * Posts "assetRegisterEdit" with the row's id, the user and client ids from the constructor,
     * the request type, two date fields, the registration and the old contract number, and the new
     * one under "updated_contract_no". On success the reply overwrites the vehicle, and on failure
     * the field is reset.
     */
    private void updateContractNo(final int position, final String updatedContractNo, final EditText contractEdit) {
        // The reply updates this vehicle, wherever a search has moved its row by then.
        final VehicleDetails vehicle = visibleItems.get(position);
        String entryData = "";
        String exitData = "";
        // "ve" sends getBodyType and getInsuranceCompany, which the reply fills from entry_date
        // and entry_time. Any other type sends getInsuranceExpiry and getRoadTaxExpiry, which it
        // fills from exit_date and exit_time.
        if (requestType.equalsIgnoreCase("ve")) {
            entryData = vehicle.getBodyType();
            exitData = vehicle.getInsuranceCompany();
        } else {
            entryData = vehicle.getInsuranceExpiry();
            exitData = vehicle.getRoadTaxExpiry();
        }
        final String entryDateTime = entryData;
        final String exitDateTime = exitData;
        final String ymsId = vehicle.getVehicleId();
        try {
            // Without a network a toast is shown and no request is made. The field keeps the typed
            // text, and the stored number stays unchanged.
            if (NetworkUtils.isNetworkAvailable(context)) {
                HashMap<String, String> dataPairs = new HashMap<>();
                dataPairs.put("yms_id", ymsId);
                dataPairs.put("user_id", loginId);
                dataPairs.put("client_id", String.valueOf(clientRole));
                dataPairs.put("req_type", requestType);
                dataPairs.put("e_e_date", entryDateTime);
                dataPairs.put("e_e_time", exitDateTime);
                dataPairs.put("reg_no", vehicle.getVin());
                dataPairs.put("contract_no", vehicle.getRegistrationNo());
                dataPairs.put("updated_contract_no", updatedContractNo);
                JsonRequestTask jsonRequestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String responseStatus = response.getString("response_status");
                            if (responseStatus.equalsIgnoreCase("TRUE")) {
                                JSONObject itemObj = response.getJSONObject("leadInfo");
                                // getString on "yms_id", "contract_no" and "report_status" throws
                                // JSONException when the key is missing. The catch then prints it,
                                // keeps the setters already applied and skips the rebind. Keys
                                // read with has() fall back to "", "0" or "NA", and optString
                                // gives "" when absent.
                                vehicle.setVehicleId(itemObj.getString("yms_id"));
                                vehicle.setRegistrationNo(itemObj.getString("contract_no"));
                                vehicle.setVin(itemObj.has("reg_no") ? itemObj.getString("reg_no") : "");
                                vehicle.setSeatingCapacity(itemObj.has("year") ? itemObj.getInt("year") : 0);
                                vehicle.setPlateType(itemObj.has("make") ? itemObj.getString("make") : "");
                                vehicle.setGrossWeight(itemObj.has("model") ? itemObj.getString("model") : "");
                                vehicle.setCylinderCount(itemObj.has("variant") ? itemObj.getString("variant") : "");
                                vehicle.setStateCode(itemObj.has("location") ? itemObj.getString("location") : "");
                                vehicle.setImportDate(itemObj.has("branch_code") ? itemObj.getString("branch_code") : "");
                                vehicle.setInsuranceType(itemObj.has("chassis_no") ? itemObj.getString("chassis_no") : "");
                                vehicle.setMaintenanceDate(itemObj.has("engine_no") ? itemObj.getString("engine_no") : "");
                                vehicle.setLastServiceDate(itemObj.getString("report_status"));
                                vehicle.setMileage(itemObj.has("customer_name") ? itemObj.getString("customer_name") : "");
                                // A missing "leadDateTime" passes "NA" into formatDateString.
                                String inspectionDate = itemObj.has("leadDateTime") ? itemObj.getString("leadDateTime") : "NA";
                                vehicle.setInspectionDate(AppUtils.formatDateString(inspectionDate));
                                vehicle.setOwnerPhone(itemObj.has("no_of_days") ? itemObj.getString("no_of_days") : "0");
                                vehicle.setOwnerEmail(itemObj.has("repo_release_date") ? itemObj.getString("repo_release_date") : "NA");
                                vehicle.setEngineCode(itemObj.has("charges_per_day") ? itemObj.getString("charges_per_day") : "0");
                                vehicle.setExportStatus(itemObj.has("max_charge") ? itemObj.getString("max_charge") : "0");
                                vehicle.setImageUrl(itemObj.has("advance_paid") ? itemObj.getString("advance_paid") : "0");
                                // The inspection status is set to "0" on every successful update,
                                // whatever the reply holds.
                                vehicle.setInspectionStatus("0");
                                vehicle.setAccidentStatus(itemObj.has("rfid_status") ? itemObj.getString("rfid_status") : "");
                                vehicle.setNotes(itemObj.optString("kycStatus"));
                                vehicle.setRemarks(itemObj.optString("kycType"));
                                vehicle.setCustomField(itemObj.optString("kycNumber"));
                                vehicle.setSequenceNo(itemObj.optString("kycDocUrl"));
                                vehicle.setOwnerName(itemObj.optString("waiver_amount"));
                                vehicle.setRegistrationDate(itemObj.optString("repo_kit"));
                                vehicle.setExpiryDate(itemObj.optString("repo_kit_url"));
                                vehicle.setFuelType(itemObj.optString("repo_status"));
                                vehicle.setSeatCount(AppUtils.formatDateOrNA(itemObj.optString("pre_repo_police_date")));
                                vehicle.setEngineNumber(itemObj.optString("vehicle_category"));
                                vehicle.setBodyType(itemObj.optString("entry_date"));
                                vehicle.setInsuranceCompany(itemObj.optString("entry_time"));
                                vehicle.setInsuranceExpiry(itemObj.optString("exit_date"));
                                vehicle.setRoadTaxExpiry(itemObj.optString("exit_time"));
                                // "addOnOptions" becomes getOdometerReading(), which
                                // onBindViewHolder uses to choose the icon and editability.
                                // The rebind then shows the row with it.
                                vehicle.setOdometerReading(itemObj.optString("addOnOptions"));
                                // Rebinds every row, so the new number, the edit flag and the date
                                // all show.
                                notifyDataSetChanged();
                            } else {
                                // When the status is not "TRUE", the field goes back to the stored
                                // contract number, and the rebind gives each row its own number
                                // should a search have given the field another row meanwhile.
                                // The toast shows the server "message", or a fixed text when
                                // that is empty.
                                contractEdit.setText(vehicle.getRegistrationNo());
                                notifyDataSetChanged();
                                String errMsg = response.optString("message");
                                AppUtils.showToastMessage(context, errMsg.isEmpty() ? "Contract No update failed! Try again." : errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On a transport error only the error text is shown. The field keeps the
                        // typed value, and the stored number stays unchanged.
                        AppUtils.showToastMessage(context, error);
                    }
                }, dataPairs, NativeLib.getAdminUrl(1), "assetRegisterEdit", "POST", false, false);
                jsonRequestTask.execute();
            } else {
                AppUtils.showToastResource(context, R.string.network_request);
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    /**
     * Posts "assetRegisterDelete" with the same fields as updateContractNo except
     * "updated_contract_no", choosing the date pair by request type in the same way. The item is
     * looked up at the position given when the dialog was confirmed.
     */
    private void deleteItem(final int position) {
        String entryData = "";
        String exitData = "";
        if (requestType.equalsIgnoreCase("ve")) {
            entryData = visibleItems.get(position).getBodyType();
            exitData = visibleItems.get(position).getInsuranceCompany();
        } else {
            entryData = visibleItems.get(position).getInsuranceExpiry();
            exitData = visibleItems.get(position).getRoadTaxExpiry();
        }
        final String entryDateTime = entryData;
        final String exitDateTime = exitData;
        final String ymsId = visibleItems.get(position).getVehicleId();
        try {
            // Without a network a toast is shown and nothing is removed.
            if (NetworkUtils.isNetworkAvailable(context)) {
                HashMap<String, String> dataPairs = new HashMap<>();
                dataPairs.put("yms_id", ymsId);
                dataPairs.put("user_id", loginId);
                dataPairs.put("client_id", String.valueOf(clientRole));
                dataPairs.put("req_type", requestType);
                dataPairs.put("e_e_date", entryDateTime);
                dataPairs.put("e_e_time", exitDateTime);
                dataPairs.put("reg_no", visibleItems.get(position).getVin());
                dataPairs.put("contract_no", visibleItems.get(position).getRegistrationNo());
                JsonRequestTask jsonRequestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String responseStatus = response.getString("response_status");
                            if (responseStatus.equalsIgnoreCase("TRUE")) {
                                // The entry leaves both visibleItems and allItems, so filterItems
                                // does not bring it back. The count text is
                                // refreshed in the same "- N" form as filterItems.
                                allItems.remove(visibleItems.remove(position));
                                notifyDataSetChanged();
                                String text = "- " + String.valueOf(visibleItems.size());
                                countView.setText(text);
                            }
                            // "response_message" is shown after a success and after a failure
                            // alike. The list changes only when the status is "TRUE".
                            String errMsg = response.optString("response_message");
                            AppUtils.showToastMessage(context, errMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Only the error text is shown, and the row stays in both lists.
                        AppUtils.showToastMessage(context, error);
                    }
                }, dataPairs, NativeLib.getAdminUrl(1), "assetRegisterDelete", "POST", false, false);
                jsonRequestTask.execute();
            } else {
                AppUtils.showToastResource(context, R.string.network_request);
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }
}
