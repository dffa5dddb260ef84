/*
 * Holds one pledge contract. isOpened is true only for status "2", and isActive only for "1", "3"
 * or "4", so a null or other status gives false from both.
 */
package cn.com.ralvilix.pledgeloan;

public final class PledgeContractInfo {
    public String contractNo;
    String status;
    public String amount;
    public String contractDate;
    public String dueDate;

    public final boolean isOpened() {
        return status != null && status.equals("2");
    }

    public final boolean isActive() {
        if (status != null)
            switch (status) {
                case "1":
                case "3":
                case "4":
                    return true;
            }
        return false;
    }
}
