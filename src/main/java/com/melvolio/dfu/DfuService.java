/*
 * Runs the firmware transfer of DfuBaseService and opens DfuActivity when its notification is
 * tapped.
 */
package com.melvolio.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		/**
		 * As a target activity the {@link DfuActivity} is returned.
		 */
		return DfuActivity.class;
	}
}
