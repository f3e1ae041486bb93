/*
 * Shows the APK files that AppMan has found as a checkable list, with a header giving their count
 * and storage use, and lets the user install, delete or copy them into the system partition
 * through a context menu. The fragment, its MyAdapter and ApkFileTask share one list object from
 * mAm.getApks() and the running byte total mSelectedSize. Row taps and deletions adjust that total
 * step by step, while the bulk-select tasks and countSelectedSize rebuild it. AppMan listener
 * callbacks keep the adapter and header in step with loading. onCreateView must run first, because
 * it sets every field that later callbacks read.
 */
package com.mivavan.ru.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.ApkFileItem;
import com.mivavan.ru.AppMan;
import com.mivavan.ru.Logging;
import com.mivavan.ru.view.ListViewRu;
import com.mivavan.util.PrefUtils;
import com.welrevan.RootCleaner.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.dalritro.ad.AdUtil;
import org.dalritro.rootapps.activity.adapter.ArrayAdapter;
import org.dalritro.rootapps.utils.AsyncTaskCompat;
import org.dalritro.rootapps.utils.Analytics;
import org.dalritro.rootapps.utils.DialogUtil;
import org.dalritro.rootapps.utils.Intents;
import org.dalritro.rootapps.utils.Util;

public class InstallerFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AppMan.OnApkLoaderListener {
    /**
     * Byte total of the checked items. notifyDataChanged reads it to show or hide the delete
     * button, so every change to an isChecked flag must also update this value.
     */
    long mSelectedSize = 0;
    AppMan mAm;
    Context mContext;
    /**
     * Same list object that mAm.getApks() returned in onCreateView; getView falls back to it when
     * the adapter gives back no item.
     */
    ArrayList mData;
    private MyAdapter mAdapter;
    /**
     * Adapter index of the row whose context menu is open, already adjusted for the list header by
     * the click handlers.
     */
    private int mSelectedPos;
    private Button mButtonDelete;
    private TextView mHeaderAppCountView;
    private TextView mHeaderAppStorageView;
    private TextView mEmptyTextView;
    private ProgressBar mEmptyProgressView;
    protected ListViewRu mListView;

    /**
     * Wires the count and storage text views, either from a header that is built into the layout
     * or from a header inflated into the list. The click handlers check the same Util.isVersionBug
     * flag to know whether row 0 of the list is a header.
     */
    private void addHeaderView(View root) {
        if (Util.isVersionBug()) {
            // use the header that is part of the layout instead of a list header
            View headerView = root.findViewById(R.id.header_version_bug);
            headerView.setVisibility(View.VISIBLE);

            mHeaderAppCountView = (TextView) headerView.findViewById(R.id.text1);
            mHeaderAppStorageView = (TextView) headerView.findViewById(R.id.text2);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View headerView1 = inflater.inflate(R.layout.header_install_apk, null);

            mHeaderAppCountView = (TextView) headerView1.findViewById(R.id.text1);
            mHeaderAppStorageView = (TextView) headerView1.findViewById(R.id.text2);

            // Runs from onCreateView before the adapter is set; on older platform versions a
            // ListView refuses a header added after its adapter.
            mListView.addHeaderView(headerView1);
        }

        // Fills the header at once; it needs mAm, which onCreateView assigns before calling here.
        notifyHeaderDataChanged();
    }

    /**
     * Sorts the list by the stored choice; returns early when there is no adapter.
     */
    private void applySorter() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.sort(getSorter());
    }

    /**
     * Maps the stored sort id to a comparator: 0 is name, 1 is size and 2 is state. Any unknown
     * stored value falls back to name order, the same as the default of 0.
     */
    private Comparator getSorter() {
        Comparator c;

        int sortId = PrefUtils.getInt(getActivity(),
                R.string.key_sort_apk, 0);
        switch (sortId) {
            case 0:
                c = new NameComparatorAz();
                break;
            case 1:
                c = new SizeComparator90();
                break;
            case 2:
                c = new StateComparatorP();
                break;

            default:
                c = new NameComparatorAz();
                break;
        }
        return c;
    }

    public static InstallerFragment newInstance() {
        return new InstallerFragment();
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally; for example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * The first header line holds the APK count. The second holds the size AppMan reports for
     * backup storage, next to the total size of external storage.
     */
    private void notifyHeaderDataChanged() {
        String text1 = getString(R.string.apk_,
                mAm.getApks().size());
        mHeaderAppCountView.setText(text1);

        String free = Formatter.formatFileSize(getActivity(),
                mAm.getBackupAppStorageSize());

        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long total;
            // The long-returning StatFs getters exist only from API 18 on; older versions use the
            // int getters.
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize = stat.getBlockSizeLong();
                long blockCount = stat.getBlockCountLong();
                total = blockCount * blockSize;
            } else {
                // The int results are widened into long locals before the multiply, so 1,000,000
                // blocks of 4096 bytes give 4,096,000,000 without int overflow.
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                total = blockCount * blockSize;
            }

            String s2 = Formatter.formatFileSize(getActivity(), total);

            String text2 = getString(R.string.storage_use_total,
                    free, s2);
            mHeaderAppStorageView.setText(text2);
        } catch (Throwable e) {
            Logging.e(e);
            mHeaderAppStorageView.setText("");
        }
    }

    /**
     * Deletes the one item at once through ApkFileTask, with no confirmation dialog, unlike the
     * delete button path.
     */
    private void onDelete(ApkFileItem item) {
        new ApkFileTask(this).executeParalel(item);
    }

    private void onInstall(ApkFileItem item) {
        Intents.startInstallIntent(getActivity(), item.getFile());
    }

    private void onInstallMarket(ApkFileItem item) {
        // While ads are on, this action is replaced by the upgrade dialog; the same gate applies
        // to the system install.
        if (AdUtil.hasAd()) {
            DialogUtil.createGoProDialog(getActivity(), getString(
                    R.string.pro_package)).show();
        } else {
            com.mivavan.about.Intents.startMarketAppActivity(getActivity(), item.getPkg());
        }
    }

    /**
     * Checks every item with state 1, which the adapter shows as "older". The selected-size total
     * is rebuilt over all checked items, including ones checked earlier. The loop runs off the UI
     * thread over a copy of the list taken on it; the total is rebuilt back on the UI thread.
     */
    private void selectOldApks() {
        (new AsyncTaskCompat<Void, ApkFileItem, Void>() {
            final ArrayList<ApkFileItem> apks = new ArrayList<ApkFileItem>(mAm.getApks());

            @Override
            protected Void doInBackground(Void... params) {
                for (ApkFileItem item : apks) {
                    if (item.getState() == ApkFileItem.STATE_OLDER) {
                        item.isChecked = true;
                        // Each publish makes onProgressUpdate redraw the whole list; the published
                        // item itself is not read there.
                        publishProgress(item);
                    }
                }
                return null;
            }

            protected void onProgressUpdate(ApkFileItem[] values) {
                notifyDataChanged();
            }

            protected void onPostExecute(Void result) {
                // Runs on the UI thread after the loop, so the total counts these new checks along
                // with any earlier ones.
                countSelectedSize();
            }
        }).executeParalel();
    }

    /**
     * Checks every repeat of the same package-name plus versionCode key after its first
     * occurrence, so the first copy in list order stays unchecked. The selected size is then
     * rebuilt on the UI thread.
     */
    private void selectRedundantApks() {
        (new AsyncTaskCompat<Void, ApkFileItem, Void>() {
            final ArrayList<ApkFileItem> apks = new ArrayList<ApkFileItem>(mAm.getApks());

            @Override
            protected Void doInBackground(Void... params) {
                // Holds the first item seen for each key. For example, the order A v3, B v1, A v3
                // leaves the first A unchecked and checks the second one.
                HashMap<String, ApkFileItem> map = new HashMap<String, ApkFileItem>();
                for (ApkFileItem item : apks) {
                    // A package name holds no ':', so the key tells name and version apart.
                    String key = item.getPkg() + ":" + item.versionCode;
                    if (map.containsKey(key)) {
                        item.isChecked = true;
                        publishProgress(item);
                    } else {
                        map.put(key, item);
                    }
                }
                return null;
            }

            protected void onProgressUpdate(ApkFileItem[] values) {
                notifyDataChanged();
            }

            protected void onPostExecute(Void result) {
                countSelectedSize();
            }
        }).executeParalel();
    }

    /** Rebuilds mSelectedSize over all checked items. Must run on the UI thread. */
    private void countSelectedSize() {
        mSelectedSize = 0;
        for (ApkFileItem item : (ArrayList<ApkFileItem>) mAm.getApks()) {
            if (item.isChecked) {
                mSelectedSize += item.getSize();
            }
        }
        notifyDataChanged();
    }

    /**
     * Clears the checked flags and the selected size.
     */
    private void selecteNone() {
        for (ApkFileItem item : (ArrayList<ApkFileItem>) mAm.getApks()) {
            item.isChecked = false;
        }
        mSelectedSize = 0;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the APK into /system/priv-app when that folder exists, or /system/app otherwise,
     * through a root shell, then reports the outcome with a toast. The background step returns a
     * string resource id that names the outcome.
     */
    private void startSysInstallIntent(final ApkFileItem item) {
        if (AdUtil.hasAd()) {
            DialogUtil.createGoProDialog(getActivity(), getString(
                    R.string.pro_package)).show();
        } else {
            (new AsyncTaskCompat<Void, Void, Integer>() {
                private ProgressDialog dialog;

                @Override
                protected Integer doInBackground(Void... params) {
                    int type;
                    // Without granted root access, the task skips straight to the su_error
                    // message.
                    if (RootTools.isAccessGiven()) {
                        String apkPath = item.getFile().getAbsolutePath();
                        // Only the file name is kept; the target path is the system app folder
                        // plus that name.
                        File apk = new File(apkPath);
                        if (!RootTools.exists(apkPath)) {
                            type = R.string.apk_file_not_found;
                        } else {
                            String sysPathFileName;
                            if (RootTools.exists("/system/priv-app/")) {
                                sysPathFileName = "/system/priv-app/" + apk.getName();
                            } else {
                                sysPathFileName = "/system/app/" + apk.getName();
                            }
                            try {
                                boolean result = RootTools.copyFile(apkPath, sysPathFileName,
                                        true, true);
                                // Success needs both the copy and the remount of /system to report
                                // true.
                                result &= RootTools.remount("/system/", "rw");
                                // Sets the copied file to mode 644. The command is queued on the
                                // root shell, and its outcome does not feed the result.
                                CommandCapture command = new CommandCapture(0,
                                        (new String[]{
                                                (new StringBuilder())
                                                        .append("chmod 644 ")
                                                        .append(shellQuote(sysPathFileName))
                                                        .toString()
                                        })
                                );
                                RootTools.getShell(true).add(command);
                                type = result ? R.string.sys_install_succcess : R.string.sys_install_fail;

                            } catch (IOException e) {
                                e.printStackTrace();
                                type = R.string.sys_install_fail;
                            } catch (TimeoutException e) {
                                e.printStackTrace();
                                type = R.string.sys_install_fail;
                            } catch (RootDeniedException e) {
                                e.printStackTrace();
                                // A refused root request maps to the same su_error message as
                                // having no access at all.
                                type = R.string.su_error;
                            }
                        }
                    } else {
                        type = R.string.su_error;
                    }

                    return type;
                }

                // On success, the item name is formatted into the message and a reboot is offered.
                // Any other result is itself the string id shown. Throwables are logged, for
                // example when getString runs after the fragment has been detached.
                protected void onPostExecute(Integer result) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (R.string.sys_install_succcess == result) {
                            Toast.makeText(mContext, getString(result, item.getName()), Toast.LENGTH_LONG).show();
                            showRebootDialog();
                        } else {
                            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable e) {
                        Logging.e(e);
                    }
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background step, so the dialog is up while
                    // the copy runs.
                    dialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.installing), true);
                    dialog.show();
                }
            }).executeParalel();
        }
    }

    /**
     * Turns the raw list into an array so the task gets one item per varargs slot.
     */
    protected void deleteSelectedFiles(ArrayList list) {
        new ApkFileTask(this).executeParalel((ApkFileItem[]) list.toArray(new ApkFileItem[0]));
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_appman_installer_option;
    }

    /**
     * Redraws the rows and syncs the delete button: it is hidden when the total is zero or less,
     * and otherwise shows the delete label with the formatted size in parentheses.
     */
    protected void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();

        if (mSelectedSize <= 0) {
            mButtonDelete.setVisibility(View.GONE);
            mButtonDelete.setText(R.string.delete);
        } else {
            mButtonDelete.setVisibility(View.VISIBLE);
            String text = getString(R.string.delete) + " (" + Formatter.formatFileSize(getActivity(), mSelectedSize) + ")";
            mButtonDelete.setText(text);
        }
    }

    /**
     * The null checks in these listener callbacks skip updates that arrive while no adapter
     * exists.
     */
    @Override
    public void onApkAdded(ApkFileItem item) {
        if (mAdapter != null) {
            mAdapter.add(item);
            mAdapter.notifyDataSetChanged();

            notifyHeaderDataChanged();
        }
    }

    @Override
    public void onApkChanged(ApkFileItem item) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            notifyHeaderDataChanged();
        }
    }

    /**
     * Loading has finished, so the empty view switches from the spinner to the "no backup file
     * found" text, and the list is sorted once by the stored choice.
     */
    @Override
    public void onApkLoaded() {
        mEmptyProgressView.setVisibility(View.GONE);
        mEmptyTextView.setText(R.string.no_backup_file_found);

        mAdapter.sort(getSorter());
    }

    @Override
    public void onApkRemoved(ApkFileItem item) {
        if (mAdapter != null) {
            mAdapter.remove(item);
            mAdapter.notifyDataSetChanged();

            notifyHeaderDataChanged();
        }
    }

    /**
     * Only the delete button is handled. It gathers the checked items and either warns that
     * nothing is selected or asks for confirmation before deleting them.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.action_delete) {
            final ArrayList<ApkFileItem> list = new ArrayList<ApkFileItem>();
            for (ApkFileItem item : (ArrayList<ApkFileItem>) mAm.getApks()) {
                if (item.isChecked) {
                    list.add(item);
                }
            }

            if (list.size() == 0) {
                Toast.makeText(getActivity(), R.string.no_item_selected, Toast.LENGTH_SHORT).show();
            } else {
                DeleteApkDialogFragment.show(getFragmentManager(), list,
                        new DeleteApkDialogFragment.Callback() {

                            @Override
                            public void onOK() {
                                // The list captured here is the one shown in the dialog, so items
                                // checked after the dialog opens are not deleted.
                                deleteSelectedFiles(list);
                            }
                        });
            }

            // Counts toward the interstitial with a weight of 3, whether or not anything was
            // selected.
            AdUtil.increasePoint(getActivity(), "KEY_INTERSTITIAL", 3);
        }
    }

    /**
     * Each action works on the row stored in mSelectedPos, an index into the adapter's current,
     * possibly filtered, contents.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_install) {
            onInstall((ApkFileItem) mAdapter.getItem(mSelectedPos));
            Analytics.sendInstallerAction(getActivity(), "Install");

        } else if (id == R.id.menu_market_install) {

            onInstallMarket((ApkFileItem) mAdapter.getItem((mSelectedPos)));
            Analytics.sendInstallerAction(getActivity(), "Install Market");

        } else if (id == R.id.menu_sys_install) {
            Analytics.sendInstallerAction(getActivity(), "Install as sys");
            startSysInstallIntent((ApkFileItem) mAdapter.getItem((mSelectedPos)));
        } else if (id == R.id.menu_delete) {
            Analytics.sendInstallerAction(getActivity(), "Delete");
            onDelete((ApkFileItem) mAdapter.getItem((mSelectedPos)));
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.menu_appman_installer, menu);

        // The title and icon are set only when the adapter returns an item for the stored
        // position.
        ApkFileItem item = (ApkFileItem) mAdapter.getItem(mSelectedPos);
        if (item != null) {
            menu.setHeaderTitle(item.getName());
            menu.setHeaderIcon(item.getIcon());
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context stored here is what the adapter and tasks use for toasts,
        // formatting and resources.
        mContext = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_installer, null);
        mListView = (ListViewRu) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(view.findViewById(R.id.empty));
        registerForContextMenu(mListView);

        mEmptyProgressView = (ProgressBar) view.findViewById(R.id.empty_progress);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_text);

        mButtonDelete = (Button) view.findViewById(R.id.action_delete);
        mButtonDelete.setOnClickListener(this);

        // mAm must be set before addHeaderView, which reads the APK count and storage size from
        // it.
        mAm = AppMan.get(getActivity());

        addHeaderView(view);

        mData = mAm.getApks();
        // The adapter wraps the same list that mAm returns, so selection code iterating
        // mAm.getApks() sees the same items as the rows.
        mAdapter = new MyAdapter(this, mAm.getApks());
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }

        // Registered last, so callbacks only arrive once the adapter and header views exist.
        mAm.addApkLoadListener(this);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the selection before unregistering the listener; later selection only begins from
        // zero.
        selecteNone();
        mAm.removeApkLoadListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // skip the list header row
        if (!Util.isVersionBug()) {
            position--;
        }

        // A tap on the list header becomes -1 and is ignored, as is any index past the adapter's
        // end.
        if (position >= 0 && position < mAdapter.getCount()) {
            mSelectedPos = position;
            mListView.showContextMenu();
        }

        // Counts toward the interstitial even when the tap hit no row.
        AdUtil.increasePoint(getActivity(), "KEY_INTERSTITIAL");
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // skip the list header row
        if (!Util.isVersionBug()) {
            position--;
        }

        if (position >= 0 && position < mAdapter.getCount()) {
            mSelectedPos = position;
            mListView.showContextMenu();
        }

        AdUtil.increasePoint(getActivity(), "KEY_INTERSTITIAL");
        // Returning true consumes the long press, so the list does not also act on it.
        return true;
    }

    /**
     * Handles the two bulk-select entries; every id reports as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_select_redundant) {
            selectRedundantApks();
            return true;
        } else if (id == R.id.menu_select_old) {
            selectOldApks();
            return true;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSearchClose() {
        super.onSearchClose();

        if (mAdapter != null) {
            // A null constraint clears the search filter.
            mAdapter.getFilter().filter(null);
        }
    }

    @Override
    protected void onSearchQueryTextChange(String newText) {
        // Searching is allowed only after AppMan reports that APK loading is done.
        if (mAdapter != null && mAm.getApkStatus() == AppMan.STATUS_APK_DONE) {
            mAdapter.getFilter().filter(newText);
        }
    }

    @Override
    protected void setSorter(int sortId) {
        // Saves the choice first, so that getSorter, called from applySorter, reads the new id.
        PrefUtils.setInt(getActivity(), R.string.key_sort_apk, sortId);
        applySorter();
    }

    protected void showRebootDialog() {
        RebootDialogFragment.showRebootDialog(getFragmentManager());
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip repeated view
     * lookups.
     */
    public static class FileItemHolder {
        public CheckBox mCheck;
        public TextView mSize;
        public TextView mState;
        public TextView mName;
        public ImageView mIcon;

    }

    /**
     * One listener serves both the checkbox and the size text, so a tap on either one toggles the
     * row.
     */
    static class MyAdapter extends ArrayAdapter implements View.OnClickListener {
        final InstallerFragment mFragment;
        private LayoutInflater mInflater;
        private DateFormat FORMATTER = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

        public MyAdapter(InstallerFragment fragment, ArrayList list) {
            // Passes the application context rather than the activity to the base adapter.
            super(fragment.getActivity().getApplicationContext(), list);
            mFragment = fragment;
            mInflater = LayoutInflater.from(fragment.mContext);
        }


        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            FileItemHolder holder;
            // Listeners are attached only when a row is first inflated. Recycled rows get their
            // current item through the tags set below.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_installer, null);

                holder = new FileItemHolder();
                holder.mIcon = (ImageView) view.findViewById(R.id.item_icon);
                holder.mName = (TextView) view.findViewById(R.id.item_name);
                holder.mCheck = (CheckBox) view.findViewById(R.id.check);
                holder.mSize = (TextView) view
                        .findViewById(R.id.item_size);
                holder.mState = (TextView) view.findViewById(R.id.item_state);

                holder.mSize.setOnClickListener(this);
                holder.mCheck.setOnClickListener(this);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FileItemHolder) convertView.getTag();
            }

            // Looks up the item from the adapter and, failing that, from the fragment's shared
            // list at the same index.
            ApkFileItem item = (ApkFileItem) getItem(position);
            if (item == null) {
                item = (ApkFileItem) mFragment.mData.get(position);
                if (item == null) {
                    mFragment.getActivity().finish();
                    Toast.makeText(mFragment.mContext,
                            R.string.error_messager, Toast.LENGTH_SHORT).show();
                }
            }

            if (item.getIcon() == null) {
                holder.mIcon.setImageResource(R.drawable.app);
            } else {
                holder.mIcon.setImageDrawable(item.getIcon());
            }

            String name = item.getName();
            holder.mName.setText(name);

            holder.mSize.setText(Formatter.formatFileSize(mFragment.mContext, item.getSize()));
            // The tag carries the row's current item to onClick, so a recycled view acts on the
            // item it now shows.
            holder.mSize.setTag(item);


            holder.mCheck.setTag(item);
            holder.mCheck.setChecked(item.isChecked);

            // Each known state gets its own label and color, while any other state leaves the view
            // unchanged.
            switch (item.getState()) {
                case ApkFileItem.STATE_OLDER:
                    holder.mState.setText(R.string.apk_file_state_older);
                    holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_older));
                    break;
                case ApkFileItem.STATE_CURRENT:
                    holder.mState.setText(R.string.apk_file_state_current);
                    holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_current));

                    break;
                case ApkFileItem.STATE_NEWER:
                    holder.mState.setText(R.string.apk_file_state_newer);
                    holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_newer));

                    break;
                case ApkFileItem.STATE_NOT_INSTALLED:
                    holder.mState.setText(R.string.apk_file_state_not_install);
                    holder.mState.setTextColor(mFragment.mContext.getResources().getColor(R.color.apk_file_state_not_install));
                    break;

                default:

                    break;
            }

            return view;
        }

        /**
         * Toggles the tagged item and moves the total by its size; for example, checking a
         * 2,000,000-byte item adds 2,000,000 and unchecking it takes the same amount off.
         */
        public void onClick(View v) {
            ApkFileItem item = (ApkFileItem) v.getTag();
            item.isChecked = !item.isChecked;

            if (item.isChecked) {
                mFragment.mSelectedSize += item.getSize();
            } else {
                mFragment.mSelectedSize -= item.getSize();
            }

            mFragment.notifyDataChanged();
        }

    }

    /**
     * Deletes the files of the given items in the background. Each file removed is handed to the
     * UI thread one at a time, and the task ends with a toast giving the count of files removed.
     */
    static class ApkFileTask extends AsyncTaskCompat<ApkFileItem, ApkFileItem, Integer> {
        final InstallerFragment mFragment;

        ApkFileTask(InstallerFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected Integer doInBackground(ApkFileItem... params) {
            int count = 0;
            for (ApkFileItem item : params) {
                // A file that fails to delete is neither published nor counted, so its row stays
                // in the list.
                boolean deleted = item.getFile().delete();

                if (deleted) {
                    publishProgress(item);
                    count++;
                }
            }
            return count;
        }

        protected void onPostExecute(Integer result) {
            try {
                // A Throwable here, such as one from a detached fragment, is swallowed and no
                // toast appears.
                Toast.makeText(
                        mFragment.mContext,
                        mFragment.getString(R.string.file_deleted_, result),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        }

        protected void onProgressUpdate(ApkFileItem... values) {
            try {
                // Each publishProgress call passes exactly one item, so only the first slot is
                // read.
                ApkFileItem item = values[0];
                AppMan.get(mFragment.mContext).removeApkFile(item);

                //make new count
                if (item.isChecked) {
                    mFragment.mSelectedSize -= item.getSize();
                }
                mFragment.notifyDataChanged();
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Case-insensitive name order. Any null argument or null name compares as equal.
     */
    static class NameComparatorAz implements Comparator<ApkFileItem> {

        public int compare(ApkFileItem object1, ApkFileItem object2) {
            if (object1 != null && object2 != null) {
                if (object1.getName() != null && object2.getName() != null) {
                    return object1.getName().compareToIgnoreCase(
                            object2.getName());
                }
            }
            return 0;
        }
    }

    /**
     * Orders by size from largest to smallest; a null argument compares as equal.
     */
    static class SizeComparator90 implements Comparator<ApkFileItem> {

        public int compare(ApkFileItem object1, ApkFileItem object2) {
            if (object1 != null && object2 != null) {
                // The difference is negated, so 5000 against 3000 gives -2000 and the larger item
                // sorts first.
                return -(int) (object1.getSize() - object2.getSize());
            }
            return 0;
        }
    }

    /**
     * Orders by state value from highest to lowest; a null argument compares as equal.
     */
    static class StateComparatorP implements Comparator<ApkFileItem> {

        public int compare(ApkFileItem object1, ApkFileItem object2) {
            if (object1 != null && object2 != null) {
                // States 3 and 1 give 1 - 3 = -2, so the item with the higher state sorts first.
                return object2.getState() - object1.getState();
            }
            return 0;
        }
    }
}
