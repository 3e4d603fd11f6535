import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the real SmsPayCanvas inside MicroEmulator's headless mode, with example/example.jad's
// QQSMS attributes, the way a game opens it.
public class SmsPayCanvasTest {

    // The game: hands in itself, its return screen and the callback.
    public static class Game extends MIDlet implements PayCallback {
        static Game instance;
        final Form returnScreen = new Form("game");
        final List<String> results = new ArrayList<String>();

        protected void startApp() {
            instance = this;
        }

        public void onPayFinished(boolean sendSucceeded, String packageType) {
            results.add(sendSucceeded + " " + packageType);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    // Records what is drawn: "text x,y anchor #color", and the texts alone
    static class RecordingGraphics extends Graphics {
        final List<String> drawn = new ArrayList<String>();
        final StringBuffer texts = new StringBuffer();
        int color;

        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(s + " " + x + "," + y + " " + anchor + " #" + Integer.toHexString(color));
            texts.append(s).append('|');
        }

        public void setColor(int c) {
            color = c;
        }

        public int getColor() {
            return color;
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setFont(Font f) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }
    }

    static Game game;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "--propertiesjad",
                "example/example.jad", Game.class.getName() });
        for (int i = 0; i < 100 && Game.instance == null; i++) {
            Thread.sleep(50);
        }
        game = Game.instance;
    }

    @Before
    public void startUnpaid() throws Exception {
        Display.getDisplay(game).setCurrent(game.returnScreen);
        current();
        SmsPayCanvas.running = false;
        awaitReset();
        MIDletBridge.getRecordStoreManager().deleteStores();
        field("purchased").set(null, Boolean.FALSE); // an earlier test's bought item stays in the static state
        game.results.clear();
    }

    static SmsPayCanvas open(String item, int totalFee, int partFee) {
        return new SmsPayCanvas(game, game.returnScreen, game, 176, 220, "1001", "2001", totalFee, partFee, item,
                "desc", 1, "Buy it");
    }

    // Presses the left soft key and waits for the sending thread.
    static void pay(SmsPayCanvas canvas) throws Exception {
        canvas.keyPressed(-6);
        awaitSent();
    }

    static void awaitSent() throws Exception {
        assertEquals(1, SmsPayCanvas.state);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("SmsPayCanvas$1")) {
                t.join(5000);
            }
        }
    }

    // Presses a soft key through the emulator's event thread, as a player does, and waits for the reset.
    static void leave(int key) throws Exception {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
        awaitReset();
    }

    // Waits for the refresh thread to end and reset the state.
    static void awaitReset() throws Exception {
        for (int i = 0; i < 250 && (SmsPayCanvas.midlet != null || refreshing()); i++) {
            Thread.sleep(20);
        }
        assertNull(SmsPayCanvas.midlet);
    }

    static boolean refreshing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("SmsPayCanvas") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    static Displayable current() throws Exception {
        Thread.sleep(50);
        return Display.getDisplay(game).getCurrent();
    }

    static String painted(SmsPayCanvas canvas) {
        RecordingGraphics g = new RecordingGraphics();
        canvas.paint(g);
        return g.texts.toString();
    }

    static Field field(String name) throws Exception {
        Field f = SmsPayCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static DataInputStream recordData(String key, int index) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(key, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(index)));
        rs.closeRecordStore();
        return in;
    }

    // "purchased paid" of an item's record
    static String record(String key, int index) throws Exception {
        DataInputStream in = recordData(key, index);
        return in.readBoolean() + " " + in.readInt();
    }

    static int paidMoney() throws Exception {
        return recordData("GJ_hadPayMoney", 1).readInt();
    }

    static Attributes jad() throws Exception {
        Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        return ((Manifest) f.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
    }

    @Test
    public void opensConfirmScreenForAnItemNotBought() throws Exception {
        SmsPayCanvas canvas = open("01", 2, 1);
        assertSame(canvas, current());
        assertEquals("Buy it|只需信息费2元|需发送2条短信|1元/条(不含通信费)|是|否|已发送0条|仅需再发送2条|", painted(canvas));
    }

    @Test
    public void boughtPermanentItemGoesStraightToReturnScreen() throws Exception {
        SmsPayCanvas canvas = open("13", 1, 1);
        pay(canvas);
        leave(-7);
        Display.getDisplay(game).setCurrent(new Form("elsewhere"));

        open("13", 1, 1);
        assertSame(game.returnScreen, current());
        assertFalse(SmsPayCanvas.running);
    }

    @Test
    public void paysOneSmsAtATimeUntilTheTotal() throws Exception {
        SmsPayCanvas canvas = open("01", 2, 1);
        pay(canvas);
        assertEquals("10660001", field("payAddress").get(null));
        assertEquals("1 1001 2001 Z600 C1 C2 IC N73 10001 01 desc Z600", field("payText").get(null));
        assertEquals(0, SmsPayCanvas.state);
        assertTrue(painted(canvas).contains("已发送1条|仅需再发送1条|"));
        assertEquals("false 1", record("GJ_isBuyLevel", 2));
        int paidMoney = paidMoney();

        pay(canvas);
        assertEquals(2, SmsPayCanvas.state);
        assertTrue(painted(canvas).startsWith("短信发送成功!|"));
        assertEquals("true 2", record("GJ_isBuyLevel", 2));
        assertEquals(paidMoney + 1, paidMoney());
    }

    @Test
    public void partFeeAndFeeModePickPortAndText() throws Exception {
        open("06", 2, 2);
        leave(-7);
        assertEquals("10660002", field("payAddress").get(null));
        open("06", 3, 3);
        leave(-7);
        assertEquals("10660000", field("payAddress").get(null));

        jad().putValue("QQSMS-FeeMode", "1");
        try {
            SmsPayCanvas canvas = open("06", 4, 2);
            assertEquals("10669001", field("payAddress").get(null));
            assertEquals("FEE1001", field("payText").get(null));
            assertTrue(SmsPayCanvas.priceText.contains("需发送1条短信"));
            pay(canvas);
            assertEquals(2, SmsPayCanvas.state);
        } finally {
            jad().putValue("QQSMS-FeeMode", "0");
        }
    }

    @Test
    public void rightKeyLeavesAndResetsButNotWhileSending() throws Exception {
        SmsPayCanvas canvas = open("01", 1, 1);
        canvas.keyPressed(-6);
        canvas.keyPressed(-7);
        assertEquals(1, SmsPayCanvas.state);
        assertTrue(game.results.isEmpty());
        awaitSent();

        leave(-22);
        assertEquals("[true 01]", game.results.toString());
        assertSame(game.returnScreen, current());
        assertNull(SmsPayCanvas.titleText);

        open("02", 2, 1);
        leave(-7);
        assertEquals("[true 01, false 02]", game.results.toString());
    }

    @Test
    public void consumablesAreSoldAgainAndUnknownItemsKeepNoRecord() throws Exception {
        pay(open("99", 1, 1));
        assertEquals(2, SmsPayCanvas.state);
        assertEquals("[GJ_hadPayMoney]", Arrays.toString(RecordStore.listRecordStores()));
        leave(-7);

        SmsPayCanvas canvas = open("06", 1, 1);
        pay(canvas);
        assertEquals(2, SmsPayCanvas.state);
        assertEquals("false 0", record("GJ_isBuyMoney", 4));
        leave(-7);
        assertSame(open("06", 1, 1), current());
    }

    @Test
    public void levelPackIsPurchasedOnceFullyPaid() throws Exception {
        assertFalse(SmsPayCanvas.isPurchased());
        SmsPayCanvas canvas = open("01", 2, 1);
        pay(canvas);
        assertFalse(SmsPayCanvas.isPurchased());
        pay(canvas);
        assertTrue(SmsPayCanvas.isPurchased());
    }

    @Test
    public void partialPaymentIsKeptAndMissingRecordsReadAsNotBought() throws Exception {
        assertFalse(SmsPayCanvas.loadRecord("GJ_isBuyRevive", 5));
        SmsPayCanvas canvas = open("02", 2, 1);
        pay(canvas);
        leave(-7);

        assertTrue(SmsPayCanvas.loadRecord("GJ_isBuyRevive", 5));
        assertTrue(painted(open("02", 2, 1)).contains("已发送1条|仅需再发送1条|"));
        assertFalse(SmsPayCanvas.loadRecord("GJ_isBuyRevive", 6));
    }

    @Test
    public void wrapsTextPlainAndOutlinedAtTheSamePlace() {
        int[] field = { 0, 0, 0, 170, 100 };
        RecordingGraphics plain = new RecordingGraphics();
        SmsPayCanvas.drawWrappedText(plain, "abcdef&ghijkl", field, 0xff0000, 0x00ff00, false);
        int line = SmsPayCanvas.font.getHeight();
        assertEquals("[abcdef 87,2 17 #ff0000, ghijkl 87," + (line + 2) + " 17 #ff0000]", plain.drawn.toString());

        RecordingGraphics outlined = new RecordingGraphics();
        SmsPayCanvas.drawWrappedText(outlined, "abcdef&ghijkl", field, 0xff0000, 0x00ff00, true);
        assertEquals(10, outlined.drawn.size());
        assertEquals("abcdef 86,2 17 #ff00", outlined.drawn.get(0));
        assertEquals(plain.drawn.get(0), outlined.drawn.get(4));
        assertEquals(plain.drawn.get(1), outlined.drawn.get(9));

        RecordingGraphics narrow = new RecordingGraphics();
        SmsPayCanvas.drawWrappedText(narrow, "abcdefghijkl", new int[] { 0, 0, 0, 40, 100 }, 0, 0, false);
        StringBuffer joined = new StringBuffer();
        for (String d : narrow.drawn) {
            String text = d.substring(0, d.indexOf(' '));
            assertTrue(SmsPayCanvas.font.stringWidth(text) < 36);
            joined.append(text);
        }
        assertTrue(narrow.drawn.size() > 1);
        assertEquals("abcdefghijkl", joined.toString());
    }
}
