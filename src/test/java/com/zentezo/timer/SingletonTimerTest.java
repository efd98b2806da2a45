/*
 * Adds three events to the shared timer: one due shortly, one long overdue and one removed again
 * at once. After 1700 ms it checks that only the first two fired, each once.
 */
package com.zentezo.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class SingletonTimerTest
{
	@Test
	public void listenersOfDueEventsAreCalledOnce() throws Exception
	{
		// A Vector is used because the listener runs on the timer's thread while the test reads
		// the list.
		Vector<Integer> fired = new Vector<Integer>();
		TimerListener listener = evt -> fired.add(evt.getEventType());
		long now = System.currentTimeMillis();
		SingletonTimer timer = SingletonTimer.getInstance();
		TimerEvent removed = new TimerEvent(listener, new Date(now + 600), 3);
		timer.addTimeEvent(new TimerEvent(listener, new Date(now + 600), 1));
		// already more than a cycle overdue when added
		timer.addTimeEvent(new TimerEvent(listener, new Date(now - 5000), 2));
		timer.addTimeEvent(removed);
		timer.removeTimeEvent(removed);

		Thread.sleep(1700);
		assertEquals(2, fired.size());
		assertTrue(fired.contains(1) && fired.contains(2));
	}
}
