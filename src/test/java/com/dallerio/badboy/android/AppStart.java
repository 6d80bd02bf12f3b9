/*
 * Resolves the activity this package registers for MAIN and LAUNCHER, runs it through
 * Robolectric's startup, then prints its title and class name. It then walks the decor view
 * depth-first in child order, so screen texts come out in layout order.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Robolectric is the phone: this starts the stand-in
 * servers, launches the manifest's launcher activity and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Rule
	public final StandIns standIns = new StandIns();

	@Test
	public void start() throws Exception {
		// Registered before the screen is built, so it exists when the launcher screen's onCreate
		// runs.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.dallerio.badboy.android.com.squareup.picasso");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start and resume and makes the window visible, so isShown() holds
		// for the views on screen.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Empty or hidden TextViews print nothing, and children of a hidden ViewGroup fail
		// isShown, since it checks every ancestor.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
