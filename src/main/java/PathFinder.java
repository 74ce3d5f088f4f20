/**
 * Finds a shortest route between two cells of grid with A*, moving one cell at a time north,
 * south, east or west at cost 1 per step and guessing the rest by Manhattan distance to the goal.
 * Callers assign grid, indexed [x][y], and call setStartAndGoal before findPath. findPath keeps
 * taking the node with the lowest estimate and passes its neighbours through the closed and open
 * lists, so each cell keeps only its cheapest node. On reaching the goal, buildPath writes the
 * route into BoardGame's path arrays; if the open list runs out first, the result is null.
 */
public final class PathFinder
{
    public byte[][] grid;
    private int maxX, maxY;
    private int goalX, goalY;
    Node startNode, goalNode;
    Node startTemplate, goalTemplate;
    
    public PathFinder(int gridW, int gridH)
    {
        this.grid = null;
        this.startNode = null;
        this.goalNode = null;
        
        // These are the highest valid indices, used by the south and east bounds checks.
        this.maxX = gridW - 1;
        this.maxY = gridH - 1;
        this.startTemplate = new Node();
        this.goalTemplate = new Node();
    }
    
    public final void setStartAndGoal(int startX, int startY, int endX, int endY)
    {
        this.startTemplate.setParent(null);
        this.startTemplate.gridX = startX;
        this.startTemplate.gridY = startY;
        this.startTemplate.setCost(0);
        this.goalTemplate.gridX = endX;
        this.goalTemplate.gridY = endY;
        this.startNode = this.startTemplate;
        this.goalNode = this.goalTemplate;
        // goalX and goalY feed the heuristic, while goalNode is what findPath compares against.
        this.goalX = endX;
        this.goalY = endY;
    }
    
    private boolean isWalkable(int x, int y)
    {
        // Only odd values from 11 to 37 block a cell: 13 is blocked, while 12 and 39 can be
        // walked.
        if (this.grid[x][y] > 10 && this.grid[x][y] < 38 && this.grid[x][y] % 2 == 1)
        {
            return false;
        }
        return true;
    }
    
    private int heuristic(Node node)
    {
        int x = node.gridX;
        int y = node.gridY;
        // Example: node (2,5) with goal (4,1) gives 2 + 4 = 6.
        int distance = Math.abs(x - goalX) + Math.abs(y - goalY);
        return distance;
    }
    
    private Node expandNorth(Node node)
    {
        int x = node.gridX;
        int y = node.gridY;
        Node neighbor = new Node();
        
        // The bounds test comes first, so isWalkable is never asked for row -1.
        if (y > 0 && this.isWalkable(x, y - 1)) 
        {
            neighbor.setParent(node);
            neighbor.gridX = x;
            neighbor.gridY = y - 1;                      
            neighbor.setCost(node.getCost() + 1);
            // Example: from (2,5) at cost 3 toward (4,1), the neighbour (2,4) gets cost 4 and
            // estimate 4 + 5 = 9.
            neighbor.setEstimate(neighbor.getCost() + this.heuristic(neighbor));
            return neighbor;
        }
        else
        {
            return null;
        }
    }
    
    private Node expandSouth(Node node)
    {
        int x = node.gridX;
        int y = node.gridY;
        Node neighbor = new Node();
        
        if (y < this.maxY && this.isWalkable(x, y + 1))
        {
            neighbor.setParent(node);
            neighbor.gridX = x;
            neighbor.gridY = y + 1;                
            neighbor.setCost(node.getCost() + 1);
            neighbor.setEstimate(neighbor.getCost() + this.heuristic(neighbor));
            return neighbor;
        }
        else
        {
            return null;
        }
    }
    
    private Node expandWest(Node node)
    {
        int x = node.gridX;
        int y = node.gridY;
        Node neighbor = new Node();
        
        if (x > 0 && this.isWalkable(x - 1, y))
        {
            neighbor.setParent(node);
            neighbor.gridX = x - 1;
            neighbor.gridY = y;                
            neighbor.setCost(node.getCost() + 1);
            neighbor.setEstimate(neighbor.getCost() + this.heuristic(neighbor));                
            return neighbor;
        }
        else
        {
            return null;
        }
    }
    
    private Node expandEast(Node node)
    {
        int x = node.gridX;
        int y = node.gridY;
        Node neighbor = new Node();
        if (x < this.maxX && this.isWalkable(x + 1, y))
        {
            neighbor.setParent(node);
            neighbor.gridX = x + 1;
            neighbor.gridY = y;               
            neighbor.setCost(node.getCost() + 1);
            neighbor.setEstimate(neighbor.getCost() + this.heuristic(neighbor));              
            return neighbor;
        }
        else
        { 
            return null; 
        }
    }
    
    public final OpenList findPath()
    {
        OpenList openList = new OpenList();
        OpenList closedList = new OpenList();
        Node currentNode = null, neighbor;
        OpenList inversePath = null;        
        openList.addNode(this.startNode);        
        while (!openList.isEmpty())
        {
            currentNode = openList.getCheapest();            
            if (currentNode.gridX == this.goalNode.gridX && currentNode.gridY == this.goalNode.gridY)
            {
                inversePath = buildPath(currentNode);
                break;
            }
            // A blocked or off-grid direction gives null, which checkBetter hands back and the if
            // skips. A closed cell reopens only for a cheaper node, and addNode then drops it if
            // the open list already holds that cell at equal or lower cost.
            if ((neighbor = closedList.checkBetter(this.expandSouth(currentNode))) != null)
            { openList.addNode(neighbor); }
            if ((neighbor = closedList.checkBetter(this.expandEast(currentNode))) != null)
            { openList.addNode(neighbor); }
            if ((neighbor = closedList.checkBetter(this.expandNorth(currentNode))) != null)
            { openList.addNode(neighbor); }
            if ((neighbor = closedList.checkBetter(this.expandWest(currentNode))) != null)
            { openList.addNode(neighbor); }
            // The current node is the only open entry for its cell, so removing by coordinates
            // takes it out before it is closed.
            openList.removeNode(currentNode);
            closedList.addNode(currentNode);
        }
        return inversePath;
    }
    
    private static OpenList buildPath(Node goalNode)
    {
        OpenList path = new OpenList();
        Node currentNode = goalNode;
        // The arrays are cleared over their full length, so a shorter route leaves no old steps
        // behind.
        for (byte b = 0; b < BoardGame.pathRows.length; b++)
        {
            BoardGame.pathRows[b] = 0;
            BoardGame.pathCols[b] = 0;
        }
        BoardGame.pathSteps = 0;
        if (currentNode != null)
        {
            do
            {
                int x = currentNode.gridX;
                int y = currentNode.gridY;
                // Cells are stored 1-based, with the goal first and the start last.
                BoardGame.pathRows[BoardGame.pathSteps] = (byte)(x + 1);
                BoardGame.pathCols[BoardGame.pathSteps] = (byte)(y + 1);
                path.addNode(currentNode);
                currentNode = currentNode.getParent();
                BoardGame.pathSteps++;
            }
            while (currentNode != null);
        }
        // pathSteps ends up counting moves, one less than cells: for start (0,0) and goal (0,2),
        // pathRows holds 1,1,1, pathCols holds 3,2,1 and pathSteps ends at 2.
        BoardGame.pathSteps--;
        return path;
    }
}
