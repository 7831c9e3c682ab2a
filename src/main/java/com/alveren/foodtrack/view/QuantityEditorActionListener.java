/*
 * Done on the quantity field commits the first sorted label as the portion without a pick from the
 * list, scaling nutrition and finishing the edit.
 */
package com.alveren.foodtrack.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

final class QuantityEditorActionListener implements TextView.OnEditorActionListener {
	final FoodEntryView owner;
	private final HashMap quantities;
	private final ArrayList items;

	QuantityEditorActionListener(FoodEntryView view, HashMap quantities, ArrayList items) {
		owner = view;
		this.quantities = quantities;
		this.items = items;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// quantityMap and selectedUnit are stored for revertEdit; setQuantityText runs after
			// setCalorieFatValues has already ended the edit.
			owner.quantityMap = quantities;
			owner.selectedUnit = (String)items.get(0);
			owner.portionSize = ((Double)quantities.get(owner.selectedUnit)).doubleValue();
			owner.setCalorieFatValues(owner.portionSize);
			owner.setQuantityText(owner.portionSize);
			return true;
		}
		return false;
	}
}
