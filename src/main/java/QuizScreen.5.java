/**
 * Runs one quiz screen as a static state machine. Each frame, updateState picks a branch by
 * gameMode (1, 3, 4, or 2 and 5 together) and by stage. It advances timers and sprite animations,
 * then handles at most one key code read with GameCanvas.readKey. Transitions call switchState(27,
 * n, -1) and usually also load text with decryptText and layoutDialogue, play a cue through
 * trackAction, or set needsRedraw. Modes 1 and 3 poll updateSelection on every third timer tick
 * while the key-driven seat waits to buzz in; mode 4 is a typed-answer round against one opponent;
 * modes 2 and 5 take turns picking one of four slots. All state is in static fields, so scores,
 * playerIds, cursorIndex and the flags carry across stages; answerSlots becomes playerIds for the
 * next mode.
 */
public final class QuizScreen extends GameCanvas {
    private static int cursor = 0;
    private static boolean keepScene;
    private static int cursor2;
    /**
     * Key code read this frame from GameCanvas.readKey; only non-negative values are handled. The
     * handlers compare it with 1–5, 16, 18 and 19, and stage 34 uses 6–15 as an index into
     * answerChars.
     */
    private static int frameDelay;
    /**
     * Player id whose turns are driven by keys: in modes 2 and 5, stage 27 lets the seat whose
     * playerIds entry equals this value move the cursor, and picks slots automatically for every
     * other seat.
     */
    private static int correctIndex;
    /**
     * Player id per seat. sprites[2 + id] supplies that seat's frames. When a mode advances, this
     * is replaced by the answerSlots array itself (a shared reference, not a copy).
     */
    private static int[] playerIds;
    /**
     * Compared with 0 and 10 to choose which dialogue entries load in the intro stages and which
     * follow-up stage runs after stage 20.
     */
    private static int difficulty;
    private static Sprite barSprite;
    private static Sprite arrowSprite;
    private static Sprite frameSprite;
    private static Sprite hoverBarAnim;
    private static Sprite cornerSprite;
    private static Sprite[] effectSprites;
    private static Sprite cursorSprite2;
    private static Sprite hintAnim;
    private static Sprite answerSprite;
    private static Sprite actorSprite;
    /**
     * In mode 1 stage 15, the next automatic roll happens only once this exceeds 500;
     * resetTimers(1) is called right after each roll.
     */
    private static long accumulatedTimeA;
    /**
     * Compared with 8 in stage 10 (the key-driven seat answering too slowly) and with 2 in stages
     * 10 and 11, in modes 1 and 3.
     */
    private static long elapsedTime;
    /**
     * Number of seats; it bounds the loops over scores, playerIds and effectSprites and ends the
     * turn order in modes 2 and 5.
     */
    private static int choiceCount;
    private static int rowOffset;
    private static int baseX;
    private static int frameWidth;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * Selected option 0–3 while answering: it wraps 3→0 and 0→3, or skips locked slots in stage
     * 27. In the yes/no stages 23, 33 and 40 it toggles between 0 and 1 through 1 - cursorIndex.
     */
    private static int cursorIndex;
    private static int colCount;
    private static int cursorMode;
    /**
     * Index of the right option, compared with cursorIndex on confirm. In modes 2 and 5 it is read
     * from the chosen slot's answerCounts at questionIndex.
     */
    private static int correctAnswer;
    /**
     * Current step of the screen. Each branch below tests it, and new steps are requested with
     * switchState(27, n, -1).
     */
    private static int stage;
    /**
     * Selects the top-level branch. Mode 1 and mode 2 each move on to mode 4 at stage 29. Mode 3
     * also moves to mode 4 at stage 29. Mode 1 moves to mode 2 at stage 29.
     */
    private static int gameMode;
    /**
     * Seat currently answering in modes 1 and 3: 0 is the key-driven seat, a positive value is
     * another seat, and -1 is none. A value above 0 also forces setHints(-1, 8).
     */
    private static int activeChoice;
    private static boolean choosing;
    /**
     * Points per seat. In mode 1 a seat is done at 9, in mode 3 at 2, and in mode 4 at
     * nextFrameStep(). In mode 2 a wrong answer resets it to 0, and reaching 4 ends the run.
     */
    private static int[] scores;
    /**
     * Number of dialogue pages already shown in a multi-page stage. It offsets the decryptText
     * index, e.g. stage 29 in mode 1 shows 150 + initFlag while initFlag is below 2.
     */
    private static int initFlag;
    private static int questionIndex;
    /**
     * True when the last answer was right. It picks trackAction cue 12 over 16 and hint animation
     * 14 over 13. In mode 4 it decides whether the opponent's text is the real answer.
     */
    private static boolean flipped;
    private static String currentText;
    private static String[] answerChoices;
    private static int[] answerCounts;
    /**
     * choiceStates[0] is the key-driven seat's buzz state: 0 can still buzz, 1 has buzzed via
     * selectChoice(0), and 2 was timed out for this question. Any value above 1 keeps hints at -1.
     */
    private static byte[] choiceStates;
    private static boolean awaitingInput;
    /**
     * Count of filled entries in answerSlots and the next write position. In mode 1, stage 15
     * keeps rolling other seats until it reaches 3.
     */
    private static int panelX;
    /**
     * Player ids of seats that reached the target score, in the order they did. It later becomes
     * playerIds for the next mode.
     */
    private static int[] answerSlots;
    /**
     * A 1 marks a seat as finished so the stage 15 roll loop in mode 1 passes over it.
     */
    private static int[] choiceFlags;
    private static int cellWidth2;
    private static int cellHeight2;
    private static int iconSize;
    private static int cursorFrame;
    private static int bottomY;
    private static int hintY;
    private static int startX;
    /**
     * Score rolled for the previous automatic seat in stage 27. The next seat re-rolls until its
     * score differs from it.
     */
    private static int focusIndex;
    private static int answerIndex2;
    /**
     * Slot (0–3) assigned to each seat in modes 2 and 5. Automatic seats get a random unlocked
     * slot, and the key-driven seat stores the one it confirms.
     */
    private static int[] answerIndices;
    /**
     * One flag per slot; true once a seat has taken it. Cursor moves in stage 27 skip true
     * entries, and random slot picks retry until they land on a false one.
     */
    private static boolean[] lockedSlots;
    /**
     * Per-slot choice lists. Confirming a slot in stage 27 points answerChoices at
     * choicesByQuestion[slot], and answerCounts at the matching row of answerCountsByQuestion.
     */
    private static String[][] choicesByQuestion;
    private static int[][] answerCountsByQuestion;
    /**
     * Seat whose turn it is in modes 2 and 5. It grows by one after each turn, and reaching
     * choiceCount means every seat has played.
     */
    private static int currentIndex;
    /**
     * Highest scores[currentIndex] reached, raised only on a right answer in stage 10 of modes 2
     * and 5.
     */
    private static int animFrame;
    private static boolean showInfo;
    private static long accumulatedTimeB;
    /**
     * Time counter for mode 2 answering: at 40 or more outside stage 12 the question times out. It
     * is forced to 0 each frame while cheatEnabled and bonusActive are both set.
     */
    private static long elapsedTicks;
    private static long lastTickB;
    /**
     * Set when a new question or answer phase starts. Cleared, with trackAction(0, 4), once
     * barSprite finishes in stage 6 or 10; while set, stage 6 skips setHints(5, 8).
     */
    private static boolean hintPending;
    private static int counterAi;
    /**
     * Set when the key-driven seat confirms a slot in stage 27. Key handling there is blocked
     * until animStep2 reaches 5 and the screen moves to stage 1.
     */
    private static boolean itemSelected;
    private static int counterAj;
    private static int boxHeight;
    private static int boxHeight2;
    private static int counterAm;
    private static int boxX;
    private static int boxY;
    private static int counterAp;
    private static int counterAq;
    private static int counterAr;
    private static int baseY;
    private static int counterAt;
    private static int counterAu;
    /**
     * In mode 4, opponent polling and the player's own answer both require this to be true.
     */
    private static boolean hasOpponent;
    private static boolean opponentWaiting;
    private static boolean choseYes;
    /**
     * In mode 4, true when the key-driven side answers this question. It is copied from choseYes
     * at stage 33, and when answerInputActive turns on it selects stage 34 (typing) over stage 10
     * (opponent result).
     */
    private static boolean bounceFlag;
    /**
     * In mode 4, set when someone has claimed the question. It is set by the key handler in stage
     * 6 or by updateSelection, and cleared after each result.
     */
    private static boolean answerInputActive;
    /**
     * In mode 4, true means a right answer sets the score to nextFrameStep() outright; false means
     * it adds laneIndex. The opponent is also polled only while it is true.
     */
    private static boolean canTakeTurn;
    /**
     * Points added per right answer in mode 4 when canTakeTurn is false.
     */
    private static int laneIndex;
    /**
     * Target answer for the current mode 4 question; answerText must equal it exactly at confirm
     * time to count as right.
     */
    private static String clipText;
    /**
     * Text being built or shown in mode 4. It holds the player's edit in stage 34, the opponent's
     * reply, or the revealed answer. It keeps the same length as clipText, so caretPosition2
     * indexes both strings.
     */
    private static String answerText;
    /**
     * Index in answerText that the next key edits. It is set to -1 before advanceCursor so the
     * cursor starts fresh, and to -1 when the full answer is revealed.
     */
    private static int caretPosition2;
    /**
     * Presses of the current key not yet committed. When it is non-zero, a timeout or a different
     * key moves the caret on, so repeated presses of one key cycle letters in place.
     */
    private static int keyPressCount;
    private static int charIndex;
    private static int lastKey;
    /**
     * Previous digit key (6–15), or -1. A different new key while a press is pending commits the
     * old character before the new one is written.
     */
    private static int pendingScore;
    private static int pageCount;
    private static int animStep;
    private static int correctCount;
    /**
     * One entry per mode 4 question; its length bounds questionIndex, and the trimmed entry is the
     * opponent's right reply.
     */
    private static String[] hintLabels;
    /**
     * Wrong replies per question for the mode 4 opponent, used in order by answerIndex2.
     */
    private static String[][] optionLabels;
    private static boolean needsRedraw;
    private static boolean answerDirty;
    private static boolean repaintFlag;
    private static boolean hasMore;
    private static boolean infoVisible;
    private static boolean dialogVisible;
    private static boolean choiceChanged;
    private static boolean answerChanged;
    /**
     * Timer driving mode 1 and 3 timeouts and the mode 2/5 turn steps. It is advanced by
     * updateFreezeTimer and compared with small thresholds such as 1, 2 and 15.
     */
    private static long freezeTimeB;
    /**
     * Last timer value that triggered updateSelection, so a value divisible by 3 fires it once
     * rather than every frame.
     */
    private static long elapsedTime2;
    /**
     * Milliseconds into the mode 4 question; divided by 1000 it gives the whole second checked for
     * the start cue and for opponent polling.
     */
    private static long elapsedTime3;
    /**
     * Milliseconds spent typing in stage 34. One second triggers a single cue, and 60 seconds ends
     * the attempt as wrong.
     */
    private static long resultMs;
    private static long currentTime;
    private static Sprite2[] sprites;
    /**
     * Frame counter for short animations. Stage 36 waits for 5 before validating, stage 27 waits
     * for 5 after a manual pick, and stage 28 counts blink toggles up to 6.
     */
    private static int animStep2;
    /**
     * Milliseconds since the last key in stage 34; at 1000 a pending multi-tap character is
     * committed.
     */
    private static long inputTimeMs;
    private static int[][] cardPositions;
    /**
     * Milliseconds in the current mode 4 result stage. Stages 10, 11 and 13 wait 2 seconds, stage
     * 39 waits 3, and stage 28 blinks every 150.
     */
    private static long answerTimeMs;
    private static boolean answerFinished;
    private static boolean hintDone;
    /**
     * Letters cycled by each digit key: row frameDelay - 6 serves keys 6–15, and charIndex walks
     * through the row and wraps to 0.
     */
    private static char[][] answerChars;
    private static int optionIndex;
    private static int infoIndex;
    private static boolean timeoutShown;
    private static boolean roundStarted;
    /**
     * Index into bestScores that mode 5 updates when its last question ends.
     */
    private static int bestRound;
    private static int initDone;
    private static boolean cheatEnabled;
    private static boolean bonusActive;
    /**
     * Only its last decimal digit is checked: key 16 in stage 27 jumps to the end of the turns
     * when it is 7.
     */
    private static int cheatBuffer;
    /**
     * Largest roundNumber - firstRound + 1 reached, raised in stage 21 of mode 4 and then saved.
     */
    private static int maxRowCount;
    private static int levelCount;
    private static int firstRound;
    /**
     * Current round. Stage 23 increments it, stage 22 stops at 10, and the intro stages test it
     * against 0.
     */
    private static int roundNumber;
    /**
     * Set to 1, 2 or 4 at mode transitions and stored with saveProfile. Each write is skipped when
     * hintDone is true, except the one in stage 21.
     */
    private static int hintCount;
    private static int answerCount;
    private static int hintCounter;
    private static int indexOffset;
    private static boolean optionEnabled;
    private static boolean fieldActive;
    private static boolean itemsShown;
    private static boolean extraActive;
    /**
     * Best mode 5 score per bestRound entry, replaced only when strictly beaten.
     */
    private static int[] bestScores;

    // Per-frame logic and key handling for the current game mode and stage.
    private static void updateState() {
        // Picks the first argument to setHints(..., 8). It is -1 while the screen is busy or input
        // belongs elsewhere: stage 5 before fieldActive or itemsShown, an automatic seat in stage
        // 27, stages 26 and 39, another seat answering in modes 1 and 3, mode 1 stages 14 and 17,
        // mode 4 stages 6–13 except 12 unless the player may answer, or choiceStates[0] above 1.
        // Otherwise it is 1.
        if (stage == 5 && (gameMode != 1 || fieldActive) && (gameMode != 2 || itemsShown) || stage == 27 && playerIds[currentIndex] != correctIndex || stage == 26 || stage == 39
                || (gameMode == 1 || gameMode == 3) && stage != 15 && stage != 16 && activeChoice > 0 || gameMode == 1 && (stage == 14 || stage == 17)
                || gameMode == 4 && stage >= 6 && stage <= 13 && stage != 12 && (!bounceFlag || opponentWaiting || !hasOpponent)
                || gameMode == 3 && choiceStates[0] > 1 && stage != 12 && stage != 35 || gameMode == 1 && stage == 6 && choiceStates[0] > 1) {
            setHints(-1, 8);
        } else {
            setHints(1, 8);
        }
        if (gameMode == 1) {
            // Stages 10–11 advance the timer with updateFreezeTimer(true), and the rest of 6–17
            // with false. Outside that range freezeTimeB is not advanced in mode 1, so the
            // thresholds below only count during a question.
            if (stage >= 10 && stage <= 11) {
                updateFreezeTimer(true);
            } else if (stage >= 6 && stage <= 17) {
                updateFreezeTimer(false);
            }
            // Stage 9 ends only when both intro animations finish. It opens answering in stage 10.
            // If the key-driven seat buzzed, the cursor starts on the first slot findFreeSlot
            // allows and arrowSprite is placed at top centre.
            if (stage == 9 && frameSprite.isAnimationDone() && hoverBarAnim.isAnimationDone()) {
                switchState(27, 10, -1);
                dialogVisible = true;
                needsRedraw = true;
                cursorMode = 1;
                colCount = 0;
                if (activeChoice == 0) {
                    cursorIndex = findFreeSlot(0, true);
                    arrowSprite.setFrames(sprites[17]);
                    arrowSprite.setPosition(GameCanvas.getScreenWidth() >> 1, 10);
                    arrowSprite.setAnimation(2, 1);
                }
                choosing = false;
                awaitingInput = true;
            } else if (stage < 12 && stage >= 6 && freezeTimeB > 15L) {
                switchState(27, 12, -1);
                trackAction(0, 15);
                needsRedraw = true;
                boolean flag = false;
                int index = 131;
                drawPrompt(131, flag, 0);
            } else if (stage == 13 && freezeTimeB > 2L) {
                switchState(27, 14, -1);
                int index = 0;
                Sprite.reset(0);
                resetTimers(1);
                setHints(-1, 8);
                needsRedraw = true;
            } else if (stage == 14 && freezeTimeB > 1L) {
                if (activeChoice != -1 && scores[activeChoice] >= 9) {
                    answerSlots[panelX++] = playerIds[activeChoice];
                    switchState(27, 17, -1);
                    boolean flag = false;
                    int index = 152;
                    drawPrompt(152, flag, 0);
                    trackAction(0, 11);
                    trackAction(0, -1);
                    // Animation 4 marks the seat that just finished and animation 5 every other
                    // seat.
                    for (int index2 = 0; index2 < choiceCount; index2++) {
                        if (index2 == activeChoice) {
                            effectSprites[index2].setAnimation(4, 1);
                        } else {
                            effectSprites[index2].setAnimation(5, 1);
                        }
                    }
                    resetTimers(1);
                } else {
                    nextQuestion();
                }
            } else if (elapsedTime > 8L && activeChoice == 0 && stage == 10 || stage == 11 && elapsedTime > 2L) {
                cursorIndex = 0;
                if (stage == 10) {
                    trackAction(0, 15);
                }
                new StringBuffer().append("isAllPlyerGivenAns------------>").append(allAnswered());
                if (allAnswered()) {
                    boolean flag = false;
                    int index = 176;
                    drawPrompt(176, flag, 0);
                    switchState(27, 35, -1);
                } else {
                    // Setting choiceStates[0] to 2 stops the key-driven seat from buzzing again on
                    // this question, because the stage 6 key handler only calls selectChoice(0)
                    // while it is 0.
                    if (activeChoice == 0) {
                        drawHeader();
                        choiceStates[0] = 2;
                        setHints(-1, 8);
                    }
                    switchState(27, 6, -1);
                    hasMore = true;
                    awaitingInput = false;
                    activeChoice = -1;
                }
                needsRedraw = true;
            } else if (stage == 6 && freezeTimeB % 3L == 0L && freezeTimeB != elapsedTime2) {
                new StringBuffer().append("timertriger ::").append(freezeTimeB);
                new StringBuffer().append("ai_prev_timer timer ::").append(elapsedTime2);
                updateSelection(freezeTimeB);
                elapsedTime2 = freezeTimeB;
            } else if (activeChoice > 0 && elapsedTime > 2L && stage == 10) {
                if (flipped) {
                    trackAction(0, 12);
                } else {
                    trackAction(0, 16);
                }
                checkAnswer(activeChoice);
                hintAnim.setAnimation(flipped ? 14 : 13, 1);
            } else if (stage == 36) {
                if (animStep2 >= 5) {
                    flipped = cursorIndex == correctAnswer;
                    new StringBuffer().append("in validate :::").append(animStep2);
                    if (flipped) {
                        trackAction(0, 12);
                    } else {
                        trackAction(0, 16);
                    }
                    checkAnswer(0);
                }
            } else if (stage == 5 && cornerSprite.isAnimationDone() && fieldActive) {
                switchState(27, 6, -1);
                boolean flag = false;
                int index = 119;
                drawPrompt(119, flag, 0);
                hasMore = true;
                resetTimers(1);
                awaitingInput = true;
                resetTextState();
                drawHeader();
                answerCount++;
                saveProfile();
            } else if (stage == 17 && freezeTimeB > 2L) {
                if (isChosen(panelX, 0)) {
                    switchState(27, 15, -1);
                    choiceFlags[activeChoice] = 1;
                    for (int index = 0; index < choiceStates.length; index++) {
                        choiceStates[index] = 0;
                    }
                    resetTimers(1);
                } else {
                    finishSlot();
                }
            } else if (stage == 15) {
                // Fills the remaining places, up to 3, by rolling seats 1–3 only, so seat 0 is
                // never rolled here. The scan starts at seat 1, wraps from 4 back to 1, and stops
                // at the first unflagged seat whose rollOutcome returns 1. That seat gains
                // initDone points.
                if (panelX < 3) {
                    if (accumulatedTimeA > 500L) {
                        resetTimers(1);
                        int index = 1;
                        while (true) {
                            if (index >= 4) {
                                index = 1;
                            }
                            int next;
                            if (choiceFlags[index] != 1 && (next = rollOutcome(playerIds[index], gameMode, freezeTimeB)) == 1) {
                                scores[index] += initDone;
                                activeChoice = index;
                                // Example: a seat at 7 with initDone 2 reaches 9, is written to
                                // answerSlots[panelX] and flagged in choiceFlags, so later scans
                                // pass over it.
                                if (scores[index] >= 9) {
                                    answerSlots[panelX++] = playerIds[index];
                                    choiceFlags[activeChoice] = 1;
                                    resetTimers(1);
                                }
                                // The second argument is the number of places still open after
                                // this roll.
                                updateStreak(gameMode, choiceCount - panelX);
                                break;
                            }
                            index++;
                        }
                    }
                } else {
                    finishSlot();
                }
            }
            // Reads one key per frame. In stage 6, when cheatEnabled and bonusActive are both set,
            // keys 3 and 4 step to the next or previous question.
            if ((frameDelay = GameCanvas.readKey()) >= 0) {
                if (cheatEnabled && bonusActive && stage == 6) {
                    if (frameDelay == 3) {
                        selectQuestion(questionIndex + 1);
                        switchState(27, 6, -1);
                    } else if (frameDelay == 4) {
                        selectQuestion(questionIndex - 1);
                        switchState(27, 6, -1);
                    }
                }
                new StringBuffer().append("_KEYcode").append(frameDelay).append(" GLKey.k_fire::").append(5)
                        .append(" GLKey.k_menuOK:").append(18);
                // Stage 40 is a yes/no choice and reacts only after advanceDialogue() returns
                // true. Keys 3 and 4 flip cursorIndex between 0 and 1, and key 5 or 18 calls
                // applyState(6) for 0 or applyState(2) for 1.
                if (stage == 40 && advanceDialogue()) {
                    if (frameDelay != 5 && frameDelay != 18) {
                        if (frameDelay == 3 || frameDelay == 4) {
                            cursorIndex = 1 - cursorIndex;
                        }
                    } else if (cursorIndex == 0) {
                        applyState(6);
                    } else {
                        applyState(2);
                    }
                } else if (frameDelay == 5 || frameDelay == 18) {
                    if (stage == 19) {
                        switchState(27, 38, -1);
                        prepareSummary();
                    } else if (stage == 38) {
                        switchState(27, 40, -1);
                        currentText = decryptText(194);
                        layoutDialogue();
                        int index = 1;
                        positionMessage(1, -1);
                        cursorIndex = 0;
                    } else if (stage == 0) {
                        Sprite.resetAll();
                        switchState(27, 1, -1);
                        int index;
                        if (difficulty != 0 && !hintDone) {
                            if (difficulty == 10) {
                                index = 2;
                            } else {
                                index = 1;
                            }
                        } else {
                            index = 0;
                        }
                        currentText = decryptText(index + 112);
                        layoutDialogue();
                        int index2 = 0;
                        positionMessage(0, -1);
                        barSprite.setFrames(sprites[35]);
                        barSprite.setPosition(GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight());
                        barSprite.setAnimation(0, 1);
                        initFlag = 1;
                    } else if (stage == 29) {
                        if (initFlag < 2) {
                            currentText = decryptText(150 + initFlag);
                            layoutDialogue();
                            initFlag++;
                            needsRedraw = true;
                        } else {
                            // Assigns the array itself, so playerIds and answerSlots refer to one
                            // array from here on.
                            playerIds = answerSlots;
                            gameMode = 2;
                            if (!hintDone) {
                                hintCount = 2;
                                saveProfile();
                            }
                            new StringBuffer().append("playerIDs::").append(playerIds.length);
                            updateAnswerPhase();
                        }
                    } else if (stage == 35) {
                        nextQuestion();
                    } else if (stage == 16) {
                        currentText = decryptText(150);
                        positionMessage(3, 1);
                        initFlag = 1;
                        switchState(27, 29, -1);
                        layoutDialogue();
                    } else if (stage == 15) {
                        assignChosen();
                        finishSlot();
                    } else if (stage == 12) {
                        boolean flag = false;
                        int index = 176;
                        drawPrompt(176, flag, 0);
                        switchState(27, 35, -1);
                    } else if (stage < 5) {
                        boolean advanced;
                        if (!(advanced = advanceDialogue())) {
                            needsRedraw = true;
                            return;
                        }
                        // Stage 2 skips to stage 4 when hintDone is false and roundNumber is not
                        // 0. The checks after the switch test stage again, so each runs the setup
                        // for the stage just entered.
                        if (stage == 2 && !hintDone && roundNumber != 0) {
                            switchState(27, 4, -1);
                        } else {
                            switchState(27, stage + 1, -1);
                        }
                        if (stage == 2) {
                            updateAnswerPhase();
                        } else if (stage == 3) {
                            Sprite.resetAll();
                            currentText = decryptText(117);
                            layoutDialogue();
                            int index = 2;
                            positionMessage(2, -1);
                        } else if (stage == 4) {
                            Sprite.resetAll();
                            currentText = decryptText(118);
                            layoutDialogue();
                            positionMessage(3, 1);
                        } else if (stage == 5) {
                            boolean flag = true;
                            int index = -1;
                            drawPrompt(-1, flag, 0);
                            showResult();
                        }
                    } else if (barSprite.isAnimationDone() && freezeTimeB >= 1L && stage == 6) {
                        if (choiceStates[0] == 0) {
                            selectChoice(0);
                            choiceStates[0] = 1;
                            resetTimers(2);
                        } else {
                            cursorSprite2.setFrames(sprites[2 + playerIds[0]]);
                            cursorSprite2.setPosition(baseX + (cellWidth >> 1), GameCanvas.getScreenHeight() - cellHeight);
                            cursorSprite2.setAnimation(0, 1);
                            infoVisible = true;
                        }
                    } else if (stage == 5 && !fieldActive) {
                        fieldActive = true;
                        trackAction(0, 22);
                        setHints(-1, 8);
                        needsRedraw = true;
                    }
                }
                // While the key-driven seat answers in stage 10, keys 2 and 1 move to the next or
                // previous slot findFreeSlot returns, keeping the cursor when it returns -1. Key 5
                // or 18 moves to stage 36 with animStep2 at 0, so judging waits for its animation.
                if (activeChoice == 0 && stage == 10) {
                    if (frameDelay == 2) {
                        dialogVisible = true;
                        trackAction(0, -1);
                        int next;
                        if ((next = findFreeSlot(cursorIndex + 1, true)) != -1) {
                            cursorIndex = next;
                        }
                    } else if (frameDelay == 1) {
                        dialogVisible = true;
                        trackAction(0, -1);
                        int next;
                        if ((next = findFreeSlot(cursorIndex - 1, false)) != -1) {
                            cursorIndex = next;
                        }
                    } else if (frameDelay == 5 || frameDelay == 18) {
                        dialogVisible = true;
                        Sprite.resetAll();
                        trackAction(0, -1);
                        switchState(27, 36, -1);
                        needsRedraw = false;
                        animStep2 = 0;
                    }
                }
                // Key 19 leaves the quiz with switchState(29, -1, -1) and resetMenu, and returns
                // so no further handling runs this frame.
                if (frameDelay == 19) {
                    switchState(29, -1, -1);
                    resetMenu();
                    return;
                }
            }
        } else if (gameMode != 2 && gameMode != 5) {
            if (gameMode == 3) {
                // Mode 3 repeats the mode 1 flow with a shorter range (stages 6–14) and a lower
                // finishing score.
                if (stage >= 10 && stage <= 11) {
                    updateFreezeTimer(true);
                } else if (stage >= 6 && stage <= 14) {
                    updateFreezeTimer(false);
                }
                // Unlike mode 1, only frameSprite has to finish, and the cursor keeps its current
                // value.
                if (stage == 9 && frameSprite.isAnimationDone()) {
                    switchState(27, 10, -1);
                    dialogVisible = true;
                    cursorMode = 1;
                    colCount = 0;
                    if (activeChoice == 0) {
                        arrowSprite.setFrames(sprites[17]);
                        arrowSprite.setPosition(GameCanvas.getScreenWidth() >> 1, 10);
                        arrowSprite.setAnimation(2, 1);
                    }
                    choosing = false;
                    awaitingInput = true;
                } else if (stage < 12 && stage >= 6 && freezeTimeB > 15L) {
                    switchState(27, 12, -1);
                    trackAction(0, 15);
                    needsRedraw = true;
                    boolean flag = false;
                    int index = 131;
                    drawPrompt(131, flag, 0);
                } else if (stage == 13 && freezeTimeB > 2L) {
                    switchState(27, 14, -1);
                    int index = 0;
                    Sprite.reset(0);
                    resetTimers(1);
                    needsRedraw = true;
                } else if (stage == 14) {
                    if (activeChoice != -1 && scores[activeChoice] >= 2) {
                        answerSlots[panelX++] = playerIds[activeChoice];
                        switchState(27, 17, -1);
                        if (playerIds[activeChoice] != correctIndex) {
                            boolean flag = true;
                            int index = 193;
                            drawPrompt(193, flag, 0);
                            trackAction(0, 21);
                        } else {
                            boolean flag = false;
                            int index = 152;
                            drawPrompt(152, flag, 0);
                            trackAction(0, 11);
                        }
                        trackAction(0, -1);
                        // effectSprites and each of its entries are created on first use here,
                        // then placed one cell apart from startX along the bottom edge.
                        if (effectSprites == null) {
                            effectSprites = new Sprite[choiceCount];
                        }
                        for (int index = 0; index < choiceCount; index++) {
                            if (effectSprites[index] == null) {
                                effectSprites[index] = new Sprite();
                            }
                            effectSprites[index].setFrames(sprites[2 + playerIds[index]]);
                            effectSprites[index].setPosition(startX + index * cellWidth2, GameCanvas.getScreenHeight() - cellHeight2);
                            if (index == activeChoice) {
                                effectSprites[index].setAnimation(4, 1);
                            } else {
                                effectSprites[index].setAnimation(5, 1);
                            }
                        }
                        // Clearing activeChoice and choiceStates[0] lets every seat buzz again
                        // when play resumes.
                        activeChoice = -1;
                        choiceStates[0] = 0;
                    } else if (freezeTimeB > 2L) {
                        nextQuestion();
                    }
                } else if (elapsedTime > 8L && activeChoice == 0 && stage == 10 || stage == 11 && elapsedTime > 2L) {
                    cursorIndex = 0;
                    new StringBuffer().append("isAllPlyerGivenAns------------>").append(allAnswered());
                    if (allAnswered()) {
                        boolean flag = false;
                        int index = 176;
                        drawPrompt(176, flag, 0);
                        switchState(27, 35, -1);
                    } else {
                        if (activeChoice == 0) {
                            drawHeader();
                            choiceStates[0] = 2;
                            setHints(-1, 8);
                        }
                        switchState(27, 6, -1);
                        hasMore = true;
                        awaitingInput = false;
                        activeChoice = -1;
                    }
                    needsRedraw = true;
                } else if (stage == 6 && freezeTimeB % 3L == 0L && freezeTimeB != elapsedTime2) {
                    new StringBuffer().append("timertriger ::").append(freezeTimeB);
                    new StringBuffer().append("ai_prev_timer timer ::").append(elapsedTime2);
                    updateSelection(freezeTimeB);
                    elapsedTime2 = freezeTimeB;
                } else if (activeChoice > 0 && !awaitingInput && stage == 10) {
                    if (flipped) {
                        trackAction(0, 12);
                    } else {
                        trackAction(0, 16);
                    }
                    checkAnswer(activeChoice);
                    hintAnim.setAnimation(flipped ? 14 : 13, 1);
                } else if (stage == 36) {
                    if (animStep2 >= 5) {
                        flipped = cursorIndex == correctAnswer;
                        new StringBuffer().append("in validate :::").append(animStep2);
                        if (flipped) {
                            trackAction(0, 12);
                        } else {
                            trackAction(0, 16);
                        }
                        checkAnswer(0);
                    }
                } else if (stage == 5 && cornerSprite.isAnimationDone()) {
                    boolean flag = false;
                    int index = 119;
                    drawPrompt(119, flag, 0);
                    hasMore = true;
                    needsRedraw = true;
                    resetTimers(1);
                    awaitingInput = true;
                    switchState(27, 6, -1);
                    resetTextState();
                    drawHeader();
                }
                if ((frameDelay = GameCanvas.readKey()) >= 0) {
                    if (cheatEnabled && bonusActive && stage == 6) {
                        if (frameDelay == 3) {
                            selectQuestion(questionIndex + 1);
                            switchState(27, 6, -1);
                        } else if (frameDelay == 4) {
                            selectQuestion(questionIndex - 1);
                            switchState(27, 6, -1);
                        }
                    }
                    new StringBuffer().append("_KEYcode").append(frameDelay).append("GLKey.k_fire::").append(5)
                            .append("no_qualifier ::").append(panelX);
                    // This check is separate from the chain below, so key 5 or 18 in stage 40 is
                    // also tested there, where no stage 40 case exists.
                    if (stage == 40 && advanceDialogue()) {
                        if (frameDelay != 5 && frameDelay != 18) {
                            if (frameDelay == 3 || frameDelay == 4) {
                                cursorIndex = 1 - cursorIndex;
                            }
                        } else if (cursorIndex == 0) {
                            applyState(6);
                        } else {
                            applyState(2);
                        }
                    }
                    if (frameDelay == 5 || frameDelay == 18) {
                        // Stage 37 shows entries 146 + initFlag while initFlag is at most 1, then
                        // enters stage 5.
                        if (stage == 37) {
                            if (initFlag > 1) {
                                switchState(27, 5, -1);
                                showResult();
                                boolean flag = true;
                                int index = -1;
                                drawPrompt(-1, flag, 0);
                            } else {
                                currentText = decryptText(146 + initFlag);
                                layoutDialogue();
                                initFlag++;
                                needsRedraw = true;
                            }
                        } else if (stage == 6 && freezeTimeB >= 1L && barSprite.isAnimationDone() && choiceStates[0] == 0) {
                            trackAction(0, 9);
                            selectChoice(0);
                            choiceStates[0] = 1;
                            resetTimers(2);
                        } else if (stage == 12) {
                            boolean flag = false;
                            int index = 176;
                            drawPrompt(176, flag, 0);
                            switchState(27, 35, -1);
                        } else if (stage == 35) {
                            nextQuestion();
                        } else if (stage == 19) {
                            switchState(27, 38, -1);
                            prepareSummary();
                        } else if (stage == 38) {
                            switchState(27, 40, -1);
                            currentText = decryptText(194);
                            layoutDialogue();
                            int index = 1;
                            positionMessage(1, -1);
                            cursorIndex = 0;
                        } else if (stage == 17) {
                            finishSlot();
                        } else if (stage == 29) {
                            if (!hintDone) {
                                hintCount = 4;
                                saveProfile();
                            }
                            playerIds = answerSlots;
                            gameMode = 4;
                            new StringBuffer().append("playerIDs::").append(playerIds.length);
                            updateAnswerPhase();
                        }
                    }
                    // The cursor wraps over the four options without skipping any. Example: 3 with
                    // key 2 becomes 0, and 0 with key 1 becomes 3.
                    if (activeChoice == 0 && stage == 10) {
                        if (frameDelay == 2) {
                            dialogVisible = true;
                            trackAction(0, -1);
                            cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        } else if (frameDelay == 1) {
                            dialogVisible = true;
                            trackAction(0, -1);
                            cursorIndex = cursorIndex > 0 ? --cursorIndex : 3;
                        } else if (frameDelay == 5 || frameDelay == 18) {
                            dialogVisible = true;
                            trackAction(0, -1);
                            switchState(27, 36, -1);
                            animStep2 = 0;
                        }
                    }
                    if (frameDelay == 19) {
                        switchState(29, -1, -1);
                        resetMenu();
                        return;
                    }
                }
            } else if (gameMode == 4) {
                // Stage 6 of mode 4 plays cue 4 once, at the first whole second of elapsedTime3,
                // with roundStarted guarding repeats.
                if (stage == 6) {
                    if (elapsedTime3 / 1000L == 1L && !roundStarted) {
                        roundStarted = true;
                        trackAction(0, 4);
                    }
                    updateScrolling();
                    // Once someone has claimed the question, the key-driven side goes to typing in
                    // stage 34 with a fresh 60-second budget, and the opponent goes to stage 10 to
                    // show its reply.
                    if (answerInputActive) {
                        if (bounceFlag) {
                            switchState(27, 34, -1);
                            timeoutShown = false;
                            resultMs = 0L;
                            answerSprite.setAnimation(2, -1);
                            actorSprite.setAnimation(2, -1);
                            setHints(1, 8);
                        } else {
                            switchState(27, 10, -1);
                            resetClock();
                        }
                    } else {
                        long tick;
                        // The opponent is polled only on whole seconds divisible by 3, once per
                        // second value, and only while the key-driven side is not answering and
                        // nothing is pending. A negative elapsed time is clamped to 0 first.
                        if (canTakeTurn && !bounceFlag && !opponentWaiting && hasOpponent && !answerInputActive && (tick = elapsedTime3 / 1000L < 0L ? 0L : elapsedTime3 / 1000L) % 3L == 0L
                                && tick != elapsedTime2) {
                            updateSelection(tick);
                            new StringBuffer().append("taking ai, right:").append(flipped);
                            if (answerInputActive) {
                                int index = 0;
                                Sprite.reset(0);
                                trackAction(0, 9);
                                resetClock();
                                boolean flag = false;
                                int index2 = -1;
                                drawPrompt(-1, flag, 0);
                                answerChanged = true;
                                // The opponent gives at most two wrong replies,
                                // optionLabels[questionIndex][0] then [1]; from answerIndex2 2 on,
                                // its reply is the correct hintLabels text.
                                if (!flipped && answerIndex2 >= 2) {
                                    flipped = true;
                                }
                                if (flipped) {
                                    answerText = hintLabels[questionIndex].trim();
                                } else {
                                    answerText = optionLabels[questionIndex][answerIndex2];
                                    answerIndex2++;
                                }
                            }
                            elapsedTime2 = tick;
                        }
                    }
                } else if (stage == 10) {
                    // Stage 10 shows the opponent's reply for 2 seconds. A right reply then ends
                    // in stage 13 with the opponent's score set or raised; a wrong one goes to
                    // stage 11.
                    updateClock();
                    if (answerTimeMs / 1000L >= 2L) {
                        if (flipped) {
                            switchState(27, 13, -1);
                            int index = 3;
                            drawPrompt(168 + nextRandom(3, -1), true, 1);
                            caretPosition2 = -1;
                            if (canTakeTurn) {
                                scores[1] = nextFrameStep();
                            } else {
                                scores[1] += laneIndex;
                            }
                            actorSprite.setAnimation(3, -1);
                            trackAction(0, 12);
                        } else {
                            switchState(27, 11, -1);
                            int index = 2;
                            drawPrompt(171 + nextRandom(2, -1), true, 2);
                            actorSprite.setAnimation(5, -1);
                            trackAction(0, 16);
                        }
                        hintAnim.setAnimation(flipped ? 14 : 13, 1);
                        resetClock();
                    }
                } else if (stage == 13) {
                    // After 2 seconds in stage 13, play goes on while both scores are below
                    // nextFrameStep(). questionIndex wraps to 0 at the end of hintLabels, and
                    // indexOffset is counted only when it does not wrap. Otherwise stage 17
                    // announces the end.
                    updateClock();
                    if (answerTimeMs / 1000L >= 2L) {
                        resetClock();
                        answerInputActive = false;
                        if (scores[0] < nextFrameStep() && scores[1] < nextFrameStep()) {
                            if (++questionIndex >= hintLabels.length) {
                                questionIndex = 0;
                            } else {
                                indexOffset++;
                                saveProfile();
                            }
                            startRound();
                            switchState(27, 31, -1);
                            boolean flag = true;
                            int index = 165;
                            drawPrompt(165, flag, 0);
                            initCursor();
                            needsRedraw = true;
                        } else {
                            switchState(27, 17, -1);
                            boolean flag = true;
                            int index = 174;
                            drawPrompt(174, flag, 0);
                            trackAction(0, -1);
                            trackAction(0, 6);
                        }
                    }
                } else if (stage == 11) {
                    // A wrong reply hands the question back to stage 6 with opponentWaiting set,
                    // so the opponent is not polled again for this question.
                    updateClock();
                    if (answerTimeMs / 1000L >= 2L) {
                        answerInputActive = false;
                        switchState(27, 6, -1);
                        trackAction(0, 4);
                        opponentWaiting = true;
                        resetClock();
                        needsRedraw = true;
                        answerSprite.setAnimation(7, -1);
                        actorSprite.setAnimation(7, -1);
                    }
                } else if (stage == 34) {
                    // In stage 34, a pending multi-tap character is committed after 1000 ms
                    // without a key, moving the caret right unless it is already on the last
                    // position.
                    setHints(1, 8);
                    updateClock();
                    if (inputTimeMs >= 1000L) {
                        if (caretPosition2 < answerText.length() - 1 && keyPressCount > 0) {
                            advanceCursor();
                            keyPressCount = 0;
                            charIndex = 0;
                        }
                        resetClock();
                    }
                    if (resultMs / 1000L == 1L && !timeoutShown) {
                        timeoutShown = true;
                        trackAction(0, -1);
                    }
                    // At 60 seconds of typing, pending keys are dropped and the attempt counts as
                    // wrong, via stage 11 with prompt 131.
                    if (resultMs / 1000L >= 60L) {
                        GameCanvas.clearKeys();
                        boolean flag = true;
                        int index = 131;
                        drawPrompt(131, flag, 0);
                        Sprite.resetAll();
                        trackAction(0, 15);
                        switchState(27, 11, -1);
                        resetClock();
                        needsRedraw = true;
                        hintAnim.setAnimation(13, 1);
                    }
                } else if (stage == 5 && cornerSprite.isAnimationDone()) {
                    barSprite.setFrames(sprites[17]);
                    barSprite.setPosition(GameCanvas.getScreenWidth() >> 1, 0);
                    barSprite.setAnimation(4, 1);
                    switchState(27, 6, -1);
                    resetTextState();
                    roundStarted = false;
                    resetClock();
                    answerFinished = false;
                    answerSprite.setAnimation(7, -1);
                    actorSprite.setAnimation(7, -1);
                }
                // Stage 39 holds for 3 seconds, then opens the yes/no choice of stage 23 with text
                // 177.
                if (stage == 39) {
                    updateClock();
                    if (answerTimeMs / 1000L >= 3L) {
                        switchState(27, 23, -1);
                        trackAction(0, 10);
                        currentText = decryptText(177);
                        layoutDialogue();
                        positionMessage(1, 1);
                        cursorIndex = 0;
                    }
                }
                if ((frameDelay = GameCanvas.readKey()) >= 0) {
                    // Unlike other modes, question stepping here stops at the first and last
                    // hintLabels entry instead of wrapping, and restarts the round directly.
                    if (cheatEnabled && bonusActive && stage == 6) {
                        if (frameDelay == 3 && questionIndex < hintLabels.length - 1) {
                            questionIndex++;
                            startRound();
                            resetTextState();
                            switchState(27, 6, -1);
                        } else if (frameDelay == 4 && questionIndex > 0) {
                            questionIndex--;
                            startRound();
                            resetTextState();
                            switchState(27, 6, -1);
                        }
                    }
                    // Stage 2 goes straight to addScore when hintDone is false, roundNumber is not
                    // 0 and difficulty is not 10. Otherwise stage 3 opens with text 155 for
                    // difficulty 10 or 159 for other values.
                    if (stage == 2 && (frameDelay == 5 || frameDelay == 18)) {
                        Sprite.resetAll();
                        if (!hintDone && roundNumber != 0 && difficulty != 10) {
                            addScore();
                        } else {
                            switchState(27, 3, -1);
                            int index = 2;
                            positionMessage(2, -1);
                            if (difficulty == 10) {
                                currentText = decryptText(155);
                            } else {
                                currentText = decryptText(159);
                            }
                            layoutDialogue();
                        }
                    } else if (stage == 3 && (frameDelay == 5 || frameDelay == 18)) {
                        // Stage 3 pages through four entries from its base. Example: difficulty 10
                        // with initFlag 1 loads 156, and at 4 it calls addScore.
                        if (initFlag < 4) {
                            if (difficulty == 10) {
                                currentText = decryptText(155 + initFlag);
                            } else {
                                currentText = decryptText(159 + initFlag);
                            }
                            layoutDialogue();
                            initFlag++;
                            needsRedraw = true;
                        } else {
                            addScore();
                        }
                    } else if (stage == 4 && (frameDelay == 5 || frameDelay == 18)) {
                        // Stages 4, 30 and 31 each advance one prompt on key 5 or 18 (164, 165,
                        // 166); stage 4 also counts and saves indexOffset.
                        startRound();
                        switchState(27, 30, -1);
                        boolean flag = true;
                        int index = 164;
                        drawPrompt(164, flag, 0);
                        indexOffset++;
                        saveProfile();
                    } else if (stage == 30 && (frameDelay == 5 || frameDelay == 18)) {
                        switchState(27, 31, -1);
                        boolean flag = true;
                        int index = 165;
                        drawPrompt(165, flag, 0);
                        initCursor();
                        extraActive = true;
                    } else if (stage == 31 && (frameDelay == 5 || frameDelay == 18)) {
                        switchState(27, 32, -1);
                        boolean flag = true;
                        int index = 166;
                        drawPrompt(166, flag, 0);
                        initCursor();
                    } else if (stage == 32 && (frameDelay == 5 || frameDelay == 18)) {
                        // Only questions whose parity matches pageCount ask the yes/no of stage
                        // 33. Example: with pageCount 0, questionIndex 4 asks and 5 goes straight
                        // to stage 5 with bounceFlag false.
                        if (questionIndex % 2 == pageCount) {
                            switchState(27, 33, -1);
                            boolean flag = false;
                            int index = 173;
                            drawPrompt(173, flag, 0);
                            cursorIndex = 0;
                            choiceChanged = true;
                        } else {
                            choseYes = false;
                            bounceFlag = false;
                            boolean flag = true;
                            int index = -1;
                            drawPrompt(-1, flag, 0);
                            showResult();
                            switchState(27, 5, -1);
                        }
                    } else if (stage == 33) {
                        // Keys 3 and 4 flip the choice. Key 5 or 18 sets bounceFlag to true for
                        // choice 0 and false for choice 1, then starts the question at stage 5.
                        if (frameDelay != 3 && frameDelay != 4) {
                            if (frameDelay == 5 || frameDelay == 18) {
                                if (cursorIndex == 0) {
                                    choseYes = true;
                                } else {
                                    choseYes = false;
                                }
                                bounceFlag = choseYes;
                                boolean flag = true;
                                int index = -1;
                                drawPrompt(-1, flag, 0);
                                showResult();
                                switchState(27, 5, -1);
                            }
                        } else {
                            cursorIndex = 1 - cursorIndex;
                            choiceChanged = true;
                        }
                    } else if (stage == 6 && (frameDelay == 5 || frameDelay == 18) && canTakeTurn && bounceFlag && hasOpponent && !opponentWaiting) {
                        answerInputActive = true;
                        int index = 0;
                        Sprite.reset(0);
                        trackAction(0, 9);
                        answerText = "";
                        for (int index2 = 0; index2 < clipText.length(); index2++) {
                            if (isPlainChar(clipText.charAt(index2))) {
                                answerText = new StringBuffer().append(answerText).append(clipText.charAt(index2)).toString();
                            } else {
                                answerText = new StringBuffer().append(answerText).append(" ").toString();
                            }
                        }
                        if (cheatEnabled) {
                            answerText = clipText;
                        }
                        // Starting from -1, advanceCursor places the caret at its first position,
                        // and the multi-tap state is cleared.
                        caretPosition2 = -1;
                        advanceCursor();
                        charIndex = 0;
                        keyPressCount = 0;
                        pendingScore = -1;
                        lastKey = -1;
                        resetKeypad();
                        resetClock();
                        answerChanged = true;
                    } else if (stage == 34) {
                        resetClock();
                        // Keys 6–15 type by multi-tap. Each press overwrites the caret character
                        // with mapCharacter(), then charIndex steps through answerChars[frameDelay
                        // - 6]. Example: with a three-letter row, presses give charIndex 0, 1, 2,
                        // then 0 again.
                        if (frameDelay >= 6 && frameDelay <= 15) {
                            lastKey = frameDelay;
                            // Pressing a different key while a character is pending commits it and
                            // moves the caret on, unless the caret is already on the last
                            // character.
                            if (pendingScore != lastKey && keyPressCount != 0) {
                                keyPressCount = 0;
                                charIndex = 0;
                                if (pendingScore != -1 && caretPosition2 < answerText.length() - 1) {
                                    advanceCursor();
                                }
                            }
                            // The splice keeps the text length fixed. Caret 0 replaces the first
                            // character, a middle caret replaces one inside, and the last position
                            // replaces the final one.
                            if (caretPosition2 == 0 && answerText.length() == 1) {
                                answerText = new StringBuffer().append("").append(mapCharacter()).toString();
                            }
                            if (caretPosition2 == 0 && answerText.length() > 1) {
                                answerText = new StringBuffer().append(mapCharacter()).append(answerText.substring(1, answerText.length()))
                                        .toString();
                            } else if (caretPosition2 > 0 && caretPosition2 < answerText.length() - 1) {
                                answerText = new StringBuffer().append(answerText.substring(0, caretPosition2)).append(mapCharacter())
                                        .append(answerText.substring(caretPosition2 + 1, answerText.length())).toString();
                            } else if (caretPosition2 > 0 && caretPosition2 == answerText.length() - 1) {
                                answerText = new StringBuffer().append(answerText.substring(0, caretPosition2)).append(mapCharacter()).toString();
                            }
                            keyPressCount++;
                            if (charIndex < answerChars[frameDelay - 6].length - 1) {
                                charIndex++;
                            } else {
                                charIndex = 0;
                            }
                            new StringBuffer().append("answerString  ").append(answerText);
                            pendingScore = lastKey;
                        } else if (frameDelay == 3) {
                            if (caretPosition2 > 0) {
                                retreatCursor();
                                keyPressCount = 0;
                                charIndex = 0;
                            }
                        } else if (frameDelay == 4) {
                            if (caretPosition2 < answerText.length() - 1) {
                                advanceCursor();
                                keyPressCount = 0;
                                charIndex = 0;
                            }
                        } else if (frameDelay == 5 || frameDelay == 18) {
                            int index = 0;
                            Sprite.reset(0);
                            GameCanvas.clearKeys();
                            // The typed text must match clipText exactly. A match scores like the
                            // opponent branch, except that with canTakeTurn set the score is not
                            // changed while bonusActive is on. It also counts correctCount and
                            // reveals the full answer.
                            if (clipText.equals(answerText)) {
                                int index2 = 3;
                                drawPrompt(168 + nextRandom(3, -1), true, 1);
                                trackAction(0, 12);
                                switchState(27, 13, -1);
                                resetClock();
                                if (canTakeTurn) {
                                    if (!bonusActive) {
                                        scores[0] = nextFrameStep();
                                    }
                                } else {
                                    scores[0] += laneIndex;
                                }
                                correctCount++;
                                needsRedraw = true;
                                answerText = clipText;
                                caretPosition2 = -1;
                                hintAnim.setAnimation(14, 1);
                                answerSprite.setAnimation(3, -1);
                            } else {
                                int index2 = 2;
                                drawPrompt(171 + nextRandom(2, -1), true, 2);
                                trackAction(0, 16);
                                switchState(27, 11, -1);
                                resetClock();
                                needsRedraw = true;
                                hintAnim.setAnimation(13, 1);
                                answerSprite.setAnimation(5, -1);
                            }
                        }
                    } else if (stage == 17 && (frameDelay == 5 || frameDelay == 18)) {
                        // After the end prompt, a player win clears the opponent seat and goes to
                        // the summary in stage 38. An opponent win shows text 127 in stage 19. If
                        // neither score reached nextFrameStep(), nothing happens.
                        if (scores[0] >= nextFrameStep()) {
                            playerIds[1] = -1;
                            keepScene = true;
                            switchState(27, 38, 5);
                            prepareSummary();
                        } else if (scores[1] >= nextFrameStep()) {
                            switchState(27, 19, -1);
                            currentText = decryptText(127);
                            layoutDialogue();
                            int index = 1;
                            positionMessage(1, -1);
                            trackAction(0, 23);
                        }
                    } else if (stage == 20 && (frameDelay == 5 || frameDelay == 18)) {
                        // After the win text, hintDone leads to applyState(1). Otherwise
                        // difficulty 10 shows stage 41, and other values show stage 21 with text
                        // 178 for difficulty 0 or 179 for the rest.
                        if (hintDone) {
                            applyState(1);
                        } else {
                            if (difficulty == 10) {
                                switchState(27, 41, -1);
                                infoIndex = 0;
                            } else {
                                if (difficulty == 0) {
                                    currentText = decryptText(178);
                                    switchState(27, 21, -1);
                                } else {
                                    currentText = decryptText(179);
                                    switchState(27, 21, -1);
                                }
                                layoutDialogue();
                                optionIndex = 0;
                            }
                            Sprite.resetAll();
                        }
                    } else if (stage == 41 && (frameDelay == 5 || frameDelay == 18)) {
                        switchState(27, 21, -1);
                        currentText = decryptText(180);
                        layoutDialogue();
                        optionIndex = 0;
                    } else if (stage == 21 && advanceDialogue() && (frameDelay == 5 || frameDelay == 18)) {
                        switchState(27, 22, -1);
                        trackAction(0, 3);
                        currentText = decryptText(181);
                        layoutDialogue();
                        positionMessage(1, 1);
                        cardPositions[0][0] = GameCanvas.getScreenWidth() + (sprites[41].getFrameWidth(0 + roundNumber) >> 1);
                        if (roundNumber + 1 > levelCount) {
                            levelCount = roundNumber + 1;
                        }
                        int index;
                        if ((index = roundNumber - firstRound + 1) > maxRowCount) {
                            maxRowCount = index;
                        }
                        // Round 10 also runs setupBoard and turns optionEnabled off.
                        if (roundNumber == 10) {
                            setupBoard();
                            optionEnabled = false;
                        }
                        hintCount = 1;
                        saveProfile();
                    } else if (stage == 22 && (frameDelay == 5 || frameDelay == 18)) {
                        Sprite.resetAll();
                        // Rounds below 10 continue to stage 39 with the panel for the next round;
                        // round 10 ends with applyState(5).
                        if (roundNumber < 10) {
                            switchState(27, 39, -1);
                            setPanelMode(true, roundNumber + 1);
                            animStep2 = 0;
                            resetClock();
                        } else {
                            applyState(5);
                        }
                    } else if (stage == 23 && advanceDialogue()) {
                        if (frameDelay != 5 && frameDelay != 18) {
                            if (frameDelay == 3 || frameDelay == 4) {
                                cursorIndex = 1 - cursorIndex;
                            }
                        } else {
                            // Both answers prepare the board and advance and save roundNumber.
                            // Choice 0 shows text 192 with cue 6 in stage 24; choice 1 first turns
                            // optionEnabled off and shows text 191 in stage 25.
                            if (cursorIndex == 0) {
                                setupBoard();
                                roundNumber++;
                                saveProfile();
                                switchState(27, 24, -1);
                                currentText = decryptText(192);
                                trackAction(0, 6);
                            } else {
                                optionEnabled = false;
                                setupBoard();
                                roundNumber++;
                                saveProfile();
                                switchState(27, 25, -1);
                                currentText = decryptText(191);
                                trackAction(0, -1);
                            }
                            layoutDialogue();
                            int index = 1;
                            positionMessage(1, -1);
                        }
                    } else if (stage == 24 && (frameDelay == 5 || frameDelay == 18)) {
                        applyState(4);
                    } else if (stage == 25 && advanceDialogue() && (frameDelay == 5 || frameDelay == 18)) {
                        applyState(3);
                    } else if (stage == 12 && (frameDelay == 5 || frameDelay == 18)) {
                        answerText = clipText;
                        caretPosition2 = -1;
                        boolean flag = false;
                        int index = 176;
                        drawPrompt(176, flag, 0);
                        switchState(27, 35, -1);
                        needsRedraw = true;
                    } else if (stage == 35 && (frameDelay == 5 || frameDelay == 18)) {
                        // Same advance as the stage 13 timeout path: wrap at the last question,
                        // count indexOffset otherwise, and reopen at stage 31.
                        if (++questionIndex >= hintLabels.length) {
                            questionIndex = 0;
                        } else {
                            indexOffset++;
                            saveProfile();
                        }
                        startRound();
                        switchState(27, 31, -1);
                        boolean flag = true;
                        int index = 165;
                        drawPrompt(165, flag, 0);
                        initCursor();
                        needsRedraw = true;
                    } else if (stage == 19 && (frameDelay == 5 || frameDelay == 18)) {
                        switchState(27, 38, -1);
                        prepareSummary();
                    } else if (stage == 38 && (frameDelay == 5 || frameDelay == 18)) {
                        // The summary leads to the win text (175) when the player reached
                        // nextFrameStep(), and to the yes/no of stage 40 otherwise.
                        if (scores[0] >= nextFrameStep()) {
                            switchState(27, 20, -1);
                            currentText = decryptText(175);
                            layoutDialogue();
                            int index = 2;
                            positionMessage(2, -1);
                            trackAction(0, -1);
                        } else {
                            switchState(27, 40, -1);
                            currentText = decryptText(194);
                            layoutDialogue();
                            int index = 1;
                            positionMessage(1, -1);
                            cursorIndex = 0;
                        }
                    } else if (stage == 40 && advanceDialogue()) {
                        if (frameDelay != 5 && frameDelay != 18) {
                            if (frameDelay == 3 || frameDelay == 4) {
                                cursorIndex = 1 - cursorIndex;
                            }
                        } else if (cursorIndex == 0) {
                            applyState(6);
                        } else {
                            applyState(2);
                        }
                    }
                    // Unlike the other branches, pending keys are cleared before returning to the
                    // menu.
                    if (frameDelay == 19) {
                        GameCanvas.clearKeys();
                        switchState(29, -1, -1);
                        resetMenu();
                    }
                }
            }
        } else {
            // Modes 2 and 5 share this branch. Stage 26 waits at least one timer unit before
            // startNextTurn.
            if (stage == 26) {
                updateFreezeTimer(false);
                if (freezeTimeB >= 1L) {
                    startNextTurn();
                    needsRedraw = true;
                    resetTimers(1);
                }
            } else if (stage == 27 && playerIds[currentIndex] != correctIndex && barSprite.isAnimationDone()) {
                updateFreezeTimer(false);
                if (freezeTimeB >= 1L) {
                    if (cursorIndex == answerIndices[currentIndex]) {
                        if (lockedSlots[cursorIndex]) {
                            // Re-rolls until the score differs from the previous automatic seat's,
                            // then passes the turn and draws a random unlocked slot for the next
                            // seat when one remains.
                            scores[currentIndex] = rollOutcome(playerIds[currentIndex], gameMode, 0L);
                            while (scores[currentIndex] == focusIndex) {
                                scores[currentIndex] = rollOutcome(playerIds[currentIndex], gameMode, 0L);
                            }
                            focusIndex = scores[currentIndex];
                            if (++currentIndex < choiceCount) {
                                int index = 4;
                                int slot;
                                for (slot = nextRandom(4, -1); lockedSlots[slot]; slot = nextRandom(4, -1)) {
                                    int index2 = 4;
                                }
                                answerIndices[currentIndex] = slot;
                            }
                            switchState(27, 26, -1);
                            awaitingInput = false;
                        } else {
                            lockedSlots[cursorIndex] = true;
                            answerDirty = true;
                            trackAction(0, -1);
                        }
                    } else {
                        cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        while (lockedSlots[cursorIndex]) {
                            cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        }
                        answerDirty = true;
                        trackAction(0, -1);
                    }
                    resetTimers(1);
                }
            }
            // Once the key-driven seat's pick has animated for 5 steps, its question text starts
            // at stage 1 with entry 139.
            if (stage == 27 && itemSelected && animStep2 >= 5) {
                Sprite.resetAll();
                switchState(27, 1, -1);
                currentText = decryptText(139);
                layoutDialogue();
                int index = 2;
                positionMessage(2, -1);
                itemSelected = false;
                animStep2 = 0;
            }
            // Stage 28 toggles showInfo every 150 ms for six toggles, then stops the clock and
            // keeps showInfo on.
            if (stage == 28) {
                if (animStep2 < 6) {
                    repaintFlag = true;
                    updateClock();
                } else {
                    showInfo = true;
                }
                if (answerTimeMs >= 150L) {
                    showInfo = !showInfo;
                    resetClock();
                    animStep2++;
                }
            }
            if (stage >= 6 && stage <= 13) {
                // In mode 2 a question times out at 40 ticks. Stage 12 then waits 2 units for
                // showResult2. The run also ends with showResult2 when the seat reaches 4 points
                // or question 11 is answered in stage 11 or 13; otherwise the stopwatch keeps
                // running.
                if (gameMode == 2) {
                    if (stage == 6 && !hintPending) {
                        setHints(5, 8);
                    }
                    if (cheatEnabled && bonusActive) {
                        elapsedTicks = 0L;
                    }
                    if (elapsedTicks >= 40L && stage != 12) {
                        switchState(27, 12, -1);
                        trackAction(0, 15);
                        resetTimers(1);
                    } else if (stage == 12) {
                        updateFreezeTimer(false);
                        if (freezeTimeB >= 2L) {
                            showResult2();
                        }
                    } else if (scores[currentIndex] != 4 && (stage != 13 && stage != 11 || questionIndex != 11)) {
                        updateStopwatch();
                        updateFreezeTimer(false);
                    } else {
                        showResult2();
                    }
                } else {
                    updateStopwatch();
                    updateFreezeTimer(false);
                }
            }
            // Outside the result stages 11 and 13, leaving stage 5 needs the items shown by key.
            // It resets elapsedTicks and accumulatedTimeB and sets lastTickB from currentTime, so
            // mode 2 timing starts at zero.
            if (stage != 13 && stage != 11) {
                if (stage == 5 && cornerSprite.isAnimationDone() && itemsShown) {
                    switchState(27, 6, -1);
                    barSprite.setPosition(GameCanvas.getScreenWidth() / 2, bottomY);
                    barSprite.setAnimation(0, 1);
                    elapsedTicks = 0L;
                    accumulatedTimeB = 0L;
                    lastTickB = currentTime;
                    resetTimers(1);
                    hasMore = false;
                    answerSprite.setAnimation(2, -1);
                }
            } else {
                // After 2 units on a result, mode 5's last question ends the run and raises
                // bestScores[bestRound] only when strictly beaten. Any other question moves on.
                // Example: with 12 entries in answerCounts, the run ends after questionIndex 11.
                hintPending = true;
                updateFreezeTimer(false);
                if (freezeTimeB >= 2L) {
                    if (gameMode == 5 && questionIndex == answerCounts.length - 1) {
                        switchState(20, -1, 1);
                        if (scores[currentIndex] > bestScores[bestRound]) {
                            bestScores[bestRound] = scores[currentIndex];
                            saveProfile();
                        }
                    } else {
                        nextQuestion();
                        awaitingInput = false;
                        barSprite.setPosition(GameCanvas.getScreenWidth() / 2, bottomY);
                        barSprite.setAnimation(0, 1);
                        answerSprite.setAnimation(2, -1);
                    }
                }
            }
            // Cue 4 plays once per new question or answer phase, when barSprite finishes in stage
            // 6 or 10.
            if (hintPending && (stage == 6 && barSprite.isAnimationDone() || stage == 10 && barSprite.isAnimationDone())) {
                trackAction(0, 4);
                hintPending = false;
            }
            if ((frameDelay = GameCanvas.readKey()) >= 0) {
                if (cheatEnabled && bonusActive && stage == 6) {
                    if (frameDelay == 3) {
                        selectQuestion(questionIndex + 1);
                        switchState(27, 6, -1);
                        barSprite.setPosition(GameCanvas.getScreenWidth() / 2, bottomY);
                        barSprite.setAnimation(0, 1);
                    } else if (frameDelay == 4) {
                        selectQuestion(questionIndex - 1);
                        switchState(27, 6, -1);
                        barSprite.setPosition(GameCanvas.getScreenWidth() / 2, bottomY);
                        barSprite.setAnimation(0, 1);
                    }
                }
                // Intro keys: stage 2 calls beginSelection when hintDone is false and roundNumber
                // is not 0, else shows text 134 in stage 3. Stage 4 starts the turns and counts
                // hintCounter. Stage 1 pages entries 139 + initFlag until 3, then goes to stage 5.
                if (stage < 6 && (frameDelay == 5 || frameDelay == 18)) {
                    if (stage == 2) {
                        Sprite.resetAll();
                        int index = 2;
                        positionMessage(2, -1);
                        if (!hintDone && roundNumber != 0) {
                            beginSelection();
                        } else {
                            switchState(27, 3, -1);
                            currentText = decryptText(134);
                            layoutDialogue();
                        }
                    } else if (stage == 3 && advanceDialogue()) {
                        beginSelection();
                    } else if (stage == 4) {
                        switchState(27, 26, -1);
                        awaitingInput = false;
                        resetTimers(1);
                        startNextTurn();
                        hintCounter++;
                        saveProfile();
                    } else if (stage == 1) {
                        if (initFlag < 3) {
                            currentText = decryptText(139 + initFlag);
                            layoutDialogue();
                            initFlag++;
                            needsRedraw = true;
                        } else {
                            switchState(27, 5, -1);
                            showResult();
                        }
                    } else if (stage == 5 && !itemsShown) {
                        itemsShown = true;
                        trackAction(0, 22);
                        setHints(-1, 8);
                        needsRedraw = true;
                    }
                } else if (stage == 27 && playerIds[currentIndex] == correctIndex && barSprite.isAnimationDone() && !itemSelected) {
                    if (frameDelay == 2) {
                        trackAction(0, -1);
                        cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        while (lockedSlots[cursorIndex]) {
                            cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        }
                        answerDirty = true;
                    } else if (frameDelay == 1) {
                        trackAction(0, -1);
                        cursorIndex = cursorIndex > 0 ? --cursorIndex : 3;
                        while (lockedSlots[cursorIndex]) {
                            cursorIndex = cursorIndex > 0 ? --cursorIndex : 3;
                        }
                        answerDirty = true;
                    } else if (frameDelay == 5 || frameDelay == 18) {
                        trackAction(0, -1);
                        answerIndices[currentIndex] = cursorIndex;
                        lockedSlots[cursorIndex] = true;
                        answerChoices = choicesByQuestion[cursorIndex];
                        correctAnswer = (answerCounts = answerCountsByQuestion[cursorIndex])[questionIndex];
                        itemSelected = true;
                        answerDirty = true;
                        animStep2 = 0;
                    }
                    // Key 16 with cheatBuffer ending in 7 ends the turns at once. It sets scores
                    // to 0, 0 and 1 and swaps the key-driven id into seat 0.
                    if (cheatEnabled && frameDelay == 16 && cheatBuffer % 10 == 7) {
                        switchState(27, 26, -1);
                        currentIndex = choiceCount;
                        scores[0] = 0;
                        scores[1] = 0;
                        scores[2] = 1;
                        for (int index = 0; index < choiceCount; index++) {
                            if (playerIds[index] == correctIndex && index > 0) {
                                int index2 = playerIds[0];
                                playerIds[0] = correctIndex;
                                playerIds[index] = index2;
                            }
                        }
                    }
                } else if (stage == 6 && freezeTimeB >= 1L && barSprite.isAnimationDone()) {
                    if (frameDelay != 5 && (frameDelay != 18 || gameMode == 2)) {
                        if (frameDelay == 18 && gameMode == 2) {
                            nextQuestion();
                            awaitingInput = false;
                            barSprite.setPosition(GameCanvas.getScreenWidth() / 2, bottomY);
                            barSprite.setAnimation(0, 1);
                            scores[currentIndex] = 0;
                        }
                    } else {
                        switchState(27, 10, -1);
                        cursorMode = 1;
                        colCount = 0;
                        cursorIndex = 0;
                        barSprite.setPosition(GameCanvas.getScreenWidth() / 2, hintY);
                        barSprite.setAnimation(2, 1);
                        hintPending = true;
                        hasMore = true;
                    }
                } else if (stage == 10 && barSprite.isAnimationDone()) {
                    if (frameDelay == 2) {
                        trackAction(0, -1);
                        cursorIndex = cursorIndex < 3 ? ++cursorIndex : 0;
                        hasMore = true;
                    } else if (frameDelay == 1) {
                        trackAction(0, -1);
                        cursorIndex = cursorIndex > 0 ? --cursorIndex : 3;
                        hasMore = true;
                    } else if (frameDelay == 5 || frameDelay == 18) {
                        if (flipped = cursorIndex == correctAnswer) {
                            trackAction(0, 12);
                            scores[currentIndex]++;
                            if (animFrame < scores[currentIndex]) {
                                animFrame = scores[currentIndex];
                            }
                            switchState(27, 13, -1);
                            correctCount++;
                        } else {
                            trackAction(0, 16);
                            if (gameMode == 2) {
                                scores[currentIndex] = 0;
                            }
                            switchState(27, 11, -1);
                            answerSprite.setAnimation(6, -1);
                        }
                        repaintFlag = true;
                        hasMore = true;
                        awaitingInput = false;
                        resetTimers(1);
                    }
                } else if (stage == 28 && (frameDelay == 5 || frameDelay == 18)) {
                    switchState(27, 26, -1);
                    needsRedraw = true;
                    awaitingInput = false;
                    resetTimers(1);
                    animStep2 = 0;
                    if (++currentIndex < choiceCount) {
                        int index = 4;
                        int slot;
                        for (slot = nextRandom(4, -1); lockedSlots[slot]; slot = nextRandom(4, -1)) {
                            int index2 = 4;
                        }
                        answerIndices[currentIndex] = slot;
                    }
                    startNextTurn();
                } else if (stage == 17 && (frameDelay == 5 || frameDelay == 18)) {
                    switchState(27, 29, -1);
                    currentText = decryptText(153);
                    int index = 1;
                    positionMessage(1, -1);
                    layoutDialogue();
                } else if (stage == 29 && (frameDelay == 5 || frameDelay == 18) && advanceDialogue()) {
                    playerIds = answerSlots;
                    if (!hintDone) {
                        hintCount = 4;
                        saveProfile();
                    }
                    gameMode = 4;
                    new StringBuffer().append("playerIDs::").append(playerIds.length);
                    updateAnswerPhase();
                } else if (stage == 19 && (frameDelay == 5 || frameDelay == 18)) {
                    switchState(27, 38, -1);
                    prepareSummary();
                } else if (stage == 38 && (frameDelay == 5 || frameDelay == 18)) {
                    switchState(27, 40, -1);
                    currentText = decryptText(194);
                    layoutDialogue();
                    int index = 1;
                    positionMessage(1, -1);
                    cursorIndex = 0;
                } else if (stage == 40 && advanceDialogue()) {
                    if (frameDelay != 5 && frameDelay != 18) {
                        if (frameDelay == 3 || frameDelay == 4) {
                            cursorIndex = 1 - cursorIndex;
                        }
                    } else if (cursorIndex == 0) {
                        applyState(6);
                    } else {
                        applyState(2);
                    }
                }
                // Key 19 returns to the menu and stops this frame's processing.
                if (frameDelay == 19) {
                    switchState(29, -1, -1);
                    resetMenu();
                    return;
                }
            }
        }
    }
}
