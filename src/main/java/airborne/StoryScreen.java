package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// This class displays the game story screen

public class StoryScreen extends Screen
{
	// Game story texts
    public String[] storyLines;
    // Represents current story mode ( start of game or end of game )
    public static final byte MODE_FIRST = 0;
    public static final byte MODE_SECOND = 1;
    
    // Current scroll position
    public int scrollY;
    
    // Image resources
    public String backPath = "/back.png";
    public ImageResource backImage;
    
    public StoryScreen()
    {
    	// Reserve images that will be used.
    	items = new Vector();
    	// The order of paths here sets the index init passes to getItem, so the back image is item
    	// 0.
    	items.addElement(backPath);
    }
    
    public void init(MainCanvas game)
    {
    	this.game = game;
    	
    	// Set start scroll position
    	scrollY = game.screenHeight;
    	
    	// Load back image
    	this.backImage = this.game.getItem(0);
    	
    	// Set lines of story text on different game mode
    	if(this.state == MODE_FIRST) {
	    	// state must be set before init because it picks which story is built; any value other
	    	// than MODE_FIRST gets the second text.
	    	storyLines = new String[] {
	    	"  一九四四年六月六日，", 
	    	"代号“霸王行动”的诺曼",
	    	"底登陆战役打响。盟",
	    	"军集中了近“３００万", 
	    	"人、近６０００艘舰船",
	    	"和一万余架飞机。当日", 
	    	"凌晨，美国第８２、第",
	    	"１０１空降师和英第６", 
	    	"空降师共１．７万人，",
	    	"作为先头部队乘１２０", 
	    	"０架运输机分别在诺曼",
	    	"底的科唐坦半岛南端和", 
	    	"奥恩河口附近首先伞降", 
	    	"着陆。"};
    	}
    	else {
	    	storyLines = new String[] {
	    	"盟军在空降师的有力配",
	    	"合下成功的在诺谩底登",
	    	"陆。在欧洲开辟了全新",
	    	"的战场。德国此后不但",
	    	"失去了重要的补给线和",
	    	"后方的工业基地，而且",
	    	"被迫同时承受苏联红军",
	    	"和英美盟军的夹击。反",
	    	"法西斯胜战争的胜利指",
	    	"日可待。。。。。。",
	    	"",
	    	"",
	    	"",
	    	"蓝山制作",
	    	"",
	    	"结束"
	    	};
    	}
    }

    public boolean draw()
    {
    	// Clear screen
    	game.graphics.setColor(0);
    	game.graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        
        // Set clip region
        game.graphics.setClip(0, 70, game.screenWidth, 50);

        // Set default draw position
        int y = scrollY;
        
        // Draw story lines
        game.graphics.setColor(255, 255, 255);
        // After the loop y holds the last line's position, which the end check below uses; with no
        // lines it stays at scrollY.
        for(int i=0; i<storyLines.length; ++i) {
            // Lines sit font height plus 2 pixels apart from scrollY, which starts at the screen
            // height and drops 2 per frame, so text scrolls in from below.
            y = scrollY + i*(game.defaultFont.getHeight() + 2);
            game.graphics.drawString(storyLines[i], 5, y, 0);
        }
        
        // Restore screen clip
        game.graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        
        // Draw portion of back image
        game.drawSprite(0, 10, backImage.width, 60, 0, 50, backImage);
        
        // Move scroll positon
        scrollY -= 2;
        
        // Story scroll to end
        if(y < 50) {
        	// Reached once the last line's top is above 50, higher than the clip band that starts
        	// at 70.
        	if(state == MODE_FIRST) {
        		// Reached end of story, load the dialog screen
        		game.dialogScreen.keepState = false;
        		// keepState is cleared before the load, as on the skip key path below.
        		game.loadingScreen.startLoad(this, game.dialogScreen);
        		// Release some resources
        		MissionText.tutorialLines = null;
        	}
        	else {
        		// Reached end of story, load the next screen
            	game.loadingScreen.startLoad(this, game.menuScreen);
        	}
        }
    	return false;
    }

    public void release()
    {
    	// Release request images
    	if(game != null) {
    		game.resetItems();
    	}
    	// After release, init must run again before draw because the lines are gone.
    	storyLines = null;
    }
    
    public void onTick(int tick) 
    {
    	
    }
    
    public void handleKey(int key)
    {
    	// Process follow key input events
    	switch(key) {
    	// Key -10 skips the rest of the scroll and leads to the same screen as reaching its end.
    	case -10:
            // Finish story, load the dialog screen
    		if(state == MODE_FIRST) {
    			game.dialogScreen.keepState = false;
    			game.loadingScreen.startLoad(this, game.dialogScreen);
    		}
    		else {
    			// Finish story, load the next screen
    			game.loadingScreen.startLoad(this, game.menuScreen);
    		}
    		break;
    	}
    }

}
