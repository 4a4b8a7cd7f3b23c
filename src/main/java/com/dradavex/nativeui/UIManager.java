/*
 * Shows a modal text-entry dialog on the activity stored by the static Init, which must run before
 * ShowInputField. The callback gets the typed text from the positive button or a cancel from the
 * negative one.
 */
package com.dradavex.nativeui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class UIManager
{
  private static Activity unityActivity;

  public static void Init(Activity unityActivity)
  {
    UIManager.unityActivity = unityActivity;
  }

  public void ShowInputField(final String title, final String positiveButtonText, final String negativeButtonText, final InputCallback callback)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
    builder.setMessage(title);

    final EditText input = new EditText(unityActivity);
    input.setInputType(InputType.TYPE_CLASS_TEXT);

    builder.setView(input);
    // Dismissing by the back key closes the dialog without reaching either callback method.
    builder.setCancelable(true);
    builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The callback runs before the dialog is closed, and it is given the text as typed,
        // possibly empty.
        callback.onConfirm(input.getText().toString());
        dialog.cancel();
      }
    });
    builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
        dialog.cancel();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }
}
