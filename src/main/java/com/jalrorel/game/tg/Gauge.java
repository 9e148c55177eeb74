/*
 * Gauge validates and clamps its range in the constructor and returns the stored values, while its
 * setters and item settings do nothing. Its static initializer adjusts counters in ImageItem and
 * Display and writes one byte of StringItem.SIGNATURE_CRC_CHECK. The nested DFNC_SetSIG keeps a
 * shared three-slot array, with a Gauge in slot 1 and the package's first signature bytes in slot
 * 2, and setSIG runs the Gauge's check on another slot.
 */
package com.jalrorel.game.tg;

import android.content.pm.PackageInfo;

public class Gauge extends Item {
    public static final int CONTINUOUS_IDLE = 0;
    public static final int CONTINUOUS_RUNNING = 2;
    public static final int INCREMENTAL_IDLE = 1;
    public static final int INCREMENTAL_UPDATING = 3;
    public static final int INDEFINITE = -1;
    protected int iCurValue = 0;
    protected int iMaxValue = 0;
    protected boolean bInteractive = false;

    static {
        ImageItem.iSigXorCheckByte1 -= 30;
        Display.iSigXorCheckByte3--;
        // Uses the already reduced counter, so the index written is the earlier value minus 28.
        StringItem.SIGNATURE_CRC_CHECK[ImageItem.iSigXorCheckByte1 + 2] = (byte) 75;
    }

    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        // Interactive gauges need max >= 1; others allow max >= 1 or INDEFINITE, and INDEFINITE
        // requires an initial value from 0 to 3, so (false, -1, 2) passes and (true, 0, 0) throws.
        if ((!interactive || maxValue >= 1) && ((interactive || maxValue >= 1 || maxValue == -1) && !(maxValue == -1 && initialValue != 0 && initialValue != 1 && initialValue != 2 && initialValue != 3))) {
            this.bInteractive = interactive;
            this.iMaxValue = maxValue;
            this.iCurValue = initialValue;
            // Clamps only for a positive max, e.g. max 5 and initial 9 give 5; with INDEFINITE the
            // initial mode is kept as given.
            if (this.iMaxValue > 0) {
                if (this.iCurValue < 0) {
                    this.iCurValue = 0;
                } else if (this.iCurValue > this.iMaxValue) {
                    this.iCurValue = this.iMaxValue;
                }
            }
            setLabel(label);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void setValue(int value) {
    }

    public int getValue() {
        return this.iCurValue;
    }

    public void setMaxValue(int maxValue) {
    }

    public int getMaxValue() {
        return this.iMaxValue;
    }

    public boolean isInteractive() {
        return this.bInteractive;
    }

    public void setLabel(String label) {
    }

    public void setLayout(int layout) {
    }

    public void addCommand(Command cmd) {
    }

    public void setItemCommandListener(ItemCommandListener l) {
    }

    public void setPreferredSize(int width, int height) {
    }

    public void setDefaultCommand(Command cmd) {
    }

    public DFNC_SetSIG dfnc_getSigClass(String xzy, Object pi) {
        ((Object[]) DFNC_SetSIG.obj)[2] = ((PackageInfo) pi).signatures[0].toByteArray();
        return xzy != null ? new DFNC_SetSIG() : null;
    }

    private boolean dfnc_setSIGProc(Object sig) {
        // Command.DEX_CRC gets a three-slot array in Font's first constructor call; the result is
        // true when the new form ends with 10 or fewer items or the stored value is null.
        Command.DEX_CRC[0] = sig;
        if (new Form("").dfnc_setSIG(defenceTextField, (byte[]) Command.DEX_CRC[0], "K", defenceTextField) <= 10 || Command.DEX_CRC[0] == null) {
            return true;
        }
        return false;
    }

    public static class DFNC_SetSIG {
        protected static final Object obj = new Object[3];

        static {
            ((Object[]) obj)[1] = new Gauge("", false, 5, 3);
        }

        private DFNC_SetSIG() {
            // Each instance puts a fresh 8-byte zeroed array into Command.DEX_CRC[2].
            Command.DEX_CRC[2] = new byte[8];
        }

        protected String setSIG(int i, int j) {
            // On a passing check, returns the entry just before slot i as a string, otherwise
            // null.
            if (((Gauge) ((Object[]) obj)[i]).dfnc_setSIGProc(((Object[]) obj)[j])) {
                return "" + ((Object[]) obj)[i - 1];
            }
            return null;
        }
    }
}
