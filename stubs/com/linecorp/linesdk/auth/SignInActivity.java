// Stand-in for the LINE SDK (com.linecorp.linesdk:linesdk 5.x), not served here. The sign-in
// step: a person types the LINE account in the box (android:id/edit) and presses OK
// (android:id/button1); back cancels. The result goes back to the starter through
// onActivityResult and is read with LineLoginApi.getLoginResultFromIntent.
package com.linecorp.linesdk.auth;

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
    static final String EXTRA_CHANNEL_ID = "channelId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with LINE");
        final EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("LINE account");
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
                Intent data = new Intent();
                data.putExtra(EXTRA_ACCOUNT, name);
                data.putExtra(EXTRA_CHANNEL_ID, getIntent().getStringExtra(EXTRA_CHANNEL_ID));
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
