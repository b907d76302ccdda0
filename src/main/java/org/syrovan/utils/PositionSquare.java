package org.syrovan.utils;

/**
 * The nine cells of a 3x3 grid, row by row from the top left, so ordinal() follows that reading
 * order.
 */
public enum PositionSquare {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	MIDDLE_LEFT,
	MIDDLE_CENTER,
	MIDDLE_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT
}
