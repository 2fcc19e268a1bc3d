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
	
	/** Map column, x / 20 */
	public short column;
	/** Position on the map in pixels */
	public short x, y;
	/** Map row, y / 20 */
	public short row;
	
	public byte type;
	
	/** 0 ready, 1 striking, 2 hit, 3 healing, 4 off the map, 5 done this turn */
	public byte status;
	
	/** The last heal or hit, as shown over the unit */
	public byte changeAmount;
	
	/** 0 for the player's units, 1 for the enemy's */
	public byte side;
	
	/** Current health */
	public short health;
	/** Full health */
	public short maxHealth;
	
	public short healthPerPixel;
	
	/** Facing: 0 left, 2 right */
	public byte facing;
	
	/** Damage dealt by one strike */
	public short damage;
	
	public short speed;

	public byte[] strikeColumns;

	public byte[] strikeRows;
	
	public Unit(int type, int x, int y)
	{
		this.x = (short)x;
		this.y = (short)y;
		// Whole 20-pixel cells only: an x of 50 gives column 2.
		column = (short)(this.x / 20);
		row = (short)(this.y / 20);
		this.type = (byte)type;
		this.status = 0;
		// Every type above TYPE_ARTILLERY, including both elite types, counts as the enemy side.
		if(this.type > TYPE_ARTILLERY) {
			this.side = 1;
		}
		else {
			this.side = 0;
		}
		
		this.speed = 3;
        // changeAmount starts at -1.
        this.changeAmount = -1;
        this.damage = 10;
        this.facing = 2;
	}
}
