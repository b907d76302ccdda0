/*
 * Defines the byte offset and length of each field of a fixed-layout request, with each field
 * starting where the previous one ends. Traced through, the header spans 0 to 4, then 4+2=6,
 * 6+1=7, 7+8=15, 15+4=19 and 19+4=23, so the last field ends at byte 27.
 */
package org.syrovan.onvif;

public class FoscamRequest extends GenericResponse {

	private static final String TAG = FoscamRequest.class.getSimpleName();
	
	public static final int REQUEST_HEADER = 0;					// STRING "MO_I"      
	public static final int REQUEST_HEADER_LEN = 4;				        
	
	
	public static final int REQUEST_OPCODE = 4;
	public static final int REQUEST_OPCODE_LEN = 2;				        
	
	
	public static final int REQUEST_RESERVED_1 = 6;
	public static final int REQUEST_RESERVED_1_LEN = 1;				        

	
	public static final int REQUEST_BINARY_STREAM = 7;
	public static final int REQUEST_BINARY_STREAM_LEN = 8;				
																							        

	public static final int REQUEST_TEXTLEN_STREAM = 15;				// length of the following text data      
	public static final int REQUEST_TEXTLEN_STREAM_LEN = 4;				        
	
	public static final int REQUEST_RESERVED_2_STREAM = 19;
	public static final int REQUEST_RESERVED_2_STREAM_LEN = 4;				        
	
	public static final int REQUEST_STREAM_STREAM = 23;
	public static final int REQUEST_STREAM_STREAM_LEN = 4;		
	
}
