/*
 * Turns host names into address strings, checking an in-memory override table before DNS.
 * setHostOverrides replaces that table from a header string. nodeAddress and failoverAddress build
 * node host names from an id and the mutable domainSuffix. Any lookup failure falls back to
 * Session.defaultIpAddress. isIpAddress and toBytes handle dotted IPv4 literals.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class HostResolver
{
    public static String domainSuffix = ".voip-test.example";
    
    private static final String TAG = HostResolver.class.getName();
    
    /**
     * Replaced as a whole by setHostOverrides, never edited in place; keys must match the queried
     * host string exactly.
     */
    private static HashMap hmap = new HashMap ( );
    
	public static String nodeAddress( long nodeId )
	{
		return resolve( "node" + nodeId + domainSuffix );
	}
	
	public static void setDomainSuffix ( String suffix )
	{
		domainSuffix = suffix;
	}
	
	public static String failoverAddress( long nodeId )
	{
		String result = Session.defaultIpAddress;
		
		if ( SettingsStore.getBoolean( Setting.AllowFailover ) )
		{
			// E.g. node id 7 resolves "node7b" plus the suffix; with failover off, the default
			// address is returned with no lookup.
			result = resolve( "node" + nodeId + "b" + domainSuffix );
		}
		
		return result;
	}
	
	public static void setHostOverrides ( String header )
	{
		// A blank header leaves the current overrides in place.
		if ( StringUtils.isNotBlank ( header ) )
		{
			HashMap hmap2 = new HashMap ( );
			
			String [  ] pairs = header.split ( "," );
			
			for ( int i = 0; i < pairs.length; i++ )
			{
				String [  ] parts = pairs [ i ].split ( ":" );
				
				if ( parts.length > 1 )
				{
					String firstPart = parts [ 0 ];
					String secondPart = "";
					// Rejoins everything after the first colon, so "a:b:c" maps a to "b:c"; a pair
					// with no colon is skipped.
					for ( int j = 1; j < parts.length; j++ )
						secondPart += ( ":" + parts [ j ] );
					
					if ( secondPart.startsWith ( ":" ) )
						secondPart = secondPart.substring ( 1 );
					
					hmap2.put ( firstPart, secondPart );
				}
			}
			
			hmap = hmap2;
		}
	}
	
	public static String resolve( String host )
	{
		String result = ""; 
		
		try
		{
			if (  hmap.containsKey ( host ) )
			{
				result = (String) hmap.get ( host );
			}
			else
			{
				result = InetAddress.getByName( host ).getHostAddress();
			}

			Session.logDebug( result, "Resolved host address " + result + " from fqdn " + host );
		}
		catch ( UnknownHostException uhe )
		{
			Session.logError( TAG, "ERROR resolving DNS for fqdn " + host, uhe );
			for ( int i = 0; i < uhe.getStackTrace().length; i++ )
			    Session.logDebug( TAG,  uhe.getStackTrace() [ i ].toString() );

			// A DNS failure yields the default address instead of propagating the exception.
			result = Session.defaultIpAddress;
		}
		
		return result;
	}
	
	public static byte [ ] toBytes ( String address )
	{
		String [ ] parts = address.split ( "\\." );
		
		// Expects four numeric parts; each value is narrowed to a signed byte, so 200 becomes -56.
		return new byte [ ] { (byte) Integer.parseInt( parts[ 0 ] ), (byte) Integer.parseInt( parts[ 1 ] ),
			(byte) Integer.parseInt( parts[ 2 ] ), (byte) Integer.parseInt( parts[ 3 ] ) };
	}
	
	public static boolean isIpAddress ( String address )
	{
		boolean result = false ;

		if ( !StringUtils.isEmpty( address ) )
		{
			String [  ] parts = address.split ( "\\." );

			if ( parts.length == 4 )
            {
                try
                {
                    result = true ;

                    for ( int i = 0; i < 4; i++ )
                    {
                        int value = Integer.parseInt( parts[ i ] ) ;

                        if ( value > 255 || value < 0 )
                        {
                            result = false ;
                            break ;
                        }
                    }
                }
                catch ( NumberFormatException nfe )
                {
                    result = false ;
                }
            }
		}

        return result ;
	}
}
