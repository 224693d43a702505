/*
 * Robolectric tests of how VideoAdData sends its tracking links to a MockWebServer. Each test
 * fills the ad's public link and track lists with server URLs, calls one callback and reads the
 * recorded requests. setUp sets the platform ids that the tests expect appended to exposure and
 * click links.
 */
package com.galtedor.adsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoAdDataTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private VideoAdData ad;

    @Before
    public void setUp() throws Exception {
        server.start();
        ad = new VideoAdData(context);
        ad.p_app_id = "pa";
        ad.p_pos_id = "pp";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Sets the type and adds the URLs on an EventTrack, or otherwise on a ConvTrack, and returns
     * the same object so it can be added to a list in one expression.
     */
    private static <T> T track(T track, int type, String... urls) {
        if (track instanceof EventTrack) {
            ((EventTrack) track).type = type;
            ((EventTrack) track).urls.addAll(Arrays.asList(urls));
        } else {
            ((ConvTrack) track).type = type;
            ((ConvTrack) track).urls.addAll(Arrays.asList(urls));
        }
        return track;
    }

    /** The paths of the next count requests, sorted: the requests run in parallel. */
    private List<String> received(int count) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            paths.add(request.getPath());
        }
        // A 200 ms silence afterwards proves the callback sent no extra request, such as another
        // type's tracks.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        // Sorted because parallel sends arrive in any order, for example /e1c before /e1a.
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void eachPointSendsOnlyItsOwnTracks() throws Exception {
        // Each type gets two URLs. The calls below pair start with 1, 25% with 2, 50% with 3, 75%
        // with 4, end with 5 and close with 8.
        int[] types = {1, 2, 3, 4, 5, 8};
        for (int type : types) {
            ad.event_tracks.add(track(new EventTrack(), type, url("/e" + type + "a"), url("/e" + type + "b")));
        }
        // A second type-1 track shows that every track of a type is sent, not only the first.
        ad.event_tracks.add(track(new EventTrack(), 1, url("/e1c")));
        // Conversion tracks use their own types, apart from event type 1: download start sends
        // type 1 and download end sends type 2.
        ad.conv_tracks.add(track(new ConvTrack(), 1, url("/c1")));
        ad.conv_tracks.add(track(new ConvTrack(), 2, url("/c2")));

        ad.onTrackVideoStart();
        assertEquals(Arrays.asList("/e1a", "/e1b", "/e1c"), received(3));
        ad.onTrackVideo25Per();
        assertEquals(Arrays.asList("/e2a", "/e2b"), received(2));
        ad.onTrackVideo50Per();
        assertEquals(Arrays.asList("/e3a", "/e3b"), received(2));
        ad.onTrackVideo75Per();
        assertEquals(Arrays.asList("/e4a", "/e4b"), received(2));
        ad.onTrackVideoEnd();
        assertEquals(Arrays.asList("/e5a", "/e5b"), received(2));
        ad.onTrackVideoClose();
        assertEquals(Arrays.asList("/e8a", "/e8b"), received(2));
        ad.onDownloadStart();
        assertEquals(Arrays.asList("/c1"), received(1));
        ad.onDownloadEnd();
        assertEquals(Arrays.asList("/c2"), received(1));
    }

    @Test
    public void exposureAndClickFillTheMacros() throws Exception {
        // The permission and a set IMEI let the __IMEI__ macros be filled.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setImei("123456789012345");
        // The non-ASCII character in the agent is expected in the header as a literal backslash-u
        // escape.
        ShadowWebSettings.setDefaultUserAgent("Agent/1.0 (\u00e9)");
        String macros = "?i=__IMEI__&m=__IMEI2__&ts=__TS__&mac=__MAC__";
        ad.impression_link.add(url("/galtedor/imp" + macros));
        ad.click_link.add(url("/galtedor/click" + macros));

        ad.onVideoExposed();
        RecordedRequest exposure = server.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl link = exposure.getRequestUrl();
        assertEquals("123456789012345", link.queryParameter("i"));
        // A fixed 32-character value that depends on the IMEI; the last test shows it empty
        // without the permission.
        assertEquals("58b9b9268acaef64ac6a80b0543357e6", link.queryParameter("m"));
        // Thirteen digits: a millisecond timestamp.
        assertTrue(link.queryParameter("ts").matches("\\d{13}"));
        assertEquals("", link.queryParameter("mac"));
        // Exposure links get p_app_id, p_pos_id and real_count=1 appended; click links get
        // p_pos_id but no real_count.
        assertEquals("pa", link.queryParameter("p_app_id"));
        assertEquals("pp", link.queryParameter("p_pos_id"));
        assertEquals("1", link.queryParameter("real_count"));
        assertEquals("Agent/1.0 (\\u00e9)", exposure.getHeader("User-Agent"));

        ad.onVideoClicked();
        HttpUrl click = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/galtedor/click", click.encodedPath());
        assertEquals("pp", click.queryParameter("p_pos_id"));
        assertNull(click.queryParameter("real_count"));
    }

    @Test
    public void imeiMacrosAreEmptyWithoutPermission() throws Exception {
        ad.click_link.add(url("/click?i=__IMEI__&m=__IMEI2__"));
        ad.onVideoClicked();
        // Without READ_PHONE_STATE, both IMEI macros become empty strings.
        assertEquals("/click?i=&m=", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }
}
