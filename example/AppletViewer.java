// A stand-in for the applet's host (a browser plug-in or appletviewer), which no registry
// serves for this JDK: it reads the <applet> tag and the <param> tags of an HTML page and is
// the applet's AppletStub and AppletContext. Run: java -cp target/classes example/AppletViewer.java example/index.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer extends Frame implements AppletStub, AppletContext {
    /**
     * The directory holding the page, as a URL, returned as both document and code base; tests
     * overwrite it before open() to make the page look remote.
     */
    URL base;
    String code;
    int width;
    int height;
    Hashtable<String, String> params = new Hashtable<String, String>();
    Applet applet;
    /**
     * Read directly by the tests; null until the applet first calls showStatus.
     */
    String status; // the status bar
    String shown; // the last document shown

    public static void main(String[] args) throws Exception {
        new AppletViewer(new File(args[0])).open();
    }

    public AppletViewer(File page) throws IOException {
        super(page.getName());
        this.base = page.getAbsoluteFile().getParentFile().toURI().toURL();
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        // Each match is one <applet ...> or <param ...> tag; group 2 is everything between the tag
        // name and the closing '>'.
        Matcher tag = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (tag.find()) {
            Hashtable<String, String> attributes = new Hashtable<String, String>();
            // Group 3 holds a quoted value and group 4 an unquoted one; for name="Scale" value=2
            // the map becomes {name=Scale, value=2}.
            Matcher attribute = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|([^\\s\"]+))").matcher(tag.group(2));
            while (attribute.find()) {
                attributes.put(attribute.group(1).toLowerCase(), attribute.group(3) != null ? attribute.group(3) : attribute.group(4));
            }
            if (tag.group(1).equalsIgnoreCase("applet")) {
                // "FlagLoad.class" becomes "FlagLoad" for Class.forName; if the page has several
                // applet tags, the last one wins.
                this.code = attributes.get("code").replaceAll("\\.class$", "");
                this.width = Integer.parseInt(attributes.get("width"));
                this.height = Integer.parseInt(attributes.get("height"));
            } else {
                // Names are lowercased here and in getParameter, so lookups ignore case. Hashtable
                // refuses null, so every param tag needs both a name and a value.
                this.params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
            }
        }
    }

    // adds the applet to the frame at the tag's size, then init() and start()
    public void open() throws Exception {
        // The class is loaded from the classpath by plain name and needs a public no-argument
        // constructor.
        this.applet = (Applet) Class.forName(this.code).newInstance();
        // The stub is set before init() so that getParameter and getDocumentBase already work
        // there; pack() before init() gives the applet its size.
        this.applet.setStub(this);
        this.applet.setPreferredSize(new Dimension(this.width, this.height));
        this.add("Center", this.applet);
        this.pack();
        this.applet.init();
        this.show();
        this.applet.start();
    }

    public boolean handleEvent(Event evt) {
        // On window close the applet is stopped and destroyed, then the JVM exits, so the super
        // call is not reached.
        if (evt.id == Event.WINDOW_DESTROY) {
            this.applet.stop();
            this.applet.destroy();
            System.exit(0);
        }
        return super.handleEvent(evt);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return this.base;
    }

    public URL getCodeBase() {
        return this.base;
    }

    public String getParameter(String name) {
        return this.params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * Resize requests are ignored: the applet keeps the size given in the tag.
     */
    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        // The toolkit loads the image in the background; the caller must wait for it or observe
        // it.
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void showDocument(URL url) {
        this.showDocument(url, null);
    }

    public void showDocument(URL url, String target) {
        this.shown = url + (target == null ? "" : " " + target);
        System.out.println("showDocument " + this.shown);
    }

    public void showStatus(String text) {
        this.status = text;
        System.out.println("status: " + text);
    }

    /**
     * Streams are not stored: getStream and getStreamKeys return null.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
