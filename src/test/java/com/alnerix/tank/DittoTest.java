/*
 * These tests drive the Ditto activity under Robolectric. Each test builds and starts a fresh
 * activity, then runs the main looper with idle(), because Purchase delivers its init and billing
 * answers as posted tasks rather than during the call. State outside the activity carries over
 * between tests: the Ditto.purchase field, the "data" preferences and Purchase's paid flag. Of
 * these, unpaid() resets only the paid flag after each test. The tests check dialogs, menu edits
 * saved to preferences, the static calls the game makes, and file storage.
 */
package com.alnerix.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DittoTest {
	private Ditto ditto;
	/**
	 * Each test gets a new recorder, since JUnit creates a new test instance per test method.
	 */
	private RecordingPurchase recorder = new RecordingPurchase();

	/** The purchase stand-in, remembering what the app ordered. */
	static class RecordingPurchase extends Purchase {
		String paycode;
		int quantity;

		@Override
		public void order(Context context, String paycode, int quantity, String userData,
				boolean nextCycle, OnPurchaseListener listener) {
			this.paycode = paycode;
			this.quantity = quantity;
			// Calling super keeps the real answer, so the listener still receives a billing code
			// after idle().
			super.order(context, paycode, quantity, userData, nextCycle, listener);
		}
	}

	@Before
	public void start() {
		ditto = Robolectric.buildActivity(Ditto.class).setup().get();
		// Runs the posted init callback, so the init-result dialog exists before any test body
		// runs.
		idle();
	}

	@After
	public void unpaid() {
		// Orders answer unpaid by default; without this reset, a test that sets paid would make
		// later tests answer paid.
		Purchase.setPaid(false);
	}

	/**
	 * Runs every task queued on the main looper, which is how posted purchase answers and UI work
	 * reach the activity.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		// Runs the looper after the click, so the button's handler has finished before the test
		// checks its results.
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsTitleAndInitResult() {
		assertEquals(ditto.getString(R.string.app_name) + "(APPID:YOUR_MM_APPID)",
				ditto.getTitle().toString());
		assertEquals("初始化结果：" + Purchase.getReason(Purchase.INIT_OK),
				shadowOf(latest()).getMessage().toString());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// After init answers, no progress dialog may still be showing.
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void gameBuysItemAndReadsChargeResult() {
		Ditto.purchase = recorder;
		Ditto.showMeMoney(new String[] {"3"});
		// "-1" means the charge is still pending: the billing answer is posted and lands only
		// after idle().
		assertEquals("-1", Ditto.checkChargeResult());
		idle();
		// The expected paycodes differ only in their last two digits, which match the argument
		// padded to two digits: "3" gives 03 and "10" gives 10.
		assertEquals("30000877261903", recorder.paycode);
		assertEquals(1, recorder.quantity);
		assertEquals(String.valueOf(Purchase.ORDER_UNPAID), Ditto.checkChargeResult());

		Purchase.setPaid(true);
		Ditto.showMeMoney(new String[] {"10"});
		assertEquals("-1", Ditto.checkChargeResult());
		idle();
		assertEquals("30000877261910", recorder.paycode);
		// 102 is Purchase.ORDER_OK, returned once paid is true.
		assertEquals("102", Ditto.checkChargeResult());
	}

	@Test
	public void menuCancelSavesNothing() {
		Menu menu = new RoboMenu(ditto);
		ditto.onCreateOptionsMenu(menu);
		assertEquals("修改paycode", menu.findItem(Ditto.ITEM0).getTitle());
		assertEquals("订购数量", menu.findItem(Ditto.ITEM1).getTitle());
		assertEquals("isNextCycle", menu.findItem(Ditto.ITEM2).getTitle());

		shadowOf(ditto).clickMenuItem(Ditto.ITEM0);
		AlertDialog dialog = latest();
		assertEquals("商品ID", shadowOf(dialog).getTitle());
		EditText paycode = (EditText) dialog.findViewById(R.id.paycode);
		assertEquals("30000877261901", paycode.getText().toString());
		paycode.setText("30000877261905");
		// Cancelling discards the edited text, so no "Paycode" key gets written.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ditto.getSharedPreferences("data", Context.MODE_PRIVATE).contains("Paycode"));
	}

	@Test
	public void orderUsesPaycodeAndQuantitySavedFromMenu() {
		shadowOf(ditto).clickMenuItem(Ditto.ITEM0);
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.paycode)).setText(" 30000877261905 ");
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		shadowOf(ditto).clickMenuItem(Ditto.ITEM1);
		dialog = latest();
		assertEquals("订购数量", shadowOf(dialog).getTitle());
		EditText num = (EditText) dialog.findViewById(R.id.num);
		assertEquals("1", num.getText().toString());
		num.setText("3");
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		SharedPreferences data = ditto.getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("30000877261905", data.getString("Paycode", null));
		assertEquals(3, data.getInt("ProductNUM", 0));

		// A one-element array lets the anonymous listener write back a result, since it may only
		// capture final locals.
		final int[] answer = {-1};
		Ditto.purchase = recorder;
		ditto.order(ditto, new OnPurchaseListener() {
			public void onInitFinish(int code) {
			}

			public void onBillingFinish(int code, HashMap details) {
				answer[0] = code;
			}
		});
		idle();
		assertEquals("30000877261905", recorder.paycode);
		assertEquals(3, recorder.quantity);
		// The recorder shows that order uses the saved paycode and quantity; the listener gets 401
		// because paid is false.
		assertEquals(Purchase.ORDER_UNPAID, answer[0]);
	}

	@Test
	public void gameOpensUrl() {
		Ditto.openURL(new String[] {"http://localhost/tank"});
		idle();
		Intent intent = shadowOf(ditto).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/tank", intent.getDataString());
	}

	@Test
	public void exitDialogCancelKeepsPlaying() {
		Ditto.exitApp(new String[0]);
		idle();
		AlertDialog dialog = latest();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		assertEquals("确定不再玩会儿？", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(ditto.isFinishing());
	}

	@Test
	public void versionAndAgentComeFromManifest() {
		assertEquals("1.0", Ditto.getVersionName());
		assertEquals(1, Ditto.getVersionCode());
		assertEquals("default", Ditto.getAgent());
	}

	@Test
	public void fileDataRoundTripsAndReplaces() {
		// A file that was never written reads as an empty string.
		assertEquals("", ditto.readFileData("save"));
		ditto.writeFileData("save", "第一关 level 1");
		assertEquals("第一关 level 1", ditto.readFileData("save"));
		// A shorter second write must replace the first in full, with none of the earlier text
		// left at the end.
		ditto.writeFileData("save", "2");
		assertEquals("2", ditto.readFileData("save"));
	}

	@Test
	public void messageDialogShowsTitleMessageAndIcon() {
		ditto.showDialog("标题", "内容");
		AlertDialog dialog = latest();
		assertEquals("标题", shadowOf(dialog).getTitle());
		assertEquals("内容", shadowOf(dialog).getMessage());
		ImageView icon = (ImageView) dialog.findViewById(android.R.id.icon);
		assertNotNull(icon.getDrawable());

		// A null message is shown as "Undefined error".
		ditto.showDialog("标题", null);
		assertEquals("Undefined error", shadowOf(latest()).getMessage());
	}
}
