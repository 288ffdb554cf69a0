package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

  public Image screenImage;
  static byte nextState;
  public static byte screenState = -1;
  int frameCounter = 0;
  boolean hasLowLevelUnit = false;
  public static boolean paused = false;

  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
    Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static final int fontHeight = smallFont.getHeight(); //游戏中文字大小

  TextLabel hudPanel;
  public static MusicPlayer dataStore;
  byte subState;
  static byte menuIndex;
  static byte hudOffsetX2;
  static byte cursorIndex;
  static byte musicState;
  static int initialLevel = 50;
  int offsetX;
  int offsetY;
  int elapsedTicks;
  int itemCount;
  static boolean bottomBarVisible;
  int waitTicks;
  String saveName;
  String[] menuItems;

  static final String[] soundLabel = {
    "音效："};

  static String[] archiveLabels = {
			"存档一："
			, "存档二："
  };
  static String[] archiveStatus = new String[archiveLabels.length];
  boolean isWaiting;
  static boolean isDebugBuild = false;
  byte dialogState;
  int animationStep;
  static String levelMusic;
  Image arrowLeftImage;
  static Actor player;
  public static Vector entities = new Vector();
  static Vector effects = new Vector();
  static int cameraX2;
  static int cameraY;
  static int colorBlack = 0x000000;
  static int[][] levelStats = new int[3][11];
  byte cursorRow;
  byte cursorCol;
  static byte[] byteBuffer;
  static int[] itemCounts;
  ListMenu buttonA;
  ListMenu buttonC;
  ListMenu buttonD;
  ListMenu buttonE;
  ListMenu buttonF;
  ListMenu bonusPanel;
  ListMenu battleMenu;
  ListMenu buttonJ;
  HudController hud;
  BattleScreen battleLog;
  MenuController menus;
  public static Hashtable imageCache = new Hashtable();
  boolean animDone;
  static Vector effectList = new Vector();
  static Image spriteSheet = loadImage("resource", 4, null);
  static Image iconA;
  static Image iconB;
  static Image iconC;
  static Image iconD;
  static Image iconE;
  static Image iconF;
  static Image iconG;
  static Image iconH;
  static Image iconI;
  static Image confirmIcons;
  static Image changeRole;
  static Image[] gameMenuHeadImages;
  static ListMenu emptyMenu;
  static ListMenu spareMenu;
  static TextLabel menuRenderer;
  static boolean inMenu = false;
  static boolean firstRun = true;
  public static boolean isKeyLocked = false;
  public static boolean debugShowTargets = false; //调试显示人物碰撞区
  public static String spaceText = " ";
  public static int boxWidth = 30;
  public static int boxHeight = 30;
  public boolean isDirty;
  public boolean isAlerted;
  private Image bgArrowUp;
  private Image bgArrowDown;
  private Image arrow_leftImage;
  private Image arrow_rightImage;
  private Image okImage;
  private Image cancelImage;
  private Image num;
  private Image dengji;
  private Image attribute;
  String leftSoftLabel;
  String playerClass;
  private Image logo;    //游戏Logo图像

  void restoreState() {
    if (battleLog.skillMenu != null) {
      battleLog.skillMenu.activate();
      battleLog.skillMenu.active = true;
    }

    buttonD = null;
    elapsedTicks = 0;

    if (!bottomBarVisible) {
      hud.setMode(3);
    }

    DrawUtil.collectGarbage();

    if (nextState == 112) {
      if (menus.selectedIndex == 0) {
        screenState = 112;
        menus.mainMenu.activate();
        if(isWaiting){
          isWaiting = false;
        }
      }
      else {
        menus.mainMenu = null;
        screenState = 109;
        menus.rebuild();
      }
    }
    else if (nextState == 6) {
      buttonE = null;
      screenState = 18;
    }
    else{
    System.out.println("b_PreState" + nextState);
    screenState = nextState;
    if (nextState == 115) {
     battleMenu.activate();
    }
    if (nextState == 125) {
      buttonJ.activate();
    }

    if (nextState == 111) {
      menus.subMenu.activate();
    }
    }

    frameCounter = 0;
    itemCount = 0;
  }

  public void loadSaveSlot(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore("datang" + slot, true);

      if (store.getNumRecords() <= 0) {
        archiveStatus[slot] = archiveLabels[slot] + " " + "没有存档";
        store.closeRecordStore();
        return;
      }

      byte[] blob = store.getRecord(1);
      ByteArrayInputStream streamIn = new ByteArrayInputStream(blob);
      DataInputStream stream = new DataInputStream(streamIn);
      saveName = stream.readUTF();
      archiveStatus[slot] = archiveLabels[slot] + "  " + saveName;
      stream.close();
      store.closeRecordStore();

      streamIn.close();
      stream.close();
      DrawUtil.collectGarbage();
    }
    catch (Exception e) {
    }
  }

  void useItem(int roleIndex, int item) {
    //4、5 类加固定值，6、7 类按上限的百分比加
    if (getItemValue(item, 2) == 4 || getItemValue(item, 2) == 5) {
      levelStats[roleIndex][0] += getItemValue(item, 7);
      levelStats[roleIndex][1] += getItemValue(item, 8);
    }
    if (getItemValue(item, 2) == 6 || getItemValue(item, 2) == 7) {
      levelStats[roleIndex][0] += getItemValue(item, 7) * levelStats[roleIndex][6] / 100;
      levelStats[roleIndex][1] += getItemValue(item, 8) * levelStats[roleIndex][7] / 100;
    }
    if (levelStats[roleIndex][0] > levelStats[roleIndex][6]) {
      levelStats[roleIndex][0] = levelStats[roleIndex][6];
    }
    if (levelStats[roleIndex][1] > levelStats[roleIndex][7]) {
      levelStats[roleIndex][1] = levelStats[roleIndex][7];
    }
    if (!bottomBarVisible) {
      screenState = 7;
    }
    itemCounts[item]--;
    if (itemCounts[item] <= 0) {
      byteBuffer = listOwnedItems();
      if (byteBuffer != null && cursorCol > byteBuffer.length - 1) {
        cursorCol = (byte) (byteBuffer.length - 1);
      }
    }
  }

  void releaseImages() {//清除对应组件
    iconC = null;
    iconE = null;
    arrow_rightImage = null;
    arrow_leftImage = null;
    num = null;
    dengji = null;
    attribute = null;
    bgArrowUp = null;
    bgArrowDown = null;
    iconD = null;
    iconF = null;
    iconG = null;
    num = null;
    iconH = null;
    iconI = null;
    okImage = null;
    cancelImage = null;
    arrowLeftImage = null;
    hudOffsetX2 = 0;
    cursorIndex = 0;
    iconA = null;
    iconB = null;
    iconD = null;
    iconE = null;
    confirmIcons = null;
    iconC = null;
    changeRole = null;
    if (gameMenuHeadImages != null) {
      for (int i = 0; i < gameMenuHeadImages.length; i++) {
        gameMenuHeadImages[i] = null;
      }
      gameMenuHeadImages = null;
    }

    DrawUtil.collectGarbage();
  }

  /**
   * 读取界面所需图片，并进入状态 7
   */
  void loadImages2() {
    if (spriteSheet == null) {
      spriteSheet = loadImage("resource", 4, null);
    }

    if (bgArrowUp == null) {
      bgArrowUp = loadImage("state1", 4, null);
    }

    if (bgArrowDown == null) {
      bgArrowDown = loadImage("state2", 4, null);
    }

    if (gameMenuHeadImages == null) {
      gameMenuHeadImages = new Image[3];
      for (int i = 0; i < gameMenuHeadImages.length; i++) {
        gameMenuHeadImages[i] = loadImage("gamemenuhead" + i, 4, null);
      }
    }

    if (arrow_leftImage == null) {
      arrow_leftImage = loadImage("name", 4, null);
    }

    if (arrow_rightImage == null) {
      arrow_rightImage = loadImage("system", 4, null);
    }
    if (num == null) {
      num = loadImage("num", 4, null);
    }

    if (dengji == null) {
      dengji = loadImage("dengji", 4, null);
    }

    if (attribute == null) {
      attribute = loadImage("attribute", 4, null);
    }

    if (iconD == null) {
      iconD = loadImage("nummoney", 4, null);
    }

    if (iconF == null) {
      iconF = loadImage("shengji", 4, null);
    }

    if (iconG == null) {
      iconG = loadImage("numqian", 4, null);
    }

    if (iconH == null) {
      iconH = loadImage("renwu1", 4, null);
    }

    if (iconI == null) {
      iconI = loadImage("renwu2", 4, null);
    }

    if (okImage == null) {
      okImage = loadImage("wqyfxzsp1", 4, null);
    }

    if (cancelImage == null) {
      cancelImage = loadImage("wqyfxzsp2", 4, null);
    }

    if (arrowLeftImage == null) {
      arrowLeftImage = loadImage("arrow_l", 1, null);
    }

    if (iconA == null) {
      iconA = loadImage("numdengji", 4, null);
    }

    if (iconB == null) {
      iconB = loadImage("numshengming", 4, null);
    }

    if (iconD == null) {
      iconD = loadImage("nummoney", 4, null);
    }

    if (iconE == null) {
      iconE = loadImage("yinzi", 4, null);
    }

    if (confirmIcons == null) {
      confirmIcons = loadImage("ok", 4, null);
    }

    if (iconC == null) {
      iconC = loadImage("spr", 4, null);
    }

    if (changeRole == null) {
      changeRole = loadImage("changerole", 4, null);
    }

    emptyMenu = new ListMenu(null, null, 0, 0, 1, 1, 10);
    spareMenu = new ListMenu(null, null, 0, 0, 1, 1, 10);
    menuRenderer = new TextLabel("                   ", 95, 40,
                            smallFont.getHeight(), 1, smallFont);

    inMenu = false;
    firstRun = true;
    nextState = 18;
    screenState = 7;
    menuIndex = 0;
    cursorRow = 0;
  }

  void showLoadMenu() {
    isDirty = false;
    for (int i = 0; i < archiveLabels.length; i++) {
      loadSaveSlot(i);
    }
    buttonE = new ListMenu(null, archiveStatus, 0, 0, archiveLabels.length, 1,
                           190);
    buttonE.wrap = true;
    buttonE.computeLayout();
    buttonE.resetCursor();
    buttonE.activate();
    buttonE.centered = true;
    nextState = screenState;
    screenState = 6;
  }

  void showSoundOptions() {
    buttonC = new ListMenu(null, soundLabel, 0, 0, 1, 1, 110);
    updateSoundLabel();
    buttonC.centered = true;

    buttonC.computeLayout();
    buttonC.resetCursor();
    buttonC.activate();
    nextState = screenState;
    screenState = 33;
  }

  void enableTutorial() {
    animDone=true;
    nextState = screenState;
    screenState = 33;
  }

  /*
   * 商城购买选项菜单
   */
  void showPurchaseMenu() {
    if(!isDebugBuild)return;
    String[] bonusItemList = new String[4];
    bonusItemList[0] = "购买神行";
    if(!isKeyLocked){
      bonusItemList[0] = "购买神行";
    }else{
      bonusItemList[0] = "神行已获得";
    }

    if (dialogState == 0) {
      bonusItemList[1] = "双倍经验";
    }
    else if (dialogState == 1) {
      bonusItemList[1] = "四倍经验";
    }
    else if (dialogState == 2) {
      bonusItemList[1] = "四倍经验已获得";
    }
    for(int i=0; i<effectList.size(); i++){
      if(levelStats[((Character)effectList.elementAt(i)).roleIndex][8] < 50){
        hasLowLevelUnit = true;
      }else{
        hasLowLevelUnit = false;
      }
    }
    if (hasLowLevelUnit) {
      bonusItemList[3] = "连升3级";
    }
    else {
      bonusItemList[3] = "角色等级已满";
    }

    if (animationStep == 0) {
      bonusItemList[2] = "购买2倍金钱奖励";
    }
    else if (animationStep == 1) {
      bonusItemList[2] = "2倍金钱(已购买)";
    }
    bonusPanel = new ListMenu(null, bonusItemList, 70, 40, bonusItemList.length, 1, 100);
    bonusPanel.popup = true;
    bonusPanel.resetCursor();
    screenState = 114;
  }

  void showLoadSlots() {
     isAlerted = false;
    for (int i = 0; i < archiveLabels.length; i++) {
      loadSaveSlot(i);
    }

    if(nextState == 1){
    buttonF = new ListMenu(null, archiveStatus, 0, 0, archiveLabels.length, 1, 190);
    }else{
       buttonF = new ListMenu(null, archiveStatus, 0, 0, archiveLabels.length, 1, 190);
    }

    buttonF.centered = true;
    buttonF.wrap = true;
    buttonF.computeLayout();
    buttonF.resetCursor();
    buttonF.activate();
    nextState = screenState;
    screenState = 5;
  }

  void showStageMenu() {
    buttonA = new ListMenu(null, menuItems, 0, 40, menuItems.length, 1, 130);
    buttonA.resetCursor();
    buttonA.popup = true;
    screenState = 101;
  }

  void applyAction(Actor actor) {
    actor.setAction(actor.direction, 3);
  }

  void processUnit(Actor actor) {
    if (canMove(actor)) {
      actor.move(actor.direction);
    } else {
      randomizeDirection(actor, 1);

      if (canMove(actor)) {
        actor.move(actor.direction);
      }
    }
  }

  /**
   * 只画图片中 (srcX, srcY) 起、宽 width 高 height 的一块到 (x, y)
   */
  public static void drawImageRegion(Graphics graphics, Image image, int x, int y,
                                     int srcX, int srcY, int width, int height) {
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, 20);
  }

  void repaintNow() {
    repaint();
    serviceRepaints();
  }

  void playMusic(int type) {
    if (musicState > 0) {
      if (dataStore != null) {
        dataStore.stop();
        dataStore = null;
      }
      String path = null;
      switch (type) {
        case 1:
          path = levelMusic;
          break;
        case 2:
          if (battleLog.specialBattle) {
            path = "/zhandou.mid";
            break;
          }
          path = "/zhandou.mid";
          break;
        case 3:
          path = "/logo.mid";
          break;
        default:
          break;
      }
      if (path != null) {
        if (type == 3) {
          dataStore = new MusicPlayer(path, 1);
        } else {
          dataStore = new MusicPlayer(path, -1);
        }
        dataStore.play();
      }
    }
  }

  /**
  * 按类型拼出资源路径并读取图片
  * @param name String
  * @param type int
  * @param suffix String
  * @return Image
  */
  public static Image loadImage(String name, int type, String suffix) {

    Image ima7 = null;
    String findUrl = null;
    String url = null;
    if (name != null) {
      name = name.toLowerCase();
    }
    if (suffix != null) {
      suffix = suffix.toLowerCase();
    }
    try {
      switch (type) {
        case 0: {
          findUrl = "/" + name + ".p";
          break;
        }
        case 1: {
          findUrl = "/gameRes/" + name + ".p";
          break;
        }
        case 2: {
          findUrl = "/map" + name;
          break;
        }
        case 3: {
          findUrl = "/action/" + name + ".p";
          break;
        }
        case 4: {
          findUrl = "/Ui/" + name + ".p";
          break;
        }
        case 5: {
          findUrl = "/fightUi/" + name + ".p";
          break;
        }
         case 6: {//加载游戏loading
          findUrl = "/loading/" + name + ".p";
          break;
        }
         case 7: {
          findUrl = "/logo/" + name + ".p";
          break;
        }
        default:
          break;
      }

      if (suffix != null) {
        switch (type) {
          case 0: {
            url = "/" + suffix + ".pt";
            break;
          }
          case 1: {
            url = "/gameRes/" + suffix + ".pt";
            break;
          }
          case 2: {
            url = "/map" + suffix + ".pt";
            break;
          }
          case 3: {
            url = "/action/" + suffix + ".pt";
            break;
          }
          case 4: {
            findUrl = "/Ui/" + name + ".pt";
            break;
          }
          default:
            break;
        }
      }

      String hashKey = null;
       if (suffix == null) {
        hashKey = findUrl;
      }

      else {
        hashKey = findUrl + url;
      }
      if (imageCache.containsKey(hashKey)) { //复用的时候
        ima7 = (Image) imageCache.get(hashKey);

        if (ima7 == null) {
          if (suffix == null) {
            ima7 = DrawUtil.createImage(findUrl);
          }
          else {
            ima7 = DrawUtil.createImage(findUrl, url);
          }
          imageCache.put(hashKey, ima7);
        }
      }
      else {
        System.out.println(findUrl + "  asdf fdfd ");
        if (suffix == null) {
          ima7 = DrawUtil.createImage(findUrl);
        }
        else {
          ima7 = DrawUtil.createImage(findUrl, url);

        }
        if (type == 3) {
          imageCache.put(hashKey, ima7);
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      ima7 = Image.createImage(2, 2);
    }
    return ima7;
  }

  /**
   * 读取对应动画序列
   */
  static Animation loadAnimation(String name, String[] coordData, String[] pal) {

    Animation ano;
    String key = "/action/" + name.toLowerCase() + ".an";
    if (imageCache.containsKey(key + pal)) { //复用的时候
      ano = (Animation) imageCache.get(key + pal);
      if (ano.images == null) {
        ano.images = new Image[coordData.length];
        for (int i = 0; i < coordData.length; i++) {
          if (pal == null) {
            ano.images[i] = GameCanvas.loadImage(coordData[i], 3, null);
          }
          else {
            ano.images[i] = GameCanvas.loadImage(coordData[i], 3, pal[i]);
          }
        }
      }
    }
    else {
      ano = Animation.load(key, coordData, pal);
      imageCache.put(key + pal, ano);
    }
    return ano;

  }

  void clearEntities() {
    for (int i = 0; i < entities.size(); i++) {
      ( (Actor) entities.elementAt(i)).release();
    }

    entities.removeAllElements();
    effects.removeAllElements();

    imageCache.clear();
    DrawUtil.collectGarbage();
  }

  void drawConfirmDialog(Graphics graphics) {
    int yOffset;
    leftSoftLabel = null;
    playerClass = null;
    graphics.setClip(0, 0, 240, 320);
    yOffset = 320 - fontHeight;
    switch (screenState) {
      case 34: {
        playerClass = "是";
        leftSoftLabel = "否";

        drawOutlinedText(graphics, leftSoftLabel, 0 + 3, yOffset - 3, 0xFF00, 0,
                         smallFont);
        drawOutlinedText(graphics, playerClass,
                        240 - smallFont.stringWidth(playerClass) - 3,
                        yOffset - 3, 0xFF0000, -1, smallFont);
        break;
      }
      case 35: {
        playerClass = "退出";
        leftSoftLabel = "确认";
        drawOutlinedText(graphics, leftSoftLabel, 0 + 3, yOffset - 3, 0xFF0000, -1,
                         smallFont);
        drawOutlinedText(graphics, playerClass,
                         240 -
                         smallFont.stringWidth(playerClass) - 3,
                         yOffset - 3, 0xFF00, 0, smallFont);
        break;
      }
      default:
        break;
    }
  }

  /**
   * 按当前状态画左右软键的文字
   * @param graphics Graphics
   */
  void drawSoftKeys(Graphics graphics) {
    int yOffset;
    leftSoftLabel = null;
    playerClass = null;
    graphics.setClip(0, 0, 240, 320);

    switch (screenState) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 33:
      case 101:
      case 108:
      case 109:
      case 111:
      case 112:
      case 126: {
        playerClass = "返回";
        break;
      }
      case 7: {
        playerClass = "返回";
        break;
      }
      case 15: {
        if (BattleScreen.phase != 2 && BattleScreen.phase != 6 && BattleScreen.phase != 18) {
          break;
        }
        playerClass = "返回";
        break;
      }
      case 18: {
        leftSoftLabel = "菜单";
        playerClass = "商城";
        if (!isDebugBuild) {
          playerClass = "";
        }
        break;
      }
      case 24:
      case 25: {
        playerClass = "继续";
        break;
      }
      case 36: {
        playerClass = "返回";
        leftSoftLabel = "确定";
        break;
      }
      case 39: {
        playerClass = "否";
        leftSoftLabel = "是";
        break;
      }
      case 114:
      case 115: {
        leftSoftLabel = "确定";
        playerClass = "返回";
        break;
      }
      default:
        break;
    }

    yOffset = 320 - fontHeight;
    if (bottomBarVisible) {
      yOffset = 320 - fontHeight - 35;
    }

    if (leftSoftLabel != null) {

      drawOutlinedText(graphics, leftSoftLabel, 0 + 3, yOffset - 3, 0x000000,
                       -1, smallFont);
      drawOutlinedText(graphics, leftSoftLabel, 0 + 3, yOffset - 3, -1,
                       0x000000, smallFont);
    }

    if (playerClass != null) {
      if (playerClass.equals("返回")) {
        drawBottomBar(graphics);
      }
      else {
        drawOutlinedText(graphics, playerClass,
                        240 - smallFont.stringWidth(playerClass) - 3,
                        yOffset - 3, 0x000000, -1, smallFont);

        drawOutlinedText(graphics, playerClass,
                        240 - smallFont.stringWidth(playerClass) - 3,
                        yOffset - 3, -1, 0x000000, smallFont);
      }
    }

  }

  void drawBackground(Graphics graphics) {
    graphics.setColor(colorBlack);
    graphics.fillRect(0, 0, 240, 320);
  if(logo!= null)
     graphics.drawImage(logo, (240 - logo.getWidth()) / 2, 0, 20);
  }

  void drawSortedUnits(Graphics graphics) {
    int[] entityKeys = new int[entities.size()];
    int[] temp2 = new int[entities.size()];

    for (int i = 0; i < entityKeys.length; i++) {
      entityKeys[i] = ( (Actor) entities.elementAt(i)).posY +
          ( (Actor) entities.elementAt(i)).sprite.offsetY;
      if ( ( (Actor) entities.elementAt(i)).type == 7) {
        entityKeys[i] = -50;
      }
      temp2[i] = i;
    }

    //按纵坐标排序，先画靠上的
    for (int i = 0; i < entities.size() - 1; i++) {
      int j = entityKeys[i];
      int k = temp2[i];
      int best = i;

      for (int wav = i + 1; wav < entities.size(); wav++) {
        if (entityKeys[wav] < j) {
          j = entityKeys[wav];
          k = temp2[wav];
          best = wav;
        }
      }

      entityKeys[best] = entityKeys[i];
      entityKeys[i] = j;
      temp2[best] = temp2[i];
      temp2[i] = k;
    }

    for (int i = 0; i < temp2.length; i++) {
      Actor ed = (Actor) entities.elementAt(temp2[i]);

      if (ed.type ==
          4 || ed.type == 9 || ed.type == 11) {
        continue;
      }
      if (isOnScreen(ed)) {
        ed.paint(graphics,ed.posX+cameraX2 ,ed.posY +  cameraY);

        if (GameCanvas.debugShowTargets) {
          if (ed.collidable) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xff0000);
            graphics.drawRect(ed.posX+ed.width / 2+ cameraX2 -
                              boxWidth / 2,
                              ed.posY +ed.height / 2+  cameraY -
                              boxHeight / 2, boxWidth,
                              boxHeight);
            if (HudController.currentMode == 5 &&
                player.intersects(
                    ed.posX+ed.width / 2 -
                                  boxWidth / 2,
                                  ed.posY +ed.height / 2 -
                                  boxHeight / 2, boxWidth,
                                  boxHeight)) {
              hud.showText(spaceText);
            }
          }
        }
      }
    }
  }
}
