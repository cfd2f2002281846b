/*
 * Drives the analytics SDK end to end under Robolectric against a local AnalyticsCollector, whose
 * URL replaces the SDK's collector address, and reads what it receives as Envelope objects. Before
 * each test the SDK singletons are cleared by reflection, so every test starts like a fresh app,
 * and then the SDK is initialized. After each test the collector is stopped. A restart inside a
 * test also goes through restart(), so anything still seen after it must be held outside the
 * cleared fields.
 */
package app.telemetry.wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.h;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collector.AnalyticsCollector;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    private Context context;
    private AnalyticsCollector collector;

    @Before
    public void setUp() throws Exception {
        // each test is a fresh start of the app: no singletons left from the one before
        restart();
        context = RuntimeEnvironment.getApplication();
        collector = new AnalyticsCollector(0);
        // Points the SDK's uploads at this test's collector before init. A test that replaces the
        // collector has to set this address again.
        AnalyticsConfig.sCollectorUrl = collector.url();
        UMGameAgent.init(context);
    }

    /**
     * Nulls the static field named instance in each listed class by reflection. Every listed class
     * must declare that field, or getDeclaredField throws NoSuchFieldException and setup fails.
     */
    private static void restart() throws Exception {
        for (Class<?> c : Arrays.asList(ReportManager.class, ImprintManager.class, ImprintSnapshotManager.class,
                ReportPolicy.class, UploadTimingPolicy.class, h.class)) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // For a static field, the target object passed to set is ignored, so null works here.
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    /**
     * Waits up to ten seconds for the next Envelope the collector received and fails the test if
     * none arrives. Each call takes one envelope off the queue, so two calls expect two uploads.
     */
    private Envelope upload() throws InterruptedException {
        Envelope envelope = collector.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no upload reached the collector", envelope);
        return envelope;
    }

    @Test
    public void aSessionWithALevelReachesTheCollector() throws Exception {
        // onResume and onPause bracket one session, and the level starts and finishes inside it.
        MobclickAgent.onResume(context);
        UMGameAgent.startLevel("1-1");
        UMGameAgent.finishLevel("1-1");
        MobclickAgent.onPause(context);

        Envelope envelope = upload();
        SessionItem session = envelope.sessions.get(0);
        // The session's id must equal DeviceInfo's current session id, and its first page is named
        // after the context's class.
        assertEquals(DeviceInfo.getSessionId(context), session.id);
        assertEquals(context.getClass().getName(), session.pages.get(0).pageName);
        // Events arrive grouped by channel: the "baidu" channel must hold the level start as a
        // plain event and the finish as a span that carries the level and a duration.
        ChannelItem channel = envelope.channel("baidu");
        assertEquals("level_start", channel.events.get(0).name);
        EventRecord2 finish = channel.spans.get(0);
        assertEquals("level_finish", finish.name);
        assertEquals("1-1", finish.properties.get("level").stringValue);
        assertTrue(finish.isSetDuration());
        assertEquals(context.getPackageName(), envelope.record.title);
        assertNotNull(envelope.idTracking.getSnapshots().get("uuid"));
    }

    @Test
    public void theReplysImprintSetsTheUploadLevelAndIsKept() throws Exception {
        // The collector puts this setting into its reply, so the imprint the SDK keeps should
        // carry policy mode 3.
        collector.settings.put(ImprintCache.POLICY_MODE, "3");
        MobclickAgent.updateOnlineConfig(context);
        // The config update's own upload arrives first, and the snapshot isn't there yet at that
        // point, hence the polling loop below.
        upload();
        // Polls up to 400 times at 50 ms, about 20 seconds, for the snapshot to appear.
        for (int i = 0; i < 400 && ImprintSnapshotManager.getInstance(context).getSnapshot() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("3", ImprintSnapshotManager.getInstance(context).getSnapshot().getEntries().get(ImprintCache.POLICY_MODE).getValue());
        assertTrue(ReportPolicy.getInstance(context).isEnabled());
        // level 3 keeps neither sessions nor records
        Envelope envelope = new Envelope();
        // One empty channel and one empty session are enough to see fillReport drop both.
        envelope.addToChannels(new ChannelItem());
        envelope.setSessions(Arrays.asList(new SessionItem()));
        envelope = ReportPolicy.getInstance(context).fillReport(context, envelope);
        assertNull(envelope.sessions);
        assertNull(envelope.channels);
        // the imprint is kept for the next start
        restart();
        // The singletons were just cleared, so this 3 can only come from state held outside them.
        assertEquals(3, ImprintSnapshotManager.getInstance(context).getCache().getPolicyMode(0));
    }

    @Test
    public void aCrashIsCachedWhenTheCollectorIsDownAndSentWithTheNextUpload() throws Exception {
        final Throwable[] chained = new Throwable[1];
        // A recording handler is installed before restart and before ReportManager is created, so
        // whatever handler is the default afterwards must pass the crash on for the assertion
        // below to hold.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained[0] = e);
        restart();
        ReportManager.getInstance(context);
        // The collector is stopped before the crash, so nothing can be uploaded at that moment.
        collector.stop();
        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, chained[0]);
        assertTrue(h.a(context).g());

        // A fresh collector takes the old one's place, and one more session runs so the SDK
        // uploads again.
        collector = new AnalyticsCollector(0);
        AnalyticsConfig.sCollectorUrl = collector.url();
        MobclickAgent.onResume(context);
        MobclickAgent.onPause(context);
        Envelope first = upload();
        Envelope second = upload();
        // Two uploads are expected and either one may hold the error, so the one that has channels
        // is picked.
        Envelope withError = first.getChannelsSize() > 0 ? first : second;
        assertTrue(withError.getChannels().get(0).errors.get(0).context.contains("boom"));
        // Polls up to about 20 seconds for the same check as above to turn false once the upload
        // has gone out.
        for (int i = 0; i < 400 && h.a(context).g(); i++) {
            Thread.sleep(50);
        }
        assertFalse(h.a(context).g());
    }

    @Test
    public void trackedIdsSurviveARestart() {
        // On a first start, refreshIfDue must create a uuid snapshot at version 1.
        ImprintManager ids = ImprintManager.getInstance(context);
        ids.refreshIfDue();
        IdSnapshot uuid = ids.getCache().getSnapshots().get("uuid");
        assertEquals(1, uuid.getVersion());

        // Only this class's instance is cleared, which is reachable directly from this package.
        // The second start must restore the same identity without raising the version.
        ImprintManager.instance = null;
        ImprintManager again = ImprintManager.getInstance(context);
        again.refreshIfDue();
        IdSnapshot restored = again.getCache().getSnapshots().get("uuid");
        assertEquals(uuid.getIdentity(), restored.getIdentity());
        assertEquals(1, restored.getVersion());
    }

    @Test
    public void thePolicyFollowsTheUploadLevelElseEndsOfSessions() {
        // ReportConfig and ReportPolicyManager are built directly, outside the singletons, so the
        // policy choice is checked on its own.
        ReportConfig config = new ReportConfig(context);
        ReportPolicyManager policies = new ReportPolicyManager(config);
        policies.setDefaults(1, -1);
        assertTrue(policies.getPolicy(false) instanceof com.umeng.analytics.ReportPolicy.d);
        // Setting the tracker's mode to 1 changes which policy class getPolicy returns.
        config.tracker.setMode(1);
        com.umeng.analytics.ReportPolicy.i policy = policies.getPolicy(false);
        assertTrue(policy instanceof com.umeng.analytics.ReportPolicy.b);
        assertFalse(policy.b(true, System.currentTimeMillis()));
        assertTrue(policy.b(false, 0));
    }
}
