/*
 * Listener for one queued log request, keyed by its queue entry: only status 200 deletes the
 * entry, while any other status, a failure or a cancellation just clears the in-flight mark so a
 * later trySend posts it again.
 */
package com.jalrodex.arginine;

import com.badlogic.gdx.Net;

/**
 * Tracks the result of a queued log request and removes it from the queue on success.
 */
public class HttpResponseHandler implements Net.HttpResponseListener
{

	private final QueueManager queueManager;
	private String key;

	public HttpResponseHandler( QueueManager queueManager, String key )
	{
		this.queueManager = queueManager;
		// Marked before the request is sent, so overlapping trySend calls skip this key.
		queueManager.setInFlight( key );
		this.key = key;
	}

	@Override
	public void handleHttpResponse( Net.HttpResponse httpResponse )
	{
		final int statusCode = httpResponse.getStatus().getStatusCode();
		if ( statusCode == 200 )
		{

			queueManager.remove( key );
		}
        queueManager.clearInFlight(key);

	}

	@Override
	public void failed( Throwable t )
	{
        queueManager.clearInFlight(key);
	}

	@Override
	public void cancelled()
	{
        queueManager.clearInFlight(key);
	}
}
