/*
 * Reads and writes whole files as strings. I/O errors are only printed: a failed read returns an
 * empty string, and a failed write returns normally.
 */
package com.galtedor.adsdk.comm;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Whole-file text reads and writes for the SDK's caches.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static String readFile(String path) {
        File file = new File(path);
        String res="";
        try{
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            // The buffer is sized from available(), a single read() fills it, and the bytes are
            // decoded as UTF-8.
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static void writeFile(String path, String content){
        File file = new File(path);
        Log.i(TAG, "writeFileData, xxx: " + content);
        try{
            FileOutputStream fout = new FileOutputStream(file);
            // getBytes() uses the default charset, which on Android is UTF-8, so readFile decodes
            // what this writes.
            byte [] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
