/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls.
 */
package com.nokia.mid.ui;

/**
 * Declares only fillPolygon; Nokia's also draws triangles, polygon outlines and pixel arrays.
 */
public interface DirectGraphics {

	/**
	 * Fills the polygon in argbColor, blended by its alpha over what is already drawn.
	 */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
			int argbColor);
}
