package org.dalritro.rootapps.activity.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter over the given ArrayList itself (adding or removing changes that list), filterable by
 * the items' names (their toString): a filter shows the items whose name holds the text, in any
 * case; a null or empty text shows all again. Subclasses give getView.
 */
public abstract class ArrayAdapter extends BaseAdapter implements Filterable {
	protected final Context mContext;
	private List mObjects;
	/**
	 * Non-null only while a filter text is applied. It then holds the full list, and mObjects
	 * holds the matches shown.
	 */
	private ArrayList mOriginalValues;
	private Filter mFilter;

	public ArrayAdapter(Context context, ArrayList objects) {
		mContext = context;
		mObjects = objects;
	}

	/**
	 * The full list, whether or not a filter is applied.
	 */
	private List all() {
		return mOriginalValues != null ? mOriginalValues : mObjects;
	}

	public void add(Object object) {
		// While a filter is applied, the item is added to both lists. It shows even if it does not
		// match the filter text.
		all().add(object);
		if (mOriginalValues != null) {
			mObjects.add(object);
		}
		notifyDataSetChanged();
	}

	public void remove(Object object) {
		all().remove(object);
		if (mOriginalValues != null) {
			mObjects.remove(object);
		}
		notifyDataSetChanged();
	}

	public void sort(Comparator comparator) {
		// Both lists are sorted, so the order holds when the filter is cleared.
		Collections.sort(mObjects, comparator);
		if (mOriginalValues != null) {
			Collections.sort(mOriginalValues, comparator);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the shown items gives null.
		return position >= 0 && position < mObjects.size() ? mObjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence text) {
					ArrayList values;
					// performFiltering runs on a worker thread, so it works on a copy of the full
					// list taken under the adapter's lock.
					synchronized (ArrayAdapter.this) {
						values = new ArrayList(all());
					}
					ArrayList matches = new ArrayList();
					// Both sides are lowercased, so "Cam" matches "camera". An empty text matches
					// every item.
					String wanted = text == null ? "" : text.toString().toLowerCase();
					for (Object value : values) {
						if (wanted.isEmpty() || String.valueOf(value).toLowerCase().contains(wanted)) {
							matches.add(value);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence text, FilterResults results) {
					// An empty or null text restores the full list and leaves the filtered state.
					if (text == null || text.length() == 0) {
						if (mOriginalValues != null) {
							mObjects = mOriginalValues;
							mOriginalValues = null;
						}
					} else {
						if (mOriginalValues == null) {
							// The first filter keeps the full list. Later filters only replace the
							// shown matches.
							mOriginalValues = (ArrayList) mObjects;
						}
						mObjects = (List) results.values;
					}
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
