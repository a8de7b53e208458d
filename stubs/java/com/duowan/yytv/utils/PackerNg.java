/*
 * Stand-in for the channel reader library that AppInfoUtils calls (PackerNg.getChannel), which is not
 * served. It reads a channel written into the APK's zip comment as "channel=<name>" and returns
 * null when the APK holds none.
 */
package com.duowan.yytv.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class PackerNg {
    private static final String KEY = "channel=";
    // end-of-central-directory record: 22 bytes, the comment length in its last two
    private static final int EOCD_SIZE = 22;

    private PackerNg() {
    }

    public static String getChannel(Context context) throws IOException {
        File apk = new File(context.getApplicationInfo().sourceDir);
        if (!apk.isFile() || apk.length() < EOCD_SIZE) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            for (long pos = length - EOCD_SIZE; pos >= Math.max(0, length - EOCD_SIZE - 0xFFFF); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != 0x06054b50) {
                    continue;
                }
                file.seek(pos + EOCD_SIZE - 2);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                String text = new String(comment, StandardCharsets.UTF_8).trim();
                return text.startsWith(KEY) ? text.substring(KEY.length()) : null;
            }
        }
        return null;
    }
}
