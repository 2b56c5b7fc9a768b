public final class QuizScreen extends GameCanvas {
    private static int menuState;
    private static int menuSelection = 0;
    private static int[][] loadTasks;
    private static int firstMenuItem;
    private static int selectedMenuItem;
    private static int menuScroll;
    private static int playerCharacter;
    private static int[] actorIds;
    private static Sprite dialogSprite;
    private static Sprite choiceSprite;
    private static Sprite bubbleSprite;
    private static Sprite playerPoseSprite;
    private static Sprite bubbleOverlay;
    private static Sprite podiumSprite;
    private static Sprite[] playerSprites;
    private static Sprite loadingSprite;
    private static Sprite introSprite;
    private static Sprite answerMarker;
    private static Sprite effectSprite;
    private static Sprite overlaySprite;
    private static String loadingLabel;
    private static long answerTimestamp;
    private static int playerCount;
    private static int bubbleWidth;
    private static int dialogTop;
    private static int tallBubbleHeight;
    private static int dialogLeft;
    private static int dialogBottom;
    private static int playersX;
    private static int dialogRight;
    private static int dialogHeight;
    private static int choiceHeight;
    private static int choiceWidth;
    private static int columnWidth;
    private static int podiumHeight;
    private static int selectedChoice;
    private static int shownChoices;
    private static int choiceAnimIndex;
    private static int phase;
    private static int gameMode;
    private static int currentPlayer;
    private static boolean playerAnswering;
    private static int[] scores;
    private static int questionIndex;
    private static boolean answerCorrect;
    private static String charMessage;
    private static String[] questionTexts;
    private static byte[] playerStatus;
    private static boolean fullRepaint;
    private static int resultCount;
    private static int[] rankedIds;
    private static int[] seatStates;
    private static boolean[] disabledChoices;
    private static int altColumnWidth;
    private static int altPodiumHeight;
    private static int altPlayersX;
    private static int bubbleOffsetY;
    private static int bonusValue;
    private static int lineCount;
    private static int previousScore;
    private static int correctAnswers;
    private static short[] lineLayout;
    private static boolean forceDialogUpdate;
    private static boolean textRevealing;
    private static boolean introPlaying;
    private static boolean choicesAnimating;
    private static long currentTime;
    private static Sprite2[] sprites;
    private static TextFont mainFont;
    private static TextFont scoreFont;
    private static TextFont smallFont;
    private static short[] revealLayout;
    private static int blinkCount;
    private static int smallFontAlign;
    private static int mainFontAlign;
    private static String[] characterNames;
    private static boolean useCharacterNames;
    private static String playerName;
    private static String[] answerSuffixes;
    private static int tipIndex;
    private static String loadingTip;
    private static int bubbleAnimating;
    private static int textSpeed;
    private static int visibleChars;
    private static int firstLine;
    private static boolean pagePause;
    private static long revealTime;
    private static long pauseTime;
    private static long lastUpdateTime;
    private static int totalLines;
    private static int continueIndex;
    private static int pointsAwarded;
    private static boolean bonusRound;
    private static boolean bonusBlocked;
    private static int loadingStage;
    private static int loadedCount;
    private static int loadingSet;

    private static void showMessage(int textId, boolean animate, int bubbleType) {
        if (bubbleOverlay == null) {
            bubbleOverlay = new Sprite();
        }
        if (textId == -1) {
            charMessage = "";
        } else {
            charMessage = getText(textId);
        }
        if (phase == 17) {
            String text;
            int characterId;
            if (gameMode == 2) {
                text = charMessage;
                characterId = rankedIds[0];
                charMessage = expandMarkers(text, characterId);
            } else if (gameMode != 1 && gameMode != 3) {
                if (gameMode == 4) {
                    text = charMessage;
                    characterId = scores[0] >= getTargetScore() ? actorIds[0] : actorIds[1];
                    charMessage = expandMarkers(text, characterId);
                }
            } else {
                text = charMessage;
                characterId = rankedIds[resultCount - 1];
                charMessage = expandMarkers(text, characterId);
            }
        }
        // '$': the player's name
        if (charMessage.indexOf(36) != -1) {
            replaceMarker("$", wrapHighlight(new StringBuffer().append("").append(useCharacterNames ? characterNames[playerCharacter] : playerName).toString()));
        }
        // '@': the name of the current player
        if (charMessage.indexOf(64) != -1) {
            replaceMarker("@", wrapHighlight(!useCharacterNames && actorIds[currentPlayer] == playerCharacter ? playerName : characterNames[actorIds[currentPlayer]]));
        }
        // '*': the points awarded
        if (charMessage.indexOf(42) != -1) {
            replaceMarker("*", new StringBuffer().append("").append(pointsAwarded).toString());
            if (pointsAwarded == 1) {
                replaceMarker("points", "point");
            }
        }
        if (charMessage.indexOf(38) != -1) {
            replaceMarker("&", new StringBuffer().append("").append(bonusValue).toString());
        }
        // '~': the name of the first player whose seat state is not 1
        if (charMessage.indexOf(126) != -1) {
            for (int player = 0; player < playerCount; player++) {
                if (seatStates[player] != 1) {
                    replaceMarker("~", wrapHighlight(new StringBuffer().append("").append(characterNames[actorIds[player]]).toString()));
                    break;
                }
            }
        }
        bubbleSprite.setSource(sprites[17]);
        bubbleOverlay.setSource(sprites[13]);
        bubbleOverlay.setAnimation(0, 1);
        if (phase == 28) {
            bubbleSprite.setPosition(GameCanvas.screenWidth() / 2, bubbleOffsetY);
            bubbleOverlay.setPosition(GameCanvas.screenWidth() / 2 - 1, bubbleOffsetY);
        } else {
            bubbleSprite.setPosition(GameCanvas.screenWidth() / 2, 0);
            bubbleOverlay.setPosition(GameCanvas.screenWidth() / 2 - 1, 0);
        }
        mainFont.setText(charMessage);
        mainFont.setAlignment(mainFontAlign);
        lineCount = (lineLayout = mainFont.layoutText(charMessage, bubbleWidth - 2))[0];
        int animation;
        if (bubbleType != 1 && bubbleType == 2) {
            animation = 9;
        } else {
            animation = 11;
        }
        // multi-line messages use the taller bubble
        if (lineCount > 1) {
            animation++;
        }
        bubbleSprite.setAnimation(animation, 1);
        if (!animate) {
            bubbleSprite.setFrame(bubbleSprite.getFrameCount() - 1);
        }
    }

    private static void drawMessage() {
        if (charMessage != "") {
            bubbleSprite.update();
            if (!bubbleSprite.isAnimationDone()) {
                bubbleSprite.draw(1);
                bubbleAnimating = 1;
            } else {
                int offsetY;
                if (phase == 28) {
                    offsetY = bubbleOffsetY;
                } else {
                    offsetY = 0;
                }
                smallFont.setText(charMessage);
                smallFont.setAlignment(smallFontAlign);
                int boxHeight = (lineCount = (lineLayout = smallFont.layoutText(charMessage, bubbleWidth - 2))[0]) > 1 ? tallBubbleHeight : dialogTop;
                smallFont.setTone(3);
                smallFont.drawWrapped(GameCanvas.graphics, charMessage, lineLayout, 26 + (bubbleWidth >> 1), offsetY + (boxHeight - lineCount * smallFont.getLineHeight(0) >> 1), 0, lineCount, 17);
            }
        }
        bubbleOverlay.update();
        if (!bubbleOverlay.isAnimationDone()) {
            bubbleOverlay.draw(1);
        }
    }

    private static void initLoadingScreen() {
        if (sprites[10] == null) {
            loadSprite(10, "/3", 6, true);
        }
        if (loadingSprite == null) {
            (loadingSprite = new Sprite()).setSource(sprites[10]);
            loadingSprite.setPosition(GameCanvas.screenWidth() >> 1, 115);
        }
        loadingSprite.setAnimation(0, -1);
        if (loadingStage > 2 && loadingStage != 32) {
            loadingTip = getText(86 + tipIndex++);
            if (86 + tipIndex > 107) {
                tipIndex = 0;
            }
        }
    }

    private static void drawLoadingScreen() {
        int percent = loadedCount * 100 / loadTasks[loadingSet].length;
        if (loadingStage > 2) {
            mainFont.setTone(3);
            mainFont.drawString(GameCanvas.graphics, new StringBuffer().append(loadingLabel).append(percent).append("%").toString(), GameCanvas.screenWidth() - 1, 104, 24);
            if (loadingStage != 32) {
                short[] tipLayout = mainFont.layoutText(loadingTip, GameCanvas.screenWidth() - 2);
                mainFont.setTone(3);
                mainFont.setAlignment(-1);
                mainFont.drawWrapped(GameCanvas.graphics, loadingTip, tipLayout, GameCanvas.screenWidth() >> 1, 52, 0, tipLayout[0], 3);
            }
        }
        if (percent > 95) {
            sprites[10].drawFrame(GameCanvas.graphics, 8, GameCanvas.screenWidth() >> 1, 115, 0);
            return;
        }
        loadingSprite.update();
        loadingSprite.draw(1);
    }

    private static void initDialogSprite() {
        dialogSprite.setSource(sprites[17]);
        dialogSprite.setPosition(GameCanvas.screenWidth() / 2, dialogTop);
        dialogSprite.setAnimation(0, 1);
    }

    private static void setTextSpeed(int speed) {
        if (speed == -1) {
            speed = 20;
        }
        textSpeed = speed;
    }

    private static void updateRevealTimer() {
        long now = currentTime;
        if (!pagePause) {
            revealTime += now - lastUpdateTime;
        } else {
            pauseTime += now - lastUpdateTime;
        }
        lastUpdateTime = now;
    }

    /**
     * Reveals the text one character at a time and breaks it into lines; the
     * lines alternate between the first area and the second area by their counts.
     */
    private static String revealText(String text, TextFont font, int firstWidth, int firstLines, int secondWidth, int secondLines) {
        if (gameMode == 1 && continueIndex != -1) {
            visibleChars = continueIndex + (int) revealTime / (textSpeed * 3);
        } else {
            visibleChars = (int) revealTime / textSpeed;
        }
        if (visibleChars > text.length()) {
            visibleChars = text.length();
        }
        String shown = text.substring(0, visibleChars);
        Sprite2.setVisibleLength(visibleChars);
        if (gameMode == 1 && continueIndex == -1 && (continueIndex = shown.indexOf("^")) != -1) {
            continueIndex = visibleChars;
            revealTime = 0L;
        }
        font.setText(shown);
        if (font.equals(mainFont)) {
            font.setAlignment(-1);
        } else {
            font.setAlignment(0);
        }
        int linesB = secondLines;
        int widthB = secondWidth;
        int linesA = firstLines;
        int widthA = firstWidth;
        String source = text;
        Sprite2 sheet = font;
        int length = source.length();
        short lineWidth = 0;
        short bufferPos = 1;
        short lastSpace = 0;
        int canBreak = 0;
        short wordWidth = 0;
        int maxWidth = widthA;
        for (int pos = 0; pos < length; pos++) {
            char ch;
            if ((ch = source.charAt(pos)) == ' ') {
                lineWidth += sheet.getSpaceWidth();
                lastSpace = (short) pos;
                canBreak = 1;
                wordWidth = 0;
                if (lineWidth > maxWidth) {
                    canBreak = 0;
                    int back = lastSpace;
                    while (back >= 0 && source.charAt(back) == ' ') {
                        back--;
                        lineWidth -= sheet.getSpaceWidth();
                    }
                    for (; lastSpace < length && source.charAt(lastSpace) == ' '; lastSpace++) {}
                    pos = --lastSpace;
                    short[] buffer = Sprite2.lineBuffer;
                    short nextPos = (short) (bufferPos + 1);
                    buffer[bufferPos] = (short) (lastSpace + 1);
                    short[] bufferCopy = Sprite2.lineBuffer;
                    bufferPos = (short) (nextPos + 1);
                    bufferCopy[nextPos] = (short) lineWidth;
                    lineWidth = 0;
                    maxWidth = (bufferPos >> 1) % (linesA + linesB) < linesA ? widthA : widthB;
                }
            } else if (Config.escapeEnabled && ch == '\\') {
                pos++;
            } else if (ch == '\n') {
                short[] buffer = Sprite2.lineBuffer;
                short nextPos = (short) (bufferPos + 1);
                buffer[bufferPos] = (short) pos;
                short[] bufferCopy = Sprite2.lineBuffer;
                bufferPos = (short) (nextPos + 1);
                bufferCopy[nextPos] = lineWidth;
                lineWidth = 0;
                maxWidth = (bufferPos >> 1) % (linesA + linesB) < linesA ? widthA : widthB;
                wordWidth = 0;
            } else {
                int glyph;
                if (ch < ' ') {
                    if (ch == '\u0001') {
                        pos++;
                        continue;
                    }
                    if (ch != '\u0002') {
                        continue;
                    }
                    // the next character is a glyph index
                    pos++;
                    glyph = source.charAt(pos);
                } else {
                    glyph = sheet.getCharMap()[ch] & 0xff;
                }
                if (glyph >= sheet.getFrameCount(0)) {
                    glyph = 0;
                }
                int module;
                if ((module = sheet.frameModules[glyph] & 0xff) >= sheet.moduleCount) {
                    module = 0;
                    glyph = 0;
                }
                int advance = sheet.getModuleWidth(module) - sheet.getFrameOffsetX(glyph) + sheet.getCharSpacing();
                wordWidth += advance;
                if ((lineWidth += advance) > maxWidth && canBreak != 0) {
                    canBreak = 0;
                    int back = lastSpace;
                    while (back >= 0 && source.charAt(back) == ' ') {
                        back--;
                        lineWidth -= sheet.getSpaceWidth();
                    }
                    short[] buffer = Sprite2.lineBuffer;
                    short nextPos = (short) (bufferPos + 1);
                    buffer[bufferPos] = (short) (lastSpace + 1);
                    short[] bufferCopy = Sprite2.lineBuffer;
                    bufferPos = (short) (nextPos + 1);
                    bufferCopy[nextPos] = (short) (lineWidth - wordWidth);
                    lineWidth = 0;
                    maxWidth = (bufferPos >> 1) % (linesA + linesB) < linesA ? widthA : widthB;
                    pos = lastSpace;
                }
            }
        }
        if (lineWidth != 0) {
            short[] buffer = Sprite2.lineBuffer;
            short nextPos = (short) (bufferPos + 1);
            buffer[bufferPos] = (short) length;
            short[] bufferCopy = Sprite2.lineBuffer;
            bufferPos = (short) (nextPos + 1);
            bufferCopy[nextPos] = lineWidth;
        }
        Sprite2.lineBuffer[0] = (short) (bufferPos / 2);
        totalLines = (revealLayout = Sprite2.lineBuffer)[0];
        // cut the layout at the last revealed character
        for (int line = 1; line <= revealLayout[0]; line++) {
            short lineEnd = revealLayout[(line << 1) - 1];
            if (visibleChars < lineEnd) {
                revealLayout[(line << 1) - 1] = (short) (visibleChars - 1);
                revealLayout[0] = (short) line;
                break;
            }
        }
        if (!pagePause) {
            if (revealLayout[0] > firstLine + firstLines + secondLines) {
                pagePause = true;
                pauseTime = 0L;
            }
        } else if (pauseTime > 2000L) {
            pagePause = false;
            firstLine += firstLines + secondLines;
            if ((gameMode >= 1 && gameMode <= 3 || gameMode == 5) && phase == 6) {
                dialogSprite.update();
            }
        }
        return shown;
    }

    private static boolean isRevealComplete(String text) {
        if (visibleChars == text.length()) {
            return true;
        }
        return false;
    }

    private static void resetTextReveal() {
        visibleChars = 0;
        firstLine = 0;
        pagePause = false;
        revealTime = 0L;
        pauseTime = 0L;
        lastUpdateTime = currentTime;
        continueIndex = -1;
        setTextSpeed(-1);
    }

    private static void drawDialog() {
        if (forceDialogUpdate || !dialogSprite.isAnimationDone()) {
            dialogSprite.update();
        }
        if (!dialogSprite.isAnimationDone()) {
            dialogSprite.draw(1);
            return;
        }
        if (phase == 6) {
            fullRepaint = false;
        }
        int areaHeight;
        int firstLines = ((areaHeight = dialogBottom - dialogTop) + mainFont.getLineHeight(0) - 1) / mainFont.getLineHeight(0);
        int allLines = (dialogHeight - 2) / mainFont.getLineHeight(0);
        String shown = revealText(questionTexts[questionIndex], mainFont, dialogRight - dialogLeft - 2, firstLines, dialogRight - 3, allLines - firstLines);
        mainFont.setTone(3);
        Sprite2.setClipped(true);
        mainFont.drawWrapped(GameCanvas.graphics, shown, revealLayout, dialogLeft + 1, dialogTop + 2, firstLine, firstLines, 20);
        if (revealLayout[0] > firstLine + firstLines) {
            mainFont.drawWrapped(GameCanvas.graphics, shown, revealLayout, 2, dialogTop + 2 + firstLines * (mainFont.getLineHeight(0) - 1), firstLine + firstLines, allLines - firstLines, 20);
        }
        Sprite2.setClipped(false);
        if (isRevealComplete(questionTexts[questionIndex])) {
            textRevealing = false;
        }
    }

    private static void drawChoices() {
        if (currentPlayer == 0) {
            if (gameMode == 1 || gameMode == 3) {
                GameCanvas.graphics.setClip(0, 0, 128, 60);
                drawBackground(0);
                GameCanvas.graphics.setClip(0, 0, 128, 160);
            }
            for (int choice = 0; choice < shownChoices; choice++) {
                int frame;
                if (choice == selectedChoice) {
                    if (phase != 13 && phase != 11) {
                        frame = 20;
                    } else {
                        frame = answerCorrect ? 26 : 31;
                    }
                } else {
                    frame = 14;
                }
                sprites[17].drawFrame(GameCanvas.graphics, frame, GameCanvas.screenWidth() / 2, choice * (choiceHeight + 1) + 10, 0);
                String choiceText;
                String label = (choiceText = questionTexts[questionIndex + (choice + 1)]) == null ? "X" : choiceText;
                mainFont.setText(label);
                int halfHeight = choiceHeight >> 1;
                if (disabledChoices[choice]) {
                    mainFont.setTone(1);
                } else if (choice == selectedChoice) {
                    mainFont.setTone(0);
                } else {
                    mainFont.setTone(3);
                }
                if (phase == 36) {
                    // the selected choice blinks
                    if (choice != selectedChoice || GameCanvas.frameCount % 4 <= 1) {
                        if (choice == selectedChoice && GameCanvas.frameCount % 4 == 1) {
                            blinkCount++;
                            new StringBuffer().append("blink_count::-------").append(blinkCount);
                        }
                        mainFont.drawString(GameCanvas.graphics, label, 1 + (GameCanvas.screenWidth() >> 1), halfHeight + choice * (choiceHeight + 1) + 10 - 1, 3);
                    }
                } else {
                    mainFont.drawString(GameCanvas.graphics, label, 1 + (GameCanvas.screenWidth() >> 1), halfHeight + choice * (choiceHeight + 1) + 10 - 1, 3);
                }
            }
            if (phase == 36 && blinkCount >= 5 || shownChoices == 4 && phase != 36) {
                choicesAnimating = false;
                fullRepaint = false;
            }
            if (shownChoices < 4) {
                choiceSprite.update();
                choiceSprite.draw(1);
            }
            if (choiceSprite.isAnimationDone() && choiceAnimIndex < 4) {
                shownChoices = choiceAnimIndex;
                choiceAnimIndex++;
                choiceSprite.setPosition(GameCanvas.screenWidth() / 2, shownChoices * (choiceHeight + 1) + 10);
                choiceSprite.setAnimation(2, 1);
                return;
            }
            if (choiceSprite.isAnimationDone() && choiceAnimIndex <= 4 && shownChoices < 4) {
                shownChoices++;
                return;
            }
        } else {
            int boxY;
            int offset = getAnswerOffset(boxY = dialogTop + dialogHeight + 36, 1, mainFont, gameMode == 3 ? 2 : currentPlayer);
            int length;
            String answer = new StringBuffer().append(questionTexts[questionIndex + (selectedChoice + 1)]).append(answerSuffixes[randomInt(length = answerSuffixes.length, -1)])
                    .toString();
            mainFont.setText(answer);
            drawText(0, mainFont, answer, GameCanvas.screenWidth() >> 1, boxY - offset, 3);
            fullRepaint = false;
            choicesAnimating = false;
            answerMarker.setPosition(112, boxY - offset);
        }
    }

    private static void drawPlayers() {
        for (int seat = 0; seat < 4; seat++) {
            if (sprites[2] != null) {
                sprites[2].drawFrame(GameCanvas.graphics, 3, playersX + (columnWidth >> 1) + seat * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            } else {
                sprites[3].drawFrame(GameCanvas.graphics, 3, playersX + (columnWidth >> 1) + seat * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            }
        }
        for (int player = 0; player < playerCount; player++) {
            if (phase == 17 && seatStates[player] == -1) {
                playerSprites[player].update();
                playerSprites[player].draw(1);
            } else if (introPlaying && player == 0) {
                if (!introSprite.isAnimationDone()) {
                    introSprite.update();
                    introSprite.draw(1);
                }
                if (introSprite.isAnimationDone()) {
                    introPlaying = false;
                }
            } else if (playerAnswering && currentPlayer == player) {
                playerPoseSprite.update();
                playerPoseSprite.draw(1);
            } else if (seatStates[player] == -1) {
                sprites[2 + actorIds[player]].drawFrame(GameCanvas.graphics, 1, playersX + (columnWidth >> 1) + player * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            } else {
                sprites[1].drawFrame(GameCanvas.graphics, 1, playersX + player * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            }
            sprites[1].drawFrame(GameCanvas.graphics, 0, playersX + player * columnWidth, GameCanvas.screenHeight(), 40);
            if (playerStatus[player] == 2) {
                sprites[1].drawFrame(GameCanvas.graphics, 10, playersX + player * columnWidth, GameCanvas.screenHeight(), 40);
            } else if (playerAnswering && currentPlayer == player) {
                podiumSprite.update();
                podiumSprite.draw(1);
            }
            // score meter: the newly won points blink after a right answer
            int blinked = 0;
            for (int level = 0; level < 9; level++) {
                if (scores[player] >= level + 1) {
                    if (blinked == 0 && (phase != 13 || currentPlayer != player || player == 0 || blinkCount > 3 || level < previousScore || GameCanvas.frameCount % 4 > 1)) {
                        int frame;
                        if (playerStatus[player] == 2) {
                            frame = 11;
                        } else {
                            frame = 5;
                        }
                        sprites[1].drawFrame(GameCanvas.graphics, frame, playersX + player * columnWidth + 8, GameCanvas.screenHeight() - 6 - level * (sprites[1].getFrameHeight(4) + 1), 16);
                    } else if (blinked == 0 && GameCanvas.frameCount % 4 == 1) {
                        blinkCount++;
                        blinked = 1;
                    }
                } else if (currentPlayer != player || phase != 36 && (phase < 9 || phase > 13)) {
                    sprites[1].drawFrame(GameCanvas.graphics, 4, playersX + player * columnWidth + 8, GameCanvas.screenHeight() - 6 - level * (sprites[1].getFrameHeight(4) + 1), 16);
                }
            }
            String name;
            if (!useCharacterNames) {
                name = actorIds[player] == playerCharacter ? playerName : characterNames[actorIds[player]];
            } else {
                name = characterNames[actorIds[player]];
            }
            if (playerStatus[player] == 2) {
                sprites[1].drawFrame(GameCanvas.graphics, 14, playersX + player * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            } else {
                sprites[1].drawFrame(GameCanvas.graphics, 15, playersX + player * columnWidth, GameCanvas.screenHeight() - podiumHeight, 40);
            }
            int column = player;
            smallFont.setTone(3);
            smallFont.setText(name);
            smallFont.drawString(GameCanvas.graphics, name, playersX + player * columnWidth + (columnWidth >> 1), GameCanvas.screenHeight() - podiumHeight + (smallFont.getLineHeight(0) >> 1) - 2, 17);
            String scoreText = new StringBuffer().append("").append(scores[player] > 9 ? 9 : scores[player]).toString();
            smallFont.setText(scoreText);
            scoreFont.drawString(GameCanvas.graphics, scoreText, playersX + player * columnWidth + (columnWidth >> 1), GameCanvas.screenHeight() - podiumHeight + (smallFont.getLineHeight(0) >> 1) - 1 + 10, 17);
        }
    }

    private static boolean isRoundOver() {
        int answered = 0;
        int wrong = 0;
        for (int player = 0; player < playerStatus.length; player++) {
            if (playerStatus[player] > 0) {
                answered++;
                if (playerStatus[player] == 2) {
                    wrong++;
                }
            }
        }
        if (wrong >= 3) {
            return true;
        }
        if (gameMode == 1 && answered == playerCount - resultCount || gameMode == 3 && answered == 3 - resultCount) {
            return true;
        }
        return false;
    }

    private static void startAnswerTurn(int player) {
        trackAction(0, 9);
        currentPlayer = player;
        playerAnswering = true;
        switchState(27, 9, -1);
        if (gameMode == 1) {
            int seat = player;
            playerPoseSprite.setSource(sprites[2 + actorIds[seat]]);
            playerPoseSprite.setPosition(playersX + (columnWidth >> 1) + seat * columnWidth, GameCanvas.screenHeight() - podiumHeight);
            playerPoseSprite.setAnimation(0, 1);
            podiumSprite.setSource(sprites[1]);
            podiumSprite.setPosition(playersX + seat * columnWidth, GameCanvas.screenHeight());
            podiumSprite.setAnimation(1, 1);
        } else if (gameMode == 3) {
            int seat = player;
            playerPoseSprite.setSource(sprites[2 + actorIds[seat]]);
            playerPoseSprite.setPosition(altPlayersX + seat * altColumnWidth, GameCanvas.screenHeight() - altPodiumHeight);
            playerPoseSprite.setAnimation(0, 1);
        }
        if (currentPlayer > 0) {
            setSoftKeys(-1, 8);
        }
        fullRepaint = true;
    }

    private static void redrawPlayer(int player) {
        GameCanvas.setClipArea(playersX + player * columnWidth, GameCanvas.screenHeight() - (podiumHeight - sprites[2 + actorIds[player]].getFrameBound(1, 0)), columnWidth, podiumHeight - sprites[2 + actorIds[player]].getFrameBound(0, 0));
        drawBackground(0);
        drawPlayers();
    }

    private static void showAnswerResult(int player) {
        choicesAnimating = true;
        if (answerCorrect) {
            new StringBuffer().append("darw ansr right").append(answerTimestamp);
            previousScore = scores[player];
            if (bonusRound) {
                if (!bonusBlocked) {
                    if (gameMode == 1) {
                        scores[player] += 9;
                    } else {
                        scores[player]++;
                    }
                }
            } else {
                scores[player] += pointsAwarded;
            }
            if (player == 0) {
                correctAnswers++;
            }
            phase = 13;
            showMessage(112 + (pointsAwarded == 1 ? 9 : 10), false, 1);
            fullRepaint = false;
            playSound(1);
            blinkCount = 0;
            return;
        }
        new StringBuffer().append("drw ansr wrong").append(answerTimestamp);
        playSound(2);
        phase = 11;
        playerStatus[currentPlayer] = 2;
        disabledChoices[selectedChoice] = true;
        int messageCount = 2;
        showMessage(123 + randomInt(2, -1), false, 2);
        blinkCount = 4;
    }

    private static void updateEffects() {
        if (effectSprite != null) {
            effectSprite.update();
            effectSprite.draw(1);
        }
        if (overlaySprite != null) {
            overlaySprite.update();
            overlaySprite.draw(1);
        }
    }

    private static void drawLabel(String text, int x, int y) {
        sprites[17].drawFrame(GameCanvas.graphics, 81, x, y, 0);
        drawText(3, mainFont, text, x, y, 3);
    }
}
