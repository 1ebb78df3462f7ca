/*
 * Stores the install referrer broadcast's value in the shared preferences that MainActivity reads
 * back.
 */
package vn.bravenor.khuvuontrenmay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer of com.android.vending.INSTALL_REFERRER for MainActivity.GetInstallReferrer.
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without a referrer leaves any stored value in place.
		if (referrer == null)
			return;
		// commit writes synchronously, so the value is on disk before onReceive returns.
		context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(MainActivity.PREF_INSTALL_REFERRER, referrer).commit();
	}
}
