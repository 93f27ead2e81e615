/*
 * Shows the settings layout titled "设置", turning off the toolbar's up arrow when an action bar
 * exists.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class WoyxSettingActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woyx_setting);
        UIinit();
    }

    private void UIinit() {
        ActionBar actionBar = getActionBarToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        setTitle("设置");
    }

}
