package com.welrevan.RootCleaner;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A CursorAdapter that puts a header row, inflated from headerLayout, before each run of rows that
 * share the value of sectionColumn. The rows' newView and bindView are left to the subclass; list
 * positions count the headers, and getItem of a row gives the cursor moved to that row.
 */
public abstract class MyCursorAdapter extends CursorAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;
	private final int headerLayout;
	private final int sectionColumn;
	/** For each list position, the cursor row, or -1 for a header. */
	private final ArrayList<Integer> rows = new ArrayList<Integer>();
	private final ArrayList<String> headers = new ArrayList<String>();

	public MyCursorAdapter(Context context, Cursor cursor, int headerLayout, int sectionColumn) {
		super(context, cursor, 0);
		this.headerLayout = headerLayout;
		this.sectionColumn = sectionColumn;
		mapSections(cursor);
	}

	/**
	 * Example: section values A, A, B give rows [-1, 0, 1, -1, 2] and headers ["A", null, null,
	 * "B", null].
	 */
	private void mapSections(Cursor cursor) {
		rows.clear();
		headers.clear();
		if (cursor == null) {
			return;
		}
		String section = null;
		// The loop ends when moveToPosition fails past the last row. An empty cursor gives no
		// positions.
		for (int row = 0; cursor.moveToPosition(row); row++) {
			String current = cursor.getString(sectionColumn);
			if (row == 0 || !current.equals(section)) {
				section = current;
				rows.add(-1);
				headers.add(current);
			}
			rows.add(row);
			headers.add(null);
		}
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// The map is rebuilt before super swaps, so the counts already fit the new cursor when
		// super notifies the list.
		mapSections(newCursor);
		return super.swapCursor(newCursor);
	}

	@Override
	public int getCount() {
		return getCursor() == null ? 0 : rows.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep a recycled header from being handed to bindView as a row, and the
		// reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) < 0 ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked or selected.
		return rows.get(position) >= 0;
	}

	@Override
	public Object getItem(int position) {
		if (rows.get(position) < 0) {
			return headers.get(position);
		}
		return super.getItem(rows.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Headers get distinct negative ids: position 3 gives -4.
		return rows.get(position) < 0 ? -1 - position : super.getItemId(rows.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (rows.get(position) >= 0) {
			// Rows are passed to super with their cursor row, which CursorAdapter moves the cursor
			// to.
			return super.getView(rows.get(position), convertView, parent);
		}
		View header = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
		// The header layout is either a TextView itself or holds one with id android.R.id.title.
		TextView title = header instanceof TextView ? (TextView) header
				: (TextView) header.findViewById(android.R.id.title);
		title.setText(headers.get(position));
		return header;
	}
}
