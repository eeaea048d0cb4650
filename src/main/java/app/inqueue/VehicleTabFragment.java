/*
 * Hosts a two-page ViewPager whose page 0 is the vehicle entry side (request type "ve") and page 1
 * the exit side ("vd"), with two tab TextViews that mirror and drive the selected page. The
 * fragmentPosition argument picks which list fragment class fills both pages. onCreateView builds
 * that two-item list before initViews hands it to TabPagerAdapter, and the outer fragment and the
 * adapter hold the same list, so a slot replaced by the adapter is what the page-selection code
 * casts next. The adapter's getItem builds each page's arguments, including an isLoad flag derived
 * from per-role permission preferences and the starting page. For screen types 1 and 20,
 * StatusCallback swaps a page between its list fragment and an ExitFormFragment, and
 * getItemPosition compares each page's stored "position" argument against the list to drop stale
 * pages.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;

import java.util.ArrayList;
import java.util.List;

import util.PrefHelper;

public class VehicleTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Reused scratch bundle: onCreateView points it at this fragment's arguments, then getItem and
     * both page-selection methods replace it with a fresh bundle each time they build a page's
     * arguments, so its contents reflect whichever ran last.
     */
    private Bundle args;
    private Context context;
    private String loginId;
    private ViewPager viewPager;
    /**
     * Page the pager opened on, 0 for entry or 1 for exit, taken from the "view_pos" argument; it
     * is set only in initViews, so later swipes do not change it, and getItem uses it to decide
     * which page starts loading.
     */
    private int currentPosition;
    /**
     * Screen type from the "fragmentPosition" argument, 0 when absent; 1, 2, 3, 4, 16 and 20
     * choose the page fragment class, and only 1 and 20 let StatusCallback swap a page for an exit
     * form.
     */
    private int fragmentPosition;
    /**
     * Role number read from preferences and appended to keys such as "entry_permission_", so each
     * role has its own settings; e.g. role 3 reads "entry_permission_3".
     */
    private int clientRole;
    /**
     * Index 0 is the entry page and index 1 the exit page; the adapter holds this same list
     * object, so replacements made by StatusCallback are seen here.
     */
    private List<Fragment> fragments;
    private TextView entryTab, exitTab;
    /**
     * Its callback field is called directly by the page-selection methods to take a page away from
     * the exit form.
     */
    protected TabPagerAdapter adapter;

    /**
     * Rebuilds the entry page's arguments (req_type "ve") and hands them to the fragment now in
     * slot 0 through the setter its class offers, chosen by screen type rather than by page index.
     * For type 1 the direct-entry permission rules decide isLoad, and for types 1 and 20 a slot 0
     * holding the exit form is handed to the callback so the list fragment comes back.
     */
    private void onEntryPageSelected(int position) {

        // Written on every page change to record the page that is showing.
        PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
        // The tab views are plain TextViews, so their selected state is set by hand to match the
        // page.
        entryTab.setSelected(true);
        exitTab.setSelected(false);

        args = new Bundle();
        args.putString("login_id", loginId);
        args.putString("req_type", "ve");
        // Default for every type; only the type 1 branch can turn it off.
        args.putBoolean("isLoad", true);
        switch (position) {
            case 1:
                int permissionType;
                // After a swap slot 0 may hold an ExitFormFragment instead, so each action here is
                // guarded by an instanceof check.
                if (fragments.get(0) instanceof InQueueFragment) {
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientRole)) {
                        permissionType = PrefHelper.getIntPref(AppConfig.getInstance(), "entry_permission_" + clientRole);
                        args.putInt("permission_type", permissionType);
                        // isLoad is false only when direct entry is on, the role's entry
                        // permission is non-zero and the role is not YMS-registered; e.g.
                        // permission 2 with is_yms_register false gives false, while permission 0
                        // gives true whatever the registration flag.
                        if (permissionType != 0 && !PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole)) {
                            args.putBoolean("isLoad", false);
                        } else {
                            args.putBoolean("isLoad", true);
                        }
                    } else {
                        args.putBoolean("isLoad", true);
                    }
                    // Re-selection sends an empty register_data, unlike getItem, which passes the
                    // callback's last data for this page.
                    args.putString("register_data", "");
                    ((InQueueFragment) fragments.get(0)).initState(args);
                }
                if (fragments.get(0) instanceof ExitFormFragment) {
                    // onResult("ve", "") replaces the exit form in slot 0 with a new
                    // InQueueFragment and calls notifyDataSetChanged, so returning to the entry
                    // tab leaves the form.
                    adapter.callback.onResult("ve", "");
                }
                break;
            // Types 2, 3, 4 and 16 are never swapped by StatusCallback, so slot 0 still holds the
            // class created in onCreateView and the cast needs no check.
            case 2:
                ((CompleteFragment) fragments.get(0)).applyArguments(args);
                break;
            case 3:
                ((PendingLeadsFragment) fragments.get(0)).restoreArguments(args);
                break;
            case 4:
                ((CompareLeadsFragment) fragments.get(0)).readArguments(args);
                break;
            case 16:
                ((NonYmsFragment) fragments.get(0)).readArguments(args);
                break;
            // Same pattern as type 1 but with no permission check, so isLoad stays true.
            case 20:
                if (fragments.get(0) instanceof AuditPendingFragment) {
                    ((AuditPendingFragment) fragments.get(0)).updateArguments(args);
                }
                if (fragments.get(0) instanceof ExitFormFragment) {
                    adapter.callback.onResult("ve", "");
                }

        }
    }

    /**
     * Mirror of onEntryPageSelected for the exit page: req_type "vd", slot 1, and the role's
     * release-request preferences in place of the direct-entry ones.
     */
    private void onExitPageSelected(int position) {
        PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 1);
        entryTab.setSelected(false);
        exitTab.setSelected(true);

        args = new Bundle();
        args.putString("login_id", loginId);
        args.putString("req_type", "vd");
        args.putBoolean("isLoad", true);
        switch (position) {
            case 1:
                int permissionType;
                if (fragments.get(1) instanceof InQueueFragment) {
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientRole)) {
                        permissionType = PrefHelper.getIntPref(AppConfig.getInstance(), "release_request_permission_" + clientRole);
                        args.putInt("permission_type", permissionType);
                        // Written the other way round but with the same rule as the entry side:
                        // isLoad is true when the permission is 0 or the role is YMS-registered;
                        // e.g. permission 1 and not registered gives false.
                        if (permissionType == 0 || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole)) {
                            args.putBoolean("isLoad", true);
                        } else {
                            args.putBoolean("isLoad", false);
                        }
                    } else {
                        args.putBoolean("isLoad", true);
                    }
                    args.putString("register_data", "");
                    ((InQueueFragment) fragments.get(1)).initState(args);
                }
                if (fragments.get(1) instanceof ExitFormFragment) {
                    // Puts a new InQueueFragment in slot 1 whose own arguments already carry
                    // isLoad true.
                    adapter.callback.onResult("vd", "");
                }
                break;
            case 2:
                ((CompleteFragment) fragments.get(1)).applyArguments(args);
                break;
            case 3:
                ((PendingLeadsFragment) fragments.get(1)).restoreArguments(args);
                break;
            case 4:
                ((CompareLeadsFragment) fragments.get(1)).readArguments(args);
                break;
            case 16:
                ((NonYmsFragment) fragments.get(1)).readArguments(args);
                break;
            case 20:
                if (fragments.get(1) instanceof AuditPendingFragment) {
                    ((AuditPendingFragment) fragments.get(1)).updateArguments(args);
                }
                if (fragments.get(1) instanceof ExitFormFragment) {
                    adapter.callback.onResult("vd", "");
                }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Order matters: fragments must exist before initViews because the adapter is created there
     * with that list, and the page listener is added only after initViews, so the setCurrentItem
     * call there does not run the page-selection methods for the starting page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);

        args = getArguments();

        // loginId stays null when the argument is missing; it is copied into every page bundle.
        if (args != null && args.containsKey("login_id")) {
            loginId = args.getString("login_id");
        }

        if (args != null && args.containsKey("fragmentPosition")) {
            // Without the key, fragmentPosition keeps its int default of 0.
            fragmentPosition = args.getInt("fragmentPosition", 0);
        }

        // Read once here; a role change in preferences takes effect only when the view is created
        // again.
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");

        // Each screen type shows the same fragment class on the entry and the exit tab
        switch (fragmentPosition) {
            // Types 1 and 20 start with the list fragment on both pages; StatusCallback may later
            // replace either slot with an ExitFormFragment.
            case 1:
                fragments = new ArrayList<>();
                fragments.add(new InQueueFragment());
                fragments.add(new InQueueFragment());
                break;
            case 16:
                fragments = new ArrayList<>();
                fragments.add(new NonYmsFragment());
                fragments.add(new NonYmsFragment());
                break;
            case 2:
                fragments = new ArrayList<>();
                fragments.add(new CompleteFragment());
                fragments.add(new CompleteFragment());
                break;
            case 3:
                fragments = new ArrayList<>();
                fragments.add(new PendingLeadsFragment());
                fragments.add(new PendingLeadsFragment());
                break;
            case 4:
                fragments = new ArrayList<>();
                fragments.add(new CompareLeadsFragment());
                fragments.add(new CompareLeadsFragment());
                break;
            case 20:
                fragments = new ArrayList<>();
                fragments.add(new AuditPendingFragment());
                fragments.add(new AuditPendingFragment());
                break;
        }

        initViews(view);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is the page index, while the called methods receive fragmentPosition,
                // the screen type, which their switches test.
                switch (position) {
                    case 0:
                        onEntryPageSelected(fragmentPosition);
                        break;
                    case 1:
                        onExitPageSelected(fragmentPosition);
                        break;
                }
            }
        });

        // Both tabs share onClick, which tells them apart by view id.
        entryTab.setOnClickListener(this);
        exitTab.setOnClickListener(this);

        return view;
    }

    /**
     * Finds the pager and tab views, attaches the adapter over the shared list and opens the pager
     * on the page given by "view_pos".
     */
    private void initViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        entryTab = view.findViewById(R.id.txt_vehicle_entry);
        exitTab = view.findViewById(R.id.txt_vehicle_exit);

        // The adapter keeps this exact list reference, which the swap logic in StatusCallback and
        // the casts in the page-selection methods rely on.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // A missing key means the entry page, and any value other than 0 highlights the exit tab.
        currentPosition = args.containsKey("view_pos") ? args.getInt("view_pos") : 0;
        if (currentPosition == 0) {
            entryTab.setSelected(true);
            exitTab.setSelected(false);
        } else {
            entryTab.setSelected(false);
            exitTab.setSelected(true);
        }
        // Runs before the page listener is registered, so the starting page gets its arguments
        // only from getItem.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Moving to the other page fires onPageSelected, which writes "view_pos" and rebuilds that
     * page's arguments too; tapping the tab of the page already shown moves nothing and only
     * writes the preference.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_vehicle_entry:
                viewPager.setCurrentItem(0);
                PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
                break;

            case R.id.txt_vehicle_exit:
                viewPager.setCurrentItem(1);
                PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 1);
                break;

            default:
                break;
        }
    }

    /**
     * Serves the two fragments from the shared list, reading the outer fragment's loginId,
     * fragmentPosition, clientRole and currentPosition and writing the outer args field as it
     * builds each page's bundle.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fragmentManager = fm;
        }

        private List<Fragment> fragments;
        private androidx.fragment.app.FragmentManager fragmentManager;
        /**
         * One callback instance per adapter, registered on whichever list or form fragment getItem
         * serves for types 1 and 20.
         */
        StatusCallback callback = new StatusCallback();

        @Override
        public int getCount() {
            // Two for every screen type built in onCreateView.
            return fragments.size();
        }

        /**
         * Called by FragmentStatePagerAdapter when it needs a page it does not hold; it writes a
         * fresh bundle onto the list's fragment and returns that same fragment, so fragments
         * created by StatusCallback get their full arguments here.
         */
        @Override
        public Fragment getItem(int position) {
            Log.e("getItem called", "" + position);
            switch (position) {
                case 0:
                    args = new Bundle();
                    args.putString("login_id", loginId);
                    args.putString("req_type", "ve");
                    args.putInt("position", 0);
                    // Type 1: the slot may hold the list fragment or, after a swap, the exit form,
                    // and each gets the callback and its own argument keys.
                    if (fragmentPosition == 1) {
                        if (fragments.get(position) instanceof InQueueFragment) {
                            int permissionType;
                            ((InQueueFragment) fragments.get(position)).setListener(callback);
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientRole)) {
                                permissionType = PrefHelper.getIntPref(AppConfig.getInstance(), "entry_permission_" + clientRole);
                                args.putInt("permission_type", permissionType);
                                if (permissionType == 0 || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole)) {
                                    args.putBoolean("isLoad", true);
                                } else {
                                    args.putBoolean("isLoad", false);
                                }
                            } else {
                                args.putBoolean("isLoad", true);
                            }
                            // action names the page last toggled, so its data goes to this page
                            // only if that toggle was for the entry page ("ve").
                            if (callback.action.equalsIgnoreCase("ve")) {
                                args.putString("register_data", callback.data);
                            }
                        }
                        if (fragments.get(position) instanceof ExitFormFragment) {
                            ((ExitFormFragment) fragments.get(position)).setResultListener(callback);
                            args.putString("login_id", loginId);
                            args.putInt("view_pos", 0);
                            args.putBoolean("from_inqueue", true);
                            // E.g. after the list calls onResult("ve", d), slot 0 holds a new
                            // ExitFormFragment and this call hands it inqueue_data d.
                            if (callback.action.equalsIgnoreCase("ve")) {
                                args.putString("inqueue_data", callback.data);
                            }
                        }
                    } else if (fragmentPosition == 20) {
                        if (fragments.get(position) instanceof AuditPendingFragment) {
                            ((AuditPendingFragment) fragments.get(position)).setActionListener(callback);
                            // Loads only when the pager opened on the entry page (currentPosition
                            // 0).
                            args.putBoolean("isLoad", currentPosition != 0 ? false : true);
                            if (callback.action.equalsIgnoreCase("ve")) {
                                args.putString("register_data", callback.data);
                            }
                        }
                        if (fragments.get(position) instanceof ExitFormFragment) {
                            ((ExitFormFragment) fragments.get(position)).setResultListener(callback);
                            args.putString("login_id", loginId);
                            args.putInt("view_pos", 0);
                            args.putBoolean("from_auditPending", true);
                            if (callback.action.equalsIgnoreCase("ve")) {
                                args.putString("auditPending_data", callback.data);
                            }
                        }
                    } else {
                        // Other types: the page the pager opened on loads, the other page does
                        // not.
                        if (currentPosition != 0) {
                            args.putBoolean("isLoad", false);
                        } else {
                            args.putBoolean("isLoad", true);
                        }
                    }
                    // The same bundle carries the "position" value that getItemPosition() reads back later.
                    fragments.get(position).setArguments(args);
                    break;
                // Exit page: same structure as case 0 with "vd" keys, except that isLoad can also
                // come from the fragment's earlier arguments.
                case 1:
                    args = new Bundle();
                    args.putString("login_id", loginId);
                    args.putString("req_type", "vd");
                    args.putInt("position", 1);
                    if (fragmentPosition == 1) {
                        if (fragments.get(position) instanceof InQueueFragment) {
                            int permissionType;
                            Boolean isLoad = false;
                            // For a list fragment created by StatusCallback these earlier
                            // arguments hold isLoad true, while a fragment never given arguments
                            // leaves isLoad false.
                            Bundle bundle = fragments.get(position).getArguments();
                            if (bundle != null && bundle.containsKey("isLoad")) {
                                isLoad = bundle.getBoolean("isLoad");
                            }
                            ((InQueueFragment) fragments.get(position)).setListener(callback);
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientRole)) {
                                permissionType = PrefHelper.getIntPref(AppConfig.getInstance(), "release_request_permission_" + clientRole);
                                args.putInt("permission_type", permissionType);
                                if (permissionType == 0 || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole)) {
                                    if (currentPosition != 1) {
                                        // Evaluates to the earlier isLoad, so when the pager
                                        // opened on the entry page, a list fragment recreated by a
                                        // "vd" toggle still loads (true) while the one built in
                                        // onCreateView does not (false).
                                        args.putBoolean("isLoad", isLoad != false ? isLoad : false);
                                    } else {
                                        args.putBoolean("isLoad", true);
                                    }
                                } else {
                                    // Permission non-zero and role not registered: only the
                                    // earlier isLoad value decides, whatever the starting page.
                                    args.putBoolean("isLoad", isLoad != false ? isLoad : false);
                                }
                            } else {
                                // Release requests off: the same rule as the permitted case above.
                                if (currentPosition != 1) {
                                    args.putBoolean("isLoad", isLoad != false ? isLoad : false);
                                } else {
                                    args.putBoolean("isLoad", true);
                                }
                            }
                            if (callback.action.equalsIgnoreCase("vd")) {
                                args.putString("register_data", callback.data);
                            }
                        }
                        if (fragments.get(position) instanceof ExitFormFragment) {
                            ((ExitFormFragment) fragments.get(position)).setResultListener(callback);
                            args.putString("login_id", loginId);
                            args.putInt("view_pos", 1);
                            args.putBoolean("from_inqueue", true);
                            if (callback.action.equalsIgnoreCase("vd")) {
                                args.putString("inqueue_data", callback.data);
                            }
                        }
                    } else if (fragmentPosition == 20) {
                        if (fragments.get(position) instanceof AuditPendingFragment) {
                            // Same earlier-isLoad lookup as type 1, without permission checks.
                            Boolean isLoad = false;
                            Bundle bundle = fragments.get(position).getArguments();
                            if (bundle != null && bundle.containsKey("isLoad")) {
                                isLoad = bundle.getBoolean("isLoad");
                            }
                            ((AuditPendingFragment) fragments.get(position)).setActionListener(callback);
                            // E.g. opened on the entry page (currentPosition 0): the
                            // AuditPendingFragment from onCreateView gets false, one recreated by
                            // a "vd" toggle gets true from its bundle.
                            if (currentPosition == 1) {
                                args.putBoolean("isLoad", true);
                            } else {
                                args.putBoolean("isLoad", isLoad ? isLoad : false);
                            }
                            if (callback.action.equalsIgnoreCase("vd")) {
                                args.putString("register_data", callback.data);
                            }
                        }
                        if (fragments.get(position) instanceof ExitFormFragment) {
                            ((ExitFormFragment) fragments.get(position)).setResultListener(callback);
                            args.putString("login_id", loginId);
                            args.putInt("view_pos", 1);
                            args.putBoolean("from_auditPending", true);
                            if (callback.action.equalsIgnoreCase("vd")) {
                                args.putString("auditPending_data", callback.data);
                            }
                        }
                    } else {
                        if (currentPosition != 1) {
                            args.putBoolean("isLoad", false);
                        } else {
                            args.putBoolean("isLoad", true);
                        }
                    }
                    fragments.get(position).setArguments(args);
                    break;
            }

            // Returns the list's own instance, so what the pager shows is what StatusCallback and
            // the page-selection methods find in the list.
            return fragments.get(position);
        }

        // -1 keeps the page, -2 makes the pager recreate it after the fragment at that position was swapped
        @Override
        public int getItemPosition(Object object) {
            // Only types 1 and 20 can change a slot's class, and all other cases fall through to
            // -1. The lookup needs the "position" argument that getItem sets. E.g. type 1 after
            // onResult("ve", d): the old InQueueFragment has position 0 while slot 0 holds an
            // ExitFormFragment, so it gets -2 and the pager calls getItem(0) for the form.
            if (fragmentPosition == 1) {
                if (object instanceof InQueueFragment) {
                    // pos is the "position" value written by getItem(), 0 or 1. If that slot now holds a
                    // different class, this page object is stale.
                    int pos = ((InQueueFragment) object).getArguments().getInt("position");
                    if (fragments.get(pos) instanceof InQueueFragment) {
                        Log.e("Inq pos and change status", pos + " -1");
                        return -1;
                    } else {
                        Log.e("Inq pos and change status", pos + " -2");
                        return -2;
                    }
                } else if (object instanceof ExitFormFragment) {
                    // Same check for a form page: once a toggle puts a list fragment back, the
                    // form's slot no longer holds an ExitFormFragment and it gets -2.
                    int pos = ((ExitFormFragment) object).getArguments().getInt("position");
                    if (fragments.get(pos) instanceof ExitFormFragment) {
                        Log.e("reg pos and change status", pos + " -1");
                        return -1;
                    } else {
                        Log.e("reg pos and change status", pos + " -2");
                        return -2;
                    }
                }
            } else if (fragmentPosition == 20) {
                // Type 20 repeats the check with AuditPendingFragment as the list class.
                if (object instanceof AuditPendingFragment) {
                    int pos = ((AuditPendingFragment) object).getArguments().getInt("position");
                    if (fragments.get(pos) instanceof AuditPendingFragment) {
                        Log.e("Inq pos and change status", pos + " -1");
                        return -1;
                    } else {
                        Log.e("Inq pos and change status", pos + " -2");
                        return -2;
                    }
                } else if (object instanceof ExitFormFragment) {
                    int pos = ((ExitFormFragment) object).getArguments().getInt("position");
                    if (fragments.get(pos) instanceof ExitFormFragment) {
                        Log.e("reg pos and change status", pos + " -1");
                        return -1;
                    } else {
                        Log.e("reg pos and change status", pos + " -2");
                        return -2;
                    }
                }
            }
            return -1;
        }

        // Toggles the fragment of the entry ("ve") or exit ("vd") page between the list and the exit form
        private final class StatusCallback implements ResultCallback {
            /**
             * Both fields start as "" so the equalsIgnoreCase checks in getItem() work before any
             * onResult call. The action passed in must not be null.
             */
            private String data = "";
            private String action = "";

            /**
             * Called by page fragments with "ve" or "vd": the named page's fragment is removed
             * from the child FragmentManager, its slot gets a new instance of the other class, and
             * notifyDataSetChanged leads the pager to getItemPosition and then getItem for the new
             * one. Any other action only stores the fields and notifies.
             */
            @Override
            public void onResult(String action, String data) {
                // Stored before the swap so the next getItem() for the toggled page can pass the data on
                // under register_data, inqueue_data or auditPending_data.
                this.action = action;
                this.data = data;
                // E.g. type 1 with slot 0 holding an InQueueFragment: "ve" puts a new
                // ExitFormFragment there; a second "ve" puts a new InQueueFragment back.
                if (action.equalsIgnoreCase("ve")) {
                    fragmentManager.beginTransaction().remove(fragments.get(0)).commit();
                    if (fragmentPosition == 1) {
                        if (fragments.get(0) instanceof InQueueFragment) {
                            fragments.set(0, new ExitFormFragment());
                        } else {
                            fragments.set(0, new InQueueFragment());
                        }
                    } else if (fragmentPosition == 20) {
                        if (fragments.get(0) instanceof AuditPendingFragment) {
                            fragments.set(0, new ExitFormFragment());
                        } else {
                            fragments.set(0, new AuditPendingFragment());
                        }
                    }
                } else if (action.equalsIgnoreCase("vd")) {
                    fragmentManager.beginTransaction().remove(fragments.get(1)).commit();
                    if (fragmentPosition == 1) {
                        if (fragments.get(1) instanceof InQueueFragment) {
                            fragments.set(1, new ExitFormFragment());
                        } else {
                            // The recreated list fragment gets isLoad true before getItem runs,
                            // and getItem(1) reads it back, so it loads even when the pager opened
                            // on the entry page.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isLoad", true);
                            Fragment inqueueFragment = new InQueueFragment();
                            inqueueFragment.setArguments(bundle);
                            fragments.set(1, inqueueFragment);
                        }
                    } else if (fragmentPosition == 20) {
                        if (fragments.get(1) instanceof AuditPendingFragment) {
                            fragments.set(1, new ExitFormFragment());
                        } else {
                            // Same pre-set flag for the type 20 list fragment.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isLoad", true);
                            Fragment auditPendingFragment = new AuditPendingFragment();
                            auditPendingFragment.setArguments(bundle);
                            fragments.set(1, auditPendingFragment);
                        }
                    }
                }
                // Makes the pager ask getItemPosition for each page it holds, which returns -2 for
                // the replaced one.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Forwards an activity result to child fragments: type 16 to the fragment of the page now
     * shown, types 1 and 20 to each fragment the child FragmentManager lists, and the remaining
     * types to those fragments only when the result code is not 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment;
        // Type 16 passes the result only to the fragment of the page now shown (0 entry, 1
        // exit).
        if (fragmentPosition == 16) {
            // getCurrentItem is 0 or 1 and indexes the shared list directly.
            if ((fragment = fragments.get(viewPager.getCurrentItem())) != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (fragmentPosition == 1) {
            // The child FragmentManager lists the fragments the adapter has added, which after a
            // swap may be the exit form rather than the list fragment.
            for (Fragment fm_fragment : getChildFragmentManager().getFragments()) {
                if (fm_fragment != null) {
                    fm_fragment.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (fragmentPosition == 20) {
            for (Fragment fm_fragment : getChildFragmentManager().getFragments()) {
                if (fm_fragment != null) {
                    fm_fragment.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
           // 0 is Activity.RESULT_CANCELED, so cancelled results are not forwarded for these
           // types.
           if (resultCode != 0) {
               for (Fragment fm_fragment : getChildFragmentManager().getFragments()) {
                   if (fm_fragment != null) {
                       fm_fragment.onActivityResult(requestCode, resultCode, data);
                   } else {
                       super.onActivityResult(requestCode, resultCode, data);
                   }
               }
           }
        }
    }

    /**
     * Implemented by StatusCallback and handed to page fragments through setListener,
     * setResultListener and setActionListener; action names the page to toggle ("ve" entry, "vd"
     * exit) and data is put into the replacement fragment's arguments.
     */
    public interface ResultCallback {
        void onResult(String action, String data);
    }
}
