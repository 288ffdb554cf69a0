package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主类
public class GameCanvas extends FullCanvas implements Runnable
{

    public static final Font smallFont;

    static
    {
        smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    }

    public Image leftIcon;
    public Image bgImage;
    public SpriteAnimation hud;
    static byte nextState;
    public static byte screenState = -1;
    int introCounter = 0;
    boolean hasLowLevelUnit = false;
    static final int fontHeight = smallFont.getHeight();
    TextRenderer hudPanel;
    byte subState;
    static byte musicState;
    static byte hudOffsetX2;
    byte menuIndex;
    static byte cursorIndex;
    static int tickInterval = 50;
    int charIndex;
    int lineIndex;
    static boolean bottomBarVisible;
    String helpText;
    static String itemNameList[];
    static String creditLines[] = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);
    static final String soundLabel[] =
    {
        "\u97F3\u6548\uFF1A"
    };
    static final String onOffLabels[] =
    {
        "\u5173", "\u5F00"
    };
    boolean isWaiting;
    String smsMessage;
    static int animFrame;
    Image arrowLeftImage;
    TileMap gameData;
    static Vector entities = new Vector();
    static int cameraX2;
    static int cameraY;
    boolean isFlashing;
    int flashTick;
    static String itemNames[];
    static String itemDescs[];
    static int colorWhite = 0xFFFFFF;
    static int colorBlack = 0;
    static int colorYellow = 0xFFFF00;
    int gold;
    static byte itemLevels[];
    static int itemPrices[];
    Image endImage;
    MenuPanel buttonA;
    MenuPanel buttonC;
    MenuPanel buttonD;
    MenuPanel buttonE;
    MenuPanel buttonF;
    MenuPanel bonusPanel;
    MenuPanel battleMenu;
    MenuPanel buttonI;
    MenuPanel buttonJ;
    GameEngine messageBox;
    BattleLog battleLog;
    ShopMenus menus;
    boolean animDone;
    static Image spriteSheet = loadImage("resource", 4, null);
    static Image iconD;


    static int panelX = 28, panelY = 40, panelWidth = 184, panelHeight = 231;
    public static TextRenderer fontHolderA, fontHolderB;
    public static int fadeOffset = 30;
    public static int viewHeight = 30;
    public static boolean isPaintEnabled = false;
    public static boolean hideScene = false;
    public static int hintOffsetX = -60;
    public static int hintStep = 0;
    public boolean isDirty;
    public boolean isAlerted;
    public MenuPanel itemButton;
    public MenuPanel bottomPanel;
    int smsTick;
    public static int fadeLevel = 0;
    public static boolean isBuying = false;
    public static int buyCount = 0;

    // draws the entities of layer 9
    void drawBackSprites(Graphics g)
    {
        Player player;

        // depth keys are computed, but the drawing keeps the list order
        int x[] = new int[entities.size()];
        int y[] = new int[entities.size()];
        for (int i = 0; i < x.length; i++)
        {
            player = (Player) entities.elementAt(i);
            x[i] = player.posY + player.sprite.footOffset;
            y[i] = i;
        }

        for (int i = 0; i < y.length; i++)
        {
            player = (Player) entities.elementAt(y[i]);
            if (player.layer != 9)
            {
                continue;
            }
            if (isOnScreen(player))
            {
                player.draw(g, player.posX + cameraX2, player.posY + cameraY);
            }
        }
    }

    // draws the entities of layer 11
    void drawFrontSprites(Graphics g)
    {
        Player player;

        // depth keys are computed, but the drawing keeps the list order
        int x[] = new int[entities.size()];
        int y[] = new int[entities.size()];
        for (int i = 0; i < x.length; i++)
        {
            player = (Player) entities.elementAt(i);
            x[i] = player.posY + player.sprite.footOffset;
            y[i] = i;
        }

        for (int i = 0; i < y.length; i++)
        {
            player = (Player) entities.elementAt(y[i]);
            if (player.layer != 11)
            {
                continue;
            }
            if (isOnScreen(player))
            {
                player.draw(g, player.posX + cameraX2, player.posY + cameraY);
            }
        }
    }

    public void paint(Graphics g)
    {
        drawScreen(g);
    }

    public void drawScreen(Graphics graphics)
    {
        graphics.setFont(smallFont);
        if (gameData != null)
        {
            gameData.setOffset(-cameraX2, -cameraY);
        }
        switch (screenState)
        {
        case 1: // '\001'
            drawSelectFrame(graphics);
            break;

        case 7: // '\007'
        case 11: // '\013'
        case 12: // '\f'
        case 18: // '\022'
        case 23: // '\027'
        case 33: // '!'
        case 4: // '\004'
        case 10: // '\n'
        case 101:
        case 109: // 'm'
        case 111: // 'o'
        case 112: // 'p'
        case 114: // 'r'
        case 115: // 's'
        case 116: // 't'
        case 125: // '}'
        case 126: // '~'
            if (bottomBarVisible || nextState == 15 && screenState == 11)
            {
                break;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if (isPaintEnabled == false)
            {
                if (!hideScene && gameData != null)
                {
                    gameData.drawLower(graphics, 0, 0);
                }
                drawSortedUnits(graphics);
                if (!hideScene && gameData != null)
                {
                    gameData.drawUpper(graphics, 0, 0);
                }
                drawFrontSprites(graphics);
                drawBackSprites(graphics);
            }
            if (helpText != null)
            {
                drawOutlinedText(graphics, helpText, 240 - smallFont.stringWidth(helpText) - (hintOffsetX < 3 ? hintOffsetX : 3), 2 - (hintOffsetX < 100 ? 0 : hintOffsetX - 100), 0, 0xffff00, smallFont);
                if (hintOffsetX < 500)
                {
                    hintOffsetX += 2;
                    if (hintStep > 50)
                    {
                        if (hintOffsetX > 80)
                        {
                            hintOffsetX = 80;
                        }
                    }
                }
            }
            break;

        default:
            break;
        }
        if (bottomBarVisible)
        {
            graphics.setClip(0, 0, 240, 320);
            battleLog.draw(graphics);
        }

        switch (screenState)
        {
        case 0: // '\0'
            drawBackground(graphics);
            break;

        case 34: // '"'
            if (endImage == null)
            {
                endImage = loadImage("last", 0, null);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(endImage, (240 - endImage.getWidth()) >> 1, (320 - endImage.getHeight()) >> 1, 0);
            graphics.setColor(0xffffff);
            graphics.drawString("确认退出",
                                (240 - smallFont.stringWidth("确认退出")) >> 1, 160, 0);

            drawConfirmDialog(graphics);
            break;

        case 35: // '#'
            if (endImage == null)
            {
                endImage = loadImage("last", 0, null);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(endImage, (240 - endImage.getWidth()) >> 1, (320 - endImage.getHeight()) >> 1, 0);
            graphics.setColor(0xffffff);
            graphics.drawString("更多精彩游戏",
                                (240 - smallFont.stringWidth("更多精彩游戏")) >> 1, 130, 0);
            graphics.drawString("尽在游戏频道",
                                (240 - smallFont.stringWidth("更多精彩游戏")) >> 1, 160, 0);
            graphics.drawString("wap.gameportal.example",
                                (240 - smallFont.stringWidth("wap.gameportal.example")) >> 1, 190, 0);

            drawConfirmDialog(graphics);
            break;

        case 36:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("连接网络",
                                (240 - smallFont.stringWidth("连接网络")) >> 1, 130, 0);
            graphics.drawString("并退出游戏",
                                (240 - smallFont.stringWidth("并退出游戏")) >> 1, 160, 0);

            drawSoftKeys(graphics);
            break;

        case 37: // '%'
            paintSplash(graphics);
            break;

        case 38:
            paintSoundPrompt(graphics);
            break;

        case 39:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("确认返回主菜单",
                                (240 - smallFont.stringWidth("确认返回主菜单")) >> 1, 160, 0);
            drawSoftKeys(graphics);
            break;


        case 24:
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            if (fadeLevel == 0)
            {
                fadeOffset -= 2;
                if (fadeOffset < 0)
                {
                    fadeOffset = 0;
                }
                if (fadeOffset == 0)
                {
                    DrawUtil.fillTranslucentRect(graphics, 0x66000000, 0, 40, 240, 220);
                    graphics.setClip(0, 40, 240, 220);
                    viewHeight++;
                    if (viewHeight > 600)
                    {
                        restoreState();
                    }
                }
            }
            else if (fadeLevel == 5)
            {
                fontHolderB.setText(

                    fontHolderB.text, fontHolderB.getWidth(), 180, smallFont.getHeight(), 1, smallFont);
                fontHolderB.scroll();
                fontHolderB.update();
                fontHolderB.draw(graphics, 20, 70, 15592619, colorBlack, true);
            }
            graphics.setClip(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8DF3\u8FC7", 90, 10, 0xffff00, 0);
            break;

        case 25:
        {
            if (introCounter < 2)
            {
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                break;
            }
            int boxTop = 80;
            int boxHeight = 30;
            int lineLength = creditLines[lineIndex].length();
            int textX = 25;
            int textY = boxTop + ((boxHeight - (fontHeight + 2 << 1)) >> 1) + 3;
            graphics.setClip(textX - 1, textY - 1, 240, 180);
            graphics.setColor(0xffffff);
            graphics.drawString(creditLines[lineIndex].substring(0, charIndex), textX, textY + lineIndex * fontHeight, 20);
            if (charIndex <= lineLength - 1)
            {
                charIndex++;
            }
            else if (lineIndex < creditLines.length - 1)
            {
                lineIndex++;
                charIndex = 0;
            }
            graphics.setClip(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8DF3\u8FC7", 90, 10, 16776960, 0);
            break;
        }

        case 11: // '\013'
        case 12: // '\f'
            if (nextState == 7)
            {
                drawMapScreen(graphics);
            }
            if (buttonD != null && itemNameList.length > 0)
            {
                buttonD.draw(graphics);
            }
            graphics.setClip(0, 0, 240, 320);
            if (buttonD != null && !buttonD.closed)
            {
                smsTick++;
                if (smsTick % 15 < 8 && buttonD.ready)
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u7EE7\u7EED", (240 - smallFont.stringWidth("\u6309\u786E\u5B9A\u952E\u7EE7\u7EED")) / 2, buttonD.y + buttonD.getHeight() + 20, 16776960, 0);
                }
            }
            break;

        case 2: // '\002'
            drawLoadingScreen(graphics);
            break;

        case 3: // '\003'
            drawHelpList(graphics);
            break;

        case 4: // '\004'
            drawInfoPanel(graphics);
            break;

        case 5: // '\005'
            if (!isAlerted)
            {
                buttonF.draw(graphics);
                break;
            } else
            {
                bottomPanel.draw(graphics);
                break;
            }

        case 6: // '\006'
            if (!isDirty)
            {
                buttonE.draw(graphics);
                break;
            } else
            {
                itemButton.draw(graphics);
                break;
            }

        case 7: // '\007'
            drawMapScreen(graphics);
            break;

        default:
            break;

        case 10: // '\n'
            paintBoard(graphics, 255, 65);
            break;
        case 33:
        {
            if (!animDone)
            {
                buttonC.draw(graphics);
                animFrame++;
                int arrowTop = 110;
                int leftArrowX = buttonC.x - 20;
                int rightArrowX = buttonC.x + buttonC.width + 25;
                if (animFrame % 10 < 5)
                {
                    leftArrowX -= 3;
                    rightArrowX += 3;
                }
                else
                {
                    leftArrowX += 3;
                    rightArrowX -= 3;
                }
                DrawUtil.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftArrowX - 15, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                DrawUtil.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightArrowX, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                break;
            }
            drawTiledFrame(graphics, panelX, panelY, panelWidth, panelHeight, spriteSheet, 33, 43, 21, 15);

            graphics.setClip(0, 0, 240, 320);
            int quarterWidth = panelWidth / 4;
            int sideRows = panelHeight / 2;
            int topTiles = panelWidth / 6;
            int bottomTiles = panelWidth / 2;
            for (int row = 0; row < sideRows; row++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 15, 33, 4, 2, 0, panelX, panelY + row * 2);
                DrawUtil.drawRegion(graphics, spriteSheet, 15, 33, 4, 2, 2, panelWidth + panelX - 2, panelY + row * 2);
            }

            for (int tile = 0; tile < topTiles; tile++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 32, 0, 6, 7, 0, panelX + 6 * tile, panelY);
            }

            DrawUtil.drawRegion(graphics, spriteSheet, 39, 0, 12, 9, 0, (panelX + ((panelWidth - 8) >> 1)) - 12, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 39, 0, 12, 9, 0, panelX + ((panelWidth - 8) >> 1) + 8, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 52, 0, 8, 11, 0, panelX + ((panelWidth - 8) >> 1), panelY);

            DrawUtil.drawRegion(graphics, spriteSheet, 0, 0, 31, 22, 0, panelX - 16, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 0, 31, 22, 2, panelX + panelWidth - 15, panelY);

            graphics.setClip(panelX + 4, panelY + 180, panelWidth - 8, 20);
            int footerTiles = (panelWidth - 8) / 21,
                    footerRest = (panelWidth - 8) % 21,
                    footerLowHeight = 5;
            for (int tile = 0; tile < footerTiles; tile++)
            {
                graphics.drawRegion(spriteSheet, 33, 43, 21, 15, 0, panelX + 4 + tile * 21, panelY + 180, 20);
                graphics.drawRegion(spriteSheet, 33, 43, 21, footerLowHeight, 0, panelX + 4 + tile * 21, panelY + 180 + 15, 20);
            }
            graphics.setColor(0x784830);
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            for (int tile = 0; tile < bottomTiles; tile++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 19, 62, 2, 6, 0, panelX + tile * 2, panelY + panelHeight - 6);
            }
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 57, 18, 10, 0, panelX - 4, panelY + panelHeight - 11);
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 57, 18, 10, 2, panelX + panelWidth - 14, panelY + panelHeight - 11);
            graphics.setClip(panelX, panelY, 140, 130);
            String onOff = (new StringBuffer()).append("").append(onOffLabels[cursorIndex]).toString();
            soundLabel[0] = "\u58F0\u97F3\uFF1A";
            String soundText = (new StringBuffer()).append(soundLabel[0]).append(onOff).toString();
            graphics.setColor(0x78302e);
            graphics.drawString(soundText, panelX + ((panelWidth - smallFont.stringWidth(soundText)) >> 1), panelY + 60, 20);
            DrawUtil.drawImage(graphics, arrowLeftImage, panelX + 20, panelY + 63, 2);
            DrawUtil.drawImage(graphics, arrowLeftImage, (panelX + panelWidth) - 30, panelY + 63, 0);
            break;
        }

        case 101:
            if (buttonA != null)
            {
                buttonA.draw(graphics);
            }
            break;
        case 109: // 'm'
            menus.mainMenu.draw(graphics);
            break;

        case 111: // 'o'
        case 112: // 'p'
        {
            if (iconD == null)
            {
                iconD = loadImage("nummoney", 4, null);
            }
            menus.itemMenu.draw(graphics);

            graphics.setClip(0, 0, 240, 320);

            graphics.setColor(colorYellow);
            String moneyLabel = "\u5F53\u524D\u6301\u6709\u91D1\u94B1\uFF1A";
            int menuHeight = menus.itemMenu.getHeight();
            drawPanel(graphics, panelX, menuHeight + 60, 180, 64);
            if (hudPanel == null ||
                    itemDescs[itemLevels[menus.itemMenu.selectedIndex]] != hudPanel.text)
            {
                hudPanel = new TextRenderer(itemDescs[itemLevels[menus.itemMenu.selectedIndex]], 122, 65, smallFont.getHeight(), 1, smallFont);
            }
            hudPanel.setText(itemDescs[itemLevels[menus.itemMenu.selectedIndex]], 34 + 96, 2 * fontHeight, smallFont.getHeight(), 1, smallFont);
            hudPanel.update();
            hudPanel.draw(graphics, panelX + 20, menuHeight + 60 + 8, 0xffff00, 0, false);
            if (isBuying)
            {
                drawPanel(graphics, 20, 2, 200, 194);
                graphics.setClip(20 + 7, 2 + 3, 200 - 17, 194 - 10);
                DrawUtil.drawText(graphics, itemNames[itemLevels[menus.selectedItem]], 90, 30, colorYellow, 0);
                DrawUtil.drawText(graphics, (new StringBuffer()).append("\u6570\u91CF\uFF1A").append(buyCount).toString(), 20 + 19, 50, colorYellow, 0);
                DrawUtil.drawText(graphics, (new StringBuffer()).append("\u4EF7\u94B1\uFF1A").append(buyCount * itemPrices[menus.selectedItem]).toString(), 20 + 19, 70, colorYellow, 0);
                String hint = "\u6309\u5DE6\u53F3\u952E\u9009\u62E9\u6570\u91CF";
                DrawUtil.drawText(graphics, hint, 20 + 19, 90 + 20, 0x4cf4ff, 0);
                if (menus.mode == 0)
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u8D2D\u4E70", 20 + 19, 130, 0x4cf4ff, 0);
                }
                else
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u5356\u51FA", 20 + 19, 130, 0x4cf4ff, 0);
                }
                DrawUtil.drawText(graphics, moneyLabel, 20 + 19, 150, colorYellow, 0);
                drawNumber(graphics, iconD, gold, 37 + smallFont.stringWidth(moneyLabel), 150 + (iconD.getHeight() >> 1), 6);
                if (isWaiting)
                {
                    messageBox.showMessage("\u771F\u9057\u61BE\uFF0C\u94B1\u4E0D\u591F", 0, true, false);
                }
            }
            break;
        }

        case 114: // 'r'
            if (bonusPanel != null)
            {
                bonusPanel.draw(graphics);
            }
            break;

        case 115: // 's'
            if (!battleMenu.items[0].equals("\u5173\u95ED\u9047\u654C\u5F00\u5173") && !battleMenu.items[0].equals("\u5F00\u542F\u9047\u654C\u5F00\u5173"))
            {
                drawOutlinedText(graphics, smsMessage, 240 - smallFont.stringWidth(smsMessage) >> 1, 320 - (fontHeight << 1) - 5, 0, 0xffff00, smallFont);
            }
            if (battleMenu != null)
            {
                battleMenu.draw(graphics);
            }
            break;

        case 116: // 't'
            if (buttonI != null)
            {
                buttonI.draw(graphics);
            }
            break;

        case 124:
            drawSendingScreen(graphics);
            break;
        case 125: // '}'
            if (buttonJ != null)
            {
                buttonJ.draw(graphics);
            }
            break;

        case 126:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6682\u505C\u4E2D",
                       (240 - smallFont.stringWidth("\u6682\u505C\u4E2D")) / 2,  160,  colorBlack, colorWhite);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8FD4\u56DE",
                       (240 - smallFont.stringWidth("\u6309\u53F3\u8F6F\u952E\u8FD4\u56DE")) / 2,  160 + smallFont.getHeight() + 5,  colorBlack, colorWhite);
            break;
        }
        drawSoftKeys(graphics);
        if (isFlashing && flashTick % 2 == 0)
        {
            graphics.setColor(0xffffff);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    // loading screen with its progress bar
    void drawLoadingScreen(Graphics g)
    {
        if (leftIcon != null && bgImage != null
                && hud != null)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            if (GameEngine.skipLoadingScreen)
            {
                return;
            }

            if (fontHolderA != null)
            {
                fontHolderA.draw(g, 20, 40, 0xffa40f, 0, false);
            }
            g.setClip(24, 171, 196, 40);
            int loadedPercent = 196 * GameEngine.loadedSteps / GameEngine.totalSteps + 4;
            DrawUtil.drawImage(g, leftIcon, 2, 170, 0);
            DrawUtil.drawImage(g, bgImage,  65 + loadedPercent, 177, 0);
            if (hud != null && loadedPercent > 150)
            {
                hud.draw(g, 55 + loadedPercent, 171);
                hud.frame++;
                short currentFrameColumn = hud.data.actions[hud.action].frameCount;
                if (hud.frame > currentFrameColumn - 1)
                {
                    hud.frame = 0;
                }
            }
        }
    }


}
