package cardinfo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The skin the wallet server holds for one bus card: the picture shown for the card in the card
 * bag, for the card with that instance id and card number.
 */
@Keep
public class CardSkinInfo {
    /**
     * Gson reads these JSON names, so the fields can be renamed without changing what they map to.
     */
    @SerializedName("instance_id")
    public String instanceId;
    @SerializedName("card_no")
    public String cardNo;
    @SerializedName("skin_url")
    public String skinUrl;
}
