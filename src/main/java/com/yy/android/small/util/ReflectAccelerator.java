package com.yy.android.small.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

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
            findMethod(application.getAssets(), "addAssetPath", String.class);
            sInitialized = true;
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static void lazyInit(Context context) {
        if (!sInitialized && context != null) {
            init((Application) context.getApplicationContext());
        }
    }

    /**
     * Makes the host's resources take in the asset paths added since the last update.
     */
    public static void updateResource(Context context) {
        Resources resources = context.getResources();
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }

    public static String currentProcessName(Application application) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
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
