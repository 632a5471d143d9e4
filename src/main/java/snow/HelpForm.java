/*
 * Shows either the game's help text or an about text, as chosen by the constructor flag, and its
 * back command returns the display to gameScreen. The caller must set the public gameScreen and
 * midlet fields before back is pressed, since commandAction reads both.
 */
package snow;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm
        extends Form implements CommandListener {
    public HelpForm(String strTitle, boolean help) {
        super(strTitle);
        setCommandListener(this);
        // The backCommand field initializer runs right after super(), so the command already
        // exists when it is added here.
        addCommand(backCommand);
        if (help) append("游戏者在游戏主选单中选择开始游戏命令后进入游戏。进入游戏后玩家控制雪男在冰川的绳索上用雪球阻击入侵者，入侵者也会向雪男投掷雪球。玩家要准确的判断投掷的力量，从而击中敌人，雪男和敌人都可以在绳索上自由上下移动来躲避雪球，同时还要不停的向对方进攻，每当击中敌人时，敌人损失体力，当体力损失尽的时候，敌人就坠落悬崖。而雪男也有体力，当体力耗尽时。损失一条生命，开始时玩家共有3条生命，每得到5000分，增加一次游戏机会。杀死一名敌人得到1000分奖励。游戏共设有5关，敌人数量会不断增加。\n操作说明  方向按键：屏幕下方的中间圆形上下控制雪男的移动，按下键为确定投掷力度。数字键：数字键2（上）8（下）5（确定投掷）");
        else append("\n关于:\nwww.studio.example\n");
    }


    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(gameScreen);
        }
    }

    public MainDisplay gameScreen;
    public TanYYMIDlet midlet;
    public Command backCommand = new Command("返回", Command.BACK, 2);
}
