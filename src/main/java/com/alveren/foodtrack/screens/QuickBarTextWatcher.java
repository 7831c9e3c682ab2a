/*
 * Records each change of the quick bar text in HomeFragment.newItemText, which prefills the new
 * item dialog.
 */
package com.alveren.foodtrack.screens;

import android.text.Editable;
import android.text.TextWatcher;

final class QuickBarTextWatcher implements TextWatcher {
    final HomeFragment home;

    QuickBarTextWatcher(HomeFragment home) {
        this.home = home;
    }

    public void afterTextChanged (Editable s) {
        // Text equal to "ZZNew Item" leaves newItemText unchanged; any other text, empty text
        // included, replaces it.
        if (s.toString().equals("ZZNew Item")) {

        } else {
            home.newItemText = s.toString();
        }
    }

    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged (CharSequence s, int start, int before, int count) {
    }
}
