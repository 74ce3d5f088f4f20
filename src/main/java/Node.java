/**
 * Grid cell used by the path search: gridX and gridY name the cell, cost counts steps from the
 * start, estimate holds cost plus the distance guess, and parent links back toward the start.
 */
public final class Node
{
    private Node parent;
    private int cost;
    private int estimate;
    public int gridX;
    public int gridY;

    public Node()
    {
        
    }
    
    public final void setCost(int cost)
    {
        this.cost = cost;
    }
    
    public final int getCost()
    {
        return this.cost;
    }
    
    public final void setParent(Node parent)
    {
        this.parent = parent;
    }
    
    public final Node getParent()
    {
        return this.parent;
    }
    
    public final void setEstimate(int estimate)
    {
        this.estimate = estimate;
    }
    
    public final int getEstimate()
    {
        return this.estimate;
    }
}
