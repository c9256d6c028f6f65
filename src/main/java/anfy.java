/*
 * Serves an applet's pixel array as a repeatable image source to a single image consumer. The
 * applet writes new pixels into the shared array and the same array reference is sent again each
 * time startProduction runs. Adding a consumer replaces the previous one rather than joining it,
 * and removing clears it only if it is the one held. Each production sends dimensions, colour
 * model and hints first, then every pixel in one call, then ends the frame.
 */
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

// Image producer for VMs whose MemoryImageSource cannot animate: each startProduction
// sends the whole pixel array, which the applet keeps writing into, as one more frame.
public class anfy implements ImageProducer {
    int width;
    int height;
    ColorModel model;
    int[] pixels;
    int offset;
    int scansize;
    /**
     * At most one consumer is held; the latest to register wins.
     */
    ImageConsumer consumer;

    public anfy(int width, int height, ColorModel model, int[] pixels, int offset, int scansize) {
        this.width = width;
        this.height = height;
        this.model = model;
        this.pixels = pixels;
        this.offset = offset;
        this.scansize = scansize;
    }

    public ImageConsumer getConsumer() {
        return this.consumer;
    }

    public synchronized void addConsumer(ImageConsumer ic) {
        this.consumer = ic;
    }

    public synchronized boolean isConsumer(ImageConsumer ic) {
        // A null argument is never reported as a consumer, even when none is held.
        return ic != null && ic == this.consumer;
    }

    public synchronized void removeConsumer(ImageConsumer ic) {
        // A consumer other than the one held is ignored, so an earlier consumer cannot clear a
        // later one.
        if (ic == this.consumer) {
            this.consumer = null;
        }
    }

    public void startProduction(ImageConsumer ic) {
        if (ic == null) {
            return;
        }
        // Registering here lets getConsumer report whoever asked last.
        this.addConsumer(ic);
        ic.setDimensions(this.width, this.height);
        ic.setColorModel(this.model);
        // These hints match the single setPixels call below: whole scanlines, top to bottom, in
        // one pass.
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS);
        // Pixel (x, y) is read from offset + y * scansize + x; with offset 0 and scansize 240,
        // pixel (3, 2) is index 483.
        ic.setPixels(0, 0, this.width, this.height, this.model, this.pixels, this.offset, this.scansize);
        // SINGLEFRAMEDONE rather than STATICIMAGEDONE leaves the consumer open for further frames.
        ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
    }

    // the pixels are always sent top-down, left-right
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
}
