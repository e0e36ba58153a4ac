/*
 * Turns game events into JSON records, stores each in QueueManager's persisted queue and then
 * posts every pending record not already in flight. Each record carries the local time, a
 * per-install instanceId and the queue counter, which also names its queue key. Keys therefore
 * sort in creation order, and entries left from earlier runs are retried on the next send.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

public class Logger
{
	long instanceId;
	QueueManager queueManager = new QueueManager();
	/**
	 * Screen sizes already logged by this Logger, held in memory only.
	 */
	private HashSet<String> sentResolutions = new HashSet<String>();

	public Logger()
	{
		Preferences prefs = Gdx.app.getPreferences("logdata");
		// Stored in the "logdata" preferences so the same id is reused across runs.
		if ( prefs.contains( "instanceId" ))
		{
			instanceId = prefs.getLong( "instanceId" );
		}
		else
		{
			// Two random values up to 2147483646: the first is shifted left 31 bits and OR'd with
			// the second, which fits in 31 bits, so the halves do not overlap.
			long randomNumber = (long)MathUtils.random( 2147483646 ) << 31;
			randomNumber |= MathUtils.random( 2147483646 );
			instanceId = randomNumber;
			prefs.putLong( "instanceId", randomNumber );
			prefs.flush();
		}
	}

	void logStarted( DeviceInfo deviceInfo ) 
	{
		send( "label","applicationStarted", 
			"manufacturer", deviceInfo.manufacturer,
			"device", deviceInfo.device,
			"model", deviceInfo.model,
			"osApiLevel", deviceInfo.osApiLevel,
			"osVersion", deviceInfo.osVersion,
			"locale", deviceInfo.locale	
		);
	}

	void logScreenSize( int screenWidth, int screenHeight ) 
	{
		String resolution1 = screenWidth + "x" + screenHeight;
		String resolution2 = screenHeight + "x" + screenWidth;
		// Both orientations are recorded, so a rotation of the same screen is not logged again.
		if ( !sentResolutions.contains( resolution1 ) )
		{
			send( "label", "screensize",
					"screenWidth", screenWidth,
					"screenHeight", screenHeight
			);
			sentResolutions.add( resolution1 );
			sentResolutions.add( resolution2 );
		}
	}

	void logGameEnd( int seed, int score1, int score2, int score3, int time1, int time2, int time3 )
	{
		send("label","gameend",
				"seed", seed,
				"score1", score1,
				"score2", score2,
				"score3", score3,
				"time1", time1,
				"time2", time2,
				"time3", time3
				);
	}



	/**
	 * Arguments are read as name, value pairs; each name must be a String.
	 */
	private void send( Object... args )
	{
		Json json = new Json();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		OutputStreamWriter w = new OutputStreamWriter( out );
		json.setWriter( w );
		json.writeObjectStart();

		json.writeValue( "localtime", TimeUtils.millis() );
		json.writeValue( "instanceid", instanceId );
		for ( int i = 0; i < args.length; i+=2 )
		{
			json.writeValue( (String)args[i], args[i+1] );
		}
		

		// getQueueCounter has already persisted the next value, so each record gets a new counter.
		long queueCounter = queueManager.getQueueCounter();
		json.writeValue( "counter", queueCounter );
		json.writeObjectEnd();

		try
		{
			// Closing flushes the writer into out before toString reads it.
			w.close();
		}
		catch ( IOException e )
		{
		}

		queueManager.enqueue( queueCounter, out.toString());
		trySend();
	}

	private void trySend()
	{
		// A copy, so responses that remove entries during the loop do not disturb the iteration.
		Map<String, ?> toSend = queueManager.getKeys();
		// Ensure lexicographical order
		TreeSet<String> s = new TreeSet<String>(toSend.keySet());
		for ( String key : s)
		{
			// A response may have removed the key since the copy was taken.
			if ( key.startsWith("log") && !queueManager.isInFlight(key) && queueManager.getKeys().containsKey(key) )
			{
				Net.HttpRequest httpRequest = new Net.HttpRequest( "POST" );
				httpRequest.setUrl("http://logs.example/log.php");
				// The JSON is sent form-encoded as the data field.
				httpRequest.setContent("data=" + URLEncoder.encode((String) toSend.get(key)));

				HttpResponseHandler responseListener = new HttpResponseHandler( queueManager, key );
				Gdx.net.sendHttpRequest( httpRequest, responseListener );

			}
		}
		
	}


}
