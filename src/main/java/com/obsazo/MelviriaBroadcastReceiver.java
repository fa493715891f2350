/*
 * Receives broadcasts and logs each incoming intent twice, once as an object and once in URI form.
 * It then compares the intent's action against the boot-completed and connectivity-change actions,
 * and neither branch runs any further code.
 */
package com.obsazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.melviria.common.util.Logggz;

public class MelviriaBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Logggz.i(MelviriaBroadcastReceiver.class.getName(), "onReceive(intent:"+intent);
		Logggz.i(MelviriaBroadcastReceiver.class.getName(), "intent:"+intent.toURI());
		final String action = intent.getAction();
		if(action.equals("android.intent.action.BOOT_COMPLETED")){
			
		}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			
		}
	}
}
