package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import adserver.AdServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.android.vending.billing.MarketBillingService;
import galnofen.android.iap.google.impl.Consts;
import galnofen.server.GameServicesServer;
import googlepush.GooglePushService;
import nativegame.NativeGame;

/**
 * The start of both programs (README, "Start"): starts the server stand-ins, builds the real start
 * activity under Robolectric and runs a script against it, printing what happened.
 * Run as: mvn -q test -Dtest=Launch -Dapp=game|harness -Dscript=FILE [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * The top is the activity commands act on. settle() never pops the bottom screen, so top()
	 * always has one.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * seen, toasts and requests count how many native messages, toasts and ad server requests have
	 * already been printed. printReceived prints only what lies past them.
	 */
	private int seen;
	private int toasts;
	private int requests;
	/**
	 * Answered in every settle(), so push requests get their replies between script lines.
	 */
	private GooglePushService push;
	private AdServer adServer;

	@Test
	public void run() throws Exception {
		GameServicesServer server = new GameServicesServer();
		server.start();
		// Set before any activity is built, so code that reads galnofen.apiUrl reaches the local
		// server.
		System.setProperty("galnofen.apiUrl", server.getUrl());
		adServer = new AdServer();
		adServer.start();
		push = deviceStandIns();
		try {
			boolean game = "game".equals(System.getProperty("app"));
			String start = System.getProperty("activity");
			if (start == null || start.isEmpty()) {
				// Without -Dactivity, game and harness each get their own default start activity.
				start = game ? "com.quavobex.google.monstergemisland.monsterGemIsland" : "com.test.TestActivity";
			}
			open(Class.forName(start), null);
			// Runs the start activity's pending work and opens any activities it started before
			// the script begins.
			settle();
			System.out.println("started " + start);
			printReceived();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
				// ${server} and ${files} become the local server's URLs. Lines that are blank
				// after trimming, or start with #, are skipped.
				line = line.replace("${server}", server.getUrl()).replace("${files}", server.getFileUrl("")).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					// With app=harness a galnofen_ line goes to command() and is reported as an
					// unknown command.
					if (game && line.startsWith("galnofen_")) {
						bridge(line);
						settle();
					} else {
						command(line);
					}
				} catch (Exception e) {
					// The cause is printed when there is one, so an exception wrapped by a call
					// shows its underlying error. The script then goes on with the next line.
					System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
				}
				printReceived();
			}
		} finally {
			adServer.stop();
			server.stop();
		}
	}

	/** A galnofen_* bridge call from a script line: its name, then its arguments as JSON values. */
	private void bridge(String line) throws Exception {
		// For example, galnofen_x "a" 3 {"k":1} gives the name galnofen_x and the arguments "a", 3
		// and a JSONObject. nextClean() returns 0 once the text is used up, and back() puts back
		// the character it read so nextValue() sees the whole value.
		String name = line.split("\\s+", 2)[0];
		JSONTokener tokens = new JSONTokener(line.substring(name.length()));
		List<Object> args = new ArrayList<Object>();
		while (tokens.nextClean() != 0) {
			tokens.back();
			args.add(tokens.nextValue());
		}
		// Looked up here only for its return type; bridge() looks it up again.
		Method method = bridgeMethod(name, args.size());
		// bridge() returns the call's value, or the exception object when the call threw. It is
		// printed only for methods that do not return void.
		Object result = bridge(name, args.toArray());
		if (method.getReturnType() != void.class) {
			System.out.println("= " + result);
		}
	}

	/**
	 * Takes the first declared method of GalnofenCocosActivity with that name and parameter count,
	 * including private ones but not inherited ones. Among overloads with the same count, which
	 * one comes first depends on reflection order.
	 */
	private static Method bridgeMethod(String name, int arguments) throws Exception {
		for (Method m : Class.forName("galnofen.GalnofenCocosActivity").getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == arguments) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new IllegalArgumentException("no bridge method " + name + " with " + arguments + " arguments");
	}

	/**
	 * Calls a galnofen_* bridge method as the native game does: from a thread that is not the UI
	 * thread, driving the main looper until it returns. JSON objects and arrays are passed as text.
	 */
	public static Object bridge(String name, Object... args) throws Exception {
		// Arguments are converted by parameter type. A String parameter gets toString(), so JSON
		// objects and arrays arrive as text, while null and JSONObject.NULL become null. An int
		// parameter takes any Number, e.g. 3.0 becomes 3. Any other parameter gets the argument
		// unchanged.
		final Method method = bridgeMethod(name, args.length);
		final Object[] values = new Object[args.length];
		for (int i = 0; i < values.length; i++) {
			Class<?> type = method.getParameterTypes()[i];
			Object arg = args[i];
			values[i] = type == String.class ? (arg == null || arg == org.json.JSONObject.NULL ? null : arg.toString())
					: type == int.class ? ((Number) arg).intValue() : arg;
		}
		// A one-element array lets the caller thread hand its value or exception back.
		final Object[] result = new Object[1];
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// invoke with a null target works only for static methods.
					result[0] = method.invoke(null, values);
				} catch (Exception e) {
					result[0] = e;
				}
			}
		}, "native-game");
		caller.start();
		// The main looper is idled while the caller runs, so work the bridge method posts to the
		// UI thread runs even while that method waits on it. After 30 seconds the loop stops, and
		// result[0] is still null if the call has not finished.
		long end = System.currentTimeMillis() + 30000;
		while (caller.isAlive() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(10);
		}
		// Runs the UI work posted as the call returned.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** The device's stand-ins: Google's push service and the market's billing service. */
	public static GooglePushService deviceStandIns() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		// A bind to the market billing action and package resolves to a MarketBillingService set
		// up under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"),
				Robolectric.setupService(MarketBillingService.class).onBind(bind));
		return new GooglePushService(app);
	}

	private void command(String line) throws Exception {
		// Splitting into at most three words keeps "type name some text" whole in words[2]. Every
		// other verb takes the whole rest of the line as arg.
		String[] words = line.split("\\s+", 3);
		String verb = words[0];
		String arg = words.length > 1 ? line.substring(verb.length()).trim() : "";
		if (verb.equals("wait")) {
			// Waits about arg milliseconds of real time while moving the looper clock on 20 ms per
			// step, so timed posts fire. For example, "wait 100" takes about five steps.
			long end = System.currentTimeMillis() + Long.parseLong(arg);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} else if (verb.equals("click")) {
			find(arg).performClick();
		} else if (verb.equals("type")) {
			// "type - text" fills the first shown EditText without an id in the open dialog. Any
			// other name picks the view by its id name. With no text the field is cleared.
			View field = words[1].equals("-") ? find(dialog().getWindow().getDecorView(), EditText.class, true) : find(words[1]);
			((EditText) field).setText(words.length > 2 ? words[2] : "");
		} else if (verb.equals("item")) {
			item(Integer.parseInt(arg));
		} else if (verb.equals("play")) {
			// Acts as if the first shown VideoView finished playing by calling its completion
			// listener directly.
			shadowOf((VideoView) find(top().getWindow().getDecorView(), VideoView.class, false)).getOnCompletionListener().onCompletion(null);
		} else if (verb.equals("menu")) {
			shadowOf(top()).clickMenuItem(id(arg));
		} else if (verb.equals("choose")) {
			choose(arg);
		} else if (verb.equals("back")) {
			// A shown dialog takes the back press before the activity does.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else if (verb.equals("screen")) {
			screen();
		} else if (verb.equals("shot")) {
			View view = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
			// Bitmap.createBitmap rejects a width or height of zero, so a view that has not been
			// laid out still gets a 1 by 1 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(arg);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("saved " + arg);
		} else {
			throw new IllegalArgumentException("unknown command " + verb);
		}
		// Every command ends with settle(), so the next line sees its effects.
		settle();
	}

	/** Runs what is due on the UI thread, follows started activities and drops finished ones. */
	private void settle() throws Exception {
		// The looper is idled both before and after the push answers, so work those answers post
		// also runs.
		shadowOf(Looper.getMainLooper()).idle();
		push.answerRequests();
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Only intents naming a component are opened as screens. Others are just reported as
			// leaving the app.
			if (next.getComponent() != null) {
				open(Class.forName(next.getComponent().getClassName()), next);
				System.out.println("opened " + next.getComponent().getShortClassName());
			} else {
				System.out.println("left the app: " + next);
			}
		}
		// Pops finishing screens from the top down but always keeps the bottom one.
		while (screens.size() > 1 && screens.peek().get().isFinishing()) {
			Activity done = screens.pop().pause().stop().destroy().get();
			// a screen started for a result hands it to the one below, as Android does
			ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
			if (asked != null) {
				shadowOf(top()).callOnActivityResult(asked.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			System.out.println("closed, back at " + top().getClass().getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Class<?> type, Intent intent) {
		// setup() takes the activity through create, start and resume. The start activity gets a
		// null intent.
		screens.push(Robolectric.buildActivity((Class<Activity>) type, intent).setup());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity top() {
		return screens.peek().get();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts. Otherwise commands act on the top activity.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private int id(String name) {
		Activity activity = top();
		// Resolves an id name in the top activity's package. getIdentifier gives 0 for an unknown
		// name.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	private View find(String name) {
		int id = id(name);
		// The dialog is searched first, then the activity.
		View view = dialog() != null ? dialog().findViewById(id) : null;
		if (view == null) {
			view = top().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException(name + " is not on the screen");
		}
		return view;
	}

	/** The views shown in the tree, breadth first. */
	private static List<View> shown(View root) {
		// Children are appended to the list while it is walked by index, so the list works as a
		// breadth-first queue. The root is always included, but only shown children are added.
		List<View> views = new ArrayList<View>(Collections.singleton(root));
		for (int at = 0; at < views.size(); at++) {
			View view = views.get(at);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				if (((ViewGroup) view).getChildAt(i).isShown()) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		return views;
	}

	/** The first view shown of the type (with noId, one that has no id). */
	private static View find(View root, Class<?> type, boolean noId) {
		for (View view : shown(root)) {
			// noId is used by "type -" to skip EditTexts that have ids.
			if (type.isInstance(view) && (!noId || view.getId() == View.NO_ID)) {
				return view;
			}
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + " is shown");
	}

	/**
	 * Taps row or tile n of the list or grid on the open dialog, else on the screen: an adapter
	 * view's item, else the nth clickable child of the group that has the most of them.
	 */
	private void item(int n) {
		List<View> rows = new ArrayList<View>();
		// The first AdapterView met breadth first takes the click at position n. Otherwise the
		// group with the most clickable shown children wins, and a later group must have strictly
		// more to replace it. For example, with two groups of 3, the first is kept.
		for (View view : shown(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView())) {
			if (view instanceof AdapterView) {
				shadowOf((AdapterView<?>) view).performItemClick(n);
				return;
			}
			List<View> clickable = new ArrayList<View>();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child.isClickable() && child.isShown()) {
					clickable.add(child);
				}
			}
			rows = clickable.size() > rows.size() ? clickable : rows;
		}
		// n counts from 0.
		if (n >= rows.size()) {
			throw new IllegalArgumentException("no item " + n + " is shown");
		}
		rows.get(n).performClick();
	}

	/** Clicks a dialog button, a list item or any view showing the text. */
	private void choose(String text) {
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			// Buttons are tried in the order positive, negative, neutral, matched on exact text.
			// Then list items are matched by their String.valueOf. Last, the first shown TextView
			// with exactly that text is clicked, searching depth first.
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = alert.getButton(which);
				if (button != null && text.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
			ListView list = alert.getListView();
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
					shadowOf((AdapterView<?>) list).performItemClick(i);
					return;
				}
			}
		}
		View view = withText(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
		if (view == null) {
			throw new IllegalArgumentException("nothing shows " + text);
		}
		view.performClick();
	}

	private View withText(View view, String text) {
		// contentEquals compares styled text by its characters. isShown also requires every
		// ancestor to be visible.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void screen() {
		System.out.println("screen: " + top().getClass().getSimpleName());
		Dialog dialog = dialog();
		if (dialog == null) {
			printTexts(top().getWindow().getDecorView(), "  ");
		} else {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
			printTexts(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
	}

	private void printTexts(View view, String indent) {
		// A hidden view is skipped along with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text shows the hint in parentheses instead. Views with neither are not
			// printed.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty()) {
				System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + shown);
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	private void printReceived() throws Exception {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// The toast text is read from the shadow's private text field by reflection.
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + text.get(Shadow.extract(shown.get(toasts))));
		}
		List<String> received = NativeGame.received;
		for (; seen < received.size(); seen++) {
			System.out.println("< " + received.get(seen));
		}
		// Bodies are copied before their bookkeeping fields are removed, so the ad server's stored
		// bodies keep them. _query is a JSON null when the request had no query string, and then
		// no "?" part is printed.
		List<JsonObject> sent = adServer.received(null);
		for (; requests < sent.size(); requests++) {
			JsonObject body = sent.get(requests).deepCopy();
			String call = body.remove("_call").getAsString();
			JsonElement query = body.remove("_query");
			body.remove("_host");
			System.out.println("ad server < " + call + (query.isJsonNull() ? "" : "?" + query.getAsString()) + " " + body);
		}
	}
}
