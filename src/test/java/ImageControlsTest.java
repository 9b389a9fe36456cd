/*
 * Drives the image, button, time plot, node panel and audio controls through a shared client
 * connection by sending numbered commands and checking both the resulting component state and the
 * packets the controls send back. Each test adds its control under a distinct id so that controls
 * from earlier tests on the same page do not interfere. Images come either from a small PNG
 * written once before all tests or from raw pixel arrays built by image. Painted output is checked
 * by scanning snapshots for pixels of one colour, with yAxis locating the plot's vertical axis.
 * The node tests build a two-node panel with nodes and read the selection with selectedNode.
 */
import amber.awt.ExtDrawPanel;
import amber.awt.FloatButton;
import amber.awt.ImageButton;
import amber.awt.ImagePanel;
import amber.type.AmberInputStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PImage, PImageButton, PFloatButton, PTimePlot, PExtPanel and PAudio.
 */
public class ImageControlsTest extends PageTest {

	/**
	 * The PNG and WAV files are written here and named by file name alone in the add calls, so
	 * every test depends on the controls resolving those names against this folder.
	 */
	static File folder = new File(System.getProperty("java.io.tmpdir"));

	@BeforeAll
	static void writeImage() throws Exception {
		File image = new File(folder, "amber-dot.png");
		image.deleteOnExit();
		// A 5 by 4 image, so a width of 5 read back from a control shows that the control loaded
		// this file rather than a raw image sent later.
		ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", image);
	}

	/**
	 * A raw image (type 3) of the given size, as the server sends one.
	 */
	static Object[] image(int width, int height) {
		// Layout is the type marker 3, then width, then height, then width * height pixel values
		// in row order; image(3, 2) gives 3 + 6 = 9 elements.
		Vector fields = new Vector();
		fields.addElement(3);
		fields.addElement(width);
		fields.addElement(height);
		for (int i = 0; i < width * height; i++)
			fields.addElement(0xff00ff00);
		return fields.toArray();
	}

	@Test
	public void image() throws Exception {
		// Loads the 5-pixel-wide file first; command 80 then swaps in a 3-pixel-wide raw image,
		// and the change in width proves the swap.
		client.add(0, 1, 1 << 5, 10, 10, 50, 50, "PImage", "amber-dot.png");
		client.sync();
		ImagePanel panel = (ImagePanel) client.component(1);
		assertEquals(5, panel.getImage().getWidth(null));
		client.send(80, 1, image(3, 2));
		client.sync();
		assertEquals(3, panel.getImage().getWidth(panel));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
		client.expect(45);
	}

	@Test
	public void imageButton() throws Exception {
		// The up image comes from the file (width 5), 81 sets the down image (width 4) and 82 the
		// disabled image (width 2); distinct widths tell the three apart.
		client.add(0, 2, 1, 70, 10, 50, 50, "PImageButton", "amber-dot.png|amber-dot.png");
		client.send(82, 2, image(2, 2));
		client.send(81, 2, image(4, 4));
		client.sync();
		ImageButton button = (ImageButton) client.component(2);
		assertEquals(5, button.getUpImage().getWidth(null));
		assertEquals(4, button.getDownImage().getWidth(button));
		assertEquals(2, button.getDisabledImage().getWidth(button));
		// A press followed by a release on the button is expected to produce one 40 packet.
		client.dispatch(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		client.dispatch(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
		client.expect(40);
	}

	@Test
	public void floatButton() throws Exception {
		client.add(0, 3, 1, 130, 10, 80, 30, "PFloatButton", "Go|amber-dot.png");
		// Each command below sets one property that an assertion further down reads back, so the
		// label, image, type, state, colours, orientation, alignment and margin are checked
		// together after a single round trip.
		client.send(80, 3, new Object[] { "Stop" });
		client.send(83, 3, image(2, 2));
		client.send(85, 3, new Object[] { 1 });
		client.send(86, 3, new Object[] { Boolean.TRUE });
		client.send(87, 3, new Object[] { 0x00ff00, 0x0000ff });
		client.send(88, 3, new Object[] { 1 });
		client.send(89, 3, new Object[] { 2 });
		client.send(90, 3, new Object[] { 7 });
		// Command 81 with no arguments is answered by 82 with the label, which must be the Stop
		// set by 80 and not the Go from the add.
		client.send(81, 3);
		assertEquals("Stop", AmberClient.in(client.expect(82)).readLongUTF());
		FloatButton button = (FloatButton) client.component(3);
		assertEquals(2, button.getEnabledImage().getWidth(button));
		assertEquals(1, button.getButtonType());
		assertTrue(button.getButtonState());
		assertEquals(new Color(0x00ff00), button.getBackground());
		assertEquals(1, button.getOrientation());
		assertEquals(2, button.getAlignment());
		assertEquals(7, button.getMargin());
		ScreenTest.snapshot(button);
		client.dispatch(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		client.dispatch(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
		// The 40 packet begins with an int that is skipped, followed by the button's current
		// label.
		AmberInputStream in = AmberClient.in(client.expect(40));
		in.readInt();
		assertEquals("Stop", in.readLongUTF());
	}

	/**
	 * The column of the plot's y axis: the one with the most dark pixels.
	 */
	static int yAxis(BufferedImage image) {
		// Starting from most = 0 means a column needs at least one black pixel to count; a plot
		// with none gives -1. The strict comparison keeps the leftmost column among ties.
		int best = -1, most = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			int count = 0;
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == 0)
					count++;
			if (count > most) {
				most = count;
				best = x;
			}
		}
		return best;
	}

	@Test
	public void timePlot() throws Exception {
		client.add(0, 4, 0, 10, 70, 300, 150, "PTimePlot", null);
		client.send(85, 4, new Object[] { "Load" });
		client.send(86, 4, new Object[] { "Time" });
		client.send(88, 4, new Object[] { 2 });
		client.send(81, 4, new Object[] { 20 });
		client.send(82, 4, new Object[] { Float.valueOf(10f) });
		client.send(83, 4, new Object[] { Float.valueOf(0f) });
		client.send(84, 4, new Object[] { Float.valueOf(2f) });
		client.send(90, 4, new Object[] { Boolean.FALSE });
		client.send(91, 4, new Object[] { Boolean.FALSE });
		// Command 89 carries a count followed by that many float values, here two samples, 3 and
		// 7, one per series.
		client.send(89, 4, new Object[] { 2, Float.valueOf(3f), Float.valueOf(7f) });
		client.sync();
		amber.awt.TimePlot plot = (amber.awt.TimePlot) client.component(4);
		assertEquals(20, plot.getXEventCount());
		assertEquals(2, plot.getSeriesCount());
		assertEquals(10f, plot.getYMax());
		assertEquals(2f, plot.getYIncrement());
		assertEquals(false, plot.getMouseOvers());
		ScreenTest.snapshot(plot);
		// more series than colours: the colours come round again
		Object[] samples = new Object[12];
		// Eleven series are set by 88 below, so the count is 11 and the values i % 10 run 1
		// through 9, then 0, then 1.
		samples[0] = 11;
		for (int i = 1; i < 12; i++)
			samples[i] = Float.valueOf(i % 10);
		client.send(88, 4, new Object[] { 11 });
		client.send(89, 4, samples);
		client.sync();
		ScreenTest.snapshot(plot);
		// and so do the colour boxes beside the values at the mouse
		client.send(91, 4, new Object[] { Boolean.TRUE });
		client.sync();
		// The moved event goes straight to the plot, so mouse-over drawing must be on (91 TRUE)
		// before it for the values and colour boxes to appear.
		client.dispatch(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, 150, 140, 0, false));
		ScreenTest.snapshot(plot);
	}

	@Test
	public void yAxisLeavesRoomForItsLabel() throws Exception {
		client.add(0, 5, 0, 10, 230, 300, 150, "PTimePlot", null);
		client.send(82, 5, new Object[] { Float.valueOf(150f) });
		client.send(84, 5, new Object[] { Float.valueOf(50f) });
		client.send(87, 5, new Object[] { "Temperature (C)" });
		client.sync();
		Component plot = client.component(5);
		int labelWidth = plot.getFontMetrics(plot.getFont()).stringWidth("Temperature (C)");
		// The y axis sits toward the right edge with its label beyond it, so the space from the
		// axis column to the 300 px edge must be at least the label's painted width.
		assertTrue(300 - yAxis(ScreenTest.snapshot(plot)) >= labelWidth);
	}

	@Test
	public void mouseOverShowsTheNearestSample() throws Exception {
		client.add(0, 6, 0, 320, 70, 300, 150, "PTimePlot", null);
		client.send(81, 6, new Object[] { 10 });
		client.sync();
		Component plot = client.component(6);
		// widen the plot so that its x axis is 256 px long: a step of 25.6 px
		int width = 300 + 256 - (yAxis(ScreenTest.snapshot(plot)) - 4);
		// Command 83 to the root (id 0) with mode 2 changes only the size of control 6, as
		// buildingTheScreen also exercises.
		client.send(83, 0, new Object[] { 6, 2, width, 150 });
		client.sync();
		assertEquals(4 + 256, yAxis(ScreenTest.snapshot(plot)));
		// With 10 events over 256 px, samples fall at 4 + k * 25.6; the mouse at 243 lies 8.6 px
		// past the sample at 234 (k = 9) and 17 px short of the one at 260, so the nearest is at
		// 234.
		client.dispatch(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, 4 + 230 + 9, 60, 0, false));
		BufferedImage image = ScreenTest.snapshot(plot);
		int line = -1;
		// The marker line is the column that is grey in both the top and bottom rows; the last
		// such column wins, so any extra grey column further right would change the answer.
		for (int x = 0; x < image.getWidth(); x++)
			if ((image.getRGB(x, 0) & 0xffffff) == 0x808080 && (image.getRGB(x, image.getHeight() - 1) & 0xffffff) == 0x808080)
				line = x;
		assertEquals(4 + 230, line);
	}

	@Test
	public void samplesOfARangeBelowZeroAreDrawnToScale() throws Exception {
		client.add(0, 12, 0, 320, 230, 300, 150, "PTimePlot", null);
		client.send(81, 12, new Object[] { 10 });
		client.send(90, 12, new Object[] { Boolean.FALSE });
		client.send(82, 12, new Object[] { Float.valueOf(0f) });
		client.send(83, 12, new Object[] { Float.valueOf(-10f) });
		client.send(84, 12, new Object[] { Float.valueOf(2f) });
		// Eleven samples fill the 10-event axis from end to end, each at the minimum of -10.
		for (int i = 0; i <= 10; i++)
			client.send(89, 12, new Object[] { 1, Float.valueOf(-10f) });
		client.sync();
		// every sample is at y min: the series line lies at the foot of the plot, not on the x axis at its top
		BufferedImage image = ScreenTest.snapshot(client.component(12));
		int top = -1;
		// Scanning from the bottom row up and overwriting top leaves the smallest y that holds a
		// pure red pixel, i.e. the highest point of the series line; it stays -1 if no red is
		// drawn.
		for (int y = image.getHeight() - 1; y >= 0; y--)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xffffff) == 0xff0000)
					top = y;
		assertTrue(top > image.getHeight() / 2, "series line at y " + top);
	}

	/**
	 * A node of one filled rectangle at x,y, 40 by 30, mobile, as 101 sends it.
	 */
	static Object[] node(int x, int y) {
		// The bounds 60..100 by 60..90 for node(60, 60) are what the press coordinates in the node
		// tests aim inside.
		return new Object[] { 1, x, y, 40, 30, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "",
				6, 4, 1, 0, 0, 40, 30, "" };
	}

	ExtDrawPanel nodes(int id) throws Exception {
		// Nodes sit at indices 0 (60,60) and 1 (160,60), each 40 by 30, so a point such as 70,70
		// hits node 0 and 170,70 hits node 1.
		client.add(0, id, 1 << 10, 10, 10, 400, 300, "PExtPanel", null);
		client.send(101, id, node(60, 60));
		client.send(101, id, node(160, 60));
		client.sync();
		return (ExtDrawPanel) client.component(id);
	}

	int selectedNode(int id) throws Exception {
		// Command 99 is answered by a 100 packet whose first int is the selected node's index.
		client.send(99, id);
		return AmberClient.in(client.expect(100)).readInt();
	}

	@Test
	public void nodesOnAnExtPanel() throws Exception {
		ExtDrawPanel panel = nodes(7);
		// Command 102 inserts the unlabelled-free third node at index 1, pushing the node at
		// 160,60 to index 2; the later 106 hit test at 270,70 returning 1 confirms where it went.
		client.send(102, 7, new Object[] { 1, 1, 260, 60, 40, 30, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, "third", 6, 4, 1, 0, 0, 40, 30, "" });
		client.send(113, 7, new Object[] { Boolean.TRUE, 0xff0000 });
		client.send(114, 7, new Object[] { Boolean.TRUE });
		// Nodes 0 and 2 are selected, and 115 is answered by 116 listing exactly those indices in
		// order.
		client.send(104, 7, new Object[] { 0, Boolean.TRUE, Boolean.TRUE });
		client.send(104, 7, new Object[] { 2, Boolean.TRUE, Boolean.TRUE });
		client.send(115, 7);
		AmberInputStream in = AmberClient.in(client.expect(116));
		assertEquals(0, in.readInt());
		assertEquals(2, in.readInt());
		client.send(106, 7, new Object[] { 270, 70 });
		assertEquals(1, AmberClient.in(client.expect(107)).readInt());
		// Command 109 moves node 1 to 300,200 and 103 removes index 2, leaving two nodes with node
		// 1 at x 300 and node 0 still selected.
		client.send(109, 7, new Object[] { 1, 300, 200, 40, 30 });
		client.send(111, 7, new Object[] { 0, Boolean.FALSE });
		client.send(103, 7, new Object[] { 2 });
		client.sync();
		assertEquals(2, panel.getNodes().size());
		assertEquals(300, panel.getNode(1).getX());
		assertEquals(0, selectedNode(7));
		// Earlier replies are cleared so the expects below see only the packets caused by the
		// press.
		client.clear();
		// The press at 310,210 lies inside the moved node 1 (300..340, 200..230), so the selection
		// moves: first a DESELECTED 50 packet, then a SELECTED one whose third int is node 1.
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 310, 210, 1, false));
		in = AmberClient.in(client.expect(50));
		assertEquals(ItemEvent.DESELECTED, in.readInt());
		in = AmberClient.in(client.expect(50));
		assertEquals(ItemEvent.SELECTED, in.readInt());
		in.readInt();
		assertEquals(1, in.readInt());
		// Command 98 with no arguments empties the node list.
		client.send(98, 7);
		client.sync();
		assertEquals(0, panel.getNodes().size());
	}

	@Test
	public void draggedNodesEachReportTheirOwnPlace() throws Exception {
		ExtDrawPanel panel = nodes(8);
		client.send(114, 8, new Object[] { Boolean.TRUE });
		client.send(104, 8, new Object[] { 0, Boolean.TRUE, Boolean.TRUE });
		client.send(104, 8, new Object[] { 1, Boolean.TRUE, Boolean.TRUE });
		client.sync();
		// Both nodes are selected and the press at 70,70 is on node 0; the drag ends 20 px right
		// and 10 px down, so node 0 goes from 60,60 to 80,70 and node 1 from 160,60 to 180,70.
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_MASK, 70, 70, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.CTRL_MASK, 75, 70, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.CTRL_MASK, 90, 80, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_MASK, 90, 80, 1, false));
		int[][] places = new int[2][];
		// Each 108 packet starts with its node's index, so the two places are stored by index and
		// the test does not depend on the order in which they arrive.
		for (int i = 0; i < 2; i++) {
			AmberInputStream in = AmberClient.in(client.expect(108));
			places[in.readInt()] = new int[] { in.readInt(), in.readInt() };
		}
		assertEquals(80, places[0][0]);
		assertEquals(70, places[0][1]);
		assertEquals(180, places[1][0]);
		assertEquals(70, places[1][1]);
	}

	@Test
	public void insertedNodeKeepsTheSelectionOnItsNode() throws Exception {
		nodes(9);
		// Node 1 is selected, then a node inserted at index 0 shifts it to index 2, and 99 must
		// report 2.
		client.send(104, 9, new Object[] { 1, Boolean.FALSE, Boolean.TRUE });
		client.send(102, 9, new Object[] { 0, 1, 260, 60, 40, 30, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "", 6, 4, 1, 0, 0, 40, 30, "" });
		assertEquals(2, selectedNode(9));
	}

	@Test
	public void mouseKeepsWorkingAfterTheHoveredNodeIsRemoved() throws Exception {
		ExtDrawPanel panel = nodes(10);
		// Hovering over node 1 and then clearing and rebuilding with a single node leaves no node
		// at the hovered index; the later move and press must still select node 0.
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 170, 70, 0, false));
		client.send(98, 10);
		client.send(101, 10, node(60, 60));
		client.sync();
		client.clear();
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 70, 70, 1, false));
		assertEquals(ItemEvent.SELECTED, AmberClient.in(client.expect(50)).readInt());
	}

	@Test
	public void audio() throws Exception {
		File sound = new File(folder, "amber-beep.wav");
		sound.deleteOnExit();
		// 8000 Hz, 8-bit, mono, signed, little-endian; 800 zero bytes make one tenth of a second
		// of silence.
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800), AudioFileFormat.Type.WAVE, sound);
		client.add(0, 11, 0, 0, 0, 0, 0, "PAudio", "amber-beep.wav");
		// Command 84 is answered by 85 with the current sound's file name, which starts as the
		// name given in add.
		client.send(84, 11);
		assertEquals("amber-beep.wav", AmberClient.in(client.expect(85)).readLongUTF());
		client.send(80, 11, new Object[] { "other.wav" });
		client.send(84, 11);
		assertEquals("other.wav", AmberClient.in(client.expect(85)).readLongUTF());
		// After 80 has named other.wav, 81 naming amber-beep.wav followed by 83 makes 84 report
		// amber-beep.wav again.
		client.send(81, 11, new Object[] { "amber-beep.wav" });
		client.send(83, 11);
		client.send(84, 11);
		assertEquals("amber-beep.wav", AmberClient.in(client.expect(85)).readLongUTF());
	}

	@Test
	public void pressOnADisabledNodeDragsNothing() throws Exception {
		ExtDrawPanel panel = nodes(13);
		// Node 1 is disabled; node 0 is first pressed and released at 70,70, then a press and drag
		// on node 1 must leave node 0 at 60,60 and send no 108 packet.
		client.send(110, 13, new Object[] { 1, Boolean.FALSE });
		client.sync();
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 70, 70, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 70, 70, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 170, 70, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 200, 100, 1, false));
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 200, 100, 1, false));
		assertEquals(60, panel.getNode(0).getX());
		assertEquals(60, panel.getNode(0).getY());
		client.none(108);
	}

	@Test
	public void replacedNodeKeepsItsSelection() throws Exception {
		ExtDrawPanel panel = nodes(14);
		client.send(114, 14, new Object[] { Boolean.TRUE });
		client.send(104, 14, new Object[] { 1, Boolean.TRUE, Boolean.TRUE });
		// Command 105 takes the index first and then the node fields, so the index 1 is put in
		// front of the fields of a node at 160,120.
		Vector replace = new Vector(java.util.Arrays.asList(node(160, 120)));
		replace.insertElementAt(1, 0);
		client.send(105, 14, replace.toArray());
		client.clear();
		// a Ctrl-click on the selected node deselects it
		client.dispatch(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_MASK, 170, 130, 1, false));
		AmberInputStream in = AmberClient.in(client.expect(50));
		assertEquals(ItemEvent.DESELECTED, in.readInt());
		in.readInt();
		assertEquals(1, in.readInt());
	}
}
