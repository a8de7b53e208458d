/*
 * Computes a hash of a whole file's contents and returns it either as raw bytes or as a lowercase
 * hex string. Both hex helpers call computeDigest and then format its bytes the same way, two hex
 * digits per byte.
 */
package com.yy.small.pluginmanager.file;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHashUtils {

    /**
     * Streams the file through the digest in 1024-byte chunks, so memory use does not grow with
     * file size. The algorithm name goes straight to MessageDigest.getInstance, and open, read or
     * lookup failures are thrown to the caller.
     */
    public static byte[] computeDigest(String file, String algo) throws Exception {
        try (InputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];

            MessageDigest digester = MessageDigest.getInstance(algo);
            int numRead = 0;
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    digester.update(buffer, 0, numRead);
                }
            } while (numRead != -1);

            return digester.digest();
        }
    }

    public static String md5Hex(String file) throws Exception {
        byte[] b = computeDigest(file, "MD5");
        String result = "";
        for (int i=0; i <b.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep a
            // zero-padded pair. For example, byte 0x0a gives 10+256=266, which is "10a" and then
            // "0a".
            result +=
                    Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    public static String sha1Hex(String file) throws Exception {
        byte[] b = computeDigest(file, "SHA1");
        String result = "";
        for (int i=0; i <b.length; i++) {
            result +=
                    Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }
}
