import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Игра в MicroEmulator в процессе теста: запуск мидлета _Project и действия игрока.
// После takeOver() кадры (ввод, логика, рисование) идут по шагам теста, как в цикле _Project.run.
final class Play {

    /**
     * Negative key codes the emulated device sends for the soft keys and the joystick.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static _Project midlet;
    static Displayable shownFirst; // что мидлет показал первым
    static Image image;
    static Graphics g;

    // мидлет запущен, заставка прошла, на экране вопрос о звуке, цикл кадров идёт
    static synchronized void start() {
        if (midlet == null) {
            // Headless emulator with the system class loader, so tests see the midlet's own
            // classes. Records are kept in memory, and the 240x320 screen matches the tap
            // coordinates.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "_Project"});
            midlet = _Project.instance;
            // Remembers the first screen shown, which is the splash.
            waitFor(() -> (shownFirst = Display.getDisplay(midlet).getCurrent()) != null);
            // Returns once the splash has given way to the sound question.
            waitFor(() -> midlet.canvas != null && GameLogic.screen == 0 && GameLogic.ready);
        }
    }

    // остановить цикл кадров мидлета: дальше кадры по шагам теста;
    // если он уже остановлен - новая игра, как после заставки
    static void takeOver() {
        start();
        if (midlet.running) {
            // The sleep lets a frame already in progress finish, so two threads never drive the
            // canvas at once.
            midlet.running = false;
            sleep(300);
            // Frames are then painted into this off-screen image, which share() reads.
            image = Image.createImage(240, 320);
            g = image.getGraphics();
        } else {
            // screen is static and survives the previous game, so it is reset before a new game is
            // built.
            GameLogic.screen = -1;
            midlet.createGame();
        }
    }

    static GameCanvas canvas() {
        return midlet.canvas;
    }

    static GameLogic model() {
        return midlet.model;
    }

    static void frame() {
        canvas().handleInput();
        canvas().update();
        // Paints directly rather than through repaint, so the image is ready when frame() returns.
        canvas().paint(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    interface Check {
        boolean ok();
    }

    static void until(String what, Check check) {
        // After about 3000 frames (about three minutes at the 60 ms pace) this fails with the
        // reason instead of hanging.
        for (int i = 0; !check.ok(); i++) {
            if (i > 3000) {
                throw new AssertionError("не дождались: " + what);
            }
            frame();
        }
    }

    static boolean transition() {
        return flag("transitionActive");
    }

    // ждать условия, пока кадры идут в другом потоке
    static void waitFor(Check check) {
        // 20 second limit, polled every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("не дождались");
            }
            sleep(20);
        }
    }

    // нажатие клавиши, когда экран её принимает (не во время перехода)
    static void key(int code) {
        // Presses during a transition would be lost, so wait for it to end; one frame afterwards
        // applies the press.
        until("конец перехода", () -> !transition());
        canvas().keyPressed(code);
        frame();
    }

    static void tap(int x, int y) {
        until("конец перехода", () -> !transition());
        canvas().pointerPressed(x, y);
        frame();
    }

    // через заставки в главное меню; sound - ответ на вопрос о звуке
    static void toMenu(boolean sound) {
        takeOver();
        // The left soft key answers yes, the right one no.
        key(sound ? SOFT_LEFT : SOFT_RIGHT);
        until("конец заставки", () -> GameLogic.screen == 1 && flag("cgPlayed")
                && model().state == ((AnuPlayer) get(canvas(), "cgAnimation")).getLastFrame());
        key(FIRE);
        until("главное меню", () -> GameLogic.screen == 2 && !transition());
    }

    // из меню в новую игру; tutorial - пройти ли обучение
    static void toBoard(boolean tutorial) {
        toMenu(false);
        key(FIRE);
        // OK only works once loading is done, so waiting for screen 12 alone is not enough.
        until("загрузка", () -> GameLogic.screen == 12 && flag("loadingDone"));
        key(FIRE);
        until("доска", () -> GameLogic.screen == 3 && !transition());
        key(tutorial ? SOFT_LEFT : SOFT_RIGHT);
        if (!tutorial) {
            // With the tutorial on, the board is not ready until the tutorial ends, so there is no
            // wait.
            until("поле готово", () -> canvas().canPlace);
        }
    }

    // капли не летят, капля из запаса потрачена
    static void settle() {
        until("поле успокоилось", () -> model().isBoardIdle() && !flag("collecting"));
    }

    // поле по строке из 36 знаков: '.' - пусто, 0..3 - пузырь этого кадра (0 - полный); курсор в клетке 0
    static void board(String cells) {
        GameLogic m = model();
        m.bubbleCount = 0;
        for (int i = 0; i < 36; i++) {
            m.bubbles[i] = null;
            m.popped[i] = false;
            if (cells.charAt(i) != '.') {
                // An empty cell becomes frame 3, and each further tap lowers the frame by one: '3'
                // takes one tap, '0' takes four.
                for (int k = cells.charAt(i) - '0'; k < 4; k++) {
                    m.tapBubble(i);
                }
                m.bubbleCount++;
            }
        }
        // timer doubles as the cursor cell.
        m.timer = 0;
    }

    // кадры пузырей поля в виде строки, как для board()
    static String cells() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 36; i++) {
            b.append(model().bubbles[i] == null ? "." : String.valueOf(model().bubbles[i].getFrame()));
        }
        return b.toString();
    }

    static boolean flag(String name) {
        // Flags are private canvas fields read by reflection; name must match the field exactly.
        return (Boolean) get(canvas(), name);
    }

    // доля точек экрана (последнего нарисованного кадра) цвета rgb в прямоугольнике
    static double share(int rgb, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        // Only valid after takeOver has created the image and a frame has been painted.
        image.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off before comparing.
            if ((px[i] & 0xffffff) == rgb) {
                n++;
            }
        }
        return n / (double) px.length;
    }

    // мидлет завершён (notifyDestroyed)
    static boolean destroyed() {
        try {
            // Reads the private field that notifyDestroyed sets in the emulator's MIDlet class.
            Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
            f.setAccessible(true);
            return f.getBoolean(midlet);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
