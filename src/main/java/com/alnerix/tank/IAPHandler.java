package com.alnerix.tank;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the purchase SDK's init result, which IAPListener sends as message 10000.
 */
public class IAPHandler extends Handler {
	private Ditto context;

	public IAPHandler(Ditto context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10000) {
			context.dismissProgressDialog();
			context.showDialog("提示", (String) msg.obj);
		}
	}
}
