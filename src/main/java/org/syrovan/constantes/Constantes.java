package org.syrovan.constantes;

public final class Constantes {
	/** "No error yet": differs from "" and from any real message */
	public static final String ONE_SPACE = " ";

	/** CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID */
	public static final String MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

	/** true opens PhotoActivity, false PictureActivity */
	public static final boolean USE_PHOTO_ACTIVITY = true;

	/** Text sizes in sp */
	public static final float SMALL_TEXT_SIZE = 12f;
	public static final float NORMAL_TEXT_SIZE = 16f;
	public static final float LARGE_TEXT_SIZE = 20f;

	private Constantes() {
	}
}
