/*
 * Shows a no-title dialog about a missing network connection. Its close icon dismisses it, and its
 * confirm button dismisses it and opens the system wireless settings. The view is inflated in
 * onCreate and attached in show, and the window is then widened to the screen width minus a fixed
 * margin.
 */
package com.ali.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ali.user.mobile.security.ui.R;

public class AUNetworkPopDialog extends Dialog {
    private View contentView;
    private Context context;
    private LayoutInflater inflater;

    public AUNetworkPopDialog(Context paramContext) {
        super(paramContext,R.style.dialogWithNoTitleStyle);
        inflater = LayoutInflater.from(paramContext);
        context = paramContext;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Inflated here rather than in the constructor, so contentView stays null until the dialog
        // is first created.
        contentView =  inflater.inflate(R.layout.dialogNetwork, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.closeIcon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dismiss();
            }
        });
        Button button = (Button)contentView.findViewById(R.id.comfirmSetting);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dismiss();
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which must happen before setContentView
        // so that contentView is no longer null.
        super.show();
        setContentView(contentView);
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        // A 1080 px wide display and a 160 px dimension give a 920 px wide dialog.
        localLayoutParams.width = windowManager.getDefaultDisplay().getWidth() - context.getResources().getDimensionPixelSize(R.dimen.dp60);
        getWindow().setAttributes(localLayoutParams);
    }
}
