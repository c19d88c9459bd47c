/*
 * Drives the login screen end to end against the stub. It covers the version text and a successful
 * login that stores the match and fills the board. It also covers each refusal with its toast, and
 * the language switch carrying over to later screens.
 */
package www.situne.cn.militarygamesscore_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydazo.broid.Broid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import www.situne.cn.militarygamesscore_man.act.LoginAct;
import www.situne.cn.militarygamesscore_man.act.ScoreAct;
import www.situne.cn.militarygamesscore_man.storage.Hole;
import www.situne.cn.militarygamesscore_man.storage.Preference;

public class LoginTest extends AppTest {

	@Test
	public void startShowsTheVersion() throws Exception {
		assertEquals("1.1", text(launch(), R.id.version_tv));
	}

	@Test
	public void loginKeepsTheMatchAndOpensTheBoard() throws Exception {
		ScoreAct board = board();
		Preference preference = Broid.getPreferencesDao(Preference.class).get();
		assertEquals("M1", preference.matchid);
		assertEquals("1", preference.ca_id);
		// Eighteen rows, one for each hole line in DATA.
		assertEquals(18, Broid.getSQLiteDao(Hole.class).get().size());
		assertEquals("1", text(board, R.id.hole1_no_tv));
		assertEquals("18", text(board, R.id.hole18_no_tv));
		assertEquals("5", text(board, R.id.hole18_par_tv));
		assertEquals("36", text(board, R.id.out_par_tv));
		assertEquals("37", text(board, R.id.in_par_tv));
	}

	@Test
	public void loginRefusals() throws Exception {
		// An empty code, user or password stops at the matching error_*_null toast before any
		// request. The wrong password reaches the stub and gets error_login.
		String[][] cases = { { "", "scorer", "pw", "请输入比赛代码" }, { "M1", "", "pw", "请输入用户名" },
				{ "M1", "scorer", "", "请输入密码" }, { "M1", "scorer", "bad", "登录失败，请检查比赛代码、用户名和密码" } };
		for (String[] c : cases) {
			LoginAct login = login(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertTrue(!login.isFinishing());
		}
		// replaceAll drops every hole line, so login succeeds with no holes and shows
		// error_no_hole.
		startStub(DATA.replaceAll("hole\t.*\n", ""));
		login("M1", "scorer", "pw");
		assertEquals("比赛没有球洞信息", ShadowToast.getTextOfLatestToast());
		// With the stub stopped, the request fails and onError shows error_network.
		stopStub();
		login("M1", "scorer", "pw");
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void languageSwitchesEveryScreen() throws Exception {
		ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class, launcher()).setup();
		assertEquals("登录", text(controller.get(), R.id.login_btn));
		// The click saves the flipped flag and recreates the activity; idling the main looper lets
		// the recreate finish before the label is read.
		controller.get().findViewById(R.id.language_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Log in", text(controller.get(), R.id.login_btn));
		// board() logs in through a new LoginAct, so the English texts here come from the saved
		// flag, not from the activity above.
		ScoreAct board = board();
		assertEquals("Zhang Wei", text(board, R.id.player1_name));
		board.onBackPressed();
		assertEquals("Exit the app", text(next(board), R.id.button_complete));
	}
}
