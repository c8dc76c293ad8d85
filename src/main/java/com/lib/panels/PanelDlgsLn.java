/*
 * A LinearLayout that is vertical by default, unlike its base class, and otherwise behaves as one.
 */
package com.lib.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Vertical panel that holds the content of the app's dialogs
public class PanelDlgsLn extends LinearLayout {

    public PanelDlgsLn(Context context) {
        this(context, null);
    }

    public PanelDlgsLn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelDlgsLn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An android:orientation in the layout XML wins. Vertical is forced only when none is
        // given or the view is built in code.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null)
            setOrientation(VERTICAL);
    }
}
