// Stand-in for Fresco's ImageInfo: what a listener learns of a decoded image.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
}
