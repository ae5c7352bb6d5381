/*
 * Runs the game on one full-screen MIDP canvas: menu screens, asset loading, a side-scrolling
 * flight scored by distance, and a ten-entry high-score table. startGameThread starts a worker
 * that calls loadAssets once and then loops, passing the last key from keyPressed to processKey,
 * stepping updateMenuTransition or updateFlight through updateGame, and repainting. paint picks
 * the loading view, the logo, the menus, the splash screen or the flight from loadingScreen,
 * logoImage and screenId. Most state sits in static fields shared by the key callbacks, the worker
 * and paint. The flyer is a chain of four points in 8.8 fixed point, and scores are hundredths
 * derived from distanceTravelled.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SeagullCanvas extends Canvas {

    /**
     * Runnable that sends the top score; drawMainMenu creates and starts it the first time the
     * sending screen is painted.
     */
    private HttpRequestThread requestThread;
    private Thread sendThread;
    /**
     * Set once the upload thread has started, so later frames of the sending screen do not start
     * another one.
     */
    public boolean sendStarted = false;
    /**
     * Ticks spent in phase 1; flightIndex steps down on every third one.
     */
    public int animTimer = 0;
    /**
     * While true, any flight key turns the page (introIndex) instead of playing, the start
     * countdown is frozen, and drawGameplay draws the page over a full-screen backdrop.
     */
    public static boolean introPlaying = true;
    /**
     * Sprite id of the intro page being shown; loadAssets and a new record both set it to 90.
     */
    public static int introIndex = 0;
    /**
     * 0 when idle; the start methods below set 1 (drop), 2 (slide), 3 (rise) and 4 (exit), and
     * updateMenuTransition advances whichever is set.
     */
    public static int transitionState = 0;
    /**
     * Tick count inside the running transition, compared against fixed thresholds by
     * updateMenuTransition.
     */
    public static int transitionStep = 0;
    public static int sparkleTimer = 0;
    public static int sparkleOffset = 0;
    public static boolean warningShown = false;
    /**
     * Screen to install when the running slide or exit transition completes; a null target at the
     * end of a slide opens the splash screen (screenId 3) instead of a menu.
     */
    public static Menu pendingScreen;
    /**
     * Cleared by every transition start, so menu contents and soft-key panels are not drawn until
     * the incoming screen is in place.
     */
    public static boolean screenVisible = true;
    public static int panelOffsetX = 320;
    public static int panelOffsetY = 0;
    public static int panelSpan = 0;
    /**
     * Makes the first letter key after name entry opens clear the loaded name, so typing replaces
     * it instead of appending.
     */
    public static boolean inputReset = true;
    /**
     * Reset to 0 when the flyer touches an item and climbs back by 2 per flight tick until it
     * reaches 20.
     */
    public static int recoveryTimer = 20;
    /**
     * Entries have the form name;bonus;medal;count as built by submitScore; only the first ten
     * slots are read or written, and insertHighScore keeps them in step with highScores.
     */
    public static String[] highScoreNames = {"", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Scores in hundredths, sorted from highest; formatScore turns 1234 into 12.34.
     */
    public static int[] highScores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Text edited with the digit keys on the intro screen; applyDigitKey never shortens it below
     * two characters, so the two starting characters stay.
     */
    public static String enteredName = "06";
    public static String lastSavedName = "";
    /**
     * Cleared, and lastSavedName set, when a score lands at rank 0; together they decide whether
     * the high-score screen offers sending for the current player name.
     */
    public static boolean noNameSaved = true;
    /**
     * Best table position of the current player, 11 meaning none; submitScore only lowers it, and
     * committing a name rescans the table for it.
     */
    public static int bestRank = 11;
    public static boolean scoreRecorded = false;
    public static boolean firstLaunch = true;
    public static boolean showTutorial = true;
    /**
     * Set when the canvas is hidden, which pauses updateGame; the next key press restarts the
     * music and clears it, and that key does nothing else.
     */
    public static boolean soundMuted = false;
    public int cursorY;
    public int cursorOffsetX;
    public static Image splashImage;
    /**
     * X position of the scrolling text on the splash screen, moved 3 pixels left on each paint.
     */
    public static int marqueeX = 0;
    public static String playerName = "";
    /**
     * Cursors stepped by the down keys in sceneMode 2 to 5; each wraps from 0 back to 2.
     */
    public static int soundCursor = 0;
    public static int musicCursor = 0;
    public static int volumeCursor = 0;
    public static int effectCursor = 0;
    /**
     * While true, paint shows the black loading view, and once assetsLoaded is set also the
     * animated logo and progress sprites.
     */
    public static boolean loadingScreen = true;
    /**
     * 0 for normal menus, 1 while editing the player name, and 2 to 5 for sub-modes in which left
     * and right swap 2 with 3 and 4 with 5, down moves a cursor and forwardKey drops keys.
     */
    public static int sceneMode = 0;
    public static Image logoImage;
    /**
     * Start of the logo display; loadAssets keeps the logo up until 4000 ms have passed since this
     * time.
     */
    public static long loadStartTime;
    /**
     * Shown on the result screen: bonusCount comes from the launch and medalLevel from the score
     * in submitScore.
     */
    public static int bonusCount = 0;
    public static int medalLevel = 0;
    public static int medalCount = 0;
    /**
     * AssetLoader sprite ids drawn in the left and right bottom soft-key panels; -1 leaves that
     * panel out.
     */
    public static int leftLabelId;
    public static int rightLabelId;
    public static String textType = "";
    /**
     * Selects what paint and updateGame handle: 0 menus, 1 flight, 3 splash screen.
     */
    public static int screenId = 0;
    /**
     * Filled by initTrigTables with twenty evenly spaced positions; the first is 998, as traced
     * there.
     */
    public static int[] distanceMarks;
    public static Menu currentScreen;
    /**
     * Rows of the list font that fit in 187 pixels, plus one; it reads TextListMenu.font while
     * this class initializes.
     */
    public static final int pageRows = 187 / TextListMenu.font.getHeight() + 1;
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Hand-off from keyPressed to the game thread, which passes it to processKey once per frame
     * and stores the returned 0; only the last press between two frames is seen.
     */
    public static int lastKey = 0;
    public static int frameCounter = 0;
    public int startOffset;
    public int[] bubbleOffsets;
    public int[] bubbleSizes;
    public int[] bubbleSpeeds;
    /**
     * Five splash slots: 0 for the front point, 1 for the rear point, 2 to 4 for the three pieces.
     * Timers are decremented only while above 1, so each slot fires once until resetLevel zeroes
     * it.
     */
    public int[] splashX;
    public int[] splashY;
    public int[] splashTimers;
    /**
     * Camera offset added to the horizontal scroll; drawGameplay eases it toward targetHorizon and
     * swing timing nudges it by 4 or 8.
     */
    public static int horizonOffset = -20;
    public static int targetHorizon = 0;
    public static int waveBob = 0;
    public static int waveBase = 0;
    /**
     * Nine collectible items in world pixels; state 2 is an untouched bottle, 1 a collected one
     * drawn as a balloon rising 5 pixels per paint, 0 none.
     */
    public static int[] itemX = new int[9];
    public static int[] itemY = new int[9];
    public static int[] itemState = new int[9];
    public static int[] cloudRadii = new int[32];
    /**
     * Flight phase: 0 waits on the countdown, then 3 (swing timing), 1 (sweeping flightIndex), 8
     * (run to launch) and 2 (free flight); 4 is the fall after running past the ramp, 6 the plunge
     * into the water, 7 the sinking and end screen, 9 slows to a stop and 10 is stopped; 5 is
     * reached from phase 1 and handled together with 3 and 1.
     */
    public static int gamePhase = 0;
    /**
     * Countdown in ticks; in phase 0 it runs only on even frames, and it is frozen while
     * introPlaying.
     */
    public static int phaseCountdown = 0;
    /**
     * World X of the buoy marking the distance of the best score, recomputed by submitScore and
     * when a flight starts.
     */
    public static int progressMarkerX = 1500;
    /**
     * Index into windTable; starts at 24 and in phase 1 moves down one step every third tick,
     * stopping at 1.
     */
    public static int flightIndex = 24;
    /**
     * 64 points of a radius-34 circle filled by initTrigTables.
     */
    public static int[] cosTable;
    public static int[] sinTable;
    /**
     * Thirty-two wind values rising from -4 to 4 and falling back, read at launch through
     * flightIndex.
     */
    public static final int[] windTable = {-4, -3, -3, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 3, 3, 2, 2, 1, 1, 0,
            0, -1, -1, -2, -2, -3, -3};
    /**
     * Only moves toward zero: drawGameplay increments it while negative.
     */
    public int drift;
    public Image[][] menuImageSets;
    /**
     * seagullImages[0] holds nine flyer frames, three per flyer choice; seagullIndex * 3 +
     * animFrame picks one.
     */
    public Image[][] seagullImages;
    public Image[] pieceImages;
    /**
     * Angle of the front link in degrees minus 180: positive when the front point is below point
     * 1, negative when above; a level chain gives -5, from the angle 175 traced in initTrigTables.
     */
    public static int tiltAngle;
    /**
     * For chain links of length 20, 18 and 25: indexed by the vertical offset between two points
     * plus the length, each entry holds an angle in degrees (slopeAngles) or the matching
     * horizontal step (slopeSteps) that keeps the link near its length.
     */
    public static int[] slopeAngles;
    public static int[] slopeAnglesB;
    public static int[] slopeAnglesC;
    public static int[] slopeSteps;
    public static int[] slopeStepsB;
    public static int[] slopeStepsC;
    /**
     * Power as drawn on the bar; updateFlight moves it toward power by at most 7 up or 4 down per
     * tick.
     */
    private int displayedPower;
    /**
     * Swing presses clamp it to 0..256; presses and bottles add to it, flight and the gull
     * obstacle take it away.
     */
    private int power;
    /**
     * Pixel positions of the four chain points, front first; the flyer sprite is drawn at point 2
     * and collisions test point 2.
     */
    private int[] segmentX;
    private int[] segmentY;
    // Positions in 8.8 fixed point
    private int[] segmentXFixed;
    private int[] segmentYFixed;
    /**
     * Three loose pieces: X in 8.8 fixed point, Y in plain pixels; state 1 moving, 2 about to
     * stop, 3 falling, 4 stopped, 5 sunk.
     */
    public int[] pieceX;
    public int[] pieceY;
    public int[] pieceState;
    public int[] pieceVelocity;
    /**
     * Consecutive ticks of a steep dive below speed 5120; speed is added only once it passes 3.
     */
    public int stallCounter;
    /**
     * Negative after a launch with tailwind; while negative it freezes wingTilt and the speed
     * rules, and it climbs back by one per tick.
     */
    public static int turbulence = 0;
    /**
     * Swing counter in phase 3, advanced by 32 per tick; 256 is one full swing.
     */
    public static int swingPhase = 0;
    /**
     * Distance in 8.8 fixed point; 189440 (740 pixels) is where scoring starts, and each further
     * 5000 is one whole unit.
     */
    private int distanceTravelled;
    /**
     * Horizontal speed in 8.8 fixed point per tick; 1024 is 4 pixels per tick.
     */
    private int scrollSpeed;
    /**
     * Vertical speed of the front point in 8.8 fixed point, positive downward; it accumulates
     * tiltSpeed each tick.
     */
    private int wingTilt;
    private int tiltSpeed;
    /**
     * Set and cleared by key events and read by the update code; every transition start clears
     * both so a key held through a screen change stops acting.
     */
    private static boolean upHeld = false;
    private static int upHoldFrames = 0;
    private static boolean downHeld = false;
    private static int downHoldFrames = 0;
    /**
     * Cleared to end the game loop, after which the worker calls destroyApp.
     */
    public static boolean gameRunning = true;
    public static GameMidlet midlet;
    private Thread gameLoopThread;
    /**
     * Ticks left before the cycling multi-tap letter is committed; each letter key sets it to 15.
     */
    public static int inputTimer = 0;
    /**
     * Committed letters of the player name (the timed commit stops at four); pendingChar is the
     * letter still cycling under the last key.
     */
    public static String enteredCode = "";
    public static String pendingChar = "";
    public static int lastDigitKey = 0;
    public static int tapCount = 0;
    /**
     * Parallel to keyLetters: the key at each index cycles through the letters at the same index.
     */
    public static int[] digitKeyCodes = {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6,
            Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9};
    public static String[] keyLetters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    public int backgroundColor;
    public boolean assetsLoaded;
    /**
     * The single gull obstacle, relocated ahead of the flyer instead of creating new ones.
     */
    public SeagullObstacle seagullObstacle;
    public int[] iconOffsetX;
    public int[] iconOffsetY;
    public int[] pieceOffsetX;
    public int[] pieceOffsetY;
    public int[] seagullOffsetX;
    public int[] seagullOffsetY;
    public int birdFrame;
    public int animFrame;
    public int centerX;
    public int menuTopY;
    public int logoX;
    public int logoY;
    /**
     * Maps birdFrame 0..3 to pieceImages 0, 1, 2, 1 so the wings go up and back down.
     */
    public byte[] flapSequence;
    public int seagullIndex;
    public byte loadingFrame;
    public byte bobFrame;
    public byte bobDirection;
    public byte wingFrame;
    public Image weightImage;
    public Image[] rampTiles;
    public Image[] seagullFrames;
    public Image bottleImage;
    public Image balloonImage;
    public Image frameImage;
    public Image[] splashFrames;
    public Image[] buoyImages;
    public Image[] cursorImages;
    public byte buoyFrame;
    public byte cursorFrame;
    public boolean splashActive;
    public byte shipFrame;
    public byte splashIndex;
    public int[] bobOffsetX;
    public int[] bobOffsetY;
    public int bobBaseY;
    public int bobBaseX;
    public int[] splashOffsetX;
    public int[] splashOffsetY;
    public int rampY;
    public byte seagullAnimFrame;
    public int[] seagullDx;
    public int[] seagullDy;
    public Image[] arrowImages;
    public Image[] skyImages;
    public Image[] cityImages;
    public Image menuBackground;
    public Image leorysImage;
    public Image[] paperImages;
    public Image[] partImages;
    public int boatY;
    public int skyY;
    public int buildingY2;
    public int cityY;
    public int buildingY;
    public int cityCount;
    public int cityStartX;
    public int buildingX;
    public int buildingX2;
    public int boatX2;
    public int boatX;
    /**
     * Sine of 0 to 90 whole degrees scaled so 90 degrees gives 1 << 20; callers multiply by a
     * length and shift right by 20. Example: entry 30 is 524288, so 524288 * 20 >> 20 gives 10.
     */
    private static final int[] sineQuarterTable = {0, 18300, 36595, 54878, 73145, 91389, 109606, 127789, 145934,
            164033, 182083, 200078, 218011, 235878, 253673, 271391, 289027, 306574, 324028, 341383, 358634, 375776,
            392803, 409711, 426494, 443147, 459665, 476044, 492277, 508360, 524288, 540057, 555661, 571095, 586356,
            601438, 616338, 631049, 645568, 659890, 674012, 687928, 701634, 715127, 728402, 741455, 754282, 766880,
            779244, 791370, 803256, 814897, 826289, 837430, 848316, 858943, 869309, 879410, 889243, 898805, 908093,
            917105, 925838, 934288, 942454, 950333, 957922, 965219, 972223, 978930, 985339, 991448, 997255, 1002758,
            1007956, 1012847, 1017429, 1021701, 1025662, 1029311, 1032646, 1035666, 1038371, 1040760, 1042832,
            1044586, 1046022, 1047139, 1047937, 1048416, 1048576};
    public static Menu mainMenu;
    public static Menu newGameMenu;
    public static Menu optionsMenu;
    public static Menu creditsMenu;
    public static Menu highScoreMenu;
    public static Menu resultMenu;
    public static Menu sendInfoMenu;
    public static Menu introScreen;
    public static Menu sentMenu;
    public static Menu notSentMenu;
    public static Menu sendingMenu;
    public static Menu adMenu;
    public static MenuItem backButton;
    public static MenuItem optionsButton;
    public static MenuItem startButton;
    public static MenuItem creditsButton;
    public static MenuItem highScoresButton;
    public static MenuItem soundToggle;
    public static MenuItem adButton;
    public static MenuItem nameButton;
    public static MenuItem flyerButton;
    public static MenuItem helpButton;
    public static MenuItem flyButton;

    /**
     * Starts transition state 1 with full panel span and the panel offset 240 down.
     */
    private static void startDropTransition() {
        transitionStep = 0;
        panelSpan = 160;
        panelOffsetY = 240;
        panelOffsetX = 0;
        screenVisible = false;
        transitionState = 1;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Same setup as the drop but state 3 with the panel offset -240.
     */
    private static void startRiseTransition() {
        transitionStep = 0;
        panelSpan = 160;
        panelOffsetY = -240;
        panelOffsetX = 0;
        screenVisible = false;
        transitionState = 3;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Starts the outgoing slide (state 2); on completion updateMenuTransition installs
     * pendingScreen and starts a rise, or opens the splash screen if pendingScreen is null.
     */
    private static void startSlideTransition() {
        transitionStep = 0;
        panelSpan = 0;
        panelOffsetY = 0;
        panelOffsetX = 320;
        screenVisible = false;
        transitionState = 2;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Starts the outgoing exit (state 4); on completion a pending newGameMenu starts a flight,
     * mainMenu drops in and any other screen rises in.
     */
    public static void startExitTransition() {
        transitionStep = 0;
        panelSpan = 0;
        panelOffsetY = 0;
        panelOffsetX = 320;
        screenVisible = false;
        transitionState = 4;
        upHeld = false;
        downHeld = false;
    }

    private static void resetEnteredName() {
        enteredName = "06";
    }

    /**
     * Appends the digit for KEY_NUM0..KEY_NUM9 while the text is under 10 characters; any other
     * key deletes the last character if more than two remain. Example: "06" with KEY_NUM3 gives
     * "063", a non-digit key then gives "06" again, and a further one leaves it unchanged.
     */
    private static String applyDigitKey(int key, String text) {
        String digit = "";
        if (key == Canvas.KEY_NUM1) {
            digit = "1";
        } else if (key == Canvas.KEY_NUM2) {
            digit = "2";
        } else if (key == Canvas.KEY_NUM3) {
            digit = "3";
        } else if (key == Canvas.KEY_NUM4) {
            digit = "4";
        } else if (key == Canvas.KEY_NUM5) {
            digit = "5";
        } else if (key == Canvas.KEY_NUM6) {
            digit = "6";
        } else if (key == Canvas.KEY_NUM7) {
            digit = "7";
        } else if (key == Canvas.KEY_NUM8) {
            digit = "8";
        } else if (key == Canvas.KEY_NUM9) {
            digit = "9";
        } else if (key == Canvas.KEY_NUM0) {
            digit = "0";
        }
        // The empty literal and the assigned digit literals are interned constants, so this
        // reference test does tell a digit from no digit.
        if (digit == "") {
            if (text.length() > 2) {
                text = text.substring(0, text.length() - 1);
            }
        } else if (text.length() < 10) {
            text = text + digit;
        }
        return text;
    }

    /**
     * Returns the first rank whose stored score is strictly lower, so a tie goes below the
     * existing entry; 10 means no place. Example: with 500, 300 and then zeros, 300 gets rank 2
     * and 400 gets rank 1.
     */
    private static int findScoreRank(int score) {
        for (int rank = 0; rank < 10; rank++) {
            if (score > highScores[rank]) {
                return rank;
            }
        }
        return 10;
    }

    /**
     * Shifts entries from the new rank down by one, dropping the tenth, and writes the score and
     * entry; a returned 10 leaves the table untouched.
     */
    private static int insertHighScore(int score, String entry) {
        int rank;
        if ((rank = findScoreRank(score)) < 10) {
            // Copying runs from the bottom up so each entry moves before it is overwritten.
            for (int slot = 9; slot > rank; slot--) {
                highScores[slot] = highScores[slot - 1];
                highScoreNames[slot] = highScoreNames[slot - 1];
            }
            highScores[rank] = score;
            highScoreNames[rank] = entry;
        }
        return rank;
    }

    private static void resetNameEntry() {
        inputTimer = 0;
        enteredCode = "";
        pendingChar = "";
        lastDigitKey = 0;
        tapCount = 0;
    }

    /**
     * Called once per menu tick while sceneMode is 1: counts inputTimer down, and once it is
     * already 0 moves the pending letter into enteredCode if fewer than four are committed.
     * lastDigitKey becomes -1 so the next press of the same key starts a new letter instead of
     * cycling. Returns the text to display.
     */
    private static String tickNameEntry() {
        if (inputTimer == 0) {
            if (pendingChar != "_" && enteredCode.length() < 4) {
                enteredCode = enteredCode + pendingChar;
                pendingChar = "";
                tapCount = 0;
                lastDigitKey = -1;
            }
        } else {
            inputTimer--;
        }
        return enteredCode + pendingChar;
    }

    /**
     * Removes the pending letter if there is one, otherwise the last committed character; on an
     * empty name the copy loop runs zero times and it stays empty.
     */
    private static String deleteNameChar() {
        if (pendingChar.length() > 0) {
            pendingChar = "";
        } else {
            String shortened = "";
            for (int pos = 0; pos < enteredCode.length() - 1; pos++) {
                shortened = shortened + String.valueOf(enteredCode.charAt(pos));
            }
            enteredCode = shortened;
        }
        tapCount = 0;
        lastDigitKey = -1;
        return enteredCode + pendingChar;
    }

    /**
     * Appends the still-cycling letter and returns the name; called when the player confirms.
     */
    private static String commitEnteredName() {
        if (pendingChar != "_") {
            enteredCode = enteredCode + pendingChar;
        }
        return enteredCode;
    }

    /**
     * Loads an existing name for editing: it becomes the committed text with no pending letter.
     */
    private static void setEnteredName(String name) {
        if (name.length() < 5) {
            pendingChar = "";
        } else {
            pendingChar = "";
        }
        enteredCode = name;
    }

    /**
     * Multi-tap letter entry. A key outside digitKeyCodes only matters if it is -8, which deletes.
     * The same key again advances tapCount through its letters; a different key first commits the
     * pending letter (if fewer than four are committed) and starts at its own first letter.
     * Example: KEY_NUM2 three times shows A, B, C, a fourth gives A since 3 % 3 is 0, then
     * KEY_NUM3 commits A and shows D. Both paths restart the 15-tick timer.
     */
    private static String cycleLetterKey(int key) {
        if (inputReset) {
            enteredCode = "";
            pendingChar = "";
            inputReset = false;
        }
        int keyIndex;
        // Linear search; keyIndex ends equal to the array length for keys without letters, which
        // includes KEY_NUM1 and KEY_NUM0.
        for (keyIndex = 0; keyIndex < digitKeyCodes.length && key != digitKeyCodes[keyIndex]; keyIndex++) {}
        if (keyIndex == digitKeyCodes.length) {
            if (key == -8) {
                deleteNameChar();
            }
            return enteredCode + pendingChar;
        }
        if (lastDigitKey == key) {
            tapCount++;
            pendingChar = String.valueOf(keyLetters[keyIndex].charAt(tapCount % keyLetters[keyIndex].length()));
            inputTimer = 15;
            lastDigitKey = key;
        } else {
            tapCount = 0;
            if (pendingChar != "_" && enteredCode.length() < 4) {
                enteredCode = enteredCode + pendingChar;
            }
            pendingChar = String.valueOf(keyLetters[keyIndex].charAt(tapCount % keyLetters[keyIndex].length()));
            inputTimer = 15;
            lastDigitKey = key;
        }
        return enteredCode + pendingChar;
    }

    /**
     * Sets the default layout and a fresh chain before any assets exist; menu images load here and
     * a failure is swallowed so the canvas is still created.
     */
    public SeagullCanvas(GameMidlet gameMidlet) {
        cursorY = 122;
        cursorOffsetX = 10;
        new Random(System.currentTimeMillis());
        // Precedence makes this (randomBelow(120) + 240) >> 2, a value from 60 to 89.
        startOffset = randomBelow(120) + 240 >> 2;
        bubbleOffsets = new int[]{};
        bubbleSizes = new int[]{};
        bubbleSpeeds = new int[]{-(randomBelow(16) + 16), -(randomBelow(32) + 32), -(randomBelow(64) + 64),
                -(randomBelow(32) + 32), -(randomBelow(64) + 64)};
        splashX = new int[5];
        splashY = new int[5];
        splashTimers = new int[5];
        drift = 0;
        displayedPower = 0;
        power = 0;
        segmentX = new int[]{83, 63, 45, 20};
        segmentY = new int[]{160, 160, 160, 160};
        // These are segmentX and segmentY shifted left by 8: 83 << 8 is 21248 and 160 << 8 is
        // 40960.
        segmentXFixed = new int[]{21248, 16128, 11520, 5120};
        segmentYFixed = new int[]{40960, 40960, 40960, 40960};
        // Precedence again: (83 - 12) << 8 is 18176, so piece X starts in 8.8 fixed point while
        // pieceY stays in pixels.
        pieceX = new int[]{segmentX[0] - 12 << 8, segmentX[0] - 40 << 8, segmentX[0] - 69 << 8};
        pieceY = new int[]{144, 145, 142};
        pieceState = new int[]{0, 0, 0};
        pieceVelocity = new int[]{0, 0, 0};
        stallCounter = 0;
        distanceTravelled = 5120;
        scrollSpeed = 1024;
        wingTilt = 0;
        tiltSpeed = 50;
        backgroundColor = 15592677;
        assetsLoaded = false;
        seagullObstacle = new SeagullObstacle();
        iconOffsetX = new int[]{0, 0};
        iconOffsetY = new int[]{0, 0};
        pieceOffsetX = new int[]{0, 0, 0, 4, 4, 0, 0, 0, 20, 20, 20};
        pieceOffsetY = new int[]{0, 0, 0, -8, 12, 0, 0, 0, 40, 40, 40};
        seagullOffsetX = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10};
        seagullOffsetY = new int[]{8, 9, 10, 8, 9, 10, 8, 9, 10};
        birdFrame = 0;
        animFrame = 0;
        centerX = 60;
        menuTopY = 185;
        logoX = 92;
        logoY = 150;
        flapSequence = new byte[]{0, 1, 2, 1};
        seagullIndex = 0;
        loadingFrame = 0;
        bobFrame = 0;
        bobDirection = 1;
        wingFrame = 0;
        buoyFrame = 0;
        cursorFrame = 0;
        splashActive = false;
        shipFrame = 0;
        splashIndex = 0;
        bobOffsetX = new int[]{8, 4, 0};
        bobOffsetY = new int[]{4, 2, 0};
        bobBaseY = 7;
        bobBaseX = -5;
        splashOffsetX = new int[]{0, 2, 4, 6, 8, 10, 12};
        splashOffsetY = new int[]{0, -4, -8, -10, -8, -4, 0};
        rampY = 167;
        seagullAnimFrame = 0;
        seagullDx = new int[]{0, 0, 0, 0, 2, 4};
        seagullDy = new int[]{0, -2, 0, 0, 4, 8};
        boatY = 135;
        skyY = -47;
        buildingY2 = 55;
        cityY = 105;
        buildingY = 90;
        cityCount = 10;
        cityStartX = 0;
        buildingX = 150;
        buildingX2 = 0;
        boatX2 = 150;
        boatX = 70;
        setFullScreenMode(true);
        midlet = gameMidlet;
        try {
            loadMenuImages();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the menu artwork in a fixed order; the first image that fails aborts the rest, leaving
     * later arrays partly filled with null.
     */
    private void loadMenuImages() {
        try {
            pieceImages = new Image[11];
            menuBackground = Image.createImage("/menu/tlomenu.png");
            arrowImages = new Image[4];
            arrowImages[0] = Image.createImage("/menu/strzalkadol.png");
            arrowImages[1] = Image.createImage("/menu/strzalkagora.png");
            arrowImages[2] = Image.createImage("/menu/strzalkal.png");
            arrowImages[3] = Image.createImage("/menu/strzalkap.png");
            paperImages = new Image[9];
            paperImages[0] = Image.createImage("/menu/papirus.png");
            paperImages[1] = Image.createImage("/menu/papirus1.png");
            paperImages[2] = Image.createImage("/menu/papirus2.png");
            paperImages[3] = Image.createImage("/menu/papirus3.png");
            paperImages[4] = Image.createImage("/menu/papirus4.png");
            paperImages[5] = Image.createImage("/menu/papirus5.png");
            paperImages[6] = Image.createImage("/menu/papirus6.png");
            paperImages[7] = Image.createImage("/menu/papirus7.png");
            paperImages[8] = Image.createImage("/menu/papirus8.png");
            partImages = new Image[2];
            partImages[0] = Image.createImage("/czesci.png");
            partImages[1] = Image.createImage("/czesci1.png");
            // pieceImages 0 to 6 are flight sprites and 7 to 10 the logo with the three overlays
            // animated by drawLoadingScreen.
            String[] piecePaths = {"/lot.png", "/lot1.png", "/lot2.png", "/lot3.png", "/lot4.png", "/lot5.png", "/lot6.png",
                    "/menu/logo.png", "/menu/logo1.png", "/menu/logo2.png", "/menu/logo3.png"};
            for (int index = 0; index < 11; index++) {
                pieceImages[index] = Image.createImage(piecePaths[index]);
            }
            String[] cursorPaths = {"/menu/kursor.png", "/menu/kursor1.png", "/menu/kursor2.png"};
            cursorImages = new Image[3];
            for (int index = 0; index < 3; index++) {
                cursorImages[index] = Image.createImage(cursorPaths[index]);
            }
            leorysImage = Image.createImage("/menu/leorys.png");
            System.out.println("init canvas ok");
        } catch (Exception e) {
        }
    }

    /**
     * Builds lookup tables so the flight needs no trigonometry per tick. For each link length it
     * sweeps angles 90 up to 179 and then 270 down to 180, turning each angle into a
     * vertical-offset index and a horizontal step. Example for length 20: angle 175 has sine
     * 91389, and 91389 * 20 >> 20 is 1, giving index 20; its step is -20, so a level link puts the
     * next point 20 pixels behind.
     */
    private static void initTrigTables() {
        slopeAngles = new int[40];
        slopeAnglesB = new int[36];
        slopeAnglesC = new int[50];
        slopeSteps = new int[40];
        slopeStepsB = new int[36];
        slopeStepsC = new int[50];
        for (int angle = 90; angle < 180; angle++) {
            int step = cosDegrees(angle) * 20 >> 20;
            int index = (sinDegrees(angle) * 20 >> 20) + 20 - 1;
            // Only the first angle reaching an index is kept, so the sweep order decides shared
            // indexes; index 0 is never written because of the index > 0 test.
            if (index > 0 && slopeAngles[index] == 0) {
                slopeAngles[index] = angle;
                slopeSteps[index] = step;
            }
            int stepB = cosDegrees(angle) * 18 >> 20;
            int indexB = (sinDegrees(angle) * 18 >> 20) + 18 - 1;
            if (indexB > 0 && slopeAnglesB[indexB] == 0) {
                slopeAnglesB[indexB] = angle;
                slopeStepsB[indexB] = stepB;
            }
            int stepC = cosDegrees(angle) * 25 >> 20;
            int indexC = (sinDegrees(angle) * 25 >> 20) + 25 - 1;
            if (indexC > 0 && slopeAnglesC[indexC] == 0) {
                slopeAnglesC[indexC] = angle;
                slopeStepsC[indexC] = stepC;
            }
        }
        for (int angle = 270; angle >= 180; angle--) {
            int step = cosDegrees(angle) * 20 >> 20;
            int index = (sinDegrees(angle) * 20 >> 20) + 20 - 1;
            if (index > 0 && slopeAngles[index] == 0) {
                slopeAngles[index] = angle;
                slopeSteps[index] = step;
            }
            int stepB = cosDegrees(angle) * 18 >> 20;
            int indexB = (sinDegrees(angle) * 18 >> 20) + 18 - 1;
            if (indexB > 0 && slopeAnglesB[indexB] == 0) {
                slopeAnglesB[indexB] = angle;
                slopeStepsB[indexB] = stepB;
            }
            int stepC = cosDegrees(angle) * 25 >> 20;
            int indexC = (sinDegrees(angle) * 25 >> 20) + 25 - 1;
            if (indexC > 0 && slopeAnglesC[indexC] == 0) {
                slopeAnglesC[indexC] = angle;
                slopeStepsC[indexC] = stepC;
            }
        }
        // 64 points on a radius-34 circle: indices 0..32 map linearly to angles 450 down to 270,
        // and 33..63 mirror back the same way, so 31 and 33 match.
        cosTable = new int[64];
        sinTable = new int[64];
        for (int index = 0; index < 64; index++) {
            int angle = 450 - 180 * (index > 32 ? 64 - index : index) / 32;
            int cos = cosDegrees(angle) * 34 >> 20;
            int sin = sinDegrees(angle) * 34 >> 20;
            cosTable[index] = cos;
            sinTable[index] = sin;
        }
        // 32 values of 17 plus 35 times the sine over one full turn: index 8 is 90 degrees and
        // gives 52, index 24 is 270 degrees and gives -18.
        for (int index = 0; index < 32; index++) {
            cloudRadii[index] = (sinDegrees(index * 360 / 32) * 35 >> 20) + 17;
        }
        // Each mark is (i + 1) * 50000 in fixed point turned into pixels, plus 803; for i = 0 that
        // is 195 + 803 = 998.
        distanceMarks = new int[20];
        for (int index = 0; index < 20; index++) {
            distanceMarks[index] = ((index + 1) * 5000 * 10 >> 8) + 740 + 20 + 18 + 25;
        }
    }

    /**
     * Uses the absolute value of nextInt modulo bound, so results normally lie in 0..bound-1;
     * negating Integer.MIN_VALUE with ~value + 1 gives the same value back, and in that one case
     * the result is negative.
     */
    public static int randomBelow(int bound) {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = ~value + 1;
        }
        return value % bound;
    }

    /**
     * Draws the two soft-key panels along the bottom 20 pixels, the left one 64 wide at x 0 and
     * the right one from x 176, each built from paper tiles with its label sprite centred. Anchor
     * 20 is TOP | LEFT.
     */
    private void drawBottomPanels(Graphics graphics) {
        int labelOffset = AssetLoader.imageHeights[0] + 2;
        graphics.setColor(7061963);
        if (leftLabelId != -1) {
            // The clip keeps the left filler tiles inside 64 by 20 before the edge piece at x 64
            // is drawn unclipped.
            graphics.setClip(0, 300, 64, 20);
            graphics.drawImage(paperImages[3], 0, 300, 20);
            for (int row = 0; row < 20 / paperImages[2].getHeight(); row++) {
                graphics.drawImage(paperImages[2], 0, 300 + paperImages[3].getHeight() + paperImages[2].getHeight() * row, 20);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(paperImages[4], 64, 300, 20);
            int width = AssetLoader.frameWidth(leftLabelId, 0);
            AssetLoader.drawSprite(leftLabelId, 0, (64 - width + 2) / 2, 320 - labelOffset, graphics);
        }
        if (rightLabelId != -1) {
            graphics.drawImage(paperImages[3], 176, 300, 20);
            for (int row = 0; row < 20 / paperImages[2].getHeight(); row++) {
                graphics.drawImage(paperImages[2], 176, 300 + paperImages[3].getHeight() + paperImages[2].getHeight() * row, 20);
            }
            graphics.drawImage(paperImages[6], 176 - paperImages[6].getWidth(), 300, 20);
            int width = AssetLoader.frameWidth(rightLabelId, 0);
            // Centres the label on x 208, the middle of the 64-pixel panel that starts at 176.
            AssetLoader.drawSprite(rightLabelId, 0, 208 - width / 2 - 1, 320 - labelOffset, graphics);
        }
    }

    /**
     * Chooses the view in priority order: loading, then the logo while loadAssets still holds it,
     * then the screen selected by screenId. Exceptions are printed so one bad frame does not stop
     * painting.
     */
    public final void paint(Graphics graphics) {
        try {
            if (loadingScreen) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (assetsLoaded) {
                    System.out.println("loading...");
                    drawLoadingScreen(graphics);
                    // Sprite 58 is centred at y 190 and one of 85, 86 and 87 is drawn just to its
                    // right, cycling with frameCounter.
                    AssetLoader.drawSprite(58, 0, 240 - AssetLoader.frameWidth(58, 0) >> 1, 190, graphics);
                    AssetLoader.drawSprite(85 + frameCounter % 3, 0,
                            (240 - AssetLoader.frameWidth(58, 0) >> 1) + AssetLoader.frameWidth(58, 0) + 1, 190, graphics);
                }
                frameCounter++;
            } else if (logoImage != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (logoImage != null) {
                    graphics.drawImage(logoImage, 120, 160, 3);
                }
            } else if (screenId == 0) {
                drawMainMenu(graphics);
            } else if (screenId == 3) {
                drawIntroScreen(graphics);
            } else if (screenId == 1) {
                drawGameplay(graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splash screen: white background, splashImage centred, and text 95 scrolling left along y
     * 272.
     */
    private static void drawIntroScreen(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        if (splashImage != null) {
            graphics.drawImage(splashImage, 120 - splashImage.getWidth() / 2, 160 - splashImage.getHeight() / 2, 0);
        }
        graphics.setColor(0);
        graphics.drawString(AssetLoader.texts[95][0], marqueeX, 272, 20);
        marqueeX -= 3;
        Font font = graphics.getFont();
        int textWidth = font.stringWidth(AssetLoader.texts[95][0]);
        // Once the whole string has passed the left edge, the text restarts at x 245, just off the
        // right side.
        if (marqueeX <= -textWidth) {
            marqueeX = 245;
        }
    }

    /**
     * Builds a paper backdrop from paperImages. With fullScreen, filler and edge tiles cover the
     * screen under separate clips and the four corners are drawn over them last; otherwise a small
     * panel is centred from the corner pieces with filler and edge tiles between them.
     */
    private void drawMenuBackdrop(Graphics graphics, boolean fullScreen) {
        if (fullScreen) {
            // Y of the bottom edge row: the screen height rounded down to whole filler tiles, plus
            // one.
            int bottomY = 320 / paperImages[2].getHeight() * paperImages[2].getHeight() + 1;
            graphics.setClip(10, 0, 220, 320);
            for (int row = 0; row < 320 / paperImages[2].getHeight(); row++) {
                for (int col = 0; col < 240 / paperImages[2].getWidth() + 1; col++) {
                    graphics.drawImage(paperImages[2], col * paperImages[2].getWidth(), row * paperImages[2].getHeight(), 20);
                }
            }
            for (int col = 0; col < 240 / paperImages[3].getWidth() + 1; col++) {
                graphics.drawImage(paperImages[3], col * paperImages[3].getWidth(), 0, 20);
            }
            for (int col = 0; col < 240 / paperImages[3].getWidth() + 1; col++) {
                graphics.drawImage(paperImages[3], col * paperImages[3].getWidth(), bottomY, 20);
            }
            graphics.setClip(0, 10, 240, 300);
            for (int row = 0; row < 320 / paperImages[1].getHeight() + 1; row++) {
                graphics.drawImage(paperImages[1], 0, row * paperImages[1].getHeight(), 20);
            }
            for (int row = 0; row < 320 / paperImages[8].getHeight() + 1; row++) {
                graphics.drawImage(paperImages[8], 240 - paperImages[8].getWidth(), row * paperImages[8].getHeight(), 20);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(paperImages[6], 0, 0, 20);
            graphics.drawImage(paperImages[0], 0, 320 - paperImages[0].getHeight(), 20);
            graphics.drawImage(paperImages[4], 240 - paperImages[4].getWidth(), 0, 20);
            graphics.drawImage(paperImages[5], 240 - paperImages[5].getWidth(), 320 - paperImages[5].getHeight(), 20);
            return;
        }
        int left = (240 - paperImages[6].getWidth() - paperImages[3].getWidth() - paperImages[4].getWidth()) / 2;
        int top = (320 - paperImages[6].getHeight() - paperImages[0].getHeight()) / 2;
        for (int row = 0; row < paperImages[6].getHeight() * 2 / paperImages[2].getHeight() + 1; row++) {
            graphics.drawImage(paperImages[2], left + paperImages[6].getWidth(), top + row * paperImages[2].getHeight(), 20);
        }
        graphics.drawImage(paperImages[6], left, top, 20);
        graphics.drawImage(paperImages[0], left, top + paperImages[6].getHeight(), 20);
        graphics.drawImage(paperImages[4], left + paperImages[6].getWidth() + paperImages[3].getWidth(), top, 20);
        graphics.drawImage(paperImages[5], left + paperImages[6].getWidth() + paperImages[3].getWidth(),
                top + paperImages[6].getHeight(), 20);
        graphics.drawImage(paperImages[3], left + paperImages[6].getWidth(), top, 20);
        graphics.drawImage(paperImages[7], left + paperImages[6].getWidth(),
                1 + top + paperImages[6].getHeight() + paperImages[0].getHeight() - paperImages[7].getHeight(), 20);
    }

    /**
     * Draws the menu layer: background and artwork, the current screen at a position that depends
     * on which screen it is, the animated cursor, the flyer preview and name on the new-game
     * screen, the sending animation and the soft-key panels. Content is skipped while
     * screenVisible is false.
     */
    private void drawMainMenu(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 240, 320);
        if (menuBackground != null) {
            graphics.drawImage(menuBackground, 0, 0, 0);
        }
        if (leorysImage != null && currentScreen != optionsMenu && currentScreen != creditsMenu && currentScreen != adMenu
                && currentScreen != highScoreMenu && currentScreen != sendInfoMenu) {
            int leorysY = (320 - leorysImage.getHeight()) / 2;
            graphics.drawImage(leorysImage, (240 - leorysImage.getWidth()) / 2, leorysY, 0);
        }
        // The cursor animation advances once per paint, cycling 0, 1, 2.
        cursorFrame++;
        if (cursorFrame > 2) {
            cursorFrame = 0;
        }
        if (currentScreen != mainMenu) {
            if (currentScreen == newGameMenu) {
                if (screenVisible) {
                    currentScreen.paint(graphics, 112, 121);
                    graphics.drawImage(cursorImages[cursorFrame], 112 - 2 * cursorImages[0].getWidth() - cursorOffsetX,
                            cursorY - AssetLoader.imageHeights[0], 0);
                }
                if (screenVisible) {
                    drawSeagull(graphics);
                    if (sceneMode == 1) {
                        // While editing (sceneMode 1) the name shows the committed letters plus
                        // the cycling one; otherwise the saved playerName.
                        AssetLoader.drawText(enteredCode + pendingChar, 140, 40, 1, 0, graphics);
                    } else {
                        AssetLoader.drawText(playerName, 140, 40, 1, 0, graphics);
                    }
                }
            }
            // Menu.pad is passed as the sprite id of the screen's header, drawn at 30, 38.
            AssetLoader.drawSprite(currentScreen.pad, 0, 30, 38, graphics);
        }
        if (currentScreen == resultMenu) {
            if (screenVisible) {
                currentScreen.paint(graphics, 120, 40);
            }
        } else if (currentScreen == mainMenu) {
            if (screenVisible) {
                currentScreen.paint(graphics, 107, 121);
                graphics.drawImage(cursorImages[cursorFrame], 112 - 2 * cursorImages[0].getWidth() - cursorOffsetX, cursorY, 0);
            }
        } else if (currentScreen != newGameMenu && screenVisible) {
            currentScreen.paint(graphics, 120, 57);
        }
        // Cancels any translation the screen's paint left behind so the rest is drawn in screen
        // coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, 240, 320);
        if (currentScreen == introScreen) {
            if (screenVisible) {
                graphics.setFont(TextListMenu.font);
                graphics.drawString(AssetLoader.texts[80][0], 33, 260, 20);
            }
        } else if (currentScreen == sendingMenu) {
            // The upload starts from paint on the first frame of the sending screen; its request
            // path carries playerName and the top score.
            if (!sendStarted) {
                requestThread = new HttpRequestThread(midlet, "MAXX/R/" + playerName + "/DaVinci/" + highScores[0]);
                sendThread = new Thread(requestThread);
                sendThread.start();
                sendStarted = true;
                System.out.println("");
            }
            AssetLoader.drawSprite(81, 0, 240 - AssetLoader.frameWidth(81, 0) >> 1, 190, graphics);
            AssetLoader.drawSprite(85 + frameCounter % 3, 0, (240 - AssetLoader.frameWidth(81, 0) >> 1) + AssetLoader.frameWidth(81, 0) + 1,
                    190, graphics);
            frameCounter++;
        }
        if (screenVisible) {
            drawBottomPanels(graphics);
        }
    }

    /**
     * Converts a fixed-point distance to hundredths: whole units of 5000 past 189440 times 100,
     * plus the hundredths of the remainder; anything under one whole unit scores 0. Example:
     * 199440 gives a difference of 10000, whole 2, fraction 0, score 200; 192000 gives whole 0 and
     * so 0.
     */
    private static short computeScore(int distance) {
        int whole = (distance - 189440) / 5000;
        int fraction = (distance - 189440) % 5000 * 100 / 5000;
        if (whole > 0) {
            return (short) (whole * 100 + fraction);
        }
        return 0;
    }

    /**
     * Loading view: background, logo centred vertically at logoX, and one of overlays 8 to 10
     * shifted by pieceOffsetX and pieceOffsetY, advancing once per paint.
     */
    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 240, 320);
        if (menuBackground != null) {
            graphics.drawImage(menuBackground, 0, 0, 0);
        }
        if (pieceImages != null) {
            logoY = (320 - pieceImages[7].getHeight()) / 2;
            graphics.drawImage(pieceImages[7], logoX, logoY, 0);
            int frame = 8 + loadingFrame;
            graphics.drawImage(pieceImages[frame], logoX + pieceOffsetX[frame], logoY + pieceOffsetY[frame], 0);
            loadingFrame++;
            if (loadingFrame > 2) {
                loadingFrame = 0;
            }
        }
    }

    /**
     * Draws the flyer. On the menus it draws the chosen flyer frame centred at menuTopY, with left
     * and right arrows while the flyer item is selected. In flight it draws the body from
     * pieceImages at chain point 2, with a wing overlay for birdFrame 0 and 2, and the flyer frame
     * on top, except flyer 2 whose frame goes underneath.
     */
    private void drawSeagull(Graphics graphics) {
        int y = segmentY[2];
        int x = segmentX[2];
        // The frame index is taken before animFrame advances, so each paint shows the counter
        // value left by the previous one.
        int frame = animFrame + seagullIndex * 3;
        if (screenId == 0) {
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
            centerX = (240 - seagullImages[0][seagullIndex * 3].getWidth()) / 2;
            int drawX = centerX;
            int drawY = menuTopY;
            graphics.drawImage(seagullImages[0][frame], drawX, drawY, 0);
            int arrowY = drawY + seagullImages[0][0].getHeight() / 2 - arrowImages[2].getHeight() / 2;
            if (currentScreen.selectedItem() == flyerButton) {
                graphics.drawImage(arrowImages[2], 10, arrowY, 20);
                graphics.drawImage(arrowImages[3], 230 - arrowImages[3].getWidth(), arrowY, 20);
            }
            return;
        }
        if (seagullIndex == 2) {
            graphics.drawImage(seagullImages[0][frame], x + seagullOffsetX[frame], y + seagullOffsetY[frame], 0);
        }
        // In phases 3, 8 and 9 the wings flap through flapSequence every paint; in phase 2 the
        // body shows frame 0 or 1 from the sign of tiltAngle; other phases keep birdFrame as it
        // was.
        if (gamePhase != 3 && gamePhase != 8 && gamePhase != 9) {
            if (gamePhase == 2) {
                animFrame++;
                if (animFrame > 2) {
                    animFrame = 0;
                }
                if (tiltAngle < 0) {
                    birdFrame = 1;
                } else {
                    birdFrame = 0;
                }
                graphics.drawImage(pieceImages[flapSequence[birdFrame]], x, y, 0);
            } else {
                graphics.drawImage(pieceImages[flapSequence[birdFrame]], x, y, 0);
                switch (birdFrame) {
                    case 0:
                        graphics.drawImage(pieceImages[3], x + pieceOffsetX[3], y + pieceOffsetY[3], 0);
                        break;
                    case 2:
                        graphics.drawImage(pieceImages[4], x + pieceOffsetX[4], y + pieceOffsetY[4], 0);
                        break;
                    default:
                        break;
                }
            }
        } else {
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
            birdFrame++;
            if (birdFrame > 3) {
                birdFrame = 0;
            }
            graphics.drawImage(pieceImages[flapSequence[birdFrame]], x, y, 0);
            switch (birdFrame) {
                case 0:
                    graphics.drawImage(pieceImages[3], x + pieceOffsetX[3], y + pieceOffsetY[3], 0);
                    break;
                case 2:
                    graphics.drawImage(pieceImages[4], x + pieceOffsetX[4], y + pieceOffsetY[4], 0);
                    break;
                default:
                    break;
            }
        }
        if (seagullIndex != 2) {
            graphics.drawImage(seagullImages[0][frame], x + seagullOffsetX[frame], y + seagullOffsetY[frame], 0);
        }
    }

    /**
     * Moves, tests and draws the gull during paint. It stays fixed in world space; once more than
     * 120 pixels behind chain point 2 it jumps 492 ahead at a new random height. A hit is a centre
     * distance below the square root of 750, about 27 pixels.
     */
    private void drawSeagullObstacle(Graphics graphics) {
        if (seagullObstacle.x < segmentX[2] - 120) {
            seagullObstacle.x += 492;
            seagullObstacle.y = randomBelow(100);
        }
        int dx = seagullObstacle.x + seagullFrames[0].getWidth() / 2 - (segmentX[2] + pieceImages[0].getWidth() / 2);
        int dy = seagullObstacle.y + seagullFrames[0].getHeight() / 2 - (segmentY[2] + pieceImages[0].getHeight() / 2);
        if (dx * dx + dy * dy < 750 && !seagullObstacle.hit) {
            seagullObstacle.hit = true;
        }
        // Unhit, frames cycle 0..2; after a hit the counter runs on up to 5, then the gull moves
        // 480 ahead, its hit flag clears and 25 power is removed once.
        if (!seagullObstacle.hit) {
            graphics.drawImage(seagullFrames[seagullAnimFrame], seagullObstacle.x + seagullDx[seagullAnimFrame],
                    seagullObstacle.y + seagullDy[seagullAnimFrame], 0);
            seagullAnimFrame++;
            if (seagullAnimFrame > 2) {
                seagullAnimFrame = 0;
            }
        } else {
            graphics.drawImage(seagullFrames[seagullAnimFrame], seagullObstacle.x + seagullDx[seagullAnimFrame],
                    seagullObstacle.y + seagullDy[seagullAnimFrame], 0);
            seagullAnimFrame++;
            if (seagullAnimFrame > 5) {
                seagullAnimFrame = 0;
                seagullObstacle.hit = false;
                seagullObstacle.x += 480;
                seagullObstacle.y = randomBelow(100);
                power -= 25;
            }
        }
    }

    /**
     * Loads the flight artwork, calling repaint and serviceRepaints between groups so the loading
     * animation keeps moving; a failure stops the rest and prints index, the position in the group
     * that failed.
     */
    private void loadGameImages() {
        int index = 0;
        System.out.println("load all gfx");
        try {
            String[] rampPaths = {"/rampa/kol.png", "/rampa/kol1.png", "/rampa/kol2.png", "/rampa/kol3.png", "/rampa/plus.png"};
            String[] seagullPaths = {"/mewa.png", "/mewa1.png", "/mewa2.png", "/piora.png", "/piora1.png", "/piora2.png",
                    "/piora3.png"};
            String[] splashPaths = {"/fala.png", "/fala1.png", "/fala2.png", "/hlap.png", "/hlap1.png", "/hlap2.png",
                    "/hlap3.png", "/hlap4.png", "/hlap5.png", "/hlap6.png"};
            String[] cityPaths = {"/city/bud.png", "/city/bud1.png", "/city/bud3.png"};
            String[] skyPaths = {"/city/niebo.png", "/city/woda.png", "/city/lodka.png", "/city/lodka2.png"};
            String[] buoyPaths = {"/bojka.png", "/bojka1.png", "/bojka2.png"};
            buoyImages = new Image[3];
            for (index = 0; index < 3; index++) {
                buoyImages[index] = Image.createImage(buoyPaths[index]);
            }
            repaint();
            serviceRepaints();
            System.out.println("ladowanie 1");
            frameImage = Image.createImage("/menu/ramka.png");
            bottleImage = Image.createImage("/butla.png");
            balloonImage = Image.createImage("/balonik.png");
            weightImage = Image.createImage("/ciezarek.png");
            System.out.println("ladowanie 2");
            repaint();
            serviceRepaints();
            skyImages = new Image[4];
            for (index = 0; index < 4; index++) {
                skyImages[index] = Image.createImage(skyPaths[index]);
            }
            System.out.println("ladowanie 2-2");
            cityImages = new Image[3];
            for (index = 0; index < 3; index++) {
                cityImages[index] = Image.createImage(cityPaths[index]);
            }
            System.out.println("ladowanie 3");
            repaint();
            serviceRepaints();
            splashFrames = new Image[10];
            for (index = 0; index < 10; index++) {
                splashFrames[index] = Image.createImage(splashPaths[index]);
            }
            repaint();
            serviceRepaints();
            System.out.println("ladowanie 4");
            seagullFrames = new Image[7];
            for (index = 0; index < 7; index++) {
                seagullFrames[index] = Image.createImage(seagullPaths[index]);
            }
            rampTiles = new Image[5];
            for (index = 0; index < 5; index++) {
                rampTiles[index] = Image.createImage(rampPaths[index]);
            }
            String[] birdPaths = {"/m1.png", "/m2.png", "/m3.png", "/l1.png", "/l2.png", "/l3.png", "/s1.png", "/s2.png",
                    "/s3.png"};
            for (index = 0; index < 9; index++) {
                seagullImages[0][index] = Image.createImage(birdPaths[index]);
            }
            System.out.println("zaladowano cala grafe");
        } catch (Exception e) {
            System.out.println("blad w ladowaniu grafiki " + index);
        }
    }

    /**
     * Draws each boat while within 240 pixels of scrollX; one outside that window moves ahead by
     * 480 or 486 and is skipped that frame. The caller passes half the flight scroll, so boats
     * move at half speed.
     */
    private void drawBoats(Graphics graphics, int scrollX) {
        if (boatX > scrollX - 240 && boatX < scrollX + 240) {
            graphics.drawImage(skyImages[2], boatX, boatY, 0);
        } else {
            boatX += 480;
        }
        if (boatX2 > scrollX - 240 && boatX2 < scrollX + 240) {
            graphics.drawImage(skyImages[3], boatX2, boatY + 5, 0);
            return;
        }
        boatX2 += 486;
    }

    /**
     * Draws the far layer: sky and water tiles, a city row, and two buildings that wrap 480 ahead
     * like the boats. Tile runs start at scrollX rounded down to a whole tile, and scrollX is a
     * quarter of the travelled pixels.
     */
    private void drawSeaBackground(Graphics graphics) {
        int scrollX = (distanceTravelled >> 8) >> 2;
        int skyWidth = skyImages[0].getWidth();
        int cityWidth = cityImages[2].getWidth();
        int skyCount = 240 / skyWidth + 3;
        int skyX = scrollX / skyWidth * skyWidth;
        cityCount = 240 / cityWidth + 2;
        cityStartX = scrollX / cityWidth * cityWidth;
        int cityX = cityStartX;
        for (int tile = 0; tile < skyCount; tile++) {
            // The sky row starts one tile left of the rounded position and runs three tiles past
            // the screen width, covering the gap left by rounding.
            graphics.drawImage(skyImages[0], skyX - skyWidth, skyY, 0);
            graphics.drawImage(skyImages[1], skyX - skyWidth, skyY + skyImages[0].getHeight(), 0);
            skyX += skyWidth;
        }
        for (int tile = 0; tile < cityCount; tile++) {
            graphics.drawImage(cityImages[2], cityX, cityY, 0);
            cityX += cityWidth;
        }
        if (buildingX > scrollX - 240 && buildingX < scrollX + 240) {
            graphics.drawImage(cityImages[1], buildingX, buildingY, 0);
        } else {
            buildingX += 480;
        }
        if (buildingX2 > scrollX - 240 && buildingX2 < scrollX + 240) {
            graphics.drawImage(cityImages[0], buildingX2, buildingY2, 0);
            return;
        }
        buildingX2 += 480;
    }

    /**
     * Draws two weights on lines from a point at the top centre, shifted in opposite directions by
     * a quarter of swing; the lines end at the weight's centre, computed from its width on both
     * axes.
     */
    private void drawWeights(Graphics graphics, int swing, int y) {
        int width = weightImage.getWidth();
        int anchorX = 120 - width / 2;
        graphics.setColor(0);
        graphics.drawLine(anchorX, 0, 88 + (swing >> 2) + width / 2, y + width / 2);
        graphics.drawImage(weightImage, 88 + (swing >> 2), y, 0);
        graphics.drawLine(anchorX, 0, 88 + width + 32 - (swing >> 2) + width / 2, y + width / 2);
        graphics.drawImage(weightImage, 88 + width + 32 - (swing >> 2), y, 0);
    }

    /**
     * Draws 23 ramp segments of two tiles each under a top edge tile, an end tile, and five marker
     * tiles eight tile widths apart.
     */
    private void drawRamp(Graphics graphics) {
        int x = 0;
        int topHeight = rampTiles[3].getHeight();
        int firstWidth = rampTiles[0].getWidth();
        int secondWidth = rampTiles[1].getWidth();
        for (int tile = 0; tile < 23; tile++) {
            graphics.drawImage(rampTiles[3], x, rampY - topHeight, 0);
            graphics.drawImage(rampTiles[0], x, rampY, 0);
            int nextX = x + firstWidth;
            graphics.drawImage(rampTiles[1], nextX, rampY, 0);
            x = nextX + secondWidth;
        }
        graphics.drawImage(rampTiles[2], x, rampY - topHeight, 0);
        int plusX = 0;
        for (int tile = 0; tile < 5; tile++) {
            graphics.drawImage(rampTiles[4], plusX, rampY + 8, 0);
            plusX += 8 * secondWidth;
        }
    }

    /**
     * Draws one flight frame: backdrop, boats and ramp through a chain of translations that gives
     * parallax, world objects at -scrollX, then the status panel, power bar and prompts in screen
     * coordinates, and the end screen or intro pages on top. Exceptions are swallowed, leaving a
     * partial frame.
     */
    private void drawGameplay(Graphics graphics) {
        try {
            graphics.setColor(3659226);
            graphics.fillRect(0, 0, 240, 320);
            // The view leads the flyer by an amount growing with speed while it has power: at
            // scrollSpeed 3072 the lead is 2048 * 50 / 4096, which is 25.
            waveBob = displayedPower > 0 && gamePhase != 6 ? (scrollSpeed - 1024) * 50 / 4096 : 0;
            targetHorizon = waveBob + waveBase - 20;
            int distancePixels = distanceTravelled >> 8;
            // The easing tests stack: the camera moves 6 pixels when more than 15 behind its
            // target, 2 when close, and up to 10 when more than 50 ahead. Example: horizonOffset
            // -20 with target 0 becomes -14.
            if (targetHorizon - 15 > horizonOffset) {
                horizonOffset += 4;
            }
            if (targetHorizon > horizonOffset) {
                horizonOffset += 2;
            }
            if (targetHorizon < horizonOffset) {
                horizonOffset -= 2;
            }
            if (targetHorizon + 15 < horizonOffset) {
                horizonOffset -= 4;
            }
            if (targetHorizon + 50 < horizonOffset) {
                horizonOffset -= 4;
            }
            int scrollX = distancePixels + horizonOffset;
            int scrollY;
            // The view rises with the front point once it is above y 100; below that the vertical
            // scroll stays at 60.
            if (segmentY[0] < 100) {
                scrollY = -segmentY[0] + 160;
            } else {
                scrollY = 60;
            }
            // Net effect of the translations: the far layer is shifted by a quarter of scrollX,
            // the boats by half, the ramp and everything after by all of it; vertically the far
            // layer gets five eighths of scrollY, the ramp nine eighths and the rest the whole.
            // Pairs that cancel leave the offset unchanged.
            graphics.translate(0, scrollY >> 1);
            graphics.setColor(4977394);
            graphics.fillRect(0, 0, 240, 64);
            if (scrollY > 0) {
                graphics.fillRect(0, -scrollY, 240, scrollY);
            }
            if (scrollY > -8) {
                graphics.setColor(13104835);
                graphics.setColor(6728396);
            }
            for (int bubble = 0; bubble < bubbleOffsets.length; bubble++) {
                bubbleSizes[bubble] = bubbleOffsets[bubble] >> 8;
                bubbleSizes[bubble] = bubbleSizes[bubble] >> 8;
            }
            graphics.translate(-(scrollX >> 2), 0);
            graphics.translate(0, scrollY >> 3);
            drawSeaBackground(graphics);
            graphics.translate(0, -(scrollY >> 3));
            graphics.translate(0, scrollY >> 1);
            graphics.translate(-(scrollX >> 2), 0);
            graphics.translate(-(scrollX >> 1), 0);
            graphics.translate(scrollX >> 1, 0);
            drawBoats(graphics, scrollX >> 1);
            graphics.translate(-(scrollX >> 1), 0);
            if (scrollX > 350) {
                graphics.setColor(4042724);
            }
            graphics.translate(0, scrollY >> 3);
            drawRamp(graphics);
            if (drift < 0) {
                drift++;
            }
            graphics.translate(0, -(scrollY >> 3));
            graphics.translate(scrollX >> 2, 0);
            graphics.translate(scrollX >> 2, 0);
            graphics.translate(scrollX >> 1, 0);
            graphics.translate(-scrollX, 0);
            graphics.drawImage(buoyImages[buoyFrame], progressMarkerX, 230, 33);
            buoyFrame++;
            if (buoyFrame > 2) {
                buoyFrame = 0;
            }
            // Clips at world y 235 so the flyer is cut off at the water line as it sinks.
            graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240, 235 + graphics.getTranslateY());
            if (gamePhase == 3 || gamePhase == 5 || gamePhase == 1) {
                // Shakes the flyer 2 pixels down on odd frames in phases 1, 3 and 5; the matching
                // translate below removes it.
                graphics.translate(0, frameCounter % 2 << 1);
            }
            if (gamePhase != 7) {
                drawSeagull(graphics);
            }
            if (gamePhase == 3 || gamePhase == 5 || gamePhase == 1) {
                graphics.translate(0, -(frameCounter % 2) << 1);
            }
            graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240, 320);
            // Phase 7 draws the sinking at the front point: a bobbing part, a splash while
            // phaseCountdown is under 5, and the body lowered by twice phaseCountdown plus a bob
            // swinging 0..5 and back, each under its own clip at or just below the water.
            if (gamePhase == 7) {
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240,
                        235 + graphics.getTranslateY());
                int x = segmentX[0];
                int bobY = 235 + (phaseCountdown << 1) + bobFrame;
                graphics.drawImage(partImages[wingFrame / 3], x + iconOffsetX[wingFrame / 3], 235 + iconOffsetY[wingFrame / 3], 33);
                wingFrame++;
                if (wingFrame == 6) {
                    wingFrame = 0;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240,
                        235 + graphics.getTranslateY() + 20);
                if (phaseCountdown < 5) {
                    graphics.drawImage(splashFrames[shipFrame / 3], x + bobOffsetX[shipFrame / 3] + bobBaseX,
                            235 + bobOffsetY[shipFrame / 3] + bobBaseY, 33);
                }
                shipFrame++;
                if (shipFrame == 9) {
                    shipFrame = 0;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240,
                        235 + graphics.getTranslateY());
                graphics.drawImage(pieceImages[5 + bobFrame / 3], x + pieceOffsetX[5 + bobFrame / 3],
                        bobY + pieceOffsetY[5 + bobFrame / 3], 33);
                bobFrame += bobDirection;
                if (bobFrame == 5) {
                    bobDirection = -1;
                } else if (bobFrame == 0) {
                    bobDirection = 1;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240, 320);
            }
            graphics.setColor(16711680);
            // Collected items (state 1) move up 5 pixels on each paint; their state is set in
            // updateFlight.
            for (int item = 0; item < 9; item++) {
                if (itemState[item] == 2 && gamePhase != 7) {
                    graphics.drawImage(bottleImage, itemX[item], itemY[item], 3);
                }
                if (itemState[item] == 1 && gamePhase != 7) {
                    graphics.drawImage(balloonImage, itemX[item], itemY[item], 3);
                    itemY[item] -= 5;
                }
            }
            if (gamePhase != 7) {
                drawSeagullObstacle(graphics);
            }
            // Plays splash frames 3 to 9 once beside the front point, then clears splashActive.
            if (splashActive) {
                int x = segmentX[0] + splashOffsetX[splashIndex] - 40;
                int y = 165 + splashOffsetY[splashIndex];
                graphics.drawImage(splashFrames[3 + splashIndex], x, y, 0);
                splashIndex++;
                if (splashIndex > 6) {
                    splashActive = false;
                    splashIndex = 0;
                }
            }
            for (int pass = 0; pass < 20; pass++) {
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 240, 320);
            }
            // Resets translation and clip so the status display is drawn in screen coordinates.
            graphics.translate(scrollX, -scrollY);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            AssetLoader.drawSprite(29, 0, 3, 14, graphics);
            // Same arithmetic as computeScore, but the whole part may be negative before the
            // scoring line and the fraction is shown unsigned. Example at the start distance 5120:
            // the difference is -184320, whole -36, remainder -4320 giving -86, shown as -36.86.
            int whole = (distanceTravelled - 189440) / 5000;
            int fraction;
            if ((fraction = (distanceTravelled - 189440) % 5000 * 100 / 5000) < 0) {
                fraction = -fraction;
            }
            if (gamePhase == 3) {
                drawWeights(graphics, swingPhase, 66);
            }
            graphics.setColor(13610367);
            // Non-negative values get a leading space in place of the minus sign, and a fraction
            // under 10 gets a leading zero.
            String distanceText = "" + (whole < 0 ? "" + whole : " " + whole) + "."
                    + (fraction < 10 ? "0" + fraction : "" + fraction) + "";
            int panelX = (240 - paperImages[0].getWidth() - paperImages[5].getWidth() - paperImages[7].getWidth()) / 2;
            for (int row = 0; row < 22 / paperImages[2].getHeight(); row++) {
                graphics.drawImage(paperImages[2], panelX + paperImages[0].getWidth(), row * paperImages[2].getHeight(), 20);
            }
            graphics.drawImage(paperImages[0], panelX, -10, 20);
            graphics.drawImage(paperImages[7], panelX + paperImages[0].getWidth(), 22 - paperImages[7].getHeight(), 20);
            graphics.drawImage(paperImages[5], panelX + paperImages[0].getWidth() + paperImages[7].getWidth(), -10, 20);
            int textWidth = AssetLoader.textWidth(distanceText, 1, 0);
            AssetLoader.drawText(distanceText, panelX + paperImages[0].getWidth() + paperImages[7].getWidth() - textWidth, 1, 0, 0,
                    graphics);
            int barWidth;
            // Maps 0..256 power onto a 0..58 pixel bar: 128 gives 29.
            if ((barWidth = displayedPower * 58 >> 8) < 0) {
                barWidth = 0;
            }
            graphics.fillRect(panelX + paperImages[0].getWidth(), 6, barWidth, 6);
            graphics.drawImage(frameImage, panelX + paperImages[0].getWidth(), 5, 0);
            // End screen once phase 7's countdown has run out, or in phase 10: the distance text,
            // then either a record sprite with one soft label (score above highScores[0]) or a
            // result sprite with two.
            if (gamePhase == 7 && phaseCountdown == 0 || gamePhase == 10) {
                drawMenuBackdrop(graphics, false);
                if (gamePhase == 10) {
                    AssetLoader.drawText(distanceText, 240 - AssetLoader.textWidth(distanceText, 1, 1) - AssetLoader.frameWidth(32, 0) >> 1,
                            160 - AssetLoader.imageHeights[1] - 5, 0, 1, graphics);
                } else {
                    AssetLoader.drawText(distanceText, 240 - AssetLoader.textWidth(distanceText, 1, 1) - AssetLoader.frameWidth(32, 0) >> 1,
                            160 - AssetLoader.imageHeights[1] - 5, 0, 1, graphics);
                }
                if (computeScore(distanceTravelled) > highScores[0]) {
                    AssetLoader.drawSprite(69, 0, 240 - AssetLoader.frameWidth(69, 0) >> 1, 160, graphics);
                    int labelOffset = AssetLoader.imageHeights[1] + 2;
                    graphics.setClip(0, 300, 64, 20);
                    graphics.drawImage(paperImages[3], 0, 300, 20);
                    for (int row = 0; row < 20 / paperImages[2].getHeight(); row++) {
                        graphics.drawImage(paperImages[2], 0, 300 + paperImages[3].getHeight() + paperImages[2].getHeight() * row,
                                20);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(paperImages[4], 64, 300, 20);
                    AssetLoader.drawSprite(89, 0, (64 - AssetLoader.frameWidth(89, 0) + 2) / 2, 320 - labelOffset, graphics);
                } else {
                    if (gamePhase == 10) {
                        AssetLoader.drawSprite(55, 0, 240 - AssetLoader.frameWidth(55, 0) >> 1, 160, graphics);
                    } else {
                        AssetLoader.drawSprite(55, 0, 240 - AssetLoader.frameWidth(55, 0) >> 1, 160, graphics);
                    }
                    int labelOffset = AssetLoader.imageHeights[1] + 2;
                    graphics.setClip(0, 300, 64, 20);
                    graphics.drawImage(paperImages[3], 0, 300, 20);
                    for (int row = 0; row < 20 / paperImages[2].getHeight(); row++) {
                        graphics.drawImage(paperImages[2], 0, 300 + paperImages[3].getHeight() + paperImages[2].getHeight() * row,
                                20);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(paperImages[4], 64, 300, 20);
                    AssetLoader.drawSprite(56, 0, (64 - AssetLoader.frameWidth(56, 0) + 2) / 2, 320 - labelOffset, graphics);
                    graphics.drawImage(paperImages[3], 176, 300, 20);
                    for (int row = 0; row < 20 / paperImages[2].getHeight(); row++) {
                        graphics.drawImage(paperImages[2], 176, 300 + paperImages[3].getHeight() + paperImages[2].getHeight() * row,
                                20);
                    }
                    graphics.drawImage(paperImages[6], 176 - paperImages[6].getWidth(), 300, 20);
                    AssetLoader.drawSprite(57, 0, 208 - AssetLoader.frameWidth(57, 0) / 2 - 1, 320 - labelOffset, graphics);
                }
            } else if (gamePhase == 3) {
                if (sparkleTimer > 0) {
                    graphics.setColor(255 - (sparkleOffset << 3), 255 - (sparkleOffset << 3), 255);
                }
                // In phase 3, prompt 30 blinks on even frames while more than 5 ticks of countdown
                // remain, and prompt 31 once the warning distance is passed.
                if (phaseCountdown > 5 && frameCounter % 2 == 0) {
                    AssetLoader.drawSprite(30, 0, 240 - AssetLoader.frameWidth(30, 0) >> 1, 25, graphics);
                }
                if (warningShown && frameCounter % 2 == 0) {
                    AssetLoader.drawSprite(31, 0, 240 - AssetLoader.frameWidth(31, 0) >> 1, 25, graphics);
                }
            } else if (gamePhase != 1 && gamePhase != 8) {
                if (gamePhase == 0) {
                    // Start prompts: 33 while more than 25 ticks remain after the intro, 34 from
                    // 20 down to 16, nothing between.
                    if (phaseCountdown > 25 && !introPlaying) {
                        AssetLoader.drawSprite(33, 0, 240 - AssetLoader.frameWidth(33, 0) >> 1, 25, graphics);
                    } else if (phaseCountdown <= 20 && phaseCountdown > 15) {
                        AssetLoader.drawSprite(34, 0, 240 - AssetLoader.frameWidth(34, 0) >> 1, 25, graphics);
                    }
                }
            } else {
                graphics.setColor(16777215);
                graphics.setColor(16711680);
                if (warningShown && frameCounter % 2 == 0) {
                    AssetLoader.drawSprite(31, 0, 240 - AssetLoader.frameWidth(31, 0) >> 1, 25, graphics);
                }
            }
            // Intro pages draw over the paused start: all lines but the last at x 52, the last
            // centred, spaced by imageHeights[1] minus 3 and centred vertically for the line count
            // plus two.
            if (introPlaying && gamePhase == 0) {
                int line = 0;
                drawMenuBackdrop(graphics, true);
                int top = 320 - (AssetLoader.imageHeights[1] - 3) * (AssetLoader.frames[introIndex].length + 2) >> 1;
                for (; line < AssetLoader.frames[introIndex].length - 1; line++) {
                    AssetLoader.drawSprite(introIndex, line, 52, top + (AssetLoader.imageHeights[1] - 3) * line, graphics);
                }
                AssetLoader.drawSprite(introIndex, line, 240 - AssetLoader.frameWidth(introIndex, line) >> 1,
                        top + (AssetLoader.imageHeights[1] - 2) * line, graphics);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records keys for the game thread. The code treats -1 and KEY_NUM2 as up, -2, KEY_NUM5 and
     * KEY_NUM8 as down, -3 and -4 as left and right, -5 and -6 as confirm and -7 as back. Nothing
     * is recorded while a transition runs or the sending screen is up.
     */
    public final void keyPressed(int key) {
        if (currentScreen == mainMenu) {
            switch (key) {
                case -7:
                    // On the main menu the back key first moves the selection to index 5; the key
                    // is still recorded below.
                    mainMenu.selectedIndex = 5;
                    break;
                default:
                    break;
            }
        }
        // Confirm on the intro screen switches to the sending screen here on the event thread,
        // painting once with both labels hidden before the left label is set.
        if (currentScreen == introScreen && (key == -6 || key == -5)) {
            currentScreen = sendingMenu;
            rightLabelId = -1;
            leftLabelId = -1;
            repaint();
            serviceRepaints();
            rightLabelId = -1;
            leftLabelId = 17;
            return;
        }
        if (currentScreen != sendingMenu && transitionState == 0) {
            if (currentScreen != introScreen) {
                // Outside the intro screen the number keys count as held directions and reset the
                // hold counters; on it only the direction codes do.
                if (key != Canvas.KEY_NUM2 && key != -1) {
                    if (key == Canvas.KEY_NUM5 || key == -2 || key == Canvas.KEY_NUM8) {
                        downHeld = true;
                        downHoldFrames = 0;
                    }
                } else {
                    upHeld = true;
                    upHoldFrames = 0;
                }
            } else if (key == -1) {
                upHeld = true;
            } else if (key == -2) {
                downHeld = true;
            }
            // Every key, not only directions, is stored for processKey.
            lastKey = key;
        }
    }

    /**
     * Clears the held flag for the released direction, with the same key groups and gating as
     * keyPressed.
     */
    public final void keyReleased(int key) {
        if (currentScreen != sendingMenu && transitionState == 0) {
            if (currentScreen != introScreen) {
                if (key == Canvas.KEY_NUM2 || key == -1) {
                    upHeld = false;
                    upHoldFrames = 0;
                    return;
                }
                if (key == Canvas.KEY_NUM5 || key == -2 || key == Canvas.KEY_NUM8) {
                    downHeld = false;
                    downHoldFrames = 0;
                }
            } else {
                if (key == -1) {
                    upHeld = false;
                    return;
                }
                if (key == -2) {
                    downHeld = false;
                }
            }
        }
    }

    /**
     * Starts the worker that runs the whole game: loadAssets once, then frames until gameRunning
     * is cleared, then destroyApp.
     */
    public final void startGameThread() {
        gameLoopThread = new Thread() {
            public final void run() {
                System.out.println("odpalam load all");
                SeagullCanvas.this.loadAssets();
                while (gameRunning) {
                    long frameStart = System.currentTimeMillis();
                    if (lastKey != 0) {
                        lastKey = SeagullCanvas.this.processKey(lastKey);
                    }
                    // When the canvas is not shown, the music is stopped once and soundMuted
                    // pauses updates; frames still repaint.
                    if (SeagullCanvas.this.isShown()) {
                        if (!soundMuted) {
                            SeagullCanvas.this.updateGame();
                        }
                    } else if (!soundMuted) {
                        GameMidlet.stopSound();
                        soundMuted = true;
                    }
                    SeagullCanvas.this.repaint();
                    SeagullCanvas.this.serviceRepaints();
                    // Aim for a 100 ms frame, sleeping at least 30 ms
                    long delay = 100L - (System.currentTimeMillis() - frameStart);
                    // Example: a frame whose work took 40 ms sleeps 60 ms; one that took 80 ms
                    // computes 20, fails this test and sleeps 30 ms.
                    if (delay > 30L) {
                        try {
                            Thread.sleep(delay);
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        Thread.sleep(30L);
                    } catch (Exception e) {
                    }
                }
                // gameRunning is cleared by KEY_NUM0 in flight and by any key on the splash
                // screen.
                midlet.destroyApp(true);
            }
        };
        gameLoopThread.start();
    }

    /**
     * Steps the flight for any screenId other than 0 and 3, otherwise the menus; exceptions are
     * printed and the frame goes on.
     */
    public final void updateGame() {
        try {
            if (screenId != 0 && screenId != 3) {
                updateFlight();
            } else {
                updateMenuTransition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One menu tick: the running transition, the result-screen reveal, held-key scrolling of text
     * lists, the level chain for the menu flyer, and the name-entry timer.
     */
    private void updateMenuTransition() {
        // transitionStep is set before the state checks, so the step tests below see 11 in states
        // 1, 3 and 4 and 19 in state 2, and each transition reaches its completing branch on its
        // first tick.
        transitionStep = 11;
        if (transitionState == 1) {
            panelSpan = 160 - 160 * transitionStep / 10;
            if (panelSpan < 0) {
                panelSpan = 0;
            }
            if (transitionStep < 8) {
                panelOffsetX = 0;
                transitionStep++;
            }
            if (transitionStep == 9) {
                panelOffsetY = 120;
            }
            if (transitionStep == 10) {
                panelOffsetY = -8;
            }
            if (transitionStep == 11) {
                panelOffsetY = 0;
                screenVisible = true;
                transitionState = 0;
            }
            transitionStep++;
        } else if (transitionState == 2) {
            transitionStep = 19;
            screenVisible = false;
            panelOffsetX -= 40;
            if (panelOffsetX < 0) {
                panelOffsetX = 0;
            }
            if (transitionStep > 3 && panelOffsetY < 240) {
                panelOffsetY += 120;
            }
            if (transitionStep > 4 && (panelSpan < 160 || pendingScreen == null)) {
                panelSpan += 40;
            }
            if (transitionStep > 8) {
                // Ending a slide with no pending screen opens the splash screen rather than a
                // menu.
                if (pendingScreen == null) {
                    screenId = 3;
                    transitionState = 0;
                } else {
                    currentScreen = pendingScreen;
                    pendingScreen = null;
                    startRiseTransition();
                }
            }
            transitionStep++;
        } else if (transitionState == 3) {
            panelSpan = 160 - 160 * transitionStep / 10;
            if (panelSpan < 0) {
                panelSpan = 0;
            }
            if (transitionStep < 8) {
                panelOffsetX = 0;
                transitionStep++;
            }
            if (transitionStep == 9) {
                panelOffsetY = -120;
            }
            if (transitionStep == 10) {
                panelOffsetY = 8;
            }
            if (transitionStep == 11) {
                panelOffsetY = 0;
                screenVisible = true;
                transitionState = 0;
            }
            transitionStep++;
        } else if (transitionState == 4) {
            screenVisible = false;
            panelOffsetX -= 40;
            if (panelOffsetX < 0) {
                panelOffsetX = 0;
            }
            if (transitionStep > 3 && panelOffsetY < 240) {
                panelOffsetY -= 120;
            }
            if (transitionStep > 4 && (panelSpan < 160 || pendingScreen == null)) {
                panelSpan += 40;
            }
            if (transitionStep > 8) {
                // Finishing the exit toward newGameMenu starts a flight: menu state returns to the
                // main menu, flight images load, the record buoy is placed, resetLevel builds a
                // fresh level and the flight music starts; the early return skips the menu
                // housekeeping below.
                if (pendingScreen == newGameMenu) {
                    pendingScreen = null;
                    loadingScreen = true;
                    currentScreen = mainMenu;
                    currentScreen.visibleCount = 5;
                    screenId = 1;
                    loadImagesAndRepaint();
                    // Buoy X from the top score: hundredths back to fixed-point distance past
                    // 189440, then pixels, plus 63. For a top score of 200: 10000 + 189440 is
                    // 199440, shifted to 779, giving 842.
                    progressMarkerX = (highScores[0] * 5000 / 100 + 189440 >> 8) + 20 + 18 + 25;
                    transitionState = 0;
                    resetLevel();
                    loadingScreen = false;
                    System.out.println("sound 1");
                    GameMidlet.playSound(1);
                    System.out.println("sound 1 ok");
                    return;
                }
                if (pendingScreen == mainMenu) {
                    currentScreen = pendingScreen;
                    pendingScreen = null;
                    startDropTransition();
                } else {
                    currentScreen = pendingScreen;
                    pendingScreen = null;
                    startRiseTransition();
                }
            }
            transitionStep++;
        }
        // While idle the panel offset moves 20 pixels per tick back toward 320.
        if (transitionState == 0 && panelOffsetX < 320) {
            panelOffsetX += 20;
        }
        frameCounter++;
        // Reveals the result figures one by one at counts 10, 20 and 30; handleGameKey sets
        // frameCounter to -10 on the way in, so they appear 20, 30 and 40 ticks later.
        if (currentScreen == resultMenu) {
            if (frameCounter == 10) {
                ((TextListMenu) currentScreen).values[2] = "" + bonusCount;
            }
            if (frameCounter == 20) {
                ((TextListMenu) currentScreen).values[3] = "" + medalLevel;
            }
            if (frameCounter == 30) {
                ((TextListMenu) currentScreen).values[4] = "" + medalCount;
            }
        }
        // Held up or down keys scroll a text list one step per tick.
        if (currentScreen instanceof TextListMenu) {
            if (downHeld) {
                ((TextListMenu) currentScreen).scrollDown();
            } else if (upHeld) {
                ((TextListMenu) currentScreen).scrollUp();
            }
        }
        // Holds the menu flyer's chain level at y 183 with the front at x 160; equal heights use
        // each table's index equal to its length, placing the points at 160, 140, 122 and 97.
        tiltAngle = -10;
        segmentY[3] = 183;
        segmentY[2] = 183;
        segmentY[1] = 183;
        segmentY[0] = 183;
        segmentX[0] = 160;
        segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
        segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
        segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
        // Name entry's 15-tick letter commit runs on this menu tick.
        if (sceneMode == 1) {
            tickNameEntry();
        }
    }

    /**
     * Prepares a new flight: resets the gull, scenery, results, chain, speed, power and pieces,
     * scatters nine bottles, re-arms the splash slots, then runs one update so the chain is laid
     * out before the first paint.
     */
    private void resetLevel() {
        if (seagullObstacle != null) {
            seagullObstacle.reset();
        }
        buildingX2 = 0;
        boatX = 70;
        boatX2 = 150;
        bonusCount = 0;
        medalLevel = 0;
        medalCount = 0;
        warningShown = false;
        phaseCountdown = 30;
        displayedPower = 0;
        startOffset = randomBelow(120) + 240 >> 2;
        bubbleOffsets = new int[]{};
        bubbleSizes = new int[]{};
        bubbleSpeeds = new int[]{-(randomBelow(16) + 16), -(randomBelow(32) + 32), -(randomBelow(64) + 64),
                -(randomBelow(32) + 32), -(randomBelow(64) + 64)};
        gamePhase = 0;
        drift = 0;
        segmentX = new int[]{83, 63, 45, 20};
        segmentY = new int[]{160, 160, 160, 160};
        segmentXFixed = new int[]{21248, 16128, 11520, 5120};
        segmentYFixed = new int[]{40960, 40960, 40960, 40960};
        distanceTravelled = 5120;
        flightIndex = 24;
        scrollSpeed = 1024;
        wingTilt = 0;
        tiltSpeed = 0;
        turbulence = 0;
        swingPhase = 0;
        horizonOffset = -20;
        targetHorizon = 0;
        waveBob = 0;
        waveBase = 0;
        power = 0;
        pieceY = new int[]{144, 145, 142};
        pieceX = new int[]{segmentX[0] - 12 << 8, segmentX[0] - 40 << 8, segmentX[0] - 69 << 8};
        pieceState = new int[]{0, 0, 0};
        pieceVelocity = new int[]{0, 0, 0};
        for (int item = 0; item < 9; item++) {
            // Bottles are 480 pixels apart, the first at 1700 plus up to 15, at heights 10 to 149.
            itemX[item] = 740 + 480 * (item + 2) + randomBelow(16);
            itemY[item] = 10 + randomBelow(140);
            itemState[item] = 2;
        }
        for (int splash = 0; splash < 5; splash++) {
            splashTimers[splash] = 0;
        }
        updateGame();
    }

    /**
     * One flight tick: shared timers and power easing first, bottle pickups tested at chain point
     * 2, then the branch for gamePhase moves the chain and may change phase, and finally the three
     * pieces move.
     */
    private void updateFlight() {
        if (sparkleTimer > 0) {
            sparkleOffset += 2;
            sparkleTimer -= 2;
        }
        if (recoveryTimer < 20) {
            recoveryTimer += 2;
        }
        // In phase 0 the countdown runs on even frames only, at half speed.
        if (!introPlaying && phaseCountdown > 0 && gamePhase == 0 && frameCounter % 2 == 0) {
            phaseCountdown--;
        }
        if (!introPlaying && phaseCountdown > 0 && gamePhase != 0) {
            phaseCountdown--;
        }
        for (int splash = 0; splash < 5; splash++) {
            if (splashTimers[splash] > 1) {
                splashTimers[splash]--;
            }
        }
        // The easing tests stack: far below power the bar rises 7 per tick, near it 2; far above
        // it falls 4, near it 1. Example: power 100 and shown 80 gives 87 after one tick.
        if (power - 10 > displayedPower) {
            displayedPower += 5;
        }
        if (power > displayedPower) {
            displayedPower += 2;
        }
        if (power + 10 < displayedPower) {
            displayedPower -= 3;
        }
        if (power < displayedPower) {
            displayedPower--;
        }
        frameCounter++;
        for (int bubble = 0; bubble < bubbleOffsets.length; bubble++) {
            bubbleOffsets[bubble] += bubbleSpeeds[bubble];
        }
        for (int item = 0; item < 9; item++) {
            if (bottleImage != null && pieceImages != null) {
                int dx = itemX[item] + bottleImage.getWidth() / 2 - (segmentX[2] + pieceImages[0].getWidth() / 2);
                int dy = itemY[item] + bottleImage.getHeight() / 2 - (segmentY[2] + pieceImages[0].getHeight() / 2);
                // Within about 30 pixels (squared distance under 950) a bottle gives 25 power once
                // and becomes a rising balloon; touching a balloon again only resets
                // recoveryTimer.
                if (dx * dx + dy * dy < 950 && itemState[item] > 0) {
                    recoveryTimer = 0;
                    if (itemState[item] != 1) {
                        power += 25;
                    }
                    itemState[item] = 1;
                }
            }
        }
        // Phase 10 puts the flyer at y 139 at its current x, zeroes the result counters and parks
        // every piece.
        if (gamePhase == 10) {
            segmentY[3] = 139;
            segmentY[2] = 139;
            segmentY[1] = 139;
            segmentY[0] = 139;
            segmentX[0] = segmentXFixed[0] >> 8;
            tiltAngle = -10;
            segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
            segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
            segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
            bonusCount = 0;
            medalLevel = 0;
            medalCount = 0;
            pieceVelocity[0] = 0;
            pieceState[0] = 4;
            pieceVelocity[1] = 0;
            pieceState[1] = 4;
            pieceVelocity[2] = 0;
            pieceState[2] = 4;
        } else if (gamePhase == 9) {
            power -= 5;
            if (power < 0) {
                power = 0;
            }
            scrollSpeed -= 512;
            if (scrollSpeed < 0) {
                gamePhase = 10;
                scrollSpeed = 0;
            }
            distanceTravelled += scrollSpeed;
            pieceVelocity[0] = scrollSpeed;
            pieceVelocity[1] = scrollSpeed;
            pieceVelocity[2] = scrollSpeed;
            segmentXFixed[0] += scrollSpeed;
            segmentYFixed[0] = 32512;
            segmentY[3] = 127;
            segmentY[2] = 127;
            segmentY[1] = 127;
            segmentY[0] = 127;
            segmentX[0] = segmentXFixed[0] >> 8;
            tiltAngle = -10;
            segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
            segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
            segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
        } else if (gamePhase == 8) {
            power -= 5;
            // Out of power before 158720 ends the run in phase 9; past 179200 the flyer launches
            // into phase 2 with 1024 more speed and the pieces set to stop.
            if (power <= 0 && distanceTravelled < 158720) {
                power = 0;
                gamePhase = 9;
            } else if (distanceTravelled > 179200) {
                scrollSpeed += 1024;
                gamePhase = 2;
                pieceState[0] = 2;
                pieceState[1] = 2;
                pieceState[2] = 2;
                int launchPower;
                // Launch power is half the power plus twice the wind times the shown power over
                // 20; a tailwind also sets negative turbulence. Example: flightIndex 16 (wind 4)
                // with power and shown power 200 gives 100 + 80 = 180, bonusCount 180 * 6 >> 8 = 4
                // and turbulence -3.
                if (windTable[flightIndex] > 0) {
                    launchPower = (power >> 1) + (windTable[flightIndex] * displayedPower / 20 << 1);
                    turbulence = -windTable[flightIndex] * displayedPower / 128 / 2;
                } else {
                    launchPower = (power >> 1) + (windTable[flightIndex] * displayedPower / 20 << 1);
                }
                // Starting vertical speed from the sweep position: flightIndex 16 gives 0, 8 gives
                // 1024 (downward) and 24 gives -1024.
                wingTilt = (flightIndex - 16) * -2048 / 16;
                bonusCount = launchPower * 6 >> 8;
                if (bonusCount > 5) {
                    bonusCount = 5;
                }
                if (bonusCount < 0) {
                    bonusCount = 0;
                }
            }
            distanceTravelled += scrollSpeed;
            pieceVelocity[0] = scrollSpeed;
            pieceVelocity[1] = scrollSpeed;
            pieceVelocity[2] = scrollSpeed;
            segmentXFixed[0] += scrollSpeed;
            segmentYFixed[0] = 32512;
            segmentY[3] = 127;
            segmentY[2] = 127;
            segmentY[1] = 127;
            segmentY[0] = 127;
            segmentX[0] = segmentXFixed[0] >> 8;
            tiltAngle = -10;
            segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
            segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
            segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
        } else if (gamePhase == 0) {
            tiltAngle = -10;
            segmentY[3] = 127;
            segmentY[2] = 127;
            segmentY[1] = 127;
            segmentY[0] = 127;
            segmentX[0] = 140;
            segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
            segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
            segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
            if (phaseCountdown < 10) {
                gamePhase = 3;
                gamePhase = 3;
                pieceState[0] = 1;
                pieceState[1] = 1;
                pieceState[2] = 1;
            }
        } else if (gamePhase != 3 && gamePhase != 1 && gamePhase != 5) {
            if (gamePhase != 2 && gamePhase != 4) {
                // Phase 6 drops the whole chain 16 pixels per tick, splashes the rear point once
                // past y 217, and enters phase 7 with an 8-tick countdown past 285.
                if (gamePhase == 6) {
                    segmentY[3] += 16;
                    segmentY[2] += 16;
                    segmentY[1] += 16;
                    segmentY[0] += 16;
                    if (segmentY[3] > 217 && splashTimers[1] == 0) {
                        splashX[1] = segmentX[3];
                        splashY[1] = 241;
                        splashTimers[1] = 6;
                    }
                    if (segmentY[3] > 285) {
                        gamePhase = 7;
                        phaseCountdown = 8;
                    }
                }
            } else {
                // In phase 2 the camera target dips by 100 between these two distances and returns
                // afterward.
                if (distanceTravelled > 174080 && gamePhase == 2) {
                    waveBase = -100;
                }
                if (distanceTravelled > 215040 && gamePhase == 2) {
                    waveBase = 0;
                }
                if (turbulence < 0) {
                    turbulence++;
                }
                // Up climbs only with power and speed above 4096 and costs 2 power per tick; down
                // dives, costs 1 and halves turbulence; with neither the flyer sinks at 384, or
                // 512 without power, plus 256 when slow.
                if (upHeld && displayedPower > 0 && scrollSpeed > 4096) {
                    if (upHoldFrames < 3) {
                        tiltSpeed = -512;
                    }
                    tiltSpeed = -384;
                    power -= 2;
                    upHoldFrames++;
                } else if (downHeld) {
                    if (downHoldFrames < 3) {
                        tiltSpeed = 256;
                    }
                    power--;
                    tiltSpeed = 512;
                    turbulence -= turbulence >> 1;
                    downHoldFrames++;
                } else {
                    power--;
                    if (displayedPower > 0) {
                        tiltSpeed = 384;
                    } else {
                        tiltSpeed = 512;
                    }
                    if (scrollSpeed <= 4096) {
                        tiltSpeed += 256;
                    }
                }
                if (power < 0) {
                    power = 0;
                }
                distanceTravelled += scrollSpeed;
                // Each segment follows the one ahead of it
                segmentXFixed[3] = segmentXFixed[2];
                segmentYFixed[3] = segmentYFixed[2];
                segmentXFixed[2] = segmentXFixed[1];
                segmentYFixed[2] = segmentYFixed[1];
                segmentXFixed[1] = segmentXFixed[0];
                segmentYFixed[1] = segmentYFixed[0];
                // The pixel copies shift the same way so the two arrays stay in step.
                segmentX[3] = segmentX[2];
                segmentY[3] = segmentY[2];
                segmentX[2] = segmentX[1];
                segmentY[2] = segmentY[1];
                segmentX[1] = segmentX[0];
                segmentY[1] = segmentY[0];
                // Without shown power, or in phase 4, every point sinks 8 more pixels per tick.
                if (displayedPower <= 0 || gamePhase == 4) {
                    segmentYFixed[3] += 2048;
                    segmentYFixed[2] += 2048;
                    segmentYFixed[1] += 2048;
                    segmentYFixed[0] += 2048;
                    segmentY[3] += 8;
                    segmentY[2] += 8;
                    segmentY[1] += 8;
                    segmentY[0] += 8;
                }
                segmentXFixed[0] += scrollSpeed;
                segmentX[0] = segmentXFixed[0] >> 8;
                // Negative turbulence freezes vertical acceleration and the speed rules below
                // until it decays to zero.
                if (turbulence >= 0) {
                    wingTilt += tiltSpeed;
                }
                // Taking the increment back keeps wingTilt from passing 3072 downward or -2048
                // upward by more than one tiltSpeed.
                if (wingTilt > 3072 && tiltSpeed > 0) {
                    wingTilt -= tiltSpeed;
                }
                if (wingTilt < -2048 && tiltSpeed < 0) {
                    wingTilt -= tiltSpeed;
                }
                segmentYFixed[0] += wingTilt;
                segmentY[0] = segmentYFixed[0] >> 8;
                // The index is the rise from the front point to point 1 plus 20; see tiltAngle for
                // the sign.
                tiltAngle = slopeAngles[segmentY[1] - segmentY[0] + 20] - 180;
                if (turbulence >= 0) {
                    // A dive steeper than 8 degrees below speed 5120 adds 640 (512 without power)
                    // after more than 3 such ticks. Otherwise, above 1024 with power, speed drops
                    // 2 per degree of climb (tilt -10 costs 20) and small tilts of 1 or 2 gain 2
                    // or 4; without power it drops 512.
                    if (tiltAngle > 8 && scrollSpeed < 5120) {
                        if (gamePhase != 4 && stallCounter > 3) {
                            if (displayedPower > 0) {
                                scrollSpeed += 640;
                            } else {
                                scrollSpeed += 512;
                            }
                        }
                        stallCounter++;
                    } else if (scrollSpeed > 1024 && displayedPower > 0) {
                        stallCounter = 0;
                        scrollSpeed -= tiltAngle <= 2 ? 128 * -tiltAngle >> 6 : 0;
                    } else if (scrollSpeed > 1024) {
                        stallCounter = 0;
                        scrollSpeed -= 512;
                    }
                }
                segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
                segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
                segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
                // The first time the front point passes y 217 the plunge starts: splash slot 0,
                // phase 6 and the surface splash animation.
                if (segmentY[0] > 217 && splashTimers[0] == 0) {
                    splashX[0] = segmentX[0];
                    splashY[0] = 241;
                    splashTimers[0] = 6;
                    gamePhase = 6;
                    splashActive = true;
                    splashIndex = 0;
                }
            }
        } else {
            // Phases 1, 3 and 5 run along the ramp at fixed height 127; past 112640 the warning
            // prompt turns on.
            if (distanceTravelled > 112640) {
                warningShown = true;
            }
            // Running out of power before 158720 in phase 1 or 5 ends the run in phase 9; phase 3
            // is not tested here.
            if (power <= 0 && (gamePhase == 1 || gamePhase == 5) && distanceTravelled < 158720) {
                power = 0;
                gamePhase = 9;
            } else if (gamePhase == 1) {
                power -= 5;
                if (flightIndex <= 1) {
                    flightIndex = 1;
                } else {
                    animTimer++;
                    if (animTimer % 3 == 0) {
                        flightIndex--;
                    }
                }
            }
            // The swing advances 32 per tick in each of these phases.
            swingPhase += 32;
            // Running past the ramp end (189440, or 194560 in phase 1) drops into the powerless
            // fall of phase 4 at speed 1536.
            if (distanceTravelled > 189440 && gamePhase != 1 || distanceTravelled > 194560 && gamePhase == 1) {
                power = 0;
                scrollSpeed = 1536;
                gamePhase = 4;
            }
            // In phase 3, a full swing with no timing press halves the speed (not below 1024),
            // costs half the shown power and pulls the camera back 8.
            if (swingPhase >= 256 && gamePhase == 3) {
                scrollSpeed -= scrollSpeed >> 1;
                if (scrollSpeed < 1024) {
                    scrollSpeed = 1024;
                }
                power -= displayedPower >> 1;
                swingPhase = 0;
                horizonOffset += 8;
            }
            distanceTravelled += scrollSpeed;
            pieceVelocity[0] = scrollSpeed;
            pieceVelocity[1] = scrollSpeed;
            pieceVelocity[2] = scrollSpeed;
            segmentXFixed[0] += scrollSpeed;
            segmentYFixed[0] = 32512;
            segmentY[3] = 127;
            segmentY[2] = 127;
            segmentY[1] = 127;
            segmentY[0] = 127;
            segmentX[0] = segmentXFixed[0] >> 8;
            tiltAngle = -10;
            segmentX[1] = segmentX[0] + slopeSteps[segmentY[1] - segmentY[0] + 20];
            segmentX[2] = segmentX[1] + slopeStepsB[segmentY[2] - segmentY[1] + 18];
            segmentX[3] = segmentX[2] + slopeStepsC[segmentY[3] - segmentY[2] + 25];
        }
        // Pieces: state 1 moves with its velocity, 3 drifts and falls 24 per tick, 2 stops and
        // becomes 4, 5 slows its velocity by 1 down to 0. A piece past 205824 (804 pixels) that
        // has not sunk starts falling.
        for (int piece = 0; piece < 3; piece++) {
            if (pieceX[piece] > 205824 && pieceState[piece] != 5) {
                pieceState[piece] = 3;
            }
            if (pieceState[piece] == 1) {
                pieceX[piece] += pieceVelocity[piece];
            } else if (pieceState[piece] == 3) {
                pieceX[piece] += (pieceVelocity[piece] >> 3) + (piece << 9) + (piece << 8);
                pieceY[piece] += 24;
            } else if (pieceState[piece] == 2) {
                pieceVelocity[piece] = 0;
                pieceState[piece] = 4;
            } else if (pieceState[piece] == 5 && pieceVelocity[piece] > 0) {
                pieceVelocity[piece]--;
            }
            // Each piece splashes once as it passes its water line (220, 224 or 228) and becomes
            // state 5 below 275 plus 4 per index.
            if (pieceY[piece] > 235 + (piece << 2) - 15 && splashTimers[piece + 2] == 0 && pieceState[piece] != 5) {
                splashTimers[piece + 2] = 6;
                splashX[piece + 2] = pieceX[piece] >> 8;
                splashY[piece + 2] = 235 + (piece << 2) + 8;
            } else if (pieceY[piece] > 275 + (piece << 2) && pieceState[piece] != 5) {
                pieceState[piece] = 5;
                pieceVelocity[piece] = 8;
            }
        }
    }

    /**
     * Formats hundredths with two decimals: 1234 gives 12.34 and 5 gives 0.05.
     */
    private static String formatScore(int score) {
        int whole = score / 100;
        int fraction = score % 100;
        return "" + whole + "." + (fraction < 10 ? "0" + fraction : "" + fraction);
    }

    /**
     * Returns the name field of a table entry, the text before the first semicolon: ABC;3;2;0
     * gives ABC; text without one is returned whole.
     */
    private static String extractName(String entry) {
        int separator;
        if ((separator = entry.indexOf(';')) != -1) {
            return entry.substring(0, separator);
        }
        return entry;
    }

    /**
     * Handles one key on the game thread and returns the new lastKey, always 0. While paused by
     * hiding, a key only restarts the music (track 1 in flight, 0 elsewhere).
     */
    public final int processKey(int key) {
        if (soundMuted) {
            if (key != 0) {
                if (screenId == 1) {
                    GameMidlet.playSound(1);
                } else {
                    GameMidlet.playSound(0);
                }
                soundMuted = false;
            }
            return 0;
        }
        if (screenId != 0 && screenId != 3) {
            return handleGameKey(key);
        }
        return handleMenuKey(key);
    }

    /**
     * Passes the key to the current screen except in sceneMode 2 to 5, where it is dropped.
     */
    private static void forwardKey(int key) {
        if (sceneMode == 2) {
            return;
        }
        if (sceneMode == 3) {
            return;
        }
        if (sceneMode == 4) {
            return;
        }
        if (sceneMode == 5) {
            return;
        }
        currentScreen.handleKey(key);
    }

    /**
     * Builds a fresh high-score list labelled 01. to 10. with formatted scores, passes it
     * bestRank, and makes it current; callers that run a transition set currentScreen again
     * afterwards.
     */
    private void buildHighScoreMenu() {
        String[] names = new String[10];
        String[] scores = new String[10];
        for (int rank = 0; rank < 10; rank++) {
            names[rank] = (rank < 9 ? "0" : "") + (rank + 1) + ". " + extractName(highScoreNames[rank]);
            scores[rank] = formatScore(highScores[rank]) + "";
            System.out.println(scores[rank]);
        }
        highScoreMenu = new TextListMenu(240, 0, names, scores, pageRows, TextListMenu.font.getHeight(), 0, bestRank);
        highScoreMenu.parent = mainMenu;
        highScoreMenu.pad = 8;
        currentScreen = highScoreMenu;
    }

    /**
     * Cycles the flyer choice 0, 1, 2 forward; prevSeagull goes the other way.
     */
    private void nextSeagull() {
        seagullIndex++;
        if (seagullIndex > 2) {
            seagullIndex = 0;
        }
    }

    private void prevSeagull() {
        seagullIndex--;
        if (seagullIndex < 0) {
            seagullIndex = 2;
        }
    }

    /**
     * Handles a menu key. While the flyer item is selected, KEY_NUM6, -4, KEY_NUM5, -5 and -6 step
     * to the next flyer and KEY_NUM4 or -3 to the previous one before normal handling. Then
     * special screens go first, then name entry, then back, left/right, up, down and other keys,
     * and finally confirm acts on the selected item.
     */
    private int handleMenuKey(int key) {
        if (currentScreen.selectedItem() == flyerButton) {
            if (key != Canvas.KEY_NUM6 && key != -4 && key != Canvas.KEY_NUM5 && key != -5 && key != -6) {
                if (key == Canvas.KEY_NUM4 || key == -3) {
                    prevSeagull();
                }
            } else {
                nextSeagull();
            }
        }
        if (currentScreen == introScreen) {
            // On the intro screen back goes to the screen and other keys edit enteredName; confirm
            // is handled in keyPressed.
            if (key != -6 && key != -5) {
                if (key == -7) {
                    currentScreen.handleKey(key);
                } else {
                    enteredName = applyDigitKey(key, enteredName);
                }
            }
        } else if (currentScreen == sendInfoMenu) {
            if (key != -6 && key != -5 && key != Canvas.KEY_NUM5) {
                currentScreen.handleKey(key);
            } else {
                resetEnteredName();
                currentScreen = sendingMenu;
                leftLabelId = -1;
                rightLabelId = -1;
            }
        } else if (currentScreen == highScoreMenu) {
            System.out.println("trap 1");
            if (key != -6 && key != -5 && key != Canvas.KEY_NUM5) {
                currentScreen.handleKey(key);
            } else if (!noNameSaved && lastSavedName.compareTo(playerName) == 0) {
                System.out.println("trap 0");
                currentScreen = sendInfoMenu;
                leftLabelId = 56;
                rightLabelId = 78;
            } else {
                currentScreen.handleKey(key);
            }
        } else if (currentScreen == resultMenu) {
            if (key == -6 || key == -5 || key == Canvas.KEY_NUM5) {
                // With a recorded score, confirm builds the high-score list and exits toward it;
                // currentScreen is set back to resultMenu so that is the screen leaving.
                if (scoreRecorded) {
                    buildHighScoreMenu();
                    currentScreen = resultMenu;
                    pendingScreen = highScoreMenu;
                    leftLabelId = 17;
                    rightLabelId = -1;
                    startExitTransition();
                } else {
                    currentScreen.handleKey(key);
                }
            }
        } else if (currentScreen == adMenu) {
            if (key != -6 && key != -5 && key != Canvas.KEY_NUM5) {
                if (key == -7) {
                    pendingScreen = mainMenu;
                    mainMenu.visibleCount = 5;
                    leftLabelId = 17;
                    rightLabelId = -1;
                    startExitTransition();
                }
            } else {
                // Confirm on the ad screen slides out with no pending screen, which opens the
                // splash screen, loads its image and stops the music.
                currentScreen = mainMenu;
                pendingScreen = null;
                startSlideTransition();
                try {
                    splashImage = Image.createImage("/reklama.png");
                } catch (Exception e) {
                }
                GameMidlet.stopSound();
            }
        } else if (screenId == 3) {
            gameRunning = false;
        } else if (sceneMode == 1) {
            if (key != -6 && key != -5) {
                if (key == -7) {
                    deleteNameChar();
                } else {
                    cycleLetterKey(key);
                }
            } else {
                // Confirm commits the name, then scans the table from the bottom so the
                // highest-placed entry with that name sets bestRank.
                playerName = commitEnteredName();
                for (int rank = 9; rank >= 0; rank--) {
                    if (extractName(highScoreNames[rank]).compareTo(playerName) == 0) {
                        bestRank = rank;
                    }
                }
                rightLabelId = 19;
                sceneMode = 0;
            }
        } else if (key != -5 && key != Canvas.KEY_NUM5 && key != -6) {
            if (key == -7) {
                // Back leaves the new-game screen for the main menu; other screens get the key,
                // and the main menu ignores it.
                if (sceneMode != 2 && sceneMode != 3 && sceneMode != 4 && sceneMode != 5) {
                    if (currentScreen == newGameMenu) {
                        pendingScreen = mainMenu;
                        mainMenu.visibleCount = 5;
                        leftLabelId = 17;
                        rightLabelId = -1;
                        startExitTransition();
                    } else if (currentScreen != mainMenu) {
                        currentScreen.handleKey(key);
                    }
                } else {
                    forwardKey(key);
                }
            } else if (key == -3 | key == Canvas.KEY_NUM4 | key == -4 | key == Canvas.KEY_NUM6) {
                // Left and right swap between the two sub-modes of each pair.
                if (sceneMode == 2) {
                    sceneMode = 3;
                } else if (sceneMode == 3) {
                    sceneMode = 2;
                } else if (sceneMode == 4) {
                    sceneMode = 5;
                } else if (sceneMode == 5) {
                    sceneMode = 4;
                } else {
                    currentScreen.handleKey(key);
                }
            } else if (key == -1 | key == Canvas.KEY_NUM2) {
                forwardKey(key);
            } else if (key == -2 | key == Canvas.KEY_NUM8) {
                // Down steps the cursor of the current sub-mode backward, wrapping from 0 to 2.
                if (sceneMode == 2) {
                    volumeCursor--;
                    if (volumeCursor < 0) {
                        volumeCursor = 2;
                    }
                } else if (sceneMode == 3) {
                    soundCursor--;
                    if (soundCursor < 0) {
                        soundCursor = 2;
                    }
                    if (soundCursor == 1) {}
                } else if (sceneMode == 4) {
                    effectCursor--;
                    if (effectCursor < 0) {
                        effectCursor = 2;
                    }
                } else if (sceneMode == 5) {
                    musicCursor--;
                    if (musicCursor < 0) {
                        musicCursor = 2;
                    }
                    if (soundCursor == 1) {}
                } else {
                    currentScreen.handleKey(key);
                }
            } else {
                currentScreen.handleKey(key);
            }
        } else {
            MenuItem selected = currentScreen.selectedItem();
            // Confirm keys in a sub-mode: -5 or KEY_NUM5 step the flyer, while -6 leaves the
            // sub-mode and restores both labels.
            if (sceneMode != 0 && sceneMode != 1) {
                if (key != -5 && key != Canvas.KEY_NUM5) {
                    leftLabelId = 17;
                    rightLabelId = 19;
                    sceneMode = 0;
                } else {
                    nextSeagull();
                }
            } else if (selected == backButton) {
                if (textType.compareTo("") == 0) {
                    textType = "";
                } else {
                    textType = "";
                }
                textType = "";
                AssetLoader.load(midlet, textType, false);
            } else if (selected == optionsButton) {
                pendingScreen = optionsMenu;
                ((TextListMenu) pendingScreen).scrollPos = 0;
                leftLabelId = -1;
                rightLabelId = 19;
                startSlideTransition();
            } else if (selected == creditsButton) {
                pendingScreen = creditsMenu;
                ((TextListMenu) pendingScreen).scrollPos = 0;
                leftLabelId = -1;
                rightLabelId = 19;
                startSlideTransition();
            } else if (selected == startButton) {
                pendingScreen = newGameMenu;
                newGameMenu.visibleCount = 3;
                currentScreen.pad = 60;
                leftLabelId = 17;
                rightLabelId = 19;
                if (showTutorial) {
                    newGameMenu.selectedIndex = 1;
                    showTutorial = false;
                } else {
                    newGameMenu.selectedIndex = 0;
                }
                startSlideTransition();
            } else if (selected == flyButton) {
                pendingScreen = newGameMenu;
                startExitTransition();
            } else if (selected != flyerButton) {
                // Name entry begins with inputReset set, so the first letter typed replaces the
                // loaded name.
                if (selected == nameButton) {
                    inputReset = true;
                    sceneMode = 1;
                    resetNameEntry();
                    setEnteredName(playerName);
                    rightLabelId = -1;
                } else if (selected == highScoresButton) {
                    buildHighScoreMenu();
                    pendingScreen = highScoreMenu;
                    currentScreen = mainMenu;
                    // The send label appears only when the top entry was saved under the current
                    // name.
                    if (!noNameSaved && lastSavedName.compareTo(playerName) == 0) {
                        leftLabelId = 91;
                    } else {
                        leftLabelId = -1;
                    }
                    rightLabelId = 19;
                    startSlideTransition();
                } else if (selected == helpButton) {
                    sceneMode = 4;
                    leftLabelId = 17;
                    rightLabelId = -1;
                } else if (selected == adButton) {
                    pendingScreen = adMenu;
                    leftLabelId = 56;
                    rightLabelId = 57;
                    startSlideTransition();
                } else {
                    currentScreen.handleKey(key);
                }
            }
        }
        return 0;
    }

    /**
     * Turns the final distance into a score, derives medalLevel, inserts the entry and updates
     * scoreRecorded, bestRank, the saved top name and the record buoy. Example: a score of 4000
     * gives medalLevel 4000 * 5 / 10000 = 2.
     */
    private int submitScore() {
        short score = computeScore(distanceTravelled);
        medalLevel = score * 5 / 10000;
        // A medalCount above 5 forces the top level; the two clamps keep medalLevel within 0..5.
        if (medalCount > 5) {
            medalLevel = 5;
        }
        if (medalLevel > 5) {
            medalLevel = 5;
        }
        if (medalLevel < 0) {
            medalLevel = 0;
        }
        int rank;
        if ((rank = insertHighScore(score,
                playerName + ";" + bonusCount + ";" + medalLevel + ";" + medalCount)) < 10) {
            scoreRecorded = true;
            if (rank < bestRank) {
                bestRank = rank;
            }
            if (rank == 0) {
                noNameSaved = false;
                lastSavedName = playerName;
            }
        }
        progressMarkerX = (highScores[0] * 5000 / 100 + 189440 >> 8) + 20 + 18 + 25;
        return score;
    }

    /**
     * Handles one flight key. KEY_NUM0 ends the game and the key still acts below. While intro
     * pages show, each key turns one page; on the end screen it files the score; in phase 3 it
     * times the swing or starts the sweep, and in phase 1 it launches.
     */
    private int handleGameKey(int key) {
        if (key == Canvas.KEY_NUM0) {
            gameRunning = false;
        }
        if (introPlaying) {
            // Turns pages until introIndex reaches the length of frame set 90 minus one, then
            // hands control to the flight.
            if (introIndex < AssetLoader.frames[90].length - 1) {
                introIndex++;
            } else {
                introPlaying = false;
            }
        } else if (gamePhase == 7 && phaseCountdown == 0 || gamePhase == 10) {
            // On the end screen a new record is filed with confirm, any run with back; -6 without
            // a record files the score and restarts at once.
            if (computeScore(distanceTravelled) > highScores[0] && (key == -6 || key == -5 || key == Canvas.KEY_NUM5) || key == -7) {
                if (computeScore(distanceTravelled) > highScores[0]) {
                    // A new record shows the intro pages again before the next flight.
                    introPlaying = true;
                    introIndex = 90;
                }
                int score = submitScore();
                // The distance field is reused to hold the filed score; resetLevel sets it again
                // before the next flight.
                distanceTravelled = score;
                screenId = 0;
                // The result menu is built and made current with a rise, but the lines after it
                // set up the high-score list and an exit toward it, so the high-score list is what
                // appears next.
                resultMenu = new TextListMenu(240, 0,
                        new String[]{AssetLoader.texts[63][0], "", AssetLoader.texts[64][0], AssetLoader.texts[65][0], AssetLoader.texts[66][0]},
                        new String[]{"" + score / 100 + "." + (score % 100 < 10 ? "0" + score % 100 : "" + score % 100)
                                + AssetLoader.texts[67][0], "", "  ", "  ", "  "},
                        pageRows, TextListMenu.font.getHeight(), 0, -1);
                resultMenu.parent = mainMenu;
                resultMenu.pad = 62;
                currentScreen = resultMenu;
                leftLabelId = 17;
                rightLabelId = -1;
                frameCounter = -10;
                startRiseTransition();
                buildHighScoreMenu();
                currentScreen = highScoreMenu;
                pendingScreen = highScoreMenu;
                leftLabelId = 91;
                rightLabelId = 19;
                startExitTransition();
            } else if (key == -6) {
                submitScore();
                resetLevel();
            }
        } else if (gamePhase != 0) {
            // In phase 3, up starts the sweep (phase 1) with flightIndex 24, the step counter
            // cleared and a 6-tick countdown.
            if (gamePhase == 3) {
                if (key != Canvas.KEY_NUM5 && key != -5) {
                    if (key == Canvas.KEY_NUM2 || key == -1) {
                        gamePhase = 1;
                        flightIndex = 24;
                        animTimer = 0;
                        phaseCountdown = 6;
                    }
                } else {
                    // Timing bonus: best when pressed at the middle of the swing
                    int timing = 128 - Math.abs(128 - swingPhase);
                    // The swing counter only moves in steps of 32, so timing is always a multiple
                    // of 32. Example: a press at swingPhase 128 gives timing 128, ten sparkle
                    // ticks and 32 power; at 224 it gives 32 and 2 power.
                    if (timing == 0) {
                        sparkleOffset = 0;
                        sparkleTimer = 1;
                        power++;
                    } else if (timing == 32) {
                        sparkleOffset = 0;
                        sparkleTimer = 2;
                        power += 2;
                    } else if (timing == 64) {
                        sparkleOffset = 0;
                        sparkleTimer = 4;
                        power += 8;
                    } else if (timing == 96) {
                        sparkleOffset = 0;
                        sparkleTimer = 6;
                        power += 16;
                    } else if (timing == 128) {
                        sparkleOffset = 0;
                        sparkleTimer = 10;
                        power += 32;
                    }
                    // A press well timed for the current power adds six times timing to the speed
                    // and leans the camera forward; otherwise speed drops by twice timing and the
                    // camera pulls back. Example: power 100 and timing 96 pass (192 is at least
                    // 68) and add 576.
                    if (timing << 1 >= power - 32) {
                        horizonOffset -= 4;
                        scrollSpeed += (timing << 2) + (timing << 1);
                    } else {
                        horizonOffset += 4;
                        scrollSpeed -= timing << 1;
                    }
                    if (power > 256) {
                        power = 256;
                    }
                    if (power < 0) {
                        power = 0;
                    }
                    // Swing speed stays within 1024..3072 and power within 0..256.
                    if (scrollSpeed > 3072) {
                        scrollSpeed = 3072;
                    }
                    if (scrollSpeed < 1024) {
                        scrollSpeed = 1024;
                    }
                    // Restarts the swing; the update that follows on this same frame brings it to
                    // 0.
                    swingPhase = -32;
                    lastKey = 0;
                }
            } else if (gamePhase == 1 && (key == Canvas.KEY_NUM5 || key == -5 || key == Canvas.KEY_NUM2 || key == -1)) {
                if (flightIndex > 0 && flightIndex < 32) {
                    gamePhase = 8;
                } else if (distanceTravelled < 158720) {
                    gamePhase = 9;
                } else {
                    gamePhase = 5;
                }
            }
        }
        return 0;
    }

    /**
     * Loads the flight artwork and paints once, ignoring failures.
     */
    private void loadImagesAndRepaint() {
        try {
            loadGameImages();
            repaint();
            serviceRepaints();
        } catch (Exception e) {
        }
    }

    /**
     * Runs once on the game thread before the first frame: builds the trig tables, shows the logo
     * for at least 4000 ms while sound and texts load, switches to the loading view, builds every
     * menu and item, loads the flight artwork, starts the menu music and drops the main menu in.
     * The menu items read AssetLoader.imageHeights, so they are created only after
     * AssetLoader.load has run.
     */
    public final void loadAssets() {
        initTrigTables();
        loadingScreen = false;
        try {
            loadStartTime = System.currentTimeMillis();
            System.out.println("laduje logo...");
            // Read through the class: the emulator looks up Image.createImage(String) in the MIDlet it
            // makes current only after the constructor that starts this thread has returned.
            logoImage = Image.createImage(getClass().getResourceAsStream("/l0.png"));
            splashImage = logoImage;
            repaint();
            serviceRepaints();
            boolean loaded = GameMidlet.load();
            textType = "";
            AssetLoader.load(midlet, textType, true);
            assetsLoaded = true;
            System.out.println("bpfont.init");
            if (!loaded) {
                System.out.println("dupa");
            }
            // Example: if loading took 1500 ms, the loop sleeps about 25 more times.
            while (System.currentTimeMillis() - loadStartTime < 4000L) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Clearing the logo and setting loadingScreen moves paint from the logo to the loading
        // view.
        logoImage = null;
        loadingScreen = true;
        repaint();
        serviceRepaints();
        menuImageSets = new Image[3][];
        menuImageSets[0] = new Image[5];
        seagullImages = new Image[3][];
        seagullImages[0] = new Image[9];
        mainMenu = new Menu(240, 320, -2);
        backButton = new MenuItem(0, -2, AssetLoader.imageHeights[0]);
        optionsButton = new MenuItem(2, -2, AssetLoader.imageHeights[0]);
        startButton = new MenuItem(4, -2, AssetLoader.imageHeights[0]);
        creditsButton = new MenuItem(6, -2, AssetLoader.imageHeights[0]);
        highScoresButton = new MenuItem(8, -2, AssetLoader.imageHeights[0]);
        soundToggle = new CycleItem(10, 12, 2, -2, AssetLoader.imageHeights[0]);
        adButton = new MenuItem(92, -2, AssetLoader.imageHeights[0]);
        // The toggle position follows GameMidlet.playSound: 0 when it is true, 1 otherwise.
        if (GameMidlet.playSound) {
            ((CycleItem) soundToggle).current = 0;
        } else {
            ((CycleItem) soundToggle).current = 1;
        }
        optionsMenu = new TextListMenu(240, 0, 16, pageRows, TextListMenu.font.getHeight(), 0);
        optionsMenu.parent = mainMenu;
        optionsMenu.pad = 2;
        creditsMenu = new TextListMenu(240, 0, 20, pageRows, TextListMenu.font.getHeight(), 0);
        creditsMenu.parent = mainMenu;
        creditsMenu.pad = 6;
        sendInfoMenu = new TextListMenu(240, 0, 77, pageRows, TextListMenu.font.getHeight(), 0);
        sendInfoMenu.parent = mainMenu;
        sendInfoMenu.pad = 8;
        introScreen = new TextListMenu(240, 0, 79, pageRows - 2, TextListMenu.font.getHeight(), 0);
        introScreen.parent = mainMenu;
        introScreen.pad = 8;
        sendingMenu = new TextListMenu(240, 0, 84, pageRows, TextListMenu.font.getHeight(), 0);
        sendingMenu.parent = mainMenu;
        sendingMenu.pad = 8;
        sentMenu = new TextListMenu(240, 0, 82, pageRows, TextListMenu.font.getHeight(), 0);
        sentMenu.parent = mainMenu;
        sentMenu.pad = 8;
        notSentMenu = new TextListMenu(240, 0, 83, pageRows, TextListMenu.font.getHeight(), 0);
        notSentMenu.parent = mainMenu;
        notSentMenu.pad = 8;
        adMenu = new TextListMenu(240, 0, 94, pageRows, TextListMenu.font.getHeight(), 0);
        adMenu.parent = mainMenu;
        adMenu.pad = 92;
        mainMenu.addItem(soundToggle);
        mainMenu.addItem(startButton);
        mainMenu.addItem(highScoresButton);
        mainMenu.addItem(optionsButton);
        mainMenu.addItem(creditsButton);
        mainMenu.addItem(adButton);
        newGameMenu = new Menu(240, 320, -2);
        newGameMenu.parent = mainMenu;
        newGameMenu.pad = 60;
        nameButton = new MenuItem(21, -2, AssetLoader.imageHeights[0]);
        flyerButton = new MenuItem(23, -2, AssetLoader.imageHeights[0]);
        helpButton = new MenuItem(25, -2, AssetLoader.imageHeights[0]);
        flyButton = new MenuItem(27, -2, AssetLoader.imageHeights[0]);
        newGameMenu.addItem(flyButton);
        newGameMenu.addItem(nameButton);
        newGameMenu.addItem(flyerButton);
        currentScreen = mainMenu;
        currentScreen.visibleCount = 5;
        leftLabelId = 17;
        rightLabelId = -1;
        // Both branches select index 1 on the main menu.
        if (firstLaunch) {
            currentScreen.selectedIndex = 1;
            firstLaunch = false;
        } else {
            currentScreen.selectedIndex = 1;
        }
        loadImagesAndRepaint();
        GameMidlet.initSound();
        GameMidlet.playSound(0);
        screenId = 0;
        loadingScreen = false;
        startDropTransition();
        repaint();
        serviceRepaints();
        // The first flight starts its intro at page sprite 90; clearing lastKey drops keys pressed
        // during loading.
        introIndex = 90;
        lastKey = 0;
    }

    /**
     * Sine in table units (1 << 20 is 1.0) for any whole degree: foldAngle supplies the index and
     * sign. Example: 210 folds to -30, giving -524288, that is -0.5.
     */
    private static int sinDegrees(int angle) {
        int index;
        if ((index = foldAngle(angle)) < 0) {
            return -sineQuarterTable[-index];
        }
        return sineQuarterTable[index];
    }

    /**
     * Cosine as the sine of angle + 90: 0 degrees gives 1 << 20 and 180 gives -(1 << 20).
     */
    private static int cosDegrees(int angle) {
        int index;
        if ((index = foldAngle(angle + 90)) < 0) {
            return -sineQuarterTable[-index];
        }
        return sineQuarterTable[index];
    }

    // Maps an angle in degrees onto 0..90, negated for the lower half-turn
    private static int foldAngle(int angle) {
        int normalized;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and is lifted to 330, which
        // the last case turns into -30; 135 folds to 45 and 300 to -60.
        if ((normalized = angle % 360) < 0) {
            normalized += 360;
        }
        if (normalized <= 90) {
            return normalized;
        }
        if (normalized <= 180) {
            return 180 - normalized;
        }
        if (normalized <= 270) {
            return -(normalized - 180);
        }
        return -(360 - normalized);
    }

    /**
     * The one gull obstacle: world position and whether its hit animation is playing. It never
     * moves by itself; drawSeagullObstacle relocates it.
     */
    static final class SeagullObstacle {
        public int x = 0;
        public int y = 0;
        public boolean hit = false;

        SeagullObstacle() {
            reset();
        }

        /**
         * Places the gull at x 1000, ahead of the start, at a random height from 0 to 99, not hit.
         */
        public final void reset() {
            x = 1000;
            y = SeagullCanvas.randomBelow(100);
            hit = false;
        }
    }
}
