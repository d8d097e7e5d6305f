package unionpresenter;

import android.content.Intent;

/**
 * Checks the union-pay user state for the check screen and drives it to success, cancel or the
 * enhanced verification.
 */
public interface UnionCheckPresenter {

    /**
     * target is handed on to the enhanced verification.
     */
    void start(boolean login, String title, String target);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void handleBackPressed();

    void resume();

    void destroy();
}
