package org.syrovan.camera;

/**
 * Cell view ids per grid shape, in row-major order. Each array's length must equal the rows times
 * columns set in onCreate, and every id must exist in the matching layout, since the lookups are
 * cast and used without null checks.
 */
public class PanoramaViewsIds {
	// =============================================
	// Array of View if one rectangle only (1x2)
	// =============================================
	public static Integer[] IMAGE_VIEWS_1 = {
		R.id.imageView00,
		R.id.imageView01
	};
	// =============================================
	// Array of View if two rectangle (2x2)
	// =============================================
	public static Integer[] IMAGE_VIEW_2 = {
		R.id.imageView00,
		R.id.imageView01,
		R.id.imageView02,
		R.id.imageView03
	};
	// =============================================
	// Array of View if two rectangle (2x3)
	// =============================================
	public static Integer[] IMAGE_VIEWS_3 = {
		R.id.imageView00,
		R.id.imageView01,
		R.id.imageView02,
		R.id.imageView03,
		R.id.imageView04,
		R.id.imageView05
	};
	// =============================================
	// Array of View if two rectangle (2x4)
	// =============================================
	public static Integer[] IMAGE_VIEW_4 = {
		R.id.imageView00,
		R.id.imageView01,
		R.id.imageView02,
		R.id.imageView03,
		R.id.imageView04,
		R.id.imageView05,
		R.id.imageView06,
		R.id.imageView07
	};
}
