/*
 * Shows a dialog listing apps to remove with their total size, and on OK removes them one at a
 * time. The Handler runs a small state machine over mIndex: message 0 starts removal of the app at
 * mIndex, and message 1 increments mIndex and sends 0. Each app is removed either by a root pm
 * uninstall command, whose completion ApplicationChangeReceiver reports, or by the system
 * uninstall screen, after which onResume sends the next message. Apps that hold device admin first
 * send the user to the admin screen. The Callback's onDone is called when the run ends, is
 * cancelled or loses its activity.
 */
package com.mivavan.ru.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.ru.App;
import com.mivavan.ru.PackageUtil;
import com.mivavan.util.PrefUtils;
import com.welrevan.RootCleaner.R;

import java.util.ArrayList;

public class UninstallDialogFragment extends BaseDialogFragment implements OnClickListener {

    public interface Callback {
        public void onDone();
    }

    /**
     * Apps to remove, in order: filled by create, passed to the adapter and read at mIndex by the
     * handler, the receiver and onResume.
     */
    final ArrayList mListAction = new ArrayList();
    private ListView listView;
    protected boolean mCanceled = false;
    Callback mCallback;
    private View mButtonOk;
    private ImageView indicator;
    View layout_list_app;
    private TextView size_info;
    private TextView number_list;
    ApplicationChangeReceiver mReceiver;
    /**
     * Sums the sizes of all listed apps and writes the formatted total and the count. It needs
     * size_info and number_list to be found first, which is why onCreateView calls it only after
     * looking them up. For apps of 300 and 700 bytes, Formatter receives 1000.
     */
    private void caculorSize() {
        long size = 0;
        for (App app : (ArrayList<App>) mListAction) {
            size += app.getSize();
        }
        size_info.setText(Formatter.formatFileSize(getActivity(), size));
        number_list.setText(getString(R.string.number_app_uninstall, mListAction.size()));
    }
    /**
     * Builds the fragment with the no-argument constructor and sets its fields directly, so the
     * callback and the copied list live only in this instance and not in the fragment's arguments.
     */
    public static UninstallDialogFragment create(ArrayList mListAction, Callback mCallback) {
        UninstallDialogFragment fragment = new UninstallDialogFragment();
        fragment.mCallback = mCallback;
        fragment.mListAction.addAll(mListAction);
        return fragment;

    }
    @Override
    public void onClick(View v) {
        // Only the indicator is given this listener; clicking it toggles the app list between
        // visible and gone.
        if (v.getId() == R.id.indicator) {
            if (layout_list_app.getVisibility() == View.VISIBLE) {
                layout_list_app.setVisibility(View.GONE);
            } else {
                layout_list_app.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, so it is done here on the
        // newly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_list_app_uninstall, null);

        listView = (ListView) v.findViewById(R.id.list);
        indicator = (ImageView) v.findViewById(R.id.indicator);
        size_info = (TextView) v.findViewById(R.id.info_free);
        number_list = (TextView) v.findViewById(R.id.number_list);
        caculorSize();
        layout_list_app = v.findViewById(R.id.layout_list_app);
        adapterListApp = new AdapterListApp(this, getActivity(), mListAction);
        listView.setAdapter(adapterListApp);
        listView.setEmptyView(v.findViewById(R.id.empty));
        mUseRootCheck = (CheckBox) v.findViewById(R.id.check_use_root);
        // The root option is shown only when RootTools reports root available; its saved
        // preference defaults to true, and each toggle is saved at once.
        if (RootTools.isRootAvailable()) {
            mUseRootCheck.setChecked(PrefUtils.getBoolean(getActivity(), "USE_ROOT_UNINSTALL", true));
            mUseRootCheck.setVisibility(View.VISIBLE);
            mUseRootCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefUtils.setBoolean(getActivity(), "USE_ROOT_UNINSTALL", isChecked);
                }
            });
        } else {
            mUseRootCheck.setVisibility(View.GONE);
        }
        // Posted rather than run inline, so that an empty list is dismissed after the view has
        // been returned; errors from dismiss at that point are ignored.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (mListAction == null || mListAction.isEmpty()) {
                    try {
                        dismiss();
                    } catch (Throwable e) {
                    }
                }
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting mCanceled makes any handler message still queued end the run instead of
                // starting the next app.
                mCanceled = true;
                if (mReceiver != null) {
                    mReceiver.unregister();
                }
                if (mCallback != null) {
                    mCallback.onDone();
                }
                dismiss();
            }
        });

        mButtonOk = v.findViewById(R.id.ok);
        mButtonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is shown so the user can see the apps while they are removed.
                layout_list_app.setVisibility(View.VISIBLE);
                onUninstallApps();
            }
        });
        indicator.setOnClickListener(this);
        return v;
    }
    CheckBox mUseRootCheck;

    /**
     * The receiver is registered before the first message so that a root removal's broadcast is
     * not missed, and OK is disabled so a second run cannot start over the same index.
     */
    protected void onUninstallApps() {

        mReceiver = new ApplicationChangeReceiver(this);
        mReceiver.register();

        mButtonOk.setEnabled(false);
        mHandler.sendEmptyMessage(0);

    }

    private AdapterListApp adapterListApp;
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment. For example, with two apps and no root: 0 shows app 0 and sets mRequestCode to 11,
     * onResume sends 1, mIndex becomes 1, and 0 shows app 1. After the next resume mIndex becomes
     * 2, which equals the size, so the run ends.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // uninstall
                if (mCanceled || mIndex >= mListAction.size()) {
                    mReceiver.unregister();
                    if (mCallback != null) {
                        mCallback.onDone();
                    }
                } else {
                    final App appEntry = (App) mListAction.get(mIndex);

                    // Without an activity nothing can be shown, so the run is abandoned but the
                    // callback is still told.
                    if (isDetached() || getActivity() == null) {
                        mReceiver.unregister();
                        try {
                            dismiss();
                        } catch (Throwable e) {
                        }

                        if (mCallback != null) {
                            mCallback.onDone();
                        }
                        return;
                    }

                    // A device admin app must be deactivated first; mRequestCode 10 makes onResume
                    // check it again when the user returns.
                    if (PackageUtil.isDeviceAdminEnabled(getActivity(), appEntry.getPackage())) {
                        PackageUtil.showDeviceAdmin(getActivity(), appEntry);
                        mRequestCode = 10;
                        return;
                    }

                    // The root path returns without advancing. The next step comes from the
                    // package broadcast to the receiver; a command that cannot be sent moves on.
                    if (mUseRootCheck.isChecked() && RootTools.isAccessGiven()) {
                        try {
                            CommandCapture cmd = new CommandCapture(
                                    0,
                                    new String[] { String.format("pm uninstall  %s ", appEntry.getPackage()) });
                            // getShell(true, 1500) asks for a root shell with a 1500 ms timeout
                            // and queues the command on it.
                            RootTools.getShell(true, 1500).add(cmd);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            sendEmptyMessage(1);
                        }
                        return;
                    }

                    appEntry.showUninstall(getActivity());
                    // Makes onResume advance after the system uninstall screen closes, whether or
                    // not the user confirmed.
                    mRequestCode = 11;

                }

            } else if (msg.what == 1) {
                // Incrementing and then re-sending 0 keeps the end-of-list and cancel checks in
                // one place.
                mIndex++;
                sendEmptyMessage(0);
            }
        }
    };
    /**
     * 0 means nothing is pending, 10 means the device admin screen was opened, and 11 means the
     * system uninstall screen was opened.
     */
    int mRequestCode = 0;
    /**
     * Index of the app being removed; only message 1 increments it.
     */
    int mIndex = 0;

    @Override
    public void onResume() {
        super.onResume();
        // If the app is still an admin when the user returns, it is skipped with a toast;
        // otherwise message 0 retries it and now reaches the uninstall step.
        if (mRequestCode == 10) {
            if (mIndex >= 0 && mIndex < mListAction.size()) {
                App appEntry = (App) mListAction.get(mIndex);
                if (PackageUtil.isDeviceAdminEnabled(getActivity(), appEntry.getPackage())) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_uninstall_device_administrator_app, appEntry.getName()),
                            Toast.LENGTH_LONG).show();
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }

        } else if (mRequestCode == 11) {
            try {
                mHandler.sendEmptyMessage(1);
            } catch (Throwable e) {
            }

        }
        // Cleared so that a later resume with no screen pending does not send another message.
        mRequestCode = 0;
    }
}
