import java.util.Vector;

import javax.microedition.lcdui.Image;

// Анимация .anu из текстового файла, по строке на запись, '#' - комментарий:
//   i /путь/картинка.png          - картинка, номера по порядку с 0
//   a                             - начало действия
//   f (картинка dx dy) ...        - кадр действия: картинки со сдвигом от точки анимации
public final class AnuData {

    public Image[] images;
    public int[][][] actions; // действие -> кадр -> тройки (картинка, dx, dy)

    // второй параметр не используется
    public static AnuData load(String path, boolean unused, ResourceLoader loader) throws Exception {
        Vector images = new Vector();
        Vector actions = new Vector();
        Vector lines = SpriteSheet.readLines(loader.getResourceAsStream(path));
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            switch (line.charAt(0)) {
                case 'i':
                    images.addElement(loader.loadImage(line.substring(1).trim()));
                    break;
                case 'a':
                    actions.addElement(new Vector());
                    break;
                case 'f':
                    ((Vector) actions.lastElement()).addElement(SpriteSheet.parseInts(line.substring(1)));
                    break;
            }
        }
        AnuData data = new AnuData();
        data.images = new Image[images.size()];
        images.copyInto(data.images);
        data.actions = new int[actions.size()][][];
        for (int i = 0; i < data.actions.length; i++) {
            Vector frames = (Vector) actions.elementAt(i);
            data.actions[i] = new int[frames.size()][];
            frames.copyInto(data.actions[i]);
        }
        return data;
    }
}
