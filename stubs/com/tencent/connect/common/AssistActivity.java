// Stand-in for the QQ open SDK's go-between activity: Tencent starts it for result. For a login it
// opens the sign-in (AuthActivity) and passes its result back; for a share it completes the share
// ({"ret":0}); there is no QQ app to send it to. Shows nothing.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.Tencent;

public class AssistActivity extends Activity {
    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while waiting for the sign-in result.
            return;
        }
        if (Tencent.ACTION_LOGIN.equals(getIntent().getStringExtra(Tencent.KEY_ACTION))) {
            startActivityForResult(new Intent(this, AuthActivity.class), REQUEST_SIGN_IN);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
