/*
 * Finds declared fields and methods by walking up the class chain and making each one accessible.
 * init uses this to check that the application's AssetManager has addAssetPath, and records
 * success in sInitialized. lazyInit calls init only while it has not yet succeeded. updateResource
 * hands the current configuration back to the resources.
 */
package com.yy.android.small.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for the class loader and the host's resources.
 */
public class ReflectAccelerator {
    private static boolean sInitialized;

    /**
     * False when the host's AssetManager cannot take plugin assets.
     */
    public static boolean init(Application application) {
        try {
            // The Method returned is discarded; only whether it exists matters.
            findMethod(application.getAssets(), "addAssetPath", String.class);
            sInitialized = true;
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static void lazyInit(Context context) {
        if (!sInitialized && context != null) {
            // The application context is cast, so it must be an Application. A failed init leaves
            // sInitialized false, so the next lazyInit tries again.
            init((Application) context.getApplicationContext());
        }
    }

    /**
     * Makes the host's resources take in the asset paths added since the last update.
     */
    public static void updateResource(Context context) {
        Resources resources = context.getResources();
        // The current configuration and metrics are passed back unchanged, which sets off the
        // refresh without changing any setting.
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }

    /**
     * Null before Android 9. The one caller asks only after its own running-process lookup has
     * failed or given another name, so that lookup is not made again here.
     */
    public static String currentProcessName(Application application) {
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // The walk starts at the runtime class and stops after Object, so private members of
        // superclasses are also found; the most derived match wins.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // The parameter types must match the declared ones exactly; subtypes do not match.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + instance.getClass());
    }
}
