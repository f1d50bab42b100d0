package co.torrafen.fiskal;

import java.lang.reflect.Field;

/**
 * FiskalPreferences is a process-wide singleton. Robolectric gives each test a new application and
 * new settings, so the singleton is dropped after a test that used it: the next test's application
 * makes its own, bound to its own settings.
 */
public final class FreshSettings {

    private FreshSettings() {
    }

    public static void reset() throws Exception {
        Field instance = FiskalPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
