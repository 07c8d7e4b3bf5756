/*
 * Drives the Angles MIDlet headlessly in MicroEmulator and checks its form, results, error and
 * splash screens through the same command path that soft keys take. Each test gets a fresh MIDlet
 * from start. It then fills the form, fires a command by label, and calls waitFor so queued screen
 * changes run before the current displayable is checked. Results are read straight from the
 * MIDlet's fields, and drawing is checked by sampling one pixel in paintedPixel.
 */
package angles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator as the host does and acts through its
 * soft keys, one test a job.
 */
public class AnglesTest {
	private Angles app;

	@Before
	public void start() throws Exception {
		// The system class loader makes the MIDlet class the same one this test links against, so
		// the cast on the next line holds.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "angles.Angles"});
		app = (Angles) MIDletBridge.getCurrentMIDlet();
		waitFor(Form.class);
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/* waits, a bounded time, until the screen changes queued so far have run on the emulator's thread */
	private Displayable waitFor(Class<?> kind) throws InterruptedException {
		// A one-count latch is released by a task queued with callSerially, which runs after
		// earlier queued work, so its release shows prior screen changes have happened. The await
		// result is ignored, so a timeout after two seconds surfaces only as the type assertion
		// failing.
		final CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(2, TimeUnit.SECONDS);
		assertTrue(kind.isInstance(display().getCurrent()));
		return display().getCurrent();
	}

	/**
	 * The first command whose label matches is fired as the display would fire it, and an unknown
	 * label fails the test.
	 */
	private void press(String label) {
		Vector<?> commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, display().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/**
	 * The form must be current. The four values go into the fields in form order: angle from A,
	 * angle from B, offset, distance.
	 */
	private void calculate(String a, String b, String offset, String distance) throws InterruptedException {
		Form form = (Form) display().getCurrent();
		String[] values = {a, b, offset, distance};
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		press("Calculate");
		waitFor(Angles.CusCanvas.class);
	}

	private void assertResults(double a, double b, double c, double ac, double bc) {
		// Tolerance is zero, so the MIDlet's stored values must already equal the rounded doubles
		// given, such as 0.71.
		assertEquals(a, app.angle_a, 0.0);
		assertEquals(b, app.angle_b, 0.0);
		assertEquals(c, app.angle_c, 0.0);
		assertEquals(ac, app.distance_a_c, 0.0);
		assertEquals(bc, app.distance_b_c, 0.0);
	}

	/**
	 * The current screen is painted over a 176 by 176 image pre-filled with the given colour, and
	 * the pixel at (88,150) is read with alpha masked off. A result equal to the fill means
	 * nothing was drawn there.
	 */
	private int paintedPixel(int fill) {
		Image image = Image.createImage(176, 176);
		Graphics g = image.getGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, 176, 176);
		display().paint(g);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 88, 150, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void startShowsFormWithDefaults() {
		Form form = (Form) display().getCurrent();
		assertEquals("-- Angles --", form.getTitle());
		String[][] fields = {{"Angle C from A:", "345"}, {"Angle C from B:", "300"},
				{"Offset angle B from A:", "90"}, {"Distance A to B:", "1"}};
		assertEquals(fields.length, form.size());
		for (int i = 0; i < fields.length; i++) {
			assertEquals(fields[i][0], form.get(i).getLabel());
			assertEquals(fields[i][1], ((TextField) form.get(i)).getString());
		}
		Vector<?> commands = display().getCurrentUI().getCommandsUI();
		// Order is checked too: Calculate comes first and Quit second.
		assertEquals(2, commands.size());
		assertEquals("Calculate", ((CommandUI) commands.elementAt(0)).getCommand().getLabel());
		assertEquals("Quit", ((CommandUI) commands.elementAt(1)).getCommand().getLabel());
	}

	@Test
	public void calculateShowsTriangle() throws Exception {
		calculate("345", "300", "90", "1");
		assertEquals(0, app.errorCode);
		// The angles 105, 30 and 45 sum to 180.
		assertResults(105.0, 30.0, 45.0, 0.71, 1.37);
		press("Back");
		waitFor(Form.class);
		/* offset over 180 */
		calculate("300", "60", "270", "1");
		// Equal angles at A and B give equal sides 0.58 to C, and 30 plus 30 plus 120 is 180.
		assertResults(30.0, 30.0, 120.0, 0.58, 0.58);
	}

	@Test
	public void badInputShowsErrorScreen() throws Exception {
		/* a blank field is an error, not the last results */
		calculate("345", "300", "90", "");
		// With a black fill, the returned colour must come from the error screen's own drawing.
		assertEquals(0xC86464, paintedPixel(0));
		press("Back");
		waitFor(Form.class);
		calculate("345", "300", "90", "0");
		// A zero distance sets error code 5 and leaves every result at zero.
		assertEquals(5, app.errorCode);
		assertResults(0.0, 0.0, 0.0, 0.0, 0.0);
		assertEquals(0xC86464, paintedPixel(0));
		press("Back");
		waitFor(Form.class);
		/* bearings on opposite sides of the A-B line never meet */
		calculate("345", "200", "90", "1");
		assertEquals(1, app.errorCode);
		assertResults(0.0, 0.0, 0.0, 0.0, 0.0);
	}

	@Test
	public void splashShowsImage() throws Exception {
		calculate("25.25", "12.12", "90", "1");
		assertEquals(1, app.doSplash);
		/* the placeholder is white; a failed load would leave the fill */
		assertEquals(0xFFFFFF, paintedPixel(0x0000FF));
	}

	@Test
	public void backKeepsTypedValues() throws Exception {
		calculate("300", "60", "270", "2");
		press("Back");
		// Back returns to the form, and the typed values survive rather than the defaults.
		Form form = (Form) waitFor(Form.class);
		assertEquals("-- Angles --", form.getTitle());
		assertEquals("270", ((TextField) form.get(2)).getString());
		assertEquals("2", ((TextField) form.get(3)).getString());
	}

	@Test
	public void quitEndsMidlet() {
		press("Quit");
		// After Quit, the bridge no longer reports this instance as the running MIDlet.
		assertTrue(MIDletBridge.getCurrentMIDlet() != app);
	}

	@Test
	public void pauseAndResumeShowCanvasAgain() throws Exception {
		calculate("345", "300", "90", "1");
		Displayable canvas = display().getCurrent();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// Pausing and restarting must show the very same canvas object, not a new one.
		assertEquals(canvas, waitFor(Angles.CusCanvas.class));
	}
}
