/* The libAV object: a Matroska file written by libavformat, H.264 and audio packets copied as they come */
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <pthread.h>
#include <libavformat/avformat.h>
#include "mcrtsp.h"

typedef struct {
	obj o;
	AVFormatContext *fc;
	AVStream *video, *audio;
	int header;
	int64_t base, last[2];
	pthread_mutex_t lock;
	uint8_t *au;		/* access unit gathered from single NAL units (writeLibAVVideo) */
	int auLength, auCap;
	int64_t auPts;
} libavObj;

static void del( JNIEnv *env, obj *o );

JNIEXPORT jlong JNI( createLibAVObject )( JNIEnv *env, jobject thiz, jstring file, jint withAudio ) {

	char *name = getString( env, file );
	AVFormatContext *fc = NULL;
	libavObj *l = NULL;
	if ( name && avformat_alloc_output_context2( &fc, NULL, "matroska", name ) >= 0 ) {

		if ( avio_open( &fc->pb, name, AVIO_FLAG_WRITE ) >= 0 ) {

			l = calloc( 1, sizeof( libavObj ) );
			objInit( env, &l->o, thiz, del );
			l->fc = fc;
			l->base = AV_NOPTS_VALUE;
			pthread_mutex_init( &l->lock, NULL );

		} else avformat_free_context( fc );

	} // if
	LOG( "createLibAVObject %s : %s", name, l ? "ok" : "failed" );
	free( name );
	return HANDLE( l );

} // createLibAVObject

JNIEXPORT jint JNI( initLibAVVideo )( JNIEnv *env, jobject thiz, jlong h, jint rate, jint width, jint height ) {

	libavObj *l = (libavObj *)OBJ( h );
	if ( !l || l->video || l->header ) return -1;
	pthread_mutex_lock( &l->lock );
	AVStream *st = l->video = avformat_new_stream( l->fc, NULL );
	st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
	st->codecpar->codec_id = AV_CODEC_ID_H264;
	st->codecpar->width = width;
	st->codecpar->height = height;
	st->time_base = (AVRational){ 1, 1000 };
	pthread_mutex_unlock( &l->lock );
	return st->index;

} // initLibAVVideo

JNIEXPORT jint JNI( initLibAVAudio )( JNIEnv *env, jobject thiz, jlong h, jstring type, jint channels, jint rate, jint bits ) {

	libavObj *l = (libavObj *)OBJ( h );
	char *t = getString( env, type );
	enum AVCodecID id = !t ? AV_CODEC_ID_NONE : !strcasecmp( t, "alaw" ) ? AV_CODEC_ID_PCM_ALAW : !strcasecmp( t, "ulaw" ) ? AV_CODEC_ID_PCM_MULAW
		: !strcasecmp( t, "pcm" ) ? AV_CODEC_ID_PCM_S16LE : !strcasecmp( t, "aac" ) ? AV_CODEC_ID_AAC : AV_CODEC_ID_NONE;
	free( t );
	if ( !l || l->audio || l->header || id == AV_CODEC_ID_NONE || channels <= 0 || rate <= 0 ) return -1;
	pthread_mutex_lock( &l->lock );
	AVStream *st = l->audio = avformat_new_stream( l->fc, NULL );
	AVCodecParameters *par = st->codecpar;
	par->codec_type = AVMEDIA_TYPE_AUDIO;
	par->codec_id = id;
	par->sample_rate = rate;
	par->bits_per_coded_sample = id == AV_CODEC_ID_PCM_S16LE ? 16 : id == AV_CODEC_ID_AAC ? 0 : 8;
	par->block_align = channels * par->bits_per_coded_sample / 8;
	av_channel_layout_default( &par->ch_layout, channels );
	if ( id == AV_CODEC_ID_AAC ) {

		/* AudioSpecificConfig: AAC LC, the sampling frequency index, the channels */
		static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
		int i = 0;
		while ( i < 12 && rates[i] != rate ) i++;
		par->extradata = av_mallocz( 2 + AV_INPUT_BUFFER_PADDING_SIZE );
		par->extradata_size = 2;
		par->extradata[0] = ( 2 << 3 ) | ( i >> 1 );
		par->extradata[1] = ( ( i & 1 ) << 7 ) | ( channels << 3 );

	} // if
	st->time_base = (AVRational){ 1, rate };
	pthread_mutex_unlock( &l->lock );
	return st->index;

} // initLibAVAudio

/* the header waits for the first SPS and PPS, which become the stream's extradata */
static int writeHeader( libavObj *l, const uint8_t *d, int length ) {

	int spsLength, ppsLength;
	if ( l->video ) {

		const uint8_t *sps = findNalType( d, d + length, 7, &spsLength ), *pps = findNalType( d, d + length, 8, &ppsLength );
		if ( !sps || !pps ) return -1;
		AVCodecParameters *par = l->video->codecpar;
		av_freep( &par->extradata );
		par->extradata_size = 8 + spsLength + ppsLength;
		par->extradata = av_mallocz( par->extradata_size + AV_INPUT_BUFFER_PADDING_SIZE );
		memcpy( par->extradata, "\0\0\0\1", 4 );
		memcpy( par->extradata + 4, sps, spsLength );
		memcpy( par->extradata + 4 + spsLength, "\0\0\0\1", 4 );
		memcpy( par->extradata + 8 + spsLength, pps, ppsLength );

	} // if
	int ret = avformat_write_header( l->fc, NULL );
	LOG( "libAV header : %d", ret );
	l->header = ret >= 0;
	return ret;

} // writeHeader

static int writePacket( libavObj *l, AVStream *st, const uint8_t *d, int length, int64_t micros ) {

	int ret, n;
	if ( !st || length <= 0 ) return -1;
	if ( !l->header && ( ( l->video && st != l->video ) || writeHeader( l, d, length ) < 0 ) ) return 0;
	int key = st != l->video || findNalType( d, d + length, 5, &n );
	if ( l->base == AV_NOPTS_VALUE ) l->base = micros;
	int64_t ts = av_rescale_q( micros - l->base, (AVRational){ 1, 1000000 }, st->time_base );
	int i = st == l->video ? 0 : 1;
	if ( ts < l->last[i] ) ts = l->last[i];
	l->last[i] = ts;
	AVPacket *pkt = av_packet_alloc();
	av_new_packet( pkt, length );
	memcpy( pkt->data, d, length );
	pkt->stream_index = st->index;
	pkt->pts = pkt->dts = ts;
	if ( key ) pkt->flags |= AV_PKT_FLAG_KEY;
	ret = av_interleaved_write_frame( l->fc, pkt );
	av_packet_free( &pkt );
	return ret < 0 ? ret : 0;

} // writePacket

static int auHasSlice( libavObj *l ) {

	int n;
	return findNalType( l->au, l->au + l->auLength, 1, &n ) || findNalType( l->au, l->au + l->auLength, 5, &n );

} // auHasSlice

/* an access unit is written once it holds a slice: units left without one when the recording stops are dropped */
static int flushAu( libavObj *l ) {

	int ret = auHasSlice( l ) ? writePacket( l, l->video, l->au, l->auLength, l->auPts ) : 0;
	l->auLength = 0;
	return ret;

} // flushAu

static jint writeData( JNIEnv *env, jlong h, jbyteArray data, jint length, jlong micros, int kind ) {

	libavObj *l = (libavObj *)OBJ( h );
	int ret = 0, n;
	if ( !l || !l->fc || !data ) return -1;
	jsize size = (*env)->GetArrayLength( env, data );
	if ( length > size || length < 0 ) length = size;
	jbyte *in = (*env)->GetByteArrayElements( env, data, NULL );
	const uint8_t *d = (const uint8_t *)in;
	pthread_mutex_lock( &l->lock );
	if ( kind == 0 ) {

		/* one NAL unit: a new access unit starts with a non-VCL unit or with a slice whose first_mb_in_slice is 0 */
		const uint8_t *nal = findNal( d, d + length, &n );
		int vcl = nal && n > 1 && ( ( nal[0] & 0x1f ) == 1 || ( nal[0] & 0x1f ) == 5 );
		if ( nal && n > 0 ) {

			if ( ( !vcl || ( nal[1] & 0x80 ) ) && auHasSlice( l ) ) ret = flushAu( l );
			if ( !l->auLength ) l->auPts = micros;
			if ( l->auLength + length > l->auCap ) l->au = realloc( l->au, l->auCap = ( l->auLength + length ) * 2 );
			memcpy( l->au + l->auLength, d, length );
			l->auLength += length;

		} // if

	} else ret = writePacket( l, kind == 1 ? l->video : l->audio, d, length, micros );
	pthread_mutex_unlock( &l->lock );
	(*env)->ReleaseByteArrayElements( env, data, in, JNI_ABORT );
	return ret;

} // write

JNIEXPORT jint JNI( writeLibAVVideo )( JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint length, jlong micros, jlong unused ) { return writeData( env, h, data, length, micros, 0 ); }

JNIEXPORT jint JNI( writeLibAVVideoDirect )( JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint length, jlong micros, jlong unused ) { return writeData( env, h, data, length, micros, 1 ); }

JNIEXPORT jint JNI( writeLibAVAudio )( JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint length, jlong micros, jlong unused ) { return writeData( env, h, data, length, micros, 2 ); }

static int close_( libavObj *l ) {

	int ret = 0;
	pthread_mutex_lock( &l->lock );
	if ( l->fc ) {

		flushAu( l );
		if ( l->header ) ret = av_write_trailer( l->fc );
		avio_closep( &l->fc->pb );
		avformat_free_context( l->fc );
		l->fc = NULL;

	} // if
	pthread_mutex_unlock( &l->lock );
	return ret;

} // close_

static void del( JNIEnv *env, obj *o ) {

	libavObj *l = (libavObj *)o;
	close_( l );
	pthread_mutex_destroy( &l->lock );
	free( l->au );
	objFree( env, o );

} // del

JNIEXPORT jint JNI( closeLibAV )( JNIEnv *env, jobject thiz, jlong h ) { return h ? close_( (libavObj *)OBJ( h ) ) : -1; }
