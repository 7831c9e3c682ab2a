package com.alveren.foodtrack.view;

/**
 * Callbacks through which a FoodEntryView reports dismissal, selection, a request for a new item,
 * edits, focus and the end of editing.
 */
public interface TagListener {

    void onTagDismissed(FoodEntryView tag);

    void onTagSelected(FoodEntryView tag);

    void onNewItemRequested(FoodEntryView tag);

    void onTagEdited(FoodEntryView tag);

    void onTagFocusChanged(FoodEntryView tag, boolean hasFocus);

    void onTagEditFinished(FoodEntryView tag);

}
