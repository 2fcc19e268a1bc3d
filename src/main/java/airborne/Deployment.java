package airborne;

/**
 * Represents the deployment of one unit on the battle.
 */
public class Deployment
{
	// Unique identifier for this unit
	public byte id; 
	// Identifier of owner of the unit we are directing
	public byte ownerId; 
	/** Current deployment mode */
	public byte mode; 

    /** Target position */
    public short targetX; 
    public byte  targetY;

	public short level; // 级别

	public Deployment(int id)
    {
        this.id = (byte)id;
        level = 1;
        // targetX and ownerId start at -1, while targetY and mode keep 0; level starts at 1.
        targetX = -1;
        ownerId = -1;
    }
}
