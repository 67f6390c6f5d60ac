package org.fenmevex.moml.framework.pub.core;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * An Activity whose content view is a MOMLView.
 */
public class MOMLFragmentActivity extends FragmentActivity implements IMOMLBaseActivityProxy
{
	private MOMLView momlView;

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
		momlView.onActivate(false);
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		momlView.userLeaveHint(true);
	}

	/** Keys go to the application first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return momlView.relayKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
