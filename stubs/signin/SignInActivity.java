// Stand-in screen shared by the sign-in stand-ins (Google Sign-In, Facebook Login, LINE Login),
// whose services can't be reached here. A person types the account in the box (android:id/edit)
// and presses OK (android:id/button1); back cancels. The account goes back to the starter through
// onActivityResult, with the extras the starter gave.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HINT = "hint";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        final EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint(getIntent().getStringExtra(EXTRA_HINT));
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
                // Any non-blank text is returned as the account, with no password prompt and no
                // check against a server, whereas the real sign-in services confirm the account
                // with their own servers before reporting a signed-in user.
                setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(EXTRA_ACCOUNT, name));
                finish();
            }
        });
        root.addView(title);
        root.addView(account);
        root.addView(ok);
        setContentView(root);
    }
}
