import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Мидлет игры: заставка, затем игровой экран и цикл кадров.
public class _Project extends MIDlet implements Runnable {

    /**
     * Set in the constructor, so it holds the last midlet created.
     */
    public static _Project instance;

    // логотип заставки (пустая картинка-заглушка 120x80), закодирован так, как его читает SplashCanvas.loadImage
    public byte[] xBbt = {
        115, -83, -82, -74, -17, -13, -30, -13, -4, -3, -4, -16, -77, -75, -72, -85,
        -4, -3, -4, -123, -4, -3, -4, -83, -12, -9, -4, -3, -4, 43, 97, 76,
        115, -3, -4, -3, -64, -76, -72, -68, -88, -123, 34, 16, 59, 124, -4, -3,
        -4, -3, 57, 93, 3, -86, -99, 28, -4, -88, -5, -3, -4, -3, -4, -3,
        -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, -3,
        -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, -3, -4, 13,
        -28, 103, -84, -3, -5, 68, 94, 108, -37, -3, -4, -3, -4, -76, -73, -81,
        -72, 79, -70, -99, 122
    };

    // время одного кадра, мс
    private static final int FRAME_TIME = 60;

    GameLogic model;
    GameCanvas canvas;
    private boolean started;
    /**
     * Volatile because the frame thread reads it while destroyApp or a test clears it from another
     * thread.
     */
    volatile boolean running;

    public _Project() {
        instance = this;
    }

    // заставка только при первом запуске: после паузы телефон снова вызывает startApp
    protected void startApp() {
        if (!started) {
            started = true;
            new SplashCanvas(this).start();
        }
    }

    // телефон приостановил игру: звук остановить, при возврате показать промо-экран
    protected void pauseApp() {
        // canvas stays null until createGame, so a pause during the splash does nothing.
        if (canvas != null) {
            // Sounds 1 and 2 are stopped before the promo flag is set.
            model.stopSound((byte) 1);
            model.stopSound((byte) 2);
            canvas.promoShowing = true;
        }
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    // время заставки вышло: создать логику и экран игры
    public void createGame() {
        // Logic and screen are linked both ways before anything is shown.
        model = new GameLogic();
        canvas = new GameCanvas();
        model.setCanvas(canvas);
        canvas.attach(model);
    }

    // показать экран игры и запустить цикл кадров
    public void showGame() {
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        // Set before the thread starts so the loop's first check passes.
        running = true;
        new Thread(this).start();
    }

    public void run() {
        // Each frame handles input, then updates, then paints. serviceRepaints waits for the
        // paint, so a frame is fully drawn before the 60 ms sleep.
        while (running) {
            canvas.handleInput();
            canvas.update();
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }

    public void quit() {
        // This stops the frame loop first, then tells the phone the midlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
