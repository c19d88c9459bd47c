/*
 * Robolectric tests of the scoring board. After login it fetches the group's players and their
 * per-hole scores, then fills up to three player slots. It shows the selected player's scores,
 * colored red, black or blue, with front and back totals, and sends taps on holes to the key pad.
 * Calling score(plid, ...) before the board loads, or before a refresh, sets what it should show.
 * The server is made to refuse, go offline or hold its replies to cover the error toasts and a
 * cancelled load, and menus opened by Back and the Menu key hand their choice back through
 * result().
 */
package www.situne.cn.militarygamesscore_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.storage.PreferencesDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import www.situne.cn.militarygamesscore_man.act.LoginAct;
import www.situne.cn.militarygamesscore_man.act.ScoreAct;
import www.situne.cn.militarygamesscore_man.storage.Preference;

public class ScoreTest extends AppTest {

	/**
	 * Reads the text color the board gave a score cell, for the red, black and blue checks.
	 */
	private static int color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void boardShowsPlayersScoresAndTotals() throws Exception {
		LoginAct login = login("M1", "scorer", "pw");
		// Player 101 gets scores for holes 1 to 9 and player 102 for holes 1 and 2; player 103
		// gets none.
		score("101", "3", "4", "5", "4", "4", "4", "4", "4", "4");
		score("102", "4", "4");
		ScoreAct board = next(login);
		settle();
		assertEquals("张伟", text(board, R.id.player1_name));
		assertEquals("马丁", text(board, R.id.player2_name));
		assertEquals("席尔瓦", text(board, R.id.player3_name));
		// The current-hole badge reads 9 and 2, matching the number of scored holes, and is hidden
		// for a player with no scores.
		assertEquals("9", text(board, R.id.player1_current_hole));
		assertEquals("2", text(board, R.id.player2_current_hole));
		assertEquals(View.INVISIBLE, board.findViewById(R.id.player3_current_hole).getVisibility());
		assertEquals("3", text(board, R.id.hole1_score_tv));
		// Hole 1 (3) is red, hole 2 (4) is black and hole 3 (5) is blue.
		assertEquals(Color.RED, color(board, R.id.hole1_score_tv));
		assertEquals(Color.BLACK, color(board, R.id.hole2_score_tv));
		assertEquals(board.getColor(R.color.text_blue), color(board, R.id.hole3_score_tv));
		// The out total is 3+4+5 plus six 4s, giving 36; the in total stays empty because no
		// back-nine hole has a score.
		assertEquals("36", text(board, R.id.out_score_tv));
		assertEquals("", text(board, R.id.in_score_tv));
		// Player 1's flag loads in the background, so the test waits for it; player 2's flag view
		// is expected to stay empty.
		waitFor(() -> ((ImageView) board.findViewById(R.id.player1_flag)).getDrawable() != null);
		assertNull(((ImageView) board.findViewById(R.id.player2_flag)).getDrawable());
	}

	@Test
	public void boardMessages() throws Exception {
		LoginAct login = login("M1", "scorer", "pw");
		PreferencesDao<Preference> dao = Broid.getPreferencesDao(Preference.class);
		Preference preference = dao.get();
		preference.token = "stale";
		dao.save(preference);
		ScoreAct board = next(login);
		settle();
		// The refused fetch shows "获取成绩失败" (getting scores failed).
		assertEquals("获取成绩失败", ShadowToast.getTextOfLatestToast());
		// With no players loaded, taps on a player slot or on a hole start nothing.
		board.findViewById(R.id.player2_ll).performClick();
		board.findViewById(R.id.hole1_score_tv).performClick();
		board.findViewById(R.id.hole2_score_tv).performClick();
		assertNull(shadowOf(board).getNextStartedActivity());
		// Stopping the server turns a refresh into the network-failure toast.
		stopStub();
		board.findViewById(R.id.refresh_btn).performClick();
		settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// Restarting with the full data lets a new login proceed; the group of user lonely has no
		// players, so the board shows a toast and finishes.
		startStub(DATA);
		ScoreAct lonely = next(login("M1", "lonely", "pw"));
		settle();
		assertEquals("本组没有球员", ShadowToast.getTextOfLatestToast());
		assertTrue(lonely.isFinishing());
	}

	@Test
	public void selectingAPlayerShowsTheirScores() throws Exception {
		LoginAct login = login("M1", "scorer", "pw");
		score("102", "5");
		score("103", "3");
		ScoreAct board = next(login);
		settle();
		// Player 1 (101) has no scores, so hole 1 is empty until another slot is picked.
		assertEquals("", text(board, R.id.hole1_score_tv));
		board.findViewById(R.id.player2_ll).performClick();
		assertEquals("5", text(board, R.id.hole1_score_tv));
		assertEquals(R.drawable.selected_player_bg,
				shadowOf(board.findViewById(R.id.player2_ll).getBackground()).getCreatedFromResId());
		board.findViewById(R.id.player3_ll).performClick();
		assertEquals("3", text(board, R.id.hole1_score_tv));
	}

	@Test
	public void emptyPlayerSlotsCannotBeSelected() throws Exception {
		// Removing player 103 from the data leaves slot 3 empty, and tapping that slot must keep
		// slot 1 selected.
		startStub(DATA.replace("player\t1\t103\t3\tBRA\t席尔瓦\tSilva\t-\n", ""));
		ScoreAct board = board();
		board.findViewById(R.id.player3_ll).performClick();
		assertEquals(R.drawable.selected_player_bg,
				shadowOf(board.findViewById(R.id.player1_ll).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refreshLoadsTheBoardAgain() throws Exception {
		ScoreAct board = board();
		score("101", "6");
		board.findViewById(R.id.refresh_btn).performClick();
		// Refresh clears the board at once and fills it again only when the new load settles, now
		// with 101's score of 6.
		assertEquals("", text(board, R.id.player1_name));
		settle();
		assertEquals("张伟", text(board, R.id.player1_name));
		assertEquals("6", text(board, R.id.hole1_score_tv));
	}

	@Test
	public void skippingAHoleAsksFirst() throws Exception {
		ScoreAct board = board();
		// Hole 3 with hole 2 unscored opens a menu asking whether to enter anyway; cancel starts
		// nothing, while confirming opens the key pad with hole id "3".
		board.findViewById(R.id.hole3_score_tv).performClick();
		Activity menu = next(board);
		assertEquals("上一洞还没有成绩，仍然录入", text(menu, R.id.button_complete));
		menu.findViewById(R.id.button_cancel).performClick();
		result(board, menu);
		assertNull(shadowOf(board).getNextStartedActivity());
		board.findViewById(R.id.hole3_score_tv).performClick();
		menu = next(board);
		menu.findViewById(R.id.button_complete).performClick();
		result(board, menu);
		assertEquals("3", shadowOf(board).getNextStartedActivity().getStringExtra("hole id"));
		// Hole 10 opens the pad at once, with hole id "10".
		board.findViewById(R.id.hole10_score_tv).performClick();
		assertEquals("10", shadowOf(board).getNextStartedActivity().getStringExtra("hole id"));
	}

	@Test
	public void backExitsThroughTheBottomMenu() throws Exception {
		ScoreAct board = board();
		// Back does not close the board but opens an exit menu, and only its confirm button
		// finishes the board.
		board.onBackPressed();
		Activity menu = next(board);
		assertEquals("退出程序", text(menu, R.id.button_complete));
		menu.findViewById(R.id.button_cancel).performClick();
		result(board, menu);
		assertFalse(board.isFinishing());
		board.onBackPressed();
		menu = next(board);
		menu.findViewById(R.id.button_complete).performClick();
		result(board, menu);
		assertTrue(board.isFinishing());
	}

	@Test
	public void topMenuRefreshesAndExits() throws Exception {
		ScoreAct board = board();
		score("101", "7");
		// The Menu key opens a menu whose refresh reloads the board, showing the new 7, and whose
		// exit finishes it.
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Activity menu = next(board);
		menu.findViewById(R.id.refresh).performClick();
		result(board, menu);
		settle();
		assertEquals("7", text(board, R.id.hole1_score_tv));
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menu = next(board);
		menu.findViewById(R.id.exit).performClick();
		result(board, menu);
		assertTrue(board.isFinishing());
	}

	@Test
	public void cancellingTheLoadingDialogStopsTheRequest() throws Exception {
		LoginAct login = login("M1", "scorer", "pw");
		// The server holds its replies, so the load is still pending when the loading dialog is
		// cancelled.
		holdStub(true);
		ScoreAct board = next(login);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing the hold and waiting half a second lets the reply arrive, and idling the main
		// looper runs any callback it would trigger.
		holdStub(false);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// No names and no toast appear, so the cancelled request's answer has been dropped.
		assertEquals("", text(board, R.id.player1_name));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
