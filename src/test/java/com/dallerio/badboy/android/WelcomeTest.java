/*
 * Robolectric tests drive the launcher activity, Viewpager, against the local server from the
 * StandIns rule. Each test builds a fresh screen with launch(), clicks views, then reads what
 * Robolectric recorded: the requested permissions, the started intents and the latest alert
 * dialog. After clicks the main looper is idled, so that answers posted back to it, such as the
 * version dialog, are shown before they are read.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.PolicyActivity;
import com.dallerio.badboy.android.activity.ServerConfig;
import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.squareup.picasso.PicassoProvider;
import com.tianjiandao.android.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The launcher screen: policies, permissions, QR image, start, version check. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * Requested by the welcome screen in this order unless already granted.
	 */
	private static final String LOC = "android.permission.ACCESS_FINE_LOCATION", STORE = "android.permission.WRITE_EXTERNAL_STORAGE";
	@Rule
	public final StandIns standIns = new StandIns();

	@Before
	public void setUp() throws Exception {
		// Picasso takes its context from this provider, so it is registered under the app's
		// authority before any screen loads the QR image.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.dallerio.badboy.android.com.squareup.picasso");
	}

	private Viewpager launch() {
		return Robolectric.buildActivity(Viewpager.class).setup().get();
	}

	/** Opens the PolicyActivity the tap started and returns its title and shown text. */
	private String policy(Viewpager welcome, int id) {
		// The tap must start PolicyActivity; that recorded intent then builds the policy screen,
		// whose title and content are joined with '|'.
		welcome.findViewById(id).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
		PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
		return page.getTitle() + "|" + ((TextView) page.findViewById(R.id.textViewContent)).getText();
	}

	@Test
	public void welcomeAsksPermissionsShowsQrOpensPoliciesAndStarts() throws Exception {
		Viewpager welcome = launch();
		assertEquals(Arrays.asList(LOC, STORE), Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions));
		ImageView qr = welcome.findViewById(R.id.imageQr);
		// The image loads off the main thread, so each round sleeps 20 ms of real time and
		// advances the main looper 100 ms, for at most 100 rounds (about 2 s).
		for (int i = 0; i < 100 && qr.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertNotNull("QR image from " + ServerConfig.siteUrl + "qr.png", qr.getDrawable());

		assertTrue(policy(welcome, R.id.textViewAgreement).startsWith("用户协议|用户协议\n本应用提供的施肥建议"));
		assertTrue(policy(welcome, R.id.textViewPrivate).startsWith("隐私政策|隐私政策\n本应用仅在您使用定位"));

		welcome.findViewById(R.id.startbutton).performClick();
		assertEquals(TJDMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void grantedPermissionsAreNotAskedAgain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC, STORE);
		assertNull(shadowOf(launch()).getLastRequestedPermission());
	}

	private String checkVersion(Viewpager welcome) {
		welcome.findViewById(R.id.checkVersion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// String.valueOf turns a missing message into the text "null", so the comparison fails
		// instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void versionCheckOffersNewerVersionOnly() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC, STORE);
		Viewpager welcome = launch();
		// The server's version file offers 1.2.0 as newer than the installed versionCode.
		assertEquals("发现新版本 1.2.0，是否立即更新？", checkVersion(welcome));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming opens the download link that the server builds from url(), download/ and the
		// file name.
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(standIns.server().url() + "download/app-release-1.2.0.apk", view.getDataString());

		ShadowPackageManager pm = shadowOf(welcome.getPackageManager());
		// Raising the installed versionCode to 3 makes the offer no longer newer, so no download
		// starts.
		pm.getInternalMutablePackageInfo(welcome.getPackageName()).versionCode = 3;
		assertEquals("已是最新版本", checkVersion(welcome));
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// With the server gone, the check reports a network failure instead of an offer.
		standIns.server().stop();
		assertEquals("检查更新失败，请检查网络", checkVersion(welcome));
	}
}
