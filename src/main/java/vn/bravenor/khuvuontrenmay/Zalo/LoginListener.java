/*
 * Handles the outcome of a Zalo OAuth login. On failure it logs the code, clears the SDK's
 * authentication for -1004, lets the base listener handle the error, and then shows a toast naming
 * the code. On success it stores the user id and OAuth code in AppInfo before calling
 * AppInfo.getProfile(), so both are set by the time that call runs.
 */
package vn.bravenor.khuvuontrenmay.Zalo;

import android.util.Log;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import vn.bravenor.khuvuontrenmay.MainActivity;

public class LoginListener extends OAuthCompleteListener
{	
	private final static String MESSAGE_ERROR_NOTIFY   = "Lỗi Xác Thực Tài Khoản. Mã Lỗi:";
	private final static String MESSAGE_ERROR_NOTIFY_1111_1114   = "Lỗi Xác Thực Tài Khoản: Quyền Truy Cập Bị Từ Chối. Mã Lỗi:";


	
	public LoginListener()
	{
	}
	
	/**
	 * Codes -1111 and -1114 get the access-denied message and every other code gets the generic
	 * one, with the number appended, so -1004 shows as "...Mã Lỗi:-1004".
	 */
	private void ShowError(int errorCode)
    {
    	if ((errorCode == -1111) || (errorCode == -1114))
    	{
    		Toast toast = Toast.makeText(MainActivity.s_Context, MESSAGE_ERROR_NOTIFY_1111_1114 + errorCode, 2);
    		toast.show();
    	}
    	else
    	{
    		Toast toast = Toast.makeText(MainActivity.s_Context, MESSAGE_ERROR_NOTIFY + errorCode, 2);
    		toast.show();
    	}
    }
    
	@Override
	public void onAuthenError(int errorCode)
	{		
		Log.i("Zalo", "ZaloLoginListener::onAuthenError(errorCode=" + errorCode + ")");		
		switch (errorCode) 
		{
		case  - 1004:
			ZaloSDK.Instance.unauthenticate();
			Log.i("Zalo", "errorCode=-1004");
			break;
		case 2:
			Log.i("Zalo", "errorCode=2");
			break;
		default:
			break;
		}
		// The base handler runs first, after the -1004 unauthenticate, and the toast comes last.
		super.onAuthenError(errorCode);
		ShowError(errorCode);
	}
	
	@Override
	public void onGetOAuthComplete(long uId, String oauthCode, String channel)
	{
		super.onGetOAuthComplete(uId, oauthCode, channel);
		Log.d("Zalo", "ZaloLoginListener::onGetOAuthComplete()1");
		Log.d("Zalo", "> uId: " + uId);
		Log.d("Zalo", "> oauthCode: ***");
		
		Log.d("Zalo", " - Start saving LoginRet -");
		// The numeric id is kept as decimal text, so uId 42 becomes "42".
		AppInfo.userId   = String.valueOf(uId);
		AppInfo.authCode = oauthCode;
		
		Log.d("Zalo", "ZaloLoginListener::onGetOAuthComplete()2");
		
		AppInfo.getProfile();
		Log.d("Zalo", "~ZaloLoginListener::onGetOAuthComplete()3");
	}
}
