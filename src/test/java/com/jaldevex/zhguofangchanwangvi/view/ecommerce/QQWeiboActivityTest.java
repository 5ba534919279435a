/*
 * Robolectric tests for QQWeiboActivity, each launched with shareStr and imgUrl extras. They check
 * the initial views and the cached picture, the character counter and the back button. They also
 * send through a local QQWeiboServer, which QQWeiboUtil reaches through the qqweibo.api system
 * property. Send results are only visible after worker threads finish and the main looper is
 * drained.
 */
package com.jaldevex.zhguofangchanwangvi.view.ecommerce;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jaldevex.zhguofangchanwangvi.R;
import com.jaldevex.zhguofangchanwangvi.utils.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

import qqweibo.QQWeiboServer;

@RunWith(RobolectricTestRunner.class)
public class QQWeiboActivityTest {
	private QQWeiboActivity start(String text, String imgUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQWeiboActivity.class)
				.putExtra("shareStr", text).putExtra("imgUrl", imgUrl);
		// setup() runs the activity through create, start and resume, so the views are filled
		// before the assertions.
		return Robolectric.buildActivity(QQWeiboActivity.class, intent).setup().get();
	}

	private String text(QQWeiboActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * After the click, it joins every thread with the default "Thread-N" name, then idles the main
	 * looper so posted toasts and finish() run before the assertions.
	 */
	private void send(QQWeiboActivity activity) throws Exception {
		activity.findViewById(R.id.send_btn).performClick();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) thread.join();
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithCutTextLinkAndCachedPicture() throws Exception {
		// A 1x1 PNG is written at the exact path ImageLoader derives for this URL, so the activity
		// finds a cached picture.
		File file = ImageLoader.getInstance().getImgPath("http://img/1.png");
		file.getParentFile().mkdirs();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		QQWeiboActivity activity = start("x".repeat(100), "http://img/1.png");
		// A 100-character share text is shown cut to its first 74 characters.
		assertEquals("x".repeat(74), text(activity, R.id.content));
		assertEquals("分享到腾讯微博", text(activity, R.id.ec_title));
		assertEquals("http://share.example/pb-admin/weixinewm.php?accountid=1722", text(activity, R.id.tv_urldownload));
		for (int id : new int[] {R.id.title_share, R.id.title_comment, R.id.title_collect}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertNotNull(((ImageView) activity.findViewById(R.id.qq_weibo_imv)).getDrawable());
		// No file exists for this URL, so the image view is hidden.
		activity = start("text", "http://img/none.png");
		assertEquals(View.GONE, activity.findViewById(R.id.qq_weibo_imv).getVisibility());
	}

	@Test
	public void countsRoomLeftThenCountOver() {
		QQWeiboActivity activity = start("x".repeat(74), "");
		TextView limit = (TextView) activity.findViewById(R.id.tv_text_limit);
		// At exactly 74 characters the counter reads 0 in text_num_gray. One more character makes
		// it 1 in red, so past the limit it counts the excess.
		assertEquals("0", limit.getText().toString());
		assertEquals(activity.getColor(R.color.text_num_gray), limit.getCurrentTextColor());
		((TextView) activity.findViewById(R.id.content)).append("x");
		assertEquals("1", limit.getText().toString());
		assertEquals(Color.RED, limit.getCurrentTextColor());
	}

	@Test
	public void backCloses() {
		QQWeiboActivity activity = start("text", "");
		activity.findViewById(R.id.ec_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendsEditedTextAndStaysOpenWhenUnreachable() throws Exception {
		QQWeiboServer server = new QQWeiboServer();
		// The server listens on a free loopback port, and this property redirects QQWeiboUtil to
		// it.
		System.setProperty("qqweibo.api", server.url());
		QQWeiboActivity activity = start("text", "http://img/2.png");
		((TextView) activity.findViewById(R.id.content)).setText("edited");
		send(activity);
		// The posted content is the edited text, not the extra, followed by a newline, " 客户端查看:"
		// and the shown link. pic_url is passed through unchanged.
		assertEquals(List.of(Map.of("path", "/t/add_pic_url", "format", "json",
				"content", "edited\n 客户端查看:" + text(activity, R.id.tv_urldownload), "pic_url", "http://img/2.png")), server.posts);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// A null imgUrl falls back to the t/add endpoint.
		send(start("text", null));
		assertEquals("/t/add", server.posts.get(1).get("path"));
		// Nothing listens on loopback port 1, so the post fails and QQWeiboUtil returns -1.
		System.setProperty("qqweibo.api", "http://127.0.0.1:1/");
		activity = start("text", "");
		send(activity);
		// Three sends produced two toasts, so the failed send shows none and leaves the activity
		// open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
	}
}
