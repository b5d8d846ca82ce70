/*
 * Drives the invite and share screens under Robolectric against the test server: it creates users
 * through RewardTest, opens pages with extras, and checks what the app hands to the WeChat SDK, to
 * QQ by intent, and to the WeChat callback page. A share target counts as present only after
 * install registers its package with the shadow package manager, so tests first check the
 * not-installed path and then install. QR codes are checked by decoding pixels back to text with
 * ZXing rather than by comparing images.
 */
package com.cyvazo.qsd.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.active.PosterShareActivity;
import com.cyvazo.qsd.ui.my.InviteActivity;
import com.cyvazo.qsd.ui.my.InviteListActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.my.ShareActivity;
import com.eldatro.demo.R;
import com.eldatro.demo.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

	/**
	 * Registers a bare PackageInfo under the given name so that package lookups by the app find it
	 * installed; nothing else about the package is set.
	 */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads the ARGB pixels row by row at the given width, turns them into luminance, binarizes
	 * them locally and reads a QR code; ZXing throws NotFoundException when it finds no code,
	 * which fails the calling test.
	 */
	static String qr(int[] argb, int width, int height) throws Exception {
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb))))
				.getText();
	}

	/**
	 * Returns the latest request handed to the WeChat SDK; the cast throws ClassCastException if
	 * that request was not a send-message request.
	 */
	static SendMessageToWX.Req lastShare() {
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	@Test
	public void aFriendWhoRegistersWithTheInviteCodeShowsInTheList() throws Exception {
		String inviter = RewardTest.user("100", "");
		String friend = RewardTest.user("5000", inviter);
		RewardTest.investWith("10.00", "1002", false);
		RewardTest.login(inviter);
		Bundle extras = new Bundle();
		extras.putString("userMobile", inviter);
		extras.putString("useInterest", "0");
		final InviteActivity invite = open(InviteActivity.class, extras);
		final TextView total = (TextView) invite.findViewById(R.id.invite_money_txt);
		// The total is filled in from a server response, so the test waits for it rather than
		// reading it at once.
		waitFor(() -> "20.0".equals(total.getText().toString()));
		// The QR image is read back from the ImageView's drawable; a drawable that is not a
		// BitmapDrawable would throw ClassCastException here.
		Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// Copies the bitmap into a packed ARGB array whose stride equals the width, the layout qr
		// expects.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("https://www.finance-app.example/template/share/mobile.html?mobile=" + inviter,
				qr(pixels, code.getWidth(), code.getHeight()));

		click(invite, R.id.invite_list_btn);
		final Activity list = follow(invite);
		assertTrue(list instanceof InviteListActivity);
		// The row masks the friend's mobile by keeping the first three characters and those from
		// index 7 on, so an eleven-digit 13900001111 reads 139****1111; the reward amount follows
		// with two decimals.
		final String row = "*三\n" + friend.substring(0, 3) + "****" + friend.substring(7) + "\n20.00元\n";
		waitFor(() -> texts(list.getWindow().getDecorView()).contains(row));
	}

	@Test
	public void invitesGoOutThroughWeChatAndQQ() throws Exception {
		String phone = RewardTest.user("100", "");
		final InviteActivity invite = open(InviteActivity.class, null);
		click(invite, R.id.invite_btn);
		InviteWayActivity way = (InviteWayActivity) follow(invite);
		click(way, R.id.weixin_txt);
		// With no WeChat package installed the click opens a dialog instead of sharing.
		assertEquals("您还未安装微信客户端", texts(follow(way).findViewById(R.id.dialog_msg_txt)).trim());

		install("com.tencent.mm");
		click(way, R.id.weixin_txt);
		// Once the package is installed, the same click shares and closes the chooser at once, so
		// the SDK request can be read synchronously.
		assertTrue(way.isFinishing());
		// The session scene targets a chat with a friend, in contrast to the timeline scene
		// checked for the envelope share below.
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastShare().scene);
		assertEquals("送你888元红包，点击领取", lastShare().message.title);
		assertEquals("https://www.shareapp.example/template/share/mobile.html?mobile=" + phone,
				((WXWebpageObject) lastShare().message.mediaObject).webpageUrl);

		install("com.tencent.mobileqq");
		click(invite, R.id.invite_btn);
		final Activity qq = follow(invite);
		click(qq, R.id.qq_txt);
		// The hand-off to QQ starts its activity later, so the test waits for it before taking the
		// intent.
		waitFor(() -> shadowOf(qq).peekNextStartedActivity() != null);
		Intent toQQ = shadowOf(qq).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", toQQ.getPackage());
		assertEquals("https://www.shareapp.example/template/share/mobile.html?mobile=" + phone, toQQ.getStringExtra("targetUrl"));
		// Feeding RESULT_OK back from QQ must make the chooser finish with RESULT_OK and a true
		// share extra for its caller.
		shadowOf(qq).receiveResult(toQQ, Activity.RESULT_OK, new Intent());
		assertTrue(qq.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
		assertTrue(shadowOf(qq).getResultIntent().getBooleanExtra("share", false));
	}

	@Test
	public void withoutStorageTheShareIconGivesAMessage() throws Exception {
		// With external storage unmounted, the chooser cannot prepare the share icon and is
		// expected to show a toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open(InviteWayActivity.class, extras("title", "送你888元红包", "describe", "注册即送", "href",
				"https://www.shareapp.example/template/share/mobile.html", "img", "https://www.shareapp.example/icon.png"));
		waitFor(() -> "sd卡读取异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weChatHandsTheShareResultToWXEntryActivity() throws Exception {
		// Mode 0 is MODE_PRIVATE; the success flag is read from this preferences file after each
		// callback.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", 0);
		Activity ok = open(WXEntryActivity.class, errCode(0));
		assertTrue(ok.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		assertTrue(prefs.getBoolean("shareSuc", false));

		// The flag is cleared with a synchronous commit so that the cancelled case below proves it
		// stays false rather than seeing the earlier true.
		prefs.edit().putBoolean("shareSuc", false).commit();
		// In the WeChat SDK, -2 is the user-cancel code, and the page must finish with
		// RESULT_CANCELED.
		Activity cancelled = open(WXEntryActivity.class, errCode(-2));
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertFalse(prefs.getBoolean("shareSuc", false));
	}

	/**
	 * Builds the extras from which the callback page reads a response error code, under the key
	 * the SDK uses for a response in bundle form.
	 */
	static Bundle errCode(int code) {
		Bundle b = new Bundle();
		b.putInt("_wxapi_baseresp_errcode", code);
		return b;
	}

	@Test
	public void theMidAutumnEnvelopeIsSharedByItsLink() throws Exception {
		RewardTest.user("5000", "");
		final ShareActivity none = open(ShareActivity.class, null);
		// With no envelope yet, the share page opens a dialog on its own once the server replies.
		waitFor(() -> shadowOf(none).peekNextStartedActivity() != null);
		assertEquals("暂无红包，请先去投资获得红包", texts(follow(none).findViewById(R.id.dialog_msg_txt)).trim());

		RewardTest.investWith("10.00", "1002", false);
		post("activity/red_envelope/provide_invest_redenvelope", "activityCode", "MID_AUTUMN_ACTIVITY");
		install("com.tencent.mm");
		final ShareActivity share = open(ShareActivity.class, null);
		// Keeps clicking the moments option until a click is handled and the page finishes, since
		// the envelope arrives asynchronously; the && skips the finish check when no listener took
		// the click.
		waitFor(() -> share.findViewById(R.id.pengyq_txt).performClick() && share.isFinishing());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastShare().scene);
		// The link must carry a redEnvelope parameter made of word characters, whatever id the
		// server issued.
		assertTrue(((WXWebpageObject) lastShare().message.mediaObject).webpageUrl
				.matches("https://www\\.lendsite\\.example/weixin/midAutumn/share\\.html\\?redEnvelope=\\w+"));
	}

	@Test
	public void thePosterWithTheInviteQRCodeGoesToWeChat() throws Exception {
		String link = "https://www.shareapp.example/template/share/mobile.html?mobile=13900001111";
		// Builds a 300 by 300 poster that is nothing but the QR code of the link, with black
		// modules on white.
		BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		File poster = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
		ImageIO.write(image, "png", poster);
		Bundle extras = new Bundle();
		// The poster is handed over as a file URI in the img extra.
		extras.putString("img", "file://" + poster.getAbsolutePath());
		extras.putString("href", link);
		extras.putString("showShareWay", "1:3");
		final PosterShareActivity a = open(PosterShareActivity.class, extras);
		// The share row of this poster page is expected to offer exactly the two friend options.
		assertEquals("微信好友\nQQ好友\n", texts((View) a.findViewById(R.id.weixin_txt).getParent()));

		install("com.tencent.mm");
		// The click waits until the poster has loaded, because the shared image is taken from it.
		waitFor(() -> ((ImageView) a.findViewById(R.id.poster_img)).getDrawable() != null);
		click(a, R.id.weixin_txt);
		assertTrue(a.isFinishing());
		// Decoding the image file that was actually shared proves that the poster itself, not just
		// the href, still carries the invite link.
		BufferedImage shared = ImageIO.read(new File(((WXImageObject) lastShare().message.mediaObject).imagePath));
		int[] argb = shared.getRGB(0, 0, shared.getWidth(), shared.getHeight(), null, 0, shared.getWidth());
		assertEquals(link, qr(argb, shared.getWidth(), shared.getHeight()));
	}
}
