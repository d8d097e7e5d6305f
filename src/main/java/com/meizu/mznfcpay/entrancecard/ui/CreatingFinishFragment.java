/*
 * Shows the page that follows card creation. The item passed as argument is read in onCreate,
 * changes in the label editor update the shown name and header icon, and onFinish writes the
 * chosen label and type back to the item. A toast announces completion when the activity is
 * created.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.MzToast;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.widget.CardLabelEditLayout;

public class CreatingFinishFragment extends BottomBarFragment implements CardLabelEditLayout.OnLabelChangeListener {
    private EntranceCardItem cardItem;
    private CardLabelEditLayout labelEditor;
    /**
     * Header icons indexed by label type: 0 home, 1 company, 2 neighborhood, 3 undefined; for
     * example, type 1 shows the company icon.
     */
    private int[] iconIds = new int[]{R.mipmap.entrance_card_home, R.mipmap.entrance_card_company, R.mipmap.entrance_card_neighborhood, R.mipmap.entrance_card_undefined};
    private TextView nameView;
    private View headerView;

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getName() {
        return "ep_creating_finish";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_creating_finish;
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments of any other type are ignored, which leaves cardItem null, so getCardAid
        // returns null and onFinish does nothing.
        if (this.cardArgs != null && (this.cardArgs instanceof EntranceCardItem)) {
            this.cardItem = (EntranceCardItem) this.cardArgs;
            CardLog.log((Object) this, "onCreate() mCardItem: " + this.cardItem);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.headerView = view.findViewById(R.id.header);
        this.labelEditor = (CardLabelEditLayout) view.findViewById(R.id.name_editor);
        this.labelEditor.setCardLabelEditListener(this);
    }

    @Override
    public void onDestroy() {
        CardLog.log((Object) this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MzToast.makeText(getContext(), "门卡已生成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLabelChanged(String newName, int newLabelType) {
        this.nameView.setText(newName);
        // Math.abs(0 - newLabelType) is simply the type's absolute value, used as the icon index.
        this.headerView.setBackgroundResource(this.iconIds[Math.abs(0 - newLabelType)]);
    }

    public String getCardAid() {
        return this.cardItem != null ? this.cardItem.getCardAid() : null;
    }

    public void onFinish() {
        CardLog.log((Object) this, "onFinish() " + this.cardItem);
        if (this.cardItem != null) {
            // Reads the editor's current label and type, so it needs the view created in
            // onViewCreated.
            this.cardItem.updateNameAndType(this.labelEditor.getEntranceCardLabel(), this.labelEditor.getEntranceCardType());
        }
    }
}
