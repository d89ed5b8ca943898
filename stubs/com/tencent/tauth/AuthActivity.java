// Stand-in for the QQ open SDK's sign-in screen (the QQ app / web sign-in is not rebuilt): signs in
// at once with this install's QQ account (LocalAccount), issues a new access token, and returns
// {ret, openid, access_token, expires_in} as its result to AssistActivity. Shows nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.LocalAccount;

import org.json.JSONObject;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocalAccount account = LocalAccount.get(this);
            String token = account.issueToken(this);
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("openid", account.openId)
                    .put("access_token", token)
                    .put("expires_in", String.valueOf(LocalAccount.EXPIRES_IN_SECONDS));
            setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString()));
        } catch (Exception e) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(Tencent.KEY_ERROR_CODE, -1)
                    .putExtra(Tencent.KEY_ERROR_MSG, String.valueOf(e)));
        }
        finish();
    }
}
