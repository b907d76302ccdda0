/* Start-up natives, object handling and JVM helpers shared by the other objects */
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <curl/curl.h>
#include <x264.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include "mcrtsp.h"

JavaVM *jvm;
int debugLevel;

JNIEXPORT jint JNICALL JNI_OnLoad( JavaVM *vm, void *reserved ) {

	jvm = vm;
	curl_global_init( CURL_GLOBAL_DEFAULT );
	avformat_network_init();
	av_log_set_level( AV_LOG_ERROR );
	return JNI_VERSION_1_6;

} // JNI_OnLoad

void objInit( JNIEnv *env, obj *o, jobject thiz, void (*del)( JNIEnv *, obj * ) ) {

	o->del = del;
	o->thiz = (*env)->NewGlobalRef( env, thiz );

} // objInit

void objFree( JNIEnv *env, obj *o ) {

	(*env)->DeleteGlobalRef( env, o->thiz );
	free( o );

} // objFree

JNIEnv *attachThread( void ) {

	JNIEnv *env = NULL;
	(*jvm)->AttachCurrentThread( jvm, (void **)&env, NULL );
	return env;

} // attachThread

void detachThread( void ) { (*jvm)->DetachCurrentThread( jvm ); }

void checkException( JNIEnv *env ) {

	if ( (*env)->ExceptionCheck( env ) ) {

		(*env)->ExceptionDescribe( env );
		(*env)->ExceptionClear( env );

	} // if

} // checkException

/* NewStringUTF wants modified UTF-8: bytes from the network that are not ASCII become '?' */
jstring newString( JNIEnv *env, const char *s ) {

	if ( s == NULL ) return NULL;
	char *t = strdup( s );
	for ( char *p = t; *p; p++ ) if ( (unsigned char)*p >= 0x80 ) *p = '?';
	jstring js = (*env)->NewStringUTF( env, t );
	free( t );
	return js;

} // newString

char *getString( JNIEnv *env, jstring s ) {

	if ( s == NULL ) return NULL;
	const char *c = (*env)->GetStringUTFChars( env, s, NULL );
	char *r = strdup( c );
	(*env)->ReleaseStringUTFChars( env, s, c );
	return r;

} // getString

/* Annex-B: the first NAL unit at or after p, without its start code; its length in *n; NULL when none is left */
const uint8_t *findNal( const uint8_t *p, const uint8_t *end, int *n ) {

	const uint8_t *s = NULL, *e = end;
	for ( ; p + 3 <= end; p++ ) if ( p[0] == 0 && p[1] == 0 && p[2] == 1 ) { s = p + 3; break; }
	if ( !s ) return NULL;
	for ( p = s; p + 3 <= end; p++ ) if ( p[0] == 0 && p[1] == 0 && ( p[2] == 1 || ( p[2] == 0 && p + 4 <= end && p[3] == 1 ) ) ) { e = p; break; }
	*n = e - s;
	return s;

} // findNal

/* the first NAL unit of the given type at or after p, its length in *n; NULL when there is none */
const uint8_t *findNalType( const uint8_t *p, const uint8_t *end, int type, int *n ) {

	for ( const uint8_t *nal; ( nal = findNal( p, end, n ) ); p = nal + *n ) if ( *n > 0 && ( nal[0] & 0x1f ) == type ) return nal;
	return NULL;

} // findNalType

jbyteArray newBytes( JNIEnv *env, const void *data, int n ) {

	jbyteArray a = (*env)->NewByteArray( env, n );
	if ( n ) (*env)->SetByteArrayRegion( env, a, 0, n, data );
	return a;

} // newBytes

void signalError( JNIEnv *env, obj *o, const char *msg, int code ) {

	LOG( "error %d : %s", code, msg );
	jclass cls = (*env)->GetObjectClass( env, o->thiz );
	jstring js = newString( env, msg );
	jmethodID m = (*env)->GetMethodID( env, cls, "objectSignalError", "(Ljava/lang/String;I)V" );
	if ( m ) (*env)->CallVoidMethod( env, o->thiz, m, js, code );
	checkException( env );
	m = (*env)->GetStaticMethodID( env, cls, "liveSignalError", "(Ljava/lang/String;I)V" );
	if ( m ) (*env)->CallStaticVoidMethod( env, cls, m, js, code );
	checkException( env );
	(*env)->DeleteLocalRef( env, js );
	(*env)->DeleteLocalRef( env, cls );

} // signalError

JNIEXPORT void JNI( nativeInit )( JNIEnv *env, jobject thiz ) { LOG( "nativeInit " LIB_VERSION ); }

JNIEXPORT jstring JNI( getVersionAbi )( JNIEnv *env, jobject thiz ) {

	char v[768];
	unsigned f = avformat_version(), c = avcodec_version(), s = swscale_version();
	snprintf( v, sizeof( v ), "MCRTSPClient " LIB_VERSION " (%s FFmpeg/%s libavformat/%u.%u.%u libavcodec/%u.%u.%u libswscale/%u.%u.%u x264/%s)", curl_version(), av_version_info(),
		f >> 16, ( f >> 8 ) & 0xff, f & 0xff, c >> 16, ( c >> 8 ) & 0xff, c & 0xff, s >> 16, ( s >> 8 ) & 0xff, s & 0xff, X264_POINTVER );
	return newString( env, v );

} // getVersionAbi

JNIEXPORT void JNI( setDebugTrace )( JNIEnv *env, jobject thiz, jint debug, jint trace ) {

	debugLevel = debug;
	av_log_set_level( debug ? AV_LOG_INFO : AV_LOG_ERROR );

} // setDebugTrace

/* only RTSP objects get a verbosity, and libavformat's log level follows setDebugTrace */
JNIEXPORT jint JNI( setVerbosity )( JNIEnv *env, jobject thiz, jint verbose, jlong h ) { return h ? 0 : -1; }

JNIEXPORT jint JNI( deleteObject )( JNIEnv *env, jobject thiz, jlong h ) {

	if ( !h ) return -1;
	OBJ( h )->del( env, OBJ( h ) );
	return 0;

} // deleteObject
