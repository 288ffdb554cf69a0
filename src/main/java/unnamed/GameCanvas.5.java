package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import midlet.GameMidlet;

public class GameCanvas extends FullCanvas implements Runnable {
    public ScreenState hud;// 控制_主类实例
    static byte nextState;// 下一状态
    public static byte screenState = -1;// 当前游戏状态
    int frameCounter = 0;// 帧计数器
    static byte gameMode = 0;// 返回时恢复的状态

    byte cursorDirection;// 光标方向
    static byte cursorIndex;// 光标位置
    static byte musicState;// 音乐状态
    int scrollOffset;// 滚动位置
    final int maxLevel;
    static int gridColumns;// 瓦片列数(网格列)
    static int gridRows;// 瓦片行数(网格行)
    static int BATTLE_START_EVENT = 50;

    int bagSize;
    int barHeight;// 文本换行宽度的边距
    int charIndex;
    int currentMana;// 上一个菜单索引
    int frameIndex;// 主菜单当前索引
    int experience;
    int itemCount;// 当前文本页的起始行
    boolean isDialogOpen;
    boolean isBattle;
    static boolean bottomBarVisible;
    boolean isFirstPage;// 当前页是否已显示完
    boolean exitRequested;// 是否请求退出
    boolean hasMoreItems;
    int messageTimer;
    static boolean isRegistered;
    static boolean isMessageShown;
    static boolean battleLocked;
    static boolean isAutoPlay;
    String playerName;
    String helpText;// 提示文本
    String[] textLines;// 换行后的文本
    static String[] pageTexts;// 分页文本
    private boolean isTextOpen;
    boolean isWaiting;
    int cursorY;// 当前计费项目
    byte dialogState;// 经验倍数购买状态
    int goldBonusState;// 双倍金钱购买状态
    Image itemImage;
    Image logoImage;
    Image menuImage;
    Image equipImage;
    public Image bgImage;// 背景图
    int frameCount;// 帧计数器
    static int animFrame;// 动画帧索引
    TileMap gameData;// 地图数据
    static Actor player;// 角色
    static Vector effects = new Vector();// 场景中的角色列表
    String confirmText;// 确认文本
    static int[][] levelStats = new int[3][11];// 队伍状态数据
    int gold;// 金币
    static int[] itemCounts;// 物品数量
    static int[] itemStock;// 可出售数量上限
    static byte[] itemLevels;// 商品对应的物品
    static int[] itemPrices;// 物品价格数组
    Image endImage;// 结束图片

    static int gameStarted = 0;// 战力倍数购买状态
    ListMenu optionMenu;// 选项菜单
    ListMenu soundMenu;// 音量菜单
    ListMenu saveMenu;// 存档界面
    ListMenu loadMenu;// 读档界面
    ListMenu bonusPanel;// 计费项目列表
    ListMenu battleMenu;// 计费确认菜单
    ListMenu reviveMenu;// 复活菜单
    HudController messageBox;// 消息框
    BattleScreen battleLog;// 战斗界面
    MenuController menus;// 商店菜单
    boolean attackBlocked;// 遇敌开关是否已购买
    boolean autoPlay;// 遇敌开关是否开启
    boolean animDone;
    static Image shopIcon;// 商品图标
    static boolean isPlayingIntro = false;// 是否播放开场动画
    public static int hintOffsetX = -60;// 提示位置
    public static int hintStep = 0;// 提示步骤计数器

    public boolean isDirty;// 覆盖存档确认框是否显示
    public boolean isAlerted;// 读档确认框是否显示
    public int alertCount;// 待读取的存档槽
    public ListMenu itemButton;// 覆盖存档确认菜单
    public ListMenu bottomPanel;// 读档确认菜单
    public static boolean isBuying = false;// 是否正在选择买卖数量
    public static int buyCount = 0;// 买卖数量

    public static final Font smallFont = Font.getFont(0, 0, 8);// 小字体
    public static MusicPlayer dataStore;// 背景音乐播放器


    void updateGame() {// 游戏逻辑更新函数
        if (!KeyInput.anyKeyPressed()) {// 检查是否有任何按键被按下
            // 如果没有按键，只更新提示滚动的计数器
            if (screenState == 18) {
                hintStep++;
                if (hintStep == 50) {
                    hintOffsetX = -smallFont.stringWidth(helpText);// 重置水平滚动位置
                }
            }
            return;// 没有按键则返回
        }

        switch (screenState) {// 根据当前游戏状态进行分发处理
            case 1:// 主菜单
                if (isSelectHeld()) {
                    currentMana = frameIndex;// 记录上一个索引
                    frameIndex--;// 上移一个菜单项
                    if (frameIndex == 2) {
                        frameIndex--;// 跳过索引2
                    }
                    if (frameIndex < 0) {
                        frameIndex = 6;// 循环到最后一项
                    }
                } else if (isBackHeld()) {
                    currentMana = frameIndex;// 记录上一个索引
                    frameIndex++;// 下移一个菜单项
                    if (frameIndex == 2) {
                        frameIndex++;// 跳过索引2
                    }
                    if (frameIndex > 6) {
                        frameIndex = 0;// 循环到第一项
                    }
                }
                if (isFireHeld()) {
                    switch (frameIndex) {
                        case 0:
                            startGame(false, 0);// 开始新游戏
                            break;
                        case 1:
                            showLoadSlots();// 读取存档
                            break;
                        case 2:
                            GameMidlet.instance.shutdown();
                            GameMidlet.quit();
                            break;
                        case 3:
                            showSoundOptions();
                            break;
                        case 4:
                        case 5:
                            textLines = wrapText(menuTexts[frameIndex - 4], 240 - barHeight);
                            bagSize = 0;
                            hasMoreItems = false;
                            messageTimer = 0;
                            isTextOpen = true;
                            screenState = 3;
                            break;
                        case 6:
                            exitRequested = true;// 退出游戏
                            break;
                    }
                }
                break;
            case 3:
            case 4:// 处理帮助页面或关于页面的按键
                handleKeyInput();
                break;
            case 5:// 读档界面
                if (isAlerted) {
                    bottomPanel.update();
                    if (isRightHeld()) {
                        isAlerted = false;
                        loadMenu.hide();
                    }
                    break;
                }
                loadMenu.update();
                if (isRightHeld()) {
                    screenState = nextState;
                    if (screenState == 7) {
                        redrawMenu();
                    }
                }
                break;
            case 6:// 存档界面
                if (isDirty) {
                    itemButton.update();
                } else {
                    saveMenu.update();
                }
                if (isRightHeld()) {
                    screenState = nextState;
                    if (screenState == 7) {
                        redrawMenu();
                    }
                }
                break;
            case 7:
                handleInput();
                break;
            case 10:// 分页文本
                if (isFireHeld()) {
                    if (!isFirstPage) {
                        isFirstPage = true;
                        if (pageTexts.length - itemCount >= 2) {
                            cursorDirection = 2;
                        } else {
                            cursorDirection = 1;
                        }
                    } else {
                        if (itemCount < pageTexts.length - 2) {
                            isFirstPage = false;
                            itemCount += 2;// 翻到下两行
                            cursorDirection = 0;
                            charIndex = 0;
                        } else {
                            nextState = 10;
                            if (HudController.screenId != 5) {
                                messageBox.setPanel(3);
                            }
                            isPlayingIntro = false;
                            itemImage = null;
                            logoImage = null;
                            menuImage = null;
                            equipImage = null;
                            screenState = 18;
                            System.gc();
                        }
                    }
                }
                if (KeyInput.wasPressed(22, true)) {// 跳过全部文本
                    nextState = 10;
                    if (HudController.screenId != 5) {
                        messageBox.setPanel(3);
                    }
                    isPlayingIntro = false;
                    itemImage = null;
                    logoImage = null;
                    menuImage = null;
                    equipImage = null;
                    screenState = 18;
                    System.gc();
                }
                break;
            case 11:
                if (isFireHeld() && experience <= 0) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 15:
                battleLog.updateBattle();
                break;
            case 18:// 地图主状态
                hintStep = 0;// 重置提示计数器
                if (HudController.screenId == 5) {
                    if (isUpHeld()) {
                        player.setState(0);
                        isRegistered = true;
                    }
                    if (isDownHeld()) {
                        player.setState(1);
                        isMessageShown = true;
                    }
                    if (isSelectHeld()) {
                        player.setState(2);
                        battleLocked = true;
                    }
                    if (isBackHeld()) {
                        player.setState(3);
                        isAutoPlay = true;
                    }
                    if (isLeftHeld()) {
                        openGameMenu();
                        for (int i = 0; i < effects.size(); i++) {// 遍历角色列表
                            ((Actor) effects.elementAt(i)).timestamp = System.currentTimeMillis();// 重置时间戳
                        }
                        screenState = 7;
                        break;
                    }
                    if (isRightHeld()) {
                        openSystemMenu();
                    }
                    if (isFireHeld() && (isBattle || isDialogOpen)) {
                        Actor actor = messageBox.findActor(confirmText);
                        if (actor != null) {
                            if (actor.state == 8 && actor.targetName == confirmText) {
                                actor.setState(0);
                                actor.state = 5;
                            }
                            if (actor.dialogText != null) {// 如果对话不为空
                                if (HudController.screenId == 5 && actor.unitId != 133) {
                                    actor.setState(actor.pickDirection(player.posX,
                                            player.posY, player.direction));// 转向玩家
                                }
                                messageBox.showText(actor.dialogText);
                            }
                        }
                    }
                }
                break;
            case 24:
                if (isRightHeld() && experience <= 0) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 25:
                if (isRightHeld()) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 33:// 音量设置
                if (isFireHeld() && animDone) {
                    soundMenu = null;
                    if (nextState != 0 && nextState != -1) {
                        screenState = nextState;// 设置为下一状态
                        if (screenState == 7) {
                            redrawMenu();
                        }
                    } else {
                        initMenu();// 初始化主菜单
                    }
                }
                if (isRightHeld()) {
                    soundMenu = null;
                    if (nextState != 0 && nextState != -1) {
                        screenState = nextState;// 设置为下一状态
                        if (screenState == 7) {
                            redrawMenu();
                        }
                    } else {
                        initMenu();// 初始化主菜单
                    }
                }
                if (isBackHeld() || isUpHeld()) {// 调高音量
                    if (musicState < 1) {
                        musicState++;
                        if (musicState != 0) {
                            playMusic(1);
                        } else {
                            dataStore.pause();
                            dataStore.resume();
                        }
                    } else {// 达到上限，关闭音乐
                        musicState = 0;
                        if (dataStore != null) {
                            dataStore.stop();
                        }
                        dataStore = null;
                    }
                    saveGame();
                    updateSoundLabel();
                }
                if (!isSelectHeld() && !isDownHeld()) {
                    break;
                }
                // 调低音量
                if (musicState > 0) {
                    musicState--;
                    if (musicState > 0) {
                        dataStore.pause();
                        dataStore.resume();
                    } else {
                        if (dataStore != null) {
                            dataStore.stop();
                        }
                        dataStore = null;
                    }
                } else {// 已是最低，循环回开启
                    musicState = 1;
                    playMusic(1);
                }
                saveGame();
                updateSoundLabel();
                break;
            case 34:
                if (isRightHeld()) {
                    screenState = 35;
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    endImage = null;// 清空结束图像
                    screenState = 1;// 回到主菜单
                }
                break;
            case 35:// 退出确认
                if (isRightHeld()) {
                    exitRequested = true;
                }
                if (isFireHeld()) {
                    GameMidlet.instance.shutdown();
                    GameMidlet.quit();
                }
                break;
            case 36:
                if (isRightHeld()) {
                    screenState = 1;// 回到主菜单
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    screenState = 35;
                    endImage = null;// 清空结束图像
                }
                break;
            case 38:// 启动时询问是否开启声音
                if (isRightHeld()) {
                    musicState = 0;// 静音
                    if (dataStore != null) {
                        dataStore.stop();
                    }
                    dataStore = null;
                    saveGame();
                    updateSoundLabel();
                    screenState = 37;
                    animFrame = 0;// 重置动画
                } else if (isLeftHeld()) {
                    musicState = 1;// 启用音乐
                    saveGame();
                    updateSoundLabel();
                    screenState = 37;
                    animFrame = 0;// 重置动画
                }
                break;
            case 39:// 返回主菜单确认
                if (isRightHeld()) {
                    screenState = 18;
                    releaseImages();// 释放图像
                    for (int i = 0; i < effects.size(); i++) {
                        Actor actor = (Actor) effects.elementAt(i);
                        actor.timestamp = System.currentTimeMillis()
                                - actor.timestamp;// 更新时间戳
                    }
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    endImage = null;
                    releaseImages();// 释放图像
                    gameData.tiles = null;// 清空地图数据
                    gameData.objects = null;// 清空对象
                    clearEntities();// 清空实体
                    initMenu();// 初始化菜单
                    screenState = 1;// 回到主菜单
                }
                break;
            case 101:
                optionMenu.update();
                if (isRightHeld() && (screenState == 112 || screenState == 111 || screenState == 109)) {
                    optionMenu = null;
                    screenState = 18;// 返回地图
                }
                break;
            case 109:// 商店买卖选择
                menus.modeList.update();
                if (isRightHeld()) {
                    menus.modeList = null;
                    shopIcon = null;// 清空商品图标
                    screenState = 18;// 返回地图
                }
                break;
            case 111:
                menus.detailList.update();
                if (isRightHeld()) {
                    menus.detailList = null;
                    menus.itemList.hide();
                    screenState = 112;// 返回商品列表
                }
                break;
            case 112:// 商品列表
                if (!isBuying) {
                    menus.itemList.update();
                } else {
                    if (isSelectHeld()) {
                        buyCount--;// 减少数量
                        if (buyCount < 0) {
                            buyCount = 0;// 限制最小值
                        }
                    }
                    if (isBackHeld()) {
                        buyCount++;// 增加数量
                        if (menus.mode != 0) {
                            if (buyCount > itemStock[itemLevels[menus.selectedIndex]]) {
                                buyCount = itemStock[itemLevels[menus.selectedIndex]];
                            }
                        } else {
                            if (gold - itemPrices[menus.selectedIndex] * buyCount < 0) {
                                buyCount--;// 钱不够，撤回
                                isWaiting = true;
                            }
                        }
                    }
                    if (isUpHeld()) {
                    }
                    if (isDownHeld()) {
                    }
                    menus.itemList.update();
                }
                if (isRightHeld()) {
                    menus.itemList = null;
                    buyCount = 0;// 重置数量
                    menus.modeList.hide();
                    screenState = 109;
                }
                break;
            case 115:// 计费项目确认
                if (isFireHeld()) {
                    int choice = battleMenu.getSelected();
                    switch (cursorY) {
                        case 1:
                            switch (choice) {
                                case 1:
                                    if (dialogState == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (dialogState == 1) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！",
                                                0, true,
                                                false);
                                    } else if (dialogState == 2) {
                                        messageBox.showText("经验倍数已为最高，不能再次购买！",
                                                0,
                                                true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 2:
                            switch (choice) {
                                case 1:
                                    if (goldBonusState == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的金钱调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (goldBonusState == 1) {// 如果已经购买过
                                        messageBox.showText("双倍金钱已购买，不能重复购买！",
                                                0,
                                                true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 3:
                            switch (choice) {
                                case 1:
                                    messageBox.showText("发送一条短信将获得的即时存档的功能！", 0,
                                            true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 4:
                            switch (choice) {
                                case 1:
                                    if (gameStarted == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的战力调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (gameStarted == 1) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的战力调整为初始设定值的5倍！",
                                                0, true,
                                                false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 5:
                            switch (choice) {
                                case 1:
                                    messageBox.showText(
                                            "发送一条短信将全体角色等级提升2级",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 6:
                            switch (choice) {
                                case 1:
                                    messageBox.showText(
                                            "购买《骑士》幸福大礼包，随机获得5件物品道具",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 9:
                            switch (choice) {
                                case 0:
                                    if (attackBlocked) {
                                        if (autoPlay) {
                                            autoPlay = false;
                                            bonusPanel.items[9] = "遇敌开关(已关闭)";
                                        } else {
                                            autoPlay = true;
                                            bonusPanel.items[9] = "遇敌开关(已开启)";
                                        }
                                        battleMenu = null;
                                        bonusPanel.hide();
                                        screenState = 114;
                                    }
                                    break;
                                case 1:
                                    if (attackBlocked) {
                                        messageBox.showText(
                                                "开启遇敌开关遇到敌人将不会进入战斗，关闭恢复正常",
                                                0, true,
                                                false);
                                    } else {
                                        messageBox.showText(
                                                "发送一条短信购买遇敌开关功能", 0, true,
                                                false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 10:
                            switch (choice) {
                                case 1:
                                    messageBox.showText("发送一条短信将得到20000G", 0, true,
                                            false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.hide();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (battleMenu != null) {
                    battleMenu.update();
                }
                if (isRightHeld()) {
                    battleMenu = null;
                    bonusPanel.hide();
                    screenState = 114;
                }
                break;
            case 116:// 复活菜单
                if (isFireHeld()) {
                    switch (reviveMenu.getSelected()) {
                        case 0:
                            // 全体恢复状态
                            int i = 0;
                            for (int row = 0; row < 3; row++) {
                                levelStats[row][0] = levelStats[row][6];
                                levelStats[row][1] = levelStats[row][7];
                                System.out.println(row);
                                System.out.println(levelStats[row][6]);
                            }
                            battleLog.resetBattle();
                            messageBox.showText("全体复活！", 0, true, false);
                            break;
                        case 1:
                            // 回到战斗
                            screenState = 15;
                            battleLog.exitBattle();
                            reviveMenu = null;
                            break;
                    }
                }
                if (reviveMenu != null) {
                    reviveMenu.update();
                }
                break;
            case 126:
                if (isRightHeld()) {
                    if (gameMode == 25) {
                        frameCounter = 0;
                        restoreState();
                    }
                    screenState = gameMode;// 恢复之前的状态
                    // 恢复音乐
                    if (musicState != 0) {
                        if (bottomBarVisible) {
                            playMusic(2);
                        } else {
                            playMusic(1);
                        }
                    }
                }
                break;
        }
    }

    /* 菜单选择回调 */
    void onMenuAction(Object sender, int code, int value) {// sender 事件源
        // code 事件代码, value 选中项
        switch (code) {
            case 0:
                if (((ListMenu) sender) == menus.modeList) {
                    // 选择买或卖
                    menus.mode = value;
                    menus.activate();
                } else if (((ListMenu) sender) == menus.itemList) {
                    menus.selectedIndex = menus.itemList.getSelected();
                    menus.detailList = null;
                    screenState = 112;
                    if (!isBuying) {
                        // 第一次确定进入数量选择
                        isBuying = true;
                    } else {// 第二次确定执行买卖
                        if (menus.mode == 0) {
                            // 购买
                            if (gold - itemPrices[menus.selectedIndex] * buyCount < 0) {
                                messageBox.showText("真遗憾，钱不够！", 0, true, false);
                                isBuying = false;
                                buyCount = 0;
                            } else {
                                // 扣除金币并添加物品
                                for (int i = 0; i < buyCount; i++) {
                                    messageBox.addGold(-itemPrices[menus.selectedIndex], false);
                                    messageBox.addItem(itemLevels[menus.selectedIndex], 1, false);
                                }
                                if (buyCount != 0) {
                                    messageBox.showText("购买成功！", 0, true, false);
                                }
                                isBuying = false;
                                buyCount = 0;
                            }
                        } else {
                            // 出售
                            for (int i = 0; i < buyCount; i++) {
                                messageBox.addGold(itemPrices[menus.selectedIndex], false);
                                itemCounts[itemLevels[menus.selectedIndex]]--;
                            }
                            if (buyCount != 0) {
                                messageBox.showText("卖出成功！", 0, true, false);
                            }
                            isBuying = false;
                            buyCount = 0;
                        }
                    }
                } else if (((ListMenu) sender) == loadMenu) {// 读档界面
                    if (hasSavedGame(value)) {
                        alertCount = value;
                        isAlerted = true;
                        String[] ss = {"读取", "取消"};
                        bottomPanel = new ListMenu(null, ss, 0, 40, ss.length, 1, 130);
                        bottomPanel.show();
                        bottomPanel.active = true;
                    }
                } else if (((ListMenu) sender) == bottomPanel) {// 读档确认
                    if (value == 0) {
                        releaseImages();
                        loadMenu = null;
                        clearEntities();
                        startGame(true, alertCount);
                    } else {
                        isAlerted = false;
                        loadMenu.hide();
                    }
                } else if (((ListMenu) sender) == itemButton) {// 覆盖存档确认
                    if (value == 0) {
                        saveGame(saveMenu.selected);
                        releaseImages();
                    } else {
                        isDirty = false;
                        saveMenu.hide();
                    }
                } else if (((ListMenu) sender) == saveMenu) {
                    try {
                        // 打开指定槽的存档
                        RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("datang")
                                .append(value).toString(), true);

                        int numRecords = store.getNumRecords();
                        store.closeRecordStore();

                        if (numRecords <= 0) {
                            // 空槽直接保存
                            saveGame(value);
                            releaseImages();
                        } else {
                            // 已有存档，询问是否覆盖
                            isDirty = true;
                            String[] ss = {"确定覆盖存档", "取消覆盖存档"};
                            itemButton = new ListMenu(null, ss, 0,
                                    40, ss.length, 1, 130);
                            itemButton.show();
                            itemButton.active = true;
                        }
                    } catch (RecordStoreFullException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                } else if (((ListMenu) sender) == optionMenu) {
                    int choice = optionMenu.getSelected();
                    optionMenu = null;
                    screenState = 18;
                    HudController.saveOption("optionIndex", choice);
                    messageBox.showText(playerName);
                } else if (((ListMenu) sender) == battleLog.mainMenu) {
                    battleLog.handleCommand(value);
                }
                break;
            default:
                break;
        }

    }


}
