package com.mivavan.ru.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.welrevan.RootCleaner.R;

import org.dalritro.ad.AdUtil;

/**
 * A screen of the app manager: its options menu comes from getMenuResId(); the menu's search
 * field reaches onSearchQueryTextChange and onSearchClose, its sort items setSorter (0 name,
 * 1 size, 2 state, 3 the screen's other order) and its other items onMenuItemClick.
 */
public abstract class BaseFragment extends Fragment {

	/** The host that shows an interstitial ad between actions. */
	public interface AppManager {
		boolean displayInterstitial();
	}

	/**
	 * Used when the host activity doesn't implement AppManager.
	 */
	private static final AppManager AD_UTIL = new AppManager() {
		@Override
		public boolean displayInterstitial() {
			return AdUtil.displayInterstitial();
		}
	};

	protected abstract int getMenuResId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getMenuResId(), menu);
		MenuItem search = menu.findItem(R.id.menu_search);
		// Menus without a search item, or whose item has another kind of action view, get no
		// search handling.
		if (search != null && search.getActionView() instanceof SearchView) {
			SearchView searchView = (SearchView) search.getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					onSearchQueryTextChange(query);
					// A submit is handled like a text change, and returning true stops the
					// SearchView's default submit action.
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					onSearchQueryTextChange(newText);
					return true;
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					onSearchClose();
					// Returning false lets the SearchView clear and collapse itself as usual.
					return false;
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_sort_name) {
			setSorter(0);
		} else if (id == R.id.menu_sort_size) {
			setSorter(1);
		} else if (id == R.id.menu_sort_state) {
			setSorter(2);
		} else if (id == R.id.menu_sort_other) {
			setSorter(3);
		} else if (id == R.id.menu_search || !onMenuItemClick(item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected void onSearchQueryTextChange(String newText) {
	}

	protected void onSearchClose() {
	}

	protected void setSorter(int sortType) {
	}

	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	/** The host activity when it shows interstitials itself, else the ad helper. */
	protected AppManager getAppManager() {
		return getActivity() instanceof AppManager ? (AppManager) getActivity() : AD_UTIL;
	}
}
