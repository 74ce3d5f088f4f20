import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {
    public boolean running;

    private boolean dirtyFlag;
    private boolean animating3;
    private boolean drawLocked;
    private boolean gotPieceB;
    private boolean gotPieceC;
    private boolean gameEnded;
    private boolean dormant;
    private boolean gotPieceF;
    private boolean gotPieceG;
    private boolean animating;
    private boolean animating2;
    private boolean comboPending;
    private boolean eventTwo;
    private boolean eventThree;
    private boolean blastMode;
    private boolean cursorHeld;
    public boolean blocked;
    private boolean bubbleStyleA;
    public boolean gopherOn;
    private boolean bubbleStyleC;
    public boolean frostOn;
    private boolean bubbleStyleB;
    public boolean hintSeen3;
    private boolean bubbleStyleD;
    public boolean hintSeen4;
    private boolean bubbleStyleE;
    public boolean cornOn;
    private boolean bubbleStyleF;
    public boolean gameOver;
    private boolean bubbleStyleG;
    public boolean hintSeen7;
    private boolean bubbleStyleH;
    private boolean touchActive;

    private byte action;
    public static int comboCount2;
    private byte animFrame2;
    private byte bonusCountdown;
    private byte phase;
    public byte level = 1;
    public byte season;
    private int moveCount;
    private byte harvestYield;
    public int score;
    private int bonusScore;
    private byte comboCount;
    private byte bonusItem;
    private byte cursorY0;
    private int cash;
    private byte cursorCol;
    private byte cursorRow;
    private byte bumperCount;
    private byte gopherCount;
    private byte onionCount;
    private byte cornCount;

    private byte hintChoice = -1;
    private int scrollOffset;
    private int hintFrame;
    private byte[][] cellKinds;
    private byte[][] board;
    private byte[][] cellStates;
    private byte[][] board2;
    private int[][] cellScores;
    private byte[][] cellFlags;
    private byte[] regionTypes;
    private byte[] cellBuffer;
    private byte[] cellMarks;
    private byte[] columnLabels;
    private byte[] columnBuffer;
    private byte[] cursorRow2;
    private byte[] cursorCol2;
    public static byte[] cellMaskA;
    public static byte[] cellMaskB;
    private boolean[] matchedFlags;
    private Random random;
    public PathFinder board3;
    private Vector hintLines;
    private BitmapFont keyFont;

    private boolean savedHintShown;
    private boolean savedHelpShown;
    private boolean savedMenuOpen;
    private boolean savedSoundOn;
    private boolean savedGridDirty;
    private boolean savedGameEnded;
    private boolean savedPaused;
    private boolean savedWon;
    private boolean savedLost;
    private boolean savedBonusPending;
    private boolean savedComboPending;
    private boolean savedSproutPending;
    private boolean savedFrostPending;
    private boolean savedRockPending;
    private boolean savedTillerPending;
    private byte savedCrystalLevel;
    private byte savedSeasonLevel;
    private int savedMoveCount;
    private byte savedStageIndex;
    private int savedScore;
    private int savedBonusScore;
    private byte savedComboCount;
    private byte savedComboStep;
    private byte savedSproutCount;
    private int savedFrostCount;
    private byte savedRockCount;
    private byte savedTillerCount;
    private byte savedBumperCount;
    private byte savedGopherCount;
    private byte savedOnionCount;
    private byte savedCornCount;
    private byte[][] savedBoardCells;

    private byte state;

    private static int highScore;
    private static byte highestLevel;
    private byte bestYear;
    private byte bestSeason;
    public byte menuIndex;
    public static byte bestStreak;
    private static int bestScoreA;
    private static int bestScoreB;
    private static int bestRun;

    private Image cabbageBudImage;
    private Image arrowImage;
    private boolean cornWarned;
    private boolean firstRun = true;
    private boolean hasSelection;
    public static Font font;
    public int cursorX;
    public static boolean needsRedraw;
    public int cursorX2;
    public int cursorY;
    /* Images */
    private Image emptyCellImage;
    private Image markerImage;
    private Image cabbageBudImageAlt;
    private Image onionBudImage;
    private Image eggBudImage;
    private Image bishopImage;
    private Image flowerBudImage;
    private Image kingImage;
    private Image cornBudImage;
    private Image castleImage;
    private Image bonusImage;
    private Image cursorImage;
    private Image comboRectImage;
    private Image crystalComboImage;
    private Image gameBackImage;
    private Image bonusImage2;
    private Image fBonusImage;
    private Image scoreFrameImage;
    private Image digitImage;
    private Image springIcon2;
    private Image summerIcon2;
    private Image autumnIcon2;
    private Image winterIcon2;
    private Image bumperImage;
    private Image frostImage;
    private Image flagImage;
    private Image tillerImage;
    private Image firstItemImage;
    private Image gemImage;
    private Image cursorAltImage;
    private Image cursorAltPressedImage;
    private Image bodyImage;
    private Image backgroundImage2;
    private Image cursorPressedImage;
    private Image comboTextImage;
    private Image clearImage;

    private void saveSection(byte section) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(buffer);

        try {
            if (MainCanvas.getRecordCount() > 0x1) {
                try {
                    if (section == 0x2) {
                        //  0: byte level;
                        //  1: byte season;
                        //  2: int score;

                        dataOut.writeByte(level);
                        dataOut.writeByte(season);
                        dataOut.writeInt(score);
                        MainCanvas.replaceRecord(0x2, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x3) {
                        //  0: int highScore;

                        dataOut.writeInt(highScore);
                        MainCanvas.replaceRecord(0x3, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x4) {
                        //  0: byte highestLevel;

                        dataOut.writeByte(highestLevel);
                        MainCanvas.replaceRecord(0x4, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x5) {
                        //  0: boolean blocked;
                        //  1: boolean gopherOn;
                        //  2: boolean frostOn;
                        //  3: boolean hintSeen3;
                        //  4: boolean hintSeen4;
                        //  5: boolean cornOn;
                        //  6: boolean gameOver;
                        //  7: boolean hintSeen7;

                        dataOut.writeBoolean(blocked);
                        dataOut.writeBoolean(gopherOn);
                        dataOut.writeBoolean(frostOn);
                        dataOut.writeBoolean(hintSeen3);
                        dataOut.writeBoolean(hintSeen4);
                        dataOut.writeBoolean(cornOn);
                        dataOut.writeBoolean(gameOver);
                        dataOut.writeBoolean(hintSeen7);
                        MainCanvas.replaceRecord(0x5, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x6) {
                        //  0: byte level;
                        //  1: byte season;

                        dataOut.writeByte(level);
                        dataOut.writeByte(season);
                        MainCanvas.replaceRecord(0x6, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x7) {
                        //  0: int bestScoreB;

                        dataOut.writeInt(bestScoreB);
                        MainCanvas.replaceRecord(0x7, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x8) {
                        //  0: int bestScoreA;
                        //  1: int bestRun;

                        dataOut.writeInt(bestScoreA);
                        dataOut.writeInt(bestRun);
                        MainCanvas.replaceRecord(0x8, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadSection(byte section) {
        try {
            if (MainCanvas.getRecordCount() > 0x1) {
                ByteArrayInputStream input = null;
                DataInputStream dataIn = null;

                input = new ByteArrayInputStream(MainCanvas.readRecord(section));
                dataIn = new DataInputStream(input);

                if (section == 0x2) {
                    level = dataIn.readByte();
                    season = dataIn.readByte();
                    score = dataIn.readInt();
                } else if (section == 0x3) {
                    highScore = dataIn.readInt();
                } else if (section == 0x4) {
                    highestLevel = dataIn.readByte();
                } else if (section == 0x5) {
                    blocked = dataIn.readBoolean();
                    gopherOn = dataIn.readBoolean();
                    frostOn = dataIn.readBoolean();
                    hintSeen3 = dataIn.readBoolean();
                    hintSeen4 = dataIn.readBoolean();
                    cornOn = dataIn.readBoolean();
                    gameOver = dataIn.readBoolean();
                    hintSeen7 = dataIn.readBoolean();
                } else if (section == 0x6) {
                    bestYear = dataIn.readByte();
                    bestSeason = dataIn.readByte();
                } else if (section == 0x7) {
                    bestScoreB = dataIn.readInt();
                } else if (section == 0x8) {
                    bestScoreA = dataIn.readInt();
                    bestRun = dataIn.readInt();
                }
            } else {
                saveRecords();
                loadSection(section);
            }
        } catch (Exception e) {
            saveRecords();
            loadSection(section);
        }
    }

    public final void resume2() {
        if (firstRun) {
            saveRecords();
            firstRun = false;
            setState((byte)12);
            return;
        }

        try {
            if (state == 0 || state == 12) {
                allocBoards();
                initDefaults();
                loadSection((byte)5);
                loadSection((byte)2);

                if (score != 0) {
                    advanceLevel();
                    setState((byte)11);
                } else {
                    setState((byte)1);
                }
            } else if (state == 14) {
                setState((byte)13);
            }

            needsRedraw = true;
            menuIndex = 0;
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int pollAction() {
        try {
            action = 0;

            if (running || menuIndex != 0) {
                return action;
            }
            if (cursorX2 != -1) {
                update();
                cursorX2 = -1;
            }
            advanceState();
        } catch (Exception e) {
        }
        return action;
    }

    public final void render(Graphics graphics) {
        try {
            running = true;

            if (needsRedraw) {
                graphics.setClip(0, 0, 176, 204);
                graphics.setFont(font);
                paintScreen(graphics);
                needsRedraw = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    public final void onKeyPress(int keyCode, int keyType) {
        try {
            cursorX2 = keyToDirection(keyCode, keyType);
            cursorY = keyCode;
            hasSelection = true;
        } catch (RuntimeException e) {
        }
    }

    public final void clearSelection() {
        if (state == 0x4) {
            animFrame2 = 0;
        }
        hintChoice = -1;
        hasSelection = false;
        touchActive = false;
        cursorX2 = -1;
    }

    private static byte keyToDirection(int keyCode, int type) {
        if (keyCode == 0x15 || keyCode == -21) {
            return 0x1;
        } else if (keyCode == 0x16 || keyCode == -22) {
            return 0x2;
        } else {
            switch (type) {
                case 0x1:
                    return 0x3;
                case 0x2:
                    return 0x5;
                case 0x5:
                    return 0x6;
                case 0x6:
                    return 0x4;
                case 0x8:
                    return 0x7;
                default:
                    return 0x0;
            }
        }
    }

    private void allocBoards() {
        if (board == null) {
            cellKinds = new byte[8][8];
            board = new byte[8][8];
            cellStates = new byte[8][8];
            board2 = new byte[8][8];
            cellScores = new int[8][8];
            cellFlags = new byte[8][8];
            regionTypes = new byte[16];
            cellBuffer = new byte[64];
            cellMarks = new byte[64];
            columnLabels = new byte[16];
            columnBuffer = new byte[16];
            cursorRow2 = new byte[16];
            cursorCol2 = new byte[16];
            cellMaskA = new byte[25];
            cellMaskB = new byte[25];
            savedBoardCells = new byte[8][8];
            matchedFlags = new boolean[5];
            random = new Random();
            board3 = new PathFinder(8, 8);
            keyFont = new BitmapFont("keyFont", "keyFont");
            keyFont.letterSpacing = -1;
        }
    }

    private void releaseBoards() {
        emptyCellImage = null;
        markerImage = null;
        cabbageBudImageAlt = null;
        onionBudImage = null;
        eggBudImage = null;
        bishopImage = null;
        flowerBudImage = null;
        kingImage = null;
        cornBudImage = null;
        castleImage = null;
        bonusImage = null;
        cabbageBudImage = null;
        cursorImage = null;
        cursorPressedImage = null;
        cursorAltImage = null;
        cursorAltPressedImage = null;
        comboRectImage = null;
        crystalComboImage = null;
        gameBackImage = null;
        bonusImage2 = null;
        fBonusImage = null;
        bodyImage = null;
        scoreFrameImage = null;
        digitImage = null;
        springIcon2 = null;
        summerIcon2 = null;
        autumnIcon2 = null;
        winterIcon2 = null;
        backgroundImage2 = null;
        comboTextImage = null;
        gemImage = null;
        tillerImage = null;
        frostImage = null;
        bumperImage = null;
        flagImage = null;
        firstItemImage = null;
        clearImage = null;
        board = null;
        cellStates = null;
        board2 = null;
        cellScores = null;
        cellFlags = null;
        regionTypes = null;
        cellBuffer = null;
        cellMarks = null;
        columnLabels = null;
        columnBuffer = null;
        cursorRow2 = null;
        cursorCol2 = null;
        cellMaskA = null;
        cellMaskB = null;
        savedBoardCells = null;
        random = null;
        board3 = null;
        keyFont = null;
        matchedFlags = null;
        System.gc();
    }

    private void initDefaults() {
        font = Font.getFont(0, 0, 8);
        cursorX = font.getHeight();
        cursorX2 = -1;
        cursorY = 0;
        season = 0;
        level = 1;
        score = 0;
        blocked = false;
        gopherOn = false;
        frostOn = false;
        hintSeen3 = false;
        hintSeen4 = false;
        cornOn = false;
        gameOver = false;
        hintSeen7 = false;
    }

    private void checkPatterns() {
        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                if (!cornWarned) {
                    if (board[row][col] == 0x1a) {
                        MainCanvas.worker.play(0x6);
                        cornWarned = true;
                    }
                }

                if (!blocked) {
                    bubbleStyleA = true;
                }

                if (!gopherOn) {
                    if (board[row][col] == 0x18) {
                        bubbleStyleC = true;
                    }
                }

                if (!frostOn) {
                    if (board[row][col] == 0x1d) {
                        bubbleStyleB = true;
                    }
                }

                if (!hintSeen3) {
                    if (board[row][col] == 0x1a) {
                        bubbleStyleD = true;
                    }
                }

                if (!hintSeen4) {
                    if (board[row][col] == 0x21) {
                        bubbleStyleE = true;
                    }
                }

                if (!cornOn) {
                    if (board[row][col] == 0x23) {
                        bubbleStyleF = true;
                    }
                }

                if (!gameOver) {
                    if (board[row][col] == 0x25) {
                        bubbleStyleG = true;
                    }
                }

                if (!hintSeen7) {
                    if (board[row][col] == 0x1f) {
                        bubbleStyleH = true;
                    }
                }
            }
        }

        if (bubbleStyleG || bubbleStyleH || bubbleStyleF || bubbleStyleE || bubbleStyleD || bubbleStyleB || bubbleStyleC || bubbleStyleA) {
            scrollOffset = 0;
            setState((byte)0xa);
        }
    }

    private void scrollList() {
        if (hintChoice == 0x0) {
            scrollOffset += cursorX;

            if (scrollOffset > 0) {
                scrollOffset = 0;
            }

            hintFrame = -76 * scrollOffset / (hintLines.size() * cursorX + 76);
        } else if (hintChoice == 0x1) {
            if (hintLines.size() * cursorX + 76 - 110 > 0) {
                scrollOffset -= cursorX;

                if (scrollOffset < -(hintLines.size() * cursorX + 76 - 110)) {
                    scrollOffset = -(hintLines.size() * cursorX + 76 - 110);
                }
            }

            hintFrame = -110 * scrollOffset / (hintLines.size() * cursorX + 76);
        }
    }

    private void drawScrollBar(Graphics graphics, int height) {
        graphics.setClip(0, 0, 95, 110);
        graphics.setColor(0);
        graphics.fillRect(89, hintFrame + 10, 3, height);

        if (hintChoice == 0x0) {
            graphics.setClip(88, 3, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4, 3, 0);
        } else {
            graphics.setClip(88, 3, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88, 3, 0);
        }

        if (hintChoice == 0x1) {
            graphics.setClip(88, 102, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4 * 3, 102, 0);
        } else {
            graphics.setClip(88, 102, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4 * 2, 102, 0);
        }
    }

    private void backupState() {
        savedHintShown = dirtyFlag;
        savedHelpShown = animating3;
        savedMenuOpen = drawLocked;
        savedSoundOn = gotPieceB;
        savedGridDirty = gotPieceC;
        savedGameEnded = gameEnded;
        savedPaused = dormant;
        savedWon = gotPieceF;
        savedLost = gotPieceG;
        savedBonusPending = animating;
        savedComboPending = animating2;
        savedSproutPending = comboPending;
        savedFrostPending = eventTwo;
        savedRockPending = eventThree;
        savedTillerPending = blastMode;
        savedCrystalLevel = bonusCountdown;
        savedSeasonLevel = phase;
        savedMoveCount = moveCount;
        savedStageIndex = harvestYield;
        savedScore = score;
        savedBonusScore = bonusScore;
        savedComboCount = comboCount;
        savedComboStep = bonusItem;
        savedSproutCount = cursorY0;
        savedFrostCount = cash;
        savedRockCount = cursorCol;
        savedTillerCount = cursorRow;
        savedBumperCount = bumperCount;
        savedGopherCount = gopherCount;
        savedOnionCount = onionCount;
        savedCornCount = cornCount;

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                savedBoardCells[row][col] = board[row][col];
            }
        }
    }

    private void restoreState() {
        dirtyFlag = savedHintShown;
        animating3 = savedHelpShown;
        drawLocked = savedMenuOpen;
        gotPieceB = savedSoundOn;
        gotPieceC = savedGridDirty;
        gameEnded = savedGameEnded;
        dormant = savedPaused;
        gotPieceF = savedWon;
        gotPieceG = savedLost;
        animating = savedBonusPending;
        animating2 = savedComboPending;
        comboPending = savedSproutPending;
        eventTwo = savedFrostPending;
        eventThree = savedRockPending;
        blastMode = savedTillerPending;
        bonusCountdown = savedCrystalLevel;
        phase = savedSeasonLevel;
        moveCount = savedMoveCount;
        harvestYield = savedStageIndex;
        score = savedScore;
        bonusScore = savedBonusScore;
        comboCount = savedComboCount;
        bonusItem = savedComboStep;
        cursorY0 = savedSproutCount;
        cash = savedFrostCount;
        cursorCol = savedRockCount;
        cursorRow = savedTillerCount;
        bumperCount = savedBumperCount;
        gopherCount = savedGopherCount;
        onionCount = savedOnionCount;
        cornCount = savedCornCount;

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                board[row][col] = savedBoardCells[row][col];
            }
        }
    }

    private void loadImages2() {
        try {
            if (emptyCellImage == null) {
                emptyCellImage = Image.createImage("/GardenTile.png");
                markerImage = Image.createImage("/Sprout.png");
                cabbageBudImageAlt = Image.createImage("/cabbage_bud.png");
                onionBudImage = Image.createImage("/onion_bud.png");
                eggBudImage = Image.createImage("/egg_bud.png");
                bishopImage = Image.createImage("/tomato_bud.png");
                flowerBudImage = Image.createImage("/flower_bud.png");
                kingImage = Image.createImage("/snowball_bud.png");
                cornBudImage = Image.createImage("/corn_bud.png");
                castleImage = Image.createImage("/Cryst_bud.png");
                bonusImage = Image.createImage("/Cryst.png");
                cabbageBudImage = Image.createImage("/all-veggie.png");
                cursorImage = Image.createImage("/select.png");
                cursorPressedImage = Image.createImage("/selectHi.png");
                cursorAltImage = Image.createImage("/select-winter.png");
                cursorAltPressedImage = Image.createImage("/selectHi-winter.png");
                comboRectImage = Image.createImage("/comboRect.png");
                crystalComboImage = Image.createImage("/Crystal-combo.png");
                gameBackImage = Image.createImage("/GameBack.png");
                bonusImage2 = Image.createImage("/bonus.png");
                fBonusImage = Image.createImage("/fBonus.png");
                bodyImage = Image.createImage("/body.png");
                scoreFrameImage = Image.createImage("/year.png");
                digitImage = Image.createImage("/yearnumber.png");
                springIcon2 = Image.createImage("/spring.png");
                summerIcon2 = Image.createImage("/summer.png");
                autumnIcon2 = Image.createImage("/autumn.png");
                winterIcon2 = Image.createImage("/winter.png");
                backgroundImage2 = Image.createImage("/scorepanel.png");
                comboTextImage = Image.createImage("/combotext.png");
                gemImage = Image.createImage("/rock.png");
                tillerImage = Image.createImage("/tiller.png");
                frostImage = Image.createImage("/frost.png");
                bumperImage = Image.createImage("/bumper.png");
                flagImage = Image.createImage("/gopher.png");
                firstItemImage = Image.createImage("/pcombo_rect.png");
                clearImage = Image.createImage("/rock_combo.png");
            }
        } catch (IOException e) {
        }
    }

    private void drawSoftKeys(Graphics graphics) {
        String keyText = null;
        String leftText = null;

        if (state == 0xa || state == 0x3 || state == 0x9 || state == 0xe) {
            leftText = "";
            keyText = "OK";
        } else if (menuIndex > 0) {
            leftText = "";
            keyText = "OK";
        } else {
            leftText = "@UNDO@";
            keyText = "MENU";
        }

        graphics.setClip(0, 194, 176, 204);
        graphics.setColor(6907390);
        graphics.fillRect(0, 194, 176, 10);
        keyFont.drawAligned(graphics, leftText, 2, 194, 0);
        keyFont.drawAligned(graphics, keyText, 176 - keyFont.measureWidth(keyText) - 2, 194, 1);
    }

}
