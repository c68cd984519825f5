/*
 * Holds one signed-in account's data: name, auto-login token, timestamps and display fields.
 * hasValidToken needs a token whose sign is non-empty; toString prints only account, token and
 * timestamp.
 */
package account.upgrade;

import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;

public class PassportInfo {
    public String account;
    public AutoLoginToken token;

    public long timestamp;
    /**
     * Long.MIN_VALUE marks that no refresh has been recorded yet.
     */
    public long lastRefresh = Long.MIN_VALUE;

    public String authCode;
    public boolean isRemembered;
    public String displayName;

    public boolean hasValidToken() {
        return token != null && !TextUtils.isEmpty(token.sign);
    }

    @Override
    public String toString() {
        return "Passport {account:" + account + ", " + token + ", at:" + timestamp + "}";
    }
}
