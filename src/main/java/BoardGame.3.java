import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BoardGame {
    public boolean running;
    private boolean dirtyFlag = false;
    private boolean animating3 = false;
    private boolean drawLocked = false;
    private boolean gotPieceB = false;
    private boolean gotPieceC = false;
    private boolean gameEnded = false;
    private boolean dormant = false;
    private boolean gotPieceF = false;
    private boolean gotPieceG = false;
    private boolean frozen = false;
    private boolean comboActive = false;
    private boolean animGrow = false;
    private boolean placed = false;
    private boolean paused = false;
    private boolean animating = false;
    private boolean cleared = false;
    private boolean dropping = false;
    private boolean pendingAction = false;
    private boolean redrawBackdrop = false;
    private boolean redrawHud = false;
    private boolean redrawCells = false;
    private boolean redrawBackground = false;
    private boolean animating2 = false;
    private boolean comboPending = false;
    private boolean eventTwo = false;
    private boolean eventThree = false;
    private boolean blastMode = false;
    private boolean altLayout = false;
    private boolean cursorHeld = false;

    // ---- hint flags: one pending flag per hint text, one "seen" flag per hint ----
    public boolean blocked = false;
    private boolean bubbleStyleA = false;
    public boolean gopherOn = false;
    private boolean bubbleStyleC = false;
    public boolean frostOn = false;
    private boolean bubbleStyleB = false;
    public boolean hintSeen3 = false;
    private boolean bubbleStyleD = false;
    public boolean hintSeen4 = false;
    private boolean bubbleStyleE = false;
    public boolean cornOn = false;
    private boolean bubbleStyleF = false;
    public boolean gameOver = false;
    private boolean bubbleStyleG = false;
    public boolean hintSeen7 = false;
    private boolean bubbleStyleH = false;
    private boolean continueAnswer = true;

    private byte lastSlot0;
    private byte lastSlot1;
    private byte lastSlot2;
    private byte lastSlot3;
    private byte lastSlot4;
    private byte action;
    private byte animStep2;
    private byte bestIndex;
    private byte difficulty;
    public static int comboCount;
    private byte animFrame;
    private byte animMode;
    private byte animFrame2;
    private int moveRange;
    private byte fieldIndex;
    private byte chainLevel;
    private byte bonusCountdown;
    private byte phase;
    private byte targetsLeft = 10;
    public byte level = 1;
    public byte season;
    private int bonusThreshold;
    private int moveCount;
    private byte harvestYield;
    public int score;
    private int bonusScore;
    private byte scatterCount;
    private byte bonusItem;
    private byte lastType;
    private byte cursorY0;
    private int cash;
    private byte cursorCol;
    private byte cursorRow;
    private byte bumperCount;
    private byte gopherCount;
    private byte onionCount;
    private byte cornCount;
    private int animOffsetX;
    private int animOffsetY;
    private byte animType;
    private byte pieceCount;
    private int animStep;
    private byte hintChoice = -1;
    private int hintFrame;
    private int scrollOffset;

    // ---- main game data ----
    private byte[][] cellKinds;
    private byte[][] board;
    private byte[][] cellStates;
    private byte[][] board2;
    private int[][] cellScores;
    private byte[][] cellFlags;
    public static byte[] cellMaskA;
    public static byte[] cellMaskB;
    private boolean[] matchedFlags;
    private Random random;
    public PathFinder board3;
    private Vector hintLines;
    private static int highScore;
    private byte rowsFull;
    private byte extraCount;
    public byte menuIndex = 0;
    private Image menuBg;
    private Image keyMapImage;
    public static byte bestStreak;

    // ---- farm images ----
    private Image house1Image;
    private Image house2Image;
    private Image house3Image;
    private Image house4Image;
    private Image house5Image;
    private Image backgroundImage;
    private Image cartImage;
    private Image cloudsImage;
    private Image containerImage;
    private Image cowImage;
    private Image cropperImage;
    private Image granaryImage;
    private Image horseImage;
    private Image pig1Image;
    private Image pig2Image;
    private Image pigBarrelImage;
    private Image smokeImage;
    private Image tractorImage;
    private Image wellImage;
    private int farmFrame;

    private static int bestScoreA;
    private static int bestScoreB;
    private static int bestRun;
    private byte pageIndex;
    private Image arrowImage;
    private boolean bonusFound = false;
    private boolean cornWarned = false;
    private byte cutsceneIndex;
    private boolean confirmPending = false;
    private boolean bombTriggered;
    private boolean hasSelection = false;
    public static Font font;
    public int cursorX;
    public static boolean needsRedraw;
    public int keyAction;
    public int keyCode;
    private Image tillerAnimImage;
    private Image growAnimImage;

    // ---- hint images ----
    private Image bubbleCanvas;
    private Image emptyCell;
    private Image cellCornerA;
    private Image bubbleFrame;
    private Image bubbleTopWide;
    private Image bubbleTop;
    private Image bubbleTopSmall;
    private Image cellAltG;
    private Image cellTile;
    private Image cellAltA;
    private Image cellAltB;
    private Image cellAltC;
    private Image cellAltD;
    private Image cellAltF;
    private Image cellAltE;
    private byte state = 0;
    private byte previousState = 0;

    private void setState(byte s) {
        this.previousState = 0;
        this.redrawBackdrop = false;
        this.redrawBackground = false;
        this.redrawCells = false;
        this.animFrame2 = 0;
        // release what the state being left no longer needs
        switch (this.state) {
            case 1 :
                this.releaseImages();
                break;
            case 4 :
                this.animFrame2 = 0;
                this.hasSelection = false;
                break;
            case 7 :
                needsRedraw = true;
                this.redrawBackdrop = true;
                this.redrawHud = true;
                this.redrawCells = true;
                this.redrawBackground = true;
                break;
            case 8 :
                this.tillerAnimImage = null;
                this.growAnimImage = null;
                break;
            case 10 :
                this.hintFrame = 0;
                this.bubbleCanvas = null;
                this.emptyCell = null;
                this.cellCornerA = null;
                this.bubbleFrame = null;
                this.bubbleTopWide = null;
                this.bubbleTop = null;
                this.bubbleTopSmall = null;
                this.cellAltG = null;
                this.cellTile = null;
                this.cellAltA = null;
                this.cellAltB = null;
                this.cellAltC = null;
                this.cellAltD = null;
                this.cellAltF = null;
                this.cellAltE = null;
                this.arrowImage = null;
                break;
            case 11 :
                this.menuBg = null;
                break;
            case 12 :
                this.keyMapImage = null;
                break;
            case 13 :
                this.farmFrame = 0;
                this.house1Image = null;
                this.house2Image = null;
                this.house3Image = null;
                this.house4Image = null;
                this.house5Image = null;
                this.backgroundImage = null;
                this.cartImage = null;
                this.cloudsImage = null;
                this.containerImage = null;
                this.cowImage = null;
                this.cropperImage = null;
                this.granaryImage = null;
                this.horseImage = null;
                this.pig1Image = null;
                this.pig2Image = null;
                this.pigBarrelImage = null;
                this.smokeImage = null;
                this.tractorImage = null;
                this.wellImage = null;
                break;
            case 15 :
                this.menuBg = null;
                break;
            default :
                break;
        }
        System.gc();
        this.state = s;

        try {
            switch (this.state) {
                case 1 : {
                    byte savedChoices[] = MainCanvas.getOptionChoices();
                    this.difficulty = savedChoices[0];
                    bestStreak = savedChoices[1];
                    this.loadImages();
                    for (byte ba = 0; ba < 8; ba = (byte) (ba + 1)) {
                        for (byte bb = 0; bb < 8; bb = (byte) (bb + 1)) {
                            this.board2[ba][bb] = 0;
                            this.cellFlags[ba][bb] = 0;
                            this.cellScores[ba][bb] = 0;
                            this.cellStates[ba][bb] = 0;
                            this.board[ba][bb] = 0;
                            this.cellKinds[ba][bb] = 0;
                        }
                    }

                    this.lastSlot0 = -2;
                    this.lastSlot1 = -2;
                    this.lastSlot2 = -2;
                    this.lastSlot3 = -2;
                    this.lastSlot4 = -2;
                    this.dirtyFlag = this.animating3 = this.drawLocked = this.gotPieceB = this.gotPieceC = this.gameEnded = this.dormant = this.gotPieceF = false;
                    this.gotPieceG = this.frozen = this.comboActive = this.animGrow = this.placed = this.paused = this.animating = this.cleared = this.dropping = false;
                    this.pendingAction = this.redrawBackdrop = this.redrawHud = this.redrawCells = this.redrawBackground = this.animating2 = false;
                    this.comboPending = this.eventTwo = this.eventThree = this.blastMode = this.altLayout = this.cornWarned = this.cursorHeld = false;
                    this.bubbleStyleA = this.bubbleStyleC = this.bubbleStyleB = this.bubbleStyleD = this.bubbleStyleE = this.bubbleStyleF = this.bubbleStyleG = this.bubbleStyleH = false;
                    this.animStep2 = 0;
                    this.bestIndex = 0;
                    comboCount = 0;
                    this.animFrame = 0;
                    this.animMode = 0;
                    this.animFrame2 = 0;
                    this.moveRange = 0;
                    this.fieldIndex = 0;
                    this.chainLevel = (byte) -1;
                    this.bonusCountdown = 0;
                    this.phase = 0;
                    this.targetsLeft = 10;
                    this.moveCount = 0;
                    this.harvestYield = 0;
                    this.bonusThreshold = 0;
                    this.bonusScore = 0;
                    this.scatterCount = 0;
                    this.bonusItem = 0;
                    this.lastType = 0;
                    this.cursorY0 = 0;
                    this.cash = 0;
                    this.cursorCol = 4;
                    this.cursorRow = 4;
                    this.bumperCount = 0;
                    this.gopherCount = 0;
                    this.onionCount = 0;
                    this.cornCount = 0;
                    this.animOffsetX = 0;
                    this.animOffsetY = 0;
                    this.animType = 0;
                    this.pieceCount = 0;
                    this.animStep = 0;
                    this.hintChoice = (byte) -1;
                    this.hintFrame = 0;
                    this.scrollOffset = 0;
                    this.bonusThreshold = this.computeScore();
                    if (this.season == 0) {
                        this.score = 0;
                    }
                    MainCanvas.worker.play(7);
                } break;
                case 2 : {
                    this.pageIndex = 0;
                    this.loadImages2();

                    if (this.level > 1) {
                        this.pickTileType();
                    }

                    this.calcHarvestYield();
                    this.updateLineLimit();
                    this.placeRandomSeeds(this.harvestYield);
                    this.rowsFull = (byte)(this.harvestYield / 5);
                    this.extraCount = (byte)(this.harvestYield % 5);
                    for (byte ba = 0; ba < 5; ba = (byte) (ba + 1)) {
                        this.matchedFlags[ba] = false;
                    }
                    // mark extraCount of the five slots, picked at random among the free ones
                    byte extra = this.extraCount;
                    for (byte ba = 1; ba <= extra; ba = (byte) (ba + 1)) {
                        byte bb = 0;
                        for (byte bc = 0; bc < 5; bc = (byte) (bc + 1)) {
                            if (!this.matchedFlags[bc]) {
                                ++bb;
                            }
                        }
                        int freeIndex = 0;
                        int iRandom = Math.abs(this.random.nextInt()) % bb;
                        for (byte bd = 0; bd < 5; bd = (byte) (bd + 1)) {
                            if (!this.matchedFlags[bd]) {
                                if (iRandom == freeIndex) {
                                    this.matchedFlags[bd] = true;
                                }
                                ++freeIndex;
                            }
                        }
                    }
                    this.scatterBlocks(this.scatterCount);
                    this.redrawBackdrop = true;
                    this.redrawHud = true;
                    this.redrawBackground = true;
                    this.redrawCells = true;
                    needsRedraw = true;
                } break;
                case 3 :
                    if (this.bonusScore >= this.bonusThreshold) {
                        this.cash += (this.bonusScore - this.bonusThreshold) * 100;
                        this.score += (this.bonusScore - this.bonusThreshold) * 100;
                    }
                    break;
                case 4 :
                    this.checkLevelComplete();
                    this.checkPatterns();
                    comboCount = 0;
                    this.redrawBackdrop = true;
                    this.cursorHeld = false;
                    this.redrawHud = true;
                    this.redrawBackground = true;
                    this.redrawCells = true;
                    needsRedraw = true;
                    break;
                case 5 :
                    this.animOffsetX = 0;
                    this.animOffsetY = 0;
                    ++this.moveCount;
                    this.board[this.gopherCount][this.bumperCount] = 0;
                    this.board[this.cursorRow][this.cursorCol] = 0;
                    MainCanvas.worker.play(17);
                    break;
                case 6 :
                    if (!this.comboPending) {
                        this.calcHarvestYield();
                        this.placeRandomSeeds(this.harvestYield);
                        this.growCrops();
                        MainCanvas.worker.play(8);
                    } else {
                        ++this.phase;
                        if (this.phase == 5) {
                            this.comboPending = false;
                            this.phase = 0;
                        }
                    }
                    break;
                case 7 :
                    this.bonusFound = false;
                    this.bombTriggered = false;
                    for (byte ba = 0; ba < 8; ba = (byte) (ba + 1)) {
                        for (byte bb = 0; bb < 8; bb = (byte) (bb + 1)) {
                            this.board2[ba][bb] = this.board[ba][bb];
                        }
                    }
                    this.findPieces();
                    this.findRegions();
                    this.computeScores();
                    if (this.altLayout) {
                        MainCanvas.worker.play(14);
                    } else if (this.bonusFound) {
                        MainCanvas.worker.play(5);
                    } else if (this.pieceCount > 0) {
                        MainCanvas.worker.play(0);
                    }
                    break;
                case 8 :
                    this.growAnimImage = Image.createImage("/grow_Anim.png");
                    this.tillerAnimImage = Image.createImage("/tiller_Anim.png");
                    this.handleBonusEvent();
                    this.animating2 = false;
                    this.altLayout = false;
                    this.animStep2 = 0;
                    break;
                case 10 : {
                    this.arrowImage = Image.createImage("/scrollArrow.png");
                    this.emptyCell = Image.createImage("/HintTomato.png");
                    this.cellCornerA = Image.createImage("/HintArrow.png");
                    this.bubbleFrame = Image.createImage("/Hintback.png");
                    this.bubbleTopWide = Image.createImage("/Hintbox4.png");
                    this.bubbleTop = Image.createImage("/Hintbox6.png");
                    this.bubbleTopSmall = Image.createImage("/Hintbox.png");
                    this.cellAltG = Image.createImage("/Hint-crystal.png");
                    this.cellTile = Image.createImage("/Hintfile.png");
                    this.cellAltA = Image.createImage("/Hint-flower.png");
                    this.cellAltB = Image.createImage("/Hint-frost.png");
                    this.cellAltC = Image.createImage("/Hint-gopher.png");
                    this.cellAltD = Image.createImage("/Hint-grow.png");
                    this.cellAltF = Image.createImage("/Hint-rock.png");
                    this.cellAltE = Image.createImage("/Hint-tiller.png");
                    this.emptyCell = Image.createImage("/HintTomato.png");
                    this.bubbleCanvas = Image.createImage(95, 110);
                    String hintText = null;
                    if (this.bubbleStyleA) {
                        hintText = hintTexts[0];
                    } else if (this.bubbleStyleB) {
                        hintText = hintTexts[1];
                    } else if (this.bubbleStyleC) {
                        hintText = hintTexts[2];
                    } else if (this.bubbleStyleD) {
                        hintText = hintTexts[3];
                    } else if (this.bubbleStyleE) {
                        hintText = hintTexts[4];
                    } else if (this.bubbleStyleF) {
                        hintText = hintTexts[5];
                    } else if (this.bubbleStyleG) {
                        hintText = hintTexts[6];
                    } else if (this.bubbleStyleH) {
                        hintText = hintTexts[7];
                    }
                    this.hintLines = wrapText(hintText, font, 85, " ,.?!");
                    this.hintFrame = 0;
                    needsRedraw = true;
                } break;
                case 11 :
                    this.menuBg = Image.createImage("/menuBg.png");
                    break;
                case 12 :
                    this.keyMapImage = Image.createImage("/key-map.png");
                    break;
                case 13 :
                    this.backgroundImage = Image.createImage("/farm-bg.png");
                    this.smokeImage = Image.createImage("/farm-Smoke.png");
                    this.cloudsImage = Image.createImage("/farm-Clouds.png");
                    if ((this.level != 1) && (this.level != 2)) {
                        if ((this.level != 3) && (this.level != 4)) {
                            if ((this.level != 5) && (this.level != 6)) {
                                if ((this.level != 7) && (this.level != 8)) {
                                    if (this.level >= 9) {
                                        this.house5Image = Image.createImage("/House-5.png");
                                        this.tractorImage = Image.createImage("/farm-Tractor.png");
                                        this.granaryImage = Image.createImage("/farm-granary.png");
                                        if (this.level >= 10) {
                                            this.cropperImage = Image.createImage("/farm-cropper.png");
                                        }
                                    }
                                } else {
                                    this.granaryImage = Image.createImage("/farm-granary.png");
                                    this.house4Image = Image.createImage("/House-4.png");
                                    this.containerImage = Image.createImage("/farm-container.png");
                                    if (this.level == 8) {
                                        this.tractorImage = Image.createImage("/farm-Tractor.png");
                                    }
                                }
                            } else {
                                this.house3Image = Image.createImage("/House-3.png");
                                this.cartImage = Image.createImage("/farm-cart.png");
                                this.granaryImage = Image.createImage("/farm-granary.png");
                                this.containerImage = Image.createImage("/farm-container.png");
                                if (this.level == 6) {
                                    this.horseImage = Image.createImage("/farm-horse.png");
                                }
                            }
                        } else {
                            this.house2Image = Image.createImage("/House-2.png");
                            this.cartImage = Image.createImage("/farm-cart.png");
                            this.containerImage = Image.createImage("/farm-container.png");
                            this.wellImage = Image.createImage("/farm-well.png");
                            if (this.level == 4) {
                                this.cowImage = Image.createImage("/farm-cow.png");
                            }
                        }
                    } else {
                        this.house1Image = Image.createImage("/House-1.png");
                        this.cartImage = Image.createImage("/farm-cart.png");
                        this.wellImage = Image.createImage("/farm-well.png");
                        if (this.level == 2) {
                            this.pig1Image = Image.createImage("/farm-pig1.png");
                            this.pig2Image = Image.createImage("/farm-pig2.png");
                            this.pigBarrelImage = Image.createImage("/farm-pig-barrel.png");
                        }
                    }
                    this.farmFrame = 0;
                    break;
                case 14 :
                    this.confirmPending = false;
                    break;
                case 15 :
                    this.menuBg = Image.createImage("/menuBg.png");
                    this.cutsceneIndex = 0;
                    break;
                default :
                    break;
            }

        } catch (Exception ex) {
            // resource loading failures are ignored
        }

        this.previousState = this.state;
        needsRedraw = true;
    }

    private void update() {
        switch (this.state) {
            case 1 :
                return;
            case 2 :
                return;
            case 3 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    this.animGrow = this.placed = this.paused = this.animating = this.cleared = this.dropping = this.pendingAction = false;
                    this.loadSection((byte) 3);
                    if (this.score > highScore) {
                        highScore = this.score;
                        this.saveSection((byte) 3);
                    }
                    this.saveSection((byte) 2);
                    this.loadSection((byte) 7);
                    bestScoreB += this.cash / 100;
                    this.saveSection((byte) 7);
                    if (this.season == 3) {
                        this.setState((byte) 14);
                        return;
                    }
                    this.advanceLevel();
                    this.setState((byte) 1);
                    return;
                }
                break;
            case 4 :
                if (this.cursorHeld && ((this.keyCode != 53) && (this.keyAction != 7))) {
                    for (byte bx = 0; bx < cellMaskA.length; bx = (byte) (bx + 1)) {
                        cellMaskA[bx] = 0;
                        cellMaskB[bx] = 0;
                    }

                    comboCount = 0;
                }
                if ((this.keyAction != 5) && (this.keyCode != 52) && (this.keyCode != 2)) {
                    if ((this.keyAction != 6) && (this.keyCode != 54) && (this.keyCode != 5)) {
                        if ((this.keyAction != 3) && (this.keyCode != 50) && (this.keyCode != 1)) {
                            if ((this.keyAction != 4) && (this.keyCode != 56) && (this.keyCode != 6)) {
                                if ((this.keyCode != 53) && (this.keyAction != 7)) {
                                    if (this.keyAction == 1) {
                                        if (!this.cursorHeld && (this.moveCount > 0)) {
                                            this.restoreState();
                                            this.redrawHud = true;
                                        }
                                    } else if (this.keyAction == 2) {
                                        this.menuIndex = 1;
                                    }
                                } else if (!this.cursorHeld) {
                                    if ((this.board[this.cursorRow][this.cursorCol] > 10) && (this.board[this.cursorRow][this.cursorCol] < 28) && (this.board[this.cursorRow][this.cursorCol] % 2 == 1) && (this.board[this.cursorRow][this.cursorCol] != 25)) {
                                        this.board3.grid = this.board;
                                        this.bumperCount = this.cursorCol;
                                        this.gopherCount = this.cursorRow;
                                        this.cursorHeld = true;
                                    }
                                } else if ((cellMaskA[1] == 0) && (cellMaskB[1] == 0)) {
                                    this.cursorHeld = false;
                                } else {
                                    this.backupState();
                                    this.animType = this.board[this.gopherCount][this.bumperCount];
                                    this.setState((byte) 5);
                                }
                            } else {
                                ++this.cursorRow;
                                if (this.cursorRow > 7) {
                                    this.cursorRow = 0;
                                }
                            }
                        } else {
                            --this.cursorRow;
                            if (this.cursorRow < 0) {
                                this.cursorRow = 7;
                            }
                        }
                    } else {
                        ++this.cursorCol;
                        if (this.cursorCol > 7) {
                            this.cursorCol = 0;
                        }
                    }
                } else {
                    --this.cursorCol;
                    if (this.cursorCol < 0) {
                        this.cursorCol = 7;
                    }
                }
                if (this.cursorHeld) {
                    if ((this.board[this.cursorRow][this.cursorCol] > 10) && (this.board[this.cursorRow][this.cursorCol] < 38) && (this.board[this.cursorRow][this.cursorCol] % 2 == 1)) {
                        this.onionCount = this.bumperCount;
                        this.cornCount = this.gopherCount;
                    } else {
                        this.onionCount = this.cursorCol;
                        this.cornCount = this.cursorRow;
                    }
                    this.board3.startPath(this.gopherCount, this.bumperCount, this.cornCount, this.onionCount);
                    this.board3.findPath();
                }

                needsRedraw = true;
                this.redrawBackground = true;
                this.redrawCells = true;
                break;
            case 5 :
                return;
            case 6 :
                return;
            case 7 :
                return;
            case 8 :
                return;
            case 9 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    this.placed = false;
                    this.paused = false;
                    this.animating = false;
                    this.cleared = false;
                    this.level = 1;
                    this.season = 0;
                    this.score = 0;
                    this.saveSection((byte) 2);
                    this.blocked = this.gopherOn = this.frostOn = this.hintSeen3 = this.hintSeen4 = this.cornOn = this.gameOver = this.hintSeen7 = false;
                    this.saveSection((byte) 5);
                    this.setState((byte) 1);
                    return;
                }
                break;
            case 10 :
                if ((this.keyAction == 4) || (this.keyCode == 56)) {
                    this.hintChoice = 1;
                } else if ((this.keyAction == 3) || (this.keyCode == 50)) {
                    this.hintChoice = 0;
                } else if ((this.keyCode == 53) || (this.keyAction == 2) || (this.keyAction == 7)) {
                    if (this.bubbleStyleA) {
                        this.bubbleStyleA = false;
                        this.blocked = true;
                    } else if (this.bubbleStyleB) {
                        this.bubbleStyleB = false;
                        this.frostOn = true;
                    } else if (this.bubbleStyleC) {
                        this.bubbleStyleC = false;
                        this.gopherOn = true;
                    } else if (this.bubbleStyleD) {
                        this.bubbleStyleD = false;
                        this.hintSeen3 = true;
                    } else if (this.bubbleStyleE) {
                        this.bubbleStyleE = false;
                        this.hintSeen4 = true;
                    } else if (this.bubbleStyleF) {
                        this.bubbleStyleF = false;
                        this.cornOn = true;
                    } else if (this.bubbleStyleG) {
                        this.bubbleStyleG = false;
                        this.gameOver = true;
                    } else if (this.bubbleStyleH) {
                        this.bubbleStyleH = false;
                        this.hintSeen7 = true;
                    }
                    this.hintFrame = 0;
                    this.scrollOffset = 0;
                    needsRedraw = true;
                    this.hintLines = null;
                    this.setState((byte) 4);
                    return;
                }
                break;
            case 11 :
                if ((this.keyAction == 5) || (this.keyAction == 6)) {
                    this.continueAnswer = !this.continueAnswer;
                } else if ((this.keyCode == 53) || (this.keyAction == 2) || (this.keyAction == 7)) {
                    if (this.continueAnswer) {
                        this.setState((byte) 1);
                        return;
                    }
                    this.blocked = this.gopherOn = this.frostOn = this.hintSeen3 = this.hintSeen4 = this.cornOn = this.gameOver = this.hintSeen7 = false;
                    this.saveSection((byte) 5);
                    this.level = 1;
                    this.season = 0;
                    this.score = 0;
                    this.saveSection((byte) 2);
                    this.setState((byte) 1);
                    return;
                }
                break;
            case 12 :
                this.resume2();
                return;
            case 13 :
                this.allocBoards();
                this.advanceLevel();
                this.setState((byte) 1);
                return;
            case 14 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    if (this.confirmPending) {
                        this.confirmPending = false;
                        this.releaseBoards();
                        this.setState((byte) 13);
                        return;
                    }
                    this.placed = false;
                    this.paused = false;
                    this.animating = false;
                    this.loadSection((byte) 8);
                    if (this.difficulty == 0) {
                        ++bestScoreA;
                    } else if (this.difficulty == 1) {
                        bestScoreA += 2;
                    } else if (this.difficulty == 2) {
                        bestScoreA += 4;
                    }
                    if (this.score > bestRun) {
                        bestRun = this.score;
                    }
                    this.saveSection((byte) 8);
                    if (MainCanvas.loggedIn) {
                        this.releaseBoards();
                        this.action = 1;
                        return;
                    }
                    this.confirmPending = true;
                    return;
                }
                break;
            case 15 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    if (this.cutsceneIndex < (MainCanvas.rankRows.length - 1)) {
                        ++this.cutsceneIndex;
                    } else {
                        this.setState((byte) 13);
                    }
                    needsRedraw = true;
                }
                break;
            default :
                break;
        }

    }

}
