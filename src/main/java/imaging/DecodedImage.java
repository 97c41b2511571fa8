package imaging;

/**
 * An image's full size and the sample size (cache slot 1..8) chosen for a requested size, with
 * the bitmap once decoded or found (null until then).
 */
public final class DecodedImage {
    public final int width;
    public final int height;
    public final int sampleSize;
    public Object bitmap;

    public DecodedImage(int width, int height, int sampleSize) {
        this.width = width;
        this.height = height;
        this.sampleSize = sampleSize;
    }
}
