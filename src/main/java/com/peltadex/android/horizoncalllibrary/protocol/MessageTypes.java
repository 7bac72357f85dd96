package com.peltadex.android.horizoncalllibrary.protocol;

/**
 * Class MessageTypes
 * Contains common message types used by the protocol
 */
public class MessageTypes 
{
	
    /** The code_0. */
    public static int	CODE_0 =0;
    
    /** The code_1. */
    public static int	CODE_1 =1;
    
    /** The code_2. */
    public static int	CODE_2 =2;
    
    /** The code_3. */
    public static int	CODE_3 =3;
    
    /** The code_4. */
    public static int	CODE_4 =4;
    
    /** The code_5. */
    public static int	CODE_5 =5;
    
    /** The code_6. */
    public static int	CODE_6 =6;
    
    /** The code_7. */
    public static int	CODE_7 =7;
    
    /** The code_8. */
    public static int	CODE_8 =8;
    
    /** The code_9. */
    public static int	CODE_9 =9;
    
    /** The code_10. */
    public static int	CODE_10 =10;
    
    /** The code_11. */
    public static int	CODE_11 =11;
    
    /** The code_12. */
    public static int	CODE_12 =12;
    
    /** The code_13. */
    public static int	CODE_13 =13;
    
    /** The code_14. */
    public static int	CODE_14 =14;
    
    /** The code_15. */
    public static int	CODE_15 =15;
    
    /** The code_16. */
    public static int	CODE_16 =16;
    
    /** The code_17. */
    public static int	CODE_17 =17;
    
    /** The code_18. */
    public static int	CODE_18 =18;
    
    /** The code_19. */
    public static int	CODE_19 =19;
    
    /** The code_20. */
    public static int	CODE_20 =20;
    
    /** The code_21. */
    public static int	CODE_21 =21;
    
    /** The code_249. */
    public static int	CODE_249 =249;
    
    /** The code_250. */
    public static int	CODE_250 =250;
    
    /** The code_251. */
    public static int	CODE_251 =251;
    
    /** The code_252. */
    public static int	CODE_252 =252;
    
    /** The code_253. */
    public static int	CODE_253 =253;
    
    /** The code_254. */
    public static int	CODE_254 =254;
    
    /** The code_255. */
    public static int	CODE_255 =255;

    /** Call quality levels 0 to 2, the codes CallActivity sends to change quality. */
    public static int	QUALITY_LOW =CODE_0;
    public static int	QUALITY_MEDIUM =CODE_1;
    public static int	QUALITY_HIGH =CODE_2;

    /** The timing report packet; 251 is the one control code with no other use. */
    public static int	TIMING_REPORT =CODE_251;
    
}
