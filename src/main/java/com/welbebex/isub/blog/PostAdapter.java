/*
 * Binds a list of PostItems into post rows for a RecyclerView, and loads a native ad into the ad
 * section of every third row after the first. A tap on a row copies that post's content blocks,
 * comments, avatar, title, votes, formatted time, author and comment count into the static Blog
 * holders, then starts BlogReader. The holders are filled before the activity starts, because the
 * reader screens read them rather than receiving the post. Rows are recycled, so each bind resets
 * or overwrites every view it touches.
 */
package com.welbebex.isub.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.NativeTemplateStyle;
import com.welbebex.isub.R;
import com.welbebex.isub.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.Timestamp;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    private Context context;
    private List<PostItem> list;
    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout adSection;
        private TemplateView templateView;
        private TextView username,time,title,des,vote;
        private ImageView sun,cover;
        private ProgressBar votebar;
        private ShapeableImageView ava;
        public ViewHolder(View itemView) {
            super(itemView);
            adSection=itemView.findViewById(R.id.adSection);
            templateView=itemView.findViewById(R.id.my_template);
            username=itemView.findViewById(R.id.username);
            time=itemView.findViewById(R.id.time);
            title=itemView.findViewById(R.id.title);
            des=itemView.findViewById(R.id.des);
            vote=itemView.findViewById(R.id.votecount);
            sun=itemView.findViewById(R.id.vote);
            cover=itemView.findViewById(R.id.cover);
            votebar=itemView.findViewById(R.id.votestatus);
            ava=itemView.findViewById(R.id.avatar);
        }
    }


    public PostAdapter(List<PostItem> postItems, Context context){
        this.context=context;
        this.list = postItems;
    }

    @NonNull
    @Override
    public PostAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post,parent,false);
        return new PostAdapter.ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull  PostAdapter.ViewHolder holder, int position) {
        {
            // The ad section is hidden first, so a recycled row that showed an ad does not keep it
            // when bound to a non-ad position.
            holder.adSection.setVisibility(View.GONE);
            // Positions 3, 6, 9 and so on get an ad; position 0 passes the modulo test but is
            // excluded by the inner check.
            if(position%3==0){
                if (position!=0){

                    // MobileAds.initialize is called on every ad-row bind, before each load.
                    MobileAds.initialize(context);

                    AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    // An ad that comes after the row was bound again is not shown.
                                    if (holder.getAdapterPosition() != position) return;
                                    NativeTemplateStyle styles = new
                                            NativeTemplateStyle.Builder().build();
                                    holder.templateView.setStyles(styles);
                                    holder.templateView.setNativeAd(nativeAd);
                                }})
                            .build();

                    adLoader.loadAd(new AdRequest.Builder().build());
                    // The section is made visible right away, while the ad is still loading.
                    holder.adSection.setVisibility(View.VISIBLE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first drops the blocks of a previously opened post.
                    if (Blog.listHolder.size()>0) Blog.listHolder.clear();
                    // Each block map must have a "type" entry. "text" becomes a text WordItem,
                    // using "" when the text is missing, and "img" becomes an image WordItem with
                    // its url. Any other type leaves data null, and null is added.
                    for (int i=0;i<list.get(position).getList().size();i++) {
                        WordItem data=null;
                        switch (list.get(position).getList().get(i).get("type").toString()) {
                            case "text":
                                if (list.get(position).getList().get(i).get("text") !=null)
                                {
                                    data = new WordItem("text");
                                    data.setText(list.get(position).getList().get(i).get("text").toString());
                                }
                                else {
                                        data = new WordItem("text");
                                        data.setText("");
                                      }break;
                            case "img":
                                data = new WordItem("img");
                                data.setUrl(list.get(position).getList().get(i).get("url").toString());
                                break;
                        }
                        Blog.listHolder.add(data);
                    }
                    // Comment strings are copied one by one in their stored order; CommentReader
                    // later parses them.
                    if (Blog.cmtlistHolder.size()>0) Blog.cmtlistHolder.clear();
                    for (int i=0;i<list.get(position).getCmtlist().size();i++){
                        Blog.cmtlistHolder.add(list.get(position).getCmtlist().get(i));
                    }
                    Blog.avaHolder=list.get(position).getAva();
                    Blog.titleHolder=list.get(position).getTitle();
                    Blog.voteHolder=list.get(position).getVote();
                    // The tapped post's time is stored already formatted for the reader screen; a
                    // post without one shows none.
                    Blog.timeHolder=list.get(position).getTime()==null ? null : LocalTime.setTime(list.get(position).getTime().toDate());
                    Blog.nameHolder=list.get(position).getUsername();
                    // The comment count is stored as a string, for example 4 becomes "4".
                    Blog.cmtHolder=String.valueOf(list.get(position).getCmt());
                    Intent intent = new Intent(view.getContext (), BlogReader.class);
                    view.getContext ().startActivity(intent);
                }
            });
            // A post without a time gets null text, so a recycled row does not show another post's
            // time.
            Timestamp timestamp = list.get(position).getTime();
            if(timestamp!=null){
                Date date =timestamp.toDate();
                holder.time.setText(LocalTime.setTime(date));
            }
            else holder.time.setText(null);
            // Only these two names get a fixed colour; other names get the row's plain black.
            switch (list.get(position).getUsername()) {
                case "Sample Author":
                    holder.username.setTextColor(Color.parseColor("#ED89BF"));
                    break;
                case "Demo Member":
                    holder.username.setTextColor(Color.parseColor("#64DD95"));
                    break;
                default:
                    holder.username.setTextColor(Color.BLACK);
            }
            holder.username.setText(list.get(position).getUsername());
            holder.title.setText(list.get(position).getTitle());
            holder.des.setText(list.get(position).getDes());
            // The vote count is used both as the label and as the progress value; ProgressBar
            // clamps values above its maximum.
            holder.vote.setText(Integer.toString(list.get(position).getVote()));
            holder.votebar.setProgress(list.get(position).getVote());
            // Picasso loads the avatar and cover by URL in the background, into this holder's
            // views.
            Picasso.with(context).load(list.get(position).getAva()).into(holder.ava);
            Picasso.with(context).load(list.get(position).getCover()).into(holder.cover);
        }
    }
    @Override
    public int getItemCount() {
        // Ads sit inside post rows, so the count is just the number of posts.
        return list.size();
    }

}
