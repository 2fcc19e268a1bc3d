/*
 * Shows a progress bar while the resources listed by the next screen load, one per frame, then
 * hands control to that screen. startLoad releases the outgoing screen, counts the next screen's
 * items and installs this screen as the canvas's current screen. Each later draw call paints the
 * bar and loads one item through the canvas's addItem. Once no items remain, it initialises the
 * next screen and makes that screen current.
 */
package airborne;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Screen
{
    MainCanvas game2;
    public String loadingText = "载入...";
    int screenWidth2;
    int screenHeight2;
    Screen currentScreen;
    Screen nextScreen;
    int itemCount;
    public final int barWidth = 100;
    public final int barHeight = 12;

    public void init(MainCanvas game)
    {
        this.game2 = game;
        screenWidth2 = game2.screenWidth;
        screenHeight2 = game2.screenHeight;
    }
    
    public void release()
    {
              
    }
    
    public void handleKey(int key)
    {
        
    }
    
    public void onShow()
    {
        
    }
    
    public void onHide()
    {
        
    }
    
    public void onTick(int tick)
    {
        
    }
    
    public LoadingScreen()
    {
        
    }

    
    /**
     * Returns false and changes nothing when next is null. The outgoing screen is released before
     * its items are counted, so a screen whose release clears the canvas's image pool lets the
     * next screen's items fill it from the first slot.
     */
    public boolean startLoad(Screen current, Screen next)
    {
        if (next == null)
        {
            return false;
        }
        
        currentScreen = current;
        nextScreen = next;
        if (currentScreen != null)
        {
            currentScreen.release();
        }
        
        // 取要载入的项目个数
        if (nextScreen.items != null)
        {
            itemCount = nextScreen.items.size();
        }
        else
        {
            itemCount = 0;
        }
        
        game2.currentScreen = this;
        // counter indexes the next item to load, so resetting it restarts the sequence on every
        // call.
        counter = 0;
        return true;
    }
    
    
    private boolean loadNextItem()
    {
        if (counter < itemCount)
        {
            game2.addItem((String) nextScreen.items.elementAt(counter));
            counter++;
            return true;
        }
        else
        {
            return false;
        }
            
    }
    
    /**
     * Always returns false. One item loads per call, so a screen with three items takes four
     * frames: three loads, then the switch.
     */
    public boolean draw()
    {
        // 在每项资源提取前绘制进度条
        if (itemCount > 0 && currentScreen != null)
        {
            // The bar is skipped when there is nothing to load, or when there is no outgoing
            // screen, as at startup where the canvas passes null.
            drawProgress(counter, itemCount);    
        }
        
        if (!loadNextItem())
        {
            switchToNextScreen();
        }
        
        return false;
    }
    
    private void drawProgress(int current, int max)
    {
        int x = (screenWidth2 - barWidth) / 2;
        int y = (game2.screenHeight - barHeight) / 2 + 6;
        Font oldFont;
        oldFont = Font.getDefaultFont();
        game2.graphics.setColor(0x041f30);
        game2.graphics.fillRect(0, 0, screenWidth2, screenHeight2);
        game2.graphics.setColor(0xffffff);        
        game2.graphics.setFont(oldFont);        
        game2.graphics.drawString(loadingText, x, y - oldFont.getHeight(), 
                Graphics.LEFT | Graphics.TOP);
        game2.graphics.fillRect(x, y, barWidth, barHeight);
        game2.graphics.setColor(0x041f30);
        game2.graphics.fillRoundRect(x+1, y+1, barWidth - 2, barHeight - 2, 8, 8);
        
        // 填充进度部分
        game2.graphics.setColor(0xda4706);
        // The fill scales the 96 px interior by the items loaded so far: with current 3 and max 10
        // it is 96*3/10 = 28 px wide.
        game2.graphics.fillRoundRect(x+2, y + 2, (barWidth - 4) * current / max, 
                barHeight - 4, 8, 8);
    }
    
    private void switchToNextScreen()
    {
        if (nextScreen != null)
        {
            // init runs only after every item has been added, so the screen can read its images
            // back from the canvas in load order.
            nextScreen.init(game2);
            game2.currentScreen = nextScreen;
        }
    }

    

}
