/*
 * Message bar placed at the bottom of the activity's content view. show hops to the UI thread, and
 * build replaces any bar this instance already shows. A tap on the bar or its button removes it
 * once and then calls the listener; with timeout a delayed task removes it unless a newer bar has
 * replaced it.
 */
package com.fendanex.Other;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the activity's content with a text and a button; a tap hides it and calls
 * the listener. With timeout it hides by itself after a few seconds. show() works from any thread.
 */
public class MessageBar {

	/**
	 * Milliseconds before a timed bar hides.
	 */
	private static final long TIMEOUT = 4000;

	public interface OnMessageClickListener {
		void onMessageClick();
	}

	private final Activity activity;
	private final boolean timeout;
	/**
	 * The bar now shown, or null when none is.
	 */
	private LinearLayout bar;

	public MessageBar(Activity activity, boolean timeout) {
		this.activity = activity;
		this.timeout = timeout;
	}

	public void show(String message) {
		show(message, null, -1, null);
	}

	public void show(String message, String button, int icon) {
		show(message, button, icon, null);
	}

	/** icon: a drawable id shown beside the button word, -1 for none. */
	public void show(final String message, final String button, final int icon, final OnMessageClickListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or empty button word becomes "OK".
				build(message, button == null || button.length() == 0 ? "OK" : button, icon, listener);
			}
		});
	}

	private void build(String message, String button, int icon, final OnMessageClickListener listener) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null)
			return;
		// Removes this instance's earlier bar, so each show replaces rather than stacks.
		hide();
		// 12 dp in pixels; at density 2 this is 24, and the other sides get half of that.
		int pad = dips(12);
		bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xE0222222);
		bar.setPadding(pad, pad / 2, pad / 2, pad / 2);

		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setText(message);
		// Width 0 with weight 1 lets the text take the room the button leaves.
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button ok = new Button(activity);
		ok.setText(button);
		ok.setTextColor(Color.WHITE);
		ok.setBackgroundColor(Color.TRANSPARENT);
		// Only a positive id sets an icon, so -1 or 0 shows none.
		if (icon > 0)
			ok.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		bar.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View.OnClickListener tap = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// once only: the bar is gone after the first tap
				if (bar == null)
					return;
				hide();
				if (listener != null)
					listener.onMessageClick();
			}
		};
		ok.setOnClickListener(tap);
		// The same handler serves the whole bar and the button.
		bar.setOnClickListener(tap);

		content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		if (timeout) {
			// Captured so the timeout hides only this bar, not one shown by a later call.
			final LinearLayout shown = bar;
			bar.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (bar == shown)
						hide();
				}
			}, TIMEOUT);
		}
	}

	private void hide() {
		if (bar != null && bar.getParent() instanceof ViewGroup)
			((ViewGroup) bar.getParent()).removeView(bar);
		bar = null;
	}

	private int dips(int d) {
		// Rounds to the nearest pixel: 12 at density 1.5 gives 18.5, which truncates to 18.
		return (int) (d * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
