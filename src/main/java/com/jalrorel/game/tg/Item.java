/*
 * Item wraps an Android LinearLayout to give form-style items an optional label, a main view,
 * layout flags, commands and state notification. The root layout stacks children vertically. Child
 * 0 is the label TextView only while a label is set, and the main view comes right after it, so
 * every index lookup first checks whether slot 0 holds the label. setLayout turns the alignment
 * bits of the flags into Android gravity for the TextView children. Commands are kept in a Vector
 * without duplicates, and notifyStateChanged forwards changes to the container's itemStateListener
 * when both are present. Views are built from AppCtrl.context, so that context must exist before
 * any item is created.
 */
package com.jalrorel.game.tg;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

public abstract class Item {

        public static final int PLAIN           = 0x00000000;
        public static final int HYPERLINK       = 0x00000001;
        public static final int BUTTON          = 0x00000002;
	
	/**
	 * The low two bits pick horizontal alignment (LEFT|RIGHT equals CENTER) and the next two pick
	 * vertical alignment (TOP|BOTTOM equals VCENTER); setLayout stores the higher bits in iLayout
	 * but maps none of them to gravity.
	 */
	public static final int LAYOUT_DEFAULT      = 0x00000000;
	public static final int LAYOUT_LEFT		    = 0x00000001;
	public static final int LAYOUT_RIGHT		= 0x00000002;
	public static final int LAYOUT_CENTER		= 0x00000003;
	public static final int LAYOUT_TOP			= 0x00000010;
	public static final int LAYOUT_BOTTOM		= 0x00000020;
	public static final int LAYOUT_VCENTER		= 0x00000030;
	public static final int LAYOUT_2			= 0x00004000;
	public static final int LAYOUT_EXPAND		= 0x00000800;
	public static final int LAYOUT_SHRINK		= 0x00000400;
	public static final int LAYOUT_NEWLINE_AFTER= 0x00000200;
	public static final int LAYOUT_NEWLINE_BEFORE=0x00000100;
	public static final int LAYOUT_VEXPAND		= 0x00002000;
	public static final int LAYOUT_VSHRINK		= 0x00001000;

	/**
	 * Root view returned by getView; its children are the optional label at index 0, then the main
	 * view.
	 */
	protected LinearLayout linearLayout;
        protected TextView lblLabel;

	/**
	 * iLayout keeps the raw flags, and iGravity is the Android gravity that setLayout derives from
	 * them.
	 */
	protected int iLayout;
        protected int iGravity;

	protected Vector vCommands = new Vector();
        protected ItemCommandListener itemCommandListener;

        protected Command commandDefault;
        protected Screen container;

	protected Command CMD;

	protected Item() {
		linearLayout = new LinearLayout( AppCtrl.context );
                // Stores the item on its view, so code holding only the view can get the Item back
                // through getTag().
                linearLayout.setTag(this);
                lblLabel = new TextView( AppCtrl.context );
		iLayout = LAYOUT_DEFAULT;
                iGravity = 0;

		itemCommandListener = null;
                commandDefault = null;
                container = null;

		CMD = null;

                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.TOP);

                int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
                int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
                // The root fills the parent's width and wraps its height, while the label wraps in
                // both directions.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(matchParent, wrapContent);
                linearLayout.setLayoutParams(llp);

                llp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
                lblLabel.setLayoutParams(llp);

                // Derives iGravity from the default flags; there are no children yet, so no view
                // is updated.
                setLayout(iLayout);
	}

	protected View getView() {
		return linearLayout;
	}

	protected void setMainView(View view) {
		// The main view sits at index 1 when the label occupies slot 0, otherwise at index 0.
		int view_ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		if (linearLayout.getChildCount() == view_ind+1) {
			// If the same view is already there, nothing changes; a different view is removed
			// before the new one is inserted at the same index.
			if (linearLayout.getChildAt(view_ind) == view) {
				return;
			}
			linearLayout.removeViewAt(view_ind);
		}
		linearLayout.addView(view, view_ind);
	}

	protected View getMainView() {
		// Returns null when there is no main view, because getChildAt gives null for an index out
		// of range.
		int view_ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		return linearLayout.getChildAt(view_ind);
	}

	public void setLabel(String label) {
		// Labels are refused on items inside an Alert.
		if (container != null && container instanceof Alert) {
			throw new IllegalStateException();
		}

		lblLabel.setText(label);
		// A null label removes the label view, and a non-null label inserts it at index 0 if it is
		// not already there.
		if (label == null && linearLayout.getChildAt(0) == lblLabel) {
			linearLayout.removeViewAt(0);
		} else if (label != null && linearLayout.getChildAt(0) != lblLabel) {
			linearLayout.addView(lblLabel, 0);
		}
	}

	public String getLabel() {
		// Returns null while the label view is detached, even though lblLabel may still hold text.
		return linearLayout.getChildAt(0) == lblLabel ? lblLabel.getText().toString() : null;
	}
	
	/**
	 * If implementing class supports some extra feature
	 * you should override this method to accept more flags
	 * @return layout flag for item
	 */
	public int getLayout() {
		return iLayout;
	}
	
	/**
	 * If implementing class supports some extra feature
	 * you should override this method to accept more flags
	 * @param layout
	 */
	public void setLayout( int layout ) {
                iLayout = layout;
		iGravity = Gravity.NO_GRAVITY;

                // CENTER is tested first because it contains both the LEFT and RIGHT bits; for
                // example, 0x13 (CENTER|TOP) gives CENTER_HORIZONTAL and then TOP, because 0x13 &
                // 0x30 is 0x10, not VCENTER.
                if ((layout & LAYOUT_CENTER) == LAYOUT_CENTER) {
                        iGravity |= Gravity.CENTER_HORIZONTAL;
                } else if ((layout & LAYOUT_LEFT) != 0) {
                        iGravity |= Gravity.LEFT;
                } else if ((layout & LAYOUT_RIGHT) != 0) {
                        iGravity |= Gravity.RIGHT;
                }

                if ((layout & LAYOUT_VCENTER) == LAYOUT_VCENTER) {
                        iGravity |= Gravity.CENTER_VERTICAL;
                } else if ((layout & LAYOUT_TOP) != 0) {
                        iGravity |= Gravity.TOP;
                } else if ((layout & LAYOUT_BOTTOM) != 0) {
                        iGravity |= Gravity.BOTTOM;
                }

                // Only TextView children present at this moment are updated; a label or main view
                // added later keeps its own gravity until setLayout runs again.
                int cnt = linearLayout.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    View v = linearLayout.getChildAt(i);
                    if (v != null && v instanceof TextView) {
                        ((TextView)v).setGravity(iGravity);
                    }
                }
	}

	public void addCommand(Command cmd) {
		if( cmd == null ) {
			throw new NullPointerException();
		}
		// Vector.contains compares with equals, so re-adding an equal command has no effect.
		if( !vCommands.contains(cmd) ) {
			vCommands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		vCommands.removeElement(cmd);
	}
	
	public void setItemCommandListener(ItemCommandListener l) {
		itemCommandListener = l;
	}

	/**
	 * Get preferred width
	 */
	public int getPreferredWidth() {
                // Reports the current laid-out width, which is 0 before the view has been laid
                // out; getMinimumWidth and getMinimumHeight return the same values.
                return linearLayout.getWidth();
	}

	/**
	 * Get preferred height
	 */
	public int getPreferredHeight() {
                return linearLayout.getHeight();
	}

	public void setPreferredSize( int width, int height ) {
                // -1 and larger pass the check and become the root layout's minimum size.
                if (width < -1 || height < -1) {
                    throw new IllegalArgumentException();
                }

                linearLayout.setMinimumWidth( width );
                linearLayout.setMinimumHeight( height );
	}

	public int getMinimumWidth() {
		return getPreferredWidth();
	}

	public int getMinimumHeight() {
		return getPreferredHeight();
	}

	public void setDefaultCommand( Command cmd ) {
		// A non-null default command is also added to the command list; null clears the default
		// but leaves the list alone.
		if( cmd != null ) {
			addCommand( cmd );
		}
		commandDefault = cmd;
	}

	/**
	 * Notifies the container's ItemStateListener that this item has changed
	 */
	public void notifyStateChanged() {
		// Does nothing when the item has no container or the container has no listener.
		if( container != null && container.itemStateListener != null ) {
			container.itemStateListener.itemStateChanged( this );
		}
	}

	protected Hashtable dfnc_getHashtable( final String fake_key ) {
		Hashtable res = null;

		// A null key returns a new, empty Properties object; any other key returns the shared
		// static value, which throws ClassCastException if it is not a Hashtable.
		if( fake_key == null ) {
			res = new Properties();
		} else {
			res = (Hashtable) htGameProperties;
		}

		return res;
	}
	
	protected Object dfnc_setHashtable( final String fake_key, final Object fake_hashtable ) {
		Object res = null;

		// A null key stores nothing and returns a new Properties object; otherwise the value goes
		// into the static field that every Item shares.
		if( fake_key == null ) {
			res = new Properties();
		} else {
			htGameProperties = fake_hashtable;
			res = fake_hashtable;
		}

		return res;
	}

	private static Object htGameProperties = null;
	public final static TextBox defenceTextBox = new TextBox("", "", 1, 0);
	public final static TextField defenceTextField = new TextField("1", "", 1, 0);

	protected boolean dfnc_isResourceXored( int fake_ind, String fake_res, String[] arr ) {
		boolean res = false;

		// Scans from fake_ind and returns true at the first pattern that matches the whole string
		// (String.matches); bad patterns are printed and skipped, other exceptions are swallowed,
		// and a null array gives false.
		if( null == arr ) {
			res = false;
		} else {
			for( int i = fake_ind; i < arr.length; i++) {
				try {
					if( fake_res.matches(arr[i]) ) {
						res = true;
						break;
					}
				} catch( PatternSyntaxException pse ) {
					pse.printStackTrace();
				} catch( Exception ex ) {

				}
			}
		}

		return res;
	}

	protected byte[] dfnc_getResourceXorer( final String fake_res ) {
		byte[] res = null;

		if( fake_res.equals(lblLabel.getText()) ) {
			res = new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
		} else {
			res = new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
		}

		return res;
	} 

	protected int dfnc_xor( final byte fake_x1, final byte fake_x2 ) {
		int res = 0;

		// The byte difference is taken in int arithmetic before the XOR; for example, 5 and 3 give
		// 2 ^ 0xfa = 248, while 0 and 1 give -1 ^ 0xfa = -251.
		res = (int)( fake_x1 - fake_x2 ) ^ 0xfa;

		return res;
	}

	public String dfnc_prepareDEX_CRC( final Object fake_val ) {
		// CMD is cleared only for a non-null argument; the result is the current label, or null
		// when none is shown.
		if( fake_val != null ) {
			CMD = null;
		}
                return getLabel();
	}

	public String dfnc_setDEX_CRC() {
		CMD = null;
                return getLabel();
	}

	protected Object dfnc_getProperty( final String fake_key ) {
		Object res = null;

		// A null key returns CMD itself; any other key needs CMD to be set, or the call throws
		// NullPointerException.
		if( fake_key == null ) {
			res = CMD;
		} else {
			res = CMD.dfnc_getPropertyThrowsNullPointerException( fake_key );
		}

		return res;
	}
	
	protected Object dfnc_setProperty( final Object fake_val ) {
		Object res = null;

		// A null value returns CMD; a non-null value is passed to CMD, which must be set.
		if( fake_val == null ) {
			res = CMD;
		} else {
			res = CMD.dfnc_setPropertyThrowsNullPointerException( fake_val );
		}

		return res;
	}

    public InputStream dfnc_cut7(final InputStream fake_is) throws IOException {
        // Returns the given stream unchanged.
        return fake_is;
    }
}
