package rpg;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    // Input tracking
    static int lastKey;          // last key code pressed
    static boolean keyConsumed;    // true if key was already handled
    static long elapsedTime;
    static int screenWidth;
    static int screenHeight;

    // Shared font
    static final Font font;
    static RpgGame game;
    private static RPGMidlet midlet;
    static Random random;            // general-purpose RNG
    static byte screenState;           // current screen state constant
    static byte tickCounter;           // set to -10 at start-up, compared against 119 on idle ticks
    static byte starPresses;           // counts '*' key presses

    static {
        lastKey = -1000;
        keyConsumed = false;
        screenHeight = 320;
        screenWidth = 240;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        starPresses = 0;
    }

    public GameCanvas(RPGMidlet m) {
        midlet = m;
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Runs once per loop pass with the current lastKey. keyConsumed is set first, so a key pressed
     * during the frame wait below clears it and survives the reset at the end.
     */
    static final void handleKey(int key) {
        keyConsumed = true;

        // Idle tick with no key pending: nothing to do unless the start flag is set or the counter is at most 119
        if (key == -1000 && !RpgGame.justEntered && tickCounter > 119) {
            return;
        }

        // Hardware key remapping
        int keyCode = key;
        if (keyCode == KEY_NUM2) {  // keypad 2 -> up
            keyCode = -1;
        }
        if (keyCode == KEY_NUM4) {          // keypad 4 -> left
            keyCode = -3;
        }
        if (keyCode == KEY_NUM6) {          // keypad 6 -> right
            keyCode = -4;
        }
        if (keyCode == KEY_NUM8) {          // keypad 8 -> down
            keyCode = -2;
        }
        if (keyCode == KEY_NUM3) {          // keypad 3 -> up
            keyCode = -1;
        }
        if (keyCode == KEY_NUM1) {          // keypad 1 -> left
            keyCode = -3;
        }
        if (keyCode == KEY_NUM9) {          // keypad 9 -> right
            keyCode = -4;
        }
        if (keyCode == KEY_NUM7) {          // keypad 7 -> down
            keyCode = -2;
        }
        if (keyCode == KEY_NUM5) {          // keypad 5 -> select
            keyCode = -5;
        }
        if (keyCode == -10) {         // key code -10 -> select
            keyCode = -5;
        }

        switch (screenState) {
            case 1: // Game running — pass to game engine
                try {
                    RpgGame.handleFieldKey(keyCode);
                } catch (Exception _ex) {
                }
                break;

            case 2: // Menu screen — pass to menu handler
                try {
                    RpgGame.handleMenuKey(keyCode);
                } catch (Exception _ex) {
                }
                break;

            case 11: // Title screen — menu navigation
                switch (keyCode) {
                    case -2: // down
                        if (RpgGame.titleChoice < 3) {
                            RpgGame.titleChoice++;
                        }
                        // Continue (1) is skipped when no "xzcSave" store exists. With no save,
                        // down from 0 goes to 2.
                        if (RpgGame.titleChoice == 1 && !hasRecordStore("xzcSave")) {
                            RpgGame.titleChoice++;
                        }
                        break;

                    case -1: // up
                        if (RpgGame.titleChoice > 0) {
                            RpgGame.titleChoice--;
                        }
                        // Going up from 2 with no save skips 1 and lands on 0.
                        if (RpgGame.titleChoice == 1 && !hasRecordStore("xzcSave")) {
                            RpgGame.titleChoice--;
                        }
                        break;

                    case -6: // left soft key
                    case -5: // select
                        try {
                            switch (RpgGame.titleChoice) {
                                case 0: // New Game
                                    startGame();
                                    break;

                                case 1: // Continue
                                    RpgGame.resetGameState();
                                    RpgGame.loadSavedGame();
                                    break;

                                case 2: // Help
                                    screenState = 13;
                                    RpgGame.menuSelection = 0;
                                    RpgGame.listScroll = 0;
                                    break;

                                case 3: // Quit
                                    midlet.notifyDestroyed();
                                    break;
                            }
                        } catch (Exception _ex) {
                        }
                        // Set after every select on the title, whatever the choice was.
                        RpgGame.loadProgress = -2;
                        break;
                }
                break;

            case 12: // Splash screen — any key dismisses
                // Idle passes arrive as -1000, so only a real key press leaves the splash. The raw
                // code is compared, so any key counts.
                if (key != -1000) {
                    screenState = 11;
                }
                break;

            case 13: // Help screen navigation
                switch (keyCode) {
                    case -7: // right sk — back to title
                        screenState = 11;
                        break;

                    case -4: // right — next tab
                        if (RpgGame.menuSelection < 2) {
                            RpgGame.menuSelection++;
                            RpgGame.listScroll = 0;
                        }
                        break;

                    case -3: // left — prev tab
                        if (RpgGame.menuSelection > 0) {
                            RpgGame.menuSelection--;
                            RpgGame.listScroll = 0;
                        }
                        break;

                    case -2: // down — scroll
                        RpgGame.listScroll++;
                        break;

                    case -1: // up — scroll
                        RpgGame.listScroll--;
                        break;
                }
                break;

            case 15: // Load error screen
                switch (keyCode) {
                    case -7: // right sk
                        // The first right soft press while loadProgress is -2 only sets it to -1;
                        // a second one returns to the title. Select sets it back to -2.
                        if (RpgGame.loadProgress == -2) {
                            RpgGame.loadProgress = -1;
                        } else {
                            screenState = 11; // back to title
                        }
                        break;

                    case -6: // left sk
                    case -5: // select
                        RpgGame.loadProgress = -2;
                        break;
                }
                break;
        }

        // Frame delay to limit input processing rate
        waitFrame(200);

        // Only a key still marked consumed is cleared; one that arrived during the wait stays
        // pending for the next pass.
        if (keyConsumed) {
            lastKey = -1000; // clear consumed key
        }
    }

    /**
     * max must be nonzero, or % throws ArithmeticException.
     */
    static final int nextRandom(int max) {
        return Math.abs(random.nextInt() % max);
    }

    // ------------------------------------------------------------
    //  Utility
    // ------------------------------------------------------------

    static final boolean hasRecordStore(String name) {
        String[] stores;
        // A null list means no stores exist, so the answer is false.
        if ((stores = RecordStore.listRecordStores()) != null) {
            for (byte i = 0; i < stores.length; i++) {
                if (stores[i].equals(name)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * elapsedTime holds the time spent repainting. When that already exceeds millis, sleep(0) only
     * yields.
     */
    public static final void waitFrame(int millis) {
        elapsedTime = System.currentTimeMillis();
        RPGMidlet.canvas.repaint();
        RPGMidlet.canvas.serviceRepaints();
        elapsedTime = System.currentTimeMillis() - elapsedTime;

        try {
            if (elapsedTime < millis) {
                Thread.sleep(millis - elapsedTime);
            } else {
                Thread.sleep(0L);
            }
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    /**
     * If loadMap fails, the load error screen (15) is shown with loadProgress -1 and painted once,
     * and any consumed key is dropped.
     */
    static final void startGame() {
        RpgGame.resetGameState();
        try {
            RpgGame.loadMap((byte) 0);
        } catch (Exception _ex) {
            screenState = 15;
            RpgGame.loadProgress = -1;
            waitFrame(50);
            if (keyConsumed) {
                lastKey = -1000;
            }
        }
    }

    // Input callbacks
    protected final void keyPressed(int key) {
        // Marks a new key as pending for handleKey. Key code 42 ('*') is also counted. The key is
        // marked unconsumed first, so a loop pass that picks it up always clears it afterwards.
        keyConsumed = false;
        lastKey = key;
        if (key == KEY_STAR) {
            starPresses++;
        }
    }

    protected final void keyReleased(int key) {
    }

    /**
     * Treated like a fresh press so held keys keep acting, but it does not count '*' presses.
     */
    protected final void keyRepeated(int key) {
        keyConsumed = false;
        lastKey = key;
    }

    // Canvas paint() override
    protected final synchronized void paint(Graphics g) {
        g.setFont(font);
        try {
            switch (screenState) {
                case 1: // Game
                    RpgGame.drawScreen(g);
                    break;
                case 2: // Menu
                    RpgGame.drawBattle(g);
                    break;
                case 11: // Title screen
                    RpgGame.drawTitle(g);
                    break;
                case 12: // Splash screen
                    RpgGame.drawSplash(g);
                    break;
                case 13: // Help screen
                    RpgGame.drawHelp(g);
                    break;
                case 14: // Loading screen
                    RpgGame.drawLoading(g);
                    break;
                case 15: // Load error screen
                    RpgGame.drawLoadError(g);
                    break;
            }

            if (RpgGame.fadeStep > 0) {
                RpgGame.drawScanlines(g);
            }
        } catch (Exception _ex) {
        }
    }

    // Runnable entry point
    public final void run() {
        // Starts on the splash (12) with the first title entry selected and one 500 ms frame.
        // After that the key loop runs for good and ends only if an exception escapes.
        try {
            game = new RpgGame();
            RpgGame.initCanvas(this);
            tickCounter = -10;
            screenState = 12;
            RpgGame.titleChoice = 0;
            waitFrame(500);

            while (true) {
                handleKey(lastKey);
            }
        } catch (Exception _ex) {
            _ex.printStackTrace();
            return;
        }
    }
}
