/*
 * Receives the purchase SDK's callbacks, builds a readable status line for each one and prints it
 * to standard output. The init result goes to IAPHandler as message 10000. Billing copies the
 * status code and order details into a six-slot array and passes it to Ditto.setResult, so the
 * game can poll the code. The billing, query and unsubscribe callbacks also close Ditto's progress
 * dialog.
 */
package com.alnerix.tank;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";

	private Ditto context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The context must be a Ditto; any other Context throws ClassCastException here.
		this.context = (Ditto) context;
		this.iapHandler = iapHandler;
	}

	public void onAfterApply() {
	}

	public void onAfterDownload() {
		
	}

	public void onBeforeApply() {
		
	}

	public void onBeforeDownload() {

	}

	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		Message message = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		// Delivers the text, with what = 10000, to iapHandler.
		message.sendToTarget();
	}

	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);		
		// Slots: 0 code, 1 LeftDay, 2 OrderId, 3 Paycode, 4 TradeID, 5 OrderType. Slots 1 to 5
		// stay null unless the success branch runs with a non-null map.
		String[] info = new String[6];
		
		info[0] = String.valueOf(code);

		// Only codes 102, 104 and 1001 read order details; every other code's text comes from
		// Purchase.getReason.
		if (code == 102
				|| code == 104
				|| code == 1001) {
			if (arg1 != null) {
				String _leftday = (String) arg1.get("LeftDay");
				info[1] = _leftday;
				if (_leftday != null && _leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + _leftday;
					//保存剩余天数，如果是按月计费程序要记录剩余时间
				}
				// 获取OrderID
				String _orderID = (String) arg1.get("OrderId");
				info[2] = _orderID;
				if (_orderID != null && _orderID.trim().length() != 0) {
					result += ",OrderID ： " + _orderID;
				}
				
				String _paycode = (String) arg1.get("Paycode");
				info[3] = _paycode;
				if (_paycode != null && _paycode.trim().length() != 0) {
					result += ",Paycode:" + _paycode;
				}
				
				String _tradeID = (String) arg1.get("TradeID");
				info[4] = _tradeID;
				if (_tradeID != null && _tradeID.trim().length() != 0){
					result += ",tradeID:" + _tradeID;
				}
				
				String _orderType = (String) arg1.get("OrderType");
				info[5] = _orderType;
				if (_orderType != null && _orderType.trim().length() != 0){
					result += ",ORDERTYPE:" + _orderType;
				}
			}

		} else {
			result = "订购结果：" + Purchase.getReason(code);
		}

		context.dismissProgressDialog();
		System.out.println(result);
		// Ditto.setResult reads only info[0], so with code 102, Ditto.result becomes 102.
		Ditto.setResult(info);
	}

	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		String result = null;
		iapHandler.obtainMessage(10002);
		result = "查询成功,该商品已购买";
		// Only code 101 reads the map; for that code arg1 must be non-null, since its keys are
		// read directly.
		if (code != 101) {
			result = "查询结果：" + Purchase.getReason(code);
		} else {
			String _leftday = (String) arg1.get("LeftDay");
			if (_leftday != null && _leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + _leftday;
				//如果是按月计费程序，要记录剩余时间天数
			}
			// 获取OrderID
			String _orderID = (String) arg1.get("OrderId");
			if (_orderID != null && _orderID.trim().length() != 0) {
				result += ",OrderID ： " + _orderID;
			}
			
			// 取paycode
			String _paycode = (String) arg1.get("Paycode");
			if (_paycode != null && _paycode.trim().length() != 0) {
				result += ",Paycode:" + _paycode;
			}
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	public void onUnsubscribeFinish(int code) {
		// The text is built from Purchase.getReason and only printed; nothing is passed to Ditto
		// except closing the dialog.
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}
}
