/* Stand-in for the APM agent (not served by any registry): passes straight through to the real call. */
package com.richapm.agent.android.instrumentation;

import android.view.MotionEvent;
import android.view.View;

public class EventTrace {
    public static void onClickEvent(View view) {
    }

    public static void onTouchEvent(View view, MotionEvent event) {
    }
}
