/*
 * Static helpers that load PNG images and UTF-8 text from the jar root, word-wrap text to a pixel
 * width, draw random integers, and test rectangles given as x, y, w, h. On failure the loaders
 * print a message and return null or the text read so far instead of throwing. transformBox maps a
 * box into the coordinates of a sprite drawn with a transform bit mask.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Загрузка ресурсов, разбивка текста, случайные числа и геометрия прямоугольников.
// Прямоугольник задаётся как {x, y, w, h}.
public final class Geometry {

    private static final Random random = new Random();

    // "image/leaf" -> /image/leaf.png
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            System.out.println("no image " + name);
            return null;
        }
    }

    // текст в UTF-8 из ресурсов
    public static String loadText(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Geometry.class.getResourceAsStream("/" + path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                text.append((char) ch);
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("no text " + path);
        }
        return text.toString();
    }

    // перенос по словам в заданную ширину и по "\n"
    public static String[] splitLines(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Using <= runs one last pass with start equal to the length, so the final line is always
        // flushed. Empty text gives one empty line, and "ab\n" gives "ab" followed by an empty
        // line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            if (word.length() > 0) {
                // A single word wider than width is still placed alone on its line without being
                // broken, because a line is only pushed when it already holds text.
                if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
            }
            // A newline or the end of the text closes the current line, so two newlines in a row
            // produce an empty line.
            if (end >= text.length() || text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // от 0 до n - 1
    public static int random(int n) {
        return random.nextInt(n);
    }

    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // прямоугольник относительно начала координат спрайта после преобразования Sprite.TRANS_*:
    // сначала отражения, затем перестановка осей
    public static int[] transformBox(int[] box, int transform) {
        int x = box[0];
        int y = box[1];
        int w = box[2];
        int h = box[3];
        // Mirrors first: bit 1 flips the box vertically, so {2, 3, 4, 5} gets y = -(3 + 5) = -8.
        if ((transform & 1) != 0) {
            y = -(y + h);
        }
        if ((transform & 2) != 0) {
            x = -(x + w);
        }
        // Bit 4 then swaps the axes and sizes: {2, -8, 4, 5} becomes {-8, 2, 5, 4}.
        if ((transform & 4) != 0) {
            return new int[] {y, x, h, w};
        }
        return new int[] {x, y, w, h};
    }
}
