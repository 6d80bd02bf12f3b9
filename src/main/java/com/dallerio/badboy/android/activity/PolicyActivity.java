/*
 * Shows either the privacy policy or the user agreement. Each static launcher puts a string
 * resource id under "CONTENT" and an already-resolved title under "TITLE". onCreate then sets the
 * window title and renders that resource's text as HTML.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.tianjiandao.android.R;

public class PolicyActivity extends Activity {

	public static void openPrivacyPolicy(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, PolicyActivity.class);
		intent.putExtra("CONTENT", R.string.privacy_policy);
		intent.putExtra("TITLE", context.getString(R.string.privacy_policy_title));
		context.startActivity(intent);
	}

	public static void openUserAgreement(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, PolicyActivity.class);
		intent.putExtra("CONTENT", R.string.user_agreement);
		intent.putExtra("TITLE", context.getString(R.string.user_agreement_title));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		setTitle(getIntent().getStringExtra("TITLE"));
		TextView tvContent = (TextView) findViewById(R.id.textViewContent);
		// CONTENT is read as an int resource id, matching the putExtra calls, and getString
		// resolves it before Html.fromHtml parses it.
		int content = getIntent().getIntExtra("CONTENT", 0);
		tvContent.setText(Html.fromHtml(getString(content)));
	}

}
