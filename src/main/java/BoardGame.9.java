import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {

    public boolean running;

    public static int comboCount2;

    private boolean dirtyFlag = false;

    private int moveRange;

    private byte[][] board;
    private byte[][] cellKinds;
    public byte menuIndex = 0;
    private Image emptyCellImage;
    private Image bodyImage;
    private Image markerImage;
    private Image eggBudImage;
    private Image moveHintImage;
    private Image bishopImage;
    private Image cornBudImage;
    private Image kingImage;
    private Image flowerBudImage;
    private Image castleImage;
    private Image cabbageBudImage;
    private Image cursorImage;
    private Image cursorPressedImage;
    private Image onionBudImage;
    private Image cabbageBudImageAlt;
    private Image gemImage;
    private Image frostImage;
    private Image bumperImage;
    private Image flagImage;
    private Image tillerImage;
    private Image blockImage;
    private Image cursorAltImage;
    private Image cursorAltPressedImage;
    private Image bonusImage;
    private Image digitsImage;

    private int animOffsetX;
    private int animOffsetY;

    private byte bumperCount;

    private byte animType;
    private byte gopherCount;

    private byte[] cursorCol2;
    private byte[] cursorRow2;

    private boolean cursorHeld = false;
    private byte cursorRow;
    private byte cursorCol;

    private byte lastType;

    private boolean drawLocked = false;
    public boolean blocked = false;
    public boolean gameOver = false;

    public static byte[] cellMaskA;
    public static byte[] cellMaskB;

    private byte state = 0;

    public int counter;
    public int cursorX;
    public int cursorY;

    public static boolean needsRedraw;

    public static byte bestStreak;

    public static Font font;

    private boolean animating3 = false;

    private boolean comboPending = false;

    private byte phase;
    public byte season;

    private int animStep;

    // Draws n3 with its last digit at the shifted x position and the higher digits to its left,
    // using a strip of 12 digit frames.
    private void drawNumber(final Graphics graphics, int n, final int n2, int n3) {
        byte b = 0;
        if (n3 >= 10) {
            if (n3 >= 10 && n3 < 100) {
                n += 11;
            }
            else if (n3 >= 100 && n3 < 1000) {
                n += 22;
            }
            else if (n3 >= 1000) {
                n += 33;
            }
        }
        graphics.setClip(n, n2, digitsImage.getWidth() / 12, digitsImage.getHeight());
        graphics.drawImage(digitsImage, n - n3 % 10 * digitsImage.getWidth() / 12, n2, 0);
        while (n3 >= 10) {
            n3 /= 10;
            graphics.setClip(n - (byte)(++b) * 11, n2, digitsImage.getWidth() / 12, digitsImage.getHeight());
            graphics.drawImage(digitsImage, n - b * 11 - n3 % 10 * digitsImage.getWidth() / 12, n2, 20);
        }
    }

    private void drawEmptyCells(final Graphics graphics) {
        byte n = 0;
        if (season == 3) {
            n = 2;
        }
        else if (comboPending && state != 8) {
            if (phase == 4) {
                n = 4;
            }
            else {
                n = 2;
            }
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(16777215);
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                graphics.drawImage(emptyCellImage, 7 + b2 * 20 - 19 * (n + 0), 1 + 20 * b, 20);
            }
        }
    }

    private void drawRangeHighlight(final Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                if (Math.abs(b - cursorRow2[0]) + Math.abs(b2 - cursorCol2[0]) < moveRange) {
                    graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                    graphics.drawImage(emptyCellImage, 7 + b2 * 20 - 19 * 2, 1 + 20 * b, 20);
                }
                if (Math.abs(b - cursorRow2[0]) + Math.abs(b2 - cursorCol2[0]) == moveRange) {
                    graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                    graphics.drawImage(emptyCellImage, 7 + b2 * 20 - 19 * 4, 1 + 20 * b, 20);
                }
            }
        }
    }

    private void drawBlocks(final Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                if (board[b][b2] == lastType || board[b][b2] == lastType - 1) {
                    graphics.setClip(7 + b2 * 20, b * 20 + 1 - 9, 19, 38);
                    graphics.drawImage(blockImage, 7 + b2 * 20 - 19 * 2 - moveRange * 19, b * 20 + 1 - 9, 20);
                }
            }
        }
    }

    private void drawMoveHints(final Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        for (byte b = 1; b < moveRange + 1; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                for (byte b3 = 0; b3 < 8; ++b3) {
                    if ((Math.abs(b2 - cursorRow2[0]) == b && b3 == cursorCol2[0]) || (Math.abs(b3 - cursorCol2[0]) == b && b2 == cursorRow2[0])) {
                        if (moveRange - b < 4) {
                            graphics.setClip(7 + b3 * 20 - 6, 1 + b2 * 20 - 6, moveHintImage.getWidth() / 4, moveHintImage.getHeight());
                            graphics.drawImage(moveHintImage, 7 + b3 * 20 - 6 - moveHintImage.getWidth() / 4 * (moveRange - b), 1 + 20 * b2 - 6, 20);
                        }
                    }
                }
            }
        }
    }

    private static void drawGrid(final Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(155, 155, 155);
        for (byte b = 0; b < 9; ++b) {
            graphics.drawLine(6 + b * 20, 0, 6 + b * 20, 160);
            graphics.drawLine(6, 0 + b * 20, 166, 0 + b * 20);
        }
    }

    private void drawCursorAndUnits(final Graphics graphics) {
        byte b = 0;
        if (season == 3) {
            b = 3;
        }
        else if (comboPending && state != 8) {
            if (phase == 4) {
                b = 5;
            }
            else {
                b = 3;
            }
        }
        else {
            b = 1;
        }
        graphics.setClip(7 + 20 * bumperCount, 1 + gopherCount * 20, 19, 19);
        graphics.drawImage(emptyCellImage, 7 + 20 * bumperCount - 19 * b, 1 + gopherCount * 20, 20);
        for (byte b2 = 0; b2 < comboCount2; ++b2) {
            if (cellMaskA[b2] != 0 && cellMaskB[b2] != 0) {
                graphics.setClip(7 + 20 * (cellMaskB[b2] - 1), 1 + (cellMaskA[b2] - 1) * 20, 19, 19);
                graphics.drawImage(emptyCellImage, 7 + 20 * (cellMaskB[b2] - 1) - 19 * b, 1 + 20 * (cellMaskA[b2] - 1), 20);
            }
        }
    }

    private void drawMarkers(final Graphics graphics) {
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                if (board[b][b2] == 2) {
                    graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                    graphics.drawImage(markerImage, 7 + b2 * 20, 1 + b * 20 + 6, 20);
                }
            }
        }
    }

    // Flat pieces use the even cell values.
    private void drawFlatPieces(final Graphics graphics) {
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                switch (board[b][b2]) {
                    case 10: {
                        graphics.drawImage(eggBudImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 12: {
                        graphics.drawImage(cornBudImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 14: {
                        graphics.drawImage(bishopImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 16: {
                        graphics.drawImage(onionBudImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 18: {
                        graphics.drawImage(cabbageBudImageAlt, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 20: {
                        graphics.drawImage(cabbageBudImageAlt, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 22: {
                        graphics.drawImage(kingImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 24: {
                        graphics.drawImage(castleImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    case 26: {
                        graphics.drawImage(flowerBudImage, 7 + b2 * 20, b * 20 + 1 + 5, 20);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    // Tall pieces use the odd cell values; cellKinds lifts them by 3 pixels per step.
    private void drawTallPieces(final Graphics graphics) {
        for (byte b = 0; b < 8; ++b) {
            for (byte b2 = 0; b2 < 8; ++b2) {
                graphics.setClip(7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3, cabbageBudImage.getWidth() / 4, 19 - bodyImage.getHeight() / 5);
                switch (board[b][b2]) {
                    default: {
                        continue;
                    }
                    case 11: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 6 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 4, 0);
                        continue;
                    }
                    case 13: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 5 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 2, 0);
                        continue;
                    }
                    case 15: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 2 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 0, 0);
                        continue;
                    }
                    case 17: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 4 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 2, 0);
                        continue;
                    }
                    case 19: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case 21: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case 23: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 3 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 3, 0);
                        continue;
                    }
                    case 25: {
                        graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                        graphics.drawImage(bonusImage, 7 + b2 * 20, 1 + b * 20, 20);
                        continue;
                    }
                    case 27: {
                        graphics.drawImage(cabbageBudImage, 7 + b2 * 20 + 2, b * 20 + 1 - cellKinds[b][b2] * 3 - 7 * cabbageBudImage.getHeight() / 8, 20);
                        graphics.setClip(7 + b2 * 20 + 3 + 1, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + b2 * 20 + 3 + 1, 1 + b * 20 + 19 - bodyImage.getHeight() / 5 - cellKinds[b][b2] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case 29: {
                        graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                        graphics.drawImage(gemImage, 7 + b2 * 20, 1 + b * 20, 20);
                        continue;
                    }
                    case 31: {
                        graphics.setClip(7 + b2 * 20 + 1, 1 + b * 20, 17, 19);
                        graphics.drawImage(frostImage, 7 + b2 * 20 + 1, 1 + b * 20, 20);
                        continue;
                    }
                    case 33: {
                        graphics.setClip(7 + b2 * 20 + 1, 1 + b * 20, 17, 19);
                        graphics.drawImage(bumperImage, 7 + b2 * 20 + 1, 1 + b * 20, 20);
                        continue;
                    }
                    case 35: {
                        graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                        graphics.drawImage(flagImage, 7 + b2 * 20, 1 + b * 20, 20);
                        continue;
                    }
                    case 37: {
                        graphics.setClip(7 + b2 * 20, 1 + b * 20, 19, 19);
                        graphics.drawImage(tillerImage, 7 + b2 * 20, 1 + b * 20 + 2, 20);
                        continue;
                    }
                }
            }
        }
    }

    private void drawMovingPiece(final Graphics graphics) {
        int height = 0;
        graphics.setClip(7 + bumperCount * 20 + 2 + animOffsetX, 1 + gopherCount * 20 + animOffsetY, 15, 15);
        switch (animType) {
            case 11: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 6 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 4;
                break;
            }
            case 13: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 5 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 2;
                break;
            }
            case 15: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 2 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 0;
                break;
            }
            case 17: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 4 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 2;
                break;
            }
            case 19: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 + gopherCount * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
            case 21: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
            case 23: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 3 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 3;
                break;
            }
            case 27: {
                graphics.drawImage(cabbageBudImage, 7 + bumperCount * 20 + 2 + animOffsetX - animStep * cabbageBudImage.getWidth() / 4, 1 - 7 * cabbageBudImage.getHeight() / 8 + gopherCount * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
        }
        final byte n = (byte)(comboCount2 % 3);
        final byte n2 = (byte)(comboCount2 % 2);
        if (animStep == 0 || animStep == 1) {
            graphics.setClip(7 + bumperCount * 20 + 3 + animOffsetX, 1 + gopherCount * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + bumperCount * 20 + 3 + animOffsetX - n * bodyImage.getWidth() / 7, 1 + gopherCount * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
        else if (animStep == 2) {
            graphics.setClip(7 + bumperCount * 20 + 5 + animOffsetX, 1 + gopherCount * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + bumperCount * 20 + 5 + animOffsetX - n2 * bodyImage.getWidth() / 7 - bodyImage.getWidth() / 7 * 5, 1 + gopherCount * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
        else if (animStep == 3) {
            graphics.setClip(7 + bumperCount * 20 + 1 + animOffsetX, 1 + gopherCount * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + bumperCount * 20 + 1 + animOffsetX - n2 * bodyImage.getWidth() / 7 - bodyImage.getWidth() / 7 * 3, 1 + gopherCount * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
    }

    private void drawCursor(final Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        if (season == 3 || (comboPending && state != 8)) {
            if (!cursorHeld) {
                graphics.drawImage(cursorAltImage, 6 + cursorCol * 20, 0 + cursorRow * 20, 20);
            }
            else {
                graphics.drawImage(cursorAltPressedImage, 6 + cursorCol * 20, 0 + cursorRow * 20, 20);
            }
        }
        else if (!cursorHeld) {
            graphics.drawImage(cursorImage, 6 + cursorCol * 20, 0 + cursorRow * 20, 20);
        }
        else {
            graphics.drawImage(cursorPressedImage, 6 + cursorCol * 20, 0 + cursorRow * 20, 20);
        }
    }

}
