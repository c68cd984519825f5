/*
 * Helpers for tests that need a user: smsCode reads codes from a GameRun's server log, and signIn
 * logs in through the app's own login task.
 */
package com.tellevan;

import app.net.request.TaskLauncher;

/** Logged-in users for the bind and upgrade tests, made by the app's own login requests. */
public final class Accounts {
    private Accounts() {
    }

    /** The last SMS code the platform server sent to phone ("<cc><mobileNo>"), or null. */
    public static String smsCode(GameRun run, String phone) {
        // All lines are scanned and the last match wins, so a resent code replaces the first; the
        // result is null when none was sent.
        String code = null;
        for (String line : run.serverSide.toString().split("\n")) {
            if (line.startsWith("sms " + phone + " ")) {
                code = line.substring(("sms " + phone + " ").length()).trim();
            }
        }
        return code;
    }

    /** Logs in through a third-party sign-in (act 72): a user with no phone. */
    public static void signIn(GameRun run, String provider, String userId) throws Exception {
        // MIN_VALUE marks that no answer has arrived, since any result code, 0 included, ends the
        // wait.
        final int[] code = {Integer.MIN_VALUE};
        TaskLauncher.thirdPartyLogin(run.app, provider, "{\"TPUserId\":\"" + userId + "\",\"TPToken\":\"t-" + userId + "\"}", 0,
                (resultCode, msg, data) -> code[0] = resultCode);
        run.await(() -> code[0] != Integer.MIN_VALUE);
        // Any nonzero code fails, with provider, user and code in the message.
        if (code[0] != 0) {
            throw new AssertionError("sign-in " + provider + " " + userId + ": " + code[0]);
        }
    }
}
