package airborne;

/**
 * Represents one tile of the battle map and the unit deployed on it.
 */
public class Deployment
{
	// Tile id: its frame in the map image, which also sets its cost
	public byte id; 
	// Index of the unit standing on the tile, -1 for none
	public byte ownerId; 
	/** Map row of the tile */
	public byte row; 

    /** Movement budget left on arrival (-1 if not reached), and the map column */
    public short budget; 
    public byte  column;

	public short cost; // 移动消耗

	public Deployment(int id)
    {
        this.id = (byte)id;
        cost = 1;
        // budget and ownerId start at -1, while column and row keep 0; cost starts at 1.
        budget = -1;
        ownerId = -1;
    }
}
