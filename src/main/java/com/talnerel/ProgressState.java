package com.talnerel;

import com.braladex.MemDatabase;
import com.braladex.MemDbUtils;

/**
  * Holds a database handle together with an id and a kind.
  */
public final class ProgressState
{
	/** Handle. */
	public Object handle = null;

	public long id = 0;

	public int kind = 0;

	public ProgressState()
	{
	}

	public ProgressState(int ignored)
	{
	}

	/** Passes kind and id to MemDatabase when a handle and a non-zero id are set. */
	public void release()
	{
		// Acts only with a handle and a non-zero id. A handle that is not a MemDatabase makes the
		// cast throw.
		if ((MemDatabase) handle != null && id != 0)
		{
			((MemDatabase) handle).readIntValue(kind);
		}
	}
}
