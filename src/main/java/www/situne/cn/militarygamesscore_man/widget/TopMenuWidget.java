/*
 * Top menu run as a separate activity that offers exit and refresh. Each choice finishes with its
 * own result code, 0x41 or 0x42. A tap on the surrounding content, or the Menu or Back key,
 * finishes with RESULT_CANCELED instead. The layout is set before initView() looks up its views.
 */
package www.situne.cn.militarygamesscore_man.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import www.situne.cn.militarygamesscore_man.R;

public class TopMenuWidget extends Activity implements View.OnClickListener {

	public static final int RESULT_CODE_EXIT = 0x41;
	public static final int RESULT_CODE_REFRESH = 0x42;

	private RelativeLayout mContent;

	private LinearLayout exit;
	private LinearLayout refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_menu);

		initView();
	}

	private void initView() {

		mContent = (RelativeLayout) findViewById(R.id.content);
		exit = (LinearLayout) findViewById(R.id.exit);
		refresh = (LinearLayout) findViewById(R.id.refresh);

		mContent.setOnClickListener(this);
		exit.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		// Returns true for every key, so all keys besides Menu and Back are swallowed here.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			setResult(RESULT_CODE_EXIT);
			finish();
			break;
		case R.id.refresh:
			setResult(RESULT_CODE_REFRESH);
			finish();
			break;
		case R.id.content:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
}
