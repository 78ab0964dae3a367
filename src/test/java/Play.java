import java.lang.reflect.Field;

import org.microemu.app.Headless;

// Игра в MicroEmulator в процессе теста: запуск мидлета _Project и действия игрока.
final class Play {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static _Project midlet;

    // мидлет запущен, заставка прошла, на экране вопрос о звуке
    static synchronized void start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "_Project"});
            midlet = _Project.instance;
        }
        waitFor("вопрос о звуке", () -> GameLogic.screen == 0 && model() != null && !transition());
    }

    static GameCanvas canvas() {
        return midlet.canvas;
    }

    static GameLogic model() {
        return midlet.canvas == null ? null : midlet.model;
    }

    // без звука через заставки в главное меню
    static void toMenu() {
        start();
        key(SOFT_RIGHT);
        waitFor("конец заставки", () -> GameLogic.screen == 1 && (Boolean) get(canvas(), "cgPlayed")
                && model().state == ((AnuPlayer) get(canvas(), "cgAnimation")).getLastFrame());
        key(FIRE);
        waitFor("главное меню", () -> GameLogic.screen == 2 && !transition());
    }

    // из меню в игру; tutorial - пройти ли обучение
    static void toBoard(boolean tutorial) {
        toMenu();
        key(FIRE);
        waitFor("загрузка", () -> GameLogic.screen == 12 && (Boolean) get(canvas(), "loadingDone"));
        key(FIRE);
        waitFor("доска", () -> GameLogic.screen == 3 && !transition());
        key(tutorial ? SOFT_LEFT : SOFT_RIGHT);
        if (!tutorial) {
            waitFor("поле готово", () -> canvas().canPlace);
        }
    }

    static boolean transition() {
        return (Boolean) get(canvas(), "transitionActive");
    }

    // нажатие клавиши, когда экран её принимает; ждёт, пока игра её обработает
    static void key(int code) {
        waitFor("конец перехода", () -> !transition());
        canvas().keyPressed(code);
        waitFor("клавиша " + code, () -> (Integer) get(canvas(), "pendingAction") == 0);
    }

    static void tap(int x, int y) {
        waitFor("конец перехода", () -> !transition());
        canvas().pointerPressed(x, y);
        waitFor("касание", () -> (Integer) get(canvas(), "pointerX") == 0 && (Integer) get(canvas(), "pendingAction") == 0);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception e) {
                // ещё не готово
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("не дождались: " + what);
            }
            sleep(20);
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
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
