/*
 * Shows the about screen by inflating its layout when created, and reports the options menu as
 * handled without adding any items to it.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.tianjiandao.android.R;

public class AbountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
