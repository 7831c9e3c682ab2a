/*
 * Replaces ContentResolver's static sync-status listener methods for tests that load this shadow,
 * keeping every registered observer in one static list shared by the whole test process.
 * notifyObservers calls each registered observer with the value given, and the resetter empties
 * the list and then runs ShadowContentResolver's own reset, so observers never carry over between
 * tests.
 */
package com.alveren.foodtrack;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks: Android's sync status observers. Tests call
 * {@link #notifyObservers(int)} where the sync framework would report a change.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {
	private static final List<SyncStatusObserver> observers = new ArrayList<>();

	/**
	 * The mask is ignored, so every observer receives every notification; the callback itself is
	 * returned as the handle, which lets removeStatusChangeListener find it in the list.
	 */
	@Implementation protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		observers.add(callback);
		return callback;
	}

	@Implementation protected static void removeStatusChangeListener(Object handle) {
		observers.remove(handle);
	}

	public static void notifyObservers(int which) {
		// Iterating a copy lets an observer remove itself during its callback without disturbing
		// the loop.
		for (SyncStatusObserver observer : new ArrayList<>(observers)) {
			observer.onStatusChanged(which);
		}
	}

	@Resetter public static void resetObservers() {
		observers.clear();
		ShadowContentResolver.reset();
	}
}
