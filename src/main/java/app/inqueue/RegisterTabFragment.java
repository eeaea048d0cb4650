/*
 * Hosts two swipeable pages under the tabs "Vehicle Entry" and "Vehicle Exit", and keeps the tab
 * strip and the pager in step. Both pages are ExitFormFragment instances. Each is given the login
 * id from this fragment's arguments and a view position when the adapter first asks for it. Later
 * it receives them again through restoreState whenever its page is selected. Activity results that
 * reach this fragment are forwarded to every child fragment.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class RegisterTabFragment extends Fragment {

    private Context context;
    /**
     * The same list is shared with the adapter. Index 0 is the entry page and index 1 the exit
     * page, matching the order in which the tabs are added.
     */
    private List<Fragment> fragments;
    protected TabPagerAdapter pagerAdapter;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    private String loginId, loginRole;
    /**
     * Index of the current page. Both listeners update it, and getItem and notifyPageSelected copy
     * it into the arguments they build.
     */
    private int selectedPosition;
    /**
     * At first this holds the incoming arguments. Later getItem and notifyPageSelected replace it
     * with a fresh bundle each time.
     */
    private Bundle args;



    private void setupTabsAndPager(View view){
        TabLayout.Tab tab;

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        tab = tabLayout.newTab();
        tab.setText("Vehicle Entry");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Vehicle Exit");
        tabLayout.addTab(tab);

        fragments = new ArrayList<>();
        Fragment fragment = new ExitFormFragment();
        fragments.add(fragment);

        fragment = new ExitFormFragment();
        fragments.add(fragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        selectedPosition = 0;
        viewPager.setCurrentItem(selectedPosition);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Cases 0 and 1 build the same bundle. view_pos is selectedPosition at the moment of
            // creation, not the page index. For example, page 1 built as a neighbour while page 0
            // is shown gets view_pos 0.
            switch (position) {
                case 0:
                    args = new Bundle();
                    args.putString("login_id", loginId);
                    args.putInt("view_pos", selectedPosition);
                    fragments.get(0).setArguments(args);
                    return fragments.get(0);

                case 1:
                    args = new Bundle();
                    args.putString("login_id", loginId);
                    args.putInt("view_pos", selectedPosition);
                    fragments.get(1).setArguments(args);
                    return fragments.get(1);
            }
            return fragments.get(position);
        }
    }

    /**
     * The cast holds because both entries in fragments are ExitFormFragment. Unlike getItem, this
     * passes the actual page index as view_pos.
     */
    private void notifyPageSelected(int position){
        args = new Bundle();
        args.putString("login_id", loginId);
        args.putInt("view_pos", position);
        ((ExitFormFragment)fragments.get(position)).restoreState(args);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each non-null child receives the result. super is called once for each null entry, and
        // not at all when every entry is non-null.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
            else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_register_tab, viewGroup, false);

        // login_id is taken only when the arguments contain it. Otherwise loginId stays null and
        // is passed on as null.
        args = getArguments();

        if (args != null) {
            if (args.containsKey("login_id"))
                loginId = args.getString("login_id");
        }

        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");

        setupTabsAndPager(view);

        // A tab tap moves the pager. The pager's onPageSelected then reselects the same tab, which
        // has no effect, and notifies the page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedPosition = tab.getPosition();
                viewPager.setCurrentItem(selectedPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // keep the tab strip in sync with the swiped page
                selectedPosition = position;
                // getTabAt finds a tab for every page because there are two tabs and two pages.
                tabLayout.getTabAt(selectedPosition).select();
                notifyPageSelected(selectedPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }
}
