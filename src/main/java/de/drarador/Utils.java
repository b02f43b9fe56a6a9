/*
 * Logging helpers that tag each message with the calling class and method, read from a fresh stack
 * trace, and send it to the libGDX log under one tag. Also holds small formatting helpers for
 * floats, arrays and strings.
 */
package de.drarador;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import java.util.Locale;

// collection of utility methods
public class Utils {
    public void callstack_print ()
    {
	StackTraceElement[] elems = new Exception().getStackTrace ();
	// Frame 0 is this method, so printing starts at its caller and stops after at most nine
	// frames.
	for (int i = 1; i < elems.length && i < 10; i++)
	{
	    String method_name = elems[i].getMethodName ();
	    String class_name = elems[i].getClassName ();
	    log ("callstack: " + class_name + "->" + method_name +"\n");	    
	}	
    }
    
    public static void log (String v)
    {
	// Frame 1 is the direct caller, so calls routed through the varargs overload or logV3 are
	// tagged as Utils->log.
	String method_name = new Exception().getStackTrace ()[1].getMethodName ();
	String class_name = new Exception().getStackTrace ()[1].getClassName ();
	
	// Any exception, such as Gdx.app not being set yet, is dropped so logging never throws.
	try {
	    Gdx.app.log ("cncDroid", class_name + "->" + method_name + ": " + '"' + v + '"' +"\n");
	} catch (Exception e)
	{}
    }

    public static void log (String v, Object...objects)
    {
	// Uses the default locale, unlike format(float), which forces Locale.US.
	log (String.format (v, objects));
    }
    
    public static void logV3 (String name, Vector3 v)
    {
	log (name + ": [%.1f, %.1f, %.1f]", v.x, v.y, v.z);
    }
    
    public void logM4 (float []model)
    {
	// Reads model as a column-major 4x4 matrix, so row i takes elements i, i+4, i+8 and i+12.
	for (int i = 0; i < 4; i++)
	    log ("| %3.2f | %3.2f | %3.2f | %3.2f |", model [i + 0], model [i+4], model [i+8], model [i+12]);
    }
    
    public static String format (float value)
    {
	// A whole value such as 3.0f prints as "3", while 2.5f prints as "2.500000".
	if (value == (int) value)
	    return String.format(Locale.US, "%d", (int) value);
        else
	    return String.format(Locale.US, "%f", value);
    }
    
    public static String join(Object[] array, String delimiter) 
    {	
	if (array.length  == 0)
	    return "";

	StringBuilder sb = new StringBuilder ();
	
	int i;
	// For {"a","b","c"} with "," the loop appends "a," and "b,", and the line after it adds "c"
	// with no trailing delimiter.
	for (i = 0; i < array.length - 1; i++)	    
	    sb.append (array [i] + delimiter);

	sb.append (array [i]);
	return sb.toString();
    }
    
    public static boolean isGoodString (String s)
    {
	return (s != null && s.length () > 0);
    }
}
