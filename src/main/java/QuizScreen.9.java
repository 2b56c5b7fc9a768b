/*
 * Runs the game one frame at a time. update() first advances the game clock, gathers digit keys
 * into a cheat buffer and handles pending platform requests and interruptions. It then switches on
 * gameState to draw and handle input for the current screen: splash and loading screens, title and
 * main menus, name entry, character, level and round pickers, help and credits, in-game rendering,
 * the pause menu and the GameDisplay screen. All screens share the static fields below.
 * needsRedraw asks for one full repaint and is cleared after it, and frameDelay holds the key read
 * this frame. switchState moves between screens, and many states depend on fields set by the state
 * that switched to them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every screen's state is kept in static fields, so values set while one gameState runs are still
 * there on later frames and can be read by other states.
 */
public final class QuizScreen extends GameCanvas {
    private static int auxValue;
    /**
     * Index of the level shown in the level browser (state 13). It is reset to 0 on entry and
     * changes by one only when a slide animation finishes.
     */
    private static int selectedSlot = 0;
    /**
     * Main-menu selection in state 11. Keys keep it between 0 and menuLabelIds.length - 1.
     */
    private static int cursor = 0;
    /**
     * Only the length of this array (4) is read here. It sets the upper bound of cursor, so adding
     * an entry widens the main-menu range.
     */
    private static int[] menuLabelIds = {52, 44, 50, 51};
    private static boolean keepScene;
    /**
     * Rows of loading-phase ids. A loading state runs one entry of row pageIndex per frame, and
     * phase 30 means the row is done.
     */
    private static int[][] menuTransitions;
    /**
     * Top row of the title menu's two-row scroll window. It moves together with hostIndex.
     */
    private static int firstVisible;
    /**
     * Title-menu selection, from -1 up to menuItemIds.length - 1. The value -1 is an entry above
     * the listed items that maps to option -1 in state 9.
     */
    private static int hostIndex;
    /**
     * Holds the key code read by getKey for the current frame, not a delay. The checks on it treat
     * a negative value as no key.
     */
    private static int frameDelay;
    private static boolean canScrollDown;
    private static boolean canScrollUp;
    /**
     * In the level browser this is true while the right-hand slide animation plays. States 16 and
     * 20 reuse it as an arrow flag.
     */
    private static boolean isScrolling;
    /**
     * In the level browser this is true while the left-hand slide animation plays. States 16 and
     * 20 reuse it as an arrow flag.
     */
    private static boolean leftPanelVisible;
    /**
     * Character index. Stages 38 and 41 draw sprite sheet 25 + correctIndex, and state 20 sets it
     * from menuCol.
     */
    private static int correctIndex;
    /**
     * Only the length of this array is used here, as the player count handed to startPlayers in
     * stage 2.
     */
    private static int[] playerIds;
    /**
     * Zero-based level shown in labels as difficulty + 1, with the level name taken from text 54 +
     * difficulty.
     */
    private static int difficulty;
    /**
     * Left slide animation of the level browser, played from sheet 41 animation 2 at x 19.
     */
    private static Sprite leftArrowSprite;
    private static Sprite barSprite;
    private static Sprite arrowSprite;
    /**
     * Right slide animation of the level browser, played from sheet 41 animation 3 at x
     * screenWidth - 19.
     */
    private static Sprite cursorSprite;
    /**
     * Intro panel animation. Stage 0 plays it on sheet 38, and stage 2 draws the final frame of
     * its sheet once it finishes.
     */
    private static Sprite answerPanel;
    private static Sprite cornerSprite;
    private static Sprite[] effectSprites;
    private static Sprite hintAnim;
    private static Sprite answerSprite;
    private static Sprite actorSprite;
    /**
     * Set to text 20 followed by "..." when the press-any-key screen hands over to the title.
     */
    private static String progressLabel;
    private static int choiceCount;
    /**
     * Title passed to GameDisplay.enter. It is decrypted once, on the first frame of state 17, and
     * kept afterwards.
     */
    private static String pendingTitle;
    private static int cursorIndex2;
    /**
     * Set when main-menu entry 0 leads to state 12. While set, back in state 16 returns to state
     * 12, and accepting a round clears it instead of recording firstRound.
     */
    private static boolean confirmFlag;
    private static int leftBound;
    private static int offsetY;
    private static int columnOffset;
    private static int anchorX;
    private static int anchorY;
    private static int baseX;
    private static int baseY2;
    private static int boxHeight3;
    private static int cellWidth;
    private static int cellHeight;
    private static int cursorIndex;
    private static int colCount;
    private static int cursorMode;
    private static int correctAnswer;
    private static int stage;
    private static int gameMode;
    private static int activeChoice;
    private static int[] scores;
    private static int initFlag;
    private static int answerIndex;
    private static int questionIndex;
    private static String[] answerChoices;
    private static int layoutLeft;
    private static int layoutTop;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int headerHeight;
    private static int headerWidth;
    private static int marginX;
    private static int lowerAreaTop;
    private static int marginY;
    private static int rowHeight;
    private static int rowSpacing;
    private static int iconX;
    private static int iconY;
    private static int labelX;
    private static int labelY;
    private static int barX;
    private static int barY;
    private static int barWidth;
    private static int barHeight;
    private static boolean opponentActive;
    private static int boxWidth;
    private static int boxHeight2;
    private static int gapX;
    private static int boxY;
    private static int bounceFlagWidth;
    private static int statusHeight;
    private static int boxPad;
    private static int boxCenterY;
    private static int[][] rowPositions;
    private static int[] slotHeights;
    private static boolean hasOpponent;
    private static boolean opponentWaiting;
    private static boolean bounceFlag;
    private static int selectedRow;
    private static int animStep;
    private static int animFrame;
    private static String[] shortLabels;
    private static String[] levelNames;
    private static int cumulativeScore;
    private static int correctCount;
    private static int leftKeyTimer;
    private static int rightKeyTimer;
    private static int dialogLineIndex;
    private static int dialogLineTotal;
    /**
     * Requests a full repaint on the next pass of the current state. Most branches clear it after
     * drawing, and gameplay clears it at the end of every frame.
     */
    private static boolean needsRedraw;
    private static boolean answerDirty;
    private static boolean repaintFlag;
    /**
     * In gameplay, true while more question text remains to draw, so the question area is
     * repainted on frames without a full redraw.
     */
    private static boolean hasMore;
    private static boolean showAnswerPanel;
    private static boolean dialogVisible;
    private static boolean paused;
    private static boolean locked;
    private static boolean choiceChanged;
    private static boolean answerChanged;
    private static boolean popupOpen;
    private static String mapPath;
    /**
     * Deadline, in currentTime milliseconds, that the splash screens wait for before moving on.
     */
    private static long freezeTimeB;
    /**
     * Game clock in milliseconds. The start of update() advances it by frameTime, except on the
     * screens that freeze it.
     */
    private static long currentTime;
    private static Sprite2[] sprites;
    private static TextFont textFont;
    private static TextFont labelFont;
    /**
     * Last loading phase run. Phase 30 marks the end of a loading row.
     */
    private static int currentFrame;
    /**
     * Frame countdown after a character is confirmed in state 15. It starts at 20, and the round
     * begins when it reaches 0.
     */
    private static int animCount;
    private static int fontStyle;
    /**
     * Translation table from key index to the action value passed to GameDisplay.update in state
     * 32. It is built with 21 slots, and slot 20 is never set, so it stays 0.
     */
    private static int[] stateMap;
    /**
     * Character grid cell in state 15, kept between 0 and 3 and moved like a two-column grid.
     */
    private static int menuCol;
    /**
     * Element [0][0] is the x position of the round card in host stage 22, which slides left 5
     * pixels per frame.
     */
    private static int[][] cardPositions;
    private static boolean answerFinished;
    private static String[] menuLabels;
    private static boolean hintDone;
    private static String playerName;
    private static String displayText;
    private static boolean inputActive;
    private static long lastInputTime;
    /**
     * Digit key that produced the pending multi-tap character, or -1 when there is none.
     */
    private static int caretPosition;
    /**
     * Pending multi-tap character that has not yet been added to displayText. The value 0 means
     * nothing is pending.
     */
    private static char lastKey2;
    /**
     * Position inside the current digit key's character cycle. It wraps to 0 at the end of the
     * cycle.
     */
    private static int inputLength;
    private static int cursorOffsetX;
    private static int cursorOffsetY;
    /**
     * One row of characters per digit key, indexed by key code minus 6. Multi-tap cycles through a
     * row.
     */
    private static char[][] answerChars;
    private static int[] listItems;
    private static int listSel;
    private static int listTopOffset;
    private static boolean listCanUp;
    private static boolean listCanDown;
    private static boolean leftActive;
    private static boolean rightActive;
    /**
     * Page index. The help screen uses 0 to 3 and the credits use 0 to 8.
     */
    private static int animTimer;
    /**
     * Vertical offset of the credits text inside its clip area. It starts at 125 and usually drops
     * by 5 each frame.
     */
    private static int scrollOffset;
    /**
     * Frames spent with the credits text held at the centre line. Scrolling resumes after 20.
     */
    private static int scrollTicks;
    private static String hostText;
    private static boolean hasSoftkeys;
    /**
     * Frame counter for stage 41. It picks the frames of the effect sprites.
     */
    private static int infoIndex;
    /**
     * Extra frames for which mode 3's stage 17 keeps repainting the intro. It is decremented on
     * each such repaint.
     */
    private static int lastFrame;
    private static int[] menuItemIds;
    /**
     * True when the round chosen in state 16 is below 5. It is recomputed after every up or down
     * press.
     */
    private static boolean lowLevelSelected;
    /**
     * Round number chosen in state 16, from 0 to 10. It can only be accepted while it does not
     * exceed levelCount.
     */
    private static int coinCount;
    /**
     * Column of the round cursor inside slot 1 in state 16. Slot changes happen at columns 0 and
     * 8.
     */
    private static int gridCol;
    private static int cursorSlot;
    /**
     * Selected entry in state 20, from 0 to 24. It is shown through a four-entry window that
     * starts at pageOffset.
     */
    private static int bestRound;
    private static int pageOffset;
    private static boolean cheatEnabled;
    private static boolean bonusActive;
    /**
     * The last six digits typed, kept as a decimal number by the modulo in update().
     */
    private static int cheatBuffer;
    /**
     * Next index into menuTransitions[pageIndex]. Each loading frame runs one phase and advances
     * it.
     */
    private static int progressDone;
    private static int pageIndex;
    /**
     * State entered directly when state 1 reaches phase 30.
     */
    private static int nextState;
    private static boolean hasProfile;
    /**
     * Score spent-gated in state 20: an entry with a negative cost opens its screen only when this
     * is at least 1000.
     */
    private static int currentScore;
    /**
     * Number of unlocked levels. It bounds the level browser and the rounds that state 16 accepts.
     */
    private static int levelCount;
    private static int firstRound;
    private static int roundNumber;
    /**
     * Mode chosen for the next game. It is passed to selectMode and copied into gameMode when a
     * round is accepted.
     */
    private static int hintCount;
    private static boolean optionEnabled;
    private static boolean fieldActive;
    private static boolean itemsShown;
    private static boolean extraActive;
    private static boolean igpEntered;
    private static boolean hasProfile2;
    /**
     * Cost value per state 20 entry. A negative value sends confirm to state 21, and a
     * non-negative value starts mode 5.
     */
    private static int[] slotCosts;
    /**
     * One flag per sound slot. State 0 sets all 25 before loading each sound.
     */
    private static byte[] soundFlags;
    /**
     * Two-way toggle flipped by state 6's left and right keys and by title options 2 and 3. In
     * state 6 it picks which frames are drawn.
     */
    private static boolean blinkPhase;
    private static long lastActionTime;

    /**
     * Runs one frame: clock and cheat-digit handling, platform requests, interruption handling and
     * updateCommon, then the branch for gameState, then the cheat markers drawn over everything.
     * getKey may be called more than once in a frame, and each branch relies on the value stored
     * in frameDelay.
     */
    final void update() {
        // The clock stays still in the pause menu (29), help (23) and info screens 31 and 25, and
        // while interrupted. Deadlines such as freezeTimeB and the one-second multi-tap commit
        // therefore do not run out on those screens.
        if (gameState != 29 && gameState != 31 && gameState != 23 && gameState != 25) {
            currentTime += interrupted ? 0L : frameTime;
        }
        // digit keys build a cheat code that key 16 submits
        if ((frameDelay = getKey()) >= 0) {
            if (frameDelay >= 6 && frameDelay <= 15) {
                // Keys 6 to 15 stand for digits 0 to 9. Multiplying by 10 and taking the value
                // modulo 1000000 keeps only the last six digits. For example, 123456 followed by
                // digit 7 becomes 234567. The largest intermediate value, 9999999, fits in an int.
                cheatBuffer = (cheatBuffer * 10 + frameDelay - 6) % 1000000;
            }
            // Key 16 submits the buffer. The buffer is cleared only when a code takes effect, so
            // unmatched or refused digits stay and combine with later presses.
            if (frameDelay == 16) {
                switch (cheatBuffer) {
                    // 393939 toggles the on-screen question overlay. It works only while cheat
                    // mode is on.
                    case 393939:
                        if (cheatEnabled) {
                            bonusActive = !bonusActive;
                            cheatBuffer = 0;
                            needsRedraw = true;
                            new StringBuffer().append("-----------------CheatMode checkQuestionMode:").append(bonusActive)
                                    .append("!-----------------");
                        }
                        break;
                    case 797979:
                        // 797979 toggles cheat mode itself. Turning it off also clears
                        // bonusActive, so the overlay can't stay on without cheat mode.
                        cheatEnabled = !cheatEnabled;
                        if (!cheatEnabled) {
                            bonusActive = false;
                        }
                        cheatBuffer = 0;
                        needsRedraw = true;
                        new StringBuffer().append("-----------------CheatMode actived:").append(cheatEnabled)
                                .append("!-----------------");
                        break;
                    // 1973 adds 1000 to the score while cheat mode is on. That is the amount state
                    // 20 requires before a negative-cost entry can be opened.
                    case 1973:
                        if (cheatEnabled) {
                            currentScore += 1000;
                            cheatBuffer = 0;
                            needsRedraw = true;
                        }
                        break;
                }
            }
        }
        if (Sprite2.pendingData != null) {
            Sprite2.pendingData = null;
        }
        // A pending URL either ends the app, when Config.exitForRequest is set, or is passed to
        // requestPlatform and cleared, so it is requested only once.
        if (GameDisplay.pendingUrl != null) {
            if (Config.exitForRequest) {
                exitApp();
            } else {
                requestPlatform(GameDisplay.pendingUrl);
                GameDisplay.pendingUrl = null;
            }
        }
        if (interrupted) {
            // While interrupted in gameplay, the pause menu opens once the back softkey's timer
            // reaches 8. That is the right-hand timer when OK sits on the left and the left-hand
            // timer otherwise. Every interrupted frame also asks for a full repaint.
            if (gameState == 27 && (Config.softkeyOkOnLeft && rightKeyTimer == 8 || !Config.softkeyOkOnLeft && leftKeyTimer == 8)) {
                switchState(29, -1, -1);
                openPauseMenu();
            }
            needsRedraw = true;
        }
        // The shared per-frame work runs before any state branch, so each branch sees its results.
        updateCommon();

        switch (gameState) {
            // game init code
            case -2:
                // State -2 stops sound before leaving the app.
                Sprite.stopSound();
                exitApp();
                break;
            // all initializing & loading things go here
            case 0:
                // State 0 loads everything in a single frame (data, sounds, text and key table)
                // and then moves to the splash in state 2.
                loadData("/0");
                Sprite.initSounds(25);

                // Each of the 25 sound slots is flagged and loaded from resource "/2". A failure
                // on one index is caught, so the other slots still load. onSoundsLoaded runs after
                // index 24, the last one.
                for (int soundIndex = 0; soundIndex < 25; soundIndex++) {
                    int soundIndexCopy = soundIndex;
                    if (soundIndex >= 0) {
                        soundFlags[soundIndexCopy] = 1;
                    }
                    int soundIndexCheck = soundIndex;
                    if (soundFlags[soundIndexCheck] != 0) {
                        try {
                            Sprite.loadSound("/2", soundIndexCheck);
                        } catch (Exception loadError) {
                            new StringBuffer().append("EXCEPTION WHEN LOADING SOUND INDEX = ").append(soundIndexCheck)
                                    .append(" ").append(loadError.toString());
                        }
                    }
                    if (soundIndexCheck == 24) {
                        onSoundsLoaded();
                    }
                }
                setEncoding("ISO-8859-1");
                // The 53-slot sheet array is created only when absent, so sheets loaded earlier
                // survive. Index 52 is the highest slot used in this class.
                if (sprites == null) {
                    sprites = new Sprite2[53];
                }
                // The resource path is kept in mapPath so that state 7 can load more text ranges
                // from the same pack.
                loadTextPack(mapPath = "/" + getResourceName(2), 17);

                // The first 16 texts are decrypted once into menuLabels.
                for (int i = 0; i < 16; ++i) {
                    menuLabels[i] = decryptText(i);
                }
                saveProfileSettings();
                switchState(2, -1, -1);
                GameDisplay.init(midlet);
                // maps key codes to the actions passed on to GameDisplay
                (stateMap = new int[21])[0] = 0;
                stateMap[1] = 21;
                stateMap[2] = 32;
                stateMap[3] = 23;
                stateMap[4] = 24;
                stateMap[5] = 25;
                stateMap[6] = 1;
                stateMap[7] = 2;
                stateMap[8] = 3;
                stateMap[9] = 4;
                stateMap[10] = 5;
                stateMap[11] = 6;
                stateMap[12] = 7;
                stateMap[13] = 8;
                stateMap[14] = 9;
                stateMap[15] = 10;
                // Index 16 maps to 0, the same as index 0. State 32 overrides indexes 18 and 19
                // after the table lookup.
                stateMap[16] = 0;
                stateMap[17] = 11;
                stateMap[18] = 25;
                stateMap[19] = 26;
                // When GameDisplay is off, menu item 30 is removed. State 9 then shifts the
                // selection index so that the later options keep their numbers.
                if (!GameDisplay.enabled) {
                    removeMenuItem(30);
                }
                hasProfile2 = true;
                hasSoftkeys = true;
                String appProperty;
                // The SOFTKEY-OK-ON-LEFT property sets OK on the left only when it equals "1"
                // exactly. Any other value sets it to false, and a missing property leaves the
                // config unchanged. The result is saved straight away.
                if ((appProperty = midlet.getAppProperty("SOFTKEY-OK-ON-LEFT")) != null) {
                    Config.softkeyOkOnLeft = appProperty.compareTo("1") == 0;
                    saveSettings();
                    new StringBuffer().append("---------------------set GLLibConfig.softkeyOKOnLeft[")
                            .append(appProperty).append("]:[").append(appProperty.indexOf("1") != -1).append("]");
                }
                drawLoadingBar();
                break;
            // loading state
            case 1:
                // One phase of row pageIndex runs per frame. After the row is used up,
                // currentFrame keeps its last value, so a row ending in phase 30 stays in the
                // finished condition below.
                if (progressDone < menuTransitions[pageIndex].length) {
                    currentFrame = menuTransitions[pageIndex][progressDone];
                    runLoadingPhase(currentFrame);
                    progressDone++;
                }
                setColor(0);
                fillRect(0, 0, screenWidth(), screenHeight());
                drawProgress();
                // When the row reaches phase 30, state 1 assigns nextState directly rather than
                // through switchState, clears paused and locked, and prepares the target. States
                // 12, 20 and 8 call trackAction(0, 5), and gameplay state 27 sets up its current
                // stage.
                if (currentFrame == 30) {
                    new StringBuffer().append("LoadState.LOAD_UNLOAD_FINISH s_game_state:").append(gameState)
                            .append(" curr_gameplay_substate:").append(stage);
                    loadingFinished();
                    gameState = nextState;
                    needsRedraw = true;
                    paused = false;
                    locked = false;
                    if (gameState == 12) {
                        initGenderMenu();
                        trackAction(0, 5);
                    } else if (gameState == 20) {
                        initNamePanels();
                        trackAction(0, 5);
                    } else if (gameState == 8) {
                        trackAction(0, 5);
                    } else if (gameState == 27) {
                        // Stage 0 records the start time, plays panel animation 0 from sheet 38 at
                        // the centre, and puts arrow animation 15 from sheet 17 20 pixels above
                        // the bottom. The arrow and bar sprites are created only on first use and
                        // reused afterwards.
                        if (stage == 0) {
                            reportTime(0, 0L);
                            trackAction(0, 24);
                            lastActionTime = currentTime;
                            answerPanel.setSheet(sprites[38]);
                            answerPanel.setPosition(screenWidth() / 2, screenHeight() / 2);
                            answerPanel.setAnimation(0, 1);
                            if (arrowSprite == null) {
                                arrowSprite = new Sprite();
                            }
                            arrowSprite.setSheet(sprites[17]);
                            arrowSprite.setPosition(screenWidth() >> 1, screenHeight() - 20);
                            arrowSprite.setAnimation(15, 1);
                            if (barSprite == null) {
                                barSprite = new Sprite();
                            }
                        } else if (stage == 2) {
                            // Stage 2 builds the board. Mode 2 also reports a start time and calls
                            // trackAction with 2, and mode 4 calls it with 1.
                            setupBoard();
                            if (gameMode == 2) {
                                reportTime(0, 0L);
                                trackAction(0, 2);
                            } else if (gameMode == 4) {
                                trackAction(0, 1);
                            }
                        } else if (gameMode == 4 && stage == 38) {
                            keepScene = false;
                        } else if (gameMode == 5 && stage == 5) {
                            addScore();
                        }
                    }
                }
                break;
            case 2:
                // The first splash frame loads sheet 0 and sets a 3-second deadline. Later frames
                // repaint frame 0 centred only when asked to.
                if (sprites[0] == null) {
                    loadSprite(0, "/3", 0, true);
                    needsRedraw = true;
                    freezeTimeB = currentTime + 3000L;
                    currentFrame = 0;
                } else if (needsRedraw) {
                    setColor(0);
                    fillRect(0, 0, screenWidth(), screenHeight());
                    sprites[0].drawFrame(graphics, 0, screenWidth() / 2 - sprites[0].getFrameWidth(0) / 2,
                            screenHeight() / 2 - sprites[0].getFrameHeight(0) / 2, 0);
                    needsRedraw = false;
                }
                // Loading row 0 runs alongside the splash, one phase per frame.
                pageIndex = 0;
                if (progressDone < menuTransitions[pageIndex].length) {
                    currentFrame = menuTransitions[pageIndex][progressDone];
                    runLoadingPhase(currentFrame);
                    progressDone++;
                }
                drawProgress();
                // The splash ends only when loading has reached phase 30 and the 3 seconds have
                // passed. If loading takes 1 s, the screen waits until 3 s. If it takes 5 s, it
                // leaves at 5 s.
                if (currentFrame == 30 && currentTime > freezeTimeB) {
                    switchState(3, -1, -1);
                    freezeTimeB = currentTime + 2000L;
                }
                new StringBuffer().append("loadingPhase::").append(currentFrame);
                break;
            // States 3 and 4 show frames 2 and 1 of sheet 0 centred on a background of colour -1,
            // each for 2 seconds. State 4 then moves to state 5.
            case 3:
                if (needsRedraw) {
                    setColor(-1);
                    fillRect(0, 0, screenWidth(), screenHeight());

                    sprites[0].drawFrame(graphics, 2, screenWidth() / 2, screenHeight() / 2, 0);
                    needsRedraw = false;
                }

                if (currentTime > freezeTimeB) {
                    switchState(4, -1, -1);
                    freezeTimeB = currentTime + 2000L;
                }
                break;
            case 4:
                if (needsRedraw) {
                    setColor(-1);
                    fillRect(0, 0, screenWidth(), screenHeight());

                    sprites[0].drawFrame(graphics, 1, screenWidth() / 2, screenHeight() / 2, 0);
                    needsRedraw = false;
                }

                if (currentTime > freezeTimeB) {
                    switchState(5, -1, -1);
                    freezeTimeB = currentTime + 2000L;
                }
                break;
            case 5:
                if (needsRedraw) {
                    setColor(0);
                    fillRect(0, 0, screenWidth(), screenHeight());

                    // State 5 shows text 26 wrapped to the screen width less 2, centred, for 2
                    // seconds.
                    textFont.setLineSpacing(3);
                    short[] lineWidths = textFont.wrapText(decryptText(26), screenWidth() - 2);
                    textFont.drawWrapped(graphics, decryptText(26), lineWidths, screenWidth() >> 1, screenHeight() >> 1, 0, 10, 3);
                    needsRedraw = false;
                }

                if (currentTime > freezeTimeB) {
                    // Sheet 0 is released, and sheet 52 is loaded for the state 6 prompt that
                    // follows.
                    sprites[0] = null;
                    loadSprite(52, "/3", 35, true);
                    switchState(6, -1, -1);
                }
                break;
            case 6:
                if (needsRedraw) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth(), screenHeight());
                    int leftIndex;
                    int rightIndex;
                    // blinkPhase chooses frames 0 and 3 or frames 1 and 2 of sheet 52, drawn at x
                    // 21 and x 107 on either side of text 12.
                    if (blinkPhase) {
                        leftIndex = 0;
                        rightIndex = 3;
                    } else {
                        leftIndex = 1;
                        rightIndex = 2;
                    }
                    drawText(3, textFont, decryptText(12), screenWidth() >> 1, screenHeight() >> 1, 3);
                    sprites[52].drawFrame(graphics, leftIndex, 21, screenHeight() >> 1, 0);
                    sprites[52].drawFrame(graphics, rightIndex, 107, screenHeight() >> 1, 0);
                    setSoftkeys(1, -1);
                    drawHints();
                    needsRedraw = false;
                }

                // An interruption resets the toggle to false and repaints the prompt.
                if (interrupted) {
                    blinkPhase = false;
                    needsRedraw = true;
                }

                // Confirming frees sheet 52 and goes to state 7. Keys 3 and 4 only flip the
                // toggle.
                if ((frameDelay = getKey()) == 18 || frameDelay == 5) {
                    sprites[52] = null;
                    switchState(7, -1, -1);
                    trackAction(0, 5);
                } else if (frameDelay == 3 || frameDelay == 4) {
                    blinkPhase = !blinkPhase;
                    needsRedraw = true;
                }
                break;

            case 7:
                if (needsRedraw) {
                    // A full repaint opens the whole screen. Other frames clip to the bottom text
                    // strip, so only the blinking prompt area is redrawn.
                    setClip(0, 0, screenWidth(), screenHeight());
                    needsRedraw = false;
                } else {
                    setClip(0, screenHeight() - 20, screenWidth(), textFont.getLineHeight(0) + 1);
                }

                sprites[11].drawFrame(graphics, 1, screenWidth() / 2, screenHeight() / 2, 0);

                // Text 21 shows on 4 of every 10 frames, when frameCounter % 10 is between 6 and
                // 9.
                if (frameCounter % 10 > 5) {
                    drawText(3, textFont, decryptText(21), screenWidth() / 2, screenHeight() - 20, 17);
                }

                // Any key loads the first text range from mapPath and moves on to the title.
                if (getKey() >= 0) {
                    loadTextRange(mapPath, 0, 1);
                    progressLabel = decryptText(20) + "...";
                    switchState(8, -1, -1);
                }
                break;

            case 8:
                // State 8 rebuilds the title layout and enters state 9 on the same frame. Every
                // return to state 8 therefore lays the title out afresh.
                initLayout2();
                switchState(9, -1, -1);
                break;

            case 9:
                {
                    drawTitle();
                    if ((frameDelay = getKey()) >= 0) {
                        if (frameDelay == 18 || frameDelay == 5) {
                            trackAction(0, -1);
                            // The selection index becomes an option number by skipping entries
                            // that aren't shown. Without softkeys, indexes from 1 up move by one.
                            // Without GameDisplay, indexes from 2 up move by one. For example,
                            // with softkeys but no GameDisplay, index 2 becomes option 3, which
                            // skips option 2.
                            int option = hostIndex;
                            if (!hasSoftkeys && hostIndex >= 1) {
                                option++;
                            }
                            if (!GameDisplay.enabled && hostIndex >= 2) {
                                option++;
                            }
                            // Option 0 starts a mode 1 game straight away, at stage 0 of gameplay
                            // state 27, with hintDone set so the level label is shown in stage 0
                            // and not repeated in stage 38.
                            if (option == 0) {
                                Sprite.stopSound();
                                hintDone = true;
                                switchState(27, 0, 2);
                                gameMode = 1;
                                selectMode(1);
                                resetLevel();
                            } else if (option == -1) {
                                hintDone = false;
                                if (hasProfile) {
                                    switchState(11, -1, -1);
                                    initGenderMenu();
                                } else {
                                    switchState(10, -1, -1);
                                    initLayout3();
                                    resetProfile();
                                }
                                needsRedraw = true;
                            } else if (option == 1) {
                                if (hasProfile2) {
                                    switchState(20, -1, -1);
                                    initNamePanels();
                                } else {
                                    switchState(19, -1, -1);
                                    cursorIndex2 = 0;
                                }
                            } else if (option == 3) {
                                if (blinkPhase = !blinkPhase) {
                                    trackAction(0, 5);
                                } else {
                                    Sprite.stopSound();
                                }
                            } else if (option == 2) {
                                if (GameDisplay.enabled) {
                                    switchState(17, -1, -1);
                                } else if (blinkPhase = !blinkPhase) {
                                    trackAction(0, 5);
                                } else {
                                    Sprite.stopSound();
                                }
                            } else if (option == 4) {
                                switchState(23, -1, -1);
                                animTimer = 0;
                            } else if (option == 5) {
                                switchState(24, -1, -1);
                                scrollOffset = 125;
                                animTimer = 0;
                            } else if (option == 6) {
                                switchState(25, -1, -1);
                                cursorIndex2 = 0;
                            }
                        }
                        // Moving up stops at -1 and moves the two-row window up while its top is
                        // above 0.
                        if (frameDelay == 1) {
                            if (hostIndex < menuItemIds.length - 2 + 2 && firstVisible > 0) {
                                firstVisible--;
                            }
                            if (hostIndex > -1) {
                                hostIndex--;
                                trackAction(0, -1);
                            } else {
                                hostIndex = -1;
                            }
                            if (hostIndex > -1) {
                                canScrollUp = true;
                            } else {
                                canScrollDown = true;
                                canScrollUp = false;
                            }
                            if (hostIndex < menuItemIds.length - 1) {
                                canScrollDown = true;
                            }
                        } else if (frameDelay == 2) {
                            // Moving down stops at the last item. The window stays at 0 while the
                            // selection is 0 and otherwise advances until its two rows reach the
                            // end. For example, with 5 items firstVisible stops at 3.
                            if (hostIndex == menuItemIds.length - 1) {
                                hostIndex = menuItemIds.length - 1;
                            } else {
                                hostIndex++;
                                trackAction(0, -1);
                            }
                            if (hostIndex > -1 && hostIndex < 1) {
                                firstVisible = 0;
                            } else if (firstVisible + 2 != menuItemIds.length) {
                                firstVisible++;
                            }
                            if (hostIndex == menuItemIds.length - 1) {
                                canScrollDown = false;
                            }
                            if (hostIndex > -1) {
                                canScrollUp = true;
                            }
                        }
                        // Any key repaints the menu and clears the key state, so one press acts
                        // only once.
                        needsRedraw = true;
                        clearKeys();
                    }
                    int lastState = gameState;
                    break;
                }

            case 10:
                {
                    Graphics graphics = GameCanvas.graphics;
                    // Measuring displayText gives the width of the committed text, which places
                    // the blinking underscore right after it.
                    textFont.measure(displayText);
                    int charWidth = Sprite2.measuredWidth - 1;
                    int textX = (screenWidth() >> 1) - cursorOffsetY - 1;
                    int textY = (screenHeight() >> 1) + (cursorOffsetX >> 1) + 1;

                    // On a full repaint the background, the prompts and the wrapped help text 42
                    // are drawn. The left softkey appears only once the name has at least one
                    // character.
                    if (needsRedraw) {
                        sprites[11].drawFrame(graphics, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
                        sprites[20].drawFrame(graphics, 8, screenWidth() >> 1, screenHeight() >> 1, 0);
                        sprites[20].drawFrame(graphics, 10, screenWidth() >> 1, screenHeight() >> 1, 0);
                        drawText(0, textFont, decryptText(39), screenWidth() >> 1, 66, 3);
                        drawText(0, textFont, decryptText(38), 27, 81, 3);
                        short[] lineWidths = textFont.wrapText(decryptText(42), screenWidth() - 2);
                        textFont.setLineSpacing(3);
                        textFont.drawWrapped(graphics, decryptText(42), lineWidths, screenWidth() >> 1, 125, 0, lineWidths[0], 3);
                        if (playerName.length() >= 1) {
                            setSoftkeys(1, 2);
                        } else {
                            setSoftkeys(-1, 2);
                        }
                        drawHints();
                        needsRedraw = false;
                    }

                    // The name box frame is redrawn every frame under the current name, so the
                    // pending multi-tap character replaces the previous one cleanly.
                    sprites[20].drawFrame(graphics, 9, screenWidth() >> 1, screenHeight() >> 1, 0);
                    drawText(0, textFont, playerName, textX, textY, 36);
                    // The underscore blinks on 2 of every 4 frames. It shows only while the name
                    // is under 5 characters and not waiting for confirmation.
                    if (playerName.length() < 5 && !inputActive && frameCounter % 4 <= 1) {
                        graphics.drawLine(textX + charWidth, textY - 2, textX + charWidth + 5, textY - 2);
                        graphics.drawLine(textX + charWidth, textY - 1, textX + charWidth + 5, textY - 1);
                    }

                    // While waiting for confirmation, the clip is limited to frame 13's area next
                    // to the box, and that frame blinks on 2 of every 4 frames. Otherwise frame 12
                    // is drawn.
                    if (inputActive) {
                        if (!needsRedraw) {
                            setClip((screenWidth() >> 1) + (sprites[20].getFrameWidth(9) >> 1) + 3,
                                    (screenHeight() >> 1) - (sprites[20].getFrameHeight(13) >> 1),
                                    sprites[20].getFrameWidth(13), sprites[20].getFrameHeight(13));
                            sprites[20].drawFrame(graphics, 8, screenWidth() >> 1, screenHeight() >> 1, 0);
                        }
                        if (frameCounter % 4 <= 1) {
                            sprites[20].drawFrame(graphics, 13, screenWidth() >> 1, screenHeight() >> 1, 0);
                        }
                    } else {
                        sprites[20].drawFrame(graphics, 12, screenWidth() >> 1, screenHeight() >> 1, 0);
                    }

                    // a pending multi-tap character is committed after one second
                    if (lastKey2 != 0 && currentTime - lastInputTime > 1000L && displayText.length() < 5) {
                        displayText = playerName = displayText + lastKey2;
                        caretPosition = -1;
                        lastKey2 = 0;
                        inputLength = 0;
                    }

                    frameDelay = getKey();
                    // Key 3 cancels confirmation. When no character is pending, it also deletes
                    // the last committed character.
                    if (frameDelay == 3) {
                        inputActive = false;
                        if (playerName.length() > 0 && lastKey2 == 0) {
                            displayText = playerName = playerName.substring(0, playerName.length() - 1);
                            caretPosition = -1;
                            lastKey2 = 0;
                            inputLength = 0;
                            needsRedraw = true;
                        }
                    } else if (inputActive && (frameDelay == 18 || frameDelay == 5 || frameDelay == 11)) {
                        if (playerName.length() >= 1) {
                            switchState(15, -1, -1);
                            animCount = 0;
                            trackAction(0, -1);
                            saveSettings();
                        }
                    } else if (frameDelay == 19) {
                        switchState(8, -1, -1);
                        nameEntryBack();
                        saveSettings();
                    } else if (!inputActive && playerName.length() >= 1 &&
                            (frameDelay == 18 || frameDelay == 5 || frameDelay == 4)) {
                        inputActive = true;
                        needsRedraw = true;
                    } else if (!inputActive) {
                        // The key is read again here. Pressing a different digit while a character
                        // is pending commits that character first and starts a new cycle.
                        frameDelay = getKey();
                        if (caretPosition != frameDelay && lastKey2 != 0 && frameDelay >= 6 && frameDelay <= 15) {
                            displayText = playerName = displayText + lastKey2;
                            inputLength = 0;
                        }

                        // When 5 characters are committed, any pending character is dropped and
                        // further digits are ignored.
                        if (displayText.length() >= 5) {
                            caretPosition = -1;
                            lastKey2 = 0;
                        } else if (frameDelay >= 6 && frameDelay <= 15) {
                            lastInputTime = currentTime;
                            int length = answerChars[frameDelay - 6].length;
                            // Repeating the same digit steps through its row and wraps. For a
                            // three-character row, presses 1 to 3 give positions 0, 1 and 2, and a
                            // fourth press returns to 0.
                            if (caretPosition == frameDelay) {
                                inputLength++;
                            } else {
                                caretPosition = frameDelay;
                            }
                            if (inputLength >= length) {
                                inputLength = 0;
                            }
                            lastKey2 = answerChars[frameDelay - 6][inputLength];
                            // playerName previews the committed text plus the pending character,
                            // while displayText holds only the committed part.
                            playerName = displayText + lastKey2;
                            needsRedraw = true;
                        }
                    }
                    break;
                }
            case 11:
                drawMainMenu(graphics);
                if ((frameDelay = getKey()) == 18 || frameDelay == 5) {
                    switch (cursor) {
                        case 0:
                            // Entry 0 applies the chosen mode. When optionEnabled is set, it goes
                            // through state 12 with confirmFlag set. Otherwise it opens the round
                            // picker at levelCount capped at 10, so levelCount 12 starts at round
                            // 10.
                            selectMode(hintCount);
                            if (optionEnabled) {
                                confirmFlag = true;
                                switchState(12, -1, -1);
                                break;
                            }
                            switchState(16, -1, -1);
                            prepareRound(true, levelCount >= 11 ? 10 : levelCount);
                            break;
                        case 1:
                            trackAction(0, -1);
                            switchState(12, -1, -1);
                            break;
                        case 2:
                            trackAction(0, -1);
                            // The level browser starts at level 0 with no left arrow. A right
                            // arrow appears only when more than one level is unlocked. Both slide
                            // sprites are placed on sheet 41, 19 pixels in from each edge.
                            selectedSlot = 0;
                            canScrollDown = levelCount > 1;
                            canScrollUp = false;
                            leftPanelVisible = false;
                            isScrolling = false;
                            leftArrowSprite.setSheet(sprites[41]);
                            leftArrowSprite.setPosition(19, screenHeight() >> 1);
                            leftArrowSprite.setAnimation(2, 1);
                            cursorSprite.setSheet(sprites[41]);
                            cursorSprite.setPosition(screenWidth() - 1 - 18, screenHeight() >> 1);
                            cursorSprite.setAnimation(3, 1);
                            switchState(13, -1, -1);
                            break;
                        case 3:
                            trackAction(0, -1);
                            switchState(14, -1, -1);
                            cursorIndex2 = 0;
                            break;
                        default:
                            break;
                    }
                    needsRedraw = true;
                }
                if (frameDelay == 19) {
                    switchState(8, -1, -1);
                }
                // Left and right arrow flags follow the cursor. Both are on for the middle
                // entries, the left one goes off at 0 and the right one goes off at the last
                // entry.
                if (frameDelay == 1) {
                    if (cursor > 0) {
                        cursor--;
                        trackAction(0, -1);
                    } else {
                        cursor = 0;
                    }
                    if (cursor > 0 && cursor < menuLabelIds.length - 1) {
                        leftActive = true;
                        rightActive = true;
                    } else {
                        leftActive = false;
                    }
                    needsRedraw = true;
                } else if (frameDelay == 2) {
                    if (cursor == menuLabelIds.length - 1) {
                        rightActive = false;
                        cursor = menuLabelIds.length - 1;
                    } else {
                        leftActive = true;
                        cursor++;
                        trackAction(0, -1);
                    }
                    if (cursor > 0 && cursor < menuLabelIds.length - 1) {
                        leftActive = true;
                        rightActive = true;
                    } else if (cursor == menuLabelIds.length - 1) {
                        rightActive = false;
                    }
                    needsRedraw = true;
                }
                break;
            case 12:
                drawGenderMenu(graphics);
                // Confirm works here only when confirmFlag is set, that is, when entry 0 led here.
                // It prepares the stored roundNumber and opens the round picker.
                if (((frameDelay = getKey()) == 18 || frameDelay == 5) && confirmFlag) {
                    Sprite.stopSound();
                    prepareRound(true, roundNumber);
                    switchState(16, -1, -1);
                }
                // Back returns to the main menu and clears confirmFlag, so a later visit from
                // entry 1 can't confirm.
                if (frameDelay == 19) {
                    switchState(11, -1, -1);
                    if (confirmFlag) {
                        confirmFlag = false;
                    }
                }
                break;
            case 13:
                {
                    Graphics graphics = GameCanvas.graphics;
                    if (needsRedraw) {
                        sprites[11].drawFrame(graphics, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
                        sprites[40].drawFrame(graphics, 0, screenWidth() >> 1, 0, 0);
                        drawText(2, textFont, decryptText(50), screenWidth() >> 1, sprites[40].getFrameHeight(0) >> 1, 3);
                        sprites[51].drawFrame(graphics, 0, screenWidth() >> 1, 133, 0);
                        String text;
                        // With levels unlocked, the picture and description text 54 + selectedSlot
                        // are shown. With none, text 65 is shown alone.
                        if (levelCount > 0) {
                            sprites[41].drawFrame(graphics, 0 + selectedSlot, screenWidth() >> 1,
                                    (screenHeight() >> 1) + (sprites[41].getFrameHeight(0 + selectedSlot) >> 1), 0);
                            text = decryptText(54 + selectedSlot);
                        } else {
                            text = decryptText(65);
                        }
                        textFont.setLineSpacing(3);
                        short[] lineWidths = textFont.wrapText(text, sprites[51].getFrameWidth(0) - 2);
                        textFont.drawWrapped(graphics, text, lineWidths, screenWidth() >> 1, 133, 0, lineWidths[0], 3);
                        if (canScrollUp) {
                            sprites[41].drawAnimFrame(graphics, 2, 0, 19, screenHeight() >> 1, 0);
                        }
                        if (canScrollDown) {
                            sprites[41].drawAnimFrame(graphics, 3, 0, screenWidth() - 1 - 18, screenHeight() >> 1, 0);
                        }
                        setSoftkeys(-1, 2);
                        drawHints();
                        needsRedraw = false;
                    }
                    // The left slide repaints only a 37 by 23 strip at the left edge before
                    // drawing the next frame. The selected level changes only after the animation
                    // ends, followed by a full repaint and an arrow update.
                    if (leftPanelVisible) {
                        setClip(1, (screenHeight() >> 1) - 11, 37, 23);
                        sprites[11].drawFrame(graphics, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
                        setClip(0, 0, screenWidth(), screenHeight());
                        leftArrowSprite.draw();
                        leftArrowSprite.update(1);
                        if (leftArrowSprite.isFinished()) {
                            leftPanelVisible = false;
                            selectedSlot--;
                            needsRedraw = true;
                            if (selectedSlot == 0) {
                                canScrollUp = false;
                            }
                            if (selectedSlot < levelCount - 1) {
                                canScrollDown = true;
                            }
                        }
                    }
                    // The right slide works the same way in the strip at the right edge, moving
                    // the selection up by one.
                    if (isScrolling) {
                        setClip(screenWidth() - 1 - 37, (screenHeight() >> 1) - 11, 37, 23);
                        sprites[11].drawFrame(graphics, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
                        setClip(0, 0, screenWidth(), screenHeight());
                        cursorSprite.draw();
                        cursorSprite.update(1);
                        if (cursorSprite.isFinished()) {
                            isScrolling = false;
                            selectedSlot++;
                            needsRedraw = true;
                            if (selectedSlot > 0) {
                                canScrollUp = true;
                            }
                            if (selectedSlot == levelCount - 1) {
                                canScrollDown = false;
                            }
                        }
                    }
                    if ((frameDelay = getKey()) == 19) {
                        switchState(11, -1, -1);
                        initGenderMenu();
                    } else if (frameDelay == 3 && !leftPanelVisible && !isScrolling) {
                        if (selectedSlot > 0) {
                            trackAction(0, -1);
                            leftPanelVisible = true;
                            leftArrowSprite.setAnimation(2, 1);
                        }
                    } else if (frameDelay == 4 && !leftPanelVisible && !isScrolling) {
                        if (selectedSlot < levelCount - 1) {
                            trackAction(0, -1);
                            isScrolling = true;
                            cursorSprite.setAnimation(3, 1);
                        }
                    }
                    break;
                }
            case 14:
                // States 14, 19, 21, 25, 26 and 31 all use the shared info-screen pair, each with
                // its own screen id.
                drawInfoScreen(graphics, 3);
                handleInfoScreen(3);
                break;
            case 15:
                drawCharacterSelect(graphics);
                // After confirmation the countdown runs for 20 frames. At 0 it starts a mode 1
                // round at round 0 and stops sound.
                if (animCount > 0) {
                    animCount--;
                    if (animCount <= 0) {
                        switchState(16, -1, -1);
                        selectMode(1);
                        prepareRound(false, 0);
                        Sprite.stopSound();
                    }
                }

                // Confirm starts the countdown only when none is running, and every movement key
                // is ignored while it runs.
                if ((frameDelay = getKey()) == 18 || frameDelay == 5) {
                    if (animCount == 0) {
                        trackAction(0, -1);
                        animCount = 20;
                    }
                } else if (frameDelay == 19) {
                    switchState(10, -1, -1);
                    initLayout3();
                    trackAction(0, 5);
                } else if (frameDelay == 4) {
                    // The cells form a two-by-two grid. Right and left step by one, limited to
                    // 0..3, so pressing right from cell 1 reaches cell 2 on the next row. Up and
                    // down step by two. For example, down from cell 1 gives 3, and up from 2 gives
                    // 0.
                    if (animCount == 0) {
                        if (menuCol < 3) {
                            menuCol++;
                            trackAction(0, -1);
                            needsRedraw = true;
                        }
                    }
                } else if (frameDelay == 3) {
                    if (animCount == 0) {
                        if (menuCol > 0) {
                            menuCol--;
                            trackAction(0, -1);
                            needsRedraw = true;
                        }
                    }
                } else if (frameDelay == 1) {
                    if (animCount == 0) {
                        if (menuCol >= 2) {
                            menuCol -= 2;
                            trackAction(0, -1);
                            needsRedraw = true;
                        }
                    }
                } else if (frameDelay == 2) {
                    if (animCount == 0 && menuCol < 2 && menuCol + 2 < 4) {
                        menuCol += 2;
                        trackAction(0, -1);
                        needsRedraw = true;
                    }
                }

                break;
            case 16:
                drawTextBox();
                frameDelay = getKey();
                // With cheat mode on, submitting sets levelCount from the last digit in the
                // buffer: 1 gives 0, 3 gives 4, 7 gives 5 and 9 gives 10. Other digits only clear
                // the buffer.
                if (cheatEnabled && frameDelay == 16) {
                    switch (cheatBuffer % 10) {
                        case 1:
                            levelCount = 0;
                            break;
                        case 3:
                            levelCount = 4;
                            break;
                        case 7:
                            levelCount = 5;
                            break;
                        case 9:
                            levelCount = 10;
                            break;
                        default:
                            break;
                    }
                    cheatBuffer = 0;
                    needsRedraw = true;
                } else {
                    int roundValue = coinCount;
                    // Confirm is refused while the chosen round exceeds levelCount, and the key
                    // falls through to the checks below. With levelCount 4, round 5 can't be
                    // accepted.
                    if (((frameDelay != 18 && frameDelay != 5) || roundValue > levelCount)) {
                        // Back returns to state 12 when coming from entry 0. Otherwise it returns
                        // to the main menu, or to character select when there is no profile.
                        if (frameDelay == 19) {
                            if (confirmFlag) {
                                switchState(12, -1, -1);
                            } else {
                                if (hasProfile) {
                                    switchState(11, -1, -1);
                                    initGenderMenu();
                                } else {
                                    switchState(15, -1, -1);
                                    animCount = 0;
                                    trackAction(0, -1);
                                }
                            }
                        } else if (frameDelay == 1) {
                            // Rounds can be changed only when confirmFlag is not set. Starting
                            // from slot 0 and column 0, the first down press moves into slot 1,
                            // the next eight move the column to 8, and the tenth moves into slot
                            // 2. That reaches coinCount 10 with the cursor positions in step. Up
                            // presses undo the same steps in reverse.
                            if (!confirmFlag) {
                                if (coinCount > 0) {
                                    trackAction(0, -1);
                                    if (cursorSlot == 1 && gridCol == 0) {
                                        cursorSlot--;
                                        leftPanelVisible = false;
                                    } else if (gridCol == 8 && cursorSlot == 2) {
                                        isScrolling = true;
                                        cursorSlot--;
                                    } else {
                                        gridCol--;
                                    }
                                    coinCount--;
                                    needsRedraw = true;
                                }
                                lowLevelSelected = coinCount < 5;
                            }
                        } else if (frameDelay == 2) {
                            if (!confirmFlag) {
                                if (coinCount < 10) {
                                    trackAction(0, -1);
                                    if (cursorSlot == 0) {
                                        cursorSlot++;
                                        leftPanelVisible = true;
                                    } else if (gridCol == 8 && cursorSlot == 1) {
                                        cursorSlot++;
                                        isScrolling = false;
                                    } else {
                                        gridCol++;
                                    }
                                    coinCount++;
                                    needsRedraw = true;
                                }
                                lowLevelSelected = coinCount < 5;
                            }
                        }
                    } else {
                        // Accepting stores the round, records firstRound unless this came through
                        // state 12, copies the chosen mode, and starts gameplay at stage 0 for
                        // mode 1 or stage 2 otherwise. The profile is then saved.
                        roundNumber = roundValue;
                        if (confirmFlag) {
                            confirmFlag = false;
                        } else {
                            firstRound = roundNumber;
                        }
                        optionEnabled = true;
                        gameMode = hintCount;
                        resetLevel();
                        switchState(27, gameMode == 1 ? 0 : 2, 2);
                        saveProfile();
                    }
                }
                break;
            case 17:
                // The title is decrypted once and kept, so later frames of this loader reuse it.
                if (pendingTitle == null) {
                    pendingTitle = decryptText(20);
                }
                pageIndex = 6;
                if (progressDone < menuTransitions[pageIndex].length) {
                    currentFrame = menuTransitions[pageIndex][progressDone];
                    runLoadingPhase(currentFrame);
                    progressDone++;
                }
                // When loading row 6 finishes, the flag is saved and GameDisplay takes over in
                // state 32.
                if (currentFrame == 30) {
                    igpEntered = true;
                    saveProfile();
                    GameDisplay.enter(pendingTitle, 0);
                    switchState(32, -1, -1);
                }
                break;
            case 19:
                drawInfoScreen(graphics, 4);
                handleInfoScreen(4);
                break;
            case 20:
                initLayout4();
                // Up and down move through entries 0 to 24 with a four-entry window. For example,
                // going down from 3 to 4 with pageOffset 0 moves the window to 1. The two arrow
                // flags are updated after each move.
                if ((frameDelay = getKey()) == 1 && bestRound > 0) {
                    if (--bestRound < pageOffset) {
                        pageOffset--;
                    }
                    if (bestRound <= 0) {
                        leftPanelVisible = false;
                    }
                    if (bestRound < 24) {
                        isScrolling = true;
                    }
                    needsRedraw = true;
                } else if (frameDelay == 2 && bestRound < 24) {
                    if (++bestRound >= pageOffset + 4) {
                        pageOffset++;
                    }
                    if (bestRound >= 24) {
                        isScrolling = false;
                    }
                    if (bestRound > 0) {
                        leftPanelVisible = true;
                    }
                    needsRedraw = true;
                } else if (frameDelay == 18 || frameDelay == 5) {
                    // An entry with a negative cost opens screen 21 only when the score is at
                    // least 1000, and does nothing otherwise. An entry with a non-negative cost
                    // starts a one-player mode 5 game with the chosen character.
                    if (slotCosts[bestRound] < 0 && currentScore >= 1000) {
                        switchState(21, -1, -1);
                        cursorIndex2 = 0;
                    } else if (slotCosts[bestRound] >= 0) {
                        gameMode = 5;
                        correctIndex = (playerIds = new int[1])[0] = menuCol;
                        switchState(27, 5, 7);
                    }
                } else if (frameDelay == 19) {
                    switchState(8, -1, -1);
                }
                break;
            case 21:
                drawInfoScreen(graphics, 5);
                handleInfoScreen(5);
                break;
            case 23:
                {
                    Graphics graphics = GameCanvas.graphics;
                    if (needsRedraw) {
                        setClip(0, 0, screenWidth(), screenHeight());
                        setColor(0);
                        fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                        drawText(0, textFont, decryptText(32), 64, 10, 3);
                        // Help pages are texts 108 to 111. A counter such as "2/4" sits between
                        // two arrow frames placed twice the counter's measured width from the
                        // centre.
                        String pageText = decryptText(108 + animTimer);
                        labelFont.measure(pageText);
                        labelFont.setPalette(1);
                        short[] lineWidths = labelFont.wrapText(pageText, 117);
                        labelFont.setLineSpacing(3);
                        labelFont.drawWrapped(graphics, pageText, lineWidths, 64, 80, 0, 20, 3);
                        setSoftkeys(-1, 2);
                        drawHints();
                        String pageCounter = new StringBuffer().append("").append(animTimer + 1).append("/").append(4).toString();
                        textFont.measure(pageCounter);
                        drawText(3, textFont, pageCounter, screenWidth() >> 1, 140, 3);
                        sprites[14].drawFrame(graphics, 17, (screenWidth() >> 1) - (Sprite2.measuredWidth << 1), 140, 0);
                        sprites[14].drawFrame(graphics, 18, (screenWidth() >> 1) + (Sprite2.measuredWidth << 1), 140, 0);
                        needsRedraw = false;
                    }
                    if ((frameDelay = getKey()) == 3) {
                        // Paging wraps both ways. Going left from page 0 gives (-1 + 4) % 4 = 3,
                        // and going right from page 3 gives 0.
                        animTimer = (--animTimer + 4) % 4;
                        needsRedraw = true;
                        break;
                    }
                    if (frameDelay == 4) {
                        animTimer = ++animTimer % 4;
                        needsRedraw = true;
                        break;
                    }
                    // Back returns to the title, or to the pause menu when help was opened from
                    // there (paused set).
                    if (frameDelay == 19) {
                        if (!paused) {
                            switchState(9, -1, -1);
                            break;
                        }
                        switchState(29, -1, -1);
                        clearKeys();
                    }
                    break;
                }
            case 24:
                {
                    Graphics graphics = GameCanvas.graphics;
                    setColor(0);
                    fillRect(0, 0, screenWidth(), screenHeight());
                    drawText(0, textFont, decryptText(34), 64, 10, 3);
                    String pageText;
                    // Credit pages are texts 112 to 120 and are repainted every frame. A '#' in
                    // the text is replaced with the MIDlet-Version application property.
                    if ((pageText = decryptText(112 + animTimer)).indexOf(35) != -1) {
                        pageText = replace(pageText, "#", midlet.getAppProperty("MIDlet-Version"));
                    }
                    textFont.measure(pageText);
                    textFont.setPalette(fontStyle);
                    short[] lineWidths = textFont.wrapText(pageText, 117);
                    textFont.setLineSpacing(3);
                    // The text is clipped to a 117 by 125 area whose top is at y 18, and its y
                    // position is 18 + scrollOffset.
                    graphics.setClip(6, 18, 117, 125);
                    textFont.drawWrapped(graphics, pageText, lineWidths, 64, 18 + scrollOffset, 0, lineWidths[0], 17);
                    graphics.setClip(0, 0, screenWidth(), screenHeight());
                    // the text pauses while its middle passes the centre line
                    if (18 + scrollOffset + (Sprite2.measuredHeight >> 1) > 80
                            && 18 + scrollOffset + (Sprite2.measuredHeight >> 1) - 5 <= 80) {
                        // The hold window is 5 pixels tall and matches the 5-pixel step, so the
                        // text's middle lands in it on exactly one position. There it stays until
                        // scrollTicks passes 20, about 21 frames, then moves on.
                        if (scrollTicks > 20) {
                            scrollOffset -= 5;
                        }
                    } else if (scrollOffset + Sprite2.measuredHeight < 0) {
                        scrollOffset = 125;
                        if (++animTimer == 9) {
                            animTimer = 0;
                        }
                        scrollTicks = 0;
                    } else {
                        scrollTicks = 0;
                        scrollOffset -= 5;
                    }
                    setSoftkeys(-1, 2);
                    drawHints();
                    scrollTicks++;
                    if ((frameDelay = getKey()) == 19) {
                        switchState(9, -1, -1);
                    }
                    break;
                }
            case 25:
                drawInfoScreen(graphics, 2);
                handleInfoScreen(2);
                break;
            case 26:
                drawInfoScreen(graphics, 1);
                handleInfoScreen(1);
                break;
            // in-game
            case 27:
                setClip(0, 0, screenWidth(), screenHeight());
                if (needsRedraw) {
                    // A full repaint first clears Sprite2 cache 0.
                    Sprite2.clearCache(0);
                }
                if (stage == 0) {
                    // When no full repaint is needed, only the panel's rectangle is redrawn: the
                    // width of frame 27 and the height of the panel's last frame.
                    if (!needsRedraw) {
                        setClip(screenWidth() / 2 - (sprites[38].getFrameWidth(27) >> 1),
                                screenHeight() / 2 - (sprites[38].getFrameHeight(answerPanel.getFrameCount() - 1) >> 1),
                                sprites[38].getFrameWidth(27), sprites[38].getFrameHeight(answerPanel.getFrameCount() - 1));
                    }
                    sprites[21].drawFrame(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);

                    answerPanel.draw();
                    // The panel animation plays first and the arrow animation second. The label
                    // appears only after both finish. With difficulty 2 it reads text 185, then "
                    // 3 : ", then text 56.
                    if (!answerPanel.isFinished()) {
                        answerPanel.update(1);
                    } else {
                        setClip(0, 0, screenWidth(), screenHeight());
                        arrowSprite.draw();
                        if (!arrowSprite.isFinished()) {
                            arrowSprite.update(1);
                        } else {
                            String label = decryptText(185) + " " + (difficulty + 1) + " : " + decryptText(54 + difficulty);
                            drawText(3, labelFont, label, screenWidth() >> 1, screenHeight() - 20, 3);
                        }
                    }
                } else if (stage == 38) {
                    if (needsRedraw) {
                        sprites[21].drawFrame(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                        sprites[25 + correctIndex].drawFrame(graphics, 1, 21, screenHeight(), 0);

                        // The level label is skipped when hintDone is set, which is the quick game
                        // started from title option 0.
                        if (!hintDone) {
                            sprites[17].drawFrame(graphics, 80, screenWidth() >> 1, 15, 0);
                            String label = decryptText(185) + " " + (difficulty + 1) + " : " + decryptText(54 + difficulty);
                            drawText(3, textFont, label, screenWidth() >> 1, 15, 3);
                        }
                        sprites[17].drawFrame(graphics, 79, 41, 73, 0);
                        sprites[17].drawFrame(graphics, 81, 77, 140, 0);

                        short[] lineWidths = labelFont.wrapText(hostText, screenWidth());
                        labelFont.setLineSpacing(3);
                        labelFont.drawWrapped(graphics, hostText, lineWidths, 42, 73 + (sprites[17].getFrameHeight(79) >> 1) - 1, 0, lineWidths[0], 6);

                        String label;
                        // Mode 4 chooses text 183 once the first score reaches the target and text
                        // 184 otherwise. The chosen text is then formatted with the character
                        // index.
                        if (gameMode == 4 && scores[0] >= getTargetScore()) {
                            label = decryptText(183);
                        } else {
                            label = decryptText(184);
                        }
                        String label2 = formatNumber(label, correctIndex);
                        drawText(3, textFont, label2, 77, 140, 3);
                    }
                    answerPanel.draw();
                    answerPanel.update(1);
                } else if (stage == 29 || stage == 1 || stage == 3 || stage == 19 || stage == 40 || stage == 20 || stage == 4
                        || stage == 21 || stage == 37 || stage == 23 || stage == 25 || stage == 24 || stage == 22) {
                    new StringBuffer().append("draw host called:").append(stage);
                    drawHost();
                    if (stage == 1 && gameMode == 1) {
                        barSprite.draw();
                        if (!barSprite.isFinished()) {
                            barSprite.update(1);
                        }
                    }
                    // The dialog is drawn in stages 23 and 40 only when at most four lines remain
                    // from dialogLineIndex on.
                    if ((stage == 23 || stage == 40) && dialogLineTotal <= dialogLineIndex + 4) {
                        drawDialog();
                    }
                    if (stage == 25 && !effectSprites[1].isFinished()) {
                        effectSprites[1].draw();
                        effectSprites[1].update(1);
                    }
                    if (stage == 22) {
                        arrowSprite.draw();
                        if (!arrowSprite.isFinished()) {
                            arrowSprite.update(1);
                        }
                        // The card moves left 5 pixels per frame and stops at the first x of 104
                        // or less. Starting at 119, it goes 114, 109, 104.
                        if (cardPositions[0][0] > 104) {
                            cardPositions[0][0] -= 5;
                        }
                        sprites[41].drawFrame(graphics, 0 + roundNumber, cardPositions[0][0], 140, 0);
                    }
                    if (stage == 20 && !effectSprites[0].isFinished()) {
                        effectSprites[0].draw();
                        effectSprites[0].update(1);
                    }
                } else if (stage == 2) {
                    // Once the panel animation has finished, its sheet's frame 0 stays on screen
                    // and the players are started with the count taken from playerIds.
                    int length = playerIds.length;
                    sprites[21].drawFrame(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                    if (!answerPanel.isFinished()) {
                        answerPanel.draw();
                        answerPanel.update(1);
                    } else {
                        answerPanel.getSheet().drawFrame(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                        answerFinished = false;
                        startPlayers(length);
                    }
                } else if (gameMode == 1) {
                    if (needsRedraw) {
                        // A full repaint picks its layers by stage. Stage 17 shows the intro; 14,
                        // 35, 5 and 12 show the characters; 6 and 9 add the question; and 10 to 13
                        // and 36 add the answers as well.
                        if (stage == 17) {
                            drawIntroScene();
                            drawSoloHud();
                        } else {
                            drawBackground(0);
                            drawSoloHud();
                            if (stage != 14 && stage != 35 && stage != 5 && stage != 12) {
                                if (stage != 6 && stage != 9) {
                                    if (stage >= 10 && stage <= 13 || stage == 36) {
                                        drawQuestion();
                                        drawCharacters();
                                        drawAnswers();
                                    }
                                } else {
                                    drawQuestion();
                                    drawCharacters();
                                }
                            } else {
                                drawCharacters();
                                // Stage 5 starts the celebration during a full repaint only while
                                // fieldActive is false.
                                if (stage == 5 && !fieldActive) {
                                    startCelebration();
                                }
                            }
                        }
                    } else if (stage == 17) {
                        if (!effectSprites[0].isFinished()) {
                            drawIntroScene();
                            drawSoloHud();
                        }
                    } else if (stage != 14 && stage != 35 && stage != 5 && stage != 12 && stage != 15 && stage != 16) {
                        if (stage == 6) {
                            // Stage 6 redraws the question while text remains. Otherwise it clips
                            // to the area above anchorY so that only the characters are refreshed.
                            if (hasMore) {
                                drawQuestion();
                            } else {
                                setClip(0, 0, screenWidth(), anchorY);
                            }
                            drawCharacters();
                            if (showAnswerPanel) {
                                drawAnswerPanel(0);
                            }
                        } else if (stage == 9) {
                            drawAnswerPanel(activeChoice);
                        } else if (stage >= 10 && stage <= 13 || stage == 36) {
                            // With no active choice, answering stages repaint the answer panel in
                            // stage 36, the answers while dialogVisible is set, and the timer
                            // inside a clip the size of sheet 15's frame 0.
                            if (activeChoice == 0) {
                                if (stage == 36) {
                                    setClip(0, offsetY + boxHeight3, screenWidth(), screenHeight() - (offsetY + boxHeight3 + 10));
                                    drawAnswerPanel(activeChoice);
                                }
                                if (dialogVisible) {
                                    setClip(0, 10, screenWidth(), screenHeight() - 10);
                                    drawAnswers();
                                }
                                setClip(baseX + (cellWidth - sprites[15].getFrameWidth(0) >> 1), 78,
                                        sprites[15].getFrameWidth(0), sprites[15].getFrameHeight(0));
                                drawTimer();
                            } else {
                                // Because && binds tighter than ||, the hint animation always
                                // plays in stage 11 but plays in stage 13 only while unfinished.
                                if (stage == 11 || stage == 13 && !hintAnim.isFinished()) {
                                    hintAnim.draw();
                                    hintAnim.update(1);
                                }
                                drawAnswerPanel(activeChoice);
                                // The characters are redrawn only down to columnOffset, so the
                                // answer panel below is not overwritten.
                                setClip(0, 0, screenWidth(), columnOffset);
                                drawCharacters();
                            }
                        }
                    } else {
                        // The remaining stages (14, 35, 5, 12, 15 and 16) redraw the background
                        // and characters above anchorY only.
                        setClip(0, 0, screenWidth(), anchorY);
                        drawBackground(0);
                        drawCharacters();
                        if (stage == 5 && !cornerSprite.isFinished() && fieldActive) {
                            setClip(0, 0, screenWidth(), screenHeight());
                            cornerSprite.draw();
                            cornerSprite.update(1);
                        }
                        if (stage == 15) {
                            // Stage 15 repaints the area below the question box, from offsetY +
                            // boxHeight3 plus the height of sheet 17's frame 26.
                            int top = offsetY + boxHeight3 + sprites[17].getFrameHeight(26);
                            setClip(0, top, screenWidth(), screenHeight() - top);
                            drawBackground(0);
                            drawSoloHud();
                        }
                        if (stage == 35) {
                            setClip(0, 0, screenWidth(), screenHeight());
                            // The caption index adds one to answerIndex + correctAnswer. For
                            // example, answerIndex 4 with correctAnswer 2 shows choice 7.
                            drawCaption(answerChoices[answerIndex + correctAnswer + 1], screenWidth() >> 1, 35);
                        }
                    }
                } else if (gameMode == 2 || gameMode == 5) {
                    if (stage == 26 && needsRedraw) {
                        drawBackground(0);
                        drawVersusHud();
                        drawCharacters();
                    }
                    if (stage == 17) {
                        drawIntroScene();
                        drawVersusHud();
                    } else if (stage == 27) {
                        if (needsRedraw) {
                            drawBackground(0);
                            drawVersusHud();
                        }
                        // Vote results are drawn again while answerDirty is set. The flag is
                        // cleared only when the opponent is not active, so they keep refreshing as
                        // long as the opponent plays.
                        if (needsRedraw || answerDirty) {
                            if (!opponentActive) {
                                answerDirty = false;
                            }
                            drawVoteResults();
                        }
                        drawCharacters();
                    } else if (stage == 12) {
                        if (needsRedraw) {
                            // Stage 12 adds text 132 on sheet 17's frame 83 at (85, 130) during a
                            // full repaint. The footer is drawn every frame.
                            drawVersusBackground();
                            drawScoreboard();
                            drawScores();
                            drawCountdown();
                            String label = decryptText(132);
                            int labelY = 130;
                            int labelX = 85;
                            String label2 = label;
                            sprites[17].drawFrame(graphics, 83, 85, 130, 0);
                            drawText(3, textFont, label2, 85, 130, 3);
                        }
                        drawVersusFooter();
                    } else if (stage == 5) {
                        if (needsRedraw) {
                            drawVersusBackground();
                            drawScoreboard();
                            drawScores();
                            // The celebration is started during a full repaint only while
                            // itemsShown is false. The corner animation then plays each frame
                            // while itemsShown is set.
                            if (!itemsShown) {
                                startCelebration();
                            }
                        }
                        if (itemsShown) {
                            cornerSprite.draw();
                            cornerSprite.update(1);
                        }
                    } else if (stage >= 6 && stage <= 13) {
                        if (needsRedraw) {
                            drawVersusBackground();
                            drawScoreboard();
                            drawScores();
                            drawVersusQuestion();
                        } else {
                            if (repaintFlag) {
                                repaintFlag = false;
                                if (gameMode != 5) {
                                    setClip(1, 1, headerWidth, headerHeight);
                                    drawVersusBackground();
                                    drawHeader();
                                }
                                drawScores();
                            }
                            if (hasMore) {
                                setClip(0, lowerAreaTop, screenWidth(), 160 - lowerAreaTop);
                                drawVersusQuestion();
                            }
                        }
                        // Countdown, indicators and footer are drawn over the full screen every
                        // frame in these stages.
                        setClip(0, 0, screenWidth(), screenHeight());
                        drawCountdown();
                        drawIndicators();
                        drawVersusFooter();
                    } else if (stage == 28) {
                        if (needsRedraw) {
                            drawVersusBackground();
                            drawScoreboard();
                            drawScores();
                            drawCountdown();
                        } else if (repaintFlag) {
                            repaintFlag = false;
                            setClip(1, 1, headerWidth, headerHeight);
                            drawVersusBackground();
                            drawHeader();
                            drawScores();
                        }
                        setClip(0, 0, screenWidth(), screenHeight());
                        drawCharacters();
                        drawIndicators();
                        drawVersusFooter();
                    }
                } else if (gameMode == 3) {
                    if (stage != 37) {
                        if (stage == 17) {
                            // Mode 3's intro keeps repainting while a full repaint is asked for,
                            // while the panel animation runs, and for the frames counted in
                            // lastFrame.
                            if (needsRedraw || !answerPanel.isFinished() || lastFrame > 0) {
                                lastFrame--;
                                drawIntroScene();
                                drawVersusHud();
                            }
                        } else if (activeChoice == 0 && stage == 14 || stage == 35 || stage == 5 || stage == 12) {
                            if (needsRedraw) {
                                drawBackground(0);
                                drawVersusHud();
                            }
                            drawCharacters();
                            if (stage == 5 && !cornerSprite.isFinished()) {
                                cornerSprite.draw();
                                cornerSprite.update(1);
                            }
                            if (stage == 17 && !effectSprites[0].isFinished()) {
                                setClip(0, offsetY + boxHeight3, screenWidth(), screenHeight() - (offsetY + boxHeight3));
                                drawBackground(0);
                                drawVersusHud();
                            }
                            // Stage 35 shows the answer caption, computed as in mode 1, and sets
                            // the softkeys for that screen.
                            if (stage == 35) {
                                drawCaption(answerChoices[answerIndex + correctAnswer + 1], screenWidth() >> 1, 35);
                                setSoftkeys(1, 8);
                                drawHints();
                            }
                        } else if (stage == 9) {
                            drawVersusHud();
                        } else if (stage == 6) {
                            if (needsRedraw) {
                                drawBackground(0);
                                drawVersusHud();
                            }
                            if (needsRedraw || hasMore) {
                                drawQuestion();
                            }
                            drawCharacters();
                        } else if (stage >= 10 && stage <= 13 || stage == 36) {
                            if (needsRedraw) {
                                drawBackground(0);
                                drawVersusHud();
                                drawQuestion();
                                drawAnswers();
                            }
                            if (activeChoice != 0) {
                                drawCharacters();
                            }
                            if (dialogVisible) {
                                drawAnswers();
                            }
                            // With no active choice, the countdown is drawn. Otherwise the hint
                            // animation plays as in mode 1: always in stage 11, and in stage 13
                            // only until finished.
                            if (activeChoice == 0) {
                                drawCountdown();
                            } else if (stage == 11 || stage == 13 && !hintAnim.isFinished()) {
                                hintAnim.draw();
                                hintAnim.update(1);
                            }
                        }
                    }
                } else if (gameMode == 4) {
                    if (stage == 33) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                            drawDialog();
                        } else if (choiceChanged) {
                            choiceChanged = false;
                            // Shifts bind weaker than subtraction, so each status box sits centred
                            // in its half. With width 128 and bounceFlagWidth 40, the left box
                            // starts at (64 - 40) >> 1 = 12 and the right box at 64 + 12 = 76.
                            setClip((screenWidth() >> 1) - bounceFlagWidth >> 1, anchorY + statusHeight, bounceFlagWidth, statusHeight);
                            drawBoardBackground();
                            setClip((screenWidth() >> 1) + ((screenWidth() >> 1) - bounceFlagWidth >> 1), anchorY + statusHeight,
                                    bounceFlagWidth, statusHeight);
                            drawBoardBackground();
                            setClip(0, 0, screenWidth(), screenHeight());
                            drawDialog();
                        }
                        drawCharacters();
                    } else if (stage == 6) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                            drawChoices();
                        } else {
                            if (answerChanged || repaintFlag) {
                                int regionX;
                                int regionY;
                                int regionWidth;
                                int regionHeight;
                                // repaintFlag repaints a full-width bottom strip three pixels
                                // taller than the boxes. Otherwise only the half chosen by
                                // bounceFlag is repainted. With height 160 and boxHeight2 30, the
                                // strip starts at y 127 and is 33 tall, and the left half is 0,
                                // 130, 64, 30.
                                if (repaintFlag) {
                                    repaintFlag = false;
                                    regionX = 0;
                                    regionY = screenHeight() - boxHeight2 - 3;
                                    regionWidth = screenWidth();
                                    regionHeight = boxHeight2 + 3;
                                } else {
                                    answerChanged = false;
                                    if (bounceFlag) {
                                        regionX = 0;
                                        regionY = screenHeight() - boxHeight2;
                                        regionWidth = screenWidth() >> 1;
                                        regionHeight = boxHeight2;
                                    } else {
                                        regionX = screenWidth() >> 1;
                                        regionY = screenHeight() - boxHeight2;
                                        regionWidth = screenWidth() >> 1;
                                        regionHeight = boxHeight2;
                                    }
                                }
                                setClip(regionX, regionY, regionWidth, regionHeight);
                                drawBoardBackground();
                                drawBoardRegion(regionX, regionY, regionWidth, regionHeight);
                                setClip(regionX, regionY, regionWidth, regionHeight);
                                drawAnswerSlots();
                                drawSelection();
                                drawCursor();
                                setClip(0, 0, screenWidth(), screenHeight());
                            }
                            if (popupOpen) {
                                // The popup rectangle spans the box width plus padding on both
                                // sides and covers the selected row. Without an opponent, or while
                                // text remains, it switches to a band of height boxY centred on
                                // boxCenterY.
                                int popX = (screenWidth() >> 1) - (boxWidth >> 1) - boxPad - 1;
                                int popY = rowPositions[selectedRow][1];
                                int popW = boxWidth + (boxPad << 1) + 2;
                                int popH = slotHeights[selectedRow];
                                setClip(popX, popY, popW, popH);
                                if (opponentWaiting || !hasOpponent || hasMore) {
                                    if (!hasOpponent || hasMore) {
                                        popY = boxCenterY - (boxY >> 1);
                                        popH = boxY;
                                    }
                                    setClip(popX, popY, popW, popH);
                                    drawBoardBackground();
                                    drawBoardRegion(popX, popY, popW, popH);
                                    setClip(popX, popY, popW, popH);
                                    drawSelection();
                                }
                                drawCursor();
                                // popupOpen is cleared after one repaint, so the popup is drawn
                                // only on the frame that asked for it.
                                popupOpen = false;
                                setClip(0, 0, screenWidth(), screenHeight());
                            }
                            if (!opponentWaiting && hasMore) {
                                drawChoices();
                            }
                        }
                        drawIndicators();
                    } else if (stage == 34) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                        }
                        // The board question and timer are drawn every frame in stage 34, with the
                        // frame repainted only on a full redraw.
                        drawBoardQuestion();
                        drawTimer();
                        drawIndicators();
                    } else if (stage == 5 || stage == 12 || stage == 31 || stage == 32 || stage == 30) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                            // Stage 30 starts the celebration during a full repaint only while
                            // extraActive is false.
                            if (stage == 30 && !extraActive) {
                                startCelebration();
                            }
                        }
                        // Stages 31 and 32 play the bar animation, then show levelNames or
                        // shortLabels for the current question at y 40.
                        if (stage == 31 || stage == 32) {
                            barSprite.draw();
                            if (barSprite.isFinished()) {
                                String label;
                                if (stage == 31) {
                                    label = levelNames[questionIndex];
                                } else {
                                    label = shortLabels[questionIndex];
                                }
                                textFont.measure(label);
                                drawText(0, textFont, label, screenWidth() >> 1, 40, 3);
                            }
                            if (!barSprite.isFinished()) {
                                barSprite.update(1);
                            }
                        } else if (stage == 5 && !cornerSprite.isFinished()) {
                            cornerSprite.draw();
                            cornerSprite.update(1);
                        }
                        drawCharacters();
                    } else if (stage == 10 || stage == 13 || stage == 11 || stage == 35) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                            drawBoardQuestion();
                        }
                        drawCharacters();
                        if (stage == 11 || stage == 13 && !hintAnim.isFinished()) {
                            hintAnim.draw();
                            hintAnim.update(1);
                        }
                        drawIndicators();
                    } else if (stage == 17) {
                        if (needsRedraw) {
                            drawBoardBackground();
                            drawBoardFrame();
                        }
                        drawCharacters();
                    } else if (stage == 39) {
                        drawTextBox();
                    } else if (stage == 41) {
                        // The slot height comes from sheet 17's frame 7. offsetTop is the
                        // character frame's height less offsetBottom, never below 0.
                        int slotHeight = sprites[17].getFrameHeight(7);
                        sprites[21].drawFrame(graphics, 0, screenWidth() / 2, screenHeight() / 2, 0);
                        int offsetBottom = screenHeight() - slotHeight;
                        int offsetTop;
                        if ((offsetTop = sprites[25 + correctIndex].getFrameHeight(1) - offsetBottom) < 0) {
                            offsetTop = 0;
                        }
                        sprites[17].drawFrame(graphics, 7, screenWidth() >> 1, screenHeight() - offsetBottom - slotHeight - 1, 0);
                        String label;
                        // A '*' in text 198 is replaced with the formatted player name.
                        if ((label = decryptText(198)).indexOf(42) != -1) {
                            label = replace(label, "*", formatName(playerName));
                        }
                        short[] lineWidths = textFont.wrapText(label, sprites[51].getFrameWidth(0) - 2);
                        textFont.setLineSpacing(3);
                        textFont.drawWrapped(graphics, label, lineWidths, screenWidth() >> 1,
                                screenHeight() - offsetBottom - (slotHeight >> 1) - 1, 0, lineWidths[0], 3);
                        sprites[25 + correctIndex].drawFrame(graphics, 1, screenWidth() >> 1, screenHeight() + offsetTop, 0);

                        // The first effect loops over its frames using infoIndex. The third effect
                        // starts when infoIndex reaches the frame count minus 3, offset by the
                        // same amount. With 10 frames it starts at index 7 showing frame (7 + 10 -
                        // 3) % 10 = 4.
                        effectSprites[0].setFrame(infoIndex % effectSprites[0].getFrameCount());
                        effectSprites[0].draw();
                        if (infoIndex >= effectSprites[0].getFrameCount() - 3) {
                            effectSprites[2].setFrame((infoIndex + effectSprites[0].getFrameCount() - 3) % effectSprites[0].getFrameCount());
                            effectSprites[2].draw();
                        }
                        infoIndex++;
                    }
                }
                // Every gameplay frame ends with the repaint request cleared and the full clip
                // restored, then hints and the overlay drawn on top.
                needsRedraw = false;
                setClip(0, 0, screenWidth(), screenHeight());
                drawHints();
                drawOverlay();
                break;
            case 29:
                drawPauseMenu(graphics);
                // Any key repaints the pause menu. Back resets the selection to the first item and
                // acts on it.
                if ((frameDelay = getKey()) > -1) {
                    needsRedraw = true;
                }
                if (frameDelay != 18 && frameDelay != 5) {
                    if (frameDelay == 19) {
                        listSel = 0;
                        selectPauseMenuItem();
                        break;
                    }
                    if (frameDelay == 1) {
                        // Moving up stops at 0 and moves the three-row window up while the
                        // selection is not on the last item and the window is above the top.
                        if (listSel < listItems.length - 3 + 2 && listTopOffset > 0) {
                            listTopOffset--;
                        }
                        if (listSel > 0) {
                            trackAction(0, -1);
                            listSel--;
                        } else {
                            listSel = 0;
                        }
                        if (listSel > 0) {
                            listCanUp = true;
                        } else {
                            listCanUp = false;
                            listCanDown = true;
                        }
                        if (listSel < listItems.length - 1) {
                            listCanDown = true;
                        }
                        break;
                    }
                    if (frameDelay == 2) {
                        if (listSel == listItems.length - 1) {
                            listSel = listItems.length - 1;
                        } else {
                            trackAction(0, -1);
                            listSel++;
                        }
                        // Moving down stops at the last item. Selecting item 1 puts the window
                        // back at 0, and otherwise it advances until listTopOffset + 3 equals the
                        // item count.
                        if (listSel > 0 && listSel < 2) {
                            listTopOffset = 0;
                        } else if (listTopOffset + 3 != listItems.length) {
                            listTopOffset++;
                        }
                        if (listSel == listItems.length - 1) {
                            listCanDown = false;
                            listCanUp = true;
                        } else {
                            listCanDown = true;
                        }
                        if (listSel > 0) {
                            listCanUp = true;
                        }
                    }
                    break;
                }
                // Keys 18 and 5 act on the highlighted item.
                selectPauseMenuItem();
                break;
            case 31:
                drawInfoScreen(graphics, 0);
                handleInfoScreen(0);
                break;
            case 32:
                {
                    int resultIndex = 0;
                    // Each pressed key is released and translated through stateMap. When several
                    // are pressed, the highest index wins. Keys 18 and 19 then override the result
                    // with 25 and 26.
                    for (int keyIndex = 0; keyIndex != stateMap.length; keyIndex++) {
                        if (isKeyPressed(keyIndex)) {
                            resultIndex = stateMap[keyIndex];
                            releaseKey(keyIndex);
                        }
                    }
                    if (isKeyPressed(18)) {
                        resultIndex = 25;
                        releaseKey(5);
                        releaseKey(18);
                    } else if (isKeyPressed(19)) {
                        resultIndex = 26;
                        releaseKey(19);
                    }
                    GameDisplay.paint(graphics);
                    boolean accepted;
                    // When GameDisplay.update returns true, control goes back to the title through
                    // state 8.
                    if (accepted = GameDisplay.update(resultIndex)) {
                        switchState(8, -1, 0);
                    }
                    break;
                }
            default:
                break;
        }
        // In cheat mode a red "C" is drawn at the top-left (anchor 20, TOP|LEFT). The question
        // overlay shows the one-based question number at the top-right (anchor 24, TOP|RIGHT).
        if (cheatEnabled) {
            graphics.setColor(0xff0000);
            graphics.drawString("C", 0, 0, 20);
        }
        if (bonusActive) {
            graphics.setColor(0xff0000);
            graphics.drawString("Level[" + 1 + "]Q[" + (questionIndex + 1) + "]", screenWidth(), 0, 24);
        }
    }
}
