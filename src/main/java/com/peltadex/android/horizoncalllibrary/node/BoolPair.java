/*
 * Immutable pair of booleans fixed at construction; only the second has a getter.
 */
package com.peltadex.android.horizoncalllibrary.node;

public class BoolPair
{	
    private final boolean 	first;
    private final boolean 	second;
    
    public BoolPair(boolean first, boolean second)
    {
        this.first 		= first;
        this.second 	= second;
    }

    public boolean getSecond() { return second; }
}
