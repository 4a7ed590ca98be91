/*
 * Screen shown when no connection is found. Its try-again button closes the screen only when
 * NetworkConnectivity reports a connection; otherwise the tap does nothing and the user stays
 * here.
 */
package com.syrovio.vls;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syrovio.vls.utils.NetworkConnectivity;

public class NoInternetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);

        findViewById(R.id.tv_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectivity.checkNow(NoInternetActivity.this)) {
                    finish();
                }
            }
        });
    }

}
