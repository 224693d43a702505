package com.galtedor.adsdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Process-wide singleton that caches the OAID in a file named mh_oaid_file under the external
 * cache directory.
 */
public class OaidHelper implements IIdentifierListener {
    private static OaidHelper INSTANCE = new OaidHelper();
    private Context context;
    private static String logTag = "oaid";

    private int initSdk(Context context) {
        int ret = MdidSdkHelper.InitSdk(context, true, this);
        return ret;
    }

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns "" when the file cannot be opened or read.
     */
    private String readFile(File file) {
        String res="";
        try{
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    private void writeFile(File file, String content){
        Log.i(logTag, "writeFileData, xxx: " + content);
        try{
            FileOutputStream fout;
            fout = new FileOutputStream(file);
            byte [] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {

        Log.i(logTag, "isSupport: " + b);
        if(idSupplier == null){
            return;
        }
        String oaid = idSupplier.getOAID();

        Log.i(logTag, "oaid cb: " + oaid);

        if(oaid != null && oaid.length() > 0){
            File dir = context.getExternalCacheDir();
            if(dir != null){
                File file = new File(dir, "mh_oaid_file");
                writeFile(file, oaid);
            }
        }
    }

    /**
     * If the cache file exists, its content is returned. Otherwise this returns "" and starts SDK
     * init. The value arrives later through OnSupport, so only a later call can return it. Without
     * external storage nothing is cached and each call re-inits the SDK.
     */
    public String getOaid(Context context) {
        String oaid = "";
        this.context = context;
        File dir = context.getExternalCacheDir();
        if(dir != null){
            File file = new File(dir, "mh_oaid_file");
            if(file.exists()){
                oaid = readFile(file);
                Log.i(logTag, "oaid: " + oaid);
                return oaid;
            }
        }

        int code = initSdk(context);
        Log.i(logTag, "code: " + code);
        return oaid;
    }
}
