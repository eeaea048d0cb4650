/*
 * Shows a row of tabs over a ViewPager of list pages. The tabs shown, and the request type each
 * page asks for, depend on the fragmentPosition argument (2, 3 or 4) and on whether the stored
 * login role is "0". onCreateView reads the arguments and the role, then setupViews builds the
 * tabs and a matching list of LeadListFragment pages and opens the start page, and then listeners
 * keep the tabs and the pager in step. When the pager builds a page, getItem gives it its
 * arguments, with isLoad true only for the start page. Each later page selection goes through
 * prepareFragment, which rebuilds the same arguments with isLoad true and asks that page to
 * reload. The bundle field is scratch space shared by all of these steps.
 */
package app.inqueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import util.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class TabbedFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds this fragment's own arguments from onCreateView until setupViews reads view_pos from
     * it. After that, each getItem or prepareFragment call overwrites it with the arguments it is
     * building for one page.
     */
    private Bundle bundle;
    private String loginId;
    private String loginRole;
    /**
     * fragmentPosition picks the tab set and stays 0 when the argument is absent. viewPos is the
     * index of the start page.
     */
    private int fragmentPosition,viewPos;

    protected TabPagerAdapter adapter;
    /**
     * Filled in setupViews with one page per tab, so page i sits behind tab i. The adapter holds
     * this same list.
     */
    private List<Fragment> fragments;
    private Context context;

    /**
     * A FragmentStatePagerAdapter can destroy offscreen pages and call getItem again, so getItem
     * may run more than once for a position.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        // Hands the page its arguments before returning it
        @Override
        public Fragment getItem(int position) {

            // The req_type set here must match the one prepareFragment sets for the same page.
            // Otherwise a page would get one req_type when built and another when selected.
            // Example: fragmentPosition 4 with role "0" gives ra, ve, ap, vd for pages 0 to 3;
            // with any other role, pages 0 and 1 get ve and vd.
            switch (position) {

                case 0 :
                    bundle = new Bundle();
                    bundle.putString("login_id", loginId);
                    bundle.putInt("fragmentPosition", fragmentPosition);
                    // Only fragmentPosition 4 depends on the role; 2 and 3 map each page to a
                    // fixed type.
                    if(fragmentPosition == 4) {
                        if (loginRole.equalsIgnoreCase("0")) {
                            bundle.putString("req_type", "ra");
                        } else {
                            bundle.putString("req_type", "ve");
                        }
                    }else if(fragmentPosition == 2) {
                        bundle.putString("req_type", "sr");
                    } else if(fragmentPosition == 3) {
                        bundle.putString("req_type", "ve");
                    }
                    // Only the start page is told to load. With viewPos 1, page 0 gets isLoad
                    // false here, and it loads through prepareFragment once it is selected.
                    if(viewPos == 0) {
                        bundle.putBoolean("isLoad", true);
                    } else {
                        bundle.putBoolean("isLoad", false);
                    }
                    bundle.putInt("view_pos", 0);
                    fragments.get(position).setArguments(bundle);
                    break;

                case 1 :
                    bundle = new Bundle();
                    bundle.putString("login_id", loginId);
                    bundle.putInt("fragmentPosition", fragmentPosition);
                    if(fragmentPosition == 4) {
                        if (loginRole.equalsIgnoreCase("0")) {
                            bundle.putString("req_type", "ve");
                        } else {
                            bundle.putString("req_type", "vd");
                        }
                    }else if(fragmentPosition == 2) {
                        bundle.putString("req_type", "br");
                    } else if(fragmentPosition == 3) {
                        bundle.putString("req_type", "ap");
                    }
                    if(viewPos == 1) {
                        bundle.putBoolean("isLoad", true);
                    } else {
                        bundle.putBoolean("isLoad", false);
                    }
                    bundle.putInt("view_pos", 1);
                    fragments.get(position).setArguments(bundle);
                    break;

                // Page 2 exists for fragmentPosition 2 with a role other than "0" (ro), and for
                // fragmentPosition 4 with role "0" (ap).
                case 2 :
                    bundle = new Bundle();
                    bundle.putString("login_id", loginId);
                    bundle.putInt("fragmentPosition", fragmentPosition);
                    if(fragmentPosition == 2) {
                        bundle.putString("req_type", "ro");
                    } else {
                        bundle.putString("req_type", "ap");
                    }
                    if(viewPos == 2) {
                        bundle.putBoolean("isLoad", true);
                    } else {
                        bundle.putBoolean("isLoad", false);
                    }
                    bundle.putInt("view_pos", 2);
                    fragments.get(position).setArguments(bundle);
                    break;

                // Reached only for fragmentPosition 4 with role "0", the one branch that builds
                // four pages.
                case 3 :
                    bundle = new Bundle();
                    bundle.putString("login_id", loginId);
                    bundle.putInt("fragmentPosition", fragmentPosition);
                    bundle.putString("req_type", "vd");
                    if(viewPos == 3) {
                        bundle.putBoolean("isLoad", true);
                    } else {
                        bundle.putBoolean("isLoad", false);
                    }
                    bundle.putInt("view_pos", 3);
                    fragments.get(position).setArguments(bundle);
                    break;

            }

            // Returns the instance kept in the list, not a new fragment, so prepareFragment later
            // reaches the same object.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Matches the number of tabs added in setupViews, so tab and page indexes line up.
            return fragments.size();
        }

    }

    /**
     * Inflates with the context stored in onAttach, so onAttach must have run first. The view is not attached
     * to tabLayout; the tab takes it.
     */
    private View createTabView(int tabNameRes) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_item, tabLayout, false);
        TextView tabTv = (TextView) tabView.findViewById(R.id.tab_textview);
        tabTv.setText(tabNameRes);
        return tabView;
    }

    /**
     * Reads fragmentPosition, loginRole, bundle and context, so it runs from onCreateView after
     * those are set.
     */
    private void setupViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        switch (fragmentPosition) {

            // Role "0" gets four tabs in scrollable mode; every other branch has two or three tabs
            // in fixed mode.
            case 4:
                fragments = new ArrayList<>();

                if(loginRole.equalsIgnoreCase("0")) {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.seizureentry)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.inward_entry)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.anypark)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.outward_entry)));
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());

                } else {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.inward_entry)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.outward_entry)));
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                }
                break;

            // This branch ignores the role and always builds two pages.
            case 3:
                tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.yard)));
                tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.anypark)));
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                fragments = new ArrayList<>();
                fragments.add(new LeadListFragment());
                fragments.add(new LeadListFragment());
                break;

            // Both roles get settlement and bidder; any role other than "0" also gets relocate_out
            // as a third tab.
            case 2:
                fragments = new ArrayList<>();

                if(loginRole.equalsIgnoreCase("0")) {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.settlement)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.bidder)));
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                } else {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.settlement)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.bidder)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.relocate_out)));
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                    fragments.add(new LeadListFragment());
                }
                break;

        }

        // The adapter gets getChildFragmentManager(), the same manager whose fragments onActivityResult passes results to.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // bundle still holds this fragment's own arguments from onCreateView here. A view_pos in them opens
        // that page; otherwise page 0 opens. The viewPos field keeps this start page and is not
        // changed by later page changes.
        viewPos = 0;
        if(bundle.containsKey("view_pos")) {
            viewPos = bundle.getInt("view_pos");
        }

        // The listeners are attached only after setupViews returns, so this first selection does
        // not go through prepareFragment. The start page loads from the isLoad flag that getItem gives
        // it.
        viewPager.setCurrentItem(viewPos);
        tabLayout.getTabAt(viewPos).select();

    }

    // Rebuilds the arguments of the selected page and hands them to it
    private void prepareFragment(int fragmentPosition, int viewPos) {
        // Passes the selected page index to PrefHelper.putIntPref under the key view_pos before
        // the switch, so the call happens even when the default case returns early.
        PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", viewPos);
        bundle = new Bundle();
        bundle.putString("login_id", loginId);
        // The parameter shadows the field, but the only caller passes the field, so both hold the
        // same value.
        bundle.putInt("fragmentPosition", this.fragmentPosition);
        // Unlike getItem, every page selected here is told to load.
        bundle.putBoolean("isLoad", true);
        bundle.putInt("view_pos", viewPos);
        // Example: fragmentPosition 3 with viewPos 1 gets "ap", the same type getItem's case 1
        // gives that page.
        switch (fragmentPosition) {

            case 4:
                switch (viewPos) {

                    case 0:
                        if(loginRole.equalsIgnoreCase("0")) {
                            bundle.putString("req_type", "ra");
                        } else {
                            bundle.putString("req_type", "ve");
                        }
                        break;

                    case 1:
                        if (loginRole.equalsIgnoreCase("0")) {
                            bundle.putString("req_type", "ve");
                        } else {
                            bundle.putString("req_type", "vd");
                        }
                        break;

                    case 2:
                        bundle.putString("req_type", "ap");
                        break;

                    // Covers viewPos 3, the fourth page, which exists only for role "0".
                    default:
                        bundle.putString("req_type", "vd");
                        break;

                }
                break;

            case 3:
                        if(viewPos == 0) {
                            bundle.putString("req_type", "ve");
                        } else {
                            bundle.putString("req_type", "ap");
                        }
                break;

            case 2:
                if(viewPos == 0) {
                    bundle.putString("req_type", "sr");
                } else if(viewPos == 1) {
                    bundle.putString("req_type", "br");
                } else {
                    bundle.putString("req_type", "ro");
                }
                break;

            default:
                // Leaves without reloading any page for a fragmentPosition that has no tab set.
                return;

        }
        ((LeadListFragment) fragments.get(viewPos)).reloadWithArguments(bundle);
    }

    @SuppressLint("RestrictedApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with code 0 are not passed on. Any other code goes to each non-null fragment in
        // getChildFragmentManager(), and super.onActivityResult runs once for each null entry.
        if(resultCode != 0) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {

                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // createTabView inflates with this context while onCreateView runs, which comes after
        // onAttach.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tvs_tab, container, false);
        // The arguments are read before setupViews, which needs fragmentPosition and the view_pos
        // in bundle.
        bundle = getArguments();
        if(bundle!=null && bundle.containsKey("login_id"))
            loginId = bundle.getString("login_id");
        if(bundle!=null && bundle.containsKey("fragmentPosition"))
            fragmentPosition = bundle.getInt("fragmentPosition",0);
        // Read before setupViews, because both the tab set and the req_type mapping depend on it.
        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
        setupViews(view);

        // Attached after setupViews, so selecting the start page there sets off neither listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager to the page it already shows does not fire onPageSelected, so
                // tapping the current tab reloads nothing.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab that is already selected only calls onTabReselected, which is
                // empty, so the two listeners do not call each other in a loop.
                tabLayout.getTabAt(position).select();
                // Runs on every selection, including a return to a page already seen, so that page
                // is reloaded each time.
                prepareFragment(fragmentPosition, position);
            }
        });

        return view;
    }

}
