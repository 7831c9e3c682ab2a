/*
 * Uses reflection to null the static singleton fields of FoodTrackDatabase and SyncService, so the
 * next test builds them afresh on its own application; each test class's setUp calls resetApp
 * first.
 */
package com.alveren.foodtrack;

import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.sync.SyncService;

import java.lang.reflect.Field;

/** Shared test helper: Robolectric keeps static fields between tests, the app's process does not. */
public final class TestSupport {

	/** Forgets the singletons that hold the previous test's application context. */
	public static void resetApp() throws Exception {
		clear(FoodTrackDatabase.class, "instance");
		clear(SyncService.class, "syncAdapter");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		// A renamed field makes getDeclaredField throw NoSuchFieldException, which fails setUp.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
