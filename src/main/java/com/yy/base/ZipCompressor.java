/*
 * Writes a zip archive to outputPath holding the file given at construction followed by any paths
 * in extraFiles, each copied through a BUFFER_SIZE byte buffer into its own entry. compress opens
 * the output with FileOutputStream, so an existing file there is overwritten. Any exception is
 * printed and ends the run.
 */
package com.yy.base;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip压缩
 */
public class ZipCompressor {

    private static final int BUFFER_SIZE = 2048; // BUFFER SIZE
    private String[] files;
    private String outputPath;
    private List<String> extraFiles = new ArrayList<>();


    public ZipCompressor(String sourcePath, String outPath) {
        super();
        this.files = new String[]{sourcePath};
        this.outputPath = outPath;
    }

    /**
     * 执行压缩操作
     */
    public void compress() {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(this.outputPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            // One buffer is shared by every entry; each read copies at most BUFFER_SIZE bytes.
            byte data[] = new byte[BUFFER_SIZE];

            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    Log.v("Compress", "Adding: " + files[i]);
                    FileInputStream fi = new FileInputStream(files[i]);
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                    ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                            .lastIndexOf("/") + 1));

                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }

                    origin.close();
                }
            }

            // Extra paths follow the main file and are named by the same last-slash rule.
            for(String ef : extraFiles) {
                Log.v("Compress", "Adding: " + ef);
                FileInputStream fi = new FileInputStream(ef);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                ZipEntry entry = new ZipEntry(ef.substring(ef
                        .lastIndexOf("/") + 1));

                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }

                origin.close();
            }

            // Closing the ZipOutputStream finishes the archive and closes the buffered and file
            // streams beneath it.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
