/*
 * Hosts the main screen's six swipeable pages and their tab strip, plus a floating action menu
 * that opens the refueling and expense entry screens. onCreateView wires the buttons and fetches
 * the page fragments from ActivityMain. It then attaches a pager adapter that maps positions 0 to
 * 5 onto those fragments and moves to the activity's saved position. The tab strip and pager sit
 * in static fields so that currentPageIndex can report the visible page from elsewhere; they hold
 * whatever the latest onCreateView inflated. menuOpen is the one flag that toggleMenu flips to
 * keep the button animations and clickability in step.
 */
package com.obdelia.light;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obdelia.light.timeline.TimelineFragment;

public final class MainTabsFragment extends Fragment {

    public static TabLayout tabLayout;
    /**
     * Must equal the number of cases in getItem and getPageTitle; a larger value makes getItem
     * return null for the extra positions.
     */
    public static int pageCount = 6;
    public static ViewPager viewPager;
    FloatingActionButton openMenuButton;
    FloatingActionButton fillupButton;
    FloatingActionButton expensesButton;
    private SummaryFragment summaryFragment;
    private StatisticsFragment reportFragment;
    private ChartFragment chartFragment;
    private RefuelListFragment costsFragment;
    private RefuelListFragment otherCostsFragment;
    private TimelineFragment timeLineFragment;
    private Animation openAnimation;
    private Animation closeAnimation;
    private Animation rotateForwardAnimation;
    private Animation rotateBackwardAnimation;
    /**
     * False at start, so the first toggleMenu call plays the opening animations.
     */
    private boolean menuOpen = false;

    /**
     * Restored from the saved state in onCreateView; the page shown on creation comes from the
     * activity's getSavedPosition instead.
     */
    int currentItem = 0;

    /**
     * Reads the static pager, so it works only after an onCreateView has run; before that
     * viewPager is null and this throws.
     */
    public static int currentPageIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Switches between open and closed: the main button rotates and the two child buttons animate
     * in or out. Their clickability changes along with the animation, because a view animation
     * alone does not stop taps on buttons that look hidden.
     */
    public final void toggleMenu() {
        if (menuOpen) {
            openMenuButton.startAnimation(rotateBackwardAnimation);
            fillupButton.startAnimation(closeAnimation);
            expensesButton.startAnimation(closeAnimation);
            fillupButton.setClickable(false);
            expensesButton.setClickable(false);
            menuOpen = false;
        } else {
            openMenuButton.startAnimation(rotateForwardAnimation);
            fillupButton.startAnimation(openAnimation);
            expensesButton.startAnimation(openAnimation);
            fillupButton.setClickable(true);
            expensesButton.setClickable(true);
            menuOpen = true;
        }
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
                                   Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("current_item");
        }
        // Inflated with a null parent, so layout parameters on the root element of tab_layout are
        // not applied.
        View root = inflater.inflate(R.layout.tab_layout, null);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);

        openMenuButton = (FloatingActionButton) root.findViewById(R.id.id_open_fab_menu);
        openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        fillupButton = (FloatingActionButton) root.findViewById(R.id.id_fillup);
        fillupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started through the activity rather than the fragment, so the result with
                // request code 55 goes to ActivityMain's onActivityResult. The menu is closed
                // after launching.
                ActivityMain main = (ActivityMain) getActivity();
                Intent i = new Intent(main, ActivityRefueling.class);
                i.putExtra("current_car_key", main.currentCar);
                main.startActivityForResult(i, 55);
                toggleMenu();
            }
        });

        expensesButton = (FloatingActionButton) root.findViewById(R.id.id_expanses);
        expensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain main = (ActivityMain) getActivity();
                Intent realExpenseIntent = new Intent(main, ActivityCost.class);
                realExpenseIntent.putExtra("current_car_key", main.currentCar);
                // Request code 57 tells expense results apart from refueling results (55) in the
                // activity.
                main.startActivityForResult(realExpenseIntent, 57);
                toggleMenu();
            }
        });

        openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
        closeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
        rotateForwardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forward);
        rotateBackwardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_backward);


        // The page fragments are owned by ActivityMain; the adapter hands out these same instances
        // instead of creating new ones.
        summaryFragment = ((ActivityMain) getActivity()).getSummaryFragment();
        reportFragment = ((ActivityMain) getActivity()).getStatisticsFragment();

        costsFragment = ((ActivityMain) getActivity()).getRefuelingListFragment();
        otherCostsFragment = ((ActivityMain) getActivity()).getCostListFragment();
        chartFragment = ((ActivityMain) getActivity()).getChartFragment();
        timeLineFragment = ((ActivityMain) getActivity()).getTimelineFragment();

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        if (tabLayout != null) {
            // Posted so the tab strip is linked to the pager on a later pass of the UI thread,
            // after this method has returned and the adapter is in place.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        }

        // Jumps to the page the activity remembered, with a scroll animation.
        viewPager.setCurrentItem(((ActivityMain) getActivity()).getSavedPosition(), true);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView reads back into currentItem.
        outState.putInt("current_item", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    final class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returns null for any position outside 0 to 5; pageCount keeps the pager from asking for
         * those.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = summaryFragment;
                    break;
                case 1:
                    fragment = reportFragment;
                    break;
                case 2:
                    fragment = timeLineFragment;
                    break;
                case 3:
                    fragment = chartFragment;
                    break;
                case 4:
                    fragment = costsFragment;
                    break;
                case 5:
                    fragment = otherCostsFragment;
                    break;
            }
            return fragment;
        }

        /**
         * Titles follow the same position order as getItem; the tabs show them once
         * setupWithViewPager has run.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_summary);
                case 1:
                    return getResources().getString(R.string.tab_raport);
                case 2:
                    return getResources().getString(R.string.time_line);
                case 3:
                    return getResources().getString(R.string.tab_chart);
                case 4:
                    return getResources().getString(R.string.refueling_costs);
                case 5:
                    return getResources().getString(R.string.summary_othercosts_row);
            }
            return null;
        }
    }
}
