package auth.login;

import platform.util.MessageUtil;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.ui.base.PageController;

import java.lang.ref.WeakReference;

public class GoogleLogin extends LoginMethod {
    public WeakReference<PageController> pageRef;
    public GoogleSignInClient signInClient;

    public GoogleLogin(PageController page, String serverClientId) {
        pageRef = new WeakReference<PageController>(page);

        MessageUtil.isGooglePlayAvailable(page.getActivity());

        // requestIdToken makes the account carry the ID token that ThirdPartyLoginPage requires.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();

        signInClient = GoogleSignIn.getClient(page.getActivity(), gso);
    }

    @Override public void startLogin(final LoginListener listener) {
        this.listener = listener;
        Intent signInIntent = signInClient.getSignInIntent();
        // 1337 must match the request code that ThirdPartyLoginPage.handleActivityResult checks. The
        // result is delivered to the host activity.
        pageRef.get().host.activity.startActivityForResult(signInIntent, 1337);
    }
}
