/*
 * Loads a sprite sheet and draws pieces of it. The constructor reads a binary resource holding a
 * frame-rectangle table and a list of animations, then loads the sheet image as png or jpg.
 * drawImage copies one rectangle by index, with anchor handling and off-screen culling; the
 * animation methods delegate to Animation objects that read their data from the same stream.
 * Clipped drawing saves and restores the clip through static fields shared by all instances, so
 * storeClip and restoreClip must pair with no nested save in between.
 */
package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;

public class ImageManager {

    static byte[] str_b4Platform={109,105,99,114,111,101,100,105,116,105,111,110,46,112,108,97,116,102,111,114,109};    
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;

    int[] xOffset;
    int[] yOffset;
    int[] width;
    int[] height;
    Animation[] ani;
    public Image image;
    /**
     * When true, drawImage clips to the target rectangle and draws the whole sheet instead of
     * calling drawRegion.
     */
    public static boolean clipDrawing = false;
    public static boolean hasPacked = false;

    public static Image load(String packName, String picName) {
        return null;
    }

    public static Image load(String name){
        return load(name,1);
    }

    /**
     * Tries the png resource first and falls back to jpg only when the png load throws
     * IOException; returns null when both fail.
     */
    public static Image load(String name, int type){
        String resourceName = Main.getResourceName(name,type);
        Image r = null;
        String fullName = resourceName + ".png";
        try{
            r = Image.createImage(fullName);
        } catch (IOException x){
            String s = (resourceName + ".jpg");
            try{
                r = Image.createImage(s);
            } catch (IOException x3){}
        }
        return r;
    }

    public ImageManager(String imageName, boolean f, int type){
        this(imageName, type);
    }

    public ImageManager(String imageName) {
        this(imageName, 1);
    }

    /**
     * The .bin layout is a signed short frame count, four shorts per frame (x, y, width and height
     * in the sheet), then an animation count followed by each animation's own data. Any read error
     * is swallowed and leaves the tables partly filled or null. The image is loaded in every case,
     * with type 0.
     */
    public ImageManager(String imageName, int type) {
        String resourceName = Main.getResourceName(imageName, type);
        DataInputStream in;
        int n;
        try{
            in = new DataInputStream(Main.getResourceAsStream(resourceName + ".bin"));
            try{
                if(in == null) return;
                n = in.readShort();
                xOffset = new int[n];
                yOffset = new int[n];
                width = new int[n];
                height = new int[n];
                int i;
                for(i = 0; i < n; i++){
                    xOffset[i] = in.readShort();
                    yOffset[i] = in.readShort();
                    width[i] = in.readShort();
                    height[i] = in.readShort();
                }

                n = in.readShort();
                ani = new Animation[n];
                for (i = 0; i < n; i++) {
                    ani[i] = new Animation();
                    ani[i].load(in, this);
                }
            } catch (Exception e){
            } finally {
                in.close();
            }
        } catch (Exception e2){}

        image = load(resourceName, 0);
    }

    /**
     * HCENTER is tested before RIGHT; width 30 at x 100 gives 85 when centered and 70 when
     * right-aligned.
     */
    private int transformX(int index, int x, int anchor){
        if ((anchor&Graphics.HCENTER) != 0)
            return x - (width[index] >> 1);
        if ((anchor&Graphics.RIGHT) != 0)
            return x - width[index];
        return x;
    }

    private int transformY(int index, int y, int anchor){
        if ((anchor&Graphics.VCENTER) != 0)
            return y - (height[index] >> 1);
        if ((anchor&Graphics.BOTTOM) != 0)
            return y - height[index];
        return y;
    }

    public void drawImage(Graphics g, int index, int x, int y, int anchor){
        int transformX = transformX(index, x, anchor);
        int transformY = transformY(index, y, anchor);

        int w = width[index];
        int h = height[index];
        // Skips frames lying wholly outside the Game.W by Game.H screen.
        if (transformX >= Game.W || transformY >= Game.H || transformX + w < 0 || transformY + h < 0) return;

        if (!clipDrawing) {
            g.drawRegion(image, xOffset[index], yOffset[index], width[index], height[index], 0, transformX, transformY, 0);
        } else {
            int xo = xOffset[index];
            int yo = yOffset[index];
            storeClip(g);
            // The save and restore around this call are needed because drawRegion2 narrows the
            // clip with clipRect.
            drawRegion2(g, image, xo, yo, w, h, 0, transformX, transformY, 0);
            restoreClip(g);
        }
    }

    public static void storeClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH); 
    }

    /**
     * Intersects the clip with the destination rectangle and draws the whole image shifted so the
     * region lands at x,y: a region at 64,32 drawn at 10,10 puts the image at -54,-22. transform
     * and anchor are not used.
     */
    public static void drawRegion2(Graphics g, Image i, int rx, int ry, int rw, int rh, int transform, int x, int y, int anchor) {
        g.clipRect(x, y, rw, rh);
        g.drawImage(i, x - rx, y - ry, 0);
    }

    public int imageW(int index){
        return width[index];
    }

    public int imageH(int index){
        return height[index];
    }

    /**
     * A zero w or h means one animation size. Tiles step by the animation size from x,y and the
     * clip cuts the last tile: a width of 16 over w 40 draws at x, x+16 and x+32, with the third
     * cut at x+40. The clip bounds only the right and bottom edges, and afterwards it is reset to
     * the full screen, not to its earlier value.
     */
    public void fill(Graphics g, int index, int x, int y, int w, int h){
        int aw = ani[index].width;
        int ah = ani[index].height;
        if (w == 0) w = aw;
        if (h == 0) h = ah;

        g.setClip(0, 0, x + w, y + h);
        int x1 = x + w;
        int y1 = y + h;
        for(int i = x; i < x1; i += aw){
            for(int j = y; j < y1; j += ah){
                drawAnimation(g, index, i, j, 0, 0);
            }
        }
        g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);
    }

    public int animationW(int index){
        return ani[index].width;
    }

    public int animationH(int index){
        return ani[index].height;
    }

    public int animationCount(){
        return ani.length;
    }

    public int animationFrames(int index){
        return ani[index].frameCount;
    }

    public void drawAnimation(Graphics g, int index, int x, int y, int anchor, int curFrame){
        ani[index].drawAnimation(g, x, y, anchor, curFrame);
    }

    /**
     * Draws frame curFrame when g is non-null, then returns whether px,py falls in a hit box at
     * least 48 pixels each way, centered on the animation. A 20 by 60 animation at x gets a box
     * starting at x-14 that is 48 wide and 60 tall.
     */
    public boolean drawAnimation(Graphics g, int index, int x, int y, int anchor, int curFrame, int px, int py){
        final int DEFAULT_TOUCH_SIZE = 48;

        Animation a = ani[index];

        x = a.transformX(x, anchor);
        y = a.transformY(y, anchor);
        if (g != null)
            ani[index].drawAnimation(g, x, y, 0, curFrame);

        int aw = 0;
        int ah = 0;
        if (a.width < DEFAULT_TOUCH_SIZE) aw = DEFAULT_TOUCH_SIZE - a.width;
        if (a.height < DEFAULT_TOUCH_SIZE) ah = DEFAULT_TOUCH_SIZE - a.height;

        int w = a.width + aw;
        int h = a.height + ah;
        int hitX = x - (aw >> 1);
        int hitY = y - (ah >> 1);

        return px >= hitX && py >= hitY && px < hitX + w && py < hitY + h;
    }
    
    public void getObject(int index,int obj_id,int frame,short[] o){
        ani[index].getObject(obj_id,frame,o);
    }
}
