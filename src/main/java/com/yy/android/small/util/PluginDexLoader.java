/*
 * Adds plugin APK code to a running Android class loader by reading and rewriting its private
 * fields through reflection. installPlugins handles a batch, and installPlugin or install handle
 * one file; each picks a nested loader by SDK level (V23, V19, V14, or V4 below 14). The batch
 * loaders and installPlugin use the plugin's optDir directory when DexOptService reports the dex
 * optimized or the VM is not ART. Otherwise they load with no optimized directory and start
 * DexOptService. Every path ends in expandFieldArray, which rebuilds the target array under a
 * class-wide lock, putting hot-fix entries ahead of the existing ones and others after them.
 */
package com.yy.android.small.util;

import android.os.Build;
import android.util.Log;

import com.yy.android.small.Small;
import com.yy.android.small.dexopt.DexOptService;
import com.yy.small.pluginmanager.InstallThread;
import com.yy.small.pluginmanager.logging.Logger;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public class PluginDexLoader {
    private static final String TAG = "PluginDexLoader";

    /**
     * Describes one plugin APK to install. The loaders in this class read path, id, version and
     * isHotFix: id and version key the DexOptService lookup, and isHotFix decides whether the
     * APK's entries go before or after the class loader's existing ones.
     */
    public static class LoadedApk {
        public String applicationName;
        public String id;
        public String version;
        public String path;
        public File libraryPath;
        public File packagePath;
        public String packageName;
        public DexFile dexFile;
        public boolean nonResources;
        public boolean isHotFix;
    }

    /**
     * From SDK 14 up, the matching loader builds entries for every APK and merges them in one pass
     * per group. Below 14, each APK goes through installPlugin in turn, so an exception there
     * leaves the remaining APKs of the collection uninstalled.
     */
    public static void installPlugins(ClassLoader cl, Collection<LoadedApk> collection) throws IOException,
            IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 23) {
            V23.install(cl, collection);
        } else if (Build.VERSION.SDK_INT >= 19) {
            V19.install(cl, collection);
        } else if (Build.VERSION.SDK_INT >= 14) {
            V14.install(cl, collection);
        } else {
            for (LoadedApk apk : collection) {
                File f = new File(apk.path);
                installPlugin(cl, apk.id, apk.version, f, apk.isHotFix);
            }
        }
    }

    /**
     * Installs one APK; pkg and version are the key for the optimized-dex check and directory.
     * When the dex is not yet optimized and the VM is ART, it loads with a null opt directory and
     * then starts DexOptService for this APK. Otherwise it loads against the directory from
     * optDir.
     */
    public static void installPlugin(ClassLoader cl, String pkg, String version, File src,
                                     boolean isHotFix) throws IOException,
            IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        Log.w(TAG, "installPlugin src = " + src.getAbsolutePath());
        File opt = null;
        if (!DexOptService.isDexOpted(Small.getContext(), pkg, version) && VmUtil.isArt()) {
            long start = System.currentTimeMillis();
            // opt is still null here, and it is passed on as is to the SDK-specific loader.
            install(cl, src, opt, isHotFix);
            Logger.info(TAG, "no use optdex: take time %d", System.currentTimeMillis() - start);
            // The optimization is requested only after install returns, so the logged time above
            // covers the load alone.
            DexOptService.start(Small.getContext(), pkg, version, src.getAbsolutePath(), isHotFix);
        } else {
            Logger.info(TAG, "use optdex");
            opt = new File(DexOptService.optDir(Small.getContext(), pkg, version));
            install(cl, src, opt, isHotFix);
        }
        Logger.info(TAG, "installPlugin finished src = " + src.getAbsolutePath());
    }

    /**
     * Dispatches to the loader for the running SDK level.
     */
    public static void install(ClassLoader cl, File src, File opt, boolean isHotFix)
            throws IOException, IllegalAccessException,
            InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 23) {
            V23.install(cl, src, opt, isHotFix);
        } else if (Build.VERSION.SDK_INT >= 19) {
            V19.install(cl, src, opt, isHotFix);
        } else if (Build.VERSION.SDK_INT >= 14) {
            V14.install(cl, src, opt, isHotFix);
        } else {
            V4.install(cl, src, opt, isHotFix);
        }
    }

    /**
     * Loader for SDK levels below 14, where the class loader keeps a colon-separated path string
     * plus the parallel arrays mPaths, mFiles, mZips and mDexs. All four arrays are extended in
     * the same direction for a given isHotFix, so this APK's path, file, zip and dex stay in step.
     */
    private static final class V4 {
        private static void install(ClassLoader cl, File src, File opt, boolean isHotFix) throws IOException,
                IllegalAccessException, NoSuchFieldException {
            Field pathField = ReflectAccelerator.findField(cl, "path");
            // The path string always gets the new APK at its end, whatever isHotFix is; e.g.
            // "/a.apk" becomes "/a.apk:/p.apk".
            StringBuilder path = new StringBuilder((String) pathField.get(cl));
            String dexPath = src.getAbsolutePath();
            path.append(':').append(dexPath);

            String[] dexPaths = new String[1];
            File[] files = new File[1];
            ZipFile[] zips = new ZipFile[1];
            DexFile[] dexs = new DexFile[1];

            dexPaths[0] = dexPath;
            files[0] = src;
            // The zip and the dex are both opened before any field is touched, so an IOException
            // from either leaves the class loader as it was.
            zips[0] = new ZipFile(src);
            // The optimized dex goes to "opt.dex" in the opt directory, with flags 0.
            dexs[0] = DexFile.loadDex(dexPaths[0], new File(opt, "opt.dex").getPath(), 0);

            // Field updates start only here, after every object for the APK has been created.
            pathField.set(cl, path.toString());
            expandFieldArray(cl, "mPaths", dexPaths, isHotFix);
            expandFieldArray(cl, "mFiles", files, isHotFix);
            expandFieldArray(cl, "mZips", zips, isHotFix);
            expandFieldArray(cl, "mDexs", dexs, isHotFix);
        }
    }

    private static final class V14 {
        /**
         * Cached across batch calls; holds the two-argument makeDexElements(ArrayList, File) used
         * from SDK 14 up to 18.
         */
        static Method sMakeElementsMethod = null; // makeDexElements

        private static void install(ClassLoader cl, Collection<LoadedApk> collection)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, IOException {
            // A null or empty batch returns before any reflection is done.
            if (collection == null || collection.isEmpty()) return;

            // Find the class loader's pathList
            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);
            // Ordinary and hot-fix elements are gathered apart because expandFieldArray appends
            // the first group and prepends the second.
            final List<Object> addElements = new ArrayList<>();
            final List<Object> addJarElements = new ArrayList<>();
            // A failed apk is kept here and reported after the batch, once the others are merged.
            final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());

            // Resolved on the calling thread before any runnable is created, so each runnable
            // finds the method already set.
            if (sMakeElementsMethod == null) {
                sMakeElementsMethod = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                        ArrayList.class, File.class);
            }

            List<Runnable> runnables = new ArrayList<>();
            // One runnable per APK: each picks its own opt directory, builds elements for that
            // single file, and adds them to the list for its kind.
            for (final LoadedApk apk : collection) {
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<File> files = new ArrayList<>();
                            File f = new File(apk.path);
                            files.add(f);
                            String dexPath = apk.path;
                            String pkg = apk.id;
                            String version = apk.version;

                            File opt = null;
                            // Not yet optimized on ART: opt stays null and DexOptService is
                            // started for this APK. In every other case the elements are built
                            // against the APK's optDir.
                            if (!DexOptService.isDexOpted(Small.getContext(), pkg, version) && VmUtil.isArt()) {
                                Logger.info(TAG, "no use optdex: %s", f.getPath());
                                DexOptService.start(Small.getContext(), pkg, version, dexPath, apk.isHotFix);
                            } else {
                                Logger.info(TAG, "use optdex: %s", f.getPath());
                                opt = new File(DexOptService.optDir(Small.getContext(), pkg, version));
                            }

                            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                            long start = System.currentTimeMillis();
                            Object[] add = (Object[]) sMakeElementsMethod.invoke(dexPathList,
                                    files, opt);
                            if (add != null) {
                                if (apk.isHotFix) {
                                    // The two element lists are plain ArrayLists shared by all the
                                    // runnables, so each addAll locks the list it writes to.
                                    synchronized (addJarElements) {
                                        Collections.addAll(addJarElements, add);
                                    }
                                } else {
                                    synchronized (addElements) {
                                        Collections.addAll(addElements, add);
                                    }
                                }
                            }
                            long end = System.currentTimeMillis();
                            Logger.info(TAG, "merge dex2 %s take time: %d", f.getPath(), end - start);
                            if (suppressedExceptions.size() > 0) {
                                for (IOException e : suppressedExceptions) {
                                    Logger.warn(TAG, "Exception in makeDexElement " + e.toString())
                                    ;
                                }
                                throw suppressedExceptions.get(0);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            failures.add(e);
                        }
                    }
                });
            }

            // The shared lists are read right after execute() returns, so the merge below sees
            // only elements that the runnables have added by then.
            InstallThread thread = new InstallThread(runnables, null, 1000 * 60, null,
                    "SmallDexLoaderThread");
            thread.execute();

            // Assign the result of makeDexElements() to "dexElements" field
            if (addElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addElements.toArray(), false);
            }
            if (addJarElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addJarElements.toArray(), true);
            }
            // Only the first recorded failure becomes the cause. Elements from the APKs that
            // succeeded are already merged and stay in place when this throws.
            if (!failures.isEmpty()) {
                throw new IOException("install plugins failed", failures.get(0));
            }
        }

        /**
         * Single-APK path for SDK 14 to 18. It looks makeDexElements up on every call instead of
         * using the cached method, and exceptions go straight to the caller.
         */
        private static void install(ClassLoader cl, File src, File opt, boolean isHotFix)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
                InvocationTargetException {
            // Find the class loader's pathList
            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);

            ArrayList<File> files = new ArrayList<>();
            files.add(src);

            // Make V14 DexElements (with ArrayList<File>)
            Object[] add = makeDexElements(dexPathList, files, opt);

            // Assign the result of makeDexElements() to "dexElements" field
            expandFieldArray(dexPathList, "dexElements", add, isHotFix);
        }

        private static Object[] makeDexElements(Object dexPathList, ArrayList<File> files, File opt)
                throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Method makeElements = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                    ArrayList.class, File.class);
            return (Object[]) makeElements.invoke(dexPathList, files, opt);
        }
    }

    /**
     * Loader for SDK 19 to 22. It follows the same batch flow as V14, except that makeDexElements
     * takes a third ArrayList into which the platform method can place IOExceptions instead of
     * throwing them.
     */
    private static final class V19 {
        static Method sMakeElementsMethod = null; // makeDexElements
        private static void install(ClassLoader cl, Collection<LoadedApk> collection)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, IOException {
            if (collection == null || collection.isEmpty()) return;

            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);
            final List<Object> addElements = new ArrayList<>();
            final List<Object> addJarElements = new ArrayList<>();
            final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());

            if (sMakeElementsMethod == null) {
                // The lookup signature has the extra ArrayList parameter; a V14-style two-argument
                // lookup would not match on these levels.
                sMakeElementsMethod = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                        ArrayList.class, File.class, ArrayList.class);
            }

            List<Runnable> runnables = new ArrayList<>();
            for (final LoadedApk apk : collection) {
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<File> files = new ArrayList<>();
                            File f = new File(apk.path);
                            files.add(f);
                            String dexPath = apk.path;
                            String pkg = apk.id;
                            String version = apk.version;

                            File opt = null;
                            if (!DexOptService.isDexOpted(Small.getContext(), pkg, version) && VmUtil.isArt()) {
                                Logger.info(TAG, "no use optdex: %s", f.getPath());
                                DexOptService.start(Small.getContext(), pkg, version, dexPath, apk.isHotFix);
                            } else {
                                Logger.info(TAG, "use optdex: %s", f.getPath());
                                opt = new File(DexOptService.optDir(Small.getContext(), pkg, version));
                            }

                            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                            long start = System.currentTimeMillis();
                            Object[] add = (Object[]) sMakeElementsMethod.invoke(
                                    dexPathList, files, opt, suppressedExceptions);

                            if (add != null) {
                                if (apk.isHotFix) {
                                    synchronized (addJarElements) {
                                        Collections.addAll(addJarElements, add);
                                    }
                                } else {
                                    synchronized (addElements) {
                                        Collections.addAll(addElements, add);
                                    }
                                }
                            }
                            long end = System.currentTimeMillis();
                            Logger.info(TAG, "merge dex2 %s take time: %d", f.getPath(), end - start);
                            // The first suppressed IOException is rethrown into the catch below,
                            // so it lands in failures even though this APK's elements were already
                            // queued for merging.
                            if (suppressedExceptions.size() > 0) {
                                for (IOException e : suppressedExceptions) {
                                    Logger.warn(TAG, "Exception in makeDexElement " + e.toString());
                                }
                                throw suppressedExceptions.get(0);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            failures.add(e);
                        }
                    }
                });
            }

            InstallThread thread = new InstallThread(runnables, null, 1000 * 60, null,
                    "SmallDexLoaderThread");
            thread.execute();

            // Same merge order as V14: plugins are appended first, then hot fixes are prepended
            // ahead of everything.
            if (addElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addElements.toArray(), false);
            }

            if (addJarElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addJarElements.toArray(), true);
            }
            if (!failures.isEmpty()) {
                throw new IOException("install plugins failed", failures.get(0));
            }
        }

        /**
         * Merges first and checks suppressed exceptions afterwards, so the elements built for src
         * stay installed even when the first suppressed IOException is then thrown.
         */
        private static void install(ClassLoader cl, File src, File opt, boolean isHotFix)
                throws IOException, IllegalAccessException,
                NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            // Find the class loader's pathList
            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);

            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>();
            files.add(src);

            // Make V19 DexElements (with ArrayList<File> and ArrayList<IOException>)
            Object[] add = makeDexElements(dexPathList, files, opt, suppressedExceptions);

            // Assign the result of makeDexElements() to "dexElements" field
            expandFieldArray(dexPathList, "dexElements", add, isHotFix);

            // Check exceptions after merged
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Logger.warn(TAG, "Exception in makeDexElement " + e.toString());
                }

                throw suppressedExceptions.get(0);
            }
        }

        private static Object[] makeDexElements(Object dexPathList, ArrayList<File> files, File opt,
                                                ArrayList<IOException> exceptions)
                throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Method makeElements = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                    ArrayList.class, File.class, ArrayList.class);
            return (Object[]) makeElements.invoke(dexPathList, files, opt, exceptions);
        }
    }

    /**
     * Loader for SDK 23 and up, with three variants. From 26 it uses makeDexElements with a
     * ClassLoader argument, and on 24 and 25 makeElements with an extra boolean. On 23 it builds
     * one Element from loadDexFile and the Element constructor. sMakeElementsMethod serves the
     * first two variants, and sLoadDexMethod with sElementConstructor serves the last.
     */
    private static final class V23 {
        static Method sMakeElementsMethod = null; // makeDexElements or makeElements
        static Method sLoadDexMethod = null; // loadDexFile
        static Constructor<?> sElementConstructor = null;

        private static void install(ClassLoader cl, Collection<LoadedApk> collection)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, IOException {
            if (collection == null || collection.isEmpty()) return;

            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);
            Field dexElementsField = ReflectAccelerator.findField(dexPathList, "dexElements");
            // The Element type is taken from the component type of the dexElements array, so the
            // constructor lookup needs no class name.
            Class<?> elementClass = dexElementsField.getType().getComponentType();
            final List<Object> addElements = new ArrayList<>();
            final List<Object> addJarElements = new ArrayList<>();
            final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());

            if (Build.VERSION.SDK_INT >= 26) {
                // makeDexElements(List<File>, File, List<IOException>, ClassLoader)
                if (sMakeElementsMethod == null) {
                    sMakeElementsMethod = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                            List.class, File.class, List.class, ClassLoader.class);
                }
            } else if (Build.VERSION.SDK_INT >= 24) {
                // makeElements(List<File>, File, List<IOException>, boolean, ClassLoader)
                if (sMakeElementsMethod == null) {
                    sMakeElementsMethod = ReflectAccelerator.findMethod(dexPathList, "makeElements",
                            List.class, File.class, List.class, boolean.class, ClassLoader.class);
                }
            } else {
                // loadDexFile(File, File) and Element(File, boolean, File, DexFile)
                if (sLoadDexMethod == null) {
                    sLoadDexMethod = ReflectAccelerator.findMethod(dexPathList, "loadDexFile", File.class, File.class);
                    sElementConstructor = elementClass.getConstructor(File.class, boolean.class, File.class, DexFile.class);
                }
            }

            List<Runnable> runnables = new ArrayList<>();
            for (final LoadedApk apk : collection) {
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<File> files = new ArrayList<>();
                            File f = new File(apk.path);
                            files.add(f);

                            ArrayList<IOException> suppressedExceptions = new ArrayList<>();

                            long start = System.currentTimeMillis();
                            File opt = null;
                            Object[] add = null;
                            if (!DexOptService.isDexOpted(Small.getContext(), apk.id, apk.version) && VmUtil.isArt()) {
                                Logger.info(TAG, "no use optdex: %s", f.getPath());
                                DexOptService.start(Small.getContext(), apk.id, apk.version, apk.path, apk.isHotFix);
                            } else {
                                Logger.info(TAG, "use optdex: %s", f.getPath());
                                opt = new File(DexOptService.optDir(Small.getContext(), apk.id, apk.version));
                            }
                            if (Build.VERSION.SDK_INT >= 26) {
                                add = (Object[]) sMakeElementsMethod.invoke(dexPathList,
                                        files, opt, suppressedExceptions, null);
                            } else if (Build.VERSION.SDK_INT >= 24) {
                                // false fills the boolean parameter and null the ClassLoader
                                // parameter of makeElements.
                                add = (Object[]) sMakeElementsMethod.invoke(dexPathList,
                                        files, opt, suppressedExceptions, false, null);
                            } else {
                                // SDK 23 path: the dex is loaded for f with opt, then wrapped in a
                                // single Element whose zip argument is f.
                                Object dex = sLoadDexMethod.invoke(dexPathList, f, opt);
                                add = new Object[]{
                                        sElementConstructor.newInstance(new File(""), false, f, dex)};
                            }

                            if (add != null) {
                                if (apk.isHotFix) {
                                    synchronized (addJarElements) {
                                        Collections.addAll(addJarElements, add);
                                    }
                                } else {
                                    synchronized (addElements) {
                                        Collections.addAll(addElements, add);
                                    }
                                }
                            }
                            long end = System.currentTimeMillis();
                            Logger.info(TAG, "merge dex %s take time: %d", f.getPath(), end - start);
                            // Unlike V14 and V19, suppressed IOExceptions are added to failures
                            // without being thrown, so one APK can add several entries; only the
                            // first entry in failures reaches the caller.
                            failures.addAll(suppressedExceptions);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            failures.add(e);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            failures.add(e);
                        }
                    }
                });
            }

            InstallThread thread = new InstallThread(runnables, null, 1000 * 60, null,
                    "SmallDexLoaderThread");
            thread.execute();

            if (addElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addElements.toArray(), false);
            }

            if (addJarElements.size() > 0) {
                expandFieldArray(dexPathList, "dexElements", addJarElements.toArray(), true);
            }
            if (!failures.isEmpty()) {
                throw new IOException("install plugins failed", failures.get(0));
            }
        }

        /**
         * Single-APK path for SDK 23 and up. It resolves the method or constructor on every call,
         * and it does not read the suppressedExceptions lists it passes, so only thrown exceptions
         * reach the caller.
         */
        private static void install(ClassLoader cl, File src, File opt, boolean isHotFix)
                throws IllegalAccessException, InstantiationException,
                NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Field pathListField = ReflectAccelerator.findField(cl, "pathList");
            Object dexPathList = pathListField.get(cl);
            Field dexElementsField = ReflectAccelerator.findField(dexPathList, "dexElements");
            Class<?> elementClass = dexElementsField.getType().getComponentType();

            Object[] add = null;
            if (Build.VERSION.SDK_INT >= 26) {
                ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                List<File> files = new ArrayList<>();
                files.add(src);
                // makeDexElements(List<File>, File, List<IOException>, ClassLoader)
                Method makeElements = ReflectAccelerator.findMethod(dexPathList, "makeDexElements",
                        List.class, File.class, List.class, ClassLoader.class);
                add = (Object[]) makeElements.invoke(dexPathList, files, opt, suppressedExceptions, null);
            } else if (Build.VERSION.SDK_INT >= 24) {
                ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                List<File> files = new ArrayList<>();
                files.add(src);
                // makeElements(List<File>, File, List<IOException>, boolean, ClassLoader)
                Method makeElements = ReflectAccelerator.findMethod(dexPathList, "makeElements",
                        List.class, File.class, List.class, boolean.class, ClassLoader.class);
                add = (Object[]) makeElements.invoke(dexPathList, files, opt, suppressedExceptions, false, null);
            } else {
                // loadDexFile(File, File) and Element(File, boolean, File, DexFile)
                Method loadDex = ReflectAccelerator.findMethod(dexPathList, "loadDexFile",
                        File.class, File.class);
                Object dex = loadDex.invoke(dexPathList, src, opt);
                add = new Object[]{elementClass.getConstructor(File.class, boolean.class, File.class, DexFile.class)
                        .newInstance(new File(""), false, src, dex)};
            }

            // Assign the result of makeDexElements() to "dexElements" field
            expandFieldArray(dexPathList, "dexElements", add, isHotFix);
        }
    }

    /**
     * Replaces the array held in fieldName with a longer one holding original plus extraElements.
     * Hot-fix entries go in front and the rest go behind; e.g. original [A,B] with extra [X] gives
     * [X,A,B] for a hot fix and [A,B,X] otherwise. The class-wide lock stops two concurrent
     * callers from reading the same original array and one of them overwriting the other's
     * additions.
     */
    private static void expandFieldArray(Object instance, String
            fieldName, Object[] extraElements, boolean isHotFix) throws
            NoSuchFieldException, IllegalAccessException {
        synchronized (PluginDexLoader.class) {
            Field jlrField = ReflectAccelerator.findField(instance, fieldName);
            Object[] original = (Object[]) jlrField.get(instance);
            // The new array has the component type of the original, e.g. an Element array, so it
            // can be set back into the field; a plain Object[] would not match the field's type.
            Object[] combined = (Object[]) Array.newInstance(
                    original.getClass().getComponentType(), original.length + extraElements.length);
            if (isHotFix) {
                System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
                System.arraycopy(original, 0, combined, extraElements.length, original.length);
            } else {
                System.arraycopy(original, 0, combined, 0, original.length);
                System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
            }
            jlrField.set(instance, combined);
        }
    }
}
