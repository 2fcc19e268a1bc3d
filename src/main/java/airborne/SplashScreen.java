/*
 * Plays the startup sequence as a state machine driven by a frame counter, then starts loading the
 * menu screen. The constructor lists the images to load and picks the first state from
 * MainCanvas.fullVersion. After the loading screen has loaded those images, init pulls them back
 * from the canvas in load order. Each draw call renders one frame of the current state and
 * advances counter: the full version runs fade-in, then hold, then scroll, while the other version
 * starts at scroll. When the scroll ends, draw asks the loading screen to switch to the menu, and
 * the loading screen then calls release here.
 */
package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Screen
{
    static final int SCROLL_STEPS = 25;
    static final int TITLE_GAP = 8;
    static final byte STATE_FADE_IN = 0;
    static final byte STATE_HOLD = 1;
    static final byte STATE_SCROLL = 2;
    static final int CREDITS_START_Y = 30;
    static final int CREDITS_Y_OFFSET = 70;
    static final int CREDITS_LINE_HEIGHT = 14;
    private ImageResource logoImage = null;
    private ImageResource monternetImage = null;
    private ImageResource creditsImage = null;
    String titleText = null;
    String[] creditsLines = { "星河互动软件", "游戏工作室", "版 权 所 有", "www.stargame.example" };
    int titleWidth;
    
    
    public SplashScreen()
    {
        titleWidth = 0;
        // Order matters, because init reads the loaded images back in this same order.
        items = new Vector<String>();
        items.addElement("/LOGO_S40.png");
        
        // 根据版本的不同，可能需要额外的资源
        if (MainCanvas.fullVersion)
        {
            items.addElement("/monternet.png");
            items.addElement("/DigiFUN40.png");
            // titleText is set only here, so the fade-in state, which measures the title, can run
            // only in the full version.
            titleText = "移 动 互 连  无 限 可 能";
            state = STATE_FADE_IN;
        }
        else
        {
            // 如果没有额外的资源，直接显示字幕
            state = STATE_SCROLL;
            
        }
        // setState seeds counter to match the chosen state: 0 for fade-in, -8 for scroll.
        setState(state);
    }
    
    
    public void init(MainCanvas game)
    {
        this.game = game;
        Screen.screenWidth = game.screenWidth;
        Screen.screenHeight = game.screenHeight;
        Screen.centerX = Screen.screenWidth / 2;
        Screen.centerY = Screen.screenHeight / 2;
        
        // 提取字幕图像
        creditsImage = game.nextItem();
        
        // 仅完全版，提取另外两张图像
        if (MainCanvas.fullVersion)
        {
            logoImage = game.nextItem();
            monternetImage = game.nextItem();
        }
    }
    
    
    /**
     * 清除游戏的图像资源
     */
    public void release()
    {
        // LoadingScreen.startLoad calls this when leaving the splash screen. It clears the whole
        // image pool so that the menu's images load from slot 0.
        if (game != null)
        {
            game.resetItems();
        }
    }
    
    /**
     * 设置当前界面状态
     */
    public void setState(byte newState)
    {
        // Any value other than STATE_SCROLL, including STATE_HOLD, restarts fade-in with counter
        // 0.
        switch (newState)
        {
            case STATE_SCROLL:
                counter = -8;
                state = STATE_SCROLL;            
                break;
            default :
                counter = 0;
                state = STATE_FADE_IN;
                
        }
    }
    
    public void handleKey(int key)
    {
        
    }
    
    public void onTick(int tick)
    {
        
    }
    
    /**
     * 绘制界面
     */
    public boolean draw()
    {
        int ci = 0;
        switch (state)
        {
            case STATE_FADE_IN:
                
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, Screen.screenWidth, 
                        Screen.screenHeight);
                // STATE_HOLD * SCROLL_STEPS is 25, so the logo appears only once counter has
                // passed 25.
                if (counter > STATE_HOLD * SCROLL_STEPS)
                {
                    game.drawSprite(Screen.centerX - logoImage.width / 2, 
                            Screen.centerY - logoImage.height / 2 - 10,
                            logoImage.width, logoImage.height, 0, 0,
                            logoImage);
                }
                
                graphics.setColor(0xff0000);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN, Font.SIZE_SMALL));
                titleWidth = graphics.getFont().stringWidth(titleText);
                // The clip grows from the left edge of the centred title and reveals counter/25 of
                // its width. With a 100 px title, counter 10 shows 40 px, and from counter 25 on
                // the whole title shows.
                graphics.setClip(Screen.centerX - titleWidth / 2, 0, 
                        counter * titleWidth / SCROLL_STEPS, Screen.screenHeight);
                graphics.drawString(titleText, Screen.centerX, 
                        Screen.centerY + logoImage.height / 2 + TITLE_GAP - 10,
                        Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                counter++;
                
                // Fade-in lasts 35 frames. Hold then counts from -25 up to 25, which is 50 frames
                // at the canvas's 100 ms tick.
                if (counter == 35)
                {
                    titleText = null;
                    counter = -SCROLL_STEPS;
                    state = STATE_HOLD;
                }    
                break;
            case STATE_HOLD:
                graphics.setColor(0xffffff);                            
                graphics.fillRect(0, 0, Screen.screenWidth, 
                        Screen.screenHeight);
                game.drawSprite(0, 0, 
                        monternetImage.width, monternetImage.height, 0, 0,
                        monternetImage);
                counter++;
                
                if (counter == SCROLL_STEPS)
                {
                    // Scroll starts at -8 so that the row animation below gets eight frames before
                    // counter reaches 0.
                    counter = -8;
                    state = STATE_SCROLL;
                }
                
                break;
            case STATE_SCROLL: 
                
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, Screen.screenWidth, 
                        Screen.screenHeight);
                if (counter < 0)
                {                   
                    // 偶数行与奇数行从两侧相向移入
                    for (ci = creditsImage.height - 1; ci >= 0; ci--)
                    {
                        // Each image row is drawn alone as a 1 px high sprite. Even rows start
                        // offset to the left and odd rows to the right by counter*centerX/8, and
                        // the rows meet at counter 0. With centerX 64, counter -8 shifts rows by
                        // 64 px and counter -4 by 32 px.
                        if (ci % 2 == 0)
                        {
                            game.drawSprite(Screen.centerX - creditsImage.getWidth() / 2 
                                        + (counter * Screen.centerX / 8), 
                                    CREDITS_START_Y + ci, creditsImage.width, 1, 0, ci, creditsImage);
                        }
                        else
                        {
                            game.drawSprite(Screen.centerX - creditsImage.getWidth() / 2 
                                       - (counter * Screen.centerX / 8), 
                                   CREDITS_START_Y + ci, creditsImage.width, 1, 0, ci, creditsImage);
                        }
                    }
                        
                }
                else 
                {
                    // The grey level rises by 10 per frame, starting from black on the black
                    // background: counter 10 gives 100, and from counter 26 on it is capped at
                    // 255.
                    int textAlpha = Math.min(0xff, Math.abs(counter) * 0x0a);                                            
                
                    game.drawSprite(Screen.centerX - creditsImage.getWidth() / 2,
                            CREDITS_START_Y, creditsImage.getWidth(), creditsImage.getHeight(), 0, 0, creditsImage);
                    game.graphics.setColor(textAlpha, textAlpha, textAlpha);
                    game.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, 
                            Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    for (ci = creditsLines.length - 1; ci >= 0; ci--)
                    {
                        // The lines sit 14 px apart starting at y 70, so they land at 70, 84, 98
                        // and 112.
                        game.graphics.drawString(creditsLines[ci], Screen.centerX, 
                                CREDITS_Y_OFFSET + ci * CREDITS_LINE_HEIGHT, 
                                Graphics.HCENTER | Graphics.TOP);
                    }    
                }
                
                counter++;
                // At counter 42, fifty frames after the scroll began at -8, loading of the menu
                // screen starts. startLoad makes the loading screen current, so this state is not
                // drawn again.
                if (counter == 42)
                {
                    creditsLines = null;
                    game.loadingScreen.startLoad(this, game.menuScreen); 
                }  
                break;
            
        }
        return false;
    }


}
