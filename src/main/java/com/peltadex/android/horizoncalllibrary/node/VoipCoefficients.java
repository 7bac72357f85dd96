/*
 * Holds three float coefficients, parsed from strings or left at zero, with guarded accessors and
 * value-based equality.
 */
package com.peltadex.android.horizoncalllibrary.node;

import java.util.Arrays;

public class VoipCoefficients
{
    //========================================================================================
    // Data Members 
    //========================================================================================   
	private float [ ] _coefs = new float [ 3 ] ;
	
    //========================================================================================
    // Constructors 
    //========================================================================================    
	public VoipCoefficients ( )
	{
		
	}
	
	public VoipCoefficients ( final String coef1, final String coef2, final String coef3 )
	{
    	// Float.parseFloat throws NumberFormatException on text that is not a number, e.g. "1,5".
    	_coefs [ 0 ] = Float.parseFloat ( coef1 ) ;
    	_coefs [ 1 ] = Float.parseFloat ( coef2 ) ;
    	_coefs [ 2 ] = Float.parseFloat ( coef3 ) ;
	}
		
    //========================================================================================
    // Property Accessors 
    //========================================================================================    
	public float getFirst  ( ) { return _coefs != null && _coefs.length >= 1 ? _coefs [ 0 ] : 0 ; }
	public float getSecond ( ) { return _coefs != null && _coefs.length >= 2 ? _coefs [ 1 ] : 0 ; }
	public float getThird  ( ) { return _coefs != null && _coefs.length >= 3 ? _coefs [ 2 ] : 0 ; }
   
    //========================================================================================
    // Override: Object 
    //========================================================================================     
    @Override
    public boolean equals ( final Object obj )
    {
        if ( this == obj )
            return true;
                
        if ( null != obj && getClass ( ) == obj.getClass ( ) )
        {
        	final VoipCoefficients other = (VoipCoefficients) obj ;
        	
        	// Compares element by element with Float.floatToIntBits semantics, so NaN equals NaN
        	// and 0.0 differs from -0.0.
        	return Arrays.equals ( _coefs, other._coefs ) ;
        }

        return false ;
    }

	@Override
	public int hashCode ( )
	{
		// Uses the same Arrays hashing as equals, so equal objects hash equally; the added 31 does
		// not change that.
		return ( Arrays.hashCode ( _coefs ) + 31 ) ;
	}

	@Override
	public String toString ( )
	{
		StringBuilder sb = new StringBuilder ( 64 ) ;

		sb.append ( "VoipCoefficients [_coefs=" )
		  .append ( Arrays.toString ( _coefs ) )
		  .append ( "]" ) ;

		return sb.toString ( ) ;
	}    
}
