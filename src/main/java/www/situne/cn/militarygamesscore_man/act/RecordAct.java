/*
 * Saves one score. onCreate fills a SetScoreEntry from the stored login data and from the intent's
 * hole id, player id and par extras, then lays out keys 1 to 9 and an Other key. A number key
 * sends its digit, and a "200" status ends the screen with result 51 and the score. The Other key
 * defers to RecordMoreAct and forwards its score the same way. The entry is reused, and only score
 * changes between sends.
 */
package www.situne.cn.militarygamesscore_man.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.Common;
import www.situne.cn.militarygamesscore_man.R;
import www.situne.cn.militarygamesscore_man.http.SetScoreEntry;
import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.vo.SetScoreVo;
import www.situne.cn.militarygamesscore_man.widget.LoadingDialog;

/** The key pad of one player's score at one hole. */
public class RecordAct extends BaseAct implements View.OnClickListener {

	private LoadingDialog mProgressDialog;
	private SetScoreEntry mScoreSaveEntry;
	private Http<SetScoreEntry> mScoreSaveHttp;
	private Button mOtherKey;
	private int mPar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preference preference = Broid.getPreferencesDao(Preference.class).get();
		mScoreSaveEntry = new SetScoreEntry();
		mScoreSaveEntry.matchid = preference.matchid;
		mScoreSaveEntry.hole = getIntent().getStringExtra("hole id");
		mScoreSaveEntry.ca_id = preference.ca_id;
		mScoreSaveEntry.plid = getIntent().getStringExtra("player id");
		mScoreSaveEntry.token = preference.token;
		mScoreSaveEntry.url = Common.DOMAIN_FIRST + Common.BASE_PATH + SetScoreEntry.METHOD_URL;
		mPar = getIntent().getIntExtra("par", 0);

		setContentView(R.layout.act_record);
		findViewById(R.id.title).findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.title).findViewById(R.id.refresh_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("player name"));
		((TextView) findViewById(R.id.hole)).setText(mScoreSaveEntry.hole);
		((TextView) findViewById(R.id.score)).setText(getIntent().getStringExtra("score"));

		ViewGroup scoreBoard = (ViewGroup) findViewById(R.id.scoreBoard);
		for (int score = 1; score <= 9; score++) {
			Button key = new Button(this);
			key.setText(String.valueOf(score));
			// The key equal to par gets its own background. With par 4 that is key 4; a par
			// outside 1 to 9, including the 0 from a missing extra, highlights none.
			key.setBackgroundResource(score == mPar ? R.drawable.keyboard_par_button : R.drawable.keyboard_button);
			key.setOnClickListener(this);
			scoreBoard.addView(key);
		}
		mOtherKey = new Button(this);
		mOtherKey.setText(R.string.other);
		mOtherKey.setBackgroundResource(R.drawable.keyboard_button);
		mOtherKey.setOnClickListener(this);
		scoreBoard.addView(mOtherKey);

		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.save_score));
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops the save; no callback runs, so the screen stays open
				// without a result.
				if (mScoreSaveHttp != null && !mScoreSaveHttp.isFinished()) {
					mScoreSaveHttp.cancel();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v == mOtherKey) {
			Intent intent = new Intent(this, RecordMoreAct.class);
			intent.putExtra("hole id", mScoreSaveEntry.hole);
			intent.putExtra("player id", mScoreSaveEntry.plid);
			intent.putExtra("par", mPar);
			startActivityForResult(intent, Common.RECORD_TO_MORE_REQUESTCODE);
		} else {
			saveScore(((Button) v).getText().toString());
		}
	}

	private void saveScore(final String score) {
		// The score is stored on the shared entry before sending, and a later tap overwrites it.
		mScoreSaveEntry.score = score;
		mProgressDialog.show();
		mScoreSaveHttp = Broid.http(mScoreSaveEntry, new HttpCallback<SetScoreVo>() {
			@Override
			protected void onComplete(SetScoreVo result) {
				mProgressDialog.dismiss();
				// Only a "200" status closes the screen; any other status shows an error and
				// leaves the keys for another try.
				if ("200".equals(result.status)) {
					returnScore(score);
				} else {
					showLongToast(R.string.error_savescore);
				}
			}

			@Override
			protected void onError(HttpCallback.Part part, Throwable tr) {
				mProgressDialog.dismiss();
				showLongToast(R.string.error_network);
			}
		});
	}

	/** Hands the saved score to ScoreAct (SCORE_RECORD_REQUESTCODE, result 51). */
	private void returnScore(String score) {
		setResult(51, new Intent().putExtra("score", score));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RecordMoreAct signals a chosen score with result code 40. Its score extra is passed on
		// as this screen's own result 51, so the caller sees one result code either way.
		if (requestCode == Common.RECORD_TO_MORE_REQUESTCODE && resultCode == 40 && data != null) {
			returnScore(data.getStringExtra("score"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
