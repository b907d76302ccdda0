/* Common part of the MCRTSPClient JNI library (natives of org.syrovan.live.LiveUtils) */
#ifndef MCRTSP_H
#define MCRTSP_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>

#define LIB_VERSION "1.0.0"

/* every native object starts with this; the Java side holds its address as a long */
typedef struct obj obj;
struct obj {
	void (*del)( JNIEnv *env, obj *o );
	jobject thiz;
};

#define OBJ( h ) ( (obj *)(intptr_t)( h ) )
#define HANDLE( p ) ( (jlong)(intptr_t)( p ) )
#define JNI( name ) JNICALL Java_org_syrovan_live_LiveUtils_##name

extern JavaVM *jvm;
extern int debugLevel;

#define LOG( ... ) do { if ( debugLevel ) { fprintf( stderr, "MCRTSPClient: " __VA_ARGS__ ); fputc( '\n', stderr ); } } while ( 0 )

void objInit( JNIEnv *env, obj *o, jobject thiz, void (*del)( JNIEnv *, obj * ) );
void objFree( JNIEnv *env, obj *o );
JNIEnv *attachThread( void );
void detachThread( void );
jstring newString( JNIEnv *env, const char *s );
char *getString( JNIEnv *env, jstring s );
void checkException( JNIEnv *env );
void signalError( JNIEnv *env, obj *o, const char *msg, int code );
const uint8_t *findNal( const uint8_t *p, const uint8_t *end, int *n );
const uint8_t *findNalType( const uint8_t *p, const uint8_t *end, int type, int *n );
jbyteArray newBytes( JNIEnv *env, const void *data, int n );

#endif
