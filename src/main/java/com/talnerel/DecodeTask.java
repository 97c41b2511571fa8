/*
 * Runs one TimerListener's work through AsyncTask's shared thread pool and hands the finished
 * object to up to two listeners. setItem wraps the listener in a one-element array and starts the
 * task, and doInBackground unwraps element 0. onPostExecute later reads priority, so setMode has
 * to be called before the task completes for the right slot to be released.
 */
package com.talnerel;

import android.os.AsyncTask;
import metrics.TimerListener;

/**
 * Calls onRun() on a pool thread, then onFinish() and both listeners on the main thread. It then releases its
 * priority slot.
 */
public final class DecodeTask extends AsyncTask implements SelectionHost
{
	public ListenerHolder listenerA;
	public ListenerHolder listenerB;
	/**
	 * Stays -1 until setMode stores a slot number; onPostExecute passes whatever value is here to
	 * releaseSlot.
	 */
	public int priority = -1;

	@Override
	public final void setMode(int mode) {
		priority = mode;
	}

	@Override
	public final Object doInBackground(Object[] params)
	{
		TimerListener timera[] = (TimerListener[])params;
		TimerListener timerb = timera[0];
		timerb.onRun();
		return timerb;
	}
	@Override
	public final void onPostExecute(Object data) 
	{
		TimerListener timerb =
				(TimerListener)data;
		timerb.onFinish();

		if (listenerA!=null )
		{
			((IdentifiedListener) listenerA).onEvent(this, timerb);
		}
		if (listenerB!=null )
		{
			((IdentifiedListener) listenerB).onEvent(this, timerb);
		}
		DataUtils.defaults.releaseSlot(priority);
	}

	@Override
	public final void addListener(IdentifiedListener listener)
	{
		listener.getId();
	}
	@Override
	public final void removeListener(IdentifiedListener listener)
	{
		// An id of 0 clears listenerA; every other id clears listenerB.
		if(listener.getId() == 0)
			listenerA = null;
		else
			listenerB = null;
	}
	@Override
	public final void setItem(Object vb) {
		TimerListener timerb =
				(TimerListener)vb;
		// An AsyncTask instance can be executed only once, so each DecodeTask accepts a single
		// setItem call.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TimerListener[]{timerb});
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
