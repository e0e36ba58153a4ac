/*
 * Keeps pending log records in a map persisted as local queue.json, alongside a "counter" entry
 * that numbers them, and rewrites the whole file on each change. In-flight keys live only in
 * memory, so after a restart every stored record is eligible to be sent again. All methods
 * synchronize on the instance, so sends and response callbacks do not interleave their updates.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class QueueManager
{

	HashSet<String> inFlightRequests = new HashSet<String>();

	Json json = new Json();
	HashMap<String, String> queueData;

	public QueueManager()
	{
		FileHandle local = Gdx.files.local("queue.json");
		if (local.exists())
		{
			queueData = json.fromJson(HashMap.class, local);
		}
		else
		{
			queueData = new HashMap<String, String>();
		}
	}

	public synchronized long getQueueCounter()
	{
		String counter = queueData.get("counter");
		if ( counter == null )
		{
			counter = "0";
		}

		// A missing counter starts at 0: the call returns 0 and stores "1".
		long queueCounter = Integer.parseInt( counter );
		queueData.put("counter", ""+(queueCounter+1) );
		Gdx.files.local("queue.json").writeString( json.toJson( queueData ), false );
		return queueCounter;
	}

	public synchronized void enqueue( long counter, String s )
	{
		// Zero-padding to 12 digits makes string order match numeric order, e.g. log000000000009
		// sorts before log000000000010.
		queueData.put( String.format( "log%012d", counter), s );
		Gdx.files.local("queue.json").writeString( json.toJson( queueData ), false );
	}

	public synchronized Map<String, ?> getKeys()
	{
		// A copy, so callers can iterate while entries are removed.
		return new HashMap<String, String> (queueData);
	}

	public synchronized boolean isInFlight(String key)
	{
		return inFlightRequests.contains( key );
	}

	public synchronized void setInFlight(String key)
	{
		inFlightRequests.add( key );
	}

	public synchronized void clearInFlight(String key)
	{
		inFlightRequests.remove( key );
	}

	public synchronized void remove(String key)
	{
		queueData.remove( key );
		Gdx.files.local("queue.json").writeString( json.toJson( queueData ), false );
	}
}
