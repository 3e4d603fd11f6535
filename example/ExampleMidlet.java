import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// 示例：扮演游戏的角色，打开计费界面出售道具，结束后回到自己的界面
public class ExampleMidlet extends MIDlet implements PayCallback, CommandListener {

    // MicroEmulator 默认设备的全屏尺寸
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 220;

    private final Command buyLevel = new Command("关卡包", Command.SCREEN, 1);
    private final Command buyMoney = new Command("金币", Command.SCREEN, 2);
    private Form returnScreen;

    protected void startApp() {
        if (returnScreen != null) {
            return;
        }
        returnScreen = new Form("游戏");
        returnScreen.addCommand(buyLevel);
        returnScreen.addCommand(buyMoney);
        returnScreen.setCommandListener(this);
        returnScreen.append("关卡包已购买: " + SmsPayCanvas.isPurchased() + "\n");
        commandAction(buyLevel, returnScreen);
    }

    // 关卡包("01")买一次永久有效，金币("06")可以重复购买
    private void buy(String packageType, String outlineText, String title) {
        new SmsPayCanvas(this, returnScreen, this, SCREEN_WIDTH, SCREEN_HEIGHT, //
                "1001", // appId
                "2001", // subId
                2, // totalFee
                1, // partFee
                packageType, outlineText, //
                1, // wordType
                title);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == buyLevel) {
            buy("01", "Level", "开启全部关卡");
        } else {
            buy("06", "Money", "购买一万金币");
        }
    }

    public void onPayFinished(boolean sendSucceeded, String packageType) {
        String outcome = "道具 " + packageType + (sendSucceeded ? " 购买成功" : " 未购买");
        System.out.println(outcome);
        returnScreen.append(outcome + "\n");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
