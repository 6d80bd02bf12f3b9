/*
 * Keeps the choice list and a parallel checked array. performClick opens a dialog whose toggles
 * write straight into that array. showSelected rebuilds the joined text and swaps in a one-item
 * adapter, so the closed spinner displays that text.
 */
package com.dallerio.badboy.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tianjiandao.android.R;

/**
 * A spinner that picks several items: a tap opens a multi-choice dialog, and the selected item
 * is the chosen names joined by ", " ("" when none).
 */
public class MySpinner extends Spinner {
	private String[] items = new String[0];
	private boolean[] checked = new boolean[0];
	private String selected = "";

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		showSelected();
	}

	public void setItems(String[] items) {
		this.items = items;
		// A new list clears every check and keeps checked the same length as items.
		this.checked = new boolean[items.length];
		showSelected();
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK refreshes the text; toggles made before the dialog closes
						// another way stay in checked and show at the next OK.
						showSelected();
					}
				}).show();
		return true;
	}

	@Override
	public Object getSelectedItem() {
		return selected;
	}

	private void showSelected() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (checked[i]) {
				// The separator goes before every name but the first, e.g. checks on A and C give
				// "A, C".
				names.append(names.length() == 0 ? "" : ", ").append(items[i]);
			}
		}
		selected = names.toString();
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[] { selected }));
	}
}
