/*
 * Starts a LINE sign-in for a page. The constructor keeps the page weakly along with the channel
 * id, and startLogin stores the listener and launches the LINE login intent for a result on the
 * page's host activity.
 */
package auth.login;

import android.content.Intent;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;

import app.ui.base.PageController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class LineLogin extends LoginMethod {
    public WeakReference<PageController> pageRef;
    public String channelId;

    public LineLogin(PageController page, String channelId) {
        pageRef = new WeakReference<>(page);
        this.channelId = channelId;

        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(page.getContext(), channelId);
        apiClientBuilder.build();
    }

    /**
     * The page must still be alive, since pageRef.get() is dereferenced with no null check.
     */
    @Override public void startLogin(final LoginListener loginListener) {
        this.listener = loginListener;
        // Asks only for the PROFILE scope, which ThirdPartyLoginPage uses to read the user id.
        Intent loginIntent = LineLoginApi.getLoginIntent(
                pageRef.get().host.activity,
                channelId,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE)).build()
        );

        // 1339 must match the request code checked in ThirdPartyLoginPage.handleActivityResult.
        pageRef.get().host.activity.startActivityForResult(loginIntent, 1339);
    }
}
