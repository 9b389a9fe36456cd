/*
 * Creates calendar, gauge, progress bar and slider controls from "|"-separated creation strings,
 * changes them with commands, and checks the result on the component, in an answer packet or in
 * the painted pixels. filled() measures a progress bar by counting pure red pixels in a snapshot,
 * once the test has set the bar's fill colour to red.
 */
import amber.awt.Calendar;
import amber.awt.Gauge;
import amber.type.AmberInputStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PCalendar, PGauge, PProgressBar and PSlider.
 */
public class ValueControlsTest extends PageTest {

	@Test
	public void calendar() throws Exception {
		// The asserts read the first field as the starting day and the last as the current day;
		// the refused-month test reads the second as the month length.
		client.add(0, 1, 0, 10, 10, 210, 150, "PCalendar", "2|30|31|15");
		client.sync();
		Calendar calendar = (Calendar) client.component(1);
		assertEquals(2, calendar.getStartingDay());
		assertEquals(15, calendar.getCurrentDay());
		// 80 sets starting day 4 and month length 28, and 81 sets current day 3; both are checked
		// at the end.
		client.send(80, 1, new Object[] { 4, 28, 31 });
		client.send(81, 1, new Object[] { 3 });
		client.send(84, 1, new Object[] { 10, Boolean.TRUE });
		client.send(82, 1);
		assertEquals(10, AmberClient.in(client.expect(83)).readInt());
		// After 86 turns on multiple selection, 87 is answered in a packet also numbered 87 that
		// carries both chosen days, 10 and 12.
		client.send(86, 1, new Object[] { Boolean.TRUE });
		client.send(84, 1, new Object[] { 12, Boolean.TRUE });
		client.send(87, 1);
		AmberInputStream in = AmberClient.in(client.expect(87));
		assertEquals(10, in.readInt());
		assertEquals(12, in.readInt());
		// Choosing -1 makes 82 answer -1.
		client.send(84, 1, new Object[] { -1, Boolean.TRUE });
		client.send(82, 1);
		assertEquals(-1, AmberClient.in(client.expect(83)).readInt());
		assertEquals(4, calendar.getStartingDay());
		assertEquals(28, calendar.getMonthLength());
		assertEquals(3, calendar.getCurrentDay());
		ScreenTest.snapshot(calendar);
	}

	@Test
	public void monthStartingOutsideTheWeekIsRefused() throws Exception {
		client.add(0, 2, 0, 10, 10, 210, 150, "PCalendar", "1|30|31");
		// A starting day of 9 lies outside the week, so all of 80 is refused and the creation
		// values, day 1 and length 30, stay.
		client.send(80, 2, new Object[] { 9, 28, 31 });
		client.sync();
		assertEquals(1, ((Calendar) client.component(2)).getStartingDay());
		assertEquals(30, ((Calendar) client.component(2)).getMonthLength());
	}

	@Test
	public void gauge() throws Exception {
		client.add(0, 3, 0, 230, 10, 200, 140, "PGauge", "0|200|50|Speed|20|180");
		// Each command overwrites one field of the creation string; the getters below check every
		// one.
		client.send(80, 3, new Object[] { 10 });
		client.send(81, 3, new Object[] { 250 });
		client.send(82, 3, new Object[] { 220 });
		client.send(83, 3, new Object[] { Boolean.FALSE });
		client.send(84, 3, new Object[] { 120 });
		client.send(85, 3, new Object[] { 40 });
		client.send(86, 3, new Object[] { "Revs" });
		client.sync();
		Gauge gauge = (Gauge) client.component(3);
		assertEquals(10, gauge.getMinimumValue());
		assertEquals(250, gauge.getMaximumValue());
		assertEquals(220, gauge.getRedLine());
		assertEquals(false, gauge.isRedLineOn());
		assertEquals(120, gauge.getPosition());
		assertEquals(40, gauge.getTickStep());
		assertEquals("Revs", gauge.getCaption());
		ScreenTest.snapshot(gauge);
	}

	/**
	 * How much of the bar, across and down, its red fill covers.
	 */
	static int[] filled(Component bar) throws Exception {
		// Alpha is masked off, so only an exact 0xff0000 pixel counts: across along the bottom
		// row, down along the left column.
		BufferedImage image = ScreenTest.snapshot(bar);
		int across = 0, down = 0;
		for (int x = 0; x < image.getWidth(); x++)
			if ((image.getRGB(x, image.getHeight() - 1) & 0xffffff) == 0xff0000)
				across++;
		for (int y = 0; y < image.getHeight(); y++)
			if ((image.getRGB(0, y) & 0xffffff) == 0xff0000)
				down++;
		return new int[] { across, down };
	}

	@Test
	public void progressBar() throws Exception {
		client.add(0, 4, 0, 10, 170, 200, 20, "PProgressBar", "0|200|50");
		// 8 sets the bar's colours so its fill paints pure red, which filled() counts.
		client.send(8, 4, new Object[] { 0, 0xff0000, 0xffffff });
		client.sync();
		Component bar = client.component(4);
		// The range 0 to 200 spans the 200 px bar, so value 50 fills 50 px and 150 fills 150.
		assertEquals(50, filled(bar)[0]);
		client.send(82, 4, new Object[] { 150 });
		client.sync();
		assertEquals(150, filled(bar)[0]);
		// A value of 300, past the maximum, fills the whole 200 px.
		client.send(82, 4, new Object[] { 300 });
		client.sync();
		assertEquals(200, filled(bar)[0]);
		// With range 200 to 400 and value 300 the bar is half full; after 83 with 1 the fill is
		// measured down the 20 px side, giving 10.
		client.send(81, 4, new Object[] { 400 });
		client.send(80, 4, new Object[] { 200 });
		client.send(82, 4, new Object[] { 300 });
		client.send(83, 4, new Object[] { 1 });
		client.sync();
		assertEquals(10, filled(bar)[1]);
	}

	@Test
	public void slider() throws Exception {
		client.add(0, 5, 1 << 10, 10, 200, 300, 30, "PSlider", "0|0|200|50|Volume");
		client.sync();
		Container slider = (Container) client.component(5);
		Scrollbar bar = null;
		Label caption = null;
		// Finds the slider's scrollbar and caption label among its children; if a kind appears
		// twice, the last one wins.
		for (int i = 0; i < slider.getComponentCount(); i++) {
			if (slider.getComponent(i) instanceof Scrollbar)
				bar = (Scrollbar) slider.getComponent(i);
			if (slider.getComponent(i) instanceof Label)
				caption = (Label) slider.getComponent(i);
		}
		assertEquals("Volume", caption.getText());
		assertTrue(caption.isShowing());
		client.send(85, 5);
		assertEquals(50, AmberClient.in(client.expect(86)).readInt());
		client.send(81, 5, new Object[] { 100 });
		client.send(80, 5, new Object[] { 10 });
		// The value set by 87 is read back as 100 through 85 and its 86 answer.
		client.send(87, 5, new Object[] { 100 });
		client.send(82, 5, new Object[] { Scrollbar.VERTICAL });
		client.send(84, 5, new Object[] { "Level" });
		client.send(85, 5);
		assertEquals(100, AmberClient.in(client.expect(86)).readInt());
		assertEquals(Scrollbar.VERTICAL, bar.getOrientation());
		assertEquals("Level", caption.getText());
		// A move of the bar to 70 is dispatched as a user's drag would be, and the client must
		// report it in an 88 packet.
		client.dispatch(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 70));
		assertEquals(70, AmberClient.in(client.expect(88)).readInt());
	}
}
