package listener;

/**
 * A click on the item at a position of a home page section (a carousel's page).
 */
public interface ItemClickListener {
    /**
     * index is the position within the section's own item list.
     */
    void onItemClick(int index);
}
