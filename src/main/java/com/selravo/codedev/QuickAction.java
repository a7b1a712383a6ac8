/*
 * Builds a fresh vertical list of text rows each time show is called, one row per added ActionItem
 * with its icon on the left, wraps it in a focusable PopupWindow and drops it below the anchor.
 * Items and the listener must be set before show, because the rows are made only there.
 */
package com.selravo.codedev;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup list of action items, each with its icon and title, shown under an anchor view. A tap
 * reports the item's position, in addActionItem order, to the listener.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private Context context;
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	PopupWindow window;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.size(); i++) {
			// A final copy of the loop index, since the click listener needs a fixed position.
			final int pos = i;
			TextView row = new TextView(context);
			row.setText(items.get(i).title);
			row.setTextColor(Color.BLACK);
			row.setCompoundDrawablesWithIntrinsicBounds(items.get(i).icon, null, null, null);
			row.setCompoundDrawablePadding(8);
			row.setPadding(8, 8, 8, 8);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing before the callback closes the menu even when the listener opens
					// another screen.
					window.dismiss();
					if (listener != null) {
						listener.onItemClick(pos);
					}
				}
			});
			list.addView(row);
		}
		// window is assigned before any row can be clicked, so the row handlers dismiss this
		// popup; the last argument makes it focusable.
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.showAsDropDown(anchor);
	}
}
