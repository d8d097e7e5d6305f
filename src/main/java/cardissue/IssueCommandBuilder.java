package cardissue;

/**
 * What issuing a transit card needs: the card, the paid order, the amount, the security domain to
 * create first (command and AID, when the server's app list gives them) and whether the top-up step
 * after issuing is skipped.
 */
public class IssueCommandBuilder {
    public String aid;
    public String orderNo;
    /**
     * createCmd and createAid stay null when the app list gives none.
     */
    public String createCmd;
    public String createAid;
    public int amount;
    /**
     * False unless set.
     */
    public boolean needTopup;

    /**
     * A new builder each call, so two issues never share fields.
     */
    public static IssueCommandBuilder getInstance() {
        return new IssueCommandBuilder();
    }

    /**
     * Each setter returns this, for chaining.
     */
    public IssueCommandBuilder forCard(String aid) {
        this.aid = aid;
        return this;
    }

    public IssueCommandBuilder setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public IssueCommandBuilder setCreateCmd(String createCmd) {
        this.createCmd = createCmd;
        return this;
    }

    public IssueCommandBuilder setCreateAid(String createAid) {
        this.createAid = createAid;
        return this;
    }

    public IssueCommandBuilder setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public IssueCommandBuilder setNeedTopup(boolean needTopup) {
        this.needTopup = needTopup;
        return this;
    }
}
