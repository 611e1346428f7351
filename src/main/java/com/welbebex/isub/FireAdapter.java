/*
 * Binds store items from a Firebase Realtime Database query into a recycler list, each card
 * showing a title and a cover image. Tapping a card fills a shared detail dialog held in static
 * fields of StoreSub. The tap copies the item's title, URL, benefit text, location code and paid
 * id into the holder fields, chooses which of the download, downloaded, buy and not-available
 * controls are visible, then shows the dialog. Purchase state comes from the BillingClient passed
 * in, and prices come from the SkuDetails list; both are read at tap time, not at bind time.
 */
package com.welbebex.isub;

import static com.welbebex.isub.StoreSub.IdHolder;
import static com.welbebex.isub.StoreSub.bene;
import static com.welbebex.isub.StoreSub.beneHolder;
import static com.welbebex.isub.StoreSub.buy;
import static com.welbebex.isub.StoreSub.checkDownload;
import static com.welbebex.isub.StoreSub.cover;
import static com.welbebex.isub.StoreSub.download;
import static com.welbebex.isub.StoreSub.downloaded;
import static com.welbebex.isub.StoreSub.nameMaker;
import static com.welbebex.isub.StoreSub.notAv;
import static com.welbebex.isub.StoreSub.showitem;
import static com.welbebex.isub.StoreSub.title;
import static com.welbebex.isub.StoreSub.titleHolder;
import static com.welbebex.isub.StoreSub.urlHolder;
import static com.welbebex.isub.StoreSub.youtube;
import static com.welbebex.isub.StoreSub.yturlholder;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FireAdapter extends FirebaseRecyclerAdapter<StoreItem,FireAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every tap, so details added to this list after construction
     * are used. A null list means no price is set.
     */
    private ArrayList<SkuDetails> skulist;
    private BillingClient client;

    public FireAdapter(@NonNull FirebaseRecyclerOptions<StoreItem> options, BillingClient client, ArrayList<SkuDetails> skulist) {
        super(options);
        this.client = client;
        this.skulist = skulist;
    }

    @Override
    protected void onBindViewHolder(@NonNull FireAdapter.ViewHolder holder, int position, StoreItem model) {
        holder.title.setText(model.getTitle());
        // getBackground must be a color string that Color.parseColor accepts, such as "#RRGGBB";
        // any other value makes parseColor throw.
        holder.cover.setBackgroundColor(Color.parseColor(model.getBackground()));
        Picasso.with(holder.cover.getContext()).load(model.getCover()).into(holder.cover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal string "null" is treated like a missing or empty value, here and in
                // the name, benefit and URL checks below.
                if (model.getYturl() != null && !"null".equals(model.getYturl()) && !"".equals(model.getYturl())) {
                    youtube.setVisibility(View.VISIBLE);
                    yturlholder=model.getYturl();
                } else {
                    youtube.setVisibility(View.GONE);
                }
                if (model.getName() != null && !"null".equals(model.getName()) && !"".equals(model.getName())) {
                    nameMaker.setText(model.getName());
                    Log.e("name", "name2: " + model.getName());

                } else {
                    // Items without a name fall back to the fixed label CKOSMIC.
                    nameMaker.setText("CKOSMIC");
                    Log.e("name", "name1: " + model.getName());

                }
                titleHolder = model.getTitle();
                urlHolder = model.getUrl();
                beneHolder = model.getBenefit();
                checkDownload = model.getLoc();
                if (model.getBenefit() != null && !"null".equals(model.getBenefit()) && !"".equals(model.getBenefit())) {
                    bene.setText(model.getBenefit());
                } else {
                    bene.setText("Chưa có mô tả");
                }

                if (model.getUrl() != null && !"null".equals(model.getUrl()) && !"".equals(model.getUrl())) {
                    notAv.setVisibility(View.GONE);
                    File localFile = null;
                    // Location "3" means the item was saved as a folder named after its title; any
                    // other code means a single title.mp3 file. For example, title Rain with loc
                    // "3" checks Downloads/Rain/, and with loc "1" it checks Downloads/Rain.mp3.
                    // getLoc must not be null here, because a switch on a null String throws.
                    switch (model.getLoc()) {
                        case "3":
                            // downloaded as a folder
                            localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + model.getTitle() + "/");
                            break;
                        default:
                            localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + model.getTitle() + ".mp3");
                            break;
                    }
                    // This first pass picks download or downloaded from the file check alone; the
                    // paid case below can change it.
                    if (localFile.exists()) {
                        download.setVisibility(View.GONE);
                        downloaded.setVisibility(View.VISIBLE);
                    } else {
                        downloaded.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                    }

                    // Queried on every tap, even for items that turn out to have no paid field.
                    Purchase.PurchasesResult p = client.queryPurchases(BillingClient.SkuType.INAPP);

                    // With no paid field, buy is hidden. A paid value other than "yes" matches no
                    // case and changes nothing further.
                    if (model.getPaid() == null) {
                        buy.setVisibility(View.GONE);
                    } else {
                        switch (model.getPaid()) {
                            case "yes":
                                // paid item: hide buy only if an acknowledged purchase exists
                                download.setVisibility(View.GONE);
                                buy.setVisibility(View.VISIBLE);
                                // c stays 1 until an acknowledged purchase for this item's paid id
                                // is found; it then becomes 2, and the price lookup below is
                                // skipped.
                                int c = 1;
                                if (p.getPurchasesList() != null) {
                                    if (p.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.e("billingg", "have purchase");
                                        Log.e("billingg", model.getPaidID());
                                        for (int i = 0; i < p.getPurchasesList().size(); i++) {
                                            // The loop stops at the first purchase with a matching
                                            // sku, acknowledged or not. An unacknowledged match
                                            // leaves c at 1, so the price is shown and download
                                            // stays hidden.
                                            if (p.getPurchasesList().get(i).getSku().equals(model.getPaidID())) {
                                                Log.e("billingg", "equal");
                                                if (p.getPurchasesList().get(i).isAcknowledged()) {
                                                    Log.e("billingg", "isAc");
                                                    buy.setVisibility(View.GONE);
                                                    // The file check is repeated for an owned item
                                                    // because download was hidden when this case began.
                                                    if (localFile.exists()) {
                                                        download.setVisibility(View.GONE);
                                                        downloaded.setVisibility(View.VISIBLE);
                                                    } else {
                                                        downloaded.setVisibility(View.GONE);
                                                        download.setVisibility(View.VISIBLE);
                                                    }
                                                    c = 2;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (c == 1) {
                                    // not purchased yet: show the price
                                    if (skulist != null) {
                                        Log.e("billingg",String.valueOf(skulist.size()));
                                        for (int index = 0; index < skulist.size(); index++) {
                                            Log.e("billingg", "have not buy yet2");
                                            // The first detail whose sku matches supplies the
                                            // price text for buy. If none matches, buy stays
                                            // visible with the text it already had.
                                            if (skulist.get(index).getSku().equals(model.getPaidID())) {
                                                download.setVisibility(View.GONE);
                                                buy.setVisibility(View.VISIBLE);
                                                buy.setText(skulist.get(index).getPrice());
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }

                } else {
                    // Without a URL nothing can be downloaded or bought, so only the not-available
                    // label is shown.
                    downloaded.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    notAv.setVisibility(View.VISIBLE);
                    buy.setVisibility(View.GONE);
                }
                // Set for every item, free ones included, to whatever getPaidID returns, which may
                // be null.
                IdHolder = model.getPaidID();
                cover.setBackgroundColor(Color.parseColor(model.getBackground()));
                Picasso.with(v.getContext()).load(model.getCover()).into(cover);
                title.setText(model.getTitle());
                // The dialog opens only after every holder field and view has been filled, so it
                // shows this item's state.
                showitem.show();
            }
        });

    }

    @NonNull
    @Override
    public FireAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false));
    }

    /**
     * Holds the title and cover views of one store_item row, so binding does not have to look them
     * up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView cover;
        private TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.stitem_title);
            cover = itemView.findViewById(R.id.stitem_img);
        }
    }
}
