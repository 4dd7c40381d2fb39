// Stand-in for Fresco's CloseableImage: a decoded image.
package com.facebook.imagepipeline.image;

public abstract class CloseableImage implements ImageInfo {
}
