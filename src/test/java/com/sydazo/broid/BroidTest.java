/*
 * Checks Broid under Robolectric, with the stub server that AppTest starts: preference defaults
 * and round trip, table order and clearing, the annotation checks, and each HTTP outcome. The HTTP
 * test starts several requests at once and pumps the main looper through waitFor, since callbacks
 * arrive only there.
 */
package com.sydazo.broid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;
import com.sydazo.broid.storage.DaoException;
import com.sydazo.broid.storage.PreferencesDao;
import com.sydazo.broid.storage.SQLiteDao;

import org.junit.Test;

import java.util.List;

import www.situne.cn.militarygamesscore_man.AppTest;
import www.situne.cn.militarygamesscore_man.http.SetScoreEntry;
import www.situne.cn.militarygamesscore_man.storage.Hole;
import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.vo.SetScoreVo;

public class BroidTest extends AppTest {

	/**
	 * Records what reached it: result after onComplete, part after onError. Both null means no
	 * callback ran.
	 */
	private static class Answer extends HttpCallback<SetScoreVo> {
		SetScoreVo result;
		Part part;

		@Override
		protected void onComplete(SetScoreVo result) {
			this.result = result;
		}

		@Override
		protected void onError(Part part, Throwable tr) {
			this.part = part;
		}
	}

	private static Http<SetScoreEntry> send(String path, Answer answer) {
		SetScoreEntry entry = new SetScoreEntry();
		// Only url is set, so the form body is empty: every other field is null and left out.
		entry.url = "https://score.example/" + path;
		return Broid.http(entry, answer);
	}

	@Test
	public void preferencesDefaultAndRoundTrip() {
		PreferencesDao<Preference> dao = Broid.getPreferencesDao(Preference.class);
		Preference preference = dao.get();
		assertEquals(0, preference.languageFlag);
		assertNull(preference.token);
		preference.languageFlag = 1;
		preference.token = "t";
		dao.save(preference);
		assertEquals(1, dao.get().languageFlag);
		assertEquals("t", dao.get().token);
	}

	@Test
	public void tableKeepsInsertOrderAndClears() {
		SQLiteDao<Hole> dao = Broid.getSQLiteDao(Hole.class);
		for (String id : new String[] { "3", "1", "2" }) {
			Hole hole = new Hole();
			hole.id = id;
			hole.par = "4";
			dao.insert(hole);
		}
		List<Hole> holes = dao.get();
		// Inserted as 3, 1, 2, so rowid order returns 3 first and 2 last.
		assertEquals("3", holes.get(0).id);
		assertEquals("2", holes.get(2).id);
		assertEquals("4", holes.get(2).par);
		dao.clear();
		assertTrue(dao.get().isEmpty());
		assertThrows(DaoException.class, () -> Broid.getSQLiteDao(Preference.class));
		assertThrows(DaoException.class, () -> Broid.getPreferencesDao(Hole.class));
	}

	@Test
	public void httpAnswersErrorsAndCancel() throws Exception {
		Answer refused = new Answer(), notJson = new Answer(), missing = new Answer(), cancelled = new Answer();
		send("setscore.php", refused);
		send("flag.png", notJson);
		send("missing.php", missing);
		Http<SetScoreEntry> http = send("setscore.php", cancelled);
		// Cancelled right after its thread starts, so whatever comes back must never reach the
		// callback.
		http.cancel();
		waitFor(() -> refused.result != null && notJson.part != null && missing.part != null);
		// The stub answers this empty form with a parsable body whose status is 400, so it arrives
		// through onComplete, not onError.
		assertEquals("400", refused.result.status);
		assertEquals(HttpCallback.Part.RESPONSE, notJson.part);
		assertEquals(HttpCallback.Part.RESPONSE, missing.part);
		// Gives the cancelled request time to end, then runs any posted delivery, which the flag
		// must drop.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(http.isFinished());
		assertTrue(cancelled.result == null && cancelled.part == null);
		// The proxy properties still point at the stopped stub's port, so the connection fails
		// before the body is sent and part is REQUEST.
		stopStub();
		Answer down = new Answer();
		send("setscore.php", down);
		waitFor(() -> down.part != null);
		assertEquals(HttpCallback.Part.REQUEST, down.part);
	}
}
