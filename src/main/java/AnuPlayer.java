/*
 * Draws one frame of an AnuData animation at a fixed point. setAction selects an action and
 * rewinds it, nextFrame steps forward, and paint draws every image triple of the current frame,
 * offset from x, y.
 */
import javax.microedition.lcdui.Graphics;

// Проигрывание анимации AnuData в точке x, y.
public final class AnuPlayer {

    private AnuData data;
    private int x;
    private int y;
    private int action;
    private int frame;

    public AnuPlayer(AnuData data, int x, int y) {
        this.data = data;
        this.x = x;
        this.y = y;
    }

    public void setAction(int action) {
        this.action = action;
        frame = 0;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void nextFrame() {
        // Stops on the last frame instead of wrapping around to frame 0.
        if (frame < getLastFrame()) {
            frame++;
        }
    }

    // номер последнего кадра текущего действия
    public int getLastFrame() {
        return data.actions[action].length - 1;
    }

    public void paint(Graphics g) {
        int[] parts = data.actions[action][frame];
        // The i + 2 bound skips a trailing incomplete triple; for example, frame {0, 5, -3} draws
        // image 0 at (x + 5, y - 3).
        for (int i = 0; i + 2 < parts.length; i += 3) {
            g.drawImage(data.images[parts[i]], x + parts[i + 1], y + parts[i + 2], Graphics.TOP | Graphics.LEFT);
        }
    }
}
