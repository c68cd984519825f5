// Stand-in for Facebook Login (com.facebook.android:facebook-login), whose AAR needs resources and
// further AARs this build does not merge. The sign-in step: a person types the Facebook account
// in the box (android:id/edit) and presses OK (android:id/button1); back cancels. The result goes
// back to the starter through onActivityResult, for its CallbackManager.
package com.facebook.login;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        final EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("Email or phone");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (name.isEmpty()) {
                    account.setError("Enter your account");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, name));
                finish();
            }
        });
        root.addView(title);
        root.addView(account);
        root.addView(ok);
        setContentView(root);
    }
}
