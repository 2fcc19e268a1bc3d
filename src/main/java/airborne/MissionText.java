/*
 * Holds the game's fixed text as static string tables that screens index directly, along with
 * status colours. A tutorial table exists only after loadTutorial has run. When the canvas is
 * shown, it assigns the menu options here to the stage screen's message lines.
 */
package airborne;

public class MissionText
{
    public static String[] missionBriefings = { 
    		"空降101师的新兵们在回营的途中遇到了一队巡逻的德军。消灭他们,证明自己的时刻到了！", 
    		"作为101师的一个连队，你的任务是占领奥恩河口堤道。为后续部队扫清障碍。", 
    		"继续向前推进，去夺取下一个新目标——卡朗唐镇。卡朗唐镇是从“犹他”和“奥马哈”滩头登陆的我军部队的会合点，是此次登陆成功的关键。", 
    		"我们将参加有史以来规模最大和最为大胆的空降作战行动--“市场－花园作战行动”。1944年9月17日，第101空降师将从4个伞降场进入作战区，必须尽快攻占贝斯特镇。扫清了前进道路上的第一个障碍。祝愿你们出色地完成作战任务。", 
    		"向北驱车107英里，直扑巴斯托涅。巴斯托涅位于阿登东部公路网的中心，为扰乱德军的交通线，101师必须尽快占领那里。",
            "德军夺占了最后一条出入巴斯托涅镇的道路，把它孤立起来。强大的德军装甲与步兵部队试图从北面、南面和西面突破我军的防线。第101空降师将面对德军5个师的轮番进攻，你们要击退所有的来犯敌人。", 
            "这只是一个演习，但你们做的非常出色，证明你们已经成为了一支训练有素的军队。现在有一个非常重要的任务交给你们，或许它可以改变战争的整个局势，历史如何书写，要看你们的了。" 
    	};
    
    public static String[] chapterTitles = { 
    		"序章:遭遇", 
    		"任务1:奥恩河", 
    		"任务2:卡朗唐镇", 
    		"任务3:市场花园", 
    		"任务4:巴斯托涅", 
    		"任务5:最后战斗" 
    	};
    
    public static String campaignName = "全歼敌军";
    
    /**
     * Has four entries, as statusColors does.
     */
    public static String[] statusMessages = {
    		"我军攻击",
    		"敌军攻击",
    		"任务完成",
    		"任务失败"
    	};
    
    /**
     * Packed 0xRRGGBB values, in the form Graphics.setColor(int) takes.
     */
    public static int[] statusColors = {
    		0xED2D3A,
    		0x1C5CFF,
    		0xEE9C0E,
    		0xBBBABA
    	};
    
    /**
     * Each message is a one-line array, the same shape as menuOptionsA, which the canvas assigns
     * to a screen's messageLines.
     */
    public static String[] cannotControlEnemyMessage = {
    		"不能控制敌方部队"
    	};
    
    public static String[] cannotAttackOwnMessage = {
    		"不能攻击己方部队"
    	};
    
    public static String[] menuOptionsA = { 
    		"存储", 
    		"退出", 
    		"返回" 
    };
    
    /**
     * The second string separates its two choices with blanks, so the layout depends on that exact
     * padding.
     */
    public static String[] yesNoOptions = {
        "是否重新开始", 
        "否            是" };
    
    /**
     * Stays null until loadTutorial is called on an instance, and that method rebuilds the table
     * on every call.
     */
    public static String[][] tutorialLines;
    
    public void loadTutorial()
    {
    	
        // Each inner array is one page of short lines. The trailing blanks on some lines are part
        // of the strings as drawn.
        tutorialLines = new String[][] {
            { "是否显示教学", "是              否" }, 
            { "首先将选择框移动", "到我方将要控制的", "部队上，并按数字", "键１确认                " }, 
            { "这时人物四周出现", "的方块为部队可以", "移动到的范围，在", "范围内的单元格上", "按数字键１，人物", "将移动到指定位置" }, 
            { "现在尝试控制你的", "部队移动到敌人身", "边                            " }, 
            { "现在出现的为命令", "菜单你可以选择相", "应的命令使部队执", "行。                        " }, 
            { "攻击：对攻击范围", "内的敌人进行打击", "休息：原地休息并", "适当恢复体力。    " }, 
            { "返回：撤消移动命", "令返回到行动前的", "位置。                   ", "回合：结束本回合", "切换敌方执行        " }, 
            { "现在请尝试选择", "“攻击”命令        " }, 
            { "这时人物四周出现", "的方块为部队可以", "攻击到的范围，在", "有敌人的位置上按", "数字键１将引发攻", "击行为                    " }, 
            { "现在你可以尝试攻", "击在范围内的敌人" }, 
            { "很好，现在你已经", "完全有能力去对付", "可恶的敌人了，冲", "上去把他们消灭吧" } 
        };
    }
        
}
