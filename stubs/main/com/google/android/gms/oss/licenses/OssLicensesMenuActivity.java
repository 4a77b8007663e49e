// Stand-in for Google Play services OSS licenses (com.google.android.gms.oss.licenses): OssLicensesMenuActivity.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

/** The licences screen: it shows its title. */
public class OssLicensesMenuActivity extends Activity {
    private static final String TITLE = "Open source licenses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);
        // Shows only a title; the Play services screen lists the app's libraries and licences.
        TextView title = new TextView(this);
        title.setText(TITLE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        setContentView(title);
    }
}
