/* The curl object: one HTTP GET over libcurl, delivered to LiveUtilsCurl as documents or multipart parts */
#define _GNU_SOURCE
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <pthread.h>
#include <curl/curl.h>
#include "mcrtsp.h"

typedef struct {
	obj o;
	char *url, *user, *pass;
	int timeout, async;
	CURL *curl;
	pthread_t thread;
	int running;
	volatile int stop;
	int done;
	JNIEnv *env;
	jmethodID mStatus, mHeader, mType, mLength, mContent;
	char status[256];
	int started, multipart;
	char *boundary;
	unsigned char *buf;
	size_t len, cap;
	int inPart;
	long partLength;
	char partType[256];
} curlObj;

static void callString( curlObj *c, jmethodID m, const char *s ) {

	JNIEnv *env = c->env;
	jstring js = newString( env, s );
	(*env)->CallVoidMethod( env, c->o.thiz, m, js );
	checkException( env );
	if ( js ) (*env)->DeleteLocalRef( env, js );

} // callString

static void deliver( curlObj *c, const char *type, const unsigned char *data, long length ) {

	JNIEnv *env = c->env;
	callString( c, c->mType, type );
	(*env)->CallVoidMethod( env, c->o.thiz, c->mLength, (jint)length );
	checkException( env );
	jbyteArray a = data ? newBytes( env, data, length ) : NULL;
	(*env)->CallVoidMethod( env, c->o.thiz, c->mContent, a );
	checkException( env );
	if ( a ) (*env)->DeleteLocalRef( env, a );

} // deliver

/* the final response's headers are complete: report its status, and the multipart response itself */
static void begin( curlObj *c ) {

	char *type = NULL;
	c->started = 1;
	curl_easy_getinfo( c->curl, CURLINFO_CONTENT_TYPE, &type );
	callString( c, c->mStatus, c->status );
	if ( type && strcasestr( type, "multipart" ) ) {

		char *b = strcasestr( type, "boundary=" );
		c->multipart = 1;
		if ( b ) {

			b += strlen( "boundary=" );
			while ( *b == '"' || *b == '-' ) b++;
			c->boundary = strndup( b, strcspn( b, "\";\r\n " ) );

		} // if
		deliver( c, type, NULL, 0 );

	} // if

} // begin

static size_t headerCb( char *data, size_t size, size_t n, void *p ) {

	curlObj *c = p;
	size_t l = size * n;
	char line[1024];
	snprintf( line, sizeof( line ), "%.*s", (int)l, data );
	line[strcspn( line, "\r\n" )] = 0;
	if ( strncmp( line, "HTTP/", 5 ) == 0 ) snprintf( c->status, sizeof( c->status ), "%.255s", line );
	else if ( line[0] ) callString( c, c->mHeader, line );
	return c->stop ? 0 : l;

} // headerCb

static unsigned char *find( unsigned char *s, size_t l, const char *what ) { return memmem( s, l, what, strlen( what ) ); }

/* cut the parts out of the buffer; returns 0 once a synchronous request has its first part */
static int parseParts( curlObj *c ) {

	size_t pos = 0;
	for ( ;; ) {

		unsigned char *s = c->buf + pos;
		size_t l = c->len - pos;
		if ( !c->inPart ) {

			while ( l && ( *s == '\r' || *s == '\n' ) ) { s++; l--; pos++; }
			unsigned char *e1 = find( s, l, "\n\r\n" ), *e2 = find( s, l, "\n\n" ), *e = ( e1 && ( !e2 || e1 < e2 ) ) ? e1 : e2;
			if ( !e ) break;
			c->partType[0] = 0;
			c->partLength = -1;
			for ( unsigned char *line = s; line < e; ) {

				unsigned char *next = memchr( line, '\n', e + 1 - line );
				int ll = next - line;
				if ( ll > 13 && strncasecmp( (char *)line, "Content-Type:", 13 ) == 0 ) {

					char *t = (char *)line + 13;
					while ( *t == ' ' ) t++;
					snprintf( c->partType, sizeof( c->partType ), "%.*s", (int)( (char *)next - t ), t );
					c->partType[strcspn( c->partType, "\r\n" )] = 0;

				} else if ( ll > 15 && strncasecmp( (char *)line, "Content-Length:", 15 ) == 0 ) c->partLength = strtol( (char *)line + 15, NULL, 10 );
				line = next + 1;

			} // for
			pos += ( e - s ) + ( e == e1 ? 3 : 2 );
			c->inPart = 1;
			continue;

		} // if
		long length = c->partLength;
		if ( length < 0 ) {

			unsigned char *b = c->boundary && c->boundary[0] ? find( s, l, c->boundary ) : NULL;
			if ( !b ) break;
			unsigned char *e = b;
			while ( e > s && e[-1] == '-' ) e--;
			if ( e > s && e[-1] == '\n' ) e--;
			if ( e > s && e[-1] == '\r' ) e--;
			length = e - s;

		} else if ( l < (size_t)length ) break;
		deliver( c, c->partType[0] ? c->partType : NULL, s, length );
		pos += length;
		c->inPart = 0;
		if ( !c->async ) { c->done = 1; return 0; }

	} // for
	memmove( c->buf, c->buf + pos, c->len - pos );
	c->len -= pos;
	return 1;

} // parseParts

static size_t writeCb( char *data, size_t size, size_t n, void *p ) {

	curlObj *c = p;
	size_t l = size * n;
	if ( c->stop ) return 0;
	if ( !c->started ) begin( c );
	if ( c->len + l > c->cap ) {

		c->cap = ( c->len + l ) * 2;
		c->buf = realloc( c->buf, c->cap );

	} // if
	memcpy( c->buf + c->len, data, l );
	c->len += l;
	if ( c->multipart && !parseParts( c ) ) return 0;
	return l;

} // writeCb

static int progressCb( void *p, curl_off_t dt, curl_off_t dn, curl_off_t ut, curl_off_t un ) { return ( (curlObj *)p )->stop; }

static int perform( curlObj *c, JNIEnv *env ) {

	c->env = env;
	c->started = c->multipart = c->done = c->inPart = 0;
	c->len = 0;
	c->status[0] = 0;
	LOG( "curl GET %s", c->url );
	CURLcode res = curl_easy_perform( c->curl );
	LOG( "curl GET %s : %d", c->url, res );
	if ( !c->started && c->status[0] ) begin( c );
	if ( c->started && !c->multipart && res == CURLE_OK ) {

		char *type = NULL;
		curl_easy_getinfo( c->curl, CURLINFO_CONTENT_TYPE, &type );
		deliver( c, type, c->buf ? c->buf : (unsigned char *)"", c->len );

	} // if
	if ( res != CURLE_OK && !c->stop && !c->done ) signalError( env, &c->o, curl_easy_strerror( res ), -(int)res );
	return res == CURLE_OK || c->done ? 0 : -(int)res;

} // perform

static void *run( void *p ) {

	curlObj *c = p;
	perform( c, attachThread() );
	detachThread();
	return NULL;

} // run

static int stop( curlObj *c ) {

	c->stop = 1;
	if ( c->running ) pthread_join( c->thread, NULL );
	c->running = 0;
	return 0;

} // stop

static int close_( curlObj *c ) {

	stop( c );
	if ( c->curl ) curl_easy_cleanup( c->curl );
	c->curl = NULL;
	return 0;

} // close_

static void del( JNIEnv *env, obj *o ) {

	curlObj *c = (curlObj *)o;
	close_( c );
	free( c->url );
	free( c->user );
	free( c->pass );
	free( c->boundary );
	free( c->buf );
	objFree( env, o );

} // del

JNIEXPORT jlong JNI( createCurlObject )( JNIEnv *env, jobject thiz, jstring url, jstring user, jstring pass, jint timeout, jint async, jint pictures ) {

	curlObj *c = calloc( 1, sizeof( curlObj ) );
	jclass cls = (*env)->GetObjectClass( env, thiz );
	objInit( env, &c->o, thiz, del );
	c->url = getString( env, url );
	c->user = getString( env, user );
	c->pass = getString( env, pass );
	c->timeout = timeout;
	c->async = async;
	c->mStatus = (*env)->GetMethodID( env, cls, "objectHttpStatus", "(Ljava/lang/String;)V" );
	c->mHeader = (*env)->GetMethodID( env, cls, "objectHttpHeader", "(Ljava/lang/String;)V" );
	c->mType = (*env)->GetMethodID( env, cls, "objectHttpContentType", "(Ljava/lang/String;)V" );
	c->mLength = (*env)->GetMethodID( env, cls, "objectHttpContentLength", "(I)V" );
	c->mContent = (*env)->GetMethodID( env, cls, "objectHttpContent", "([B)V" );
	(*env)->DeleteLocalRef( env, cls );
	LOG( "createCurlObject %s async=%d pictures=%d timeout=%d", c->url, async, pictures, timeout );
	return HANDLE( c );

} // createCurlObject

JNIEXPORT jint JNI( openCurl )( JNIEnv *env, jobject thiz, jlong h ) {

	curlObj *c = (curlObj *)OBJ( h );
	if ( !c || !c->url ) return -1;
	CURL *curl = c->curl = curl_easy_init();
	curl_easy_setopt( curl, CURLOPT_URL, c->url );
	curl_easy_setopt( curl, CURLOPT_NOSIGNAL, 1L );
	curl_easy_setopt( curl, CURLOPT_CONNECTTIMEOUT_MS, (long)c->timeout );
	curl_easy_setopt( curl, CURLOPT_LOW_SPEED_LIMIT, 1L );
	curl_easy_setopt( curl, CURLOPT_LOW_SPEED_TIME, (long)( c->timeout + 999 ) / 1000 );
	if ( c->user && c->user[0] ) {

		curl_easy_setopt( curl, CURLOPT_HTTPAUTH, CURLAUTH_ANY );
		curl_easy_setopt( curl, CURLOPT_USERNAME, c->user );
		curl_easy_setopt( curl, CURLOPT_PASSWORD, c->pass ? c->pass : "" );

	} // if
	curl_easy_setopt( curl, CURLOPT_HEADERFUNCTION, headerCb );
	curl_easy_setopt( curl, CURLOPT_HEADERDATA, c );
	curl_easy_setopt( curl, CURLOPT_WRITEFUNCTION, writeCb );
	curl_easy_setopt( curl, CURLOPT_WRITEDATA, c );
	curl_easy_setopt( curl, CURLOPT_XFERINFOFUNCTION, progressCb );
	curl_easy_setopt( curl, CURLOPT_XFERINFODATA, c );
	curl_easy_setopt( curl, CURLOPT_NOPROGRESS, 0L );
	return 0;

} // openCurl

JNIEXPORT jint JNI( startCurl )( JNIEnv *env, jobject thiz, jlong h ) {

	curlObj *c = (curlObj *)OBJ( h );
	if ( !c || !c->curl || c->running ) return -1;
	c->stop = 0;
	if ( !c->async ) return perform( c, env );
	c->running = pthread_create( &c->thread, NULL, run, c ) == 0;
	return c->running ? 0 : -1;

} // startCurl

JNIEXPORT jint JNI( stopCurl )( JNIEnv *env, jobject thiz, jlong h ) { return h ? stop( (curlObj *)OBJ( h ) ) : -1; }

JNIEXPORT jint JNI( closeCurl )( JNIEnv *env, jobject thiz, jlong h ) { return h ? close_( (curlObj *)OBJ( h ) ) : -1; }
