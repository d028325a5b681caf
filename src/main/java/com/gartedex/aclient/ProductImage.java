/*
 * Image entry for the product image screen. toString returns text, so a list adapter can display
 * the entry directly.
 */
package com.gartedex.aclient;

public class ProductImage
{
	public ProductImage(ProductImageActivity activity) {
		selected = false;
		index = 0;
	}


	@Override
	public String toString()
	{
		return text;
	}

	public String text;
	public boolean selected;
	public int index;
}
