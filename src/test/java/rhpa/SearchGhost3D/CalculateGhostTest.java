/*
 * Tests CalculateGhost with silent and full-scale buffers, checking the dB level, the order of the
 * trace history and how the abnormal count grows and restarts across a sweep.
 */
package rhpa.SearchGhost3D;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalculateGhostTest {
	/**
	 * Every sample is +32767 or -32767, so the RMS is 32767 and the level is 20*log10(32767) ≈
	 * 90.3, stored as 90; each trace point is ±32767*120/32768 = ±119, past ABNORMAL.
	 */
	static short[] loud(int length) {
		short[] sdata = new short[length];
		for (int i = 0; i < length; i++) {
			sdata[i] = (short)((i * 7919) % 3 == 0 ? 32767 : -32767);
		}
		return sdata;
	}

	static int sweep(CalculateGhost calculate, int from, int to) {
		for (int turn = from; turn <= to; turn++) {
			calculate.setTurn(turn);
		}
		return calculate.getCountdb();
	}

	@Test
	public void silenceHasNoLevelAndNoAbnormalWaves() {
		CalculateGhost calculate = new CalculateGhost();
		// An empty buffer gives log10(0), negative infinity, which the max clamps to 0.
		calculate.setfrequency(new short[0]);
		calculate.setfrequency(new short[1024]);
		assertEquals(0, calculate.getSeldb(0));
		assertEquals(0, calculate.getSeldb(1));
		assertEquals(0, sweep(calculate, 0, SurfView.selectsize - 1));
	}

	@Test
	public void loudWaveIsAbout90dBAndItsCountRisesThroughTheSweepThenRestarts() {
		CalculateGhost calculate = new CalculateGhost();
		calculate.setfrequency(loud(333));
		assertEquals(90, calculate.getSeldb(0), 1);
		int half = sweep(calculate, 0, 70);
		assertTrue(half > 50);
		assertTrue(sweep(calculate, 71, SurfView.selectsize - 1) > half + 50);
		calculate.setTurn(0);
		assertEquals(0, calculate.getCountdb());
	}

	@Test
	public void newestBufferIsTraceZero() {
		CalculateGhost calculate = new CalculateGhost();
		calculate.setfrequency(loud(4096));
		calculate.setfrequency(new short[4096]);
		for (int i = 0; i < CalculateGhost.POINTS; i++) {
			assertEquals(0, calculate.getSeldepsdb(0, i));
			assertEquals(119, Math.abs(calculate.getSeldepsdb(1, i)));
		}
		assertEquals(90, calculate.getSeldb(1), 1);
	}
}
