package common.app.ui.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class BaseActivity extends FragmentActivity {
	public FragmentManager getPageManager() {
		return getSupportFragmentManager();
	}
}
