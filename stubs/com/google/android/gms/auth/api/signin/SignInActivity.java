// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), whose AAR needs
// resources and further AARs this build does not merge. The sign-in step: a person types the
// Google account (e-mail) in the box (android:id/edit) and presses OK (android:id/button1); back
// cancels. The account goes back to the starter through onActivityResult.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        final EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("Email");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (name.isEmpty()) {
                    account.setError("Enter an email");
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_ACCOUNT, name);
                data.putExtra(EXTRA_ID_TOKEN_REQUESTED, getIntent().getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(title);
        root.addView(account);
        root.addView(ok);
        setContentView(root);
    }
}
