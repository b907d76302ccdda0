/*
 * Turns decoded YUV video frames into Android Bitmaps whose size is fixed when the object is
 * built. renderPicture picks a converter by MediaCodec color format: planar and semi-planar frames
 * go through native routines in LiveUtils into a shared int buffer. Any other format goes through
 * a RenderScript YUV-to-RGB intrinsic, and renderVideo always uses that intrinsic. The
 * RenderScript context made in the constructor is shared by both render methods and has to outlive
 * them until destroy is called. The static deprecated methods are pure-Java converters that
 * neither render path calls.
 */
package org.syrovan.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.IntBuffer;

import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.Logger;

public class LiveScript {
	
	private static final String TAG = "LiveScript";
	
	private RenderScript renderScript;
	private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
	/**
	 * These builders, and the allocations below, are rebuilt on each RenderScript render and hold
	 * only the objects of the last frame.
	 */
	private Type.Builder yuvType, rgbaType;
	private Allocation allocationIn, allocationOut;
	private int videoHeight;
	private int videoWidth;
	/**
	 * Holds one ARGB int per pixel, written by the native converters and then copied into each new
	 * bitmap; it is reused, so every call overwrites it.
	 */
	private int[] rgbBuffer;
	
	public LiveScript( Context context, int videoWidth, int videoHeight ) {
		Logger.debug( TAG, "LiveScript : " + videoWidth + "/" + videoHeight );
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		// For example, 640x480 gives 307200 ints, one per output pixel.
		this.rgbBuffer = new int[ videoWidth * videoHeight ]; 
		renderScript = RenderScript.create( context );
	} // LiveScript
	
	/**
	 * Reads a frame whose luma plane of width*height bytes is followed by a U block at offset size
	 * and a V block size/4 bytes later, with one chroma pair per 2x2 luma block. Each pass writes
	 * pixels i, i+1, i+width and i+width+1 and moves the chroma index k on by one.
	 */
	@Deprecated
	public static void YUV420sp_ARGB8888( byte[] data, int width, int height, int[] pixels ) {

        int size = width * height;
        for ( int i = 0, k = 0; i < size; i += 2, k += 1 ) {
          int y0 = data[ i + 0 ] & 0xff;
          int y1 = data[ i + 1 ] & 0xff;
          int y2 = data[ i + width + 0 ] & 0xff;
          int y3 = data[ i + width + 1 ] & 0xff;
          int u = ( data[ size + k ] & 0xff ) - 128;
          int v = ( data[ size + k + size / 4 ] & 0xff ) - 128;

          pixels[ i + 0 ] = convertYUVtoARGB( y0, u, v );
          pixels[ i + 1 ] = convertYUVtoARGB( y1, u, v );
          pixels[ i + width + 0 ] = convertYUVtoARGB( y2, u, v );
          pixels[ i + width + 1 ] = convertYUVtoARGB( y3, u, v );

          // At the end of a row pair this jumps over the second row, which is already written.
          // With width 4, i=2 writes pixels 2,3,6,7, then (2+2)%4==0 adds 4 and the loop step
          // brings i to 8, the start of row 2.
          if ( i != 0 && ( i + 2 ) % width == 0 ) i += width;

        } // for

      } // YUV420sp_ARGB8888
	
	/**
	 * Walks rows j and columns i, with yp as the running luma index. Each pair of rows shares the
	 * chroma row at frameSize + (j>>1)*width, where bytes come as V then U. For example, width 8
	 * and row 5 read chroma from frameSize + 16.
	 */
	@Deprecated
	public static void YUVNV21ToARGB( int[] output, byte[] input, int width, int height ) {
	    
        final int frameSize = width * height;
        for ( int j = 0, yp = 0; j < height; j ++ ) {

            int uvp = frameSize + ( j >> 1 ) * width, u = 0, v = 0;
            for ( int i = 0; i < width; i ++, yp ++)  {
                
                int y = (0xff & input[ yp ]);
                // A new V,U pair is read only on even columns, and odd columns reuse the previous
                // pair.
                if ( ( i & 1 ) == 0 ) {

                    v = ( 0xff & input[ uvp ++ ] );
                    u = ( 0xff & input[ uvp ++ ] );
                    
                } // if
                    
                float factorYUV = 1.164f;
                float factorU = 0.813f;
                float factorV = 0.391f;
                float factorU_ = 1.596f;
                float factorV_ = 2.018f;

                // Luma below 16 is raised to 16, so y1192 is never negative: y=10 gives 0, and
                // y=235 gives 1.164*219, about 254.9.
                float y1192 = factorYUV * ( Math.max( y, 16 ) - 16 );

                // Red uses only V, blue only U and green both; each result is truncated to int and
                // then clamped to 0..255 below.
                int r = ( int ) ( factorU_ * ( v - 128 ) + y1192 );
                int g = ( int ) ( y1192 - factorU * ( v - 128 ) - factorV * ( u - 128 ) );
                int b = ( int ) ( y1192 + factorV_ * ( u - 128 ) );

                if ( r < 0 ) {

                    r = 0;

                } else if ( r > 255 ) {

                    r = 255;

                } // if
                    
                if ( g < 0 ) {

                    g = 0;

                } else if ( g > 255 ) {

                    g = 255;

                } // if
                    
                if ( b < 0 ) {

                    b = 0;

                } else if ( b > 255 ) {

                    b = 255;

                } // if
                    
                // Packs opaque alpha with R, G and B into a single ARGB int.
                output[ yp ] = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b ;
                
            } // for varying i
            
        } // for varying j
        
    } // YUVNV21ToARGB
	
    /**
     * Expects u and v already centred on zero, since the caller subtracts 128. It adds the scaled
     * U to red and the scaled V to blue, subtracts both from green, clamps each channel to 0..255
     * and returns an opaque ARGB int.
     */
    @Deprecated
    private static int convertYUVtoARGB( int y, int u, int v ) {

        int r, g, b;

        r = y + (int) ( 1.772f * u );
        g = y - (int) ( 0.344f * u + 0.714f * v );
        b = y + (int) ( 1.402f * v );
        r = r > 255? 255 : r < 0? 0 : r;
        g = g > 255? 255 : g < 0? 0 : g;
        b = b > 255? 255 : b < 0? 0 : b;
        return 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;

    } // convertYUVtoARGB

    /**
     * Returns a new bitmap of the construction size on each call. pictureBuffer must hold one
     * whole frame of the given format at videoWidth x videoHeight, because the native branches
     * convert exactly that many pixels into rgbBuffer.
     */
    public Bitmap renderPicture( byte[] pictureBuffer, int colorFormat ) {
		
    	Logger.trace( TAG, "renderPicture" );
    	
    	Bitmap bitmap = BitmapUtils.createBitmap( videoWidth, videoHeight );
    	
    	if ( colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ) {
    		
    		Logger.trace( TAG, "renderPicture YUV420p : " + colorFormat );
			LiveUtils.YUV420pToRGBA8888( pictureBuffer, videoWidth, videoHeight, rgbBuffer );
			bitmap.copyPixelsFromBuffer( IntBuffer.wrap( rgbBuffer ) );
    		
    	} else if ( colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ) {
    		
    		Logger.trace( TAG, "renderPicture YUV420sp : " + colorFormat );
			LiveUtils.YUVNV21ToARGB( pictureBuffer, videoWidth, videoHeight, rgbBuffer );
			bitmap.copyPixelsFromBuffer( IntBuffer.wrap( rgbBuffer ) );
    		
    	} else {
    		
    		Logger.trace( TAG, "renderPicture else : " + colorFormat );
    		// Only formats other than the two YUV420 constants reach this branch. The intrinsic
    		// and both allocations are created anew on each call: the input is a flat byte array
    		// sized to the whole buffer, and the output is a videoWidth x videoHeight RGBA grid.
    		yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create( renderScript, Element.U8_4( renderScript ) );
			yuvType = new Type.Builder( renderScript, Element.U8( renderScript ) ).setX( pictureBuffer.length );
			allocationIn = Allocation.createTyped( renderScript, yuvType.create(), Allocation.USAGE_SCRIPT );
			rgbaType = new Type.Builder( renderScript, Element.RGBA_8888( renderScript ) ).setX( videoWidth ).setY( videoHeight );
			allocationOut = Allocation.createTyped( renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT );
			// The data must be copied in before setInput, and forEach runs the conversion into
			// allocationOut, which is only then copied to the bitmap.
			allocationIn.copyFrom( pictureBuffer );
			yuvToRgbIntrinsic.setInput( allocationIn );
			yuvToRgbIntrinsic.forEach( allocationOut );
			allocationOut.copyTo( bitmap );
    		
    	} // if
    	
    	return bitmap;

	} // renderPicture
    
	/**
	 * Takes the same RenderScript path as the fallback branch of renderPicture, with no format
	 * check; here the bitmap is created after the conversion has run.
	 */
	public Bitmap renderVideo( byte[] pictureBuffer ) {

		yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create( renderScript, Element.U8_4( renderScript ) );
		yuvType = new Type.Builder( renderScript, Element.U8( renderScript ) ).setX( pictureBuffer.length );
		allocationIn = Allocation.createTyped( renderScript, yuvType.create(), Allocation.USAGE_SCRIPT );
		rgbaType = new Type.Builder( renderScript, Element.RGBA_8888( renderScript ) ).setX( videoWidth ).setY( videoHeight );
		allocationOut = Allocation.createTyped( renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT );
		allocationIn.copyFrom( pictureBuffer );
		yuvToRgbIntrinsic.setInput( allocationIn );
		yuvToRgbIntrinsic.forEach( allocationOut );
		
		Bitmap bitmap = BitmapUtils.createBitmap( videoWidth, videoHeight );
		allocationOut.copyTo( bitmap );
		
    	return bitmap;

	} // renderVideo

	/**
	 * Releases the RenderScript context from the constructor; both render methods use that
	 * context, so call this only after the last render.
	 */
	public void destroy() {

		if ( renderScript != null ) {

			renderScript.destroy();

		} // if

    } // destroy

} // LiveScript
