/*
 * Implements a Choice list on an Android RadioGroup whose children are the elements, so an
 * element's index is its child index and size is the child count. Type 2 gets CheckBoxes and types
 * 1 and 4 get RadioButtons; selection is read from each button's checked state. Image arguments
 * are only checked for length, and getImage returns null. One font is kept for all elements. Every
 * checked-state change calls notifyStateChanged through the shared Internals listener.
 */
package com.jalrorel.game.tg;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ChoiceGroup extends Item
        implements Choice
{
    /**
     * One of 1, 2 or 4; insert reads it, so the constructor sets it before appending.
     */
    protected int                   iType                   = 0;

    /**
     * Validated and stored only; nothing here applies it to the views.
     */
    protected int                   iFitPolicy              = 0;

    /**
     * Children are the element buttons; the index and count checks all go through it.
     */
    protected RadioGroup            rgGroup                 = null;
    protected Internals             internals               = null;

    /**
     * One font for every element; setFont replaces it for all of them.
     */
    protected Font                  fontAll                 = null;

    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements)
    {
        super();

        // The group and listener must exist before the append loop below adds buttons.
        rgGroup = new RadioGroup(AppCtrl.context);

        internals = new Internals();
        fontAll = Font.getDefaultFont();

        // Any other type throws before any element is added.
        if(((choiceType != 1) &&
            (choiceType != 2) &&
            (choiceType != 4))){
            throw new IllegalArgumentException();
        }
        // When images are given, there must be exactly one per string; their contents are never
        // stored.
        if (imageElements != null)
            if (imageElements.length != stringElements.length)
                throw new IllegalArgumentException();

        iType = choiceType;
        for(int i=0; i<stringElements.length; i++)
        {
            // A null string throws NullPointerException from insert.
            append(stringElements[i], (imageElements==null?null:imageElements[i]));
        }
        setLabel(label);

        // The RadioGroup is the view shown for this item.
        setMainView(rgGroup);
}

    public ChoiceGroup(String label, int choiceType) {
        // Creates an empty group; the type is still validated.
        this(label, choiceType, new String[0], null);
    }

    public int size() {
        return rgGroup.getChildCount();
    }

    public String getString(int elementNum) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // The cast works because each child is a CompoundButton, which extends TextView.
        TextView tv = (TextView)rgGroup.getChildAt(elementNum);

        return tv.getText().toString();
    }

    public Image getImage(int elementNum) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Checks bounds only; images are never kept, so the result is always null.
        return null;
    }

    public int append(String stringPart, Image imagePart) {
        // Inserts at the end and returns the new last index, e.g. with 3 elements it inserts at 3
        // and returns 3.
        insert(size(), stringPart, imagePart);
        return size()-1;
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        if(stringPart == null)
        {
            throw new NullPointerException();
        }
        // Unlike the other index checks, elementNum may equal size(), which appends.
        if((elementNum < 0) || (elementNum > size()))
        {
            throw new IndexOutOfBoundsException();
        }
        CompoundButton button;

        // type 2 uses check boxes, the others radio buttons
        if(iType == 2)
            button = new CheckBox(AppCtrl.context);
        else
            button = new RadioButton(AppCtrl.context);

        button.setText(stringPart);

        // Each new button shares the one Internals listener.
        button.setOnCheckedChangeListener(internals);

        // Later children shift up by one, so their element numbers rise.
        rgGroup.addView(button, elementNum);
    }

    public void delete(int elementNum) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }
        rgGroup.removeViewAt(elementNum);
    }

    public void deleteAll() {
        rgGroup.removeAllViews();
    }

    public void set(int elementNum, String stringPart, Image imagePart) {
        // The new element goes in front of the old one, which then sits at elementNum+1 and is
        // removed. The old selection state is carried over to the new element.
        boolean selected = isSelected(elementNum);
        // isSelected above throws for an index out of range before anything changes, so set,
        // unlike insert, rejects an index equal to size().
        insert(elementNum, stringPart, imagePart);
        delete(elementNum+1);
        if (selected)
            setSelectedIndex(elementNum, true);
    }

    public boolean isSelected(int elementNum) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }

        CompoundButton b = (CompoundButton)rgGroup.getChildAt(elementNum);
        return b.isChecked();
    }

    public int getSelectedIndex() {
        // Type 2 always returns -1; otherwise it returns the first checked index, or -1 when none
        // is checked or the group is empty.
        if ((iType != 2) && !(size() == 0) ) {
            for (int i=0; i<size(); i++)
                if (isSelected(i))
                    return i;
        }
        return -1;
    }

    public int getSelectedFlags(boolean[] selectedArray_return) {
        if (selectedArray_return == null)
            throw new NullPointerException();
        if (selectedArray_return.length < size())
            throw new IllegalArgumentException();
        int size = size();
        int ret = 0;
        // The assignment inside the condition records each element's state, and entries beyond
        // size() are set false. E.g. size 2, array length 4, only element 1 checked gives [false,
        // true, false, false] and returns 1.
        for (int i=0; i<selectedArray_return.length; i++)
            if ((i < size) && (selectedArray_return[i] = isSelected(i)))
                ++ret;
            else
                selectedArray_return[i] = false;
        return ret;
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }

        CompoundButton b = (CompoundButton)rgGroup.getChildAt(elementNum);
        b.setChecked(selected);
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        if (selectedArray == null)
            throw new NullPointerException();
        if (selectedArray.length < size())
            throw new IllegalArgumentException();
        // For types other than 2, the loop stops after the first true entry, leaving later
        // elements untouched. If no entry is true, element 0 is selected. E.g. type 1 with [false,
        // true, true] clears 0, checks 1 and leaves 2 as it was.
        boolean sel_pres = false;
            for (int i=0; i<size(); i++) {
                setSelectedIndex(i, selectedArray[i]);
                if (sel_pres || selectedArray[i])
                    sel_pres = true;
                if ((iType != 2) && selectedArray[i])
                    break;
            }
            if ((iType != 2) && !sel_pres && (size() > 0))
                setSelectedIndex(0, true);
    }

    public void setFitPolicy(int fitPolicy) {
        // Only 0, 1 and 2 are accepted.
        if((fitPolicy != 0) &&
           (fitPolicy != 1) &&
           (fitPolicy != 2))
        {
            throw new IllegalArgumentException();
        }
        iFitPolicy = fitPolicy;
    }

    public int getFitPolicy() {
        return iFitPolicy;
    }

    public void setFont(int elementNum, Font font) {
        if((elementNum < 0) || (elementNum >= size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // The element number is only bounds-checked; the font is stored for all elements and not
        // applied to any view here.
        fontAll = font;
    }

    public Font getFont(int elementNum) {
        // Returns the shared font for any number; there is no bounds check.
        return fontAll;
    }

    private class Internals
        implements CompoundButton.OnCheckedChangeListener
    {
        /**
         * Runs on every check or uncheck, whether from the user or from setChecked, so
         * programmatic selection also notifies.
         */
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            notifyStateChanged();
        }
    }
}
