/*
 * Shows the static about screen from its layout, with no logic of its own.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;

public class WoyxAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.woyx_about);
    }
}
