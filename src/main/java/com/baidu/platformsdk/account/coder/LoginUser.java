/*
 * Signed-in user record that is kept across launches and turned into the platform's user object.
 * save marshals the whole object into a Parcel, encrypts the bytes with AES under a fixed key,
 * Base64-encodes them and stores the text in shared preferences under one key. load reverses each
 * step and rebuilds the user through CREATOR. Because the stored bytes are the parcel format
 * itself, any change to the field order in writeToParcel or createFromParcel stops earlier saved
 * records from reading back correctly. toPlatformUser maps the nested AutoLoginToken and the
 * third-party type to a user type and builds a masked display name.
 */
package com.baidu.platformsdk.account.coder;

import app.res.SdkHelper;
import app.util.PrefsHelper;
import app.util.Base64;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;

import java.util.regex.Pattern;

public class LoginUser implements Parcelable {

    /**
     * A single preferences key holds the encrypted record, so each save overwrites the previous
     * user.
     */
    private static final String NATIVE_AUTO_LOGIN_KEY = "nativeAutoLogin";
    public String name;
    public String accountName;
    public String phone;
    public String password;
    public String baiduOAuthAccessToken;
    public String sessionKey;
    public boolean verified = false;
    public boolean thirdParty = false;
    public boolean guest;
    public boolean thirdPartyUser = false;
    public String nickName;
    public String baiduOAuthUid;
    public String bduss;
    public long loginTime;
    public int flag;
    public long expireTime;
    public String thirdPartyType;
    public String extra;
    /**
     * toPlatformUser dereferences this token without a check, so it must be set before that call.
     */
    public AutoLoginToken autoLoginToken;

    public LoginUser() {
    }

    public void save(Context context) {
        String content = null;

        try {
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            // The Parcel is returned to the pool right after its bytes are copied out.
            parcel.recycle();
            content = Base64.encode(SdkHelper.aesEncryptWithKey("YOUR_16_BYTE_KEY".getBytes("utf-8"), bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = PrefsHelper.getInstance(context).prefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NATIVE_AUTO_LOGIN_KEY, content);
        // commit writes synchronously, so the record is stored by the time save returns.
        editor.commit();
    }

    public static LoginUser load(Context context) {
        LoginUser loginUser = null;
        String content = null;

        SharedPreferences prefs = PrefsHelper.getInstance(context).prefs;

        // A missing key yields the empty default, and load then returns null.
        content = prefs.getString(NATIVE_AUTO_LOGIN_KEY, "");

        try {
            if (!TextUtils.isEmpty(content)) {
                byte[] bytes = Base64.decode(content);
                bytes = SdkHelper.aesDecryptWithKey("YOUR_16_BYTE_KEY".getBytes("utf-8"), bytes);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                // The position must go back to 0 after unmarshall, or the creator would start
                // reading at the end of the data.
                parcel.setDataPosition(0);
                loginUser = LoginUser.CREATOR.createFromParcel(parcel);
            }
        } catch (Exception e) {
            // Bad Base64, a failed decryption or a malformed parcel all end here, and load returns
            // null as if nothing had been saved.
            e.printStackTrace();
        }

        return loginUser;
    }

    public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
        @Override
        public LoginUser[] newArray(int size) {
            return new LoginUser[size];
        }

        @Override
        public LoginUser createFromParcel(Parcel source) {
            LoginUser loginUser = new LoginUser();
            // Read order mirrors writeToParcel field by field: five strings, four int flags, the
            // nickname, the nested token, three strings, a long, an int, a long, then two strings.
            loginUser.name = source.readString();
            loginUser.accountName = source.readString();
            loginUser.phone = source.readString();
            loginUser.password = source.readString();
            loginUser.baiduOAuthAccessToken = source.readString();
            loginUser.verified = source.readInt() == 1;
            loginUser.thirdParty = source.readInt() == 1;
            loginUser.guest = source.readInt() == 1;
            loginUser.thirdPartyUser = source.readInt() == 1;
            loginUser.nickName = source.readString();
            // The AutoLoginToken class loader lets readParcelable find its creator, and a null
            // token written by save reads back as null.
            loginUser.autoLoginToken = source.readParcelable(AutoLoginToken.class.getClassLoader());
            loginUser.baiduOAuthUid = source.readString();
            loginUser.bduss = source.readString();
            loginUser.sessionKey = source.readString();
            loginUser.loginTime = source.readLong();
            loginUser.flag = source.readInt();
            loginUser.expireTime = source.readLong();
            loginUser.thirdPartyType = source.readString();
            loginUser.extra = source.readString();
            return loginUser;
        }
    };

    public BDPlatformUser toPlatformUser() {
        BDPlatformUser user = new BDPlatformUser();
        user.setUid(autoLoginToken.uid);
        // Token types 0, -1 and -2 pick Baidu, Duoku and _91, and any other type stays Unknown. A
        // thirdPartyType of facebook, google or line is checked afterwards and overrides that
        // choice.
        BDPlatformUser.UserType type = BDPlatformUser.UserType.Unknown;
        if (autoLoginToken.type == 0) {
            type = BDPlatformUser.UserType.Baidu;
        }
        if (autoLoginToken.type == -1) {
            type = BDPlatformUser.UserType.Duoku;
        }
        if (autoLoginToken.type == -2) {
            type = BDPlatformUser.UserType._91;
        }
        if ("facebook".equals(thirdPartyType)) {
            type = BDPlatformUser.UserType.Facebook;
        }
        if ("google".equals(thirdPartyType)) {
            type = BDPlatformUser.UserType.Google;
        }
        if ("line".equals(thirdPartyType)) {
            type = BDPlatformUser.UserType.Line;
        }
        user.setUserType(type);
        user.setBaiduOAuthAccessToken(baiduOAuthAccessToken);
        user.setGuest(guest);

        // The display name is the first non-empty value among nickname, phone and account name, or
        // empty when all three are empty.
        String userName = "";
        if (!TextUtils.isEmpty(nickName)) {
            userName = nickName;
        } else if (!TextUtils.isEmpty(phone)) {
            userName = phone;
        } else if (!TextUtils.isEmpty(accountName)) {
            userName = accountName;
        }

        // An 11-character name starting with 13, 14, 15, 17 or 18 that is all digits has its
        // fourth to seventh digits masked, so 13800001111 becomes 138****1111. Names of any other
        // length or prefix, or containing non-digits, are shown unchanged.
        if (userName != null && userName.length() == 11 && (userName.startsWith("13") || userName.startsWith("14") || userName.startsWith("15") || userName.startsWith("18") || userName.startsWith("17"))) {
            // [0-9]* with matches() requires the whole string to be digits.
            Pattern p = Pattern.compile("[0-9]*");
            if (p.matcher(userName).matches()) {
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < userName.length(); i++) {
                    char c = userName.charAt(i);
                    if (i >= 3 && i < 7) {
                        c = '*';
                    }
                    buffer.append(c);
                }
                userName = buffer.toString();
            }
        }

        user.setDisplayName(userName);
        user.setThirdPartyUser(thirdPartyUser);
        user.setBaiduOAuthUid(baiduOAuthUid);
        // BDUSS and the account name are passed on only for Baidu accounts, which have token type
        // 0.
        if (autoLoginToken.type == 0) {
            user.setBaiduBDUSS(bduss);
            user.setBaiduAccountName(accountName);
        }
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This layout is both the in-memory parcel format and the format that save stores. Fields
        // may be reordered or inserted only together with createFromParcel.
        dest.writeString(this.name);
        dest.writeString(this.accountName);
        dest.writeString(this.phone);
        dest.writeString(this.password);
        dest.writeString(this.baiduOAuthAccessToken);
        dest.writeInt(this.verified ? 1 : 0);
        dest.writeInt(this.thirdParty ? 1 : 0);
        dest.writeInt(this.guest ? 1 : 0);
        dest.writeInt(this.thirdPartyUser ? 1 : 0);
        dest.writeString(this.nickName);
        dest.writeParcelable(this.autoLoginToken, flags);
        dest.writeString(this.baiduOAuthUid);
        dest.writeString(this.bduss);
        dest.writeString(this.sessionKey);
        dest.writeLong(this.loginTime);
        dest.writeInt(this.flag);
        dest.writeLong(this.expireTime);
        dest.writeString(this.thirdPartyType);
        dest.writeString(this.extra);
    }
}
