import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Menu, dialog and text-entry handling for the game. Apart from resourceData every field is
 * static, so this state persists across screens and is shared by every instance.
 */
public final class GameScreen extends GameCanvas {
    private static boolean gameStarted = false;
    private static int pendingState;
    private static int[] layoutOffsets = {18, 22, 13, 17, 8, 12, 3, 7};
    private static int[] frameSequence = {45, 46, 47, 48, 49};
    private static int frameIndex = 0;
    private static int frameCounter = 0;
    private static int[] optionTextIds = {52, 44, 50, 51};
    /**
     * Pairs by index with optionTextIds, so both arrays must keep four entries.
     */
    private static boolean[] optionDefaults = {true, true, false, false};
    private static boolean optionsChanged;
    /**
     * The loading scripts: each row is the list of steps advanceStage runs in order, and every
     * row ends with step 33, which finishes the load.
     */
    private static int[][] loadScripts = {{1, 8, 3, 4, 5, 6, 9, 33}, {11, 16, 25, 10, 32, 1, 3, 4, 5, 6, 8, 9, 33},
            {11, 16, 7, 10, 32, 23, 19, 26, 12, 14, 24, 28, 27, 33}, {20, 13, 15, 26, 27, 17, 29, 30, 33},
            {10, 16, 18, 11, 13, 12, 19, 27, 23, 14, 28, 24, 33}, {11, 23, 33}, {16, 18, 10, 15, 13, 24, 31, 33},
            {11, 2, 7, 10, 33}};
    private static int mainMenuSelection = 0;
    private static int lastKey = -1;
    private static boolean paused;
    private static boolean gameOver;
    private static int stageNumber;
    private static int[] stageScores;
    private static int[] stageTimes;
    private static int stageCount;
    private static Animator highlightAnimator;
    private static Animator titleAnimator;
    private static Animator logoAnimator;
    private static Animator cursorAnimator;
    private static Animator playerAnimator;
    private static Animator effectAnimator;
    private static Animator bonusAnimator;
    private static Animator arrowAnimator;
    private static Animator scoreAnimator;
    private static Animator messageAnimator;
    private static Animator[] itemAnimators;
    private static Animator popupAnimator;
    private static Animator iconAnimator;
    private static Animator backgroundAnimator;
    private static long lastFrameTime;
    private static long gameStartTime;
    private static long pauseStartTime;
    private static long elapsedTime;
    private static int combo;
    private static boolean newHighScore;
    private static int bonusPoints;
    private static int dialogChoice;
    private static boolean dialogOpen;
    private static int curtainHeight;
    private static int moves;
    private static int targetX;
    private static int targetY;
    private static int hostPage;
    private static int cursorY;
    private static int boardWidth;
    private static int boardHeight;
    private static int offsetX;
    private static int offsetY;
    private static int cellSize;
    private static int selectedRow;
    private static int selectedColumn;
    private static int hoverRow;
    private static int hoverColumn;
    private static int animationStep;
    private static int animationFrame = 0;
    private static int levelProgress;
    private static boolean levelComplete;
    private static int[] levelGoals;
    private static int goalCount;
    private static int goalsMet;
    private static int remainingTime;
    private static boolean timeUp;
    private static String titleText;
    private static String[] textLines;
    private static int[] lineWidths;
    private static StringBuffer textBuffer;
    private static int textLength;
    private static byte[] saveData;
    private static boolean saveDirty;
    private static int slotIndex;
    private static int[] slotScores;
    private static int[] slotLevels;
    private static boolean[] slotUsed;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static int viewLeft;
    private static int viewTop;
    private static int viewRight;
    private static int viewBottom;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTime;
    private static int flashTime;
    private static int flashColor;
    private static int fadeLevel;
    private static int turnIndex;
    private static int fadeTarget;
    private static int[] rankingScores;
    private static String[] rankingNames;
    private static int[] rankingLevels;
    private static boolean[] rankingNew;
    private static String[][] pageTexts;
    private static int[][] pageLayouts;
    private static int pageIndex;
    private static int pageCount;
    private static boolean firstRun = true;
    private static long sessionStart;
    private static long lastInputTime;
    private static long idleTime;
    private static long lastTickTime;
    private static boolean idle;
    private static int idleFrame;
    private static int idleCounter;
    private static boolean demoMode = false;
    private static int demoStep;
    private static int demoTimer;
    private static int hintX;
    private static int hintY;
    private static int hintWidth;
    private static int hintHeight;
    private static int hintTimer;
    private static int hintFrame;
    private static int arrowX;
    private static int arrowY;
    private static int arrowFrame;
    private static int arrowTimer;
    private static int[][] playerPositions = new int[4][2];
    private static int[] playerScores = new int[4];
    private static int[] playerStates = new int[4];
    private static boolean[] playerActive = new boolean[4];
    private static boolean soundLoaded;
    private static boolean imagesLoaded;
    private static boolean fontsLoaded;
    private static boolean textsLoaded;
    private static boolean dataLoaded;
    private static boolean loadingDone;
    private static int loadingStep;
    private static int loadingTotal;
    private static int[] loadOrder;
    private static int[] loadSizes;
    private static String languageCode;
    private static String versionText;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuFirstItem;
    private static int menuItemCount;
    private static int menuSpacing;
    private static String[] menuLabels;
    private static String[] optionLabels;
    private static String[] helpLines;
    private static String[] creditLines;
    private static String[][] helpPages;
    private static int helpPage;
    private static int helpScroll;
    private static int leftHintIndex;
    private static int rightHintIndex;
    private static int hintTextX;
    private static int hintTextY;
    private static short[] lineBreaks = new short[100];
    private static short[] wrappedLines;
    private static boolean needsRedraw = false;
    private static boolean layoutDirty = false;
    private static boolean scoreDirty = false;
    private static boolean timeDirty = false;
    private static boolean levelDirty = false;
    private static boolean hudDirty = false;
    private static boolean pauseRequested = false;
    private static boolean resumeRequested = false;
    private static boolean exitRequested = false;
    private static boolean restartRequested = false;
    private static int pendingMode;
    private static String guessText = null;
    private static long frameStart;
    private static long frameEnd;
    private static long updateTime;
    private static long renderTime;
    private static long totalTime;
    private static long currentTime;
    private static Sprite[] sprites;
    private static boolean spritesLoaded = false;
    private static Sprite smallFont;
    private static Sprite largeFont;
    private static Sprite scoreFont;
    private static Sprite titleFont;
    private byte[] resourceData;
    private static int[] palette;
    private static short[] tileMap;
    private static int mapWidth;
    private static int mapHeight;
    private static int scale = 1;
    private static int fontScale = 1;
    private static int[] imageOffsets = null;
    private static long loadStartTime;
    private static int loadProgress = 0;
    private static int[] achievementIds;
    private static boolean[] achievementsUnlocked;
    private static int[][] achievementGoals;
    private static int[][] achievementProgress;
    private static int achievementIndex;
    private static int achievementTimer;
    private static int achievementX;
    private static int achievementY;
    private static long achievementShownAt;
    private static boolean achievementVisible;
    private static String[] entryLines = new String[16];
    private static String[] entryLabels = new String[4];
    private static boolean entryActive;
    private static int cursorWidth;
    private static int cursorHalfHeight;
    /**
     * Multi-tap table indexed by the digit key. Each row lists its letters and then the digit
     * itself; keys 0 and 1 give only their digit.
     */
    private static char[][] keyLetters = {{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}};
    private static char[][] accentChars = {{'\u00c0', '\u00c2'}, {'\u00c8', '\u00c9', '\u00ca', '\u00cb'}, {'\u00cf'}};
    private static char[] accentBases = {'A', 'E', 'I'};
    private static int[] startMenuTextIds = {81, 13, 32, 27, 37};
    private static boolean startMenuLocked = false;
    private static boolean startMenuEnabled = true;
    private static int optionsSelection;
    private static int optionsScroll;
    private static int optionsCount;
    /**
     * Indexed by the dialog number passed to paintMenuPage. Dialogs 0 to 3 are handled in
     * handleMenuInput, and the last entry is -1.
     */
    private static int[] dialogTextIds = {83, 85, 23, 25, -1};
    private static String[] punctuationSuffixes = {"...", " ?", " !"};
    private static String dialogText;
    private static int dialogX;
    private static int dialogY;
    private static String promptText;
    private static boolean promptVisible;
    private static int promptTimer;
    private static String tipText;
    private static boolean tipVisible;
    private static boolean tipShown;
    private static int tipIndex;
    private static int[] mainMenuTextIds = {28, 13, 32, 34, 37};
    private static long lastSoundToggle;
    private static boolean soundPending;
    private static int effectType;
    private static int effectX;
    private static int effectY;
    private static int effectTimer;
    private static boolean effectActive;
    private static long effectStart;
    private static long effectEnd;
    private static long effectDuration;
    private static int bonusType;
    private static int bonusValue;
    /**
     * bonusTypes, bonusLevels and bonusCounts are read together by index and must stay the same
     * length.
     */
    private static int[] bonusTypes = {0, 0, 1};
    private static int[] bonusLevels = {0, 1, 2};
    private static int[] bonusCounts = {1, 2, 2};
    private static int[][] bonusScores = {{1, 2, 3}, {5, 7, 10}, {30, 45, 50}, {40, 60, 75}};
    /**
     * Same shape as bonusScores: four rows of three, paired cell by cell.
     */
    private static int[][] bonusChances = {{20, 20, 30}, {40, 50, 50}, {45, 65, 75}, {50, 80, 90}};
    private static int[] easyRates = {15, 10, 5};
    private static int[] normalRates = {60, 35, 15};
    private static int[] hardRates = {85, 80, 30};
    private static int[] expertRates = {95, 90, 65};
    private static int[] maxRates = {100, 100, 100};
    private static int randomSeed;
    private static Random random = new Random();
    private static Random[] levelRandoms;
    private static byte[] randomState;
    private static int spawnCount;
    private static int spawnTimer;
    private static String[] spacedPunctuation = {" ;", " !", " ?", " :"};
    /**
     * Pairs by index with spacedPunctuation, each entry replacing the leading space with an
     * underscore.
     */
    private static String[] nonBreakingPunctuation = {"_;", "_!", "_?", "_:"};
    private static boolean textWrapped;
    private static boolean textTruncated;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textLineCount;
    private static int textSpeed;
    private static boolean textScrolling;
    private static boolean textDone;
    private static int timerX;
    private static int timerY;
    private static int timerWidth;
    private static int timerHeight;
    private static int scoreX;
    private static int scoreY;
    private static int levelX;
    private static int levelY;
    private static int livesX;
    private static int livesY;
    private static boolean hudVisible;
    private static boolean timerVisible;
    private static boolean scoreVisible;
    private static boolean levelVisible;
    private static boolean musicWasPlaying;
    private static boolean playMusic;

    private static void initMainMenu() {
        if (highlightAnimator == null) {
            highlightAnimator = new Animator();
        }
        highlightAnimator.setSprite(sprites[14]);
        // Centres a getFrameWidth(2)-wide sprite: with a 176 px screen and a 100 px frame, x = 88 -
        // 50 = 38.
        highlightAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 120);
        highlightAnimator.setAnimation(0, -1);
        if (cursorAnimator == null) {
            cursorAnimator = new Animator();
        }
        cursorAnimator.setSprite(sprites[14]);
        cursorAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 184);
        cursorAnimator.setAnimation(1, -1);
        // -1 means the header is selected rather than a row. It picks frame 1 of sprite 46 and
        // keeps the cursor at y 120.
        highlightedItem = -1;
        menuDepth = 0;
        running = true;
        animateOut = false;
    }

    private static void drawMainMenu() {
        // The full background and item rows are drawn only when needsRedraw is set. Every other
        // frame repaints just the animator strips below.
        if (needsRedraw) {
            sprites[11].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
            setHintIndices(0, -1);
            drawHints();
            int rowOffset = 0;
            if (GameCanvas.gameState == 9) {
                if (highlightedItem == -1) {
                    sprites[46].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, 86, 0);
                } else {
                    sprites[46].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, 86, 0);
                }
                // Three rows are drawn from menuDepth, at y 139, 155 and 171. The modulo
                // wraps into the five-entry mainMenuTextIds.
                for (int item = menuDepth; item < menuDepth + 3; item++) {
                    int rowY = rowOffset + 139;
                    if (highlightedItem == item) {
                        sprites[14].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, rowY - 3, 0);
                    } else {
                        sprites[14].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, rowY - 3, 0);
                    }
                    String label = localizeText(mainMenuTextIds[item % mainMenuTextIds.length]);
                    // The sound entry also shows its current on/off state
                    if (mainMenuTextIds[item % mainMenuTextIds.length] == 13) {
                        label = label + " " + localizeText(active ? 18 : 19);
                    }
                    font.drawString(GameCanvas.graphics, label, GameCanvas.screenWidth() >> 1, rowY - 3 + (sprites[14].getFrameHeight(1) >> 1) + 1, 3);
                    rowOffset += 16;
                }
            }
            needsRedraw = false;
        }
        // Background is redrawn under a clip covering only the animator strips at y 120 and y 184.
        // This erases the previous cursor frame without repainting the rows.
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 120, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 5);
        sprites[11].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 184, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 6);
        sprites[11].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        if (animateOut) {
            if (running) {
                highlightAnimator.setFrame(cursorAnimator.getFrame());
            }
            highlightAnimator.update();
            highlightAnimator.play(1);
        }
        if (running) {
            if (highlightedItem == -1) {
                cursorAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 120);
            } else {
                cursorAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 184);
            }
            cursorAnimator.update();
            cursorAnimator.play(1);
        }
    }

    private static void paintMenuPage(Graphics graphics, int dialog) {
        if (needsRedraw) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            String message = localizeText(dialogTextIds[dialog]);
            font.measureText(message);
            font.setLineSpacing(fontScale);
            // The message wraps at 176 px and is centred on x 88. These positions are fixed
            // numbers, not taken from the screen size.
            short[] lines = font.wrapText(message, 176);
            font.setPalette(3);
            font.drawWrapped(graphics, message, lines, 88, 71, 0, 20, 3);
            // Dialog 1 is drawn as a message only, with no choice labels or marker. This matches
            // handleMenuInput, where any confirm key acts on it.
            if (dialog != 1) {
                drawLabel(0, font, localizeText(6), 88, 102, 3);
                drawLabel(0, font, localizeText(7), 88, 132, 3);
                int markerX;
                int markerY;
                if (dialogChoice == 0) {
                    font.measureText(localizeText(7));
                    // Relies on measureText leaving the text width in Sprite.maxLineWidth. With a 176 px
                    // screen and a 40 px label, markerX = 88 - 20 - 2 = 66.
                    markerX = (GameCanvas.screenWidth() >> 1) - (Sprite.maxLineWidth >> 1) - 2;
                    markerY = 132;
                    drawLabel(3, font, localizeText(6), 88, 102, 3);
                    drawLabel(0, font, localizeText(7), 88, 132, 3);
                } else {
                    font.measureText(localizeText(6));
                    markerX = (GameCanvas.screenWidth() >> 1) - (Sprite.maxLineWidth >> 1) - 2;
                    markerY = 102;
                    drawLabel(0, font, localizeText(6), 88, 102, 3);
                    drawLabel(3, font, localizeText(7), 88, 132, 3);
                }
                sprites[14].drawRun(graphics, 16, markerX, markerY, 0);
            }
            setHintIndices(1, -1);
            drawHints();
        }
    }

    private static void handleMenuInput(int dialog) {
        // Coming back from a resume starts on choice 0 and forces a full repaint, since the
        // offscreen content cannot be relied on.
        if (GameCanvas.isInterrupted) {
            dialogChoice = 0;
            needsRedraw = true;
        }
        // Falls through to the second switch, the confirming action, only when the key is 5 or 18
        // and either dialogChoice is 1 or the dialog is 1. Dialog 1 shows no choice, so any
        // confirm key takes its action whatever dialogChoice holds. A confirm key with choice 0 on
        // any other dialog takes the backing-out switch. Every other key returns early.
        if ((lastKey = GameCanvas.pollKey()) != 5 && lastKey != 18 || dialogChoice != 1 && dialog != 1) {
            if (lastKey != 5 && lastKey != 18 || dialogChoice != 0) {
                if (lastKey == 1 || lastKey == 2) {
                    // With only two choices, 1 - dialogChoice flips 0 and 1, so keys 1 and 2 both
                    // toggle and direction does not matter.
                    dialogChoice = 1 - dialogChoice;
                    needsRedraw = true;
                }
                return;
            }
            switch (dialog) {
                case 0:
                    changeScreen(26, -1, -1);
                    break;
                case 1:
                    changeScreen(8, -1, -1);
                    break;
                case 2:
                    if (isShowingHelp) {
                        changeScreen(26, -1, -1);
                        break;
                    }
                    changeScreen(9, -1, -1);
                    break;
                case 3:
                    changeScreen(11, -1, -1);
                    break;
                default:
                    break;
            }
            needsRedraw = true;
            return;
        }
        switch (dialog) {
            case 0:
                finishGame(0);
                break;
            case 1:
                changeScreen(17, -1, -1);
                break;
            case 2:
                changeScreen(-2, -1, -1);
                break;
            case 3:
                resetData();
                changeScreen(8, -1, -1);
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    private static void openPauseMenu() {
        if (cursorAnimator == null) {
            (cursorAnimator = new Animator()).setSprite(sprites[14]);
            cursorAnimator.setAnimation(1, -1);
        }
        cursorAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 150);
        if (highlightAnimator == null) {
            (highlightAnimator = new Animator()).setSprite(sprites[14]);
            highlightAnimator.setAnimation(0, -1);
        }
        highlightAnimator.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 59);
        mainMenuSelection = 0;
        isPanelOpen = false;
        optionsDown = true;
        mainMenuTop = 0;
        isShowingHelp = true;
        GameCanvas.clearKeys();
        // Resetting to 0 restarts the closing-bars effect on the next drawStartMenu.
        curtainHeight = 0;
        // On resume the earlier music choice is kept. Otherwise isSoundStopped(0) decides.
        if (GameCanvas.isInterrupted) {
            playMusic = musicWasPlaying;
        } else {
            playMusic = isSoundStopped(0);
        }
        // Any sound still playing is stopped on entering the start menu.
        Animator.stopSound();
    }

    private static void drawStartMenu(Graphics graphics) {
        // Enters while needsRedraw is set and also on every frame until the curtain is complete.
        // This keeps the closing animation running without anyone setting needsRedraw.
        if (needsRedraw || curtainHeight < GameCanvas.screenHeight() >> 1) {
            // Black bars close in from the top and bottom before the menu is drawn
            if (curtainHeight < GameCanvas.screenHeight() >> 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth(), curtainHeight);
                graphics.fillRect(0, GameCanvas.screenHeight() - curtainHeight, GameCanvas.screenWidth(), curtainHeight);
                // Each frame grows both bars by 30 px and returns before the menu is drawn. With a
                // 208 px screen the half is 104, so bars of 0, 30, 60 and 90 are drawn. At 120 the
                // menu is painted.
                curtainHeight += 30;
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
            sprites[14].drawRun(graphics, 10, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
            drawLabel(0, font, localizeText(8), GameCanvas.screenWidth() >> 1, 51, 3);
            int rowY = 82;
            // Four rows are drawn from mainMenuTop, 16 px apart, at y 82, 98, 114 and 130. The
            // modulo wraps into the five-entry id list, so scrolling past the end repeats labels.
            for (int item = mainMenuTop; item < mainMenuTop + 4; item++) {
                if (mainMenuSelection == item) {
                    sprites[14].drawRun(graphics, 1, GameCanvas.screenWidth() >> 1, rowY, 0);
                } else {
                    sprites[14].drawRun(graphics, 0, GameCanvas.screenWidth() >> 1, rowY, 0);
                }
                String label = localizeText(startMenuTextIds[item % startMenuTextIds.length]);
                // Text id 13 is the sound entry and gets its on or off word appended, as in the
                // main menu.
                if (startMenuTextIds[item % startMenuTextIds.length] == 13) {
                    label = label + " " + localizeText(active ? 18 : 19);
                }
                drawLabel(0, font, label, GameCanvas.screenWidth() >> 1, rowY + (sprites[14].getFrameHeight(1) >> 1) + 1, 3);
                rowY += 16;
            }
            needsRedraw = false;
        }
        // After a full draw, only two strips are repainted each frame from background frame 10:
        // the one at y 59 and the one at y 150, where openPauseMenu placed the two animators. The
        // rest of the screen keeps the menu drawn earlier.
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 59, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 6);
        sprites[14].drawRun(graphics, 10, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 150, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 6);
        sprites[14].drawRun(graphics, 10, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        // The clip is reset to the full screen so the animators and hints drawn next are not cut
        // to the last strip.
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        if (isPanelOpen) {
            if (optionsDown) {
                // While both are shown, the highlight copies the cursor's state so the two animate
                // in step.
                highlightAnimator.setFrame(cursorAnimator.getFrame());
            }
            highlightAnimator.update();
            highlightAnimator.play(1);
        }
        if (optionsDown) {
            cursorAnimator.update();
            cursorAnimator.play(1);
        }
        // Hints are drawn on every frame, outside the needsRedraw block.
        setHintIndices(0, 2);
        drawHints();
    }

    /**
     * Acts on mainMenuSelection. 0 starts play, 1 toggles sound, 2 opens options, and 3 and 4
     * open dialogs with the choice reset to 0. Any other value, or a sound press within 1000 ms of
     * the last toggle, falls to the return below, so playSound(0, -1) is skipped.
     */
    private static void updateMenuState() {
        if (mainMenuSelection == 0) {
            gameStarted = true;
            changeScreen(24, -1, -1);
            isShowingHelp = false;
            // Uses the frame's currentTime rather than System.currentTimeMillis, so the start time
            // matches the clock the game loop measures against.
            gameStartTime = currentTime;
            setHintIndices(-1, 8);
            if (currentPhase == 34) {
                resetKeyLayout();
            }
            // A lastSentAction of -1 means no track, so nothing is sent.
            if (playMusic && lastSentAction != -1) {
                playSound(0, lastSentAction);
            }
        } else if (mainMenuSelection == 1 && System.currentTimeMillis() - lastSoundToggle > 1000L) {
            lastSoundToggle = System.currentTimeMillis();
            active = !active;
            if (!active) {
                // Turning sound off stops whatever is playing. Turning it on sends action 12
                // instead.
                Animator.stopSound();
            } else {
                playSound(0, 12);
            }
        } else if (mainMenuSelection == 2) {
            changeScreen(20, -1, -1);
            optionsSelection = 0;
        } else if (mainMenuSelection == 3) {
            changeScreen(28, -1, -1);
            dialogChoice = 0;
        } else {
            if (mainMenuSelection != 4) {
                return;
            }
            changeScreen(22, -1, -1);
            dialogChoice = 0;
        }
        // Reached after every handled selection, including a sound toggle.
        playSound(0, -1);
    }

    /**
     * Reads sprites[20], so it must run after sprites are loaded. Entry state is cleared before
     * the keys are rebound.
     */
    private static void initTextEntry() {
        cursorWidth = sprites[20].getFrameHeight(9) + 1;
        cursorHalfHeight = sprites[20].getFrameHeight(8) >> 1;
        resetTextEntry();
        resetKeyLayout();
    }

    private static void resetTextEntry() {
        confirmedText = "";
        playerName = "";
        // -1 and '\0' mark that no key has been pressed and no character is pending.
        inputStartNs = -1L;
        lastInputKey = -1;
        lastChar = '\0';
        charRepeat = 0;
        inputActive = false;
    }

    /**
     * Key codes 50, 52, 54, 56 and 53 are the MIDP KEY_NUM2, KEY_NUM4, KEY_NUM6, KEY_NUM8 and
     * KEY_NUM5 codes. This binds them to actions 8, 10, 12, 14 and 11.
     */
    private static void resetKeyLayout() {
        GameCanvas.bindKey(false, 50, 8);
        GameCanvas.bindKey(false, 52, 10);
        GameCanvas.bindKey(false, 54, 12);
        GameCanvas.bindKey(false, 56, 14);
        GameCanvas.bindKey(false, 53, 11);
    }

    private static int[] keyCodes = {45, 46, 47, 48, 49};
    private static int menuIndex = 0;
    private static int[] levelIds = {52, 44, 50, 51};
    private static boolean[] genderMale = {true, true, false, false};
    private static boolean optionEnabled = true;
    private static boolean isLoading;
    private static int[] activeSlots;
    private static Animator leftPanel;
    private static Animator footerSprite;
    private static Animator highlightBox;
    private static boolean canContinue;
    private static int gapY;
    private static int dialogTop;
    private static int bottomPad;
    private static int messageBoxY;
    private static Sprite font;
    private static Sprite fontLarge;
    static Sprite bigFont;
    private static int animTick;
    private static int selectedAvatar = 0;
    private static String[] avatarLabels = new String[16];
    private static String[] answerLabels = new String[4];
    private static String playerName;
    private static boolean menuActive = true;
    private static boolean isNewGame;
    private static int blinkCount;
    private static byte[] avatarTaken;
    private static int playerGold;

    private static void paintAvatarSelect(Graphics g) {
        // The static background, title and player name are drawn only on a full redraw; the avatar
        // slots below are repainted every frame.
        if (needsRedraw) {
            sprites[11].drawRun(g, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
            sprites[20].drawRun(g, 10, GameCanvas.screenWidth() >> 1, 27, 0);
            drawLabel(3, font, localizeText(40), GameCanvas.screenWidth() >> 1, 9, 3);
            sprites[20].drawRun(g, 2, GameCanvas.screenWidth() >> 1, 48, 0);
            // Subtraction binds tighter than the shift, so this is (screen width - frame width) /
            // 2, the left edge that centres the frame; for example 240 and 200 give 20.
            int x = GameCanvas.screenWidth() - sprites[1].getFrameWidth(0) >> 1;
            bottomPad = sprites[1].getFrameHeight(0);
            sprites[2 + selectedAvatar].drawRun(g, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - bottomPad, 40);
            sprites[1].drawRun(g, 14, x, GameCanvas.screenHeight(), 40);
            bigFont.measureText(playerName);
            bigFont.drawString(g, playerName, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - bottomPad + (bigFont.getGlyphHeight(0) >> 1), 17);
            setHintIndices(0, 2);
            drawHints();
            needsRedraw = false;
        }
        int x = frameCounter;
        int y = 32;
        for (int i = 0; i < 4; i++) {
            if (selectedAvatar == i) {
                // The selected slot blinks on a four-tick cycle: highlighted while animTick % 4 is
                // 0 or 1, and steadily highlighted while animTick is 0.
                if (animTick == 0 || (animTick > 0 && animTick % 4 < 2)) {
                    highlightBox.setPosition(x, y);
                    highlightBox.update();
                    highlightBox.play(1);
                    sprites[i + 2].drawRun(g, 2, x + 1, y + 1, 0);
                } else {
                    // On the off phase of the blink, only this slot is redrawn with the background
                    // panel, which erases the highlight without repainting the whole screen.
                    GameCanvas.setClip(x, y, sprites[20].getFrameWidth(0), sprites[20].getFrameHeight(0));
                    sprites[20].drawRun(g, 2, GameCanvas.screenWidth() >> 1, 48, 0);
                    GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                }
            } else {
                sprites[20].drawRun(g, 1, x, y, 0);
                sprites[i + 2].drawRun(g, 2, x + 1, y + 1, 0);
            }
            if (i == 3) {
                y += sprites[20].getFrameHeight(0) + 8;
                x = frameCounter;
            } else {
                x += sprites[20].getFrameWidth(0) + 7;
            }
        }
    }

    private static void assignPlayers(int mode) {
        int playerCount;
        // Mode 1 seats four players, mode 4 seats two, and every other mode seats three.
        if (mode == 1) {
            playerCount = 4;
        } else if (mode == 4) {
            playerCount = 2;
        } else {
            playerCount = 3;
        }
        avatarTaken = new byte[4];
        activeSlots = new int[playerCount];
        if (gameOver) {
            assignCodes(0, playerCount);
            activePlayer = activeSlots[0];
        } else {
            // The player's own avatar takes slot 0 and is marked in avatarTaken before the
            // remaining slots are filled from index 1.
            activePlayer = activeSlots[0] = selectedAvatar;
            avatarTaken[selectedAvatar] = 1;
            assignCodes(1, playerCount);
        }
        // Each player gets a distinct name: male names are 0..7, female names 8..15
        boolean[] taken = new boolean[16];
        for (int p = 0; p < playerCount; p++) {
            int capacity = 8;
            // A name is drawn again until a free one turns up. At most four players share eight
            // names per gender, so a free name always exists.
            int idx = randomInt(8, -1) + (genderMale[activeSlots[p]] ? 0 : 8);
            while (taken[idx]) {
                idx = randomInt(8, -1) + (genderMale[activeSlots[p]] ? 0 : 8);
            }
            taken[idx] = true;
            answerLabels[activeSlots[p]] = avatarLabels[idx];
            new StringBuffer().append("player ").append(p).append("  id:").append(activeSlots[p]).append(" gender:")
                    .append(genderMale[activeSlots[p]] ? "male" : "female").append(" choose name ").append(idx).append(" :")
                    .append(avatarLabels[idx]);
        }
    }

    private static void resetPanels() {
        frameDelay = 0;
        if (leftPanel == null) {
            leftPanel = new Animator();
        }

        // Both animators are reused across calls and re-centred on frame 2's width, so they line
        // up with the clip rectangles in paintLevelMenu.
        leftPanel.setSprite(sprites[14]);
        leftPanel.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 102);
        leftPanel.setAnimation(0, -1);
        if (footerSprite == null) {
            footerSprite = new Animator();
        }

        footerSprite.setSprite(sprites[14]);
        footerSprite.setPosition((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 184);
        footerSprite.setAnimation(1, -1);
        isHelpOpen = false;
        menuActive = true;
    }

    private static void paintLevelMenu(Graphics g) {
        if (needsRedraw) {
            sprites[11].drawRun(g, 0, GameCanvas.screenWidth() / 2, GameCanvas.screenHeight() / 2, 0);
            // Rows start at y = -18 + 136 = 118 and step by 16, giving 118, 134, 150 and 166.
            int y = -18;
            for (int i = 0; i < levelIds.length; i++) {
                if (frameDelay == i) {
                    sprites[14].drawRun(g, 1, GameCanvas.screenWidth() >> 1, y + 139 - 3, 0);
                } else {
                    sprites[14].drawRun(g, 0, GameCanvas.screenWidth() >> 1, y + 139 - 3, 0);
                }
                drawLabel(0, font, localizeText(levelIds[i]), GameCanvas.screenWidth() >> 1, y + 139 - 3 + (sprites[14].getFrameHeight(1) >> 1) + 1, 3);
                y += 16;
            }
            setHintIndices(0, 2);
            drawHints();
            needsRedraw = false;
        }
        // Each frame, the background is repainted only inside the rectangles the two animators
        // occupy (y 102 and 184, the positions set in resetPanels), so their previous frame is
        // wiped before they draw again.
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 102, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 5);
        sprites[11].drawRun(g, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        GameCanvas.setClip((GameCanvas.screenWidth() >> 1) - (sprites[14].getFrameWidth(2) >> 1), 184, sprites[14].getFrameWidth(2) + 1, sprites[14].getFrameHeight(2) + 6);
        sprites[11].drawRun(g, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        if (isHelpOpen) {
            if (menuActive) {
                // While the menu is active, the top panel copies the footer's current frame so
                // both animate in step.
                leftPanel.setFrame(footerSprite.getFrame());
            }
            leftPanel.update();
            leftPanel.play(1);
        }
        if (menuActive) {
            footerSprite.update();
            footerSprite.play(1);
        }
    }

    private static void paintOptions(Graphics g) {
        if (!needsRedraw) {
            return;
        }
        sprites[11].drawRun(g, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
        sprites[14].drawRun(g, 10, GameCanvas.screenWidth() >> 1, 102, 0);
        // Rows begin 32 pixels below the top of the centred panel and step by 14; key 49 sits 6
        // pixels lower because it is drawn with an icon and the large font.
        int y = (GameCanvas.screenHeight() >> 1) - (sprites[14].getFrameHeight(10) >> 1);
        int det = y + 32;
        drawLabel(3, font, localizeText(44), GameCanvas.screenWidth() >> 1, y + 16, 3);
        int i = 0;
        while (i < keyCodes.length) {
            if (keyCodes[i] == 49) {
                drawLabel(3, font, localizeText(keyCodes[i]), 24, det + 6, 6);
            } else {
                drawLabel(3, font, localizeText(keyCodes[i]), 24, det, 6);
            }

            String text = "";
            switch (keyCodes[i]) {
                case 45:
                    text = playerName;
                    break;
                case 46:
                    text = formatAmount(playerGold) + " " + localizeText(43);
                    break;
                case 47:
                    text = "" + playerMaxLevel;
                    break;
                case 48:
                    // The displayed level is one-based and capped at 4.
                    text = "" + (playerCurLevel + 1 > 4 ? 4 : (playerCurLevel + 1));
                    break;
                case 49:
                    text = formatPercent(playerCurLevel);
                    break;
            }
            if (keyCodes[i] == 49) {
                sprites[45].drawRun(g, 0, 125, det + 6, 0);
                fontLarge.setPalette(1);
                fontLarge.drawStringAligned(g, text, 125, det + 6, 3, false);
            } else {
                drawLabel(3, font, text, 114, det, 6);
            }
            det += 14;
            i++;
        }
        // The first hint index is set to 1 only when canContinue is true, otherwise to -1.
        if (canContinue) {
            setHintIndices(1, 2);
        } else {
            setHintIndices(-1, 2);
        }
        drawHints();
        needsRedraw = false;
    }

    /**
     * fullLayout is set in both branches; only blinkCount depends on loading, starting at 0 or at
     * the given cursor.
     */
    private static void setCursor(boolean loading, int cursor) {
        if (!loading) {
            fullLayout = true;
            blinkCount = 0;
        } else {
            fullLayout = true;
            blinkCount = cursor;
        }
        isNewGame = false;
        isLoading = false;
    }

    private static void drawStageSelect() {
        // Vertical base for the level list, centred for a 208-pixel layout; a 320-pixel screen
        // gives -17 + 56 + 10 = 49.
        int n = -17 + (GameCanvas.screenHeight() - 208) / 2 + 10;
        // Forced true here, so the list below always shows levels 0..3 and blinkCount is the level
        // index.
        fullLayout = true;
        if (needsRedraw) {
            if (GameCanvas.gameState == 24) {
                sprites[21].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() / 2, GameCanvas.screenHeight() / 2, 0);
            } else {
                sprites[11].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
            }
            if (fullLayout) {
                sprites[14].drawRun(GameCanvas.graphics, 10, GameCanvas.screenWidth() >> 1, n + 94, 0);
            }
            sprites[46].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, 1, 0);
            int n3 = GameCanvas.screenWidth() >> 1;
            int n4 = n + 94 - 32 + (sprites[14].getFrameHeight(1) >> 1);
            for (int i = 0; i < 4; i++) {
                int level = fullLayout ? i : i + 2;
                if (blinkCount == i) {
                    sprites[14].drawRun(GameCanvas.graphics, 1, n3, n4 - (sprites[14].getFrameHeight(1) >> 1), 0);
                } else {
                    sprites[14].drawRun(GameCanvas.graphics, 0, n3, n4 - (sprites[14].getFrameHeight(0) >> 1), 0);
                }
                int b = 0;
                // Levels above playerMaxLevel are drawn with a lock icon, and their label is
                // shifted 8 pixels right to clear it.
                if (level > playerMaxLevel) {
                    sprites[51].drawRun(GameCanvas.graphics, 1, n3 - 4, n4 + 1 - (sprites[14].getFrameHeight(0) >> 1), 0);
                }
                drawLabel(0, font, localizeText(level + 54), level > playerMaxLevel ? n3 + 8 : n3, n4 + 1, 3);
                n4 += 16;
            }
            int n5 = fullLayout ? blinkCount : blinkCount + 2;
            // Outside state 24, selecting a locked level shows the locked message and sets the
            // first hint index to -1.
            if (GameCanvas.gameState != 24) {
                if (n5 <= playerMaxLevel) {
                    setHintIndices(0, 2);
                } else {
                    sprites[51].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, 171, 0);
                    String string;
                    // 42 is '*'. The placeholder is replaced with the name of the level before the
                    // selected one, the level that unlocks it.
                    if ((string = localizeText(66)).indexOf(42) != -1) {
                        string = replaceFirst(string, "*", highlightForBox(localizeText(n5 + 54 - 1)));
                    }
                    font.measureText(string);
                    font.setPalette(3);
                    font.setLineSpacing(fontScale);
                    short[] a = font.wrapText(string, sprites[51].getFrameWidth(0) - 6);
                    font.drawWrapped(GameCanvas.graphics, string, a, GameCanvas.screenWidth() >> 1, 171, 0, a[0], 3);
                    setHintIndices(-1, 2);
                }
            } else {
                setHintIndices(-1, 2);
            }
            drawHints();
            needsRedraw = false;
        }
        // Once the level just reached is the highest unlocked, its row blinks the lock icon while
        // animTick is at most 6. Each off-phase tick raises animTick, so the lock stops showing
        // after a few cycles.
        if (GameCanvas.gameState == 24 && playerCurLevel + 1 == playerMaxLevel) {
            int n6 = GameCanvas.screenWidth() >> 1;
            int n7 = n + 94 - 32 + (sprites[14].getFrameHeight(1) >> 1) + 16 * blinkCount;
            sprites[14].drawRun(GameCanvas.graphics, 1, n6, n7 - (sprites[14].getFrameHeight(1) >> 1), 0);
            drawLabel(0, font, localizeText(54 + playerMaxLevel), n6, n7, 3);
            if (GameCanvas.tickCount % 4 <= 1 && animTick <= 6) {
                sprites[51].drawRun(GameCanvas.graphics, 1, n6, n7 - (sprites[14].getFrameHeight(0) >> 1), 0);
            } else {
                animTick++;
            }
        }
    }

    private static boolean busy = false;
    private static int animCount = 0;
    private static int selectedValue = 0;
    private static int itemIndex = 0;
    private static int pendingIndex = -1;
    private static boolean firstDraw = true;
    private static int activePlayer;
    private static int questionIndex;
    private static Animator bodySprite;
    private static Animator cursorPanel;
    private static Animator cursorSprite;
    private static Animator introPanel;
    private static Animator[] answerPanels;
    private static Animator hintPanel;
    private static int playerTotal;
    private static int hintBarY;
    private static int buttonY1;
    private static int buttonY2;
    private static int boardLeft;
    private static int bottomMargin;
    private static int cellWidth;
    private static int boardRight;
    private static int boardBottom;
    private static int currentPhase;
    private static int currentRound = 1;
    private static int[] scores;
    private static int listSize;
    private static int listCount;
    private static int[] qualifiers;
    private static int slotSpacing;
    private static int canvasHalfH;
    private static int cornerPanelWidth;
    private static int canvasHalfW;
    private static int panelLeft;
    private static int panelTop;
    private static int textTop;
    private static int panelBottom;
    private static int columnOrigin;
    private static int scrollStep;
    private static int optionWidth;
    private static int answerBarHeight;
    private static int optionHeight;
    private static int itemWidth;
    private static int answerBoxHeight;
    private static int optionPadding;
    private static int optionCenterY;
    private static int[][] optionPositions = new int[4][2];
    private static int[] optionHeights = new int[4];
    private static boolean panelDirty = false;
    private static boolean needsRepaint = false;
    private static boolean textRevealing = false;
    private static boolean confirmPlaying = false;
    private static boolean blinkActive = false;
    private static boolean bannerShown = false;
    private static boolean answerBarDirty = false;
    private static boolean optionDirty = false;
    private byte[] hitMapData;
    private static int[][] choicePosition;
    private static String nameText;
    private static String currentHint;

    /**
     * Draws one frame for the current phase. Each phase is first routed by currentPhase, then by
     * currentRound 1 to 4. A set needsRedraw repaints the whole layout. Otherwise each branch
     * repaints only clipped strips whose dirty flags are set. Any other currentRound draws only the
     * shared tail.
     */
    private static void drawScreen() {
        // Every frame starts from a full-screen clip, so a clip left over from the previous frame
        // cannot hide this one.
        setClip(0, 0, screenWidth(), screenHeight());
        if (needsRedraw) {
            Sprite.resetCache(0);
        }
        if (currentPhase == 0) {
            // loading screen
            if (!needsRedraw) {
                int offset = 0;
                // Without a full redraw, only a rectangle around the loading art is repainted. Its
                // width is frame 29 of sprites[38] and its height is the last frame of the cursor
                // animation, centred on the screen. For example, a 240 wide screen and a 100 wide
                // frame give x = 120 - 50 = 70.
                setClip(0 + screenWidth() / 2 - (sprites[38].getFrameWidth(29) >> 1),
                        screenHeight() / 2 - (sprites[38].getFrameHeight(cursorSprite.getFrameCount() - 1) >> 1),
                        0 + sprites[38].getFrameWidth(29), sprites[38].getFrameHeight(cursorSprite.getFrameCount() - 1));
            }
            sprites[21].drawRun(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
            cursorSprite.update();
            // The cursor animation plays first and the panel animation second. The level label
            // appears once both have finished.
            if (!cursorSprite.isFinished()) {
                cursorSprite.play(1);
            } else {
                setClip(0, 0, screenWidth(), screenHeight());
                cursorPanel.update();
                if (!cursorPanel.isFinished()) {
                    cursorPanel.play(1);
                } else {
                    // The label joins text 183, the 1-based level number, " : " and text 54 +
                    // matchLevel. With matchLevel = 2 it shows number 3 and text 56.
                    String levelText = new StringBuffer().append(localizeText(183)).append(" ").append(matchLevel + 1)
                            .append(" : ").append(localizeText(54 + matchLevel)).toString();
                    drawLabel(3, font, levelText, screenWidth() >> 1, screenHeight() - 26 + 1, 3);
                }
            }
        } else if (currentPhase == 38) {
            // character selection screen
            if (needsRedraw) {
                sprites[21].drawRun(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                // 25 + activePlayer must stay a valid index into sprites. The same per-player
                // offset is used in phases 2 and 41.
                sprites[25 + activePlayer].drawRun(graphics, 1, 35, screenHeight(), 0);
                if (!gameOver) {
                    sprites[17].drawRun(graphics, 74, screenWidth() >> 1, 19, 0);
                    String levelText = new StringBuffer().append(localizeText(183)).append(" ").append(matchLevel + 1)
                            .append(" : ").append(localizeText(54 + matchLevel)).toString();
                    drawLabel(3, font, levelText, screenWidth() >> 1, 19, 3);
                }
                sprites[17].drawRun(graphics, 73, 67, 92, 0);
                sprites[17].drawRun(graphics, 75, 106, 175, 0);
                short[] hintLines = font.wrapText(currentHint, screenWidth());
                font.setPalette(3);
                // The palette is saved and restored so that later labels keep the renderer's
                // previous palette.
                int savedAlign = font.getPalette();
                font.setPalette(3);
                font.drawWrapped(graphics, currentHint, hintLines, 70, 92 + (sprites[17].getFrameHeight(73) >> 1), 0, hintLines[0], 6);
                font.setPalette(savedAlign);
                String prompt;
                if (currentRound == 4 && scores[0] >= winningScore()) {
                    prompt = localizeText(181);
                } else {
                    prompt = localizeText(182);
                }
                String promptText = adjustGender(prompt, activePlayer);
                drawLabel(3, font, promptText, 106, 175, 3);
            }
            cursorSprite.update();
            // play(1) is called every frame here. Other phases call it only until the animation has
            // finished.
            cursorSprite.play(1);
        } else if (currentPhase != 29 && currentPhase != 1 && currentPhase != 3 && currentPhase != 19
                && currentPhase != 40 && currentPhase != 20 && currentPhase != 4 && currentPhase != 21
                && currentPhase != 37 && currentPhase != 23 && currentPhase != 25 && currentPhase != 24
                && currentPhase != 22) {
            if (currentPhase == 2) {
                int length = activeSlots.length;
                // Once the intro animation has finished, only the bottom strip is repainted.
                // Its height is frame 3 of the player's sprite.
                if (cursorSprite.isFinished() && !needsRedraw) {
                    setClip(0, screenHeight() - sprites[25 + activePlayer].getFrameHeight(3), screenWidth(),
                            sprites[25 + activePlayer].getFrameHeight(3));
                }
                sprites[21].drawRun(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                if (!cursorSprite.isFinished()) {
                    cursorSprite.update();
                    cursorSprite.play(1);
                } else {
                    cursorSprite.getSprite().drawRun(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                    // The pending flag is cleared before the slots intro is drawn.
                    choiceAnimating = false;
                    animateChoices(length);
                }
            } else if (currentRound == 1) {
                if (needsRedraw) {
                    if (currentPhase == 17) {
                        drawStatusLine();
                        drawPlayers();
                    } else if (currentPhase == 9 && !busy) {
                        setClip(0, screenHeight() - sprites[14].getFrameHeight(14), screenWidth(), sprites[14].getFrameHeight(14));
                        drawIconAt(0);
                        setClip(0, 0, screenWidth(), screenHeight());
                        drawPlayers();
                    } else if (currentPhase == 10 && !busy) {
                        renderChoices();
                    } else {
                        drawIconAt(0);
                        drawPlayers();
                        if (currentPhase != 14 && currentPhase != 35 && currentPhase != 5 && currentPhase != 12) {
                            if (currentPhase != 6 && currentPhase != 9) {
                                // && binds tighter than ||, so this matches phases 10 to 13 and
                                // also phase 36.
                                if (currentPhase >= 10 && currentPhase <= 13 || currentPhase == 36) {
                                    // Clearing busy sends the next full redraw of phase 9 or 10
                                    // down the shorter branches above.
                                    busy = false;
                                    renderScroll();
                                    renderMessage();
                                    renderChoices();
                                }
                            } else {
                                renderScroll();
                                renderMessage();
                            }
                        } else {
                            renderMessage();
                            if (currentPhase == 5 && !round1TutorialDisplayed) {
                                drawCaption();
                            }
                        }
                    }
                } else if (currentPhase == 17) {
                    // The strip starts below two board tops and the bottom margin, and leaves
                    // bottomPad free at the bottom. With dialogTop 10, bottomMargin 20, bottomPad 8
                    // and height 320, the clip is y 40 with height 272. Difficulties 2 and 3 do
                    // not subtract bottomPad.
                    setClip(0, dialogTop + bottomMargin + dialogTop, screenWidth(),
                            screenHeight() - (dialogTop + bottomMargin + dialogTop + bottomPad));
                    // Icons and players are repainted only while the answer panel animation has not
                    // finished.
                    if (!answerPanels[0].isFinished()) {
                        drawIconAt(0);
                        drawPlayers();
                    }
                } else if (currentPhase != 14 && currentPhase != 35 && currentPhase != 5 && currentPhase != 12
                        && currentPhase != 15 && currentPhase != 16) {
                    if (currentPhase == 6) {
                        if (textRevealing) {
                            renderScroll();
                        } else {
                            setClip(0, 0, screenWidth(), buttonY2);
                        }
                        renderMessage();
                        if (confirmPlaying) {
                            drawRow(0);
                        }
                    } else if (currentPhase == 9) {
                        drawRow(buzzedPlayer);
                    } else if (currentPhase >= 10 && currentPhase <= 13 || currentPhase == 36) {
                        if (buzzedPlayer == 0) {
                            // first row, so the tabs need updating
                            if (currentPhase == 36) {
                                // The row is clipped to stop 128 pixels above the bottom, which
                                // leaves the choice area free.
                                setClip(0, dialogTop + bottomMargin, screenWidth(), screenHeight() - (dialogTop + bottomMargin + 128));
                                drawRow(buzzedPlayer);
                            }
                            if (blinkActive) {
                                setClip(0, 128, screenWidth(), screenHeight() - 128);
                                renderChoices();
                            }
                            // - binds tighter than >>, so the tab is centred in the first cell.
                            // With boardLeft 4, cellWidth 60 and a 40 wide frame, x = 4 + 10 = 14.
                            setClip(boardLeft + (cellWidth - sprites[15].getFrameWidth(0) >> 1), 106,
                                    sprites[15].getFrameWidth(0), sprites[15].getFrameHeight(0));
                            drawTimer2();
                        } else {
                            // This reads as phase 11, or phase 13 with the hint unfinished. So
                            // phase 11 plays the hint every frame, and phase 13 only until it has
                            // finished. The same grouping appears in difficulties 3 and 4.
                            if (currentPhase == 11 || currentPhase == 13 && !hintPanel.isFinished()) {
                                hintPanel.update();
                                hintPanel.play(1);
                            }
                            drawRow(buzzedPlayer);
                            setClip(0, 0, screenWidth(), hintBarY);
                            renderMessage();
                        }
                    }
                } else {
                    setClip(0, 0, screenWidth(), buttonY2);
                    drawIconAt(0);
                    renderMessage();
                    // The bonus animation plays only after the round 1 tutorial has been shown,
                    // and until it has finished.
                    if (currentPhase == 5 && !introPanel.isFinished() && round1TutorialDisplayed) {
                        setClip(0, 0, screenWidth(), screenHeight());
                        introPanel.update();
                        introPanel.play(1);
                    }
                    if (currentPhase == 15) {
                        int top = dialogTop + bottomMargin + sprites[17].getFrameHeight(24);
                        setClip(0, top, screenWidth(), screenHeight() - top);
                        drawIconAt(0);
                        drawPlayers();
                    }
                    if (currentPhase == 35) {
                        setClip(0, 0, screenWidth(), screenHeight());
                        // cursorRow + correctValue + 1 must stay below labels.length.
                        drawBanner(labels[cursorRow + correctValue + 1], screenWidth() >> 1, 51);
                    }
                }
            } else if (currentRound == 2) {
                // This is a separate if, not else-if, so phase 26 still falls through to the
                // checks below.
                if (currentPhase == 26 && needsRedraw) {
                    drawIconAt(0);
                    drawSlots();
                    renderMessage();
                }
                if (currentPhase == 17) {
                    if (needsRedraw) {
                        drawStatusLine();
                        drawSlots();
                    }
                    setClip(0, dialogTop + bottomMargin + dialogTop, screenWidth(),
                            screenHeight() - (dialogTop + bottomMargin + dialogTop));
                    if (!answerPanels[0].isFinished()) {
                        drawIconAt(0);
                        drawSlots();
                    } else {
                        for (int slot = 0; slot < playerTotal; slot++) {
                            // A slot is highlighted when its id equals either of the two best
                            // options. Its x is columnOrigin + slot * slotSpacing; for example, 20
                            // + 2 * 40 = 100 for slot 2. playerTotal must not exceed
                            // activeSlots.length.
                            if (activeSlots[slot] == qualifiers[0] || activeSlots[slot] == qualifiers[1]) {
                                sprites[18].drawRun(graphics, 6, columnOrigin + slot * slotSpacing, screenHeight() - (rowGap >> 1), 40);
                            }
                        }
                    }
                } else if (currentPhase == 27) {
                    if (needsRedraw) {
                        drawIconAt(0);
                        drawSlots();
                    }
                    if (needsRedraw || panelDirty) {
                        // While themePicked is set (the picked theme blinks), panelDirty stays true, so
                        // the theme list is redrawn every frame.
                        if (!themePicked) {
                            panelDirty = false;
                        }
                        drawMenuList();
                    }
                    renderMessage();
                } else if (currentPhase == 12) {
                    if (needsRedraw) {
                        drawBackdrop();
                        drawScoreboard();
                        drawPromptBox();
                        drawTimer();
                        String label = localizeText(130);
                        int labelY = 166;
                        int labelX = 117;
                        String text = label;
                        sprites[17].drawRun(graphics, 77, 117, 166, 0);
                        drawLabel(3, font, text, 117, 166, 3);
                    }
                } else if (currentPhase == 5) {
                    if (needsRedraw) {
                        drawBackdrop();
                        drawScoreboard();
                        drawPromptBox();
                        if (!round2TutorialDisplayed) {
                            drawCaption();
                        }
                    }
                    // Unlike difficulties 1 and 3, play(1) is called every frame once the round 2
                    // tutorial has been shown.
                    if (round2TutorialDisplayed) {
                        introPanel.update();
                        introPanel.play(1);
                    }
                } else if (currentPhase >= 6 && currentPhase <= 13) {
                    if (needsRedraw) {
                        drawBackdrop();
                        drawScoreboard();
                        drawPromptBox();
                        drawEntryPanel();
                    } else {
                        // needsRepaint is a one-shot flag. It is cleared here, and the left panel
                        // area is redrawn within its clip.
                        if (needsRepaint) {
                            needsRepaint = false;
                            setClip(3, 3, cornerPanelWidth, canvasHalfH);
                            drawBackdrop();
                            drawScoreboard();
                            drawPromptBox();
                        }
                        if (textRevealing) {
                            setClip(0, textTop, screenWidth(), bottomMargin + 4);
                            drawEntryPanel();
                        }
                    }
                    // The timer is drawn after the clip is widened, so it is painted every frame
                    // of phases 6 to 13.
                    setClip(0, 0, screenWidth(), screenHeight());
                    drawTimer();
                } else if (currentPhase == 28) {
                    if (needsRedraw) {
                        drawBackdrop();
                        drawScoreboard();
                        drawPromptBox();
                        drawTimer();
                    } else if (needsRepaint) {
                        needsRepaint = false;
                        setClip(3, 3, cornerPanelWidth, canvasHalfH);
                        drawBackdrop();
                        drawScoreboard();
                        drawPromptBox();
                    }
                    setClip(0, 0, screenWidth(), screenHeight());
                    renderMessage();
                }
            } else if (currentRound == 3) {
                if (currentPhase != 37) {
                    if (currentPhase == 17) {
                        if (needsRedraw) {
                            drawStatusLine();
                            drawSlots();
                        }
                        setClip(0, dialogTop + bottomMargin + dialogTop, screenWidth(),
                                screenHeight() - (dialogTop + bottomMargin + dialogTop));
                        if (!answerPanels[0].isFinished()) {
                            drawIconAt(0);
                            drawSlots();
                        } else {
                            for (int slot = 0; slot < playerTotal; slot++) {
                                if (activeSlots[slot] == qualifiers[0] || activeSlots[slot] == qualifiers[1]) {
                                    sprites[18].drawRun(graphics, 6, columnOrigin + slot * slotSpacing, screenHeight() - (rowGap >> 1), 40);
                                }
                            }
                        }
                    } else if (buzzedPlayer == 0 && currentPhase == 14 || currentPhase == 35 || currentPhase == 5
                            || currentPhase == 12) {
                        if (needsRedraw) {
                            drawIconAt(0);
                            drawSlots();
                        }
                        renderMessage();
                        if (currentPhase == 5 && !introPanel.isFinished()) {
                            introPanel.update();
                            introPanel.play(1);
                        }
                        if (currentPhase == 17 && !answerPanels[0].isFinished()) {
                            setClip(0, dialogTop + bottomMargin, screenWidth(), screenHeight() - (dialogTop + bottomMargin));
                            drawIconAt(0);
                            drawSlots();
                        }
                        if (currentPhase == 35) {
                            drawBanner(labels[cursorRow + correctValue + 1], screenWidth() >> 1, 51);
                        }
                    } else if (currentPhase == 9) {
                        drawSlots();
                    } else if (currentPhase == 6) {
                        if (needsRedraw) {
                            drawIconAt(0);
                            drawSlots();
                        }
                        if (needsRedraw || textRevealing) {
                            renderScroll();
                        }
                        renderMessage();
                    } else if (currentPhase >= 10 && currentPhase <= 13 || currentPhase == 36) {
                        if (needsRedraw) {
                            drawIconAt(0);
                            drawSlots();
                            renderScroll();
                            renderChoices();
                        }
                        renderMessage();
                        if (blinkActive) {
                            renderChoices();
                        }
                        if (buzzedPlayer == 0) {
                            drawTimer();
                        } else if (currentPhase == 11 || currentPhase == 13 && !hintPanel.isFinished()) {
                            hintPanel.update();
                            hintPanel.play(1);
                        }
                    }
                }
            } else if (currentRound == 4) {
                if (currentPhase == 33) {
                    if (needsRedraw) {
                        drawBorderIcon();
                        drawScreenFrame();
                        drawHintButtons();
                    } else if (bannerShown) {
                        bannerShown = false;
                        // bannerShown is one-shot. Each item is centred in its half of the screen.
                        // With width 240 and itemWidth 80, the left item is at x 20 and the right
                        // one at 120 + 20 = 140.
                        setClip((screenWidth() >> 1) - itemWidth >> 1, buttonY2 + answerBoxHeight, itemWidth, answerBoxHeight);
                        drawBorderIcon();
                        setClip((screenWidth() >> 1) + ((screenWidth() >> 1) - itemWidth >> 1), buttonY2 + answerBoxHeight,
                                itemWidth, answerBoxHeight);
                        drawBorderIcon();
                        setClip(0, 0, screenWidth(), screenHeight());
                        drawHintButtons();
                    }
                    renderMessage();
                } else if (currentPhase == 6) {
                    if (needsRedraw) {
                        drawBorderIcon();
                        drawScreenFrame();
                        drawQuestionScreen();
                    } else {
                        if (answerBarDirty || needsRepaint) {
                            int x;
                            int y;
                            int clipWidth;
                            int height;
                            // needsRepaint takes priority. When both flags are set, only
                            // needsRepaint is cleared, so answerBarDirty repaints its half on the
                            // next frame.
                            if (needsRepaint) {
                                needsRepaint = false;
                                x = 0;
                                // The full-width repaint reaches 4 pixels above the answer bar.
                                y = screenHeight() - answerBarHeight - 4;
                                clipWidth = screenWidth();
                                height = answerBarHeight + 4;
                            } else {
                                answerBarDirty = false;
                                if (playerTurn) {
                                    x = 0;
                                    y = screenHeight() - answerBarHeight;
                                    clipWidth = screenWidth() >> 1;
                                    height = answerBarHeight;
                                } else {
                                    x = screenWidth() >> 1;
                                    y = screenHeight() - answerBarHeight;
                                    clipWidth = screenWidth() >> 1;
                                    height = answerBarHeight;
                                }
                            }
                            setClip(x, y, clipWidth, height);
                            drawBorderIcon();
                            drawOptionPanel(x, y, clipWidth, height);
                            // The clip is applied again so the bars, centre icon and buttons stay
                            // inside the same rectangle as the panel.
                            setClip(x, y, clipWidth, height);
                            drawOptionLabels();
                            drawCenterIcon();
                            drawChoiceSprites();
                            setClip(0, 0, screenWidth(), screenHeight());
                        }
                        if (optionDirty) {
                            // This is the selected option's box, centred horizontally with padding
                            // and a 1 pixel border. With width 240, optionWidth 100 and padding 4,
                            // left is 65 and width is 110, spanning 65 to 175. selectedRow must
                            // be 0 to 3 to fit the four-entry arrays.
                            int left = (screenWidth() >> 1) - (optionWidth >> 1) - optionPadding - 1;
                            int top = optionPositions[selectedRow][1];
                            int width = optionWidth + (optionPadding << 1) + 2;
                            int height = optionHeights[selectedRow];
                            setClip(left, top, width, height);
                            if (turnSwitching || !panelsArrived || textRevealing) {
                                // While no option has been chosen, or a sound is pending, the
                                // repaint moves to the strip centred on optionCenterY.
                                if (!panelsArrived || textRevealing) {
                                    top = optionCenterY - (optionHeight >> 1);
                                    height = optionHeight;
                                }
                                setClip(left, top, width, height);
                                drawBorderIcon();
                                drawOptionPanel(left, top, width, height);
                                setClip(left, top, width, height);
                                drawCenterIcon();
                            }
                            // The buttons are redrawn even when the background underneath is not.
                            drawChoiceSprites();
                            optionDirty = false;
                            setClip(0, 0, screenWidth(), screenHeight());
                        }
                        if (!turnSwitching && textRevealing) {
                            drawQuestionScreen();
                        }
                    }
                } else if (currentPhase == 34) {
                    if (needsRedraw) {
                        drawBorderIcon();
                        drawScreenFrame();
                    }
                    drawAnswerBoxes();
                    drawTimer2();
                } else if (currentPhase != 5 && currentPhase != 12 && currentPhase != 31 && currentPhase != 32
                        && currentPhase != 30) {
                    if (currentPhase != 10 && currentPhase != 13 && currentPhase != 11 && currentPhase != 35) {
                        if (currentPhase == 17) {
                            if (needsRedraw) {
                                drawBorderIcon();
                                drawScreenFrame();
                            }
                            renderMessage();
                        } else if (currentPhase == 39) {
                            drawStageSelect();
                        } else if (currentPhase == 41) {
                            sprites[21].drawRun(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                            int frameHeight = sprites[25 + activePlayer].getFrameHeight(1);
                            sprites[17].drawRun(graphics, 4, screenWidth() >> 1, screenHeight() - frameHeight - bottomMargin - 3, 0);
                            String message;
                            // '*' marks where the name goes
                            if ((message = localizeText(196)).indexOf(42) != -1) {
                                message = replaceFirst(message, "*", highlightForBox(nameText));
                            }
                            String shown = adjustGender(message, activePlayer);
                            // Text wraps 6 pixels narrower than frame 0 of sprites[51].
                            short[] lines = font.wrapText(shown, sprites[51].getFrameWidth(0) - 6);
                            font.setPalette(3);
                            font.drawWrapped(graphics, shown, lines, screenWidth() >> 1,
                                    screenHeight() - frameHeight - (bottomMargin >> 1) - 3, 0, lines[0], 3);
                            sprites[25 + activePlayer].drawRun(graphics, 1, screenWidth() >> 1, screenHeight(), 0);
                        }
                    } else {
                        if (needsRedraw) {
                            drawBorderIcon();
                            drawScreenFrame();
                            drawAnswerBoxes();
                        }
                        renderMessage();
                        if (currentPhase == 11 || currentPhase == 13 && !hintPanel.isFinished()) {
                            hintPanel.update();
                            hintPanel.play(1);
                        }
                    }
                } else {
                    if (needsRedraw) {
                        drawBorderIcon();
                        drawScreenFrame();
                        if (currentPhase == 30 && !round3TutorialDisplayed) {
                            drawCaption();
                        }
                    }
                    if (currentPhase != 31 && currentPhase != 32) {
                        if (currentPhase == 5 && !introPanel.isFinished()) {
                            introPanel.update();
                            introPanel.play(1);
                        }
                    } else {
                        bodySprite.update();
                        // The check comes before play(1) below, so the text shows from the frame
                        // after the animation ends.
                        if (bodySprite.isFinished()) {
                            String entry;
                            if (currentPhase == 31) {
                                entry = menuHelpTexts[questionIndex];
                            } else {
                                entry = hints[questionIndex];
                            }
                            font.measureText(entry);
                            drawLabel(0, font, entry, screenWidth() >> 1, 51, 3);
                        }
                        if (!bodySprite.isFinished()) {
                            bodySprite.play(1);
                        }
                    }
                    renderMessage();
                }
            }
        } else {
            // mini game host
            new StringBuffer().append("draw host called:").append(currentPhase);
            renderAnswer();
            if (currentPhase == 1 && currentRound == 1) {
                bodySprite.update();
                if (!bodySprite.isFinished()) {
                    bodySprite.play(1);
                }
            }
            if (currentPhase == 23 || currentPhase == 40) {
                drawHintButtons();
            }
            if (currentPhase == 22) {
                cursorPanel.update();
                if (!cursorPanel.isFinished()) {
                    cursorPanel.play(1);
                }
                // slide the choice in from the right
                if (choicePosition[0][0] > 143) {
                    choicePosition[0][0] -= 5;
                }
                // The frame is chosen by playerCurLevel.
                sprites[41].drawRun(graphics, 0 + playerCurLevel, choicePosition[0][0], 191, 0);
            }
        }
        // needsRedraw is cleared only after all branches have run, so every check in this frame
        // sees the same value.
        needsRedraw = false;
        setClip(0, 0, screenWidth(), screenHeight());
        drawHints();
    }

    /**
     * Shows frames fromFrame to toFrame of sprites[12]. The animation is centred horizontally and
     * placed half of frame 0's height above the bottom edge.
     */
    private static void startCursorAnimation(int fromFrame, int toFrame) {
        cursorSprite.setSprite(sprites[12]);
        cursorSprite.setPosition(screenWidth() / 2, screenHeight() - (sprites[12].getFrameHeight(0) >> 1));
        cursorSprite.setAnimation(fromFrame, toFrame);
    }

    // Draws a panel upwards from the given bottom until it is tall enough for the text lines;
    // returns the offset of the panel's centre from that bottom.
    private static int drawTextPanel(int bottom, int lineCount, Sprite textFont, int style) {
        int offset = 0;
        int y = bottom - sprites[44].getFrameHeight(2);
        int top;
        int height = (top = 0 + (sprites[44].getFrameHeight(2) >> 1)) + sprites[44].getFrameHeight(0);
        // The bottom piece uses frame style + 2. Middle pieces always use frame 1 and the top
        // piece frame 0.
        sprites[44].drawRun(graphics, style + 2, screenWidth() >> 1, y, 0);
        // Example: frame heights of 10 for frame 0, 8 for frame 1 and 12 for frame 2, with 3 lines
        // of height 12. Then needed = 42 and height starts at 6 + 10 = 16. Four middle pieces
        // raise it to 48, topY is bottom - 54, and the return value is 54 - 24 = 30. With 0 lines,
        // needed is 6 and no middle piece is drawn.
        int needed = textFont.getGlyphHeight(0) * lineCount + 6;
        while (height < needed) {
            y -= sprites[44].getFrameHeight(1);
            height += sprites[44].getFrameHeight(1);
            sprites[44].drawRun(graphics, 1, screenWidth() >> 1, y, 0);
        }
        int topY = y - sprites[44].getFrameHeight(0);
        sprites[44].drawRun(graphics, 0, screenWidth() >> 1, topY, 0);
        return bottom - topY - (height >> 1);
    }

	private static boolean running = true;

	private static Animator hudSprite;

	private static Animator exitPanel;

	private static int textBoxWidth;

	private static int rowHeight;

	private static int colWidth;

	private static int visibleRows;

	private static int rowsStarted;

	private static int buzzedPlayer;

	private static int cursorRow;

	private static boolean answeredRight;

	private static String statusText;

	private static String[] labels;

	private static boolean frozen;

	private static int qualifiedCount;

	private static int[] answerState;

	private static boolean[] blocked;

	private static int hintStep;

	private static int dialogLineCount;

	private static short[] dialogChars = new short[100];

	private static short[] glyphHeights;

	static Sprite dialogRenderer;

	private static short[] charWidths;

	private static String[] ellipsisLabels = { "...", " ?", " !" };

	private static int hintRound;

	private static String hintText;

	private static boolean answerShown;

	private static String currentTitle;

	private static int charDelayMs;

	private static int revealedChars;

	private static int animDelay;

	private static boolean isAnimating;

	private static long sceneStartMs;

	private static long sceneEndMs;

	private static long lastClock;

	private static int lineCountOut;

	private static int charsBeforePause;

	private static int questionPoints;

	private static int loadStepIndex;

	private static int loadScriptIndex;

	private static void renderAnswer() {
		// When only the opening animation plays, clip to the band of the previous frame's height
		// at the bottom of the screen.
		if (!needsRedraw && !answerShown) {
			int i = cursorSprite.getSprite()
					.getFrameHeight(cursorSprite.getSprite().getAnimFrame(cursorSprite.getAnimation(),
							(cursorSprite.getFrame() > 0) ? (cursorSprite.getFrame() - 1) : 0));

			GameCanvas.setClip(0, GameCanvas.screenHeight() - i,
					GameCanvas.screenWidth(), i);
		}
		sprites[21].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() / 2,
				GameCanvas.screenHeight() / 2, 0);

		cursorSprite.update();
		cursorSprite.play(1);
		if (needsRedraw || answerShown) {
			int i;
			int maxHeight = 0;
			// Text sits above the tallest frame so it never overlaps the box at any frame.
			for (i = 0; i < cursorSprite.getFrameCount(); ++i) {
				int k;
				if ((k = cursorSprite.getSprite().getFrameHeight(cursorSprite.getSprite().getAnimFrame(cursorSprite.getAnimation(), i)))
						>
		 maxHeight) maxHeight = k;
			}
			i = GameCanvas.screenHeight() - maxHeight;
			int k = (dialogLineCount - dialogLineIndex < 5) ? (dialogLineCount - dialogLineIndex) : 5;

			int textWidth = sprites[44].getFrameWidth(1) - 6;

			int shift = 0;

			if (currentPhase == 21) {
				// Phase 21 reserves at least as many lines as the side panel is tall, narrows the
				// text by the panel width and shifts it left by half that width.
				shift = sprites[45].getFrameHeight(0) / dialogRenderer.getGlyphHeight(0);
				if (k < shift) k = shift;
				textWidth -= sprites[45].getFrameWidth(0);
				shift = (sprites[45].getFrameWidth(0) >> 1);
			}
			k = drawTextPanel(i, k, dialogRenderer, 0);

			dialogRenderer.setPalette(1);
			if (dialogLineCount - dialogLineIndex > 5) {
				dialogRenderer.drawString(GameCanvas.graphics, ">>",
						sprites[44].getFrameWidth(1) - 3, i - sprites[44]
								.getFrameHeight(2) + 3, 24);
			}

			setHintIndices(1,
					8);
			// A gap of over a second (such as a stall) is dropped rather than revealing a burst of
			// text at once.
			if (currentTime - lastClock > 1000L) lastClock = currentTime;
			accumulateTime();

			// dialogChars holds one pair per line, and the odd slot is the line's end index. The
			// window starts at the end of line dialogLineIndex - 1.
			int start = (dialogLineIndex > 0) ? dialogChars[(dialogLineIndex - 1 << 1) + 1] : 0;

			int end;
			// Show at most 5 lines from dialogLineIndex, clamped to the last line.
			if ((end = dialogLineIndex + 4) >= dialogLineCount) end = dialogLineCount - 1;
			end = dialogChars[(end << 1) + 1];

			String str = hostMessage.substring(start, end);
			String shown = typeText(str, dialogRenderer, textWidth, 5, 0, 0);

			dialogRenderer.drawWrapped(GameCanvas.graphics, shown, charWidths, (GameCanvas
					.screenWidth() >> 1) - shift, i - k, 0, 5, 3);
			if (isTextDone(str)) answerShown = false;
			hintY = i - k;
		}
		if (currentPhase == 21) {
			GameCanvas
					.setClip(0, 0, GameCanvas.screenWidth(),
							GameCanvas.screenHeight());
			sprites[45].drawRun(GameCanvas.graphics, 0, 154, hintY, 0);
			// While hintRound is at most 12, a random number is shown each frame before settling
			// on the real percentage.
			if (hintRound <= 12) {
				hintText = new StringBuffer().append("").append(10 +
						randomInt(90,
								-1))
						.toString();
				hintRound++;
			} else {
				hintText = new StringBuffer().append("").append(
						formatPercent(playerCurLevel + 1)).toString();
			}
			fontLarge.setPalette(1);
			fontLarge.drawStringAligned(GameCanvas.graphics, hintText, 154, hintY, 3,
					false);
		}
	}

	// Ends in colour 3, the text colour of the message box; highlightForDialog ends in the host
	// dialog's colour 1.
	private static String highlightForBox(String str) {
		if (Settings.colorTags)
			str = new StringBuffer().append("\\2").append(str).append(
					"\\")
					.append(3).toString();
		return str;
	}

	private static void showMessage(int textId, boolean animate, int boxType) {
		if (hudSprite == null)
			hudSprite = new Animator();
		if (textId == -1) {
			statusText = "";
		} else {
			statusText = localizeText(textId);
		}
		if (currentPhase == 17)
			if (currentRound == 2) {
				statusText = adjustGender(
						statusText,
						qualifiers[0]);
			} else if (currentRound == 1 || currentRound == 3) {
				statusText = adjustGender(
						statusText,
						qualifiers[qualifiedCount - 1]);
			} else if (currentRound == 4) {
				statusText = adjustGender(
						statusText,
						(scores[0] >= winningScore()) ? activeSlots[0]
								: activeSlots[1]);
			}
		if (statusText.indexOf('$') != -1)
			replaceInStatus(
					"$",
					highlightForBox(new StringBuffer().append("")
							.append((gameOver) ? answerLabels[activePlayer]
									: playerName)
							.toString()));
		if (statusText.indexOf('@') != -1)
			replaceInStatus(
					"@",
					highlightForBox((gameOver
							|| activeSlots[buzzedPlayer] != activePlayer) ? answerLabels[activeSlots[buzzedPlayer]]
							: playerName));
		if (statusText.indexOf('*') != -1) {
			replaceInStatus("*", new StringBuffer().append("").append(
					questionPoints).toString());
			// Singular wording when exactly one hit is reported.
			if (questionPoints == 1)
				replaceInStatus("points", "point");
		}
		if (statusText.indexOf('&') != -1)
			replaceInStatus("&", new StringBuffer().append("").append(
					bestTurnScore).toString());
		if (statusText.indexOf('~') != -1) {
			// '~' becomes the label of the first player whose answerState is not 1.
			for (int k = 0; k < playerTotal; k++) {
				if (answerState[k] != 1) {
					replaceInStatus("~",
							highlightForBox(new StringBuffer().append("").append(
									answerLabels[activeSlots[k]]).toString()));
					break;
				}
			}
		}
		cursorSprite.setSprite(sprites[17]);
		hudSprite.setSprite(sprites[13]);
		hudSprite.setAnimation(0, 1);
		if (currentPhase == 28) {
			cursorSprite.setPosition(GameCanvas.screenWidth() / 2, messageBoxY);
			hudSprite.setPosition(GameCanvas.screenWidth() / 2, messageBoxY);
		} else {
			cursorSprite.setPosition(GameCanvas.screenWidth() / 2, 0);
			hudSprite.setPosition(GameCanvas.screenWidth() / 2, 0);
		}
		font.measureText(statusText);
		font.setLineSpacing(fontScale);
		glyphHeights = font.wrapText(statusText, gapY);
		hintStep = glyphHeights[0];
		int k;
		// Box animation 7, 9 or 11 by box type. The following index is the variant for multi-line
		// text.
		if (boxType == 1) {
			k = 7;
		} else if (boxType == 2) {
			k = 9;
		} else {
			k = 11;
		}
		if (hintStep > 1)
			k++;
		cursorSprite.setAnimation(k, 1);
		// Without animation the box jumps straight to its final frame.
		if (!animate)
			cursorSprite.setFrame(cursorSprite.getFrameCount() - 1);
	}

	private static void renderMessage() {
		if (statusText != "") {
			cursorSprite.update();
			// Text is drawn only after the box opening finishes, except in phase 17 where it
			// appears at once.
			if (cursorSprite.isFinished() || currentPhase == 17) {
				int i = 0;
				if (currentPhase == 28)
					i = messageBoxY;
				font.measureText(statusText);
				font.setLineSpacing(fontScale);
				glyphHeights = font.wrapText(statusText, gapY);
				hintStep = glyphHeights[0];
				// Centre the lines vertically in the bar. The shift binds after the subtraction,
				// so this is (height - lines * lineHeight) / 2.
				int j = (hintStep > 1) ? hintBarY : dialogTop;
				font.setPalette(3);
				font.drawWrapped(GameCanvas.graphics, statusText, glyphHeights,
						38 + (gapY >> 1), i + ((j -
								hintStep * font.getGlyphHeight(0) >> 1)), 0,
						hintStep, 17);
			} else {
				cursorSprite.play(1);
			}
		}
		hudSprite.update();
		if (!hudSprite.isFinished())
			hudSprite.play(1);
	}

	private static void initPrompt() {
		if (sprites[10] == null)
			loadTile(10, "/3",
					6, true);
		if (exitPanel == null) {
			exitPanel = new Animator();
			exitPanel.setSprite(sprites[10]);
			exitPanel.setPosition(GameCanvas.screenWidth() >> 1, 147);
		}
		exitPanel.setAnimation(0, -1);
		if (previousState > 2 && previousState != 29) {
			// Cycles text ids 86 through 106, wrapping to 86 after 106.
			currentTitle = localizeText(86 + scrollOffset++);
			if (86 + scrollOffset > 106)
				scrollOffset = 0;
		}
	}

	private static void renderProgress() {
		// Percent of the stage's tiles loaded, for example 30 of 60 gives 50.
		int i = loadStepIndex * 100 / loadScripts[loadScriptIndex].length;
		if (previousState > 2) {
			font.setPalette(3);
			String str = new StringBuffer().append(loadingLabel).append(i).append("%").toString();

			font.drawString(GameCanvas.graphics, str,
					GameCanvas.screenWidth() - 3,
					134, 24);
			if (previousState != 29) {
				short[] lines = font.wrapText(currentTitle,
						GameCanvas.screenWidth() - 6);

				font.setPalette(3);
				font.setLineSpacing(3);
				font.drawWrapped(GameCanvas.graphics, currentTitle, lines, GameCanvas
								.screenWidth() >> 1, 67, 0, lines[0],
						3);
			}
		}
		// Above 95 percent a fixed frame replaces the animated panel.
		if (i > 95) {
			sprites[10].drawRun(GameCanvas.graphics, 8, GameCanvas.screenWidth() >>
					1, 147, 0);
		} else {
			exitPanel.update();
			exitPanel.play(1);
		}
	}

	private static void renderTitle() {
		bodySprite.setSprite(sprites[17]);
		bodySprite.setPosition(GameCanvas.screenWidth() / 2, dialogTop);
		bodySprite.setAnimation(0, 1);
	}

	/**
	 * -1 selects the default of 20 ms per revealed character.
	 */
	private static void setDelay(int i) {
		if (i == -1)
			i = 20;
		charDelayMs = i;
	}

	/**
	 * Adds elapsed time to the reveal clock, or to the page-hold clock while a page is held.
	 */
	private static void accumulateTime() {
		long l = currentTime;
		if (!isAnimating) {
			sceneStartMs += l - lastClock;
		} else {
			sceneEndMs += l - lastClock;
		}
		lastClock = l;
	}

	private static String typeText(String str, Sprite textRenderer, int firstWidth,
                                    int firstLines, int nextWidth, int nextLines) {
		if (currentRound == 1 && charsBeforePause != -1) {
			// revealedChars is the count of revealed characters, elapsed ms divided by ms per
			// character (500 ms at 20 ms gives 25). After a '^' pause it resumes from charsBeforePause at
			// a third of that rate.
			revealedChars = charsBeforePause + (int) sceneStartMs / (charDelayMs * 3);
		} else {
			revealedChars = (int) sceneStartMs / charDelayMs;
		}
		// Clamp so substring never runs past the end of the string.
		if (revealedChars > str.length())
			revealedChars = str.length();
		String shown = str.substring(0, revealedChars);
		Sprite.setCharLimit(revealedChars);
		// The first time a '^' is among the revealed characters, the count is kept in charsBeforePause and
		// the clock restarts, so later text resumes from that point.
		if (currentRound == 1 && charsBeforePause == -1 &&
				(charsBeforePause = shown.indexOf("^")) != -1) {
			charsBeforePause = revealedChars;
			sceneStartMs = 0L;
		}
		textRenderer.measureText(shown);
		textRenderer.setLineSpacing(fontScale);
		boolean hasCtrl = Settings.colorTags;
		Sprite sprite = textRenderer;
		int length = str.length();
		short word = 0;
		// lineBuffer: [0] = line count, then (end index, width) pairs
		short pos = 1;
		short breakPos = 0;
		boolean canBreak = false;
		short wordStart = 0;
		int maxW = firstWidth;
		for (int i1 = 0; i1 < length; i1++) {
			char c = str.charAt(i1);
			if (c == ' ') {
				word += sprite.spaceWidth;
				breakPos = (short) i1;
				canBreak = true;
				wordStart = 0;
				if (word > maxW) {
					canBreak = false;
					// Take the trailing spaces' width back out so the stored line width covers
					// only visible glyphs.
					for (int j1 = breakPos; j1 >= 0 && str.charAt(j1) == ' '; j1--) {
						word -= sprite.spaceWidth;
					}
					// Skip the whole run of spaces. i1 is set one before the first non-space so
					// the loop's increment lands on it.
					for (; breakPos < length && str.charAt(breakPos) == ' '; breakPos++)
						;
					i1 = --breakPos;
					Sprite.lineBuffer[pos++] = (short) (breakPos + 1);
					Sprite.lineBuffer[pos++] = word;
					word = 0;
					// (pos >> 1) is the number of lines emitted so far. The first firstLines lines
					// of each page use firstWidth, the next nextLines use nextWidth, and the cycle
					// repeats. With 2 and 3, lines 0-1 are narrow and lines 2-4 are wide.
					maxW = ((pos >> 1) % (firstLines + nextLines)) < firstLines ? firstWidth : nextWidth;
				}
			} else if (hasCtrl && c == '\\') {
				// With colour tags on, a backslash and the character after it form a code with no
				// width.
				i1++;
			} else if (c == '\n') {
				Sprite.lineBuffer[pos++] = (short) i1;
				Sprite.lineBuffer[pos++] = word;
				word = 0;
				maxW = ((pos >> 1) % (firstLines + nextLines)) < firstLines ? firstWidth : nextWidth;
				wordStart = 0;
			} else {
				int glyph;
				if (c < ' ') {
					// \001 carries one argument character that is skipped. \002 is followed by a
					// raw glyph index. Other control characters are ignored.
					if (c == '\001') {
						i1++;
						continue;
					}
					if (c != '\002') continue;
					i1++;
					glyph = str.charAt(i1);
				} else {
					glyph = sprite.charMap[c] & 0xff;
				}
				// An unknown glyph or module index falls back to 0 instead of reading outside the
				// sprite tables.
				if (glyph >= sprite.getFrameGlyphCount(0))
					glyph = 0;
				int module;
				if ((module = sprite.glyphIndexMap[glyph] & 0xff) >= sprite.glyphCount) {
					module = 0;
					glyph = 0;
				}
				int charW = sprite.getGlyphWidth(module) - sprite.glyphOffsetX[glyph] + sprite.getSpacingAdjust();
				wordStart += charW;
				word += charW;
				// Only breaks at a seen space. A single word wider than maxW stays on one
				// overflowing line. The stored width leaves out the current word (wordStart), and
				// scanning restarts just after the break.
				if (word > maxW && canBreak) {
					canBreak = false;
					for (int j2 = breakPos; j2 >= 0 && str.charAt(j2) == ' '; j2--) {
						word -= sprite.spaceWidth;
					}
					Sprite.lineBuffer[pos++] = (short) (breakPos + 1);
					Sprite.lineBuffer[pos++] = (short) (word - wordStart);
					word = 0;
					maxW = ((pos >> 1) % (firstLines + nextLines)) < firstLines ? firstWidth : nextWidth;
					i1 = breakPos;
				}
			}
		}

		// Flush the last line, which has no space or newline to end it.
		if (word != 0) {
			Sprite.lineBuffer[pos++] = (short) length;
			Sprite.lineBuffer[pos++] = word;
		}
		Sprite.lineBuffer[0] = (short) (pos >> 1);
		charWidths = Sprite.lineBuffer;
		lineCountOut = charWidths[0];
		// Cut the line table at the first line that ends beyond the revealed characters. Its end
		// becomes revealedChars - 1, so drawWrapped shows only revealed text.
		for (int n1 = 1; n1 <= charWidths[0]; n1++) {
			int m1 = charWidths[(n1 << 1) - 1];
			if (revealedChars < m1) {
				charWidths[(n1 << 1) - 1] = (short) (revealedChars - 1);
				charWidths[0] = (short) n1;
				break;
			}
		}
		// Once revealed lines overflow the current page, the reveal is held. While isAnimating,
		// elapsed time goes to sceneEndMs, not sceneStartMs. After 1000 ms the page start
		// animDelay moves on by one page.
		if (!isAnimating) {
			if (charWidths[0] > animDelay + firstLines + nextLines) {
				isAnimating = true;
				sceneEndMs = 0L;
			}
		} else if (sceneEndMs > 1000L) {
			isAnimating = false;
			animDelay += firstLines + nextLines;
			if (currentRound >= 1 && currentRound <= 3 &&
					currentPhase == 6)
				bodySprite.update();
		}
		return shown;
	}

	private static boolean isTextDone(String str) {
		if (revealedChars == str.length()) return true;
		return false;
	}

	private static void resetTiming() {
		revealedChars = 0;
		animDelay = 0;
		isAnimating = false;
		sceneStartMs = 0L;
		sceneEndMs = 0L;
		lastClock = currentTime;
		charsBeforePause = -1;
		setDelay(-1);
	}

	private static void renderScroll() {
		if (needsRedraw || !bodySprite.isFinished())
			bodySprite.update();
		if (!bodySprite.isFinished()) {
			bodySprite.play(1);
		} else {
			if (currentPhase == 6)
				frozen = false;

			String str = typeText(labels[cursorRow],
					font, textBoxWidth - cornerPanelWidth - 6, 2,
					textBoxWidth - 9, 3);

			font.setPalette(3);
			Sprite.setClipped(true);
			// The first 2 lines of the page start right of cornerPanelWidth. The next 3 lines run below
			// at the left margin with a wider budget.
			font.drawWrapped(GameCanvas.graphics, str, charWidths, cornerPanelWidth +
					3, dialogTop + 3 + 1, animDelay, 2, 20);
			if (charWidths[0] > animDelay + 2) {
				font.drawWrapped(GameCanvas.graphics, str, charWidths, 6, dialogTop +
						6 + 2 * font.getGlyphHeight(0) + 1, animDelay + 2,
						3, 20);
			}
			Sprite.setClipped(false);
			if (isTextDone(labels[cursorRow]))
				textRevealing = false;
		}
	}

	private static void renderChoices() {
		if (buzzedPlayer == 0) {
			for (int i = 0; i < visibleRows; i++) {
				int j;
				if (i == selectedRow) {
					if (currentPhase == 13 || currentPhase == 11) {
						j = answeredRight ? 24 : 29;
					} else {
						j = 18;
					}
				} else {
					j = 12;
				}
				sprites[17].drawRun(GameCanvas.graphics, j, GameCanvas.screenWidth() / 2,
						128 + i * (rowHeight + 2), 0);
				String label = labels[cursorRow + (i + 1)];
				if (label == null)
					label = "X";
				font.measureText(label);
				int k = rowHeight >> 1;
				if (blocked[i]) {
					if (j == 29) {
						font.setPalette(0);
					} else {
						font.setPalette(2);
					}
				} else if (i == selectedRow) {
					font.setPalette(0);
				} else {
					font.setPalette(3);
				}
				if (currentPhase == 36) {
					// In phase 36 the selected row is drawn only on even ticks, which makes it
					// blink. animTick counts the blinks.
					if (i != selectedRow || GameCanvas.tickCount % 2 <= 0) {
						if (i == selectedRow && GameCanvas.tickCount % 2 == 0) {
							animTick++;
							new StringBuffer().append(
									"blink_count::-------")
									.append(animTick);
						}
						font.drawString(GameCanvas.graphics, label, 3 +
								(GameCanvas.screenWidth() >> 1),
								128 + (i * (rowHeight + 2) +
										k), 3);
					}
				} else {
					font.drawString(GameCanvas.graphics, label, 3 +
							(GameCanvas.screenWidth() >> 1),
							128 + (i * (rowHeight + 2) +
									k), 3);
				}
			}
			// Input is released after 3 blinks, or once all 4 rows are shown outside phase 36.
			if (currentPhase == 36 && animTick >= 3 || visibleRows == 4 &&
					currentPhase != 36) {
				blinkActive = false;
				frozen = false;
			}
			if (visibleRows < 4) {
				cursorPanel.update();
				cursorPanel.play(1);
			}
			// Rows are revealed one at a time. Each time the panel animation finishes, it moves to
			// the next row, up to 4.
			if (cursorPanel.isFinished() && rowsStarted < 4) {
				visibleRows = rowsStarted;
				rowsStarted++;
				cursorPanel.setPosition(GameCanvas.screenWidth() / 2,
						128 + visibleRows * (rowHeight + 2));
				cursorPanel.setAnimation(2, 1);
			} else if (cursorPanel.isFinished() && rowsStarted <= 4 &&
					visibleRows < 4) {
				visibleRows++;
			}
		} else {
			int y = dialogTop + bottomMargin + 19;
			int h = drawTextPanel(y, 1,
					font, (currentRound == 3) ? 2 : buzzedPlayer);

			// The chosen label gets a randomly picked "...", " ?" or " !" suffix.
			String name = new StringBuffer().append(labels[cursorRow + (selectedRow + 1)]).append(ellipsisLabels[randomInt(ellipsisLabels.length, -1)]).toString();

			font.measureText(name);
			drawLabel(0, font, name, GameCanvas.screenWidth() >> 1, y - h, 3);
			frozen = false;
			blinkActive = false;
			hintPanel.setPosition(154, y - h);
		}
	}

	private static int menuDepth = 0;

	private static int highlightedItem = 0;

	private static int matchLevel;

	private static Animator answerAnim;

	private static Animator bubbleAnim;

	private static Animator confirmPanel;

	private static long roundClock;

	private static int correctValue = 0; 

	private static int lineCount;

	private static byte[] flags;

	private static int frameCount;

	private static int frameRate;

	private static int rowsTop;

	private static int textLeftX;

	private static int footerTop;

	private static String[] choiceLabels;

	private static int[] choiceIds;

	private static boolean[] blockedSlots;

	private static boolean dirty = true; 

	private static long hintClock;

	private static boolean panelSoundPending;

	private static int blinkStep;

	private static boolean themePicked = false;

	private static int tapCount;

	private static int debugLevel;

	private static int correctCount;

	private static boolean debugMode;

	private static boolean aborted;

	
	private static void drawPlayers()
	{
		for (int i = 0; i < playerTotal; i++)
        {
            if(currentPhase == 17 && answerState[i] == -1)
            {
                answerPanels[i].update();
                answerPanels[i].play(1);
            }
            else
            if(confirmPlaying && i == 0)
            {
                if(!confirmPanel.isFinished())
                {
                    confirmPanel.update();
                    confirmPanel.play(1);
                }
                // confirmPlaying clears once the confirm animation has finished, which hands player 0 back
                // to the normal branches.
                if(confirmPanel.isFinished())
                    confirmPlaying = false;
            }
            else
            if(paused && buzzedPlayer == i)
            {
                answerAnim.update();
                answerAnim.play(1);
            }
            else
            if(answerState[i] == -1)
                sprites[2 + activeSlots[i]].drawRun(GameCanvas.graphics, 1, boardLeft + (cellWidth >> 1) + i * cellWidth, GameCanvas.screenHeight() - bottomPad, 40);
            else
                sprites[1].drawRun(GameCanvas.graphics, 1, boardLeft + i * cellWidth, GameCanvas.screenHeight() - bottomPad, 40);
            sprites[1].drawRun(GameCanvas.graphics, 0, boardLeft + i * cellWidth, GameCanvas.screenHeight(), 40);
            if(flags[i] == 2)
                sprites[1].drawRun(GameCanvas.graphics, 10, boardLeft + i * cellWidth, GameCanvas.screenHeight(), 40);
            else
            if(paused && buzzedPlayer == i)
            {
                bubbleAnim.update();
                bubbleAnim.play(1);
            }
            boolean flag = false;
            // Nine squares per player, stacked upward. Square j is filled when the score is at
            // least j + 1.
            for (int j = 0; j < 9; j++)
                if(scores[i] >= j + 1)
                {
                    // In phase 13, for a non-first current player, squares from blinkStep upward
                    // (the ones just earned) are hidden on even ticks. The first hidden square
                    // bumps animTick once and sets flag, so every higher filled square is skipped
                    // on that pass. Blinking stops once animTick passes 2.
                    if(flag || currentPhase == 13 && buzzedPlayer == i && i != 0 && animTick <= 2 && j >= blinkStep && GameCanvas.tickCount % 2 < 1)
                    {
                        if(flag || GameCanvas.tickCount % 2 != 0)
                            continue;
                        animTick++;
                        flag = true;
                        continue;
                    }
                    int k;
                    if(flags[i] == 2)
                        k = 11;
                    else
                        k = 5;
                    // Each square is one frame height plus 1 px above the previous one. Example:
                    // with a frame height of 6, square 2 sits 8 + 14 px above the bottom.
                    sprites[1].drawRun(GameCanvas.graphics, k, (boardLeft + i * cellWidth) + 11, (GameCanvas.screenHeight() - 8) - j * (sprites[1].getFrameHeight(4) + 1), 16);
                } else
                if(buzzedPlayer != i || currentPhase != 36 && (currentPhase < 9 || currentPhase > 13))
                    sprites[1].drawRun(GameCanvas.graphics, 4, (boardLeft + i * cellWidth) + 11, (GameCanvas.screenHeight() - 8) - j * (sprites[1].getFrameHeight(4) + 1), 16);

            String s;
            if(!gameOver)
                s = activeSlots[i] != activePlayer ? answerLabels[activeSlots[i]] : playerName;
            else
                s = answerLabels[activeSlots[i]];
            if(flags[i] == 2)
                sprites[1].drawRun(GameCanvas.graphics, 13, boardLeft + i * cellWidth, GameCanvas.screenHeight(), 40);
            else
                sprites[1].drawRun(GameCanvas.graphics, 12, boardLeft + i * cellWidth, GameCanvas.screenHeight(), 40);
            if(i == 0)
                bigFont.setPalette(1);
            else
                bigFont.setPalette(0);
            bigFont.measureText(s);
            bigFont.drawString(GameCanvas.graphics, s, boardLeft + i * cellWidth + (cellWidth >> 1), (GameCanvas.screenHeight() - bottomPad) + (bigFont.getGlyphHeight(0) >> 1), 17);
        }
	}
	
	private static boolean allPlayersAnswered()
    {
        int i = 0;
        int j = 0;
        for (int k = 0; k < flags.length; k++)
        {
            if(flags[k] > 0)
                i++;
            if(flags[k] == 2)
                j++;
        }

        if(j >= 3)
            return true;
        // Besides three players flagged 2, currentRound 1 ends when the count of players with any
        // non-zero flag equals playerTotal minus qualifiedCount, and currentRound 3 when it equals 3
        // minus qualifiedCount. Other rounds end only through the three-flag rule.
        return currentRound == 1 && i == playerTotal - qualifiedCount || currentRound == 3 && i == 3 - qualifiedCount;
    }
	
	private static void triggerBuzzer(int index)
	{
		playSound(0, 9);
		buzzedPlayer = index;
		paused = true;
		changeScreen(24, 9, -1);
		if(currentRound == 1)
		{
			int j = index;
			answerAnim.setSprite(sprites[2 + activeSlots[j]]);
			// This must match the static sprite position in drawPlayers, or the animation would
			// jump away from the spot the player is normally drawn.
			answerAnim.setPosition(boardLeft + (cellWidth >> 1) + j * cellWidth, GameCanvas.screenHeight() - bottomPad);
			answerAnim.setAnimation(0, 1);
			bubbleAnim.setSprite(sprites[1]);
			bubbleAnim.setPosition(boardLeft + j * cellWidth, GameCanvas.screenHeight());
			bubbleAnim.setAnimation(1, 1);
		} else
		if(currentRound == 3)
		{
			int k = index;
			answerAnim.setSprite(sprites[2 + activeSlots[k]]);
			// This matches the static card position in drawSlots.
			answerAnim.setPosition(columnOrigin + k * slotSpacing, GameCanvas.screenHeight() - rowGap);
			answerAnim.setAnimation(0, 1);
		}
		// Only players after the first get hint indices.
		if(buzzedPlayer > 0)
			setHintIndices(-1, 8);
		frozen = true;
	}
	
	private static void drawRow(int i)
	{
		// The clip is the player's column plus 4 px on each side, so only that player is repainted
		// over the background.
		GameCanvas.setClip(boardLeft + i * cellWidth - 4, GameCanvas.screenHeight() - (bottomPad - sprites[2 + activeSlots[i]].getBoundsOffset(1, 0)), cellWidth + 8, bottomPad - sprites[2 + activeSlots[i]].getBoundsOffset(0, 0));
		drawIconAt(0);
		drawPlayers();
	}
	
	private static void showResult(int i)
	{
		blinkActive = true;
		if(answeredRight)
		{
			StringBuffer s = new StringBuffer();
			s.append("darw ansr right");
			s.append(roundClock);

			blinkStep = scores[i];
			if(debugMode)
			{
				// In debug mode a currentRound 1 hit adds 9, which fills all nine score squares at
				// once. Other difficulties add 1, and nothing is added when aborted.
				if(!aborted)
					if(currentRound == 1)
						scores[i] += 9;
					else
						scores[i]++;
			} else
			{
				scores[i] += questionPoints;
			}
			if(i == 0)
				correctCount++;
			currentPhase = 13;
			// Shows line 120 when questionPoints is anything but 1, and 119 when it is exactly 1.
			showMessage(111 + (questionPoints != 1 ? 9 : 8), false, 1);
			frozen = false;
			resetTimers(1);
			animTick = 0;
		} else
		{
			StringBuffer s1 = new StringBuffer();
			s1.append("drw ansr wrong");
			s1.append(roundClock);
			resetTimers(2);
			currentPhase = 11;
			// The flag is set on buzzedPlayer, not on the parameter. A flag of 2 counts toward the
			// three-flag end in allPlayersAnswered and switches that player to the marked frames.
			flags[buzzedPlayer] = 2;
			blocked[selectedRow] = true;
			showMessage(121 + randomInt(2, -1), false, 2);
			animTick = 3;
		}
	}
	
	private static void drawBanner(String s, int i, int j)
	{
		sprites[17].drawRun(GameCanvas.graphics, 75, i, 51, 0);
		drawLabel(3, font, s, i, 51, 3);
	}
	
	private static void drawStatusLine()
	{
		// Alternates background frames 0,0,1,1 across ticks.
		drawIconAt(GameCanvas.tickCount % 4 >> 1);
		renderMessage();
		String s;
		if(currentRound == 3 && qualifiers[0] != activePlayer)
			s = localizeText(182);
		else
			s = localizeText(180);
		String s1;
		if(currentRound == 2)
			s1 = adjustGender(s, qualifiers[0]);
		else
		if(currentRound == 3)
			s1 = adjustGender(s, activePlayer);
		else
			s1 = adjustGender(s, qualifiers[qualifiedCount - 1]);
		drawBanner(s1, GameCanvas.screenWidth() >> 1, 51);
	}
	
	private static void showSummary()
	{
		cursorSprite.setSprite(sprites[25 + activePlayer]);
		cursorSprite.setPosition(35, GameCanvas.screenHeight());
		incrementStreak();
		int i = 0;
		String s = formatPercent(playerCurLevel);
		if(currentRound == 4)
		{
			if(scores[0] >= winningScore())
			{
				i = 3;
				s = formatPercent(playerCurLevel + 1);
			} else
			{
				i = 2;
			}
		} else
		if(currentRound == 2 || currentRound == 3)
			i = 1;
		currentHint = new StringBuffer().append(localizeText(184)).append("\n").toString();
		currentHint = new StringBuffer().append(currentHint).append(localizeText(185)).append(i).append("\n").toString();
		currentHint = new StringBuffer().append(currentHint).append(localizeText(186)).append(correctCount).append("\n").toString();
		// Right answers per round-1 question of this session, e.g. 7 of 10 gives "70%". A career
		// continued past round 1 has asked none this session, and shows 0%.
		currentHint = new StringBuffer().append(currentHint).append(localizeText(187)).append(debugLevel == 0 ? 0 : (correctCount * 100) / debugLevel).append("%\n").toString();
		if(!gameOver)
			currentHint = new StringBuffer().append(currentHint).append(adjustGender(localizeText(188), activePlayer)).append(s).append("\n").toString();
	}
	
	private static void drawCaption()
	{
		int i = 0;
		String s = "";
		if(currentRound == 1)
		{
			i = 51;
			s = localizeText(193);
		} else
		if(currentRound == 2)
		{
			i = 115;
			s = localizeText(194);
		} else
		if(currentRound == 4)
		{
			i = 51;
			s = localizeText(195);
		}
		// Difficulty 3 leaves the text empty and y at 0. Difficulty 2 uses frame 5 raised by 8 px.
		if(currentRound == 2)
			sprites[17].drawRun(GameCanvas.graphics, 5, GameCanvas.screenWidth() >> 1, i - 8, 0);
		else
			sprites[17].drawRun(GameCanvas.graphics, 4, GameCanvas.screenWidth() >> 1, i, 0);
		font.measureText(s);
		font.setPalette(3);
		font.setLineSpacing(fontScale);
		short[] aword0 = font.wrapText(s, sprites[17].getFrameWidth(4) - 6);
		font.drawWrapped(GameCanvas.graphics, s, aword0, GameCanvas.screenWidth() >> 1, i + (bottomMargin >> 1), 0, aword0[0], Graphics.VCENTER | Graphics.HCENTER);
	}
	
	private static void drawSlots()
	{
		for (int i = 0; i < playerTotal; i++)
        {
            if(currentPhase == 17)
            {
                answerPanels[i].update();
                answerPanels[i].play(1);
            } else
            if(currentRound == 3 && paused && buzzedPlayer == i)
            {
                answerAnim.update();
                answerAnim.play(1);
            } else
            {
                sprites[2 + activeSlots[i]].drawRun(GameCanvas.graphics, 0, columnOrigin + i * slotSpacing, GameCanvas.screenHeight() - rowGap, 40);
            }
            sprites[18].drawRun(GameCanvas.graphics, 4, columnOrigin + i * slotSpacing, GameCanvas.screenHeight() - (rowGap >> 1), 40);
            if(currentPhase == 17 && (activeSlots[i] == qualifiers[0] || activeSlots[i] == qualifiers[1]) && GameCanvas.tickCount % 4 <= 2)
                sprites[18].drawRun(GameCanvas.graphics, 6, columnOrigin + i * slotSpacing, GameCanvas.screenHeight() - (rowGap >> 1), 40);
            // This relies on scores from 0 to 4: a score of 4 selects frame 11 and a score of 0
            // selects frame 15.
            sprites[19].drawRun(GameCanvas.graphics, 11 + (4 - scores[i]), columnOrigin + i * slotSpacing, 149, 0);
        }
    }
	
	private static void drawMenuList() {
		for (int i = 0; i < visibleRows; i++) {
			int j = 128 + (i * (rowHeight + 2));
			if (i == selectedRow) {
				sprites[17].drawRun(GameCanvas.graphics, 18, GameCanvas.screenWidth() >> 1, j, 0);
			} else
				sprites[17].drawRun(GameCanvas.graphics, 12, GameCanvas.screenWidth() >> 1, j, 0);
			// On odd ticks the selected bonus row hides its label and animTick counts the blinks.
			// playSound(0, 20) fires only on the pass where animTick becomes 1, so it runs once
			// per reset of animTick.
			if (themePicked && i == selectedRow && GameCanvas.tickCount % 2 >= 1) {
				if (GameCanvas.tickCount % 2 == 1)
					animTick++;
				if (animTick != 1)
					continue;
				playSound(0, 20);
			} else {
				String s = choiceLabels[i];
				font.measureText(s);
				int k = rowHeight >> 1;
				if (blockedSlots[i])
					font.setPalette(2);
				else if (i == selectedRow)
					font.setPalette(0);
				else
					font.setPalette(3);
				font.drawString(GameCanvas.graphics, s, GameCanvas.screenWidth() >> 1, k + j, 3);
			}
		}

		if (visibleRows < 4) {
			bodySprite.update();
			bodySprite.play(1);
			panelDirty = true;
		}
		// Rows are revealed one at a time. While row n animates, visibleRows is n, so only rows 0
		// to n-1 are painted. After the fourth animation finishes, the else branch lifts
		// visibleRows to 4 and the reveal stops.
		if (bodySprite.isFinished() && rowsStarted < 4) {
			visibleRows = rowsStarted;
			rowsStarted++;
			bodySprite.setPosition(GameCanvas.screenWidth() / 2, 128 + (visibleRows * (rowHeight + 2)));
			bodySprite.setAnimation(2, 1);
		} else if (bodySprite.isFinished() && rowsStarted <= 4 && visibleRows < 4) {
			visibleRows++;
			resetTimers(1);
		}
	}
	
	private static void drawTimer()
	{
		int i = 0;
		int j = 1;
		int k;
		int l;
		String s;
		int i1;
		if(currentRound == 2)
		{
			k = GameCanvas.screenWidth() - (frameCount >> 1) - 3;
			l = footerTop - (frameRate >> 1) - 3;
			// Remaining time is 40 minus hintClock, zero-padded to two digits, so 7 shows as
			// "07". At 3 or less it blinks every other tick, and at 10 or less it is hidden two
			// ticks out of four.
			if(40L - hintClock <= 9L)
				s = new StringBuffer().append("0").append(40L - hintClock).toString();
			else
				s = new StringBuffer().append("").append(40L - hintClock).toString();
			if(40L - hintClock <= 3L)
			{
				i1 = 5;
				if(GameCanvas.tickCount % 2 < 1)
					j = 0;
			} else
			if(40L - hintClock <= 10L)
			{
				i1 = 4;
				if(GameCanvas.tickCount % 4 < 2)
					j = 0;
			} else
			if(40L - hintClock <= 20L)
				i1 = 3;
			else
				i1 = 2;
		} else
		{
			k = (frameCount >> 1) + 3;
			l = dialogTop + bottomMargin + (frameRate >> 1) + 3;
			if(8L - roundClock <= 9L)
				s = new StringBuffer().append("0").append(8L - roundClock).toString();
			else
				s = new StringBuffer().append("").append(8L - roundClock).toString();
			i1 = 2;
		}
		sprites[19].drawRun(GameCanvas.graphics, 1, k, l, 0);
		sprites[19].drawRun(GameCanvas.graphics, i1, k, l, 0);
		// Once the time reaches zero the digits are drawn on every tick, even during the blink.
		if(j != 0 || 40L - hintClock <= 0L)
		{
			fontLarge.measureText(s);
			fontLarge.setPalette(0);
			fontLarge.drawStringAligned(GameCanvas.graphics, s, k, l - (fontLarge.getGlyphHeight(0) >> 1), 17, false);
		}
	}
	
	private static void drawCursor()
	{
		sprites[25 + activeSlots[turnIndex]].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() - 57 - 3, 131 + rowHeight, 0);
	}
	
	private static void drawPromptBox()
	{
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		drawCursor();
		sprites[18].drawRun(GameCanvas.graphics, 5, GameCanvas.screenWidth() - 57 - 3, footerTop + rowHeight, 0);
		sprites[17].drawRun(GameCanvas.graphics, 18, GameCanvas.screenWidth() >> 1, footerTop, 0);
		String s = "";
		if(currentRound == 2)
			s = choiceLabels[choiceIds[turnIndex]];
		font.measureText(s);
		drawLabel(0, font, s, 99, (rowHeight >> 1) + footerTop, 3);
		// The footer is limited to two rows from footerTop.
		GameCanvas.setClip(0, footerTop, GameCanvas.screenWidth(), 2 * rowHeight);
		drawFooter();
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
	}
	
	private static void drawScoreboard()
	{
		if(currentRound == 2)
		{
			int i = canvasHalfW / 2 + 3;
			int j = canvasHalfH / 2 + 3;
			// This centres the five-row column vertically. Example: levelMarkHeight 5 and canvasHalfH 60
			// give (60 - (8*5 - 3)) >> 1 = 11.
			int k = (canvasHalfH - ((levelMarkHeight + 3) * 5 - 3)) >> 1;
			sprites[18].drawRun(GameCanvas.graphics, 0, i, j, 0);
			for (int k1 = 0; k1 <= 4; k1++)
			{
				int l = (j - canvasHalfH / 2) + k + (levelMarkHeight + 3 - 1) * k1 + (levelMarkHeight >> 1);
				sprites[19].drawRun(GameCanvas.graphics, 1, i, l, 0);
				// Row k1 stands for level 4 - k1, so the top row is the highest. Levels below
				// bestTurnScore, at it, and above it each get their own frame.
				if(bestTurnScore < 4 - k1)
					sprites[19].drawRun(GameCanvas.graphics, 3, i, l, 0);
				else
				if(bestTurnScore == 4 - k1)
					sprites[19].drawRun(GameCanvas.graphics, 4, i, l, 0);
				else
					sprites[19].drawRun(GameCanvas.graphics, 5, i, l, 0);
				if(scores[turnIndex] == 4 - k1 && dirty)
					sprites[18].drawRun(GameCanvas.graphics, 3, i, l, 0);
				sprites[19].drawRun(GameCanvas.graphics, k1 + 6, i, l, 0);
			}
		} else
		{
			String s = scores[0] <= 9 ? new StringBuffer().append("0").append(scores[0]).toString() : new StringBuffer().append("").append(scores[0]).toString();
			sprites[19].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 2, GameCanvas.screenHeight() >> 2, 0);
			sprites[19].drawRun(GameCanvas.graphics, 2, GameCanvas.screenWidth() >> 2, GameCanvas.screenHeight() >> 2, 0);
			fontLarge.measureText(s);
			fontLarge.setPalette(0);
			fontLarge.drawStringAligned(GameCanvas.graphics, s, GameCanvas.screenWidth() >> 2, (GameCanvas.screenHeight() >> 2) - (fontLarge.getGlyphHeight(0) >> 1), 17, false);
		}
	}
	
	private static void drawEntryPanel()
	{
		if(currentPhase == 6)
		{
			if(needsRedraw || !bodySprite.isFinished())
				bodySprite.update();
			if(!bodySprite.isFinished())
			{
				bodySprite.play(1);
				textRevealing = true;
				resetTiming();
			} else
			{
				int i = 0;
				String s = typeText(labels[cursorRow], font, textBoxWidth - (textLeftX - (GameCanvas.screenWidth() - textBoxWidth >> 1)), 5, 0, 0);
				font.setPalette(3);
				// The flag is raised only around this draw and lowered straight after, so other
				// painting is not affected.
				Sprite.setClipped(true);
				font.drawWrapped(GameCanvas.graphics, s, charWidths, textLeftX, textTop + 3, animDelay, 5, 20);
				Sprite.setClipped(false);
				if(isTextDone(labels[cursorRow]))
					textRevealing = false;
			}
		} else
		if(currentPhase >= 10 && currentPhase <= 13)
		{
			for (int j = 0; j < visibleRows; j++)
			{
				int k;
				if(j == selectedRow)
				{
					// In phases 11 and 13 the chosen row shows the right or wrong frame. In phase
					// 11 the row at correctValue is also lit with the right frame, to reveal the
					// answer.
					if(currentPhase == 13 || currentPhase == 11)
						k = answeredRight ? 24 : 29;
					else
						k = 19;
				} else
				if(currentPhase == 11 && j == correctValue)
					k = 24;
				else
					k = 12;
				GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
				sprites[17].drawRun(GameCanvas.graphics, k, GameCanvas.screenWidth() >> 1, rowsTop + j * (rowHeight + 1), 0);
				String s1;
				// The answers follow the question at labels[cursorRow]. A missing entry is shown
				// as "X".
				if((s1 = labels[cursorRow + (j + 1)]) == null)
					s1 = "X";
				font.measureText(s1);
				drawLabel(j != selectedRow ? 3 : 0, font, s1, (textLeftX + ((colWidth - (textLeftX - (GameCanvas.screenWidth() - colWidth >> 1))) >> 1)), (rowHeight >> 1) + rowsTop + j * (rowHeight + 1), 3);
			}

			if(currentPhase == 36 && animTick >= 3 || visibleRows == 4 && currentPhase != 36)
			{
				textRevealing = false;
				panelSoundPending = false;
			}
			if(visibleRows < 4)
			{
				bodySprite.update();
				bodySprite.play(1);
				textRevealing = true;
			}
			if(bodySprite.isFinished() && rowsStarted < 4)
			{
				visibleRows = rowsStarted;
				rowsStarted++;
				bodySprite.setPosition(GameCanvas.screenWidth() / 2, rowsTop + visibleRows * (rowHeight + 1));
				bodySprite.setAnimation(2, 1);
			} else
			if(bodySprite.isFinished() && rowsStarted <= 4 && visibleRows < 4)
				visibleRows++;
		}
		// The footer is clipped to below textTop, so it cannot overdraw the text above.
		GameCanvas.setClip(0, textTop, GameCanvas.screenWidth(), GameCanvas.screenHeight() - textTop);
		drawFooter();
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
	}
	
	private static void drawFooter()
	{
		sprites[39].drawRun(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight() / 2, 0);
	}
	

    // This file holds one section of the GameScreen class. It covers round setup, the drawing of
    // the question, answer and choice screens, and the timing and animation helpers they use.
    // Members used here but declared in other sections:
    //   private static void seedRandoms()
    //   private static void setDelay(int)
    //   private static String typeText(String, Sprite, int, int, int, int)
    //   private static int drawTextPanel(int, int, Sprite, int)
    //   static String localizeText(int)
    //   private static void accumulateTime()
    //   private static void playSound(int, int)
    //   private static void updateHostMessage()
    //   private static void startCursorAnimation(int, int)
    //   private static void changeScreen(int, int, int)
	/**
	 * Resets per-round state, stacks the four choice buttons and lays the answer out as letter
	 * cells, wrapped to the screen width.
	 */
	private static void resetRound() {
		questionScrolling = false;
		questionScrollY = 0;
		lineScrollY = 0;
		hintStep = 0;
		seedRandoms();
		aiMissCount = 0;
		panelsArrived = false;
		turnSwitching = false;
		buzzedIn = false;
		revealRunning = false;
		bonusTimer = 0L;
		finalPoints = 4;
		remainingTries = 3;
		pausedNs = 0L;
		panelRounds = 0;
		slideSteps = 0;
		textRevealing = true;
		int j = 0;
		// Heights add up, so each button sits above the previous one, measured up from bottomLine
		// + columnWidth / 2. If every height is 20, the offsets are 20, 40, 60 and 80. Only the
		// even entries of choiceSpriteIds are read.
		for (int i = 0; i < 4; i++) {
			panelFrames[i] = choiceSpriteIds[i * 2];
			buttonY[i] = sprites[37].getFrameHeight(panelFrames[i]);
			j += buttonY[i];
			panelPositions[i][0] = GameCanvas.screenWidth() / 2 - itemWidth / 2;
			panelPositions[i][1] = bottomLine + columnWidth / 2 - j;
			panelDone[i] = false;
		}

		finalAnswer = answerTexts[questionIndex].trim();

		finalAnswer = finalAnswer.toUpperCase();

		new StringBuffer().append("rightAnswer - [").append(finalAnswer).append("]");

		// Counts words as spaces + 1. The search starts at index 1, and the answer is already
		// trimmed.
		int line = 1, k = 0;
		while ((k = finalAnswer.indexOf(' ', k + 1)) != -1)
			line += 1;

		wordLengths = new int[line];
		lineCellCounts = new int[line];
		int maxNoOfBoxesPerLine = GameCanvas.screenWidth() / charSpacing;
		new StringBuffer().append("maxNoOfBoxesPerLine:").append(maxNoOfBoxesPerLine);
		int spaceIndex = 0, length = 0, k2 = 0, lineIndex = 0, str = 0;
		int cursor = 0;
		String tmp = new String("".getBytes());

		// wordLengths gets each word's length. lineCellCounts gets the cell count of each finished line,
		// counting one empty cell after each word but the answer's last. When a word would
		// overflow a line that holds a word already, the line so far is closed and the word starts
		// the next one; a word longer than a line gets a line of its own.
		while ((cursor = finalAnswer.indexOf(' ', cursor + 1)) != -1) {
			tmp = new StringBuffer().append(tmp).append(finalAnswer.substring(spaceIndex, cursor)).toString();
			wordLengths[str] = finalAnswer.substring(spaceIndex, cursor).length();
			spaceIndex = cursor + 1; // start of the next word
			int space = (length > 0) ? 1 : 0;
			if (length > 0 && length + wordLengths[str] + space > maxNoOfBoxesPerLine) {
				lineCellCounts[lineIndex++] = length;
				length = wordLengths[str] + 1;
			} else {
				length += wordLengths[str] + 1;
			}
			str++;
		}
		wordLengths[line - 1] = finalAnswer.substring(spaceIndex, finalAnswer.length()).length();
		tmp = new StringBuffer().append(tmp).append(finalAnswer.substring(spaceIndex, finalAnswer.length())).toString();

		// The stored answer loses its spaces, so an index into it counts letters only. For "AB CD"
		// with room for 10 cells, the result is "ABCD", wordLengths {2, 2} and lineCellCounts {5}.
		finalAnswer = tmp;
		int space = (length > 0) ? 1 : 0;

		if (length > 0 && length + wordLengths[line - 1] + space > maxNoOfBoxesPerLine) {
			lineCellCounts[lineIndex++] = length;
			k2 = wordLengths[line - 1];
		} else {

			k2 = length + wordLengths[line - 1];
		}
		lineCellCounts[lineIndex] = k2;
		// lineCellCounts was sized per word. It is cut down to the number of lines actually used.
		if (lineIndex + 1 != line) {
			int[] lines = new int[lineIndex + 1];
			for (k2 = 0; k2 < lines.length; k2++)
				lines[k2] = lineCellCounts[k2];
			lineCellCounts = lines;
		}
	}

	private static void layoutMessage() {
		bodySprite.setSprite(sprites[17]);
		bodySprite.setPosition(GameCanvas.screenWidth() / 2, 51);
		bodySprite.setAnimation(6, 1);
		playSound(0, 20);
	}

	/**
	 * Types the current question into a box four lines tall and scrolls it up once the text runs
	 * past four lines.
	 */
	private static void drawQuestionScreen() {
		bodySprite.update();
		if (!bodySprite.isFinished()) {
			bodySprite.play(1);
			return;
		}

		sprites[17].drawRun(GameCanvas.graphics, 32, GameCanvas.screenWidth() >> 1, 0, 0);
		int question = font.getGlyphHeight(0) + font.lineGap;
		// Per-character delay shrinks as the question grows, so the total typing time stays near
		// 22000. For example, 110 characters gives 200 each. An empty question would divide by
		// zero here.
		setDelay(22000 / menuIcons[questionIndex].length());
		String ques = typeText(menuIcons[questionIndex], font, questionTextWidth - 6, 255, 0,
				0);

		StringBuffer stringbuffer = new StringBuffer()
				.append("questionBoxHeight:");
		stringbuffer.append(bottomMargin);
		stringbuffer.append(" strQues[0]: ");
		stringbuffer.append(font.getGlyphHeight(0));
		stringbuffer.append(" scrollCurrLine: ");
		stringbuffer.append(font.lineGap);
		// More than four wrapped lines no longer fit the box. Scrolling starts once per new line
		// count, and questionScrolling lets updateTimers advance the scroll.
		if (charWidths[0] > 4 && charWidths[0] != hintStep) {
			hintStep = charWidths[0];
			questionScrolling = true;
		}
		font.setPalette(3);
		// Centres the four-line box vertically within bottomMargin.
		int boxTop = (bottomMargin - question * 4) >> 1;
		GameCanvas.setClip(0,
				boxTop - 1, GameCanvas.screenWidth(),
				question * 4);
		// once a whole line has scrolled by, snap back to the line start
		if (lineScrollY >= question) {
			// Scrolling moves in steps of 11, so it can overshoot a line boundary. With a line
			// height of 24, lineScrollY reaches 33 after three steps, and 9 is taken back off
			// questionScrollY. Clearing questionScrolling then pauses scrolling until the line count grows again.
			questionScrollY -= lineScrollY % question;
			lineScrollY = 0;
			questionScrolling = false;
		}
		font.drawWrapped(GameCanvas.graphics, ques,
				charWidths, GameCanvas.screenWidth() >> 1,
				boxTop - questionScrollY, 0, charWidths[0],
				17);

		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		int leftOver = 4 * font.getGlyphHeight(0);
		// textRevealing is cleared once every line in lineCountOut fits inside the centred box.
		if (((bottomMargin - leftOver) >> 1) + font.getGlyphHeight(0) * lineCountOut <= ((bottomMargin + leftOver) >> 1))
			textRevealing = false;

	}

	/**
	 * Draws either the wrapped guessText or the letter grid, then moves hintPanel just below
	 * whichever was drawn.
	 */
	private static void drawAnswerBoxes() {

		if (!playerTurn && currentPhase != 35) {
			int y = bottomMargin + 13;
			short[] lines = font.wrapText(guessText,
					sprites[44].getFrameWidth(1) - 6);
			int oneLineHeight = drawTextPanel(y,
					lines[0], font, 3);
			font.setPalette(0);
			font.drawWrapped(GameCanvas.graphics, guessText,
					lines, GameCanvas.screenWidth() >> 1,
					y - oneLineHeight, 0, lines[0],
					3);
			hintPanel.setPosition(154, y - oneLineHeight);

			return;
		}

		int wordIndex = 0, word = 0;
		for (int j = 0, i = 0; i < lineCellCounts.length; i++) {
			// Centres the line: (screen width - cells * charSpacing) / 2.
			int llic = (GameCanvas.screenWidth() - lineCellCounts[i] * charSpacing) >> 1;
			for (int k = 0; k < lineCellCounts[i]; k++) {
				// the cell after each word is left empty as a space
				if (wordLengths[wordIndex] == word) {
					wordIndex++;
					word = 0;
					continue;
				}

				sprites[37].drawRun(GameCanvas.graphics,
						26, llic + k * charSpacing, 38 + i * answerBoxHeight, 0);

				// j indexes letters across all lines, so guessText must hold at least as many
				// characters as the answer has letters. A letter matching the answer is drawn in
				// palette 0, and any other letter in palette 2.
				String mask = guessText.substring(j, j + 1);
				if (mask.equals(finalAnswer.substring(j, j + 1))) {
					font.setPalette(0);
				} else {
					font.setPalette(2);
				}
				font.measureText(mask);

				font.drawStringAligned(GameCanvas.graphics, mask, llic + k * charSpacing + (charSpacing >> 1), 38 + i * answerBoxHeight +
					(sprites[17].getFrameHeight(12) >> 1), 3, false);

				// The cell at slotSpacing blinks, covered on two of every four ticks.
				if ((j == slotSpacing) && GameCanvas.tickCount % 4 <= 1) {
					sprites[37].drawRun(GameCanvas.graphics,
						27, llic + k * charSpacing, 38 + i * answerBoxHeight, 0);
				}

				word++;
				j++;
			}
		}

		hintPanel.setPosition(154, 38 + (answerBoxHeight * lineCellCounts.length + 5));

	}
	private static void drawHintButtons() {
		int anchorY = 153;
		if (currentPhase == 33) {
			anchorY = buttonY2 + buttonHeight - 4;
		}

		sprites[49].drawRun(GameCanvas.graphics, selectedRow == 0 ? 0 : 1,
				((GameCanvas.screenWidth() >> 1) - columnOrigin) >> 1, anchorY, 0);
		String hintBtnLeft = localizeText(6);
		font.measureText(hintBtnLeft);
		int y = (buttonHeight >> 1);
		drawLabel(3, font,
				hintBtnLeft,
				(((GameCanvas.screenWidth() >> 1) - columnOrigin) >> 1)
						+ (columnOrigin >> 1), anchorY + y, 3);

		sprites[49].drawRun(GameCanvas.graphics, selectedRow == 1 ? 0 : 1,
				(GameCanvas.screenWidth() >> 1) + (((GameCanvas.screenWidth() >> 1) - columnOrigin) >> 1), anchorY, 0);
		String hintBtnRight = localizeText(7);
		drawLabel(3, font,
				hintBtnRight,
				(GameCanvas.screenWidth() >> 1)
						+ (((GameCanvas.screenWidth() >> 1) - columnOrigin) >> 1)
						+ (columnOrigin >> 1), anchorY + y, 3);

	}

	/**
	 * With the full screen height, each side is clipped to its own half in a band 128 high
	 * starting at bottomLine - 64. Otherwise both sides share the given rectangle. The clip is
	 * always restored to the full screen at the end.
	 */
	private static void drawOptionPanel(int x, int y, int w, int h) {
			int y2 = bottomLine - 64;

			if (h != GameCanvas.screenHeight()) {
				GameCanvas.setClip(x, y, w, h);
			} else {
				GameCanvas.setClip(0, y2, GameCanvas.screenWidth() >> 1, 128);
			}
			sprites[activeSlots[0] + 25].drawRun(GameCanvas.graphics, 0,
					(GameCanvas.screenWidth() - itemWidth) >> 2, GameCanvas.screenHeight(), 0);

			if (h == GameCanvas.screenHeight()) {
				GameCanvas.setClip(GameCanvas.screenWidth() >> 1, y2,
						GameCanvas.screenWidth() >> 1, 128);
			}
			sprites[activeSlots[1] + 25].drawRun(
					GameCanvas.graphics, 0,
					(GameCanvas.screenWidth() - ((GameCanvas.screenWidth() - itemWidth) >> 2)),
					GameCanvas.screenHeight(), 0);

			GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

	}
	private static void drawOptionLabels() {

			sprites[37].drawRun(GameCanvas.graphics,
					23, (GameCanvas.screenWidth() - itemWidth) >> 2,
					GameCanvas.screenHeight(), 0);

			// The highlight frames stack on the side matching playerTurn: frame 24 over the
			// base, then frame 25 when buzzedIn is set.
			if (panelsArrived && playerTurn && revealRunning) {
				sprites[37].drawRun(GameCanvas.graphics,
						24,
						(GameCanvas.screenWidth() - itemWidth) >> 2,
						GameCanvas.screenHeight(), 0);
				if (buzzedIn) {
					sprites[37].drawRun(GameCanvas.graphics,
							25,
							(GameCanvas.screenWidth() - itemWidth) >> 2,
							GameCanvas.screenHeight(), 0);
				}
			}
			StringBuffer sb = new StringBuffer()
					.append(scores[0]);
			sb.append("");
			String str = sb.toString();
			hudFont.measureText(str);
			hudFont.drawStringAligned(GameCanvas.graphics, str,
					(GameCanvas.screenWidth() - itemWidth) >> 2,
					GameCanvas.screenHeight() - answerBarHeight + ((scoreBoxHeight - hudFont.getGlyphHeight(0)) >> 1) + scoreTextOffset,
					17, false);

			sprites[37].drawRun(GameCanvas.graphics,
					23,
					(GameCanvas.screenWidth() - ((GameCanvas.screenWidth() - itemWidth) >> 2)),
					GameCanvas.screenHeight(), 0);
			if (panelsArrived && !playerTurn && revealRunning) {
				sprites[37].drawRun(GameCanvas.graphics,
						24,
						(GameCanvas.screenWidth() - ((GameCanvas.screenWidth() - itemWidth) >> 2)),
						GameCanvas.screenHeight(), 0);
				if (buzzedIn) {
					sprites[37].drawRun(GameCanvas.graphics,
							25,
							(GameCanvas.screenWidth() - ((GameCanvas.screenWidth() - itemWidth) >> 2)),
							GameCanvas.screenHeight(), 0);

				}
			}

			sb = new StringBuffer()
					.append(scores[1]);
			sb.append("");
			str = sb.toString();
			hudFont.measureText(str);
			hudFont.drawStringAligned(GameCanvas.graphics, str,
					(GameCanvas.screenWidth() - ((GameCanvas.screenWidth() - itemWidth) >> 2)),
					GameCanvas.screenHeight() - answerBarHeight + ((scoreBoxHeight - hudFont.getGlyphHeight(0)) >> 1) + scoreTextOffset,
					17, false);
		}



	private static void drawScreenFrame() {
			drawOptionPanel(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
			drawOptionLabels();

				drawCenterIcon();
		drawChoiceSprites();
	}
	private static void drawCenterIcon(){

		sprites[37].drawRun(GameCanvas.graphics,
				0, GameCanvas.screenWidth() / 2,
				GameCanvas.screenHeight() / 2, 0);
	}
	private static void drawChoiceSprites(){


		for (int col = 0; col < 4; col++) {
			sprites[37].drawRun(GameCanvas.graphics,
				panelFrames[col],
				panelPositions[col][0], (panelPositions[col][1]),
				0);
		}
	}
	private static void drawIconAt(int offset) {

		sprites[33].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() / 2,
				GameCanvas.screenHeight() / 2, 0);

	}
	private static void drawBackdrop(){
		int offset = 0;

		sprites[43].drawRun(GameCanvas.graphics,
				offset, GameCanvas.screenWidth() / 2,
				GameCanvas.screenHeight() / 2, 0);

		sprites[39].drawRun(GameCanvas.graphics, 0, offset,
				GameCanvas.screenHeight() / 2, 0);

	}
	private static void drawBorderIcon(){
		sprites[36].drawRun(GameCanvas.graphics, 0, GameCanvas.screenWidth() / 2,
				GameCanvas.screenHeight() / 2, 0);

	}

	private static void setupChoices() {
		if (currentRound == 1) {
			cursorSprite.setSprite(sprites[22]);
		} else if (currentRound == 2) {
			cursorSprite.setSprite(sprites[23]);
		} else if (currentRound == 4) {
			cursorSprite.setSprite(sprites[24]);
		}
		cursorSprite.setPosition(GameCanvas.screenWidth() / 2, GameCanvas.screenHeight() / 2);
		cursorSprite.setAnimation(0, 1);
		// Builds choiceDisplayOrder with the active player first. Slot 0 is filled before the
		// active player's slot is reached, so the swap moves it into that slot.
		int count = activeSlots.length;
		if (activeSlots[0] != activePlayer) {
			choiceDisplayOrder = new int[activeSlots.length];
			for (int i = 0; i < count; i++) {
				if (activeSlots[i] == activePlayer) {
					int swap = choiceDisplayOrder[0];
					choiceDisplayOrder[0] = activePlayer;
					choiceDisplayOrder[i] = swap;
				} else {
					choiceDisplayOrder[i] = activeSlots[i];
				}
			}
		} else {
			// In this case the order shares the activeSlots array, so later swaps in activeSlots
			// show up here too.
			choiceDisplayOrder = activeSlots;
		}

		choiceLocked = new boolean[count];
		choiceTargetX = new int[count][2];
		choicePosition = new int[count][2];
		cardWidth = sprites[34].getFrameWidth(1) + 1;
		cardHeight = sprites[34].getFrameHeight(1);
		sprites[34].getFrameWidth(0);
		portraitOffsetY = sprites[34].getFrameHeight(0);
		// Each animation step moves a choice a third of a card width.
		cardSlideStep = cardWidth / 3;

		for (int i = 0; i < count; i++) {
			if (currentRound != 4) {
				if (i == 0) {
					// the active player begins off-screen left
					choicePosition[i][0] = -sprites[activePlayer + 25]
							.getFrameWidth(3);
					choiceTargetX[i][0] = 35;
				} else {
					// the other choices start off-screen right
					choicePosition[i][0] = GameCanvas
							.screenWidth();
					// Cards are spread cardWidth apart, centred on two thirds of the screen width.
					// With width 240, three choices and cardWidth 40, the targets are 120 and 160.
					choiceTargetX[i][0] = ((GameCanvas.screenWidth() << 1) / 3)
							- ((count - 1) * cardWidth >> 1)
							+ (i - 1) * cardWidth;
				}
				choiceTargetX[i][1] = choicePosition[i][1] = 147;
			} else {
				if (i == 0) {
					// the active player begins off-screen left
					choicePosition[i][0] = -sprites[activePlayer + 25]
							.getFrameWidth(3);
					choiceTargetX[i][0] = GameCanvas.screenWidth() >> 2;
				} else {
					// the opponent starts off-screen right
					choicePosition[i][0] = GameCanvas
							.screenWidth()
							+ sprites[choiceDisplayOrder[i] + 25]
									.getFrameWidth(3);
					choiceTargetX[i][0] = GameCanvas.screenWidth() - (GameCanvas.screenWidth() >> 2);
				}
			}
		}

		resetStateTimer();
		choiceAnimating = true;

	}

	private static void drawHints() {
		if (clearSoftkeyBar) {
			GameCanvas.setDrawColor(0);

			GameCanvas.fillArea(0, GameCanvas.screenHeight()
					- font.getGlyphHeight(0), GameCanvas.screenWidth(), GameCanvas.screenHeight());

		}
		// A softkey index of -1 means no label on that side.
		if (leftSoftkey > -1) {

		sprites[14].drawRun(GameCanvas.graphics, 14, 0, GameCanvas.screenHeight(), 0);
		drawLabel(0, font, localizeText(leftSoftkey),
				(sprites[14].getFrameWidth(14) >> 1) - 1, GameCanvas.screenHeight(), 33);

		}
		if (rightSoftkey > -1) {

		sprites[14].drawRun(GameCanvas.graphics, 13, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 0);
		drawLabel(0, font, localizeText(rightSoftkey),
				GameCanvas.screenWidth() - (sprites[14].getFrameWidth(13) >> 1) + 1, GameCanvas.screenHeight(), 33);

		}
	}
	private static void setHintIndices(int leftHintIdx, int rightHintIdx) {

		// Settings.isTouch decides which physical softkey gets which label.
		if (Settings.isTouch) {
		leftSoftkey = leftHintIdx;
		rightSoftkey = rightHintIdx;
		}
		else {
		leftSoftkey = rightHintIdx;
		rightSoftkey = leftHintIdx;
		}
	}

	private static void drawTimer2(){
		int x = 0, y = 0;
		long secondsLeft = 0L;
		if (currentRound == 1) {
			// The timer sits over the first column when buzzedPlayer is in the lower half of
			// playerTotal, and over the last column otherwise.
			x = buzzedPlayer < (playerTotal >> 1) ? boardLeft + (cellWidth >> 1) : boardLeft + (cellWidth >> 1) + cellWidth * (playerTotal - 1);
			y = 106;
			secondsLeft = 8L - roundClock;
			if (elapsedB == 0L && !frozen && currentPhase == 10) {
			}
		} else if (currentRound == 4) {
			x = GameCanvas.screenWidth() >> 1;
			y = 6;

			// Counts down from 60 using whole seconds of typingMs, shown as 59 at the start. For
			// example, typingMs 12500 gives 47. The value is clamped at 0.
			secondsLeft = 60L - (typingMs / 1000L) - 1L;

			if (secondsLeft < 0L) {
				secondsLeft = 0L;
			}
		}
			// Pads to two digits, so 7 shows as "07".
			String s = secondsLeft > 9L ? "" + secondsLeft : "0" + secondsLeft;
		sprites[15].drawRun(GameCanvas.graphics, 0, x, y, 0);

		fontLarge.measureText(s);
		fontLarge.setPalette(0);
		fontLarge.drawStringAligned(
		GameCanvas.graphics,
		s,
		x, y
				+ (sprites[15].getFrameHeight(0) - fontLarge.getGlyphHeight(0)
						>> 1)
				- 1, 17, false);

	}
	private static void showIntro() {
			introPanel.setSprite(sprites[47]);
			introPanel.setAnimation(0, 1);
			boolean tutorialShown = true;

			switch (currentRound) {
			// Case 1 falls through into case 3, so both share the panel position. Only case 1
			// reads its tutorial flag. Difficulties 3 and 4 count as already shown.
			case 1:
				tutorialShown = round1TutorialDisplayed;
			case 3:
				introPanel.setPosition(GameCanvas.screenWidth() >> 1, 51);
				break;

			case 2:
				tutorialShown = round2TutorialDisplayed;
				introPanel.setPosition(117, 166);
				break;

			case 4:
				introPanel.setPosition(GameCanvas.screenWidth() >> 1, 38);
				break;

			default:
				break;
			}
			if (tutorialShown) {
				playSound(0, -1);
				setHintIndices(-1, 8);
			} else {
				setHintIndices(1, 8);
			}

		}
	/**
	 * Every time delta is taken from lastTickTime, which is only refreshed at the end. Calling
	 * this more than once per frame would count the same interval again.
	 */
	private static void updateStateTimer() {
		long addB = currentTime;
		if (!choiceAnimating) {
			stateElapsedMs += addB - lastTickTime;
				if (!turnSwitching && panelsArrived && revealRunning && currentPhase == 6) {
					bonusTimer += addB - lastTickTime;
					 accumulateTime();
					 // In phase 6, while the bonus is running, the question text scrolls 11 per
					 // tick whenever questionScrolling is set.
					 if (questionScrolling) { questionScrollY += 11; lineScrollY += 11; }

				} else {

				lastClock = addB;
	        }
		}
		if (currentPhase == 34) {

			typingMs += addB - lastTickTime;

			delayTimer += addB - lastTickTime;
		}

		 lastTickTime = addB;
	}
	private static void resetStateTimer() {
		lastTickTime = currentTime;
		stateElapsedMs = 0L;
		delayTimer = 0L;
	}
	/**
	 * Slides the choices to their targets and draws them. Moves happen only once stateElapsedMs
	 * reaches 30, and resetTimers then drops any remainder.
	 */
	private static void animateChoices(int count) {
		updateStateTimer();
		// move each choice one step, but only after the one before it has arrived
		if (stateElapsedMs >= 30L) {
			for (int slot = 0; slot < count; slot++) {
				if ((slot == 0 || ((slot > 0) && choiceLocked[slot - 1])) && !choiceLocked[slot]) {
					{
						if (choicePosition[slot][0] < choiceTargetX[slot][0]) {
							choicePosition[slot][0] += cardSlideStep;
							// Clamping stops a step of cardSlideStep from overshooting the target, so
							// the equality test below can lock the choice.
							if (choicePosition[slot][0] > choiceTargetX[slot][0]) {
								choicePosition[slot][0] = choiceTargetX[slot][0];
							}
						} else {
							choicePosition[slot][0] -= cardSlideStep;
							if (choicePosition[slot][0] < choiceTargetX[slot][0]) {
								choicePosition[slot][0] = choiceTargetX[slot][0];
							}
						}
					}
				}
			}
			resetStateTimer();
		}
		for (int index = 0; index < count; index++) {
			if (choicePosition[index][0] == choiceTargetX[index][0]) {
				choiceLocked[index] = true;
			}
			if (index != 0 && currentRound != 4) {
				if (index > 0 && choiceLocked[index - 1]) {
					int playerId = choiceDisplayOrder[index];
					int choiceX = choicePosition[index][0];
					int barY = choicePosition[index][1];

					// The clip keeps the portrait inside the card, which is cardWidth - 1 wide.
					GameCanvas.setClip(choiceX, barY - (cardHeight >> 1), cardWidth - 1, cardHeight);
					sprites[34].drawRun(GameCanvas.graphics, 0, choiceX, barY, 0);

					sprites[playerId + 2].drawRun(GameCanvas.graphics, 0, choiceX + (cardWidth >> 1), barY + portraitOffsetY / 2, 0);
					sprites[34].drawRun(GameCanvas.graphics, 1, choiceX, barY, 0);

					GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
					bigFont.setPalette(0);

					bigFont.drawString(GameCanvas.graphics, answerLabels[playerId], choiceX + (cardWidth >> 1), 185, 3);
				}
			} else {
				sprites[choiceDisplayOrder[index] + 25]
						.drawRun(GameCanvas.graphics, 3, choicePosition[index][0], GameCanvas.screenHeight(), 0);

				sprites[34].drawRun(GameCanvas.graphics, 2, choicePosition[index][0], 185, 0);
				if (index == 0) {
					bigFont.setPalette(1);
				} else {
					bigFont.setPalette(0);
				}
				// The active player's slot shows playerName until the game is over; after that it
				// shows the answer label.
				if (!gameOver) {
				bigFont.drawString(
						GameCanvas.graphics,
						(choiceDisplayOrder[index] == activePlayer) ? playerName
								: answerLabels[choiceDisplayOrder[index]],
						choicePosition[index][0], 185, 3);
				} else {
					bigFont.drawString(
							GameCanvas.graphics,
							answerLabels[choiceDisplayOrder[index]],
						choicePosition[index][0], 185, 3);
					}
			}
		}
	}
	private static void startQuizRound() {
		hostPage = 1;

		hostMessage = localizeText(161);
		updateHostMessage();
		startCursorAnimation(3, 1);

		changeScreen(24, 4, -1);
		needsRedraw = true;

		// Makes activeSlots[0] the active player. answerShift records whether the first two slots
		// were swapped.
		if (activeSlots[0] == activePlayer) {
			answerShift = 0;
		} else {
			answerShift = 1;
			int tmp = activeSlots[0];
			activeSlots[0] = activeSlots[1];
			activeSlots[1] = tmp;
		}
	}
	private static void resetLabels(){

		changeScreen(24, 4, -1);
		hostMessage = localizeText(133);
		updateHostMessage();
	}
	private static int[] choiceSpriteIds = new int[] {18, 22, 13, 17, 8, 12, 3, 7};
	private static int levelMarkHeight = 0;
	private static int fadeTimer = 0;
	private static int bestTurnScore = 0;
	private static int lastAction = -1;
	private static long elapsedB;
	private static int questionScrollY;
	private static int lineScrollY;
	private static boolean questionScrolling;
	private static int questionTextWidth;
	private static int rowIndex;
	private static int maskLineCount;
	private static int finalPoints;
	private static int charAdvance;
	private static int hintButtonWidth;
	private static int aiMissCount;
	private static int charX;
	private static int maxGridIdx;
	private static int scoreBoxHeight;
	private static int scoreTextOffset;
	private static int columnWidth;
	private static int buttonHeight;
	private static int bottomLine;
	private static int charSpacing;
	private static int[] buttonY = new int[4];
	private static boolean panelsArrived;
	private static boolean turnSwitching;
	private static boolean buzzedIn;
	private static boolean revealRunning;
	private static int remainingTries;
	private static int[] lineCellCounts;
	private static int[] wordLengths;
	private static String finalAnswer;
	private static int answerShift;
	private static String[] menuIcons;
	private static String[] answerTexts;
	private static int leftSoftkey;
	private static int rightSoftkey;
	private static boolean clearSoftkeyBar = false;
	private static long pausedNs;
	private static long bonusTimer;
	private static long typingMs;
	private static Sprite hudFont;
	private static long delayTimer;
	private static int[] choiceDisplayOrder;
	private static boolean[] choiceLocked;
	private static int[][] choiceTargetX;
	private static int cardWidth;
	private static int cardHeight;
	private static int portraitOffsetY;
	private static int cardSlideStep;
	private static long stateElapsedMs;
	private static boolean choiceAnimating;

    /**
     * All state is static. processInput picks the mode from currentRound (1 to 4) and then acts on
     * currentPhase, handling at most one key per frame.
     */
    private static boolean cheatArmed;

    private static int[] correctChoices;
    private static int answerPadY;
    private static int lastAiScore;
    private static String[][] categoryLabels;
    private static int[][] categoryCorrectChoices;

    private static int centerX;
    private static int cooldown;
    private static boolean leftPressed;
    private static boolean playerTurn;
    private static int caretIndex;
    private static int tapLetterIndex;
    private static int tapKey;
    private static int lastTapKey;
    private static String[][] wrongGuesses;


    private static long nextFrameTime;

    private static boolean isFadingIn;
    private static boolean isFadingOut;

    /**
     * Only the last decimal digit is read by the debug skip shortcut.
     */
    private static int cheatBuffer;
    private static boolean playerIsPlaying;
    /**
     * Each flag is set by the first fire on the phase 5 screen of its round and gates the start of
     * play.
     */
    private static boolean round1TutorialDisplayed;
    private static boolean round2TutorialDisplayed;
    private static boolean round3TutorialDisplayed;

    /**
     * Advances the current screen state and handles key input for the active game mode.
     */
    private static void processInput() {
        // Button 8 is set to -1 while any of these clauses holds and to 1 otherwise, and this runs
        // every frame before the mode branches. Any setHintIndices(…, 8) call further down
        // overrides it only until the next frame. Because && binds tighter than ||, the first
        // clause reads as "phase 5 and this round's tutorial already shown". The currentRound 4
        // clause covers phases 6 to 13 except 12, and only while it is the opponent's turn, turnSwitching
        // is set, or panelsArrived is clear.
        if (currentPhase == 5
                && (currentRound != 1 || round1TutorialDisplayed)
                && (currentRound != 2 || round2TutorialDisplayed)
                || (currentPhase == 27 && activeSlots[turnIndex] != activePlayer)
                || currentPhase == 26
                || (currentPhase == 39)
                || ((currentRound == 1 || currentRound == 3) && (currentPhase != 15 && currentPhase != 16) && (buzzedPlayer > 0))
                || (currentRound == 1 && (currentPhase == 14 || currentPhase == 17))
                || (currentRound == 4 && (currentPhase >= 6 && currentPhase <= 13) && currentPhase != 12
                && (!playerTurn || turnSwitching || !panelsArrived))
                || (currentRound == 3 && flags[0] > 1 && (currentPhase != 12 && currentPhase != 35))) {
            setHintIndices(-1, 8);
        } else
            setHintIndices(1, 8);
        if (currentRound == 1) {

            // Phases 10 and 11 get tickTimers(true). The rest of 6 to 17 get tickTimers(false),
            // because the first test catches 10 and 11 before the range test.
            if (currentPhase >= 10 && currentPhase <= 11)
                tickTimers(true);
            else
                if (currentPhase >= 6 && currentPhase <= 17)
                    tickTimers(false);

            // At most one branch of this chain runs per frame, so the order decides priority. For
            // example, phase 9 is handled here and never reaches the time-out test below.
            if (currentPhase == 9 && bubbleAnim.isFinished()) {
                changeScreen(24, 10, -1);
                blinkActive = true;
                rowsStarted = 1;
                visibleRows = 0;
                if (buzzedPlayer == 0) {
                    selectedRow = findOption(0, true);
                    cursorPanel.setSprite(sprites[17]);
                    cursorPanel.setPosition(GameCanvas.screenWidth() >> 1, 128);
                    cursorPanel.setAnimation(2, 1);
                }
                paused = false;
                frozen = true;
            } else
                if (currentPhase < 12 && currentPhase >= 6 && questionElapsedSec > 15) {
                    changeScreen(24, 12, -1);
                    playSound(0, 15);
                    needsRedraw = true;
                    showMessage(129, false, 0);
                } else
                    if (currentPhase == 13 && questionElapsedSec > 1) {
                        changeScreen(24, 14, -1);
                        Animator.stopChannel(0);
                        resetTimers(1);
                        setHintIndices(-1, 8);
                        needsRedraw = true;
                    } else
                        if (currentPhase == 14 && questionElapsedSec > 0) {
                            // buzzedPlayer is -1 when nobody buzzed, so it is checked before
                            // indexing scores. Qualifying in this round needs a score of 9 or
                            // more. qualifiers must have room at qualifiedCount.
                            if (buzzedPlayer != -1 && scores[buzzedPlayer] >= 9) {
                                qualifiers[qualifiedCount++] = activeSlots[buzzedPlayer];
                                changeScreen(24, 17, -1);
                                showMessage(150, false, 0);
                                playSound(0, 7);
                                // answerPanels must hold at least playerTotal panels. The
                                // qualifier gets animation 4 and everyone else gets 5.
                                for (int other = 0; other < playerTotal; other++) {
                                    if (other == buzzedPlayer) {
                                        answerPanels[other].setAnimation(4, 1);
                                    } else {
                                        answerPanels[other].setAnimation(5, 1);
                                    }
                                }
                                resetTimers(1);
                            } else {
                                nextQuestion();
                            }
                        } else
                            if (((roundClock > 8 && buzzedPlayer == 0) && currentPhase == 10)
                                    || (currentPhase == 11 && roundClock > 1)) {
                                selectedRow = 0;
                                if (currentPhase == 10) {
                                    playSound(0, 15);
                                }
                                new StringBuffer().append("isAllPlyerGivenAns------------>").append(allPlayersAnswered());

                                if (allPlayersAnswered()) {
                                    showMessage(174, false, 0);
                                    changeScreen(24, 35, -1);
                                } else {
                                    // The round restarts, and flags[0] becomes 2, only when
                                    // buzzedPlayer was 0. flags[0] = 2 keeps the phase 6 buzz
                                    // branch, which needs flags[0] == 0, from firing again.
                                    if (buzzedPlayer == 0) {
                                        renderTitle();
                                        flags[0] = 2;
                                    }
                                    changeScreen(24, 6, -1);
                                    textRevealing = true;
                                    frozen = false;
                                    // buzzedPlayer is cleared to -1 so that the next buzz, not
                                    // this one, picks the answering slot.
                                    buzzedPlayer = -1;
                                }

                                needsRedraw = true;
                            } else
                                if (currentPhase == 6 && questionElapsedSec % 3 == 0 && questionElapsedSec != pausedNs) {
                                    new StringBuffer().append("timertriger ::").append(questionElapsedSec);
                                    new StringBuffer().append("ai_prev_timer timer ::").append(pausedNs);
                                    aiTick(questionElapsedSec);
                                    pausedNs = questionElapsedSec;
                                } else
                                    if (buzzedPlayer > 0 && roundClock > 1 && currentPhase == 10) {
                                        if (answeredRight)
                                            playSound(0, 12);
                                        else
                                            playSound(0, 16);
                                        showResult(buzzedPlayer);
                                        hintPanel.setAnimation(answeredRight ? 14 : 13, 1);
                                    } else
                                        if (currentPhase == 36) {
                                            // Phase 36 waits three animTick steps before checking
                                            // the answer.
                                            if (animTick >= 3) {
                                                answeredRight = selectedRow == correctValue;
                                                new StringBuffer().append("in validate :::").append(animTick);
                                                if (answeredRight)
                                                    playSound(0, 12);
                                                else
                                                    playSound(0, 16);
                                                showResult(0);
                                            }
                                        } else
                                            if (currentPhase == 5 && introPanel.isFinished() && round1TutorialDisplayed) {
                                                changeScreen(24, 6, -1);
                                                showMessage(118, false, 0);
                                                textRevealing = true;

                                                resetTimers(1);
                                                frozen = true;

                                                resetTiming();
                                                renderTitle();
                                                playerQuesNumberRound1++;
                                                saveProgress();
                                            } else
                                                if (currentPhase == 17 && questionElapsedSec > 1) {
                                                    // On success every entry of flags is cleared and the
                                                    // slot at buzzedPlayer is marked done before moving
                                                    // on to phase 15.
                                                    if (isQualified(qualifiedCount, 0)) {
                                                        changeScreen(24, 15, -1);
                                                        answerState[buzzedPlayer] = 1;
                                                        for (int index = 0; index < flags.length; index++) {
                                                            flags[index] = 0;
                                                        }
                                                        resetTimers(1);
                                                    } else
                                                        endQualifyingRound();
                                                } else
                                                    if (currentPhase == 15) {

                                                        // Phase 15 runs until three players have qualified.
                                                        // After that, the qualifying round ends.
                                                        if (qualifiedCount < 3) {
                                                            // Simulated hits happen only once questionElapsedMs
                                                            // passes 400, and resetTimers(1) restarts that wait,
                                                            // so at most one AI hit is scored per interval.
                                                            if (questionElapsedMs > 400) {
                                                                resetTimers(1);
                                                                // keeps cycling through players 1..3 until one scores
                                                                int index = 1;
                                                                // The loop exits only when aiScore returns 1 for
                                                                // some index, so at least one index in 1..3 must
                                                                // have answerState other than 1 and be able to
                                                                // score. Index 0 is never simulated here.
                                                                // answerState and activeSlots need at least four
                                                                // entries.
                                                                while (true) {
                                                                    if (index >= 4) {
                                                                        index = 1;
                                                                    }
                                                                    if (answerState[index] != 1) {
                                                                        int result = aiScore(activeSlots[index], currentRound, questionElapsedSec);
                                                                        if (result == 1) {
                                                                            // A hit adds questionPoints, and 9 or more marks the slot
                                                                            // as qualified. For example, a score of 7 plus a
                                                                            // questionPoints of 2 reaches 9, so the slot is appended
                                                                            // to qualifiers and flagged in answerState, which
                                                                            // stops the loop from picking it again.
                                                                            scores[index] += questionPoints;
                                                                            buzzedPlayer = index;

                                                                            if (scores[index] >= 9) {
                                                                                qualifiers[qualifiedCount++] = activeSlots[index];
                                                                                answerState[buzzedPlayer] = 1;
                                                                                resetTimers(1);
                                                                            }
                                                                            // The second argument is the number of players still
                                                                            // unqualified. For example, with playerTotal 4 and
                                                                            // qualifiedCount 1 it is 3.
                                                                            updateQuestionPoints(currentRound, playerTotal - qualifiedCount);
                                                                            break;
                                                                        }
                                                                    }
                                                                    index++;
                                                                }
                                                            }
                                                        } else
                                                            endQualifyingRound();
                                                    }

            // pollKey returns a negative value when no key is waiting, so one key at most is
            // handled per frame.
            if ((lastAction = GameCanvas.pollKey()) >= 0) {
                // debug: step through the questions
                if (debugMode && aborted && currentPhase == 6) {
                    // Keys 3 and 4 step the question index by one in either direction and reopen
                    // phase 6.
                    if (lastAction == 3) {
                        jumpToQuestion(questionIndex + 1);
                        changeScreen(24, 6, -1);
                    } else
                        if (lastAction == 4) {
                            jumpToQuestion(questionIndex - 1);
                            changeScreen(24, 6, -1);
                        }
                }
                new StringBuffer().append("_KEYcode").append(lastAction).append(" GLKey.k_fire::").append(5).append(" GLKey.k_menuOK:").append(18);

                // Phase 40 is a two-entry menu. Keys 3 and 4 flip selectedRow between 0 and 1.
                // Fire on 0 runs menu action 6, and fire on anything else runs action 2.
                if (currentPhase == 40) {
                    if (lastAction == 5 || lastAction == 18) {
                        if (selectedRow == 0)
                            finishGame(6);
                        else
                            finishGame(2);
                    } else
                        if (lastAction == 3 || lastAction == 4) {
                            selectedRow = 1 - selectedRow;
                        }
                } else
                if (lastAction == 5 || lastAction == 18) {
                    if (currentPhase == 19) {
                        changeScreen(24, 38, -1);
                        showSummary();
                    } else
                        if (currentPhase == 38) {
                            changeScreen(24, 40, -1);
                            hostMessage = localizeText(192);
                            updateHostMessage();
                            startCursorAnimation(1, -1);
                            selectedRow = 0;
                        } else
                            if (currentPhase == 0) {
                                Animator.stopSound();
                                changeScreen(24, 1, -1);

                                // The text id is 111 plus choice. choice is 0 when matchLevel is
                                // 0 or the game is over, 2 when matchLevel is 3, and 1 otherwise.
                                // For example, matchLevel 3 without gameOver gives localizeText(113).
                                int choice;
                                if (matchLevel == 0 || gameOver)
                                    choice = 0;
                                else
                                    if (matchLevel == 3)
                                        choice = 2;
                                    else
                                        choice = 1;
                                hostMessage = localizeText(110 + 1 + choice);
                                updateHostMessage();
                                startCursorAnimation(0, -1);
                                bodySprite.setSprite(sprites[35]);
                                bodySprite.setPosition(GameCanvas.screenWidth() / 2, GameCanvas.screenHeight());
                                bodySprite.setAnimation(0, 1);
                                // hostPage counts the pages of the multi-page texts
                                // handled further down.
                                hostPage = 1;
                            } else
                                if (currentPhase == 29) {
                                    // hostPage pages through texts. Coming from phase 16 with
                                    // hostPage 1, the first press shows localizeText(149) and sets
                                    // hostPage to 2, and the next press starts round 2.
                                    if (hostPage < 2) {
                                        hostMessage = localizeText(148 + hostPage);
                                        updateHostMessage();
                                        hostPage++;

                                        needsRedraw = true;
                                    } else {
                                        // This assigns a reference, not a copy. activeSlots and
                                        // qualifiers are the same array from here on, and later
                                        // writes through either one show in both.
                                        activeSlots = qualifiers;
                                        // The mode changes mid-call, but this call stays in the
                                        // currentRound 1 branch. The currentRound 2 logic starts on
                                        // the next call.
                                        currentRound = 2;
                                        // Round progress is saved only while the game is not over.
                                        if (!gameOver) {
                                            playerCurRound = 2;
                                            saveProgress();
                                        }
                                        new StringBuffer().append("playerIDs::").append(activeSlots.length);
                                        beginMatch();
                                    }
                                } else
                                    if (currentPhase == 35) {
                                        nextQuestion();
                                    } else
                                        if (currentPhase == 16) {
                                            hostMessage = localizeText(148);
                                            startCursorAnimation(3, 1);
                                            hostPage = 1;
                                            // Shows page 148 and sets hostPage to 1, so the next
                                            // fire in phase 29 shows 149.
                                            changeScreen(24, 29, -1);
                                            updateHostMessage();
                                        } else
                                            if (currentPhase == 15) {
                                                skipAiTurns();
                                                endQualifyingRound();
                                            } else
                                                if (currentPhase == 12) {
                                                    showMessage(174, false, 0);
                                                    changeScreen(24, 35, -1);
                                                } else
                                                    if (currentPhase < 5) {
                                                        // Returning here also skips the buzzedPlayer and
                                                        // pause-key (19) checks further down for this frame.
                                                        boolean selected = nextDialogPage();
                                                        if (!selected) {
                                                            needsRedraw = true;
                                                            return;
                                                        }

                                                        // With a saved level other than 0, and the game not
                                                        // over, phase 2 skips straight to phase 4.
                                                        if (currentPhase == 2 && !gameOver && playerCurLevel != 0) {
                                                            changeScreen(24, 4, -1);
                                                        } else
                                                            if (currentPhase + 1 == 5)
                                                            {
                                                                changeScreen(24, 5, 3);
                                                                return;
                                                            } else
                                                                changeScreen(24, currentPhase + 1, -1);

                                                        // These tests read currentPhase again after the
                                                        // changeScreen call above.
                                                        if (currentPhase == 2) {
                                                            beginMatch();
                                                        } else
                                                            if (currentPhase == 3) {
                                                                Animator.stopSound();
                                                                hostMessage = localizeText(116);
                                                                updateHostMessage();
                                                                startCursorAnimation(2, -1);
                                                            } else
                                                                if (currentPhase == 4) {
                                                                    Animator.stopSound();
                                                                    hostMessage = localizeText(117);
                                                                    updateHostMessage();
                                                                    startCursorAnimation(3, 1);
                                                                }
                                                    } else
                                                        if (bodySprite.isFinished() && questionElapsedSec >= 1 && currentPhase == 6) {
                                                            if (flags[0] == 0) {
                                                                triggerBuzzer(0);
                                                                flags[0] = 1;
                                                                resetTimers(2);
                                                            } else
                                                            {
                                                                confirmPanel.setSprite(sprites[2 + activeSlots[0]]);
                                                                // Centred on the first cell: boardLeft plus half of
                                                                // cellWidth. For example, a cellWidth of 40 puts it
                                                                // at boardLeft + 20.
                                                                confirmPanel.setPosition(boardLeft + (cellWidth >> 1), GameCanvas.screenHeight() - bottomPad);
                                                                confirmPanel.setAnimation(0, 1);
                                                                confirmPlaying = true;
                                                            }
                                                        } else
                                                            if (currentPhase == 5 && !round1TutorialDisplayed) {
                                                                round1TutorialDisplayed = true;
                                                                playSound(0, -1);
                                                                setHintIndices(-1, 8);
                                                                needsRedraw = true;
                                                            }
                }

                if (buzzedPlayer == 0 && currentPhase == 10) {
                    if (lastAction == 2) {
                        blinkActive = true;
                        playSound(0, -1);
                        int result;
                        // findOption returns -1 when no option lies in that direction, and the
                        // selection then stays where it is.
                        if ((result = findOption(selectedRow + 1, true))
                                != -1) {
                            selectedRow = result;
                        }
                    } else
                        if (lastAction == 1) {
                            blinkActive = true;
                            playSound(0, -1);
                            int result;
                            if ((result = findOption(selectedRow - 1, false))
                                    != -1) {
                                selectedRow = result;
                            }
                        } else
                            if (lastAction == 5 || lastAction == 18) {
                                blinkActive = true;
                                Animator.stopSound();
                                playSound(0, -1);
                                // animTick restarts so that phase 36 waits its three steps before
                                // the answer is checked.
                                changeScreen(24, 36, -1);
                                needsRedraw = false;
                                animTick = 0;
                            }
                }
                // The pause key switches screen, opens the pause menu and leaves, so nothing else
                // in this frame runs.
                if (lastAction == 19) {
                    changeScreen(26, -1, -1);
                    openPauseMenu();
                    return;
                }

            }
        } else if (currentRound == 2) {
            // Phase 26 waits one timer unit, then passes the turn on.
            if (currentPhase == 26) {
                tickTimers(false);
                if (questionElapsedSec >= 1) {
                    nextPlayerTurn();
                    needsRedraw = true;
                    resetTimers(1);
                }

            } else if (currentPhase == 27 && activeSlots[turnIndex] != activePlayer && bodySprite.isFinished()) {
                tickTimers(false);
                if (questionElapsedSec >= 1) {
                    if (selectedRow == choiceIds[turnIndex]) {
                        if (blockedSlots[selectedRow]) {
                            scores[turnIndex] = aiScore(activeSlots[turnIndex], currentRound, 0);
                            // The score is rerolled until it differs from lastAiScore, the score
                            // stored for the previous AI turn, so two AI turns in a row never get
                            // the same value. aiScore must be able to return some other value, or
                            // this loop never ends.
                            while (scores[turnIndex] == lastAiScore) {
                                scores[turnIndex] = aiScore(activeSlots[turnIndex], currentRound, 0);
                            }
                            lastAiScore = scores[turnIndex];
                            turnIndex++;
                            if (turnIndex < playerTotal) {
                                // Picks the next AI player's target category, rerolled until it
                                // lands on a slot that is not blocked. At least one of the four
                                // slots must still be free, or this loop never ends.
                                int val = randomInt(4, -1);
                                while (blockedSlots[val]) {
                                    val = randomInt(4, -1);
                                }
                                choiceIds[turnIndex] = val;
                            }
                            changeScreen(24, 26, -1);
                            frozen = false;

                        } else {
                            blockedSlots[selectedRow] = true;
                            panelDirty = true;
                            playSound(0, -1);
                        }
                    } else {
                        // selectedRow = ++selectedRow is well defined in Java: the increment
                        // happens first and the same value is assigned back. The cursor wraps 3 to
                        // 0, so from 1 it goes to 2 and from 3 to 0. The loop below skips blocked
                        // slots and needs one free slot to stop.
                        selectedRow = selectedRow < 3 ? ++selectedRow : 0;
                        while (blockedSlots[selectedRow]) {
                            selectedRow = selectedRow < 3 ? ++selectedRow : 0;
                        }
                        panelDirty = true;
                        playSound(0, -1);

                    }
                    resetTimers(1);
                }
            }
            // After the player's pick, three animTick steps pass before the next round's intro
            // text (137) is shown. themePicked is cleared so that this runs only once.
            if (currentPhase == 27 && themePicked && animTick >= 3) {
                Animator.stopSound();
                changeScreen(24, 1, -1);
                hostMessage = localizeText(137);
                updateHostMessage();
                startCursorAnimation(2, -1);
                themePicked = false;
                animTick = 0;
            }

            // Phase 28 blink. Every 150 ms of stateElapsedMs, dirty toggles and animTick goes up. Once
            // animTick reaches 6 the state timer stops updating and dirty is forced true. Six
            // toggles at 150 ms each end the blink after about 900 ms, with dirty left true.
            if (currentPhase == 28) {
                if (animTick < 6) {
                    needsRepaint = true;
                    updateStateTimer();
                } else {
                    dirty = true;
                }
                if (stateElapsedMs >= 150) {
                    dirty = !dirty;
                    resetStateTimer();
                    animTick++;
                }
            }
            if (currentPhase >= 6 && currentPhase <= 13) {
                if (currentRound == 2) {
                    if (currentPhase == 6 && !panelSoundPending) {
                        setHintIndices(5, 8);
                    }
                    if (debugMode && aborted) {
                        hintClock = 0;
                    }
                    // A round counter of 40 or more ends the turn through phase 12. In debugMode
                    // with aborted set, the counter is held at 0 so this never happens.
                    if (hintClock >= 40 && currentPhase != 12) {
                        changeScreen(24, 12, -1);
                        playSound(0, 15);
                        resetTimers(1);
                    } else
                        if (currentPhase == 12) {
                            tickTimers(false);
                            if (questionElapsedSec >= 1) {
                                endPlayerTurn();
                            }
                        } else
                            if (scores[turnIndex] != 4
                                    && ((currentPhase != 13 && currentPhase != 11) || questionIndex != 11)) {
                                updateHintTimer();
                                tickTimers(false);
                            } else {
                                endPlayerTurn();
                            }
                } else {
                    updateHintTimer();
                    tickTimers(false);
                }
            }
            // The result phases 11 and 13 move to the next question after one timer unit and
            // restart the body animation.
            if (currentPhase == 13 || currentPhase == 11) {
                panelSoundPending = true;
                tickTimers(false);
                if (questionElapsedSec >= 1) {
                    nextQuestion();
                    frozen = false;
                    bodySprite.setPosition(GameCanvas.screenWidth() / 2, textTop);
                    bodySprite.setAnimation(0, 1);
                }

            } else
                if (currentPhase == 5 && introPanel.isFinished() && round2TutorialDisplayed) {

                    changeScreen(24, 6, -1);
                    bodySprite.setPosition(GameCanvas.screenWidth() / 2, textTop);
                    bodySprite.setAnimation(0, 1);
                    hintClock = 0;
                    hintElapsedMs = 0;

                    hintLastTick = currentTime;
                    resetTimers(1);
                    textRevealing = false;
                }
            // panelSoundPending plays the sound once, when the body animation ends in phase 6 or 10,
            // and then clears.
            if (panelSoundPending && ((currentPhase == 6 && bodySprite.isFinished()) || (currentPhase == 10 && bodySprite.isFinished()))) {
                playSound(0, -1);
                panelSoundPending = false;
            }
            if ((lastAction = GameCanvas.pollKey()) >= 0) {
                // debug: step through the questions
                if (debugMode && aborted && currentPhase == 6) {
                    if (lastAction == 3) {
                        jumpToQuestion(questionIndex + 1);
                        changeScreen(24, 6, -1);
                        bodySprite.setPosition(GameCanvas.screenWidth() / 2, textTop);
                        bodySprite.setAnimation(0, 1);

                    } else
                        if (lastAction == 4) {
                            jumpToQuestion(questionIndex - 1);
                            changeScreen(24, 6, -1);
                            bodySprite.setPosition(GameCanvas.screenWidth() / 2, textTop);
                            bodySprite.setAnimation(0, 1);
                        }
                }
                if (currentPhase < 6 && (lastAction == 5 || lastAction == 18)) {
                    if (currentPhase == 2) {
                        Animator.stopSound();
                        startCursorAnimation(2, -1);
                        // With a saved level other than 0, and the game not over, the intro pages
                        // are skipped.
                        if (!gameOver && playerCurLevel != 0) {
                            resetLabels();
                        } else {
                            changeScreen(24, 3, -1);

                            hostMessage = localizeText(132);
                            updateHostMessage();
                        }

                    } else
                        if (currentPhase == 3) {
                            resetLabels();
                        } else
                            if (currentPhase == 4) {
                                changeScreen(24, 26, 3);
                                frozen = false;
                                resetTimers(1);
                                playerQuesNumberRound2++;
                                saveProgress();
                            } else
                                if (currentPhase == 1) {
                                    // hostPage pages through texts starting at id 137. For example,
                                    // hostPage 1 shows 138 and becomes 2. A press at 3 goes on to
                                    // phase 5.
                                    if (hostPage < 3) {
                                        hostMessage = localizeText(137 + hostPage);
                                        updateHostMessage();
                                        hostPage++;
                                        needsRedraw = true;
                                    } else {
                                        changeScreen(24, 5, -1);
                                        showIntro();
                                    }
                                } else
                                    if (currentPhase == 5 && !round2TutorialDisplayed) {
                                        round2TutorialDisplayed = true;
                                        playSound(0, -1);
                                        setHintIndices(-1, 8);
                                        needsRedraw = true;
                                    }
                }
                else if (currentPhase == 27 && activeSlots[turnIndex] == activePlayer && bodySprite.isFinished() && !themePicked) {
                    if (lastAction == 2) {
                        playSound(0, -1);
                        selectedRow = selectedRow < 3 ? ++selectedRow : 0;
                        while (blockedSlots[selectedRow]) {
                            selectedRow = selectedRow < 3 ? ++selectedRow : 0;

                        }
                        panelDirty = true;
                    } else
                        if (lastAction == 1) {
                            playSound(0, -1);
                            selectedRow = selectedRow > 0 ? --selectedRow : 3;
                            while (blockedSlots[selectedRow]) {
                                selectedRow = selectedRow > 0 ? --selectedRow : 3;
                            }
                            panelDirty = true;
                        } else
                            if (lastAction == 5 || lastAction == 18) {
                                playSound(0, -1);

                                // The pick is recorded for this turn and the slot is blocked for
                                // everyone after. correctValue is the answer for the current
                                // question in the chosen category, so correctChoices needs an entry at
                                // questionIndex.
                                choiceIds[turnIndex] = selectedRow;
                                blockedSlots[selectedRow] = true;
                                labels = categoryLabels[selectedRow];

                                correctChoices = categoryCorrectChoices[selectedRow];
                                correctValue = correctChoices[questionIndex];

                                themePicked = true;
                                panelDirty = true;
                                animTick = 0;
                            }

                    // debug shortcut: skip the remaining player turns
                    if (debugMode && lastAction == 16) {
                        // Only the last decimal digit of cheatBuffer is checked, and it must be 7.
                        // turnIndex = playerTotal leaves no turns to play, and the human's slot is
                        // swapped into index 0.
                        if (cheatBuffer % 10 == 7) {
                            changeScreen(24, 26, -1);
                            turnIndex = playerTotal;
                            scores[0] = 0;
                            scores[1] = 0;
                            scores[2] = 1;
                            for (int index = 0; index < playerTotal; index++) {
                                if (activeSlots[index] == activePlayer && index > 0) {
                                    int val = activeSlots[0];
                                    activeSlots[0] = activePlayer;
                                    activeSlots[index] = val;
                                }
                            }

                        }
                    }
                } else
                    if (currentPhase == 6 && questionElapsedSec >= 1 && bodySprite.isFinished()) {
                        // Inside this branch currentRound is always 2, so only key 5 answers here.
                        // Key 18 skips the question and resets the turn score.
                        if (lastAction == 5 || (lastAction == 18 && currentRound != 2)) {
                            changeScreen(24, 10, -1);
                            rowsStarted = 1;
                            visibleRows = 0;
                            selectedRow = 0;
                            bodySprite.setPosition(GameCanvas.screenWidth() / 2, rowsTop);
                            bodySprite.setAnimation(2, 1);

                            panelSoundPending = true;
                            textRevealing = true;

                            if (currentRound == 2) {
                                playSound(0, 9);
                            }

                        } else
                            if (lastAction == 18 && currentRound == 2) {
                                nextQuestion();
                                frozen = false;
                                bodySprite.setPosition(GameCanvas.screenWidth() / 2, textTop);
                                bodySprite.setAnimation(0, 1);
                                scores[turnIndex] = 0;
                            }
                    } else
                        if (currentPhase == 10 && bodySprite.isFinished()) {
                            if (lastAction == 2) {
                                playSound(0, -1);

                                selectedRow = selectedRow < 3 ? ++selectedRow : 0;
                                textRevealing = true;

                            } else
                                if (lastAction == 1) {
                                    playSound(0, -1);

                                    selectedRow = selectedRow > 0 ? --selectedRow : 3;
                                    textRevealing = true;
                                } else
                                    if (lastAction == 5 || lastAction == 18) {

                                        // A right answer adds to the turn score and raises
                                        // bestTurnScore if this is the best run so far. A wrong
                                        // answer sets the turn score back to 0.
                                        answeredRight = selectedRow == correctValue;
                                        if (answeredRight) {
                                            playSound(0, 12);
                                            scores[turnIndex]++;
                                            if (bestTurnScore < scores[turnIndex]) {
                                                bestTurnScore = scores[turnIndex];
                                            }
                                            changeScreen(24, 13, -1);
                                            correctCount++;
                                        } else {
                                            playSound(0, 16);
                                            if (currentRound == 2) {
                                                scores[turnIndex] = 0;
                                            }
                                            changeScreen(24, 11, -1);
                                        }
                                        needsRepaint = true;

                                        textRevealing = true;

                                        frozen = false;
                                        resetTimers(1);
                                    }
                        } else
                            if (currentPhase == 28 && (lastAction == 5 || lastAction == 18)) {
                                changeScreen(24, 26, -1);
                                needsRedraw = true;
                                frozen = false;
                                resetTimers(1);
                                animTick = 0;
                                turnIndex++;
                                if (turnIndex < playerTotal) {
                                    int val = randomInt(4, -1);
                                    while (blockedSlots[val]) {
                                        val = randomInt(4, -1);
                                    }
                                    choiceIds[turnIndex] = val;
                                }
                                nextPlayerTurn();

                            } else
                                if (currentPhase == 17 && (lastAction == 5 || lastAction == 18)) {
                                    changeScreen(24, 29, -1);
                                    hostMessage = localizeText(151);
                                    startCursorAnimation(1, -1);
                                    updateHostMessage();
                                } else
                                    if (currentPhase == 29 && (lastAction == 5 || lastAction == 18)) {
                                        // Round 3 is entered only when nextDialogPage allows it.
                                        // Progress is saved as round 4 unless the game is over.
                                        if (nextDialogPage()) {
                                            activeSlots = qualifiers;
                                            if (!gameOver) {
                                                playerCurRound = 4;
                                                saveProgress();
                                            }
                                            currentRound = 4;
                                            new StringBuffer().append("playerIDs::").append(activeSlots.length);
                                            beginMatch();
                                        }
                                    } else
                                        if (currentPhase == 19 && (lastAction == 5 || lastAction == 18)) {
                                            changeScreen(24, 38, -1);
                                            showSummary();
                                        } else
                                            if (currentPhase == 38 && (lastAction == 5 || lastAction == 18)) {
                                                changeScreen(24, 40, -1);
                                                hostMessage = localizeText(192);
                                                updateHostMessage();
                                                startCursorAnimation(1, -1);
                                                selectedRow = 0;
                                            } else
                                                if (currentPhase == 40) {
                                                    if (lastAction == 5 || lastAction == 18) {
                                                        if (selectedRow == 0)
                                                            finishGame(6);
                                                        else
                                                            finishGame(2);
                                                    } else
                                                        if (lastAction == 3 || lastAction == 4) {
                                                            selectedRow = 1 - selectedRow;
                                                        }
                                                }

            }
            if (lastAction == 19) {
                changeScreen(26, -1, -1);
                openPauseMenu();
                return;
            }

        }
        else if (currentRound == 3)
        {
            // The same timer rule as round 1, except that the tickTimers(false) range ends at
            // phase 14.
            if (currentPhase >= 10 && currentPhase <= 11)
                tickTimers(true);
            else
                if (currentPhase >= 6 && currentPhase <= 14)
                    tickTimers(false);

            // Unlike round 1, phase 9 moves on at once without waiting for bubbleAnim.
            if (currentPhase == 9) {
                changeScreen(24, 10, -1);
                blinkActive = true;
                rowsStarted = 1;
                visibleRows = 0;
                if (buzzedPlayer == 0) {
                    cursorPanel.setSprite(sprites[17]);
                    cursorPanel.setPosition(GameCanvas.screenWidth() >> 1, 128);
                    cursorPanel.setAnimation(2, 1);
                }
                paused = false;
                frozen = true;
            } else
                if (currentPhase < 12 && currentPhase >= 6 && questionElapsedSec > 15) {
                    changeScreen(24, 12, -1);
                    playSound(0, 15);
                    needsRedraw = true;
                    showMessage(129, false, 0);
                } else
                    if (currentPhase == 13 && questionElapsedSec > 1) {
                        changeScreen(24, 14, -1);
                        Animator.stopChannel(0);
                        resetTimers(1);
                        needsRedraw = true;
                    } else
                        if (currentPhase == 14) {
                            // Qualifying in this round needs a score of 2 or more. The message
                            // depends on whether the qualifier is activePlayer.
                            if (buzzedPlayer != -1 && scores[buzzedPlayer] >= 2) {
                                qualifiers[qualifiedCount++] = activeSlots[buzzedPlayer];
                                changeScreen(24, 17, -1);
                                if (activeSlots[buzzedPlayer] != activePlayer) {
                                    showMessage(191, true, 0);
                                    playSound(0, 21);
                                } else {
                                    showMessage(150, false, 0);
                                }

                                playSound(0, 7);

                                // The panels are created lazily. An existing array must already
                                // hold at least playerTotal entries.
                                if (answerPanels == null) {
                                    answerPanels = new Animator[playerTotal];
                                }
                                for (int i = 0; i < playerTotal; i++) {
                                    if (answerPanels[i] == null) {
                                        answerPanels[i] = new Animator();
                                    }
                                    answerPanels[i].setSprite(sprites[2 + activeSlots[i]]);
                                    // Panels are spaced by slotSpacing from columnOrigin. For
                                    // example, an origin of 20 and a width of 60 give x = 20, 80,
                                    // 140.
                                    answerPanels[i].setPosition(columnOrigin + i * slotSpacing,
                                            GameCanvas.screenHeight() - answerPadY);
                                    if (i == buzzedPlayer) {
                                        answerPanels[i].setAnimation(4, 1);
                                    } else {
                                        answerPanels[i].setAnimation(5, 1);
                                    }
                                }
                                // The buzzer state is cleared so the next question starts with
                                // nobody answering.
                                buzzedPlayer = -1;
                                flags[0] = 0;
                            } else
                                if (questionElapsedSec > 1) {
                                    nextQuestion();
                                }
                        } else
                            if (((roundClock > 8 && buzzedPlayer == 0) && currentPhase == 10)
                                    || (currentPhase == 11 && roundClock > 1)) {
                                selectedRow = 0;
                                new StringBuffer().append("isAllPlyerGivenAns------------>").append(allPlayersAnswered());

                                if (allPlayersAnswered()) {
                                    showMessage(174, false, 0);
                                    changeScreen(24, 35, -1);
                                } else {
                                    if (buzzedPlayer == 0) {
                                        renderTitle();
                                        flags[0] = 2;
                                        setHintIndices(-1, 8);
                                    }
                                    changeScreen(24, 6, -1);
                                    textRevealing = true;
                                    frozen = false;
                                    buzzedPlayer = -1;
                                }

                                needsRedraw = true;
                            } else
                                if (currentPhase == 6 && questionElapsedSec % 3 == 0 && questionElapsedSec != pausedNs) {
                                    new StringBuffer().append("timertriger ::").append(questionElapsedSec);
                                    new StringBuffer().append("ai_prev_timer timer ::").append(pausedNs);
                                    aiTick(questionElapsedSec);
                                    pausedNs = questionElapsedSec;
                                } else
                                    if (buzzedPlayer > 0 && !frozen && currentPhase == 10) {
                                        if (answeredRight)
                                            playSound(0, 12);
                                        else
                                            playSound(0, 16);
                                        showResult(buzzedPlayer);
                                        hintPanel.setAnimation(answeredRight ? 14 : 13, 1);
                                    } else
                                        if (currentPhase == 36) {
                                            if (animTick >= 3) {
                                                answeredRight = selectedRow == correctValue;
                                                new StringBuffer().append("in validate :::").append(animTick);
                                                if (answeredRight)
                                                    playSound(0, 12);
                                                else
                                                    playSound(0, 16);
                                                showResult(0);
                                            }
                                        } else
                                            if (currentPhase == 5 && introPanel.isFinished()) {
                                                showMessage(118, false, 0);
                                                textRevealing = true;
                                                needsRedraw = true;
                                                resetTimers(1);
                                                frozen = true;
                                                changeScreen(24, 6, -1);

                                                resetTiming();

                                                renderTitle();
                                            }

            if ((lastAction = GameCanvas.pollKey()) >= 0) {
                // debug: step through the questions
                if (debugMode && aborted && currentPhase == 6) {
                    if (lastAction == 3) {
                        jumpToQuestion(questionIndex + 1);
                        changeScreen(24, 6, -1);
                    } else
                        if (lastAction == 4) {
                            jumpToQuestion(questionIndex - 1);
                            changeScreen(24, 6, -1);
                        }
                }

                new StringBuffer().append("_KEYcode").append(lastAction).append("GLKey.k_fire::").append(5).append("no_qualifier ::").append(qualifiedCount);

                // No else follows this block. A fire key therefore also goes through the chain
                // below, which tests whatever phase finishGame leaves.
                if (currentPhase == 40) {
                    if (lastAction == 5 || lastAction == 18) {
                        if (selectedRow == 0) {
                            finishGame(6);
                        } else {
                            finishGame(2);
                        }
                    } else
                        if (lastAction == 3 || lastAction == 4) {
                            selectedRow = 1 - selectedRow;
                        }
                }
                if (lastAction == 5 || lastAction == 18) {
                    // Pages 144 and 145 are shown for hostPage 0 and 1. Once hostPage passes 1, fire
                    // starts phase 5.
                    if (currentPhase == 37) {
                        if (hostPage > 1) {
                            changeScreen(24, 5, -1);
                            showIntro();
                            showMessage(-1, true, 0);
                        } else {
                            hostMessage = localizeText(144 + hostPage);
                            updateHostMessage();
                            hostPage++;
                            needsRedraw = true;
                        }

                    } else
                        if (currentPhase == 6 && questionElapsedSec >= 1 && bodySprite.isFinished() && flags[0] == 0) {
                            triggerBuzzer(0);
                            flags[0] = 1;
                            resetTimers(2);

                        } else
                            if (currentPhase == 12) {
                                showMessage(174, false, 0);
                                changeScreen(24, 35, -1);
                            } else
                                if (currentPhase == 35) {
                                    nextQuestion();
                                } else
                                    if (currentPhase == 19) {
                                        changeScreen(24, 38, -1);
                                        showSummary();
                                    } else
                                        if (currentPhase == 38) {
                                            changeScreen(24, 40, -1);
                                            hostMessage = localizeText(192);
                                            updateHostMessage();
                                            startCursorAnimation(1, -1);
                                            selectedRow = 0;
                                        } else
                                            if (currentPhase == 17) {
                                                endQualifyingRound();
                                            } else
                                                if (currentPhase == 29) {
                                                    if (!gameOver) {
                                                        playerCurRound = 4;
                                                        saveProgress();
                                                    }
                                                    activeSlots = qualifiers;
                                                    currentRound = 4;
                                                    new StringBuffer().append("playerIDs::").append(activeSlots.length);
                                                    beginMatch();
                                                }
                }
                if (buzzedPlayer == 0 && currentPhase == 10) {
                    if (lastAction == 2) {
                        blinkActive = true;
                        playSound(0, -1);
                        // This round uses plain wrapping over 0..3 instead of findOption.
                        selectedRow = selectedRow < 3 ? ++selectedRow : 0;
                    } else
                        if (lastAction == 1) {
                            blinkActive = true;
                            playSound(0, -1);
                            selectedRow = selectedRow > 0 ? --selectedRow : 3;
                        } else
                            if (lastAction == 5 || lastAction == 18) {
                                blinkActive = true;
                                playSound(0, -1);
                                changeScreen(24, 36, -1);
                                animTick = 0;
                            }
                }

                if (lastAction == 19) {
                    changeScreen(26, -1, -1);
                    openPauseMenu();
                    return;
                }

            }

        }
        else if (currentRound == 4) {
            if (currentPhase == 6) {
                // bonusTimer / 1000 equals 1 for the whole second between 1000 and 1999 ms.
                // isFadingOut latches so the sound plays once per question, and it is cleared
                // again on entering phase 6 from phase 5.
                if (bonusTimer / 1000 == 1 && !isFadingOut) {
                    isFadingOut = true;
                    playSound(0, -1);
                }
                updatePanels();
                if (buzzedIn) {
                    // When a guess finishes, the player's turn goes to typing (phase 34) and the
                    // opponent's goes to the result check (phase 10).
                    if (playerTurn) {
                        changeScreen(24, 34, -1);
                        isFadingIn = false;

                        typingMs = 0;
                        setHintIndices(1, 8);
                    } else {
                        changeScreen(24, 10, -1);
                        resetStateTimer();
                    }
                } else
                    if (revealRunning && !playerTurn
                            && !turnSwitching && panelsArrived
                            && !buzzedIn) {
                        long timer = bonusTimer / 1000;
                        if (timer < 0)
                            timer = 0;
                        if (timer % 3 == 0 && timer != pausedNs) {
                            aiTick(timer);
                            new StringBuffer().append("taking ai, right:").append(answeredRight);
                            if (buzzedIn) {
                                Animator.stopChannel(0);
                                playSound(0, 9);
                                resetStateTimer();

                                showMessage(-1, false, 0);
                                answerBarDirty = true;

                                // aiMissCount counts the AI's wrong guesses on this question. From the
                                // third finished guess on it is always counted right, so
                                // wrongGuesses[questionIndex] is only ever read at index 0 or 1 and
                                // needs at least two entries.
                                if (!answeredRight && aiMissCount >= 2) {
                                    answeredRight = true;
                                }
                                if (answeredRight) {
                                    // The full answer, trimmed of surrounding whitespace, is shown
                                    // when the guess counts as right.
                                    guessText = answerTexts[questionIndex].trim();
                                } else {
                                    // The miss text is picked by the current miss count before it
                                    // is incremented. The first miss shows entry 0 and the second
                                    // shows entry 1.
                                    guessText = wrongGuesses[questionIndex][aiMissCount];
                                    aiMissCount++;
                                }

                            }

                            pausedNs = timer;
                        }
                    }

            } else
                if (currentPhase == 10) {
                    updateStateTimer();
                    // Phase 10 waits one second before scoring. In debugMode the opponent's score
                    // jumps to winningScore().
                    if (stateElapsedMs / 1000 >= 1) {
                        if (answeredRight) {
                            changeScreen(24, 13, -1);
                            showMessage(166 + randomInt(3, -1), true, 1);
                            caretIndex = -1;
                            if (debugMode) {
                                scores[1] = winningScore();
                            } else {
                                scores[1] += finalPoints;
                            }
                            playSound(0, 12);
                        } else {
                            changeScreen(24, 11, -1);
                            showMessage(169 + randomInt(2, -1), true, 2);
                            playSound(0, 16);
                        }

                        hintPanel.setAnimation(answeredRight ? 14 : 13, 1);

                        resetStateTimer();
                    }
                } else
                    if (currentPhase == 13) {
                        updateStateTimer();
                        if (stateElapsedMs / 1000 >= 1) {
                            resetStateTimer();
                            buzzedIn = false;
                            // Play goes on while both scores are below winningScore(). Otherwise
                            // the match-end phase 17 follows.
                            if (scores[0] < winningScore() && scores[1] < winningScore()) {
                                questionIndex++;
                                // The question index wraps to 0 past the last answer. The progress
                                // counter only goes up when it does not wrap.
                                if (questionIndex >= answerTexts.length) {
                                    questionIndex = 0;
                                } else {
                                    playerQuesNumberRound3++;
                                    saveProgress();
                                }
                                resetRound();
                                changeScreen(24, 31, -1);
                                showMessage(163, true, 0);
                                layoutMessage();
                                needsRedraw = true;
                            } else {
                                changeScreen(24, 17, -1);
                                showMessage(172, true, 0);
                                playSound(0, 7);
                                playSound(0, 6);
                            }
                        }
                    } else
                        if (currentPhase == 11) {
                            updateStateTimer();
                            if (stateElapsedMs / 1000 >= 1) {
                                buzzedIn = false;
                                changeScreen(24, 6, -1);
                                playSound(0, -1);
                                // turnSwitching blocks both the AI guess branch and the player's
                                // fire branch in phase 6 while it is set.
                                turnSwitching = true;
                                resetStateTimer();
                                needsRedraw = true;
                            }
                        } else
                            if (currentPhase == 34) {
                                setHintIndices(1, 8);
                                updateStateTimer();
                                // After a second without input, the cursor moves right, but only
                                // when the current character has had at least one press and is not
                                // the last one.
                                if (delayTimer >= 1000) {
                                    if (caretIndex < guessText.length() - 1 && tapCount > 0) {
                                        moveCursorRight();

                                        tapCount = 0;
                                        tapLetterIndex = 0;
                                    }

                                    resetStateTimer();
                                }
                                // The sound plays once, during the second full second of typing,
                                // and isFadingIn latches it.
                                if (typingMs / 1000 == 1 && !isFadingIn) {

                                    isFadingIn = true;
                                    playSound(0, -1);
                                }
                                // Typing is cut off at 60 seconds. Queued keys are cleared first,
                                // and the attempt is scored as wrong.
                                if (typingMs / 1000 >= 60) {

                                    GameCanvas.clearKeys();

                                    showMessage(129, true, 0);
                                    Animator.stopSound();
                                    playSound(0, 15);
                                    changeScreen(24, 11, -1);
                                    resetStateTimer();
                                    needsRedraw = true;
                                    hintPanel.setAnimation(13, 1);
                                }

                            } else
                                if (currentPhase == 5 && introPanel.isFinished()) {
                                    bodySprite.setSprite(sprites[17]);
                                    bodySprite.setPosition(GameCanvas.screenWidth() >> 1, 0);
                                    bodySprite.setAnimation(4, 1);
                                    changeScreen(24, 6, -1);
                                    resetTiming();
                                    isFadingOut = false;
                                    resetStateTimer();
                                    choiceAnimating = false;
                                }
            // Phase 39 waits three seconds before offering the two-entry choice in phase 23.
            if (currentPhase == 39) {
                updateStateTimer();
                if (stateElapsedMs / 1000 >= 3) {
                    changeScreen(24, 23, -1);
                    playSound(0, -1);
                    hostMessage = localizeText(175);
                    updateHostMessage();
                    startCursorAnimation(1, 1);
                    selectedRow = 0;
                }

            }
            if ((lastAction = GameCanvas.pollKey()) >= 0) {
                // debug: step through the questions
                if (debugMode && aborted && currentPhase == 6) {
                    // Debug stepping is bounded here, staying within 0 and answerTexts.length - 1.
                    if (lastAction == 3 && questionIndex < answerTexts.length - 1) {
                        questionIndex++;
                        resetRound();
                        resetTiming();
                        changeScreen(24, 6, -1);
                    } else
                        if (lastAction == 4 && questionIndex > 0) {
                            questionIndex--;
                            resetRound();
                            resetTiming();
                            changeScreen(24, 6, -1);
                        }
                }

                if (currentPhase == 2 && (lastAction == 5 || lastAction == 18)) {
                    Animator.stopSound();
                    // Difficulty2 3 always shows the page set starting at 153. Otherwise a fresh
                    // game shows the pages starting at 157, and a resumed one starts the round at
                    // once.
                    if (gameOver || playerCurLevel == 0 || matchLevel == 3) {
                        changeScreen(24, 3, -1);

                        startCursorAnimation(2, -1);
                        if (matchLevel == 3)
                            hostMessage = localizeText(153);
                        else
                            hostMessage = localizeText(157);
                        updateHostMessage();

                    } else
                        startQuizRound();

                } else
                    if (currentPhase == 3 && (lastAction == 5 || lastAction == 18)) {
                        // hostPage pages through three more texts before the round starts. For
                        // example, hostPage 1 shows 154 or 158.
                        if (hostPage < 4) {
                            if (matchLevel == 3) {
                                hostMessage = localizeText(153 + hostPage);
                            } else {
                                hostMessage = localizeText(157 + hostPage);

                            }
                            updateHostMessage();
                            hostPage++;
                            needsRedraw = true;
                        } else {
                            startQuizRound();
                        }
                    } else
                        if (currentPhase == 4 && (lastAction == 5 || lastAction == 18)) {
                            changeScreen(24, 30, 3);
                            playerQuesNumberRound3++;
                            saveProgress();
                        } else
                            if (currentPhase == 30 && (lastAction == 5 || lastAction == 18)) {
                                changeScreen(24, 31, -1);
                                showMessage(163, true, 0);
                                layoutMessage();
                                round3TutorialDisplayed = true;
                            } else
                                if (currentPhase == 31 && (lastAction == 5 || lastAction == 18)) {
                                    changeScreen(24, 32, -1);
                                    showMessage(164, true, 0);
                                    layoutMessage();
                                } else
                                    if (currentPhase == 32 && (lastAction == 5 || lastAction == 18)) {
                                        // Only questions whose index parity matches answerShift
                                        // offer the choice to answer first. In all others the opponent answers first.
                                        if (questionIndex % 2 == answerShift) {
                                            changeScreen(24, 33, -1);
                                            showMessage(171, false, 0);
                                            selectedRow = 0;
                                            bannerShown = true;
                                        } else {
                                            leftPressed = false;
                                            playerTurn = false;
                                            showMessage(-1, true, 0);
                                            showIntro();
                                            changeScreen(24, 5, -1);
                                        }
                                    } else
                                        if (currentPhase == 33) {
                                            if (lastAction == 3 || lastAction == 4) {
                                                selectedRow = 1 - selectedRow;
                                                bannerShown = true;
                                            } else
                                                if (lastAction == 5 || lastAction == 18) {
                                                    // Entry 0 lets the player answer first.
                                                    if (selectedRow == 0) {
                                                        leftPressed = true;
                                                    } else {
                                                        leftPressed = false;
                                                    }
                                                    playerTurn = leftPressed;
                                                    showMessage(-1, true, 0);
                                                    showIntro();
                                                    changeScreen(24, 5, -1);
                                                }
                                        } else
                                            if (currentPhase == 6 && (lastAction == 5 || lastAction == 18) && revealRunning && playerTurn
                                                    && panelsArrived && !turnSwitching) {
                                                buzzedIn = true;

                                                Animator.stopChannel(0);
                                                playSound(0, 9);
                                                guessText = "";
                                                // characters that are not revealed show as blanks
                                                for (int i = 0; i < finalAnswer.length(); i++) {
                                                    if (isUnselectable(finalAnswer.charAt(i))) {
                                                        guessText += finalAnswer.charAt(i) + "";
                                                    } else {
                                                        guessText += " ";
                                                    }
                                                }
                                                if (debugMode) {
                                                    guessText = finalAnswer;
                                                }
                                                caretIndex = -1;
                                                moveCursorRight();
                                                tapLetterIndex = 0;
                                                tapCount = 0;
                                                // lastTapKey and tapKey at -1 mean that no
                                                // letter key has been pressed yet. The key handler
                                                // in phase 34 tests lastTapKey against -1 before
                                                // auto-advancing.
                                                lastTapKey = -1;
                                                tapKey = -1;
                                                resetKeyLayout();
                                                resetStateTimer();
                                                answerBarDirty = true;
                                            } else
                                                if (currentPhase == 34) {
                                                    resetStateTimer();
                                                    // Multi-tap entry. Keys 6 to 15 each map to
                                                    // keyLetters[lastAction - 6]. A key different from
                                                    // the previous one, while a letter is pending, first
                                                    // moves the cursor right (not when lastTapKey is
                                                    // -1, and not at the last character). The character
                                                    // at elapsed is then replaced.
                                                    if (lastAction >= 6 && lastAction <= 15) {
                                                        tapKey = lastAction;
                                                        if (lastTapKey != tapKey && tapCount != 0) {
                                                            tapCount = 0;
                                                            tapLetterIndex = 0;
                                                            if (lastTapKey != -1 && caretIndex < guessText.length() - 1) {
                                                                moveCursorRight();
                                                            }
                                                        }
                                                        // The four cases overwrite position elapsed for a
                                                        // one-character answer, for the first character, for
                                                        // a middle one, or for the last one, while keeping
                                                        // the length unchanged. With elapsed at -1 none of
                                                        // them apply.
                                                        if (caretIndex == 0 && guessText.length() == 1) {
                                                            guessText = "" + currentKeyChar();
                                                        }
                                                        if (caretIndex == 0 && guessText.length() > 1) {
                                                            guessText = currentKeyChar() + guessText.substring(1, guessText.length());
                                                        } else
                                                            if (caretIndex > 0 && caretIndex < guessText.length() - 1) {
                                                                guessText = guessText.substring(0, caretIndex) + "" + currentKeyChar() + "" + guessText.substring(caretIndex + 1, guessText.length());
                                                            } else
                                                                if (caretIndex > 0 && caretIndex == guessText.length() - 1) {
                                                                    guessText = guessText.substring(0, caretIndex) + "" + currentKeyChar();
                                                                }
                                                        // tapCount counts presses on the current
                                                        // character. It is cleared whenever the cursor
                                                        // moves, and the 1-second idle advance in phase 34
                                                        // only moves the cursor when it is above 0.
                                                        tapCount++;
                                                        // tapLetterIndex cycles through the letters of the
                                                        // pressed key and wraps after the last one. For a
                                                        // key with three letters, repeated presses give 0,
                                                        // 1, 2, 0.
                                                        if (tapLetterIndex < keyLetters[(lastAction - 6)].length - 1) {
                                                            tapLetterIndex++;
                                                        } else {
                                                            tapLetterIndex = 0;
                                                        }
                                                        new StringBuffer().append("answerString  ").append(guessText);
                                                        lastTapKey = tapKey;

                                                    } else
                                                        if (lastAction == 3) {
                                                            if (caretIndex > 0) {
                                                                moveCursorLeft();

                                                                tapCount = 0;
                                                                tapLetterIndex = 0;
                                                            }

                                                        } else
                                                            if (lastAction == 4) {
                                                                if (caretIndex < guessText.length() - 1) {
                                                                    moveCursorRight();

                                                                    tapCount = 0;
                                                                    tapLetterIndex = 0;
                                                                }
                                                            } else
                                                                if (lastAction == 5 || lastAction == 18) {
                                                                    Animator.stopChannel(0);
                                                                    GameCanvas.clearKeys();
                                                                    // The comparison is exact and case-sensitive, so any
                                                                    // position still holding a mask space fails it.
                                                                    if (finalAnswer.equals(guessText)) {
                                                                        showMessage(166 + randomInt(3, -1), true, 1);
                                                                        playSound(0, 12);
                                                                        changeScreen(24, 13, -1);

                                                                        resetStateTimer();
                                                                        // In debugMode the player's score jumps straight to
                                                                        // winningScore(), except when aborted is also set.
                                                                        // Otherwise the question adds finalPoints.
                                                                        if (debugMode) {

                                                                            if (!aborted) {
                                                                                scores[0] = winningScore();
                                                                            }
                                                                        } else {
                                                                            scores[0] += finalPoints;
                                                                        }

                                                                        correctCount++;
                                                                        needsRedraw = true;
                                                                        guessText = finalAnswer;
                                                                        caretIndex = -1;
                                                                        hintPanel.setAnimation(14, 1);
                                                                    } else {
                                                                        showMessage(169 + randomInt(2, -1), true, 2);
                                                                        playSound(0, 16);
                                                                        changeScreen(24, 11, -1);
                                                                        resetStateTimer();
                                                                        needsRedraw = true;
                                                                        hintPanel.setAnimation(13, 1);
                                                                    }
                                                                }
                                                } else
                                                    if (currentPhase == 17 && (lastAction == 5 || lastAction == 18)) {
                                                        // The player's win goes to the summary with slot 1
                                                        // set to -1. An opponent win goes to phase 19. If
                                                        // neither score has reached winningScore() the key
                                                        // is ignored.
                                                        if (scores[0] >= winningScore()) {
                                                            activeSlots[1] = -1;
                                                            cheatArmed = true;
                                                            changeScreen(24, 38, 6);
                                                            showSummary();
                                                        } else
                                                            if (scores[1] >= winningScore()) {
                                                                changeScreen(24, 19, -1);

                                                                hostMessage = localizeText(125);
                                                                updateHostMessage();
                                                                startCursorAnimation(1, -1);
                                                                playSound(0, 23);
                                                            }
                                                    }
                                                    else
                                                        if (currentPhase == 20 && (lastAction == 5 || lastAction == 18)) {
                                                            // After a won match, matchLevel decides the next
                                                            // text. 3 goes to phase 41, 0 shows text 176, and
                                                            // any other value shows 177.
                                                            if (gameOver) {

                                                                finishGame(1);
                                                            } else {

                                                                if (matchLevel == 3) {
                                                                    changeScreen(24, 41, -1);
                                                                } else {
                                                                    if (matchLevel == 0) {
                                                                        hostMessage = localizeText(176);
                                                                        changeScreen(24, 21, -1);
                                                                    } else {

                                                                        hostMessage = localizeText(177);
                                                                        changeScreen(24, 21, -1);
                                                                    }
                                                                    updateHostMessage();
                                                                    hintRound = 0;
                                                                }
                                                                Animator.stopSound();
                                                            }
                                                        } else
                                                            if (currentPhase == 41 && (lastAction == 5 || lastAction == 18)) {
                                                                changeScreen(24, 21, -1);
                                                                hostMessage = localizeText(178);
                                                                updateHostMessage();
                                                                hintRound = 0;
                                                            } else
                                                                if (currentPhase == 21 && (lastAction == 5 || lastAction == 18)) {
                                                                    changeScreen(24, 22, -1);
                                                                    playSound(0, -1);
                                                                    hostMessage = localizeText(179);
                                                                    updateHostMessage();
                                                                    startCursorAnimation(1, 1);
                                                                    // Starts the level sprite half a frame past the
                                                                    // right edge. For example, a screen width of 240 and
                                                                    // a frame width of 60 give 270.
                                                                    choicePosition[0][0] = GameCanvas.screenWidth()
                                                                            + (sprites[41].getFrameWidth(0 + playerCurLevel) >> 1);
                                                                    // playerMaxLevel keeps the highest level reached.
                                                                    // playerBestRecord keeps the longest run from
                                                                    // playerStartLevel. For example, a start of 1 and a
                                                                    // current level of 2 record 2.
                                                                    if ((playerCurLevel + 1) > playerMaxLevel) {
                                                                        playerMaxLevel = playerCurLevel + 1;
                                                                    }
                                                                    if ((playerCurLevel - playerStartLevel + 1) > playerBestRecord) {
                                                                        playerBestRecord = playerCurLevel - playerStartLevel + 1;
                                                                    }
                                                                    if (playerCurLevel == 3) {
                                                                        addPrize();
                                                                        playerIsPlaying = false;
                                                                    }
                                                                    playerCurRound = 1;
                                                                    saveProgress();
                                                                } else
                                                                    if (currentPhase == 22 && (lastAction == 5 || lastAction == 18)) {
                                                                        Animator.stopSound();
                                                                        // Levels below 3 load the next one and wait in phase
                                                                        // 39. Level 3 ends through menu action 5.
                                                                        if (playerCurLevel < 3) {
                                                                            changeScreen(24, 39, -1);
                                                                            setCursor(true, playerCurLevel + 1);
                                                                            animTick = 0;
                                                                            resetStateTimer();
                                                                        } else
                                                                            finishGame(5);
                                                                    } else
                                                                        if (currentPhase == 23) {
                                                                            if (lastAction == 3 || lastAction == 4) {
                                                                                selectedRow = 1 - selectedRow;

                                                                            } else
                                                                                if (lastAction == 5 || lastAction == 18) {
                                                                                    // Both choices close the level and save the next
                                                                                    // level number. Only the second one stops play.
                                                                                    if (selectedRow == 0) {
                                                                                        addPrize();
                                                                                        playerCurLevel++;
                                                                                        saveProgress();
                                                                                        changeScreen(24, 24, -1);
                                                                                        hostMessage = localizeText(190);
                                                                                        playSound(0, 6);
                                                                                    } else {
                                                                                        playerIsPlaying = false;

                                                                                        addPrize();
                                                                                        playerCurLevel++;
                                                                                        saveProgress();
                                                                                        changeScreen(24, 25, -1);
                                                                                        hostMessage = localizeText(189);
                                                                                        playSound(0, -1);
                                                                                    }
                                                                                    updateHostMessage();
                                                                                    startCursorAnimation(1, -1);
                                                                                }
                                                                        } else
                                                                            if (currentPhase == 24 && (lastAction == 5 || lastAction == 18)) {
                                                                                finishGame(4);
                                                                            } else
                                                                                if (currentPhase == 25 && nextDialogPage() && (lastAction == 5 || lastAction == 18)) {
                                                                                    finishGame(3);
                                                                                } else
                                                                                    if (currentPhase == 12 && (lastAction == 5 || lastAction == 18)) {
                                                                                        // On time-out the full answer replaces the typed
                                                                                        // text before moving on.
                                                                                        guessText = finalAnswer;
                                                                                        caretIndex = -1;
                                                                                        showMessage(174, false, 0);
                                                                                        changeScreen(24, 35, -1);
                                                                                        needsRedraw = true;
                                                                                    } else
                                                                                        if (currentPhase == 35 && (lastAction == 5 || lastAction == 18)) {
                                                                                            questionIndex++;
                                                                                            if (questionIndex >= answerTexts.length) {
                                                                                                questionIndex = 0;
                                                                                            } else {
                                                                                                playerQuesNumberRound3++;
                                                                                                saveProgress();
                                                                                            }
                                                                                            resetRound();
                                                                                            changeScreen(24, 31, -1);
                                                                                            showMessage(163, true, 0);
                                                                                            layoutMessage();
                                                                                            needsRedraw = true;
                                                                                        } else
                                                                                            if (currentPhase == 19 && (lastAction == 5 || lastAction == 18)) {
                                                                                                changeScreen(24, 38, -1);
                                                                                                showSummary();
                                                                                            } else
                                                                                                if (currentPhase == 38 && (lastAction == 5 || lastAction == 18)) {

                                                                                                    // The summary goes to the win screen when the player
                                                                                                    // reached winningScore(), and to the two-entry menu
                                                                                                    // in phase 40 otherwise.
                                                                                                    if (scores[0] >= winningScore()) {
                                                                                                        changeScreen(24, 20, -1);
                                                                                                        hostMessage = localizeText(173);
                                                                                                        updateHostMessage();
                                                                                                        startCursorAnimation(2, -1);
                                                                                                        playSound(0, 7);
                                                                                                    } else {
                                                                                                        changeScreen(24, 40, -1);
                                                                                                        hostMessage = localizeText(192);
                                                                                                        updateHostMessage();
                                                                                                        startCursorAnimation(1, -1);
                                                                                                        selectedRow = 0;
                                                                                                    }
                                                                                                } else
                                                                                                    if (currentPhase == 40) {
                                                                                                        if (lastAction == 5 || lastAction == 18) {
                                                                                                            if (selectedRow == 0)
                                                                                                                finishGame(6);
                                                                                                            else
                                                                                                                finishGame(2);
                                                                                                        } else
                                                                                                            if (lastAction == 3 || lastAction == 4) {
                                                                                                                selectedRow = 1 - selectedRow;
                                                                                                            }
                                                                                                    }

                // Queued keys are cleared before the pause menu opens.
                if (lastAction == 19) {
                    GameCanvas.clearKeys();
                    changeScreen(26, -1, -1);
                    openPauseMenu();
                }
            }
        }
    }

    private static int menuSelection;
    // Frame windows in which each sliding panel keeps moving: start and end per panel
    private static int[] slideRanges = {18, 22, 13, 17, 8, 12, 3, 7};
    private static int scrollOffset = 0;
    private static int scrollTarget = 0;
    private static boolean firstFrame = true;
    private static Animator cursorActor;
    private static long lastTimerTick;
    private static long questionElapsedMs;
    private static long roundClockMs;
    private static int panelX;
    private static int panelY;
    private static int panelHeight;
    private static String hostMessage;
    private static int questionY;
    private static long hintNow;
    private static long hintElapsedMs;
    private static long hintLastTick;
    private static boolean hintTimerFrozen;
    private static int slideTop;
    private static int slideBottom;
    private static int slideWidth;
    private static int slideHeight;
    private static int labelX;
    private static int labelY;
    private static int labelWidth;
    private static int arrowStep;
    private static int[][] panelPositions = new int[4][2];
    private static int[] panelFrames = new int[4];
    private static boolean[] panelDone = new boolean[4];
    private static int previousPanel;
    private static int keyRow;
    private static int keyCount;
    private static int panelRounds;
    private static int slideSteps;
    private static int dialogLineIndex;
    private static boolean questionChanged = false;
    private static boolean finalRound = false;
    private static int endReason;
    private static long questionElapsedSec;
    private static long questionTimer;
    private static long bonusTimeSnapshot;
    private static int dialogFont = 1;
    private static char[] accentBase = {'A', 'E', 'I'};
    private static boolean dialogUpdated;

    private static void finishGame(int reason) {
        // In practice mode every ending except 6 is treated as reason 1.
        if (gameOver && reason != 6) {
            endReason = 1;
        } else {
            endReason = reason;
        }
        if (currentPhase == 22 || currentPhase == 39 || currentPhase == 23) {
            // The ladder level never goes above 3.
            if (++playerCurLevel >= 4) {
                playerCurLevel = 3;
            }
            saveProgress();
        }
        // Reasons 0, 1, 2, 3 and 5 leave the game and drop the contestant list. Reasons 4 and 6
        // restart from round 1 at a newly chosen level.
        switch (endReason) {
            case 0:
            case 1:
                changeScreen(8, -1, 1);
                cleared = true;
                activeSlots = null;
                break;
            case 2:
                if (!gameOver) {
                    playerCurRound = 1;
                }
                playerIsPlaying = false;
                saveProgress();
                changeScreen(12, -1, 1);
                cleared = true;
                activeSlots = null;
                break;
            case 3:
                changeScreen(12, -1, 1);
                cleared = true;
                activeSlots = null;
                break;
            case 4:
                currentRound = 1;
                assignPlayers(1);
                selectLevel();
                changeScreen(24, 0, 2);
                break;
            case 5:
                changeScreen(12, -1, 1);
                dialogChoice = 1;
                cleared = true;
                activeSlots = null;
                break;
            case 6:
                if (!gameOver) {
                    playerCurRound = 1;
                }
                saveProgress();
                finalRound = true;
                currentRound = 1;
                assignPlayers(1);
                selectLevel();
                changeScreen(24, 0, 2);
                break;
            default:
                break;
        }
        buzzedPlayer = -1;
        // Clears held keys so a press from the finished screen does not act on the next one.
        GameCanvas.clearKeys();
        initMainMenu();
    }

    private static int currentPrize() {
        // Prize grows by 500 per ladder step above the start. Ladder 2 from start 0 gives 1500;
        // ladder equal to start gives 500.
        return (playerCurLevel - playerStartLevel + 1) * 500;
    }

    private static void addPrize() {
        playerGold += currentPrize();
    }

    private static void beginMatch() {
        if (currentRound == 1) {
            changeScreen(24, 2, -1);
            setupChoices();
            playSound(0, 2);
            return;
        }
        if (currentRound == 2) {
            incrementStreak();
            changeScreen(24, 2, 4);
            return;
        }
        if (currentRound == 4) {
            incrementStreak();
            changeScreen(24, 2, 4);
        }
    }

    private static void endQualifyingRound() {
        if (isQualified(qualifiedCount, 0)) {
            if (currentRound == 1) {
                changeScreen(24, 16, -1);
                showMessage(191, true, 0);
                playSound(0, 21);
            } else {
                hostMessage = localizeText(151);
                startCursorAnimation(1, -1);
                changeScreen(24, 29, -1);
                updateHostMessage();
            }
        } else if (qualifiedCount == qualifiers.length) {
            changeScreen(24, 19, -1);
            hostMessage = localizeText(125 + randomInt(2, -1));
            updateHostMessage();
            startCursorAnimation(1, -1);
            playSound(0, 23);
        } else {
            answerState[buzzedPlayer] = 1;
            nextQuestion();
        }
        buzzedPlayer = -1;
    }

    private static void endPlayerTurn() {
        scores[turnIndex] = bestTurnScore;
        changeScreen(24, 28, -1);
        Animator.stopChannel(0);
        playSound(0, 7);
        needsRedraw = true;
        needsRepaint = true;
        resetStateTimer();
        // The host line depends on the new score: 4, 0 and 1 each have their own line, and every
        // other value shares one.
        if (scores[turnIndex] == 4) {
            showMessage(140, true, 0);
            return;
        }
        if (scores[turnIndex] == 0) {
            showMessage(141, true, 0);
            return;
        }
        if (scores[turnIndex] == 1) {
            showMessage(142, true, 0);
            return;
        }
        showMessage(143, true, 0);
    }

    private static void nextPlayerTurn() {
        if (turnIndex < playerTotal) {
            rowsStarted = 1;
            visibleRows = 0;
            selectedRow = 0;
            // Skip categories that were already played
            while (blockedSlots[selectedRow]) {
                selectedRow = selectedRow < 3 ? ++selectedRow : 0;
            }
            bodySprite.setSprite(sprites[17]);
            bodySprite.setPosition(GameCanvas.screenWidth() / 2, 128);
            bodySprite.setAnimation(2, 1);
            frozen = false;
            resetTimers(1);
            changeScreen(24, 27, -1);
            if (activeSlots[turnIndex] == activePlayer) {
                playSound(0, -1);
            }
            // Gives line 136 for the player's turn and 135 for anyone else.
            int lineId = 111 + (activeSlots[turnIndex] == activePlayer ? 25 : 24);
            showMessage(lineId, false, 0);
            if (activeSlots[turnIndex] != activePlayer) {
                setHintIndices(-1, 8);
                return;
            }
        } else {
            // Copies are kept because the sort below reorders scores and contestants in place.
            // They are restored when the player is a finalist, so the seats and actors keep their
            // original order.
            int[] savedScores = new int[activeSlots.length];
            int[] savedContestants = new int[activeSlots.length];
            for (int i = 0; i < activeSlots.length; i++) {
                savedScores[i] = scores[i];
                savedContestants[i] = activeSlots[i];
            }
            // Sort contestants by score, highest first
            for (int i = 0; i < activeSlots.length - 1; i++) {
                for (int j = i + 1; j < activeSlots.length; j++) {
                    if (scores[i] < scores[j]) {
                        int tmpScore = scores[i];
                        scores[i] = scores[j];
                        scores[j] = tmpScore;
                        int tmpContestant = activeSlots[i];
                        activeSlots[i] = activeSlots[j];
                        activeSlots[j] = tmpContestant;
                    }
                }
            }
            // Only the top three scores are compared, so at least three contestants are needed
            // here. A three-way tie sends all three to a tie-break; a tie for second sends those
            // two to a tie-break when the player is one of them.
            if (scores[0] != scores[1] && scores[1] != scores[2]) {
                qualifiers[0] = activeSlots[0];
                qualifiers[1] = activeSlots[1];
            } else if (scores[0] == scores[1] && scores[1] == scores[2]) {
                qualifiedCount = 0;
                playerTotal = 3;
                currentRound = 3;
            } else if (scores[0] == scores[1]) {
                if (activeSlots[0] == activePlayer || activeSlots[1] == activePlayer) {
                    qualifiers[0] = activeSlots[0];
                    qualifiers[1] = activeSlots[1];
                }
            } else if (scores[1] == scores[2]) {
                qualifiers[0] = activeSlots[0];
                if (activeSlots[1] != activePlayer && activeSlots[2] != activePlayer) {
                    // Picks index 1 or 2 at random between the two tied non-player contestants.
                    qualifiers[1] = activeSlots[randomInt(2, -1) + 1];
                } else {
                    qualifiedCount = 1;
                    playerTotal = 2;
                    currentRound = 3;
                    int[] remaining;
                    (remaining = new int[2])[0] = activeSlots[1];
                    remaining[1] = activeSlots[2];
                    activeSlots = remaining;
                }
            }
            if (currentRound == 3) {
                incrementStreak();
                // Put the player first in the tie-break order
                for (int i = 0; i < activeSlots.length; i++) {
                    if (i > 0 && activeSlots[i] == activePlayer) {
                        int tmp = activeSlots[0];
                        activeSlots[0] = activeSlots[i];
                        activeSlots[i] = tmp;
                        break;
                    }
                }
                scores = new int[playerTotal];
                answerState = new int[playerTotal];
                for (int i = 0; i < answerState.length; i++) {
                    answerState[i] = -1;
                }
                // Subtraction binds before the shift, so this centres the row of slots and lands
                // on the first slot's centre. With a 240 screen, slotSpacing 60 and 3 contestants:
                // (240 - 180) >> 1 = 30, plus 30 = 60.
                columnOrigin = (GameCanvas.screenWidth() - slotSpacing * playerTotal >> 1) + (slotSpacing >> 1);
                buzzedPlayer = -1;
                flags = new byte[playerTotal];
                changeScreen(24, 37, 5);
                hostMessage = localizeText(144);
                updateHostMessage();
                startCursorAnimation(2, -1);
                hostPage = 1;
                return;
            }
            if (qualifiers[0] != activePlayer && qualifiers[1] != activePlayer) {
                changeScreen(24, 19, -1);
                hostMessage = localizeText(125 + randomInt(2, -1));
                updateHostMessage();
                startCursorAnimation(1, -1);
                playSound(0, 23);
            } else {
                scores = savedScores;
                activeSlots = savedContestants;
                changeScreen(24, 17, -1);
                showMessage(150, true, 0);
                playSound(0, 7);
                for (int i = 0; i < playerTotal; i++) {
                    if (activeSlots[i] != qualifiers[0] && activeSlots[i] != qualifiers[1]) {
                        answerPanels[i].setAnimation(5, 1);
                    } else {
                        answerPanels[i].setAnimation(4, 1);
                    }
                }
            }
        }
    }

    private static void updatePanels() {
        updateStateTimer();
        // The trailing phase check applies to the whole condition, because && binds tighter than
        // ||. The update runs once the slide clock reaches 30000 * slideSteps / 19 in integer
        // steps (0 at step 0, 1578 at step 1, 30000 at step 19), or after 50 ticks while panels
        // are still arriving or returning.
        if ((bonusTimer >= 30000 * slideSteps / 19 || stateElapsedMs >= 50L && (turnSwitching || !panelsArrived)) && currentPhase == 6) {
            if (!turnSwitching && panelsArrived) {
                panelRounds++;
            }
            for (int i = 0; i < 4; i++) {
                if (!panelsArrived) {
                    if (i % 2 == 0) {
                        if (!leftPressed) {
                            panelPositions[i][0] -= 2;
                        } else {
                            panelPositions[i][0] += 2;
                        }
                    } else if (leftPressed) {
                        panelPositions[i][0] -= 2;
                    } else {
                        panelPositions[i][0] += 2;
                    }
                    // All four panels move two pixels per update in lockstep, so arrival is judged
                    // on the last panel alone, once it has passed the slide centre by half a slide
                    // width.
                    if (i == 3 && (leftPressed && centerX - itemWidth >= panelPositions[i][0] || !leftPressed && centerX + itemWidth <= panelPositions[i][0])) {
                        panelsArrived = true;
                        needsRepaint = true;
                    }
                } else if (turnSwitching) {
                    // Walks the panels from index 3 down, and every branch breaks, so only the
                    // highest panel not yet done moves back per update.
                    if (!panelDone[3 - i]) {
                        if (!playerTurn) {
                            if (centerX - itemWidth >= panelPositions[3 - i][0]) {
                                turnSwitching = false;
                                playerTurn = true;
                                needsRepaint = true;
                                break;
                            }
                            panelPositions[3 - i][0] -= 2;
                            break;
                        }
                        if (centerX + itemWidth <= panelPositions[3 - i][0]) {
                            turnSwitching = false;
                            playerTurn = false;
                            needsRepaint = true;
                            break;
                        }
                        panelPositions[3 - i][0] += 2;
                        break;
                    }
                } else {
                    if (!revealRunning) {
                        revealRunning = true;
                        needsRepaint = true;
                    }
                    // Panel i uses window slideRanges[2i] to slideRanges[2i+1], so panel 3 uses
                    // 3..7 and panel 0 uses 18..22. A panel only advances once the panel above it
                    // is done, which makes panel 3 lead and panel 0 finish last.
                    if (panelFrames[i] >= slideRanges[i * 2] && panelFrames[i] < slideRanges[i * 2 + 1]) {
                        if (i < 3 && panelDone[i + 1] || i == 3) {
                            panelFrames[i]++;
                            slideSteps++;
                        }
                    } else if (!panelDone[i]) {
                        panelDone[i] = true;
                        finalPoints = i;
                        previousPanel = i - 1;
                        // Panel 0 finishing means every panel is done, so the reveal ends here and
                        // the game moves on.
                        if (i == 0) {
                            revealRunning = false;
                            showMessage(129, true, 0);
                            changeScreen(24, 12, -1);
                            Animator.stopChannel(0);
                            playSound(0, 15);
                            needsRedraw = true;
                        } else {
                            // Even and odd panels take opposite directions and flip with
                            // leftPressed, matching the way they entered above.
                            if (i % 2 == 0) {
                                if (!leftPressed) {
                                    playerTurn = false;
                                } else {
                                    playerTurn = true;
                                }
                            } else if (leftPressed) {
                                playerTurn = false;
                            } else {
                                playerTurn = true;
                            }
                            needsRepaint = true;
                            if (buzzedIn) {
                                buzzedIn = false;
                                GameCanvas.clearKeys();
                            }
                        }
                    }
                }
            }
            resetStateTimer();
            optionDirty = true;
            if (revealRunning && (!playerTurn || turnSwitching || !panelsArrived)) {
                setHintIndices(-1, 8);
            }
            return;
        }
    }

    // True for characters the entry cursor cannot stop on
    private static boolean isUnselectable(char c) {
        for (int i = 0; i < keyLetters.length; i++) {
            for (int j = 0; j < keyLetters[i].length; j++) {
                if (c == keyLetters[i][j]) {
                    return false;
                }
            }
        }
        for (int i = 0; i < accentChars.length; i++) {
            for (int j = 0; j < accentChars[i].length; j++) {
                if (c == accentChars[i][j]) {
                    return false;
                }
            }
        }
        if (c == ' ') {
            return false;
        }
        return true;
    }

    private static void moveCursorRight() {
        int found = 0;
        // The cursor stays put when nothing to its right is selectable.
        int pos = caretIndex;
        while (pos < guessText.length() - 1) {
            if (!isUnselectable(guessText.charAt(++pos))) {
                found = 1;
                break;
            }
        }
        if (found != 0) {
            caretIndex = pos;
        }
    }

    private static void moveCursorLeft() {
        int found = 0;
        // The cursor stays put when nothing to its left is selectable.
        int pos = caretIndex;
        while (pos > 0) {
            if (!isUnselectable(guessText.charAt(--pos))) {
                found = 1;
                break;
            }
        }
        if (found != 0) {
            caretIndex = pos;
        }
    }

    // Returns the selected key letter, or its accented form if that is what the text holds at the cursor
    private static char currentKeyChar() {
        // tapKey must be at least 6, since key rows start at tapKey 6.
        char c = keyLetters[tapKey - 6][tapLetterIndex];
        for (int i = 0; i < accentBase.length; i++) {
            if (c == accentBase[i]) {
                char charAt = finalAnswer.charAt(caretIndex);
                for (int j = 0; j < accentChars[i].length; j++) {
                    if (accentChars[i][j] == charAt) {
                        return accentChars[i][j];
                    }
                }
            }
        }
        return c;
    }

    private static int winningScore() {
        // Level 3 uses 21 questions; every other level uses 12.
        if (matchLevel == 3) {
            return 21;
        }
        return 12;
    }

    private static void selectLevel() {
        if (gameOver) {
            // Practice mode picks level 0 or 1 at random instead of following the ladder.
            matchLevel = randomInt(2, -1);
            return;
        }
        matchLevel = playerCurLevel;
    }

    // Wraps the text in colour markup when that is enabled
    private static String highlightForDialog(String text) {
        if (Settings.colorTags) {
            // The text becomes "\2" + text + "\1".
            text = new StringBuffer().append("\\2").append(text).append("\\").append(1).toString();
        }
        return text;
    }

    // Separates the last three digits of large amounts
    private static String formatAmount(int amount) {
        String text = new StringBuffer().append("").append(amount).toString();
        if (amount < 10000) {
            return text;
        }
        // 12500 becomes "12_500" and 1250000 becomes "1250_000"; amounts below 10000 are
        // unchanged.
        return text.substring(0, text.length() - 3).concat("_").concat(text.substring(text.length() - 3, text.length()));
    }

    // Swaps the gendered word pairs when neither the given contestant nor the tie-break pair is male
    private static String adjustGender(String text, int slot) {
        // In phase 3 the swap also needs both tie-break contestants at index 0 and 1 to be
        // non-male.
        if (!genderMale[slot] && (currentPhase != 3 || !genderMale[activeSlots[0]] && !genderMale[activeSlots[1]])) {
            // Walks 16 text pairs; ids i+111 and i+112 run from 197/198 up to 227/228.
            for (int i = 86; i < 117; i += 2) {
                if (text.indexOf(localizeText(i + 111)) != -1) {
                    text = replaceFirst(text, localizeText(i + 111), localizeText(i + 111 + 1));
                }
            }
            return text;
        }
        return text;
    }

    private static void updateHostMessage() {
        dialogLineIndex = 0;
        hostMessage = adjustGender(hostMessage, activePlayer);
        String name = "";
        // In phase 37 the name is every other contestant, joined with " & ".
        if (currentPhase == 37) {
            int joined = 0;
            for (int i = 0; i < activeSlots.length; i++) {
                if (activeSlots[i] != activePlayer) {
                    if (joined > 0) {
                        name = new StringBuffer().append(name).append(" & ").toString();
                    }
                    name = new StringBuffer().append(name).append(answerLabels[activeSlots[i]]).toString();
                    joined++;
                }
            }
        } else {
            // A custom name is used only outside practice mode and when it is not empty.
            name = playerName.length() != 0 && !gameOver ? playerName : answerLabels[activePlayer];
        }
        // '*' (42) is replaced by the name, '#' (35) and '$' (36) by phase-specific values.
        if (hostMessage.indexOf(42) != -1) {
            replaceInMessage("*", highlightForDialog(name));
        }
        if (currentPhase == 1) {
            if (hostMessage.indexOf(35) != -1) {
                replaceInMessage("#", new StringBuffer().append("").append(highlightForDialog(choiceLabels[selectedRow])).toString());
            }
            if (hostMessage.indexOf(36) != -1) {
                replaceInMessage("$", highlightForDialog(new StringBuffer().append("").append(matchLevel).toString()));
            }
        }
        if (currentPhase == 21 && hostMessage.indexOf(35) != -1) {
            replaceInMessage("#", highlightForDialog(formatPercent(playerCurLevel + 1)));
        }
        if ((currentPhase == 22 || currentPhase == 25) && hostMessage.indexOf(36) != -1) {
            replaceInMessage("$", highlightForDialog(formatAmount(currentPrize())));
        }
        if (currentPhase == 29 && hostMessage.indexOf(35) != -1) {
            replaceInMessage("#", highlightForDialog(answerLabels[qualifiers[0] != activePlayer ? qualifiers[0] : qualifiers[1]]));
        }
        if (currentPhase == 22 && hostMessage.indexOf(35) != -1) {
            replaceInMessage("#", highlightForDialog(localizeText(54 + playerCurLevel)));
        }
        if (currentPhase == 24 && hostMessage.indexOf(35) != -1) {
            replaceInMessage("#", highlightForDialog(localizeText(54 + playerCurLevel)));
        }
        new StringBuffer().append("currentHostMsg::").append(hostMessage);
        dialogRenderer.setLineSpacing(dialogFont);
        dialogRenderer.measureText(hostMessage);
        // Wrap width is the dialog frame less 6, and in phase 21 also less the width of the extra
        // icon.
        int lineWidth = sprites[44].getFrameWidth(1) - 6;
        if (currentPhase == 21) {
            lineWidth -= sprites[45].getFrameWidth(0);
        }
        short[] lines;
        // The wrapped result must fit the 100-entry buffer, or arraycopy throws
        // IndexOutOfBoundsException. Its first entry is read as the line count.
        System.arraycopy(lines = dialogRenderer.wrapText(hostMessage, lineWidth), 0, dialogChars, 0, lines.length);
        dialogLineCount = dialogChars[0];
        new StringBuffer().append("update dialog text calledmaxNoLines::").append(dialogLineCount).append(":nextDialogueLineIndex")
                .append(dialogLineIndex).append("MaxNoOfDialogLines::").append(5);
        resetTiming();
        dialogUpdated = true;
    }

    // Shows the next five dialog lines; returns true when the dialog has no more pages
    private static boolean nextDialogPage() {
        // Pages are five lines apart, so 12 lines show from lines 0, 5 and 10.
        if (dialogLineCount > dialogLineIndex + 5) {
            dialogLineIndex += 5;
            new StringBuffer().append("update dialog text calledmaxNoLines::").append(dialogLineCount)
                    .append(":nextDialogueLineIndex").append(dialogLineIndex).append("MaxNoOfDialogLines::").append(5);
            resetTiming();
            dialogUpdated = true;
            return false;
        }
        new StringBuffer().append("update dialog text calledmaxNoLines::").append(dialogLineCount).append(":nextDialogueLineIndex")
                .append(dialogLineIndex).append("MaxNoOfDialogLines::").append(5);
        return true;
    }

    private static void tickTimers(boolean bonus) {
        long now = currentTime;
        new StringBuffer().append("freez_timer::").append(frozen);
        // lastTimerTick moves on even while frozen, so time spent frozen is never counted after
        // the timer resumes. A clock that went backwards clamps the seconds to 0.
        if (!frozen) {
            if (bonus) {
                roundClock = (roundClockMs += now - lastTimerTick) / 1000L < 0L ? 0L : roundClockMs / 1000L;
            } else {
                questionElapsedSec = (questionElapsedMs += now - lastTimerTick) / 1000L < 0L ? 0L : questionElapsedMs / 1000L;
                updateTimerDisplay();
            }
        }
        lastTimerTick = now;
        lastClock = now;
        if (currentPhase == 10) {
            bonusTimeSnapshot = roundClock;
        }
    }

    private static void resetTimers(int mode) {
        // Modes 1 and 3 clear the question timer and mode 2 clears the bonus timer. Every mode
        // restarts the tick baseline, so the next update counts from now.
        if (mode != 1 && mode != 3) {
            if (mode == 2 || mode == 3) {
                roundClockMs = 0L;
                roundClock = 0L;
            }
        } else {
            questionElapsedMs = 0L;
            questionElapsedSec = 0L;
        }
        lastTimerTick = currentTime;
    }

    private static void updateHintTimer() {
        hintNow = currentTime;
        // Same rule as the main timers: the baseline advances while frozen, so paused time is
        // dropped.
        if (!hintTimerFrozen) {
            hintClock = (hintElapsedMs += hintNow - hintLastTick) / 1000L < 0L ? 0L : hintElapsedMs / 1000L;
            updateTimerDisplay();
        }
        hintLastTick = hintNow;
    }

    // Every frame that shows a timer draws it anew from these seconds (drawScreen), so a new
    // second needs nothing more here.
    private static void updateTimerDisplay() {
    }

    private static void nextQuestion() {
        jumpToQuestion(questionIndex + 1);
    }

    private static void jumpToQuestion(int index) {
        // A negative index wraps to the last question and one past the end wraps to 0, so stepping
        // backwards or forwards cycles.
        if (index < 0) {
            index = correctChoices.length - 1;
        }
        questionIndex = index;
        needsRedraw = true;
        questionTimer = 0L;
        selectedRow = 0;
        buzzedPlayer = -1;
        if (questionIndex >= correctChoices.length) {
            questionIndex = 0;
        }
        correctValue = correctChoices[questionIndex];
        new StringBuffer().append("------rightOption:").append(correctValue);
        if (currentRound != 1 && currentRound != 3) {
            if (currentRound == 2) {
                // In round 2 each question occupies five entries, so question 3 starts at offset
                // 15.
                cursorRow = questionIndex * 5;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                blocked[i] = false;
            }
            cursorRow = toOffset(questionIndex);
            if (currentRound == 1) {
                updateQuestionPoints(currentRound, playerTotal - qualifiedCount);
                debugLevel++;
                saveProgress();
            }
        }
        showMessage(118, true, 0);
        resetTimers(1);
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                flags[i] = 0;
            }
        }
        changeScreen(24, 6, -1);
        resetTiming();
        questionChanged = true;
        renderTitle();
        // Left frozen after loading; the reset above only zeroes the elapsed time.
        frozen = true;
        seedRandoms();
    }

    // Non-negative random value below bound, from the shared generator or from the numbered one
    private static int randomInt(int bound, int generator) {
        // bound must be positive; the result lies in 0 to bound - 1. Generator -1 selects the
        // shared generator.
        if (generator == -1) {
            return Math.abs(random.nextInt()) % bound;
        }
        return Math.abs(randomGenerators[generator].nextInt()) % bound;
    }

    private static int index;
    private static int counter = 0;
    private static boolean active = true;
    private static int status;
    private static int countBack;
    private static String content;
    private static StringBuffer replaceBuffer;
    private static int tick;
    private static int delay;
    private static int step;
    private static int debugTime;
    private byte[] fontCharMap;
    private static int[] fontColors;
    private static int[][] aiAnswerRates = {new int[]{1, 2, 3}, new int[]{5, 7, 10}, new int[]{30, 45, 50}, new int[]{40, 60, 75}};
    private static int[][] aiCorrectRates = {new int[]{20, 20, 30}, new int[]{40, 50, 50}, new int[]{45, 65, 75}, new int[]{50, 80, 90}};
    private static int[] themeScoreOdds0 = {15, 10, 5};
    private static int[] themeScoreOdds1 = {60, 35, 15};
    private static int[] themeScoreOdds2 = {85, 80, 30};
    private static int[] themeScoreOdds3 = {95, 90, 65};
    private static int[] themeScoreOdds4 = {100, 100, 100};
    private static Random[] randomGenerators;
    private static int qsIndex;
    private static int minFill;
    private static short[] round1QuestionOrder = new short[140];

    /**
     * Every call reseeds all generators from the clock, so one time value fixes all four
     * sequences.
     */
    private static void seedRandoms() {
        if (randomGenerators == null) {
            randomGenerators = new Random[4];
            for (int i = 0; i < 4; i++) {
                randomGenerators[i] = new Random();
            }
        }
        // each generator is seeded from the previous one
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                randomGenerators[i].setSeed(System.currentTimeMillis());
            } else {
                randomGenerators[i].setSeed(randomGenerators[i - 1].nextInt());
            }
        }
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * questionPoints climbs to 3, then resets from playersLeft; qualifiedCount 1 or 2 raises it to at least 2
     * or 3.
     */
    private static void updateQuestionPoints(int round, int playersLeft) {
        if (round == 1) {
            if (questionPoints < 3) {
                questionPoints++;
            } else if (4 == playersLeft) {
                questionPoints = 1;
            } else if (3 == playersLeft) {
                questionPoints = 2;
            } else if (2 == playersLeft) {
                questionPoints = 3;
            }
            if (qualifiedCount == 1 && questionPoints < 2) {
                questionPoints = 2;
                return;
            }
            if (qualifiedCount == 2 && questionPoints < 3) {
                questionPoints = 3;
            }
        }
    }

    /**
     * Returns -1 for no hit, 1 for a right answer and 2 for a wrong one; round 2 returns 0 to 4
     * from cumulative thresholds instead.
     */
    private static int aiScore(int playerSlot, int round, long dt) {
        int levelIndex = aiLevels[playerSlot];
        int rateScale = 1;
        int rangeShift = 0;
        int limit1;
        int limit2;
        int limit3;
        // Round 4 doubles the time limits, and from match level 2 it draws from 200 instead of 100,
        // which halves every rate.
        if (round == 4) {
            limit1 = 6;
            limit2 = 12;
            limit3 = 18;
            if (matchLevel >= 2) {
                rangeShift = 1;
            }
        } else {
            limit1 = 3;
            limit2 = 6;
            limit3 = 9;
            // Rates in rounds 1 and 3 double when flags[0] is 2.
            if ((round == 1 || round == 3) && flags[0] == 2) {
                rateScale = 2;
            }
        }
        if (round != 1 && round != 3 && round != 4) {
            if (round == 2) {
                // The odds tables are cumulative per level; themeScoreOdds4 is 100, so any draw under
                // 100 returns by the last test.
                int prob = randomInt(100, playerSlot);
                if (prob < themeScoreOdds0[levelIndex]) {
                    return 0;
                }
                if (prob < themeScoreOdds1[levelIndex]) {
                    return 1;
                }
                if (prob < themeScoreOdds2[levelIndex]) {
                    return 2;
                }
                if (prob < themeScoreOdds3[levelIndex]) {
                    return 3;
                }
                if (prob < themeScoreOdds4[levelIndex]) {
                    return 4;
                }
            }
        } else {
            // slower answers move to higher rate rows
            int delayRow;
            // For example, dt 5 in round 1 at level 2 picks row 1: a 10 hit rate, then a 50 chance
            // that the hit is right.
            if (dt <= limit1) {
                delayRow = 0;
            } else if (dt <= limit2) {
                delayRow = 1;
            } else if (dt <= limit3) {
                delayRow = 2;
            } else {
                delayRow = 3;
            }
            int prob = randomInt(100 << rangeShift, playerSlot);
            new StringBuffer().append("player ").append(playerSlot).append(" prob:").append(prob).append(" rate:")
                    .append(aiAnswerRates[delayRow][levelIndex] * rateScale);
            if (prob <= aiAnswerRates[delayRow][levelIndex] * rateScale) {
                int rightWrong = randomInt(100 << rangeShift, playerSlot);
                new StringBuffer().append("player ").append(playerSlot).append(" rightWrong:").append(rightWrong).append(" rate:")
                        .append(aiCorrectRates[delayRow][levelIndex] * rateScale);
                return rightWrong <= aiCorrectRates[delayRow][levelIndex] * rateScale ? 1 : 2;
            }
        }
        return -1;
    }

    /**
     * Each question takes five text entries; round 2 also skips 60 entries per set, so question 3
     * in set 2 starts at 15 + 120 = 135.
     */
    private static int toOffset(int questionNumber) {
        if (currentRound == 1) {
            return questionNumber * 5;
        }
        if (currentRound == 2) {
            return questionNumber * 5 + categoryThemes[categoryIndex] * 12 * 5;
        }
        if (currentRound == 3) {
            return questionNumber * 5;
        }
        return questionNumber * 5;
    }

    private static void shuffleLabels(int start, int length) {
        for (int i = start; i < start + 4; i++) {
            int swapMax = start + randomInt(4, -1);
            String temp = labels[i];
            labels[i] = labels[swapMax];
            labels[swapMax] = temp;
        }
    }

    // strips the '*' marker from correct answers and records their positions
    private static void stripMarkedLabels(int start, int length) {
        for (int i = start; i < start + 4; i++) {
            if (labels[i] != null && labels[i].indexOf('*') != -1) {
                labels[i] = labels[i].substring(labels[i].indexOf('*') + 1);
                correctChoices[lineCount++] = i - start;
            }
        }
    }

    private static void assignLabels(int count, int length, int base) {
        byte[] tl_r = new byte[count];
        qsIndex = 0;
        for (int i = 0; i < count; i++) {
            int r;
            // tl_r keeps a question from being drawn twice; count must be above zero for the draw
            // to end.
            for (r = randomInt(count, -1); tl_r[r] == 1; r = randomInt(count, -1)) {
            }
            // Round 1 and debugMode keep questions in order, though a random draw is still made
            // first.
            if (currentRound == 1 || debugMode) {
                r = i;
            }
            tl_r[r] = 1;
            int offset;
            if (currentRound == 1) {
                int off;
                // Wraps at 140, the length of the question table.
                if ((off = playerQuesNumberRound1 + r) >= 140) {
                    off %= 140;
                }
                offset = toOffset(round1QuestionOrder[off]);
            } else {
                offset = toOffset(r) + base;
            }
            // Only one wrap is applied, so offsets must stay below 1400.
            if (offset >= 700) {
                offset -= 700;
            }
            // a question and its four answers
            for (int j = 0; j <= 4; j++) {
                labels[qsIndex++] = localizeText(offset++);
            }
        }
    }

    private static void aiTick(long dt) {
        int dalv = 0;
        int pot;
        // Stops at the first player whose aiScore gives a hit; in rounds 1 and 3 players with flags
        // set or answerState other than -1 are skipped.
        for (pot = 1; pot < playerTotal
                && ((currentRound == 1 || currentRound == 3) && (flags[pot] != 0 || answerState[pot] != -1)
                || (dalv = aiScore(activeSlots[pot], currentRound, dt)) == -1); pot++) {
        }
        if (debugMode && aborted) {
            dalv = -1;
        }
        // With no hit, pot falls back to the last player.
        if (pot >= playerTotal) {
            pot = playerTotal - 1;
        }
        // Round 4 only records whether a hit was right.
        if (currentRound == 4) {
            if (dalv != -1) {
                buzzedIn = true;
                answeredRight = dalv == 1;
            }
            return;
        }
        int ok = 0;
        int lvlpot = 0;
        if (currentRound == 1) {
            ok = 9;
            lvlpot = 4;
        } else if (currentRound == 3) {
            ok = 2;
            lvlpot = 4;
            // In round 3, once countBack is at least 1, any hit or a wait of 15 or more counts as
            // right.
            if ((dalv != -1 || dt >= 15L) && countBack >= 1) {
                dalv = 1;
            }
        }
        if (dalv != -1 && flags[pot] == 0 && scores[pot] < ok) {
            triggerBuzzer(pot);
            flags[pot] = 1;
            resetTimers(2);
        }
        if (dalv == 1) {
            selectedRow = correctValue;
            answeredRight = true;
            return;
        }
        if (dalv == 2) {
            // Needs some index under lvlpot that is neither correctValue nor blocked, or this loop
            // never ends.
            selectedRow = randomInt(lvlpot, -1);
            while (correctValue == selectedRow || blocked[selectedRow]) {
                selectedRow = randomInt(lvlpot, -1);
            }
            answeredRight = false;
            return;
        }
    }

    private static boolean isQualified(int count, int slot) {
        for (int i = 0; i < count; i++) {
            if (qualifiers[i] == activeSlots[slot]) {
                return true;
            }
        }
        return false;
    }

    private static void skipAiTurns() {
        // Entries below qualifiedCount are kept; each new entry is an activeSlots value not yet in the
        // array.
        for (int i = qualifiedCount; i < qualifiers.length; i++) {
            int r;
            for (r = randomInt(playerTotal, -1); isQualified(i, r); r = randomInt(playerTotal, -1)) {
            }
            qualifiers[i] = activeSlots[r];
            scores[r] = 9;
            answerState[r] = 1;
        }
        for (int i = 0; i < playerTotal; i++) {
            if (answerState[i] != 1) {
                // Needs score below 9 for every player not chosen above.
                scores[i] += randomInt(9 - scores[i], -1);
            }
        }
    }

    private static void assignCodes(int from, int to) {
        for (int i = from; i < to; i++) {
            int r;
            // Gives each slot a distinct code from 0 to 3, so more than four unused codes are
            // needed for the loop to end.
            for (r = randomInt(4, -1); avatarTaken[r] == 1; r = randomInt(4, -1)) {
            }
            avatarTaken[r] = 1;
            activeSlots[i] = r;
        }
    }

    // next free slot from the given one, searching up or down
    private static int findOption(int slot, boolean forward) {
        if (slot < 4 && slot >= 0) {
            while (blocked[slot]) {
                if (forward) {
                    slot++;
                    if (slot >= 4) {
                        return -1;
                    }
                } else {
                    slot--;
                    if (slot < 0) {
                        return -1;
                    }
                }
            }
            return slot;
        }
        return -1;
    }

    private static void incrementStreak() {
        countBack++;
        // debugTime grows by 1, 2, 3 and so on, so three calls add 6.
        debugTime += countBack;
    }

    private static String formatPercent(int quarters) {
        if (quarters < minFill) {
            quarters = minFill;
        }
        // Counted in quarters: 3 gives "75%".
        return new StringBuffer().append("").append((quarters * 100) / 4).append("%").toString();
    }

    private static void replaceInMessage(String oldStr, String newStr) {
        hostMessage = replaceFirst(hostMessage, oldStr, newStr);
    }

    private static void replaceInStatus(String oldStr, String newStr) {
        statusText = replaceFirst(statusText, oldStr, newStr);
    }

    /**
     * Returns s itself when oldStr is absent; otherwise builds the result in the one shared
     * buffer.
     */
    private static String replaceFirst(String s, String oldStr, String newStr) {
        int pos = s.indexOf(oldStr);
        if (pos == -1) {
            return s;
        }
        if (replaceBuffer == null) {
            replaceBuffer = new StringBuffer();
        }
        if (replaceBuffer.length() > 0) {
            replaceBuffer.delete(0, replaceBuffer.length());
        }
        replaceBuffer.append(s);
        replaceBuffer.delete(pos, pos + oldStr.length());
        replaceBuffer.insert(pos, newStr);
        return replaceBuffer.toString();
    }

    private static void drawLabel(int frame, Sprite s, String text, int x, int y, int anchor) {
        s.setPalette(frame);
        s.drawString(GameCanvas.graphics, text, x, y, anchor);
    }

    private Sprite createFont(int bitmapIndex, boolean isFixed, boolean hasShadow, boolean hasBorder) {
        fontColors = new int[2];
        fontColors[0] = 16711680;
        fontColors[1] = 65280;
        Sprite bitmapFont = new Sprite();
        GameCanvas.selectResource("/1");
        // The bytes are read once per instance and kept for later fonts.
        if (this.fontCharMap == null) {
            this.fontCharMap = GameCanvas.resourceAt(0);
        }
        bitmapFont.loadSprite(GameCanvas.resourceAt(bitmapIndex), 0);
        GameCanvas.closeResource();
        bitmapFont.load(this.fontCharMap);
        return bitmapFont;
    }

    private static void loadTile(int slot, String resource, int id, boolean clear) {
        // A slot loads only once; later calls keep the first sprite whatever resource they name.
        if (sprites[slot] == null) {
            sprites[slot] = new Sprite();
            GameCanvas.selectResource(resource);
            sprites[slot].loadSprite(GameCanvas.resourceAt(id), 0);
            GameCanvas.closeResource();
            sprites[slot].setRegion(0, 0, -1, -1);
            sprites[slot].prepare();
        }
    }

    // Game screen: loads and releases sprites and text data stage by stage, and sets up each round mode.
    private static int tickCount = 0;
    private static int[] aiLevels;
    private static int rightEdge;
    private static int rowGap;
    private static int listTop;
    private static int[] categoryThemes;
    private static int listStartY;
    private static int itemStep;
    private static int pendingCount;
    private static String[] hints;
    private static String[] menuHelpTexts;
    private static boolean answerChosen = false;
    private static boolean cleared = false;
    private static boolean isShowingHelp = false;
    private static String dataFile = null;
    private static int levelChoice;
    private static int[] difficultyLayouts0 = {0, 0, 1};
    private static int[] difficultyLayouts1 = {0, 1, 2};
    private static int[] difficultyLayouts2 = {1, 2, 2};
    private static int labelCursor;
    private static int categoryIndex;
    private static String[] spacedSymbols = {" ;", " !", " ?", " :"};
    private static String[] underscoredSymbols = {"_;", "_!", "_?", "_:"};
    private static short[] themeSetOrder = new short[4];
    private static short[] finalQuestionOrder = new short[48];

    // Runs one loading/releasing step and returns the number of the next step.
    private int advanceStage(int stage) {
	Animator.stopSound();
	switch (stage) {
	case 0:
	    // Stage 0 falls through into stage 1 after being renumbered, so both return 2 and stage 1
	    // does not run twice.
	    stage = 1;
	case 1:
	    // font and hudFont share one renderer; stage 2 clears both but leaves fontLarge, which
	    // only stage 16 releases.
	    font = hudFont = createFont(1, true, true, true);
	    fontLarge = createFont(2, true, true, true);
	    bigFont = createFont(3, true, true, true);
	    if (font == null) {
	    }
	    break;
	case 2:
	    font = null;
	    hudFont = null;
	    bigFont = null;
	    break;
	case 3:
	    loadTile(10, "/3", 6, true);
	    loadTile(11, "/3", 7, true);
	    loadTile(14, "/3", 10, true);
	    break;
	case 4:
	    loadTile(1, "/3", 1, true);
	    loadTile(20, "/3", 15, true);
	    break;
	case 5:
	    loadTile(40, "/3", 31, true);
	    loadTile(41, "/3", 32, true);
	    loadTile(45, "/3", 36, true);
	    break;
	case 6:
	    loadTile(46, "/3", 37, true);
	    loadTile(51, "/3", 40, true);
	    // Centres a block (pointX * 4 + 21) wide: "+" binds before ">>". With screen width 240 and
	    // pointX 10: 120 - (61 >> 1) = 90.
	    frameCounter = (GameCanvas.screenWidth() >> 1) - ((sprites[20].getFrameWidth(0) << 2) + 21 >> 1);
	    highlightBox = new Animator();
	    highlightBox.setSprite(sprites[20]);
	    highlightBox.setPosition(frameCounter, 32);
	    highlightBox.setAnimation(0, -1);
	    break;
	case 7:
	    highlightBox = null;
	    leftPanel = null;
	    footerSprite = null;
	    if (GameCanvas.gameState == 17) {
		sprites[14] = null;
		sprites[1] = null;
	    }
	    sprites[20] = null;
	    sprites[40] = null;
	    sprites[11] = null;
	    sprites[41] = null;
	    sprites[45] = null;
	    sprites[46] = null;
	    sprites[51] = null;
	    break;
	case 8:
	    GameCanvas.loadResource(dataFile, 0, 1);
	    break;
	case 9:
	    // Tile i + 2 goes into sprite slot i + 2 for slot ids 0..3; stages 10, 16 and 27 use the
	    // same mapping.
	    for (int i = 0; i < 4; i++) {
		loadTile(i + 2, "/3", i + 2, true);
	    }
	    break;
	case 10:
	    for (int i = 0; i < 4; i++) {
		boolean used = false;
		if (activeSlots != null) {
		    for (int j = 0; j < activeSlots.length; j++) {
			if (i == activeSlots[j]) {
			    used = true;
			}
		    }
		}
		// Slot sprites 2..5 are kept only for ids in activeSlots. The second sprite set (25..28)
		// is also dropped in mode 1, which stage 27 never loads for other players.
		if (!used) {
		    sprites[i + 2] = null;
		}
		if (!used || currentRound == 1) {
		    sprites[i + 25] = null;
		}
	    }
	    break;
	case 11:
	    labels = null;
	    choiceLabels = null;
	    categoryLabels = null;
	    menuHelpTexts = null;
	    hints = null;
	    menuIcons = null;
	    answerTexts = null;
	    wrongGuesses = null;
	    blocked = null;
	    correctChoices = null;
	    categoryThemes = null;
	    choiceIds = null;
	    blockedSlots = null;
	    categoryCorrectChoices = null;
	    GameCanvas.clearCache();
	    break;
	case 12:
	    if (currentRound == 1) {
		loadTile(38, "/3", 29, true);
	    }
	    break;
	case 13:
	    sprites[38] = null;
	    break;
	case 14:
	    loadTile(44, "/3", 34, true);
	    loadTile(21, "/3", 16, true);
	    if (currentRound == 1) {
		loadTile(22, "/3", 17, true);
	    } else if (currentRound == 2) {
		loadTile(23, "/3", 18, true);
	    } else if (currentRound == 4) {
		loadTile(24, "/3", 19, true);
	    }
	    break;
	case 15:
	    sprites[24] = null;
	    sprites[22] = null;
	    sprites[23] = null;
	    break;
	case 16:
	    if (cleared || isShowingHelp) {
		answerAnim = null;
		cursorSprite = null;
		hudSprite = null;
		bodySprite = null;
		cursorPanel = null;
		hintPanel = null;
		introPanel = null;
		answerPanels = null;
		// The help screen keeps the shared HUD sprites; only a cleared round frees them as well.
		if (!isShowingHelp) {
		    fontLarge = null;
		    hudSprite = null;
		    sprites[34] = null;
		    sprites[33] = null;
		    sprites[38] = null;
		    sprites[15] = null;
		    sprites[17] = null;
		    sprites[22] = null;
		    sprites[21] = null;
		    sprites[42] = null;
		    sprites[47] = null;
		    sprites[49] = null;
		    sprites[13] = null;
		}
		sprites[19] = null;
		sprites[18] = null;
		sprites[23] = null;
		sprites[24] = null;
		sprites[36] = null;
		sprites[37] = null;
		sprites[43] = null;
		dialogRenderer = null;
	    } else if (currentRound == 2) {
		answerPanels = null;
		confirmPanel = null;
		bubbleAnim = null;
		answerAnim = null;
		sprites[1] = null;
		sprites[35] = null;
		sprites[42] = null;
		sprites[15] = null;
	    } else if (currentRound == 4 && !cheatArmed) {
		answerPanels = null;
		answerAnim = null;
		sprites[18] = null;
		sprites[39] = null;
		sprites[19] = null;
		if (activeSlots != null) {
		    for (int i = 0; i < activeSlots.length; i++) {
			sprites[2 + activeSlots[i]] = null;
		    }
		}
	    } else {
		answerPanels = null;
		answerAnim = null;
		sprites[37] = null;
	    }
	    break;
	case 17:
	    if (currentRound == 1) {
		loadTile(33, "/3", 24, true);
	    } else if (currentRound == 2) {
		loadTile(33, "/3", 24, true);
		loadTile(43, "/3", 33, true);
	    } else if (currentRound == 4) {
		loadTile(36, "/3", 27, true);
	    }
	    break;
	case 18:
	    if (currentRound == 1 || cheatArmed) {
		sprites[36] = null;
	    } else if (currentRound == 4) {
		sprites[33] = null;
		sprites[43] = null;
	    }
	    break;
	case 19:
	    loadTile(34, "/3", 25, true);
	    bubbleAnim = new Animator();
	    break;
	case 20:
	    sprites[34] = null;
	    break;
	case 23:
	    if (currentRound == 1) {
		int count = 0;
		int size = 0;
		int seed = 0;
		if (currentRound == 1) {
		    // Wraps the round counter into 0..139. Each question spans 5 texts, so round 150
		    // becomes 10 and starts at text 50; 175 labels hold 35 such groups.
		    if (playerQuesNumberRound1 >= 140) {
			playerQuesNumberRound1 %= 140;
		    }
		    size = 175;
		    count = playerQuesNumberRound1 * 5;
		    seed = 35;
		}
		labels = new String[size];
		GameCanvas.loadResource(dataFile, 2);
		assignLabels(seed, 4, count);
		correctChoices = new int[seed];
		lineCount = 0;
		// Each 5-text group is a lead text and 4 choices from i to i + 3; only the choices are
		// shuffled. debugMode keeps the loaded order but still runs stripMarkedLabels.
		for (int i = 1; i < size; i += 5) {
		    if (!debugMode) {
			shuffleLabels(i, 4);
		    }
		    stripMarkedLabels(i, 4);
		}
		questionIndex = 0;
		correctValue = correctChoices[questionIndex];
		cursorRow = toOffset(questionIndex);
		blocked = new boolean[4];
	    } else if (currentRound == 2) {
		// Wraps into 0..3, the valid range of the 4-entry themeSetOrder.
		if (playerQuesNumberRound2 >= 4) {
		    playerQuesNumberRound2 %= 4;
		}
		levelChoice = playerQuesNumberRound2;
		categoryThemes = new int[4];
		choiceLabels = new String[4];
		choiceIds = new int[3];
		blockedSlots = new boolean[4];
		int count = 4;
		byte[] n = new byte[count];
		// Draws distinct values 0..3 by redrawing taken ones, one per slot before the one holding
		// activePlayer; choiceIds has room for 3.
		for (int i = 0; activeSlots[i] != activePlayer; i++) {
		    int m = 4;
		    int num = randomInt(m, -1);
		    while (n[num] == 1) {
			num = randomInt(m, -1);
		    }
		    choiceIds[i] = num;
		    n[num] = 1;
		}
		categoryLabels = new String[4][60];
		categoryCorrectChoices = new int[4][12];
		GameCanvas.loadResource(dataFile, 4);
		int m = 4;
		byte[] numArr = new byte[4];
		// categoryIndex counts the 4 choice labels here and is then reused as the page number below.
		categoryIndex = 0;
		int num1;
		for (int i1 = 0; i1 < 4; i1++) {
		    int n5 = 4;
		    for (num1 = randomInt(n5, -1); numArr[num1] == 1; num1 = randomInt(n5, -1)) {
		    }
		    if (debugMode) num1 = i1;
		    numArr[num1] = 1;
		    categoryThemes[categoryIndex] = num1;
		    // themeSetOrder picks a block of 4 texts: entry 2 and num1 1 give text 9.
		    choiceLabels[categoryIndex++] = localizeText(num1 + (themeSetOrder[playerQuesNumberRound2] << 2));
		}
		GameCanvas.loadResource(dataFile, 5 + themeSetOrder[playerQuesNumberRound2]);
		for (num1 = 0; num1 < 4; num1++) {
		    // Fresh labels and correctChoices arrays per page, because categoryLabels and categoryCorrectChoices keep
		    // the references; reusing them would make all 4 pages the same.
		    labels = new String[60];
		    categoryIndex = num1;
		    byte[] used = new byte[12];
		    labelCursor = 0;
		    // Lays out the 12 questions of a page in random order (original order in debugMode), 5
		    // consecutive texts each, filling all 60 labels.
		    for (int i3 = 0; i3 < 12; i3++) {
			int num5 = 12;
			int slot = randomInt(num5, -1);
			while (used[slot] == 1) {
			    slot = randomInt(num5, -1);
			}
			if (debugMode) slot = i3;
			int a1 = toOffset(slot);
			for (int i5 = 0; i5 <= 4; i5++) {
			    labels[labelCursor++] = localizeText(a1++);
			}
			used[slot] = 1;
		    }
		    correctChoices = new int[12];
		    lineCount = 0;
		    for (int i = 1; i < 60; i += 5) {
			if (!debugMode) {
			    shuffleLabels(i, 4);
			}
			stripMarkedLabels(i, 4);
		    }
		    categoryLabels[num1] = labels;
		    categoryCorrectChoices[num1] = correctChoices;
		}
		questionIndex = 0;
		cursorRow = 0;
	    } else if (currentRound == 3) {
		labels = new String[20];
		// levelChoice is only set by the mode 2 branch, so mode 3 reads the data set chosen in an
		// earlier mode 2 round.
		GameCanvas.loadResource(dataFile, 5 + levelChoice);
		assignLabels(4, 4, 240);
		correctChoices = new int[4];
		lineCount = 0;
		for (int i = 1; i < 20; i += 5) {
		    if (!debugMode) {
			shuffleLabels(i, 4);
		    }
		    stripMarkedLabels(i, 4);
		}
		questionIndex = 0;
		correctValue = correctChoices[questionIndex];
		cursorRow = toOffset(questionIndex);
		blocked = new boolean[4];
	    } else if (currentRound == 4) {
		// Wraps into 0..47, the range of the 48-entry finalQuestionOrder.
		if (playerQuesNumberRound3 >= 48) {
		    playerQuesNumberRound3 %= 48;
		}
		hints = new String[24];
		menuHelpTexts = new String[24];
		menuIcons = new String[24];
		answerTexts = new String[24];
		wrongGuesses = new String[24][2];
		GameCanvas.loadResource(dataFile, 9);
		int round1 = playerQuesNumberRound3;
		int size = 24;
		labelCursor = 0;
		for (int i = 0; i < 24; i++) {
		    int n1;
		    // Takes 24 consecutive finalQuestionOrder entries, wrapping past 47: start 40 reads 40..47
		    // then 0..15.
		    if ((n1 = i + round1) >= 48) {
			n1 %= 48;
		    }
		    short s1 = finalQuestionOrder[n1];
		    // Each level entry owns 6 texts: entry 3 uses texts 18..23.
		    menuHelpTexts[i] = localizeText(s1 * 6);
		    hints[i] = localizeText(s1 * 6 + 1);
		    menuIcons[i] = localizeText(s1 * 6 + 2);
		    answerTexts[i] = localizeText(s1 * 6 + 3);
		    for (int j = 0; j < 2; j++) {
			wrongGuesses[i][j] = localizeText(s1 * 6 + 4 + j);
		    }
		}
		questionIndex = 0;
	    }
	    // Runs for every mode after the mode-specific text loading.
	    GameCanvas.loadResource(dataFile, 0, 3);
	    break;
	case 24:
	    if (currentRound == 1) {
		loadTile(35, "/3", 26, true);
	    }
	    loadTile(12, "/3", 8, true);
	    loadTile(13, "/3", 9, true);
	    break;
	case 25:
	    sprites[35] = null;
	    sprites[12] = null;
	    break;
	case 26:
	    dialogRenderer = createFont(4, true, true, true);
	    break;
	case 27:
	    if (currentRound == 1 || currentRound == 2) {
		for (int i = 0; i < activeSlots.length; i++) {
		    loadTile(2 + activeSlots[i], "/3", 2 + activeSlots[i], true);
		}
		loadTile(25 + activePlayer, "/3", 20 + activePlayer, true);
	    } else if (currentRound == 4) {
		for (int i = 0; i < activeSlots.length; i++) {
		    loadTile(25 + activeSlots[i], "/3", 20 + activeSlots[i], true);
		}
	    }
	    break;
	case 28:
	    loadTile(17, "/3", 12, true);
	    if (currentRound == 1 || currentRound == 4) {
		loadTile(15, "/3", 11, true);
	    } else if (currentRound == 2) {
		loadTile(19, "/3", 14, true);
	    }
	    break;
	case 29:
	    loadTile(49, "/3", 39, true);
	    loadTile(47, "/3", 38, true);
	    if (currentRound == 1) {
		loadTile(1, "/3", 1, true);
	    } else if (currentRound == 2) {
		loadTile(39, "/3", 30, true);
		loadTile(18, "/3", 13, true);
	    } else if (currentRound == 4) {
		loadTile(37, "/3", 28, true);
	    }
	    break;
	case 30:
	    hostPage = 1;
	    if (bodySprite == null) {
		bodySprite = new Animator();
	    }
	    if (cursorPanel == null) {
		cursorPanel = new Animator();
	    }
	    if (answerAnim == null) {
		answerAnim = new Animator();
	    }
	    if (hintPanel == null) {
		hintPanel = new Animator();
		hintPanel.setSprite(sprites[17]);
	    }
	    if (introPanel == null) {
		introPanel = new Animator();
	    }
	    if (cursorSprite == null) {
		cursorSprite = new Animator();
	    }
	    gapY = sprites[17].getFrameWidth(12) - sprites[13].getFrameWidth(4) - 3;
	    dialogTop = sprites[17].getFrameHeight(49);
	    bottomMargin = sprites[17].getFrameHeight(54);
	    cornerPanelWidth = sprites[13].getFrameWidth(4);
	    buttonY2 = sprites[13].getFrameHeight(4);
	    bottomPad = sprites[17].getFrameWidth(4) - 6;
	    bottomLine = sprites[17].getFrameHeight(4);
	    rowHeight = sprites[17].getFrameWidth(12);
	    colWidth = sprites[17].getFrameHeight(12);
	    if (sprites[49] != null) {
		hintButtonWidth = sprites[49].getFrameWidth(0);
		columnWidth = sprites[49].getFrameHeight(0);
	    }
	    questionPoints = 1;
	    new StringBuffer().append("------initNpcDifficult:").append(matchLevel).append("------");
	    aiLevels = new int[4];
	    int[] layout;
	    // matchLevel of 3 and up gives {1, 2, 2}, 1..2 gives {0, 1, 2}, otherwise {0, 0, 1}.
	    if (matchLevel >= 3) {
		layout = difficultyLayouts2;
	    } else if (matchLevel >= 1) {
		layout = difficultyLayouts1;
	    } else {
		layout = difficultyLayouts0;
	    }
	    int[] taken = new int[layout.length];
	    // Seeding from currentTime makes the draw repeat for the same stored time.
	    random.setSeed(currentTime);
	    // Each player other than activePlayer gets a different layout position, so at most 3
	    // others can be served before the redraw loop has no free position left. aiLevels is
	    // indexed by slot id 0..3.
	    for (int i = 0; i < activeSlots.length; i++) {
		if (activeSlots[i] == activePlayer) {
		    continue;
		}
		int length = layout.length;
		int slot = randomInt(length, -1);
		while (taken[slot] == 1) {
		    slot = randomInt(layout.length, -1);
		}
		aiLevels[activeSlots[i]] = layout[slot];
		taken[slot] = 1;
	    }
	    if (currentRound == 1) {
		playerTotal = 4;
		cellWidth = sprites[1].getFrameWidth(0);
		rightEdge = sprites[1].getFrameHeight(0);
		// Centres 4 columns of width cellWidth. Width 240 and cellWidth 40 give boardLeft 40 and panel
		// centres 60, 100, 140, 180.
		boardLeft = (GameCanvas.screenWidth() >> 1) - playerTotal / 2 * cellWidth;
		qualifiers = new int[3];
		answerState = new int[playerTotal];
		// Every answer starts at -1 before any player answers.
		for (int i2 = 0; i2 < answerState.length; i2++) {
		    answerState[i2] = -1;
		}
		flags = new byte[playerTotal];
		answerPanels = new Animator[playerTotal];
		for (int i = 0; i < playerTotal; i++) {
		    answerPanels[i] = new Animator();
		    answerPanels[i].setSprite(sprites[2 + activeSlots[i]]);
		    answerPanels[i].setPosition(boardLeft + (cellWidth >> 1) + i * cellWidth, GameCanvas.screenHeight() - rightEdge);
		}
		confirmPanel = new Animator();
		answerChosen = false;
		paused = false;
		debugLevel = 0;
		correctCount = 0;
		buzzedPlayer = -1;
	    } else if (currentRound == 2) {
		playerTotal = 3;
		slotSpacing = sprites[18].getFrameWidth(4) + 4;
		rowGap = sprites[18].getFrameHeight(4);
		sprites[18].getFrameWidth(0);
		canvasHalfH = sprites[18].getFrameHeight(0);
		canvasHalfW = sprites[18].getFrameWidth(2);
		levelMarkHeight = sprites[19].getFrameHeight(1);
		frameCount = sprites[19].getFrameWidth(0);
		frameRate = sprites[19].getFrameHeight(0);
		textLeftX = sprites[39].getFrameWidth(0);
		textTop = 3 + canvasHalfH + colWidth + (GameCanvas.screenHeight() - (3 + canvasHalfH + colWidth) - bottomLine >> 1) - 4;
		rowsTop = 3 + canvasHalfH + colWidth + (GameCanvas.screenHeight() - (3 + canvasHalfH + colWidth) - 4 * colWidth >> 1) - 4;
		// listTop is assigned inside the expression; footerTop lies 3 rows below it.
		footerTop = (listTop = 3 + canvasHalfH) + 3 * colWidth;
		// Centre of the first of 3 columns: width 240 and cell 60 give (240 - 180) / 2 + 30 = 60,
		// then 120 and 180.
		columnOrigin = (GameCanvas.screenWidth() - slotSpacing * playerTotal >> 1) + (slotSpacing >> 1);
		dirty = true;
		animTick = 0;
		qualifiers = new int[2];
		turnIndex = 0;
		bestTurnScore = 0;
		lastAiScore = -1;
		answerPanels = new Animator[playerTotal];
		for (int i6 = 0; i6 < playerTotal; i6++) {
		    answerPanels[i6] = new Animator();
		    answerPanels[i6].setSprite(sprites[2 + activeSlots[i6]]);
		    answerPanels[i6].setPosition(columnOrigin + i6 * slotSpacing, GameCanvas.screenHeight() - rowGap);
		}
		panelSoundPending = true;
	    } else if (currentRound == 4) {
		playerTotal = 2;
		// Mode 4 replaces the bottomPad and bottomLine read from point 4 above with point 32.
		bottomPad = sprites[17].getFrameWidth(32) - 6;
		bottomLine = sprites[17].getFrameHeight(32);
		itemWidth = sprites[37].getFrameWidth(2);
		optionHeight = sprites[37].getFrameHeight(2);
		centerX = GameCanvas.screenWidth() >> 1;
		centerX -= itemWidth >> 1;
		itemStep = sprites[37].getFrameWidth(2) / 6;
		charSpacing = answerBoxHeight = sprites[37].getFrameWidth(26);
		answerBarHeight = sprites[37].getFrameHeight(26);
		listStartY = sprites[37].getFrameHeight(23);
		sprites[37].getFrameWidth(23);
		scoreBoxHeight = sprites[37].getFrameHeight(25);
		// Splits the distance between points 25 and 24 into 5 steps: 100 - 50 gives 10.
		scoreTextOffset = (sprites[37].getFrameHeight(24) - scoreBoxHeight) / 5;
		bottomLine = GameCanvas.screenHeight() - 64;
		qualifiers = new int[1];
		turnIndex = 0;
		cheatArmed = false;
	    }
	    // Sized 4, 3 or 2 by mode; mode 3 keeps whatever playerTotal an earlier round set.
	    scores = new int[playerTotal];
	    qualifiedCount = 0;
	    pausedNs = 0L;
	    seedRandoms();
	    setHintIndices(-1, 8);
	    break;
	case 31:
	    loadTile(41, "/3", 32, true);
	    loadTile(45, "/3", 36, true);
	    loadTile(46, "/3", 37, true);
	    loadTile(51, "/3", 40, true);
	    cursorPanel = new Animator();
	    cursorPanel.setSprite(sprites[41]);
	    cursorPanel.setAnimation(0, 1);
	    cursorPanel.setPosition(GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight());
	    break;
	case 32:
	    answerPanels = null;
	    cursorPanel = null;
	    sprites[41] = null;
	    sprites[45] = null;
	    sprites[46] = null;
	    sprites[51] = null;
	    break;
	default:
	    break;
	}
	return stage + 1;
    }

    /**
     * Replaces every spaced form such as " ?" with its underscore form "_?", one at a time until
     * none is left. "Yes ?" becomes "Yes_?". The loop ends because a replacement never creates a
     * new spaced form. spacedSymbols and underscoredSymbols are matched by index and must stay the same
     * length.
     */
    static String localizeText(int index) {
	String text = GameCanvas.getText(index);
	for (int i = 0; i < spacedSymbols.length; i++) {
	    while (text.indexOf(spacedSymbols[i]) != -1) {
		text = replaceFirst(text, spacedSymbols[i], underscoredSymbols[i]);
	    }
	}
	return text;
    }

    private static int frameInterval;

    private static int previousState;

    private static byte[] soundLoadFlags = new byte[24];

    private static int lastSentAction;

    /**
     * With params == -1 this switches display and game state directly. Otherwise it opens the
     * prompt screen (gameState 1), remembers the current display in previousState, and keeps
     * nextState in stateAfterLoad instead of applying it.
     */
    private static void changeScreen(int nextState, int targetState, int params) {
        needsRedraw = true;
        loadStepIndex = 0;
        if (params == -1) {
            if (nextState != -1) {
                GameCanvas.gameState = nextState;
            }
            if (targetState != -1) {
                currentPhase = targetState;
                // Only a direct switch to state 6 keeps lastSentAction. Every other target, and
                // every prompt switch, clears it to -1.
                if (targetState != 6) {
                    lastSentAction = -1;
                }
            }
        } else {
            loadScriptIndex = params;
            previousState = GameCanvas.gameState;
            GameCanvas.gameState = 1;
            if (nextState != -1) {
                stateAfterLoad = nextState;
            }
            if (targetState != -1) {
                currentPhase = targetState;
                lastSentAction = -1;
            }
            initPrompt();
        }
    }

    private void loadResources() {

        GameCanvas.openArchive("/0");

        Animator.initSounds(24);
        for (int i = 0; i < 24; i++) {
            if (i >= 0) {
                soundLoadFlags[i] = 1;
            }
            if (soundLoadFlags[i] != 0) {

                // A failed sound is caught, so the remaining indices still load.
                try {
                    Animator.loadSound("/2", i);
                } catch (Exception e) {
                    new StringBuffer().append("EXCEPTION WHEN LOADING SOUND INDEX = ").append(i).append(" ").append(e.toString());

                }
            }

            // finishSoundLoading runs once, after the last of the 24 indices has been tried.
            if (i == 23) {
                GameCanvas.finishSoundLoading();
            }
        }
        GameCanvas.closeArchive("");


        dataFile = new StringBuffer().append("/").append(GameCanvas.getConfigString(2)).toString();
        GameCanvas.loadResource(dataFile, 10);

        for (int i = 0; i < 16; i++) {
            avatarLabels[i] = localizeText(i);
        }

        // Restore saved progress, or start fresh with a new seed
        byte[] localDataByte;
        // The record must be exactly 35 bytes. Byte 0 is the name length, 1-4 the name, 5 the
        // avatar, 6-9 gold, 10-14 single bytes, 15-30 four ints (seed and three question counts),
        // and 31-34 flags. Any other length is treated as no save.
        if ((localDataByte = GameCanvas.readRecord("QPUC")) != null && localDataByte.length == 35) {
            byte nameLen;
            // hasName is set only for a non-empty name. A zero length still yields an empty
            // playerName.
            if ((nameLen = GameCanvas.readByte(localDataByte, 0)) > 0) {
                hasName = true;
            }
            playerName = new String(localDataByte, 1, nameLen);
            selectedAvatar = GameCanvas.readByte(localDataByte, 5);
            playerGold = GameCanvas.readInt(localDataByte, 6);
            playerBestRecord = GameCanvas.readByte(localDataByte, 10);
            playerMaxLevel = GameCanvas.readByte(localDataByte, 11);
            playerStartLevel = GameCanvas.readByte(localDataByte, 12);
            playerCurLevel = GameCanvas.readByte(localDataByte, 13);
            playerCurRound = GameCanvas.readByte(localDataByte, 14);
            playerSeed = GameCanvas.readInt(localDataByte, 15);
            playerQuesNumberRound1 = GameCanvas.readInt(localDataByte, 19);
            playerQuesNumberRound2 = GameCanvas.readInt(localDataByte, 23);
            playerQuesNumberRound3 = GameCanvas.readInt(localDataByte, 27);
            playerIsPlaying = GameCanvas.readByte(localDataByte, 31) == 1;
            round1TutorialDisplayed = GameCanvas.readByte(localDataByte, 32) == 1;
            round2TutorialDisplayed = GameCanvas.readByte(localDataByte, 33) == 1;
            round3TutorialDisplayed = GameCanvas.readByte(localDataByte, 34) == 1;

            new StringBuffer().append("name:[").append(playerName).append("]");
            new StringBuffer().append("selectAvatar:").append(selectedAvatar);
            new StringBuffer().append("playerGold:").append(playerGold);
            new StringBuffer().append("playerBestRecord:").append(playerBestRecord);
            new StringBuffer().append("playerMaxLevel:").append(playerMaxLevel);
            new StringBuffer().append("playerStartLevel:").append(playerStartLevel);
            new StringBuffer().append("playerCurLevel:").append(playerCurLevel);
            new StringBuffer().append("playerCurRound:").append(playerCurRound == 1 ? "ROUND_1" : playerCurRound == 2 ? "ROUND_2" : "ROUND_3");
            new StringBuffer().append("playerSeed:").append(playerSeed);
            new StringBuffer().append("playerQuesNumberRound1:").append(playerQuesNumberRound1);
            new StringBuffer().append("playerQuesNumberRound2:").append(playerQuesNumberRound2);
            new StringBuffer().append("playerQuesNumberRound3:").append(playerQuesNumberRound3);
            new StringBuffer().append("playerIsPlaying:").append(playerIsPlaying);
            new StringBuffer().append("round1TutorialDisplayed:").append(round1TutorialDisplayed);
            new StringBuffer().append("round2TutorialDisplayed:").append(round2TutorialDisplayed);
            new StringBuffer().append("round3TutorialDisplayed:").append(round3TutorialDisplayed);
        } else {
            // The cast keeps only the low 32 bits of the clock.
            playerSeed = (int) System.currentTimeMillis();


            resetData();

        }


        // All three arrays take the same seed. Because the seed is saved in the record, a restored
        // session passes the same seed as the one that wrote it.
        shuffleIndices(playerSeed, round1QuestionOrder);
        shuffleIndices(playerSeed, themeSetOrder);
        shuffleIndices(playerSeed, finalQuestionOrder);


    }

  private static boolean animateOut = true;

  private static String loadingLabel;

  private static int logoImage;


  private static int loadStep;

  private static String confirmedText;

  private static boolean inputActive;

  private static long inputStartNs;

  private static int lastInputKey;

  private static char lastChar;

  private static int charRepeat;


  private static int[] startMenuItemIds = {81, 13, 32, 27, 37};

  private static int mainMenuTop = 0;

  private static boolean isPanelOpen = false;

  private static boolean optionsDown = true;

  private static boolean isHelpOpen = false;

  private static int characterIndex;

  private static int cardOffset;

  private static int cardTick;

  private static int[] levelOffsets = {28, 13, 32, 34, 37};

  private static boolean fullLayout;

  private static int stateAfterLoad;

  private static boolean resourcesPending;

  private static boolean hasName;

  final void runFrame() {
    // Several screens narrow the clip, so each frame starts again from the full screen.
    GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    // The clock stands still while interrupted and on the pause and help screens
    if (GameCanvas.gameState != 26 && GameCanvas.gameState != 28 && GameCanvas.gameState != 20
            && GameCanvas.gameState != 22) {
      currentTime += GameCanvas.isInterrupted ? 0L : GameCanvas.frameDelta;
    }

    //Input-----------------------------------------------------
    if ((lastAction = GameCanvas.pollKey()) >= 0) {
      // Digit keys feed the cheat code buffer
      if (lastAction >= 6 && lastAction <= 15) {
        // Digit keys arrive as actions 6 to 15 and stand for digits 0 to 9. The modulo keeps only
        // the last six digits. For example, 393939 followed by digit 7 becomes 939397, so a code
        // can be typed again without clearing.
        cheatBuffer = (cheatBuffer * 10 + lastAction - 6) % 1000000;
      }
      if (lastAction == 16) {
        // Action 16 submits the buffer. A code clears the buffer only when it takes effect, so
        // 1973 and 393939 do nothing outside debug mode and leave the digits in place.
        switch (cheatBuffer) {
          case 1973:
            if (debugMode) {
              playerGold += 1000;
              cheatBuffer = 0;
              needsRedraw = true;
            }
            break;
          case 393939:
            if (debugMode) {
              aborted = !aborted;
              cheatBuffer = 0;
              needsRedraw = true;
              new StringBuffer().append("-----------------CheatMode checkQuestionMode:").append(aborted)
                      .append("!-----------------");
            }
            break;
          case 797979: {
            // Turning debug mode off also switches off the question overlay, so that overlay never
            // shows without debug mode.
            if (!(debugMode = !debugMode)) {
              aborted = false;
            }
            cheatBuffer = 0;
            needsRedraw = true;
            new StringBuffer().append("-----------------CheatMode actived:").append(debugMode)
                    .append("!-----------------");
            break;
          }
          default:
            break;
        }
      }
    }

    // An interruption during play, while hint slot 8 is showing, opens the pause menu. Any
    // interruption forces a full redraw.
    if (GameCanvas.isInterrupted) {
      if (GameCanvas.gameState == 24
              && (Settings.isTouch && rightSoftkey == 8 || !Settings.isTouch && leftSoftkey == 8)) {
        changeScreen(26, -1, -1);
        openPauseMenu();
      }
      needsRedraw = true;
    }

    tick();

    //Output-----------------------------------------------------
    switch (GameCanvas.gameState) {
      case -2:
        Animator.stopSound();
        GameCanvas.exitGame();
        break;

      case 0:
        if (sprites == null) {
          // The array is created once and survives returns to state 0. Slots up to 52 are used.
          sprites = new Sprite[53];
        }
        changeScreen(2, -1, -1);
        initPrompt();
        break;

      case 1:
        // At most one opcode of the script runs per frame, so the progress display is redrawn
        // between loading steps.
        if (loadStepIndex < loadScripts[loadScriptIndex].length) {
          loadStep = loadScripts[loadScriptIndex][loadStepIndex];
          advanceStage(loadStep);
          loadStepIndex++;
        }

        GameCanvas.setDrawColor(0);
        GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        renderProgress();

        // Opcode 33 marks the end of the loading script
        if (loadStep == 33) {
          saveProgress();
          new StringBuffer().append("LoadState.LOAD_UNLOAD_FINISH s_game_state:").append(GameCanvas.gameState)
                  .append(" curr_gameplay_substate:").append(currentPhase);
          GameCanvas.onLoadFinished();
          // After loading, the game moves to the state held in stateAfterLoad. The checks below act on
          // that new state and on currentPhase.
          GameCanvas.gameState = stateAfterLoad;
          needsRedraw = true;
          isShowingHelp = false;
          cleared = false;
          if (cursorSprite == null) {
            cursorSprite = new Animator();
          }
          // Each target state restarts its own playback before leaving the loader.
          if (GameCanvas.gameState == 12) {
            resetPanels();
            playSound(0, 5);
            break;
          }
          if (GameCanvas.gameState == 8) {
            playSound(0, 5);
            break;
          }
          if (GameCanvas.gameState == 24) {
            if (currentPhase == 0) {
              Animator.setMediaTime(0, 0L);
              playSound(0, 5);
              playSound(0, 7);

              cursorSprite.setSprite(sprites[38]);
              cursorSprite.setPosition(GameCanvas.screenWidth() / 2, GameCanvas.screenHeight() / 2);
              cursorSprite.setAnimation(0, 1);
              if (cursorPanel == null) {
                cursorPanel = new Animator();
              }
              cursorPanel.setSprite(sprites[17]);
              cursorPanel.setPosition(GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 26);
              cursorPanel.setAnimation(15, 1);
              if (bodySprite == null) {
                bodySprite = new Animator();
              }
              break;
            }
            if (currentPhase == 2) {
              setupChoices();
              if (currentRound == 2) {
                Animator.setMediaTime(0, 0L);
                playSound(0, 2);
                break;
              }
              if (currentRound == 4) {
                playSound(0, 1);
              }
              break;
            }
            if (currentRound == 4 && currentPhase == 38) {
              cheatArmed = false;
              break;
            }
            if (currentPhase == 5) {
              showMessage(-1, true, 0);
              showIntro();
              break;
            }
            if (currentRound == 4 && currentPhase == 30) {
              resetRound();
              showMessage(162, true, 0);
              break;
            }
            if (currentRound == 2 && currentPhase == 26) {
              showMessage(-1, false, 0);
            }
          }
        }
        break;

      case 2: {
        if (resourcesPending) {
          resourcesPending = false;
          loadResources();
        }
        // The logo is loaded and drawn first, and resourcesPending defers loadResources to the next
        // frame. This puts the logo on screen before the heavy load starts.
        if (sprites[0] == null) {
          loadTile(0, "/3", 0, true);
          needsRedraw = true;

          nextFrameTime = currentTime + 2000L;
          loadStep = 0;
          resourcesPending = true;
        }
        if (needsRedraw) {
          GameCanvas.setDrawColor(0);
          GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          sprites[0].drawRun(GameCanvas.graphics, 0,
                  GameCanvas.screenWidth() / 2 - sprites[0].getFrameWidth(0) / 2,
                  GameCanvas.screenHeight() / 2 - sprites[0].getFrameHeight(0) / 2, 0);
          needsRedraw = false;
        }

        loadScriptIndex = 0;
        if (loadStepIndex < loadScripts[loadScriptIndex].length) {
          loadStep = loadScripts[loadScriptIndex][loadStepIndex];
          advanceStage(loadStep);
          loadStepIndex++;
        }

        renderProgress();

        // The splash is left only when its script has finished and at least 2000 units of
        // currentTime have passed since the logo appeared. Since the clock stands still on the
        // excluded screens and while interrupted, these waits stretch with it.
        if (loadStep == 33 && currentTime > nextFrameTime) {
          changeScreen(3, -1, -1);
          nextFrameTime = currentTime + 2000L;
        }
        new StringBuffer().append("loadingPhase::").append(loadStep);
        break;
      }

      case 3:
        if (needsRedraw) {
          GameCanvas.setDrawColor(-1);
          GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          sprites[0].drawRun(GameCanvas.graphics, 2,
                  GameCanvas.screenWidth() / 2,
                  GameCanvas.screenHeight() / 2, 0);
          needsRedraw = false;
        }
        if (currentTime > nextFrameTime) {
          changeScreen(4, -1, -1);
          nextFrameTime = currentTime + 2000L;
        }
        break;

      case 4:
        if (needsRedraw) {
          GameCanvas.setDrawColor(-1);
          GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          sprites[0].drawRun(GameCanvas.graphics, 1,
                  GameCanvas.screenWidth() / 2,
                  GameCanvas.screenHeight() / 2, 0);
          needsRedraw = false;
        }
        if (currentTime > nextFrameTime) {
          changeScreen(5, -1, -1);
          nextFrameTime = currentTime + 2000L;
        }
        break;

      case 5:
        if (needsRedraw) {
          GameCanvas.setDrawColor(0);
          GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          font.setPalette(3);
          short[] strings = font.wrapText(localizeText(26), GameCanvas.screenWidth() - 6);
          font.drawWrapped(
                  GameCanvas.graphics, localizeText(26), strings,
                  GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1,
                  0, 10, 3);

          needsRedraw = false;
        }
        if (currentTime > nextFrameTime) {
          // The logo sprite is released before sprite 52 is loaded for the next screen.
          sprites[0] = null;
          loadTile(52, "/3", 35, true);
          changeScreen(6, -1, -1);
        }
        break;

      case 6:
        if (needsRedraw) {
          GameCanvas.graphics.setColor(0);
          GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          int L;
          int R;
          // active picks which frames of sprite 52 appear highlighted. Menu item 1 toggles the
          // same flag to start or stop playback, so the choice made here carries into the menu,
          // and an interruption resets it to off.
          if (active) {
            L = 0;
            R = 3;
          } else {
            L = 1;
            R = 2;
          }
          drawLabel(3, font, localizeText(12), GameCanvas.screenWidth() >> 1,
                  GameCanvas.screenHeight() >> 1, 3);
          sprites[52].drawRun(GameCanvas.graphics, L, 37, GameCanvas.screenHeight() >> 1, 0);
          sprites[52].drawRun(GameCanvas.graphics, R, 139, GameCanvas.screenHeight() >> 1, 0);
          setHintIndices(1, -1);
          drawHints();
          needsRedraw = false;
        }

        if (GameCanvas.isInterrupted) {
          active = false;
          needsRedraw = true;
        }

        // Actions 18 and 5 confirm on every screen, 3 and 4 are left and right, 1 and 2 are up and
        // down, and 19 goes back.
        if ((lastAction = GameCanvas.pollKey()) != 18 && lastAction != 5) {
          if (lastAction != 3 && lastAction != 4) {
            break;
          }
          active = !active;
          needsRedraw = true;
          break;
        }
        sprites[52] = null;
        changeScreen(7, -1, -1);
        playSound(0, 5);
        break;

      case 7:
        if (needsRedraw) {
          GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          GameCanvas.setDrawColor(0);
          GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          needsRedraw = false;
        } else {
          // Between full redraws only the strip holding the prompt is repainted.
          GameCanvas.setClip(0, GameCanvas.screenHeight() - 26 - 1,
                  GameCanvas.screenWidth(), font.getGlyphHeight(0) + 3);
        }

        sprites[11].drawRun(GameCanvas.graphics, 1, GameCanvas.screenWidth() / 2,
                GameCanvas.screenHeight() / 2, 0);
        // The prompt is visible on 4 of every 10 frames. Four copies offset by one pixel in style
        // 3, under a centred copy in style 2, give it an outline.
        if (GameCanvas.tickCount % 10 > 5) {
          // Outlined, blinking prompt
          drawLabel(3, font, localizeText(21), GameCanvas.screenWidth() / 2 - 1,
                  GameCanvas.screenHeight() - 26, 17);
          drawLabel(3, font, localizeText(21), GameCanvas.screenWidth() / 2 + 1,
                  GameCanvas.screenHeight() - 26, 17);
          drawLabel(3, font, localizeText(21), GameCanvas.screenWidth() / 2,
                  GameCanvas.screenHeight() - 26 - 1, 17);
          drawLabel(3, font, localizeText(21), GameCanvas.screenWidth() / 2,
                  GameCanvas.screenHeight() - 26 + 1, 17);
          drawLabel(2, font, localizeText(21), GameCanvas.screenWidth() / 2,
                  GameCanvas.screenHeight() - 26, 17);
        }
        if (GameCanvas.pollKey() >= 0) {
          GameCanvas.loadResource(GameScreen.dataFile, 0, 1);
          loadingLabel = localizeText(20) + "...";

          changeScreen(8, -1, -1);
        }
        break;

      case 8:
        initMainMenu();
        changeScreen(9, -1, -1);
        break;

      case 9: {
        drawMainMenu();

        if ((lastAction = GameCanvas.pollKey()) >= 0) {

          if (lastAction == 18 || lastAction == 5) {
            playSound(0, -1);

            int selected;
            // highlightedItem runs from -1 to 4. Entry -1 sits above the list and leads to name
            // entry or to the mode menu, while 0 starts round 1 directly.
            if ((selected = highlightedItem) == 0) {
              Animator.stopSound();
              gameOver = true;
              changeScreen(24, 0, 2);
              currentRound = 1;
              assignPlayers(1);
              selectLevel();
            } else if (selected == -1) {
              gameOver = false;
              if (hasName) {
                changeScreen(11, -1, -1);
                resetPanels();
              } else {
                changeScreen(10, -1, -1);
                initTextEntry();
              }
              needsRedraw = true;
            } else if (selected == 1) {
              if (active = !active) {
                playSound(0, 5);
              } else {
                Animator.stopSound();
              }
            } else if (selected == 2) {
              changeScreen(20, -1, -1);
              characterIndex = 0;
            } else if (selected == 3) {
              changeScreen(21, -1, -1);
              cardOffset = 153;
              characterIndex = 0;
            } else if (selected == 4) {
              changeScreen(22, -1, -1);
              dialogChoice = 0;
            }
          }

          if (lastAction == 1) {

            // Five entries scroll in a three-row window, so menuDepth stays between 0 and 2.
            // animateOut and running decide whether the up and down arrows are drawn.
            if (highlightedItem < levelOffsets.length - 3 + 2 && menuDepth > 0) {
              menuDepth--;
            }

            if (highlightedItem > -1) {
              highlightedItem--;
              playSound(0, -1);
            } else {
              highlightedItem = -1;
            }
            if (highlightedItem > -1) {
              animateOut = true;
            } else {
              running = true;
              animateOut = false;
            }
            if (highlightedItem < levelOffsets.length - 1) {
              running = true;
            }

          } else if (lastAction == 2) {

            if (highlightedItem == levelOffsets.length - 1) {
              highlightedItem = levelOffsets.length - 1;
            } else {
              highlightedItem++;
              playSound(0, -1);
            }

            // Going down, the first two entries keep the window at the top. After that the window
            // follows until its last row reaches entry 4.
            if (highlightedItem > -1 && highlightedItem < 2) {
              menuDepth = 0;
            } else if (menuDepth + 3 != levelOffsets.length) {
              menuDepth++;
            }

            if (highlightedItem == levelOffsets.length - 1) {
              running = false;
            }

            if (highlightedItem > -1) {
              animateOut = true;
            }

          }
          needsRedraw = true;
          GameCanvas.clearKeys();
        }
        break;
      }

      case 10: {
        Graphics cGfx = GameCanvas.graphics;
        font.measureText(confirmedText);
        // measureText leaves the width in Sprite.maxLineWidth. The cursor underline is drawn right
        // after the confirmed letters, so measuring confirmedText rather than playerName places
        // it at the start of a pending letter.
        int maxX = Sprite.maxLineWidth - 1; // cursor offset behind the confirmed text
        int w = (GameCanvas.screenWidth() >> 1) - cursorHalfHeight;
        int h = (GameCanvas.screenHeight() >> 1) + 20 + (cursorWidth >> 1);

        if (needsRedraw) {
          sprites[11].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
          sprites[20].drawRun(cGfx, 8, GameCanvas.screenWidth() >> 1,
                  (GameCanvas.screenHeight() >> 1) + 20, 0);
          sprites[20].drawRun(cGfx, 10, GameCanvas.screenWidth() >> 1,
                  (GameCanvas.screenHeight() >> 1) + 20, 0);
          drawLabel(3, font, localizeText(39), GameCanvas.screenWidth() >> 1, 104, 3);
          drawLabel(3, font, localizeText(38), 42, 123, 3);
          short[] lines = font.wrapText(localizeText(42), GameCanvas.screenWidth() - 6);
          font.setPalette(2);
          font.drawWrapped(cGfx, localizeText(42), lines,
                  GameCanvas.screenWidth() >> 1, 179, 0,
                  lines[0],
                  3);
          needsRedraw = false;
        }
        sprites[20].drawRun(cGfx, 9, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) + 20, 0);
        drawLabel(0, font, playerName, w, h + 1, 36);
        if (playerName.length() < 4 && !inputActive && GameCanvas.tickCount % 4 <= 1) {
          cGfx.drawLine(w + maxX, h - 2, w + maxX + 7, h - 2);
          cGfx.drawLine(w + maxX, h - 1, w + maxX + 7, h - 1);
        }
        if (inputActive) {
          if (!needsRedraw) {
            GameCanvas.setClip((GameCanvas.screenWidth() >> 1) + (sprites[20].getFrameWidth(9) >> 1) + 4,
                    (GameCanvas.screenHeight() >> 1) - (sprites[20].getFrameHeight(12) >> 1) + 20,
                    sprites[20].getFrameWidth(12), sprites[20].getFrameHeight(12) + 1);
            sprites[20].drawRun(cGfx, 8, GameCanvas.screenWidth() >> 1,
                    (GameCanvas.screenHeight() >> 1) + 20, 0);
            GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
          }
          if (GameCanvas.tickCount % 4 <= 1) {
            sprites[20].drawRun(cGfx, 12, GameCanvas.screenWidth() >> 1,
                    (GameCanvas.screenHeight() >> 1) + 20, 0);
          }
        } else {
          sprites[20].drawRun(cGfx, 11, GameCanvas.screenWidth() >> 1,
                  (GameCanvas.screenHeight() >> 1) + 20, 0);
        }

        if (playerName.length() >= 1) {
          setHintIndices(1, 2);
        } else {
          setHintIndices(-1, 2);
        }
        drawHints();

        // A pending multi-tap letter is committed after a second without key presses
        if (lastChar != '\0' && currentTime - inputStartNs > 1000L && confirmedText.length() < 4) {
          confirmedText = playerName = confirmedText + lastChar;
          lastInputKey = -1;
          lastChar = '\0';
          charRepeat = 0;
        }
        // Actions 3 and 20 leave confirm focus and erase the last letter. While a multi-tap letter
        // is still pending, nothing is erased.
        if ((lastAction = GameCanvas.pollKey()) != 3 && lastAction != 20) {
          if (inputActive && (lastAction == 18 || lastAction == 5 || lastAction == 11)) {
            if (playerName.length() >= 1) {
              changeScreen(15, -1, -1);
              animTick = 0;
              playSound(0, -1);

              GameCanvas.resetKeyBindings();
            }
            break;
          }
          if (lastAction == 19) {
            changeScreen(8, -1, -1);
            resetTextEntry();
            GameCanvas.resetKeyBindings();
            break;
          }
          // Confirm, 5 or right moves focus onto the confirm button, but only with at least one
          // letter entered. A second confirm, 5 or 11 then accepts the name.
          if (!inputActive && playerName.length() >= 1
                  && (lastAction == 18 || lastAction == 5 || lastAction == 4)) {
            inputActive = true;
            break;
          }
          if (!inputActive) {
            lastAction = GameCanvas.pollKey();
            // Pressing a different digit key commits the pending letter first. The new key's
            // letter then starts over at its first choice.
            if (lastInputKey != lastAction && lastChar != '\0' && lastAction >= 6 && lastAction <= 15) {
              confirmedText = playerName = confirmedText + lastChar;
              charRepeat = 0;
            }
            // Limit to 4 chars
            if (confirmedText.length() >= 4) {
              lastInputKey = -1;
              lastChar = '\0';
              break;
            }

            if (lastAction >= 6 && lastAction <= 15) {
              inputStartNs = currentTime;
              // keyLetters is indexed by digit. Pressing the same key cycles through its letters;
              // with three letters on the key, charRepeat goes 0, 1, 2 and then wraps back to 0.
              int limit = keyLetters[lastAction - 6].length;
              if (lastInputKey == lastAction) {
                charRepeat++;
              } else {
                lastInputKey = lastAction;
              }
              //like T9, char wrap.
              if (charRepeat >= limit) {
                charRepeat = 0;
              }
              lastChar = keyLetters[lastAction - 6][charRepeat];
              playerName = confirmedText + lastChar;
            }
          }
          break;
        }
        inputActive = false;
        needsRedraw = true;
        if (playerName.length() > 0 && lastChar == '\0') {
          confirmedText = playerName = playerName.substring(0, playerName.length() - 1);
          lastInputKey = -1;
          lastChar = '\0';
          charRepeat = 0;
        }
        break;
      }

      case 11:
        paintLevelMenu(GameCanvas.graphics);
        if ((lastAction = GameCanvas.pollKey()) == 18 || lastAction == 5) {

          switch (frameDelay) {
            case 0:
              assignPlayers(playerCurRound);
              if (playerIsPlaying) {
                canContinue = true;
                changeScreen(12, -1, -1);
                break;
              }
              changeScreen(16, -1, -1);
              // A new game starts at the highest unlocked level, capped at 3.
              setCursor(true, playerMaxLevel >= 4 ? 3 : playerMaxLevel);
              break;

            case 1:
              playSound(0, -1);
              changeScreen(12, -1, -1);
              break;

            case 2:
              playSound(0, -1);
              frameTick = 0;
              // The level browser starts at entry 0. The right arrow shows only when more than one
              // level is unlocked, and the left arrow is hidden.
              running = playerMaxLevel > 1;
              animateOut = false;
              isLoading = false;
              isNewGame = false;

              leftPanel.setSprite(sprites[41]);
              leftPanel.setPosition(28, (GameCanvas.screenHeight() >> 1) + 15);
              leftPanel.setAnimation(2, 1);

              footerSprite.setSprite(sprites[41]);
              footerSprite.setPosition(GameCanvas.screenWidth() - 3 - 25, (GameCanvas.screenHeight() >> 1) + 15);
              footerSprite.setAnimation(3, 1);

              changeScreen(13, -1, -1);
              break;

            case 3:
              playSound(0, -1);
              changeScreen(14, -1, -1);
              dialogChoice = 0;
              break;

            default:
              break;
          }
          needsRedraw = true;
        }

        if (lastAction == 19) {
          changeScreen(8, -1, -1);
        }

        if (lastAction == 1) {

          if (frameDelay > 0) {
            frameDelay--;
            playSound(0, -1);
          } else {
            frameDelay = 0;
          }

          // isHelpOpen and menuActive mark whether the list can move further up or down. Both are
          // on for the middle items 1 and 2 of the four.
          if (frameDelay > 0 && frameDelay < levelIds.length - 1) {
            isHelpOpen = true;
            menuActive = true;
          } else {
            isHelpOpen = false;
          }
          needsRedraw = true;
          break;
        }
        if (lastAction == 2) {

          if (frameDelay == levelIds.length - 1) {
            menuActive = false;
            frameDelay = levelIds.length - 1;
          } else {
            isHelpOpen = true;
            frameDelay++;
            playSound(0, -1);
          }

          if (frameDelay > 0 && frameDelay < levelIds.length - 1) {
            isHelpOpen = true;
            menuActive = true;
          } else if (frameDelay == levelIds.length - 1) {
            menuActive = false;
          }
          needsRedraw = true;
        }
        break;

      case 12:
        paintOptions(GameCanvas.graphics);
        if (((lastAction = GameCanvas.pollKey()) == 18 || lastAction == 5) && canContinue) {
          setCursor(true, playerCurLevel);
          changeScreen(16, -1, -1);
        }

        // Leaving the options screen drops the continue flag, so the next stage pick counts as a
        // fresh start.
        if (lastAction == 19) {
          changeScreen(11, -1, -1);
          if (canContinue) {
            canContinue = false;
          }
        }
        break;

      case 13: {
        Graphics cGfx = GameCanvas.graphics;
        if (needsRedraw) {
          sprites[11].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);

          sprites[40].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, 1, 0);
          drawLabel(2, font, localizeText(50), GameCanvas.screenWidth() >> 1,
                  (sprites[40].getFrameHeight(0) >> 1) + 1, 3);
          sprites[51].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, 171, 0);
          String label;
          if (playerMaxLevel > 0) {
            sprites[41].drawRun(cGfx, frameTick, GameCanvas.screenWidth() >> 1,
                    (GameCanvas.screenHeight() >> 1) + 15 + (sprites[41].getFrameHeight(frameTick) >> 1), 0);
            label = localizeText(54 + frameTick);
          } else {
            label = localizeText(65);
          }
          font.setPalette(3);

          short[] label_max_width = font.wrapText(label, sprites[51].getFrameWidth(0) - 6);

          font.drawWrapped(cGfx, label, label_max_width,
                  GameCanvas.screenWidth() >> 1, 171, 0, label_max_width[0],
                  3);

          if (animateOut) { // left arrow
            sprites[41].drawAnimFrame(cGfx, 2, 0, 28, (GameCanvas.screenHeight() >> 1) + 15, 0);
          }
          if (running) { // right arrow
            sprites[41].drawAnimFrame(cGfx, 3, 0, GameCanvas.screenWidth() - 3 - 25,
                    (GameCanvas.screenHeight() >> 1) + 15, 0);
          }

          setHintIndices(-1, 2);
          drawHints();
          needsRedraw = false;
        }
        // Before each arrow animation frame, the background behind the arrow is restored through a
        // clip.
        if (isLoading) { //Activated when pressing left
          GameCanvas.setClip(3, (GameCanvas.screenHeight() >> 1) + 15 - 14, 51, 29);
          sprites[11].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
          GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

          leftPanel.update();
          leftPanel.play(1);
          // frameTick moves only after the arrow animation ends, and the arrow flags are updated
          // at the ends of the range 0 to playerMaxLevel - 1.
          if (leftPanel.isFinished()) {
            isLoading = false;
            frameTick--;
            needsRedraw = true;
            if (frameTick == 0) {
              animateOut = false;
            }
            if (frameTick < playerMaxLevel - 1) {
              running = true;
            }
          }
        }
        if (isNewGame) { //Activated when pressing right
          GameCanvas.setClip(GameCanvas.screenWidth() - 3 - 51,
                  (GameCanvas.screenHeight() >> 1) + 15 - 14, 51, 29);
          sprites[11].drawRun(cGfx, 0, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0);
          GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

          footerSprite.update();
          footerSprite.play(1);
          if (footerSprite.isFinished()) {
            isNewGame = false;
            frameTick++;
            needsRedraw = true;
            if (frameTick > 0) {
              animateOut = true;
            }
            if (frameTick == playerMaxLevel - 1) {
              running = false;
            }
          }
        }
        if ((lastAction = GameCanvas.pollKey()) == 19) {
          changeScreen(11, -1, -1);
          resetPanels();
          break;
        }
        // Left and right are ignored while either arrow is still animating, so a step can never be
        // skipped.
        if (lastAction == 3 && !isLoading && !isNewGame) {
          if (frameTick > 0) {
            playSound(0, -1);
            isLoading = true;
            leftPanel.setAnimation(2, 1);
          }
          break;
        }
        if (lastAction == 4 && !isLoading && !isNewGame && frameTick < playerMaxLevel - 1) {
          playSound(0, -1);
          isNewGame = true;
          footerSprite.setAnimation(3, 1);
        }
        break;
      }

      case 14:
        paintMenuPage(GameCanvas.graphics, 3);
        handleMenuInput(3);
        break;

      case 15:
        paintAvatarSelect(GameCanvas.graphics);
        // After a confirm, animTick counts down 12 frames before stage select opens. Input here is
        // ignored until then.
        if (animTick > 0 && --animTick <= 0) {
          changeScreen(16, -1, -1);
          assignPlayers(1);
          setCursor(false, 0);
        }
        if ((lastAction = GameCanvas.pollKey()) != 18 && lastAction != 5 || animTick != 0) {
          if (lastAction == 19) {
            changeScreen(10, -1, -1);
            initTextEntry();
            playSound(0, 5);
            break;
          }
          if (lastAction == 4 && animTick == 0) {
            if (selectedAvatar < 3) {
              selectedAvatar++;
              playSound(0, -1);
              needsRedraw = true;
            }
            break;
          }
          if (lastAction == 3 && animTick == 0) {
            if (selectedAvatar > 0) {
              selectedAvatar--;
              playSound(0, -1);
              needsRedraw = true;
            }
            break;
          }
          if (lastAction == 1 && animTick == 0) {
            if (selectedAvatar >= 4) {
              selectedAvatar -= 4;
              playSound(0, -1);
              needsRedraw = true;
            }
            break;
          }
          if (lastAction == 2 && animTick == 0 && selectedAvatar < 4 && selectedAvatar + 4 < 4) {
            selectedAvatar += 4;
            playSound(0, -1);
            needsRedraw = true;
          }
          break;
        }
        playSound(0, -1);
        // Confirm only arms the countdown; the screen change happens when it runs out.
        animTick = 12;
        break;

      case 16: {
        drawStageSelect();
        lastAction = GameCanvas.pollKey();
        if (debugMode && lastAction == 16) {
          // In debug mode only the last typed digit counts here: 1, 3, 7 or 9 set playerMaxLevel
          // to 0, 1, 2 or 3. Any other digit just clears the buffer.
          switch (cheatBuffer % 10) {
            case 1:
              playerMaxLevel = 0;
              break;
            case 3:
              playerMaxLevel = 1;
              break;
            case 7:
              playerMaxLevel = 2;
              break;
            case 9:
              playerMaxLevel = 3;
              break;
            default:
              break;
          }
          cheatBuffer = 0;
          needsRedraw = true;
          break;
        }
        // The highlighted slot maps to a level. Without fullLayout the levels start two higher, so
        // slot 1 means level 3, and the pick is accepted only if that level does not exceed
        // playerMaxLevel.
        int limit = fullLayout ? blinkCount : blinkCount + 2;
        if (lastAction != 18 && lastAction != 5 || limit > playerMaxLevel) {
          if (lastAction == 19) {
            // Back returns to whichever screen stage select was entered from: options, the mode
            // menu, or avatar selection.
            if (canContinue) {
              changeScreen(12, -1, -1);
              break;
            }
            if (hasName) {
              changeScreen(11, -1, -1);
              resetPanels();
              break;
            }
            changeScreen(15, -1, -1);
            animTick = 0;
            playSound(0, -1);
            break;
          }
          if (lastAction == 1 && !isLoading && !isNewGame && !canContinue) {
            if (blinkCount > 0) {
              playSound(0, -1);
              blinkCount--;
              needsRedraw = true;
            }
            break;
          }
          if (lastAction == 2 && !isLoading && !isNewGame && !canContinue && blinkCount < 3) {
            playSound(0, -1);
            blinkCount++;
            needsRedraw = true;
          }
          break;
        }
        playerCurLevel = limit;
        // A continued game keeps the start level it was first entered with. Only a fresh pick
        // records a new one.
        if (canContinue) {
          canContinue = false;
        } else {
          playerStartLevel = playerCurLevel;
        }
        playerIsPlaying = true;
        currentRound = playerCurRound;

        selectLevel();
        // Round 1 enters with 0 and every other round with 2.
        changeScreen(24, currentRound == 1 ? 0 : 2, 2);
        saveProgress();
        break;
      }

      case 17:
        if (loadingLabel == null) {
          loadingLabel = localizeText(20);
        }
        // Script 7 runs one opcode per frame, and opcode 33 saves and moves on to state 29.
        loadScriptIndex = 7;
        if (loadStepIndex < loadScripts[loadScriptIndex].length) {
          loadStep = loadScripts[loadScriptIndex][loadStepIndex];
          advanceStage(loadStep);
          loadStepIndex++;
        }

        if (loadStep == 33) {
          saveProgress();
          changeScreen(29, -1, -1);
        }
        break;

      case 20: {
        Graphics cGfx = GameCanvas.graphics;
        if (needsRedraw) {
          GameCanvas.setDrawColor(0);
          GameCanvas.fillArea(0, 0, Settings.screenWidth, Settings.screenHeight);
          drawLabel(0, font, localizeText(32), 88, 13, 3);
          String creditString = localizeText(107 + characterIndex);

          font.measureText(creditString);
          font.setLineSpacing(fontScale);
          short[] label_max_width = font.wrapText(creditString, 161);
          font.setPalette(3);
          font.drawWrapped(
                  cGfx, creditString,
                  label_max_width,
                  88, 102, 0, 20,
                  3);
          // The counter reads "n/4". Measuring it sets Sprite.maxLineWidth, which places the arrows
          // two text widths either side of the centre.
          String counter = "" + (characterIndex + 1) + "/" + (4);
          font.measureText(counter);
          drawLabel(3, font, counter, GameCanvas.screenWidth() >> 1, 185, 3);
          sprites[14].drawRun(cGfx, 17,
                  (GameCanvas.screenWidth() >> 1) - (Sprite.maxLineWidth << 1), 185, 0);
          sprites[14].drawRun(cGfx, 18,
                  (GameCanvas.screenWidth() >> 1) + (Sprite.maxLineWidth << 1), 185, 0);

          setHintIndices(-1, 2);
          drawHints();
          needsRedraw = false;
        }

        if ((lastAction = GameCanvas.pollKey()) == 3) {
          // Adding 4 before the modulo keeps the result non-negative, because Java's % keeps the
          // sign of the dividend. Going left from 0 gives (0 - 1 + 4) % 4 = 3.
          characterIndex = (characterIndex - 1 + (4)) % (4);
          needsRedraw = true;
          break;
        }
        if (lastAction == 4) {
          characterIndex = (characterIndex + 1) % (4);
          needsRedraw = true;
          break;
        }
        if (lastAction == 19) {
          // Help opened from the pause menu returns to it; otherwise it returns to the main menu.
          if (!isShowingHelp) {
            changeScreen(9, -1, -1);
            break;
          }
          changeScreen(26, -1, -1);
          GameCanvas.clearKeys();
        }
        break;
      }

      case 21: {
        Graphics cGfx = GameCanvas.graphics;
        GameCanvas.setDrawColor(0);
        GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        drawLabel(0, font, localizeText(34), 88, 13, 3);
        String aboutText;
        // '#' in the text is replaced by the application version
        if ((aboutText = localizeText(111 + characterIndex)).indexOf('#') != -1) {
          // The first '#' in the text is replaced by the MIDlet-Version property of the
          // application descriptor.
          aboutText = replaceFirst(aboutText, "#", GameCanvas.midlet.getAppProperty("MIDlet-Version"));
        }

        font.measureText(aboutText);
        font.setLineSpacing(fontScale);
        short[] label_maxCW = font.wrapText(aboutText, 161);

        font.setPalette(3);

        // The clip matches the 161-pixel wrap width and the 153-pixel scroll height, so the
        // scrolling text is cut off at the frame.
        cGfx.setClip(8, 26, 161, 153);
        font.drawWrapped(
                cGfx, aboutText,
                label_maxCW,
                88, 26 + cardOffset, 0, label_maxCW[0],
                17);

        cGfx.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

        // Pause while the text passes the middle, then keep scrolling
        if (26 + cardOffset + (Sprite.totalHeight >> 1) > 102
                && 26 + cardOffset + (Sprite.totalHeight >> 1) - 5 <= 102) {
          if (cardTick > 20) {
            cardOffset -= 5;
          }
        } else if (cardOffset + Sprite.totalHeight < 0) {
          cardOffset = 153;
          // Pages cycle over nine texts, from 111 to 119.
          if (++characterIndex == 9) {
            characterIndex = 0;
          }
          cardTick = 0;
        } else {
          cardTick = 0;
          cardOffset -= 5; //speed
        }
        setHintIndices(-1, 2);
        drawHints();
        cardTick++; //delay to the auto scroll, and between scrolls

        if ((lastAction = GameCanvas.pollKey()) == 19) {
          changeScreen(9, -1, -1);
        }
        break;
      }

      case 22:
        paintMenuPage(GameCanvas.graphics, 2);
        handleMenuInput(2);
        break;

      case 23:
        paintMenuPage(GameCanvas.graphics, 1);
        handleMenuInput(1);
        break;

      case 24:
        drawScreen();
        processInput();
        break;

      case 26:
        drawStartMenu(GameCanvas.graphics);
        if ((lastAction = GameCanvas.pollKey()) > -1) {
          needsRedraw = true;
        }
        if (lastAction != 18 && lastAction != 5) {
          if (lastAction == 19) {
            // Back acts as choosing entry 0 of the pause menu.
            mainMenuSelection = 0;
            updateMenuState();
            break;
          }
          if (lastAction == 1) {

            // Same scrolling rule as the main menu: five entries in a four-row window, so
            // mainMenuTop stays 0 or 1.
            if (mainMenuSelection < startMenuItemIds.length - 4 + 2 && mainMenuTop > 0) {
              mainMenuTop--;
            }
            if (mainMenuSelection > 0) {
              playSound(0, -1);
              mainMenuSelection--;
            } else {
              mainMenuSelection = 0;
            }

            if (mainMenuSelection > 0) {
              isPanelOpen = true;
            } else {
              isPanelOpen = false;
              optionsDown = true;
            }
            if (mainMenuSelection < startMenuItemIds.length - 1) {
              optionsDown = true;
            }
            break;
          }
          if (lastAction == 2) {

            if (mainMenuSelection == startMenuItemIds.length - 1) {
              mainMenuSelection = startMenuItemIds.length - 1;
            } else {
              playSound(0, -1);
              mainMenuSelection++;
            }
            if (mainMenuSelection > 0 && mainMenuSelection < 3) {
              mainMenuTop = 0;
            } else if (mainMenuTop + 4 != startMenuItemIds.length) {
              mainMenuTop++;
            }

            if (mainMenuSelection == startMenuItemIds.length - 1) {
              optionsDown = false;
              isPanelOpen = true;
            } else {
              optionsDown = true;
            }
            if (mainMenuSelection > 0) {
              isPanelOpen = true;
            }
          }
          break;
        }
        updateMenuState();
        break;

      case 28:
        paintMenuPage(GameCanvas.graphics, 0);
        handleMenuInput(0);
        break;

      case 29:
        // Releases each of the 21 key actions (0 to 20) still held.
        for (int k = 0; k != 21; k++) {
          if (GameCanvas.isKeyDown(k)) {
            GameCanvas.releaseKey(k);
          }
        }
        if (GameCanvas.isKeyDown(18)) {
          GameCanvas.releaseKey(5);
          GameCanvas.releaseKey(18);
        } else if (GameCanvas.isKeyDown(19)) {
          GameCanvas.releaseKey(19);
        }
        changeScreen(8, -1, 0);
        break;

      default:
        break;
    }

    if (debugMode) {
      GameCanvas.graphics.setColor(0xFF0000);
      // Memory figures are divided by 1000. Anchor 20 is TOP|LEFT.
      GameCanvas.graphics.drawString(
              "C:" + loadStepIndex + "TM:" + Runtime.getRuntime().totalMemory() /
                      1000L + " fm:" + Runtime.getRuntime().freeMemory() /
                      1000L,
              0, 0, 40 >> 1);
    }
    if (aborted) {
      GameCanvas.graphics.setColor(0xFF0000);
      // Anchor 24 is TOP|RIGHT, so the text sits against the right edge.
      GameCanvas.graphics.drawString(
              "Level[" + (1) + "]Q[" + (questionIndex + 1) + "]",
              GameCanvas.screenWidth(), 0, 48 >> 1);
    }
  }

	private static int frameTick = 0, frameDelay = 0;
	private static long deadlineTime;
	private static int latestTupleA, distanceAB;

	private static int playerBestRecord, playerMaxLevel, playerStartLevel, playerCurLevel, playerCurRound ,playerSeed;
	private static int playerQuesNumberRound1, playerQuesNumberRound2, playerQuesNumberRound3;
	private static boolean soundStopped;
	
	
	private static void saveProgress() {
		// Fixed 35-byte record: byte 0 holds the name length and bytes 1 to 4 the name, so the
		// encoded name must fit in four bytes or it runs into the avatar byte at 5.
		byte[] dats = new byte[35];
		writeByte(dats, 0, (byte) playerName.length());
		writeBytes(dats, 1, playerName.getBytes()); // [1, 2, 3, 4]
		writeByte(dats, 5, (byte) selectedAvatar); // [5]
		writeInt(dats, 6, playerGold); // [6, 7, 8, 9]
		// Single-byte fields keep only the low 8 bits, so values outside -128..127 wrap (200 is
		// stored as -56).
		writeByte(dats, 10, (byte) playerBestRecord); // [10]
		writeByte(dats, 11, (byte) playerMaxLevel); // [11]
		writeByte(dats, 12, (byte) playerStartLevel); // [12]
		writeByte(dats, 13, (byte) playerCurLevel); // [13]
		writeByte(dats, 14, (byte) playerCurRound); // [14]
		writeInt(dats, 15, playerSeed); // [15, 16, 17, 18]
		writeInt(dats, 19, playerQuesNumberRound1); // [19, 20, 21, 22]
		writeInt(dats, 23, playerQuesNumberRound2); // [23, 24, 25, 26]
		writeInt(dats, 27, playerQuesNumberRound3); // [27, 28, 29, 30]
		writeByte(dats, 31, (byte) (playerIsPlaying ? 1 : 0)); // [31]
		writeByte(dats, 32, (byte) (round1TutorialDisplayed ? 1 : 0)); // [32]
		writeByte(dats, 33, (byte) (round2TutorialDisplayed ? 1 : 0)); // [33]
		writeByte(dats, 34, (byte) (round3TutorialDisplayed ? 1 : 0)); // [34]
		saveRecord("QPUC", dats);

		hasName = playerName.length() > 0;
		new StringBuffer().append("name:[").append(playerName).append("]");
		new StringBuffer().append("selectAvatar:").append(selectedAvatar);
		new StringBuffer().append("playerGold:").append(playerGold);
		new StringBuffer().append("playerBestRecord:").append(playerBestRecord);
		new StringBuffer().append("playerMaxLevel:").append(playerMaxLevel);
		new StringBuffer().append("playerStartLevel:").append(playerStartLevel);
		new StringBuffer().append("playerCurLevel:").append(playerCurLevel);
		new StringBuffer().append("playerCurRound:").append(playerCurRound == 1 ? "ROUND_1" : playerCurRound == 2 ? "ROUND_2" : "ROUND_3");
		new StringBuffer().append("playerSeed:").append(playerSeed);
		new StringBuffer().append("playerQuesNumberRound1:").append(playerQuesNumberRound1);
		new StringBuffer().append("playerQuesNumberRound2:").append(playerQuesNumberRound2);
		new StringBuffer().append("playerQuesNumberRound3:").append(playerQuesNumberRound3);
		new StringBuffer().append("playerIsPlaying:").append(playerIsPlaying);
		new StringBuffer().append("round1TutorialDisplayed:").append(round1TutorialDisplayed);
		new StringBuffer().append("round2TutorialDisplayed:").append(round2TutorialDisplayed);
		new StringBuffer().append("round3TutorialDisplayed:").append(round3TutorialDisplayed);
	}

	
	private static void resetData() {
		playerName = "";
		selectedAvatar = 0;
		playerGold = 0;
		playerBestRecord = 0;
		playerMaxLevel = 0;
		playerStartLevel = 0;
		playerCurLevel = 0;
		playerCurRound = 1;
		playerIsPlaying = false;

		// Seed, question numbers and tutorial flags are not reset here, so their current values
		// are written again.
		saveProgress();
		hasName = false;
	}
	
	

	private static void shuffleIndices(int congruentialSeed, short[] buffer) {
		// Reseeding the shared Random makes the same seed produce the same sequence of draws and
		// so the same order.
		random.setSeed(congruentialSeed);
		final boolean[] v = new boolean[buffer.length];
		// Each slot gets an index not drawn before; an empty buffer returns without drawing.
		for (int i = 0; i < buffer.length; i++) {
			short index;
			// draw until an index not yet taken comes up
			while(v[index = (short) randomInt(buffer.length, -1)]);
			buffer[i] = index;
			new StringBuffer().append("hash ============ ").append(i).append(" index:").append(index);
			v[index] =  true;
		}
	}

		
	
	private static void playSound(int player, int action) {
		if (!active) return;
		if (soundStopped)
			soundStopped = false;
		// On currentRound 2 the -1 action is dropped, so a pending deadline never sends it.
		if (action == -1 && currentRound == 2)
			return;
		Animator.start(0, action, action != -1 ? 1 : 0, 100, 0);
		lastSentAction = action;
		// Action 12 arms a deadline 600 ahead of currentTime; tick then sends -1 once and sets it
		// back to 0, meaning none armed.
		if (action == 12 && currentRound != 2 && GameCanvas.gameState != 26)
			deadlineTime = currentTime + 600L;
	}
	
	private static boolean isSoundStopped(int channel) {
		boolean v;
		try {
			v = Animator.isDone(0);
		} catch (Exception e) {
			v = false;
		}
		return v;
	}

	private static void tick() {
		if (!GameCanvas.paused)
			if (soundStopped && GameCanvas.gameState >= 7 && GameCanvas.gameState <= 22 && !cleared)
				playSound(0, lastSentAction);
		if (deadlineTime != 0L && deadlineTime <= currentTime) {
			deadlineTime = 0L;
			playSound(0, -1);
		}
		Animator.tick();

	}

	GameScreen(Object context, Object playerSession) {
		super(context, playerSession);
	}

	protected final void update() {
		soundStopped = isSoundStopped(0);
		super.update();
		if (!Settings.suspended)
			tick();
	}

	protected final void onPause() {
		super.onPause();
	}

	protected final void onResume() {
		super.onResume();
	}
}
