/*
 * Each test starts a game session through GameRun, points the app at an apk whose channel comment
 * is given or absent, and then fires the uncaught-exception handler the SDK installed. The
 * reporter's downstream handler is swapped for a recorder, so a test can check what reached the
 * test server's tag list and that the crash was passed on exactly once. The @After step stops the
 * session so that no state carries into the next test.
 */
package platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tellevan.GameRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.state.ChannelManagerTest;
import app.util.PrefsHelper;

/**
 * The crash reporter the SDK installs uploads a crash as tag 54 (act 40) from a released
 * channel, then hands the crash on; the SDK's perf tags go up in batches.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GameRun run = new GameRun();
    /**
     * Throwables that reached the swapped-in downstream handler; each crash test expects exactly
     * one.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Returns the first server tag whose ID field matches, or null when no such tag was uploaded;
     * a tag with no ID field never matches a real id.
     */
    private JSONObject tag(String id) {
        for (JSONObject tag : run.server.tags()) {
            if (tag.optString("ID").equals(id)) {
                return tag;
            }
        }
        return null;
    }

    private void crash(String channel) throws Exception {
        PrefsHelper.instance = null;
        // The channel is written as JSON into the apk that ChannelManagerTest.apk builds, e.g.
        // {"channel":"10086"} for "10086"; null passes no channel JSON, which is the test-channel
        // case.
        run.app.getApplicationInfo().sourceDir = ChannelManagerTest.apk(tmp.newFile(),
                channel == null ? null : "{\"channel\":\"" + channel + "\"}").getPath();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashReporter.INSTANCE, installed);
        // Replaces the reporter's downstream handler, so the crash is recorded in handedOn instead
        // of reaching the default handler it would otherwise go to.
        CrashReporter.INSTANCE.defaultHandler = (thread, e) -> handedOn.add(e);
        installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new RuntimeException("cause")));
    }

    @Test
    public void crashOfAReleasedChannelIsUploadedAsTag54AndHandedOn() throws Exception {
        run.start();
        run.loginGuest();
        crash("10086");

        // This is read right after the crash with no run.await, so the upload must already be
        // finished when uncaughtException returns.
        JSONObject crash = tag("54");
        // On failure, the assertion message prints the server-side log.
        assertTrue(run.serverSide.toString(), crash != null);
        assertEquals(run.account().accountId, crash.getString("account"));
        String log = crash.getJSONObject("extend").getString("Log");
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: boom") && log.contains("cause"));
        assertTrue(crash.getJSONObject("extend").getString("Device").contains("MODEL="));
        assertTrue(run.serverSide.toString().contains("platform tag 54 app 10001"));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void crashOfTheTestChannelIsOnlyHandedOn() throws Exception {
        run.start();
        crash(null);
        assertNull(tag("54"));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void perfTagsQueuedAtInitGoUpInTheBatchAfterTheHandshake() throws Exception {
        run.start();
        // TagManager.restart queues tag 1 at init; the handshake's flush sends the batch (act 40).
        run.await(() -> tag("1") != null);
        assertTrue(run.serverSide.toString().contains("platform tag 1 app 10001"));
    }
}
