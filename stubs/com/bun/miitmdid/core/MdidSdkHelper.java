/*
 * Stand-in for the device identifier (OAID) library, which no package registry serves. The real
 * library asks the device's identifier service; this one makes an id once per process and answers
 * through the listener later, on the main thread, as the service would.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** The call was accepted: the answer comes through the listener. */
    public static final int INIT_OK = 0;
    /** JLibrary.InitEntry was not called first. */
    public static final int INIT_ERROR_NOT_LOADED = -1;

    private static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        if (!JLibrary.initialized) {
            return INIT_ERROR_NOT_LOADED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return OAID;
                    }
                });
            }
        });
        return INIT_OK;
    }
}
