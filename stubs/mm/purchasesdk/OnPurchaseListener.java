/*
 * Stand-in for the carrier purchase SDK's listener, which no registry serves: the callbacks that
 * the Purchase stand-in makes.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
