/*
 * Lists gift cards with a title, an image, a starting price and all denominations joined with " |
 * ". Each card's child entries are JSON objects read from getParentCHILD: the first one supplies
 * the price and the first denomination. The price field depends on whether the running app's
 * package name matches the one compared in getView.
 */
package com.jalsafen.rewardsredemption.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.R;
import com.jalsafen.rewardsredemption.utility.GiftCardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftCardsAdapter extends ArrayAdapter<GiftCardModel>{
	
	private List<GiftCardModel> giftcards = new ArrayList<GiftCardModel>();
	private int layout;
	private Context con;
	LayoutInflater inflater;
	
	public GiftCardsAdapter(final Context context,final int layout, final List<GiftCardModel> pp) {
		super(context, layout, pp);
		con = context;
		giftcards = pp;
		this.layout = layout;
	}
	
    @Override
    public int getCount() {
        return giftcards.size();
    }
    
    @Override
    public GiftCardModel getItem(final int position) {
        return giftcards.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from the model's hashCode, so they are only as distinct and stable as that
        // hash.
        return giftcards.get(position).hashCode();
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	ViewHolder viewHolder;
        // Inflation uses the parent without attaching, so the row's layout params come from the
        // given layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, parent, false);
			
        	viewHolder.tv_giftcard_title  = ((TextView) convertView.findViewById(R.id.tv_giftcard_title));
            viewHolder.tv_giftcard_denominations  = ((TextView) convertView.findViewById(R.id.tv_giftcard_denominations));
            viewHolder.tv_giftcard_prize = (TextView) convertView.findViewById(R.id.tv_giftcard_prize);
            viewHolder.iv_giftcard_row = (ImageView) convertView.findViewById(R.id.iv_giftcard_row);

            convertView.setTag(viewHolder);

        } else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        final String packageName = con.getPackageName();
        System.out.println("inside GiftCardsAdapter packageName = " + packageName);
        
        viewHolder.tv_giftcard_title.setText(giftcards.get(position).getParentTITLE());
        
        // getParentIMAGE must be non-null, since its length is read directly; an empty string
        // clears the view.
        if(giftcards.get(position).getParentIMAGE().length()>0){
        	Glide.with(con)
			.load(giftcards.get(position).getParentIMAGE())
			.centerCrop()
			.into(viewHolder.iv_giftcard_row);
        } else {
        	Glide.clear(viewHolder.iv_giftcard_row);
        	// Clearing the drawable keeps a recycled row from showing another card's image.
        	viewHolder.iv_giftcard_row.setImageDrawable(null);
        }
		// Each child is one denomination. With an empty array, the prize and denominations stay
		// empty rather than keep the text left over from the recycled view.
		viewHolder.tv_giftcard_prize.setText("");
		viewHolder.tv_giftcard_denominations.setText("");
		for(int j = 0; j < giftcards.get(position).getParentCHILD().length(); j++){
			JSONObject objJson;
			try {
				objJson = giftcards.get(position).getParentCHILD().getJSONObject(j);
				if(j == 0){
					// Chooses the price key by package name; either way a "+" is added, e.g. "500"
					// becomes "500+".
					if(packageName.equals("com.jutera.perkwallet.aphone")){
						viewHolder.tv_giftcard_prize.setText(objJson.getString("wallet_price")+"+");
					}
					else{
						viewHolder.tv_giftcard_prize.setText(objJson.getString("reward_price")+"+");
					}
					viewHolder.tv_giftcard_denominations.setText(objJson.getString("reward_value"));
				}
				else{
					// Later children are appended, e.g. "$10", "$25" gives "$10 | $25". If the
					// first child failed, the text starts with " | ".
					viewHolder.tv_giftcard_denominations.setText(viewHolder.tv_giftcard_denominations.getText()+" | "+objJson.getString("reward_value"));
				}
		    	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return convertView;
    }
    
    private static class ViewHolder {

		protected TextView tv_giftcard_title;
        protected TextView tv_giftcard_denominations;
        protected ImageView iv_giftcard_row;
        protected TextView tv_giftcard_prize;

   }

}
