/*
 * Eleven positions in row order: a default, nine compass cells, then none.
 */
package org.syrovan.utils;

public enum PositionLineColumn {
    DEFAULT,
    NORTH_WEST,
    NORTH,
    NORTH_EAST,
    WEST,
    CENTER,
    EAST,
    SOUTH_WEST,
    SOUTH,
    SOUTH_EAST,
    NONE
}
