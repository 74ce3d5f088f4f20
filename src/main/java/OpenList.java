/*
 * Keeps grid nodes in a Vector with at most one entry per cell, matched by gridX and gridY.
 * addNode goes through checkBetter, which keeps whichever of the new and the stored node has the
 * lower cost. The search uses this class for its open set, its closed set and the finished route.
 */
import java.util.Vector;

public final class OpenList
{
    private Vector nodes;
    
    public OpenList()
    {
        nodes = new Vector();
    }
    
    public final boolean addNode(Node node)
    {
        if ((node = checkBetter(node)) != null)
        {
            nodes.addElement(node);
            return true;
        }
        return false;
    }
    
    public final void removeNode(Node node)
    {
        if (!nodes.isEmpty())
        {
            for (int i = 0; i < nodes.size(); i++)
            {
                if (node.gridX == ((Node)nodes.elementAt(i)).gridX && node.gridY == ((Node)nodes.elementAt(i)).gridY)
                {
                    nodes.removeElementAt(i);
                    return;
                }
            }
            return;
        }
    }
    
    /**
     * Example: with a node for (2,3) at cost 5 stored, a new (2,3) at cost 4 removes the old one
     * and is returned, while one at cost 5 or more returns null; a null node comes back as null.
     */
    public final Node checkBetter(Node node)
    {
        if (!nodes.isEmpty() && node != null)
        {
            for (int i = 0; i < nodes.size(); i++)
            {
                if (node.gridX == ((Node)nodes.elementAt(i)).gridX && node.gridY == ((Node)nodes.elementAt(i)).gridY)
                {
                    if (node.getCost() < ((Node)nodes.elementAt(i)).getCost())
                    {
                        nodes.removeElementAt(i);
                        return node;
                    }
                    return null;
                }
            }
            return node;
        }
        return node;
    }
    
    public final boolean isEmpty()
    {
        return nodes.isEmpty();
    }
    
    public final Node getCheapest()
    {
        Node cheapest = null; 
        if (!nodes.isEmpty())
        {
            cheapest = (Node)nodes.elementAt(0);
            for (int i = 1; i < nodes.size(); i++)
            {
                // The strict comparison keeps the earliest node when estimates tie.
                if (cheapest.getEstimate() > ((Node)nodes.elementAt(i)).getEstimate())
                {
                    cheapest = (Node)nodes.elementAt(i);
                }
            }
        }
        return cheapest;
    }
}
