/*
 * Shows a splash image on a black full-screen canvas, then hands over to the game. start() makes
 * the canvas current and starts a thread whose run() sleeps for a parsed delay, then creates and
 * shows the game. paint() decodes the image from the project's byte array and places it with
 * values read digit by digit from config. Any failed check or exception in paint, loadImage or run
 * calls notifyDestroyed on the project.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

    private _Project project;

    /**
     * Each character used here is read as one decimal digit by digitValue, and some digits index
     * other characters, so every character reached must be a digit within the string's length.
     */
    private String config; 

    /**
     * Entry 0 is parsed as the sleep time in milliseconds in run(), and entry 1 becomes config.
     */
    private static final String[] CONSTANTS = {
        xorDecode(xorChars("J\11*\177")), 
        xorDecode(xorChars("J\12+~"))
    };

    public SplashCanvas(_Project project) {
        this.config = CONSTANTS[1]; 
        setFullScreenMode(true);
        this.project = project;
    }
    public void start() {
        // The splash thread starts before the canvas is made current, so its sleep overlaps the
        // first paint.
        new Thread(this).start();
        Display.getDisplay(project).setCurrent(this);
    }
    protected void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        Image logo;
        int left;
        int top;
        int anchor;
        // The && chain assigns left, top and anchor only while earlier tests pass, so a null image
        // or any failed comparison skips drawing and ends the app.
        if ((logo = loadImage()) != null
                && (left = scaleDown(getWidth())) > digitValue(config.charAt(digitValue(config.charAt(0))))
                && (top = scaleDown(getHeight())) > digitValue(config.charAt(digitValue(config.charAt(0))))
                && (anchor = scaleDown(digitValue(config.charAt(0)) * digitValue(config.charAt(1)))) == digitValue(config.charAt(digitValue(config.charAt(3))))) {
            graphics.drawImage(logo, left, top, anchor);
        } else {
            exit();
        }
    }
    /**
     * An arithmetic right shift by a digit from config; for a nonnegative size this divides by two
     * to that power.
     */
    private int scaleDown(int value) {
        return value >> digitValue(config.charAt(digitValue(config.charAt(digitValue(config.charAt(3))))));
    }
    private Image loadImage() {
        Image image = null;
        try {
            byte[] src = project.xBbt;
            byte[] decoded = new byte[src.length];
            for (int i = 0; i < decoded.length; i++) {
                // Bitwise inversion then subtraction, wrapped back into a byte; with a digit of 2,
                // a source byte of 16 becomes -19.
                byte mapped = (byte) (~src[i] - digitValue(config.charAt(1)));
                if (i % digitValue(config.charAt(0)) == digitValue(config.charAt(2))) {
                    mapped++;
                }
                decoded[i] = mapped;
            }
            // If createImage or the digit parsing throws, exit() is called and null is returned,
            // which makes paint exit again.
            image = Image.createImage(decoded, 0, decoded.length);
        } catch (Exception exc) {
            exit();
        }
        return image;
    }
    public int digitValue(char ch) {
        // Any character other than 0 through 9 makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(ch));
    }
    private void exit() {
        project.notifyDestroyed();
    }
    public void run() {
        try {
            // createGame must run before showGame, and any exception, including an interrupted
            // sleep, ends the app.
            Thread.sleep(Long.parseLong(CONSTANTS[0]));
            project.createGame();
            project.showGame();
        } catch (Exception exc) {
            exit();
        }
    }
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input is changed here, longer strings pass through as they are, and
        // empty input throws ArrayIndexOutOfBoundsException.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 71);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        // XORs in place with a five-key cycle chosen by i % 5, so the caller's array is changed.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 120); break;
                case 1: chars[i] = (char) (chars[i] ^ 57); break;
                case 2: chars[i] = (char) (chars[i] ^ 26); break;
                case 3: chars[i] = (char) (chars[i] ^ 79); break;
                default: chars[i] = (char) (chars[i] ^ 71); break;
            }
        }
        return new String(chars);
    }
}
