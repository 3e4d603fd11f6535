import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import meldevio.Connector;

public final class SmsPayCanvas extends Canvas implements Runnable {

    /********************************************************************************************************************/
    // 计费相关信息
    /********************************************************************************************************************/
	private QQSMS sdk = null;

	private static String firstPayCode; // 计费类型1的指令端口号
    private static String secondPayCode; // 计费类型2的指令端口号
    private static String freeSmsCode; // 免费计费代码

    private static String channelFirst; // 渠道1
    private static String channelSecond; // 渠道2
    private static String interChannel; // 中间渠道

    private static String qqNumber; // QQ号码

    private static int feeMode; // 0-自己构造计费短信 其他-使用SDK提供的计费代码
    private static String feeCode; // SDK提供的计费代码
    private static String feePort; // SDK提供的计费指令端口号

    // 实际发送的内容
    private static String payText;
    private static String payAddress; // 接收指令端口号

	/******************************************************************************************************************/
    // 游戏的屏幕分辨率
    public static int screenWidth;
    public static int screenHeight;

    // 普通变量
    public static byte state;
    public static boolean running;
    public static boolean sendFailed;
    public static boolean sendSucceeded;
    private static MessageConnection connection;
    private static String messageBody;

    // 界面状态
    private static final byte STATE_CONFIRM = 0;
    private static final byte STATE_SENDING = 1;
    private static final byte STATE_RESULT = 2;

    // 游戏的编号信息
    private static String appId ; // 游戏的应用编号
    private static String subId ; // 渠道包的渠道编号
    
    // 计费短信中使用的字段
    private static String productCode = "Z600";

    // 计费要求的字符间空格
    private static String separator = " ";

    // 界面显示的文字
    public static String titleText;
    public static String priceText;

    // 前一个变量指明每条短信的计费金额，后一个变量指明共要计费的金额
    private static int perSmsCount;
    private static int totalFee;

    // 其他
    private static int totalPaid = 0; // 在游戏内一共支付的款项
    private static boolean purchased = false;
    private static int paidCount = 0;
    private static String recordKey = null;
    public static byte recordIndex;
    public static MIDlet midlet;
    public static PayCallback listener;
    private static Displayable returnScreen;

    /********************************************************************************************************************/
    // UI
    /********************************************************************************************************************/
    public static final Font font;

    public static final int lineHeight;

    private static final int baseline;

    public static final int textOffset;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight() - 1; // 行高
        baseline = font.getBaselinePosition(); // 基线
        textOffset = baseline - (lineHeight >> 1);
    }

    public SmsPayCanvas() {
    }

    public SmsPayCanvas(MIDlet midlet,//
            Displayable returnScreen, //
            PayCallback callback,//
            int screenWidth,//
            int screenHeight,//
            String appId,
            String subId,
            int totalFee,//整个活动需要计费元
            int partFee,//每条短信文类型对应的计费元
            String packageType, //
            String outlineText, //
            int wordType,
            String title) { 
        // Order matters: applyBuyType sets recordKey and recordIndex, which loadRecord needs to
        // find this item's saved state.
        this.setFullScreenMode(true);

        // 由文字类别编号生成key和index
        applyBuyType(packageType);

        // 在这里，装载系统里的计费完成情况，赋值给 purchased
        loadRecord(recordKey, recordIndex);

        // 检查游戏是否已经计费，若已计费则直接返回下一屏
        if (purchased) {
            // An item already marked purchased skips the screen. None of the statics below are set
            // and no repaint thread starts.
            Display.getDisplay(midlet).setCurrent(returnScreen);
            return;
        }

        // These statics must be set before loadSdkData, which reads appId (parsed as an int) and
        // doFeeType.
        SmsPayCanvas.midlet = midlet;
        SmsPayCanvas.returnScreen = returnScreen;
        SmsPayCanvas.itemName = packageType;
        SmsPayCanvas.itemDescription = outlineText;
        SmsPayCanvas.doFeeType = wordType;
        SmsPayCanvas.appId = appId;
        SmsPayCanvas.subId = subId;
        SmsPayCanvas.screenWidth = screenWidth;
        SmsPayCanvas.screenHeight = screenHeight;
        SmsPayCanvas.listener = callback;

        sdk = new QQSMS(midlet);
        loadSdkData();
        
        // 设置必要参数
        SmsPayCanvas.totalFee = totalFee;
        SmsPayCanvas.perSmsCount = partFee;
        
        // 构造规定文
        SmsPayCanvas.messageBody = new StringBuffer()//
                .append("1").append(separator)//
                .append(SmsPayCanvas.appId).append(separator)//
                .append(SmsPayCanvas.subId).append(separator)//
                .append(productCode).append(separator)//
                .append(channelFirst).append(separator)//
                .append(channelSecond).append(separator)//
                .append(interChannel).append(separator)
                .append("N73").append(separator)//
                .append(qqNumber).append(separator)//
                .append(SmsPayCanvas.itemName).append(separator)//
                .append(SmsPayCanvas.itemDescription).append(separator)//
                .append(productCode).toString();
        // 设置该Canvas为当前窗口
        Display.getDisplay(midlet).setCurrent(this);
        SmsPayCanvas.setState(STATE_CONFIRM);
        SmsPayCanvas.running = true;
        SmsPayCanvas.sendFailed = false;
        SmsPayCanvas.sendSucceeded = false;
        SmsPayCanvas.titleText = title;

        // feeMode 0 sends the self-built text. partFee 1 or 2 picks that billing type's port, and
        // any other value uses the free code's port.
        if (feeMode == 0) {
        	if (partFee == 1) {
                SmsPayCanvas.payText = SmsPayCanvas.messageBody;
                SmsPayCanvas.payAddress = SmsPayCanvas.firstPayCode;
            } //
            else if (partFee == 2) {
                SmsPayCanvas.payText = SmsPayCanvas.messageBody;
                SmsPayCanvas.payAddress = SmsPayCanvas.secondPayCode;
            } //
            else {
                SmsPayCanvas.payText = SmsPayCanvas.messageBody;
                SmsPayCanvas.payAddress = SmsPayCanvas.freeSmsCode;
            }
        } else {
        	SmsPayCanvas.payText = SmsPayCanvas.feeCode;
            SmsPayCanvas.payAddress = SmsPayCanvas.feePort;
            // With SDK fee codes one message covers the whole fee, so the price text shows 1
            // message at totalFee yuan.
            SmsPayCanvas.perSmsCount = totalFee;
        }

        // '&' marks a forced line break for drawWrappedText. Example: totalFee 6, perSmsCount 2
        // gives "需发送3条短信" and "2元/条". perSmsCount is a divisor here, so it must not be zero.
        SmsPayCanvas.priceText = new StringBuffer()//
                .append("只需信息费").append(totalFee).append("元&")//
                .append("需发送").append(totalFee / SmsPayCanvas.perSmsCount).append("条短信&")//
                .append(SmsPayCanvas.perSmsCount).append("元/条(不含通信费)").toString();
        new Thread(this).start();
    }
    
    public final void loadSdkData() {
    	if (sdk != null) {
    		// Index 1 of each SDK array is the port; for getDoFeeCode, index 0 is the text and
    		// index 1 the port.
    		firstPayCode = sdk.requestSMS(1)[1];
    		
    		secondPayCode = sdk.requestSMS(2)[1];

    		freeSmsCode = sdk.getFreeCode()[1];

    		sdk.getGameCenterName();
    		sdk.getGameCenterUrl();

    		String[] feeCodeData = sdk.getDoFeeCode(doFeeType, Integer.parseInt(appId));
    		feeCode = feeCodeData[0];
    		feePort = feeCodeData[1];

    		sdk.getTerm();

    		channelFirst = sdk.getChannelFirst();
    		channelSecond = sdk.getChannelSecond();
    		interChannel = sdk.getInterChannel();

    		qqNumber = sdk.getQQ();

    		feeMode = sdk.getFeeMode();
    	}
    }

    private static int doFeeType;
    private static String itemName ;
    private static String itemDescription;

    /**
     * Maps a package type to its own record store name and record id. Unknown types get a null key
     * and id 0.
     */
    public final void applyBuyType(final String s) {
        if (s.equals("01")) {
            recordKey = "GJ_isBuyLevel";
            recordIndex = 2;
        } //
        else if (s.equals("13")) {
            recordKey = "GJ_isBuyTimesExperience";
            recordIndex = 3;
        } //
        else if (s.equals("06")) {
            recordKey = "GJ_isBuyMoney";
            recordIndex = 4;
        } //
        else if (s.equals("02")) {
            recordKey = "GJ_isBuyRevive";
            recordIndex = 5;
        } //
        else if (s.equals("15")) {
            recordKey = "GJ_isBuyGrade";
            recordIndex = 6;
        } //
        else if (s.equals("04")) {
            recordKey = "GJ_isBuySuit";
            recordIndex = 7;
        } //
        else if (s.equals("10")) {
            recordKey = "GJ_isBuySkill";
            recordIndex = 8;
        } //
        else {
            recordKey = null;
            recordIndex = 0;
        }
    }

    /**
     * 界面刷新的线程
     */
    public final void run() {
        // Repaints about every 100 ms. Clearing running ends the loop, and the statics are then
        // reset.
        long startTime;
        while (running) {
            startTime = System.currentTimeMillis();

            repaint();
            serviceRepaints();
            // Repeats the sleep if it wakes early, so each frame lasts at least 100 ms.
            while (System.currentTimeMillis() - startTime < 100) {
                try {
                    Thread.sleep(100 - (System.currentTimeMillis() - startTime));
                } catch (Exception e) {
                }
            }
        }
        if (!running) {
            resetState();
        }
    }

    /**
     * Clears per-purchase statics so the next canvas starts fresh. totalPaid is kept; it is the
     * stored running sum and is reloaded before each add.
     */
    public final void resetState() {
        SmsPayCanvas.screenWidth = 0;
        SmsPayCanvas.screenHeight = 0;

        SmsPayCanvas.running = false;
        SmsPayCanvas.state = STATE_CONFIRM;
        SmsPayCanvas.midlet = null;
        sdk = null;
        SmsPayCanvas.returnScreen = null;
        SmsPayCanvas.listener = null;
        SmsPayCanvas.sendFailed = false;
        SmsPayCanvas.sendSucceeded = false;
        SmsPayCanvas.purchased = false;
        SmsPayCanvas.recordKey = null;
        SmsPayCanvas.recordIndex = 0;

        SmsPayCanvas.perSmsCount = 0;
        SmsPayCanvas.totalFee = 0;
        SmsPayCanvas.paidCount = 0;

        SmsPayCanvas.titleText = null;
        SmsPayCanvas.priceText = null;

        SmsPayCanvas.appId = null;
        SmsPayCanvas.subId = null;
    }

    // 键盘监听处理方法
    public final void keyPressed(int keyCode) {
        // 左右软键用 6 和 7 来代替
        keyCode = Math.abs(keyCode);
        if (keyCode == 21 || keyCode == 6) {
            keyCode = 6;
        } //
        else if (keyCode == 22 || keyCode == 7) {
            keyCode = 7;
        }
        // Left soft key ("是") only acts on the confirm screen: it starts sending and shows the
        // sending screen.
        if (keyCode == 6) {
            switch (state) {
            case SmsPayCanvas.STATE_CONFIRM:
                startPayment();

                setState(STATE_SENDING);
                return;
            }
            return;
        }
        // Right soft key reports the current result to the listener and returns to the previous
        // screen. It is ignored while sending.
        if (keyCode == 7) {
            switch (state) {
            case STATE_CONFIRM:
                listener.onPayFinished(sendSucceeded, itemName);
                if (midlet != null && returnScreen != null) {
                    Display.getDisplay(midlet).setCurrent(returnScreen);
                }
                running = false;
                return;
            case STATE_SENDING:
                return;
            case STATE_RESULT:
                listener.onPayFinished(sendSucceeded, itemName);
                if (midlet != null && returnScreen != null) {
                    Display.getDisplay(midlet).setCurrent(returnScreen);
                }
                running = false;
                return;
            }
        }
    }

    // ================= 发送短信线程处理 ==================
    public final void startPayment() {
        // Sending runs off the UI thread. The 300 ms wait keeps the sending screen up and normally
        // lets keyPressed set STATE_SENDING before checkPayResult changes the state.
        new Thread() {
            public final void run() {
                sendMessage();
                final long startTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTime < 300) {
                    try {
                        Thread.sleep(300 - (System.currentTimeMillis() - startTime));
                    } catch (Exception e) {
                    }
                }
                checkPayResult();
            }
        }.start();
    }

    // 发送信息方法
    public final void sendMessage() {
        // After this method, sendFailed is always the opposite of sendSucceeded.
        try {
            connection = (MessageConnection) Connector.open(new StringBuffer("sms://").append(payAddress).toString());
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setPayloadText(payText);
            connection.send(textMessage);

            sendSucceeded = true;
            sendFailed = !sendSucceeded;
        } catch (final Exception e) {
            System.out.println("短信连接到指令接入号时失败！");
            sendFailed = true;
            sendSucceeded = !sendFailed;
            return;
        }
    }

    // =================发送完成的处理方法===================\\

    public final void checkPayResult() {

        // totalPaid is reloaded from its record before adding, so the saved total grows across
        // sessions.
        if (sendSucceeded) {
            loadRecord("GJ_hadPayMoney", 1);
            paidCount += perSmsCount;
            totalPaid += perSmsCount;
            saveRecord("GJ_hadPayMoney", 1);

        }

        // paidCount sums each successful message. Example: totalFee 6 and perSmsCount 2 reach 6
        // after the third success. Until then the confirm screen returns for the next message,
        // with sendSucceeded cleared.
        if (paidCount >= totalFee) {
            purchased = true;
            setState(SmsPayCanvas.STATE_RESULT);
        } else {
            purchased = false;
            sendSucceeded = false;
            setState(SmsPayCanvas.STATE_CONFIRM);
        }

        // 保存当前商品的购买状态
        saveRecord(recordKey, recordIndex);
    }

    // ================ 游戏状态控制方法 ===================
    public static final void setState(final byte newState) {
        state = newState;
    }

    // ================ 绘图 ========================
    public final void paint(final Graphics g) {
        switch (state) {
        case SmsPayCanvas.STATE_CONFIRM:
            paintConfirm(g);
            return;

        case STATE_SENDING:
            paintSending(g);
            return;

        case STATE_RESULT:
            paintResult(g);
            return;
        }
    }

    // 确认界面
    public final void paintConfirm(final Graphics g) {
        paintFrame(g);

        drawWrappedText(g, SmsPayCanvas.titleText, new int[] { 0, 16, 30, SmsPayCanvas.screenWidth - 32, 120 },
                0x792386, 0x792386, false);

        drawWrappedText(g, SmsPayCanvas.priceText, new int[] { 0, 10, (SmsPayCanvas.screenHeight >> 1) - 20,
                SmsPayCanvas.screenWidth - 10, 120 }, 0x8A401F, 0x8A401F, false);

        // 绘制左右选择键
        g.setClip(12, 12, SmsPayCanvas.screenWidth - 24, SmsPayCanvas.screenHeight - 24);
        g.setColor(0x8A401F);
        g.drawString("是", 13, SmsPayCanvas.screenHeight - 13, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", SmsPayCanvas.screenWidth - 13, SmsPayCanvas.screenHeight - 13, Graphics.BOTTOM
                | Graphics.RIGHT);

        g.setColor(0xff0000);
        // Example: paidCount 2, perSmsCount 2, totalFee 6 shows 1 sent and 2 remaining.
        g.drawString("已发送" + (paidCount / perSmsCount) + "条", SmsPayCanvas.screenWidth / 2, SmsPayCanvas.screenHeight - 60,
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("仅需再发送" + ((totalFee - paidCount) / perSmsCount) + "条", SmsPayCanvas.screenWidth / 2, SmsPayCanvas.screenHeight - 40,
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    // 发送中界面
    public final void paintSending(final Graphics g) {
        paintFrame(g);
        g.setColor(0x8A401F);
        g.setFont(SmsPayCanvas.font);
        g.drawString("短信发送中，请稍后...", SmsPayCanvas.screenWidth / 2, SmsPayCanvas.screenHeight / 2, Graphics.HCENTER
                | Graphics.TOP);
    }

    // 发送结果界面
    public final void paintResult(final Graphics g) {
        paintFrame(g);
        g.setFont(SmsPayCanvas.font);
        g.setColor(0x8A401F);
        if (sendFailed) {
            g.drawString("短信发送失败!", SmsPayCanvas.screenWidth / 2, (SmsPayCanvas.screenHeight / 2) - 60,
                    Graphics.HCENTER | Graphics.TOP);
        } //
        else if (sendSucceeded) {
            g.drawString("短信发送成功!", SmsPayCanvas.screenWidth / 2, (SmsPayCanvas.screenHeight / 2) - 60,
                    Graphics.HCENTER | Graphics.TOP);
            g.drawString("请及时保存游戏", SmsPayCanvas.screenWidth / 2, (SmsPayCanvas.screenHeight / 2) - 30,
                    Graphics.HCENTER | Graphics.TOP);

            g.setColor(0x8A401F);
            g.drawString("返回", SmsPayCanvas.screenWidth - 13, SmsPayCanvas.screenHeight - 13, Graphics.BOTTOM
                    | Graphics.RIGHT);
        }
    }

    /********************************************************************************************************************/
    // 帮助方法
    /********************************************************************************************************************/
    public final void fillScreen(final Graphics g, final int color) {
        g.setColor(color);
        g.setClip(0, 0, SmsPayCanvas.screenWidth, SmsPayCanvas.screenHeight);
        g.fillRect(0, 0, SmsPayCanvas.screenWidth, SmsPayCanvas.screenHeight);
    }

    public final void paintFrame(final Graphics g) {

        // 背景
        fillScreen(g, 0xffffdb);

        // 周边的框
        g.setColor(0x731c00);
        g.drawRect(3, 3, SmsPayCanvas.screenWidth - 6, SmsPayCanvas.screenHeight - 6);

        g.setColor(0x56563e);
        g.drawRect(8, 8, SmsPayCanvas.screenWidth - 16, SmsPayCanvas.screenHeight - 16);

        g.setColor(0xf8af69);
        g.drawRect(12, 12, SmsPayCanvas.screenWidth - 24, SmsPayCanvas.screenHeight - 24);
    }

    /**
     * 判断是否已经购买
     */
    public static final boolean isPurchased() {
        loadRecord("GJ_isBuyLevel", 2);
        return purchased;
    }

    /**
     * 保存购买信息
     */
    public static final boolean saveRecord(final String recordName, final int idx) {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);

            // Each record store holds this item's data at record id idx.
            final byte[] array = writeState(recordName, idx, bos, dos);

            writeRecordStore(recordName, idx, array);
            bos.close();
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 加载购买信息
     */
    public static final boolean loadRecord(final String recordName, final int idx) {
        try {
            // 获取相应的存档
            final byte[] data = readRecordStore(recordName, idx);
            if (data == null) {
                return false;
            }
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bis);

            readState(recordName, idx, dis);
            dis.close();
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写入商品状况信息
     */
    private static byte[] writeState(final String recordName, final int idx, final ByteArrayOutputStream bos, final DataOutputStream dos)
            throws Exception {
        // Record layout: a boolean purchased, then an int paidCount. "GJ_hadPayMoney" holds only
        // the int totalPaid. readState must read the same layout.
        if (recordName.equals("GJ_isBuyLevel")) {
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuyTimesExperience")) {
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuyMoney")) {
            // Consumables: once bought, the stored state goes back to unpaid and the in-memory
            // fields are cleared too.
            if (purchased) {
                purchased = false;
                paidCount = 0;
            }
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuyRevive")) {
            if (purchased) {
                purchased = false;
                paidCount = 0;
            }
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuyGrade")) {
            if (purchased) {
                purchased = false;
                paidCount = 0;
            }
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_hadPayMoney")) {
            dos.writeInt(totalPaid);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuySuit")) {
            if (purchased) {
                purchased = false;
                paidCount = 0;
            }
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        } //
        else if (recordName.equals("GJ_isBuySkill")) {
            if (purchased) {
                purchased = false;
                paidCount = 0;
            }
            dos.writeBoolean(purchased);
            dos.writeInt(paidCount);
            return bos.toByteArray();
        }
        // An unknown name yields null, so nothing is stored.
        return null;
    }

    /**
     * 读入商品状况信息
     */
    private static boolean readState(final String recordName, final int idx, final DataInputStream dis) throws Exception {
        // Must mirror writeState's field order for each name.
        if (recordName.equals("GJ_isBuyLevel")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuyTimesExperience")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuyMoney")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuyRevive")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuyGrade")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } //
        else if (recordName.equals("GJ_hadPayMoney")) {
            totalPaid = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuySuit")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        } else if (recordName.equals("GJ_isBuySkill")) {
            purchased = dis.readBoolean();
            paidCount = dis.readInt();
            return true;
        }
        return true;
    }

    private static boolean writeRecordStore(final String recordName, final int idx, final byte[] data) {
        try {
            final RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs == null) {
                return false;
            }

            // RMS record ids start at 1 and setRecord needs the id to exist. One-byte placeholder
            // records are added until id idx does.
            while (rs.getNumRecords() < idx) {
                rs.addRecord(new byte[] { 0 }, 0, 1);
            }

            rs.setRecord(idx, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] readRecordStore(final String recordName, final int idx) {
        try {
            // 获取相应的存档
            final RecordStore rs = RecordStore.openRecordStore(recordName, true);
            // A record that has never been written counts as unpaid: purchased and paidCount are
            // cleared and null is returned.
            if (rs == null || rs.getNumRecords() < idx) {
                purchased = false;
                paidCount = 0;

                return null;
            }
            final byte[] data = rs.getRecord(idx);
            rs.closeRecordStore();
            return data;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * textField is {unused, x, y, width, height}. Lines are centered at x + width/2 + 2; for x 16
     * and width 208 that is 122.
     */
    public static final void drawWrappedText(//
            final Graphics g, //
            String text, //
            final int[] textField,//
            final int textColor, //
            final int borderColor, //
            final boolean center) {
        int finished = 0;
        int lineStart = 0;
        int textIndex = 0;
        int lineBreak = 0;
        final int HEIGHT = font.getHeight();//行高
        final int WIDTH = textField[3];
        final int POSITION = textField[2];//y轴坐标
        int line = 0;
        final int centerX = textField[1] + textField[3] / 2 + 2;

        g.setClip(textField[1], textField[2], textField[3], textField[4]);
        g.setFont(SmsPayCanvas.font);
        g.setColor(textColor);
        while (finished == 0) {
            // Adds characters while the line is narrower than width - 4. The '&' check stops
            // before the marker so it is never drawn.
            while (font.stringWidth(text.substring(lineStart, textIndex)) < WIDTH - 4) {

                textIndex++;
                //当超出字符串末尾时停止
                if (textIndex > text.length()) {
                    // Running past the end still draws the final partial line after the step back
                    // below.
                    finished = 1;
                    break;
                }
                //当到达需要换行的标示处退出
                else if (textIndex < text.length()&&text.charAt(textIndex) == '&') {
                    lineBreak = 1;
                    break;
                }
            }
            if (lineBreak == 0) {//没到换行标示处，回退一个字
                // The last character added made the line too wide, so it goes back to the next
                // line.
                textIndex--;
            }

            if (center) {
                drawOutlinedText(g, text.substring(lineStart, textIndex), centerX, POSITION + (line * HEIGHT) + 2,
                        Graphics.HCENTER | Graphics.TOP, textColor, borderColor);
            } else {
                g.drawString(text.substring(lineStart, textIndex), centerX, POSITION + (line * HEIGHT) + 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
            if (lineBreak == 1) {
                // Skips the '&' itself so the next line starts after it.
                textIndex += 1;
            }
            lineStart = textIndex;
            line += 1;
            lineBreak = 0;
        }
    }

    public static final void drawOutlinedText(//
            final Graphics g, //
            final String text, //
            final int x, //
            int y, //
            final int anchor, //
            final int fontColor, //
            final int frameColor) {
        // Four copies offset by one pixel in frameColor form the outline, then the text goes on
        // top. The caller's color is restored afterwards.
        final int savedColor = g.getColor();

        // Turns a baseline anchor into a vertically centered one. Example: font height 15,
        // baseline 12 gives lineHeight 14 and textOffset 12 - 7 = 5.
        if (anchor == (Graphics.BASELINE | Graphics.HCENTER)) {// 基线锚点修正
            y += textOffset;
        }

        g.setColor(frameColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);

        g.setColor(savedColor);
    }
}
