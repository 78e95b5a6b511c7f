package eu.lanvezo.droid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import eu.lanvezo.droid.activities.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import stub.LanveZoServer;

/**
 * Test support: the backend stand-in (one per test JVM, reached through the proxy settings), users and data made
 * through its endpoints, and the app started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncHttpClient.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestBase {

	protected static LanveZoServer server;

	@Before
	public void startServerAndResetApp() throws Exception {
		if(server == null) {
			server = new LanveZoServer().start(0);
			server.pointJvmHere();
		}
		// AppState keeps the previous test's application in static fields
		java.lang.reflect.Field prefs = AppState.class.getDeclaredField("preferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		AppState.loggedInUser = null;
		AppState.notificationBuilder = null;
		AppState.cacheDir = null;
		AppState.placeholderDrawable = null;
		AppState.mediaPlayer = new MediaPlayer();
		MainActivity.commentsAdapter = null;
		AppState.initialize(RuntimeEnvironment.getApplication());
	}

	/** Rows a test makes outside their list: the image loader holds views weakly, the list would hold them. */
	final List<View> madeRows = new ArrayList<>();

	protected View keep(View row) {
		madeRows.add(row);
		return row;
	}

	/**
	 * Work the test left running (requests, tasks, image loads) ends here, while its screens still exist: otherwise its
	 * answers reach the next test in this JVM, where they meet collected or torn-down views.
	 */
	@After
	public void finishLeftoverWork() throws Exception {
		List<ThreadPoolExecutor> pools = new ArrayList<>(List.of((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
				(ThreadPoolExecutor) ((AsyncHttpClient) field(AppState.class, null, "httpClient")).getThreadPool()));
		Object imageEngine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
		for(Field f : imageEngine.getClass().getDeclaredFields())
			if(field(imageEngine.getClass(), imageEngine, f.getName()) instanceof ThreadPoolExecutor pool)
				pools.add(pool);
		int[] quiet = {0};
		waitUntil("the work left running", () -> (pools.stream().allMatch(p -> p.getActiveCount() == 0 && p.getQueue().isEmpty())
				&& shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) >= 5);
	}

	static Object field(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The media player knows only files that exist, 4 s long each: a path where no file was saved plays nothing. */
	protected static void playExistingFilesOnly() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) field(DataSource.class, source, "dataSource")).exists()
				? new ShadowMediaPlayer.MediaInfo(4000, 0) : null);
	}

	/** Runs the steps with the app's requests sent to a closed port (no connection), then points them back at the stand-in. */
	protected static void withoutServer(Runnable steps) throws Exception {
		AsyncHttpClient client = (AsyncHttpClient) field(AppState.class, null, "httpClient");
		try(ServerSocket closed = new ServerSocket(0)) {
			client.setProxy("127.0.0.1", closed.getLocalPort());
		}
		try {
			steps.run();
		} finally {
			client.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort"));
		}
	}

	/** Calls an endpoint of the stand-in as the app does (a form POST when form is given); returns the JSON answer. */
	protected static JSONObject call(String endpoint, String query, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/ServerLanveZo/v1/" + endpoint + (query == null ? "" : "?" + query)).openConnection();
		if(form.length > 0) {
			StringBuilder body = new StringBuilder();
			for(int i = 0; i < form.length; i += 2)
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try(OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try(InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a user through the stand-in's User endpoint; returns the new uuid. */
	protected static String register(String name, String pwd, String firstName, String lastName) throws Exception {
		return call("User", null, "name", name, "pwd", pwd, "FirstName", firstName, "LastName", lastName, "Sex", "M", "uuid", "1")
				.getJSONObject("object").getString("uuid");
	}

	/** Writes a text post as the user through the stand-in's managementItemPost; returns its uuid. */
	protected static String post(String uuid, String name, String text) throws Exception {
		return call("managementItemPost", null, "uuid_post", "0", "uuid", uuid, "name", name, "text", text, "tipo", "", "image", "")
				.getJSONObject("object").getJSONObject("post").getString("uuid_wall");
	}

	/** Writes a text comment as the user on the post through the stand-in's managementItemComment. */
	protected static void comment(String uuid, String name, String post, String text) throws Exception {
		call("managementItemComment", null, "uuid_comment", "0", "uuid_post", post, "uuid", uuid, "name", name, "text", text, "tipo", "", "image", "");
	}

	/** Leaves the saved credentials and account as a past log-in does. */
	protected static void saveLogin(String name, String pwd, String uuid) throws Exception {
		AppState.saveCredentials(name, pwd, uuid);
		AppState.saveString("account", call("getUser", "uuid=" + uuid).getJSONObject("object").toString());
	}

	/** Starts the launcher activity and waits for the automatic log-in to show the tabs. */
	protected static MainActivity startLoggedIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitUntil("the tabs", () -> main.findViewById(R.id.pager) != null);
		return main;
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
