package com.alveren.foodtrack.view;

/**
 * Callbacks through which a FoodEntryView reports clicks, drags, drops, edits, focus and removal.
 */
public interface TagListener {

    void onTagClicked(FoodEntryView tag);

    void onTagDragged(FoodEntryView tag);

    void onTagDropped(FoodEntryView tag);

    void onTagEdited(FoodEntryView tag);

    void onTagFocusChanged(FoodEntryView tag, boolean hasFocus);

    void onTagRemoved(FoodEntryView tag);

}
