package com.galtedor.adsdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a banner is shown in, and the listener of a banner load.
 */
public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * Receives the outcome of one banner load: a receipt, an error code or a click.
     */
    public interface BannerAdListener {
        void onADReceive();

        void onADError(int errCode);

        void onADClicked();
    }
}
