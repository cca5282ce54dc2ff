package com.tordaria.ingosdk.android.listener;

import android.app.Activity;
import android.view.View;

import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;

/**
 * Follow-up of the session-invalid dialog: ends the session and leaves the screen with result 1337,
 * which each SDK screen hands back until the host is reached.
 */
public class SessionInvalidDismissOnClickListener implements DismissDialogOnClickListener.FollowUpActionListener
{
	/**
	 * The screen to leave.
	 */
	private final Activity activity;

	/**
	 * @param activity the screen to leave
	 */
	public SessionInvalidDismissOnClickListener(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Resets the session and finishes the screen with result 1337.
	 *
	 * @param view the clicked button
	 */
	@Override
	public void onClick(View view)
	{
		UserSession userSession = InstanceManager.getUserSession();
		// The session may already be gone; reset only when one exists.
		if (userSession != null)
		{
			userSession.reset();
		}
		// 1337 makes each calling SDK screen finish in turn, so the result is passed up until it
		// reaches the host.
		activity.setResult(1337);
		activity.finish();
	}
}
