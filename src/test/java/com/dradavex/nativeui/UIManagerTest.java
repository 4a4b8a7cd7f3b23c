/*
 * Checks that UIManager.ShowInputField opens a dialog with the given prompt and button labels and
 * reports the outcome through an InputCallback: the positive button passes the typed text and the
 * negative button cancels. Each show builds a fresh activity, and the shared results list records
 * every callback in order, so one assertion can check the whole sequence.
 */
package com.dradavex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIManagerTest {
    /**
     * Collects outcomes across all dialogs of a test. The prefixes keep a confirm with empty text
     * ("confirm:") distinct from a cancel.
     */
    private final List<String> results = new ArrayList<>();
    private final InputCallback callback = new InputCallback() {
        public void onConfirm(String string) { results.add("confirm:" + string); }
        public void onCancel() { results.add("cancel"); }
    };

    private AlertDialog show() {
        UIManager.Init(Robolectric.buildActivity(Activity.class).setup().get());
        new UIManager().ShowInputField("Your name?", "OK", "Cancel", callback);
        // Robolectric keeps only the most recent dialog, so this must run right after
        // ShowInputField and before any other dialog opens.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your name?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the dismissal that the click leaves queued, so the dialog
        // can then be checked as closed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okGivesTypedTextAndCancelCancels() {
        AlertDialog dialog = show();
        ((EditText) shadowOf(dialog).getView()).setText("Ada");
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // A second dialog confirmed without typing yields "confirm:" with no text, which shows the
        // field starts empty.
        click(show(), DialogInterface.BUTTON_POSITIVE);
        click(show(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("confirm:Ada", "confirm:", "cancel"), results);
    }
}
