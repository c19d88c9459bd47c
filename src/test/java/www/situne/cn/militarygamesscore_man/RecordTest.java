/*
 * Robolectric tests of score entry from the scoring board. Tapping hole 1 for player 1 opens the
 * key pad. Its keys either record a score at once or open a free-entry screen, and each screen's
 * result is handed back up the chain to the board. The board and pad are kept in fields so the
 * helpers can reopen the pad from the same board. keys() must run after board is set, and it
 * replaces record each time. Scores seeded for player 101 and the server's token check supply the
 * success, refusal and offline cases.
 */
package www.situne.cn.militarygamesscore_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.storage.PreferencesDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import www.situne.cn.militarygamesscore_man.act.LoginAct;
import www.situne.cn.militarygamesscore_man.act.RecordAct;
import www.situne.cn.militarygamesscore_man.act.RecordMoreAct;
import www.situne.cn.militarygamesscore_man.act.ScoreAct;
import www.situne.cn.militarygamesscore_man.storage.Preference;

public class RecordTest extends AppTest {

	/**
	 * Set by board() or next(login) before keys() runs; every score these tests check is read from
	 * this board.
	 */
	private ScoreAct board;
	private RecordAct record;

	/** The key pad of hole 1 for player 1, opened from the board. */
	private ViewGroup keys() throws Exception {
		// The pad is the activity this tap starts, so the board must already have loaded its
		// players.
		board.findViewById(R.id.hole1_score_tv).performClick();
		record = next(board);
		return (ViewGroup) record.findViewById(R.id.scoreBoard);
	}

	/** RecordMoreAct, opened through the key pad's other key. */
	private RecordMoreAct other() throws Exception {
		board = board();
		// Child 9 is the pad's "其他" (other) key, checked in the first test; it leads to free entry
		// instead of recording a score.
		keys().getChildAt(9).performClick();
		return next(record);
	}

	@Test
	public void keyPadScoreIsSavedAndShownOnTheBoard() throws Exception {
		LoginAct login = login("M1", "scorer", "pw");
		// Hole 1 is left empty and holes 2 to 9 hold 4 each, so the out total starts at 32.
		score("101", "", "4", "4", "4", "4", "4", "4", "4", "4");
		board = next(login);
		settle();
		ViewGroup keys = keys();
		assertEquals("其他", ((TextView) keys.getChildAt(9)).getText().toString());
		// Key index i records score i+1 (index 2 records 3 below), so index 3, a score of 4, is
		// the key drawn with the par background for this hole.
		assertEquals(R.drawable.keyboard_par_button, shadowOf(keys.getChildAt(3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.keyboard_button, shadowOf(keys.getChildAt(2).getBackground()).getCreatedFromResId());
		keys.getChildAt(2).performClick();
		settle();
		// The pad's result must reach the board before the board shows the new score.
		result(board, record);
		assertEquals("3", text(board, R.id.hole1_score_tv));
		// A 3 on hole 1 is drawn in red, and the out total rises from 32 to 35.
		assertEquals(Color.RED, ((TextView) board.findViewById(R.id.hole1_score_tv)).getCurrentTextColor());
		assertEquals("35", text(board, R.id.out_score_tv));
	}

	@Test
	public void otherScoreIsPassedBackThroughTheKeyPad() throws Exception {
		RecordMoreAct more = other();
		((EditText) more.findViewById(R.id.score_ed)).setText("012");
		more.findViewById(R.id.save_btn).performClick();
		settle();
		// The value passes back through both screens, free entry to pad and then pad to board, and
		// the leading zero of "012" is gone by the time the board shows it.
		result(record, more);
		result(board, record);
		assertEquals("12", text(board, R.id.hole1_score_tv));
	}

	@Test
	public void holeInOneIsConfirmedFirst() throws Exception {
		RecordMoreAct more = other();
		((EditText) more.findViewById(R.id.score_ed)).setText("1");
		more.findViewById(R.id.save_btn).performClick();
		// A score of 1 is not saved at once; it opens a confirmation asking whether hole 1 was a
		// hole in one.
		Activity confirm = next(more);
		assertEquals("第1洞一杆进洞？", text(confirm, R.id.tips_tv));
		confirm.findViewById(R.id.button_cancel).performClick();
		result(more, confirm);
		settle();
		// Cancelling leaves free entry open, so the score can be changed or confirmed again.
		assertFalse(more.isFinishing());
		more.findViewById(R.id.save_btn).performClick();
		confirm = next(more);
		confirm.findViewById(R.id.button_ok).performClick();
		result(more, confirm);
		settle();
		result(record, more);
		result(board, record);
		assertEquals("1", text(board, R.id.hole1_score_tv));
	}

	@Test
	public void otherScoreTakesOneToThirty() throws Exception {
		RecordMoreAct more = other();
		EditText score = (EditText) more.findViewById(R.id.score_ed);
		// An empty field and a 0 are each refused with their own toast, and nothing is saved.
		more.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入成绩", ShadowToast.getTextOfLatestToast());
		score.setText("0");
		more.findViewById(R.id.save_btn).performClick();
		assertEquals("成绩不能为0", ShadowToast.getTextOfLatestToast());
		score.setText("3");
		// The field refuses any edit that would leave it outside 1 to 30 or not a number, so "35"
		// and "3a" are rejected and the text stays "3".
		score.append("5");
		score.append("a");
		assertEquals("3", score.getText().toString());
		// Inserting or replacing with symbols at the start is refused the same way.
		score.getText().insert(0, "#");
		score.getText().replace(0, 1, "*");
		assertEquals("3", score.getText().toString());
		assertFalse(more.isFinishing());
	}

	@Test
	public void savingErrorsAreShown() throws Exception {
		RecordMoreAct more = other();
		// A token the server never issued fails its signedIn check, so setscore.php answers status
		// 400.
		PreferencesDao<Preference> dao = Broid.getPreferencesDao(Preference.class);
		Preference preference = dao.get();
		preference.token = "stale";
		dao.save(preference);
		ViewGroup keys = keys();
		keys.getChildAt(3).performClick();
		settle();
		// A refused save shows "保存成绩失败" (saving the score failed).
		assertEquals("保存成绩失败", ShadowToast.getTextOfLatestToast());
		// With the server stopped, the same key gives the network-failure toast instead, and the
		// pad stays open so the scorer can retry.
		stopStub();
		keys.getChildAt(3).performClick();
		settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(record.isFinishing());
		((EditText) more.findViewById(R.id.score_ed)).setText("5");
		more.findViewById(R.id.save_btn).performClick();
		settle();
		// Free entry reports the same network failure and also stays open.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());
	}
}
