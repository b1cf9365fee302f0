/*
 * Stand-in for the carrier purchase SDK, which no registry serves. It charges nobody: init
 * succeeds, and every order answers unpaid unless a test calls setPaid(true). Like an SDK, it
 * answers on the main looper after the call has returned.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	private static final Purchase instance = new Purchase();
	private static boolean paid = false;
	private static int orders = 0;

	public static Purchase getInstance() {
		return instance;
	}

	/** Tests only: whether the next orders answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "未付费，订购未完成";
		}
		return "未知状态码：" + code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, int quantity, String userData,
			boolean nextCycle, final OnPurchaseListener listener) {
		final int code;
		final HashMap<String, String> details;
		if (paid) {
			orders++;
			code = ORDER_OK;
			details = new HashMap<String, String>();
			details.put("OrderId", "order" + orders);
			details.put("Paycode", paycode);
			details.put("TradeID", "trade" + System.currentTimeMillis() + "-" + orders);
			details.put("LeftDay", "0");
			details.put("OrderType", nextCycle ? "1" : "0");
		} else {
			code = ORDER_UNPAID;
			details = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, details);
			}
		});
	}
}
