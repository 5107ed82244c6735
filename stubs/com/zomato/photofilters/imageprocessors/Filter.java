// Stand-in for the photo-filters library's Filter, which is not served by any registry: only the
// constructor that ThumbnailItem calls.
package com.zomato.photofilters.imageprocessors;

public class Filter {
}
