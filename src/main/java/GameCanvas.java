/*
 * Drives every screen of a tile-tapping puzzle game on a fixed 240x320 canvas: loading and intro
 * clips, main menu, game board with a scripted tutorial, pause, options, help, authors, records
 * and a loading screen. switchScene releases the images of the screen being left, loads those of
 * the new one and only then calls model.setScreen, so each screen's drawing and input code can
 * rely on its assets. keyPressed, keyReleased and pointerPressed only store the latest event;
 * handleInput later turns touches into the same negative key codes the keys use and acts on the
 * current GameLogic.screen. update advances animations, the tutorial script and board rules once
 * per tick, and paint renders the current screen with a screen transition drawn on top.
 * requestScene does not switch at once: it starts a covering transition, and update calls
 * switchScene only after the pattern has fully covered the screen, then plays the same pattern in
 * reverse to uncover the new screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all per-screen images, sprites and UI flags as fields, while the board, score, text pages
 * and the screen ids live in GameLogic and its statics.
 */
public final class GameCanvas extends Canvas {

    /**
     * Set at the start of each paint call; every draw helper below uses this field, so they only
     * produce output when called from within paint.
     */
    private Graphics graphics;
    /**
     * Null until attach runs; nearly every method reads or changes it, so attach has to be called
     * before any input, update or paint.
     */
    private GameLogic model;
    private Image musicBack;
    private Image musicText;
    private Image soundAskImage;
    private Image logo01;
    private Image logoTitle;
    private Image coverBoard;
    private Image coverText;
    private Image coverBack;
    private Image craneImage;
    private Image lastLogo;
    private Image backBoard;
    private Image brushImage;
    private Image inkImage;
    private Image leafImage;
    private Image fishImage;
    private Image downUi;
    private Image cornerText;
    private Image textInkImage;
    private Image textNumberImage;
    private Image returnCoverTip;
    private Image smallNumberImage;
    private Image textLevelImage;
    private Image levelEndImage;
    private Image keyContinueImage;
    private Image allImage;
    private Image conKillImage;
    private Image failImage;
    private Image flashImage;
    private Image teachEndImage;
    private Image arrowImage;
    private Image okImage;
    private Image teachTipImage;
    private Image teachAnyKeyImage;
    private Image teachBackBoard;
    private Image fiveKeyImage;
    private Image secondMenuBoard;
    private Image blackBackImage;
    private Image secondMenuSmallBoard;
    private Image loadingImage;
    private Image loadingBackImage;
    private Image sunMoonFishImage;
    private Image loadingTextImage;
    private Image loadingKeyImage;
    /**
     * Built once, when the board screen first loads, from the same inkImage with two different
     * sprite files, and kept for later levels; they are public, unlike the other sheets.
     */
    public SpriteSheet inkSprite;
    public SpriteSheet smallInkSprite;
    private SpriteSheet fishSprite;
    private Sprite brushAnim;
    private Sprite levelEndAnim;
    private Sprite textInkAnim;
    public Sprite flashAnim;
    /**
     * Seven animated backgrounds sharing one sheet, where sprite i starts on frame i; drawFishes
     * steps all seven every frame, even those it does not paint.
     */
    private Sprite[] fishAnims;
    private Sprite arrowAnim;
    private Sprite okAnim;
    private Sprite fiveKeyAnim;
    private Sprite craneAnim;
    private Sprite coverBoardAnim;
    private Sprite sunMoonAnim;
    private Sprite loadingTextAnim;
    /**
     * Raised by a confirmed tap or by the tutorial script; update then runs the tap over three
     * ticks and clears it again.
     */
    private boolean collecting;
    private boolean levelClear;
    private boolean levelFail;
    private boolean cgPlayed;
    private boolean showingHelp;
    /**
     * Within this class flashing is only ever set to false; while it is true paint draws the combo
     * banner and update counts flashCounter up to 10 before clearing it.
     */
    public boolean flashing;
    private boolean flashActive;
    /**
     * True only once all 36 cells have been dealt and no level outcome is showing; cursor moves
     * and taps on the board are ignored while it is false.
     */
    public boolean canPlace;
    private boolean loadingDone;
    /**
     * Starts true, so the first board after launch runs the tutorial; it becomes false when the
     * intro is skipped or when the finished tutorial moves on to the loading screen.
     */
    public boolean teaching = true;
    private boolean teachBlocked;
    private boolean teachIntro;
    private boolean showHint;
    private boolean exitPrompt;
    private boolean exitDownloadPrompt;
    private boolean downloadPrompt;
    private boolean returnCoverShowing;
    private boolean scrollPending;
    /**
     * Keeps the tutorial's text page index while the help screen borrows the model's text;
     * switchScene writes it back when the board screen returns.
     */
    private int savedIndex;
    private AnuData animData = null;
    private AnuPlayer cgAnimation;
    /**
     * Holds the transition pattern number 1-6 picked by startTransition, which drawTransition
     * switches on; it is not a screen id.
     */
    private byte pendingScene;
    private boolean transitionActive;
    private boolean transitionReverse;
    /**
     * Number of ticks the chosen pattern needs to go from uncovered to fully covered.
     */
    private int transitionTotal;
    /**
     * Stripe sizes and how much each grows per tick; stripeH and stripeHGap belong to vertical
     * stripes, stripeW and stripeWGap to horizontal ones, matching their use in drawTransition.
     */
    private int stripeH;
    private int stripeW;
    private int stripeHGap;
    private int stripeWGap;
    private int stripeOffset;
    /**
     * Counts ticks from 0; update raises it while it is at most transitionTotal, so the pattern's
     * last tick uses transitionTotal + 1.
     */
    private int transitionStep;
    /**
     * Latest key code from keyPressed or from a mapped touch; 0 means nothing is pending, and
     * handleInput resets it to 0 after acting.
     */
    private int pendingAction;
    private int releasedKey;
    /**
     * A touch is only noticed when both coordinates are non-zero, so 0 is the "no touch" marker
     * and a touch exactly on the top or left edge is ignored.
     */
    private int pointerX;
    private int pointerY;
    public boolean promoShowing;
    /**
     * Pixel scroll within the current text page, separate from model.scrollOffset, which is the
     * index of the page itself.
     */
    public int scrollOffset;
    /**
     * Counts the three ticks of one tap in update: a tap on the first, brush and ink steps on the
     * first two, the drop spent on the third.
     */
    private int flashFrames;
    private int helpFrames;
    /**
     * Position in the tutorial script, 0 to 9; update moves it forward, paint picks the pointer
     * sprite from it, and 9 means the script is done.
     */
    private int teachStep;
    /**
     * Tick counter inside one tutorial step: 10 ticks before the hint text is checked, then 20
     * ticks before the scripted move is made.
     */
    private int teachTimer;
    private boolean teachHintVisible = true;

    // заполнить игровыми данными
    public final void attach(GameLogic model) {
        // The first switchScene runs its unload phase against whatever GameLogic.screen holds at
        // that moment, then loads the logo screen 0.
        this.model = model;
        switchScene((byte) 0);
    }

    // переключить на другой экран
    private void requestScene(byte scene) {
        // Only records the target; update calls switchScene with lastScreen once the covering
        // transition has finished, so the old screen stays live and drawn until the new one is
        // hidden under the pattern.
        GameLogic.lastScreen = scene;
        // Picks one of the stripe patterns by adding 1 to Geometry.random(5); the fade pattern 6
        // is only started from update by its number.
        startTransition(Geometry.random(5) + 1, false);
    }

    // загрузить ресурсы экрана
    private void switchScene(byte scene) {
        // Runs in three phases: release the old screen's assets, load the new screen's assets,
        // then call model.setScreen, so GameLogic.screen still names the old screen throughout
        // both switches below.
        boolean unload = true;
        boolean load = true;

        // КОСТЫЛИ обработка
        switch (GameLogic.screen) {
            // Going from the board to the pause menu keeps the board and its images, so resuming
            // from pause shows the same game.
            case 3: // была игровая доска
                if (scene == 8) unload = false;
                break;
            case 10: // была справка
                model.clearText();
                break;
            case 11: // был экран авторов
                model.clearText();
                break;
        }

        // Выгружаем все картинки
        if (unload) {
            // Drops references to the old screen's images so they can be collected; background,
            // menu frame and board images are kept, since no branch here releases them.
            switch (GameLogic.screen) {
                case 0: // выгрузить экран звука/лого
                    cgAnimation = null;
                    animData = null;
                    soundAskImage = null;
                    logo01 = null;
                    logoTitle = null;
                    // Releases sound slot 1, the one loaded when sound is switched on at the
                    // question screen.
                    model.releaseSound((byte) 1);
                    break;
                case 1: // выгрузить заставку
                    cgAnimation = null;
                    animData = null;
                    break;
                case 2: // выгрузить экран главного меню
                    coverBoardAnim = null;
                    craneAnim = null;
                    coverBoard = null;
                    coverText = null;
                    coverBack = null;
                    craneImage = null;
                    coverBoard = null;
                    lastLogo = null;
                    break;
                case 3: // выгрузить экран игры
                    // Leaving the board for any screen but pause discards the board and clears the
                    // level outcome, so the next board starts without a clear or fail screen.
                    model.clearBoard(); //Clear memory of bubbles board
                    levelClear = false;
                    levelFail = false;
                    break;
                case 8: // выгрузить меню при вызове
                    // The confirm overlay is closed here, so reopening pause never shows it again
                    // at once.
                    returnCoverShowing = false;
                    returnCoverTip = null;
                    musicBack = null;
                    break;
                case 12: // выгрузить экран загрузки
                    loadingImage = null;
                    loadingBackImage = null;
                    sunMoonAnim = null;
                    sunMoonFishImage = null;
                    loadingTextAnim = null;
                    loadingTextImage = null;
                    loadingKeyImage = null;
                    // Reset so the next loading screen waits its full 30 ticks before accepting a
                    // key.
                    loadingDone = false;
                    break;
            }
            // Collects the released images before anything new is loaded, which keeps peak memory
            // lower.
            System.gc();
        }

        // КОСТЫЛЬ обработка
        switch (scene) {
            case 3: // игровая доска
                // Coming back from pause skips loading entirely, so buildBoard is not called and
                // the game goes on where it stopped; in the tutorial the text is reloaded and the
                // page saved when help opened is restored.
                if (GameLogic.screen == 8) load = false;
                if (teaching) {
                    model.loadScreenText((byte) 3);
                    model.scrollOffset = savedIndex;
                }
                break;
            case 10: // меню справки
                // Opening help during the tutorial saves the tutorial page index and drops the
                // tutorial text before the help text takes its place.
                if (teaching) {
                    savedIndex = model.scrollOffset;
                    model.clearText();
                }
                model.loadScreenText((byte) 1);
                break;
            case 11: // меню авторов
                model.loadScreenText((byte) 2);
                break;
        }

        // Загружаем картинки под конкретный экран
        if (load) {
            // Collects once more before loading the new screen's images.
            System.gc();
            switch (scene) {
                case 0: // логотипы
                    // Also loads the overlay images that the tutorial intro on the board draws
                    // later; board loading only reloads musicBack if it has since been released.
                    musicBack = Geometry.loadImage("image/musicback");
                    musicText = Geometry.loadImage("image/musictext");

                    soundAskImage = Geometry.loadImage("logo/soundAsk");

                    logo01 = Geometry.loadImage("logo/logo_01");
                    logoTitle = Geometry.loadImage("logo/logo_title");

                    try {
                        // The clip is decoded before the player is built; on an exception only a
                        // message is printed and the player is built with whatever animData then
                        // holds.
                        animData = AnuData.load("/logo/logo.anu", false, ResourceLoader.getInstance());
                    } catch (Exception e) {
                        System.out.println("load anu error!");
                    }

                    // The player starts at action 0, frame 0; while the clip runs, update raises
                    // model.state by one for each nextFrame so paint can tell the last frame.
                    cgAnimation = new AnuPlayer(animData, 120, 160);
                    cgAnimation.setAction(0);
                    cgAnimation.setFrame(0);

                    break;
                case 1: // анимированные картинки в начале игры
                    try {
                        animData = AnuData.load("/cg1/cg1.anu", false, ResourceLoader.getInstance());
                    } catch (Exception e) {
                        System.out.println("load anu error!");
                    }

                    cgAnimation = new AnuPlayer(animData, 120, 160);
                    cgAnimation.setAction(0);
                    cgAnimation.setFrame(0);

                    // Music in slot 1 is loaded and started only when the player chose sound at
                    // the question screen.
                    if (model.soundOn) {
                        model.loadSound((byte) 1, (byte) 1);
                        model.playSound((byte) 1);
                    }

                    break;
                case 2: // главное меню
                    lastLogo = Geometry.loadImage("logo/last");

                    coverBoard = Geometry.loadImage("image/cover_board");
                    coverText = Geometry.loadImage("image/covertext");
                    coverBack = Geometry.loadImage("image/coverback");
                    craneImage = Geometry.loadImage("image/crane");

                    // The crane sprite gets a fixed position and is drawn with paint, while the
                    // cover board is drawn with paintAt at an explicit point.
                    craneAnim = new Sprite(new SpriteSheet("/sprite/ani_crane.sprite", craneImage));
                    craneAnim.setPosition(85, 125);
                    coverBoardAnim = new Sprite(new SpriteSheet("/sprite/ani_coverboard.sprite", coverBoard));

                    if (model.soundOn) {
                        model.loadSound((byte) 1, (byte) 1);
                        model.playSound((byte) 1);
                    }

                    // Every visit to the main menu resets the level, so a new game always starts
                    // at level 0, shown as 1 outside the tutorial.
                    model.level = 0;

                    break;
                case 3: // игровая доска
                    // Resets the whole tutorial state: cursor cell 0, first text page, step 0, and
                    // the intro overlay on, which stops dealing in paint and the script in update
                    // until a key is pressed.
                    if (teaching) {
                        model.timer = 0;
                        model.scrollOffset = 0;
                        scrollOffset = 0;
                        teachTimer = 0;
                        teachStep = 0;
                        teachBlocked = false;
                        teachIntro = true;
                        scrollPending = false;
                        teachIntro = true;

                        if (musicBack == null) {
                            musicBack = Geometry.loadImage("image/musicback");
                        }

                        fiveKeyImage = Geometry.loadImage("teach/5key");
                        teachBackBoard = Geometry.loadImage("teach/teach_backboard");
                        teachAnyKeyImage = Geometry.loadImage("teach/teach_anykey");
                        teachEndImage = Geometry.loadImage("teach/teachend");
                        arrowImage = Geometry.loadImage("teach/arrow");
                        okImage = Geometry.loadImage("teach/ok");
                        teachTipImage = Geometry.loadImage("teach/teachtip");

                        arrowAnim = new Sprite(new SpriteSheet("/teach/ani_arrow.sprite", arrowImage));
                        arrowAnim.setFrame(1);
                        // The arrow sprite is set to frame 1 and stepped once, ready for the first
                        // pointer the script shows.
                        arrowAnim.nextStep();

                        okAnim = new Sprite(new SpriteSheet("/teach/ani_ok.sprite", okImage));
                        fiveKeyAnim = new Sprite(new SpriteSheet("/teach/ani_5key.sprite", fiveKeyImage));

                        model.loadScreenText((byte) 3);
                    }

                    // Background images are loaded only when missing and are never released by
                    // this class, so later screens reuse them.
                    if (leafImage == null) {
                        leafImage = Geometry.loadImage("image/leaf");
                        fishImage = Geometry.loadImage("image/fish");

                        fishSprite = new SpriteSheet("/sprite/ani_fish.sprite", fishImage);
                        fishAnims = new Sprite[7];

                        for (int i = 0; i < 7; i++) {
                            fishAnims[i] = new Sprite(fishSprite);
                            fishAnims[i].setFrame(i);
                        }

                        downUi = Geometry.loadImage("image/downUI");
                        cornerText = Geometry.loadImage("image/cornertext");
                    }

                    // The board's own images are loaded once, on the first board; later levels and
                    // resumes find keyContinueImage already set and skip this block.
                    if (keyContinueImage == null) {
                        failImage = Geometry.loadImage("image/fail");
                        allImage = Geometry.loadImage("image/all");
                        conKillImage = Geometry.loadImage("image/conkill");
                        keyContinueImage = Geometry.loadImage("image/keycontinue");

                        backBoard = Geometry.loadImage("image/backboard");
                        brushImage = Geometry.loadImage("image/brush");
                        inkImage = Geometry.loadImage("image/ink");
                        textInkImage = Geometry.loadImage("image/textink");
                        textNumberImage = Geometry.loadImage("image/textnumber");
                        smallNumberImage = Geometry.loadImage("image/smallnumber");
                        textLevelImage = Geometry.loadImage("image/textlevel");
                        levelEndImage = Geometry.loadImage("image/levelend");

                        inkSprite = new SpriteSheet("/sprite/ani_ink.sprite", inkImage);
                        smallInkSprite = new SpriteSheet("/sprite/ani_smallink.sprite", inkImage);
                        brushAnim = new Sprite(new SpriteSheet("/sprite/ani_brush.sprite", brushImage));
                        levelEndAnim = new Sprite(new SpriteSheet("/sprite/ani_levelend.sprite", levelEndImage));
                        textInkAnim = new Sprite(new SpriteSheet("/sprite/ani_textink.sprite", textInkImage));
                        flashImage = Geometry.loadImage("image/flash");
                        flashAnim = new Sprite(new SpriteSheet("/sprite/ani_flash.sprite", flashImage));
                    }

                    // Loads sound slot 2 on every board load.
                    model.loadSound((byte) 2, (byte) 1);

                    // A new level restarts the level-end sprite at frame 0; update plays the frame
                    // 1 and frame 3 sequences to their end and then requests the next board, so a
                    // leftover frame 1 or 3 would skip the level at once.
                    levelEndAnim.setFrame(0);
                    levelEndAnim.nextStep();

                    model.perfectCombo = 0;
                    flashActive = false;
                    flashing = false;
                    canPlace = false;
                    // Flags are reset before buildBoard, so the new board starts with no flash, no
                    // placement and a fresh perfect-combo count.
                    model.buildBoard();

                    break;
                case 8: // меню паузы
                    // The confirm tip and its backing image for returning to the main menu;
                    // musicBack may still be loaded from the tutorial.
                    returnCoverTip = Geometry.loadImage("image/returncovertip");
                    if (musicBack == null) {
                        musicBack = Geometry.loadImage("image/musicback");
                    }
                    break;
                case 12: // экран загрузки
                    // The loading screen falls through into the help and authors case and then
                    // into the options and records case, so it also gets the arrow and background
                    // images.
                    loadingImage = Geometry.loadImage("image/loading");
                    loadingBackImage = Geometry.loadImage("image/loadingback");
                    sunMoonFishImage = Geometry.loadImage("image/sunmoonfish");

                    sunMoonAnim = new Sprite(new SpriteSheet("/sprite/ani_sunmoonfish.sprite", sunMoonFishImage));

                    loadingTextImage = Geometry.loadImage("image/loadingtext");
                    loadingTextAnim = new Sprite(new SpriteSheet("/sprite/ani_loadingtext.sprite", loadingTextImage));
                    loadingKeyImage = Geometry.loadImage("image/loadingkey");
                    // дальше как у справки
                case 10: // меню справки
                case 11: // меню авторов
                    // Help and authors need the arrow for their scroll marks and then fall through
                    // to the shared background.
                    if (arrowImage == null) {
                        arrowImage = Geometry.loadImage("teach/arrow");
                    }
                    // дальше общий фон
                case 9: // меню настроек звука
                case 15: // рекорды
                    // Options and records only need the background; this repeats the board's
                    // loading block so either path leaves the same sprites.
                    if (leafImage == null) {
                        leafImage = Geometry.loadImage("image/leaf");
                        fishImage = Geometry.loadImage("image/fish");
                        fishSprite = new SpriteSheet("/sprite/ani_fish.sprite", fishImage);
                        fishAnims = new Sprite[7];

                        for (int i = 0; i < 7; i++) {
                            fishAnims[i] = new Sprite(fishSprite);
                            fishAnims[i].setFrame(i);
                        }

                        downUi = Geometry.loadImage("image/downUI");
                        cornerText = Geometry.loadImage("image/cornertext");
                    }
                    break;
            }
        }

        // переключить экран
        model.setScreen(scene);
    }

    // нарисовать подложку для разделов
    private void drawSoftKeys() {
        // cornerText holds five equal-width labels side by side; a label k is cut at x = k * width
        // / 5. With a width of 100, the board's right label starts at 100 - 20 * 3 = 40, which is
        // label 2, and its left label is label 1.
        switch (GameLogic.screen) {
            case 0: // на заставке включить/выключить?
                // On the sound question the two answers are drawn as text, sitting Fonts.height +
                // 2 pixels above the bottom edge at the left and right corners.
                SpriteRenderer.draw(graphics, "есть", 2, 320 - Fonts.height - 2, 0xf1f33a, 0x833828, 0);
                SpriteRenderer.draw(graphics, "нет", 238, 320 - Fonts.height - 2, 0xf1f33a, 0x833828, Graphics.TOP | Graphics.RIGHT);
                break;
            case 3:  // игровая доска
                SpriteRenderer.draw(graphics, downUi, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, cornerText, 238, 318, cornerText.getWidth() - (cornerText.getWidth() / 5) * 3, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                SpriteRenderer.draw(graphics, cornerText, 2, 318, cornerText.getWidth() / 5, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 8: // меню паузы
                SpriteRenderer.draw(graphics, downUi, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                // The pause menu shows only label 3 at the left corner, at x = (width / 5) * 3.
                SpriteRenderer.draw(graphics, cornerText, 2, 318, (cornerText.getWidth() / 5) * 3, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 9: // Настройки
                SpriteRenderer.draw(graphics, downUi, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                // Options show label 3 at the left and label 0 at the right.
                SpriteRenderer.draw(graphics, cornerText, 2, 318, (cornerText.getWidth() / 5) * 3, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, cornerText, 238, 318, 0, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 10: // чтение справки
            case 11: // чтение об авторах
                SpriteRenderer.draw(graphics, downUi, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, cornerText, 238, 318, 0, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 15: // рекорды
                SpriteRenderer.draw(graphics, downUi, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, cornerText, 238, 318, 0, 0, cornerText.getWidth() / 5, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }


    // скролл меню и текста
    private void drawScrollList() {
        // Рисуем текст со скроллом
        graphics.setClip(model.titleX, model.titleY, model.textWidth, model.textHeight);

        // Draws every line of the current page, model.textLines[model.scrollOffset], shifted up by
        // the pixel scroll; lines outside the visible window are skipped and the clip cuts the
        // rest.
        for (int i = 0; i < model.textLines[model.scrollOffset].length; i++) {
            int tempY = model.textY + (Fonts.height * i) - scrollOffset;

            // Не рисуем те строки, которые не попадают в видимую область
            if (tempY < model.titleY || tempY > (model.titleY + model.textHeight - Fonts.height)) {
                continue;
            }

            // Tutorial text is drawn with colour 0 over its board, other text with 0xffffff over
            // the dark menu.
            if (teaching) {
                SpriteRenderer.draw(graphics, model.textLines[model.scrollOffset][i], model.textX, tempY, 0, 0);
            } else {
                SpriteRenderer.draw(graphics, model.textLines[model.scrollOffset][i], model.textX, tempY, 0xffffff, 0);
            }
        }

        // Restores the full-screen clip so later drawing in this paint is not cut.
        graphics.setClip(0, 0, 240, 320);
    }


    // рисуем рамку меню
    private void drawMenuFrame() {
        // The three frame images are loaded on first use and kept, since nothing here sets them
        // back to null.
        if (secondMenuBoard == null) {
            secondMenuBoard = Geometry.loadImage("image/secondmenu_board");
        }

        if (blackBackImage == null) {
            blackBackImage = Geometry.loadImage("image/blackback");
        }

        if (secondMenuSmallBoard == null) {
            secondMenuSmallBoard = Geometry.loadImage("image/secondmenu_smallboard");
        }

        // Sixteen tiles in a 4x4 grid at a 54-pixel pitch: i % 4 gives the column and i / 4 the
        // row, so tiles start at x 11, 65, 119, 173 and y 53, 107, 161, 215.
        for (int i = 0; i < 16; i++) {
            SpriteRenderer.draw(graphics, blackBackImage, 11 + (i % 4) * 54, 53 + (i / 4) * 54, Graphics.TOP | Graphics.LEFT);
        }

        SpriteRenderer.draw(graphics, secondMenuSmallBoard, 120, 30, Graphics.BOTTOM | Graphics.HCENTER);

        // One board image is drawn four times around x 120, twice starting at y 30 and twice one
        // image height lower, with transform arguments 4, 6 and 2 on three of the copies.
        SpriteRenderer.draw(graphics, secondMenuBoard, 120, 30, Graphics.TOP | Graphics.RIGHT);
        SpriteRenderer.draw(graphics, secondMenuBoard, 120, 30, (byte) 4, Graphics.TOP | Graphics.LEFT);
        SpriteRenderer.draw(graphics, secondMenuBoard, 120, 30 + secondMenuBoard.getHeight(), (byte) 6, Graphics.TOP | Graphics.RIGHT);
        SpriteRenderer.draw(graphics, secondMenuBoard, 120, 30 + secondMenuBoard.getHeight(), (byte) 2, Graphics.TOP | Graphics.LEFT);
    }

    // эффект перехода между экранами
    private void drawTransition() {
        int i;
        int patternSize;
        int limit;
        int offset;
        int rows;
        int rowSize;

        // Only draws while a transition is active; the shape depends on the pattern number and on
        // whether it is covering (forward) or uncovering (reverse).
        if (transitionActive) {
            switch (pendingScene) {
                case 1: // горизонтальные полосы
                    // Pattern 1: with stripeW 16 there are 320 / 16 = 20 horizontal bands; each
                    // grows by stripeWGap 2 per tick, so at step 8 every band is 16 high and the
                    // screen is covered.
                    limit = 320 / stripeW;

                    if (transitionReverse) {
                        // Reverse shrinks each band from full height, so the same number of ticks
                        // uncovers the screen.
                        patternSize = stripeW - transitionStep * stripeWGap;
                    } else {
                        patternSize = transitionStep * stripeWGap;
                    }

                    for (i = 0; i < limit; i++) {
                        SpriteRenderer.draw(graphics, 0, i * stripeW, 240, patternSize, 0);
                    }
                    break;

                case 2: // вертикальные полосы
                    // Pattern 2 mirrors pattern 1 with vertical stripes: 240 / 16 = 15 columns
                    // growing 2 pixels per tick.
                    limit = 240 / stripeH;

                    if (transitionReverse) {
                        patternSize = stripeH - transitionStep * stripeHGap;
                    } else {
                        patternSize = transitionStep * stripeHGap;
                    }

                    for (i = 0; i < limit; i++) {
                        SpriteRenderer.draw(graphics, i * stripeH, 0, patternSize, 320, 0);
                    }
                    break;

                case 3: // горизонтальные полосы волной
                    // Pattern 3: band i starts growing i ticks after band 0, giving a wave. With
                    // stripeW 32 and stripeWGap 8 each band needs 4 ticks, so band 0 is full at
                    // step 4 and band 9, the last of 320 / 32 = 10, at step 13.
                    limit = 320 / stripeW;

                    if (transitionReverse) {
                        // Reverse runs top-down from a centre offset of stripeW / 2; a band that
                        // has not started yet gets a size above stripeW, so it keeps covering
                        // until its turn.
                        offset = stripeW / 2;

                        for (i = 0; i < limit; i++) {
                            patternSize = stripeW - ((transitionStep - i) * stripeWGap);
                            SpriteRenderer.draw(graphics, 0, offset + i * stripeW - patternSize / 2, 240, patternSize, 0);
                        }
                    } else {
                        // Forward runs bottom-up, each band centred on 320 - stripeW / 2 minus i
                        // stripes, so the wave starts at the bottom edge.
                        offset = 320 - stripeW / 2;

                        for (i = 0; i < limit; i++) {
                            patternSize = (transitionStep - i) * stripeWGap;
                            SpriteRenderer.draw(graphics, 0, offset - i * stripeW - patternSize / 2, 240, patternSize, 0);
                        }
                    }
                    break;

                case 4: // вертикальные полосы волной
                    // Pattern 4 is the vertical wave: with stripeH 30 and stripeHGap 6 there are 8
                    // columns of 5 ticks each, the last full at step 7 + 5 = 12.
                    limit = 240 / stripeH;

                    if (transitionReverse) {
                        offset = stripeH / 2;

                        for (i = 0; i < limit; i++) {
                            patternSize = stripeH - ((transitionStep - i) * stripeHGap);
                            SpriteRenderer.draw(graphics, offset + i * stripeH - patternSize / 2, 0, patternSize, 320, 0);
                        }
                    } else {
                        offset = 240 - stripeH / 2;

                        for (i = 0; i < limit; i++) {
                            patternSize = (transitionStep - i) * stripeHGap;
                            SpriteRenderer.draw(graphics, offset - i * stripeH - patternSize / 2, 0, patternSize, 320, 0);
                        }
                    }
                    break;

                case 5: // сетка из полос
                    // Pattern 5 draws a grid: vertical and horizontal bands centred on the grid
                    // lines, one more than 240 / stripeH and 320 / stripeW so the far edges are
                    // covered; the -1 shift puts the first line just off the edge.
                    limit = 240 / stripeH;
                    rows = 320 / stripeW;

                    if (transitionReverse) {
                        // With stripeH 24 / gap 3 and stripeW 32 / gap 4 both band kinds reach
                        // full size at step 8, two ticks before the total of 10.
                        patternSize = stripeH - (transitionStep * stripeHGap);
                        rowSize = stripeW - (transitionStep * stripeWGap);
                    } else {
                        patternSize = transitionStep * stripeHGap;
                        rowSize = transitionStep * stripeWGap;
                    }

                    for (i = 0; i < limit + 1; i++) {
                        SpriteRenderer.draw(graphics, -1 + i * stripeH - patternSize / 2, 0, patternSize, 320, 0);
                    }

                    for (i = 0; i < rows + 1; i++) {
                        SpriteRenderer.draw(graphics, 0, -1 + i * stripeW - rowSize / 2, 240, rowSize, 0);
                    }
                    break;

                case 6: // проявление из тьмы
                    int alpha;

                    if (transitionReverse) {
                        // Pattern 6 fades: 255 / transitionTotal is computed first with integer
                        // division, 255 / 15 = 17, so forward alpha climbs 0, 17, ... 255 at step
                        // 15; the extra tick at step 16 gives 272, clamped to 255, and reverse
                        // gives -17 there, clamped to 0.
                        alpha = (transitionTotal - transitionStep) * (255 / transitionTotal);
                    } else {
                        alpha = transitionStep * (255 / transitionTotal);
                    }

                    if (alpha < 0) {
                        alpha = 0;
                    }

                    if (alpha > 255) {
                        alpha = 255;
                    }

                    // The alpha is moved into the top byte of the colour value passed to the
                    // renderer.
                    SpriteRenderer.draw(graphics, 0, 0, 240, 320, alpha << 24, transitionStep);
                    break;
            }
        }
    }

    // рыбки на фоне экранов
    private void drawFishes() {
        // Clears the screen to the backdrop colour and then draws a fish and leaf layout that
        // changes with the level band: up to 10, 11 to 20, and above 20.
        SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0xd3cfc8);

        if (model.level <= 10) {
            fishAnims[0].paintAt(graphics, 30, 280);
            fishAnims[1].paintAt(graphics, 200, 220);
            fishAnims[3].paintAt(graphics, 90, 75);
            fishAnims[4].paintAt(graphics, 135, 110);
            fishAnims[5].paintAt(graphics, 120, 120);
            fishAnims[6].paintAt(graphics, 120, 180);

            // All seven sprites are stepped even when this band does not paint some of them, so
            // switching bands does not freeze any animation.
            for (int j = 0; j < fishAnims.length; j++) {
                fishAnims[j].nextStep();
            }

            // The leaf image holds two pieces: a 67x60 leaf at the top, and below y 60 a 98-wide
            // leaf taking the rest of the height.
            SpriteRenderer.draw(graphics, leafImage, 0, 50, 0, 0, 67, 60, Graphics.TOP | Graphics.LEFT);
            SpriteRenderer.draw(graphics, leafImage, 240, 100, 0, 60, 98, leafImage.getHeight() - 60, Graphics.TOP | Graphics.RIGHT);
        } else if (model.level <= 20) {
            fishAnims[1].paintAt(graphics, 200, 220);
            fishAnims[2].paintAt(graphics, 115, 145);
            fishAnims[3].paintAt(graphics, 100, 240);
            fishAnims[4].paintAt(graphics, 135, 110);
            fishAnims[5].paintAt(graphics, 120, 120);
            fishAnims[6].paintAt(graphics, 120, 180);

            for (int j = 0; j < fishAnims.length; j++) {
                fishAnims[j].nextStep();
            }

            SpriteRenderer.draw(graphics, leafImage, 0, 210, 0, 0, 67, 60, Graphics.TOP | Graphics.LEFT);
            SpriteRenderer.draw(graphics, leafImage, 240, 100, 0, 60, 98, leafImage.getHeight() - 60, Graphics.TOP | Graphics.RIGHT);

        } else if (model.level > 20) {
            fishAnims[3].paintAt(graphics, 90, 75);
            fishAnims[4].paintAt(graphics, 135, 190);
            fishAnims[5].paintAt(graphics, 120, 120);
            fishAnims[6].paintAt(graphics, 120, 180);

            for (int j = 0; j < fishAnims.length; j++) {
                fishAnims[j].nextStep();
            }

            SpriteRenderer.draw(graphics, leafImage, 0, 50, 0, 0, 67, 60, Graphics.TOP | Graphics.LEFT);
            SpriteRenderer.draw(graphics, leafImage, 240, 190, 0, 60, 98, leafImage.getHeight() - 60, Graphics.TOP | Graphics.RIGHT);
        }
    }


    // оформление меню паузы
    private void drawPauseMenu() {
        drawFishes();
        drawMenuFrame();
        SpriteRenderer.draw(graphics, "Пауза", 120, 12, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        // Centres the menu block: the subtraction binds tighter than >>, so with a font height of
        // 16 and 4 labels, (320 - 21 * 4) >> 1 = 118, plus 5 gives 123, and labels sit at 123,
        // 144, 165 and 186.
        int i = (320 - (Fonts.height + 5) * model.menuLabels.length >> 1) + 5;

        for (int j = 0; j < model.menuLabels.length; j++) {
            int k;
            int l;

            // The label whose index equals model.nextState is drawn in the highlight colours;
            // nextState is the menu cursor that handleInput moves.
            if (model.nextState == j) {
                k = 0xf1f33a;
                l = 0x833828;
            } else {
                k = 0xffffff;
                l = 0;
            }

            SpriteRenderer.draw(graphics, model.menuLabels[j], 120, i + j * (Fonts.height + 5), k, l, Graphics.TOP | Graphics.HCENTER);
        }

        drawSoftKeys();

        // The return-to-menu confirmation is drawn after the soft keys so it covers the whole
        // menu.
        if (returnCoverShowing) {
            SpriteRenderer.draw(graphics, musicBack, 0, 0, 0);
            SpriteRenderer.draw(graphics, returnCoverTip, 120, 270, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // оформление настроек
    private void drawOptionsMenu() {
        drawFishes();
        drawMenuFrame();
        SpriteRenderer.draw(graphics, "Опции", 120, 12, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        int i = (320 - (Fonts.height + 5) * model.optionLabels.length >> 1) + 5;
        // Holds one entry, the sound state, which matches the single option that handleInput's
        // options case changes, at nextState 0.
        String[] onOff = new String[]{
                "нет"
        };

        if (model.soundOn) {
            onOff[0] = "есть";
        }

        for (int j = 0; j < model.optionLabels.length; j++) {
            SpriteRenderer.draw(graphics, model.optionLabels[j], 100, i + j * (Fonts.height + 5), 0xffffff, 0, Graphics.TOP | Graphics.RIGHT);
            SpriteRenderer.draw(graphics, onOff[j], 140, i + j * (Fonts.height + 5), 0xf1f33a, 0x833828, 0);
        }

        drawSoftKeys();
    }


    // оформление чтения справки
    private void drawHelpMenu() {
        drawFishes();
        drawMenuFrame();
        SpriteRenderer.draw(graphics, "Справка", 120, 12, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        drawScrollList();

        // Стрелки прокрутки сверху и снизу
        if (scrollOffset > 0) {
            if (model.state % 7 == 1) {
                SpriteRenderer.draw(graphics, arrowImage, 120, 57, Graphics.TOP | Graphics.HCENTER);
            } else {
                SpriteRenderer.draw(graphics, arrowImage, 120, 59, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // The down arrow shows while the page's height is more than the window plus the scroll.
        // For example 20 lines of 16 pixels in a 160-pixel window allow scrolling up to 320 - 160
        // = 160.
        if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
            if (model.state % 7 == 1) {
                SpriteRenderer.draw(graphics, arrowImage, 120, 242, (byte) 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                SpriteRenderer.draw(graphics, arrowImage, 120, 240, (byte) 2, Graphics.TOP | Graphics.HCENTER);
            }
        }

        drawSoftKeys();
    }


    // оформление об авторах
    private void drawAuthorsMenu() {
        drawFishes();
        drawMenuFrame();
        SpriteRenderer.draw(graphics, "Авторы", 120, 12, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        drawScrollList();

        // Стрелки прокрутки сверху и снизу
        if (scrollOffset > 0) {
            if (model.state % 7 == 1) {
                SpriteRenderer.draw(graphics, arrowImage, 120, 57, Graphics.TOP | Graphics.HCENTER);
            } else {
                SpriteRenderer.draw(graphics, arrowImage, 120, 59, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
            if (model.state % 7 == 1) {
                SpriteRenderer.draw(graphics, arrowImage, 120, 242, (byte) 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                SpriteRenderer.draw(graphics, arrowImage, 120, 240, (byte) 2, Graphics.TOP | Graphics.HCENTER);
            }
        }

        drawSoftKeys();
    }


    // рекорды
    private void drawRecordsMenu() {
        drawFishes();
        drawMenuFrame();
        SpriteRenderer.draw(graphics, "Рекорды", 120, 12, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        SpriteRenderer.draw(graphics, "Место", 45, 80, 0xffffff, Graphics.TOP | Graphics.LEFT);
        SpriteRenderer.draw(graphics, "Очки", 120, 80, 0xffffff, Graphics.TOP | Graphics.HCENTER);
        SpriteRenderer.draw(graphics, "Этапы", 190, 80, 0xffffff, Graphics.TOP | Graphics.HCENTER);

        // Five rows at a 30-pixel pitch from y 110; i + 1 + "" adds first and then makes a string,
        // so the rank column reads 1 to 5.
        for (int i = 0; i < 5; i++) {
            SpriteRenderer.draw(graphics, i + 1 + "", 50, 110 + (i * 30), 0xffffff, Graphics.TOP | Graphics.LEFT);
            SpriteRenderer.draw(graphics, model.highScores[i] + "", 120, 110 + (i * 30), 0xffffff, Graphics.TOP | Graphics.HCENTER);
            SpriteRenderer.draw(graphics, model.highScoreLevels[i] + "", 190, 110 + (i * 30), 0xffffff, Graphics.TOP | Graphics.HCENTER);
        }

        drawSoftKeys();
    }

    // начало перехода
    private void startTransition(int scene, boolean reverse) {
        // Starts any pattern at step 0 and sets only the geometry that pattern reads; fields for
        // the other direction keep older values, which its drawing never uses.
        pendingScene = (byte) scene;
        transitionReverse = reverse;
        transitionActive = true;
        transitionStep = 0;

        switch (scene) {
            // Sizes are chosen so the stripes close exactly at the total: 16 / 2 = 8 ticks for
            // patterns 1 and 2, 4 + 9 = 13 for pattern 3, and 5 + 7 = 12 for pattern 4.
            case 1:
                transitionTotal = 8;
                stripeW = 16;
                stripeWGap = 2;
                stripeOffset = 0;
                break;

            case 2:
                transitionTotal = 8;
                stripeH = 16;
                stripeHGap = 2;
                stripeOffset = 0;
                break;

            case 3:
                transitionTotal = 13;
                stripeW = 32;
                stripeWGap = 8;
                stripeOffset = 0;
                break;

            case 4:
                transitionTotal = 12;
                stripeH = 30;
                stripeHGap = 6;
                stripeOffset = 0;
                break;

            case 5:
                // The grid is full at tick 8 and stays closed for the last two ticks of its total
                // of 10.
                transitionTotal = 10;
                stripeH = 24;
                stripeHGap = 3;
                stripeW = 32;
                stripeWGap = 4;
                stripeOffset = 0;
                break;

            case 6:
                // The fade has no stripes, only a length of 15 ticks that sets the alpha step in
                // drawTransition.
                transitionTotal = 15;
                stripeOffset = 0;
                break;
        }
    }


    // рисование каждого кадра
    public final void paint(Graphics g) {
        // Keeps g for the draw helpers and sets the main font only when the context holds a
        // different one.
        graphics = g;

        if (graphics.getFont() != Fonts.mainFont) {
            graphics.setFont(Fonts.mainFont);
        }

        SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0);

        // The overlay replaces the whole frame and returns before the screen switch and before
        // drawTransition, so nothing else shows while it is up.
        if (promoShowing) {
            SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0);
            // The text is centred vertically at (320 - Fonts.height) >> 1, again because the
            // subtraction binds tighter than the shift.
            SpriteRenderer.draw(graphics, "Больше на games.example", 120, 320 - Fonts.height >> 1, 0, 0, 0xf1f33a, 0x833828, Graphics.TOP | Graphics.HCENTER);

            return;
        }


        switch (GameLogic.screen) {

            case 0: // логотипы
                // Проверка, что надо показывать - анимацию или статику
                switch (model.nextState) {
                    case 0:
                        SpriteRenderer.draw(graphics, logoTitle, 120, 40, Graphics.TOP | Graphics.HCENTER);
                        SpriteRenderer.draw(graphics, logo01, 120, 60 + logoTitle.getHeight(), Graphics.TOP | Graphics.HCENTER);
                        SpriteRenderer.draw(graphics, soundAskImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
                        drawSoftKeys();
                        break;
                    case 1:
                        if (cgAnimation != null) {
                            if (model.state <= cgAnimation.getLastFrame()) {
                                cgAnimation.paint(graphics);
                            }
                        }
                        break;
                }
                break;

            case 1: // первые анимированные картинки в игре
                // Рисуем анимацию и кнопку ОК, если требуется
                if (cgAnimation != null) {
                    if (model.state <= cgAnimation.getLastFrame()) {
                        cgAnimation.paint(graphics);
                    }
                }

                // Once the second intro clip has reached its last frame a prompt blinks:
                // blinkCounter cycles 0 to 8 inside paint, and the text is left out when it is 1,
                // so one frame in nine is blank and the blink rate follows the repaint rate.
                if (cgPlayed) {
                    if (cgAnimation != null && model.state == cgAnimation.getLastFrame()) {
                        if (model.blinkCounter < 8) {
                            model.blinkCounter++;
                        } else {
                            model.blinkCounter = 0;
                        }
                        if (model.blinkCounter != 1) {
                            SpriteRenderer.draw(graphics, "Нажмите ОК", 120, 300, 0, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                }
                break;

            case 2: // главное меню программы
                // Each image is checked for null, since these fields are released when the menu is
                // left.
                if (coverBack != null) {
                    SpriteRenderer.draw(graphics, coverBack, 0, 0, 0);
                }

                if (craneAnim != null) {
                    craneAnim.paint(graphics);
                }

                if (coverBoardAnim != null) {
                    coverBoardAnim.paintAt(graphics, 120, 290);
                    coverBoardAnim.nextStep();
                }

                if (coverText != null) {
                    // The menu text image holds seven rows, one per menu item; row nextState is
                    // cut out, so with an image 140 high each row is 20 pixels and item 3 starts
                    // at y 60.
                    SpriteRenderer.draw(graphics, coverText, 120, 290, 0, model.nextState * coverText.getHeight() / 7, coverText.getWidth(), coverText.getHeight() / 7, Graphics.VCENTER | Graphics.HCENTER);
                }

                // Вызов выхода из игры
                if (exitPrompt) {
                    SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0);
                    SpriteRenderer.draw(graphics, "Выйти из игры?", 120, 160, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "Да", 3, 317, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
                    SpriteRenderer.draw(graphics, "Нет", 237, 317, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
                }

                // Предложение скачать другие игры
                if (downloadPrompt) {
                    SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0);
                    SpriteRenderer.draw(graphics, "Скачать другие игры", 120, 159, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "на русском языке?", 120, 161, 0xffffff, Graphics.TOP | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "Да", 3, 317, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
                    SpriteRenderer.draw(graphics, "Нет", 237, 317, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
                }

                // Вызов страницы до-загрузки
                if (exitDownloadPrompt) {
                    SpriteRenderer.draw(graphics, 0, 0, 240, 320, 0);
                    SpriteRenderer.draw(graphics, lastLogo, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "Скачать другие игры", 120, 159, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "на русском языке", 120, 161, 0xffffff, Graphics.TOP | Graphics.HCENTER);
                    // The third line is placed at (320 + 2 * Fonts.height + 4) >> 1, which is 178
                    // for a font height of 16, just below the line that starts at 161.
                    SpriteRenderer.draw(graphics, "с сайта переводчика?", 120, (320 + (Fonts.height << 1) + 4) >> 1, 0xffffff, Graphics.TOP | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, "Скачать", 3, 317, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
                    SpriteRenderer.draw(graphics, "Выход", 237, 317, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            case 3: // игровая доска
                drawFishes();
                // The board backing is built from four copies of one image around the screen
                // centre, using transform arguments 4, 6 and 5.
                SpriteRenderer.draw(graphics, backBoard, 120, 160, Graphics.BOTTOM | Graphics.RIGHT);
                SpriteRenderer.draw(graphics, backBoard, 120, 160, (byte) 4, Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, backBoard, 120, 160, (byte) 6, Graphics.TOP | Graphics.RIGHT);
                SpriteRenderer.draw(graphics, backBoard, 120, 160, (byte) 5, Graphics.TOP | Graphics.LEFT);

                // Рисуем капли под пузырями
                for (int i = 0; i < model.popped.length; i++) {
                    if (model.popped[i]) {
                        for (int j = 0; j < 4; j++) {
                            if (model.droplets[i][j] != null) {
                                model.droplets[i][j].paint(graphics);
                            }
                        }
                    }
                }

                // Добавляем пузыри на доску
                if (!teachIntro) {
                    if (model.cursorX < 0) {
                        model.cursorX++;
                    } else {
                        if (!model.cleared[model.cursorY]) {
                            model.cleared[model.cursorY] = true;
                            model.cursorX = 0;

                            if (model.cursorY < 35) {
                                model.cursorY++;
                            } else if (!levelClear && !levelFail) {
                                canPlace = true;
                            }
                        }
                    }
                }

                // Рисуем пузыри
                for (int i = 0; i < model.bubbles.length; i++) {
                    if (model.bubbles[i] != null) {
                        if (model.cleared[i]) {
                            model.bubbles[i].paint(graphics);
                        }
                    }
                }

                if (canPlace) {
                    // model.timer is also the board cursor as a cell index 0 to 35: column timer %
                    // 6 and row timer / 6 at a 36-pixel pitch from (30, 70). Cell 14 is column 2,
                    // row 2, drawn at (102, 142).
                    brushAnim.paintAt(graphics, 30 + (model.timer % 6) * 36, 70 + (model.timer / 6) * 36);
                }

                textInkAnim.paintAt(graphics, 5, 5);
                // Numbers are drawn from a strip of ten digit glyphs, each one tenth of its width
                // wide; the drop count sits under the ink label and the total score after the
                // score label.
                SpriteRenderer.draw(graphics, smallNumberImage, model.drops, 10 + (textInkImage.getWidth() >> 1), 5 + textInkImage.getHeight(), smallNumberImage.getWidth() / 10, smallNumberImage.getHeight(), 1, false, Graphics.BOTTOM | Graphics.LEFT);
                SpriteRenderer.draw(graphics, textNumberImage, 150, 5, Graphics.TOP | Graphics.LEFT);
                SpriteRenderer.draw(graphics, smallNumberImage, model.totalScore, 150 + textNumberImage.getWidth() + 3, 5 + textNumberImage.getHeight(), smallNumberImage.getWidth() / 10, smallNumberImage.getHeight(), 0, false, Graphics.BOTTOM | Graphics.LEFT);

                SpriteRenderer.draw(graphics, textLevelImage, 180, 320 - downUi.getHeight() + 5, Graphics.BOTTOM | Graphics.LEFT);

                // The tutorial shows the level as stored, other games show level + 1.
                if (teaching) {
                    SpriteRenderer.draw(graphics, smallNumberImage, model.level, 180 + textLevelImage.getWidth() + 3, 320 - downUi.getHeight() + 5, smallNumberImage.getWidth() / 10, smallNumberImage.getHeight(), 1, false, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    SpriteRenderer.draw(graphics, smallNumberImage, model.level + 1, 180 + textLevelImage.getWidth() + 3, 320 - downUi.getHeight() + 5, smallNumberImage.getWidth() / 10, smallNumberImage.getHeight(), 1, false, Graphics.BOTTOM | Graphics.LEFT);
                }

                // Рисуем анимацию "джекпот" при 10 или больше цепочке
                if (flashing) {
                    // Banner pieces depend on the combo. 10 to 19 draws the lower half of the
                    // image centred; 20 or more draws that lower half at x 145 with a 45-pixel
                    // piece of the upper half at x 60; 30 or more swaps that piece for the next
                    // one, from x 45.
                    if (model.combo >= 20) {
                        SpriteRenderer.draw(graphics, conKillImage, 145, 160, 0, conKillImage.getHeight() >> 1, conKillImage.getWidth(), conKillImage.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if (model.combo >= 30) {
                        SpriteRenderer.draw(graphics, conKillImage, 60, 160, 45, 0, 45, conKillImage.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (model.combo >= 20) {
                            SpriteRenderer.draw(graphics, conKillImage, 60, 160, 0, 0, 45, conKillImage.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (model.combo >= 10) {
                            SpriteRenderer.draw(graphics, conKillImage, 120, 160, 0, conKillImage.getHeight() >> 1, conKillImage.getWidth(), conKillImage.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    flashAnim.paintAt(graphics, 120, 160);

                    // The flash sprite plays once and holds its last step; update resets it to its
                    // first step when the flash ends.
                    if (flashAnim.getStep() < flashAnim.getFrameCount() - 1) {
                        flashAnim.nextStep();
                    }
                }

                drawSoftKeys();
                // The level-end sprite plays frame 0 for an ordinary clear or frame 2 for a
                // perfect one, as picked in update. At frameCount - 3 the ink label steps once,
                // and at frameCount - 2 it steps again and 1 or 2 drops are added; each happens
                // once because the step passes each value only once.
                if (levelClear) {
                    canPlace = false;
                    levelEndAnim.paintAt(graphics, 120, 160);

                    if (levelEndAnim.getStep() < levelEndAnim.getFrameCount() - 1) {
                        levelEndAnim.nextStep();

                        if (levelEndAnim.getFrame() == 0) {
                            if (levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 3) {
                                textInkAnim.nextStep();
                            }

                            if (levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 2) {
                                textInkAnim.nextStep();
                                model.drops += 1;
                            }
                        } else if (levelEndAnim.getFrame() == 2) {
                            if (levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 3) {
                                textInkAnim.nextStep();
                            }

                            if (levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 2) {
                                textInkAnim.nextStep();
                                model.drops += 2;
                            }
                        }
                    }

                    // The prompt is hidden on ticks where model.state % 5 == 1, and this branch
                    // raises model.state itself on every painted frame.
                    if (showHint) {
                        if (model.state % 5 != 1) {
                            SpriteRenderer.draw(graphics, "Нажмите ОК", 120, 268, 0, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    model.state++;
                } else if (levelFail) {
                    canPlace = false;
                    // The fail screen shows this run's score next to the best stored score,
                    // highScores[0].
                    SpriteRenderer.draw(graphics, failImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    SpriteRenderer.draw(graphics, model.totalScore + "", 130, 160, 0, Graphics.TOP | Graphics.LEFT);
                    SpriteRenderer.draw(graphics, model.highScores[0] + "", 130, 200, 0, Graphics.TOP | Graphics.LEFT);

                    if (showHint) {
                        if (model.state % 5 != 1) {
                            SpriteRenderer.draw(graphics, "Нажмите ОК", 120, 235, 0, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    model.state++;
                }

                if (teaching && canPlace) {
                    // Each tutorial step shows an arrow or an OK sprite at fixed coordinates;
                    // update changes arrowAnim's frame as the script moves the cursor.
                    switch (teachStep) {
                        case 0:
                            arrowAnim.paintAt(graphics, 64, 68);
                            arrowAnim.nextStep();
                            break;

                        case 1:
                            arrowAnim.paintAt(graphics, 64, 104);
                            arrowAnim.nextStep();
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            okAnim.paintAt(graphics, 64, 104);
                            okAnim.nextStep();
                            break;

                        case 6:
                            arrowAnim.paintAt(graphics, 64, 140);
                            arrowAnim.nextStep();
                            break;

                        case 7:
                            arrowAnim.paintAt(graphics, 100, 140);
                            arrowAnim.nextStep();
                            break;

                        case 8:
                            okAnim.paintAt(graphics, 80, 140);
                            okAnim.nextStep();
                            break;
                    }

                    // teachBlocked is set by update when the tutorial board has been cleared; it
                    // covers the board with the end message, otherwise the tip image blinks on the
                    // five-tick rhythm.
                    if (teachBlocked) {
                        SpriteRenderer.draw(graphics, teachBackBoard, 120, 160, Graphics.VCENTER | Graphics.RIGHT);
                        SpriteRenderer.draw(graphics, teachBackBoard, 120, 160, (byte) 4, Graphics.VCENTER | Graphics.LEFT);

                        SpriteRenderer.draw(graphics, teachEndImage, 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
                        SpriteRenderer.draw(graphics, teachAnyKeyImage, 120, 162, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        if (model.state % 5 != 1) {
                            SpriteRenderer.draw(graphics, teachTipImage, 50, 20, Graphics.TOP | Graphics.LEFT);
                        }

                        model.state++;
                    }

                    // Рисуем подсказку
                    if (teachHintVisible) {
                        // сначала рисуем белую подложку
                        SpriteRenderer.draw(graphics, teachBackBoard, 120, 160, Graphics.VCENTER | Graphics.RIGHT);
                        SpriteRenderer.draw(graphics, teachBackBoard, 120, 160, (byte) 4, Graphics.VCENTER | Graphics.LEFT);

                        drawScrollList();
                    }

                    // While the script waits for a key, the press-5 sprite is drawn and stepped.
                    if (scrollPending) {
                        fiveKeyAnim.paintAt(graphics, 120, 200);
                        fiveKeyAnim.nextStep();
                    }
                }

                // The tutorial intro overlay is drawn last of the board's layers, so it covers
                // everything except a help overlay and the transition.
                if (teachIntro) {
                    SpriteRenderer.draw(graphics, musicBack, 0, 0, Graphics.TOP | Graphics.LEFT);
                    SpriteRenderer.draw(graphics, musicText, 120, 270, 0, 0, musicText.getWidth(), musicText.getHeight() >> 1, Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (showingHelp) {
                    // The continue image blinks by helpFrames, which update counts only while help
                    // is up and handleInput resets when it closes.
                    if (helpFrames % 5 != 1) {
                        SpriteRenderer.draw(graphics, keyContinueImage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                break;


            case 8: // меню в игре при вызове
                drawPauseMenu();
                break;

            case 9: //меню настроек
                drawOptionsMenu();
                break;

            case 10: // меню справки
                drawHelpMenu();
                break;

            case 11: // меню авторов
                drawAuthorsMenu();
                break;

            case 12: // экран загрузки
                SpriteRenderer.draw(graphics, loadingBackImage, 0, 0, 0);

                // The loading text plays once and holds its last step.
                loadingTextAnim.paintAt(graphics, 127, 150);

                if (loadingTextAnim.getStep() < loadingTextAnim.getFrameCount() - 1) {
                    loadingTextAnim.nextStep();
                }

                // Once loading is done the key prompt blinks in place of the indicator, and the
                // break skips the indicator drawing below.
                if (loadingDone) {
                    if (model.state % 7 != 1) {
                        SpriteRenderer.draw(graphics, loadingKeyImage, 150, 270, Graphics.TOP | Graphics.LEFT);
                    }

                    break;
                }

                SpriteRenderer.draw(graphics, loadingImage, 150, 270, Graphics.TOP | Graphics.LEFT);
                sunMoonAnim.paintAt(graphics, 165 + loadingImage.getWidth(), 280);
                sunMoonAnim.nextStep();
                break;

            case 15: // рекорды
                drawRecordsMenu();
                break;
        }
        // The transition is drawn over whatever the screen painted, and drawTransition does
        // nothing when no transition is active.
        drawTransition();
    }

    // листание страниц и прокрутка текста справки и авторов
    private void handleTextScroll() {
        // Serves both help and authors. The -7 key returns to the screen that opened it and
        // restores the menu cursor saved at that moment; page keys reset the pixel scroll.
        switch (pendingAction) {
            case -7:
                switchScene(GameLogic.previousScreen);
                model.nextState = model.savedState;
                break;
            case -4:
            case KEY_NUM6:
                if (model.scrollOffset < model.textPageCount - 1) {
                    model.scrollOffset++;
                    scrollOffset = 0;
                    return;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (model.scrollOffset > 0) {
                    model.scrollOffset--;
                    scrollOffset = 0;
                    return;
                }
                break;
            case -2:
            case KEY_NUM8:
                // Scrolling moves by a window less one line, e.g. 160 - 16 = 144 pixels, so the
                // last visible line stays on screen as the first one; it is allowed only while
                // more text lies below.
                if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                    scrollOffset += model.textHeight - Fonts.height;
                    return;
                }
                break;
            case -1:
            case KEY_NUM2:
                if (scrollOffset > 0) {
                    scrollOffset -= model.textHeight - Fonts.height;
                    return;
                }
                break;
        }
    }

    /**
     * Only stores the key; handleInput acts on it later, and a later press before then replaces
     * it.
     */
    public final void keyPressed(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public final void keyReleased(int releasedKey) {
        this.releasedKey = releasedKey;
    }

    /**
     * Only stores the point; handleInput maps it to a key code on the current screen and then
     * resets both coordinates to 0.
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        this.pointerX = pointerX;
        this.pointerY = pointerY;
    }

    // обработка нажатий клавиш и касаний
    public final void handleInput() {
        // During a transition all input is thrown away, so no press made under the pattern acts
        // after the new screen appears.
        if (transitionActive && !promoShowing) {
            pendingAction = 0;
            releasedKey = 0;
            pointerX = 0;
            pointerY = 0;
            return;
        }

        if (promoShowing) {
            // While the overlay is up any touch counts as -5, and -6, -5 or 5 close it and restart
            // both sound players when sound is on and each player exists.
            if (pointerX != 0 && pointerY != 0) {
                if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                    pendingAction = -5;
                }
                pointerX = 0;
                pointerY = 0;
            }

            if (pendingAction != 0) {
                switch (pendingAction) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        promoShowing = false;
                        if (model.soundOn) {
                            if (model.musicPlayer != null) {
                                model.playSound((byte) 1);
                            }
                            if (model.sfxPlayer != null) {
                                model.playSound((byte) 2);
                            }
                        }
                        break;
                }
                pendingAction = 0;
                return;
            }
        } else {
            // Касания переводим в коды клавиш
            if (pointerX != 0 && pointerY != 0) {
                switch (GameLogic.screen) {
                    case 0:
                        if (Geometry.contains(pointerX, pointerY, 0, 295, 40, 35)) {
                            pendingAction = -6;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 200, 295, 40, 35)) {
                            pendingAction = -7;
                        }
                        break;
                    case 1:
                        if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                            pendingAction = -5;
                        }
                        break;
                    case 2:
                        // Main menu zones: left arrow -3, right arrow -4, the centre board -5,
                        // then the two corners.
                        if (Geometry.contains(pointerX, pointerY, 30, 275, 50, 30)) {
                            pendingAction = -3;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 160, 275, 50, 30)) {
                            pendingAction = -4;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 80, 275, 80, 30)) {
                            pendingAction = -5;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                            pendingAction = -6;
                        }
                        break;
                    case 3:
                        if (!teaching) {
                            // Outside the tutorial a help overlay or level outcome turns any touch
                            // into a confirm, before the corner zones are checked.
                            if (showingHelp) {
                                if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                                    pendingAction = -5;
                                }
                                break;
                            }
                            if (levelClear) {
                                if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                                    pendingAction = -5;
                                }
                                break;
                            }
                            if (levelFail) {
                                if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                                    pendingAction = -5;
                                }
                                break;
                            }
                            if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                                pendingAction = -7;
                                break;
                            }
                            if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                                pendingAction = -6;
                                break;
                            }
                            // касание клетки поля 6x6
                            if (Geometry.contains(pointerX, pointerY, 12, 52, 216, 216)) {
                                model.timer = (pointerX - 12) / 36 + (pointerY - 52) / 36 * 6;
                                pendingAction = -5;
                            }
                            break;
                        }
                        if (teachIntro) {
                            if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                                pendingAction = -7;
                                break;
                            }
                            if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                                pendingAction = -6;
                            }
                            break;
                        }
                        if (showingHelp) {
                            if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                                pendingAction = -5;
                            }
                            break;
                        }
                        // After the script has finished any touch confirms; while the script waits
                        // to scroll, a touch anywhere also confirms and overrides a corner hit.
                        if (teachStep == 9) {
                            if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                                pendingAction = -5;
                            }
                        } else if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                        } else if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                            pendingAction = -6;
                        }
                        if (scrollPending && Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                            pendingAction = -5;
                        }
                        break;
                    case 8:
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                            pendingAction = -6;
                            break;
                        }
                        // The 40x30 zones at the top and bottom of the menu frame act as the up
                        // and down keys, -1 and -2.
                        if (Geometry.contains(pointerX, pointerY, 100, 55, 40, 30)) {
                            pendingAction = -1;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 100, 235, 40, 30)) {
                            pendingAction = -2;
                        }
                        break;
                    case 9:
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 0, 290, 50, 30)) {
                            pendingAction = -6;
                        }
                        break;
                    case 10:
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 100, 55, 40, 30)) {
                            pendingAction = -1;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 100, 235, 40, 30)) {
                            pendingAction = -2;
                        }
                        break;
                    case 11:
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 100, 55, 40, 30)) {
                            pendingAction = -1;
                            break;
                        }
                        if (Geometry.contains(pointerX, pointerY, 100, 235, 40, 30)) {
                            pendingAction = -2;
                        }
                        break;
                    case 12:
                        if (Geometry.contains(pointerX, pointerY, 0, 0, 240, 320)) {
                            pendingAction = -5;
                        }
                        break;
                    case 15:
                        if (Geometry.contains(pointerX, pointerY, 190, 290, 50, 30)) {
                            pendingAction = -7;
                        }
                        break;
                }
                // The pointer is consumed here whether or not it hit a zone.
                pointerX = 0;
                pointerY = 0;
            }

            if (pendingAction != 0) {
                // The label lets the tap check on the board leave the whole dispatch from inside
                // its nested loops.
                actions:
                switch (GameLogic.screen) {
                    case 0: // вопрос про звук
                        // Either answer moves nextState to 1, which makes update play the logo
                        // clip; only the -6 answer turns sound on and starts the music.
                        if (model.nextState == 0) {
                            switch (pendingAction) {
                                case -7:
                                    model.soundOn = false;
                                    model.nextState++;
                                    break;
                                case -6:
                                    model.soundOn = true;
                                    model.nextState++;
                                    model.loadSound((byte) 1, (byte) 2);
                                    model.playSound((byte) 1);
                                    break;
                            }
                        }
                        break;
                    case 1: // заставка
                        // The intro can only be left after the second clip has started and reached
                        // its last frame.
                        if (cgPlayed && model.state == cgAnimation.getLastFrame()) {
                            requestScene((byte) 2);
                        }
                        break;
                    case 2: // главное меню
                        // Prompts are checked in order final, download, exit, and whichever is up
                        // takes the key, so the menu underneath does not react.
                        if (exitDownloadPrompt) {
                            switch (pendingAction) {
                                case -7:
                                    _Project.instance.quit();
                                    break;
                                case -6:
                                    GameLogic.openUrl("http://games.example/dn.php?");
                                    _Project.instance.quit();
                                    break;
                            }
                            break;
                        }
                        if (downloadPrompt) {
                            switch (pendingAction) {
                                case -7:
                                    downloadPrompt = false;
                                    break;
                                case -6:
                                    downloadPrompt = false;
                                    GameLogic.openUrl("http://games.example/dn.php?");
                                    _Project.instance.quit();
                                    break;
                            }
                            break;
                        }
                        if (exitPrompt) {
                            switch (pendingAction) {
                                case -7:
                                    exitPrompt = false;
                                    break;
                                case -6:
                                    // Confirming exit does not quit at once; it opens the final
                                    // prompt, which quits on either answer.
                                    exitPrompt = false;
                                    exitDownloadPrompt = true;
                                    break;
                            }
                            break;
                        }
                        switch (pendingAction) {
                            case -6:
                            case -5:
                            case KEY_NUM5:
                                // The selection is saved so screens opened from here can put the
                                // menu cursor back when they return.
                                model.savedState = model.nextState;
                                switch (model.nextState) {
                                    case 0:
                                        // Starting a game goes through the loading screen with a
                                        // transition and releases the menu music; options,
                                        // records, help and authors are switched in at once, with
                                        // no transition.
                                        requestScene((byte) 12);
                                        model.releaseSound((byte) 1);
                                        break;
                                    case 1:
                                        downloadPrompt = true;
                                        break;
                                    case 2:
                                        switchScene((byte) 9);
                                        break;
                                    case 3:
                                        switchScene((byte) 15);
                                        break;
                                    case 4:
                                        switchScene((byte) 10);
                                        break;
                                    case 5:
                                        switchScene((byte) 11);
                                        break;
                                    case 6:
                                        exitPrompt = true;
                                        break;
                                }
                                break;
                            case -4:
                            case KEY_NUM6:
                                // Both directions wrap around menuCount items.
                                if (model.nextState < model.menuCount - 1) {
                                    model.nextState++;
                                    break;
                                }
                                model.nextState = 0;
                                break;
                            case -3:
                            case KEY_NUM4:
                                if (model.nextState > 0) {
                                    model.nextState--;
                                    break;
                                }
                                model.nextState = (byte) (model.menuCount - 1);
                                break;
                        }
                        break;
                    case 3: // игровая доска
                        if (!teaching) {
                            if (showingHelp) {
                                switch (pendingAction) {
                                    case -5:
                                    case KEY_NUM5:
                                        showingHelp = false;
                                        helpFrames = 0;
                                        break;
                                }
                                break;
                            }
                            if (levelClear) {
                                // Continuing from a level clear is allowed only once the frame 0
                                // or frame 2 sequence has reached its last step; moving to frame 1
                                // or 3 lets update play the exit sequence and then request the
                                // next board.
                                if (levelEndAnim != null && levelEndAnim.getFrame() == 0 && levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 1
                                        || levelEndAnim != null && levelEndAnim.getFrame() == 2 && levelEndAnim.getStep() == levelEndAnim.getFrameCount() - 1) {
                                    showHint = false;
                                    switch (levelEndAnim.getFrame()) {
                                        case 0:
                                            levelEndAnim.setFrame(1);
                                            levelEndAnim.nextStep();
                                            break;
                                        case 2:
                                            levelEndAnim.setFrame(3);
                                            levelEndAnim.nextStep();
                                            break;
                                    }
                                }
                                break;
                            }
                            if (levelFail) {
                                // Any key on the fail screen goes back to the main menu.
                                showHint = false;
                                requestScene((byte) 2);
                                break;
                            }
                            switch (pendingAction) {
                                case -7:
                                    showingHelp = true;
                                    break;
                                case -6:
                                    switchScene((byte) 8);
                                    break;
                                case -5:
                                case KEY_NUM5:
                                    // собирать можно только когда поле заполнено и капли не летят
                                    if (canPlace) {
                                        int i = 0;
                                        while (true) {
                                            if (i >= 36) {
                                                if (model.drops > 0) {
                                                    collecting = true;
                                                    model.combo = 0;
                                                }
                                                break;
                                            }
                                            if (!model.cleared[i]) {
                                                break;
                                            }
                                            if (model.popped[i]) {
                                                for (int j = 0; j < 4; j++) {
                                                    if (model.droplets[i][j] != null) {
                                                        break actions;
                                                    }
                                                }
                                            }
                                            i++;
                                        }
                                    }
                                    break;
                                case -4:
                                case KEY_NUM6:
                                    if (canPlace) {
                                        // Left and right wrap across rows: 35 goes to 0 and 0 goes
                                        // to 35.
                                        if (model.timer < 35) {
                                            model.timer++;
                                        } else {
                                            model.timer = 0;
                                        }
                                    }
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    if (canPlace) {
                                        if (model.timer > 0) {
                                            model.timer--;
                                        } else {
                                            model.timer = 35;
                                        }
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Up and down move a whole row of 6 and stop at rows 0 and 5
                                    // instead of wrapping.
                                    if (canPlace && model.timer / 6 < 5) {
                                        model.timer += 6;
                                    }
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (canPlace && model.timer / 6 > 0) {
                                        model.timer -= 6;
                                    }
                                    break;
                            }
                            break;
                        }
                        if (teachIntro) {
                            // The -7 key skips the tutorial: the board already built goes on as a
                            // normal game without the tutorial text. The -6 key starts the
                            // scripted tutorial.
                            switch (pendingAction) {
                                case -7:
                                    teaching = false;
                                    model.clearText();
                                    teachIntro = false;
                                    break;
                                case -6:
                                    teachIntro = false;
                                    break;
                            }
                            break;
                        }
                        if (showingHelp) {
                            switch (pendingAction) {
                                case -5:
                                case KEY_NUM5:
                                    showingHelp = false;
                                    helpFrames = 0;
                                    break;
                            }
                            break;
                        }
                        // конец обучения - освобождаем его ресурсы
                        if (teachStep == 9 && model.isBoardIdle()) {
                            requestScene((byte) 12);
                            model.clearText();
                            arrowAnim = null;
                            okAnim = null;
                            teachBackBoard = null;
                            teachAnyKeyImage = null;
                            teachEndImage = null;
                            arrowImage = null;
                            okImage = null;
                            teachTipImage = null;
                            musicBack = null;
                            musicText = null;
                            teaching = false;
                            teachBlocked = false;
                            break;
                        }
                        switch (pendingAction) {
                            case -7:
                                showingHelp = true;
                                break;
                            case -6:
                                switchScene((byte) 8);
                                break;
                            case -5:
                            case KEY_NUM5:
                                // In the tutorial a confirm only moves the hint: it scrolls the
                                // page by one window while more text remains, otherwise it hides
                                // the hint so the script's next action can run.
                                if (scrollPending) {
                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                        scrollOffset += model.textHeight - Fonts.height;
                                        scrollPending = false;
                                    } else {
                                        teachHintVisible = false;
                                        scrollPending = false;
                                    }
                                }
                                break;
                        }
                        break;
                    case 8: // меню паузы
                        // While the return confirmation is up, -7 closes it and -6 clears the
                        // board and goes back to the main menu.
                        if (returnCoverShowing) {
                            switch (pendingAction) {
                                case -7:
                                    returnCoverShowing = false;
                                    break;
                                case -6:
                                    model.clearBoard();
                                    requestScene((byte) 2);
                                    break;
                            }
                            break;
                        }
                        switch (pendingAction) {
                            case -6:
                            case -5:
                            case KEY_NUM5:
                                model.savedState = model.nextState;
                                switch (model.nextState) {
                                    case 0:
                                        // Resuming uses switchScene from the pause screen, which
                                        // skips reloading, so the board is kept.
                                        switchScene((byte) 3);
                                        break;
                                    case 1:
                                        switchScene((byte) 9);
                                        break;
                                    case 2:
                                        switchScene((byte) 10);
                                        break;
                                    case 3:
                                        returnCoverShowing = true;
                                        break;
                                }
                                break;
                            case -2:
                            case KEY_NUM8:
                                if (model.nextState < model.menuCount - 1) {
                                    model.nextState++;
                                    break;
                                }
                                model.nextState = 0;
                                break;
                            case -1:
                            case KEY_NUM2:
                                if (model.nextState > 0) {
                                    model.nextState--;
                                    break;
                                }
                                model.nextState = (byte) (model.menuCount - 1);
                                break;
                        }
                        break;
                    case 9: // настройки
                        switch (pendingAction) {
                            case -7:
                                // Leaving options calls model.saveHighScores with 1 and returns to
                                // the screen that opened options.
                                model.saveHighScores((byte) 1);
                                switchScene(GameLogic.previousScreen);
                                model.nextState = model.savedState;
                                break;
                            case -6:
                            case -5:
                            case KEY_NUM5:
                                switch (model.nextState) {
                                    case 0:
                                        // Turning sound on restarts the music only when options
                                        // were opened from the main menu; turning it off releases
                                        // slot 1 wherever options were opened from.
                                        model.soundOn = !model.soundOn;
                                        if (model.soundOn) {
                                            if (GameLogic.previousScreen == 2) {
                                                model.loadSound((byte) 1, (byte) 1);
                                                model.playSound((byte) 1);
                                            }
                                            break;
                                        }
                                        model.releaseSound((byte) 1);
                                        break;
                                }
                                break;
                        }
                        break;
                    case 10: // справка
                        handleTextScroll();
                        break;
                    case 11: // авторы
                        handleTextScroll();
                        break;
                    case 12: // экран загрузки
                        // Keys are ignored until the loading screen has run its 30 ticks.
                        if (loadingDone) {
                            switch (pendingAction) {
                                case -5:
                                case KEY_NUM5:
                                    requestScene((byte) 3);
                                    break;
                            }
                        }
                        break;
                    case 15: // рекорды
                        switch (pendingAction) {
                            case -7:
                                switchScene(GameLogic.previousScreen);
                                model.nextState = model.savedState;
                                break;
                        }
                        break;
                }
                // The action is cleared whatever screen handled it, so each press acts once.
                pendingAction = 0;
            }

            if (releasedKey != 0) {
                // Releases are stored but not otherwise used; the value is only cleared here.
                releasedKey = 0;
            }
        }
    }

    // обновление логики каждый кадр
    public final void update() {
        // The first call only sets GameLogic.ready, so game logic starts on the next tick. While
        // the overlay is up nothing advances, not even the transition.
        if (GameLogic.ready) {
            if (!promoShowing) {
                if (!transitionActive) {
                    // Screen logic runs only between transitions, which freezes every screen while
                    // a pattern is covering or uncovering it.
                    switch (GameLogic.screen) {
                        case 0: // логотипы
                            if (model.nextState == 1) {
                                // model.state counts the clip's frames; after the last one the
                                // intro screen is switched in at once and revealed by the reverse
                                // fade, pattern 6.
                                if (cgAnimation != null && model.state < cgAnimation.getLastFrame()) {
                                    model.state++;
                                    cgAnimation.nextFrame();
                                    break;
                                }
                                switchScene((byte) 1);
                                startTransition(6, true);
                                model.state = 0;
                            }
                            break;
                        case 1: // заставка
                            // Plays the first intro clip, then loads and starts the second clip
                            // once; cgPlayed stops a reload, and the second clip holds on its last
                            // frame until a key is pressed.
                            if (model.state < cgAnimation.getLastFrame()) {
                                cgAnimation.nextFrame();
                                model.state++;
                                break;
                            }
                            if (!cgPlayed) {
                                try {
                                    animData = AnuData.load("/cg2/cg2.anu", false, ResourceLoader.getInstance());
                                } catch (Exception e) {
                                    System.out.println("load anu error!");
                                }
                                cgAnimation = new AnuPlayer(animData, 120, 160);
                                cgAnimation.setAction(0);
                                cgAnimation.setFrame(0);
                                model.state = 0;
                                cgPlayed = true;
                            }
                            break;
                        case 2: // главное меню
                            // model.state drives the menu's timing; the crane switches between
                            // frames 0 and 1, playing each sequence to its last step before
                            // changing.
                            model.state++;
                            if (craneAnim != null) {
                                switch (craneAnim.getFrame()) {
                                    case 0:
                                        if (craneAnim.getStep() < craneAnim.getFrameCount() - 1) {
                                            craneAnim.nextStep();
                                            break;
                                        }
                                        craneAnim.setFrame(1);
                                        break;
                                    case 1:
                                        if (craneAnim.getStep() < craneAnim.getFrameCount() - 1) {
                                            craneAnim.nextStep();
                                            break;
                                        }
                                        craneAnim.setFrame(0);
                                        break;
                                }
                            }
                            break;
                        case 3: // игровая доска
                            // While help is up the board does nothing except count frames for the
                            // blinking prompt.
                            if (showingHelp) {
                                helpFrames++;
                                break;
                            }
                            // The intro overlay also stops the board's logic, not only its
                            // dealing.
                            if (!teachIntro) {
                                // шаги обучения
                                if (teaching && canPlace) {
                                    // The script waits for a key while scrollPending is set. Each
                                    // step that has a hint waits 10 ticks and sets scrollPending,
                                    // keeping teachTimer at 10 when more text remains. Once a
                                    // press hides the hint, 20 more ticks pass and then the step's
                                    // move is made.
                                    if (!scrollPending) {
                                        switch (teachStep) {
                                            case 0:
                                                if (teachHintVisible) {
                                                    if (teachTimer < 10) {
                                                        teachTimer++;
                                                        break;
                                                    }
                                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                                        teachTimer = 10;
                                                        scrollPending = true;
                                                        break;
                                                    }
                                                    scrollPending = true;
                                                    teachTimer = 0;
                                                    break;
                                                }
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                // Step 0 moves the cursor one cell right and turns
                                                // to the next text page. Starting from cell 0 the
                                                // script goes to 1, then 7 after step 1, taps there
                                                // in steps 2 to 5, and moves to 13 and 14 before the
                                                // last tap.
                                                arrowAnim.setFrame(2);
                                                arrowAnim.nextStep();
                                                model.timer++;
                                                model.scrollOffset++;
                                                scrollOffset = 0;
                                                teachStep++;
                                                teachTimer = 0;
                                                teachHintVisible = true;
                                                break;
                                            case 1:
                                                if (teachHintVisible) {
                                                    if (teachTimer < 10) {
                                                        teachTimer++;
                                                        break;
                                                    }
                                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                                        teachTimer = 10;
                                                        scrollPending = true;
                                                        break;
                                                    }
                                                    scrollPending = true;
                                                    teachTimer = 0;
                                                    break;
                                                }
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                model.timer += 6;
                                                model.scrollOffset++;
                                                scrollOffset = 0;
                                                teachStep++;
                                                teachTimer = 0;
                                                teachHintVisible = true;
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                                if (teachHintVisible) {
                                                    if (teachTimer < 10) {
                                                        teachTimer++;
                                                        break;
                                                    }
                                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                                        teachTimer = 10;
                                                        scrollPending = true;
                                                        break;
                                                    }
                                                    scrollPending = true;
                                                    teachTimer = 0;
                                                    break;
                                                }
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                // Steps 2 to 4 tap the cursor cell through
                                                // collecting and turn a page each, so the hint comes
                                                // back for the next step.
                                                collecting = true;
                                                teachStep++;
                                                teachTimer = 0;
                                                model.scrollOffset++;
                                                scrollOffset = 0;
                                                teachHintVisible = true;
                                                break;
                                            case 5:
                                                if (teachHintVisible) {
                                                    if (teachTimer < 10) {
                                                        teachTimer++;
                                                        break;
                                                    }
                                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                                        teachTimer = 10;
                                                        scrollPending = true;
                                                        break;
                                                    }
                                                    scrollPending = true;
                                                    teachTimer = 0;
                                                    break;
                                                }
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                // Step 5 taps without bringing the hint back, so
                                                // steps 6 and 7 only wait 20 ticks each before their
                                                // moves.
                                                collecting = true;
                                                teachStep++;
                                                teachTimer = 0;
                                                model.scrollOffset++;
                                                scrollOffset = 0;
                                                break;
                                            case 6:
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                model.timer += 6;
                                                arrowAnim.setFrame(1);
                                                arrowAnim.nextStep();
                                                teachStep++;
                                                teachTimer = 0;
                                                break;
                                            case 7:
                                                if (teachTimer < 20) {
                                                    teachTimer++;
                                                    break;
                                                }
                                                model.timer++;
                                                // Step 7 brings the hint back so the last tap in
                                                // step 8 waits for its text to be read first.
                                                teachHintVisible = true;
                                                teachStep++;
                                                teachTimer = 0;
                                                break;
                                            case 8:
                                                if (teachHintVisible) {
                                                    if (teachTimer < 10) {
                                                        teachTimer++;
                                                        break;
                                                    }
                                                    if (scrollOffset < model.textLines[model.scrollOffset].length * Fonts.height - model.textHeight) {
                                                        teachTimer = 10;
                                                        scrollPending = true;
                                                        break;
                                                    }
                                                    scrollPending = true;
                                                    teachTimer = 0;
                                                    break;
                                                }
                                                // Step 8 taps without the 20-tick wait and moves the
                                                // script to 9, the finished state that handleInput
                                                // checks.
                                                collecting = true;
                                                teachStep++;
                                                teachTimer = 0;
                                                break;
                                        }
                                    }
                                }

                                if (flashing) {
                                    // A flash lasts 10 ticks, then the flag clears and the flash
                                    // sprite rewinds.
                                    if (model.flashCounter < 10) {
                                        model.flashCounter++;
                                    } else {
                                        flashActive = false;
                                        flashing = false;
                                        flashAnim.resetSequence(0);
                                        model.flashCounter = 0;
                                    }
                                }

                                for (int i = 0; i < model.bubbles.length; i++) {
                                    // Bubbles other than the cursor's are stepped only while
                                    // partway through an animation (step not 0), so they finish
                                    // and then rest; the cursor's bubble is stepped on every tick
                                    // while placement is allowed.
                                    if (model.bubbles[i] != null && i != model.timer && model.bubbles[i].getStep() != 0) {
                                        model.bubbles[i].nextStep();
                                    }
                                }

                                if (model.bubbles[model.timer] != null && canPlace) {
                                    model.bubbles[model.timer].nextStep();
                                }

                                // Counts the bubbles still on the board; zero means the board has
                                // been cleared.
                                int bubbleCount = 0;
                                for (int i = 0; i < 36; i++) {
                                    if (model.bubbles[i] != null) {
                                        bubbleCount++;
                                    }
                                }

                                // Frames 1 and 3 are the exit sequences started by handleInput.
                                // When one ends, the next board is requested and the level rises;
                                // requestScene starts a transition, which stops screen logic, so
                                // this runs once.
                                if (levelEndAnim.getFrame() == 1 || levelEndAnim.getFrame() == 3) {
                                    if (levelEndAnim.getStep() < levelEndAnim.getFrameCount() - 1) {
                                        levelEndAnim.nextStep();
                                    } else {
                                        requestScene((byte) 3);
                                        model.level++;
                                    }
                                }

                                if (model.isBoardIdle()) {
                                    // An empty, idle board is a clear, or in the tutorial the end
                                    // message. It is perfect, frame 2, when the combo equals
                                    // model.perfectCombo, which is set to 0 when each board loads.
                                    if (!levelClear && !levelFail && bubbleCount == 0 && !flashing) {
                                        if (teaching) {
                                            teachBlocked = true;
                                        } else {
                                            levelClear = true;
                                            showHint = true;
                                            if (model.combo == model.perfectCombo) {
                                                levelEndAnim.setFrame(2);
                                                levelEndAnim.nextStep();
                                            } else {
                                                levelEndAnim.setFrame(0);
                                                levelEndAnim.nextStep();
                                            }
                                        }
                                    }

                                    // Checked after the clear test, so a board emptied with the
                                    // last drop counts as cleared rather than failed; otherwise no
                                    // drops left records the score and fails the level.
                                    if (!levelClear && !levelFail && model.drops == 0) {
                                        model.recordScore(model.totalScore);
                                        levelFail = true;
                                        showHint = true;
                                    }

                                    if (!levelClear && !levelFail) {
                                        int clearedCount = 0;
                                        for (int i = 0; i < 36; i++) {
                                            // clearedCount reaches 36 only when every cell has
                                            // been dealt, and only then is placement turned back
                                            // on.
                                            if (model.cleared[i] && ++clearedCount == 36) {
                                                canPlace = true;
                                            }
                                        }
                                    }
                                }

                                if (collecting) {
                                    // On the first tick the cursor cell is tapped; brush and ink
                                    // animate on the first two ticks; on the third a drop is spent
                                    // and the tap ends, so the drop count falls two ticks after
                                    // the tap.
                                    if (flashFrames < 2) {
                                        if (flashFrames == 0) {
                                            model.tapBubble(model.timer);
                                        }
                                        brushAnim.nextStep();
                                        textInkAnim.nextStep();
                                        flashFrames++;
                                    } else {
                                        model.drops--;
                                        collecting = false;
                                        flashFrames = 0;
                                    }
                                }

                                // Runs every tick after any tap, whether or not a tap happened.
                                model.resolveCollisions();

                                // разлёт капель в четыре стороны
                                for (int i = 0; i < 36; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (model.popped[i] && model.droplets[i][j] != null) {
                                            // The droplet's frame gives its direction: 0 up, 1
                                            // right, 2 down, 3 left. Each moves 11 pixels per tick
                                            // and is removed past y 70, x 230, y 250 or x 10,
                                            // which also frees the board for the next tap.
                                            switch (model.droplets[i][j].getFrame()) {
                                                case 0:
                                                    model.droplets[i][j].setPosition(model.droplets[i][j].getX(), model.droplets[i][j].getY() - 11);
                                                    if (model.droplets[i][j].getY() < 70) {
                                                        model.droplets[i][j] = null;
                                                    }
                                                    break;
                                                case 1:
                                                    model.droplets[i][j].setPosition(model.droplets[i][j].getX() + 11, model.droplets[i][j].getY());
                                                    if (model.droplets[i][j].getX() > 230) {
                                                        model.droplets[i][j] = null;
                                                    }
                                                    break;
                                                case 2:
                                                    model.droplets[i][j].setPosition(model.droplets[i][j].getX(), model.droplets[i][j].getY() + 11);
                                                    if (model.droplets[i][j].getY() > 250) {
                                                        model.droplets[i][j] = null;
                                                    }
                                                    break;
                                                case 3:
                                                    model.droplets[i][j].setPosition(model.droplets[i][j].getX() - 11, model.droplets[i][j].getY());
                                                    if (model.droplets[i][j].getX() < 10) {
                                                        model.droplets[i][j] = null;
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 10: // справка
                            // These counters only drive the scroll arrows' bobbing.
                            model.state++;
                            break;
                        case 11: // авторы
                            model.state++;
                            break;
                        case 12: // экран загрузки
                            // The loading screen waits at least 30 ticks before accepting a key,
                            // and keeps counting afterwards for the prompt's blink.
                            if (model.state < 30) {
                                model.state++;
                                break;
                            }
                            loadingDone = true;
                            model.state++;
                            break;
                    }
                }

                if (transitionActive) {
                    // The pattern gets ticks 0 to transitionTotal + 1 before it ends.
                    if (transitionStep <= transitionTotal) {
                        transitionStep++;
                        return;
                    }

                    // An uncovering pass simply ends and clears its geometry.
                    if (transitionReverse) {
                        transitionActive = false;
                        transitionStep = 0;
                        transitionTotal = 0;
                        stripeH = 0;
                        stripeW = 0;
                        stripeHGap = 0;
                        stripeWGap = 0;
                        stripeOffset = 0;
                        return;
                    }

                    // Going from one board straight to the next, the covered screen is held for
                    // extra ticks until model.state reaches 10.
                    if (GameLogic.previousScreen == 3 && GameLogic.lastScreen == 3 && model.state < 10) {
                        model.state++;
                        return;
                    }

                    // With the screen covered, the pending screen is switched in and the same
                    // pattern then plays in reverse to reveal it; a lastScreen of -1 keeps the
                    // current screen.
                    if (GameLogic.lastScreen != -1) {
                        switchScene(GameLogic.lastScreen);
                    }

                    startTransition(pendingScene, true);
                }
            }
        } else {
            // Takes the first tick, before any logic runs.
            GameLogic.ready = true;
        }
    }
}
