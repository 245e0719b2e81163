package com.zaldeza.accnew.Dashboard;

import android.os.Bundle;

import com.zaldeza.accnew.GlobalDrawerMenu;
import com.zaldeza.accnew.R;

/**
 * The home screen: the drawer host with HomeDashboardFragment in content_frame.
 */
public class HomeActivity extends GlobalDrawerMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new HomeDashboardFragment())
                    .commit();
        }
    }
}
