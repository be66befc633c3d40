package com.valsalia.pdf.graphics2;

import java.awt.image.BufferedImage;

/**
 * The value of an image render command: an image drawn into the unit square of the current
 * transform. A tinted image is a stencil mask whose black pixels are painted with the current
 * paint.
 */
public abstract class ImageCommand {
	private int width;
	private int height;

	public abstract BufferedImage getImage();

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isTinted() {
		return false;
	}
}
