import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Рисование: заливки, текст, картинки и их части, числа из полосы цифр.
// Преобразования - коды Sprite.TRANS_*, якорь 0 - левый верхний угол.
public final class SpriteRenderer {

    // преобразование модуля [строка], затем спрайта [столбец]
    public static final byte[][] TRANSFORM_MAP = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 0, 3, 2, 5, 4, 7, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 2, 1, 0, 7, 6, 5, 4},
        {4, 6, 5, 7, 0, 2, 1, 3},
        {5, 7, 4, 6, 1, 3, 0, 2},
        {6, 4, 7, 5, 2, 0, 3, 1},
        {7, 5, 6, 4, 3, 1, 2, 0}
    };

    // строка полупрозрачной заливки
    private static int[] fadeRow = new int[0];

    /**
     * Destination x, y come before the source rectangle here, unlike in Graphics.drawRegion.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int transform, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    // прямоугольник цветом
    public static void draw(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // полупрозрачная заливка цветом argb (step - шаг затемнения, цвет уже его учитывает)
    public static void draw(Graphics g, int x, int y, int w, int h, int argb, int step) {
        // The cached row is rebuilt only when the width or the color changes. The w > 0 check
        // means fadeRow[0] is never read on an empty row, so a zero width works.
        if (fadeRow.length != w || w > 0 && fadeRow[0] != argb) {
            fadeRow = new int[w];
            for (int i = 0; i < w; i++) {
                fadeRow[i] = argb;
            }
        }
        // The same single row is drawn h times, once per line. processAlpha true blends the alpha
        // channel.
        for (int i = 0; i < h; i++) {
            g.drawRGB(fadeRow, 0, w, x, y + i, w, 1, true);
        }
    }

    // текст цветом
    public static void draw(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // текст цветом с обводкой
    public static void draw(Graphics g, String text, int x, int y, int color, int outline, int anchor) {
        // Four copies in the outline color, each shifted by one pixel, make a one-pixel border.
        // The main color is drawn last so it stays on top.
        draw(g, text, x - 1, y, outline, anchor);
        draw(g, text, x + 1, y, outline, anchor);
        draw(g, text, x, y - 1, outline, anchor);
        draw(g, text, x, y + 1, outline, anchor);
        draw(g, text, x, y, color, anchor);
    }

    // текст с обводкой, сдвинутый на dx, dy
    public static void draw(Graphics g, String text, int x, int y, int dx, int dy, int color, int outline, int anchor) {
        draw(g, text, x + dx, y + dy, color, outline, anchor);
    }

    public static void draw(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void draw(Graphics g, Image image, int x, int y, byte transform, int anchor) {
        // Draws the whole image with one of the Sprite.TRANS_* transforms.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    // часть картинки
    public static void draw(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        g.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }

    // число value из полосы десяти ячеек цифр w x h (по горизонтали или по вертикали),
    // между цифрами gap точек
    public static void draw(Graphics g, Image digits, int value, int x, int y, int w, int h, int gap, boolean vertical, int anchor) {
        String number = String.valueOf(value);
        // For example, value 120 with w 8 and gap 2 gives 3 * 10 - 2 = 28 pixels.
        int width = number.length() * (w + gap) - gap;
        // The anchor only moves the start point; each digit is then drawn from its top-left
        // corner. HCENTER with a width of 28 moves x left by 14.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        for (int i = 0; i < number.length(); i++) {
            // Every character is taken as a digit 0..9, so value is expected to be non-negative.
            int digit = number.charAt(i) - '0';
            // Digit d sits at d * w across the strip, or d * h down it. Only x advances, so the
            // number is laid out horizontally even when the strip is vertical.
            g.drawRegion(digits, vertical ? 0 : digit * w, vertical ? digit * h : 0, w, h, 0, x + i * (w + gap), y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
