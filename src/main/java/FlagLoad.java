/*
 * Animates a waving flag. init samples the flag image into a grid of cells, fills a background
 * buffer, builds a sine table and an image source over pixelBuffer, and sets up optional scrolling
 * text; start then launches run on its own thread. For each frame, run copies the background into
 * pixelBuffer and lets the draw method chosen by effectType plot each drawn cell at a
 * sine-displaced position. It then publishes the pixels and composes the frame, an optional
 * animated overlay and the text into a back buffer, which is copied to the screen. All draw
 * methods read the shared phase and advance it by waveStep, which is what moves the wave. stop
 * ends the loop by clearing the thread field, and a click either shows a window or opens a
 * configured link, depending on a host check done in init.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Serves as both the animation thread body (Runnable) and the observer passed to image calls, so
 * imageUpdate receives progress for the images it prepares or draws, including the overlay whose
 * frames drive prepaniframe.
 */
public class FlagLoad extends Applet implements Runnable, ImageObserver {
   Toolkit toolkit;
   Lware window;
   Thread thread;

   int red; // red, green, blue = background color
   int green;
   int blue;
   /**
    * Integer multiplier between the applet's on-screen size and the frame buffer. init clamps it
    * to 1..8; frames are rendered at appletWidth x appletHeight and stretched by this factor when
    * drawn.
    */
   int scale = 1;
   int threadPriority;
   int frameInterval; // frames between garbage collections
   /**
    * Extra milliseconds that waitsync sleeps after its 10 ms pacing step on every frame.
    */
   int frameDelay;
   int frameCounter;
   long lastFrameTime;
   int appletWidth; // applet width / scale
   int appletHeight;
   int scaledWidth;
   int scaledHeight;
   /**
    * Spacing in buffer pixels between neighbouring flag cells, both across and down; it also sets
    * how many columns and rows are sampled from the flag image.
    */
   int cellSize;
   /**
    * Margin inside the buffer edges, and also the amplitude in pixels of the sine displacement
    * stored in sineTable.
    */
   int borderWidth;
   int effectType;
   /**
    * Phase increment per column and per row when indexing sineTable; init stores the parameter
    * plus 122, so a parameter of 0 gives 122.
    */
   int waveAmplitude;
   /**
    * Added to phase after every drawn frame; its sign and size set the speed and direction of the
    * wave.
    */
   int waveStep;
   int columns;
   int rows;
   int innerRows;
   /**
    * Fixed at 256 in init. The draw methods mask their indices with a literal 255, which equals
    * sineTableMask only while the size stays 256.
    */
   int sineTableSize;
   int sineTableMask;
   int pixelCount;
   /**
    * Background at buffer resolution, packed as 0xRRGGBB. It is copied over pixelBuffer at the
    * start of every frame so the previous flag is erased.
    */
   int[] pixels;
   /**
    * The frame the draw methods write into. The image source built in setupImageSource reads it,
    * so its length must stay appletWidth * appletHeight.
    */
   int[] pixelBuffer;
   int[] sineTable;
   /**
    * Flag colours sampled from the flag image, indexed [column][row]; each dimension has one spare
    * slot beyond columns and rows.
    */
   int[][] flagCells;
   int pixelX;
   int pixelY;
   /**
    * Current wave phase, kept in 0..255 by masking after each frame.
    */
   int phase;
   int pixelIndex;
   int textSpeed;
   private Image animImage;
   private Image flagImage;
   private Image frameImage;
   private Image backBuffer;
   private Graphics backGraphics;
   boolean animated = false;
   Frame parentFrame;
   boolean localHost = false;
   URL linkUrl;
   boolean linkInNewWindow = false;
   MemoryImageSource memSource;
   anfy producer;
   String hoverText;
   int pixelPos;
   String delayParam;
   String scaleParam;
   String bgRedParam;
   String bgGreenParam;
   String bgBlueParam;
   String effectParam;
   String waveStepParam;
   String colorParam;
   String waveAmplitudeParam;
   String borderWidthParam;
   String cellSizeParam;
   String frameIntervalParam;
   String priorityParam;
   int animX;
   int animY;

   final String decodedText = decodeString("");
    int panelWidth;
    int panelHeight;
    int textX;
    int textBaseline;
    private int swayAmplitude;
    int swaySpeed;
    int swayPhase;
    int baseTextY;
    int scrollStep;
    boolean scrollEnabled;
    boolean textShadow;
    Color textColor;
    Color shadowColor;
    Font textFont;
    int waveHeight;
    int waveSpeed;
    int waveAngle;
    int textWidth;
    int textHeight;
    int textDescent;
    String scrollText; // text for the horizontal scroller
    int scrollMode; // 0 horizontal, 1 vertical, 2 and 3 zoom
    int waveOffset;
    /**
     * Height of the text strip copied per column by the wavy horizontal scroller. init adds it to
     * the back buffer height so there is scratch space below the frame; it stays 0 when no wave is
     * used.
     */
    int waveCeiling;
    int waveFloor;
    /**
     * Top row of the text strip for each horizontal position plus wave offset; length is
     * panelWidth + 360.
     */
    int[] waveTopTable;
    int[] waveBottomTable;
    String[] lines; // text lines for the vertical and zoom scrollers
    /**
     * Set by imageUpdate when a new frame of the overlay image completes, and cleared by
     * prepaniframe after it has waited for that frame.
     */
    boolean imageReady = false;
    int lineY;
    int lineSpacing;
    int[] lineX;
    int lineIndex;
    int firstFontSize;
    int lastFontSize;
    int fontCount;
    Font[] zoomFonts;
    int zoomFontIndex;
    float centerX;
    float centerY;
    boolean aniStarted = false;

    public static int guard;

    /**
     * Returns true for every image, so updates keep arriving. imageReady is set only for the
     * overlay image and only when infoflags equals FRAMEBITS exactly. The method is not
     * synchronized, so it can set the flag while prepaniframe holds the lock and polls.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      if(img == this.animImage) {
         if(infoflags == ImageObserver.FRAMEBITS) {
            this.imageReady = true;
         }
         return true;
      } else {
         return true;
      }
   }

   /**
    * Hides the window and releases the overlay image, the back buffer and its Graphics, nulling
    * each reference before the collector is asked to run.
    */
   public void destroy() {
      if(this.window != null) {
         this.window.hide();
      }

      this.window = null;
      if(this.animImage != null) {
         this.animImage.flush();
      }

      this.animImage = null;
      if(this.backBuffer != null) {
         this.backBuffer.flush();
      }

      this.backBuffer = null;
      if(this.backGraphics != null) {
         this.backGraphics.dispose();
      }

      this.backGraphics = null;
      System.gc();
   }

   /**
    * Once aniStarted is true, this polls every 8 ms until imageUpdate reports a finished overlay
    * frame, then clears the flag so the next call waits for the next frame; this ties the frame
    * rate to the overlay's animation. Without aniStarted it draws whatever the image currently
    * holds, without waiting. The overlay goes into the back buffer at (animX, animY), above the
    * flag frame.
    */
   public synchronized void prepaniframe() {
      if(this.aniStarted) {
         this.notifyAll();
         while(!this.imageReady) {
            Thread.yield();
            try {
               Thread.sleep(8L);
            } catch (InterruptedException ignored) {}
         }

         this.imageReady = false;
      }

      this.backGraphics.drawImage(this.animImage, this.animX, this.animY, this);
   }

   /**
    * Starts loading of the overlay image. Only when the pixel source runs in animated mode does it
    * give the image about 300 ms (three 100 ms sleeps) to report a frame, returning whether one
    * arrived; in the other mode it returns false. run stores the result in aniStarted.
    */
   public synchronized boolean CheckAniGIF() {
      this.prepareImage(this.animImage, this);
      if(this.animated) {
         for(int i = 0; i < 3; ++i) {
            this.notifyAll();
            Thread.yield();
            try {
               Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
         }

         return this.imageReady;
      } else {
         return false;
      }
   }

    // shows a status message forever
    private final void statusLoop() {
        // Never returns: it repeats the status message every 500 ms, so when init calls it, init
        // never finishes and the applet does nothing else.
        do {
            showStatus(decodeString("O23Y1l<`E*\",2E6e{#X=f24Yxr:2K5g/%X"));
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {}
        } while (true);
    }

    // value - offset, wrapped below low into the top of range
    byte wrapOffset(int value, int offset, int low, int range) {
        // Example: value 5, offset 10, low 0 and range 100 give diff -5, which is below low, so
        // the result is 100 - (0 + 5 - 1) = 96. The result is cast to byte, so values above 127
        // come out negative.
        int diff = value - offset;
        return diff < low ? (byte) (range - (low - diff - 1)) : (byte) diff;
    }

   /**
    * Calls the loader a second time if the first call fails with NoSuchMethodError; any other
    * error propagates.
    */
   Image loadImage(String name) {
      try {
         return this.loadImageFromUrl(name);
      } catch (NoSuchMethodError e) {
         return this.loadImageFromUrl(name);
      }
   }

   /**
    * Loads in up to three stages. First, bytes are read through getResourceAsStream and turned
    * into an image. Next come up to five toolkit loads, each waited on with a MediaTracker. If
    * both fail, about 6 seconds of error status messages are shown before null is returned. A
    * returned image always has a known width, because the last loop waits for it; being
    * synchronized, all these waits hold the applet's lock.
    */
   synchronized Image loadImageFromUrl(String name) {
      URL url = null;
      Image image = null;

      try {
         url = new URL(this.getDocumentBase(), name);
      } catch (MalformedURLException ignored) {
         // A name that cannot be resolved against the document base returns null at once, without
         // status messages.
         return null;
      }

      try {
         // The full URL string is used as the resource name, so this path only yields bytes when
         // the class loader resolves that string; otherwise the stream is null and the toolkit
         // path below is taken.
         InputStream resourceStream = this.getClass().getResourceAsStream(url.toString());
         if(resourceStream != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] data;
            byte[] buf = new byte[512];
            int eof = 0;

            try {
               while(eof == 0) {
                  int nbytes = resourceStream.read(buf, 0, 512);
                  if(nbytes == -1) {
                     eof = 1;
                  } else {
                     baos.write(buf, 0, nbytes);
                     baos.flush();
                  }
               }

               data = baos.toByteArray();
               baos.close();
               resourceStream.close();
            } catch (IOException ignored) {
               // A read failure leaves data null, so no image is created here and the toolkit
               // attempts follow.
               data = null;
            }

            System.gc();
            if(data != null) {
               image = this.getToolkit().createImage(data);
               this.prepareImage(image, this);
            }
         }
      } catch (NoSuchMethodError ignored) {
      } catch (SecurityException ignored) {
      }

      if(image == null) {
         int count = 0;
         while(count < 5) {
            try {
               // Even attempts (0, 2, 4) use the default toolkit and odd ones the applet's
               // getImage, giving at most five counted tries.
               if(count % 2 == 0) {
                  image = Toolkit.getDefaultToolkit().getImage(url);
               } else {
                  image = this.getImage(url);
               }

               ++count;
               MediaTracker tracker = new MediaTracker(this);
               this.notifyAll();
               Thread.yield();

               try {
                  tracker.addImage(image, 0);
                  tracker.waitForID(0);
               } catch (InterruptedException e) {
                  image = null;
               }

               if(tracker.isErrorID(0)) {
                  image = null;
               } else {
                  // Any value above 4 ends the loop; 6 marks a successful load.
                  count = 6;
               }
            } catch (NullPointerException ignored) {
               // A NullPointerException raised before the increment repeats the same kind of
               // attempt after a collection.
               System.gc();
            }
         }
      }

      if(image == null) {
         // 25 messages at 250 ms keep the error visible for about 6.25 seconds before null is
         // returned.
         for(int attempt = 0; attempt < 25; ++attempt) {
            this.showStatus(decodeString("G)2E*\"7/K<k5'\0121o:'Ox") + name + decodeString("#"));

            try {
               Thread.sleep(250L);
            } catch (InterruptedException ignored) {
            }
         }

         return image;
      } else {
         // getWidth returns -1 until the dimensions are known. Callers use the width immediately,
         // so this waits in 100 ms steps until it is available.
         while(image.getWidth(this) < 0) {
            this.notifyAll();
            Thread.yield();

            try {
               Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
         }

         return image;
      }
   }

    public void init() {
        // A null layout and an explicit addNotify give the applet its peer already in init, which
        // createImage and getGraphics later in init rely on.
        this.setLayout(null);
        this.addNotify();
        this.toolkit = this.getToolkit();
        this.hoverText = this.getParameter(decodeString("q/!^-q63M"));

        // A required parameter must exist and start with a fixed prefix. Otherwise statusLoop runs
        // and init never completes, so no image is loaded and start finds flagImage null.
        String param = this.getParameter(decodeString("a)%N1v("));
        if (param == null) {
            this.statusLoop();
        } else if (!param.startsWith(decodeString("C+0F=v{\"S"))) {
            this.statusLoop();
        }

        // The window is created hidden; mouseDown shows it when localHost is false.
        this.window = new Lware(this, decodeString("W52O?k(4O*g?`K(r7%^"));
        this.window.hide();

        String currDomain;

        // The document base's protocol and host feed the localHost test. A SecurityException
        // substitutes a fixed protocol or an empty host, and an empty host alone makes localHost
        // true.
        try {
            currDomain = this.getDocumentBase().getProtocol();
        } catch (SecurityException e) {
            currDomain = decodeString("j/4Z");
        }

        String currHostString;

        try {
            currHostString = this.getDocumentBase().getHost();
        } catch (SecurityException e) {
            currHostString = "";
        }

        currHostString.toLowerCase();
        currDomain.toLowerCase();
        if (currDomain.equals(decodeString("d2,O")) || currHostString.length() < 1
                || currHostString.startsWith(decodeString("3iw\004")) || currHostString.equals(decodeString("n4#K4j43^"))) {
            this.localHost = true;
        } else {
            // A fixed four-character prefix is stripped from the host before the key comparison.
            if (currHostString.startsWith(decodeString("u,7\004"))) {
                currHostString = currHostString.substring(4);
            }

            // '+' separated list of keys, each checked against the host
            param = this.getParameter(decodeString("p>'I7f>"));
            // Only parameters longer than five characters are split. keyCount is one more than the
            // number of '+' signs, and keyEnds holds each key's end index. For example, "ab+cd+ef"
            // gives keyEnds 2, 5, 8 and keys "ab", "cd", "ef", with start moved one past each '+'.
            if (param != null && param.length() > 5) {
                param.toLowerCase();
                int keyCount = 1;
                try {
                    for (int pos = 0; pos < param.length(); ++pos) {
                        if (param.charAt(pos) == '+') {
                            ++keyCount;
                        }
                    }
                } catch (StringIndexOutOfBoundsException ignored) {
                }

                int[] keyEnds = new int[keyCount];
                if (keyCount == 1) {
                    keyEnds[0] = param.length();
                } else {
                    int key = 0;
                    try {
                        for (int pos = 0; pos < param.length(); ++pos) {
                            if (param.charAt(pos) == '+') {
                                keyEnds[key] = pos;
                                ++key;
                            }
                        }
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }

                    keyEnds[key] = param.length();
                }

                String[] keys = new String[keyCount];
                int start = 0;
                for (int index = 0; index < keyCount; ++index) {
                    try {
                        keys[index] = param.substring(start, keyEnds[index]);
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }
                    start = keyEnds[index] + 1;
                }

                // Each key is passed through the window object's method and compared with the
                // host. A single match sets localHost; no match leaves it as it was.
                for (int index = 0; index < keyCount; ++index) {
                    if (currHostString.equals(this.window.dr(keys[index], 0, this.localHost))) {
                        this.localHost = true;
                    }
                }
            }
        }

        // A fixed sentinel value, compared without case, means no link. An unparseable link also
        // leaves linkUrl null, and mouseDown then opens nothing.
        param = this.getParameter(decodeString("n2.A"));
        if (param != null && !param.equalsIgnoreCase(decodeString("L\024"))) {
            try {
                this.linkUrl = new URL(this.getDocumentBase(), param);
            } catch (MalformedURLException e) {
                this.linkUrl = null;
            }
        }

        param = this.getParameter(decodeString("l>7]1l?/]"));
        if (decodeString("[\036\023").equalsIgnoreCase(param)) {
            this.linkInNewWindow = true;
        }

        // find the enclosing frame
        Container parent;
        // Climbs the container chain to the enclosing Frame. Its cursor shows the wait cursor
        // while images load, and run later switches it to a hand or default cursor.
        for (parent = this.getParent(); !(parent instanceof Frame); parent = parent.getParent()) {
        }
        this.parentFrame = (Frame) parent;
        this.parentFrame.setCursor(Frame.WAIT_CURSOR);
        // Optional overlay image. Its position parameters default to 0 and are read only when the
        // image has loaded.
        String animParam = this.getParameter(decodeString("m-%X1o<"));
        if (animParam != null && !animParam.equalsIgnoreCase(decodeString("L\024"))) {
            this.animImage = this.loadImage(animParam);
            if (this.animImage != null) {
                animParam = this.getParameter(decodeString("m-%X1o<8"));
                if (animParam == null) {
                    animParam = "0";
                }

                this.animX = Integer.valueOf(animParam);
                animParam = this.getParameter(decodeString("m-%X1o<9"));
                if (animParam == null) {
                    animParam = "0";
                }

                this.animY = Integer.valueOf(animParam);
            }

            this.delayParam = this.getParameter(decodeString("f>,K!"));
        } else {
            this.delayParam = this.getParameter(decodeString("f>,K!"));
        }

        if (this.delayParam == null) {
            this.delayParam = decodeString("3k");
        }

        // Every numeric parameter passes through Integer.valueOf, so a non-numeric value throws
        // NumberFormatException out of init.
        this.frameDelay = Integer.valueOf(this.delayParam);

        this.scaleParam = this.getParameter(decodeString("q8!F="));
        if (this.scaleParam == null) {
            this.scaleParam = "1";
        }

        this.bgRedParam = this.getParameter(decodeString("`<2O<"));
        if (this.bgRedParam == null) {
            this.bgRedParam = "0";
        }

        this.bgGreenParam = this.getParameter(decodeString("`<'X=g5"));
        if (this.bgGreenParam == null) {
            this.bgGreenParam = "0";
        }

        this.bgBlueParam = this.getParameter(decodeString("`<\"F-g"));
        if (this.bgBlueParam == null) {
            this.bgBlueParam = decodeString("2");
        }

        this.effectParam = this.getParameter(decodeString("g=&O;v"));
        if (this.effectParam == null) {
            this.effectParam = "1";
        }

        this.waveStepParam = this.getParameter(decodeString("u:6O+v>0"));
        if (this.waveStepParam == null) {
            this.waveStepParam = "0";
        }

        this.waveAmplitudeParam = this.getParameter(decodeString("u:6O9o+,C,w?%"));
        if (this.waveAmplitudeParam == null) {
            this.waveAmplitudeParam = "0";
        }

        this.borderWidthParam = this.getParameter(decodeString("`42N=p,)N,j"));
        if (this.borderWidthParam == null) {
            this.borderWidthParam = "0";
        }

        this.cellSizeParam = this.getParameter(decodeString("a>,F+k!%"));
        if (this.cellSizeParam == null) {
            this.cellSizeParam = "1";
        }

        this.cellSize = Integer.valueOf(this.cellSizeParam);
        this.frameIntervalParam = this.getParameter(decodeString("d)!G=k54O*t:,"));
        this.priorityParam = this.getParameter(decodeString("r))E*k/9"));
        if (this.frameIntervalParam == null) {
            this.frameIntervalParam = "0";
        }

        if (this.priorityParam == null) {
            this.priorityParam = "5";
        }

        this.frameInterval = Integer.valueOf(this.frameIntervalParam);
        this.threadPriority = Integer.valueOf(this.priorityParam);
        // A negative interval becomes 0, which switches off the periodic collection in run; the
        // priority is then clamped into the range Thread accepts.
        if (this.frameInterval < 0) {
            this.frameInterval = 0;
        }

        if (this.threadPriority > Thread.MAX_PRIORITY) {
            this.threadPriority = Thread.MAX_PRIORITY;
        }

        if (this.threadPriority < Thread.MIN_PRIORITY) {
            this.threadPriority = Thread.MIN_PRIORITY;
        }

        this.scale = Integer.valueOf(this.scaleParam);
        if (this.scale > 8) {
            this.scale = 8;
        }

        if (this.scale < 1) {
            this.scale = 1;
        }

        // The three colour components are packed into one int below without masking, so each
        // should be 0..255.
        this.red = Integer.valueOf(this.bgRedParam);
        this.green = Integer.valueOf(this.bgGreenParam);
        this.blue = Integer.valueOf(this.bgBlueParam);
        this.effectType = Integer.valueOf(this.effectParam);
        this.waveStep = Integer.valueOf(this.waveStepParam);
        this.waveAmplitude = Integer.valueOf(this.waveAmplitudeParam) + 122;
        this.borderWidth = Integer.valueOf(this.borderWidthParam);
        // Without a flag image init returns early, leaving flagImage null so start never creates
        // the thread.
        this.flagImage = this.loadImage(this.getParameter(decodeString("k6!M=")));
        if (this.flagImage == null) {
            this.showStatus(decodeString("G)2E*\"7/K<k5'\012>n:'\0121o:'O"));
            return;
        }
        // grab the pixels of the flag image
        int imageWidth = this.flagImage.getWidth(this);
        // The whole flag image is grabbed into flagPixels row by row with stride imageWidth; an
        // interrupted grab is ignored and may leave the array partly filled.
        int imageHeight = this.flagImage.getHeight(this);
        int[] flagPixels = new int[imageWidth * imageHeight];
        PixelGrabber grabber = new PixelGrabber(this.flagImage, 0, 0, imageWidth, imageHeight, flagPixels, 0, imageWidth);

        try {
            grabber.grabPixels();
        } catch (InterruptedException ignored) {
        }

        Dimension dimension = this.size();
        // Buffer dimensions are the applet size divided by scale; for example, 400 x 200 at scale
        // 2 gives 200 x 100 and a pixelCount of 20000.
        this.appletWidth = dimension.width / this.scale;
        this.appletHeight = dimension.height / this.scale;
        this.pixelCount = this.appletWidth * this.appletHeight;
        // The margins leave room for the sine offset, which runs from 2 to 2 * borderWidth + 2,
        // plus the one-pixel neighbours some effects write. With a 200 x 100 buffer, borderWidth
        // 10 and cellSize 2: innerWidth 177, columns 88, innerHeight 78, rows 39, innerRows 37.
        int innerWidth = this.appletWidth - this.borderWidth * 2 - 3;
        int innerHeight = this.appletHeight - this.borderWidth * 2 - 2;
        this.columns = innerWidth / this.cellSize;
        this.rows = innerHeight / this.cellSize;
        this.innerRows = innerHeight / this.cellSize - 2;
        this.scaledWidth = this.appletWidth * this.scale;
        this.scaledHeight = this.appletHeight * this.scale;
        this.flagCells = new int[this.columns + 1][this.rows + 1];
        float xPos = 0.0F;
        float yPos = 0.0F;
        // xPos grows before each sample, so column 0 reads x = xStep and the last column reads
        // about imageWidth - 1. For example, 100 pixels across 88 columns gives an xStep of 1.125
        // and samples at 1, 2, 3, ... 99. yPos starts at 0, so the first row samples the image's
        // top row.
        float xStep = (float) (imageWidth - 1) / this.columns;
        float yStep = (float) (imageHeight - 1) / this.rows;

        for (int row = 0; row < this.rows; ++row) {
            int rowOffset = (int) yPos * imageWidth;

            for (int col = 0; col < this.columns; ++col) {
                xPos += xStep;
                this.flagCells[col][row] = flagPixels[(int) xPos + rowOffset];
            }

            xPos = 0.0F;
            yPos += yStep;
        }

        this.pixels = new int[this.pixelCount];

        // The pixelIndex field serves as the loop counter; for example, red 255, green 128 and
        // blue 0 pack to 0xFF8000.
        for (this.pixelIndex = 0; this.pixelIndex < this.pixelCount; ++this.pixelIndex) {
            this.pixels[this.pixelIndex] = this.red << 16 | this.green << 8 | this.blue;
        }

        // optional background image of the applet's size
        String backParam = this.getParameter(decodeString("`:#A1o:'O"));
        // A background image replaces the solid fill only when it loads and its size equals the
        // buffer size (the applet size divided by scale); the grab then writes straight into
        // pixels.
        if (backParam == null) {
            backParam = decodeString("L\024");
        }

        if (!backParam.equalsIgnoreCase(decodeString("L\024"))) {
            Image background = this.loadImage(backParam);
            if (background != null && background.getWidth(this) == this.appletWidth && background.getHeight(this) == this.appletHeight) {
                PixelGrabber backGrabber = new PixelGrabber(background, 0, 0, this.appletWidth, this.appletHeight, this.pixels, 0, this.appletWidth);

                try {
                    backGrabber.grabPixels();
                } catch (InterruptedException ignored) {
                }
            }
        }

        // sine table for the waving of the flag
        int waveFactor = 4;
        // Entry i is sin(i * 4 * PI / 255) * borderWidth + borderWidth + 2. The table therefore
        // covers two full sine periods and ends where it began, so indices can wrap at 255 without
        // a jump; values run from 2 to 2 * borderWidth + 2.
        this.sineTableSize = 256;
        this.sineTableMask = this.sineTableSize - 1;
        this.sineTable = new int[this.sineTableSize];
        double step = Math.PI / this.sineTableMask;
        int center = this.borderWidth + 2;

        for (int i = 0; i < this.sineTableSize; ++i) {
            this.sineTable[i] = (int) (Math.sin(i * waveFactor * step) * this.borderWidth + center);
        }

        this.pixelBuffer = new int[this.appletWidth * this.appletHeight];

        try {
            this.setupImageSource();
        } catch (NoSuchMethodError e) {
            this.setupImageSource();
        }

        // scrollinitial must run first because it sets waveCeiling, which enlarges the back buffer
        // to hold the wavy scroller's scratch strip under the frame.
        this.scrollinitial();
        this.backBuffer = this.createImage(this.scaledWidth, this.scaledHeight + this.waveCeiling);
        this.backGraphics = this.backBuffer.getGraphics();

    }

    void setupImageSource() {
        // The 24-bit direct colour model reads each int of pixelBuffer as 0xRRGGBB with no alpha.
        this.memSource = new MemoryImageSource(this.appletWidth, this.appletHeight, new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), this.pixelBuffer, 0, this.appletWidth);
        String property;
        try {
            // A system property chooses the output path. Unless it starts with a fixed prefix
            // (also the fallback when reading it is refused), the MemoryImageSource is switched to
            // animated, full-buffer mode and animated becomes true.
            property = System.getProperty(decodeString("h:6Kvt>2Y1m5"));
        } catch (SecurityException ignored) {
            property = decodeString("3up");
        }

        if (!property.startsWith(decodeString("3up"))) {
            try {
                this.memSource.setAnimated(true);
                this.memSource.setFullBufferUpdates(true);
                this.frameImage = this.createImage(memSource);
                this.memSource.newPixels();
                this.animated = true;
            } catch (NoSuchMethodError e) {
                this.animated = false;
            }
        }

        // In the non-animated case a fallback producer is built with the same size, colour model
        // and buffer. producefixed later calls its startProduction for each frame.
        if (!this.animated) {
            this.memSource = null;
            this.producer = new anfy(this.appletWidth, this.appletHeight, new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), this.pixelBuffer, 0, this.appletWidth);
            this.frameImage = this.createImage(this.producer);
        }

    }

    public void start() {
        // At most one thread is started, and none when the flag image failed to load.
        if (this.thread == null && this.flagImage != null) {
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    // ends run()'s loop and waits for it: Thread.stop() could kill it while it holds the toolkit's lock
    public void stop() {
        // Clearing the field first is what ends run's loop. The join is skipped when run itself
        // calls stop, because a thread waiting for itself would never return.
        Thread running = this.thread;
        this.thread = null;
        if (running != null && running.isAlive() && running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Each iteration is one frame: reset the buffer to the background, draw the flag, publish the
     * pixels, draw into the back buffer with overlays, copy it to the screen and pace. The loop
     * runs while this.thread still names the current thread.
     */
    public void run() {
        this.thread.setPriority(this.threadPriority);
        this.showStatus("");
        System.gc();
        this.lastFrameTime = System.currentTimeMillis();
        Graphics graphics = this.getGraphics();
        if (this.animImage != null && !this.aniStarted) {
            // The overlay check runs once. After it succeeds, every frame waits for an overlay
            // frame in prepaniframe.
            this.aniStarted = this.CheckAniGIF();
        }
        if (this.linkUrl != null) {
            this.parentFrame.setCursor(Frame.HAND_CURSOR);
        } else {
            this.parentFrame.setCursor(Frame.DEFAULT_CURSOR);
        }
        this.window.dr(decodeString("C+0F=v{.E,\")%M1q/%X=f{&E*\"/(C+\"()^="), 1, this.localHost);

        while (this.thread == Thread.currentThread()) {
            try {
                System.arraycopy(this.pixels, 0, this.pixelBuffer, 0, this.pixelCount);
            } catch (ArrayIndexOutOfBoundsException e) {
                // A buffer whose size does not match pixelCount ends the loop after this frame,
                // through stop.
                this.stop();
            } catch (ArrayStoreException e) {
                this.stop();
            }

            // Values 1 to 8 pick the pixel pattern drawn per flag cell; any other value draws only
            // the background.
            switch (this.effectType) {
                case 1:
                    this.drawFlag();
                    break;
                case 2:
                    this.drawFlag22();
                    break;
                case 3:
                    this.drawFlagPts();
                    break;
                case 4:
                    this.drawFlagPts2();
                    break;
                case 5:
                    this.drawFlagTr();
                    break;
                case 6:
                    this.drawFlag33();
                    break;
                case 7:
                    this.drawFlag33X();
                    break;
                case 8:
                    this.drawFlag33Corners();
            }

            // The counter is compared for equality after incrementing from 0, so an interval of 0
            // never matches and periodic collection stays off.
            if (++this.frameCounter == this.frameInterval) {
                System.gc();
                this.frameCounter = 0;
            }

            try {
                this.producefixed();
            } catch (NoSuchMethodError ignored) {
            }

            // At scale 1 the frame is copied directly. Otherwise prepscaled waits for the
            // toolkit's scaled version before it is drawn stretched to the applet size.
            if (this.scale == 1) {
                this.backGraphics.drawImage(this.frameImage, 0, 0, this);
            } else {
                this.prepscaled();
                this.backGraphics.drawImage(this.frameImage, 0, 0, this.scaledWidth, this.scaledHeight, this);
            }

            // This drawing order puts the overlay over the flag, and the text over both.
            if (this.animImage != null) {
                this.prepaniframe();
            }

            if (this.scrollEnabled) {
                this.scrolltext(this.backGraphics);
            }

            // The Graphics was fetched once before the loop and is reused for every frame.
            graphics.drawImage(this.backBuffer, 0, 0, this);
            this.waitsync();
        }

    }

    /**
     * Publishes the current pixelBuffer to frameImage through whichever source setupImageSource
     * chose. It must follow the draw step and precede drawing frameImage.
     */
    public final void producefixed() {
        try {
            if (this.animated) {
                this.memSource.newPixels();
            } else {
                this.producer.startProduction(this.producer.getConsumer());
            }
        } catch (NoSuchMethodError ignored) {
        }

    }

    /**
     * Asks the toolkit to prepare the frame at the scaled size, then yields until checkImage
     * reports a complete frame, all bits, an error or an abort. Because status starts at 0, the
     * loop yields once before the first check.
     */
    public synchronized void prepscaled() {
        this.prepareImage(this.frameImage, this.scaledWidth, this.scaledHeight, this);
        this.notifyAll();

        int status;
        for (status = 0; (status & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0; status = this.checkImage(this.frameImage, this.scaledWidth, this.scaledHeight, this)) {
            Thread.yield();
        }

    }

    /**
     * Flushes pending drawing with toolkit.sync, then sleeps so frames start at least 10 ms apart
     * (1 ms when a frame already took longer), then sleeps frameDelay more. For example, a 4 ms
     * frame sleeps 6 ms and then frameDelay. lastFrameTime is stamped before the frameDelay sleep,
     * so a delay of 10 ms or more uses up the whole budget and later frames get the 1 ms sleep.
     */
    public synchronized void waitsync() {
        Thread.yield();
        this.toolkit.sync();
        long remaining = 10L - (System.currentTimeMillis() - this.lastFrameTime);
        if (remaining > 0L) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException ignored) {
            }
        } else {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ignored) {
            }
        }

        this.lastFrameTime = System.currentTimeMillis();

        try {
            Thread.sleep(this.frameDelay);
        } catch (InterruptedException ignored) {
        }

    }

    /**
     * Recomposes the last published frame, the overlay and the text into the back buffer and
     * copies it out, without producing new pixels; the text still advances one step per repaint.
     * Nothing is drawn until setupImageSource has created frameImage.
     */
    public final void paint(Graphics graphics) {
        if (this.frameImage != null) {
            if (this.scale == 1) {
                this.backGraphics.drawImage(this.frameImage, 0, 0, this);
            } else {
                this.prepscaled();
                this.backGraphics.drawImage(this.frameImage, 0, 0, this.scaledWidth, this.scaledHeight, this);
            }
            if (this.animImage != null) {
                this.prepaniframe();
            }
            if (this.scrollEnabled) {
                this.scrolltext(this.backGraphics);
            }

            graphics.drawImage(this.backBuffer, 0, 0, this);
        }
    }

    /**
     * Calls paint directly, since Component.update would first clear the area with the background
     * colour.
     */
    public final void update(Graphics graphics) {
        this.paint(graphics);
    }
    // one pixel per cell

    public final void drawFlag() {
        // Each column's cells are drawn from row innerRows down to 1. With A as waveAmplitude, the
        // x offset is sine[(phase + A*col + A*row) & 255] and the y offset is sine[(phase + 4*col
        // + A*row + row) & 255]; + binds tighter than &, so the whole sum is masked. Example:
        // phase 0, A 122, col 1, row 1 give an x index of 244 and a y index of 127.
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                // pixelY adds the sine offset to the row's base of cellSize * row; the pixel lands
                // at pixelY * width + pixelX in the row-major buffer.
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                buffer[this.pixelY * width + this.pixelX] = cells[row];
                --row;
            }
        }

        // Masking keeps phase in 0..255 for either sign of waveStep; for example, 250 + 10 gives
        // 260 & 255 = 4.
        this.phase += this.waveStep;
        this.phase &= 255;
    }
    // 2x2 block per cell

    public final void drawFlag22() {
        // Same mapping as drawFlag, but each cell fills a 2 x 2 block: the pixel, its left
        // neighbour and the two pixels above. The minimum sine offset of 2 keeps these indices
        // inside the buffer.
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos - width - 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos - width] = cells[row];
                buffer[this.pixelPos] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;

    }

    /**
     * Same mapping as drawFlag, but each cell draws a plus shape: the pixel and its four direct
     * neighbours.
     */
    public final void drawFlagPts() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + width] = cells[row];
                buffer[this.pixelPos + 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos - width] = cells[row];
                buffer[this.pixelPos] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * The plus shape of drawFlagPts without its centre, leaving the background visible at the
     * cell's own pixel.
     */
    public final void drawFlagPts2() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + width] = cells[row];
                buffer[this.pixelPos + 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos - width] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * Draws the pixel with its left, right and lower neighbours, a T shape pointing down.
     */
    public final void drawFlagTr() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + width] = cells[row];
                buffer[this.pixelPos + 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * Fills the full 3 x 3 block around each cell position. widthPlusOne and widthMinusOne are the
     * offsets to diagonal neighbours; for example, pos - widthPlusOne is up-left and pos +
     * widthMinusOne is down-left.
     */
    public final void drawFlag33() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;
        int widthMinusOne = width - 1;
        int widthPlusOne = width + 1;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + widthPlusOne] = cells[row];
                buffer[this.pixelPos + width] = cells[row];
                buffer[this.pixelPos + widthMinusOne] = cells[row];
                buffer[this.pixelPos + 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos - widthPlusOne] = cells[row];
                buffer[this.pixelPos - width] = cells[row];
                buffer[this.pixelPos - widthMinusOne] = cells[row];
                buffer[this.pixelPos] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * The 3 x 3 block of drawFlag33 without its centre pixel, a ring of eight neighbours.
     */
    public final void drawFlag33Ring() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;
        int widthMinusOne = width - 1;
        int widthPlusOne = width + 1;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + widthPlusOne] = cells[row];
                buffer[this.pixelPos + this.appletWidth] = cells[row];
                buffer[this.pixelPos + widthMinusOne] = cells[row];
                buffer[this.pixelPos + 1] = cells[row];
                buffer[this.pixelPos - 1] = cells[row];
                buffer[this.pixelPos - widthPlusOne] = cells[row];
                buffer[this.pixelPos - width] = cells[row];
                buffer[this.pixelPos - widthMinusOne] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * Draws the centre and its four diagonal neighbours, an X shape.
     */
    public final void drawFlag33X() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;
        int widthMinusOne = width - 1;
        int widthPlusOne = width + 1;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + widthPlusOne] = cells[row];
                buffer[this.pixelPos + widthMinusOne] = cells[row];
                buffer[this.pixelPos - widthPlusOne] = cells[row];
                buffer[this.pixelPos - widthMinusOne] = cells[row];
                buffer[this.pixelPos] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }

    /**
     * Only the four diagonal neighbours: the X of drawFlag33X without its centre.
     */
    public final void drawFlag33Corners() {
        int[] sine = this.sineTable;
        int[] buffer = this.pixelBuffer;
        int width = this.appletWidth;
        int widthMinusOne = width - 1;
        int widthPlusOne = width + 1;

        for (int col = 0; col < this.columns; ++col) {
            int xPhase = this.phase + this.waveAmplitude * col;
            int xBase = this.cellSize * col;
            int yPhase = this.phase + (col << 2);
            int[] cells = this.flagCells[col];
            int row = this.innerRows;

            while (row > 0) {
                int rowPhase = this.waveAmplitude * row;
                this.pixelX = xBase + sine[xPhase + rowPhase & 255];
                this.pixelY = this.cellSize * row + sine[yPhase + rowPhase + row & 255];
                this.pixelPos = this.pixelY * width + this.pixelX;
                buffer[this.pixelPos + widthPlusOne] = cells[row];
                buffer[this.pixelPos + widthMinusOne] = cells[row];
                buffer[this.pixelPos - widthPlusOne] = cells[row];
                buffer[this.pixelPos - widthMinusOne] = cells[row];
                --row;
            }
        }

        this.phase += this.waveStep;
        this.phase &= 255;
    }
    // scrolling text

     public void scrollinitial() {
        // Text scrolling is enabled only when a text source parameter is given (other than the
        // sentinel) and GetTheString loads it. A mode parameter, defaulting to the horizontal
        // value, maps four fixed values to scrollMode 0 to 3; any other value leaves scrollMode as
        // it was. Mode 0 loads one string, the other modes an array of lines.
        this.scrollEnabled = false;
        String textFile = this.getParameter(decodeString("v>8^>k7%"));

        if (textFile != null && !textFile.equalsIgnoreCase(decodeString("L\024"))) {
            String param = this.getParameter(decodeString("q82E4n6/N="));

            if (param == null) {
                param = decodeString("J\024\022c\002M\025\024k\024");
            }

            if (param.equals(decodeString("J\024\022c\002M\025\024k\024"))) {
                this.scrollMode = 0;
            } else if (param.equals(decodeString("T\036\022~\021A\032\014"))) {
                this.scrollMode = 1;
            } else if (param.equals(decodeString("X\024\017g\021L"))) {
                this.scrollMode = 2;
            } else if (param.equals(decodeString("X\024\017g\027W\017"))) {
                this.scrollMode = 3;
            }

            if (this.scrollMode == 0) {
                this.GetTheString(textFile, 0);
                if (this.scrollText != null) {
                    this.scrollEnabled = true;
                }
            } else {
                this.GetTheString(textFile, 1);
                if (this.lines != null) {
                    this.scrollEnabled = true;
                }
            }
        }

        if (this.scrollEnabled) {
            String param = this.getParameter(decodeString("q82E4n(4O("));

            if (param == null) {
                param = "1";
            }

            // scrollStep is pixels per frame in the horizontal and vertical modes and the
            // font-index step per frame in the zoom modes.
            this.scrollStep = Integer.valueOf(param);
            String fontName = this.getParameter(decodeString("d4.^"));
            if (fontName == null) {
                fontName = decodeString("J>,\\=v2#K");
            }

            // Font style constants are separate bits (PLAIN 0, BOLD 1, ITALIC 2), so adding them
            // combines the styles.
            int style = Font.PLAIN;
            if (decodeString("[\036\023").equalsIgnoreCase(this.getParameter(decodeString("`4,N")))) {
                style += Font.BOLD;
            }

            param = this.getParameter(decodeString("k/!F1a"));
            if (param == null) {
                param = decodeString("L\024");
            }

            if (param.equalsIgnoreCase(decodeString("[\036\023"))) {
                style += Font.ITALIC;
            }

            String size = this.getParameter(decodeString("d4.^+k!%"));

            if (size == null) {
                size = decodeString("3i");
            }

            this.textFont = new Font(fontName, style, Integer.valueOf(size));
            if (decodeString("[\036\023").equalsIgnoreCase(this.getParameter(decodeString("v>8^+j:$E/")))) {
                this.textShadow = true;
            } else {
                this.textShadow = false;
            }
            // The six colour parameters have no defaults. Integer.valueOf(null) throws
            // NumberFormatException, so scrolling text needs all six.
            this.textColor = new Color(Integer.valueOf(this.getParameter(decodeString("v>8^*g?"))).intValue(), Integer.valueOf(this.getParameter(decodeString("v>8^?p>%D"))).intValue(), Integer.valueOf(this.getParameter(decodeString("v>8^:n.%"))).intValue());
            this.shadowColor = new Color(Integer.valueOf(this.getParameter(decodeString("q3!N7u)%N"))).intValue(), Integer.valueOf(this.getParameter(decodeString("q3!N7u<2O=l"))).intValue(), Integer.valueOf(this.getParameter(decodeString("q3!N7u9,_="))).intValue());
            // Text is drawn on the back buffer at the full applet size, not the scaled-down buffer
            // size.
            this.panelWidth = this.size().width;
            this.panelHeight = this.size().height;
            
            if (this.scrollMode == 0) {
                param = this.getParameter(decodeString("v>8^:c(%F1l>"));

                if (param == null) {
                    param = "0";
                }

                this.textBaseline = Integer.valueOf(param);
                if (this.textBaseline < 0) {
                    this.textBaseline = 0;
                }

                param = this.getParameter(decodeString("q,!S9o+,C,w?%"));

                if (param == null) {
                    param = "0";
                }

                this.swayAmplitude = Integer.valueOf(param);
                param = this.getParameter(decodeString("q,!S+r>%N"));
                if (param == null) {
                    param = "0";
                }

                this.swaySpeed = Integer.valueOf(param);
                param = this.getParameter(decodeString("u:6O0g2'B,"));

                if (param == null) {
                    param = "0";
                }

                this.waveHeight = Integer.valueOf(param);
                param = this.getParameter(decodeString("u:6O+r>%N"));

                if (param == null) {
                    param = "0";
                }

                this.waveSpeed = Integer.valueOf(param);
                param = this.getParameter(decodeString("u:6O9l<,O"));

                if (param == null) {
                    param = "0";
                }

                this.waveAngle = Integer.valueOf(param);
                FontMetrics metrics = this.getGraphics().getFontMetrics(this.textFont);
                this.textWidth = metrics.stringWidth(this.scrollText);
                this.textHeight = metrics.getHeight();
                this.textDescent = metrics.getMaxDescent();
                // The text starts just past the right edge and moves left by scrollStep each
                // frame.
                this.textX = this.panelWidth;

                // keep the baseline inside the applet
                if (this.textBaseline < this.textHeight - this.textDescent) {
                    // For example, textHeight 20 and descent 5 with baseline 0 raise the baseline
                    // to 15 so the whole ascent is visible; a baseline below panelHeight - descent
                    // is pulled back up.
                    this.textBaseline = this.textHeight - this.textDescent;
                } else if (this.textBaseline > this.panelHeight - this.textDescent) {
                    this.textBaseline = this.panelHeight - this.textDescent;
                }

                if (this.waveHeight != 0) {
                    // The tables are panelWidth + 360 long because horizscroll reads index
                    // waveOffset + x, where waveOffset starts at 360 and x stays below panelWidth.
                    this.waveTopTable = new int[this.panelWidth + 360];
                    this.waveBottomTable = new int[this.panelWidth + 360];

                    for (int x = 0; x < this.panelWidth + 360; ++x) {
                        // Top row of the text strip at column x: the baseline minus the text
                        // height and descent, moved by waveHeight * sin(waveAngle * x degrees).
                        // The bottom table holds the distance from the scratch row scaledHeight
                        // back up to that top.
                        this.waveTopTable[x] = (int) (this.waveHeight * Math.sin((double) this.waveAngle * x * Math.PI / 180.0D)) - this.textHeight - this.textDescent + this.textBaseline;
                        this.waveBottomTable[x] = this.waveTopTable[x] - this.scaledHeight;
                    }

                    this.waveOffset = 360;
                    // waveCeiling rows are copied down into the scratch area; waveFloor, one less,
                    // is the height copied back up.
                    this.waveCeiling = this.textHeight + this.textDescent + 1;
                    this.waveFloor = this.waveCeiling - 1;
                }

            } else if (this.scrollMode == 1) {
                param = this.getParameter(decodeString("n2.O?c+"));
                if (param == null) {
                    param = decodeString("2");
                }

                // The line pitch is the font height plus the gap parameter, and each line is
                // centred by halving the leftover width.
                int lineGap = Integer.valueOf(param);
                FontMetrics metrics = this.getGraphics().getFontMetrics(this.textFont);
                this.lineSpacing = metrics.getHeight() + lineGap;
                this.lineX = new int[this.lines.length];

                for (int i = 0; i < this.lines.length; ++i) {
                    this.lineX[i] = (this.panelWidth - metrics.stringWidth(this.lines[i])) / 2;
                }

                this.lineY = -this.lineSpacing;

            } else if (this.scrollMode >= 2) {
                param = this.getParameter(decodeString("d22Y,d4.^+k!%"));
                if (param == null) {
                    param = "0";
                }

                this.firstFontSize = Integer.valueOf(param);
                param = this.getParameter(decodeString("n:3^>m54Y1x>"));
                if (param == null) {
                    param = decodeString("6c");
                }

                this.lastFontSize = Integer.valueOf(param);
                // Fonts are built for sizes firstFontSize up to lastFontSize - 1; for example, 10
                // and 40 give 30 fonts. lastFontSize must exceed firstFontSize, since a negative
                // count cannot size the array and zoomscroll indexes at least one font.
                this.fontCount = this.lastFontSize - this.firstFontSize;
                this.textFont = null;
                this.zoomFonts = new Font[this.fontCount];
                int fontSize = this.firstFontSize;
                int i = 0;

                while (i < this.fontCount) {
                    this.zoomFonts[i] = new Font(fontName, style, fontSize++);
                    ++i;
                }

                this.centerX = this.panelWidth / 2.0F;
                this.centerY = this.panelHeight / 2.0F;
                // Mode 3 starts at the largest font and shrinks; mode 2 starts at the smallest and
                // grows.
                if (this.scrollMode == 3) {
                    this.zoomFontIndex = this.fontCount - 1;
                } else {
                    this.zoomFontIndex = 0;
                }
            }
        }
    }

    /**
     * Mode 0 goes to the horizontal scroller, 1 to the vertical one, and every other mode to the
     * zoom scroller.
     */
    public void scrolltext(Graphics graphics) {
        switch (this.scrollMode) {
            case 0:
                this.horizscroll(graphics);
                break;
            case 1:
                this.vertscroll(graphics);
                break;
            default:
                this.zoomscroll(graphics);
        }

    }

    /**
     * Line i is drawn at panelHeight - lineY + i * lineSpacing, so the block rises as lineY grows.
     * Once lineY exceeds panelHeight plus the block height, the last line has passed above the top
     * and the block restarts below the bottom. The shadow is drawn first, one pixel down and
     * right, so the text covers it.
     */
    public void vertscroll(Graphics graphics) {
        graphics.setFont(this.textFont);
        this.lineY += this.scrollStep;
        if (this.lineY > this.panelHeight + this.lines.length * this.lineSpacing) {
            this.lineY = -this.lineSpacing;
        }

        int i;
        if (this.textShadow) {
            for (i = 0; i < this.lines.length; ++i) {
                String line = this.lines[i];
                int x = this.lineX[i];
                int y = this.panelHeight - this.lineY + i * this.lineSpacing;
                graphics.setColor(this.shadowColor);
                graphics.drawString(line, x + 1, y + 1);
                graphics.setColor(this.textColor);
                graphics.drawString(line, x, y);
            }
        } else {
            graphics.setColor(this.textColor);

            for (i = 0; i < this.lines.length; ++i) {
                graphics.drawString(this.lines[i], this.lineX[i], this.panelHeight - this.lineY + i * this.lineSpacing);
            }
        }

    }

    /**
     * Draws the current line centred horizontally, with its baseline a quarter of the font height
     * below the panel centre, then steps the font index. Mode 3 shrinks by scrollStep and, once
     * the index is 1 or less, returns to the largest font and moves to the next line; with a step
     * of 1 the fonts at indexes 0 and 1 are not shown. Mode 2 grows and wraps to 0 at fontCount.
     * lineIndex wraps to 0 after the last line.
     */
    public void zoomscroll(Graphics graphics) {
        String line = this.lines[this.lineIndex];
        graphics.setFont(this.zoomFonts[this.zoomFontIndex]);
        FontMetrics metrics = graphics.getFontMetrics(this.zoomFonts[this.zoomFontIndex]);
        int x = (int) (this.centerX - metrics.stringWidth(line) / 2.0F);
        int y = (int) (this.centerY + metrics.getHeight() / 4.0F);
        if (this.textShadow) {
            graphics.setColor(this.shadowColor);
            graphics.drawString(line, x + 1, y + 1);
        }
        graphics.setColor(this.textColor);
        graphics.drawString(line, x, y);
        if (this.scrollMode == 3) {
            this.zoomFontIndex -= this.scrollStep;
            if (this.zoomFontIndex <= 1) {
                this.zoomFontIndex = this.fontCount - 1;
                ++this.lineIndex;
                if (this.lineIndex >= this.lines.length) {
                    this.lineIndex = 0;
                }
            }
        } else {
            this.zoomFontIndex += this.scrollStep;
            if (this.zoomFontIndex >= this.fontCount) {
                this.zoomFontIndex = 0;
                ++this.lineIndex;
                if (this.lineIndex >= this.lines.length) {
                    this.lineIndex = 0;
                }
            }
        }
    }

    /**
     * Moves the text left by scrollStep each call and restarts it at the right edge once it is
     * fully off the left; for example, a textWidth of 300 restarts it when textX falls below -300.
     * With waveHeight 0, the text is drawn at baseTextY with sway applied.
     */
    public void horizscroll(Graphics graphics) {
        graphics.setFont(this.textFont);
        if (this.swayAmplitude == 0) {
            this.baseTextY = this.textBaseline;
        } else {
            this.swayPhase += this.swaySpeed;
            // Sway lifts the text by |swayAmplitude * sin(swayPhase * PI / 90)|, which repeats
            // every 90 phase units; for example, phase 45 and amplitude 10 lift it by 10.
            this.baseTextY = this.textBaseline - (int) Math.abs(this.swayAmplitude * Math.sin(this.swayPhase / 90.0D * Math.PI));
        }

        int top;
        // The wave path works column by column. Each 1-pixel column of background under the text
        // is copied into the scratch strip below scaledHeight, and the text is drawn straight into
        // that strip. Each column is then copied back up to its own top row, so the text follows
        // the sine curve; baseTextY is not used here.
        if (this.waveHeight != 0) {
            int x = 0;
            int shift;
            for (; x < this.panelWidth; ++x) {
                top = this.waveTopTable[this.waveOffset + x];
                shift = this.scaledHeight - top;
                graphics.copyArea(x, top, 1, this.waveCeiling, 0, shift);
            }

            if (this.textShadow) {
                graphics.setColor(this.shadowColor);
                graphics.drawString(this.scrollText, this.textX + 1, this.scaledHeight + this.textHeight + 1);
            }

            graphics.setColor(this.textColor);
            graphics.drawString(this.scrollText, this.textX, this.scaledHeight + this.textHeight);

            for (x = 0; x < this.panelWidth; ++x) {
                top = this.waveBottomTable[this.waveOffset + x];
                graphics.copyArea(x, this.scaledHeight, 1, this.waveFloor, 0, top);
            }

            // Decreasing the offset moves the wave, and adding 360 when it goes below 0 keeps the
            // table index non-negative.
            this.waveOffset -= this.waveSpeed;
            if (this.waveOffset < 0) {
                this.waveOffset += 360;
            }

        } else {
            if (this.textShadow) {
                graphics.setColor(this.shadowColor);
                graphics.drawString(this.scrollText, this.textX + 1, this.baseTextY + 1);
            }

            graphics.setColor(this.textColor);
            graphics.drawString(this.scrollText, this.textX, this.baseTextY);
        }

        this.textX -= this.scrollStep;
        if (this.textX < -this.textWidth) {
            this.textX = this.panelWidth;
        }

    }
    // reads the scroll text from a URL

    public void GetTheString(String textUrl, int horis) {
        // Calls the reader a second time if the first call fails with NoSuchMethodError.
        try {
            this.GetTheStringFromUrl(textUrl, horis);
        } catch (NoSuchMethodError e) {
            this.GetTheStringFromUrl(textUrl, horis);
        }
    }

    /**
     * Reads the whole resource into memory in 512-byte chunks. With horis 0, CR and LF bytes
     * become spaces and the result goes into scrollText; otherwise the text is split on LF into
     * lines, dropping a CR just before each LF. Read and URL errors leave both fields untouched,
     * so scrollinitial keeps scrolling off.
     */
    public void GetTheStringFromUrl(String textUrl, int horis) {
        try {
            URL url = new URL(this.getDocumentBase(), textUrl);

            try {
                DataInputStream stream = new DataInputStream(url.openStream());
                if (stream != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    byte[] data;

                    byte[] buf = new byte[512];
                    int nbytes;
                    int count = 0;
                    boolean eof = false;

                    while (!eof) {
                        nbytes = stream.read(buf, 0, 512);
                        if (nbytes == -1) {
                            eof = true;
                        } else {
                            baos.write(buf, 0, nbytes);
                            baos.flush();
                            count += nbytes;
                        }
                    }

                    data = baos.toByteArray();
                    baos.close();
                    stream.close();
                    System.gc();
                    if (horis == 0) {
                        // one line: line breaks become spaces
                        for (int i = 0; i < count; ++i) {
                            // Bytes 13 (CR) and 10 (LF) become 32 (space), giving the horizontal
                            // scroller one line; the String is built with the platform's default
                            // charset.
                            if (data[i] == 13 || data[i] == 10) {
                                data[i] = 32;
                            }
                        }

                        try {
                            this.scrollText = new String(data);
                        } catch (NoSuchMethodError ignored) {
                            // Fallback for runtimes lacking the first constructor; this deprecated
                            // form uses 0 as the high byte of every char.
                            this.scrollText = new String(data, 0);
                        }

                    } else {
                        // lineCount ends one more than the number of lines: it starts at 1, adds 1
                        // per LF, and adds 1 more when the data does not end with LF. For example,
                        // "a\nb" and "a\nb\n" both give 3 and two lines, while empty data gives a
                        // zero-length array that still counts as loaded.
                        int lineCount = 1;
                        for (int i = 0; i < count; ++i) {
                            if (data[i] == 10) {
                                ++lineCount;
                            }
                        }

                        if (count > 0 && data[count - 1] != 10) {
                            ++lineCount;
                        }

                        this.lines = new String[lineCount - 1];
                        // One extra slot lets a final LF record the start of a segment that is
                        // never turned into a line.
                        int[] itemStart = new int[lineCount + 1];
                        int[] itemLength = new int[lineCount + 1];
                        itemStart[0] = 0;
                        int line = 0;
                        byte lastByte = 0;

                        for (int i = 0; i < count; ++i) {
                            byte currByte = data[i];
                            if (currByte == 10) {
                                itemStart[line + 1] = i + 1;
                                if (lastByte == 13) {
                                    itemLength[line] = i - itemStart[line] - 1;
                                } else {
                                    itemLength[line] = i - itemStart[line];
                                }
                                ++line;
                            }
                            lastByte = currByte;
                        }
                        itemLength[line] = count - itemStart[line];

                        try {
                            for (int i = 0; i < lineCount - 1; ++i) {
                                try {
                                    this.lines[i] = new String(data, itemStart[i], itemLength[i]);
                                } catch (NoSuchMethodError e) {
                                    this.lines[i] = new String(data, 0, itemStart[i], itemLength[i]);
                                }
                            }

                            return;
                        } catch (StringIndexOutOfBoundsException e) {
                            // A bad segment discards all lines, so scrolling stays off.
                            this.lines = null;
                        }

                    }
                }
            } catch (IOException ignored) {
            }

        } catch (MalformedURLException ignored) {
        }
    }
    // events

    public final boolean mouseEnter(Event evt, int x, int y) {
        // Shows the hover parameter while the pointer is over the applet; mouseExit clears it
        // again.
        this.showStatus(this.hoverText);
        return true;
    }

    public final boolean mouseExit(Event evt, int x, int y) {
        this.showStatus("");
        return true;
    }

    /**
     * When localHost is false, a click only brings up the window at (100, 100) and no link is
     * followed. Otherwise, with a link set, the window object is notified first. The page then
     * opens in the frame named by a target parameter when linkInNewWindow is set, or in the
     * current one otherwise. Exceptions from opening the page are ignored.
     */
    public final boolean mouseDown(Event e, int x, int y) {
        if (!this.localHost) {
            this.window.show();

            try {
                this.window.move(100, 100);
            } catch (Exception ignored) {
            }
            this.window.toFront();
            this.window.requestFocus();
            return true;
        }
        try {
            if (this.linkUrl != null) {
                this.window.dck();
                if (this.linkInNewWindow) {
                    this.getAppletContext().showDocument(this.linkUrl, this.getParameter(decodeString("v:2M=v")));
                } else {
                    this.getAppletContext().showDocument(this.linkUrl);
                }
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Each character is XORed with one of five fixed key values picked by its position modulo 5;
     * position 7, for example, uses the case-2 key. Since XOR undoes itself, passing the result
     * through again returns the input, and the length never changes.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        byte key = 0;
        int slen = chars.length;

        for (int i = 0; i < slen; ++i) {
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 88;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars);
    }

}
