import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {
    public boolean gameActive;
    // Gameplay tips shown to the player
    private static final String[] TIPS = {"Move four veggies together to remove them from the garden.",
            "Harvest veggies next to a rock to remove it from the garden.", "Crystals can transform into a veggie.",
            "FLOWER BONUS!\nFlowers are worth triple.\nHarvest one of each type of veggie to unlock flowers.",
            "The Bumper Crop power-up will harvest all veggies of one type.\nSurround the power-up with one type of veggie to activate it.",
            "The Gopher power-up will harvest 10 random veggies.\nSurround the power-up with one type of veggie to activate it.",
            "The Tiller power-up will harvest all veggies in the same row or column.\nSurround the power-up with one type of veggie to activate it.",
            "The Frost power-up will prevent veggies from growing.\nSurround the power-up with one type of veggie to activate it."};
    private boolean boardChanged = false;
    private boolean scoreChanged = false;
    private boolean levelChanged = false;
    private boolean seasonChanged = false;
    private boolean comboActive = false;
    private boolean matchPending = false;
    private boolean fallPending = false;
    private boolean growPending = false;
    private boolean harvestPending = false;
    private boolean rockPending = false;
    private boolean crystalPending = false;
    private boolean flowerUnlocked = false;
    private boolean bumperActive = false;
    private boolean gopherActive = false;
    private boolean tillerActive = false;
    private boolean frostActive = false;
    private boolean cursorMoved = false;
    private boolean selectionActive = false;
    private boolean redrawBoard = false;
    private boolean redrawHud = false;
    private boolean redrawCursor = false;
    private boolean redrawBackground = false;
    private boolean swapPending = false;
    private boolean swapBack = false;
    private boolean gameOverPending = false;
    private boolean seasonEnd = false;
    private boolean yearEnd = false;
    private boolean messageVisible = false;
    private boolean messageClosing = false;
    public boolean tipMatchShown = false;
    private boolean tipMatchPending = false;
    public boolean tipRockShown = false;
    private boolean tipRockPending = false;
    public boolean tipCrystalShown = false;
    private boolean tipCrystalPending = false;
    public boolean tipFlowerShown = false;
    private boolean tipFlowerPending = false;
    public boolean tipBumperShown = false;
    private boolean tipBumperPending = false;
    public boolean tipGopherShown = false;
    private boolean tipGopherPending = false;
    public boolean tipTillerShown = false;
    private boolean tipTillerPending = false;
    public boolean tipFrostShown = false;
    private boolean tipFrostPending = false;
    private boolean firstDraw = true;
    private boolean firstUpdate = true;
    private boolean hintVisible = false;
    private byte cursorX;
    private byte cursorY;
    private byte selectedX;
    private byte selectedY;
    private byte menuIndex;
    private byte menuChoice;
    private byte dialogIndex;
    private byte dialogPage;
    private byte tipIndex;
    public static int frameCount;
    private byte menuAnimFrame;
    private byte menuAnimTick;
    private byte blinkTimer;
    private int timer;
    private byte growTimer;
    private byte growStep;
    private byte fallStep;
    private byte fallTimer;
    private byte growDelay = 10;
    private byte fallDelay = 5;
    public byte year = 1;
    public byte season;
    private int targetScore;
    private int displayedScore;
    private byte chainLength;
    public int score;
    private int bonusScore;
    private byte comboCount;
    private byte harvestCount;
    private byte rockCount;
    private byte crystalCount;
    private int flowerScore;
    private byte bumperType;
    private byte gopherCount;
    private byte tillerRow;
    private byte tillerColumn;
    private byte frostTimer;
    private byte powerUpType;
    private int popupX;
    private int popupY;
    private byte popupTimer;
    private byte popupType;
    private int popupScore;
    private byte lastVeggieType = -1;
    private int messageX;
    private int messageY;
    private byte[][] board;
    private byte[][] nextBoard;
    private int[] columnOffsets;
    private byte[][] matchMarks;
    private byte[][] growStates;
    private byte[][] fallOffsets;
    private int[][] cellScores;
    private byte[][] visited;
    private byte[] harvestedTypes;
    private byte[] matchXs;
    private byte[] matchYs;
    private byte[] queueXs;
    private byte[] queueYs;
    private byte[] veggieCounts;
    private byte[] typeOrder;
    public static byte[] levelData;
    public static byte[] seasonData;
    private boolean[] typeHarvested;
    private Random random;
    public PathFinder pathFinder;
    private Vector textLines;
    private BitmapFont bitmapFont;
    private boolean dragging = false;
    private boolean dropPending = false;
    private boolean shakeActive = false;
    private boolean flashActive = false;
    private boolean sparkleActive = false;
    private boolean scorePopupActive = false;
    private boolean chainPopupActive = false;
    private boolean seasonPopupActive = false;
    private boolean yearPopupActive = false;
    private boolean levelUpActive = false;
    private boolean bonusActive = false;
    private boolean timeUp = false;
    private boolean noMovesLeft = false;
    private boolean restartPending = false;
    private boolean exitPending = false;
    private byte shakeTimer;
    private byte flashTimer;
    private int sparkleTimer;
    private byte sparkleFrame;
    private int scrollX;
    private int scrollY;
    private byte textPage;
    private byte textLineCount;
    private byte textTimer;
    private int textY;
    private byte arrowFrame;
    private byte cloudFrame;
    private byte sunFrame;
    private byte birdFrame;
    private byte birdX;
    private byte birdY;
    private byte[][] savedBoard;
    private static int highScore;
    private static byte longestChain;
    private byte bestYear;
    private byte bestSeason;
    private byte currentChain;
    private byte maxChain;
    public byte pauseState = 0;
    private Image boardImage;
    private Image tilesImage;
    private Image menuLogoImage;
    private Image menuBoxImage;
    private Image menuBackImage;
    public static byte soundMode;
    private boolean soundPlaying;
    private Image backgroundImage;
    private Image hudImage;
    private Image digitsImage;
    private Image smallDigitsImage;
    private Image rockImage;
    private Image crystalImage;
    private Image flowerImage;
    private Image bumperImage;
    private Image gopherImage;
    private Image tillerImage;
    private Image frostImage;
    private Image cursorImage;
    private Image selectionImage;
    private Image sparkleImage;
    private Image cloudImage;
    private Image sunImage;
    private Image birdImage;
    private Image arrowImage;
    private Image frameImage;
    private int shakeX;
    private int shakeY;
    private boolean imagesLoaded;
    private static int statsTime;
    private static int statsGames;
    private static int statsScore;
    private Image seasonImage;
    private byte seasonFrame;
    private Image yearImage;
    private boolean seasonShown = false;
    private boolean yearShown = false;
    private byte seasonTimer;
    private boolean showTitle = true;
    private boolean titleShown = false;
    private boolean keyHeld;
    private boolean keyRepeat;
    private boolean fastDrop = false;
    public static Font font;
    public int lineHeight;
    public static boolean needsRedraw;
    public int pressedKey;
    public int releasedKey;
    private Image gardenImage;
    private Image soilImage;
    private Image grassImage;
    private Image fenceImage;
    private Image veggiesImage;
    private Image veggieGlowImage;
    private Image flowerBloomImage;
    private Image rockCrackImage;
    private Image crystalGlowImage;
    private Image powerUpsImage;
    private Image explosionImage;
    private Image dustImage;
    private Image cursorFrameImage;
    private Image selectFrameImage;
    private Image menuTitleImage;
    private Image menuFlowerImage;
    private Image scoreLabelImage;
    private Image yearLabelImage;
    private Image chainLabelImage;
    private Image springImage;
    private Image summerImage;
    private Image autumnImage;
    private Image winterImage;
    private Image snowImage;
    private Image leavesImage;
    private Image rainImage;
    private Image sunRaysImage;
    private Image bumperIconImage;
    private Image gopherIconImage;
    private Image tillerIconImage;
    private Image frostIconImage;
    private Image gopherBodyImage;
    private Image tillerBodyImage;
    private Image frostOverlayImage;
    private Image popupImage;
    private Image popupArrowImage;
    private Image cabbageBodyImage;
    private Image tomatoBodyImage;
    private Image flowerBodyImage;
    private Image onionBodyImage;
    private Image cabbageHeadImage;
    private Image tipBoxImage;
    private Image tipArrowImage;
    private Image onionHeadImage;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image eggBodyImage;
    private Image flowerHeadImage;
    private Image cornBodyImage;
    private Image tomatoHeadImage;
    private Image eggHeadImage;
    private Image cornHeadImage;
    private Image numbersImage;
    private Image bonusImage;
    private Image comboImage;
    private Image pauseImage;
    private Image softKeysImage;
    private Image timerBarImage;
    private Image timerFillImage;
    private Image scoreBarImage;
    private Image iconsImage;
    private Image starImage;
    private Image skyCloudsImage;
    private Image skyImage;
    private Image hillsImage;
    private Image barnImage;
    private Image tractorImage;
    private Image scarecrowImage;
    private Image flockImage;
    private Image butterflyImage;
    private Image beeImage;
    private Image wormImage;
    private byte state = 0;
    private byte previousState = 0;

    public final byte getPauseState() {
        if (pauseState == 1) {
            redrawBoard = true;
            redrawHud = true;
            redrawCursor = true;
            redrawBackground = true;
            needsRedraw = true;
        }
        return pauseState;
    }

    public final void resume() {
        byte[] settings;
        soundMode = (settings = Storage.readSettings())[1];
        needsRedraw = true;
        redrawBoard = true;
        redrawHud = true;
        redrawCursor = true;
        redrawBackground = true;
        pauseState = 0;
        if (state == 14 && menuChoice == 1) {
            if (Storage.resumeData == null) {
                setState((byte) 13);
                return;
            }
            setState((byte) 15);
        }
    }

    public final void finishGame(byte reset) {
        if (reset == 1) {
            year = 1;
            season = 0;
            score = 0;
            saveRecord((byte) 2);
        }
        loadRecord((byte) 6);
        if (year > bestYear) {
            bestYear = year;
            bestSeason = season;
            saveRecord((byte) 6);
        } else if (year == bestYear && season > bestSeason) {
            bestYear = year;
            bestSeason = season;
            saveRecord((byte) 6);
        }
        saveRecord((byte) 5);
        resetGame();
        state = 0;
    }

    // Returns the stored counters and clears them
    public final int[] takeStats() {
        loadRecord((byte) 7);
        loadRecord((byte) 8);
        int games = statsGames;
        int scoreTotal = statsScore;
        int time = statsTime;
        statsGames = 0;
        statsTime = 0;
        statsScore = 0;
        saveRecord((byte) 7);
        saveRecord((byte) 8);
        return new int[]{games, scoreTotal, time};
    }

    public final String[] getOptionStrings() {
        return new String[]{"2", "3", "2", "DIFFICULTY: ", "SOUND: ", "EASY", "NORMAL", "HARD", "ON", "OFF"};
    }

    public final int[] drawMainMenu(Graphics graphics) {
        byte bob = (byte) (menuAnimFrame % 2);
        byte flowerFrame = (byte) (menuAnimFrame % 3);
        int sway = 0;
        if (menuAnimFrame % 4 == 0) {
            sway = 0;
        } else if (menuAnimFrame % 4 == 1) {
            sway = 1;
        } else if (menuAnimFrame % 4 == 2) {
            sway = 2;
        } else if (menuAnimFrame % 4 == 3) {
            sway = 1;
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(menuLogoImage, 0, 16, 0);
        for (byte row = 0; row < 5; row++) {
            for (byte col = 0; col < 8; col++) {
                if (row % 3 == 1 && col % 2 == 1) {
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                } else if (row % 3 == 2 && col % 2 == 0) {
                    if (++flowerFrame > 3) {
                        flowerFrame = 0;
                    }
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                } else if (row % 3 == 0 && col % 2 == 1) {
                    if (--flowerFrame < 0) {
                        flowerFrame = 3;
                    }
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                }
            }
        }
        graphics.setClip(0, menuLogoImage.getHeight() + 16, 176, 204);
        graphics.drawImage(menuBoxImage, 88, menuLogoImage.getHeight() + 16, 17);
        graphics.setClip(103 - bob, 153, tomatoHeadImage.getWidth(), tomatoHeadImage.getHeight());
        graphics.drawImage(tomatoHeadImage, 103 - bob, 153, 20);
        graphics.setClip(111, 153 + tomatoHeadImage.getHeight(), tomatoBodyImage.getWidth() / 2, tomatoBodyImage.getHeight());
        graphics.drawImage(tomatoBodyImage, 111 - bob * tomatoBodyImage.getWidth() / 2, 153 + tomatoHeadImage.getHeight() - 2, 20);
        graphics.setClip(0, 204 - menuBackImage.getHeight(), 176, menuBackImage.getHeight());
        graphics.drawImage(menuBackImage, 0, 204 - menuBackImage.getHeight(), 0);
        graphics.setClip(140, 154, cornHeadImage.getWidth() / 2, cornHeadImage.getHeight());
        graphics.drawImage(cornHeadImage, 140 - bob * cornHeadImage.getWidth() / 2, 154, 20);
        graphics.setClip(147, 154 + cornHeadImage.getHeight(), cornBodyImage.getWidth(), cornBodyImage.getHeight());
        graphics.drawImage(cornBodyImage, 147, 154 + cornHeadImage.getHeight() - 2, 20);
        graphics.setClip(137, 79 + bob, cabbageHeadImage.getWidth(), cabbageHeadImage.getHeight());
        graphics.drawImage(cabbageHeadImage, 137, 79 + bob, 20);
        graphics.setClip(146, 79 + cabbageHeadImage.getHeight(), cabbageBodyImage.getWidth() / 2, cabbageBodyImage.getHeight());
        graphics.drawImage(cabbageBodyImage, 146 - bob * cabbageBodyImage.getWidth() / 2, 79 + cabbageHeadImage.getHeight() - 2, 20);
        graphics.setClip(11 - sway, 124, onionHeadImage.getWidth() / 2, onionHeadImage.getHeight());
        graphics.drawImage(onionHeadImage, 11 - sway - bob * onionHeadImage.getWidth() / 2, 124, 20);
        graphics.setClip(18, 124 + onionHeadImage.getHeight(), onionBodyImage.getWidth() / 3, onionBodyImage.getHeight());
        graphics.drawImage(onionBodyImage, 18 - sway * onionBodyImage.getWidth() / 3, 124 + onionHeadImage.getHeight() - 2, 20);
        graphics.setClip(12, 80, eggHeadImage.getWidth() / 2, eggHeadImage.getHeight());
        graphics.drawImage(eggHeadImage, 12 - bob * eggHeadImage.getWidth() / 2, 80, 20);
        graphics.setClip(17, 80 + eggHeadImage.getHeight(), eggBodyImage.getWidth(), eggBodyImage.getHeight());
        graphics.drawImage(eggBodyImage, 17, 80 + eggHeadImage.getHeight() - 2, 20);
        return new int[]{56, 96};
    }

    public final int[] drawPopup(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(popupImage, 88, 80, 3);
        drawPopupText(graphics);
        return new int[]{54, 48};
    }

    public final void updateMenuAnimation() {
        if (menuAnimTick < 48) {
            menuAnimTick++;
            if (menuAnimTick % 5 == 1) {
                menuAnimFrame++;
                if (menuAnimFrame > 10) {
                    menuAnimFrame = 0;
                }
            }
        } else {
            menuAnimTick = 0;
        }
    }

    public final void loadMenuImages(boolean load) {
        try {
            if (load) {
                if (menuBackImage == null) {
                    menuBackImage = Image.createImage("/menuback-2.png");
                    menuBoxImage = Image.createImage("/Menu-box.png");
                    menuLogoImage = Image.createImage("/Menu-logo.png");
                    cornHeadImage = Image.createImage("/s_corn.png");
                    eggHeadImage = Image.createImage("/s_egg.png");
                    tomatoHeadImage = Image.createImage("/s_tomato.png");
                    eggBodyImage = Image.createImage("/egg_body.png");
                    cornBodyImage = Image.createImage("/corn_body.png");
                    tomatoBodyImage = Image.createImage("/tomato_body.png");
                    onionBodyImage = Image.createImage("/onion_body.png");
                    onionHeadImage = Image.createImage("/s_onion.png");
                    cabbageBodyImage = Image.createImage("/cabbage_body.png");
                    cabbageHeadImage = Image.createImage("/s_cabbage.png");
                    menuFlowerImage = Image.createImage("/Menu-flower.png");
                }
            } else {
                menuFlowerImage = null;
                cornHeadImage = null;
                eggHeadImage = null;
                tomatoHeadImage = null;
                eggBodyImage = null;
                cornBodyImage = null;
                tomatoBodyImage = null;
                onionBodyImage = null;
                onionHeadImage = null;
                cabbageBodyImage = null;
                cabbageHeadImage = null;
                menuBackImage = null;
                menuBoxImage = null;
                menuLogoImage = null;
                menuAnimFrame = 0;
                menuAnimTick = 0;
            }
        } catch (Exception e) {
            // loading errors are ignored
        }
    }

    public final String[] getRecordStrings() {
        loadRecord((byte) 3);
        loadRecord((byte) 4);
        loadRecord((byte) 6);
        String seasonName = null;
        if (bestSeason == 0) {
            seasonName = "Spring";
        } else if (bestSeason == 1) {
            seasonName = "Summer";
        } else if (bestSeason == 2) {
            seasonName = "Autumn";
        } else if (bestSeason == 3) {
            seasonName = "Winter";
        }
        return new String[]{new StringBuffer().append("High Score: ").append(highScore).toString(),
                new StringBuffer().append("Best Game: ").append(seasonName).append(" Year ").append(bestYear).toString(),
                new StringBuffer().append("Longest Chain: ").append(longestChain).toString()};
    }

    public final CustomScreen getCustomScreen() {
        return null;
    }

    public final void resetTips() {
        tipMatchShown = false;
        tipRockShown = false;
        tipCrystalShown = false;
        tipBumperShown = false;
        tipGopherShown = false;
        tipTillerShown = false;
        tipFrostShown = false;
        saveRecord((byte) 5);
    }

    public final void pause() {
        if (state != 1) {
            pauseState = 1;
            getPauseState();
        }
    }

    BoardGame() {}

    // Writes the default records when the store has just been created
    private static void initRecords() {
        if (Storage.storeStatus() == 1) {
            ByteArrayOutputStream gameBytes = new ByteArrayOutputStream();
            DataOutputStream gameOut = new DataOutputStream(gameBytes);
            ByteArrayOutputStream scoreBytes = new ByteArrayOutputStream();
            DataOutputStream scoreOut = new DataOutputStream(scoreBytes);
            ByteArrayOutputStream chainBytes = new ByteArrayOutputStream();
            DataOutputStream chainOut = new DataOutputStream(chainBytes);
            ByteArrayOutputStream tipBytes = new ByteArrayOutputStream();
            DataOutputStream tipOut = new DataOutputStream(tipBytes);
            ByteArrayOutputStream bestBytes = new ByteArrayOutputStream();
            DataOutputStream bestOut = new DataOutputStream(bestBytes);
            ByteArrayOutputStream counterBytes = new ByteArrayOutputStream();
            DataOutputStream counterOut = new DataOutputStream(counterBytes);
            ByteArrayOutputStream totalsBytes = new ByteArrayOutputStream();
            DataOutputStream totalsOut = new DataOutputStream(totalsBytes);
            try {
                gameOut.writeByte(1);
                gameOut.writeByte(0);
                gameOut.writeInt(0);
                Storage.addRecord(gameBytes.toByteArray(), 0, gameBytes.toByteArray().length);
                scoreOut.writeInt(0);
                Storage.addRecord(scoreBytes.toByteArray(), 0, scoreBytes.toByteArray().length);
                chainOut.writeByte(0);
                Storage.addRecord(chainBytes.toByteArray(), 0, chainBytes.toByteArray().length);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                Storage.addRecord(tipBytes.toByteArray(), 0, tipBytes.toByteArray().length);
                bestOut.writeByte(1);
                bestOut.writeByte(0);
                Storage.addRecord(bestBytes.toByteArray(), 0, bestBytes.toByteArray().length);
                counterOut.writeInt(0);
                Storage.addRecord(counterBytes.toByteArray(), 0, counterBytes.toByteArray().length);
                totalsOut.writeInt(0);
                totalsOut.writeInt(0);
                Storage.addRecord(totalsBytes.toByteArray(), 0, totalsBytes.toByteArray().length);
            } catch (Exception e) {
                // write errors are ignored
            }
        }
    }
}
