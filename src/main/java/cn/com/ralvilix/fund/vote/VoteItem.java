/*
 * Node of a vote tree. VoteResponseHandler builds the top-level items and puts sub-items in
 * children, and isValid checks whether a choice code is set.
 */
package cn.com.ralvilix.fund.vote;

import java.util.ArrayList;

public final class VoteItem {
	public String parentVinfo;
	public String parentVid;
	public String primaryCode = "0";
	public String secondaryCode;
	public String cumulativeNo;
	public String typeInfo;
	public String voteId;
	public String voteInfo;
	public ArrayList<VoteItem> children = new ArrayList<>();
	public int voteType;
	public final boolean isValid() {
		// typeOther items need primaryCode, and every other type needs secondaryCode; null, empty
		// and "0" all count as unset. For example, a typeLocal item with secondaryCode "0" is
		// invalid even if primaryCode is "1".
		if (voteType == VoteType.typeOther) {
			return (primaryCode != null && !primaryCode.equals("0") && !primaryCode.isEmpty());
		} else {
			return (secondaryCode != null && secondaryCode.length() > 0 && !secondaryCode.equals("0"));
		}
	}
}
