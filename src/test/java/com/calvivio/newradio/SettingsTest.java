/*
 * Drives the settings screen against the content server reached through Host.server and checks
 * what each row does: clearing the cache, checking for and downloading a newer version, handing
 * off share and rate Intents, keeping push switches in preferences, sending feedback and choosing
 * a skin. Each test builds SettingActivity through settings(), taps a row and then reads the
 * dialog, started Intent, toast, preference or server record that results. Rows that open another
 * screen are followed with Host.next. Work that finishes later is awaited with Host.waitFor or
 * drained with Host.idle before anything is asserted.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.CommonHelper;
import com.calvivio.newradio.activity.SetFeedbackActivity;
import com.calvivio.newradio.activity.SetPushActivity;
import com.calvivio.newradio.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (SettingActivity) and the screens its rows open: push switches, feedback, skin picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Builds the settings screen through create, start and resume (setup()) with an explicit
	 * launch Intent for SettingActivity.
	 */
	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class,
				new Intent(Host.app(), SettingActivity.class)).setup().get();
	}

	/**
	 * Dialogs can appear only after background work, so this holds until Robolectric has recorded
	 * an AlertDialog and then returns the most recent one; a dialog left over from an earlier step
	 * would end the wait at once.
	 */
	private static AlertDialog dialog() throws Exception {
		Host.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		// 1536 bytes is 1536 / 1024 = 1.5 KB, which the screen shows as "1.50K"; the file sits in
		// a subfolder, so clearing has to empty nested folders while the cache folder itself must
		// remain.
		File cached = new File(Contant.CachePath, "img/p1.png");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[1536]);
		out.close();
		SettingActivity s = settings();
		TextView size = (TextView) s.findViewById(R.id.txthuancun);
		assertEquals("1.50K", size.getText().toString());

		// The cache row only asks for confirmation; the positive button does the clearing, and
		// Host.idle lets it finish before the file, toast and size label are checked.
		s.findViewById(R.id.l_huancun).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(cached.exists());
		assertTrue(new File(Contant.CachePath).isDirectory());
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0KB", size.getText().toString());
	}

	@Test
	public void versionCheckFindsNewerAndDownloadsIt() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.l_banben).performClick();
		// The server answers update.aspx for the app's package with the data file's version name,
		// and the dialog's message must carry "1.1".
		AlertDialog ask = dialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("1.1"));
		// Accepting downloads the package the server serves at the update URL; the installer
		// Intent is started only once the download is done, so the test waits for it rather than
		// reading it at once.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor("installer", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The Intent's data is a file URI; its path must be newradio.apk inside Contant.Download,
		// and a non-empty file shows that bytes were actually written.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Contant.Download, "newradio.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	@Test
	public void versionCheckUpToDateWhenServedCodeIsNotNewer() throws Exception {
		// the server offers versioncode 2: installed as 2, it is not newer
		shadowOf(Host.app().getPackageManager())
				.getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 2;
		SettingActivity s = settings();
		s.findViewById(R.id.l_banben).performClick();
		// The answer arrives after a round trip to the server, so the toast is awaited rather than
		// read straight away.
		Host.waitFor("toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareAndRateHandTheAppOver() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.l_fenxiang).performClick();
		// getNextStartedActivity removes the Intent it returns, so the call after the rate tap
		// sees the rate Intent and not the share one.
		Intent share = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(Contant.ShareUrl, share.getStringExtra(Intent.EXTRA_TEXT));
		s.findViewById(R.id.l_dafen).performClick();
		Intent rate = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + Host.app().getPackageName(), rate.getDataString());
	}

	@Test
	public void pushSwitchesAreStoredAndShownAgain() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.l_tuisong).performClick();
		SetPushActivity push = Host.next(s, SetPushActivity.class);
		ImageView xt = (ImageView) push.findViewById(R.id.img_xt);
		assertEquals(R.drawable.guan, shadowOf(xt.getDrawable()).getCreatedFromResId());
		// The system switch starts off (guan); one tap turns it on and stores 1 under "xitong" in
		// the "push" preferences, while two taps on img_bd turn it on and off again, leaving 0
		// under "bendi".
		xt.performClick();
		push.findViewById(R.id.img_bd).performClick();
		push.findViewById(R.id.img_bd).performClick();
		assertEquals(1, Host.app().getSharedPreferences("push", 0).getInt("xitong", -1));
		assertEquals(0, Host.app().getSharedPreferences("push", 0).getInt("bendi", -1));

		// A fresh SetPushActivity reads the switches back from the preferences: xt shows kai, the
		// untouched xh keeps guan, and bd is back at guan.
		SetPushActivity again = Robolectric.buildActivity(SetPushActivity.class).setup().get();
		assertEquals(R.drawable.kai, shadowOf(((ImageView) again.findViewById(R.id.img_xt)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guan, shadowOf(((ImageView) again.findViewById(R.id.image_xh)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guan, shadowOf(((ImageView) again.findViewById(R.id.img_bd)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.l_fank).performClick();
		final SetFeedbackActivity f = Host.next(s, SetFeedbackActivity.class);
		final EditText text = (EditText) f.findViewById(R.id.edit_nr);
		EditText contact = (EditText) f.findViewById(R.id.edit_yx);
		// The message and the contact reach the server as one content field, message first and the
		// contact in parentheses, stored under the device's mid together with the package name.
		text.setText("声音太小");
		contact.setText("a@b.example");
		f.findViewById(R.id.l_tijiao).performClick();
		final String mid = CommonHelper.getMid(f);
		// feedback(mid) returns a copy of the entries stored for that mid, oldest first, so the
		// wait ends when the first entry arrives and get(0) reads it.
		Host.waitFor("feedback stored", () -> !Host.server.feedback(mid).isEmpty());
		Map<String, String> sent = Host.server.feedback(mid).get(0);
		assertEquals("声音太小(a@b.example)", sent.get("content"));
		assertEquals(Host.app().getPackageName(), sent.get("packagename"));
		Host.waitFor("thanks", () -> "感谢您的宝贵建议！".equals(ShadowToast.getTextOfLatestToast()));
		// the fields are emptied for the next message, and the waiting dialog is gone
		assertEquals("", text.getText().toString());
		assertEquals("", contact.getText().toString());
		assertFalse(f.progress.isShowing());
	}

	@Test
	public void pickedSkinIsWornByTheNextScreen() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.l_huanfu).performClick();
		MySet_SetTypeActivity picker = Host.next(s, MySet_SetTypeActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.list);
		// Row 1 of the skin list is the red skin; picking it toasts the new skin and finishes the
		// picker.
		shadowOf(list).performItemClick(1);
		assertEquals("已换为红色", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());

		s.findViewById(R.id.l_tuisong).performClick();
		SetPushActivity push = Host.next(s, SetPushActivity.class);
		LinearLayout bg = (LinearLayout) push.findViewById(R.id.l_push);
		// The next screen opened from settings must paint its background in the red skin's colour,
		// looked up by name in the app's resources; getIdentifier returns 0 for an unknown name,
		// and getColor(0) would then throw instead of failing the assertion.
		int red = Host.app().getResources().getIdentifier("skin_red_set_bg", "color", Host.app().getPackageName());
		assertEquals(Host.app().getResources().getColor(red), ((ColorDrawable) bg.getBackground()).getColor());
	}
}
