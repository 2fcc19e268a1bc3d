/*
 * Draws a four-entry tactical menu next to a map point and turns key codes into menu actions. The
 * constructor sizes every box from the default font. drawAt shifts the box so it stays on screen.
 * handleKey moves selectedIndex with wrap-around, and resets it to 0 whenever it returns a choice
 * or a cancel.
 */
package airborne;

import javax.microedition.lcdui.Canvas;

public class ActionMenu
{
    /** 战术菜单行为命令 */
	public static final byte ACTION_ATTACK = 0; // 攻击
	public static final byte ACTION_REST = 1; // 休息
	public static final byte ACTION_RETURN = 2; // 返回
	public static final byte ACTION_END_TURN = 3; // 回合
    
	public MainCanvas game;
	
	/** 菜单当前选中项 的索引 */
	public byte selectedIndex;
	
	/** item width and height */
	public short itemWidth;
	public short itemHeight;
	
	/** 战术菜单选项 */
    public String[] items = {"攻击", "休息", "返回", "回合"};

    public ActionMenu(MainCanvas game)
    {
    	this.game = game; 
    	// Width is measured from the first label alone and is shared by all boxes.
    	itemWidth = (short) (this.game.defaultFont.stringWidth(items[0]));
    	itemHeight = (short) this.game.defaultFont.getHeight();

    	// 默认选择为第零项
    	selectedIndex = 0; 
    }

	public void drawAt(int x, int y)
	{
		// 计算菜单项整个区域
		int width = itemWidth + 2;
		int height = (itemHeight + 2) * items.length;
		// 将选项区域偏移一些距离
		x += 20;

		// 计算对齐显示区域
		if (x + width > game.screenWidth)
			x -= 20 + width;
		// Moves the box up just enough that its bottom meets the screen edge: y 150, height 80,
		// screen 208 gives y 128.
		if (y + height > game.screenHeight)
			y -= y + height - game.screenHeight;
		
		// 每项的高度
		int itemLen = height / items.length;

		// 输出所有菜单项
		for (int i = 0; i < items.length; i++)
		{
			if (i == selectedIndex)
			{
				// 如果是选中菜单项
				game.graphics.setColor(0xFB, 0x61, 0x15);
				game.graphics.fillRect(x, y, width, itemLen);
				game.graphics.setColor(0xA3, 0x79, 0x05);
				game.graphics.drawRect(x, y, width, itemLen);
				
				game.graphics.setColor(255, 255, 255);
				game.graphics.drawString(items[i], x + 1, y + 1, 0);
			}
			else
			{
				game.graphics.setColor(0xfc, 0xe8, 0xb1);
				game.graphics.fillRect(x, y, width, itemLen);
				game.graphics.setColor(0xa3, 0x79, 0x05);
				game.graphics.drawRect(x, y, width, itemLen);

				// 输出菜单文字
				game.graphics.drawString(items[i], x + 1, y + 1, 0);
			}
			// 移到下一项
			y += itemLen;
		}
	}

	public int handleKey(int key)
	{
		// 取消事件 退出
		if (key == Canvas.KEY_NUM3)
		{
			selectedIndex = 0;
			return ACTION_RETURN;
		}
		// 响应事件
		switch (key)
		{
			// Moving up from item 0 wraps to item 3.
			case -1:
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = (byte) (items.length - 1);
				break;
			case -2:
				selectedIndex++;
				if (selectedIndex > (items.length - 1))
					selectedIndex = 0;
				break;
			// The returned index matches the ACTION_ constant at that position.
			case -10:
				byte item = selectedIndex;
				selectedIndex = 0;
				return item;
		}
		// Moves and unhandled keys return -1, meaning no action.
		return -1;
	}
}
