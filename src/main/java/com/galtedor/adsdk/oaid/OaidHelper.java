/*
 * Gets the device OAID from the miitmdid library and caches it in a file under the external cache
 * directory. getOaid returns the cached value when the file exists; otherwise it starts the SDK
 * with this object as listener and returns an empty string, and OnSupport writes the file for
 * later calls.
 */
package com.galtedor.adsdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.galtedor.adsdk.comm.FileUtil;

import java.io.File;

public class OaidHelper implements IIdentifierListener {
    private static OaidHelper INSTANCE = new OaidHelper();
    /**
     * Application context stored by getOaid before the SDK starts; OnSupport needs it to find the
     * cache directory.
     */
    private Context context;
    private static String logTag = "oaid";

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {

        Log.i(logTag, "isSupport: " + isSupport);
        if(idSupplier == null){
            return;
        }
        String oaid = idSupplier.getOAID();

        Log.i(logTag, "oaid cb: " + oaid);

        // Null or empty IDs are not written, so the file is created only for a non-empty OAID.
        if(oaid != null && oaid.length() > 0){
            File dir = context.getExternalCacheDir();
            if(dir != null){
                File file = new File(dir, "mh_oaid_file");
                FileUtil.writeFile(file.getAbsolutePath(), oaid);
            }
        }
    }

    public String getOaid(Context context) {
        String oaid = "";
        this.context = context.getApplicationContext();
        File dir = context.getExternalCacheDir();
        if(dir != null){
            File file = new File(dir, "mh_oaid_file");
            if(file.exists()){
                oaid = FileUtil.readFile(file.getAbsolutePath());
                Log.i(logTag, "oaid: " + oaid);
                return oaid;
            }
        }

        int code = initSdk(context);
        Log.i(logTag, "code: " + code);
        return oaid;
    }
}
