/*
 * Checks TrackUtils through what the tracker logs under the "Analytics" tag, one line per event
 * giving config key, app id, id type, event with parameters, and monitor URLs. The log is cleared
 * before each test, so only that test's events count. Events sent with trackAsync appear later, so
 * that test polls before asserting.
 */
package com.miui.zeus.utils.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.c.a.b_2;

import android.app.Application;
import android.provider.Settings;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the analytics stand-in was handed, read from its log. */
@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Set<String> monitors = Collections.singleton("http://monitor/1");

    @Before
    public void setUp() {
        AppContext.init(context);
        ShadowLog.clear();
    }

    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Only event lines start with "key="; the tracker's debug-mode line is skipped.
            if (item.msg.startsWith("key=")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static void awaitTracked(int count) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds, then returns without
        // failing; the assertion after it reports any shortfall.
        for (int i = 0; i < 200 && tracked().size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void handsTheTrackerEachEventUnderTheResolvedAppId() {
        String pkg = context.getPackageName();
        TrackUtils.track(b_2.a("open").b("k", "v"), "key1");
        // The mimosdk_banner key is reported under sdk.union.mimo, with ex, n and e parameters
        // added and the monitor set passed on.
        TrackUtils.trackWithMonitors(TrackEvent.CLICK, "label", "mimosdk_banner", monitors);
        // trackToAll sends one event per key; null monitors give an empty list.
        TrackUtils.trackToAll(TrackEvent.VIEW, new String[]{"k1", "k2"}, "l", "app", null);
        // LinkedHashMap keeps e before x, the order the expected line prints.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("e", "show");
        map.put("x", "1");
        TrackUtils.trackMap("key2", "app2", map);

        assertEquals(List.of(
                "key=key1 appId=" + pkg + " type=TYPE_DEFAULT event=open {k=v} monitors=[]",
                "key=mimosdk_banner appId=sdk.union.mimo type=TYPE_DEFAULT event=CLICK {ex=label, n=mobile, e=CLICK} monitors=[http://monitor/1]",
                "key=k1 appId=app type=TYPE_DEFAULT event=VIEW {ex=l, n=mobile, e=VIEW} monitors=[]",
                "key=k2 appId=app type=TYPE_DEFAULT event=VIEW {ex=l, n=mobile, e=VIEW} monitors=[]",
                "key=key2 appId=app2 type=TYPE_DEFAULT event=show {e=show, x=1} monitors=[]"), tracked());
    }

    @Test
    public void missingKeyOrLabelDropsTheEvent() {
        // Each call below lacks a key, a label, or any key in the array.
        TrackUtils.track(b_2.a("open"), "");
        TrackUtils.trackWithMonitors(TrackEvent.CLICK, "", "key", monitors);
        TrackUtils.trackWithMonitors(TrackEvent.CLICK, "label", null, monitors);
        TrackUtils.trackToAll(TrackEvent.VIEW, new String[0], "l", "app", monitors);
        TrackUtils.trackMap("", "app", Collections.singletonMap("e", "show"));
        assertTrue(tracked().isEmpty());
    }

    @Test
    public void trackAsyncReportsOnlyWhereAllowed() throws Exception {
        // With ro.miui.ui.version.name unset, the event is reported under
        // com.miui.systemAdSolution with the default id type.
        TrackUtils.trackAsync("key", b_2.a("outside"));
        awaitTracked(1);
        assertEquals(List.of("key=key appId=com.miui.systemAdSolution type=TYPE_DEFAULT event=outside {} monitors=[]"), tracked());

        // Once the property is set, the event sent before upload_log_pref is 1 is expected never
        // to appear, and the one sent after comes with TYPE_GUID.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        TrackUtils.trackAsync("key", b_2.a("refused"));
        Settings.Secure.putInt(context.getContentResolver(), "upload_log_pref", 1);
        TrackUtils.trackAsync("key", b_2.a("consented"));
        awaitTracked(2);
        assertEquals("key=key appId=com.miui.systemAdSolution type=TYPE_GUID event=consented {} monitors=[]", tracked().get(1));
        // Waiting a further 100 ms confirms the refused event does not show up late.
        Thread.sleep(100);
        assertEquals(2, tracked().size());
    }
}
