/*
 * Builds launcher shortcut requests for the app's main activity, and reads or rewrites the
 * launcher's favorites rows whose title equals the app name. addShortcut draws a badged icon
 * through generatorContactCountIcon and sends it in an install broadcast. delShortcut sends an
 * uninstall broadcast built from the same name and launch component, so the two methods must build
 * these values the same way. hasShortcut and updateShortcut query the launcher content provider
 * directly, and the provider authority depends on the SDK level. Every method is static and keeps
 * no state between calls.
 */
package cn.evledex.maillauncher.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;

import com.richapm.agent.android.instrumentation.BitmapFactoryInstrumentation;

import mail139.launcher.R;

public class Shortcut {

	/**
	 * res is a drawable resource id and count is the number drawn on the badge; the shortcut
	 * launches "<package>.MainActivity", so that activity must exist under exactly that name in
	 * the root package.
	 */
	public static void addShortcut(Context context, int res, int count){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		
		// 快捷方式名称  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));  
		   
		// A false "duplicate" extra asks the launcher not to add a second icon under the same
		// name.
		shortcut.putExtra("duplicate", false); // 不允许重复创建  
		ComponentName comp = new ComponentName(context.getPackageName(), context
				.getPackageName()+ ".MainActivity");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
	
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, generatorContactCountIcon(context, res, count)); 
		   
		context.sendBroadcast(shortcut);
	}
	
	public static void delShortcut(Context context) {  
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
		// 快捷方式名称  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// The name and the component here must equal the ones addShortcut sends, because the
		// uninstall request names the shortcut by these values.
		String launchClass = context.getPackageName() + ".MainActivity";
		ComponentName comp = new ComponentName(context.getPackageName(), launchClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		context.sendBroadcast(shortcut);
	}
	
	/**
	 * @param context （判断快捷方式是否存在）
	 * @return
	 */
	public static boolean hasShortcut(Context context)
	{
	    // The flag stays false when the query throws, returns null or finds no row, so a failed
	    // lookup is reported as "no shortcut".
	    boolean hasInstalled = false;
	    ContentResolver cr = context.getContentResolver();

	    String launcherContentUri = "com.android.launcher.settings";
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	    {
	        launcherContentUri = "com.android.launcher2.settings";
	    }
	    // A non-null authority from PackageUtils replaces the default. On null, the code repeats
	    // the SDK-based choice: launcher2 from FROYO on, otherwise launcher.
	    String auth = PackageUtils.getInstance(context).getLauncherDBAuthority();
	    if(auth == null){
	    	 launcherContentUri = "com.android.launcher.settings";
	    	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	    	 {
	    		 launcherContentUri = "com.android.launcher2.settings";
	    	 }
	    }
	    else{
	    	launcherContentUri = auth;
	    }
	    Uri CONTENT_URI = Uri.parse("content://" + launcherContentUri + "/favorites?notify=true");
	    Cursor c = null;
	    try
	    {
	        // Rows are matched on the title column only; the title must equal the app name.
	        c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { context.getString(R.string.app_name) }, null);
	        if (c!=null&&c.getCount() > 0)
	        {
	            hasInstalled = true;
	        }
	    }
	    catch (Exception e)
	    {
	        // Any exception from the query is printed and swallowed, and the method then returns
	        // false.
	        e.printStackTrace();
	    }
	    finally
	    {
	        if (c!=null)
	        {
	            c.close();
	        }
	    }
	    return hasInstalled;
	}
	/**
	 * val is a drawable name, stored as "<package>:drawable/<val>" in iconResource. Unlike
	 * hasShortcut, this method always uses the SDK-based authority and ignores PackageUtils. Any
	 * exception is printed and ignored.
	 */
	public static void updateShortcut(Context context, String val){
		try{
			ContentResolver cr = context.getContentResolver();  
	
		    String launcherContentUri = "com.android.launcher.settings";  
		    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)  
		    {  
		        launcherContentUri = "com.android.launcher2.settings";  
		    }  
		    Uri CONTENT_URI = Uri.parse("content://" + launcherContentUri + "/favorites?notify=true");  
		      
		    ContentValues values = new ContentValues();  
		    values.put("iconResource", context.getPackageName()+":drawable/" + val);  
		  
		    String where = "title=?";  
		  
		    cr.update(CONTENT_URI, values, where, new String[] { context.getString(R.string.app_name) });  
		}
		catch (Exception e)  
		{  
		    e.printStackTrace();  
		}
		
	}

	/**
	 * 生成带数字角标的应用图标Bitmap
	 * 
	 * @param res
	 *            应用图标
	 * @param number
	 *            角标数字
	 * @return
	 */
	public static Bitmap generatorContactCountIcon(Context context, int res,
			int number) {
		// 初始化画布
		Bitmap iconBitmap = BitmapFactoryInstrumentation.decodeResource(
				context.getResources(), res);
		// The result is an iconSize-square ARGB bitmap; the source icon is stretched to fill it
		// whatever its own aspect ratio.
		int iconSize = (int) context.getResources().getDimension(
				android.R.dimen.app_icon_size);
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);
		// 拷贝图片
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(iconBitmap, src, dst, iconPaint);
		// 启用抗锯齿和使用设备的文本字距
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.RED);
		// Integer division happens before the sp conversion: iconSize 72 gives 12, which is then
		// scaled by density and font scale into px. px serves as both the text size and the
		// baseline y, which puts the number near the top edge.
		float size = iconSize / 6;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				context.getResources().getDisplayMetrics());
		float textpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				1.0F, context.getResources().getDisplayMetrics());
		countPaint.setTextSize(px);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 计算文字宽度
		String text = String.valueOf(number);
		// Large numbers are not clamped; 1500 becomes "1500+", so the badge keeps every digit.
		if (number > 999) {
			text += "+";
		}
		// px / textpx cancels the sp scaling and leaves iconSize / 6 per character, "+" included.
		// For example, iconSize 72 and number 25 give an offset of 12 * 2 = 24, so the text starts
		// at x = 48.
		int offset = (int) (px / textpx)
				* text.length();
		canvas.drawText(text, iconSize - offset, px, countPaint);
		return contactIcon;
	}

}
