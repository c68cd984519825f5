/*
 * Checks that the server's error descriptions are fetched once after start and then used to
 * describe request errors. The test waits for the new version to be recorded, reads two error
 * codes through a request, then repeats a handshake and counts the fetches in the server's log.
 */
package app.common.state;

import static org.junit.Assert.assertEquals;

import com.tellevan.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A handshake naming a new ErrorDescVer fetches the server's error descriptions (act 14)
 * into "bdp_error"; request errors are then described from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDescTest {
    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    private int fetches() {
        // The limit of -1 keeps trailing empty pieces, so the count is always the number of
        // occurrences: a log ending in the phrase once splits into 2 pieces, giving 1.
        return run.serverSide.toString().split("platform error descriptions app 10001 version 1", -1).length - 1;
    }

    @Test
    public void newVersionIsFetchedOnceAndDescribesErrors() throws Exception {
        run.start();
        // The "cev" entry in "bdp_pref" reads "1" only after the version named in the handshake
        // has been fetched and stored, so the lookups below already have the descriptions.
        run.await(() -> "1".equals(run.app.getSharedPreferences("bdp_pref", 0).getString("cev", "0")));
        ApiRequest<?> request = new ErrorDescRequest(run.app, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
        assertEquals("Wrong verification code", request.getErrorMessage(80001));
        // A code with no description of its own falls back to the app's "bdp_error_fail_try_later"
        // string.
        assertEquals(run.string("bdp_error_fail_try_later"), request.getErrorMessage(12345));

        // The next handshake names the same version: nothing is fetched again.
        run.loginGuest();
        run.pump();
        // Exactly one fetch proves the second handshake, which names the same version, did not
        // trigger another.
        assertEquals(1, fetches());
    }
}
