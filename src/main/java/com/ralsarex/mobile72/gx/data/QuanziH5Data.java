/*
 * Holds web page settings read from JSON and builds the page address from them. parseFromJson
 * reads url, token and imgUrl, percent-encodes the token once and keeps the raw installed string.
 * getUrl then appends the token, a 0/1 flag taken from is_installed (which parseFromJson does not
 * set), flag=new and the default account's user type as query parameters.
 */
package com.ralsarex.mobile72.gx.data;

import com.ralsarex.mobile72.gx.app.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class QuanziH5Data {
    public String url = "";
    
    public String token = "";
    
    public String installed = "";
    
    public boolean is_installed = false;
    
    public String uploadImgUrl = "";
    
    public String getUrl() {
        //判断是家长还是老师
		AccountData account = BaseApplication.getInstance().getDefaultAccount();
		int userType = account.userType;
		// Accounts with origin 1 are sent as userType 0 whatever their own type; for example,
		// origin 1 with userType 2 gives &userType=0.
		if (account.origin == 1) {
			userType = 0;
		}
		return url +"?token="+token+"&installed="+(is_installed?1:0) + "&flag=new" + "&userType=" + userType;
    }
    
    public static QuanziH5Data parseFromJson(JSONObject jsonObj) {
        QuanziH5Data data = new QuanziH5Data();
        data.url = jsonObj.optString("url");
        data.token = jsonObj.optString("token");
        data.uploadImgUrl = jsonObj.optString("imgUrl");
        try {
            // URLEncoder writes spaces as +, and the replace turns them into %20. Example: "a b+c"
            // encodes to "a+b%2Bc" and then becomes "a%20b%2Bc"; a literal plus is already %2B, so
            // the replace leaves it alone.
            data.token = URLEncoder.encode(data.token, "UTF-8");
            data.token = data.token.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        data.installed = jsonObj.optString("installed");
        return data;
    }
}
