package airborne;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This class displays some help information.

public class HelpScreen extends Screen
{
    /** Next page commands text */
    public String nextPageLabel = "翻页";
    
    /** Exit commands text */
    public String exitLabel = "退出";
    
    /** Page number text */
    public String pageLabel;
    
    /** Index of current page */
    public short pageIndex;
    
    /** Text font */
    Font font;
    
    /** Pages lines */
    public String[][] pages;
    
    static String[][] noPages = null;

    public void init(MainCanvas game)
    {
    	this.game = game;
    	
    	// Get default system font
        font = font.getDefaultFont();
    }

    /**
     * pages and pageLabel must be set by loadHelpPages or loadAboutPages first; draw reads
     * pages[pageIndex] without checks, and release clears pages.
     */
    public boolean draw()
    {
    	// Calculate x, y position
        int y = game.screenHeight - font.getHeight() - 6;
        // The exit label is right-aligned to the screen edge; all three labels share the bottom
        // row y.
        int x = game.screenWidth - font.stringWidth(exitLabel);
        int i = 0;
        
        // Clear screen
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        
        /**
         * Draw screen border. 
         */
        // Set border color
        game.graphics.setColor(0xff, 0xd2, 0);
        // Draw rectangle.
        game.graphics.drawRect(3, 3, game.screenWidth - 6, game.screenHeight - 6);
        
        /**
         * Draw pages label, display bottom bar. 
         */
        // Display next page label at left bottom edge.
        game.graphics.drawString(nextPageLabel, 7, y, Graphics.TOP | Graphics.LEFT);
        // Display exit label at right bottom edge.
        game.graphics.drawString(exitLabel, x, y, Graphics.TOP | Graphics.LEFT);
        
        // Display current page index at center bottom edge
        game.graphics.drawString(pageLabel, (game.screenWidth - font.stringWidth(pageLabel)) / 2, y, Graphics.TOP | Graphics.LEFT);
        
        /**
         * Display text line by line on screen, current page lines. 
         */
        // Set default position, to draw text.
        x = 10;
        // Text starts at 6, inside the border drawn at 3.
        y = 6;
        // Draw the lines one by one.
        for (i = 0; i < pages[pageIndex].length; i++) {
        	// Draw text line.
            game.graphics.drawString(pages[pageIndex][i], x, y, Graphics.TOP | Graphics.LEFT);
            // Lines are spaced by font height with no gap and are not wrapped, so each string must
            // fit the width.
            y += font.getHeight();
        }
        
    	return false;
    }

    public void release()
    {
    	// Release requested images.
    	if(game != null) {
    		game.resetItems();
    	}
    	
		// Release some resources
    	pages = null;
    }
    
    public void onTick(int tick) 
    {
    	
    }
    
    public void handleKey(int key)
    {
    	switch(key)
        {
        // Keys -6 and -2 both turn to the next page; after the last page it wraps to the first.
        case -6:
        case -2:
        	// Goto next page
            pageIndex++;
            // End of pages, goto start page.
            if (pageIndex == pages.length) {
                // The label is 1-based: pageIndex 3 of four pages reads "4/4".
                pageIndex = 0;
            }
            // Update state text
            pageLabel = (pageIndex + 1) + "/" + pages.length;
        	break;
        case -1:
        	// Goto previous page
            pageIndex--;
            // Backward page end goto last page
            if (pageIndex < 0) {
                // Going back from the first page wraps to the last.
                pageIndex = (short)(pages.length - 1);
            }
            // Update state text
            pageLabel = (pageIndex + 1) + "/" + pages.length;
            break;
        // Key -7 always leaves for the game screen, whichever page set is shown.
        case -7:
        	// Leave the help text
        	game.loadingScreen.startLoad(this, game.menuScreen);
        	break;
        }
    }
    
    public void loadHelpPages()
    {
    	// Each inner array is one page, and each string one drawn line.
    	pages = new String[][]{
    	     	{   
    	     		"=====游戏描述====",
    	     		"回首二战，那一幅幅",
    	     		"残酷而血腥、雄伟而",
    	     		"悲壮的历史画面，永",
    	     		"远震撼着人们的心灵",
    	     		"令人难以忘怀。",
    	     	},
    	     	{
    	     		"=====游戏规则====",
    	     		"本游戏为情景战棋游",
    	     		"戏。每关中敌人的数",
    	     		"量远远大于你。必须",
    	     		"采用合理的策略，方",
    	     		"能以少胜多。",
    	     	},
    	     	{
    	     		"=====操作说明====",
    	     		"方向键和数字键２，",
    	     		"４，６，８移动选择",
    	     		"框。发射键和数字键",
    	     		"５，１确定选择。数",
    	     		"字键３取消行动。",
    	     	},
    	     	{
    	     		"=====客服信息====",
    	     		"飞鸟客服电话：",
    	     		"0000-00000000",
    	     		"",
    	     		"飞鸟客服邮件：",
    	     		"help@publisher.example",
    	     	},
    	     };
    	// Start from begin 
        pageIndex = 0;
        // Get sum of pages, and then
        pageLabel = (pageIndex + 1) + "/" + pages.length;
    }
    
    public void loadAboutPages()
    {
    	// The version text is built on each call from MainCanvas.version.
    	pages = new String[][]{
    	     	{   
    	     		"发行：",
    	     		"飞鸟移动娱乐发行",
    	     		"",
    	     		"更多娱乐：",
    	     		"www.publisher.example",
    	     	},
    	     	{
    	     		"版权所属：",
    	     		"蓝山软件应用",
    	     		"技术有限公司",
    	     		"更多帮助请访问：",
    	     		"www.developer.example",
    	     		"游戏版本：" + MainCanvas.version,
    	     	}
    	     };
    	// Start from begin 
        pageIndex = 0;
        // Get sum of pages, and then
        pageLabel = (pageIndex + 1) + "/" + pages.length;
    }

}
