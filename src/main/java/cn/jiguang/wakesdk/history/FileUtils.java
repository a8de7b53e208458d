/*
 * Reads and writes small UTF-8 text and JSON files, either at an explicit File path or in the
 * app's private storage through a Context. It also lists a directory's entries by type and picks
 * the most recently modified file. Most failures are swallowed and reported as null or false
 * instead of being thrown, so callers must check those results. The history code uses writeText
 * and readText for record files, listEntries and listEntriesAt to scan folders, and findNewest to
 * choose the file kept apart from sending.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.wakesdk.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {

    /**
     * Creates any missing parent directories and an empty file so that a stream can open it.
     * Creation failures are ignored, and the same File is returned even if it still does not
     * exist.
     */
    private static File ensureFile(File file) {
        if (file != null) {
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    // Create directory.
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (Exception ignored) {
                }
            }
        }
        return file;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Replaces the file's whole content with the UTF-8 bytes of text, because the stream opens
     * without append. A null text leaves the file untouched, and write errors are swallowed.
     */
    public static void writeText(File file, String text) {
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        File destFile;
        FileOutputStream fos = null;
        try {
            destFile = ensureFile(file);
            fos = new FileOutputStream(destFile);
            fos.write(bytes);
        } catch (Exception ignored) {
            if (file != null) {
                file.getAbsolutePath();
            }
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns null on any failure, including a missing file or a null argument, which makes
     * FileInputStream throw.
     */
    private static byte[] readBytes(File file) {
        try {
            return IoUtils.readFully(new FileInputStream(file));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Decodes the file as UTF-8, giving null when it cannot be read; readHistoryFile then treats
     * the file as empty.
     */
    public static String readText(File file) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) { }
        return null;
    }

    /**
     * Writes into the app's private files directory and replaces any existing content. A null
     * object writes an empty file and still returns true, while an empty name or any I/O failure
     * returns false.
     */
    public static boolean writeJsonFile(Context context, String fileName, JSONObject jsonobj) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String content = "";
        if (jsonobj != null) {
            content = jsonobj.toString();
        }
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes("utf-8"));
        } catch (FileNotFoundException ex) {
            return false;
        } catch (UnsupportedEncodingException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        } catch (NullPointerException ex) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }

        return true;
    }

    /**
     * A missing file, an I/O error, blank content or invalid JSON all give null.
     */
    public static JSONObject readJsonFile(Context context, String fileName) {
        byte[] buffer;
        if (fileName.length() <= 0) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            buffer = new byte[in.available()];
            in.read(buffer);
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }

        String json;

        try {
            json = new String(buffer, "utf-8");
            // Trimming first makes whitespace-only content count as empty and return null, instead
            // of reaching the JSON parser.
            json = json.trim();
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return new JSONObject(json);
        } catch (UnsupportedEncodingException ex) {
            return null;
        } catch (JSONException ex) {
            return null;
        }

    }

    /**
     * Any exception from the File constructor, such as a null path string, becomes null.
     */
    public static File[] listEntriesAt(String rootPath, boolean isFolder) {
        try {
            return listEntries(new File(rootPath), isFolder);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lists only subdirectories when isFolder is true, and otherwise only non-directory entries. A
     * missing or non-directory root gives null rather than an empty array.
     */
    public static File[] listEntries(File root, boolean isFolder) {
        if (root != null && root.exists()&& root.isDirectory()) {
            return root.listFiles(new TypeFileFilter(isFolder));
        }
        return null;
    }

    public static File findNewest(File[] files) {
        if (files == null) {
            return null;
        }
        if (files.length == 0) {
            return null;
        }
        File newestFile = null;
        for (File file : files) {
            // A missing newest counts as time 0 and the comparison is strict, so on ties the
            // earlier file wins. Files reporting 0, as missing files do, are never chosen, and if
            // every file reports 0 the result is null. Example: times 5, 9, 9 pick the second
            // file.
            long t = newestFile != null ? newestFile.lastModified() : 0;
            if (file.lastModified() > t) {
                newestFile = file;
            }
        }
        return newestFile;
    }
}
