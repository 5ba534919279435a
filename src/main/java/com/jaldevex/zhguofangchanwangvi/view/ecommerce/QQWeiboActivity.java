/*
 * Shows a compose screen for sharing text and an optional image to Tencent Weibo. onCreate binds
 * the views, reads the "imgUrl" and "shareStr" extras and hides unneeded title buttons. It then
 * trims the share text and attaches a live counter so that text plus the fixed link fit 140
 * characters. Pressing send posts the edited text with the link appended on a background thread,
 * and a success code comes back through mHandler, which shows a toast and closes the screen.
 * initData must run before setViewEvent and setImg, which read the values it stores.
 */
package com.jaldevex.zhguofangchanwangvi.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.zhguofangchanwangvi.R;
import com.jaldevex.zhguofangchanwangvi.utils.ImageLoader;
import com.jaldevex.zhguofangchanwangvi.utils.QQWeiboUtil;

import java.io.File;

/**
 * QQ微博界面
 */
public class QQWeiboActivity extends Activity {
	private static final String DOWNLOAD_URL = "http://share.example/pb-admin/weixinewm.php?accountid=1722";
	private String imgUrl = "";
	private String shareContent;
	private EditText et_content;
	private TextView tv_urldownload;
	private TextView mTextNum;
	private Button mSend;
	private String clientUrl;
	/**
	 * Both the counter and the trimming budget against this limit: 140 minus the 58-character link
	 * and the 8-character separator leaves 74 characters for the user's text.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;
	private final int MESSAGE = 100;
	/**
	 * The handler is created with the activity, so it handles messages on the main thread, where
	 * the worker thread in sendBlog cannot show a toast or finish the activity itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				// arg1 carries a string resource id, which this Toast overload resolves to its
				// text.
				int strResource = msg.arg1;
				Toast.makeText(QQWeiboActivity.this, strResource,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_weibo_content);
		findViews();
		initData();
		initViews();
		// setViewEvent runs last, so its setText of the link replaces whatever initViews put in
		// tv_urldownload, and the label ends up showing DOWNLOAD_URL.
		setViewEvent();
	}

	private void findViews() {
		mSend = (Button) findViewById(R.id.send_btn);
		et_content = (EditText) findViewById(R.id.content);
		mTextNum = (TextView) this.findViewById(R.id.tv_text_limit);
		tv_urldownload = (TextView) findViewById(R.id.tv_urldownload);
		ImageButton imgbtn_back = (ImageButton) findViewById(R.id.ec_back);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViewEvent() {
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBlog();
			}
		});

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				int len = et_content.getText().length();
				// Example: 70 typed characters give 74 - 70 = 4 in gray; 80 characters give 80 -
				// 140 + 66 = 6 in red.
				if (len <= WEIBO_MAX_LENGTH - DOWNLOAD_URL.length() - 8) {
					// Gray with the room left after the link and the 8-character separator; red with
					// the count over past it.
					len = WEIBO_MAX_LENGTH - len - DOWNLOAD_URL.length() - 8;
					mTextNum.setTextColor(getResources().getColor(
							R.color.text_num_gray));
				} else {
					len = len - WEIBO_MAX_LENGTH + DOWNLOAD_URL.length() + 8;
					mTextNum.setTextColor(Color.RED);
				}
				mTextNum.setText(String.valueOf(len));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Shorten the share text so that text, link and separator fit in one post
		if ((shareContent.length() + DOWNLOAD_URL.length() + 8) > WEIBO_MAX_LENGTH) {
			// The intent must carry a non-null "shareStr", since its length is read here
			// unguarded. Example: the link is 58 characters, so 58 + 8 leaves 74 for text; a
			// 100-character text gives subnum 26 and is cut to 74.
			int subnum = (shareContent.length() + DOWNLOAD_URL.length() + 8)
					- WEIBO_MAX_LENGTH;
			shareContent = shareContent.substring(0, shareContent.length() - subnum);
		}
		// Setting the text fires the watcher registered above, so the counter is filled in before
		// any typing.
		et_content.setText(shareContent);
		tv_urldownload.setText(DOWNLOAD_URL);
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.ec_title);
		title.setText("分享到腾讯微博");
		tv_urldownload.setText(clientUrl);
		setImg();
	}

	private void initData() {
		Intent dataIntent = getIntent();
		imgUrl = dataIntent.getStringExtra("imgUrl");
		shareContent = dataIntent.getStringExtra("shareStr");
	}

	private void sendBlog() {
		// Each press starts a new thread, so repeated presses can send the post more than once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println(imgUrl);
				// This posts the text as the user has edited it in et_content.
				int state = QQWeiboUtil.sendQQWeibo(
						QQWeiboActivity.this,
						et_content.getText() + "\n 客户端查看:" + DOWNLOAD_URL, imgUrl);
				// Only a result of 0 posts a message; any other result shows nothing and leaves
				// the screen open.
				if (state == 0) {
					Message msg = Message.obtain();
					msg.what = MESSAGE;
					msg.arg1 = R.string.share_success;
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	private void setImg() {
		// A null or empty URL skips the lookup and leaves the image view as the layout defines it.
		if (imgUrl != null && !"".equals(imgUrl)) {
			ImageView image = (ImageView) findViewById(R.id.qq_weibo_imv);
			File file = ImageLoader.getInstance().getImgPath(imgUrl);
			// The picture is shown only if the file that ImageLoader maps the URL to already
			// exists; otherwise the image view is hidden.
			if (file.exists()) {
				Bitmap pic = BitmapFactory.decodeFile(file.getPath());
				image.setImageBitmap(pic);
			} else {
				image.setVisibility(View.GONE);
			}
		}
	}
}
