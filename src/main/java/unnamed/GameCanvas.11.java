package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布，继承 FullCanvas，实现 Runnable。
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public Image bgImage;

    public static boolean paused = false;

    // 游戏字体（系统、普通、小号）
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 字体高度
    static final int fontHeight = smallFont.getHeight();

    TextRenderer hudPanel;

    public static Store dataStore;

    byte cursorDirection;

    // 装备槽光标索引
    static byte cursorIndex;

    int charIndex;

    int currentMana;

    int elapsedTicks;

    int itemCount;

    int offsetX;

    // 物品描述文本数组
    static String[] itemDescs;

    // 常用颜色定义 (RGB)
    static int colorOrange = 16748838;   // 橙色
    static int colorGreen = 65280;       // 绿色
    static int colorBlack = 0;           // 黑色
    static int colorYellow = 16776960;   // 黄色
    static int colorRed = 16711680;      // 红色

    // 各角色属性表 [角色][属性索引]：0=生命, 1=灵力, 6=生命上限, 7=灵力上限
    static int[][] levelStats = new int[3][11];

    // 光标行（取自 confirmMenu 的选中项）
    byte cursorRow;

    // 3 个角色各 4 个装备槽的装备编号，小于 0 表示空槽
    static byte[][] cooldowns = new byte[3][4];

    // 物品数量数组
    static int[] itemCounts;

    // itemCounts 的副本缓冲区（由 resetIconMap 复制）
    static int[] indexBufferB;

    // Card 对象列表
    static Vector effectList = new Vector();

    // 主精灵图
    static Image spriteSheet = loadImage("resource", 4, null);

    static Image iconA;
    static Image iconD;
    static Image iconF;
    static Image iconG;

    static Image iconH, iconI;

    // 确定/取消图标
    static Image confirmIcons;

    // 面板绘制参数
    static int panelX = 28;       // x
    static int panelY = 40;       // y
    static int panelWidth = 184;  // w
    static int panelHeight = 231; // h

    // 各 UI 组件
    static ListMenu itemList;
    static ListMenu confirmMenu;
    static TextRenderer menuRenderer;

    // 界面状态
    static int menuCursor;
    static boolean inMenu;
    static boolean inDetail;
    static boolean inConfirm;
    static boolean firstRun = true;

    // 菜单按钮文本
    String[] MENU_LABELS;

    // 任务文本数组
    public static String[] equipLabels;
    public static String[] currentSubNames;

    // 箭头图片
    private Image arrowImageRight;

    // 按钮图片
    private Image okImage;
    private Image cancelImage;

    // 数字图片
    private Image digitImages;

    // 标志：是否显示确认升级对话框
    boolean confirmDialogShown;

    // 音效提示图片
    private Image soundAskImage;

    // 启动页图片
    private Image splashImage;

    // ==================== 个人装备界面绘制 ====================
    private void paintEquipment(Graphics g) {
        // 当前选中角色的编号（编号 6 按 0 处理）
        int cardId = ((Card) effectList.elementAt(cursorRow)).id == 6 ? 0 : ((Card) effectList.elementAt(cursorRow)).id;

        // 1. 绘制精灵图区域
        drawSpriteFrame(g, panelX + 57, panelY + 7, 120, 152, spriteSheet, 19, 43, 13, 18);

        // 2. 绘制面板背景
        drawMainScreen(g, panelX, panelY, panelWidth, panelHeight);
        GfxUtil.drawImage(g, arrowImageRight, panelX + 11, panelY + 182, 0);

        // 3. 绘制 4 个装备槽（选中槽用 cancelImage，其余用 okImage）
        for (int i = 0; i < 4; i++) {
            if (i == cursorIndex) {
                g.setColor(247, 231, 132);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                drawBorder(g, panelX + 60, panelY + 16 + i * ((cancelImage.getHeight() >> 2) + 4), okImage.getWidth() + 2, (okImage.getHeight() >> 2) + 4);
                GfxUtil.drawImage(g, cancelImage, 0, (okImage.getHeight() >> 2) * i, okImage.getWidth(), okImage.getHeight() >> 2, 0, panelX + 61, panelY + 18 + i * ((okImage.getHeight() >> 2) + 4));
            } else {
                g.setColor(247, 231, 132);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                drawBorder(g, panelX + 60, panelY + 16 + i * ((cancelImage.getHeight() >> 2) + 4), okImage.getWidth() + 2, (okImage.getHeight() >> 2) + 4);
                GfxUtil.drawImage(g, okImage, 0, (cancelImage.getHeight() >> 2) * i, cancelImage.getWidth(), cancelImage.getHeight() >> 2, 0, panelX + 61, panelY + 18 + i * ((okImage.getHeight() >> 2) + 4));
            }
        }

        // 4. 绘制升级图标（确认或普通）
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        if (inConfirm) {
            // 确认状态：显示右半图片
            GfxUtil.drawImage(g, iconF, iconF.getWidth() >> 1, 0, iconF.getWidth() >> 1, iconF.getHeight(), 0, panelX + 61, panelY + 115);
        } else {
            GfxUtil.drawImage(g, iconF, 0, 0, iconF.getWidth() >> 1, iconF.getHeight(), 0, panelX + 61, panelY + 115);
        }

        // 5. 如果当前槽位有装备（cooldowns >= 0）
        if (cooldowns[cardId][cursorIndex] >= 0) {
            // 5.1 按品级设置颜色
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            if (getRank(cooldowns[cardId][cursorIndex]) == 0) {
                g.setColor(16702389);
            } else if (getRank(cooldowns[cardId][cursorIndex]) == 1) {
                g.setColor(colorGreen);
            } else if (getRank(cooldowns[cardId][cursorIndex]) == 2) {
                g.setColor(6724095);  // 淡蓝
            } else if (getRank(cooldowns[cardId][cursorIndex]) == 3) {
                g.setColor(colorYellow);
            } else if (getRank(cooldowns[cardId][cursorIndex]) == 4) {
                g.setColor(colorOrange);
            }
            // 配置并绘制列表
            itemList.rowHeight = fontHeight;
            itemList.active = true;
            itemList.x = panelX + 86;
            itemList.y = panelY + 10;
            itemList.textOffset = 0;
            itemList.width = 70;
            itemList.focused = true;
            itemList.selectedIndex = 0;
            itemList.reset();
            itemList.update();
            itemList.paint(g);

            // 5.2 绘制"等级 X"
            g.setColor(16702389);
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.drawString("\u7b49\u7ea7 ", panelX + 90, panelY + 10 + (fontHeight - 1), 20);
            drawNumber(g, digitImages, getRank(cooldowns[cardId][cursorIndex]) + 1, panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);

            // 5.3 根据槽位绘制不同的属性行
            switch (cursorIndex) {
                case 0:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u653b\u51fb+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 9), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u6cd5\u653b+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 12), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    break;
                case 1:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u751f\u547d+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 7), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u9632\u5fa1+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 10), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    break;
                case 2:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u654f\u6377+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 11), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u9b54\u9632+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 13), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    break;
                case 3:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u6cd5\u529b+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(cooldowns[cardId][cursorIndex], 8), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - iconG.getHeight() >> 1), 20);
                    g.setColor(colorRed);
                    break;
            }

            // 5.4 根据属性 5（升级条件）绘制下一级信息
            g.setColor(colorRed);
            if (getAttr(cooldowns[cardId][cursorIndex], 5) == 0) {
                // 已满级：显示“最高级”
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u6700\u9ad8\u7ea7", panelX + 90, panelY + 10 + 4 * (fontHeight - 1), 20);
            } else {
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u5347\u7ea7\u6761\u4ef6", panelX + 90, panelY + 10 + 4 * (fontHeight - 1), 20);

                // 下一级等级
                g.setColor(colorYellow);
                g.drawString("\u7b49\u7ea7 ", panelX + 90, panelY + 10 + 5 * (fontHeight - 1), 20);
                drawNumber(g, iconD, getAttr(cooldowns[cardId][cursorIndex] + 1, 6), panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + 5 * (fontHeight - 1) + (fontHeight - 1 - iconD.getHeight() >> 1), 20);

                // 所需银子
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u94f6\u5b50 ", panelX + 90, panelY + 10 + 6 * (fontHeight - 1), 20);
                drawNumber(g, iconD, getAttr(cooldowns[cardId][cursorIndex], 5), panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + 6 * (fontHeight - 1) + (fontHeight - 1 - iconD.getHeight() >> 1), 20);
            }

            // 5.5 如果确认升级对话框显示，则绘制遮罩和选项
            if (confirmDialogShown) {
                drawPanel(g, panelX + 10, panelY + 40, 156, 60);
                g.setClip(40, 100, 160, 80);
                g.setColor(7876654);
                g.drawString("\u786e\u5b9a\u5347\u7ea7\uff1f", 240 - smallFont.stringWidth("\u786e\u5b9a\u5347\u7ea7\uff1f") >> 1, panelY + 50, 20);

                // 绘制确认/取消图标
                GfxUtil.drawImage(g, confirmIcons, 0, 0, confirmIcons.getWidth() >> 1, confirmIcons.getHeight(), 0, panelX + 28, panelY + 75);
                GfxUtil.drawImage(g, confirmIcons, confirmIcons.getWidth() >> 1, 0, confirmIcons.getWidth() >> 1, confirmIcons.getHeight(), 0, 180 - (confirmIcons.getWidth() >> 1), panelY + 75);
            }
        } else {
            // 6. 槽位无装备：显示“没有装备”
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.setColor(15381119);
            g.drawString("\u6ca1\u6709\u88c5\u5907", panelX + 90, panelY + 40, 20);

            // 如果确认升级对话框显示，同样绘制遮罩，但内容不同
            if (confirmDialogShown) {
                drawPanel(g, 20, 100, 200, 80);
                g.setClip(0, 0, 240, 320);
                GfxUtil.drawText(g, "\u76ee\u524d\u6ca1\u6709\u88c5\u5907", 240 - smallFont.stringWidth("\u76ee\u524d\u6ca1\u6709\u88c5\u5907") >> 1, 120, 9195569, 16764057);
            }
        }
    }

    // ==================== 状态界面绘制 ====================
    public void paintStatus(Graphics g) {
        drawSpriteFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMainScreen(g, panelX, panelY, panelWidth, panelHeight);

        GfxUtil.drawImage(g, arrowImageRight, panelX + 11, panelY + 182, 0);
        drawBorder(g, panelX + 18, panelY + 15, 140, 50);
        if (inMenu) {
            itemList.focused = true;
        } else {
            itemList.focused = false;
        }

        byte[] specialItems = GameCanvas.getSpecialItems();
        for (int i = 0; i < 4; i++) {
            drawSlot(g, panelX + 18, panelY + 80 + i * 23, 140, 22);

            if (specialItems != null && itemList.scrollTop + i <= specialItems.length - 1) {
                int count = itemCounts[specialItems[itemList.scrollTop + i]];

                if (itemList.focused && i == itemList.selectedIndex - itemList.scrollTop) {
                    // 绘制选中状态的边框
                    drawBorder(g, panelX + 18, panelY + 80 + i * 23, 140, 22);
                    drawNumber(g, iconA, count, 156 + (count < 10 ? iconA.getWidth() / 10 : 0),
                            panelY + 84 + (fontHeight - iconA.getHeight() >> 1) + 23 * i, 3);
                } else {
                    // 绘制普通状态的数量
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    drawNumber(g, iconG, count, 160 + (count < 10 ? iconG.getWidth() / 10 : 0),
                            panelY + 84 + (fontHeight - iconG.getHeight() >> 1) + 23 * i, 3);
                }
            } else {
                // 绘制空位置的选中边框
                if (itemList.focused && i == itemList.scrollTop) {
                    drawBorder(g, panelX + 18, panelY + 80 + i * 23, 140, 22);
                }
            }
        }
        itemList.active = true;
        itemList.update();

        if (specialItems != null) {
            itemList.visibleCount = specialItems.length > 4 ? 4 : specialItems.length;
        }
        itemList.rowHeight = 23;
        itemList.x = panelX + 24;
        itemList.y = panelY + 81;
        itemList.textOffset = 0;
        itemList.width = 90;
        itemList.paint(g);
        if (specialItems != null && inMenu) {
            menuRenderer.setText(itemDescs[specialItems[itemList.selectedIndex]], 120, 42, smallFont.getHeight(), 1, smallFont);
            g.setColor(15592619);
            menuRenderer.layout();
            menuRenderer.paint(g, panelX + 25, panelY + 18, 15592619, colorBlack, false);
        }
        if (inDetail) {
            drawPanel(g, 15, 132, 210, 145);
            confirmMenu.focused = true;
            cursorRow = (byte) confirmMenu.selectedIndex;
            confirmMenu.update();
            confirmMenu.visibleCount = 3;
            confirmMenu.x = 75;
            confirmMenu.y = 147;
            confirmMenu.textOffset = -2;
            confirmMenu.width = 90;
            confirmMenu.paintItems(g);
            int cardId = ((Card) effectList.elementAt(cursorRow)).id == 6 ? 0 : ((Card) effectList.elementAt(cursorRow)).id;
            g.setClip(15, 130, 210, 148);
            g.setColor(7882800);
            g.drawString("生命：" + levelStats[cardId][0] + "/" + levelStats[cardId][6], panelX + 15, panelY + 100 + 7 + confirmMenu.getOffsetY(), 20);
            g.drawString("灵力：" + levelStats[cardId][1] + "/" + levelStats[cardId][7], panelX + 15, panelY + 100 + 5 + confirmMenu.getOffsetY() + smallFont.getHeight(), 20);
        }
    }

    // ==================== 任务界面绘制 ====================
    public void paintTasks(Graphics g) {
        drawSpriteFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMainScreen(g, panelX, panelY, panelWidth, panelHeight);

        GfxUtil.drawImage(g, arrowImageRight, panelX + 11, panelY + 182, 0);
        GfxUtil.drawImage(g, iconI, 0, 0, iconI.getWidth() >> 1, iconI.getHeight(), 0, panelX + 20, panelY + 12);
        GfxUtil.drawImage(g, iconI, iconI.getWidth() >> 1, 0, iconI.getWidth() >> 1, iconI.getHeight(), 0, panelX + 100, panelY + 12);
        drawBorder(g, panelX + 5, panelY + 38, 82, 136);
        drawBorder(g, panelX + 90, panelY + 38, 80, 136);

        if (inMenu) {
            if (firstRun) {
                GfxUtil.drawImage(g, iconH, 0, 0, iconH.getWidth() >> 1, iconH.getHeight(), 0, panelX + 20, panelY + 12);
            } else {
                GfxUtil.drawImage(g, iconH, iconH.getWidth() >> 1, 0, iconH.getWidth() >> 1, iconH.getHeight(), 0, panelX + 100, panelY + 12);
            }
            itemList.focused = true;
            if (firstRun) {
                if (equipLabels != null) {
                    menuRenderer.setText(equipLabels[itemList.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    menuRenderer.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }
            } else if (currentSubNames != null) {
                menuRenderer.setText(currentSubNames[itemList.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
            } else {
                menuRenderer.setText("没有任务", 160, 102, smallFont.getHeight(), 1, smallFont);
            }
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            for (int i = 0; i < itemList.visibleCount; i++) {
                if (itemList.focused && i == itemList.selectedIndex - itemList.scrollTop) {
                    g.setColor(7882800);
                    drawBorder(g, panelX + 6, panelY + 40 + i * 23, 80, 20);
                }
            }

            itemList.rowHeight = 23;
            itemList.active = true;
            itemList.update();
            itemList.x = panelX + 5;
            itemList.y = panelY + 41;
            itemList.textOffset = 1;
            itemList.width = 74;
            itemList.paint(g);

            g.setColor(255, 236, 151);
            menuRenderer.setText(menuRenderer.text, 50, 124, smallFont.getHeight(), (fontHeight) >> 1, smallFont);
            menuRenderer.layout();
            menuRenderer.paint(g, panelX + 100, panelY + 40, 15592619, 0, true);
        } else {
            itemList.focused = false;
        }
    }

    // ==================== 主菜单绘制 ====================
    public void paintMenu(Graphics g) {
        drawSpriteFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMainScreen(g, panelX, panelY, panelWidth, panelHeight);
        GfxUtil.drawImage(g, arrowImageRight, panelX + 11, panelY + 182, 0);

        int itemHeight = fontHeight + 2;
        int spacing = 2;
        if (inMenu) {
            drawBorder(g, panelX + 4, panelY + 19 + menuCursor * (itemHeight + spacing), panelWidth - 5, itemHeight);
        }

        g.setClip(panelX, panelY, panelWidth, panelHeight);
        for (int i = 0; i < 6; i++) {
            if (i == menuCursor && inMenu) {
                g.setColor(0xFFFFFF);
                g.drawString(MENU_LABELS[i], panelX + (panelWidth - smallFont.stringWidth("返回游戏") >> 1), panelY + 22 + i * (itemHeight + spacing), 20);
            } else {
                g.setColor(0xA58868);
                g.drawString(MENU_LABELS[i], panelX + (panelWidth - smallFont.stringWidth("返回游戏") >> 1), panelY + 22 + i * (itemHeight + spacing), 20);
            }
        }
    }

    // ==================== 工具方法：绘制带九宫格边框的面板 ====================
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        int fillCols = (width - 10) / 21;
        int fillColWidth = (width - 10) % 21;
        int fillRows = (height - 6) / 15;
        int fillRowHeight = (height - 6) % 15;

        g.setClip(x + 3, y + 3, width, height);
        for (int col = 0; col < fillCols; col++) {
            for (int row = 0; row < fillRows; row++) {
                GfxUtil.drawImage(g, spriteSheet, 33, 43, 21, 15, 0, x + 5 + col * 21, y + 3 + row * 15);
            }
            GfxUtil.drawImage(g, spriteSheet, 33, 43, 21, fillRowHeight, 0, x + 5 + col * 21, y + 3 + fillRows * 15);
        }
        for (int row = 0; row < fillRows; row++) {
            GfxUtil.drawImage(g, spriteSheet, 33, 43, fillColWidth, 15, 0, x + 3 + fillCols * 21, y + 3 + row * 15);
        }
        GfxUtil.drawImage(g, spriteSheet, 33, 43, fillColWidth, fillRowHeight, 0, x + 3 + fillCols * 21, y + 3 + fillRows * 15);

        int solidCols = (width - 18) / 4;
        int solidRows = height / 4;
        for (int col = 0; col < solidCols; col++) {
            GfxUtil.drawImage(g, spriteSheet, 15, 29, 4, 3, 0, x + 8 + col * 4, y + 3);
            GfxUtil.drawImage(g, spriteSheet, 15, 29, 4, 3, 0, x + 8 + col * 4, y + height - 3);
        }
        for (int row = 0; row < solidRows; row++) {
            GfxUtil.drawImage(g, spriteSheet, 22, 34, 3, 4, 0, x + 5, y + 3 + row * 4);
            GfxUtil.drawImage(g, spriteSheet, 22, 34, 3, 4, 0, x + width - 8, y + 3 + row * 4);
        }
        GfxUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 1, x, y);
        GfxUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 3, x + width - 18, y);
        GfxUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 0, x, y + height - 7);
        GfxUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 2, x + width - 18, y + height - 7);
    }

    // ==================== 辅助方法 ====================
    void resetIconMap() {
        for (int i = 0; i < indexBufferB.length; i++) {
            indexBufferB[i] = itemCounts[i];
        }
    }

    // ==================== 音效提示绘制 ====================
    void paintSoundPrompt(Graphics g) {
        g.setColor(0x000000);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        drawBackground(g);
        if (soundAskImage == null) {
            soundAskImage = loadImage("soundask", 7, null);
        }
        g.setColor(0xFFFFFF);
        g.drawString("是否开启音效", 240 - smallFont.stringWidth("是否开启音效") >> 1, 320 - soundAskImage.getHeight() - 40, 0);
        for (int i = 0; i <= 240; i += 40) {
            GfxUtil.drawImage(g, soundAskImage, 0, 0, soundAskImage.getWidth(), 5, 0, i, 320 - soundAskImage.getHeight() - 10);
        }
        GfxUtil.drawImage(g, soundAskImage, 0, 5, soundAskImage.getWidth() >> 1, 22, 0, 2, 320 - soundAskImage.getHeight());
        GfxUtil.drawImage(g, soundAskImage, soundAskImage.getWidth() >> 1, 5, soundAskImage.getWidth() >> 1, 22, 0, 240 - soundAskImage.getWidth() / 2 - 2, 320 - soundAskImage.getHeight());
    }

    // ==================== 启动界面绘制 ====================
    private void paintSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (splashImage != null) {
            g.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - splashImage.getHeight() >> 1, 20);
        }
    }
}
