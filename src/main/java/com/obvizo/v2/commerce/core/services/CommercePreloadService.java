/*
 * Starts the commerce cache preload when the service is created, but only if the user manager
 * reports the commerce API; onHandleIntent does nothing, so the work depends on service creation.
 */
package com.obvizo.v2.commerce.core.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;

public class CommercePreloadService extends IntentService
{

	public CommercePreloadService()
    {
		super("CommercePreloadService");
	}

	/**
	 * Uses the application context, so callers need no Activity or Context of their own.
	 */
	public static void startService()
    {
		Context context = GBApplication.getAppContext();
		context.startService(new Intent(context, CommercePreloadService.class));
	}

	@Override
	public IBinder onBind(Intent intent)
    {
		return null;
	}

	@Override
	public void onCreate()
    {
		super.onCreate();
		if (GBApiUserManager.isCommerceAPI())
        {
			CommerceCacheManager.getInstance().initPreloadSections();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
    {
	}

}
