import java.util.Random;

public final class BoardGame {

	public boolean paused;
	private boolean firstRun = false;
	private boolean justDropped = false;
	private boolean dropped = false;
	private boolean tileAnim = false;
	private boolean fallAnim = false;
	private boolean altLayout = false;
	public boolean paintGameover = false;
	public boolean dropField = false;

	private byte matchType;
	private byte largestRegion;
	private byte fieldNum;
	public byte level = 1;
	public byte levelStep;
	private byte genType;
	private byte genNum;

	private int[] score;
	private byte[][] fieldRegion;
	private byte[][] field;
	private int[][] placedRegion;
	private byte[][] extractRegion;
	private byte[] regionType;
	private byte[] regionSize;
	private byte[] genSize;
	private byte[] Rows;
	private byte[] Cols;
	private byte[] genCol;
	private byte[] genRow;
	private Random rand;
	private boolean bonused = false;

	private void findRegions(){

		boolean found = false;
		fieldNum = 0;
		largestRegion = 0;
		byte matchCount=0;
		byte nullCount=0;
		byte[] index = new byte[4];

		for(byte x = 0; x < 7; x++){
			for(byte y = 0; y < 7; y++){
				for(byte j=0;j<2;j++){
					for(byte k=0;k<2;k++){
						if(fieldRegion[x+j][y+k]==0 && field[x+j][y+k] > 10 && field[x+j][y+k]<28 && field[x+j][y+k]%2==1){
							// tile 25 matches any region
							if(field[x+j][y+k]!=25){
								index[matchCount]=field[x+j][y+k];
								matchCount++;
							}
							else{
								nullCount++;
							}
						}
					}
				}
				if(nullCount==4){
					found=false;
				}
				else if(nullCount==3){
					if(index[0]!=0){
						fieldRegion[x][y] = 1;
						fieldRegion[x][y+1] = 1;
						fieldRegion[x+1][y] = 1;
						fieldRegion[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(nullCount==2){
					if((index[0]!=0 && index[1] - index[0] == 0)){
						fieldRegion[x][y] = 1;
						fieldRegion[x][y+1] = 1;
						fieldRegion[x+1][y] = 1;
						fieldRegion[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(nullCount==1){
					if((index[0]!=0 && index[1] - index[0] == 0 && (index[2] - index[1]) == 0)){
						fieldRegion[x][y] = 1;
						fieldRegion[x][y+1] = 1;
						fieldRegion[x+1][y] = 1;
						fieldRegion[x+1][y+1] = 1;
						found=true;
					}
				}
				else if(nullCount==0 && (index[0]!=0) && index[1] - index[0] == 0 && (index[2] - index[1]) == 0 && (index[3] - index[2]) == 0){
					fieldRegion[x][y] = 1;
					fieldRegion[x][y+1] = 1;
					fieldRegion[x+1][y] = 1;
					fieldRegion[x+1][y+1] = 1;
					found=true;
				}


				if (found) {

					regionType[fieldNum] = index[0];

					Rows[fieldNum] = x;
					Cols[fieldNum] = y;

					growRegion(regionType[fieldNum], (byte)1);

					found = false;
					fieldNum++;

					// free the wildcard cells again and mark the region's other cells as taken
					for (byte g = 0; g < 8; g++) {
						for (byte h = 0; h < 8; h++) {
							if(field[g][h] == 25)
								fieldRegion[g][h] = 0;
							if(fieldRegion[g][h] > 0)
								fieldRegion[g][h] = -1;
						}
					}
				}
				matchCount=0;
				nullCount=0;
				for(byte g=0; g<index.length; g++)
					index[g]=0;
			}
		}

		if(fieldNum > 0){

			largestRegion = findLargest();

			for(byte x=0;x<8;x++)
				for(byte y=0;y<8;y++)
					fieldRegion[x][y] = 0;

			fieldRegion[Rows[largestRegion]][Cols[largestRegion]] = 1;
			fieldRegion[Rows[largestRegion]][Cols[largestRegion]+1] = 1;
			fieldRegion[Rows[largestRegion]+1][Cols[largestRegion]] = 1;
			fieldRegion[Rows[largestRegion]+1][Cols[largestRegion]+1] = 1;

			genCol[genNum] = Rows[largestRegion];
			genRow[genNum] = Cols[largestRegion];

			clearRegion(regionType[largestRegion], (byte)1);

			for(byte x=0;x<8;x++) {
				for (byte y=0;y<8;y++){
					if(fieldRegion[x][y]>0){
						placedRegion[x][y] = fieldRegion[x][y] + genNum*60;
						extractRegion[x][y] = regionType[largestRegion];
						fieldRegion[x][y]=0;
					}
				}
			}

			largestRegion=0;

			for(byte x=0;x<Rows.length;x++){
				Rows[x]=0;
				Cols[x]=0;
				regionType[x]=0;
			}
			for(byte x=0;x<regionSize.length;x++)
				regionSize[x]=0;

			genNum++;

			findRegions();
		}
	}

	private void findPieces() {

		byte[] val = new byte[4];

		byte matchCount=0;
		byte nullCount=0;

		for(byte x = 1; x < 7; x++){
			for(byte y = 1; y < 7; y++){
				if(field[x][y]==31 || field[x][y]==33 || field[x][y]==35 || field[x][y]==37){
					matchType=field[x][y];

					if(field[x][y-1]!=25){
						val[matchCount]=field[x][y-1];
						matchCount++;
					}
					else{
						nullCount++;
					}
					if(field[x-1][y]!=25){
						val[matchCount]=field[x-1][y];
						matchCount++;
					}
					else{
						nullCount++;
					}
					if(field[x][y+1]!=25){
						val[matchCount]=field[x][y+1];
						matchCount++;
					}
					else{
						nullCount++;
					}
					if(field[x+1][y]!=25){
						val[matchCount]=field[x+1][y];
						matchCount++;
					}
					else{
						nullCount++;
					}

					if(nullCount==3){
						if(val[0] != 0){
							genCol[genNum] = x;
							genRow[genNum] = y;

							placedRegion[x][y-1]=1;
							placedRegion[x-1][y]=1;
							placedRegion[x][y+1]=1;
							placedRegion[x+1][y]=1;

							extractRegion[x][y-1] = val[0];
							extractRegion[x-1][y] = val[0];
							extractRegion[x][y+1] = val[0];
							extractRegion[x+1][y] = val[0];
							clearTiles(val[0], (byte)1);
							genType = val[0];
							altLayout = true;
							genNum++;
						}
					}
					else if(nullCount==2){
						if((val[0] != 0 && (val[1] - val[0]) == 0)){

							genCol[genNum] = x;
							genRow[genNum] = y;

							placedRegion[x][y-1]=1;
							placedRegion[x-1][y]=1;
							placedRegion[x][y+1]=1;
							placedRegion[x+1][y]=1;

							extractRegion[x][y-1] = val[0];
							extractRegion[x-1][y] = val[0];
							extractRegion[x][y+1] = val[0];
							extractRegion[x+1][y] = val[0];
							genType = val[0];
							clearTiles(val[0], (byte)1);
							altLayout = true;
							genNum++;
						}
					}
					else if(nullCount==1){
						if((val[0] != 0 && (val[1] - val[0]) == 0 && (val[2] - val[1]) == 0)){

							genCol[genNum] = x;
							genRow[genNum] = y;

							placedRegion[x][y-1]=1;
							placedRegion[x-1][y]=1;
							placedRegion[x][y+1]=1;
							placedRegion[x+1][y]=1;

							extractRegion[x][y-1] = val[0];
							extractRegion[x-1][y] = val[0];
							extractRegion[x][y+1] = val[0];
							extractRegion[x+1][y] = val[0];
							genType = val[0];
							clearTiles(val[0], (byte)1);
							altLayout = true;
							genNum++;
						}
					}
					else if( nullCount==0 &&(val[0] != 0 && ((val[1] - val[0]) == 0 && (val[2] - val[1]) == 0 &&  (val[3] - val[2]) == 0))){

						genCol[genNum] = x;
						genRow[genNum] = y;

						placedRegion[x][y-1]=1;
						placedRegion[x-1][y]=1;
						placedRegion[x][y+1]=1;
						placedRegion[x+1][y]=1;

						extractRegion[x][y-1] = val[0];
						extractRegion[x-1][y] = val[0];
						extractRegion[x][y+1] = val[0];
						extractRegion[x+1][y] = val[0];
						genType = val[0];
						clearTiles(val[0], (byte)1);
						altLayout = true;
						genNum++;
					}

					matchCount=0;
					nullCount=0;
				}
			}
		}
	}

	private void computeScores() {
		if(genNum>0){
			score = new int[genNum];

			for(byte s=0;s<genNum;s++){
				// type 27 scores triple
				if(extractRegion[genCol[s]][genRow[s]]!=27)
					score[s] = ((genSize[s]+4)*((genSize[s]+4)-3)*10);
				else{
					bonused=true;
					score[s] = ((genSize[s]+4)*((genSize[s]+4)-3)*10) * 3;
				}
			}
		}
	}

	private void advanceLevel() {
		levelStep++;
		if(levelStep > 3){
			levelStep = 0;
			level++;
		}
	}

	private byte findLargest(){

		byte largest=0;
		int[] largestArray= new int[16];

		for(byte s=0; s<fieldNum; s++){

			if(regionType[s]!=27)
				largestArray[s] = ((regionSize[s]+4)*((regionSize[s]+4)-3)*10);
			else
				largestArray[s] = ((regionSize[s]+4)*((regionSize[s]+4)-3)*10) * 3;

			if(s>0){
				if(largestArray[s]>largestArray[s-1])
					largest=s;
			}
		}

		return largest;
	}

	private void growRegion(byte region, byte genLevel) {

		boolean left=false, up=false, right=false, down=false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				if(fieldRegion[i][h] == genLevel){

					// LEFT
					if (h - 1 >= 0 && fieldRegion[i][h - 1] == 0 && (region == field[i][h - 1] || (field[i][h - 1] == 25))){
						left = true;
						fieldRegion[i][h - 1] = (byte)(genLevel+1);
						regionSize[fieldNum]++;

					}
					// UP
					if (i - 1 >= 0 && fieldRegion[i-1][h] == 0 && (region == field[i - 1][h] || (field[i - 1][h] == 25))){
						up = true;
						fieldRegion[i-1][h] = (byte)(genLevel+1);
						regionSize[fieldNum]++;

					}
					// RIGHT
					if (h + 1 <= 7 && fieldRegion[i][h + 1] == 0 && (region == field[i][h + 1] || (field[i][h + 1] == 25))){
						right = true;
						fieldRegion[i][h + 1] = (byte)(genLevel+1);
						regionSize[fieldNum]++;

					}
					// DOWN
					if (i + 1 <= 7 && fieldRegion[i + 1][h] == 0 && (region == field[i + 1][h] || (field[i + 1][h] == 25))){
						down = true;
						fieldRegion[i + 1][h] = (byte)(genLevel+1);
						regionSize[fieldNum]++;

					}
				}
			}
		}
		if(left || up || right || down)
			growRegion(region, (byte)(genLevel+1));
	}

	private void clearTiles(byte region, byte genLevel) {
		boolean left = false, up = false, right = false, down = false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				if(placedRegion[i][h] == genLevel){
					if (h - 1 >= 0 && placedRegion[i][h - 1] == 0 && (region == field[i][h - 1] || (field[i][h - 1] == 25))){
						left = true;
						placedRegion[i][h - 1] = (byte)(genLevel+1);
						extractRegion[i][h - 1] = region;
						field[i][h - 1] = 0;
						genSize[genNum]++;
					}
					if (i - 1 >= 0 && placedRegion[i-1][h] == 0 && (region == field[i - 1][h] || (field[i - 1][h] == 25))){
						up=true;
						placedRegion[i-1][h] = (byte)(genLevel+1);
						extractRegion[i-1][h] = region;
						field[i - 1][h] = 0;
						genSize[genNum]++;
					}
					if (h + 1 <= 7 && placedRegion[i][h + 1] == 0 && (region == field[i][h + 1] || (field[i][h + 1] == 25))){
						right = true;
						placedRegion[i][h + 1] = (byte)(genLevel+1);
						extractRegion[i][h + 1] = region;
						field[i][h + 1] = 0;
						genSize[genNum]++;
					}
					if (i + 1 <= 7 && placedRegion[i + 1][h] == 0 && (region == field[i + 1][h] || (field[i + 1][h] == 25))){
						down = true;
						placedRegion[i + 1][h] = (byte)(genLevel+1);
						extractRegion[i + 1][h] = region;
						field[i + 1][h] = 0;
						genSize[genNum]++;
					}

				}
			}
		}
		if(left || up || right || down)
			clearTiles(region, (byte)(genLevel + 1));
		else{
			field[genCol[(genNum)]][genRow[genNum]-1] = 0;
			field[genCol[(genNum)]-1][genRow[genNum]] = 0;
			field[genCol[(genNum)]][genRow[genNum]+1] = 0;
			field[genCol[(genNum)]+1][genRow[genNum]] = 0;
		}
	}

	private void clearRegion(byte region, byte genLevel) {

		boolean left=false, up=false, right=false, down=false;

		for (int i = 0; i < 8; i++) {
			for (int h = 0; h < 8; h++) {
				if(fieldRegion[i][h] == genLevel){
					if (h - 1 >= 0 && fieldRegion[i][h - 1] == 0 && (region == field[i][h - 1] || (field[i][h - 1] == 25))){
						fieldRegion[i][h - 1] = (byte)(genLevel+1);
						field[i][h - 1] = 0;
						left = true;
						genSize[genNum]++;
					}
					if (i - 1 >= 0 && fieldRegion[i-1][h] == 0 && (region == field[i - 1][h] || (field[i - 1][h] == 25))){
						fieldRegion[i-1][h] = (byte)(genLevel+1);
						field[i - 1][h] = 0;
						up = true;
						genSize[genNum]++;
					}
					if (h + 1 <= 7 && fieldRegion[i][h + 1] == 0 && (region == field[i][h + 1] || (field[i][h + 1] == 25))){
						fieldRegion[i][h + 1] = (byte)(genLevel+1);
						field[i][h + 1] = 0;
						right = true;
						genSize[genNum]++;
					}
					if (i + 1 <= 7 && fieldRegion[i + 1][h] == 0 && (region == field[i + 1][h] || (field[i + 1][h] == 25))){
						fieldRegion[i + 1][h] = (byte)(genLevel+1);
						field[i + 1][h] = 0;
						down = true;
						genSize[genNum]++;
					}
				}
			}
		}
		if(left || up || right || down){
			clearRegion(region, (byte)(genLevel + 1));

		}else{
			field[Rows[largestRegion]][Cols[largestRegion]] = 0;
			field[Rows[largestRegion]][Cols[largestRegion]+1] = 0;
			field[Rows[largestRegion]+1][Cols[largestRegion]] = 0;
			field[Rows[largestRegion]+1][Cols[largestRegion]+1] = 0;
		}
	}
}
