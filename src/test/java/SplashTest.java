/*
 * Paints a SplashCanvas twice, first with the midlet's logo bytes and then with a blank array of
 * equal length, and checks that only the second paint ends the midlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Проверка заставки: логотип, который не раскодировать, завершает мидлет
public class SplashTest {

    @Test
    public void logoDecodesElseTheMidletEnds() {
        Play.takeOver();
        SplashCanvas splash = new SplashCanvas(Play.midlet);
        splash.paint(Play.g);
        assertFalse(Play.destroyed());

        byte[] logo = Play.midlet.xBbt;
        Play.midlet.xBbt = new byte[logo.length];
        splash.paint(Play.g);
        assertTrue(Play.destroyed());
    }
}
