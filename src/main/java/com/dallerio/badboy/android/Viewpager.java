/*
 * Startup screen that shows agreement and privacy links, asks for missing location and storage
 * permissions, and loads a QR image from the configured site. Its startbutton handler moves on to
 * TJDMainActivity and closes this screen. checkVersion runs a VersionChecker on demand.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dallerio.badboy.android.activity.PolicyActivity;
import com.dallerio.badboy.android.activity.ServerConfig;
import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.tianjiandao.android.R;

import app.lib.core.service.VersionChecker;

import java.util.ArrayList;
import java.util.List;

public class Viewpager extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view5);
        findViewById(R.id.textViewAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewpager.this is needed because plain this would refer to the anonymous
                // listener.
                PolicyActivity.openUserAgreement(Viewpager.this);
            }
        });
        findViewById(R.id.textViewPrivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyActivity.openPrivacyPolicy(Viewpager.this);
            }
        });
        requestStartupPermissions();

        ImageView imageQr = (ImageView) findViewById(R.id.imageQr);
        // Picasso fetches siteUrl + qr.png off the main thread and sets it on imageQr when it
        // arrives, so the screen shows without waiting.
        Picasso.get().load(ServerConfig.siteUrl + "qr.png").into(imageQr);
	}

    private void requestStartupPermissions() {
        // Runtime permission prompts exist only from API 23 (M); below that, nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // Only permissions not yet granted are collected, so if both are held no dialog
            // appears. Request code 100 identifies this request in any result callback.
            if (permissions.size() == 0) return;
            requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
        }
    }

	public void checkVersion(View view) {
		// Each call builds a new VersionChecker bound to this activity and starts its check.
		new VersionChecker(this).check();
	}

	public void startbutton(View view) {
		Intent it = new Intent();
		it.setClass(Viewpager.this, TJDMainActivity.class);
		startActivity(it);
		// finish removes this screen from the back stack, so Back from the main activity does not
		// return here.
		finish();
		// This is called after startActivity and finish so the scale_in and scale_out animations
		// replace the default transition.
		overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
	}
	
}
