/*
 * Shows a toolbox screen of buttons that open other app listings or a support screen. onCreateView
 * inflates fragment_toolbox and sets this fragment as the click listener on each of its seven
 * buttons. onClick dispatches on the clicked view's id, sends an analytics action, and then
 * launches the matching market page or the support screen.
 */
package com.mivavan.ru.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.mivavan.about.Intents;
import com.welrevan.RootCleaner.R;

import org.dalritro.ad.AdUtil;
import org.dalritro.rootapps.utils.Analytics;
import org.dalritro.rootapps.utils.Util;

public class ToolBoxFragment extends BaseFragment implements OnClickListener {
	public static Fragment newInstance() {
		return new ToolBoxFragment();
	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_appman_toolbox;
	}

	@Override
	public void onClick(View v) {
		// Ids that match no branch are ignored; each branch logs its analytics event first and
		// then starts the activity.
		int id = v.getId();
		if (id == R.id.action_upgrade) {
			Analytics.sendMainAction(getActivity(), "Buy Pro", "toolbox");
			Util.onMarketAppLaunch(getActivity(), getString(R.string.pro_package));
		} else if (id == R.id.action_lcall) {
			Analytics.sendMainAction(getActivity(), "App", "LCall");
			Intents.startMarketAppActivity(getActivity(), "com.droidmate.call");
		} else if (id == R.id.action_widgets) {
			Analytics.sendMainAction(getActivity(), "App", "ActionWidgets");
			Intents.startMarketAppActivity(getActivity(), "com.mivavan.widgets");
		} else if (id == R.id.action_battey_saver) {
			Analytics.sendMainAction(getActivity(), "App", "BatterySaver");
			Intents.startMarketAppActivity(getActivity(), "com.rootuninstaller.batrsaver");
		} else if (id == R.id.action_ram_booster) {
			Analytics.sendMainAction(getActivity(), "App", "RamBooster");
			Intents.startMarketAppActivity(getActivity(), "com.rootuninstaller.rambooster");
		} else if (id == R.id.action_suport) {
			Analytics.sendMainAction(getActivity(), "App", "MobiHelp");
			Intents.openMivaVanSupport(getActivity());
		} else if (id == R.id.action_store) {
			Analytics.sendMainAction(getActivity(), "App", "blacklist");
			Intents.startMarketAppActivity(getActivity(), "org.dalritro.app.blacklist");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_toolbox, null);
		View btnUpgrade = ret.findViewById(R.id.action_upgrade);
		// The upgrade button is shown only while AdUtil.hasAd() is true; its listener is set
		// either way, but a view set to GONE cannot be tapped.
		btnUpgrade.setVisibility(AdUtil.hasAd() ? View.VISIBLE : View.GONE);
		btnUpgrade.setOnClickListener(this);
		ret.findViewById(R.id.action_lcall).setOnClickListener(this);
		ret.findViewById(R.id.action_widgets).setOnClickListener(this);
		ret.findViewById(R.id.action_battey_saver).setOnClickListener(this);
		ret.findViewById(R.id.action_ram_booster).setOnClickListener(this);
		ret.findViewById(R.id.action_suport).setOnClickListener(this);
		ret.findViewById(R.id.action_store).setOnClickListener(this);
		return ret;
	}

}
