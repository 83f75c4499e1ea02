/*
 * Keeps one process-wide battery listener that forwards each battery level to the native layer as
 * the message FUNCLIB.onBatteryChange(n) through AndroidNDKHelper.SendMessage. initBattery must
 * run first, because it creates the instance, the receiver and the intent filter. After that,
 * registerBattery and unRegisterBattery attach and detach the receiver on the stored Activity, and
 * isRegister tracks which state is current. The receiver and filter are static, so any further
 * constructor call replaces them.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

public class BatteryReceiver {
	private Activity m_registActivity = null;
	private static BatteryReceiver batteryReceiver = null;
	private static BatteryChangedReceiver batteryChangedReceiver = null;
	private static IntentFilter batteryLevelFilter = null;
	/**
	 * Holds the last cached level, which is 0 until the first ACTION_BATTERY_CHANGED broadcast
	 * arrives.
	 */
	private static int batteryLevel = 0;
	private static boolean isRegister = false;
	public BatteryReceiver(Activity activity)
	{
		m_registActivity = activity;
		batteryChangedReceiver = new BatteryChangedReceiver();
		batteryLevelFilter = new IntentFilter();
		batteryLevelFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryLevelFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryLevelFilter.addAction(Intent.ACTION_BATTERY_OKAY);
	}

	/**
	 * Only the first caller's activity is kept, and later calls return that same instance whatever
	 * they pass.
	 */
	public static BatteryReceiver initBattery(Activity activity)
	{
		if (batteryReceiver == null)
		{
			batteryReceiver = new BatteryReceiver(activity);
		}
		return batteryReceiver;
	}

	/**
	 * The first call registers the receiver. ACTION_BATTERY_CHANGED is sticky, so the current
	 * level reaches onReceive at once. Later calls resend the cached level, so every call produces
	 * an onBatteryChange message.
	 */
	public static void registerBattery()
	{
		try
		{
			if (!isRegister)
			{
				batteryReceiver.m_registActivity.registerReceiver(batteryChangedReceiver, batteryLevelFilter);
				isRegister = true;
			}
			else
			{
				AndroidNDKHelper.SendMessage(String.format("FUNCLIB.onBatteryChange(%d)", batteryLevel));
			}
		}
		catch (Exception ex)
		{
			// Failures are shown only as a short toast. isRegister stays false, so the next call
			// tries again.
			Toast.makeText(batteryReceiver.m_registActivity, "register battery receiver erro ----------", Toast.LENGTH_SHORT).show();
		}
	}

	public static void unRegisterBattery()
	{
		try
		{
			batteryReceiver.m_registActivity.unregisterReceiver(batteryChangedReceiver);
			// The flag is cleared only after the unregister succeeds, and a thrown failure leaves
			// it unchanged.
			isRegister = false;
		}
		catch (Exception ex)
		{
			Toast.makeText(batteryReceiver.m_registActivity, "unregister err receiver erro ----------", Toast.LENGTH_SHORT).show();
		}
	}

	public class BatteryChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String intentAction = intent.getAction();
			if (intentAction.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
			{
				// The "level" extra is -1 when absent and is sent unchanged, so 57 sends
				// FUNCLIB.onBatteryChange(57).
				batteryLevel = intent.getIntExtra("level", -1);
				AndroidNDKHelper.SendMessage(String.format("FUNCLIB.onBatteryChange(%d)", batteryLevel));
			}
			else if (intentAction.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW))
			{

			}
			else if (intentAction.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY))
			{

			}
		}
	}
}
