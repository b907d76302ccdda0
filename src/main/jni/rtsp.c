/* The RTSP object: an RTSP client over libavformat on its own thread, and the H.264 decoder (libavcodec) that lives on it */
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <sys/time.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/base64.h>
#include <libswscale/swscale.h>
#include "mcrtsp.h"

typedef struct {
	obj o;
	char *url;
	int convertAudio, overTCP, bufferSize;
	pthread_t thread;
	int joinable;
	volatile int stop, started;
	pthread_mutex_t lock;
	AVCodecContext *dec;
	AVCodecParserContext *parser;
	AVPacket *pkt;
	AVFrame *frame, *tmp;
	struct SwsContext *sws;
} rtspObj;

static int interruptCb( void *p ) { return ( (rtspObj *)p )->stop; }

static int alaw( uint8_t a ) {

	a ^= 0x55;
	int t = ( a & 0x0f ) << 4, seg = ( a & 0x70 ) >> 4;
	t += seg ? 0x108 : 8;
	if ( seg > 1 ) t <<= seg - 1;
	return ( a & 0x80 ) ? t : -t;

} // alaw

static int ulaw( uint8_t u ) {

	u = ~u;
	int t = ( ( ( u & 0x0f ) << 3 ) + 0x84 ) << ( ( u & 0x70 ) >> 4 );
	return ( u & 0x80 ) ? 0x84 - t : t - 0x84;

} // ulaw

static void sendNal( JNIEnv *env, rtspObj *r, jmethodID m, const uint8_t *nal, int n, struct timeval *tv ) {

	int type = nal[0] & 0x1f;
	jbyteArray a = newBytes( env, nal, n );
	(*env)->CallIntMethod( env, r->o.thiz, m, a, (jlong)n, (jlong)0, (jlong)tv->tv_sec, (jlong)tv->tv_usec, (jboolean)( type == 7 || type == 8 ), (jboolean)( type == 5 ) );
	checkException( env );
	(*env)->DeleteLocalRef( env, a );

} // sendNal

static void sendNals( JNIEnv *env, rtspObj *r, jmethodID m, const uint8_t *p, const uint8_t *end, struct timeval *tv ) {

	int n;
	for ( const uint8_t *nal; ( nal = findNal( p, end, &n ) ); p = nal + n ) if ( n > 0 ) sendNal( env, r, m, nal, n, tv );

} // sendNals

static char *b64( const uint8_t *p, int n ) {

	char *s = malloc( AV_BASE64_SIZE( n ) );
	return av_base64_encode( s, AV_BASE64_SIZE( n ), p, n );

} // b64

static void registerVideo( JNIEnv *env, rtspObj *r, AVCodecParameters *par ) {

	char sprops[1024] = "";
	int profile = 0, spsLength = 0, ppsLength = 0;
	const uint8_t *p = par->extradata, *end = p + par->extradata_size;
	const uint8_t *sps = p ? findNalType( p, end, 7, &spsLength ) : NULL, *pps = p ? findNalType( p, end, 8, &ppsLength ) : NULL;
	if ( sps && pps ) {

		char *s = b64( sps, spsLength ), *q = b64( pps, ppsLength );
		snprintf( sprops, sizeof( sprops ), "%s,%s", s, q );
		free( s );
		free( q );
		if ( spsLength >= 4 ) profile = ( sps[1] << 16 ) | ( sps[2] << 8 ) | sps[3];

	} // if
	LOG( "registerVideo %dx%d profile %06x sprops %s", par->width, par->height, profile, sprops );
	jclass cls = (*env)->GetObjectClass( env, r->o.thiz );
	jmethodID m = (*env)->GetMethodID( env, cls, "objectRegisterVideo", "(Ljava/lang/String;IIIIILjava/lang/String;)V" );
	jstring name = newString( env, "H264" ), props = newString( env, sprops );
	(*env)->CallVoidMethod( env, r->o.thiz, m, name, 96, par->width, par->height, 90000, profile, props );
	checkException( env );
	(*env)->DeleteLocalRef( env, name );
	(*env)->DeleteLocalRef( env, props );
	(*env)->DeleteLocalRef( env, cls );

} // registerVideo

static void registerAudio( JNIEnv *env, rtspObj *r, AVCodecParameters *par, const char *codecName, int payload ) {

	char fmtp[256] = "";
	for ( int i = 0; i < par->extradata_size && i < 100; i++ ) sprintf( fmtp + 2 * i, "%02x", par->extradata[i] );
	LOG( "registerAudio %s %d channels %d Hz config %s", codecName, par->ch_layout.nb_channels, par->sample_rate, fmtp );
	jclass cls = (*env)->GetObjectClass( env, r->o.thiz );
	jmethodID m = (*env)->GetMethodID( env, cls, "objectRegisterAudio", "(Ljava/lang/String;IIILjava/lang/String;)V" );
	jstring name = newString( env, codecName ), config = newString( env, fmtp );
	(*env)->CallVoidMethod( env, r->o.thiz, m, name, payload, par->ch_layout.nb_channels, par->sample_rate, config );
	checkException( env );
	(*env)->DeleteLocalRef( env, name );
	(*env)->DeleteLocalRef( env, config );
	(*env)->DeleteLocalRef( env, cls );

} // registerAudio

static void *run( void *p ) {

	rtspObj *r = p;
	JNIEnv *env = attachThread();
	jclass cls = (*env)->GetObjectClass( env, r->o.thiz );
	jmethodID mVideo = (*env)->GetMethodID( env, cls, "objectReceiveVideo", "([BJJJJZZ)I" );
	jmethodID mAudio = (*env)->GetMethodID( env, cls, "objectReceiveAudio", "([BJJJJ)I" );
	(*env)->DeleteLocalRef( env, cls );
	AVFormatContext *fc = avformat_alloc_context();
	AVDictionary *opt = NULL;
	AVPacket *pkt = av_packet_alloc();
	int16_t *pcm = NULL;
	int vi = -1, ai = -1, alawAudio = 0, ulawAudio = 0, ret;
	fc->interrupt_callback.callback = interruptCb;
	fc->interrupt_callback.opaque = r;
	av_dict_set( &opt, "rtsp_transport", r->overTCP ? "tcp" : "udp", 0 );
	if ( r->bufferSize > 0 ) av_dict_set_int( &opt, "buffer_size", r->bufferSize, 0 );
	av_dict_set( &opt, "timeout", "5000000", 0 );
	av_dict_set( &opt, "fpsprobesize", "0", 0 );
	av_dict_set( &opt, "analyzeduration", "3000000", 0 );
	LOG( "RTSP open %s over %s", r->url, r->overTCP ? "tcp" : "udp" );
	ret = avformat_open_input( &fc, r->url, NULL, &opt );
	av_dict_free( &opt );
	if ( ret >= 0 ) ret = avformat_find_stream_info( fc, NULL );
	if ( ret >= 0 ) {

		for ( unsigned i = 0; i < fc->nb_streams; i++ ) {

			AVCodecParameters *par = fc->streams[i]->codecpar;
			if ( vi < 0 && par->codec_id == AV_CODEC_ID_H264 ) { vi = i; registerVideo( env, r, par ); }
			else if ( ai < 0 && par->codec_type == AVMEDIA_TYPE_AUDIO ) {

				alawAudio = par->codec_id == AV_CODEC_ID_PCM_ALAW;
				ulawAudio = par->codec_id == AV_CODEC_ID_PCM_MULAW;
				if ( alawAudio || ulawAudio ) registerAudio( env, r, par, alawAudio ? "PCMA" : "PCMU", alawAudio ? 8 : 0 );
				else if ( par->codec_id == AV_CODEC_ID_AAC ) registerAudio( env, r, par, "MPEG4-GENERIC", 97 );
				else continue;
				ai = i;

			} // if

		} // for
		if ( vi < 0 ) ret = AVERROR_DECODER_NOT_FOUND;

	} // if
	while ( ret >= 0 && !r->stop && ( ret = av_read_frame( fc, pkt ) ) >= 0 ) {

		struct timeval tv;
		gettimeofday( &tv, NULL );
		const uint8_t *d = pkt->data, *end = d + pkt->size;
		if ( pkt->stream_index == vi ) {

			AVCodecParameters *par = fc->streams[vi]->codecpar;
			int n;
			if ( findNalType( d, end, 5, &n ) && !findNalType( d, end, 7, &n ) && par->extradata ) sendNals( env, r, mVideo, par->extradata, par->extradata + par->extradata_size, &tv );
			sendNals( env, r, mVideo, d, end, &tv );

		} else if ( pkt->stream_index == ai ) {

			int n = pkt->size;
			if ( ( alawAudio || ulawAudio ) && r->convertAudio ) {

				pcm = realloc( pcm, n * 2 );
				for ( int i = 0; i < n; i++ ) pcm[i] = alawAudio ? alaw( d[i] ) : ulaw( d[i] );
				d = (uint8_t *)pcm;
				n *= 2;

			} // if
			jbyteArray a = newBytes( env, d, n );
			(*env)->CallIntMethod( env, r->o.thiz, mAudio, a, (jlong)n, (jlong)0, (jlong)tv.tv_sec, (jlong)tv.tv_usec );
			checkException( env );
			(*env)->DeleteLocalRef( env, a );

		} // if
		av_packet_unref( pkt );

	} // while
	if ( ret < 0 && !r->stop ) {

		char msg[AV_ERROR_MAX_STRING_SIZE + 64];
		snprintf( msg, sizeof( msg ), "RTSP : %s", av_err2str( ret ) );
		signalError( env, &r->o, msg, ret );

	} // if
	LOG( "RTSP end %s", r->url );
	free( pcm );
	av_packet_free( &pkt );
	avformat_close_input( &fc );
	r->started = 0;
	detachThread();
	return NULL;

} // run

static void decClose( rtspObj *r ) {

	avcodec_free_context( &r->dec );
	if ( r->parser ) av_parser_close( r->parser );
	r->parser = NULL;
	av_packet_free( &r->pkt );
	av_frame_free( &r->frame );
	av_frame_free( &r->tmp );
	sws_freeContext( r->sws );
	r->sws = NULL;

} // decClose

static void del( JNIEnv *env, obj *o ) {

	rtspObj *r = (rtspObj *)o;
	r->stop = 1;
	if ( r->joinable ) pthread_join( r->thread, NULL );
	decClose( r );
	pthread_mutex_destroy( &r->lock );
	free( r->url );
	objFree( env, o );

} // del

JNIEXPORT jlong JNI( createRtspObject )( JNIEnv *env, jobject thiz, jstring url ) {

	rtspObj *r = calloc( 1, sizeof( rtspObj ) );
	objInit( env, &r->o, thiz, del );
	r->url = getString( env, url );
	pthread_mutex_init( &r->lock, NULL );
	return HANDLE( r );

} // createRtspObject

JNIEXPORT jint JNI( setConvertAudio )( JNIEnv *env, jobject thiz, jint v, jlong h ) { if ( !h ) return -1; ( (rtspObj *)OBJ( h ) )->convertAudio = v; return 0; }

JNIEXPORT jint JNI( setOverTCP )( JNIEnv *env, jobject thiz, jint v, jlong h ) { if ( !h ) return -1; ( (rtspObj *)OBJ( h ) )->overTCP = v; return 0; }

JNIEXPORT jint JNI( setBufferSize )( JNIEnv *env, jobject thiz, jint v, jlong h ) { if ( !h ) return -1; ( (rtspObj *)OBJ( h ) )->bufferSize = v; return 0; }

JNIEXPORT jint JNI( startRtsp )( JNIEnv *env, jobject thiz, jlong h ) {

	rtspObj *r = (rtspObj *)OBJ( h );
	if ( !r || r->joinable || !r->url ) return -1;
	r->stop = 0;
	r->started = 1;
	r->joinable = pthread_create( &r->thread, NULL, run, r ) == 0;
	if ( !r->joinable ) r->started = 0;
	return r->joinable ? 0 : -1;

} // startRtsp

JNIEXPORT jint JNI( stopRtsp )( JNIEnv *env, jobject thiz, jlong h ) { if ( !h ) return -1; ( (rtspObj *)OBJ( h ) )->stop = 1; return 0; }

JNIEXPORT jint JNI( getRtspStarted )( JNIEnv *env, jobject thiz, jlong h ) { return h ? ( (rtspObj *)OBJ( h ) )->started : -1; }

JNIEXPORT jint JNI( openH264DecInit )( JNIEnv *env, jobject thiz, jlong h ) {

	rtspObj *r = (rtspObj *)OBJ( h );
	int ret = 0;
	if ( !r ) return -1;
	pthread_mutex_lock( &r->lock );
	if ( !r->dec ) {

		const AVCodec *codec = avcodec_find_decoder( AV_CODEC_ID_H264 );
		r->dec = avcodec_alloc_context3( codec );
		r->dec->flags |= AV_CODEC_FLAG_LOW_DELAY;
		r->parser = av_parser_init( AV_CODEC_ID_H264 );
		r->pkt = av_packet_alloc();
		r->frame = av_frame_alloc();
		r->tmp = av_frame_alloc();
		ret = avcodec_open2( r->dec, codec, NULL );
		if ( ret < 0 ) decClose( r );

	} // if
	pthread_mutex_unlock( &r->lock );
	return ret < 0 ? ret : 0;

} // openH264DecInit

/* feeds Annex-B data to the decoder; returns the last completed picture as RGBA ints when rgb is set */
static jintArray decode( JNIEnv *env, rtspObj *r, jbyteArray data, int rgb ) {

	jintArray result = NULL;
	int got = 0;
	if ( !r || !data ) return NULL;
	pthread_mutex_lock( &r->lock );
	if ( r->dec ) {

		jsize n = (*env)->GetArrayLength( env, data );
		jbyte *in = (*env)->GetByteArrayElements( env, data, NULL );
		uint8_t *p = (uint8_t *)in;
		while ( n > 0 ) {

			int used = av_parser_parse2( r->parser, r->dec, &r->pkt->data, &r->pkt->size, p, n, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0 );
			p += used;
			n -= used;
			if ( r->pkt->size > 0 && avcodec_send_packet( r->dec, r->pkt ) >= 0 ) while ( avcodec_receive_frame( r->dec, r->tmp ) >= 0 ) {

				av_frame_unref( r->frame );
				av_frame_move_ref( r->frame, r->tmp );
				got = 1;

			} // while

		} // while
		(*env)->ReleaseByteArrayElements( env, data, in, JNI_ABORT );
		AVFrame *f = r->frame;
		if ( got && rgb ) {

			int w = f->width, hh = f->height;
			uint8_t *out = malloc( (size_t)w * hh * 4 );
			int stride = w * 4;
			r->sws = sws_getCachedContext( r->sws, w, hh, f->format, w, hh, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL );
			sws_scale( r->sws, (const uint8_t * const *)f->data, f->linesize, 0, hh, &out, &stride );
			result = (*env)->NewIntArray( env, w * hh );
			(*env)->SetIntArrayRegion( env, result, 0, w * hh, (jint *)out );
			free( out );

		} // if

	} // if
	pthread_mutex_unlock( &r->lock );
	return result;

} // decode

JNIEXPORT jbyteArray JNI( openH264Decode )( JNIEnv *env, jobject thiz, jbyteArray data, jlong h ) {

	decode( env, (rtspObj *)OBJ( h ), data, 0 );
	return (*env)->NewByteArray( env, 0 );

} // openH264Decode

JNIEXPORT jintArray JNI( openH264DecodeToRgb )( JNIEnv *env, jobject thiz, jbyteArray data, jlong h ) { return decode( env, (rtspObj *)OBJ( h ), data, 1 ); }

JNIEXPORT jint JNI( openH264DecClose )( JNIEnv *env, jobject thiz, jlong h ) {

	rtspObj *r = (rtspObj *)OBJ( h );
	if ( !r ) return -1;
	pthread_mutex_lock( &r->lock );
	decClose( r );
	pthread_mutex_unlock( &r->lock );
	return 0;

} // openH264DecClose
