/*
 * Sorts objects by descending score from a supplied provider.
 */
package app.bundle;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
	public final CodecUtil.ScoreProvider scorer;
	
	public PriorityComparator(CodecUtil.ScoreProvider scorer) {
		this.scorer = scorer;
	}
	
	// Higher scores sort first.
	@Override
	public final int compare(Object o1, Object o2) {
		// If o1 scores 0 and o2 scores 1, this returns 1, so o1 goes after o2.
		return this.scorer.countSoftwareCodec(o2) - this.scorer.countSoftwareCodec(o1);
	}
}
