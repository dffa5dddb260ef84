/*
 * Caches the phone number in a static field, loading it from LocalStorage when the cache is empty
 * and clearing both the cache and storage on request.
 */
package cn.com.ralvilix.f.account;

import android.util.Log;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class PhoneNumHolder {

	public static String phoneNum = null;

	public static String phoneNumCache = null;

	public static String getPhoneNum() {
    	String data = null;

    	if(phoneNum != null && phoneNum.length() > 0) {
    		data = phoneNum;
    	} else {
    		phoneNum = LocalStorage.loadString(PrefKeys.phoneNumber);

    		// A stored value that fails LoginInfoChecker is logged, with null logged as "", and
    		// the caller gets "".
    		if(!LoginInfoChecker.isPhoneNumber(phoneNum)) {
    			Log.w("phone is not correct", phoneNum == null ? "" : phoneNum);
    			data = "";
    		} else {
    			data = phoneNum;
    		}
    	}

    	return data;
    }

    public static void clearPhoneNum() {
    	// Storage is written only when a number is cached, so a value held only in storage is left
    	// unchanged.
    	if(phoneNum != null) {
    		phoneNum = null;
			LocalStorage.saveString(PrefKeys.phoneNumber, PhoneNumHolder.phoneNum);
    	}
    }
}
