package com.jalrorel.game.tg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class Game
{
    public static int W, H, W2, H2, H4; // W = screen width, H = screen height, W2 = W/2,H2 = H/2, H4=H/4
    static boolean normalScreen;
    static boolean smallScreen;
    static byte defenceCrashed = 0; // options are saved only while this stays 0
    static boolean enabledYourCraft = false;
    private static boolean scrollslow = false; // Slow down text scrolling
    private static boolean gr128x_shift = false; // shift the cursor highlight down by 3 pixels
    private static boolean needFingerTouchControl = false;

    static boolean forceUpdate;
    private static int frame; // animation frame counter
    private static int frame2; // second frame counter, used by calcShift2

    private static ImageFont currentFont;

    // ------------------------------ embedded editor ----------------------------------------------
    
    private static int fh, fh2; // font metrics
    private static int virtualKey;
    private static int key;    

    private static int pX, pY; // pointer position
        
    static boolean ingame = false;
    

    // ------------------------------ testing client -----------------------------------------------

    private static int RECORDS_ON_PAGE = 50; // records shown on one online page
    
    // ***********************************************************************************************
    // **                                 options
    // ***********************************************************************************************
    
    static void loadOnAppInit(){
        loadOptions();
        loadRecordOptions();
        loadGameOptions();
    }
    
    static void saveOnGameInter(){
        // Game and record options are saved only during a game. Otherwise nothing is written.
        if( ingame == false ){
            return ;
        }
        saveGameOptions();
        saveRecordOptions();
    }
    
    static void saveOnAppClose(){
        saveOnGameInter();
        saveOptions();
    }

    private static void saveOptions(){
        if( defenceCrashed != 0 )
            return ;
        // The write order below is the layout of record "c". The two enabledYourCraft blocks are
        // only present when the flag is set, so the same flag must hold when the record is read
        // back.
        ByteArrayOutputStream uid = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( uid );
        try{
            StringManager.saveStringArray( out, userNormal );
            StringManager.saveStringArray( out, userTimed );
            out.writeUTF( Ugc.login );
            out.writeUTF( Ugc.password );
            out.writeInt( Ugc.uid );
            out.writeBoolean( authOk );
            out.writeUTF( Ugc.localName );
            if (enabledYourCraft){
            out.writeInt( Ugc.account );
            out.writeInt( Ugc.userid );
            }
            if (enabledYourCraft){
            StringManager.saveStringArray( out, themes );
            StringManager.saveShortArray( out, themeids );
            out.writeLong( themeUpdateTime );
            out.writeInt( uploadedQuestionCount );
            }
            Main.saveRecord( "c", uid.toByteArray() );
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    // picks a random set bit; 0 for a null array, -1 if no bit is set
    private static int selectRandomBit( byte[] bb ){
        if( bb == null )
            return 0;
        int c = 0;
        int n = bb.length << 3;
        for( int i = 0; i < n; i++ ){
            if( bit( bb, i ) )
                c++;
        }
        if( c == 0 )
            return -1;
        c = getRandom( 0, c );
        for( int i = 0; i < n; i++ ){
            // Returns the set bit whose rank, counting from 0, equals the drawn value. A draw at
            // or above the count falls through to -1.
            if( bit( bb, i ) && --c < 0 )
                return i;
        }
        return -1;
    }

    private static boolean bit( byte[] bb, int n ){
        // The byte is sign-extended before the shift, but the shift is at most 7 and only bit 0 is
        // kept, so the result is still right. Bit n is bit n&7 of byte n>>3; for example n=10 is
        // bit 2 of byte 1.
        return ( bb[n >> 3] >> ( n & 7 ) & 1 ) != 0;
    }

    // picks a random true entry; -1 if there is none
    private static int selectRandomBit( boolean[] bb ){
        int c = 0;
        for( int i = 0; i < bb.length; i++ ){
            if( bb[i] )
                c++;
        }
        if( c == 0 )
            return -1;
        c = getRandom( 0, c );
        for( int i = 0; i < bb.length; i++ ){
            // Returns the true entry whose rank among true entries equals the drawn value.
            if( bb[i] && --c < 0 )
                return i;
        }
        return -1;
    }

    static boolean authOk;

    // ------------------------------ server list --------------------------------------------------

    private static String[] themes = null;
    private static int[] themeids = null;
    private static long themeUpdateTime = 0;
    private static int uploadedQuestionCount = 0;
    private static int selectedTheme = 0;
    private static int currentOffset = 0;
    private static String currentSort = null;
    private static String[]userNormal, userTimed;
    private static int editorMode;
    private static Image vCell, hCell;

    private static ImageManager imEditor, imMenu;

    private static String noname;

    // ------------------------------ embedded editor ----------------------------------------------

    private static int emCursor;
    private static int emLeft;
    private static String[] emText;
    private static String emTitle;
    private static int emShift;
    private static boolean emAutosScroll;
    private static boolean emPaged;
    private static boolean emOnlinePaged;
    private static int emLines;
    private static int[] emTLength; // length of each line before its tab
    private static int[] emTWidth; // drawn width of each line
    private static int emTextMaxWidth;
    private static boolean[] emTextHide;

    private static void createCellImages(int l){
        hCell = Image.createImage( l, 3 );
        vCell = Image.createImage( 3, l );
        Graphics h = hCell.getGraphics(), v = vCell.getGraphics();
        h.setColor( 0 ); v.setColor( 0 );
        h.fillRect( 0, 0, l, 3 ); v.fillRect( 0, 0, 3, l );
        for( int i = 0; i < l; i++ ){
            // Brightness falls from 255 toward 127 along the length and is copied into R, G and B
            // for a grey. Example: l=64, i=32 gives 191, 0xBFBFBF. Only the middle row or column
            // of the 3-pixel strip gets the gradient; the outer ones stay black.
            int c = 255 - i * 128 / l;
            c |= c << 16 | c << 8;
            h.setColor( c ); v.setColor( c );
            h.fillRect( i, 1, 1, 1 ); v.fillRect( 1, i, 1, 1 );
        }
    }

    private static void drawCells(Graphics g, int sx, int sy, int q) {
        g.drawImage(vCell, sx + q, 0, 0);
        g.drawImage(vCell, sx + q + q, 0, 0);
        g.drawImage(hCell, 0, sy + q, 0);
        g.drawImage(hCell, 0, sy + q + q, 0);
    }
    
    private static void drawSmallCells(Graphics g, int sx, int sy, int q)
    {
        g.setColor( 0x654004);
        g.drawLine( sx + q, 0, sx + q, H );
        g.drawLine( sx + q + q, 0, sx + q + q, H);
        g.drawLine( 0, sy + q , W, sy + q );
        g.drawLine( 0, sy + q + q , W, sy + q + q );
    }

    
    private static void freeCellImages()
    {
        hCell = null; vCell = null;
    }

    private static void emInit(String[] t, String title){
        emText = t;
        if( emText == null || emText.length == 0 )
            emText = new String[0];

        emTitle = title;
        emCursor = restoreCursor( emText );
        emShift = 0;
        emPaged = false;
        emOnlinePaged = false;
        // With the largest int every line counts as left of emLeft, so a line that fits and has no
        // right column is drawn centred.
        emLeft = 0x7fffffff;

        emTextMaxWidth = 0;
        emTLength = new int[emText.length];
        emTWidth = new int[emText.length];

        // emPaged was just cleared, so the hide flags are always allocated here.
        if( !emPaged ){
            emTextHide = new boolean[emText.length];
        }

        for( int i = 0; i < emText.length; i++ ){
            String s = emText[i];
            // A null entry is hidden and keeps length and width 0.
            if( s == null ){
                if( !emPaged )
                    emTextHide[i] = true;
            } else {
                emTLength[i] = s.indexOf( '\t' );
                if( emTLength[i] < 0 )
                    emTLength[i] = s.length();
                // A null Graphics only measures; the width counts everything up to the tab.
                emTWidth[i] = emDrawSpecial( null, s, emTLength[i], 0, 0, false );
                if( emTWidth[i] > emTextMaxWidth )
                    emTextMaxWidth = emTWidth[i];
            }
        }
    }

    private static void emDraw( Graphics g ){
        // a drag of more than 20 pixels moves the cursor one line
        if( ScreenCanvas.pointerDragged ){
            // Each 20 pixels of drag emits one step key, and the rest is kept, so a long drag
            // steps repeatedly.
            if( ScreenCanvas.pointerDY > 20 ){
                ScreenCanvas.pointerDY -= 20;
                virtualKey = 2;
            }
            if( ScreenCanvas.pointerDY < -20 ){
                ScreenCanvas.pointerDY += 20;
                virtualKey = 1;
            }

        }
        int l = imEditor.animationH( 10 );
        int u = imEditor.animationH( 12 );
        int header = ( emTitle == null ) ? 0 : imEditor.animationH( 0 );


        int dh = fh;
        if( !normalScreen || needFingerTouchControl )
            dh = Math.max( fh , imEditor.imageH( 3 ) );

        // The list may use three quarters of the screen minus title and borders. Example: H=320,
        // header 20, u 10, dh 20 gives (160+80-40-20)/20 = 9 lines.
        emLines = ( H2 + H4 - header - u - u ) / dh;
        if( emOnlinePaged )
            emLines -= 2;
        if( !emPaged ){
            int hc = 0;
            for( int i = 0; i < emTextHide.length; i++ ){
                if( emTextHide[i] )
                    hc++;
            }
            // The frame never has more rows than there are visible lines.
            if( emLines > emText.length  - hc )
                emLines = emText.length  - hc;
        }

        int h = u + u + emLines * dh + 4;
        int w = emTextMaxWidth;
        //editor width
        if( w < W2 )
            w = W2;
        w += l + l;
        if( w > W )
            w = W;
        int x1 = ( W - w ) >> 1;
        // Frame and title are centred together as one block.
        int y = ( H - h + header ) >> 1;
        
        if( emTitle != null )
            emTitle( g, y - header, emTitle );

        if( emText.length == 0 ){
            g.setColor( 0x00ffffff );

            // An empty list shows only the part of noname before its tab.
            String empty = noname.substring( 0, noname.indexOf( '\t' ) );

            currentFont.drawString( g, empty, W2, y, 1 );

        } else {
            //draw the frame background
            int y0 = y, h0 = h;
            emFrame( g, x1, y0, w, h0, false, true, false );

            y += u;
            h -= u + u;

            int i = emShift;
            if( emAutosScroll ){
                int emFactCursor = emCursor;

                // Turns the cursor index into an index among visible lines.
                for( int i1 = 0; i1 < emCursor; i1++ )
                    if( emTextHide[i1] )
                        emFactCursor--;
                //keep the cursor line visible
                int cy = ( emFactCursor - emShift ) * dh;
                // emShift moves one line per frame, so a cursor jump is followed over several
                // frames.
                if( cy < 0 )
                    emShift--;
                if( cy + dh > h )
                    emShift++;
                int emCount = 0;
                //find the first visible line
                for( int i1 = 0; i1 < emText.length; i1++ ){
                    if( !emTextHide[i1] )
                        emCount++;
                    if( emCount - 1 == emShift ){
                        i = i1;
                        break;
                    }
                }
            }

            // A row starts only while its top is at least half a font height above the frame
            // bottom.
            int yend = y + h - fh2;
            int rightSideX = -1;
            for( ; y < yend && i < emText.length; i++ ){
                if( emPaged || !emTextHide[i]) {
                    int idx = emText[i].indexOf( '\t' );
                    String s, rightText;

                    if( idx < 0 ){
                        s = emText[i];
                        rightText = null;
                    } else {
                        s = emText[i].substring( 0, idx );
                        // A tab as the last character means no right column.
                        if( idx == emText[i].length()-1 )
                            rightText = null;
                        else
                            rightText = emText[i].substring( idx + 1 );
                    }



                    if( i == emCursor ){
                        //cursor highlight
                        int w2 = ( w >> 1 ) - l;
                        int drawY = y;
                        //small screen fix y
                        if( smallScreen || gr128x_shift )
                            drawY+=3;
                        imEditor.fill( g, 4, W2 - w2, drawY, w2+w2, 0 );
                        imEditor.drawAnimation( g, 3, W2 - w2, drawY, 8, frame );
                        imEditor.drawAnimation( g, 5, W2 + w2, drawY, 0, frame );
                    }

                    if( s != null ){
                        int sl = emTLength[i];
                        int tw = emTWidth[i];
                        int ww = w - l - l;
                        int x = x1 + l;
                        //centre the text vertically in tall rows
                        int fy = y;

                        if( (!normalScreen || needFingerTouchControl) && dh != fh){
                            fy = y + (dh >> 1) - ( fh >> 1 ) ;
                        }
                        
                        // Centred only when the line fits, has no right column and is before
                        // emLeft. Otherwise it is left-aligned and underlined.
                        if( i < emLeft && tw <= ww && rightText == null )
                            x = W2 - ( tw >> 1 );
                        else{
                            g.setColor( 0xa2855f );
                            g.fillRect( x, fy + fh - 2, ww, 1 );
                        }

                        if( rightText!=null ){
                            // The right column takes a fifth of the inner width. Its text is
                            // centred there, or left-aligned when it is wider.
                            int rightW = ww / 5;
                            ww -= rightW;

                            rightText = rightText.trim();

                            int rightX = ( rightW >> 1 ) - ( currentFont.stringWidth( rightText ) >> 1 );
                            emDrawSpecial( g, rightText, rightText.length(), x + ww + ( rightX > 0 ? rightX : 0 ), fy, i == emCursor );
                            g.setColor( 0xa2855f );
                            // The divider runs through the whole frame height, borders included.
                            g.drawLine( x + ww, y0, x + ww, y0+h0 );
                            rightSideX = x + ww +  ( rightW >> 1 ) - ( imEditor.animationW( 17 ) >> 1 );
                        }

                        if( tw <= ww )
                            emDrawSpecial( g, s, sl, x, fy, i == emCursor );
                        else {
                            // Too-long text is clipped to its row. Only the cursor line scrolls,
                            // and forceUpdate keeps it animating.
                            g.setClip( x, y, ww, dh );
                            if( i != emCursor )
                                emDrawSpecial( g, s, sl, x, fy, false );
                            else {
                                int shift = calcShift( tw, ww );                                
                                emDrawSpecial( g, s, sl, x - shift, fy, false );
                                forceUpdate = true;
                            }
                            g.setClip( 0, 0, W, H );
                        }
                        //a tap selects the line, a second tap activates it
                        if( pY >= y && pY < y + dh && pX >= x1 && pX < x1 + w && !ScreenCanvas.pointerDragged ){
                            if( emCursor == i )
                                virtualKey = 5;
                            else {
                                play( 1 );
                                emCursor = i;
                                forceUpdate = true;                                
                            }
                        }
                        y += dh;
                    }
                }

            }
            emFrame( g, x1, y0, w, h0, false, false, true );

            if( rightSideX > -1 ){
                imEditor.drawAnimation( g, 17, rightSideX, y0 - ( imEditor.animationH( 12 ) >> 1 ), 20, frame );
            }

            String s = null;
            if( emOnlinePaged )
                s = ( currentOffset + 1 ) + "..." + ( currentOffset + RECORDS_ON_PAGE );
            if( emPaged ){
                int page = emShift / emLines + 1;
                // Rounds up. Example: 23 lines, 10 per row block gives "3 / 3" when emShift is 20.
                int pages = ( emText.length + emLines - 1 ) / emLines;
                s = page + " / " + pages;
            }

            if( s != null ){
                y = y0 + h0;
                int sw2 = currentFont.stringWidth( s ) >> 1;

                currentFont.drawString( g, s, W2, y, 1 );
                y += fh2;
                
                //left button
                if( imEditor.drawAnimation( g, 15, W2 - sw2, y, 10, 0, pX, pY ) )
                    virtualKey = 3;
                //right button
                if( imEditor.drawAnimation( g, 16, W2 + sw2, y, 6, 0, pX, pY ) )
                    virtualKey = 4;
            }

            int tb = imMenu.animationH( 15 );
            int bb = imMenu.animationH( 4 );

            int emFactLines = emText.length;
            for( int j = 0; j < emText.length; j++ ){
                if( emTextHide[j] )
                    emFactLines--;
            }
            int arrowOffset = arrowShift( frame );
            //top arrow
            if( emFactLines > 0 && emShift > 0 ){
                if( imMenu.drawAnimation( g, 3, W2, ( tb >> 1 ) + arrowOffset, 3, frame, pX, pY ) ){
                    emShift--;
                    // A manual scroll turns off auto-scroll so the view is not pulled back to the
                    // cursor.
                    emAutosScroll = false;
                    forceUpdate = true;
                }
            }
            //bottom arrow
            if( emFactLines > 0 && emShift < emFactLines - emLines ){
                if( imMenu.drawAnimation( g, 0, W2, H - ( bb >> 1 ) - arrowOffset, 3, frame, pX, pY ) ){
                    emShift++;
                    emAutosScroll = false;
                    forceUpdate = true;
                }
            }
        }
    }    


    private static int calcShift(int tw, int w){
        if( tw <= w )
            return 0;
        int h = tw - w;
        // One cycle is 2h+80 frames: hold at 0 for 40, scroll right by one pixel per frame for h,
        // hold at h for 40, scroll back for h. Example: tw=150, w=100 gives h=50, m=180, and frame
        // 100 returns 50.
        int m = h + 40 + 40 + h;

        // With scrollslow the frame counter is halved, so each phase lasts twice as many frames.
        int n = ( !scrollslow ? frame : frame >> 1 ) % m;

        if( n < 40 )
            return 0;
        n -= 40;
        if( n < h )
            return n;
        n -= h;
        if( n < 40 )
            return h;
        n -= 40;
        return h - n;
    }

    private static int calcShift2(int tw, int w){
        if( tw <= w )
            return 0;
        int h = tw - w;
        // Same cycle as calcShift, but driven by frame2 and never slowed.
        int m = h + 40 + 40 + h; //wait, scroll, wait, scroll back
        
        int n = frame2 % m;
        
        if( n < 40 )
            return 0;
        n -= 40;
        if( n < h )
            return n;
        n -= h;
        if( n < 40 )
            return h;
        n -= 40;
        return h - n;
    }

    // draws text where "\<number>" embeds an editor animation; returns the drawn width
    private static int emDrawSpecial( Graphics g, String s, int l, int x, int y, boolean update ){

        int x0 = x;
        for( int e = 0; e < l; ){
            int b = e;
            e = s.indexOf( '\\', e );
            if( e < 0 )
                e = l;
            if( g != null )
                currentFont.drawSubstring( g, s, b, e - b, x, y, 0 );
            x += currentFont.substringWidth( s, b, e - b );

            e++;
            if( e >= l )
                break;
            b = e;
            int animId = parseInt( s, e );
            e = skipInt( s, e );
                        
            if( b != e ){
                if( g != null ){

                    // Only animations with more than one frame need continuous redraws.
                    if( imEditor.animationFrames( animId ) > 1 && update)
                        forceUpdate |= true;
                    imEditor.drawAnimation( g, animId, x, y, 0, update ? frame : 0 );
                }
                x += imEditor.animationW( animId );
            }
        }
        return x - x0;
    }

    private static void emMv( int w ){
        int dir = w >= 0 ? 1 : -1;
        int steps = w >= 0 ? w : -w;

        int c = emCursor;
        for( int i = 0; i < steps; i++ ){
            c += dir;
            if( c < 0 || c >= emText.length )
                break;
            // Hidden lines do not use up a step. At either end the cursor stays on the last valid
            // line.
            if( emTextHide[c] && !emPaged ) //skip hidden lines
                steps++;
            else
                emCursor = c;
        }
        //keep the page aligned to the cursor
        if( emPaged )
            emShift = emCursor / emLines * emLines;

        play( 1 );
        emAutosScroll = true;
    }

    private static void emShowCursor(){
        // Moves forward to the first visible line; at least one visible line must follow the
        // cursor.
        while( emTextHide[emCursor] )
            emCursor++;
        if( editorMode == 10 && emCursor == 0 )
            emCursor++;
    }

    private static boolean emProcess(){
        //scroll up/down
        switch( key ){
            case 1:
                if( editorMode != 10 || emCursor > 1 )
                    emMv( -1 );
                break;

            case 2:
                emMv( 1 );
                break;

            case 3:
                if( emPaged || emOnlinePaged ) {
                    if( emOnlinePaged ){
                        if( currentOffset > 0 ){
                            // Back one online page, clamped at 0.
                            currentOffset = Math.max( currentOffset - RECORDS_ON_PAGE, 0 );
                            serverList( selectedTheme, emCursor, currentSort );
                        }
                        break;
                    }else {
                        emMv( -emLines );
                        break;
                    }
                }
                break;

            case 4:
                if( emPaged || emOnlinePaged ){
                    if( emOnlinePaged ){

                        // Only a full page can have a next one.
                        if( emText.length == RECORDS_ON_PAGE  ){
                            currentOffset += RECORDS_ON_PAGE;
                            serverList( selectedTheme, emCursor, currentSort );
                        }
                        break;
                    }else {
                        emMv( emLines );
                        break;
                    }
                }
                break;

            // select
            case 5:
            case 6:
                // Only a non-empty, non-null line can be chosen. The cursor is stored so that
                // emInit can restore it.
                if( emText.length != 0 && emText[emCursor] != null ){
                    play( 2 );
                    storeCursor( emText, emCursor );
                    return true;
                }
                break;

            // back
            case 7:
                play( 2 );
                storeCursor( emText, emCursor );
                // -1 tells the caller the editor was left without a choice. True means the editor
                // is finished either way.
                emCursor = -1;
                return true;
        }
        return false;
    }    

    private static void emTitle( Graphics g, int y, String text ) {
        int h2 = imEditor.animationH( 1 ) >> 1;
        int w2 = currentFont.stringWidth( text ) >> 1;
        // The middle strip is filled only when the text has a width; the end caps are always
        // drawn.
        if( w2 > 0 )
            imEditor.fill( g, 1, W2 - w2, y, w2 + w2, 0 );
        imEditor.drawAnimation( g, 0, W2 - w2, y, 8, frame );
        imEditor.drawAnimation( g, 2, W2 + w2, y, 0, frame );
        currentFont.drawString( g, text, W2, y + h2, 3 );
    }

    private static void emFrame( Graphics g, int x, int y, int w, int h, boolean inner, boolean bg, boolean fg ) {
        int l = imEditor.animationW( 10 );
        int u = imEditor.animationH( 12 );

        if( inner ) {
            // With inner set, the given rectangle is the interior, and the frame grows outward by
            // one border on each side.
            x -= l; y -= u;
            w += l + l; h += u + u;
        }
        if( bg ){
            g.setColor( 0xd9cab7 );
            g.fillRect( x, y, w, h );
            // The decoration at the bottom is clipped to the frame.
            g.setClip( x, y, w, h );
            imEditor.drawAnimation( g, 14, x + ( w >> 1 ), y + h - l, 33, frame );
            g.setClip( 0, 0, W, H );
        }
        // emDraw calls this a second time after the rows, so the borders cover any text that
        // overruns them.
        if( fg ) {
            imEditor.fill( g, 12, x, y, w, 0 );
            imEditor.fill( g, 10, x, y, 0, h );
            imEditor.fill( g, 13, x, y + h - u, w, 0 );
            imEditor.fill( g, 11, x + w - l, y, 0, h );
            imEditor.drawAnimation( g, 6, x, y, 0, frame );
            imEditor.drawAnimation( g, 7, x + w, y, 8, frame );
            imEditor.drawAnimation( g, 8, x, y + h, 32, frame );
            imEditor.drawAnimation( g, 9, x + w, y + h, 40, frame );
        }
    }
}
