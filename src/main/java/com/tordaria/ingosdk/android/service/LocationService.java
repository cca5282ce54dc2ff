package com.tordaria.ingosdk.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.tordaria.ingosdk.android.http.json.model.LocationData;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * @exclude
 * This service handles checking whether the user has Location as on/off for their device.
 * It will begin checking for a location only if location is turned on. 
 * The last found location is available through the <code>getLocationData()</code> method.
 */
public final class LocationService extends Service 
{
    // Logger
    private static final Logger logger = new Logger(LocationService.class);       
    
	/**
	 * Shared by every instance and read through the static getters, so a value set by one service
	 * run stays visible after that service stops; it is null until a fix arrives or an emulator or
	 * mock location is applied.
	 */
	private static volatile LocationData locationData;    
	   
    private LocationManager locationManager;    
    private IBinder localBinder;
    private LocationListener locationListener;
    
    private boolean hasGPSTurnedOn = false;
    private volatile boolean isRequestingUpdates = false; 
    
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    // Fixes arrive on a looper of their own: their reverse geocode blocks, and the service
    // looper is busy waiting for them.
    private Looper listenerLooper;
      
    public static boolean isLocationDataValid()
	{
		// A coordinate of exactly 0 on either axis counts as invalid, so a real fix on the equator
		// or the prime meridian is rejected; on an emulator this is always true.
		return (DeviceUtils.isEmulator() || (getLocationData() != null && getLocationData().getLatitude() != 0 && getLocationData().getLongitude() != 0));
	}
    
    /**
     * @return <code>LocationData</code> object.
     */
    public static LocationData getLocationData()
    {
		// Fetched before the emulator check, so the build configs must be registered with
		// InstanceManager before this is called.
		IngoBuildConfigs buildConfig = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
		
        // Each call overwrites the shared data with the fixed or mock point and clears country
        // code and state, replacing any real fix.
        if (DeviceUtils.isEmulator()) {
        	// This is just an arbitrary default location for setting the location in the emulator
        	setLocation(-36, 87, null, null);
        } else if (buildConfig.isUsingMockLocation()) {
        	// Use the mock location from the build configs
        	setLocation(buildConfig.getMockLatitude(), buildConfig.getMockLongitude(), null, null);
        }
            
        return locationData;
    }   
    
    @Override
    public void onCreate() 
    {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        // Get the HandlerThread's Looper and use it for our Handler 
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        HandlerThread listenerThread = new HandlerThread("LocationListener", Process.THREAD_PRIORITY_BACKGROUND);
        listenerThread.start();
        listenerLooper = listenerThread.getLooper();
        
    	locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    	locationListener = new MyLocationListener();
    }
 
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// A second start while updates are running queues a job that only stops this start ID
    	// once the running lookup is done.
    	if (isRequestingUpdates)
    	{
    		// Already Started
    		serviceHandler.sendMessage(serviceHandler.obtainMessage(0, startId, 0));
    	}
    	else
    	{
    		// Request Location Updates
    		List<String> providers = locationManager.getProviders(true);
    		// The passive provider alone produces no fixes of its own, so it does not count as
    		// location being on and no updates are requested for it.
    		hasGPSTurnedOn = (providers.size() > 0);
    		if (providers.size() == 1 && providers.get(0).equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER))
    		{
    			hasGPSTurnedOn = false;
    		}
    		else
    		{
    			for (int i = 0; i < providers.size(); ++i)
    			{
    				// Zero minimum time and zero minimum distance ask each provider for every
    				// update it can deliver.
    				locationManager.requestLocationUpdates(providers.get(i), 0, 0, locationListener, listenerLooper);
    			}
    			
    			isRequestingUpdates = true;
    		}
    		
    	    // For each start request, send a message to start a job and deliver the
    	    // start ID so we know which request we're stopping when we finish the job
    	    Message msg = serviceHandler.obtainMessage();
    	    msg.arg1 = startId;
    	    // The message is sent even when no provider qualified, so the handler still calls
    	    // stopSelf for this start ID.
    	    serviceHandler.sendMessage(msg);
    	}
    	
        // Do not restart the service
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) 
    {
    	if (localBinder == null)
    	{
    		localBinder = new LocalBinder();
    	}
    	
        return localBinder;
    }
   
    /**
     * Creates the shared object on first use and updates it in place, so callers holding the
     * object see later changes.
     */
    private static void setLocation(double latitude, double longitude, String countryCode, String state)
    {
        if (locationData == null)
        {
        	locationData = new LocationData();
        }
        
        locationData.setLatitude(latitude);
        locationData.setLongitude(longitude);
        locationData.setCountryCode(countryCode);
        locationData.setState(state);
    }

    /**
     * If updates are still being requested, then stop doing it.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Clearing the flag ends the handler's polling loop early; listener removal itself happens
    	// in the handler's finally block, which runs before the service looper quits.
    	this.isRequestingUpdates = false;
    	serviceLooper.quitSafely();
    	listenerLooper.quitSafely();
    }
    
    /**
     * Handler that will do the following:
     * 1. Check if this user has a location provider other than the passive one turned on.
     * 2. If so, it will wait for the user's location, checking every half second for up to 14 seconds.
     * 3. If there still is no location, it logs an error.
     * 4. In any case, it stops the location updates and this start request of the service.
     */
    private final class ServiceHandler extends Handler 
    {
        public ServiceHandler(Looper looper) 
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) 
        {
			try
			{
				if (!hasGPSTurnedOn)
				{
					throw new Exception("User does not have Location turned on!");
				}
					
				// Look for a location
	            for (int count = 0; locationData == null && count < 28 && isRequestingUpdates; ++count)
	            {
	            	// For up to 14 seconds, let's check for the location
	            	waitHalfSecond();
	            }
	            
	            if (locationData == null)
	            {
	            	throw new Exception("Could not detect user location!");
	            }
			}
			catch (Exception ex)
			{
				logger.error("Encountered Exception while trying to fetch location: " + ex.toString(), ex);
			}
            finally
            {
    			// Always runs, even when location was off and no updates were requested, so
    			// removal must also work for a listener that was never registered.
    			locationManager.removeUpdates(locationListener);
    			isRequestingUpdates = false;
                // Stops only for this start ID, so a newer start request keeps the service alive.
                stopSelf(msg.arg1);
            }
        }
        
        private void waitHalfSecond()
        {
			try 
			{
				// An interrupt is logged and the loop continues, so the 28-iteration limit still
				// applies.
				Thread.sleep(500);
			} 
			catch (InterruptedException ex) 
			{
				logger.error("Encountered InterruptedException while trying to wait 2 seconds between location checks: " + ex.toString(), ex);
			}
        }
    }
    
	private final class MyLocationListener implements LocationListener 
	{
		/**
		 * 0 means no fix accepted yet; fixes reporting 0 accuracy are skipped, since 0 is used as
		 * that marker.
		 */
		private float bestAccuracy = 0F;
		
		public MyLocationListener(){}
		
		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				if (Logger.isDebugEnabled()){logger.debug("onLocationChanged");}
					
				// A smaller accuracy radius means a more accurate location
				if (location.getAccuracy() > 0F && (bestAccuracy == 0F || location.getAccuracy() < bestAccuracy) && !location.isFromMockProvider())
				{
					// Update the most accurate lat/longs
					bestAccuracy = location.getAccuracy();
						
					String countryCode = null;
					String state = null;
					
					Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
					try 
					{
						// A blocking network lookup on the listener's own looper; on failure or no match,
						// country code and state stay null but coordinates are still stored.
						List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses.size() > 0) {
							countryCode = addresses.get(0).getCountryCode();
							state = addresses.get(0).getAdminArea();
						}
					} catch (IOException ex) {
						logger.error("Error doing reverse geocode!");
					}
					setLocation(location.getLatitude(), location.getLongitude(), countryCode, state);
				}
			}
		}
 
		@Override
		public void onProviderDisabled(String provider) 
		{
			if (Logger.isDebugEnabled()){logger.debug("onProviderDisabled: " + provider);}
		}
 
		@Override
		public void onProviderEnabled(String provider) 
		{
			if (Logger.isDebugEnabled()){logger.debug("onProviderEnabled: " + provider);}
		}
 
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			if (Logger.isDebugEnabled()){logger.debug("onStatusChanged: " + provider + ", " + status + ", " + extras);}
		}
	}
	
	private final class LocalBinder extends Binder
	{ }
}
