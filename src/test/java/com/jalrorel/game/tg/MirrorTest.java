/*
 * Runs the game's MIDP-style classes (Image, Graphics, RecordStore, Canvas, Animation, form items,
 * Display, Keyboard, SoundManager) under Robolectric with native graphics, so drawn pixels can be
 * read back from Android bitmaps. Each test builds its own inputs and checks the results as exact
 * pixel colours, counts or values. A fresh mutable image reads as opaque white wherever nothing
 * was drawn. Several tests write static state of the game's classes, such as Game.W, Keyboard's
 * tables and SoundManager.SoundIsOn.
 */
package com.jalrorel.game.tg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The MIDP mirror through its real classes. The activity is only created (not shown), so AppCtrl
 * has its context and font while the game itself never starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {
	/**
	 * Bitmap.getPixel returns ARGB with full alpha, while setColor takes plain RGB:
	 * setColor(0xFF0000) reads back as RED.
	 */
	private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	@Before
	public void createActivity() {
		// create() alone leaves the activity unshown, as the class comment requires.
		Robolectric.buildActivity(Application.class).create();
	}

	@Test
	public void imageFromAssetHasFileSizeAndMissingOneThrows() throws Exception {
		Image img = Image.createImage("/res_4big/images/panel.png");
		// 280 by 300 is the size of the file on disk.
		assertEquals(280, img.getWidth());
		assertEquals(300, img.getHeight());
		try {
			Image.createImage("/res_4big/images/missing.png");
			fail();
		} catch (IOException expected) {
		}
	}

	private static Image filled(int w, int h, int rgb) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(rgb);
		g.fillRect(0, 0, w, h);
		return img;
	}

	/**
	 * Counts the rows in [y0, y1) that hold at least one pixel with the top bit of R, G and B all
	 * clear; break makes each row count once.
	 */
	private static int darkRows(Bitmap b, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) & 0x808080) == 0) { n++; break; }
		return n;
	}

	@Test
	public void graphicsDrawsIntoMutableImage() {
		Image img = Image.createImage(40, 40);
		Bitmap b = img.bitmap;
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		// The outline spans x and y from 2 to 6 inclusive (width + 1 pixels), so (6,6) is on it,
		// (4,4) is inside and (7,7) is outside.
		g.drawRect(2, 2, 4, 4);
		assertEquals(RED, b.getPixel(6, 6));
		assertEquals(WHITE, b.getPixel(4, 4));
		assertEquals(WHITE, b.getPixel(7, 7));

		g.setClip(20, 0, 5, 5);
		g.clipRect(22, 0, 10, 10);
		// The clip of x 20 to 25 intersected with x 22 to 32 leaves x 22 and width 3, and the
		// heights give min(5, 10) = 5.
		assertArrayEquals(new int[] {22, 0, 3, 5}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 40, 40);
		assertEquals(GREEN, b.getPixel(22, 4));
		assertEquals(WHITE, b.getPixel(21, 4));
		assertEquals(WHITE, b.getPixel(22, 5));

		g.setClip(0, 0, 40, 40);
		// RIGHT | BOTTOM puts the 4x2 image's bottom-right corner at (30,30), covering x 26 to 29
		// and y 28 to 29.
		g.drawImage(filled(4, 2, 0x0000FF), 30, 30, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(BLUE, b.getPixel(26, 28));
		assertEquals(WHITE, b.getPixel(25, 28));
		assertEquals(WHITE, b.getPixel(30, 30));

		// anchor 0: y is the baseline, so "H" lies above it and nothing below it
		g.setColor(0);
		// Only the one character "H" at index 1 is drawn. Row 26 is left unchecked as slack around
		// the baseline.
		g.drawSubstring("xHx", 1, 1, 10, 25, 0);
		assertTrue(darkRows(b, 10, 26) > 5);
		assertEquals(0, darkRows(b, 27, 40));
	}

	@Test
	public void recordReadsBackAfterStoreIsReopened() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("scores", true);
		// Offset 1 and length 3 store {1, 2, 3}, and the first record gets id 1.
		assertEquals(1, rs.addRecord(new byte[] {9, 1, 2, 3}, 1, 3));
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("scores", false);
		assertEquals(1, rs.getNumRecords());
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(1));
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("scores");
		try {
			// After deletion, opening without create must throw.
			RecordStore.openRecordStore("scores", false);
			fail();
		} catch (RecordStoreException expected) {
		}
	}

	@Test
	public void canvasPaintsForHostAndNotifiesOnTransitionsOnly() {
		final int[] count = new int[3]; // paints, shows, hides
		Canvas c = new Canvas() {
			protected void paint(Graphics g) { count[0]++; g.setColor(0x00FF00); g.fillRect(0, 0, getWidth(), getHeight()); }
			protected void showNotify() { count[1]++; }
			protected void hideNotify() { count[2]++; }
		};
		assertTrue(c.getWidth() > 0 && c.getHeight() > 0);
		// Over repaint, serviceRepaints and hostPaint together, paint runs exactly once, as
		// checked below. The bottom-right pixel shows that the fill covered the full canvas size.
		c.repaint();
		c.serviceRepaints();
		Bitmap screen = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
		c.hostPaint(new android.graphics.Canvas(screen));
		assertEquals(GREEN, screen.getPixel(c.getWidth() - 1, c.getHeight() - 1));
		// A second hostShow in a row must not notify again: only changes between shown and hidden
		// count.
		c.hostShow();
		c.hostShow();
		c.hostHide();
		assertArrayEquals(new int[] {1, 1, 1}, count);
		assertEquals(Canvas.DOWN, c.getGameAction(-2));
		assertEquals(Canvas.FIRE, c.getGameAction('5'));
		// 118 maps to no game action, so 0 comes back.
		assertEquals(0, c.getGameAction(118));
	}

	@Test
	public void animationLoadsItsRecordAndDrawsPartsFromTheSheet() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// box 10x6, 2 frames: frame 0 = rect 0 at (1,1), rect 1 at (5,3), one object; frame 1 = rect 1
		short[] record = {10, 6, 2, 2, 0, 1, 1, 1, 5, 3, 1, 3, -4, 5, 6, 1, 1, 0, 0, 0, 77};
		// The trailing 77 is not part of the record: reading it back after load proves load
		// consumed exactly the record's shorts.
		for (short s : record) out.writeShort(s);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		ImageManager im = new ImageManager("/res_4big/images/none");
		// A 4x2 sheet of two 2x2 rects: rect 0 red at x 0 and rect 1 blue at x 2.
		im.xOffset = new int[] {0, 2};
		im.yOffset = new int[] {0, 0};
		im.width = new int[] {2, 2};
		im.height = new int[] {2, 2};
		im.image = Image.createImage(4, 2);
		Graphics s = im.image.getGraphics();
		s.setColor(0xFF0000);
		s.fillRect(0, 0, 2, 2);
		s.setColor(0x0000FF);
		s.fillRect(2, 0, 2, 2);
		Animation a = new Animation();
		a.load(in, im);
		assertEquals(77, in.readShort());
		assertEquals(2, a.frameCount);

		Game.W = Game.H = 40;
		Image img = Image.createImage(40, 40);
		// Centred at (20,20), the 10x6 box starts at (15,17). Rect 0 at (1,1) lands at (16,18),
		// rect 1 at (5,3) lands at (20,20), and the box corner stays white.
		a.drawAnimation(img.getGraphics(), 20, 20, Graphics.HCENTER | Graphics.VCENTER, 2);
		assertEquals(RED, img.bitmap.getPixel(16, 18));
		assertEquals(BLUE, img.bitmap.getPixel(20, 20));
		assertEquals(WHITE, img.bitmap.getPixel(15, 17));
		short[] obj = new short[4];
		a.getObject(0, 0, obj);
		// Frame 0's one object comes back as written.
		assertArrayEquals(new short[] {3, -4, 5, 6}, obj);
	}

	@Test
	public void formItemsKeepTheirStateWhenChanged() {
		ChoiceGroup cg = new ChoiceGroup("lang", Choice.EXCLUSIVE, new String[] {"en", "de", "ru"}, null);
		cg.setSelectedIndex(1, true);
		// Replacing the selected item's text keeps index 1 selected.
		cg.set(1, "fr", null);
		assertEquals(1, cg.getSelectedIndex());
		assertEquals("fr", cg.getString(1));

		// a phone field with the phone book button, laid out again
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// With READ_CONTACTS granted, a phone-number field gets the phone book button and so a
		// LinearLayout. After the constraints change to ANY, the main view is a bare EditText.
		pi.requestedPermissions = new String[] {"android.permission.READ_CONTACTS"};
		pi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
		TextField phone = new TextField("to", "", 20, TextField.PHONENUMBER);
		assertTrue(phone.getMainView() instanceof LinearLayout);
		phone.setMaxSize(15);
		phone.setConstraints(TextField.ANY);
		assertTrue(phone.getMainView() instanceof EditText);

		int text = ((EditText) new TextField(null, "", 9, TextField.URL | TextField.PASSWORD).getMainView()).getInputType();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, text & InputType.TYPE_MASK_VARIATION);
		int number = ((EditText) new TextField(null, "", 9, TextField.NUMERIC | TextField.PASSWORD).getMainView()).getInputType();
		// The signed flag is masked off, so the check holds whether or not the field allows a
		// sign.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, number & ~InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	@Test
	public void callSeriallyRunsInOrderOnTheEventThread() {
		final List<Thread> ran = new ArrayList<>();
		Display d = Display.getDisplay(null);
		// Both tasks queue on the main looper, and idle runs them in order. The second adds null,
		// so a size of 2 shows that both ran.
		d.callSerially(() -> ran.add(Thread.currentThread()));
		d.callSerially(() -> ran.add(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ran.size());
		assertEquals(Looper.getMainLooper().getThread(), ran.get(0));
	}

	@Test
	public void keypadStartsANewLetterWhenAnotherKeyFollows() {
		// Only row 0, set 0, is filled; key '2' cycles through "abc2". The flags are reset in
		// finally because they are static.
		Keyboard.KEYBOARD[0][0] = new String[] {"1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0"};
		Keyboard.keyboardAvailable = Keyboard.keyboardInputActive = true;
		try {
			Keyboard.setKey('2', true, null);
			assertEquals('a', Keyboard.letter);
			// Another key ends the letter 'a' and starts 'd' as a new one (replace false);
			// pressing '3' again cycles to 'e' in place.
			Keyboard.setKey('3', true, null);
			assertEquals('d', Keyboard.letter);
			assertFalse(Keyboard.replace);
			Keyboard.setKey('3', true, null);
			assertEquals('e', Keyboard.letter);
			assertTrue(Keyboard.replace);
		} finally {
			Keyboard.keyboardAvailable = Keyboard.keyboardInputActive = false;
		}
	}

	@Test
	public void soundStoppedBeforeItStartedPlaysLater() {
		// Robolectric's player plays any data source as one second of sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundManager sm = new SoundManager(new String[] {"/sound/menu", "/sound/right"}, 100);
		// as on a device, a call in the wrong state moves the player to the error state
		for (Object mp : (Object[]) sm.Players)
			shadowOf((MediaPlayer) mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		SoundManager.SoundIsOn = true;
		// Lets the players reach the prepared state before stopAll.
		shadowOf(Looper.getMainLooper()).idle(); // prepared
		sm.stopAll();
		sm.play(1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Under EMULATE, a call in the wrong state would leave player 1 in the error state and
		// this check would fail.
		assertTrue(sm.isPlayed(1));
		sm.destroy();
	}
}
