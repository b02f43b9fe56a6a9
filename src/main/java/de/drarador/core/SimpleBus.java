/*
 * Otto event bus that delivers every posted event on the Android main thread, so subscribers can
 * safely touch views no matter which thread called post.
 */
package de.drarador.core;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class SimpleBus extends Bus {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public SimpleBus(ThreadEnforcer main) {
        super(main);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
            	@Override
            	public void run()
            	{
            		// Runs on the main looper, so this re-entry takes the direct branch and does
            		// not queue the event again.
            		post(event);
            	}
            });
        }
    }
}
