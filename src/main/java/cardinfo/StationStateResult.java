package cardinfo;

/**
 * Whether a transit card is inside a station, as read from its records: the type of the swipe
 * event ("01" for a station entry or exit) and the state. An empty result (null type) means the
 * card has no station state.
 */
public class StationStateResult {
    public String type;
    /**
     * Defaults to false, so an empty result reads as not in a station.
     */
    public boolean inStation;

    @Override
    public String toString() {
        return "StationStateResult{type=" + type + ", inStation=" + inStation + "}";
    }
}
