/*
 * Shows one promotion in a dialog when the activity is opened with a nonzero promotion_id extra.
 * onCreate hands off to showPromotionIfExist, which fetches the promotion list asynchronously
 * through PromotionFunction. It passes the first entry whose id matches to
 * showDialogBoxWithPromotion. That method builds the dialog layout in code: a title, an optional
 * image loaded from a URL and a description, closed by an OK button.
 */
package com.ixlera.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlera.sdk.promotions.Promotion;
import com.ixlera.sdk.promotions.PromotionCallback;
import com.ixlera.sdk.promotions.PromotionFunction;
import com.ixlera.widgets.UrlImageView;

import java.util.ArrayList;

public class ReadPushMessageActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPromotionIfExist();
    }

    protected void showPromotionIfExist() {
        Intent intent = getIntent();
        // A missing extra reads as 0, and 0 skips the lookup entirely.
        final int beaconPromotionId = intent.getIntExtra("promotion_id", 0);
        if (beaconPromotionId != 0) {
            PromotionFunction promotionFunction = new PromotionFunction(this);

            promotionFunction.getAsyncPromotion(new PromotionCallback() {
                @Override
                public void onSuccess(ArrayList<Promotion> promotions) {
                    // Only the first promotion with a matching id is shown, and the return ends
                    // the loop so later duplicates open no second dialog; with no match nothing is
                    // shown.
                    for (Promotion promotion : promotions) {
                        if (promotion.getId() == beaconPromotionId) {
                            showDialogBoxWithPromotion(promotion);
                            return;
                        }
                    }
                }

                // A failed fetch is dropped, and the activity stays open without a dialog.
                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    protected void showDialogBoxWithPromotion(Promotion promotion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout llMain = new LinearLayout(this);
        llMain.setOrientation(LinearLayout.VERTICAL);

        TextView textTitle = new TextView(this);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setTextSize(45);
        textTitle.setText(promotion.getName());

        UrlImageView urlImageView = new UrlImageView(this);
        urlImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        urlImageView.setAdjustViewBounds(true);

        TextView textDescription = new TextView(this);
        textDescription.setTextSize(30);
        textDescription.setGravity(Gravity.CENTER);
        textDescription.setText(promotion.getDescription());

        llMain.addView(textTitle);
        if(promotion.getImagePath() != null && !promotion.getImagePath().equals("")) {
            urlImageView.setUrl("http://" + promotion.getImagePath());
            llMain.addView(urlImageView);
        }

        llMain.addView(textDescription);
        builder.setView(llMain);

        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // The title feature has to be requested before show(), and the title already sits in the
        // layout's own TextView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background removes the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
