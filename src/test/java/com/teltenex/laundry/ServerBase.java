package com.teltenex.laundry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.sun.net.httpserver.HttpServer;
import com.teltenex.laundry.server.LaundryServer;
import com.teltenex.laundry.server.Store;
import com.teltenex.laundry.utils.HTTPUtils;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts the replacement server with fresh state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {
	/** Calls handed to the pool and not yet ended, counted from the hand-over (a new thread's task is not yet active). */
	private static final AtomicInteger pending = new AtomicInteger();
	/** The app's HTTP clients run their calls here, so settle() can see them. */
	private static final ThreadPoolExecutor calls = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>()) {
		@Override
		public void execute(Runnable call) {
			pending.incrementAndGet();
			super.execute(call);
		}

		@Override
		protected void afterExecute(Runnable call, Throwable failure) {
			pending.decrementAndGet();
		}
	};

	@Before
	public void startServer() throws Exception {
		LaundryServer.start();
		HTTPUtils.client.setCookieStore(new PersistentCookieStore(RuntimeEnvironment.getApplication()));
		HTTPUtils.client.setThreadPool(calls);
		ReflectionHelpers.<AsyncHttpClient>getStaticField(HTTPHelper.class, "client").setThreadPool(calls);
	}

	protected static Store store() {
		return Store.get();
	}

	/** A new user of the server whose session cookie U the app already holds. */
	protected static Store.User loggedIn(String phone, String password) {
		Store.User u = store().addUser(phone, password);
		BasicClientCookie c = new BasicClientCookie("U", store().login(u));
		c.setDomain(HTTPUtils.HOST);
		c.setPath("/");
		PersistentCookieStore cookies = new PersistentCookieStore(RuntimeEnvironment.getApplication());
		cookies.addCookie(c);
		HTTPUtils.client.setCookieStore(cookies);
		return u;
	}

	/** Stops the replacement server, so that calls fail with no answer; the next start opens a new one. */
	protected static void serverDown() {
		System.getProperties().remove(LaundryServer.class.getName());
		((HttpServer) System.getProperties().remove(HttpServer.class.getName())).stop(0);
	}

	/** Runs the main looper until the server and the app have answered every call. */
	public static void settle() throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pending.get() == 0 && LaundryServer.busy.get() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			Thread.sleep(15);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work on other threads. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(15));
			Thread.sleep(15);
		}
	}

	/** The first view under root whose text is the given one. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return (T) v;
				}
			}
		}
		return null;
	}
}
