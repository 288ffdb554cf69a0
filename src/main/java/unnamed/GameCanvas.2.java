package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import m.GameMidlet;

public class GameCanvas extends FullCanvas implements Runnable {

    private Image logoImage;
    private Image spareImage;
    //是否使用音效的画面背景图片
    private Image soundAskImage;
    private Image splashImage;
    //游戏加载动画 图片资源
    public AnimatedSprite hud;
    public static byte screenState = -1;
    //游戏加载动画 图片资源
    public Image leftIcon;
    public Image bgImage;

    int frameCounter = 0;

    public static boolean paused = false;

    //挂起前的屏幕状态
    static byte gameMode = 0;
    TextLabel hudPanel;

    //音乐播放
    public static MusicPlayer dataStore;

    byte cursorDirection;

    static byte cursorDirection2;

    static byte cursorIndex;


    byte cursorIndex2;

    static byte musicState;

    //每帧毫秒数
    static int defaultLevel;

    static int initialLevel = 50;
    int bagSize;

    int frameIndex;

    int animFrame2;


    int experience;

    int elapsedTicks;

    byte turnIndex;

    byte armorSlot;

    int messageTimer;

    boolean isMenuOpen;

    boolean inputLocked;

    static boolean bottomBarVisible;

    //退出游戏
    boolean exitRequested;

    boolean hasMoreItems;

    int messageTimer2;

    boolean isPlayerTurn;


    static boolean isRegistered;
    static boolean isMessageShown;
    static boolean battleLocked;
    static boolean isAutoPlay;

    String defaultSkillName;

    static String deathAnimName;

    byte dialogState;

    int animationStep;

    static String musicPath;

    Image buttonImage;
    static Image arrowDownImage;
    static Image backImage;
    static Image frameImage;

    int mapWidth;
    int mapHeight;


    static short[] npcIds;
    static int[][] enemyStats;

    static short[][] attrTable;

    int itemCount;

    static byte enemyStatCount = 9;


    static byte itemStatCount = 15;


    static byte skillStatCount = 9;

    static int animFrame;

    Image hudImage;

    Image arrowLeftImage;

    TileMap gameData;

    static Actor player;

    static Vector entities = new Vector();


    static Vector effects = new Vector();
    static int cameraX2;
    static int cameraY;

    static boolean inputBlocked;

    String confirmText;
    boolean isHighlighted;
    boolean flashActive;
    int flashCounter;

    // 道具 名
    static String[] itemNames;
    // 道具 介绍
    static String[] itemDescs;

    boolean[][] flagTable;

    static int[] itemCounts;

    static int[] indexBufferB;

    static byte[] itemLevels;

    static int[] itemPrices;

    int animX;

    int animY;
    int animSpeed;
    HudController messageBox;
    BattleScreen battleLog;
    boolean attackBlocked;
    boolean autoPlay;

    static boolean isEnemyTurn = false;
    int lastKey;
    boolean animDone;

    public static String[] helpLabels;
    public static String[] missionDescs;
    public static String[] bagNames;
    public static String[] bagIds;
    public static int[] itemCosts;
    public static int[] bagStates;

    public static boolean isKeyLocked = false;

    boolean isPageTurning;
    int idleTicks;

    long elapsedSeconds(long startMillis) {
        return ((System.currentTimeMillis() - startMillis) / 1000L);
    }


    void saveGame() {
        System.out.println("存档");
        try {
            RecordStore store = RecordStore.openRecordStore("GameSet_datang", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(musicState);
            out.writeBoolean(isKeyLocked);
            out.writeByte(dialogState);
            out.writeBoolean(attackBlocked);
            out.writeInt(animationStep);
            byte[] bs = bytes.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bs, 0, bs.length);
            } else {
                store.addRecord(bs, 0, bs.length);
            }
            store.closeRecordStore();
            bytes.close();
            out.close();
        } catch (Exception ex) {
            DrawUtil.logError(ex);
        }
    }

    //挂起游戏
    public void hideNotify() {
        System.out.println("asdsads");
        if (screenState != 126 && screenState != 124 && !isPageTurning) {
            gameMode = screenState;
            screenState = 126;
        }
        if (musicState != 0) {
            dataStore.stop();
            dataStore = null;
        }
    }

    protected void showNotify() {
    }

    void loadItemTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
            itemCount = stream.readInt();
            attrTable = new short[itemCount][itemStatCount];
            itemNames = new String[itemCount];
            itemDescs = new String[itemCount];
            itemCounts = new int[itemCount];
            indexBufferB = new int[itemCount];
            itemLevels = new byte[itemCount];
            itemPrices = new int[itemCount];

            for (int i = 0; i < itemCount; i++) {
                attrTable[i][0] = stream.readShort();
                itemNames[i] = stream.readUTF();
                for (int j = 1; j < itemStatCount; j++) {
                    attrTable[i][j] = stream.readShort();
                }
                itemDescs[i] = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadNpcTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/npc.tbd"));
            int count = stream.readInt();
            npcIds = new short[count];
            Actor.npcNames = new String[count];
            Actor.npcTitles = new String[count];
            Actor.npcDescs = new String[count];
            Actor.npcLevels = new byte[count];
            Actor.npcFlags = new byte[count];

            for (int i = 0; i < count; i++) {
                npcIds[i] = stream.readShort();
                Actor.npcNames[i] = stream.readUTF();
                Actor.npcTitles[i] = stream.readUTF();
                Actor.npcDescs[i] = stream.readUTF();

                Actor.npcLevels[i] = stream.readByte();
                Actor.npcFlags[i] = stream.readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadEnemyTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/enemy.tbd"));
            int count = stream.readInt();
            BattleUnit.enemyTotal = count;
            enemyStats = new int[count][enemyStatCount];
            BattleUnit.enemyNames = new String[count];
            BattleUnit.enemyDescs = new String[count];
            BattleUnit.enemyTitles = new String[count];
            BattleUnit.enemyRewards = new int[count];

            for (int i = 0; i < count; i++) {
                enemyStats[i][0] = stream.readInt();
                BattleUnit.enemyNames[i] = stream.readUTF();
                for (int j = 1; j < enemyStatCount; j++) {
                    enemyStats[i][j] = stream.readInt();
                }
                BattleUnit.enemyDescs[i] = stream.readUTF();
                BattleUnit.enemyTitles[i] = stream.readUTF();
                BattleUnit.enemyRewards[i] = stream.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadSkillTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/skill.tbd"));
            int count = stream.readInt();
            BattleScreen.roundCounter = count;

            BattleScreen.skillTable = new short[count][skillStatCount];
            battleLog.learnedSkills = new byte[3][count];
            flagTable = new boolean[3][count];
            SkillAnimation.skillNames = new String[count];
            SkillAnimation.skillDescs = new String[count];
            SkillAnimation.skillHints = new String[count];
            SkillAnimation.skillExtras = new String[count];
            for (int i = 0; i < count; i++) {
                BattleScreen.skillTable[i][0] = stream.readShort();
                SkillAnimation.skillNames[i] = stream.readUTF();
                for (int j = 1; j < skillStatCount; j++) {
                    BattleScreen.skillTable[i][j] = stream.readShort();
                }
                SkillAnimation.skillDescs[i] = stream.readUTF();
                SkillAnimation.skillHints[i] = stream.readUTF();
                SkillAnimation.skillExtras[i] = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadMissionTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/mission.tbd"));
            int count = stream.readInt();
            helpLabels = new String[count];
            missionDescs = new String[count];
            itemCosts = new int[count];

            for (int i = 0; i < count; i++) {
                helpLabels[i] = stream.readUTF();
                missionDescs[i] = stream.readUTF();
            }
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/mission2.tbd"));
            int count2 = stream.readInt();
            bagNames = new String[count2];
            bagIds = new String[count2];
            bagStates = new int[count2];
            for (int i = 0; i < count2; i++) {
                bagNames[i] = stream.readUTF();
                bagIds[i] = stream.readUTF();
            }//end for
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadImages() {
        logoImage = loadImage("logo360", 7, null);
        backImage = loadImage("back", 0, null);
        frameImage = loadImage("bgframe", 1, null);
        arrowLeftImage = loadImage("arrow_l", 1, null);
        soundAskImage = loadImage("soundask", 7, null);
        //初期化 animFrame
        animFrame = 0;
        screenState = 0;

    }

    void initMenu() {
        soundAskImage = null;
        logoImage = null;
        spareImage = null;

        if (arrowLeftImage == null)
            arrowLeftImage = loadImage("arrow_l", 1, null);
        animDone = false;
        if (hud == null) {
            hud = new AnimatedSprite(0);
            hud.load("loadingg", "loadingg", null);
        }
        if (leftIcon == null) {
            leftIcon = loadImage("loadingj", 6, null);
        }
        if (bgImage == null) {
            bgImage = loadImage("loadingq", 6, null);
        }
        musicPath = "/daditu.mid";

        //背景图片
        if (buttonImage == null)
            buttonImage = loadImage("cover", 0, null);

        if (hudImage == null)
            hudImage = loadImage("option", 0, null);
        if (arrowLeftImage == null)
            arrowLeftImage = loadImage("arrow_l", 1, null);
        if (frameImage == null)
            frameImage = loadImage("bgframe", 1, null);
        if (arrowDownImage == null)
            arrowDownImage = loadImage("arrow_d", 1, null);
        if (backImage == null) {
            backImage = loadImage("back", 0, null);
        }

        playMusic(1);
        //初期化 animFrame
        animFrame = 0;
        isPlayerTurn = false;
        frameIndex = 0;
        screenState = 1;
    }


    void startGame(boolean restart, int stageId) {
        arrowLeftImage = null;
        isPlayerTurn = false;
        screenState = -1;
        buttonImage = null;
        hudImage = null;
        DrawUtil.reset();
        if (restart) {
            startGame2(restart, stageId);
        } else {
            HudController.items = new Vector(90);
            messageBox.setMode(3);
            bagSize = 0;
            hasMoreItems = false;
            messageTimer2 = 0;
            startGame2(false, 0);
            //初期化 animFrame
            animFrame = 0;
        }
    }

    public void run() {
        while (!exitRequested) {
            long startMillis = System.currentTimeMillis();
            try {
                updateGame();
                if (isEnemyTurn) {
                    isEnemyTurn = false;
                    GameCore.startSession(this.lastKey);
                    GameCore.clearSession();
                    isMenuOpen = false;
                    battleLocked = false;
                    isAutoPlay = false;
                    isMessageShown = false;
                    isRegistered = false;
                    lastKey = 0;
                }
                DrawUtil.flush();
                updateFrame();
                repaintNow();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            long elapsed = System.currentTimeMillis() - startMillis;
            if (elapsed < (long) defaultLevel) {
                try {
                    Thread.sleep(((long) defaultLevel) - elapsed);
                } catch (Exception ex) {
                }
            }
        }
        GameMidlet.exit();
    }

    void updateFrame() {
        if (hudPanel != null) {
            hudPanel.update();
        }
        switch (screenState) {
            case 0:
            case 2:
            case 15:
            case 18:
                messageBox.refresh();
                break;
            default:
                break;
        }
        if (screenState > 9 && !bottomBarVisible && screenState != 114 && screenState != 115
                && screenState != 24 && screenState != 11 && screenState != 33 && screenState != 37) {
            // 超过60秒的效果失效
            for (int i = 0; i < effects.size(); i++) {
                Actor entity = (Actor) effects.elementAt(i);
                if (this.elapsedSeconds(entity.spawnTime + entity.lifeTicks) > 60L) {
                    entity.state = 1;
                    entity.lifeTicks = 0L;
                    effects.removeElementAt(i);
                    entity = null;
                }
            }
            if (screenState != 33) {
                animFrame = animFrame >= 3 ? 0 : animFrame + 1;
            }
            turnIndex = (byte) (turnIndex < (armorSlot - 1) ? turnIndex + 1 : 0);
            for (int i = 0; i < entities.size(); i++) {
                ((Actor) entities.elementAt(i)).isSelected = false;
            }
            if (screenState == 18 && HudController.mode == 5 && player.state != 4 && !inputBlocked) {
                updateMovement();
            }
            if (bottomBarVisible) {
                return;
            }

            for (int i = 0; i < entities.size(); i++) {
                Actor entity = (Actor) entities.elementAt(i);
                if (entity.isStunned) {
                    if (entity.stunTimer >= (defaultLevel == 1 ? initialLevel : defaultLevel)) {
                        entity.stunTimer -= defaultLevel == 1 ? initialLevel : defaultLevel;
                    } else {
                        entity.stunTimer = 0;
                        entity.isStunned = false;
                    }
                }

                if (entity.isActing) {
                    if (entity.actionTick++ <= entity.actionLimit) {
                        if (entity.unitId == player.unitId) {
                            // 移动动画
                            this.movePlayer(entity.facing);
                        } else if (HudController.mode != 5 && entity.unitId == confirmText) {
                            if (entity.isRepeating) {
                                entity.actionTick--;
                            }
                        } else {
                            entity.setFrameIndex(entity.facing);

                            if (this.canMove(entity)) {
                                // 朝向移动
                                entity.setSpriteIndex(entity.spriteIndex);
                            } else if (entity.isRepeating) {
                                entity.actionTick--;
                            }
                        }
                    } else {
                        if (!entity.isRepeating) {
                            if (entity.unitId == player.unitId) {
                            }
                            entity.isActing = false;
                            entity.subFrame = 0;
                            if (entity.unitId.equals(defaultSkillName)) {
                                messageBox.setMode(3);
                            }
                        } else {
                            entity.facing = entity.reverseDirection(entity.facing);
                            entity.actionTick = 0;
                        }
                    }
                } else {
                    if (entity.state == 1 && !entity.frozen) {
                        if (entity.atTarget()) {
                            entity.setTarget(entity.targetX, entity.targetY);
                            this.processUnit(entity);
                        } else if (entity.isNear(player) && entity.inRange(player)
                                && HudController.mode == 5 && !inputLocked && !autoPlay) {
                            // 追向玩家
                            if (entity.chaseTicks >= entity.chaseLimit) {
                                entity.chaseTicks = 0;
                                entity.setTarget(player.posX + (player.sprite.width >> 1), player.posY + (player.sprite.height >> 1));
                            } else {
                                entity.chaseTicks++;
                            }
                            this.processUnit(entity);
                        } else if (DrawUtil.randomInt(0, 20) == 0) {
                            entity.setFrameIndex(DrawUtil.randomInt(0, 4));
                        } else {
                            this.processUnit(entity);
                        }
                    }
                    if (entity.state == 6 && entity.animLength > 0) {
                        this.processUnit(entity);
                        entity.animIndex++;
                        if (entity.animIndex >= entity.animLength) {
                            entity.animIndex = 0;
                            this.randomizeDirection(entity, 4);
                        }
                    }
                    if (entity.state == 10) {
                        this.processUnit(entity);
                    }
                    if (entity.state == 9 && entity.animLength > 0) {
                        applyAction(entity);
                    }
                }
                if (entity.isHit) {
                    short duration = entity.sprite.frames[entity.frameIndex].duration;
                    if (entity.subFrame == (duration - 1)) {
                        if (entity.currentFrame == entity.totalFrames) {
                            entity.hitDelay--;
                        }
                        if (entity.hitDelay <= 0) {
                            entity.isHit = false;
                            entity.frameIndex = (byte) entity.defaultFrame;
                            entity.spriteIndex = (byte) entity.defaultFrame;
                            entity.subFrame = 0;
                            if (entity.unitId.equals(deathAnimName)) {
                                messageBox.setMode(3);
                            }
                        }
                    }
                }
                if (entity.isSelected && entity.state != 4 && entity.state != 9) {
                    entity.showFrame(entity.spriteIndex);
                } else {
                    entity.hideFrame(entity.spriteIndex);
                }
                entity = null;
            }
        }
        switch (screenState) {
            case 0:
                screenState = 38;
                break;
            case 1:
                if (animFrame < 10) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }
                break;
            case 2:
                animFrame += 3;
                if (animFrame > 60) {
                    animFrame = 0;
                }
                break;
            case 10:
                if (screenState == 10) {
                    if (this.animFrame2++ > 3) {
                        this.animFrame2 = 0;
                    }
                }
                break;
            case 11:
                elapsedTicks += defaultLevel == 1 ? initialLevel : defaultLevel;
                if (experience > 0 && elapsedTicks >= experience) {
                    this.restoreState();
                }
                break;
            case 15:
                battleLog.updateTurn();
                break;
            case 23:
                if (animX == 0 && animY == 0) {
                    this.messageBox.setMode(3);
                    screenState = 18;
                    break;
                }
                if (this.animX > 0) {
                    if (this.animX >= this.animSpeed) {
                        this.animX -= this.animSpeed;
                        this.mapWidth -= this.animSpeed;
                        cameraX2 -= this.animSpeed;
                    } else {
                        this.mapWidth -= this.animX;
                        cameraX2 -= this.animX;
                        this.animX = 0;
                    }
                }
                if (this.animX < 0) {
                    if (this.animX <= (-this.animSpeed)) {
                        this.animX += this.animSpeed;
                        this.mapWidth += this.animSpeed;
                        cameraX2 += this.animSpeed;
                    } else {
                        this.mapWidth += this.animX;
                        cameraX2 += this.animX;
                        this.animX = 0;
                    }
                }
                if (this.animY > 0) {
                    if (this.animY >= this.animSpeed) {
                        this.animY -= this.animSpeed;
                        this.mapHeight -= this.animSpeed;
                        cameraY -= this.animSpeed;
                    } else {
                        this.mapHeight -= this.animY;
                        cameraY -= this.animY;
                        this.animY = 0;
                    }
                }
                if (this.animY < 0) {
                    if (this.animY <= (-this.animSpeed)) {
                        this.animY += this.animSpeed;
                        this.mapHeight += this.animSpeed;
                        cameraY += this.animSpeed;
                    } else {
                        this.mapHeight += this.animY;
                        cameraY += this.animY;
                        this.animY = 0;
                    }
                }
                break;
            case 24:
                elapsedTicks += defaultLevel == 1 ? initialLevel : defaultLevel;
                if (experience > 0 && elapsedTicks >= experience) {
                    this.restoreState();
                }
                break;
            case 25:
                if (this.frameCounter < 20) {
                    this.frameCounter++;
                }
                elapsedTicks += defaultLevel == 1 ? initialLevel : defaultLevel;

                break;
            case 37:
                if (animFrame < 40) {
                    if (animFrame == 0) {
                        splashImage = loadImage("splash0", 7, null);
                    }
                    animFrame++;
                } else {
                    this.splashImage = null;
                    this.initMenu();
                }
                break;
            default:
                break;
        }
        if (isHighlighted) {
            if (this.gameData.hintTimer > 0) {
                this.gameData.hintTimer--;
            } else {
                isHighlighted = false;
            }
        }
        if (flashActive) {
            if (flashCounter > 0) {
                flashCounter--;
            } else {
                flashActive = false;
            }
        }
        if (idleTicks < 20) {
            idleTicks++;
        }
    }

    static void drawOutlinedText(Graphics graphics, String text, int x,
                                  int y, int outlineColor, int color, Font font) {
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(text, x, y, DrawUtil.anchor);
    }
}
