/*
 * Progress dialog in the app's loading style that shows one message. setMessage may come before
 * show(): the text is kept in mText and put into the view by onCreate, or written straight to the
 * view once it exists.
 */
package www.situne.cn.militarygamesscore_man.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import www.situne.cn.militarygamesscore_man.R;

public class LoadingDialog extends AlertDialog {

	private Context mContext;
	private TextView mTextView;
	private String mText;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_dialog);
		mTextView = (TextView) findViewById(R.id.text);
		mTextView.setText(mText);
		
	}

	public void setMessage(String text) {
		mText = text;
		if (mTextView != null) {
			mTextView.setText(text);
		}
		
		
	}
	
	public void setMessage(int id) {
		// Resolves the string at once, so a message set before onCreate is still shown.
		mText = mContext.getResources().getString(id);
		if (mTextView != null) {
			mTextView.setText(id);
		}
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// Always passes false whatever the argument, so a touch outside never closes the dialog.
		super.setCanceledOnTouchOutside(false);
	}

	
	

}
