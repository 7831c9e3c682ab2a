/*
 * Opens the name suggestion dropdown when NameFocusListener's 400 ms delay ends, reaching the tag
 * view through the listener.
 */
package com.alveren.foodtrack.view;

final class ShowDropDownRunnable implements Runnable {
    final NameFocusListener listener;

    ShowDropDownRunnable(NameFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.tagView.nameView.showDropDown();
    }
}
