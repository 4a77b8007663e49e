/*
 * Shows the activity_notification layout and adds no behaviour of its own.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.dfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
