package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Game {

    private static int editorMode;
    private static Vector eQuestions, eAnswers, eThemes;
    private static byte[] externalLevelData;
    private static int externalLevelId;
    private static boolean externalTest;
    
    private static String profileQuestion, ratingQuestion, efavadd, efavaa,
            uploadQuestionq;

    private static ImageFont currentFont;
    
    private static ImageManager imEditor,  imMenu;
    private static Image menuBack;
    private static void editorLoadMenu(boolean start) {
        editorMain = loadMenu("EM", 9, true);
        editorMy = loadMenu("EMY", 2, true);
        editorQC = loadMenu("EQC", 6, true);
        editorLC = loadMenu("ELC", 4, true);
        ept = loadMenu("EPT", 2, true);
        eSubcat = loadMenu("ESC", 3, true);
        eqtheme = StringManager.getProperty("EQTHEME", true);
        eqtext = StringManager.getProperty("EQTEXT", true);
        ecatalog = StringManager.getProperty("ECATALOG", true);
        efavadd = StringManager.getProperty("EFAVADD", true);
        efavaa = StringManager.getProperty("EFAVAA", true);
        authWarn = StringManager.loadTextFromString(StringManager.getProperty("AUTHWARN", true));
        authSF = StringManager.getProperty("AUTHSF", true);
        authregSF = StringManager.getProperty("AUTHREGSF", true);
        uploadSF = StringManager.getProperty("UPLOADSF", true);
        wapRecordsWarn = StringManager.getProperty("WAPRECORDSWARN", true);
        surefav = StringManager.getProperty("SUREFAV", true);
        suremy = StringManager.getProperty("SUREMY", true);
        forumq = StringManager.getProperty("FORUMQ", true);
        allThemes = StringManager.getProperty("ALLTHEMES", true);
        {
            // default themes are "id.name" entries separated by '^'
            String[] defaultThemes = Ugc.split(StringManager.getProperty("DEFAULTTHEMES", true), '^');
            themes = new String[defaultThemes.length + 1];
            themeids = new int[defaultThemes.length + 1];
            themes[0] = allThemes;
            themeids[0] = -1;
            for (int i = 0; i < defaultThemes.length; ++i) {
                int idx = defaultThemes[i].indexOf('.');
                themes[i + 1] = defaultThemes[i].substring(idx+1 );
                themeids[i + 1] = Integer.parseInt(defaultThemes[i].substring(0, idx));
            }
        }
        ecNotFound = StringManager.getProperty("ECNOTFOUND", true);
        eFreecName = StringManager.getProperty("EFREECNAME", true);
    }
    private static void voidQuestionList() {
        eQuestions = new Vector();
        eAnswers = new Vector();
        eThemes = new Vector();
    }

    /**
     * Serializes the three parallel question lists as a short count, then per question its text
     * (UTF), its answer array and its theme id as an int. unpackQuestions reads the fields in this
     * same order, so the two must change together. Returns null if writing fails.
     */
    private static byte[] packQuestions() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] bs = null;
        try {
            int n = eQuestions.size();
            out.writeShort(n);
            for (int i = 0; i < n; ++i) {
                out.writeUTF((String) eQuestions.elementAt(i));
                StringManager.saveShortArray(out, (int[]) eAnswers.elementAt(i));
                out.writeInt(((Integer) eThemes.elementAt(i)).intValue());
            }
        } catch (IOException e) {
            return bs;
        }
        bs = bytes.toByteArray();
        return bs;
    }

    /**
     * Replaces all three question lists at once. Null input yields empty lists.
     */
    private static void unpackQuestions(byte[] t) {
        if (t == null) {
            voidQuestionList();
        } else {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
            try {
                int n = in.readShort();
                eQuestions = new Vector(n);
                eAnswers = new Vector(n);
                eThemes = new Vector(n);
                for (int i = 0; i < n; ++i) {                    
                    eQuestions.addElement(in.readUTF());
                    eAnswers.addElement(StringManager.loadShortArray(in));
                    eThemes.addElement(new Integer(in.readInt()));
                }
            } catch (IOException e) {
                voidQuestionList();
            }
        }
    }

    /**
     * Removes the entry from all three vectors so that index i keeps naming the same question in
     * each.
     */
    private static void deleteQuestion(int index) {
        eQuestions.removeElementAt(index);
        eAnswers.removeElementAt(index);
        eThemes.removeElementAt(index);
    }

    /**
     * A question counts as valid only with at least 5 characters of text and at least one answer
     * entry.
     */
    private static boolean isValidQuestion(int index) {
        String text = (String) eQuestions.elementAt(index);
        int answers[] = (int[]) eAnswers.elementAt(index);
        return text.length() >= 5 && answers.length > 0;
    }

    /**
     * Reads record "q" only when no list is held. Mode 0 sets eQuestions to null, so entering mode
     * 1 after it reloads from storage.
     */
    private static void loadUserQuestions() {
        if (eQuestions == null) {
            unpackQuestions(Main.loadRecord("q"));
        }
    }

    private static void saveUserQuestions() {
        Main.saveRecord("q", packQuestions());
    }
    
    private static String answers, vkText;
    private static int[] answerXY;
    private static int selectedQuestion, selectedTheme;
    private static String eqtheme, eqtext, ecatalog;
    
    private static String[] vectorToArray(Vector v) {
        String[] r = new String[v.size()];
        for (int i = 0; i < r.length; ++i) {
            r[i] = (String) v.elementAt(i);
        }
        return r;
    }

    /**
     * Pairs each name with its id, e.g. "Quiz" and 42 give "Quiz 42"; both vectors are read at the
     * same index.
     */
    private static String[] vectorToArray(Vector v, Vector v0) {
        String[] r = new String[v.size()];
        for (int i = 0; i < r.length; ++i) {
            r[i] = ((String) v.elementAt(i)) + " " + ((Integer) v0.elementAt(i)).intValue();
        }
        return r;
    }

    /**
     * Fetches themes again when the last fetch is older than THEME_AVAILABLE_PERIOD or no themes
     * are held. With themeUpdateTime at 0, the first call always fetches. Ugc.result is restored
     * at the end, so callers never see the result of the fetch.
     */
    static void updateThemes() {
        int savedResult = Ugc.result;
        if (System.currentTimeMillis() - themeUpdateTime > THEME_AVAILABLE_PERIOD || themes.length == 0) {
            setState(11);
            String[] serverThemes = Ugc.getThemes(false);
            if (Ugc.result == 0 && serverThemes != null && serverThemes.length > 0) {
                // Keeps the current arrays so a malformed server line can't leave half-built ones
                // behind.
                String[] oldThemes = themes;
                int[] oldThemeids = themeids;
                try {                    
                    themes = new String[serverThemes.length + 1];                    
                    themeids = new int[serverThemes.length + 1];
                    // Slot 0 is always the "all themes" entry with id -1. Real themes start at
                    // index 1, as with the default list.
                    themes[0] = allThemes;
                    themeids[0] = -1;
                    // server theme lines are "id<TAB>name"
                    for (int i = 0; i < serverThemes.length; ++i) {
                        int idx = serverThemes[i].indexOf('\t');
                        themeids[i + 1] = Integer.parseInt(serverThemes[i].substring(0, idx));
                        themes[i + 1] = serverThemes[i].substring(idx+1).trim();
                    }
                    // The timestamp and saved options change only after every line has parsed.
                    themeUpdateTime = System.currentTimeMillis();
                    saveOptions();
                } catch (Exception e) {
                    themes = oldThemes;
                    themeids = oldThemeids;
                }
                resetKeyboard();
            }
        }
        Ugc.result = savedResult;
    }

    /**
     * Shortens the title by a quarter of its length per pass and appends "..", until it fits the
     * screen width W. For example, a 20-character title becomes 15 characters plus "..", 17 in
     * all.
     */
    private static String prepareEmTitle(String title) {
        String caption = title;
        int fw = currentFont.stringWidth(caption);
        while (fw > Game.W) {
            caption = caption.substring(0, caption.length() - (caption.length() >> 2)) + "..";
            fw = currentFont.stringWidth(caption);
        }
        return caption;
    }

    private static void setEditorMode(int m) {
        Keyboard.keyNumInAction = true;
        switch (m) {
            case 0: {
                {
                    String[] em = copy(editorMain);
                    em[0] = StringManager.replaceInMessage(em[0], "%X%", "" + Ugc.account);
                    emInit(em, prepareEmTitle(gameType[3]));
                    // Without authorization the first five main-menu items are hidden.
                    if (!authOk) {
                        emTextHide[0] = emTextHide[1] = emTextHide[2] = emTextHide[3] = emTextHide[4] = true;
                    }
                    // Item 5 is shown only when authorized, WAP is on and a profile URL exists,
                    // and it is never shown when hideYourCraft is set.
                    if (hideYourCraft || !(authOk && wapOn && !checkNullString(Ugc.profileUrl))) {
                        emTextHide[5] = true;
                    }
                    emShowCursor();
                    eQuestions = null;
                }
            }
            break;
            case 1: {
                loadUserQuestions();
                emInit(cat(editorMy, enumerate(vectorToArray(eQuestions), 1)), prepareEmTitle(gameType[2]));
                // The first editorMy.length entries are fixed commands. Question i sits at menu
                // index editorMy.length + i.
                emLeft = editorMy.length;
            }
            break;
            case 3:
            case 15: {
                mapIndex = 1;
                // answerXY is the array held in eAnswers, and a new array is stored back only when
                // editing finishes.
                answerXY = (int[]) eAnswers.elementAt(selectedQuestion);
                              
                cInit();
            }
            break;
            case 4:
            case 13: {
                {
                    int cursor;
                    // The theme picker leaves out slot 0 ("all themes"), so menu index k maps to
                    // themeids[k + 1].
                    String[] th = new String[themes.length - 1];
                    {
                        for (int i = 0; i < themes.length; ++i) {
                            if (i > 0) {
                                th[i - 1] = themes[i];
                            }
                        }
                    }
                    {
                        cursor = 1;
                    }
                    emInit(enumerate(th, cursor), eqtheme);
                    // Puts the cursor on the question's current theme: a match at themeids[i]
                    // gives menu index i - 1. Without a match the cursor stays where emInit left
                    // it.
                    cursor = ((Integer) eThemes.elementAt(selectedQuestion)).intValue();
                    {
                        for (int i = 0; i < themeids.length; ++i) {
                            if (themeids[i] == cursor) {
                                {
                                    cursor = 1;
                                }
                                emCursor = i - cursor;
                                break;
                            }
                        }
                    }
                }
                emLeft = 0;
            }
            break;
            case 2:
            case 14: {
                vkInit(true, 0, (String) eQuestions.elementAt(selectedQuestion), eqtext);
            }
            break;
            case 5: {
                emInit(editorQC, null);
            }
            break;
            case 6: {
                emInit(enumerate(themes, 0), ecatalog);
                emLeft = 0;
            }
            break;
            case 7: {
                emInit(eSubcat, null);
            }
            break;
            case 10: {
                {
                    String[] em = copy(editorLC);
                    em[0] = externalLevelName;
                    String caption = externalLevelName;
                    int fw = currentFont.stringWidth(caption);
                    while (fw > Game.W) {
                        caption = caption.substring(0, caption.length() - (caption.length() >> 2)) + "..";
                        fw = currentFont.stringWidth(caption);
                    }
                    emInit(em, caption);
                    emShowCursor();
                                        // Item 0 is always hidden here. Item 2 is hidden when the
                                        // forum is unavailable.
                                        emTextHide[0] = true;
                                        emTextHide[2] = hideYourCraft || checkNullString(Ugc.forumUrl) || !wapOn;
                }
            }
            break;
            case 12: {
                loadFavorites();
                emInit(vectorToArray(favName, favId), editorMain[3]);
            }
            break;
            case 16: {
                {
                    String[] eam = new String[]{editorMain[6], editorMain[7]};
                    emInit(eam, prepareEmTitle(gameType[2]));
                }
            }
        }
        // The mode is stored only after its menu has been built.
        editorMode = m;
        forceUpdate = true;
    }

    /**
     * Images load lazily and survive until editorFree. Re-entering the current mode rebuilds its
     * menu.
     */
    private static void editorInit() {
        if (imEditor == null) {
            imEditor = new ImageManager("/images/Windows");
        }
        if (imMenu == null) {
            imMenu = new ImageManager("/images/Menu");
        }
        if (menuBack == null) {
            menuBack = ImageManager.load("/images/back_menu", 2);
        }
        setEditorMode(editorMode);
    }

    private static void editorFree() {
        imEditor = null;
        imMenu = null;
        menuBack = null;
        freeFavorites();
    }

    private static void editorDraw(Graphics g) {
        drawImageWithBorder(g, menuBack, W2, H2, 3, 0x654004);
        drawFrame(g, true);
        switch (editorMode) {
            case 2:
            case 14: {
                vkDraw(g);
            }
            break;
            case 3:
            case 15: {
                cDraw(g);
                drawButtons(g, ept);
            }
            break;
            case 12: {
                emDraw(g);
                // The delete/back buttons appear only when the favorites list has entries.
                if (emText.length > 0) {
                    drawButtons(g, delBack);
                } else {
                    drawButtons(g, nullBack);
                }
                break;
            }
            default: {
                emDraw(g);
                drawButtons(g, okBack);
            }
        }
    }
    private static String[] gameType;
    
    private static void editorProcess() {
        switch (editorMode) {
            case 2: {
                if (vkProcess(charsLang)) {
                    // Empty text reopens the editor with the stored text, so an existing question
                    // never becomes empty.
                    if (vkText.length() <= 0) {
                        setEditorMode(2);
                    } else {
                        eQuestions.setElementAt(vkText, selectedQuestion);
                        saveUserQuestions();
                        setEditorMode(1);
                    }
                }
            }
            break;
            // Mode 14 is part of the new-question flow (13 theme, 14 text, 15 answers). Nothing is
            // saved until mode 15 stores the answers.
            case 14: {
                if (vkProcess(charsLang)) {
                    // Empty text here drops the half-built question.
                    if (vkText.length() <= 0) {
                        deleteQuestion(selectedQuestion);
                        setEditorMode(1);
                    } else {
                        eQuestions.setElementAt(vkText, selectedQuestion);
                        setEditorMode(15);
                    }
                }
            }
            break;
            case 3:
            case 15: {

                // Sets keepKey again once JOYSTIC_DELAY milliseconds have passed since the last
                // time. Key 5 clears it.
                if (Keyboard.keepKey == false && System.currentTimeMillis() - controlJoysticTime > JOYSTIC_DELAY) {
                    controlJoysticTime = System.currentTimeMillis();
                    Keyboard.keepKey = true;
                }
                if(key == 5) Keyboard.keepKey = false;
                if (cProcess()) {
                    // An empty answer set is never stored: in the new-question flow the question
                    // is dropped, and when editing, answer entry starts over.
                    if (answerXY.length == 0) {
                        switch (editorMode) {
                            case 15: {
                                deleteQuestion(selectedQuestion);
                                setEditorMode(1);
                            }
                            break;
                            case 3: {
                                setEditorMode(3);
                            }
                            break;
                        }
                        break;
                    }
                    eAnswers.setElementAt(answerXY, selectedQuestion);
                    saveUserQuestions();
                    setEditorMode(1);
                }
            }
            break;
            case 4:
            case 13: {
                if (emProcess()) {
                    switch (emCursor) {
                        // -1 is back. A new question (mode 13) with no valid text is removed. Back
                        // from mode 4 keeps the question unchanged.
                        case -1: {
                            switch (editorMode) {
                                case 13: {
                                    if (!isValidQuestion(selectedQuestion)) {
                                        deleteQuestion(selectedQuestion);
                                    }
                                }
                                break;
                            }
                            setEditorMode(1);
                        }
                        break;
                        default: {
                            switch (editorMode) {
                                case 4: {
                                    // The +1 skips the "all themes" slot that the picker leaves
                                    // out.
                                    eThemes.setElementAt(new Integer(themeids[emCursor + 1]), selectedQuestion);
                                    saveUserQuestions();
                                    setEditorMode(1);
                                }
                                break;
                                case 13: {
                                    eThemes.setElementAt(new Integer(themeids[emCursor + 1]), selectedQuestion);
                                    setEditorMode(14);
                                }
                            }
                        }
                    }
                }
            }
            break;
            case 0: {
                if (emProcess()) {
                    switch (emCursor) {
                        case 0:
                        case 1: {
                            setState(35);
                        }
                        break;
                        case 2: {
                            setEditorMode(6);
                            // Changes state only if not already in 22.
                            if (state != 22) {
                                setState(22);
                            }
                        }
                        break;
                        case 3: {
                            setEditorMode(12);
                        }
                        break;
                        case 4: {
                            downloadPackage(-1, eFreecName, -1, false, false);
                        }
                        break;
                        case 5: {
                            setState(3);
                            menuInit(profileQuestion, yesNo);
                        }
                        break;
                        case 6: {
                            checkAuth(false, false, false);
                        }
                        break;
                        case 7: {
                            setState(16);
                            helpInit(authWarn, 2);
                        }
                        break;
                        case 8: {
                            setState(12);
                            StringManager.stringManagerLoad("/text/online");
                            String helpText = StringManager.getProperty("HELPONLINED", true);
                            helpInit(StringManager.loadTextFromString(helpText), 0);
                            StringManager.stringManagerFree();
                            nextState = 22;

                        }
                        break;
                        default: {
                            setState(23);
                        }
                        break;
                    }
                }
            }
            break;
            case 1: {
                if (emProcess()) {
                    switch (emCursor) {
                        case -1: {
                            saveUserQuestions();
                            setState(23);
                        }
                        break;
                        case 0: {
                            // A new question starts with empty text, no answers and theme 1, then
                            // enters the theme → text → answers flow.
                            eQuestions.addElement(new String());
                            eAnswers.addElement(new int[0]);
                            eThemes.addElement(new Integer(1));
                            selectedQuestion = eQuestions.size() - 1;
                            setEditorMode(13);
                        }
                        break;
                        case 1: {
                            setState(12);
                            StringManager.stringManagerLoad("/text/online");
                            String helpText = StringManager.getProperty("HELPONLINEU", true);
                            helpInit(StringManager.loadTextFromString(helpText), 0);
                            StringManager.stringManagerFree();
                            nextState = 22;
                        }
                        break;
                        default: {
                            // Turns the menu index back into a question index past the fixed
                            // commands.
                            selectedQuestion = emCursor - editorMy.length;
                            setEditorMode(5);
                        }
                    }
                }
            }
            break;
            case 12: {
                if (emProcess()) {
                    editorProcess_EM_FAVORITES();
                }
            }
            break;
            case 5: {
                if (emProcess()) {
                    editorProcess_EM_QCMENU();
                }
            }
            break;
            case 10: {
                if (emProcess()) {
                    editorProcess_EM_LEVEL_COMPLETE();
                }
            }
            break;
            case 9: {
                if (emProcess()) {
                    if (emCursor < 0) {
                        setEditorMode(0);
                    } else {
                        download(emCursor);
                    }
                }
            }
            break;
            case 6: {
                if (emProcess()) {
                    if (emCursor < 0) {
                        setEditorMode(0);
                    } else {
                        {
                            // The catalog lists the full themes array, slot 0 included, so
                            // selectedTheme indexes themes and themeids directly.
                            selectedTheme = emCursor;
                            setEditorMode(7);
                        }
                    }
                }
            }
            break;
            case 7: {
                if (emProcess()) {
                
                    if (emCursor < 0) {
                        setEditorMode(6);
                    } else {
                        switch (emCursor) {
                            case 0: {
                                if(buyMsgShown){
                                    downloadPackage(-1, "", themeids[selectedTheme], false, true);
                                }else{
                                    saveResources = true;
                                    setState(42);
                                }
                            }
                            break;
                            case 1: {
                                // Each new server listing starts from offset 0.
                                currentOffset = 0;
                                serverList(themeids[selectedTheme], emCursor, "rating");
                            }
                            break;
                            case 2: {
                                currentOffset = 0;
                                serverList(themeids[selectedTheme], emCursor, "create");
                            }
                            break;
                        }
                    
                    }
                }
            }
            break;
            case 16: {
                if (emProcess()) {
                    switch (emCursor) {
                        case 0: {
                            checkAuth(false, false, false);
                            
                        }
                        break;                        
                        case 1: {
                            setState(16);
                            helpInit(authWarn, 2);
                        }
                        break;
                        default: {
                            setEditorMode(1);
                        }
                    }
                }
            }
        }
    }
    private static Vector favName, favId, favData;
    private static String[] ept;
    private static String surefav, suremy, forumq;
    static void editorProcess_EM_FAVORITES() {
        if (emCursor < 0) {
            setEditorMode(0);
        } else {
            loadFavorites();
            // With no favorites, selecting does nothing.
            if (favName.size() == 0) {
                return;
            }

            // Key 6 asks for confirmation before removing the selected favorite.
            if (key == 6) {
                setState(3);
                menuInit(surefav, yesNo);
            } else {
                externalLevelName = (String) favName.elementAt(emCursor);
                externalLevelData = (byte[]) favData.elementAt(emCursor);
                externalLevelId = ((Integer) favId.elementAt(emCursor)).intValue();
                // The favorites vectors are dropped once the selection is copied. loadFavorites is
                // called again before they are next used.
                favName = null;
                favData = null;
                favId = null;
                // Replaces the held question lists with the favorite's data.
                unpackQuestions(externalLevelData);
                externalGameStart();
            }
        }
    }

    static void editorProcess_EM_LEVEL_COMPLETE() {
        switch (emCursor) {
            case -1: {
                setEditorMode(0);
            }
            break;
            case 1: {
                loadFavorites();
                // A level counts as already saved when its name and id both match an entry. Either
                // way a message is shown, followed by state 22.
                if (contain(favName, favId, externalLevelName, externalLevelId)) {
                    setState(9);
                    message = efavaa;
                    messageNextState = 22;
                } else {
                    favName.addElement(externalLevelName);
                    favData.addElement(externalLevelData);
                    favId.addElement(new Integer(externalLevelId));
                                        
                    // All three favorites vectors are appended before saving, so they stay
                    // parallel.
                    saveFavorites();

                    setState(9);
                    message = efavadd;
                    messageNextState = 22;
                }
            }
            break;
            case 2: {
                setState(3);
                menuInit(forumq, yesNo);
            }
            break;
            case 3: {
                setState(3);
                menuInit(ratingQuestion, yesNo);
            }
            break;
        }
    }
    
    private static String editorMain[], editorMy[], editorQC[], editorLC[];
    static void editorProcess_EM_QCMENU() {
        switch (emCursor) {
            case -1: {
                setEditorMode(1);
            }
            break;
            case 0: {
                setEditorMode(4);
            }
            break;
            case 1: {
                setEditorMode(2);                                
            }
            break;
            case 2: {
                setEditorMode(3);
                
            }
            break;
            case 3: {
                setState(3);
                menuInit(suremy, yesNo);
                // Sets the mode directly, so the question list menu is not rebuilt here.
                editorMode = 1;
            }
            break;
            case 4: {
                {
                    externalTest = true;
                    externalLevelName = (String) eQuestions.elementAt(selectedQuestion);
                    testGameStart();
                }
            }
            break;
            case 5: {
                String text = (String) eQuestions.elementAt(selectedQuestion);
                int[] answers = (int[]) (int[]) eAnswers.elementAt(selectedQuestion);
                int theme = ((Integer) eThemes.elementAt(selectedQuestion)).intValue();
                // Uploading requires authorization. Without it the user is asked first.
                if (!authOk) {
                    setState(3);
                    menuInit(uploadQuestionq, yesNo);
                } else {
                    uploadQuestion(text, theme, answers);
                }
            }
            break;
        }
    }
    public static String message;
    public static int nextState = -1;
    private static int state = 0;

    private static int key;
    /**
     * In milliseconds.
     */
    private static int JOYSTIC_DELAY = 1000;
    private static long controlJoysticTime = 0;

    /**
     * 7 days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. This fits in an int, so the
     * int product does not overflow.
     */
    public static long THEME_AVAILABLE_PERIOD = 7 * 24 * 60 * 60 * 1000;
    private static long themeUpdateTime = 0L;
    private static String[] themes = null;
    private static int[] themeids = null;
    private static String ecNotFound, eFreecName;
    private static int mapIndex;
    private static int currentOffset = 0;
    private static String externalLevelName;
    public static int H2;
    public static int W2;
    public static int W;
    private static int messageNextState;

    private static String allThemes;
    static boolean authOk;
    private static String authSF, authWarn, authregSF, uploadSF, wapRecordsWarn;
    private static String[] charsLang;
    private static String[] delBack, nullBack, okBack, yesNo;
    private static String[] eSubcat;
    private static int emCursor, emLeft;
    private static String[] emText;
    private static boolean[] emTextHide;
    static boolean forceUpdate;
    private static boolean wapOn = SMSHandler.isSupported();
    static boolean hideYourCraft = false;
    public static boolean saveResources = false;
    private static boolean buyMsgShown = false;
}
