/*
 * Checks that UserWebViewActivity started with the "user" extra set to "old" loads the old-order
 * page into its WebView, read back from the shadow's last loaded URL without fetching anything.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserWebViewActivityTest {

    @Test
    public void oldUserOpensTheOldOrderPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWebViewActivity.class)
                .putExtra("user", "old");
        // The try block closes the controller once the check is done, ending the activity's
        // lifecycle.
        try (ActivityController<UserWebViewActivity> c =
                Robolectric.buildActivity(UserWebViewActivity.class, intent).setup()) {
            WebView webView = c.get().findViewById(R.id.userWebView);
            assertEquals("http://mall.shop.example/emalloldorder/choicemobile.do",
                    shadowOf(webView).getLastLoadedUrl());
        }
    }
}
