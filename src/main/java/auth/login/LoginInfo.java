/*
 * Holds an access token and user id copied from a builder. The token is fixed when the builder is
 * made, and the user id may be left null.
 */
package auth.login;

public class LoginInfo {
    public final String accessToken;
    public final String userId;

    public LoginInfo(LoginInfoBuilder builder) {
        accessToken = builder.token;
        userId = builder.userId;
    }

    public static class LoginInfoBuilder {
        public String userId;
        public final String token;

        public LoginInfoBuilder(String token) {
            this.token = token;
        }
    }
}
