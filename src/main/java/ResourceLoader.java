/*
 * A shared, lazily created loader through which AnuData.load opens text resources and builds
 * images from the jar.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Источник ресурсов для анимаций: потоки и картинки из jar.
public final class ResourceLoader {

    private static ResourceLoader instance;

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public InputStream getResourceAsStream(String path) {
        return getClass().getResourceAsStream(path);
    }

    /**
     * The path is used as given, and a failure is thrown instead of printed.
     */
    public Image loadImage(String path) throws IOException {
        return Image.createImage(path);
    }
}
