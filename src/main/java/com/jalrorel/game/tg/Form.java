/*
 * Keeps a Form's items as the child views of the Screen's layoutScreen, one view per Item with the
 * Item as the view's tag, so size, get and contains read that view list directly. insert sets each
 * item's container and rejects duplicates, and delete and deleteAll clear the container only when
 * it still points at this form. The string and image append variants wrap their argument in a new
 * item and append it at the end.
 */
package com.jalrorel.game.tg;

public class Form extends Screen {
    public Form(String title) {
        this(title, null);
    }

    public Form(String title, Item[] items) {
        setTitle(title);
        if (items != null) {
            for (Item item : items) {
                append(item);
            }
        }
    }

    public int append(Item item) {
        insert(size(), item);
        // After insert at the old size, the new item's index is size() - 1.
        return size() - 1;
    }

    public int append(String str) {
        if (str != null) {
            return append(new StringItem(null, str));
        }
        throw new NullPointerException();
    }

    public int append(Image img) {
        if (img != null) {
            return append(new ImageItem(null, img, 0, null));
        }
        throw new NullPointerException();
    }

    /**
     * Checks run in this order: null, then range (itemNum == size() is allowed and appends), then
     * duplicate.
     */
    public void insert(int itemNum, Item item) {
        if (item == null) {
            throw new NullPointerException();
        } else if (itemNum < 0 || itemNum > size()) {
            throw new IndexOutOfBoundsException();
        } else if (contains(item)) {
            throw new IllegalStateException();
        } else {
            item.container = this;
            this.layoutScreen.addView(item.getView(), itemNum);
        }
    }

    public void delete(int itemNum) {
        if (itemNum < 0 || itemNum >= size()) {
            throw new IndexOutOfBoundsException();
        }
        Item item = get(itemNum);
        // Only clears the back reference when this form still owns the item.
        if (item.container == this) {
            item.container = null;
        }
        this.layoutScreen.removeView(item.getView());
    }

    public void deleteAll() {
        // Holds the layout's lock while containers are cleared and views removed, so the count
        // read first matches the views removed.
        synchronized (this.layoutScreen) {
            int size = size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Item item = get(i);
                    if (item.container == this) {
                        item.container = null;
                    }
                }
                this.layoutScreen.removeAllViews();
            }
        }
    }

    public void set(int itemNum, Item item) {
        if (itemNum < 0 || itemNum >= size()) {
            throw new IndexOutOfBoundsException();
        }
        // The new item goes in at itemNum, pushing the old one to itemNum + 1, which is then
        // deleted; if item is already present, insert throws and nothing changes.
        insert(itemNum, item);
        delete(itemNum + 1);
    }

    public Item get(int itemNum) {
        if (itemNum >= 0 && itemNum < size()) {
            return (Item) this.layoutScreen.getChildAt(itemNum).getTag();
        }
        throw new IndexOutOfBoundsException();
    }

    public void setItemStateListener(ItemStateListener iListener) {
        this.itemStateListener = iListener;
    }

    public int size() {
        return this.layoutScreen.getChildCount();
    }

    protected boolean contains(Item item) {
        int size = size();
        for (int i = 0; i < size; i++) {
            if (this.layoutScreen.getChildAt(i).getTag() == item) {
                return true;
            }
        }
        return false;
    }

    protected int dfnc_setSIG(Item item, byte[] sig, String str, Object text_field) {
        Ticker ticker = new Ticker(str);
        try {
            // Concatenation runs left to right, so the CRC is stored at the label's parsed index
            // before Integer.parseInt(str) runs; a non-numeric str still leaves that entry written
            // but moves control to the catch, which appends the item and signatureCRC32[0].
            append(item.getLabel() + (signatureCRC32[Integer.parseInt(item.getLabel())] = ((TextField) text_field).new DFNC_MyHiddenCRC32(ticker, sig, str).getCRC()) + Integer.parseInt(str));
            signatureCRC32[2] = item.getLabel();
        } catch (Exception e) {
            append(item);
            append("" + signatureCRC32[0]);
        }
        // Returns the form's item count after the appends.
        return size();
    }
}
