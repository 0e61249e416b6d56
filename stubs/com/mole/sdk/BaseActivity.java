/*
 * Stand-in for the Mole Unity bridge (outside code): the game's Activity, which hands its
 * lifecycle to the SDK adapter returned by GetImplInst().
 */
package com.mole.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected MoleSDKApi _impl_inst;

    public MoleSDKApi GetImplInst() {
        return _impl_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetImplInst().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetImplInst().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GetImplInst().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetImplInst().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GetImplInst().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GetImplInst().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GetImplInst().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GetImplInst().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GetImplInst().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GetImplInst().onConfigurationChanged(this, newConfig);
    }
}
