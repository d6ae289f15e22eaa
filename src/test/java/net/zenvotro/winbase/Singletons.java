package net.zenvotro.winbase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test set-up (not a test): drops the static instance of singleton classes, whose databases,
 * receivers and contexts belong to an earlier test's application under Robolectric.
 */
public class Singletons {

    public static void clear(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
