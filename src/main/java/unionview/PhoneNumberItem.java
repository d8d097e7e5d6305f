package unionview;

/** A row of the phone number list: the number and whether it is the chosen one. */
public class PhoneNumberItem {
    public String phoneNumber;
    /**
     * Nothing here keeps only one item of the list selected.
     */
    public boolean selected;

    public PhoneNumberItem(String phoneNumber, boolean selected) {
        this.phoneNumber = phoneNumber;
        this.selected = selected;
    }
}
