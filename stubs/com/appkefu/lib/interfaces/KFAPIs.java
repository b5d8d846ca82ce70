// Stand-in for the appkefu customer-service SDK: the visitor login is kept on the device and a chat, which needs
// the service, is answered with a notice that online service is unavailable. No network.
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class KFAPIs {
	private static boolean sVisitorLoggedIn;

	public static void visitorLogin(Context context) {
		sVisitorLoggedIn = true;
	}

	public static void startChat(Context context, String workgroupName, String chatTitle, String entranceTitle,
			boolean showProduct, int productId, String productTitle, String productDetail, boolean enhanced,
			boolean assignAgent, String extra) {
		Log.d("KFAPIs", "startChat " + workgroupName + " visitor " + sVisitorLoggedIn);
		Toast.makeText(context, "在线客服暂不可用，请拨打客服电话", Toast.LENGTH_SHORT).show();
	}
}
