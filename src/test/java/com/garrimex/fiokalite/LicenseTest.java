package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric keeps the most recently created AlertDialog, so clicking the licence button
     * first makes this return the dialog that click opened; each attempt opens a fresh one.
     */
    private static AlertDialog openDialog(MainActivity activity) {
        AppHarness.click(activity, R.id.btnLicenca);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * toasts is the running total for the whole test, because ShadowToast counts every toast shown
     * so far; the latest text and the flag tie the check to the last refusal.
     */
    private static void assertRefused(MainActivity activity, int toasts) {
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.lic_lose), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.licensed);
    }

    @Test
    public void dialogRefusesEveryCodeAndOpensPrivacyLink() throws Exception {
        AppHarness.useStorage(tmp.newFolder("storage"));
        MainActivity activity = AppHarness.start().get();
        int toasts = 0;
        // Both inputs must be refused alike; the counter is incremented before each check, so the
        // first pass expects 1 toast and the second 2.
        for (String code : new String[]{"FIOKA-ABCD-1234", ""}) {
            AlertDialog dialog = openDialog(activity);
            ((EditText) shadowOf(dialog).getView()).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs anything the click posted to the main looper before the toast is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertRefused(activity, ++toasts);
        }
        assertEquals(activity.getString(R.string.lic_free), AppHarness.text(activity, R.id.btnLicenca));

        // A new dialog, because the earlier ones were closed by their positive button.
        openDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());
    }

    @Test
    public void licenceLinkIsRefusedAtStartAndWhileRunning() throws Exception {
        AppHarness.useStorage(tmp.newFolder("storage"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fioka://licenca/ABC"));
        // setup() takes the activity through create, start and resume, so the link in the launch
        // intent is handled before the first check.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertRefused(controller.get(), 1);
        // newIntent hands the link to the already running activity; after idling, the total must
        // reach 2.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fioka://licenca/ABC")));
        shadowOf(Looper.getMainLooper()).idle();
        assertRefused(controller.get(), 2);
    }
}
