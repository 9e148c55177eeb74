/*
 * An MIDP full-screen canvas that double-buffers the game's drawing and passes input to the
 * Keyboard and Game classes and to shared static fields. Key events go to Keyboard.setKey, and the
 * two soft-key commands are turned back into key presses. Pointer events update the static pointer
 * fields for other code to read. paint draws through Game.draw into the back buffer when one
 * exists, and sizeChanged refreshes Game's cached screen sizes before rebuilding that buffer.
 */
package com.jalrorel.game.tg;


public class ScreenCanvas extends Canvas implements CommandListener
{

    /**
     * The private instance of the <code>Image</code> used as the back buffer
     *
     * @see Image
     */
    private Image backBuffer = null;

    /**
     * The private instance of the <code>Graphics</code> object of the back
     * buffer that gets passed to the <code>Game.draw()</code> method
     *
     * @see Graphics
     */
    private Graphics backGraphics = null;

    public static int width;
    public static int height;

    // has touch screen?
    public static final boolean HAS_TOUCH = true;
    
    static Command Soft1Command = new Command(" ", Command.OK, 1);
    static Command Soft2Command = new Command(" ", 1, 2);
    
    /**
     * When true, commandAction swaps the soft keys, so Soft1Command sends the right soft key;
     * ActivateCommandListener sets it.
     */
    static boolean inverted = false;
    static boolean originalKeyExe = true;
    static boolean pointerDragged = false;
    
    public static boolean pointer;
 
    public static int pointerX;
    public static int pointerY;   
    public static int pointerDX;
    public static int pointerDY;    
    

    public ScreenCanvas()
    {
        setFullScreenMode(true);
        
        this.createBackBuf( getWidth(), getHeight() );
    }
    
    // always sized to the current canvas size, the arguments are not used
    public void createBackBuf( int width, int height )
    {
        backBuffer = Image.createImage( getWidth(), getHeight() );
        backGraphics = backBuffer.getGraphics();
    }

    public void redraw()
    {
        repaint();
        // serviceRepaints waits for the pending paint to finish, so redraw returns only after the
        // frame has been drawn.
        serviceRepaints();
    }
    
    public void paint( Graphics g )
    {
        // With no buffer, Game draws straight onto the screen's Graphics.
        if( backBuffer == null ) {
            Game.draw( g );
        } else {
            Game.draw( backGraphics );
            g.drawImage( backBuffer, 0, 0, 0 );
        }
    }


    public void ActivateCommandListener(boolean reverse)
    {
        inverted = reverse;
        addCommand(Soft1Command);
        addCommand(Soft2Command);
        setCommandListener(this);
    }    
    
    final protected void keyPressed( int keyCode ) {
        Keyboard.setKey( keyCode, true, this );
    }

    final protected void keyReleased( int keyCode ) {
        // with the Samsung patch on, soft key releases are ignored
        if(!Keyboard.KEYCODE_SAMSUNG_CK_PATCH||(keyCode!=Keyboard.KEY_LEFTSOFT&&keyCode!=Keyboard.KEY_LEFTSOFT2&&keyCode!=Keyboard.KEY_RIGHTSOFT&&keyCode!=Keyboard.KEY_RIGHTSOFT2)) {
            // Soft-key releases skip this block while the patch flag is set; otherwise a release
            // reaches setKey only under these flags, and keepKey is cleared after that one
            // release.
            if(Keyboard.originalKeyExe || (Keyboard.keepKey && !Keyboard.originalJoystic)) Keyboard.setKey( keyCode, false, this );
            if(Keyboard.keepKey && !Keyboard.originalJoystic) Keyboard.keepKey = false;
        }

    }
        
    final protected void keyRepeated( int keyCode ) {
        // Only directional game actions repeat, each sent again as a fresh press.
        if(hasRepeatEvents() && !Keyboard. originalKeyExe && !Keyboard.keepKey){
            int action = getGameAction(keyCode);
            if ( action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.LEFT || action == Canvas.DOWN )
                keyPressed(keyCode);
        }
    }    
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == Soft1Command && !inverted)
            keyPressed(Keyboard.KEY_LEFTSOFT);
        else if (command == Soft2Command && !inverted)
            keyPressed(Keyboard.KEY_RIGHTSOFT);

        else if (command == Soft1Command && inverted)
            keyPressed(Keyboard.KEY_RIGHTSOFT);
        else if (command == Soft2Command && inverted)
            keyPressed(Keyboard.KEY_LEFTSOFT);
    }


    protected void showNotify()
    {
        if ( Main.statePaused ) {
            Game.started( false );
        }
    }

    protected void hideNotify()
    {
        if ( !Main.statePaused ) {
            Game.paused(false);
            Main.wasPaused = true;
        }
    }  

    final protected void pointerPressed(int x, int y) {
        // A new press resets the drag deltas that pointerDragged builds up.
        pointerDY = pointerDX = 0;
        pointerX = x;
        pointerY = y;
        pointer = true;
    }    
    
    final protected void pointerDragged(int x, int y) {
        // Deltas build up from the last press; a press at (10,10) and drags to (15,10) and (20,12)
        // give pointerDX 10 and pointerDY 2.
        pointerDX += x - pointerX;
        pointerDY += y - pointerY;
        pointerX = x;
        pointerY = y;
        pointerDragged = true;
    }

    final protected void pointerReleased(int x, int y) {
        // The last coordinates and deltas stay set after release.
        pointer = false;
        pointerDragged = false;
    }
    
        public void sizeChanged( int newWidth, int newHeight )
        {
            // Layout values are rebuilt only when Game is initialized and orientCtrl is positive;
            // in every case the back buffer is rebuilt.
            if (Game.initialized && Game.orientCtrl > 0) {           
                // Sizes come from Main.libCanvas, not from the newWidth and newHeight arguments.
                width = Main.libCanvas.getWidth();
                height = Main.libCanvas.getHeight();

                /**
                 * cache data that was available only after sizeChanged arrival
                 **/
                Game.W = width;
                Game.H = height;
                // Shifts halve and quarter the sizes; a width of 240 gives W2 120 and W4 60.
                Game.W2 = Game.W >> 1;
                Game.H2 = Game.H >> 1;
                Game.W4 = Game.W >> 2;
                Game.H4 = Game.H >> 2;
                int _W = width;
                int _H = height;
                // When orientCtrl is 2 the axes are swapped before comparing, so a 320x240 screen
                // counts as not wider. A square screen also gets screenOut 1.
                if ( Game.orientCtrl == 2 ) {
                    _W = height;
                    _H = width;
                }
                if ( _W > _H )  {
                    Game.screenOut = 2;
                    Game.resetKeyboard();
                } else {
                    Game.screenOut = 1;
                }
                //make Game.redraw() to be just after sizeChanged()
                this.createBackBuf( newWidth, newHeight );
                Game.redraw();
            } else {
                /*
                 * create new backbuffer using the new width, height
                 */
                this.createBackBuf( newWidth, newHeight );
            }
        }
        

}
