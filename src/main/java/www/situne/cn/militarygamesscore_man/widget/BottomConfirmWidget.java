/*
 * Runs a yes/no confirmation as a separate activity. The caller passes the question in the "text"
 * extra. OK finishes with RESULT_CODE_OK (0); cancel, a tap on the content area or Back finish
 * with RESULT_CODE_CANCEL (1). RecordMoreAct uses it to confirm a score of 1 before saving.
 */
package www.situne.cn.militarygamesscore_man.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydazo.broid.utils.EmptyUtils;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.R;

public class BottomConfirmWidget extends BaseAct implements
		View.OnClickListener {

	public static final int RESULT_CODE_OK = 0;
	public static final int RESULT_CODE_CANCEL = 1;

	private RelativeLayout mContent;
	private TextView mTips;

	private Button mOK;
	private Button mCancel;

	public static final String TEXT = "text";

	private String mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = getIntent().getStringExtra(TEXT);
		// Without text no layout is set, so the activity stays blank until Back returns
		// RESULT_CODE_CANCEL.
		if (EmptyUtils.isEmpty(mText)) {
			return;
		}

		setContentView(R.layout.bottom_confirm);

		mContent = (RelativeLayout) findViewById(R.id.content);
		mTips = (TextView) findViewById(R.id.tips_tv);
		mOK = (Button) findViewById(R.id.button_ok);
		mCancel = (Button) findViewById(R.id.button_cancel);

		mTips.setText(mText);

		mContent.setOnClickListener(this);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CODE_CANCEL);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			setResult(RESULT_CODE_OK);
			finish();
		} else {
			// The cancel button and the content area both come here, so they act exactly like
			// Back.
			onBackPressed();
		}
	}
}
