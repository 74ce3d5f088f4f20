import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGame {

  private static final int WIDTH = 176;
  private static final int HEIGHT = 204;
  private static final byte GRID_START_X = 7;
  private static final byte GRID_START_Y = 1;
  private static final int GRID_LEFT_EDGE = 0;
  private static final int GRID_RIGHT_EDGE = 8;
  private static final int GRID_TOP_ROW = 0;
  private static final int GRID_BOTTOM_ROW = 8;

  private static final byte MATCH_LEAF_1 = 25;

  private static final byte HAZARDS_V = 29;

  private static final byte MATCH_FAILED_1 = 27;

  private static final byte NO_MATCH = 0;

  public boolean running;
  private boolean started = false;
  private boolean blocked = false;
  private boolean drawLocked = false;
  private boolean gotPieceB = false;
  private boolean gotPieceC = false;
  private boolean gameEnded = false;
  private boolean dormant = false;
  private boolean gotPieceF = false;
  private boolean gotPieceG = false;
  private boolean placed = false;
  private boolean paused = false;
  private boolean animating = false;
  private boolean cleared = false;
  private boolean dropping = false;
  private boolean pendingAction = false;
  private boolean altLayout = false;
  public boolean cornOn = false;
  public boolean hintSeen4 = false;
  public boolean gameOver = false;
  public boolean hintSeen7 = false;
  public boolean menuShown = false;
  private byte difficulty;
  public static int frameCount;
  private byte animFrame;
  private byte animMode;
  private byte chainLevel;
  public byte level = 1;
  public byte season;
  private int bonusThreshold;
  public int score;
  private int bonusScore;
  private byte cursorY0;
  private int cash;
  private byte pieceCount;
  private byte[][] chainCounts;
  private int[] bonusValues;
  private byte[][] board;
  private int[] unusedGuard;
  private byte[][] board2;
  private int[][] cellScores;
  private byte[][] cellFlags;
  private byte[] cellMarks;
  private byte[] cursorRow2;
  private byte[] cursorCol2;
  public static byte[] cellMaskA;
  public static byte[] cellMaskB;
  public Goblin lAlien;
  private Image comboRectImage;
  private Image crystalComboImage;
  private Image gameBackImage;
  private Image bonusImage2;
  private Image fBonusImage;
  private Image progressBarImage;
  private Image digitImage;
  private Image springIcon;
  private Image summerIcon;
  private Image autumnIcon;
  private Image winterIcon;
  private Image firstItemImage;
  private Image backgroundImage2;
  private Image comboTextImage;
  private Image clearImage;

 private void drawResults(final Graphics g){
g.setClip(0,0,WIDTH,HEIGHT);
g.setColor(0);
g.drawImage(backgroundImage2, WIDTH/2, 80, Graphics.HCENTER | Graphics.VCENTER);

if(placed){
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
 if(paused)
  g.drawString(bonusScore+" Veggies Collected!", WIDTH/2, 46, Graphics.HCENTER |
		 Graphics.TOP);
 if(animating){
  int bonusVeg = 0;
   if(bonusScore >= bonusThreshold)
     bonusVeg =  bonusScore - bonusThreshold;
  g.drawString("Bonus Veggies: "+bonusVeg, WIDTH>>1, 63,
		 Graphics.HCENTER | Graphics.TOP);
 }

 if(cleared)
  g.drawString(cash + " Points!", WIDTH/2, 80, Graphics.HCENTER |
		 Graphics.TOP);
 if(dropping){
    String str = " Token!";
    if(cash/100 > 1)
      str = " Tokens!";
   g.drawString(Integer.toString(cash/100) + str, WIDTH/2, 97, Graphics.HCENTER |
		 Graphics.TOP);
 }
 if(pendingAction){
  g.drawString("Longest Chain: "+cursorY0, WIDTH/2, 114, Graphics.HCENTER |
		 Graphics.TOP);
 }
 
}
 private void clearMatches(final Graphics g){
	    if(chainLevel > NO_MATCH){
	      for(byte i = 0; i < GRID_BOTTOM_ROW; ++i)
		for(byte j = 0; j < GRID_BOTTOM_ROW; ++j){
		 if(cellScores[i][j] % 60 == chainLevel + 1)
		   if(board[i][j] == MATCH_LEAF_1){
		  board[i][j] = cellFlags[i][j];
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
		 if(cellScores[i][j] % 60 == chainLevel){

		  if(cellFlags[i][j] != MATCH_FAILED_1){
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
		     if(i-1 >= GRID_TOP_ROW && board2[i-1][j] == HAZARDS_V)
	   	        		  for (byte k = 0; k < 2; k ++) {
				    	    g.setClip(GRID_START_X + j * 20,
									  GRID_START_Y + ((i-1) * 20) ,
									  19, 19);
						    g.drawImage(clearImage,
									 GRID_START_X + j * 20 - k*19,
									 GRID_START_Y + ((i-1) * 20) ,
									 Graphics.TOP | Graphics.LEFT);
							if(k==1)
                               board2[i-1][j] = NO_MATCH;
					       }

					  if(j+1 < GRID_RIGHT_EDGE &&  board2[i][j+1] == HAZARDS_V)
   	        		  for (byte k = 0; k < 2; k ++) {
			    	    g.setClip(GRID_START_X + (j+1) * 20,
								  GRID_START_Y + (i * 20) ,
								  19, 19);
					    g.drawImage(clearImage,
								 GRID_START_X + (j+1) * 20 - k* 19,
								 GRID_START_Y + (i * 20) ,
								 Graphics.TOP | Graphics.LEFT);
						if(k==1)
						 board2[i][j+1] = NO_MATCH;
						}

					    if(i+1 < GRID_BOTTOM_ROW && board2[i+1][j] ==HAZARDS_V)
  	        		    for (byte k = 0; k < 2; k ++) {
				    	g.setClip(GRID_START_X + j * 20,
							      GRID_START_Y + ((i+1) * 20) ,
								  19, 19);
						g.drawImage(clearImage,
								GRID_START_X + j * 20 - k*19,
								GRID_START_Y + ((i+1) * 20),
								Graphics.TOP | Graphics.LEFT);
						if(k==0)
                         board2[i+1][j] =  NO_MATCH;
					}

		 if(j-1 >= GRID_LEFT_EDGE && board2[i][j-1] == HAZARDS_V)
					      for (byte k = 0; k < 2; k ++){
					    	  g.setClip(GRID_START_X + (j-1) * 20,
									  GRID_START_Y + (i * 20) ,
									  19, 19);
							  g.drawImage(clearImage,
								          GRID_START_X + (j-1) * 20 - k*19,
								          GRID_START_Y + (i * 20) ,
								          Graphics.TOP | Graphics.LEFT);
							    if(k==0)
                                  board2[i][j-1] =  NO_MATCH;

						}

		  cellScores[i][j] = 0;
		  board2[i][j] =  NO_MATCH;
		  cellFlags[i][j] = 0;
		}
	      }
	    }
  }

  private void drawHighlights(final Graphics g){
	 
    int offset = 0;
    if(animFrame >= 10) return;
    if(animFrame > 1 && animFrame <= 3)
	  offset = 19;
	   else if (animFrame > 3 && animFrame <= 5)
	     offset = 0;
    for(byte i = 0; i < GRID_BOTTOM_ROW; ++i)
      for(byte j = 0; j < GRID_BOTTOM_ROW; ++j){
	  if(cellScores[i][j] % 60 == 1)
	   if(board[i][j] == MATCH_LEAF_1) {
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

  private void drawItems(final Graphics g){
      for(byte i = 0; i < pieceCount; i ++){
	      g.setClip(0,0, WIDTH, HEIGHT);
		 if(!altLayout)
      g.drawImage(comboRectImage,
			      GRID_START_X + cursorCol2[i] * 20 -1,
				  GRID_START_Y + cursorRow2[i] * 20 -1,
				 Graphics.TOP | Graphics.LEFT);
	  else if (i == 0)
                g.drawImage(firstItemImage,
                GRID_START_X + (cursorCol2[i]-1) * 20 -1,
                GRID_START_Y + (cursorRow2[i]-1) * 20 -1,
                Graphics.TOP | Graphics.LEFT);
       else
	      {
      g.drawImage(comboRectImage,
			    GRID_START_X + cursorCol2[i] * 20 -1,
				GRID_START_Y + cursorRow2[i] * 20 -1,
				Graphics.TOP | Graphics.LEFT);
      }

        }
  }

   private void drawBackground(final Graphics g){
  
byte offset=0;
    for(byte i = 0; i < 11; ++i){
      for(byte j = 0; j < 10; ++j){
	// alternate between the first two tiles of the sheet in a checkerboard
	if((j+i) % 2 == 0) offset=(byte) (gameBackImage.getWidth() / 4);

	   else offset = 0;
	g.setClip(j*gameBackImage.getWidth() /4 ,
		  i * gameBackImage.getHeight(),gameBackImage.getWidth() /4 , gameBackImage.getHeight());
	g.drawImage(gameBackImage,
		    j * gameBackImage.getWidth() /4 - offset,
		    i * gameBackImage.getHeight(),
			Graphics.TOP | Graphics.LEFT);
      }
    }
  }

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

  private void drawScore(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    if(season == 0)
      g.drawImage(springIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    else if(season == 1)
      g.drawImage(summerIcon,
		  WIDTH/2-5, 182,
			  Graphics.TOP | Graphics.LEFT);
    else if(season == 2)
      g.drawImage(autumnIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    else if(season == 3)
      g.drawImage(winterIcon,
		  WIDTH/2-5, 182,
		  Graphics.TOP | Graphics.LEFT);
    g.drawImage(progressBarImage,
		WIDTH/2+summerIcon.getWidth()-3, 182,
		Graphics.TOP | Graphics.LEFT);

    // level number drawn from a strip of ten digits
    if(level < 10){
    g.setClip(WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()-1, 182,
	      digitImage.getWidth()/10,digitImage.getHeight() );
    g.drawImage(digitImage,
		WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()-level*digitImage.getWidth()/10-1,
		182, Graphics.TOP | Graphics.LEFT);
    }
    else if(level >= 10){
    g.setClip(WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()-5,
	      182,
	      digitImage.getWidth()/10,digitImage.getHeight() );

    g.drawImage(digitImage,
		WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()-digitImage.getWidth()/10-5,
		182, Graphics.TOP | Graphics.LEFT);
    g.setClip(WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()+digitImage.getWidth()/10-5,
	      182,
	      digitImage.getWidth()/10,digitImage.getHeight() );
    g.drawImage(digitImage,
		WIDTH/2+summerIcon.getWidth()+3+progressBarImage.getWidth()-level%10*digitImage.getWidth()/10+digitImage.getWidth()/10-5,
		182, Graphics.TOP | Graphics.LEFT);
    }

   g.setClip(0,0,WIDTH,HEIGHT);
   g.setColor(0);
   g.drawString("Score: " + score, 84, 160,  Graphics.TOP | Graphics.LEFT);
  }

    private void drawPopups(final Graphics g){

    g.setClip(0,0,WIDTH,HEIGHT);
    g.setColor(0xffffff);
    if (!altLayout){
       for(byte i = 0; i < pieceCount; i++)
         if(cellMarks[i] > NO_MATCH && animMode == 2)
    	  drawNumber(g, GRID_START_X + cursorCol2[i] * 20 + 8, GRID_START_Y + cursorRow2[i] * 20 + 12,
		       bonusValues[i]);
                        }
      else
	     {
	    for(byte i = 0; i < pieceCount; i++)
	      if(cellMarks[i] > NO_MATCH)
	      if(i == 0)
	      {
	      if(animMode == 2)
	       drawNumber(g, GRID_START_X + cursorCol2[i]* 20 -1, GRID_START_Y + cursorRow2[i] * 20 -comboTextImage.getHeight(),
		       bonusValues[i]);
	    else if (animMode == 3)
	    	  {
	    	 g.setClip(GRID_START_X + cursorCol2[i] * 20 -1 ,
				    GRID_START_Y + cursorRow2[i] * 20 -comboTextImage.getHeight(),
	                comboTextImage.getWidth()/12, comboTextImage.getHeight());
	    	 g.drawImage(comboTextImage, GRID_START_X + cursorCol2[i] * 20 - 1 - 11 * comboTextImage.getWidth()/12,
	    			 GRID_START_Y + cursorRow2[i] * 20 -comboTextImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	      drawNumber(g, GRID_START_X + cursorCol2[i] * 20 -1 +12, GRID_START_Y + cursorRow2[i] * 20 -comboTextImage.getHeight(),
	               ((difficulty +1)* 50) );
	    }
	  }
      else
	{
        if(animMode == 2)
	 	  drawNumber(g, GRID_START_X + cursorCol2[i] * 20 +8, GRID_START_Y + cursorRow2[i] * 20 + 12,
		         bonusValues[i]);
	}
    }
	  
  }

  private void drawVegProgress(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    if(season != 3){
    if(!blocked){
    // each icon is a frame of a 7x2 sheet; the lower row shows the collected state
    if(!drawLocked){
  g.setClip(5, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
  g.drawImage(bonusImage2, 5 - 6 * bonusImage2.getWidth()/7, 179 - bonusImage2.getHeight()/2,
		Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(5, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
      g.drawImage(bonusImage2,
		  5 - 6 * bonusImage2.getWidth()/7, 179,
		  Graphics.TOP | Graphics.LEFT);
    }

    if(!gotPieceC){
      g.setClip(19, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
      g.drawImage(bonusImage2,
		  19 - 3 * bonusImage2.getWidth()/7,
		  179 - bonusImage2.getHeight()/2,
		  Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(19, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
      g.drawImage(bonusImage2,
		  19 - 3 *  bonusImage2.getWidth()/7,
		  179,
		  Graphics.TOP | Graphics.LEFT);
    }

    if(!gotPieceB){
      g.setClip(34, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
      g.drawImage(bonusImage2,
		  34,
		  179 - bonusImage2.getHeight()/2,
		  Graphics.TOP | Graphics.LEFT);
    }
    else{
      g.setClip(34, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
      g.drawImage(bonusImage2,
		  34,
		  179,
		  Graphics.TOP | Graphics.LEFT);
    }
    if(difficulty == 1){
      if(!gameEnded){
	g.setClip(50, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
  g.drawImage(bonusImage2,
		    50 - 2 * bonusImage2.getWidth()/7,
		    179 - bonusImage2.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(50, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	g.drawImage(bonusImage2,
		    50 - 2 * bonusImage2.getWidth()/7,
		    179,
		    Graphics.TOP | Graphics.LEFT);
      }
    }
    else if (difficulty == 2){
      if(!gameEnded){
	g.setClip(50, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	g.drawImage(bonusImage2,
		    50 - 2 * bonusImage2.getWidth()/7,
		    179 - bonusImage2.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(50, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	g.drawImage(bonusImage2,
		    50 - 2 * bonusImage2.getWidth()/7,
		    179,
		    Graphics.TOP | Graphics.LEFT);
      }

      if(!dormant){
	g.setClip(66, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	g.drawImage(bonusImage2,
		    66 - 4 * bonusImage2.getWidth()/7,
		    179 - bonusImage2.getHeight()/2,
		    Graphics.TOP | Graphics.LEFT);
      }
      else{
	g.setClip(66, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	g.drawImage(bonusImage2,
		    66 - 4 * bonusImage2.getWidth()/7,
		    179, Graphics.TOP | Graphics.LEFT);
      }
    }

	}
	else {
	  
	  g.setClip(10, 179, fBonusImage.getWidth(), fBonusImage.getHeight());
	  g.drawImage(fBonusImage, 10, 179,
		      Graphics.TOP | Graphics.LEFT);
	}
    }
    else
      {  if(!gotPieceF){
	  g.setClip(5, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	  g.drawImage(bonusImage2, 	5 - bonusImage2.getWidth()/7,
			      179 - bonusImage2.getHeight()/2,
		Graphics.TOP | Graphics.LEFT);
	}
	else{
	  g.setClip(5, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	  g.drawImage(bonusImage2,
		      5 - bonusImage2.getWidth()/7, 179,
		      Graphics.TOP | Graphics.LEFT);
	}

	if(!gotPieceG){
	  g.setClip(19, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	  g.drawImage(bonusImage2,
		      19 - 5 * bonusImage2.getWidth()/7,
		      179 - bonusImage2.getHeight()/2,
		      Graphics.TOP | Graphics.LEFT);
	}
	else{
	  g.setClip(19, 179, bonusImage2.getWidth()/7, bonusImage2.getHeight()/2);
	  g.drawImage(bonusImage2,
		      19 - 5 *  bonusImage2.getWidth()/7,
		      179,
		      Graphics.TOP | Graphics.LEFT);
	}
      }
    g.setColor(0);
    g.setClip(0,0,WIDTH,HEIGHT);
    g.drawString("Veg: "+bonusScore+"/"+bonusThreshold, 5, 160, Graphics.TOP | Graphics.LEFT);
  }

    private void drawCounts(final Graphics g){
      
       g.setClip(0,0,WIDTH,HEIGHT);
       g.setColor(0xffffff);
       if (!altLayout){
          for(byte i = 0; i < pieceCount; i++)
 	  drawNumber(g, GRID_START_X + cursorCol2[i] * 20 + 8, GRID_START_Y + cursorRow2[i] * 20 + 12,
		  (bonusValues[i])/( (cellMarks[i] )+1));
       }
       else {
    	   for(byte i = 0; i < pieceCount; i++)
    	   if(i == 0)
    	    drawNumber(g, GRID_START_X + cursorCol2[i] * 20 -1, GRID_START_Y + cursorRow2[i] * 20 -15,
   		            (bonusValues[i])/( (cellMarks[i] )+1));
    	   else
    		    drawNumber(g, GRID_START_X + cursorCol2[i] * 20 + 8, GRID_START_Y + cursorRow2[i] * 20 + 12,
      		            (bonusValues[i])/( (cellMarks[i] )+1));
    	   }
    }

  private void drawPending(final Graphics g){
    g.setClip(0,0,WIDTH,HEIGHT);
    for(byte j = 0; j < pieceCount; ++j)
      if(chainCounts[j][chainLevel-2] != 1) {

        if(altLayout){
        	if(j == 0){
        		 g.setClip(GRID_START_X + cursorCol2[j] * 20 -1 ,
      				     GRID_START_Y + cursorRow2[j] * 20 -comboTextImage.getHeight(),
      	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
      	    	 g.drawImage(comboTextImage, GRID_START_X + cursorCol2[j] * 20 - 1 - 10 * comboTextImage.getWidth()/12,
      	    			 GRID_START_Y + cursorRow2[j] * 20 -comboTextImage.getHeight()
      	                 , Graphics.TOP | Graphics.LEFT);
      	    	drawNumber(g, GRID_START_X + cursorCol2[j] * 20 -1 +12, GRID_START_Y + cursorRow2[j] * 20 -comboTextImage.getHeight(),
      		         chainCounts[j][chainLevel-2]);
        	}
        	else{
        		g.setClip(GRID_START_X + cursorCol2[j] * 20 + 8 ,
        			    GRID_START_Y + cursorRow2[j] * 20 + 12,
        	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
      	    	 g.drawImage(comboTextImage, GRID_START_X + cursorCol2[j] * 20 + 8 - 10 * comboTextImage.getWidth()/12,
      	    			 GRID_START_Y + cursorRow2[j] * 20 + 12
      	                 , Graphics.TOP | Graphics.LEFT);
      	    	drawNumber(g, GRID_START_X + cursorCol2[j] * 20 + 8 + 12, GRID_START_Y + cursorRow2[j] * 20 + 12,
      		         chainCounts[j][chainLevel-2]);
        	}
        }
         else { 	
		g.setClip(GRID_START_X + cursorCol2[j] * 20 + 8 ,
    			    GRID_START_Y + cursorRow2[j] * 20 + 12,
    	                 comboTextImage.getWidth()/12, comboTextImage.getHeight());
	    	 g.drawImage(comboTextImage, GRID_START_X + cursorCol2[j] * 20 + 8 - 10 * comboTextImage.getWidth()/12,
	    			 GRID_START_Y + cursorRow2[j] * 20 + 12
	                 , Graphics.TOP | Graphics.LEFT);
	    	drawNumber(g, GRID_START_X + cursorCol2[j] * 20 + 8 + 12, GRID_START_Y + cursorRow2[j] * 20 + 12,
		         chainCounts[j][chainLevel-2]);
}

    }
  }	
}
