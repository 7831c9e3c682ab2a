/*
 * Posted by ListTagView 50 ms after editing ends; run reads the name view's width, drops the value
 * and changes no state.
 */
package com.alveren.foodtrack.view;

final class ListTagRunnable implements Runnable {
    final ListTagView listTagView;

    ListTagRunnable(ListTagView listTagView) {
        this.listTagView = listTagView;
    }

    @Override
    public final void run() {
        this.listTagView.nameView.getWidth();
    }
}
