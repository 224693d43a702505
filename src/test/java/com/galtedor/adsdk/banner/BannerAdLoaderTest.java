/*
 * Robolectric tests that drive BannerAdLoader against a local MockWebServer. setUp points
 * AdReportManager at the server through a system property. Its dispatcher queues /report/ requests
 * and answers every other path from the routes map. Each test fills routes and calls load(), which
 * requests an ad and pumps the main looper until a listener callback arrives. The test then checks
 * the views added to container, the recorded requests, and what the loader saved to preferences
 * and the cache folder.
 */
package com.galtedor.adsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.base.AdReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdLoaderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** Response body by path; a path missing here answers 404. */
    private final Map<String, MockResponse> routes = new HashMap<>();
    /**
     * Every /report/ request, in arrival order, so a test can poll with a timeout for the exposure
     * or click report.
     */
    private final BlockingQueue<RecordedRequest> reports = new LinkedBlockingQueue<>();
    /**
     * Every onADError code in order; comparing whole lists also catches an error reported twice.
     */
    private final List<Integer> errors = new ArrayList<>();
    private int received;
    private int clicked;
    private FrameLayout container;
    private BannerAdLoader loader;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath leaves out the query, so a route such as /ad/platform matches
                // whatever parameters the loader adds.
                String path = request.getRequestUrl().encodedPath();
                // Report paths are answered before routes is consulted, so no route can hide them.
                if (path.startsWith("/report/")) {
                    reports.add(request);
                    return new MockResponse();
                }
                MockResponse response = routes.get(path);
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The server's base URL, ending in a slash; the routes below show that the loader then
        // asks for /ad/list and /ad/platform under it.
        System.setProperty(AdReportManager.SERVER_PROPERTY, server.url("/").toString());
        container = new FrameLayout(context);
        // app1 and pos1 come back as query parameters of the list request, and the platform
        // response holds its ad under pos1.
        loader = new BannerAdLoader(container, context, "app1", "pos1",
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                new BannerAdView.BannerAdListener() {
                    @Override
                    public void onADReceive() {
                        received++;
                    }

                    @Override
                    public void onADError(int errCode) {
                        errors.add(errCode);
                    }

                    @Override
                    public void onADClicked() {
                        clicked++;
                    }
                });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Cleared so no later test sees this server's port.
        System.clearProperty(AdReportManager.SERVER_PROPERTY);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /**
     * Builds a list response with ret 1 and one entry per id, all with platform app id pa. A comma
     * goes before each entry except the first, so sourceList("a", "b") gives data
     * [{...a...},{...b...}].
     */
    private static String sourceList(String... platformPosIds) {
        StringBuilder data = new StringBuilder();
        for (String id : platformPosIds) {
            data.append(data.length() > 0 ? "," : "")
                    .append("{\"platform_app_id\":\"pa\",\"platform_pos_id\":\"").append(id)
                    .append("\",\"platform_media_id\":\"3\",\"mode\":0}");
        }
        return "{\"ret\":1,\"data\":[" + data + "],\"impression_link\":[\"http://l/i?a=1\"],\"click_link\":[\"http://l/c?a=1\"]}";
    }

    /**
     * A platform response with ret 0 and one ad under pos1. Its image and report links point back
     * at this server, so the report links land in reports with their macros as the loader filled
     * them.
     */
    private String platformAd(int crtType, int interactType) {
        return "{\"ret\":0,\"data\":{\"pos1\":{\"list\":[{\"ad_id\":\"ad1\",\"title\":\"Title\",\"description\":\"Desc\","
                + "\"crt_type\":" + crtType + ",\"interact_type\":" + interactType + ","
                + "\"imgs\":[{\"url\":\"" + server.url("/img.png") + "\"}],"
                + "\"impression_link\":[\"" + server.url("/report/galtedor/imp?ts=__TS__") + "\"],"
                + "\"click_link\":[\"" + server.url("/report/click?w=__WIDTH__&h=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__") + "\"]}]}}}";
    }

    /**
     * A 4x2 all-red PNG, so a loaded image can be checked by a single pixel.
     */
    private static MockResponse png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new MockResponse().setBody(new Buffer().write(out.toByteArray()));
    }

    /**
     * Checks every 10 ms for up to 5 s, idling the main looper on each pass so callbacks posted
     * from network threads run; fails with a message if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Returns on the first receive or error callback. Tests reset received or errors between
     * loads; otherwise a second load would return at once on the earlier callback.
     */
    private void load() throws InterruptedException {
        loader.requestAd();
        await(() -> received + errors.size() > 0);
    }

    /**
     * Sends a down and, 50 ms later, an up, with coordinates relative to the view.
     */
    private void touch(View view, float downX, float downY, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void loadsRendersAndReportsExposure() throws Exception {
        routes.put("/ad/list", json(sourceList("pp1")));
        routes.put("/ad/platform", json(platformAd(7, 0)));
        routes.put("/img.png", png());

        load();

        assertEquals(1, received);
        RecordedRequest list = server.takeRequest();
        assertEquals("app1", list.getRequestUrl().queryParameter("app_id"));
        assertEquals("pos1", list.getRequestUrl().queryParameter("pos_id"));
        View banner = container.getChildAt(0);
        assertEquals("Title", ((TextView) banner.findViewById(R.id.sdk_banner_7_title_tv)).getText().toString());
        assertEquals("Desc", ((TextView) banner.findViewById(R.id.sdk_banner_7_description_tv)).getText().toString());
        // Creative type 7 with interact type 0 shows the html tag and hides the download tag; the
        // next test shows the download tag with interact type 1.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.banner_html_tag).getVisibility());
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.banner_download_tag).getVisibility());
        ImageView image = banner.findViewById(R.id.sdk_banner_7_img_tv);
        // The image is fetched after rendering, so the test waits for the bitmap.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

        RecordedRequest exposure = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull(exposure);
        // The loader appends the source entry's platform app and pos ids and real_count=1, and
        // replaces __TS__ with digits.
        assertEquals("pa", exposure.getRequestUrl().queryParameter("p_app_id"));
        assertEquals("pp1", exposure.getRequestUrl().queryParameter("p_pos_id"));
        assertEquals("1", exposure.getRequestUrl().queryParameter("real_count"));
        assertTrue(exposure.getRequestUrl().queryParameter("ts").matches("\\d+"));

        // The list response is stored under data in galtedor_ad_sources, and a cache file is named
        // after pos1.
        String saved = context.getSharedPreferences("galtedor_ad_sources", Context.MODE_PRIVATE).getString("data", "");
        assertTrue(saved.contains("\"platform_pos_id\":\"pp1\""));
        assertTrue(new File(context.getExternalCacheDir(), "mh_ad_ban_pos1").exists());
    }

    @Test
    public void rendersEachCreativeType() throws Exception {
        routes.put("/ad/list", json(sourceList("pp1")));
        routes.put("/ad/platform", json(platformAd(1, 1)));
        loader.setHasBackground(true);
        load();
        View text = container.getChildAt(0);
        assertEquals("Title", ((TextView) text.findViewById(R.id.sdk_banner_1_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, text.findViewById(R.id.banner_download_tag).getVisibility());
        assertNotNull(text.getBackground());

        // Reset so the second load waits for its own callback.
        received = 0;
        routes.put("/ad/platform", json(platformAd(2, 1)));
        routes.put("/img.png", png());
        load();
        // Still one child: the new banner replaces the text banner instead of being added beside
        // it.
        assertEquals(1, container.getChildCount());
        ImageView image = container.getChildAt(0).findViewById(R.id.sdk_banner_2_img_tv);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void listErrorsReachTheListener() throws Exception {
        // A list ret other than 1 reaches the listener as the error code itself; unparsable JSON
        // and an empty data list both give -1.
        routes.put("/ad/list", json("{\"ret\":5}"));
        load();
        assertEquals(List.of(5), errors);

        errors.clear();
        routes.put("/ad/list", json("not json"));
        load();
        assertEquals(List.of(-1), errors);

        errors.clear();
        routes.put("/ad/list", json("{\"ret\":1,\"data\":[]}"));
        load();
        assertEquals(List.of(-1), errors);
    }

    @Test
    public void failedPlatformMovesOnToTheNextEntry() throws Exception {
        // Replaces the setUp dispatcher, so reports is not filled here. Platform requests are told
        // apart by their platform_pos_id parameter, and String.valueOf turns a missing one into
        // "null", which falls to the default branch.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/ad/list")) {
                    return json(sourceList("http", "bad", "ret", "good"));
                }
                switch (String.valueOf(request.getRequestUrl().queryParameter("platform_pos_id"))) {
                    case "http":
                        return new MockResponse().setResponseCode(500);
                    case "bad":
                        return json("{");
                    case "ret":
                        return json("{\"ret\":3}");
                    default:
                        return json(platformAd(1, 0));
                }
            }
        });
        load();
        // An HTTP 500, broken JSON and a non-zero ret each make the loader try the next entry.
        // Only the fourth entry succeeds, and no error callback is made.
        assertEquals(1, received);
        assertEquals(List.of(), errors);
        assertEquals(6, server.getRequestCount()); // the list, four platforms and the exposure
    }

    @Test
    public void lastFailedPlatformReportsTheError() throws Exception {
        routes.put("/ad/list", json(sourceList("pp1")));
        routes.put("/ad/platform", new MockResponse().setResponseCode(500));
        load();
        // With a single entry, an HTTP failure and a platform response with an empty ad list both
        // report 100503, while a non-zero ret is passed on as is.
        assertEquals(List.of(100503), errors);

        errors.clear();
        routes.put("/ad/platform", json("{\"ret\":7}"));
        load();
        assertEquals(List.of(7), errors);

        errors.clear();
        routes.put("/ad/platform", json("{\"ret\":0,\"data\":{\"pos1\":{\"list\":[]}}}"));
        load();
        assertEquals(List.of(100503), errors);
    }

    @Test
    public void failedListLoadsTheCachedResponse() throws Exception {
        routes.put("/ad/list", json(sourceList("pp1")));
        routes.put("/ad/platform", json(platformAd(1, 0)));
        load();
        assertEquals(1, received);

        // The list request now fails, so the second load can only render from the list saved by
        // the first.
        routes.put("/ad/list", new MockResponse().setResponseCode(500));
        received = 0;
        // Emptied so the child count proves a new banner was added.
        container.removeAllViews();
        load();
        assertEquals(1, received);
        assertEquals(List.of(), errors);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void clickReportsSizeAndCoordinates() throws Exception {
        routes.put("/ad/list", json(sourceList("pp1")));
        routes.put("/ad/platform", json(platformAd(1, 0)));
        load();
        // Drains the exposure report so the later polls see only click reports.
        assertNotNull(reports.poll(5, TimeUnit.SECONDS)); // exposure
        // Lays the banner out at 720x128 so the click link's width and height macros have values.
        container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 128);

        // A press starting at x = -1, outside the view, must give neither a click callback nor a
        // report within 300 ms.
        touch(container.getChildAt(0), -1, 5, 10, 20);
        assertEquals(0, clicked);
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));

        touch(container.getChildAt(0), 11, 12, 13, 14);
        assertEquals(1, clicked);
        RecordedRequest click = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull(click);
        // The macros are filled with whole numbers: width 720, height 128, and the down and up
        // points (11, 12) and (13, 14).
        assertEquals("/report/click?w=720&h=128&dx=11&dy=12&ux=13&uy=14", click.getPath());
    }
}
