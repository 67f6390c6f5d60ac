/*
 * Hosts one MOMLView as the whole content of a FragmentActivity and forwards lifecycle changes,
 * leave hints, activity results and key presses to it. The view is created in onCreate, so
 * loadApplication and every forwarder need onCreate to have run first; before that, momlView is
 * null. Result handlers are kept per activity and called in the order they were added.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * An Activity whose content view is a MOMLView.
 */
public class MOMLFragmentActivity extends FragmentActivity implements IMOMLBaseActivityProxy
{
	private MOMLView momlView;
	private final ArrayList<MOMLActivityResultHandler> resultHandlers = new ArrayList<MOMLActivityResultHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		momlView = new MOMLView(this);
		setContentView(momlView);
	}

	@Override
	public MOMLView getMomlView()
	{
		return momlView;
	}

	public void loadApplication(String url)
	{
		momlView.loadApplication(url);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		momlView.onActivate(true);
	}

	@Override
	protected void onPause()
	{
		// The view is deactivated before the superclass pauses, mirroring onResume, which
		// activates it after the superclass resumes.
		momlView.onActivate(false);
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		momlView.userLeaveHint(true);
	}

	public void addActivityResultHandler(MOMLActivityResultHandler handler)
	{
		resultHandlers.add(handler);
	}

	public void removeActivityResultHandler(MOMLActivityResultHandler handler)
	{
		resultHandlers.remove(handler);
	}

	/** Every result goes to each handler added, which may remove itself meanwhile. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Iterating over a copy lets handlers be added or removed during dispatch without a
		// ConcurrentModificationException. Such changes only take effect for the next result.
		for (MOMLActivityResultHandler handler : new ArrayList<MOMLActivityResultHandler>(resultHandlers))
		{
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Keys go to the application first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return momlView.relayKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
