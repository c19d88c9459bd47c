/*
 * Lets the scorer enter one player's stroke count for one hole and posts it to the score server.
 * onCreate builds a SetScoreEntry from the stored preferences and the launching intent's "hole id"
 * and "player id" extras, then puts focus and the keyboard on the score field. The save button or
 * the keyboard's Done/Go action runs check(). check() rejects an empty score or zero, asks
 * BottomConfirmWidget to confirm a score of 1, and sends any other score straight to saveScore.
 * saveScore shows the loading dialog and sends the request; on status "200" it hands the score
 * back to the caller and finishes.
 */
package www.situne.cn.militarygamesscore_man.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;
import com.sydazo.broid.storage.PreferencesDao;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.Common;
import www.situne.cn.militarygamesscore_man.R;
import www.situne.cn.militarygamesscore_man.Utils;
import www.situne.cn.militarygamesscore_man.http.SetScoreEntry;
import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.vo.SetScoreVo;
import www.situne.cn.militarygamesscore_man.widget.BottomConfirmWidget;
import www.situne.cn.militarygamesscore_man.widget.LoadingDialog;

public class RecordMoreAct extends BaseAct implements View.OnClickListener {

	private TextView mSaveBtn;
	private EditText mScore;
	private LoadingDialog mProgressDialog;
	private SetScoreEntry mScoreSaveEntry;
	private Http<SetScoreEntry> mScoreSaveHttp;
	private InputMethodManager imm;
	private int mHole;
	private int mPar;
	private String holeInOne;
	private String saveStr;
	private PreferencesDao<Preference> mPreferencesDao;
	private Preference mPreference;
	/**
	 * Only these digits form the regex character class checked in onTextChanged, so the field
	 * accepts digits only.
	 */
	private String checkStr = "0123456789";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreferencesDao = Broid.getPreferencesDao(Preference.class);
		mPreference = mPreferencesDao.get();

		mScoreSaveEntry = new SetScoreEntry();
		mScoreSaveEntry.matchid = mPreference.matchid;
		mScoreSaveEntry.hole = getIntent().getStringExtra("hole id");
		mScoreSaveEntry.ca_id = mPreference.ca_id;
		mScoreSaveEntry.plid = getIntent().getStringExtra("player id");
		mScoreSaveEntry.token = mPreference.token;
		// The "hole id" extra must be a decimal integer string, or this parse throws before the
		// layout is set.
		mHole = Integer.valueOf(mScoreSaveEntry.hole);
		mPar = getIntent().getIntExtra("par", 0);

		// Label such as "<hole> 7 <hole in one>", shown in the confirmation screen and compared in
		// onBottomMenuComplete.
		holeInOne = getResources().getString(R.string.hole) + mHole + getResources().getString(R.string.hole_in_one);
		setContentView(R.layout.act_record_more);
		findViewById(R.id.title).findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.title).findViewById(R.id.refresh_btn).setVisibility(View.INVISIBLE);
		mSaveBtn = (TextView) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		mScore = (EditText) findViewById(R.id.score_ed);
		mScore.setFocusable(true);
		mScore.setFocusableInTouchMode(true);
		mScore.requestFocus();
		// The phone keypad also offers characters such as + * #; the text watcher below rejects
		// them.
		mScore.setInputType(InputType.TYPE_CLASS_PHONE);
		mScore.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is 0 for pure deletions, so deleting is never checked and the field can
				// become empty.
				if (count > 0) {// 有字符输入时才判断
					// Example: temp is "3" and the user types "5", giving "35" > 30, so "3" is
					// restored with the cursor at the end; typing "#" fails the regex the same
					// way. setText runs this watcher again with the old text, which either passed
					// before or is empty (count 0), so the check stops there.
					if (!s.toString().matches("[" + checkStr + "]+") || Integer.valueOf(s.toString()) > 30) {// 如果指定的字符串项含有不符合要求的字符或超过30，则将旧字符串显示回去，并移动光标
						mScore.setText(temp);
						mScore.setSelection(mScore.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot taken before every edit; it is the text restored when the edit is
				// rejected.
				temp = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mScore.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO){
					check();
				}
				// Returning false leaves the event unconsumed, so the default editor action still
				// runs after check().
				return false;
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mScore, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		mProgressDialog = new LoadingDialog(this);
		// Back cancels the dialog, and the cancel listener interrupts a request still in flight.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle(null);
		mProgressDialog.setMessage(getResources().getString(R.string.save_score));
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// mScoreSaveHttp stays null until the first save, and a finished request needs no
				// interrupt.
				if (mScoreSaveHttp != null && !mScoreSaveHttp.isFinished()) {
					mScoreSaveHttp.interrupt();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			check();
			break;
		case R.id.back_btn:
			imm.hideSoftInputFromWindow(mScore.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		imm.hideSoftInputFromWindow(mScore.getWindowToken(), 0);
		finish();
	}

	@Override
	protected void onBottomMenuComplete(String text) {
		// Saves once the returned menu text matches the hole-in-one label or saveStr.
		if (text.equals(holeInOne) || text.equals(saveStr))
			saveScore(mScore.getText().toString());
		super.onBottomMenuComplete(text);

	}

	@Override
	protected void onDestroy() {
		imm.hideSoftInputFromWindow(mScore.getWindowToken(), 0);
		super.onDestroy();
	}
	/**
	 * Text before the current edit, written by beforeTextChanged.
	 */
	String temp;
	private void check() {
		String scoreStr = mScore.getText().toString();
		if (!TextUtils.isEmpty(scoreStr)) {
			// The watcher limits the text to digits worth at most 30, so "00" parses to 0 and "05"
			// to 5.
			int scoreInt = Integer.valueOf(scoreStr);
			if (scoreInt == 0) {
				showLongToast(R.string.error_score_zero);
			} else if (scoreInt == 1) {
				Intent intent = new Intent(this, BottomConfirmWidget.class);
				intent.putExtra(BottomConfirmWidget.TEXT, holeInOne);
				startActivityForResult(intent, Common.RECORDMORE_TO_BOTTOMCONFIRMWIDGET_REQUESTCODE);
			} else {
				imm.hideSoftInputFromWindow(mScore.getWindowToken(), 0);
				saveScore(mScore.getText().toString());
			}
		} else {
			showLongToast(R.string.error_score_none);
		}
	}

	private void saveScore(String str) {
		imm.hideSoftInputFromWindow(mScore.getWindowToken(), 0);
		// This same converted value is sent and later handed back to the caller.
		mScoreSaveEntry.score = Utils.replaceBeforeZero(str);
		mProgressDialog.show();
		// The address joins a fixed server origin, Common.BASE_PATH and the setscore.php path.
		mScoreSaveEntry.url = new StringBuffer("https://score-server.example").append(Common.BASE_PATH).append(SetScoreEntry.METHOD_URL).toString();
		mScoreSaveHttp = Broid.http(mScoreSaveEntry, new HttpCallback<SetScoreVo>() {

			@Override
			protected void onComplete(SetScoreVo scoreSaveVo) {
				mProgressDialog.dismiss();
				// A null reply or any status other than "200" keeps the screen open so the user
				// can retry.
				if (scoreSaveVo != null && "200".equals(scoreSaveVo.status)) {
					Intent intent = new Intent(RecordMoreAct.this, RecordAct.class);
					intent.putExtra("score", mScoreSaveEntry.score);
					intent.putExtra("successFlag", true);
					// The caller receives result code 40 with the saved score and successFlag set
					// to true.
					setResult(40, intent);
					finish();
				} else {
					showLongToast(R.string.error_savescore);
				}
			}

			@Override
			protected void onError(HttpCallback.Part part, Throwable tr) {
				// A network failure only shows a toast; the entered score stays in the field.
				mProgressDialog.dismiss();
				showLongToast(R.string.error_network);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; the confirmation screen is the only activity started
		// for a result here.
		if (resultCode == BottomConfirmWidget.RESULT_CODE_OK) {
			saveScore(mScore.getText().toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
