/* The base object as the x264 encoder: RGBA pictures in, Annex-B H.264 out */
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <stdint.h>
#include <x264.h>
#include <libswscale/swscale.h>
#include "mcrtsp.h"

typedef struct {
	obj o;
	x264_t *enc;
	x264_picture_t pic;
	struct SwsContext *sws;
	int width, height, frames;
	int64_t startMillis;
} x264Obj;

static void encClose( x264Obj *x ) {

	if ( x->enc ) {

		x264_encoder_close( x->enc );
		x264_picture_clean( &x->pic );

	} // if
	x->enc = NULL;
	sws_freeContext( x->sws );
	x->sws = NULL;

} // encClose

static void del( JNIEnv *env, obj *o ) {

	encClose( (x264Obj *)o );
	objFree( env, o );

} // del

JNIEXPORT jlong JNI( createBaseObject )( JNIEnv *env, jobject thiz ) {

	x264Obj *x = calloc( 1, sizeof( x264Obj ) );
	objInit( env, &x->o, thiz, del );
	return HANDLE( x );

} // createBaseObject

JNIEXPORT jint JNI( x264EncInit )( JNIEnv *env, jobject thiz, jint width, jint height, jint frameRate, jint bitRate, jlong startMillis, jlong h ) {

	x264Obj *x = (x264Obj *)OBJ( h );
	x264_param_t p;
	if ( !x || frameRate <= 0 ) return -1;
	encClose( x );
	x->width = width & ~1;
	x->height = height & ~1;
	x->frames = 0;
	x->startMillis = startMillis;
	x264_param_default_preset( &p, "veryfast", "zerolatency" );
	p.i_width = x->width;
	p.i_height = x->height;
	p.i_csp = X264_CSP_I420;
	p.i_fps_num = frameRate;
	p.i_fps_den = 1;
	p.i_timebase_num = 1;
	p.i_timebase_den = frameRate;
	p.b_vfr_input = 0;
	p.i_keyint_max = frameRate * 2;
	p.rc.i_rc_method = X264_RC_ABR;
	p.rc.i_bitrate = bitRate / 1000 > 0 ? bitRate / 1000 : 1;
	p.b_repeat_headers = 1;
	p.b_annexb = 1;
	p.i_log_level = debugLevel ? X264_LOG_INFO : X264_LOG_ERROR;
	x264_param_apply_profile( &p, "baseline" );
	LOG( "x264EncInit %dx%d %d fps %d kbit/s", x->width, x->height, frameRate, p.rc.i_bitrate );
	if ( x264_picture_alloc( &x->pic, X264_CSP_I420, x->width, x->height ) < 0 ) return -1;
	x->enc = x264_encoder_open( &p );
	if ( !x->enc ) { x264_picture_clean( &x->pic ); return -1; }
	return 0;

} // x264EncInit

/* one x264_encoder_encode call (pic NULL: a delayed frame); its NAL units lie in one buffer */
static jbyteArray encode( JNIEnv *env, x264Obj *x, x264_picture_t *pic ) {

	x264_nal_t *nal = NULL;
	x264_picture_t out;
	int n = 0, size = x264_encoder_encode( x->enc, &nal, &n, pic, &out );
	return newBytes( env, n > 0 ? nal[0].p_payload : NULL, size > 0 ? size : 0 );

} // encode

JNIEXPORT jbyteArray JNI( x264Encode )( JNIEnv *env, jobject thiz, jbyteArray data, jint width, jint height, jlong millis, jlong h ) {

	x264Obj *x = (x264Obj *)OBJ( h );
	if ( !x || !x->enc || !data || height <= 0 ) return (*env)->NewByteArray( env, 0 );
	jsize length = (*env)->GetArrayLength( env, data );
	int stride = length / height;
	if ( stride < width * 4 ) return (*env)->NewByteArray( env, 0 );
	jbyte *in = (*env)->GetByteArrayElements( env, data, NULL );
	const uint8_t *src = (const uint8_t *)in;
	x->sws = sws_getCachedContext( x->sws, width, height, AV_PIX_FMT_RGBA, x->width, x->height, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL );
	sws_scale( x->sws, &src, &stride, 0, height, x->pic.img.plane, x->pic.img.i_stride );
	(*env)->ReleaseByteArrayElements( env, data, in, JNI_ABORT );
	x->pic.i_pts = x->frames++;
	return encode( env, x, &x->pic );

} // x264Encode

JNIEXPORT jbyteArray JNI( x264EncodeFinish )( JNIEnv *env, jobject thiz, jlong h ) {

	x264Obj *x = (x264Obj *)OBJ( h );
	return x && x->enc && x264_encoder_delayed_frames( x->enc ) > 0 ? encode( env, x, NULL ) : newBytes( env, NULL, 0 );

} // x264EncodeFinish

JNIEXPORT jint JNI( x264GetRecordFrameRate )( JNIEnv *env, jobject thiz, jlong h ) {

	x264Obj *x = (x264Obj *)OBJ( h );
	struct timeval tv;
	if ( !x ) return -1;
	gettimeofday( &tv, NULL );
	int64_t elapsed = tv.tv_sec * 1000LL + tv.tv_usec / 1000 - x->startMillis;
	return elapsed > 0 ? (jint)( x->frames * 1000LL / elapsed ) : 0;

} // x264GetRecordFrameRate

JNIEXPORT jint JNI( x264EncClose )( JNIEnv *env, jobject thiz, jlong h ) {

	if ( !h ) return -1;
	encClose( (x264Obj *)OBJ( h ) );
	return 0;

} // x264EncClose
