package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;

/**
 * Told of every activity result that reaches the MOMLFragmentActivity it was added to.
 */
public abstract class MOMLActivityResultHandler
{
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
