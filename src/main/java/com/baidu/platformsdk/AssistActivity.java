/*
 * Relay between a caller holding a callback and a screen that answers with a result intent. The
 * caller parks a request in the static slot, and onCreate takes it, clears the slot and launches
 * the target. onActivityResult then maps the result extras to a code, text and data and calls the
 * request's callback once. setInvoker must run before every start, because each onCreate consumes
 * the slot.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.account.auth.CallbackRequest;
import app.account.auth.Request;

/**
 * Invisible trampoline. The starter parks a CallbackRequest with setInvoker, then starts this
 * activity with its extras; it starts the request's target class with those extras for a result
 * and hands intent_key_callback_result_code / _desc / _extradata to the request's callback.
 */
public class AssistActivity extends Activity {

    /**
     * Result code passed to the callback when the target closes without a result (back, finish).
     */
    public static final int RESULT_CODE_CANCEL = -20;
    /**
     * Private request code. onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Single hand-off slot, read and cleared by onCreate.
     */
    private static Request pendingInvoker;

    public CallbackRequest invoker;

    /**
     * Only the latest request is kept, so a second call made before onCreate replaces the first.
     */
    public static void setInvoker(Request request) {
        pendingInvoker = request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = pendingInvoker;
        // The slot is cleared at once, so a later start without setInvoker cannot pick up this
        // request again.
        pendingInvoker = null;
        // Started without a request, or after being recreated: nothing to relay.
        if (!(request instanceof CallbackRequest) || ((CallbackRequest) request).targetClass == null) {
            finish();
            return;
        }
        invoker = (CallbackRequest) request;
        Intent intent = new Intent(this, invoker.targetClass);
        // All extras are copied whole, so the target sees exactly what the starter put on this
        // intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Defaults apply to anything but RESULT_OK with data. Closing with back gives -20 with
        // null text and data, and so does a result intent with no code extra.
        int code = RESULT_CODE_CANCEL;
        String desc = null;
        Parcelable extraData = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            code = data.getIntExtra("intent_key_callback_result_code", RESULT_CODE_CANCEL);
            desc = data.getStringExtra("intent_key_callback_result_desc");
            extraData = data.getParcelableExtra("intent_key_callback_extradata");
        }
        // The invoker is taken and cleared before the activity finishes, so the callback runs only
        // once.
        CallbackRequest request = invoker;
        invoker = null;
        finish();
        if (request != null && request.callback != null) {
            request.callback.onCallback(code, desc, extraData);
        }
    }
}
