/*
 * Drives the privacy policy screen by calling its WebViewClient callbacks by hand, because
 * Robolectric's WebView renders nothing. The screen must request the policy address and show a
 * loading dialog, then hide the dialog once the page finishes. It must load followed links in the
 * same view and finish itself when loading fails.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import apps.charge.battery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The privacy policy page: loaded behind a dialog, links kept in the page, closed on an error. */
@RunWith(RobolectricTestRunner.class)
public class PolicyViewTest {

    @Test
    public void policyLoadsBehindADialogAndALoadErrorClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(PolicyView.class).setup().get();
        WebView page = activity.findViewById(R.id.policy_view);
        String url = "https://privacy-policy.example/policy";
        // The shadow records the last URL passed to loadUrl.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling the callback directly acts out the finished load.
        client.onPageFinished(page, url);
        assertFalse(loading.isShowing());
        // Returning true means the screen handles the link itself; the next assertion shows that
        // it loads the link into the same view.
        assertTrue(client.shouldOverrideUrlLoading(page, url + "#contact"));
        assertEquals(url + "#contact", shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Any load error, here a failed host lookup, must finish the screen.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertTrue(activity.isFinishing());
    }
}
