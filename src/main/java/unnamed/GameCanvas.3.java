package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    public Image bgImage;
    public AnimatedSprite hud;

    boolean isRunning = false;

    public static byte screenState = -1;

    public static boolean paused = false;

    public static final Font smallFont = Font.getFont(0, 0, 8);

    static final int fontHeight = smallFont.getHeight();

    int scrollOffset;

    final int maxLevel;

    int bagSize;
    int frameIndex;
    int counter;
    int step;

    static boolean bottomBarVisible;
    boolean hasMoreItems;

    int messageTimer2;

    boolean isPlayerTurn;

    String saveName;

    String helpText;

    String[] menuItems2;
    private boolean isTransitioning2;

    int animationStep;

    Image buttonImage;
    static Image arrowDownImage;
    static Image backImage;
    int frameCount;
    int mapWidth;
    int mapHeight;
    int itemTypeCount;

    static int animFrame;
    Image hudImage;

    Image arrowLeftImage;

    static Actor player;

    static int cameraX2;
    static int cameraY;

    String currentMapName;

    int dropIndex;
    int initialY;
    int savedX;
    int rowHeight;
    byte bonusType;
    int savedY;
    int bonusCount;

    static int[][] levelStats = new int[3][11];

    static long[][] scores = new long[3][2];
    boolean[][] flagTable;
    int gold;

    static byte[][] cooldowns = new byte[3][4];

    static int[] itemCounts;
    static int[] indexBufferB;
    static byte[] itemLevels;
    static int[] keyCodes;

    static int gameStarted = 0;
    HudController hudController;
    BattleScreen battleScreen;
    boolean attackBlocked;
    boolean autoPlay;

    static Vector effectList = new Vector();

    static Image spriteSheet = loadImage("resource", 4, null);

    static Vector enemyUnits = new Vector();
    static int panelX = 28;
    static int panelY = 40;
    static int panelWidth = 184;
    static int panelHeight = 231;
    static boolean gameOver = false;

    public static int[] itemCosts;
    public static int[] bagStates;

    public static boolean ignoreCollisions = false;
    int idleTicks;

    void drawSelectFrame(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int width = hudImage.getWidth();
        int height = hudImage.getHeight() / 7;
        int datang0x = (240 - width) >> 1;

        int datang0y = 277;
        int arowX1 = datang0x - 13;
        int arowX2 = datang0x + width + 10;
        // 左右箭头随动画帧来回摆动
        if (animFrame % 10 < 5) {
            int offset = animFrame % 5;
            arowX1 -= offset;
            arowX2 += offset;
        } else {
            int offset = animFrame % 5;
            arowX1 += offset;
            arowX2 -= offset;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(buttonImage, 0, 0, 20);
        DrawUtil.drawRegion(g, hudImage, width - width >> 1, frameIndex * height, width, height, 0, ((240 - width) >> 1) + 5, datang0y - 2
        );
        DrawUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, arowX1, datang0y - 2 + ((height - arrowLeftImage.getHeight()) >> 1)
        );
        DrawUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, arowX2, datang0y - 2 + ((height - arrowLeftImage.getHeight()) >> 1)
        );
    }

    void drawSendingScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        String sendingText = "发送中...";
        g.drawString(sendingText, (240 - smallFont.stringWidth(sendingText)) >> 1, (320 - fontHeight) >> 1, 20);
    }

    private void drawHelpList(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int datang0x = 28;
        int startY = 30;
        int bottomMargin = 63;
        drawPanel(g, 0, 0, 240, 320);
        int scrollStep = 5;

        if (!hasMoreItems && !isPlayerTurn) {
            if (menuItems2.length * (fontHeight + 4) + bagSize >= 257) {
                bagSize = bagSize - scrollStep;
            } else {
                hasMoreItems = true;
            }
        }
        if (hasMoreItems) {
            if (messageTimer2 == 1 && bagSize < 0) {
                bagSize = bagSize + scrollStep;
            }
            if (messageTimer2 == 2 && menuItems2.length * (fontHeight + 4) + bagSize >= 257) {
                bagSize = bagSize - scrollStep;
            }
        }
        g.setColor(0);
        g.setClip(0, startY, 240, 320 - bottomMargin);
        //绘制详细文本
        for (int i = 0; i < menuItems2.length; i++) {
            g.drawString(menuItems2[i], datang0x, i * (fontHeight + 4) + 30 + bagSize, 20);
        }
        if (hasMoreItems) {
            if (bagSize < 0) {
                DrawUtil.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10
                );
            }
            if (menuItems2.length * (fontHeight + 4) + bagSize >= 257) {
                DrawUtil.drawImage(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
            }
        }
    }

    private void drawInfoPanel(Graphics g) {
        if (!hasMoreItems && !isPlayerTurn) {
            if (menuItems2.length * (fontHeight + 4) + bagSize >= 30) {
                bagSize = bagSize - 3;
            } else {
                hasMoreItems = true;
            }
        }
        if (hasMoreItems) {
            hasMoreItems = false;
            bagSize = 0;
        }
        if (hasMoreItems) {
            if (messageTimer2 == 1 && bagSize < 0) {
                bagSize = bagSize + 3;
            }
            if (messageTimer2 == 2 && menuItems2.length * (fontHeight + 4) + bagSize >= 257) {
                bagSize = bagSize - 3;
            }
        }
        //背景绘制
        drawFramedBox(g, panelX, panelY, panelWidth, panelHeight, spriteSheet, 33, 43, 21, 15);
        g.setClip(0, 0, 240, 320);
        int widthCount19 = panelWidth / 4;
        int heightCount11e = panelHeight / 2;
        int widthCount23 = panelWidth / 6;
        int halfPanelWidth = panelWidth / 2;
        for (int i = 0; i < heightCount11e; i++) {
            //左边框
            DrawUtil.drawRegion(g, spriteSheet, 15, 33, 4, 2, 0, panelX, panelY + i * 2);
            //右边框
            DrawUtil.drawRegion(g, spriteSheet, 15, 33, 4, 2, 2, panelWidth + panelX - 2, panelY + i * 2);
        }
        //上边框
        for (int i = 0; i < widthCount23; i++) {
            DrawUtil.drawRegion(g, spriteSheet, 32, 0, 6, 7, 0, panelX + 6 * i, panelY
            );
        }
        DrawUtil.drawRegion(g, spriteSheet, 39, 0, 12, 9, 0, panelX + (panelWidth - 8 >> 1) - 12, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 39, 0, 12, 9, 0, panelX + (panelWidth - 8 >> 1) + 8, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 52, 0, 8, 11, 0, panelX + (panelWidth - 8 >> 1), panelY
        );
        //左右上角
        DrawUtil.drawRegion(g, spriteSheet, 0, 0, 31, 22, 0, panelX - 16, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 0, 0, 31, 22, 2, panelX + panelWidth - 15, panelY
        );
        //横向分割
        g.setClip(panelX + 4, panelY + 180, panelWidth - 8, 20);
        int countNumberDraw12b = (panelWidth - 8) / 21;
        int drawedWidth21 = (panelWidth - 8) % 21;
        int drawedWidth128 = 5;
        for (int i = 0; i < countNumberDraw12b; i++) {
            g.drawRegion(spriteSheet, 33, 43, 21, 15, 0, panelX + 4 + i * 21,
                    panelY + 180, 20);
            g.drawRegion(spriteSheet, 33, 43, 21, drawedWidth128, 0, panelX + 4 + i * 21,
                    panelY + 180 + 15, 20);
        }

        //下边框
        g.setColor(7882800);
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        for (int i = 0; i < halfPanelWidth; i++) {
            DrawUtil.drawRegion(g, spriteSheet, 19, 62, 2, 6, 0, panelX + i * 2,
                    panelY + panelHeight - 6);
        }
        DrawUtil.drawRegion(g, spriteSheet, 0, 57, 18, 10, 0, panelX - 4, panelY + panelHeight - 11
        );
        DrawUtil.drawRegion(g, spriteSheet, 0, 57, 18, 10, 2,
                panelX + panelWidth - 14, panelY + panelHeight - 11);
        //字符绘制
        g.setClip(panelX, panelY + 20, panelWidth, 165);
        g.setColor(0);
        for (int i = 0; i < menuItems2.length; i++) {
            g.drawString(menuItems2[i], panelX + 20, i * (fontHeight + 4)
                    + 160 + bagSize, 20);
        }
    }

    static void drawBottomBar(Graphics g) {
        int hx;
        hx = 17;
        if (bottomBarVisible && screenState != 126) {
            hx = 84;
        }
        g.setClip(0, 320 - hx, 240, backImage.getHeight());
        g.drawImage(backImage, 240 - backImage.getWidth() - 10, 320 - hx, 20
        );
    }

    private void handleKeyInput() {
        if (GameCore.isKeyPressed(10, true)) {
            DrawUtil.reset();
            if (isTransitioning2) {
                screenState = 1;
            } else {
                screenState = 7;
                exitToMenu();
            }
        }
        if (hasMoreItems) {
            if (isUpHeld()) {
                messageTimer2 = 1;
            } else if (isDownHeld()) {
                messageTimer2 = 2;
            }
        }
    }

    // 花括号 {} 内的内容是控制标记，不计入行宽
    public static String[] wrapText(String text, int maxWidth) {
        int startIdx = 0;
        int lastLineBreak = 0;
        int accumulatedWidth = 0;
        int firstCharSkipped = 0;
        int ignoreWidth = 0;
        Vector lines = new Vector(90);

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                ignoreWidth = 1;
            }
            if (ignoreWidth == 0) {
                if (firstCharSkipped == 0) {
                    firstCharSkipped = 1;
                } else {
                    accumulatedWidth += smallFont.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                ignoreWidth = 0;
            }
            if (accumulatedWidth >= maxWidth || text.charAt(i) == '\n') {
                lastLineBreak = i;
                lines.addElement(new String(text.substring(startIdx, lastLineBreak)));
                startIdx = i;
                accumulatedWidth = 0;
            }
        }

        if (lastLineBreak < text.length()) {
            if (text.charAt(lastLineBreak) == '\n') {
                lastLineBreak++;
            }
            lines.addElement(new String(text.substring(lastLineBreak, text.length())));
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
            if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
                result[i] = result[i].substring(1, result[i].length());
            }
        }
        return result;
    }

    void startGame2(boolean continueGame, int slot) {
        ignoreCollisions = false;
        gameOver = false;
        screenState = 2;
        animFrame = 0;
        hudController.continueGame = continueGame;
        effectList.removeAllElements();
        enemyUnits.removeAllElements();
        cameraY = 0;
        cameraX2 = 0;
        int itemIndex = 0;
        int code;
        for (code = 33; code <= 47; ++code) {
            if (getAttr(code, 4) == 0) {
                itemLevels[itemIndex] = (byte) code;
                ++itemIndex;
            }
        }

        if (itemIndex > 0) {
            keyCodes = new int[itemIndex];
            for (code = 0; code < itemIndex; ++code) {
                keyCodes[code] = itemLevels[code];
            }
        }

        hudController.clear();
        if (!continueGame) {
            player = new Actor(0);

            player.status = 0;
            Character first = new Character();
            first.id = 0;
            effectList.addElement(first);
            enemyUnits.addElement(first);
            attackBlocked = false;
            autoPlay = false;
            gameStarted = 1;
            for (int i = 0; i < 3; ++i) {
                levelStats[i][6] = levelStats[i][0] = getStat(i, 2);
                levelStats[i][7] = levelStats[i][1] = getStat(i, 3);
                levelStats[i][2] = getStat(i, 4);
                levelStats[i][3] = getStat(i, 5);
                levelStats[i][4] = getStat(i, 6);
                levelStats[i][9] = getStat(i, 7);
                levelStats[i][10] = getStat(i, 8);
                levelStats[i][8] = 1;
                levelStats[i][5] = 0;
            }
            for (int i = 0; i < scores.length; ++i) {
                scores[i][0] = 0;
                scores[i][1] = 1;
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    battleScreen.learnedSkills[i][j] = -1;
                }
                battleScreen.learnedCount[i] = -1;
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    cooldowns[i][j] = -1;
                }
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    flagTable[i][j] = false;
                }
            }

            for (int i = 0; i < itemCosts.length; i++) {
                itemCosts[i] = 0;
            }

            for (int i = 0; i < bagStates.length; i++) {
                bagStates[i] = 0;
            }

            gold = 100;
            itemCounts = null;
            indexBufferB = null;
            itemCounts = new int[itemTypeCount];
            indexBufferB = new int[itemTypeCount];
            battleScreen.learnSkill(0, (byte) 3, false);
            battleScreen.learnSkill(0, (byte) 5, false);
            battleScreen.learnSkill(1, (byte) 2, false);
            battleScreen.learnSkill(1, (byte) 1, false);

            hudController.loadScript("/start.s");
        } else {
            loadGame(slot);
        }
        hudController.refresh();
        HudController.setValue("key", 1);
    }

    void loadGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("datang" + slot, true);
            if (store.getNumRecords() <= 0) {
                HudController.status = 3;
                store.closeRecordStore();
                return;
            }

            HudController.status = 5;
            HudController.messages.removeAllElements();
            DrawUtil.reset();
            hudController.statusText = " ";
            repaintNow();
            byte[] buffer = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            saveName = dis.readUTF();
            helpText = saveName;
            int effectCount = dis.readInt();
            for (int i = 0; i < effectCount; ++i) {
                Character unit = new Character();
                unit.id = dis.readInt();
                effectList.addElement(unit);
            }
            int enemyCount = dis.readInt();
            for (int i = 0; i < enemyCount; ++i) {
                Character unit = new Character();
                unit.id = dis.readInt();
                enemyUnits.addElement(unit);
            }
            short valueCount = dis.readShort();
            for (int i = 0; i < valueCount; ++i) {
                HudController.values[i] = dis.readInt();
            }
            int startId = ((Character) effectList.elementAt(0)).id;
            player = new Actor(startId);
            player.status = 0;
            cameraX2 = dis.readShort();
            cameraY = dis.readShort();
            player.tileX = dis.readShort();
            player.tileY = dis.readShort();
            player.direction = dis.readByte();
            dropIndex = cameraX2;
            initialY = cameraY;
            currentMapName = dis.readUTF();
            gold = dis.readInt();
            for (int i = 0; i < itemCounts.length; ++i) {
                itemCounts[i] = dis.readInt();
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    cooldowns[i][j] = dis.readByte();
                }
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    battleScreen.learnedSkills[i][j] = dis.readByte();
                    flagTable[i][j] = dis.readBoolean();
                }
                battleScreen.learnedCount[i] = dis.readByte();
                for (int j = 0; j < 11; ++j) {
                    levelStats[i][j] = dis.readInt();
                }
                for (int j = 0; j < 2; ++j) {
                    scores[i][j] = dis.readLong();
                }
            }
            mapWidth = dis.readInt();
            mapHeight = dis.readInt();

            for (int i = 0; i < itemCosts.length; i++) {
                itemCosts[i] = dis.readInt();
            }

            for (int i = 0; i < bagStates.length; i++) {
                bagStates[i] = dis.readInt();
            }

            savedX = player.tileX;
            rowHeight = player.tileY;
            bonusType = player.direction;
            savedY = mapWidth;
            bonusCount = mapHeight;
            hudController.loadScript(currentMapName);
            dis.close();
            bais = null;
            buffer = null;
            store.closeRecordStore();
            dis = null;
            DrawUtil.reset();
            HudController.status = 3;
        } catch (Exception e) {
        }

    }

    public void saveGame(int slot) {
        System.out.println("sadsadsa");
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if (slot == 2) {
                dos.writeUTF("完成度 " + HudController.getValue("ST") * 100 / 92 + "%");
            } else {
                dos.writeUTF(helpText);
            }
            int size = effectList.size();
            dos.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dos.writeInt(((Character) effectList.elementAt(i)).id);
            }
            size = enemyUnits.size();
            dos.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dos.writeInt(((Character) enemyUnits.elementAt(i)).id);
            }
            dos.writeShort(HudController.valueCount);
            for (int i = 0; i < HudController.valueCount; ++i) {
                dos.writeInt(HudController.values[i]);
            }
            dos.writeShort(cameraX2);
            dos.writeShort(cameraY);
            dos.writeShort(player.tileX);
            dos.writeShort(player.tileY);
            dos.writeByte(player.direction);
            dos.writeUTF(currentMapName);
            dos.writeInt(gold);
            for (int i = 0; i < itemCounts.length; ++i) {
                dos.writeInt(itemCounts[i]);
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    dos.writeByte(cooldowns[i][j]);
                }
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    dos.writeByte(battleScreen.learnedSkills[i][j]);
                    dos.writeBoolean(flagTable[i][j]);
                }
                dos.writeByte(battleScreen.learnedCount[i]);
                for (int j = 0; j < levelStats[i].length; ++j) {
                    dos.writeInt(levelStats[i][j]);
                }
                for (int j = 0; j < scores[i].length; ++j) {
                    dos.writeLong(scores[i][j]);
                }
            }
            dos.writeInt(mapWidth);
            dos.writeInt(mapHeight);

            for (int i = 0; i < itemCosts.length; i++) {
                dos.writeInt(itemCosts[i]);
            }

            for (int i = 0; i < bagStates.length; i++) {
                dos.writeInt(bagStates[i]);
            }

            RecordStore recordStore = RecordStore.openRecordStore("datang" + slot, true);
            byte[] record = baos.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, record, 0, record.length);
            } else {
                recordStore.addRecord(record, 0, record.length);
            }
            recordStore.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hudController.showMessage("游戏已保存", 800, true, false);
    }

    boolean hasSavedGame(int slot) {
        boolean exists = false;
        try {
            RecordStore store = RecordStore.openRecordStore("datang" + slot, true);
            if (store.getNumRecords() > 0) {
                exists = true;
            } else {
                exists = false;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return exists;
    }

    public void finishStage(boolean dash) {
        System.out.println("穿越");
        if (dash) {
            ignoreCollisions = true;
            autoPlay = true;
            idleTicks = 0;
            player.refresh();
            player.speed += 2;
        } else {
            idleTicks = 0;
            ignoreCollisions = false;
            autoPlay = false;
            player.refresh();
        }
    }

    long levelReward(int index) {
        long reward;
        if (levelStats[index][8] == 0) {
            reward = 100;
        } else if (levelStats[index][8] == 1) {
            reward = 300;
        } else if (levelStats[index][8] < 9) {
            reward = 120 * (levelStats[index][8] + 2) / (10 - levelStats[index][8]) + 400;
        } else if (levelStats[index][8] == 9) {
            reward = 1300;
        } else if (levelStats[index][8] < 19) {
            reward = 1200 * (levelStats[index][8] + 3) / (20 - levelStats[index][8]) + 700;
        } else if (levelStats[index][8] == 19) {
            reward = 15500;
        } else if (levelStats[index][8] < 29) {
            reward = 4000 * levelStats[index][8] / (30 - levelStats[index][8]) + 1000;
        } else if (levelStats[index][8] == 29) {
            reward = 170000;
        } else if (levelStats[index][8] <= 49) {
            reward = 20000 * (levelStats[index][8] + 10) / (50 - levelStats[index][8]) + 10000;
        } else {
            reward = 80000 * (levelStats[index][8] + 10) / (51 - levelStats[index][8]) + 10000;
        }
        return reward;
    }
}
