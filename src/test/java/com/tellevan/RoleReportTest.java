/*
 * Checks that SubmitExtendData role reports become tags on the platform server. Each test starts a
 * GameRun, logs in a guest, submits role JSON and reads back the tags whose ID is "60". Fields are
 * renamed on the way (userName becomes RoleName, userServerName becomes ZoneName, userLv becomes
 * RoleLevel), and the report type decides IsCreateRole: 1 for a created role, 0 for a level-up.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;

import com.xl.lrbattle.StarSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/** The game's role reports reach the platform server as role tags (act 40). */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {
    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    /** One process per test: the prefs of an earlier test's app go. */
    @Before
    public void freshPrefs() {
        // Clearing the static PrefsHelper instance means the helper is built again for this test's
        // app, not reused from an earlier test's app.
        PrefsHelper.instance = null;
    }

    /** The role tags (ID 60) the server got, oldest first. */
    private List<JSONObject> roleTags() {
        List<JSONObject> found = new ArrayList<>();
        // Rescans every tag on each call, so await can poll this method. The order is the order in
        // which the server received the tags.
        for (JSONObject tag : run.server.tags()) {
            if ("60".equals(tag.optString("ID"))) {
                found.add(tag);
            }
        }
        return found;
    }

    @Test
    public void createRoleAndLevelUpAreTaggedWithTheRoleOfThePlayer() throws Exception {
        run.start();
        run.loginGuest();
        StarSDK.getInstance().SubmitExtendData("{\"type\":\"Type_CreateRole\",\"userName\":\"Aria\",\"userId\":\"r7\","
                + "\"userServerName\":\"Dawn\",\"userServerId\":\"s1\",\"userLv\":\"1\",\"userVipLv\":\"0\"}");
        // The report is sent off the calling thread, so the test waits for the tag instead of
        // reading it at once.
        run.await(() -> roleTags().size() == 1);

        JSONObject tag = roleTags().get(0);
        assertEquals(run.account().accountId, tag.getString("account"));
        JSONObject role = tag.getJSONObject("extend");
        assertEquals("Aria", role.getString("RoleName"));
        assertEquals("r7", role.getString("RoleId"));
        assertEquals("Dawn", role.getString("ZoneName"));
        assertEquals("s1", role.getString("ZoneId"));
        assertEquals("1", role.getString("RoleLevel"));
        assertEquals(1, role.getInt("IsCreateRole"));

        // Quit is no role report; the level-up that follows is, as no new role.
        StarSDK.getInstance().SubmitExtendData("{\"type\":\"Type_Quit\",\"userId\":\"r7\",\"userLv\":\"1\"}");
        StarSDK.getInstance().SubmitExtendData("{\"type\":\"Type_LvUp\",\"userName\":\"Aria\",\"userId\":\"r7\","
                + "\"userServerName\":\"Dawn\",\"userServerId\":\"s1\",\"userLv\":\"2\",\"userVipLv\":\"0\"}");
        run.await(() -> roleTags().size() >= 2);
        // After the second tag arrives, the test sleeps and pumps once more, so that a late third
        // tag from the Quit report would be seen before exactly two are asserted.
        Thread.sleep(200);
        run.pump();
        assertEquals(2, roleTags().size());
        JSONObject levelUp = roleTags().get(1).getJSONObject("extend");
        assertEquals("2", levelUp.getString("RoleLevel"));
        // IsCreateRole is 0 for the level-up, even though the same role was created earlier.
        assertEquals(0, levelUp.getInt("IsCreateRole"));
    }
}
