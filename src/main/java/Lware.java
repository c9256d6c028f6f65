import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

// The applet's registration window and key check. The maker's key format is not known
// here and no decoder is written: a key matches no host, so only the pages that init()
// itself takes as local are registered.
public class Lware extends Frame {
    Applet applet;

    public Lware(Applet applet, String title) {
        super(title);
        this.applet = applet;
        this.add("Center", new Label(title, Label.CENTER));
        this.pack();
    }

    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            this.hide();
            return true;
        }
        return super.handleEvent(evt);
    }

    // mode 0: the host that key s registers, none here; mode 1: s in the status bar of an unregistered applet
    public String dr(String s, int mode, boolean registered) {
        if (mode == 0) {
            return null;
        }
        if (!registered) {
            this.applet.showStatus(s);
        }
        return s;
    }

    public void dck() {
        this.hide();
    }
}
