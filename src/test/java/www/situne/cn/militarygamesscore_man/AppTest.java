/*
 * Sets up each test. It trusts the certificate from the PKCS12 keystore for all HTTPS connections
 * and starts the stub as a child JVM on a file built from DATA. It then routes HTTPS through that
 * stub with the https.proxyHost and https.proxyPort system properties. The helpers drive screens
 * under Robolectric. Http delivers on the main looper, so anything that waits for an answer must
 * go through waitFor or settle, which idle that looper. stopStub runs after each test and before
 * any restart, so only one stub process lives at a time.
 */
package www.situne.cn.militarygamesscore_man;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sydazo.broid.Broid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import www.situne.cn.militarygamesscore_man.act.LoginAct;
import www.situne.cn.militarygamesscore_man.act.ScoreAct;
import www.situne.cn.militarygamesscore_man.storage.Preference;

/** Starts the score API stand-in (stubs/ScoreServer.java) for each test, trusting its certificate, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Match M1: 18 holes, par 4 but the 18th's 5; "scorer" of group 1 with three players; "lonely" of group 2 with none. */
	protected static final String DATA;
	static {
		// Tab-separated records. Holes 1 to 17 carry 4 as par and hole 18 carries 5. The front
		// nine therefore total 9 × 4 = 36 and the back nine 8 × 4 + 5 = 37, the values LoginTest
		// expects.
		StringBuilder data = new StringBuilder("match\tM1\nuser\tscorer\tpw\t1\nuser\tlonely\tpw\t2\n");
		for (int hole = 1; hole <= 18; hole++) {
			data.append("hole\t").append(hole).append(hole == 18 ? "\t5\t2\n" : "\t4\t1\n");
		}
		DATA = data.append("player\t1\t101\t1\tCHN\t张伟\tZhang Wei\tflag.png\n")
				.append("player\t1\t103\t3\tBRA\t席尔瓦\tSilva\t-\nplayer\t1\t102\t2\tFRA\t马丁\tMartin\t-\n").toString();
	}

	private Process stub;

	@Before
	public void startStub() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs/score.p12"))) {
			trusted.load(in, "scorestub".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Becomes the default for every HttpsURLConnection opened afterwards, including the app's
		// own requests.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		startStub(DATA);
	}

	protected void startStub(String data) throws Exception {
		stopStub();
		Path dir = Files.createTempDirectory("match");
		Files.write(dir.resolve("match.txt"), data.getBytes(StandardCharsets.UTF_8));
		// The stub gets its own copies of the image and the keystore, next to the data file.
		Files.copy(Paths.get("stubs/flag.png"), dir.resolve("flag.png"));
		Files.copy(Paths.get("stubs/score.p12"), dir.resolve("score.p12"));
		stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/ScoreServer.java", "0", dir.resolve("match.txt").toString()).redirectErrorStream(true).start();
		// Blocks until the stub prints its first line, which is taken as its port; no request can
		// be sent before this.
		String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// stopStub does not clear these properties, so after a stop, requests fail to connect
		// instead of going elsewhere.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
	}

	@After
	public void stopStub() throws InterruptedException {
		if (stub != null) {
			stub.destroy();
			stub.waitFor();
		}
	}

	/** Holds back the stand-in's answers (a slow network), or lets them go. */
	protected void holdStub(boolean hold) throws Exception {
		// Sends SIGSTOP or SIGCONT with the system kill command, so this needs a Unix-like host.
		new ProcessBuilder("kill", hold ? "-STOP" : "-CONT", String.valueOf(stub.pid())).start().waitFor();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity from create through resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that the app started from this one. */
	protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// Takes the next intent the activity started; a null intent fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return start(intent);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Feeds the child's result code and intent to the parent's onActivityResult, matched by
		// the intent the parent started.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The manifest's launcher. */
	protected static Intent launcher() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	protected static LoginAct launch() throws ClassNotFoundException {
		return start(launcher());
	}

	/**
	 * Each call launches a fresh LoginAct, so earlier ones stay behind unaffected.
	 */
	protected static LoginAct login(String code, String user, String pwd) throws Exception {
		LoginAct login = launch();
		((TextView) login.findViewById(R.id.match_code_et)).setText(code);
		((TextView) login.findViewById(R.id.match_user_et)).setText(user);
		((TextView) login.findViewById(R.id.match_pwd_et)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		settle();
		return login;
	}

	/** Logs in as "scorer" and opens the loaded board. */
	protected static ScoreAct board() throws Exception {
		// The second settle waits again for any dialog the board opens.
		ScoreAct board = next(login("M1", "scorer", "pw"));
		settle();
		return board;
	}

	/** Waits until the loading dialog is gone. */
	protected static void settle() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, each idling the main looper so posted
		// callbacks run. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Stores the player's scores for holes 1, 2, ... at the stand-in, as the logged-in scorer. */
	protected static void score(String plid, String... scores) throws Exception {
		// Uses the token saved by a login, so a test must log in first.
		Preference preference = Broid.getPreferencesDao(Preference.class).get();
		// Example: score("101", "4", "5") stores 4 for hole 1 and 5 for hole 2.
		for (int hole = 1; hole <= scores.length; hole++) {
			HttpURLConnection connection = (HttpURLConnection) new URL("https://score.example/setscore.php").openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(("matchid=M1&ca_id=1&token=" + preference.token + "&plid=" + plid
					+ "&hole=" + hole + "&score=" + scores[hole - 1]).getBytes(StandardCharsets.UTF_8));
			assertTrue(new String(connection.getInputStream().readAllBytes()).contains("200"));
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
