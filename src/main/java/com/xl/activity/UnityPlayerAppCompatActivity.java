package com.xl.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UnityPlayerAppCompatActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Launch extras are forwarded to UnityPlayerActivity without a transition animation. This
		// activity then finishes, so Back does not return to it.
		Intent intent = new Intent(UnityPlayerAppCompatActivity.this, com.xl.activity.UnityPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			intent.putExtras(bundle);
		}

		startActivity(intent);
		finish();
	}

}
