import java.util.Random;
import java.util.Vector;

public final class BoardGame {
    public boolean active;
    private boolean eventTwo = false;
    private boolean allPiecesCollected = false;
    private boolean gotPiece11 = false;
    private boolean gotPiece15 = false;
    private boolean gotPiece13 = false;
    private boolean gotPiece17 = false;
    private boolean gotPiece19 = false;
    private boolean gotPiece23 = false;
    private boolean gotPiece21 = false;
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
    private boolean redrawScore = false;
    private boolean redrawCells = false;
    private boolean redrawBackground = false;
    private boolean sweepMode = false;
    private boolean blastMode = false;
    private boolean scatterMode = false;
    private boolean altLayout = false;
    private boolean hintSeen3 = false;
    public  boolean hintSeen1 = false;
    public  boolean hintSeen2 = false;
    public  boolean hintSeen4 = false;
    public  boolean hintSeen5 = false;
    public  boolean hintSeen6 = false;
    private boolean blinkPhase = true;
    private boolean touchActive = false;
    private byte    lastSlot0;
    private byte    lastSlot1;
    private byte    lastSlot2;
    private byte    lastSlot3;
    private byte    lastSlot4;
    private byte    difficulty;
    private byte    animFrame;
    private byte    animMode;
    private byte    animFrame2;
    private int     moveRange;
    private byte    chainLevel;
    private byte    targetsLeft = 10;
    public  byte    level = 1;
    public  byte    season;
    private int     bonusThreshold;
    public  int     score;
    private int     bonusScore;
    private byte    comboCount;
    private byte    bonusItem;
    private byte    cursorY0;
    private byte    lastType;
    private int     cash;
    private byte    pieceCount;
    private byte[][] cellKinds;
    private byte[][] chainCounts;
    private int[]   bonusValues;
    private byte[][] board;
    private int[][] cellScores;
    private byte[][] cellFlags;
    private byte[]  cellMarks;
    private byte[]   cursorRow2;
    private byte[]   cursorCol2;
    private Random  random;
    private static byte highestLevel;
    public  static byte bestStreak;
    private boolean pendingReset;
    private int     farmFrame;
    private int     blinkCounter;
    private boolean blinkOn;
    private byte    pageIndex;
    private boolean comboPending = false;
    private boolean bombTriggered;
    private boolean anyCellsFlashing;
    private boolean hasSelection = false;
    public  static boolean needsRedraw;
    public  int     cursorX2;
    public  int     cursorY;
    /** Current phase, stepped by advanceState(). */
    private byte    state = 0;

    private void advanceState() {
        switch (state) {
          case 1:
            animMode++;
            if (animMode % 2 == 1) {
                if (animMode > 0 && lastSlot0 < 7) {
                    lastSlot0++;
                }
                if (animMode > 4) {
                    if (lastSlot1 < 7) {
                        lastSlot1++;
                    }
                    if (animMode > 8 && lastSlot2 < 7) {
                        lastSlot2++;
                    }
                    if (animMode > 12 && lastSlot3 < 7) {
                        lastSlot3++;
                    }
                    if (animMode > 16 && lastSlot4 < 7) {
                        lastSlot4++;
                    }
                }
            }
            if (animMode % 5 == 1) {
                animFrame++;
                if (animFrame > 10) {
                    animFrame = 0;
                }
            }
            if (animMode > 60) {
                animMode  = 0;
                animFrame = 0;
                setState((byte)2);

            }
            needsRedraw = true;
            break;
          case 2:
            anyCellsFlashing = false;
            for (byte row = 0; row < 8; row++) {
                for (byte col = 0; col < 8; col++) {
                    if (cellKinds[row][col] > 0) {
                        cellKinds[row][col]--;
                        anyCellsFlashing = true;
                    }
                }
            }
            if (pageIndex < 2) {
                pageIndex++;
                if (pageIndex % 2 == 1) {
                    tickGrowth();
                }
            } else {
                pageIndex = 0;
            }
            redrawCells      = true;
            redrawScore      = true;
            redrawBackground = true;
            redrawBackdrop   = true;
            needsRedraw = true;
            break;
          case 3:
            animGrow = true;
            if (animFrame2 < 60) {
                animFrame2++;
            }
            if (animFrame2 == 10) {
                placed = true;
            } else if (animFrame2 == 20) {
                paused = true;
            } else if (animFrame2 == 30) {
                animating = true;
            } else if (animFrame2 == 40) {
                cleared = true;
            } else if (animFrame2 == 50) {
                dropping = true;
            } else if (animFrame2 == 60) {
                pendingAction = true;
            }
            needsRedraw = true;
            break;
          case 4:
            if (touchActive) {
                if (animFrame2 < 10) {
                    animFrame2++;
                } else {
                    hasSelection = true;
                }
                if (hasSelection) {
                    update();
                }
            }
            break;
          case 5:
            stepPath();
            needsRedraw      = true;
            redrawCells      = true;
            redrawBackground = true;
            break;
          case 6:
            anyCellsFlashing = false;
            for (byte row = 0; row < 8; row++) {
                for (byte col = 0; col < 8; col++) {
                    if (cellKinds[row][col] > 0) {
                        cellKinds[row][col]--;
                        anyCellsFlashing = true;
                    }
                }
            }
            redrawCells      = true;
            redrawBackdrop   = true;
            redrawBackground = true;
            redrawScore      = true;
            needsRedraw = true;
            if (!anyCellsFlashing) {
                setState((byte)7);

            }
            break;
          case 7:
            if (pieceCount > 0) {
                animFrame++;
                if (animFrame == 1) {
                    chainCounts = new byte[pieceCount][60];
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (cellScores[row][col] % 60 == 1
                                 && board[row][col] == 25) {
                                board[row][col]  = cellFlags[row][col];
                                redrawBackground = true;
                                redrawCells      = true;
                            }
                            if (cellScores[row][col] % 60 > 1) {
                                chainCounts[cellScores[row][col] /
                                    60][cellScores[row][col] %
                                     60 - 2]++;
                            }
                        }
                    }
                    for (byte piece = 0; piece < pieceCount; piece++) {
                        chainCounts[piece][0]++;
                        for (byte slot = 0; slot < chainCounts[piece].length; slot++) {
                            if (chainCounts[piece].length > 1 &&
                                    slot + 1 < chainCounts[piece].length) {
                                chainCounts[piece][slot + 1] =
                                        (byte)(chainCounts[piece][slot] +
                                        chainCounts[piece][slot + 1]);
                            }
                        }
                        bonusScore += cellMarks[piece] + (piece + 1) * 4;
                        redrawScore = true;
                    }
                }
                if (animFrame == 3) {
                    frozen = true;
                }
                if (animFrame == 4) {
                    frozen = false;
                }
                for (byte row = 0; row < 8; row++) {
                    for (byte col = 0; col < 8; col++) {
                        if (cellKinds[row][col] > 0) {
                            cellKinds[row][col]--;
                        }
                    }
                }
                if (animFrame >= 5 && animFrame % 2 == 1) {
                    if (pendingReset) {
                        pendingReset = false;
                        return;

                    }
                    redrawBackground = true;
                    redrawCells      = true;

                    int cleared = 0;
                    chainLevel++;
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (cellScores[row][col] % 60
                                     == chainLevel + 1) {
                                cellKinds[row][col] = 2;
                                redrawScore         = true;
                                redrawBackdrop      = true;
                                redrawBackground    = true;
                                redrawCells         = true;
                                needsRedraw = true;
                            }
                            if (chainLevel > 0 &&
                                     cellScores[row][col] % 60 ==
                                     chainLevel) {
                                if (chainLevel == 1) {
                                    markCollected(cellFlags[row][col]);
                                    redrawScore = true;
                                    pendingReset = true;
                                }
                                if (chainLevel > 1) {
                                    comboActive = true;
                                }
                                if ((row - 1) >= 0 &&
                                     board[row - 1][col] == 29) {
                                    board[row - 1][col] = 0;
                                    bombTriggered       = true;
                                }
                                if (col + 1 < 8 &&
                                     board[row][col + 1] == 29) {
                                    board[row][col + 1] = 0;
                                    bombTriggered       = true;
                                }
                                if (row + 1 < 8 &&
                                     board[row + 1][col] == 29) {
                                    board[row + 1][col] = 0;
                                    bombTriggered       = true;
                                }
                                if ((col - 1) >= 0 &&
                                     board[row][col - 1] == 29) {
                                    board[row][col - 1] = 0;
                                    bombTriggered       = true;
                                }
                                cleared++;
                                board[row][col] = 0;
                            }
                        }
                    }
                    if (cleared != 0 &&
                             chainLevel < 5 &&
                             chainLevel > 1) {
                        Main.worker.play(1);
                    }
                    if (cleared == 0) {
                        comboActive      = false;
                        eventTwo         = true;
                        redrawBackground = true;
                        redrawCells      = true;

                        animMode++;
                        if (animMode == 1 && bombTriggered) {
                            Main.worker.play(15);
                        }
                        if (animMode == 2) {
                            for (byte piece = 0; piece < pieceCount; piece++) {
                                cash  += bonusValues[piece];
                                score += bonusValues[piece];
                            }
                            redrawScore = true;
                            if (hintSeen3) {
                                if (difficulty == 0) {
                                    score += 50;
                                } else if (difficulty == 1) {
                                    score += 100;
                                } else if (difficulty == 2) {
                                    score += 150;
                                }
                            }
                        }
                        if (animMode == 3) {
                            animMode = 0;
                            if (hintSeen3) {
                                setState((byte)8);

                            } else {
                                resetBoard();
                                if (bonusScore >= bonusThreshold) {
                                    setState((byte)3);

                                } else {

                                    placeBonusItems();
                                    redrawCells      = true;
                                    setState((byte)4);

                                }
                            }
                        }
                    }
                }
            } else {
                placeBonusItems();
                redrawCells = true;
                setState((byte)4);

            }
            needsRedraw = true;
            break;
          case 8:
            if (sweepMode) {
                int counted = 0;
                int spare   = 0;

                byte dist;
                if (cursorRow2[0] <= 3) {
                    dist = (byte)(8 - 1 - cursorRow2[0]);
                } else {
                    dist = (byte)(cursorRow2[0] + 1);
                }
                byte colDist;
                if (cursorCol2[0] <= 3) {
                    colDist = (byte)(8 - 1 - cursorCol2[0]);
                } else {
                    colDist = (byte)(cursorCol2[0] + 1);
                }
                if (dist < colDist) {
                    dist = colDist;
                }
                animMode++;
                redrawCells = true;
                if (animMode % 2 == 1) {
                    if (moveRange <= dist + 2) {
                        moveRange++;
                    } else {
                        board[cursorRow2[0]][cursorCol2[0]] = 0;
                        moveRange = 0;
                        animMode  = 0;
                        resetBoard();
                        setState((byte)4);

                    }
                }
            } else if (blastMode) {
                moveRange++;
                redrawBackground = true;
                redrawCells      = true;
                if (moveRange == 4) {
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (board[row][col] == lastType ||
                                     board[row][col] == lastType - 1) {
                                board[row][col] = 0;
                                bonusScore++;
                            }
                        }
                    }
                    lastType = 0;
                    board[cursorRow2[0]][cursorCol2[0]] = 0;
                    redrawScore = true;
                }
                if (moveRange == 5) {
                    blastMode = false;
                    moveRange  = 0;
                    resetBoard();
                    if (bonusScore >= bonusThreshold) {
                        setState((byte)3);

                    } else {
                        setState((byte)4);

                    }
                }
            } else if (altLayout) {
                int counted = 0;
                int spare   = 0;

                byte dist;
                if (cursorRow2[0] <= 3) {
                    dist = (byte)(8 - 1 - cursorRow2[0]);
                } else {
                    dist = (byte)(cursorRow2[0] + 1);
                }
                byte colDist;
                if (cursorCol2[0] <= 3) {
                    colDist = (byte)(8 - 1 - cursorCol2[0]);
                } else {
                    colDist = (byte)(cursorCol2[0] + 1);
                }
                if (dist < colDist) {
                    dist = colDist;
                }
                moveRange++;
                redrawBackground = true;
                redrawCells = true;
                if (moveRange > dist) {
                    moveRange = 0;
                    altLayout = false;
                    board[cursorRow2[0]][cursorCol2[0]] = 0;
                    resetBoard();
                    if (bonusScore >= bonusThreshold) {
                        setState((byte)3);
                    } else {
                        setState((byte)4);
                    }
                } else {
                    for (byte boardRow = 0; boardRow < 8;
                         boardRow++) {
                        for (byte boardCol = 0; boardCol < 8;
                             boardCol++) {
                            if ((Math.abs(boardRow - cursorRow2[0]) ==
                                 moveRange &&
                                 boardCol == cursorCol2[0]) ||
                                (Math.abs(boardCol - cursorCol2[0]) ==
                                 moveRange &&
                                 boardRow == cursorRow2[0])) {
                                if (board[boardRow][boardCol] >= 10 &&
                                    board[boardRow][boardCol] <= 27) {
                                    byte kind = 0;
                                    if (board[boardRow][boardCol] % 2 == 0) {
                                        kind = (byte)
                                            (board[boardRow][boardCol] + 1);
                                    }
                                    if (kind != 25) {
                                        markCollected(kind);
                                    }
                                    bonusScore++;
                                }
                                board[boardRow][boardCol] = 0;
                            }
                        }
                    }
                    redrawScore = true;
                }
            } else if (scatterMode) {
                if (targetsLeft != 0) {
                    byte count = 0;
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (board[row][col] >= 10 &&
                                 board[row][col] <= 27 &&
                                 board[row][col] != 24 &&
                                 board[row][col] != 25) {
                                count++;
                            }
                        }
                    }
                    if (count > 0) {
                        if (targetsLeft > count) {
                            targetsLeft = count;
                        }
                        int index = 0;
                        int pick = Math.abs(random.nextInt()) % count;
                        for (byte row = 0; row < 8; row++) {
                            for (byte col = 0; col < 8; col++) {
                                if (board[row][col] >= 10 &&
                                     board[row][col] <= 27 &&
                                     board[row][col] != 24 &&
                                     board[row][col] != 25) {
                                    if (pick == index) {
                                        markCollected(board[row][col]);
                                        bonusScore++;
                                        board[row][col] = 0;
                                        targetsLeft--;
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                    redrawBackground = true;
                    redrawCells      = true;
                    redrawScore      = true;
                } else {
                    targetsLeft = 10;
                    board[cursorRow2[0]][cursorCol2[0]] = 0;
                    scatterMode = false;
                    resetBoard();
                    if (bonusScore >= bonusThreshold) {
                        setState((byte)3);
                    } else {
                        setState((byte)4);
                    }
                }
            }
            needsRedraw = true;
            break;
          case 9:
            if (animFrame2 < 50) {
                animFrame2++;
            }
            if (animFrame2 == 10) {
                placed = true;
            } else if (animFrame2 == 20) {
                paused = true;
            } else if (animFrame2 == 30) {
                animating = true;
            } else if (animFrame2 == 40) {
                cleared = true;
            }
            needsRedraw = true;
            break;
          case 10:
            scrollList();
            needsRedraw = true;
            break;
          case 11:
            needsRedraw = true;
            blinkPhase  = !blinkPhase;
            break;
          case 12:
            break;
          case 13:
            if (farmFrame < 94) {
                farmFrame++;
            } else {
                farmFrame = 0;
            }
            if (level == 2) {
                if (blinkCounter < 20) {
                    blinkCounter++;
                } else {
                    blinkCounter = 0;
                    blinkOn      = !blinkOn;
                }
            }
            needsRedraw = true;
            break;
          case 14:
            if (animFrame2 < 30) {
                animFrame2++;
            }
            if (animFrame2 == 10) {
                placed = true;
            } else if (animFrame2 == 20) {
                paused = true;
            } else if (animFrame2 == 30) {
                animating = true;
            }
            needsRedraw = true;
            break;
        }
    }
    // Splits text into lines no wider than maxWidth, honouring newlines and,
    // when breakChars is not empty, preferring to break after one of them.
    private static Vector wrapText(String text,
                                   javax.microedition.lcdui.Font font,
                                   int maxWidth, String breakChars) {
        Vector    vector   = new Vector();
        String    remaining = text;
        int       searchFrom = 1;
        int       counter   = 0;
        try {
            while (!remaining.equals("")) {
                int indexOf;
                if ((indexOf = remaining.indexOf("\n")) > 0 &&
                    font.stringWidth(remaining.substring(0, indexOf - 1)) >=
                    maxWidth) {
                    indexOf = -1;
                }
                split: {
                    if (indexOf == -1) {
                        if (searchFrom > remaining.length()) {
                            indexOf = remaining.length();
                        } else {
                            indexOf = searchFrom;
                            int dir =
                                font.stringWidth(
                                  remaining.substring(0, indexOf)) >
                                maxWidth ? -1 : 1;
                            if (indexOf < remaining.length()) {
                                while (font.stringWidth(
                                  remaining.substring(0, indexOf)) >
                                       maxWidth ||
                                       font.stringWidth(
                                       remaining.substring(
                                           0, indexOf + 1)) <=
                                       maxWidth) {
                                    indexOf += dir;
                                    if (indexOf == remaining.length()) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (!breakChars.equals("")) {
                            int cut = indexOf;
                            if (indexOf < remaining.length()) {
                                do {
                                    if (breakChars.indexOf(
                                      remaining.substring(
                                         indexOf - 1, indexOf)) !=
                                      -1) {
                                        break split;
                                    }
                                } while (--indexOf != 0);
                                indexOf = cut;
                            }
                        }
                    }
                }
                searchFrom = indexOf;
                vector.addElement(
                 remaining.substring(0, indexOf));
                if (indexOf == remaining.length()) {
                    remaining = "";
                } else {

                    remaining = remaining.substring(indexOf);
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception ex) {}
        return vector;
    }

    private void markCollected(byte kind) {
        if (!allPiecesCollected) {
            if (11 == kind) {
                gotPiece11 = true;
            } else if (19 == kind) {
                gotPiece19 = true;
            } else if (17 == kind) {
                gotPiece17 = true;
            } else if (15 == kind) {
                gotPiece15 = true;
            } else if (13 == kind) {
                gotPiece13 = true;
            } else if (23 == kind) {
                gotPiece23 = true;
            } else if (21 == kind) {
                gotPiece21 = true;
            }
            if (difficulty == 0) {
                if (gotPiece11 && gotPiece15 && gotPiece13) {
                    allPiecesCollected = true;
                    return;
                }
            } else if (difficulty == 1) {
                if (gotPiece11 && gotPiece15 && gotPiece13 && gotPiece17) {
                    allPiecesCollected = true;
                    return;
                }
            } else if (difficulty == 2 && gotPiece11 && gotPiece15 && gotPiece13
                    && gotPiece17 && gotPiece19) {
                allPiecesCollected = true;
            }
        }
    }

    private void resetBoard() {
        for (byte piece = 0; piece < cellMarks.length; piece++) {
            if (cursorY0 < cellMarks[piece]) {
                cursorY0 = (byte)(cellMarks[piece] + 1);
            }
            cellMarks[piece] = 0;
        }
        loadRecord((byte)4);
        if (cursorY0 > highestLevel) {
            highestLevel = cursorY0;
            saveRecord((byte)4);
        }
        for (byte piece = 0; piece < pieceCount; piece++) {
            cursorRow2[piece] = 0;
            cursorCol2[piece] = 0;
        }
        pieceCount = 0;
        hintSeen3 = false;
        bombTriggered = false;
        chainLevel = -1;
        animFrame = 0;
        bonusValues = null;
        chainCounts = null;
        comboPending = false;
    }

    private int levelTarget() {
        int target = 0;
        if (difficulty == 0) {
            target = 25 + 5 * season + 5 * (4 * (level - 1));
        } else if (difficulty == 1) {
            target = 30 + 10 * season + 10 * (4 * (level - 1));
        } else if (difficulty == 2) {
            target = 40 + 15 * season + 15 * (4 * (level - 1));
        }
        return target;
    }

    private void updateComboCount() {
        switch (difficulty) {
            case 0:
                if (level == 1) {
                    comboCount = 0;
                    return;
                }
                if (level >= 2) {
                    comboCount = (byte)(level - 2);
                    return;
                }
                break;
            case 1:
                if (level == 1) {
                    comboCount = 0;
                    return;
                }
                if (level >= 2) {
                    comboCount = (byte)(level - 1);
                    return;
                }
                break;
            case 2:
                if (level == 1) {
                    comboCount = 1;
                    return;
                }
                if (level == 2) {
                    comboCount = 2;
                    return;
                }
                if (level == 3) {
                    comboCount = 3;
                    return;
                }
                if (level >= 4) {
                    comboCount = (byte)((level - 1) * 2);
                }
                break;
            default:
                break;
        }
    }

    // Turns the given number of randomly chosen empty cells into blockers (29).
    private void placeBlockers(byte amount) {
        byte empty = 0;
        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                if (board[row][col] == 0) {
                    empty++;
                }
            }
        }
        if (empty > 0) {
            for (byte placedCount = 0; placedCount < amount; placedCount++) {
                int index = 0;
                int pick = Math.abs(random.nextInt()) % empty;
                for (byte row = 0; row < 8; row++) {
                    for (byte col = 0; col < 8; col++) {
                        if (board[row][col] == 0) {
                            if (pick == index) {
                                board[row][col] = 29;
                                empty--;
                            }
                            index++;
                        }
                    }
                }
            }
        }
    }

    private void pickBonusItem() {
        int pick;
        if ((pick = Math.abs(random.nextInt()) % 4) == 0) {
            bonusItem = 33;
            return;
        }
        if (pick == 1) {
            bonusItem = 31;
            return;
        }
        if (pick == 2) {
            bonusItem = 35;
            return;
        }
        if (pick == 3) {
            bonusItem = 37;
            return;
        }
        bonusItem = 0;
    }
}
