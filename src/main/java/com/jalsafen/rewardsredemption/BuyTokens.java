/*
 * Shows a grid of token packs loaded from a web service and lets the user redeem one with points.
 * onCreate starts GetAllTokens directly if the shared reward-type map in RewardsUtility is already
 * filled. Otherwise GetInitRewards loads types and brands first and then chains GetAllTokens. A
 * tap compares the pack price with RewardsUtility.PERKPOINTS: a shortfall opens a "whoops" dialog,
 * otherwise a confirmation starts CheckoutReward. A successful checkout stores the new balance and
 * broadcasts PERK.ACTION_POINTS, which the registered receiver turns into a menu refresh so
 * onPrepareOptionsMenu redraws the balance.
 */
package com.jalsafen.rewardsredemption;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.adapters.FeaturedSweepsAdapter;
import com.jalsafen.rewardsredemption.utility.OtherRewardTypesModel;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyTokens extends Activity
{
	/**
	 * Filled by GetAllTokens.onPostExecute; the adapter and the click listener both index it by
	 * grid position, so list order is display order.
	 */
	ArrayList<OtherRewardTypesModel> tokens = new ArrayList<OtherRewardTypesModel>();
	/**
	 * Only filled when a shortfall dialog opens and never cleared, so the at-most-two picks from
	 * the first dialog are reused by later dialogs and by orientation changes.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();

	ProgressBar pb_buyTokens;
	RewardsGridView gv_buyTokens;
	RewardsGridView gv_whoops_featuredSweeps;
	LinearLayout lnr_whoops_sweeps, lnr_whoops_main;
	TextView tv_whoops_sweeps_feelin;
	ProgressDialog pdia;
	Dialog whoops_dialog;
	ScrollView sv_main_whoops;
	private PointsUpdateReceiver pointsReceiver;
	/**
	 * Chooses which price field applies: the wallet price for the one package name tested below,
	 * the reward price for every other package.
	 */
	String packageName = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sp_buy_tokens);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Token Packs");

		pb_buyTokens = (ProgressBar) findViewById(R.id.pb_buyTokens);
		gv_buyTokens = (RewardsGridView) findViewById(R.id.gv_buyTokens);
		pb_buyTokens.setVisibility(View.VISIBLE);

		// A filled map means types were loaded earlier; GetAllTokens needs the uuid stored under
		// "Tokens" in it.
		if (RewardsUtility.rewardTypes.size() > 0)
			new GetAllTokens().execute();
		else
			new GetInitRewards().execute();

		// Assigned after the tasks start, but their onPostExecute and any clicks run on the main
		// thread after onCreate returns, so they always see this value.
		packageName = getApplicationContext().getPackageName();
		
		gv_buyTokens.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
			{
				// Uses the same field the adapter displays, so the compared price matches the
				// shown one; a non-numeric price string makes parseInt throw.
				int price = 0;

				if (packageName.equals("com.jutera.perkwallet.aphone"))
					price = Integer.parseInt(tokens.get(position).getWALLETPRICE().toString());
				else
					price = Integer.parseInt(tokens.get(position).getREWARDPRICE().toString());

				int points = Integer.parseInt(RewardsUtility.PERKPOINTS);

				// Example: price 500 with 320 points opens the dialog with "You need 180 more Perk
				// Points".
				if (price > points)
				{
					// The translucent theme plus a transparent window background leaves only the
					// layout's own content visible; the window is then pinned to the top at full
					// width.
					ContextThemeWrapper ctw = new ContextThemeWrapper(BuyTokens.this, android.R.style.Theme_Translucent_NoTitleBar);
					whoops_dialog = new Dialog(ctw);
					whoops_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					whoops_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					whoops_dialog.setContentView(R.layout.whoops);
					whoops_dialog.setCancelable(false);
					whoops_dialog.setCanceledOnTouchOutside(false);
					// Copying the current attributes first keeps the window's other settings while
					// gravity and size are overridden.
					WindowManager.LayoutParams wlp = new android.view.WindowManager.LayoutParams();
					android.view.Window window = whoops_dialog.getWindow();
					wlp.copyFrom(window.getAttributes());
					wlp.gravity = Gravity.TOP;
					wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
					wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window.setAttributes(wlp);
					gv_whoops_featuredSweeps = (RewardsGridView) whoops_dialog.findViewById(R.id.gv_whoops_featuredSweeps);
					lnr_whoops_sweeps = (LinearLayout) whoops_dialog.findViewById(R.id.lnr_whoops_sweeps);
					lnr_whoops_main = (LinearLayout) whoops_dialog.findViewById(R.id.lnr_whoops_main);
					tv_whoops_sweeps_feelin = (TextView) whoops_dialog.findViewById(R.id.tv_whoops_sweeps_feelin);
					sv_main_whoops = (ScrollView) whoops_dialog.findViewById(R.id.sv_main_whoops);

					ViewTreeObserver vto = sv_main_whoops.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							// Posting defers the scroll until the layout pass has finished. The
							// listener removes itself after the first pass, so a later relayout
							// leaves the user's scroll alone.
							sv_main_whoops.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							sv_main_whoops.post(new Runnable()
							{
								public void run()
								{
									sv_main_whoops.fullScroll(ScrollView.FOCUS_UP);
								}
							});
						}
					});

					ImageButton ib_whoops_close = (ImageButton) whoops_dialog.findViewById(R.id.ib_whoops_close);
					// Dismisses on the first touch-down rather than on a full click; only that
					// event is reported as consumed.
					ib_whoops_close.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							boolean eventConsumed = false;
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								whoops_dialog.dismiss();
								eventConsumed = true;
							}
							return eventConsumed;
						}
					});

					TextView tv_whoops_morePoints = (TextView) whoops_dialog.findViewById(R.id.tv_whoops_morePoints);
					tv_whoops_morePoints.setText("You need " + String.valueOf(price - points) + " more Perk Points to redeem this item.");

					// Takes the first two sweeps whose type is "entry", in list order; later items
					// are skipped once two are held.
					for (int i = 0; i < RewardsUtility.sweepsFeatured.size(); i++)
					{
						if (featuredSweeps.size() < 2)
						{
							if (RewardsUtility.sweepsFeatured.get(i).getSweepsType().equals("entry"))
							{
								featuredSweeps.add(RewardsUtility.sweepsFeatured.get(i));
							}
						}
					}

					// The sweeps section stays hidden unless at least one entry sweep was found.
					if (featuredSweeps.size() > 0)
					{
						gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(BuyTokens.this, featuredSweeps, getResources()
								.getBoolean(R.bool.whoops_sweeps_row), false));
						tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
						lnr_whoops_sweeps.setVisibility(View.VISIBLE);
					}
					whoops_dialog.show();
				}
				else
				{
					// An empty access token is treated as not logged in, so checkout is never
					// attempted without one.
					if (RewardsUtility.ACCESSTOKEN.length() > 0)
					{
						// CheckoutReward reads the reward id from these static fields rather than
						// from task arguments, so they must be set before it executes.
						RewardsUtility._rewardId = tokens.get(position).getUUID();
						RewardsUtility._rewardImageUrl = tokens.get(position).getIMAGE();

						ContextThemeWrapper ctw = new ContextThemeWrapper(BuyTokens.this, android.R.style.Theme_Holo_Light);
						AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
						builder.setMessage("Redeem Now?").setCancelable(false).setPositiveButton("Yes!", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								new CheckoutReward().execute();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
						// The message view exists only after the dialog is shown, which is why
						// centering happens after show().
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please login and try again.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Registered here and unregistered in onDestroy; the try there only prints any exception
		// raised while unregistering.
		pointsReceiver = new PointsUpdateReceiver();
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			unregisterReceiver(pointsReceiver);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home closes the activity; every other item is passed to the framework, whose answer is
		// returned.
		boolean retVal = false;
		int itemId = item.getItemId();
		switch (itemId)
		{
			case android.R.id.home:
			{
				finish();
				break;
			}
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.item_text);
		TextView points = (TextView) item.getActionView().findViewById(R.id.currency);
		
		// Example: a balance of 12345 uses 12sp text and shows "12345"; 2500000 shows "2500k"
		// because integer division drops the remainder.
		int actual_points = Integer.parseInt(RewardsUtility.PERKBALANCE);
		if (actual_points > 9999)
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		else
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		if(actual_points > 999999)
		{
			int final_points = actual_points/1000;
			points.setText( final_points  + "k" );
		}
		else
			points.setText(RewardsUtility.PERKBALANCE);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1)
	{
		// Clearing first keeps items from being added twice if the menu is built again.
		menu1.clear();
		getMenuInflater().inflate(R.menu.spendpoints_main, menu1);
		return true;
	}

	/**
	 * Loads reward types and brands into the static maps in RewardsUtility and then starts
	 * GetAllTokens, which depends on the "Tokens" type uuid.
	 */
	private class GetInitRewards extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;

			try
			{
				// Any failure is only printed and leaves result null; the null is then parsed
				// inside onPostExecute's catch-all, so nothing is shown beyond the hidden progress
				// bar.
				result = RewardsWebservices.getResponse(RewardsConstants.GET_INIT_REWARDS, "");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Hidden before parsing so it disappears even when parsing fails; it is shown again
			// only when the token load is chained.
			pb_buyTokens.setVisibility(View.GONE);
			try
			{
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
				{
					JSONObject jData = jObject.getJSONObject("data");
					JSONArray jTypes = jData.getJSONArray("types");

					// Both maps are emptied before refilling so no stale entries survive; titles
					// and brand names are keys, so a duplicate keeps the last value read.
					RewardsUtility.rewardTypes.clear();
					RewardsUtility.rewardBrands.clear();

					for (int i = 0; i < jTypes.length(); i++)
					{
						JSONObject objJson = jTypes.getJSONObject(i);
						RewardsUtility.rewardTypes.put(objJson.getString("title"), objJson.getString("uuid"));
					}

					JSONArray jBrands = jData.getJSONArray("brands");

					for (int b = 0; b < jBrands.length(); b++)
					{
						JSONObject objJson = jBrands.getJSONObject(b);
						RewardsUtility.rewardBrands.put(objJson.getString("brand_name"), objJson.getString("terms"));
					}

					// Emptied so the chained load does not append to packs already in the list.
					tokens.clear();
					pb_buyTokens.setVisibility(View.VISIBLE);
					new GetAllTokens().execute();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private class GetAllTokens extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... args)
		{
			String result = null;

			try
			{
				StringBuffer getparams = new StringBuffer();
				// The type uuid comes from the map filled by GetInitRewards or by earlier code.
				getparams.append("reward_type=" + RewardsUtility.rewardTypes.get("Tokens"));
				result = RewardsWebservices.getResponse(RewardsConstants.GET_ALL_GIFTCARDS, getparams.toString());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			System.out.println("inside BuyTokens result = " + result);
			pb_buyTokens.setVisibility(View.GONE);
			try
			{
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
				{
					JSONArray jRewards = jObject.getJSONObject("data").getJSONArray("rewards");
					// Only the first reward entry is read; its children are the individual packs.
					JSONObject objJson = jRewards.getJSONObject(0);

						JSONArray jChildren = objJson.getJSONArray("children");
						for (int i = 0; i < jChildren.length(); i++)
						{
							JSONObject objChild = jChildren.getJSONObject(i);
							// A missing key throws, which ends the loop: packs added so far stay
							// in the list, but the adapter below is not set.
							tokens.add(new OtherRewardTypesModel(objChild.getString("uuid"), objChild.getString("title"), objChild
									.getString("featured_image"), objChild.getString("reward_price"), objChild.getString("reward_value"), objChild.getString("wallet_price"), objChild.getString("bitcoin_amount"), objChild.getString("bitcoin_points"),objChild.getBoolean("discount_flag")));
						}

					// With no packs, no adapter is set and the grid stays empty.
					if (tokens.size() > 0)
					{
						gv_buyTokens.setAdapter(new TokensAdapter(getApplicationContext()));
					}
				}
				else
				{
					if (jObject.has("message"))
					{
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Reads the outer tokens list directly, so its count and rows always follow that list.
	 */
	private class TokensAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		Context context;

		private TokensAdapter(Context context)
		{
			this.context = context;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewholder;
			// Inflates a new row when there is no recycled view or it carries no holder; otherwise
			// reuses the holder's cached views.
			if ((convertView == null) || (convertView.getTag() == null))
			{
				viewholder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.perkcatalog_item, null);
				viewholder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_item_image);
				viewholder.priceText = (TextView) convertView.findViewById(R.id.grid_item_rewardprice);
				viewholder.description = (TextView) convertView.findViewById(R.id.grid_item_rewardTitle);
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Same price choice as the click handler, so the price shown is the price compared.
			if (packageName.equals("com.jutera.perkwallet.aphone"))
				viewholder.priceText.setText(tokens.get(position).getWALLETPRICE());
			else
				viewholder.priceText.setText(tokens.get(position).getREWARDPRICE());

			viewholder.description.setText(tokens.get(position).getTITLE());

			// An image is requested only for a non-empty URL; Glide loads it into the thumbnail
			// and center-crops it.
			if (tokens.get(position).getIMAGE() != null && tokens.get(position).getIMAGE().length() > 0)
				Glide.with(context).load(tokens.get(position).getIMAGE()).centerCrop().into(viewholder.thumbnail);

			return convertView;
		}

		public int getCount()
		{
			return tokens.size();
		}

		public Object getItem(int position)
		{
			return tokens.get(position);
		}

		public long getItemId(int position)
		{
			// The item's hashCode serves as the row id.
			return tokens.get(position).hashCode();
		}

		private class ViewHolder
		{
			protected ImageView thumbnail;
			protected TextView priceText;
			protected TextView description;
		}

	}

	/**
	 * Shows a blocking progress dialog, posts the access token and the selected reward uuid to the
	 * checkout service, and on success reports the new balance and thanks the user.
	 */
	public class CheckoutReward extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			ContextThemeWrapper ctw = new ContextThemeWrapper(BuyTokens.this, android.R.style.Theme_Holo_Light);
			LayoutInflater li = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			pdia = new ProgressDialog(ctw);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			String result = null;
			try
			{
				StringBuilder params = new StringBuilder();
				// Both values come from static fields; _rewardId was set by the grid click just
				// before this task started.
				params.append("access_token=" + RewardsUtility.ACCESSTOKEN + "&reward_uuid=" + RewardsUtility._rewardId);

				result = RewardsWebservices.postResponse(RewardsConstants.REWARD_CHECKOUT, params.toString());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed before parsing so the progress dialog closes even when the response cannot
			// be parsed.
			pdia.dismiss();
			try
			{
				JSONObject jObject = new JSONObject(result);
				System.out.println("inside ByTokens checkout result = " + result);
				System.out.println("inside ByTokens checkout RewardsUtility._rewardId = " + RewardsUtility._rewardId);

				if (jObject.has("status") && jObject.getString("status").equals("success"))
				{
					JSONObject jData = jObject.getJSONObject("data");
					// Storing the balance and broadcasting makes PointsUpdateReceiver invalidate
					// the menu, so onPrepareOptionsMenu redraws the new balance.
					if (jData.has("updated_points"))
					{
						RewardsUtility.PERKBALANCE = jData.getString("updated_points");
						sendBroadcast(new Intent("PERK.ACTION_POINTS"));
					}
					ContextThemeWrapper ctw = new ContextThemeWrapper(BuyTokens.this, android.R.style.Theme_Holo_Light);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					builder.setMessage("Thank you! Your redemption for " + jData.getString("reward_title") + " has been completed!")
							.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									// Closing the thank-you dialog also finishes the activity.
									finish();

								}
							});
					AlertDialog alert = builder.show();
					TextView messageText = (TextView) alert.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
				else if (jObject.has("message"))
				{
					Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Column counts are re-read from resources, which can differ by orientation; a visible
	 * shortfall dialog gets a header height of 80dp in landscape and 100dp in portrait (160px and
	 * 200px at density 2.0).
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			gv_buyTokens.setNumColumns(getResources().getInteger(R.integer.tokens_grid_column));

			// Only adjusts the shortfall dialog while it is showing and its views were looked up.
			if (whoops_dialog != null && whoops_dialog.isShowing() && lnr_whoops_main != null)
			{
				ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
				params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

				if (featuredSweeps.size() > 0)
				{
					gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
					// The adapter is rebuilt so rows pick up the current orientation's
					// whoops_sweeps_row value.
					gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(BuyTokens.this, featuredSweeps, getResources()
							.getBoolean(R.bool.whoops_sweeps_row), false));
					tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
					lnr_whoops_sweeps.setVisibility(View.VISIBLE);
				}
			}

		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			gv_buyTokens.setNumColumns(getResources().getInteger(R.integer.tokens_grid_column));

			if (whoops_dialog != null && whoops_dialog.isShowing() && lnr_whoops_main != null)
			{
				ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
				params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

				if (featuredSweeps.size() > 0)
				{
					gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
					gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(BuyTokens.this, featuredSweeps, getResources()
							.getBoolean(R.bool.whoops_sweeps_row), false));
					tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
					lnr_whoops_sweeps.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Turns each PERK.ACTION_POINTS broadcast into a menu refresh, so the balance shown in the
	 * action bar follows RewardsUtility.PERKBALANCE.
	 */
	private final class PointsUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The filter registered in onCreate matches only this action.
			if (action.equals("PERK.ACTION_POINTS"))
			{
				invalidateOptionsMenu();
			}
		}
	}
}
