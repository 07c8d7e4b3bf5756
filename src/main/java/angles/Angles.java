package angles;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Angles extends MIDlet implements CommandListener {
	private Display dsp;
	private Form fm;
	private Displayable curr;
	private TextField tf1, tf2, tf3, tf4;
	private Command cmdq, cmdcalc;
	private CusCanvas canv;
	double angle_a = 0.0;
	double angle_b = 0.0;
	double angle_c = 0.0;
	double c_angle_a = 0.0;
	double c_angle_b = 0.0;
	double distance_a_c = 0.0;
	double distance_b_c = 0.0;
	double distance_a_b;
	double offset = 0;
	int doSplash = 0;
	int errorCode = 0;
	private Command exitCommand;
	private Command okCommand;
	private Form form;

	public Angles() {
		fm = new Form("-- Angles --");
		tf1 = new TextField("Angle C from A:", "345", 6, TextField.DECIMAL);
		tf2 = new TextField("Angle C from B:", "300", 6, TextField.DECIMAL);
		tf3 = new TextField("Offset angle B from A:", "90", 6, TextField.DECIMAL);
		tf4 = new TextField("Distance A to B:", "1", 6, TextField.DECIMAL);
		cmdq = new Command("Quit", Command.EXIT, 0);
		cmdcalc = new Command("Calculate", Command.SCREEN, 0);
		fm.append(tf1);
		fm.append(tf2);
		fm.append(tf3);
		fm.append(tf4);
		fm.addCommand(cmdcalc);
		fm.addCommand(cmdq);
		fm.setCommandListener(this);
	}

	private void initialize() {
	}

	public void startMIDlet() {
		switchDisplayable(null, getForm());
	}

	public void resumeMIDlet() {
	}

	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		// A null alert means the next screen is shown directly, without an alert shown first.
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == cmdq) {
			notifyDestroyed();
		} else {
			// Any command other than Quit recalculates and shows the canvas. The canvas is created
			// once and reused, and it reads the results from this object on every paint.
			calc();
			if (canv == null) {
				canv = new CusCanvas(this);
			}
			curr = canv;
			dsp.setCurrent(canv);
			if (displayable == form) {
				if (command == exitCommand) {
					exitMIDlet();
				} else if (command == okCommand) {
				}
			}
		}
	}

	/**
	 * Returns an initiliazed instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 0);
		}
		return exitCommand;
	}

	/**
	 * Returns an initiliazed instance of form component.
	 * @return the initialized component instance
	 */
	public Form getForm() {
		if (form == null) {
			form = new Form("-- Angle Calculator --", new Item[] {});
			form.addCommand(getExitCommand());
			form.addCommand(getOkCommand());
			form.setCommandListener(this);
		}
		return form;
	}

	/**
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("Ok", Command.OK, 0);
		}
		return okCommand;
	}

	private void calc() {
		try {
			distance_a_b = Double.parseDouble(tf4.getString());

			double sin_a = 0.0;
			double sin_b = 0.0;
			int frontmeasure = 0;
			int backmeasure = 0;

			angle_a = Double.parseDouble(tf1.getString());
			angle_b = Double.parseDouble(tf2.getString());
			offset = Double.parseDouble(tf3.getString());

			/* do offsetting */
			c_angle_a = angle_a;
			c_angle_b = angle_b;
			// Bearings of exactly 360 are folded to 0 because every sector test below uses an open
			// upper bound of 360. Without this, a bearing of 360 would fall into no sector.
			if (c_angle_a == 360.0) {
				c_angle_a = 0.0;
			}
			if (c_angle_b == 360.0) {
				c_angle_b = 0.0;
			}
			if (offset == 360.0) {
				offset = 0.0;
			}

			// Each bearing is turned into the interior angle at its point, measured against the A
			// to B line. For A that line has bearing offset, and for B it has the reverse bearing,
			// offset plus or minus 180. frontmeasure and backmeasure count which side of the line
			// each bearing falls on.
			doSplash = 0;
			/* if offset angle is larger than 180deg */
			if (offset < 360.0 && offset > 180.0) {
				if (c_angle_a > offset && c_angle_a < 360.0 || c_angle_a >= 0.0 && c_angle_a < offset - 180.0) {
					/* if angle a is bottom right or (if offset > 270) */
					if (c_angle_a > offset && c_angle_a < 360.0) {
						angle_a = c_angle_a - offset;
						frontmeasure++;
					}
					/* if angle a is between 0 and small section of top right */
					if (c_angle_a >= 0.0 && c_angle_a < (offset - 180.0)) {
						angle_a = 360.0 - offset + c_angle_a;
						frontmeasure++;
					}
				}
				if (c_angle_a < offset && c_angle_a > offset - 180.0) {
					angle_a = offset - c_angle_a;
					backmeasure++;
				}
				/* angle b */
				if (c_angle_b > offset && c_angle_b < 360.0 || c_angle_b >= 0.0 && c_angle_b < offset - 180.0) {
					/* if angle b is bottom right or (if offset > 270) */
					if (c_angle_b > offset && c_angle_b < 360.0) {
						angle_b = offset - (c_angle_b - 180);
						frontmeasure++;
					}
					/* if angle b is between 0 and small section of top right */
					if (c_angle_b >= 0.0 && c_angle_b < (offset - 180.0)) {
						angle_b = offset - 180 - c_angle_b;
						frontmeasure++;
					}
				}
				if (c_angle_b > offset - 180.0 && c_angle_b < offset) {
					angle_b = 180 - (offset - c_angle_b);
					backmeasure++;
				}
			}

			/* if offset angle is smaller or equal than 180deg */
			if (offset >= 0.0 && offset <= 180.0) {
				/* angle a */
				if (c_angle_a > 180 + offset && c_angle_a < 360 || c_angle_a >= 0.0 && c_angle_a < offset) {
					/* if angle a is bottom right or (if offset > 270) */
					if (c_angle_a > 180 + offset && c_angle_a < 360) {
						angle_a = 360 - (c_angle_a - offset);
						backmeasure++;
					}
					/* if angle a is between 0 and small section of top right */
					if (c_angle_a >= 0.0 && c_angle_a < offset) {
						angle_a = offset - c_angle_a;
						backmeasure++;
					}
				}
				if (c_angle_a > offset && c_angle_a < 180 + offset) {
					angle_a = c_angle_a - offset;
					frontmeasure++;
				}
				/* angle b */
				if (c_angle_b > 180.0 + offset && c_angle_b < 360.0 || c_angle_b >= 0.0 && c_angle_b < offset) {
					/* if angle b is bottom right or (if offset > 270) */
					if (c_angle_b > 180.0 + offset && c_angle_b < 360.0) {
						angle_b = c_angle_b - 180 - offset;
						backmeasure++;
					}
					/* if angle b is between 0 and small section of top right */
					if (c_angle_b >= 0.0 && c_angle_b < offset) {
						angle_b = 180.0 - offset + c_angle_b;
						backmeasure++;
					}
				}
				if (c_angle_b > offset && c_angle_b < 180.0 + offset) {
					angle_b = 180.0 - c_angle_b + offset;
					frontmeasure++;
				}
			}

			// Worked example with the default inputs 345, 300, 90 and 1: A becomes
			// 360-(345-90)=105 and B becomes 300-180-90=30, both counted as back, so C is 45.
			angle_c = 180.0 - angle_a - angle_b;

			/* error check */
			/* convergence error check */
			if (frontmeasure != 2 && backmeasure != 2) {
				errorCode = 1;
			} else {
				errorCode = 0;
			}
			/* angle_a range check */
			if (angle_a <= 0.0 || angle_a > 360.0) {
				errorCode = 2;
			}
			if (angle_b <= 0.0 || angle_b > 360.0) {
				errorCode = 3;
			}
			if (angle_c <= 0.0 || angle_c > 360.0) {
				errorCode = 4;
			}
			// Together these checks keep A, B and C above 0, which also holds C below 180.
			if (distance_a_b <= 0.0) {
				errorCode = 5;
			}

			if (errorCode == 0) {
				/* recalc angle c, then round all angles */
				angle_c = 180.0 - angle_a - angle_b;

				// This rounds to two decimals by adding half a unit and truncating, for example
				// 45.678 becomes (int)4568.3 / 100.0 = 45.68. It relies on the value being
				// positive, since the int cast truncates toward zero.
				angle_a = (int) ((angle_a + 0.005) * 100) / 100.0;
				angle_b = (int) ((angle_b + 0.005) * 100) / 100.0;
				angle_c = (int) ((angle_c + 0.005) * 100) / 100.0;

				/* calculate distances using law of sines */
				/* link dstance to one angle and sin of known angle */
				double sin_c_angle_const = Math.sin(Math.toRadians(angle_c)) / distance_a_b;

				sin_a = Math.sin(Math.toRadians(angle_a));
				sin_b = Math.sin(Math.toRadians(angle_b));

				distance_a_c = sin_b / sin_c_angle_const;
				distance_a_c = (int) ((distance_a_c + 0.005) * 100) / 100.0;

				distance_b_c = sin_a / sin_c_angle_const;
				distance_b_c = (int) ((distance_b_c + 0.005) * 100) / 100.0;

				// Only this exact pair of bearing inputs switches the canvas to the splash image.
				// It is compared against the values before offsetting.
				if (c_angle_a == 25.25 && c_angle_b == 12.12) {
					doSplash = 1;
				}

			} else {
				angle_a = 0.0;
				angle_b = 0.0;
				angle_c = 0.0;
				distance_a_c = 0.0;
				distance_b_c = 0.0;
			}
		} catch (NumberFormatException e) {
			/* a blank or unreadable field shows the plain error text */
			errorCode = 6;
		}
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void exitMIDlet() {
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp() {
		dsp = Display.getDisplay(this);
		// On resume this restores whichever screen was last shown. curr is kept up to date by both
		// command handlers for that reason.
		if (curr != null) {
			dsp.setCurrent(curr);
		} else {
			dsp.setCurrent(fm);
			curr = fm;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Canvas that shows the calculated triangle and distances, or an error
	 * message when the input was invalid.
	 */
	static class CusCanvas extends Canvas implements CommandListener {
		private final Angles app;

		CusCanvas(Angles app) {
			this.app = app;
			addCommand(new Command("Back", Command.BACK, 0));
			setCommandListener(this);
		}

		/**
		 * Paints the results or an error message on the canvas.
		 * @param g graphics context
		 */
		protected void paint(Graphics g) {
			// Get dimensions
			int w = getWidth();
			int h = getHeight();
			if (app.errorCode == 0) {
				if (app.doSplash == 1) 	/* SPLASH SCREEN */
				{
					try {
						// Image.createImage throws IOException when the resource cannot be read.
						// In that case a message is drawn instead and painting stops.
						Image splash = Image.createImage("/res/splash.jpg");
						g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
					} catch (IOException ex) {
						g.setColor(0);
						g.drawString("Failed to load image!", 5, h / 2, Graphics.TOP | Graphics.LEFT);
						return;
					}
				} else 					/* normal screen */
				{
					// Variables
					int offsetdown = 0;
					int r = 0;	/* radius of distance circle */
					int midx = 0, midy = 0;
					int b_x = 0, b_y = 0;
					int c_x = 0, c_y = 0;

					// Clear background
					g.setGrayScale(255);
					g.fillRect(0, 0, w, h);

					// text at the top
					g.setGrayScale(0);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					g.drawString("Distance A to C: " + app.distance_a_c, 5, 18, Graphics.BASELINE | Graphics.LEFT);
					g.drawString("Distance B to C: " + app.distance_b_c, 5, 36, Graphics.BASELINE | Graphics.LEFT);

					offsetdown = 14;

					/* SHAPES */
					// Calculate radius
					r = (w / 2) - offsetdown - 15;

					/* Distance Circle */
					g.setGrayScale(224);
					// The circle's bounding box is centred on (w/2, h/2 + offsetdown), the same
					// point used for A below.
					g.drawArc(w / 2 - r, (h - 2 * r) / 2 + offsetdown, 2 * r, 2 * r, 0, 360);

					// the center of the circle's coordinates
					midx = w / 2;
					midy = h / 2 + offsetdown;

					g.setGrayScale(0);
					/* Draw points A - B - C */
					/* A is always at circle centre */
					/* the longest side is drawn with the full radius, the others scaled to it */
					if (app.distance_a_b > app.distance_a_c && app.distance_a_b > app.distance_b_c) {
						/* DRAW a-b line */
						/* b_x & b_y coordinates in relation to midx,midy */
						b_x = (int) (Math.sin(Math.toRadians(app.offset)) * r);
						b_y = (int) (Math.cos(Math.toRadians(app.offset)) * r);
						g.drawLine(midx, midy, midx + b_x, midy - b_y);
						/* DRAW a-c line */
						/* c_x & c_y coordinates in relation to midx,midy */
						c_x = (int) (Math.sin(Math.toRadians(app.c_angle_a)) * ((app.distance_a_c / app.distance_a_b) * r));
						c_y = (int) (Math.cos(Math.toRadians(app.c_angle_a)) * ((app.distance_a_c / app.distance_a_b) * r));
						g.drawLine(midx, midy, midx + c_x, midy - c_y);
						/* DRAW b-c line */
						g.drawLine(midx + b_x, midy - b_y, midx + c_x, midy - c_y);
					} else if (app.distance_a_c > app.distance_b_c) /* a_c largest */ {
						/* DRAW a-c line */
						/* c_x & c_y coordinates in relation to midx,midy */
						c_x = (int) (Math.sin(Math.toRadians(app.c_angle_a)) * r);
						c_y = (int) (Math.cos(Math.toRadians(app.c_angle_a)) * r);
						g.drawLine(midx, midy, midx + c_x, midy - c_y);
						/* DRAW a-b line */
						/* b_x & b_y coordinates in relation to midx,midy */
						b_x = (int) (Math.sin(Math.toRadians(app.offset)) * ((app.distance_a_b / app.distance_a_c) * r));
						b_y = (int) (Math.cos(Math.toRadians(app.offset)) * ((app.distance_a_b / app.distance_a_c) * r));
						g.drawLine(midx, midy, midx + b_x, midy - b_y);
						/* DRAW b-c line */
						g.drawLine(midx + b_x, midy - b_y, midx + c_x, midy - c_y);
					} else if (app.distance_a_c > app.distance_a_b) /* a-c largest */ {
						/* DRAW a-c line */
						/* c_x & c_y coordinates in relation to midx,midy */
						c_x = (int) (Math.sin(Math.toRadians(app.c_angle_a)) * r);
						c_y = (int) (Math.cos(Math.toRadians(app.c_angle_a)) * r);
						g.drawLine(midx, midy, midx + c_x, midy - c_y);
						/* DRAW a-b line */
						/* b_x & b_y coordinates in relation to midx,midy */
						b_x = (int) (Math.sin(Math.toRadians(app.offset)) * ((app.distance_a_b / app.distance_a_c) * r));
						b_y = (int) (Math.cos(Math.toRadians(app.offset)) * ((app.distance_a_b / app.distance_a_c) * r));
						g.drawLine(midx, midy, midx + b_x, midy - b_y);
						/* DRAW b-c line */
						g.drawLine(midx + b_x, midy - b_y, midx + c_x, midy - c_y);
					} else /* remaining cases */ {
						/* DRAW a-b line */
						/* b_x & b_y coordinates in relation to midx,midy */
						b_x = (int) (Math.sin(Math.toRadians(app.offset)) * r);
						b_y = (int) (Math.cos(Math.toRadians(app.offset)) * r);
						g.drawLine(midx, midy, midx + b_x, midy - b_y);
						/* DRAW c-a line */
						/* c_x & c_y coordinates in relation to midx,midy */
						c_x = (int) (Math.sin(Math.toRadians(app.c_angle_a)) * ((app.distance_a_c / app.distance_a_b) * r));
						c_y = (int) (Math.cos(Math.toRadians(app.c_angle_a)) * ((app.distance_a_c / app.distance_a_b) * r));
						g.drawLine(midx, midy, midx + c_x, midy - c_y);
						/* DRAW c-b line */
						g.drawLine(midx + b_x, midy - b_y, midx + c_x, midy - c_y);
					}

					/* draw point A as text */
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setGrayScale(176);
					g.drawString("A", midx + 5, midy, Graphics.BASELINE | Graphics.LEFT);
					/* draw point B as text */
					g.drawString("B", midx + b_x + 5, midy - b_y, Graphics.BASELINE | Graphics.LEFT);
					/* draw point C as text */
					g.drawString("C", midx + c_x + 5, midy - c_y, Graphics.BASELINE | Graphics.LEFT);

					/* calculated angles */
					g.setGrayScale(0);
					g.drawString("A:" + app.angle_a, 2, 245, Graphics.BASELINE | Graphics.LEFT);
					g.drawString("B:" + app.angle_b, 95, 245, Graphics.BASELINE | Graphics.LEFT);
					g.drawString("C:" + app.angle_c, 178, 245, Graphics.BASELINE | Graphics.LEFT);
				}
/* END normal screen */
			} else /* error screen */ {
				// This default text remains only if errorCode holds a value other than 1 to 5.
				String errorText = "error";

				g.setColor(200, 100, 100);
				g.fillRect(0, 0, w, h);

				if (app.errorCode == 1) {
					errorText = "Compass angles entered don't converge in the same direction! Please try again.";
				}
				if (app.errorCode == 2) {
					errorText = "Compass angle A is out of range! Please try again.";
				}
				if (app.errorCode == 3) {
					errorText = "Compass angle B is out of range! Please try again.";
				}
				if (app.errorCode == 4) {
					errorText = "Compass angle C is out of range! Please try again.";
				}
				if (app.errorCode == 5) {
					errorText = "No valid distance between point A and B given! Please try again.";
				}

				/* error title */
				g.setGrayScale(0);
				g.drawString("Error!", w / 2, (h / 2) - 60, Graphics.TOP | Graphics.HCENTER);

				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				g.drawString(errorText, 0, h / 2, Graphics.BASELINE | Graphics.LEFT);
			}
		}

		public void commandAction(Command c, Displayable s) {
			// Back returns to the input form. curr is set so that resuming the app also lands on
			// the form.
			app.curr = app.fm;
			app.dsp.setCurrent(app.fm);
		}

	}

}
