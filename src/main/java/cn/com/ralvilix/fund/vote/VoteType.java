package cn.com.ralvilix.fund.vote;

// vote type constants: typeLocal for "L" votes, typeOther for all others
public final class VoteType {
	/**
	 * Instances hold nothing. The constants are compared directly with VoteItem.voteType.
	 */
	protected VoteType() {
	}
	public static final int typeLocal = 1;
	public static final int typeOther = 2;

	private static final int[] types = {typeLocal, typeOther};
}
