/*
 * A lock flag guarded by the object's monitor, where waiters sleep in wait and unlock wakes one of
 * them with notify.
 */
package amber.type;

import java.io.Serializable;

public class Mutex implements Serializable
{

private static int instanceCount = 0;
private int instanceId = 0;
private boolean locked = false;

/**
 * Sets the flag itself, then waits until unlock clears it, the timeout in milliseconds passes, or
 * wait throws.
 */
public synchronized void block( long timeout )
{
	locked = true;
	long endTime = System.currentTimeMillis( ) + timeout;
	while( locked )
	{
		try{ wait( timeout ); } catch( Exception e ) { locked = false; }
		if( System.currentTimeMillis( ) > endTime )
			locked = false;
	}
}

// false when the timeout ends or the thread is interrupted before the mutex is free
public synchronized boolean lock( long timeout )
{
	// The deadline is checked again after each wakeup, because wait can return early or without a
	// notify.
	long endTime = System.currentTimeMillis( ) + timeout;
	while( locked )
	{
		try{ wait( timeout ); } catch( InterruptedException e ) { Thread.currentThread( ).interrupt( ); return false; }
		if( locked && System.currentTimeMillis( ) > endTime )
			return false;
	}
	locked = true;
	return true;
}

public synchronized void lock( )
{
	// An interrupt is remembered and restored only after the lock is taken, so this wait cannot be
	// cut short.
	boolean interrupted = false;
	while( locked )
	{
		try{ wait( ); } catch( InterruptedException e ) { interrupted = true; }
	}
	locked = true;
	if( interrupted )
		Thread.currentThread( ).interrupt( );
}

public synchronized void unlock( )
{
	if( !locked )
		Thread.yield( );
	locked = false;
	// notify wakes one waiter, which checks the flag again in its own loop.
	notify( );
}

public Mutex( )
{
	instanceId = instanceCount;
	instanceCount++;
}

}
