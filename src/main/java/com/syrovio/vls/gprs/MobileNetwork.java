/*
 * Shows six operator tiles and, when one is tapped, opens RechargeActivity with that tile's
 * operator name and the caller's "activity" extra. onCreate reads the extra first, then initView
 * finds each ImageView and gives it a listener through openRechargeOnClick.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;

public class MobileNetwork extends ArtActivity {

    ImageView img_airtel, img_vodafone, img_bsnl, img_docomo, img_idea, img_jio;
    /**
     * Stays empty when the screen starts without extras; with extras but no "activity" key,
     * Bundle.getString leaves it null.
     */
    String activity = "";

    /**
     * Lint's missing-super warning is silenced because the super call goes to ArtActivity's
     * two-argument onCreate, which also takes the layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_mobile_network);
        if (getIntent().getExtras() != null) {
            activity = getIntent().getExtras().getString("activity");
        }
        initView();
    }

    private void initView() {
        img_airtel = findViewById(R.id.img_airtel);
        img_vodafone = findViewById(R.id.img_vodafone);
        img_bsnl = findViewById(R.id.img_bsnl);
        img_docomo = findViewById(R.id.img_docomo);
        img_idea = findViewById(R.id.img_idea);
        img_jio = findViewById(R.id.img_jio);

        // The operator strings go out exactly as written, so the casing differs by tile: "BSNL"
        // and "JIO" are upper case, the rest lower case.
        openRechargeOnClick(img_airtel, "airtel");
        openRechargeOnClick(img_vodafone, "vodafone");
        openRechargeOnClick(img_bsnl, "BSNL");
        openRechargeOnClick(img_docomo, "docomo");
        openRechargeOnClick(img_idea, "idea");
        openRechargeOnClick(img_jio, "JIO");
    }

    private void openRechargeOnClick(ImageView imageView, final String operator) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MobileNetwork.this, RechargeActivity.class);
                i.putExtra("operator", operator);
                // This is read when the tile is tapped, not when the listener is set.
                i.putExtra("activity", activity);
                startActivity(i);
            }
        });
    }
}
