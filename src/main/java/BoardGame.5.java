import java.util.Random;
import javax.microedition.lcdui.Image;

public final class BoardGame {

	public boolean visible;
	// true when the rare crops may spawn
	private boolean rareCrops=false;
	private boolean paused=false;
	private boolean gameOver=false;
	private boolean showHelp=false;
	private boolean confirmExit=false;
	private boolean levelCleared=false;
	private boolean harvesting=false;
	private boolean cursorMoved=false;
	private boolean repaintAll=false;
	private boolean imagesLoaded=false;
	private boolean bonusPlaced=false;
	private boolean bonus31Active=false;
	private boolean bonus33Active=false;
	private boolean bonus35Active=false;
	private boolean bonus37Active=false;
	public boolean soundEnabled=false;
	public boolean vibrationEnabled=false;
	public boolean showIntro=false;
	public boolean keyLocked=false;
	private byte selectedPiece;
	private byte difficulty;
	public static int pathStep;
	private int pathTick;
	private byte bonusTurnCounter;
	private byte growthTurnsLeft=5;
	public byte year=1;
	public byte season;
	private int timepoint;
	private byte sproutCount;
	private byte bonusItem;
	private byte cursorCol;
	private byte cursorRow;
	private int animOffsetX;
	private int animOffsetY;
	private byte movingPiece;
	private int moveDirection;
	private byte[][] cellKinds;
	private byte[][] board;
	public static byte[] pathRows;
	public static byte[] pathCols;
	private boolean[] extraSprout;
	private Random random;
	private byte rowsFull;
	private boolean turnLocked;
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
	private void checkBoardComplete(){
		byte counter = 0;
		byte counter2 = 0;
		for (byte i=0;i<8; i++){
			for (byte j=0;j<8; j++){
				if (board[i][j] == 0){
					counter++;
				}else{
					if (board[i][j] > 10 && board[i][j] < 38 && board[i][j] % 2 == 1){
						counter2++;
					}}}
		}
		if (counter == 0 && counter2 == 63){
			setState((byte)9);
		}
	}
	private void calcHarvestYield(){
		byte farmerLevel = (byte)(season+1+(year-1)*4);
		int percent=0,p0=0, empty=0;
		for (byte i = 0; i < 8; i++){
			for (byte j = 0; j < 8; j++){
				if (board[i][j] == 0){
					empty++;
				}}}
		switch(difficulty) {
			case 0:
				p0 = 5;
				break;
			case 1:
				p0 = 6;
				break;
			case 2: 
				p0 = 7;
				break;
			default:
		}
		if(timepoint==0){
			percent = 8;
		}else if(timepoint==1){
			percent = 2;
		}else if(timepoint>=2 && timepoint<5){
			percent = 3;
		}else if(timepoint>=5 && timepoint<10){
			percent = 4;
		}else if(timepoint>=10){
			percent = 3;
		}
		// a nearly full board yields two thirds, rounded half up
		if (empty > 0 && empty <= 10){
			sproutCount=(byte)(percent*(p0*(farmerLevel-1)+100)*2/3/100);
			if (percent*(p0*(farmerLevel-1)+100)*2/3%100>=50){
				sproutCount++;
			}
		}else if(empty > 10){
			sproutCount = (byte)(percent*(p0*(farmerLevel-1)+100)/100);
			if (percent*(p0*(farmerLevel-1)+100)%100>=50){
				sproutCount++;
			}}}
	private void placeBonusItems(){
		if (year>1 && season!=3){
			int Numpick,numberOfSlots=0;
			byte changeAt;
			if (difficulty==2){
				changeAt=6;
			}else{
				changeAt =5;}  
			if (!bonusPlaced && !bonus31Active){
				if (changeAt==bonusTurnCounter){
					for (byte i=1; i < 7; i++){
						for (byte j=1; j < 7; j++){
							if (board[i][j] == 0){
								numberOfSlots++;}
						}}
					if (numberOfSlots>2){
						int s=0;
						Numpick=Math.abs(random.nextInt())%(numberOfSlots);
						for (byte i=1; i < 7; i++){
							for (byte j=1; j < 7; j++){
								if (board[i][j] == 0){		
									if (Numpick==s){
										board[i][j]=bonusItem;}
									s++;
								}}}	
					}
					bonusPlaced=true;
					bonusTurnCounter=0;
				}else{
					bonusTurnCounter++;
				}}
		}}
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
			int s=0;
			for (byte i=0; i < numberPieces; i++){
				s=0;
				int Numpick=Math.abs(random.nextInt())%numberOfSlots;

				for (byte x=0;x<8; x++){
					for (byte z=0;z<8; z++){
						if (board[x][z] == 0){
							if (Numpick==s){
								board[x][z]=(byte)0x1;
								numberOfSlots--;
							}
							s++;
						}}}
			}}
	}
	private void tickGrowth() {
		int hits=0;
		if (growthTurnsLeft>0){		
			MainCanvas.worker.play(8);
			for (byte i=0; i < 8; i++){
				for (byte j=0; j < 8; j++){
					if (board[i][j] == (byte)0x2){
						board[i][j]=pickCropType(timepoint, season, difficulty);
					}else if (board[i][j] == (byte)0x12){
						cellKinds[i][j]=(byte)2;
						board[i][j] = (byte)0x13;
					}else if (board[i][j] == (byte)0xA){
						cellKinds[i][j]=(byte)2;
						board[i][j] = (byte)0xB;
					}else if (board[i][j] == (byte)0xC){
						cellKinds[i][j]=(byte)2;
						board[i][j] = (byte)0xD;
					}else if (board[i][j] == (byte)0x10){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0x11;
					}else if (board[i][j] == (byte)0xE){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0xf;
					}else if (board[i][j] == (byte)0x18){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0x19;
					}else if (board[i][j] == (byte)0x1A){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0x1B;
					}else if (board[i][j] == (byte)0x16){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0x17;
					}else if (board[i][j] == (byte)0x14){
						cellKinds[i][j]=(byte)2;
						board[i][j]=(byte)0x15;}
				}}
			if (extraSprout[5-growthTurnsLeft]){
				hits=1;}
			for (byte i=0;i<rowsFull+hits;i++){
				int s=0;
				int Numpick=Math.abs(random.nextInt())%sproutCount;
				for (byte x=0;x<8; x++){
					for (byte z=0;z<8; z++){
						if (board[x][z] == (byte)0x1){
							if (Numpick==s){
								board[x][z]=(byte)0x2;
								sproutCount--;
							}
							s++;
						}}}
			}       
			growthTurnsLeft--;
		}else{
			if (!turnLocked){
				setState((byte)4);
				growthTurnsLeft=5;
			}}}
	private void growCrops() {
		
		for (byte i=0; i < 8; i++){
			for (byte j=0; j < 8; j++){
				if (board[i][j] == (byte)0x1){
					board[i][j]=(byte)0x2;
				}else if (board[i][j] == (byte)0x2){
					board[i][j]=pickCropType(timepoint, season, difficulty);
				}else if (board[i][j] == (byte)0x12){
					cellKinds[i][j]=(byte)2;
					board[i][j] = (byte)0x13;
				}else if (board[i][j] == (byte)0xA){
					cellKinds[i][j]=(byte)2;
					board[i][j] = (byte)0xB;
				}else if (board[i][j] == (byte)0xC){
					cellKinds[i][j]=(byte)2;
					board[i][j] = (byte)0xD;
				}else if (board[i][j] == (byte)0x10){
					cellKinds[i][j]=(byte)2;
					board[i][j]=(byte)0x11;
				}else if (board[i][j] == (byte)0xE){
					cellKinds[i][j]=(byte)2;
					board[i][j]=(byte)0xf;
				}else if (board[i][j] == (byte)0x18){
					board[i][j]=(byte)0x19;
				}else if (board[i][j] == (byte)0x1A){
					cellKinds[i][j]=(byte)2;
					board[i][j]=(byte)0x1B;
				}else if (board[i][j] == (byte)0x16){
					cellKinds[i][j]=(byte)2;
					board[i][j]=(byte)0x17;
				}else if (board[i][j] == (byte)0x14){
					cellKinds[i][j]=(byte)2;
					board[i][j]=(byte)0x15;}
			}}
	}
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
				if (rareCrops){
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
					if (rareCrops){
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
					if (rareCrops){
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
		if (pathStep>0){
			pathTick++;
			if (pathRows[pathStep]!=0 && pathCols[pathStep]!=0){

				if (pathRows[pathStep-1]-pathRows[pathStep] >0){
					moveDirection=0;
					animOffsetY+=10;
				}else if (pathRows[pathStep-1]-pathRows[pathStep] <0){
					moveDirection=1;
					animOffsetY-=10;
				}else if (pathCols[pathStep-1]-pathCols[pathStep] >0){
					moveDirection=2;
					animOffsetX+=10;
				}else if (pathCols[pathStep-1]-pathCols[pathStep] <0){
					moveDirection=3;
					animOffsetX-=10;}
				if (pathTick==2){
					pathTick=0;
					pathStep--;
				}if (pathStep==0){
					board[cursorRow][cursorCol]=movingPiece;
				}}
		}else{
			setState((byte)6);
		}}
	private void handleBonusEvent(){
		if (selectedPiece ==31){
			MainCanvas.worker.play(11);
			bonus31Active=true;
		}else if (selectedPiece ==33){
			MainCanvas.worker.play(10);
			bonus33Active=true;			
		}else if (selectedPiece ==35){
			MainCanvas.worker.play(13);
			bonus35Active=true;
		}else if (selectedPiece ==37){
			MainCanvas.worker.play(12);
			bonus37Active=true;}
	}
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
}
