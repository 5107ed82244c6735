/*
 * Holds a bitmap paired with a photo filter; the image starts null.
 */
package com.lanralia.kirikparty;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem
{
    public Bitmap image = null;
    public Filter filter = new Filter();
}
