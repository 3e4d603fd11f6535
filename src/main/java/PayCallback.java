// 计费界面结束时通知游戏
public interface PayCallback {

    void onPayFinished(boolean sendSucceeded, String packageType);
}
