/*
 * Runs a single-action bottom menu as a separate activity. The action button's label comes from
 * the "text" extra. Tapping it finishes with RESULT_CODE_COMPLETE and sends the same text back, so
 * the caller can tell which action was picked. Back, cancel or a tap on the content area finish
 * with RESULT_CODE_CANCEL.
 */
package www.situne.cn.militarygamesscore_man.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sydazo.broid.utils.EmptyUtils;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.R;

public class BottomMenuWidget extends BaseAct implements View.OnClickListener {

	public static final int RESULT_CODE_COMPLETE = 0;
	public static final int RESULT_CODE_CANCEL = 1;

	private RelativeLayout mContent;

	private Button mComplete;
	private Button mCancel;
	
	public static final String TEXT = "text";
	
	private String mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mText = getIntent().getStringExtra(TEXT);
		// Without text no layout or listeners are set; only Back, which cancels, still works.
		if (EmptyUtils.isEmpty(mText)) {
			return;
		}

		setContentView(R.layout.bottom_menu);

		mContent = (RelativeLayout) findViewById(R.id.content);
		mComplete = (Button) findViewById(R.id.button_complete);
		mCancel = (Button) findViewById(R.id.button_cancel);
		
		mComplete.setText(mText);

		mContent.setOnClickListener(this);
		mComplete.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CODE_CANCEL);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_complete) {
			Intent intent = new Intent();
			// Echoes the label so the caller can match it, as RecordMoreAct does with its
			// hole-in-one text.
			intent.putExtra(TEXT, mText);
			setResult(RESULT_CODE_COMPLETE, intent);
			finish();
		} else {
			onBackPressed();
		}
	}
}
