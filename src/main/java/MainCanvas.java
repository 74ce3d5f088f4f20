/*
 * Runs a full-screen game shell: a splash, sign-in and a three-step account creation, help pages,
 * stats, options, a pause menu over the BoardGame, a prize-drawing animation, and the server
 * exchanges behind them. One integer, screen, selects what paint draws, how handleKey reacts and
 * what each tick of run does. changeScreen resets the cursor state, frees the old screen's images
 * and fills labels and soft-key captions for the new one. The send methods queue DataPackets on a
 * SyncThread, handleResponse parses each reply by the static requestCode, and the connecting
 * screen waits for exchangeDone before resolveScreen picks where to go next. Account, rank tables,
 * option choices and token counts persist in record 1 of the "pogo" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class MainCanvas
    extends Canvas
    implements Runnable, CommandListener
{
    /**
     * Selects how handleResponse reads the reply it is given; 61 also skips the shared
     * status-to-message mapping. This class never assigns it itself.
     */
    public static int requestCode = 0;
    /**
     * Counts pages while handleResponse splits a ranking text; after parsing it is decremented, so
     * it ends one below the number of pages built.
     */
    private byte rankPageCount = 0;
    /**
     * Ranking text split into pages on '~' and lines on '#', every page sized to the longest one;
     * null after an empty reply. Shorter pages leave trailing null entries.
     */
    public static String[][] rankPages;
    /**
     * Last text received for request 61; it is also copied into statusText, which drives the
     * main-menu ticker and is saved with the records.
     */
    private String serverText = "";

    /**
     * Outcome of the last exchange, empty meaning success. resolveScreen copies it into labels[0]
     * and branches on whether it is empty, and the error page (screen 95) shows it.
     */
    private String errorMessage = "";

    /**
     * Set by a status-20 reply and cleared by flushConnection before each batch is sent; when
     * resolveScreen sees it set, it restarts the sign-in instead of leaving the connecting screen.
     */
    private boolean loginRequired = false;
    /**
     * Current SyncThread, or null when no exchange is open. openConnection creates it or resets
     * the existing one; cancelling or resolving an exchange shuts it down and drops the reference.
     */
    private SyncThread connection;
    /**
     * Set when the connection reports status 1 while still connecting; once set, checkConnection
     * stops making that check.
     */
    private boolean timedOut;
    /**
     * Set when an exchange ends with the generic system error; openConnection clears it only when
     * it builds a new SyncThread, not when it resets an existing one.
     */
    private boolean connectFailed;
    /**
     * Flag the connecting screen polls each tick: once it is true, run hands returnScreen to
     * resolveScreen. changeScreen(96) clears it, and the failure paths in checkConnection and
     * onSecurityError set it.
     */
    public static boolean exchangeDone = false;

    /**
     * Only 0 and 160 are ever stored. resolveScreen sends a rejected account creation carrying 160
     * to the screen-name choice list instead of the error page.
     */
    private int errorCode = 0;

    /**
     * Counts status-0 replies to request 41: the first fills the daily rows, the second the weekly
     * rows and resets it to 0, so the two requests must be answered in that order.
     */
    private byte recordPhase = 0;
    /**
     * Set to 1 whenever handleResponse finishes a non-null packet; this class never clears it.
     */
    public static byte packetHandled = 0;
    public static MusicPlayer musicPlayer;
    public static Pogo midlet;
    /**
     * Number parsed from the GameCode-Version application property in init and shown on the about
     * page.
     */
    public static int gameCode;
    /**
     * Ends the run loop once set; quit sets it.
     */
    private boolean stopped;
    /**
     * Keeps the splash from being left twice: a key on screen 0 sets it and moves on, and run's
     * timeout only switches while it is still false.
     */
    private boolean introShown;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Key codes of the two soft keys, 21 and 22 by default. keyPressed overwrites them with
     * whichever sign the device reports, so once -21 has been seen it is treated as the left soft
     * key from then on.
     */
    public int leftSoftKey = 21;
    public int rightSoftKey = 22;
    /**
     * Input fields are filled with fieldColor; the focus outline switches between focusColor and
     * focusBlinkColor as run flips blinkOn, which makes it flash.
     */
    private int fieldColor;
    private int focusColor;
    private int focusBlinkColor;
    private TextBox textBox;
    /**
     * Screen to go back to after the help pages, the confirmation dialogs and every network
     * exchange; resolveScreen also uses it to decide what to show once an exchange ends.
     */
    private int returnScreen;
    /**
     * True when the sign-in form was opened while a game was paused, so its MENU key goes back to
     * the game (51) rather than the main menu (50).
     */
    private boolean fromPausedGame;
    /**
     * Height of the scrollable text area minus one: screenHeight minus two text lines and two
     * margins, minus one. With height 204, lineHeight 14 and margin 2 it is 204-28-4-1 = 171.
     */
    private int bottomLimit;
    /**
     * Width in pixels of the scroll-bar thumb.
     */
    private int markerWidth;
    /**
     * Total height of the scrolling content, recorded by drawScrollBar on each paint and read by
     * updateScroll; while it is 0 updateScroll does not move the text.
     */
    private int scrollRange;
    /**
     * Inset used as the x of most paragraphs and, doubled, as the width argument passed to
     * drawParagraph.
     */
    private int margin;
    private int textPadding;
    /**
     * 0 while UP is held, 1 while DOWN is held, -1 when idle; updateScroll reads it every tick and
     * drawScrollBar picks the highlighted arrow frame from it.
     */
    private byte scrollDirection;
    /**
     * Thumb position below the top of the scroll track, recomputed from scrollPos in updateScroll.
     */
    private int scrollBarOffset;
    /**
     * Set on every key release and cleared on each key press handled after start-up; updateScroll
     * resets scrollDirection while it is set, so scrolling only continues while a key is held.
     */
    private boolean keyUp;
    /**
     * Highlighted row on the screen-name choice list.
     */
    private int listIndex;
    /**
     * Running y position that each paint case advances as it lays out its items from top to
     * bottom.
     */
    private int drawY;
    public int lineHeight;
    /**
     * y at which the body text of the form screens starts.
     */
    private int contentTop;
    private Font font;
    private BitmapFont frameFont;
    public static BitmapFont whiteFrameFont;
    public static BitmapFont blackFrameFont;
    public static BitmapFont keyFont;
    private BitmapFont plainFont;
    /**
     * Ten text slots shared by every screen. changeScreen rewrites the ones a screen needs and
     * paint reads them by index, so entries left from an earlier screen stay until overwritten.
     */
    private String[] labels;
    /**
     * Number of rows used from labels on the help menu and the stats page; on the stats page
     * labels[itemCount] is the UPDATE button.
     */
    private byte itemCount;
    /**
     * Soft-key captions drawn by drawFooter; changeScreen blanks both first, so a screen shows
     * only the captions it sets.
     */
    private String leftLabel;
    private String rightLabel;
    private Image scrollArrow;
    /**
     * Id of the current screen; paint, handleKey and run all switch on it. It is -1 until the
     * first changeScreen.
     */
    private int screen;
    private Image[] logoImages;
    private Image[] loginImages;
    /**
     * During the splash, true while the first logo is shown and false for the second.
     */
    private boolean splashShowing;
    /**
     * Height of the horizontal bars drawn over the splash; it is set to 10 and counted down one
     * per tick, so the bars thin out and uncover the logo.
     */
    private int splashTimer;
    /**
     * Tick counter shared by the splash timing and the prize animation; changeScreen(56) clears it
     * before the prize flow.
     */
    private int frameCounter;
    /**
     * Connecting text and, in textPosition, how many of its characters are shown; run cycles the
     * count between length-3 and the full length to animate the trailing dots.
     */
    private String connectingText;
    private byte textPosition;
    public static boolean loggedIn;
    /**
     * Values typed on the sign-in and account forms. The birth fields use -1 for not entered,
     * which both paint and the NEXT check rely on.
     */
    private String screenName;
    private String password;
    private String emailName;
    private String emailHost;
    private byte birthMonth;
    private byte birthDay;
    private short birthYear;
    /**
     * Contact preference sent with a new account: 1 when the checkbox is ticked, else 0.
     */
    private byte contactCode;
    /**
     * 0 for male and 1 for female, set from isMale when the birth date step is accepted.
     */
    private byte genderCode;
    /**
     * Cursor on the current screen; changeScreen resets it to 0. On the prize screen it is the
     * animation step instead, advanced by run.
     */
    private byte selectedItem;
    /**
     * Remembered cursor of the help menu and the pause menu, restored when those screens are shown
     * again.
     */
    private byte lastSelected;
    private Command okCommand;
    /**
     * True when every field of the current account-creation step is filled; the NEXT soft key is
     * shown and accepted only then.
     */
    private boolean canContinue;
    /**
     * Set when the entered birth date fails the age check; paint then covers the form with a
     * refusal message, and the next key goes to the main menu.
     */
    private boolean ageBlocked;
    /**
     * Gender choice toggled on the birth date screen.
     */
    private boolean isMale;
    /**
     * Flips every fourth tick in run; flashing focus outlines, arrows and the prize reels all
     * follow it.
     */
    private boolean blinkOn;
    private int blinkCounter;
    private boolean contactOptIn;
    private Image checkboxImage;
    /**
     * Ticks since a password was typed; once past 10, run masks the password behind asterisks.
     */
    private int inputTimer;
    /**
     * True right after a password is entered, so it shows in clear until inputTimer runs out.
     */
    private boolean passwordShown;
    /**
     * Alternative screen names from a rejected account creation (status 160); at most five are
     * shown and selectable.
     */
    private String[] nameChoices;
    /**
     * Help text broken into lines for the help pages, with helpHeight its total height for the
     * scroll bar.
     */
    private String[] helpLines;
    private int helpHeight;
    /**
     * Text fetched from the server for the hidden about page; empty until fetched, with each ':'
     * turned into a line separator.
     */
    private String helpText;
    /**
     * True while the hidden about text is shown; keyBuffer collects the keys that unlock it.
     */
    private boolean easterEggOn;
    private String keyBuffer = "";
    /**
     * Tick counter of the about page; animStage is derived from it each tick and picks the frame
     * drawn.
     */
    private int animCounter;
    private Image[] eggImages;
    private Image[] pieImages;
    private int animStage;
    /**
     * x of the scrolling status text on the main menu; it moves left one pixel per tick.
     */
    private int scrollX;
    private Image leftArrow;
    private Image rightArrow;
    /**
     * First of the five rotating main-menu labels; the highlighted label is
     * labels[(mainMenuIndex+2)%5]. It starts at 3, which highlights labels[0].
     */
    private byte mainMenuIndex;
    /**
     * Vertical offset of the main-menu labels during a slide: a key sets it to -10 or 10 and run
     * moves it 2 pixels toward 0 each tick while slidingDown or slidingUp is set.
     */
    private int slideOffset;
    private boolean slidingDown;
    private boolean slidingUp;
    /**
     * What boardGame.pollAction last returned: 1 starts the prize drawing and 2 sends a token
     * deposit; resolveScreen and dismissDialog check it afterwards.
     */
    private int pendingAction;
    /**
     * Width of the widest label in the current menu, used to centre labels in one common column.
     */
    private int maxLabelWidth;
    /**
     * Row on the options screen; the value optionNames.length selects the trailing SIGN IN or SIGN
     * OUT row.
     */
    private int optionCursor;
    /**
     * Option data from boardGame.getMenuLabels: names, how many values each option has, and all
     * values in one flat array, where option i's values start at the sum of optionCounts[0..i-1].
     */
    private String[] optionNames;
    private byte[] optionCounts;
    private String[] optionValues;
    /**
     * Images of the prize screen, loaded from JPS0 to JPS9 by changeScreen(56) and freed when
     * screen 57 is left.
     */
    private Image[] jpsImages;
    /**
     * Six clip rectangles, four ints each (x, y, width, height), for the prize screen decorations.
     */
    private int[] clipRects;
    /**
     * Prize result: hasPrize when the reply carried a non-empty prize text, which prizeText holds;
     * prizeMessage tells where the claim email was sent.
     */
    private boolean hasPrize;
    private String prizeText;
    private String prizeMessage;
    /**
     * Scrolling text on the main menu; loaded from and saved to the record store and replaced by
     * request 61 replies.
     */
    private String statusText;
    /**
     * Chosen value index per option, saved in the record store; static so getOptionChoices can
     * hand it to the game.
     */
    private static byte[] optionChoices;
    /**
     * Three counters: [0] tokens held on the phone and sent as the balance, [1] the best score
     * kept up to a week and sent with the stats, [2] a running total sent with the rank request
     * and cleared once accepted.
     */
    private int[] tokenCounts;
    /**
     * Account name from the last successful login; empty means not signed in, which screens 1 and
     * 55 use to set loggedIn.
     */
    private String accountName;
    /**
     * Rows per high-score table; the rank arrays hold 2*slotCount entries, the daily table first
     * and the weekly table after it.
     */
    private int slotCount;
    private int[] rankPositions;
    private String[] rankNames;
    private int[] rankValues;
    /**
     * Token balance of the account as the server last reported it.
     */
    private int accountTokens;
    /**
     * [0] is the day number on which the best score was set; [1] to [5] are its month, day, year,
     * hour and minute.
     */
    private int[] dateStamps;
    /**
     * Time of the last high-score update as text, shown on the stats pages.
     */
    private String lastUpdated;
    private BoardGame boardGame;
    /**
     * Latest result of boardGame.updateState; above 0 the pause menu is drawn over the game and
     * keys go to it instead of the game.
     */
    private byte resumable;
    /**
     * Number shown on the prize reels, one digit per reel.
     */
    public static int prizeTokens;
    public Image menuBackground;
    /**
     * Vertical offset of scrolling text, 0 or negative; updateScroll keeps it between 0 and the
     * offset that puts the end of the text at the bottom.
     */
    private int scrollPos;
    /**
     * Sleep between run ticks in milliseconds, 50 after initFields.
     */
    public static int tickDelay;
    /**
     * True while account creation chains its follow-up login and balance upload without showing an
     * intermediate screen; sendBalance flushes and resolveScreen keeps the connection open while
     * it is set.
     */
    public boolean silentSync;

    /**
     * Draws the current screen; every case redraws the background it needs, then lays out its
     * items downward with drawY, most of them ending with the soft-key footer.
     */
    protected final void paint(Graphics graphics)
    {
        graphics.setFont(font);
        // Any exception, such as drawing an image that failed to load, ends the frame early with
        // nothing drawn after it.
        try {
            switch (screen) {
            // Splash: tiles loginImages[0] across the top, then the current logo centred. With
            // width 176 and a 50-pixel tile, 176/50+1 = 4 tiles cover 200 pixels, so no gap is
            // left at the right edge.
            case 0:
                for(int idx = 0; idx < screenWidth/loginImages[0].getWidth()+1; idx++) {
                    graphics.drawImage(loginImages[0], idx*loginImages[0].getWidth(), 0, Graphics.TOP|Graphics.LEFT);
                }
                if(splashShowing) {
                    graphics.drawImage(logoImages[0], screenWidth/2, screenHeight/2,
                                       Graphics.VCENTER|Graphics.HCENTER);
                } else {
                    graphics.drawImage(logoImages[1], screenWidth/2, screenHeight/2,
                                       Graphics.VCENTER|Graphics.HCENTER);
                }

                // One bar every 10 pixels, screenHeight/10+1 of them (21 at height 204), each
                // splashTimer pixels high; as the timer counts down to 0 the bars disappear.
                for(int idx = 0; idx < screenHeight/10 + 1; idx++) {
                    graphics.fillRect(0, 10*idx, screenWidth, splashTimer);
                }

                break;
            // Intro screen: three bullet lines with an icon each, a note, and soft-key graphics in
            // both bottom corners.
            case 2:
                drawY = 0;

                for(int idx = 0; idx < (screenWidth/loginImages[0].getWidth()+1); idx++) {
                    graphics.drawImage(loginImages[0], idx*loginImages[0].getWidth(), drawY, Graphics.TOP|Graphics.LEFT);
                }

                graphics.drawImage(loginImages[1], screenWidth/2, 0, Graphics.HCENTER|Graphics.TOP);
                drawY = loginImages[1].getHeight()+10;

                for(int idx = 0; idx < 3; idx++) {
                    graphics.drawImage(loginImages[2], 5, drawY,
                                       Graphics.LEFT|Graphics.TOP);
                    whiteFrameFont.drawParagraph(labels[idx], graphics,
                                                 5+loginImages[2].getWidth()+5, drawY, margin);
                    drawY += whiteFrameFont.lineAdvance;
                }

                drawY += whiteFrameFont.lineAdvance;
                whiteFrameFont.drawParagraph(labels[3], graphics, margin, drawY, (2*margin));
                // loginImages[3] holds both corner graphics side by side: this clip shows only its
                // leftmost 58 columns at the bottom left, and the next one shows the remaining
                // columns at the bottom right.
                graphics.setClip(margin, (screenHeight-loginImages[3].getHeight())-margin, 58,
                                 loginImages[3].getHeight());
                graphics.drawImage(loginImages[3], margin, screenHeight-margin,
                                   Graphics.BOTTOM|Graphics.LEFT);
                graphics.setClip(((screenWidth-loginImages[3].getWidth())+58)-margin,
                                 (screenHeight-loginImages[3].getHeight())-margin,
                                 loginImages[3].getWidth()-58, loginImages[3].getHeight());
                graphics.drawImage(loginImages[3], (screenWidth-loginImages[3].getWidth())-
                                   margin, screenHeight-margin, Graphics.BOTTOM|Graphics.LEFT);
                // The clip is restored so nothing drawn afterwards is cut to the last corner
                // rectangle.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            // Info screen: a picture, the explanation text and two corner graphics, split at
            // column 27 of loginImages[5] the same way the intro screen splits its image.
            case 3:
                drawY = 0;

                for(int idx = 0; idx < (screenWidth/loginImages[0].getWidth()+1); idx++) {
                    graphics.drawImage(loginImages[0], idx*loginImages[0].getWidth(), drawY, Graphics.TOP|Graphics.LEFT);
                }

                graphics.drawImage(loginImages[4], screenWidth/2, lineHeight, Graphics.HCENTER|Graphics.TOP);
                drawY = lineHeight*2 + loginImages[4].getHeight();
                drawY += whiteFrameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                graphics.setClip(margin, (screenHeight-loginImages[5].getHeight())-margin, 27,
                                 loginImages[5].getHeight());
                graphics.drawImage(loginImages[5], margin, screenHeight-margin,
                                   Graphics.BOTTOM|Graphics.LEFT);
                graphics.setClip(((screenWidth-loginImages[5].getWidth())+27)-margin,
                                 (screenHeight-loginImages[5].getHeight())-margin,
                                 loginImages[5].getWidth()-27, loginImages[5].getHeight());
                graphics.drawImage(loginImages[5], (screenWidth-loginImages[5].getWidth())-
                                   margin, screenHeight-margin, Graphics.BOTTOM|Graphics.LEFT);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            // Sign-in form: two text fields, then SIGN IN and NEW ACCOUNT buttons; selectedItem 0
            // to 3 picks the highlighted item. Each field is 8 line heights wide and centred.
            case 4:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                drawY = contentTop;
                // The clip stops one line above the bottom so body text never covers the soft-key
                // captions drawn by drawFooter.
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                int fieldWidth = lineHeight*8;

                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                graphics.setColor(fieldColor);
                graphics.fillRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                  lineHeight);

                // The focus outline is drawn one pixel outside the field, in a colour that
                // alternates with blinkOn.
                if(selectedItem == 0) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(((screenWidth-fieldWidth)/2)-1, drawY-1,
                                      fieldWidth+1, lineHeight+1);
                }

                graphics.setColor(0);
                // Field text is clipped one pixel inside the field so a long name is cut off
                // rather than spilling over the border.
                graphics.setClip(((screenWidth-fieldWidth)/2)+1, drawY, fieldWidth-2,
                                 lineHeight);

                // An empty field shows the prompt instead of its value.
                if(screenName.equals("")) {
                    graphics.setColor(8947848);
                    graphics.drawString("< Press OK >", ((screenWidth-fieldWidth)/2)+2,
                                        drawY+1, Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.setColor(0);
                    graphics.drawString(screenName, ((screenWidth-fieldWidth)/2)+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                }

                drawY = drawY+lineHeight+4;
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY += frameFont.drawParagraph(labels[2], graphics, margin, drawY, (2*margin));
                graphics.setColor(fieldColor);
                graphics.fillRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                  lineHeight);

                if(selectedItem == 1) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(((screenWidth-fieldWidth)/2)-1, drawY-1,
                                      fieldWidth+1, lineHeight+1);
                }

                graphics.setColor(0);
                graphics.setClip(((screenWidth-fieldWidth)/2)+1, drawY, fieldWidth-2,
                                 lineHeight);

                if(password.equals("")) {
                    graphics.setColor(8947848);
                    graphics.drawString("< Press OK >",
                                        ((screenWidth-fieldWidth)/2)+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                } else {
                    if(passwordShown) {
                        graphics.setColor(0);
                        graphics.drawString(password, ((screenWidth-fieldWidth)/2)+2,
                                            drawY+1, Graphics.LEFT|Graphics.TOP);
                    } else {
                        // Masked password: one asterisk per character, stepped lineHeight/2 pixels
                        // apart; with lineHeight 14 an 8-character password places its last
                        // asterisk 7*7 = 49 pixels after the first.
                        for(int idx2 = 0; idx2 < password.length(); idx2++) {
                            graphics.drawString("*",
                                                ((screenWidth-fieldWidth)/2)+2+(idx2*lineHeight/2),
                                                drawY+1, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY += (lineHeight+plainFont.lineAdvance);

                // Buttons are drawn in the highlighted style when selectedItem is 2 or 3.
                if(selectedItem == 2) {
                    plainFont.drawText(graphics, true, labels[3],
                                       (screenWidth-measureText(labels[3]))/2, drawY);
                } else {
                    plainFont.drawText(graphics, false, labels[3],
                                       (screenWidth-measureText(labels[3]))/2, drawY);
                }

                drawY += plainFont.lineAdvance;

                if(selectedItem == 3) {
                    plainFont.drawText(graphics, true, labels[4],
                                       (screenWidth-measureText(labels[4]))/2, drawY);
                } else {
                    plainFont.drawText(graphics, false, labels[4],
                                       (screenWidth-measureText(labels[4]))/2, drawY);
                }

                drawFooter(graphics);
                break;
            // Signed-in page: greeting with the screen name appended, a note, and PLAY NOW and
            // SIGN OUT buttons selected by selectedItem 0 or 1.
            case 5:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;

                drawY += frameFont.drawParagraph((labels[0]+" "+screenName),
                                                 graphics, margin, drawY, (2*margin));
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                drawY += frameFont.lineAdvance;

                if(selectedItem == 0) {
                    plainFont.drawText(graphics, true, labels[2],
                                       (screenWidth-measureText(labels[2]))/2, drawY);
                } else {
                    plainFont.drawText(graphics, false, labels[2],
                                       (screenWidth-measureText(labels[2]))/2, drawY);
                }

                drawY = drawY+lineHeight+plainFont.lineHeight;

                if(selectedItem == 1) {
                    plainFont.drawText(graphics, true, labels[3],
                                       (screenWidth-measureText(labels[3]))/2, drawY);
                } else {
                    plainFont.drawText(graphics, false, labels[3],
                                       (screenWidth-measureText(labels[3]))/2, drawY);
                }

                drawFooter(graphics);
                break;
            // Terms page: two paragraphs, with the soft keys to refuse or accept.
            case 6:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;
                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                drawFooter(graphics);
                break;
            // Birth date and gender step: month, day and year boxes side by side. With lineHeight
            // 14 the month box spans x 5 to 26, the day box 31 to 52 and the twice-as-wide year
            // box 57 to 99.
            case 7:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;

                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawY += lineHeight;
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                drawY += 5;
                graphics.setColor(fieldColor);
                graphics.fillRect(5, drawY, (3*lineHeight)/2, lineHeight);
                graphics.fillRect(5+((3*lineHeight)/2)+5, drawY, (3*lineHeight)/2, lineHeight);
                graphics.fillRect(5+(3*lineHeight)+10, drawY, (3*lineHeight), lineHeight);

                if(selectedItem == 0) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(5, drawY, (3*lineHeight)/2, lineHeight-1);
                } else if(selectedItem == 1) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(5+((3*lineHeight)/2)+5, drawY, (3*lineHeight)/2,
                                      lineHeight-1);
                } else if(selectedItem == 2) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(5+(3*lineHeight)+10, drawY, (3*lineHeight),
                                      lineHeight-1);
                }

                graphics.setColor(0);

                // -1 means not entered and is shown as the mm, dd or yyyy placeholder.
                if(birthMonth == -1) {
                    graphics.drawString("mm", 5+2, drawY+1, Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.drawString(birthMonth+"", 5+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                }

                if(birthDay == -1) {
                    graphics.drawString("dd", 5+((3*lineHeight)/2)+5+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.drawString(birthDay+"", 5+((3*lineHeight)/2)+5+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                }

                if(birthYear == -1) {
                    graphics.drawString("yyyy", 5+(3*lineHeight)+10+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.drawString(birthYear+"", 5+(3*lineHeight)+10+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                }

                drawY += (lineHeight*2);
                drawY += frameFont.drawParagraph(labels[2], graphics, margin, drawY, (2*margin));

                // The gender value switches between labels[3] and labels[4]; while focused, arrows
                // flank it and move 2 pixels in and out with blinkOn. Both arrow positions use the
                // width of labels[4] whichever value is shown.
                if(selectedItem == 3) {
                    if(isMale) {
                        plainFont.drawText(graphics, true, labels[3],
                                           (screenWidth-measureText(labels[3]))/2, drawY);
                    } else {
                        plainFont.drawText(graphics, true, labels[4],
                                           (screenWidth-measureText(labels[4]))/2, drawY);
                    }

                    if(blinkOn) {
                        graphics.drawImage(leftArrow,
                                           ((screenWidth-measureText(labels[4]))/2)-
                                           leftArrow.getWidth()-15, drawY, Graphics.TOP|Graphics.LEFT);
                        graphics.drawImage(rightArrow,
                                           ((screenWidth+measureText(labels[4]))/2)+15, drawY,
                                           Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawImage(leftArrow,
                                           ((screenWidth-measureText(labels[4]))/2)-
                                           leftArrow.getWidth()-13, drawY, Graphics.TOP|Graphics.LEFT);
                        graphics.drawImage(rightArrow,
                                           ((screenWidth+measureText(labels[4]))/2)+13, drawY,
                                           Graphics.TOP|Graphics.LEFT);
                    }
                } else {
                    if(isMale) {
                        plainFont.drawText(graphics, false, labels[3],
                                           (screenWidth-measureText(labels[3]))/2, drawY);
                    } else {
                        plainFont.drawText(graphics, false, labels[4],
                                           (screenWidth-measureText(labels[4]))/2, drawY);
                    }
                }

                drawFooter(graphics);

                // Refusal overlay: the background is drawn again over the whole screen, hiding the
                // form, and the refusal text and the 'press any key' hint are drawn on it.
                if(ageBlocked) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.menuBackground, (screenWidth/2)-
                                       (menuBackground.getWidth()/2), (screenHeight/2)-
                                       (menuBackground.getHeight()/2), Graphics.TOP|Graphics.LEFT);
                    frameFont.drawParagraph(labels[8], graphics, margin, contentTop, (2*margin));
                    frameFont.drawParagraph(labels[9], graphics,
                                            (screenWidth/2)-
                                            (frameFont.measureWidth(labels[9])/2),
                                            screenHeight-frameFont.lineAdvance, margin);
                }

                break;
            // Email step: two 60-pixel fields at fixed x 10 and 90 with '@' between them, the
            // privacy text and the contact checkbox, focused by selectedItem 0, 1 and 2.
            case 8:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;

                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                graphics.setColor(fieldColor);
                graphics.fillRect(10, drawY, 60, lineHeight);
                frameFont.drawParagraph("@", graphics, 75, drawY+2, margin);
                graphics.fillRect(90, drawY, 60, lineHeight);
                // Each part is clipped to its own field so long input is cut at the field edge.
                graphics.setClip(10, drawY, 60, lineHeight);
                graphics.setColor(0);
                graphics.drawString(emailName, 12, drawY+1, Graphics.LEFT|Graphics.TOP);
                graphics.setClip(90, drawY, 60, lineHeight);
                graphics.drawString(emailHost, 92, drawY+1, Graphics.LEFT|Graphics.TOP);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);

                if(selectedItem == 0) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(10, drawY, 60, lineHeight-1);
                } else if(selectedItem == 1) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(90, drawY, 60, lineHeight-1);
                }

                drawY += lineHeight;
                drawY += frameFont.drawParagraph(labels[2], graphics, margin, drawY, (2*margin));
                drawY += frameFont.drawParagraph(labels[3], graphics,
                                                 (screenWidth-frameFont.measureWidth(labels[3]))/2,
                                                 drawY, 0);
                drawY += lineHeight;
                drawY += frameFont.drawParagraph(labels[4], graphics, margin, drawY, (2*margin));
                graphics.setColor(fieldColor);
                // The checkbox square is as wide and high as the tick image, which is drawn inside
                // it only while contactOptIn is set.
                graphics.fillRect(5, drawY, checkboxImage.getHeight(),
                                  checkboxImage.getHeight());

                if(selectedItem == 2) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect(5, drawY, checkboxImage.getHeight(),
                                      checkboxImage.getHeight()-1);
                }

                if(contactOptIn) {
                    graphics.drawImage(checkboxImage, 4, drawY,
                                       Graphics.TOP|Graphics.LEFT);
                }

                // The checkbox caption starts at x 18, right of the box, and its width argument
                // grows by the same 18.
                frameFont.drawParagraph(labels[5], graphics, 18, drawY,
                                        margin+18);
                drawFooter(graphics);
                break;
            // Screen name and password step of account creation; the fields are drawn as on the
            // sign-in form, without buttons.
            case 9:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;

                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawY += lineHeight;
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                fieldWidth = lineHeight*8;
                graphics.setColor(fieldColor);
                graphics.fillRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                  lineHeight);
                graphics.setColor(0);
                graphics.setClip((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                 lineHeight);

                if(screenName.equals("")) {
                    graphics.setColor(8947848);
                    graphics.drawString("< Press OK >", ((screenWidth-fieldWidth)/2)+2,
                                        drawY+1, Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.setColor(0);
                    graphics.drawString(screenName, ((screenWidth-fieldWidth)/2)+2, drawY+1,
                                        Graphics.LEFT|Graphics.TOP);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);

                if(selectedItem == 0) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                      lineHeight-1);
                }

                drawY = drawY+(lineHeight*2);
                drawY += frameFont.drawParagraph(labels[2], graphics, margin, drawY, (2*margin));
                graphics.setColor(fieldColor);
                graphics.fillRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                  lineHeight);
                graphics.setClip((screenWidth-fieldWidth)/2, drawY, fieldWidth, lineHeight);
                graphics.setColor(0);

                if(password.equals("")) {
                    graphics.setColor(8947848);
                    graphics.drawString("< Press OK >", ((screenWidth-fieldWidth)/2)+2,
                                        drawY+1, Graphics.LEFT|Graphics.TOP);
                } else {
                    if(passwordShown) {
                        graphics.setColor(0);
                        graphics.drawString(password, ((screenWidth-fieldWidth)/2)+2,
                                            drawY+1, Graphics.LEFT|Graphics.TOP);
                    } else {
                        for(int idx3 = 0; idx3 < password.length(); idx3++) {
                            graphics.drawString("*",
                                                ((screenWidth-fieldWidth)/2)+2+(idx3*lineHeight/2),
                                                drawY+1, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);

                if(selectedItem == 1) {
                    if(blinkOn) {
                        graphics.setColor(focusColor);
                    } else {
                        graphics.setColor(focusBlinkColor);
                    }

                    graphics.drawRect((screenWidth-fieldWidth)/2, drawY, fieldWidth,
                                      lineHeight-1);
                }

                drawFooter(graphics);
                break;
            // Screen-name choices: the arrow marks row listIndex, and at most five names are
            // drawn, one lineAdvance apart.
            case 10:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = contentTop;

                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawY += frameFont.drawParagraph(labels[1], graphics, margin, drawY, (2*margin));
                drawY += 5;
                graphics.drawImage(rightArrow, 15,
                                   drawY+(listIndex*frameFont.lineAdvance)+1,
                                   Graphics.TOP|Graphics.LEFT);
                drawFooter(graphics);

                int length = nameChoices.length;
                if(length > 5) {
                    length = 5;
                }

                for(int idx2 = 0; idx2 < length; idx2++) {
                    frameFont.drawParagraph(nameChoices[idx2], graphics, 25, drawY, 0);
                    drawY += frameFont.lineAdvance;
                }
                break;
            // Help menu: title in the system font, then itemCount items; row idx sits at 30 +
            // lineHeight*(idx+1) plus 5 pixels for every row above it.
            case 30:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                drawY = 0;
                graphics.setColor(16777215);
                graphics.drawString(labels[6], (screenWidth-measureStringWidth(labels[6]))/2, 10,
                                    Graphics.TOP|Graphics.LEFT);
                for(int idx = 0; idx < itemCount; idx++) {
                    if(idx == selectedItem) {
                        plainFont.drawText(graphics, true, labels[idx],
                                           (screenWidth-measureText(labels[idx]))/2,
                                           30+(plainFont.lineHeight*(idx+1))+drawY);
                    } else {
                        plainFont.drawText(graphics, false, labels[idx],
                                           (screenWidth-measureText(labels[idx]))/2,
                                           30+(plainFont.lineHeight*(idx+1))+
                                           drawY);
                    }
                    drawY += 5;
                }
                drawFooter(graphics);
                break;
            // Help pages: helpLines are drawn shifted by scrollPos, and only lines whose y lies
            // between 0 and the footer line are drawn at all.
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                drawY = margin*2+lineHeight;
                int count = 0;

                for(int idx2 = 0; idx2 < helpLines.length; idx2++) {
                    int lineY = drawY+(idx2*frameFont.lineAdvance)+
                                scrollPos;
                    if(lineY > 0 && lineY < (screenHeight-lineHeight)) {
                        frameFont.drawAligned(graphics, helpLines[idx2], margin, lineY,
                                              1);
                    }
                }

                // The background is drawn again into the title strip and the footer strip,
                // covering lines that scrolled under them, before the title and footer go on top.
                graphics.setClip(0, 0, screenWidth, lineHeight+(margin*2));
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString(labels[1], (screenWidth-measureStringWidth(labels[1]))/2,
                                    margin, Graphics.TOP|Graphics.LEFT);
                graphics.setClip(0, screenHeight-lineHeight, screenWidth, lineHeight);
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                // Thumb length is the visible fraction of the text times the track length: with
                // bottomLimit+1 = 172 and helpHeight 344 it is 172*172/344 = 86.
                drawScrollBar(graphics,
                              ((bottomLimit+1)*(bottomLimit+1))/helpHeight,
                              helpHeight);
                drawFooter(graphics);
                break;
            // About page: after the hidden key sequence it shows the fetched text with a scroll
            // bar; otherwise it plays an animation on white followed by the credits.
            case 36:
                if(easterEggOn) {
                    graphics.drawImage(menuBackground, screenWidth/2,
                                       screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                    drawY = margin*2+lineHeight;
                    drawY += frameFont.drawParagraph(helpText, graphics, margin,
                                                     drawY+scrollPos, textPadding);
                    // drawY now marks the bottom of the text and serves as the content height for
                    // the scroll bar.
                    count = drawY;
                    drawScrollBar(graphics,
                                  ((bottomLimit+1)*(bottomLimit+1))/count, count);
                } else {
                    drawY = 80;
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    // Animation by animStage: up to stage 12 a pie frame is shown, held at frame 7
                    // from stage 7; stages 13 to 16 move frame 8 up and right 3 pixels per stage;
                    // from 17 it rests 54 pixels (18*3) off centre.
                    if(animStage <= 12) {
                        if(animStage > 6) {
                            animStage = 7;
                        }

                        graphics.drawImage(pieImages[animStage], screenWidth/2,
                                           screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                    }

                    if(animStage > 12 && animStage <= 16) {
                        graphics.drawImage(pieImages[8],
                                           (screenWidth/2)+(animStage*3),
                                           (screenHeight/2)-(animStage*3),
                                           Graphics.VCENTER|Graphics.HCENTER);

                        // Stages 15 to 18 each show another picture left of the moving frame,
                        // eggImages[0] to [3]; from stage 18 the last one stays.
                        if(animStage == 15) {
                            graphics.drawImage(eggImages[0],
                                               ((screenWidth/2)+(animStage*3)-(pieImages[8].getWidth()/2)-
                                                eggImages[0].getWidth()), (screenHeight/2)-70,
                                               Graphics.TOP|Graphics.LEFT);
                        }

                        if(animStage == 16) {
                            graphics.drawImage(eggImages[1],
                                               ((screenWidth/2)+(animStage*3)-(pieImages[8].getWidth()/2)-
                                                eggImages[1].getWidth()), (screenHeight/2)-70,
                                               Graphics.TOP|Graphics.LEFT);
                        }
                    }

                    if(animStage >= 17) {
                        graphics.drawImage(pieImages[8],
                                           (screenWidth/2)+54,
                                           (screenHeight/2)-54,
                                           Graphics.VCENTER|Graphics.HCENTER);

                        if(animStage == 17) {
                            graphics.drawImage(eggImages[2],
                                               ((screenWidth/2)+54-
                                                (pieImages[8].getWidth()/2)-eggImages[2].getWidth()),
                                               (screenHeight/2)-70, Graphics.TOP|Graphics.LEFT);
                        }

                        if(animStage >= 18) {
                            graphics.drawImage(eggImages[3],
                                               ((screenWidth/2)+54-
                                                (pieImages[8].getWidth()/2)-eggImages[3].getWidth()),
                                               (screenHeight/2)-70, Graphics.TOP|Graphics.LEFT);
                        }
                    }

                    // From stage 19 the nine credit lines are drawn centred under the last
                    // picture, one lineAdvance apart.
                    if(animStage > 18) {
                        drawY = ((screenHeight/2)-70)+10+eggImages[3].getHeight();

                        for(int idx3 = 0; idx3 < 9; idx3++) {
                            graphics.setClip(0, 0, screenWidth,
                                             screenHeight-blackFrameFont.lineAdvance);
                            blackFrameFont.drawParagraph(labels[idx3], graphics,
                                                         (screenWidth-blackFrameFont.measureWidth(labels[idx3]))/2,
                                                         drawY, margin);
                            drawY += blackFrameFont.lineAdvance;
                        }
                    }

                    // At stage 41 frame 8 is drawn once more at its resting place, on top of the
                    // credits.
                    if(animStage == 41) {
                        graphics.drawImage(pieImages[8],
                                           (screenWidth/2)+54,
                                           (screenHeight/2)-54,
                                           Graphics.VCENTER|Graphics.HCENTER);
                    }
                }

                drawFooter(graphics);
                break;
            // Main menu: the game draws its own menu art and returns where the label column
            // starts; null is treated as the origin.
            case 50:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                int[] offsets = boardGame.paintMenu(graphics);
                if(offsets == null) {
                    offsets = new int[2];
                    offsets[0] = 0;
                    offsets[1] = 0;
                }

                drawY = 0;
                // Five labels are drawn in rotation from mainMenuIndex on rows -1 to 3
                // (idx-mainMenuIndex-1), 2 extra pixels apart, all shifted by slideOffset during a
                // slide; the third drawn, on row 1, is highlighted. With mainMenuIndex 3 the order
                // is labels 3, 4, 0, 1, 2 and labels[0] is highlighted.
                for(int idx = this.mainMenuIndex; idx < this.mainMenuIndex+5; idx++) {
                    if(idx == (this.mainMenuIndex+2)) {
                        plainFont.drawTextClipped(graphics, true, labels[idx%5],
                                                  offsets[0]+
                                                  (maxLabelWidth-measureText(labels[idx%5]))/2,
                                                  offsets[1]+
                                                  ((idx-this.mainMenuIndex-1)*plainFont.lineHeight)+
                                                  slideOffset+drawY, offsets[1]);
                    } else {
                        plainFont.drawTextClipped(graphics, false, labels[idx%5],
                                                  offsets[0]+
                                                  (maxLabelWidth-measureText(labels[idx%5]))/2,
                                                  offsets[1]+
                                                  ((idx-this.mainMenuIndex-1)*plainFont.lineHeight)+
                                                  slideOffset+drawY, offsets[1]);
                    }

                    drawY += 2;
                }

                // Status ticker along the bottom line, clipped so it stops two margins short of
                // the right soft-key caption.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.setClip(0, (screenHeight-lineHeight),
                                 (screenWidth-keyFont.measureWidth(rightLabel))-(margin*2),
                                 lineHeight);

                if(!statusText.equals("")) {
                    graphics.drawString(statusText, scrollX, screenHeight-lineHeight,
                                        Graphics.TOP|Graphics.LEFT);
                }

                break;
            // Game screen: the game draws itself, and while it is paused the five pause-menu
            // labels are drawn over it from the point paintTitle returns.
            case 51:
                boardGame.render(graphics);

                if(resumable > 0) {
                    offsets = boardGame.paintTitle(graphics);
                    drawY = 0;

                    if(offsets == null) {
                        offsets = new int[2];
                        offsets[0] = 0;
                        offsets[1] = 0;
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    for(int idx = 0; idx < 5; idx++) {
                        if(selectedItem == idx) {
                            plainFont.drawText(graphics, true, labels[idx],
                                               offsets[0]+
                                               (maxLabelWidth-measureText(labels[idx]))/2,
                                               offsets[1]+drawY);
                        } else {
                            plainFont.drawText(graphics, false, labels[idx],
                                               offsets[0]+
                                               (maxLabelWidth-measureText(labels[idx]))/2,
                                               offsets[1]+drawY);
                        }

                        drawY += plainFont.lineHeight+3;
                    }
                }
                break;
            // My Stats page: a title between blinking arrows, then labels[1] up to
            // labels[itemCount-1], and the UPDATE button when signed in.
            case 52:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setColor(16777215);
                drawY = margin;

                if(blinkOn) {
                    graphics.drawImage(leftArrow,
                                       ((screenWidth-frameFont.measureWidth(labels[0]))/2)-
                                       (2*leftArrow.getWidth()), drawY, Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow,
                                       ((screenWidth+frameFont.measureWidth(labels[0]))/2)+
                                       rightArrow.getWidth(), drawY, Graphics.TOP|Graphics.LEFT);
                } else {
                    graphics.drawImage(leftArrow,
                                       (((screenWidth-frameFont.measureWidth(labels[0]))/2)-
                                        (2*leftArrow.getWidth())-2), drawY,
                                       Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow,
                                       (((screenWidth+frameFont.measureWidth(labels[0]))/2)+
                                        rightArrow.getWidth()+2), drawY,
                                       Graphics.TOP|Graphics.LEFT);
                }

                drawY += frameFont.drawParagraph(labels[0], graphics,
                                                 (screenWidth-frameFont.measureWidth(labels[0]))/2,
                                                 drawY+1, textPadding);
                drawY += lineHeight;

                // itemCount is set by changeScreen so that labels[itemCount] is the UPDATE entry,
                // leaving the lines before it as the body.
                for(int idx = 1; idx < itemCount; idx++) {
                    drawY += frameFont.drawParagraph(labels[idx], graphics, margin, drawY,
                                                     textPadding);
                }

                drawY += lineHeight;

                if(loggedIn) {
                    plainFont.drawText(graphics, true, labels[itemCount],
                                       (screenWidth-measureText(labels[itemCount]))/2, drawY);
                }

                drawFooter(graphics);
                break;
            // Daily (53) and weekly (54) high-score pages: signed out they show only the sign-in
            // notice; signed in, a header row, up to slotCount ranked rows and the UPDATE button.
            case 53:
            case 54:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setClip(0, 0, screenWidth, screenHeight-lineHeight);
                drawY = 2;

                if(blinkOn) {
                    graphics.drawImage(leftArrow,
                                       ((screenWidth-frameFont.measureWidth(labels[0]))/2)-
                                       (2*leftArrow.getWidth()), drawY, Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow,
                                       ((screenWidth+frameFont.measureWidth(labels[0]))/2)+
                                       rightArrow.getWidth(), drawY, Graphics.TOP|Graphics.LEFT);
                } else {
                    graphics.drawImage(leftArrow,
                                       (((screenWidth-frameFont.measureWidth(labels[0]))/2)-
                                        (2*leftArrow.getWidth())-2), drawY,
                                       Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow,
                                       (((screenWidth+frameFont.measureWidth(labels[0]))/2)+
                                        rightArrow.getWidth()+2), drawY,
                                       Graphics.TOP|Graphics.LEFT);
                }

                drawY += frameFont.drawParagraph(labels[0], graphics,
                                                 (screenWidth-frameFont.measureWidth(labels[0]))/2,
                                                 drawY+1, textPadding);
                drawY += lineHeight;

                if(!loggedIn) {
                    frameFont.drawParagraph(labels[1], graphics, margin, drawY, textPadding);
                } else {
                    frameFont.drawParagraph(labels[1], graphics, margin, drawY, textPadding);
                    drawY += frameFont.lineAdvance;
                    frameFont.drawParagraph(labels[2], graphics, margin, drawY, textPadding);
                    frameFont.drawParagraph(labels[3], graphics,
                                            (screenWidth-frameFont.measureWidth(labels[3]))/2,
                                            drawY, textPadding);
                    frameFont.drawParagraph(labels[4], graphics,
                                            (screenWidth-frameFont.measureWidth(labels[4]))-
                                            margin, drawY, textPadding);
                    drawY += (lineHeight+5);

                    // the weekly table is stored after the four daily entries
                    int tableOffset = 0;
                    if(screen == 54) {
                        tableOffset = 4;
                    }

                    // Rows with an empty name are skipped and leave no gap. Names longer than 10
                    // characters are cut to 10 plus '...'; the rank sits at the margin, the name
                    // at three line heights and the score right-aligned.
                    for(int idx = 0; idx < slotCount; idx++) {
                        if(!rankNames[idx+tableOffset].equals("")) {
                            if(rankNames[idx+tableOffset].length() > 10) {
                                frameFont.drawParagraph((""+rankPositions[idx+tableOffset]), graphics,
                                                        margin, drawY, textPadding);
                                frameFont.drawParagraph((rankNames[idx+tableOffset].substring(0,
                                        10)+"..."), graphics, (lineHeight*3), drawY, textPadding);
                                frameFont.drawParagraph(""+rankValues[idx+tableOffset], graphics,
                                                        ((screenWidth-
                                                          frameFont.measureWidth(""+rankValues[idx+tableOffset]))-margin),
                                                        drawY,
                                                        textPadding);
                            } else {
                                frameFont.drawParagraph((""+rankPositions[idx+tableOffset]), graphics,
                                                        margin, drawY, textPadding);
                                frameFont.drawParagraph(rankNames[idx+tableOffset], graphics,
                                                        (lineHeight*3), drawY, textPadding);
                                frameFont.drawParagraph(""+rankValues[idx+tableOffset], graphics,
                                                        ((screenWidth-
                                                          frameFont.measureWidth(""+rankValues[idx+tableOffset]))-margin),
                                                        drawY,
                                                        textPadding);
                            }

                            drawY += frameFont.lineAdvance;
                        }
                    }

                    // UPDATE button, 8 pixels below the last row drawn.
                    plainFont.drawText(graphics, true, labels[5],
                                       (screenWidth-measureText(labels[5]))/2, drawY+8);
                }

                drawFooter(graphics);
                break;
            // Options page: one row per option with its current value, arrows blinking around the
            // value of the selected row, then the sign-in row.
            case 55:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString(labels[0], (screenWidth-measureStringWidth(labels[0]))/2,
                                    10, Graphics.TOP|Graphics.LEFT);
                drawY = lineHeight*4;

                for(int idx = 0; idx < optionNames.length; idx++) {
                    if(idx == optionCursor) {
                        int offset = 0;

                        // Start of option idx's values in the flat array: the sum of the earlier
                        // counts. With counts {3, 2}, option 1 starts at 3, so its choice 1 reads
                        // optionValues[4].
                        for(int idx2 = 0; idx2 < idx; idx2++) {
                            offset += optionCounts[idx2];
                        }

                        plainFont.drawText(graphics, true, optionNames[idx], margin, drawY);
                        // The value is centred in the space right of the name column: with width
                        // 176, maxLabelWidth 60 and a 30-pixel value, x = (176+60-30)/2 = 103,
                        // centred on 118, midway between 60 and 176.
                        plainFont.drawText(graphics, true,
                                           optionValues[offset+optionChoices[idx]],
                                           (screenWidth+maxLabelWidth-
                                            measureText(optionValues[offset+optionChoices[idx]]))/2,
                                           drawY);

                        if(blinkOn) {
                            graphics.drawImage(leftArrow,
                                               ((screenWidth+maxLabelWidth-
                                                 measureText(optionValues[offset+optionChoices[idx]]))/2)-
                                               leftArrow.getWidth()-4, drawY,
                                               Graphics.TOP|Graphics.LEFT);
                            graphics.drawImage(rightArrow,
                                               ((screenWidth+maxLabelWidth+
                                                 measureText(optionValues[offset+optionChoices[idx]]))/2)+4,
                                               drawY, Graphics.TOP|Graphics.LEFT);
                        } else {
                            graphics.drawImage(leftArrow,
                                               ((screenWidth+maxLabelWidth-
                                                 measureText(optionValues[offset+optionChoices[idx]]))/2)-
                                               leftArrow.getWidth()-2, drawY,
                                               Graphics.TOP|Graphics.LEFT);
                            graphics.drawImage(rightArrow,
                                               ((screenWidth+maxLabelWidth+
                                                 measureText(optionValues[offset+optionChoices[idx]]))/2)+2,
                                               drawY, Graphics.TOP|Graphics.LEFT);
                        }
                    } else {
                        int offset = 0;

                        for(int idx2 = 0; idx2 < idx; idx2++) {
                            offset += optionCounts[idx2];
                        }

                        plainFont.drawText(graphics, false, optionNames[idx], margin, drawY);
                        plainFont.drawText(graphics, false,
                                           optionValues[offset+optionChoices[idx]],
                                           (screenWidth+maxLabelWidth-
                                            measureText(optionValues[offset+optionChoices[idx]]))/2,
                                           drawY);
                    }

                    drawY = drawY+plainFont.lineHeight+5;
                }

                // The row after the options, where optionCursor equals optionNames.length, is the
                // sign-in or sign-out entry.
                if(optionCursor == optionNames.length) {
                    plainFont.drawText(graphics, true, labels[1], margin, drawY);
                } else {
                    plainFont.drawText(graphics, false, labels[1], margin, drawY);
                }

                drawFooter(graphics);
                break;
            // Prize screen: a layout built for a 176-pixel width, shifted by xOffset so it stays
            // centred on other widths.
            case 57:
                int xOffset = (screenWidth-176)/2;
                drawY = 0;
                graphics.drawImage(jpsImages[0], screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                graphics.drawImage(jpsImages[1], screenWidth/2, drawY,
                                   Graphics.TOP|Graphics.HCENTER);
                drawY += jpsImages[1].getHeight()+20;
                graphics.drawImage(jpsImages[8], screenWidth/2, drawY,
                                   Graphics.VCENTER|Graphics.HCENTER);

                // Six decorations, each clipped to its clipRects quad; the image is shifted 0, 17
                // or 29 pixels left for each pair, so a different part of jpsImages[2] shows in
                // each.
                for(int idx2 = 0; idx2 < 6; idx2++) {
                    graphics.setClip(clipRects[idx2*4]+
                                     xOffset, clipRects[idx2*4+1],
                                     clipRects[(idx2*4)+2],
                                     clipRects[(idx2*4)+3]);
                    if(idx2 == 0 || idx2 == 1) {
                        graphics.drawImage(jpsImages[2],
                                           clipRects[idx2*4]+xOffset,
                                           clipRects[(idx2*4)+1], Graphics.TOP|Graphics.LEFT);
                    } else if(idx2 == 2 || idx2 == 3) {
                        graphics.drawImage(jpsImages[2],
                                           (clipRects[idx2*4]-17)+xOffset,
                                           clipRects[(idx2*4)+1], Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawImage(jpsImages[2],
                                           (clipRects[idx2*4]-29)+xOffset,
                                           clipRects[(idx2*4)+1], Graphics.TOP|Graphics.LEFT);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                // jpsImages[9] marks the reel area; drawY is then moved up by half the height
                // difference to jpsImages[6] for the pictures around it.
                drawY += 18;
                graphics.drawImage(jpsImages[9], screenWidth/2, drawY,
                                   Graphics.TOP|Graphics.HCENTER);
                drawY -= ((jpsImages[6].getHeight()-
                           jpsImages[9].getHeight())/2);

                // jpsImages[7] is shown while there is no prize, and during the first two steps
                // when there is one.
                if(!hasPrize || this.selectedItem < 2) {
                    graphics.drawImage(jpsImages[7], screenWidth/2, drawY,
                                       Graphics.TOP|Graphics.HCENTER);
                }

                drawY += 10;

                // No prize: four reels at x 30, 65, 100 and 135 plus xOffset, idx2 0 being the
                // rightmost. Reels at or above selectedItem still spin by showing the other half
                // of jpsImages[3] on each blink, neighbours in opposite phase; reels below it show
                // their digit.
                if(!hasPrize) {
                    for(int idx2 = 0; idx2 < 4; idx2++) {
                        graphics.setClip(30+(3-idx2)*35+xOffset, drawY,
                                         jpsImages[3].getWidth()/2, jpsImages[3].getHeight());

                        if(idx2 >= selectedItem) {
                            if(idx2%2 == 0) {
                                if(blinkOn) {
                                    graphics.drawImage(jpsImages[3],
                                                       30+(3-idx2)*35+xOffset, drawY,
                                                       Graphics.TOP|Graphics.LEFT);
                                } else {
                                    graphics.drawImage(jpsImages[3],
                                                       (30+(3-idx2)*35)-
                                                       (jpsImages[3].getWidth()/2)+xOffset, drawY,
                                                       Graphics.TOP|Graphics.LEFT);
                                }
                            } else {
                                if(blinkOn) {
                                    graphics.drawImage(jpsImages[3],
                                                       (30+(3-idx2)*35)-
                                                       (jpsImages[3].getWidth()/2)+xOffset, drawY,
                                                       Graphics.TOP|Graphics.LEFT);
                                } else {
                                    graphics.drawImage(jpsImages[3],
                                                       30+(3-idx2)*35+xOffset, drawY,
                                                       Graphics.TOP|Graphics.LEFT);
                                }
                            }
                        } else {
                            // Digit of prizeTokens for reel idx2: mult is 10 to the power idx2, so
                            // for 21 reel 0 shows 1 and reel 1 shows 2.
                            int mult = 1;

                            for(int idx3 = 0; idx3 < idx2; idx3++) {
                                mult *= 10;
                            }

                            drawDigit(graphics, (prizeTokens/mult)%10,
                                      30+(3-idx2)*35+xOffset, drawY+9);
                        }
                    }
                } else if(selectedItem < 2) {
                    // Prize won, first two steps: all four reels spin.
                    for(int idx2 = 0; idx2 < 4; idx2++) {
                        graphics.setClip(30+(3-idx2)*35, drawY, 12, 28);

                        if(idx2%2 == 0) {
                            if(blinkOn) {
                                graphics.drawImage(jpsImages[3], 30+(3-idx2)*35+xOffset,
                                                   drawY, Graphics.TOP|Graphics.LEFT);
                            } else {
                                graphics.drawImage(jpsImages[3],
                                                   (30+(3-idx2)*35)-(jpsImages[3].getWidth()/2)+
                                                   xOffset, drawY, Graphics.TOP|Graphics.LEFT);
                            }
                        } else {
                            if(blinkOn) {
                                graphics.drawImage(jpsImages[3],
                                                   (30+(3-idx2)*35)-(jpsImages[3].getWidth()/2)+
                                                   xOffset, drawY, Graphics.TOP|Graphics.LEFT);
                            } else {
                                graphics.drawImage(jpsImages[3], 30+(3-idx2)*35+xOffset,
                                                   drawY, Graphics.TOP|Graphics.LEFT);
                            }
                        }
                    }
                } else if(selectedItem > 1 && selectedItem < 4) {
                    // Steps 2 and 3: the prize text centred over the reel area.
                    blackFrameFont.drawParagraph(this.prizeText, graphics,
                                                 (screenWidth-
                                                  blackFrameFont.measureWidth(this.prizeText))/2,
                                                 drawY+
                                                 (jpsImages[9].getHeight()/2)-
                                                 (blackFrameFont.lineAdvance/2), margin);
                } else {
                    // Step 4 onward: the screen is redrawn as a message page telling where the
                    // claim email was sent.
                    drawY = 0;
                    graphics.drawImage(jpsImages[0], screenWidth/2,
                                       screenHeight/2,
                                       Graphics.VCENTER|Graphics.HCENTER);
                    graphics.drawImage(jpsImages[1], screenWidth/2, drawY,
                                       Graphics.TOP|Graphics.HCENTER);
                    drawY = jpsImages[1].getHeight()+5;
                    blackFrameFont.drawParagraph(this.prizeMessage, graphics, margin, drawY, margin*2);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);

                // The message page has nothing drawn below it, so drawing stops here.
                if(hasPrize && selectedItem >= 4) {
                    break;
                }

                // Otherwise jpsImages[6] and jpsImages[4] are stacked under the reel area.
                drawY -= 10;
                graphics.drawImage(jpsImages[6], screenWidth/2, drawY,
                                   Graphics.TOP|Graphics.HCENTER);
                drawY += jpsImages[6].getHeight()+5;
                graphics.drawImage(jpsImages[4], screenWidth/2, drawY,
                                   Graphics.TOP|Graphics.HCENTER);
                break;
            // Quit (93) and sign-out (98) confirmation: the question, an optional token warning in
            // labels[4], and a NO or YES value between blinking arrows, toggled by left and right.
            case 93:
            case 98:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                drawY = lineHeight*3;

                for(int idx = 0; idx < 2; idx++) {
                    drawY += frameFont.drawParagraph(labels[idx], graphics,
                                                     (screenWidth-
                                                      frameFont.measureWidth(labels[idx]))/2,
                                                     drawY, 0);
                }

                frameFont.drawParagraph(labels[4], graphics,
                                        (screenWidth-frameFont.measureWidth(labels[4]))/2,
                                        drawY, margin);

                if(blinkOn) {
                    graphics.drawImage(leftArrow,
                                       ((screenWidth/2)-(lineHeight*2))-
                                       leftArrow.getWidth(),
                                       (screenHeight-(lineHeight*3)-16)+1,
                                       Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow, (screenWidth/2)+(lineHeight*2),
                                       (screenHeight-(lineHeight*3)-16)+1,
                                       Graphics.TOP|Graphics.LEFT);
                } else {
                    graphics.drawImage(leftArrow,
                                       (((screenWidth/2)-(lineHeight*2))-
                                        leftArrow.getWidth())-2,
                                       (screenHeight-(lineHeight*3)-16)+1,
                                       Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(rightArrow,
                                       ((screenWidth/2)+(lineHeight*2))+2,
                                       (screenHeight-(lineHeight*3)-16)+1,
                                       Graphics.TOP|Graphics.LEFT);
                }

                if(selectedItem == 0) {
                    frameFont.drawParagraph("NO", graphics,
                                            (screenWidth-frameFont.measureWidth("NO"))/2,
                                            screenHeight-(lineHeight*3)-16, 0);
                } else {
                    frameFont.drawParagraph("YES", graphics,
                                            (screenWidth-frameFont.measureWidth("YES"))/2,
                                            screenHeight-(lineHeight*3)-16, 0);
                }
                break;
            // Error page: labels[0] holds the message that resolveScreen copied there.
            case 95:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                drawY = contentTop;
                drawY += frameFont.drawParagraph(labels[0], graphics, margin, drawY, (2*margin));
                drawFooter(graphics);
                break;
            // The connecting text grows a character at a time but is centred by its full width, so
            // its start does not move as dots appear.
            case 96:
                graphics.drawImage(menuBackground, screenWidth/2,
                                   screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
                frameFont.drawParagraph(connectingText.substring(0, textPosition),
                                        graphics,
                                        (screenWidth-frameFont.measureWidth(connectingText))/2,
                                        (screenHeight/2), 0);
                drawFooter(graphics);
                break;
            // Other ids draw nothing here.
            default:
                break;
            }
        } catch(Exception e) {

        }
    }

    /**
     * Draws the up and down arrows and the thumb of the help scroll bar and records the content
     * height in scrollRange for updateScroll; thumbLength is the thumb height and scrollLength the
     * content height.
     */
    private void drawScrollBar(Graphics graphics, int thumbLength, int scrollLength)
    {
        // Content shorter than the track counts as exactly one track long plus one pixel.
        if(scrollLength < bottomLimit) {
            scrollLength = bottomLimit+1;
        }

        // A thumb longer than the track means the text fits, so nothing is drawn.
        if(thumbLength > bottomLimit) {
            thumbLength = 0;
            scrollRange = 0;
        }

        scrollRange = scrollLength;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The track starts just under the title strip: one line plus two margins from the top.
        int top = lineHeight+(margin*2);

        if(thumbLength != 0) {
            // scrollArrow is a strip of four frames, each a quarter of its width. A shift of one
            // quarter shows frame 1 while UP is held, else frame 0 at the top; three quarters
            // shows frame 3 while DOWN is held, else a half shows frame 2 at the bottom. Each
            // arrow is drawn twice, stacked.
            if(scrollDirection == 0) {
                graphics.setClip(screenWidth-10, top-scrollArrow.getHeight(),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-(scrollArrow.getWidth()/4),
                                   top-scrollArrow.getHeight(), Graphics.TOP|Graphics.LEFT);
                graphics.setClip(screenWidth-10, top-(scrollArrow.getHeight()*2),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-(scrollArrow.getWidth()/4),
                                   top-(scrollArrow.getHeight()*2),
                                   Graphics.TOP|Graphics.LEFT);
            } else {
                graphics.setClip(screenWidth-10, top-scrollArrow.getHeight(),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow, screenWidth-10,
                                   top-scrollArrow.getHeight(), Graphics.TOP|Graphics.LEFT);
                graphics.setClip(screenWidth-10, top-(scrollArrow.getHeight()*2),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow, screenWidth-10,
                                   top-(scrollArrow.getHeight()*2),
                                   Graphics.TOP|Graphics.LEFT);
            }

            if(scrollDirection == 1) {
                graphics.setClip(screenWidth-10, top+bottomLimit, scrollArrow.getWidth()/4,
                                 scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-((scrollArrow.getWidth()*3)/4),
                                   top+bottomLimit, Graphics.TOP|Graphics.LEFT);
                graphics.setClip(screenWidth-10, (top+bottomLimit)+scrollArrow.getHeight(),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-((scrollArrow.getWidth()*3)/4),
                                   (top+bottomLimit)+scrollArrow.getHeight(),
                                   Graphics.TOP|Graphics.LEFT);
            } else {
                graphics.setClip(screenWidth-10, top+bottomLimit, scrollArrow.getWidth()/4,
                                 scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-(scrollArrow.getWidth()/2),
                                   top+bottomLimit, Graphics.TOP|Graphics.LEFT);
                graphics.setClip(screenWidth-10, (top+bottomLimit)+scrollArrow.getHeight(),
                                 scrollArrow.getWidth()/4, scrollArrow.getHeight());
                graphics.drawImage(scrollArrow,
                                   (screenWidth-10)-(scrollArrow.getWidth()/2),
                                   (top+bottomLimit)+scrollArrow.getHeight(),
                                   Graphics.TOP|Graphics.LEFT);
            }

            // The thumb is a filled rectangle, scrollBarOffset below the track top.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(screenWidth-10, scrollBarOffset+top, markerWidth,
                              thumbLength);
        }
    }

    /**
     * Moves the help text one lineAdvance per tick in the held direction and keeps the thumb in
     * step; does nothing while scrollRange is 0.
     */
    private void updateScroll()
    {
        if(scrollRange != 0) {
            if(scrollDirection == 0) {
                scrollPos += frameFont.lineAdvance;

                // Scrolling up stops at 0, the top of the text.
                if(scrollPos > 0) {
                    scrollPos = 0;
                }

                // Thumb offset is scrollPos scaled from content height to track height, which is
                // screenHeight minus two lines and two margins.
                scrollBarOffset = -((((screenHeight-(lineHeight*2))-(margin*2))*scrollPos)/scrollRange);
            } else if(scrollDirection == 1) {
                scrollPos -= frameFont.lineAdvance;
                // The lowest offset puts the end of the text at the bottom of the track: with
                // scrollRange 320, height 204, lineHeight 14 and margin 2 it is -(320-204+28+4) =
                // -148, which places the thumb 172*148/320 = 79 pixels down.
                int maxScroll = -((scrollRange-screenHeight)+(lineHeight*2)+(margin*
                        2));

                if(scrollPos < maxScroll) {
                    scrollPos = maxScroll;
                }

                scrollBarOffset = -((((screenHeight-(lineHeight*2))-(margin*2))*scrollPos)/scrollRange);
            }
        }

        // After a key release the direction is cleared here, so the step taken in this tick is the
        // last one.
        if(keyUp) {
            scrollDirection = -1;
        }
    }

    /**
     * Draws one digit from the ten equal cells of the jpsImages[5] strip, centred in a half-width
     * cell of jpsImages[3] at x, y.
     */
    private void drawDigit(Graphics graphics, int digit, int x, int y)
    {
        // left centres one digit cell within half of jpsImages[3]; the clip then shows exactly
        // that cell.
        int left = x+((jpsImages[3].getWidth()/2)-(jpsImages[5].getWidth()/10))/2;
        graphics.setClip(left, y, jpsImages[5].getWidth()/10, jpsImages[5].getHeight());

        // the digit strip holds 1..9 followed by 0
        if(digit == 0) {
            graphics.drawImage(jpsImages[5],
                               (left-((9*jpsImages[5].getWidth())/10)), y,
                               Graphics.TOP|Graphics.LEFT);
        } else {
            // Shifting the strip left by (digit-1) cells puts the wanted digit under the clip:
            // with a 100-pixel strip, digit 3 shifts it by 20.
            graphics.drawImage(jpsImages[5],
                               (left-(((digit-1)*jpsImages[5].getWidth())/10)), y,
                               Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Draws the soft-key captions in keyFont at the bottom corners, the right one right-aligned;
     * the clip is reset first because the screens leave it cut short.
     */
    private void drawFooter(Graphics graphics)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        keyFont.drawAligned(graphics, leftLabel, margin, screenHeight-keyFont.lineAdvance, 0);
        keyFont.drawAligned(graphics, rightLabel,
                            (screenWidth-keyFont.measureWidth(rightLabel))-
                            margin, screenHeight-keyFont.lineAdvance, 0);
    }

    /**
     * Width in the menu bitmap font; measureStringWidth measures the system font instead.
     */
    private int measureText(String string)
    {
        return plainFont.measureWidth(string);
    }

    /**
     * On the game screen the release is passed to the game; keyUp tells updateScroll to stop after
     * its current step.
     */
    protected final void keyReleased(int key)
    {
        if(screen == 51) {
            getGameAction(key);
            boardGame.onKeyRelease();
        }

        keyUp = true;
    }

    /**
     * Records which sign the device uses for the soft keys, ignores keys until the midlet reports
     * it has started, and passes the key with its game action to handleKey.
     */
    protected final void keyPressed(int keyCode)
    {
        if(keyCode == 21 || keyCode == -21) {
            leftSoftKey = keyCode;
        }

        if(keyCode == 22 || keyCode == -22) {
            rightSoftKey = keyCode;
        }

        if(midlet.started) {
            keyUp = false;
            int action = 0;

            // Soft keys get game action 0, so a device that also maps them to a direction or FIRE
            // cannot trigger both meanings at once.
            if(keyCode != leftSoftKey && keyCode != rightSoftKey) {
                action = getGameAction(keyCode);
            }

            try {
                handleKey(keyCode, action);
            } catch(Exception e) {

            }
        }
    }

    /**
     * Applies one key to the current screen: soft keys are compared by keyCode, navigation uses
     * gameAction. Most moves go through changeScreen, which resets the cursor; any exception ends
     * the handling of that key.
     */
    private void handleKey(int keyCode, int gameAction)
    {
        try {
            int visibleChoices;

            switch (screen) {
            // Any key skips the splash, once.
            case 0:
                if(!introShown) {
                    introShown = true;
                    changeScreen(1);
                }

                break;
            // The left soft key plays without signing in, dropping the login images first to free
            // memory; the right soft key shows the info screen.
            case 2:
                if(keyCode == leftSoftKey) {
                    loginImages = null;
                    System.gc();
                    changeScreen(50);
                } else if(keyCode == rightSoftKey) {
                    changeScreen(3);
                }

                break;
            case 3:
                if(keyCode == leftSoftKey) {
                    changeScreen(2);
                } else if(keyCode == rightSoftKey) {
                    changeScreen(4);
                }

                break;
            // UP and DOWN clamp the cursor to 0..3. FIRE on a field opens a 16-character TextBox
            // whose OK is handled by commandAction; SIGN IN starts the exchange and NEW ACCOUNT
            // shows the terms.
            case 4:
                if(gameAction == UP) {
                    if(selectedItem > 0) {
                        --selectedItem;
                    }
                } else if(gameAction == DOWN) {
                    ++selectedItem;

                    if(selectedItem > 3) {
                        selectedItem = 3;
                    }
                } else if(gameAction == FIRE) {
                    if(selectedItem == 0) {
                        textBox = new TextBox("Name:", screenName, 16,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    } else if(selectedItem == 1) {
                        textBox = new TextBox("Password:", password, 16,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    } else if(selectedItem == 2) {
                        // The form becomes returnScreen so resolveScreen can choose between the
                        // signed-in page and the error page once the exchange ends.
                        returnScreen = screen;
                        changeScreen(96);
                        signIn();
                    } else if(selectedItem == 3) {
                        changeScreen(6);
                    }
                } else if(keyCode == rightSoftKey) {
                    // HELP opens the sign-in help page, which returns here.
                    returnScreen = screen;
                    changeScreen(33);
                } else if(keyCode == leftSoftKey) {
                    // MENU returns to the paused game when the form was opened from it.
                    if(fromPausedGame) {
                        changeScreen(51);
                    } else {
                        changeScreen(50);
                    }
                }

                break;
            // Signed-in page: MENU and HELP as on the form; the cursor is clamped to its two
            // buttons.
            case 5:
                if(keyCode == leftSoftKey) {
                    if(fromPausedGame) {
                        changeScreen(51);
                    } else {
                        changeScreen(50);
                    }
                } else if(keyCode == rightSoftKey) {
                    returnScreen = 5;
                    changeScreen(33);
                } else if(gameAction == FIRE) {
                    // PLAY NOW goes to the game; SIGN OUT asks for confirmation first, returning
                    // here on NO.
                    if(selectedItem == 0) {
                        changeScreen(51);
                    } else if(selectedItem == 1) {
                        returnScreen = 5;
                        changeScreen(98);
                    }
                } else if(gameAction == UP) {
                    --selectedItem;

                    if(selectedItem < 0) {
                        selectedItem = 0;
                    }
                } else if(gameAction == DOWN) {
                    ++selectedItem;

                    if(selectedItem > 1) {
                        selectedItem = 1;
                    }
                }

                break;
            // Refusing the terms goes back to the sign-in form; agreeing, by soft key or FIRE,
            // continues to the birth date step.
            case 6:
                if(keyCode == leftSoftKey) {
                    changeScreen(4);
                } else if(keyCode == rightSoftKey || gameAction ==
                              FIRE) {
                    changeScreen(7);
                }

                break;
            case 7:
                // While the refusal overlay is shown, any key clears it and returns to the main
                // menu.
                if(ageBlocked) {
                    ageBlocked = false;
                    changeScreen(50);
                } else {
                    if(keyCode == leftSoftKey) {
                        changeScreen(6);
                    } else if(keyCode == rightSoftKey && canContinue) {
                        // NEXT needs all three birth fields; each difference is taken against
                        // today's date from DataUtil.
                        if(birthMonth != -1 && birthDay != -1 && birthYear != -1) {
                            int dYear = DataUtil.getYear()-
                                        birthYear;
                            int dMonth = DataUtil.getMonth()-
                                         birthMonth;
                            int dDay = DataUtil.getDay()-
                                       birthDay;

                            // players must be at least 13 years old
                            if(dYear < Integer.parseInt("13")) {
                                ageBlocked = true;
                            } else {
                                // At exactly 13 years apart the month and day decide: a month
                                // difference above 0, or 0 with a day difference of 0 or more,
                                // passes. Born in month 6 when the current month is 5 gives -1 and
                                // is refused.
                                if(dYear == Integer.parseInt("13")) {
                                    if(dMonth > 0) {
                                        ageBlocked = false;
                                    } else {
                                        if(dMonth == 0) {
                                            if(dDay >= 0) {
                                                ageBlocked = false;
                                            } else {
                                                ageBlocked = true;
                                            }
                                        } else {
                                            ageBlocked = true;
                                        }
                                    }
                                } else {
                                    ageBlocked = false;
                                }
                            }

                            if(isMale) {
                                genderCode = 0;
                            } else {
                                genderCode = 1;
                            }

                            // A refused date leaves the screen as it is, so paint can show the
                            // overlay and the next key is caught above.
                            if(!ageBlocked) {
                                changeScreen(8);
                            }
                        }
                    } else if(gameAction == FIRE) {
                        // Each birth field opens a numeric TextBox of 2 or 4 characters, prefilled
                        // with the current value unless it is -1.
                        if(selectedItem == 0) {
                            if(birthMonth == -1) {
                                textBox = new TextBox("Month:", "", 2,
                                                      TextField.NUMERIC);
                            } else {
                                textBox = new TextBox("Month:", birthMonth+"", 2,
                                                      TextField.NUMERIC);
                            }

                            textBox.addCommand(okCommand);
                            textBox.setCommandListener(this);
                            Display.getDisplay(midlet).setCurrent(textBox);
                        } else if(selectedItem == 1) {
                            if(birthDay == -1) {
                                textBox = new TextBox("Date:", "", 2,
                                                      TextField.NUMERIC);
                            } else {
                                textBox = new TextBox("Date:", birthDay+"", 2,
                                                      TextField.NUMERIC);
                            }

                            textBox.addCommand(okCommand);
                            textBox.setCommandListener(this);
                            Display.getDisplay(midlet).setCurrent(textBox);
                        } else if(selectedItem == 2) {
                            if(birthYear == -1) {
                                textBox = new TextBox("Year:", "", 4,
                                                      TextField.NUMERIC);
                            } else {
                                textBox = new TextBox("Year:", birthYear+"", 4,
                                                      TextField.NUMERIC);
                            }

                            textBox.addCommand(okCommand);
                            textBox.setCommandListener(this);
                            Display.getDisplay(midlet).setCurrent(textBox);
                        } else if(selectedItem == 3) {
                            isMale = !isMale;
                        }
                    } else if(gameAction == UP) {
                        // UP jumps to the date row and DOWN to the gender row; LEFT and RIGHT step
                        // between the three date boxes, or toggle the gender when it is focused.
                        selectedItem = 0;
                    } else if(gameAction == DOWN) {
                        selectedItem = 3;
                    } else if(gameAction == LEFT) {
                        if(selectedItem == 3) {
                            isMale = !isMale;
                        } else if(selectedItem > 0 && selectedItem != 4) {
                            --selectedItem;
                        }
                    } else if(gameAction == RIGHT) {
                        if(selectedItem < 2) {
                            ++selectedItem;
                        } else if(selectedItem == 3) {
                            isMale = !isMale;
                        }
                    }
                }

                break;
            // Email step: FIRE edits the name or host part (up to 32 characters each) or toggles
            // the checkbox; the direction keys move between the two fields and the checkbox.
            case 8:
                if(keyCode == leftSoftKey) {
                    changeScreen(7);
                } else if(keyCode == rightSoftKey && canContinue) {
                    changeScreen(9);
                } else if(gameAction == FIRE) {
                    if(selectedItem == 0) {
                        textBox = new TextBox("", emailName, 32,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    } else if(selectedItem == 1) {
                        textBox = new TextBox("", emailHost, 32,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    } else if(selectedItem == 2) {
                        contactOptIn = !contactOptIn;
                    }
                } else if(gameAction == UP) {
                    selectedItem = 0;
                } else if(gameAction == DOWN) {
                    selectedItem = 2;
                } else if(gameAction == LEFT) {
                    if(selectedItem == 1) {
                        selectedItem = 0;
                    }
                } else if(gameAction == RIGHT) {
                    if(selectedItem == 0) {
                        selectedItem = 1;
                    }
                }

                break;
            // Final step: NEXT sends the account creation with every collected field and waits on
            // the connecting screen.
            case 9:
                if(keyCode == leftSoftKey) {
                    changeScreen(8);
                } else if(keyCode == rightSoftKey && canContinue) {
                    returnScreen = screen;
                    changeScreen(96);

                    if(contactOptIn) {
                        contactCode = 1;
                    } else {
                        contactCode = 0;
                    }

                    // Cleared so resolveScreen reacts to 160 only when this reply carries it.
                    errorCode = 0;
                    sendAccountCreate(screenName, password, genderCode, (emailName+
                                      "@"+emailHost), birthMonth, birthDay, birthYear,
                                      contactCode);
                } else if(gameAction == FIRE) {
                    if(selectedItem == 0) {
                        textBox = new TextBox("Name:", screenName, 16,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    } else if(selectedItem == 1) {
                        textBox = new TextBox("Password:", password, 16,
                                              TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(textBox);
                    }
                } else if(gameAction == UP) {
                    if(selectedItem > 0) {
                        --selectedItem;
                    }
                } else if(gameAction == DOWN) {
                    if(selectedItem < 1) {
                        ++selectedItem;
                    }
                }

                break;
            // Choice list: the cursor wraps within the names drawn, at most five.
            case 10:
                if((visibleChoices = nameChoices.length) > 5) {
                    visibleChoices = 5;
                }

                if(keyCode == leftSoftKey) {
                    changeScreen(9);
                } else if(keyCode == rightSoftKey || gameAction ==
                              FIRE) {
                    // The chosen name replaces the typed one, and the step is shown again so it
                    // can be submitted.
                    screenName = nameChoices[listIndex];
                    changeScreen(9);
                } else if(gameAction == UP) {
                    --listIndex;

                    if(listIndex < 0) {
                        listIndex = visibleChoices-1;
                    }
                } else if(gameAction == DOWN) {
                    ++listIndex;

                    if(listIndex > (visibleChoices-1)) {
                        listIndex = 0;
                    }
                }

                break;
            // Help menu: FIRE opens page 31 to 36 by position and keeps the position in
            // lastSelected so the menu reopens on the same item; UP and DOWN wrap.
            case 30:
                if(keyCode == leftSoftKey) {
                    changeScreen(50);
                } else if(gameAction == FIRE) {
                    returnScreen = screen;
                    lastSelected = selectedItem;
                    changeScreen(31+selectedItem);
                } else if(gameAction == UP) {
                    --selectedItem;

                    if(selectedItem < 0) {
                        selectedItem = (byte)(itemCount-1);
                    }
                } else if(gameAction == DOWN) {
                    ++selectedItem;

                    if(selectedItem > (itemCount-1)) {
                        selectedItem = 0;
                    }
                }

                break;
            // Game help returns to the paused game when there is one, otherwise to the help menu.
            case 31:
                if(keyCode == leftSoftKey) {
                    if(resumable > 0) {
                        changeScreen(51);
                    } else {
                        changeScreen(30);
                    }
                } else if(gameAction == UP) {
                    scrollDirection = 0;
                } else if(gameAction == DOWN) {
                    scrollDirection = 1;
                }

                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // Left soft key: from the fetched text it goes back to the animated about page,
                // from the about page to the help menu, and from the other pages to returnScreen.
                if(keyCode == leftSoftKey) {
                    if(easterEggOn) {
                        easterEggOn = false;
                        changeScreen(36);
                    } else {
                        if(screen == 36) {
                            changeScreen(30);
                        } else {
                            changeScreen(returnScreen);
                        }

                        animCounter = 0;
                    }
                } else if(gameAction == UP) {
                    scrollDirection = 0;
                } else if(gameAction == DOWN) {
                    scrollDirection = 1;
                }

                // typing *311* on the about screen shows text fetched from the server
                if(screen == 36) {
                    // Recognised keys are appended and any other key, soft keys and directions
                    // included, empties the buffer, so the sequence must be typed without
                    // interruption.
                    if(keyCode == KEY_STAR) {
                        keyBuffer += "*";
                    } else if(keyCode == KEY_NUM1) {
                        keyBuffer += "1";
                    } else if(keyCode == KEY_NUM3) {
                        keyBuffer += "3";
                    } else {
                        keyBuffer = "";
                    }

                    if(keyBuffer.equals("*311*")) {
                        easterEggOn = true;
                        changeScreen(36);
                    }
                }

                break;
            // Main menu: UP and DOWN rotate the labels with wrap-around and start a 10-pixel slide
            // that run undoes in 2-pixel steps.
            case 50:
                if(gameAction == UP) {
                    --mainMenuIndex;

                    if(mainMenuIndex < 0) {
                        mainMenuIndex = 4;
                    }

                    slidingDown = true;
                    slideOffset = -10;
                } else if(gameAction == DOWN) {
                    ++mainMenuIndex;

                    if(mainMenuIndex > 4) {
                        mainMenuIndex = 0;
                    }

                    slidingUp = true;
                    slideOffset = 10;
                } else if(gameAction == FIRE) {
                    // FIRE acts on the highlighted label, labels[(mainMenuIndex+2)%5]: index 3 is
                    // PLAY NOW, 4 STATS, 0 OPTIONS, 1 HELP and 2 EXIT.
                    if(mainMenuIndex == 3) {
                        changeScreen(51);
                    } else if(mainMenuIndex == 4) {
                        changeScreen(52);
                    } else if(mainMenuIndex == 0) {
                        changeScreen(55);
                    } else if(mainMenuIndex == 1) {
                        changeScreen(30);
                    } else if(mainMenuIndex == 2) {
                        changeScreen(93);
                    }
                }

                break;
            // The pause menu takes the keys while the game is paused; otherwise every key goes
            // straight to the game.
            case 51:
                if(resumable > 0) {
                    if(gameAction == UP) {
                        --selectedItem;

                        if(selectedItem < 0) {
                            selectedItem = 4;
                        }
                    } else if(gameAction == DOWN) {
                        ++selectedItem;

                        if(selectedItem > 4) {
                            selectedItem = 0;
                        }
                    } else if(gameAction == FIRE || keyCode ==
                                  rightSoftKey) {
                        // Remembered so the pause menu reopens on this entry.
                        lastSelected = selectedItem;

                        switch (selectedItem) {
                        case 0:
                            boardGame.resume();
                            resumable = 0;
                            break;
                        // NEW GAME banks the finished game's scores as tokens, ends the game and
                        // starts a new garden on the same screen.
                        case 1:
                            addTokens(boardGame.takeScores());
                            boardGame.endGame((byte)1);
                            resumable = 0;
                            boardGame.startGarden();
                            selectedItem = 0;
                            break;
                        case 2:
                            changeScreen(55);
                            break;
                        // MAIN MENU also banks the scores before ending the game.
                        case 3:
                            addTokens(boardGame.takeScores());
                            boardGame.endGame((byte)0);
                            changeScreen(50);
                            resumable = 0;
                            break;
                        case 4:
                            changeScreen(31);
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    boardGame.onKeyPress(keyCode, gameAction);
                }

                break;
            // Stats pages: LEFT and RIGHT cycle 52, 53, 54 with wrap-around; HELP exists only on
            // page 52.
            case 52:
            case 53:
            case 54:
                if(keyCode == rightSoftKey && screen == 52) {
                    returnScreen = 52;
                    changeScreen(34);
                } else if(keyCode == leftSoftKey) {
                    changeScreen(50);
                } else if(gameAction == LEFT) {
                    int statsScreen = screen;

                    if(--statsScreen < 52) {
                        statsScreen = 54;
                    }

                    changeScreen(statsScreen);
                } else if(gameAction == RIGHT) {
                    int statsScreen = screen;

                    if(++statsScreen > 54) {
                        statsScreen = 52;
                    }

                    changeScreen(statsScreen);
                }

                // FIRE while signed in starts a full update; resolveScreen then returns to this
                // page or shows the error page.
                if(gameAction == FIRE && loggedIn) {
                    returnScreen = screen;
                    changeScreen(96);
                    signIn();
                }

                break;
            // Options: UP and DOWN move over the options and the final sign-in row with
            // wrap-around; LEFT and RIGHT cycle the value of the selected option.
            case 55:
                if(keyCode == leftSoftKey) {
                    if(resumable > 0) {
                        changeScreen(51);
                    } else {
                        changeScreen(50);
                    }
                } else if(keyCode == rightSoftKey) {
                    returnScreen = screen;
                    changeScreen(32);
                } else if(gameAction == FIRE) {
                    // FIRE acts only on the sign-in row: signed in it asks to sign out, otherwise
                    // it opens the sign-in form, noting whether a game is paused.
                    if(optionCursor == optionChoices.length) {
                        if(loggedIn) {
                            returnScreen = 55;
                            changeScreen(98);
                        } else {
                            if(resumable > 0) {
                                fromPausedGame = true;
                            } else {
                                fromPausedGame = false;
                            }

                            changeScreen(4);
                        }
                    }
                } else if(gameAction == UP) {
                    --optionCursor;

                    if(optionCursor < 0) {
                        optionCursor = optionChoices.length;
                    }
                } else if(gameAction == DOWN) {
                    ++optionCursor;

                    if(optionCursor > optionChoices.length) {
                        optionCursor = 0;
                    }
                } else if(gameAction == LEFT) {
                    // The value index wraps: with 3 values, LEFT from 0 gives 2 and RIGHT from 2
                    // gives 0.
                    if(optionCursor < optionChoices.length) {
                        if(optionChoices[optionCursor] == 0) {
                            optionChoices[optionCursor] =
                                    (byte)(optionCounts[optionCursor]-1);
                        } else {
                            --optionChoices[optionCursor];
                        }
                    }
                } else if(gameAction == RIGHT && optionCursor <
                                                 optionChoices.length) {
                    if(optionChoices[optionCursor] ==
                           (optionCounts[optionCursor]-1)) {
                        optionChoices[optionCursor] = 0;
                    } else {
                        ++optionChoices[optionCursor];
                    }
                }

                break;
            // Confirmation dialogs: FIRE on YES quits (93) or signs out (98); NO goes to the main
            // menu or back to returnScreen.
            case 93:
            case 98:
                if(gameAction == FIRE) {
                    if(screen == 93) {
                        if(selectedItem == 0) {
                            changeScreen(50);
                        } else {
                            quit();
                        }
                    } else if(selectedItem == 0) {
                        changeScreen(returnScreen);
                    } else {
                        if(resumable > 0) {
                            fromPausedGame = true;
                        } else {
                            fromPausedGame = false;
                        }

                        // Signing out forgets the form fields, the account, SyncThread.urlSuffix
                        // and the tokens held on the phone, then shows the sign-in form.
                        resetFields();
                        loggedIn = false;
                        accountName = "";
                        SyncThread.urlSuffix = "";
                        tokenCounts[0] = 0;
                        changeScreen(4);
                    }
                } else if(gameAction == LEFT) {
                    --selectedItem;

                    if(selectedItem < 0) {
                        selectedItem = 1;
                    }
                } else if(gameAction == RIGHT) {
                    ++selectedItem;

                    if(selectedItem > 1) {
                        selectedItem = 0;
                    }
                }

                break;
            // Error page: BACK also clears SyncThread.urlSuffix, so the next signIn sends a login
            // packet again.
            case 95:
                if(keyCode == leftSoftKey) {
                    SyncThread.urlSuffix = "";
                    changeScreen(returnScreen);
                }

                break;
            // Cancel during an exchange: go back to the screen that started it, resuming the game
            // or leaving the fetched-text mode where needed, then shut the connection down.
            case 96:
                if(keyCode == leftSoftKey) {
                    if(returnScreen == 51) {
                        changeScreen(51);
                        boardGame.resume();
                    } else if(returnScreen == 36) {
                        easterEggOn = false;
                        changeScreen(returnScreen);
                    } else {
                        changeScreen(returnScreen);
                    }

                    connection.shutdown();
                    connection = null;
                }

                break;
            default:
                break;
            }
        } catch(Exception e) {

        }
    }

    /**
     * Leaves a finished dialog: a prize request made from the game goes to the prize animation
     * with 21 on the reels, anything else back to returnScreen; then the connection is shut down
     * and dropped.
     */
    protected final void dismissDialog()
    {
        if(pendingAction == 1 && returnScreen == 51) {
            prizeTokens = 21;
            changeScreen(57);
        } else {
            changeScreen(returnScreen);
        }

        connection.shutdown();
        connection = null;
    }

    /**
     * Clears the form fields so the next sign-in or account creation starts empty; -1 marks the
     * birth fields as not entered.
     */
    private void resetFields()
    {
        screenName = "";
        password = "";
        birthYear = -1;
        birthMonth = -1;
        birthDay = -1;
        emailName = "";
        emailHost = "";
        genderCode = 0;
    }

    /**
     * Chooses the screen to show when an exchange ends, given the screen that started it. It may
     * start another exchange and return 96 to stay on the connecting screen.
     */
    private int resolveScreen(int screenId)
    {
        // A status-20 reply restarts the whole sign-in, or the prize flow when that was running,
        // after clearing urlSuffix so a login is sent again.
        if(this.loginRequired) {
            SyncThread.urlSuffix = "";

            if(this.pendingAction == 1 && returnScreen == 51) {
                changeScreen(56);
            } else {
                this.signIn();
            }

            return 96;
        }

        // The message goes into labels[0] for the error page; the checks below test the same slot.
        labels[0] = errorMessage;

        // Stats pages stay as they are unless there is an error.
        if(screenId == 52 || screenId == 53 || screenId == 54) {
            if(!labels[0].equals("")) {
                screenId = 95;
            }
        } else if(screenId == 4) {
            // Sign-in form: success leads to the signed-in page, failure to the error page.
            if(labels[0].equals("")) {
                screenId = 5;
            } else {
                screenId = 95;
            }
        } else if(screenId == 51) {
            // From the game both outcomes lead to the same screens: the prize animation, with 21
            // on the reels after a failure, or back to the game.
            if(labels[0].equals("")) {
                if(pendingAction == 1) {
                    screenId = 57;
                } else if(pendingAction == 2) {
                    screenId = 51;
                }
            } else {
                if(pendingAction == 1) {
                    screenId = 57;
                    prizeTokens = 21;
                } else if(pendingAction == 2) {
                    screenId = 51;
                }
            }
        } else if(screenId == 9) {
            // Account creation: on success with silentSync set, login and balance follow at once
            // and the screen stays on 96 with returnScreen 9; the balance reply clears silentSync,
            // so the next pass here shows the signed-in page. A 160 error opens the name choices.
            if(labels[0].equals("")) {
                if(silentSync) {
                    returnScreen = screenId;
                    screenId = 96;
                    loginAndSync();
                } else {
                    screenId = 5;
                }
            } else if(this.errorCode == 160) {
                screenId = 10;
            } else {
                screenId = 95;
            }
        }

        try {
            // The connection is kept while silentSync chains another exchange on it.
            if(this.connection != null && !silentSync) {
                this.connection.shutdown();
                this.connection = null;
            }
        } catch(Exception e) {

        }

        return screenId;
    }

    /**
     * Switches to screenId: resets cursor, scroll and soft-key state, frees the old screen's data,
     * then fills labels and loads images for the new one. screen is assigned last, so an exception
     * or an early return leaves the old id in place.
     */
    private void changeScreen(int screenId)
    {
        try {
            this.optionCursor = 0;
            this.listIndex = 0;
            this.scrollPos = 0;
            this.scrollBarOffset = 0;
            this.selectedItem = 0;
            this.leftLabel = "";
            this.rightLabel = "";
            // this.screen still holds the id being left.
            releaseScreenImages(this.screen);

            switch (screenId) {
            // Splash: both logos and the six login images, which stay loaded until the sign-in
            // form or PLAY NOW drops them.
            case 0:
                logoImages = new Image[2];

                for(int idx = 0; idx < logoImages.length; idx++) {
                    logoImages[idx] = loadImage("logo"+idx);
                }

                loginImages = new Image[6];

                for(int idx2 = 0; idx2 < loginImages.length; idx2++) {
                    loginImages[idx2] = loadImage("login"+idx2);
                }

                break;
            case 2:
                labels[0] = "Earn Tokens";
                labels[1] = "Enter Prize Drawings";
                labels[2] = "Compare High Scores";
                labels[3] = "Choose 'Play Now' to play without signing in";
                break;

            case 3:
                labels[0] = "Use the tokens you win playing Pogo Mobile games to enter prize drawings on Pogo.com\\|\\"+
                            "NO PURCHASE NECESSARY TO ENTER. See www.pogo.com/rules for free method of entry.";
                labels[1] = "@LOGIN_ABOUT_1@";
                leftLabel = "BACK";
                rightLabel = "OK";
                break;
            // Focus starts on the first empty field, or on SIGN IN when both are filled.
            case 4:
                if(loginImages != null) {
                    loginImages = null;
                    System.gc();
                }

                if(screenName.equals("")) {
                    selectedItem = 0;
                } else if(password.equals("")) {
                    selectedItem = 1;
                } else {
                    selectedItem = 2;
                }

                labels[0] = "Please sign in with an existing Pogo account or create a new one for free.";
                labels[1] = "Screen Name:";
                labels[2] = "Password:\\(case sensitive)";
                labels[3] = "SIGN IN";
                labels[4] = "NEW ACCOUNT";
                leftLabel = "MENU";
                rightLabel = "HELP";
                break;

            // Reaching the signed-in page marks the user as signed in.
            case 5:
                loggedIn = true;
                selectedItem = 0;
                labels[0] = "You have successfully logged in to Pogo as ";
                labels[1] = "Your screen name and password will be stored for future use.";
                labels[2] = "PLAY NOW";
                labels[3] = "SIGN OUT";
                leftLabel = "MENU";
                rightLabel = "HELP";
                break;
            case 6:
                labels[0] = "Pogo Terms of Service";
                labels[1] = "\\I accept the Privacy Policy and Terms of Service at terms.brightfield.example and privacy.brightfield.example.";
                leftLabel = "DISAGREE";
                rightLabel = "AGREE";
                break;

            // Focus goes to the first missing birth field in the order month, day, year, because
            // each later if overrides the earlier ones; with only the year missing it is box 2,
            // and with all three set it is the gender row.
            case 7:
                selectedItem = 0;

                if(birthYear == -1) {
                    selectedItem = 2;
                }

                if(birthDay == -1) {
                    selectedItem = 1;
                }

                if(birthMonth == -1) {
                    selectedItem = 0;
                }

                if(birthYear != -1 && birthDay != -1 && birthMonth != -1) {
                    selectedItem = 3;
                }

                labels[0] = "( 1 of 3 ) Enter your date of birth and gender.";
                labels[1] = "Date of birth: (mm/dd/yyyy)";
                labels[2] = "Gender:";
                labels[3] = "MALE";
                labels[4] = "FEMALE";
                labels[8] = "Sorry, this product is not intended for your age group.";
                labels[9] = "Press any key";

                // Arrow images are loaded once and then shared by every screen that draws them.
                if(leftArrow == null) {
                    leftArrow = loadImage("leftA");
                    rightArrow = loadImage("rightA");
                }

                // NEXT is offered only when the whole date is filled.
                if(birthMonth != -1 && birthDay != -1 && birthYear != -1) {
                    canContinue = true;
                } else {
                    canContinue = false;
                }

                leftLabel = "BACK";

                if(canContinue) {
                    rightLabel = "NEXT";
                }

                break;
            // Focus goes to the checkbox when both email parts are filled, otherwise to the first
            // empty part.
            case 8:
                selectedItem = 0;

                if(!emailName.equals("") && !emailHost.equals("")) {
                    selectedItem = 2;
                }

                if(emailHost.equals("")) {
                    selectedItem = 1;
                }

                if(emailName.equals("")) {
                    selectedItem = 0;
                }

                labels[0] = "( 2 of 3 ) Enter your email address.";
                labels[1] = "Email:";
                labels[2] = "\\Privacy Policy:";
                labels[3] = "privacy.brightfield.example";
                labels[4] = "Contact Preferences:";
                labels[5] = "Contact me about Brightfield products, news and events.";

                if(checkboxImage == null) {
                    checkboxImage = loadImage("sel");
                }

                if(!emailName.equals("") && !emailHost.equals("")) {
                    canContinue = true;
                } else {
                    canContinue = false;
                }

                leftLabel = "BACK";

                if(canContinue) {
                    rightLabel = "NEXT";
                }

                break;
            // Focus goes to the password when a screen name already exists.
            case 9:
                selectedItem = 0;

                if(!screenName.equals("")) {
                    selectedItem = 1;
                }

                labels[0] = "( 3 of 3 ) Create a Screen Name and Password.";
                labels[1] = "Screen Name:";
                labels[2] = "Password:\\(case sensitive)";

                if(!screenName.equals("") && !password.equals("")) {
                    canContinue = true;
                } else {
                    canContinue = false;
                }

                leftLabel = "BACK";

                if(canContinue) {
                    rightLabel = "NEXT";
                }

                break;
            case 10:
                labels[0] = "Your Screen Name is already taken.";
                labels[1] = "Please choose from the list below or go back and enter a new one.";

                if(rightArrow == null) {
                    rightArrow = loadImage("rightA");
                }

                leftLabel = "BACK";
                rightLabel = "OK";
                break;
            case 30:
                selectedItem = lastSelected;

                if(menuBackground == null) {
                    menuBackground = loadImage("menuBg");
                }

                itemCount = 6;
                labels[0] = "GAME PLAY";
                labels[1] = "OPTIONS";
                labels[2] = "SIGN IN";
                labels[3] = "STATS";
                labels[4] = "LEGAL";
                labels[5] = "ABOUT";
                labels[6] = "HELP MENU";
                leftLabel = "MENU";
                break;
            // Game help text; each '\\' in these strings separates lines.
            case 31:
                labels[0] = "\\Game Controls\\"+
                            "Left or 4 - move selection left\\"+
                            "Right or 6 - move selection right\\"+
                            "OK or 5 - select\\"+
                            "Up or 2 - move selection up\\"+
                            "Down or 8 - move selection down\\"+
                            "LEFT SOFT KEY - undo\\"+
                            "RIGHT SOFT KEY - pause menu\\|\\"+
                            "THE GAME\\"+
                            "The object of Harvest Mania is to group veggies together and harvest them from the garden. "+
                            "To move a veggie, select it and then select an open space in the garden. A 2 x 2 square grouping of 4 like veggies is removed from the garden. "+
                            "When the count of removed veggies reaches the goal, the season ends and the game will progress to the next season.\\|\\"+
                            "BONUSES\\"+
                            "When you have harvested every veggie type available in a season, flowers will begin to grow in your garden. Each flower is worth 3 veggies.\\|\\"+
                            "Crystals are 'wild' veggies -- they will match any adjacent veggie.\\|\\"+
                            "Sometimes rocks appear in your garden to block the movement of veggies. To remove a rock, form a square or chain next to it.\\|\\"+
                            "Sometimes power-ups appear in your garden. All power-ups will help you clear out your garden. To activate the power-up, surround it with one type of veggie -- "+
                            "place one directly above it, one below, one to the left, and one to the right. There are four types of power-up: Frost, Fertilizer, the Gopher, and the Hoe. "+
                            "Frost stops veggies from growing for 6 moves, Fertilizer harvests all veggies of the type used to activate it, the Gopher harvests 10 random veggies, "+
                            "and the Hoe harvest all veggies in the same row and column as it.\\|\\"+
                            "SCORING\\"+
                            "The value of the veggies increases depending on the length of the chain you harvest. Veggies are worth 10 points (and Flowers are worth 30.) "+
                            "Each veggie in the chain beyond the base 4 increases by 1 the multiplier applied to all veggies harvested in that combo. "+
                            "So, if you harvest a total of 7 veggies you would score 280 points -- 7 veggies x 10 points/each x chain multiplier of 4.)";
                labels[1] = "GAME PLAY HELP";
                // The text is wrapped with textPadding (15); when the result fits in the visible
                // height, it is wrapped again with margin*2 (4), since drawScrollBar then draws no
                // bar beside it.
                helpLines = frameFont.splitLines(labels[0], textPadding);
                helpHeight = frameFont.measureHeight(labels[0], textPadding);

                if(helpHeight < bottomLimit) {
                    helpLines = frameFont.splitLines(labels[0], margin*2);
                    helpHeight = frameFont.measureHeight(labels[0], margin*2);
                }

                leftLabel = "BACK";
                break;
            case 32:
                labels[0] = "DIFFICULTY - Pick from Easy, Normal, or Hard.\\"+
                            "SOUND - Toggle the sound on and off.\\"+
                            "SIGN IN - Press OK to go to the Sign In screen.";
                labels[1] = "OPTIONS HELP";
                helpLines = frameFont.splitLines(labels[0], textPadding);
                helpHeight = frameFont.measureHeight(labels[0], textPadding);

                if(helpHeight < bottomLimit) {
                    helpLines = frameFont.splitLines(labels[0], margin*2);
                    helpHeight = frameFont.measureHeight(labels[0], margin*2);
                }

                leftLabel = "BACK";
                break;

            case 33:
                labels[0] = "You may use an existing Pogo account to sign in. If you don't have a Pogo account you may create a new one for free.\\|\\"+
                            "You only need to sign in once. After that, the game remembers your screen name and password, and automatically signs you in when needed.";
                labels[1] = "SIGN IN HELP";
                helpLines = frameFont.splitLines(labels[0], textPadding);
                helpHeight = frameFont.measureHeight(labels[0], textPadding);

                if(helpHeight < bottomLimit) {
                    helpLines = frameFont.splitLines(labels[0], margin*2);
                    helpHeight = frameFont.measureHeight(labels[0], margin*2);
                }

                leftLabel = "BACK";
                break;

            case 34:
                labels[0] = "Press left/right (or 4/6) to cycle through the different screens.\\|\\"+
                            "Daily and Weekly High Scores remain disabled until you sign in. You can sign in or create a new Pogo account from the options menu.\\|\\"+
                            "After you sign in the UPDATE button appears. Press OK (or 5) to update the high scores and upload any tokens you have stored on your phone.";
                labels[1] = "STATS HELP";
                helpLines = frameFont.splitLines(labels[0], textPadding);
                helpHeight = frameFont.measureHeight(labels[0], textPadding);

                if(helpHeight < bottomLimit) {
                    helpLines = frameFont.splitLines(labels[0], margin*2);
                    helpHeight = frameFont.measureHeight(labels[0], margin*2);
                }

                leftLabel = "BACK";
                break;

            case 35:
                labels[0] = "Your game awards tokens. Tokens have no monetary value. "+
                            "Win tokens at the same rate on www.pogo.com. "+
                            "Login to Pogo to upload tokens, stats and get high scores. "+
                            "Wireless carrier fees and usage allowance may apply. "+
                            "Exchange tokens to enter sweepstakes at pogo.com. No Purchase Necessary to Win. "+
                            "Sweepstakes rules apply: pogo.com/rules . "+
                            "Use of pogo.com subject to terms.brightfield.example and privacy.brightfield.example.";
                labels[1] = "LEGAL HELP";
                helpLines = frameFont.splitLines(labels[0], textPadding);
                helpHeight = frameFont.measureHeight(labels[0], textPadding);

                if(helpHeight < bottomLimit) {
                    helpLines = frameFont.splitLines(labels[0], margin*2);
                    helpHeight = frameFont.measureHeight(labels[0], margin*2);
                }

                leftLabel = "BACK";
                break;

            // About page: with the hidden text unlocked but not yet fetched, it shows the
            // connecting screen and requests the text, returning before screen is set; otherwise
            // it loads the animation images once and fills the nine credit lines.
            case 36:
                if(easterEggOn) {
                    keyBuffer = "";

                    if(helpText.equals("")) {
                        returnScreen = 36;
                        changeScreen(96);
                        this.requestHelpText();
                        return;
                    }
                } else {
                    if(pieImages == null) {
                        eggImages = new Image[4];
                        pieImages = new Image[9];

                        for(int idx = 0; idx < 9; idx++) {
                            pieImages[idx] = loadImage("p"+idx);
                        }

                        for(int idx = 0; idx < 4; idx++) {
                            eggImages[idx] = loadImage("e"+idx);
                        }
                    }

                    labels[0] = "Developed by Quillstone Studio";
                    labels[1] = "for Brightfield Games.";
                    labels[2] = "(c) 2005 Brightfield Games Inc.";
                    labels[3] = "All Rights Reserved";

                    labels[4] = "";

                    labels[5] = "Support:";
                    labels[6] = "http://help.pogo.com";

                    labels[7] = "Version: "+midlet.getAppProperty("MIDlet-Version");
                    labels[8] = "Game code: "+gameCode;
                }

                leftLabel = "BACK";
                break;

            // Main menu: clears the form fields, starts the ticker just past the right edge, lets
            // the game load its menu images, applies option 1 as the sound mode and starts
            // playback with musicPlayer.play(9).
            case 50:
                resetFields();
                slideOffset = 0;
                scrollX = screenWidth;

                if(menuBackground == null) {
                    menuBackground = loadImage("menuBg");
                }

                boardGame.loadImages(true);
                labels[0] = "PLAY NOW";
                labels[1] = "STATS";
                labels[2] = "OPTIONS";
                labels[3] = "HELP";
                labels[4] = "EXIT";

                // Widest of the five labels, so they share one centred column.
                maxLabelWidth = 0;

                for(int idx = 0; idx < 5; idx++) {
                    if(measureText(labels[idx]) > maxLabelWidth) {
                        maxLabelWidth = measureText(labels[idx]);
                    }
                }
                BoardGame.soundMode = getOptionChoices()[1];
                musicPlayer.play(9);
                break;
            // Game screen: the pause-menu labels and cursor are restored, and a new garden is
            // started unless a game is still paused.
            case 51:
                selectedItem = lastSelected;
                boardGame.loadImages(false);
                returnScreen = 51;

                maxLabelWidth = 0;
                labels[0] = "RESUME";
                labels[1] = "NEW GAME";
                labels[2] = "OPTIONS";
                labels[3] = "MAIN MENU";
                labels[4] = "HELP";

                for(int idx = 0; idx < 5; idx++) {
                    if(measureText(labels[idx]) > maxLabelWidth) {
                        maxLabelWidth = measureText(labels[idx]);
                    }
                }

                if(resumable == 0) {
                    boardGame.startGarden();
                    selectedItem = 0;
                }
                break;

            // Stats page: after the title come the game's score lines, then phone tokens, account
            // tokens, update time and UPDATE. itemCount hides the last lines when signed out: with
            // two score lines it is 4 and labels 1 to 3 are drawn.
            case 52:
                labels[0] = "My Stats";
                int scoreLines = 0;

                if(boardGame.getScoreLines() != null) {
                    scoreLines = boardGame.getScoreLines().length;

                    for(int idx2 = 0; idx2 < scoreLines; idx2++) {
                        labels[idx2+1] = boardGame.getScoreLines()[idx2];
                    }
                }

                labels[1+scoreLines] = "Tokens on Phone: "+tokenCounts[0];
                labels[2+scoreLines] = "Tokens in Account: "+this.accountTokens;
                labels[3+scoreLines] = "As of  "+this.lastUpdated;
                labels[4+scoreLines] = "UPDATE";

                if(loggedIn) {
                    itemCount = (byte)(4+scoreLines);
                } else {
                    itemCount = (byte)(2+scoreLines);
                }

                leftLabel = "MENU";
                rightLabel = "HELP";

                if(menuBackground == null) {
                    menuBackground = loadImage("menuBg");
                }

                if(leftArrow == null) {
                    leftArrow = loadImage("leftA");
                    rightArrow = loadImage("rightA");
                }
                break;
            case 53:
            case 54:
                if(screenId == 53) {
                    labels[0] = "Daily High Scores";
                } else {
                    labels[0] = "Weekly High Scores";
                }

                if(!loggedIn) {
                    labels[1] = "You must sign in to use this feature.";
                } else {
                    labels[1] = "As of "+this.lastUpdated;
                    labels[2] = "Rank";
                    labels[3] = "Name";
                    labels[4] = "Score";
                    labels[5] = "UPDATE";

                    if(menuBackground == null) {
                        menuBackground = loadImage("menuBg");
                    }

                    if(leftArrow == null) {
                        leftArrow = loadImage("leftA");
                        rightArrow = loadImage("rightA");
                    }
                }

                leftLabel = "MENU";
                break;

            // Options: loggedIn is recomputed from accountName, and the sign row's caption follows
            // it.
            case 55:
                if(accountName.equals("")) {
                    loggedIn = false;
                } else {
                    loggedIn = true;
                }

                if(menuBackground == null) {
                    menuBackground = loadImage("menuBg");
                }

                if(leftArrow == null) {
                    leftArrow = loadImage("leftA");
                    rightArrow = loadImage("rightA");
                }

                maxLabelWidth = 0;

                for(int idx2 = 0; idx2 < optionNames.length; idx2++) {
                    if(maxLabelWidth < measureText(optionNames[idx2])) {
                        maxLabelWidth = measureText(optionNames[idx2]);
                    }
                }

                labels[0] = "OPTIONS MENU";

                if(loggedIn) {
                    labels[1] = "SIGN OUT";
                } else {
                    labels[1] = "SIGN IN";
                }

                if(resumable > 0) {
                    leftLabel = "BACK";
                } else {
                    leftLabel = "MENU";
                }

                rightLabel = "HELP";
                break;

            // Prize flow: loads the prize images once, sets the decoration rectangles, banks the
            // game's scores and starts the prize exchange; that switches to the connecting screen,
            // so 56 is never stored in screen.
            case 56:
                frameCounter = 0;
                selectedItem = -1;

                if(jpsImages == null) {
                    jpsImages = new Image[10];

                    for(int idx = 0; idx < jpsImages.length; idx++) {
                        jpsImages[idx] = loadImage("JPS"+idx);
                    }
                }

                clipRects = new int[] { 34, 72, 17, 16, 127, 72, 17, 16, 25, 84, 12, 12, 140,
                                             84, 12, 12, 19, 71, 9, 9, 151, 71, 9, 9 };
                addTokens(boardGame.takeScores());
                this.signInForPrizeDrawing();
                return;

            // The pause-menu labels are filled here because run later goes from 57 to 51 directly,
            // without changeScreen.
            case 57:
                labels[0] = "RESUME";
                labels[1] = "NEW GAME";
                labels[2] = "OPTIONS";
                labels[3] = "MAIN MENU";
                labels[4] = "HELP";
                break;
            // YES is preselected, except when signing out would discard tokens held on the phone;
            // then NO is, and labels[4] shows the count.
            case 93:
            case 98:
                selectedItem = 1;

                if(screenId == 98) {
                    if(tokenCounts[0] > 0) {
                        selectedItem = 0;
                    }
                }

                labels[0] = "Are you sure";

                if(screenId == 93) {
                    labels[1] = "you want to quit?";
                } else {
                    labels[1] = "you want to sign out?";
                }

                if(tokenCounts[0] > 0 && screenId == 98) {
                    labels[4] = "Tokens on Phone: "+tokenCounts[0];
                } else {
                    labels[4] = "";
                }

                if(leftArrow == null) {
                    leftArrow = loadImage("leftA");
                    rightArrow = loadImage("rightA");
                }

                break;
            case 95:
                leftLabel = "BACK";
                break;
            // Connecting screen: exchangeDone is cleared so run waits for the new exchange.
            case 96:
                exchangeDone = false;
                leftLabel = "CANCEL";
                break;
            default:
                break;
            }

            screen = screenId;
        } catch(Exception e) {

        }
    }

    /**
     * Timer loop on its own thread: each tick advances the current screen's animation or state,
     * toggles the blink and repaints, then sleeps tickDelay milliseconds, until stopped is set.
     */
    public final void run()
    {
        while(!stopped) {
            try {
                switch (screen) {
                case 0:
                    // Splash: each logo shows for 32 ticks; when the first one ends, the bars
                    // reset to 10 and the second logo starts, and after the second the app moves
                    // on unless a key already did.
                    if(splashShowing) {
                        if(splashTimer > 0) {
                            --splashTimer;
                        }

                        if(frameCounter > 30) {
                            frameCounter = 0;
                            splashTimer = 10;
                            splashShowing = false;
                        } else {
                            ++frameCounter;
                        }
                    } else {
                        if(splashTimer > 0) {
                            --splashTimer;
                        }

                        if(frameCounter > 30 && !introShown) {
                            changeScreen(1);
                        } else {
                            ++frameCounter;
                        }
                    }

                    break;
                case 1:
                    // Screen 1 is a routing step: signed in goes to the main menu, otherwise to
                    // the intro.
                    if(this.logoImages != null) {
                        this.logoImages = null;
                    }

                    if(accountName.equals("")) {
                        loggedIn = false;
                    } else {
                        loggedIn = true;
                    }

                    if(loggedIn) {
                        changeScreen(50);
                    } else {
                        changeScreen(2);
                    }

                    break;
                case 4:
                    // On the 12th tick after typing, the password is masked.
                    if(inputTimer > 10 && !password.equals("")) {
                        passwordShown = false;
                    } else {
                        ++inputTimer;
                    }

                    break;
                case 9:
                    if(inputTimer > 10 && !password.equals("")) {
                        passwordShown = false;
                    } else {
                        ++inputTimer;
                    }

                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    // Help pages scroll and repaint at once with serviceRepaints; the shared
                    // repaint below skips them.
                    updateScroll();
                    repaint();
                    serviceRepaints();
                    break;
                case 36:
                    // animStage rises every two ticks: animCounter 36 gives stage 19, when the
                    // credits appear.
                    ++animCounter;
                    animStage = (animCounter/2)+1;
                    updateScroll();
                    repaint();
                    break;
                case 50:
                    // The slide offset moves 2 pixels per tick back to 0: from -10 it reaches 0
                    // after five ticks.
                    if(this.slidingDown) {
                        if(slideOffset >= 0) {
                            this.slidingDown = false;
                            slideOffset = 0;
                        } else {
                            slideOffset += 2;
                        }
                    }

                    if(slidingUp) {
                        if(slideOffset <= 0) {
                            this.slidingUp = false;
                            slideOffset = 0;
                        } else {
                            slideOffset -= 2;
                        }
                    }

                    // The ticker wraps to the right edge once it has moved its full width off the
                    // left.
                    if(statusText != null) {
                        if(scrollX < -measureStringWidth(statusText)) {
                            scrollX = screenWidth;
                        } else {
                            --scrollX;
                        }
                    }

                    boardGame.advanceAnimation();
                    break;
                case 51:
                    // Each tick the game may ask for a prize drawing (1) or a token deposit (2),
                    // and reports whether it is paused.
                    pendingAction = boardGame.pollAction();

                    if(pendingAction == 1) {
                        changeScreen(56);
                    } else if(pendingAction == 2) {
                        this.sendTokenDeposit();
                    }

                    resumable = boardGame.updateState();
                    break;
                case 57:
                    // Prize animation: the step advances every 12 ticks; after step 6 the game
                    // resumes and screen is set to 51 directly, keeping the labels that case 57
                    // filled.
                    if(frameCounter > 10) {
                        ++selectedItem;

                        if(selectedItem > 6) {
                            boardGame.resume();
                            screen = 51;
                            selectedItem = 0;
                        }

                        frameCounter = 0;
                    } else {
                        ++frameCounter;
                    }

                    break;
                case 96:
                    // Dots cycle: with 'connecting....' (14 characters) the count runs 11 to 14,
                    // showing one to four dots.
                    ++textPosition;

                    if(textPosition > connectingText.length()) {
                        textPosition = (byte)(connectingText.length()-3);
                    }

                    // When the exchange is over, resolveScreen picks the next screen; until then
                    // checkConnection watches for failures.
                    if(exchangeDone) {
                        changeScreen(resolveScreen(returnScreen));
                    } else {
                        checkConnection();
                    }

                    break;
                default:
                    break;
                }

                // The blink toggles every fourth tick, about every 200 ms at the 50 ms default.
                if(blinkCounter > 2) {
                    blinkOn = !blinkOn;
                    blinkCounter = 0;
                } else {
                    ++blinkCounter;
                }

                // Help and about pages repaint themselves above.
                if(screen < 31 || screen > 36) {
                    repaint();
                }

                Thread.sleep(tickDelay);
            } catch(Exception e) {
                // A failed tick still sleeps, so the loop does not spin.
                try {
                    Thread.sleep(tickDelay);
                } catch(Exception e2) {
                }
            }
        }
    }

    /**
     * Banks a finished game's results: scores[0] adds to the tokens on the phone, scores[1]
     * replaces the best score if higher, and scores[2] adds to the running total.
     */
    private void addTokens(int[] scores)
    {
        tokenCounts[0] += scores[0];
        int bestScoreDay = dateStamps[0];
        // Day number since the epoch: milliseconds / 1000 / 3600 / 24.
        long now = System.currentTimeMillis()/1000L/3600L/24L;

        // the stored best score expires after a week
        if(now-bestScoreDay > 7L) {
            // With the best score set on day 100, day 108 gives 8 > 7 and clears it, so any new
            // score then replaces it.
            dateStamps[0] = 0;
            tokenCounts[1] = 0;
        }

        // A new best also records when it happened, which sendStats sends along with it.
        if(tokenCounts[1] < scores[1]) {
            tokenCounts[1] = scores[1];
            dateStamps[0] = (int)now;
            dateStamps[1] = DataUtil.getMonth();
            dateStamps[2] = DataUtil.getDay();
            dateStamps[3] = DataUtil.getYear();
            dateStamps[4] = DataUtil.getHour();
            dateStamps[5] = DataUtil.getMinute();
        }

        tokenCounts[2] += scores[2];
    }

    /**
     * Loads /name.png from the application's resources; returns null if it cannot be loaded, and
     * drawing a null image later ends that frame through paint's catch.
     */
    private static Image loadImage(String resourceName)
    {
        Image image = null;

        try {
            image = Image.createImage("/"+resourceName+".png");
        } catch(Exception e) {
        }

        return image;
    }

    /**
     * Width in the system font; null counts as 0.
     */
    private int measureStringWidth(String string)
    {
        int stringWidth = 0;

        try {
            if(string == null) {
                stringWidth = 0;
            } else {
                stringWidth = font.stringWidth(string);
            }
        } catch(Exception e2) {
        }

        return stringWidth;
    }

    /**
     * Handles OK from a TextBox: stores the text in the field that had focus on screen 4, 7, 8 or
     * 9 and re-enters the screen, then shows the canvas again for any command.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand) {
            if(screen == 4) {
                if(selectedItem == 0) {
                    screenName = textBox.getString();
                } else if(selectedItem == 1) {
                    // A newly typed password is shown in clear until inputTimer passes 10.
                    passwordShown = true;
                    inputTimer = 0;
                    password = textBox.getString();
                }
            } else if(screen == 7) {
                if(selectedItem == 0) {
                    if(textBox.getString().equals("")) {
                        birthMonth = -1;
                    } else {
                        // The month is kept within 1..12: 0 becomes 1 and 99 becomes 12.
                        birthMonth = Byte.parseByte(textBox.getString());

                        if(birthMonth > 12) {
                            birthMonth = 12;
                        } else if(birthMonth == 0) {
                            birthMonth = 1;
                        }
                    }
                } else if(selectedItem == 1) {
                    if(textBox.getString().equals("")) {
                        birthDay = -1;
                    } else {
                        // The day is kept within 1..31 the same way; it is not checked against the
                        // month.
                        birthDay = Byte.parseByte(textBox.getString());

                        if(birthDay > 31) {
                            birthDay = 31;
                        } else if(birthDay == 0) {
                            birthDay = 1;
                        }
                    }
                } else if(selectedItem == 2) {
                    if(textBox.getString().equals("")) {
                        birthYear = -1;
                    } else {
                        birthYear = Short.parseShort(textBox.getString());
                    }
                }
            } else if(screen == 8) {
                if(selectedItem == 0) {
                    emailName = textBox.getString();
                } else if(selectedItem == 1) {
                    emailHost = textBox.getString();
                }
            } else if(screen == 9) {
                if(selectedItem == 0) {
                    screenName = textBox.getString();
                } else if(selectedItem == 1) {
                    passwordShown = true;
                    inputTimer = 0;
                    password = textBox.getString();
                }
            }

            // Re-entering the screen recomputes the focused field and whether NEXT is offered.
            changeScreen(screen);
        }

        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Reads record 1 of the 'pogo' store into the account, ticker, rank tables, option choices,
     * token counts and best-score date, first writing a record of defaults if the store is empty.
     * The read order must match saveRecords field for field.
     */
    private void loadRecords()
    {
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        DataOutputStream outData = new DataOutputStream(outBuffer);
        RecordStore mainStore = null;
        ByteArrayInputStream inBuffer = null;
        DataInputStream inData = null;
        int idx = 0;

        try {
            // Option spec from the game: [0] the option count n, [1..n] values per option,
            // [n+1..2n] names, then every value in order.
            String[] optionSpec = boardGame.getMenuLabels();
            mainStore = RecordStore.openRecordStore("pogo", true);

            // first run: write an empty default record
            if(mainStore.getNumRecords() == 0) {
                try {
                    outData.writeUTF("");
                    outData.writeUTF("Use Tokens on Pogo.com-enter drawings & compare high scores");

                    // Two tables of slotCount rows, each a rank, a name and a value.
                    for(idx = 0; idx < slotCount*2; idx++) {
                        outData.writeInt(0);
                        outData.writeUTF("");
                        outData.writeInt(0);
                    }

                    if(optionSpec != null) {
                        // One zero byte per option as its default choice.
                        outData.write(new byte[Integer.parseInt(optionSpec[0])]);
                    }

                    outData.writeInt(0);

                    for(idx = 0; idx < 3; idx++) {
                        outData.writeInt(0);
                    }

                    for(idx = 0; idx < 6; idx++) {
                        outData.writeInt(0);
                    }

                    outData.writeUTF("");
                    mainStore.addRecord(outBuffer.toByteArray(), 0, outBuffer.toByteArray().length);
                } catch(Exception e) {
                }
            }

            // A read error stops the load where it failed, leaving the remaining fields at their
            // initial values.
            try {
                rankPositions = new int[slotCount*2];
                rankNames = new String[slotCount*2];
                rankValues = new int[slotCount*2];
                inBuffer = new ByteArrayInputStream(mainStore.getRecord(1));
                inData = new DataInputStream(inBuffer);
                accountName = inData.readUTF();
                statusText = inData.readUTF();

                for(idx = 0; idx < slotCount*2; idx++) {
                    rankPositions[idx] = inData.readInt();
                    rankNames[idx] = inData.readUTF();
                    rankValues[idx] = inData.readInt();
                }

                // For example, with spec {"2","3","2","DIFF","SOUND","a","b","c","on","off"} n is
                // 2, the counts are 3 and 2, the names follow, and 10-1-4 = 5 values remain.
                if(optionSpec != null) {
                    int length = Integer.parseInt(optionSpec[0]);
                    optionNames = new String[length];
                    optionCounts = new byte[length];
                    optionChoices = new byte[length];

                    for(idx = 0; idx < length; idx++) {
                        optionCounts[idx] = Byte.parseByte(optionSpec[idx+1]);
                        optionNames[idx] = optionSpec[idx+length+1];
                        optionChoices[idx] = inData.readByte();
                    }

                    int values = optionSpec.length-1-(length*2);
                    optionValues = new String[values];

                    for(idx = 0; idx < values; idx++) {
                        optionValues[idx] = optionSpec[idx+1+(length*2)];
                    }
                } else {
                    optionNames = new String[0];
                    optionCounts = new byte[0];
                    optionChoices = new byte[0];
                }

                accountTokens = inData.readInt();

                for(idx = 0; idx < 3; idx++) {
                    tokenCounts[idx] = inData.readInt();
                }

                for(idx = 0; idx < 6; idx++) {
                    dateStamps[idx] = inData.readInt();
                }

                lastUpdated = inData.readUTF();
            } catch(Exception e2) {
            }

            // The store is closed on every path; the extra close attempts that follow fail
            // silently.
            mainStore.closeRecordStore();
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Writes the same fields in the same order as loadRecords over record 1; the store must
     * already exist, as it is opened without create.
     */
    private void saveRecords()
    {
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        DataOutputStream outData = new DataOutputStream(outBuffer);
        RecordStore mainStore = null;
        int idx = 0;

        try {
            mainStore = RecordStore.openRecordStore("pogo", false);
            outData.writeUTF(accountName);
            outData.writeUTF(statusText);

            for(idx = 0; idx < slotCount*2; idx++) {
                outData.writeInt(rankPositions[idx]);
                outData.writeUTF(rankNames[idx]);
                outData.writeInt(rankValues[idx]);
            }

            // One byte per option, matching the n bytes loadRecords reads.
            if(optionChoices.length > 0) {
                outData.write(optionChoices);
            }

            outData.writeInt(accountTokens);

            for(idx = 0; idx < 3; idx++) {
                outData.writeInt(tokenCounts[idx]);
            }

            for(idx = 0; idx < 6; idx++) {
                outData.writeInt(dateStamps[idx]);
            }

            outData.writeUTF(lastUpdated);
            mainStore.setRecord(1, outBuffer.toByteArray(), 0, outBuffer.toByteArray().length);
            mainStore.closeRecordStore();
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Number of records in the 'pogo' store, creating the store if absent; 0 on error.
     */
    public static int getRecordCount()
    {
        RecordStore mainStore = null;
        int count = 0;

        try {
            mainStore = RecordStore.openRecordStore("pogo", true);
            count = mainStore.getNumRecords();
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }

        return count;
    }

    /**
     * Adds a record to the store, creating the store if needed; errors are ignored.
     */
    public static void appendRecord(byte[] record, int offset, int length)
    {
        RecordStore mainStore = null;

        try {
            mainStore = RecordStore.openRecordStore("pogo", true);
            mainStore.addRecord(record, offset, length);
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Overwrites record index; the store must already exist.
     */
    public static void replaceRecord(int index, byte[] record, int offset, int length)
    {
        RecordStore mainStore = null;

        try {
            mainStore = RecordStore.openRecordStore("pogo", false);
            mainStore.setRecord(index, record, offset, length);
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }

    /**
     * Returns the bytes of record index, or null on error. Index 1, the settings record, is never
     * returned; only loadRecords reads it.
     */
    public static byte[] readRecord(int index)
    {
        if(index == 1) {
            return null;
        }

        RecordStore mainStore = null;
        byte[] record = null;

        try {
            mainStore = RecordStore.openRecordStore("pogo", true);
            record = mainStore.getRecord(index);
        } catch(Exception e) {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e2) {
            }
        } finally {
            try {
                mainStore.closeRecordStore();
            } catch(Exception e) {
            }
        }

        return record;
    }

    /**
     * The shared array, not a copy, so the game sees changes at once; changeScreen(50) takes index
     * 1 as the sound mode.
     */
    public static byte[] getOptionChoices()
    {
        return optionChoices;
    }

    protected final void showNotify()
    {
    }

    /**
     * Pauses the game when the canvas is hidden during play.
     */
    protected final void hideNotify()
    {
        if(screen == 51) {
            boardGame.pause();
        }
    }

    /**
     * Saves, resets the game, ends the loop and tells the platform the midlet is finished.
     */
    protected final void quit()
    {
        saveRecords();
        boardGame.reset();
        stopped = true;
        midlet.notifyDestroyed();
    }

    /**
     * Queues a full update: a login when no urlSuffix exists yet, the balance, the best score if
     * any, daily then weekly high scores, then news, which flushes the batch. Daily goes first
     * because the first high-score answer fills the daily table.
     */
    private void signIn()
    {
        silentSync = false;

        if(SyncThread.urlSuffix.equals("")) {
            sendLogin(accountName, screenName, password);
        }

        sendTokens();

        if(tokenCounts[1] != 0) {
            this.sendStats();
        }

        this.requestHighScores(1);
        this.requestHighScores(2);
        this.requestNews();
    }

    /**
     * The same batch as signIn plus the prize request and the rank total, shown on the connecting
     * screen with the game as the screen to return to.
     */
    private void signInForPrizeDrawing()
    {
        prizeTokens = 0;
        silentSync = false;
        changeScreen(96);
        returnScreen = 51;

        if(SyncThread.urlSuffix.equals("")) {
            sendLogin(accountName, screenName, password);
        }

        sendTokens();
        requestPrizeDrawing();

        if(tokenCounts[1] != 0) {
            this.sendStats();
        }

        sendRank();
        this.requestHighScores(1);
        this.requestHighScores(2);
        this.requestNews();
    }

    /**
     * Follow-up after account creation: a login with the new credentials, then the balance, which
     * flushes because silentSync is set.
     */
    private void loginAndSync()
    {
        sendLogin(accountName, screenName, password);
        silentSync = true;
        sendTokens();
    }

    /**
     * Queues the phone token balance; the connection is opened here when the login was skipped,
     * since otherwise sendLogin has already opened it.
     */
    private void sendTokens()
    {
        if(!SyncThread.urlSuffix.equals("")) {
            openConnection(true);
        }

        sendBalance(tokenCounts[0]);
    }

    /**
     * Called each tick on the connecting screen: while connecting, status 1 marks a timeout; once
     * no longer connecting, statuses 1 to 6 all end the exchange with the generic error, and any
     * other status leaves it running.
     */
    private void checkConnection()
    {
        try {
            if(!timedOut && !connectFailed && this.connection != null) {
                if(this.connection.isEnabled() && this.connection.isConnecting()) {
                    byte status = this.connection.getStatus();

                    if(status == 1) {
                        timedOut = true;
                    }
                }
            }

            if(this.connection != null) {
                if(this.connection.isEnabled() && !this.connection.isConnecting()) {
                    byte lastStatus = this.connection.getStatus();

                    if(lastStatus != 1 && lastStatus != 5 && lastStatus != 6) {
                        if(lastStatus == 4 || lastStatus == 3) {
                            this.errorMessage = "System error has occurred. Retry again later. If problem persists, contact customer support";
                            connectFailed = true;
                            closeConnection();
                            exchangeDone = true;
                        } else if(lastStatus == 2) {
                            this.errorMessage = "System error has occurred. Retry again later. If problem persists, contact customer support";
                            connectFailed = true;
                            closeConnection();
                            exchangeDone = true;
                        }
                    } else {
                        this.errorMessage = "System error has occurred. Retry again later. If problem persists, contact customer support";
                        connectFailed = true;
                        closeConnection();
                        exchangeDone = true;
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Parses one reply: a status short, then the body for requestCode. Returns the bytes consumed,
     * or -1 when the status carried an error message; after a full parse it sets packetHandled and
     * disables the connection.
     */
    protected final int handleResponse(DataPacket inPacket)
    {
        int bytesRead = 0;

        try {
            if(inPacket != null) {
                short status = inPacket.readShort();
                bytesRead += 2;

                // Request 61 skips this mapping, so its status never changes errorMessage.
                if(requestCode != 61) {
                    if(status == 0) {
                        this.errorCode = 0;
                        this.errorMessage = "";
                    } else if(status == 20) {
                        loginRequired = true;
                    } else if(status == 21) {
                        this.errorMessage = "The required parameters for this call are missing or invalid";
                    } else if(status == 99) {
                        this.errorMessage = "System error has occurred. Retry again later. If problem persists, contact customer support";
                    } else if(status == 100) {
                        this.errorMessage = "There was a problem authenticating the user";
                    } else if(status == 101) {
                        this.errorMessage = "The user was not found";
                    } else if(status == 102) {
                        this.errorMessage = "The account is currently disabled";
                    } else if(status == 103) {
                        this.errorMessage = "The account is currently banned";
                    } else if(status == 121) {
                        this.errorMessage = "The user failed to auth due to too many failed passwords";
                    } else if(status == 122) {
                        this.errorMessage = "The password the user specified is incorrect";
                    } else if(status == 140) {
                        this.errorMessage = "The user has exceeded the recover password quota";
                    } else if(status == 141) {
                        this.errorMessage = "The user exceeded the recover account quota";
                    } else if(status == 142) {
                        this.errorMessage = "The user's email address is not usable";
                    } else if(status == 143) {
                        this.errorMessage = "The user does not have a password to recover";
                    } else if(status == 160) {
                        this.errorCode = 160;
                        this.errorMessage = "That account name is already taken";
                    } else if(status == 161) {
                        this.errorMessage = "Your email has been blocked from creating accounts";
                    } else if(status == 162) {
                        this.errorMessage = "The password was not changed";
                    } else if(status == 163) {
                        this.errorMessage = "You have reached the maximum allowed personas";
                    } else if(status == 164) {
                        this.errorMessage = "This account is disabled by customer service";
                    } else if(status == 501) {
                        this.errorMessage = "Screen name is missing";
                    } else if(status == 502) {
                        this.errorMessage = "Screen name contains profanity or disallowed text";
                    } else if(status == 503) {
                        this.errorMessage = "Screen name provided is invalid";
                    } else if(status == 504) {
                        this.errorMessage = "Password is missing";
                    } else if(status == 505) {
                        this.errorMessage = "Password provided is invalid";
                    } else if(status == 506) {
                        this.errorMessage = "Email address is missing";
                    } else if(status == 507) {
                        this.errorMessage = "Email address is invalid";
                    } else if(status == 508) {
                        this.errorMessage = "Birth date provided is invalid";
                    } else if(status == 509) {
                        this.errorMessage = "Email address is missing";
                    } else if(status == 510) {
                        this.errorMessage = "Email address is invalid";
                    } else if(status == 511) {
                        this.errorMessage = "Country code is missing";
                    } else if(status == 512) {
                        this.errorMessage = "Country code provided is invalid";
                    } else if(status == 4005) {
                        this.errorMessage = "The ranking stat you're attempting to use is not found";
                    } else if(status == 4006) {
                        this.errorMessage = "Invalid TopN Range";
                    } else if(status == 11002) {
                        this.errorMessage = "Attempt to deposit too soon after previous deposit";
                    } else if(status == 11003) {
                        this.errorMessage = "token amount exceeds maximum allowed";
                    } else if(status == 11004) {
                        this.errorMessage = "bad confirmation code";
                    }

                    // Statuses 0, 20 and 160 go on to the body. Others return -1 when errorMessage
                    // is non-empty; an unlisted status keeps whatever message was already there.
                    if(status != 0 && status != 20 && status != 160) {
                        if(!this.errorMessage.equals("")) {
                            return -1;
                        }
                    }
                }

                switch (requestCode) {
                // Login reply: the account name. bytesRead counts the status plus the string.
                case 1:
                    if(status == 0) {
                        String name = inPacket.readString();
                        bytesRead = 2+inPacket.getStringSize();
                        accountName = name;
                    }
                    break;
                case 2:
                    if(status == 0) {
                        String name = inPacket.readString();
                        bytesRead = 2+inPacket.getStringSize();
                        accountName = name;
                    } else if(status == 160) {
                        // Name taken: a count byte, then that many suggested names for the choice
                        // list.
                        byte choiceCount = inPacket.readByte();
                        ++bytesRead;
                        nameChoices = new String[choiceCount];

                        for(int idx = 0; idx < choiceCount; idx++) {
                            nameChoices[idx] = inPacket.readString();
                        }
                    }

                    break;
                // Balance reply: account balance, amount deposited and a partial flag. A full
                // deposit clears the phone tokens; a partial one subtracts what was taken, so 50
                // on the phone with 30 deposited leaves 20.
                case 22:
                    if(status == 0) {
                        int balance = inPacket.readInt();
                        bytesRead += 4;
                        int deposited = inPacket.readInt();
                        accountTokens = balance;
                        bytesRead += 4;
                        byte partial = inPacket.readByte();
                        ++bytesRead;

                        if(tokenCounts[0] != 0) {
                            if(partial == 0) {
                                tokenCounts[0] = 0;
                            } else {
                                tokenCounts[0] -= deposited;
                            }
                        }

                        // Clearing silentSync ends the account-creation chain, so resolveScreen
                        // shows the signed-in page on its next pass.
                        if(silentSync) {
                            silentSync = false;
                        }
                    }
                    break;
                // Prize reply: a skipped string, the prize text (non-empty means won, which jumps
                // to step 4), the number for the reels, the new balance and the email address for
                // the message.
                case 23:
                    if(status == 0) {
                        inPacket.readString();
                        bytesRead = 2+inPacket.getStringSize();
                        prizeText = inPacket.readString();
                        bytesRead += inPacket.getStringSize();
                        hasPrize = false;

                        if(!prizeText.equals("")) {
                            hasPrize = true;
                            selectedItem = 4;
                        }

                        prizeTokens = inPacket.readInt();
                        bytesRead += 4;
                        accountTokens = inPacket.readInt();
                        bytesRead += 4;
                        prizeMessage =
                                "An email has been sent to "+inPacket.readString()+" with instructions for claiming your prize. If this address is invalid please login to Pogo.com to claim your prize.";
                        bytesRead += inPacket.getStringSize();
                    }
                    break;
                // Rank reply: the running total is cleared since it was accepted, and the returned
                // text is split into pages.
                case 25:
                    if(status == 0) {
                        tokenCounts[2] = 0;
                        String rankText = inPacket.readString();
                        bytesRead = 2+inPacket.getStringSize();

                        // pages are separated by '~', lines within a page by '#'
                        if(!rankText.equals("")) {
                            // Trace for 'a#b~c': '#' ends line a (page length 2), '~' ends line b
                            // and page 1 with size 2, and the last character closes line c as page
                            // 2 with size 1; the count becomes 2 and each page holds up to 2
                            // lines.
                            rankPageCount = 1;
                            int mark = 0;
                            int maxCount = 0;
                            int length = 1;
                            Vector lines = new Vector();
                            Vector pageSizes = new Vector();
                            int textLength = rankText.length();

                            for(int idx2 = 0; idx2 < textLength; idx2++) {
                                if(rankText.substring(idx2, idx2+1).equals("#")) {
                                    lines.addElement(rankText.substring(mark, idx2));
                                    mark = idx2+1;
                                    ++length;
                                } else if(rankText.substring(idx2, idx2+1).equals("~")) {
                                    ++rankPageCount;
                                    lines.addElement(rankText.substring(mark, idx2));
                                    pageSizes.addElement(""+length);

                                    if(maxCount < length) {
                                        maxCount = length;
                                    }

                                    length = 1;
                                    mark = idx2+1;
                                } else if(idx2 == (textLength-1)) {
                                    lines.addElement(rankText.substring(mark, textLength));

                                    if(maxCount < length) {
                                        maxCount = length;
                                    }

                                    pageSizes.addElement(""+length);
                                }
                            }

                            rankPages = new String[rankPageCount][maxCount];
                            int count = 0;

                            for(int idx2 = 0; idx2 < this.rankPageCount; idx2++) {
                                for(int idx3 = 0; idx3 < Integer.parseInt(""+
                                                                          pageSizes.elementAt(idx2)); idx3++) {
                                    rankPages[idx2][idx3] = (String)lines.elementAt(count);
                                    ++count;
                                }
                            }
                        } else {
                            rankPages = null;
                        }

                        // This leaves the count one below the number of pages.
                        --rankPageCount;
                    }
                    break;
                case 41:
                    if(status == 0) {
                        ++recordPhase;

                        // the first answer fills the daily table, the second the weekly one
                        if(recordPhase == 1) {
                            // Skips one byte, reads the row count and clears the four daily rows,
                            // then reads a rank, name, value and an ignored string per row.
                            inPacket.readByte();
                            ++bytesRead;
                            byte rowCount = inPacket.readByte();
                            ++bytesRead;

                            for(int idx2 = 0; idx2 < 4; idx2++) {
                                rankPositions[idx2] = 0;
                                rankNames[idx2] = "";
                                rankValues[idx2] = 0;
                            }

                            for(int idx2 = 0; idx2 < rowCount; idx2++) {
                                rankPositions[idx2] = inPacket.readInt();
                                bytesRead += 4;
                                rankNames[idx2] = inPacket.readString();
                                bytesRead += inPacket.getStringSize();
                                rankValues[idx2] = inPacket.readInt();
                                bytesRead += 4;
                                inPacket.readString();
                                bytesRead += inPacket.getStringSize();
                            }
                        } else if(recordPhase == 2) {
                            inPacket.readByte();
                            ++bytesRead;
                            byte rowCount = inPacket.readByte();
                            ++bytesRead;

                            for(int idx2 = 0; idx2 < 4; idx2++) {
                                rankPositions[idx2+slotCount] = 0;
                                rankNames[idx2+slotCount] = "";
                                rankValues[idx2+slotCount] = 0;
                            }

                            for(int idx2 = 0; idx2 < rowCount; idx2++) {
                                rankPositions[idx2+slotCount] = inPacket.readInt();
                                bytesRead += 4;
                                rankNames[idx2+slotCount] = inPacket.readString();
                                bytesRead += inPacket.getStringSize();
                                rankValues[idx2+slotCount] = inPacket.readInt();
                                bytesRead += 4;
                                inPacket.readString();
                                bytesRead += inPacket.getStringSize();
                            }

                            recordPhase = 0;
                        }

                        // Update time as year-month-day hour:minute, with the minutes padded to
                        // two digits.
                        if(DataUtil.getMinute() < 10) {
                            lastUpdated = DataUtil.getYear()+
                                          "-"+DataUtil.getMonth()+"-"+DataUtil.getDay()+
                                          " "+DataUtil.getHour()+":0"+DataUtil.getMinute();
                        } else {
                            lastUpdated = DataUtil.getYear()+
                                          "-"+DataUtil.getMonth()+"-"+DataUtil.getDay()+
                                          " "+DataUtil.getHour()+":"+DataUtil.getMinute();
                        }
                    }
                    break;
                case 42:
                    // Stats accepted: the best score and its day are cleared so they are not sent
                    // again.
                    if(status == 0) {
                        tokenCounts[1] = 0;
                        dateStamps[0] = 0;
                    }
                    break;
                case 61:
                    // News reply: a skipped short, then the ticker text; bytesRead ends as 4 plus
                    // the string size.
                    if(status == 0) {
                        inPacket.readShort();
                        bytesRead += 2;
                        this.serverText = inPacket.readString();
                        bytesRead = 4+inPacket.getStringSize();
                        this.statusText = this.serverText;
                    }
                    break;
                // Hidden about text: each ':' becomes '\\', the line separator the built-in texts
                // use.
                case 81:
                    if(status == 0) {
                        helpText = inPacket.readString();

                        for(int idx = 0; idx < helpText.length(); idx++) {
                            if(helpText.charAt(idx) == ':') {
                                helpText = helpText.substring(0, idx)+"\\"+
                                           helpText.substring(idx+1);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }

                packetHandled = 1;
                closeConnection();
            }

            return bytesRead;
        } catch(Exception e) {
            return bytesRead;
        }
    }

    /**
     * Builds a connection with a cleared error state, or resets the existing one for another
     * batch; large is passed to SyncThread unchanged.
     */
    private void openConnection(boolean large)
    {
        if(this.connection == null) {
            errorMessage = "";
            this.connection = new SyncThread(large);
            connectFailed = false;
        } else {
            this.connection.reset();
        }
    }

    /**
     * Ends the exchange with the generic error, as checkConnection does for a failed status.
     */
    public final void onSecurityError()
    {
        this.errorMessage = "System error has occurred. Retry again later. If problem persists, contact customer support";
        connectFailed = true;
        closeConnection();
        exchangeDone = true;
    }

    /**
     * Disables the connection but keeps the reference; the shutdown happens when the exchange is
     * resolved or cancelled.
     */
    private void closeConnection()
    {
        if(this.connection != null) {
            this.connection.disable();
        }
    }

    /**
     * Queues a packet; openConnection must already have created the connection.
     */
    private void sendPacket(DataPacket packet)
    {
        this.connection.enqueue(packet);
    }

    /**
     * Clears loginRequired so only a status-20 reply to this batch can trigger a new sign-in, then
     * asks the connection to send the queue.
     */
    private void flushConnection()
    {
        this.loginRequired = false;
        this.connection.requestFlush();
    }

    /**
     * Login packet (type 1): account, screen name, password and a trailing 1; it is queued but not
     * flushed, so later requests travel in the same batch.
     */
    private void sendLogin(String account, String name, String pass)
    {
        openConnection(true);
        DataPacket packet = DataPacket.create(true);
        packet.setType(1);
        packet.writeString(account);
        packet.writeString(name);
        packet.writeString(pass);
        packet.writeByte((byte)1);
        sendPacket(packet);
    }

    /**
     * Help text request (type 81), sent on its own connection batch.
     */
    private void requestHelpText()
    {
        openConnection(true);
        DataPacket packet = DataPacket.create(true);
        packet.setType(81);
        sendPacket(packet);
        flushConnection();
    }

    /**
     * Account creation packet (type 2), flushed at once. silentSync is set so a successful reply
     * leads straight into login and balance upload.
     */
    private void sendAccountCreate(String name, String pass, byte gender, String email, byte month, byte day, short year, byte contactFlag)
    {
        this.silentSync = true;
        openConnection(true);
        DataPacket packet = DataPacket.create(true);
        packet.setType(2);
        packet.writeString(name);
        packet.writeString(pass);
        packet.writeByte(gender);

        // The email is written twice, followed by the birth date, country 'US', an empty string,
        // the contact flag and fixed bytes.
        packet.writeString(email);
        packet.writeString(email);
        packet.writeByte(month);
        packet.writeByte(day);
        packet.writeShort(year);
        packet.writeString("US");
        packet.writeString("");
        packet.writeByte(contactFlag);
        packet.writeByte((byte)0);

        packet.writeByte((byte)1);
        packet.writeByte((byte)5);
        packet.writeByte((byte)1);
        sendPacket(packet);
        flushConnection();
    }

    /**
     * High-score request (type 41) for stat 'tkns' and period 1 or 2; signIn sends 1 first, which
     * handleResponse stores as the daily table.
     */
    private void requestHighScores(int period)
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(41);
        packet.writeString("tkns");
        packet.writeByte((byte)period);
        packet.writeInt(1);
        packet.writeInt(4);
        packet.writeInt(0);
        packet.writeByte((byte)1);
        sendPacket(packet);
    }

    /**
     * News request (type 61); it flushes, so it closes a batch.
     */
    private void requestNews()
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(61);

        packet.writeShort((short)1);
        sendPacket(packet);
        flushConnection();
    }

    /**
     * Balance packet (type 22) with the phone tokens; it flushes only during silentSync, when it
     * is the last packet of the batch.
     */
    private void sendBalance(int tokens)
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(22);

        packet.writeInt(tokens);
        sendPacket(packet);

        if(this.silentSync) {
            flushConnection();
        }
    }

    /**
     * Prize request (type 23), with no body.
     */
    private void requestPrizeDrawing()
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(23);

        sendPacket(packet);
    }

    /**
     * Best-score packet (type 42): current hour and minute, stat 'tkns', the score, and the stored
     * month, day, year, hour and minute of when it was set.
     */
    private void sendStats()
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(42);

        packet.writeByte((byte)1);
        packet.writeByte(DataUtil.getHour());
        packet.writeByte(DataUtil.getMinute());

        packet.writeString("tkns");
        packet.writeByte((byte)1);
        packet.writeString("");
        packet.writeInt(tokenCounts[1]);
        packet.writeByte((byte)dateStamps[1]);
        packet.writeByte((byte)dateStamps[2]);
        packet.writeShort((short)dateStamps[3]);
        packet.writeByte((byte)dateStamps[4]);
        packet.writeByte((byte)dateStamps[5]);
        sendPacket(packet);
    }

    /**
     * Rank packet (type 25) with the running total.
     */
    private void sendRank()
    {
        DataPacket packet = DataPacket.create(true);
        packet.setType(25);

        packet.writeByte((byte)1);
        packet.writeString("rank");
        packet.writeInt(tokenCounts[2]);
        sendPacket(packet);
    }

    /**
     * Sends the game's deposit packet on a new or reset connection, with the current screen as
     * returnScreen.
     */
    private void sendTokenDeposit()
    {
        returnScreen = screen;
        changeScreen(96);
        openConnection(false);
        sendPacket(boardGame.getDepositPacket());
        flushConnection();
    }

    /**
     * Sets up a fixed 176 by 204 layout, the game and music objects, the fields and the stored
     * records, starts the run thread and finally marks the midlet started so keys are accepted.
     * initFields must run before loadRecords, which fills arrays it creates; if a step throws, the
     * later ones are skipped.
     */
    public final void init(Pogo midlet)
    {
        try {
            MainCanvas.midlet = midlet;
            setFullScreenMode(true);
            screenWidth = 176;
            screenHeight = 204;
            boardGame = new BoardGame();
            musicPlayer = new MusicPlayer();
            (new Thread(musicPlayer)).start();
            initFields();
            loadRecords();
            gameCode = Integer.parseInt(MainCanvas.midlet.getAppProperty(
                    "GameCode-Version"));
            (new Thread(this)).start();
            MainCanvas.midlet.started = true;
        } catch(Exception e) {

        }
    }

    /**
     * Sets every field to its start value, loads fonts and shared images and enters the splash;
     * screen is -1 so changeScreen(0) has no previous screen's data to free.
     */
    private void initFields()
    {
        this.introShown = false;
        this.stopped = false;
        this.screen = -1;
        tickDelay = 50;
        keyUp = false;
        connectingText = "connecting....";
        // The dots start at one of four: 14-3 = 11 characters show 'connecting.'.
        textPosition = (byte)(connectingText.length()-3);
        genderCode = 1;
        loggedIn = false;
        screenName = "";
        password = "";
        contactOptIn = true;
        inputTimer = 0;
        passwordShown = true;
        helpText = "";
        easterEggOn = false;
        silentSync = false;
        slotCount = 4;
        birthMonth = -1;
        birthDay = -1;
        birthYear = -1;
        emailName = "";
        emailHost = "";
        dateStamps = new int[6];
        menuBackground = loadImage("menuBg");
        fieldColor = 16776960;
        focusColor = 0;
        focusBlinkColor = 16777215;
        font = Font.getDefaultFont();
        this.lineHeight = font.getHeight();
        selectedItem = 0;
        lastSelected = 0;
        returnScreen = 0;
        splashShowing = true;
        splashTimer = 10;
        frameCounter = 0;
        markerWidth = 5;
        scrollRange = 1;
        resumable = 0;
        margin = 2;
        textPadding = 15;
        labels = new String[10];
        itemCount = 0;
        scrollDirection = -1;
        scrollPos = 0;
        scrollBarOffset = 0;
        listIndex = 0;
        isMale = true;
        blinkOn = true;
        blinkCounter = 0;
        animCounter = 0;
        mainMenuIndex = 3;
        slideOffset = 0;
        slidingDown = false;
        slidingUp = false;
        maxLabelWidth = 0;
        optionCursor = 0;
        leftLabel = "";
        rightLabel = "";
        lastSelected = 0;
        contentTop = 16;

        bottomLimit = screenHeight-(lineHeight*2)-(margin*2)-1;
        fromPausedGame = false;
        tokenCounts = new int[3];
        scrollArrow = loadImage("scrollArrow");
        frameFont = new BitmapFont("whiteFrameFont", "frameFont");
        whiteFrameFont = frameFont;
        blackFrameFont = new BitmapFont("blackFrameFont", "frameFont");
        keyFont = new BitmapFont("keyFont", "keyFont");
        keyFont.letterSpacing = -1;
        plainFont = new BitmapFont();
        plainFont.loadMenuFont();
        plainFont.letterSpacing = -1;
        okCommand = new Command("OK", Command.OK, 1);

        changeScreen(0);
    }

    /**
     * Frees data only the screen being left uses, then asks for garbage collection.
     */
    private void releaseScreenImages(int screen)
    {
        switch (screen) {
        case 8:
            checkboxImage = null;
            break;
        case 10:
            nameChoices = null;
            break;
        case 36:
            eggImages = null;
            pieImages = null;
            break;
        case 57:
            jpsImages = null;
            prizeText = null;
            prizeMessage = null;
            break;
        default:
            break;
        }

        System.gc();
    }
}
