/*
 * Checks that a first start shows the agreement, saves its acceptance in preferences and then
 * shows the tutorial, and that a later start skips the agreement.
 */
package com.mivivel.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.mivivel.R;
import com.mivivel.business.main.gettutorial.GetTutorialDialog;
import com.mivivel.dialog.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForTheAgreementOnceThenShowsTheTutorial() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);

        agreement.findViewById(R.id.tv_agreement_done).performClick();
        // The tutorial follows through work posted to the main looper, so that work is run before
        // the check.
        ShadowLooper.idleMainLooper();

        Context context = RuntimeEnvironment.getApplication();
        // Acceptance is stored as 1 under the key as in the Agreement preferences, which the
        // second start reads.
        assertEquals(1, context.getSharedPreferences("Agreement", Context.MODE_PRIVATE).getInt("as", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetTutorialDialog);

        // Resetting drops the first start's dialogs, so the check below sees only dialogs from the
        // second start.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
    }
}
