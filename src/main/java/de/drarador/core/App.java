/*
 * Sets up process-wide services at startup: the shared event bus, Prefs, the SyncMachine and the
 * image loader. The image loader caches to disk under the external files path, with at most 100
 * files and a disk cache that is cleared when the last sweep is over five days old. Static helpers
 * register, unregister and post through the bus. Registering creates the bus if it does not exist
 * yet, while unregistering and posting do nothing without one.
 */
package de.drarador.core;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.ThreadEnforcer;

import de.drarador.sync.SyncMachine;

import java.io.File;

public class App extends Application {
    public static final boolean production = false;
    public DisplayImageOptions displayOptions;
    public static SimpleBus bus;
    
    public SyncMachine mSyncMachine = null;

    @Override
    public void onCreate() {
	super.onCreate();    	

	bus = new SimpleBus (ThreadEnforcer.MAIN);
	Prefs.initialize (this);
	
	if (mSyncMachine == null)
	    mSyncMachine = new SyncMachine (bus);

	File cacheDir = new File (AndroidUtils.getExternalFilesPath (this));
	// Memory caching is off both here and in displayOptions, so images are kept only on disk.
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder (this)
				.discCache (new UnlimitedDiscCache (cacheDir))
				.memoryCacheSize (1)
				.discCacheFileCount (100)
				.build ();
	
	// configure universal image loader
	displayOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading (10)				
				.cacheInMemory (false)
				.cacheOnDisc (true)
				.build ();
	
	ImageLoader.getInstance ().init (config);
	
	// evict disc cache every 5 days 
	long timeNow = System.currentTimeMillis ();
	long lastSweep = (long) Prefs.getFloat ("last_cache_sweep", 0);
	// Five days is 432,000,000 ms. A missing key reads as 0, so the very first start always clears
	// the cache.
	if ((timeNow - lastSweep) > 5 * 24 * 60 * 60 * 1000)
	{
	    ImageLoader.getInstance ().clearDiscCache ();
	    Prefs.putFloat ("last_cache_sweep", timeNow);
	}	
    }

    public SyncMachine getSyncMachine()
    {
	if (mSyncMachine == null)
	    mSyncMachine = new SyncMachine (bus);
	
	return mSyncMachine;
    }

    public static void registerReceiver (Object receiver)
    {
	// Lets a receiver register even if it runs before onCreate has built the bus.
	if (bus == null)
	    bus = new SimpleBus (ThreadEnforcer.MAIN);

	bus.register (receiver);
    }

    public static void deregisterReceiver (Object receiver) 
    {
	if (bus != null)
	    bus.unregister (receiver);
    }

    public static void postEvent (Object event) 
    {
	if (bus != null)
	    bus.post (event);
    }
}
