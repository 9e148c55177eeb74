/*
 * Loads each shipped text table and sprite sheet through StringManager and ImageManager, and
 * checks that every key, count and index the game looks up resolves. openAssets runs before each
 * test and must set AppCtrl's context and font first, because the loaders read through AppCtrl.
 * StringManager holds one loaded table, so each group of lookups comes right after the load of the
 * file it reads. Levels are cross-checked: each level's question range must name questions present
 * in the questions stream and in points.bin.
 */
package com.jalrorel.game.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped assets, read through the game's own loaders: every key and index the code reads
 * must be there.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Before
    public void openAssets() throws Exception {
        // AppCtrl.getResourceAsStream needs the context and the font onCreate sets; the activity
        // alone is taken so that no game thread starts and shares StringManager's table.
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        // defenceFont is private and static, so it is set by reflection with a null receiver.
        Field f = AppCtrl.class.getDeclaredField("defenceFont");
        f.setAccessible(true);
        f.set(null, Font.getDefaultFont());
    }

    /**
     * Loads the file, then requires a non-null, non-empty value for each key; the message names
     * file and key, so a failure points at the entry.
     */
    private static void keys(String file, String... keys) {
        StringManager.stringManagerLoad(file);
        for (String k : keys) {
            String v = StringManager.getProperty(k);
            assertNotNull(file + " " + k, v);
            assertTrue(file + " " + k, v.length() > 0);
        }
    }

    /**
     * The arguments alternate a prefix and a count: "M", 11 checks M0 through M10. Only presence
     * is required here, so an empty value passes, unlike in keys.
     */
    private static void menus(String file, Object... prefixAndCount) {
        StringManager.stringManagerLoad(file);
        for (int i = 0; i < prefixAndCount.length; i += 2)
            for (int j = 0; j < (Integer) prefixAndCount[i + 1]; j++)
                assertNotNull(file + " " + prefixAndCount[i] + j, StringManager.getProperty(prefixAndCount[i] + "" + j));
    }

    @Test
    public void textFilesHoldWhatTheGameReads() throws Exception {
        keys("/text/properties", "LANGID", "QUESTION_COUNT", "GAMEID", "DFVAL", "WAPON", "SSAD", "SSADURL",
                "YOUR_CRAFT_ENABLED", "API_URL", "REGISTER_URL", "AUTH_URL", "SESSION_URL", "SCORES_SEND_URL_REG",
                "SCORES_GET_URL_REG", "MOREGAMES", "GAMEPAY", "bsms.NUM", "bsms.DNUM", "gsms.NUM", "gsms.DNUM");
        assertEquals("en", StringManager.getProperty("LANGID"));
        // Read as a number with 0 passed as the fallback, so the test fails if it comes out 0.
        assertTrue(StringManager.getProperty("DFVAL", 0) != 0);
        // parseInt throws NumberFormatException on a non-integer value and so fails the test; the
        // count also sizes the questions array below.
        int questionCount = Integer.parseInt(StringManager.getProperty("QUESTION_COUNT"));
        Integer.parseInt(StringManager.getProperty("GAMEID"));
        // These keys must be absent from the properties file.
        for (String hidden : new String[] {"YEZT", "REQS", "SSE"})
            assertEquals(hidden, null, StringManager.getProperty(hidden));

        keys("/text/translate", "CHARSEN", "LOADING", "SOUNDQ", "ABOUTTEXT", "TF_SMSM", "ALLTHEMES", "DEFAULTTHEMES",
                "LEVEL", "QUESTIONS", "NONAME", "EXITGAME", "WINAWARDMSG", "NOAWARDSMSG", "FREETRYQ", "PAIDTRYQ");
        menus("/text/translate", "M", 11, "SM", 4, "OE", 2, "YN", 2, "OB", 2, "CHARSL", 3, "SOUND", 2, "MUSIC", 2,
                "AWARD", 7, "AWARDDESC", 7, "R", 3, "SR", 3, "T", 4, "HELP", 2, "ABOUT", 2, "DB", 2, "LEGEND", 4,
                "IQV", 3, "EM", 9, "EMY", 2, "EQC", 6, "ELC", 4, "EPT", 2, "ESC", 3);
        keys("/text/help", "HELPTEXT");
        keys("/text/online", "HELPONLINED", "HELPONLINEU");
        keys("/text/diagram", "beginner", "advanced", "expert");
        // For tours 1 to 3, the maximum points must exceed the pass points.
        StringManager.stringManagerLoad("/text/tours_params");
        for (int t = 1; t <= 3; t++)
            assertTrue(StringManager.getProperty(t + "_MAX_POINTS", 0) > StringManager.getProperty(t + "_PASS_POINTS", 0));

        // every level: its question range, the texts of its questions and their answer points
        String[] questions = new String[questionCount + 1];
        // Records are read with readUTF until EOFException ends the stream. The number runs from
        // the second character to the colon, and the text starts two past the colon: "#12: Why"
        // stores "Why" at index 12. The array has questionCount + 1 slots because numbers start at
        // 1, and a number above the count throws.
        DataInputStream in = new DataInputStream(Main.getResourceAsStream("/text/questions"));
        try {
            for (;;) {
                String t = in.readUTF();
                int i = t.indexOf(':');
                questions[Integer.parseInt(t.substring(1, i))] = t.substring(i + 2);
            }
        } catch (EOFException end) {
        }
        Map<Integer, int[]> points = points(StringManager.loadData("/text/points.bin"), questionCount);
        StringManager.stringManagerLoad("/text/levels");
        // Category and map are kept in arrays because the category lookups below load another
        // file.
        String[] cat = new String[21];
        int[] map = new int[21];
        for (int n = 1; n <= 21; n++) {
            cat[n - 1] = StringManager.getProperty("B" + n + "_CAT");
            map[n - 1] = StringManager.getProperty("B" + n + "_MAP", 0);
            int l = StringManager.getProperty("B" + n + "_L", 0), r = StringManager.getProperty("B" + n + "_R", 0);
            // Example: l = 8 and r = 14 hold 7 questions and pass; r = 13 would fail the
            // at-least-7 rule.
            assertTrue("level " + n, l > 0 && r - l + 1 >= 7 && r <= questionCount);
            for (int q = l; q <= r; q++) {
                assertNotNull("question " + q, questions[q]);
                assertTrue("points of " + q, points.get(q).length > 0);
            }
        }
        // Each level's category needs its name, its _THEME key and a MAP_ key for the level's map
        // number in the categories file.
        for (int i = 0; i < 21; i++)
            keys("/text/categories", cat[i], cat[i] + "_THEME", "MAP_" + map[i]);
        StringManager.stringManagerLoad("/text/levels_menu");
        for (int n = 1; n <= 21; n++)
            assertTrue(StringManager.getProperty("LEVEL_" + n).matches("\\d+x\\d+"));
        StringManager.stringManagerFree();
    }

    /** points.bin read the way Game.getPoints reads it: per question, a count and x,y pairs. */
    private static Map<Integer, int[]> points(byte[] data, int questionCount) throws Exception {
        // The header is three shorts: the first bounds every coordinate, and the next two are
        // skipped.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int mapSize = in.readShort();
        in.readShort();
        in.readShort();
        Map<Integer, int[]> r = new HashMap<>();
        for (int q = 1; q <= questionCount; q++) {
            // The count is one unsigned byte (0 to 255) and the array holds two shorts per point,
            // so a count of 3 reads 6 shorts. At the end of the data, read returns -1 and the
            // negative size throws.
            int[] p = new int[in.read() * 2];
            for (int i = 0; i < p.length; i++) {
                p[i] = in.readShort();
                assertTrue(p[i] >= 0 && p[i] <= mapSize);
            }
            r.put(q, p);
        }
        return r;
    }

    @Test
    public void spriteSheetsHoldTheAnimationsTheCodeIndexes() {
        // Pairs of sheet name and the least animation count the code indexes in it.
        Object[] sheets = {"logo", 1, "Menu", 16, "Game", 43, "semitr", 3, "common", 9, "Tours", 29, "Tours2", 27,
                "awards", 27, "Windows", 35, "Vk", 6};
        for (int i = 0; i < sheets.length; i += 2) {
            // type 0 keeps the name, so the folder of a 320-pixel-wide screen is named here
            ImageManager im = new ImageManager("/res_4big/images/" + sheets[i], 0);
            assertNotNull(sheets[i] + " image", im.image);
            // Beyond the minimum count, every animation in a sheet must have frames and a positive
            // width.
            assertTrue(sheets[i] + " animations", im.animationCount() >= (Integer) sheets[i + 1]);
            for (int a = 0; a < im.animationCount(); a++)
                assertTrue(sheets[i] + " " + a, im.animationFrames(a) > 0 && im.animationW(a) > 0);
        }
        short[] rect = new short[4];
        // rect[2] is taken as the width reported by getObject for these arguments.
        new ImageManager("/res_4big/images/Menu", 0).getObject(8, 0, 0, rect);
        assertTrue("menu text width", rect[2] > 0);
    }
}
