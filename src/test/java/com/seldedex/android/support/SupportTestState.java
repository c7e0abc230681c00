package com.seldedex.android.support;

import com.seldedex.android.support.update.UpdateManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the support library keeps its singletons in static fields, which outlive one
 * Robolectric test; each test starts the library as a new process would.
 */
public final class SupportTestState {
    public static Map<String, String> newProcess(String configHost) throws Exception {
        clear(SupportManager.class, "instance");
        clear(UpdateManager.class, "instance");
        SupportManager.refreshInProgress = false;
        Map<String, String> overrides = new HashMap<>();
        overrides.put("configurationURL", configHost);
        ConfigOverrides.overrides = overrides;
        return overrides;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
