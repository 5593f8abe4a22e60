/*
 * Checks that strength is clamped to 0..255 and that only die() turns a faded ghost inactive.
 */
package rhpa.SearchGhost3D;

import static org.junit.Assert.*;

import org.junit.Test;

public class GhostTest {
	@Test
	public void strengthStaysWithinTheAlphaRange() {
		Ghost ghost = Ghost.Create(0.5, 0);
		ghost.strength(300);
		assertEquals(255, ghost.m_strength);
		ghost.strength(-400);
		assertEquals(0, ghost.m_strength);
	}

	@Test
	public void ghostTurnsInactiveOnlyWhenDyingAfterItFaded() {
		Ghost ghost = Ghost.Create(0.5, 0);
		// Strength already at 0 stays 0, and the ghost stays active because strength() never
		// touches m_active.
		ghost.strength(-5);
		assertTrue(ghost.m_active);
		ghost.strength(51);
		ghost.die();
		assertTrue(ghost.m_active);
		ghost.strength(-51);
		ghost.die();
		assertFalse(ghost.m_active);
	}
}
