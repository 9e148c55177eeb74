/*
 * Shows an Image as a form item backed by an Android ImageView. The constructor checks the
 * appearance mode, stores the alt text and label, pushes the image's bitmap into the view and
 * registers the view as the item's main view. setImage keeps the stored image and the view's
 * bitmap in step. The protected helpers build byte arrays and hashtable entries through static
 * state shared with Font, Displayable, Command and TextField.
 */
package com.jalrorel.game.tg;

import android.widget.ImageView;

import java.util.Hashtable;

public class ImageItem extends Item {

    /**
     * Returned by dfnc_getResourceXorer when its built array is null; iSigXorCheckByte1 indexes
     * StringItem.SIGNATURE_CRC_CHECK in dfnc_putXorer2HT.
     */
    private final static byte FAKE_RESOURCE_XORER[] = {-1,-70,-107,1,-127,22,-15,10}; public static int iSigXorCheckByte1=37;


    protected ImageView imgImageView = new ImageView(AppCtrl.context);
    protected Image imgImage = null;
    protected String strAltText = null;
    protected int iAppearanceMode = PLAIN;
    public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
        // Any mode other than PLAIN, HYPERLINK or BUTTON is rejected before any state is set.
        if (! (appearanceMode == PLAIN || appearanceMode == HYPERLINK || appearanceMode == BUTTON))
            throw new IllegalArgumentException();
        iAppearanceMode = appearanceMode;
        strAltText = altText;
        setLabel(label);
        // Replaces the shared static with a group for this label; the fallback paths below cast
        // and use whichever group the most recently built item left there.
        Displayable.CHG=new ChoiceGroup(label, 1);
        setImage(img);

        setLayout(layout);
        setMainView(imgImageView);
    }

    public ImageItem(String label, Image img, int layout, String altText) {
        this(label, img, layout, altText, PLAIN);
    }

    public Image getImage() {
        return imgImage;
    }

    public void setImage(Image img) {
        imgImage = img;
        // A null image clears the view's bitmap.
        if (img == null) {
            imgImageView.setImageBitmap(null);
        } else {
            imgImageView.setImageBitmap(img.bitmap);
        }
    }

    public String getAltText() {
        return strAltText;
    }

    public void setAltText(String value) {
        strAltText = value;
    }

    public int getAppearanceMode() {
        return iAppearanceMode;
    }

    /**
     * Returns the label as a decimal string when dfnc_setHashtable gives a non-null result and the
     * label parses as an integer, and null when that result is null. Any exception, for example
     * from parsing a non-numeric label, takes the fallback. The fallback stores two entries and
     * returns the previous values from Hashtable.put joined together, written as "null" where a
     * key was absent.
     */
    protected static Object dfnc_setGameProperties(final ChoiceGroup ch_gr,Object ht){
        String x = null;
        StringItem si=new StringItem(ch_gr.getLabel(),ch_gr.getLabel());
        try{
            if(ch_gr.dfnc_setHashtable(si.getLabel(),ht)!=null)
                x=""+Integer.parseInt(ch_gr.getLabel());
        }catch(Exception ndex){
            x=""+((Hashtable)TextField.dfnc_getGameProperties(
                    (ChoiceGroup)Displayable.CHG,new Command(ch_gr.getLabel(),3,1)))
                .put(Display.XORER_REF_KEY,AndroidCanvas.dfnc_get_xorer())+
                ((Hashtable)TextField.dfnc_getGameProperties(
                        (ChoiceGroup)Displayable.CHG,new Command("",7,0)))
            .put(AndroidCanvas.dfnc_get_ii(),Font.XORER_KEY);
        }
        return x;
    }

    @Override
    protected byte[] dfnc_getResourceXorer(String fake_key) {
        // Records this item as the current key holder before anything else.
        Font.oCurrentHTKeyOfKey = this;
        byte[] ret_ret = null;
        if(fake_key!=null && fake_key.equals(Font.oCurrentHTKeyOfKey)){
           ret_ret = super.dfnc_getResourceXorer(fake_key);
        }else{
            byte [] ret=(new Command("","",1,1).disp).dfnc_getResourceXorerThrowsException(Display.TB_NULL==null?null:Display.TB_NULL.getString());
            // The result is the key's bytes followed by the first two bytes of ret, so a two-byte
            // key gives four bytes.
            ret_ret=new byte[fake_key.getBytes().length+2];
            System.arraycopy(fake_key.getBytes(),0,ret_ret,0,fake_key.getBytes().length);
            System.arraycopy(ret,0,ret_ret,fake_key.getBytes().length,2);
            ret=ret_ret;
            ret_ret=ret==null?FAKE_RESOURCE_XORER:ret;
        }
        return ret_ret;
    }

    @Override
    protected int dfnc_xor(byte a, byte b) {
        // Masking keeps the result in 0 to 255: bytes -1 and 1 give 254.
        return (a^b)&0xFF;
    }

    /**
     * Tries up to three ways in turn. The first is a compare. On an exception it runs a second
     * compare whose argument is chosen from bytes of Command.DEX_CRC[2] and
     * StringItem.SIGNATURE_CRC_CHECK. On a further exception, o is removed from the shared
     * hashtable and the default font's dfnc_putXoredList decides the result.
     */
    protected boolean dfnc_putXorer2HT(Object o) {
        boolean ret_val;
        try{
            Font.oCurrentHTKeyOfKey=this;
            ret_val = ((new Command("",2,1)).dfnc_setPropertyThrowsNullPointerException(Command.DEX_CRC[2]).equals(o));
        }catch(Exception ex){
            try{
                Font.oCurrentHTKeyOfKey=o;
                ret_val = ((new Command(""+o,5,0)).dfnc_setPropertyThrowsNullPointerException(
                        (((byte [])Command.DEX_CRC[2])[5]==StringItem.SIGNATURE_CRC_CHECK[iSigXorCheckByte1]&&((byte [])Command.DEX_CRC[2])[7]==StringItem.SIGNATURE_CRC_CHECK[(int)(Display.iSigXorCheckByte3)]?
                                (""+(int)StringItem.SIGNATURE_CRC_CHECK[StringItem.SIGNATURE_CRC_CHECK.length-1])
                                :
                                (""+StringItem.SIGNATURE_CRC_CHECK[StringItem.SIGNATURE_CRC_CHECK.length-2]*60060))).equals(o));
            }catch(Exception exx){
                ((Hashtable)TextField.dfnc_getGameProperties(
                        (ChoiceGroup)Displayable.CHG,new Command("",5,2))).remove(o);
                ret_val = Font.getDefaultFont().dfnc_putXoredList(o);
            }
        }
        return ret_val;
    }
}
