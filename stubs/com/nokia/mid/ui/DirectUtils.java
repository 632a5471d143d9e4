/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics fills
 * polygons through a MIDP 2.0 RGB image with alpha, which drawImage blends over what is drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only getDirectGraphics; Nokia's DirectUtils also creates images, blank in a fill colour or
 * from encoded bytes.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
					int nPoints, int argbColor) {
				int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
				int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++) {
					minX = Math.min(minX, xPoints[i] + xOffset);
					maxX = Math.max(maxX, xPoints[i] + xOffset);
					minY = Math.min(minY, yPoints[i] + yOffset);
					maxY = Math.max(maxY, yPoints[i] + yOffset);
				}
				int w = maxX - minX;
				int h = maxY - minY;
				if (w <= 0 || h <= 0)
					return;
				int[] pixels = new int[w * h];
				for (int y = 0; y < h; y++) {
					double py = minY + y + 0.5;
					for (int x = 0; x < w; x++) {
						double px = minX + x + 0.5;
						// Even-odd rule at the pixel's centre.
						boolean inside = false;
						for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
							double xi = xPoints[i] + xOffset, yi = yPoints[i] + yOffset;
							double xj = xPoints[j] + xOffset, yj = yPoints[j] + yOffset;
							if ((yi > py) != (yj > py) && px < xi + (xj - xi) * (py - yi) / (yj - yi))
								inside = !inside;
						}
						if (inside)
							pixels[y * w + x] = argbColor;
					}
				}
				g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
