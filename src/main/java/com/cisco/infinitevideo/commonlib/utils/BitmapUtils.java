/*
 * Blurs bitmaps with RenderScript's intrinsic blur and writes bitmaps to disk as JPEG. The blur
 * reuses one RenderScript context and one blur script kept in static fields. Both are created on
 * first use from the context given to init, so init must run before the first gaussianBlur call.
 */
package com.cisco.infinitevideo.commonlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper class for blurring a Bitmap and saving it to a file
 */
public class BitmapUtils
{
    /**
     * Set by init, and the only context used to create the RenderScript instance.
     */
    private static Context appContext;
    private static ScriptIntrinsicBlur blurScript;
    private static RenderScript rs;

    public static void init(Context appContext)
    {
        BitmapUtils.appContext = appContext;
    }
    
    public static Bitmap gaussianBlur(Context context, Bitmap input, float radius) 
    {
        // Works on a mutable ARGB_8888 copy, which matches the U8_4 element the script is built
        // for, so the caller's bitmap is left untouched and the copy is what gets returned.
        Bitmap orig = input.copy(Bitmap.Config.ARGB_8888, true);
        if ((blurScript == null) || (rs == null)) { // created once and reused
            rs = RenderScript.create(appContext);
            blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        }
        Allocation inputAll = Allocation.createFromBitmap(rs, orig, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation has the same type and size as the input, so copyTo can write the
        // result straight back into the copy.
        Allocation outputAll = Allocation.createTyped(rs, inputAll.getType());

        blurScript.setRadius(radius);
        blurScript.setInput(inputAll);
        blurScript.forEach(outputAll);
        outputAll.copyTo(orig);

        inputAll.destroy();
        outputAll.destroy();
        return orig;
    }

    /**
     * Saves the bitmap as a JPEG file; the file is deleted if saving fails.
     */
	public static void save(File file, Bitmap bitmap)
    {
	    OutputStream fOut = null;
	    try 
	    {
	        file.createNewFile();
	        fOut = new FileOutputStream(file);

	        // 100 means no compression, the lower you go, the stronger the compression
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	        fOut.flush();
	        fOut.close();
	    }
	    catch (Exception e)
	    {
	        Log.e(BitmapUtils.class.getName(), "save()", e);
	        try
			{
				if (fOut != null)
				{
					fOut.close();
				}
				// Deleting here removes a partial or empty file left behind by createNewFile or
				// the failed write.
				file.delete();
			}
			catch (IOException e2)
			{
				Log.e(BitmapUtils.class.getName(), "save() exception handler", e2);
			}
	    }
    }

}
