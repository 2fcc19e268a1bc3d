package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses list image paths in items from their constructor and read them back by position in
 * init; the static sizes are copied once from MainCanvas.
 */
abstract class Screen
{
	MainCanvas game;
	
	/** 图形设备 */
	Graphics graphics;
	
	/** 屏幕当前状态 */
	byte state;

	/** 状态计数器, 动画帧等等 */
	int counter;
	
	/** 待载入的图片路径列表 */
	Vector items;

	/**
	 * Store handy calculate values. 
	 */
	/** screen width */
	static int screenWidth = MainCanvas.screenWidth;
    /** screen height */
	static int screenHeight = MainCanvas.screenHeight;
    /** x value of the horizontal center of the screen. */
	static int centerX = screenWidth / 2;
	/** y value of the vertical center of the screen. */
	static int centerY = screenHeight / 2;
	
	public Screen()
	{
	}
	
	public abstract void init(MainCanvas game);
	
	public abstract void release();

	public abstract boolean draw();
	
	public abstract void handleKey(int key);
	
	public abstract void onTick(int tick);

}
