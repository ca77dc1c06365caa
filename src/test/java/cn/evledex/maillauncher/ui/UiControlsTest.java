/*
 * Checks three UI pieces hosted by a FoldersManageActivity: the loading dialog's text and cancel
 * behaviour, when the photo popup closes, and the pixels CircleDrawable paints. Native graphics
 * mode makes drawing into a Bitmap produce real pixels for getPixel.
 */
package cn.evledex.maillauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.evledex.maillauncher.activity.FoldersManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mail139.launcher.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiControlsTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FoldersManageActivity.class).setup().get();
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        LoadingDialog dialog = new LoadingDialog(activity, "正在登录...");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("正在登录...", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The dialog built with a message must not be cancelable.
        assertFalse(shadowOf(dialog).isCancelable());

        LoadingDialog plain = new LoadingDialog(activity);
        plain.setTitle("正在加载");
        // Without a message, setTitle sets the dialog's own title.
        assertEquals("正在加载", shadowOf(plain).getTitle().toString());
    }

    private TakePhotoPopupWindow shownPopup() {
        TakePhotoPopupWindow popup = new TakePhotoPopupWindow(activity, v -> { });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View content = popup.getContentView();
        // The content is measured and laid out at exactly 480 by 800, so the touch coordinates
        // below fall on laid-out child views.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        return popup;
    }

    private static void touchUp(View view, int y) {
        // Only an ACTION_UP at x 10 is sent, with zero times and meta state, so the popup has to
        // act on the up event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void popupClosesOnCancelOrATouchAboveItsContent() {
        TakePhotoPopupWindow popup = shownPopup();
        // y 799, at the bottom of the 800-pixel content, is expected to keep the popup open, while
        // y 10, near the top, is expected to close it.
        touchUp(popup.getContentView(), 799);
        assertTrue("a touch on the content keeps it", popup.isShowing());
        touchUp(popup.getContentView(), 10);
        assertFalse(popup.isShowing());

        // A fresh popup is shown because the one above is already closed.
        popup = shownPopup();
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void circleDrawableIsASizedCircle() {
        CircleDrawable circle = new CircleDrawable(Color.RED, 20);
        assertEquals(20, circle.getIntrinsicWidth());
        assertEquals(20, circle.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        // On a 20-pixel circle the centre at 10,10 is painted red, while the corner at 0,0 lies
        // outside and stays transparent 0.
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        assertEquals(0, bitmap.getPixel(0, 0));
    }
}
