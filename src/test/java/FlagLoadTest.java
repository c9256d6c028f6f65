/*
 * Runs FlagLoad through AppletViewer on the example page. Each test first overrides parameters in
 * the viewer's table, then opens the applet. It checks results by painting the applet into an
 * offscreen image and polling until the expected colours appear, or by reading the viewer's
 * recorded status and shown document. Only one viewer is open at a time: every new page closes the
 * previous one, and close also runs after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives FlagLoad through the example's host, on the example page with some parameters changed.
public class FlagLoadTest {
    /**
     * 24-bit RGB values compared against getRGB with alpha masked off; BACKGROUND is what mask()
     * counts as empty.
     */
    static final int BACKGROUND = 0x000040, RED = 0xff0000, WHITE = 0xffffff, GREEN = 0x00a000, TEXT = 0xffff00;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AppletViewer viewer;
    Thread starting;

    // the example page with the given parameters set (null: left out)
    AppletViewer page(String... params) throws Exception {
        // Closing first keeps a single viewer and a single applet alive across the repeated opens
        // inside a test.
        this.close();
        this.viewer = new AppletViewer(new File("example/index.html"));
        // Arguments are name/value pairs. Names go straight into the table, so they must already
        // be lowercase for getParameter to find them.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] == null) {
                this.viewer.params.remove(params[i]);
            } else {
                this.viewer.params.put(params[i], params[i + 1]);
            }
        }
        return this.viewer;
    }

    FlagLoad open(String... params) throws Exception {
        this.page(params).open();
        return (FlagLoad) this.viewer.applet;
    }

    // opens the page in a thread of its own, for an init() that does not return
    void opening(String... params) throws Exception {
        final AppletViewer viewer = this.page(params);
        // The thread may block forever in init(); close() ends it, and any exception is dropped
        // because the test checks the status instead.
        this.starting = new Thread() {
            public void run() {
                try {
                    viewer.open();
                } catch (Exception ignored) {
                }
            }
        };
        this.starting.start();
    }

    @After
    public void close() {
        if (this.starting != null) {
            // The thread is ended before the applet is stopped and destroyed, so an init() still
            // running cannot race with them.
            this.starting.stop();
            this.starting = null;
        }
        if (this.viewer != null) {
            // This mirrors the viewer's window close without its System.exit, so the test JVM
            // stays up.
            this.viewer.applet.stop();
            this.viewer.applet.destroy();
            this.viewer.dispose();
            this.viewer = null;
        }
    }

    String image(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // Each image goes into the rule's temporary folder and is passed to the applet as a file
        // URI string.
        File file = this.folder.newFile();
        ImageIO.write(image, "png", file);
        return file.toURI().toString();
    }

    String textFile(String text) throws Exception {
        File file = this.folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // The platform charset is used, which is enough for the ASCII text written here.
        out.write(text.getBytes());
        out.close();
        return file.toURI().toString();
    }

    // what the applet shows, drawn by its own paint()
    BufferedImage shot(FlagLoad applet) {
        // Paints with the applet's own paint() onto an opaque image of the applet's current size,
        // so what is checked does not depend on what reached the screen.
        BufferedImage image = new BufferedImage(applet.size().width, applet.size().height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        applet.paint(graphics);
        graphics.dispose();
        return image;
    }

    // waits for a frame that holds every one of the colours
    BufferedImage shows(FlagLoad applet, int... colours) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, and returns null on timeout; callers
        // either assert non-null or fail on the null image.
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(50);
            BufferedImage image = this.shot(applet);
            int found = 0;
            for (int colour : colours) {
                // Each colour counts once, however many pixels hold it, so found equals
                // colours.length only when every colour is present.
                found += this.holds(image, colour) ? 1 : 0;
            }
            if (found == colours.length) {
                return image;
            }
        }
        return null;
    }

    boolean holds(BufferedImage image, int colour) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // The alpha byte is masked off, since getRGB on a TYPE_INT_RGB image always
                // reports it opaque.
                if ((image.getRGB(x, y) & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    // the size x size pixels from (x, y): '#' where something is drawn over the background
    String mask(BufferedImage image, int x, int y, int size) {
        String mask = "";
        for (int row = y; row < y + size; row++) {
            for (int col = x; col < x + size; col++) {
                // Scanned row by row; with size 3 a lone drawn centre pixel gives "...|.#.|...".
                mask += (image.getRGB(col, row) & 0xffffff) == BACKGROUND ? '.' : '#';
            }
            // Rows are joined by '|', with no bar after the last row.
            mask += row < y + size - 1 ? "|" : "";
        }
        return mask;
    }

    void waitForStatus(String status, int seconds) throws Exception {
        // Up to seconds * 10 checks at 100 ms apart; the final assert then reports the status
        // actually seen.
        for (int tries = 0; tries < seconds * 10 && !status.equals(this.viewer.status); tries++) {
            Thread.sleep(100);
        }
        assertEquals(status, this.viewer.status);
    }

    void mouse(FlagLoad applet, int id) {
        // A button-1 event at (10, 10) is dispatched straight to the applet, so its handler has
        // run by the time the test reads the viewer's status.
        applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, 10, 10, 1, false));
    }

    @Test
    public void startShowsTheFlagOverTheBackground() throws Exception {
        assertNotNull(this.shows(this.open(), RED, WHITE, GREEN, BACKGROUND));
        // every parameter that has a default left out
        String[] defaulted = {"newwindow", "scale", "bgred", "bggreen", "effect", "wavestep", "waveamplitude", "borderwidth",
                "cellsize", "frameinterval", "priority", "scrollstep", "bold", "textshadow", "textbaseline", "swayamplitude",
                "swayspeed", "waveheight", "wavespeed", "waveangle"};
        // Opens a fresh page and strips every defaulted parameter before open(), so the applet
        // must fall back on its own defaults.
        this.page();
        for (String name : defaulted) {
            this.viewer.params.remove(name);
        }
        this.viewer.open();
        assertNotNull(this.shows((FlagLoad) this.viewer.applet, RED, WHITE, GREEN, TEXT));
    }

    @Test
    public void eachEffectDrawsItsOwnPointShape() throws Exception {
        // with no border the flag does not wave: cell (1, 1) is drawn at (8, 8)
        String[] shapes = {"...|.#.|...", "##.|##.|...", ".#.|###|.#.", ".#.|#.#|.#.",
                "...|###|.#.", "###|###|###", "#.#|.#.|#.#", "#.#|...|#.#"};
        for (int effect = 1; effect <= 8; effect++) {
            FlagLoad applet = this.open("effect", "" + effect, "borderwidth", "0", "cellsize", "6", "textfile", "NO");
            // The 3x3 window from (7, 7) is centred on (8, 8), where cell (1, 1) is drawn.
            assertEquals("effect " + effect, shapes[effect - 1], this.mask(this.shows(applet, RED), 7, 7, 3));
        }
    }

    @Test
    public void scaleTwoDrawsEachPixelTwiceAsLarge() throws Exception {
        FlagLoad applet = this.open("scale", "2", "effect", "1", "borderwidth", "0", "cellsize", "6", "textfile", "NO");
        // Cell (1, 1) lands at (16, 16) when doubled, so effect 1's single dot becomes the 2x2
        // block from (16, 16) to (17, 17) inside the window from (15, 15).
        assertEquals("....|.##.|.##.|....", this.mask(this.shows(applet, RED), 15, 15, 4));
    }

    @Test
    public void backgroundImageOfTheAppletsSizeReplacesTheColour() throws Exception {
        // A 240x160 image covers the whole background, so no BACKGROUND pixel is left; a 100x100
        // one is not drawn at all and the background colour stays.
        FlagLoad applet = this.open("backimage", this.image(240, 160, 0x808000));
        BufferedImage image = this.shows(applet, RED, 0x808000);
        assertFalse(this.holds(image, BACKGROUND));
        applet = this.open("backimage", this.image(100, 100, 0x808000));
        assertFalse(this.holds(this.shows(applet, RED, BACKGROUND), 0x808000));
    }

    @Test
    public void overlayImageIsDrawnAtItsPlace() throws Exception {
        FlagLoad applet = this.open("overimg", this.image(10, 10, 0xff00ff), "overimgx", "30", "overimgy", "20");
        BufferedImage image = this.shows(applet, 0xff00ff);
        // A 10x10 image at (30, 20) covers (30..39, 20..29), so (39, 29) is its last pixel and
        // (40, 30) lies outside it.
        assertEquals(0xff00ff, image.getRGB(30, 20) & 0xffffff);
        assertEquals(0xff00ff, image.getRGB(39, 29) & 0xffffff);
        assertFalse((image.getRGB(40, 30) & 0xffffff) == 0xff00ff);
        // With both coordinates left out, the overlay is drawn from (0, 0).
        applet = this.open("overimg", this.image(10, 10, 0xff00ff), "overimgx", null, "overimgy", null);
        assertEquals(0xff00ff, this.shows(applet, 0xff00ff).getRGB(0, 0) & 0xffffff);
    }

    @Test
    public void everyScrollModeDrawsTheText() throws Exception {
        // Mixes CRLF and LF line endings; VERTICAL mode must split them into three lines without a
        // stray '\r'.
        String text = this.textFile("one\r\ntwo\nthree");
        String[][] modes = {{"swayamplitude", "10", "swayspeed", "5"}, {"waveheight", "10", "wavespeed", "5", "waveangle", "3"},
                {"scrollmode", "VERTICAL"}, {"scrollmode", "ZOOMIN", "firstfontsize", "10", "lastfontsize", "30"},
                {"scrollmode", "ZOOMOUT", "firstfontsize", "10", "lastfontsize", "30"},
                {"scrollmode", "ZOOMIN", "firstfontsize", "10", "lastfontsize", "30", "textfile", this.textFile("one")}};
        for (String[] mode : modes) {
            // A fresh page for each mode; the mode's pairs are added afterwards so that they
            // override the common ones.
            this.page("textfile", text, "scrollstep", "5");
            for (int i = 0; i < mode.length; i += 2) {
                this.viewer.params.put(mode[i], mode[i + 1]);
            }
            this.viewer.open();
            FlagLoad applet = (FlagLoad) this.viewer.applet;
            assertNotNull(String.join(" ", mode), this.shows(applet, TEXT));
            // mode[1] is "VERTICAL" only in the VERTICAL mode.
            if (mode[1].equals("VERTICAL")) {
                assertArrayEquals(new String[] {"one", "two", "three"}, applet.lines);
            }
        }
    }

    @Test
    public void hoverShowsTheStatusMessage() throws Exception {
        FlagLoad applet = this.open();
        this.shows(applet, RED);
        this.mouse(applet, MouseEvent.MOUSE_ENTERED);
        assertEquals("A waving flag: click to follow the link", this.viewer.status);
        this.mouse(applet, MouseEvent.MOUSE_EXITED);
        assertEquals("", this.viewer.status);
    }

    @Test
    public void clickFollowsTheLinkOnlyOnARegisteredPage() throws Exception {
        FlagLoad applet = this.open();
        this.mouse(applet, MouseEvent.MOUSE_PRESSED);
        // The example page is local, so a click opens the link in "_blank" at once and the
        // registration window stays hidden.
        assertEquals("https://www.example.com/ _blank", this.viewer.shown);
        assertFalse(applet.window.isVisible());

        String flag = new File("example/flag.gif").toURI().toString();
        for (String regcode : new String[] {null, "abcdefgh+ijklmnop"}) {
            AppletViewer viewer = this.page("image", flag, "textfile", "NO", "regcode", regcode);
            // Replacing the base before open() makes the applet see a remote page; neither a
            // missing key nor a made-up key registers that host.
            viewer.base = new URL("http://www.example.com/");
            viewer.open();
            applet = (FlagLoad) viewer.applet;
            this.waitForStatus("Applet not registered for this site", 5);
            this.mouse(applet, MouseEvent.MOUSE_PRESSED);
            // On an unregistered page a click shows the registration window instead of following
            // the link, so shown stays null.
            assertTrue(applet.window.isVisible());
            assertNull(viewer.shown);
        }
    }

    @Test
    public void missingOrWrongCreditsStopInit() throws Exception {
        for (String credits : new String[] {null, "Made by somebody"}) {
            // Credits both left out and wrong are tried; init() then does not return, hence the
            // separate thread, and never creates the window.
            this.opening("credits", credits);
            this.waitForStatus("Missing or wrong credits parameter", 5);
            assertNull(((FlagLoad) this.viewer.applet).window);
        }
    }

    @Test
    public void flagImageThatCannotBeLoadedShowsTheError() throws Exception {
        for (String image : new String[] {"missing.gif", null}) {
            // A missing file and a left-out image parameter must both report the error and start
            // no animation thread.
            FlagLoad applet = this.open("image", image);
            assertEquals("Error loading flag image", this.viewer.status);
            assertNull(applet.thread);
        }
    }

    @Test
    public void stopEndsTheThreadAndDestroyHidesTheWindow() throws Exception {
        FlagLoad applet = this.open();
        Thread thread = applet.thread;
        Lware window = applet.window;
        window.show();
        applet.stop();
        // Checked straight after stop(), so stop() must wait until the thread has ended.
        assertFalse(thread.isAlive());
        applet.destroy();
        assertFalse(window.isVisible());
    }

    @Test
    public void fallbackProducerDrawsTheFlag() throws Exception {
        String version = System.getProperty("java.version");
        // The faked version is seen only while open() runs, then restored in finally so that other
        // tests see the real one.
        System.setProperty("java.version", "1.0.2");
        try {
            this.page().open();
        } finally {
            System.setProperty("java.version", version);
        }
        FlagLoad applet = (FlagLoad) this.viewer.applet;
        // A non-null producer shows the applet took the fallback path, which must still draw the
        // whole flag.
        assertNotNull(applet.producer);
        assertNotNull(this.shows(applet, RED, WHITE, GREEN, BACKGROUND));
    }
}
