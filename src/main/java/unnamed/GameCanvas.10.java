package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing helpers for bordered frames, the character panel and its skill list.
public class GameCanvas extends FullCanvas implements Runnable {
   public Image bgImage;
   public static boolean paused = false;


   public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
   static final int fontHeight = smallFont.getHeight();

   public static MusicPlayer dataStore;
   byte cursorDirection;
   static byte menuIndex;
   static byte tabIndex;
   static int initialLevel = 50;
   int charIndex;
   int mana;
   int ticks;
   int itemCount;
   static int[][] levelStats = new int[3][11];
   static long[][] scores = new long[3][2];
   int gold;
   byte cursorRow;
   BattleScreen battleLog;
   static Vector effectList = new Vector();
   static Image spriteSheet = loadImage("resource", 4, null);
   static Image iconC;
   static Image iconD;
   static Image iconE;
   static Image changeRoleImage;
   static Image[] gameMenuHeadImages;
   static int panelX = 28;
   static int panelY = 40;
   static int panelWidth = 184;
   static int panelHeight = 231;
   static ListMenu itemList;
   static TextLabel menuRenderer;
   static boolean inMenu = false;
   static boolean inDetail = false;
   int hudOffsetX;
   int hudOffsetY;
   private Image arrowImageUp;
   private Image arrowImageDown;
   private Image arrowImageLeft;
   private Image arrowImageRight;
   private Image digitImages;
   private Image dengjiImage;
   private Image attributeImage;

   // Draws a box border from the corner and edge tiles of the sprite sheet.
   public static void drawFramedBox(Graphics graphics, int i, int i1, int i2, int i3)
   {
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 0, i+i2-3, i1);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 2, i, i1);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 5, i+i2-3, i1+i3-3);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 3, i, i1+i3-3);
      int i6 = (i2-6)/5;
      int i7 = (i2-6)%5;
      int i8 = (i3-6)/5;
      int i9 = (i3-6)%5;

      for (int j = 0; j < i6; ++j)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 0, i+3+j*5, i1);
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 1, i+3+j*5, i1+i3-3);
      }

      if (i7 != 0)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, i7, 3, 0, i+i2-3-i7, i1);
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, i7, 3, 1, i+i2-3-i7, i1+i3-3);
      }

      for (int k = 0; k < i8; ++k)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 2, i, i1+3+k*5);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 0, i+i2-3, i1+3+k*5);
      }

      if (i9 != 0)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, i9, 2, i, i1+i3-3-i9);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, i9, 0, i+i2-3, i1+i3-3-i9);
      }

   }

   // Draws a framed box and fills its inside with tiles cut from the given image.
   public static void drawTiledFrame(Graphics graphics, int i, int i1, int i2, int i3, Image image, int i4, int i5, int i6, int i7)
   {
      if (spriteSheet == null)
         spriteSheet = loadImage("resource", 4, null);
      else
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 0, i+i2-3, i1);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 2, i, i1);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 5, i+i2-3, i1+i3-3);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 3, i, i1+i3-3);
         int i8 = (i2-6)/5;
         int i9 = (i2-6)%5;
         int i10 = (i3-6)/5;
         int i11 = (i3-6)%5;

         for (int j = 0; j < i8; ++j)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 0, i+3+j*5, i1);
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 1, i+3+j*5, i1+i3-3);
         }

         if (i9 != 0)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, i9, 3, 0, i+i2-3-i9, i1);
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, i9, 3, 1, i+i2-3-i9, i1+i3-3);
         }

         for (int k = 0; k < i10; ++k)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 2, i, i1+3+k*5);
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 0, i+i2-3, i1+3+k*5);
         }

         if (i11 != 0)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, i11, 2, i, i1+i3-3-i11);
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, i11, 0, i+i2-3, i1+i3-3-i11);
         }

         int i12 = (i2-6)/i6;
         int i13 = (i2-6)%i6;
         int i14 = (i3-6)/i7;
         int i15 = (i3-6)%i7;
         graphics.setClip(i+3, i1+3, i2-6, i3-6);

         for (int l = 0; l < i12; ++l)
         {
            for (int i16 = 0; i16 < i14; ++i16)
               DrawUtil.drawImage(graphics, image, i4, i5, i6, i7, 0, i+3+l*i6, i1+3+i16*i7);

            DrawUtil.drawImage(graphics, image, i4, i5, i6, i15, 0, i+3+l*i6, i1+3+i14*i7);
         }

         for (int j1 = 0; j1 < i14; ++j1)
            DrawUtil.drawImage(graphics, image, i4, i5, i13, i7, 0, i+3+i12*i6, i1+3+j1*i7);

         DrawUtil.drawImage(graphics, image, i4, i5, i13, i15, 0, i+3+i12*i6, i1+3+i14*i7);
      }
   }

   void drawCharacterPanel(Graphics graphics)
   {
      int ix = 0;
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);
      graphics.setColor(192, 136, 104);
      graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

      switch (menuIndex)
      {
         case 0:
            ix = ((PartyMember)effectList.elementAt(cursorRow)).portraitIndex==6?0:((PartyMember)effectList.elementAt(cursorRow)).portraitIndex;
            drawFramedBox(graphics, panelX+2+2, panelY+4+3, 53, 79);
            DrawUtil.drawImage(graphics, gameMenuHeadImages[ix], panelX+3+4, panelY+6+4, 0);
            drawTiledFrame(graphics, panelX+2+2, panelY+78+7, 53, 20, spriteSheet, 19, 43, 13, 18);
            DrawUtil.drawImage(graphics, arrowImageLeft, 0, ix * 13, 49, 13, 0, panelX + 4 + 2, panelY + 82 + 7);

            int ay;
            for (ay = 0; ay < 3; ++ay)
            {
               drawFramedBox(graphics, panelX+2+2, panelY+98+6+ay*18, 53, 19);
            }

            for (ay = 0; ay < 3; ++ay)
            {
               if (ay == tabIndex)
               {
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 98, 27, 15, 0, panelX+4+2, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 98, 23, 15, 2, panelX+30+3, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 23, 71, 19, 10, 0, panelX+4+2, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 0, 70, 19, 11, 0, panelX+4+1, panelY+104+7+ay*18);
                  DrawUtil.drawImage(graphics, arrowImageUp, 0, ay * 15, 25, 15, 0, panelX + 4 + 22, panelY + 100 + 7 + ay * 17);
               }
               else
               {
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 27, 15, 0, panelX+4+2, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 23, 15, 2, panelX+30+3, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 23, 71, 19, 10, 0, panelX+4+2, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 23, 15, 2, panelX+30+3, panelY+99+7+ay*18);
                  DrawUtil.drawImage(graphics, arrowImageDown, 0, ay * 15, 25, 15, 0, panelX + 4 + 22, panelY + 100 + 7 + ay * 17);
               }
            }

            drawTiledFrame(graphics, panelX+1+1, panelY+151+7, 174, 23, spriteSheet, 19, 43, 13, 18);
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.drawImage(iconE, panelX + 90, panelY + 155 + 8, 20);
            drawNumber(graphics, iconD, gold, panelX + 90 + 25, panelY + 154 + 11, 6);

            if (!inMenu)
            {
               graphics.setClip(panelX, panelY, panelWidth, panelHeight);
               graphics.drawImage(changeRoleImage, panelX + 5 + 3, panelY + 155 + 8, 20);
            }
            switch (tabIndex) {
                case 0:
                    drawTiledFrame(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152, spriteSheet, 19, 43, 13, 18);
                    drawMainScreen(graphics, panelX, panelY, panelWidth, panelHeight);
                    
                    DrawUtil.drawImage(graphics, arrowImageRight, panelX + 7 + 4, panelY + 175 + 7, 0);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    graphics.drawImage(dengjiImage, panelX + 83 + 7, panelY + 13 + 7, 20);
                    drawNumber(graphics, digitImages, levelStats[ix][8], panelX + 104 + 26, panelY + 60 - 38, 4);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    graphics.drawImage(attributeImage, panelX + 58 + 7, panelY + 33 + 7, 20);
                    int n = drawNumber(graphics, digitImages, levelStats[ix][0], panelX + 93 + 7, panelY + 35 + 7, 4);
                    DrawUtil.drawImage(graphics, iconC, panelX+93+7 + n, panelY+35+7, 0);
                    drawNumber(graphics, digitImages, levelStats[ix][6], panelX + 93 + iconC.getWidth() + 7 + n, panelY + 35 + 7, 4);
                    n = drawNumber(graphics, digitImages, levelStats[ix][1], panelX + 93 + 7, panelY + 49 + 7, 4);
                    DrawUtil.drawImage(graphics, iconC, panelX + 93 + 7 + n, panelY + 49 + 7, 0);
                    drawNumber(graphics, digitImages, levelStats[ix][7], panelX + 93 + iconC.getWidth() + 7 + n, panelY + 49 + 7, 4);
                    n = drawNumber(graphics, digitImages, scores[ix][0], panelX + 93 + 7, panelY + 63 + 7, 4);
                    DrawUtil.drawImage(graphics, iconC, panelX + 93 + 7 + n, panelY + 63 + 7, 0);
                    drawNumber(graphics, digitImages, scores[ix][1], panelX + 93 + iconC.getWidth() + 7 + n, panelY + 63 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[ix][2], panelX + 109 + 07, panelY + 77 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[ix][3], panelX + 109 + 07, panelY + 91 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[ix][9], panelX + 109 + 07, panelY + 105 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[ix][10], panelX + 109 + 07, panelY + 119 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[ix][4], panelX + 109 + 07, panelY + 133 + 7, 4);
                    break;

                case 1:
                    this.paintEquipment(graphics);
                    break;
                case 2:
                    this.drawSkillList(graphics);
                    break;
            }
            break;
         case 1:
            paintTasks(graphics);
            break;
         case 2:
            paintStatus(graphics);
            break;
         case 3:
            paintMenu(graphics);
            break;
      }
   }
   public static void drawRaisedBorder(Graphics graphics, int x, int y, int w, int h) {
       graphics.setClip(x, y, w+2, h+2);
       graphics.setColor(48, 24, 0);
       graphics.drawLine(x, y, x, y+ h-1);                          // 左边线
       graphics.drawLine(x, y+ h-1, x+ w-1, y+ h-1);                      // 下边线
       graphics.setColor(120, 96, 80);
       graphics.drawLine(x, y, x+ w-1, y);                          // 上边线
       graphics.drawLine(x+ w-1, y-1, x+ w-1, y+ h-1);                       // 右边线
   }

   public static void drawSunkenBorder(Graphics graphics, int i, int i1, int i2, int i3)
   {
      graphics.setClip(i, i1, i2+2, i3+2);
      graphics.setColor(120, 96, 80);
      graphics.drawLine(i, i1, i, i1+i3-1);
      graphics.drawLine(i, i1+i3-1, i+i2-1, i1+i3-1);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(i, i1, i+i2-1, i1);
      graphics.drawLine(i+i2-1, i1, i+i2-1, i1+i3-1);
   }

   public void drawSkillList(Graphics graphics)
   {
      int j = 0;
      j = ((PartyMember)effectList.elementAt(cursorRow)).portraitIndex==6?0:((PartyMember)effectList.elementAt(cursorRow)).portraitIndex;
      drawTiledFrame(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152, spriteSheet, 19, 43, 13, 18);
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);
      int ix = panelX + 63;
      int iy = panelY + 154 + 4 - 3 * (GameCanvas.fontHeight + 4) - 4;

      int px;
      for (px = 0; px < 3; ++px)
      {
         graphics.setColor(48, 24, 0);
         graphics.drawLine(ix, iy + 2 + px * (GameCanvas.fontHeight + 4), ix, iy + (px + 1) * (GameCanvas.fontHeight + 4));
         graphics.drawLine(ix, iy + (px + 1) * (GameCanvas.fontHeight + 4), ix + 90, iy + (px + 1) * (GameCanvas.fontHeight + 4));
         graphics.setColor(120, 96, 80);
         graphics.drawLine(ix, iy + 2 + px * (GameCanvas.fontHeight + 4), ix + 90, iy + 2 + px * (GameCanvas.fontHeight + 4));
         graphics.drawLine(ix + 90, iy + 2 + px * (GameCanvas.fontHeight + 4), ix + 90, iy + (px + 1) * (GameCanvas.fontHeight + 4));
      }

      // Scroll bar track and thumb
      graphics.setColor(120, 96, 80);
      graphics.drawLine(ix + 90 + 3, iy + 2, ix + 90 + 3, iy + 3 * (GameCanvas.fontHeight + 4) - 2);
      graphics.drawLine(ix + 90 + 3, iy + 3 * (GameCanvas.fontHeight + 4) - 2, ix + 90 + 3 + 9, iy + 3 * (GameCanvas.fontHeight + 4) - 2);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(ix + 90 + 3, iy + 2, ix + 90 + 3 + 9, iy + 2);
      graphics.drawLine(ix + 90 + 3 + 9, iy + 2, ix + 90 + 3 + 9, iy + 3 * (GameCanvas.fontHeight + 4) - 2);
      int iz = 3 * (GameCanvas.fontHeight + 4) / (this.battleLog.learnedCount[j] + 2);
      px = iy + 2 + this.hudOffsetX * 3 * (GameCanvas.fontHeight + 4) / (this.battleLog.learnedCount[j] + 1);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(ix + 90 + 4, px, ix + 90 + 4, px + iz);
      graphics.drawLine(ix + 90 + 4, px + iz, ix + 90 + 3 + 9 - 1, px + iz);
      graphics.setColor(120, 96, 80);
      graphics.drawLine(ix + 90 + 4, px, ix + 90 + 3 + 9 - 1, px);
      graphics.drawLine(ix + 90 + 3 + 9 - 1, px, ix + 90 + 3 + 9 - 1, px + iz);
      drawFramedBox(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152 - 3 * (GameCanvas.fontHeight + 4) - 7);
      drawMainScreen(graphics, panelX, panelY, panelWidth, panelHeight);

      DrawUtil.drawImage(graphics, arrowImageRight, panelX + 7 + 4, panelY + 175 + 7, 0);

      graphics.setColor(165, 136, 104);
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);

      int b;
      for (b = 0; b < 3 && b + this.hudOffsetY * 3 <= this.battleLog.learnedCount[j]; ++b)
      {
         byte b2 = this.battleLog.learnedSkills[j][b + this.hudOffsetY * 3];
         graphics.drawString(SkillAnimation.skillNames[b2], ix + (90 - GameCanvas.smallFont.stringWidth(SkillAnimation.skillNames[b2]) >> 1), iy + 3 + 2 + (GameCanvas.fontHeight + 4) * b, 20);
      }

      if (inDetail)
      {
         for (b = 0; b < 3 && b + this.hudOffsetY * 3 <= this.battleLog.learnedCount[j]; ++b)
         {
            byte b3 = this.battleLog.learnedSkills[j][b + this.hudOffsetY * 3];
            if (this.hudOffsetX == b + this.hudOffsetY * 3)
            {
               graphics.setClip(panelX, panelY, panelWidth, panelHeight);
               graphics.setColor(120, 96, 80);
               graphics.drawLine(ix, iy + 2 + b * (GameCanvas.fontHeight + 4), ix, iy + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.drawLine(ix, iy + (b + 1) * (GameCanvas.fontHeight + 4), ix + 90, iy + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.setColor(48, 24, 0);
               graphics.drawLine(ix, iy + 2 + b * (GameCanvas.fontHeight + 4), ix + 90, iy + 2 + b * (GameCanvas.fontHeight + 4));
               graphics.drawLine(ix + 90, iy + 2 + b * (GameCanvas.fontHeight + 4), ix + 90, iy + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.setColor(16702389);
               graphics.drawString(SkillAnimation.skillNames[b3], ix + (90 - GameCanvas.smallFont.stringWidth(SkillAnimation.skillNames[b3]) >> 1), iy + 3 + 2 + b * (GameCanvas.fontHeight + 4), 20);
               menuRenderer.drawText(SkillAnimation.skillDescs[b3], 160, 98 - 1, GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont, false);
            }
         }

         graphics.setColor(255, 236, 151);
         menuRenderer.drawText(menuRenderer.text, 80, 152 - 3 * (GameCanvas.fontHeight + 4) - 4 - 18, GameCanvas.smallFont.getHeight(), GameCanvas.fontHeight >> 1, GameCanvas.smallFont);
         menuRenderer.clear();
         menuRenderer.draw(graphics, panelX + 65 + 3, panelY + 12 + 3, 15592619, 0, false);
      }
      else
      {
         itemList.visible = false;
      }

   }

   private int spriteColumn(int n)
   {
      int x = 0;
      switch (n)
      {
         case 0:
         case 5:
         case 11:
         case 16:
         case 21:
         case 26:
         case 52:
         case 57:
         case 62:
         case 67:
         case 72:
         case 77:
            x = 0;
            break;
         case 1:
         case 6:
         case 12:
         case 17:
         case 22:
         case 27:
         case 53:
         case 58:
         case 63:
         case 68:
         case 73:
         case 78:
            x = 1;
            break;
         case 2:
         case 7:
         case 13:
         case 18:
         case 23:
         case 28:
         case 54:
         case 59:
         case 64:
         case 69:
         case 74:
         case 79:
            x = 2;
            break;
         case 3:
         case 8:
         case 14:
         case 19:
         case 24:
         case 29:
         case 55:
         case 60:
         case 65:
         case 70:
         case 75:
         case 80:
            x = 3;
            break;
         case 4:
         case 9:
         case 15:
         case 20:
         case 25:
         case 30:
         case 56:
         case 61:
         case 66:
         case 71:
         case 76:
         case 81:
            x = 4;
      }

      return x;
   }
}
