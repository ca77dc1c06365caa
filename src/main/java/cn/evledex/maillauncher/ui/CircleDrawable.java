/*
 * Draws a filled, anti-aliased circle of one color whose diameter equals size, which is also the
 * intrinsic width and height, so a view wrapping its content sizes itself to the circle.
 */
package cn.evledex.maillauncher.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
	private Paint paint;
	private int color;
	private int size;
	
	public CircleDrawable(int color, int size) {
		super();
		this.color = color;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		this.size = size;
	}
	

	@Override
	public void draw(Canvas canvas) {
        // 以尺寸的一半为圆心和半径画圆
        canvas.drawCircle(size / 2, size / 2, size / 2, paint );  
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	
	
	// 设置这个区域的大小--androId系统中是以“包裹内容”来设置区域的  
    @Override
    public int getIntrinsicWidth(){  
        return size;  
    }  
    @Override
    public int getIntrinsicHeight(){  
        return size;  
    } 

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because everything outside the circle is transparent, and alpha
		// can be lowered.
		return PixelFormat.TRANSLUCENT;
	}

}
