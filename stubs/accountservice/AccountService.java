/*
 * Stand-in for the channel's account and pay service (no such service here), shaped from this
 * project's calls. It answers on the main looper: "not signed in" unless a test's own call sets
 * an account, and "unpaid" unless a test's own call says paid.
 */
package accountservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AccountService {

	public static final int ERR_NOT_SIGNED_IN = -1;
	public static final int ERR_UNPAID = -2;

	public interface ReadyListener {
		void onReady();
	}

	public interface LoginListener {
		void onLogin(String uid, String session);

		void onLoginFail(int code);
	}

	public interface PayListener {
		void onPaid(String orderId);

		void onPayFail(String orderId, int code);
	}

	private static String sUid;
	private static String sSession;
	private static boolean sPaid;

	/** A test's own call: the account that login answers with (null: not signed in). */
	public static void setAccount(String uid, String session) {
		sUid = uid;
		sSession = session;
	}

	/** A test's own call: whether pay answers paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void init(Context context, String appId, String appKey, final ReadyListener listener) {
		Log.i("AccountService", "init " + appId);
		post(new Runnable() {
			public void run() {
				listener.onReady();
			}
		});
	}

	public static void login(final LoginListener listener) {
		final String uid = sUid;
		final String session = sSession;
		post(new Runnable() {
			public void run() {
				if (uid != null) {
					listener.onLogin(uid, session);
				} else {
					listener.onLoginFail(ERR_NOT_SIGNED_IN);
				}
			}
		});
	}

	public static void pay(final String orderId, String fee, final PayListener listener) {
		Log.i("AccountService", "pay " + orderId + " " + fee);
		final boolean paid = sPaid;
		post(new Runnable() {
			public void run() {
				if (paid) {
					listener.onPaid(orderId);
				} else {
					listener.onPayFail(orderId, ERR_UNPAID);
				}
			}
		});
	}
}
