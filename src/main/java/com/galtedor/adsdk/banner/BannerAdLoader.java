/*
 * Loads one banner ad into a caller's FrameLayout and reports the outcome to a
 * BannerAdView.BannerAdListener on the main thread. requestAd fetches a configuration from the ad
 * server. A reply with ret 1 lists platform entries, which are kept in platformAds, saved through
 * AdSourceCache and taken head-first by switchToSdkAd. An entry with mode 0 is fetched by
 * requestApiAd, whose first ad becomes currentAd and is drawn by renderCurrentAd as a text, image
 * or title-and-image view; all three views share one touch listener that reports clicks. OkHttp
 * callbacks run on background threads and pass their results to mainHandler as message codes, so
 * listener calls, rendering and rotation to the next entry all happen on the main thread.
 */
package com.galtedor.adsdk.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.base.AdReportManager;
import com.galtedor.adsdk.base.AdSourceConfig;
import com.galtedor.adsdk.comm.AdSourceCache;
import com.galtedor.adsdk.comm.FileUtil;
import com.galtedor.adsdk.comm.UserAgentHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One loader serves one container and one appId/posId pair. Its fields are written both from
 * OkHttp callback threads and from the main thread through mainHandler.
 */
public class BannerAdLoader {
    private static final String TAG = "BAVI";

    private FrameLayout container;
    private Context context;
    private String appId;
    private String posId;
    private BannerAdView.BannerAdListener listener;
    /**
     * Passed as the last argument to both URL builders; nothing in this class changes it.
     */
    private int adMode = 1;
    /**
     * Touch coordinates are relative to the touched banner view. The DOWN values are kept until
     * the matching UP arrives in the same gesture.
     */
    private float downX = 0, downY = 0, upX = 0, upY = 0;
    // 获取屏幕宽带和高度
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Used to turn defaultHeightDp into pixels each time a banner view is added.
     */
    private float screenDensity = 0f;

    // 获取广告宽带和高度，要转成dp值
    private int adWidth = 0;
    /**
     * Both sizes are held in dp. The constructor replaces MATCH_PARENT with the screen width in dp
     * and WRAP_CONTENT with 0.
     */
    private int adHeight = 0;

    /**
     * The rendered height in pixels is this value times screenDensity, truncated. For example, at
     * density 2.75 it is 64 × 2.75 = 176 px.
     */
    private static int defaultHeightDp = 64;
    /**
     * The handler is bound to the main looper, so listener calls and view changes run on the UI
     * thread whichever thread sends the message. Code 0 reports the Integer error code in obj.
     * Code 1 draws currentAd. Code 3 tries the next platform entry. Codes 15 and 16 are the
     * delayed timeout checks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Every sender in this class stores an int in obj, and this line unboxes it.
                    int errCode = (int)msg.obj;
                    if (listener != null) {
                        listener.onADError(errCode);
                    }
                    break;
                case 1:
                    // 渲染广告
                    renderCurrentAd();
                    if (listener != null) {
                        listener.onADReceive();
                    }
                    break;
                case 3:
                    switchToSdkAd();
                    break;
                // Message 15 is posted by requestAd two seconds after it starts. It reaches this
                // case only if no callback removed it, as happens on the host-resolution failure
                // path. It reports -1 directly, without trying the platform rotation.
                case 15:
                    Log.i(TAG, "case 15");
                    if (listener != null) {
                        listener.onADError(-1); // 超时未加载成功
                    }
                    break;
                // Message 16 is posted by requestApiAd. When it fires, the load moves to the next
                // platform entry, or reports an error if no entries remain.
                case 16:
                    Log.i(TAG, "case 16");
                    sendRequestFailed();
                    break;
            }
        }
    };
    /**
     * 发送广告请求失败消息，该方法可能被子线程和主线程两个线程调用
     */
    private void sendRequestFailed() {
        // This follows the same branching as notifyError, with the error code fixed at 100503. If
        // entries remain, message 3 is posted; otherwise message 0 is posted with 100503.
        if (platformAds.size() > 0) {
            // 走平台广告轮转
            mainHandler.sendEmptyMessage(3);
        } else {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = 100503;
            mainHandler.sendMessage(msg);
        }
    }
    /**
     * Only the text and title-and-image layouts read this flag. It affects views inflated after
     * setHasBackground is called.
     */
    private boolean hasBackground = false; // 是否使用背景
    /**
     * Null until requestApiAd parses at least one ad. It is assigned on the callback thread before
     * message 1 is sent, so renderCurrentAd on the main thread sees the new value.
     */
    private BannerAdData currentAd = null;

    public BannerAdLoader(FrameLayout container, Context context, String appId, String posId, int adWidth, int adHeight, BannerAdView.BannerAdListener listener){
        this.container = container;
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;

        // The screen size comes from the default display's metrics. Density is read here once and
        // reused for every banner height.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        Log.i(TAG, "screen width: " + screenWidth);
        Log.i(TAG, "screen height: " + screenHeight);
        Log.i(TAG, "screen density: " + screenDensity);
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // MATCH_PARENT becomes the full screen width in dp. For example, 1080 px at density 3.0
        // gives 360.
        if (adWidth == FrameLayout.LayoutParams.MATCH_PARENT) {
            this.adWidth = pxToDp(context, screenWidth);
        }
        // WRAP_CONTENT becomes 0, meaning no fixed height is requested.
        if (this.adHeight == FrameLayout.LayoutParams.WRAP_CONTENT) {
            this.adHeight = 0;
        }
    }
    /**
     * px转dp
     */
    private static int pxToDp(Context context, float px) {
        // Adding 0.5 before the int cast rounds to the nearest dp. For example, 1080 / 2.75 =
        // 392.7, plus 0.5 gives 393.2, which truncates to 393.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Rotation takes precedence over reporting. The given code reaches the listener only after
     * platformAds is empty.
     */
    private void notifyError(int errCode){
        if (platformAds.size() > 0) {
            // 走平台广告轮转
            mainHandler.sendEmptyMessage(3);
        }else{
            Message msg = new Message();
            msg.what = 0;
            msg.obj = errCode;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Returning true on ACTION_DOWN is what makes this listener receive the ACTION_UP of the same
     * gesture. A click is reported only on UP, using both stored points.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "down x: " + event.getX());
                    Log.i(TAG, "down y: " + event.getY());
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "up x: " + event.getX());
                    Log.i(TAG, "up y: " + event.getY());
                    upX = event.getX();
                    upY = event.getY();

                    // A negative coordinate consumes the event without reporting a click or
                    // notifying the listener.
                    if (downX < 0 || downY < 0 || upX < 0 || upY < 0) {
                        // 触点坐标无效
                        return true;
                    }

                    // Returning false here skips both click reporting and onADClicked when there
                    // is no ad or it lacks size strings.
                    if (currentAd == null || currentAd.req_height == null || currentAd.req_width == null) {
                        return false;
                    }

                    Log.i(TAG, "pos width: " + container.getWidth());
                    Log.i(TAG, "pos height: " + container.getHeight());
                    Log.i(TAG, "down x: " + (int)downX);
                    Log.i(TAG, "down y: " + (int)downY);
                    Log.i(TAG, "up x: " + (int)upX);
                    Log.i(TAG, "up y: " + (int)upY);
                    if (currentAd != null) {
                        // The container size in pixels and the truncated down and up points go
                        // with the current platform entry's ids to the ad's click report.
                        currentAd.onClicked(container.getWidth(), container.getHeight(),
                                (int)downX, (int)downY, (int)upX, (int)upY,
                                currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
                    }
                    if (listener != null) {
                        listener.onADClicked();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Queue of platform entries taken from a ret 1 response. switchToSdkAd removes the head, and
     * sendRequestFailed and notifyError check the size to choose between rotating and reporting an
     * error.
     */
    private List<AdSourceConfig> platformAds = new ArrayList<>();
    /**
     * The entry most recently taken from platformAds. Its app and position ids accompany the
     * exposure and click reports.
     */
    private AdSourceConfig currentPlatformAd = null;

    private void renderTextBanner(BannerAdData item){
        String title = item.title;
        String description = item.description;

        // The view is inflated without a parent and then added with explicit layout params. The
        // container was already cleared by renderCurrentAd.
        View itemView = LayoutInflater.from(context).inflate(R.layout.sdk_banner_type_1_view, null);
        if (hasBackground) {
            itemView.setBackgroundResource(R.drawable.sdk_banner_backgroud);
        }

        TextView titleTV = itemView.findViewById(R.id.sdk_banner_1_title_tv);
        titleTV.setText(title);

        TextView descriptionTV = itemView.findViewById(R.id.sdk_banner_1_description_tv);
        descriptionTV.setText(description);

        ImageView download_tag = itemView.findViewById(R.id.banner_download_tag);
        TextView html_tag = itemView.findViewById(R.id.banner_html_tag);
        // interact_type 0 shows the html tag, and any other value shows the download tag.
        // INVISIBLE keeps the hidden tag's space, so the layout does not shift between the two.
        if (item.interact_type == 0) {
            // html
            html_tag.setVisibility(View.VISIBLE);
            download_tag.setVisibility(View.INVISIBLE);
        }else{
            html_tag.setVisibility(View.INVISIBLE);
            download_tag.setVisibility(View.VISIBLE);
        }
        itemView.setOnTouchListener(touchListener);
        // Full width and a fixed pixel height derived from defaultHeightDp, centred vertically in
        // the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)(defaultHeightDp * screenDensity));
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(itemView, params);
    }

    /**
     * Handles both a live body, on the OkHttp thread from requestAd, and a cached body read by
     * loadCachedAd. Results leave only as mainHandler messages.
     */
    private void parseSdkResponse(String result){
        try{
            JSONObject response = new JSONObject(result);
            int ret = response.optInt("ret");
            Log.i(TAG, "ret:" + ret);
            switch (ret){
                // ret 0 posts no message.
                case 0:
                    break;
                case 1:
                    // 解析平台广告
                    JSONArray ads = response.optJSONArray("data");
                    if(ads != null){
                        // A new list replaces any entries left from an earlier response.
                        platformAds.clear();
                        for(int i=0; i<ads.length(); i++){
                            AdSourceConfig info = new AdSourceConfig(context);
                            info.setPlatformAppId(ads.optJSONObject(i).optString("platform_app_id"));
                            info.setPlatformPosId(ads.optJSONObject(i).optString("platform_pos_id"));
                            info.setPlatformMediaId(ads.optJSONObject(i).optString("platform_media_id"));
                            info.setMode(ads.optJSONObject(i).optInt("mode"));
                            // The impression and click links sit at the top level of the response
                            // and are copied into every entry, each with a channel_id parameter
                            // appended. For example, with media id 8, a link ending in ?a=1
                            // becomes ?a=1&channel_id=8. The size strings are set to "0" only when
                            // both link arrays are present.
                            if (response.has("impression_link") && response.has("click_link")) {
                                JSONArray imp_links = response.optJSONArray("impression_link");
                                info.impression_link.clear();
                                for (int j=0; j<imp_links.length(); j++) {
                                    info.impression_link.add(imp_links.optString(j) + "&channel_id=" + info.getPlatformMediaId());
                                }
                                JSONArray click_links = response.optJSONArray("click_link");
                                info.click_link.clear();
                                for (int j=0;j<click_links.length();j++){
                                    info.click_link.add(click_links.optString(j) + "&channel_id=" + info.getPlatformMediaId());
                                }
                                info.req_width = "0";
                                info.req_height = "0";
                            }
                            platformAds.add(info);
                        }
                        // The entries are saved before rotation starts. Message 3 then takes the
                        // first entry on the main thread.
                        AdSourceCache.getInstance().saveAdSources(context, platformAds);
                        mainHandler.sendEmptyMessage(3);
                    }
                    break;
                // Any other ret value is passed to the listener unchanged as the error code.
                default:
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = ret;
                    mainHandler.sendMessage(msg);
                    break;
            }
        } catch (JSONException e) {
            Log.i(TAG, "JSONException");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = -1;
            mainHandler.sendMessage(msg);
        }
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    /**
     * 缓存返回的广告信息，缓存前移除 qs、点击/曝光链接、点击信息等字段
     * @param result 服务端返回的广告数据
     */
    private void cacheResponse(String result) {
        // Without external cache storage, nothing is written, and loadCachedAd later returns false
        // for the same reason.
        if (context == null || context.getExternalCacheDir() == null) {
            return;
        }
        try {
            // The fields are removed from a parsed copy before writing, so the stored file never
            // contains them. The stored file is what parseSdkResponse reads on a later fallback.
            JSONObject json = new JSONObject(result);
            json.remove("qs");
            json.remove("click_link_cc");
            json.remove("impression_link_cc");
            json.remove("click_info");
            json.remove("zy");
            json.remove("wk");
            json.remove("ns");
            // One file per position id. loadCachedAd builds the same path, so the two must stay in
            // step.
            String path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "mh_ad_ban_" + posId;
            FileUtil.writeFile(path, json.toString());
        } catch (JSONException e) {
            // On a parse error, nothing is written and any earlier file stays in place.
            e.printStackTrace();
        }
    }

    private void renderImageBanner(BannerAdData item){
        String imgUrl = item.img_url;
        Log.i(TAG, "handle data, img_url: " + imgUrl);
        // This layout takes no background option. The image arrives asynchronously, so the view is
        // added empty and filled when the download ends.
        View itemView = LayoutInflater.from(context).inflate(R.layout.sdk_banner_type_2_view, null);
        ImageView imageView = itemView.findViewById(R.id.sdk_banner_2_img_tv);
        new BitmapLoadTask(imageView).execute(imgUrl);
        itemView.setOnTouchListener(touchListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)(defaultHeightDp * screenDensity));
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(itemView, params);
    }

    /**
     * Downloads the image on a background thread and sets it on the UI thread. If the download or
     * decode fails, null is set, which leaves the ImageView without an image.
     */
    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public BitmapLoadTask(ImageView imageView){
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            String imgUrl = strings[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new URL(imgUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void requestGdtAd(String appId, String posId){
        Log.i(TAG, "getGDTBannerAd");
    }

    private void requestTtAd(String appId, String posId){
        Log.i(TAG, "getTTBannerAd");
    }

    private void requestBaiduAd(String appId, String posId){
        Log.i(TAG, "getBaiDuBannerAd");
    }

    /**
     * Runs on the main thread in response to message 1. Views from the previous ad are removed
     * first, so only one banner is shown at a time.
     */
    private void renderCurrentAd(){
        int type = currentAd.crt_type;
        Log.i(TAG, "handle data, type: " + type);
        container.removeAllViews();
        // crt_type 1, 2 and 7 pick the text, image and title-and-image layouts. Any other type
        // leaves the container empty.
        if(type == 1){
            // 文字banner广告，
            renderTextBanner(currentAd);
        }else if(type == 2){
            // 纯图片广告
            renderImageBanner(currentAd);
        }else if(type == 7){
            // 图文混排广告
            renderTitleImageBanner(currentAd);
        }
        // 平台返回曝光上报
        if (currentPlatformAd != null) {
            // Exposure is reported with 1 and the current entry's ids right after the view is
            // added, before any image has finished loading.
            currentAd.onExposed(1, currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
        }
    }

    /**
     * Combines the text fields, the first image and the interaction tag in one layout, using the
     * same background flag as the text banner.
     */
    private void renderTitleImageBanner(BannerAdData item){
        String title = item.title;
        String description = item.description;
        String imgUrl = item.img_url;

        View itemView = LayoutInflater.from(context).inflate(R.layout.sdk_banner_type_7_view, null);
        if (hasBackground) {
            itemView.setBackgroundResource(R.drawable.sdk_banner_backgroud);
        }

        TextView titleTV = itemView.findViewById(R.id.sdk_banner_7_title_tv);
        titleTV.setText(title);

        TextView descriptionTV = itemView.findViewById(R.id.sdk_banner_7_description_tv);
        descriptionTV.setText(description);

        ImageView imageView = itemView.findViewById(R.id.sdk_banner_7_img_tv);
        new BitmapLoadTask(imageView).execute(imgUrl);

        TextView html_tag = itemView.findViewById(R.id.banner_html_tag);
        ImageView download_tag = itemView.findViewById(R.id.banner_download_tag);
        if (item.interact_type == 0) {
            // html
            html_tag.setVisibility(View.VISIBLE);
            download_tag.setVisibility(View.INVISIBLE);
        }else{
            html_tag.setVisibility(View.INVISIBLE);
            download_tag.setVisibility(View.VISIBLE);
        }
        itemView.setOnTouchListener(touchListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)(defaultHeightDp * screenDensity));
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(itemView, params);
    }

    /**
     * 尝试直接加载本地的缓存广告，只适用于返回广告的缓存
     * @return 返回 false，表示本地没有可用的缓存广告；返回 true，表示本地缓存广告加载成功
     */
    private boolean loadCachedAd() {
        // context为空、缓存路径为空时，返回加载失败
        if (context == null || context.getExternalCacheDir() == null)
            return false;
        // Builds the same per-position path that cacheResponse writes.
        String path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "mh_ad_ban_" + posId;
        // 判断文件是否存在，如果不存在，表示没有可加载的缓存广告，则返回加载失败
        if (!FileUtil.exists(path)) {
            return false;
        }
        // Runs on the OkHttp thread that called it. Parsing happens synchronously here and posts
        // its own message.
        String cache = FileUtil.readFile(path);
        if (cache != null && cache.length() > 0) {
            // 如果缓存不为空，则加载缓存的广告
            parseSdkResponse(cache);
            // Returns true once a non-empty cache has been handed to the parser, even if the parse
            // then posts an error.
            return true;
        }
        return false;
    }

    /**
     * 尝试展示平台广告
     */
    private void switchToSdkAd(){
        // Runs on the main thread through message 3. Each call consumes one entry, so repeated
        // failures walk the list until it is empty.
        Log.i(TAG, "switchToSdkAd");
        if (platformAds.size() > 0) {
            currentPlatformAd = platformAds.get(0);
            platformAds.remove(0);
            // Mode 0 entries are fetched through requestApiAd. Otherwise, media ids "1", "8" and
            // "2" each select a separate request method.
            if (currentPlatformAd.getMode() == 0) {
                requestApiAd(currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
            }
            else{
                if (currentPlatformAd.getPlatformMediaId().equals("1")) {
                    // 广点通START
                    requestGdtAd(currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
                    // 广点通END
                } else if (currentPlatformAd.getPlatformMediaId().equals("8")) {
                    // 百度
                    requestBaiduAd(currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
                } else if (currentPlatformAd.getPlatformMediaId().equals("2")) {
                    // 穿山甲
                    requestTtAd(currentPlatformAd.getPlatformAppId(), currentPlatformAd.getPlatformPosId());
                }
            }
        }else{
            // An empty queue reports -1 straight to the listener, on the main thread.
            Log.i(TAG, "switchToSdkAd return");
            if (listener != null) {
                listener.onADError(-1);
            }
        }
    }

    /**
     * 检查当前平台广告的来源，各来源目前均无额外处理
     */
    public void checkPlatformAd() {
        if (currentPlatformAd.getMode() == 0) {
            // API 方式获取的广告
        }else {
            if (currentPlatformAd.getPlatformMediaId().equals("1")) {
                // 腾讯广点通广告
            }else if (currentPlatformAd.getPlatformMediaId().equals("8")) {
                // 百度广告
            }else if (currentPlatformAd.getPlatformMediaId().equals("2")) {
                // 穿山甲
            }
        }
    }

    /**
     * Entry point for a load. The timeout message is scheduled before the request so that a
     * stalled request still produces a callback two seconds later. Each call builds its own client
     * with one-second connect and read timeouts, and replaces the User-Agent header with the value
     * from UserAgentHelper.
     */
    public void requestAd(){
        String url = AdReportManager.getInstance().getAdUrl(context, appId, posId, 1, adMode);
        mainHandler.sendEmptyMessageDelayed(15, 2000); // 2s后检查是否超时
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS) // 连接超时时长,默认为10秒
                .readTimeout(1, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().get().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", UserAgentHelper.getUserAgent(context)).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure, e:" + e.toString());
                // 没有连接上DNS时直接返回，不做缓存广告加载，由超时消息上报错误
                if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host") && e.getMessage().contains("No address associated with hostname")) {
                    return;
                }
                // Other failures cancel the timeout, then fall back to the cached response, and
                // report -1 only when no cache exists.
                mainHandler.removeMessages(15);
                if (loadCachedAd()) {
                    return;
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = -1;
                mainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "code: " + response.code());
                // Any HTTP reply cancels the timeout before the body is handled, so case 15 cannot
                // report an error for a request that returned.
                mainHandler.removeMessages(15);
                if(response.code() == 200){
                    // On a 200 reply, the body is parsed first and then cached, so every 200 body
                    // overwrites the stored response whatever its ret value.
                    String result = response.body().string();
                    parseSdkResponse(result);
                    // 成功拿到OK请求后，对线上广告缓存
                    cacheResponse(result);
                } else if (!loadCachedAd()) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = -1;
                    mainHandler.sendMessage(msg);
                }
                response.close();
            }
        });
    }

    /**
     * Fetches ads for one platform entry. Every failing outcome funnels into sendRequestFailed or
     * notifyError, which advance the rotation while entries remain.
     */
    private void requestApiAd(String platformAppId, String platformPosId){
        Log.i(TAG, "getApiAd");
        // 请求地址封装
       String url = AdReportManager.getInstance().getPlatformAdUrl(context, appId, posId, platformAppId, platformPosId, 1, adMode);
        // Message 16 routes to sendRequestFailed, so a platform request that hangs past two
        // seconds moves on to the next platform entry instead of ending the load. Each callback
        // removes this request's message first, and one that comes after it fired is dropped, so
        // that the rotation does not advance twice.
        final Object timeout = new Object();
        // The token object ties this timeout message to this request only, so removing or checking
        // messages does not touch a message scheduled by another call.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(16, timeout), 2000); // 2s后检查是否超时
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS) // 连接超时时长,默认为10秒
                .readTimeout(1, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().get().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", UserAgentHelper.getUserAgent(context)).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure, e:" + e.toString());
                if (!mainHandler.hasMessages(16, timeout)) {
                    return;
                }
                // 停止超时检查
                mainHandler.removeMessages(16, timeout);
                sendRequestFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "code: " + response.code());
                if (!mainHandler.hasMessages(16, timeout)) {
                    response.close();
                    return;
                }
                mainHandler.removeMessages(16, timeout);
                // Only a 200 reply is parsed. Any other status closes the response and rotates to
                // the next entry.
                if(response.code() == 200){
                    String result = response.body().string();
                    try{
                        JSONObject json = new JSONObject(result);
                        int ret = json.optInt("ret");
                        Log.i(TAG, "ret:" + ret);
                        switch (ret){
                            case 0:
                                JSONObject data = json.getJSONObject("data");
                                if(data != null) {
                                    // The ads are nested under this loader's posId. Each object in
                                    // that key's list array becomes one BannerAdData.
                                    JSONArray ads = data.optJSONObject(posId).optJSONArray("list");
                                    List<BannerAdData> itemList = new ArrayList<>();
                                    for (int i = 0; i < ads.length(); i++) {
                                        BannerAdData info = new BannerAdData(context);
                                        info.ad_id = ads.optJSONObject(i).optString("ad_id");
                                        JSONArray imp_links = ads.optJSONObject(i).optJSONArray("impression_link");
                                        info.impression_link.clear();
                                        for (int j=0; j<imp_links.length(); j++) {
                                            info.impression_link.add(imp_links.optString(j));
                                        }

                                        JSONArray click_links = ads.optJSONObject(i).optJSONArray("click_link");
                                        info.click_link.clear();
                                        for (int j=0;j<click_links.length();j++){
                                            info.click_link.add(click_links.optString(j));
                                        }
                                        info.interact_type = ads.optJSONObject(i).optInt("interact_type");
                                        info.crt_type = ads.optJSONObject(i).optInt("crt_type");
                                        info.title = ads.optJSONObject(i).optString("title");
                                        info.description = ads.optJSONObject(i).optString("description");
                                        JSONArray imgs = ads.optJSONObject(i).optJSONArray("imgs");
                                        // Only the first image's url is kept as img_url.
                                        if(imgs.length() > 0){
                                            info.img_url = imgs.optJSONObject(0).optString("url");
                                        }
                                        info.icon_url =  ads.optJSONObject(i).optString("icon_url");
                                        info.ad_url = ads.optJSONObject(i).optString("ad_url");

                                        // The size strings come back from optString, so a missing
                                        // key yields an empty string rather than null.
                                        info.req_width = ads.optJSONObject(i).optString("req_width");
                                        info.req_height = ads.optJSONObject(i).optString("req_height");
                                        info.package_name = ads.optJSONObject(i).optString("package_name");
                                        info.deep_link = ads.optJSONObject(i).optString("deep_link");
                                        itemList.add(info);
                                    }
                                    // request success
                                    if(itemList.size() > 0){
                                        currentAd = itemList.get(0);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mainHandler.sendMessage(msg);
                                    } else {
                                        sendRequestFailed();
                                    }
                                }
                                break;
                            default:
                                // A non-zero ret rotates to the next entry while any remain, and
                                // otherwise reaches the listener as the error code.
                                notifyError(ret);
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed body rotates to the next entry instead of ending the load.
                        Log.i(TAG, "JSONException");
                        sendRequestFailed();
                    }
                }else{
                    response.close();
                    sendRequestFailed();
                }
            }
        });
    }
}
