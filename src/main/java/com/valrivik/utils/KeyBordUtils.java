/*
 * Shows, hides or toggles the on-screen keyboard for an Activity through the InputMethodManager
 * system service. hideSoftKeyboard hides it for the window of the currently focused view. show and
 * hide each call toggleSoftInput with a different pair of flags, and toggle picks between them
 * based on the manager's isActive state.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyBordUtils {
    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so the method does nothing
        // instead of throwing.
        if (activity != null && activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void show(Activity activity) {

        // Unlike hideSoftKeyboard, this method does not check activity for null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hide(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void toggle(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive()) {
                hide(activity);
            } else {
                show(activity);
            }
        }
    }
}
