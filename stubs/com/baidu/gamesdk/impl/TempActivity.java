// Stand-in for the platform's central SDK app (package com.baidu.platformsdk.wxpay), not served
// here: the screen games start (app.sdk.CallBackActivity) with "params" login | change_account |
// pay | float_view. It answers from what a person does on it, with the extras "resultCode" and
// "resultDes":
// - login, change_account: the account box (android:id/edit) and OK (android:id/button1) sign the
//   account in at the platform server (CentralService): 0; back: -20.
// - pay: the order (PayOrderInfo) and that no payment can be made here; Close (android:id/button1)
//   or back: -3001. An order of the product a test set (CentralService.setNextPayment) is paid
//   at once: 0. With nobody signed in: -3002 at once.
// - float_view: the page asked for (url) and who is signed in; back closes it: 0.
package com.baidu.gamesdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.aidl.BDPlatformUserAidl;

public class TempActivity extends Activity {
    private String params;
    private int backCode;
    private String backDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = String.valueOf(getIntent().getStringExtra("params"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        root.addView(message);
        BDPlatformUserAidl user = CentralService.user;
        switch (params) {
            case "login":
            case "change_account":
                message.setText(params.equals("login") ? "Platform: sign in" : "Platform: switch account");
                final EditText account = new EditText(this);
                account.setId(android.R.id.edit);
                account.setHint("Account");
                root.addView(account);
                root.addView(button("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String name = account.getText().toString().trim();
                        if (name.isEmpty()) {
                            account.setError("Enter your account");
                            return;
                        }
                        v.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean signedIn = CentralService.signIn(TempActivity.this, name) != null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (signedIn) {
                                            answer(0, "login success");
                                        } else {
                                            account.setError("Sign-in failed");
                                            v.setEnabled(true);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }));
                backCode = -20;
                backDes = "login canceled";
                break;
            case "pay":
                PayOrderInfo order = getIntent().getParcelableExtra("PayOrderInfo");
                if (user == null || order == null) {
                    answer(-3002, user == null ? "not signed in" : "no order");
                    return;
                }
                synchronized (CentralService.class) {
                    if (order.getProductId().equals(CentralService.nextPayment)) {
                        CentralService.nextPayment = null;
                        String paid = "order " + order.getCooperatorOrderSerial() + " paid: " + order.getProductId()
                                + " " + order.getTotalPriceCent() + " cents, uid " + user.uid + ", game " + CentralService.appId;
                        CentralService.orders.add(paid);
                        Log.i(CentralService.TAG, paid);
                        answer(0, "pay success");
                        return;
                    }
                }
                message.setText("Platform: pay " + order.getProductName() + " "
                        + String.format("%.2f", order.getTotalPriceCent() / 100.0) + " as " + user.displayName
                        + "\nNo payment can be made here.");
                root.addView(button("Close", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }));
                backCode = -3001;
                backDes = "pay canceled";
                break;
            case "float_view":
                message.setText("Platform: " + getIntent().getStringExtra("url")
                        + (user == null ? " (not signed in)" : " as " + user.displayName));
                backCode = 0;
                backDes = "closed";
                break;
            default:
                answer(-1, "unknown request " + params);
                return;
        }
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onBackPressed() {
        answer(backCode, backDes);
    }

    private void answer(int code, String des) {
        Log.i(CentralService.TAG, params + " -> " + code + " " + des);
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("resultCode", code).putExtra("resultDes", des));
        finish();
    }
}
