/*
 * Runs an 8x8 garden-matching game as a state machine driven by a host canvas: onKeyPress and
 * onKeyRelease record input, pollAction applies it through update() and then advances the current
 * state's animation through advanceState(), and render calls paint() whenever needsRedraw is set.
 * setState is the single switch point: it frees the images owned by the state being left and loads
 * or initialises what the new state needs. Cell codes in board describe what grows where; harvests
 * are searched on a snapshot (boardCopy), recorded per cell in chainSteps and harvestKinds, and
 * removed step by step in state 7. Progress, best results and dismissed hints persist through
 * saveSection and loadSection, one host record per numbered section.
 */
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

/**
 * One instance holds all game, image and persistence state; the same fields are reused across
 * states, so setState, releaseBoards and releaseImages decide what stays in memory at any time.
 */
public final class BoardGame {
    public boolean gameActive;
    // Gameplay tips shown to the player
    private static final String[] hintTexts = {"Move four veggies together to remove them from the garden.",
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
    private boolean redrawBackdrop = false;
    private boolean redrawHud = false;
    private boolean redrawCells = false;
    private boolean redrawGrid = false;
    private boolean swapPending = false;
    private boolean swapBack = false;
    private boolean gameOverPending = false;
    private boolean seasonEnd = false;
    private boolean yearEnd = false;
    private boolean messageVisible = false;
    private boolean messageClosing = false;
    /**
     * The eight *TipShown flags record which hints the player has dismissed; they are persisted in
     * record section 5, and checkTips only raises a hint request for a flag that is still false.
     */
    public boolean matchTipShown = false;
    private boolean tipMatchPending = false;
    public boolean rockTipShown = false;
    private boolean tipRockPending = false;
    public boolean crystalTipShown = false;
    private boolean tipCrystalPending = false;
    public boolean flowerTipShown = false;
    private boolean tipFlowerPending = false;
    public boolean bumperTipShown = false;
    private boolean tipBumperPending = false;
    public boolean gopherTipShown = false;
    private boolean tipGopherPending = false;
    public boolean tillerTipShown = false;
    private boolean tipTillerPending = false;
    public boolean frostTipShown = false;
    private boolean tipFrostPending = false;
    private boolean firstDraw = true;
    private boolean firstUpdate = true;
    private boolean hintVisible = false;
    private byte selectedX;
    private byte selectedY;
    private byte action;
    private byte dialogIndex;
    private byte dialogPage;
    private byte tipIndex;
    public static int frameCount;
    private byte animFrame;
    private byte animTick;
    private byte blinkTimer;
    private int timer;
    private byte growTimer;
    private byte growStep;
    private byte fallStep;
    private byte fallTimer;
    private byte growDelay = 10;
    private byte fallDelay = 5;
    /**
     * Year counter starting at 1; advanceSeason raises it each time the season wraps from winter
     * back to spring.
     */
    public byte level = 1;
    /**
     * Season index 0..3, spring to winter, as the name tables in getScoreLines and paint show;
     * season 3 switches crops, cursor and empty-cell tiles to their winter variants.
     */
    public byte season;
    private int targetScore;
    private int displayedScore;
    private byte chainLength;
    public int score;
    private int veggiesCollected;
    private byte harvestCount;
    private byte rockCount;
    private byte crystalCount;
    private int flowerScore;
    private byte bumperType;
    private byte startRow;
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
    /**
     * Live cell codes indexed [row][col]: 0 empty, 1 seed, 2 sprout, even 10..26 buds, odd 11..27
     * grown pieces (25 the crystal, 27 the flower), 29 rock, and 31, 33, 35, 37 the four
     * power-ups.
     */
    private byte[][] board;
    private byte[][] nextBoard;
    private int[] columnOffsets;
    private byte[][] matchMarks;
    private byte[][] growStates;
    private byte[][] fallOffsets;
    /**
     * Harvest marker per cell: for region pieces the value is growth depth plus 60 times the piece
     * index, so value % 60 is the clearing step (1 for the 2x2 core) and value / 60 is the piece;
     * 0 means not part of any harvest.
     */
    private int[][] chainSteps;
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
    /**
     * High score, shared by all instances and stored in record section 3.
     */
    private static int highScore;
    /**
     * Longest chain ever, stored in record section 4 and updated by endHarvest.
     */
    private static byte bestChain;
    /**
     * Best year reached and its season, loaded from record section 6 and compared in endGame.
     */
    private byte bestYear;
    private byte bestSeason;
    private byte currentChain;
    private byte maxChain;
    /**
     * 0 while playing, 1 while paused; pollAction skips all game logic when it is not 0.
     */
    public byte pauseState = 0;
    private Image boardImage;
    private Image tilesImage;
    private Image menuLogoImage;
    private Image menuBoxImage;
    private Image menuBackImage;
    /**
     * Sound option copied from the host's option choices on resume and at each season intro.
     */
    public static byte soundMode;
    private boolean soundPlaying;
    private Image backgroundImage;
    private Image hudImage;
    private Image digitsImage;
    private Image smallDigitsImage;
    private Image flowerImage;
    private Image bumperImage;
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
    /**
     * Rank points and token counters that accumulate across games in records 7 and 8 until
     * takeScores hands them to the host and zeroes them.
     */
    private static int rankPointsEarned;
    private static int tokensEarned;
    private static int bestYearScore;
    private Image seasonImage;
    private byte seasonFrame;
    private boolean seasonShown = false;
    private boolean yearShown = false;
    private byte seasonTimer;
    private boolean showTitle = true;
    private boolean titleShown = false;
    private boolean keyHeld;
    private boolean keyRepeat;
    private boolean fastDrop = false;
    /**
     * Small system font shared by all text drawing; set in initDefaults, which also stores its
     * height in fontHeight.
     */
    public static Font font;
    public int lineHeight;
    /**
     * Repaint request flag: set by state changes and animations, cleared by render after paint
     * runs.
     */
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
    private Image scorePanelImage;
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
    private Image crystalImage;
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
    /**
     * Current state number; paint and update switch on it, and setState is the only place that
     * changes it after construction.
     */
    private byte state = 0;
    /**
     * Copy of state published only after setState has finished setting up; it stays 0 while setup
     * runs, and paint uses it to decide whether the soft-key bar is drawn.
     */
    private byte readyState = 0;

    /**
     * Reports the pause value to the host; while paused (1) it also raises every layer flag so the
     * whole board is repainted when play resumes.
     */
    public final byte updateState() {
        if (pauseState == 1) {
            redrawBackdrop = true;
            redrawHud = true;
            redrawCells = true;
            redrawGrid = true;
            needsRedraw = true;
        }
        return pauseState;
    }

    /**
     * Called by the host when the pause menu closes: it rereads the sound option, forces a full
     * repaint and clears the pause.
     */
    public final void resume() {
        soundMode = MainCanvas.getOptionChoices()[1];
        needsRedraw = true;
        redrawBackdrop = true;
        redrawHud = true;
        redrawCells = true;
        redrawGrid = true;
        pauseState = 0;
        // Year results already accepted (action 1 reported): move on to the farm screen when the
        // host has no rank pages, otherwise to the rank pages (state 15).
        if (state == 14 && action == 1) {
            if (MainCanvas.rankPages == null) {
                setState((byte) 13);
                return;
            }
            setState((byte) 15);
        }
    }

    /**
     * Ends a session; reset 1 first wipes the saved game to year 1, spring, score 0, so the
     * continue prompt will not appear next time.
     */
    public final void endGame(byte reset) {
        if (reset == 1) {
            level = 1;
            season = 0;
            score = 0;
            saveSection((byte) 2);
        }
        // The stored best year and season are reloaded and replaced only by a later year, or the
        // same year with a later season; e.g. a stored (2, 1) is replaced by (2, 2) but not by (1,
        // 3).
        loadSection((byte) 6);
        if (level > bestYear) {
            bestYear = level;
            bestSeason = season;
            saveSection((byte) 6);
        } else if (level == bestYear && season > bestSeason) {
            bestYear = level;
            bestSeason = season;
            saveSection((byte) 6);
        }
        // Tip flags are saved, then board arrays and game images are dropped and the state returns
        // to 0, which startGarden treats as a fresh start.
        saveSection((byte) 5);
        releaseBoards();
        state = 0;
    }

    // Returns the stored counters and clears them
    public final int[] takeScores() {
        // Records 7 and 8 are read first so the returned values include earlier sessions; the
        // array order is tokens, best year score, rank points.
        loadSection((byte) 7);
        loadSection((byte) 8);
        int tokens = tokensEarned;
        int bestScore = bestYearScore;
        int rankPoints = rankPointsEarned;
        // The counters are zeroed and written back, so a second call returns zeros until play adds
        // more.
        tokensEarned = 0;
        rankPointsEarned = 0;
        bestYearScore = 0;
        saveSection((byte) 7);
        saveSection((byte) 8);
        return new int[]{tokens, bestScore, rankPoints};
    }

    public final String[] getMenuLabels() {
        return new String[]{"2", "3", "2", "DIFFICULTY: ", "SOUND: ", "EASY", "NORMAL", "HARD", "ON", "OFF"};
    }

    /**
     * Draws the animated main menu: logo, a field of three-frame flowers, the menu box and five
     * characters drawn as head plus body. bob alternates 0 and 1 and sway cycles 0, 1, 2, 1 over
     * animFrame; each picks a frame from a horizontal sprite strip by clipping to one frame and
     * shifting the image left. Returns the fixed pair {56, 96} to the host.
     */
    public final int[] paintMenu(Graphics graphics) {
        byte bob = (byte) (animFrame % 2);
        byte flowerFrame = (byte) (animFrame % 3);
        int sway = 0;
        // The four-step cycle 0, 1, 2, 1 makes the onion body swing back and forth instead of
        // jumping from the last frame to the first.
        if (animFrame % 4 == 0) {
            sway = 0;
        } else if (animFrame % 4 == 1) {
            sway = 1;
        } else if (animFrame % 4 == 2) {
            sway = 2;
        } else if (animFrame % 4 == 3) {
            sway = 1;
        }
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.drawImage(menuLogoImage, 0, 16, 0);
        // Flowers sit on a 5x8 lattice only where row and column parity fit one of three patterns;
        // the frame counter steps forward for row%3==2 cells and backward for row%3==0 cells so
        // neighbouring flowers are out of phase.
        for (byte row = 0; row < 5; row++) {
            for (byte col = 0; col < 8; col++) {
                if (row % 3 == 1 && col % 2 == 1) {
                    // Each flower cell is one strip frame wide and square (width/3 by width/3);
                    // columns are spaced three frames apart and rows two apart, starting 26 px
                    // below the logo.
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    // Shifting the strip left by flowerFrame frame widths exposes that frame
                    // inside the clip set just before.
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                } else if (row % 3 == 2 && col % 2 == 0) {
                    // flowerFrame is a byte, so the manual wrap keeps it in 0..2 both when
                    // stepping up here and when stepping down below.
                    if (++flowerFrame > 2) {
                        flowerFrame = 0;
                    }
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                } else if (row % 3 == 0 && col % 2 == 1) {
                    if (--flowerFrame < 0) {
                        flowerFrame = 2;
                    }
                    graphics.setClip(0 + col * menuFlowerImage.getWidth() / 3 * 3, menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2,
                            menuFlowerImage.getWidth() / 3, menuFlowerImage.getWidth() / 3);
                    graphics.drawImage(menuFlowerImage, 0 - flowerFrame * menuFlowerImage.getWidth() / 3 + col * menuFlowerImage.getWidth() / 3 * 3,
                            menuLogoImage.getHeight() + 26 + row * menuFlowerImage.getWidth() / 3 * 2, 0);
                }
            }
        }
        // From here on the clip starts below the logo, so the menu box and characters cannot
        // overdraw it.
        graphics.setClip(0, menuLogoImage.getHeight() + 16, WIDTH, HEIGHT);
        graphics.drawImage(menuBoxImage, 88, menuLogoImage.getHeight() + 16, Graphics.TOP | Graphics.HCENTER);
        // Each character is drawn as a head and a body; bodies are placed 2 px higher than the
        // head's bottom so the two parts overlap, and clip widths of one half or one third of a
        // strip select the frame.
        graphics.setClip(103 - bob, 153, tomatoHeadImage.getWidth(), tomatoHeadImage.getHeight());
        graphics.drawImage(tomatoHeadImage, 103 - bob, 153, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(111, 153 + tomatoHeadImage.getHeight(), tomatoBodyImage.getWidth() / 2, tomatoBodyImage.getHeight());
        graphics.drawImage(tomatoBodyImage, 111 - bob * tomatoBodyImage.getWidth() / 2, 153 + tomatoHeadImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, HEIGHT - menuBackImage.getHeight(), WIDTH, menuBackImage.getHeight());
        graphics.drawImage(menuBackImage, 0, HEIGHT - menuBackImage.getHeight(), 0);
        graphics.setClip(140, 154, cornHeadImage.getWidth() / 2, cornHeadImage.getHeight());
        graphics.drawImage(cornHeadImage, 140 - bob * cornHeadImage.getWidth() / 2, 154, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(147, 154 + cornHeadImage.getHeight(), cornBodyImage.getWidth(), cornBodyImage.getHeight());
        graphics.drawImage(cornBodyImage, 147, 154 + cornHeadImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(137, 79 + bob, cabbageHeadImage.getWidth(), cabbageHeadImage.getHeight());
        graphics.drawImage(cabbageHeadImage, 137, 79 + bob, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(146, 79 + cabbageHeadImage.getHeight(), cabbageBodyImage.getWidth() / 2, cabbageBodyImage.getHeight());
        graphics.drawImage(cabbageBodyImage, 146 - bob * cabbageBodyImage.getWidth() / 2, 79 + cabbageHeadImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(11 - sway, 124, onionHeadImage.getWidth() / 2, onionHeadImage.getHeight());
        graphics.drawImage(onionHeadImage, 11 - sway - bob * onionHeadImage.getWidth() / 2, 124, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(18, 124 + onionHeadImage.getHeight(), onionBodyImage.getWidth() / 3, onionBodyImage.getHeight());
        graphics.drawImage(onionBodyImage, 18 - sway * onionBodyImage.getWidth() / 3, 124 + onionHeadImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(12, 80, eggHeadImage.getWidth() / 2, eggHeadImage.getHeight());
        graphics.drawImage(eggHeadImage, 12 - bob * eggHeadImage.getWidth() / 2, 80, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(17, 80 + eggHeadImage.getHeight(), eggBodyImage.getWidth(), eggBodyImage.getHeight());
        graphics.drawImage(eggBodyImage, 17, 80 + eggHeadImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        return new int[]{56, 96};
    }

    /**
     * Pause overlay: draws the score panel centred at (88, 80) and returns the pair {54, 48} to
     * the host.
     */
    public final int[] paintTitle(Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.drawImage(scorePanelImage, 88, 80, Graphics.VCENTER | Graphics.HCENTER);
        drawPopupText(graphics);
        return new int[]{54, 48};
    }

    // MainCanvas draws the pause-menu labels itself at the offsets paintTitle returns
    private void drawPopupText(Graphics graphics) {
    }

    /**
     * Menu animation clock: animTick counts 1..48 and then resets to 0, and animFrame advances on
     * ticks 1, 6, 11, ... 46, wrapping after 10, so it takes the values 0..10.
     */
    public final void advanceAnimation() {
        if (animTick < 48) {
            animTick++;
            if (animTick % 5 == 1) {
                animFrame++;
                if (animFrame > 10) {
                    animFrame = 0;
                }
            }
        } else {
            animTick = 0;
        }
    }

    /**
     * Loads the menu images when load is true, or drops them and resets the menu clock when false.
     */
    public final void loadImages(boolean load) {
        try {
            if (load) {
                // menuBackImage is created first and serves as the loaded check, so a second call
                // with load true does no work.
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
                animFrame = 0;
                animTick = 0;
            }
        } catch (Exception e) {
            // loading errors are ignored
        }
    }

    /**
     * Loads high score, best chain and best year records and formats the three lines shown on the
     * host's score screen; bestSeason 0..3 maps to the season names.
     */
    public final String[] getScoreLines() {
        loadSection((byte) 3);
        loadSection((byte) 4);
        loadSection((byte) 6);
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
                new StringBuffer().append("Longest Chain: ").append(bestChain).toString()};
    }

    public final DataPacket getDepositPacket() {
        return null;
    }

    /**
     * Clears the tip flags listed here and writes record section 5, so those hints can be shown
     * again on later boards.
     */
    public final void reset() {
        matchTipShown = false;
        rockTipShown = false;
        crystalTipShown = false;
        bumperTipShown = false;
        gopherTipShown = false;
        tillerTipShown = false;
        frostTipShown = false;
        saveSection((byte) 5);
    }

    /**
     * Host-triggered pause; ignored during the season intro (state 1). updateState runs right away
     * to raise the repaint flags.
     */
    public final void pause() {
        if (state != 1) {
            pauseState = 1;
            updateState();
        }
    }

    BoardGame() {}

    // Writes the default records when the store has just been created
    private static void initRecords() {
        // A record count of 1 is taken as a freshly created store; seven records are then appended
        // in the order that loadSection and saveSection use for sections 2 to 8: game, high score,
        // chain, tips, best year, tokens and rank totals.
        if (MainCanvas.getRecordCount() == 1) {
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
                // Default game record: year 1, season 0, score 0, in the same byte, byte, int
                // layout as section 2.
                gameOut.writeByte(1);
                gameOut.writeByte(0);
                gameOut.writeInt(0);
                MainCanvas.appendRecord(gameBytes.toByteArray(), 0, gameBytes.toByteArray().length);
                scoreOut.writeInt(0);
                MainCanvas.appendRecord(scoreBytes.toByteArray(), 0, scoreBytes.toByteArray().length);
                chainOut.writeByte(0);
                MainCanvas.appendRecord(chainBytes.toByteArray(), 0, chainBytes.toByteArray().length);
                // Eight false booleans, one per hint, in the order of section 5.
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                tipOut.writeBoolean(false);
                MainCanvas.appendRecord(tipBytes.toByteArray(), 0, tipBytes.toByteArray().length);
                // Default best result: year 1, season 0, matching section 6.
                bestOut.writeByte(1);
                bestOut.writeByte(0);
                MainCanvas.appendRecord(bestBytes.toByteArray(), 0, bestBytes.toByteArray().length);
                counterOut.writeInt(0);
                MainCanvas.appendRecord(counterBytes.toByteArray(), 0, counterBytes.toByteArray().length);
                // Two ints in section 8 order: rank points, then best year score.
                totalsOut.writeInt(0);
                totalsOut.writeInt(0);
                MainCanvas.appendRecord(totalsBytes.toByteArray(), 0, totalsBytes.toByteArray().length);
            } catch (Exception e) {
                // write errors are ignored
            }
        }
    }
    /**
     * Set by render for the duration of a paint; pollAction returns early while it is true, so
     * game logic does not change arrays that paint is reading.
     */
    public boolean painting;

    /**
     * Raised at the end of a chain in state 7 so paint draws the score popups once and clears it.
     */
    private boolean popupsPending;
    private boolean flowersUnlocked;
    /**
     * Veggie types harvested this season, set by markCollected toward the flower unlock and
     * cleared at each season intro.
     */
    private boolean eggCollected;
    private boolean tomatoCollected;
    private boolean cornCollected;
    private boolean onionCollected;
    private boolean cabbageCollected;
    private boolean snowballCollected;
    private boolean treeCollected;
    private boolean resultLine3Shown;
    /**
     * True once placeBonusItems has placed a power-up; it blocks placing another until state 8 has
     * run one.
     */
    private boolean powerUpOnBoard;
    /**
     * Which power-up effect is active: set by handleBonusEvent on entering state 8; frost stays
     * set after its animation and is cleared by state 6 after five moves.
     */
    private boolean frostRunning;
    private boolean bumperRunning;
    private boolean gopherRunning;
    private boolean tillerRunning;
    /**
     * True after the player picks up a grown piece; while it holds, cursor moves trigger path
     * searches and fire starts the move.
     */
    private boolean cursorHeld;
    /**
     * Hint requests raised by checkTips; state 10 shows the first one in priority order and clears
     * only that one, so several requests are shown one after another.
     */
    private boolean showMatchTip;
    private boolean showCrystalTip;
    private boolean showRockTip;
    private boolean showFlowerTip;
    private boolean showBumperTip;
    private boolean showGopherTip;
    private boolean showTillerTip;
    private boolean showFrostTip;
    private boolean touchActive;
    /**
     * Number of cells in the current path held in pathRows and pathCols; stepPath counts it down
     * while the moved piece travels.
     */
    public static int pathSteps;
    private byte stateTick;
    /**
     * Calls counted by placeBonusItems toward the next power-up placement.
     */
    private byte bonusCountdown;
    /**
     * Moves made while frost is active; frost ends when it reaches 5.
     */
    private byte frostTurns;
    /**
     * Moves made this season; it selects the seed yield in calcSeedCount and the crop mix in
     * pickCropType.
     */
    private int moveCount;
    /**
     * Seeds planned for the current growth, set by calcSeedCount and decremented by tickGrowth as
     * seeds sprout.
     */
    private byte seedCount;
    /**
     * Number of rocks placed on a new board, from updateScatterCount.
     */
    private byte scatterCount;
    /**
     * Power-up code chosen for this season by pickBonusItem: 31 frost, 33 bumper, 35 gopher or 37
     * tiller.
     */
    private byte bonusItem;
    /**
     * Longest chain this season (extra cells plus one), shown on the season results.
     */
    private byte longestChain;
    /**
     * Points earned this season only; score keeps the running total for the year.
     */
    private int seasonScore;
    /**
     * Cursor cell; cursor moves in update wrap around at both edges of the 8x8 board.
     */
    private byte cursorCol;
    private byte cursorRow;
    /**
     * Start cell of the held piece and goal of the path search; the goal equals the start when the
     * cursor is on an occupied cell.
     */
    private byte startCol;
    private byte goalCol;
    private byte goalRow;

    /**
     * Hint scroll direction: -1 none, 0 up, 1 down; onKeyRelease resets it so scrolling only
     * continues while a key is held.
     */
    private byte scrollDirection = -1;
    /**
     * Vertical offset of the hint content, 0 at the top and negative when scrolled down.
     */
    private int scrollOffset;
    private int scrollBarY;
    /**
     * Per-cell lift countdown; drawTallPieces raises a piece 3 px per unit, and states 2, 6 and 7
     * decrement it each tick until it reaches 0.
     */
    private byte[][] cellLift;
    /**
     * Scratch marks for the region search: 0 free, positive growth depth for the region being
     * built, -1 for cells claimed by an earlier region in the same pass.
     */
    private byte[][] cellStates;
    /**
     * Snapshot of board taken when a harvest starts; match searches zero the cells they consume,
     * so each cell joins at most one piece.
     */
    private byte[][] boardCopy;
    /**
     * Type each harvested cell counts as; crystal cells take the piece's type here.
     */
    private byte[][] harvestKinds;
    /**
     * Region candidates of the current search pass: type, top-left corner and count of cells
     * beyond the 2x2 core, indexed by regionCount.
     */
    private byte[] regionTypes;
    private byte[] regionChainedCounts;
    /**
     * Cells added to each committed piece beyond its four base cells, indexed by piece; endHarvest
     * reads and clears it.
     */
    private byte[] chainedCounts;
    private byte[] regionRows;
    private byte[] regionCols;
    /**
     * Anchor cell of each committed piece: top-left of the 2x2 core for regions, the power-up cell
     * itself for power-up pieces.
     */
    private byte[] pieceRows;
    private byte[] pieceCols;
    /**
     * Path cells as 1-based row and column, with 0 marking an unused entry; drawSelectionAndPath
     * subtracts 1 before drawing.
     */
    public static byte[] pathRows;
    public static byte[] pathCols;
    /**
     * One slot per initial growth turn; a true slot makes that turn sprout one extra seed.
     */
    private boolean[] extraSproutTurns;
    public PathFinder pathFinder;
    private Vector hintLines;
    private BitmapFont keyFont;

    /**
     * Undo snapshot written by backupState just before each move and restored by restoreState.
     */
    private boolean savedPopupsPending;
    private boolean savedFlowersUnlocked;
    private boolean savedEggCollected;
    private boolean savedTomatoCollected;
    private boolean savedCornCollected;
    private boolean savedOnionCollected;
    private boolean savedCabbageCollected;
    private boolean savedSnowballCollected;
    private boolean savedTreeCollected;
    private boolean savedResultLine3Shown;
    private boolean savedPowerUpOnBoard;
    private boolean savedFrostRunning;
    private boolean savedBumperRunning;
    private boolean savedGopherRunning;
    private boolean savedTillerRunning;
    private byte savedBonusCountdown;
    private byte savedFrostTurns;
    private int savedMoveCount;
    private byte savedSeedCount;
    private int savedScore;
    private int savedVeggiesCollected;
    private byte savedScatterCount;
    private byte savedBonusItem;
    private byte savedLongestChain;
    private int savedSeasonScore;
    private byte savedCursorCol;
    private byte savedCursorRow;
    private byte savedStartCol;
    private byte savedStartRow;
    private byte savedGoalCol;
    private byte savedGoalRow;
    private byte[][] savedBoardCells;

    private Image grownVeggiesImage;
    private boolean flowerSoundPlayed;
    private boolean firstRun = true;
    private boolean keyDown;
    public int fontHeight;
    public int keyAction;
    public int keyCode;
    /* Images */
    private Image emptyCellImage;
    private Image sproutImage;
    private Image cabbageBudImage;
    private Image onionBudImage;
    private Image eggBudImage;
    private Image tomatoBudImage;
    private Image flowerBudImage;
    private Image snowballBudImage;
    private Image cornBudImage;
    private Image crystalBudImage;
    private Image comboRectImage;
    private Image crystalComboImage;
    private Image gameBackImage;
    private Image bonusProgressImage;
    private Image fBonusImage;
    private Image yearImage;
    private Image digitImage;
    private Image springFooterIcon;
    private Image summerFooterIcon;
    private Image autumnFooterIcon;
    private Image winterFooterIcon;
    private Image gopherImage;
    private Image powerUpRectImage;
    private Image rockImage;
    private Image cursorAltImage;
    private Image cursorAltPressedImage;
    private Image bodyImage;
    private Image cursorPressedImage;
    private Image comboTextImage;
    private Image clearImage;

    /**
     * Writes one section to the record with the same number using DataOutputStream; it writes
     * nothing until the store holds more than one record, i.e. until initRecords has run, and
     * swallows write errors.
     */
    private void saveSection(byte section) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(buffer);

        try {
            if (MainCanvas.getRecordCount() > 0x1) {
                try {
                    // Each branch's field order must match the matching branch in loadSection,
                    // since records are read back field by field without tags.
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
                        //  0: byte bestChain;

                        dataOut.writeByte(bestChain);
                        MainCanvas.replaceRecord(0x4, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x5) {
                        //  0: boolean matchTipShown;
                        //  1: boolean crystalTipShown;
                        //  2: boolean rockTipShown;
                        //  3: boolean flowerTipShown;
                        //  4: boolean bumperTipShown;
                        //  5: boolean gopherTipShown;
                        //  6: boolean tillerTipShown;
                        //  7: boolean frostTipShown;

                        dataOut.writeBoolean(matchTipShown);
                        dataOut.writeBoolean(crystalTipShown);
                        dataOut.writeBoolean(rockTipShown);
                        dataOut.writeBoolean(flowerTipShown);
                        dataOut.writeBoolean(bumperTipShown);
                        dataOut.writeBoolean(gopherTipShown);
                        dataOut.writeBoolean(tillerTipShown);
                        dataOut.writeBoolean(frostTipShown);
                        MainCanvas.replaceRecord(0x5, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x6) {
                        //  0: byte level;
                        //  1: byte season;

                        dataOut.writeByte(level);
                        dataOut.writeByte(season);
                        MainCanvas.replaceRecord(0x6, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x7) {
                        //  0: int tokensEarned;

                        dataOut.writeInt(tokensEarned);
                        MainCanvas.replaceRecord(0x7, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    } else if (section == 0x8) {
                        //  0: int rankPointsEarned;
                        //  1: int bestYearScore;

                        dataOut.writeInt(rankPointsEarned);
                        dataOut.writeInt(bestYearScore);
                        MainCanvas.replaceRecord(0x8, buffer.toByteArray(), 0x0, buffer.toByteArray().length);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads one section back from the record with the same number into the fields listed in each
     * branch.
     */
    private void loadSection(byte section) {
        try {
            // When the store holds no more than the initial record, defaults are written by
            // initRecords and the read is retried.
            if (MainCanvas.getRecordCount() > 0x1) {
                ByteArrayInputStream input = new ByteArrayInputStream(MainCanvas.readRecord(section));
                DataInputStream dataIn = new DataInputStream(input);

                if (section == 0x2) {
                    level = dataIn.readByte();
                    season = dataIn.readByte();
                    score = dataIn.readInt();
                } else if (section == 0x3) {
                    highScore = dataIn.readInt();
                } else if (section == 0x4) {
                    bestChain = dataIn.readByte();
                } else if (section == 0x5) {
                    matchTipShown = dataIn.readBoolean();
                    crystalTipShown = dataIn.readBoolean();
                    rockTipShown = dataIn.readBoolean();
                    flowerTipShown = dataIn.readBoolean();
                    bumperTipShown = dataIn.readBoolean();
                    gopherTipShown = dataIn.readBoolean();
                    tillerTipShown = dataIn.readBoolean();
                    frostTipShown = dataIn.readBoolean();
                } else if (section == 0x6) {
                    bestYear = dataIn.readByte();
                    bestSeason = dataIn.readByte();
                } else if (section == 0x7) {
                    tokensEarned = dataIn.readInt();
                } else if (section == 0x8) {
                    rankPointsEarned = dataIn.readInt();
                    bestYearScore = dataIn.readInt();
                }
            } else {
                initRecords();
                loadSection(section);
            }
        } catch (Exception e) {
            // A failed read (for example a record shorter than the section needs) rewrites
            // defaults and then saves the current in-memory values over that section.
            initRecords();
            saveSection(section);
        }
    }

    /**
     * Entry point from the host for starting or resuming play.
     */
    public final void startGarden() {
        loadGardenImages();
        // First call since construction: write default records, reset fields and show the key map
        // (state 12); any key there calls startGarden again and takes the branch below.
        if (firstRun) {
            initRecords();
            initDefaults();
            firstRun = false;
            setState((byte)12);
            return;
        }

        try {
            // Fresh start: allocate boards, load tip flags and the saved game, then choose between
            // the continue prompt and a new season intro.
            if (state == 0 || state == 12) {
                allocBoards();
                initDefaults();
                loadSection((byte)5);
                loadSection((byte)2);

                // A saved game is recognised by a nonzero score. Section 2 is saved in state 3
                // before advanceSeason runs, so the stored season is the one just finished and is
                // advanced here.
                if (score != 0) {
                    advanceSeason();
                    setState((byte)11);
                } else {
                    setState((byte)1);
                }
            } else if (state == 14) {
                // Returning while the year results were on screen skips straight to the farm
                // screen.
                setState((byte)13);
            }

            needsRedraw = true;
            pauseState = 0;
            painting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the host once per tick. Returns 0, or 1 when a signed-in player has accepted the
     * year results; it does nothing while painting or paused and swallows exceptions.
     */
    public final int pollAction() {
        try {
            action = 0;

            if (painting || pauseState != 0) {
                return action;
            }
            // keyAction -1 means no pending key; it is reset after update so each press is applied
            // once.
            if (keyAction != -1) {
                update();
                keyAction = -1;
            }
            // Animation runs after input, so a state switched by update gets its first tick in the
            // same call.
            advanceState();
        } catch (Exception e) {
        }
        return action;
    }

    /**
     * Paints only when needsRedraw is set; within paint the layer flags decide how much of the
     * board is redrawn, so unchanged layers are skipped.
     */
    public final void render(Graphics graphics) {
        try {
            painting = true;

            // The clip and font are reset before each paint because the draw helpers leave narrow
            // clips behind.
            if (needsRedraw) {
                graphics.setClip(0, 0, WIDTH, HEIGHT);
                graphics.setFont(font);
                paint(graphics);
                needsRedraw = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            painting = false;
        }
    }

    /**
     * Stores the translated action and the raw key code for the next pollAction; the raw code is
     * kept because update also accepts the numeric keys 2, 4, 5, 6 and 8 (codes 50, 52, 53, 54 and
     * 56).
     */
    public final void onKeyPress(int keyCode, int keyType) {
        try {
            keyAction = keyToAction(keyCode, keyType);
            this.keyCode = keyCode;
            keyDown = true;
        } catch (RuntimeException e) {
        }
    }

    /**
     * Clears all held-key state; in state 4 it also restarts the stateTick hold counter used for
     * key repeat.
     */
    public final void onKeyRelease() {
        if (state == 0x4) {
            stateTick = 0;
        }
        scrollDirection = -1;
        keyDown = false;
        touchActive = false;
        keyAction = -1;
    }

    /**
     * Maps keys to internal actions: codes 21/-21 give 1 (undo) and 22/-22 give 2 (menu or
     * confirm); otherwise type follows the MIDP Canvas game-action values UP 1 → 3, LEFT 2 → 5,
     * RIGHT 5 → 6, DOWN 6 → 4, FIRE 8 → 7, and anything else gives 0.
     */
    private static byte keyToAction(int keyCode, int type) {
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

    /**
     * Allocates the board arrays and helpers once, using board as the marker; releaseBoards nulls
     * them, so the next call rebuilds them.
     */
    private void allocBoards() {
        if (board == null) {
            cellLift = new byte[8][8];
            board = new byte[8][8];
            cellStates = new byte[8][8];
            boardCopy = new byte[8][8];
            chainSteps = new int[8][8];
            harvestKinds = new byte[8][8];
            // Region tables hold 16 entries, enough for one candidate per 2x2 position only when
            // regions do not overlap; per-piece counts hold 64, one per cell.
            regionTypes = new byte[16];
            regionChainedCounts = new byte[64];
            chainedCounts = new byte[64];
            regionRows = new byte[16];
            regionCols = new byte[16];
            pieceRows = new byte[16];
            pieceCols = new byte[16];
            // Path arrays hold 25 entries, the path length PathFinder can report.
            pathRows = new byte[25];
            pathCols = new byte[25];
            savedBoardCells = new byte[8][8];
            extraSproutTurns = new boolean[5];
            random = new Random();
            // Path finder sized to the 8x8 board; update points its grid at board before each
            // search.
            pathFinder = new PathFinder(8, 8);
            keyFont = new BitmapFont("keyFont", "keyFont");
            keyFont.letterSpacing = -1;
        }
    }

    /**
     * Drops the game images, board arrays and helpers and asks for garbage collection; allocBoards
     * and loadGardenImages must run before the next game.
     */
    private void releaseBoards() {
        emptyCellImage = null;
        sproutImage = null;
        cabbageBudImage = null;
        onionBudImage = null;
        eggBudImage = null;
        tomatoBudImage = null;
        flowerBudImage = null;
        snowballBudImage = null;
        cornBudImage = null;
        crystalBudImage = null;
        crystalImage = null;
        grownVeggiesImage = null;
        cursorImage = null;
        cursorPressedImage = null;
        cursorAltImage = null;
        cursorAltPressedImage = null;
        comboRectImage = null;
        crystalComboImage = null;
        gameBackImage = null;
        bonusProgressImage = null;
        fBonusImage = null;
        bodyImage = null;
        yearImage = null;
        digitImage = null;
        springFooterIcon = null;
        summerFooterIcon = null;
        autumnFooterIcon = null;
        winterFooterIcon = null;
        scorePanelImage = null;
        comboTextImage = null;
        rockImage = null;
        tillerImage = null;
        frostImage = null;
        bumperImage = null;
        gopherImage = null;
        powerUpRectImage = null;
        clearImage = null;
        board = null;
        cellStates = null;
        boardCopy = null;
        chainSteps = null;
        harvestKinds = null;
        regionTypes = null;
        regionChainedCounts = null;
        chainedCounts = null;
        regionRows = null;
        regionCols = null;
        pieceRows = null;
        pieceCols = null;
        pathRows = null;
        pathCols = null;
        savedBoardCells = null;
        random = null;
        pathFinder = null;
        keyFont = null;
        extraSproutTurns = null;
        System.gc();
    }

    /**
     * Resets font metrics, pending key, year, season, score and all tip flags; callers load saved
     * sections afterwards to override these defaults.
     */
    private void initDefaults() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        keyAction = -1;
        keyCode = 0;
        season = 0;
        level = 1;
        score = 0;
        matchTipShown = false;
        crystalTipShown = false;
        rockTipShown = false;
        flowerTipShown = false;
        bumperTipShown = false;
        gopherTipShown = false;
        tillerTipShown = false;
        frostTipShown = false;
    }

    /**
     * Scans the board for hint triggers whose hint has not been dismissed: flower bud 26, crystal
     * bud 24, rock 29 and the power-ups 31, 33, 35 and 37; the match hint is requested whenever it
     * is still undismissed.
     */
    private void checkTips() {
        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                // Plays the flower sound the first time a flower bud is seen; state 1 clears
                // flowerSoundPlayed, so this happens at most once per season.
                if (!flowerSoundPlayed) {
                    if (board[row][col] == 0x1a) {
                        MainCanvas.musicPlayer.play(0x6);
                        flowerSoundPlayed = true;
                    }
                }

                if (!matchTipShown) {
                    showMatchTip = true;
                }

                if (!crystalTipShown) {
                    if (board[row][col] == 0x18) {
                        showCrystalTip = true;
                    }
                }

                if (!rockTipShown) {
                    if (board[row][col] == 0x1d) {
                        showRockTip = true;
                    }
                }

                if (!flowerTipShown) {
                    if (board[row][col] == 0x1a) {
                        showFlowerTip = true;
                    }
                }

                if (!bumperTipShown) {
                    if (board[row][col] == 0x21) {
                        showBumperTip = true;
                    }
                }

                if (!gopherTipShown) {
                    if (board[row][col] == 0x23) {
                        showGopherTip = true;
                    }
                }

                if (!tillerTipShown) {
                    if (board[row][col] == 0x25) {
                        showTillerTip = true;
                    }
                }

                if (!frostTipShown) {
                    if (board[row][col] == 0x1f) {
                        showFrostTip = true;
                    }
                }
            }
        }

        // Any pending request opens the hint screen with its content scrolled to the top.
        if (showTillerTip || showFrostTip || showGopherTip || showBumperTip || showFlowerTip || showRockTip || showCrystalTip || showMatchTip) {
            scrollOffset = 0;
            setState((byte)0xa);
        }
    }

    /**
     * Moves the hint content by one font line per tick in scrollDirection. Content height is
     * lines*fontHeight+76, since text starts at y 76, and the view is 110 px high.
     */
    private void scrollList() {
        if (scrollDirection == 0x0) {
            scrollOffset += fontHeight;

            if (scrollOffset > 0) {
                scrollOffset = 0;
            }

            scrollBarY = -76 * scrollOffset / (hintLines.size() * fontHeight + 76);
        } else if (scrollDirection == 0x1) {
            // Scrolling down is limited to the overflow: e.g. 5 lines of 12 px give 136, so the
            // offset stops at -26 and scrollBarY becomes 110*26/136 = 21.
            if (hintLines.size() * fontHeight + 76 - 110 > 0) {
                scrollOffset -= fontHeight;

                if (scrollOffset < -(hintLines.size() * fontHeight + 76 - 110)) {
                    scrollOffset = -(hintLines.size() * fontHeight + 76 - 110);
                }
            }

            scrollBarY = -110 * scrollOffset / (hintLines.size() * fontHeight + 76);
        }
    }

    /**
     * Draws on the 95x110 hint canvas a black bar of the given height at x 89, offset by
     * scrollBarY, plus the up and down arrows at y 3 and y 102.
     */
    private void drawScrollBar(Graphics graphics, int height) {
        graphics.setClip(0, 0, 95, 110);
        graphics.setColor(0);
        graphics.fillRect(89, scrollBarY + 10, 3, height);

        // arrowImage has four frames: up idle 0, up active 1, down idle 2, down active 3; the
        // active frame marks the direction being scrolled.
        if (scrollDirection == 0x0) {
            graphics.setClip(88, 3, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4, 3, 0);
        } else {
            graphics.setClip(88, 3, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88, 3, 0);
        }

        if (scrollDirection == 0x1) {
            graphics.setClip(88, 102, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4 * 3, 102, 0);
        } else {
            graphics.setClip(88, 102, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 88 - arrowImage.getWidth() / 4 * 2, 102, 0);
        }
    }

    /**
     * Snapshot for undo, taken just before a move starts; board cells are copied one by one so
     * later changes to board do not alter it.
     */
    private void backupState() {
        savedPopupsPending = popupsPending;
        savedFlowersUnlocked = flowersUnlocked;
        savedEggCollected = eggCollected;
        savedTomatoCollected = tomatoCollected;
        savedCornCollected = cornCollected;
        savedOnionCollected = onionCollected;
        savedCabbageCollected = cabbageCollected;
        savedSnowballCollected = snowballCollected;
        savedTreeCollected = treeCollected;
        savedResultLine3Shown = resultLine3Shown;
        savedPowerUpOnBoard = powerUpOnBoard;
        savedFrostRunning = frostRunning;
        savedBumperRunning = bumperRunning;
        savedGopherRunning = gopherRunning;
        savedTillerRunning = tillerRunning;
        savedBonusCountdown = bonusCountdown;
        savedFrostTurns = frostTurns;
        savedMoveCount = moveCount;
        savedSeedCount = seedCount;
        savedScore = score;
        savedVeggiesCollected = veggiesCollected;
        savedScatterCount = scatterCount;
        savedBonusItem = bonusItem;
        savedLongestChain = longestChain;
        savedSeasonScore = seasonScore;
        savedCursorCol = cursorCol;
        savedCursorRow = cursorRow;
        savedStartCol = startCol;
        savedStartRow = startRow;
        savedGoalCol = goalCol;
        savedGoalRow = goalRow;

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                savedBoardCells[row][col] = board[row][col];
            }
        }
    }

    /**
     * Undo: copies the snapshot back, including score, counters, collected types and the cell
     * contents.
     */
    private void restoreState() {
        popupsPending = savedPopupsPending;
        flowersUnlocked = savedFlowersUnlocked;
        eggCollected = savedEggCollected;
        tomatoCollected = savedTomatoCollected;
        cornCollected = savedCornCollected;
        onionCollected = savedOnionCollected;
        cabbageCollected = savedCabbageCollected;
        snowballCollected = savedSnowballCollected;
        treeCollected = savedTreeCollected;
        resultLine3Shown = savedResultLine3Shown;
        powerUpOnBoard = savedPowerUpOnBoard;
        frostRunning = savedFrostRunning;
        bumperRunning = savedBumperRunning;
        gopherRunning = savedGopherRunning;
        tillerRunning = savedTillerRunning;
        bonusCountdown = savedBonusCountdown;
        frostTurns = savedFrostTurns;
        moveCount = savedMoveCount;
        seedCount = savedSeedCount;
        score = savedScore;
        veggiesCollected = savedVeggiesCollected;
        scatterCount = savedScatterCount;
        bonusItem = savedBonusItem;
        longestChain = savedLongestChain;
        seasonScore = savedSeasonScore;
        cursorCol = savedCursorCol;
        cursorRow = savedCursorRow;
        startCol = savedStartCol;
        startRow = savedStartRow;
        goalCol = savedGoalCol;
        goalRow = savedGoalRow;

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                board[row][col] = savedBoardCells[row][col];
            }
        }
    }

    /**
     * Board images for play; emptyCellImage is loaded first and serves as the loaded check, and an
     * IOException skips the rest.
     */
    private void loadGardenImages() {
        try {
            if (emptyCellImage == null) {
                emptyCellImage = Image.createImage("/GardenTile.png");
                sproutImage = Image.createImage("/Sprout.png");
                cabbageBudImage = Image.createImage("/cabbage_bud.png");
                onionBudImage = Image.createImage("/onion_bud.png");
                eggBudImage = Image.createImage("/egg_bud.png");
                tomatoBudImage = Image.createImage("/tomato_bud.png");
                flowerBudImage = Image.createImage("/flower_bud.png");
                snowballBudImage = Image.createImage("/snowball_bud.png");
                cornBudImage = Image.createImage("/corn_bud.png");
                crystalBudImage = Image.createImage("/Cryst_bud.png");
                crystalImage = Image.createImage("/Cryst.png");
                grownVeggiesImage = Image.createImage("/all-veggie.png");
                cursorImage = Image.createImage("/select.png");
                cursorPressedImage = Image.createImage("/selectHi.png");
                cursorAltImage = Image.createImage("/select-winter.png");
                cursorAltPressedImage = Image.createImage("/selectHi-winter.png");
                comboRectImage = Image.createImage("/comboRect.png");
                crystalComboImage = Image.createImage("/Crystal-combo.png");
                gameBackImage = Image.createImage("/GameBack.png");
                bonusProgressImage = Image.createImage("/bonus.png");
                fBonusImage = Image.createImage("/fBonus.png");
                bodyImage = Image.createImage("/body.png");
                yearImage = Image.createImage("/year.png");
                digitImage = Image.createImage("/yearnumber.png");
                springFooterIcon = Image.createImage("/spring.png");
                summerFooterIcon = Image.createImage("/summer.png");
                autumnFooterIcon = Image.createImage("/autumn.png");
                winterFooterIcon = Image.createImage("/winter.png");
                scorePanelImage = Image.createImage("/scorepanel.png");
                comboTextImage = Image.createImage("/combotext.png");
                rockImage = Image.createImage("/rock.png");
                tillerImage = Image.createImage("/tiller.png");
                frostImage = Image.createImage("/frost.png");
                bumperImage = Image.createImage("/bumper.png");
                gopherImage = Image.createImage("/gopher.png");
                powerUpRectImage = Image.createImage("/pcombo_rect.png");
                clearImage = Image.createImage("/rock_combo.png");
            }
        } catch (IOException e) {
        }
    }

    /**
     * Draws the soft-key bar at y 194 with keyFont: only an OK label on the right in states 3, 9,
     * 10 and 14 and while paused, otherwise the undo label on the left and MENU on the right.
     */
    private void drawSoftKeys(Graphics graphics) {
        String rightText = null;
        String leftText = null;

        if (state == 0xa || state == 0x3 || state == 0x9 || state == 0xe) {
            leftText = "";
            rightText = "OK";
        } else if (pauseState > 0) {
            leftText = "";
            rightText = "OK";
        } else {
            leftText = "@UNDO@";
            rightText = "MENU";
        }

        graphics.setClip(0, 194, WIDTH, HEIGHT);
        graphics.setColor(6907390);
        graphics.fillRect(0, 194, WIDTH, 10);
        keyFont.drawAligned(graphics, leftText, 2, 194, 0);
        // Right label is right-aligned with a 2 px margin by measuring its width first.
        keyFont.drawAligned(graphics, rightText, WIDTH - keyFont.measureWidth(rightText) - 2, 194, 1);
    }
    /**
     * Draw flags for the harvest animation and the result screens; resultLine1..6 appear one by
     * one on timers in advanceState.
     */
    private boolean comboRectsShown = false;
    private boolean resultsShown = false;
    private boolean resultLine1Shown = false;
    private boolean resultLine2Shown = false;
    private boolean resultLine4Shown = false;
    private boolean resultLine5Shown = false;
    private boolean resultLine6Shown = false;
    private boolean powerUpTriggered = false;
    /**
     * Answer on the continue prompt; left and right toggle it, and true keeps the saved game.
     */
    private boolean continueAnswer = true;

    /**
     * Vertical slot, in 20 px steps, of each intro character; they start at -2, above the screen,
     * and step down to 7.
     */
    private byte introRow0;
    private byte introRow1;
    private byte introRow2;
    private byte introRow3;
    private byte introRow4;
    /**
     * Power-up code found next to a match by findPieces; handleBonusEvent reads it on entering
     * state 8.
     */
    private byte powerUpKind;
    private byte bestIndex;
    /**
     * Difficulty 0 easy, 1 normal, 2 hard, read from the host options at each season intro.
     */
    private byte difficulty;
    /**
     * Frame counter of the running power-up animation, also used as the frost or tiller reach.
     */
    private int powerUpStep;
    private byte regionCount;
    /**
     * Current clearing step in state 7: -1 before the first step, compared with chainSteps % 60 to
     * pick the cells to lift and clear.
     */
    private byte chainLevel;
    /**
     * Veggies the gopher still has to take; reset to 10 when its run ends.
     */
    private byte targetsLeft = 10;
    /**
     * Veggies needed to finish the season, from levelTarget.
     */
    private int bonusThreshold;
    /**
     * Grown type matched around the power-up; the bumper clears this type and its bud (one less).
     */
    private byte lastType;
    /**
     * Pixel offset and sprite frame of the piece while it travels along the path in state 5.
     */
    private int animOffsetX;
    private int animOffsetY;
    private byte animType;
    /**
     * Number of pieces committed in this harvest; also the index at which the next piece is
     * written.
     */
    private byte pieceCount;
    private int moveDirection;
    /**
     * Seeds sprouted per initial growth turn, and how many turns get one extra.
     */
    private byte sproutsPerTurn;
    private byte extraCount;
    private Image menuBg;
    private Image keyMapImage;

    // ---- farm images ----
    private Image house1Image;
    private Image house2Image;
    private Image house3Image;
    private Image house4Image;
    private Image house5Image;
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
    private Image wellImage;
    /**
     * Farm-screen clock, 0..94, driving cloud drift and sprite frames.
     */
    private int farmFrame;
    /**
     * Sub-counter of state 2 that runs tickGrowth on one tick in three.
     */
    private byte growthTick;
    private boolean bonusFound = false;
    private byte rankPageIndex;
    /**
     * True while the sign-in notice replaces the year results; the next confirm then moves to the
     * farm screen.
     */
    private boolean signInNoticeShown = false;
    private boolean rockRemoved;
    private Image tillerAnimImage;
    private Image growAnimImage;

    // ---- hint images ----
    private Image bubbleCanvas;
    private Image hintTomatoImage;
    private Image hintArrowImage;
    private Image bubbleFrame;
    private Image hintBox4Image;
    private Image hintBox6Image;
    private Image hintBoxImage;
    private Image hintCrystalImage;
    private Image cellTile;
    private Image hintFlowerImage;
    private Image hintFrostImage;
    private Image hintGopherImage;
    private Image hintGrowImage;
    private Image hintRockImage;
    private Image hintTillerImage;

    /**
     * Switches states in two phases: first it frees what the state being left owns, then it sets
     * up the new state, loading images and initialising data. Failures in setup are swallowed,
     * leaving the new state with whatever loaded. Because it is called from update and
     * advanceState, code after a call in those methods runs in the new state.
     */
    private void setState(byte s) {
        // Layer flags are cleared here, so each new state must raise the layers it wants painted.
        this.readyState = 0;
        this.redrawBackdrop = false;
        this.redrawGrid = false;
        this.redrawCells = false;
        this.stateTick = 0;
        // release what the state being left no longer needs
        switch (this.state) {
            // Leaving the season intro frees its character images.
            case 1 :
                this.releaseImages();
                break;
            case 4 :
                this.stateTick = 0;
                this.keyDown = false;
                break;
            // Leaving the harvest forces a full repaint so highlights and popups drawn over the
            // board are painted over.
            case 7 :
                needsRedraw = true;
                this.redrawBackdrop = true;
                this.redrawHud = true;
                this.redrawCells = true;
                this.redrawGrid = true;
                break;
            case 8 :
                this.tillerAnimImage = null;
                this.growAnimImage = null;
                break;
            case 10 :
                this.scrollBarY = 0;
                this.bubbleCanvas = null;
                this.hintTomatoImage = null;
                this.hintArrowImage = null;
                this.bubbleFrame = null;
                this.hintBox4Image = null;
                this.hintBox6Image = null;
                this.hintBoxImage = null;
                this.hintCrystalImage = null;
                this.cellTile = null;
                this.hintFlowerImage = null;
                this.hintFrostImage = null;
                this.hintGopherImage = null;
                this.hintGrowImage = null;
                this.hintRockImage = null;
                this.hintTillerImage = null;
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
        // Collecting before the new state loads its images lowers the peak memory use.
        System.gc();
        this.state = s;

        try {
            switch (this.state) {
                // Season intro: reads the difficulty and sound options, loads the characters and
                // resets the board and all per-season counters.
                case 1 : {
                    byte savedChoices[] = MainCanvas.getOptionChoices();
                    this.difficulty = savedChoices[0];
                    soundMode = savedChoices[1];
                    this.loadImages();
                    for (byte ba = 0; ba < 8; ba++) {
                        for (byte bb = 0; bb < 8; bb++) {
                            this.boardCopy[ba][bb] = 0;
                            this.harvestKinds[ba][bb] = 0;
                            this.chainSteps[ba][bb] = 0;
                            this.cellStates[ba][bb] = 0;
                            this.board[ba][bb] = 0;
                            this.cellLift[ba][bb] = 0;
                        }
                    }

                    // Characters start two rows above the screen and fall in during advanceState.
                    this.introRow0 = -2;
                    this.introRow1 = -2;
                    this.introRow2 = -2;
                    this.introRow3 = -2;
                    this.introRow4 = -2;
                    this.popupsPending = this.flowersUnlocked = this.eggCollected = this.tomatoCollected = this.cornCollected = this.onionCollected = this.cabbageCollected = this.snowballCollected = false;
                    this.treeCollected = this.comboRectsShown = this.comboActive = this.resultsShown = this.resultLine1Shown = this.resultLine2Shown = this.resultLine3Shown = this.resultLine4Shown = this.resultLine5Shown = false;
                    this.resultLine6Shown = this.redrawBackdrop = this.redrawHud = this.redrawCells = this.redrawGrid = this.powerUpOnBoard = false;
                    this.frostRunning = this.bumperRunning = this.gopherRunning = this.tillerRunning = this.powerUpTriggered = this.flowerSoundPlayed = this.cursorHeld = false;
                    this.showMatchTip = this.showCrystalTip = this.showRockTip = this.showFlowerTip = this.showBumperTip = this.showGopherTip = this.showTillerTip = this.showFrostTip = false;
                    this.powerUpKind = 0;
                    this.bestIndex = 0;
                    pathSteps = 0;
                    this.animFrame = 0;
                    this.animTick = 0;
                    this.stateTick = 0;
                    this.powerUpStep = 0;
                    this.regionCount = 0;
                    this.chainLevel = -1;
                    this.bonusCountdown = 0;
                    this.frostTurns = 0;
                    this.targetsLeft = 10;
                    this.moveCount = 0;
                    this.seedCount = 0;
                    this.bonusThreshold = 0;
                    this.veggiesCollected = 0;
                    this.scatterCount = 0;
                    this.bonusItem = 0;
                    this.lastType = 0;
                    this.longestChain = 0;
                    this.seasonScore = 0;
                    this.cursorCol = 4;
                    this.cursorRow = 4;
                    this.startCol = 0;
                    this.startRow = 0;
                    this.goalCol = 0;
                    this.goalRow = 0;
                    this.animOffsetX = 0;
                    this.animOffsetY = 0;
                    this.animType = 0;
                    this.pieceCount = 0;
                    this.moveDirection = 0;
                    this.scrollDirection = -1;
                    this.scrollBarY = 0;
                    this.scrollOffset = 0;
                    // Target for this season, e.g. 80 veggies on normal in year 2, summer.
                    this.bonusThreshold = this.levelTarget();
                    // Score builds over the four seasons of a year and is cleared whenever spring
                    // begins.
                    if (this.season == 0) {
                        this.score = 0;
                    }
                    MainCanvas.musicPlayer.play(7);
                } break;
                // Initial planting: pick the power-up for years after the first, then compute the
                // seed count, place seeds and rocks, and plan how seeds sprout over five growth
                // turns.
                case 2 : {
                    this.growthTick = 0;
                    this.loadGardenImages();

                    if (this.level > 1) {
                        this.pickBonusItem();
                    }

                    this.calcSeedCount();
                    this.updateScatterCount();
                    this.placeRandomSeeds(this.seedCount);
                    // Seeds are spread over five turns: seedCount/5 per turn plus one extra on
                    // extraCount turns chosen at random; e.g. 12 seeds give 2 per turn with 2
                    // turns sprouting 3.
                    this.sproutsPerTurn = (byte)(this.seedCount / 5);
                    this.extraCount = (byte)(this.seedCount % 5);
                    for (byte ba = 0; ba < 5; ba++) {
                        this.extraSproutTurns[ba] = false;
                    }
                    // mark extraCount of the five slots, picked at random among the free ones
                    for (byte ba = 1; ba <= this.extraCount; ba++) {
                        // bb counts the free slots, iRandom picks one of them, and the second scan
                        // marks the iRandom-th free slot in order.
                        byte bb = 0;
                        for (byte bc = 0; bc < 5; bc++) {
                            if (!this.extraSproutTurns[bc]) {
                                ++bb;
                            }
                        }
                        int freeIndex = 0;
                        int iRandom = Math.abs(this.random.nextInt()) % bb;
                        for (byte bd = 0; bd < 5; bd++) {
                            if (!this.extraSproutTurns[bd]) {
                                if (iRandom == freeIndex) {
                                    this.extraSproutTurns[bd] = true;
                                }
                                ++freeIndex;
                            }
                        }
                    }
                    // Rocks go on cells still empty after seeding, so they never cover a seed.
                    this.placeBlockers(this.scatterCount);
                    this.redrawBackdrop = true;
                    this.redrawHud = true;
                    this.redrawGrid = true;
                    this.redrawCells = true;
                    needsRedraw = true;
                } break;
                // Each veggie past the season target adds 100 to both the season and the total
                // score; e.g. 47 collected against a target of 40 adds 700.
                case 3 :
                    if (this.veggiesCollected >= this.bonusThreshold) {
                        this.seasonScore += (this.veggiesCollected - this.bonusThreshold) * 100;
                        this.score += (this.veggiesCollected - this.bonusThreshold) * 100;
                    }
                    break;
                // Entering player input: check for a full board and for pending hints, then clear
                // the old path; either check can switch state itself.
                case 4 :
                    this.checkBoardComplete();
                    this.checkTips();
                    pathSteps = 0;
                    this.redrawBackdrop = true;
                    this.cursorHeld = false;
                    this.redrawHud = true;
                    this.redrawGrid = true;
                    this.redrawCells = true;
                    needsRedraw = true;
                    break;
                // Start of a move: both the start and target cells are emptied; stepPath animates
                // animType along the path and writes it into the target cell when the path runs
                // out.
                case 5 :
                    this.animOffsetX = 0;
                    this.animOffsetY = 0;
                    ++this.moveCount;
                    this.board[this.startRow][this.startCol] = 0;
                    this.board[this.cursorRow][this.cursorCol] = 0;
                    MainCanvas.musicPlayer.play(17);
                    break;
                // After a move, crops grow and new seeds are planted unless frost is active; frost
                // lasts five moves, counted by frostTurns.
                case 6 :
                    if (!this.frostRunning) {
                        this.calcSeedCount();
                        this.placeRandomSeeds(this.seedCount);
                        this.growCrops();
                        MainCanvas.musicPlayer.play(8);
                    } else {
                        ++this.frostTurns;
                        if (this.frostTurns == 5) {
                            this.frostRunning = false;
                            this.frostTurns = 0;
                        }
                    }
                    break;
                // Harvest setup: snapshot board into boardCopy, find power-up matches first and
                // then 2x2 regions, and score the pieces; the sound reflects the best kind of
                // result found.
                case 7 :
                    this.bonusFound = false;
                    this.rockRemoved = false;
                    for (byte ba = 0; ba < 8; ba++) {
                        for (byte bb = 0; bb < 8; bb++) {
                            this.boardCopy[ba][bb] = this.board[ba][bb];
                        }
                    }
                    // findPieces must run before findRegions, so power-up pieces take the first
                    // piece slots and drawComboRects can treat piece 0 as the power-up.
                    this.findPieces();
                    this.findRegions();
                    this.computeScores();
                    if (this.powerUpTriggered) {
                        MainCanvas.musicPlayer.play(14);
                    } else if (this.bonusFound) {
                        MainCanvas.musicPlayer.play(5);
                    } else if (this.pieceCount > 0) {
                        MainCanvas.musicPlayer.play(0);
                    }
                    break;
                // Power-up run: loads the bumper and tiller frames, starts the effect picked by
                // powerUpKind, then clears the trigger flags; handleBonusEvent must run before
                // powerUpKind is cleared.
                case 8 :
                    this.growAnimImage = Image.createImage("/grow_Anim.png");
                    this.tillerAnimImage = Image.createImage("/tiller_Anim.png");
                    this.handleBonusEvent();
                    this.powerUpOnBoard = false;
                    this.powerUpTriggered = false;
                    this.powerUpKind = 0;
                    break;
                // Hint screen: loads the hint pictures and an off-screen 95x110 canvas, then wraps
                // the text of the first pending hint to 85 px.
                case 10 : {
                    this.arrowImage = Image.createImage("/scrollArrow.png");
                    this.hintTomatoImage = Image.createImage("/HintTomato.png");
                    this.hintArrowImage = Image.createImage("/HintArrow.png");
                    this.bubbleFrame = Image.createImage("/Hintback.png");
                    this.hintBox4Image = Image.createImage("/Hintbox4.png");
                    this.hintBox6Image = Image.createImage("/Hintbox6.png");
                    this.hintBoxImage = Image.createImage("/Hintbox.png");
                    this.hintCrystalImage = Image.createImage("/Hint-crystal.png");
                    this.cellTile = Image.createImage("/Hintfile.png");
                    this.hintFlowerImage = Image.createImage("/Hint-flower.png");
                    this.hintFrostImage = Image.createImage("/Hint-frost.png");
                    this.hintGopherImage = Image.createImage("/Hint-gopher.png");
                    this.hintGrowImage = Image.createImage("/Hint-grow.png");
                    this.hintRockImage = Image.createImage("/Hint-rock.png");
                    this.hintTillerImage = Image.createImage("/Hint-tiller.png");
                    this.bubbleCanvas = Image.createImage(95, 110);
                    String hintText = null;
                    // Priority order match, rock, crystal, flower, bumper, gopher, tiller, frost;
                    // update clears the pending flag in the same order, so both lists must stay
                    // aligned.
                    if (this.showMatchTip) {
                        hintText = hintTexts[0];
                    } else if (this.showRockTip) {
                        hintText = hintTexts[1];
                    } else if (this.showCrystalTip) {
                        hintText = hintTexts[2];
                    } else if (this.showFlowerTip) {
                        hintText = hintTexts[3];
                    } else if (this.showBumperTip) {
                        hintText = hintTexts[4];
                    } else if (this.showGopherTip) {
                        hintText = hintTexts[5];
                    } else if (this.showTillerTip) {
                        hintText = hintTexts[6];
                    } else if (this.showFrostTip) {
                        hintText = hintTexts[7];
                    }
                    this.hintLines = wrapText(hintText, font, 85, " ,.?!");
                    this.scrollBarY = 0;
                    needsRedraw = true;
                } break;
                case 11 :
                    this.menuBg = Image.createImage("/menuBg.png");
                    break;
                case 12 :
                    this.keyMapImage = Image.createImage("/key-map.png");
                    break;
                // Farm scenery grows with the year: each pair of years shares a house, the second
                // year of a pair adds an animal or machine, and from year 9 the fifth house and
                // the tractor appear, with the cropper from year 10.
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
                    this.signInNoticeShown = false;
                    break;
                case 15 :
                    this.menuBg = Image.createImage("/menuBg.png");
                    this.rankPageIndex = 0;
                    break;
                default :
                    break;
            }

        } catch (Exception ex) {
            // resource loading failures are ignored
        }

        // Publishing readyState last keeps paint from drawing the soft keys for a state that is
        // still being set up.
        this.readyState = this.state;
        needsRedraw = true;
    }

    /**
     * Applies the pending key to the current state. Actions are 1 undo, 2 menu or confirm, 3 to 6
     * directions and 7 fire; the raw numeric key codes are accepted alongside them. States without
     * input (intro, growth, moving, harvest, power-up) ignore keys.
     */
    private void update() {
        switch (this.state) {
            case 1 :
                return;
            case 2 :
                return;
            case 3 :
                // Confirming season results: update the high score, save the game, add
                // seasonScore/100 tokens (e.g. 1250 points give 12), then go to the year results
                // after winter or to the next season's intro.
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    this.resultsShown = this.resultLine1Shown = this.resultLine2Shown = this.resultLine3Shown = this.resultLine4Shown = this.resultLine5Shown = this.resultLine6Shown = false;
                    this.loadSection((byte) 3);
                    if (this.score > highScore) {
                        highScore = this.score;
                        this.saveSection((byte) 3);
                    }
                    this.saveSection((byte) 2);
                    this.loadSection((byte) 7);
                    tokensEarned += this.seasonScore / 100;
                    this.saveSection((byte) 7);
                    // The saved season stays the finished one until advanceSeason runs, which is
                    // what startGarden expects when it resumes.
                    if (this.season == 3) {
                        this.setState((byte) 14);
                        return;
                    }
                    this.advanceSeason();
                    this.setState((byte) 1);
                    return;
                }
                break;
            case 4 :
                // A held piece whose cursor moves drops the old path so it is searched again
                // below.
                if (this.cursorHeld && ((this.keyCode != 53) && (this.keyAction != 7))) {
                    for (byte bx = 0; bx < pathRows.length; bx++) {
                        pathRows[bx] = 0;
                        pathCols[bx] = 0;
                    }

                    pathSteps = 0;
                }
                // Nested tests check left, right, up and down in turn, each by action, numeric key
                // or raw game-action code; only when none matches are fire, undo and menu handled.
                if ((this.keyAction != 5) && (this.keyCode != 52) && (this.keyCode != 2)) {
                    if ((this.keyAction != 6) && (this.keyCode != 54) && (this.keyCode != 5)) {
                        if ((this.keyAction != 3) && (this.keyCode != 50) && (this.keyCode != 1)) {
                            if ((this.keyAction != 4) && (this.keyCode != 56) && (this.keyCode != 6)) {
                                if ((this.keyCode != 53) && (this.keyAction != 7)) {
                                    if (this.keyAction == 1) {
                                        // Undo works only with nothing held and at least one move
                                        // made; it restores the snapshot taken before the last
                                        // move, including moveCount.
                                        if (!this.cursorHeld && (this.moveCount > 0)) {
                                            this.restoreState();
                                            this.redrawHud = true;
                                        }
                                    } else if (this.keyAction == 2) {
                                        this.pauseState = 1;
                                    }
                                } else if (!this.cursorHeld) {
                                    // Only grown pieces can be picked up: odd codes 11..27 except
                                    // the crystal 25, flowers included.
                                    if ((this.board[this.cursorRow][this.cursorCol] > 10) && (this.board[this.cursorRow][this.cursorCol] < 28) && (this.board[this.cursorRow][this.cursorCol] % 2 == 1) && (this.board[this.cursorRow][this.cursorCol] != 25)) {
                                        // Assigns the board array itself, so the path finder sees
                                        // the current cells without copying.
                                        this.pathFinder.grid = this.board;
                                        this.startCol = this.cursorCol;
                                        this.startRow = this.cursorRow;
                                        this.cursorHeld = true;
                                    }
                                } else if ((pathRows[1] == 0) && (pathCols[1] == 0)) {
                                    this.cursorHeld = false;
                                } else {
                                    // Snapshot before the move so undo can return to this exact
                                    // position.
                                    this.backupState();
                                    this.animType = this.board[this.startRow][this.startCol];
                                    this.setState((byte) 5);
                                }
                            } else {
                                // Cursor moves wrap around: down from row 7 goes to row 0, and the
                                // other directions likewise.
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
                // While holding, the goal is the cursor cell unless it holds an odd code 11..37
                // (grown piece, crystal, rock or power-up); then the goal is the start cell, which
                // gives no move.
                if (this.cursorHeld) {
                    if ((this.board[this.cursorRow][this.cursorCol] > 10) && (this.board[this.cursorRow][this.cursorCol] < 38) && (this.board[this.cursorRow][this.cursorCol] % 2 == 1)) {
                        this.goalCol = this.startCol;
                        this.goalRow = this.startRow;
                    } else {
                        this.goalCol = this.cursorCol;
                        this.goalRow = this.cursorRow;
                    }
                    this.pathFinder.setStartAndGoal(this.startRow, this.startCol, this.goalRow, this.goalCol);
                    this.pathFinder.findPath();
                }

                needsRedraw = true;
                this.redrawGrid = true;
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
            // Confirming game over wipes the saved game and tip flags and starts again at year 1,
            // spring.
            case 9 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    this.resultLine1Shown = false;
                    this.resultLine2Shown = false;
                    this.resultLine3Shown = false;
                    this.resultLine4Shown = false;
                    this.level = 1;
                    this.season = 0;
                    this.score = 0;
                    this.saveSection((byte) 2);
                    this.matchTipShown = this.crystalTipShown = this.rockTipShown = this.flowerTipShown = this.bumperTipShown = this.gopherTipShown = this.tillerTipShown = this.frostTipShown = false;
                    this.saveSection((byte) 5);
                    this.setState((byte) 1);
                    return;
                }
                break;
            // Hint screen: up and down scroll while held; fire or menu dismisses the hint, marks
            // it seen and returns to input, where checkTips may open the next one.
            case 10 :
                if ((this.keyAction == 4) || (this.keyCode == 56)) {
                    this.scrollDirection = 1;
                } else if ((this.keyAction == 3) || (this.keyCode == 50)) {
                    this.scrollDirection = 0;
                } else if ((this.keyCode == 53) || (this.keyAction == 2) || (this.keyAction == 7)) {
                    if (this.showMatchTip) {
                        this.showMatchTip = false;
                        this.matchTipShown = true;
                    } else if (this.showRockTip) {
                        this.showRockTip = false;
                        this.rockTipShown = true;
                    } else if (this.showCrystalTip) {
                        this.showCrystalTip = false;
                        this.crystalTipShown = true;
                    } else if (this.showFlowerTip) {
                        this.showFlowerTip = false;
                        this.flowerTipShown = true;
                    } else if (this.showBumperTip) {
                        this.showBumperTip = false;
                        this.bumperTipShown = true;
                    } else if (this.showGopherTip) {
                        this.showGopherTip = false;
                        this.gopherTipShown = true;
                    } else if (this.showTillerTip) {
                        this.showTillerTip = false;
                        this.tillerTipShown = true;
                    } else if (this.showFrostTip) {
                        this.showFrostTip = false;
                        this.frostTipShown = true;
                    }
                    this.scrollBarY = 0;
                    this.scrollOffset = 0;
                    needsRedraw = true;
                    this.hintLines = null;
                    this.setState((byte) 4);
                    return;
                }
                break;
            // Continue prompt: left or right toggles the answer; YES keeps the loaded game, NO
            // resets the saved game and tips before starting.
            case 11 :
                if ((this.keyAction == 5) || (this.keyAction == 6)) {
                    this.continueAnswer = !this.continueAnswer;
                } else if ((this.keyCode == 53) || (this.keyAction == 2) || (this.keyAction == 7)) {
                    if (this.continueAnswer) {
                        this.setState((byte) 1);
                        return;
                    }
                    this.matchTipShown = this.crystalTipShown = this.rockTipShown = this.flowerTipShown = this.bumperTipShown = this.gopherTipShown = this.tillerTipShown = this.frostTipShown = false;
                    this.saveSection((byte) 5);
                    this.level = 1;
                    this.season = 0;
                    this.score = 0;
                    this.saveSection((byte) 2);
                    this.setState((byte) 1);
                    return;
                }
                break;
            // Key-map screen: any key continues into startGarden.
            case 12 :
                this.startGarden();
                return;
            // Farm screen: any key rebuilds the boards freed by the year results and starts the
            // next year, since advanceSeason wraps winter to spring.
            case 13 :
                this.allocBoards();
                this.advanceSeason();
                this.setState((byte) 1);
                return;
            // Year results: the first confirm awards rank points by difficulty (1, 2 or 4) and
            // keeps the best year score; a signed-in player gets action 1 for the host, otherwise
            // the sign-in notice is shown and the next confirm goes to the farm screen.
            case 14 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    if (this.signInNoticeShown) {
                        this.signInNoticeShown = false;
                        this.releaseBoards();
                        this.setState((byte) 13);
                        return;
                    }
                    this.resultLine1Shown = false;
                    this.resultLine2Shown = false;
                    this.resultLine3Shown = false;
                    this.loadSection((byte) 8);
                    if (this.difficulty == 0) {
                        ++rankPointsEarned;
                    } else if (this.difficulty == 1) {
                        rankPointsEarned += 2;
                    } else if (this.difficulty == 2) {
                        rankPointsEarned += 4;
                    }
                    if (this.score > bestYearScore) {
                        bestYearScore = this.score;
                    }
                    this.saveSection((byte) 8);
                    if (MainCanvas.loggedIn) {
                        this.releaseBoards();
                        this.action = 1;
                        return;
                    }
                    this.signInNoticeShown = true;
                    return;
                }
                break;
            case 15 :
                if ((this.keyCode == 53) || (this.keyAction == 7) || (this.keyAction == 2)) {
                    // Confirm steps through the host's rank pages and leaves for the farm screen
                    // after the last one.
                    if (this.rankPageIndex < (MainCanvas.rankPages.length - 1)) {
                        ++this.rankPageIndex;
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
    public  boolean hintSeen1 = false;
    public  boolean hintSeen2 = false;
    public  boolean hintSeen5 = false;
    public  boolean hintSeen6 = false;
    /**
     * Toggled every tick on the continue prompt to blink the arrows.
     */
    private boolean blinkPhase = true;
    /**
     * chainCounts[piece][k] holds 1 plus the piece's cells at steps 2..k+2, filled in state 7 and
     * shown during combos.
     */
    private byte[][] chainCounts;
    /**
     * Points per piece from computeScores, added to the score near the end of state 7.
     */
    private int[]   pieceScores;
    private boolean countsShown;
    /**
     * Year-2 pig walk: pigStep counts 0..20 and the direction flips at each end.
     */
    private int     pigStep;
    private boolean pigWalksBack;
    private boolean anyCellsLifted;

    /**
     * Per-tick animation and timing for the current state; runs after any key has been applied and
     * may switch state.
     */
    private void advanceState() {
        switch (state) {
          // Intro: characters drop in one after another on odd ticks, the later ones starting
          // after 4, 8, 12 and 16 ticks and each stopping at row 7; after 60 ticks initial growth
          // begins.
          case 1:
            animTick++;
            if (animTick % 2 == 1) {
                if (animTick > 0 && introRow0 < 7) {
                    introRow0++;
                }
                if (animTick > 4) {
                    if (introRow1 < 7) {
                        introRow1++;
                    }
                    if (animTick > 8 && introRow2 < 7) {
                        introRow2++;
                    }
                    if (animTick > 12 && introRow3 < 7) {
                        introRow3++;
                    }
                    if (animTick > 16 && introRow4 < 7) {
                        introRow4++;
                    }
                }
            }
            if (animTick % 5 == 1) {
                animFrame++;
                if (animFrame > 10) {
                    animFrame = 0;
                }
            }
            if (animTick > 60) {
                animTick  = 0;
                animFrame = 0;
                setState((byte)2);

            }
            needsRedraw = true;
            break;
          // Initial growth: lift animations decay every tick, and growthTick cycles 1, 2, 0, so
          // tickGrowth runs on one call in three.
          case 2:
            anyCellsLifted = false;
            for (byte row = 0; row < 8; row++) {
                for (byte col = 0; col < 8; col++) {
                    if (cellLift[row][col] > 0) {
                        cellLift[row][col]--;
                        anyCellsLifted = true;
                    }
                }
            }
            if (growthTick < 2) {
                growthTick++;
                if (growthTick % 2 == 1) {
                    tickGrowth();
                }
            } else {
                growthTick = 0;
            }
            redrawCells      = true;
            redrawHud      = true;
            redrawGrid = true;
            redrawBackdrop   = true;
            needsRedraw = true;
            break;
          // Season results: a new line appears every 10 ticks, the sixth at tick 60, where the
          // counter stops.
          case 3:
            resultsShown = true;
            if (stateTick < 60) {
                stateTick++;
            }
            if (stateTick == 10) {
                resultLine1Shown = true;
            } else if (stateTick == 20) {
                resultLine2Shown = true;
            } else if (stateTick == 30) {
                resultLine3Shown = true;
            } else if (stateTick == 40) {
                resultLine4Shown = true;
            } else if (stateTick == 50) {
                resultLine5Shown = true;
            } else if (stateTick == 60) {
                resultLine6Shown = true;
            }
            needsRedraw = true;
            break;
          // Key repeat while touchActive: after 10 ticks of holding, update runs every tick.
          case 4:
            if (touchActive) {
                if (stateTick < 10) {
                    stateTick++;
                } else {
                    keyDown = true;
                }
                if (keyDown) {
                    update();
                }
            }
            break;
          case 5:
            stepPath();
            needsRedraw      = true;
            redrawCells      = true;
            redrawGrid = true;
            break;
          // Waits until every lift animation started by growCrops has finished, then checks for
          // harvests.
          case 6:
            anyCellsLifted = false;
            for (byte row = 0; row < 8; row++) {
                for (byte col = 0; col < 8; col++) {
                    if (cellLift[row][col] > 0) {
                        cellLift[row][col]--;
                        anyCellsLifted = true;
                    }
                }
            }
            redrawCells      = true;
            redrawBackdrop   = true;
            redrawGrid = true;
            redrawHud      = true;
            needsRedraw = true;
            if (!anyCellsLifted) {
                setState((byte)7);

            }
            break;
          // Harvest animation driven by animFrame: frame 1 tallies steps and collected veggies,
          // frames 3 to 4 flash the combo rectangles, and from frame 5 each odd frame clears one
          // chain step; once a step clears nothing, three more odd frames add the scores and leave
          // the state.
          case 7:
            if (pieceCount > 0) {
                animFrame++;
                if (animFrame == 1) {
                    // 60 slots per piece, because the step part of chainSteps is below 60.
                    chainCounts = new byte[pieceCount][60];
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            // Crystals in a piece's first step turn into the piece's type before
                            // clearing, so they are drawn and counted as that type.
                            if (chainSteps[row][col] % 60 == 1
                                 && board[row][col] == 25) {
                                board[row][col]  = harvestKinds[row][col];
                                redrawGrid = true;
                                redrawCells      = true;
                            }
                            if (chainSteps[row][col] % 60 > 1) {
                                chainCounts[chainSteps[row][col] /
                                    60][chainSteps[row][col] %
                                     60 - 2]++;
                            }
                        }
                    }
                    // Prefix sum turns per-step counts into running totals; the initial 1 stands
                    // for the core.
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
                        veggiesCollected += chainedCounts[piece] + (piece + 1) * 4;
                        redrawHud = true;
                    }
                }
                if (animFrame == 3) {
                    comboRectsShown = true;
                }
                if (animFrame == 4) {
                    comboRectsShown = false;
                }
                for (byte row = 0; row < 8; row++) {
                    for (byte col = 0; col < 8; col++) {
                        if (cellLift[row][col] > 0) {
                            cellLift[row][col]--;
                        }
                    }
                }
                // On the odd frame right after step 1 the per-cell values are on screen
                // (countsShown), so that frame is skipped once by returning.
                if (animFrame >= 5 && animFrame % 2 == 1) {
                    if (countsShown) {
                        countsShown = false;
                        return;

                    }
                    redrawGrid = true;
                    redrawCells      = true;

                    int clearedCells = 0;
                    // chainLevel advances first: cells of the next step (chainLevel+1) are lifted
                    // as a preview, and cells of the current step are cleared.
                    chainLevel++;
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (chainSteps[row][col] % 60
                                     == chainLevel + 1) {
                                cellLift[row][col] = 2;
                                redrawHud         = true;
                                redrawBackdrop      = true;
                                redrawGrid    = true;
                                redrawCells         = true;
                                needsRedraw = true;
                            }
                            if (chainLevel > 0 &&
                                     chainSteps[row][col] % 60 ==
                                     chainLevel) {
                                // Only step-1 cells, the 2x2 core or the power-up's neighbours,
                                // count toward the flower unlock.
                                if (chainLevel == 1) {
                                    markCollected(harvestKinds[row][col]);
                                    redrawHud = true;
                                    countsShown = true;
                                }
                                if (chainLevel > 1) {
                                    comboActive = true;
                                }
                                // Rocks orthogonally next to any cleared cell are removed with it.
                                if ((row - 1) >= 0 &&
                                     board[row - 1][col] == 29) {
                                    board[row - 1][col] = 0;
                                    rockRemoved       = true;
                                }
                                if (col + 1 < 8 &&
                                     board[row][col + 1] == 29) {
                                    board[row][col + 1] = 0;
                                    rockRemoved       = true;
                                }
                                if (row + 1 < 8 &&
                                     board[row + 1][col] == 29) {
                                    board[row + 1][col] = 0;
                                    rockRemoved       = true;
                                }
                                if ((col - 1) >= 0 &&
                                     board[row][col - 1] == 29) {
                                    board[row][col - 1] = 0;
                                    rockRemoved       = true;
                                }
                                clearedCells++;
                                board[row][col] = 0;
                            }
                        }
                    }
                    // Combo sound for cleared steps 2 to 4.
                    if (clearedCells != 0 &&
                             chainLevel < 5 &&
                             chainLevel > 1) {
                        MainCanvas.musicPlayer.play(1);
                    }
                    // A step that clears nothing ends the chain; animTick then counts the frames
                    // that remain: 1 plays the rock sound, 2 adds the scores, 3 leaves.
                    if (clearedCells == 0) {
                        comboActive      = false;
                        popupsPending         = true;
                        redrawGrid = true;
                        redrawCells      = true;

                        animTick++;
                        if (animTick == 1 && rockRemoved) {
                            MainCanvas.musicPlayer.play(15);
                        }
                        if (animTick == 2) {
                            for (byte piece = 0; piece < pieceCount; piece++) {
                                seasonScore  += pieceScores[piece];
                                score += pieceScores[piece];
                            }
                            redrawHud = true;
                            // A triggered power-up adds a fixed 50, 100 or 150 by difficulty to
                            // the total score only; drawPopups shows the same amount.
                            if (powerUpTriggered) {
                                if (difficulty == 0) {
                                    score += 50;
                                } else if (difficulty == 1) {
                                    score += 100;
                                } else if (difficulty == 2) {
                                    score += 150;
                                }
                            }
                        }
                        if (animTick == 3) {
                            animTick = 0;
                            if (powerUpTriggered) {
                                setState((byte)8);

                            } else {
                                endHarvest();
                                // The season ends once the target is reached; otherwise the next
                                // power-up may be placed and input resumes.
                                if (veggiesCollected >= bonusThreshold) {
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
                // No pieces were found: still count toward the next power-up and return to input.
                placeBonusItems();
                redrawCells = true;
                setState((byte)4);

            }
            needsRedraw = true;
            break;
          // Power-up animations; each branch ends with endHarvest and a return to input or to the
          // season results.
          case 8:
            // Frost wave reach: the larger of row and column reach, each 7-r for r ≤ 3 and r+1
            // otherwise; e.g. a power-up at row 2, column 5 gives 5 and 6, so 6.
            if (frostRunning) {
                byte dist;
                if (pieceRows[0] <= 3) {
                    dist = (byte)(8 - 1 - pieceRows[0]);
                } else {
                    dist = (byte)(pieceRows[0] + 1);
                }
                byte colDist;
                if (pieceCols[0] <= 3) {
                    colDist = (byte)(8 - 1 - pieceCols[0]);
                } else {
                    colDist = (byte)(pieceCols[0] + 1);
                }
                if (dist < colDist) {
                    dist = colDist;
                }
                animTick++;
                redrawCells = true;
                if (animTick % 2 == 1) {
                    // The wave grows every other tick until powerUpStep passes reach+2;
                    // frostRunning stays set afterwards, so growth after moves is skipped until
                    // state 6 has counted five.
                    if (powerUpStep <= dist + 2) {
                        powerUpStep++;
                    } else {
                        board[pieceRows[0]][pieceCols[0]] = 0;
                        powerUpStep = 0;
                        animTick  = 0;
                        endHarvest();
                        setState((byte)4);

                    }
                }
            } else if (bumperRunning) {
                // Bumper: at step 4 every cell of the matched type, grown (lastType) or bud
                // (lastType-1), is cleared and counted; step 5 ends the run.
                powerUpStep++;
                redrawGrid = true;
                redrawCells      = true;
                if (powerUpStep == 4) {
                    for (byte row = 0; row < 8; row++) {
                        for (byte col = 0; col < 8; col++) {
                            if (board[row][col] == lastType ||
                                     board[row][col] == lastType - 1) {
                                board[row][col] = 0;
                                veggiesCollected++;
                            }
                        }
                    }
                    lastType = 0;
                    board[pieceRows[0]][pieceCols[0]] = 0;
                    redrawHud = true;
                }
                if (powerUpStep == 5) {
                    bumperRunning = false;
                    powerUpStep  = 0;
                    endHarvest();
                    if (veggiesCollected >= bonusThreshold) {
                        setState((byte)3);

                    } else {
                        setState((byte)4);

                    }
                }
            } else if (tillerRunning) {
                // Tiller reach uses the same rule as the frost wave; the sweep moves one cell
                // further per tick along the power-up's row and column.
                byte dist;
                if (pieceRows[0] <= 3) {
                    dist = (byte)(8 - 1 - pieceRows[0]);
                } else {
                    dist = (byte)(pieceRows[0] + 1);
                }
                byte colDist;
                if (pieceCols[0] <= 3) {
                    colDist = (byte)(8 - 1 - pieceCols[0]);
                } else {
                    colDist = (byte)(pieceCols[0] + 1);
                }
                if (dist < colDist) {
                    dist = colDist;
                }
                powerUpStep++;
                redrawGrid = true;
                redrawCells = true;
                if (powerUpStep > dist) {
                    powerUpStep = 0;
                    tillerRunning = false;
                    board[pieceRows[0]][pieceCols[0]] = 0;
                    endHarvest();
                    if (veggiesCollected >= bonusThreshold) {
                        setState((byte)3);
                    } else {
                        setState((byte)4);
                    }
                } else {
                    for (byte boardRow = 0; boardRow < 8;
                         boardRow++) {
                        for (byte boardCol = 0; boardCol < 8;
                             boardCol++) {
                            if ((Math.abs(boardRow - pieceRows[0]) ==
                                 powerUpStep &&
                                 boardCol == pieceCols[0]) ||
                                (Math.abs(boardCol - pieceCols[0]) ==
                                 powerUpStep &&
                                 boardRow == pieceRows[0])) {
                                // Buds and grown pieces (10..27) in the sweep are counted; buds
                                // count as their grown type for the flower unlock, and crystals
                                // are not marked.
                                if (board[boardRow][boardCol] >= 10 &&
                                    board[boardRow][boardCol] <= 27) {
                                    byte kind = board[boardRow][boardCol];
                                    if (board[boardRow][boardCol] % 2 == 0) {
                                        kind = (byte)
                                            (board[boardRow][boardCol] + 1);
                                    }
                                    if (kind != 25) {
                                        markCollected(kind);
                                    }
                                    veggiesCollected++;
                                }
                                // Every cell the sweep reaches is emptied, rocks included.
                                board[boardRow][boardCol] = 0;
                            }
                        }
                    }
                    redrawHud = true;
                }
            } else if (gopherRunning) {
                // Gopher removes one random veggie per tick, choosing among codes 10..27 except
                // the crystal bud 24 and the crystal 25, until ten are taken.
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
                        // Capping targetsLeft at the number of candidates lets the run end early
                        // when fewer than ten remain; e.g. 3 candidates cap it at 3.
                        if (targetsLeft > count) {
                            targetsLeft = count;
                        }
                        int index = 0;
                        // pick indexes the candidates in row-major order; the second scan removes
                        // the pick-th one.
                        int pick = Math.abs(random.nextInt()) % count;
                        for (byte row = 0; row < 8; row++) {
                            for (byte col = 0; col < 8; col++) {
                                if (board[row][col] >= 10 &&
                                     board[row][col] <= 27 &&
                                     board[row][col] != 24 &&
                                     board[row][col] != 25) {
                                    if (pick == index) {
                                        markCollected(board[row][col]);
                                        veggiesCollected++;
                                        board[row][col] = 0;
                                        targetsLeft--;
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                    redrawGrid = true;
                    redrawCells      = true;
                    redrawHud      = true;
                } else {
                    targetsLeft = 10;
                    board[pieceRows[0]][pieceCols[0]] = 0;
                    gopherRunning = false;
                    endHarvest();
                    if (veggiesCollected >= bonusThreshold) {
                        setState((byte)3);
                    } else {
                        setState((byte)4);
                    }
                }
            }
            needsRedraw = true;
            break;
          // Game over: result lines appear every 10 ticks up to the fourth.
          case 9:
            if (stateTick < 50) {
                stateTick++;
            }
            if (stateTick == 10) {
                resultLine1Shown = true;
            } else if (stateTick == 20) {
                resultLine2Shown = true;
            } else if (stateTick == 30) {
                resultLine3Shown = true;
            } else if (stateTick == 40) {
                resultLine4Shown = true;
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
          // Farm clock runs 0..94 and wraps; in year 2 it also moves the walking pig.
          case 13:
            if (farmFrame < 94) {
                farmFrame++;
            } else {
                farmFrame = 0;
            }
            if (level == 2) {
                if (pigStep < 20) {
                    pigStep++;
                } else {
                    pigStep = 0;
                    pigWalksBack      = !pigWalksBack;
                }
            }
            needsRedraw = true;
            break;
          case 14:
            if (stateTick < 30) {
                stateTick++;
            }
            if (stateTick == 10) {
                resultLine1Shown = true;
            } else if (stateTick == 20) {
                resultLine2Shown = true;
            } else if (stateTick == 30) {
                resultLine3Shown = true;
            }
            needsRedraw = true;
            break;
        }
    }
    // Splits text into lines no wider than maxWidth, honouring newlines and,
    // when breakChars is not empty, preferring to break after one of them.
    private static Vector wrapText(String text,
                                   Font font,
                                   int maxWidth, String breakChars) {
        Vector    lines   = new Vector();
        String    remaining = text;
        int       searchFrom = 1;
        try {
            // Each pass cuts one line off remaining: a newline is used when the text before it
            // fits; otherwise the longest fitting prefix is found and then moved back to just
            // after a break character when one exists.
            while (!remaining.equals("")) {
                int indexOf = remaining.indexOf("\n");
                // Text before a newline that is too wide drops the newline, so the width search
                // handles the line instead.
                if (indexOf > 0 &&
                    font.stringWidth(remaining.substring(0, indexOf - 1)) >=
                    maxWidth) {
                    indexOf = -1;
                }
                split: {
                    if (indexOf == -1) {
                        if (searchFrom > remaining.length()) {
                            indexOf = remaining.length();
                        } else {
                            // The search starts at the previous cut length, which is close to the
                            // answer for text of similar widths.
                            indexOf = searchFrom;
                            int dir =
                                font.stringWidth(
                                  remaining.substring(0, indexOf)) >
                                maxWidth ? -1 : 1;
                            if (indexOf < remaining.length()) {
                                // The search steps in dir until the prefix fits and one more
                                // character would not, giving the longest fitting prefix; it stops
                                // at the end of the text.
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
                        // With break characters given, the cut moves back to just after the
                        // nearest one; e.g. "two words" cut inside the second word is cut after
                        // the space.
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
                                // No break character in the line: cut at the width limit instead.
                                indexOf = cut;
                            }
                        }
                    }
                }
                searchFrom = indexOf;
                lines.addElement(
                 remaining.substring(0, indexOf));
                if (indexOf == remaining.length()) {
                    remaining = "";
                } else {

                    remaining = remaining.substring(indexOf);
                    // A newline that ended the line is removed so the next line does not start
                    // with it.
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception ex) {}
        return lines;
    }

    /**
     * Records grown types harvested this season until flowers unlock: easy needs egg, tomato and
     * corn, normal adds onion, hard adds cabbage. Snowball and tree types are tracked but are not
     * in any of the three unlock sets.
     */
    private void markCollected(byte kind) {
        if (!flowersUnlocked) {
            if (11 == kind) {
                eggCollected = true;
            } else if (19 == kind) {
                cabbageCollected = true;
            } else if (17 == kind) {
                onionCollected = true;
            } else if (15 == kind) {
                tomatoCollected = true;
            } else if (13 == kind) {
                cornCollected = true;
            } else if (23 == kind) {
                snowballCollected = true;
            } else if (21 == kind) {
                treeCollected = true;
            }
            if (difficulty == 0) {
                if (eggCollected && tomatoCollected && cornCollected) {
                    flowersUnlocked = true;
                    return;
                }
            } else if (difficulty == 1) {
                if (eggCollected && tomatoCollected && cornCollected && onionCollected) {
                    flowersUnlocked = true;
                    return;
                }
            } else if (difficulty == 2 && eggCollected && tomatoCollected && cornCollected
                    && onionCollected && cabbageCollected) {
                flowersUnlocked = true;
            }
        }
    }

    /**
     * Resets per-harvest data after a harvest or power-up: records the longest chain, saves a new
     * best chain, and clears piece anchors, scores and chain tables.
     */
    private void endHarvest() {
        // A piece with 3 extra cells counts as a chain of 4; all 64 entries are cleared, not only
        // the used ones.
        for (byte piece = 0; piece < chainedCounts.length; piece++) {
            if (longestChain < chainedCounts[piece] + 1) {
                longestChain = (byte)(chainedCounts[piece] + 1);
            }
            chainedCounts[piece] = 0;
        }
        // The stored best is reloaded first so a value saved by an earlier session is not
        // overwritten by a smaller one.
        loadSection((byte)4);
        if (longestChain > bestChain) {
            bestChain = longestChain;
            saveSection((byte)4);
        }
        for (byte piece = 0; piece < pieceCount; piece++) {
            pieceRows[piece] = 0;
            pieceCols[piece] = 0;
        }
        pieceCount = 0;
        powerUpTriggered = false;
        rockRemoved = false;
        chainLevel = -1;
        animFrame = 0;
        pieceScores = null;
        chainCounts = null;
        bonusFound = false;
    }

    /**
     * Veggies to collect this season: base plus step times the seasons already played (season + 4
     * per past year); easy 25+5n, normal 30+10n, hard 40+15n. E.g. normal, year 2, summer: n = 1 +
     * 4 = 5, target 80.
     */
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

    /**
     * Rocks per new board: easy year-2 (0 in year 1), normal year-1 (0 in year 1), hard 1, 2, 3
     * for years 1 to 3 and then 2*(year-1), e.g. 8 in year 5.
     */
    private void updateScatterCount() {
        switch (difficulty) {
            case 0:
                if (level == 1) {
                    scatterCount = 0;
                    return;
                }
                if (level >= 2) {
                    scatterCount = (byte)(level - 2);
                    return;
                }
                break;
            case 1:
                if (level == 1) {
                    scatterCount = 0;
                    return;
                }
                if (level >= 2) {
                    scatterCount = (byte)(level - 1);
                    return;
                }
                break;
            case 2:
                if (level == 1) {
                    scatterCount = 1;
                    return;
                }
                if (level == 2) {
                    scatterCount = 2;
                    return;
                }
                if (level == 3) {
                    scatterCount = 3;
                    return;
                }
                if (level >= 4) {
                    scatterCount = (byte)((level - 1) * 2);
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
                // pick indexes the empty cells in row-major order, and empty drops after each
                // placement so later picks range over the cells still free.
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

    /**
     * Chooses the season's power-up with equal odds among bumper 33, frost 31, gopher 35 and
     * tiller 37.
     */
    private void pickBonusItem() {
        int pick = Math.abs(random.nextInt()) % 4;
        if (pick == 0) {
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
	private boolean showHelp=false;
	private boolean confirmExit=false;
	private boolean levelCleared=false;
	private boolean harvesting=false;
	private boolean repaintAll=false;
	public boolean soundEnabled=false;
	public boolean vibrationEnabled=false;
	public boolean showIntro=false;
	public boolean keyLocked=false;
	private int pathTick;
	/**
	 * Initial growth turns left in state 2; reset to 5 when growth hands over to input.
	 */
	private byte growthTurnsLeft=5;
	private Image cabbageBody;
	private Image tomatoBody;
	private Image autumnIcon;
	private Image onionBody;
	private Image cabbageIcon;
	private Image snowballIcon;
	private Image treeIcon;
	private Image onionIcon;
	private Image winterIcon;
	private Image summerIcon;
	private Image eggBody;
	private Image springIcon;
	private Image cornBody;
	private Image tomatoIcon;
	private Image eggIcon;
	private Image cornIcon;
	private Image snowballBody;
	private Image treeBody;
	/**
	 * Game over check: switches to state 9 when no cell is empty and at least 63 cells hold odd
	 * codes 11..37 (grown pieces, crystals, rocks or power-ups).
	 */
	private void checkBoardComplete(){
		byte emptyCount = 0;
		byte blockedCount = 0;
		for (byte i=0;i<8; i++){
			for (byte j=0;j<8; j++){
				if (board[i][j] == 0){
					emptyCount++;
				}else{
					if (board[i][j] > 10 && board[i][j] < 38 && board[i][j] % 2 == 1){
						blockedCount++;
					}}}
		}
		if (emptyCount == 0 && blockedCount >= 63){
			setState((byte)9);
		}
	}
	/**
	 * Seeds to plant: a base yield set by moves made, raised by percentPerLevel for each season
	 * played so far, and cut to two thirds when 10 or fewer cells are empty. If no cell is empty,
	 * seedCount keeps its previous value.
	 */
	private void calcSeedCount(){
		// 1 in spring of year 1, rising by one per season; e.g. year 2 autumn gives 7.
		byte farmerLevel = (byte)(season+1+(level-1)*4);
		int baseYield=0,percentPerLevel=0, empty=0;
		for (byte i = 0; i < 8; i++){
			for (byte j = 0; j < 8; j++){
				if (board[i][j] == 0){
					empty++;
				}}}
		switch(difficulty) {
			case 0:
				percentPerLevel = 5;
				break;
			case 1:
				percentPerLevel = 6;
				break;
			case 2: 
				percentPerLevel = 7;
				break;
			default:
		}
		// Base yield by moves made: 8 at the start of a season, then 2, 3 for moves 2 to 4, 4 for
		// moves 5 to 9, and 3 from 10.
		if(moveCount==0){
			baseYield = 8;
		}else if(moveCount==1){
			baseYield = 2;
		}else if(moveCount>=2 && moveCount<5){
			baseYield = 3;
		}else if(moveCount>=5 && moveCount<10){
			baseYield = 4;
		}else if(moveCount>=10){
			baseYield = 3;
		}
		// a nearly full board yields two thirds, rounded half up
		if (empty > 0 && empty <= 10){
			// E.g. base 4 at 120%: 4*120*2/3 = 320, giving 3 with remainder 20, which is not
			// rounded up.
			seedCount=(byte)(baseYield*(percentPerLevel*(farmerLevel-1)+100)*2/3/100);
			if (baseYield*(percentPerLevel*(farmerLevel-1)+100)*2/3%100>=50){
				seedCount++;
			}
		}else if(empty > 10){
			// E.g. normal, year 1 summer (farmerLevel 2), 3 moves: 3*106 = 318, giving 3 with
			// remainder 18, so 3 seeds.
			seedCount = (byte)(baseYield*(percentPerLevel*(farmerLevel-1)+100)/100);
			if (baseYield*(percentPerLevel*(farmerLevel-1)+100)%100>=50){
				seedCount++;
			}}}
	/**
	 * From year 2, outside winter, and while no power-up is on the board and frost is not running,
	 * counts calls; the sixth such call (seventh on hard) places bonusItem on a random empty cell
	 * of the inner 6x6 area.
	 */
	private void placeBonusItems(){
		if (level>1 && season!=3){
			int chosenSlot,numberOfSlots=0;
			byte changeAt;
			if (difficulty==2){
				changeAt=6;
			}else{
				changeAt =5;}  
			if (!powerUpOnBoard && !frostRunning){
				if (changeAt==bonusCountdown){
					for (byte i=1; i < 7; i++){
						// Only rows and columns 1..6 are used, so the power-up has all four
						// neighbours that findPieces checks.
						for (byte j=1; j < 7; j++){
							if (board[i][j] == 0){
								numberOfSlots++;}
						}}
					// More than two free inner cells are needed for a placement.
					if (numberOfSlots>2){
						int slotIndex=0;
						chosenSlot=Math.abs(random.nextInt())%(numberOfSlots);
						for (byte i=1; i < 7; i++){
							for (byte j=1; j < 7; j++){
								if (board[i][j] == 0){		
									if (chosenSlot==slotIndex){
										board[i][j]=bonusItem;}
									slotIndex++;
								}}}	
					}
					powerUpOnBoard=true;
					bonusCountdown=0;
				}else{
					bonusCountdown++;
				}}
		}}
	/**
	 * Puts numberPieces seeds (code 1) on random empty cells, capped at the number of empty cells;
	 * each pick is an index among the cells still empty in row-major order.
	 */
	private void placeRandomSeeds(byte numberPieces){ 
		byte numberOfSlots = 0;
		for (byte i=0; i < 8; i++){
			for (byte j=0; j < 8; j++){
				if (board[i][j] == 0){
					numberOfSlots++;}
			}}
		if (numberOfSlots>0){
			if (numberPieces > numberOfSlots){
				numberPieces = numberOfSlots;
			}
			int slotIndex=0;
			for (byte i=0; i < numberPieces; i++){
				slotIndex=0;
				int chosenSlot=Math.abs(random.nextInt())%numberOfSlots;

				for (byte x=0;x<8; x++){
					for (byte z=0;z<8; z++){
						if (board[x][z] == 0){
							if (chosenSlot==slotIndex){
								board[x][z]=0x1;
								numberOfSlots--;
							}
							slotIndex++;
						}}}
			}}
	}
	/**
	 * One initial growth turn in state 2: sprouts become random buds, buds ripen with a lift
	 * animation, then some seeds sprout; after five turns it waits for lifts to settle and hands
	 * over to input.
	 */
	private void tickGrowth() {
		int extraSprouts=0;
		if (growthTurnsLeft>0){		
			MainCanvas.musicPlayer.play(8);
			for (byte i=0; i < 8; i++){
				for (byte j=0; j < 8; j++){
					if (board[i][j] == 0x2){
						board[i][j]=pickCropType(moveCount, season, difficulty);
					}else if (board[i][j] == 0x12){
						cellLift[i][j]=2;
						board[i][j] = 0x13;
					}else if (board[i][j] == 0xA){
						cellLift[i][j]=2;
						board[i][j] = 0xB;
					}else if (board[i][j] == 0xC){
						cellLift[i][j]=2;
						board[i][j] = 0xD;
					}else if (board[i][j] == 0x10){
						cellLift[i][j]=2;
						board[i][j]=0x11;
					}else if (board[i][j] == 0xE){
						cellLift[i][j]=2;
						board[i][j]=0xf;
					}else if (board[i][j] == 0x18){
						cellLift[i][j]=2;
						board[i][j]=0x19;
					}else if (board[i][j] == 0x1A){
						cellLift[i][j]=2;
						board[i][j]=0x1B;
					}else if (board[i][j] == 0x16){
						cellLift[i][j]=2;
						board[i][j]=0x17;
					}else if (board[i][j] == 0x14){
						cellLift[i][j]=2;
						board[i][j]=0x15;}
				}}
			// Turn number 5-growthTurnsLeft is 0 on the first turn and 4 on the last, indexing the
			// extra-sprout plan.
			if (extraSproutTurns[5-growthTurnsLeft]){
				extraSprouts=1;}
			for (byte i=0;i<sproutsPerTurn+extraSprouts;i++){
				int slotIndex=0;
				// The pick ranges over the remaining seeds, since seedCount drops by one per
				// sprout.
				int chosenSlot=Math.abs(random.nextInt())%seedCount;
				for (byte x=0;x<8; x++){
					for (byte z=0;z<8; z++){
						if (board[x][z] == 0x1){
							if (chosenSlot==slotIndex){
								board[x][z]=0x2;
								seedCount--;
							}
							slotIndex++;
						}}}
			}       
			growthTurnsLeft--;
		}else{
			// Input starts only when no lift animation is still running.
			if (!anyCellsLifted){
				setState((byte)4);
				growthTurnsLeft=5;
			}}}
	/**
	 * Growth after each move: seeds sprout, sprouts become random buds and buds ripen in one pass.
	 * The else-if chain tests each cell's old value, so a cell advances one stage per pass.
	 */
	private void growCrops() {
		
		for (byte i=0; i < 8; i++){
			for (byte j=0; j < 8; j++){
				if (board[i][j] == 0x1){
					board[i][j]=0x2;
				}else if (board[i][j] == 0x2){
					board[i][j]=pickCropType(moveCount, season, difficulty);
				}else if (board[i][j] == 0x12){
					cellLift[i][j]=2;
					board[i][j] = 0x13;
				}else if (board[i][j] == 0xA){
					cellLift[i][j]=2;
					board[i][j] = 0xB;
				}else if (board[i][j] == 0xC){
					cellLift[i][j]=2;
					board[i][j] = 0xD;
				}else if (board[i][j] == 0x10){
					cellLift[i][j]=2;
					board[i][j]=0x11;
				}else if (board[i][j] == 0xE){
					cellLift[i][j]=2;
					board[i][j]=0xf;
				}else if (board[i][j] == 0x18){
					// Crystal buds ripen without the lift animation.
					board[i][j]=0x19;
				}else if (board[i][j] == 0x1A){
					cellLift[i][j]=2;
					board[i][j]=0x1B;
				}else if (board[i][j] == 0x16){
					cellLift[i][j]=2;
					board[i][j]=0x17;
				}else if (board[i][j] == 0x14){
					cellLift[i][j]=2;
					board[i][j]=0x15;}
			}}
	}
	/**
	 * Rolls 1..100 and maps ranges to a bud code; timepoint is the move count. Winter gives only
	 * 20 and 22, with 20 taking 30, 40 or 50% as moves pass 10 and 20. Other seasons choose by
	 * difficulty: after the flower unlock the table includes 26; before it, crystal buds (24) and
	 * later 16 and 18 appear as moves increase. E.g. easy, 7 moves, roll 93 is above 90, so 24.
	 */
	private byte pickCropType(int timepoint, byte season, byte difficulty){
		int roll=Math.abs(random.nextInt())%100+1;

		if (season == 3){
			if (timepoint >=0 && timepoint <10){
				if (roll>0 && roll <=30){
					return (byte) 0x14;
				}else{
					return (byte) 0x16;
				}
			}else if (timepoint>=10 && timepoint<20){
				if (roll>0 && roll <=40){
					return (byte) 0x14;
				}else{
					return (byte) 0x16;
				}
			}else if (timepoint>=20){
				if (roll>0 && roll <=50){
					return (byte) 0x14;
				}else{
					return (byte) 0x16;
				}}
		}else{
			if (difficulty == 0){
				if (flowersUnlocked){
					if (roll>0 && roll <=20){
						return (byte) 0xA;
					}else if (roll>20 && roll <=40){
						return (byte) 0xC;
					}else if (roll>40 && roll <=55){
						return (byte) 0xE;
					}else if (roll>55 && roll <=80){
						return (byte) 0x18;
					}else{
						return (byte) 0x1A;
					}
				}else if (timepoint >=0 && timepoint <5){
					if (roll>0 && roll <=30){
						return (byte) 0xA;
					}else if (roll>30 && roll <=60){
						return (byte) 0xC;
					}else {
						return (byte) 0xE;
					}
				}else if (timepoint>=5){
					if (roll>0 && roll <=20){
						return (byte) 0xA;
					}else if (roll>20 && roll <=40){
						return (byte) 0xC;
					}else if (roll>40 && roll <=90){
						return (byte) 0xE;
					}else {
						return (byte) 0x18;
					}
				}}else if (difficulty == 1){
					if (flowersUnlocked){
						if (roll>0 && roll <=15){
							return (byte) 0xA;
						}else if (roll>15 && roll <=30){
							return (byte) 0xC;
						}else if (roll>30 && roll <=45){
							return (byte) 0xE;
						}else if (roll>45 && roll <=60){
							return (byte) 0x18;
						}else if (roll>60 && roll <=85){
							return (byte) 0x10;
						}else{
							return (byte) 0x1A;
						}
					}else if (timepoint >=0 && timepoint <5){
						if (roll>0 && roll <=30){
							return (byte) 0xA;
						}else if (roll>30 && roll <=60){
							return (byte) 0xC;
						}else {
							return (byte) 0xE;
						}
					}else if (timepoint>=5 && timepoint<15){
						if (roll>0 && roll <=20){
							return (byte) 0xA;
						}else if (roll>20 && roll <=40){
							return (byte) 0xC;
						}else if (roll>40 && roll <=90){
							return (byte) 0xE;
						}else {
							return (byte) 0x18;
						}
					}else if (timepoint>=15){
						if (roll>0 && roll <=15){
							return (byte) 0xA;
						}else if (roll>15 && roll <=30){
							return (byte) 0xC;
						}else if (roll>30 && roll <=60){
							return (byte) 0xE;
						}else if (roll>60 && roll <=70){
							return (byte) 0x18;
						}else {
							return (byte) 0x10;
						}}
				}else if (difficulty == 2){
					if (flowersUnlocked){
						if (roll>0 && roll <=10){
							return (byte) 0xA;
						}else if (roll>10 && roll <=20){
							return (byte) 0xC;
						}else if (roll>20 && roll <=35){
							return (byte) 0xE;
						}else if (roll>35 && roll <=45){
							return (byte) 0x18;
						}else if (roll>45 && roll <=60){
							return (byte) 0x10;
						}else if (roll>60 && roll <=75){
							return (byte) 0x12;
						}else{
							return (byte) 0x1A;
						}
					}else if (timepoint >=0 && timepoint <5){
						if (roll>0 && roll <=30){
							return (byte) 0xA;
						}else if (roll>30 && roll <=60){
							return (byte) 0xC;
						}else {
							return (byte) 0xE;
						}
					}else if (timepoint>=5 && timepoint<15){
						if (roll>0 && roll <=20){
							return (byte) 0xA;
						}else if (roll>20 && roll <=40){
							return (byte) 0xC;
						}else if (roll>40 && roll <=90){
							return (byte) 0xE;
						}else {
							return (byte) 0x18;
						}
					}else if (timepoint>=15 && timepoint<20){
						if (roll>0 && roll <=15){
							return (byte) 0xA;
						}else if (roll>15 && roll <=30){
							return (byte) 0xC;
						}else if (roll>30 && roll <=60){
							return (byte) 0xE;
						}else if (roll>60 && roll <=70){
							return (byte) 0x18;
						}else {
							return (byte) 0x10;
						}
					}else if (timepoint>=20){
						if (roll>0 && roll <=15){
							return (byte) 0xA;
						}else if (roll>15 && roll <=30){
							return (byte) 0xC;
						}else if (roll>30 && roll <=60){
							return (byte) 0xE;
						}else if (roll>60 && roll <=70){
							return (byte) 0x18;
						}else if (roll>70 && roll <=80){
							return (byte) 0x10;
						}else {
							return (byte) 0x12;
						}}
				}}
		return 0;
	}
	// animates the moving piece one step back along the path
	private void stepPath(){
		// Each path cell takes two ticks of 10 px, one 20 px cell; the direction comes from
		// comparing entry pathSteps with entry pathSteps-1.
		if (pathSteps>0){
			pathTick++;
			// 0 marks an unused entry, since coordinates are stored 1-based.
			if (pathRows[pathSteps]!=0 && pathCols[pathSteps]!=0){

				// moveDirection 0 down, 1 up, 2 right, 3 left selects the sprite column in
				// drawMovingPiece.
				if (pathRows[pathSteps-1]-pathRows[pathSteps] >0){
					moveDirection=0;
					animOffsetY+=10;
				}else if (pathRows[pathSteps-1]-pathRows[pathSteps] <0){
					moveDirection=1;
					animOffsetY-=10;
				}else if (pathCols[pathSteps-1]-pathCols[pathSteps] >0){
					moveDirection=2;
					animOffsetX+=10;
				}else if (pathCols[pathSteps-1]-pathCols[pathSteps] <0){
					moveDirection=3;
					animOffsetX-=10;}
				if (pathTick==2){
					pathTick=0;
					pathSteps--;
				}if (pathSteps==0){
					board[cursorRow][cursorCol]=animType;
				}}
		}else{
			setState((byte)6);
		}}
	/**
	 * Starts the effect for the matched power-up code with its sound; codes other than the four
	 * leave every effect off.
	 */
	private void handleBonusEvent(){
		if (powerUpKind ==31){
			MainCanvas.musicPlayer.play(11);
			frostRunning=true;
		}else if (powerUpKind ==33){
			MainCanvas.musicPlayer.play(10);
			bumperRunning=true;			
		}else if (powerUpKind ==35){
			MainCanvas.musicPlayer.play(13);
			gopherRunning=true;
		}else if (powerUpKind ==37){
			MainCanvas.musicPlayer.play(12);
			tillerRunning=true;}
	}
	/**
	 * Intro characters for the new season: the three base characters, the season's icon, the
	 * winter snowball and tree, and onion (normal, hard) and cabbage (hard) by difficulty.
	 */
	private void loadImages(){
		try{
			cornIcon=Image.createImage("/s_corn.png");
			eggIcon=Image.createImage("/s_egg.png");
			tomatoIcon=Image.createImage("/s_tomato.png");
			eggBody=Image.createImage("/egg_body.png");
			cornBody=Image.createImage("/corn_body.png");
			tomatoBody=Image.createImage("/tomato_body.png");
			if (season ==0){
				springIcon=Image.createImage("/s_spring.png");

			}else if (season ==1){
				summerIcon=Image.createImage("/s_summer.png");
			}else if (season ==2){
				autumnIcon=Image.createImage("/s_autumn.png");
			}else if (season ==3){
				winterIcon=Image.createImage("/s_winter.png");
				snowballIcon=Image.createImage("/s_snowball.png");
				treeIcon=Image.createImage("/s_tree.png");
				snowballBody=Image.createImage("/snowball_body.png");
				treeBody=Image.createImage("/tree_body.png");
			}if (difficulty == 1){
				onionBody=Image.createImage("/onion_body.png");
				onionIcon=Image.createImage("/s_onion.png");
			}else if (difficulty == 2){
				onionBody=Image.createImage("/onion_body.png");
				onionIcon=Image.createImage("/s_onion.png");
				cabbageBody=Image.createImage("/cabbage_body.png");
				cabbageIcon=Image.createImage("/s_cabbage.png");}
		}catch (Exception e){}
	}
	/**
	 * Frees the intro images when the intro ends.
	 */
	private void releaseImages(){
		cabbageBody=null;
		autumnIcon=null;
		onionBody=null;
		cabbageIcon=null;
		snowballIcon=null;
		treeIcon=null;
		onionIcon=null;
		winterIcon=null;
		summerIcon=null;
		eggBody=null;
		springIcon=null;
		cornBody=null;
		tomatoIcon=null;
		eggIcon=null;
		cornIcon=null;
		snowballBody=null;
		treeBody=null;
		System.gc();

	}

	private boolean justDropped = false;
	private boolean dropped = false;
	private boolean tileAnim = false;
	private boolean fallAnim = false;
	public boolean paintGameover = false;
	public boolean dropField = false;

	/**
	 * Finds 2x2 squares of one grown type in boardCopy, with crystals as wildcards, grows each
	 * into its connected region, and commits only the highest scoring one as a piece. It then
	 * calls itself to look for the next piece on what remains, since committed cells were zeroed
	 * in boardCopy.
	 */
	private void findRegions(){

		boolean found = false;
		regionCount = 0;
		bestIndex = 0;
		byte matchCount=0;
		byte wildcardCount=0;
		byte[] blockTypes = new byte[4];

		// Scans every top-left corner 0..6 so the square fits on the board.
		for(byte x = 0; x < 7; x++){
			for(byte y = 0; y < 7; y++){
				for(byte j=0;j<2;j++){
					for(byte k=0;k<2;k++){
						// Only free cells holding grown codes 11..27 count; cells claimed by an
						// earlier region in this pass are -1 and skipped.
						if(cellStates[x+j][y+k]==0 && boardCopy[x+j][y+k] > 10 && boardCopy[x+j][y+k]<28 && boardCopy[x+j][y+k]%2==1){
							// tile 25 matches any region
							if(boardCopy[x+j][y+k]!=25){
								blockTypes[matchCount]=boardCopy[x+j][y+k];
								matchCount++;
							}
							else{
								wildcardCount++;
							}
						}
					}
				}
				// With w wildcards the other 4-w cells must share one type, and a nonzero first
				// type rules out squares containing empty or other cells; e.g. one crystal, two
				// eggs and an empty cell give 11, 11, 0, which fails.
				if(wildcardCount==4){
					found=false;
				}
				else if(wildcardCount==3){
					if(blockTypes[0]!=0){
						cellStates[x][y] = 1;
						cellStates[x][y+1] = 1;
						cellStates[x+1][y] = 1;
						cellStates[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(wildcardCount==2){
					if((blockTypes[0]!=0 && blockTypes[1] - blockTypes[0] == 0)){
						cellStates[x][y] = 1;
						cellStates[x][y+1] = 1;
						cellStates[x+1][y] = 1;
						cellStates[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(wildcardCount==1){
					if((blockTypes[0]!=0 && blockTypes[1] - blockTypes[0] == 0 && (blockTypes[2] - blockTypes[1]) == 0)){
						cellStates[x][y] = 1;
						cellStates[x][y+1] = 1;
						cellStates[x+1][y] = 1;
						cellStates[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(wildcardCount==0 && (blockTypes[0]!=0) && blockTypes[1] - blockTypes[0] == 0 && (blockTypes[2] - blockTypes[1]) == 0 && (blockTypes[3] - blockTypes[2]) == 0){
					cellStates[x][y] = 1;
					cellStates[x][y+1] = 1;
					cellStates[x+1][y] = 1;
					cellStates[x+1][y+1] = 1;
					found=true;
				}


				if (found) {

					// The region takes the type of its first real cell; growRegion then extends it
					// from the square's cells, marked 1.
					regionTypes[regionCount] = blockTypes[0];

					regionRows[regionCount] = x;
					regionCols[regionCount] = y;

					growRegion(regionTypes[regionCount], (byte)1);

					found = false;
					regionCount++;

					// free the wildcard cells again and mark the region's other cells as taken
					for (byte g = 0; g < 8; g++) {
						for (byte h = 0; h < 8; h++) {
							if(boardCopy[g][h] == 25)
								cellStates[g][h] = 0;
							// Cells of this region become -1 so later squares in the pass cannot
							// reuse them, while crystals are freed to serve other regions too.
							if(cellStates[g][h] > 0)
								cellStates[g][h] = -1;
						}
					}
				}
				matchCount=0;
				wildcardCount=0;
				for(byte g=0; g<blockTypes.length; g++)
					blockTypes[g]=0;
			}
		}

		if(regionCount > 0){

			// Only the best region is committed; the others are searched again in the recursive
			// call on the reduced boardCopy.
			bestIndex = findLargest();

			for(byte x=0;x<8;x++)
				for(byte y=0;y<8;y++)
					cellStates[x][y] = 0;

			// The best region's core is marked again and clearRegion floods it on cellStates,
			// consuming cells from boardCopy.
			cellStates[regionRows[bestIndex]][regionCols[bestIndex]] = 1;
			cellStates[regionRows[bestIndex]][regionCols[bestIndex]+1] = 1;
			cellStates[regionRows[bestIndex]+1][regionCols[bestIndex]] = 1;
			cellStates[regionRows[bestIndex]+1][regionCols[bestIndex]+1] = 1;

			pieceRows[pieceCount] = regionRows[bestIndex];
			pieceCols[pieceCount] = regionCols[bestIndex];

			clearRegion(regionTypes[bestIndex], (byte)1);

			for(byte x=0;x<8;x++) {
				for (byte y=0;y<8;y++){
					if(cellStates[x][y]>0){
						// E.g. the second piece (pieceCount 1) gives a cell reached at depth 3 the
						// value 63.
						chainSteps[x][y] = cellStates[x][y] + pieceCount*60;
						harvestKinds[x][y] = regionTypes[bestIndex];
						cellStates[x][y]=0;
					}
				}
			}

			bestIndex=0;

			// Region tables are cleared so the recursive search starts from empty candidates.
			for(byte x=0;x<regionRows.length;x++){
				regionRows[x]=0;
				regionCols[x]=0;
				regionTypes[x]=0;
			}
			for(byte x=0;x<regionChainedCounts.length;x++)
				regionChainedCounts[x]=0;

			pieceCount++;

			findRegions();
		}
	}

	/**
	 * Finds power-ups in the inner 6x6 whose four neighbours share one nonzero code, with crystals
	 * as wildcards, and commits each as a piece: the neighbours get step 1, clearTiles spreads the
	 * type through connected cells, and powerUpTriggered and lastType are set for state 8.
	 */
	private void findPieces() {

		byte[] neighborTypes = new byte[4];

		byte matchCount=0;
		byte wildcardCount=0;

		for(byte x = 1; x < 7; x++){
			for(byte y = 1; y < 7; y++){
				if(boardCopy[x][y]==31 || boardCopy[x][y]==33 || boardCopy[x][y]==35 || boardCopy[x][y]==37){
					// powerUpKind is set for each power-up examined, so the last one examined
					// decides the effect.
					powerUpKind=boardCopy[x][y];

					// Neighbours are gathered left, up, right, down, non-crystals packed to the
					// front of neighborTypes.
					if(boardCopy[x][y-1]!=25){
						neighborTypes[matchCount]=boardCopy[x][y-1];
						matchCount++;
					}
					else{
						wildcardCount++;
					}
					if(boardCopy[x-1][y]!=25){
						neighborTypes[matchCount]=boardCopy[x-1][y];
						matchCount++;
					}
					else{
						wildcardCount++;
					}
					if(boardCopy[x][y+1]!=25){
						neighborTypes[matchCount]=boardCopy[x][y+1];
						matchCount++;
					}
					else{
						wildcardCount++;
					}
					if(boardCopy[x+1][y]!=25){
						neighborTypes[matchCount]=boardCopy[x+1][y];
						matchCount++;
					}
					else{
						wildcardCount++;
					}

					if(wildcardCount==3){
						if(neighborTypes[0] != 0){
							pieceRows[pieceCount] = x;
							pieceCols[pieceCount] = y;

							chainSteps[x][y-1]=1;
							chainSteps[x-1][y]=1;
							chainSteps[x][y+1]=1;
							chainSteps[x+1][y]=1;

							harvestKinds[x][y-1] = neighborTypes[0];
							harvestKinds[x-1][y] = neighborTypes[0];
							harvestKinds[x][y+1] = neighborTypes[0];
							harvestKinds[x+1][y] = neighborTypes[0];
							clearTiles(neighborTypes[0], (byte)1);
							lastType = neighborTypes[0];
							powerUpTriggered = true;
							pieceCount++;
						}
					}
					else if(wildcardCount==2){
						if((neighborTypes[0] != 0 && (neighborTypes[1] - neighborTypes[0]) == 0)){

							pieceRows[pieceCount] = x;
							pieceCols[pieceCount] = y;

							chainSteps[x][y-1]=1;
							chainSteps[x-1][y]=1;
							chainSteps[x][y+1]=1;
							chainSteps[x+1][y]=1;

							harvestKinds[x][y-1] = neighborTypes[0];
							harvestKinds[x-1][y] = neighborTypes[0];
							harvestKinds[x][y+1] = neighborTypes[0];
							harvestKinds[x+1][y] = neighborTypes[0];
							lastType = neighborTypes[0];
							clearTiles(neighborTypes[0], (byte)1);
							powerUpTriggered = true;
							pieceCount++;
						}
					}
					else if(wildcardCount==1){
						if((neighborTypes[0] != 0 && (neighborTypes[1] - neighborTypes[0]) == 0 && (neighborTypes[2] - neighborTypes[1]) == 0)){

							pieceRows[pieceCount] = x;
							pieceCols[pieceCount] = y;

							chainSteps[x][y-1]=1;
							chainSteps[x-1][y]=1;
							chainSteps[x][y+1]=1;
							chainSteps[x+1][y]=1;

							harvestKinds[x][y-1] = neighborTypes[0];
							harvestKinds[x-1][y] = neighborTypes[0];
							harvestKinds[x][y+1] = neighborTypes[0];
							harvestKinds[x+1][y] = neighborTypes[0];
							lastType = neighborTypes[0];
							clearTiles(neighborTypes[0], (byte)1);
							powerUpTriggered = true;
							pieceCount++;
						}
					}
					else if( wildcardCount==0 &&(neighborTypes[0] != 0 && ((neighborTypes[1] - neighborTypes[0]) == 0 && (neighborTypes[2] - neighborTypes[1]) == 0 &&  (neighborTypes[3] - neighborTypes[2]) == 0))){

						pieceRows[pieceCount] = x;
						pieceCols[pieceCount] = y;

						chainSteps[x][y-1]=1;
						chainSteps[x-1][y]=1;
						chainSteps[x][y+1]=1;
						chainSteps[x+1][y]=1;

						harvestKinds[x][y-1] = neighborTypes[0];
						harvestKinds[x-1][y] = neighborTypes[0];
						harvestKinds[x][y+1] = neighborTypes[0];
						harvestKinds[x+1][y] = neighborTypes[0];
						lastType = neighborTypes[0];
						clearTiles(neighborTypes[0], (byte)1);
						powerUpTriggered = true;
						pieceCount++;
					}

					// Counters are reset per power-up; neighborTypes keeps old values, but each
					// test only reads entries written for this power-up.
					matchCount=0;
					wildcardCount=0;
				}
			}
		}
	}

	/**
	 * Score per piece: n*(n-3)*10 with n = 4 plus extra cells; a flower kind at the piece's anchor
	 * triples it and sets bonusFound. E.g. 6 cells score 6*3*10 = 180, or 540 for flowers.
	 */
	private void computeScores() {
		if(pieceCount>0){
			pieceScores = new int[pieceCount];

			for(byte s=0;s<pieceCount;s++){
				// type 27 scores triple
				if(harvestKinds[pieceRows[s]][pieceCols[s]]!=27)
					pieceScores[s] = ((chainedCounts[s]+4)*((chainedCounts[s]+4)-3)*10);
				else{
					bonusFound=true;
					pieceScores[s] = ((chainedCounts[s]+4)*((chainedCounts[s]+4)-3)*10) * 3;
				}
			}
		}
	}

	/**
	 * Spring 0 to winter 3, then wraps to spring of the next year.
	 */
	private void advanceSeason() {
		season++;
		if(season > 3){
			season = 0;
			level++;
		}
	}

	/**
	 * Index of the highest scoring region by the same n*(n-3)*10 rule, tripled for flowers; ties
	 * keep the earlier region, so scan order decides.
	 */
	private byte findLargest(){

		byte largest=0;
		int[] regionScores= new int[16];

		for(byte s=0; s<regionCount; s++){

			if(regionTypes[s]!=27)
				regionScores[s] = ((regionChainedCounts[s]+4)*((regionChainedCounts[s]+4)-3)*10);
			else
				regionScores[s] = ((regionChainedCounts[s]+4)*((regionChainedCounts[s]+4)-3)*10) * 3;

			if(s>0){
				if(regionScores[s]>regionScores[largest])
					largest=s;
			}
		}

		return largest;
	}

	/**
	 * Flood from the cells at the given depth: each free orthogonal neighbour of the region's
	 * type, or a crystal, gets depth+1 and adds to regionChainedCounts for the region being built.
	 * It recurses until a pass adds nothing, so depth is one plus the distance from the 2x2 core.
	 */
	private void growRegion(byte region, byte depth) {

		boolean left=false, up=false, right=false, down=false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				// Cells marked depth+1 later in the same scan are not expanded until the next
				// pass, since only cells equal to depth are.
				if(cellStates[i][h] == depth){

					// LEFT
					if (h - 1 >= 0 && cellStates[i][h - 1] == 0 && (region == boardCopy[i][h - 1] || (boardCopy[i][h - 1] == 25))){
						left = true;
						cellStates[i][h - 1] = (byte)(depth+1);
						regionChainedCounts[regionCount]++;

					}
					// UP
					if (i - 1 >= 0 && cellStates[i-1][h] == 0 && (region == boardCopy[i - 1][h] || (boardCopy[i - 1][h] == 25))){
						up = true;
						cellStates[i-1][h] = (byte)(depth+1);
						regionChainedCounts[regionCount]++;

					}
					// RIGHT
					if (h + 1 <= 7 && cellStates[i][h + 1] == 0 && (region == boardCopy[i][h + 1] || (boardCopy[i][h + 1] == 25))){
						right = true;
						cellStates[i][h + 1] = (byte)(depth+1);
						regionChainedCounts[regionCount]++;

					}
					// DOWN
					if (i + 1 <= 7 && cellStates[i + 1][h] == 0 && (region == boardCopy[i + 1][h] || (boardCopy[i + 1][h] == 25))){
						down = true;
						cellStates[i + 1][h] = (byte)(depth+1);
						regionChainedCounts[regionCount]++;

					}
				}
			}
		}
		if(left || up || right || down)
			growRegion(region, (byte)(depth+1));
	}

	/**
	 * Same flood as growRegion, run on chainSteps for power-up pieces: reached cells get their
	 * step, record the type, are consumed from boardCopy and are counted in chainedCounts.
	 */
	private void clearTiles(byte region, byte depth) {
		boolean left = false, up = false, right = false, down = false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				if(chainSteps[i][h] == depth){
					if (h - 1 >= 0 && chainSteps[i][h - 1] == 0 && (region == boardCopy[i][h - 1] || (boardCopy[i][h - 1] == 25))){
						left = true;
						chainSteps[i][h - 1] = (byte)(depth+1);
						harvestKinds[i][h - 1] = region;
						boardCopy[i][h - 1] = 0;
						chainedCounts[pieceCount]++;
					}
					if (i - 1 >= 0 && chainSteps[i-1][h] == 0 && (region == boardCopy[i - 1][h] || (boardCopy[i - 1][h] == 25))){
						up=true;
						chainSteps[i-1][h] = (byte)(depth+1);
						harvestKinds[i-1][h] = region;
						boardCopy[i - 1][h] = 0;
						chainedCounts[pieceCount]++;
					}
					if (h + 1 <= 7 && chainSteps[i][h + 1] == 0 && (region == boardCopy[i][h + 1] || (boardCopy[i][h + 1] == 25))){
						right = true;
						chainSteps[i][h + 1] = (byte)(depth+1);
						harvestKinds[i][h + 1] = region;
						boardCopy[i][h + 1] = 0;
						chainedCounts[pieceCount]++;
					}
					if (i + 1 <= 7 && chainSteps[i + 1][h] == 0 && (region == boardCopy[i + 1][h] || (boardCopy[i + 1][h] == 25))){
						down = true;
						chainSteps[i + 1][h] = (byte)(depth+1);
						harvestKinds[i + 1][h] = region;
						boardCopy[i + 1][h] = 0;
						chainedCounts[pieceCount]++;
					}

				}
			}
		}
		if(left || up || right || down)
			clearTiles(region, (byte)(depth + 1));
		else{
			// Once the flood ends, the four neighbours of the power-up are zeroed so later
			// searches skip them.
			boardCopy[pieceRows[pieceCount]][pieceCols[pieceCount]-1] = 0;
			boardCopy[pieceRows[pieceCount]-1][pieceCols[pieceCount]] = 0;
			boardCopy[pieceRows[pieceCount]][pieceCols[pieceCount]+1] = 0;
			boardCopy[pieceRows[pieceCount]+1][pieceCols[pieceCount]] = 0;
		}
	}

	/**
	 * Same flood on cellStates for the committed region: reached cells are consumed from boardCopy
	 * and counted as extra cells for the new piece.
	 */
	private void clearRegion(byte region, byte depth) {

		boolean left=false, up=false, right=false, down=false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				if(cellStates[i][h] == depth){
					if (h - 1 >= 0 && cellStates[i][h - 1] == 0 && (region == boardCopy[i][h - 1] || (boardCopy[i][h - 1] == 25))){
						cellStates[i][h - 1] = (byte)(depth+1);
						boardCopy[i][h - 1] = 0;
						left = true;
						chainedCounts[pieceCount]++;
					}
					if (i - 1 >= 0 && cellStates[i-1][h] == 0 && (region == boardCopy[i - 1][h] || (boardCopy[i - 1][h] == 25))){
						cellStates[i-1][h] = (byte)(depth+1);
						boardCopy[i - 1][h] = 0;
						up = true;
						chainedCounts[pieceCount]++;
					}
					if (h + 1 <= 7 && cellStates[i][h + 1] == 0 && (region == boardCopy[i][h + 1] || (boardCopy[i][h + 1] == 25))){
						cellStates[i][h + 1] = (byte)(depth+1);
						boardCopy[i][h + 1] = 0;
						right = true;
						chainedCounts[pieceCount]++;
					}
					if (i + 1 <= 7 && cellStates[i + 1][h] == 0 && (region == boardCopy[i + 1][h] || (boardCopy[i + 1][h] == 25))){
						cellStates[i + 1][h] = (byte)(depth+1);
						boardCopy[i + 1][h] = 0;
						down = true;
						chainedCounts[pieceCount]++;
					}
				}
			}
		}
		if(left || up || right || down){
			clearRegion(region, (byte)(depth + 1));

		}else{
			// Once the flood ends, the 2x2 core is zeroed too, so no later region can reuse it.
			boardCopy[regionRows[bestIndex]][regionCols[bestIndex]] = 0;
			boardCopy[regionRows[bestIndex]][regionCols[bestIndex]+1] = 0;
			boardCopy[regionRows[bestIndex]+1][regionCols[bestIndex]] = 0;
			boardCopy[regionRows[bestIndex]+1][regionCols[bestIndex]+1] = 0;
		}
	}

	// paints the screen selected by state
	private void paint(Graphics g) {

		g.setColor(0xffffff);
		switch (state) {
			case 1:
				// Season Intro
				{
					// Background
					g.setColor(0x502e0b);
					// Intro background fill, then the season icon centred at x 88.
					g.fillRect(0, 0, WIDTH, HEIGHT);

					if (season == 0)
						g.drawImage(springIcon, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 1)
						g.drawImage(summerIcon, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 2)
						g.drawImage(autumnIcon, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 3)
						g.drawImage(winterIcon, 88, 38, Graphics.TOP | Graphics.HCENTER);

					// spriteFrame alternates 0 and 1 for two-frame heads and bodies; walk cycles
					// 0, 1, 2, 1 for the three-frame onion body.
					byte spriteFrame = (byte) (animFrame % 2);
					int walk = 0;

					if (animFrame % 4 == 0) {
						walk = 0;
					} else if (animFrame % 4 == 1) {
						walk = 1;
					} else if (animFrame % 4 == 2) {
						walk = 2;
					} else if (animFrame % 4 == 3) {
						walk = 1;
					}
					if (season == 3) {

						for (byte i = 0; i < 2; i++) {

							g.setClip(0, 0, WIDTH, HEIGHT);

							if (i == 0) {
								// introRow*20 gives the character's y, so a row of -2 starts 40 px
								// above the screen and the character falls in as the row grows.
								g.setClip(52, introRow0 * 20 - 1, snowballIcon.getWidth() / 2, snowballIcon.getHeight());
								g.drawImage(snowballIcon, 52 - (spriteFrame) * snowballIcon.getWidth() / 2, introRow0 * 20 - 1,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(59, introRow0 * 20 - 1 + snowballIcon.getHeight(), snowballBody.getWidth() / 2,
										snowballBody.getHeight());
								g.drawImage(snowballBody, 59
										- (spriteFrame) * snowballBody.getWidth() / 2,
										introRow0 * 20 - 1 + snowballIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(93, introRow1 * 20 - 4, treeIcon.getWidth(), treeIcon.getHeight());
								g.drawImage(treeIcon, 93, introRow1 * 20 - 4,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(100, introRow1 * 20 - 4 + treeIcon.getHeight(), treeBody.getWidth() / 2,
										treeBody.getHeight());
								g.drawImage(treeBody, 100
										- (spriteFrame) * treeBody.getWidth() / 2,
										introRow1 * 20 - 4 + treeIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 0) {
						// The intro shows the characters of the types in play: three on easy, four
						// on normal, five on hard, and only snowball and tree in winter.
						for (byte i = 0; i < 3; i++) {

							g.setClip(0, 0, WIDTH, HEIGHT);

							if (i == 0) {
								g.setClip(35, introRow0 * 20, tomatoIcon.getWidth(), tomatoIcon.getHeight());
								g.drawImage(tomatoIcon, 35, introRow0 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(43, introRow0 * 20 + tomatoIcon.getHeight(), tomatoBody.getWidth() / 2,
										tomatoBody.getHeight());
								g.drawImage(tomatoBody, 43
										- (spriteFrame) * tomatoBody.getWidth() / 2,
										introRow0 * 20 + tomatoIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(73, introRow1 * 20, eggIcon.getWidth() / 2, eggIcon.getHeight());
								g.drawImage(eggIcon, 73 - (spriteFrame) * eggIcon.getWidth() / 2, introRow1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(78, introRow1 * 20 + eggIcon.getHeight(), eggBody.getWidth(), eggBody.getHeight());
								g.drawImage(eggBody, 78, introRow1 * 20 + eggIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(106, introRow2 * 20 + 1, cornIcon.getWidth() / 2, cornIcon.getHeight());
								g.drawImage(cornIcon, 106
										- (spriteFrame) * cornIcon.getWidth() / 2,
										introRow2 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(113, introRow2 * 20 + 1 + cornIcon.getHeight(), cornBody.getWidth(),
										cornBody.getHeight());
								g.drawImage(cornBody, 113,
										introRow2 * 20 + 1 + cornIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 1) {
						for (byte i = 0; i < 4; i++) {

							g.setClip(0, 0, WIDTH, HEIGHT);

							if (i == 0) {
								g.setClip(15, introRow0 * 20 - 2, onionIcon.getWidth() / 2, onionIcon.getHeight());
								g.drawImage(onionIcon, 15 - (spriteFrame) * onionIcon.getWidth() / 2,
										introRow0 * 20 - 2,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(22, introRow0 * 20 - 2 + onionIcon.getHeight(), onionBody.getWidth() / 3,
										onionBody.getHeight());
								g.drawImage(onionBody, 22 - (walk) * onionBody.getWidth() / 3,
										introRow0 * 20 - 2 + onionIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(54, introRow1 * 20, tomatoIcon.getWidth(), tomatoIcon.getHeight());
								g.drawImage(tomatoIcon, 54, introRow1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(62, introRow1 * 20 + tomatoIcon.getHeight(), tomatoBody.getWidth() / 2,
										tomatoBody.getHeight());
								g.drawImage(tomatoBody, 62
										- (spriteFrame) * tomatoBody.getWidth() / 2,
										introRow1 * 20 + tomatoIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(93, introRow2 * 20, eggIcon.getWidth() / 2, eggIcon.getHeight());
								g.drawImage(eggIcon, 93 - (spriteFrame) * eggIcon.getWidth() / 2, introRow2 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(98, introRow2 * 20 + eggIcon.getHeight(), eggBody.getWidth(), eggBody.getHeight());
								g.drawImage(eggBody, 98,
										introRow2 * 20 + eggIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 3) {
								g.setClip(129, introRow3 * 20 + 1, cornIcon.getWidth() / 2, cornIcon.getHeight());
								g.drawImage(cornIcon, 129
										- (spriteFrame) * cornIcon.getWidth() / 2,
										introRow3 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(136, introRow3 * 20 + 1 + cornIcon.getHeight(), cornBody.getWidth(),
										cornBody.getHeight());
								g.drawImage(cornBody, 136, introRow3 * 20 + 1 + cornIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 2) {
						for (byte i = 0; i < 5; i++) {
							g.setClip(0, 0, WIDTH, HEIGHT);
							if (i == 0) {
								g.setClip(4, introRow0 * 20 - 2, onionIcon.getWidth() / 2, onionIcon.getHeight());
								g.drawImage(onionIcon, 4 - (spriteFrame) * onionIcon.getWidth() / 2,
										introRow0 * 20 - 2,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(11, introRow0 * 20 - 2 + onionIcon.getHeight(), onionBody.getWidth() / 3,
										onionBody.getHeight());
								g.drawImage(onionBody, 11 - (walk) * onionBody.getWidth() / 3,
										introRow0 * 20 - 2 + onionIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(40, introRow1 * 20, tomatoIcon.getWidth(), tomatoIcon.getHeight());
								g.drawImage(tomatoIcon, 40, introRow1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(48, introRow1 * 20 + tomatoIcon.getHeight(), tomatoBody.getWidth() / 2,
										tomatoBody.getHeight());
								g.drawImage(tomatoBody, 48
										- (spriteFrame) * tomatoBody.getWidth() / 2,
										introRow1 * 20 + tomatoIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(77, introRow2 * 20, eggIcon.getWidth() / 2, eggIcon.getHeight());
								g.drawImage(eggIcon, 77 - (spriteFrame) * eggIcon.getWidth() / 2, introRow2 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(82, introRow2 * 20 + eggIcon.getHeight(), eggBody.getWidth(), eggBody.getHeight());
								g.drawImage(eggBody, 82,
										introRow2 * 20 + eggIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 3) {
								g.setClip(107, introRow3 * 20 + 1, cornIcon.getWidth() / 2, cornIcon.getHeight());
								g.drawImage(cornIcon, 107
										- (spriteFrame) * cornIcon.getWidth() / 2,
										introRow3 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(114, introRow3 * 20 + 1 + cornIcon.getHeight(), cornBody.getWidth(),
										cornBody.getHeight());
								g.drawImage(cornBody, 114,
										introRow3 * 20 + 1 + cornIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 4) {
								g.setClip(140, introRow4 * 20 - 1, cabbageIcon.getWidth(), cabbageIcon.getHeight());
								g.drawImage(cabbageIcon, 140, introRow4 * 20 - 1,
										Graphics.TOP
												| Graphics.LEFT);
								g.setClip(149, introRow4 * 20 - 1 + cabbageIcon.getHeight(), cabbageBody.getWidth() / 2,
										cabbageBody.getHeight());
								g.drawImage(cabbageBody, 149
										- (spriteFrame) * cabbageBody.getWidth() / 2,
										introRow4 * 20 - 1 + cabbageIcon.getHeight() - 2,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
				break;
			// Board screens draw in layers, each only when its flag is set and cleared afterwards;
			// each later layer draws over the earlier ones, so order matters.
			case 2:
				// Layer 1: background
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				// Layer 2: footer
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				// Layer 3: empty cells and grid lines
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				// Layer 4: cell contents
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				break;
			case 3:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				// Results panel over the board once state 3 has started its timer.
				if (resultsShown) {
					drawResults(g);
				}
				break;
			case 4:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				// Path highlight goes under the pieces and the cursor on top.
				if (cursorHeld) {
					drawSelectionAndPath(g);
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				// The cursor is drawn on every paint because a moved cursor must replace the old
				// one.
				drawCursor(g);
				break;
			case 5:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				// Layer 5
				if (pathSteps > 0) {
					drawMovingPiece(g);
				}
				break;
			case 6:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				break;
			case 7:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				// Crystal flash and clear effects follow the board layers; clearMatches also
				// updates boardCopy, chainSteps and harvestKinds for the current step.
				drawHighlights(g);
				clearMatches(g);
				if (comboRectsShown) {
					drawComboRects(g);
				}

				if (countsShown) {
					drawCounts(g);
				}

				if (comboActive) {
					drawChainCounts(g);
				}

				// Popups
				if (popupsPending) {
					drawPopups(g);
					popupsPending = false;
				}
				break;
			case 8:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}

				// Frost tiles are drawn before the pieces so pieces stay visible above the wave.
				if (frostRunning) {
					drawFrostSpread(g);
				}

				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				if (bumperRunning) {
					drawBumperGrowth(g);
				}
				if (tillerRunning) {
					drawTillerSweep(g);
				}
				break;

			case 9:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				// Game-over panel; the token line shows score/100.
				g.setClip(0, 0, WIDTH, HEIGHT);
				g.drawImage(scorePanelImage, 88, 80, Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0x000000);
				if (resultLine1Shown) {
					g.drawString("Game Over!", 88, 33, Graphics.TOP | Graphics.HCENTER);
				}

				if (resultLine2Shown) {
					g.drawString(veggiesCollected + " Veggies Collected!", 88, 60, Graphics.TOP | Graphics.HCENTER);
				}

				if (resultLine3Shown) {
					g.drawString(score + " Points!", 88, 82, Graphics.TOP | Graphics.HCENTER);
				}

				if (resultLine4Shown) {
					g.drawString((score / 100) + " Tokens!", 88, 104, Graphics.TOP | Graphics.HCENTER);
				}
				break;

			case 10:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				// Bubble frame
				g.setClip(0, 0, WIDTH, HEIGHT);
				// Bubble frame behind the off-screen hint canvas.
				g.drawImage(bubbleFrame, 88, 18, Graphics.TOP | Graphics.HCENTER);
				// The hint is composed off-screen on the 95x110 canvas so scrolled content is
				// clipped to the bubble, then copied to the screen at (88, 24).
				Graphics gr = bubbleCanvas.getGraphics();
				gr.setFont(font);
				gr.setColor(0xebd260); // Yellow Background Color
				gr.fillRect(0, 0, 95, 110);
				gr.setColor(0x000000);
				if (showMatchTip) {

					// Match hint picture: tomatoes on a 2x3 grid with an arrow cell and a gap
					// cell.
					gr.drawImage(hintBox6Image, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 1 && j == 1) || (i == 0 && j == 2)) {
								if (i == 1 && j == 1) {
									gr.drawImage(hintArrowImage, 15 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) + scrollOffset + 4, 0);
								}
							} else {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							}
						}
					}

					gr.setClip(0, 0, 95, 110);
					// Text lines start at y 76 plus scrollOffset, the same 76 used for the content
					// height in scrollList.
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 49);

				} else if (showRockTip) {
					gr.drawImage(hintBox6Image, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 1 && j == 2) || (i == 0 && j == 2)) {
								if (i == 1 && j == 2) {
									gr.drawImage(hintRockImage, 14 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
								}
							} else {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 54);

				} else if (showCrystalTip) {

					gr.drawImage(hintBox4Image, 47, 9 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 2; j++) {
							gr.drawImage(cellTile, 25 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) - 3 + scrollOffset, 0);
							if ((i == 1 && j == 1)) {
								if (i == 1 && j == 1) {
									gr.drawImage(hintCrystalImage, 25 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) - 3 + 2 + scrollOffset, 0);
								}
							} else {
								gr.drawImage(hintTomatoImage, 26 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) - 3 + scrollOffset, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j - 3 + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 76);

				} else if (showFlowerTip) {
					gr.drawImage(hintBox4Image, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 2; j++) {
							gr.drawImage(cellTile, 25 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							gr.drawImage(hintFlowerImage, 26 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 39);

				} else if (showBumperTip) {

					// Power-up hints share a 3x3 picture: tomatoes on the four sides and the
					// power-up in the centre.
					gr.drawImage(hintBoxImage, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(hintGrowImage, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 29);

				} else if (showGopherTip) {

					gr.drawImage(hintBoxImage, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(hintGopherImage, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 31);

				} else if (showTillerTip) {

					gr.drawImage(hintBoxImage, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(hintTillerImage, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 28);

				} else if (showFrostTip) {

					gr.drawImage(hintBoxImage, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(hintTomatoImage, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(hintFrostImage, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + fontHeight * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 30);
				}

				// The composed hint is copied last so it covers the board layers.
				g.drawImage(bubbleCanvas, 88, 24, Graphics.TOP | Graphics.HCENTER);

				break;
			// Continue prompt: the saved season and year, the current answer, and blinking arrows
			// each side.
			case 11:
				g.drawImage(menuBg, 0, 0, 0);
				g.setColor(0x000000);
				g.drawString("Do you want to continue", 88, 62, Graphics.TOP | Graphics.HCENTER);
				g.drawString("where you left off", 88, 82, Graphics.TOP | Graphics.HCENTER);
				g.drawString("last time?", 88, 102, Graphics.TOP | Graphics.HCENTER);
				if (season == 0) {
					g.drawString("Spring Year " + level, 88, 122, Graphics.TOP | Graphics.HCENTER);
				} else if (season == 1) {
					g.drawString("Summer Year " + level, 88, 122, Graphics.TOP | Graphics.HCENTER);
				} else if (season == 2) {
					g.drawString("Autumn Year " + level, 88, 122, Graphics.TOP | Graphics.HCENTER);
				} else if (season == 3) {
					g.drawString("Winter Year " + level, 88, 122, Graphics.TOP | Graphics.HCENTER);
				}
				// The answer line sits two font heights plus 15 px above the bottom.
				g.drawString(continueAnswer ? "YES" : "NO", 88, HEIGHT - fontHeight * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				// blinking arrows
				if (blinkPhase) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0x000000);
				}
				g.drawString("<", 88 - fontHeight * 2, HEIGHT - fontHeight * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				g.drawString(">", 88 + fontHeight * 2, HEIGHT - fontHeight * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				// The prompt draws its own OK label because paint skips the soft-key bar in this
				// state.
				keyFont.drawAligned(g, "OK",
						WIDTH - keyFont.measureWidth("OK") - 2, 194, 1);
				break;
			case 12:
				g.setClip(0, 0, WIDTH, HEIGHT);
				g.setColor(0x000000);
				g.fillRect(0, 0, WIDTH, HEIGHT);
				g.drawImage(keyMapImage, 88, 37, Graphics.TOP | Graphics.HCENTER);

				break;

			// Farm screen for the year just completed; scenery depends on level, with smoke and
			// clouds on every variant.
			case 13:

				int shiftX = 0; // frame offset of the two-frame sprites
				int frameIndex = 0;

				// shiftX alternates 0 and 1 with farmFrame, selecting frames of the two-frame
				// sprites.
				if (farmFrame % 2 == 1) {
					shiftX = 0;
				} else {
					shiftX = 1;
				}

				if (level == 1) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house1Image, 42, 100, 0);
					g.drawImage(cartImage, 15, 135, 0);
					g.drawImage(wellImage, 86, 120, 0);

					// each clip shows one animation frame
					g.setClip(43, 56, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 43 - (shiftX) * smokeImage.getWidth() / 2, 56, 0);

					// Clouds enter from the right edge and drift 3 px per frame; at frame 94 they
					// are 282 px left of WIDTH.
					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 2) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house1Image, 42, 100, 0);
					g.drawImage(cartImage, 15, 135, 0);
					g.drawImage(wellImage, 86, 120, 0);

					g.setClip(145, 135, pig2Image.getWidth() / 2, pig2Image.getHeight());
					g.drawImage(pig2Image, 145 - (shiftX) * pig2Image.getWidth() / 2, 135, 0);

					// The pig walks 20 px right, then 20 px back, with the frame chosen by the
					// offset on the way back.
					if (!pigWalksBack) {
						g.setClip(115 + pigStep, 135, pig1Image.getWidth() / 2, pig2Image.getHeight());
						g.drawImage(pig1Image, 115 + pigStep, 135, 0);
					} else {
						g.setClip(135 - pigStep, 135, pig1Image.getWidth() / 2, pig2Image.getHeight());
						g.drawImage(pig1Image, 135 - pigStep - pig1Image.getWidth() / 2,
								135, 0);
					}

					g.setClip(115, 138, pigBarrelImage.getWidth(), pigBarrelImage.getHeight());
					g.drawImage(pigBarrelImage, 115, 138, 0);

					g.setClip(43, 56, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 43 - (shiftX) * smokeImage.getWidth() / 2, 56, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 3) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house2Image, 25, 94, 0);
					g.drawImage(cartImage, 13, 134, 0);
					g.drawImage(containerImage, 31, 139, 0);
					g.drawImage(wellImage, 90, 122, 0);

					g.setClip(4, 52, smokeImage.getWidth() / 2, smokeImage.getHeight());

					g.drawImage(smokeImage, 4 - (shiftX) * smokeImage.getWidth() / 2, 52, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 4) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house2Image, 25, 94, 0);
					g.drawImage(cartImage, 13, 134, 0);
					g.drawImage(containerImage, 31, 139, 0);
					g.drawImage(wellImage, 90, 122, 0);

					// Cow frames by farmFrame range: 0 for most frames, 1 and 2 in short 3-frame
					// windows, 3 in two 12-frame stretches; frames 90..94 fall outside all ranges
					// and keep 0.
					if (((farmFrame >= 0 && farmFrame < 12)) || ((farmFrame >= 15 && farmFrame < 27)) || ((farmFrame >= 30 && farmFrame < 42)) || ((farmFrame >= 60 && farmFrame < 72))) {
						frameIndex = 0;
					} else if ((farmFrame >= 12 && farmFrame < 15) || ((farmFrame >= 27 && farmFrame < 30))) {
						frameIndex = 1;
					} else if ((farmFrame >= 42 && farmFrame < 45) || ((farmFrame >= 57 && farmFrame < 60)) || ((farmFrame >= 72 && farmFrame < 75)) || ((farmFrame >= 87 && farmFrame < 90))) {
						frameIndex = 2;
					} else if ((farmFrame >= 45 && farmFrame < 57) || ((farmFrame >= 75 && farmFrame < 87))) {
						frameIndex = 3;
					}

					g.setClip(124, 140, cowImage.getWidth() / 4, cowImage.getHeight());
					g.drawImage(cowImage, 124 - (frameIndex) * cowImage.getWidth() / 4, 140, 0);

					g.setClip(4, 52, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 4 - (shiftX) * smokeImage.getWidth() / 2, 52, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 5) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house3Image, 32, 67, 0);
					g.drawImage(cartImage, 10, 119, 0);
					g.drawImage(granaryImage, 120, 64, 0);
					g.setClip(40, 136, containerImage.getWidth(), containerImage.getHeight());
					g.drawImage(containerImage, 40, 136, 0);

					g.setClip(11, 23, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 11 - (shiftX) * smokeImage.getWidth() / 2, 23, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 6) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(house3Image, 32, 67, 0);
					g.drawImage(cartImage, 10, 119, 0);
					g.drawImage(granaryImage, 120, 64, 0);

					// The horse walks in from the right with the clouds, cycling three frames by
					// farmFrame % 3.
					g.setClip(WIDTH - farmFrame * 3, 128, horseImage.getWidth() / 3,
							horseImage.getHeight());
					g.drawImage(horseImage, WIDTH - farmFrame * 3 - (farmFrame % 3) * horseImage.getWidth() / 3, 128,
							0);

					g.setClip(40, 136, containerImage.getWidth(), containerImage.getHeight());
					g.drawImage(containerImage, 40, 136, 0);

					g.setClip(11, 23, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 11 - (shiftX) * smokeImage.getWidth() / 2, 23, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 7) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(granaryImage, 116, 67, 0);

					g.drawImage(house4Image, 39, 67,
							0);

					g.setClip(40, 142, containerImage.getWidth(), containerImage.getHeight());
					g.drawImage(containerImage, 40, 142, 0);

					g.setClip(22, 24, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 22 - (shiftX) * smokeImage.getWidth() / 2, 24, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level == 8) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(granaryImage, 116, 67, 0);
					g.drawImage(house4Image, 39, 67,
							0);

					g.setClip(22, 24, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 22 - (shiftX) * smokeImage.getWidth() / 2, 24, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

					// The tractor drives in while farmFrame < 73, its frames cycling 0, 1, 2, 1.
					if (farmFrame < 73) {
						if (farmFrame % 4 == 0) {
							shiftX = 0;
						} else if (farmFrame % 4 == 1 || farmFrame % 4 == 3) {
							shiftX = 1;
						} else if (farmFrame % 4 == 2) {
							shiftX = 2;
						}
						// three-frame sprite moving in from the left
						g.setClip(0 - tractorImage.getWidth() / 3 + farmFrame * 3, 113, tractorImage.getWidth() / 3, tractorImage.getHeight());
						g.drawImage(tractorImage, 0 - tractorImage.getWidth() / 3 + farmFrame * 3 - (shiftX) * tractorImage.getWidth() / 3,
								113, 0);
					}

					g.setClip(40, 142, containerImage.getWidth(), containerImage.getHeight());
					g.drawImage(containerImage, 40, 142, 0);

				} else if (level == 9) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(granaryImage, 116, 67, 0);
					g.drawImage(house5Image, 50, 60, 0);
					g.setClip(15, 106, tractorImage.getWidth() / 3, tractorImage.getHeight());
					g.drawImage(tractorImage, 15, 106, 0);

					g.setClip(52, 15, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 52 - (shiftX) * smokeImage.getWidth() / 2, 15, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

				} else if (level >= 10) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(granaryImage, 116, 67, 0);
					g.drawImage(house5Image, 50, 60, 0);
					g.setClip(15, 106, tractorImage.getWidth() / 3, tractorImage.getHeight());
					g.drawImage(tractorImage, 15, 106, 0);
					g.setClip(52, 15, smokeImage.getWidth() / 2, smokeImage.getHeight());
					g.drawImage(smokeImage, 52 - (shiftX) * smokeImage.getWidth() / 2, 15, 0);

					g.setClip(WIDTH - farmFrame * 3, 0, cloudsImage.getWidth(), cloudsImage.getHeight());
					g.drawImage(cloudsImage, WIDTH - farmFrame * 3, 0, 0);

					// The cropper switches frames every four farm frames.
					if (farmFrame % 8 >= 0 && farmFrame % 8 < 4) {
						shiftX = 1;
					} else if (farmFrame % 8 >= 4 && farmFrame % 8 < 8) {
						shiftX = 0;
					}
					g.setClip(110, 116, cropperImage.getWidth() / 2, cropperImage.getHeight());
					g.drawImage(cropperImage, 110 - (shiftX) * cropperImage.getWidth() / 2, 116, 0);
				}

				// Title drawn last with the clip reset, so the sprite clips above do not cut it.
				g.setColor(0x000000);
				g.setClip(0, 0, WIDTH, HEIGHT);
				g.drawString("Year " + level + " Complete!", 88, 5, Graphics.TOP | Graphics.HCENTER);
				break;

			// Year results over the board; when the sign-in notice is active it replaces the
			// result lines.
			case 14:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawHud) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawHud = false;
				}
				if (redrawGrid) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawGrid = false;
				}
				if (redrawCells) {
					drawSprouts(g);
					drawFlatPieces(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				g.setClip(0, 0, WIDTH, HEIGHT);
				g.setColor(0x000000);
				g.drawImage(scorePanelImage, 88, 80, Graphics.VCENTER | Graphics.HCENTER);
				if (signInNoticeShown) {
					g.drawString("Sign in at arcade.example", 88, 42, Graphics.TOP | Graphics.HCENTER);
					g.drawString("now so you don't", 88, 62, Graphics.TOP | Graphics.HCENTER);
					g.drawString("miss any jackpot", 88, 82, Graphics.TOP | Graphics.HCENTER);
					g.drawString("spins!", 88, 102, Graphics.TOP | Graphics.HCENTER);
				} else {
					if (resultLine1Shown) {
						g.drawString("Year " + level + " Complete!", 88, 42, Graphics.TOP | Graphics.HCENTER);
					}

					if (resultLine2Shown) {
						g.drawString("Total " + score + " Points!", 88, 72, Graphics.TOP | Graphics.HCENTER);
					}

					if (resultLine3Shown) {
						// Plural wording is used only for more than one token.
						String text = score / 100 > 1 ? " Tokens!" : " Token!";
						g.drawString("You Win " + (score / 100) + text, 88, 102, Graphics.TOP | Graphics.HCENTER);
					}
				}

				break;
			// Rank pages: each entry of the current page is wrapped to 168 px and drawn centred,
			// entries starting 2*(fontHeight+2) px apart from y 70.
			case 15:
				g.drawImage(menuBg, 0, 0, 0);
				g.setColor(0x000000);
				hintLines = null;
				for (int z = 0; z < MainCanvas.rankPages[rankPageIndex].length; z++) {
					hintLines = wrapText(MainCanvas.rankPages[rankPageIndex][z], font, 168, " ,.?!");
					for (int j = 0; j < hintLines.size(); j++) {
						g.drawString((String) hintLines.elementAt(j), 88, 70 + (fontHeight + 2) * j + z * (2) * (fontHeight + 2),
								Graphics.TOP | Graphics.HCENTER);
					}
					hintLines = null;
				}

				break;
		}

		// Soft keys are skipped on the intro, key-map, continue, farm and rank screens, which
		// either need none or draw their own.
		if (readyState != 1 && readyState != 12 && readyState != 11 && readyState != 13 && readyState != 15) {

			drawSoftKeys(g);
		}
	}

  /**
   * Screen size the layout is written for; grid, footer and soft-key positions are absolute within
   * it.
   */
  private static final int WIDTH = 176;
  private static final int HEIGHT = 204;
  /**
   * Cell (row, col) is drawn at x 7+20*col, y 1+20*row, 19 px square, leaving a 1 px line between
   * cells.
   */
  private static final byte GRID_START_X = 7;
  private static final byte GRID_START_Y = 1;
  private static final int GRID_LEFT_EDGE = 0;
  private static final int GRID_RIGHT_EDGE = 8;
  private static final int GRID_TOP_ROW = 0;
  private static final int GRID_BOTTOM_ROW = 8;

  /**
   * Cell codes with special handling: crystal wildcard, rock cleared next to matches, flower
   * scoring triple; NO_MATCH is the empty value.
   */
  private static final byte CRYSTAL_TILE = 25;

  private static final byte ROCK_TILE = 29;

  private static final byte FLOWER_TILE = 27;

  private static final byte NO_MATCH = 0;
  private boolean started = false;
  public boolean menuShown = false;
  private int[] unusedGuard;

 /**
  * Season results panel: up to six lines revealed by the timers in state 3, with bonus veggies
  * being those past the target.
  */
 private void drawResults(final Graphics g){
g.setClip(0,0,WIDTH,HEIGHT);
g.setColor(0);
g.drawImage(scorePanelImage, WIDTH/2, 80, Graphics.HCENTER | Graphics.VCENTER);

if(resultLine1Shown){
  if(season == 0)
    g.drawString("Spring Complete!", WIDTH>>1, 28,
		   Graphics.HCENTER | Graphics.TOP);
  else if(season == 1)
    g.drawString("Summer Complete!", WIDTH>>1, 28,
		   Graphics.HCENTER | Graphics.TOP);
  else if(season == 2)
    g.drawString("Autumn Complete!", WIDTH>>1, 28,
		   Graphics.HCENTER | Graphics.TOP);
  else if(season == 3)
    g.drawString("Winter Complete!", WIDTH>>1, 28,
		   Graphics.HCENTER | Graphics.TOP);
}
 if(resultLine2Shown)
  g.drawString(veggiesCollected+" Veggies Collected!", WIDTH/2, 46, Graphics.HCENTER |
		 Graphics.TOP);
 if(resultLine3Shown){
  int bonusVeg = 0;
   // Bonus veggies are 0 until the target is reached, matching the points added on entering state
   // 3.
   if(veggiesCollected >= bonusThreshold)
     bonusVeg =  veggiesCollected - bonusThreshold;
  g.drawString("Bonus Veggies: "+bonusVeg, WIDTH>>1, 63,
		 Graphics.HCENTER | Graphics.TOP);
 }

 if(resultLine4Shown)
  g.drawString(seasonScore + " Points!", WIDTH/2, 80, Graphics.HCENTER |
		 Graphics.TOP);
 if(resultLine5Shown){
    String str = " Token!";
    // Plural wording is used only for more than one token.
    if(seasonScore/100 > 1)
      str = " Tokens!";
   g.drawString(Integer.toString(seasonScore/100) + str, WIDTH/2, 97, Graphics.HCENTER |
		 Graphics.TOP);
 }
 if(resultLine6Shown){
  g.drawString("Longest Chain: "+longestChain, WIDTH/2, 114, Graphics.HCENTER |
		 Graphics.TOP);
 }
 
}
 /**
  * Draws the clearing effect for the current step and updates the harvest data to match: crystals
  * of the next step turn back into the piece's type, cleared cells and adjacent rocks show the
  * two-frame clear image, and cleared cells have chainSteps, boardCopy and harvestKinds zeroed.
  */
 private void clearMatches(final Graphics g){
	    // Nothing to clear before step 1.
	    if(chainLevel > NO_MATCH){
	      for(byte i = 0; i < GRID_BOTTOM_ROW; ++i)
		for(byte j = 0; j < GRID_RIGHT_EDGE; ++j){
		 if(chainSteps[i][j] % 60 == chainLevel + 1)
		   if(board[i][j] == CRYSTAL_TILE){
		  // The crystal becomes the piece's type on board before it is redrawn with the tall
		  // pieces.
		  board[i][j] = harvestKinds[i][j];
		  drawTallPieces(g);
		  for (byte k = 0; k < 2; k ++) {
		    g.setClip(GRID_START_X + j * 20,
			      GRID_START_Y + i * 20,
			      19, 19);
		    g.drawImage(clearImage,
				GRID_START_X + j * 20 - k*19,
				GRID_START_Y + i * 20-19,
				Graphics.TOP | Graphics.LEFT);
		  }
		}
		 if(chainSteps[i][j] % 60 == chainLevel){

		  if(harvestKinds[i][j] != FLOWER_TILE){
		          for (byte k = 0; k < 2; k ++){
			        g.setClip(GRID_START_X + j * 20,
					  GRID_START_Y + i * 20,
					  19, 19);
			        g.drawImage(clearImage,
					    GRID_START_X + j * 20 - k*19,
					    GRID_START_Y + i * 20,
					    Graphics.TOP | Graphics.LEFT);
		          }
		  }
		  else
		    {
		      for (byte k = 0; k < 2; k ++){
			 g.setClip(GRID_START_X + j * 20,
					  GRID_START_Y + i * 20,
					  19, 19);
		  g.drawImage(clearImage,
				        GRID_START_X + j * 20 - k*19,
				        GRID_START_Y + i * 20,
				        Graphics.TOP | Graphics.LEFT);
		       }
		    }

		     // clear hazards on the four neighbouring cells
		     if(i-1 >= GRID_TOP_ROW && boardCopy[i-1][j] == ROCK_TILE)
	   	        		  for (byte k = 0; k < 2; k ++) {
				    	    g.setClip(GRID_START_X + j * 20,
									  GRID_START_Y + ((i-1) * 20) ,
									  19, 19);
						    g.drawImage(clearImage,
									 GRID_START_X + j * 20 - k*19,
									 GRID_START_Y + ((i-1) * 20) ,
									 Graphics.TOP | Graphics.LEFT);
							if(k==1)
                               boardCopy[i-1][j] = NO_MATCH;
					       }

					  if(j+1 < GRID_RIGHT_EDGE &&  boardCopy[i][j+1] == ROCK_TILE)
   	        		  for (byte k = 0; k < 2; k ++) {
			    	    g.setClip(GRID_START_X + (j+1) * 20,
								  GRID_START_Y + (i * 20) ,
								  19, 19);
					    g.drawImage(clearImage,
								 GRID_START_X + (j+1) * 20 - k* 19,
								 GRID_START_Y + (i * 20) ,
								 Graphics.TOP | Graphics.LEFT);
						if(k==1)
						 boardCopy[i][j+1] = NO_MATCH;
						}

					    if(i+1 < GRID_BOTTOM_ROW && boardCopy[i+1][j] ==ROCK_TILE)
  	        		    for (byte k = 0; k < 2; k ++) {
				    	g.setClip(GRID_START_X + j * 20,
							      GRID_START_Y + ((i+1) * 20) ,
								  19, 19);
						g.drawImage(clearImage,
								GRID_START_X + j * 20 - k*19,
								GRID_START_Y + ((i+1) * 20),
								Graphics.TOP | Graphics.LEFT);
						if(k==0)
                         boardCopy[i+1][j] =  NO_MATCH;
					}

		 if(j-1 >= GRID_LEFT_EDGE && boardCopy[i][j-1] == ROCK_TILE)
					      for (byte k = 0; k < 2; k ++){
					    	  g.setClip(GRID_START_X + (j-1) * 20,
									  GRID_START_Y + (i * 20) ,
									  19, 19);
							  g.drawImage(clearImage,
								          GRID_START_X + (j-1) * 20 - k*19,
								          GRID_START_Y + (i * 20) ,
								          Graphics.TOP | Graphics.LEFT);
							    if(k==0)
                                  boardCopy[i][j-1] =  NO_MATCH;

						}

		  // Zeroing chainSteps here keeps a cleared cell from matching any later step.
		  chainSteps[i][j] = 0;
		  boardCopy[i][j] =  NO_MATCH;
		  harvestKinds[i][j] = 0;
		}
	      }
	    }
  }

  /**
   * Crystal flash for step-1 crystals: animFrame 2 and 3 show the second frame, other frames the
   * first, and nothing is drawn from frame 10.
   */
  private void drawHighlights(final Graphics g){
	 
    int offset = 0;
    if(animFrame >= 10) return;
    if(animFrame > 1 && animFrame <= 3)
	  offset = 19;
	   else if (animFrame > 3 && animFrame <= 5)
	     offset = 0;
    for(byte i = 0; i < GRID_BOTTOM_ROW; ++i)
      for(byte j = 0; j < GRID_RIGHT_EDGE; ++j){
	  if(chainSteps[i][j] % 60 == 1)
	   if(board[i][j] == CRYSTAL_TILE) {
		  g.setClip(GRID_START_X + j * 20,
				    GRID_START_Y + i * 20,
					19, 19);
		 g.drawImage(crystalComboImage,
			           GRID_START_X + j * 20 - offset,
					   GRID_START_Y + i * 20,
					  Graphics.TOP | Graphics.LEFT);
	        }
		   }
  }

  /**
   * Outlines each piece: the 2x2 rectangle at its anchor, or for the power-up piece a larger
   * rectangle starting one cell up and left of the power-up.
   */
  private void drawComboRects(final Graphics g){
      for(byte i = 0; i < pieceCount; i ++){
	      g.setClip(0,0, WIDTH, HEIGHT);
		 // Power-up pieces are found before regions, so with powerUpTriggered the power-up is
		 // piece 0.
		 if(!powerUpTriggered)
      g.drawImage(comboRectImage,
			      GRID_START_X + pieceCols[i] * 20 -1,
				  GRID_START_Y + pieceRows[i] * 20 -1,
				 Graphics.TOP | Graphics.LEFT);
	  else if (i == 0)
                g.drawImage(powerUpRectImage,
                GRID_START_X + (pieceCols[i]-1) * 20 -1,
                GRID_START_Y + (pieceRows[i]-1) * 20 -1,
                Graphics.TOP | Graphics.LEFT);
       else
	      {
      g.drawImage(comboRectImage,
			    GRID_START_X + pieceCols[i] * 20 -1,
				GRID_START_Y + pieceRows[i] * 20 -1,
				Graphics.TOP | Graphics.LEFT);
      }

        }
  }

   /**
    * Tiles the background from the first two quarter-width frames of gameBackImage in a
    * checkerboard: frame 1 where row+column is even, frame 0 elsewhere.
    */
   private void drawBackground(final Graphics g){
  
byte offset=0;
    for(byte i = 0; i < 11; ++i){
      for(byte j = 0; j < 10; ++j){
	// alternate between the first two tiles of the sheet in a checkerboard
	if((j+i) % 2 == 0) offset=(byte) (gameBackImage.getWidth() / 4);

	   else offset = 0;
	// Each tile is clipped to one frame, and the image is shifted left by the frame offset to show
	// it.
	g.setClip(j*gameBackImage.getWidth() /4 ,
		  i * gameBackImage.getHeight(),gameBackImage.getWidth() /4 , gameBackImage.getHeight());
	g.drawImage(gameBackImage,
		    j * gameBackImage.getWidth() /4 - offset,
		    i * gameBackImage.getHeight(),
			Graphics.TOP | Graphics.LEFT);
      }
    }
  }

   /**
    * Footer strip: two rows of nine tiles from x 3, y 161; every third tile uses frame 3 and the
    * others frame 2.
    */
   private void drawFooterTiles(final Graphics g){
  
byte offset=0;
    for(byte i = 0; i < 2; ++i){
      for(byte j = 0; j < 9; ++j){
	if(j%3 == 0) offset=(byte) (3*( gameBackImage.getWidth()/4));

	else
	  offset=(byte) (2*(gameBackImage.getWidth()/4));
	g.setClip(3 +j*gameBackImage.getWidth()/4,
		  161+ i * gameBackImage.getHeight(), gameBackImage.getWidth()/4,
		  gameBackImage.getHeight());
	g.drawImage(gameBackImage,
		    3 + j * gameBackImage.getWidth()/4 - offset,
		    161 + i * gameBackImage.getHeight(),
			Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Footer: season icon, year label and the year from a ten-digit strip, then the score text.
   */
  private void drawScore(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    if(season == 0)
      g.drawImage(springFooterIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    else if(season == 1)
      g.drawImage(summerFooterIcon,
		  WIDTH/2-5, 182,
			  Graphics.TOP | Graphics.LEFT);
    else if(season == 2)
      g.drawImage(autumnFooterIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    else if(season == 3)
      g.drawImage(winterFooterIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    g.drawImage(yearImage,
		WIDTH/2+summerFooterIcon.getWidth()-3, 182,
		Graphics.TOP | Graphics.LEFT);

    // level number drawn from a strip of ten digits
    if(level < 10){
    // One-digit years select frame level of the strip; two-digit years draw frame 1 followed by
    // frame level % 10.
    g.setClip(WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()-1, 182,
	      digitImage.getWidth()/10,digitImage.getHeight() );
    g.drawImage(digitImage,
		WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()-level*digitImage.getWidth()/10-1,
		182, Graphics.TOP | Graphics.LEFT);
    }
    else if(level >= 10){
    g.setClip(WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()-5,
	      182,
	      digitImage.getWidth()/10,digitImage.getHeight() );

    g.drawImage(digitImage,
		WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()-digitImage.getWidth()/10-5,
		182, Graphics.TOP | Graphics.LEFT);
    g.setClip(WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()+digitImage.getWidth()/10-5,
	      182,
	      digitImage.getWidth()/10,digitImage.getHeight() );
    g.drawImage(digitImage,
		WIDTH/2+summerFooterIcon.getWidth()+3+yearImage.getWidth()-level%10*digitImage.getWidth()/10+digitImage.getWidth()/10-5,
		182, Graphics.TOP | Graphics.LEFT);
    }

   g.setClip(0,0,WIDTH,HEIGHT);
   g.setColor(0);
   // Score text sits at x 84 on the footer's first text row, beside the veggie count.
   g.drawString("Score: " + score, 84, 160,  Graphics.TOP | Graphics.LEFT);
  }

    /**
     * Score popups: at animTick 2, each piece that grew beyond four cells shows its points over
     * its anchor; a power-up piece shows them above it, and at animTick 3 its fixed bonus of
     * (difficulty+1)*50 after frame 11 of the digit strip.
     */
    private void drawPopups(final Graphics g){

    g.setClip(0,0,WIDTH,HEIGHT);
    g.setColor(0xffffff);
    if (!powerUpTriggered){
       for(byte i = 0; i < pieceCount; i++)
         if(chainedCounts[i] > NO_MATCH && animTick == 2)
    	  drawNumber(g, GRID_START_X + pieceCols[i] * 20 + 8, GRID_START_Y + pieceRows[i] * 20 + 12,
		       pieceScores[i]);
                        }
      else
	     {
	    for(byte i = 0; i < pieceCount; i++)
	      if(chainedCounts[i] > NO_MATCH)
	      if(i == 0)
	      {
	      if(animTick == 2)
	       drawNumber(g, GRID_START_X + pieceCols[i]* 20 -1, GRID_START_Y + pieceRows[i] * 20 -comboTextImage.getHeight(),
		       pieceScores[i]);
	    else if (animTick == 3)
	    	  {
	    	 g.setClip(GRID_START_X + pieceCols[i] * 20 -1 ,
				    GRID_START_Y + pieceRows[i] * 20 -comboTextImage.getHeight(),
	                comboTextImage.getWidth()/12, comboTextImage.getHeight());
	    	 g.drawImage(comboTextImage, GRID_START_X + pieceCols[i] * 20 - 1 - 11 * comboTextImage.getWidth()/12,
	    			 GRID_START_Y + pieceRows[i] * 20 -comboTextImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	      drawNumber(g, GRID_START_X + pieceCols[i] * 20 -1 +12, GRID_START_Y + pieceRows[i] * 20 -comboTextImage.getHeight(),
	               ((difficulty +1)* 50) );
	    }
	  }
      else
	{
        if(animTick == 2)
	 	  drawNumber(g, GRID_START_X + pieceCols[i] * 20 +8, GRID_START_Y + pieceRows[i] * 20 + 12,
		         pieceScores[i]);
	}
    }
	  
  }

  private void drawVegProgress(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    // Progress icons for the flower unlock: outside winter one per type needed at this difficulty,
    // in winter snowball and tree.
    if(season != 3){
    if(!flowersUnlocked){
    // each icon is a frame of a 7x2 sheet; the lower row shows the collected state
    if(!eggCollected){
  // Drawing the sheet half its height higher shows its lower row, used for types not yet
  // collected; drawing it at y 179 shows the upper row. Frames: egg 6, corn 3, tomato 0, onion 2,
  // cabbage 4, snowball 1, tree 5.
  g.setClip(5, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
  g.drawImage(bonusProgressImage, 5 - 6 * bonusProgressImage.getWidth()/7, 179 - bonusProgressImage.getHeight()/2,
		Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(5, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
      g.drawImage(bonusProgressImage,
		  5 - 6 * bonusProgressImage.getWidth()/7, 179,
		  Graphics.TOP | Graphics.LEFT);
    }

    if(!cornCollected){
      g.setClip(19, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
      g.drawImage(bonusProgressImage,
		  19 - 3 * bonusProgressImage.getWidth()/7,
		  179 - bonusProgressImage.getHeight()/2,
		  Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(19, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
      g.drawImage(bonusProgressImage,
		  19 - 3 *  bonusProgressImage.getWidth()/7,
		  179,
		  Graphics.TOP | Graphics.LEFT);
    }

    if(!tomatoCollected){
      g.setClip(34, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
      g.drawImage(bonusProgressImage,
		  34,
		  179 - bonusProgressImage.getHeight()/2,
		  Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(34, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
      g.drawImage(bonusProgressImage,
		  34,
		  179,
		  Graphics.TOP | Graphics.LEFT);
    }
    if(difficulty == 1){
      if(!onionCollected){
	g.setClip(50, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
  g.drawImage(bonusProgressImage,
		    50 - 2 * bonusProgressImage.getWidth()/7,
		    179 - bonusProgressImage.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(50, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	g.drawImage(bonusProgressImage,
		    50 - 2 * bonusProgressImage.getWidth()/7,
		    179,
		    Graphics.TOP | Graphics.LEFT);
      }
    }
    else if (difficulty == 2){
      if(!onionCollected){
	g.setClip(50, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	g.drawImage(bonusProgressImage,
		    50 - 2 * bonusProgressImage.getWidth()/7,
		    179 - bonusProgressImage.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(50, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	g.drawImage(bonusProgressImage,
		    50 - 2 * bonusProgressImage.getWidth()/7,
		    179,
		    Graphics.TOP | Graphics.LEFT);
      }

      if(!cabbageCollected){
	g.setClip(66, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	g.drawImage(bonusProgressImage,
		    66 - 4 * bonusProgressImage.getWidth()/7,
		    179 - bonusProgressImage.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(66, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	g.drawImage(bonusProgressImage,
		    66 - 4 * bonusProgressImage.getWidth()/7,
		    179, Graphics.TOP | Graphics.LEFT);
      }
    }

	}
	else {
	  
	  // Once flowers are unlocked a single banner replaces the icons.
	  g.setClip(10, 179, fBonusImage.getWidth(), fBonusImage.getHeight());
	  g.drawImage(fBonusImage, 10, 179,
		      Graphics.TOP | Graphics.LEFT);
	}
    }
    else
      {  if(!snowballCollected){
	  g.setClip(5, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	  g.drawImage(bonusProgressImage, 	5 - bonusProgressImage.getWidth()/7,
			      179 - bonusProgressImage.getHeight()/2,
		Graphics.TOP | Graphics.LEFT);
	}
	else{
	  g.setClip(5, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	  g.drawImage(bonusProgressImage,
		      5 - bonusProgressImage.getWidth()/7, 179,
		      Graphics.TOP | Graphics.LEFT);
	}

	if(!treeCollected){
	  g.setClip(19, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	  g.drawImage(bonusProgressImage,
		      19 - 5 * bonusProgressImage.getWidth()/7,
		      179 - bonusProgressImage.getHeight()/2,
		      Graphics.TOP | Graphics.LEFT);
	}
	else{
	  g.setClip(19, 179, bonusProgressImage.getWidth()/7, bonusProgressImage.getHeight()/2);
	  g.drawImage(bonusProgressImage,
		      19 - 5 *  bonusProgressImage.getWidth()/7,
		      179,
		      Graphics.TOP | Graphics.LEFT);
	}
      }
    g.setColor(0);
    g.setClip(0,0,WIDTH,HEIGHT);
    // Collected count against the season target.
    g.drawString("Veg: "+veggiesCollected+"/"+bonusThreshold, 5, 160, Graphics.TOP | Graphics.LEFT);
  }

    /**
     * After step 1, shows each piece's value per cell, pieceScores/(extra+1); e.g. 180 for a piece
     * with 2 extra cells shows 60.
     */
    private void drawCounts(final Graphics g){
      
       g.setClip(0,0,WIDTH,HEIGHT);
       g.setColor(0xffffff);
       if (!powerUpTriggered){
          for(byte i = 0; i < pieceCount; i++)
 	  drawNumber(g, GRID_START_X + pieceCols[i] * 20 + 8, GRID_START_Y + pieceRows[i] * 20 + 12,
		  (pieceScores[i])/( (chainedCounts[i] )+1));
       }
       else {
    	   for(byte i = 0; i < pieceCount; i++)
    	   if(i == 0)
    	    drawNumber(g, GRID_START_X + pieceCols[i] * 20 -1, GRID_START_Y + pieceRows[i] * 20 -15,
   		            (pieceScores[i])/( (chainedCounts[i] )+1));
    	   else
    		    drawNumber(g, GRID_START_X + pieceCols[i] * 20 + 8, GRID_START_Y + pieceRows[i] * 20 + 12,
      		            (pieceScores[i])/( (chainedCounts[i] )+1));
    	   }
    }

  /**
   * During steps 2 and later, shows each piece's running cell count from chainCounts with digit
   * frame 10 before it; a value of 1 means none of the piece's cells beyond the core have been
   * reached yet, so it is skipped.
   */
  private void drawChainCounts(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    for(byte j = 0; j < pieceCount; ++j)
      if(chainCounts[j][chainLevel-2] != 1) {

        if(powerUpTriggered){
        	if(j == 0){
        		 g.setClip(GRID_START_X + pieceCols[j] * 20 -1 ,
      				     GRID_START_Y + pieceRows[j] * 20 -comboTextImage.getHeight(),
      	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
      	    	 g.drawImage(comboTextImage, GRID_START_X + pieceCols[j] * 20 - 1 - 10 * comboTextImage.getWidth()/12,
      	    			 GRID_START_Y + pieceRows[j] * 20 -comboTextImage.getHeight()
      	                 , Graphics.TOP | Graphics.LEFT);
      	    	drawNumber(g, GRID_START_X + pieceCols[j] * 20 -1 +12, GRID_START_Y + pieceRows[j] * 20 -comboTextImage.getHeight(),
      		         chainCounts[j][chainLevel-2]);
        	}
        	else{
        		g.setClip(GRID_START_X + pieceCols[j] * 20 + 8 ,
        			    GRID_START_Y + pieceRows[j] * 20 + 12,
        	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
      	    	 g.drawImage(comboTextImage, GRID_START_X + pieceCols[j] * 20 + 8 - 10 * comboTextImage.getWidth()/12,
      	    			 GRID_START_Y + pieceRows[j] * 20 + 12
      	                 , Graphics.TOP | Graphics.LEFT);
      	    	drawNumber(g, GRID_START_X + pieceCols[j] * 20 + 8 + 12, GRID_START_Y + pieceRows[j] * 20 + 12,
      		         chainCounts[j][chainLevel-2]);
        	}
        }
         else { 	
		g.setClip(GRID_START_X + pieceCols[j] * 20 + 8 ,
    			    GRID_START_Y + pieceRows[j] * 20 + 12,
    	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
	    	 g.drawImage(comboTextImage, GRID_START_X + pieceCols[j] * 20 + 8 - 10 * comboTextImage.getWidth()/12,
	    			 GRID_START_Y + pieceRows[j] * 20 + 12
	                 , Graphics.TOP | Graphics.LEFT);
	    	drawNumber(g, GRID_START_X + pieceCols[j] * 20 + 8 + 12, GRID_START_Y + pieceRows[j] * 20 + 12,
		         chainCounts[j][chainLevel-2]);
}

    }
  }

    public int counter;

    // Draws value with its last digit at the shifted x position and the higher digits to its left,
    // using a strip of 12 digit frames.
    private void drawNumber(final Graphics graphics, int x, final int y, int value) {
        byte digitIndex = 0;
        // x moves right 11 px per extra digit so the first digit lands at the given x; e.g. 180
        // shifts by 22 and draws 0 at x+22, 8 at x+11 and 1 at x.
        if (value >= 10) {
            if (value >= 10 && value < 100) {
                x += 11;
            }
            else if (value >= 100 && value < 1000) {
                x += 22;
            }
            else if (value >= 1000) {
                x += 33;
            }
        }
        graphics.setClip(x, y, comboTextImage.getWidth() / 12, comboTextImage.getHeight());
        graphics.drawImage(comboTextImage, x - value % 10 * comboTextImage.getWidth() / 12, y, 0);
        // Higher digits are peeled off by division and drawn 11 px further left each.
        while (value >= 10) {
            value /= 10;
            graphics.setClip(x - ++digitIndex * 11, y, comboTextImage.getWidth() / 12, comboTextImage.getHeight());
            graphics.drawImage(comboTextImage, x - digitIndex * 11 - value % 10 * comboTextImage.getWidth() / 12, y, 20);
        }
    }

    /**
     * Empty-cell tile frame: 0 normally, 2 in winter or during frost, 4 on the last frost turn;
     * frost frames are not used during state 8, which draws the wave itself.
     */
    private void drawEmptyCells(final Graphics graphics) {
        byte tileFrame = 0;
        if (season == 3) {
            tileFrame = 2;
        }
        else if (frostRunning && state != 8) {
            if (frostTurns == 4) {
                tileFrame = 4;
            }
            else {
                tileFrame = 2;
            }
        }
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.setColor(16777215);
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                graphics.drawImage(emptyCellImage, 7 + col * 20 - 19 * tileFrame, 1 + 20 * row, 20);
            }
        }
    }

    /**
     * Frost wave: cells whose row plus column distance from the power-up is below powerUpStep get
     * frame 2, and the ring at exactly powerUpStep gets frame 4.
     */
    private void drawFrostSpread(final Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                if (Math.abs(row - pieceRows[0]) + Math.abs(col - pieceCols[0]) < powerUpStep) {
                    graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                    graphics.drawImage(emptyCellImage, 7 + col * 20 - 19 * 2, 1 + 20 * row, 20);
                }
                if (Math.abs(row - pieceRows[0]) + Math.abs(col - pieceCols[0]) == powerUpStep) {
                    graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                    graphics.drawImage(emptyCellImage, 7 + col * 20 - 19 * 4, 1 + 20 * row, 20);
                }
            }
        }
    }

    /**
     * Bumper effect over each cell of the matched type or its bud: a 38 px tall frame starting 9
     * px above the cell, frame 2+powerUpStep of growAnimImage.
     */
    private void drawBumperGrowth(final Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                if (board[row][col] == lastType || board[row][col] == lastType - 1) {
                    graphics.setClip(7 + col * 20, row * 20 + 1 - 9, 19, 38);
                    graphics.drawImage(growAnimImage, 7 + col * 20 - 19 * 2 - powerUpStep * 19, row * 20 + 1 - 9, 20);
                }
            }
        }
    }

    /**
     * For each distance already swept, the cells at that distance along the power-up's row and
     * column show tiller frame powerUpStep-distance for up to four frames, so the effect trails
     * behind the front.
     */
    private void drawTillerSweep(final Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        for (byte distance = 1; distance < powerUpStep + 1; ++distance) {
            for (byte row = 0; row < 8; ++row) {
                for (byte col = 0; col < 8; ++col) {
                    if ((Math.abs(row - pieceRows[0]) == distance && col == pieceCols[0]) || (Math.abs(col - pieceCols[0]) == distance && row == pieceRows[0])) {
                        if (powerUpStep - distance < 4) {
                            graphics.setClip(7 + col * 20 - 6, 1 + row * 20 - 6, tillerAnimImage.getWidth() / 4, tillerAnimImage.getHeight());
                            graphics.drawImage(tillerAnimImage, 7 + col * 20 - 6 - tillerAnimImage.getWidth() / 4 * (powerUpStep - distance), 1 + 20 * row - 6, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Nine vertical and nine horizontal lines at 20 px pitch from x 6 and y 0 frame the 8x8 cells.
     */
    private static void drawGrid(final Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.setColor(155, 155, 155);
        for (byte line = 0; line < 9; ++line) {
            graphics.drawLine(6 + line * 20, 0, 6 + line * 20, 160);
            graphics.drawLine(6, 0 + line * 20, 166, 0 + line * 20);
        }
    }

    /**
     * Highlights the start cell and the path cells with the selected-tile frame: 1 normally, 3 in
     * winter or frost, 5 on the last frost turn.
     */
    private void drawSelectionAndPath(final Graphics graphics) {
        byte tileFrame = 0;
        if (season == 3) {
            tileFrame = 3;
        }
        else if (frostRunning && state != 8) {
            if (frostTurns == 4) {
                tileFrame = 5;
            }
            else {
                tileFrame = 3;
            }
        }
        else {
            tileFrame = 1;
        }
        graphics.setClip(7 + 20 * startCol, 1 + startRow * 20, 19, 19);
        graphics.drawImage(emptyCellImage, 7 + 20 * startCol - 19 * tileFrame, 1 + startRow * 20, 20);
        for (byte pathIndex = 0; pathIndex < pathSteps; ++pathIndex) {
            // Path entries are 1-based, so 1 is subtracted before drawing; 0 entries are skipped.
            if (pathRows[pathIndex] != 0 && pathCols[pathIndex] != 0) {
                graphics.setClip(7 + 20 * (pathCols[pathIndex] - 1), 1 + (pathRows[pathIndex] - 1) * 20, 19, 19);
                graphics.drawImage(emptyCellImage, 7 + 20 * (pathCols[pathIndex] - 1) - 19 * tileFrame, 1 + 20 * (pathRows[pathIndex] - 1), 20);
            }
        }
    }

    /**
     * Sprouts (code 2) are drawn 6 px lower so they sit at the bottom of the cell.
     */
    private void drawSprouts(final Graphics graphics) {
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                if (board[row][col] == 2) {
                    graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                    graphics.drawImage(sproutImage, 7 + col * 20, 1 + row * 20 + 6, 20);
                }
            }
        }
    }

    // Flat pieces use the even cell values.
    private void drawFlatPieces(final Graphics graphics) {
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                // Every cell is clipped to its 19 px square before the switch, so each bud is cut
                // to its cell.
                graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                switch (board[row][col]) {
                    case 10: {
                        graphics.drawImage(eggBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 12: {
                        graphics.drawImage(cornBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 14: {
                        graphics.drawImage(tomatoBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 16: {
                        graphics.drawImage(onionBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 18: {
                        graphics.drawImage(cabbageBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 20: {
                        graphics.drawImage(cabbageBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 22: {
                        graphics.drawImage(snowballBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 24: {
                        graphics.drawImage(crystalBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    case 26: {
                        graphics.drawImage(flowerBudImage, 7 + col * 20, row * 20 + 1 + 5, 20);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    // Tall pieces use the odd cell values; cellLift lifts them by 3 pixels per step.
    private void drawTallPieces(final Graphics graphics) {
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                // The first clip covers one column of the grown-piece sheet minus the body height;
                // each case picks a head row in eighths of grownVeggiesImage's height and one of
                // five 4-row strips of bodyImage. E.g. code 11 uses head row 6 and body row 4.
                graphics.setClip(7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3, grownVeggiesImage.getWidth() / 4, 19 - bodyImage.getHeight() / 5);
                switch (board[row][col]) {
                    default: {
                        continue;
                    }
                    case 11: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 6 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 4, 0);
                        continue;
                    }
                    case 13: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 5 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 2, 0);
                        continue;
                    }
                    case 15: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 2 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 0, 0);
                        continue;
                    }
                    case 17: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 4 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 2, 0);
                        continue;
                    }
                    case 19: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case 21: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case 23: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 3 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 3, 0);
                        continue;
                    }
                    // Crystals and rocks are single static images with no lift.
                    case CRYSTAL_TILE: {
                        graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                        graphics.drawImage(crystalImage, 7 + col * 20, 1 + row * 20, 20);
                        continue;
                    }
                    case FLOWER_TILE: {
                        graphics.drawImage(grownVeggiesImage, 7 + col * 20 + 2, row * 20 + 1 - cellLift[row][col] * 3 - 7 * grownVeggiesImage.getHeight() / 8, 20);
                        graphics.setClip(7 + col * 20 + 3 + 1, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3, bodyImage.getWidth() / 7, bodyImage.getHeight() / 5);
                        graphics.drawImage(bodyImage, 7 + col * 20 + 3 + 1, 1 + row * 20 + 19 - bodyImage.getHeight() / 5 - cellLift[row][col] * 3 - bodyImage.getHeight() / 5 * 1, 0);
                        continue;
                    }
                    case ROCK_TILE: {
                        graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                        graphics.drawImage(rockImage, 7 + col * 20, 1 + row * 20, 20);
                        continue;
                    }
                    // Power-ups 31 and 33 are drawn 1 px in and 17 px wide so they sit inside the
                    // cell.
                    case 31: {
                        graphics.setClip(7 + col * 20 + 1, 1 + row * 20, 17, 19);
                        graphics.drawImage(frostImage, 7 + col * 20 + 1, 1 + row * 20, 20);
                        continue;
                    }
                    case 33: {
                        graphics.setClip(7 + col * 20 + 1, 1 + row * 20, 17, 19);
                        graphics.drawImage(bumperImage, 7 + col * 20 + 1, 1 + row * 20, 20);
                        continue;
                    }
                    case 35: {
                        graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                        graphics.drawImage(gopherImage, 7 + col * 20, 1 + row * 20, 20);
                        continue;
                    }
                    case 37: {
                        graphics.setClip(7 + col * 20, 1 + row * 20, 19, 19);
                        graphics.drawImage(tillerImage, 7 + col * 20, 1 + row * 20 + 2, 20);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Draws the travelling piece at its start cell plus animOffset; moveDirection picks the head
     * column (0 down, 1 up, 2 right, 3 left). height selects the body row so the feet match the
     * head's row in drawTallPieces.
     */
    private void drawMovingPiece(final Graphics graphics) {
        int height = 0;
        graphics.setClip(7 + startCol * 20 + 2 + animOffsetX, 1 + startRow * 20 + animOffsetY, 15, 15);
        switch (animType) {
            case 11: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 6 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 4;
                break;
            }
            case 13: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 5 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 2;
                break;
            }
            case 15: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 2 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 0;
                break;
            }
            case 17: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 4 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 2;
                break;
            }
            case 19: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 + startRow * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
            case 21: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
            case 23: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 3 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 3;
                break;
            }
            case FLOWER_TILE: {
                graphics.drawImage(grownVeggiesImage, 7 + startCol * 20 + 2 + animOffsetX - moveDirection * grownVeggiesImage.getWidth() / 4, 1 - 7 * grownVeggiesImage.getHeight() / 8 + startRow * 20 + animOffsetY, 20);
                height = 1;
                break;
            }
        }
        // Feet use three walking frames moving vertically, and two side frames from column 5
        // (right) or column 3 (left) moving sideways; pathSteps drives the frame choice.
        final byte verticalFrame = (byte)(pathSteps % 3);
        final byte sideFrame = (byte)(pathSteps % 2);
        if (moveDirection == 0 || moveDirection == 1) {
            graphics.setClip(7 + startCol * 20 + 3 + animOffsetX, 1 + startRow * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + startCol * 20 + 3 + animOffsetX - verticalFrame * bodyImage.getWidth() / 7, 1 + startRow * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
        else if (moveDirection == 2) {
            graphics.setClip(7 + startCol * 20 + 5 + animOffsetX, 1 + startRow * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + startCol * 20 + 5 + animOffsetX - sideFrame * bodyImage.getWidth() / 7 - bodyImage.getWidth() / 7 * 5, 1 + startRow * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
        else if (moveDirection == 3) {
            graphics.setClip(7 + startCol * 20 + 1 + animOffsetX, 1 + startRow * 20 + 19 - 4 + animOffsetY, bodyImage.getWidth() / 7, 4);
            graphics.drawImage(bodyImage, 7 + startCol * 20 + 1 + animOffsetX - sideFrame * bodyImage.getWidth() / 7 - bodyImage.getWidth() / 7 * 3, 1 + startRow * 20 + 19 - 4 + animOffsetY - height * 4, 0);
        }
    }

    /**
     * Cursor one pixel up and left of the cell: winter and frost use the alternative images, and a
     * held piece switches to the pressed image.
     */
    private void drawCursor(final Graphics graphics) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        if (season == 3 || (frostRunning && state != 8)) {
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
