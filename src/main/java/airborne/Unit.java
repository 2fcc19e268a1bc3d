package airborne;

/**
 * This class represents one unit.
 */

public class Unit
{
	/** unit types */
	public static final byte TYPE_MACHINE_GUNNER = 0;
	public static final byte TYPE_INFANTRY = 1;
	public static final byte TYPE_JEEP = 2;
	public static final byte TYPE_ARTILLERY = 3;
	public static final byte TYPE_ELITE_GUNNER = 4;
	public static final byte TYPE_ELITE_INFANTRY = 5;
	
	/**
	 * Indexed by type; it holds eight names, more than the six TYPE_ constants.
	 */
	public static String[] UNIT_NAMES = { "机枪兵", "步兵", "吉普车", "炮兵", "机枪兵", "步兵", "坦克", "战车" };
	
	/** Number of 20-pixel columns in the width */
	public short columns;
	/** Width and height */
	public short width, height;
	/** Number of 20-pixel rows in the height */
	public short rows;
	
	public byte type;
	
	public byte side;
	
	/** Index target unit */
	public byte targetId;
	
	/** Indicates heavy unit */
	public byte armored;
	
	/** Current screen position */
	public short posX;
	/** Current screen position */
	public short posY;
	
	public short tileIndex;
	
	/** Range of attacks */
	public byte range;
	
	/** Unit hitpoints */
	public short hitPoints;
	
	public short speed;

	public byte[] terrainCosts;

	public byte[] visibility;
	
	public Unit(int type, int width, int height)
	{
		this.width = (short)width;
		this.height = (short)height;
		// Whole 20-pixel cells only: a width of 50 gives 2 columns.
		columns = (short)(this.width / 20);
		rows = (short)(this.height / 20);
		this.type = (byte)type;
		this.side = 0;
		// Every type above TYPE_ARTILLERY, including both elite types, counts as armored.
		if(this.type > TYPE_ARTILLERY) {
			this.armored = 1;
		}
		else {
			this.armored = 0;
		}
		
		this.speed = 3;
        // targetId starts at -1, below any array index.
        this.targetId = -1;
        this.hitPoints = 10;
        this.range = 2;
	}
}
