/*
 * Static helpers for common Android chores: time formatting, toasts and dialogs, debug logging
 * tagged "cncDroid" with the caller's class and method, view lookups, screen metrics, broadcasts,
 * keyboard control and file handling in the external files directory. The class holds no fields,
 * so every method works only on the Context, Activity, View or values passed in. Several build on
 * each other: the logging overloads funnel into log(String), getFilePath builds on
 * getExternalFilesPath, and copyAssets writes the bundled "samples" assets to those paths through
 * copyFile.
 */
package de.drarador.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Date;

// collection of static utility methods
@SuppressLint ("NewApi")
public class AndroidUtils 
{ 
    public static CharSequence getTimeString (String createdAt)
    {	
	// Short form for display, such as "05 Mar, 14:30" in the device's local time.
	return getFormattedTimeString (createdAt, "%d %b, %H:%M");
    }
    
    public static String getFullTimeString (String createdAt)
    {
	return getFormattedTimeString (createdAt, "%d.%m.%Y, %H:%M");
    }
    
    // createdAt is an RFC 3339 timestamp read as UTC, converted to the device's current time zone,
    // then rendered with strftime-style codes; a null input yields "(?)" instead of a time.
    public static String getFormattedTimeString (String createdAt, String format)
    {
	String result;
	
	if (createdAt == null)
	    result = "(?)";
	else
	{
	    Time time = new Time ("UTC");
	    time.parse3339 (createdAt);
	    time.switchTimezone (Time.getCurrentTimezone());   	
	    // Concatenating with "" turns the formatted value into a String for the return type.
	    result = "" + time.format (format);
	}
	
	return result;
    }

    public static void alert (String message, Context context)
    {
	int duration = Toast.LENGTH_SHORT;	
	Toast toast = Toast.makeText (context, message, duration);

	toast.show();
    }
    
    public static void alert_l (String message, Context context)
    {
	int duration = Toast.LENGTH_LONG;	
	Toast toast = Toast.makeText (context, message, duration);

	toast.show();
    }
    
    public static void log (String v)
    {
	// Frame 0 of a fresh stack trace is this method, so index 1 is whoever called log, giving a
	// "Class->method" prefix without the caller passing it.
	String method_name = new Exception().getStackTrace ()[1].getMethodName ();
	String class_name = new Exception().getStackTrace ()[1].getClassName ();

	Log.d ("cncDroid", class_name + "->" + method_name + ": " + '"' + v + '"' +"\n");
    }

    public static void log (String v, Object...objects)
    {	      
	log (String.format (v, objects));
    }
    
    // getView() is null before the fragment's view exists; the View overload's null check then
    // turns the call into a no-op.
    public static void setText (int resId, String newText, Fragment f)
    {
	View v = f.getView ();
	setText (resId, newText, v);
    }
    
    // A null parent or a missing view id is silently ignored, so this is safe to call before the
    // layout is inflated.
    public static void setText (int resId, String newText, View parent)
    {
	if (parent != null)
	{
    	    TextView tv = (TextView) parent.findViewById (resId);
    	    
    	    if (tv != null)
    		    tv.setText (newText);
	}	    
    }
    
    public static void setText (int resId, String newText, Activity a)
    {
	if (a != null)
	{
    	    TextView tv = (TextView) a.findViewById (resId);
    	    
    	    if (tv != null)
    		    tv.setText (newText);
	}	    
    }
    
    public static void setImage (int resId, int imgResId, Fragment f)
    {
	View parent = f.getView ();
	setImage (resId, imgResId, parent);
    }
    
    // Unlike the setText overloads, parent is not checked, so it must be non-null here.
    public static void setImage (int resId, int imgResId, View parent)
    {
	ImageView iv = (ImageView) parent.findViewById (resId);
	
	if (iv != null)
		iv.setImageResource (imgResId);
    }

    public static boolean isNetworkAvailable (Context context) 
    {
	ConnectivityManager connectivityManager 
	      = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	// No active network at all, as in airplane mode, counts as unavailable rather than failing.
	return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false; 
    }  
    
    public static void callstack_print ()
    {
	StackTraceElement[] elems = new Exception().getStackTrace ();
	// Starts at 1 to skip this method's own frame and stops before index 10, so at most nine
	// caller frames are logged.
	for (int i = 1; i < elems.length && i < 10; i++)
	{
	    String method_name = elems [i].getMethodName ();
	    String class_name = elems [i].getClassName ();
	    log ("callstack: " + class_name + "->" + method_name +"\n");	    
	}	
    }
    
    public static void showMetrics (Activity activity)
    {
	DisplayMetrics metrics = new DisplayMetrics ();
	activity.getWindowManager().getDefaultDisplay().getMetrics (metrics);	
	
	alert ("screen density: " + metrics.densityDpi + "\nhigh=240 med=160 low=120", activity);
    }
    
    public static void alertDialog (String header, String message, Context context)
    {
	alertDialog (header, message, "OK", context);	
    }
    
    public static void alertDialog (String header, String message, String button, Context context)
    {
	new AlertDialog.Builder(context)
	.setIcon (android.R.drawable.ic_dialog_alert)
	.setTitle (header)
	.setMessage (message)
	.setCancelable (true)
	.setNeutralButton (button, new DialogInterface.OnClickListener() {
		    	// Left empty because clicking a dialog button already dismisses it; the user can
		    	// also cancel with back since the dialog is cancelable.
		    	public void onClick (DialogInterface dialog, int which) 
		    	{
		    	}
	})
	.show();
    }
    
    public static int getScreenHeight (Context context)
    {
	// The context must actually be an Activity, or this cast throws ClassCastException.
	Display display = ((Activity) context ).getWindowManager().getDefaultDisplay ();
	int value;
	
	// Before HONEYCOMB_MR2 only the getHeight call exists; later releases use getSize.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
	    value = display.getHeight ();
	else
	{
	    Point p = new Point ();
	    display.getSize (p);
	    value = p.y;
	}

	return value;
    }
    
    public static int getScreenWidth (Context context)
    {
	Display display = ((Activity) context).getWindowManager().getDefaultDisplay ();
	int value;
	
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
	    value = display.getWidth (); 
	else
	{
	    Point p = new Point ();
	    display.getSize (p);
	    value = p.x;
	}

	return value;
    }

    // The teens test must come before the last-digit tests: 112 gives 112 % 100 = 12 and so
    // "112th", while 21 falls through to "21st" and 103 to "103rd". Zero and negatives return
    // "0?".
    public static String getOrdinalNumber (int position) 
    {
	String retVal;
	
	if (position <= 0) // we don't have such position
	    retVal = "0?";
	else if (position % 100 >= 11 && position % 100 <= 13) // 11th, 12th, 13th
	    retVal = String.format ("%dth", position);
	else if (position % 10 == 1)    
	    retVal = String.format ("%dst", position);
	else if (position % 10 == 2)
	    retVal = String.format ("%dnd", position);
	else if (position % 10 == 3)
	    retVal = String.format ("%drd", position);
	else
	    retVal = String.format ("%dth", position);
	
	return retVal;
    }
    
    public static float getDensity (Context context) 
    {
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();	
	return metrics.density;
    }
    
    public static void setGrayScale (ImageView v)
    {
	ColorMatrix matrix = new ColorMatrix();
	// Saturation 0 removes all color, leaving a grayscale image; the filter replaces any filter
	// already set on the view.
	matrix.setSaturation (0);

	ColorMatrixColorFilter cf = new ColorMatrixColorFilter (matrix);
	v.setColorFilter (cf);	
    }
    
    // The message extra is added only when non-null, but returnCode is always present, so
    // receivers can rely on it and must allow for a missing message.
    public static void broadcastResults (int returnCode, String action, String message, Context context)
    {
	Intent i = new Intent ();
	i.setAction (action);
	
	if (message != null)
		i.putExtra ("message", message);
	
	i.putExtra ("returnCode", returnCode);
	context.sendBroadcast (i);
    }
        
    // The receiver gets any of the listed actions; a null receiver is only logged and registration
    // is still attempted. It must later be removed with unregisterReceiver on the same activity.
    public static void registerReceiver (BroadcastReceiver intentReceiver, String []filters, Activity activity)
    {
	IntentFilter intentFilter = new IntentFilter();
    
	for (String s : filters)
	    intentFilter.addAction (s);
    
	if (intentReceiver == null)
	    log ("TRYING TO REGISTER NULL RECEIVER");
	
	activity.registerReceiver (intentReceiver, intentFilter);
    }
    
    public static void unregisterReceiver (BroadcastReceiver intentReceiver, Activity activity)
    {
	activity.unregisterReceiver (intentReceiver);
    }    
    
    // logs the exception together with the calling method of the caller
    public static void logException (Exception e) 
    {
	// Index 2 skips this method and its direct caller, attributing the exception to the method one
	// level higher.
	String method_name = new Exception().getStackTrace ()[2].getMethodName ();
	String class_name = new Exception().getStackTrace ()[2].getClassName ();
	
	Log.d ("cncDroid", class_name + "->" + method_name + 
		String.format(" Exception %s, cause: %s, message: %s",e.getClass().toString(), e.getCause(), e.getMessage()));    
    }
    
    public static void hideKeyboard (Context context, View w)
    {
	InputMethodManager imm = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
	// Uses the window token of the given view, so the view must be attached to a window for the
	// keyboard to hide.
	imm.hideSoftInputFromWindow (w.getWindowToken(), 0);
    }
    
    public static String longToTimeString (long ms)
    {
	Date date = new Date (ms);
	String result = DateFormat.format ("dd.MM.yyyy, kk:mm", date).toString(); 
	
	return result;
    }
    
    public static Bitmap getNinepatch(int id, int x, int y, Context context) 
    {
	// ninepatch (PNG with stretchable regions) to bitmap 
	NinePatchDrawable np_drawable = (NinePatchDrawable) context.getResources().getDrawable (id);
	np_drawable.setBounds (0, 0, x, y);
	
	AndroidUtils.log ("ninepatch width %d, height %d", x, y);	
	
	// ARGB_8888 uses four bytes per pixel, so a 100 by 50 patch needs 20000 bytes.
	Bitmap output_bitmap = Bitmap.createBitmap (x, y, Bitmap.Config.ARGB_8888);   	
	Canvas canvas = new Canvas (output_bitmap);       	
	np_drawable.draw (canvas);		
	
	return output_bitmap;
    }
    
    public static View inflate (int viewId, ViewGroup parent, Activity activity)
    {
	LayoutInflater inf = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	// Given a non-null parent, the inflated layout is attached to it and inflate returns the
	// parent rather than the new view.
	View v = inf.inflate (viewId, parent);
	
	return v;
    }
    
    // get R.id by its name as string
    public static int getResId (String variableName, Context context, Class<?> c) 
    {
	int i;
        
        try {
            Field idField = c.getDeclaredField (variableName);
            i = idField.getInt (null);
        } catch (Exception e) 
        {
            e.printStackTrace ();
            i = -1;
        } 
        
        return i;
    }
        
    public static void showKeyboard (Activity activity, EditText editText)
    {
	InputMethodManager imm = (InputMethodManager) activity.getSystemService (Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput (editText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    // A name is judged valid by whether a file of that name can be created in the external files
    // directory; an existing file is not touched and counts as valid, and the test file is deleted
    // right after creation.
    public static boolean isFilenameValid (String aFileName, Context ctx) 
    {
                File aFile = new File(getFilePath (aFileName, ctx));
                boolean isValid = true;
                try {
                        if (!aFile.isFile()) { // do not create the file if it already exists
                                if (aFile.createNewFile()) { // delete the file after creating
                                        aFile.delete();
                                }
                        }
                } catch (IOException e) {
                        isValid = false;
                }
                return isValid;
    }
    
    static public String getFilePath( String name, Context context) 
    {
        return getExternalFilesPath(context) + File.separator + name;
    }
        
    // The directory is created when missing, so callers can write into the returned path directly.
    static public String getExternalFilesPath (Context context) 
    {
	String retval;
	
	if ( Build.VERSION.SDK_INT >= 1228 )
	    retval = context.getExternalFilesDir (null).getAbsolutePath();
	else
	{
	    File externalPath = Environment.getExternalStorageDirectory();
	    retval = externalPath.getAbsolutePath() + File.separator + "cncDroid" + File.separator + "files"; 
	}
	
	File f = new File (retval);
	if (!f.exists ())
	{
		log ("katalog nie istnieje!");
        	f.mkdirs (); 
	}
	
	return retval;
    }
    
    static public boolean deleteFile (String path)
    {
	File file = new File (path);

	return file.delete ();
    }    
    
    static public void copyAssets (Context context)
    {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		String subdir = "samples";
		
		try 
		{
		    files = assetManager.list(subdir);
		} catch (IOException e) 
		{
		    Log.e("tag", "Failed to get asset file list.", e);
		    return;
		}
		
	    // Each file in the assets "samples" folder is copied under the same name into the external
	    // files directory, overwriting any existing copy.
	    for(String filename : files) 
	    {
	        InputStream in = null;
	        OutputStream out = null;
	        
	        try 
	        {
	          in = assetManager.open(subdir + File.separator + filename);
	          
	          File outFile = new File (AndroidUtils.getFilePath (filename, context));
	          out = new FileOutputStream (outFile);
	          copyFile(in, out);
	          in.close();
	          in = null;
	          out.flush();
	          out.close();
	          out = null;
	        } 
	        catch (IOException e) 
	        {
		    AndroidUtils.log ("Failed to copy asset file: " + filename);
		    try {
			if (in != null) in.close();
			if (out != null) out.close();
		    } catch (IOException e2) {
			AndroidUtils.logException(e2);
		    }
	        }       
	     }
    }
    
    private static void copyFile (InputStream in, OutputStream out) throws IOException 
    {
	    byte[] buffer = new byte[1024];
	    int read;
	    // Only the number of bytes actually read is written, so a final partial buffer is copied
	    // exactly; read returns -1 at end of stream.
	    while((read = in.read(buffer)) != -1)	
	      out.write(buffer, 0, read);
    }    
}
