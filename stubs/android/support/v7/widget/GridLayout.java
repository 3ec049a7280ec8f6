// Stand-in for the support library's android.support.v7.widget.GridLayout: hands everything on to
// the platform android.widget.GridLayout (HORIZONTAL, UNDEFINED, setOrientation, setColumnCount,
// setRowCount and spec(int, int) are inherited).
package android.support.v7.widget;

import android.content.Context;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context) {
		super(context);
	}

	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
		public LayoutParams() {
			super();
		}
	}
}
