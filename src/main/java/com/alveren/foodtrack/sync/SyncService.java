/*
 * Hosts the sync adapter for the system sync framework: onCreate builds one shared SyncAdapter
 * under a lock, and onBind returns that adapter's binder, so onCreate must run first.
 */
package com.alveren.foodtrack.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sync service to sync data with the server
 * 
 */
public class SyncService extends Service {
	private static SyncAdapter syncAdapter = null;
	private static final Object syncLock = new Object();

	@Override
	public void onCreate() {
		synchronized (syncLock) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
