/*
 * Hosts a two-page ViewPager with a tab strip whose pages are AppManagerChildFragment instances.
 * The adapter gives page 0 the argument 0 (downloaded apps) and page 1 the argument 1 (system
 * apps), and titles the tabs to match. The child fragments replace this fragment in R.id.container
 * after an action, which rebuilds both pages.
 */
package com.welrevan.RootCleaner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppManagerParentFragment extends Fragment {

	private ViewPager viewPager;
	private PagerTabStrip tabStrip;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		// Keeps this fragment instance across activity recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(container == null)
		{
			return null;
		}
		LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.fragment_parent_app_manager, container, false);
		// The child fragment manager is used because the pages are nested inside this fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) viewGroup.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);

		//Bind the title indicator to the adapter
		tabStrip = (PagerTabStrip) viewGroup.findViewById(R.id.pager_title_strip);
		tabStrip.setDrawFullUnderline(true);
		tabStrip.setTabIndicatorColor(getResources().getColor(R.color.white));

		return viewGroup;
	}

	/**
	 * The {@link FragmentPagerAdapter} used to navigate through the different pages.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			// The int stored under "app_manager_child" is read in the child's onCreateView to
			// choose its list; positions other than 0 and 1 return null, which getCount's value of
			// 2 keeps from being asked for.
			if(position == 0)
			{
				Bundle args = new Bundle();
				args.putInt("app_manager_child", 0);
				fragment = new AppManagerChildFragment();
				fragment.setArguments(args);
			}
			else if(position == 1)
			{
				Bundle args = new Bundle();
				args.putInt("app_manager_child", 1);
				fragment = new AppManagerChildFragment();
				fragment.setArguments(args);
			}

			return fragment;
		}

		@Override
		public int getCount()
		{
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
			case 0:
				return getString(R.string.downloaded_apps);
			case 1:
				return getString(R.string.system_apps);
			}
			// Reached only for positions outside the two pages.
			return null;
		}
	}

}
