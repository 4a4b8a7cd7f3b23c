/*
 * Receives the outcome of a text input dialog: the entered text on confirm, or a call without a
 * value on cancel.
 */
package com.dradavex.nativeui;

public interface InputCallback
{
    public void onConfirm(String string);
    public void onCancel();
}
