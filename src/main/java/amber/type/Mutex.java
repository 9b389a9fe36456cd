package amber.type;

import java.io.Serializable;

public class Mutex implements Serializable
{

private static int instanceCount = 0;
private int instanceId = 0;
private boolean locked = false;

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

public synchronized void lock( long timeout )
{
	long endTime = System.currentTimeMillis( ) + timeout;
	while( locked )
	{
		try{ wait( timeout ); } catch( Exception e ) { locked = false; }
		if( System.currentTimeMillis( ) > endTime )
			locked = false;
	}
	locked = true;
}

public synchronized void lock( )
{
	while( locked )
	{
		try{ wait( ); } catch( Exception e ) { locked = false; }
	}
	locked = true;
}

public synchronized void unlock( )
{
	if( !locked )
		Thread.yield( );
	locked = false;
	notify( );
}

public Mutex( )
{
	instanceId = instanceCount;
	instanceCount++;
}

}
