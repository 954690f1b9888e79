/*
 * Drives the WeChat share path under Robolectric and checks what reaches WeChat. installWeChat
 * registers the com.tencent.mm package with a launcher activity, a saved GIF or PNG is opened in
 * ShareActivity's gallery preview, and the WeChat button is clicked. Each send must leave two
 * started intents: WeChat being opened, then the message itself. sentToWeChat pops these in
 * reverse order and checks them. Other tests cover sending a made GifEntity directly, the dialog
 * shown when WeChat is absent, a WeChat response shown as a toast, and WXEntryActivity handling a
 * request and a response.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.wechat.WeChatUtility;
import com.velnevex.emoticondiyandroid.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The result screen's WeChat button (ShareActivity, WeChatUtility) and the WeChat entry (WXEntryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
	/**
	 * The Robolectric application; its shadow records each activity the code under test starts,
	 * and the tests read these back in sentToWeChat and elsewhere.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These static flags outlive a single test, so each test starts with both false whatever
		// an earlier test left behind.
		MyGalleryActivity.isLoadFromWechat = false;
		ShareActivity.isShownGif = false;
	}

	/**
	 * Adding the activity gives the package manager a com.tencent.mm package, which the WeChat
	 * API's install check looks up. The MAIN/LAUNCHER filter gives that package a launch intent,
	 * which opening WeChat needs; without the filter, openWXApp finds no launch intent and returns
	 * false.
	 */
	private void installWeChat() {
		ComponentName home = new ComponentName("com.tencent.mm", "com.tencent.mm.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
	}

	private GifEntity gif() {
		Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		GifEntity ge = new GifEntity();
		ge.setFrames(new Bitmap[] { frame, frame });
		ge.genByteArray();
		return ge;
	}

	/** Opens ShareActivity's gallery preview of a saved file, as MyGalleryActivity does. */
	private ShareActivity preview(File file, boolean isImg, Intent wechat) {
		// A caller's intent, such as one carrying a WeChat response, is reused so that its extras
		// reach the activity together with the preview extras. previewImg is false for a GIF and
		// true for a photo.
		Intent i = wechat != null ? wechat : new Intent();
		i.setClass(app, ShareActivity.class).putExtra("combinepath", file.getPath())
				.putExtra("previewGallery", true).putExtra("previewImg", isImg);
		// setup() takes the activity through create, start and resume, so the returned screen is
		// ready for clicks.
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	private File save(String name, byte[] data) throws Exception {
		// Saving twice under the same name replaces the earlier file.
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private File gifFile() throws Exception {
		return save("a.gif", gif().getByteArray());
	}

	private File photo() throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps the 60x30 size exactly, so the test can check that the image sent keeps width
		// 60 while its thumbnail is 100 wide.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return save("p.png", out.toByteArray());
	}

	/** Returns the message handed to WeChat, checking that WeChat was opened before it. */
	private Intent sentToWeChat() {
		Intent sent = shadowOf(app).getNextStartedActivity(); // most recent first
		assertEquals("com.tencent.mm", sent.getPackage());
		// The launch intent names WeChat by component rather than by package, hence the different
		// check.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", open.getComponent().getPackageName());
		return sent;
	}

	private void tapWeChat(Activity a) {
		a.findViewById(R.id.btn_send_wechat).performClick();
	}

	@Test
	public void galleryGifGoesAsEmojiAndPhotoAsImage() throws Exception {
		installWeChat();
		byte[] gifBytes = gif().getByteArray();
		// The GIF, previewed with previewImg false, must go as an emoji carrying the file's exact
		// bytes, with a thumbnail THUMBNAIL_SIZE pixels wide.
		tapWeChat(preview(save("a.gif", gifBytes), false, null));
		Intent sent = sentToWeChat();
		assertArrayEquals(gifBytes, sent.getByteArrayExtra("wx_emojiData"));
		byte[] thumb = sent.getByteArrayExtra("wx_thumbData");
		assertEquals(Constants.THUMBNAIL_SIZE, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

		// The 60x30 PNG must go as an image with no emoji data, keeping width 60, while its
		// thumbnail is 100 wide.
		tapWeChat(preview(photo(), true, null));
		sent = sentToWeChat();
		assertNull(sent.getByteArrayExtra("wx_emojiData"));
		byte[] img = sent.getByteArrayExtra("wx_imageData");
		assertEquals(60, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
		thumb = sent.getByteArrayExtra("wx_thumbData");
		assertEquals(100, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
	}

	@Test
	public void madeGifSendsItsBytesAndThumbnail() {
		installWeChat();
		GifEntity ge = gif();
		// Sends without any screen; the thumbnail sent must be exactly the entity's own
		// getThumbData bytes.
		assertTrue(WeChatUtility.sendEmoji(app, ge));
		Intent sent = sentToWeChat();
		assertArrayEquals(ge.getByteArray(), sent.getByteArrayExtra("wx_emojiData"));
		assertArrayEquals(ge.getThumbData(), sent.getByteArrayExtra("wx_thumbData"));
	}

	@Test
	public void withoutWeChatTheDialogSays() throws Exception {
		// Without installWeChat the package manager has no com.tencent.mm package, so nothing is
		// started and the no_wechat_app dialog shows instead.
		tapWeChat(preview(gifFile(), false, null));
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.no_wechat_app), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void weChatResponseOnResultScreenShowsItsResult() throws Exception {
		// The wx_errCode extra is what marks an intent as a WeChat response in handleIntent; the
		// result screen reports it in a toast as soon as setup ends.
		preview(gifFile(), false, new Intent().putExtra("wx_errCode", BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entryOpensGalleryForRequestAndClosesOnResponse() throws Exception {
		// A wx_command extra marks a request from WeChat; the entry activity must finish at once
		// after starting the gallery.
		Intent req = new Intent(app, WXEntryActivity.class).putExtra("wx_command", ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, req).setup().get();
		assertTrue(entry.isFinishing());
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(MyGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		MyGalleryActivity g = Robolectric.buildActivity(MyGalleryActivity.class, gallery).setup().get();
		// When opened from WeChat, the gallery hides its home button and the result screen hides
		// its share button.
		assertEquals(View.GONE, g.findViewById(R.id.home_btn).getVisibility());
		assertEquals(View.GONE, preview(gifFile(), false, null).findViewById(R.id.btn_share).getVisibility());

		// A response only closes the entry activity; nothing further is started.
		Intent resp = new Intent(app, WXEntryActivity.class).putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
