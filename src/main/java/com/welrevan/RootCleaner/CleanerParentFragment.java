/*
 * Shows the cleaner in a ViewPager. Page 0 is CleanerFragment and page 1 is
 * RecommendedAppsFragment, which exists only while the show_recommended_apps preference is true
 * (default true). When a page is selected, the MainActivity title and drawer are updated: the
 * cleaner page unlocks the drawer and shows its indicator, while the recommended page locks the
 * drawer closed and makes the toolbar navigation button scroll back to page 0. The page indicator
 * is hidden when only one page exists.
 */
package com.welrevan.RootCleaner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.viewpagerindicator.LinePageIndicator;

public class CleanerParentFragment extends Fragment {

    public ViewPager viewPager;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The fragment instance is kept across configuration changes, but its view is still
        // rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        ViewGroup rootView = null;
        if (container == null) {
            return null;
        } else {
            rootView = (LinearLayout) inflater.inflate(
                    R.layout.fragment_parent_cleaner, container, false);
            // The preferences must be set before setAdapter, because the adapter's getCount reads
            // them.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The child fragment manager keeps the pages nested inside this fragment.
            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.cleaner));
                        ((MainActivity) getActivity()).toggle.setDrawerIndicatorEnabled(true);
                        ((MainActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else if (position == 1) {
                        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.recommended_apps));
                        ((MainActivity) getActivity()).toggle.setDrawerIndicatorEnabled(false);
                        ((MainActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        ((MainActivity) getActivity()).toggle.setToolbarNavigationClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Scrolling back to page 0 fires onPageSelected(0), which
                                        // restores the cleaner title and unlocks the drawer.
                                        viewPager.setCurrentItem(0, true);
                                    }
                                });
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            LinePageIndicator indicator = (LinePageIndicator) rootView.findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
            // The preference is read only when the view is created, so a change shows up the next
            // time the view is built.
            if (!preferences.getBoolean("show_recommended_apps", true)) {
                indicator.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * An inner class, so getCount can read the enclosing fragment's preferences. getItem returns
     * null for any position other than 0 and 1, positions that getCount never allows.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new CleanerFragment();
            } else if (position == 1){
                fragment = new RecommendedAppsFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            if (preferences.getBoolean("show_recommended_apps", true)) {
                return 2;
            } else {
                return 1;
            }
        }
    }
}
