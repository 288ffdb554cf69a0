package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCanvas
        extends FullCanvas implements Runnable {
    boolean isRunning = false;
    static byte nextState;
    public static byte screenState = -1;
    public static boolean paused = false;
    static byte gameMode = 0;
    int scrollOffset;
    final int maxLevel;
    static int gridColumns;
    static int gridRows2;
    int currentMana;
    int itemCount;
    int messageTimer2;
    int mapWidth;
    int mapHeight;
    TileMap gameData;
    static Actor player;
    static Vector entities = new Vector<>();
    static int cameraX2;

    static int cameraY;
    String currentMapName;
    static boolean inputBlocked;
    static int[][] levelStats = new int[3][11];
    static long[][] scores = new long[3][2];
    int gold;
    static byte[][] cooldowns = new byte[3][4];
    int gridCols;
    Image[] frameImages;
    boolean isAnimating;
    HudController hud;
    BattleScreen battleLog;
    boolean autoPlay;
    int idleTicks2;
    static boolean isEnemyTurn = false;
    int lastKey;
    public static boolean ignoreCollisions = false;
    public static boolean isAutoSaveOn = true;
    public static boolean isPaintEnabled = false;

    void updateStats(int levelIndex) {
        scores[levelIndex][1] = levelReward(levelIndex);
        scores[levelIndex][0] = 0L;
        levelStats[levelIndex][8]++;
        int[] statGrowth = new int[7];
        for (int i = 0; i < 4; i++) {
            applyItemEffect(levelIndex, cooldowns[levelIndex][i], -1);
        }
        int baseMultiplier = 100;

        if (levelStats[levelIndex][8] < 40) {
            switch (levelIndex) {
                case 0:
                    statGrowth[0] = 106;
                    statGrowth[1] = 103;
                    statGrowth[2] = 108;
                    statGrowth[3] = 104;
                    statGrowth[4] = 102;
                    statGrowth[5] = 103;
                    statGrowth[6] = 103;
                    break;
                case 1:
                    statGrowth[0] = 105;
                    statGrowth[1] = 105;
                    statGrowth[2] = 105;
                    statGrowth[3] = 103;
                    statGrowth[4] = 102;
                    statGrowth[5] = 105;
                    statGrowth[6] = 105;
                    // falls through: the case 2 values replace these
                case 2:
                    statGrowth[0] = 105;
                    statGrowth[1] = 107;
                    statGrowth[2] = 104;
                    statGrowth[3] = 103;
                    statGrowth[4] = 102;
                    statGrowth[5] = 107;
                    statGrowth[6] = 106;
                    break;
                default:
                    break;
            }
        } else if (levelStats[levelIndex][8] < 50) {
            for (int i = 0; i < 7; i++) {
                statGrowth[i] = 101;
            }
        } else if (levelStats[levelIndex][8] < 60) {
            for (int i = 0; i < 7; i++) {
                statGrowth[i] = 108;
            }
            baseMultiplier = 105;
        }

        levelStats[levelIndex][6] = levelStats[levelIndex][6] * statGrowth[0] / baseMultiplier;
        levelStats[levelIndex][7] = levelStats[levelIndex][7] * statGrowth[1] / baseMultiplier;
        levelStats[levelIndex][2] = levelStats[levelIndex][2] * statGrowth[2] / baseMultiplier;
        levelStats[levelIndex][3] = levelStats[levelIndex][3] * statGrowth[3] / baseMultiplier;
        levelStats[levelIndex][4] = levelStats[levelIndex][4] * statGrowth[4] / baseMultiplier;
        levelStats[levelIndex][9] = levelStats[levelIndex][9] * statGrowth[5] / baseMultiplier;
        levelStats[levelIndex][10] = levelStats[levelIndex][10] * statGrowth[6] / baseMultiplier;

        for (int i = 0; i < 4; i++) {
            applyItemEffect(levelIndex, cooldowns[levelIndex][i], 1);
        }

        levelStats[levelIndex][0] = levelStats[levelIndex][6];
        levelStats[levelIndex][1] = levelStats[levelIndex][7];

        switch (levelIndex) {
            case 0:
                if (levelStats[levelIndex][8] == 5) {
                    battleLog.unlock(levelIndex, (byte) 6, true);
                    battleLog.unlock(levelIndex, (byte) 7, true);
                    battleLog.unlock(levelIndex, (byte) 9, true);
                }
                break;
            case 1:
                if (levelStats[levelIndex][8] == 5) {
                    battleLog.unlock(levelIndex, (byte) 0, true);
                    battleLog.unlock(levelIndex, (byte) 20, true);
                    battleLog.unlock(levelIndex, (byte) 24, true);
                }
                break;
            default:
                break;
        }
    }

    boolean loadMap(String mapName) {
        hud.entries.removeAllElements();

        isPaintEnabled = false;
        idleTicks2 = 0;
        hud.setState(4);
        cameraX2 = cameraY = 0;
        mapWidth = mapHeight = 0;

        clearEntities();

        isAnimating = false;
        cameraX2 = cameraY = 0;
        gridCols = 0;
        autoPlay = false;
        idleTicks2 = 0;
        isAutoSaveOn = true;
        frameImages = null;
        currentMapName = HudController.mapName;

        entities.addElement(player);

        if (gameData == null) {
            gameData = new TileMap("/map" + mapName, 240, 320, true);
        } else {
            gameData.load("/map" + mapName, false);
        }

        player.reset();

        if (isAutoSaveOn && ignoreCollisions)
            finishStage(true);

        hud.setState(3);
        return true;
    }


    public void keyPressed(int keyCode) {
        if (keyCode == 49) {
            autoPlay = true;
        }
        if (keyCode == 51) {
            autoPlay = false;
        }

        if (keyCode == KEY_POUND) {
            gold = 1000000;
            levelStats[0][0] += 300;
            levelStats[0][1] += 300;
            levelStats[0][6] += 300;
            levelStats[0][7] += 300;
            levelStats[0][2] += 200;
            levelStats[0][3] += 200;
            levelStats[0][9] += 200;
            levelStats[0][10] += 200;
        }

        if (keyCode == KEY_NUM9) {
            gold = 1000000;
            levelStats[1][0] = 100;
            levelStats[1][1] = 100;
            levelStats[1][6] = 100;
            levelStats[1][7] = 100;
            levelStats[1][2] = 10;
            levelStats[1][3] = 10;
            levelStats[1][9] = 10;
            levelStats[1][10] = 10;

            levelStats[0][0] = 100;
            levelStats[0][1] = 100;
            levelStats[0][6] = 100;
            levelStats[0][7] = 100;
            levelStats[0][2] = 10;
            levelStats[0][3] = 10;
            levelStats[0][9] = 10;
            levelStats[0][10] = 10;
        }

        if (keyCode == KEY_NUM7) {
            gold = 1000000;
            levelStats[1][0] = 10000;
            levelStats[1][1] = 10000;
            levelStats[1][6] = 10000;
            levelStats[1][7] = 10000;
            levelStats[1][2] = 10000;
            levelStats[1][3] = 10000;
            levelStats[1][9] = 10000;
            levelStats[1][10] = 10000;
            levelStats[1][5] = 100;

            levelStats[0][0] = 10000;
            levelStats[0][1] = 10000;
            levelStats[0][6] = 10000;
            levelStats[0][7] = 10000;
            levelStats[0][2] = 10000;
            levelStats[0][3] = 10000;
            levelStats[0][9] = 10000;
            levelStats[0][10] = 10000;
            levelStats[0][5] = 100;
        }

        InputState.press(keyCode);
        InputState.update();

    }


    public void keyReleased(int keyCode) {
        isEnemyTurn = true;
        lastKey = keyCode;

        if (screenState == 3) {
            messageTimer2 = 0;
        }
    }


    public static boolean isLeftHeld() {
        if (InputState.isDown(9, true) && (!inputBlocked || screenState == 126)) return true;
        else return false;
    }

    public static boolean isRightHeld() {
        if (InputState.isDown(10, true) && (!inputBlocked || screenState == 126)) return true;
        else return false;
    }

    public static boolean isFireHeld() {
        if (isLeftHeld() || InputState.isDown(4, true) || InputState.isDown(16, true)) return true;
        else return false;
    }

    public static boolean isUpHeld() {
        if (InputState.isDown(0, true) || InputState.isDown(13, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isDownHeld() {
        if (InputState.isDown(1, true) || InputState.isDown(19, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isSelectHeld() {
        if (InputState.isDown(2, true) || InputState.isDown(15, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isBackHeld() {
        if (InputState.isDown(3, true) || InputState.isDown(17, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }


}
