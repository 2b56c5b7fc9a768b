/**
 * Runs one quiz screen: it draws a round's title, player slots, item and answer lists, timer,
 * counter and result text, and prepares each round's state. All state is static and shared, so the
 * draw methods read the same gameMode and stage values and pick frames from the shared sprites
 * array and fonts. Positions such as counterY, bottomY, footerY and startX come from initLayout,
 * which derives them from sprite frame sizes, lineHeight and hintBoxHeight. barSprite is one
 * shared reveal animation: initCursor starts it, and drawItemList, updateScreen and drawResult
 * advance it and wait for it to finish before drawing text. startRound resets per-round counters,
 * stacks the four lanes and splits the upper-cased right answer into wrapped lines.
 */
public final class QuizScreen extends GameCanvas {

    // ─────────────────────────────────────────────
    //  Game flow state
    // ─────────────────────────────────────────────

    /** Frame index pairs; the even entries seed the lane frames. */
    private static int[] rangeBounds = { 85, 96, 65, 84, 37, 64, 3, 36 };

    private static int     state            = 0;
    private static int     frameDelay;
    private static boolean isScrolling;
    private static int     correctIndex;
    /**
     * Player id for each slot position, read for i below choiceCount; each id offsets into sprites
     * (from index 2 and from index 25) and indexes assignedNames.
     */
    private static int[]   playerIds;

    // ─────────────────────────────────────────────
    //  Sprites & layout
    // ─────────────────────────────────────────────

    private static Sprite   barSprite;
    private static Sprite   answerPanel;
    private static Sprite   frameSprite;
    private static Sprite   cornerSprite;
    /**
     * One effect animation per slot, updated and painted in place of the player graphic only while
     * stage is 17.
     */
    private static Sprite[] effectSprites;
    private static Sprite   hintAnim;

    /**
     * Pixel amount subtracted from the top of the result text in drawResult, which scrolls the
     * wrapped lines upward.
     */
    private static int     scrollOffset2;
    private static int     scrollTicks2;
    /**
     * Last line count above 3 seen in scoreData by drawResult; a different count sets scoreChanged
     * again.
     */
    private static int     lastScore;
    private static boolean scoreChanged;

    private static int     choiceCount;
    private static int     panelTop;
    private static int     layoutLeft;
    private static int     textBoxWidth;
    private static int     hintBoxHeight;
    private static int     lineHeight;
    private static int     boxWidth;
    private static int     optionTop;
    private static int     cursorIndex;
    /**
     * Number of list rows already revealed; the reveal logic raises it one row at a time up to 4.
     */
    private static int     colCount;
    /**
     * Row index for the next bar animation, post-incremented when assigned to colCount, so it runs
     * one step ahead.
     */
    private static int     cursorMode;
    private static int     correctAnswer;
    private static int     stage;
    private static int     gameMode;
    private static int     activeChoice;
    private static boolean choosing;
    private static int[]   scores;
    private static int     roundScore;
    private static int     answerIndex;
    private static int     questionIndex;
    private static boolean flipped;
    private static String[] answerChoices;
    private static int     answerCount;
    /**
     * Per-slot state where value 2 selects marker frame 7 and anything else frame 6; it may be
     * null or shorter than choiceCount, and drawSlots checks both cases.
     */
    private static byte[]  choiceStates;
    private static int     answerSlotCount;
    private static int[]   answerSlots;
    private static int     cellWidth2;
    private static int     rowOffset;
    private static int     headerHeight;
    private static int     headerWidth;
    private static int     iconSize;
    private static int     cursorFrame;
    private static int     statusHeight;
    private static int     counterY;
    private static int     bottomY;
    private static int     startX;
    private static int     scrollDelay;
    private static int     footerY;
    private static int     barY;
    private static int     answerInputActive;
    private static String[] answerLabels;
    private static int[]   answerIndices;
    private static boolean[] lockedAnswers;
    private static int     currentIndex;
    private static int     animFrame;
    private static boolean showInfo;
    private static long    elapsedTicks;
    private static boolean itemSelected;
    private static int     laneWidth;
    private static int     counterAt;
    private static int     baseY;
    private static int     charWidth;

    // ─────────────────────────────────────────────
    //  Lane state
    // ─────────────────────────────────────────────

    private static int[][]   lanePositions;
    /**
     * Frame index into sprites[37] for each lane, seeded from the even entries of rangeBounds.
     */
    private static int[]     laneProgress;
    private static int[]     slotHeights;
    private static boolean[] laneDone;
    private static boolean   canTakeTurn;
    private static boolean   hasOpponent;
    private static boolean   opponentWaiting;
    private static boolean   opponentDone;
    private static int       laneIndex;
    private static int       maxHints;

    /** Word counts per wrapped line of the answer text. */
    private static int[]     wrapBreaks;
    /** Length of each word of the answer text. */
    private static int[]     wrapLengths;
    /**
     * Upper-cased, trimmed right answer; after startRound its words are joined with the spaces
     * removed.
     */
    private static String    clipText;
    private static int       hintCount;
    private static int       roundTicks;
    private static int       animStep;
    private static int       animCount;
    private static String[]  descLabels;
    private static String[]  rightAnswers;
    private static int       cumulativeScore;
    private static int       correctCount;
    private static boolean   needsRedraw;
    private static boolean   answerDirty;
    private static boolean   hasMore;
    private static long      elapsedTime3;
    private static long      frozenTimeC;
    private static long      elapsedTime2;
    private static long      currentTime;

    private static Sprite2[]  sprites;
    private static BitmapFont textFont;
    private static BitmapFont bodyFont;
    private static BitmapFont numberFont;
    private static BitmapFont labelFont;

    /** Line break data of the last wrapped text; entry 0 holds the line count. */
    private static short[]   scoreData;
    /**
     * Counts 4-tick blink cycles of the selected row in drawItemList; initLayout resets it to 0.
     */
    private static int       animStep2;
    private static String[]  assignedNames;
    private static boolean   hintDone;
    private static String    playerName;
    private static String    hostText;
    private static int       bestRound;
    private static int       hintX;
    private static int       slotStep;
    private static int       roundNumber;

    private static void showPrompt() {
        // tick % 4 >> 1 yields 0, 0, 1, 1 over four ticks, so the overlay alternates between its
        // two variants every two ticks.
        drawOverlay(GameCanvas.tick % 4 >> 1);
        drawAnswer();
        String raw;
        // In mode 3 a different message is used when the first answer slot is not the correct
        // index.
        if (gameMode == 3 && answerSlots[0] != correctIndex) {
            raw = decryptText(184);
        } else {
            raw = decryptText(182);
        }
        String msg;
        // The marker value follows the mode: mode 2 uses the first answer slot, mode 3 uses
        // correctIndex, and every other mode uses the last filled slot.
        if (gameMode == 2) {
            msg = expandMarkers(raw, answerSlots[0]);
        } else if (gameMode == 3) {
            msg = expandMarkers(raw, correctIndex);
        } else {
            msg = expandMarkers(raw, answerSlots[answerSlotCount - 1]);
        }
        // This condition reduces to gameMode != 2, so only mode 2 puts the message at y 111, and
        // all other modes put it at y 50.
        if (gameMode == 3 || gameMode != 2) {
            drawMessage(msg, GameCanvas.screenWidth() >> 1, 50);
        } else {
            drawMessage(msg, GameCanvas.screenWidth() >> 1, 111);
        }
    }

    private static void buildStatus() {
        // The panel takes the sheet at 25 + correctIndex, starts at the bottom edge of the screen
        // and plays animation 2 with a count of -1.
        answerPanel.setSheet(sprites[25 + correctIndex]);
        answerPanel.setPosition(21, GameCanvas.screenHeight());
        answerPanel.play(2, -1);
        advanceRound();
        String roundStr = formatPercent(roundNumber);
        int tint;
        // In mode 4 the tint depends on whether scores[0] is below nextFrameStep(); reaching it
        // gives tint 3 and switches the round text to roundNumber + 1.
        if (gameMode == 4) {
            if (scores[0] < nextFrameStep()) {
                tint = 2;
            } else {
                tint = 3;
                roundStr = formatPercent(roundNumber + 1);
            }
        } else if (gameMode == 2 || gameMode == 3) {
            tint = 1;
        } else {
            tint = 0;
        }
        hostText = new StringBuffer().append(decryptText(186)).append("\n").toString();
        hostText = new StringBuffer().append(hostText).append(decryptText(187)).append(tint).append("\n").toString();
        hostText = new StringBuffer().append(hostText).append(decryptText(188)).append(correctCount).append("\n").toString();
        // The percentage uses integer division and truncates, e.g. 7 correct of 9 gives 700 / 9 =
        // 77; cumulativeScore has to be non-zero or this throws ArithmeticException.
        hostText = new StringBuffer().append(hostText).append(decryptText(189))
                .append(correctCount * 100 / cumulativeScore).append("%\n").toString();
        // The formatted round line is added only while hintDone is false.
        if (!hintDone) {
            String fmt = expandMarkers(decryptText(190), correctIndex);
            hostText = new StringBuffer().append(hostText).append(fmt).append(roundStr).append("\n").toString();
        }
    }

    private static void drawTitle() {
        String name = "";
        int graphicId = 0;
        int recentId = 4;
        // Modes 1 and 4 share frame 6 at y 48, mode 2 uses frame 5 at y 14, and any other mode
        // draws frame 4 at y 0 with an empty name.
        if (gameMode == 1) {
            graphicId = 48;
            recentId = 6;
            name = decryptText(195);
        } else if (gameMode == 2) {
            graphicId = 14;
            name = decryptText(196);
            recentId = 5;
        } else if (gameMode == 4) {
            graphicId = 48;
            recentId = 6;
            name = decryptText(197);
        }
        sprites[17].drawFrame(GameCanvas.graphics, recentId, GameCanvas.screenWidth() >> 1, graphicId, 0);
        // Text width is the frame width less a 2-pixel margin on each side.
        final int boxW = sprites[17].getFrameWidth(recentId) - 2 - 2;
        final int centerY = graphicId + (sprites[17].getFrameHeight(recentId) >> 1);
        textFont.prepare(name);
        textFont.setStyle(3);
        textFont.setColor(0xFFFFFFFF);
        // wrap returns break data whose entry 0 is the line count, which is passed as the number
        // of lines to draw around the frame's vertical centre, raised by 2.
        final short[] lines = textFont.wrap(name, boxW);
        textFont.drawLines(GameCanvas.graphics, name, lines, GameCanvas.screenWidth() >> 1, centerY - 2, 0, lines[0], 3);
    }

    private static void initLayout() {
        cellWidth2 = 40;
        rowOffset = 90;
        sprites[18].getFrameWidth(0);
        headerHeight = sprites[18].getFrameHeight(0) + 1;
        headerWidth = sprites[18].getFrameWidth(2);
        iconSize = sprites[19].getFrameHeight(1);
        cursorFrame = sprites[19].getFrameWidth(0);
        statusHeight = sprites[19].getFrameHeight(0);
        scrollDelay = sprites[39].getFrameWidth(0) - 1;
        // The subtraction runs before >> 1, so the hint box is centred in the space below the
        // header and first line, then raised by 6. Example: height 160, headerHeight 20,
        // lineHeight 15 gives a top of 36; with hintBoxHeight 60, (160 - 36 - 60) >> 1 = 32, so
        // counterY = 36 + 32 - 6 = 62.
        counterY = 1 + headerHeight + lineHeight
                + (GameCanvas.screenHeight() - (1 + headerHeight + lineHeight) - hintBoxHeight >> 1) - 6;
        // Same centring as counterY, but for a block four lines tall, where the answer rows in
        // updateScreen start.
        bottomY = 1 + headerHeight + lineHeight
                + (GameCanvas.screenHeight() - (1 + headerHeight + lineHeight) - 4 * lineHeight >> 1) - 6;
        footerY = 1 + headerHeight - 2;
        barY = footerY + 3 * lineHeight;
        // Centres choiceCount cells of cellWidth2 pixels and moves to the middle of the first
        // cell. Example: width 128 and 3 choices give (128 - 120) >> 1 = 4, plus 20 = 24, so the
        // cells centre at 24, 64 and 104.
        startX = (GameCanvas.screenWidth() - cellWidth2 * choiceCount >> 1) + (cellWidth2 >> 1);
        showInfo = true;
        animStep2 = 0;
    }

    private static void drawSlots() {
        int i = 0;
        while (i < choiceCount) {
            // The slot frame comes from sprites[2] and falls back to sprites[3] when sprites[2] is
            // null.
            if (sprites[2] != null) {
                sprites[2].drawFrame(GameCanvas.graphics, 3, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
            } else {
                sprites[3].drawFrame(GameCanvas.graphics, 3, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
            }
            // In stage 17 the effect animation replaces the player graphic; in mode 3 the active
            // choice shows frameSprite while choosing.
            if (stage == 17) {
                effectSprites[i].update();
                effectSprites[i].paint(1);
            } else if (gameMode == 3 && choosing && activeChoice == i) {
                frameSprite.update();
                frameSprite.paint(1);
            } else {
                sprites[2 + playerIds[i]].drawFrame(GameCanvas.graphics, 0, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
            }
            if (choiceStates != null && choiceStates.length - 1 >= i) {
                if (choiceStates[i] == 2) {
                    sprites[18].drawFrame(GameCanvas.graphics, 7, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
                } else {
                    sprites[18].drawFrame(GameCanvas.graphics, 6, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
                }
            } else {
                sprites[18].drawFrame(GameCanvas.graphics, 6, startX + i * cellWidth2, GameCanvas.screenHeight() - rowOffset, 40);
            }
            // During stage 17 the slots whose player id matches either of the first two answer
            // slots show a marker at half rowOffset, visible on 3 of every 4 ticks.
            if (stage == 17 && (playerIds[i] == answerSlots[0] || playerIds[i] == answerSlots[1])) {
                if (GameCanvas.tick % 4 <= 2) {
                    sprites[18].drawFrame(GameCanvas.graphics, 5, startX + i * cellWidth2,
                            GameCanvas.screenHeight() - (rowOffset >> 1), 40);
                }
            }
            String slotName;
            // Until hintDone is set, the slot whose id equals correctIndex shows playerName
            // instead of its assigned name.
            if (!hintDone) {
                if (playerIds[i] == correctIndex) {
                    slotName = playerName;
                } else {
                    slotName = assignedNames[playerIds[i]];
                }
            } else {
                slotName = assignedNames[playerIds[i]];
            }
            final int rowX = i;
            labelFont.setStyle(3);
            labelFont.prepare(slotName);
            labelFont.drawString(GameCanvas.graphics, slotName, startX + i * cellWidth2,
                    GameCanvas.screenHeight() - rowOffset + (labelFont.getLineHeight(0) >> 1) - 2, 17);
            final String scoreStr = new StringBuffer().append("").append(scores[i]).toString();
            numberFont.prepare(scoreStr);
            numberFont.drawString(GameCanvas.graphics, scoreStr, startX + i * cellWidth2,
                    GameCanvas.screenHeight() - rowOffset + 13, 17);
            i++;
        }
    }

    private static void drawItemList() {
        int i = 0;
        while (i < colCount) {
            // Rows sit one line height plus a 1-pixel gap apart, starting at y 95.
            final int textY = 95 + i * (lineHeight + 1);
            if (i == cursorIndex) {
                sprites[17].drawFrame(GameCanvas.graphics, 20, GameCanvas.screenWidth() >> 1, textY, 0);
            } else {
                sprites[17].drawFrame(GameCanvas.graphics, 14, GameCanvas.screenWidth() >> 1, textY, 0);
            }
            // While an item is selected, the cursor row's label is hidden on ticks 1 to 3 of each
            // 4, which makes it blink. animStep2 rises on tick 1 of each cycle, so trackAction
            // fires only in the first cycle after animStep2 was reset.
            if (itemSelected && i == cursorIndex && GameCanvas.tick % 4 >= 1) {
                if (GameCanvas.tick % 4 == 1) {
                    animStep2++;
                }
                if (animStep2 == 1) {
                    trackAction(0, 20);
                }
            } else {
                final String lbl = answerLabels[i];
                labelFont.prepare(lbl);
                final int halfH = lineHeight >> 1;
                // Locked answers take style 0 before the cursor check, so a locked row keeps that
                // style even under the cursor.
                if (lockedAnswers[i]) {
                    labelFont.setStyle(0);
                } else if (i == cursorIndex) {
                    labelFont.setStyle(1);
                } else {
                    labelFont.setStyle(3);
                }
                labelFont.drawString(GameCanvas.graphics, lbl, GameCanvas.screenWidth() >> 1, halfH + textY, 3);
            }
            i++;
        }
        // The bar animation runs only until all four rows are revealed.
        if (colCount < 4) {
            barSprite.update();
            barSprite.paint(1);
            answerDirty = true;
        }
        // Each finished bar makes its row visible and starts a bar on the next row. If colCount
        // and cursorMode both start at 0, the bar plays on rows 0 to 3 with colCount trailing at
        // 0, 1, 2 and 3; when the fourth bar finishes, cursorMode is 4, so the second branch
        // raises colCount to 4 and calls resetTimers(1) once.
        if (barSprite.isFinished() && cursorMode < 4) {
            colCount = cursorMode++;
            barSprite.setPosition(GameCanvas.screenWidth() / 2, 95 + colCount * (lineHeight + 1));
            barSprite.play(2, 1);
        } else if (barSprite.isFinished() && cursorMode <= 4 && colCount < 4) {
            colCount++;
            resetTimers(1);
        }
    }

    private static void drawTimer() {
        if (gameMode == 5) {
            return;
        }
        int tx = 0, ty = 0, topLine;
        boolean visible;
        String timeStr;
        if (gameMode == 2) {
            tx = GameCanvas.screenWidth() - (cursorFrame >> 1) - 1;
            ty = footerY - (statusHeight >> 1);
            // Mode 2 counts down from 40 ticks and zero-pads values of 9 or less to two digits,
            // e.g. 7 left gives "07".
            timeStr = 40L - elapsedTicks <= 9L
                    ? new StringBuffer().append("0").append(40L - elapsedTicks).toString()
                    : new StringBuffer().append("").append(40L - elapsedTicks).toString();
            // The remaining time blinks faster as it runs out
            if (40L - elapsedTicks <= 3L) {
                topLine = 5;
                visible = GameCanvas.tick % 4 > 2;
            } else if (40L - elapsedTicks <= 10L) {
                topLine = 4;
                visible = GameCanvas.tick % 8 > 4;
            } else if (40L - elapsedTicks <= 20L) {
                topLine = 3;
                visible = true;
            } else {
                topLine = 2;
                visible = true;
            }
        } else {
            // Other modes place the timer at the left, just below the hint box, and count down
            // from 8 using frozenTimeC, without blinking.
            tx = (cursorFrame >> 1) + 1;
            ty = panelTop + hintBoxHeight + (statusHeight >> 1) + 1;
            timeStr = 8L - frozenTimeC <= 9L
                    ? new StringBuffer().append("0").append(8L - frozenTimeC).toString()
                    : new StringBuffer().append("").append(8L - frozenTimeC).toString();
            topLine = 2;
            visible = true;
        }

        // Frame 1 is the timer's base, drawn under the frame chosen for the time band.
        sprites[19].drawFrame(GameCanvas.graphics, 1, tx, ty, 0);
        sprites[19].drawFrame(GameCanvas.graphics, topLine, tx, ty, 0);

        // Once the mode 2 time reaches zero the digits stay drawn regardless of the blink phase.
        if (visible || 40L - elapsedTicks <= 0L) {
            bodyFont.prepare(timeStr);
            bodyFont.setStyle(0);
            bodyFont.drawString(GameCanvas.graphics, timeStr, tx, ty - (bodyFont.getLineHeight(0) >> 1), 17, false);
        }
    }

    private static void drawCurrentSlot() {
        // The current player's frame sits 42 pixels in from the right edge at y 101.
        sprites[25 + playerIds[currentIndex]].drawFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth() - 41 - 1, 101, 0);
    }

    private static void drawScreen() {
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        drawCurrentSlot();
        sprites[18].drawFrame(GameCanvas.graphics, 4, GameCanvas.screenWidth() - 41 - 1, footerY, 0);
        drawScore();
        // The footer is clipped to a band two lines tall from footerY, and the full-screen clip is
        // restored afterwards for later drawing.
        GameCanvas.setClip(0, footerY, GameCanvas.screenWidth(), 2 * lineHeight);
        drawFooter();
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

    private static void drawScore() {
        GameCanvas.setClip(17, 0, 111, 160);
        sprites[17].drawFrame(GameCanvas.graphics, 20, GameCanvas.screenWidth() >> 1, footerY, 0);
        GameCanvas.setClip(0, 0, 128, 160);

        String title;
        if (gameMode == 2) {
            // In mode 2 the title is the label of the current item, found through answerIndices;
            // other modes build a round title and draw the question progress out of 15 at the top
            // left.
            title = answerLabels[answerIndices[currentIndex]];
        } else {
            title = new StringBuffer().append(decryptText(71)).append(bestRound + 1).toString();
            drawText(0, textFont, new StringBuffer().append("").append(questionIndex + 1).append(" / ").append(15).toString(), 1, 1, 20);
        }
        final int halfH = lineHeight >> 1;
        if (gameMode == 2) {
            labelFont.prepare(title);
            final boolean animating = cornerSprite != null && !cornerSprite.isFinished();
            labelFont.setStyle(0);
            // On displays wider than 110, a running corner animation keeps the title still at x
            // 19; once it is done the title scrolls as a marquee timed by currentTime / 10.
            // Narrower displays draw it centred at x 72.
            if (animating && Sprite2.displayWidth > 110) {
                labelFont.drawString(GameCanvas.graphics, title, 19, halfH + footerY, 6);
            } else if (Sprite2.displayWidth > 110) {
                labelFont.drawMarquee(GameCanvas.graphics, title, 72, halfH + footerY, 3,
                        0, 100, 22, halfH + footerY - 6, 100, 12, currentTime / 10L);
            } else {
                labelFont.drawString(GameCanvas.graphics, title, 72, halfH + footerY, 3);
            }
        } else {
            drawText(0, textFont, title, 72, halfH + footerY, 3);
        }
    }

    private static void drawCounter() {
        if (gameMode == 2) {
            final int col = headerWidth / 2 + 1;
            final int rowY = headerHeight / 2 + 1;
            // Five icons with 1-pixel gaps, without the trailing gap; inner is the margin that
            // centres that column inside the header height.
            final int barH = (iconSize + 1) * 5 - 1;
            final int barY2 = rowY - headerHeight / 2;
            final int inner = headerHeight - barH >> 1;
            sprites[18].drawFrame(GameCanvas.graphics, 0, col, rowY, 0);
            int k = 0;
            while (k <= 4) {
                final int curY = barY2 + inner + (iconSize + 1) * k + (iconSize >> 1);
                sprites[19].drawFrame(GameCanvas.graphics, 1, col, curY, 0);
                // Icon k stands for value 4 - k, so the top icon is 4. Example with animFrame 2:
                // icons 0 and 1 (values 4 and 3) use frame 3, icon 2 uses frame 4, and icons 3 and
                // 4 use frame 5.
                if (animFrame < 4 - k) {
                    sprites[19].drawFrame(GameCanvas.graphics, 3, col, curY, 0);
                } else if (animFrame == 4 - k) {
                    sprites[19].drawFrame(GameCanvas.graphics, 4, col, curY, 0);
                } else {
                    sprites[19].drawFrame(GameCanvas.graphics, 5, col, curY, 0);
                }
                // While showInfo is true, a marker is drawn on the icon whose value equals the
                // current player's score.
                if (scores[currentIndex] == 4 - k && showInfo) {
                    sprites[18].drawFrame(GameCanvas.graphics, 3, col, curY, 0);
                }
                sprites[19].drawFrame(GameCanvas.graphics, k + 6, col, curY, 0);
                k++;
            }
        } else {
            // Other modes show scores[0] as two digits at a quarter of the screen width and
            // height, e.g. 5 becomes "05".
            final String scoreStr = scores[0] > 9
                    ? new StringBuffer().append("").append(scores[0]).toString()
                    : new StringBuffer().append("0").append(scores[0]).toString();
            sprites[19].drawFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 2, GameCanvas.screenHeight() >> 2, 0);
            sprites[19].drawFrame(GameCanvas.graphics, 2, GameCanvas.screenWidth() >> 2, GameCanvas.screenHeight() >> 2, 0);
            bodyFont.prepare(scoreStr);
            bodyFont.setStyle(0);
            bodyFont.drawString(GameCanvas.graphics, scoreStr, GameCanvas.screenWidth() >> 2,
                    (GameCanvas.screenHeight() >> 2) - (bodyFont.getLineHeight(0) >> 1), 17, false);
        }
    }

    private static void updateScreen() {
        int top;
        if (stage == 6) {
            // Stage 6 plays the bar animation first; the answer text is wrapped and drawn only
            // after the animation finishes, and hasMore stays true while it runs.
            if (needsRedraw || !barSprite.isFinished()) {
                barSprite.update();
            }
            if (!barSprite.isFinished()) {
                barSprite.paint(1);
                hasMore = true;
                resetTextState();
            } else {
                // The value stored in maxChars is the number of text lines that fit in the hint
                // box. Example: hintBoxHeight 60 and a line height of 11 give 58 / 12 = 4 lines.
                final int maxChars = (hintBoxHeight - 2) / (labelFont.getLineHeight(0) + 1);
                // Available width is textBoxWidth less the distance from the box's left edge to
                // scrollDelay, less 2 pixels; wrapText fills scoreData, which drawLines then reads
                // starting at line hintX.
                final String wrapped = wrapText(answerChoices[answerIndex], labelFont,
                        textBoxWidth - (scrollDelay - (GameCanvas.screenWidth() - textBoxWidth >> 1)) - 2,
                        maxChars, 0, 0);
                labelFont.setStyle(3);
                Sprite2.setClipEnabled(true);
                labelFont.drawLines(GameCanvas.graphics, wrapped, scoreData, scrollDelay, counterY + 2,
                        hintX, maxChars, 20);
                Sprite2.setClipEnabled(false);
                // hasMore clears once isTextFinished reports that the whole answer text is shown.
                if (isTextFinished(answerChoices[answerIndex])) {
                    hasMore = false;
                }
            }
        } else if (stage >= 10 && stage <= 13) {
            int j = 0;
            while (j < colCount) {
                int flavour;
                if (j == cursorIndex) {
                    // The cursor row uses frame 26 or 31 depending on flipped in stages 11 and 13,
                    // and frame 21 in stages 10 and 12; in stage 11 the correct row also flashes
                    // frame 26 on ticks 0 and 1 of each 4.
                    if (stage == 13 || stage == 11) {
                        flavour = flipped ? 26 : 31;
                    } else {
                        flavour = 21;
                    }
                } else if (stage == 11 && j == correctAnswer && GameCanvas.tick % 4 <= 1) {
                    flavour = 26;
                } else {
                    flavour = 14;
                }
                GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                sprites[17].drawFrame(GameCanvas.graphics, flavour, GameCanvas.screenWidth() >> 1, bottomY + j * (lineHeight + 1), 0);
                // Choices follow the prompt in answerChoices, so row j reads entry answerIndex + j
                // + 1; a null entry is shown as "X".
                final String ansLabel = answerChoices[answerIndex + (j + 1)];
                final String lbl = ansLabel != null ? ansLabel : "X";
                textFont.prepare(lbl);
                final int innerH = lineHeight >> 1;
                final int halfW = boxWidth;
                // Text is centred in the part of the box to the right of scrollDelay, where the
                // footer graphic ends.
                final int textW = halfW - (scrollDelay - (GameCanvas.screenWidth() - halfW >> 1));
                final int textX = scrollDelay + (textW >> 1);
                final int textY = innerH + bottomY + j * (lineHeight + 1) - 1;
                drawText(j == cursorIndex ? 0 : 3, textFont, lbl, textX, textY, 3);
                j++;
            }
            if (colCount < 4) {
                barSprite.update();
                barSprite.paint(1);
                hasMore = true;
            }
            // Same row-by-row reveal as in drawItemList, but reaching the fourth row does not call
            // resetTimers.
            if (barSprite.isFinished() && cursorMode < 4) {
                colCount = cursorMode++;
                barSprite.setPosition(GameCanvas.screenWidth() / 2, bottomY + colCount * (lineHeight + 1));
                barSprite.play(2, 1);
            } else if (barSprite.isFinished() && cursorMode <= 4 && colCount < 4) {
                colCount++;
            }
        }

        top = counterY - 2;
        // The footer is redrawn clipped from just above the hint box down, so it covers the text
        // areas drawn above.
        GameCanvas.setClip(0, top, GameCanvas.screenWidth(), GameCanvas.screenHeight() - top);
        drawFooter();
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

    private static void drawFooter() {
        // Frame 0 of sprites[39] at the left edge and mid-height; initLayout sets scrollDelay to
        // this frame's width minus 1, so text starts just to its right.
        sprites[39].drawFrame(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight() / 2, 0);
    }

    // Resets the round state, places the lanes and splits the upper-cased answer into wrapped lines.
    private static void startRound() {
        try {
            scoreChanged = false;
            scrollOffset2 = 0;
            scrollTicks2 = 0;
            lastScore = 0;

            seedRandoms();
            answerInputActive = 0;
            canTakeTurn = hasOpponent = opponentWaiting = opponentDone = false;

            elapsedTime2 = 0L;
            laneIndex = 4;
            maxHints = 3;
            elapsedTime3 = 0L;

            animStep = 0;
            animCount = 0;
            hasMore = true;

            int totalOffset = 0;
            int i = 0;
            // Lanes take frames 85, 65, 37 and 3 and are centred across the screen, stacked
            // upward: each lane's y is baseY + counterAt / 2 minus the summed heights of lanes 0
            // through i, so lane 0 is lowest.
            while (i < 4) {
                laneProgress[i] = rangeBounds[i << 1];
                slotHeights[i] = sprites[37].getFrameHeight(laneProgress[i]);
                totalOffset += slotHeights[i];
                lanePositions[i][0] = GameCanvas.screenWidth() / 2 - laneWidth / 2;
                lanePositions[i][1] = baseY + counterAt / 2 - totalOffset;
                laneDone[i] = false;
                i++;
            }

            clipText = rightAnswers[questionIndex];
            clipText = clipText.trim();
            clipText = clipText.toUpperCase();
            new StringBuffer().append("rightAnswer - [").append(clipText).append("]");

            // Each space after index 0 adds one word, so "THE BIG CAT" counts 3; consecutive
            // spaces produce empty words.
            int wordCount = 1;
            int idx = 0;
            while ((idx = clipText.indexOf(' ', idx + 1)) != -1) {
                wordCount++;
            }
            wrapLengths = new int[wordCount];
            wrapBreaks = new int[wordCount];

            // Number of characters that fit on one line, e.g. 128 / 8 = 16.
            final int cellWidth = GameCanvas.screenWidth() / charWidth;

            int lineIdx = 0;
            int read = 0;
            int i2 = 0;
            int lineCount = 0;
            String accumulator = new String("".getBytes(), "ISO-8859-1");
            int elapsed = 0;

            // elapsed holds the characters on the current line, each word counted with one
            // trailing space. A word that would push a non-empty line past cellWidth closes the
            // line, and its length plus one starts the next.
            while ((i2 = clipText.indexOf(' ', i2 + 1)) != -1) {
                accumulator = new StringBuffer().append(accumulator)
                        .append(clipText.substring(read, i2)).toString();
                wrapLengths[lineIdx] = clipText.substring(read, i2).length();
                read = i2 + 1;

                if (elapsed > 0 && elapsed + wrapLengths[lineIdx] + 1 > cellWidth) {
                    wrapBreaks[lineCount++] = elapsed;
                    elapsed = wrapLengths[lineIdx] + 1;
                } else {
                    elapsed += wrapLengths[lineIdx] + 1;
                }
                lineIdx++;
            }

            // The last word has no following space, so it is handled after the loop, and the
            // spaceless joined text replaces clipText. Example with cellWidth 8 and "THE BIG CAT":
            // THE gives elapsed 4, BIG gives 8, and CAT would make 12, so the breaks become {8, 3}
            // and clipText becomes "THEBIGCAT".
            wrapLengths[wordCount - 1] = clipText.substring(read, clipText.length()).length();
            final int full = elapsed + wrapLengths[wordCount - 1] + (elapsed > 0 ? 1 : 0);
            accumulator = new StringBuffer().append(accumulator)
                    .append(clipText.substring(read, clipText.length())).toString();
            clipText = accumulator;

            final int lastTotal;
            if (elapsed > 0 && full > cellWidth) {
                wrapBreaks[lineCount++] = elapsed;
                lastTotal = wrapLengths[wordCount - 1];
            } else {
                lastTotal = elapsed + wrapLengths[wordCount - 1];
            }
            wrapBreaks[lineCount] = lastTotal;

            // wrapBreaks was sized for one line per word, so it is copied down to lineCount + 1
            // entries whenever there are fewer lines than words.
            if (lineCount + 1 != wordCount) {
                final int[] trimmed = new int[lineCount + 1];
                int j = 0;
                while (j < trimmed.length) {
                    trimmed[j] = wrapBreaks[j];
                    j++;
                }
                wrapBreaks = trimmed;
            }
        } catch (Throwable thrown) {
            // Any Throwable, including a failure from the String constructor above, is passed to
            // rethrow and the result is thrown.
            throw rethrow(thrown);
        }
    }

    private static void initCursor() {
        // Starts the shared bar at y 40 with animation 6 played once; drawResult waits for it to
        // finish before showing text.
        barSprite.setSheet(sprites[17]);
        barSprite.setPosition(GameCanvas.screenWidth() / 2, 40);
        barSprite.play(6, 1);
        trackAction(0, 20);
    }

    private static void drawResult() {
        barSprite.update();
        if (!barSprite.isFinished()) {
            barSprite.paint(1);
            return;
        }
        sprites[17].drawFrame(GameCanvas.graphics, 34, GameCanvas.screenWidth() >> 1, 0, 0);
        // The reveal speed is inversely proportional to description length, e.g. 250 characters
        // gives 100; an empty description would divide by zero.
        final int total = 25000 / descLabels[questionIndex].length();
        setCharsPerTick(total);
        final int maxW = textBoxWidth - 2 - 2;
        final String wrapped = wrapText(descLabels[questionIndex],
                textFont, maxW, 255, 0, 0);
        // A line count above 3 that differs from the last one seen marks the text as scrollable.
        if (scoreData[0] > 3 && scoreData[0] != lastScore) {
            lastScore = scoreData[0];
            scoreChanged = true;
        }
        textFont.setStyle(3);
        final int totalH = 3 * textFont.getLineHeight(0);
        // The text window is three lines tall and centred in the hint box. Example: hintBoxHeight
        // 60 and a line height of 12 give stepPixels 12 and boxH 48.
        final int stepPixels = hintBoxHeight - totalH >> 1;
        final int boxH = hintBoxHeight + totalH >> 1;
        GameCanvas.setClip(0, stepPixels, GameCanvas.screenWidth(), totalH);
        // After scrollTicks2 reaches a full line height, its remainder is taken off scrollOffset2,
        // and the tick count and scoreChanged are reset.
        if (scrollTicks2 >= textFont.getLineHeight(0)) {
            scrollOffset2 -= scrollTicks2 % textFont.getLineHeight(0);
            scrollTicks2 = 0;
            scoreChanged = false;
        }
        textFont.drawLines(GameCanvas.graphics, wrapped, scoreData, GameCanvas.screenWidth() >> 1,
                stepPixels - scrollOffset2 + 2, 0, scoreData[0], 17);
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        // hasMore clears while slotStep lines below the window top still fit in the window; with
        // the numbers above, slotStep 3 gives 12 + 36 = 48, which is not past boxH.
        final int cursorTop = stepPixels + textFont.getLineHeight(0) * slotStep;
        if (cursorTop <= boxH) {
            hasMore = false;
        }
    }
}
