/*
 * Hosts a Cocos2d-x game whose native library calls static methods here to open links, start
 * in-app purchases and ask to exit. Each such call packs an HTYPE ordinal and one parameter into a
 * String array and posts it to the static mHandler. The handler shows the exit dialog itself and
 * routes every other command through the hidden button's click listener. Purchases go through the
 * shared Purchase object, and IAPListener reports the billing code back through setResult so the
 * game can poll checkChargeResult. onCreate must run first, because it sets mContext, mDialog and
 * button, which these static paths use.
 */
package com.alnerix.tank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

public class Ditto extends Cocos2dxActivity{
	static { System.loadLibrary("game"); }
	private final String TAG = "Ditto";
	private Button billButton;// 计费按钮
	private Button unsubButton;// 退订按钮
	private Button queryButton;// 查询按钮
	private Button billNextButton;// 连续计费按钮
	private Button cleanButton;
	/**
	 * Shared by onCreate, order and the hidden button's MM branch, all of which order through this
	 * one object.
	 */
	public static Purchase purchase;// 计费对象
	private IAPListener mListener;// 结果监听器
	private static Context mContext;// 上下文，这里是Activity
	private ProgressDialog mProgressDialog;// 显示进度条对话框
	/**
	 * Only flipped by the third menu item.
	 */
	private boolean isNextTrue = false;//是否开启连续包月计费模式。
	private String mPaycode;// 保存paycode
	
	/**
	 * Menu item ids: onCreateOptionsMenu adds them and onOptionsItemSelected matches on them.
	 */
	public static final int ITEM0 = 1;
	public static final int ITEM1 = 2;
	public static final int ITEM2 = 3;
	
	private final static String APPID = "YOUR_MM_APPID";
	private final static String APPKEY = "YOUR_MM_APPKEY";
	private static final String PAYCODE = "Paycode";
	private static final String PRODUCTNUM = "ProductNUM";
	private static final String LEASE_PAYCODE = "30000877261901";
	
	private static final int PRODUCT_NUM = 1;
	private int mProductNum = 1;// 订购数量，默认为1
	
	private EditText mPaycodeView;// 显示paycode
	private EditText mProductNumView;// 显示订购数量
	/**
	 * Last billing code: -1 means no answer yet. showMeMoney resets it before each request and
	 * setResult overwrites it when IAPListener reports back.
	 */
	public static int result = -1;
	/**
	 * Positive button of the paycode dialog: the trimmed text is both persisted and kept in
	 * mPaycode, so order uses it right away and it survives restarts.
	 */
	private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (null != mPaycodeView) {
				String paycode = mPaycodeView.getText().toString().trim();
				// 保存paycode
				savePaycode(paycode);
				mPaycode = paycode;
			}
		}
	};
	
	private DialogInterface.OnClickListener mNumClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (null != mProductNumView) {
				String num = mProductNumView.getText().toString().trim();
				// The text must be a decimal integer; empty or non-numeric input makes the Integer
				// constructor throw NumberFormatException.
				Integer integer = new Integer(num);
				System.out.println("num=" + num);
				saveProductNUM(integer.intValue());
				mProductNum = integer.intValue();
				System.out.println("productNum=" + mProductNum);
			}
		}
	};	
	
	/**
	 * Commands travel as the decimal text of ordinal() and are decoded with values()[n], so
	 * reordering these constants changes the meaning of every message: EXIT is 0, URL 1, MM 2,
	 * RESULT 3.
	 */
	enum HTYPE {
		EXIT,
		URL,
		MM,
		RESULT
	}
	
	private static AlertDialog mDialog = null;
	private static Handler mHandler = null;
	
	public static native void afterPayBill(final int id);
	public static native void beforeExitApp();

	public static double latitude = 0.0;
	public static double longitude = 0.0;
	public static String address = "";
	public static boolean wait = true;
	/**
	 * Acts as a dispatcher rather than visible UI: the handler stores the command ordinal in its
	 * tag and the parameter in its text, then calls performClick.
	 */
	private static Button button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.app_name)+"(APPID:"+APPID+")");
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		mContext = this;
		IAPHandler iapHandler = new IAPHandler(this);
		mPaycode = readPaycode();
		mProductNum = readProductNUM();
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		// The app id and key are set before init, which reports back through
		// mListener.onInitFinish.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
        try {
			purchase.init(mContext, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			// If init throws, onCreate stops here, before mDialog and button are created.
			return;
		}
		// Stays visible until an IAPListener billing, query or unsubscribe callback calls
		// dismissProgressDialog.
		showProgressDialog();
		
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setButton("确定",new DialogInterface.OnClickListener(){   
			public void onClick(DialogInterface dialog, int whichButton){
				// Lets the native side run its exit hook before System.exit ends the process.
				Ditto.beforeExitApp();
				System.exit(0);
			}
		});
		mDialog.setButton2("取消",new DialogInterface.OnClickListener(){   
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});
		
		button = new Button(mContext);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is the Integer the handler stored; the text is a URL, a paycode or a
				// result id, depending on the command.
				Integer cInt = (Integer)button.getTag();
				String str = button.getText().toString();
				// EXIT never arrives here, because the handler shows the exit dialog for it
				// instead.
				HTYPE commandType = HTYPE.values()[cInt];
				
				switch (commandType)
				{
				case URL:
				    //通过给定的网址创建一个Intent，然后打开intent;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(str));  
					Ditto.this.startActivity(i);
					break;
					
				case MM:
					try {
						// Orders a quantity of 1 of the paycode held in the button text; the
						// outcome arrives in IAPListener.onBillingFinish.
						purchase.order(mContext, str, 1, "kongzhan", false, mListener);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
	
				case RESULT:
					// The text is parsed as an integer, so non-numeric text throws
					// NumberFormatException before the native call.
					Ditto.afterPayBill(Integer.valueOf(str));
					break;
				}
			}
		});
		button.setVisibility(View.GONE);
	
		mListener = new IAPListener(this,iapHandler);
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
			purchase.init(mContext, mListener);				
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 计费接口
	 */
	public void order(Context mContext, OnPurchaseListener listener) {
		// The paycode comes from the mPaycode field, but the quantity is re-read from preferences
		// rather than taken from mProductNum.
		try {
			purchase.order(mContext, mPaycode, readProductNUM(), "helloworl",
					false, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the dialog if it is missing and only shows it when hidden, so repeated calls never
	 * stack dialogs.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Does nothing when there is no dialog or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	// 函数用于产生Menu的选项
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ITEM0, 0, "修改paycode");
		menu.add(0, ITEM1, 1, "订购数量");
		menu.add(0, ITEM2, 2, "isNextCycle");
		return true;
	}
	
	// 选项的响应函数
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0: {
			LayoutInflater inflater = getLayoutInflater();
			// The paycode field is pre-filled from preferences, so the default paycode shows until
			// one is saved.
			View layout = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog));
			mPaycodeView = (EditText) layout.findViewById(R.id.paycode);
			mPaycodeView.setText(readPaycode());
			new AlertDialog.Builder(this).setTitle("商品ID")
			.setView(layout).setPositiveButton("确定", mOkListener)
					.setNegativeButton("取消", null).show();
			break;
		}
		case ITEM1: {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialognum,
					(ViewGroup) findViewById(R.id.dialognum));
			mProductNumView = (EditText) layout.findViewById(R.id.num);
			// The int is concatenated with "" to turn it into text for the EditText.
			mProductNumView.setText(readProductNUM() + "");
			new AlertDialog.Builder(this).setTitle("订购数量")
					.setView(layout).setPositiveButton("确定", mNumClickListener)
					.setNegativeButton("取消", null).show();
			break;
		}
		case ITEM2:{
		    
		    isNextTrue = !isNextTrue;
		    break;
		}
		}
		// After handling the item, the superclass still gets its chance and its return value is
		// passed on.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 保存paycode内容
	 */
	private void savePaycode(String paycode) {
		// "data" is the one preferences file used for paycode, quantity and app_id.
		SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE)
				.edit();
		sharedata.putString(PAYCODE, paycode);
		// commit writes synchronously and returns a success flag, which is ignored here.
		sharedata.commit();
	}

	/**
	 * 读取paycode
	 */
	private String readPaycode() {
		//在这里指定程序取的paycode
		// Before any paycode has been saved, this returns LEASE_PAYCODE.
		return getSharedPreferences("data", MODE_PRIVATE).getString(PAYCODE,LEASE_PAYCODE);
	}
	
	/**
	 * 保存appid内容
	 */
	private void saveAppid(String appid) {
		SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE)
				.edit();
		sharedata.putString("app_id", appid);
		sharedata.commit();
	}

	/**
	 * 读取appid
	 */
	private String readAppid() {
		return getSharedPreferences("data", MODE_PRIVATE).getString("app_id",LEASE_PAYCODE);
	}

	/**
	 * 保存购买数量内容
	 */
	private void saveProductNUM(int num) {
		SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE)
				.edit();
		sharedata.putInt(PRODUCTNUM, num);
		sharedata.commit();
	}

	/**
	 * 读取购买数量
	 */
	private int readProductNUM() {
		// Falls back to PRODUCT_NUM (1) until a quantity has been saved.
		return getSharedPreferences("data", MODE_PRIVATE).getInt(PRODUCTNUM, PRODUCT_NUM);
	}

	private void initShow(String msg) {
	}

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Ditto1 resume");
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
        System.out.println("Ditto1 onRestart");
    }

    @Override
    protected void onPause() {
    	super.onPause();
        System.out.println("Ditto1 onPause");
    }

    @Override
    protected void onStop() {
    	super.onStop();
        System.out.println("Ditto1 onStop");
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    public void showDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setIcon(mContext.getResources().getDrawable(R.drawable.icon));
		// A null message is replaced so the dialog never shows empty text.
		if (msg == null) {
			msg = "Undefined error";
		}
		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public static String getVersionName() {
		String versionName = "";
		// Relies on the static mContext, which is set in onCreate.
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// If the package lookup throws, the empty string is returned.
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static int getVersionCode() {
		int versionCode = 0;
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// If the lookup fails, the method returns 0.
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getPhoneImei() {
	    return "";
	}

	public static String getPhoneNumber() {
	    return "";
	}
	
	public static String getAgent() {
		String agent = "";
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the key "agent" is absent this yields null. If the manifest has no meta-data at
			// all, the resulting NullPointerException is caught and "" is returned.
			agent = info.metaData.getString("agent");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return agent;
	}
	
	public static String getLongitude() {
		return "0.0";
	}
	
	public static String getLatitude() {
		return "0.0";
	}
	
	public void writeFileData(String fileName,String message){
	    try{
	        // Without an append flag, MODE_PRIVATE replaces any existing file content.
	        FileOutputStream fout = openFileOutput(fileName,
	                MODE_PRIVATE);
	        // Encodes with the platform default charset, while readFileData decodes as UTF-8.
	        byte [] bytes = message.getBytes();
	        fout.write(bytes);
	        fout.close();
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	public String readFileData(String fileName){
	    String res="";
	    try{
	        FileInputStream fin = openFileInput(fileName);
	        // The buffer is sized from available() and filled by a single read.
	        int length = fin.available();
	        byte [] buffer = new byte[length];
	        fin.read(buffer);       
	        res = EncodingUtils.getString(buffer, "UTF-8"); 
	        fin.close();
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	    // A missing file or any read error yields "".
	    return res;
	}
	
	public static void openURL(String[] param) {
		String strs[] = new String[2];
		strs[0] = String.valueOf(HTYPE.URL.ordinal());
		strs[1] = param[0];

		Message message = new Message();
		message.obj = strs;
		mHandler.sendMessage(message);
	}
	
	public static void showMeMoney(String[] param) {
		result = -1;
		String strs[] = new String[2];
		// The Java side sets result to -1 first, so checkChargeResult returns "-1" until
		// IAPListener reports the billing code.
		strs[0] = String.valueOf(HTYPE.MM.ordinal());		
		
		Integer c = Integer.valueOf(param[0]);
		// param[0] must be decimal text from 1 to 10; for example, "3" posts {"2",
		// "30000877261903"}. Any other number leaves strs[1] null.
		switch (c) {
		case 1:strs[1] = "30000877261901";break;
		case 2:strs[1] = "30000877261902";break;
		case 3:strs[1] = "30000877261903";break;
		case 4:strs[1] = "30000877261904";break;
		case 5:strs[1] = "30000877261905";break;
		case 6:strs[1] = "30000877261906";break;
		case 7:strs[1] = "30000877261907";break;
		case 8:strs[1] = "30000877261908";break;
		case 9:strs[1] = "30000877261909";break;
		case 10:strs[1] = "30000877261910";break;
		}
		
		Message message = new Message();
		message.obj = strs;
		mHandler.sendMessage(message);
	}
	
	public static void exitApp(String[] param) {
		Message message = new Message();
		
		String strs[] = new String[2];
		// The parameter is ignored and strs[1] stays null; the handler does not use it for EXIT.
		strs[0] = String.valueOf(HTYPE.EXIT.ordinal());
		message.obj = strs;
		mHandler.sendMessage(message);
	}
	
	public static void setResult(String[] param) {
		// param[0] is the code text that IAPListener puts in info[0]; non-numeric text throws
		// NumberFormatException.
		result = Integer.valueOf(param[0]);
	}
	
	public static void setCheckChargeResult(String[] param) {
	}
	
	public static String checkChargeResult() {
		// For example, after a billing callback with code 102 this returns "102"; before any
		// callback it returns "-1".
		return String.valueOf(result);
	}

	static {
		// msg.obj must be a String array of length two or more whose first entry is an HTYPE
		// ordinal. Returning true marks the message as handled.
		mHandler = new Handler(new Handler.Callback(){
		    public boolean handleMessage(Message msg) {  			    
		    	String[] params = (String[])msg.obj;
		    	String command = params[0];
				Integer cInt = Integer.valueOf(command);
				HTYPE commandType = HTYPE.values()[cInt];
				String cpparam = params[1];
				
				if (commandType == HTYPE.EXIT) {
				    mDialog.setTitle("退出游戏");
				    mDialog.setMessage("确定不再玩会儿？");
					mDialog.show();
				} else {
					// The Integer stored as the tag is cast back in the button listener, so the
					// tag and the ordinal always match.
					button.setTag(cInt);
					button.setText(cpparam);
					button.performClick();
				}
 
				return true;
		    }
		});
	}
}
