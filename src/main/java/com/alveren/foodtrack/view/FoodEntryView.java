/*
 * Tag view for one food entry, pairing a name autocomplete fed by a cursor adapter with a quantity
 * autocomplete. setFoodItem locks the name field, loads the food's nutrition from
 * FoodTrackDatabase and fills the quantity dropdown with one, two and three servings. Once a
 * portion is settled, setCalorieFatValues scales calories and fats, and finishEditing moves the
 * tag from MODE_EDIT to MODE_VIEW. The helper listeners and tasks in this package reach back into
 * its package-private fields, and a TagListener, when set, hears of first layout, edit finish,
 * selection, action bar changes and dismissal.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.Nutrition;
import com.alveren.foodtrack.database.SpinnerItem;
import com.alveren.foodtrack.input.KeyEventListener;
import com.alveren.foodtrack.input.TouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class FoodEntryView extends RelativeLayout {
	public static final String TAG = FoodEntryView.class.getSimpleName();

	/**
	 * mode is MODE_EDIT while the fields take input and MODE_VIEW once editing has finished;
	 * FoodEntryKeyListener branches Back on it.
	 */
	protected static final int MODE_EDIT = 1;
	protected static final int MODE_VIEW = 2;
	protected static final int TYPE_IMAGE = 1;
	protected static final int TYPE_LIST = 3;

	String label;
	SpinnerItem foodItem;
	protected Context context;
	TagListener eventListener;
	protected TouchListener interceptListener;
	protected int maxNameWidth, minNameWidth;
	/**
	 * Maps quantity label to portion size; set by QuantityEditorActionListener and read by
	 * revertEdit with selectedUnit as the key.
	 */
	HashMap quantityMap;
	boolean touchEnabled = true;
	/**
	 * Guards onLayout so onTagEdited fires on the first layout only.
	 */
	private boolean layoutDone;

	protected int mode, type;
	protected CustomAutoCompleteTextView qtyView;

	protected double calories, fats, portionSize;
	protected String selectedUnit;
	protected View rmvBtn;
	protected Nutrition nutritionItem;
	private FoodSuggestionAdapter adapter;
	protected boolean readOnly = false;
	private SpinnerItem pendingFoodItem;
	private Nutrition pendingNutritionItem;

	public void setOnInterceptListener(TouchListener interceptTouchHandler) {
		interceptListener = interceptTouchHandler;
	}

	public void setEventListener(TagListener eventListener) {
		this.eventListener = eventListener;
	}

	public TagListener getEventListener() {
		return eventListener;
	}

	/**
	 * Clearing the adapter first keeps the setText below from filtering and opening the suggestion
	 * list; the cast gives null a type that meets setAdapter's bound.
	 */
	public void setFoodItem(SpinnerItem item) {
		foodItem = item;
		nameView.setAdapter((CursorAdapter)null);
		nameView.setText(foodItem.getLabel());
		setupQuantityDropdown();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Scales per-serving calories by portion over serving size: 200 kcal per 100 g serving with a
	 * 150 g portion gives 200 * 1.5 = 300.
	 */
	public double getCalories() {
		return nutritionItem.calories * (portionSize / nutritionItem.servingSize);
	}

	public double getFats() {
		return nutritionItem.fats * (portionSize / nutritionItem.servingSize);
	}

	public double getPortionSize() {
		return portionSize;
	}

	public SpinnerItem getFoodItem() {
		return foodItem;
	}

	public Nutrition getNutritionItem() {
		return nutritionItem;
	}

	public String getSelectedUnit() {
		return selectedUnit;
	}

	/**
	 * The keyboard is hidden before removal because hideKeyboard needs this view's window token,
	 * which a detached view no longer has.
	 */
	public final void dismiss() {
		hideKeyboard();
		((ViewGroup)getParent()).removeView(this);
		if (eventListener != null)
			eventListener.onTagDismissed(this);
	}

	public CustomAutoCompleteTextView nameView;
	private KeyEventListener keyPreImeListener = new FoodEntryKeyListener(this);

	public FoodEntryView(Context context, TagListener eventListener, FoodSuggestionAdapter adapter) {
		super(context);
		this.eventListener = eventListener;
		this.context = context;
		this.adapter = adapter;
		if (this instanceof ListTagView) {
			type = TYPE_LIST;
		}
		else if (this instanceof ImageTagView) {
			type = TYPE_IMAGE;
		}
		initViews();
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// onTagEdited fires once, on the first layout after the tag is placed, and never for
		// read-only tags.
		if (!layoutDone) {
			layoutDone = true;
			if (eventListener != null && !readOnly)
				eventListener.onTagEdited(this);
		}
		super.onLayout(changed, l, t, r, b);
	}

	protected void initViews() {
		final Resources resources = context.getResources();
		minNameWidth = resources.getDimensionPixelSize(R.dimen.tag_name_min_width);
		maxNameWidth = resources.getDimensionPixelSize(R.dimen.tag_name_max_width);

		// findViewById searches this view's children, so atvName, atvQuantity and btnRemove must
		// exist by now or the calls below throw.
		nameView = (CustomAutoCompleteTextView)findViewById(R.id.atvName);
		nameView.setMinimumWidth(minNameWidth);
		nameView.setTypeface(com.github.browep.customfonts.FontCache.getTypeface(context, getResources()
			.getString(R.string.font_bold)));

		qtyView = (CustomAutoCompleteTextView)findViewById(R.id.atvQuantity);
		// One character is enough to filter the quantity list, against two for names in
		// setItemList.
		qtyView.setThreshold(1);
		qtyView.setMinimumWidth(resources.getDimensionPixelSize(R.dimen.tag_qty_min_width));
		qtyView.setTypeface(com.github.browep.customfonts.FontCache.getTypeface(context, getResources()
			.getString(R.string.font_regular)));
		qtyView.setFocusable(false);
		qtyView.setFocusableInTouchMode(false);

		rmvBtn = findViewById(R.id.btnRemove);

		// Read-only tags start in MODE_VIEW with their fields disabled; editable ones focus the
		// name field and show the keyboard through a task posted 50 ms later.
		if (readOnly) {
			mode = MODE_VIEW;
			setEditViewsEnabled(false);
		}
		else {
			mode = MODE_EDIT;
			nameView.postDelayed(new ShowKeyboardTask(this, nameView), 50);
		}
		setItemList(adapter);
	}

	private void setItemList(CursorAdapter adapter) {
		nameView.setAdapter(adapter);
		nameView.setThreshold(2);
		// Listeners are attached only once: a set item-click listener marks an earlier call, and
		// skipping avoids a second TextWatcher, since addTextChangedListener adds rather than
		// replaces.
		if (nameView.getOnItemClickListener() == null) {
			nameView.setOnKeyPreImeListener(keyPreImeListener);
			nameView.setOnClickListener(new NameClickListener(this));
			nameView.setOnItemClickListener(new CursorItemClickListener(this));
			nameView.setOnFocusChangeListener(new NameFocusListener(this));
			nameView.addTextChangedListener(new NameTextWatcher(this));
			nameView.setOnEditorActionListener(new NameEditorActionListener(this));
		}
	}

	protected void onQueryChanged(String query) {}

	protected void setupQuantityDropdown() {
		nameView.setClickable(false);
		nameView.setFocusable(false);
		nameView.setFocusableInTouchMode(false);
		nameView.setEnabled(false);
		hideKeyboard();
		// Nutrition is read by the food's id; its serving size and unit become the base for the
		// portion choices.
		nutritionItem =
			FoodTrackDatabase.getInstance(context.getApplicationContext()).getNutritionItem(foodItem.getId());
		final double basePortionSize = nutritionItem.servingSize;
		final String baseUnit = nutritionItem.servingUnit;

		final HashMap quantityMap = new HashMap();
		// Keys are labels for 1, 2 and 3 servings and values the portion: a 100 g serving gives
		// 100, 200 and 300. Labels that formatPortion renders alike collapse into one entry.
		for (int i = 1; i <= 3; i++) {
			quantityMap.put(FoodUtils.formatPortion(basePortionSize, i, baseUnit), i * basePortionSize);
		}

		ArrayList items = new ArrayList(quantityMap.keySet());
		// Sorted by the labels' string order, not by amount; QuantityEditorActionListener takes
		// the first label as the Done default.
		Collections.sort(items);

		// TYPE_NULL blocks typing, so the quantity can only be picked from the list.
		qtyView.setInputType(InputType.TYPE_NULL);
		qtyView.setText("");
		ArrayAdapter adapter =
			new ArrayAdapter(context, R.layout.tag_dropdown_item, R.id.itemName, items);
		qtyView.setAdapter(adapter);
		qtyView.setOnKeyPreImeListener(keyPreImeListener);
		qtyView.setOnClickListener(new QuantityClickListener(this));
		qtyView.setOnItemClickListener(new FoodItemClickListener(this, quantityMap));
		qtyView.setOnFocusChangeListener(new QuantityFocusListener(this));
		qtyView.setOnEditorActionListener(new QuantityEditorActionListener(this, quantityMap, items));
		// ShowQuantityDropdownTask makes the field visible, focuses it and opens the list after
		// 300 ms.
		qtyView.postDelayed(new ShowQuantityDropdownTask(this), 300);
	}

	protected void setQuantityText(double portionSize) {}

	protected final String formatQuantity(double portionSize) {
		return FoodUtils.formatPortion(portionSize, 1, FoodUtils.toPortionCode(nutritionItem.servingUnit));
	}

	/**
	 * Stores values scaled as getCalories does, then finishes editing, so any caller that sets a
	 * portion through here also ends the edit.
	 */
	final void setCalorieFatValues(double portionSize) {
		calories = nutritionItem.calories * (portionSize / nutritionItem.servingSize);
		fats = nutritionItem.fats * (portionSize / nutritionItem.servingSize);
		finishEditing();
	}

	public void finishEditing() {
		mode = MODE_VIEW;
		hideKeyboard();
		setEditViewsEnabled(false);
		setHapticFeedbackEnabled(true);
		nameView.setLongClickable(true);
		qtyView.setLongClickable(true);
		if (eventListener != null)
			eventListener.onTagEditFinished(this);
	}

	public void setActionBarVisibility(boolean visible) {
		// The remove button has a click listener only while it is visible; hiding it drops the
		// handler.
		rmvBtn.setVisibility(visible ? VISIBLE : GONE);
		if (visible) {
			rmvBtn.setOnClickListener(new RemoveClickListener(this));
		}
		else {
			rmvBtn.setOnClickListener(null);
		}
		if (eventListener != null)
			eventListener.onTagFocusChanged(this, visible);
	}

	public void select() {
		setSelected(true);
		if (eventListener != null) {
			eventListener.onTagSelected(this);
		}
	}

	public void deselect() {
		setSelected(false);
		setActionBarVisibility(false);
	}

	public final boolean isActionBarShown() {
		// isShown also needs every ancestor visible and a parent present, so a detached tag
		// reports false.
		return rmvBtn.isShown();
	}

	public final void revertEdit() {
		foodItem = pendingFoodItem;
		nutritionItem = pendingNutritionItem;
		pendingFoodItem = null;
		pendingNutritionItem = null;
		// Clearing and then appending leaves the cursor after the restored name.
		nameView.setText("");
		nameView.append(foodItem.toString());
		// The unboxing throws when quantityMap has no entry for selectedUnit, so both must have
		// been set, as QuantityEditorActionListener does.
		portionSize = ((Double)quantityMap.get(selectedUnit)).doubleValue();
		setQuantityText(portionSize);
		if (!qtyView.isShown())
			qtyView.setVisibility(VISIBLE);
		setCalorieFatValues(portionSize);
	}

	public final void showSuggestions() {
		// Name suggestions win while that field has focus and at least two characters; otherwise
		// the quantity list opens if that field is visible.
		if (nameView.hasFocus() && nameView.enoughToFilter())
			nameView.showDropDown();
		else if (qtyView.isShown())
			qtyView.showDropDown();
	}

	private void setEditViewsEnabled(boolean enabled) {
		// Only direct AutoCompleteTextView children change; fields nested deeper are left as they
		// are.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AutoCompleteTextView) {
				child.setFocusable(enabled);
				child.setFocusableInTouchMode(enabled);
				child.setClickable(enabled);
				child.setEnabled(enabled);
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
