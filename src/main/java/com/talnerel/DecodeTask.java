package com.talnerel;

import android.os.AsyncTask;
import n0.c_2;

/**
 * Calls c() on a pool thread, then e() and both listeners on the main thread. It then releases its
 * priority slot.
 */
public final class DecodeTask extends AsyncTask implements SelectionHost
{
	public ListenerHolder listenerA;
	public ListenerHolder listenerB;
	public int priority = -1;

	@Override
	public final void setMode(int mode) {
		priority = mode;
	}

	@Override
	public final Object doInBackground(Object[] params)
	{
		// Only the first parameter is used.
		c_2 timera[] = (c_2[])params;
		c_2 timerb = timera[0];
		timerb.c( );
		return timerb;
	}
	@Override
	public final void onPostExecute(Object data) 
	{
		c_2 timerb =
				(c_2)data;
		timerb.e();

		if (listenerA!=null )
		{
			((IdentifiedListener) listenerA).onEvent(this, timerb);
		}
		if (listenerB!=null )
		{
			((IdentifiedListener) listenerB).onEvent(this, timerb);
		}
		// Releases the value given to setMode, which is -1 if setMode was never called.
		TaskRegistry.defaults.release(priority);
	}

	@Override
	public final void addListener(IdentifiedListener listener)
	{
		listener.getId();
	}
	@Override
	public final void removeListener(IdentifiedListener listener)
	{
		// Id 0 clears listenerA; any other id clears listenerB.
		if(listener.getId() == 0)
			listenerA = null;
		else
			listenerB = null;
	}
	@Override
	public final void setItem(Object vb) {
		c_2 timerb =
				(c_2)vb;
		// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on the serial default
		// executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new c_2[]{timerb});
	}
	@Override
	public final int count() {
		return -1;
	}
	@Override
	public final int size() {
		return 16;
	}
	@Override
	public final void clear() {
		
	}

	@Override
	public final int getPosition() {
		return 262144;
	}

	@Override
	public final int getType() {
		return 262144;
	}

	@Override
	public final void onProgressUpdate(Object[] values)
	{
		Void p[] = (Void[]) values;
	}
}
