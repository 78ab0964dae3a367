/*
 * Keeps one small plain system font and its line height for text layout.
 */
import javax.microedition.lcdui.Font;

// Шрифт игры.
public final class Fonts {

    public static final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // высота строки
    public static final int height = mainFont.getHeight();
}
