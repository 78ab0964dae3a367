import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Данные спрайта из текстового файла, по строке на запись, '#' - комментарий:
//   r sx sy w h                                 - регион картинки
//   s m b  (регион dx dy флаги) x m  (x y w h) x b  - секвенция: m модулей и b прямоугольников столкновений
//   f s0 s1 ...                                 - кадр: номера секвенций его шагов
// В массивах - так, как их читает Sprite: frames[f][1] - число шагов, frames[f][4 + шаг] - секвенция;
// sequences[s][1] - модули, [2] - прямоугольники, модули с индекса 8 по четыре, за ними прямоугольники.
public final class SpriteSheet {

    public Image image;
    public int frameCount;
    public int[][] frames;
    public int sequenceCount;
    public int[][] sequences;
    public int[][] regions;

    public SpriteSheet(String path, Image image) {
        this.image = image;
        Vector r = new Vector();
        Vector s = new Vector();
        Vector f = new Vector();
        try {
            Vector lines = readLines(getClass().getResourceAsStream(path));
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int[] values = parseInts(line.substring(1));
                switch (line.charAt(0)) {
                    case 'r':
                        r.addElement(values);
                        break;
                    case 's':
                        int[] sequence = new int[8 + (values.length - 2)];
                        sequence[1] = values[0];
                        sequence[2] = values[1];
                        System.arraycopy(values, 2, sequence, 8, values.length - 2);
                        s.addElement(sequence);
                        break;
                    case 'f':
                        int[] frame = new int[4 + values.length];
                        frame[1] = values.length;
                        System.arraycopy(values, 0, frame, 4, values.length);
                        f.addElement(frame);
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("load sprite error! " + path);
        }
        regions = new int[r.size()][];
        r.copyInto(regions);
        sequences = new int[s.size()][];
        s.copyInto(sequences);
        sequenceCount = sequences.length;
        frames = new int[f.size()][];
        f.copyInto(frames);
        frameCount = frames.length;
    }

    // непустые строки текстового файла без комментариев '#'
    static Vector readLines(InputStream in) throws IOException {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int ch;
        do {
            ch = in.read();
            if (ch != '\n' && ch != -1) {
                line.append((char) ch);
                continue;
            }
            String text = line.toString().trim();
            if (text.length() > 0 && text.charAt(0) != '#') {
                lines.addElement(text);
            }
            line.setLength(0);
        } while (ch != -1);
        in.close();
        return lines;
    }

    // числа строки через пробелы
    static int[] parseInts(String text) {
        Vector numbers = new Vector();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean digit = i < text.length() && text.charAt(i) > ' ';
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                numbers.addElement(text.substring(start, i));
                start = -1;
            }
        }
        int[] values = new int[numbers.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt((String) numbers.elementAt(i));
        }
        return values;
    }
}
