import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {
	public boolean blocked;
	private boolean needsRedraw = false;
	private boolean animGrow = false;
	private boolean hintVisible = false;
	private boolean frozen = false;
	private boolean activeClearActive = false;
	private boolean blockActive = false;
	private boolean placed = false;
	private boolean paused = false;
	private boolean animating = false;
	private boolean cleared = false;

	// state flags for sync rendering
	private boolean redrawBackdrop = false;
	private boolean redrawFooter = false;
	private boolean redrawCells = false;
	private boolean redrawBackground = false;

	private boolean waitingForClear = false;
	private boolean eventTwo = false;
	private boolean lessonOverlayOn = false;
	private boolean comboEffectOn = false;
	public boolean instantGold = false;

	// bubble state (lesson style)
	private boolean bubbleStyleA = false;
	private boolean bubbleStyleC = false;
	public boolean cornOn = false;
	private boolean bubbleStyleB = false;
	public boolean hintSeen7 = false;
	private boolean bubbleStyleD = false;
	public boolean frostOn = false;
	private boolean bubbleStyleE = false;
	public boolean hintSeen3 = false;
	private boolean bubbleStyleF = false;
	public boolean hintSeen4 = false;
	private boolean bubbleStyleG = false;
	public boolean goPortal = false;
	private boolean bubbleStyleH = false;
	private boolean blinkPhase = true;
	private boolean continueAnswer = true;
	private byte lastSlot0;
	private byte lastSlot1;
	private byte lastSlot2;
	private byte lastSlot3;
	private byte lastSlot4;
	private byte difficulty;
	public static int comboCount2;
	private byte animFrame;
	public byte level = 1;
	public byte season;
	public int score;
	private int bonusScore;
	private int scrollOffset;
	public static byte[] recordData;
	public static byte[] optionData;
	public PathFinder board3;
	private Vector hintLines;
	private BitmapFont keyFont;
	public byte menuIndex = 0;
	private Image menuBg;
	private Image keyMapImage;
	public static byte comboCount;
	private boolean pendingReset;
	private Image backSprite;
	private Image backSprite5;
	private Image backSprite4;
	private Image backSprite8;
	private Image backSprite6;
	private Image backgroundImage;
	private Image poweredByImage;
	private Image cloudIcon;
	private Image basketImage;
	private Image animationImage2;
	private Image animationImage5;
	private Image backSprite7;
	private Image animationImage4;
	private Image animationImage3;
	private Image animationImage1;
	private Image backSprite3;
	private Image backSprite2;
	private Image animationImage7;
	private Image cloud;
	private int endFrame;
	private int winOnYes;
	private boolean goTo0;
	private byte cutsceneIndex;
	private boolean confirmPending = false;
	public static Font font;
	public int cursorX;
	public static boolean globalRedraw;
	public int cursorX2;
	public int cursorY;
	private Image backgroundImage2;
	private Image cabbage2;
	private Image leftSprite;
	private Image autumn;
	private Image onion;
	private Image cabbage;
	private Image snowball;
	private Image tree;
	private Image onion2;
	private Image winter;
	private Image summer;
	private Image egg;
	private Image spring;
	private Image corn;
	private Image tomato;
	private Image egg2;
	private Image corn2;
	private Image snowball2;
	private Image tree2;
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

	// States
	private byte previousState = 0;
	private byte state = 0;

	// paints the screen selected by state
	private void paint(Graphics g) {

		g.setColor(0xffffff);
		switch (state) {
			case 1:
				// Season Intro
				{
					// Background
					g.setColor(0x502e0b);
					g.fillRect(0, 0, 176, 204);

					if (season == 0)
						g.drawImage(spring, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 1)
						g.drawImage(summer, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 2)
						g.drawImage(autumn, 88, 38, Graphics.TOP | Graphics.HCENTER);
					else if (season == 3)
						g.drawImage(winter, 88, 38, Graphics.TOP | Graphics.HCENTER);

					byte direction = (byte) (animFrame % 2);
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

							g.setClip(0, 0, 176, 204);

							if (i == 0) {
								g.setClip(52, lastSlot0 * 20 - 1, snowball.getWidth() / 2, snowball.getHeight());
								g.drawImage(snowball, 52 - (direction) * snowball.getWidth() / 2, lastSlot0 * 20 - 1,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(59, lastSlot0 * 20 - 1 + snowball.getHeight(), snowball2.getWidth() / 2,
										snowball2.getHeight());
								g.drawImage(snowball2, 59
										- (direction) * snowball2.getWidth() / 2,
										lastSlot0 * 20 - 1 + snowball.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(93, lastSlot1 * 20 - 4, tree.getWidth(), tree.getHeight());
								g.drawImage(tree, 93, lastSlot1 * 20 - 4,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(100, lastSlot1 * 20 - 4 + tree.getHeight(), tree2.getWidth() / 2,
										tree2.getHeight());
								g.drawImage(tree2, 100
										- (direction) * tree2.getWidth() / 2,
										lastSlot1 * 20 - 4 + tree.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 0) {
						for (byte i = 0; i < 3; i++) {

							g.setClip(0, 0, 176, 204);

							if (i == 0) {
								g.setClip(35, lastSlot0 * 20, tomato.getWidth(), tomato.getHeight());
								g.drawImage(tomato, 35, lastSlot0 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(43, lastSlot0 * 20 + tomato.getHeight(), leftSprite.getWidth() / 2,
										leftSprite.getHeight());
								g.drawImage(leftSprite, 43
										- (direction) * leftSprite.getWidth() / 2,
										lastSlot0 * 20 + tomato.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(73, lastSlot1 * 20, egg2.getWidth() / 2, egg2.getHeight());
								g.drawImage(egg2, 73 - (direction) * egg2.getWidth() / 2, lastSlot1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(78, lastSlot1 * 20 + egg2.getHeight(), egg.getWidth(), egg.getHeight());
								g.drawImage(egg, 78, lastSlot1 * 20 + egg2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(106, lastSlot2 * 20 + 1, corn2.getWidth() / 2, corn2.getHeight());
								g.drawImage(corn2, 106
										- (direction) * corn2.getWidth() / 2,
										lastSlot2 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(113, lastSlot2 * 20 + 1 + corn2.getHeight(), corn.getWidth(),
										corn.getHeight());
								g.drawImage(corn, 113,
										lastSlot2 * 20 + 1 + corn2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 1) {
						for (byte i = 0; i < 4; i++) {

							g.setClip(0, 0, 176, 204);

							if (i == 0) {
								g.setClip(15, lastSlot0 * 20 - 2, onion2.getWidth() / 2, onion2.getHeight());
								g.drawImage(onion2, 15 - (direction) * onion2.getWidth() / 2,
										lastSlot0 * 20 - 2,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(22, lastSlot0 * 20 - 2 + onion2.getHeight(), onion.getWidth() / 3,
										onion.getHeight());
								g.drawImage(onion, 22 - (walk) * onion.getWidth() / 3,
										lastSlot0 * 20 - 2 + onion2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(54, lastSlot1 * 20, tomato.getWidth(), tomato.getHeight());
								g.drawImage(tomato, 54, lastSlot1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(62, lastSlot1 * 20 + tomato.getHeight(), leftSprite.getWidth() / 2,
										leftSprite.getHeight());
								g.drawImage(leftSprite, 62
										- (direction) * leftSprite.getWidth() / 2,
										lastSlot1 * 20 + tomato.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(93, lastSlot2 * 20, egg2.getWidth() / 2, egg2.getHeight());
								g.drawImage(egg2, 93 - (direction) * egg2.getWidth() / 2, lastSlot2 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(98, lastSlot2 * 20 + egg2.getHeight(), egg.getWidth(), egg.getHeight());
								g.drawImage(egg, 98,
										lastSlot2 * 20 + egg2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 3) {
								g.setClip(129, lastSlot3 * 20 + 1, corn2.getWidth() / 2, corn2.getHeight());
								g.drawImage(corn2, 129
										- (direction) * corn2.getWidth() / 2,
										lastSlot3 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(136, lastSlot3 * 20 + 1 + corn2.getHeight(), corn.getWidth(),
										corn.getHeight());
								g.drawImage(corn, 136, lastSlot3 * 20 + 1 + corn2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (difficulty == 2) {
						for (byte i = 0; i < 5; i++) {
							g.setClip(0, 0, 176, 204);
							if (i == 0) {
								g.setClip(4, lastSlot0 * 20 - 2, onion2.getWidth() / 2, onion2.getHeight());
								g.drawImage(onion2, 4 - (direction) * onion2.getWidth() / 2,
										lastSlot0 * 20 - 2,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(11, lastSlot0 * 20 - 2 + onion2.getHeight(), onion.getWidth() / 3,
										onion.getHeight());
								g.drawImage(onion, 11 - (walk) * onion.getWidth() / 3,
										lastSlot0 * 20 - 2 + onion2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 1) {
								g.setClip(40, lastSlot1 * 20, tomato.getWidth(), tomato.getHeight());
								g.drawImage(tomato, 40, lastSlot1 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(48, lastSlot1 * 20 + tomato.getHeight(), leftSprite.getWidth() / 2,
										leftSprite.getHeight());
								g.drawImage(leftSprite, 48
										- (direction) * leftSprite.getWidth() / 2,
										lastSlot1 * 20 + tomato.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 2) {
								g.setClip(77, lastSlot2 * 20, egg2.getWidth() / 2, egg2.getHeight());
								g.drawImage(egg2, 77 - (direction) * egg2.getWidth() / 2, lastSlot2 * 20,
										Graphics.TOP | Graphics.LEFT);
								g.setClip(82, lastSlot2 * 20 + egg2.getHeight(), egg.getWidth(), egg.getHeight());
								g.drawImage(egg, 82,
										lastSlot2 * 20 + egg2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 3) {
								g.setClip(107, lastSlot3 * 20 + 1, corn2.getWidth() / 2, corn2.getHeight());
								g.drawImage(corn2, 107
										- (direction) * corn2.getWidth() / 2,
										lastSlot3 * 20 + 1, Graphics.TOP | Graphics.LEFT);
								g.setClip(114, lastSlot3 * 20 + 1 + corn2.getHeight(), corn.getWidth(),
										corn.getHeight());
								g.drawImage(corn, 114,
										lastSlot3 * 20 + 1 + corn2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
							} else if (i == 4) {
								g.setClip(140, lastSlot4 * 20 - 1, cabbage.getWidth(), cabbage.getHeight());
								g.drawImage(cabbage, 140, lastSlot4 * 20 - 1,
										Graphics.TOP
												| Graphics.LEFT);
								g.setClip(149, lastSlot4 * 20 - 1 + cabbage.getHeight(), cabbage2.getWidth() / 2,
										cabbage2.getHeight());
								g.drawImage(cabbage2, 149
										- (direction) * cabbage2.getWidth() / 2,
										lastSlot4 * 20 - 1 + cabbage.getHeight() - 2,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
				break;
			case 2:
				// Layer 1: background
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				// Layer 2: footer
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				// Layer 3: empty cells and grid lines
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				// Layer 4: cell contents
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				break;
			case 3:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				if (blockActive) {
					drawResults(g);
				}
				break;
			case 4:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (comboEffectOn) {
					drawComboEffect(g);
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				drawMovingPiece(g);
				break;
			case 5:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				// Layer 5
				if (comboCount2 > 0) {
					drawCursorAndUnits(g);
				}
				break;
			case 6:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}
				break;
			case 7:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				drawHighlights(g);
				clearMatches(g);
				if (frozen) {
					drawItems(g);
				}

				if (pendingReset) {
					drawCounts(g);
				}

				if (activeClearActive) {
					drawPending(g);
				}

				// Popups
				if (needsRedraw) {
					drawPopups(g);
					needsRedraw = false;
				}
				break;
			case 8:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}

				if (waitingForClear) {
					drawRangeHighlight(g);
				}

				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				if (eventTwo) {
					drawBlocks(g);
				}
				if (lessonOverlayOn) {
					drawLessonOverlay(g);
				}
				break;

			case 9:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				g.setClip(0, 0, 176, 204);
				g.drawImage(backgroundImage2, 88, 80, Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0x000000);
				if (placed) {
					g.drawString("Game Over!", 88, 33, Graphics.TOP | Graphics.HCENTER);
				}

				if (paused) {
					g.drawString(bonusScore + " Veggies Collected!", 88, 60, Graphics.TOP | Graphics.HCENTER);
				}

				if (animating) {
					g.drawString(score + " Points!", 88, 82, Graphics.TOP | Graphics.HCENTER);
				}

				if (cleared) {
					g.drawString((score / 100) + " Tokens!", 88, 104, Graphics.TOP | Graphics.HCENTER);
				}
				break;

			case 10:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				// Bubble frame
				g.setClip(0, 0, 176, 204);
				g.drawImage(bubbleFrame, 88, 18, Graphics.TOP | Graphics.HCENTER);
				Graphics gr;
				gr = bubbleCanvas.getGraphics();
				gr.setFont(font);
				gr.setColor(0xebd260); // Yellow Background Color
				gr.fillRect(0, 0, 95, 110);
				gr.setColor(0x000000);
				if (bubbleStyleA) {

					gr.drawImage(bubbleTop, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 1 && j == 1) || (i == 0 && j == 2)) {
								if (i == 1 && j == 1) {
									gr.drawImage(cellCornerA, 15 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) + scrollOffset + 4, 0);
								}
							} else {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							}
						}
					}

					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 49);

				} else if (bubbleStyleB) {
					gr.drawImage(bubbleTop, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 1 && j == 2) || (i == 0 && j == 2)) {
								if (i == 1 && j == 2) {
									gr.drawImage(cellAltF, 14 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
								}
							} else {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 54);

				} else if (bubbleStyleC) {

					gr.drawImage(bubbleTopWide, 47, 9 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 2; j++) {
							gr.drawImage(cellTile, 25 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) - 3 + scrollOffset, 0);
							if ((i == 1 && j == 1)) {
								if (i == 1 && j == 1) {
									gr.drawImage(cellAltG, 25 + j * (cellTile.getWidth() + 1),
											14 + i * (cellTile.getHeight() + 1) - 3 + 2 + scrollOffset, 0);
								}
							} else {
								gr.drawImage(emptyCell, 26 + j * (cellTile.getWidth() + 1),
										14 + i * (cellTile.getHeight() + 1) - 3 + scrollOffset, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j - 3 + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 76);

				} else if (bubbleStyleD) {
					gr.drawImage(bubbleTopWide, 47, 12 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 2; i++) {
						for (byte j = 0; j < 2; j++) {
							gr.drawImage(cellTile, 25 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							gr.drawImage(cellAltA, 26 + j * (cellTile.getWidth() + 1),
									14 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 39);

				} else if (bubbleStyleE) {

					gr.drawImage(bubbleTopSmall, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(cellAltD, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 29);

				} else if (bubbleStyleF) {

					gr.drawImage(bubbleTopSmall, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(cellAltC, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 31);

				} else if (bubbleStyleG) {

					gr.drawImage(bubbleTopSmall, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(cellAltE, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 28);

				} else if (bubbleStyleH) {

					gr.drawImage(bubbleTopSmall, 47, 2 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
					for (byte i = 0; i < 3; i++) {
						for (byte j = 0; j < 3; j++) {
							gr.drawImage(cellTile, 13 + j * (cellTile.getWidth() + 1),
									4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							if ((i == 0 && j == 1) || (i == 1 && j == 0)
									|| (i == 1 && j == 2) || (i == 2 && j == 1)) {
								gr.drawImage(emptyCell, 14 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset, 0);
							} else if (i == 1 && j == 1) {
								gr.drawImage(cellAltB, 15 + j * (cellTile.getWidth() + 1),
										4 + i * (cellTile.getHeight() + 1) + scrollOffset + 1, 0);
							}
						}
					}

					// draw description
					gr.setClip(0, 0, 95, 110);
					for (int j = 0; j < hintLines.size(); j++) {
						gr.drawString((String) hintLines.elementAt(j), 4,
								76 + cursorX * j + scrollOffset, Graphics.TOP | Graphics.LEFT);
					}

					// draw scroll bar
					drawScrollBar(gr, 30);
				}

				g.drawImage(bubbleCanvas, 88, 24, Graphics.TOP | Graphics.HCENTER);

				break;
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
				g.drawString(continueAnswer ? "YES" : "NO", 88, 204 - cursorX * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				// blinking arrows
				if (blinkPhase) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0x000000);
				}
				g.drawString("<", 88 - cursorX * 2, 204 - cursorX * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				g.drawString(">", 88 + cursorX * 2, 204 - cursorX * 2 - 15, Graphics.TOP | Graphics.HCENTER);
				keyFont.drawAligned(g, "OK",
						176 - keyFont.measureWidth("OK") - 2, 194, 1);
				break;
			case 12:
				g.setClip(0, 0, 176, 204);
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 204);
				g.drawImage(keyMapImage, 88, 37, Graphics.TOP | Graphics.HCENTER);

				break;

			case 13:

				int shiftX = 0; // frame offset of the two-frame sprites
				int frameIndex = 0;

				if (endFrame % 2 == 1) {
					shiftX = 0;
				} else {
					shiftX = 1;
				}

				if (level == 1) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite, 42, 100, 0);
					g.drawImage(poweredByImage, 15, 135, 0);
					g.drawImage(cloud, 86, 120, 0);

					// each clip shows one animation frame
					g.setClip(43, 56, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 43 - (shiftX) * backSprite2.getWidth() / 2, 56, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 2) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite, 42, 100, 0);
					g.drawImage(poweredByImage, 15, 135, 0);
					g.drawImage(cloud, 86, 120, 0);

					g.setClip(145, 135, animationImage1.getWidth() / 2, animationImage1.getHeight());
					g.drawImage(animationImage1, 145 - (shiftX) * animationImage1.getWidth() / 2, 135, 0);

					if (!goTo0) {
						g.setClip(115 + winOnYes, 135, animationImage3.getWidth() / 2, animationImage1.getHeight());
						g.drawImage(animationImage3, 115 + winOnYes, 135, 0);
					} else {
						g.setClip(135 - winOnYes, 135, animationImage3.getWidth() / 2, animationImage1.getHeight());
						g.drawImage(animationImage3, 135 - winOnYes - animationImage3.getWidth() / 2,
								135, 0);
					}

					g.setClip(115, 138, backSprite3.getWidth(), backSprite3.getHeight());
					g.drawImage(backSprite3, 115, 138, 0);

					g.setClip(43, 56, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 43 - (shiftX) * backSprite2.getWidth() / 2, 56, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 3) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite5, 25, 94, 0);
					g.drawImage(poweredByImage, 13, 134, 0);
					g.drawImage(basketImage, 31, 139, 0);
					g.drawImage(cloud, 90, 122, 0);

					g.setClip(4, 52, backSprite2.getWidth() / 2, backSprite2.getHeight());

					g.drawImage(backSprite2, 4 - (shiftX) * backSprite2.getWidth() / 2, 52, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 4) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite5, 25, 94, 0);
					g.drawImage(poweredByImage, 13, 134, 0);
					g.drawImage(basketImage, 31, 139, 0);
					g.drawImage(cloud, 90, 122, 0);

					if (((endFrame >= 0 && endFrame < 12)) || ((endFrame >= 15 && endFrame < 27)) || ((endFrame >= 30 && endFrame < 42)) || ((endFrame >= 60 && endFrame < 72))) {
						frameIndex = 0;
					} else if ((endFrame >= 12 && endFrame < 15) || ((endFrame >= 27 && endFrame < 30))) {
						frameIndex = 1;
					} else if ((endFrame >= 42 && endFrame < 45) || ((endFrame >= 57 && endFrame < 60)) || ((endFrame >= 72 && endFrame < 75)) || ((endFrame >= 87 && endFrame < 90))) {
						frameIndex = 2;
					} else if ((endFrame >= 45 && endFrame < 57) || ((endFrame >= 75 && endFrame < 87))) {
						frameIndex = 3;
					}

					g.setClip(124, 140, animationImage2.getWidth() / 4, animationImage2.getHeight());
					g.drawImage(animationImage2, 124 - (frameIndex) * animationImage2.getWidth() / 4, 140, 0);

					g.setClip(4, 52, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 4 - (shiftX) * backSprite2.getWidth() / 2, 52, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 5) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite4, 32, 67, 0);
					g.drawImage(poweredByImage, 10, 119, 0);
					g.drawImage(backSprite7, 120, 64, 0);
					g.setClip(40, 136, basketImage.getWidth(), basketImage.getHeight());
					g.drawImage(basketImage, 40, 136, 0);

					g.setClip(11, 23, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 11 - (shiftX) * backSprite2.getWidth() / 2, 23, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 6) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite4, 32, 67, 0);
					g.drawImage(poweredByImage, 10, 119, 0);
					g.drawImage(backSprite7, 120, 64, 0);

					g.setClip(176 - endFrame * 3, 128, animationImage4.getWidth() / 3,
							animationImage4.getHeight());
					g.drawImage(animationImage4, 176 - endFrame * 3 - (endFrame % 3) * animationImage4.getWidth() / 3, 128,
							0);

					g.setClip(40, 136, basketImage.getWidth(), basketImage.getHeight());
					g.drawImage(basketImage, 40, 136, 0);

					g.setClip(11, 23, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 11 - (shiftX) * backSprite2.getWidth() / 2, 23, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 7) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite7, 116, 67, 0);

					g.drawImage(backSprite8, 39, 67,
							0);

					g.setClip(40, 142, basketImage.getWidth(), basketImage.getHeight());
					g.drawImage(basketImage, 40, 142, 0);

					g.setClip(22, 24, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 22 - (shiftX) * backSprite2.getWidth() / 2, 24, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level == 8) {
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite7, 116, 67, 0);
					g.drawImage(backSprite8, 39, 67,
							0);

					g.setClip(22, 24, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 22 - (shiftX) * backSprite2.getWidth() / 2, 24, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

					if (endFrame < 73) {
						if (endFrame % 4 == 0) {
							shiftX = 0;
						} else if (endFrame % 4 == 1 || endFrame % 4 == 3) {
							shiftX = 1;
						} else if (endFrame % 4 == 2) {
							shiftX = 2;
						}
						// three-frame sprite moving in from the left
						g.setClip(0 - animationImage7.getWidth() / 3 + endFrame * 3, 113, animationImage7.getWidth() / 3, animationImage7.getHeight());
						g.drawImage(animationImage7, 0 - animationImage7.getWidth() / 3 + endFrame * 3 - (shiftX) * animationImage7.getWidth() / 3,
								113, 0);
					}

					g.setClip(40, 142, basketImage.getWidth(), basketImage.getHeight());
					g.drawImage(basketImage, 40, 142, 0);

				} else if (level == 9) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite7, 116, 67, 0);
					g.drawImage(backSprite6, 50, 60, 0);
					g.setClip(15, 106, animationImage7.getWidth() / 3, animationImage7.getHeight());
					g.drawImage(animationImage7, 15, 106, 0);

					g.setClip(52, 15, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 52 - (shiftX) * backSprite2.getWidth() / 2, 15, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

				} else if (level >= 10) {

					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawImage(backSprite7, 116, 67, 0);
					g.drawImage(backSprite6, 50, 60, 0);
					g.setClip(15, 106, animationImage7.getWidth() / 3, animationImage7.getHeight());
					g.drawImage(animationImage7, 15, 106, 0);
					g.setClip(52, 15, backSprite2.getWidth() / 2, backSprite2.getHeight());
					g.drawImage(backSprite2, 52 - (shiftX) * backSprite2.getWidth() / 2, 15, 0);

					g.setClip(176 - endFrame * 3, 0, cloudIcon.getWidth(), cloudIcon.getHeight());
					g.drawImage(cloudIcon, 176 - endFrame * 3, 0, 0);

					if (endFrame % 8 >= 0 && endFrame % 8 < 4) {
						shiftX = 1;
					} else if (endFrame % 8 >= 4 && endFrame % 8 < 8) {
						shiftX = 0;
					}
					g.setClip(110, 116, animationImage5.getWidth() / 2, animationImage5.getHeight());
					g.drawImage(animationImage5, 110 - (shiftX) * animationImage5.getWidth() / 2, 116, 0);
				}

				g.setColor(0x000000);
				g.setClip(0, 0, 176, 204);
				g.drawString("Year " + level + " Complete!", 88, 5, Graphics.TOP | Graphics.HCENTER);
				break;

			case 14:
				if (redrawBackdrop) {
					drawBackground(g);
					redrawBackdrop = false;
				}
				if (redrawFooter) {
					drawFooterTiles(g);
					drawScore(g);
					drawVegProgress(g);
					redrawFooter = false;
				}
				if (redrawBackground) {
					drawEmptyCells(g);
					drawGrid(g);
					redrawBackground = false;
				}
				if (redrawCells) {
					drawMarkers(g);
					drawPieceTiles(g);
					drawTallPieces(g);
					redrawCells = false;
				}

				g.setClip(0, 0, 176, 204);
				g.setColor(0x000000);
				g.drawImage(backgroundImage2, 88, 80, Graphics.VCENTER | Graphics.HCENTER);
				if (confirmPending) {
					g.drawString("Sign in at arcade.example", 88, 42, Graphics.TOP | Graphics.HCENTER);
					g.drawString("now so you don't", 88, 62, Graphics.TOP | Graphics.HCENTER);
					g.drawString("miss any jackpot", 88, 82, Graphics.TOP | Graphics.HCENTER);
					g.drawString("spins!", 88, 102, Graphics.TOP | Graphics.HCENTER);
				} else {
					if (placed) {
						g.drawString("Year " + level + " Complete!", 88, 42, Graphics.TOP | Graphics.HCENTER);
					}

					if (paused) {
						g.drawString("Total " + score + " Points!", 88, 72, Graphics.TOP | Graphics.HCENTER);
					}

					if (animating) {
						String text = score / 100 > 1 ? " Tokens!" : " Token!";
						g.drawString("You Win " + (score / 100) + text, 88, 102, Graphics.TOP | Graphics.HCENTER);
					}
				}

				break;
			case 15:
				g.drawImage(menuBg, 0, 0, 0);
				g.setColor(0x000000);
				hintLines = null;
				for (int z = 0; z < MainCanvas.rankRows[cutsceneIndex].length; z++) {
					hintLines = wrapText(MainCanvas.rankRows[cutsceneIndex][z], font, 168, " ,.?!");
					for (int j = 0; j < hintLines.size(); j++) {
						g.drawString((String) hintLines.elementAt(j), 88, 70 + (cursorX + 2) * j + z * (2) * (cursorX + 2),
								Graphics.TOP | Graphics.HCENTER);
					}
					hintLines = null;
				}

				break;
		}

		if (previousState != 1 && previousState != 12 && previousState != 11 && previousState != 13 && previousState != 15) {

			drawSoftKeys(g);
		}
	}

}
