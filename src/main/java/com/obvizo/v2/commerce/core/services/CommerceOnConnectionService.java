package com.obvizo.v2.commerce.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * Started service run when the network connection returns: the bag changes made while offline
 * (bag items flagged offline, with their request and action types) are sent again to the server.
 * CommerceRepository clears each flag on the server's answer and reloads the bag once the queue
 * is empty.
 */
public class CommerceOnConnectionService extends IntentService
{
	private static final String TAG = CommerceOnConnectionService.class.getSimpleName();

	public CommerceOnConnectionService()
	{
		super("CommerceOnConnectionService");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Not bindable. It can only be started.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!GBApiUserManager.isCommerceAPI())
		{
			return;
		}

		CommerceBagRepositoryData bagRepository = CommerceRepository.getInstance().getBagRepository();
		if (bagRepository.hasOfflineItems())
		{
			GBLog.i(TAG, "Connection back: sending the offline bag changes");
			CommerceRepository.getInstance().updateServerWithOfflineData();
		}
	}
}
