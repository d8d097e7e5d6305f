package swipe;

import log.Logger2;

/**
 * The swipe-card (pay) overlay: shown from the launch of a card until it is closed; a blank card
 * launch keeps it waiting for the reader.
 */
public class SwipeCardController {
    private static volatile SwipeCardController instance;
    /**
     * Nothing shown here ever sets it back to false.
     */
    private volatile boolean showing;
    private volatile boolean waitingForCard;

    public static SwipeCardController getInstance() {
        if (instance == null) {
            synchronized (SwipeCardController.class) {
                if (instance == null) {
                    instance = new SwipeCardController();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        return showing;
    }

    public void onCardLaunched() {
        Logger2.info("SwipeCardController", "onCardLaunched");
        showing = true;
        // Launching a card ends any wait for a blank card.
        waitingForCard = false;
    }

    public void onBlankCardLaunched() {
        Logger2.info("SwipeCardController", "onBlankCardLaunched");
        // showing is not changed, so a blank card launch alone does not mark the overlay as shown.
        waitingForCard = true;
    }
}
